package es.seltedor.catalogoformularios.util.exceptions;

/**
 * Excepción que modela un error provocado por el usuario. El programador lo debe tratar de forma que indique 
 * un simple aviso al usuario.
 */
public class WarningException extends WithCausesException {
     
    /**
     * Caught separately by DefaultAction and shown as a warning rather than an internal error.
     */
    public WarningException(String specificMessage,Object messageArguments[]) {
        super(specificMessage,messageArguments);
    }
 
}
