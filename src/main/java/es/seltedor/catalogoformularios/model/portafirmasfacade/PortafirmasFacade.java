package es.seltedor.catalogoformularios.model.portafirmasfacade;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFirmaDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudesfacade.actions.Firmar;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioSgeVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.LocalizedException;
import es.seltedor.catalogoformularios.util.model.DefaultFacade;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;
import es.seltedor.catalogoformularios.util.sql.PlainActionProcessor;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fachada de la aplicación de Portafirmas.
 */
public class PortafirmasFacade extends DefaultFacade{

    public PortafirmasFacade() throws InternalErrorException {
    }

        /**
         * Pendientes de firma de un usuario.
         * @param usuario Usuario cuyos formularios pendientes de firma se buscan.
         * @return Colección con los formularios pendientes de firma.
         * @throws InternalErrorException
         */
        public Collection getFirmasPendientes (UsuarioSgeVO usuario) throws InternalErrorException {
            Connection con = null;
            try {
                    con = this.dataSource.getConnection();                     
                    SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO ();
                    return dao.findFormsPtesFirma (con, usuario);
            }catch (InternalErrorException e) {
                throw e;
            }catch (Exception e) {
                throw new InternalErrorException(e);
            }finally {
                    GeneralOperations.closeConnection(con);
            }
	}

	/**
	 * Firma varios formularios a la vez.
         * A no ser que la firma sea correcta siempre nos devolverá un error que contará:
         *  1- El formulario que no ha sido firmado.
         *  2- El error sobre porqué no ha sido firmado.
	 * @param usuario Usuario que firma.
	 * @param firmas Colección de FirmasVO con los datos de la firma.
	 * @return Devuelve una colección con las excepciones que se han producido haciendo las firmas.
	 * @throws InternalErrorException
	 */
	public Collection firmar (UsuarioCVO usuario, Collection firmas) throws InternalErrorException {
            Connection con = null;
            try {
                con = this.dataSource.getConnection();
                SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO ();
                Collection errores = new ArrayList ();
                Collection avisos = new ArrayList();
                // Each form is signed in its own action, so one failure is recorded and the loop
                // carries on with the rest instead of aborting the batch.
                Iterator it = firmas.iterator ();
                while (it.hasNext ()) {
                    FirmaVO firma = (FirmaVO) it.next();
                    // Reads the processed form on the shared connection held for the whole loop;
                    // the signing itself runs through the data source, not this connection.
                    FormularioTramitadoVO formTra = dao.get (con, firma.getFormulario ());
                    Firmar action = new Firmar (usuario, formTra, firma);
                    try {
                        PlainActionProcessor.process (this.dataSource, action);
                    } catch (InternalErrorException e) {                    
                        log.error (e);
                        // Message parameters are the form identifier and the cause text, in that
                        // order, for the "Error.Portafirmas.Firmar.Formulario" key.
                        Object params [] = {firma.getFormulario (), e.getMessage ()};
                        LocalizedException error = new LocalizedException ("Error.Portafirmas.Firmar.Formulario", params);
                        errores.add (error);                        
                    }
                    //Guardamos los avisos
                    avisos.addAll(action.getAvisos());
                }
                // Warnings are only logged at debug level; callers receive just the error list,
                // which is empty when every signature succeeded.
                Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
                log.debug("Avisos Portarirmas-" + avisos);
                return errores;
            }catch (InternalErrorException e) {
                throw e;
            }catch (Exception e) {
                    throw new InternalErrorException(e);
            }finally {
                    GeneralOperations.closeConnection(con);
            }

	}

	/**
	 * Firma un formulario.
         * A no ser que la firma sea correcta siempre nos devolverá un error (aunque habría una colección)
         * que contará:
         *  1- El formulario que no ha sido firmado.
         *  2- El error sobre porqué no ha sido firmado.
	 * @param usuario Usuario que firma.
	 * @param firma Firma a realizar.
	 * @return Devuelve una colección con la excepcion que se ha producido haciendo la firma.
	 * @throws InternalErrorException
	 */
	public Collection firmar (UsuarioCVO usuario, FirmaVO firma) throws InternalErrorException {

		Connection con = null;
                try {
                    con = this.dataSource.getConnection();
                    SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO ();
                    FormularioTramitadoVO formTra = dao.get (con, firma.getFormulario ());
                    // The connection is closed right after the read, because the signing action
                    // takes its own connection from the data source; the finally block closes it
                    // when the read fails.
                    GeneralOperations.closeConnection(con);
                            //Creamos una colección que tendrá una excepcion con información de porqué no se ha podido firmar el formulario.
                    Collection errores = new ArrayList();
                    Collection avisos = new ArrayList();
                    // Same per-form handling as the batch version, so the result holds at most one
                    // error.
                    Firmar action = new Firmar (usuario, formTra, firma);
                    try {
                            PlainActionProcessor.process (this.dataSource, action);
                    } catch (InternalErrorException e) {                    
                            log.error (e);
                            Object params [] = {firma.getFormulario (), e.getMessage ()};
                            LocalizedException error = new LocalizedException ("Error.Portafirmas.Firmar.Formulario", params);
                            errores.add (error);                        
                    }
                    //Guardamos los avisos
                    avisos.addAll(action.getAvisos());
                    Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
                    log.debug("Avisos Portarirmas-" + avisos);
                    return errores;
                }catch (InternalErrorException e) {
                    throw e;
                }catch (Exception e) {
                    throw new InternalErrorException(e);
                } finally {
                    GeneralOperations.closeConnection(con);
                }
	}

        /**
         * Obtiene el histórico de las firmas.
         * @param usuario Usuario que ha hecho la firma.
         * @param fchDesde Fecha desde.
         * @param fchHasta Fecha hasta.
         * @param tipoBusqueda "1" busca por usuario, "2" por departamento.
         * @return Colección con información para el histórico de firmas
         * @throws es.seltedor.catalogoformularios.util.exceptions.InternalErrorException
         */
        public Collection getFirmasHistoricas (String usuario, Calendar fchDesde, Calendar fchHasta, String tipoBusqueda, String procedimiento, String asunto) throws InternalErrorException {
            Connection con = null;     
            try {                
		      con = this.dataSource.getConnection();

                        Collection firmas = new ArrayList ();
                        SQLFirmaDAO daoFirma = new SQLFirmaDAO ();
                        // Any tipoBusqueda other than "1" or "2" returns an empty collection; a
                        // null value throws NullPointerException, which reaches the caller wrapped
                        // in InternalErrorException.
                        if (tipoBusqueda.equals("1")) {
                                // The usuario argument is passed to both lookups; in the
                                // department search it identifies the user whose department is
                                // searched.
                                firmas =  daoFirma.findHistoricoFirmasUsuario(con, usuario, fchDesde, fchHasta, procedimiento, asunto);
                        }else if (tipoBusqueda.equals("2")) {
                                firmas = daoFirma.findHistoricoFirmasDepartamento(con, usuario, fchDesde, fchHasta, procedimiento, asunto);
                        }                        
                        return firmas;
                        
		}catch (InternalErrorException e) {
			throw e;
		}catch (Exception e) {
			throw new InternalErrorException(e);
		}finally {
			GeneralOperations.closeConnection(con);			
		}
        }
}
