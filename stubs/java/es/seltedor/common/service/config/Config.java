/*
 * Stand-in (stubs/) for the outside configuration service: a named set of settings, read from the
 * properties file of the same name on the classpath.
 */
package es.seltedor.common.service.config;

import java.util.Properties;

public class Config {

    private Properties propiedades;

    Config(Properties propiedades) {
        this.propiedades = propiedades;
    }

    /** Devuelve el valor de la clave, o null si no está. */
    public String getString(String clave) {
        return propiedades.getProperty(clave);
    }
}
