/*
 * Stand-in (stubs/) for a data type of the outside case-file search web service: what to search by.
 */
package es.seltedor.flexia.webservice.expediente.cliente.wto;

public class CriteriosBusquedaExpedienteVO implements java.io.Serializable {

    private String tipoDocInteresado;
    private String numDocInteresado;
    private String codUor;

    public String getTipoDocInteresado() {
        return tipoDocInteresado;
    }

    public void setTipoDocInteresado(String tipoDocInteresado) {
        this.tipoDocInteresado = tipoDocInteresado;
    }

    public String getNumDocInteresado() {
        return numDocInteresado;
    }

    public void setNumDocInteresado(String numDocInteresado) {
        this.numDocInteresado = numDocInteresado;
    }

    public String getCodUor() {
        return codUor;
    }

    public void setCodUor(String codUor) {
        this.codUor = codUor;
    }
}
