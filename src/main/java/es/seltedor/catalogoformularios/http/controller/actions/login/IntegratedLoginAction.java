package es.seltedor.catalogoformularios.http.controller.actions.login;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.DERValue;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.ImportException;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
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

import java.util.Base64;

/**
 * NTLM login through the "Authorization: Negotiate" header over several requests. No header gets a
 * 401 asking for Negotiate. A type 1 message gets a 401 with a fixed challenge. A type 3 message
 * is authenticated and the user is checked.
 */
public class IntegratedLoginAction extends LoginAction
{
    Log log = LogFactory.getLog (ConfigurationParametersManager.categoryLog);
    
    /** Resultado del paso de la negociación en curso, propio de cada petición (la instancia de la Action es compartida). */
    private static final ThreadLocal<String> opcionRedirect = new ThreadLocal<String>();
    
    /**
     * Metodo sobrecargado de su superclase. Se encarga de autenticar al usuario
     * mediante negociacion NTLM y comprobar que existe en la aplicacion.
     *
     * @param form Formulario activo.
     * @param request Peticion del cliente.
     * @param response Respuesta del servidor.
     * @return String Identificador el usuario. null si no existe.
     */
    protected String existeUsuario (ActionForm form,
                                    HttpServletRequest request,
                                    HttpServletResponse response)
        throws ImportException
        {
            ActionErrors errors = new ActionErrors();    
                  

        
        int intentos=1; 
        int maxIntentos=3; 
        int estadoBloqueo=-1;
        String usuarioSesion="";
        // Return values: null while negotiation continues (a 401 is already set), or on a blocked
        // user or an error. An empty string for an unusable header or token, a failed import or an
        // unknown user. The login on success.
        String auth = request.getHeader ("Authorization");
        HttpSession session = request.getSession();
        opcionRedirect.set(null); // cada petición empieza sin el resultado de otra
        
        //Si la cabecera no existe (o no ha sido enviado por un navegador 
        //compatible) pedimos negociación, indicando que lo soportamos
        if (auth == null) {
            response.setStatus (HttpServletResponse.SC_UNAUTHORIZED);
            response.setHeader ("WWW-Authenticate", "Negotiate");
        
            opcionRedirect.set(null);
          
            return null;
        }
        // substring(10) skips "Negotiate " (9 letters plus a space). The message type is read at
        // index 8, so at least 9 bytes are needed. Invalid Base64 throws IllegalArgumentException,
        // caught below and returned as null.
        try {
        //Si la cabecera está mal formada, salimos
        if (!auth.startsWith ("Negotiate ")) return "";
        
        //Procedemos a decodificar el token
        byte[] msg = Base64.getMimeDecoder().decode 
                (auth.substring (10));
        
        //Si es un token Kerberos, salimos
        if (isKerberosToken (msg)) return "";
        
        //Si el token es demasiado corto para contener el tipo de mensaje, salimos
        if (msg == null || msg.length < 9) return "";
        
        //Si es un mensaje type 1, procedemos a responder con el contenido de 
        //nuestro desafio (requerido en la autenticación completa)
        if (msg[8] == 01) {
            // The same fixed challenge is sent to every client.
            byte z = 0;
            byte[] type2Msg = { 0x4e, 0x54, 0x4c, 0x4d, 0x53, 0x53, 0x50, z, 0x02, 
                    z, z, z, z, z, z, z, 0x28, z, z, z, 0x01, (byte)0x82, z, z, 
                    z, 0x02, 0x02, 0x02, z, z, z, z, z, z, z, z, z, z, z, z};
           
            // Returning null with opcionRedirect null makes destino give no forward, so this 401
            // response is what the client receives.
            response.setStatus (HttpServletResponse.SC_UNAUTHORIZED);
            response.setHeader ("WWW-Authenticate", 
                    "Negotiate " + Base64.getMimeEncoder().encodeToString 
                    (type2Msg).trim ());
           
            opcionRedirect.set(null);
            
            return null;
        }
        //Si no es un mensaje type 3, algo falla, salimos
        if (msg[8] !=3) return "";
        
        // An empty value marks that a type 3 message was reached, so a later error forwards to
        // "Fail" instead of giving no forward.
        opcionRedirect.set("");
        
        /*
         * Autenticar
         */
        
        this.log.debug ("HEMOS RECUPERADO EL TOKEN NTLM NECESARIO");
        
        this.log.debug("AUTENTICAMOS...");
        AuthenticationFacade facade = new AuthenticationModuleFacade();
        String login = facade.authenticate(msg);
        
        this.log.debug("USUARIO AUTENTICADO: " + login);
        
 
                            
        // The import must succeed before loginUsuario. A failed import returns an empty string.
        boolean importacionCorrecta=new UsuarioFacade().importarUsuario(login);
        this.log.debug("\n RESULTADO IMPORTACION = " + importacionCorrecta);
                            
        if (!importacionCorrecta) {
            usuarioSesion="";
            return usuarioSesion;
        }

        UsuarioCVO usuarioVO=new UsuarioFacade().loginUsuario(login);
        estadoBloqueo=new UsuarioFacade().estadoBloqueo(usuarioVO);

        // Any block state other than 0 returns null.
        if (estadoBloqueo!=0){
            usuarioSesion=null;
            return usuarioSesion;
        }
            
        
        try{
            usuarioSesion=(String)session.getAttribute("usrLogin");   
            // An absent "usrLogin" counts as a first attempt. A non-numeric counter is caught and
            // logged the same way.
            if ((usuarioSesion!=null) && (usuarioSesion.equals(login))){	
                intentos=1+Integer.parseInt ((String)session.getAttribute("intentosLogin"));
            }else{
                intentos=1;
            }

            log.debug("El usuario "+login+" lleva "+intentos+ " intentos fallidos de login.");
        }catch (Exception e){
            log.debug("Primer intento del usuario "+login);
        }
            

        // el mensaje NTLM es válido: no es un intento fallido y el contador vuelve a cero
        intentos=0;
        session.setAttribute ("usrLogin", login);
        session.setAttribute ("intentosLogin",Integer.toString(intentos));
        try{
            // "numIntentos" replaces the default of 3. A missing or non-numeric value keeps 3.
            maxIntentos=Integer.valueOf(ConfigurationParametersManager.getParameter("numIntentos"));
        }catch (Exception e){
            log.debug("Error: no se ha podido fijar el numero maximo de intentos.");
        }
        // Blocking happens only when the counter equals maxIntentos.
        if (intentos>maxIntentos-1 && intentos==maxIntentos){
                //bloqueamos al usuario
                new UsuarioFacade().bloquearUsuario(usuarioVO,1);

        }

        log.debug ("\n IntegratedLoginAction  Login='" + login);
            
        usuarioSesion=login;
        opcionRedirect.set("Success");
            
        return usuarioSesion;
            
        } catch (IllegalArgumentException ioe) {
            ioe.printStackTrace();
            usuarioSesion = null;
            return null;
            
        } catch (InternalErrorException e) {
            //Es un problema con la funcionalidad de autenticación, por ello loggeo 
            //pero no genero ActionForward
            log = LogFactory.getLog (ConfigurationParametersManager.categoryLog);

            if (log.isWarnEnabled ())
                log.warn (e.getMessage ());
            
            usuarioSesion=null;    
                       
            return null;
           
            
        } catch(ConfigAuthenticationException ex){
                 if (log.isErrorEnabled ()) log.error ("Error en " + this.getClass ().getName (),ex);
                 errors.add(ActionErrors.GLOBAL_MESSAGE,new ActionError ("ErrorMessages.cas.ticket.invalid"));
                 saveErrors(request, errors);
                 usuarioSesion=null;
                 return null;
        } catch (ProcessAuthenticationException ex){
                 if (log.isErrorEnabled ()) log.error ("Error en " + this.getClass ().getName (),ex);    
                 errors.add(ActionErrors.GLOBAL_MESSAGE,new ActionError ("ErrorMessages.cas.ticket.invalid"));
                 saveErrors(request, errors);
                 usuarioSesion=null;
                 return null;      
        }catch(InstanceNotFoundException inste){
                 if (log.isErrorEnabled ()) log.error ("Error en " + this.getClass ().getName (),inste); 
                 // An unknown user returns an empty string, like a failed import, with no user
                 // message.
                 return ""; 
        }

           
    }//metodo existeUsuario()
    
    
    /**
     * Metodo sobrecargado de su superclase. Se encarga de definir el destino
     * al que sera redirigida la peticion, una vez finalizada la autenticacion.
     *
     * @param mapping ActionMapping activo.
     * @param hayError boolean TRUE si habia error creando el nuevo mapping.
     */
    protected ActionForward destino(ActionMapping mapping, boolean hayError)
    {    
        // On error, no forward is returned while opcionRedirect is null, which covers a
        // negotiation step or a token rejected before type 3. This leaves the response as already
        // written. Once a type 3 was reached, the forward is "Fail".
        ActionForward destino=null;   
        if (hayError){
            if (opcionRedirect.get()==null){
                destino=null;
            }else{
                destino=mapping.findForward("Fail");
            }
        }else{
            destino=mapping.findForward("Success");
        } 
        
        return destino;
    }// metodo destino
    
        
    /**
     * A token whose outer DER tag is 0x60 is treated as Kerberos. Any parse failure counts as not
     * Kerberos, so the NTLM checks still run.
     */
    private boolean isKerberosToken(byte[] rawToken) {
        try {
            DERValue tmpToken = new DERValue(rawToken);
            if (tmpToken.getTag() == 0x60) return true;
            this.log.debug("EL TOKEN NO COMIENZA POR 0x60");
            return false;
        } catch (Exception e) {
            return false;
        }
    }




    
     
    
}// clase IntegratedLoginAction
