/*
 * Checks the datosExternos block in the XDP of a new form: filled from contract and children data
 * for one user, present but empty for another, and absent from a follow-up form.
 */
package es.seltedor.catalogoformularios;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pre-filled data (datosExternos) in new forms. */
public class PrecargasTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar();
    }

    @Test
    public void unFormularioNuevoTraeLosDatosDeContratacionEHijosDelUsuario() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String xdp = berto.get("/AbrirPDF?opcion=nuevo&codigo=1");
        // Dates come as full timestamps and an empty leaving date as an empty attribute.
        assertTrue(xdp.contains("<datosExternos><contabilidad falta=\"2015-09-01 00:00:00\" fbaja=\"\" modalidad=\"Interino\"/>"));
        assertTrue(xdp.contains("<hijo fnac=\"2016-05-20 00:00:00\" nombre=\"Uxía Lema\"/><hijo fnac=\"2019-11-02 00:00:00\" nombre=\"Brais Lema\"/>"));

        Aplicacion.Navegador carmen = new Aplicacion.Navegador();
        carmen.entrar("carmen");
        // A user without such data still gets the block, with empty contabilidad and hijos
        // elements.
        assertTrue(carmen.get("/AbrirPDF?opcion=nuevo&codigo=1").contains("<datosExternos><contabilidad/><hijos/></datosExternos>"));
    }

    @Test
    public void unFormularioSinPrecargaNoLasTrae() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String codigo = SolicitudesTest.guardarNueva(berto, "Sen precarga");
        berto.get("/EnviarSolicitud.do?codigo=" + codigo);
        // Sent and viewed first, the same steps AnexosAdjuntosTest.enviada takes before a
        // follow-up form is opened.
        berto.get("/VerSolicitud.do?codigo=" + codigo);
        String adjunto = berto.get("/AbrirPDF?opcion=nuevoadj&codigo=2&tfCod=" + codigo);
        assertTrue(adjunto.contains("<definicion codVisDemandante=\"PERSOAL\" codigo=\"2\""));
        // The search starts at <combos>, so only the part of the XDP from there on must lack the
        // block.
        assertFalse(adjunto.substring(adjunto.indexOf("<combos>")).contains("<datosExternos>"));
    }
}
