/*
 * Stand-in (stubs/) for the unit DAO of the outside "agora" business layer: reads the units of A_UOR.
 */
package es.seltedor.agora.business.administracion.mantenimiento.persistence.manual;

import es.seltedor.agora.business.util.ConsultasAgora;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class UORsDAO {

    private static final String COLUMNAS = "SELECT UOR_COD, UOR_COD_VIS, UOR_PAD, UOR_NOM, UOR_FECHA_ALTA,"
            + " UOR_FECHA_BAJA, UOR_ESTADO, UOR_EMAIL FROM A_UOR ";

    private static UORsDAO instance = new UORsDAO();

    public static UORsDAO getInstance() {
        return instance;
    }

    /** La unidad en alta con ese código visible, o null. */
    public UORDTO getUORPorCodigoVisible(String codigoVisible, String[] params) {
        return primera(ConsultasAgora.consultar(params, COLUMNAS + "WHERE UOR_COD_VIS=? AND UOR_ESTADO='A'", codigoVisible));
    }

    /** La unidad en alta con ese nombre, o null. */
    public UORDTO getUORPorNombre(String nombre, String[] params) {
        return primera(ConsultasAgora.consultar(params, COLUMNAS + "WHERE UOR_NOM=? AND UOR_ESTADO='A'", nombre));
    }

    /** Todas las versiones de la unidad con ese código. */
    public Vector getListaUORsPorCodigo(int codigo, String[] params) {
        Vector<UORDTO> uors = new Vector<UORDTO>();
        for (Map<String, Object> fila : ConsultasAgora.consultar(params, COLUMNAS + "WHERE UOR_COD=?", codigo)) {
            uors.add(aUOR(fila, "UOR_"));
        }
        return uors;
    }

    private static UORDTO primera(List<Map<String, Object>> filas) {
        return filas.isEmpty() ? null : aUOR(filas.get(0), "UOR_");
    }

    /** Una fila de A_UOR (prefijo UOR_) o de A_CAR (prefijo CAR_) como UORDTO. */
    static UORDTO aUOR(Map<String, Object> fila, String prefijo) {
        UORDTO uor = new UORDTO();
        uor.setUor_cod(ConsultasAgora.texto(fila.get(prefijo + "COD")));
        uor.setUor_cod_vis(ConsultasAgora.texto(fila.get(prefijo + "COD_VIS")));
        uor.setUor_pad(ConsultasAgora.texto(fila.get(prefijo + "PAD")));
        uor.setUor_nom(ConsultasAgora.texto(fila.get(prefijo + "NOM")));
        uor.setUor_fecha_alta(ConsultasAgora.texto(fila.get(prefijo + "FECHA_ALTA")));
        uor.setUor_fecha_baja(ConsultasAgora.texto(fila.get(prefijo + "FECHA_BAJA")));
        uor.setUor_estado(ConsultasAgora.texto(fila.get(prefijo + "ESTADO")));
        uor.setUor_email(ConsultasAgora.texto(fila.get(prefijo + "EMAIL")));
        return uor;
    }
}
