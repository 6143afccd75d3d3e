/*
 * Ends the user's session and forwards to a name read from the tipoLogout key of the common
 * resource bundle. Both static fields are read once, when the class is loaded, so a change to that
 * key takes effect only on a new load.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogoutAction extends DefaultAction{

    protected static ResourceBundle config = ResourceBundle.getBundle("common");
	protected static String tipoSalida = config.getString("tipoLogout");

	
	public ActionForward doExecute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException, InternalErrorException {

		// getSession(true) creates a session when the request has none, so there is always one to
		// invalidate.
		HttpSession session = request.getSession(true);
		session.invalidate();
		return mapping.findForward(tipoSalida);
	}
	
}
