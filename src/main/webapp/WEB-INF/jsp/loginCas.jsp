<%@ page contentType="text/html; charset=UTF-8" import="es.seltedor.common.service.config.Config,es.seltedor.common.service.config.ConfigServiceHelper" %>
<% if (request.getAttribute("ticket") != null) { %>
<jsp:forward page="/CasLogin.do"/>
<% } else {
       Config autenticacion = ConfigServiceHelper.getConfig("authentication");
       response.sendRedirect(autenticacion.getString("Auth/casLogin") + "?service="
               + java.net.URLEncoder.encode(autenticacion.getString("Auth/casServicio"), "UTF-8"));
   } %>
