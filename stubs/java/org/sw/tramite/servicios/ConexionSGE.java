/*
 * Part of the stand-ins (stubs/) for the outside case-management web services: they run in process and
 * answer from the case-management tables (E_*) of the same database, reached through the JNDI
 * DataSource that servicios-sge.properties names.
 */
package org.sw.tramite.servicios;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public final class ConexionSGE {

    private static DataSource dataSource;

    private ConexionSGE() {}

    public static synchronized Connection getConnection() throws Exception {
        if (dataSource == null) {
            Properties propiedades = new Properties();
            try (InputStream in = ConexionSGE.class.getClassLoader().getResourceAsStream("servicios-sge.properties")) {
                propiedades.load(in);
            }
            dataSource = (DataSource) new InitialContext().lookup(propiedades.getProperty("dataSource"));
        }
        return dataSource.getConnection();
    }

    /** Una fecha de la base de datos como Calendar, o null. */
    public static Calendar calendario(java.util.Date fecha) {
        if (fecha == null) {
            return null;
        }
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(fecha);
        return calendario;
    }
}
