/*
 * Stand-in (stubs/) for the outside sign-in library. Passwords are checked against the users file
 * usuarios-autenticacion.properties of stubs/ (login=password). A CAS ticket goes through a JAAS
 * LoginContext named "catalogoformularios", configured by the file jaas.config that ships with the
 * application. An NTLM type-3 message is read with jcifs; with no domain controller here, the user it
 * names is accepted when the users file holds it.
 */
package es.seltedor.jaas.facade;

import es.seltedor.jaas.callback.TicketCasCallback;
import es.seltedor.jaas.exception.ConfigAuthenticationException;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

import java.io.InputStream;
import java.net.URL;
import java.security.Principal;
import java.security.URIParameter;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jcifs.ntlmssp.Type3Message;

public class AuthenticationModuleFacade implements AuthenticationFacade {

    private static final String USUARIOS = "usuarios-autenticacion.properties";
    private static final String CONFIGURACION_JAAS = "jaas.config";
    private static final String APLICACION_JAAS = "catalogoformularios";

    public String authenticate(final String ticket) throws ConfigAuthenticationException, ProcessAuthenticationException {
        Configuration configuracion;
        try {
            URL url = getClass().getClassLoader().getResource(CONFIGURACION_JAAS);
            configuracion = Configuration.getInstance("JavaLoginConfig", new URIParameter(url.toURI()));
        } catch (Exception e) {
            throw new ConfigAuthenticationException("No se puede leer la configuración JAAS " + CONFIGURACION_JAAS, e);
        }
        try {
            LoginContext contexto = new LoginContext(APLICACION_JAAS, null, callbacks -> {
                for (Callback callback : callbacks) {
                    if (!(callback instanceof TicketCasCallback)) {
                        throw new UnsupportedCallbackException(callback);
                    }
                    ((TicketCasCallback) callback).setTicket(ticket);
                }
            }, configuracion);
            contexto.login();
            for (Principal principal : contexto.getSubject().getPrincipals()) {
                return principal.getName();
            }
            return null;
        } catch (LoginException e) {
            throw new ProcessAuthenticationException(e.getMessage(), e);
        }
    }

    public String authenticate(String login, String password) throws ConfigAuthenticationException, ProcessAuthenticationException {
        String guardada = usuarios().getProperty(login);
        if (guardada == null || !guardada.equals(password)) {
            throw new ProcessAuthenticationException("Usuario o contraseña incorrectos: " + login, null);
        }
        return login;
    }

    public String authenticate(byte[] mensajeNtlm) throws ConfigAuthenticationException, ProcessAuthenticationException {
        String login;
        try {
            login = new Type3Message(mensajeNtlm).getUser();
        } catch (Exception e) {
            throw new ProcessAuthenticationException("Mensaje NTLM incorrecto", e);
        }
        if (login == null || usuarios().getProperty(login) == null) {
            throw new ProcessAuthenticationException("Usuario desconocido: " + login, null);
        }
        return login;
    }

    private Properties usuarios() throws ConfigAuthenticationException {
        Properties usuarios = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(USUARIOS)) {
            usuarios.load(in);
        } catch (Exception e) {
            throw new ConfigAuthenticationException("No se puede leer el fichero de usuarios " + USUARIOS, e);
        }
        return usuarios;
    }
}
