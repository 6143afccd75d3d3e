/*
 * Coordinates the reading, saving, sending and PDF rendering of submitted forms, together with
 * their attachments, annexes, signatures and the procedure steps they belong to. Query methods
 * take a connection from dataSource, pass it to one SQL DAO and close it in a finally block.
 * State-changing work is packed into action objects that PlainActionProcessor.process runs against
 * dataSource. Sending takes two steps: a save action returns the stored FormularioTramitadoVO and
 * the requesting UOR, and an EnviarSolicitud action runs with them only when that UOR exists. PDF
 * methods get a template URL from obtenerPlantilla, fill a DatosFormularioPDF and merge the two
 * through MergePDF.construct. Most methods let InternalErrorException through unchanged and wrap
 * other exceptions in it; the methods that differ say so.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLAnexoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLDefinicionFormularioDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFirmaDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.AnexoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionFormularioVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.DefinicionTramiteKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.InstanciaKey;
import es.seltedor.catalogoformularios.model.solicitudes.vo.TramiteTramitadoKey;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.BorrarFormulario;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.CompletarFormulario;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.EliminarAnexo;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.EnviarSolicitud;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.GuardarNuevaSolicitud;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.GuardarSolicitudModificada;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.MisSolicitudes;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.NuevoAnexo;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.adjuntos.GuardarNuevoAdjunto;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.DatosFormularioPDF;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.FirmaCVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.FormConTramiteCVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.RdoEnviarVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.vo.TramiteConAdjCVO;
import es.seltedor.catalogoformularios.model.tramite.dao.SQLTramiteDAO;
import es.seltedor.catalogoformularios.model.usuario.dao.AdaptadorUORsDAO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;
import es.seltedor.catalogoformularios.model.usuariofacade.UsuarioFacade;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.MergePDF;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.WarningException;
import es.seltedor.catalogoformularios.util.model.DefaultFacade;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.catalogoformularios.util.sql.PlainActionProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.rpc.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sw.tramite.datos.CROTramiteVO;
import org.sw.tramite.servicios.WSTramitacionImplSoapBindingStub;
import org.sw.tramite.servicios.WSTramiteImplServiceLocator;

/**
 * Fachada para un formulario
 */
public class FormularioFacade extends DefaultFacade
{

    public FormularioFacade() throws InternalErrorException
    {
        super();
    }

    /**
     * Passes organizacion to the DefaultFacade constructor; methods that take their own
     * organizacion argument hand it separately to the UsuarioFacade they create.
     */
    public FormularioFacade(String organizacion) throws InternalErrorException
    {
        super(organizacion);
    }

    /**
     * Returns the form definitions that SQLDefinicionFormularioDAO.buscarSolicitudesPorUsuario
     * finds for the user. The connection is opened here and closed in finally even when the DAO
     * throws, and the query methods below follow the same pattern.
     */
    public Collection getNuevasSolicitudes(UsuarioCVO usuario)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();
            return new SQLDefinicionFormularioDAO()
                    .buscarSolicitudesPorUsuario(con, usuario);
        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**
     * Lists the form definitions tied to one processed procedure step, identified by its
     * TramiteTramitadoKey; the selection is done entirely by the DAO.
     */
    public Collection getDefFormsOfTramite(TramiteTramitadoKey tramite)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();

            SQLDefinicionFormularioDAO daoDF = new SQLDefinicionFormularioDAO();

            return daoDF.getDefFormsOfTramite(con, tramite);

        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }
    /**
     * Hands the request code to SQLFormularioTramitadoDAO.getAdjConTramite. The connection belongs
     * to this call alone and is closed before returning.
     */
    public Collection getAdjConTramite(String solicitud)
            throws InternalErrorException {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();

            SQLFormularioTramitadoDAO daoTF = new SQLFormularioTramitadoDAO();

            return daoTF.getAdjConTramite(con, solicitud);

        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }


    /**
     * Unlike the queries above, this opens no connection of its own: MisSolicitudes gets the user
     * and the estados array, and PlainActionProcessor runs it against dataSource. The action's
     * result is cast to Collection.
     */
    public Collection getMisSolicitudes(UsuarioCVO usuario,String[] estados)
            throws InternalErrorException
    {
        try
        {
            MisSolicitudes action = new MisSolicitudes(usuario,estados);
            return (Collection) PlainActionProcessor.process(dataSource,
                    action);
        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**Guarda una nueva solicitud y lanza un warning con los avisos
     * generados al guardarla*/
    public FormularioTramitadoVO guardarNuevaSolicitud(DatosFormularioPDF xml)
            throws InternalErrorException,WarningException
    {
        try
        {
            GuardarNuevaSolicitud action = new GuardarNuevaSolicitud(xml);
            FormularioTramitadoVO form = (FormularioTramitadoVO)
                    PlainActionProcessor.process(dataSource, action);

            // Any warning collected by the save turns the call into a WarningException with key
            // Error.GuardadoConWarnings and the warnings as causes, so the caller gets either the
            // saved form or the warnings, never both. The WarningException catch rethrows it as is
            // instead of letting the final catch wrap it.
            if (!action.getAvisos().isEmpty()){
                WarningException we = new WarningException(
                        "Error.GuardadoConWarnings",null);
                we.addCauses(action.getAvisos());
                throw we;
            }else
                return form;

        } catch (WarningException e)
        {
            throw e;
        }catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Same warning rule as guardarNuevaSolicitud, but nothing is returned, so a normal return
     * means the save collected no warnings.
     */
    public void guardarSolicitudModificada(DatosFormularioPDF xml)
            throws InternalErrorException,WarningException
    {
        try
        {
            GuardarSolicitudModificada action = new GuardarSolicitudModificada(xml);
            PlainActionProcessor.process(dataSource, action);

            if (!action.getAvisos().isEmpty()){
                WarningException we = new WarningException(
                        "Error.GuardadoConWarnings",null);
                we.addCauses(action.getAvisos());
                throw we;
            }else
                return;

        } catch (WarningException e)
        {
            throw e;            
        }catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Saves a new request and sends it in one call. The save and the send are two separate
     * processor runs, so a failure in the send step happens after the save action has already
     * completed.
     */
    public RdoEnviarVO enviarNuevaSolicitud(DatosFormularioPDF xml, UsuarioCVO usuario)
            throws InternalErrorException,WarningException
    {
        try
        {
            // The save runs first because the send step needs the stored FormularioTramitadoVO and
            // the requesting UOR that the save determines.
            GuardarNuevaSolicitud gns = new GuardarNuevaSolicitud(xml);
            FormularioTramitadoVO formTra = (FormularioTramitadoVO)
                    PlainActionProcessor.process(dataSource, gns);

            // A null requesting UOR from the save means the request cannot be sent: the save's
            // warnings become causes of Error.GuardarSinEnviar and EnviarSolicitud never runs.
            if (gns.getUorDemandante() == null){
                InternalErrorException iee =
                        new InternalErrorException("Error.GuardarSinEnviar");
                    iee.addCauses(gns.getAvisos());
                throw iee;
            }

            TramiteTramitadoKey tramite = null;
            // A step key is built only when the form data carry procTramite, from munInstancia,
            // procTramite, ejerInstancia, numInstancia, codTramite and ocuTramite in that order;
            // for a request not tied to a step the key stays null and EnviarSolicitud receives
            // null.
            if(xml.getDatosFormulario().procTramite != null)
                tramite = new TramiteTramitadoKey(
                        xml.getDatosFormulario().munInstancia,
                        xml.getDatosFormulario().procTramite,
                        xml.getDatosFormulario().ejerInstancia,
                        xml.getDatosFormulario().numInstancia,
                        xml.getDatosFormulario().codTramite,
                        xml.getDatosFormulario().ocuTramite);
            // EnviarSolicitud gets the stored form, the acting user, the requesting UOR found by
            // the save and the optional step key.
            EnviarSolicitud action = new  EnviarSolicitud(formTra,
                    usuario,gns.getUorDemandante(),tramite);
            PlainActionProcessor.process(dataSource,action);

            // Any warning from the send step is fatal: it raises Error.Enviar with the form
            // description as message argument and the warnings as causes. Otherwise the result
            // holds the saved form, the steps sent and action.getAvisoWarning(); of the send
            // methods here, only this one passes on that last value.
            if (!action.getAvisos().isEmpty()){
                InternalErrorException e = new InternalErrorException(
                        "Error.Enviar",
                        new Object[]{formTra.getDescripcion()});
                e.addCauses((ArrayList) action.getAvisos());
                throw e;
            } else
                return new RdoEnviarVO(formTra,action.getTramitesEnviados(),action.getAvisoWarning());

        }catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Resolves the acting user from usuarioSGE and uorTramitadora with a UsuarioFacade built
     * without an organization, then delegates to the UsuarioCVO overload.
     */
    public RdoEnviarVO enviarNuevoAdjunto(DatosFormularioPDF xml,
            int usuarioSGE, String uorTramitadora)
            throws InternalErrorException
    {

        UsuarioFacade facade = new UsuarioFacade();
        try
        {
            UsuarioCVO usuario = facade.getUsuario(
                    usuarioSGE,uorTramitadora);
            return enviarNuevoAdjunto(xml,usuario);
        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Same save-then-send path as enviarNuevaSolicitud, but the save uses GuardarNuevoAdjunto, so
     * the stored form is an attachment; the returned RdoEnviarVO carries only the form and the
     * steps sent.
     */
    public RdoEnviarVO enviarNuevoAdjunto(DatosFormularioPDF xml,UsuarioCVO usuario)
            throws InternalErrorException
    {
        try
        {
          GuardarNuevoAdjunto gna = new GuardarNuevoAdjunto(xml);
           FormularioTramitadoVO formTra = (FormularioTramitadoVO)
                    PlainActionProcessor.process(dataSource, gna);

            // As in enviarNuevaSolicitud, without a requesting UOR the send step is skipped and
            // Error.GuardarSinEnviar carries the save warnings.
            if (gna.getUorDemandante() == null){
                InternalErrorException iee =
                        new InternalErrorException("Error.GuardarSinEnviar");
                    iee.addCauses(gna.getAvisos());
                throw iee;
            }

            TramiteTramitadoKey tramite = null;
            if(xml.getDatosFormulario().procTramite != null)
                tramite = new TramiteTramitadoKey(
                        xml.getDatosFormulario().munInstancia,
                        xml.getDatosFormulario().procTramite,
                        xml.getDatosFormulario().ejerInstancia,
                        xml.getDatosFormulario().numInstancia,
                        xml.getDatosFormulario().codTramite,
                        xml.getDatosFormulario().ocuTramite);
            EnviarSolicitud action = new  EnviarSolicitud(formTra,
                    usuario,gna.getUorDemandante(),tramite);
            PlainActionProcessor.process(dataSource,action);

            if (!action.getAvisos().isEmpty()){
                InternalErrorException e = new InternalErrorException(
                        "Error.Enviar",
                        new Object[]{formTra.getDescripcion()});
                e.addCauses((ArrayList) action.getAvisos());
                throw e;
            } else
                return new RdoEnviarVO(formTra,action.getTramitesEnviados());

        }catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Resolves the user with a UsuarioFacade bound to organizacion before delegating. The
     * usuarioSGE overloads in this class differ in whether they pass an organization to
     * UsuarioFacade.
     */
    public RdoEnviarVO enviarSolicitudModificada(DatosFormularioPDF xml,
            int usuarioSGE, String uorTramitadora,String organizacion)
            throws InternalErrorException
    {

        UsuarioFacade facade = new UsuarioFacade(organizacion);
        try
        {
            UsuarioCVO usuario = facade.getUsuario(
                    usuarioSGE,uorTramitadora);
            return enviarSolicitudModificada(xml,usuario);
        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }

    }

    /**
     * Re-saves an existing request with GuardarSolicitudModificada, then sends it with the same
     * UOR check, step-key rule and error keys as enviarNuevaSolicitud.
     */
    public RdoEnviarVO enviarSolicitudModificada(DatosFormularioPDF xml,UsuarioCVO usuario)
            throws InternalErrorException
    {
        try
        {            
            GuardarSolicitudModificada gsm = new GuardarSolicitudModificada(xml);
            FormularioTramitadoVO formTra = (FormularioTramitadoVO)
                    PlainActionProcessor.process(dataSource, gsm);

            if (gsm.getUorDemandante() == null){
                InternalErrorException iee =
                        new InternalErrorException("Error.GuardarSinEnviar");
                    iee.addCauses(gsm.getAvisos());
                throw iee;
            }

            TramiteTramitadoKey tramite = null;
            if(xml.getDatosFormulario().procTramite != null)
                tramite = new TramiteTramitadoKey(
                        xml.getDatosFormulario().munInstancia,
                        xml.getDatosFormulario().procTramite,
                        xml.getDatosFormulario().ejerInstancia,
                        xml.getDatosFormulario().numInstancia,
                        xml.getDatosFormulario().codTramite,
                        xml.getDatosFormulario().ocuTramite);
            EnviarSolicitud action = new  EnviarSolicitud(formTra,
                    usuario,gsm.getUorDemandante(),tramite);
            PlainActionProcessor.process(dataSource,action);

            if (!action.getAvisos().isEmpty()){
                InternalErrorException e = new InternalErrorException(
                        "Error.Enviar",
                        new Object[]{formTra.getDescripcion()});
                e.addCauses((ArrayList) action.getAvisos());
                throw e;
            } else
                return new RdoEnviarVO(formTra,action.getTramitesEnviados());

        }catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Sends a request already stored under codigo without saving it again: the stored form is
     * read, its demandante code is resolved to a UORDTO, and the send action runs with both. The
     * connection is held until the whole send is finished and is closed in finally.
     */
    public RdoEnviarVO enviarSolicitud(String codigo, UsuarioCVO usuario)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();

            SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
            FormularioTramitadoVO formTra = dao.get(con, codigo);

            AdaptadorUORsDAO uorsDao = new AdaptadorUORsDAO();
            // findByCodigo takes no connection, so this lookup does not use con. Because the UOR
            // comes from the database and not from a save action, no GuardarSinEnviar check is
            // made in this method.
            UORDTO uorDemandante = uorsDao.findByCodigo(formTra.getDemandante());
            
            TramiteTramitadoKey tramite = null;
            // The step key is rebuilt from the stored XML only for a form whose formRaiz is set. A
            // form without formRaiz is sent with a null key even if its data name a step.
            if (formTra.getFormRaiz() != null){
                DatosFormularioPDF xml = new DatosFormularioPDF(formTra.getDatos());
                if(xml.getDatosFormulario().procTramite != null)
                    tramite = new TramiteTramitadoKey(
                            xml.getDatosFormulario().munInstancia,
                            xml.getDatosFormulario().procTramite,
                            xml.getDatosFormulario().ejerInstancia,
                            xml.getDatosFormulario().numInstancia,
                            xml.getDatosFormulario().codTramite,
                            xml.getDatosFormulario().ocuTramite);
            }
            
            EnviarSolicitud action = new EnviarSolicitud(formTra, usuario,uorDemandante,tramite);
            PlainActionProcessor.process(dataSource, action);

            if (!action.getAvisos().isEmpty())
            {
                InternalErrorException e = new InternalErrorException("Error.Enviar",
                        new Object[]
                        {
                            formTra.getDescripcion()
                        });
                e.addCauses((ArrayList) action.getAvisos());
                throw e;
            }
            else
            {
                return new RdoEnviarVO(formTra,action.getTramitesEnviados());
            }
        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
        finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**
     * Builds an empty editable PDF for definition codDefForm, prefilled from the user, with
     * enviar, guardar and cancelar as the destination URLs. No connection is opened in this
     * method; the definition comes from the DAO's get that takes only the code.
     */
    public String construirPDFComoXFA(UsuarioCVO usuario, int codDefForm, String enviar, String guardar, String cancelar)
            throws InternalErrorException
    {
        try
        {
            SQLDefinicionFormularioDAO dao = new SQLDefinicionFormularioDAO();
            DefinicionFormularioVO deform = dao.get(codDefForm);

            // Tipo 0 selects the editing template, so definition code 12 uses 12_edicion.pdf.
            String plantilla = obtenerPlantilla(0,deform.getCodigo());

            DatosFormularioPDF f = new DatosFormularioPDF(usuario, deform, enviar, guardar, cancelar);

            // The subject starts empty and procedimiento is copied from the definition before the
            // data are turned into XML, so both reach the merged PDF.
            f.getDatosFormulario().asunto = "";
            f.getDatosDefinicion().procedimiento = deform.getProcedimiento();

            // MergePDF.construct receives the template URL and the XML from toTextXMLCombos, and
            // its String result is returned unchanged.
            String pdf = MergePDF.construct( plantilla, f.toTextXMLCombos());

            return pdf;
        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**Devuelve la URL de la plantilla; si el origen es BD la vuelca antes a disco*/
    private String obtenerPlantilla(int tipo,int codForm) throws
            InternalErrorException
    {

        try
        {
            // Only the exact value "BD" makes the method copy the template out of the database;
            // any other value returns the URL without touching the disk.
            String origen = ConfigurationParametersManager.origenPlantillas;
            // dir is the URL prefix that the method returns, while dirReal below is the
            // file-system path where the template is written. The two must lead to the same
            // directory for the returned URL to reach the written file.
            String dir = ConfigurationParametersManager.servidor+ConfigurationParametersManager.contexto + ConfigurationParametersManager.dirPlantillas;
            log.debug("Direcci\u00f3n de la aplicaic\u00f3n="+dir);

            String dirReal = ConfigurationParametersManager.pathServidor + ConfigurationParametersManager.contexto + ConfigurationParametersManager.dirPlantillasReal;

            // Tipo 0 selects the editing template and any other value the print one: codForm 7
            // gives 7_edicion.pdf with tipo 0 and 7_impresion.pdf with tipo 1. Every caller in
            // this class passes 0.
            String nombrePlantilla = "";
            if(tipo == 0)
                nombrePlantilla = codForm+"_edicion.pdf";
            else
                nombrePlantilla = codForm+"_impresion.pdf";

            // With origin "BD" the template is dumped from the database to dirReal on every call,
            // so the file behind the returned URL matches the stored template at the time of the
            // call. The copy is written to a temporary file that then replaces the earlier one in a
            // single step, so a request serving or writing it at the same time never sees a
            // missing or partial template.
            if("BD".equals(origen)){
                SQLDefinicionFormularioDAO dao = new SQLDefinicionFormularioDAO();
                File f = new File(dirReal+nombrePlantilla);
                byte[] datos = dao.getPlantillaFormulario(tipo, codForm);
                if(datos != null)
                    log.debug("recuperados "+datos.length);
                else
                    log.debug("recuperados "+null);
                // The temporary file is created in the target's own directory so the move below
                // stays within one file system, which ATOMIC_MOVE needs. Its name starts with the
                // template name and ends in .tmp.
                File temporal = File.createTempFile(nombrePlantilla, ".tmp", f.getAbsoluteFile().getParentFile());
                FileOutputStream out = new FileOutputStream(temporal);
                try {
                    out.write(datos);
                    out.flush();
                } finally {
                    out.close();
                }
                // REPLACE_EXISTING lets the move overwrite the template written by an earlier
                // call. If the file system cannot move atomically, Files.move throws and the catch
                // turns that into InternalErrorException.
                Files.move(temporal.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

            }

            // The URL is returned the same way when origen is not BD, so the template must then
            // already be present under dirPlantillas.
            return dir+nombrePlantilla;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }


    /**
     * Renders a stored request for editing: its saved data fill the template of its own
     * definition. The three destination URLs replace the ones stored in the data, so the form
     * posts back to the endpoints given now.
     */
    public String getPDFEditar(String codTraForm,
            String enviar, String guardar, String cancelar)
            throws InternalErrorException
    {

        Connection con = null;
        try
        {

            con = dataSource.getConnection();

            SQLFormularioTramitadoDAO daoTF = new SQLFormularioTramitadoDAO();
            // traFormVO supplies both the data to show and the definition code that picks the
            // template.
            FormularioTramitadoVO traFormVO = daoTF.get(con,codTraForm);

            SQLDefinicionFormularioDAO daoDF = new SQLDefinicionFormularioDAO();
            DefinicionFormularioVO deform = daoDF.get(traFormVO.getDefinicionFormulario());

            String plantilla = obtenerPlantilla(0,deform.getCodigo());

            // The stored XML is parsed back into a DatosFormularioPDF, so values saved earlier
            // appear again in the form.
            DatosFormularioPDF f = new DatosFormularioPDF(traFormVO.getDatos());
            f.getDatosDestinos().urlEnviar = enviar;
            f.getDatosDestinos().urlGuardar = guardar;
            f.getDatosDestinos().urlCancelar = cancelar;

            /*Setear los datos del formulario*/
            f.getDatosFormulario().codigo = traFormVO.getCodigo();
            /*Si el form raiz tiene valor es NO raiz*/
            f.getDatosFormulario().raiz = traFormVO.getFormRaiz();

            // The XML carries the stored request's own code as codigo and its formRaiz as raiz,
            // both set just above from the database record rather than from the saved data.
            return MergePDF.construct( plantilla, f.toTextXMLCombos());

        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

   

    /**
     * Returns the stored print PDF bytes straight from the DAO; unlike getPDFEditar, no template
     * is fetched and nothing is merged.
     */
    public byte[] getPDFImprimir(String codTraForm)
            throws InternalErrorException
    {

        Connection con = null;
        try
        {

            con = dataSource.getConnection();

            SQLFormularioTramitadoDAO daoTF = new SQLFormularioTramitadoDAO();

            return daoTF.getPDFImpresion(con,codTraForm);
        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

     public void completarForm(FormularioTramitadoVO formTra)
            throws InternalErrorException
    {
        try
        {
            // The completion action runs only when the form has an entrada but no instancia yet;
            // for any other combination the call returns without doing anything.
            if(formTra.getEntrada() != null && formTra.getInstancia() == null){
                CompletarFormulario action = new CompletarFormulario(formTra);
                PlainActionProcessor.process(dataSource, action);
            }
            return;
        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Loads one stored request by its code, with the connection closed before returning.
     */
    public FormularioTramitadoVO getForm(String codigo)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();

            SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();

            return dao.get(con, codigo);

        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**
     * Returns the annexes that SQLAnexoDAO.findAnexosByForm finds for request formulario.
     */
    public Collection getFicherosOfForm(String formulario)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();
            SQLAnexoDAO dao = new SQLAnexoDAO();
            return dao.findAnexosByForm(con,formulario);
        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**
     * Pairs each signature of the request with the catalogue user who made it. The DAO result is
     * cast to ArrayList, so the DAO has to return one.
     */
    public Collection getFirmasOfForm(String codigo)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            try
            {
                con = dataSource.getConnection();
                SQLFirmaDAO dao = new SQLFirmaDAO();
                ArrayList firmas = (ArrayList) dao.findBySolicitud(con,codigo);
                ArrayList rdo = new ArrayList();
                // With no signatures the empty list is returned, and no UsuarioFacade is created
                // and no users are queried.
                if(firmas.size() > 0){
                    // All user ids are gathered first so getUsuariosCatalogo can load every signer
                    // in a single call; the map it returns is keyed by the same id strings, and a
                    // signer appearing twice is simply listed twice.
                    String[] usuarioIds = new String[firmas.size()];
                    for (int i = 0; i < firmas.size(); i++) {
                        FirmaVO firma = (FirmaVO) firmas.get(i);
                        usuarioIds[i] = firma.getUsuario();
                    }
                    UsuarioFacade fac = new UsuarioFacade();

                    HashMap usuarios = fac.getUsuariosCatalogo(usuarioIds);

                    for (int i = 0; i < firmas.size(); i++)
                    {
                        FirmaVO f = (FirmaVO) firmas.get(i);
                        // A signature whose user is not in the map gets a FirmaCVO with a null
                        // usuario; the result keeps the order of findBySolicitud.
                        UsuarioVO usuario = (UsuarioVO) usuarios.get(f.getUsuario());
                        rdo.add(new FirmaCVO(f,usuario));
                    }
                }


                return rdo;
            } catch (InternalErrorException e)
            {
                throw e;
            } catch (Exception e)
            {
                throw new InternalErrorException(e);
            }
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**
     * Returns the ArrayList of procedures with forms built by
     * SQLDefinicionFormularioDAO.getProcedimientosFormularios.
     */
    public ArrayList getProcedimientosFormularios()
            throws	InternalErrorException
    {
        Connection con = null;
        try
        {
         con = dataSource.getConnection();
         SQLDefinicionFormularioDAO dao = new SQLDefinicionFormularioDAO();
         return dao.getProcedimientosFormularios(con);
        } catch (InternalErrorException e)
        {
         throw e;
        } catch (Exception e)
        {
         throw new InternalErrorException(e);
        } finally
        {
         GeneralOperations.closeConnection(con);
        }
    }

    /**Devuelve todos los adjuntos de la solicitud que tengan el flag visSolicitante a SI*/
    public Collection getAdjuntosOfFormVisSolicitante(String codigo)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();
            SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
            return dao.findAdjuntosVisSolicitante(con,codigo);

        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**
     * Decides whether the session user may add attachments. The result starts false and becomes
     * true only for a request that is not TRAMITADO and belongs to usuarioSession. Any attachment
     * still PENDIENTE or ERRONEO then turns it back to false. Example: an own non-TRAMITADO
     * request whose attachments are TRAMITADO and PENDIENTE gives false, and the same request with
     * no attachments gives true.
     */
    public boolean puedeAgregarAdjuntos(FormularioTramitadoVO solicitud, Collection adjuntos,String usuarioSession){
        boolean rdo = false;

        // The estado and usuario of solicitud must be non-null, because equals is called on them.
        if(!solicitud.getEstado().equals(FormularioTramitadoVO.TRAMITADO) &&
                solicitud.getUsuario().equals(usuarioSession)){
            Iterator it = adjuntos.iterator();
            rdo = true;
            // Checking rdo in the loop condition stops the scan at the first blocking attachment.
            // Every element must be a FormConTramiteCVO whose form has a non-null estado.
            while (it.hasNext() && rdo)
            {
                FormConTramiteCVO cvo = (FormConTramiteCVO) it.next();
                FormularioTramitadoVO form = cvo.getFormulario();
                if(form.getEstado().equals(FormularioTramitadoVO.PENDIENTE) ||
                        form.getEstado().equals(FormularioTramitadoVO.ERRONEO)){
                    rdo = false;
                }
            }
        }
                    
        return rdo;
    }

    



    /**
     * Returns the stored forms linked to the given processed step.
     */
    public Collection getFormsOfTramite(TramiteTramitadoKey tramite)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();

            SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();

            return dao.findFormsByTramite(con, tramite);

        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**
     * Lists the procedure steps of the request's instancia by calling the tramitación web service;
     * the database is used only to load the form.
     */
    public Collection getTramitesOfForm(String codigo)
            throws InternalErrorException
    {
        Connection con = null;
        Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);

        try
        {
            try
            {
                con = dataSource.getConnection();

                SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
                FormularioTramitadoVO form = dao.get(con,codigo);

                ArrayList rdo = new ArrayList();

                // A form without instancia returns the empty list and the web service is not
                // called.
                if(form.getInstancia() != null){
                URL endpoint;
                try {
                    // The endpoint is urlServidor followed by the locateSWTramite parameter. A
                    // malformed URL is reported as an InternalErrorException that wraps a
                    // ServiceException, which the InternalErrorException catch below rethrows
                    // unchanged.
                    String locatesw = ConfigurationParametersManager.urlServidor +
                    ConfigurationParametersManager.getParameter("locateSWTramite");
                    log.debug("llamando a "+locatesw);
                    endpoint = new URL(locatesw);
                } catch (MalformedURLException e) {
                    throw new InternalErrorException(new ServiceException(e));
                }
                WSTramitacionImplSoapBindingStub binding = (WSTramitacionImplSoapBindingStub)
                                                           new WSTramiteImplServiceLocator().
                                                           getWSTramiteImpl(endpoint);

                // The stub timeout is in milliseconds, so the remote call waits at most one
                // minute.
                binding.setTimeout(60000);

                // The service is queried by instance number and the configured organizacion. The
                // returned steps are copied in the order received, and a null array leaves the
                // result empty.
                CROTramiteVO[] value =  binding.getTramiteExpediente(form.getInstancia().getNum(),
                                ConfigurationParametersManager.getParameter("organizacion"));

                if (value == null) {
                    log.debug("--- El sw ha devuelto null tramites de "
                                  +form.getInstancia().getNum());
                } else {
                    log.debug("--- El sw ha devuelto " + value.length
                                  + " tramites de " + form.getInstancia().getNum());

                    for (int i = 0; i < value.length; i++)
                    {
                        rdo.add(value[i]);
                    }
                }
                }
                return rdo;


            } catch (InstanceNotFoundException inf)
            {
                // An InstanceNotFoundException gives an empty list instead of an error.
                return new ArrayList();
            } catch (ServiceException jre)
            {
                throw new InternalErrorException(jre);
            }
            catch (InternalErrorException e)
            {
                throw e;
            } catch (Exception e)
            {
                throw new InternalErrorException(e);
            }

        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**
     * Builds the steps of a request that the applicant may see, each paired with the attachment
     * definitions this user may add to it. getTramitesOfForm opens its own connection, so two
     * connections are held during this call.
     */
    public Collection getTramitesOfSolicitud(FormularioTramitadoVO solicitud,UsuarioCVO usuario)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {
            try
            {

                con = dataSource.getConnection();


                Collection tramites = getTramitesOfForm(solicitud.getCodigo());

                Collection rdo = new ArrayList();
                Iterator it = tramites.iterator();

                SQLDefinicionFormularioDAO dao = new SQLDefinicionFormularioDAO();
                while (it.hasNext())
                {
                    CROTramiteVO tramite = (CROTramiteVO) it.next();
                    Collection adjuntos = null;
                    // Steps that are not visible on the internet are left out entirely.
                    if(tramite.getVisibleInternet()){
                        // Attachment definitions are looked up only for steps without fechaFin; a
                        // closed visible step is still listed, with null adjuntos. The user's UOR
                        // code and profile code are parsed as ints, so a non-numeric value ends in
                        // InternalErrorException.
                        if(tramite.getFechaFin() == null)
                             adjuntos = dao.getDefAdjuntosTramiteSolicitante(con,solicitud.getDefinicionFormulario(),
                                tramite,Integer.parseInt(usuario.getDepartamento().getUor_cod()),Integer.parseInt(
                        usuario.getPerfil().getCodigo()));
                        rdo.add(new TramiteConAdjCVO(tramite,adjuntos));

                    }
                }

                return rdo;


            } catch (InternalErrorException e)
            {
                throw e;
            } catch (Exception e)
            {
                throw new InternalErrorException(e);
            }

        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }


  /**
   * Deletes the form codForm by running the BorrarFormulario action.
   */
  public void borrarFormulario(String codForm) throws InternalErrorException
    {
        try
        {
            BorrarFormulario action = new BorrarFormulario(codForm);
            PlainActionProcessor.process(dataSource, action);

            return;
        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Resolves the user with a UsuarioFacade bound to organizacion, then delegates to the
     * UsuarioCVO overload.
     */
    public String getPDFNewAdjunto(int usuarioSGE,
            int fdfCodigo, String tfRaiz, TramiteTramitadoKey tramite,
            String enviar, String guardar, String cancelar,
            String uorTramitadora,String organizacion)
            throws InternalErrorException
    {

        UsuarioFacade facade = new UsuarioFacade(organizacion);
        try
        {
            UsuarioCVO usuario = facade.getUsuario(
                    usuarioSGE,uorTramitadora);
            return getPDFNewAdjunto(usuario,fdfCodigo,tfRaiz,tramite,enviar,guardar,cancelar);
        } catch (InternalErrorException e)
        {
            throw e;
        } catch (Exception e)
        {
            throw new InternalErrorException(e);
        }

    }


    /**
     * Builds the editable PDF for a new attachment of root request tfRaiz, prefilled from earlier
     * data so fields already entered reappear.
     */
    public String getPDFNewAdjunto(UsuarioCVO usuario,
            int fdfCodigo, String tfRaiz, TramiteTramitadoKey tramite,
            String enviar, String guardar, String cancelar)
            throws InternalErrorException
    {
        Connection con = null;
        try
        {

            SQLDefinicionFormularioDAO dao = new SQLDefinicionFormularioDAO();
            DefinicionFormularioVO deform = dao.get(fdfCodigo);

            // The definition and the template are fetched before con is opened, and neither of
            // them uses it.
            String plantilla = obtenerPlantilla(0,deform.getCodigo());

            con = dataSource.getConnection();
            SQLFormularioTramitadoDAO daoTF = new SQLFormularioTramitadoDAO();
            // The root request supplies raiz, the instance fields and the demandante below,
            // whatever the seed data hold.
            FormularioTramitadoVO traFormVO = daoTF.get(con,tfRaiz);

            // The sent attachments of the root are cast to ArrayList, so the DAO has to return
            // one.
            ArrayList adjuntos = (ArrayList) daoTF.findAdjuntosEnviados(con,
                    tfRaiz);

            DatosFormularioPDF f = null;
           
            // The data are seeded from the element at index 0 of that list, named ultimoAdjunto,
            // or from the root request when the list is empty.
            if(!adjuntos.isEmpty()){
                FormularioTramitadoVO ultimoAdjunto = (FormularioTramitadoVO)adjuntos.get(0);
                f = new DatosFormularioPDF(ultimoAdjunto.getDatos());
            }else
                f = new DatosFormularioPDF(traFormVO.getDatos());



            // The copied data still carry the seed's URLs and its own code, so the URLs are
            // replaced here; just below, codigo is cleared and raiz is set to the root's code.
            f.getDatosDestinos().urlEnviar = enviar;
            f.getDatosDestinos().urlGuardar = guardar;
            f.getDatosDestinos().urlCancelar = cancelar;
            f.getDatosDefinicion().procedimiento = deform.getProcedimiento();

            /*Setear los datos del formulario*/
            f.getDatosFormulario().codigo = null;
            /*Si el form raiz tiene valor es NO raiz*/
            f.getDatosFormulario().raiz = traFormVO.getCodigo();
            // The instance fields are copied only when the root request has an instancia;
            // otherwise whatever the seed data held stays.
            if (traFormVO.getInstancia() != null){
                f.getDatosFormulario().ejerInstancia = traFormVO.getInstancia().getEjercicio();
                f.getDatosFormulario().munInstancia = traFormVO.getInstancia().getMunicipio();
                f.getDatosFormulario().numInstancia = traFormVO.getInstancia().getNum();
            }

            // With a step given, its procedure, code and occurrence are written into the data.
            // enviarNuevoAdjunto reads these fields back into a TramiteTramitadoKey when
            // procTramite is set. With tramite null, any step fields in the seed data remain.
            if (tramite != null)
            {
                f.getDatosFormulario().procTramite = tramite.getProcedimiento();
                f.getDatosFormulario().codTramite = tramite.getTramite();
                f.getDatosFormulario().ocuTramite = tramite.getOcu();
            }

            // The definition block is rewritten from fdfCodigo and deform, so the attachment
            // carries its own definition code, version, name and type even when the seed came from
            // a different definition. codVisDemandante is the visible code of the root request's
            // demandante UOR.
            f.getDatosDefinicion().codigo = fdfCodigo;
            f.getDatosDefinicion().codigoVisible = deform.getCodigoVisible();
            AdaptadorUORsDAO uorsDao = new AdaptadorUORsDAO();
            f.getDatosDefinicion().codVisDemandante = uorsDao.findByCodigo(traFormVO.
                    getDemandante()).
                    getUor_cod_vis();            
            
            f.getDatosDefinicion().version = deform.getVersion();
            f.getDatosDefinicion().nombre = deform.getNombre();
            f.getDatosDefinicion().tipo = deform.getTipo();

            // The user block is replaced only when the seed was filled under another login; the
            // stored login must be non-null, since equals is called on it.
            if(!f.getDatosUsuario().getLogin().equals(usuario.getLogin()))
                f.setDatosUsuario(usuario);

            return MergePDF.construct(plantilla, f.toTextXMLCombos());

        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        } finally
        {
            GeneralOperations.closeConnection(con);
        }
    }


  /**
   * Among the given steps, finds the open one whose step code equals the step that
   * SQLTramiteDAO.getTramite returns for tfCod, and returns its key. The result is null when
   * nothing matches; when several match, the last one in iteration order wins, because rdo is
   * overwritten on each match.
   */
  public TramiteTramitadoKey tramiteDelAdjunto(int tfCod,Collection tramites)
          throws InternalErrorException
  {
        Connection con = null;
        try
        {
            try
            {

                con = dataSource.getConnection();

                SQLTramiteDAO dao = new SQLTramiteDAO();

                int tramitenum = dao.getTramite(con, tfCod);

                TramiteTramitadoKey rdo = null;

                Iterator itTramites = tramites.iterator();

                while (itTramites.hasNext())
                {
                    CROTramiteVO tramite = (CROTramiteVO)itTramites.next();
                    // A step is open when fechaFin is null or empty. Example: with tramitenum 3, a
                    // closed step coded "3" is skipped and an open step coded "3" gives the key.
                    // Municipality, year, step code and occurrence are parsed as ints, so a
                    // non-numeric value ends as InternalErrorException.
                    if((tramite.getFechaFin() == null || "".equals(tramite.getFechaFin())) &&
                            Integer.parseInt(tramite.getCodTramite()) == tramitenum)
                        rdo = new TramiteTramitadoKey(Integer.parseInt(tramite.getCodMunicipio()),
                                                      tramite.getCodProcedimiento(),
                                                      Integer.parseInt(tramite.getAno()),
                                                      tramite.getNumero(),
                                                      Integer.parseInt(tramite.getCodTramite()),
                                                      Integer.parseInt(tramite.getOcurrencia()));

                 }

                return rdo;

             } catch (InternalErrorException e)
             {
                    throw e;
             } catch (Exception e)
             {
                    throw new InternalErrorException(e);
             }
        } finally
        {
                GeneralOperations.closeConnection(con);
        }

  }

   /**
    * Keeps only the open steps, those with fechaFin null or empty, and asks the DAO for the
    * attachment definitions of fdfCodigo within them. When every step is closed, the DAO receives
    * an empty collection.
    */
   public Collection getNewsAdjuntosOfForm(int fdfCodigo, Collection  tramites)
          throws InternalErrorException
  {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();

            Collection tramitesAbiertos = new ArrayList();
            Iterator itTramites = tramites.iterator();
            while (itTramites.hasNext())
                {
                    CROTramiteVO tramite = (CROTramiteVO)itTramites.next();
                    if(tramite.getFechaFin() == null || "".equals(tramite.getFechaFin()))
                        tramitesAbiertos.add(tramite);

                 }

            SQLDefinicionFormularioDAO daoDF = new SQLDefinicionFormularioDAO();

            return daoDF.getDefAdjuntos(con,fdfCodigo,tramitesAbiertos);

         } catch (InternalErrorException e)
         {
                throw e;
         } catch (Exception e)
         {
                throw new InternalErrorException(e);
         }   finally
        {
                GeneralOperations.closeConnection(con);
        }
   }

   /**
    * Returns the attachment definitions for one step definition key.
    */
   public Collection  getDefAdjuntosTramite(DefinicionTramiteKey tramite)
          throws InternalErrorException
  {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();

              SQLDefinicionFormularioDAO daoDF = new SQLDefinicionFormularioDAO();

            return  daoDF.getDefAdjuntosTramite(con,tramite);

         } catch (InternalErrorException e)
         {
                throw e;
         } catch (Exception e)
         {
                throw new InternalErrorException(e);
         }   finally
        {
                GeneralOperations.closeConnection(con);
        }
  }
/**
     * Guarda un nuevo adjunto y lanza un warning con los avisos
     * generados al guardarlo
     */
    public void guardarNuevoAdjunto(DatosFormularioPDF xml)
            throws InternalErrorException, WarningException
    {
        try
        {
            // Saves a new attachment without sending it; as in guardarNuevaSolicitud, any warning
            // is raised as a WarningException with the warnings as causes.
            GuardarNuevoAdjunto action = new GuardarNuevoAdjunto(xml);
            PlainActionProcessor.process(dataSource, action);

            if (!action.getAvisos().isEmpty())
            {
                WarningException we = new WarningException("Error.GuardadoConWarnings", null);
                we.addCauses(action.getAvisos());
                throw we;
            }
            else
            {
                return;
            }
        }
        catch (WarningException e)
        {
            // Each branch prints the stack trace to standard error before rethrowing; the
            // exception that reaches the caller is the same one.
            e.printStackTrace();
            throw e;
        }
        catch (InternalErrorException e)
        {
            e.printStackTrace();
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new InternalErrorException(e);
        }
    }
    public Collection getFormsOfExpediente(String codigo,String organizacion)
      throws InternalErrorException {
    Connection con = null;
    try {
      con = dataSource.getConnection();
      SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
      // The expediente code and organizacion together make the InstanciaKey, and organizacion is
      // also passed to the DAO on its own.
      InstanciaKey key = new InstanciaKey(codigo,organizacion);
      return dao.findFormsByExpediente(con,key,organizacion);
    }
    catch (InternalErrorException e) {
      throw e;
    }
    catch (Exception e) {
      throw new InternalErrorException(e);
    }
    finally {
      GeneralOperations.closeConnection(con);
    }
  }

    /**
     * Returns the forms linked to one registry entry, identified by tipoReg, anoEjercicio, numReg,
     * unidadReg and codDep.
     */
    public Collection getFormsOfRegistro(String tipoReg, int anoEjercicio,int numReg,
                                             int unidadReg, int codDep)
      throws InternalErrorException
    {
    Connection con = null;
    try {
          con = dataSource.getConnection();
          SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
          return dao.findFormsByRegistro(con,tipoReg,anoEjercicio,numReg,unidadReg,codDep);
        }
        catch (InternalErrorException e) {
        // The debug messages only record which catch branch was taken; the exception is then
        // rethrown or wrapped as in the other methods.
        if (log.isDebugEnabled())
            log.debug("-->Dentro de InternalErrorException ");

            throw e;
        }
        catch (Exception e) {
            if (log.isDebugEnabled())
                log.debug("-->Dentro Exception FormularioFacade");
            
                throw new InternalErrorException(e);
        }
        finally {
           GeneralOperations.closeConnection(con);
        }
    }

     /**
     * Devuelve el anexo con su fichero
     * @param formulario String código de la solicitud
     * @param anexo int código del anexo
     * @return AnexoVO
     * @throws InternalErrorException
     * @throws InstanceNotFoundException
     */
    public AnexoVO getAnexoConFichero(String formulario, int anexo) throws InternalErrorException,
            InstanceNotFoundException
    {
        Connection con = null;
        try
        {
            con = dataSource.getConnection();
            SQLAnexoDAO dao = new SQLAnexoDAO();
            // Loads one annex together with its file content, identified by the request code and
            // the annex number.
            AnexoVO vo = dao.getAnexo(con,formulario,anexo);

            return vo;
        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (InstanceNotFoundException e)
        {
            // InstanceNotFoundException is passed through unwrapped, so callers can tell a missing
            // annex apart from an internal failure.
            throw e ;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
        finally
        {
            GeneralOperations.closeConnection(con);
        }
    }

    /**Añade un nuevo AnexoVO*/
    public AnexoVO addAnexo(AnexoVO anexoVO)
            throws InternalErrorException
    {
        try
        {
            // Returns the AnexoVO produced by the NuevoAnexo action, not the argument object.
            NuevoAnexo action = new NuevoAnexo(anexoVO);
            return (AnexoVO) PlainActionProcessor.process(dataSource, action);

        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Elimina el anexo solicitado
     * @param formulario String código de la solicitud
     * @param anexo int código del anexo
     * @throws InternalErrorException
     */
    public void eliminarAnexo(String formulario, int anexo) throws InternalErrorException
    {
        try
        {
            // Removes annex number anexo of request formulario by running the EliminarAnexo
            // action.
            EliminarAnexo action = new EliminarAnexo(formulario,anexo);
            PlainActionProcessor.process(dataSource, action);

            return;
        }
        catch (InternalErrorException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new InternalErrorException(e);
        }
    }

    /**
     * Asks the DAO whether usuario may access request codigo. Unlike the other methods here, every
     * exception, InternalErrorException included, is wrapped in a new InternalErrorException.
     */
    public boolean getPermisoSolicitud(String codigo, UsuarioCVO usuario) throws InternalErrorException
      {
          Connection con = null;
          try {
                con = dataSource.getConnection();
                SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
                return dao.getPermisoSolicitud(con,codigo,usuario);
          }
          catch (Exception e) {
              if (log.isDebugEnabled())
                  log.debug("-->Dentro Exception FormularioFacade");
              throw new InternalErrorException(e);
          }
          finally {
             GeneralOperations.closeConnection(con);
          }
      }
}
