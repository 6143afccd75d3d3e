/*
 * Stand-in (stubs/) for a data type of the outside case-management (tramitación) web service:
 * the key of a step occurrence of a case file, with its name, start and unit.
 */
package org.sw.tramite.datos;

public class TramiteVO implements java.io.Serializable {

    private String municipio;
    private String procedimiento;
    private String ejercicio;
    private String numeroExpediente;
    private String codTramite;
    private String ocurrenciaTramite;
    private String nombreTramite;
    private String fechaInicio;
    private String uor;

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getProcedimiento() {
        return procedimiento;
    }

    public void setProcedimiento(String procedimiento) {
        this.procedimiento = procedimiento;
    }

    public String getEjercicio() {
        return ejercicio;
    }

    public void setEjercicio(String ejercicio) {
        this.ejercicio = ejercicio;
    }

    public String getNumeroExpediente() {
        return numeroExpediente;
    }

    public void setNumeroExpediente(String numeroExpediente) {
        this.numeroExpediente = numeroExpediente;
    }

    public String getCodTramite() {
        return codTramite;
    }

    public void setCodTramite(String codTramite) {
        this.codTramite = codTramite;
    }

    public String getOcurrenciaTramite() {
        return ocurrenciaTramite;
    }

    public void setOcurrenciaTramite(String ocurrenciaTramite) {
        this.ocurrenciaTramite = ocurrenciaTramite;
    }

    public String getNombreTramite() {
        return nombreTramite;
    }

    public void setNombreTramite(String nombreTramite) {
        this.nombreTramite = nombreTramite;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public String getUor() {
        return uor;
    }

    public void setUor(String uor) {
        this.uor = uor;
    }
}
