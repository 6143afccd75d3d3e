package es.seltedor.catalogoformularios;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The TVG login and the name-only login, with the start settings. */
public class OtrosAccesosTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar();
    }

    @Test
    public void accesoTvgPorNombreDeUsuario() throws Exception {
        assertTrue(new Aplicacion.Navegador().get("/LoginTVG.do?usuario=berto").contains(">Rellenar<"));
        assertTrue(new Aplicacion.Navegador().get("/LoginTVG.do?usuario=").contains("La sesión ha caducado"));
        assertTrue(new Aplicacion.Navegador().get("/LoginTVG.do?usuario=nadie").contains("class=\"error\""));
    }

    @Test
    public void accesoSoloConElNombre() throws Exception {
        assertTrue(new Aplicacion.Navegador().post("/Login.do", "loginName", "ana").contains(">Rellenar<"));
        String desconocido = new Aplicacion.Navegador().post("/Login.do", "loginName", "nadie");
        assertTrue(desconocido.contains("Usuario no encontrado") && desconocido.contains("name=\"loginName\""));
    }
}
