/*
 * Builds the detail view of one stored request identified by codigo. It first checks the session
 * user's permission and forwards to "Fail" when access is denied, unless the session's
 * desdePortafirmas attribute is "si". It then loads and completes the form and puts its files,
 * signatures, attached forms, a configuration switch and the attach permission on the request. It
 * stores the second switch and the procedure lists in the session, then resets desdePortafirmas to
 * "no" before forwarding to "Success".
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.config.MissingConfigurationParameterException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class VerSolicitudAction extends DefaultAction
{

	public VerSolicitudAction()
	{
	}

	public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, InternalErrorException
	{
		// An attribute set by an earlier action in the same request takes precedence over the
		// codigo parameter.
		String codigo = (String)request.getAttribute("codigo");
		if (codigo == null)
			codigo = request.getParameter("codigo");

		HttpSession session = request.getSession(true);
		UsuarioCVO usuario = (UsuarioCVO)session.getAttribute(ConfigurationParametersManager.userInSession);

		boolean desdePortafirmas = false;
		try{
			// When the attribute is missing, the cast gives null and equals throws, which the
			// catch turns into false. Any value other than "si" also gives false.
			desdePortafirmas = ((String) session.getAttribute("desdePortafirmas")).equals("si");
		} catch (NullPointerException ex){
			desdePortafirmas = false;
		}

		FormularioFacade facade = new FormularioFacade();

		boolean permiso = facade.getPermisoSolicitud(codigo, usuario);
		// A denied check still continues to the full view when desdePortafirmas is true.
		if (permiso == false )
		{
			if (desdePortafirmas == false){
				return mapping.findForward("Fail");}
		}
		System.out.println("Tiene permisos?"+permiso);

		FormularioTramitadoVO f = facade.getForm(codigo);
		// The attribute holds a reference to the same object that completarForm fills in next, so
		// the view sees the completed form.
		request.setAttribute("formulario", f);

		facade.completarForm(f);

		ArrayList ficheros = (ArrayList)facade.getFicherosOfForm(codigo);

		Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
		log.debug("Ficheros de " + codigo + " = " + ficheros.size());
		request.setAttribute("ficheros", ficheros);
		request.setAttribute("firmas",facade.getFirmasOfForm(codigo));
		// The same collection is reused for the attach-permission check below, so it must stay
		// tied to this codigo.
		Collection adjuntos = facade.getAdjConTramite(codigo);
		request.setAttribute("formsAdjuntos", adjuntos);
		if (log.isDebugEnabled())
			log.debug("adjuntos de " + codigo + " = " + adjuntos.size());

		String verTramiteAdjunto = null;
		try{
			// A missing parameter defaults to "no", and mostrarFirmaFormularios below follows the
			// same rule.
			verTramiteAdjunto = ConfigurationParametersManager.getParameter("verTramiteAdjunto");
		} catch (MissingConfigurationParameterException e){
			verTramiteAdjunto = "no";
		}

		request.setAttribute("VerTramiteAdjunto", verTramiteAdjunto );

		boolean puede = facade.puedeAgregarAdjuntos(f, adjuntos, usuario.getLogin());
		request.setAttribute("puedeNuevoAdjunto", new Boolean(puede));

		String mostrarFirmaFormularios = null;
		try{
			mostrarFirmaFormularios  = ConfigurationParametersManager.getParameter("mostrarFirmaFormularios");
		} catch (MissingConfigurationParameterException excep){
			mostrarFirmaFormularios  = "no";
		}
		
		// This switch is stored in the session, unlike VerTramiteAdjunto on the request, so later
		// pages in the session can read it too.
		session.setAttribute("mostrarFirmaFormularios",mostrarFirmaFormularios);

		
		Collection tramites = facade.getTramitesOfSolicitud(f,usuario);
		request.getSession().setAttribute("tramitesCVO",tramites);
		request.getSession().setAttribute("tramites",facade.getTramitesOfForm(codigo));
		// The flag is reset after every view, so the permission bypass applies only to the view
		// that follows setting it to "si".
		session.setAttribute("desdePortafirmas", "no");
		
		return mapping.findForward("Success");
	}
}
