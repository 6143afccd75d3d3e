/*
 * Signs or rejects, in one facade call, every pending form whose code the user selected in the
 * 'formularios' array. Validation needs at least one selected code and, for action "R", a
 * non-blank rejection reason; a failure returns to the input page. Each entry of the session list
 * "firmasPendientes" is compared with every selected code, and each match becomes a FirmaVO built
 * from the entry's procedure data and the session user. The whole batch goes to
 * PortafirmasFacade.firmar. Any returned errors become an InternalErrorException; otherwise the
 * action forwards to "Success".
 */
package es.seltedor.catalogoformularios.http.controller.actions.portafirmas;

import es.seltedor.catalogoformularios.model.portafirmasfacade.PortafirmasFacade;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmasPendientesVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FirmaMasivaAction extends DefaultAction {

    public FirmaMasivaAction() {
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {
        try {
            Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
            if(log.isDebugEnabled())
                log.debug("========= Inicio firma masiva ==========");
            HttpSession session = request.getSession(true);
            UsuarioCVO usuario = (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

            Collection firmasPendientes = (Collection)session.getAttribute("firmasPendientes");
            // The iterator is walked to the end exactly once, and nothing is read from it after
            // signing.
            Iterator itFirmasPendientes = firmasPendientes.iterator();

            ActionErrors errors = new ActionErrors();
            String[] formularios = BeanUtils.getArrayProperty(form,"formularios");
            // An empty selection is reported under the 'formularios' key with its own message key,
            // separate from the reason check.
            if(formularios.length == 0) {
                errors.add("formularios",new ActionError("errors.formularios.required"));
            }
            String accion = BeanUtils.getProperty(form,"accion");
            String motivo = BeanUtils.getProperty(form,"motivoRechazo");
            // Same rule as for single signing: "R" demands a reason that is not empty after
            // trimming.
            if("R".equals(accion) && (motivo == null || motivo.trim().length() == 0)) {
                errors.add("motivoRechazo",new ActionError("errors.required"));
            }
            //Validaciones
            if (!errors.isEmpty()) {
                saveErrors(request, errors);
                return new ActionForward(mapping.getInput());
            }
            // Every signature in the batch carries this one timestamp.
            Calendar hoy = Calendar.getInstance();
            Collection<FirmaVO> firmas = new ArrayList<FirmaVO>();
            while(itFirmasPendientes.hasNext()) {
                FirmasPendientesVO firmaPendiente = (FirmasPendientesVO)itFirmasPendientes.next();
                // For N pending entries and M selected codes the loop makes N×M comparisons. A
                // selected code that matches no entry is ignored, and a code selected twice adds
                // that signature twice.
                for(int i = 0; i < formularios.length; i++) {
                    if(firmaPendiente.getFormulario().getCodigo().equals(formularios[i])) {
                        // Integer.parseInt on the tramite fields throws NumberFormatException for
                        // non-numeric text. That exception is not caught here and ends the whole
                        // batch before anything is sent.
                        firmas.add(new FirmaVO(firmaPendiente.getFormulario().getCodigo(),
                                               usuario.getLogin(),
                                               new Integer(firmaPendiente.getTramite().getUor()),
                                               new TramiteTramitadoKey(Integer.parseInt(firmaPendiente.getTramite().getMunicipio()),
                                                                       firmaPendiente.getTramite().getProcedimiento(),
                                                                       Integer.parseInt(firmaPendiente.getTramite().getEjercicio()),
                                                                       firmaPendiente.getTramite().getNumeroExpediente(),
                                                                       Integer.parseInt(firmaPendiente.getTramite().getCodTramite()),
                                                                       Integer.parseInt(firmaPendiente.getTramite().getOcurrenciaTramite())),
                                               hoy,
                                               accion,
                                               motivo,
                                               usuario.getNombre() + " " + usuario.getApellido1() + " " + usuario.getApellido2(),
                                               usuario.getCodPerfil(),
                                               usuario.getNif()));
                    }
                }
            }
            PortafirmasFacade facade = new PortafirmasFacade();
            // If no entry matched, firmas is empty and is still passed to the facade.
            Collection errores = facade.firmar(usuario,firmas);
            // A non-empty result is cast to ArrayList and attached as causes of the thrown
            // exception, so the success forward is skipped.
            if(!errores.isEmpty()) {
                InternalErrorException e = new InternalErrorException("Error.Portafirmas.Firmar");
                e.addCauses((ArrayList)errores);
                throw e;
            }
            if(log.isDebugEnabled())
                log.debug("========= Fin firma masiva ==========");
            return mapping.findForward("Success");
        }catch(IllegalAccessException e) {
            // Reflection failures from BeanUtils are wrapped in InternalErrorException.
            throw new InternalErrorException(e);
        }catch(InvocationTargetException e) {
            throw new InternalErrorException(e);
        }catch(NoSuchMethodException e) {
            throw new InternalErrorException(e);
        }

    }
}
