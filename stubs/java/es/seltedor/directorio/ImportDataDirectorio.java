/*
 * Stand-in (stubs/) for the user-import plug-in (loadUserForms.clase): it reads the user from the small
 * directory file directorio.properties and fills USUARIO_TEMP and USUARIO_TEMP_PERMISOS of the database
 * that the file names. It takes a login, or the whole CAS answer (importarUsuario=cas), whose cas:user
 * is the login.
 */
package es.seltedor.directorio;

import es.seltedor.catalogoformularios.model.usuario.importData.ImportData;
import es.seltedor.catalogoformularios.util.exceptions.ImportException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class ImportDataDirectorio implements ImportData {

    private static final Pattern USUARIO_CAS = Pattern.compile("<cas:user>\\s*([^<\\s]+)\\s*</cas:user>");

    public boolean importUser(String login) throws ImportException {
        Matcher cas = USUARIO_CAS.matcher(login);
        if (cas.find()) {
            login = cas.group(1);
        }
        Properties directorio = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("directorio.properties")) {
            directorio.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            throw new ImportException(ImportException.ERROR_CONEXION_LDAP);
        }
        String entrada = directorio.getProperty("usuario." + login);
        if (entrada == null) {
            throw new ImportException(ImportException.ERROR_USUARIO_INEXISTENTE);
        }
        // nombre|apellido1|apellido2|nif|email|categoria|entidad|unidad:cargo,unidad:cargo
        String[] datos = entrada.split("\\|");
        try (Connection con = ((DataSource) new InitialContext().lookup(directorio.getProperty("dataSource"))).getConnection()) {
            ejecutar(con, "DELETE FROM USUARIO_TEMP_PERMISOS WHERE USU_UOR_LOGIN=?", login);
            ejecutar(con, "DELETE FROM USUARIO_TEMP WHERE USU_LOGIN=?", login);
            ejecutar(con, "INSERT INTO USUARIO_TEMP (USU_LOGIN, USU_BLQ, USU_NOMBRE, USU_APE1, USU_APE2, USU_NIF, USU_EMAIL,"
                    + " CATPROF_COD, ENT_COD) VALUES (?,0,?,?,?,?,?,?,?)", login, datos[0], datos[1], datos[2], datos[3],
                    datos[4], datos[5], datos[6]);
            for (String permiso : datos[7].split(",")) {
                String[] unidadCargo = permiso.split(":");
                ejecutar(con, "INSERT INTO USUARIO_TEMP_PERMISOS (USU_UOR_LOGIN, USU_UOR_COD, USU_UOR_CARGO) VALUES (?,?,?)",
                        login, unidadCargo[0], unidadCargo[1]);
            }
        } catch (Exception e) {
            throw new ImportException(ImportException.ERROR_CONEXION_LOCAL);
        }
        return true;
    }

    private static void ejecutar(Connection con, String sql, String... valores) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setString(i + 1, valores[i]);
            }
            ps.executeUpdate();
        }
    }
}
