package es.seltedor.catalogoformularios.util.exceptions;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Excepción que se integra en la internacionalización. Modela un tipo de error generico que se concretará
 * en clases hijas de esta.
 */
public class LocalizedException extends Exception {

    // Mensaje GENERIC de error.
    public static String GENERAL_ERROR = "Error"; 

    /**
     * Key into the ExceptionMessages bundle, not literal text.
     */
    protected String pattern;

    protected Object[] messageArguments;
  
    protected static String resourceBundle="es.seltedor.catalogoformularios.util.exceptions.messages.ExceptionMessages";
  
    protected LocalizedException() {
    	super();
    }
  
  /**
   * Constructor de un error con una causa
   *
   * @param pattern Literal de error
   * @param messageArguments Argumentos
   * @param cause Causa del error
   */
    public LocalizedException(String pattern, Object[] messageArguments, Throwable cause) {
	super(cause);
	this.pattern = pattern;
	this.messageArguments = messageArguments;
    }
  
  /**
   * Crea una excepción con un mensaje y argumentos dados.
   * 
   * @param pattern
   * la clave del mensaje dentro del ResourceBundle
   * @param messageArguments
   * los argumentos del mensaje
   */
    public LocalizedException(String pattern, Object[] messageArguments) {
	this.pattern = pattern;
	this.messageArguments = messageArguments;
    }
  
  /**
   * Obtiene el mensaje de error localizado con los argumentos reales establecidos.
   * @return
   * el mensaje de error con los argumentos reales en el idioma por defecto.
   */
    @Override
	public String getMessage() {
		// Uses the JVM default locale, not the request's locale.
		return getLocalizedMessage(Locale.getDefault());
	}

    /**
     * Obtiene el mensaje de error localizado con los argumentos reales establecidos.
     * @return
     * el mensaje de error con los argumentos reales en el idioma especificado.
     */
    public String getLocalizedMessage(Locale currentLocale) {
	// Any failure, such as a missing bundle, a missing key or a null pattern, falls back to
	// messageWithOutResource, so this method does not throw.
	try {
	    ResourceBundle messages = ResourceBundle.getBundle(resourceBundle, currentLocale);	    
	    MessageFormat formatter = new MessageFormat("");
	    formatter.setLocale(currentLocale);
	    formatter.applyPattern(messages.getString(pattern));
	    return formatter.format(messageArguments);
	} catch (Exception es) {
	    return this.messageWithOutResource(pattern, messageArguments); 
	}
    }
   
    /**
     * Builds "pattern. [args]", e.g. "Error.X. [7, Foo]", dropping one trailing newline from the
     * pattern. With null arguments the result is "pattern. ", and with both null it is an empty
     * string.
     */
    protected String messageWithOutResource(String pattern, Object[] messageArguments) {
	String message = "";
	if (messageArguments!=null)
	    message = Arrays.toString(messageArguments);
	if (pattern != null) {
	    if (pattern.endsWith("\n")) {
		pattern = pattern.substring(0, pattern.length()-1);
	    }
	    message = pattern + ". " + message ;
	}
	return message;
    }
  
  /**
   * Obtiene el patrón del mensaje de error.
   * @return
   * el patrón del mensaje de error.
   */
    public String getPattern() {
	return pattern;
    }  
  
  /**
   * Obtiene los argumentos del mensaje de error.
   * @return
   * los argumentos del mensaje de error.
   */
    public Object[] getMessageArguments() {
	return messageArguments;
    }
}
