<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="es.seltedor.catalogoformularios.util.DateOperations" %>
<html><head><title><bean:message key="verAdjunto.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<bean:define id="f" name="formulario" scope="request" type="es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO"/>
<h1><bean:message key="verAdjunto.titulo"/> <bean:write name="f" property="codigo"/></h1>
<table id="datos">
  <tr><th><bean:message key="solicitud.descripcion"/></th><td><bean:write name="f" property="descripcion" ignore="true"/></td></tr>
  <tr><th><bean:message key="solicitud.asunto"/></th><td><bean:write name="f" property="asunto" ignore="true"/></td></tr>
  <tr><th><bean:message key="solicitud.estado"/></th><td id="estado"><bean:message key="<%= \"estado.\" + f.getEstado() %>"/></td></tr>
</table>
<ul id="anexos">
<logic:iterate id="a" name="ficheros" scope="request" type="es.seltedor.catalogoformularios.model.solicitudes.vo.AnexoVO">
  <li><a href="<%= request.getContextPath() %>/VerAnexo?form=<%= f.getCodigo() %>&amp;anexo=<%= a.getCodigo() %>"><bean:write name="a" property="descripcion"/></a></li>
</logic:iterate>
</ul>
<table id="firmas" border="1">
<logic:iterate id="fc" name="firmas" scope="request" type="es.seltedor.catalogoformularios.model.solicitudesfacade.vo.FirmaCVO">
  <tr><td><%= DateOperations.toString(fc.getFirma().getFecha(), "dd/MM/yyyy HH:mm") %></td>
      <td><bean:message key="<%= \"firma.\" + fc.getFirma().getEstado() %>"/></td>
      <td><bean:write name="fc" property="firma.nombreUsuario" ignore="true"/></td></tr>
</logic:iterate>
</table>
<p><a href="<%= request.getContextPath() %>/AbrirPDF?opcion=imprimir&amp;codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.imprimir"/></a>
 | <a href="<%= request.getContextPath() %>/VerSolicitud.do?codigo=<%= f.getFormRaiz() %>"><bean:message key="nuevoAdjunto.volver"/></a></p>
</body></html>
