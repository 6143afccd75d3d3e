package es.seltedor.catalogoformularios.util.sql;

/**
 * Interface for an action transactional done in the DB
 * performing a set of DB's actions 
 * and doing a commit at the end, if it does not fail, if it fails it performs a rollback
 * 
 * By example: 
 *  - Selection + update + delete
 *  - Delete + insert
 *  - Update + ...
 *   
 * 
 *
 */
public interface TransactionalPlainAction extends PlainAction {

}
