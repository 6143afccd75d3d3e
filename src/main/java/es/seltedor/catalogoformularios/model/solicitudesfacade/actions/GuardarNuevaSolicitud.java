package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.model.tramite.dao.SQLTramiteDAO;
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
 * Esta acción se usa para tratar con una solicitud que todavía no existía en sistema,
 * la cual debe ser registrada a partir de los datos de un documento xml.
 * Para modificar una solicitud existente se emplea la acción GuardarSolicitudModificada.
 */
public class GuardarNuevaSolicitud implements TransactionalPlainAction {
    private DatosFormularioPDF xml;
    private ArrayList<LocalizedException> avisos;
    private UORDTO uorDemandante;
            
    public GuardarNuevaSolicitud(DatosFormularioPDF xml) {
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
        int definicionFormulario = xml.getDatosDefinicion().codigo;
        // This fallback demandante must be numeric, or parseInt throws before any lookup. It is
        // only replaced when the visible code resolves to a UOR.
        int demandante = Integer.parseInt(xml.getDatosUsuario().getGrupoNivel2());
        // El estado va a ser Pendiente si todo va bien, es decir, si ha podido calcularse un demandante
        // válido para el formulario. En cambio, va a ser Erróneo si no.
        String estado = FormularioTramitadoVO.PENDIENTE;
        
        String codVisDemandante = xml.getDatosDefinicion().codVisDemandante;
        AdaptadorUORsDAO uorsDao = new AdaptadorUORsDAO();
        // An unknown visible code does not stop the save. The form is still stored, with state
        // ERRONEO and the fallback demandante.
        try {
            // Trato con el código visible para buscar dentro de la tabla de las UORs del sistema de gestión externo.
            uorDemandante = uorsDao.findByCodigoVisible(codVisDemandante);
            demandante = Integer.parseInt(uorDemandante.getUor_cod());
        } catch (InstanceNotFoundException e) {
            estado = FormularioTramitadoVO.ERRONEO;
                Object[] params = new Object[1];
                params[0] = codVisDemandante;
                // The warning carries the visible code. It is both returned through getAvisos and
                // logged.
                LocalizedException warning = new LocalizedException("Error.Demandante", params);
                avisos.add(warning);
                // Debo registrar en el log.
                Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
                log.error(warning.getLocalizedMessage());
        }
        // El formulario raíz es null porque todavía no depende de ningún otro formulario.
        String formRaiz = null;
        // El tipo se toma de la definición del formulario.
        String tipo = xml.getDatosDefinicion().tipo; 
        String codUsu = xml.getDatosUsuario().getLogin();
        // Se pone el momento presente de la ejecución.
        Calendar fecha = Calendar.getInstance();
        
        // Los datos son el contenido del documento xml.
        String datos = xml.toTextXML();
        String asunto = xml.getDatosFormulario().asunto;
        String procedimiento = xml.getDatosDefinicion().procedimiento;
        SQLTramiteDAO tdao = new SQLTramiteDAO();
        // The alias is prefixed to the definition name, e.g. "ABC" and "Alta" give "ABC - Alta". A
        // null alias is concatenated as "null".
        String alias = tdao.getAliasProcedimiento(connection, procedimiento);
        System.out.println("---GuardarNuevoSolicitud:alias=" + alias);
        // The same Calendar instance is passed in two date positions, so both hold the same
        // moment.
        FormularioTramitadoVO form = new FormularioTramitadoVO(null, definicionFormulario,
                         demandante, 0, null,
                         asunto, formRaiz, tipo, codUsu,
                         null, null, fecha, null, fecha, estado, datos);
        // Se pasa el alias del procedimiento junto al nombre de la definición
        SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
        // From here on, the form returned by nuevo is used, not the one built above.
        form = dao.nuevo(connection, form, xml.getDatosDefinicion().version,
                alias + " - " + xml.getDatosDefinicion().nombre, xml.getDatosDefinicion().codigoVisible);
        
        // A null result means the demandante was not resolved, although the form was saved as
        // ERRONEO.
        if (uorDemandante == null)  return null;
        else return form;
    }
}
