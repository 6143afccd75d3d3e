/*
 * Base Struts action that wraps every request of its subclasses. It reads the access mode from the
 * "authentication" configuration, checks the token only for POST requests in token mode, and then
 * delegates to doExecute. A WarningException is sent to the "Warning" forward with a localized
 * text, and any other exception to the "InternalError" forward. On every outcome the request also
 * gets an ErrorLevel attribute.
 */
package es.seltedor.catalogoformularios.util.http;

import es.seltedor.catalogoformularios.http.controller.actions.login.SecurityInclude;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.LocalizedException;
import es.seltedor.catalogoformularios.util.exceptions.WarningException;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class DefaultAction extends Action {
    
    public static final String INTERNAL_ERROR_GLOBAL_FORWARD = "InternalError";
    public static final String WARNING_GLOBAL_FORWARD = "Warning";
    
    public static final String ACTION_SUCCESS_FORWARD = "Success";
    public static final String ACTION_FAIL_FORWARD = "Fail";
    
    public static final String MAIN_PAGE_FORWARD = "MainPage";
    
    public static final String ERROR_LEVEL_ATTRIBUTE = "ErrorLevel";
    public static final String EXCEPTION_ATTRIBUTE = "exception";
    public static final String WARNING_ATTRIBUTE = "warning";
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        ActionForward actionForward = null;
        
        /* Verificamos el modo de acceso */
        Config config = ConfigServiceHelper.getConfig("authentication");
        String modoAcceso = config.getString("Auth/accessMode");
        
        try {
            // The mode is trimmed and compared ignoring case, so " TOKEN " also enables the check.
            // If the configured value is null, the resulting exception is caught below and ends in
            // doOnError.
            if (("token").equalsIgnoreCase(modoAcceso.trim())){
                // Only POST requests are token-checked; other methods go straight to doExecute.
                // Any exception the check throws is handled by the same catch blocks as one from
                // doExecute.
                if (request.getMethod().equals("POST")){
                    /* Verificamos el token */
                    SecurityInclude.doCheck(request, response);
                }
             }
            actionForward = doExecute(mapping,form,request,response);
        } catch (WarningException w) {
            actionForward = doOnWarning(mapping, form, request, response, w); 
        } catch (Exception e) {
            actionForward = doOnError(mapping, form, request, response, e);
        }
        
        /*
         activamos las trazas de error si la categoria log tiene valor debug.
         */
        Log logger = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
        // This runs after success, warning and error alike, so the attribute is always present for
        // the forwarded view.
        if (logger.isDebugEnabled()) 
            request.setAttribute(DefaultAction.ERROR_LEVEL_ATTRIBUTE, "debug");
        else 
            request.setAttribute(DefaultAction.ERROR_LEVEL_ATTRIBUTE, "error");
        
        return actionForward;
    }
    
    protected abstract ActionForward doExecute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception;
    
    
    protected ActionForward doOnError(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, Exception exception) {
        Log logger = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
        logger.error("An internal error happened",exception);        
        request.setAttribute(DefaultAction.EXCEPTION_ATTRIBUTE,exception);
        return mapping.findForward(DefaultAction.INTERNAL_ERROR_GLOBAL_FORWARD);
    }
    
    /**
     * The exception is cast to LocalizedException, so a subclass calling this with another type
     * gets a ClassCastException. If the session has no Struts locale, loc is null;
     * ResourceBundle.getBundle then fails inside getLocalizedMessage, which falls back to
     * "pattern. [args]". getSession() creates a session if none exists.
     */
    protected ActionForward doOnWarning(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response, Exception exception) {
        Log logger = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
        logger.error("An warning happened",exception);
        Locale loc = (Locale) request.getSession().getAttribute(Globals.LOCALE_KEY);
        request.setAttribute(DefaultAction.WARNING_ATTRIBUTE,
        ((LocalizedException) exception).getLocalizedMessage(loc));
        return mapping.findForward(DefaultAction.WARNING_GLOBAL_FORWARD);        
    }
}
