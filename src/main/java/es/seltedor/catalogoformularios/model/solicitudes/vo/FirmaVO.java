/*
 * Carries one signature action on a form: the form code, the signing user and unit, a
 * TramiteTramitadoKey, a timestamp, and an estado with an optional rejection reason. It also holds
 * the user's name, profile code and DNI string. The full constructor sets every field, while the
 * two-argument one sets only form and date and leaves the rest null. Setters can later fill the
 * unit, profile, DNI and name. usuario, the key, fecha, estado and motivoRechazo have no setters,
 * so they stay as constructed.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

import es.seltedor.catalogoformularios.util.DateOperations;

import java.util.Calendar;

public class FirmaVO {

    /**
     * The two estado codes this class defines; estado itself is held as an unchecked String.
     */
    public static String ESTADO_RECHAZADA = "R";
    public static String ESTADO_ACEPTADA = "A";

    private String formulario;
    private String usuario;
    private Integer unidad;
    private TramiteTramitadoKey tramiteTramitado;
    private Calendar fecha;
    private String estado;
    private String motivoRechazo;
    private String nombreUsuario;
    private String codPerfil;
    private String dniUsuario;

    public FirmaVO(String formulario, String usuario, Integer unidad, TramiteTramitadoKey tramiteTramitado,
                   Calendar fecha, String estado, String motivoRechazo, String nombreUsuario, String codPerfil, String dniUsuario) {
        this.formulario = formulario;
        this.usuario = usuario;
        this.unidad = unidad;
        this.tramiteTramitado = tramiteTramitado;
        this.fecha = fecha;
        this.estado = estado;
        this.motivoRechazo = motivoRechazo;
        this.nombreUsuario = nombreUsuario;
        this.codPerfil = codPerfil;
        this.dniUsuario = dniUsuario;
    }

    /**
     * Everything but formulario and fecha starts null, getUnidad included.
     */
    public FirmaVO(String formulario, Calendar fecha) {
        this.formulario = formulario;
        this.fecha = fecha;
    }

    /**
     * Takes an int that is autoboxed into the Integer field, so this setter cannot put the unit
     * back to null.
     */
    public void setUnidad(int unidad) {
        this.unidad = unidad;
    }

    public String getCodPerfil() {
        return codPerfil;
    }

    public void setCodPerfil(String codPerfil) {
        this.codPerfil = codPerfil;
    }

    public String getDniUsuario() {
        return dniUsuario;
    }

    public void setDniUsuario(String dniUsuario) {
        this.dniUsuario = dniUsuario;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public String getFormulario() {
        return formulario;
    }

    public String getUsuario() {
        return usuario;
    }

    public Integer getUnidad() {
        return unidad;
    }

    /**
     * Returns the tramiteTramitado key under a shorter getter name.
     */
    public TramiteTramitadoKey getTramite() {
        return tramiteTramitado;
    }

    public Calendar getFecha() {
        return fecha;
    }

    public String getEstado() {
        return estado;
    }

    public String getMotivoRechazo() {
        return motivoRechazo;
    }

    /**
     * Formats fecha with DateOperations.DATETIME and wraps the key's own text in brackets.
     * nombreUsuario, codPerfil and dniUsuario are not printed.
     */
    public String toString() {
        return "formulario = " + formulario + " | usuario = " + usuario + " | unidad = " + unidad + " | tramiteTramitado = [" + tramiteTramitado + "] | fecha = " + DateOperations.toString(fecha,DateOperations.DATETIME) +
                " | estado = " + estado + " | motivoRechazo = " + motivoRechazo;
    }
}
