package es.seltedor.catalogoformularios.model.solicitudes.dao;

import es.seltedor.agora.business.formularios.persistence.manual.FichaFormularioDAO;
import es.seltedor.agora.business.formularios.persistence.manual.FormulariosDAO;
import es.seltedor.agora.business.util.GeneralValueObject;
import es.seltedor.agora.business.util.GlobalNames;
import es.seltedor.catalogoformularios.http.controller.forms.BusquedaHistoricoFirmasForm;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DTramiteDFormularioVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionFormularioVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionTramiteKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.DateOperations;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;
import es.seltedor.util.conexion.AdaptadorSQLBD;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.sw.tramite.datos.CROTramiteVO;

/**
 * Reads form definitions and their links to procedure steps, both through the shared form DAOs and
 * with direct SQL on F_DEF_FORM and F_DEFFORM_TRA.
 */
public class SQLDefinicionFormularioDAO extends GeneralDAO {
	/**
	 * Connection parameters handed to the shared DAOs: slot 0 holds the database manager, slot 6
	 * the data source name, slots 1 to 5 stay null.
	 */
	private String[] params = new String[7];
	
	public SQLDefinicionFormularioDAO() {		
		Config m_ConfigTechnical =  ConfigServiceHelper.getConfig("techserver");
		params[0] = m_ConfigTechnical.getString("CON.gestor");
		for(int i=1;i<6;i++) params[i]=null;
		params[6] = ConfigurationParametersManager.nameDataSource;
	}
  /**
   * Only the text "0" gives false; any other value, including an empty string, gives true. A null
   * value throws.
   */
  private boolean toBoolean(String valor){
      if(valor.equals("0"))
            return false;
      return true;
    }
	/**
	 * Recupera los datos de la definición del formulario indicado
	 * @param codigo código de definición del formulario
	 * @return vo con los datos de la definición del formulario
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public DefinicionFormularioVO get(int codigo) throws InternalErrorException {
		
		// Any failure while loading or converting, such as a missing attribute or a non-numeric
		// version, type of signature or root code, is wrapped in InternalErrorException.
		try {
                    String fdfCod=String.valueOf(codigo);
                    GeneralValueObject vo = new GeneralValueObject();
                    // A configured organization picks the DAO instance for that organization;
                    // otherwise the default instance is used.
                    if (ConfigurationParametersManager.organizacion != null && !ConfigurationParametersManager.organizacion.equals(""))
                              vo = FichaFormularioDAO.getInstance(ConfigurationParametersManager.organizacion).cargarFormulario(fdfCod,params);
                    else
                              vo = FichaFormularioDAO.getInstance().cargarFormulario(fdfCod,params);
                    String codigoVisible =(String) vo.getAtributo("codVisible");
                    int version=Integer.parseInt((String) vo.getAtributo("version"));
                    String nombre =(String) vo.getAtributo("nombre");
                    int formRaiz=Integer.parseInt((String) vo.getAtributo("codRel"));
                    String tipo = (String) vo.getAtributo("tipo");
                    Calendar fecAlta=Calendar.getInstance();
                    fecAlta.setTime((Date) vo.getAtributo("fAlta"));
                    Calendar fecBaja=null;
                    // An end date that is null or empty text is left as null, meaning the form has
                    // not been withdrawn.
                    if((vo.getAtributo("fBaja")!=null) && (!vo.getAtributo("fBaja").toString().equals("")) ){
                        fecBaja=Calendar.getInstance();
                        fecBaja.setTime((Date) vo.getAtributo("fBaja"));
                    }
                    boolean accesoUnidades=toBoolean((String) vo.getAtributo("unidades"));
                    String tipoDemandante = (String) vo.getAtributo("dmte");
                    String procedimiento=(String) vo.getAtributo("procedimiento");
                    boolean generaRegistro=toBoolean((String) vo.getAtributo("registro"));
                    boolean generaInstancia=toBoolean((String) vo.getAtributo("instancia"));
                    boolean generaTramite=toBoolean((String) vo.getAtributo("gTramite"));
                    boolean desdeTramite=toBoolean((String) vo.getAtributo("dTramite"));
                    boolean cerrarTramiteInicio = toBoolean((String) vo.getAtributo("cerrarT1"));
                    String instrucciones = (String) vo.getAtributo("instruc");
                    boolean visible=toBoolean((String) vo.getAtributo("visible")); 
                    int tipoFirma = Integer.parseInt((String) vo.getAtributo("tipoFirma"));
                    String unidadOrigenRegistro = (String) vo.getAtributo("unidadRegOrigen");
                    String unidadDestinoRegistro = (String) vo.getAtributo("unidadRegDestino");
                    // The form type argument right after the root code is always passed as null
                    // here.
                    return new DefinicionFormularioVO(codigo,codigoVisible,version,nombre,
                                formRaiz,tipo,null,fecAlta,fecBaja,accesoUnidades,tipoDemandante,procedimiento,
                                generaRegistro,generaInstancia,cerrarTramiteInicio,generaTramite,desdeTramite,
                                instrucciones, visible, tipoFirma, unidadOrigenRegistro, unidadDestinoRegistro);
		} catch (Exception e) {
			throw new InternalErrorException(e);
		} 
	}
	/**
	 * Recupera las definiciones de formularios asociados al usuario
	 * @param con Conexión abierta con la base de datos
	 * @param usuario datos del usuario
	 * @return Collection de DefinicionFormularioVO, con los datos recuperadas de 
	 * todos los formularios asociados accesibles para el usuario
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public Collection buscarSolicitudesPorUsuario(Connection con,UsuarioCVO usuario) throws InternalErrorException {
		try {
                    // Only the user's login and profile code limit the list; the given connection
                    // is not used.
                    Vector forms = FormulariosDAO.getInstance().getListaFormulariosTipo0Restricciones(params,usuario.getLogin(),usuario.getPerfil().getCodigo());
                    ArrayList<DefinicionFormularioVO> rdo = new ArrayList<DefinicionFormularioVO>();
                    for(int j=0;j<forms.size();j++){
                        GeneralValueObject gvo = (GeneralValueObject) forms.get(j);
                        int codigo=Integer.parseInt((String) gvo.getAtributo("codForm"));
                        String codigoVisible =(String) gvo.getAtributo("codVisibleForm");
                        int version=Integer.parseInt((String) gvo.getAtributo("versionForm"));
                        // The creation date here arrives as text in dd/MM/yyyy form, without time.
                        Calendar fecAlta=DateOperations.toCalendar((String) gvo.getAtributo("fechaAltaForm"),"dd/MM/yyyy");
                        String nombre =(String) gvo.getAtributo("descForm");
                        String instrucciones = (String) gvo.getAtributo("instruc");
                        String area =(String) gvo.getAtributo("area");
                        rdo.add(new DefinicionFormularioVO(codigo,codigoVisible,version,nombre,
                                fecAlta,null,area,instrucciones));
                    }
                    return rdo;		
		} catch (Exception e) {
			throw new InternalErrorException(e);
		}
	}
	
        /**
         * Type 0 loads the "p1" file; any other type loads "p2".
         */
        public byte[] getPlantillaFormulario(int tipo,int codigo){
          if(tipo==0){
            return FichaFormularioDAO.getInstance().getFicheroFormulario(String.valueOf(codigo),"p1",params);
          }else{
            return FichaFormularioDAO.getInstance().getFicheroFormulario(String.valueOf(codigo),"p2",params);
          }

        }

	
        public Collection findTramitesOfDefForm(int codigo) throws InternalErrorException
        {
		try {
			String fdfCod = String.valueOf(codigo);

			String organizacion = "";
			// The organization comes from the loaded parameters when set, otherwise from
			// configuration, and must be numeric: it is parsed as an int both for the search and
			// for every step key.
			if(ConfigurationParametersManager.organizacion != null && !ConfigurationParametersManager.organizacion.equals(""))
        organizacion = ConfigurationParametersManager.organizacion;
      else
        organizacion = ConfigurationParametersManager.getParameter("organizacion");

			Vector tramites = FichaFormularioDAO.getInstance().cargarTramitesFormulario(fdfCod,Integer.parseInt(organizacion),params);


			ArrayList<DTramiteDFormularioVO> rdo = new ArrayList<DTramiteDFormularioVO>();
			for(int i=0;i<tramites.size();i++)
			{
				GeneralValueObject vo= (GeneralValueObject) tramites.get(i);
				int codFormulario = Integer.parseInt((String) vo.getAtributo("formulario"));
				int codTramite = Integer.parseInt((String) vo.getAtributo("codTramite"));
				String procedimiento = (String) vo.getAtributo("procedimiento");
				String estado =(String) vo.getAtributo("estado");
				String tipo = (String) vo.getAtributo("relacion");
				// Every step key built here uses the same organization code.
				rdo.add(new DTramiteDFormularioVO(codFormulario,new DefinicionTramiteKey(codTramite,Integer.parseInt(organizacion),procedimiento),estado,tipo));
			}
			return rdo;
		} catch (Exception e) {
			throw new InternalErrorException(e);
		}
	}
	
	/**
	 * Recupera estados y descripciones de tramites que tienen un formulario
	 * adjunto al registro de entrada
	 * @param con Conexión abierta con la base de datos
	 * @param fdfCodigo código de definición del formulario
	 * @param tramitesAbiertos colección de datos de trámites abiertos del mismo
	 * procedimiento
	 * @return Collection de DefinicionFormularioVO con la definición 
	 * de los formularios adjuntos al registro de entrada
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public Collection getDefAdjuntos(Connection con,int fdfCodigo,Collection tramitesAbiertos) throws InternalErrorException {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			// The IN lists below get one marker per open procedure, so the order of entries added
			// here is the order in which they are bound later.
			AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
			String sqlTramites="";
			String sqlProcedimientos="";
			// Valores de los trámites abiertos que se enlazan a los marcadores de las listas IN
			ArrayList<String> codTramites = new ArrayList<String>();
			ArrayList<String> codProcedimientos = new ArrayList<String>();
			Iterator itTramitesAbiertos = tramitesAbiertos.iterator();
			while(itTramitesAbiertos.hasNext()) {
				CROTramiteVO tramite = (CROTramiteVO)itTramitesAbiertos.next();				
				// Each open procedure adds one marker to both lists, so three procedures give
				// "?,?,?," here and "?,?,?" once the last comma is cut off.
				sqlTramites+="?,";
				sqlProcedimientos+="?,";
				codTramites.add(tramite.getCodTramite());
				codProcedimientos.add(tramite.getCodProcedimiento());
			}	
			String sql= "SELECT FDF_CODIGO, FDF_COD_VIS, FDF_VERSION, FDF_NOMBRE, FDF_COD_REL, FTF_COD," +
					abd.convertir("FDF_FALTA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FALTA, "+
                    abd.convertir("FDF_FBAJA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FBAJA, " +
                    "FDF_UNIDADES, FDF_DMTE, PRO_COD, FDF_REGISTRO, FDF_INSTANCIA, FDF_GTRAMITE," +
                    "FDF_DTRAMITE, FDF_INSTRUC, FDF_VISIBLE, AML_VALOR ";
			// With no open procedures the IN lists would be empty, so only forms with FTF_COD '1'
			// are searched and the join on F_DEFFORM_TRA is left out.
			if(sqlTramites.equals(""))
			{
				sql+="FROM  F_DEF_FORM, " + GlobalNames.ESQUEMA_GENERICO  + "A_AML " +
                   "WHERE AML_COD = FDF_ARE AND FDF_COD_REL=? AND FDF_FBAJA IS NULL AND FDF_VISIBLE='1' AND FTF_COD='1' ";
			}else
			{
				// Drops the last comma. This is only reached with at least one procedure, so the
				// string is never empty here.
				sqlProcedimientos=sqlProcedimientos.substring(0,sqlProcedimientos.length()-1);
				sqlTramites=sqlTramites.substring(0,sqlTramites.length()-1);
				sql+="FROM  (F_DEF_FORM LEFT JOIN F_DEFFORM_TRA on FDF_CODIGO = DFT_FORM) JOIN " +
				GlobalNames.ESQUEMA_GENERICO  + "A_AML ON FDF_ARE=AML_COD " +
				"WHERE FDF_COD_REL=? AND " +
				"FDF_FBAJA IS NULL AND FDF_VISIBLE='1' AND (FTF_COD='1' OR (FTF_COD='2' and DFT_REL='B' " +
				"AND DFT_PRO in (" + sqlProcedimientos + ") AND DFT_TRA IN (" + sqlTramites + "))) ";
			}

			// Newest forms come first, by creation date.
			sql+="ORDER BY FDF_FALTA DESC";

			preparedStatement = con.prepareStatement(sql);
			if(log.isDebugEnabled()) log.debug("getDefAdjuntos en SQLDefinicionFormularioDAO -->" + sql);

			// Markers are bound in the order they appear in the SQL: the root form code, then
			// every procedure code for DFT_PRO, then every procedure code for DFT_TRA. Changing
			// the order of the IN lists in the query means changing this order too.
			int i =1;
			preparedStatement.setInt(i++, fdfCodigo);
			for (String codProcedimiento : codProcedimientos) preparedStatement.setString(i++, codProcedimiento);
			for (String codTramite : codTramites) preparedStatement.setString(i++, codTramite);
			rs = preparedStatement.executeQuery();
			ArrayList<DefinicionFormularioVO> rdo = new ArrayList<DefinicionFormularioVO>();
			while (rs.next()) {
				// The first five columns are read by position, so the SELECT list must keep its
				// order. The fifth column, FDF_COD_REL, fills the position passed on as fdfTipo.
				i =1;
				int fdfCod = rs.getInt(i++);
				String fdfCodVis = rs.getString(i++);
				int fdfVersion = rs.getInt(i++);
				String fdfNombre = rs.getString(i++);
				String fdfTipo = rs.getString(i++);
				// FALTA is the creation date already turned into text by the adapter, in the form
				// DD/MM/YYYY HH24:MI:SS, and is parsed back here. A parse failure ends up as
				// InternalErrorException.
				String data = rs.getString("FALTA");
				Calendar fecAlta=DateOperations.toCalendar(data);
				String instruc = rs.getString("FDF_INSTRUC");
				String area =rs.getString("AML_VALOR");
				rdo.add(new DefinicionFormularioVO(fdfCod,fdfCodVis,fdfVersion,fdfNombre,
						fecAlta,fdfTipo,area,instruc));
			}
			return rdo;
			} catch (SQLException e) {
				throw new InternalErrorException(e);
			} catch (ParseException p) {
				throw new InternalErrorException(p);
			} finally {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
			}
	}
	
	/**
	 * Recupera estados y descripciones de tramites que tienen un formulario
	 * adjunto al registro de entrada
	 * @param con Conexión abierta con la base de datos
	 * @param fdfCodigo código de definición del formulario
	 * @param tramitesAbiertos colección de datos de trámites abiertos del mismo
	 * procedimiento
	 * @param departamento código del departamento 
	 * @param perfil código del perfil del usuario
	 * @return Collection de DefinicionFormularioVO con la definición 
	 * de los formularios adjuntos al registro de entrada
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public Collection getDefAdjuntosSolicitante(Connection con,int fdfCodigo,Collection tramitesAbiertos,int departamento, int perfil) throws InternalErrorException {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			String sqlTramites="";
			String sqlProcedimientos="";
			// Valores de los trámites abiertos que se enlazan a los marcadores de las listas IN
			ArrayList<String> codTramites = new ArrayList<String>();
			ArrayList<String> codProcedimientos = new ArrayList<String>();
			AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
			// The IN lists below get one marker per open procedure, so the order of entries added
			// here is the order in which they are bound later.
			Iterator itTramitesAbiertos = tramitesAbiertos.iterator();
			while(itTramitesAbiertos.hasNext()) {
				CROTramiteVO tramite = (CROTramiteVO)itTramitesAbiertos.next();				
				sqlTramites+="?,";
				sqlProcedimientos+="?,";
				codTramites.add(tramite.getCodTramite());
				codProcedimientos.add(tramite.getCodProcedimiento());
			}	
			String sql="SELECT FDF_CODIGO, FDF_COD_VIS, FDF_VERSION, FDF_NOMBRE, FDF_COD_REL, FTF_COD," +
					abd.convertir("FDF_FALTA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FALTA, "+
                    abd.convertir("FDF_FBAJA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FBAJA, " +
                    " FDF_UNIDADES, FDF_DMTE, PRO_COD, FDF_REGISTRO, FDF_INSTANCIA, FDF_GTRAMITE," +
                    "FDF_DTRAMITE, FDF_INSTRUC, FDF_VISIBLE, AML_VALOR ";			
			// With no open procedures only forms with FTF_COD '1' are searched. Both branches end
			// with the same F_RESTRICCION filter, so the department and profile markers always
			// come last.
			if(sqlTramites.equals(""))
			{
				sql+="FROM  F_DEF_FORM, " + GlobalNames.ESQUEMA_GENERICO + "A_AML " +
				"WHERE FDF_ARE = AML_COD AND FDF_COD_REL=? AND FDF_FBAJA IS NULL AND FDF_VISIBLE='1' AND FTF_COD='1' " +
				"AND (FDF_UNIDADES = 1 OR FDF_CODIGO IN (SELECT R_FORM FROM F_RESTRICCION " +
				"WHERE R_UOR=? and (R_CAR=0 OR R_CAR=?))) ";				
			}else {
				// Drops the last comma. This is only reached with at least one procedure, so the
				// string is never empty here.
				sqlTramites=sqlTramites.substring(0,sqlTramites.length()-1);
				sqlProcedimientos=sqlProcedimientos.substring(0,sqlProcedimientos.length()-1);
				sql+="FROM  (F_DEF_FORM LEFT JOIN F_DEFFORM_TRA on FDF_CODIGO = DFT_FORM) JOIN " +
				GlobalNames.ESQUEMA_GENERICO  + "A_AML ON AML_COD = FDF_ARE WHERE FDF_COD_REL=? " +
				"AND FDF_FBAJA IS NULL AND FDF_VISIBLE='1' AND (FTF_COD='1' OR (FTF_COD='2' and DFT_REL='B' " +
				"AND DFT_PRO IN (" + sqlProcedimientos +
				") AND DFT_TRA IN (" + sqlTramites + "))) " +
				"AND (FDF_UNIDADES = 1 OR FDF_CODIGO IN (SELECT R_FORM  FROM F_RESTRICCION " +
		        "WHERE R_UOR=? and (R_CAR=0 OR R_CAR=?))) ";			
			}
			sql+="ORDER BY FDF_FALTA DESC";
			preparedStatement = con.prepareStatement(sql);
			
			
			// Binding order follows the SQL: root form code, procedure codes, procedure codes for
			// DFT_TRA, then department for R_UOR and profile for R_CAR. With no open procedures
			// this comes to three markers, with two procedures to seven.
			int i=1;
			preparedStatement.setInt(i++, fdfCodigo);
			for (String codProcedimiento : codProcedimientos) preparedStatement.setString(i++, codProcedimiento);
			for (String codTramite : codTramites) preparedStatement.setString(i++, codTramite);
			preparedStatement.setInt(i++, departamento);
			preparedStatement.setInt(i++, perfil);
			if(log.isDebugEnabled()) log.debug("getDefAdjuntosSolicitante en SQLDefinicionFormularioDAO --> " + sql);
			rs = preparedStatement.executeQuery();
			ArrayList<DefinicionFormularioVO> rdo = new ArrayList<DefinicionFormularioVO>();
			while (rs.next()) {
				// The first five columns are read by position, so the SELECT list must keep its
				// order. The fifth column, FDF_COD_REL, fills the position passed on as fdfTipo.
				i=1;
				int fdfCod = rs.getInt(i++);
				String fdfCodVis = rs.getString(i++);
				int fdfVersion = rs.getInt(i++);
				String fdfNombre = rs.getString(i++);
				String fdfTipo = rs.getString(i++);
				String data = rs.getString("FALTA");
				Calendar fecAlta=DateOperations.toCalendar(data);
				String instruc = rs.getString("FDF_INSTRUC");
				String area =rs.getString("AML_VALOR");
				rdo.add(new DefinicionFormularioVO(fdfCod,fdfCodVis,fdfVersion,fdfNombre,
						fecAlta,fdfTipo,area,instruc));
			}
			return rdo;
			} catch (SQLException e) {
				throw new InternalErrorException(e);
			} catch (ParseException p) {
				throw new InternalErrorException(p);
			} finally {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
			}
	}
	
	/**
	 * Recupera estados y descripciones de formularios asociados a la definición del tramite 
	 * indicado
	 * @param con Conexión abierta con la base de datos
	 * @param tramite datos del trámite
	 * @return Collection de DefinicionFormularioVO con la definición 
	 * de los formularios adjuntos a la definición del trámite
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public Collection getDefAdjuntosTramite(Connection con,DefinicionTramiteKey tramite) throws InternalErrorException {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
			// Only forms with FTF_COD '3' or '4' linked with relation 'C' to the given procedure
			// and step are returned, sorted by visible code, highest first.
			String sql= "SELECT FDF_CODIGO, FDF_COD_VIS, FDF_VERSION, FDF_NOMBRE, FDF_COD_REL, FTF_COD," +
					abd.convertir("FDF_FALTA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FALTA, "+
                    abd.convertir("FDF_FBAJA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FBAJA, " +
                    "FDF_UNIDADES, FDF_DMTE, PRO_COD, FDF_REGISTRO, FDF_INSTANCIA, FDF_GTRAMITE," +
					"FDF_DTRAMITE, FDF_INSTRUC, FDF_VISIBLE, AML_VALOR " +
					" FROM  (F_DEF_FORM LEFT JOIN F_DEFFORM_TRA on " +
					"FDF_CODIGO = DFT_FORM) JOIN " + GlobalNames.ESQUEMA_GENERICO  + "A_AML ON AML_COD=FDF_ARE " +
					"WHERE FDF_FBAJA IS NULL  AND (FTF_COD='3' OR  FTF_COD='4')  AND DFT_REL='C' " +
					"AND DFT_PRO = ? AND DFT_TRA = ?  ORDER BY FDF_COD_VIS DESC";
			preparedStatement = con.prepareStatement(sql);
			// The procedure is bound before the step, matching DFT_PRO then DFT_TRA in the query.
			int i =1;
			preparedStatement.setString(i++, tramite.getProcedimiento());
			preparedStatement.setInt(i++, tramite.getCodigo());

			if(log.isDebugEnabled()) log.debug("getDefAdjuntosTramite en SQLDefinicionFormularioDAO --> " + sql);

			rs = preparedStatement.executeQuery();
			ArrayList<DefinicionFormularioVO> rdo = new ArrayList<DefinicionFormularioVO>();
			while (rs.next()) {
				i =1;
				int fdfCod = rs.getInt(i++);
				String fdfCodVis = rs.getString(i++);
				int fdfVersion = rs.getInt(i++);
				String fdfNombre = rs.getString(i++);
				String fdfTipo = rs.getString(i++);
				String data = rs.getString("FALTA");
				Calendar fecAlta=DateOperations.toCalendar(data);
				String instruc = rs.getString("FDF_INSTRUC");
				String area =rs.getString("AML_VALOR");
				rdo.add(new DefinicionFormularioVO(fdfCod,fdfCodVis,fdfVersion,fdfNombre,
						fecAlta,fdfTipo,area,instruc));
			}
			return rdo;
			} catch (SQLException e) {
				throw new InternalErrorException(e);
			} catch (ParseException p) {
				throw new InternalErrorException(p);
			} finally {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
			}
	}
	
	
	/**
	 * Recupera estados y descripciones de tramites que tienen un formulario adjunto
	 * @param con Conexión abierta con la base de datos
	 * @param tramite datos del tramite de tramitación con formularios
	 * @return Collection de DefinicionFormularioVO con la definición 
	 * de los formularios de tramitación del trámite de registro de expediente
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public Collection getDefFormsOfTramite(Connection con,TramiteTramitadoKey tramite)
			throws InternalErrorException
	{
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
			// Unlike the other searches, this one filters neither by visibility, form type nor
			// relation: any form still active and linked to the procedure and step is returned.
			String sql= "SELECT FDF_CODIGO, FDF_COD_VIS, FDF_VERSION, FDF_NOMBRE, FDF_COD_REL, FTF_COD," +
					abd.convertir("FDF_FALTA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FALTA, "+
                    abd.convertir("FDF_FBAJA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FBAJA, " +
                    "FDF_UNIDADES, FDF_DMTE, PRO_COD, FDF_REGISTRO, FDF_INSTANCIA, FDF_GTRAMITE," +
					"FDF_DTRAMITE, FDF_INSTRUC, FDF_VISIBLE, AML_VALOR " +
					" FROM (F_DEF_FORM LEFT JOIN F_DEFFORM_TRA on " +
                    "FDF_CODIGO = DFT_FORM) JOIN " + GlobalNames.ESQUEMA_GENERICO  + "A_AML on AML_COD=FDF_ARE " +
					"WHERE FDF_FBAJA IS NULL AND DFT_PRO = ? AND DFT_TRA = ? ORDER BY FDF_COD_VIS DESC";

			preparedStatement = con.prepareStatement(sql);
			// The procedure is bound before the step, matching DFT_PRO then DFT_TRA in the query.
			int i =1;
			preparedStatement.setString(i++, tramite.getProcedimiento());
			preparedStatement.setInt(i++, tramite.getTramite());
			
			if(log.isDebugEnabled())log.debug("getDefFormsOfTramite en SQLDefinicionFormularioDAO --> " + sql);
			
			rs = preparedStatement.executeQuery();
			ArrayList<DefinicionFormularioVO> rdo = new ArrayList<DefinicionFormularioVO>();
			while (rs.next()) {
				i =1;
				int fdfCod = rs.getInt(i++);
				String fdfCodVis = rs.getString(i++);
				int fdfVersion = rs.getInt(i++);
				String fdfNombre = rs.getString(i++);
				String fdfTipo = rs.getString(i++);
				String data = rs.getString("FALTA");
				Calendar fecAlta=DateOperations.toCalendar(data);
				String instruc = rs.getString("FDF_INSTRUC");
				String area =rs.getString("AML_VALOR");
				rdo.add(new DefinicionFormularioVO(fdfCod,fdfCodVis,fdfVersion,fdfNombre,
						fecAlta,fdfTipo,area,instruc));
			}
			return rdo;
			} catch (SQLException e) {
				throw new InternalErrorException(e);
			} catch (ParseException p) {
				throw new InternalErrorException(p);
			} finally {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
			}
	}
	
	/**
	 * Recupera estados y descripciones de tramites que tienen un formulario
	 * adjunto al registro de entrada
	 * @param con Conexión abierta con la base de datos
	 * @param fdfCodigo código de definición del formulario
	 * @param tramiteAbierto datos del trámite abierto del mismo procedimiento
	 * @param departamento código del departamento 
	 * @param perfil código del perfil del usuario
	 * @return Collection de DefinicionFormularioVO con la definición 
	 * de los formularios adjuntos al registro de entrada
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public Collection getDefAdjuntosTramiteSolicitante(Connection con,int fdfCodigo,CROTramiteVO tramiteAbierto,int departamento, int perfil) throws InternalErrorException {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {

			AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();
			// Each IN list holds exactly one marker here, so a single open procedure is searched,
			// and only forms with FTF_COD '2' and relation 'B'.
			String sql="SELECT FDF_CODIGO, FDF_COD_VIS, FDF_VERSION, FDF_NOMBRE, FDF_COD_REL, FTF_COD," +
					abd.convertir("FDF_FALTA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FALTA, "+
                    abd.convertir("FDF_FBAJA", 4, "DD/MM/YYYY HH24:MI:SS") + "AS FBAJA, " +
                    "FDF_UNIDADES, FDF_DMTE, PRO_COD, FDF_REGISTRO, FDF_INSTANCIA, FDF_GTRAMITE," +
					"FDF_DTRAMITE, FDF_INSTRUC, FDF_VISIBLE, AML_VALOR " +
					"FROM  (F_DEF_FORM LEFT JOIN F_DEFFORM_TRA on " +
					"FDF_CODIGO = DFT_FORM) JOIN " + GlobalNames.ESQUEMA_GENERICO  + "A_AML on AML_COD=FDF_ARE " +
					"WHERE FDF_COD_REL=? AND FDF_FBAJA IS NULL AND FDF_VISIBLE='1' AND FTF_COD='2' and DFT_REL='B' " +
					"AND DFT_PRO IN (?) AND DFT_TRA IN (?) AND (FDF_UNIDADES = 1 OR FDF_CODIGO IN (SELECT R_FORM " +
					"FROM F_RESTRICCION WHERE R_UOR=? and (R_CAR=0 OR R_CAR=?))) " +
					"ORDER BY FDF_FALTA DESC";
			preparedStatement = con.prepareStatement(sql);
			// Binding order follows the SQL: root form code, procedure, step, department for R_UOR
			// and profile for R_CAR.
			int i =1;
			preparedStatement.setInt(i++, fdfCodigo);
			preparedStatement.setString(i++, tramiteAbierto.getCodProcedimiento());
			preparedStatement.setString(i++, tramiteAbierto.getCodTramite());
			preparedStatement.setInt(i++, departamento);
			preparedStatement.setInt(i++, perfil);

			if(log.isDebugEnabled()) log.debug("getDefAdjuntosTramiteSolicitante en SQLDefinicionFormularioDAO -->" + sql);
			rs = preparedStatement.executeQuery();
			ArrayList<DefinicionFormularioVO> rdo = new ArrayList<DefinicionFormularioVO>();
			while (rs.next()) {
				i =1;
				int fdfCod = rs.getInt(i++);
				String fdfCodVis = rs.getString(i++);
				int fdfVersion = rs.getInt(i++);
				String fdfNombre = rs.getString(i++);
				String fdfTipo = rs.getString(i++);
				String data = rs.getString("FALTA");
				Calendar fecAlta=DateOperations.toCalendar(data);
				String instruc = rs.getString("FDF_INSTRUC");
				String area =rs.getString("AML_VALOR");
				rdo.add(new DefinicionFormularioVO(fdfCod,fdfCodVis,fdfVersion,fdfNombre,
						fecAlta,fdfTipo,area,instruc));
			}
			return rdo;
			} catch (SQLException e) {
				throw new InternalErrorException(e);
			} catch (ParseException p) {
				throw new InternalErrorException(p);
			} finally {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
			}
	}
	/**
	 * Devuelve el estado de un formulario en la definición del trámite que
	 * lo tiene asociado
	 * @param con Conexión abierta con la base de datos
	 * @param dft código del formulario
	 * @param tramite datos del trámite al que está asignado el formulario
	 * @return código del estado del formulario en la definición del trámite
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public String getEstado(Connection con, int dft,TramiteTramitadoKey tramite) throws InternalErrorException {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		try {
			// Only the relation 'B' link between the form and the step is read.
			String sql="SELECT DFT_EST FROM  F_DEFFORM_TRA WHERE " +
					"DFT_MUN = ? AND DFT_PRO = ? AND DFT_TRA = ? AND DFT_FORM = ? " +
					"AND DFT_REL = 'B'";
				preparedStatement = con.prepareStatement(sql);
				int i=1;
				preparedStatement.setInt(i++, tramite.getMunicipio());
				preparedStatement.setString(i++, tramite.getProcedimiento());
				preparedStatement.setInt(i++, tramite.getTramite());
				preparedStatement.setInt(i++, dft);
				
				if(log.isDebugEnabled())log.debug("getEstado en SQLDefinicionFormularioDAO -->" + sql);
				
				rs = preparedStatement.executeQuery();
				// Stays null when the form has no such link; if several rows match, only the first
				// is used.
				String rdo = null;
				if (rs.next()) {
					rdo = rs.getString(1);
				}
				return rdo;
			} catch (SQLException e) {
				throw new InternalErrorException(e);
			} finally {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
			}
	}
	
	/**
	 * Devuelve los procedimientos para las pantallas de firmas autofirma.
	 * @param con Conexión abierta con la base de datos
	 * @return Collection de procedimientos disponibles para su inicio en la pantalla "Históricos de transacciones de firmas realizadas en el sistema" 
     *         de autofirma.
	 * @throws InternalErrorException si ocurre un error en base de datos
	 */
	public ArrayList getProcedimientosFormularios(Connection con) throws InternalErrorException {
		
		
		
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		
		try {
			
	        // DISTINCT keeps each procedure once even when it has several forms; results are
	        // sorted by procedure name.
	        String sql="SELECT DISTINCT(FORMULARIOS.PRO_COD) AS CODIGO, PML_VALOR AS NOMBRE FROM F_DEF_FORM FORMULARIOS "+
            "INNER JOIN E_PRO PROCEDIMIENTOS ON PROCEDIMIENTOS.PRO_COD=FORMULARIOS.PRO_COD "+
            "INNER JOIN E_PML ON PML_COD=PROCEDIMIENTOS.PRO_COD ORDER BY PML_VALOR";
			
			preparedStatement = con.prepareStatement(sql);
				
				
			if(log.isDebugEnabled()) log.debug("Procedimientos iniciables desde formularios -->" + sql);
				
			rs = preparedStatement.executeQuery();
				
			// The first entry has empty code and name, so the list always holds at least one item
			// even when no procedure is found.
			BusquedaHistoricoFirmasForm procedimientos = new BusquedaHistoricoFirmasForm();
			ArrayList<BusquedaHistoricoFirmasForm> lista = new ArrayList<BusquedaHistoricoFirmasForm>();
			procedimientos.setNombreProcedimiento("");
			procedimientos.setCodProcedimiento("");
			lista.add(procedimientos);
			while (rs.next()) {
				
				procedimientos = new BusquedaHistoricoFirmasForm();
				// Columns are read by their aliases CODIGO and NOMBRE; JDBC matches labels without
				// regard to case.
				procedimientos.setCodProcedimiento(rs.getString("codigo"));
				procedimientos.setNombreProcedimiento(rs.getString("nombre"));	
				lista.add(procedimientos);				
			}
				
			return lista;
			
			} catch (SQLException e) {
				throw new InternalErrorException(e);
			} finally {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
			}
	}
	
	
}
