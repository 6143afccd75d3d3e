package es.seltedor.catalogoformularios.util.exceptions;

/**
 * Excepcion base para errores con instancias
 */
public abstract class InstanceException extends ModelException {

	// clave de la instancia
	private Object key;
	
	// clase de la instancia
	private String className;
	
	/**
	 * Sets pattern and arguments directly because ModelException's no-argument constructor leaves
	 * them unset. Message placeholders {0} and {1} receive key and className.
	 */
	protected InstanceException(String specificMessage, Object key, String className) {
		this.pattern = specificMessage;
		this.messageArguments = new Object[] {key, className};
		this.key = key;
		this.className = className;
	}
	
	/**
	 * Devuelve la clave de la instancia a la que se refiere el error.
	 */
	public Object getKey() {
		return key;
	}
		
	/**
	 * Devuelve el nombre de la clase a la que se refiere el error.
	 */
	public String getClassName() {
		return className;
	}
	
	/**
	 * Devuelve el mensaje especifico de error para la instancia.
	 */
	public String getSpecificMessage() {
		return pattern;
	}
	
}
