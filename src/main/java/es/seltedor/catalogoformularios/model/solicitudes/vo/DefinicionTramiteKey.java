/*
 * Holds a three-part key of numeric codigo and municipio and a string procedimiento, set once by
 * the constructor; toString prints all three.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

public class DefinicionTramiteKey {

    private int codigo;
    private int municipio;
    private String procedimiento;

    public DefinicionTramiteKey(int codigo, int municipio, String procedimiento) {
        this.codigo = codigo;
        this.municipio = municipio;
        this.procedimiento = procedimiento;
    }

    public int getCodigo() {
        return codigo;
    }

    public int getMunicipio() {
        return municipio;
    }

    public String getProcedimiento() {
        return procedimiento;
    }

    public String toString() {
        return "codigo = " + codigo + " | municipio = " + municipio + " | procedimiento = " + procedimiento;
    }
}
