package es.seltedor.catalogoformularios.util.exceptions;

/**
 * Excepcion del modelo para acciones no permitidas.
 */
public class NotAllowActionException extends ModelException {

	/**
	 * Constructor de la excepcion con el mensaje de accion no permitida.
	 */
	public NotAllowActionException() {
		// No arguments, so the pattern must not rely on placeholders.
		super("Error.NotAllowAction", null);
	}
	
}
