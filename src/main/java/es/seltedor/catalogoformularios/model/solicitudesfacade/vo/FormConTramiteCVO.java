/*
 * Pairs a processed form with its procedure step data in one holder; both fields are
 * package-private and not final, so code in this package can still reassign them.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.vo;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;

public class FormConTramiteCVO {

	FormularioTramitadoVO formulario;
	TramiteCVO tramite;
	
	public FormConTramiteCVO(FormularioTramitadoVO formulario, TramiteCVO tramite) {
		this.tramite=tramite;
		this.formulario=formulario;
	}

	public FormularioTramitadoVO getFormulario() {
		return formulario;
	}
	public TramiteCVO getTramite() {
		return tramite;
	}

}
