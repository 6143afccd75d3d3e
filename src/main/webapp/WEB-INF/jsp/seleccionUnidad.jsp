<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="seleccion.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="seleccion.titulo"/></h1>
<logic:present name="error" scope="request"><p class="error"><bean:write name="error" scope="request"/></p></logic:present>
<form method="get" action="<%= request.getContextPath() %>/AbrirPDF">
  <input type="hidden" name="codigo" value="<bean:write name="codFormulario" scope="request"/>"/>
  <input type="hidden" name="opcion" value="<bean:write name="opcion" scope="request"/>"/>
  <logic:iterate id="permiso" name="permisosUsuario" scope="request">
    <p><input type="radio" name="unidad" value="<bean:write name="permiso" property="codigoUnidadOrganica"/>"/>
       <bean:write name="permiso" property="nombreUnidadOrganica"/> / <bean:write name="permiso" property="nombreCargo"/></p>
  </logic:iterate>
  <input type="submit" value="<bean:message key="seleccion.abrir"/>"/>
</form>
</body></html>
