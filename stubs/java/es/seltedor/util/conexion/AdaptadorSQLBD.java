/*
 * Stand-in (stubs/) for the outside connection and SQL-dialect adapter library. It opens connections from
 * the JNDI DataSource named in params[6], or from driver, url, user and password in params[1..4] when
 * given, and writes the date and string conversions in SQL that the stand-in H2 database (MODE=Oracle)
 * accepts. Every conversion ends in ")", as callers glue text right after it.
 */
package es.seltedor.util.conexion;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class AdaptadorSQLBD {

    private static final String JNDI_PREFIX = "java:comp/env/";

    private String[] params;

    public AdaptadorSQLBD(String[] params) {
        this.params = params;
    }

    public Connection getConnection() throws BDException {
        try {
            if (params[2] != null) {
                if (params[1] != null) {
                    Class.forName(params[1]);
                }
                return DriverManager.getConnection(params[2], params[3], params[4]);
            }
            DataSource dataSource = (DataSource) new InitialContext().lookup(JNDI_PREFIX + params[6]);
            return dataSource.getConnection();
        } catch (Exception e) {
            throw new BDException(e.toString());
        }
    }

    /**
     * tipo 1: fecha a texto; tipo 4: texto a fecha. Aplicado a una columna de tipo fecha, el tipo 4 la
     * deja como está, truncada al día si el formato no lleva hora.
     */
    public String convertir(String expresion, int tipo, String formato) {
        if (tipo == 1) {
            return "TO_CHAR(" + expresion + ",'" + formato + "')";
        }
        if (expresion.equals("?") || expresion.startsWith("'")) {
            return "TO_DATE(" + expresion + ",'" + formato + "')";
        }
        if (formato.equals("DD/MM/YY")) {
            return "TRUNC(" + expresion + ")";
        }
        return "(" + expresion + ")";
    }

    /**
     * Función 10: pasa a mayúsculas, para comparar sin distinguir mayúsculas.
     */
    public String funcionCadena(int funcion, String[] argumentos) {
        if (funcion != 10) {
            throw new IllegalArgumentException("Función de cadena no soportada: " + funcion);
        }
        return "UPPER(" + argumentos[0] + ")";
    }
}
