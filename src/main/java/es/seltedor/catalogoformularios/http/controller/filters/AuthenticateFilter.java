package es.seltedor.catalogoformularios.http.controller.filters;

import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.Globals;

/**
 * ServletFilter para comprobar que el usuario está autenticado, y redirigir en otro caso a FORM authentication 
 * o NTLM.
 *
 */
public class AuthenticateFilter implements Filter {

  /** Nombre de la clase de este Filter (para logging). */
  private static final String CLSNAME = "AuthenticateFilter";

  /** Parámetro de inicialización de tipo de autenticación. Valores posibles==FORM||NTLM */
  private static final String PARAM_AUTHENTICATE_TYPE = "authenticate-type";
  /** Parámetro de inicialización de la ubicación FORM de autenticación. */
  private static final String PARAM_FORM_AUTHENTICATE_URI = "form-authenticate-uri";
  /** Parámetro de inicialización de la ubicación NTLM de autenticación. */
  private static final String PARAM_NTLM_AUTHENTICATE_URI = "ntlm-authenticate-uri";

  /**
   * Used when authenticate-type is absent. Only the exact, case-sensitive value "FORM" selects the
   * form URI; any other value selects the NTLM URI.
   */
  private static final String DEFAULT_AUTHENTICATE_TYPE = "FORM";

  /**
   * Default for both the FORM and the NTLM authentication URIs.
   */
  private static final String DEFAULT_AUTHENTICATE_URI = "/Login.do";

  /** Prefijo de los parámetros de inicialización con patrones de URIs no restringidas. */
  private static final String PARAM_URI_PATTERN = "no-restricted-uri-pattern-";

  /** Logger de esta clase y sus heredados. */
  private final Log _log = LogFactory.getLog(getClass());

  /** Referencia a configuración del Filter (contexto). */
  private FilterConfig config = null;
  /** Whether this filter is enabled. */
  private boolean enabled = true;

  /** Tipo de autenticación (FORM o NTLM) */
  private String authenticateType = DEFAULT_AUTHENTICATE_TYPE;
  /** Ubicación (URI relativa en la aplicación) para autenticación FORM. */
  private String formAuthenticateUri = DEFAULT_AUTHENTICATE_URI;
  /** Ubicación (URI relativa en la aplicación) para autenticación NTLM. */
  private String ntlmAuthenticateUri = DEFAULT_AUTHENTICATE_URI;

  /** Colección de patrones para URLs no restringidas. */
  private ArrayList<Pattern> noRestrictedResources = new ArrayList<Pattern>();


  /**
   * Inicializa este Filter, obteniendo parámetros del contexto.
   *
   * @param config Configuración del ServletFilter.
   * @throws ServletException En caso de errores de inicialización.
   */
  public void init(FilterConfig config)
          throws ServletException {

    // Guardo la configuración
    this.config = config;

    // Each init parameter replaces its default only when present, and even an empty value replaces
    // it. These overrides must run before the exempt patterns below are built from the URIs.
    String param = config.getInitParameter(PARAM_FORM_AUTHENTICATE_URI);
    if (param != null) {
      formAuthenticateUri = param;
    }
    param = config.getInitParameter(PARAM_NTLM_AUTHENTICATE_URI);
    if (param != null) {
      ntlmAuthenticateUri = param;
    }
    param = config.getInitParameter(PARAM_AUTHENTICATE_TYPE);
    if (param != null) {
      authenticateType = param;
    }

    // Siempre hay algunos que nunca pueden estar bloqueados... El de autenticación, por ejemplo...

      noRestrictedResources.add(compilePattern("^" + Pattern.quote(formAuthenticateUri) + "$"));

      // Both authentication URIs are always exempt. They are quoted and anchored, so "/Login.do"
      // matches only that exact path, not "/Login.do/x" or "/LoginXdo".
      noRestrictedResources.add(compilePattern("^" + Pattern.quote(ntlmAuthenticateUri) + "$"));


    // Patrones para resolver las URIs a no restringir
    Enumeration params = config.getInitParameterNames();
    String paramName;
    String paramValue;
    Pattern pattern;
    while (params.hasMoreElements()) {
      paramName = (String) params.nextElement();

      // Any init parameter with this prefix adds a pattern, whatever its suffix, e.g.
      // no-restricted-uri-pattern-1 or no-restricted-uri-pattern-css.
      if (paramName.startsWith(PARAM_URI_PATTERN)) {

        paramValue = config.getInitParameter(paramName);
        pattern = compilePattern(paramValue);
        // An invalid regular expression makes compilePattern return null and is skipped without
        // logging, so that URI stays restricted.
        if (pattern != null) noRestrictedResources.add(pattern);
      }
    }

    if (_log.isInfoEnabled()) {
      _log.info(CLSNAME + ".init() Filter initialized! (" + (enabled ? "ENABLED" : "DISABLED") + ";)");
    }
  }

  /**
   * Proceso de filtrado efectivo. Redirige a la autenticación si el recurso está restringido y el usuario
   * no está autenticado; en otro caso, continúa.
   *
   * @param request Petición
   * @param response Respuesta
   * @param filterChain Cadena de Filters
   *
   * @throws IOException En caso de errores de E/S
   * @throws ServletException En cualquier otro caso
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
          throws IOException, ServletException {

    HttpServletRequest httpRequest = (HttpServletRequest) request;
    String requestUri = httpRequest.getRequestURI();

    boolean redirectToLogin = false;
    boolean userInSession = false;

    if (_log.isDebugEnabled()) {
        _log.debug(CLSNAME + ".doFilter() URI = '" + requestUri + "'");
    }

    // SSO: se guarda como atributo el ticket de usuario recibido en la petición
    if(request.getParameter("ticket")!=null){
        System.out.println("\n >>> AuthenticationFilter RequestTicket\n\n\n");

        // The ticket is copied to a request attribute on every request, before the authentication
        // check and whether or not the filter is enabled.
        request.setAttribute("ticket", request.getParameter("ticket"));
    }

    // Si está habilitado, se comprueban los recursos bloqueados, y la autenticación del usuario.
    if (enabled) {

      // Compruebo si el usuario está autenticado (si hay usuario en sesión)
      HttpSession session = httpRequest.getSession();

      try {
        // getAttribute throws IllegalStateException on an invalidated session; that case counts as
        // no user in session.
        userInSession = ((session.getAttribute(ConfigurationParametersManager.userInSession) != null));
      } catch (Exception e) {
        userInSession = false;
      }
      // Runs on every unauthenticated request and replaces any Struts locale already held in the
      // session.
      if (!userInSession) {
        // Inicializo el Locale de Struts (porque no está inicializado, y se llega al Login desde link sin i18n)
        session.setAttribute(Globals.LOCALE_KEY, ConfigurationParametersManager.defaultLocale);
      }

      // Si el recurso está restringido
      // y el usuario no está autenticado
      // Entonces redirigir a la URI de AUTENTICACION
      // se comprueba la ruta dentro de la aplicación, ya sin parámetros de ruta (;...)
      String ruta = httpRequest.getServletPath() + (httpRequest.getPathInfo() == null ? "" : httpRequest.getPathInfo());
      // Matching uses servlet path plus path info, without the context path or query string. For
      // example, /app/Login.do?x=1 is checked as "/Login.do", while requestUri is used only for
      // logging.
      redirectToLogin = ((isRestrictedResource(ruta)) && (!userInSession));
    }

    // Si debe, redirigir a la URI de autenticación
    if (redirectToLogin) {
      if ("FORM".equals(authenticateType)) {
        if (_log.isWarnEnabled()) {
          _log.warn(CLSNAME + ".doFilter() Unauthorized access to URI '" + requestUri +
                    "' for non-authenticated user. Redirecting to '" + formAuthenticateUri + "'.");
        }

        // A server-side forward: the browser URL does not change, and the rest of the filter chain
        // is not run for this request.
        httpRequest.getRequestDispatcher(formAuthenticateUri).forward(request, response);
      }
      else {
        if (_log.isWarnEnabled()) {
          _log.warn(CLSNAME + ".doFilter() Unauthorized access to URI '" + requestUri +
                    "' for non-authenticated user. Redirecting to '" + ntlmAuthenticateUri + "'.");
        }

        httpRequest.getRequestDispatcher(ntlmAuthenticateUri).forward(request, response);
      } // if..else
    }
    else {
      if (_log.isTraceEnabled()) {
        _log.trace(CLSNAME + ".doFilter() Filter passed OK!");
      }

      // Realizar el paso por el Filter
      filterChain.doFilter(request, response);
    }
  }

  /**
   * Everything is restricted unless some pattern matches. find() matches anywhere in the path, so
   * an unanchored pattern such as "css" exempts every path that contains it.
   */
  private boolean isRestrictedResource(String requestUri) {
    boolean restricted = true;

    // Recorre la colección de pattern
    Pattern noRestrictedResource = null;
    Iterator<Pattern> ite = noRestrictedResources.iterator();
    while (ite.hasNext()) {
      noRestrictedResource = ite.next();
      // simple matching para un PATTERN unico
      Matcher matcher = noRestrictedResource.matcher(requestUri);
      // Si casa con alguno, no está restringido
      if (matcher.find()) {
        restricted = false;
        break;
      } // if
    } // while
    return restricted;
  }

  /**
   * Compila una expresión regular, manejando las PatternSyntaxExceptions que se puedan producir.
   * @param regexp Expresión regular a compilar
   * @return El patrón compilado (Pattern), o null en otro caso.
   */
  public static final Pattern compilePattern(String regexp) {
    // Any exception, including one from a null expression, turns into null, so callers must check
    // the result.
    try {
      return Pattern.compile(regexp);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Destruye el filtro.
   */
  public void destroy() {
    // Resets only the URIs. noRestrictedResources is not cleared, so a later init() adds its
    // patterns to the ones already present.
    formAuthenticateUri = DEFAULT_AUTHENTICATE_URI;
    ntlmAuthenticateUri = DEFAULT_AUTHENTICATE_URI;
  }

  /**
   * Inicializa el Filter, con la configuración actual.
   */
  public void init() {
    // Reuses the config saved by the last init(FilterConfig) call, so that call must have happened
    // first.
    try {
      init(config);
    } catch (ServletException e) {
      if (_log.isErrorEnabled()) {
        _log.error(CLSNAME + ".init() Error while trying to init this Initializable!", e);
      }
    }
  }

  public void shutdown() {
    destroy();
  }

}
