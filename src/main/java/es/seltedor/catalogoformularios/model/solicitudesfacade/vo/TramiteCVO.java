/*
 * Pairs a processed-procedure key with its name, both set in the constructor and read through
 * getters.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.vo;

import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;

public class TramiteCVO {
	TramiteTramitadoKey clave;
	String nombre;
	
	public TramiteCVO(TramiteTramitadoKey clave, String nombre){
		this.clave = clave;
		this.nombre = nombre;
	}

	public TramiteTramitadoKey getClave() {
		return clave;
	}

	public String getNombre() {
		return nombre;
	}
	
	
}
