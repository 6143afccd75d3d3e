/*
 * Serializable holder of one user role. The constructor fixes all seven text values and there are
 * no setters, so an instance never changes after it is built.
 */
package es.seltedor.catalogoformularios.model.usuario.vo;

import java.io.Serializable;

/**
 * Cargo (perfil) del usuario, copiado de la unidad que devuelve CargosDAO. Se guarda en sesión dentro
 * de UsuarioCVO.
 */
public class PerfilVO implements Serializable {

    private String codigo;
    /**
     * The visible code is kept separately from codigo; the class neither relates nor checks the
     * two.
     */
    private String codigoVisible;
    private String padre;
    private String nombre;
    private String fechaAlta;
    private String fechaBaja;
    private String estado;

    public PerfilVO(String codigo, String codigoVisible, String padre, String nombre,
            String fechaAlta, String fechaBaja, String estado) {
        this.codigo = codigo;
        this.codigoVisible = codigoVisible;
        this.padre = padre;
        this.nombre = nombre;
        this.fechaAlta = fechaAlta;
        this.fechaBaja = fechaBaja;
        this.estado = estado;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoVisible() {
        return codigoVisible;
    }

    public String getNombre() {
        return nombre;
    }
}
