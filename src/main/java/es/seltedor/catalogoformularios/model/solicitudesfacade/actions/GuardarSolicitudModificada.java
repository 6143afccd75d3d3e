/*
 * Saves changes to an existing processed form from the data of a submitted XML document. It loads
 * the form by the code in the document and resolves the requesting unit from its visible code. It
 * then overwrites the subject, data, state and modification time and persists the form. If the
 * unit is not found, the form is still saved, but as ERRONEO, and a localized warning is collected
 * for getAvisos.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.model.usuario.dao.AdaptadorUORsDAO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.LocalizedException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Esta acción se usa para tratar con una solicitud que ya existía
 * y que se está modificando.
 */
public class GuardarSolicitudModificada implements TransactionalPlainAction {
	private DatosFormularioPDF xml;
	/**
	 * Warnings added by execute; stays empty when the requesting unit is resolved.
	 */
	private ArrayList<LocalizedException> avisos;
	/**
	 * Set by execute only when the unit lookup succeeds; otherwise it remains null for
	 * getUorDemandante.
	 */
	private UORDTO uorDemandante;
	
	public GuardarSolicitudModificada(DatosFormularioPDF xml) {
		this.xml = xml;
		avisos = new ArrayList();
		uorDemandante = null;
	}
	
	public UORDTO getUorDemandante() {
        	return uorDemandante;
	}

	public ArrayList getAvisos() {
		return avisos;
	}
	
	
	public Object execute(Connection connection) throws InternalErrorException {
		try {
			SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
			// Obtengo el formulario que modificar.
			FormularioTramitadoVO form = dao.get(connection, xml.getDatosFormulario().codigo);
	        	// Starts as PENDIENTE and drops to ERRONEO if the unit lookup fails. Either way,
	        	// the stored state is replaced, whatever it was before.
	        	String estado = FormularioTramitadoVO.PENDIENTE;
        		String codVisDemandante = xml.getDatosDefinicion().codVisDemandante;
			AdaptadorUORsDAO uorsDao = new AdaptadorUORsDAO();
			try {
			    // Trato con el código visible para buscar dentro de la tabla de las UORs del sistema de gestión externo.
			    uorDemandante = uorsDao.findByCodigoVisible(codVisDemandante);
                            // This is the only place the demandante changes, so after a failed
                            // lookup the form keeps its previous demandante.
                            form.setDemandante(Integer.parseInt(uorDemandante.getUor_cod()));
			} catch (InstanceNotFoundException e) {
			    estado = FormularioTramitadoVO.ERRONEO;
			    Object[] params = new Object[1];
			    params[0] = codVisDemandante;
			    LocalizedException warning = new LocalizedException("Error.Demandante", params);
			    avisos.add(warning);
				// Debo registrar en el log.
			    Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
			    log.error(warning.getLocalizedMessage());
			}
			
			form.setAsunto(xml.getDatosFormulario().asunto);
			form.setDatos(xml.toTextXML());
			form.setEstado(estado);
			form.setFecMod(Calendar.getInstance());
			dao.modificar(connection, form);
			return form;
		} catch (InstanceNotFoundException dfe) {
			// El formulario tramitado que se quería modificar no existe.
			throw new InternalErrorException(dfe);
		}
	}
}
