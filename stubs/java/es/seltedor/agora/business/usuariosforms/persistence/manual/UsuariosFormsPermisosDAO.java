/*
 * Stand-in (stubs/) for the permission DAO of the outside "agora" business layer: deletes the permissions
 * of a user from USUARIO_TEMP_PERMISOS.
 */
package es.seltedor.agora.business.usuariosforms.persistence.manual;

import es.seltedor.agora.business.util.ConsultasAgora;

public class UsuariosFormsPermisosDAO {

    private static UsuariosFormsPermisosDAO instance = new UsuariosFormsPermisosDAO();

    public static UsuariosFormsPermisosDAO getInstance() {
        return instance;
    }

    public int eliminarPermisosUsuario(String login, String[] params) {
        return ConsultasAgora.actualizar(params, "DELETE FROM USUARIO_TEMP_PERMISOS WHERE USU_UOR_LOGIN=?", login);
    }
}
