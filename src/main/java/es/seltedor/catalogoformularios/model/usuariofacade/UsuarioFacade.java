package es.seltedor.catalogoformularios.model.usuariofacade;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.agora.business.usuariosforms.UsuariosFormsPermisosVO;
import es.seltedor.catalogoformularios.model.usuario.dao.AdaptadorPerfilDAO;
import es.seltedor.catalogoformularios.model.usuario.dao.AdaptadorUORsDAO;
import es.seltedor.catalogoformularios.model.usuario.dao.AdaptadorUsuariosFormsPermisosDAO;
import es.seltedor.catalogoformularios.model.usuario.dao.UsuarioDAO;
import es.seltedor.catalogoformularios.model.usuario.dao.UsuarioSgeDAO;
import es.seltedor.catalogoformularios.model.usuario.importData.accessImportDataUser;
import es.seltedor.catalogoformularios.model.usuario.vo.PerfilVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioSgeVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioInfoPermisosVO;
import es.seltedor.catalogoformularios.util.exceptions.ImportException;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.model.DefaultFacade;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.jaas.exception.ConfigAuthenticationException;
import es.seltedor.jaas.exception.ProcessAuthenticationException;
import es.seltedor.jaas.facade.AuthenticationFacade;
import es.seltedor.jaas.facade.AuthenticationModuleFacade;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facade de acceso a Usuarios
 */
public class UsuarioFacade extends DefaultFacade {

	/**
	 * A single DAO instance is shared by all facade instances and threads. It receives its
	 * connection on each call.
	 */
	private static UsuarioDAO dao = new UsuarioDAO();
        protected static  ResourceBundle config =	ResourceBundle.getBundle("common");
	/**
	 * Read once when the class loads. A missing "common" bundle or "esRevisor" key makes class
	 * initialisation fail.
	 */
	protected static String revisor = config.getString("esRevisor");
        
	public UsuarioFacade() throws InternalErrorException {
		super();
	}

	public UsuarioFacade(String organizacion) throws InternalErrorException {
		super(organizacion);
	}

	/**
	 * Obtiene los datos del usuario con el login proporcionado, junto con
	 * sus UORs y cargos segun sus permisos.
	 * @param login
	 * @return
	 * @throws InternalErrorException
         * @throws InstanceNotFoundException
	 *
	 */
	public UsuarioCVO loginUsuario(String login) throws InternalErrorException, InstanceNotFoundException {
            
            Connection con = null;
            
            try {
		con = dataSource.getConnection();
		UsuarioVO usuCatalogo = new UsuarioVO();
                
                    try {
                        usuCatalogo = dao.get(con, login);
                        System.out.println("entidad cod = " + usuCatalogo.getEntidadCod());
                    } catch (InstanceNotFoundException e) {
                        throw new InstanceNotFoundException(e.getKeyError(), login, "UOR Departamento");
                    }

                    // Obtener los permisos del usuario
                    AdaptadorUsuariosFormsPermisosDAO adaptadorPermisosUsuarioPortal = new AdaptadorUsuariosFormsPermisosDAO();
                    Vector listaPermisosUsuarioPortal = new Vector();
                    
                    try {
                        // Any failure reading the portal permissions is reported as
                        // InstanceNotFoundException rather than as an internal error.
                        listaPermisosUsuarioPortal = adaptadorPermisosUsuarioPortal.getListaPermisosUsuario(login);
                    } catch (Exception e) {
                        throw new InstanceNotFoundException("ErrorMessages.UorNotFound", login, "Permisos Usuario");
                    }

                    // Obtener la uor de departamento del los formularios a los que tiene acceso el usuario y el perfil
                    AdaptadorUORsDAO uorsDao = new AdaptadorUORsDAO();
                    ArrayList<UORDTO> listaUORS = new ArrayList<>();
                    ArrayList<PerfilVO> listaCargos = new ArrayList<>();
                    UORDTO uorPorDefectoUsuario = null;
                    PerfilVO cargoPorDefectoUsuario = null;
                    boolean usuarioTieneVariasUORS = false;
                    boolean esRevisor = false;
                    
                    // An empty permission list is rejected here, before the loop, so the defaults
                    // computed below are never left null because of missing permissions.
                    if (listaPermisosUsuarioPortal.size() == 0) {
                        // Usuario sin permisos
                        throw new InstanceNotFoundException("ErrorMessages.UorNotFound", "Usuario sin permisos", "UOR Departamento");
                    }

                    int i = 0;
                    // Every permission must resolve to both a UOR and a profile. The first one
                    // that fails aborts the whole login with InstanceNotFoundException, and no
                    // partial result is returned.
                    while (i < listaPermisosUsuarioPortal.size()){
                        UsuariosFormsPermisosVO usuarioFormsPermisosVO = (UsuariosFormsPermisosVO) listaPermisosUsuarioPortal.elementAt(i);
                        UORDTO uorDepartamento = null;
                        PerfilVO perfil = null;
                        try {
                            // Any failure of the lookup, not only "not found", is reported as a
                            // missing UOR with the visible code that failed.
                            uorDepartamento = uorsDao.findByCodigoVisible(usuarioFormsPermisosVO.getCodVisibleUnidadOrganicaPermiso());
                            listaUORS.add(uorDepartamento);
                        }  catch (Exception e) {
                            throw new InstanceNotFoundException("ErrorMessages.UorNotFound", usuarioFormsPermisosVO.getCodVisibleUnidadOrganicaPermiso(), "UOR Departamento");
                        }
                        // Obtener la lista de perfiles del usuario
                        try {
                            AdaptadorPerfilDAO perfilDao = new AdaptadorPerfilDAO();
                            // Any failure here, including a null profile reaching
                            // getCodigoVisible, is reported as PerfilNotFound for the permission's
                            // visible cargo code.
                            perfil = perfilDao.findByCodigoVisible(usuarioFormsPermisosVO.getCodVisibleCargoPermiso());
                            // The profile whose visible code equals the "esRevisor" entry of the
                            // "common" bundle marks the user as a reviewer. One matching
                            // permission is enough, and later permissions never reset the flag.
                            if(perfil.getCodigoVisible().equals(revisor)) 
                                esRevisor = true;
                            listaCargos.add(perfil);
                        }  catch (Exception e) {
                            throw new InstanceNotFoundException("ErrorMessages.PerfilNotFound", usuarioFormsPermisosVO.getCodVisibleCargoPermiso(), "Perfil");
                        }
                        
                        i++;
                    }
                    
                    // Obtener el uor de departamento por defecto del usuario (el primero de la lista)
                    if(listaUORS.size() > 0) uorPorDefectoUsuario = listaUORS.get(0);
                    // Obtener el cargo por defecto del usuario (el primero de la lista)
                    if(listaCargos.size() > 0) cargoPorDefectoUsuario = listaCargos.get(0); 
                    
                    // More than one UOR, even if repeated, counts as having several UORs.
                    // Duplicate permissions for the same UOR each add an entry to the list.
                    if(listaUORS.size() > 1) {
                        usuarioTieneVariasUORS = true;
                        log.debug("\n numero de Unidades organicas =" + listaUORS.size());
                    } 
               
                UsuarioSgeVO usuSge = null;
                // SGE data is optional. A missing user or any access error leaves usuSge null, and
                // the login still succeeds.
                try {
                    UsuarioSgeDAO daoSge = new UsuarioSgeDAO();
                    usuSge = daoSge.get(con, login);
                }catch (InstanceNotFoundException e) {
//                  No encontrado en BBDD de SGE.... continuaremos este proceso con 'usuSge = null' (= no hay datos de usuario en SGE)            
                    log.warn("No se ha encontrado en SGE un usuario con login '"+login+"'.");
                }catch (Exception e) {
//                  Error inesperado en el acceso a BBDD de SGE.... continuaremos este proceso con 'usuSge = null' (= no hay datos de usuario en SGE)
                    log.warn("Error al buscar en SGE un usuario con login '"+login+"': "+e);
                }
                
                UORDTO uorPersonal = null;
                // The personal UOR is looked up by the name of the default UOR, which is the first
                // in the list. If it is not found, or the lookup fails, uorPersonal stays null and
                // the login continues.
                try {   //  Buscamos la UOR con el mismo nombre que la UOR por defecto del usuario...
                        if(listaUORS.size() > 0) {
                            UORDTO uorPorDefecto = listaUORS.get(0);
                            uorPersonal = uorsDao.findByNombre(uorPorDefecto.getUor_nom());
                        }
                }catch (InstanceNotFoundException e) {
//                  UOR personal NO encontrada....
                    log.warn("No se ha encontrado uor personal (codigo visible '"+usuCatalogo.getNombre()+"')");
                }
                catch (Exception e) {
//                  Error inesperado al buscar la UOR personal.... continuaremos este proceso con 'uorPersonal = null'
                    log.warn("No se ha encontrado uor personal (codigo visible '"+usuCatalogo.getNombre()+"')",e);
                }
                
 		return new UsuarioCVO(usuCatalogo, usuSge,uorPersonal, uorPorDefectoUsuario,cargoPorDefectoUsuario,listaUORS,listaCargos,usuarioTieneVariasUORS, esRevisor);
                
            } catch (InternalErrorException e) {
                        throw e;
	    } catch (SQLException e) {
                        throw new InternalErrorException(e);
            } finally {
		// The connection is closed on every path, including the early throws for missing
		// permissions.
		GeneralOperations.closeConnection(con);
            }
	}

	public UsuarioCVO getUsuario(int codSGE, String uorTramitadora) throws InternalErrorException, InstanceNotFoundException {

		Connection con = null;
		try {
			con = dataSource.getConnection();
                        
                        UsuarioSgeVO usuSge = null;
                        try {
                            UsuarioSgeDAO daoSge = new UsuarioSgeDAO();
                            // A missing or unreadable SGE user is logged here, and then reported
                            // as not found below.
                            usuSge = daoSge.get(con, codSGE);
                        }catch (InstanceNotFoundException e) {
//                            No encontrado en BBDD de SGE.... continuaremos este proceso con 'usuSge = null' (= no hay datos de usuario en SGE)            
                            log.warn("No se ha encontrado en SGE el usuario '"+codSGE+"'.");
                        }catch (Exception e) {
//                            Error inesperado en el acceso a BBDD de SGE.... continuaremos este proceso con 'usuSge = null' (= no hay datos de usuario en SGE)
                            log.warn("Error al buscar en SGE el usuario '"+codSGE+"': "+e);
                        }          
                        if (usuSge == null) throw new InstanceNotFoundException("ErrorMessages.UserNotFound", String.valueOf(codSGE), "Usuario SGE");
                        UsuarioVO usuCatalogo = dao.getUsuarioDesdeSIGP(con, usuSge);
                        
                        Vector listaPermisosUsuarioPortal = new Vector(); 
                        UsuariosFormsPermisosVO permisos=new UsuariosFormsPermisosVO();
                        permisos.setCodVisibleUnidadOrganicaPermiso(uorTramitadora);
                        System.out.println("******portal "+uorTramitadora);
                        permisos.setLoginUsuarioPermiso(usuSge.getLogin());
                        // Access by SGE code builds a single synthetic permission: the given
                        // processing UOR with the fixed cargo "N". The user's stored permissions
                        // are not consulted.
                        permisos.setCodVisibleCargoPermiso("N");
                        listaPermisosUsuarioPortal.add(permisos);
                        // Obtener la uor de departamento del los formularios a los que tiene acceso el usuario y el perfil
                        AdaptadorUORsDAO uorsDao = new AdaptadorUORsDAO();
                        ArrayList<UORDTO> listaUORS = new ArrayList<UORDTO>();
                        ArrayList<PerfilVO> listaCargos = new ArrayList<PerfilVO>();
                        UORDTO uorPorDefectoUsuario = null;
                        PerfilVO cargoPorDefectoUsuario = null;
                        boolean usuarioTieneVariasUORS = false;
                        boolean esRevisor = false;

                        int i = 0;
                        while (i < listaPermisosUsuarioPortal.size()){
                            UsuariosFormsPermisosVO usuarioFormsPermisosVO = (UsuariosFormsPermisosVO) listaPermisosUsuarioPortal.elementAt(i);
                            UORDTO uorDepartamento = null;
                            PerfilVO perfil = null;
                            try {
                                uorDepartamento = uorsDao.findByCodigoVisible(usuarioFormsPermisosVO.getCodVisibleUnidadOrganicaPermiso());
                                listaUORS.add(uorDepartamento);
                            }  catch (Exception e) {
                                throw new InstanceNotFoundException("ErrorMessages.UorNotFound", usuarioFormsPermisosVO.getCodVisibleUnidadOrganicaPermiso(), "UOR Departamento");
                            }
                                // Obtener la lista de perfiles del usuario
                                try {
                                    AdaptadorPerfilDAO perfilDao = new AdaptadorPerfilDAO();
                                    perfil = perfilDao.findByCodigoVisible(usuarioFormsPermisosVO.getCodVisibleCargoPermiso());
                                    // Same reviewer rule as at login. Here the only permission
                                    // carries cargo "N", so the flag is true only when the
                                    // configured reviewer code is "N".
                                    if(perfil.getCodigoVisible().equals(revisor)) 
                                        esRevisor = true;
                                    listaCargos.add(perfil);
                                }  catch (Exception e) {
                                    throw new InstanceNotFoundException("ErrorMessages.PerfilNotFound", usuarioFormsPermisosVO.getCodVisibleCargoPermiso(), "Perfil");
                                }
                         
                        
                            i++;
                        }

                        // Obtener el uor de departamento por defecto del usuario (el primero de la lista)
                        if(listaUORS.size() > 0) uorPorDefectoUsuario = listaUORS.get(0);
                        // Obtener el cargo por defecto del usuario (el primero de la lista)
                        if(listaCargos.size() > 0) cargoPorDefectoUsuario = listaCargos.get(0); 

                        if(listaUORS.size() > 1) {
                            usuarioTieneVariasUORS = true;
                            log.debug("\n numero de Unidades organicas =" + listaUORS.size());
                        } 
                        log.debug("\n\n\n\n\n    es revisor= "+esRevisor+"   kj\n\n\n ");
                        UORDTO uorPersonal = null;
                        try {   //  Buscamos la UOR con el mismo nombre que la UOR por defecto del usuario...
                                if(listaUORS.size() > 0) {
                                    UORDTO uorPorDefecto = listaUORS.get(0);
                                    uorPersonal = uorsDao.findByNombre(uorPorDefecto.getUor_nom());
                                }
                        }catch (InstanceNotFoundException e) {
        //                  UOR personal NO encontrada....
                            log.warn("No se ha encontrado uor personal (codigo visible '"+usuCatalogo.getNombre()+"')");
                        }
                        catch (Exception e) {
        //                  Error inesperado al buscar la UOR personal.... continuaremos este proceso con 'uorPersonal = null'
                            log.warn("No se ha encontrado uor personal (codigo visible '"+usuCatalogo.getNombre()+"')",e);
                        }
                
                        return new UsuarioCVO(usuCatalogo, usuSge,uorPersonal, uorPorDefectoUsuario,cargoPorDefectoUsuario,listaUORS,listaCargos,usuarioTieneVariasUORS, esRevisor);
                
                }catch (InstanceNotFoundException e) {
			// Not-found errors pass through unchanged. Every other failure, including runtime
			// ones, is wrapped as InternalErrorException.
			throw e;
		}catch (Exception e) {
			throw new InternalErrorException(e);
		} finally {
			GeneralOperations.closeConnection(con);
		}
	}

	/**
	 * Obtenemos un VO con los datos de un usuario a partir de su login.
	 * @param login
	 * @return
	 * @throws InternalErrorException
	 * @throws InstanceNotFoundException
	 */
	public UsuarioVO getUsuarioCatalogo(String login) throws InternalErrorException, InstanceNotFoundException {

		Connection con = null;
		try {
			con = dataSource.getConnection();
			return dao.get(con, login);
		} catch (InstanceNotFoundException e) {
			throw e;
		} catch (InternalErrorException e) {
			throw e;
		}catch (Exception e) {
			throw new InternalErrorException(e);
		} finally {
			GeneralOperations.closeConnection(con);
		}
	}

	/**
	 * Obtenemos un HashMap con los datos de n usuarios a partir de sus logins.
	 * @param logins Lista de logins de los usuarios
	 * @return HashMap conteniendo los datos de los usuarios
	 * @throws InternalErrorException
	 */
	public HashMap getUsuariosCatalogo(String[] logins) throws InternalErrorException {

		Connection con = null;
		try {
			con = dataSource.getConnection();
			// The result map is whatever the DAO builds for the given logins. Connection and
			// unexpected errors are wrapped as InternalErrorException.
			return dao.get(con, logins);
		} catch (InternalErrorException e) {
			throw e;
		}catch (Exception e) {
			throw new InternalErrorException(e);
		} finally {
			GeneralOperations.closeConnection(con);
		}
	}

	/**
	 * Método que utiliza el Modulo de Seguridad del JAAS para autenticar
	 * al usuario/contraseña.  Si existe el usuario y la contraseña
	 * coincide nos de vuelve el código de usuario.
	 *
	 * @param login
	 * @param psw
	 * @return
	 * @throws InternalErrorException
	 * @throws InstanceNotFoundException
	 */
	public String existeUsuario(String login, String psw) throws InternalErrorException, InstanceNotFoundException{
		try {
			// Autenticar al usuario con el servicio de autenticación
			AuthenticationFacade facade = new AuthenticationModuleFacade();
			// The value returned by the authentication module replaces the given login and is what
			// the caller receives. Both authentication exceptions become InternalErrorException.
			login = facade.authenticate(login, psw);
		}catch(ProcessAuthenticationException pae) {
			throw new InternalErrorException(pae);
		}catch(ConfigAuthenticationException cae){
			throw new InternalErrorException(cae);
		}
		return login;
	}

	/**
	 * Importa los datos de un usuario
	 * @param login
	 * @throws ImportException
	 */
	public boolean importarUsuario(String login) throws ImportException {
		accessImportDataUser aidu = new accessImportDataUser();
		return aidu.importarDatosUsuario(login);
	}
        
        
        /**
         * Cambia el estado de bloqueo del usuario pasado como argumento
         * @param usuarioVO, datos el usuario
         * @param estado, estado al que se quiere cambiar (bloqueo o desbloqueo)
         * @return {@code -1} si el estado no es 0 ni 1
         */
        public int bloquearUsuario (UsuarioCVO usuarioVO, int estado) throws InternalErrorException{
            UsuarioSgeDAO daoSge = new UsuarioSgeDAO();
            Connection con = null;
            int resultado = 0;
            // Only 0 and 1 are accepted. Any other value returns -1 without opening a connection.
            if ((estado !=0) && (estado != 1)){
                return -1;
            }else{
                try {
                        con = dataSource.getConnection();
                        resultado = daoSge.bloquearUsuario(con, usuarioVO, estado);
                        
                } catch (InternalErrorException e){
                        throw e;
                } catch (Exception e) {
                        throw new InternalErrorException(e);
                } finally {
                        GeneralOperations.closeConnection(con);
                }
            }
            return resultado;
        }
        

        /**
         * Nos indica si el usuario está bloqueado o no
         * @param usuarioVO, datos el usuario que desemos comprobar
         * @return int, estado de bloqueo del usuario
         * @throws InternalErrorException 
         */
        public int estadoBloqueo (UsuarioCVO usuarioVO) throws InternalErrorException{
            UsuarioSgeDAO daoSge = new UsuarioSgeDAO();
            Connection con = null;
            // -1 stays as the result only if the DAO call never completes, but in that case an
            // exception is thrown instead. The returned value is therefore always the DAO's.
            int resultado = -1;
            try {
                    con = dataSource.getConnection();
                    resultado = daoSge.estadoBloqueo(con, usuarioVO);

            } catch (InternalErrorException e){
                    throw e;
            } catch (Exception e) {
                    throw new InternalErrorException(e);
            } finally {
                    GeneralOperations.closeConnection(con);
            }  
            return resultado;
        }
        
    
    public int deleteUser(String codUser) {
        Connection con = null;
        UsuarioDAO usuario = new UsuarioDAO();
        // Number of user rows deleted, or -1 when the permissions or the user could not be deleted.
        int resultado = -1;
        try {
            con = dataSource.getConnection();
            AdaptadorUsuariosFormsPermisosDAO adaptadorPermisosUsuarioPortal = new AdaptadorUsuariosFormsPermisosDAO();
            // Permissions are removed before the user row.
            int permisos = adaptadorPermisosUsuarioPortal.eliminarPermisosUsuario(codUser);
            resultado = usuario.deleteUser(codUser, con);
            if (permisos < 0) resultado = -1;
        } catch (SQLException ex) {
            Logger.getLogger(UsuarioFacade.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                GeneralOperations.closeConnection(con);
            } catch (InternalErrorException ex) {
                Logger.getLogger(UsuarioFacade.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return resultado;
    }
       
    /**
     * Dado el login de un usuario obtiene la informacion de sus permisos
     * @param loginUsuario
     * @return lista con la informacion de permisos del usuario
     * @throws InternalErrorException
     */
    public ArrayList<UsuarioInfoPermisosVO> obtenerInformacionUsuario(String loginUsuario) throws InternalErrorException{

		Connection con = null;
		ArrayList<UsuarioInfoPermisosVO> listaUsuarioInfoPermisos = new ArrayList<UsuarioInfoPermisosVO>();
                try {
                        con = dataSource.getConnection();
                        UsuarioVO usuCatalogo = new UsuarioVO();
                        try {
                            usuCatalogo = dao.get(con, loginUsuario);
                            System.out.println("entidad cod = "+usuCatalogo.getEntidadCod());
                        } catch(InstanceNotFoundException e){
                           throw new InstanceNotFoundException(e.getKeyError(), loginUsuario,"UOR Departamento"); 
                        }

                        // Obtener los permisos del usuario
                        AdaptadorUsuariosFormsPermisosDAO adaptadorPermisosUsuarioPortal = new AdaptadorUsuariosFormsPermisosDAO();
                        Vector listaPermisosUsuarioPortal = null;
                        try {
                            listaPermisosUsuarioPortal = adaptadorPermisosUsuarioPortal.getListaPermisosUsuario(loginUsuario);
                        } catch (Exception e) {
                                throw new InstanceNotFoundException("ErrorMessages.UorNotFound", loginUsuario,"Permisos Usuario");
                        }

                        // Each permission maps one to one, in order, to an info entry carrying the
                        // UOR name, cargo name and UOR code.
                        for(int i = 0; i < listaPermisosUsuarioPortal.size(); i++) {
                            UsuariosFormsPermisosVO usuarioPermiso = (UsuariosFormsPermisosVO) listaPermisosUsuarioPortal.elementAt(i);
                            String nombreUnidadOrganica = usuarioPermiso.getNombreUnidadOrganicaPermiso();
                            String nombreCargo = usuarioPermiso.getNombreCargoPermiso();
                            String codigoUnidadOrganica = usuarioPermiso.getCodUnidadOrganicaPermiso();
                            UsuarioInfoPermisosVO infoPermisoUsuario = new UsuarioInfoPermisosVO(nombreUnidadOrganica,nombreCargo);
                            infoPermisoUsuario.setCodigoUnidadOrganica(codigoUnidadOrganica);
                            log.debug("\n\n\n permiso usuario : "+infoPermisoUsuario.toString());
                            listaUsuarioInfoPermisos.add(infoPermisoUsuario);
                        }
                        
                } catch(SQLException e) {
                        throw new InternalErrorException(e);
                } catch(InstanceNotFoundException e) {
                        throw new InternalErrorException(e);
                } finally {
                        GeneralOperations.closeConnection(con);
                }
                return listaUsuarioInfoPermisos;
    }
    
    /**
     * Dado el codigo de un formulario y el login de un usuario obtiene la
     * informacion de sus permisos para enviar el formulario
     * @param codFormulario
     * @param loginUsuario
     * @return lista con la informacion de permisos del usuario
     * @throws InternalErrorException
     */
    public ArrayList<UsuarioInfoPermisosVO> obtenerInformacionUsuarioEnvioSolicitud(String codFormulario,String loginUsuario) throws InternalErrorException{

		Connection con = null;
		ArrayList<UsuarioInfoPermisosVO> listaUsuarioInfoPermisos = new ArrayList<UsuarioInfoPermisosVO>();
                try {
                        con = dataSource.getConnection();
                        UsuarioVO usuCatalogo = new UsuarioVO();
                        try {
                            usuCatalogo = dao.get(con, loginUsuario);
                            System.out.println("entidad cod = "+usuCatalogo.getEntidadCod());
                        } catch(InstanceNotFoundException e){
                           throw new InstanceNotFoundException(e.getKeyError(), loginUsuario,"UOR Departamento"); 
                        }

                        // Obtener los permisos del usuario
                        AdaptadorUsuariosFormsPermisosDAO adaptadorPermisosUsuarioPortal = new AdaptadorUsuariosFormsPermisosDAO();
                        Vector listaPermisosUsuarioPortal = null;
                        try {
                            // Only the permissions valid for sending the given form are read here.
                            listaPermisosUsuarioPortal = adaptadorPermisosUsuarioPortal.getListaPermisosUsuarioEnviarFormulario(codFormulario, loginUsuario);
                        } catch (Exception e) {
                                throw new InstanceNotFoundException("ErrorMessages.UorNotFound", loginUsuario,"Permisos Usuario");
                        }

                        for(int i = 0; i < listaPermisosUsuarioPortal.size(); i++) {
                            UsuariosFormsPermisosVO usuarioPermiso = (UsuariosFormsPermisosVO) listaPermisosUsuarioPortal.elementAt(i);
                            String nombreUnidadOrganica = usuarioPermiso.getNombreUnidadOrganicaPermiso();
                            String nombreCargo = usuarioPermiso.getNombreCargoPermiso();
                            String codigoUnidadOrganica = usuarioPermiso.getCodUnidadOrganicaPermiso();
                            UsuarioInfoPermisosVO infoPermisoUsuario = new UsuarioInfoPermisosVO(nombreUnidadOrganica,nombreCargo);
                            infoPermisoUsuario.setCodigoUnidadOrganica(codigoUnidadOrganica);
                            log.debug("\n\n\n permiso usuario : "+infoPermisoUsuario.toString());
                            listaUsuarioInfoPermisos.add(infoPermisoUsuario);
                        }
                        
                } catch(SQLException e) {
                        throw new InternalErrorException(e);
                } catch(InstanceNotFoundException e) {
                        throw new InternalErrorException(e);
                } finally {
                        GeneralOperations.closeConnection(con);
                }
                return listaUsuarioInfoPermisos;
    }
}
