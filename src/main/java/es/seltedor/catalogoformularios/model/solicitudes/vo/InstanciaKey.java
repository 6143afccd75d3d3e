/*
 * Identifies an expediente instance by organization code (municipio), year (ejercicio) and the
 * full number string. It can be built from explicit values or from a number in the form
 * YYYY/NNNNNN. In that case municipio comes either from the "organizacion" configuration parameter
 * or from a string the caller passes.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.config.MissingConfigurationParameterException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

public class InstanciaKey {
    private int municipio;    
    private int ejercicio;    
    private String num;
    
    public InstanciaKey(int municipio, int ejercicio, String num) {
        this.municipio = municipio;
        this.ejercicio = ejercicio;
        this.num = num;
    }
    
    /**
     * The year is the text before the first slash, so "2023/000123" gives ejercicio 2023 while num
     * keeps the whole "2023/000123". A missing configuration parameter is wrapped in
     * InternalErrorException, but non-numeric text throws NumberFormatException unwrapped.
     */
    public InstanciaKey(String num) throws InternalErrorException {
        // Necesito que el número de expediente tenga el formato:
        // YYYY/NNNNNN.
        try {
            String[] trozos = num.split("/");
            this.municipio = Integer.parseInt(ConfigurationParametersManager.getParameter("organizacion"));
            this.ejercicio = Integer.parseInt(trozos[0]);
            this.num = num;
        } catch (MissingConfigurationParameterException e) {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Parses the number the same way, but municipio is parsed from the caller's organizacion and
     * the configuration is never read.
     */
    public InstanciaKey(String num, String organizacion) throws InternalErrorException {
        // Necesito que el número de expediente tenga el formato:
        // YYYY/NNNNNN.
        String[] trozos = num.split("/");
        this.municipio = Integer.parseInt(organizacion);
        this.ejercicio = Integer.parseInt(trozos[0]);
        this.num = num;
    }
    
    public int getMunicipio() {
        return municipio;
    }
    
    public int getEjercicio() {
        return ejercicio;
    }
    
    public String getNum() {
        return num;
    }
    
    public String toString() {
        return "municipio = " + municipio + " | ejercicio = " + ejercicio + " | num = " + num;
    }
    
    
}
