package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.InstanciaKey;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.NotAllowActionException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

/**
 * Esta acción encapsula lo que debe hacerse para tramitar todos los formularios asociados a un expediente
 * cuyo estado en el sistema de gestión externo sea finalizado.
 */
public class FinalizarFormularios implements TransactionalPlainAction {
    /**
     * A null or empty organizacion means the one-argument InstanciaKey constructor is used, which
     * reads configuration.
     */
    private String instancia;
    private String organizacion = null;
    
    public FinalizarFormularios(String instancia) {
        this.instancia = instancia;
    }

    public FinalizarFormularios(String instancia, String organizacion) {
        this.instancia = instancia;
        this.organizacion = organizacion;
    }
    
    public Object execute(Connection connection) throws InternalErrorException, NotAllowActionException {
	    SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
	    // Se borran los formularios de este expediente que estén en pendiente o erróneo;
	    // los enviados pasan a tramitados.
	    InstanciaKey key;
	    if (organizacion != null && !organizacion.equals("")) {
		    key = new InstanciaKey(instancia, organizacion);
	    } else {
		    key = new InstanciaKey(instancia);
	    }
	    // instancia must start with a numeric year before "/", or parseInt throws
	    // NumberFormatException.
	    Collection forms = dao.findAllFormsOfExpediente(connection, key);
	    Iterator it = forms.iterator();
	    while (it.hasNext()) {
		    FormularioTramitadoVO form = (FormularioTramitadoVO) it.next();
		    if (form.getEstado().equals(FormularioTramitadoVO.PENDIENTE) ||
			form.getEstado().equals(FormularioTramitadoVO.ERRONEO)) {
			    // A deleted form stays in the collection and is still passed to modificar below.
			    dao.delete(connection, form.getCodigo());
		    } else {
			    // Every kept form gets a new fecMod. Only ENVIADO becomes TRAMITADO; other states
			    // are kept.
			    form.setFecMod(Calendar.getInstance());
			    if (form.getEstado().equals(FormularioTramitadoVO.ENVIADO)) {
				    form.setEstado(FormularioTramitadoVO.TRAMITADO);
			    }
		    }
	    }
	    // A single update for the whole collection, made after the loop.
	    dao.modificar(connection, forms);
	    return null;
    }
}
