/*
 * Signs a user in from the loginName and psw parameters and stores the UsuarioCVO from
 * UsuarioFacade.loginUsuario in the session under the configured key. Whether or not sign-in
 * succeeds, it then refreshes shared static fields on ConfigurationParametersManager: two URLs
 * from configuration and a server path derived from the web application's real path. A failed
 * check records an ActionMessage and the exception text under "error" and returns to the mapping's
 * input page. Otherwise it forwards to "Success".
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.config.MissingConfigurationParameterException;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class LoginAction extends DefaultAction{
	
	public ActionForward doExecute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException, InternalErrorException {

		String login = request.getParameter("loginName");
		Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		if (log.isDebugEnabled()) log.debug("Login usuario '" + login + "'");

		

		ActionErrors errors = new ActionErrors();
		try {
			UsuarioFacade facade = new UsuarioFacade();
			// el usuario entra solo si su contraseña es correcta
			String autenticado = null;
			try {
				// An internal error from the credential check is only logged as a warning. It
				// leaves autenticado null, so it ends in the same not-found path as wrong
				// credentials.
				autenticado = facade.existeUsuario(login, request.getParameter("psw"));
			} catch (InternalErrorException e) {
				if (log.isWarnEnabled()) log.warn(e.getMessage());
			}
			if (autenticado == null) throw new InstanceNotFoundException("ErrorMessages.UserNotFound", login, "Usuario");
			// The value returned by existeUsuario, not the typed login name, is what loginUsuario
			// receives.
			UsuarioCVO vo = facade.loginUsuario(autenticado);
			HttpSession session = request.getSession();
			session.setAttribute(ConfigurationParametersManager.userInSession, vo);
			if (log.isDebugEnabled()) log.debug("Usuario en session=" + vo);
		}
		catch (InstanceNotFoundException e) {
			// Adding this message is what makes errors non-empty, which selects the return to the
			// input page at the end.
			errors.add("loginName", new ActionMessage("ErrorMessages.loginName.notFound"));
			
			e.printStackTrace();
			request.setAttribute("error", e.getMessage());
		}
		try{

			// These static fields are shared by every request. If a parameter is missing, the
			// exception leaves that field and any later one in this block at their earlier values.
			ConfigurationParametersManager.urlServidor = ConfigurationParametersManager.getParameter("url.servidorSW");
			ConfigurationParametersManager.urlAplicacion = ConfigurationParametersManager.getParameter("servidorPlantillas");
		} catch (MissingConfigurationParameterException e){
			e.printStackTrace();
		}
		
		// Example: real path C:\srv\webapps\catalogo with context path /catalogo becomes
		// C:/srv/webapps/catalogo. indexOf finds /catalogo at 14, and substring(0, 15) keeps
		// C:/srv/webapps/ with its trailing slash.
		String realPath = this.getServlet().getServletContext().getRealPath("");
		// Backslashes become slashes so that the context path, which uses slashes, can be found
		// inside the real path.
		realPath = realPath.replace('\\','/');
		int fin = realPath.indexOf(request.getContextPath());
		realPath = realPath.substring(0,fin+1);
		ConfigurationParametersManager.pathServidor = realPath;
		 log.debug("urlServidor = " + ConfigurationParametersManager.urlServidor+"pathSevidor="+ConfigurationParametersManager.pathServidor);
		

		// Errors are only non-empty after a failed sign-in.
		if (errors.isEmpty()) {

			return mapping.findForward("Success");
		} else {
			this.saveErrors(request,errors);
			return new ActionForward(mapping.getInput());
		}
	}

}
