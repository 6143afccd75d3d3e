/*
 * Serves the reviewer's side of signing: listing the forms awaiting review for a user and
 * recording a pre-signature. Each method takes its own connection from the data source inherited
 * from DefaultFacade, delegates to a DAO and closes the connection in finally, so no state is
 * shared between calls and they can be made in any order. InternalErrorException passes through
 * unchanged; any other exception is wrapped in one.
 */
package es.seltedor.catalogoformularios.model.revisor;

import es.seltedor.catalogoformularios.model.revisor.dao.SQLPrefirmaDAO;
import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FirmaVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioSgeVO;
import es.seltedor.catalogoformularios.model.usuariofacade.vo.UsuarioCVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.model.DefaultFacade;
import es.seltedor.catalogoformularios.util.sql.GeneralOperations;

import java.sql.Connection;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RevisorFacade extends DefaultFacade {

    public RevisorFacade() throws InternalErrorException {
    }

    public Collection getFirmasPendientes(UsuarioSgeVO usuario) throws InternalErrorException {
        Connection con = null;
        try {
            con = this.dataSource.getConnection();
            SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO ();
            return dao.findFormsPtesRevisor(con, usuario);
        } catch (InternalErrorException e) {
            // Rethrown as is so an error already wrapped by the DAO is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        } finally {
            GeneralOperations.closeConnection(con);
        }        
    }
    
    public void prefirmar (UsuarioCVO usuario, FirmaVO firma) throws InternalErrorException {
        Connection con = null;
        try {
            con = this.dataSource.getConnection();
            SQLPrefirmaDAO dao = new SQLPrefirmaDAO ();
            // No commit or rollback is issued here, so the two inserts the DAO makes persist
            // according to the connection's own commit mode.
            dao.prefirmar(con, firma);
            
            Log log = LogFactory.getLog(ConfigurationParametersManager.categoryLog);
            log.debug("PREFIRMADO .....PREFIRMADO .....PREFIRMADO .....PREFIRMADO .....PREFIRMADO .....PREFIRMADO .....");
        } catch (InternalErrorException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        } finally {
            GeneralOperations.closeConnection(con);
        }
    }
}
