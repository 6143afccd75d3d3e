package es.seltedor.catalogoformularios.util.precargasXml;

import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;

import java.util.HashMap;

import org.w3c.dom.Document;

public class DatosToInterfazXML {	
	
	public DatosToInterfazXML() {
		super();
	}

	/**
	* Método que comprueba si la se permite la obtención de precargas en XML.
	* 
	* @return Boolean : Indica si está habilitado el uso de precargas en XML.
	*/
	public boolean interfazHabilitada() {
		// SE LEE SI LAS PRECARGAS XML ESTÁN HABILITADAS
		boolean habilitado = false;
		
	    // Reads the "formulariosPdf" configuration; a missing XML.precargas value makes
	    // toUpperCase throw.
	    Config m_ConfigTechnical = ConfigServiceHelper.getConfig("formulariosPdf");
	    String configuracion = m_ConfigTechnical.getString("XML.precargas");
	    
	    // The match ignores case, so "si", "Si" and "SI" all enable the interface.
	    habilitado = configuracion.toUpperCase().equalsIgnoreCase("SI");
	    return habilitado;
		
	}

	/**
	* Método que recibe un objeto del tipo DatosFormularioPDF, de la que obtiene las propiedades y
	* las convierte a un HashMap
	* 
	* @param formulario
	* @return HashMap
	*/		
	
	public HashMap datosToHashMap(DatosFormularioPDF formulario) {
		
		// The keys set here are the names that preload classes and lectorPrecargas read, so
		// renaming one breaks those lookups.
		HashMap<String, String> datos = new HashMap<String, String>();
		
		datos.put("login", formulario.getDatosUsuario().getLogin());
		// String.valueOf turns numeric fields into text; a null object would become the text
		// "null".
		datos.put("codigoSGE", String.valueOf(formulario.getDatosUsuario().getCodigo()));
		datos.put("nombre", formulario.getDatosUsuario().getNombre());
		datos.put("ape1", formulario.getDatosUsuario().getApellido1());
		datos.put("ape2", formulario.getDatosUsuario().getApellido2());
		datos.put("nif", formulario.getDatosUsuario().getNif());
		datos.put("email", formulario.getDatosUsuario().getEmail());
		datos.put("entidad", formulario.getDatosUsuario().getVisGrupoNivel1());
		datos.put("desEntidad", formulario.getDatosUsuario().getDesGrupoNivel1());
		datos.put("codUor", formulario.getDatosUsuario().getGrupoNivel2());
		datos.put("codVisUor", formulario.getDatosUsuario().getVisGrupoNivel2());
		datos.put("codPerfil", formulario.getDatosUsuario().getCodPerfil());
		datos.put("codCatProf", formulario.getDatosUsuario().getCodCatProf());
		
		datos.put("codVisDemandante", formulario.getDatosDefinicion().codVisDemandante);

		datos.put("codigoFormulario", String.valueOf(formulario.getDatosDefinicion().codigo));
		datos.put("codVisibleFormulario", formulario.getDatosDefinicion().codigoVisible);
		datos.put("versionFormulario", String.valueOf(formulario.getDatosDefinicion().version));
		datos.put("nombreFormulario", formulario.getDatosDefinicion().nombre);
		datos.put("tipoFormulario", formulario.getDatosDefinicion().tipo);
		datos.put("procedimiento", formulario.getDatosDefinicion().procedimiento);

		datos.put("munInstancia", String.valueOf(formulario.getDatosFormulario().munInstancia));
		datos.put("numInstancia", formulario.getDatosFormulario().numInstancia);
		datos.put("codTramite", String.valueOf(formulario.getDatosFormulario().codTramite));
		// Obtenemos el valor de los datos de la raiz
		datos.put("raiz", String.valueOf(formulario.getDatosFormulario().raiz));		
		
		return datos;		
		
	}

	/**
	 * Returns null when the form has no preloads configured.
	 */
	public Document obtenerDatosExternos(HashMap datos){
		
		GeneradorXML xml = new GeneradorXML();
		Document datosExternos = xml.generarDatosXML(datos);
		
		return datosExternos;
		
	}

}
