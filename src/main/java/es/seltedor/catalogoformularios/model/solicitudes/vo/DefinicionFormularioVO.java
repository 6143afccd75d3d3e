/*
 * Holds a form definition: numeric and visible codes, version, name, root form, type, area, start
 * and end dates, and boolean flags such as generaRegistro, generaInstancia and generaTramite. It
 * also carries instructions, a visibility flag, a signature type and the register units of origin
 * and destination. Three constructors fill progressively more of these, and fields a constructor
 * skips keep Java defaults (0, null, false). Only the two register units have setters, so every
 * other value is fixed once built. toString renders all fields and passes both dates through
 * DateOperations.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

import es.seltedor.catalogoformularios.util.DateOperations;

import java.util.Calendar;

public class DefinicionFormularioVO {

    /**
     * Codes for tipoFirma. A definition built by either short constructor has tipoFirma 0, which
     * equals FIRMA_SECUENCIA.
     */
    public static int FIRMA_SECUENCIA = 0;
    public static int FIRMA_TRAMITE = 1;

    private int codigo;
    private String codigoVisible;
    private int version;
    private String nombre;
    private int formRaiz;
    private String tipo;
    private String area;
    private Calendar fecAlta;
    private Calendar fecBaja;
    private boolean accesoUnidades;
    private String tipoDemandante;
    private String procedimiento;
    private boolean generaRegistro;
    private boolean generaInstancia;
    private boolean cerrarTramiteInicio;
    private boolean generaTramite;
    private boolean desdeTramite;
    private String instrucciones;
    private boolean visible;
    private int tipoFirma;
    private String unidadOrigenRegistro;
    private String unidadDestinoRegistro;

    /**
     * Sets only codigoVisible, version and nombre. codigo, formRaiz and tipoFirma are left at 0,
     * every string and date at null, and every flag, visible included, at false.
     */
    public DefinicionFormularioVO(String codigoVisible, int version, String nombre) {
        this.codigoVisible = codigoVisible;
        this.version = version;
        this.nombre = nombre;
    }

    /**
     * Adds codigo, fecAlta, tipo, area and instrucciones. Here fecAlta comes before tipo and area,
     * whereas the full constructor takes tipo and area first. formRaiz, fecBaja, the flags and
     * both register units stay at their defaults.
     */
    public DefinicionFormularioVO(int codigo, String codigoVisible, int version, String nombre,
                                  Calendar fecAlta, String tipo, String area, String instrucciones) {
        this.codigo = codigo;
        this.codigoVisible = codigoVisible;
        this.version = version;
        this.nombre = nombre;
        this.fecAlta = fecAlta;
        this.tipo = tipo;
        this.area = area;
        this.instrucciones = instrucciones;
    }

    /**
     * Parameters follow neither the field order nor the other constructors: formRaiz precedes tipo
     * and area, and the dates come after them. Callers must therefore match by position carefully,
     * since several neighbours share a type. For tipoFirma, passing 0 gives FIRMA_SECUENCIA and 1
     * gives FIRMA_TRAMITE.
     */
    public DefinicionFormularioVO(int codigo, String codigoVisible, int version, String nombre,
                                int formRaiz, String tipo, String area,
                                Calendar fecAlta, Calendar fecBaja, boolean accesoUnidades, String tipoDemandante,
                                String procedimiento, boolean generaRegistro,
                                boolean generaInstancia, boolean cerrarTramiteInicio, boolean generaTramite, boolean desdeTramite,
                                String instrucciones, boolean visible, int tipoFirma, String unidadOrigenRegistro, String unidadDestinoRegistro) {
        this.codigo = codigo;
        this.codigoVisible = codigoVisible;
        this.area = area;
        this.version = version;
        this.nombre = nombre;
        this.formRaiz = formRaiz;
        this.tipo = tipo;
        this.fecAlta = fecAlta;
        this.fecBaja = fecBaja;
        this.accesoUnidades = accesoUnidades;
        this.tipoDemandante = tipoDemandante;
        this.procedimiento = procedimiento;
        this.generaRegistro = generaRegistro;
        this.generaInstancia = generaInstancia;
        this.cerrarTramiteInicio = cerrarTramiteInicio;
        this.generaTramite = generaTramite;
        this.desdeTramite = desdeTramite;
        this.instrucciones = instrucciones;
        this.visible = visible;
        this.tipoFirma = tipoFirma;
        this.unidadOrigenRegistro = unidadOrigenRegistro;
        this.unidadDestinoRegistro = unidadDestinoRegistro;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getCodigoVisible() {
        return codigoVisible;
    }

    public String getArea() {
        return area;
    }

    public int getVersion() {
        return version;
    }

    public String getNombre() {
        return nombre;
    }

    public int getFormRaiz() {
        return formRaiz;
    }

    public String getTipo() {
        return tipo;
    }

    public Calendar getFecAlta() {
        return fecAlta;
    }

    public Calendar getFecBaja() {
        return fecBaja;
    }

    public boolean isAccesoUnidades() {
        return accesoUnidades;
    }

    public String getTipoDemandante() {
        return tipoDemandante;
    }

    public String getProcedimiento() {
        return procedimiento;
    }

    public boolean isGeneraRegistro() {
        return generaRegistro;
    }

    public boolean isGeneraInstancia() {
        return generaInstancia;
    }

    public boolean isCerrarTramiteInicio() {
        return cerrarTramiteInicio;
    }

    public boolean isGeneraTramite() {
        return generaTramite;
    }

    public boolean isDesdeTramite() {
        return desdeTramite;
    }

    public String getInstrucciones() {
        return instrucciones;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getTipoFirma() {
        return tipoFirma;
    }

    public String getUnidadDestinoRegistro() {
        return unidadDestinoRegistro;
    }

    /**
     * The register units can be filled or replaced after construction, which is the only way to
     * set them on an object built by a short constructor.
     */
    public void setUnidadDestinoRegistro(String unidadDestinoRegistro) {
        this.unidadDestinoRegistro = unidadDestinoRegistro;
    }

    public String getUnidadOrigenRegistro() {
        return unidadOrigenRegistro;
    }

    public void setUnidadOrigenRegistro(String unidadOrigenRegistro) {
        this.unidadOrigenRegistro = unidadOrigenRegistro;
    }

    /**
     * Prints every field, including those a short constructor left unset, so those show as 0,
     * false or null rather than being skipped.
     */
    public String toString() {
        return "codigo =" + codigo + " | codigoVisible = " + codigoVisible + " | version = " + version + " | nombre = " + nombre + " | formRaiz = " + formRaiz +
                " | tipo = " + tipo + " | area = " + area + " | fecAlta = " + DateOperations.toString(fecAlta) +
                " | fecBaja = " + DateOperations.toString(fecBaja) + " | accesoUnidades = " + accesoUnidades +
                " | tipoDemandante = " + tipoDemandante + " | procedimiento = " + procedimiento +
                " | generaRegistro = " + generaRegistro + " | generaInstancia = " + generaInstancia +
                " | cerrarTramiteInicio = " + cerrarTramiteInicio + " | generaTramite = " + generaTramite +
                " | desdeTramite = " + desdeTramite +
                " | instrucciones = " + instrucciones + " | visible = " + visible + " | tipoFirma = " + tipoFirma +
                " | unidadOrigenRegistro = " + unidadOrigenRegistro + " | unidadDestinoRegistro = " + unidadDestinoRegistro;
    }
}
