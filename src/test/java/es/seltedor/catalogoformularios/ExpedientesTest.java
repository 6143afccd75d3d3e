/*
 * Checks the case file listing from two sides: a requester who sent two requests sees both case
 * files as an interested party, and a signer sees the case files of their units. The case file
 * numbers are read from the database after each send and then looked for in the rows of each page.
 */
package es.seltedor.catalogoformularios;

import static es.seltedor.catalogoformularios.Aplicacion.consultar;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Case files where I am an interested party, and those of a signer's units. */
public class ExpedientesTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar();
    }

    @Test
    public void losExpedientesDelInteresadoYDeLasUnidadesDelFirmante() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String[] expedientes = new String[2];
        // Two requests are sent so that both rows can be checked; each case file number is read
        // right after its send.
        for (int i = 0; i < 2; i++) {
            String codigo = SolicitudesTest.guardarNueva(berto, "Expediente " + i);
            berto.get("/EnviarSolicitud.do?codigo=" + codigo);
            expedientes[i] = consultar("SELECT FT_INST_NUM FROM F_TRA_FORM WHERE FT_COD=?", codigo);
        }
        String pagina = berto.get("/ExpedientesComoInteresado.do");
        for (String expediente : expedientes) {
            // Passing the page as the message makes JUnit print it when a row is missing.
            assertTrue(pagina, pagina.contains("<tr id=\"interesado_" + expediente + "\" class=\"hide\">"));
        }
        assertTrue(pagina.contains("<td>Axudas de formación</td>") && pagina.contains("<td>Expediente 1</td>"));
        assertTrue(pagina.contains("<td>Revisión da solicitude</td>") && pagina.contains("<td>Servizo de Persoal</td>"));
        // The unit section is expected to be absent for a user who only appears as an interested
        // party.
        assertFalse(pagina.contains("listaExpedientesUnidad"));

        Aplicacion.Navegador carmen = new Aplicacion.Navegador();
        carmen.entrar("carmen");
        String unidades = carmen.get("/ExpedientesComoInteresado.do");
        // The signer's page groups by unit heading and must list the second case file; the same
        // page is also expected to hold the no-case-files message.
        assertTrue(unidades.contains("<h2>Servizo de Persoal</h2>") && unidades.contains("<tr id=\"departamento_" + expedientes[1] + "\""));
        assertTrue(unidades.contains("No hay expedientes."));
    }
}
