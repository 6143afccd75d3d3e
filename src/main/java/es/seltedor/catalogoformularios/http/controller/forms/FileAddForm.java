/*
 * Struts form bean for a multipart upload that pairs the uploaded file with the identifier of the
 * target form and a free-text description.
 */
package es.seltedor.catalogoformularios.http.controller.forms;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Formulario de subida de un anexo a una solicitud.
 */
public class FileAddForm extends ActionForm {

    private String formulario;
    private String descripcion;
    /**
     * Holds the uploaded part as Struts' FormFile. The bean only keeps the reference and reads no
     * bytes from it.
     */
    private FormFile file;

    public String getFormulario() {
        return formulario;
    }

    public void setFormulario(String formulario) {
        this.formulario = formulario;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

}
