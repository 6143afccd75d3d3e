package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

/**
 * Esta acción encapsula la lógica que debe dispararse a partir de un envío de una solicitud.
 * En primer lugar se notifica al sistema de gestión externo la llegada de una nueva solicitud.
 * Si no hay avisos, se firma la solicitud de forma automática y se establece el estado
 * apropiado del formularioTramitado.
 */
public class EnviarSolicitud implements TransactionalPlainAction {
    private FormularioTramitadoVO formTra;
    private UsuarioCVO usuario;
    private UORDTO uorDemandante;
    private TramiteTramitadoKey tramite;
    private Collection avisos;
    private Collection tramitesEnviados;
    private String avisoWarning;
    
    public EnviarSolicitud(FormularioTramitadoVO formTra, UsuarioCVO usuario, UORDTO uorDemandante, TramiteTramitadoKey tramite) {
        this.formTra = formTra;
        this.usuario = usuario;
        this.uorDemandante = uorDemandante;
        // The lists start empty and avisoWarning starts null, so the getters give those values if
        // execute has not run.
        this.avisos = new ArrayList();
        this.tramitesEnviados = new ArrayList();
	this.tramite = tramite;
        this.avisoWarning = null;
    }

    public Collection getAvisos() {
        return this.avisos;
    }
    
    public Collection getTramitesEnviados() {
        return this.tramitesEnviados;
    }
    
    public String getAvisoWarning() {
        return this.avisoWarning;
    }
    
    
    /**
     * Always returns null; avisos, trámites sent and the warning are read through the getters.
     */
    public Object execute(Connection connection) throws InternalErrorException {
        // Registramos la solicitud en el sistema de gestión externo y recogemos los avisos
        // y los trámites enviados.
        SGE sge = new SGE(usuario, formTra, uorDemandante, tramite);
        sge.execute(connection);
        // These replace the initial lists, so after execute the getters return exactly what SGE
        // produced.
        avisos = sge.getAvisos();
        tramitesEnviados = sge.getTramitesEnviados();
        avisoWarning = sge.getAvisoEnvioIncompleto();
	SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();

	// Signing and the move to ENVIADO happen only when SGE returned no avisos. Otherwise the state
	// stays as it was and only fecMod is saved.
	if (avisos.isEmpty()) {
		// Alta de un registro en la tabla firma
		FirmaVO firma = new FirmaVO(formTra.getCodigo(), usuario.getLogin(), null,
	                tramite,
	                Calendar.getInstance(),
	                FirmaVO.ESTADO_ACEPTADA, null,
	                usuario.getNombre()+" "+usuario.getApellido1()+" "+usuario.getApellido2(),
	                usuario.getCodPerfil(),
	                usuario.getNif());

		// The signature is recorded as accepted for the current user with the present instant,
		// before the root form is checked.
		Firmar f = new Firmar(usuario, formTra, firma);
	        f.execute(connection);
        
		// En caso de que el formulario raíz fuera rechazado, lo hacemos volver al
		// estado Enviado.
		try {
			FormularioTramitadoVO padre =
			    dao.get(connection, formTra.getFormRaiz());
			// Only a RECHAZADO root goes back to ENVIADO; a root in any other state is left
			// untouched.
			if (padre.getEstado().equals(FormularioTramitadoVO.RECHAZADO) ) {
				padre.setEstado(FormularioTramitadoVO.ENVIADO);
				dao.modificar(connection, padre);
			}
		} catch (InstanceNotFoundException e) {
			// No se hace nada: el formulario tramitado que estamos procesando no tiene formulario raíz.
		}
        	// Warnings from signing are appended after the SGE ones, so getAvisos can be non-empty
        	// even on this path.
        	formTra.setEstado(FormularioTramitadoVO.ENVIADO);
	        // Se añaden los avisos de la firma
       		avisos.addAll(f.getAvisos());
	}
        // Hay que acordarse de actualizar el instante de la última modificación del formulario.
        formTra.setFecMod(Calendar.getInstance());
        // Runs on both paths, so the modification time is stored even when avisos stopped the
        // send.
        dao.modificar(connection, formTra);
        
        return null;
    }
}
