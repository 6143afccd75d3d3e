<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="es.seltedor.catalogoformularios.util.DateOperations,es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO" %>
<html><head><title><bean:message key="solicitudes.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="solicitudes.titulo"/></h1>
<html:form action="/GetSolicitudes">
  <html:select property="filtrarestado">
    <html:option value="nf"><bean:message key="solicitudes.filtro.nf"/></html:option>
    <html:option value="t"><bean:message key="solicitudes.filtro.t"/></html:option>
    <html:option value="0"><bean:message key="estado.0"/></html:option>
    <html:option value="1"><bean:message key="estado.1"/></html:option>
    <html:option value="2"><bean:message key="estado.2"/></html:option>
    <html:option value="3"><bean:message key="estado.3"/></html:option>
    <html:option value="4"><bean:message key="estado.4"/></html:option>
  </html:select>
  <html:submit><bean:message key="solicitudes.filtrar"/></html:submit>
</html:form>
<table id="solicitudes" border="1">
  <tr><th><bean:message key="solicitud.codigo"/></th><th><bean:message key="solicitud.descripcion"/></th>
      <th><bean:message key="solicitud.asunto"/></th><th><bean:message key="solicitud.fecha"/></th>
      <th><bean:message key="solicitud.estado"/></th><th></th></tr>
  <logic:iterate id="f" name="mias" scope="request" type="es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO">
  <tr class="solicitud">
    <td><bean:write name="f" property="codigo"/></td>
    <td><bean:write name="f" property="descripcion" ignore="true"/></td>
    <td><bean:write name="f" property="asunto" ignore="true"/></td>
    <td><%= DateOperations.toString(f.getFecMod() != null ? f.getFecMod() : f.getFecAlta(), "dd/MM/yyyy HH:mm") %></td>
    <td><bean:message key="<%= \"estado.\" + f.getEstado() %>"/></td>
    <td>
      <a href="<%= request.getContextPath() %>/VerSolicitud.do?codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.ver"/></a>
      <% if (FormularioTramitadoVO.PENDIENTE.equals(f.getEstado()) || FormularioTramitadoVO.ERRONEO.equals(f.getEstado())) { %>
      <a href="<%= request.getContextPath() %>/AbrirPDF?opcion=editar&amp;codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.editar"/></a>
      <a href="<%= request.getContextPath() %>/EnviarSolicitud.do?codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.enviar"/></a>
      <a href="<%= request.getContextPath() %>/VerSolicitudPte.do?codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.anexos"/></a>
      <a href="<%= request.getContextPath() %>/BorrarFormulario.do?codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.borrar"/></a>
      <% } else { %>
      <a href="<%= request.getContextPath() %>/AbrirPDF?opcion=imprimir&amp;codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.imprimir"/></a>
      <% } %>
    </td>
  </tr>
  </logic:iterate>
</table>
</body></html>
