/*
 * Holds an Integer codigo, an Integer nombre and an obligatorio flag, all set once by the
 * constructor; the Integer fields may be null.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

public class FicheroVO {

    private Integer codigo;
    private Integer nombre;
    private boolean obligatorio;

    public FicheroVO(Integer codigo, Integer nombre, boolean obligatorio) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.obligatorio = obligatorio;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public Integer getNombre() {
        return nombre;
    }

    public boolean isObligatorio() {
        return obligatorio;
    }
}
