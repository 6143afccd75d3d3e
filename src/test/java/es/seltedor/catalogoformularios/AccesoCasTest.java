/*
 * Integration test for CAS login. It launches the test CAS server as a separate JVM, starts the
 * application with its cas settings and drives both over HTTP. One test follows a full login,
 * checking that a user known only to the directory is copied into the temporary user tables and
 * removed again at logout. The other checks that a ticket CAS never issued ends on the error page.
 */
package es.seltedor.catalogoformularios;

import static es.seltedor.catalogoformularios.Aplicacion.consultar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CAS login through the CAS stand-in (started as its own program), with the import of a user who is
 * only in the directory (importarUsuario=cas) and the deletion of that user at logout (borradoUsuario=si).
 */
public class AccesoCasTest {

    private static Process cas;

    @BeforeClass
    public static void arrancar() throws Exception {
        // Uses the java binary of the running JVM and the compiled classes directory, so
        // target/classes must already be built. inheritIO sends the server's output to the test
        // log.
        cas = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File("target/classes").getAbsolutePath(), "es.seltedor.cas.ServidorCas", "8081").inheritIO().start();
        Aplicacion.arrancar("cas");
        // Waits at most 50 × 200 ms, about ten seconds. If the server never answers, the loop just
        // ends and the tests run anyway.
        for (int i = 0; i < 50 && !casResponde(); i++) {
            Thread.sleep(200);
        }
    }

    private static boolean casResponde() {
        try {
            // Any response counts as ready; any exception, such as a refused connection, means the
            // server is not up yet.
            new Aplicacion.Navegador().pedir(HttpRequest.newBuilder(URI.create("http://localhost:8081/cas/login")));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterClass
    public static void parar() {
        cas.destroy();
    }

    @Test
    public void elAccesoPasaPorCasYElUsuarioDelDirectorioSeImportaYSeBorraAlSalir() throws Exception {
        Aplicacion.Navegador fran = new Aplicacion.Navegador();
        String formularioCas = fran.get("/Catalogo.do");
        assertTrue(formularioCas.contains("<h1>CAS</h1>"));
        // Posts the credentials directly to the CAS login, with the application's CasLogin.do as
        // the service, as a browser submitting the CAS form would.
        HttpResponse<byte[]> catalogo = fran.pedir(HttpRequest.newBuilder(URI.create("http://localhost:8081/cas/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("service=http%3A%2F%2Flocalhost%3A8080%2Fcatalogoformularios%2FCasLogin.do&username=fran&password=fran")));
        assertTrue(new String(catalogo.body(), "UTF-8").contains(">Rellenar<"));
        // The user row and its unit permission must exist after login and be gone after logout.
        assertEquals("66666666Q", consultar("SELECT USU_NIF FROM USUARIO_TEMP WHERE USU_LOGIN='fran'"));
        assertEquals("10", consultar("SELECT USU_UOR_COD FROM USUARIO_TEMP_PERMISOS WHERE USU_UOR_LOGIN='fran'"));
        fran.get("/login/Logout.do");
        assertNull(consultar("SELECT USU_NIF FROM USUARIO_TEMP WHERE USU_LOGIN='fran'"));
        assertNull(consultar("SELECT USU_UOR_COD FROM USUARIO_TEMP_PERMISOS WHERE USU_UOR_LOGIN='fran'"));
    }

    @Test
    public void unTicketQueCasNoConoceAcabaEnError() throws Exception {
        assertTrue(new Aplicacion.Navegador().get("/CasLogin.do?ticket=ST-inventado").contains("No se ha podido acceder"));
    }
}
