package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLDefinicionFormularioDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFirmaDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionFormularioVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TipoFormulario;
import es.seltedor.catalogoformularios.model.usuario.dao.AdaptadorPerfilDAO;
import es.seltedor.catalogoformularios.model.usuario.dao.UsuarioSgeDAO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioSgeVO;
import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.ArrayToString;
import es.seltedor.catalogoformularios.util.DateOperations;
import es.seltedor.catalogoformularios.util.XMLHelper;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.config.MissingConfigurationParameterException;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.WarningException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.rpc.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sw.tramite.datos.SalidaBoolean;
import org.sw.tramite.datos.TramiteVO;
import org.sw.tramite.servicios.WSTramitacionImplSoapBindingStub;
import org.sw.tramite.servicios.WSTramiteImplServiceLocator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Firmar implements TransactionalPlainAction {
    private FormularioTramitadoVO form;
    private UsuarioCVO usuario;
    private FirmaVO firma;
    private Image imgFirma; // imagen de la firma del usuario actual
    private Log log;
    private Collection<WarningException> avisos;
    private Connection con;
    private int tipoFirma;
    
    /**
     * Crea una instancia de la clase que firmará el formulario indicado con los datos indicados 
     * por el usuario indicado
     */
    public Firmar(UsuarioCVO usuario, FormularioTramitadoVO form, FirmaVO firma) {
        this.usuario = usuario;
        this.form = form;
        this.firma = firma;
        this.imgFirma = null;
        this.log = LogFactory.getLog(es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager.categoryLog);
        this.avisos = new ArrayList<WarningException>();
    }
    
    public Collection getAvisos() {
        return avisos;
    }

    @Override
    public Object execute(Connection connection) throws InternalErrorException {
        try {
            // Without an instance number there is nothing to print, so no procedure is closed and
            // no signature is stored.
            if (form.getInstancia() == null || "".equals(form.getInstancia())) return null; // aún no tiene PDF impresion
            this.con = connection;
            
            SQLFormularioTramitadoDAO ftdao = new SQLFormularioTramitadoDAO();
            SQLDefinicionFormularioDAO fdfdao = new SQLDefinicionFormularioDAO();
            tipoFirma = fdfdao.get(form.getDefinicionFormulario()).getTipoFirma();
            
                //si lleva los datos del tramite de firma, hay tramitar dicho trámite
            if (firma.getUnidad() != null) {
                    // Paso 1: tramitar
                TramiteVO tramite = new TramiteVO();
                tramite.setMunicipio(String.valueOf(firma.getTramite().getMunicipio()));
                tramite.setProcedimiento(firma.getTramite().getProcedimiento());
                tramite.setEjercicio(String.valueOf(firma.getTramite().getEjercicio()));
                tramite.setNumeroExpediente(firma.getTramite().getNumero());
                tramite.setCodTramite(String.valueOf(firma.getTramite().getTramite()));
                tramite.setOcurrenciaTramite(String.valueOf(firma.getTramite().getOcu()));
                
                String codUsuario = "";
				try {
					UsuarioSgeDAO usuarioDao = new UsuarioSgeDAO();
					String loginUsuarioParaSGE = ConfigurationParametersManager.getParameter("usuarioParaSGE");
					UsuarioSgeVO usuarioSgeToForms = usuarioDao.get(connection, loginUsuarioParaSGE);
					if (usuarioSgeToForms == null){
						throw new InternalErrorException("No se ha encontrado usuario SW.Formularios para cerrar tramite de firma.");
					}
					codUsuario = String.valueOf(usuarioSgeToForms.getCodigo());
				} catch (InternalErrorException e) {
			    	throw e;
				} catch (Exception e) {
					throw new InternalErrorException(e);
				}
                
                // The procedure is closed in the remote system before any database write. A
                // refusal throws and rolls back the local transaction, but a remote close that
                // succeeded is not undone if a later step fails.
                this.cerrarTramite(tramite, codUsuario); // cerrarlo
                
                    // Paso 2: enlazarlo en la instancia
                if (!ftdao.existeTramiteRelacionado(connection, firma.getFormulario(), tramite)){
                    ftdao.addTramite(connection, firma.getFormulario(), tramite);
                }
            }
            
                // completamos los datos de envio faltantes (cargo y unidad origen)
            SQLFirmaDAO fdao = new SQLFirmaDAO();
            HashMap datosEnvio = new HashMap();
            if ( (form.getFormRaiz()!=null && !form.getFormRaiz().equals("")) )
                datosEnvio = fdao.getDatosEnvio(con,form.getFormRaiz());
            else 
                datosEnvio = fdao.getDatosEnvio(con,form.getCodigo());
            
            firma.setCodPerfil((String) datosEnvio.get("cargo"));
            // The "uor" value must be a numeric string. A missing or non-numeric value throws and
            // aborts the whole signature.
            firma.setUnidad(Integer.valueOf((String)datosEnvio.get("uor")));
            
            // buscamos imagen de la firma
            imgFirma = this.obtenerGif(usuario.getLogin(), usuario.getNif());
            if (imgFirma == null) {
                log.info("No se ha encontrado la imagen para la firma del usuario " + usuario.getLogin());
            }
            
            // obtenemos el PDF previo (si lo hubiera)
            byte[] pdfImpr = null;
            try {
                pdfImpr = ftdao.getPDFImpresion(connection, form.getCodigo());
            } catch (InstanceNotFoundException e) {
                log.debug("Todavia no existe PDF impresion para " + form.getCodigo());
            } catch (InternalErrorException e) {
                throw e;
            }
            // nos guardamos las firmas previas
            String solicitud = form.getFormRaiz();
            // A request form's own code identifies the signature set. Attachments
            // share the signatures of their root form.
            if (TipoFormulario.SOLICITUD.equals(form.getTipo())) solicitud = form.getCodigo();
            Collection firmas = fdao.findBySolicitud(connection, solicitud);
            // y el orden de la firma actual
            int siguienteFirma = firmas.size(); // por defecto es el mismo siguiente al numero de firmas
            if (tipoFirma == DefinicionFormularioVO.FIRMA_TRAMITE){
                // la siguiente firma sera la del mismo numero de tramite
                if (firma.getTramite() == null){
                    siguienteFirma = 0; // es un formulario principal
                } else {
                    siguienteFirma = firma.getTramite().getTramite();
                }
            }
            
            if (log.isDebugEnabled()) {
                log.debug("********firma tipo = " + tipoFirma + "+ siguienteFirma=" + siguienteFirma);
            }
            
            // The first signature creates the print PDF from the template with all data. Later
            // signatures only fill their own fields in the stored PDF, so data entered in the
            // first PDF is not refilled.
            if (pdfImpr == null) { // si no existe PDF crearlo
                ByteArrayOutputStream newPdf = null;
                if (TipoFormulario.SOLICITUD.equals(form.getTipo())) {
                    // es un formulario de solicitud
                    newPdf = (ByteArrayOutputStream) crearPDFImpresion(form.getInstancia().getNum());
                } else {
                    newPdf = (ByteArrayOutputStream) crearPDFAdjImpresion(firmas);
                }
                ftdao.setPDFImpresion(connection, newPdf.toByteArray(), form.getCodigo());
            } else {
                // si ya existe actualizarlo
                log.debug("a\u00f1adiendo firma numero " + siguienteFirma);
                ByteArrayOutputStream newPdf = (ByteArrayOutputStream) agregarFirma(pdfImpr, siguienteFirma);
                ftdao.updatePDFImpresion(connection, newPdf.toByteArray(), form.getCodigo());
            }
            
            // Agregamos la nueva firma etc
            fdao.nuevo(connection, firma);
            
                // Si se ha rechazado poner cual es el motivo en rechazoFirma en los datos
            if (firma.getEstado().equals(FirmaVO.ESTADO_RECHAZADA)) {
                String datos = form.getDatos();
                // The data XML must end in the 8 characters "</datos>", because they are cut off
                // and put back after the new element. The element name carries the signature
                // order, so with siguienteFirma 2 the motive goes into <rechazoFirma2>, and it is
                // escaped so that '<' or '&' in the text keep the XML parseable.
                datos = datos.substring(0, datos.length() - 8) + "<rechazoFirma" + siguienteFirma +  ">" + escaparTextoXML(firma.getMotivoRechazo()) + "</rechazoFirma" + siguienteFirma +  "></datos>";
                form.setDatos(datos);
            }
            
            // Actualizamos el anterior
            form.setFecMod(Calendar.getInstance());
                // Si se ha rechazado pasamos a estado rechazado tambien el formulario actual
            if (firma.getEstado().equals(FirmaVO.ESTADO_RECHAZADA)) {
                form.setEstado(FormularioTramitadoVO.RECHAZADO);
            }
            // This also persists the state TRAMITADO that cerrarTramite may set when the case file is
            // reported finished.
            ftdao.modificar(connection, form);
            
                // Si se ha rechazado pasamos a estado rechazado el formulario padre (si es un anexo)
            if (firma.getEstado().equals(FirmaVO.ESTADO_RECHAZADA) && !form.getTipo().equals(TipoFormulario.SOLICITUD)) {
                FormularioTramitadoVO padre;
                try {
                    padre = ftdao.get(connection, form.getFormRaiz());
                    padre.setEstado(FormularioTramitadoVO.RECHAZADO);
                    ftdao.modificar(connection, padre);
                    
                } catch (InstanceNotFoundException e) {
                    log.warn("-- Firmar:" + e.getMessage());
                    // no era un formulario importado
                }
                
            }
            
            return null;
        } catch (InternalErrorException e) {
            log.error("Error al firmar");
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            log.error("Error al firmar");
            e.printStackTrace();
            throw new InternalErrorException(e);
        }
    }
    
    /** 
     * Cierra el tramite indicado. 
     * Si se produce una excepcion se devuelve como InternalError
     */
    private void cerrarTramite(TramiteVO tramite, String codUsuario) throws InternalErrorException {
        try {
            URL endpoint;
            try {
                String locatesw = ConfigurationParametersManager.urlServidor + ConfigurationParametersManager.getParameter("locateSWTramite");
                log.debug("llamando a " + locatesw);
                endpoint = new URL(locatesw);
            } catch (MalformedURLException e) {
                throw new InternalErrorException(e);
            } catch (MissingConfigurationParameterException e) {
                throw new InternalErrorException(e);
            }
            WSTramitacionImplSoapBindingStub binding = (WSTramitacionImplSoapBindingStub) new WSTramiteImplServiceLocator().getWSTramiteImpl(endpoint);
            // tiempo maximo de espera: 60 segundos
            binding.setTimeout(60000);
            
            boolean aceptado = firma.getEstado().equals(FirmaVO.ESTADO_ACEPTADA);
            
            SalidaBoolean value = binding.finalizarTramiteResolucion(
                    codUsuario, aceptado, tramite.getMunicipio(), tramite.getProcedimiento(), tramite.getEjercicio(), tramite.getNumeroExpediente(), tramite.getCodTramite(), tramite.getOcurrenciaTramite(), ConfigurationParametersManager.getParameter("organizacion"));
            log.debug("---- rdo cerrar tramite " + tramite.getProcedimiento() + "-" + tramite.getCodTramite() + "=" + value.getResultado());
            log.debug("......avisos...." + ArrayToString.get(value.getIncidencias()));

			// Si el expediente ha finalizado se debe establecer el estado del formulario a Finalizado.
			String[] incidencias = value.getIncidencias();
			for (int i = 0; i < incidencias.length; i++)
			{
				// A "finished case file" notice changes only the in-memory form. It takes effect
				// when execute later saves the form.
				if ("Expediente Finalizado".equalsIgnoreCase(incidencias[i]))
				{
					form.setEstado(FormularioTramitadoVO.TRAMITADO);
				}
			}
            // The remote result must be checked before writing the generic field. A refusal
            // carries every notice as a cause and leaves the remote record untouched.
            if (!value.getResultado()) {
                InternalErrorException e = new InternalErrorException("Error.CerrarTramite", new Object[] {tramite.getCodTramite()}); // Error general
                for (int i = 0; i < value.getIncidencias().length; i++) {
                    e.addCause("", new Object[] {value.getIncidencias()[i]} ); // causas
                }
                throw e;
            }
            
                //si se ha cerrado el trámite correctamente se graba campo generico de los motivos de rechazo
            System.out.println("Motivo de la firma=" + firma.getMotivoRechazo());
            binding.grabarCampoGenerico(tramite.getMunicipio(), tramite.getEjercicio(), tramite.getNumeroExpediente(), tramite.getCodTramite(), tramite.getOcurrenciaTramite(), tramite.getProcedimiento(), "MOTIVORECHAZO", firma.getMotivoRechazo(), ConfigurationParametersManager.getParameter("organizacion"));
            
            // Notices on a successful close are not errors. They are collected for the caller
            // through getAvisos.
            if (value.getIncidencias().length > 0) {
                WarningException w = new WarningException("Warning.CerrarTramite", new Object[] {tramite.getCodTramite()}); // Warning general
                for (int i = 0; i < value.getIncidencias().length; i++) {
                    w.addCause("", new Object[] {value.getIncidencias()[i]} ); // causas
                }
                avisos.add(w);
            }
            
        } catch (InternalErrorException e) {
            throw e;
        } catch (RemoteException e) {
            throw new InternalErrorException(e);
        } catch (MissingConfigurationParameterException e) {
            throw new InternalErrorException(e);
        } catch (ServiceException e) {
            throw new InternalErrorException(e);
        }
    }
    
    /**
     * Crea el PDF de impresion del formulario de solicitud 
     */
    private OutputStream crearPDFImpresion(String numInstancia) throws InternalErrorException {
        try { 
            // obtenemos la plantilla
            log.debug("---- crearPDFImpresion " + form.getCodigo());
            PdfReader plantilla = this.obtenerPlantilla();
            
            // Encuentra el diccionario y borra el XFA de forma que al rellenar el PDF se rellenan los campos AcroForm, no el XFA
            PdfDictionary acro = (PdfDictionary) PdfReader.getPdfObject(plantilla.getCatalog().get(PdfName.ACROFORM));
            // hay que antes mapear los campos del PDF con los del XML
            HashMap map = mapearCampos(acro);
            // XFA is removed only after mapearCampos has read it. Removing it first leaves nothing
            // to map. Keeping it would make the stamped values go into AcroForm fields that
            // viewers ignore in favour of XFA.
            acro.remove(new PdfName("XFA"));
            
            // Preparamos el PDF de acuerdo a la plantilla
            ByteArrayOutputStream fosPDF = new ByteArrayOutputStream();
            PdfStamper stamp = new PdfStamper(plantilla, fosPDF);
            AcroFields af = stamp.getAcroFields();
            
            // ahora rellenamos
            // reemplazamos todos los campos del PDF con los datos en formulario para poder imprimirlos
            Document datosXML = XMLHelper.parse(form.getDatos()); 
            // hay que recorrer los datos XML rellenando el PDF
            NodeList list = datosXML.getDocumentElement().getChildNodes();
            for (int i=0;i<list.getLength(); i++) {
                Node child = list.item(i);
                // si el nodo esta informado buscar el campo asociado en el mapa
                if (child.getNodeType() == Node.ELEMENT_NODE && child.hasChildNodes()) {
                    // Only element children with content are copied. The first child's text is
                    // used, so a nested element would give a null value.
                    String campo = (String) map.get(child.getNodeName());
                    if (campo != null) {
                        // si el campo esta mapeado hay que ver como poner su valor
                        af.setField(campo, child.getFirstChild().getNodeValue());
                    }
                }
            }
            
            // codVisDemandante
            String codVisDemandante = ((Element) datosXML.getElementsByTagName("definicion").item(0)).getAttribute("codVisDemandante");
            af.setField((String) map.get("definicion.codVisDemandante"), codVisDemandante);
            // asunto del formulario
            String asunto = ((Element) datosXML.getElementsByTagName("formulario").item(0)).getAttribute("asunto");
            af.setField((String) map.get("formulario.asunto"), asunto);
            // datos de la firma
            String campo;
            // numero de instancia
            if ( ((String) map.get("numero")) != null && numInstancia != null ) {
                af.setField((String) map.get("numero"), numInstancia);
            }
            // rdo a la firma
            campo = (String) map.get("rdoFirma");
            if (campo != null) {
                af.setField(campo, firma.getEstado());
            }
            // motivo de rechazo si existe
            campo = (String) map.get("rechazoFirma");
            if (campo != null) {
                af.setField(campo, firma.getMotivoRechazo());
            }
            // nombre completo del firmante
            campo = (String) map.get("nomUsuFirma");
            if (campo != null) {
                af.setField(campo, usuario.getNombreCompleto());
            }
            // cargo del firmante
            campo = (String) map.get("cargoUsuFirma");
            if (campo != null) {
                af.setField(campo, usuario.getDesPerfil());
            }
            // fecha firma del usuario actual
            campo = (String) map.get("fchFirma");
            if (campo != null) {
                af.setField(campo, DateOperations.toString(Calendar.getInstance(), "dd/MM/yyyy"));
            }
            
            // imprimir firma
            if (imgFirma != null) {
                // Si no existe el campo en el PDF se pone al final
                float[] positions = stamp.getReader().getAcroFields().getFieldPositions(campo);
                // siempre lo seguro es que haya hay 1 pagina
                float alturaPagina = stamp.getReader().getPageSize(1).getHeight();
                float xFirma = 72f;  // ajuste x por defecto
                float yFirma = alturaPagina - 675f; // ajuste y por defecto
                
                //valores por defecto
                int page;
                
                if (positions != null){
                    // getFieldPositions returns page, llx, lly, urx, ury for each widget, and only
                    // the first widget is used. The image goes 23 points left of the field and 10
                    // points above its top edge. With no such field, it goes on the last page at x
                    // 72, at 675 points below the height of page 1.
                    page = Math.round(positions[0]);
                    xFirma = positions[1] - 23;
                    yFirma = positions[4] + 10;
                }else{
                    page = stamp.getReader().getNumberOfPages();
                }
                
                PdfContentByte cb = stamp.getUnderContent(page);
                // The identity scale with the image's own width and height draws the rubric at its
                // natural size. It goes in the under-content, so the filled fields stay on top of
                // it.
                cb.addImage(imgFirma, imgFirma.getPlainWidth(), 0, 0, imgFirma.getPlainHeight(), xFirma, yFirma);
            }
            // The stamper must be closed before the buffer is read, since closing is what writes
            // the PDF into it.
            stamp.close();
            // llamar al cerrar mediante stamp.close no fosPDF donde escribimos el PDF
            fosPDF.close();
            return fosPDF;
        } catch (InternalErrorException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    }
    
    private Image buscarGifEnDirectorio(String login, String nif) {
        Image rdo = null;
        try {
            String path="";
            // Rubric files are looked up as <NIF or login>.<type> under the "firmas/" subdirectory
            // of the template directory. Naming by NIF is used only when "nombreRubrica" is "NIF".
            String dirFirmas = ConfigurationParametersManager.pathServidor + ConfigurationParametersManager.getParameter("contextoPlantillas") + ConfigurationParametersManager.getParameter("directorioPlantillasReal") + "firmas/" ;
            String tipoFichero = ConfigurationParametersManager.getParameter("tipoFicheroFirma");
            String nomFirma="";
            try{
                nomFirma=ConfigurationParametersManager.getParameter("nombreRubrica");
            }catch(MissingConfigurationParameterException m){
                log.debug("No encontrado parametro 'nombreRubrica'");
            }
            if("NIF".equals(nomFirma)){
                if(nif==null){
                    UsuarioFacade usufac=new UsuarioFacade();
                    // A NIF absent from the signature record is fetched from the user catalogue,
                    // but only when files are named by NIF.
                    nif=usufac.getUsuarioCatalogo(login).getNif();
                }
                path=dirFirmas+nif+"."+tipoFichero;
            }else{
                path=dirFirmas+login+"."+tipoFichero;
            }
            log.debug("Se usa el fichero de firma= " + path);
            File file= new File(path);
            // A missing file yields null, so the caller falls back to the database image.
            if (file.exists()) rdo = Image.getInstance(path);
        } catch (Exception e) {
            log.warn("No se ha encontrado la imagen para la firma del usuario " + login + ":" + e.getMessage());
        }
        return rdo;
    }
    
    private Image buscarGifEnBD(String login) {
        Image rdo = null;
        try {
            UsuarioSgeDAO dao = new UsuarioSgeDAO();
            byte[] bytesImgFirma = dao.findFirma(con, login);
            // Any failure, including no stored image, is logged and yields null, so signing
            // proceeds without a rubric.
            rdo = Image.getInstance(bytesImgFirma);
        } catch (Exception e) {
            log.warn("En la BD no esta la imagen para la firma del usuario " + login + ":" + e.getMessage());
        }
        return rdo;
    }
    
    private Image obtenerGif(String login) {
        Image img = this.buscarGifEnDirectorio(login, null);
        if (img == null) {
            // no se ha encontrado gif en el directorio
            img = this.buscarGifEnBD(login);
        } 
        return img;
    }
    
    /**
     * The directory is tried first, so a file there overrides an image stored in the database.
     */
    private Image obtenerGif(String login, String nif) {
        Image img = this.buscarGifEnDirectorio(login, nif);
        if (img == null) {
            // no se ha encontrado gif en el directorio
            img = this.buscarGifEnBD(login);
        } 
        return img;
    }
    
    /**
     * Crea el PDF de impresion de un formulario adjunto con las firmas previas y la actual
     */
    private OutputStream crearPDFAdjImpresion(Collection firmas) throws InternalErrorException {
        try { 
            
            // obtenemos la plantilla
            log.debug("---- crearPDFAdjImpresion tipo firma = " + tipoFirma);
            PdfReader plantilla = this.obtenerPlantilla();
            
            // Encuentra el diccionario y borra el XFA de forma que al rellenar el PDF se rellenan los campos AcroForm, no el XFA
            PdfDictionary acro = (PdfDictionary) PdfReader.getPdfObject(plantilla.getCatalog().get(PdfName.ACROFORM));
            // hay que antes mapear los campos del PDF con los del XML
            HashMap map = mapearCampos(acro);
            acro.remove(new PdfName("XFA"));
            
            // Preparamos el PDF de acuerdo a la plantilla
            ByteArrayOutputStream fosPDF = new ByteArrayOutputStream();
            PdfStamper stamp = new PdfStamper(plantilla, fosPDF);
            AcroFields af = stamp.getAcroFields();
            
            // ahora rellenamos
            // reemplazamos todos los campos del PDF con los datos en formulario para poder imprimirlos
            Document datosXML = XMLHelper.parse(form.getDatos()); 
            // hay que recorrer los datos XML rellenando el PDF
            NodeList list = datosXML.getDocumentElement().getChildNodes();
            for (int i=0;i<list.getLength(); i++) {
                Node child = list.item(i);
                // si el nodo esta informado buscar el campo asociado en el mapa
                if (child.getNodeType() == Node.ELEMENT_NODE && child.hasChildNodes()) {
                    String campo = (String) map.get(child.getNodeName());
                    if (campo != null) {
                        // si el campo esta mapeado hay que ver como poner su valor
                        af.setField(campo, child.getFirstChild().getNodeValue());
                    }
                    
                }
            }
            
            // codVisDemandante
            String codVisDemandante = ((Element) datosXML.getElementsByTagName("definicion").item(0)).getAttribute("codVisDemandante");
            af.setField((String) map.get("definicion.codVisDemandante"), codVisDemandante);
            // asunto del formulario
            String asunto = ((Element) datosXML.getElementsByTagName("formulario").item(0)).getAttribute("asunto");
            af.setField((String) map.get("formulario.asunto"), asunto);
            // ahora por cada firma en el PDF hay que rellenar los campos de su correspondiente firma
            for (int j=0; j < firmas.size(); j++) {
                FirmaVO f = (FirmaVO) ((ArrayList) firmas).get(j);
                log.debug("---- crearPDFAdjImpresion: firmaVO = " + f);
                // primero hay que ver si la firma esta en el PDF
                // conforme el tipo de firma coge el que toca (u orden o término de tramitación)
                String numFirma;
                if (tipoFirma == DefinicionFormularioVO.FIRMA_SECUENCIA){
                    // la primera firma no lleva sufijo, las demas su posicion en la lista
                    if (j == 0){
                        numFirma = "";
                    }else{
                        numFirma = String.valueOf(j);
                    }
                } 
                else {
                    // firma por tramite
                    if (f.getTramite() == null){
                        numFirma = "";
                    }
                    else{
                        numFirma = String.valueOf(f.getTramite().getTramite());
                    }
                }
                String campoFecha = (String) map.get("fchFirma" + numFirma);
                if (campoFecha != null) {
                    log.debug("---- crearPDFAdjImpresion: firma " + j + "\u00ba con numeroFirma='" + numFirma + "' esta en el pdf. Usuario=" + f.getUsuario());
                    
                    AdaptadorPerfilDAO perfiles = new AdaptadorPerfilDAO();
                    // The profile must exist for the stored code. If it does not, the exception
                    // aborts the PDF creation.
                    String perfil = perfiles.findByCodigoVisible(f.getCodPerfil()).getNombre();
                    Image rubrica = this.obtenerGif(f.getUsuario(), f.getDniUsuario());
                    
                    this.tratarFirma(numFirma, map, af, stamp, f, f.getNombreUsuario(), perfil, rubrica);
                } else {
                    log.debug("---- crearPDFAdjImpresion: firma " + j + "\u00ba con numeroFirma='" + numFirma + "' NO esta en el pdf");
                }
            }
            
            // ahora se trata la firma ACTUAL
            log.debug("---- crearPDFAdjImpresion: firmaVO actual= " + firma);
            // primero hay que ver si existe el campo en el PDF que podría corresponder con la firma
            // conforme el tipo de firma coge el que toca (u orden o término de tramitación)
            int siguienteFirma = firmas.size(); // por defecto es el mismo siguiente al numero de firmas
            if (tipoFirma == DefinicionFormularioVO.FIRMA_TRAMITE){
                // la siguiente firma será la del mismo numero de tramite
                if (firma.getTramite() == null){
                    siguienteFirma = 0; // es un formulario principal
                }else{
                    siguienteFirma = firma.getTramite().getTramite();
                }
            }
            
            String numFirma = String.valueOf(siguienteFirma);
            // Order 0 maps to the unsuffixed fields, matching how earlier signatures without a
            // procedure are numbered above.
            if (siguienteFirma == 0) numFirma = ""; // formulario principal
            
            // The current signature is filled only when the template has a date field for its
            // order. Otherwise the earlier signatures are still rendered.
            String campoFecha = (String) map.get("fchFirma" + numFirma);
            if (campoFecha != null) {
                log.debug("---- crearPDFAdjImpresion: firma actual " + siguienteFirma + "\u00ba con numeroFirma='" + numFirma + "' esta en el pdf");
                // The current signer's name, profile and rubric come from the session user, not
                // from the stored signature.
                this.tratarFirma(numFirma, map, af, stamp, firma, usuario.getNombreCompleto(), usuario.getDesPerfil(), this.imgFirma);
            } 
            else {
                log.debug("---- crearPDFAdjImpresion: firma actual " + siguienteFirma + "\u00ba con numeroFirma='" + numFirma + "' NO esta en el pdf");
            }
            
            stamp.close();
            // llamar al cerrar mediante stamp.close no fosPDF donde escribimos el PDF
            fosPDF.close();
            return fosPDF;
        } catch (InternalErrorException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    }
    
    private void tratarFirma(String numFirma, HashMap map, AcroFields af, PdfStamper stamp, FirmaVO f, String nombreUsuario, String perfilUsuario, Image rubrica) throws InternalErrorException {
        try {
            String campo;
            campo = (String) map.get("rdoFirma" + numFirma);
            if (campo != null) {
                af.setField(campo, f.getEstado());
            }
            // motivo de rechazo si existe
            campo = (String) map.get("rechazoFirma" + numFirma);
            if (campo != null) {
                af.setField(campo, f.getMotivoRechazo());
            }
            // nombre completo del firmante
            campo = (String) map.get("nomUsuFirma" + numFirma);
            if (campo != null) {
                af.setField(campo, nombreUsuario);
            }
            // cargo del firmante
            campo = (String) map.get("cargoUsuFirma" + numFirma);
            if (campo != null) {
                af.setField(campo, perfilUsuario);
            }
            // fecha firma
            campo = (String) map.get("fchFirma" + numFirma);
            if (campo != null) {
                // Earlier signatures show their stored date. The current one shows today's date.
                af.setField(campo, DateOperations.toString(f.getFecha(), "dd/MM/yyyy"));
            }
            
            // poner gif
            if (rubrica != null) {
                // si se tiene la rubrica poner también
                // Si no existe el campo en el PDF se pone al final
                float[] positions = stamp.getReader().getAcroFields().getFieldPositions(campo);
                // siempre lo seguro es que haya hay 1 pagina
                float alturaPagina = stamp.getReader().getPageSize(1).getHeight();
                float xFirma = 72f;  // ajuste x por defecto
                float yFirma = alturaPagina - 675f; // ajuste y por defecto
                
                //valores por defecto
                int page;
                
                if (positions != null){
                    // The same placement as for the current signature: first widget of the date
                    // field, shifted 23 points left and 10 points up, or the last page at fixed
                    // defaults.
                    page = Math.round(positions[0]);
                    xFirma = positions[1] - 23;
                    yFirma = positions[4] + 10;
                }else{
                    page = stamp.getReader().getNumberOfPages();
                }
                
                PdfContentByte cb = stamp.getUnderContent(page);
                cb.addImage(rubrica, rubrica.getPlainWidth(), 0, 0, rubrica.getPlainHeight(), xFirma, yFirma);
            }
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
        
    }
    
    /**
     *  base es el PDF de impresion ya existente del formulario
     */
    private OutputStream agregarFirma(byte[] base, int numFirma) throws InternalErrorException {
        try { 
            // leemos el PDF base
            PdfReader plantilla = new PdfReader(base);
            
            // Preparamos el PDF de acuerdo a la plantilla
            ByteArrayOutputStream fosPDF = new ByteArrayOutputStream();
            PdfStamper stamp = new PdfStamper(plantilla, fosPDF);
            AcroFields af = stamp.getAcroFields();
            
            // ahora rellenamos
            // reemplazamos todos los campo con nombre *Firma* del PDF
            // solo habra que procesar los que necesitamos
            HashMap camposFirma = new HashMap();
            // hay que recorrer los campos 
            Iterator it = af.getFields().keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = (String) it.next();
                if (key.indexOf("Firma") > -1) {
                    camposFirma.put(nombreCampo(key), key);
                }
            }
            // la firma 0 (formulario principal) no lleva sufijo en sus campos
            String sufijo = numFirma == 0 ? "" : String.valueOf(numFirma);
            // si existe el campo de la fecha de esa firma hay que agregar la firma en el PDF
            String campoFecha = (String) camposFirma.get("FchFirma" + sufijo);
            log.debug(" *****************************************encontre FchFirma" + sufijo);
            // si tiene valor es que existe el campo
            if (campoFecha != null) {
                log.debug("si");
                String campo = (String) camposFirma.get("RdoFirma" + sufijo);
                if (campo != null) {
                    af.setField(campo, firma.getEstado());
                }
                // motivo de rechazo si existe
                campo = (String) camposFirma.get("RechazoFirma" + sufijo);
                if (campo != null) {
                    af.setField(campo, firma.getMotivoRechazo());
                }
                // nombre completo del firmante
                campo = (String) camposFirma.get("NomUsuFirma" + sufijo);
                if (campo != null) {
                    af.setField(campo, usuario.getNombreCompleto());
                }
                // cargo del firmante
                campo = (String) camposFirma.get("CargoUsuFirma" + sufijo);
                if (campo != null) {
                    af.setField(campo, usuario.getDesPerfil());
                }
                // fecha firma
                campo = (String) camposFirma.get("FchFirma" + sufijo);
                if (campo != null) {
                    af.setField(campo, DateOperations.toString(Calendar.getInstance(), "dd/MM/yyyy"));
                }
                
                // poner gif
                if (imgFirma != null) {
                    // Si no existe el campo en el PDF se pone al final
                    float[] positions = stamp.getReader().getAcroFields().getFieldPositions(campo);
                    // siempre lo seguro es que haya hay 1 pagina
                    float alturaPagina = stamp.getReader().getPageSize(1).getHeight();
                    float xFirma = 72f;  // ajuste x por defecto
                    float yFirma = alturaPagina - 675f; // ajuste y por defecto
                    
                    //valores por defecto
                    int page;
                    
                    if (positions != null){
                        // Placement uses the date field for this order, the last value assigned to
                        // campo. When that field was found, it is never null here.
                        page = Math.round(positions[0]);
                        xFirma = positions[1] - 23;
                        yFirma = positions[4] + 10;
                    }else{
                        page = stamp.getReader().getNumberOfPages();
                    }
                    
                    PdfContentByte cb = stamp.getUnderContent(page);
                    cb.addImage(imgFirma, imgFirma.getPlainWidth(), 0, 0, imgFirma.getPlainHeight(), xFirma, yFirma);
                }else{
                    log.debug("no tengo el gif");
                }
            }else{
                log.debug("no");
            }
            
            stamp.close();
            // llamar al cerrar mediante stamp.close no fosPDF donde escribimos el PDF
            fosPDF.close();
            return fosPDF;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    }
    
    /**
     * Convierte un texto en contenido de elemento XML
     */
    private String escaparTextoXML(String texto) {
        // A rejection without a motive leaves the element empty.
        if (texto == null) return "";
        StringBuilder sb = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); i++) {
            char ch = texto.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    /**
     * Función auxiliar que devuelve el nombre del campo depues del cual es donde está escrito
     * El nombre del campo son los caracteres que se encuentran depues del 'sara0.page1.SOLICITUD.titulo1"
     */
    private String nombreCampo(String nombreCalificado) {
        // A qualified name such as "a[0].b[0].FchFirma1[0]" becomes "FchFirma1". The text after
        // the last dot is kept and the trailing index is removed, so lookups do not depend on the
        // subform path.
        String rdo = nombreCalificado.substring(nombreCalificado.lastIndexOf(".") + 1, nombreCalificado.length());
        if (rdo.endsWith("]")) {
            // se ha encontrado un campo indexado
            rdo = rdo.substring(0, rdo.lastIndexOf("["));
        }
        return rdo;
    }
    
    private PdfReader obtenerPlantilla() throws InternalErrorException {
        try {
            PdfReader plantilla; // plantilla PDF
            String origen = ConfigurationParametersManager.origenPlantillas;
            String dirReal = ConfigurationParametersManager.pathServidor + ConfigurationParametersManager.contexto + ConfigurationParametersManager.dirPlantillasReal;
            // Templates come from the database when the origin is "BD", otherwise from the file
            // "<definition>_impresion.pdf" in the real template directory.
            if ("BD".equals(origen)) {
                // coger de la base de datos
                SQLDefinicionFormularioDAO dao = new SQLDefinicionFormularioDAO();
                plantilla = new PdfReader(dao.getPlantillaFormulario(1, form.getDefinicionFormulario()));
            } else {
                // directorio 'real' de las plantillas
                plantilla = new PdfReader(dirReal + form.getDefinicionFormulario() + "_impresion.pdf");
            }
            return plantilla;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    }
    
    private HashMap mapearCampos(PdfDictionary acro) throws InternalErrorException {
        HashMap rdo = new HashMap();
        try {
            // Del PdfArray XFA se utiliza el elemento 5, que contiene el mapeo de campos
            PdfArray xfa = (PdfArray) acro.get(PdfName.XFA);
            // Elijo del Array el elemento 5 y lo guardo en un objeto PdfIndirectReference
            PRIndirectReference ref = (PRIndirectReference) xfa.getArrayList().get(5);
            // A partir de la referencia creo un PdfStream y obtengo los bytes del Stream
            PRStream stream = (PRStream) PdfReader.getPdfObject(ref);
            byte[] streamBytes = PdfReader.getStreamBytes(stream);
            // Creo un ByteArrayInputStream con el contenido del stream (xml) y lo cargo en un Document
            ByteArrayInputStream ba = new ByteArrayInputStream(streamBytes);
            Document doc = XMLHelper.parse(ba);
            
            // Creo el mapa buscando todos los bind que tengan ref="$record.*"
            NodeList campos = doc.getElementsByTagName("bind");
            for (int j=0; j<campos.getLength(); j++) {
                Element b = (Element) campos.item(j);
                String r = b.getAttribute("ref");
                // Only binds to the data record are mapped. Other binds have no counterpart in the
                // form XML.
                if (r.startsWith("$record")) {
                    // Formo el nombre completo del campo con los nombres de sus elementos ancestros
                    Node padre = b.getParentNode();
                    String full = "";
                    while (padre != null) {
                        if (padre.getNodeType() == Node.ELEMENT_NODE) 
                            full = ((Element) padre).getAttribute("name") + "[0]." + full;
                        padre = padre.getParentNode();
                    }
                    // nos quedamos unicamente con el 'definicion.formulario.campo
                    full = full.substring(4, full.length()-1);
                    // Me quedo con el nombre del campo sin el prefijo '$record.'
                    r = r.substring(8, r.length());
                    rdo.put(r, full);
                }
            }
            return rdo;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    }
    
}
