/*
 * Holds one user record with a numeric code, login, name, NIF, email and a signer flag. All six
 * values are set once in the constructor and are only read afterwards, because the class has no
 * setters.
 */
package es.seltedor.catalogoformularios.model.usuario.vo;

public class UsuarioSgeVO {
    private int codigo;
    private String login;
    private String nombre;
    private String nif;
    private String email;
    private boolean firmante;

    public UsuarioSgeVO(int codigo, String login, String nombre, String nif, String email, boolean firmante) {
        this.codigo = codigo;
        this.login = login;
        this.nombre = nombre;
        this.nif = nif;
        this.email = email;
        this.firmante = firmante;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getLogin() {
        return login;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNif() {
        return nif;
    }

    public String getEmail() {
        return email;
    }

    public boolean getFirmante() {
        return firmante;
    }

    @Override
    public String toString() {
        // Lists five fields separated by "| ". firmante is left out, so two records that differ
        // only in that flag print the same.
        return  "codigo = " + codigo +
                "| login = " + login +
                "| nombre = " + nombre +
                "| nif = " + nif +
                "| email = " + email;
    }
}
