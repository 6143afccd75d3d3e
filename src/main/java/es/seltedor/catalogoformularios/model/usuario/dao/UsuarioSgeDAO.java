/*
 * Reads user rows from the A_USU table under the schema prefix in GlobalNames.ESQUEMA_GENERICO and
 * returns them as UsuarioSgeVO objects, looking them up by login, by numeric code or by a list of
 * logins. Two methods return the raw bytes of the USU_FIRMA column instead. Two more read and set
 * the USU_BLQ value for a login in USUARIO_TEMP. Each method takes a Connection from the caller
 * and does not close it, closes its own statement in a finally block, and turns any SQLException
 * into InternalErrorException; the USU_FIRMA readers do the same with IOException.
 */
package es.seltedor.catalogoformularios.model.usuario.dao;

import es.seltedor.agora.business.util.GlobalNames;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioSgeVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Each method writes its SQL string to the inherited log only when debug is enabled.
 */
public class UsuarioSgeDAO extends GeneralDAO
{
	
    /**
     * Looks up one user by login, so no row gives InstanceNotFoundException carrying that login.
     * The login passed in is stored in the result rather than read back, and if several rows
     * match, only the first one the driver returns is used.
     */
    public UsuarioSgeVO get(Connection con, String login) throws InstanceNotFoundException,
    InternalErrorException
    {
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;

        try
        {
    		String sql = "SELECT USU_COD, USU_NOM, USU_NIF, USU_EMAIL, USU_FIRMANTE "+
	                     "FROM "+ GlobalNames.ESQUEMA_GENERICO + "A_USU "+
	                     "WHERE USU_LOG = ? ";
    		
            preparedStatement = con.prepareStatement(sql);
            
            // The running index i binds the one parameter and then, once reset, reads the columns
            // in SELECT order: code, name, NIF, email, signer flag. Reordering the SELECT list
            // without the reads would shift every value.
            int i = 1;
            preparedStatement.setString(i++, login);
            
            if (log.isDebugEnabled())
    			log.debug(sql);
            
            rs = preparedStatement.executeQuery();

            if (!rs.next())
                throw new InstanceNotFoundException(login,
                        UsuarioSgeVO.class.getName());
            
            i = 1;
      
            int codigo = rs.getInt(i++);
            String nombre = rs.getString(i++);
            String nif = rs.getString(i++);
            String email = rs.getString(i++);
            // A NULL USU_FIRMANTE reads as false, as JDBC getBoolean does for SQL NULL.
            boolean firmante = rs.getBoolean(i++);
            
            return new UsuarioSgeVO(codigo, login, nombre, nif, email, firmante);
        } catch (SQLException e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }
    }
    
    
    /**
     * Returns the USU_FIRMA bytes for the user with this code. If the row exists but the column is
     * NULL, the result is null; if no row exists, InstanceNotFoundException is thrown with the
     * code as text.
     */
    public byte[] findFirma(Connection con, int codigo) throws InstanceNotFoundException,
    InternalErrorException
    {
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
      
        byte[] fichero = null;
		InputStream st;
		ByteArrayOutputStream ot;

		int c;

        try
        {
    		String sql = "SELECT USU_FIRMA FROM "+ GlobalNames.ESQUEMA_GENERICO+
    				     "A_USU "+
	                     "WHERE USU_COD = ? ";
    		            
            preparedStatement = con.prepareStatement(sql);
            
            int i = 1;
            preparedStatement.setInt(i++, codigo);
            
            if (log.isDebugEnabled())
            	log.debug(sql);
            
            rs = preparedStatement.executeQuery();

            if (!rs.next())
	                throw new InstanceNotFoundException(String.valueOf(codigo),
	                        UsuarioSgeVO.class.getName());

			// getBinaryStream yields null for a NULL column, which is why the copy is guarded and
			// fichero can stay null.
			st = rs.getBinaryStream("USU_FIRMA");
			
            if (st != null) {
                ot = new ByteArrayOutputStream();
                // Copies one byte per read call until read returns -1. A 2,000-byte value takes
                // 2,000 reads and gives a 2,000-byte array.
                while ((c = st.read()) != -1)
                    ot.write(c);
                ot.flush();
                fichero = ot.toByteArray();
                ot.close();
                // The stream is drained here because it is only usable while rs is open, and the
                // finally block closes rs.
                st.close();
            }
            
            return fichero;
        } catch (SQLException e)
        {
            throw new InternalErrorException(e);
        } catch(IOException e){
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }
    }
    
    
    
    
    /**
     * Same read of USU_FIRMA as the code-based overload, but the row is selected by USU_LOG and
     * the not-found exception carries the login.
     */
    public byte[] findFirma(Connection con, String login) throws InstanceNotFoundException,
    InternalErrorException
    {
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
      
        byte[] fichero = null;
		InputStream st;
		ByteArrayOutputStream ot;

		int c;

        try
        {
    		String sql = "SELECT USU_FIRMA FROM "+ GlobalNames.ESQUEMA_GENERICO+
    				     "A_USU "+
	                     "WHERE USU_LOG = ? ";
    		            
            preparedStatement = con.prepareStatement(sql);
            
            int i = 1;
            preparedStatement.setString(i++, login);
            
            if (log.isDebugEnabled())
            	log.debug(sql);
            
            rs = preparedStatement.executeQuery();

            if (!rs.next())
	                throw new InstanceNotFoundException(String.valueOf(login),
	                        UsuarioSgeVO.class.getName());

			st = rs.getBinaryStream("USU_FIRMA");
			
            if (st != null) {
                ot = new ByteArrayOutputStream();
                while ((c = st.read()) != -1)
                    ot.write(c);
                ot.flush();
                fichero = ot.toByteArray();
                ot.close();
                st.close();
            }
            
            return fichero;
        } catch (SQLException e)
        {
            throw new InternalErrorException(e);
        } catch(IOException e){
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }
    }
    
    
    
    /**
     * Returns every user whose login appears in usuarioIds, in whatever order the database gives.
     * Logins with no row are simply absent, and a login repeated in the array still matches its
     * row once. An empty array leaves no placeholder, so the trim below removes the opening
     * parenthesis, the database rejects the statement, and the call ends in
     * InternalErrorException.
     */
    public Collection findByIds(Connection con, String[] usuarioIds)
    		throws InternalErrorException
    {
    	PreparedStatement statement = null;
        ResultSet rs = null;

        ArrayList<UsuarioSgeVO> rdo = new ArrayList<UsuarioSgeVO>();

        try
        {
    		String sql = "SELECT USU_LOG, USU_COD, USU_NOM, USU_NIF, USU_EMAIL, USU_FIRMANTE "+
    					 "FROM " + GlobalNames.ESQUEMA_GENERICO + "A_USU "+
    							 "WHERE USU_LOG in (";
    		
    		// Adds one placeholder per login; three logins give "?,?,?," and the next step trims
    		// the last comma to produce "(?,?,?)".
    		for (int i = 0; i < usuarioIds.length; i++)
				sql += "?,";
    		
    		sql = sql.substring(0, sql.length()-1) + ")";
    		
    		statement = con.prepareStatement(sql);
    		
    		// JDBC parameters are 1-based, so array element i binds to position i + 1.
    		for (int i = 0; i < usuarioIds.length; i++)
    			statement.setString(i + 1, usuarioIds[i]);
            
            if (log.isDebugEnabled())
            	log.debug(sql);
            
            rs = statement.executeQuery();
            
            while (rs.next()) {	
            	// This SELECT starts with USU_LOG, unlike the single-login lookup, so the reads
            	// begin with the login before the code.
            	int i = 1;
            	String login = rs.getString(i++);
            	int codigo = rs.getInt(i++);
	            String nombre = rs.getString(i++);
	            String nif = rs.getString(i++);
	            String email = rs.getString(i++);
	            boolean firmante = rs.getBoolean(i++);
	            
	            rdo.add(new UsuarioSgeVO(codigo, login, nombre, nif, email, firmante));
			}
	            
            return rdo;
        } catch (SQLException e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(statement);
        }
    }
    
    /**
     * Looks up one user by numeric code, reading the login from the row and keeping the code
     * passed in. No row gives InstanceNotFoundException with the code as text.
     */
    public UsuarioSgeVO get(Connection con, int codigo) throws InstanceNotFoundException,
    InternalErrorException
    {
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;

        try
        {
    		String sql = "SELECT USU_LOG, USU_NOM, USU_NIF, USU_EMAIL, USU_FIRMANTE "+
	                     "FROM "+ GlobalNames.ESQUEMA_GENERICO +"A_USU "+
	                     "WHERE USU_COD = ? ";
    		
            preparedStatement = con.prepareStatement(sql);
            
            int i = 1;
            preparedStatement.setInt(i++, codigo);
            
            if (log.isDebugEnabled())
    			log.debug(sql);
            
            rs = preparedStatement.executeQuery();

            if (!rs.next())
                throw new InstanceNotFoundException(String.valueOf(codigo),
                        UsuarioSgeVO.class.getName());
            
            i = 1;
      
            String login = rs.getString(i++);
            String nombre = rs.getString(i++);
            String nif = rs.getString(i++);
            String email = rs.getString(i++);
            boolean firmante = rs.getBoolean(i++);
            
            return new UsuarioSgeVO(codigo, login, nombre, nif, email, firmante);
        } catch (SQLException e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }
    }  

    
    /**
     * Bloquea o desbloquea a un usuario de catalogoFormularios
     * @param con    Conexion con la Base de Datos
     * @param usuarioVO Datos del usuario de catalogo a bloquear o desbloquear
     * @param estado  Estado de bloqueo a asignar
     * @return int resultado de la ejecucion
     * @throws InstanceNotFoundException
     * @throws InternalErrorException	
     */
    public int bloquearUsuario(Connection con, UsuarioCVO usuarioVO, int estado) throws InstanceNotFoundException, InternalErrorException {
    	PreparedStatement preparedStatement = null;
    	int resultado = 0;
    	try{
    		// estado is written into the SQL text, while the login is bound as a parameter. Every
    		// USUARIO_TEMP row with this login is updated.
    		String sql = "UPDATE USUARIO_TEMP SET USU_BLQ = "+estado+" WHERE USU_LOGIN = ?";
    		preparedStatement = con.prepareStatement(sql);
    		preparedStatement.setString(1, usuarioVO.getLogin());

    		if (log.isDebugEnabled()) log.debug(sql);
            
    		// executeUpdate returns the affected row count, so an unknown login gives 0 here
    		// rather than an exception.
    		resultado = preparedStatement.executeUpdate();

    	} catch (SQLException e) {
    		throw new InternalErrorException(e);
    	} finally {
    		GeneralOperations.closeStatement(preparedStatement);
    	}

    	return resultado;
    }
    
    
    
    
    /**
     * Obtiene el estado de bloqueo de Usuario de catalogoFormularios
     * @param con       Conexion con la Base de Datos
     * @param usuarioVO Datos del usuario de catalogo a consultar
     * @return int estado de bloqueo, o -1 si no existe el usuario
     * @throws InstanceNotFoundException	
     * @throws InternalErrorException	
     */
    public int estadoBloqueo(Connection con, UsuarioCVO usuarioVO) throws InstanceNotFoundException, InternalErrorException {
    	PreparedStatement preparedStatement = null;
    	ResultSet rs = null;
    	int resultado = -1;
    	try{

    		String sql = "SELECT USU_BLQ FROM USUARIO_TEMP WHERE USU_LOGIN = ?";
    		preparedStatement = con.prepareStatement(sql);
    		preparedStatement.setString(1, usuarioVO.getLogin());

    		if (log.isDebugEnabled()) log.debug(sql);
            
            rs = preparedStatement.executeQuery();

            // Only the first matching row is read, and a NULL USU_BLQ reads as 0 through getInt.
            if (rs.next()){
            	resultado = rs.getInt(1);
            }

    	} catch (SQLException e) {
    		throw new InternalErrorException(e);
    	} finally {
    		GeneralOperations.closeStatement(preparedStatement);
    	}

    	return resultado;
    }        
    
	
}
