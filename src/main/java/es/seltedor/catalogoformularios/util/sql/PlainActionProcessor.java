package es.seltedor.catalogoformularios.util.sql;

import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.ModelException;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;
import es.seltedor.util.conexion.AdaptadorSQLBD;
import es.seltedor.util.conexion.BDException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processor of actions from DB
 * 
 *
 */
public final class PlainActionProcessor {

	/**
	 * Private Constructor
	 *
	 */
	private PlainActionProcessor() {}
	
	/**
	 * It performs an action no transactional of a DB
	 * It opens a connection, 
	 * It executes the action defined by the instance of the interfaz.
	 * It closes the connection
	 * 
	 * @param dataSource
	 * @param action
	 * @return partial result of the operation in the DB
	 * @throws ModelException
	 * @throws InternalErrorException
	 */
	public final static Object process(DataSource dataSource,
									   NonTransactionalPlainAction action) 
										throws ModelException,InternalErrorException {
		
		Connection connection=null;
		AdaptadorSQLBD abd = null;

		// The data source argument is not used here; the connection comes from AdaptadorSQLBD
		// using gestor and data source name.
		String[] params = new String[7];
		Config m_ConfigTechnical = ConfigServiceHelper.getConfig("techserver");
		params[0] = m_ConfigTechnical.getString("CON.gestor");       
		params[6]=ConfigurationParametersManager.nameDataSource;

		
		try {
			abd=new AdaptadorSQLBD(params);
			connection=abd.getConnection();
			
			return action.execute(connection);
		} catch (BDException e) {
			throw new InternalErrorException(e);
		} finally {
			// Runs on success and failure, so the connection is always released.
			GeneralOperations.closeConnection(connection);
		}
	}
	
	/**
	 * It performs a transactional action of a DB
	 * It opens a connection with autocommit=false 
	 * It executes the action defined by the instance of the interfaz.
     * It performs a commit at the end if it does not fail the action, or it performs a rolback otherwise
     * It makes an explicit close of the connection
	 * 
	 * @param dataSource
	 * @param action
	 * @return partial result of the operation in the DB
	 * @throws ModelException,InternalErrorException
	 */
	public final static Object process(DataSource dataSource,
									   TransactionalPlainAction action) 
										throws ModelException,InternalErrorException {

		Connection connection=null;
		Object result=null;
		boolean rollback=false;
		Log log=LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		
		try {
			// Unlike the non-transactional variant, this one uses the given data source.
			connection=dataSource.getConnection();

			// Disables autocommit so the action runs in a single transaction
			connection.setAutoCommit(false);
			if (log.isDebugEnabled()) {
				log.debug("========== autoCommit=false ============");
			}
			result=action.execute(connection);
			connection.commit();
			if (log.isDebugEnabled()) {
				log.debug("========== comit ============");
			}
			
		} catch (SQLException e) {
			// Each failure branch sets rollback before rethrowing so the finally block undoes the
			// partial work.
			rollback=true;
			throw new InternalErrorException(e);
		} catch (InternalErrorException e) {
			rollback=true;
			throw e;
		} catch (ModelException e) {
			rollback=true;
			throw e;
		} catch (RuntimeException e) {
			rollback=true;
			throw e;
		} catch (Error e) {
			rollback=true;
			throw e;
		} finally {
			try {
				if (connection!=null) {
					if (rollback) {
						connection.rollback();
						if (log.isDebugEnabled()) {
							log.debug("========== rolback ============");
						}
					}
					connection.close();
				}
			} catch (SQLException e) {
				// A failure to roll back or close replaces any exception already propagating.
				throw new InternalErrorException(e);
			}
				
		}		
		
		return result;
	}	
}
