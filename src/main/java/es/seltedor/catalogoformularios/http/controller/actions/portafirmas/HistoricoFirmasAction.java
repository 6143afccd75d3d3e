/*
 * Runs the signature-history search for the logged-in user. The 'fchDesde' and 'fchHasta' strings
 * are parsed as dd/MM/yyyy, each failure is recorded under its own field, and when both parse the
 * start may not come after the end. The search type, procedure code and subject are read unchanged
 * and passed, with the dates and the user's login, to PortafirmasFacade.getFirmasHistoricas. The
 * result goes in both the request and the session under "rdoHistoricoFirmas", and the search type
 * goes in the session; RenviarRdoHistoricoFirmasAction reads both back to redisplay the results.
 */
package es.seltedor.catalogoformularios.http.controller.actions.portafirmas;

import es.seltedor.catalogoformularios.model.portafirmasfacade.PortafirmasFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.DateOperations;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HistoricoFirmasAction extends DefaultAction {

    public HistoricoFirmasAction() {
    }

    public ActionForward doExecute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, InternalErrorException {

        HttpSession session = request.getSession(true);
        UsuarioCVO usuario = (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);
        // Valida la fecha
        ActionErrors errors = new ActionErrors();
        // Validar fecha desde
        Calendar fchDesde = null;
        Calendar fchHasta = null;
        // These empty defaults stay for any property not read successfully below.
        String tipoBusqueda = "";
        String asunto = "";
        String proc = "";

        try {
            // Any exception from reading or parsing counts as a format error for that field,
            // whatever its cause.
            fchDesde = DateOperations.toCalendar(BeanUtils.getProperty(form,"fchDesde"),"dd/MM/yyyy");
        }catch(Exception e) {
            errors.add("fchDesde",new ActionError("errors.formatoErroneo.fecha"));
        }
        try {
            fchHasta = DateOperations.toCalendar(BeanUtils.getProperty(form,"fchHasta"),"dd/MM/yyyy");
        }catch(Exception e) {
            errors.add("fchHasta",new ActionError("errors.formatoErroneo.fecha"));
        }
        // Compara las fechas
        if (errors.isEmpty() && fchDesde != null && fchHasta != null) {
            if (fchDesde.getTime().after(fchHasta.getTime())) {
                errors.add("fchDesde",new ActionError("errors.initDayAfterEndDay"));
            }
        }

        // Reflection failures for these three properties are only logged. The search still runs
        // with the values read so far or the empty defaults.
        try
        {
            tipoBusqueda = BeanUtils.getProperty(form,"tipoBusqueda");
            proc = BeanUtils.getProperty(form,"codProcedimiento");
            asunto = BeanUtils.getProperty(form,"asunto");
            System.out.println("DATOS FORMLARIO="+tipoBusqueda+"-"+proc+"-"+asunto);
        } catch(IllegalAccessException ex) {
            Logger.getLogger(HistoricoFirmasAction.class.getName()).log(Level.SEVERE, null, ex);
        } catch(InvocationTargetException ex) {
            Logger.getLogger(HistoricoFirmasAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch(NoSuchMethodException ex)
        {
           Logger.getLogger(HistoricoFirmasAction.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Only date errors can reach this check, so a bad date stops the search before the facade
        // is queried.
        if (!errors.isEmpty()) {
            saveErrors(request,errors);
            return new ActionForward(mapping.getInput());
        }

        PortafirmasFacade facade = new PortafirmasFacade();
        // The history is looked up by login, while the pending list is looked up by the SGE user
        // value.
        Collection rdo = facade.getFirmasHistoricas(usuario.getLogin(),fchDesde,fchHasta,tipoBusqueda,proc,asunto);
        System.out.println("action = rdo = "+rdo.size());
        // The request copy serves the page rendered now. The session copy lets a later request
        // redisplay the same results without querying again.
        request.setAttribute("rdoHistoricoFirmas",rdo);
        session.setAttribute("rdoHistoricoFirmas",rdo);
        session.setAttribute("tipoBusqueda", tipoBusqueda);
        return mapping.findForward("Success");
    }

}
