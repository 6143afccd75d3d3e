package es.seltedor.catalogoformularios.http.controller.actions.login;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.config.MissingConfigurationParameterException;
import es.seltedor.catalogoformularios.util.exceptions.ImportException;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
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
 * Action que permite entrar al usuario en la aplicación
 *
 */
public abstract class LoginAction extends  DefaultAction{

 /**
  * Template for both login flows: the subclass decides who the user is (existeUsuario) and where
  * to go (destino). This method turns the outcome into a message key in the "error" request
  * attribute and, on success, fills the session.
  */
 public ActionForward doExecute(ActionMapping mapping,  ActionForm form,
                                HttpServletRequest request,
                                HttpServletResponse response)
                         throws IOException, ServletException, InternalErrorException {
		
		// una instancia de Log del Jakarta Commons Logging
		Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);

		// An empty string differs from null here: only null takes the not-found branch below. Any
		// other value, even "", is treated as an existing login.
		String login = "";
		//Primero comprobamos si el usuario se encuentra en la BBDD de usuarios
		//utilizando los datos proporcionados en el formulario
		String error = null;
		try{
			login = existeUsuario (form,request,response);
		}
		catch (ImportException impe){
			// The exception message is used as a message key for the page, the same way as the
			// keys set below.
			error = impe.getMessage();
		}

		if (error == null){
		   
		   // En caso de que el usuario no exista
		   if (login == null){
		   	// Default key. It is replaced only when the user turns out to be blocked or a lookup
		   	// fails.
		   	error =  "ErrorMessages.UserNotFound";
		   	//comprobamos si el usuario no ha entrado por estar bloqueado
		   	try{
		   		// Always reads the form's "loginName" property, whichever subclass produced the
		   		// null login.
		   		String loginTMP = BeanUtils.getProperty (form,"loginName");
		   		UsuarioCVO uvo = new UsuarioFacade().loginUsuario (loginTMP);
		   		// Any non-zero state counts as blocked.
		   		int estadoBloqueo = new UsuarioFacade().estadoBloqueo(uvo);
		   		if (estadoBloqueo != 0){
		   			error = "ErrorMessages.UserBlocked";
		   		}
		   	}
		   	catch (InstanceNotFoundException e){
		   		// The exception's pattern replaces the not-found key.
		   		error = e.getPattern();
		   		e.printStackTrace();
		   	}
		   	catch (IllegalAccessException e){
		   		// Reflection failures leave the not-found key in place.
		   		e.printStackTrace();
		   	}
		   	catch (InvocationTargetException e){
		   		e.printStackTrace();
		   	}
		   	catch (NoSuchMethodException e){
		   		e.printStackTrace();
		   	}
		   }//if(login==null)
		   else { //...en caso contrario el usuario existe
		   	
		   		//..la sesión se utiliza posteriormente,
		   		//por lo que vamos a establecer la UsuarioCVO dentro de ella
		   		HttpSession session = request.getSession ();
      
		   		try{   
		   			//obtenemos el objeto de UsuarioCVO desde el UsuarioFacade
		   			UsuarioCVO vo  = new UsuarioFacade().loginUsuario (login);
		   			
		   			//guardamos en sesión el objeto
		   			session.setAttribute (ConfigurationParametersManager.userInSession,vo);  
		   			if (log.isDebugEnabled())
					   log.debug ("Usuario en session=" + vo);
		   			
		   			try {
						// These are static fields, so every successful login rewrites values
						// shared by all requests and users. If a parameter is missing, the old
						// value stays.
						ConfigurationParametersManager.urlServidor =ConfigurationParametersManager.getParameter("url.servidorSW");
						//el servidor de las plantillas puede no ser el mismo que el indicado para los WS
						ConfigurationParametersManager.urlAplicacion = ConfigurationParametersManager.getParameter ("servidorPlantillas");
					} catch (MissingConfigurationParameterException e) {
						e.printStackTrace();
					}
					
					//Obtenemos el path del servidor en sí
					String realPath = this.getServlet().getServletContext().getRealPath("");
					// Example: "C:\srv\webapps\app" becomes "C:/srv/webapps/app". With context
					// path "/app", indexOf gives 14, and substring(0,15) keeps "C:/srv/webapps/"
					// with its trailing slash.
					realPath = realPath.replace('\\','/');
					// If the context path is not found, fin is -1 and the result is an empty
					// string.
					int fin = realPath.indexOf(request.getContextPath());
					realPath = realPath.substring(0,fin+1);

					ConfigurationParametersManager.pathServidor = realPath;
					log.debug("urlServidor = "+ConfigurationParametersManager.urlServidor + "pathSevidor="+ConfigurationParametersManager.pathServidor );
		   			  
		   			
		   			//Comprobamos si los idiomas están activados:
					String idiomas ="";
					try {
						idiomas = ConfigurationParametersManager.getParameter ("idiomas");
						log.debug("idiomas en fich configuracion=" + idiomas);
					} catch (MissingConfigurationParameterException e) {
						idiomas = "no";
					}
					
					//comprobamos si está activado el revisor de la aplicación
		   			String revisorActivado ="";
					try {
						// A missing parameter turns the flag off ("no"). The value is kept as the
						// raw configuration string.
						revisorActivado = ConfigurationParametersManager.getParameter ("revisorActivado");
						log.debug("revisorActivado en fich configuracion=" + revisorActivado);
					} catch (MissingConfigurationParameterException e) {
						revisorActivado = "no";
					}
					
					session.setAttribute ("revisorActivado", revisorActivado);
		   			
		   		}
		   		catch (InstanceNotFoundException inf){		        
		   			inf.printStackTrace();
		            // The user existed at check time but could not be loaded. The error key keeps
		            // the user on the input page.
		            error = inf.getPattern();		   		   
		   		}
		   	
		   }//else do login "existe"  
          		    		    		  
		}
		//fijar atributo de operacion erronea
		if (error != null){
			// Holds a message key, not display text.
			request.setAttribute ("error", error);
		}//if (error != null)
  
		//retornamos el ActionForward de destino()
		return destino (mapping, (error != null));
  
    }//doExecute
    
    
  /**
   * Determina si el usuario y la contraseña introducidos corresponden con un usuario válido.
   * @param form formulario con los datos de entrada
   * @param request ...
   * @param response ...
   * @return el login del usuario válido, o null en caso contrario
   */
  protected abstract String existeUsuario (ActionForm form,
                       HttpServletRequest request,
                       HttpServletResponse response)
      throws ImportException;
  
  /**
   * Retorna el ActionForward indicado en función del valor de la variable hayError
   */
  protected abstract ActionForward destino (ActionMapping mapping,
                                            boolean hayError);    
}//class
