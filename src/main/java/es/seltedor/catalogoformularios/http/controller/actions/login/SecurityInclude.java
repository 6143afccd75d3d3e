/*
 * Runs the server side of HTTP Negotiate authentication for NTLM messages. A request without an
 * Authorization header gets a 401 with a Negotiate challenge. The token in the next header is
 * sorted by its type byte: a first message gets a fixed challenge back, and a third goes to
 * AuthenticationModuleFacade, whose login is stored under "usrLogin". Kerberos tokens and other
 * schemes get no answer.
 */
package es.seltedor.catalogoformularios.http.controller.actions.login;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.util.DERValue;
import es.seltedor.jaas.exception.ConfigAuthenticationException;
import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.facade.AuthenticationFacade;
import es.seltedor.jaas.facade.AuthenticationModuleFacade;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Base64;

public class SecurityInclude {

    public static void doCheck(HttpServletRequest request,HttpServletResponse response) throws IOException {
		String auth = request.getHeader("Authorization");
		System.out.println("******"+(auth == null ? "sin cabecera Authorization" : "cabecera Authorization recibida"));
		if (auth == null) {
		    // The empty body and the flush commit the 401 at once, so nothing may be written to
		    // the response after this return.
		    response.setContentLength(0);
		    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		    response.setHeader("WWW-Authenticate", "Negotiate");
		    response.flushBuffer();
		    return;
		} 
		
		if (auth.startsWith("Negotiate ")) {
		    Base64.Decoder decoder = Base64.getMimeDecoder();
		    // 10 is the length of "Negotiate ", so only the token itself is decoded; the MIME
		    // decoder skips any line breaks inside it.
		    byte msg[] = decoder.decode(auth.substring(10));

		    // solo se trata el handshake NTLM
		    if (!isKerberosToken(msg)) {
				if (msg[8] == 1) {
				    // respuesta NTLM de tipo 2 (challenge)
				    byte[] type2Msg =
					new byte[] {
					    78, 84, 76, 77, 83, 83, 80, 0, 
					    2, 0, 0, 0, 0, 0, 0, 0, 
					    40, 0, 0, 0, 1, -126, 0, 0, 
					    0, 2, 2, 2, 0, 0, 0, 0, 
					    0, 0, 0, 0, 0, 0, 0, 0
					};
				    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				    response.setHeader("WWW-Authenticate",
					 "Negotiate " + Base64.getMimeEncoder().encodeToString(type2Msg).trim());
				}else if(msg[8] == 3) { 
					try {
						AuthenticationFacade facade = new AuthenticationModuleFacade();
						String login = facade.authenticate(msg);
						try {
							new UsuarioFacade().loginUsuario(login);
						}catch (Exception e) {
							// se ignoran los errores al recuperar el usuario
						}
						// This is reached only when authenticate returns normally; on either
						// exception the session is left untouched and only a SEVERE entry is
						// logged.
						request.getSession().setAttribute("usrLogin", login);
					}catch (ConfigAuthenticationException ex) {
						Logger.getLogger(SecurityInclude.class.getName()).log(Level.SEVERE, null, ex);
					}catch (ProcessAuthenticationException ex) {
						Logger.getLogger(SecurityInclude.class.getName()).log(Level.SEVERE, null, ex);
					}
			    }
			} 
	}
    }

    /**
     * Recognize kerberos token: its DER tag must be 0x60 (96).
     *
     * @return true if it is a kerberos token
     */
    private static boolean isKerberosToken (byte [] rawToken) {
	// Any failure to parse the bytes as DER yields false, which sends raw NTLM messages down the
	// NTLM path.
	try {
	    DERValue tmpToken = new DERValue(rawToken);
	    if (tmpToken.getTag() == 96) {
		return true;
	    }
	} catch (Exception ex) {
	    // return false
	}
	return false;
    }
}
