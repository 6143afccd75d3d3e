package es.seltedor.catalogoformularios.util.exceptions;

/**
 * Excepcion para el caso de una instancia no encontrada en la base de datos.
 */
public class InstanceNotFoundException extends InstanceException {

	private String error;
	public static final String ERROR_UOR = "ErrorMessages.UorNotFound";
	public static final String ERROR_USUARIO = "ErrorMessages.UserNotFound";
	public static final String ERROR_CATEGORIA = "ErrorMessages.CatNotFound";
	public static final String ERROR_PERFIL = "ErrorMessages.PerfilNotFound";
	public static final String ERROR_PERMISO_USUARIO = "ErrorMessages.PermisoUsuarioNotFound";
	
	public InstanceNotFoundException(Object key, String className) {
		super("Error.Instance.NotFound", key, className);
		// The two-argument form records ERROR_USUARIO as its key error even though the pattern is
		// "Error.Instance.NotFound".
		this.error = ERROR_USUARIO;
	}
	
	/**
	 * Here the same key serves both as message pattern and as getKeyError result.
	 */
	public InstanceNotFoundException(String keyError, Object key, String className) {
		super(keyError, key, className);
		this.error = keyError;
	}
	
	/**
	 * Método que devuelve la <code>key</code> del mensaje de error para mostrar un tipo de incidencia o otra.
	 * @return
	 * 	la <code>key</code> del mensaje de error.
	 */
	public String getKeyError() {
		return error;
	}
}
