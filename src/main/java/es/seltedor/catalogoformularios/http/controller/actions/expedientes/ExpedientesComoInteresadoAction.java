/*
 * Lists the case files (expedientes) in which the logged-in user appears as an interested party,
 * and stores them in the session for the view. doExecute reads the user from the session and calls
 * the SOAP search service once with the user's NIF. When the user is a signer, it calls the
 * service again for each organic unit in the user's list. toExpedientesVO turns each web-service
 * result into the application's ExpedienteVO and TramiteVO objects, with dates as text. Any
 * failure, checked or runtime, leaves the action as an InternalErrorException.
 */
package es.seltedor.catalogoformularios.http.controller.actions.expedientes;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.expedientes.ExpedienteVO;
import es.seltedor.catalogoformularios.model.expedientes.TramiteVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioExpedientesPorUnidadVO;
import es.seltedor.catalogoformularios.util.DateOperations;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.WarningException;
import es.seltedor.catalogoformularios.util.http.DefaultAction;
import es.seltedor.flexia.webservice.expediente.cliente.wsimpl.WSBusquedaExpedienteImplServiceLocator;
import es.seltedor.flexia.webservice.expediente.cliente.wsimpl.WSBusquedaExpedienteImplSoapBindingStub;
import es.seltedor.flexia.webservice.expediente.cliente.wto.CriteriosBusquedaExpedienteVO;
import es.seltedor.flexia.webservice.expediente.cliente.wto.DatosExpedienteVO;
import es.seltedor.flexia.webservice.expediente.cliente.wto.DatosTramiteVO;
import es.seltedor.flexia.webservice.expediente.cliente.wto.SalidaWSBusquedaExpedienteVO;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.rpc.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExpedientesComoInteresadoAction extends DefaultAction {

     /**
      * Always forwards to "Success" when it finishes. It writes "expedienteUsuario" into the
      * session on every run, and "listaExpedientesUor" only for signers, so the view must tolerate
      * a missing or older per-unit list.
      */
     public ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, InternalErrorException, WarningException {
            try
            {
                Log log = LogFactory.getLog (ConfigurationParametersManager.categoryLog);
                HttpSession session = request.getSession (true);
                // The user must already be in the session under the configured key; without one,
                // the calls on usuario throw and the outer catch wraps the error.
                UsuarioCVO usuario = (UsuarioCVO) session.getAttribute (ConfigurationParametersManager.userInSession);
                String nif = usuario.getNif ();
                usuario.getDepartamento().getUor_cod();
                URL endpoint;
                try {
                    // The endpoint is the configured server base URL joined to the relative path
                    // in "locateSWBusquedaExpedientes"; if the result is not a valid URL, the
                    // error is rethrown wrapped in a ServiceException.
                    String locatesw = ConfigurationParametersManager.urlServidor + ConfigurationParametersManager.getParameter("locateSWBusquedaExpedientes");
                    log.debug("llamando a "+locatesw+".getExpediente nif "+nif);
                    endpoint = new URL (locatesw);
                } catch (MalformedURLException e) {
                    throw new InternalErrorException(new ServiceException (e));
                }

                // The locator returns a generic port; it is cast to the concrete SOAP stub so that
                // setTimeout is available.
                WSBusquedaExpedienteImplSoapBindingStub binding = (WSBusquedaExpedienteImplSoapBindingStub)
                new WSBusquedaExpedienteImplServiceLocator ().getWSBusquedaExpedienteImpl (endpoint);
                // The Axis stub timeout is in milliseconds, so each service call may wait up to
                // 150 seconds.
                binding.setTimeout (150000);
                CriteriosBusquedaExpedienteVO cri = new CriteriosBusquedaExpedienteVO();
                // The search criteria are the document-type code "1" plus the user's NIF as the
                // document number.
                cri.setTipoDocInteresado("1");
                cri.setNumDocInteresado(nif);
                // The "organizacion" parameter is sent with every search, both here and in the
                // per-unit loop below.
                SalidaWSBusquedaExpedienteVO reglista = binding.buscarExpedientes (cri,ConfigurationParametersManager.getParameter("organizacion"));
                // If the service returns a null array, the length read below or in toExpedientesVO
                // throws, and the request fails through the outer catch.
                DatosExpedienteVO exps[] = (reglista).getExpedientes ();
                if (log.isDebugEnabled())
                    log.debug ("SW devuelve " + exps.length + " expedientes para esta persona");
                session.setAttribute ("expedienteUsuario",toExpedientesVO(exps));    
                
                ArrayList<UsuarioExpedientesPorUnidadVO> listaExpedientesPorUnidad= new ArrayList<UsuarioExpedientesPorUnidadVO>();
                
                ArrayList<UORDTO> listaUnidadesOrganicasUsuario=usuario.getListaUORS();

                // The per-unit search runs only when a signer-type SGE user is attached; otherwise
                // "listaExpedientesUor" is not touched, so any value left from an earlier request
                // stays in the session.
                if (usuario.getUsuarioSGE() != null && usuario.getUsuarioSGE().getFirmante()){
                    for (int i=0;i<listaUnidadesOrganicasUsuario.size();i++){
                        UORDTO unidadOrganicaUsuario = listaUnidadesOrganicasUsuario.get(i);
                        String codUor= unidadOrganicaUsuario.getUor_cod();
                        // A new criteria object is built for each unit, carrying only codUor, so
                        // these results are not filtered by the user's NIF.
                        cri = new CriteriosBusquedaExpedienteVO();
                        cri.setCodUor(codUor);
                        DatosExpedienteVO expedientesUor[] = binding.buscarExpedientes (cri,ConfigurationParametersManager.getParameter("organizacion")).getExpedientes();
                        if (log.isDebugEnabled())
                        log.debug ("SW devuelve " + expedientesUor.length + " expedientes para la uor:" + unidadOrganicaUsuario.getUor_nom());
                        UsuarioExpedientesPorUnidadVO usuarioExpedientesUnidadVO = new UsuarioExpedientesPorUnidadVO();
                        usuarioExpedientesUnidadVO.setNombreUnidadOrganica(unidadOrganicaUsuario.getUor_nom());
                        ArrayList<ExpedienteVO> listaExpedientesUor= new ArrayList<ExpedienteVO>();
                        ExpedienteVO[] aux=toExpedientesVO(expedientesUor);
                        for (int j=0;j<aux.length;j++){
                            // The list is filled back to front. For three results, j=0 takes
                            // aux[2], j=1 takes aux[1] and j=2 takes aux[0].
                            ExpedienteVO expedienteUor=aux[aux.length-j-1]; //se invierte el orden de la lista entregada por el servicio
                            listaExpedientesUor.add(expedienteUor);
                        }
                        usuarioExpedientesUnidadVO.setListaExpedientesUnidad(listaExpedientesUor);
                        // The per-unit entries keep the same order as the units returned by
                        // getListaUORS.
                        listaExpedientesPorUnidad.add(usuarioExpedientesUnidadVO);
                                          
                    }//fin for UOR

                    session.setAttribute ("listaExpedientesUor",listaExpedientesPorUnidad);  
                    
                }
                
                return mapping.findForward ("Success");
            }
            catch (Exception e)
            {
                // Every exception, including runtime ones such as a missing session user, leaves
                // as an InternalErrorException.
                throw new InternalErrorException (e);
            }
    }
    /**
     * Builds an output array of the same length and order as the input, copying subject, number,
     * notes, procedure and formatted dates for each item, and converting each of its tramites into
     * a TramiteVO.
     */
    private ExpedienteVO[] toExpedientesVO (DatosExpedienteVO[] ex)
  {
    ExpedienteVO[] exps = new ExpedienteVO[ex.length];
    // These initial objects are replaced at the start of each iteration, so no data is carried
    // from one item to the next.
    DatosTramiteVO tram = new DatosTramiteVO();
    TramiteVO tramite = new TramiteVO();
    DatosExpedienteVO e = new DatosExpedienteVO();
    ExpedienteVO aux = new ExpedienteVO();

    for (int i = 0; i < ex.length; i++) {
      aux = new ExpedienteVO();
      tram = new DatosTramiteVO();
      tramite = new TramiteVO();
      e = ex[i];

      aux.setAsuntoExpediente(e.getAsuntoExpediente());
      // Both dates are formatted as two-digit day, month and year; for example, 5 March 2021
      // becomes "05/03/21".
      aux.setFechaFin(DateOperations.toString(e.getFechaFinalizacion(), "dd/MM/yy"));
      aux.setFechaInicio(DateOperations.toString(e.getFechaInicio(), "dd/MM/yy"));
      aux.setNumero(e.getNumExpediente ());
      aux.setObservaciones(e.getObservaciones());
      aux.setProcedimiento(e.getDesProcedimiento ());

      // The tramite array is sized from the service data; a null tramites array here would throw,
      // and the caller's catch would handle it.
      TramiteVO[] lista = new TramiteVO[e.getTramites().length];

      for (int j = 0; j < lista.length; j++) {
        tram = e.getTramites()[j];
        tramite = new TramiteVO();

        tramite.setFechaFin(DateOperations.toString(tram.getFechaFin(), "dd/MM/yy"));
        tramite.setFechaInicio(DateOperations.toString(tram.getFechaInicio(), "dd/MM/yy"));
        tramite.setNombre(tram.getNombreTramite());
        tramite.setUor(tram.getDescripcionUor());

        lista[j] = tramite;
      }

      aux.setTramites(lista);
      // Each result keeps the same index as its source item.
      exps[i] = aux;
    }

    return exps;
  }    


   
}
