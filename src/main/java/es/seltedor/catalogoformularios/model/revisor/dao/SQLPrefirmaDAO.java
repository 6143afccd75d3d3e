/*
 * Records a reviewer's pre-signature of a processed form as two inserted rows that share the same
 * six key values, read from firma.getTramite(): an E_TXTT row with code SITUACIONREVISION holding
 * firma.getEstado(), and an E_TTLT row with code OBSERVACIONESREVISOR holding
 * firma.getMotivoRechazo(). The caller passes in an open connection and keeps ownership of it and
 * of any commit; the DAO closes only the statements it prepares.
 */
package es.seltedor.catalogoformularios.model.revisor.dao;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLPrefirmaDAO extends GeneralDAO {

    public SQLPrefirmaDAO () {
    }

    /**
     * Prefirmamos un formulario.
     * @param con Conexión abierta.
     * @param firma FirmaVO con la información del formulario y de la firma a realizar.
     * @throws es.seltedor.catalogoformularios.util.exceptions.InternalErrorException
     */
    public void prefirmar (Connection con, FirmaVO firma) throws InternalErrorException {

        // A single statement variable serves both inserts, so the finally block closes whichever
        // one was prepared last.
        PreparedStatement preparedStatement = null ;
        ResultSet rs = null;
        try {
            String sql = "INSERT INTO E_TXTT (TXTT_MUN, TXTT_PRO, TXTT_EJE, TXTT_NUM, TXTT_TRA, TXTT_OCU, TXTT_COD, TXTT_VALOR) VALUES(?,?,?,?,?,?,?,?)";

            preparedStatement = con.prepareStatement (sql);
            // JDBC parameter indexes start at 1; the post-increment makes the order of the set
            // calls below follow the column list exactly, from MUN at 1 to VALOR at 8.
            int i = 1;

            //Seteamos los datos del formulario.
            preparedStatement.setInt(i++, firma.getTramite().getMunicipio());
            preparedStatement.setString(i++, firma.getTramite().getProcedimiento());
            preparedStatement.setInt(i++, firma.getTramite().getEjercicio());
            preparedStatement.setString(i++, firma.getTramite().getNumero());
            preparedStatement.setInt(i++, firma.getTramite().getTramite());
            preparedStatement.setInt(i++, firma.getTramite().getOcu());
            //Código del campo de situación de la revisión.
            preparedStatement.setString(i++, "SITUACIONREVISION");
            preparedStatement.setString(i++, firma.getEstado());

            // These debug lines repeat the key values and the state so a failed insert can be
            // matched to its occurrence in the log.
            log.debug("MUNICIPIO : "+firma.getTramite().getMunicipio());
            log.debug("PROCEDIMIENTO : "+firma.getTramite().getProcedimiento());
            log.debug("EJERCICIO : "+firma.getTramite().getEjercicio());
            log.debug("NUMERO : "+firma.getTramite().getNumero());
            log.debug("TRÁMITE : "+firma.getTramite().getTramite());
            log.debug("OCURRENCIA : "+firma.getTramite().getOcu());

            log.debug("ACCIÓN : "+firma.getEstado());
            if (log.isDebugEnabled()) log.debug ("prefirmar 1:" + sql);

            preparedStatement.executeUpdate();
            // The first statement is closed before the variable is reassigned, since the finally
            // block can only reach the second one.
            GeneralOperations.closeStatement(preparedStatement);

            sql = "INSERT INTO E_TTLT (TTLT_MUN, TTLT_PRO, TTLT_EJE, TTLT_NUM, TTLT_TRA, TTLT_OCU, TTLT_COD, TTLT_VALOR) VALUES(?,?,?,?,?,?,?,?)";

            preparedStatement = con.prepareStatement (sql);
            // The index restarts at 1 because the parameters belong to the newly prepared
            // statement; the eight values keep the same column order as the first insert.
            i = 1;

            //Seteamos los datos del formulario.
            preparedStatement.setInt(i++, firma.getTramite().getMunicipio());
            preparedStatement.setString(i++, firma.getTramite().getProcedimiento());
            preparedStatement.setInt(i++, firma.getTramite().getEjercicio());
            preparedStatement.setString(i++, firma.getTramite().getNumero());
            preparedStatement.setInt(i++, firma.getTramite().getTramite());
            preparedStatement.setInt(i++, firma.getTramite().getOcu());
            //Código del campo de observaciones del revisor, donde se guarda el motivo de rechazo.
            preparedStatement.setString(i++, "OBSERVACIONESREVISOR");
            preparedStatement.setString(i++, firma.getMotivoRechazo());

            log.debug("MUNICIPIO : "+firma.getTramite().getMunicipio());
            log.debug("PROCEDIMIENTO : "+firma.getTramite().getProcedimiento());
            log.debug("EJERCICIO : "+firma.getTramite().getEjercicio());
            log.debug("NUMERO : "+firma.getTramite().getNumero());
            log.debug("TRÁMITE : "+firma.getTramite().getTramite());
            log.debug("OCURRENCIA : "+firma.getTramite().getOcu());

            log.debug("MOTIVO : "+firma.getMotivoRechazo());
            if (log.isDebugEnabled()) log.debug ("prefirmar 2:" + sql);

            // If this second insert fails, the E_TXTT insert has already run, and whether that row
            // stays depends on the caller's commit mode.
            preparedStatement.executeUpdate();

        }catch (SQLException e){
            // Only SQLException is translated; a runtime exception, such as one from a null
            // getTramite(), leaves the method unwrapped.
            throw new InternalErrorException (e);
        } finally {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }
    }
}
