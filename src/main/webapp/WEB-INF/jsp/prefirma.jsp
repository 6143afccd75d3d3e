<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="revisor.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<% session.setAttribute("desdePortafirmas", "si");
   String codigo = request.getAttribute("codigo") != null ? (String) request.getAttribute("codigo") : request.getParameter("codigo");
   if (codigo == null) codigo = request.getParameter("formulario"); %>
<h1><bean:message key="revisor.prefirmar"/> <%= codigo %></h1>
<logic:iterate id="p" name="firmasPendientes" scope="session" type="es.seltedor.catalogoformularios.model.solicitudes.vo.FirmasPendientesVO">
<% if (p.getFormulario().getCodigo().equals(codigo)) { %>
<table id="pendiente">
  <tr><th><bean:message key="solicitud.descripcion"/></th><td><bean:write name="p" property="formulario.descripcion" ignore="true"/></td></tr>
  <tr><th><bean:message key="solicitud.asunto"/></th><td><bean:write name="p" property="formulario.asunto" ignore="true"/></td></tr>
  <tr><th><bean:message key="solicitud.expediente"/></th><td><bean:write name="p" property="tramite.numeroExpediente"/></td></tr>
  <tr><th><bean:message key="tramite.tarea"/></th><td><bean:write name="p" property="tramite.nombreTramite" ignore="true"/></td></tr>
</table>
<p><a href="<%= request.getContextPath() %>/VerSolicitud.do?codigo=<%= codigo %>"><bean:message key="solicitudes.ver"/></a>
 | <a href="<%= request.getContextPath() %>/AbrirPDF?opcion=imprimir&amp;codigo=<%= codigo %>"><bean:message key="solicitudes.imprimir"/></a></p>
<% } %>
</logic:iterate>
<html:form action="/PrefirmaIndividual">
  <input type="hidden" name="formulario" value="<%= codigo %>"/>
  <p><html:radio property="accion" value="F"/><bean:message key="prefirma.F"/>
     <html:radio property="accion" value="R"/><bean:message key="prefirma.R"/>
     <html:radio property="accion" value="P"/><bean:message key="prefirma.P"/></p>
  <p><bean:message key="revisor.observaciones"/> <html:textarea property="motivoRechazo"/></p>
  <html:submit><bean:message key="revisor.prefirmar"/></html:submit>
</html:form>
</body></html>
