<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html><head><title><bean:message key="aviso.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="aviso.titulo"/></h1>
<p class="aviso"><bean:write name="warning" scope="request"/></p>
<p><html:link page="/GetSolicitudes.do"><bean:message key="menu.solicitudes"/></html:link></p>
</body></html>
