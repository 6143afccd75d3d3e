package es.seltedor.catalogoformularios.model.solicitudes.vo;

/**
 * Esta figura permite acceder a las constantes de clase que se emplean para
 * determinar el tipo de un formulario tramitado.
 */
public class TipoFormulario {
    /**
     * Type code compared as a string. The field is not final, so code can reassign it.
     */
    public static String SOLICITUD = "0";
}
