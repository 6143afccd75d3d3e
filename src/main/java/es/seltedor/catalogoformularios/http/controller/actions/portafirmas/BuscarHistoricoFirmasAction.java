/*
 * Prepares the signature-history search page. It loads the list of procedures from the form facade
 * into the session under "procedimientos", presets the form's search type to "1" and forwards to
 * "Success".
 */
package es.seltedor.catalogoformularios.http.controller.actions.portafirmas;

import es.seltedor.catalogoformularios.http.controller.forms.BusquedaHistoricoFirmasForm;
import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BuscarHistoricoFirmasAction extends DefaultAction {

    public BuscarHistoricoFirmasAction() {
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {

        System.out.println("ENTRANDO EN EL NUEVO ACTION");
        // getSession(true) creates a session when none exists, so the attribute stored below
        // always has a session to go into.
        HttpSession session = request.getSession(true);
        ActionErrors errors = new ActionErrors();

        FormularioFacade def = new FormularioFacade();
        ArrayList<BusquedaHistoricoFirmasForm> lista = def.getProcedimientosFormularios();

        // The list goes in the session rather than the request, so it outlives this request and
        // stays readable by pages shown later in the same session.
        session.setAttribute("procedimientos", lista);

        try
        {
            // BeanUtils sets the property by reflection and converts the string to the property's
            // type. A reflection failure is only logged, so the page still opens with whatever
            // search type the form already held.
            BeanUtils.setProperty(form,"tipoBusqueda","1");
        } catch(IllegalAccessException ex) {
            Logger.getLogger(BuscarHistoricoFirmasAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch(InvocationTargetException ex) {
            Logger.getLogger(BuscarHistoricoFirmasAction.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (!errors.isEmpty()) {
            saveErrors(request,errors);
            return new ActionForward(mapping.getInput());
        }

        return mapping.findForward("Success");
    }
}
