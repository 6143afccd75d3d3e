/*
 * Lists the forms the user in session can start a new request for. It asks
 * FormularioFacade.getNuevasSolicitudes and exposes the collection as the request attribute nuevas
 * for the Success view.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CatalogoAction extends DefaultAction {

    public CatalogoAction() {
        super();
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The user is read from the session under the configured key and passed to the facade as
        // it is.
        HttpSession session = request.getSession(true);

        UsuarioCVO usuario =
            (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

        FormularioFacade sf = new FormularioFacade();

        Collection nuevas = sf.getNuevasSolicitudes(usuario);

        request.setAttribute("nuevas", nuevas);

        return mapping.findForward("Success");
    }
}
