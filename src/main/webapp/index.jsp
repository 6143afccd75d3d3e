<% response.sendRedirect(request.getContextPath() + "/Catalogo.do"); %>
