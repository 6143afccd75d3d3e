package es.seltedor.catalogoformularios;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start with formulariosPdf lacking an optional setting (the template origin). */
public class AjustesOpcionalesTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        // Starts with a configuration that lacks the template origin setting.
        Aplicacion.arrancar("sinOrigenPlantillas");
    }

    @Test
    public void sinUnAjusteOpcionalLosDemasSeLeenYSeEntraConLaBaseDeDatos() throws Exception {
        // Logging in works, so the other settings and the database were still read at start-up.
        assertTrue(new Aplicacion.Navegador().entrar("berto").contains(">Rellenar<"));
    }
}
