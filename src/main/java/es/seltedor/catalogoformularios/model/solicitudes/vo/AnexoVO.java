/*
 * Holds one form attachment: the owning form code, a numeric code, a type string, a description
 * and the raw file bytes, all set once by the constructor.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

public class AnexoVO {

    public static String TIPO_GIF = "gif";
    public static String TIPO_PDF = "pdf";
    public static String TIPO_WORD = "doc";

    /**
     * Gathers the three type strings above into one array, built when the class loads.
     */
    public static String[] TIPOS = {TIPO_GIF,TIPO_PDF,TIPO_WORD};


    private String formulario;
    private int codigo;
    private String tipo;
    private String descripcion;
    private byte[] fichero;

    /**
     * Arguments take descripcion before tipo, the reverse of the field order.
     */
    public AnexoVO(String formulario, int codigo, String descripcion, String tipo, byte[] fichero) {
        this.formulario = formulario;
        this.codigo = codigo;
        this.descripcion = descripcion;
        this.tipo = tipo;
        this.fichero = fichero;
    }

    public String getFormulario() {
        return formulario;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getTipo() {
        return tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public byte[] getFichero() {
        return fichero;
    }

    /**
     * Reports only whether bytes are present, so file content never enters the text.
     */
    public String toString() {
        String rdo = "formulario = " + formulario + " | codigo = " + codigo + " | tipo = " + tipo + " | descripcion = " + descripcion ;
        if (fichero == null) rdo += " | sin fichero"; else rdo += " | con fichero";
        return rdo;
    }

}
