package es.seltedor.catalogoformularios.util;

import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.util.conexion.BDException;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleDriver;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

public final  class UtilBlob extends GeneralDAO {
    
    /**
     * @param form
     * @param con
     * @param codigo
     * Llama a la implementacion de insercion propia del gestor de base de datos configurado
     */
    public static void insertarDatos2(FormularioTramitadoVO form,Connection con,String codigo) throws SQLException
    {
        // Chooses the write path from the configured database engine; for any value other than
        // ORACLE or SQLSERVER nothing is written.
        if(ConfigurationParametersManager.establecerGestor().toUpperCase().equalsIgnoreCase("ORACLE"))
        {
            try
            {
                try
                {
                    // Commits the caller's connection first, because the Oracle write uses a
                    // separate connection and locks the row with FOR UPDATE, which would wait for
                    // any uncommitted change on that row.
                    con.commit();
                    insertarDatosBlob(form,codigo);
                }
                catch (BDException ex)
                {
                    Logger.getLogger(UtilBlob.class.getName()).log(Level.SEVERE, null, ex);
                    throw new SQLException(ex);
                }

            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw e;
            }
        }else if(ConfigurationParametersManager.establecerGestor().toUpperCase().equalsIgnoreCase("SQLSERVER"))
        {
            try
            {
                insertarDatosVarbinary(form,con,codigo);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                throw e;
            }
        }

    }


    /**
     * @param form
     * @param codigo
     * @throws SQLException
     * @throws BDException
     * Insercion de datos para Oracle
     */
    public static void insertarDatosBlob(FormularioTramitadoVO form,String codigo)throws SQLException, BDException
    {
        // Opens a dedicated connection with the configured credentials instead of using the
        // caller's connection.
        DriverManager.registerDriver(new OracleDriver());
        Properties props = new Properties();
        props.put("user", ConfigurationParametersManager.usuarioOracleBlob);
        props.put("password", ConfigurationParametersManager.passOracleBlob);
        props.put("SetBigStringTryClob", "true");

        Connection conn=null;
        PreparedStatement pstmt=null;
        try
        {
            // Create a Connection to the database
            if(conn==null || conn.isClosed())
                conn = DriverManager.getConnection(ConfigurationParametersManager.urlOracleBlob, props);

            conn.setAutoCommit(false);

            // Lock the row, then write the blob
            String sql="SELECT DATOS2 FROM F_TRA_FORM WHERE FT_COD=? FOR UPDATE";

            System.out.println(sql);

            pstmt=conn.prepareStatement(sql);
            pstmt.setString(1, codigo);

            ResultSet rs = pstmt.executeQuery();
            OracleResultSet oracleRs=(OracleResultSet)rs;

            // The return value of next() is not checked; if no row has FT_COD = codigo, getBLOB
            // fails and the error is logged and passed on.
            oracleRs.next();
            BLOB dato=oracleRs.getBLOB("DATOS2");
            System.out.println("datos="+form.getDatos());
            // Writes from offset 0 over the existing BLOB content, using the platform default
            // charset for the bytes.
            OutputStream w = dato.getBinaryOutputStream(0L);
            w.write(form.getDatos().getBytes());
            w.flush();
            w.close(); 
            conn.commit();
            pstmt.close();
        }
        catch (SQLException sqlex)
        {
            System.out.println("SQLException while connecting and inserting into the database table: ");
            sqlex.printStackTrace();
            // se deshace la escritura a medias y el error llega a quien guarda el formulario
            if (conn != null) conn.rollback();
            throw sqlex;
        }
        catch (Exception ex)
        {
            System.out.println("Exception while connecting and inserting into the database table: "+ex.toString());
            ex.printStackTrace();
            if (conn != null) conn.rollback();
            throw new SQLException(ex);
        }
        finally{
            // The connection is closed even when closing the statement fails.
            try {
                if(pstmt!=null)pstmt.close();
            } finally {
                if (conn != null){conn.close();}
            }

        }
    }

    /**
     * @param form
     * @param con
     * @param codigo
     * @throws SQLException
     * Insercion de datos para SQLserver
     */
    public static void insertarDatosVarbinary(FormularioTramitadoVO form,Connection con,String codigo)throws SQLException
    {
        // Runs on the caller's connection with no commit, so the caller controls the transaction.
        String sql="UPDATE F_TRA_FORM SET DATOS2=? WHERE FT_COD=?";
        PreparedStatement ps=con.prepareStatement(sql);
        try {
            if (log.isDebugEnabled()) log.debug("insertarDatosBlob en SQLserver --> " +sql);
            // getBytes() uses the platform default charset, the same as the Oracle path.
            byte [] bytesDatos=form.getDatos().getBytes();
            ps.setObject(1, bytesDatos);
            ps.setString(2, codigo);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
}

}
