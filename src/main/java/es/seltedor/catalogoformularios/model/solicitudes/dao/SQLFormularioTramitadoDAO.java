/*
 * Reads and writes submitted forms in F_TRA_FORM, their links to expedient steps in F_TRAFORM_TRA
 * and a print file per form in F_TRAFORM_BLOB, all over a JDBC Connection the caller supplies.
 * Most finders append the shared column list from columnas() to a WHERE clause and pass the result
 * set to rellenar, which turns each row into a FormularioTramitadoVO by column position. get,
 * findFormsPtesFirma, findFormsPtesRevisor and getAdjConTramite read the same order by hand.
 * Writes go in two steps: nuevo and modificar first store the row with an empty DATOS2 blob, then
 * UtilBlob.insertarDatos2 fills it under the same code. Each method closes its own statements and
 * result sets and wraps SQL, parse and I/O failures in InternalErrorException; none of the shown
 * methods calls commit or close on the connection.
 */
package es.seltedor.catalogoformularios.model.solicitudes.dao;

import es.seltedor.agora.business.util.GlobalNames;
import es.seltedor.catalogoformularios.model.solicitudes.vo.EntradaKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmasPendientesVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.InstanciaKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.FormConTramiteCVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.TramiteCVO;
import es.seltedor.catalogoformularios.model.usuario.dao.AdaptadorUORsDAO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioSgeVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;
import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.DateOperations;
import es.seltedor.catalogoformularios.util.UtilBlob;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.config.MissingConfigurationParameterException;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.util.conexion.AdaptadorSQLBD;
import es.seltedor.util.conexion.BDException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.sw.tramite.datos.TramiteVO;

/**
 * Holds no state of its own beyond what GeneralDAO provides; the log used for debug output
 * throughout is inherited, since no field of that name is declared here.
 */
public class SQLFormularioTramitadoDAO extends GeneralDAO {

  /**
   * Builds the 22-column select list in a fixed order: code, definition, demandante, sequence,
   * description, subject, the three dates, DATOS2, state, type, user, root, the five
   * registry-entry columns and the three instance columns. rellenar and get read columns by
   * position, so adding, removing or reordering a column here means changing every reader in step.
   */
  private String columnas() {
    AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
    String sql = "";
    // The three date columns are read back with rs.getString and parsed with
    // DateOperations.DATETIME. The pattern passed to convertir must therefore match that format,
    // or every reader fails with a ParseException.
    sql = " FT_COD, FT_FDF, FT_DMTE, FT_NUM, FT_DESCRIPCION, FT_ASUNTO, "+ 
           abd.convertir("FT_FALTA", 1, "DD/MM/YYYY HH24:MI:SS")+ "AS FALTA, "+
           abd.convertir("FT_FBAJA", 1, "DD/MM/YYYY HH24:MI:SS")+"AS FBAJA, "+
           abd.convertir("FT_FMOD", 1, "DD/MM/YYYY HH24:MI:SS")+"AS FMOD, DATOS2,"+
           "FT_ESTADO, FT_TIPO,FT_USU, FT_RAIZ,FT_ENT_DEP,FT_ENT_UOR,FT_ENT_TIP,FT_ENT_EJE,FT_ENT_NUM, " + 
           "FT_INST_MUN,FT_INST_EJE,FT_INST_NUM  ";   
    return sql;    
  }
  
  /**
   * Calcula la nueva secuencia para la definición de formulario pasada como parámetro
   * @param con Conexión a la base de datos empleada
   * @param definicionFormulario Código del formulario del cual se calcular la secuencia
   * @throws exception.InternalErrorException Si ocurre algún error
   * @return int Secuencia recien calculada
   */
  private int calcularNuevaSecuencia(Connection con, String definicionFormulario) throws InternalErrorException {
    PreparedStatement preparedStatement = null;    
    ResultSet rs = null;
    try {
    	// The join to F_DEF_FORM lets the count span every definition row with that visible code.
    	// The caller therefore passes the visible code, not the numeric definition id.
    	String sql = "SELECT Max(FT_NUM)FROM  F_TRA_FORM tf JOIN F_DEF_FORM df ON tf.FT_FDF = df.FDF_CODIGO WHERE FDF_COD_VIS = ? ";
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      preparedStatement.setString(i++, definicionFormulario);  
      if (log.isDebugEnabled()) log.debug("calcularNuevaSecuencia en SQLFormularioTRamitadoDAO --> " + sql);
      rs = preparedStatement.executeQuery();    
      int sec = 0;
      // An aggregate without GROUP BY returns one row even when nothing matches; MAX is then NULL
      // and getInt turns it into 0, so the first form for a code gets 1. The else branch only runs
      // if the driver returns no row at all.
      if (rs.next()) sec = rs.getInt(1);
      else throw  new InternalErrorException("No se ha podido calcular la nueva secuencia para " +
                                              FormularioTramitadoVO.class + " " + definicionFormulario);
      return sec + 1;     
    } catch(SQLException e) {
      throw  new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }

  }

  /**
   *
   * @param con Conexión a la base de datos empleada
   * @param form Formulario tramitado de donde obtendremos los datos para crear el nuevo
   * @param versionFdf versión de la definición de formulario
   * @param nombreFdf nombre del formulario
   * @return  Formulario tramitado recien creado
   * @throws exception.InternalErrorException
   */
  public FormularioTramitadoVO nuevo(Connection con, FormularioTramitadoVO form, int versionFdf, 
                                     String nombreFdf, String codVisFdf) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    try {
      String fecha;
      AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
      // Of the 21 listed columns, FT_FALTA, FT_FMOD and DATOS2 are filled inline below, and the
      // other 18 by placeholders. The bind calls that follow must keep exactly this column order:
      // six values before the dates, then twelve after the blob.
      String sql = "INSERT INTO F_TRA_FORM (FT_COD, FT_FDF, FT_DMTE, FT_NUM, FT_DESCRIPCION, FT_ASUNTO, FT_FALTA,"+
                   "FT_FMOD, DATOS2, FT_ESTADO, FT_TIPO, FT_USU, FT_RAIZ, FT_INST_MUN, FT_INST_EJE, FT_INST_NUM, "+
                   "FT_ENT_DEP,FT_ENT_UOR,FT_ENT_TIP,FT_ENT_EJE,FT_ENT_NUM) VALUES (?,?,?,?,?,?,";
      // The creation date is turned into text with DateOperations.DATETIME and embedded as a
      // quoted literal. That text must match the pattern handed to convertir on the next line.
      fecha = DateOperations.toString(form.getFecAlta(), DateOperations.DATETIME);
      sql += abd.convertir("'"+fecha+"'", 4, "DD/MM/YYYY HH24:MI:SS")+ ","+
             abd.convertir("'"+fecha+"'", 4, "DD/MM/YYYY HH24:MI:SS")+" ,"+ 
             ConfigurationParametersManager.BlobNull()+",?,?,?,?,?,?,?,?,?,?,?,?)";
      preparedStatement = con.prepareStatement(sql);
      // The sequence is read on the same connection just before the insert. It runs between
      // preparing and executing the statement, but it does not depend on that order.
      int sec = calcularNuevaSecuencia(con, codVisFdf);
      int i = 1;
      // The primary key joins the numeric definition, the demandante and the sequence with
      // hyphens. For example, definition 12, demandante 345 and sequence 8 give "12-345-8".
      String codTraForm =  form.getDefinicionFormulario() + "-" + form.getDemandante() + "-"+ sec; 
      preparedStatement.setString(i++,codTraForm);
      preparedStatement.setInt(i++, form.getDefinicionFormulario());
      preparedStatement.setInt(i++, form.getDemandante());
      preparedStatement.setInt(i++, sec);
      // The description stored and returned is the definition's name passed in by the caller, not
      // anything taken from the form VO.
      String descripcion =  nombreFdf;
      preparedStatement.setString(i++,descripcion);            
      preparedStatement.setString(i++, form.getAsunto());
      preparedStatement.setString(i++, form.getEstado());
      preparedStatement.setString(i++, form.getTipo());
      preparedStatement.setString(i++, form.getUsuario());
      preparedStatement.setString(i++, form.getFormRaiz());   
      // Without an instance the three instance columns are bound as SQL NULL with the types of
      // their non-null counterparts: integer, integer and text. This keeps the placeholder count
      // at 18 in both branches.
      if (form.getInstancia() == null) {
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.VARCHAR);
      } else {
        preparedStatement.setInt(i++, form.getInstancia().getMunicipio());
        preparedStatement.setInt(i++, form.getInstancia().getEjercicio());
        preparedStatement.setString(i++, form.getInstancia().getNum());
      }
      // Without a registry entry all five entry columns are set to NULL. The third is text (the
      // entry type) and the rest are integers, matching the setInt/setString calls in the other
      // branch.
      if (form.getEntrada() == null) {
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.VARCHAR);
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.INTEGER);
      } else {
        preparedStatement.setInt(i++, form.getEntrada().getDepartamento());
        preparedStatement.setInt(i++, form.getEntrada().getUnidadOrganizativa());
        preparedStatement.setString(i++, form.getEntrada().getTipo());
        preparedStatement.setInt(i++, form.getEntrada().getEjercicio());
        preparedStatement.setInt(i++, form.getEntrada().getNum());
      }
      
        log.debug("---SQLFormularioTramitadoDAO = Intentando insertar tf sec = '" + 
                                             sec + "' pk='" + codTraForm + "'");   
      if (log.isDebugEnabled()) log.debug("nuevo en SQLFormularioTramitadoDAO --> " + sql);
      // executeUpdate returns the inserted row count. Only a count of exactly 1 leads on to the
      // blob write; any other count raises a BDException, which the catch below turns into an
      // InternalErrorException.
      int insertar = preparedStatement.executeUpdate();
      if (insertar == 1){
        // The blob is written under the freshly built code, so it must come after the insert;
        // earlier there would be no row to update.
        UtilBlob.insertarDatos2(form,con,codTraForm);
      }else throw new BDException("ERROR al insertar el formulario en la BD.");
      // The returned VO uses fecAlta as the modification date, matching the inline FT_FMOD value,
      // and null as the withdrawal date. It carries the form's datos as passed in.
      return new FormularioTramitadoVO(codTraForm, form.getDefinicionFormulario(), form.getDemandante(), sec,descripcion,
                                     form.getAsunto(), form.getFormRaiz(), form.getTipo(), form.getUsuario(),
                                     form.getEntrada(), form.getInstancia(), form.getFecAlta(), null,
                                     form.getFecAlta(), form.getEstado(),form.getDatos());
    } catch(SQLException e) {
      throw new InternalErrorException(e);
      } catch(BDException e) {
          throw new InternalErrorException(e);
      } finally {
        GeneralOperations.closeStatement(preparedStatement);
      }
  }

  /**
   * Obtiene todas las solicitudes (FT_TIPO = 0) no dadas de baja del usuario proporcionado. 
   * @param con Conexión a la base de datos empleada
   * @param usuario Usuario del cual se desean obtener los formularios
   * @throws exception.InternalErrorException
   * @return Colección con los formularios tramitados emcontrados o una colección vacía si no hay ninguna
   */
  public Collection findSolicitudesByUsuario(Connection con, String usuario) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "SELECT "+columnas() + " FROM F_TRA_FORM WHERE FT_USU=? AND FT_TIPO = 0 AND FT_FBAJA "+ 
            "IS NULL ORDER BY FT_FALTA DESC";
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      preparedStatement.setString(i++, usuario);
      if (log.isDebugEnabled()) log.debug("---findSolicitudesByUsuario---"+sql);
      rs = preparedStatement.executeQuery();
      ArrayList rdo = new ArrayList();
      rellenar(rdo, rs);
      return rdo;
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Obtiene los formularios del tipo que se le indique con los estados proporcionados del usuario proporcionado.
   * @param con Conexión a la base de datos empleada
   * @param usuario Usuario del cual se desean obtener los formularios
   * @param estados Estados de los formularios que se desean obtener
   * @throws exception.InternalErrorException
   * @return Colección con los formularios tramitados emcontrados o una colección vacía si no hay ninguna
   */
  public Collection findSolicitudesByUsuarioEstado(Connection con, String usuario, String[] estados) 
  throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "", sqlEstados = "";
      ArrayList<String> valoresEstados = new ArrayList<String>();
      // The mode is chosen by count alone: any five-element array is "all" and any four-element
      // array is "pending", whatever values they hold.
      boolean todos = (estados.length==5), pendientes = (estados.length==4);
      if (pendientes) {
        if ((estados != null) && (estados.length > 0)) {
          for (int i = 0; i < estados.length; i++) {
              // El estado rechazado se trata aparte en la consulta
              if(!estados[i].equalsIgnoreCase(FormularioTramitadoVO.RECHAZADO)) {
                  sqlEstados += "?,";
                  valoresEstados.add(estados[i]);
              }
          }
          // Drops the comma left after the last "?", so three collected values give "?,?,?".
          sqlEstados = sqlEstados.substring(0, sqlEstados.length() - 1);
        }
        // The subquery matches only on ft_inst_num against exp_num, without municipality or year,
        // so any expedient with that number counts.
        sql = "SELECT "+columnas() + "FROM F_TRA_FORM WHERE FT_USU=? AND FT_TIPO = 0 AND FT_FBAJA "+ 
            "IS NULL AND (FT_ESTADO IN (" + sqlEstados + ") OR (ft_estado='4' and ft_inst_num in" +
            " (select exp_num from e_exp where exp_fef is null))) ORDER BY FT_FALTA DESC";
      } else {  
        if (todos){
          sql = "SELECT "+columnas() + "FROM F_TRA_FORM WHERE FT_USU=? AND FT_TIPO = 0 AND FT_FBAJA "+ 
                "IS NULL ORDER BY FT_FALTA DESC";
        } else if ((estados.length == 1)&&(estados[0].equalsIgnoreCase(FormularioTramitadoVO.RECHAZADO))){
          sql = "SELECT "+columnas() + "FROM F_TRA_FORM WHERE FT_USU=? AND FT_TIPO = 0 AND FT_FBAJA "+ 
                "IS NULL AND (ft_estado='4' and ft_inst_num in" +
                " (select exp_num from e_exp where exp_fef is null)) ORDER BY FT_FALTA DESC";
        }else if ((estados.length == 1)&&(estados[0].equalsIgnoreCase(FormularioTramitadoVO.TRAMITADO))){
          // This branch does not filter on FT_ESTADO at all; a form counts as processed here when
          // its instance number matches an expedient with a set exp_fef.
          sql = "SELECT "+columnas() + "FROM F_TRA_FORM WHERE FT_USU=? AND FT_TIPO = 0 AND FT_FBAJA "+ 
                "IS NULL AND (ft_inst_num in" +
                " (select exp_num from e_exp where exp_fef is not null)) ORDER BY FT_FALTA DESC";
        }else {
          // The general case binds every given state, including RECHAZADO, as an ordinary value in
          // the IN list.
          if ((estados != null) && (estados.length > 0)) {
            for (int i = 0; i < estados.length; i++) {
              sqlEstados += "?,";
              valoresEstados.add(estados[i]);
            }
            sqlEstados = sqlEstados.substring(0, sqlEstados.length() - 1);
          }
          sql = "SELECT "+columnas() + "FROM F_TRA_FORM WHERE FT_USU=? AND FT_TIPO = 0 AND FT_FBAJA "+ 
            "IS NULL AND FT_ESTADO  IN (" + sqlEstados + ") ORDER BY FT_FALTA DESC";
        }
          
      }      
      // The user always takes parameter 1. The collected states follow in the order they were
      // added, which matches the placeholders in the IN list. In the "all", lone-RECHAZADO and
      // lone-TRAMITADO cases the list is empty.
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      preparedStatement.setString(i++, usuario);
      for (String valorEstado : valoresEstados) {
        preparedStatement.setString(i++, valorEstado);
      }
      if (log.isDebugEnabled()) log.debug("findSolicitudesByUsuarioEstado en SQLFormularioTramitadoDAO --> " + sql);
      rs = preparedStatement.executeQuery();
      ArrayList rdo = new ArrayList();
      rellenar(rdo, rs);
      return rdo;
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Obtiene los añexos registrados que ya han sido enviados al catálogo.
   * @param con Conexión a la base de datos empleada
   * @param codigo Código del formulario padre
   * @throws exception.InternalErrorException
   * @return Colección con los ficheros adjuntos de un formulario padre
   */
  public Collection findAdjuntosEnviados(Connection con, String codigo) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      // The type column is not filtered, so any child form under the root qualifies as long as its
      // state matches.
      String sql = "SELECT "+columnas() + 
                   "FROM  F_TRA_FORM WHERE FT_RAIZ = ? " + 
                   "AND FT_FBAJA IS NULL AND (FT_ESTADO=1 OR FT_ESTADO = 4) ORDER BY FT_FMOD DESC";
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      preparedStatement.setString(i++, codigo);
      if (log.isDebugEnabled()) log.debug("findAdjuntosEnviados en SQLFormularioTramitado: " + sql);
    
      rs = preparedStatement.executeQuery();
      ArrayList rdo = new ArrayList();
      rellenar(rdo, rs);
      return rdo;
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }


  /**
   * Obtiene los añexos registrados de un formulario de tipo "Recibida".
   * @param con Conexión a la base de datos empleada
   * @param codigo Código del formulario padre
   * @throws exception.InternalErrorException
   * @return Colección con los ficheros adjuntos de un formulario padre registrado de tipo "Recibida".
   */
  public Collection findAdjuntosVisSolicitante(Connection con, String codigo) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
        String sql = "SELECT "+columnas() +
                   "FROM  F_TRA_FORM WHERE FT_RAIZ = ? AND " +
                   "FT_FBAJA IS NULL AND (FT_TIPO = 1 OR FT_TIPO=2 OR (FT_TIPO=3 AND " +
                   "(FT_ESTADO=1 OR FT_ESTADO = 4 OR FT_ESTADO=2))) ORDER BY FT_FMOD DESC";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setString(i++, codigo);
        if (log.isDebugEnabled()) log.debug("findAdjuntos en SQLFormularioTramitadoDAO: " + sql);
        rs = preparedStatement.executeQuery();
        ArrayList rdo = new ArrayList();
        rellenar(rdo, rs);
        return rdo;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
      } finally {
        GeneralOperations.closeResultSet(rs);
        GeneralOperations.closeStatement(preparedStatement);
      }
  }
  
  /**
   * Obtiene todos los formularios relacionados con un expediente
   * @param con Conexión a la base de datos empleada
   * @throws exception.InternalErrorException
   * @return Collection con los formularios tramitados relacionados con un expediente
   */
  public Collection findAllFormsOfExpediente(Connection con, InstanciaKey key) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "SELECT "+columnas() + 
                   "FROM  F_TRA_FORM WHERE FT_FBAJA IS NULL "+
                   "AND FT_INST_MUN=? AND FT_INST_EJE=? AND FT_INST_NUM=? ";
                   
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      preparedStatement.setInt(i++, key.getMunicipio());
      preparedStatement.setInt(i++, key.getEjercicio());
      preparedStatement.setString(i++, key.getNum());
      // The debug line appends the three key values straight after the SQL with no separator.
      if (log.isDebugEnabled()) log.debug("findAllFormsOfExpediente en SQLFormularioTramitadoDAO: " + 
                          sql + "mun="+key.getMunicipio()+"ejer="+key.getEjercicio()+"num="+key.getNum() );
      rs = preparedStatement.executeQuery();
      ArrayList rdo = new ArrayList();
      rellenar(rdo, rs);
      return rdo;
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }

  /**
   * Obtiene un formulario tramitado
   * @param con Conexión a la base de datos empleada
   * @param codigo Código del formulario que se desea obtener
   * @throws exception.InstanceNotFoundException En caso de que no se pueda encontrar una instancia con el código del formulario facilitado
   * @throws exception.InternalErrorException
   * @return Formulario encontrado
   */
  public FormularioTramitadoVO get(Connection con, String codigo) throws
          InstanceNotFoundException, InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "SELECT "+columnas() + "FROM  F_TRA_FORM WHERE FT_COD = ? ";
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      preparedStatement.setString(i++, codigo);
      if (log.isDebugEnabled())  log.debug("get en SQLFormularioTramitadoDAO: " + sql);
      rs = preparedStatement.executeQuery();
      // i is reset to 1 because the same counter was used to bind the parameter. From here on it
      // walks the columns in columnas() order.
      i = 1;
      if (rs.next()) {
        // Leemos el contenido del formulario tramitado
        codigo = rs.getString(i++);
        int definicionFormulario = rs.getInt(i++);
        int demandante = rs.getInt(i++);
        int secuencia = rs.getInt(i++);        
        String descripcion = rs.getString(i++);
        String asunto = rs.getString(i++);
        String data = rs.getString(i++);
        Calendar fecAlta = DateOperations.toCalendar(data, DateOperations.DATETIME);
        data = rs.getString(i++);
        Calendar fecBaja = DateOperations.toCalendar(data, DateOperations.DATETIME);
        data = rs.getString(i++);
        Calendar fecMod = DateOperations.toCalendar(data, DateOperations.DATETIME);
        // Column 10 is DATOS2. Its bytes are read as text, and a SQL NULL gives a null string.
        String datos = binaryStreamToString(rs,i++);
        String estado = rs.getString(i++);
        String tipo = rs.getString(i++);
        String usuario = rs.getString(i++);
        String formRaiz = rs.getString(i++);
        // getInt returns 0 for a SQL NULL, so the numeric entry and instance columns cannot tell
        // zero from absent. That is why the text columns decide whether a key is built.
        int entradaDep = rs.getInt(i++);
        int entradaUOR = rs.getInt(i++);
        String entradaTipo = rs.getString(i++);
        int entradaEjercicio = rs.getInt(i++);
        int entradaNum = rs.getInt(i++);
        EntradaKey entrada = null;
        // The organisational-unit name is looked up through AdaptadorUORsDAO, and only when an
        // entry exists, so forms without a registry entry cost no lookup.
        AdaptadorUORsDAO uorRegistro = new AdaptadorUORsDAO();
        if (entradaTipo!=null)
          entrada = new EntradaKey(entradaDep,entradaUOR,uorRegistro.nombreUor(entradaUOR),entradaTipo,entradaEjercicio,entradaNum);
        int instanciaMun = rs.getInt(i++);
        int instanciaEjercicio = rs.getInt(i++);
        String instanciaNum = rs.getString(i++);
        InstanciaKey inst = null;
        if (instanciaNum != null) {
          inst = new InstanciaKey(instanciaMun, instanciaEjercicio, instanciaNum);
        }
        FormularioTramitadoVO f = new FormularioTramitadoVO(codigo, definicionFormulario, demandante,secuencia, 
                                                            descripcion,asunto, formRaiz, tipo, usuario, entrada, 
                                                            inst, fecAlta, fecBaja, fecMod,estado, datos);
        return f;
      } else {
        throw new InstanceNotFoundException(codigo, "FormularioTramitadoVO");
      }
    } catch(SQLException e) {
      throw new InternalErrorException(e);
	}catch (ParseException p) {
        throw new InternalErrorException(p);
    }catch (IOException e) {
        throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Turns a binary column into a String, or null when the column is SQL NULL. wasNull is only
   * meaningful after the get call, so the order of these two calls must stay. The content is
   * copied in 4096-byte chunks until read returns -1. ByteArrayOutputStream.toString() decodes
   * with the platform's default charset, so the text depends on the JVM's charset setting.
   */
  private String binaryStreamToString(ResultSet rs, int i) throws IOException, SQLException {
      InputStream isDatos = rs.getBinaryStream(i);
      String datos = null;
      if (!rs.wasNull())
      {
        ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int len = 0;
        // The loop condition is "> 0". A read that returned 0 bytes would also end the copy, not
        // only the end-of-stream value -1.
        while ((len = isDatos.read(b)) > 0) {
          contentStream.write(b,0,len);
        }
        datos = contentStream.toString();
      }
      return datos;
  }  
  
  /**
   * Appends one FormularioTramitadoVO per remaining row, in result-set order, so the caller's
   * ORDER BY carries through to the list. Columns are read by position in the columnas() order.
   * Unlike get, it always builds an EntradaKey and an InstanciaKey, even for rows whose entry or
   * instance columns are NULL; those keys then hold 0 and null values. The caller still owns and
   * closes the result set.
   */
  private void rellenar(ArrayList rdo, ResultSet rs) throws InternalErrorException{
    try {  
      while (rs.next()) {
        int i = 1;
        String codigo = rs.getString(i++);
        int definicionFormulario = rs.getInt(i++);
        int demandante = rs.getInt(i++);
        int secuencia = rs.getInt(i++);
        String descripcion = rs.getString(i++); 
        String asunto = rs.getString(i++);
        String data = rs.getString(i++);
        Calendar fecAlta = DateOperations.toCalendar(data, DateOperations.DATETIME);
        data = rs.getString(i++);
        Calendar fecBaja = DateOperations.toCalendar(data, DateOperations.DATETIME);
        data = rs.getString(i++);
        Calendar fecMod = DateOperations.toCalendar(data, DateOperations.DATETIME);
        // Position 10 is DATOS2. Every row's blob is read into memory, so listing queries that use
        // rellenar load the full form content of each row.
        String datos = binaryStreamToString(rs,i++);
        String estado = rs.getString(i++);
        String tipo = rs.getString(i++);
        String usuario = rs.getString(i++);
        String formRaiz = rs.getString(i++);
        int entradaDep = rs.getInt(i++);
        int entradaUOR = rs.getInt(i++);
        String entradaTipo = rs.getString(i++);
        int entradaEjercicio = rs.getInt(i++);
        int entradaNum = rs.getInt(i++);
        int instanciaMun = rs.getInt(i++);
        int instanciaEjercicio = rs.getInt(i++);
        String instanciaNum = rs.getString(i++);
        // A new AdaptadorUORsDAO is created and nombreUor is called for every row, whether or not
        // the row has a registry entry. A list of n forms therefore triggers n unit-name lookups.
        AdaptadorUORsDAO uorRegistro = new AdaptadorUORsDAO();
        rdo.add(new FormularioTramitadoVO(codigo, definicionFormulario, demandante, secuencia,descripcion, asunto, 
                                          formRaiz, tipo, usuario, 
                                          new EntradaKey(entradaDep, entradaUOR,uorRegistro.nombreUor(entradaUOR), entradaTipo, entradaEjercicio, 
                                          entradaNum), 
                                          new InstanciaKey(instanciaMun, instanciaEjercicio, instanciaNum), fecAlta, 
                                          fecBaja, fecMod,estado, datos));
      }
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } catch (ParseException p) {
        throw new InternalErrorException(p);
    }catch (IOException e) {
        // The stack trace is printed before wrapping, so stream failures show up on standard error
        // as well as in the thrown exception.
        e.printStackTrace();
        throw new InternalErrorException(e);
    } 
  }



  /**
   * Modifica el formulario tramitado pasado como parámetro
   * @param con Conexión a la base de datos empleada
   * @param form Formulario que se desea modificar
   * @throws exception.InternalErrorException
   */
  public void modificar(Connection con, FormularioTramitadoVO form) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String fecha;
      AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
      String sql = "UPDATE F_TRA_FORM SET FT_ESTADO = ?, "+
                   "DATOS2="+ConfigurationParametersManager.BlobNull()+", "+
                   "FT_INST_MUN = ?,FT_INST_EJE=?,FT_INST_NUM=?,FT_ENT_DEP=?,FT_ENT_UOR=?,FT_ENT_TIP=?,FT_ENT_EJE=?,FT_ENT_NUM=?, " +
                   "FT_ASUNTO=? ,FT_FMOD=";
      // This method formats the modification date with an explicit "dd/MM/yyyy HH:mm:ss" pattern,
      // while the other writers use DateOperations.DATETIME. Both must produce text that
      // convertir's "DD/MM/YYYY HH24:MI:SS" pattern accepts.
      fecha = DateOperations.toString(form.getFecMod(),"dd/MM/yyyy HH:mm:ss");
      sql+= abd.convertir("'"+fecha+"'", 4, "DD/MM/YYYY HH24:MI:SS")+"WHERE FT_COD = ?";
      preparedStatement = con.prepareStatement(sql);
      // Binds eleven parameters: state, three instance values, five entry values, subject, then
      // the code for the WHERE clause. The SET order in the SQL above must stay the same.
      int i = 1;
      preparedStatement.setString(i++, form.getEstado());
      if (form.getInstancia() == null) {
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.VARCHAR);
      } else {
        preparedStatement.setInt(i++, form.getInstancia().getMunicipio());
        preparedStatement.setInt(i++, form.getInstancia().getEjercicio());
        preparedStatement.setString(i++, form.getInstancia().getNum());
      }
      if (form.getEntrada() == null) {
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.VARCHAR);
        preparedStatement.setNull(i++, Types.INTEGER);
        preparedStatement.setNull(i++, Types.INTEGER);
      } else {
        preparedStatement.setInt(i++, form.getEntrada().getDepartamento());
        preparedStatement.setInt(i++, form.getEntrada().getUnidadOrganizativa());
        preparedStatement.setString(i++, form.getEntrada().getTipo());
        preparedStatement.setInt(i++, form.getEntrada().getEjercicio());
        preparedStatement.setInt(i++, form.getEntrada().getNum());
      }
      preparedStatement.setString(i++, form.getAsunto());
      preparedStatement.setString(i++, form.getCodigo());   
      log.debug("modificar 1 en SQLFormularioTramitadoDAO: codigo= "+form.getCodigo()+"    "+sql);
      // The blob reset in this statement and the rewrite by UtilBlob are two separate statements
      // on the same connection. Only the caller's transaction handling decides whether they commit
      // together.
      preparedStatement.executeUpdate();
      // Insertar datos en el blob DATOS2
      UtilBlob.insertarDatos2(form,con,form.getCodigo());
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Modifica una colección de formularios tramitados
   * @param con Conexión a la base de datos empleada
   * @param forms Colección de formularios tramitados
   * @throws exception.InternalErrorException
   */
  public void modificar(Connection con, Collection forms) throws InternalErrorException {
     PreparedStatement preparedStatement = null;
     ResultSet rs = null;
     AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();    
     try {
      String sql = "UPDATE F_TRA_FORM SET FT_ESTADO = ?, "+
                   "FT_FMOD = "+abd.convertir("?", 4, "DD/MM/YYYY HH24:MI:SS")+","+
                   "FT_INST_MUN = ?,FT_INST_EJE=?,FT_INST_NUM=?, FT_ENT_DEP=?,FT_ENT_UOR=?,FT_ENT_TIP=?,FT_ENT_EJE=?,FT_ENT_NUM=?, " +
                   "FT_ASUNTO=? WHERE FT_COD = ?";
      preparedStatement = con.prepareStatement(sql);
      Iterator it = forms.iterator();
      while (it.hasNext()) {
        FormularioTramitadoVO form = (FormularioTramitadoVO) it.next();
        // The counter restarts at 1 for each form. The batch holds twelve parameters per entry:
        // state, date, three instance values, five entry values, subject, code.
        int i = 1;
        preparedStatement.setString(i++, form.getEstado());        
        preparedStatement.setString(i++, DateOperations.toString(form.getFecMod(),DateOperations.DATETIME));
        if (form.getInstancia() == null) {
          preparedStatement.setNull(i++, Types.INTEGER);
          preparedStatement.setNull(i++, Types.INTEGER);
          preparedStatement.setNull(i++, Types.VARCHAR);
        } else {
          preparedStatement.setInt(i++, form.getInstancia().getMunicipio());
          preparedStatement.setInt(i++, form.getInstancia().getEjercicio());
          preparedStatement.setString(i++, form.getInstancia().getNum());
        }
        if (form.getEntrada() == null) {
          preparedStatement.setNull(i++, Types.INTEGER);
          preparedStatement.setNull(i++, Types.INTEGER);
          preparedStatement.setNull(i++, Types.VARCHAR);
          preparedStatement.setNull(i++, Types.INTEGER);
          preparedStatement.setNull(i++, Types.INTEGER);
        } else {
          preparedStatement.setInt(i++, form.getEntrada().getDepartamento());
          preparedStatement.setInt(i++, form.getEntrada().getUnidadOrganizativa());
          preparedStatement.setString(i++, form.getEntrada().getTipo());
          preparedStatement.setInt(i++, form.getEntrada().getEjercicio());
          preparedStatement.setInt(i++, form.getEntrada().getNum());
        }
        preparedStatement.setString(i++, form.getAsunto());
        preparedStatement.setString(i++, form.getCodigo());
        log.debug("modificar 2 en SQLFormularioTramitadoDAO: "+sql);
        preparedStatement.addBatch();
      }
      // The batch runs only after the loop; the per-row update counts it returns are not
      // inspected.
      preparedStatement.executeBatch();
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }

  /**
   *
   * @param con Conexión a la base de datos empleada
   * @param codForm Código del formulario al cual se le desea añadir el código del trámite
   * @param tramite Trámite que se desea añadir al formulario
   * @throws exception.InternalErrorException
   */
  public void addTramite(Connection con, String codForm, TramiteVO tramite) throws InternalErrorException  {
    addTramite(con, codForm, new TramiteTramitadoKey(Integer.parseInt(tramite.getMunicipio()),
               tramite.getProcedimiento(),Integer.parseInt(tramite.getEjercicio()),tramite.getNumeroExpediente(),
               Integer.parseInt(tramite.getCodTramite()),Integer.parseInt(tramite.getOcurrenciaTramite())));
  }

   /**
   * Añade el trámite pasado como parámetro al formulario tramitado que se le indique
   *
   * @param con Conexión a la base de datos empleada
   * @param codForm Código del formulario al cual se le desea añadir el código del trámite
   * @param tramiteKey Trámite que se desea añadir al formulario
   * @throws exception.InternalErrorException
   */
  public void addTramite(Connection con, String codForm, TramiteTramitadoKey tramiteKey) throws InternalErrorException  {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "INSERT INTO F_TRAFORM_TRA (TFT_FORM, TFT_TRA_MUN, TFT_TRA_PRO, TFT_TRA_EJE, " +
      "TFT_TRA_NUM, TFT_TRA_TRA, TFT_TRA_OCU) VALUES (?,?,?,?,?,?,?)";
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      preparedStatement.setString(i++,codForm);
      preparedStatement.setInt(i++,tramiteKey.getMunicipio());
      preparedStatement.setString(i++,tramiteKey.getProcedimiento());
      preparedStatement.setInt(i++,tramiteKey.getEjercicio());
      preparedStatement.setString(i++,tramiteKey.getNumero());
      preparedStatement.setInt(i++,tramiteKey.getTramite());
      preparedStatement.setInt(i++,tramiteKey.getOcu());
      log.debug("addTramite en SQLFormularioTramitadoDAO: "+sql);
      preparedStatement.executeUpdate();
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  
  /**
   * Returns true when at least one link row matches the form and all six step fields of the
   * TramiteVO. The string fields are parsed as in addTramite, so non-numeric values throw
   * NumberFormatException before the query runs.
   */
  public boolean existeTramiteRelacionado(Connection con, String form, TramiteVO tramite) throws InternalErrorException {
    
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;    
    boolean rdo = false;
    try {

      String sql = "SELECT * FROM F_TRAFORM_TRA WHERE TFT_FORM=? AND TFT_TRA_MUN=? AND TFT_TRA_PRO=?" +
                   " AND  TFT_TRA_EJE=? AND TFT_TRA_NUM=? AND  TFT_TRA_TRA =?  AND TFT_TRA_OCU=?";
      preparedStatement = con.prepareStatement(sql);
      int i=1;
      preparedStatement.setString(i++,form);
      preparedStatement.setInt(i++,Integer.parseInt(tramite.getMunicipio()));
      preparedStatement.setString(i++,tramite.getProcedimiento());
      preparedStatement.setInt(i++,Integer.parseInt(tramite.getEjercicio()));
      preparedStatement.setString(i++,tramite.getNumeroExpediente());
      preparedStatement.setInt(i++,Integer.parseInt(tramite.getCodTramite()));
      preparedStatement.setInt(i++,Integer.parseInt(tramite.getOcurrenciaTramite()));
      log.debug("existeTramiteRelacionado en SQLFormularioTramitadoDAO: "+sql);
      rs=preparedStatement.executeQuery();
      // Only the existence of a first row is checked, so duplicate link rows still give true.
      rdo = rs.next();
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
      return rdo;      
      
      } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }      
  }

  /**
   * Añade los trámites pasados como parámetro al formulario tramitado que se le indique 
   * @param con Conexión a la base de datos empleada
   * @param form Formulario al cual se le desea añadir los trámites indicados
   * @param tramites Colección con los trámites que se desean añadir al formulario
   * @throws exception.InternalErrorException
   */
  public void addTramites(Connection con, FormularioTramitadoVO form, Collection tramites) throws 
         InternalErrorException  {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "INSERT INTO F_TRAFORM_TRA (TFT_FORM, TFT_TRA_MUN, TFT_TRA_PRO, TFT_TRA_EJE, " +
                   "TFT_TRA_NUM, TFT_TRA_TRA, TFT_TRA_OCU) VALUES (?,?,?,?,?,?,?)";
      preparedStatement = con.prepareStatement(sql);
      Iterator it = tramites.iterator();
      while (it.hasNext()) {        
        TramiteVO tramite = (TramiteVO) it.next();
        int i = 1;      
        preparedStatement.setString(i++, form.getCodigo());
        preparedStatement.setInt(i++,Integer.parseInt(tramite.getMunicipio()));
        preparedStatement.setString(i++,tramite.getProcedimiento());
        preparedStatement.setInt(i++,Integer.parseInt(tramite.getEjercicio()));
        preparedStatement.setString(i++,tramite.getNumeroExpediente());
        preparedStatement.setInt(i++,Integer.parseInt(tramite.getCodTramite()));
        preparedStatement.setInt(i++,Integer.parseInt(tramite.getOcurrenciaTramite()));
        preparedStatement.addBatch();
      }
      log.debug("*"+tramites.size()+" --addTramites en SQLFormularioTramitadoDAO:  " + sql);
      preparedStatement.executeBatch();
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Obtiene todos los trámites asociados a un formulario tramitado 
   * @param con Conexión a la base de datos empleada
   * @param codigo Código del formulario del que desean obtener los trámites asociados
   * @throws exception.InternalErrorException
   * @return Colección con las claves de los trámites asociados
   */
  public Collection findTramites(Connection con, String codigo) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      try {
        String sql = "SELECT TFT_TRA_MUN, TFT_TRA_PRO, TFT_TRA_EJE, TFT_TRA_NUM, " +
                     "TFT_TRA_TRA, TFT_TRA_OCU FROM F_TRAFORM_TRA WHERE TFT_FORM = ?";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setString(i++, codigo); 
        if (log.isDebugEnabled()) log.debug("findTramites en SQLFormularioTramitadoDAO: " + sql);
        rs = preparedStatement.executeQuery();
        ArrayList<TramiteTramitadoKey> rdo = new ArrayList<TramiteTramitadoKey>();
        while (rs.next()) {
          i = 1;        
          int municipio = rs.getInt(i++);
          String procedimiento = rs.getString(i++);
          int ejercicio = rs.getInt(i++);
          String numero = rs.getString(i++);
          int codTramite = rs.getInt(i++);
          int ocurrencia = rs.getInt(i++);
          rdo.add(new TramiteTramitadoKey(municipio,procedimiento,ejercicio,numero,codTramite,ocurrencia));
        }
        return rdo;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Obtiene todos los FormularioTramitadoVO relacionados con el trámite proporcionado
   * @param con Conexión a la base de datos empleada
   * @param tramite Trámite del cual obtenemos los formularios relacionados
   * @throws exception.InternalErrorException
   * @return Colección con los formularios relacionados con el trámite proporcionado
   */
  public Collection findFormsByTramite(Connection con, TramiteTramitadoKey tramite) throws
  InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      // Doubled try: the inner block turns SQLException into InternalErrorException, and the outer
      // finally closes the result set and statement whether the method returns or throws.
      try {
        String sql = "SELECT "+columnas() + 
                     "FROM  F_TRA_FORM t JOIN F_TRAFORM_TRA tf ON "+
                     "tf.TFT_FORM = t.FT_COD WHERE FT_FBAJA IS NULL AND TFT_TRA_MUN = ? AND TFT_TRA_PRO = ? AND "+
                     "TFT_TRA_EJE = ? AND TFT_TRA_NUM = ? AND TFT_TRA_TRA = ? AND TFT_TRA_OCU = ? "+ 
                     "ORDER BY FT_FALTA DESC";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;        
        preparedStatement.setInt(i++,tramite.getMunicipio());
        preparedStatement.setString(i++,tramite.getProcedimiento());
        preparedStatement.setInt(i++,tramite.getEjercicio());
        preparedStatement.setString(i++,tramite.getNumero());
        preparedStatement.setInt(i++,tramite.getTramite());
        preparedStatement.setInt(i++,tramite.getOcu());
        if (log.isDebugEnabled()) log.debug("findFormsByTramite en FormularioTramitadoDAO: " + sql);        
        rs = preparedStatement.executeQuery();
        ArrayList rdo = new ArrayList();
        rellenar(rdo, rs);  
        if (log.isDebugEnabled()) log.debug("recuperados "+rdo.size());
        return rdo;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Borrado físico del formulario con el código que se le indique
   * @param con Conexión a la base de datos empleada
   * @param codigo Código del formulario que se desea borrar
   * @throws exception.InternalErrorException
   */
  public void delete(Connection con, String codigo) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      // Tieneadjuntos?
      SQLAnexoDAO anexo = new SQLAnexoDAO();
      // The result is cast to ArrayList, so findAnexosByForm must return that concrete type.
      ArrayList adjuntos =(ArrayList) anexo.findAnexosByForm(con,codigo);
      if (!adjuntos.isEmpty())
        anexo.deleteAnexosByForm(con,codigo);
        String sql = "DELETE F_TRA_FORM WHERE FT_COD = ?";
        if (log.isDebugEnabled()) log.debug("delete en SQLFormularioTramitadoDAO: " + sql);
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setString(i++, codigo);
        preparedStatement.executeUpdate();      
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
    
  }


  /**
   * Devuelve la colección de formularios tramitados asociados a un expediente que no se encuentran
   * en estado pendiente o erróneo.
   *
   * @param con Conexión a la base de datos empleada
   * @param key Identificador del expediente
   * @param organizacion Código de la organización (municipio) del expediente
   * @throws exception.InternalErrorException
   * @return Colección con los FormularioTramitadoVO relacionados con el expediente indicado
   */
  public Collection findFormsByExpediente(Connection con, InstanciaKey key, String organizacion) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "SELECT "+columnas() + "FROM  F_TRA_FORM WHERE FT_FBAJA IS NULL AND "+
                   "FT_ESTADO <> ? AND FT_ESTADO <> ? AND FT_INST_MUN= ? AND FT_INST_EJE=? AND FT_INST_NUM=? "+ 
                   "ORDER BY FT_FALTA desc";
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      // Both excluded states are bound as parameters, so the query follows the constant values in
      // FormularioTramitadoVO.
      preparedStatement.setString(i++, FormularioTramitadoVO.PENDIENTE);
      preparedStatement.setString(i++, FormularioTramitadoVO.ERRONEO);
      preparedStatement.setInt(i++, Integer.parseInt(organizacion));
      preparedStatement.setInt(i++, key.getEjercicio());
      preparedStatement.setString(i++, key.getNum());
      if (log.isDebugEnabled()) log.debug("findFormsByExpediente en SQLFormularioTramitadoDAO:"+sql);
      rs = preparedStatement.executeQuery();
      ArrayList rdo = new ArrayList();
      rellenar(rdo, rs);
      return rdo;
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }

  /**
   * Devuelve la colección de formularios tramitados asociados a un registro de entrada.
   *
   * @param con Conexión a la base de datos empleada
   * @param  tipoReg, anoEjercicio, numReg, unidadReg, codDep e Identificador del expediente
   * @throws exception.InternalErrorException
   * @return Collection con los FormularioTramitadoVO relacionados con el registro de entrada indicado
   */
  public Collection findFormsByRegistro(Connection con, String tipoReg, int anoEjercicio, 
                                        int numReg, int unidadReg, int codDep) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      try {
        String sql = "SELECT "+columnas() +
                     "FROM  F_TRA_FORM WHERE FT_FBAJA IS NULL AND "+
                     "FT_ESTADO <> ? AND FT_ESTADO <> ? AND FT_ENT_DEP=?  AND FT_ENT_UOR=? AND FT_ENT_TIP=?"+
                     "AND FT_ENT_EJE=? AND FT_ENT_NUM=? ORDER BY FT_FALTA desc";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setString(i++, FormularioTramitadoVO.PENDIENTE);
        preparedStatement.setString(i++, FormularioTramitadoVO.ERRONEO);
        preparedStatement.setInt(i++, codDep);
        preparedStatement.setInt(i++, unidadReg);
        preparedStatement.setString(i++, tipoReg);
        preparedStatement.setInt(i++, anoEjercicio);
        preparedStatement.setInt(i++, numReg);
        if (log.isDebugEnabled()) log.debug(sql);
        rs = preparedStatement.executeQuery();
        if (log.isDebugEnabled()) log.debug("-->Despues de ejecutar consulta sql");
        ArrayList rdo = new ArrayList();
        rellenar(rdo, rs);
        if (log.isDebugEnabled()) log.debug("-->Saliendo de findsFormaByRegistro ");
        return rdo;
      } catch(SQLException e) {
          if(log.isDebugEnabled()) log.debug("-->Dentro de SQLException ");
          throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      if(log.isDebugEnabled()) log.debug("-->Dentro de finally ");
      GeneralOperations.closeStatement(preparedStatement);
    }
  }

  
  /**
   * Obtiene una colección de FormularioVOTramitadoVO a partir de sus códigos que los identifican.
   * @param con Conexión a la base de datos empleada
   * @param codigos Códigos de los formularios seleccionados
   * @throws exception.InternalErrorException
   * @return HashMap dónde su índice es el código del formulario y su valor corresponde al objeto FormularioTramitadoVO
   */
  public HashMap findFormsByCods(Connection con, String[] codigos) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      try {
        String sql = "SELECT "+columnas() + "FROM  F_TRA_FORM WHERE FT_COD IN (";
        String cods = "";
        for (int j=0;j<(codigos.length);j++) {
          cods+="?,";
        }
        // An empty array would leave "IN ( )", which is not valid SQL. The literal '-1' keeps the
        // statement valid, so only a row whose code is exactly '-1' could match.
        if(codigos.length>0){
          cods = cods.substring(0,cods.length()-1);
        }else{
          cods = "'-1'";
        }
        sql += cods +" ) ";
        preparedStatement = con.prepareStatement(sql);
        for (int j=0;j<(codigos.length);j++) {
          preparedStatement.setString(j + 1, codigos[j]);
        }
        if (log.isDebugEnabled()) log.debug("findFormsByCods en SQLFormularioTramitadoDAO:"+sql);
        rs = preparedStatement.executeQuery();
        // rellenar builds the list first; the map then drops any order, because HashMap iteration
        // order is unspecified.
        ArrayList forms = new ArrayList();
        rellenar(forms, rs);
        Iterator it = forms.iterator();
        HashMap rdo = new HashMap();
        while (it.hasNext()){
          FormularioTramitadoVO f = (FormularioTramitadoVO) it.next();
          rdo.put(f.getCodigo(), f);
        }
        return rdo;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }  
  
  /**
   * Guarda un fichero de impresión asociado con un formulario tramitado
   * @param con
   * @param pdfImpr
   * @param codigo
   * @throws exception.InternalErrorException
   */
  public void setPDFImpresion(Connection con, byte[] pdfImpr, String codigo) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "INSERT INTO F_TRAFORM_BLOB(TFB_FICHERO, TFB_FORM) VALUES(?,?)";
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      ByteArrayInputStream is = new ByteArrayInputStream(pdfImpr);
      // setBinaryStream with an explicit length is the form that works with drivers requiring a
      // known length. pdfImpr must not be null, since its length is read here.
      preparedStatement.setBinaryStream(i++, is, pdfImpr.length);
      preparedStatement.setString(i++, codigo);
      log.debug("setPDFImpresion en SQLFormularioTramitadoDAO:"+sql);
      preparedStatement.executeUpdate();
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Actualiza un fichero de impresión asociado con un formulario tramitado
   * @param con
   * @param pdfImpr
   * @param codigo
   * @throws es.seltedor.catalogoformularios.util.exceptions.InternalErrorException
   */
  public void updatePDFImpresion(Connection con, byte[] pdfImpr, String codigo) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      String sql = "UPDATE F_TRAFORM_BLOB SET TFB_FICHERO = ? WHERE TFB_FORM = ?";
      preparedStatement = con.prepareStatement(sql);
      int i = 1;
      ByteArrayInputStream is = new ByteArrayInputStream(pdfImpr);
      preparedStatement.setBinaryStream(i++, is, pdfImpr.length);
      preparedStatement.setString(i++, codigo);
      log.debug("updatePDFImpresion en SQLFormularioTramitadoDAO:"+sql);
      preparedStatement.executeUpdate();
    } catch(SQLException e) {
      throw new InternalErrorException(e);
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Obtiene el fichero de impresión asociado a un formulario tramitado con el código proporcionado
   * @param con
   * @param codigo
   * @throws exception.InstanceNotFoundException En caso de que no se pueda encontrar un formulario tramitado con el código proporcionado
   * @throws exception.InternalErrorException
   * @return array de bytes
   */
  public byte[] getPDFImpresion(Connection con, String codigo) throws InstanceNotFoundException, 
  InternalErrorException{
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    byte[] fichero = null;
    try {
      try {
        String sql = "SELECT TFB_FICHERO FROM F_TRAFORM_BLOB WHERE TFB_FORM = ? ";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setString(i++, codigo);
        if(log.isDebugEnabled()) log.debug("getPDFImpresion en SQLFormularioTramitadoDAO:"+sql);
        rs = preparedStatement.executeQuery();
        if (rs.next()) {
          InputStream st = rs.getBinaryStream("TFB_FICHERO");
          if (st!=null) {
            ByteArrayOutputStream ot = new ByteArrayOutputStream();
            int c;
            // Copies byte by byte until read returns -1; the output stream grows as needed, so the
            // size is not known in advance.
            while ((c = st.read()) != -1) {
              ot.write(c);
            }
            ot.flush();
            fichero = ot.toByteArray();
            ot.close();
            st.close();
          }
        } else {
          throw new InstanceNotFoundException(codigo, FormularioTramitadoVO.class.getName());
        }
        return fichero;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
      } catch (IOException e) {
        throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Devuelve todas las solicitudes de un usuario que no se encuentren en estado finalizado y se encuentran en estado pendiente de firma
   * @param con Conexión a la base de datos empleada
   * @param usuario Usuario que consulta las solicitudes
   * @throws exception.InternalErrorException
   * @return Colección con objetos FirmasPendientesVO
   */
  public Collection findFormsPtesFirma(Connection con, UsuarioSgeVO usuario) throws InternalErrorException{
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      try {
        String sql = "";
        AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
        // Columns 1 to 22 follow columnas(). Then 23 to 28 hold the six step-key columns, 29 the
        // step name, 30 the start date, 31 the unit, 32 TXTT_VALOR and 33 TTLT_VALOR. The start
        // date goes through convertir twice with a two-digit-year pattern, so it reaches the VO as
        // text like the other step fields.
        sql = "SELECT "+columnas()+ ", CRO_MUN, CRO_PRO, CRO_EJE, CRO_NUM, CRO_TRA, CRO_OCU, TML_VALOR, "+
              abd.convertir(abd.convertir("CRO_FEI", 4, "DD/MM/YY"), 1, "DD/MM/YY")+", CRO_UTR, TXTT_VALOR, TTLT_VALOR "+
              "FROM F_TRA_FORM  JOIN (F_DEFFORM_TRA "+
              " JOIN((E_CRO JOIN E_TML ON TML_MUN=CRO_MUN AND TML_PRO=CRO_PRO AND TML_TRA=CRO_TRA) "+
                " LEFT JOIN E_TXTT ON (CRO_TRA=TXTT_TRA AND CRO_OCU=TXTT_OCU AND CRO_NUM=TXTT_NUM)"+
                " LEFT JOIN E_TTLT ON (CRO_TRA=TTLT_TRA AND CRO_OCU=TTLT_OCU AND CRO_NUM=TTLT_NUM)"+
                " LEFT JOIN E_TRA ON (CRO_TRA=TRA_COD AND CRO_MUN=TRA_MUN AND CRO_PRO=TRA_PRO)"+
                " JOIN E_SAL ON CRO_MUN = SAL_MUN AND CRO_PRO = SAL_PRO AND CRO_TRA=SAL_TRA) "+ 
              " ON DFT_TRA=CRO_TRA AND DFT_PRO=CRO_PRO AND DFT_MUN=CRO_MUN) "+
                " ON FT_FDF=DFT_FORM AND FT_INST_MUN=CRO_MUN AND FT_INST_EJE=CRO_EJE AND FT_INST_NUM=CRO_NUM "+
              " WHERE FT_ESTADO=1 AND FT_FBAJA IS NULL AND SAL_TAC='R' AND CRO_FEF IS NULL AND "+
              " CRO_UTR IN (SELECT UOR_COD FROM ("+GlobalNames.ESQUEMA_GENERICO+"A_USU JOIN "+GlobalNames.ESQUEMA_GENERICO+"A_UOU ON (USU_COD = UOU_USU)) "+
              " JOIN A_UOR ON UOR_COD = UOU_UOR WHERE UOU_ORG=? AND UOU_ENT=? AND USU_COD=? AND UOU_CAR=TRA_CAR) "+
              "ORDER BY CRO_MUN, CRO_PRO, CRO_EJE, CRO_NUM, CRO_TRA, CRO_OCU, FT_FALTA DESC";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        // Organisation and entity come from configuration and are parsed as ints. A missing key
        // raises MissingConfigurationParameterException, which is wrapped, but a non-numeric value
        // throws an unwrapped NumberFormatException.
        preparedStatement.setInt(i++,Integer.parseInt(ConfigurationParametersManager.getParameter("organizacion")));
        preparedStatement.setInt(i++,Integer.parseInt(ConfigurationParametersManager.getParameter("entidad")));
        preparedStatement.setInt(i++,usuario.getCodigo());
        log.debug(sql);
        rs = preparedStatement.executeQuery(); 
        ArrayList<FirmasPendientesVO> rdo = new ArrayList<FirmasPendientesVO>();     
        TramiteVO tramite = null;
        // tramiteAnt holds the step of the previous row and starts as a new, unfilled TramiteVO.
        TramiteVO tramiteAnt = new TramiteVO();
        ArrayList<String> logins = new ArrayList<String>();
        while (rs.next()) {
          i=1;
          String codigo = rs.getString(i++);
          int definicionFormulario = rs.getInt(i++);
          int demandante = rs.getInt(i++);
          int secuencia = rs.getInt(i++);
          String descripcion = rs.getString(i++);
          String asunto = rs.getString(i++);
          String data = rs.getString(i++);
          Calendar fecAlta = DateOperations.toCalendar(data, DateOperations.DATETIME);
          data = rs.getString(i++);
          Calendar fecBaja = DateOperations.toCalendar(data, DateOperations.DATETIME);
          data = rs.getString(i++);
          Calendar fecMod = DateOperations.toCalendar(data, DateOperations.DATETIME);
          String datos = null;
          // Se salta la columna DATOS2
          i++;
          String estado = rs.getString(i++);
          String tipo = rs.getString(i++);
          String loginUsuario = rs.getString(i++);
          String formRaiz = rs.getString(i++);
          int entradaDep = rs.getInt(i++);
          int entradaUOR = rs.getInt(i++);
          String entradaTipo = rs.getString(i++);
          int entradaEjercicio = rs.getInt(i++);
          int entradaNum = rs.getInt(i++);
          int instanciaMun = rs.getInt(i++);
          int instanciaEjercicio = rs.getInt(i++);
          String instanciaNum = rs.getString(i++);
                    
          // Datos del trámite
          tramite = new TramiteVO();
          tramite.setMunicipio(rs.getString(i++));
          tramite.setProcedimiento(rs.getString(i++));
          tramite.setEjercicio(rs.getString(i++));
          tramite.setNumeroExpediente(rs.getString(i++));
          tramite.setCodTramite(rs.getString(i++));
          tramite.setOcurrenciaTramite(rs.getString(i++));
          tramite.setNombreTramite(rs.getString(i++));
          tramite.setFechaInicio(rs.getString(i++));
          tramite.setUor(rs.getString(i++));
          // TXTT_VALOR and TTLT_VALOR (positions 32 and 33) are passed to the VO as revisor and
          // motivoRevisor. They come from left joins, so both may be null.
          String revisor = rs.getString(i++);
          String motivoRevisor = rs.getString(i++);
          
          AdaptadorUORsDAO uorRegistro = new AdaptadorUORsDAO();
          // A result is added only when the six-part step key differs from the previous row's.
          // Because of the ORDER BY, only the first and newest form of each step is kept. For
          // example, rows for step A with forms F3, F1 followed by step B with F2 give two
          // results: (F3, A) and (B, F2).
          if (!(tramite.getMunicipio().equals(tramiteAnt.getMunicipio())&&
                tramite.getProcedimiento().equals(tramiteAnt.getProcedimiento())&&
                tramite.getEjercicio().equals(tramiteAnt.getEjercicio())&&
                tramite.getNumeroExpediente().equals(tramiteAnt.getNumeroExpediente())&&
                tramite.getCodTramite().equals(tramiteAnt.getCodTramite())&&
                tramite.getOcurrenciaTramite().equals(tramiteAnt.getOcurrenciaTramite()))){
            FormularioTramitadoVO form = new FormularioTramitadoVO(codigo, definicionFormulario, demandante, secuencia,
                                                               descripcion,asunto, formRaiz, tipo, loginUsuario, 
                                                               new EntradaKey(entradaDep, entradaUOR,uorRegistro.nombreUor(entradaUOR), entradaTipo, entradaEjercicio, entradaNum), 
                                                               new InstanciaKey(instanciaMun, instanciaEjercicio, instanciaNum), fecAlta, 
                                                               fecBaja, fecMod,estado, datos,revisor,motivoRevisor);
            rdo.add(new FirmasPendientesVO(form,tramite));
            // logins grows in step with rdo, one login per result, so the same login can appear
            // more than once when a user submitted forms for several steps.
            logins.add(loginUsuario);
          }
          tramiteAnt = tramite;
        }
        // Obtenemos los usuarios a partir de sus logins
        UsuarioFacade usuFacade = new UsuarioFacade();
        String[] alogins = new String[logins.size()];
        for (int j = 0; j<logins.size();j++)
          alogins[j]=logins.get(j);
        // The catalogue lookup is done once for all logins instead of per row. The map is queried
        // by login below.
        HashMap usuarios = usuFacade.getUsuariosCatalogo(alogins);
        // Datos de los usuarios
        Iterator it = rdo.iterator();
        while (it.hasNext()) {
          FirmasPendientesVO fp = (FirmasPendientesVO) it.next();
          // HashMap.get returns null for a login the lookup did not return, so such results carry
          // a null user rather than failing.
          fp.setUsuario((UsuarioVO)usuarios.get(fp.getFormulario().getUsuario()));
        }
        return rdo;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
       }catch (MissingConfigurationParameterException e) {
          throw new InternalErrorException(e);
      }catch (ParseException e){
           throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
  /**
   * Devuelve todas las solicitudes de un usuario que se encuentran en estado pendiente de revisión
   * @param con Conexión a la base de datos empleada
   * @param usuario Usuario que consulta las solicitudes
   * @throws exception.InternalErrorException
   * @return Colección con objetos FirmasPendientesVO
   */
  public Collection findFormsPtesRevisor(Connection con, UsuarioSgeVO usuario) throws InternalErrorException{
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      try {
        AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
        // Columns 1 to 22 follow columnas(), then six step-key columns, the step name, the start
        // date, the unit and finally TXTT_VALOR at position 32. TXTT_VALOR is only ever read by
        // name, for the filter.
        String sql = "SELECT "+columnas()+ ", CRO_MUN, CRO_PRO, CRO_EJE, CRO_NUM, CRO_TRA, CRO_OCU, TML_VALOR, "+
                    abd.convertir("CRO_FEI", 4, "DD/MM/YYYY HH24:MI:SS")+", CRO_UTR, TXTT_VALOR "+
                    "FROM F_TRA_FORM "+
                    "JOIN (F_DEFFORM_TRA "+ 
                      " JOIN((E_CRO JOIN E_TML ON TML_MUN=CRO_MUN AND TML_PRO=CRO_PRO AND TML_TRA=CRO_TRA) "+
                        " JOIN E_TCA ON CRO_TRA=TCA_TRA AND CRO_PRO=TCA_PRO AND TCA_COD='SITUACIONREVISION'"+
                        " LEFT JOIN E_TXTT ON (CRO_TRA=TXTT_TRA AND CRO_OCU=TXTT_OCU AND CRO_NUM=TXTT_NUM)"+
                        " JOIN E_SAL ON CRO_MUN = SAL_MUN AND CRO_PRO = SAL_PRO AND CRO_TRA=SAL_TRA) "+ 
                      " ON DFT_TRA=CRO_TRA AND DFT_PRO=CRO_PRO AND DFT_MUN=CRO_MUN) "+
                     " ON FT_FDF=DFT_FORM AND FT_INST_MUN=CRO_MUN AND FT_INST_EJE=CRO_EJE AND FT_INST_NUM=CRO_NUM "+
                    " WHERE FT_ESTADO=1 AND FT_FBAJA IS NULL AND SAL_TAC='R' AND CRO_FEF IS NULL AND "+
                    " CRO_UTR IN (SELECT UOR_COD FROM ("+GlobalNames.ESQUEMA_GENERICO+"A_USU JOIN "+GlobalNames.ESQUEMA_GENERICO+"A_UOU ON (USU_COD = UOU_USU)) "+
                    " JOIN A_UOR ON UOR_COD = UOU_UOR WHERE UOU_ORG=? AND UOU_ENT=? AND USU_COD=?) "+
                    " ORDER BY CRO_MUN, CRO_PRO, CRO_EJE, CRO_NUM, CRO_TRA, CRO_OCU, FT_FALTA DESC";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setInt(i++,Integer.parseInt(ConfigurationParametersManager.getParameter("organizacion")));
        preparedStatement.setInt(i++,Integer.parseInt(ConfigurationParametersManager.getParameter("entidad")));
        preparedStatement.setInt(i++,usuario.getCodigo());
        log.debug(sql);
        rs = preparedStatement.executeQuery(); 
        ArrayList<FirmasPendientesVO> rdo = new ArrayList<FirmasPendientesVO>();     
        TramiteVO tramite = null;
        TramiteVO tramiteAnt = new TramiteVO();
        ArrayList<String> logins = new ArrayList<String>();
        while (rs.next()) {
          // Rows with a text value are skipped whole, and tramiteAnt is not updated for them. The
          // next kept row is therefore compared with the last kept step, not with the skipped row.
          if (rs.getString("TXTT_VALOR")==null){
          i=1;
          String codigo = rs.getString(i++);
          int definicionFormulario = rs.getInt(i++);
          int demandante = rs.getInt(i++);
          int secuencia = rs.getInt(i++);
          String descripcion = rs.getString(i++);
          String asunto = rs.getString(i++);
          String data = rs.getString(i++);
          Calendar fecAlta = DateOperations.toCalendar(data, DateOperations.DATETIME);
          data = rs.getString(i++);
          Calendar fecBaja = DateOperations.toCalendar(data, DateOperations.DATETIME);
          data = rs.getString(i++);
          Calendar fecMod = DateOperations.toCalendar(data, DateOperations.DATETIME);
          // As in the signature list, DATOS2 is skipped by position and the forms carry no
          // content.
          String datos = null;
          // Se salta la columna DATOS2
          i++;
          String estado = rs.getString(i++);
          String tipo = rs.getString(i++);
          String loginUsuario = rs.getString(i++);
          String formRaiz = rs.getString(i++);
          int entradaDep = rs.getInt(i++);
          int entradaUOR = rs.getInt(i++);
          String entradaTipo = rs.getString(i++);
          int entradaEjercicio = rs.getInt(i++);
          int entradaNum = rs.getInt(i++);
          int instanciaMun = rs.getInt(i++);
          int instanciaEjercicio = rs.getInt(i++);
          String instanciaNum = rs.getString(i++);
                    
          // Datos del trámite
          tramite = new TramiteVO();
          tramite.setMunicipio(rs.getString(i++));
          tramite.setProcedimiento(rs.getString(i++));
          tramite.setEjercicio(rs.getString(i++));
          tramite.setNumeroExpediente(rs.getString(i++));
          tramite.setCodTramite(rs.getString(i++));
          tramite.setOcurrenciaTramite(rs.getString(i++));
          tramite.setNombreTramite(rs.getString(i++));
          tramite.setFechaInicio(rs.getString(i++));
          tramite.setUor(rs.getString(i++));
          
          
          AdaptadorUORsDAO uorRegistro = new AdaptadorUORsDAO();
          // Same grouping as the signature list: the first kept row of each step key wins. Because
          // of the ORDER BY, that is the step's newest form without a text value.
          if (!(tramite.getMunicipio().equals(tramiteAnt.getMunicipio())&&
                tramite.getProcedimiento().equals(tramiteAnt.getProcedimiento())&&
                tramite.getEjercicio().equals(tramiteAnt.getEjercicio())&&
                tramite.getNumeroExpediente().equals(tramiteAnt.getNumeroExpediente())&&
                tramite.getCodTramite().equals(tramiteAnt.getCodTramite())&&
                tramite.getOcurrenciaTramite().equals(tramiteAnt.getOcurrenciaTramite()))){
            FormularioTramitadoVO form = new FormularioTramitadoVO(codigo, definicionFormulario, demandante, secuencia,
                                                               descripcion,asunto, formRaiz, tipo, loginUsuario, 
                                                               new EntradaKey(entradaDep, entradaUOR,uorRegistro.nombreUor(entradaUOR), entradaTipo, entradaEjercicio, entradaNum), 
                                                               new InstanciaKey(instanciaMun, instanciaEjercicio, instanciaNum), fecAlta, 
                                                               fecBaja, fecMod,estado, datos);
            rdo.add(new FirmasPendientesVO(form,tramite));
            logins.add(loginUsuario);
          }
          tramiteAnt = tramite;
          }
        }
        // Obtenemos los usuarios a partir de sus logins
        UsuarioFacade usuFacade = new UsuarioFacade();
        String[] alogins = new String[logins.size()];
        for (int j = 0; j<logins.size();j++)
          alogins[j]=logins.get(j);
        HashMap usuarios = usuFacade.getUsuariosCatalogo(alogins);
        // Datos de los usuarios
        Iterator it = rdo.iterator();
        while (it.hasNext()) {
          FirmasPendientesVO fp = (FirmasPendientesVO) it.next();
          fp.setUsuario((UsuarioVO)usuarios.get(fp.getFormulario().getUsuario()));
        }
        return rdo;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
       }catch (MissingConfigurationParameterException e) {
          throw new InternalErrorException(e);
      }catch (ParseException e){
           throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  } 
      
  /**
   * Obtiene los adjuntos de una solicitud junto con el trámite con el que están relacionados
   * @param con
   * @param solicitud Código de la solicitud raíz
   * @return Colección con objetos FormConTramiteCVO
   * @throws es.seltedor.catalogoformularios.util.exceptions.InternalErrorException
   */
  public Collection getAdjConTramite(Connection con, String solicitud) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      try {
        AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
        // This list has 21 form columns (no DATOS2), followed by procedure, step, occurrence and
        // step name at 22 to 25. Its positions therefore differ from columnas() by one after FMOD,
        // and the loop below reads them accordingly.
        String sql = "SELECT FT_COD, FT_FDF, FT_DMTE, FT_NUM, FT_DESCRIPCION, FT_ASUNTO, "+ 
           abd.convertir("FT_FALTA", 1, "DD/MM/YYYY HH24:MI:SS")+ "AS FALTA, "+
           abd.convertir("FT_FBAJA", 1, "DD/MM/YYYY HH24:MI:SS")+"AS FBAJA, "+
           abd.convertir("FT_FMOD", 1, "DD/MM/YYYY HH24:MI:SS")+"AS FMOD, "+
           "FT_ESTADO, FT_TIPO,FT_USU, FT_RAIZ,FT_ENT_DEP,FT_ENT_UOR,FT_ENT_TIP,FT_ENT_EJE,FT_ENT_NUM, " + 
           "FT_INST_MUN, FT_INST_EJE,FT_INST_NUM,TFT_TRA_PRO, TFT_TRA_TRA, TFT_TRA_OCU, TML_VALOR "+            
           "FROM F_TRA_FORM, F_TRAFORM_TRA, F_DEFFORM_TRA, E_TML "+
           "WHERE FT_COD=TFT_FORM "+
             "AND TFT_TRA_PRO=TML_PRO and TFT_TRA_MUN=TML_MUN and TFT_TRA_TRA=TML_TRA and TML_CMP='NOM' "+
             "AND DFT_FORM=FT_FDF AND DFT_MUN=TFT_TRA_MUN AND DFT_PRO=TFT_TRA_PRO AND DFT_TRA=TFT_TRA_TRA "+
             "AND FT_RAIZ = ? "+
             "AND DFT_REL <> 'D' "+
             "AND FT_FBAJA IS NULL "+
             "AND (FT_TIPO = 1 OR FT_TIPO=2 OR (FT_TIPO=3 AND (FT_ESTADO=? OR FT_ESTADO = ? OR FT_ESTADO=?))) "+
             "ORDER BY FT_FMOD DESC";
        log.debug("getAdjConTramite en SQLFormularioTramitadoDAO:"+sql);
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setString(i++,solicitud);
        preparedStatement.setString(i++,FormularioTramitadoVO.ENVIADO);
        preparedStatement.setString(i++,FormularioTramitadoVO.RECHAZADO);
        preparedStatement.setString(i++,FormularioTramitadoVO.TRAMITADO);
        rs = preparedStatement.executeQuery();        
        ArrayList<FormConTramiteCVO> rdo = new ArrayList<FormConTramiteCVO>();
      
        while (rs.next()) {          
          i = 1;
          // Datos del formulario padre
          String codigo = rs.getString(i++);
          int definicionFormulario = rs.getInt(i++);
          int demandante = rs.getInt(i++);
          int secuencia = rs.getInt(i++);          
          String descripcion = rs.getString(i++);
          String asunto = rs.getString(i++);
          String data = rs.getString(i++);
          Calendar fecAlta = DateOperations.toCalendar(data, DateOperations.DATETIME);
          data = rs.getString(i++);
          Calendar fecBaja = DateOperations.toCalendar(data, DateOperations.DATETIME);
          data = rs.getString(i++);
          Calendar fecMod = DateOperations.toCalendar(data, DateOperations.DATETIME);
          // Without DATOS2, the state follows FMOD directly; the counter is not bumped here as it
          // is in the signature queries.
          String estado = rs.getString(i++);
          String tipo = rs.getString(i++);
          String usuario = rs.getString(i++);
          String formRaiz = rs.getString(i++);
          int entradaDep = rs.getInt(i++);
          int entradaUOR = rs.getInt(i++);
          String entradaTipo = rs.getString(i++);
          int entradaEjercicio = rs.getInt(i++);
          int entradaNum = rs.getInt(i++);
          int instanciaMun = rs.getInt(i++);
          int instanciaEjercicio = rs.getInt(i++);
          String instanciaNum = rs.getString(i++);
          AdaptadorUORsDAO uorRegistro = new AdaptadorUORsDAO();
          FormularioTramitadoVO f = new FormularioTramitadoVO(codigo, definicionFormulario, demandante,secuencia, 
                                                            descripcion,asunto, formRaiz, tipo, usuario, 
                                                            new EntradaKey(entradaDep,entradaUOR,uorRegistro.nombreUor(entradaUOR),entradaTipo,entradaEjercicio,entradaNum), 
                                                            new InstanciaKey(instanciaMun, instanciaEjercicio, instanciaNum),fecAlta, fecBaja, fecMod,estado, null);          
                    
          // Datos del trámite
          String procedimiento = rs.getString(i++);
          int tramite = rs.getInt(i++);
          int ocu = rs.getInt(i++);
          String nombreTramite = rs.getString(i++);
          // The step key takes municipality, year and expedient number from the form's own
          // instance columns. Only procedure, step and occurrence come from the link row.
          TramiteCVO t = new TramiteCVO(new TramiteTramitadoKey(instanciaMun, procedimiento, instanciaEjercicio, 
                                                                instanciaNum,tramite,ocu),nombreTramite);                    
          rdo.add(new FormConTramiteCVO(f,t));                    
        }
        return rdo;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
      }catch (ParseException e){
           throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  } 
  
  /**
   * Returns true when a form with this code belongs to the user's login. The withdrawal date is
   * not checked, so a withdrawn form still counts as the user's.
   */
  public boolean getPermisoSolicitud(Connection con, String codigo, UsuarioCVO usuario) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      try {
        String sql = "SELECT FT_COD FROM F_TRA_FORM WHERE FT_COD=? AND FT_USU=?";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setString(i++, codigo); 
        preparedStatement.setString(i++, usuario.getLogin());
        if (log.isDebugEnabled()) log.debug("Tiene permiso sobre esta solicitud? " + sql);
        rs = preparedStatement.executeQuery();        
        // Existence of one row is enough; FT_COD is the key used everywhere else, so at most one
        // row is expected.
        if(!rs.next()) return false; 
        else return true;
      } catch(SQLException e) {
        throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
  
   /**
    * Returns true only when the form's row exists and its FT_INST_NUM is not null. Municipality
    * and year are not looked at. An unknown code gives false, not an exception.
    */
   public boolean tieneExpedienteAsociado(Connection con, FormularioTramitadoVO form) throws InternalErrorException {
    PreparedStatement preparedStatement = null;
    ResultSet rs = null;
    try {
      try {
        String sql = "SELECT FT_INST_NUM FROM F_TRA_FORM WHERE FT_COD=?";
        preparedStatement = con.prepareStatement(sql);
        int i = 1;
        preparedStatement.setString(i++, form.getCodigo()); 
        if (log.isDebugEnabled()) log.debug("Tiene EXPEDIENTE ASOCIADO la solicitud" + form.getCodigo() + "? " + sql);
        rs = preparedStatement.executeQuery();        
        if(!rs.next()) return false; 
        else return rs.getString(1) != null; // la solicitud tiene número de expediente
      } catch(SQLException e) {
        throw new InternalErrorException(e);
      }
    } finally {
      GeneralOperations.closeResultSet(rs);
      GeneralOperations.closeStatement(preparedStatement);
    }
  }
 }
