/*
 * Resolves UORDTO records through the UORsDAO singleton by visible code, by name or by numeric
 * code. A null result becomes InstanceNotFoundException, and other failures become
 * InternalErrorException. findByCodigo keeps the first record whose estado is "A".
 * findSuperParentOf builds on it by repeatedly loading parent codes, and nombreUor builds on it to
 * return just a name or an empty string. Every call passes the same seven-slot params array that
 * the constructor fills.
 */
package es.seltedor.catalogoformularios.model.usuario.dao;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORsDAO;
import es.seltedor.catalogoformularios.util.config.ConfigurationParametersManager;
import es.seltedor.catalogoformularios.util.exceptions.InstanceNotFoundException;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.LocalizedException;
import es.seltedor.common.service.config.Config;
import es.seltedor.common.service.config.ConfigServiceHelper;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdaptadorUORsDAO {
    
    /**
     * These are the connection parameters handed to every UORsDAO call; they are set once in the
     * constructor and not reassigned afterwards.
     */
    private String[] params;
    
    public AdaptadorUORsDAO() {
        params = new String[7];
        Config m_ConfigTechnical = ConfigServiceHelper.getConfig("techserver"); 
        params[0] = m_ConfigTechnical.getString("CON.gestor");
        for (int i=1;i<6;i++) {
            params[i] = null;
        }
        params[6] = ConfigurationParametersManager.nameDataSource;        
    }
    
    
    
    public UORDTO findByCodigoVisible(String codigoVisible) throws InternalErrorException, InstanceNotFoundException{
        
        
        try {
            UORDTO rdo = UORsDAO.getInstance().getUORPorCodigoVisible(codigoVisible, params);
            if (rdo == null) throw new InstanceNotFoundException(codigoVisible, 
                    UORDTO.class.getName());
            else return rdo;
        } catch (InstanceNotFoundException e) {
            throw e;
        } catch (LocalizedException e) {
            throw new InternalErrorException(e);
        }                
    }
    
    public UORDTO findByNombre(String nombre) throws InternalErrorException,
            InstanceNotFoundException {
        
        try {
            UORDTO rdo = UORsDAO.getInstance().getUORPorNombre(nombre, params);
            if (rdo == null) throw new InstanceNotFoundException(nombre, 
                    UORDTO.class.getName());
            else return rdo;
        } catch (InstanceNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }                              
    }
    
    public UORDTO findByCodigo(int codigo) throws InternalErrorException, InstanceNotFoundException{
        
        try {
            // One code can return several rows, and the loop returns the first with estado "A".
            // For rows with estados "X", "A", "A", the second row is returned and the third is
            // ignored. An empty vector, or one with no "A" row, ends in InstanceNotFoundException.
            Vector uorsRecuperadas=UORsDAO.getInstance().getListaUORsPorCodigo(codigo, params);
            UORDTO vo=null;
            
            // Buscamos aquélla que está en estado Alta
            for (int i=0;i<uorsRecuperadas.size();i++)
            {                
                vo=(UORDTO) uorsRecuperadas.get(i);
                // A null estado raises a NullPointerException here, which the generic catch wraps
                // as InternalErrorException.
                if(vo.getUor_estado().equals("A")) return vo;
            }                        
            throw new InstanceNotFoundException(new Integer(codigo), 
                        UORDTO.class.getName());            
            
        } catch (InstanceNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }                   
    }
    
    /**
     * Each step parses getUor_pad() as an int and loads that unit with findByCodigo, stopping at
     * the first unit whose parent is null. A unit with no parent is returned itself. A parent with
     * no "A" row, or a parent code that is not numeric, ends as InternalErrorException.
     */
    public UORDTO findSuperParentOf(UORDTO uor) throws InternalErrorException {
        UORDTO padre = uor;
        try {
            while(padre.getUor_pad()!=null){
                padre = findByCodigo(Integer.parseInt(padre.getUor_pad()));
            }
            return padre;
        } catch (InstanceNotFoundException e) {
            throw new InternalErrorException(e);
        } catch (Exception e) {
            throw new InternalErrorException(e);
        }
    }
    
    /**
     * Returns the unit's name, or an empty string when the lookup fails. InternalErrorException is
     * logged at SEVERE. A not-found result and any other Throwable leave the empty default without
     * logging.
     */
    public String nombreUor(int uor){
       
        String rdo="";
         
        try{
            UORDTO consulta = this.findByCodigo(uor);            
            rdo=consulta.getUor_nom();
            
            }
             catch (InternalErrorException ex) {
                Logger.getLogger(AdaptadorUORsDAO.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InstanceNotFoundException ex) {
            
        } catch (Throwable e) { rdo="";}
     
        return rdo;
    }
    
}
