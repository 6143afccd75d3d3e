/*
 * Stand-in (stubs/) for the permission manager of the outside "agora" business layer: the units and
 * cargos of a user, from USUARIO_TEMP_PERMISOS with A_UOR and A_CAR.
 */
package es.seltedor.agora.business.usuariosforms.persistence;

import es.seltedor.agora.business.usuariosforms.UsuariosFormsPermisosVO;
import es.seltedor.agora.business.util.ConsultasAgora;

import java.util.Map;
import java.util.Vector;

public class UsuariosFormsPermisosManager {

    private static final String CONSULTA = "SELECT USU_UOR_LOGIN, UOR_COD, UOR_COD_VIS, UOR_NOM, CAR_COD_VIS, CAR_NOM"
            + " FROM USUARIO_TEMP_PERMISOS JOIN A_UOR ON UOR_COD=USU_UOR_COD AND UOR_ESTADO='A'"
            + " JOIN A_CAR ON CAR_COD=USU_UOR_CARGO WHERE USU_UOR_LOGIN=? ";

    private static UsuariosFormsPermisosManager instance = new UsuariosFormsPermisosManager();

    public static UsuariosFormsPermisosManager getInstance() {
        return instance;
    }

    public Vector obtenerListaPermisosUsuario(String login, String[] params) {
        return permisos(params, CONSULTA + "ORDER BY UOR_COD", login);
    }

    /** Solo los permisos con los que F_RESTRICCION deja enviar ese formulario. */
    public Vector obtenerListaPermisosUsuarioEnviarFormulario(String codFormulario, String login, String[] params) {
        return permisos(params, CONSULTA + "AND EXISTS (SELECT 1 FROM F_RESTRICCION WHERE R_FORM=? AND R_UOR=USU_UOR_COD"
                + " AND (R_CAR=0 OR R_CAR=USU_UOR_CARGO)) ORDER BY UOR_COD", login, codFormulario);
    }

    private static Vector permisos(String[] params, String sql, Object... valores) {
        Vector<UsuariosFormsPermisosVO> permisos = new Vector<UsuariosFormsPermisosVO>();
        for (Map<String, Object> fila : ConsultasAgora.consultar(params, sql, valores)) {
            UsuariosFormsPermisosVO vo = new UsuariosFormsPermisosVO();
            vo.setLoginUsuarioPermiso(ConsultasAgora.texto(fila.get("USU_UOR_LOGIN")));
            vo.setCodUnidadOrganicaPermiso(ConsultasAgora.texto(fila.get("UOR_COD")));
            vo.setCodVisibleUnidadOrganicaPermiso(ConsultasAgora.texto(fila.get("UOR_COD_VIS")));
            vo.setNombreUnidadOrganicaPermiso(ConsultasAgora.texto(fila.get("UOR_NOM")));
            vo.setCodVisibleCargoPermiso(ConsultasAgora.texto(fila.get("CAR_COD_VIS")));
            vo.setNombreCargoPermiso(ConsultasAgora.texto(fila.get("CAR_NOM")));
            permisos.add(vo);
        }
        return permisos;
    }
}
