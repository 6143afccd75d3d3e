<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="informacion.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="informacion.titulo"/></h1>
<table id="usuario">
  <tr><th><bean:message key="informacion.nombre"/></th><td><bean:write name="usuario" property="nombreCompleto" scope="request"/></td></tr>
  <tr><th><bean:message key="informacion.login"/></th><td><bean:write name="usuario" property="login" scope="request"/></td></tr>
  <tr><th><bean:message key="informacion.nif"/></th><td><bean:write name="usuario" property="nif" scope="request"/></td></tr>
  <tr><th><bean:message key="informacion.email"/></th><td><bean:write name="usuario" property="email" scope="request" ignore="true"/></td></tr>
  <tr><th><bean:message key="informacion.categoria"/></th><td><bean:write name="usuario" property="desCatProf" scope="request" ignore="true"/></td></tr>
</table>
<h2><bean:message key="informacion.permisos"/></h2>
<table id="permisos" border="1">
  <tr><th><bean:message key="informacion.unidad"/></th><th><bean:message key="informacion.cargo"/></th></tr>
  <logic:iterate id="permiso" name="permisosUsuario" scope="request">
  <tr><td><bean:write name="permiso" property="nombreUnidadOrganica"/></td><td><bean:write name="permiso" property="nombreCargo"/></td></tr>
  </logic:iterate>
</table>
</body></html>
