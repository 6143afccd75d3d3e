/*
 * Starts the application with the token settings and checks that a logged-in user's POST to an
 * action is refused with 401 until it carries a Negotiate header, then succeeds with one.
 */
package es.seltedor.catalogoformularios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Token mode (Auth/accessMode=token): every POST to an action needs a Negotiate NTLM message. */
public class ModoTokenTest {

    @BeforeClass
    public static void arrancar() throws Exception {
        Aplicacion.arrancar("token");
    }

    @Test
    public void unPostSinNegotiateDa401YConElMensajeTipo3Pasa() throws Exception {
        Aplicacion.Navegador berto = new Aplicacion.Navegador();
        // Login by GET with the credentials in the query string still works; the Rellenar link
        // shows the user got in.
        assertTrue(berto.get("/LoginForm.do?loginName=berto&psw=berto").contains(">Rellenar<"));
        // The builder is reused for both posts; copy adds the header without changing the
        // original.
        HttpRequest.Builder post = HttpRequest.newBuilder(URI.create(Aplicacion.BASE + "/GetSolicitudes.do"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("filtrarestado=t"));
        HttpResponse<byte[]> sinToken = berto.pedir(post);
        assertEquals(401, sinToken.statusCode());
        assertEquals("Negotiate", sinToken.headers().firstValue("WWW-Authenticate").get());
        // The type 3 message is sent directly under Negotiate, with no type 1 or challenge
        // exchange first.
        HttpResponse<byte[]> conToken = berto.pedir(post.copy().header("Authorization", "Negotiate " + Aplicacion.ntlm(3, "berto")));
        assertEquals(200, conToken.statusCode());
        assertTrue(new String(conToken.body(), "UTF-8").contains("<table id=\"solicitudes\""));
    }
}
