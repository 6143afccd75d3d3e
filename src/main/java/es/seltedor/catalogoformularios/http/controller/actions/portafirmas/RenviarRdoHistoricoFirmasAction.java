/*
 * Redisplays the last signature-history result without running a new query. It copies the search
 * type saved in the session back into the form and moves the stored result collection from the
 * session into the request under "rdoHistoricoFirmas".
 */
package es.seltedor.catalogoformularios.http.controller.actions.portafirmas;

import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RenviarRdoHistoricoFirmasAction extends DefaultAction
{
  public RenviarRdoHistoricoFirmasAction() {
  }

  public ActionForward doExecute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)  throws Exception {

    HttpSession session = request.getSession(true);
    // doExecute declares throws Exception, so a reflection failure here is not caught and
    // propagates to the caller.
    BeanUtils.setProperty(form,"tipoBusqueda",session.getAttribute("tipoBusqueda"));
    Collection rdo = (Collection)session.getAttribute("rdoHistoricoFirmas");
    request.setAttribute("rdoHistoricoFirmas",rdo);

    return mapping.findForward("Success");
  }

}
