/*
 * Reads and removes the form permissions of a login through the UsuariosFormsPermisosManager and
 * UsuariosFormsPermisosDAO singletons, passing the seven-slot params array built in the
 * constructor. The two read methods turn a null result into InstanceNotFoundException keyed by the
 * login and wrap any other failure in InternalErrorException. The delete method reports failure
 * through its int result instead of throwing.
 */
package es.seltedor.catalogoformularios.model.usuario.dao;

import es.seltedor.agora.business.usuariosforms.persistence.UsuariosFormsPermisosManager;
import es.seltedor.agora.business.usuariosforms.persistence.manual.UsuariosFormsPermisosDAO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;

import java.util.Vector;

public class AdaptadorUsuariosFormsPermisosDAO  {
    
     // Array con los parametros generales de la conexion ===========
     private String[] params;

     public AdaptadorUsuariosFormsPermisosDAO () {
        params = new String[7];
        Config m_ConfigTechnical = ConfigServiceHelper.getConfig("techserver"); 
        params[0] = m_ConfigTechnical.getString("CON.gestor");
        for (int i=1;i<6;i++) params[i] = null;
        params[6] = ConfigurationParametersManager.nameDataSource;        

    }

     public Vector getListaPermisosUsuario(String login) throws
            InternalErrorException, InstanceNotFoundException {

        // The initial empty Vector is replaced by the manager's result. Only a null result counts
        // as not found; an empty list is returned as it is.
        Vector listaPermisos = new Vector();
        try {
            UsuariosFormsPermisosManager usuPermisosManager=UsuariosFormsPermisosManager.getInstance();
            listaPermisos = usuPermisosManager.obtenerListaPermisosUsuario(login, params);
            if (listaPermisos == null) {
                throw new InstanceNotFoundException(login,
                        Vector.class.getName());
            }
            return listaPermisos;
        } catch (InstanceNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    } 

     public Vector getListaPermisosUsuarioEnviarFormulario(String codFormulario,String login) throws
            InternalErrorException, InstanceNotFoundException {

        Vector listaPermisos = new Vector();
        try {
            UsuariosFormsPermisosManager usuPermisosManager=UsuariosFormsPermisosManager.getInstance();
            // This follows the same contract as getListaPermisosUsuario with the form code added.
            // The not-found exception still carries the login rather than the form code.
            listaPermisos = usuPermisosManager.obtenerListaPermisosUsuarioEnviarFormulario(codFormulario,login, params);
            if (listaPermisos == null) {
                throw new InstanceNotFoundException(login,
                        Vector.class.getName());
            }
            return listaPermisos;
        } catch (InstanceNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    } 


    
    /**
     * Returns the value from the DAO delete, or -1 when it throws, after printing the stack trace.
     * Because the return sits inside finally, no exception of any kind leaves this method.
     */
    public int eliminarPermisosUsuario(String loginUsuario)  {

        UsuariosFormsPermisosDAO usuPermisosDAO=UsuariosFormsPermisosDAO.getInstance();

        int resultado=0;
         try {
             resultado=usuPermisosDAO.eliminarPermisosUsuario(loginUsuario,params);
         } catch (Exception ce) {
            resultado = -1;
            ce.printStackTrace();

        } finally {
            return resultado;
        }
    }
}
