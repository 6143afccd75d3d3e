<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html><head><title><bean:message key="expedientes.titulo"/></title>
<style>.hide { display: none; }</style>
<script type="text/javascript">
  function alternar(id) {
    var fila = document.getElementById(id);
    fila.className = fila.className == 'hide' ? '' : 'hide';
  }
</script>
</head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="expedientes.titulo"/></h1>
<display:table id="expedienteUsuario" name="sessionScope.expedienteUsuario" decorator="es.seltedor.catalogoformularios.util.displaytag.ExpedienteTableDecorator">
  <display:column titleKey="expediente.numero"><a href="javascript:alternar('interesado_${expedienteUsuario.numero}')">${expedienteUsuario.numero}</a></display:column>
  <display:column property="procedimiento" titleKey="expediente.procedimiento"/>
  <display:column property="asuntoExpediente" titleKey="solicitud.asunto"/>
  <display:column property="fechaInicio" titleKey="tramite.fechaIni"/>
  <display:column property="fechaFin" titleKey="tramite.fechaFin"/>
</display:table>
<logic:present name="listaExpedientesUor" scope="session">
<logic:iterate id="unidad" name="listaExpedientesUor" scope="session">
  <h2><bean:write name="unidad" property="nombreUnidadOrganica"/></h2>
  <bean:define id="listaExpedientesUnidad" name="unidad" property="listaExpedientesUnidad" toScope="request"/>
  <display:table id="listaExpedientesUnidad" name="requestScope.listaExpedientesUnidad" decorator="es.seltedor.catalogoformularios.util.displaytag.ExpedienteTableDecorator">
    <display:column titleKey="expediente.numero"><a href="javascript:alternar('departamento_${listaExpedientesUnidad.numero}')">${listaExpedientesUnidad.numero}</a></display:column>
    <display:column property="procedimiento" titleKey="expediente.procedimiento"/>
    <display:column property="asuntoExpediente" titleKey="solicitud.asunto"/>
    <display:column property="fechaInicio" titleKey="tramite.fechaIni"/>
    <display:column property="fechaFin" titleKey="tramite.fechaFin"/>
  </display:table>
</logic:iterate>
</logic:present>
</body></html>
