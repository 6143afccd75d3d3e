/*
 * Authenticates a user through a CAS ticket taken from the request parameters and applies the
 * application's lock-out checks, for the LoginAction superclass. existeUsuario asks the
 * authentication facade to validate the ticket, loads the user and checks its lock state. It also
 * keeps the per-session "usrLogin" and "intentosLogin" attributes, then returns the login, "" or
 * null. destino then maps the superclass's error flag to the "Fail" or "Success" forward.
 */
package es.seltedor.catalogoformularios.http.controller.actions.login;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.ImportException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.jaas.exception.ConfigAuthenticationException;
import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.facade.AuthenticationFacade;
import es.seltedor.jaas.facade.AuthenticationModuleFacade;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CasLoginAction 
        extends LoginAction {
        
    /** 
     * Metodo sobrecargado de su superclase. Se encarga de validar el ticket CAS
     * recibido y comprobar que el usuario existe en la aplicacion.
     * @param form Formulario activo.
     * @param request Peticion del cliente.
     * @param response Respuesta del servidor.
     * @return String Identificador el usuario. null si no existe.     
     */        
    
    protected String existeUsuario(ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response) 
                                                    throws ImportException {
                // These defaults apply when the session holds no counter or when "numIntentos"
                // cannot be read.
                int intentos=1; 
                int maxIntentos=3; 
                int estadoBloqueo=-1; 
                // Starts as "", so a request without a ticket returns "" rather than null.
                String usuarioSesion="";
                ActionErrors errors = new ActionErrors();
                
                Log log = LogFactory.getLog (ConfigurationParametersManager.categoryLog); 
                HttpSession session = request.getSession();
                
                String login = null;
                String ticket = request.getParameter("ticket");
                // Only "***" or null is printed for the ticket, so its value never reaches
                // standard output.
                System.out.println("\n >>>  Request Ticket in CasLoginAction :" + (ticket != null ? "***" : null) + "\n");
                AuthenticationFacade facade = new AuthenticationModuleFacade();
                
                try
                {     
                      if (ticket != null){
                            // The facade checks the ticket and returns the user's login; its own
                            // failures arrive as ConfigAuthenticationException or
                            // ProcessAuthenticationException.
                            login = facade.authenticate(ticket);
                            System.out.println("\n >>>  1\u00ba authenticate -- ticket =" + (ticket != null ? "***" : null) + " login = " + login + " \n\n\n");
                            
                           boolean importacionCorrecta=false;
                            
                            // Here "import" only means the facade produced a login; no import call
                            // is made in this class.
                            if (login!=null)
                                    importacionCorrecta=true;
                             
                            
                            log.debug("\n RESULTADO IMPORTACION = " + importacionCorrecta);
                            
                            //Si ha importado el usuario, comprobamos que el usuario está habilitado, o sea, 
                            //no está bloqueado.
                            if (importacionCorrecta){
                                   UsuarioCVO usuarioVO=new UsuarioFacade().loginUsuario(login);
                                   // Only a lock state of 0 allows the login to go ahead; any
                                   // other value makes the method return null.
                                   estadoBloqueo=new UsuarioFacade().estadoBloqueo(usuarioVO);
                                   if (estadoBloqueo==0){
                                       try{
                                            // On a session's first attempt "usrLogin" is absent,
                                            // so toString throws and the catch below logs a first
                                            // attempt.
                                            usuarioSesion=session.getAttribute("usrLogin").toString();   
                                            if (usuarioSesion.equals(login)){	
                                                // The counter is kept as a String in the session and
                                                // is parsed back to an int; a non-numeric value is
                                                // also caught below.
                                                intentos=1+Integer.parseInt ((String)session.getAttribute("intentosLogin"));
                                            }else{
                                                intentos=1;
                                            }
                                            
                                            log.debug("El usuario "+login+" lleva "+intentos+ " intentos fallidos de login.");
                                        } catch (Exception e) {
                                            log.debug("Primer intento del usuario "+login);
                                        }
                                        // el ticket es válido: no es un intento fallido y el contador vuelve a cero
                                        intentos=0;
                                        // The login and counter are stored before the limit check,
                                        // so the next request from this session sees them.
                                        session.setAttribute ("usrLogin", login);
                                        session.setAttribute ("intentosLogin",Integer.toString(intentos));
                                        try {
                                            // "numIntentos" overrides the default of 3; a missing
                                            // or non-numeric value keeps the default.
                                            maxIntentos=Integer.valueOf(ConfigurationParametersManager.getParameter("numIntentos"));
                                        } catch (Exception e) {
                                            log.debug("Error: no se ha podido fijar el numero maximo de intentos.");
                                        }
                                        // Because intentos is 0 at this point, this condition
                                        // holds only when maxIntentos is 0; for example, with
                                        // maxIntentos 3 the test is 0>2, which is false.
                                        if (intentos>maxIntentos-1 && intentos==maxIntentos){
                                            //bloqueamos al usuario
                                            new UsuarioFacade().bloquearUsuario(usuarioVO,1);
                                        }

                                        log.debug ("\n CasLoginAction  Login='" + login);
                                        // A successful login returns the login name itself as the
                                        // session user.
                                        usuarioSesion=login; 
                                   }else{
                                        usuarioSesion=null;
                                   }
                            }else{ 
                                // A ticket that yields no login returns "", the same as a missing
                                // ticket.
                                usuarioSesion=""; 
                            }
                       }

                        
                }
                catch (InternalErrorException e)
                {
                    //Es un problema con la funcionalidad de autenticación, por ello loggeo 
                    //pero no genero ActionForward
                    log = LogFactory.getLog (ConfigurationParametersManager.categoryLog);

                    if (log.isWarnEnabled ())
                        log.warn (e.getMessage ());

                    // Errors from the user facade give null without a user-visible message, unlike
                    // the two authentication exceptions below.
                    usuarioSesion=null;
                }catch(ConfigAuthenticationException ex){
                     if (log.isErrorEnabled ()) log.error ("Error en " + this.getClass ().getName (),ex);
                     // Both authentication exception types save the same global message key, so
                     // the page cannot tell them apart.
                     errors.add(ActionErrors.GLOBAL_MESSAGE,new ActionError ("ErrorMessages.cas.ticket.invalid"));
                     saveErrors(request, errors);
                     usuarioSesion=null;
                }catch (ProcessAuthenticationException ex){
                     if (log.isErrorEnabled ()) log.error ("Error en " + this.getClass ().getName (),ex);    
                     errors.add(ActionErrors.GLOBAL_MESSAGE,new ActionError ("ErrorMessages.cas.ticket.invalid"));
                     saveErrors(request, errors);
                     usuarioSesion=null;
                }catch (Throwable e) {
                    // Any other Throwable, including Errors, is logged and ends with a null result
                    // instead of propagating.
                    if (log.isErrorEnabled ()) log.error ("Error en " + this.getClass ().getName (),e);
                    usuarioSesion=null;
                } 

                 // Result: the login on success, "" for a missing ticket or no login, and null for
                 // a locked user or any caught error.
                 return usuarioSesion;    
    }
    
        /** 
     * Metodo sobrecargado de su superclase. Se encarga de definir el destino
     * al que sera redirigida la peticion, una vez finalizada la autenticacion.
     * @param mapping ActionMapping activo.
     * @param hayError boolean TRUE si habia error creando el nuevo mapping.     
     */  
    protected ActionForward destino(ActionMapping mapping, boolean hayError) {
        
            ActionForward destino=null;
            
            // hayError comes from the superclass; this method only picks between the two fixed
            // forward names.
            if (hayError){
                destino=mapping.findForward("Fail");
            }else{
                destino=mapping.findForward("Success");
            }    
            
            return destino;
    }    
    
}
