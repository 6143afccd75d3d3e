/*
 * Holds an organisational unit's name and code together with the name of the user's post, all
 * plain strings with no checks.
 */
package es.seltedor.catalogoformularios.model.usuariofacade.vo;

import java.io.Serializable;

/**
 * Clase que almacena la unidad organica y el cargo de un usuario.
 */
public class UsuarioInfoPermisosVO implements Serializable
{
    // Nombre de la unidad organica
    private String nombreUnidadOrganica;

    // Nombre del cargo del usuario
    private String nombreCargo;

    // Codigo de la unidad organica
    private String codigoUnidadOrganica;

    public UsuarioInfoPermisosVO() {}

    /**
     * The two-argument constructor leaves codigoUnidadOrganica null; it is filled only through
     * setCodigoUnidadOrganica.
     */
    public UsuarioInfoPermisosVO(String nombreUnidadOrganica, String nombreCargo) {
        this.nombreUnidadOrganica = nombreUnidadOrganica;
        this.nombreCargo = nombreCargo;
    }

    public String getNombreCargo() {
        return nombreCargo;
    }

    public void setNombreCargo(String nombreCargo) {
        this.nombreCargo = nombreCargo;
    }

    public String getNombreUnidadOrganica() {
        return nombreUnidadOrganica;
    }

    public void setNombreUnidadOrganica(String nombreUnidadOrganica) {
        this.nombreUnidadOrganica = nombreUnidadOrganica;
    }

    public String getCodigoUnidadOrganica() {
        return codigoUnidadOrganica;
    }

    public void setCodigoUnidadOrganica(String codigoUnidadOrganica) {
        this.codigoUnidadOrganica = codigoUnidadOrganica;
    }

    public String toString()
    {
        // Null fields print as the text "null", since they are concatenated directly.
        return "nombreUnidadOrganica = " + this.nombreUnidadOrganica +
            " | nombreCargo = " + this.nombreCargo +
            " | codigoUnidadOrganica = " + this.codigoUnidadOrganica;
    }
}
