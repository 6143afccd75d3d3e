/*
 * Pairs a CROTramiteVO procedure with the collection of its attachments.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.vo;

import java.util.Collection;

import org.sw.tramite.datos.CROTramiteVO;

public class TramiteConAdjCVO {
	CROTramiteVO tramite;
	Collection adjuntos;
	
	public TramiteConAdjCVO(CROTramiteVO tramite, Collection adjuntos){
		this.tramite = tramite;
		this.adjuntos = adjuntos;
	}

	public CROTramiteVO getTramite() {
		return tramite;
	}

	/**
	 * Returns null for both a null and an empty collection, so callers need only a null check to
	 * detect no attachments.
	 */
	public Collection getAdjuntos() {
		if(adjuntos==null || adjuntos.isEmpty())
			return null;
		return adjuntos;
	}	
}
