package es.seltedor.catalogoformularios.util.exceptions;

/**
 * Excepcion para el caso de una instancia duplicada en la base de datos al interactuar con un modelo
 * 
 */
public class DuplicateInstanceException extends InstanceException {

	
	/**
	 * Message key "Error.Instance.Duplicate", with arguments key and className in that order.
	 */
	public DuplicateInstanceException(Object key, String className) {
		super("Error.Instance.Duplicate", key, className);
	}
	
}
