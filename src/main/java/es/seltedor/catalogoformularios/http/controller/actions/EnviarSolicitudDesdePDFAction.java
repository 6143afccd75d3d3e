/*
 * Handles data posted back from an edited request's PDF. It parses the XML request body into
 * DatosFormularioPDF and saves it for the user in session with
 * FormularioFacade.enviarSolicitudModificada. It stores the result as rdoEnviar and picks the next
 * page from the form's formRaiz. If formRaiz is set, destino is the Adjunto path with that code.
 * Otherwise destino is the Solicitud path.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.RdoEnviarVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.XMLHelper;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Document;

public class EnviarSolicitudDesdePDFAction extends DefaultAction {
    public EnviarSolicitudDesdePDFAction() {
        super();
     }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {
        try {
            // The request body itself is the XML from the PDF, so it must not be consumed earlier
            // in the request.
            Document datosXML =
                XMLHelper.parse(request.getInputStream());

            DatosFormularioPDF f = new DatosFormularioPDF(datosXML);

            HttpSession session = request.getSession(true);
            UsuarioCVO usuario =
                (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

            FormularioFacade sf = new FormularioFacade();
            RdoEnviarVO rdo = sf.enviarSolicitudModificada(f, usuario);
            request.setAttribute("rdoEnviar", rdo);

            String raiz = rdo.getForm().getFormRaiz();
            // For formRaiz "15" destino is the Adjunto path plus "?codigo=15". Null and empty both
            // send the user to the Solicitud view.
            if (raiz != null && !raiz.equals(""))
                request.setAttribute("destino",
                                     mapping.findForward("Adjunto").getPath() +
                                     "?codigo=" + raiz);
            else
                request.setAttribute("destino",
                                     mapping.findForward("Solicitud").getPath());

            return mapping.findForward("Success");
        } catch (Exception e) {
            // Parse, facade and lookup failures are all rethrown wrapped in
            // InternalErrorException.
            throw new InternalErrorException(e);
        }
    }
}
