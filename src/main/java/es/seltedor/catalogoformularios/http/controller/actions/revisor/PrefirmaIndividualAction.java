/*
 * Processes the reviewer's decision on one form from the pending list held in the session. It
 * reads the form code, the action and the reason from the form bean and requires a reason for
 * actions F, R and P. It then finds the matching entry in the session list and builds a FirmaVO
 * from it and from the session user, which RevisorFacade.prefirmar receives. The same iterator
 * that found the match then decides the forward: "Success" with the next form code, or "FinLista"
 * when the matched entry was the last one.
 */
package es.seltedor.catalogoformularios.http.controller.actions.revisor;

import es.seltedor.catalogoformularios.model.revisor.RevisorFacade;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmasPendientesVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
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

public class PrefirmaIndividualAction extends DefaultAction {

    public PrefirmaIndividualAction() {
        super();
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {
        try {
            Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
            if (log.isDebugEnabled()) log.debug("========= Inicio firma individual ==========");

            HttpSession session = request.getSession(true);
            UsuarioCVO usuario = (UsuarioCVO) session.getAttribute(ConfigurationParametersManager.userInSession);
            // The collection is the one FirmasPendientesRevisarAction stored. One iterator serves
            // both the search loop and the next-item lookup at the end, so both must keep using it
            // in that order.
            Collection firmasPendientes = (Collection) session.getAttribute("firmasPendientes");
            Iterator itFirmasPendientes = firmasPendientes.iterator();

            ActionErrors errors = new ActionErrors();
            // BeanUtils reads these properties by name through reflection. The form bean must
            // therefore expose formulario, accion and motivoRechazo. Reflection failures reach the
            // catch clauses below and are wrapped in InternalErrorException.
            String formulario = BeanUtils.getProperty(form, "formulario");
            String accion = BeanUtils.getProperty(form, "accion");
            String motivo = BeanUtils.getProperty(form, "motivoRechazo");

            // A reason is required only for accion F, R or P. Any other value, null included,
            // skips the check. For example, accion "R" with motivoRechazo "  " trims to length 0
            // and adds the required error.
            if (("F".equals(accion) || "R".equals(accion) || "P".equals(accion)) &&
                (motivo == null || motivo.trim().length() == 0)) {
                errors.add("motivoRechazo", new ActionError("errors.required"));
            }

            if (!errors.isEmpty()) {
                saveErrors(request, errors);
                // Validation errors send the user back to the input page before the list is
                // searched or the facade is called.
                return new ActionForward(mapping.getInput());
            }

            // The decision timestamp is taken once, before the search, and stored in the FirmaVO.
            Calendar hoy = Calendar.getInstance();
            FirmaVO firma = null;
            // The loop ends at the first entry whose form code equals formulario, because firma
            // stops being null. The iterator is left just after that entry.
            while (itFirmasPendientes.hasNext() && firma == null) {
                FirmasPendientesVO firmaPendiente = (FirmasPendientesVO) itFirmasPendientes.next();

                if (firmaPendiente.getFormulario().getCodigo().equals(formulario)) {
                    // The municipality, year, procedure code and occurrence are strings in the
                    // tramite and are turned into ints with Integer.parseInt. A non-numeric value
                    // throws NumberFormatException, which none of the catch clauses below handle.
                    // The signer name joins nombre, apellido1 and apellido2 with single spaces.
                    firma = new FirmaVO(firmaPendiente.getFormulario().getCodigo(),
                                        usuario.getLogin(),
                                        new Integer(firmaPendiente.getTramite().getUor()),
                                        new TramiteTramitadoKey(Integer.parseInt(firmaPendiente.getTramite().getMunicipio()),
                                                                firmaPendiente.getTramite().getProcedimiento(),
                                                                Integer.parseInt(firmaPendiente.getTramite().getEjercicio()),
                                                                firmaPendiente.getTramite().getNumeroExpediente(),
                                                                Integer.parseInt(firmaPendiente.getTramite().getCodTramite()),
                                                                Integer.parseInt(firmaPendiente.getTramite().getOcurrenciaTramite())),
                                        hoy, accion, motivo, usuario.getNombre() + " " + usuario.getApellido1() + " " + usuario.getApellido2(),
                                        usuario.getCodPerfil(), usuario.getNif());
                }
            }

            // el formulario ya no está entre las firmas pendientes de la sesión
            if (firma == null) {
                // The error is keyed on "formulario", and the user returns to the same input page
                // as for a missing reason.
                errors.add("formulario", new ActionError("errors.formularios.required"));
                saveErrors(request, errors);
                return new ActionForward(mapping.getInput());
            }

            RevisorFacade facade = new RevisorFacade();
            // prefirmar receives both the full session user and the built FirmaVO. The session
            // list itself is not changed here, so the processed entry stays in it.
            facade.prefirmar(usuario, firma);
            if (log.isDebugEnabled()) log.debug("========= fin firma individual ==========");
            // The iterator sits just past the matched entry, so next() yields the following
            // pending form. Example: with list [A, B, C] and formulario B, codigo becomes C and
            // the forward is "Success". With formulario C, hasNext() is false and the forward is
            // "FinLista".
            if (itFirmasPendientes.hasNext()) {
                FirmasPendientesVO firmaPendiente = (FirmasPendientesVO) itFirmasPendientes.next();
                request.setAttribute("codigo", firmaPendiente.getFormulario().getCodigo());
                return mapping.findForward("Success");
            } else {
                return mapping.findForward("FinLista");
            }

        } catch (IllegalAccessException iae) {
            // These checked exceptions come only from the BeanUtils.getProperty calls above.
            throw new InternalErrorException(iae);
        } catch (InvocationTargetException ite) {
            throw new InternalErrorException(ite);
        } catch (NoSuchMethodException nsme) {
            throw new InternalErrorException(nsme);
        }
    }
}
