/*
 * Submits a request that is already saved, identified by codigo, for the user in session. It
 * stores the facade result as rdoEnviar, then picks the next page from the submitted form's
 * formRaiz. If formRaiz is set, destino is the Adjunto forward's path with that code as query.
 * Otherwise destino is the Solicitud forward's path.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.RdoEnviarVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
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

public class EnviarSolicitudAction extends DefaultAction {
    public EnviarSolicitudAction() {
        super();
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {
        try {
            String codigo = request.getParameter("codigo");

            HttpSession session = request.getSession(true);
            UsuarioCVO usuario =
                (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

            FormularioFacade sf = new FormularioFacade();

            RdoEnviarVO rdo = sf.enviarSolicitud(codigo, usuario);

            String raiz = rdo.getForm().getFormRaiz();

            request.setAttribute("rdoEnviar", rdo);
            // For formRaiz "15" destino becomes the Adjunto path followed by "?codigo=15". Null
            // and empty both fall back to Solicitud.
            if (raiz != null && !raiz.equals(""))
                request.setAttribute("destino",
                                     mapping.findForward("Adjunto").getPath() +
                                     "?codigo=" + raiz);
            else
                request.setAttribute("destino",
                                     mapping.findForward("Solicitud").getPath());

            return mapping.findForward("Success");
        } catch (Exception e) {
            // Every failure, including a null result from the facade, leaves doExecute as
            // InternalErrorException.
            throw new InternalErrorException(e);
        }
    }
}
