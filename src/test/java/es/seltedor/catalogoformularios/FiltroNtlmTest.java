/*
 * Starts the application with the ntlm settings and walks the NTLM handshake on one URL with one
 * browser, so the session cookie set during the exchange carries over to each next step. The last
 * check reads the resulting attribute directly from the server's session handler.
 */
package es.seltedor.catalogoformularios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** NtlmFilter enabled: the NTLM handshake on a request, its result kept in the session. */
public class FiltroNtlmTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar("ntlm");
    }

    @Test
    public void laNegociacionNtlmGuardaUsuarioDominioYPuestoEnLaSesion() throws Exception {
        Aplicacion.Navegador navegador = new Aplicacion.Navegador();
        HttpRequest.Builder peticion = HttpRequest.newBuilder(URI.create(Aplicacion.BASE + "/FormLogin.do"));
        HttpResponse<byte[]> inicio = navegador.pedir(peticion);
        // With no Authorization header the first request is refused with 401 and an NTLM challenge
        // offer.
        assertEquals(401, inicio.statusCode());
        assertEquals("NTLM", inicio.headers().firstValue("WWW-Authenticate").get());
        // copy leaves the original builder untouched so it can be reused for the third request;
        // the type 1 reply must carry a challenge with a fixed base64 prefix.
        HttpResponse<byte[]> reto = navegador.pedir(peticion.copy().header("Authorization", "NTLM " + Aplicacion.ntlm(1, null)));
        assertTrue(reto.headers().firstValue("WWW-Authenticate").get().startsWith("NTLM TlRMTVNTUAAC"));
        // Aplicacion.ntlm builds the type 3 message with domain CONCELLO and workstation PUESTO1,
        // the values the session attribute is then expected to contain next to the user.
        HttpResponse<byte[]> dentro = navegador.pedir(peticion.copy().header("Authorization", "NTLM " + Aplicacion.ntlm(3, "berto")));
        assertEquals(200, dentro.statusCode());
        String sesion = Aplicacion.atributoDeSesion(navegador, "ntlm-object");
        assertTrue(sesion, sesion.contains("berto") && sesion.contains("CONCELLO") && sesion.contains("PUESTO1"));
    }
}
