/*
 * Pairs a form definition code with a DefinicionTramiteKey, plus estado and tipo strings, all
 * fixed at construction.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

public class DTramiteDFormularioVO {

    private int codDefinicionFormulario;
    private DefinicionTramiteKey keyDefinicionTramite;
    private String estado;
    private String tipo;

    public DTramiteDFormularioVO(int codDefinicionFormulario, DefinicionTramiteKey keyDefinicionTramite,
                                String estado, String tipo) {
        this.codDefinicionFormulario = codDefinicionFormulario;
        this.keyDefinicionTramite = keyDefinicionTramite;
        this.estado = estado;
        this.tipo = tipo;
    }

    public int getCodDefinicionFormulario() {
        return codDefinicionFormulario;
    }

    /**
     * Returns keyDefinicionTramite; the getter name drops the word Definicion.
     */
    public DefinicionTramiteKey getKeyTramite() {
        return keyDefinicionTramite;
    }

    public String getEstado() {
        return estado;
    }

    public String getTipo() {
        return tipo;
    }

    /**
     * Embeds the key through its own toString, so codigo, municipio and procedimiento appear
     * inline.
     */
    public String toString() {
        return "defTramite = " + keyDefinicionTramite + " | defForm = " + codDefinicionFormulario + " | estado = " + estado + " | tipo = " + tipo;
    }
}
