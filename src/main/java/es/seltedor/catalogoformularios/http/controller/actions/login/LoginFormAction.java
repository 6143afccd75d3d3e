package es.seltedor.catalogoformularios.http.controller.actions.login;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.ImportException;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action que permite entrar al usuario en la aplicación mediante formulario
 *
 */
public class LoginFormAction extends  LoginAction{

  /**
   * Returns the login when the password matches, null when it fails or the user is blocked, and ""
   * when the import fails. Each failed attempt is counted in the session, and the user is blocked
   * on reaching the limit.
   */
  protected String existeUsuario (ActionForm form,
                       HttpServletRequest request,
                       HttpServletResponse response)
   	  throws ImportException{
	  
	  // intentos counts consecutive failures including this one. It starts at 1 for the case where
	  // the session has no previous count.
	  int intentos = 1;
	  int maxIntentos=3;
	  int estadoBloqueo = -1;
	  String usuarioSesion = "";
	  try{
		  //primero vemos si existe una sesión y, en caso afirmativo, la recogemos
		  HttpSession session = request.getSession();
		  //recogemos los parámetros del formulario
		  String login = BeanUtils.getProperty (form,"loginName");
		  String psw = BeanUtils.getProperty(form,"psw");
	  
		  Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		  log.debug("DATOS PILLADOS= " + login);

		  //...y por último llamamos a existeUsuario de UsuarioFacade,
		  //que comprobará si hay un usuario con dichos parámetros, y en caso de haberlo,
		  //devolverá su login
		  
		  boolean importacionCorrecta = new UsuarioFacade().importarUsuario(login);
		  log.debug("RESULTADO IMPORTACION = "+importacionCorrecta);
		  
		  // Returns "", not null, so LoginAction does not look for a block state.
		  if (!importacionCorrecta){
			  //importación incorrecta
			  return "";
		  }
		  
		  UsuarioCVO usuarioVO = new UsuarioFacade().loginUsuario(login);
		  estadoBloqueo = new UsuarioFacade().estadoBloqueo(usuarioVO);
		  // Once the user is blocked, the password is never checked and the counter is left
		  // unchanged.
		  if (estadoBloqueo != 0) {
			  //usuario bloqueado
			  return null;
		  }else{
		  
			  // se comprueba la contraseña: solo cuentan los intentos fallidos
			  String usuarioValido = null;
			  try{
				  // Returns the login or null. An InternalErrorException is logged and counts as a
				  // failed attempt.
				  usuarioValido = new UsuarioFacade().existeUsuario (login,psw);
			  }catch (InternalErrorException e){
				  log.warn (e.getMessage());
			  }

			  // tratamiento de bloqueos por intentos fallidos de login
			  try{
				  // On a first attempt the attribute is absent and toString throws. The catch
				  // below then leaves intentos at 1.
				  usuarioSesion = session.getAttribute("usrLogin").toString();
				  if (usuarioSesion.equals(login)){
					  // el usuario es ya conocido de un intento anterior
					  intentos = 1 + Integer.parseInt((String)session.getAttribute("intentosLogin"));
				  }else{
					  // se trata de otro usuario, se reinicia el contador
					  intentos = 1;
				  }
				  log.debug("El usuario " + login + " lleva " + intentos + " intentos fallidos de login.");
			  }catch (Exception e){
				  // Exception capturada al recuperar el id usuario y los 'intentos' de bloqueo
				  log.debug("Primer intento del usuario " + login);
			  }
		  
			  // un acceso correcto reinicia el contador
			  if (usuarioValido != null) intentos = 0;
			  session.setAttribute("usrLogin", login);
			  // Stored as a String because the next attempt reads it back with parseInt.
			  session.setAttribute("intentosLogin", Integer.toString(intentos));
		  
			  //------------- Bloqueo tras n intentos ----------------
			  // n se lee del parámetro numIntentos; por defecto 3
			  try {
				  // A missing or non-numeric numIntentos keeps the default of 3.
				  maxIntentos = Integer.valueOf(ConfigurationParametersManager.getParameter ("numIntentos"));
			  }catch(Exception e){
				  log.debug("Error: no se ha podido fijar el numero maximo de intentos.");
			  }
			  // Blocks only when the count equals the limit exactly. With the default of 3, the
			  // third consecutive failure blocks the user.
			  if ((intentos>maxIntentos-1) && (intentos==maxIntentos)){
				  // bloqueamos al usuario
				  new UsuarioFacade().bloquearUsuario(usuarioVO, 1) ;
			  }
			  //------------- Bloqueo tras n intentos ----------------
		  
			  log.debug("formulario con login='"+login+"'");
		
			  return usuarioValido;
		  
		  }
	  }catch (ImportException e){
			// Rethrown so that LoginAction uses its message as the error key.
			throw new ImportException (e.getMessage());  
	  }catch (InternalErrorException e) {
		  //registramos la InternalErrorException devuelta
		  //por UsuarioFacade y tratamos al usuario como inexistente
		  Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		  if (log.isWarnEnabled())
				log.warn (e.getMessage());
		  // Null sends LoginAction down the not-found branch, which checks the block state again.
		  return null;
	  }catch (IllegalAccessException e) {
		  Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		  if (log.isWarnEnabled())
			  log.warn (e.getMessage());
		  return null;
	  }catch (InstanceNotFoundException e) {
		  Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		  if (log.isWarnEnabled())
			  log.warn (e.getMessage());
		  return null;
	  }catch (InvocationTargetException e) {
		  Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		  if (log.isWarnEnabled())
			  log.warn (e.getMessage());
		  return null;
	  }catch (NoSuchMethodException e) {
		  Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		  if (log.isWarnEnabled())
			  log.warn (e.getMessage());
		  return null;
	  }
   }


  protected ActionForward destino (ActionMapping mapping,
                                   boolean hayError){
    //si hay un error...
    if (hayError)
    	//...volvemos al ActionForward del formulario
      return new ActionForward (mapping.getInput());
    else //...en caso contrario nos iremos al forward Success
      return mapping.findForward("Success");
      
  }//destino
  
 
}//class
