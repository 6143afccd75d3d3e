/*
 * Forwards straight to "Success" without reading the form, the request or the session, so the
 * mapping alone decides which page is shown.
 */
package es.seltedor.catalogoformularios.http.controller.actions.portafirmas;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FirmarAction extends DefaultAction {

    public FirmarAction() {
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {

        return mapping.findForward("Success");

    }
}
