/*
 * Tests what happens to a request after it is sent: the signer's pending list, accepting or
 * rejecting one or several requests, the signature history search and a reviewer's pre-signature.
 * Each test sends a fresh request through enviada and then acts with a new browser logged in as
 * the signer or reviewer. Results are checked in the request row, F_FIRMA and the case file
 * tables, and for an accepted request also in the fields of the printed PDF.
 */
package es.seltedor.catalogoformularios;

import static es.seltedor.catalogoformularios.Aplicacion.consultar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/** Signature portfolio, signature history and the reviewer's pre-signature. */
public class PortafirmasTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar();
    }

    /** A request that berto sends, waiting at step 1 of unit 10. */
    private static String enviada(String asunto) throws Exception {
        // A new browser each call; the sender's session is used only to create and send the
        // request.
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        berto.entrar("berto");
        String codigo = SolicitudesTest.guardarNueva(berto, asunto);
        berto.get("/EnviarSolicitud.do?codigo=" + codigo);
        return codigo;
    }

    private static Aplicacion.Navegador firmante() throws Exception {
        // The login these tests use as signer; each call starts a fresh session.
        Aplicacion.Navegador carmen = new Aplicacion.Navegador();
        carmen.entrar("carmen");
        return carmen;
    }

    private static String expediente(String codigo) throws Exception {
        return consultar("SELECT FT_INST_NUM FROM F_TRA_FORM WHERE FT_COD=?", codigo);
    }

    @Test
    public void elFirmanteVeSusFirmasPendientesYPuedeAbrirLaSolicitud() throws Exception {
        String codigo = enviada("Pendente de sinatura");
        Aplicacion.Navegador carmen = firmante();
        String lista = carmen.get("/FirmasPendientes.do");
        // The pending list must offer the request as an input value and show its case file number.
        assertTrue(lista.contains("value=\"" + codigo + "\"") && lista.contains("<td>" + expediente(codigo) + "</td>"));
        assertTrue(carmen.get("/VerSolicitud.do?codigo=" + codigo).contains("<h1>Solicitud " + codigo));
        // An anonymous subclass with an instance initializer logs in as ana while it is built;
        // another user's pending list must not mention the code.
        assertFalse(new Aplicacion.Navegador() { { entrar("ana"); } }.get("/FirmasPendientes.do").contains(codigo));
    }

    @Test
    public void aceptarCierraElTramiteYElExpedienteYFirmaElPdf() throws Exception {
        String codigo = enviada("Aceptar");
        Aplicacion.Navegador carmen = firmante();
        // The pending list and Firmar.do are requested before the signing post, in the order a
        // signer goes through them.
        carmen.get("/FirmasPendientes.do");
        carmen.get("/Firmar.do?codigo=" + codigo);
        // Accepting (A) is expected to close step 1 and the case file, set the request to state 2
        // and record A for the signer.
        carmen.post("/FirmaIndividual.do", "formulario", codigo, "accion", "A", "motivoRechazo", "");
        assertNotNull(consultar("SELECT CRO_FEF FROM E_CRO WHERE CRO_NUM=? AND CRO_TRA=1", expediente(codigo)));
        assertNotNull(consultar("SELECT EXP_FEF FROM E_EXP WHERE EXP_NUM=?", expediente(codigo)));
        assertEquals("2", consultar("SELECT FT_ESTADO FROM F_TRA_FORM WHERE FT_COD=?", codigo));
        assertEquals("A", consultar("SELECT FF_ESTADO FROM F_FIRMA WHERE FF_FORM=? AND FF_USU='carmen'", codigo));
        // The printed PDF is parsed with PdfReader so the signer block fields can be read by their
        // XFA names.
        AcroFields pdf = new PdfReader(carmen.pedir(HttpRequest.newBuilder(URI.create(Aplicacion.BASE + "/AbrirPDF?opcion=imprimir&codigo=" + codigo))).body()).getAcroFields();
        assertEquals("Carmen Rey Doval", pdf.getField("form1[0].datos[0].NomUsuFirma1[0]"));
        assertEquals("Xefe de servizo", pdf.getField("form1[0].datos[0].CargoUsuFirma1[0]"));
        assertEquals("A", pdf.getField("form1[0].datos[0].RdoFirma1[0]"));
    }

    @Test
    public void rechazarGuardaElMotivoYUnRechazoSinMotivoDaError() throws Exception {
        String codigo = enviada("Rexeitar");
        Aplicacion.Navegador carmen = firmante();
        carmen.get("/FirmasPendientes.do");
        // A reason of only a space is refused with a prompt and leaves no signature row for the
        // signer.
        assertTrue(carmen.post("/FirmaIndividual.do", "formulario", codigo, "accion", "R", "motivoRechazo", " ").contains("Indique el motivo"));
        assertNull(consultar("SELECT FF_ESTADO FROM F_FIRMA WHERE FF_FORM=? AND FF_USU='carmen'", codigo));
        // A real reason rejects: the request goes to state 4 and the reason is stored both on the
        // signature and as the case file text MOTIVORECHAZO.
        carmen.post("/FirmaIndividual.do", "formulario", codigo, "accion", "R", "motivoRechazo", "Falta a matrícula");
        assertEquals("4", consultar("SELECT FT_ESTADO FROM F_TRA_FORM WHERE FT_COD=?", codigo));
        assertEquals("Falta a matrícula", consultar("SELECT FF_MOTIVO_RECHAZO FROM F_FIRMA WHERE FF_FORM=? AND FF_ESTADO='R'", codigo));
        assertEquals("Falta a matrícula", consultar("SELECT TTLT_VALOR FROM E_TTLT WHERE TTLT_NUM=? AND TTLT_COD='MOTIVORECHAZO'", expediente(codigo)));
    }

    @Test
    public void firmarVariasALaVez() throws Exception {
        String primera = enviada("Masiva 1");
        String segunda = enviada("Masiva 2");
        Aplicacion.Navegador carmen = firmante();
        carmen.get("/FirmasPendientes.do");
        // post writes repeated formularios keys, one per request; the list returned afterwards
        // must no longer offer either.
        String lista = carmen.post("/FirmaMasiva.do", "formularios", primera, "formularios", segunda, "accion", "A", "motivoRechazo", "");
        assertFalse(lista.contains("value=\"" + primera + "\"") || lista.contains("value=\"" + segunda + "\""));
        assertEquals("2", consultar("SELECT FT_ESTADO FROM F_TRA_FORM WHERE FT_COD=?", primera));
        assertEquals("2", consultar("SELECT FT_ESTADO FROM F_TRA_FORM WHERE FT_COD=?", segunda));
    }

    @Test
    public void historicoDeFirmasBuscaYVuelveAMostrarLosUltimosResultados() throws Exception {
        String codigo = enviada("Histórico");
        Aplicacion.Navegador carmen = firmante();
        carmen.get("/FirmasPendientes.do");
        // Accepting through the bulk action is what puts the request into the signer's history.
        carmen.post("/FirmaMasiva.do", "formularios", codigo, "accion", "A", "motivoRechazo", "");
        assertTrue(carmen.get("/BuscarHistoricoFirmas.do").contains("<option value=\"SUB\">Axudas de formación do persoal</option>"));
        // The lowercase partial subject histór is expected to find the request titled Histórico
        // within procedure SUB.
        String resultado = carmen.post("/HistoricoFirmas.do", "tipoBusqueda", "1", "fchDesde", "", "fchHasta", "",
                "codProcedimiento", "SUB", "asunto", "histór");
        assertTrue(resultado.contains(">" + codigo + "</a>") && resultado.contains("Berto Lema Pazos"));
        // RenviarRdoHistoricoFirmas.do shows the last results again without new criteria.
        assertTrue(carmen.get("/RenviarRdoHistoricoFirmas.do").contains(">" + codigo + "</a>"));
        // A from-date later than the to-date is expected to return a page with an <li> entry.
        assertTrue(carmen.post("/HistoricoFirmas.do", "tipoBusqueda", "1", "fchDesde", "31/12/2099", "fchHasta", "01/01/2099",
                "codProcedimiento", "", "asunto", "").contains("<li>"));
    }

    @Test
    public void elRevisorPrefirmaYLaSolicitudSaleDeSuLista() throws Exception {
        String codigo = enviada("Revisar");
        Aplicacion.Navegador diego = new Aplicacion.Navegador();
        diego.entrar("diego");
        // A reviewer's list links to Prefirmar.do for the sent request.
        assertTrue(diego.get("/FirmasPendientesRevisar.do").contains("Prefirmar.do?codigo=" + codigo));
        assertTrue(diego.get("/Prefirmar.do?codigo=" + codigo).contains("value=\"" + codigo + "\""));
        // A formulario value of 0-0-0 is answered with the select-at-least-one message instead of
        // a pre-signature.
        assertTrue(diego.post("/PrefirmaIndividual.do", "formulario", "0-0-0", "accion", "F", "motivoRechazo", "Correcta")
                .contains("Seleccione al menos un formulario"));
        // Pre-signing with F is expected to set SITUACIONREVISION to F, store the reason as the
        // reviewer's observations and drop the request from the reviewer's list.
        diego.post("/PrefirmaIndividual.do", "formulario", codigo, "accion", "F", "motivoRechazo", "Correcta");
        assertEquals("F", consultar("SELECT TXTT_VALOR FROM E_TXTT WHERE TXTT_NUM=? AND TXTT_COD='SITUACIONREVISION'", expediente(codigo)));
        assertEquals("Correcta", consultar("SELECT TTLT_VALOR FROM E_TTLT WHERE TTLT_NUM=? AND TTLT_COD='OBSERVACIONESREVISOR'", expediente(codigo)));
        assertFalse(diego.get("/FirmasPendientesRevisar.do").contains("Prefirmar.do?codigo=" + codigo));
    }
}
