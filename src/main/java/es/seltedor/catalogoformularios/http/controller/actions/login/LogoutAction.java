/*
 * Ends the user's session: when the loadUserForms setting borradoUsuario is "si", it deletes the
 * logged-in user stored in the session by LoginAction through UsuarioFacade. It then invalidates
 * the session and forwards to the forward named by the common setting tipoLogout.
 */
package es.seltedor.catalogoformularios.http.controller.actions.login;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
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

/**
 * Action de cierre de sesión que, según configuración, borra el usuario de la bbdd de formularios.
 *
 */
public class LogoutAction extends DefaultAction{

  /**
   * Both bundles and their keys are read once, when the class loads, and are shared by every
   * request. A missing bundle or key makes class initialisation fail, and a changed value needs a
   * reload.
   */
  protected static ResourceBundle config = ResourceBundle.getBundle ("common");
  protected static String tipoSalida = config.getString("tipoLogout");
  
  protected static ResourceBundle configUser = ResourceBundle.getBundle ("loadUserForms");
  protected static String borradoUsuario = configUser.getString("borradoUsuario");


  public ActionForward doExecute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
      throws IOException, ServletException, InternalErrorException {

	
	  HttpSession session = request.getSession (true);

	  // The match is exact and case-sensitive, so "Si" or "sí" leave the user in the database.
	  if (borradoUsuario.equals("si")){
		  UsuarioCVO usuario = (UsuarioCVO) session.getAttribute (ConfigurationParametersManager.userInSession);
		  // A session just created by getSession(true) holds no user, so nothing is deleted.
		  if (usuario != null){
			  UsuarioFacade userPortal = new UsuarioFacade();
			  userPortal.deleteUser(usuario.getLogin());
		  }
	  }
	  
	  
      //invalidamos y retornamos
      session = request.getSession (true);
	  // Invalidation drops every session attribute, including the stored user and revisorActivado.
	  session.invalidate  ();
	  
	  // The name read from tipoLogout must exist as a forward of this mapping.
	  return mapping.findForward (tipoSalida);
	  
  }
}
