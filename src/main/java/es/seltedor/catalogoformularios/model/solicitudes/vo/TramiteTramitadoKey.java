/*
 * Holds the identifier of a started trámite: organization, procedure, year, number, trámite code
 * and ocu. All of these are fixed at construction and have no setters. The current processing unit
 * is the only mutable field and is set separately.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

/**
 * Esta clase encapsula un identificador de un trámite iniciado.
 */
public class TramiteTramitadoKey {
    private int municipio;
    private String procedimiento;
    private int ejercicio;
    private String numero;
    private int tramite;
    private int ocu;
    /**
     * The constructor does not take this value, so it stays 0 until setUorTramitadoraActual is
     * called, and toString leaves it out.
     */
    private int uorTramitadoraActual;
    
    public TramiteTramitadoKey(int municipio, String procedimiento, int ejercicio, 
                               String numero, int tramite, int ocu) {
        this.municipio = municipio;
        this.procedimiento = procedimiento;
        this.ejercicio = ejercicio;
        this.numero = numero;
        this.tramite = tramite;
        this.ocu = ocu;
    }
    
    public int getUorTramitadoraActual() {
        return uorTramitadoraActual;
    }
    
    public void setUorTramitadoraActual(int uorTramitadoraActual) {
        this.uorTramitadoraActual = uorTramitadoraActual;
    }
    
    public int getMunicipio() {
        return municipio;
    }

    public String getProcedimiento() {
        return procedimiento;
    }

    public int getEjercicio() {
        return ejercicio;
    }

    public String getNumero() {
        return numero;
    }

    public int getTramite() {
        return tramite;
    }

    public int getOcu() {
        return ocu;
    }
    
    public String toString() {
        return "municipio = " + municipio + " | procedimiento = " + procedimiento + " | ejercicio = " + 
               ejercicio + " | numero = " + numero + " | tramite = " + tramite + " | ocu = " + ocu;
    }
}
