/*
 * Links a processed form to the expediente instance its entrada already points to, so that every
 * part of the form shares one instance number. It looks the instance up on the given connection.
 * Only if one is found does it store it in the form and persist the form.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLInstanciaDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.InstanciaKey;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;

public class CompletarFormulario implements TransactionalPlainAction {
    private FormularioTramitadoVO formTra;    
        
    public CompletarFormulario(FormularioTramitadoVO formTra) {
        this.formTra = formTra;
    }
    
    public Object execute(Connection connection) throws InternalErrorException {
        // Antes de completar el formulario debemos preocuparnos sobre la invariante que establece que todos los componentes
        // del formulario deben apuntar al mismo número de instancia.
        SQLInstanciaDAO dao = new SQLInstanciaDAO();
        InstanciaKey instancia = dao.getInstanciaDeEntrada(connection, formTra.getEntrada());
        // With no instance for the entrada, nothing is written and the form is returned as it
        // came.
        if (instancia != null) {
            formTra.setInstancia(instancia);
            SQLFormularioTramitadoDAO daof = new SQLFormularioTramitadoDAO();
            daof.modificar(connection, formTra);
        }
        
        
        // Returns the object given to the constructor, modified in place when an instance was
        // found.
        return formTra;
    }
}
