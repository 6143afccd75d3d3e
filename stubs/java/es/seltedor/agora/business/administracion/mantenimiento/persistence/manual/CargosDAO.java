/*
 * Stand-in (stubs/) for the cargo DAO of the outside "agora" business layer: reads a cargo of A_CAR into
 * a UORDTO, as its callers expect.
 */
package es.seltedor.agora.business.administracion.mantenimiento.persistence.manual;

import es.seltedor.agora.business.util.ConsultasAgora;

import java.util.List;
import java.util.Map;

public class CargosDAO {

    private static CargosDAO instance = new CargosDAO();

    public static CargosDAO getInstance() {
        return instance;
    }

    /** El cargo con ese código visible, o null. */
    public UORDTO getCargoPorCodigoVisible(String codigoVisible, String[] params) {
        List<Map<String, Object>> filas = ConsultasAgora.consultar(params, "SELECT CAR_COD, CAR_COD_VIS, CAR_PAD,"
                + " CAR_NOM, CAR_FECHA_ALTA, CAR_FECHA_BAJA, CAR_ESTADO FROM A_CAR WHERE CAR_COD_VIS=?", codigoVisible);
        return filas.isEmpty() ? null : UORsDAO.aUOR(filas.get(0), "CAR_");
    }
}
