package es.seltedor.catalogoformularios.http.controller.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the NTLM handshake on HTTP requests that are not over SSL and stores the outcome in the
 * session. The chain goes on only once the client has sent a type 3 message.
 */
public class NtlmFilter implements Filter {

  /** Nombre de la clase de este Filter (para logging). */
  private static final String CLSNAME = "NtlmFilter";

  /** Parámetro de inicialización del <code>enabled</code>. */
  private static final String PARAM_ENABLED = "enabled";

  public static final String PARAM_SESSION_NTLM_DEFAULT_OBJECT = "ntlm-object";

  /** Logger de esta clase y sus heredados. */
  private final Log _log = LogFactory.getLog(getClass());

  /** Referencia a configuración del Filter (contexto). */
  private FilterConfig config = null;
  /** Whether this filter is enabled. */
  private boolean enabled = true;

  private String sessionAttributeToTouch = null;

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

    String param = config.getInitParameter(PARAM_ENABLED);
    // Boolean.valueOf gives true only for "true", in any case. A missing or misspelled parameter
    // leaves the filter disabled.
    enabled = Boolean.valueOf(param).booleanValue();

    // The attribute name is fixed; no init parameter changes it.
    sessionAttributeToTouch = PARAM_SESSION_NTLM_DEFAULT_OBJECT;

    if (_log.isInfoEnabled()) {
      _log.info(CLSNAME + ".init() Filter initialized! (" + (enabled ? "ENABLED" : "DISABLED") +
                "; Session attribute to touch='" + sessionAttributeToTouch + "')");
    }
  } // init

  /**
   * Proceso de filtrado efectivo. Realiza la autenticación NTLM y guarda el resultado en sesión;
   * continúa solo si la autenticación se ha completado.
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
    boolean continuar = true;

    // Procedo si el filter está activo
    if (enabled && request instanceof HttpServletRequest && response instanceof HttpServletResponse &&
        (!request.isSecure()) // Si no está bajo SSL...
        ) {

      if (_log.isInfoEnabled()) {
        _log.info(CLSNAME + ".init() Filter about to enter filter operation')");
      }

      HttpServletRequest httpRequest = (HttpServletRequest) request;
      HttpServletResponse httpResponse = (HttpServletResponse) response;
      HttpSession httpSession = httpRequest.getSession();

      if (httpSession == null) {
        // Crear una nueva HttpSession
        httpSession = httpRequest.getSession(true);
      }
      NtlmHelper.NtlmAuthInfo authInfo = null;

      // -- begin NTLM authentication procedure

      authInfo = NtlmHelper.handleAuthentication(httpRequest, httpResponse);
      // Written on every pass of the handshake, so the challenge steps store null over any earlier
      // result until the type 3 message arrives.
      if (httpSession != null) {
        // Setting session attribute
        httpSession.setAttribute(sessionAttributeToTouch, authInfo);
      } // if
      if (authInfo == null) {
        // When null, the chain is not invoked. On the challenge steps NtlmHelper has already sent
        // the 401 response.
        continuar = false;
      }
      // -- end NTLM authentication procedure

      if (_log.isInfoEnabled()) {
        _log.info(CLSNAME + ".init() Filter done! . AuthInfo = " + authInfo + " Continuar="+continuar + ")");
      }
    }

    // Realizar el paso por el Filter
    if (continuar) {
      filterChain.doFilter(request, response);
    }
  } // doFilter

  /**
   * Destruye el filtro.
   */
  public void destroy() {
    // Once destroyed, the filter passes every request through until init runs again.
    enabled = false;
    sessionAttributeToTouch = PARAM_SESSION_NTLM_DEFAULT_OBJECT;
  }

  /**
   * Inicializa el Filter, con la configuración actual.
   */
  public void init() {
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

} // class
