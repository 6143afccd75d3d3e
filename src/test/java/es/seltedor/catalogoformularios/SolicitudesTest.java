/*
 * Drives the life of a request through the web actions: choosing a unit, opening the XDP for a new
 * form, saving it pending, listing by state, viewing, editing, sending, deleting with annexes and
 * printing. Opening returns an XDP document; rellenar turns it into the XML the form posts back,
 * and each action's effect is checked in the returned HTML and in F_TRA_FORM and related tables.
 * guardarNueva is also how the other test classes create a pending request.
 */
package es.seltedor.catalogoformularios;

import static es.seltedor.catalogoformularios.Aplicacion.consultar;
import static es.seltedor.catalogoformularios.Aplicacion.rellenar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Requests: open a form, save, list, view, edit, send, delete, print. */
public class SolicitudesTest {

    /**
     * Field elements appended to the form data by rellenar; the course OFIMATICA is what the edit,
     * print and follow-up tests look for later.
     */
    private static final String CAMPOS = "<nombre>Berto Lema</nombre><curso>OFIMATICA</curso><importe>120</importe>";

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar();
    }

    /** Opens the sample form and saves it; returns the code of the new request. */
    static String guardarNueva(Aplicacion.Navegador navegador, String asunto) throws Exception {
        String xdp = navegador.get("/AbrirPDF?opcion=nuevo&codigo=1");
        navegador.postXml("/GuardarNuevaSolicitud.do", rellenar(xdp, asunto, CAMPOS));
        // The code is the greatest FT_COD among rows with this subject, so each test uses a
        // subject of its own; if no row was saved the result is null.
        return consultar("SELECT MAX(FT_COD) FROM F_TRA_FORM WHERE FT_ASUNTO=?", asunto);
    }

    @Test
    public void conVariasUnidadesSeEligeLaUnidadYElFormularioSeAbreConElla() throws Exception {
        Aplicacion.Navegador ana = new Aplicacion.Navegador();
        ana.entrar("ana");
        String seleccion = ana.get("/SeleccionUnidad.do?codigo=1&opcion=nuevo");
        // A user with units 10 and 20 must choose one; passing unidad=20 puts that unit into
        // grupoNivel2 of the XDP.
        assertTrue(seleccion.contains("value=\"10\"") && seleccion.contains("value=\"20\""));
        assertTrue(ana.get("/AbrirPDF?opcion=nuevo&codigo=1&unidad=20").contains("grupoNivel2=\"20\""));
    }

    @Test
    public void abrirUnFormularioNuevoDaElXdpQueApuntaALaPlantilla() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        // pedir rather than get, so the Content-Type header can be checked.
        HttpResponse<byte[]> xdp = berto.pedir(HttpRequest.newBuilder(URI.create(Aplicacion.BASE + "/AbrirPDF?opcion=nuevo&codigo=1")));
        assertEquals("application/vnd.adobe.xdp+xml", xdp.headers().firstValue("Content-Type").get());
        String texto = new String(xdp.body(), "UTF-8");
        assertTrue(texto.contains("<usuario ") && texto.contains("login=\"berto\""));
        assertTrue(texto.contains("<definicion codVisDemandante=\"PERSOAL\" codigo=\"1\""));
        assertTrue(texto.contains("urlenviar=\"http://localhost:8080/catalogoformularios/EnviarNuevaSolicitud.do"));
        assertTrue(texto.contains("<opcion valor=\"IDIOMAS\">"));
        Matcher plantilla = Pattern.compile("<pdf href=\"([^\"]+)\"").matcher(texto);
        assertTrue(plantilla.find());
        // The template link is taken from the XDP and fetched by a browser that never logged in,
        // which must still receive a PDF.
        HttpResponse<byte[]> pdf = new Aplicacion.Navegador().pedir(HttpRequest.newBuilder(URI.create(plantilla.group(1))));
        assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
    }

    @Test
    public void guardarUnaSolicitudNuevaLaDejaPendienteConSusDatos() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String codigo = guardarNueva(berto, "Gardar nova");
        // State 0 is the pending state the test name refers to.
        assertEquals("0", consultar("SELECT FT_ESTADO FROM F_TRA_FORM WHERE FT_COD=?", codigo));
        assertEquals("berto", consultar("SELECT FT_USU FROM F_TRA_FORM WHERE FT_COD=?", codigo));
        // DATOS2 is read through UTF8TOSTRING so its XML can be searched as text.
        assertTrue(consultar("SELECT UTF8TOSTRING(DATOS2) FROM F_TRA_FORM WHERE FT_COD=?", codigo).contains("<curso>OFIMATICA</curso>"));
    }

    @Test
    public void unaUnidadDemandanteDesconocidaSeGuardaComoErroneaConAviso() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        // The unit code is swapped for one the test expects to be unknown; the save answers with a
        // warning yet still stores the row, in state 3.
        String xml = rellenar(berto.get("/AbrirPDF?opcion=nuevo&codigo=1"), "Unidade mal", CAMPOS)
                .replace("codVisDemandante=\"PERSOAL\"", "codVisDemandante=\"NONEXISTE\"");
        assertTrue(berto.postXml("/GuardarNuevaSolicitud.do", xml).contains("No se conoce la unidad demandante NONEXISTE"));
        assertEquals("3", consultar("SELECT FT_ESTADO FROM F_TRA_FORM WHERE FT_ASUNTO='Unidade mal'"));
    }

    @Test
    public void misSolicitudesSeFiltranPorEstadoYSeVuelvenAMostrar() throws Exception {
        Aplicacion.Navegador ana = new Aplicacion.Navegador();
        ana.entrar("ana");
        String pendiente = guardarNueva(ana, "Lista pendente");
        String enviada = guardarNueva(ana, "Lista enviada");
        ana.get("/EnviarSolicitud.do?codigo=" + enviada);
        // An empty filter lists the requests not yet finished, 0 only pending ones, and t includes
        // the sent one.
        String noFinalizadas = ana.post("/GetSolicitudes.do", "filtrarestado", "");
        assertTrue(noFinalizadas.contains(pendiente) && noFinalizadas.contains(enviada));
        String pendientes = ana.post("/GetSolicitudes.do", "filtrarestado", "0");
        assertTrue(pendientes.contains(pendiente) && !pendientes.contains(enviada));
        assertTrue(ana.post("/GetSolicitudes.do", "filtrarestado", "t").contains(enviada));
        String otraVez = ana.get("/RenviarSolicitudes.do");
        // RenviarSolicitudes.do is expected to repeat the last search with the t option still
        // selected.
        assertTrue(otraVez.contains(enviada) && otraVez.contains("<option value=\"t\" selected=\"selected\">"));
    }

    @Test
    public void verUnaSolicitudPropiaSiYLaDeOtroUsuarioNo() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String codigo = guardarNueva(berto, "Ver propia");
        berto.get("/EnviarSolicitud.do?codigo=" + codigo);
        String pagina = berto.get("/VerSolicitud.do?codigo=" + codigo);
        // With the page as message JUnit prints it when the check fails.
        assertTrue(pagina, pagina.contains("Ver propia") && pagina.contains("Revisión da solicitude"));
        Aplicacion.Navegador ana = new Aplicacion.Navegador();
        ana.entrar("ana");
        assertTrue(ana.get("/VerSolicitud.do?codigo=" + codigo).contains("Sin permiso"));
    }

    @Test
    public void editarUnaSolicitudGuardadaYGuardarlaOEnviarlaDesdeElPdf() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String codigo = guardarNueva(berto, "Editar");
        String xdp = berto.get("/AbrirPDF?opcion=editar&codigo=" + codigo);
        // The edit XDP carries the saved course and points its save at
        // GuardarSolicitudModificada.do.
        assertTrue(xdp.contains("<curso>OFIMATICA</curso>") && xdp.contains("GuardarSolicitudModificada.do"));
        // No extra fields are appended; the course is changed in place and the subject through
        // rellenar.
        String modificada = rellenar(xdp, "Editada", "").replace("<curso>OFIMATICA</curso>", "<curso>PRL</curso>");
        berto.postXml("/GuardarSolicitudModificada.do", modificada);
        assertTrue(consultar("SELECT UTF8TOSTRING(DATOS2) FROM F_TRA_FORM WHERE FT_COD=?", codigo).contains("<curso>PRL</curso>"));
        assertEquals("Editada", consultar("SELECT FT_ASUNTO FROM F_TRA_FORM WHERE FT_COD=?", codigo));
        // The same modified XML is then sent from the form, taking the request to state 1.
        assertTrue(berto.postXml("/EnviarSolicitudDesdePDF.do", modificada).contains("<span id=\"numTramites\">1</span>"));
        assertEquals("1", consultar("SELECT FT_ESTADO FROM F_TRA_FORM WHERE FT_COD=?", codigo));
    }

    @Test
    public void enviarAbreElExpedienteYSuTramiteYRegistraLaAceptacion() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        // Sending straight from a new XDP, with no save first.
        String resultado = berto.postXml("/EnviarNuevaSolicitud.do", rellenar(berto.get("/AbrirPDF?opcion=nuevo&codigo=1"), "Enviar nova", CAMPOS));
        assertTrue(resultado.contains("<span id=\"numTramites\">1</span>"));
        String codigo = consultar("SELECT FT_COD FROM F_TRA_FORM WHERE FT_ASUNTO='Enviar nova'");
        assertEquals("1", consultar("SELECT FT_ESTADO FROM F_TRA_FORM WHERE FT_COD=?", codigo));
        String expediente = consultar("SELECT FT_INST_NUM FROM F_TRA_FORM WHERE FT_COD=?", codigo);
        // The case file must record the requester's document and step 1 open at unit 10 (no end
        // date).
        assertEquals("22222222J", consultar("SELECT EXP_DOC_INT FROM E_EXP WHERE EXP_NUM=?", expediente));
        assertEquals("10", consultar("SELECT CRO_UTR FROM E_CRO WHERE CRO_NUM=? AND CRO_TRA=1 AND CRO_FEF IS NULL", expediente));
        // The join uses the registry number and unit stored on the request to find the case file
        // linked to that entry.
        assertEquals(expediente, consultar("SELECT EXR_NUM FROM E_EXR e JOIN F_TRA_FORM f ON EXR_NRE=FT_ENT_NUM AND EXR_UOR=FT_ENT_UOR WHERE FT_COD=?", codigo));
        assertEquals("1", consultar("SELECT TFT_TRA_TRA FROM F_TRAFORM_TRA WHERE TFT_FORM=?", codigo));
        // Sending is expected to record an acceptance (A) and keep a blob row for the request.
        assertEquals("A", consultar("SELECT FF_ESTADO FROM F_FIRMA WHERE FF_FORM=?", codigo));
        assertNotNull(consultar("SELECT TFB_FORM FROM F_TRAFORM_BLOB WHERE TFB_FORM=?", codigo));
    }

    @Test
    public void borrarUnaSolicitudLaQuitaConSusAnexos() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String codigo = guardarNueva(berto, "Borrar");
        // One annex is added so the delete must remove it along with the request.
        berto.subirAnexo(codigo, "Xustificante", "application/pdf", new byte[] {1, 2, 3});
        // The page returned after deletion must no longer contain the code, and neither table may
        // keep a row.
        assertFalse(berto.get("/BorrarFormulario.do?codigo=" + codigo).contains(codigo));
        assertNull(consultar("SELECT FT_COD FROM F_TRA_FORM WHERE FT_COD=?", codigo));
        assertNull(consultar("SELECT TFA_FORM FROM F_TRAFORM_ANEXO WHERE TFA_FORM=?", codigo));
    }

    @Test
    public void imprimirUnaSolicitudEnviadaDaElPdfConSusValores() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String codigo = guardarNueva(berto, "Imprimir");
        berto.get("/EnviarSolicitud.do?codigo=" + codigo);
        // Printing a sent request returns a PDF whose form fields hold the course, subject,
        // signature result and case file number.
        HttpResponse<byte[]> pdf = berto.pedir(HttpRequest.newBuilder(URI.create(Aplicacion.BASE + "/AbrirPDF?opcion=imprimir&codigo=" + codigo)));
        assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
        AcroFields campos = new PdfReader(pdf.body()).getAcroFields();
        assertEquals("OFIMATICA", campos.getField("form1[0].datos[0].Curso[0]"));
        assertEquals("Imprimir", campos.getField("form1[0].datos[0].Asunto[0]"));
        assertEquals("A", campos.getField("form1[0].datos[0].RdoFirma[0]"));
        assertEquals(consultar("SELECT FT_INST_NUM FROM F_TRA_FORM WHERE FT_COD=?", codigo), campos.getField("form1[0].datos[0].Numero[0]"));
    }
}
