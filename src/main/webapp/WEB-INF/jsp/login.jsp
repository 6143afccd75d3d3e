<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="login.titulo"/></title></head>
<body>
<h1><bean:message key="login.titulo"/></h1>
<html:errors/>
<logic:present name="error" scope="request">
  <p class="error"><bean:message name="error" scope="request"/></p>
</logic:present>
<html:form action="/LoginForm">
  <p><bean:message key="login.usuario"/> <html:text property="loginName"/></p>
  <p><bean:message key="login.clave"/> <html:password property="psw"/></p>
  <html:submit><bean:message key="login.entrar"/></html:submit>
</html:form>
</body></html>
