<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="anexos.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<bean:define id="f" name="formulario" scope="request" type="es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO"/>
<h1><bean:message key="anexos.titulo"/> <bean:write name="f" property="codigo"/></h1>
<p><bean:write name="f" property="descripcion" ignore="true"/> - <bean:write name="f" property="asunto" ignore="true"/></p>
<table id="anexos" border="1">
<logic:iterate id="a" name="ficheros" scope="request" type="es.seltedor.catalogoformularios.model.solicitudes.vo.AnexoVO">
  <tr><td><bean:write name="a" property="descripcion"/></td><td><bean:write name="a" property="tipo"/></td>
      <td><a href="<%= request.getContextPath() %>/VerAnexo?form=<%= f.getCodigo() %>&amp;anexo=<%= a.getCodigo() %>"><bean:message key="solicitudes.ver"/></a>
          <a href="<%= request.getContextPath() %>/EliminarAnexo.do?form=<%= f.getCodigo() %>&amp;anexo=<%= a.getCodigo() %>"><bean:message key="solicitudes.borrar"/></a></td></tr>
</logic:iterate>
</table>
<html:form action="/AddAnexo" enctype="multipart/form-data">
  <html:hidden property="formulario"/>
  <p><bean:message key="anexos.descripcion"/> <html:text property="descripcion"/></p>
  <p><html:file property="file"/></p>
  <html:submit><bean:message key="anexos.anadir"/></html:submit>
</html:form>
<p><a href="<%= request.getContextPath() %>/EnviarSolicitud.do?codigo=<%= f.getCodigo() %>"><bean:message key="solicitudes.enviar"/></a>
 | <html:link page="/GetSolicitudes.do"><bean:message key="verSolicitud.volver"/></html:link></p>
</body></html>
