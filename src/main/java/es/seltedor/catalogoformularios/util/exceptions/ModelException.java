package es.seltedor.catalogoformularios.util.exceptions;

/**
 * Excepcion base del modelo para errores de cualquier tipo
 */
public abstract class ModelException extends LocalizedException {

	/**
	 * Constructor protegido de la excepcion sin mensaje ni argumentos.
	 */
	protected ModelException() {
		super();
	}
	
	/**
	 * Crea la excepcion con el mensaje de error generico.
	 * 
	 * @param message
	 * argumento del mensaje de error generico.
	 */
	protected ModelException(String message) {
		// The given text becomes argument {0} of the generic "Error" pattern.
		this.pattern = GENERAL_ERROR;
		this.messageArguments = new Object[] {message};
	}
	
    protected ModelException(String pattern,Object[] messageArguments)
    {
    	super(pattern,messageArguments);
    }
  
}
