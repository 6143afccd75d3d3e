/*
 * Runs as a TransactionalPlainAction: the constructor fixes the inputs, and execute makes its
 * inserts through the connection it is handed. Nothing in this class commits or rolls back. After
 * execute, the caller reads three result holders through the getters: the warnings, the steps sent
 * and an incomplete-send key. Case numbers, registry entry numbers and step occurrences are each
 * taken as the current maximum plus one within the same connection. The private SQL helpers at the
 * end bind arguments by position and close what they open in finally blocks.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLDefinicionFormularioDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DTramiteDFormularioVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionFormularioVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.EntradaKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.InstanciaKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.config.MissingConfigurationParameterException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.WarningException;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.catalogoformularios.util.sql.TransactionalPlainAction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.sw.tramite.datos.TramiteVO;

/**
 * Registra una solicitud enviada en el sistema de gestión de expedientes (SGE), sobre la conexión de
 * la transacción del envío. Si la solicitud se rellenó desde un trámite abierto de un expediente, se
 * une a ese expediente y ese es el trámite enviado. Si no, según la definición del formulario, abre el
 * expediente del procedimiento con el remitente como interesado, anota la entrada de registro y abre
 * los trámites del procedimiento ligados a la definición en la unidad demandante.
 */
public class SGE implements TransactionalPlainAction {
    private UsuarioCVO usuario;
    private FormularioTramitadoVO formTra;
    private UORDTO uorDemandante;
    /**
     * When non-null, this key selects the join-existing-case path, on which no case file, registry
     * entry or step occurrence is created.
     */
    private TramiteTramitadoKey tramite;
    /**
     * Filled only when there is no requesting unit. Each entry is a WarningException carrying the
     * form code.
     */
    private ArrayList avisos;
    /**
     * Also the working list: steps are appended here as they are opened or found, and this same
     * collection is then passed to addTramites.
     */
    private Collection tramitesEnviados;
    private String avisoEnvioIncompleto;

    public SGE(UsuarioCVO usuario, FormularioTramitadoVO formTra, UORDTO uorDemandante, TramiteTramitadoKey tramite) {
        this.usuario = usuario;
        this.formTra = formTra;
        this.uorDemandante = uorDemandante;
        this.tramite = tramite;
        this.avisos = new ArrayList();
        this.tramitesEnviados = new ArrayList();
    }

    /** ArrayList de WarningException con lo que no se pudo hacer. */
    public Collection getAvisos() {
        return avisos;
    }

    /** Trámites enviados (org.sw.tramite.datos.TramiteVO). */
    public Collection getTramitesEnviados() {
        return tramitesEnviados;
    }

    /** Clave de ExceptionMessages cuando se abrió el expediente pero ningún trámite, o null. */
    public String getAvisoEnvioIncompleto() {
        return avisoEnvioIncompleto;
    }

    /**
     * Always returns null; the results are left in the fields. SQLException and a missing
     * configuration parameter are both wrapped in InternalErrorException, so the caller sees a
     * single checked exception type.
     */
    public Object execute(Connection connection) throws InternalErrorException {
        try {
            SQLFormularioTramitadoDAO ftdao = new SQLFormularioTramitadoDAO();
            if (tramite != null) {
                // Formulario rellenado desde un trámite abierto: se une a su expediente.
                formTra.setInstancia(new InstanciaKey(tramite.getMunicipio(), tramite.getEjercicio(), tramite.getNumero()));
                TramiteVO enviado = tramiteVO(tramite.getMunicipio(), tramite.getProcedimiento(), tramite.getEjercicio(),
                        tramite.getNumero(), tramite.getTramite(), tramite.getOcu());
                tramitesEnviados.add(enviado);
                // The form-to-step link is written only if it does not exist yet, so sending again
                // from the same step does not duplicate it.
                if (!ftdao.existeTramiteRelacionado(connection, formTra.getCodigo(), enviado)) {
                    ftdao.addTramites(connection, formTra, tramitesEnviados);
                }
                return null;
            }
            // Without a requesting unit nothing is written, because the case file, the registry
            // entry and the step occurrences all use that unit's code.
            if (uorDemandante == null) {
                avisos.add(new WarningException("Warning.SinUnidadDemandante", new Object[] {formTra.getCodigo()}));
                return null;
            }
            SQLDefinicionFormularioDAO fdfdao = new SQLDefinicionFormularioDAO();
            DefinicionFormularioVO definicion = fdfdao.get(formTra.getDefinicionFormulario());
            // The municipality comes from the organizacion setting and the year from the server
            // clock. A non-numeric setting or unit code throws NumberFormatException, which is not
            // wrapped here.
            int municipio = Integer.parseInt(ConfigurationParametersManager.getParameter("organizacion"));
            int ejercicio = Calendar.getInstance().get(Calendar.YEAR);
            int unidad = Integer.parseInt(uorDemandante.getUor_cod());

            // Order matters. The case is opened first so that the registry entry can store its key
            // and the steps can be attached to it.
            if (definicion.isGeneraInstancia()) {
                String numero = abrirExpediente(connection, municipio, ejercicio, definicion.getProcedimiento(), unidad);
                formTra.setInstancia(new InstanciaKey(municipio, ejercicio, numero));
            }
            if (definicion.isGeneraRegistro()) {
                registrarEntrada(connection, definicion, ejercicio, unidad);
            }
            // The case may come from the step above or from a value the form already held. Steps
            // are opened only when a case exists, because abrirTramite reads its key.
            if (formTra.getInstancia() != null && definicion.isGeneraTramite()) {
                Iterator it = fdfdao.findTramitesOfDefForm(definicion.getCodigo()).iterator();
                while (it.hasNext()) {
                    DTramiteDFormularioVO dft = (DTramiteDFormularioVO) it.next();
                    tramitesEnviados.add(abrirTramite(connection, dft.getKeyTramite().getProcedimiento(),
                            dft.getKeyTramite().getCodigo(), unidad, definicion.isCerrarTramiteInicio()));
                }
                if (!tramitesEnviados.isEmpty()) {
                    ftdao.addTramites(connection, formTra, tramitesEnviados);
                }
            }
            // Flags a case that ended up with no steps, for example when generaTramite is off or
            // the definition lists no steps. Otherwise the key stays null.
            if (formTra.getInstancia() != null && tramitesEnviados.isEmpty()) {
                avisoEnvioIncompleto = "Aviso.EnvioIncompleto";
            }
            return null;
        } catch (SQLException e) {
            throw new InternalErrorException(e);
        } catch (MissingConfigurationParameterException e) {
            throw new InternalErrorException(e);
        }
    }

    /** Alta del expediente (E_EXP), numerado por organización y año como AAAA/NNNNNN. */
    private String abrirExpediente(Connection con, int municipio, int ejercicio, String procedimiento, int unidad)
            throws SQLException, InternalErrorException {
        // MAX on the text column works within one year only because the suffix is zero-padded to
        // six digits.
        String ultimo = consultarCadena(con, "SELECT MAX(EXP_NUM) FROM E_EXP WHERE EXP_MUN=? AND EXP_EJE=?", municipio, ejercicio);
        // Only the part after the slash is incremented; for example, a largest number ending
        // /000041 gives 000042. With no rows, MAX yields null and numbering starts at 1. A value
        // without a slash is parsed whole, since indexOf returns -1.
        int siguiente = ultimo == null ? 1 : Integer.parseInt(ultimo.substring(ultimo.indexOf('/') + 1)) + 1;
        String numero = ejercicio + "/" + String.format("%06d", siguiente);
        // Stores the applicant's NIF as the interested party and the form's subject as the case
        // subject, with the start time taken from the database clock.
        actualizar(con, "INSERT INTO E_EXP (EXP_MUN, EXP_PRO, EXP_EJE, EXP_NUM, EXP_FEI, EXP_ASU, EXP_UOR, EXP_DOC_INT)"
                + " VALUES (?,?,?,?,CURRENT_TIMESTAMP(0),?,?,?)",
                municipio, procedimiento, ejercicio, numero, formTra.getAsunto(), unidad, usuario.getNif());
        return numero;
    }

    /**
     * Entrada de registro (E_EXR) de la unidad de destino de la definición, o de la demandante, con
     * el expediente abierto.
     */
    private void registrarEntrada(Connection con, DefinicionFormularioVO definicion, int ejercicio, int unidad)
            throws SQLException, InternalErrorException {
        // A blank or whitespace-only origin or destination unit in the definition falls back to
        // the requesting unit.
        int departamento = vacio(definicion.getUnidadOrigenRegistro()) ? unidad : Integer.parseInt(definicion.getUnidadOrigenRegistro());
        int uorRegistro = vacio(definicion.getUnidadDestinoRegistro()) ? unidad : Integer.parseInt(definicion.getUnidadDestinoRegistro());
        // Entry numbers run separately for each department, registry unit and year, counting only
        // entries of type E.
        String ultimo = consultarCadena(con, "SELECT MAX(EXR_NRE) FROM E_EXR WHERE EXR_DEP=? AND EXR_UOR=? AND EXR_TIP='E' AND EXR_EJR=?",
                departamento, uorRegistro, ejercicio);
        // This column holds a plain integer, so the next number is simply MAX plus one; a null MAX
        // means this is entry 1.
        int num = ultimo == null ? 1 : Integer.parseInt(ultimo) + 1;
        // When no case was opened (generaInstancia off), the entry is stored with null case
        // columns.
        InstanciaKey instancia = formTra.getInstancia();
        actualizar(con, "INSERT INTO E_EXR (EXR_DEP, EXR_UOR, EXR_TIP, EXR_EJR, EXR_NRE, EXR_MUN, EXR_EJE, EXR_NUM)"
                + " VALUES (?,?,'E',?,?,?,?,?)", departamento, uorRegistro, ejercicio, num,
                instancia == null ? null : instancia.getMunicipio(), instancia == null ? null : instancia.getEjercicio(),
                instancia == null ? null : instancia.getNum());
        // Records the entry's full key on the form, matching the values just inserted.
        formTra.setEntrada(new EntradaKey(departamento, uorRegistro, "E", ejercicio, num));
    }

    /** Nueva ocurrencia (E_CRO) del trámite en la unidad demandante; cerrada ya si así lo pide la definición. */
    private TramiteVO abrirTramite(Connection con, String procedimiento, int codTramite, int unidad, boolean cerrar)
            throws SQLException, InternalErrorException {
        // Relies on the caller having set the form's case; a null case would fail at the first
        // getter call below.
        InstanciaKey instancia = formTra.getInstancia();
        String ultima = consultarCadena(con, "SELECT MAX(CRO_OCU) FROM E_CRO WHERE CRO_MUN=? AND CRO_PRO=? AND CRO_EJE=? AND CRO_NUM=? AND CRO_TRA=?",
                instancia.getMunicipio(), procedimiento, instancia.getEjercicio(), instancia.getNum(), codTramite);
        // Occurrences are counted per case and step code, so opening the same step twice gives 1
        // and then 2.
        int ocurrencia = ultima == null ? 1 : Integer.parseInt(ultima) + 1;
        // Only one of two fixed literals is concatenated into the SQL, and every value is still
        // bound as a parameter. When cerrar is true, start and end get the same timestamp.
        actualizar(con, "INSERT INTO E_CRO (CRO_MUN, CRO_PRO, CRO_EJE, CRO_NUM, CRO_TRA, CRO_OCU, CRO_FEI, CRO_FEF, CRO_UTR)"
                + " VALUES (?,?,?,?,?,?,CURRENT_TIMESTAMP(0)," + (cerrar ? "CURRENT_TIMESTAMP(0)" : "NULL") + ",?)",
                instancia.getMunicipio(), procedimiento, instancia.getEjercicio(), instancia.getNum(), codTramite, ocurrencia, unidad);
        return tramiteVO(instancia.getMunicipio(), procedimiento, instancia.getEjercicio(), instancia.getNum(), codTramite, ocurrencia);
    }

    /**
     * Builds the external step bean, converting the numeric key parts to text for its setters.
     */
    private static TramiteVO tramiteVO(int municipio, String procedimiento, int ejercicio, String numero, int codTramite, int ocurrencia) {
        TramiteVO vo = new TramiteVO();
        vo.setMunicipio(String.valueOf(municipio));
        vo.setProcedimiento(procedimiento);
        vo.setEjercicio(String.valueOf(ejercicio));
        vo.setNumeroExpediente(numero);
        vo.setCodTramite(String.valueOf(codTramite));
        vo.setOcurrenciaTramite(String.valueOf(ocurrencia));
        return vo;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    private static boolean vacio(String valor) {
        return valor == null || valor.trim().equals("");
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row. An
     * aggregate query always returns one row, so for the MAX queries here null means nothing
     * matched.
     */
    private static String consultarCadena(Connection con, String sql, Object... valores) throws SQLException, InternalErrorException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = preparar(con, sql, valores);
            rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            // The result set is closed before its statement. Both closers accept null, which
            // covers a failure inside preparar.
            GeneralOperations.closeResultSet(rs);
            GeneralOperations.closeStatement(ps);
        }
    }

    private static void actualizar(Connection con, String sql, Object... valores) throws SQLException, InternalErrorException {
        PreparedStatement ps = null;
        try {
            ps = preparar(con, sql, valores);
            ps.executeUpdate();
        } finally {
            GeneralOperations.closeStatement(ps);
        }
    }

    /**
     * JDBC parameters are 1-based, hence i + 1. The values are bound in the order given.
     */
    private static PreparedStatement preparar(Connection con, String sql, Object[] valores) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            ps.setObject(i + 1, valores[i]);
        }
        return ps;
    }
}
