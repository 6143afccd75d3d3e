package es.seltedor.catalogoformularios.util.precargasXml;

import java.util.HashMap;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GeneradorXML {

	/**
	 * Read once when the class is loaded, so later changes to the properties are not seen.
	 */
	private static String[] params = ConfiguracionParametros.lecturaParametros();
	
	public GeneradorXML() {
		super();
	}

	/*******************************************************************************
	 /* public Document generarDatosXML(HashMap datos)
	 /* Método para la generación del documentoXML a partir de los datos del formulario
	 /*******************************************************************************/

	public Document generarDatosXML(HashMap datos){
		
		Document xml = null;
		InterfazClasses ic = new InterfazClasses();
		ConfiguracionParametros configuracion = new ConfiguracionParametros();
		// LEE EL VECTOR DE LAS CLASES DE PRECARGAS
		Vector clasesPrecargas = configuracion.lectorPrecargas(datos, params);

		// With no preload classes the method returns null rather than an empty document.
		if (clasesPrecargas.size() > 0) {
			xml = new DocumentImpl();
			Element raiz = xml.createElement("datosExternos");
			xml.appendChild(raiz); // AÑADE EL ELEMENTO RAIZ AL DOCUMENTO
			
			for (int i = 0; i < clasesPrecargas.size(); i++) {
				// RECORRE EL VECTOR PARA EXTRAER LAS CLASES y devuelve un XML con todos los datos precargados de cada clase
				xml = ic.getXML((String) clasesPrecargas.get(i), datos, params, xml, raiz);
				
			}
		}

		return xml;
		
	}
}
