package es.seltedor.catalogoformularios.util.exceptions;

/**
 * Excepción que modela un error interno (SQL, servicios web, análisis de datos...), que se muestra en la
 * página de error con su mensaje localizado y sus causas.
 */
public class InternalErrorException extends WithCausesException {

    /**
     * Envuelve una excepción técnica: su texto es el argumento {0} del mensaje genérico de error.
     */
    public InternalErrorException(Exception exception) {
        // exception must not be null, because toString is called on it. The cause is kept so that
        // stack traces show the original error.
        super(GENERAL_ERROR, new Object[] {exception.toString()});
        initCause(exception);
    }

    public InternalErrorException(String specificMessage) {
        // Message key with no arguments.
        super(specificMessage, new Object[0]);
    }

    public InternalErrorException(String specificMessage, Object messageArguments[]) {
        super(specificMessage, messageArguments);
    }
}
