/*
 * Stand-in (stubs/) for the outside configuration service: getConfig(name) serves the settings of
 * name.properties on the classpath, loaded once.
 */
package es.seltedor.common.service.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class ConfigServiceHelper {

    private static Map<String, Config> configuraciones = new HashMap<String, Config>();

    private ConfigServiceHelper() {}

    public static synchronized Config getConfig(String nombre) {
        Config config = configuraciones.get(nombre);
        if (config == null) {
            Properties propiedades = new Properties();
            InputStream in = ConfigServiceHelper.class.getClassLoader().getResourceAsStream(nombre + ".properties");
            if (in == null) {
                throw new IllegalStateException("No existe la configuración " + nombre);
            }
            try {
                propiedades.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("No se puede leer la configuración " + nombre, e);
            }
            config = new Config(propiedades);
            configuraciones.put(nombre, config);
        }
        return config;
    }
}
