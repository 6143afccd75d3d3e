/*
 * Runs two lookups on a connection the caller supplies: the description of a procedure by code and
 * organization, and the procedure linked to a form. Each method closes its own result set and
 * statement but does not close the connection. Any failure is wrapped in InternalErrorException.
 */
package es.seltedor.catalogoformularios.model.tramite.dao;

import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SQLTramiteDAO extends GeneralDAO{
	
	/**
	 * Returns an empty string when no row matches; if several rows match, only the first is used.
	 */
	public String getAliasProcedimiento(Connection con,String codigo) throws InternalErrorException{
		PreparedStatement preparedStatement=null;
		ResultSet rs = null;
		String sql;
		try{
			sql = "SELECT PRO_DES FROM E_PRO WHERE PRO_COD=? AND PRO_MUN=?";
			preparedStatement = con.prepareStatement(sql);
			int i=1;
			preparedStatement.setString(i++, codigo);
			// The organization code comes from the static field when it is set and not empty,
			// otherwise from the "organizacion" parameter.
			String codOrg = "";
			if (ConfigurationParametersManager.organizacion != null && !ConfigurationParametersManager.organizacion.equals("")){
				codOrg = ConfigurationParametersManager.organizacion;
			}else{
				codOrg = ConfigurationParametersManager.getParameter("organizacion");
			}
			// The code must parse as an integer; a null or non-numeric value throws
			// NumberFormatException, which is wrapped in InternalErrorException.
			preparedStatement.setInt(i++, Integer.parseInt(codOrg));
			log.debug("getAliasProcedimiento: " + sql + " codigo= " + codigo);
			rs = preparedStatement.executeQuery();
			String alias="";
			if(rs.next()){
				alias =  rs.getString(1);
			}
			return alias;
		}catch(Exception e){
			throw new InternalErrorException(e);			
		} finally {
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
		}
	}
	/**
	 * Finds the procedure linked to form tfCod with DFT_REL 'B'; returns 0 when no row matches.
	 */
	public int getTramite(Connection con, int tfCod) throws InternalErrorException{
		PreparedStatement preparedStatement=null;
		ResultSet rs = null;
		String sql;
		try{
			sql = "SELECT DFT_TRA FROM F_DEFFORM_TRA WHERE DFT_FORM=? AND DFT_REL='B'";
			preparedStatement = con.prepareStatement(sql);
			preparedStatement.setInt(1, tfCod);
			rs = preparedStatement.executeQuery();
			int tramite = 0;
			if(rs.next()){
				tramite =  rs.getInt(1);
			}
			return tramite;
		}catch(Exception e){
			throw new InternalErrorException(e);			
		} finally {
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
		}
	}
	 

}
