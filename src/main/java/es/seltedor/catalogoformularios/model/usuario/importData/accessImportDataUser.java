package es.seltedor.catalogoformularios.model.usuario.importData;

import es.seltedor.catalogoformularios.util.exceptions.ImportException;

import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Imports user data through the class configured in the loadUserForms bundle under "clase".
 */
public class accessImportDataUser {

	private static final String CONFIGURATION_FILE = "loadUserForms";
	private static String CLASS = "clase";
	private static String CLASE_ACCESO;
	private static String IMPORTAR = "importarUsuario";
	protected static Log m_Log =LogFactory.getLog(accessImportDataUser.class.getName());
	/**
	 * Loaded when the class is initialised; a missing bundle or a missing "clase" key makes class
	 * initialisation fail.
	 */
	protected static ResourceBundle configImportacion = ResourceBundle.getBundle(CONFIGURATION_FILE);
	
	static{						  			
		CLASE_ACCESO=configImportacion.getString(CLASS);
	}

	/**
	 * Importa los datos del usuario mediante la clase configurada, si la
	 * importacion esta activada ("si" o "cas").
	 *
	 * @return retorna TRUE o FALSE en función de si se pudieron o no importar los datos (boolean)
	 * @throws ImportException*/
	public boolean importarDatosUsuario(String login) throws ImportException{
		boolean resultado=false;
			// The flag is compared case-sensitively and read on every call; any other value turns
			// off the import, and the method then reports success.
			if(configImportacion.getString(IMPORTAR).equals("si") || configImportacion.getString(IMPORTAR).equals("cas")){
				m_Log.debug("REALIZAR CARGA DE DATOS EXTERNA");
				try {
					//El usuario Anonymous User no se importa
					
					if(login.equals("Anonymous User")){											
						// Thrown inside the try, so it reaches the ImportException catch below and
						// is rethrown with the same error key.
						throw new ImportException("Error.importacion.intranet");
					}else{					
						// A new instance is created on each call. The class needs an accessible
						// no-argument constructor, and it must implement ImportData or the cast
						// throws ClassCastException, which is not caught here.
						Class clazz = Class.forName(CLASE_ACCESO);											
						Object objeto= clazz.newInstance();
						ImportData importacion=(ImportData)objeto;
						resultado=importacion.importUser(login);
					}
				} catch (ClassNotFoundException e) { //No se encuentra la clase que implementa la relacion de usuarios externa								
					m_Log.debug("Error en el acceso a la clase: ");
					e.printStackTrace();
					throw new ImportException("Error.importacion.general");
				} catch (SecurityException e) {	//Se deniega el acceso a la clase externa		
					m_Log.debug("Error de seguridad: ");
					e.printStackTrace();
					throw new ImportException("Error de seguridad: ");
				} catch (IllegalArgumentException e) {
					m_Log.debug("Error de argumentos: ");
					e.printStackTrace();
					throw new ImportException("Error.importacion.general");
				} catch (InstantiationException e) {
					m_Log.debug("Error en el método constructor de la clase: ");
					e.printStackTrace();
					throw new ImportException("Error.importacion.general");
				} catch (IllegalAccessException e) {
					m_Log.debug("Error de acceso: ");
					e.printStackTrace();
					throw new ImportException("Error.importacion.general");
				} catch (ImportException e){
					m_Log.debug("Error de acceso: ");
					e.printStackTrace();
					throw new ImportException(e.getError());
				}
			}else{
				m_Log.debug("NO SE REALIZA CARGA DE DATOS EXTERNA");
				// When external import is turned off, the call counts as successful so that
				// callers continue.
				resultado=true;
		}
    	return resultado;
	}

}
