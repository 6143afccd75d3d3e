/*
 * Reopens an expediente by loading every form of the instance named by its number. Forms in
 * TRAMITADO move back to ENVIADO, every form gets the current time as its modification time, and
 * the whole collection is written back in one call.
 */
package es.seltedor.catalogoformularios.model.solicitudesfacade.actions;

import es.seltedor.catalogoformularios.model.solicitudes.dao.SQLFormularioTramitadoDAO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.FormularioTramitadoVO;
import es.seltedor.catalogoformularios.model.solicitudes.vo.InstanciaKey;
import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;
import es.seltedor.catalogoformularios.util.exceptions.NotAllowActionException;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

/**
 * Esta acción encapsula lo que debe hacerse para reabrir un expediente:
 * los formularios tramitados vuelven al estado enviado.
 */
public class ReabrirFormularios {
    private String instancia;
    
    public ReabrirFormularios(String instancia) {
        this.instancia = instancia;
    }
    
    public Object execute(Connection connection) throws InternalErrorException, NotAllowActionException {
        SQLFormularioTramitadoDAO dao = new SQLFormularioTramitadoDAO();
        // The one-argument key takes municipio from the "organizacion" configuration parameter and
        // the year from the text before the slash. For example, "2023/000123" gives year 2023.
        InstanciaKey key = new InstanciaKey(instancia);
        Collection forms = dao.findAllFormsOfExpediente(connection, key);
        Iterator it = forms.iterator();
        while (it.hasNext()) {
            FormularioTramitadoVO form = (FormularioTramitadoVO) it.next();
            // Every form gets a new modification time, including those whose state stays the same.
            form.setFecMod(Calendar.getInstance());
            if (form.getEstado().equals(FormularioTramitadoVO.TRAMITADO)) {
                form.setEstado(FormularioTramitadoVO.ENVIADO);
            }
        }
        dao.modificar(connection, forms);
        return null;
    }
}
