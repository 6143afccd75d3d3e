package es.seltedor.catalogoformularios.util.model;

import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.DataSourceLocator;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base facade for the model
 * It reads the principal parameters
 * It opens the pool's data source
 * It opens a commons-logging log
 *
 */
public class DefaultFacade {

    protected DataSource dataSource;

    protected static Log log=null;

    /**
     * The static log is reassigned by every construction, so all facades share the category read
     * at the latest construction.
     */
    public DefaultFacade() throws InternalErrorException {
        dataSource=DataSourceLocator.getDataSource(ConfigurationParametersManager.nameDataSource);
        log=LogFactory.getLog(ConfigurationParametersManager.categoryLog);
    }

    /**
     * Loads the organization's parameters first, because the data source name and log category are
     * read from them right after.
     */
    public DefaultFacade(String organizacion) throws InternalErrorException {

        //Cargamos la configuracion de parametros
        ConfigurationParametersManager.cargaConfiguracionPorOrganizacion(organizacion);

        dataSource=DataSourceLocator.getDataSource(ConfigurationParametersManager.nameDataSource);
        log=LogFactory.getLog(ConfigurationParametersManager.categoryLog);
    }

}
