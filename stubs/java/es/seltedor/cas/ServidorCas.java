/*
 * Stand-in (stubs/) for the CAS single sign-on server: a program of its own (JDK HTTP server) on the port
 * given as its argument (8081 by default). /cas/login asks for a user of the users file
 * usuarios-autenticacion.properties, gives a one-time service ticket and sends the browser back to the
 * service with it; /cas/serviceValidate answers CAS 2.0 XML for a ticket and its service.
 */
package es.seltedor.cas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServidorCas {

    /** Ticket dado: usuario y servicio para el que vale. */
    private final Map<String, String[]> tickets = new ConcurrentHashMap<String, String[]>();
    private final Properties usuarios = new Properties();
    private HttpServer servidor;

    public static void main(String[] args) throws Exception {
        new ServidorCas().arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
    }

    public void arrancar(int puerto) throws Exception {
        try (InputStream in = ServidorCas.class.getClassLoader().getResourceAsStream("usuarios-autenticacion.properties")) {
            usuarios.load(in);
        }
        servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        servidor.createContext("/cas/login", this::login);
        servidor.createContext("/cas/serviceValidate", this::validar);
        servidor.start();
    }

    public void parar() {
        servidor.stop(0);
    }

    /**
     * Unlike a CAS server, which on a successful login also sets a ticket-granting cookie so later
     * logins skip the form, this stub sets no cookie and ignores renew and gateway, so each visit
     * without posted credentials shows the form.
     */
    private void login(HttpExchange peticion) throws java.io.IOException {
        Map<String, String> parametros = parametros(peticion.getRequestURI().getRawQuery());
        String error = "";
        if ("POST".equals(peticion.getRequestMethod())) {
            parametros.putAll(parametros(new String(peticion.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String usuario = parametros.get("username");
            String clave = usuarios.getProperty(usuario == null ? "" : usuario);
            if (clave != null && clave.equals(parametros.get("password"))) {
                // Tickets here never expire, unlike CAS, where a service ticket that is not
                // validated lapses after a short time.
                String ticket = "ST-" + UUID.randomUUID();
                String servicio = parametros.get("service");
                tickets.put(ticket, new String[] {usuario, servicio});
                peticion.getResponseHeaders().add("Location", servicio + (servicio.contains("?") ? "&" : "?") + "ticket=" + ticket);
                responder(peticion, HttpURLConnection.HTTP_MOVED_TEMP, "text/plain", "");
                return;
            }
            error = "<p class=\"error\">Usuario o contraseña incorrectos</p>";
        }
        String servicio = parametros.get("service") == null ? "" : parametros.get("service").replace("\"", "&quot;");
        responder(peticion, HttpURLConnection.HTTP_OK, "text/html; charset=UTF-8", "<html><body><h1>CAS</h1>" + error
                + "<form method=\"post\" action=\"/cas/login\"><input type=\"hidden\" name=\"service\" value=\"" + servicio + "\"/>"
                + "<input name=\"username\"/><input type=\"password\" name=\"password\"/><input type=\"submit\"/></form></body></html>");
    }

    private void validar(HttpExchange peticion) throws java.io.IOException {
        Map<String, String> parametros = parametros(peticion.getRequestURI().getRawQuery());
        String ticket = parametros.get("ticket");
        String[] dado = ticket == null ? null : tickets.remove(ticket);
        String respuesta;
        if (dado != null && dado[1].equals(parametros.get("service"))) {
            respuesta = "<cas:authenticationSuccess><cas:user>" + dado[0] + "</cas:user></cas:authenticationSuccess>";
        } else {
            // CAS answers INVALID_SERVICE when the service does not match and INVALID_REQUEST when
            // the ticket or service is missing; this stub gives INVALID_TICKET in every failing
            // case.
            respuesta = "<cas:authenticationFailure code=\"INVALID_TICKET\">Ticket " + ticket + " no reconocido</cas:authenticationFailure>";
        }
        responder(peticion, HttpURLConnection.HTTP_OK, "text/xml; charset=UTF-8",
                "<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + respuesta + "</cas:serviceResponse>");
    }

    private static Map<String, String> parametros(String consulta) {
        Map<String, String> parametros = new HashMap<String, String>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parametros;
    }

    private static void responder(HttpExchange peticion, int estado, String tipo, String cuerpo) throws java.io.IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        peticion.getResponseHeaders().add("Content-Type", tipo);
        peticion.sendResponseHeaders(estado, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = peticion.getResponseBody()) {
            out.write(bytes);
        }
    }
}
