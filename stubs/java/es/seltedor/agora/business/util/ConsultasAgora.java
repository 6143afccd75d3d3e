/*
 * Part of the stand-in (stubs/) for the outside "agora" business layer: runs the SQL of its DAOs, with
 * values as parameters, on a connection of its own opened from the params those DAOs receive.
 */
package es.seltedor.agora.business.util;

import es.seltedor.util.conexion.AdaptadorSQLBD;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConsultasAgora {

    private ConsultasAgora() {}

    /** Filas de la consulta, cada una con sus columnas por nombre en mayúsculas. */
    public static List<Map<String, Object>> consultar(String[] params, String sql, Object... valores) {
        List<Map<String, Object>> filas = new ArrayList<Map<String, Object>>();
        try (Connection con = new AdaptadorSQLBD(params).getConnection();
             PreparedStatement ps = preparar(con, sql, valores);
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> fila = new HashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    fila.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                filas.add(fila);
            }
            return filas;
        } catch (Exception e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    /** Ejecuta una sentencia de modificación y devuelve el número de filas afectadas. */
    public static int actualizar(String[] params, String sql, Object... valores) {
        try (Connection con = new AdaptadorSQLBD(params).getConnection();
             PreparedStatement ps = preparar(con, sql, valores)) {
            return ps.executeUpdate();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    /** El valor como texto, o null. */
    public static String texto(Object valor) {
        return valor == null ? null : valor.toString();
    }

    private static PreparedStatement preparar(Connection con, String sql, Object[] valores) throws Exception {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            ps.setObject(i + 1, valores[i]);
        }
        return ps;
    }
}
