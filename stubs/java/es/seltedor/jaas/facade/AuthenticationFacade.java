/*
 * Stand-in (stubs/) for the facade of the outside sign-in library: each way in returns the login of the
 * authenticated user.
 */
package es.seltedor.jaas.facade;

import es.seltedor.jaas.exception.ConfigAuthenticationException;
import es.seltedor.jaas.exception.ProcessAuthenticationException;

public interface AuthenticationFacade {

    /** Valida un ticket CAS; null si no identifica a nadie. */
    String authenticate(String ticket) throws ConfigAuthenticationException, ProcessAuthenticationException;

    String authenticate(String login, String password) throws ConfigAuthenticationException, ProcessAuthenticationException;

    /** Autentica con un mensaje NTLM de tipo 3. */
    String authenticate(byte[] mensajeNtlm) throws ConfigAuthenticationException, ProcessAuthenticationException;
}
