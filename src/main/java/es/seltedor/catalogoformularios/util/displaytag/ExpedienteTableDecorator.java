package es.seltedor.catalogoformularios.util.displaytag;

import es.seltedor.catalogoformularios.model.expedientes.ExpedienteVO;
import es.seltedor.catalogoformularios.model.expedientes.TramiteVO;

import java.util.List;

import javax.servlet.jsp.PageContext;

import org.displaytag.decorator.TableDecorator;
import org.displaytag.localization.I18nResourceProvider;
import org.displaytag.model.TableModel;

/**
 * Decorates the expedientes table so that each row is followed by a hidden row listing the
 * expediente's tramites.
 */
public class ExpedienteTableDecorator extends TableDecorator {
	private static final String key_tarea = "tramite.tarea";
	private static final String key_fch_ini = "tramite.fechaIni";
	private static final String key_fch_fin = "tramite.fechaFin";
	private static final String key_unidad_tramitadora = "tramite.unidadTramitadora";
	private static final String key_observaciones = "expediente.observaciones";
	
	private static final String css_id_subtabla = "tbTramites";
	private static final String css_label= "solicitudLabel";
	private String tabla="";

	/**
	 * Metodo que setea el modelo. Se utiliza para saber si la tabla es la de expedientes de una unidad organica.
	 */
	public void init(PageContext context, Object decorated, TableModel tableModel) {
		// The table id "listaExpedientesUnidad" switches the row prefix to "departamento_"; any
		// other id keeps "interesado_". The comparison ignores case.
		if (tableModel.getId().equalsIgnoreCase("listaExpedientesUnidad")){
			this.tabla="departamento";
		}
		super.init(context, decorated, tableModel);
	}
	
	/**
	 * Se muestra la cadena correspondiente a una fila mas la informacion de los tramites
	 * propios del expediente.
	 * 
	 * el codigo html tendra pues dos partes: una zona correspondiente a la fila del expediente y otra correspondiente a una 
	 * tabla en la que se mostraran los tramites del expediente. Esta informacion sera visible u oculta en funcion de la accion realizada
	 * por el usuario y se tendrá en cuenta si se está en expedientes de una unidad orgánica o en expedientes de un interesado.
	 * 
	 * <td colspan=2> ficha expediente </td>
	 * <tr>
	 *   <td colspan=2>
	 *   <tr>
	 *   	<td> tarea
	 *   	<th> fecha inicio
	 *   	<th> fecha fin
	 *   	<th> unidad tramitadora
	 *   </td>
	 * </tr>
	 */
	public final String finishRow() {
		// The row id is prefix plus expediente number, e.g. "departamento_42", so the same number
		// can appear in both tables without clashing ids.
		String identificador = "interesado_";
		if(this.tabla.equals("departamento")) {
			identificador = "departamento_";
		}
		StringBuffer buffer = new StringBuffer(1000);
		List headerCells = tableModel.getHeaderCellList();
		ExpedienteVO expediente = ((ExpedienteVO) getCurrentRowObject());
		TramiteVO[] tramites = expediente.getTramites();
		
		I18nResourceProvider resource = tableModel.getProperties().geResourceProvider();
		
		// The colspan equals the header column count, so the nested table spans the whole row. The
		// "hide" class keeps the row hidden until the page shows it.
		buffer.append("\n<tr id=\"").append(identificador).append(escaparHtml(String.valueOf(expediente.getNumero()))).append("\" class=\"hide\"><td colspan=\"").append(headerCells.size()).append("\">");
			buffer.append("<div id=\"").append("divTramites").append("\">");
			//fila cabecera
			String txtObservaciones = resource.getResource(key_observaciones, null, null, getPageContext());
			buffer.append("\n\t<span class=\"").append(css_label).append("\">");
				// Labels from the resource provider are appended without escaping, unlike data
				// values.
				buffer.append(txtObservaciones).append("</span>");
			String expedienteObservaciones = expediente.getObservaciones();
			// Null observaciones print as an empty string instead of "null".
			if (expedienteObservaciones==null) expedienteObservaciones="";
			buffer.append(escaparHtml(expedienteObservaciones)).append("<br>");
			buffer.append("\n\t<table id=\"").append(css_id_subtabla).append("\">");
				buffer.append("\n\t\t<tr>");
					String txtTarea= resource.getResource(key_tarea, null, null, getPageContext());
					buffer.append("\n\t\t\t<th>").append(txtTarea).append("</th>");
					String txtFechaIni = resource.getResource(key_fch_ini, null, null, getPageContext());
					buffer.append("\n\t\t\t<th>").append(txtFechaIni).append("</th>");
					String txtFechaFin = resource.getResource(key_fch_fin, null, null, getPageContext());
					buffer.append("\n\t\t\t<th>").append(txtFechaFin).append("</th>");
					String txtUnidad = resource.getResource(key_unidad_tramitadora, null, null, getPageContext());
					buffer.append("\n\t\t\t<th>").append(txtUnidad).append("</th>");
				buffer.append("\n\t\t</tr>");
			//fin de la fila de cabecera
				//ahora tratamos los tramites del expediente en cuestion. Uno por fila...
				String estiloFila = "odd";
				String fecha = "";
				// An empty tramites array yields a header-only subtable. A null array would throw
				// here.
				for (int i=0; i<tramites.length; i++){
					// Rows alternate styles: index 0 is "odd", 1 is "even", 2 is "odd" again.
					if (i%2==0){
						estiloFila = "odd";		//cambiar color de fila dependiendo de si la fila es par o impar
					} else estiloFila = "even";
					TramiteVO tramite = tramites[i];
					buffer.append("\n\t\t<tr class=\"").append(estiloFila).append("\">");
						buffer.append("\n\t\t\t<td>").append(escaparHtml(tramite.getNombre())).append("</td>");
						fecha=tramite.getFechaInicio();
								
						// Missing dates render as empty cells.
						if(fecha ==null) fecha="";
						buffer.append("\n\t\t\t<td>").append(escaparHtml(fecha)).append("</td>");
		
						fecha=tramite.getFechaFin();
						if(fecha==null) fecha="";
						buffer.append("\n\t\t\t<td>").append(escaparHtml(fecha)).append("</td>");
						buffer.append("\n\t\t\t<td>").append(escaparHtml(tramite.getUor())).append("</td>");
					buffer.append("\n\t\t</tr>");
				}
			buffer.append("\n\t</table></div></td>\n</tr>");
		return buffer.toString();
	}

	/**
	 * Escapes the five HTML-significant characters, e.g. "a<b" becomes "a&lt;b". Null input
	 * returns null, and StringBuffer then appends the text "null".
	 */
	private static String escaparHtml(String texto) {
		if (texto == null) return null;
		StringBuffer sb = new StringBuffer(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
