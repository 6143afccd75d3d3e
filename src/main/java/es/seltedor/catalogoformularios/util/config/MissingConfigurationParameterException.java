/*
 * Checked exception for a configuration parameter that could not be found. Its message embeds the
 * parameter name, and getParameterName returns that name.
 */
package es.seltedor.catalogoformularios.util.config;

public class MissingConfigurationParameterException extends Exception {

  private String nombreParametro = null;

  public MissingConfigurationParameterException(String nombreParametro) {
    super("No se ha encontrado el parametro de configuracion: '" + nombreParametro + "'");
    this.nombreParametro = nombreParametro;
  }

  public String getParameterName() {
    return(nombreParametro);
  }

}
