/*
 * Stand-in (stubs/) for a data type of the outside case-management (tramitación) web service:
 * the result of an operation and its notices.
 */
package org.sw.tramite.datos;

public class SalidaBoolean implements java.io.Serializable {

    private Boolean resultado;
    private String[] incidencias;

    public Boolean getResultado() {
        return resultado;
    }

    public void setResultado(Boolean resultado) {
        this.resultado = resultado;
    }

    public String[] getIncidencias() {
        return incidencias;
    }

    public void setIncidencias(String[] incidencias) {
        this.incidencias = incidencias;
    }
}
