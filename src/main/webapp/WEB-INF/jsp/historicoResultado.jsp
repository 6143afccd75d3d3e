<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="es.seltedor.catalogoformularios.util.DateOperations" %>
<html><head><title><bean:message key="historico.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<% session.setAttribute("desdePortafirmas", "si"); %>
<h1><bean:message key="historico.titulo"/></h1>
<%@ include file="historicoFormulario.jsp" %>
<table id="historico" border="1">
  <tr><th><bean:message key="solicitud.codigo"/></th><th><bean:message key="solicitud.asunto"/></th><th><bean:message key="solicitud.fecha"/></th>
      <th><bean:message key="historico.solicitante"/></th></tr>
  <logic:present name="rdoHistoricoFirmas" scope="request">
  <logic:iterate id="h" name="rdoHistoricoFirmas" scope="request" type="es.seltedor.catalogoformularios.model.portafirmasfacade.FirmaHistoricaCVO">
  <tr class="firma">
    <td><a href="<%= request.getContextPath() %>/VerSolicitud.do?codigo=<%= h.getFormulario().getCodigo() %>"><%= h.getFormulario().getCodigo() %></a></td>
    <td><bean:write name="h" property="formulario.asunto" ignore="true"/></td>
    <td><%= DateOperations.toString(h.getFirma().getFecha(), "dd/MM/yyyy HH:mm") %></td>
    <td><bean:write name="h" property="usuario.nombreCompleto" ignore="true"/></td>
  </tr>
  </logic:iterate>
  </logic:present>
</table>
<p><html:link page="/RenviarRdoHistoricoFirmas.do"><bean:message key="historico.ultimos"/></html:link></p>
</body></html>
