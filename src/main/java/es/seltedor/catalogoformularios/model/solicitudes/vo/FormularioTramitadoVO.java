/*
 * Holds one form record: its code, definicionFormulario, demandante, secuencia, descripcion,
 * asunto, root form, tipo, usuario, the linked entry and instance keys, three dates, an estado
 * code, the form data and reviewer fields. Three constructors differ in how much they fill, and
 * fields they skip keep Java defaults. Only demandante, entrada, instancia, fecMod, estado, datos,
 * revisor, motivoRevisor and asunto have setters, so the rest is fixed once built. estado holds
 * one of the five static digit codes, and toString turns it into a label.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

import es.seltedor.catalogoformularios.util.DateOperations;

import java.util.Calendar;

public class FormularioTramitadoVO {

    /**
     * Estado codes stored as the digit strings 0 to 4. toString relies on estado parsing as an
     * integer and maps each of these codes to a label.
     */
    public static String PENDIENTE = "0";
    public static String ENVIADO = "1";
    public static String TRAMITADO = "2";
    public static String ERRONEO = "3";
    public static String RECHAZADO = "4";

    private String codigo;
    private int definicionFormulario;
    private int demandante;
    private int secuencia;
    private String descripcion;
    private String asunto;
    private String formRaiz;
    private String tipo;
    private String usuario;
    private EntradaKey entrada;//Va a almacenar la referencia a la entrada de registro.
    private InstanciaKey instancia;//Va a almacenar la referencia a la instancia SGE.
    private Calendar fecAlta;
    private Calendar fecBaja;
    private Calendar fecMod;
    private String estado;
    private String datos;
    private String revisor;
    private String motivoRevisor;

    /**
     * Sets every field except revisor and motivoRevisor, which stay null. The argument list
     * follows the field declaration order.
     */
    public FormularioTramitadoVO(String codigo, int definicionFormulario, int demandante, int secuencia,
                                 String descripcion, String asunto, String formRaiz, String tipo, String usuario,
                                 EntradaKey entrada, InstanciaKey instancia, Calendar fecAlta, Calendar fecBaja,
                                Calendar fecMod,  String estado, String datos) {
        this.codigo = codigo;
        this.definicionFormulario = definicionFormulario;
        this.demandante = demandante;
        this.secuencia = secuencia;
        this.descripcion = descripcion;
        this.asunto = asunto;
        this.formRaiz = formRaiz;
        this.tipo = tipo;
        this.usuario = usuario;
        this.entrada = entrada;
        this.instancia = instancia;
        this.fecAlta = fecAlta;
        this.fecBaja = fecBaja;
        this.fecMod = fecMod;
        this.estado = estado;
        this.datos = datos;
    }

    /**
     * Sets only asunto, descripcion, tipo and codigo, and the arguments run in that order, unlike
     * the fields. The ints stay 0 and every other reference, estado included, is null.
     */
    public FormularioTramitadoVO(String asunto,String descripcion, String tipo,String codigo){
        this.asunto = asunto;
        this.descripcion =descripcion;
        this.tipo = tipo;
        this.codigo = codigo;
    }
//usar este nuevo constructor siempreeeeee
    public FormularioTramitadoVO(String codigo, int definicionFormulario, int demandante, int secuencia,
                                 String descripcion, String asunto, String formRaiz, String tipo, String usuario,
                                 EntradaKey entrada, InstanciaKey instancia, Calendar fecAlta, Calendar fecBaja,
                                Calendar fecMod,  String estado, String datos, String revisor, String motivoRevisor) {
        this.codigo = codigo;
        this.definicionFormulario = definicionFormulario;
        this.demandante = demandante;
        this.secuencia = secuencia;
        this.descripcion = descripcion;
        this.asunto = asunto;
        this.formRaiz = formRaiz;
        this.tipo = tipo;
        this.usuario = usuario;
        this.entrada = entrada;
        this.instancia = instancia;
        this.fecAlta = fecAlta;
        this.fecBaja = fecBaja;
        this.fecMod = fecMod;
        this.estado = estado;
        this.datos = datos;
        // revisor and motivoRevisor are the only fields this constructor sets that the
        // sixteen-argument one does not.
        this.revisor = revisor;
        this.motivoRevisor = motivoRevisor;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getDefinicionFormulario() {
        return definicionFormulario;
    }

    public int getDemandante() {
        return demandante;
    }

    public void setDemandante(int demandante) {
        this.demandante = demandante;
    }

    public int getSecuencia() {
        return secuencia;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getAsunto() {
        return asunto;
    }

    public String getFormRaiz() {
        return formRaiz;
    }

    public String getTipo() {
        return tipo;
    }

    public String getUsuario() {
        return usuario;
    }

    public EntradaKey getEntrada() {
        return entrada;
    }

    public void setEntrada(EntradaKey entrada) {
        this.entrada = entrada;
    }

    public InstanciaKey getInstancia() {
        return instancia;
    }

    /**
     * An InstanciaKey for an entrada can be obtained from SQLRegistroESDAO.getInstanciaDeEntrada,
     * which returns null when no row matches; passing that null here clears instancia.
     */
    public void setInstancia(InstanciaKey instancia) {
        this.instancia = instancia;
    }

    public Calendar getFecAlta() {
        return fecAlta;
    }

    public Calendar getFecBaja() {
        return fecBaja;
    }

    public Calendar getFecMod() {
        return fecMod;
    }

    public void setFecMod(Calendar fecMod) {
        this.fecMod = fecMod;
    }
    public String getEstado() {
        return estado;
    }

    /**
     * toString later parses this value with Integer.parseInt, so it should be one of the digit
     * codes PENDIENTE to RECHAZADO.
     */
    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getDatos() {
        return datos;
    }

    public void setDatos(String datos) {
        this.datos = datos;
    }

    public String getRevisor() { return revisor; }

    public void setRevisor(String revisor) { this.revisor = revisor; }

    public String getMotivoRevisor() { return motivoRevisor; }

    public void setMotivoRevisor(String motivoRevisor) { this.motivoRevisor = motivoRevisor; }

    /**
     * These instance getters return the shared static codes, so the codes can be read through an
     * object as well as through the class.
     */
    public String getPENDIENTE() { return PENDIENTE; }

    public String getENVIADO() { return ENVIADO; }

    public String  getERRONEO() { return ERRONEO; }

    public String getTRAMITADO() { return TRAMITADO; }

    public String getRECHAZADO() { return RECHAZADO; }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String toString() {
        String strEstado="";
        // estado must be a decimal integer string at this point. A null estado, as the
        // four-argument constructor leaves it, or text such as A makes parseInt throw
        // NumberFormatException.
        int e = Integer.parseInt(estado);
        // Maps the codes 0 to 4 to labels; for example, estado 2 gives Tramitado, and any other
        // integer such as 7 falls to default and gives an empty label.
        switch (e) {
            case 0: strEstado = "Pendiente"; break;
            case 1: strEstado = "Enviado"; break;
            case 2: strEstado = "Tramitado"; break;
            case 3: strEstado = "Erroneo"; break;
            case 4: strEstado = "Rechazado"; break;
            default: strEstado = ""; break;
        }


        // The label replaces the raw estado code. Dates go through DateOperations.toString, and
        // revisor and motivoRevisor are not included.
        return "codigo = " + codigo + "| definicionFormulario = " + definicionFormulario + "| demandante = " + demandante + "| secuencia = " +
                secuencia + "| descripcion = " + descripcion + "| asunto = " + asunto + "| formRaiz = " + formRaiz + "| tipo = " +
                tipo + "| usuario = " + usuario + "| entrada = " + entrada + "| instancia = " + instancia + "| fecAlta  = " +
                DateOperations.toString(fecAlta) + "| fecBaja  = " + DateOperations.toString(fecBaja) + "| fecMod  = " +
                DateOperations.toString(fecMod) + "| estado = " + strEstado + "| datos = " + datos;
    }
}
