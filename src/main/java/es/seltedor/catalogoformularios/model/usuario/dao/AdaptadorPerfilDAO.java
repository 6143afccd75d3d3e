/*
 * Looks up a cargo by its visible code through the CargosDAO singleton and copies the fields of
 * the returned UORDTO into a new PerfilVO. The constructor builds the seven-slot parameter array
 * once, and each lookup passes it on. Slot 0 is read from the "CON.gestor" key of the "techserver"
 * configuration, slot 6 holds the data source name, and slots 1 to 5 stay null.
 */
package es.seltedor.catalogoformularios.model.usuario.dao;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.CargosDAO;
import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.usuario.vo.PerfilVO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;

public class AdaptadorPerfilDAO {
    
    
    private String[] params;
    
    public AdaptadorPerfilDAO()
    {
        params = new String[7];
        Config m_ConfigTechnical = ConfigServiceHelper.getConfig("techserver"); 
        params[0] = m_ConfigTechnical.getString("CON.gestor");
        for (int i=1;i<6;i++) params[i] = null;
        params[6] = ConfigurationParametersManager.nameDataSource;
    }
    
    public PerfilVO findByCodigoVisible(String codigoVisible) throws InternalErrorException, InstanceNotFoundException{
        
        
        try {
            // A null result becomes InstanceNotFoundException keyed by the visible code. Any other
            // exception from the lookup or from building the PerfilVO is wrapped in
            // InternalErrorException, so callers only ever see these two types.
            UORDTO rdo = CargosDAO.getInstance().getCargoPorCodigoVisible(codigoVisible, params);
            if (rdo == null) throw new InstanceNotFoundException(codigoVisible, 
                    UORDTO.class.getName());
            else return new PerfilVO(rdo.getUor_cod(), rdo.getUor_cod_vis(),
                    rdo.getUor_pad(), rdo.getUor_nom(), rdo.getUor_fecha_alta(), rdo.getUor_fecha_baja(), 
                    rdo.getUor_estado());
        } catch (InstanceNotFoundException e) {
            // The not-found case is rethrown unchanged so that the catch-all below does not turn
            // it into an InternalErrorException.
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }                
    }
}
