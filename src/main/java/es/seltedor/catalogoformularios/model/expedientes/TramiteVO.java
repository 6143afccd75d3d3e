/*
 * Serializable display bean for one step of a case file: name, start and end dates as text, and
 * the processing unit. It only stores and returns values.
 */
package es.seltedor.catalogoformularios.model.expedientes;

import java.io.Serializable;

/**
 * Trámite de un expediente tal como se muestra: nombre, fechas como texto dd/MM/yy y unidad tramitadora.
 */
public class TramiteVO implements Serializable {

    private String nombre;
    private String fechaInicio;
    private String fechaFin;
    /**
     * The unit is stored as text exactly as supplied, with no lookup or format check.
     */
    private String uor;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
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

    public String getUor() {
        return uor;
    }

    public void setUor(String uor) {
        this.uor = uor;
    }
}
