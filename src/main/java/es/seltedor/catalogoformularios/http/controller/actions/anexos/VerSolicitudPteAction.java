/*
 * Struts action that shows a form and picks the view from its state and type. It loads the form by
 * codigo. When the state is PENDIENTE or ERRONEO, it also loads the files and copies codigo into
 * the Struts form's formulario property. The forward comes from two choices: pending or sent, and
 * SOLICITUD or any other type.
 */
package es.seltedor.catalogoformularios.http.controller.actions.anexos;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TipoFormulario;
import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class VerSolicitudPteAction extends DefaultAction{

    public ActionForward doExecute (
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException,InternalErrorException {

    // Unlike VerAdjuntoAction, the request attribute is checked first, so a codigo attribute set
    // earlier in the same request wins over the codigo parameter.
    String codigo = (String) request.getAttribute("codigo");
    if (codigo==null)
      codigo = request.getParameter("codigo");
    FormularioFacade facade = new FormularioFacade();
    FormularioTramitadoVO f = facade.getForm(codigo);
    request.setAttribute("formulario", f);

    // Example: a SOLICITUD in state PENDIENTE forwards to SolicitudPendiente, while a
    // non-SOLICITUD form in any state other than PENDIENTE or ERRONEO forwards to AdjuntoEnviada.
    if (f.getEstado().equals(FormularioTramitadoVO.PENDIENTE) || f.getEstado().equals(FormularioTramitadoVO.ERRONEO)) {
      request.setAttribute("ficheros", facade.getFicherosOfForm(codigo));

      /** En este punto vamos a poblar el formulario anexos con el codigo.
       */

        try {
        // BeanUtils sets the property by reflection, and either reflection failure is wrapped in
        // InternalErrorException.
        BeanUtils.setProperty(form, "formulario",codigo);
        } catch (IllegalAccessException e) {
        throw new InternalErrorException(e);
        } catch (InvocationTargetException e) {
        throw new InternalErrorException(e);
        }

      // Because equals is called on the constant, a null type picks the Adjunto forward instead of
      // throwing.
      if (TipoFormulario.SOLICITUD.equals(f.getTipo()))
        return mapping.findForward("SolicitudPendiente");
      else
        return mapping.findForward("AdjuntoPendiente");
    } else {
      if (TipoFormulario.SOLICITUD.equals(f.getTipo()))
        return mapping.findForward("SolicitudEnviada");
      else
        return mapping.findForward("AdjuntoEnviada");

    }


    }

}
