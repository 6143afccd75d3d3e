package es.seltedor.catalogoformularios.util.sql;

/**
 * Interface for an action non transactional performed in the DB
 *  It is not associated to an open transaction
 *  
 *  By example:
 *   - A selection
 *   - A multiple read of a ResultSet (a big selection)
 *   - An insert sentence
 *   - An update sentence
 *   - An delete sentence
 *   - An creation of a table
 * 
 *
 */
public interface NonTransactionalPlainAction extends PlainAction {

}
