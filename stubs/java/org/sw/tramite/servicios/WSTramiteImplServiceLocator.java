/*
 * Stand-in (stubs/) for the locator of the outside case-management (tramitación) web service: it hands
 * out the in-process stand-in of the service; the endpoint is not contacted.
 */
package org.sw.tramite.servicios;

import java.net.URL;

import javax.xml.rpc.ServiceException;

public class WSTramiteImplServiceLocator {

    public WSTramitacionImplSoapBindingStub getWSTramiteImpl(URL endpoint) throws ServiceException {
        if (endpoint == null) {
            throw new ServiceException("Sin dirección del servicio de tramitación");
        }
        return new WSTramitacionImplSoapBindingStub();
    }
}
