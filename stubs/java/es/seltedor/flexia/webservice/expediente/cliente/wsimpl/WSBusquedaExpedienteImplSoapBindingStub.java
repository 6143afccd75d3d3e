/*
 * Stand-in (stubs/) for the outside case-file search web service, in process: it finds the case files of
 * E_EXP by the interested party's document, or those with a step processed by a unit (E_CRO.CRO_UTR),
 * each with its steps.
 */
package es.seltedor.flexia.webservice.expediente.cliente.wsimpl;

import es.seltedor.flexia.webservice.expediente.cliente.wto.CriteriosBusquedaExpedienteVO;
import es.seltedor.flexia.webservice.expediente.cliente.wto.DatosExpedienteVO;
import es.seltedor.flexia.webservice.expediente.cliente.wto.DatosTramiteVO;
import es.seltedor.flexia.webservice.expediente.cliente.wto.SalidaWSBusquedaExpedienteVO;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.sw.tramite.servicios.ConexionSGE;

public class WSBusquedaExpedienteImplSoapBindingStub {

    /** In process there is no call to time out. */
    public void setTimeout(int timeout) {
    }

    public SalidaWSBusquedaExpedienteVO buscarExpedientes(CriteriosBusquedaExpedienteVO criterios, String organizacion)
            throws RemoteException {
        String sql = "SELECT EXP_NUM, PRO_DES, EXP_ASU, EXP_OBS, EXP_FEI, EXP_FEF FROM E_EXP"
                + " LEFT JOIN E_PRO ON PRO_MUN=EXP_MUN AND PRO_COD=EXP_PRO WHERE EXP_MUN=? AND ";
        String valor;
        if (criterios.getNumDocInteresado() != null) {
            sql += "EXP_DOC_INT=?";
            valor = criterios.getNumDocInteresado();
        } else {
            sql += "EXISTS (SELECT 1 FROM E_CRO WHERE CRO_MUN=EXP_MUN AND CRO_NUM=EXP_NUM AND CRO_UTR=?)";
            valor = criterios.getCodUor();
        }
        List<DatosExpedienteVO> expedientes = new ArrayList<DatosExpedienteVO>();
        try (Connection con = ConexionSGE.getConnection(); PreparedStatement ps = con.prepareStatement(sql + " ORDER BY EXP_FEI, EXP_NUM")) {
            ps.setString(1, organizacion);
            ps.setString(2, valor);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DatosExpedienteVO expediente = new DatosExpedienteVO();
                    expediente.setNumExpediente(rs.getString("EXP_NUM"));
                    expediente.setDesProcedimiento(rs.getString("PRO_DES"));
                    expediente.setAsuntoExpediente(rs.getString("EXP_ASU"));
                    expediente.setObservaciones(rs.getString("EXP_OBS"));
                    expediente.setFechaInicio(ConexionSGE.calendario(rs.getTimestamp("EXP_FEI")));
                    expediente.setFechaFinalizacion(ConexionSGE.calendario(rs.getTimestamp("EXP_FEF")));
                    expediente.setTramites(tramites(con, organizacion, expediente.getNumExpediente()));
                    expedientes.add(expediente);
                }
            }
        } catch (Exception e) {
            throw new RemoteException("Error en el servicio de búsqueda de expedientes", e);
        }
        SalidaWSBusquedaExpedienteVO salida = new SalidaWSBusquedaExpedienteVO();
        salida.setExpedientes(expedientes.toArray(new DatosExpedienteVO[expedientes.size()]));
        return salida;
    }

    private DatosTramiteVO[] tramites(Connection con, String organizacion, String numExpediente) throws Exception {
        List<DatosTramiteVO> tramites = new ArrayList<DatosTramiteVO>();
        try (PreparedStatement ps = con.prepareStatement("SELECT TML_VALOR, UOR_NOM, CRO_FEI, CRO_FEF FROM E_CRO"
                + " LEFT JOIN E_TML ON TML_MUN=CRO_MUN AND TML_PRO=CRO_PRO AND TML_TRA=CRO_TRA AND TML_CMP='NOM'"
                + " LEFT JOIN A_UOR ON UOR_COD=CRO_UTR AND UOR_ESTADO='A'"
                + " WHERE CRO_MUN=? AND CRO_NUM=? ORDER BY CRO_FEI, CRO_TRA, CRO_OCU")) {
            ps.setString(1, organizacion);
            ps.setString(2, numExpediente);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DatosTramiteVO tramite = new DatosTramiteVO();
                    tramite.setNombreTramite(rs.getString("TML_VALOR"));
                    tramite.setDescripcionUor(rs.getString("UOR_NOM"));
                    tramite.setFechaInicio(ConexionSGE.calendario(rs.getTimestamp("CRO_FEI")));
                    tramite.setFechaFin(ConexionSGE.calendario(rs.getTimestamp("CRO_FEF")));
                    tramites.add(tramite);
                }
            }
        }
        return tramites.toArray(new DatosTramiteVO[tramites.size()]);
    }
}
