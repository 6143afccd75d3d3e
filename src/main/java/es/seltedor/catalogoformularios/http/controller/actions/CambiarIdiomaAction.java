/*
 * Switches the interface language. It builds a Locale from the lang parameter alone, with no
 * country or variant, saves it through the inherited setLocale, and forwards to Success.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action que cambia el idioma para los mensajes locales al entorno y para el acceso 
 * al Formulario
 */

public class CambiarIdiomaAction extends DefaultAction {


   
    public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, 
            HttpServletResponse response) throws IOException, ServletException, InternalErrorException {
        
        String lang = request.getParameter("lang");
        
        // For lang "eu" this gives Locale("eu"). lang must be present, because the Locale
        // constructor does not accept null.
        Locale locale = new Locale(lang);
        setLocale(request, locale);
        return mapping.findForward("Success");
    }
    
}
