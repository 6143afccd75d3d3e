<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="login.titulo"/></title></head>
<body>
<h1><bean:message key="login.error"/></h1>
<html:errors/>
<logic:present name="error" scope="request">
  <%-- error is a message key, or the text of the /Login.do login --%>
  <bean:define id="error" name="error" scope="request" type="java.lang.String"/>
  <% org.apache.struts.util.MessageResources recursos =
         (org.apache.struts.util.MessageResources) application.getAttribute(org.apache.struts.Globals.MESSAGES_KEY);
     java.util.Locale idioma = (java.util.Locale) session.getAttribute(org.apache.struts.Globals.LOCALE_KEY); %>
  <p class="error"><%= recursos.isPresent(idioma, error) ? recursos.getMessage(idioma, error) : org.apache.struts.util.ResponseUtils.filter(error) %></p>
</logic:present>
<p><html:link page="/FormLogin.do"><bean:message key="login.volver"/></html:link></p>
</body></html>
