/*
 * Turns form and procedure records, loaded through FichaFormularioDAO and FormulariosDAO, into the
 * catalogue's value objects. Each public method passes the same params array to those DAOs. It
 * then reads the string attributes of each returned GeneralValueObject, parses numbers and flags,
 * and builds DefinicionFormularioVO or DTramiteDFormularioVO instances. Except in the template
 * lookup, every failure is wrapped in InternalErrorException, so parse errors and missing
 * attributes reach callers the same way as data-access errors.
 */
package es.seltedor.catalogoformularios.model.solicitudes.dao;

import es.seltedor.agora.business.formularios.persistence.manual.FichaFormularioDAO;
import es.seltedor.agora.business.formularios.persistence.manual.FormulariosDAO;
import es.seltedor.agora.business.util.GeneralValueObject;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DTramiteDFormularioVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionFormularioVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionTramiteKey;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;
import es.seltedor.catalogoformularios.util.DateOperations;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

public class AdaptadorDefinicionFormularioDAO {

	private String[] params = new String[7];

	/**
	 * Slot 0 holds "ORACLE", slots 1 to 5 stay null and slot 6 copies the data source name at
	 * construction time, so a later change to nameDataSource does not reach an adapter that
	 * already exists.
	 */
	public AdaptadorDefinicionFormularioDAO() {
		params[0] = "ORACLE";
		for (int i=1;i<6;i++) {
			params[i] = null;
		}
		params[6] = ConfigurationParametersManager.nameDataSource;	
	}
	
	/**
	 * Only the exact string "0" is false, so "1" or an empty string both give true. A null
	 * attribute throws NullPointerException, which the callers' catch blocks turn into
	 * InternalErrorException.
	 */
	private boolean toBoolean(String b) {
		if (b.equals("0")) return false;
		else return true;
	}
	
	/**
	 * Loads one form definition by its numeric code and maps every attribute of the loaded record
	 * into the full DefinicionFormularioVO constructor.
	 */
	public DefinicionFormularioVO get(int codigo)
			throws InternalErrorException {
		try {
		String fdfCod = String.valueOf(codigo);
		FichaFormularioDAO pdao = FichaFormularioDAO.getInstance();
		GeneralValueObject vo = pdao.cargarFormulario(fdfCod, params);
		String codigoVisible = (String)vo.getAtributo("codVisible");
        int version= Integer.parseInt((String)vo.getAtributo("version"));
        String nombre = (String)vo.getAtributo("nombre");
        int formRaiz = Integer.parseInt((String)vo.getAtributo("codRel"));
        String tipo= (String) vo.getAtributo("tipo");
        Calendar fecAlta = Calendar.getInstance();
        fecAlta.setTime((Date)vo.getAtributo("fAlta"));
        Calendar fecBaja = null;
        // A missing or empty fBaja leaves fecBaja null; any other value must be a Date or the cast
        // fails and is wrapped.
        if ((vo.getAtributo("fBaja")==null)||(vo.getAtributo("fBaja").toString().equals(""))) {
        } else {       
            fecBaja = Calendar.getInstance();
            fecBaja.setTime((Date)vo.getAtributo("fBaja"));
        }
        boolean accesoUnidades = toBoolean((String)vo.getAtributo("unidades"));
        String tipoDemandante = (String) vo.getAtributo("dmte");
        String area = (String) vo.getAtributo("area");
        String procedimiento = (String) vo.getAtributo("procedimiento");
        boolean generaRegistro = toBoolean((String)vo.getAtributo("registro"));
        boolean generaInstancia = toBoolean((String)vo.getAtributo("instancia"));
        boolean generaTramite = toBoolean((String)vo.getAtributo("gTramite"));
        boolean desdeTramite = toBoolean((String)vo.getAtributo("dTramite"));
        String instrucciones = (String)vo.getAtributo("instruc");
        boolean visible = toBoolean((String)vo.getAtributo("visible"));
        boolean cerrarT1 = toBoolean((String)vo.getAtributo("cerrarT1"));
        int tipoFirma = Integer.parseInt((String)vo.getAtributo("tipoFirma"));
        String unidadOrigenRegistro = (String)vo.getAtributo("unidadRegOrigen");
        String unidadDestinoRegistro = (String)vo.getAtributo("unidadRegDestino");
        // Arguments are positional and many are adjacent booleans or strings, so cerrarT1 placed
        // before generaTramite and desdeTramite must match the constructor's parameter order. A
        // swap still compiles but silently mixes the flags.
        return new DefinicionFormularioVO(codigo,codigoVisible,version,nombre,formRaiz,tipo,area,fecAlta,fecBaja,
                                          accesoUnidades,tipoDemandante,procedimiento,generaRegistro,generaInstancia,cerrarT1,
                                          generaTramite,desdeTramite,instrucciones,visible,tipoFirma,unidadOrigenRegistro,unidadDestinoRegistro);
		}catch (Exception e) {
			throw new InternalErrorException(e);
		}
	}

	/**
	 * Builds a reduced DefinicionFormularioVO for each form in the Vector, keeping its order and
	 * passing null for the last three constructor arguments. An empty Vector gives an empty list.
	 */
	public Collection buscarSolicitudesPorUsuario(UsuarioVO usuario)
			throws InternalErrorException {
		try {
		FormulariosDAO dao = FormulariosDAO.getInstance();
		Vector forms = dao.getListaFormulariosTipo0(params);
		ArrayList rdo = new ArrayList ();
        for (int j=0; j<forms.size(); j++){
        	GeneralValueObject gvo = (GeneralValueObject) forms.get(j);
            int codigo = Integer.parseInt((String)gvo.getAtributo("codForm"));
            String codigoVisible = (String)gvo.getAtributo("codVisibleForm");
            int version= Integer.parseInt((String)gvo.getAtributo("versionForm"));
            Calendar fecAlta = DateOperations.toCalendar((String)gvo.getAtributo("fechaAltaForm"),"dd/MM/yyyy");
            String nombre = (String)gvo.getAtributo("descForm");
		    rdo.add(new DefinicionFormularioVO(codigo,codigoVisible,version,nombre,fecAlta,null,null,null));
        }
        return rdo;
		}
		catch (Exception e) { throw new InternalErrorException(e);}
	}
        /**
         * Returns a stored template file: tipo 0 asks for "p1" and any other value, such as 1 or
         * -1, asks for "p2". There is no try block here, so runtime exceptions from
         * FichaFormularioDAO reach the caller unwrapped.
         */
        public byte[] getPlantillaFormulario(int tipo, int codigo){    
            byte[] rdo;
            if (tipo == 0)
                rdo = FichaFormularioDAO.getInstance().getFicheroFormulario(String.valueOf(codigo),"p1", this.params);
            else rdo = FichaFormularioDAO.getInstance().getFicheroFormulario(String.valueOf(codigo),"p2", this.params);
            return rdo;
        }

	public Collection findTramitesOfDefForm(int codigo)
			throws InternalErrorException {
		try {
		String fdfCod = String.valueOf(codigo);
		// Obtenemos todos los tramites de una definición de formulario
	    // La organizacion se toma de la configuracion cargada o, si no hay, del parametro
	    String organizacion = "";
	    // The static organizacion value is used when it is non-null and non-empty; otherwise the
	    // configuration parameter is read. Either way it must parse as an int, or the method fails
	    // with InternalErrorException.
	    if (ConfigurationParametersManager.organizacion != null && !ConfigurationParametersManager.organizacion.equals(""))
	      organizacion = ConfigurationParametersManager.organizacion;
	    else
	      organizacion = ConfigurationParametersManager.getParameter("organizacion");
		FichaFormularioDAO dao = FichaFormularioDAO.getInstance();
		Vector tramites = dao.cargarTramitesFormulario(fdfCod,Integer.parseInt(organizacion),params);
		ArrayList rdo = new ArrayList ();
        for (int i=0; i<tramites.size(); i++){
        	GeneralValueObject vo = (GeneralValueObject) tramites.get(i);
        	int codFormulario = Integer.parseInt((String)vo.getAtributo("formulario"));
        	int codTramite = Integer.parseInt((String)vo.getAtributo("codTramite"));
        	String procedimiento = (String)vo.getAtributo("procedimiento");
            String estado = (String) vo.getAtributo("estado");
            String tipo = (String) vo.getAtributo("relacion");
            // Each key combines the step code, the organisation used for the query and the row's
            // procedure, so all returned keys share one organisation.
            rdo.add(new DTramiteDFormularioVO(codFormulario,new DefinicionTramiteKey(codTramite,Integer.parseInt(organizacion),procedimiento),estado,tipo));
		}
        return rdo;
		}
		catch (Exception e) { throw new InternalErrorException(e);}
	}

}
