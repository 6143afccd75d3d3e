/*
 * IOException subtype for DER encoding errors; package-private, so it is visible only within util.
 */
package es.seltedor.catalogoformularios.util;

import java.io.IOException;

class DEREncodingException extends IOException {

  public DEREncodingException() {
    super();
  }

  public DEREncodingException(String message) {
    super(message);
  }

}
