/*
 * Lists the user's own requests, filtered by state. The filter is the form bean property
 * filtrarestado, read and written through BeanUtils. The chosen states go to
 * FormularioFacade.getMisSolicitudes. The result is stored in the session as solicitudes, together
 * with the effective filter festado, and in the request as mias for the Success view.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetSolicitudesAction extends DefaultAction {

    public GetSolicitudesAction() {
        super();
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpSession session = request.getSession(true);

        UsuarioCVO usuario =
            (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

        FormularioFacade sf = new FormularioFacade();

        String festado = BeanUtils.getProperty(form, "filtrarestado");
        System.out.println("festado="+festado);
        
        // An empty filter defaults to nf, and it is written back to the bean so the view shows the
        // filter that was applied.
        if (festado == null || "".equals(festado)) {
            festado = "nf";
            BeanUtils.setProperty(form, "filtrarestado", festado);
        }
        
        String[] estados;
        
        // t selects all five states, and nf selects the same states except TRAMITADO.
        if ("t".equals(festado)) { //todas
            estados = new String[5];
            estados[0] = FormularioTramitadoVO.PENDIENTE;
            estados[1] = FormularioTramitadoVO.ERRONEO;
            estados[2] = FormularioTramitadoVO.ENVIADO;
            estados[3] = FormularioTramitadoVO.RECHAZADO;
            estados[4] = FormularioTramitadoVO.TRAMITADO;
        }
        else if ("nf".equals(festado)) { //no finalizadas
            estados = new String[4];
            estados[0] = FormularioTramitadoVO.PENDIENTE;
            estados[1] = FormularioTramitadoVO.ERRONEO;
            estados[2] = FormularioTramitadoVO.ENVIADO;
            estados[3] = FormularioTramitadoVO.RECHAZADO;
        }
        else { // cualquier otro estado
            // Any other value is taken as a single state code. For example, "x" gives the array
            // {"x"}.
            estados = new String[1];
            estados[0] = festado;
        }
        
        Collection mias = sf.getMisSolicitudes(usuario, estados);
        
        // Keeping the list and filter in the session lets later requests reuse them without
        // recomputing.
        session.setAttribute("solicitudes", mias);
        session.setAttribute("festado", festado);
        
        request.setAttribute("mias", mias);

        return mapping.findForward("Success");
    }
}
