package es.seltedor.catalogoformularios;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jasper.servlet.JasperInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the application once per test JVM (surefire gives each test class its own), as mvn jetty:run
 * does (target/webapp/catalogoformularios, WEB-INF/jetty-env.xml with the stand-in database), and gives
 * each test a browser of its own. A test class may start it with other settings: the files of
 * src/test/resources/ajustes/NAME come before the application's own, and its web-override.xml changes
 * web.xml.
 */
public final class Aplicacion {

    /**
     * This must agree with the port and context path set in arrancar. The XDP test checks that
     * urlenviar is built from it.
     */
    public static final String BASE = "http://localhost:8080/catalogoformularios";

    private static Server server;
    private static WebAppContext webapp;

    private Aplicacion() {}

    public static void arrancar() throws Exception {
        arrancar(null);
    }

    /**
     * Only the first call in a JVM starts the server. A later call with other ajustes returns
     * without applying them, so a class with its own settings must run in a JVM of its own.
     */
    public static synchronized void arrancar(String ajustes) throws Exception {
        if (server != null) {
            return;
        }
        // The port is fixed, so two JVMs running these tests at once cannot both bind it.
        server = new Server(8080);
        webapp = new WebAppContext();
        webapp.setContextPath("/catalogoformularios");
        webapp.setResourceBase(new File("target/webapp/catalogoformularios").getAbsolutePath());
        String clases = new File("target/classes").getAbsolutePath();
        if (ajustes != null) {
            File directorio = new File("src/test/resources/ajustes/" + ajustes);
            // The settings directory goes before target/classes, so its files are found before the
            // application's own.
            clases = directorio.getAbsolutePath() + ";" + clases;
            // The override is optional. A settings directory without web-override.xml keeps
            // web.xml as it is.
            if (new File(directorio, "web-override.xml").exists()) {
                webapp.addOverrideDescriptor(new File(directorio, "web-override.xml").getAbsolutePath());
            }
        }
        webapp.setExtraClasspath(clases);
        webapp.addConfiguration(new EnvConfiguration(), new PlusConfiguration());
        // Of the container's classpath jars, only the struts and displaytag ones are scanned.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$|.*/displaytag-[^/]*\\.jar$");
        // Adds JSP support to the embedded server.
        webapp.addServletContainerInitializer(new JasperInitializer());
        server.setHandler(webapp);
        server.start();
    }

    /** An attribute of the browser's session, as text. */
    public static String atributoDeSesion(Navegador navegador, String nombre) {
        // This reads the server-side session directly. It returns null when the browser has no
        // session cookie yet, and the text "null" when the attribute is missing.
        for (java.net.HttpCookie cookie : navegador.cookies.getCookieStore().getCookies()) {
            if (cookie.getName().equals("JSESSIONID")) {
                // The cookie value is a node id; getId turns it into the id the session handler
                // looks sessions up by.
                String id = webapp.getSessionHandler().getSessionIdManager().getId(cookie.getValue());
                return String.valueOf(webapp.getSessionHandler().getSession(id).getAttribute(nombre));
            }
        }
        return null;
    }

    /** An NTLM message of the given type (1 or 3, for that user), base64, as a browser sends it. */
    public static String ntlm(int tipo, String usuario) throws Exception {
        // Set before the messages are built, so the type 3 message is made with this setting.
        jcifs.Config.setProperty("jcifs.smb.lmCompatibility", "0");
        // The type 3 message answers this fixed challenge, not the one the server sent. It carries
        // the user, domain CONCELLO and workstation PUESTO1 that FiltroNtlmTest looks for in the
        // session.
        byte[] reto = {0x02, 0x02, 0x02, 0, 0, 0, 0, 0};
        byte[] mensaje = tipo == 1 ? new jcifs.ntlmssp.Type1Message().toByteArray()
                : new jcifs.ntlmssp.Type3Message(new jcifs.ntlmssp.Type2Message(0x8201, reto, null), "clave", "CONCELLO", usuario,
                        "PUESTO1", 0).toByteArray();
        return java.util.Base64.getEncoder().encodeToString(mensaje);
    }

    /** The first column of the first row of a query on the application's database, or null. */
    public static String consultar(String sql, Object... valores) throws Exception {
        // This is the same named in-memory database the application uses in this JVM.
        // DB_CLOSE_DELAY=-1 keeps it alive after each connection closes.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:catalogoformularios;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
             PreparedStatement ps = con.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Returns null both when there is no row and when the first column is SQL NULL.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * What Reader posts back for an XDP document: its data with the form's fields filled and the
     * subject set.
     */
    public static String rellenar(String xdp, String asunto, String campos) {
        // The greedy match with DOTALL spans from the first <datos> to the last </datos>. find()
        // is not checked, so an XDP without <datos> makes group() throw IllegalStateException.
        Matcher datos = Pattern.compile("<datos>.*</datos>", Pattern.DOTALL).matcher(xdp);
        datos.find();
        // The subject is used as a regex replacement, so a $ or \ in it would be interpreted. The
        // fields are added just before the closing </datos>, and only the datos element is
        // returned.
        return datos.group().replaceFirst("<formulario asunto=\"[^\"]*\"", "<formulario asunto=\"" + asunto + "\"")
                .replace("</datos>", campos + "</datos>");
    }

    /** A user's browser: its own cookies, following redirects. */
    public static class Navegador {
        private final CookieManager cookies = new CookieManager();
        /**
         * The cookie manager keeps the session across requests. NORMAL follows redirects, except
         * from HTTPS to HTTP.
         */
        private final HttpClient cliente = HttpClient.newBuilder().cookieHandler(cookies)
                .followRedirects(HttpClient.Redirect.NORMAL).build();

        public HttpResponse<byte[]> pedir(HttpRequest.Builder peticion) throws Exception {
            return cliente.send(peticion.build(), HttpResponse.BodyHandlers.ofByteArray());
        }

        public String get(String ruta) throws Exception {
            return texto(pedir(HttpRequest.newBuilder(URI.create(BASE + ruta))));
        }

        /** POST of a form: pairs of name and value. */
        public String post(String ruta, String... campos) throws Exception {
            StringBuilder cuerpo = new StringBuilder();
            // Arguments come in pairs, so an odd count throws on the missing value. Only values
            // are URL-encoded, and names go in as given.
            for (int i = 0; i < campos.length; i += 2) {
                cuerpo.append(i == 0 ? "" : "&").append(campos[i]).append('=')
                        .append(URLEncoder.encode(campos[i + 1], StandardCharsets.UTF_8));
            }
            return texto(pedir(HttpRequest.newBuilder(URI.create(BASE + ruta))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(cuerpo.toString()))));
        }

        /** POST of the XML that Reader sends. */
        public String postXml(String ruta, String xml) throws Exception {
            // The body is always UTF-8, though the header names no charset.
            return texto(pedir(HttpRequest.newBuilder(URI.create(BASE + ruta)).header("Content-Type", "text/xml")
                    .POST(HttpRequest.BodyPublishers.ofString(xml, StandardCharsets.UTF_8))));
        }

        /** Upload of an annex, as the annexes page does (multipart). */
        public String subirAnexo(String formulario, String descripcion, String tipo, byte[] contenido) throws Exception {
            // The nanoTime suffix makes the boundary unique per call; it must not occur inside the
            // content.
            String limite = "----limite" + System.nanoTime();
            java.io.ByteArrayOutputStream cuerpo = new java.io.ByteArrayOutputStream();
            // The description is written as UTF-8 bytes, which the accented-description test
            // relies on.
            String cabecera = "--" + limite + "\r\nContent-Disposition: form-data; name=\"formulario\"\r\n\r\n" + formulario
                    + "\r\n--" + limite + "\r\nContent-Disposition: form-data; name=\"descripcion\"\r\n\r\n" + descripcion
                    + "\r\n--" + limite + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"anexo\"\r\nContent-Type: "
                    + tipo + "\r\n\r\n";
            cuerpo.write(cabecera.getBytes(StandardCharsets.UTF_8));
            // The file bytes go in raw, with no transfer encoding.
            cuerpo.write(contenido);
            cuerpo.write(("\r\n--" + limite + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return texto(pedir(HttpRequest.newBuilder(URI.create(BASE + "/AddAnexo.do"))
                    .header("Content-Type", "multipart/form-data; boundary=" + limite)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(cuerpo.toByteArray()))));
        }

        public String entrar(String login) throws Exception {
            // Each test user's password equals the login.
            return post("/LoginForm.do", "loginName", login, "psw", login);
        }

        private static String texto(HttpResponse<byte[]> respuesta) {
            // Every page is decoded as UTF-8; a different charset would break the checks on
            // accented text.
            return new String(respuesta.body(), StandardCharsets.UTF_8);
        }
    }
}
