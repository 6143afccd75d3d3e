<%@ page contentType="text/html; charset=UTF-8" import="java.util.Locale,org.apache.struts.Globals,es.seltedor.catalogoformularios.util.exceptions.LocalizedException" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title><bean:message key="error.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="error.titulo"/></h1>
<%
    Exception exception = (Exception) request.getAttribute("exception");
    Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
    if (exception instanceof LocalizedException) {
        out.print(org.apache.struts.util.ResponseUtils.filter(
                ((LocalizedException) exception).getLocalizedMessage(locale == null ? Locale.getDefault() : locale)));
    } else if (exception != null) {
        out.print(org.apache.struts.util.ResponseUtils.filter(exception.toString()));
    }
    if (exception != null && "debug".equals(request.getAttribute("ErrorLevel"))) {
        out.print("<pre>");
        exception.printStackTrace(new java.io.PrintWriter(out));
        out.print("</pre>");
    }
%>
</body></html>
