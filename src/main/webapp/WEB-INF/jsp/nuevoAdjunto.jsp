<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="nuevoAdjunto.titulo"/></title></head>
<body>
<jsp:include page="cabecera.jsp"/>
<h1><bean:message key="nuevoAdjunto.titulo"/></h1>
<bean:define id="tfCod" name="tfCod" scope="request" type="java.lang.String"/>
<ul id="adjuntos">
<logic:iterate id="def" name="adjuntos" scope="request" type="es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionFormularioVO">
  <li><a href="<%= request.getContextPath() %>/AbrirPDF?opcion=nuevoadj&amp;codigo=<%= def.getCodigo() %>&amp;tfCod=<%= tfCod %>"><bean:write name="def" property="nombre"/></a>
      <bean:write name="def" property="instrucciones" ignore="true"/></li>
</logic:iterate>
</ul>
<p><a href="<%= request.getContextPath() %>/VerSolicitud.do?codigo=<%= tfCod %>"><bean:message key="nuevoAdjunto.volver"/></a></p>
</body></html>
