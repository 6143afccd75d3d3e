/*
 * Holds the outcome of sending a processed form: the form, the collection of procedures sent, how
 * many were sent and any warning text.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.vo;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;

import java.util.Collection;

public class RdoEnviarVO {	
	private FormularioTramitadoVO form;
	private Collection tramitesEnviados;
	/**
	 * Set once in the constructor from tramitesEnviados.size(), so later changes to that
	 * collection do not update it, and a null collection makes either constructor throw.
	 */
	private int numTramitesEnviados;
	private String mensajesWarning;
	
	/**
	 * This constructor leaves mensajesWarning null until setMensajesWarning is called.
	 */
	public RdoEnviarVO(FormularioTramitadoVO form,Collection tramitesEnviados){
		this.form = form;
		this.tramitesEnviados = tramitesEnviados;
		numTramitesEnviados = tramitesEnviados.size();		
	}
	
	public RdoEnviarVO(FormularioTramitadoVO form,Collection tramitesEnviados, String warnings){
		this.form = form;
		this.tramitesEnviados = tramitesEnviados;
		numTramitesEnviados = tramitesEnviados.size();
		mensajesWarning = warnings;
	}

	public String getMensajesWarning() {
		return mensajesWarning;
	}

	public void setMensajesWarning(String mensajesWarning) {
		this.mensajesWarning = mensajesWarning;
	}
		
	
	public FormularioTramitadoVO getForm() {
		return form;
	}

	public Collection getTramitesEnviados() {
		return tramitesEnviados;
	}

	public int getNumTramitesEnviados() {
		return numTramitesEnviados;
	}	
}
