/*
 * Parses the XML request body into form data, saves it as changes to an existing request, and then
 * chooses among three forwards. If the form data carries a non-empty raiz value, it goes to
 * "Adjunto" when no anexar flag is given, or to "Anexar" when one is. Without raiz it goes to
 * "Success", or to "Anexar" when flagged. Every "Anexar" forward passes the form's own code as
 * "codigo". Warnings are rethrown and other exceptions are wrapped in InternalErrorException.
 */
package es.seltedor.catalogoformularios.http.controller.actions;

import es.seltedor.catalogoformularios.model.solicitudesfacade.FormularioFacade;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.util.XMLHelper;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.WarningException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Document;

public class GuardarSolicitudModificadaAction extends DefaultAction
{
	public GuardarSolicitudModificadaAction()
	{
	}


	public ActionForward doExecute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, InternalErrorException, WarningException
	{

          try{
          Document d = XMLHelper.parse(request.getInputStream());
          DatosFormularioPDF datosXML = new DatosFormularioPDF(d);

          FormularioFacade sf = new FormularioFacade();
          sf.guardarSolicitudModificada(datosXML);

          // The lookup checks the attribute first and then the parameter, and any non-null value
          // counts as set.
          String anexar =  (String)request.getAttribute("anexar");
          if (anexar==null)
            anexar = request.getParameter("anexar");

          String raiz = datosXML.getDatosFormulario().raiz;
          // A null or empty raiz counts as absent. For example, raiz "" with no anexar flag falls
          // through to "Success".
          if ((raiz!=null)&&(!raiz.equals("")))
          {
            if (anexar == null)
            {
              // Here the raiz value, not the form's own code, is what the "Adjunto" view receives
              // as codigo.
              request.setAttribute("codigo", raiz);
              return actionMapping.findForward("Adjunto");
            }
            request.setAttribute("codigo", datosXML.getDatosFormulario().codigo);
            return actionMapping.findForward("Anexar");
          }

          if (anexar==null)
          {
            return actionMapping.findForward("Success");
          }
          request.setAttribute("codigo", datosXML.getDatosFormulario().codigo);
          return actionMapping.findForward("Anexar");
        } catch (WarningException e)
        {
          // Rethrown unchanged so warnings are not wrapped by the generic catch below.
          throw e;
        }
        catch (Exception e){
          throw new InternalErrorException(e);
        }
	}

}
