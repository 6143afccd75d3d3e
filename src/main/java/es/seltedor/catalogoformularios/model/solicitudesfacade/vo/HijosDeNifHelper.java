package es.seltedor.catalogoformularios.model.solicitudesfacade.vo;

import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.precargasXml.DatosPrecargas;
import es.seltedor.catalogoformularios.util.sql.DataSourceLocator;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.util.conexion.AdaptadorSQLBD;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a "datosExternos" XML document from two views queried by the NIF given to the
 * constructor: worker contract dates and modality, then the worker's children.
 */
public class HijosDeNifHelper implements DatosPrecargas {
	private String nif;
	private Log log;

	public HijosDeNifHelper(String nif) {
		this.nif = nif;
		log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
	}

	/** Precarga: la clase se crea por su nombre y toma el NIF de los datos del formulario. */
	public HijosDeNifHelper() {
		this(null);
	}

	/**
	 * Añade bajo raiz los datos de contratación e hijos del NIF del usuario del formulario.
	 */
	public Document getXML(HashMap datos, Document xml, Element raiz) {
		nif = (String) datos.get("nif");
		try {
			NodeList datosNif = getDatos().getDocumentElement().getChildNodes();
			for (int i = 0; i < datosNif.getLength(); i++) {
				raiz.appendChild(xml.importNode(datosNif.item(i), true));
			}
		} catch (InternalErrorException e) {
			log.error("No se han podido precargar los datos del NIF " + nif, e);
		}
		return xml;
	}

	/**
	 * The root always holds one "contabilidad" and one "hijos" element. With no matching rows they
	 * are present but empty, without attributes or children.
	 */
	public Document getDatos() throws InternalErrorException {
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		Connection con = null;
		Document xml = new DocumentImpl();
		Element raiz = xml.createElement("datosExternos");
		xml.appendChild(raiz);

		try {
			DataSource dataSource = DataSourceLocator.getDataSource(ConfigurationParametersManager.nameDataSource);
			con = dataSource.getConnection();

			// fechas de alta y baja y modalidad del trabajador
			// Caso 1

			AdaptadorSQLBD abd = ConfigurationParametersManager.establecerGestorDeConexion();

			String sql = "SELECT " + abd.convertir("F_ALTA", 4, "DD/MM/YYYY HH24:MI:SS") + ","
					+ abd.convertir("F_BAJA", 4, "DD/MM/YYYY HH24:MI:SS")
					+ ", MODALIDAD FROM v_trab_cont2" + " WHERE NIF = ?";
			preparedStatement = con.prepareStatement(sql);
			preparedStatement.setString(1, nif);

			if (log.isDebugEnabled())
				log.debug("getDatos consulta nº1:" + sql);

			// Only the first row is read. Any further contracts for the same NIF are ignored.
			rs = preparedStatement.executeQuery();
			Element cont = xml.createElement("contabilidad");

			if (rs.next()) {
				int i = 1;
				cont.setAttribute("falta", rs.getString(i++));
				cont.setAttribute("fbaja", rs.getString(i++));
				// F_ALTA and F_BAJA go through untrimmed, and null dates are passed straight to
				// setAttribute; a null MODALIDAD gives an empty attribute.
				String modalidad = rs.getString(i++);
				cont.setAttribute("modalidad", modalidad == null ? "" : modalidad.trim());
			}

			raiz.appendChild(cont);

			// tabla de hijos
			// Caso 2
			sql = "SELECT NOME, " +	abd.convertir("F_NAC", 4, "DD/MM/YYYY HH24:MI:SS") + " " +
				  "FROM v_fillos2 " +
				  "WHERE NIF_1 = ?";
			// The first statement and result set are closed before the second query.
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
			preparedStatement = con.prepareStatement(sql);
			preparedStatement.setString(1, nif);

			if (log.isDebugEnabled())
				log.debug("getDatos consulta nº2:" + sql);

			rs = preparedStatement.executeQuery();
			Element hijos = xml.createElement("hijos");

			while (rs.next()) {
				int i = 1;
				Element hijo = xml.createElement("hijo");
				// A null NOME gives an empty name.
				String nombre = rs.getString(i++);
				hijo.setAttribute("nombre", nombre == null ? "" : nombre.trim());
				hijo.setAttribute("fnac", rs.getString(i++));
				hijos.appendChild(hijo);
			}

			raiz.appendChild(hijos);
			return xml;
		} catch (SQLException e) {
			throw new InternalErrorException(e);
		} catch (Exception e) {
			throw new InternalErrorException(e);
		} finally {
			GeneralOperations.closeResultSet(rs);
			GeneralOperations.closeStatement(preparedStatement);
			GeneralOperations.closeConnection(con);
		}
	}
}
