/*
 * Runs annexes (files uploaded to a request) and follow-up forms attached to a sent request end to
 * end over HTTP against the running application. Each test logs in a fresh browser and creates its
 * requests with SolicitudesTest.guardarNueva. Requests that must be sent go through enviada, which
 * sends the request and then views it before any follow-up is opened. Results are checked twice:
 * in the returned HTML and, through Aplicacion.consultar, in the annex, request and step tables
 * named in the queries.
 */
package es.seltedor.catalogoformularios;

import static es.seltedor.catalogoformularios.Aplicacion.consultar;
import static es.seltedor.catalogoformularios.Aplicacion.rellenar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Annexes (uploaded files) and follow-up forms. */
public class AnexosAdjuntosTest {

    /**
     * Upload content whose bytes are compared exactly with the download in
     * anadirDescargarYBorrarUnAnexo; getBytes uses the platform charset, which gives the same
     * bytes here because the text is plain ASCII.
     */
    private static final byte[] FICHERO = "%PDF-1.4 certificado\n".getBytes();

    @BeforeClass
    public static void arrancar() throws Exception {
        // Aplicacion.arrancar returns at once if a server is already running in this JVM, so every
        // test class can call it without starting a second one.
        Aplicacion.arrancar();
    }

    private static Aplicacion.Navegador berto() throws Exception {
        // Each call builds a new browser with its own cookie store, so no two tests share a
        // session.
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        return berto;
    }

    /** A sent request whose case file has step 1 open, viewed once (as the user does before adding). */
    private static String enviada(Aplicacion.Navegador navegador, String asunto) throws Exception {
        String codigo = SolicitudesTest.guardarNueva(navegador, asunto);
        // Sending is what gives the request a case file number (FT_INST_NUM), which the follow-up
        // tests below read and expect to see carried over.
        navegador.get("/EnviarSolicitud.do?codigo=" + codigo);
        // The page is discarded; only the request itself matters, in the same order the follow-up
        // tests in PrecargasTest also use.
        navegador.get("/VerSolicitud.do?codigo=" + codigo);
        return codigo;
    }

    @Test
    public void losAnexosDeUnaPendienteSeListanYUnaEnviadaPasaASuVista() throws Exception {
        Aplicacion.Navegador berto = berto();
        String pendiente = SolicitudesTest.guardarNueva(berto, "Anexos pendente");
        // The upload happens while the request is still pending, so the pending view should list
        // the annex and offer a multipart upload form.
        berto.subirAnexo(pendiente, "Nomina", "application/pdf", FICHERO);
        String pagina = berto.get("/VerSolicitudPte.do?codigo=" + pendiente);
        assertTrue(pagina.contains("<td>Nomina</td>") && pagina.contains("enctype=\"multipart/form-data\""));
        String enviada = enviada(berto, "Anexos enviada");
        // After sending, the same pending-view URL is expected to show the sent request's own
        // page, headed by its code.
        assertTrue(berto.get("/VerSolicitudPte.do?codigo=" + enviada).contains("<h1>Solicitud " + enviada));
    }

    /** The annexes page is UTF-8, so the browser sends the multipart description in UTF-8. */
    @Test
    public void unaDescripcionConAcentosSeGuardaYSeMuestraTalCual() throws Exception {
        Aplicacion.Navegador berto = berto();
        String codigo = SolicitudesTest.guardarNueva(berto, "Anexo con acentos");
        // subirAnexo writes the whole multipart header as UTF-8, so the accented description
        // reaches the server as UTF-8 bytes; it must come back unchanged both in the page and in
        // the stored column.
        assertTrue(berto.subirAnexo(codigo, "Matrícula del curso", "application/pdf", FICHERO).contains("<td>Matrícula del curso</td>"));
        assertEquals("Matrícula del curso", consultar("SELECT TFA_DES FROM F_TRAFORM_ANEXO WHERE TFA_FORM=?", codigo));
    }

    @Test
    public void anadirDescargarYBorrarUnAnexo() throws Exception {
        Aplicacion.Navegador berto = berto();
        String codigo = SolicitudesTest.guardarNueva(berto, "Anexo ida e volta");
        berto.subirAnexo(codigo, "Certificado", "application/pdf", FICHERO);
        // The first annex of a request is expected to get TFA_COD 1, the number used in the
        // download and delete URLs below.
        assertEquals("Certificado", consultar("SELECT TFA_DES FROM F_TRAFORM_ANEXO WHERE TFA_FORM=? AND TFA_COD=1", codigo));
        assertEquals("application/pdf", consultar("SELECT TFA_TIP FROM F_TRAFORM_ANEXO WHERE TFA_FORM=? AND TFA_COD=1", codigo));
        // pedir keeps the raw bytes and headers, so the body can be compared byte for byte instead
        // of being decoded as UTF-8 text by get.
        HttpResponse<byte[]> descarga = berto.pedir(HttpRequest.newBuilder(URI.create(Aplicacion.BASE + "/VerAnexo?form=" + codigo + "&anexo=1")));
        assertEquals("application/pdf", descarga.headers().firstValue("Content-Type").get());
        assertArrayEquals(FICHERO, descarga.body());
        Aplicacion.Navegador ana = new Aplicacion.Navegador();
        ana.entrar("ana");
        // A different logged-in user asks to delete the same annex; the permission message is
        // expected and the row must survive.
        assertTrue(ana.get("/EliminarAnexo.do?form=" + codigo + "&anexo=1").contains("Sin permiso"));
        assertEquals("Certificado", consultar("SELECT TFA_DES FROM F_TRAFORM_ANEXO WHERE TFA_FORM=? AND TFA_COD=1", codigo));
        // The owner's delete returns the annex list without the entry, and the null that follows
        // means no annex row remains for the request.
        assertFalse(berto.get("/EliminarAnexo.do?form=" + codigo + "&anexo=1").contains("<td>Certificado</td>"));
        assertNull(consultar("SELECT TFA_DES FROM F_TRAFORM_ANEXO WHERE TFA_FORM=?", codigo));
    }

    @Test
    public void losTramitesAbiertosOfrecenSusFormulariosAdjuntos() throws Exception {
        Aplicacion.Navegador berto = berto();
        String codigo = enviada(berto, "Adxuntos ofrecidos");
        // The link is searched with &amp; because the page writes the URL HTML-escaped; form 2 is
        // expected to be offered as a follow-up of this request.
        String pagina = berto.get("/AddAdjuntoStep1.do?fdfRaiz=1&tfCod=" + codigo);
        assertTrue(pagina.contains("AbrirPDF?opcion=nuevoadj&amp;codigo=2&amp;tfCod=" + codigo));
        assertTrue(pagina.contains("Documentación complementaria"));
    }

    @Test
    public void unAdjuntoSeAbreDesdeLaSolicitudSeGuardaSeEnviaSeVeYSeEdita() throws Exception {
        Aplicacion.Navegador berto = berto();
        String raiz = enviada(berto, "Con adxunto");
        // Case file number of the root request, expected later in the follow-up XDP and in the
        // follow-up's own rows.
        String expediente = consultar("SELECT FT_INST_NUM FROM F_TRA_FORM WHERE FT_COD=?", raiz);
        String xdp = berto.get("/AbrirPDF?opcion=nuevoadj&codigo=2&tfCod=" + raiz);
        // The follow-up XDP must carry the root's case file number and code, step 1 and the root's
        // course value.
        assertTrue(xdp.contains("numInstancia=\"" + expediente + "\"") && xdp.contains("raiz=\"" + raiz + "\""));
        assertTrue(xdp.contains("codTramite=\"1\"") && xdp.contains("<curso>OFIMATICA</curso>"));
        // The same filled XML is posted twice below, first to save and then to send.
        String xml = rellenar(xdp, "Con adxunto", "<documento>Matricula</documento>");

        assertTrue(berto.postXml("/GuardarNuevoAdjunto.do", xml).contains("<h1>Solicitud " + raiz));
        // The saved follow-up is found as a child of the root (FT_RAIZ) in state 0, and its step
        // row must point at the root's case file.
        String guardado = consultar("SELECT FT_COD FROM F_TRA_FORM WHERE FT_RAIZ=? AND FT_ESTADO='0'", raiz);
        assertEquals(expediente, consultar("SELECT TFT_TRA_NUM FROM F_TRAFORM_TRA WHERE TFT_FORM=?", guardado));
        assertTrue(berto.get("/AbrirPDF?opcion=editarAdjunto&codigo=" + guardado + "&padre=" + raiz).contains("<documento>Matricula</documento>"));

        // Sending is expected to leave a child in state 1 with the root's case file number, an
        // accepted signature row and a view that reads Enviada.
        assertTrue(berto.postXml("/EnviarNuevoAdjunto.do", xml).contains("<span id=\"numTramites\">1</span>"));
        String enviado = consultar("SELECT FT_COD FROM F_TRA_FORM WHERE FT_RAIZ=? AND FT_ESTADO='1'", raiz);
        assertEquals(expediente, consultar("SELECT FT_INST_NUM FROM F_TRA_FORM WHERE FT_COD=?", enviado));
        assertEquals("A", consultar("SELECT FF_ESTADO FROM F_FIRMA WHERE FF_FORM=?", enviado));
        assertTrue(berto.get("/VerAdjunto.do?codigo=" + enviado).contains("<td id=\"estado\">Enviada</td>"));
    }
}
