/*
 * Stand-in (stubs/) for a data type of the outside case-file search web service: the case files found.
 */
package es.seltedor.flexia.webservice.expediente.cliente.wto;

public class SalidaWSBusquedaExpedienteVO implements java.io.Serializable {

    private DatosExpedienteVO[] expedientes;

    public DatosExpedienteVO[] getExpedientes() {
        return expedientes;
    }

    public void setExpedientes(DatosExpedienteVO[] expedientes) {
        this.expedientes = expedientes;
    }
}
