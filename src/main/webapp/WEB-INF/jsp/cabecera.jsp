<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<logic:present name="usuario" scope="session">
<div id="menu">
  <html:link page="/Catalogo.do"><bean:message key="menu.catalogo"/></html:link> |
  <html:link page="/GetSolicitudes.do"><bean:message key="menu.solicitudes"/></html:link> |
  <html:link page="/ExpedientesComoInteresado.do"><bean:message key="menu.expedientes"/></html:link> |
  <% es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO usuarioMenu =
         (es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO) session.getAttribute("usuario");
     if (usuarioMenu.getUsuarioSGE() != null && usuarioMenu.getUsuarioSGE().getFirmante()) { %>
    <html:link page="/FirmasPendientes.do"><bean:message key="menu.portafirmas"/></html:link> |
  <% } %>
  <logic:equal name="revisorActivado" scope="session" value="si">
    <logic:equal name="usuario" property="esRevisor" scope="session" value="true">
      <html:link page="/FirmasPendientesRevisar.do"><bean:message key="menu.revisor"/></html:link> |
    </logic:equal>
  </logic:equal>
  <html:link page="/BuscarHistoricoFirmas.do"><bean:message key="menu.historico"/></html:link> |
  <html:link page="/InformacionUsuario.do"><bean:message key="menu.informacion"/></html:link> |
  <html:link page="/CambiarIdioma.do?lang=es">Español</html:link> |
  <html:link page="/CambiarIdioma.do?lang=gl">Galego</html:link> |
  <html:link page="/login/Logout.do"><bean:message key="menu.salir"/></html:link>
  (<bean:write name="usuario" property="nombreCompleto" scope="session"/>)
</div>
</logic:present>
<html:errors/>
