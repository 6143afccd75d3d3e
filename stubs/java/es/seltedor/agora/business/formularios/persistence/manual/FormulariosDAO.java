/*
 * Stand-in (stubs/) for the form-list DAO of the outside "agora" business layer: lists the request forms
 * (type 0) in force of F_DEF_FORM, all of them or those that F_RESTRICCION lets a user fill.
 */
package es.seltedor.agora.business.formularios.persistence.manual;

import es.seltedor.agora.business.util.ConsultasAgora;
import es.seltedor.agora.business.util.GeneralValueObject;
import es.seltedor.agora.business.util.GlobalNames;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FormulariosDAO {

    private static final String CONSULTA = "SELECT FDF_CODIGO, FDF_COD_VIS, FDF_VERSION,"
            + " TO_CHAR(FDF_FALTA,'DD/MM/YYYY') AS FALTA, FDF_NOMBRE, FDF_INSTRUC, AML_VALOR FROM F_DEF_FORM"
            + " LEFT JOIN " + GlobalNames.ESQUEMA_GENERICO + "A_AML ON AML_COD=FDF_ARE"
            + " WHERE FTF_COD='0' AND FDF_VISIBLE='1' AND FDF_FBAJA IS NULL ";

    private static FormulariosDAO instance = new FormulariosDAO();

    public static FormulariosDAO getInstance() {
        return instance;
    }

    public Vector getListaFormulariosTipo0(String[] params) {
        return aLista(ConsultasAgora.consultar(params, CONSULTA + "ORDER BY FDF_NOMBRE"), false);
    }

    /** Los formularios que alguna unidad del usuario puede rellenar con cualquier cargo o con el suyo. */
    public Vector getListaFormulariosTipo0Restricciones(String[] params, String login, String codPerfil) {
        return aLista(ConsultasAgora.consultar(params, CONSULTA + "AND EXISTS (SELECT 1 FROM F_RESTRICCION"
                + " JOIN USUARIO_TEMP_PERMISOS ON USU_UOR_COD=R_UOR WHERE R_FORM=FDF_CODIGO AND USU_UOR_LOGIN=?"
                + " AND (R_CAR=0 OR R_CAR=?)) ORDER BY FDF_NOMBRE", login, codPerfil), true);
    }

    private static Vector aLista(List<Map<String, Object>> filas, boolean conArea) {
        Vector<GeneralValueObject> formularios = new Vector<GeneralValueObject>();
        for (Map<String, Object> fila : filas) {
            GeneralValueObject vo = new GeneralValueObject();
            vo.setAtributo("codForm", ConsultasAgora.texto(fila.get("FDF_CODIGO")));
            vo.setAtributo("codVisibleForm", ConsultasAgora.texto(fila.get("FDF_COD_VIS")));
            vo.setAtributo("versionForm", ConsultasAgora.texto(fila.get("FDF_VERSION")));
            vo.setAtributo("fechaAltaForm", ConsultasAgora.texto(fila.get("FALTA")));
            vo.setAtributo("descForm", ConsultasAgora.texto(fila.get("FDF_NOMBRE")));
            if (conArea) {
                vo.setAtributo("instruc", ConsultasAgora.texto(fila.get("FDF_INSTRUC")));
                vo.setAtributo("area", ConsultasAgora.texto(fila.get("AML_VALOR")));
            }
            formularios.add(vo);
        }
        return formularios;
    }
}
