/*
 * Stand-in (stubs/) for the exception of the outside connection-adapter library: a failure to obtain a
 * database connection.
 */
package es.seltedor.util.conexion;

public class BDException extends Exception {

    public BDException(String mensaje) {
        super(mensaje);
    }
}
