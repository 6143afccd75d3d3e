/*
 * Decides from configuration whether the external XML preload interface is on, and turns a form
 * submission's user, definition and instance data into a flat map of strings under fixed keys.
 * obtenerDatosExternos passes such a map to GeneradorXML and returns the resulting DOM Document.
 * The three methods share no state and each creates what it needs.
 */
package es.seltedor.catalogoformularios.util;

import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.util.precargasXml.GeneradorXML;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;

import java.util.HashMap;

import org.w3c.dom.Document;

public class DatosToInterfazXML
{
  public DatosToInterfazXML() {
  }
  
  /**
   * Reads key XML.precargas from the interfazFormulariosXML configuration; the comparison ignores
   * case, so "SI", "si" or "Si" enable the interface and any other value disables it.
   */
  public boolean interfazHabilitada(){
    boolean habilitado=false;

    Config m_ConfigTechnical = ConfigServiceHelper.getConfig("interfazFormulariosXML");
    String configuracion = m_ConfigTechnical.getString("XML.precargas");
    
    habilitado=(configuracion.toUpperCase().equalsIgnoreCase("SI"))?true:false;
    
    return habilitado;
  }
    /**
     * Numeric codes are turned into text with String.valueOf, so a code 7 is stored as "7"; the
     * remaining values are put in as returned, so a null getter result becomes a null map value
     * under its key.
     */
    public HashMap datosToHashMap(DatosFormularioPDF formulario){
        HashMap<String, String> datos = new HashMap<>();
        datos.put("login",formulario.getDatosUsuario().getLogin());
        datos.put("codigoSGE", String.valueOf(formulario.getDatosUsuario().getCodigo()));
        datos.put("nombre",formulario.getDatosUsuario().getNombre());
        datos.put("ape1",formulario.getDatosUsuario().getApellido1());
        datos.put("ape2",formulario.getDatosUsuario().getApellido2());
        datos.put("nif",formulario.getDatosUsuario().getNif());       
        datos.put("email",formulario.getDatosUsuario().getEmail());
        // entidad takes the visible level-1 group code, while codUor takes the internal level-2
        // code and codVisUor takes its visible counterpart.
        datos.put("entidad",formulario.getDatosUsuario().getVisGrupoNivel1());
        datos.put("desEntidad",formulario.getDatosUsuario().getDesGrupoNivel1());
        datos.put("codUor", formulario.getDatosUsuario().getGrupoNivel2()); 
        datos.put("codVisUor",formulario.getDatosUsuario().getVisGrupoNivel2());
        datos.put("codPerfil",formulario.getDatosUsuario().getCodPerfil());
        
        datos.put("codCatProf",formulario.getDatosUsuario().getCodCatProf());
        
        // codVisDemandante and codVisibleFormulario both hold the definition's codigoVisible, so
        // the two keys always carry the same value.
        datos.put("codVisDemandante",formulario.getDatosDefinicion().codigoVisible);
        datos.put("codigoFormulario",String.valueOf(formulario.getDatosDefinicion().codigo));
        datos.put("codVisibleFormulario",formulario.getDatosDefinicion().codigoVisible);
        datos.put("versionFormulario", String.valueOf(formulario.getDatosDefinicion().version));
        datos.put("nombreFormulario", formulario.getDatosDefinicion().nombre); 
        datos.put("tipoFormulario", formulario.getDatosDefinicion().tipo); 
        datos.put("procedimiento", formulario.getDatosDefinicion().procedimiento);
        datos.put("munInstancia", String.valueOf(formulario.getDatosFormulario().munInstancia)); 
        datos.put("numInstancia", formulario.getDatosFormulario().numInstancia); 
        datos.put("codTramite", String.valueOf(formulario.getDatosFormulario().codTramite));
        
        return datos;
    }
    public Document obtenerDatosExternos(HashMap datos){
        GeneradorXML xml = new GeneradorXML();
        Document datosExternos = xml.generarDatosXML(datos);
        return datosExternos;
    }

}
