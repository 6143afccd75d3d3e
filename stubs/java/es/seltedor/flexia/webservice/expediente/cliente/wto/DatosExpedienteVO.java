/*
 * Stand-in (stubs/) for a data type of the outside case-file search web service: one case file and its steps.
 */
package es.seltedor.flexia.webservice.expediente.cliente.wto;

import java.util.Calendar;

public class DatosExpedienteVO implements java.io.Serializable {

    private String numExpediente;
    private String desProcedimiento;
    private String asuntoExpediente;
    private String observaciones;
    private Calendar fechaInicio;
    private Calendar fechaFinalizacion;
    private DatosTramiteVO[] tramites;

    public String getNumExpediente() {
        return numExpediente;
    }

    public void setNumExpediente(String numExpediente) {
        this.numExpediente = numExpediente;
    }

    public String getDesProcedimiento() {
        return desProcedimiento;
    }

    public void setDesProcedimiento(String desProcedimiento) {
        this.desProcedimiento = desProcedimiento;
    }

    public String getAsuntoExpediente() {
        return asuntoExpediente;
    }

    public void setAsuntoExpediente(String asuntoExpediente) {
        this.asuntoExpediente = asuntoExpediente;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public Calendar getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Calendar fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Calendar getFechaFinalizacion() {
        return fechaFinalizacion;
    }

    public void setFechaFinalizacion(Calendar fechaFinalizacion) {
        this.fechaFinalizacion = fechaFinalizacion;
    }

    public DatosTramiteVO[] getTramites() {
        return tramites;
    }

    public void setTramites(DatosTramiteVO[] tramites) {
        this.tramites = tramites;
    }
}
