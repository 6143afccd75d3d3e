package es.seltedor.catalogoformularios.model.solicitudesfacade.actions.adjuntos;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.InstanciaKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.model.tramite.dao.SQLTramiteDAO;
import es.seltedor.catalogoformularios.model.usuario.dao.AdaptadorUORsDAO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.LocalizedException;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transactional action that stores a new attachment form built from a DatosFormularioPDF. Warnings
 * raised while saving are collected in avisos for the caller.
 */
public class GuardarNuevoAdjunto implements TransactionalPlainAction {

	private DatosFormularioPDF xml;
	private ArrayList<LocalizedException> avisos;
	private UORDTO uorDemandante;

	public GuardarNuevoAdjunto(DatosFormularioPDF xml) {
		this.xml=xml;
		this.avisos=new ArrayList<LocalizedException>();
		this.uorDemandante=null;
	}

	/**
	 * This is null until execute finds the demandante's visible code, and it stays null if that
	 * code no longer exists.
	 */
	public UORDTO getUorDemandante() {
		return uorDemandante;
	}
	/**
	 * This returns the live list. It is empty when the demandante was resolved.
	 */
	public ArrayList getAvisos() {
		return avisos;
	}

	public Object execute(Connection con) throws InternalErrorException {

		int definicionFormulario=this.xml.getDatosDefinicion().codigo;
		String estado=FormularioTramitadoVO.PENDIENTE;
		String codVisDemandante=this.xml.getDatosDefinicion().codVisDemandante;
		// grupoNivel2 must hold a numeric code. Otherwise Integer.parseInt throws
		// NumberFormatException, which is not caught here.
		int demandante=Integer.parseInt(this.xml.getDatosUsuario().getGrupoNivel2());  //Por defecto le asociamos el departamento del usuario.
		AdaptadorUORsDAO uorsDao=new AdaptadorUORsDAO();
		
		//Comprobamos si el código visible del demandante del formulario existe aún, y si no es así, se lo asignamos
		//al formulario el departamento que tenía el usuario y ponemos el estado del formulario erróneo para que lo
		//pueda rectificar el usuario.
		try {
			this.uorDemandante=uorsDao.findByCodigoVisible(codVisDemandante);
			demandante=Integer.parseInt(uorDemandante.getUor_cod());
		} catch (InstanceNotFoundException e) {
			// demandante still holds the user's department from above. The warning therefore
			// carries the missing visible code and the code that replaced it.
			estado=FormularioTramitadoVO.ERRONEO;			
			Object params[]=new Object[2];
			params[0]=codVisDemandante;
			params[1]=new Integer(demandante);
			LocalizedException warning = new LocalizedException("Error.Demandante.Sustituido",params);
			this.avisos.add(warning);
			Log log=LogFactory.getLog(ConfigurationParametersManager.categoryLog);
			log.error(warning.getLocalizedMessage());
		}			

		// getDatosFormulario() creates an empty DatosFormularioCVO when the XML had no formulario
		// element. In that case raiz, asunto, numInstancia and procTramite are null.
		String formRaiz=this.xml.getDatosFormulario().raiz;
		String tipo=this.xml.getDatosDefinicion().tipo;
		String codUsu=this.xml.getDatosUsuario().getLogin();
		// The same Calendar is used as both the creation and the last-modification date, so the
		// two are equal on a new form.
		Calendar fecha=Calendar.getInstance();
		InstanciaKey instKey=null;
		if (this.xml.getDatosFormulario().numInstancia != null){
			instKey=new InstanciaKey
				(	this.xml.getDatosFormulario().munInstancia,
					this.xml.getDatosFormulario().ejerInstancia,
					this.xml.getDatosFormulario().numInstancia
				);
		}
		String asunto=this.xml.getDatosFormulario().asunto;
		String datos=this.xml.toTextXML();
		String procedimiento=this.xml.getDatosDefinicion().procedimiento;
		SQLTramiteDAO tdao=new SQLTramiteDAO();
		String alias=tdao.getAliasProcedimiento(con, procedimiento);
		System.out.println("---GuardarNuevoAdjutno:alias="+alias);

		FormularioTramitadoVO form=new FormularioTramitadoVO(
			null,  //codigo
			definicionFormulario,  //definicion
			demandante,  //demandante
			0,  //fase
			null,  //FormularioTramitadoKey maestro
			asunto,  //asunto
			formRaiz,  //formRaiz
			tipo,  //tipo
			codUsu,  //codUsuario
			null,  //fecha de envio (todavía no lo han enviado)
			instKey,  //InstanciaKey - la clave de instancia de proc. gen. a la que está asociada.
			fecha,  //fecha de creación
			null,  //fecha de aceptación (todavía no lo han aceptado en modo firma)
			fecha,  //fecha última modificación
			estado,
			datos
		);
		SQLFormularioTramitadoDAO dao=new SQLFormularioTramitadoDAO();
		// The stored name joins the alias and the definition name with " - ". For example, "ABC"
		// and "Solicitud" give "ABC - Solicitud".
		form=dao.nuevo(con,form,this.xml.getDatosDefinicion().version,alias+" - "+this.xml.getDatosDefinicion().nombre,this.xml.getDatosDefinicion().codigoVisible);
		if (this.xml.getDatosFormulario().procTramite != null){
			TramiteTramitadoKey tramite=new TramiteTramitadoKey(
				this.xml.getDatosFormulario().munInstancia,
				this.xml.getDatosFormulario().procTramite,
				this.xml.getDatosFormulario().ejerInstancia,
				this.xml.getDatosFormulario().numInstancia,
				this.xml.getDatosFormulario().codTramite,
				this.xml.getDatosFormulario().ocuTramite
			);
			// This needs the code assigned by nuevo, so it must run after it.
			dao.addTramite(con,form.getCodigo(),tramite);
		}
		return form;  //Devolvemos el VO ya cargado con todos los datos, incluido el código del adjunto que se ha creado.
	}
	
}
