/*
 * Reads and deletes USUARIO_TEMP rows by login using bound parameters, and builds UsuarioVO
 * objects that carry a category description looked up in CATEGORIAS. isCorrectUser opens and
 * closes its own connection from params. get, getCategoria and deleteUser instead run on a
 * connection supplied by the caller and close only their own statements and result sets, so the
 * caller keeps ownership of the connection. Both get variants resolve each row's category through
 * getCategoria and treat a null description as not found. getUsuarioDesdeSIGP builds a UsuarioVO
 * from a UsuarioSgeVO without any query.
 */
package es.seltedor.catalogoformularios.model.usuario.dao;

import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioSgeVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;
import es.seltedor.util.conexion.AdaptadorSQLBD;
import es.seltedor.util.conexion.BDException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class UsuarioDAO extends GeneralDAO {
    
     // Array con los parametros generales de la conexion ===========
     private String[] params;
   

     public UsuarioDAO () {
        params = new String[7];
        Config m_ConfigTechnical = ConfigServiceHelper.getConfig("techserver"); 
        params[0] = m_ConfigTechnical.getString("CON.gestor");
        for (int i=1;i<6;i++) params[i] = null;
        params[6] = ConfigurationParametersManager.nameDataSource;        

    }


    /**
     * Returns true when a USUARIO_TEMP row matches this login and psw value with USU_BLQ equal to
     * 0. Only the existence of a row matters; the selected USU_NOMBRE is never read.
     */
    public boolean isCorrectUser (String login, String psw) throws InternalErrorException {
        
        

        PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		Connection con = null;
		int i = 1;

        try {

            // The connection is taken here for this single check. In finally the result set,
            // statement and connection are closed in that order, whether the check succeeds or
            // fails.
            AdaptadorSQLBD abd = new AdaptadorSQLBD(params);
            con = abd.getConnection();
            
            String sql = "SELECT USU_NOMBRE FROM USUARIO_TEMP WHERE USU_LOGIN = ? AND USU_PSW = ? AND USU_BLQ=0";

            preparedStatement = con.prepareStatement(sql);
			preparedStatement.setString(i++, login);
			preparedStatement.setString(i++, psw);
			if (log.isDebugEnabled())
				log.debug("isCorrectUser = " + sql);
			
			rs = preparedStatement.executeQuery();

            if (rs.next())
				return true;
			else
				return false;
            
        } catch (SQLException e) {
			throw new InternalErrorException(e);
		}catch (BDException e) {
			e.printStackTrace();
			throw new InternalErrorException(e);
		} finally {
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
			GeneralOperations.closeConnection(con);
		}

    }


    /**
     * Returns the DESCRICION for this category id, or null when no row matches. When the
     * "datosUsuarios" key of the "formulariosPdf" configuration equals "no" in any letter case, no
     * query runs and the fixed text "No determinada" is returned. In that mode the null checks in
     * the get methods never trigger.
     */
    public String getCategoria (String cod, Connection con) throws SQLException {
        String descripcion = null;
        
        Config m_ConfigTechnical = ConfigServiceHelper.getConfig("formulariosPdf"); 
        String consulta=m_ConfigTechnical.getString("datosUsuarios");
        
        if(consulta.equalsIgnoreCase("no")){
        	log.debug("--> NO NECESARIA CATEGORIA PROFESIONAL");
        	return "No determinada";
        }
        
        String sql = "SELECT DESCRICION FROM CATEGORIAS WHERE ID_CATEGORIA=?";

        // cerrar la sentencia cierra también su ResultSet
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, cod);
			if (log.isDebugEnabled())
				log.debug(sql);

            ResultSet rs = ps.executeQuery();

            // Only the first matching row is read; further rows with the same id are ignored.
            int i = 1;
            if (rs.next()) {
                descripcion = rs.getString(i++);
            }
        } catch (SQLException e) {
            // The exception is printed and rethrown unchanged. Both get methods in this class
            // catch it and wrap it in InternalErrorException.
            e.printStackTrace();
            throw e;
        }

        return descripcion;
    }


    /**
     * Loads one user by login on the caller's connection. A missing row raises
     * InstanceNotFoundException with the UserNotFound key. A CATPROF_COD without a description
     * raises the CatNotFound key. Columns are read by position, so their order must match the
     * SELECT list.
     */
    public UsuarioVO get(Connection con, String login) throws InstanceNotFoundException, InternalErrorException {
        PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		int i = 1;
        String nombre = "";
        String apellido1 = "";
        String apellido2 = "";
        String nif = "";
        String email= "";
        String codCatProf="";
        String entCod = "";


        try {

            String sql = "SELECT USU_NOMBRE, USU_APE1, USU_APE2, USU_NIF, USU_EMAIL, CATPROF_COD, ENT_COD FROM USUARIO_TEMP WHERE USU_LOGIN = ?";

            preparedStatement = con.prepareStatement(sql);
			preparedStatement.setString(i++, login);
			if (log.isDebugEnabled())
				log.debug("GET 1-->" + sql);

            rs = preparedStatement.executeQuery();

            if (!rs.next())
				throw new InstanceNotFoundException("ErrorMessages.UserNotFound", login,
						UsuarioVO.class.getName());
			else {

				// The bind left i at 2, so it is reset to 1 before the seven columns are read in
				// SELECT order.
				i = 1;
                nombre = rs.getString(i++);
                apellido1 = rs.getString(i++);
                apellido2 = rs.getString(i++);
                nif = rs.getString(i++);
                email = rs.getString(i++);
                codCatProf = rs.getString(i++);
                entCod = rs.getString(i++);
			}
            String desCatProf = getCategoria(codCatProf, con);
            if (desCatProf == null) {
                System.out.println("ErrorMessages.CatNotFound");
                throw new InstanceNotFoundException("ErrorMessages.CatNotFound", codCatProf, "Categoría profesional");
            }else

            return new UsuarioVO(login, nif, nombre, apellido1, apellido2, email, codCatProf, desCatProf, entCod);

        } catch (SQLException e) {
			throw new InternalErrorException(e);
		} finally {
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
		}

    }

    /**
     * Copies the login, name, NIF and email from the UsuarioSgeVO. The surnames, category code,
     * category description and entity code are all set to empty strings.
     */
    public UsuarioVO getUsuarioDesdeSIGP(Connection con, UsuarioSgeVO usuSge){
        String nombre = "";
        String apellido1 = "";
        String apellido2 = "";
        String nif = "";
        String email= "";
        String codCatProf="";
        String entCod = "";

        nombre = usuSge.getNombre();
        apellido1 = "";
        apellido2 = "";
        nif = usuSge.getNif();
        email = usuSge.getEmail();
        codCatProf= "";
        entCod = "";
        return new UsuarioVO(usuSge.getLogin(), nif, nombre, apellido1, apellido2, email, codCatProf, "", entCod);
    }
    
    
    /**
     * Fetches several users in one query and returns a HashMap from login to UsuarioVO. Logins
     * without a row are simply absent from the map, and an empty array returns an empty map
     * without querying. A single row whose category has no description aborts the whole call.
     */
    public HashMap get(Connection con, String [] logins) throws InternalErrorException, InstanceNotFoundException {

        PreparedStatement preparedStatement = null;
		ResultSet rs = null;
        try {

            HashMap rdo = new HashMap();

            if (logins.length > 0) {

                String sql = "SELECT USU_LOGIN, USU_NOMBRE, USU_APE1, USU_APE2, " +
                        "USU_NIF, USU_EMAIL,  CATPROF_COD, ENT_COD FROM USUARIO_TEMP WHERE USU_LOGIN in (";
                for (int j=0;j<logins.length;j++) {
                    sql += "?,";
                }

                // For three logins the loop builds "in (?,?,?," and the substring drops the last
                // comma, giving "in (?,?,?)". The placeholders are then bound 1-based in array
                // order.
                sql = sql.substring(0,sql.length()-1)+")";

                preparedStatement = con.prepareStatement(sql);
                for (int j=0;j<logins.length;j++) {
                    preparedStatement.setString(j + 1, logins[j]);
                }
                if (log.isDebugEnabled()) log.debug("GET 2-->" + sql);

                rs = preparedStatement.executeQuery();

                while (rs.next()) {

                    int i = 1;
                    String login = rs.getString(i++);
                    String nombre = rs.getString(i++);
                    String apellido1 = rs.getString(i++);
                    String apellido2 = rs.getString(i++);
                    String nif = rs.getString(i++);
                    String email = rs.getString(i++);
                    String codCatProf = rs.getString(i++);
                    String entCod = rs.getString(i++);

                    // Each row triggers one more query on the same connection while the outer
                    // result set is still open.
                    String desCatProf = getCategoria(codCatProf, con);
                    if (desCatProf == null) {
                        throw new InstanceNotFoundException(login, UsuarioVO.class.getName());                        
                    }

                    UsuarioVO usu = new UsuarioVO(login, nif, nombre, apellido1, apellido2, email, codCatProf, desCatProf, entCod);
                    rdo.put(login, usu);
                }
            }
            return rdo;
        } catch (SQLException e) {
			throw new InternalErrorException(e);
		} finally {
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
		}
    }


    /**
     * Returns executeUpdate's row count for this login. An SQLException is printed rather than
     * rethrown, so the fallback below becomes the result. The caller's connection is neither
     * closed nor committed here.
     */
    public int deleteUser(String cod, Connection con){
        String sql = "DELETE FROM USUARIO_TEMP WHERE USU_LOGIN=?";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, cod);

            if (log.isDebugEnabled())
                log.debug(sql);

            return ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // -1: no se ha podido borrar (0 es que no existía el usuario)
        return -1;
    }

}
