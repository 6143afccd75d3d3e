/*
 * Streams a stored attachment of a form back to the browser. GET and POST both go to
 * defaultAction. It loads the attachment and its file content through FormularioFacade, using the
 * parameters form and anexo. It then writes the bytes with the attachment's own content type and
 * exact length, shown inline and named by its description. Facade, missing-content and write
 * failures all reach the container as ServletException.
 */
package es.seltedor.catalogoformularios.http;

import es.seltedor.catalogoformularios.model.solicitudes.vo.AnexoVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

import java.io.BufferedOutputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VerAnexoServlet extends HttpServlet {

    protected static Log log = LogFactory.getLog(
            ConfigurationParametersManager.categoryLog);

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void defaultAction(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            String formulario = req.getParameter("form");
            // anexo must be an integer; Integer.parseInt throws NumberFormatException otherwise.
            int codigo = Integer.parseInt(req.getParameter("anexo"));

            byte[] fichero = null;
            FormularioFacade facade = new FormularioFacade();
            AnexoVO anexo = facade.getAnexoConFichero(formulario, codigo);
            fichero = anexo.getFichero();
            // An attachment without bytes is rejected before any header is set. The outer catch
            // for ServletException rethrows it unchanged.
            if (fichero == null) {
                throw new ServletException(new InternalErrorException(
                        "El anexo no tiene contenido."));
            }

            BufferedOutputStream bos = null;
            try {
                // Headers are set before the body is written, because they cannot change once
                // output is committed.
                res.setContentType(anexo.getTipo());

                res.setHeader("Content-Disposition",
                              "inline; filename=\"" + anexo.getDescripcion() + "\"");

                ServletOutputStream out = res.getOutputStream();

                // The length comes from the byte array, so the client knows the exact size.
                res.setContentLength(fichero.length);

                // construye el stream
                bos = new BufferedOutputStream(out);
                bos.write(fichero, 0, fichero.length);

            } catch (Exception e) {
                throw new ServletException(e);
            }
            finally {
                // Cierra el flujo de salida
                if (bos != null)
                    bos.close();
            }

        } catch (ServletException e) {
            // This is rethrown as is, so a ServletException raised above is not wrapped a second
            // time.
            throw e;
        } catch (InternalErrorException e) {
            throw new ServletException(e);
        } catch (InstanceNotFoundException e) {
            throw new ServletException(e);
        }
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws
            ServletException, IOException {
        defaultAction(req, res);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws
            ServletException, IOException {
        defaultAction(req, res);
    }

}
