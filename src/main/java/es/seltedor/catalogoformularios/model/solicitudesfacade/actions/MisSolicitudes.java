package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.NonTransactionalPlainAction;

import java.sql.Connection;

/**
 * Read-only listing, so it runs as a non-transactional action.
 */
public class MisSolicitudes implements NonTransactionalPlainAction {
    private UsuarioCVO usuario;
    private String[] estados;
    
    public MisSolicitudes(UsuarioCVO usuario, String[] estados) {
        this.usuario = usuario;
        this.estados = estados;
    }
    
    public Object execute(Connection connection) throws InternalErrorException {
        // Se pide todos los formularios cuyo códUsuario sea el pasado como parámetro y que se 
        // encuentren en un cierto estado.
        SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
        
        // Filters by the user's login and the given states; the estados array is handed to the DAO
        // as is.
        return dao.findSolicitudesByUsuarioEstado(connection, usuario.getLogin(), estados);
    }
}
