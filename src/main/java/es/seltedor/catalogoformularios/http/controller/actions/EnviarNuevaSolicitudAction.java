/*
 * Receives the data a new-form PDF posts back as an XML body. It wraps the data in
 * DatosFormularioPDF and submits it for the user in session through
 * FormularioFacade.enviarNuevaSolicitud. A warning in the result is a message key, which is
 * translated in the session locale before the result is stored as rdoEnviar. The Solicitud
 * forward's path is stored as destino for the Success view. Any exception is rethrown wrapped in
 * InternalErrorException.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.RdoEnviarVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.XMLHelper;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.WarningException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Document;

public class EnviarNuevaSolicitudAction extends DefaultAction {
    public EnviarNuevaSolicitudAction() {
        super();
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException,
                   WarningException {
        try {
            String resourceBundle = "es.seltedor.catalogoformularios.util.exceptions.messages.ExceptionMessages";
            // The locale is the one Struts keeps in the session under Globals.LOCALE_KEY.
            // getBundle throws if it is null, and that error is wrapped below.
            Locale loc = (Locale) request.getSession().getAttribute(Globals.LOCALE_KEY);
            ResourceBundle messages = ResourceBundle.getBundle(resourceBundle, loc);

            // The whole request body is the XML submitted from the PDF, not form parameters.
            Document datosXML =
                XMLHelper.parse(request.getInputStream());

            DatosFormularioPDF f = new DatosFormularioPDF(datosXML);

            HttpSession session = request.getSession(true);
            UsuarioCVO usuario = (UsuarioCVO) session.getAttribute(
                    ConfigurationParametersManager.userInSession);

            FormularioFacade sf = new FormularioFacade();
            
            RdoEnviarVO rdo = sf.enviarNuevaSolicitud(f, usuario);
            
            // Only a non-empty warning is translated. An unknown key makes getString throw
            // MissingResourceException, which becomes InternalErrorException.
            if (rdo.getMensajesWarning() != null && !rdo.getMensajesWarning().equals("")) {
                rdo.setMensajesWarning(messages.getString(rdo.getMensajesWarning()));
            }
            request.setAttribute("rdoEnviar", rdo);
        
            // The result view reads destino to know where to go next.
            request.setAttribute("destino",
                                 mapping.findForward("Solicitud").getPath());

            return mapping.findForward("Success");
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    }
}
