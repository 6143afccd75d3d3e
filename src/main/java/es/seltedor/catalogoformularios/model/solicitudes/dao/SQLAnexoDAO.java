/*
 * Stores and reads form annexes in F_TRAFORM_ANEXO. Each row is keyed by form code TFA_FORM plus a
 * per-form number TFA_COD, and holds a description, a type and binary content. Every method works
 * on a Connection supplied by the caller and closes only its own statements and result sets,
 * leaving commit and connection closing to the caller. SQL errors are wrapped in
 * InternalErrorException. add numbers new rows from the current maximum, and listings omit the
 * content, which only getAnexo loads.
 */
package es.seltedor.catalogoformularios.model.solicitudes.dao;

import es.seltedor.catalogoformularios.model.solicitudes.vo.AnexoVO;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class SQLAnexoDAO extends GeneralDAO {
	
	 /**
	  * rellenar reads these columns by position in this order. The trailing space keeps the
	  * concatenated query valid before FROM.
	  */
	 private String columnas = "TFA_FORM, TFA_COD, TFA_DES, TFA_TIP ";

	 /**
	  * MAX always returns one row. With no annexes for the form it is SQL NULL, which getInt reads
	  * as 0, so the first annex gets 1; existing codes 1, 2 and 5 give 6.
	  */
	 private int calcularNuevaSecuencia(Connection con,String codForm)throws InternalErrorException {
	 		PreparedStatement preparedStatement=null;
	 		ResultSet rs=null;
			try {
	           String sql="SELECT Max(TFA_COD) FROM  F_TRAFORM_ANEXO "
	         		  +"WHERE TFA_FORM = ? ";
	           preparedStatement=con.prepareStatement(sql);
	           int i=1;
	           preparedStatement.setString(i++,codForm);
	          if(log.isDebugEnabled()) log.debug("calcularNuevaSecuencia en SQLAnexoDAO -->"+sql);
	          rs=preparedStatement.executeQuery();
	          if(rs.next()) {
	        	  int sec=rs.getInt(1);
	        	  return sec+1;
	          }else {
	        	  throw new InternalErrorException("No se ha podido calcular la nueva secuencia para "+AnexoVO.class+" "+codForm);
	          }
	           
			} catch (SQLException e){
				throw new InternalErrorException(e);
			}finally {
				GeneralOperations.closeResultSet(rs);
				GeneralOperations.closeStatement(preparedStatement);
			}
	 }
	
	/**
	 * Inserts the annex under the next number for its form and returns a new AnexoVO carrying that
	 * number; the argument object is not changed.
	 */
	public AnexoVO add(Connection con,AnexoVO anexo)throws InternalErrorException {
		PreparedStatement preparedStatement=null;
		try {
            String sql="INSERT INTO F_TRAFORM_ANEXO "
            		+"(TFA_FORM, TFA_COD, TFA_DES, TFA_TIP, TFA_CONT) VALUES "
            		+"(?,?,?,?,?)";
            
            preparedStatement=con.prepareStatement(sql); 
            // The number is computed on the same connection just before the insert, so it also
            // counts rows added earlier in the caller's open transaction.
            int sec=calcularNuevaSecuencia(con, anexo.getFormulario());
            int i=1; 
            preparedStatement.setString(i++,anexo.getFormulario()); 
            preparedStatement.setInt(i++,sec); 
            preparedStatement.setString(i++,anexo.getDescripcion()); 
            preparedStatement.setString(i++,anexo.getTipo()); 
            byte[] fichero = anexo.getFichero();
            // The content is streamed with its exact length. A null fichero throws
            // NullPointerException here, which is not wrapped because only SQLException is caught.
            ByteArrayInputStream is=new ByteArrayInputStream(fichero);
            preparedStatement.setBinaryStream(i++,is,fichero.length);
            log.debug("---Intentando insertar tfa sec = '"+sec+" anexo='"+anexo);            
            if (log.isDebugEnabled()) log.debug("add en SQLAnexoDAO --> "+sql);            
            preparedStatement.executeUpdate();                                     
            return new AnexoVO(anexo.getFormulario(),sec,anexo.getDescripcion(),anexo.getTipo(),anexo.getFichero());
		} catch (SQLException e){
			throw new InternalErrorException(e);
		} finally {
			GeneralOperations.closeStatement(preparedStatement);
		}
	}

	/**
	 * Returns the form's annexes sorted by description, each with a null fichero because the
	 * content column is not selected. A form with no annexes gives an empty list.
	 */
	public Collection findAnexosByForm(Connection con,String formulario)throws InternalErrorException {
		PreparedStatement preparedStatement=null;
        ResultSet rs=null;
        try {        	
           String sql="SELECT " + this.columnas +"FROM  F_TRAFORM_ANEXO "
         		  +"WHERE TFA_FORM = ? ORDER BY TFA_DES";
           preparedStatement=con.prepareStatement(sql);
           int i=1;
           preparedStatement.setString(i++,formulario);
           if (log.isDebugEnabled()) log.debug("findAnexosByForm en SQLAnexoDAO --> "+sql);
          rs=preparedStatement.executeQuery();
          ArrayList rdo = new ArrayList ();
          rellenar(rdo,rs);
          return rdo;
        } catch (SQLException e){
        	 throw new InternalErrorException(e);        	
        }finally {
        	GeneralOperations.closeResultSet(rs);
        	GeneralOperations.closeStatement(preparedStatement);
        }
	}
	
	/**
	 * Loads one annex with its content. A missing row raises InstanceNotFoundException with the
	 * key written as (formulario,anexo).
	 */
	public AnexoVO getAnexo(Connection con,String formulario, int anexo)throws InternalErrorException,InstanceNotFoundException {
		PreparedStatement preparedStatement=null;
        ResultSet rs=null;
        try {
           String sql="SELECT TFA_DES, TFA_TIP, TFA_CONT FROM  F_TRAFORM_ANEXO "
         		  +"WHERE TFA_FORM = ? AND TFA_COD = ? ";
           preparedStatement=con.prepareStatement(sql);
           int i=1;
           preparedStatement.setString(i++,formulario);
           preparedStatement.setInt(i++,anexo);
           if (log.isDebugEnabled()) log.debug("getAnexo en SQLAnexoDAO --> "+sql);
          rs=preparedStatement.executeQuery();
		  if (rs.next()) {
  				i=1;
  				String descripcion=rs.getString(i++);
  				String tipo=rs.getString(i++);
 				// Description and type are read by position but the content by column name. A null
 				// stream means no content, and fichero stays null in the result.
 				InputStream st = rs.getBinaryStream("TFA_CONT");
 				byte[] fichero=null;
 				if (st!=null) {
 				    // Copies the content byte by byte into memory, so the whole file ends up in
 				    // the returned array; a read failure becomes InternalErrorException.
 				    ByteArrayOutputStream ot = new ByteArrayOutputStream();
 				    int c;
 				    while( ( c = st.read()) != -1) ot.write(c);
 				    ot.flush();
 				    fichero = ot.toByteArray();
 				    ot.close();
 				    st.close();
 				}
			  return new AnexoVO(formulario,anexo,descripcion,tipo,fichero);
		  } else {
           	 throw new InstanceNotFoundException("("+formulario+","+anexo+")",AnexoVO.class.getName());
          }
        } catch (SQLException e){
           	 throw new InternalErrorException(e);        	
        } catch (IOException io) {
           	 throw new InternalErrorException(io);                	
        }finally {
        	GeneralOperations.closeResultSet(rs);
        	GeneralOperations.closeStatement(preparedStatement);
        }
 
	}

	/**
	 * Appends one AnexoVO per remaining row, reading columns 1 to 4 in the order of columnas, with
	 * the content left null.
	 */
	private void rellenar(ArrayList rdo,ResultSet rs) throws InternalErrorException {
       try {
            while(rs.next()){
               int i=1;
               String formulario = rs.getString(i++); 
               int anexo = rs.getInt(i++);
               String descripcion = rs.getString(i++);
               String tipo = rs.getString(i++);
               rdo.add(new AnexoVO(formulario,anexo,descripcion,tipo,null));
           }
       } catch (SQLException e){
      	 throw new InternalErrorException(e);
      }
	}
	
	/**
	 * Removes one annex by form and number. The affected row count is not checked, so a number
	 * that does not exist completes without error. Because add numbers from MAX+1, deleting the
	 * highest number lets the next add reuse it.
	 */
	public void delete(Connection con,String formulario,int anexo)throws InternalErrorException {
 		PreparedStatement preparedStatement=null;
		ResultSet rs=null;
		try {
         String sql="DELETE F_TRAFORM_ANEXO WHERE TFA_FORM = ? AND TFA_COD = ?";
          preparedStatement=con.prepareStatement(sql);
          if (log.isDebugEnabled()) log.debug("delete en SQLAnexoDAO --> "+sql);
          int i=1;
          preparedStatement.setString(i++,formulario);
          preparedStatement.setInt(i++,anexo);
          preparedStatement.executeUpdate();
		} catch (SQLException e){
			throw new InternalErrorException(e);
		}finally {
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
		}
	}
	
	/**
	 * Removes every annex of the form in one statement, so the next add for that form starts again
	 * at 1.
	 */
	public void deleteAnexosByForm(Connection con,String formulario)throws InternalErrorException {
 		PreparedStatement preparedStatement=null;
		ResultSet rs=null;
		try {
         String sql="DELETE F_TRAFORM_ANEXO WHERE TFA_FORM = ?";
         preparedStatement=con.prepareStatement(sql);
         if (log.isDebugEnabled()) log.debug("deleteAnexosByForm en SQLAnexoDAO --> "+sql);
         int i=1;
         preparedStatement.setString(i++,formulario);
         preparedStatement.executeUpdate();
		} catch (SQLException e){
			throw new InternalErrorException(e);
		}finally {
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
		}
	}
}
