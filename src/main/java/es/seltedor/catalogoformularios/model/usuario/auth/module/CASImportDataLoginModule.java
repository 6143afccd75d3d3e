package es.seltedor.catalogoformularios.model.usuario.auth.module;

import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.util.exceptions.ImportException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.jaas.callback.TicketCasCallback;
import es.seltedor.jaas.module.NamePrincipal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jasig.cas.client.util.CommonUtils;
import org.jasig.cas.client.util.XmlUtils;

/**
 * Un {@link LoginModule} de CAS
 */
public class CASImportDataLoginModule
  implements LoginModule
{

  private static final String OPTION_CAS_SERVER_URL="casServerUrl";
  private static final String OPTION_CAS_SERVICE_VALIDATE_URI ="casServiceValidateUri";
  private static final String OPTION_CAS_SERVICE_NAME = "casServiceName";
  private static final String CONFIGURATION_FILE = "loadUserForms";  
  private static String IMPORTAR = "importarUsuario";
  protected static ResourceBundle configImportacion = ResourceBundle.getBundle(CONFIGURATION_FILE);
  private CallbackHandler callbackHandler;

  private String ticket;

  private String service;

  private Map<String,?> options;

  private String userLogin;

  private String entireResponse;

  private Subject subject;

  private boolean succeeded=false;

  /**
   * Método para inicializar el {@link LoginModule}.
   * @param subject el {@link Subject}
   * @param callbackHandler el {@link CallbackHandler}
   * @param sharedState el estado compartido del módulo
   * @param options las opciones de configuración
   */
  public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options)
  {
    this.subject=subject;
    this.callbackHandler=callbackHandler;
    this.options=options;
  }

  /**
   * Para hacer la autenticación de un usuario.
   * @return true si la autenticación es correcta
   * @throws LoginException si falla la validación del ticket o la importación del usuario
   */
  public boolean login() throws LoginException
  {
    try{
         System.out.println("\n\n  login() in CASImportDataLoginModule    "+"\n\n");

     retrieveTokenFromHandler();

      retrieveResponseFromServer();

      checkUserFromResponse();

      succeeded=true;
      return true;
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
      throw new LoginException(ex.getMessage());
    }
  }

  /**
   * Para completar la autenticación
   */
  public boolean commit() throws LoginException
  {
    // commit adds nothing itself, because the principal was already added during login. It reports
    // whether login succeeded.
    return succeeded;
  }

  /**
   * Aborta la autenticación
   */
  public boolean abort() throws LoginException
  {
    // abort only reports the login result. It does not remove the principal added during login.
    return succeeded;
  }

  /**
   * Realiza el logout
   */
  public boolean logout() throws LoginException
  {
    return true;
  }


  /**
   * Gets the CAS ticket through a TicketCasCallback and the service name from the module options.
   * Both are concatenated into the validation URL later.
   */
  private void retrieveTokenFromHandler() throws LoginException{

    try{

      Callback[] callbacks=new Callback[1];
      callbacks[0]=new TicketCasCallback();

      callbackHandler.handle(callbacks);

      ticket=((TicketCasCallback)callbacks[0]).getTicket();

      service=(String)options.get(OPTION_CAS_SERVICE_NAME);
    }
    catch(IOException ioe){
      throw new LoginException(ioe.getMessage());
    }
    catch(UnsupportedCallbackException uce){
      throw new LoginException(uce.getMessage());
    }

  }

  /**
   * Calls casServerUrl + validate URI (default "/serviceValidate") with service and ticket as
   * query parameters, unencoded, and stores the whole response body.
   */
  private void retrieveResponseFromServer() throws Exception{
     String url=null;
     String casServiceValidateUri = "/serviceValidate";


     url = (String)options.get(OPTION_CAS_SERVER_URL);

     // The option overrides the default only when its key is present. A key mapped to null yields
     // the text "null" in the URL.
     if(options.containsKey(OPTION_CAS_SERVICE_VALIDATE_URI))
      casServiceValidateUri = (String)options.get(OPTION_CAS_SERVICE_VALIDATE_URI);

     url = url + casServiceValidateUri;

     url = url + "?service=" + service + "&ticket=" + ticket;

      HttpClient httpclient = new DefaultHttpClient();

      HttpGet httpget = new HttpGet(url);


      String strXml = null;
      try {
          HttpResponse response = httpclient.execute(httpget);

          HttpEntity entity = response.getEntity();
          if (entity != null) {
              InputStream instream = entity.getContent();

              // The reader maps each byte to one character (ISO-8859-1), so the bytes come back intact
              // below. Every line gets "\n" appended, including the last one.
              BufferedReader reader=new BufferedReader(new InputStreamReader(instream, "ISO-8859-1"));

              strXml="";
              String tmp;
              while((tmp=reader.readLine())!=null) {
                strXml+= tmp + "\n";
              }
          }
      } finally {
          httpclient.getConnectionManager().shutdown();
      }
      // se recodifica la respuesta con la codificación configurada para CAS
      String encodingTiquet = CASImportDataLoginModule.configImportacion.getString("encodingCAS");
      // The text is turned back into bytes as ISO-8859-1 and decoded with encodingCAS, so the body
      // is read in the configured encoding. If the response has no entity, strXml is null and this
      // line throws.
      byte[] bytes = strXml.getBytes("ISO-8859-1");

 	  strXml = new String(bytes, encodingTiquet);

      entireResponse=strXml;

      System.out.println( entireResponse);

  }

  /**
   * Rejects the login if the response has a non-empty authenticationFailure element. Otherwise it
   * imports the user and adds a NamePrincipal to the subject.
   */
  private boolean checkUserFromResponse() throws LoginException{

    String autFailure=XmlUtils.getTextForElement(entireResponse,"authenticationFailure");

    if(CommonUtils.isNotEmpty(autFailure)){
      throw new LoginException("Error al autenticar el ticket \""+ticket+"\" con el servicio \""+service+"\" : "+autFailure);
    }


    userLogin=XmlUtils.getTextForElement(entireResponse,"user");




    try
        {
          boolean importacionCorrecta=false;
          // With importarUsuario set to "cas", the whole CAS XML is passed on for import. With any
          // other value, only the user login is passed.
          if (CASImportDataLoginModule.configImportacion.getString(IMPORTAR).equals("cas")){
        	  importacionCorrecta = new UsuarioFacade().importarUsuario(entireResponse);
          }
          else{
        	  importacionCorrecta = new UsuarioFacade().importarUsuario(userLogin);
          }

          if(!importacionCorrecta)
                     throw new LoginException("Importacion del usuario "+userLogin+" INCORRECTA");
        }
        catch(ImportException ie){
          ie.printStackTrace();
          throw  new LoginException("Error al importar los datos del usuario  : "+ie.getError());
        }catch(InternalErrorException iee){
          iee.printStackTrace();
          throw  new LoginException("Error al importar los datos del usuario  : "+InternalErrorException.GENERAL_ERROR);
        }


    // The principal is added only after a successful import, so a failed import leaves the subject
    // unchanged.
    subject.getPrincipals().add(new NamePrincipal(userLogin));

    return true;
  }

}
