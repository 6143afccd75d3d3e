/*
 * Stand-in (stubs/) for an exception of the outside sign-in library: the authentication itself failed (wrong password, unknown user, ticket refused).
 */
package es.seltedor.jaas.exception;

public class ProcessAuthenticationException extends Exception {

    public ProcessAuthenticationException(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }
}
