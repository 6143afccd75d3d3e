/*
 * Stand-in (stubs/) for the unit DTO of the outside "agora" business layer: one row of A_UOR (CargosDAO
 * fills it with a row of A_CAR).
 */
package es.seltedor.agora.business.administracion.mantenimiento.persistence.manual;

import java.io.Serializable;

public class UORDTO implements Serializable {

    private String uor_cod;
    private String uor_cod_vis;
    private String uor_pad;
    private String uor_nom;
    private String uor_fecha_alta;
    private String uor_fecha_baja;
    private String uor_estado;
    private String uor_email;

    public String getUor_cod() {
        return uor_cod;
    }

    public void setUor_cod(String uor_cod) {
        this.uor_cod = uor_cod;
    }

    public String getUor_cod_vis() {
        return uor_cod_vis;
    }

    public void setUor_cod_vis(String uor_cod_vis) {
        this.uor_cod_vis = uor_cod_vis;
    }

    public String getUor_pad() {
        return uor_pad;
    }

    public void setUor_pad(String uor_pad) {
        this.uor_pad = uor_pad;
    }

    public String getUor_nom() {
        return uor_nom;
    }

    public void setUor_nom(String uor_nom) {
        this.uor_nom = uor_nom;
    }

    public String getUor_fecha_alta() {
        return uor_fecha_alta;
    }

    public void setUor_fecha_alta(String uor_fecha_alta) {
        this.uor_fecha_alta = uor_fecha_alta;
    }

    public String getUor_fecha_baja() {
        return uor_fecha_baja;
    }

    public void setUor_fecha_baja(String uor_fecha_baja) {
        this.uor_fecha_baja = uor_fecha_baja;
    }

    public String getUor_estado() {
        return uor_estado;
    }

    public void setUor_estado(String uor_estado) {
        this.uor_estado = uor_estado;
    }

    public String getUor_email() {
        return uor_email;
    }

    public void setUor_email(String uor_email) {
        this.uor_email = uor_email;
    }
}
