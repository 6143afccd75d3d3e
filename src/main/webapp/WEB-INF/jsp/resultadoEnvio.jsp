<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="envio.titulo"/></title></head>
<body>
<h1><bean:message key="envio.titulo"/></h1>
<bean:define id="rdo" name="rdoEnviar" scope="request" type="es.seltedor.catalogoformularios.model.solicitudesfacade.vo.RdoEnviarVO"/>
<p><bean:message key="solicitud.codigo"/>: <span id="codigo"><bean:write name="rdo" property="form.codigo"/></span></p>
<p><bean:message key="solicitud.descripcion"/>: <bean:write name="rdo" property="form.descripcion" ignore="true"/></p>
<p><bean:message key="solicitud.estado"/>: <bean:message key="<%= \"estado.\" + rdo.getForm().getEstado() %>"/></p>
<p><bean:message key="envio.tramites"/>: <span id="numTramites"><bean:write name="rdo" property="numTramitesEnviados"/></span></p>
<ul id="tramites">
<logic:iterate id="t" name="rdo" property="tramitesEnviados">
  <li><bean:write name="t" property="numeroExpediente"/> - <bean:write name="t" property="procedimiento"/>
      <bean:write name="t" property="codTramite"/>/<bean:write name="t" property="ocurrenciaTramite"/></li>
</logic:iterate>
</ul>
<logic:notEmpty name="rdo" property="mensajesWarning"><p class="aviso"><bean:write name="rdo" property="mensajesWarning"/></p></logic:notEmpty>
<p><a href="<%= request.getContextPath() %><bean:write name="destino" scope="request"/>"><bean:message key="envio.continuar"/></a></p>
</body></html>
