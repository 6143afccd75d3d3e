/*
 * Reads the instance key linked to a register entry from table E_EXR. It matches on the entry's
 * departamento, unidad organizativa, ejercicio and number, with the entry type fixed to 'E'. The
 * caller supplies and keeps the Connection. The statement and result set are closed here whatever
 * the outcome, and any SQLException is wrapped in InternalErrorException.
 */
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

public class SQLRegistroESDAO extends GeneralDAO {

    public SQLRegistroESDAO() {
    }

    public InstanciaKey getInstanciaDeEntrada(Connection con, EntradaKey entrada) throws InternalErrorException{
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            // The type filter is the literal 'E', so entrada.getTipo() is never read by this
            // query.
            String sql = "SELECT EXR_MUN, EXR_EJE, EXR_NUM FROM E_EXR WHERE EXR_DEP=? AND EXR_UOR=? AND EXR_TIP='E' AND EXR_EJR=? AND EXR_NRE=?";
            preparedStatement = con.prepareStatement(sql);
            // i is post-incremented on each bind, so positions run 1 to 4 in placeholder order;
            // swapping these lines would send values to the wrong columns.
            int i=1;
            preparedStatement.setInt(i++, entrada.getDepartamento());
            preparedStatement.setInt(i++, entrada.getUnidadOrganizativa());
            preparedStatement.setInt(i++, entrada.getEjercicio());
            preparedStatement.setInt(i++, entrada.getNum());

            if (log.isDebugEnabled()) log.debug("getInstanciaDeEntrada en SQLRegistroESDAO:" + sql);
            rs = preparedStatement.executeQuery();

            // Null is returned when no row matches; if several rows match, only the first one read
            // is used.
            InstanciaKey rdo = null;
            if (rs.next()) {
                // Reset to 1 to read the selected columns in SELECT order: two ints, then a
                // string.
                i=1;
                rdo = new InstanciaKey(
                        rs.getInt(i++),
                        rs.getInt(i++),
                        rs.getString(i++));
            }
            return rdo;
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        }
        finally {
            // Runs after the return or the throw, closing the result set before its statement.
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(preparedStatement);
        }
    }
}
