/*
 * Stand-in (stubs/) for a data type of the outside case-file search web service: one step of a case file.
 */
package es.seltedor.flexia.webservice.expediente.cliente.wto;

import java.util.Calendar;

public class DatosTramiteVO implements java.io.Serializable {

    private String nombreTramite;
    private String descripcionUor;
    private Calendar fechaInicio;
    private Calendar fechaFin;

    public String getNombreTramite() {
        return nombreTramite;
    }

    public void setNombreTramite(String nombreTramite) {
        this.nombreTramite = nombreTramite;
    }

    public String getDescripcionUor() {
        return descripcionUor;
    }

    public void setDescripcionUor(String descripcionUor) {
        this.descripcionUor = descripcionUor;
    }

    public Calendar getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(Calendar fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Calendar getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(Calendar fechaFin) {
        this.fechaFin = fechaFin;
    }
}
