package es.seltedor.catalogoformularios.model.solicitudesfacade.vo;

import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionFormularioVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.XMLHelper;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.precargasXml.DatosToInterfazXML;

import java.io.File;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DatosFormularioPDF {

	private Document xml;
	
	private DatosUsuarioCVO datosUsuario;
	private DatosDefinicionCVO datosDefinicion;
	private DatosFormularioCVO datosFormulario;
	private DatosDestinosCVO datosDestinos;
    
    /**
     * Inner, non-static class, so every instance belongs to an outer DatosFormularioPDF; the outer
     * class writes its private fields directly, and only the profile and professional category
     * fields also have setters.
     */
    public class DatosUsuarioCVO {

		private int codigo;
		private String login;
    	private String nombre;
    	private String apellido1;
    	private String apellido2;
    	private String nif;
    	private String email;
    	private String grupoNivel1;
    	private String grupoNivel2;
    	private String visGrupoNivel1;
    	private String visGrupoNivel2;
    	private String desGrupoNivel1;
    	private String desGrupoNivel2;
        private String codPerfil;
        private String desPerfil;
        private String codCatProf;
        private String desCatProf;
        
        
	    public int getCodigo() {
			return codigo;
		}
		public String getLogin() {
			return login;
		}
		public String getNombre() {
			return nombre;
		}
		public String getApellido1() {
			return apellido1;
		}
		public String getApellido2() {
			return apellido2;
		}
		public String getNif() {
			return nif;
		}
		public String getEmail() {
			return email;
		}
		public String getGrupoNivel1(){
			return this.grupoNivel1;
		}
		public String getGrupoNivel2(){
			return this.grupoNivel2;
		}
		public String getDesGrupoNivel1(){
			return this.desGrupoNivel1;
		}
		public String getDesGrupoNivel2(){
			return this.desGrupoNivel2;
		}
		public String getVisGrupoNivel1() {
			return visGrupoNivel1;
		}
		public String getVisGrupoNivel2() {
			return visGrupoNivel2;
		}
        public String getCodPerfil() {
            return codPerfil;
        }
        public void setCodPerfil(String codPerfil) {
            this.codPerfil = codPerfil;
        }
        public String getDesPerfil() {
            return desPerfil;
        }
        public void setDesPerfil(String desPerfil) {
            this.desPerfil = desPerfil;
        }
        public String getCodCatProf() {
            return codCatProf;
        }
        public void setCodCatProf(String codCatProf) {
            this.codCatProf = codCatProf;
        }
        public String getDesCatProf() {
            return desCatProf;
        }
        public void setDesCatProf(String desCatProf) {
            this.desCatProf = desCatProf;
        }
    }
    
    
    /**
     * Public fields filled by construir or the UsuarioCVO constructor; the latter never sets
     * procedimiento, so it stays null there.
     */
    public class DatosDefinicionCVO {

    	public int codigo;
    	public String codigoVisible;
    	public int version;
    	public String nombre;
    	public String tipo;
    	public String codVisDemandante;
    	
    	//Procedimiento al que pertenece el adjunto; se usa para obtener su alias al guardarlo.
    	public String procedimiento;
	
    }

    
    /**
     * Present only when the source XML had a "formulario" element or after getDatosFormulario
     * creates an empty one. A null procTramite means no procedure step is linked, and codTramite
     * and ocuTramite are then 0.
     */
    public class DatosFormularioCVO {

    	public String codigo;
    	public String raiz;
    	public int ejerInstancia;
    	public int munInstancia;
    	public String numInstancia;
    	public String procTramite;
    	public int codTramite;
    	public int ocuTramite;
    	public String asunto;
	
    }

    /**
     * Filled from the lowercase attributes urlenviar, urlguardar and urlcancelar of the "enviar"
     * element, and written back under the same names.
     */
    public class DatosDestinosCVO {

    	public String urlEnviar;
    	public String urlGuardar;
    	public String urlCancelar;
	
    }

    /**
     * Uses the given DOM itself, not a copy, so construir removes the header nodes from the
     * caller's document.
     */
    public DatosFormularioPDF(Document dom) {
    	this.xml=dom;
    	construir();
    }

    /**
     * Parsing failures from XMLHelper.parse propagate as InternalErrorException before any field
     * is set.
     */
    public DatosFormularioPDF(String datos) throws InternalErrorException {
    	this.xml=XMLHelper.parse(datos);
    	construir();
    }

    /**
     * Needs a "usuario", "definicion" and "enviar" element; item(0) yields null for a missing one
     * and the following getAttribute call throws NullPointerException. For each element only the
     * first occurrence is read and removed.
     */
    private void construir() {
    	
    	/**DATOS DE USUARIO**/
    	Element usuario=(Element)this.xml.getElementsByTagName("usuario").item(0);
    	this.datosUsuario=new DatosUsuarioCVO();
    	// getAttribute returns an empty string for a missing attribute, so a user without "codigo"
    	// makes parseInt throw NumberFormatException.
    	this.datosUsuario.codigo=Integer.parseInt(usuario.getAttribute("codigo"));
    	this.datosUsuario.login=usuario.getAttribute("login");
    	this.datosUsuario.nombre=usuario.getAttribute("nombre");
    	this.datosUsuario.apellido1=usuario.getAttribute("ape1");
    	this.datosUsuario.apellido2=usuario.getAttribute("ape2");
    	this.datosUsuario.nif=usuario.getAttribute("nif");
    	this.datosUsuario.email=usuario.getAttribute("email");
    	this.datosUsuario.grupoNivel1=usuario.getAttribute("grupoNivel1");
     	this.datosUsuario.visGrupoNivel1=usuario.getAttribute("visGrupoNivel1");
     	this.datosUsuario.desGrupoNivel1=usuario.getAttribute("desGrupoNivel1");
    	this.datosUsuario.grupoNivel2=usuario.getAttribute("grupoNivel2");
     	this.datosUsuario.visGrupoNivel2=usuario.getAttribute("visGrupoNivel2");
     	this.datosUsuario.desGrupoNivel2=usuario.getAttribute("desGrupoNivel2");
        this.datosUsuario.codPerfil=usuario.getAttribute("codPerfil");
        this.datosUsuario.desPerfil=usuario.getAttribute("desPerfil");
        this.datosUsuario.codCatProf=usuario.getAttribute("codCatProf");
        this.datosUsuario.desCatProf=usuario.getAttribute("desCatProf");

    	
    	/**
    	 * Los datos del usuario han sido volcados en DatosFormularioPDF.DatosUsuarioCVO.
    	 * 
    	 * Por tanto en el XML, eliminamos el nodo "usuario".
    	 */
    	
    	usuario.getParentNode().removeChild(usuario);

    	
    	/**
    	 * DATOS DE LA DEFINICIÓN
    	 */
    	Element definicion=(Element)this.xml.getElementsByTagName("definicion").item(0);
    	this.datosDefinicion=new DatosDefinicionCVO();
    	// codigo and version must both be integer attributes; an empty or non-numeric value throws
    	// NumberFormatException.
    	this.datosDefinicion.codigo=Integer.parseInt(definicion.getAttribute("codigo"));
    	this.datosDefinicion.codigoVisible=definicion.getAttribute("codigoVisible");
    	this.datosDefinicion.version=Integer.parseInt(definicion.getAttribute("version"));
    	this.datosDefinicion.nombre=definicion.getAttribute("nombre");
    	this.datosDefinicion.tipo=definicion.getAttribute("tipo");
    	this.datosDefinicion.codVisDemandante=definicion.getAttribute("codVisDemandante");
    	this.datosDefinicion.procedimiento=definicion.getAttribute("procedimiento");

    	/**
    	 * Los datos de la definición han sido volcados en DatosFormularioPDF.DatosDefinicionCVO.
    	 * 
    	 * Por tanto en el XML, eliminamos el nodo "definicion".
    	 */
    	
    	definicion.getParentNode().removeChild(definicion);

    	/**DATOS DE DESTINOS**/
    	Element enviar=(Element)this.xml.getElementsByTagName("enviar").item(0);
    	this.datosDestinos=new DatosDestinosCVO();
    	this.datosDestinos.urlEnviar=enviar.getAttribute("urlenviar");
    	this.datosDestinos.urlGuardar=enviar.getAttribute("urlguardar");
    	this.datosDestinos.urlCancelar=enviar.getAttribute("urlcancelar");
    	enviar.getParentNode().removeChild(enviar);
    	
    	/**DATOS DEL FORMULARIO**/
    	NodeList list=this.xml.getElementsByTagName("formulario"); //Puede que no venga, pues no todos los formularios tienen 
    												 //que estar asociados a un trámite.
    	if (list.getLength()!=0){
	    	this.datosFormulario=new DatosFormularioCVO();
	    	Element formulario=(Element)list.item(0);
	    	this.datosFormulario.codigo=formulario.getAttribute("codigo");
	    	this.datosFormulario.raiz=formulario.getAttribute("raiz");
	    	String ejer=formulario.getAttribute("ejerInstancia");
	    	String mun=formulario.getAttribute("munInstancia");
	    	// munInstancia decides both values: munInstancia="" gives 0 and 0 without reading
	    	// ejerInstancia, while munInstancia="12", ejerInstancia="3" gives 12 and 3. A set
	    	// munInstancia with an empty ejerInstancia throws NumberFormatException.
	    	if ("".equals(mun)){
	    		this.datosFormulario.munInstancia=0;
	    		this.datosFormulario.ejerInstancia=0;
	    	}else{
	    		this.datosFormulario.munInstancia=Integer.parseInt(mun);
		    	this.datosFormulario.ejerInstancia=Integer.parseInt(ejer);
	    	}
	    	this.datosFormulario.numInstancia=formulario.getAttribute("numInstancia");
	    	String procTramite=formulario.getAttribute("procTramite");
	    	if ("".equals(procTramite)){
	    		this.datosFormulario.procTramite=null;
	    		this.datosFormulario.ocuTramite=0;
	    		this.datosFormulario.codTramite=0;
	    	}else{
	    		this.datosFormulario.procTramite=procTramite;
	    		this.datosFormulario.ocuTramite=Integer.parseInt(formulario.getAttribute("ocuTramite"));
	    		this.datosFormulario.codTramite=Integer.parseInt(formulario.getAttribute("codTramite"));
	    	}
	    	this.datosFormulario.asunto=formulario.getAttribute("asunto");

	    	System.out.println("---DAtosFormualrioPDF recogo asunto="+formulario.getAttribute("asunto"));
	    	// Removed only after all its attributes are copied, so the stored DOM keeps the form
	    	// body without this header.
	    	formulario.getParentNode().removeChild(formulario);
    	}
    	
    	
    	/**
    	 * Si el XML trae el nodo de combos, se elimina.
    	 */
    	Element combos=(Element)this.xml.getElementsByTagName("combos").item(0);
    	// Any combos block in the incoming data is dropped, and toTextXMLCombos appends a freshly
    	// built one when it is needed.
    	if (combos!=null)
    		combos.getParentNode().removeChild(combos);

    }

    
    /**
     * Overwrites the user group after construction, so datosUsuario must already exist, as every
     * constructor ensures. Unlike the UsuarioCVO constructor, codigo keeps its previous value when
     * there is no SGE user. getEntidad, getDepartamento and getPerfil must be non-null or a
     * NullPointerException is thrown.
     */
    public void setDatosUsuario(UsuarioCVO usuario) {
    	/**
    	 * DATOS DE USUARIO
    	 * 
    	 * Los datos se leen del objeto de tipo UsuarioCVO y se vuelcan al objeto
    	 * DatosFormularioPDF.DatosUsuarioCVO.
    	 */
    	if (usuario.getUsuarioSGE() != null)
    		this.datosUsuario.codigo=usuario.getUsuarioSGE().getCodigo();
    	this.datosUsuario.login=usuario.getLogin();
    	this.datosUsuario.nombre=usuario.getNombre();
    	this.datosUsuario.apellido1=usuario.getApellido1();
    	this.datosUsuario.apellido2=usuario.getApellido2();
    	this.datosUsuario.nif=usuario.getNif();
    	this.datosUsuario.email=usuario.getEmail();
    	this.datosUsuario.grupoNivel1=usuario.getEntidad().getUor_cod();
    	this.datosUsuario.visGrupoNivel1=usuario.getEntidadCod();
    	this.datosUsuario.desGrupoNivel1=usuario.getEntidad().getUor_nom();
    	this.datosUsuario.grupoNivel2=usuario.getDepartamento().getUor_cod();
    	this.datosUsuario.visGrupoNivel2=usuario.getDepartamento().getUor_cod_vis();
    	this.datosUsuario.desGrupoNivel2=usuario.getDepartamento().getUor_nom();
        this.datosUsuario.codPerfil=usuario.getPerfil().getCodigo();
        this.datosUsuario.desPerfil=usuario.getPerfil().getNombre();
        this.datosUsuario.codCatProf=usuario.getCodCatProf();
        this.datosUsuario.desCatProf=usuario.getDesCatProf();
    }
    
    /**
     * Construye los datos de un formulario que aún no ha sido rellenado, a partir del usuario,
     * la definición y las URLs de destino. El XML de datos se crea vacío, con un nodo raíz "datos".
     */
    public DatosFormularioPDF(UsuarioCVO usuario, DefinicionFormularioVO deform, String enviar, String guardar, String cancelar) {

    	// Same field mapping as setDatosUsuario, except that codigo is forced to 0 when the user
    	// has no SGE record.
    	this.datosUsuario=new DatosUsuarioCVO();
    	if (usuario.getUsuarioSGE() != null)
    		this.datosUsuario.codigo=usuario.getUsuarioSGE().getCodigo();
    	else
    		this.datosUsuario.codigo=0;
    	this.datosUsuario.login=usuario.getLogin();
    	this.datosUsuario.nombre=usuario.getNombre();
    	this.datosUsuario.apellido1=usuario.getApellido1();
    	this.datosUsuario.apellido2=usuario.getApellido2();
    	this.datosUsuario.nif=usuario.getNif();
    	this.datosUsuario.email=usuario.getEmail();
    	this.datosUsuario.grupoNivel1=usuario.getEntidad().getUor_cod();
    	this.datosUsuario.visGrupoNivel1=usuario.getEntidadCod();
    	this.datosUsuario.desGrupoNivel1=usuario.getEntidad().getUor_nom();
    	this.datosUsuario.grupoNivel2=usuario.getDepartamento().getUor_cod();
    	this.datosUsuario.visGrupoNivel2=usuario.getDepartamento().getUor_cod_vis();
    	this.datosUsuario.desGrupoNivel2=usuario.getDepartamento().getUor_nom();
        this.datosUsuario.codPerfil=usuario.getPerfil().getCodigo();
        this.datosUsuario.desPerfil=usuario.getPerfil().getNombre();
        this.datosUsuario.codCatProf=usuario.getCodCatProf();
        this.datosUsuario.desCatProf=usuario.getDesCatProf();


    	// Only the five definition values below come from the definition object; codVisDemandante
    	// is taken from the user's department and procedimiento is left null.
    	this.datosDefinicion=new DatosDefinicionCVO();
    	this.datosDefinicion.codigo=deform.getCodigo();
    	this.datosDefinicion.codigoVisible=deform.getCodigoVisible();
    	this.datosDefinicion.version=deform.getVersion();
    	this.datosDefinicion.nombre=deform.getNombre();
    	this.datosDefinicion.tipo=deform.getTipo();

    	//La UOR del demandante del formulario o del adjunto es la misma que la
    	//del usuario rellenador
    	this.datosDefinicion.codVisDemandante=usuario.getDepartamento().getUor_cod_vis();

    	// The three URLs are stored exactly as given, including null.
    	this.datosDestinos=new DatosDestinosCVO();
    	this.datosDestinos.urlEnviar=enviar;
    	this.datosDestinos.urlGuardar=guardar;
    	this.datosDestinos.urlCancelar=cancelar;

    	// No form instance or procedure step link at start; getDatosFormulario creates an empty
    	// one on first call.
    	this.datosFormulario=null;

    	// Builds a new document whose only node is the "datos" root; construir is not called
    	// because there are no header nodes to read.
    	this.xml=new DocumentImpl();
    	System.out.println(xml);   	
    	Element raiz=this.xml.createElement("datos");
    	this.xml.appendChild(raiz);
    	
    }
    
    
    /**
     * Builds a separate document each call, so the stored DOM is never changed and repeated calls
     * do not pile up header elements. Elements are appended in the order usuario, definicion,
     * formulario, enviar after the copied content, using the same attribute names construir reads,
     * so the output can be fed back through the String constructor.
     */
    public Document toDocumentXML(){
    	Document doc=new DocumentImpl();
		Element elem;
    	// importNode with deep=true copies the whole stored content tree into the new document,
    	// since a node cannot be appended to a document other than its own.
    	doc.appendChild(doc.importNode(this.xml.getDocumentElement(),true));
    	Element raiz=doc.getDocumentElement();

    	elem=doc.createElement("usuario");
    	elem.setAttribute("login",this.datosUsuario.login);
    	// Numeric fields are written with String.valueOf, for example codigo 0 becomes "0",
    	// matching the integer parsing in construir.
    	elem.setAttribute("codigo",String.valueOf(this.datosUsuario.codigo));
    	elem.setAttribute("nombre",this.datosUsuario.nombre);
    	elem.setAttribute("ape1",this.datosUsuario.apellido1);
    	elem.setAttribute("ape2",this.datosUsuario.apellido2);
    	elem.setAttribute("nif",this.datosUsuario.nif);
    	elem.setAttribute("email",this.datosUsuario.email);
    	elem.setAttribute("grupoNivel1",this.datosUsuario.grupoNivel1);
    	elem.setAttribute("visGrupoNivel1",this.datosUsuario.visGrupoNivel1);
    	elem.setAttribute("desGrupoNivel1",this.datosUsuario.desGrupoNivel1);
    	elem.setAttribute("grupoNivel2",this.datosUsuario.grupoNivel2);
    	elem.setAttribute("visGrupoNivel2",this.datosUsuario.visGrupoNivel2);
     	elem.setAttribute("desGrupoNivel2",this.datosUsuario.desGrupoNivel2);
        elem.setAttribute("codPerfil",this.datosUsuario.codPerfil);
        elem.setAttribute("desPerfil",this.datosUsuario.desPerfil);
        elem.setAttribute("codCatProf",this.datosUsuario.codCatProf);
        elem.setAttribute("desCatProf",this.datosUsuario.desCatProf);
    	raiz.appendChild(elem);

    	elem=doc.createElement("definicion");
    	elem.setAttribute("codigo",String.valueOf(this.datosDefinicion.codigo));
    	elem.setAttribute("codigoVisible",this.datosDefinicion.codigoVisible);
    	elem.setAttribute("version",String.valueOf(this.datosDefinicion.version));
    	elem.setAttribute("nombre",this.datosDefinicion.nombre);
    	elem.setAttribute("tipo",this.datosDefinicion.tipo);
    	elem.setAttribute("codVisDemandante",this.datosDefinicion.codVisDemandante);
    	elem.setAttribute("procedimiento",this.datosDefinicion.procedimiento);

    	raiz.appendChild(elem);

    	// Written only when form data exists; it becomes non-null after construir found a
    	// "formulario" element or after getDatosFormulario was called.
    	if (this.datosFormulario!=null){
    		elem=doc.createElement("formulario");
        	elem.setAttribute("codigo",this.datosFormulario.codigo);
        	elem.setAttribute("raiz",this.datosFormulario.raiz);
        	// The instance attributes go out together and only with a numInstancia; after
        	// construir numInstancia is an empty string rather than null, so they are written even
        	// when no instance came in.
        	if (this.datosFormulario.numInstancia!=null){
            	elem.setAttribute("numInstancia",this.datosFormulario.numInstancia);
            	elem.setAttribute("munInstancia",String.valueOf(this.datosFormulario.munInstancia));
             	elem.setAttribute("ejerInstancia",String.valueOf(this.datosFormulario.ejerInstancia));
        	}       
        	// With a null procTramite neither ocuTramite nor codTramite is written, and on
        	// re-parsing the missing procTramite maps back to null with both numbers 0.
        	if (this.datosFormulario.procTramite != null){
            	elem.setAttribute("procTramite",this.datosFormulario.procTramite);
            	elem.setAttribute("ocuTramite",String.valueOf(this.datosFormulario.ocuTramite));
            	elem.setAttribute("codTramite",String.valueOf(this.datosFormulario.codTramite));
        	}
        	elem.setAttribute("asunto",this.datosFormulario.asunto);
        	raiz.appendChild(elem);
    	}
    	elem=doc.createElement("enviar");
    	elem.setAttribute("urlenviar",this.datosDestinos.urlEnviar);
    	elem.setAttribute("urlguardar",this.datosDestinos.urlGuardar);
    	elem.setAttribute("urlcancelar",this.datosDestinos.urlCancelar);
    	raiz.appendChild(elem);


    	return doc;
    }
    
    /**
     * Serializes the rebuilt document without an XML declaration; nothing from the combos file is
     * included.
     */
    public String toTextXML() throws InternalErrorException{ 
    	return XMLHelper.xmlDocToStringWithoutHeader(this.toDocumentXML());
    }
    
    /**
     * Builds the full document, then loads datosCombos.xml, optionally adds external data under
     * that file's root, and appends a deep copy of that root under the form's root. Any exception,
     * including a missing file, is wrapped in InternalErrorException.
     */
    public String toTextXMLCombos() throws InternalErrorException{ 
    	try {
	    	Document doc=this.toDocumentXML();
	    	// The three configuration values are concatenated with no separator, so they must
	    	// carry their own path separators.
	    	String dirReal=ConfigurationParametersManager.pathServidor+ConfigurationParametersManager.contexto+ConfigurationParametersManager.dirPlantillasReal;
			Document datosCombos=XMLHelper.parse(new File(dirReal+"datosCombos.xml"));
			System.out.println("Datos de combos************************");
			System.out.println(datosCombos.getNodeName());
			//Si la interfaz está habilitada, añade los datos externos a los combos
		    DatosToInterfazXML dtix=new DatosToInterfazXML();
		    if(dtix.interfazHabilitada()){
		      // The whole object is passed to build the request map; when the external interface
		      // returns null, the combos file is used unchanged.
		      Document datosExternos=dtix.obtenerDatosExternos(dtix.datosToHashMap(this));
		      if(datosExternos!=null){
		        Element raizCombos=datosCombos.getDocumentElement();
		        // The external document's root is deep-imported into datosCombos, because its
		        // nodes cannot be appended across documents.
		        raizCombos.appendChild(datosCombos.importNode(datosExternos.getDocumentElement(), true));
		      }
		    }
			Element raiz=doc.getDocumentElement();
			// The combos data is deep-copied into the rebuilt document only, after the enviar
			// element, leaving the stored DOM without combos.
			raiz.appendChild(doc.importNode(datosCombos.getDocumentElement(),true));
			
			return XMLHelper.xmlDocToStringWithoutHeader(doc);
    	}catch (Exception e) {
			throw new InternalErrorException(e);
		}
	}
    
    public DatosUsuarioCVO getDatosUsuario() {
		return datosUsuario;
	}
    public DatosDestinosCVO getDatosDestinos() {
		return datosDestinos;
	}
    public DatosDefinicionCVO getDatosDefinicion() {
		return datosDefinicion;
	}
    public DatosFormularioCVO getDatosFormulario() {
    	if (this.datosFormulario==null)
    		this.datosFormulario=new DatosFormularioCVO();
		return datosFormulario;
	}

}
