package es.seltedor.catalogoformularios.util.config;

import es.seltedor.util.conexion.AdaptadorSQLBD;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.naming.InitialContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Permite recoger de forma comun los parametros globales de la
 * aplicacion.
 */
public class ConfigurationParametersManager {

  //Parametros para la conexion a la BD
  public static String nameGenDataSource = "";
  public static String nameDataSource = "";
  
  //Parametros que contienen datos del servidor
  public static String userInSession = "usuario"; //Nombre de la variable de sesion del usuario
  public static Locale defaultLocale = new Locale("es");
  public static String urlServidor = "";
  public static String urlAplicacion = "";
  public static String pathServidor = "";
  public static String organizacion="";
  //Categoria por defecto para los mensajes de log
  public static String categoryLog = "es.seltedor.catalogoformularios";

  //Nombre base para los datasource
  private static final String JNDI_PREFIX = "java:comp/env/";

  //Resource bundle para acceso a parametros del fichero
  //formulariosPdf
  //formulariosPdf (se carga en el bloque estatico: sin el fichero se usa JNDI)
  protected static ResourceBundle rb;

  //Indica si los parametros se leen usando JNDI
  private static boolean usesJNDI;

  //Mapa con los parametros cargados
  private static Map parameters;
  
  //Parametros de plantillas
	public static String origenPlantillas="";	
	public static String dirPlantillas="";
	public static String dirPlantillasReal="";
	public static String servidor="";
	public static String contexto="";
        
    //Parametros BLOB Formularios
    public static String usuarioOracleBlob="";
    public static String urlOracleBlob="";
    public static String passOracleBlob="";
	
  //Carga inicial de datos
  static {
    // Runs once at class load, after the field initialisers, so the defaults above are already
    // set.
    Log log = LogFactory.getLog(categoryLog);
   
    try {
      // Bundle values go into a plain HashMap. Only the JNDI fallback map is synchronized, because
      // getParameter writes looked-up values into it.
      usesJNDI = false;
      rb = ResourceBundle.getBundle("formulariosPdf");
      parameters = convertResourceBundleToMap(rb);
    } catch (Exception e) {
      usesJNDI = true;
      e.printStackTrace();
      parameters = Collections.synchronizedMap(new HashMap());
    }

    if(log.isDebugEnabled()) {
      log.debug("**** Parametros cargados = " + parameters);
    }

    //Estos parametros son opcionales: cada uno que falte conserva su valor por defecto
    System.out.println("organizaion?????="+organizacion);
    if(organizacion!=null && !organizacion.equals("")){
        nameGenDataSource = (String) parameters.get(organizacion+"/genDataSource");
        nameDataSource = (String) parameters.get(organizacion+"/dataSource");
    }else{
        origenPlantillas = getParameterOpcional("origenPlantillas", origenPlantillas);
        dirPlantillas = getParameterOpcional("directorioPlantillas", dirPlantillas);
        dirPlantillasReal = getParameterOpcional("directorioPlantillasReal", dirPlantillasReal);
        servidor = getParameterOpcional("servidorPlantillas", servidor);
        contexto = getParameterOpcional("contextoPlantillas", contexto);
        nameGenDataSource = getParameterOpcional("genDataSource", nameGenDataSource);
        nameDataSource = getParameterOpcional("dataSource", nameDataSource);
    }

    try {
      // idioma is always read without an organisation prefix, here and in
      // cargaConfiguracionPorOrganizacion.
      String idioma = getParameter("idioma");
      if(idioma != null) {
        defaultLocale = new Locale(idioma);
      }
    } catch(MissingConfigurationParameterException e) {
      if(log.isDebugEnabled()) {
        log.debug("*** No encontrado parametreo idioma");
      }
    }
  }
  
  /*
  Carga los datos de toda la organizacion
  */
  public static void cargaConfiguracionPorOrganizacion(String codOrg){
      // Rebuilds the map from the bundle, which discards values added by addParameter or cached
      // from JNDI. It then reads keys prefixed with the code; for code "X", the data source comes
      // from "X/dataSource".
      Log log = LogFactory.getLog(categoryLog);
      try {
          System.out.println("entro al cargar por organizaicon******************");
          usesJNDI = false;
          parameters = convertResourceBundleToMap(rb);
      } catch (Exception e) {
          usesJNDI = true;
          e.printStackTrace();
          parameters = Collections.synchronizedMap(new HashMap());
      }

      if (log.isDebugEnabled()) {
          log.debug("**** Parametros cargados = " + parameters);
          log.debug("**** Organizacion = " + codOrg);
      }
      
      organizacion=codOrg;
      // Direct map reads never throw. An absent key sets the field to null, not to the empty
      // default.
      nameGenDataSource = (String) parameters.get(organizacion + "/genDataSource");
      nameDataSource = (String) parameters.get(organizacion + "/dataSource");
      
      origenPlantillas = (String) parameters.get(organizacion + "/origenPlantillas");
      dirPlantillasReal = (String) parameters.get(organizacion + "/directorioPlantillasReal");
      dirPlantillas = (String) parameters.get(organizacion + "/directorioPlantillas");
      servidor = (String) parameters.get(organizacion + "/servidorPlantillas");
      contexto = (String) parameters.get(organizacion + "/contextoPlantillas");

      try {
          String idioma = getParameter("idioma");
          if(idioma != null) {
            defaultLocale = new Locale(idioma);
          }
        } catch(MissingConfigurationParameterException e) {
          if(log.isDebugEnabled()) {
            log.debug("*** No encontrado parametreo idioma");
          }
      }
  }

  /**
   * Obtiene el valor de un parametro de configuracion de la aplicacion.
   *
   * @param name Identificador del parametro de configuracion
   * @return String Valor del parametro.
   * @throws MissingConfigurationParameterException si no existe el parametro.
   */
  public static String getParameter(String name)
      throws MissingConfigurationParameterException {
    // Lookup order is the map first, then, only in JNDI mode, java:comp/env/ plus the name (for
    // "idioma": "java:comp/env/idioma"). A found value is cached so later calls skip JNDI.
    String value = ( (String) parameters.get(name));

    if(value == null) {
      if(!usesJNDI) {
        throw new MissingConfigurationParameterException(name);
      }
      else {
        //Se utiliza JNDI
        try {
          InitialContext initialContext = new InitialContext();
          value = (String) initialContext.lookup(JNDI_PREFIX + name);
          parameters.put(name, value);
        }
        catch(Exception e) {
          // Any naming failure, not only a missing binding, is reported as a missing parameter.
          throw new MissingConfigurationParameterException(name);
        }
      }
    }
    return value;
  }

  /** Valor de un parametro opcional, o el valor por defecto si no existe. */
  private static String getParameterOpcional(String name, String porDefecto) {
    try {
      return getParameter(name);
    } catch(MissingConfigurationParameterException e) {
      LogFactory.getLog(categoryLog).debug("*** No encontrado " + name);
      return porDefecto;
    }
  }

  /**
   * Anhade un parametro al conjunto de parametros.
   */
  public static void addParameter(String key, Object value)
  {
    // getParameter casts to String, so a non-String value makes later getParameter calls for that
    // key throw ClassCastException.
    parameters.put(key,value);
  }

  /**
   * Funcion que se encarga de establecer el gestor de conexion. <br>
   * Para ello obtiene los datos de conexion con la BD del fichero de
  * ConfigurationParameters.
  *</br>
  * @return AdaptadorSQLBD Gestor de la conexion con la Base de Datos
  */
 public static AdaptadorSQLBD establecerGestorDeConexion() {
		
			// AdaptadorSQLBD receives the manager name at index 0 and the data source name at
			// index 6; the other entries are null.
			String params[] = new String[7];

			params[0] = (String) parameters.get("gestor"); //Nombre del gestor de bd.
			params[6] = nameDataSource; //DataSource
			
			// Creacion del Adaptador
			return new AdaptadorSQLBD(params);
 }

   private static Map<String,String> convertResourceBundleToMap(ResourceBundle resource) {

    Map<String,String> map = new HashMap<String,String>();

    // getKeys also returns keys inherited from parent bundles, so those are copied too.
    Enumeration<String> keys = resource.getKeys();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      map.put(key, resource.getString(key));
    }

    return map;
  }
   
   /**
    * Función que nos ayuda a devolver el gestor de la base de datos
    * @return String Nombre del gestor
    */
   public static String establecerGestor(){   
		return (String) parameters.get("gestor");
   }
   
  /**
   * Devuelve el valor con el que insertar un Blob vacio
   * en función del gestor
   */
  public static String BlobNull(){
  	// Returns "EMPTY_BLOB()" for Oracle, "NULL" for SQL Server and an empty string for any other
  	// manager; case is ignored.
  	String nulo = "";
  	if (establecerGestor().toUpperCase().equalsIgnoreCase("ORACLE")){
  		nulo = "EMPTY_BLOB()";
  		// Side effect: the Oracle branch also refreshes the blob connection fields.
  		cargarConfiguracionOracleBlob();
  	}else if (establecerGestor().toUpperCase().equalsIgnoreCase("SQLSERVER")){
  		nulo = "NULL";
  	}
	return nulo; 
  }
  
  /**
   * Uses organisation-prefixed keys once cargaConfiguracionPorOrganizacion has set a code, and
   * plain keys otherwise; absent keys give null.
   */
  private static void cargarConfiguracionOracleBlob(){
      if(organizacion!=null && !organizacion.equals("")){
        usuarioOracleBlob = (String) parameters.get(organizacion + "/usuarioFormularios");
        passOracleBlob = (String) parameters.get(organizacion + "/passFormularios");
        urlOracleBlob = (String) parameters.get(organizacion + "/urlFormularios");
      }else{
        usuarioOracleBlob = (String) parameters.get("usuarioFormularios");
        passOracleBlob = (String) parameters.get("passFormularios");
        urlOracleBlob = (String) parameters.get("urlFormularios");
      }
  }
   
}
