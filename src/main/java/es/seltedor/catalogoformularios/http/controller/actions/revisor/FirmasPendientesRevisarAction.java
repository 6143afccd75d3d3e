/*
 * Loads the logged-in user's pending signatures and stores them in the session under
 * "firmasPendientes". PrefirmaIndividualAction later reads that same collection and walks through
 * it.
 */
package es.seltedor.catalogoformularios.http.controller.actions.revisor;

import es.seltedor.catalogoformularios.model.revisor.RevisorFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FirmasPendientesRevisarAction extends DefaultAction {

    public FirmasPendientesRevisarAction() {
        super();
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {
        // getSession(true) creates a session when none exists. The user object is then read from
        // the attribute named by ConfigurationParametersManager.userInSession.
        HttpSession session = request.getSession(true);
        UsuarioCVO usuario = (UsuarioCVO) session.getAttribute(ConfigurationParametersManager.userInSession);
        RevisorFacade facade = new RevisorFacade();

        // The collection replaces any earlier list for this session. Its elements are the
        // FirmasPendientesVO entries that PrefirmaIndividualAction iterates.
        session.setAttribute("firmasPendientes", facade.getFirmasPendientes(usuario.getUsuarioSGE()));

        return mapping.findForward("Success");
    }
}
