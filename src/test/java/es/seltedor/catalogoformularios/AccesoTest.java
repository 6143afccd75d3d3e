/*
 * Integration tests for form login against the application in its default mode, each using fresh
 * Navegador sessions. They check that protected pages show the login form without a session and
 * that a correct password opens the catalogue. They also check that failed attempts lock an
 * account while successful ones do not, and cover the language switch, the user information page
 * and both logout paths.
 */
package es.seltedor.catalogoformularios;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Log in, catalogue, language, user information and log out. */
public class AccesoTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar();
    }

    @Test
    public void sinSesionCualquierPaginaMuestraElAcceso() throws Exception {
        String pagina = new Aplicacion.Navegador().get("/GetSolicitudes.do");
        assertTrue(pagina.contains("name=\"loginName\""));
        // Path parameters after a semicolon, whether they name the login page or a stylesheet,
        // must not get the request past the session check.
        assertTrue(new Aplicacion.Navegador().get("/GetSolicitudes.do;/FormLogin.do").contains("name=\"loginName\""));
        assertTrue(new Aplicacion.Navegador().get("/GetSolicitudes.do;x.css").contains("name=\"loginName\""));
    }

    @Test
    public void conContrasenaCorrectaSeAbreElCatalogoDeSusUnidades() throws Exception {
        Aplicacion.Navegador ana = new Aplicacion.Navegador();
        String catalogo = ana.entrar("ana");
        assertTrue(catalogo, catalogo.contains("Solicitude de axuda de formación"));
        assertTrue(catalogo.contains("SeleccionUnidad.do?codigo=1&amp;opcion=nuevo"));
    }

    @Test
    public void soloLosIntentosFallidosBloqueanAlUsuario() throws Exception {
        Aplicacion.Navegador navegador = new Aplicacion.Navegador();
        // Three wrong passwords lock the account. The third reply already reports the lock, and a
        // later correct login is still refused.
        assertTrue(navegador.post("/LoginForm.do", "loginName", "eva", "psw", "mal").contains("Usuario o contraseña incorrectos"));
        navegador.post("/LoginForm.do", "loginName", "eva", "psw", "mal");
        assertTrue(navegador.post("/LoginForm.do", "loginName", "eva", "psw", "mal").contains("El usuario está bloqueado"));
        assertTrue(new Aplicacion.Navegador().entrar("eva").contains("El usuario está bloqueado"));
        Aplicacion.Navegador diego = new Aplicacion.Navegador();
        // Four correct logins in a row must not lock the account, so only failed attempts count
        // toward the limit.
        for (int i = 0; i < 4; i++) {
            assertTrue(diego.entrar("diego").contains(">Rellenar<"));
        }
    }

    @Test
    public void cambiarIdiomaMuestraLosTextosEnGallego() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        assertTrue(berto.get("/CambiarIdioma.do?lang=gl").contains(">Encher<"));
        assertTrue(berto.get("/CambiarIdioma.do?lang=es").contains(">Rellenar<"));
    }

    @Test
    public void informacionDelUsuarioConSusUnidadesYCargos() throws Exception {
        Aplicacion.Navegador ana = new Aplicacion.Navegador();
        ana.entrar("ana");
        String pagina = ana.get("/InformacionUsuario.do");
        assertTrue(pagina.contains("11111111H"));
        // Each unit the user belongs to appears as a table row pairing the unit name with the
        // role.
        assertTrue(pagina.contains("<td>Servizo de Persoal</td><td>Técnico</td>"));
        assertTrue(pagina.contains("<td>Servizo de Rexistro</td><td>Técnico</td>"));
    }

    @Test
    public void salirTerminaLaSesion() throws Exception {
        for (String salida : new String[] {"/Logout.do", "/login/Logout.do"}) {
            Aplicacion.Navegador berto = new Aplicacion.Navegador();
            berto.entrar("berto");
            assertTrue(berto.get(salida).contains("name=\"loginName\""));
            // After logout, the same session must no longer be served the catalogue.
            assertFalse(berto.get("/Catalogo.do").contains("Rellenar"));
        }
    }
}
