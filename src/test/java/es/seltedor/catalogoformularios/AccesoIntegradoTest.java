/*
 * Integration test for integrated login. With the application started in its integrada mode,
 * requests carry hand-built NTLM messages inside Negotiate headers. One test walks the handshake
 * through to the catalogue and then repeats the final message on the login endpoint. The other
 * sends a final message naming an unknown user and expects the error page.
 */
package es.seltedor.catalogoformularios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Integrated login: AuthenticateFilter with authenticate-type NTLM sends to the Negotiate handshake. */
public class AccesoIntegradoTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar("integrada");
    }

    /**
     * Adds the Authorization header only when one is given, so a null header models a first,
     * unauthenticated request.
     */
    private static HttpResponse<byte[]> pedir(Aplicacion.Navegador navegador, String cabecera) throws Exception {
        HttpRequest.Builder peticion = HttpRequest.newBuilder(URI.create(Aplicacion.BASE + "/Catalogo.do"));
        if (cabecera != null) {
            peticion.header("Authorization", cabecera);
        }
        return navegador.pedir(peticion);
    }

    @Test
    public void elMensajeTipo3EntraConElUsuarioQueNombra() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        HttpResponse<byte[]> inicio = pedir(berto, null);
        assertEquals(401, inicio.statusCode());
        assertEquals("Negotiate", inicio.headers().firstValue("WWW-Authenticate").get());
        HttpResponse<byte[]> reto = pedir(berto, "Negotiate " + Aplicacion.ntlm(1, null));
        assertEquals(401, reto.statusCode());
        // The challenge sent back after the first message must begin with the expected encoded
        // prefix.
        assertTrue(reto.headers().firstValue("WWW-Authenticate").get().startsWith("Negotiate TlRMTVNTUAAC"));
        HttpResponse<byte[]> dentro = pedir(berto, "Negotiate " + Aplicacion.ntlm(3, "berto"));
        assertTrue(new String(dentro.body(), "UTF-8").contains(">Rellenar<"));
        // Sending the final message three more times in the same session to the integrated login
        // endpoint must still land on the catalogue each time.
        for (int i = 0; i < 3; i++) {
            HttpResponse<byte[]> otraVez = berto.pedir(HttpRequest.newBuilder(URI.create(Aplicacion.BASE + "/IntegratedLogin.do"))
                    .header("Authorization", "Negotiate " + Aplicacion.ntlm(3, "berto")));
            assertTrue(new String(otraVez.body(), "UTF-8").contains(">Rellenar<"));
        }
    }

    @Test
    public void unUsuarioDesconocidoAcabaEnError() throws Exception {
        Aplicacion.Navegador nadie = new Aplicacion.Navegador();
        String pagina = new String(pedir(nadie, "Negotiate " + Aplicacion.ntlm(3, "nadie")).body(), "UTF-8");
        assertTrue(pagina.contains("No se ha podido acceder"));
    }
}
