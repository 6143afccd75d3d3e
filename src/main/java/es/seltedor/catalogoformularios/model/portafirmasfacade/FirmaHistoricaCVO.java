package es.seltedor.catalogoformularios.model.portafirmasfacade;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;

/**
 * Clase para mostrar el historico de firmas.
 * Contiene un formulario tramitado con la información del formulario, el usuario y un VO con la información de la firma.
 */
public class FirmaHistoricaCVO {
	/**
	 * All three references are set once in the constructor and never changed, as no setters exist.
	 */
	private FormularioTramitadoVO formulario;
	private UsuarioVO usuario;
	private FirmaVO firma;
               
        
        /**
         * Argument order differs from field order: firma comes first here, so callers must pass
         * the signature before the form and the user.
         */
        public FirmaHistoricaCVO (FirmaVO firma, FormularioTramitadoVO formulario, UsuarioVO usuario){
                this.formulario = formulario;
                this.usuario = usuario;
                this.firma = firma;
        }
        
        public FormularioTramitadoVO getFormulario () {
                return formulario;
        }
        
        public UsuarioVO getUsuario () {
                return usuario;
        }
        
        public FirmaVO getFirma () {
                return firma;
        }
}
