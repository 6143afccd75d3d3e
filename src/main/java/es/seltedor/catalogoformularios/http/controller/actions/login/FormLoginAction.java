/*
 * Chooses how the login page authenticates. It reads the access mode from the "authentication"
 * configuration and forwards to the mapping entry with that mode's name. In CAS mode, it copies
 * any incoming "ticket" parameter into a request attribute before forwarding. If the configuration
 * cannot be read, it saves a global error and falls back to the password form.
 */
package es.seltedor.catalogoformularios.http.controller.actions.login;

import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FormLoginAction
     extends DefaultAction
{
  /**
   * These values double as forward names, so the Struts mapping needs a forward named after each
   * mode in use.
   */
  public static final String CAS_AUTHENTICATION ="cas";  
  public static final String PASS_AUTHENTICATION ="pass";      
  public static final String CERT_AUTHENTICATION ="cert";   
  public static final String TOKEN_AUTHENTICATION="token";  
  
  public ActionForward doExecute (ActionMapping      mapping,
                                       ActionForm         form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
                                throws IOException,
                                       ServletException,
                                       InternalErrorException
  {
      Log log = LogFactory.getLog (ConfigurationParametersManager.categoryLog);        
      String authenticationForward="";
        try
        {
            // getSession() creates a session if none exists, so one is open before the login flow
            // starts.
            request.getSession();
            Config m_Config = ConfigServiceHelper.getConfig("authentication");	
            // The configured string is used unchanged as the forward name; a value with no
            // matching forward makes findForward return null.
            authenticationForward = m_Config.getString("Auth/accessMode");
            //Con autenticacion CAS se pasa el ticket recibido como atributo de la request
            if (authenticationForward.equals(CAS_AUTHENTICATION)) {
                log.debug("\n >>> REQUEST_TICKET in FORMlOGINaCTION = " + (request.getParameter("ticket") != null ? "***" : null) + "\n");
                // The ticket is exposed as a request attribute only when the parameter is present;
                // otherwise no attribute is set.
                if (request.getParameter("ticket") != null) request.setAttribute("ticket", request.getParameter("ticket"));
            }
        }
        catch (Exception e) {
            log.error("Excepcion recuperando parametros de authenticacion en FormLoginAction");
            e.printStackTrace();
            ActionErrors errors = new ActionErrors ();    
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.validate.exception"));
            // The saved error is shown by the password form that the fallback below forwards to.
            saveErrors(request, errors);
            // se vuelve al formulario de acceso, que muestra el error
            authenticationForward = PASS_AUTHENTICATION;
        }
                
      // On success the forward is the configured mode; after an exception it is "pass".
      return mapping.findForward (authenticationForward);  
  }
}
