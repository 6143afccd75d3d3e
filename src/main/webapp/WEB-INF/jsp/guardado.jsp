<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="guardado.titulo"/></title></head>
<body>
<h1><bean:message key="guardado.titulo"/></h1>
<p><bean:message key="guardado.texto"/></p>
<p><html:link page="/GetSolicitudes.do"><bean:message key="menu.solicitudes"/></html:link></p>
</body></html>
