/*
 * Identifies a register entry by departamento, unidad organizativa, tipo, ejercicio and number,
 * with an optional register name. SQLRegistroESDAO binds departamento, unidad organizativa,
 * ejercicio and number to find the instance linked to an entry.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

public class EntradaKey {

    private int departamento;
    private int unidadOrganizativa;
    private String tipo;
    private int ejercicio;
    private int num;
    private String nombreRegistro;

    /**
     * Leaves nombreRegistro null; setNombreRegistro can fill it later.
     */
    public EntradaKey(int departamento, int unidadOrganizativa,
                      String tipo, int ejercicio, int num) {
        this.departamento = departamento;
        this.unidadOrganizativa = unidadOrganizativa;
        this.tipo = tipo;
        this.ejercicio = ejercicio;
        this.num = num;
    }

    /**
     * The third argument is the register name and precedes tipo. Both are Strings, so swapping
     * them still compiles.
     */
    public EntradaKey(int departamento, int unidadOrganizativa,String nombre,
                      String tipo, int ejercicio, int num) {
        this.departamento = departamento;
        this.unidadOrganizativa = unidadOrganizativa;
        this.nombreRegistro = nombre;
        this.tipo = tipo;
        this.ejercicio = ejercicio;
        this.num = num;
    }


    public String getNombreRegistro() {
        return nombreRegistro;
    }

    public void setNombreRegistro(String nombreRegistro) {
        this.nombreRegistro = nombreRegistro;
    }

    public int getDepartamento() {
        return departamento;
    }

    public int getUnidadOrganizativa() {
        return unidadOrganizativa;
    }

    public String getTipo() {
        return tipo;
    }

    public int getEjercicio() {
        return ejercicio;
    }

    public int getNum() {
        return num;
    }

    /**
     * Omits nombreRegistro, so two keys that differ only in name print alike.
     */
    public String toString() {
        return "departamento = " + departamento + "| unidadOrganizativa = " + unidadOrganizativa +
                "| tipo = " + tipo + "| ejercicio = " + ejercicio + "| num = " + num;
    }
}
