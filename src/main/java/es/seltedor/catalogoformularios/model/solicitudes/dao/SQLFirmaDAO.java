/*
 * Reads and writes signature records in F_FIRMA using a JDBC connection supplied by the caller;
 * the shown code never commits or closes that connection, only the statements and result sets it
 * opens. nuevo inserts one row, while findByForm and findBySolicitud select the column list built
 * by columnas and turn each row into a FirmaVO through rellenarExtendido, which reads most of
 * those columns by position. The two history searches join forms and users and map rows to
 * FirmaHistoricaCVO through rellenarResultadoFirmas. getDatosEnvio resolves the unit and cargo
 * used when sending a form to signature. Date columns travel as text formatted by the
 * AdaptadorSQLBD adapter, and SQL or date parsing errors are rethrown as InternalErrorException.
 */
package es.seltedor.catalogoformularios.model.solicitudes.dao;

import es.seltedor.catalogoformularios.model.portafirmasfacade.FirmaHistoricaCVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;
import es.seltedor.catalogoformularios.util.DateOperations;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.util.conexion.AdaptadorSQLBD;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;

/**
 * The log used by every method is not declared here, so it comes from GeneralDAO.
 */
public class SQLFirmaDAO extends GeneralDAO {
    public SQLFirmaDAO() {
    }

    /**
     * Nombre de todas las columnas
     */
    private String columnas() {
        // The adapter turns FF_FECHA into text with the mask DD/MM/YYYY HH24:MI:SS so that
        // rellenarExtendido can parse it back with DateOperations.DATETIME.
        AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
        // Column order is a contract with rellenarExtendido: nine key columns at positions 1 to 9,
        // FECHA at 10, then FF_ESTADO at 11 and FF_MOTIVO_RECHAZO at 12; the three user columns
        // after them are read by name.
        String sql = ("FF_FORM, FF_USU, FF_UOR_FIRMA, FF_TRAFIRMA_MUN, FF_TRAFIRMA_PRO, FF_TRAFIRMA_EJE, FF_TRAFIRMA_NUM, FF_TRAFIRMA_TRA, FF_TRAFIRMA_OCU, ");
        sql += abd.convertir("FF_FECHA", 1, "DD/MM/YYYY HH24:MI:SS") + "AS FECHA";
        sql += " ,FF_ESTADO, FF_MOTIVO_RECHAZO ";
        //Columnas con los datos del usuario firmante
        sql += ",FF_NOM_USU, FF_DNI_USU, FF_PERFIL_USU ";

        // The string ends in a space, so callers can append "FROM" directly after it.
        return sql;
    }

    /**
     * Conseguimos en un hashmap los datos necesarios para el envio a firma: la unidad organizativa ("uor") y
     * el cargo ("cargo") asociados al formulario
     */
    public HashMap getDatosEnvio(Connection con, String formulario) throws InternalErrorException {
        PreparedStatement preparedStatement = null;
        PreparedStatement preparedStatement2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        HashMap resultado = new HashMap();
        ConfigurationParametersManager.establecerGestorDeConexion();

        try {
            int i = 1;
            // The first query finds the form by ft_cod, matches its processor (ft_usu) against
            // permission rows for the form's unit (ft_dmte), and joins the cargo and unit tables
            // to get the unit code and the visible cargo code.
            String sql =
                    "select uor_cod, car_cod_vis from usuario_temp_permisos inner join f_tra_form on usu_uor_login=ft_usu and ft_dmte=usu_uor_cod" +
                            " inner join a_car on usu_uor_cargo=car_cod inner join a_uor on usu_uor_cod=uor_cod where ft_cod=?";

            // Fallback query that only needs the form and its unit, used when the processor has no
            // permission row for that unit.
            String sql2 =
                    "select uor_cod from f_tra_form inner join a_uor on ft_dmte=uor_cod where ft_cod=?";
            preparedStatement = con.prepareStatement(sql);
            log.debug("obtenemos los datos del envio=" + sql + "-" + formulario);
            preparedStatement.setString(i++, formulario);
            rs = preparedStatement.executeQuery();
            // Only the first row is used; if the processor holds several permission rows for the
            // unit, which one wins depends on the order the database returns.
            if (rs.next()) {
                //Hay registros en la select
                resultado.put("uor", rs.getString("uor_cod"));
                resultado.put("cargo", rs.getString("car_cod_vis"));
            } else {
                //No hay registros, habrá que comprobar si el tramitador usr-login de la tabla f_tra_form no tiene el usr-login en la tabla usuario_temp_permisos
                //Si no salen datos en el resultado, (por no estar en la tabla) la consulta es esta
                preparedStatement2 = con.prepareStatement(sql2);
                log.debug("obtenemos los datos del envio=" + sql2 + "-" + formulario);
                i = 1;
                preparedStatement2.setString(i++, formulario);
                rs2 = preparedStatement2.executeQuery();
                if (rs2.next()) {
                    //Hay registros en rs2
                    resultado.put("uor", rs2.getString("uor_cod"));
                    // "N" is stored as cargo when the unit was found but no cargo could be
                    // resolved.
                    resultado.put("cargo", "N");
                } else {
                    // When the form itself is not found, the unit is "0" and the cargo "N", so the
                    // returned map always holds both keys "uor" and "cargo".
                    resultado.put("uor", "0");
                    resultado.put("cargo", "N");
                }//if
            }
        } catch (SQLException ex) {
            throw new InternalErrorException(ex);
        } finally {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeResultSet(rs2);
            GeneralOperations.closeStatement(preparedStatement);
            GeneralOperations.closeStatement(preparedStatement2);
        }
        return resultado;
    }


    /**
     * Inserts one F_FIRMA row; the fifteen placeholders follow the column list, and the index i
     * must advance once per column in every branch so later values land in the right place.
     */
    public void nuevo(Connection con, FirmaVO firma)
            throws InternalErrorException {
        PreparedStatement preparedStatement = null;
        try {
            AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();

            // Only the date placeholder is wrapped by convertir, so the database parses the bound
            // string with the mask DD/MM/YYYY HH24:MI:SS; the string bound at that position must
            // be produced in that same layout.
            String sql = "INSERT INTO F_FIRMA (FF_FORM, FF_USU, FF_UOR_FIRMA, FF_TRAFIRMA_MUN, FF_TRAFIRMA_PRO, FF_TRAFIRMA_EJE, FF_TRAFIRMA_NUM, " +
                    "FF_TRAFIRMA_TRA, FF_TRAFIRMA_OCU, FF_FECHA, FF_ESTADO, FF_MOTIVO_RECHAZO," +
                    "FF_NOM_USU, FF_DNI_USU, FF_PERFIL_USU" +
                    ") " +
                    "VALUES(?,?,?,?,?,?,?,?,?," + abd.convertir("?", 4, "DD/MM/YYYY HH24:MI:SS") + ",?,?,?,?,?)";
            preparedStatement = con.prepareStatement(sql);
            int i = 1;
            preparedStatement.setString(i++, firma.getFormulario());
            log.debug(firma.getFormulario());
            preparedStatement.setString(i++, firma.getUsuario());
            log.debug(firma.getUsuario());
            // A null unit becomes SQL NULL, which rellenarExtendido later detects with wasNull and
            // returns as a null Integer.
            if (firma.getUnidad() == null) {
                preparedStatement.setNull(i++, java.sql.Types.INTEGER);
                log.debug("null");
            } else {
                preparedStatement.setInt(i++, firma.getUnidad().intValue());
                log.debug(String.valueOf(firma.getUnidad().intValue()));
            }
            // Without a trámite key all six FF_TRAFIRMA columns are stored as NULL, using the same
            // SQL types as the filled branch (municipio, ejercicio, trámite and ocurrencia as
            // integers, procedimiento and número as text); rellenarExtendido treats a NULL
            // municipio as "no key".
            if (firma.getTramite() == null) {
                preparedStatement.setNull(i++, java.sql.Types.INTEGER);
                log.debug("null");
                preparedStatement.setNull(i++, java.sql.Types.VARCHAR);
                log.debug("null");
                preparedStatement.setNull(i++, java.sql.Types.INTEGER);
                log.debug("null");
                preparedStatement.setNull(i++, java.sql.Types.VARCHAR);
                log.debug("null");
                preparedStatement.setNull(i++, java.sql.Types.INTEGER);
                log.debug("null");
                preparedStatement.setNull(i++, java.sql.Types.INTEGER);
                log.debug("null");
            } else {
                preparedStatement.setInt(i++, firma.getTramite().getMunicipio());
                log.debug(String.valueOf(firma.getTramite().getMunicipio()));
                preparedStatement.setString(i++, firma.getTramite().getProcedimiento());
                log.debug(String.valueOf(firma.getTramite().getProcedimiento()));
                preparedStatement.setInt(i++, firma.getTramite().getEjercicio());
                log.debug(String.valueOf(firma.getTramite().getEjercicio()));
                preparedStatement.setString(i++, firma.getTramite().getNumero());
                log.debug(firma.getTramite().getNumero());
                preparedStatement.setInt(i++, firma.getTramite().getTramite());
                log.debug(String.valueOf(firma.getTramite().getTramite()));
                preparedStatement.setInt(i++, firma.getTramite().getOcu());
                log.debug(String.valueOf(firma.getTramite().getOcu()));
            }//if..else
            if (log.isDebugEnabled()) log.debug("nuevo en SQLFirmaDAO --> " + sql);
            // The date is formatted with DateOperations.DATETIME to match the mask used in the
            // VALUES clause; getFecha must not be null, since it is dereferenced here and again in
            // the next debug line.
            String fecha = DateOperations.toString(firma.getFecha(), DateOperations.DATETIME);
            preparedStatement.setString(i++, fecha);
            log.debug("fecha=" + fecha);
            log.debug("fecha sin converir = " + firma.getFecha().toString());
            preparedStatement.setString(i++, firma.getEstado());
            log.debug("estado=" + firma.getEstado());
            preparedStatement.setString(i++, firma.getMotivoRechazo());
            log.debug("motivo de rechazo" + firma.getMotivoRechazo());
            //Datos del usuario firmante
            preparedStatement.setString(i++, firma.getNombreUsuario());
            preparedStatement.setString(i++, firma.getDniUsuario());
            preparedStatement.setString(i++, firma.getCodPerfil());

            preparedStatement.executeUpdate();

        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } finally {
            GeneralOperations.closeStatement(preparedStatement);
        }//try-catch-finally
    }//nuevo

    /**
     * Returns every signature of one form, newest first, or an empty list when the form has none.
     */
    public Collection findByForm(Connection con, String codForm)
            throws InternalErrorException {
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            // No space is needed before FROM because columnas already ends with one.
            String sql = ("SELECT " + columnas() + "FROM  F_FIRMA ")
                    + "WHERE FF_FORM = ? ORDER BY FF_FECHA DESC";
            preparedStatement = con.prepareStatement(sql);
            int i = 1;
            preparedStatement.setString(i++, codForm);
            if (log.isDebugEnabled()) log.debug("findByForm en SQLFirmaDAO --> " + sql);
            rs = preparedStatement.executeQuery();
            ArrayList rdo = new ArrayList();
            rellenarExtendido(rdo, rs);
            return rdo;
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } finally {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }//try-catch-finally
    }//findByForm

    /**
     * Returns the signatures of a whole request: the form whose code is given plus every form
     * whose FT_RAIZ points to it, oldest first. For codForm "A" with child forms "B" and "C", rows
     * of A, B and C are returned together.
     */
    public Collection findBySolicitud(Connection con, String codForm)
            throws InternalErrorException {
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            String sql = ("SELECT " + columnas() + "FROM  F_FIRMA ")
                    + "WHERE FF_FORM in (SELECT FT_COD FROM F_TRA_FORM WHERE FT_RAIZ=?) OR FF_FORM=? "
                    + "ORDER BY FF_FECHA";
            preparedStatement = con.prepareStatement(sql);
            int i = 1;
            // The same code is bound twice because it fills both the subquery placeholder and the
            // direct FF_FORM comparison.
            preparedStatement.setString(i++, codForm);
            preparedStatement.setString(i++, codForm);
            if (log.isDebugEnabled())
                log.debug("findBySolicitud en SQLFirmaDAO --> " + sql);
            rs = preparedStatement.executeQuery();
            ArrayList rdo = new ArrayList();
            rellenarExtendido(rdo, rs);
            return rdo;
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } finally {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }//try-catch-finally
    }//findBySolicitud

    /**
     * Lists the signed trámites of one user, newest first; the SQL is assembled from optional
     * filters, and the placeholders are then bound in the same order they were appended: user,
     * subject, from-date, to-date, procedure. The user columns come from joining on FT_USU, the
     * form's processor.
     */
    public Collection findHistoricoFirmasUsuario(Connection con, String usuario, Calendar fchDesde, Calendar fchHasta, String procedimiento, String asunto) throws InternalErrorException {
        AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT " + abd.convertir("FF_FECHA", 1, "DD/MM/YYYY HH24:MI:SS") + " as FECHA," +
                    "FT_COD,FT_DESCRIPCION, FT_ASUNTO, FT_TIPO, USU_NOMBRE, USU_APE1, USU_APE2,FF_FECHA" +
                    " FROM F_FIRMA INNER JOIN F_TRA_FORM ON (FF_FORM=FT_COD) " +
                    "INNER JOIN USUARIO_TEMP ON (FT_USU=USU_LOGIN) ";

            // Subject filtering applies the same adapter string function to FT_ASUNTO and to the
            // bound pattern so both sides are compared in the same form; an empty or null subject
            // drops the condition.
            if (asunto != null && !asunto.equals("")) {
                sql += " WHERE FF_USU=? AND FF_TRAFIRMA_NUM IS NOT NULL AND " + abd.funcionCadena(10, new String[]{"FT_ASUNTO"}) + "LIKE " + abd.funcionCadena(10, new String[]{"?"});
            } else {
                sql += " WHERE FF_USU=? AND FF_TRAFIRMA_NUM IS NOT NULL ";
            }
            if ((fchDesde != null) && (fchHasta != null)) {
                // The date range is applied only when both bounds are given; each bound is parsed
                // with the full datetime mask, while FF_FECHA is converted with DD/MM/YY before
                // comparing, and both ends are inclusive.
                sql = sql + "AND " + abd.convertir("?", 4, "DD/MM/YYYY HH24:MI:SS") + "<=" + abd.convertir("FF_FECHA", 4, "DD/MM/YY") + " AND " + abd.convertir("FF_FECHA", 4, "DD/MM/YY") + " <= " + abd.convertir("?", 4, "DD/MM/YYYY HH24:MI:SS");
            }
            if ((procedimiento != null) && !procedimiento.equals("")) {
                sql += " AND FF_TRAFIRMA_PRO=?";
            }
            // FT_TIPO=0 is always added after the optional conditions, so ORDER BY stays the last
            // clause.
            sql += " AND FT_TIPO=0 ORDER BY FF_FECHA DESC";
            preparedStatement = con.prepareStatement(sql);
            int i = 1;
            preparedStatement.setString(i++, usuario);
            // Each binding below mirrors one optional SQL fragment above; adding a condition to
            // the SQL without a matching binding here shifts every later index.
            if (asunto != null && !asunto.equals("")) {
                // The subject is wrapped in % for a substring match, so "obras" is bound as
                // "%obras%".
                preparedStatement.setString(i++, "%" + asunto + "%");
            }
            if ((fchDesde != null) && (fchHasta != null)) {
                // Both bounds are bound only together, matching the SQL branch; a single bound
                // without the other is ignored.
                preparedStatement.setString(i++, DateOperations.toString(fchDesde, DateOperations.DATETIME));
                preparedStatement.setString(i++, DateOperations.toString(fchHasta, DateOperations.DATETIME));
            }
            if ((procedimiento != null) && !procedimiento.equals("")) {
                preparedStatement.setString(i++, procedimiento);
            }
            if (log.isDebugEnabled()) log.debug("findHistoricoFirmasUsuario en SQLFirmaDAO --> " + sql);
            rs = preparedStatement.executeQuery();
            return rellenarResultadoFirmas(rs);
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } finally {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }//try-catch-finally
    }//findHistoricoFirmasUsuario

    /**
     * Returns the union of the signatures made by the user and the signatures whose signing unit
     * is one of the units the user holds permissions for, newest first, with the same optional
     * filters as findHistoricoFirmasUsuario. Here the user columns come from joining on FF_USU,
     * the signer.
     */
    public Collection findHistoricoFirmasDepartamento(Connection con, String usuario, Calendar fchDesde, Calendar fchHasta, String procedimiento, String asunto) throws InternalErrorException {
        AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            String sql1 = "SELECT " + abd.convertir("FF_FECHA", 1, "DD/MM/YYYY HH24:MI:SS") + " as FECHA," +
                    "FT_COD,FT_DESCRIPCION, FT_ASUNTO, FT_TIPO, USU_NOMBRE, USU_APE1, USU_APE2,FF_FECHA" +
                    " FROM F_FIRMA INNER JOIN F_TRA_FORM ON (FF_FORM=FT_COD) " +
                    "INNER JOIN USUARIO_TEMP ON (FF_USU=USU_LOGIN) ";

            if (asunto != null && !asunto.equals("")) {
                sql1 += " WHERE FF_USU=? AND FF_TRAFIRMA_NUM IS NOT NULL AND " + abd.funcionCadena(10, new String[]{"FT_ASUNTO"}) + "LIKE " + abd.funcionCadena(10, new String[]{"?"});
            } else {
                sql1 += " WHERE FF_USU=? AND FF_TRAFIRMA_NUM IS NOT NULL ";
            }
            if ((fchDesde != null) && (fchHasta != null)) {
                sql1 = sql1 + "AND " + abd.convertir("?", 4, "DD/MM/YYYY HH24:MI:SS") + "<=" + abd.convertir("FF_FECHA", 4, "DD/MM/YY") + " AND " + abd.convertir("FF_FECHA", 4, "DD/MM/YY") + " <= " + abd.convertir("?", 4, "DD/MM/YYYY HH24:MI:SS");
            }
            if ((procedimiento != null) && !procedimiento.equals("")) {
                sql1 += " AND FF_TRAFIRMA_PRO=?";
            }
            sql1 += " AND FT_TIPO=0 ";

            // The second branch must keep exactly the same select list as sql1 so that UNION can
            // combine them; UNION also drops rows that match both branches.
            String sql2 = "SELECT " + abd.convertir("FF_FECHA", 1, "DD/MM/YYYY HH24:MI:SS") + " as FECHA," +
                    "FT_COD,FT_DESCRIPCION, FT_ASUNTO, FT_TIPO, USU_NOMBRE, USU_APE1, USU_APE2" +
                    ", FF_FECHA FROM F_FIRMA INNER JOIN F_TRA_FORM ON (FF_FORM=FT_COD) " +
                    "INNER JOIN USUARIO_TEMP ON (FF_USU=USU_LOGIN) ";

            if (asunto != null && !asunto.equals("")) {
                // The signature unit is checked against every unit listed for the login in
                // USUARIO_TEMP_PERMISOS, so the user parameter fills this subquery instead of
                // FF_USU.
                sql2 = sql2 + " WHERE  FF_UOR_FIRMA IN (SELECT USU_UOR_COD FROM USUARIO_TEMP_PERMISOS WHERE USU_UOR_LOGIN=?) AND FF_TRAFIRMA_NUM IS NOT NULL " + "AND " + abd.funcionCadena(10, new String[]{"FT_ASUNTO"}) + "LIKE " + abd.funcionCadena(10, new String[]{"?"});
            } else {
                sql2 = sql2 + " WHERE  FF_UOR_FIRMA IN (SELECT USU_UOR_COD FROM USUARIO_TEMP_PERMISOS WHERE USU_UOR_LOGIN=?) AND FF_TRAFIRMA_NUM IS NOT NULL ";
            }
            if ((fchDesde != null) && (fchHasta != null)) {
                sql2 = sql2 + "AND " + abd.convertir("?", 4, "DD/MM/YYYY HH24:MI:SS") + "<=" + abd.convertir("FF_FECHA", 4, "DD/MM/YY") + " AND " + abd.convertir("FF_FECHA", 4, "DD/MM/YY") + " <= " + abd.convertir("?", 4, "DD/MM/YYYY HH24:MI:SS");
            }
            if ((procedimiento != null) && !procedimiento.equals("")) {
                sql2 += " AND FF_TRAFIRMA_PRO=?";
            }
            sql2 += " AND FT_TIPO=0 ";


            // ORDER BY follows the whole union and sorts by FF_FECHA, which both branches select
            // for that reason.
            String sql = sql1 + " UNION " + sql2 + " ORDER BY FF_FECHA DESC";
            preparedStatement = con.prepareStatement(sql);
            int i = 1;
            // Parameters are bound twice in the same sequence, first for sql1 and then for sql2.
            // With subject and dates set but no procedure, each branch takes four values and eight
            // are bound in all.
            preparedStatement.setString(i++, usuario);
            if (asunto != null && !asunto.equals("")) {
                preparedStatement.setString(i++, "%" + asunto + "%");
            }
            if ((fchDesde != null) && (fchHasta != null)) {
                preparedStatement.setString(i++, DateOperations.toString(fchDesde, DateOperations.DATETIME));
                preparedStatement.setString(i++, DateOperations.toString(fchHasta, DateOperations.DATETIME));
            }
            if ((procedimiento != null) && !procedimiento.equals("")) {
                preparedStatement.setString(i++, procedimiento);
            }
            // The user value starts the second set of bindings because the permissions subquery is
            // the first placeholder of sql2.
            preparedStatement.setString(i++, usuario);
            if (asunto != null && !asunto.equals("")) {
                preparedStatement.setString(i++, "%" + asunto + "%");
            }
            if ((fchDesde != null) && (fchHasta != null)) {
                preparedStatement.setString(i++, DateOperations.toString(fchDesde, DateOperations.DATETIME));
                preparedStatement.setString(i++, DateOperations.toString(fchHasta, DateOperations.DATETIME));
            }
            if ((procedimiento != null) && !procedimiento.equals("")) {
                preparedStatement.setString(i++, procedimiento);
            }
            if (log.isDebugEnabled())
                log.debug("findHistoricoFirmasDepartamento en SQLFirmaDAO --> " + sql);
            rs = preparedStatement.executeQuery();
            return rellenarResultadoFirmas(rs);
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } finally {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }//try-catch-finally
    }//findHistoricoFirmasDepartamento

    /**
     * Añade a la lista las firmas del ResultSet, incluidos los campos con la información del usuario que firma
     */
    private void rellenarExtendido(ArrayList rdo, ResultSet rs)
            throws InternalErrorException {
        try {
            // Columns are read by position as fixed by columnas, so i must reach 10 exactly when
            // the date is read.
            while (rs.next()) {
                int i = 1;
                String codForm = rs.getString(i++);
                String codUsu = rs.getString(i++);
                // getInt returns 0 for a NULL column, so wasNull is needed to tell a NULL unit
                // apart from unit 0.
                int iCodUorFirma = rs.getInt(i++);
                Integer codUorFirma = null;
                if (!rs.wasNull()) codUorFirma = new Integer(iCodUorFirma);
                TramiteTramitadoKey tramiteTramitadoKey = null;


                // A NULL municipio means the row has no trámite key; the other five key columns
                // are then not read at all.
                int munTraFirma = rs.getInt(i++);
                if (!rs.wasNull()) {
                    String proTraFirma =
                            rs.getString(i++);
                    int ejeTraFirma =
                            rs.getInt(i++);
                    String numTraFirma =
                            rs.getString(i++);
                    int traTraFirma =
                            rs.getInt(i++);
                    int ocuTraFirma =
                            rs.getInt(i++);
                    tramiteTramitadoKey =
                            new TramiteTramitadoKey(munTraFirma, proTraFirma,
                                    ejeTraFirma, numTraFirma,
                                    traTraFirma, ocuTraFirma);

                } else {
                    // Skipping the five remaining key columns keeps i aligned: after the unit i is
                    // 5; the filled branch reads 5 to 9 and leaves i at 10, and this branch adds 5
                    // to reach the same 10.
                    i += (5);
                }//if..else
                //Es la fecha
                String sfecha =
                        rs.getString(i++);

                // The text is parsed with the same DATETIME mask used when the date was written; a
                // ParseException is rethrown below as InternalErrorException.
                Calendar fecha =
                        DateOperations.toCalendar(sfecha, DateOperations.DATETIME);
                String estado =
                        rs.getString(i++);
                String motivo =
                        rs.getString(i++);

                // The user fields are read by column name, so they do not depend on the index i.
                String nomUsu = rs.getString("FF_NOM_USU");
                String dniUsu = rs.getString("FF_DNI_USU");
                String perfilUsu = rs.getString("FF_PERFIL_USU");
                // The constructor takes the user fields as name, perfil, DNI, not in the column
                // order nombre, DNI, perfil.
                rdo.add(new FirmaVO(codForm, codUsu, codUorFirma,
                        tramiteTramitadoKey, fecha, estado, motivo,
                        nomUsu, perfilUsu, dniUsu));
            }//whille
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } catch (ParseException p) {
            throw new InternalErrorException(p);
        }
    }//rellenarExtendido

    /**
     * Maps the rows of both history queries, whose first eight columns share one layout, into
     * FirmaHistoricaCVO objects; the ninth column FF_FECHA is selected only for ordering and is
     * not read.
     */
    private Collection rellenarResultadoFirmas(ResultSet rs) throws InternalErrorException {
        try {
            Collection coleccionFirmas = new ArrayList();
            FormularioTramitadoVO form = null;
            // The initial UsuarioVO is replaced on every row; it only remains unused when the
            // result set is empty.
            UsuarioVO user = new UsuarioVO();
            FirmaVO firma = null;

            while (rs.next()) {
                int i = 1;
                // The first column is the signature date text formatted by the adapter, parsed
                // with DateOperations.DATETIME.
                String data = rs.getString(i++);
                Calendar fechaAsignacion = DateOperations.toCalendar(data, DateOperations.DATETIME);
                String codigo = rs.getString(i++);
                String descripcion = rs.getString(i++);
                String asunto = rs.getString(i++);
                // FT_TIPO is read as text even though the queries filter it with the number 0.
                String tipo = rs.getString(i++);
                String nombre = rs.getString(i++);
                String ape1 = rs.getString(i++);
                String ape2 = rs.getString(i++);
                form = new FormularioTramitadoVO(asunto, descripcion, tipo, codigo);
                user = new UsuarioVO(nombre, ape1, ape2);

                // Only the form code and the signature date are passed to this FirmaVO; the form
                // and user data travel in the separate objects added next to it.
                firma = new FirmaVO(codigo, fechaAsignacion);

                coleccionFirmas.add(new FirmaHistoricaCVO(firma, form, user));
            }//while
            // The logged count is the number of rows mapped, which is also the size of the
            // returned collection.
            log.debug("El recuento de firmas encontrado asciende a = " + coleccionFirmas.size());
            return coleccionFirmas;
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } catch (ParseException p) {
            throw new InternalErrorException(p);
        }
    }//rellenarResultadoFirmas

}//class
