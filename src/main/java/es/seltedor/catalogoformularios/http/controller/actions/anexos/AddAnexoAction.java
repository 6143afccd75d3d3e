/*
 * Struts action that attaches an uploaded file to a form. It takes the form code, description and
 * uploaded file from FileAddForm and builds an AnexoVO. It stores the AnexoVO through
 * FormularioFacade.addAnexo and sets codigo to the form code before forwarding to Success.
 */
package es.seltedor.catalogoformularios.http.controller.actions.anexos;

import es.seltedor.catalogoformularios.http.controller.forms.FileAddForm;
import es.seltedor.catalogoformularios.model.solicitudes.vo.AnexoVO;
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

public class AddAnexoAction extends DefaultAction {

  public ActionForward doExecute (
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException,InternalErrorException {
    try{


        FileAddForm fileAddForm = (FileAddForm) form;
        FormularioFacade fac = new FormularioFacade();
        // If getFile() returns null, the NullPointerException this raises is caught by the generic
        // handler and wrapped in InternalErrorException.
        AnexoVO vo = new AnexoVO(fileAddForm.getFormulario(),0,fileAddForm.getDescripcion(),fileAddForm.getFile().getContentType(),fileAddForm.getFile().getFileData());
        fac.addAnexo(vo);
        request.setAttribute("codigo", fileAddForm.getFormulario());

    } catch (InternalErrorException e) {
      // InternalErrorException is rethrown directly so it is not wrapped a second time.
      throw e;
    } catch (Exception ee) {
        throw new InternalErrorException(ee);
    }

    return (mapping.findForward("Success"));

  }

}
