/*
 * Loads the logged-in user's pending signatures into the session under "firmasPendientes", the
 * list the single and batch signing actions iterate later. It also resets the form to action "A"
 * with an empty rejection reason, then forwards to "Success".
 */
package es.seltedor.catalogoformularios.http.controller.actions.portafirmas;

import es.seltedor.catalogoformularios.model.portafirmasfacade.PortafirmasFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FirmasPendientesAction extends DefaultAction {

    public FirmasPendientesAction() {
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {

        HttpSession session = request.getSession(true);
        UsuarioCVO usuario = (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);
        PortafirmasFacade facade = new PortafirmasFacade();
        // The query is keyed by the user's SGE value, not the login. Each visit replaces the
        // stored list, so signing works against the list from the latest load.
        session.setAttribute("firmasPendientes",facade.getFirmasPendientes(usuario.getUsuarioSGE()));
        try{
            // Defaulting to "A" means no rejection reason is demanded unless the user switches to
            // "R". Any exception while setting these properties is swallowed and the forward still
            // happens.
            BeanUtils.setProperty(form,"accion","A");
            BeanUtils.setProperty(form,"motivoRechazo","");
        } catch(Exception e){}
        return mapping.findForward("Success");
    }
}
