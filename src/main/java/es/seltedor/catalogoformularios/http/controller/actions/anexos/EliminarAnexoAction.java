/*
 * Struts action that removes one attachment from a form. It takes the form code from the form
 * parameter and the attachment number from anexo. It then asks
 * FormularioFacade.getPermisoSolicitud whether the session user may change that request. Only if
 * allowed does it delete the attachment, set codigo and forward to Success; otherwise it forwards
 * to Fail and deletes nothing.
 */
package es.seltedor.catalogoformularios.http.controller.actions.anexos;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EliminarAnexoAction extends DefaultAction{

  public ActionForward doExecute (
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws IOException,ServletException,InternalErrorException {

        String formulario = request.getParameter("form");
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric anexo, and
        // nothing here catches it.
        int codigo = Integer.parseInt(request.getParameter("anexo"));

        FormularioFacade facade = new FormularioFacade();
        // solo el usuario de la solicitud puede quitarle anexos
        UsuarioCVO usuario = (UsuarioCVO) request.getSession(true).getAttribute(ConfigurationParametersManager.userInSession);
        // The permission check must stay ahead of eliminarAnexo, because once the delete call runs
        // there is no later check.
        if (!facade.getPermisoSolicitud(formulario, usuario)) return mapping.findForward("Fail");
        facade.eliminarAnexo(formulario,codigo);
        request.setAttribute("codigo",formulario);
        return mapping.findForward("Success");


    }


}
