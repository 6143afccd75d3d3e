/*
 * Struts form bean that carries three string request values between a page and its action:
 * codigoFormulario, codUnidad and seleccionUnidad, each filled through its setter when Struts
 * populates the form from request parameters of the same name.
 */
package es.seltedor.catalogoformularios.http.controller.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SeleccionUnidadForm extends ActionForm {

    private String codigoFormulario;        
    private String codUnidad;
    private String seleccionUnidad;

     public String getCodigoFormulario() {
        return codigoFormulario;
    }

    public void setCodigoFormulario(String codigoFormulario) {
        this.codigoFormulario = codigoFormulario;
    }
    
        public String getSeleccionUnidad() {
        return seleccionUnidad;
    }

    public void setSeleccionUnidad(String seleccionUnidad) {
        this.seleccionUnidad = seleccionUnidad;
    } 
    
        public String getCodUnidad() {
        return codUnidad;
    }

    public void setCodUnidad(String codUnidad) {
        this.codUnidad = codUnidad;
    }
    
    /**
     * Left empty, so Struts clears nothing before populating, and a reused instance keeps earlier
     * values for any parameter absent from the request.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        
    }
}
