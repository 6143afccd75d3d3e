package es.seltedor.catalogoformularios.model.solicitudes.dao;

import es.seltedor.catalogoformularios.model.solicitudes.vo.EntradaKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.InstanciaKey;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.sql.GeneralDAO;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SQLInstanciaDAO extends GeneralDAO {
    /**
     * A partir de la clave de una entrada, averigua la clave de la instancia asociada
     *
     * @param con     Conexion que utilizar para acceder a la base de datos
     * @param entrada Clave de la entrada cuya instancia queremos averiguar
     * @return Clave de la instancia
     * @throws InternalErrorException Si ocurre algun error durante el proceso
     */
    public InstanciaKey getInstanciaDeEntrada(Connection con,
                                              EntradaKey entrada)
            throws InternalErrorException {
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT EXR_MUN, EXR_EJE, EXR_NUM " +
                    "FROM E_EXR " +
                    "WHERE EXR_DEP=? AND EXR_UOR=? AND EXR_TIP='E' " +
                    "AND EXR_EJR=? AND EXR_NRE=?";
            preparedStatement = con.prepareStatement(sql);
            int i = 1;
            preparedStatement.setInt(i++, entrada.getDepartamento());
            preparedStatement.setInt(i++, entrada.getUnidadOrganizativa());
            preparedStatement.setInt(i++, entrada.getEjercicio());
            preparedStatement.setInt(i++, entrada.getNum());
            if (log.isDebugEnabled())
                log.debug("getInstanciaDeEntrada en SQLInstanciaDAO:" + sql);
            rs = preparedStatement.executeQuery();
            InstanciaKey rdo = null;
            if (rs.next()) {
                i = 1;
                // The arguments are evaluated from left to right, so i takes the select's order:
                // municipality, year, number.
                rdo = new InstanciaKey(rs.getInt(i++),
                        rs.getInt(i++),
                        rs.getString(i++));
            }//if
            return rdo;
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } finally {
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }//try-catch-finally
    }//getInstanciaDeEntrada
}//class
