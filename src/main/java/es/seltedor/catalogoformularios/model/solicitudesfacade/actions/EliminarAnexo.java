/*
 * Deletes one attachment through the attachment DAO on the caller's connection, and always returns
 * null.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLAnexoDAO;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;

public class EliminarAnexo implements TransactionalPlainAction {
    private String formulario;
    /**
     * Attachment number within the form; together with formulario it selects the attachment to
     * delete.
     */
    private int anexo;
    
    public EliminarAnexo(String formulario, int anexo) {
        this.formulario = formulario;
        this.anexo = anexo;
    }
    
    public Object execute(Connection connection) throws InternalErrorException {
        SQLAnexoDAO dao = new SQLAnexoDAO();
        
        dao.delete(connection, formulario, anexo);
        
        return null;
    }
}
