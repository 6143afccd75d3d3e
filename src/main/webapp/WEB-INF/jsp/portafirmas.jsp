<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="portafirmas.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<% session.setAttribute("desdePortafirmas", "si"); %>
<h1><bean:message key="portafirmas.titulo"/></h1>
<html:form action="/FirmaMasiva">
<table id="pendientes" border="1">
  <tr><th></th><th><bean:message key="solicitud.codigo"/></th><th><bean:message key="solicitud.asunto"/></th>
      <th><bean:message key="solicitud.expediente"/></th><th><bean:message key="tramite.tarea"/></th><th><bean:message key="portafirmas.asignacion"/></th><th></th></tr>
  <logic:iterate id="p" name="firmasPendientes" scope="session" type="es.seltedor.catalogoformularios.model.solicitudes.vo.FirmasPendientesVO">
  <tr class="pendiente">
    <td><html:multibox property="formularios"><%= p.getFormulario().getCodigo() %></html:multibox></td>
    <td><bean:write name="p" property="formulario.codigo"/></td>
    <td><bean:write name="p" property="formulario.asunto" ignore="true"/></td>
    <td><bean:write name="p" property="tramite.numeroExpediente"/></td>
    <td><bean:write name="p" property="tramite.nombreTramite" ignore="true"/></td>
    <td><bean:write name="p" property="fechaAsignacion" ignore="true"/></td>
    <td><a href="<%= request.getContextPath() %>/Firmar.do?codigo=<%= p.getFormulario().getCodigo() %>"><bean:message key="portafirmas.firmar"/></a>
        <a href="<%= request.getContextPath() %>/VerSolicitud.do?codigo=<%= p.getFormulario().getCodigo() %>"><bean:message key="solicitudes.ver"/></a>
        <a href="<%= request.getContextPath() %>/AbrirPDF?opcion=imprimir&amp;codigo=<%= p.getFormulario().getCodigo() %>"><bean:message key="solicitudes.imprimir"/></a></td>
  </tr>
  </logic:iterate>
</table>
<p><html:radio property="accion" value="A"/><bean:message key="firma.A"/>
   <html:radio property="accion" value="R"/><bean:message key="firma.R"/></p>
<p><bean:message key="portafirmas.motivo"/> <html:textarea property="motivoRechazo"/></p>
<html:submit><bean:message key="portafirmas.firmarSeleccionados"/></html:submit>
</html:form>
</body></html>
