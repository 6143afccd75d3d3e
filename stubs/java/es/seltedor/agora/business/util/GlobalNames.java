/*
 * Stand-in (stubs/) for the global names of the outside "agora" business layer: the prefix of the
 * generic schema (A_USU, A_UOU, A_AML) in the stand-in database.
 */
package es.seltedor.agora.business.util;

public final class GlobalNames {

    public static String ESQUEMA_GENERICO = "GEN.";

    private GlobalNames() {}
}
