/*
 * Prepares the choice of unit for sending a form. Using the session's user and the codigo
 * parameter, it asks UsuarioFacade for that user's permission entries for sending that form. It
 * puts the result, the user, the form code and the opcion parameter on the request and then
 * forwards to "Success".
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioInfoPermisosVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SeleccionUnidadAction extends DefaultAction
{

	public SeleccionUnidadAction()
	{
	}

	public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		HttpSession session = request.getSession(true);
		UsuarioCVO usuario = (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

		String codFormulario = request.getParameter("codigo");
		String opcion = request.getParameter("opcion");


		// The list stays empty when the facade call fails, so the view still receives a list.
		ArrayList<UsuarioInfoPermisosVO> listaInformacionUsuario = new ArrayList<UsuarioInfoPermisosVO>();

		try
		{
			UsuarioFacade usuarioFacade = new UsuarioFacade();
			listaInformacionUsuario = usuarioFacade.obtenerInformacionUsuarioEnvioSolicitud(codFormulario,usuario.getLogin());
		}
		catch(InternalErrorException ie)
		{
			ie.printStackTrace();
			// A facade failure does not stop the page: the message goes into "error" and the empty
			// list is shown.
			request.setAttribute("error",ie.getMessage());
		}

		request.setAttribute("usuario",usuario);
		request.setAttribute("permisosUsuario",listaInformacionUsuario);
		// Both parameters are passed on unchanged, even when null, so the next view can carry them
		// forward.
		request.setAttribute("codFormulario",codFormulario);
		request.setAttribute("opcion",opcion);

		return mapping.findForward("Success");
	}
}
