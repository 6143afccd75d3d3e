/*
 * Stand-in (stubs/) for the locator of the outside case-file search web service: it hands out the
 * in-process stand-in of the service; the endpoint is not contacted.
 */
package es.seltedor.flexia.webservice.expediente.cliente.wsimpl;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class WSBusquedaExpedienteImplServiceLocator {

    public WSBusquedaExpedienteImplSoapBindingStub getWSBusquedaExpedienteImpl(URL endpoint) throws ServiceException {
        if (endpoint == null) {
            throw new ServiceException("Sin dirección del servicio de búsqueda de expedientes");
        }
        return new WSBusquedaExpedienteImplSoapBindingStub();
    }
}
