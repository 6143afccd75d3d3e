/*
 * Checked exception whose message is one of the "Error.importacion.*" keys declared below, kept
 * both as the Exception message and in the error field. The constructor also prints that key to
 * standard output, so each construction leaves a line there. The class itself never turns a key
 * into localized text.
 */
package es.seltedor.catalogoformularios.util.exceptions;

public class ImportException extends Exception{
	
	private String error;
	public static final String ERROR_CONEXION_ORIGEN= "Error.importacion.conexionOrigen";
	public static final String ERROR_CONEXION_LOCAL = "Error.importacion.conexionLocal";
	public static final String ERROR_USUARIO_INEXISTENTE= "Error.importacion.login";
	public static final String ERROR_DATOS_USUARIO = "Error.importacion.datos";
	public static final String ERROR_GENERAL_IMPORTACION= "Error.importacion.general";
	public static final String ERROR_INTRANET_TVG = "Error.importacion.intranet";
	public static final String ERROR_INSERCION_PERMISOS_USUARIO = "Error.importacion.permisos";
	public static final String ERROR_CONEXION_LDAP = "Error.importacion.conexionLDAP";
	public static final String ERROR_CONEXION_BD = "Error.importacion.conexionBD";
	
	public ImportException(String error) {
		
		super(error);
		this.error = error;
		System.out.println(error);
	}

	public String getError() {
		return error;
	}

}
