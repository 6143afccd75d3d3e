/*
 * Stand-in (stubs/) for the permission VO of the outside "agora" business layer: one unit and cargo of
 * a user (USUARIO_TEMP_PERMISOS with A_UOR and A_CAR).
 */
package es.seltedor.agora.business.usuariosforms;

import java.io.Serializable;

public class UsuariosFormsPermisosVO implements Serializable {

    private String loginUsuarioPermiso;
    private String codUnidadOrganicaPermiso;
    private String codVisibleUnidadOrganicaPermiso;
    private String nombreUnidadOrganicaPermiso;
    private String codVisibleCargoPermiso;
    private String nombreCargoPermiso;

    public String getLoginUsuarioPermiso() {
        return loginUsuarioPermiso;
    }

    public void setLoginUsuarioPermiso(String loginUsuarioPermiso) {
        this.loginUsuarioPermiso = loginUsuarioPermiso;
    }

    public String getCodUnidadOrganicaPermiso() {
        return codUnidadOrganicaPermiso;
    }

    public void setCodUnidadOrganicaPermiso(String codUnidadOrganicaPermiso) {
        this.codUnidadOrganicaPermiso = codUnidadOrganicaPermiso;
    }

    public String getCodVisibleUnidadOrganicaPermiso() {
        return codVisibleUnidadOrganicaPermiso;
    }

    public void setCodVisibleUnidadOrganicaPermiso(String codVisibleUnidadOrganicaPermiso) {
        this.codVisibleUnidadOrganicaPermiso = codVisibleUnidadOrganicaPermiso;
    }

    public String getNombreUnidadOrganicaPermiso() {
        return nombreUnidadOrganicaPermiso;
    }

    public void setNombreUnidadOrganicaPermiso(String nombreUnidadOrganicaPermiso) {
        this.nombreUnidadOrganicaPermiso = nombreUnidadOrganicaPermiso;
    }

    public String getCodVisibleCargoPermiso() {
        return codVisibleCargoPermiso;
    }

    public void setCodVisibleCargoPermiso(String codVisibleCargoPermiso) {
        this.codVisibleCargoPermiso = codVisibleCargoPermiso;
    }

    public String getNombreCargoPermiso() {
        return nombreCargoPermiso;
    }

    public void setNombreCargoPermiso(String nombreCargoPermiso) {
        this.nombreCargoPermiso = nombreCargoPermiso;
    }
}
