/*
 * Bundles a FormularioTramitadoVO with a TramiteVO, plus a UsuarioVO that only setUsuario fills.
 * It also offers the TramiteVO start date reformatted for display.
 */
package es.seltedor.catalogoformularios.model.solicitudes.vo;

import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;
import es.seltedor.catalogoformularios.util.DateOperations;

import java.text.ParseException;
import java.util.Calendar;

import org.sw.tramite.datos.TramiteVO;

public class FirmasPendientesVO {

    private FormularioTramitadoVO formulario;
    private TramiteVO tramite;
    private UsuarioVO usuario;

    public FirmasPendientesVO(FormularioTramitadoVO formulario, TramiteVO tramite) {
        this.formulario = formulario;
        this.tramite = tramite;
    }

    public FormularioTramitadoVO getFormulario() {
        return formulario;
    }

    public TramiteVO getTramite() {
        return tramite;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }


    /**
     * Parses getFechaInicio() with the DATETIME pattern and reprints it as day/month/year with
     * 24-hour time. If parsing throws ParseException, the stored string is returned unchanged, so
     * a badly formed date is shown as it is stored.
     */
    public String getFechaAsignacion() {
        try {
            Calendar date = DateOperations.toCalendar(tramite.getFechaInicio(), DateOperations.DATETIME);
            return DateOperations.toString(date, "dd/MM/yyyy HH:mm:ss");
        } catch (ParseException e) {
            return tramite.getFechaInicio();
        }
    }

}
