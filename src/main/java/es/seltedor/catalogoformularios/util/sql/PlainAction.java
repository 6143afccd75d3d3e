package es.seltedor.catalogoformularios.util.sql;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.ModelException;

import java.sql.Connection;

/**
 * Common interface for an action performed in the DB
 * The DB's action depens on the implementation
 * 
 *
 */
public interface PlainAction {

	/**
	 * Runs the action on a connection that the processor opens and closes; implementations must
	 * not close it.
	 */
	Object execute(Connection connection) throws ModelException, InternalErrorException;
}
