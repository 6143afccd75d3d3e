/*
 * Stand-in (stubs/) for the outside case-management (tramitación) web service, in process: it reads the
 * step occurrences of a case file from E_CRO, closes a step occurrence (and the case file, E_EXP, when
 * none is left open) and stores a generic field of a step in E_TTLT.
 */
package org.sw.tramite.servicios;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.sw.tramite.datos.CROTramiteVO;
import org.sw.tramite.datos.SalidaBoolean;

/**
 * Unlike a SOAP binding stub, which sends each call to the service endpoint, this one never
 * contacts an endpoint: each method runs SQL on the local database through ConexionSGE, and
 * setTimeout ignores its argument.
 */
public class WSTramitacionImplSoapBindingStub {

    /** In process there is no call to time out. */
    public void setTimeout(int timeout) {
    }

    public CROTramiteVO[] getTramiteExpediente(String numExpediente, String organizacion) throws RemoteException {
        String sql = "SELECT CRO_MUN, CRO_PRO, CRO_EJE, CRO_NUM, CRO_TRA, CRO_OCU, TML_VALOR,"
                + " TO_CHAR(CRO_FEI,'DD/MM/YYYY HH24:MI:SS') AS FEI, TO_CHAR(CRO_FEF,'DD/MM/YYYY HH24:MI:SS') AS FEF, TRA_VIS_INTERNET"
                + " FROM E_CRO JOIN E_TRA ON TRA_MUN=CRO_MUN AND TRA_PRO=CRO_PRO AND TRA_COD=CRO_TRA"
                + " LEFT JOIN E_TML ON TML_MUN=CRO_MUN AND TML_PRO=CRO_PRO AND TML_TRA=CRO_TRA AND TML_CMP='NOM'"
                + " WHERE CRO_NUM=? AND CRO_MUN=? ORDER BY CRO_FEI, CRO_TRA, CRO_OCU";
        try (Connection con = ConexionSGE.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, numExpediente);
            ps.setString(2, organizacion);
            List<CROTramiteVO> tramites = new ArrayList<CROTramiteVO>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    CROTramiteVO tramite = new CROTramiteVO();
                    tramite.setCodMunicipio(rs.getString("CRO_MUN"));
                    tramite.setCodProcedimiento(rs.getString("CRO_PRO"));
                    tramite.setAno(rs.getString("CRO_EJE"));
                    tramite.setNumero(rs.getString("CRO_NUM"));
                    tramite.setCodTramite(rs.getString("CRO_TRA"));
                    tramite.setOcurrencia(rs.getString("CRO_OCU"));
                    tramite.setNombreTramite(rs.getString("TML_VALOR"));
                    tramite.setFechaInicio(rs.getString("FEI"));
                    tramite.setFechaFin(rs.getString("FEF"));
                    tramite.setVisibleInternet(rs.getBoolean("TRA_VIS_INTERNET"));
                    tramites.add(tramite);
                }
            }
            return tramites.toArray(new CROTramiteVO[tramites.size()]);
        } catch (Exception e) {
            throw new RemoteException("Error en el servicio de tramitación", e);
        }
    }

    /**
     * Cierra la ocurrencia abierta del trámite; si el expediente no tiene ya ninguna abierta, lo
     * finaliza y lo avisa con la incidencia "Expediente Finalizado".
     */
    public SalidaBoolean finalizarTramiteResolucion(String codUsuario, boolean aceptado, String municipio,
            String procedimiento, String ejercicio, String numExpediente, String codTramite, String ocurrencia,
            String organizacion) throws RemoteException {
        SalidaBoolean salida = new SalidaBoolean();
        List<String> incidencias = new ArrayList<String>();
        try (Connection con = ConexionSGE.getConnection()) {
            try (PreparedStatement ps = con.prepareStatement("UPDATE E_CRO SET CRO_FEF=CURRENT_TIMESTAMP(0), CRO_USF=?"
                    + " WHERE CRO_MUN=? AND CRO_PRO=? AND CRO_EJE=? AND CRO_NUM=? AND CRO_TRA=? AND CRO_OCU=? AND CRO_FEF IS NULL")) {
                ps.setString(1, codUsuario);
                ps.setString(2, municipio);
                ps.setString(3, procedimiento);
                ps.setString(4, ejercicio);
                ps.setString(5, numExpediente);
                ps.setString(6, codTramite);
                ps.setString(7, ocurrencia);
                if (ps.executeUpdate() == 0) {
                    salida.setResultado(Boolean.FALSE);
                    salida.setIncidencias(new String[] {"Trámite " + codTramite + " no abierto en el expediente " + numExpediente});
                    return salida;
                }
            }
            boolean quedanAbiertos;
            try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM E_CRO WHERE CRO_MUN=? AND CRO_NUM=? AND CRO_FEF IS NULL")) {
                ps.setString(1, municipio);
                ps.setString(2, numExpediente);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    quedanAbiertos = rs.getInt(1) > 0;
                }
            }
            if (!quedanAbiertos) {
                try (PreparedStatement ps = con.prepareStatement("UPDATE E_EXP SET EXP_FEF=CURRENT_TIMESTAMP(0) WHERE EXP_MUN=? AND EXP_NUM=?")) {
                    ps.setString(1, municipio);
                    ps.setString(2, numExpediente);
                    ps.executeUpdate();
                }
                incidencias.add("Expediente Finalizado");
            }
        } catch (Exception e) {
            throw new RemoteException("Error en el servicio de tramitación", e);
        }
        salida.setResultado(Boolean.TRUE);
        salida.setIncidencias(incidencias.toArray(new String[incidencias.size()]));
        return salida;
    }

    /** Guarda el valor del campo de la ocurrencia del trámite, sustituyendo el anterior. */
    public void grabarCampoGenerico(String municipio, String ejercicio, String numExpediente, String codTramite,
            String ocurrencia, String procedimiento, String campo, String valor, String organizacion) throws RemoteException {
        String[] clave = {municipio, procedimiento, ejercicio, numExpediente, codTramite, ocurrencia, campo};
        try (Connection con = ConexionSGE.getConnection()) {
            try (PreparedStatement ps = con.prepareStatement("DELETE FROM E_TTLT WHERE TTLT_MUN=? AND TTLT_PRO=? AND TTLT_EJE=?"
                    + " AND TTLT_NUM=? AND TTLT_TRA=? AND TTLT_OCU=? AND TTLT_COD=?")) {
                for (int i = 0; i < clave.length; i++) {
                    ps.setString(i + 1, clave[i]);
                }
                ps.executeUpdate();
            }
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO E_TTLT (TTLT_MUN, TTLT_PRO, TTLT_EJE, TTLT_NUM,"
                    + " TTLT_TRA, TTLT_OCU, TTLT_COD, TTLT_VALOR) VALUES (?,?,?,?,?,?,?,?)")) {
                for (int i = 0; i < clave.length; i++) {
                    ps.setString(i + 1, clave[i]);
                }
                ps.setString(8, valor);
                ps.executeUpdate();
            }
        } catch (Exception e) {
            throw new RemoteException("Error en el servicio de tramitación", e);
        }
    }
}
