<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="historico.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="historico.titulo"/></h1>
<%@ include file="historicoFormulario.jsp" %>
</body></html>
