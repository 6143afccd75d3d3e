/*
 * Deletes a form: the request parameter codigo is passed unchanged, as a string, to
 * FormularioFacade.borrarFormulario, and then control forwards to the Success target. An
 * InternalErrorException from the facade propagates out of doExecute.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BorrarFormularioAction extends DefaultAction {
    public BorrarFormularioAction() {
        super();
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {

        String codigo = request.getParameter("codigo");

        FormularioFacade sf = new FormularioFacade();
        // If the parameter is missing, a null codigo is passed on as it is.
        sf.borrarFormulario(codigo);

        return mapping.findForward("Success");
    }
}
