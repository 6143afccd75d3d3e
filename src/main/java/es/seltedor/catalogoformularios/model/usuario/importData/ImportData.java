/*
 * Contract for importing one user's data by login, reporting success as a boolean.
 */
package es.seltedor.catalogoformularios.model.usuario.importData;

import es.seltedor.catalogoformularios.util.exceptions.ImportException;

public interface ImportData {

	
	public boolean importUser(String login) throws ImportException;
	
	
}
