/*
 * Deletes one processed form by its code through the form DAO, using the caller's connection, and
 * always returns null.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;

public class BorrarFormulario implements TransactionalPlainAction {
    /**
     * Code of the form to delete, passed unchanged to the DAO.
     */
    private String codForm;
    
    public BorrarFormulario(String codForm) {
        this.codForm = codForm;
    }
    
    public Object execute(Connection connection) throws InternalErrorException {
        SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
        
        dao.delete(connection, codForm);
        
        return null;
    }
}
