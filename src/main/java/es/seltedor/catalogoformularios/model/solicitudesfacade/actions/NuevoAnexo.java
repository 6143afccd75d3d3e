/*
 * Stores a new attachment through the attachment DAO on the caller's connection and returns what
 * the DAO gives back.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLAnexoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.AnexoVO;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;

public class NuevoAnexo implements TransactionalPlainAction {
    private AnexoVO anexo;

    public NuevoAnexo(AnexoVO anexo) {
        this.anexo = anexo;
    }
    
    public Object execute(Connection connection) throws InternalErrorException {
        SQLAnexoDAO dao = new SQLAnexoDAO();
        
        // The action's result is the value returned by add.
        AnexoVO nuevo = dao.add(connection, anexo);
        
        return nuevo;
    }
}
