/*
 * Contract for preload classes, which are loaded by name and add data to one shared document.
 */
package es.seltedor.catalogoformularios.util.precargasXml;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface DatosPrecargas {
	
	public Document getXML(HashMap datos, Document xml, Element raiz);

	
}
