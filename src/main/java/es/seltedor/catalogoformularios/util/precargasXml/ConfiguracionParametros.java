package es.seltedor.catalogoformularios.util.precargasXml;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.util.conexion.AdaptadorSQLBD;
import es.seltedor.util.conexion.BDException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfiguracionParametros {
	public static String ESQUEMA_GENERICO;
	private static final String CONFIGURATION_FILE = "interfazFormulariosXML.properties";
	private static HashMap propiedades;   
    protected static Log m_Log =
        LogFactory.getLog(ConfiguracionParametros.class.getName());
    
/*******************************************************************************
 /* Class 'ConfiguracionParametros'     
 /* Clase para cargar todas las propiedades del fichero interfazFormulariosXML.properties
 /*******************************************************************************/
	
	static {
		// Any failure here, including a missing properties file, is only printed, so propiedades
		// can stay null and later lookups throw.
		try {
		Class clase = ConfiguracionParametros.class;			
		ClassLoader classLoader = clase.getClassLoader();
		InputStream inputStream = classLoader.getResourceAsStream(CONFIGURATION_FILE);
		Properties propiedadesTemporales = new Properties();
			propiedadesTemporales.load(inputStream);
			inputStream.close();
			propiedades = new HashMap(propiedadesTemporales);
			// Crea un identificador global que tenga el esquema genérico en función
			// del gestor de BBDD.
            String gestor = (String) propiedades.get("SQL.gestor");
            // Only ORACLE and SQLSERVER set ESQUEMA_GENERICO; any other gestor leaves it null, and
            // a missing SQL.gestor throws inside the try.
            if (gestor.toUpperCase().equalsIgnoreCase("ORACLE")){
            	// For ORACLE a generic schema "GEN" gives the prefix "GEN.", and for SQLSERVER it
            	// gives "GEN.dbo.".
            	ESQUEMA_GENERICO = (String) propiedades.get("SQL.generico") + ".";
            } else if (gestor.toUpperCase().equalsIgnoreCase("SQLSERVER")){
            	ESQUEMA_GENERICO = (String) propiedades.get("SQL.generico") + ".dbo.";
            }
			// solo los nombres: los valores incluyen la contraseña de la base de datos
			m_Log.debug("Propiedades cargadas: " + propiedades.keySet());
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String getPropiedad(String nombre) {
		String valor = (String) propiedades.get(nombre);
		return valor;
	}
	
/*******************************************************************************
 /* public static String[] lecturaParametros 
 /* Método para realizar que lee los 6 parametros necesarios para conectar con la BBDD
    1º campo → gestor
    2º campo → driver
    3º campo → url
    4º campo → usuario
    5º campo → password
    6º campo → log

    7º campo → no se usa en este caso
 *******************************************************************************/
		
	public static String[] lecturaParametros() {		
	  	// Slot 6 is left null here, while PlainActionProcessor fills it with a data source name
	  	// and only slot 0 as gestor.
	  	String[] params = new String[7];    
        params[0] = getPropiedad("SQL.gestor");
        params[1] = getPropiedad("SQL.driver");
        params[2] = getPropiedad("SQL.url");
        params[3] = getPropiedad("SQL.usuario");
        params[4] = getPropiedad("SQL.password");
        params[5] = getPropiedad("SQL.log");
        params[6] = null;
		return params;
	}


/*******************************************************************************
 /* public String getParametro
 /* Método para realizar que lee los parametros de la clase en función de su
    nombre.
 /*******************************************************************************/
	
	public String getParametro(String precarga, String variable) {
		// Builds the key "XML.<precarga>.variable.<variable>", so precarga "p1" and variable "v"
		// read "XML.p1.variable.v".
		return getPropiedad("XML."+precarga+".variable."+variable);
	}


/*******************************************************************************
 /* public Vector lectorPrecargas(HashMap datos, String[] params)
 /* Método para leer las lista de precargas definidas en la tabla 'F_PRECARGA_XML'
 /*******************************************************************************/	
	public Vector lectorPrecargas(HashMap datos, String[] params) {
		Vector precargas = new Vector();
		Connection con = null;
		AdaptadorSQLBD abd = null;

		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		// The form code comes from datosToHashMap under "codigoFormulario".
		String cod = (String) datos.get("codigoFormulario");
		try {
			abd = new AdaptadorSQLBD(params);
			con = abd.getConnection();
			String sql = "SELECT FPX_IDENTIFICADOR FROM F_PRECARGA_XML WHERE FPX_FORM=?";
			preparedStatement = con.prepareStatement(sql);
			preparedStatement.setString(1, cod);
			rs = preparedStatement.executeQuery();

			int i = 0;//contador para el vector
			m_Log.debug("elementos a precargas="+sql);
			while (rs.next()) {
				String identificador = rs.getString("FPX_IDENTIFICADOR");
				// Each identifier is mapped to its class through the key "XML.<id>.clase"; an
				// unknown id adds a null entry.
				String clave = "XML."+identificador+".clase";
				precargas.add(getPropiedad(clave));
				m_Log.debug("Clases usadas="+precargas.get(i));
				i++;
			}
		} catch (BDException e) {
			m_Log.debug("Error en la conexi\u00f3n a la Base de Datos:");
			e.printStackTrace();
		} catch (SQLException e) {
			m_Log.debug("Error en la realizaci\u00f3n de la consulta a Base de Datos: ");
			e.printStackTrace();
		} finally {
			try {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
				GeneralOperations.closeConnection(con);
			} catch (InternalErrorException e) {
				e.printStackTrace();
			}
		}

		return precargas;
	}
}
