/*
 * Covers two more login entry points under the default settings, each attempt in a new browser so
 * no session from an earlier attempt affects the next.
 */
package es.seltedor.catalogoformularios;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The TVG login and the /Login.do login, with the start settings. */
public class OtrosAccesosTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar();
    }

    @Test
    public void accesoTvgPorNombreDeUsuario() throws Exception {
        assertTrue(new Aplicacion.Navegador().get("/LoginTVG.do?usuario=berto&psw=berto").contains(">Rellenar<"));
        // Without a password, or for an unknown user, the error style is expected; an empty user
        // name gives the session-expired page instead.
        assertTrue(new Aplicacion.Navegador().get("/LoginTVG.do?usuario=berto").contains("class=\"error\""));
        assertTrue(new Aplicacion.Navegador().get("/LoginTVG.do?usuario=").contains("La sesión ha caducado"));
        assertTrue(new Aplicacion.Navegador().get("/LoginTVG.do?usuario=nadie").contains("class=\"error\""));
    }

    @Test
    public void accesoPorLoginConNombreYContrasena() throws Exception {
        assertTrue(new Aplicacion.Navegador().post("/Login.do", "loginName", "ana", "psw", "ana").contains(">Rellenar<"));
        // With no password the login form comes back; an unknown user also gets the not-found
        // message on that form.
        assertTrue(new Aplicacion.Navegador().post("/Login.do", "loginName", "ana").contains("name=\"loginName\""));
        String desconocido = new Aplicacion.Navegador().post("/Login.do", "loginName", "nadie");
        assertTrue(desconocido.contains("Usuario no encontrado") && desconocido.contains("name=\"loginName\""));
    }
}
