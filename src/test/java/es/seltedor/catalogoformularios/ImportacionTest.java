/*
 * Starts the application with the importacion settings and follows one user who logs in with a
 * password, checking the temporary user tables before and after logout.
 */
package es.seltedor.catalogoformularios;

import static es.seltedor.catalogoformularios.Aplicacion.consultar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Password login with the user import on (importarUsuario=si) and the deletion at logout. */
public class ImportacionTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar("importacion");
    }

    @Test
    public void unUsuarioQueSoloEstaEnElDirectorioEntraYSeBorraAlSalir() throws Exception {
        Aplicacion.Navegador fran = new Aplicacion.Navegador();
        assertTrue(fran.entrar("fran").contains(">Rellenar<"));
        // Login is expected to copy the user's surname and a permission row into the temporary
        // tables.
        assertEquals("Vilas", consultar("SELECT USU_APE1 FROM USUARIO_TEMP WHERE USU_LOGIN='fran'"));
        assertEquals("1", consultar("SELECT USU_UOR_CARGO FROM USUARIO_TEMP_PERMISOS WHERE USU_UOR_LOGIN='fran'"));
        // Logging out must remove the temporary user row.
        fran.get("/login/Logout.do");
        assertNull(consultar("SELECT USU_APE1 FROM USUARIO_TEMP WHERE USU_LOGIN='fran'"));
        // A login with no record anywhere is answered with the error style on the page.
        assertTrue(new Aplicacion.Navegador().entrar("nadie").contains("class=\"error\""));
    }
}
