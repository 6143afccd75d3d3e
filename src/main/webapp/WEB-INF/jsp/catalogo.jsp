<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="catalogo.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="catalogo.titulo"/></h1>
<table id="catalogo" border="1">
  <tr><th><bean:message key="catalogo.codigo"/></th><th><bean:message key="catalogo.nombre"/></th>
      <th><bean:message key="catalogo.area"/></th><th><bean:message key="catalogo.instrucciones"/></th><th></th></tr>
  <logic:iterate id="def" name="nuevas" scope="request">
  <tr>
    <td><bean:write name="def" property="codigoVisible"/></td>
    <td><bean:write name="def" property="nombre"/></td>
    <td><bean:write name="def" property="area" ignore="true"/></td>
    <td><bean:write name="def" property="instrucciones" ignore="true"/></td>
    <td>
      <bean:define id="codigoDef" name="def" property="codigo"/>
      <logic:equal name="usuario" property="tieneVariasUORS" scope="session" value="true">
        <a href="<%= request.getContextPath() %>/SeleccionUnidad.do?codigo=<%= codigoDef %>&amp;opcion=nuevo"><bean:message key="catalogo.rellenar"/></a>
      </logic:equal>
      <logic:notEqual name="usuario" property="tieneVariasUORS" scope="session" value="true">
        <a href="<%= request.getContextPath() %>/AbrirPDF?opcion=nuevo&amp;codigo=<%= codigoDef %>"><bean:message key="catalogo.rellenar"/></a>
      </logic:notEqual>
    </td>
  </tr>
  </logic:iterate>
</table>
</body></html>
