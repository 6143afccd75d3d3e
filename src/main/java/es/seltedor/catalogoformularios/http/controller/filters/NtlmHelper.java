/*
 * Runs the server side of an NTLM handshake carried in HTTP headers. handleAuthentication reads
 * the Authorization header on each request and returns null until the handshake is complete. It
 * answers a missing header with a bare 401 and an NTLM challenge request, and answers the client's
 * first message with a fixed challenge. When the client's final message arrives, parseType3Message
 * extracts the user, domain and workstation into an NtlmAuthInfo. NtlmFilter stores that result in
 * the session and continues the filter chain only when it is not null.
 */
package es.seltedor.catalogoformularios.http.controller.filters;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.ntlmssp.Type3Message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.util.Base64;

/**
 * This helper performs NTLM authentication (Microsoft) over an HTTP session.
 * Requiere la librería jcifs.
 */
public abstract class NtlmHelper {

  /** Nombre de la clase (para logging). */
  private static final String CLSNAME = NtlmHelper.class.getSimpleName();

  /** Log (logger) para esta clase. */
  private static final Log _log = LogFactory.getLog(NtlmHelper.class);

  /**
   * z is shorthand for the zero byte that fills most of the challenge table below.
   */
  private static final byte z = (byte) 0;
  /** Mensaje NTLM de tipo 2 (challenge) enviado al cliente. */
  private static final byte type2Msg[] = {
    (byte) 'N', (byte) 'T', (byte) 'L', (byte) 'M', (byte) 'S',
    (byte) 'S', (byte) 'P', z, (byte) 2, z, z, z, z, z, z, z,
    (byte) 40, z, z, z, (byte) 1, (byte) 0x82, z, z, z, (byte) 2,
    (byte) 2, (byte) 2, z, z, z, z, z, z, z, z, z, z, z, z
  };

  /**
   * The challenge header value is built once, when the class loads, and is the scheme name
   * followed by the Base64 form of type2Msg.
   */
  private static final String encodedType2Msg = "NTLM " + Base64.getMimeEncoder().encodeToString(type2Msg).trim();

  /**
   * The class is abstract and its constructor is private, so all of its use goes through static
   * members.
   */
  private NtlmHelper() {
  }

  /**
   * Parses NTLM authentication type 3 message (from client-side).
   *
   * @param msg The NTLM parameters received from client-side, NTLM encoded (not BASE64!).
   * @return The Auth info parsed: Login, domain, remote host
   * @throws IOException If some failure occurs while parsing the message.
   */
  public static NtlmAuthInfo parseType3Message(byte[] msg)
          throws IOException {
    // The jcifs Type3Message parses the raw decoded bytes. Its IOException passes unchanged to the
    // caller of handleAuthentication.
    Type3Message t3msg = new Type3Message(msg);

    // The workstation name from the message is what getRemoteHost later returns.
    return new NtlmAuthInfo(t3msg.getUser(), t3msg.getDomain(), t3msg.getWorkstation());
  }

  public static final NtlmAuthInfo handleAuthentication(HttpServletRequest request, HttpServletResponse response)
          throws IOException {
    String auth = request.getHeader("Authorization");

    // With no header, the response is committed as an empty 401 carrying "WWW-Authenticate: NTLM".
    // flushBuffer sends the response so the client can begin the handshake.
    if (auth == null) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      response.setHeader("WWW-Authenticate", "NTLM");
      response.setContentLength(0);
      response.flushBuffer();

      if (_log.isDebugEnabled()){
        _log.debug(CLSNAME + ".handleAuthentication() Paso 0 de la autenticación. Setting NTLM auth. required on HTTP headers!");
      }

      return null;
    } // if

    if (auth.startsWith("NTLM ")) {
      if (_log.isDebugEnabled()){
        _log.debug(CLSNAME + ".handleAuthentication() Received response to NTLM authentication request!");
      }

      // Drops the five characters of "NTLM " before decoding. The MIME decoder ignores characters
      // outside the Base64 alphabet, such as line breaks.
      auth = auth.substring(5);

      byte[] msg = Base64.getMimeDecoder().decode(auth);
      // The byte at offset 8 separates the two client messages handled here. Value 1 receives the
      // fixed challenge, and value 3 is parsed as the final message.
      if (msg[8] == 1) {
        response.setHeader("WWW-Authenticate", encodedType2Msg);
        // The challenge header is set before sendError, so it goes out with the 401.
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        response.setContentLength(0);
        response.flushBuffer();

        if (_log.isDebugEnabled()){
          _log.debug(CLSNAME + ".handleAuthentication() Paso uno de la autenticación . Devolver cabecera tipo 2");
        }

        return null;
      } else if (msg[8] == 3) {
        if (_log.isDebugEnabled()){
          _log.debug(CLSNAME + ".handleAuthentication() Paso tres de la autenticación . Devolver OK");
        }

        NtlmAuthInfo result = parseType3Message(msg);

        if (_log.isInfoEnabled()){
          _log.info(CLSNAME + ".handleAuthentication() Result = " + result);
        }

        return result;
      } // if .. else
    } // if

    // Headers with another scheme, or NTLM messages of any other kind, return null without writing
    // anything to the response.
    return null;
  } // handleAuthentication


  /**
   * A value holder for the handshake result. It is Serializable, and NtlmFilter stores it as a
   * session attribute.
   */
  public static class NtlmAuthInfo implements Serializable {

    protected String pLoginName = null;
    protected String pDomain = null;
    protected String pRemoteHost = null;

    public NtlmAuthInfo(String loginName, String domain, String remoteHost) {
      pLoginName = loginName;
      pDomain = domain;
      pRemoteHost = remoteHost;
    }

    public String getLoginName() {
      return pLoginName;
    }

    public String getDomain() {
      return pDomain;
    }

    public String getRemoteHost() {
      return pRemoteHost;
    }

    /**
     * The format is NtlmAuthInfo{LoginName='...', Domain='...', RemoteHost='...'}, which appears
     * in the log lines of handleAuthentication and NtlmFilter.
     */
    public String toString() {
      final StringBuffer sb = new StringBuffer();
      sb.append("NtlmAuthInfo");
      sb.append("{LoginName='").append(pLoginName).append('\'');
      sb.append(", Domain='").append(pDomain).append('\'');
      sb.append(", RemoteHost='").append(pRemoteHost).append('\'');
      sb.append('}');
      return sb.toString();
    }
  } // class

}
