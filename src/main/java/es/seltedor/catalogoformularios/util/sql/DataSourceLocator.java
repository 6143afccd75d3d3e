/*
 * Looks up data sources by name through JNDI and caches them in a static synchronized map, so
 * later calls for the same name skip the lookup. A failed lookup is not cached and is tried again
 * on the next call.
 */
package es.seltedor.catalogoformularios.util.sql;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Localiza por JNDI (bajo java:comp/env/) los DataSource de la aplicación y los guarda en caché.
 */
public final class DataSourceLocator {

    private static final String JNDI_PREFIX = "java:comp/env/";

    private static Map dataSources = Collections.synchronizedMap(new HashMap());

    private DataSourceLocator() {}

    public static DataSource getDataSource(String dataSourceName) throws InternalErrorException {
        DataSource dataSource = (DataSource) dataSources.get(dataSourceName);
        if (dataSource == null) {
            try {
                InitialContext initialContext = new InitialContext();
                // The name is resolved under the component environment prefix, so a name N is
                // looked up as java:comp/env/N. A NamingException is wrapped in
                // InternalErrorException.
                dataSource = (DataSource) initialContext.lookup(JNDI_PREFIX + dataSourceName);
                dataSources.put(dataSourceName, dataSource);
            } catch (NamingException e) {
                throw new InternalErrorException(e);
            }
        }
        return dataSource;
    }
}
