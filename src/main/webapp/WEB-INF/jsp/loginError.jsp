<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title><bean:message key="login.titulo"/></title></head>
<body>
<h1><bean:message key="login.error"/></h1>
<html:errors/>
<logic:present name="error" scope="request">
  <p class="error"><bean:message name="error" scope="request"/></p>
</logic:present>
<p><html:link page="/FormLogin.do"><bean:message key="login.volver"/></html:link></p>
</body></html>
