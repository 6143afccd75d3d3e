/*
 * Struts action that saves a new attachment without sending it. It parses the XML request body
 * into DatosFormularioPDF, logs the received XML at debug level, and passes the data to
 * FormularioFacade.guardarNuevoAdjunto. It then stores the form's root code as the codigo request
 * attribute and forwards to Success.
 */
package es.seltedor.catalogoformularios.http.controller.actions.adjuntos;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.util.XMLHelper;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.WarningException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Document;

public class GuardarNuevoAdjuntoAction extends DefaultAction {
  public ActionForward doExecute (
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException,InternalErrorException,WarningException {
    try {
      Document datosXML = XMLHelper.parse(request.getInputStream());
      DatosFormularioPDF f =new DatosFormularioPDF(datosXML);
      Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
      // The whole document is turned into a string for this message even when debug is off,
      // because the concatenation runs before debug is called.
      log.debug(".....GuardarNuevoAdjunto recibe:"+XMLHelper.xmlDocToString(datosXML));
      FormularioFacade sf = new FormularioFacade();
      sf.guardarNuevoAdjunto(f);
      // codigo is stored as a String, which matches the String cast that VerAdjuntoAction and
      // VerSolicitudPteAction apply to a codigo attribute.
      request.setAttribute("codigo",String.valueOf(f.getDatosFormulario().raiz));
      return(mapping.findForward("Success"));
    } catch(WarningException e) {
      // WarningException is rethrown unchanged so the generic handler below does not wrap it,
      // which is why this catch must come first.
      throw e;
    }catch (Exception e) {
      throw new InternalErrorException(e);
    }



  }
}
