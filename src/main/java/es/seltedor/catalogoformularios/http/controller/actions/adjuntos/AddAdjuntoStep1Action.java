/*
 * Struts action for the first step of adding an attachment. It reads the root form number and
 * tfCod from the request and asks FormularioFacade for the new attachments that fit that form,
 * given the session's tramites collection. It puts both in request attributes and forwards to
 * Success.
 */
package es.seltedor.catalogoformularios.http.controller.actions.adjuntos;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddAdjuntoStep1Action extends DefaultAction {

  public ActionForward doExecute (
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception {

    HttpSession session = request.getSession(true);
    // Integer.parseInt throws NumberFormatException when fdfRaiz is missing or not numeric, so the
    // request fails before the facade is called.
    int fdfRaiz = Integer.parseInt(request.getParameter("fdfRaiz"));
    String tfCod = request.getParameter("tfCod");
    FormularioFacade sf = new FormularioFacade();
    Collection tramites = (Collection) session.getAttribute("tramites");

    Collection adjuntos = sf.getNewsAdjuntosOfForm(fdfRaiz,tramites);

    request.setAttribute("adjuntos", adjuntos);
    request.setAttribute("tfCod", tfCod);
    return(mapping.findForward("Success"));
  }

}
