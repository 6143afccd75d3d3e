/*
 * Shows the signed-in user's information. It takes the user object stored in the session under the
 * configured key and asks UsuarioFacade for that login's permission entries. It puts both on the
 * request as "usuario" and "permisosUsuario" before forwarding to "Success". A facade failure is
 * printed and rethrown, so no forward is returned in that case.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioInfoPermisosVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InformacionUsuarioAction extends DefaultAction
{

	public InformacionUsuarioAction()
	{
	}

	public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, InternalErrorException
	{

		HttpSession session = request.getSession(true);
		// Expects the user object placed in the session at login under the userInSession key.
		UsuarioCVO usuario = (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

		// This empty list is replaced by the facade's result whenever the call succeeds.
		ArrayList<UsuarioInfoPermisosVO> listaInformacionUsuario = new ArrayList<UsuarioInfoPermisosVO>();

		try
		{
			UsuarioFacade usuarioFacade = new UsuarioFacade();
			listaInformacionUsuario = usuarioFacade.obtenerInformacionUsuario(usuario.getLogin());
		}
		catch(InternalErrorException ie)
		{
			// The stack trace is printed here and the exception is still rethrown, so the caller's
			// error handling takes over.
			ie.printStackTrace();
			throw ie;
		}

		request.setAttribute("usuario",usuario);
		request.setAttribute("permisosUsuario",listaInformacionUsuario);

		return mapping.findForward("Success");
	}
}
