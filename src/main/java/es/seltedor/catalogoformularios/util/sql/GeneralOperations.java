/*
 * Close helpers for connections, result sets and statements. Each skips a null argument and turns
 * the SQLException from close into InternalErrorException.
 */
package es.seltedor.catalogoformularios.util.sql;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Operaciones generales sobre JDBC. Se llaman en bloques finally, por lo que admiten argumentos nulos.
 */
public final class GeneralOperations {

    private GeneralOperations() {}

    /**
     * When called from a finally block, an exception thrown here replaces any exception already
     * propagating from the try block.
     */
    public static void closeConnection(Connection connection) throws InternalErrorException {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        }
    }

    public static void closeResultSet(ResultSet resultSet) throws InternalErrorException {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        }
    }

    public static void closeStatement(Statement statement) throws InternalErrorException {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        }
    }
}
