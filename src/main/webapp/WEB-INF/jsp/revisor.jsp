<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="revisor.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="revisor.titulo"/></h1>
<table id="pendientes" border="1">
  <logic:iterate id="p" name="firmasPendientes" scope="session" type="es.seltedor.catalogoformularios.model.solicitudes.vo.FirmasPendientesVO">
  <tr class="pendiente">
    <td><a href="<%= request.getContextPath() %>/Prefirmar.do?codigo=<%= p.getFormulario().getCodigo() %>"><bean:write name="p" property="formulario.codigo"/></a></td>
    <td><bean:write name="p" property="formulario.asunto" ignore="true"/></td>
    <td><bean:write name="p" property="tramite.numeroExpediente"/></td>
    <td><bean:write name="p" property="tramite.nombreTramite" ignore="true"/></td>
  </tr>
  </logic:iterate>
</table>
</body></html>
