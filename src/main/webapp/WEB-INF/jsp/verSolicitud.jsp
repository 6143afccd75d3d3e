<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="es.seltedor.catalogoformularios.util.DateOperations,es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO" %>
<html><head><title><bean:message key="verSolicitud.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<bean:define id="f" name="formulario" scope="request" type="es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO"/>
<h1><bean:message key="verSolicitud.titulo"/> <bean:write name="f" property="codigo"/></h1>
<table id="datos">
  <tr><th><bean:message key="solicitud.descripcion"/></th><td><bean:write name="f" property="descripcion" ignore="true"/></td></tr>
  <tr><th><bean:message key="solicitud.asunto"/></th><td><bean:write name="f" property="asunto" ignore="true"/></td></tr>
  <tr><th><bean:message key="solicitud.fecha"/></th><td><%= DateOperations.toString(f.getFecAlta(), "dd/MM/yyyy HH:mm") %></td></tr>
  <tr><th><bean:message key="solicitud.estado"/></th><td id="estado"><bean:message key="<%= \"estado.\" + f.getEstado() %>"/></td></tr>
  <tr><th><bean:message key="solicitud.expediente"/></th><td id="expediente"><logic:notEmpty name="f" property="instancia"><bean:write name="f" property="instancia.num"/></logic:notEmpty></td></tr>
</table>

<h2><bean:message key="verSolicitud.anexos"/></h2>
<ul id="anexos">
<logic:iterate id="a" name="ficheros" scope="request" type="es.seltedor.catalogoformularios.model.solicitudes.vo.AnexoVO">
  <li><a href="<%= request.getContextPath() %>/VerAnexo?form=<%= f.getCodigo() %>&amp;anexo=<%= a.getCodigo() %>"><bean:write name="a" property="descripcion"/></a></li>
</logic:iterate>
</ul>

<logic:equal name="mostrarFirmaFormularios" scope="session" value="si">
<h2><bean:message key="verSolicitud.firmas"/></h2>
<table id="firmas" border="1">
<logic:iterate id="fc" name="firmas" scope="request" type="es.seltedor.catalogoformularios.model.solicitudesfacade.vo.FirmaCVO">
  <tr><td><%= DateOperations.toString(fc.getFirma().getFecha(), "dd/MM/yyyy HH:mm") %></td>
      <td><bean:message key="<%= \"firma.\" + fc.getFirma().getEstado() %>"/></td>
      <td><bean:write name="fc" property="firma.nombreUsuario" ignore="true"/></td>
      <td><bean:write name="fc" property="firma.motivoRechazo" ignore="true"/></td></tr>
</logic:iterate>
</table>
</logic:equal>

<h2><bean:message key="verSolicitud.adjuntos"/></h2>
<ul id="adjuntos">
<logic:iterate id="fa" name="formsAdjuntos" scope="request" type="es.seltedor.catalogoformularios.model.solicitudesfacade.vo.FormConTramiteCVO">
  <li><% if (FormularioTramitadoVO.PENDIENTE.equals(fa.getFormulario().getEstado()) || FormularioTramitadoVO.ERRONEO.equals(fa.getFormulario().getEstado())) { %>
      <a href="<%= request.getContextPath() %>/AbrirPDF?opcion=editarAdjunto&amp;codigo=<%= fa.getFormulario().getCodigo() %>&amp;padre=<%= f.getCodigo() %>"><%= fa.getFormulario().getCodigo() %></a>
      <% } else { %>
      <a href="<%= request.getContextPath() %>/VerAdjunto.do?codigo=<%= fa.getFormulario().getCodigo() %>"><%= fa.getFormulario().getCodigo() %></a>
      <% } %>
      <bean:write name="fa" property="formulario.descripcion" ignore="true"/>
      (<bean:message key="<%= \"estado.\" + fa.getFormulario().getEstado() %>"/>)
      <logic:equal name="VerTramiteAdjunto" scope="request" value="si"><logic:notEmpty name="fa" property="tramite"><bean:write name="fa" property="tramite.nombre" ignore="true"/></logic:notEmpty></logic:equal></li>
</logic:iterate>
</ul>
<logic:equal name="puedeNuevoAdjunto" scope="request" value="true">
  <p><a href="<%= request.getContextPath() %>/AddAdjuntoStep1.do?fdfRaiz=<%= f.getDefinicionFormulario() %>&amp;tfCod=<%= f.getCodigo() %>"><bean:message key="verSolicitud.nuevoAdjunto"/></a></p>
</logic:equal>

<h2><bean:message key="verSolicitud.tramites"/></h2>
<table id="tramites" border="1">
  <tr><th><bean:message key="tramite.tarea"/></th><th><bean:message key="tramite.fechaIni"/></th><th><bean:message key="tramite.fechaFin"/></th></tr>
<logic:iterate id="tc" name="tramitesCVO" scope="session" type="es.seltedor.catalogoformularios.model.solicitudesfacade.vo.TramiteConAdjCVO">
  <tr><td><bean:write name="tc" property="tramite.nombreTramite" ignore="true"/></td>
      <td><bean:write name="tc" property="tramite.fechaInicio" ignore="true"/></td>
      <td><bean:write name="tc" property="tramite.fechaFin" ignore="true"/></td></tr>
</logic:iterate>
</table>

<p><a href="<%= request.getContextPath() %>/AbrirPDF?opcion=imprimir&amp;codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.imprimir"/></a>
 | <html:link page="/RenviarSolicitudes.do"><bean:message key="verSolicitud.volver"/></html:link></p>
</body></html>
