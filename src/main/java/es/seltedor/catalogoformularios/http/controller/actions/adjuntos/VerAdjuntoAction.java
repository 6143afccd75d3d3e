/*
 * Struts action that loads a form for display: the form itself, its files and its signatures. All
 * three are fetched from FormularioFacade with the same codigo and stored in request attributes
 * before forwarding to Success.
 */
package es.seltedor.catalogoformularios.http.controller.actions.adjuntos;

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

/**
 * Obtiene todos los datos asociados a un formulario.
 */

public class VerAdjuntoAction extends DefaultAction {

  public ActionForward doExecute (
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws IOException,ServletException,InternalErrorException{

    String codigo = request.getParameter("codigo");
      System.out.println("......parametro codigo="+codigo);
    // The request parameter takes priority. When it is absent, codigo falls back to a request
    // attribute set by an action that ran earlier in the same request.
    if (codigo==null) {
      // The cast assumes the attribute is a String. If neither source is set, codigo stays null
      // and is passed to each facade call as it is.
      codigo = (String) request.getAttribute("codigo");
      System.out.println("......atributo codigo="+codigo);
    }
    FormularioFacade facade = new FormularioFacade();

    request.setAttribute("formulario",facade.getForm(codigo));
    request.setAttribute("ficheros", facade.getFicherosOfForm(codigo));
    request.setAttribute("firmas", facade.getFirmasOfForm(codigo));
    return(mapping.findForward("Success"));
  }

}
