/*
 * Redisplays a list kept in the session. It copies the "solicitudes" collection to the request as
 * "mias" and restores the form's filtrarestado property from the session's "festado" value before
 * forwarding to "Success".
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RenviarSolicitudesAction extends DefaultAction{

	
	public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	
		HttpSession session = request.getSession(true);
		Collection mias = (Collection)session.getAttribute("solicitudes");
		request.setAttribute("mias", mias);
		// BeanUtils sets the property by name through reflection with type conversion, so the form
		// bean needs a writable filtrarestado property.
		BeanUtils.setProperty(form,"filtrarestado",session.getAttribute("festado"));
		return mapping.findForward("Success");	
	}

}
