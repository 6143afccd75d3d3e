/*
 * Loads a preload class by its fully qualified name, creates it through its no-argument
 * constructor and lets it add its data to the shared document under the given root element. When
 * the class cannot be found, created or accessed, the error is logged and printed, and the
 * document comes back as it was.
 */
package es.seltedor.catalogoformularios.util.precargasXml;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InterfazClasses {

	protected static Log m_Log =
	    LogFactory.getLog(InterfazClasses.class.getName());

	public Document getXML(String nomClase, HashMap datos, String[] params, Document xml, Element raiz) {
		
		// The shared document, with the data of the earlier classes, is returned unchanged when
		// the class cannot be loaded or created.
		Document documentoXML = xml;	
		
		try {				
			Class clazz = Class.forName(nomClase);
			Object objeto = clazz.newInstance();
			DatosPrecargas datosPrecargas = (DatosPrecargas) objeto;
			// Each preload class gets the same document and root, so the loop in GeneradorXML
			// gathers the data of every class into one tree.
			documentoXML = datosPrecargas.getXML(datos, xml, raiz);
			return documentoXML;
		} catch (ClassNotFoundException e) {
			m_Log.debug("Error en el acceso a la clase: ");
			e.printStackTrace();

		} catch (SecurityException e) {
			m_Log.debug("Error de seguridad: ");
			e.printStackTrace();

		} catch (IllegalArgumentException e) {
			m_Log.debug("Error de argumentos: ");
			e.printStackTrace();

		} catch (InstantiationException e) {
			m_Log.debug("Error en el m\u00e9todo constructor de la clase: ");
			e.printStackTrace();

		} catch (IllegalAccessException e) {
			m_Log.debug("Error de acceso: ");
			e.printStackTrace();

		}
		
		return documentoXML;
	}
}
