/*
 * Serializable display bean for one case file. It keeps number, procedure, subject, dates and
 * notes as plain strings, plus the file's steps as an array of TramiteVO, with no logic beyond
 * getters and setters.
 */
package es.seltedor.catalogoformularios.model.expedientes;

import java.io.Serializable;

/**
 * Fila de las tablas de expedientes: copia para mostrar de un expediente del servicio de búsqueda, con
 * las fechas como texto dd/MM/yy.
 */
public class ExpedienteVO implements Serializable {

    private String numero;
    private String procedimiento;
    private String asuntoExpediente;
    /**
     * Both dates are preformatted day-first text, so comparing or sorting them as strings does not
     * follow calendar order.
     */
    private String fechaInicio;
    private String fechaFin;
    private String observaciones;
    /**
     * Starts as an empty array, so a freshly built bean can be iterated without a null check.
     * setTramites stores whatever it receives, so passing null removes that guarantee.
     */
    private TramiteVO[] tramites = new TramiteVO[0];

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getProcedimiento() {
        return procedimiento;
    }

    public void setProcedimiento(String procedimiento) {
        this.procedimiento = procedimiento;
    }

    public String getAsuntoExpediente() {
        return asuntoExpediente;
    }

    public void setAsuntoExpediente(String asuntoExpediente) {
        this.asuntoExpediente = asuntoExpediente;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public TramiteVO[] getTramites() {
        return tramites;
    }

    public void setTramites(TramiteVO[] tramites) {
        this.tramites = tramites;
    }
}
