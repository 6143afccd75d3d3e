/*
 * Pairs an organisational unit's name with the list of ExpedienteVO belonging to it, set either at
 * construction or through setters; toString reports only the list size.
 */
package es.seltedor.catalogoformularios.model.usuariofacade.vo;

import es.seltedor.catalogoformularios.model.expedientes.ExpedienteVO;

import java.io.Serializable;
import java.util.ArrayList;

public class UsuarioExpedientesPorUnidadVO implements Serializable
{
    private String nombreUnidadOrganica;
    private ArrayList<ExpedienteVO> listaExpedientesUnidad;

    public UsuarioExpedientesPorUnidadVO() {}

    /**
     * The list is stored by reference, not copied, so the caller's later changes to it are visible
     * here.
     */
    public UsuarioExpedientesPorUnidadVO(String nombreUnidadOrganica, ArrayList<ExpedienteVO> listaExpedientesUnidad) {
        this.nombreUnidadOrganica = nombreUnidadOrganica;
        this.listaExpedientesUnidad = listaExpedientesUnidad;
    }

    public ArrayList<ExpedienteVO> getListaExpedientesUnidad() {
        return listaExpedientesUnidad;
    }

    public void setListaExpedientesUnidad(ArrayList<ExpedienteVO> listaExpedientesUnidad) {
        this.listaExpedientesUnidad = listaExpedientesUnidad;
    }

    public String getNombreUnidadOrganica() {
        return nombreUnidadOrganica;
    }

    public void setNombreUnidadOrganica(String nombreUnidadOrganica) {
        this.nombreUnidadOrganica = nombreUnidadOrganica;
    }

    public String toString()
    {
        // A null list is reported as size 0, so the output cannot tell a missing list from an
        // empty one.
        return "nombreUnidadOrganica = " + this.nombreUnidadOrganica +
            " | listaExpedientesUnidad.size= " + (this.listaExpedientesUnidad == null ? 0 : this.listaExpedientesUnidad.size());
    }
 }
