/*
 * Struts form bean that carries the signature-history search criteria between the request and the
 * action as plain strings. Each setter stores its value as given, null included, and nothing here
 * parses, validates or resets the values.
 */
package es.seltedor.catalogoformularios.http.controller.forms;

import org.apache.struts.action.ActionForm;

/**
 * Criterios de búsqueda del histórico de firmas; también es cada procedimiento de la lista que se elige en la búsqueda.
 */
public class BusquedaHistoricoFirmasForm extends ActionForm {

    /**
     * The search type is accepted as any string, null included. No set of allowed values is
     * checked here.
     */
    private String tipoBusqueda;
    /**
     * The date bounds stay as request text. This bean neither parses them into dates nor checks
     * that the start comes before the end.
     */
    private String fchDesde;
    private String fchHasta;
    private String codProcedimiento;
    private String nombreProcedimiento;
    private String asunto;

    public String getTipoBusqueda() {
        return tipoBusqueda;
    }

    public void setTipoBusqueda(String tipoBusqueda) {
        this.tipoBusqueda = tipoBusqueda;
    }

    public String getFchDesde() {
        return fchDesde;
    }

    public void setFchDesde(String fchDesde) {
        this.fchDesde = fchDesde;
    }

    public String getFchHasta() {
        return fchHasta;
    }

    public void setFchHasta(String fchHasta) {
        this.fchHasta = fchHasta;
    }

    public String getCodProcedimiento() {
        return codProcedimiento;
    }

    public void setCodProcedimiento(String codProcedimiento) {
        this.codProcedimiento = codProcedimiento;
    }

    public String getNombreProcedimiento() {
        return nombreProcedimiento;
    }

    public void setNombreProcedimiento(String nombreProcedimiento) {
        this.nombreProcedimiento = nombreProcedimiento;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

}
