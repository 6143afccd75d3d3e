/*
 * Stand-in (stubs/) for a data type of the outside case-management (tramitación) web service:
 * a step occurrence of a case file (a row of E_CRO).
 */
package org.sw.tramite.datos;

public class CROTramiteVO implements java.io.Serializable {

    private String codMunicipio;
    private String codProcedimiento;
    private String ano;
    private String numero;
    private String codTramite;
    private String ocurrencia;
    private String nombreTramite;
    private String fechaInicio;
    private String fechaFin;
    private Boolean visibleInternet;

    public String getCodMunicipio() {
        return codMunicipio;
    }

    public void setCodMunicipio(String codMunicipio) {
        this.codMunicipio = codMunicipio;
    }

    public String getCodProcedimiento() {
        return codProcedimiento;
    }

    public void setCodProcedimiento(String codProcedimiento) {
        this.codProcedimiento = codProcedimiento;
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getCodTramite() {
        return codTramite;
    }

    public void setCodTramite(String codTramite) {
        this.codTramite = codTramite;
    }

    public String getOcurrencia() {
        return ocurrencia;
    }

    public void setOcurrencia(String ocurrencia) {
        this.ocurrencia = ocurrencia;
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

    public String getFechaFin() {
        return fechaFin;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public Boolean getVisibleInternet() {
        return visibleInternet;
    }

    public void setVisibleInternet(Boolean visibleInternet) {
        this.visibleInternet = visibleInternet;
    }
}
