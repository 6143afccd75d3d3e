/*
 * Base for DAO classes, giving each a log in the configured category.
 */
package es.seltedor.catalogoformularios.util.sql;

import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for DAO classes
 * 
 *
 */
public class GeneralDAO {

	/**
	 * Static, so all DAO instances share one log, which each constructor call sets again.
	 */
	protected static Log log=null;
	
	public GeneralDAO() {
		log= LogFactory.getLog(ConfigurationParametersManager.categoryLog);
	}
}
