/*
 * Serves a form PDF for the user in session, choosing what to build from the request parameter
 * opcion. First it may switch the user's active unit, taken from the parameter unidad, and stores
 * the user back in the session. It then builds the send, save and cancel URLs from the configured
 * application root plus the requested session id, and passes them to FormularioFacade. The facade
 * returns the form as a string, or raw bytes when printing. The result is streamed to the response
 * inline in 2048-byte chunks, named after codigo.
 */
package es.seltedor.catalogoformularios.http;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.MergePDF;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.config.MissingConfigurationParameterException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbrirPDFServlet extends HttpServlet {

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws javax.servlet.ServletException, java.io.IOException {
        try {

            // codigo identifies the form or request to open, opcion selects the branch below, and
            // unidad is only sent when the user picks another unit.
            String codigo = request.getParameter("codigo");
            String opcion = request.getParameter("opcion");
            String uorSeleccionada = request.getParameter("unidad");      

            // Passing true creates a session if none exists, so the user attribute may be absent
            // on a fresh session.
            HttpSession session = request.getSession(true);
            UsuarioCVO usuario = (UsuarioCVO) session.getAttribute(ConfigurationParametersManager.userInSession);
            Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
 
            /**
             * Si el usuario ha cambiado de unidad, se recibe el codigo de la
             * unidad seleccionada y se actualizan en el usuario los datos de
             * esa UOR (departamento, perfil, UOR personal y codigo visible).
             */
            
             
            log.debug("\n\n\n\n---- uorSeleccionada="
					+ uorSeleccionada);
			// Null and empty unidad both mean the unit is unchanged.
			if (uorSeleccionada != null
					&& !uorSeleccionada.equals("")) {
                
                log.debug("\n\n\n\n---- uorSeleccionada="
					+ uorSeleccionada);
                
                 // listaUORS and listaCargos are read with the same index j, so the profile for
                 // the unit at position j must be at position j of listaCargos. The loop stops at
                 // the first matching uor_cod; if none matches, the user is left as it was.
                 for (int j = 0; j < usuario.getListaUORS().size(); j++) {
                    UORDTO uor = usuario.getListaUORS().get(j);					
					if (uor.getUor_cod().equals(uorSeleccionada)) {							
						usuario.setDepartamento(uor);
						usuario.setPerfil(usuario.getListaCargos().get(j));
						usuario.setUorPersonal(uor);
						usuario.setCodVisDepartamento(uor.getUor_cod_vis());
                        break;
					}
                 }
                
            }
            
            // The user is written back even when no unit changed.
            session.setAttribute(ConfigurationParametersManager.userInSession, usuario);

			/**
			 * FIN - Usuario ha cambiado de unidad
			 */

            
            String raiz = "";
            // If contextoPlantillas is missing, the error is logged as SEVERE and raiz stays
            // empty, so every URL below becomes just the action name, such as "GetSolicitudes.do".
            try {
                raiz = ConfigurationParametersManager.urlAplicacion + 
                    ConfigurationParametersManager.getParameter("contextoPlantillas");
                log.debug("----raiz=" + raiz);
            } catch (MissingConfigurationParameterException ex) {
                Logger.getLogger(AbrirPDFServlet.class.getName()).log(Level.SEVERE, null, ex);
            }

            // solo el identificador de la sesión va en las URLs del PDF, no las demás cookies
            String idSession = request.getRequestedSessionId();

            // For a requested id of ABC this gives ";jsessionid=ABC", so the default cancel URL
            // becomes raiz + "GetSolicitudes.do;jsessionid=ABC".
            if (idSession != null)
                idSession = ";jsessionid=" + idSession;
            else
                idSession = "";
            
            // Only the imprimir branch fills bytes; every other branch fills contenido, which is
            // encoded later.
            FormularioFacade sf = new FormularioFacade();
            String contenido = "";
            byte[] bytes = null;

            String enviar = "";
            String guardar = "";

            // Default cancel target, returning to the request list; both attachment branches
            // replace it.
            String cancelar = response.encodeURL(
                    raiz + "GetSolicitudes.do" + idSession);

            // In this branch codigo must be a valid integer, since it is parsed with
            // Integer.parseInt.
            if (opcion.equals("nuevo")) {
                enviar = response.encodeURL(
                        raiz + "EnviarNuevaSolicitud.do" + idSession);
                guardar = response.encodeURL(
                        raiz + "GuardarNuevaSolicitud.do" + idSession);
                contenido = sf.construirPDFComoXFA(usuario,
                        Integer.parseInt(codigo), enviar, guardar, cancelar);

            } else if (opcion.equals("editar")) {
                enviar = response.encodeURL(
                        raiz + "EnviarSolicitudDesdePDF.do" + idSession);
                guardar = response.encodeURL(
                        raiz + "GuardarSolicitudModificada.do" + idSession);
                // Unlike nuevo, editar passes codigo to the facade as a string.
                contenido = sf.getPDFEditar(codigo, enviar, guardar, cancelar);
            } else if (opcion.equals("imprimir")) {
                // Printing needs no callback URLs; the facade returns the finished bytes, which
                // skip the UTF-8 step below.
                bytes = sf.getPDFImprimir(codigo);
            }
            else if (opcion.equals("nuevoadj")) {
                // tfCod is the request the new attachment belongs to, and it becomes the cancel
                // target.
                TramiteTramitadoKey tramite = null;
                String tfCod = request.getParameter("tfCod");
                enviar = response.encodeURL(
                        raiz + "EnviarNuevoAdjunto.do" + idSession);
                guardar = response.encodeURL(
                        raiz + "GuardarNuevoAdjunto.do" + idSession);
                // The session path parameter must come before the query string, for example
                // "VerSolicitud.do;jsessionid=ABC?codigo=17".
                String cancelNuevoAdj = "VerSolicitud.do" + idSession + "?codigo=" + tfCod;
                cancelar = response.encodeURL(raiz + cancelNuevoAdj);
                // tramiteDelAdjunto looks up the tramite for icodigo in the collection stored in
                // the session under "tramites".
                Collection tramites = (Collection) session.getAttribute("tramites");
                int icodigo = Integer.parseInt(codigo);
                System.out.println("---- buscar adjunto de " + icodigo);
                tramite = sf.tramiteDelAdjunto(icodigo, tramites);

                System.out.println("---- nuevo adj para el tramite " + tramite);

                contenido = sf.getPDFNewAdjunto(usuario, icodigo,
                                               tfCod, tramite, enviar, guardar, cancelar);
            }
            else if (opcion.equals("editarAdjunto")) {
                // Editing an attachment posts to the same send and save actions as editar, but
                // cancel returns to the parent request given by the padre parameter.
                enviar = response.encodeURL(
                        raiz + "EnviarSolicitudDesdePDF.do" + idSession);
                guardar = response.encodeURL(
                        raiz + "GuardarSolicitudModificada.do" + idSession);
                String cancelEditAdj = "VerSolicitud.do" + idSession + "?codigo=" +
                                                     request.getParameter("padre");
                cancelar = response.encodeURL(raiz + cancelEditAdj);
                contenido = sf.getPDFEditar(codigo, enviar, guardar, cancelar);
            }

            // This logs the whole generated content at debug level. Any opcion not handled above
            // leaves contenido empty, so an empty body is written.
            log.debug("---- Abrir = " + contenido);

            response.setHeader("Content-Transfer-Encoding", "binary");
            // Printed output is served as application/pdf; all other branches use the type that
            // MergePDF reports.
            if (opcion.equals("imprimir"))
                response.setContentType("application/pdf");
            else
                response.setContentType(MergePDF.getApplicationType());

            // For codigo 42 the browser is offered "pdf42.pdf", shown inline rather than
            // downloaded.
            response.setHeader("Content-Disposition",
                    "inline;filename=\"pdf" + codigo + ".pdf\"");
                     

            ServletOutputStream out = response.getOutputStream();

            // String content is encoded as UTF-8 just before writing.
            if (bytes == null)
                bytes = contenido.getBytes("UTF-8");

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

            BufferedInputStream bis = new BufferedInputStream(bais);

            byte[] buff = new byte[2048];

            int bytesRead;

            BufferedOutputStream bos = new BufferedOutputStream(out);

            // Simple read/write loop.
            while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                bos.write(buff, 0, bytesRead);
            }

            bais.close();
            bis.close();
            // Closing bos flushes its buffer into out, so all bytes are written before the stream
            // is closed.
            bos.close();

            // Finalize task.
            out.flush();
            out.close();
        } catch (InternalErrorException e) {
            // Facade errors reach the container as ServletException.
            throw new ServletException(e);
        }
    }

    /**
     * POST is handled exactly like GET.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws javax.servlet.ServletException, java.io.IOException {
        this.doGet(req, res);
    }
}
