<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html:form action="/HistoricoFirmas">
  <p><html:radio property="tipoBusqueda" value="1"/><bean:message key="historico.mias"/>
     <html:radio property="tipoBusqueda" value="2"/><bean:message key="historico.unidades"/></p>
  <p><bean:message key="historico.desde"/> <html:text property="fchDesde" size="10"/>
     <bean:message key="historico.hasta"/> <html:text property="fchHasta" size="10"/></p>
  <p><bean:message key="historico.procedimiento"/>
     <html:select property="codProcedimiento">
       <html:optionsCollection name="procedimientos" value="codProcedimiento" label="nombreProcedimiento"/>
     </html:select></p>
  <p><bean:message key="solicitud.asunto"/> <html:text property="asunto"/></p>
  <html:submit><bean:message key="historico.buscar"/></html:submit>
</html:form>
