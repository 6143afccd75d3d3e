/*
 * Pairs a signature record with the user record that goes with it in one holder filled by the
 * constructor and read through getters.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.vo;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;

public class FirmaCVO {
	
	private FirmaVO firma;
	private UsuarioVO usuario;

	public FirmaCVO(FirmaVO firma, UsuarioVO usuario) {
		this.firma=firma;
		this.usuario=usuario;
	}
	
	public FirmaVO getFirma() {
		return firma;
	}
	public UsuarioVO getUsuario() {
		return usuario;
	}

}
