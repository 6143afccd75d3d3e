/*
 * Stand-in (stubs/) for the form-definition DAO of the outside "agora" business layer: reads a definition
 * of F_DEF_FORM, its steps of F_DEFFORM_TRA and its stored templates.
 */
package es.seltedor.agora.business.formularios.persistence.manual;

import es.seltedor.agora.business.util.ConsultasAgora;
import es.seltedor.agora.business.util.GeneralValueObject;

import java.sql.Blob;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FichaFormularioDAO {

    private static FichaFormularioDAO instance = new FichaFormularioDAO();

    /** Atributo de la definición y columna de F_DEF_FORM de la que se lee. */
    private static final String[][] ATRIBUTOS = {
        {"codVisible", "FDF_COD_VIS"}, {"version", "FDF_VERSION"}, {"nombre", "FDF_NOMBRE"},
        {"codRel", "FDF_COD_REL"}, {"tipo", "FTF_COD"}, {"unidades", "FDF_UNIDADES"}, {"dmte", "FDF_DMTE"},
        {"area", "FDF_ARE"}, {"procedimiento", "PRO_COD"}, {"registro", "FDF_REGISTRO"},
        {"instancia", "FDF_INSTANCIA"}, {"gTramite", "FDF_GTRAMITE"}, {"dTramite", "FDF_DTRAMITE"},
        {"cerrarT1", "FDF_CERRAR_T1"}, {"instruc", "FDF_INSTRUC"}, {"visible", "FDF_VISIBLE"},
        {"tipoFirma", "FDF_TIPO_FIRMA"}, {"unidadRegOrigen", "FDF_UOR_REG_ORIGEN"},
        {"unidadRegDestino", "FDF_UOR_REG_DESTINO"}};

    public static FichaFormularioDAO getInstance() {
        return instance;
    }

    /** Todas las organizaciones comparten aquí la misma base de datos. */
    public static FichaFormularioDAO getInstance(String organizacion) {
        return instance;
    }

    public GeneralValueObject cargarFormulario(String fdfCod, String[] params) {
        List<Map<String, Object>> filas = ConsultasAgora.consultar(params,
                "SELECT * FROM F_DEF_FORM WHERE FDF_CODIGO=?", fdfCod);
        if (filas.isEmpty()) {
            throw new IllegalArgumentException("No existe la definición de formulario " + fdfCod);
        }
        Map<String, Object> fila = filas.get(0);
        GeneralValueObject vo = new GeneralValueObject();
        for (String[] atributo : ATRIBUTOS) {
            vo.setAtributo(atributo[0], ConsultasAgora.texto(fila.get(atributo[1])));
        }
        vo.setAtributo("fAlta", fila.get("FDF_FALTA"));
        vo.setAtributo("fBaja", fila.get("FDF_FBAJA"));
        return vo;
    }

    public Vector cargarTramitesFormulario(String fdfCod, int organizacion, String[] params) {
        Vector<GeneralValueObject> tramites = new Vector<GeneralValueObject>();
        for (Map<String, Object> fila : ConsultasAgora.consultar(params, "SELECT DFT_FORM, DFT_TRA, DFT_PRO, DFT_EST,"
                + " DFT_REL FROM F_DEFFORM_TRA WHERE DFT_FORM=? AND DFT_MUN=?", fdfCod, organizacion)) {
            GeneralValueObject vo = new GeneralValueObject();
            vo.setAtributo("formulario", ConsultasAgora.texto(fila.get("DFT_FORM")));
            vo.setAtributo("codTramite", ConsultasAgora.texto(fila.get("DFT_TRA")));
            vo.setAtributo("procedimiento", ConsultasAgora.texto(fila.get("DFT_PRO")));
            vo.setAtributo("estado", ConsultasAgora.texto(fila.get("DFT_EST")));
            vo.setAtributo("relacion", ConsultasAgora.texto(fila.get("DFT_REL")));
            tramites.add(vo);
        }
        return tramites;
    }

    /** Plantilla guardada: "p1" la de edición, "p2" la de impresión; null si no hay. */
    public byte[] getFicheroFormulario(String fdfCod, String tipo, String[] params) {
        String columna = "p1".equals(tipo) ? "FDF_PLANTILLA_P1" : "FDF_PLANTILLA_P2";
        List<Map<String, Object>> filas = ConsultasAgora.consultar(params,
                "SELECT " + columna + " FROM F_DEF_FORM WHERE FDF_CODIGO=?", fdfCod);
        try {
            Blob plantilla = filas.isEmpty() ? null : (Blob) filas.get(0).get(columna);
            return plantilla == null ? null : plantilla.getBytes(1, (int) plantilla.length());
        } catch (Exception e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }
}
