/*
 * Signs or rejects one pending form taken from the "firmasPendientes" list that
 * FirmasPendientesAction stores in the session, then moves on to the next one. The form's
 * 'formulario' code picks the entry, 'accion' says what to do, and 'motivoRechazo' is required
 * when accion is "R". A FirmaVO is built from the entry's procedure data and the logged-in user,
 * then sent to PortafirmasFacade.firmar; any returned warnings become an InternalErrorException.
 * The same iterator then picks the forward: "Success" with the next pending code, or "FinLista"
 * when the list is exhausted.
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

public class FirmaIndividualAction extends DefaultAction {

    public FirmaIndividualAction() {
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {
        try {
            Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
            if(log.isDebugEnabled())
                log.debug("========= Inicio firma individual ==========");
            HttpSession session = request.getSession(true);
            // The session user supplies the login, the name parts, the profile and the NIF copied
            // into the FirmaVO.
            UsuarioCVO usuario = (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

            Collection firmasPendientes = (Collection)session.getAttribute("firmasPendientes");
            // The iterator is created before validation and reused after signing. The search loop
            // stops right after the match, so the iterator then points at the entry that follows
            // the signed one.
            Iterator itFirmasPendientes = firmasPendientes.iterator();

            ActionErrors errors = new ActionErrors();
            String formulario = BeanUtils.getProperty(form,"formulario");
            String accion = BeanUtils.getProperty(form,"accion");
            String motivo = BeanUtils.getProperty(form,"motivoRechazo");
            // A rejection ("R") must carry a non-blank reason, while "A" or any other action needs
            // none. For example, a motivo of three spaces trims to length 0 and is reported as
            // required.
            if("R".equals(accion) && (motivo == null || motivo.trim().length() == 0)) {
                errors.add("motivoRechazo",new ActionError("errors.required"));
            }
            //Validaciones
            if (!errors.isEmpty()) {
                saveErrors(request, errors);
                // On a validation failure the errors are saved and control returns to the
                // mapping's input page before anything is signed.
                return new ActionForward(mapping.getInput());
            }
            Calendar hoy = Calendar.getInstance();
            FirmaVO firma = null;
            // Stops at the first entry whose form code equals the requested one, so a later entry
            // with the same code is not signed in this request.
            while(itFirmasPendientes.hasNext() && firma == null) {
                FirmasPendientesVO firmaPendiente = (FirmasPendientesVO)itFirmasPendientes.next();
                if(firmaPendiente.getFormulario().getCodigo().equals(formulario)) {
                    // The tramite values are parsed with Integer.parseInt to build the key, and a
                    // non-numeric municipio, ejercicio, tramite code or occurrence throws
                    // NumberFormatException out of this method. The signer name joins the name and
                    // both surnames with single spaces.
                    firma = new FirmaVO(firmaPendiente.getFormulario().getCodigo(),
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
                                        usuario.getNif());
                }
            }
            PortafirmasFacade facade = new PortafirmasFacade();
            // firmar returns a collection of warnings, and an empty one means success. A non-empty
            // one is cast to ArrayList and attached as the causes of the thrown exception, so no
            // forward is returned.
            Collection avisos = facade.firmar(usuario,firma);
            if(!avisos.isEmpty()) {
                InternalErrorException e = new InternalErrorException("Error.Portafirmas.Firmar");
                e.addCauses((ArrayList)avisos);
                throw e;
            }
            if(log.isDebugEnabled())
                log.debug("========= fin firma individual ==========");
            // Entries were consumed only up to the match, so this next element is the one right
            // after the signed entry in list order. Its code goes to the next page as request
            // attribute "codigo".
            if(itFirmasPendientes.hasNext())
            {
                FirmasPendientesVO firmaPendiente = (FirmasPendientesVO)itFirmasPendientes.next();
                request.setAttribute("codigo",firmaPendiente.getFormulario().getCodigo());
                return mapping.findForward("Success");
            }
            else
                return mapping.findForward("FinLista");
        }catch(IllegalAccessException e) {
            // Reflection failures while reading form properties are wrapped in
            // InternalErrorException, as the method's signature requires.
            throw new InternalErrorException(e);
        }catch(InvocationTargetException e) {
            throw new InternalErrorException(e);
        }catch(NoSuchMethodException e) {
            throw new InternalErrorException(e);
        }

    }
}
