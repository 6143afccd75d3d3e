/*
 * Stand-in (stubs/) for an exception of the outside sign-in library: the authentication service is not configured (no JAAS configuration, no users file).
 */
package es.seltedor.jaas.exception;

public class ConfigAuthenticationException extends Exception {

    public ConfigAuthenticationException(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }
}
