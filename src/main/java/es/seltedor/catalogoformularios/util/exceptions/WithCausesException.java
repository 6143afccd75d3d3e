package es.seltedor.catalogoformularios.util.exceptions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class WithCausesException extends LocalizedException {
    
    /**
     * Holds LocalizedException instances. addCauses must receive only those, or the cast in
     * getLocalizedMessage fails.
     */
    private ArrayList causes = new ArrayList();
    
    public WithCausesException(String specificMessage,Object messageArguments[]) {
        super(specificMessage,messageArguments);
    }
    
    /**
     * Añade una LocalizedException como causa de esta.
     * @param pattern
     * patrón del mensaje.
     * @param messageArguments
     * argumentos del mensaje (debe definirse un array aunque este sea vacio).
     */
    public void addCause(String pattern,Object[] messageArguments) {
        causes.add(new LocalizedException(pattern, messageArguments));
    }
    
    /**
     * Añade el conjunto de causas pasado como parametro al conjunto de causas que implementa esta clase.
     * @param causes
     * causas a añadir.
     */
    public void addCauses(ArrayList causes) {
        this.causes.addAll(causes);
    }
    
    /**
     * Obtiene el mensaje localizado seguido de los mensajes de cada una de sus causas.
     */
    public String getLocalizedMessage(Locale currentLocale) {
	try {
	    ResourceBundle messages = ResourceBundle.getBundle(resourceBundle, currentLocale);	    
	    MessageFormat formatter = new MessageFormat("");
	    formatter.setLocale(currentLocale); 
	    // If any cause key, or the "Causa" key, is missing, the whole message, causes included,
	    // falls back to the main pattern without resources.
	    formatter.applyPattern(messages.getString(pattern));
	    String mensaje = formatter.format(messageArguments);
	    Iterator it = causes.iterator();
	    Object[] params = new Object[1];
	    while (it.hasNext()) {
		LocalizedException me = (LocalizedException) it.next();
		// The same formatter is reused. Each cause is formatted and then wrapped by the "Causa"
		// pattern as argument {0}, and the results are appended in insertion order.
		formatter.applyPattern(messages.getString(me.getPattern()));
		String msgCause = formatter.format(me.getMessageArguments());		
		formatter.applyPattern(messages.getString("Causa"));
		params[0] = msgCause;
		mensaje += formatter.format(params);		 
	    }
	    return mensaje;
	} catch (Exception es) {
	    return this.messageWithOutResource(pattern, messageArguments); 
	}
    }
    
    public String toString() {
    	// toString is always Spanish, whatever the default locale.
    	return this.getLocalizedMessage(new Locale("es"));
    }
}
