/*
 * Mutable user record with identity data, name parts, email, department, profile and professional
 * category codes. An object is built empty, with identity and category data, or with only the name
 * parts. The other fields are then filled through setters, and any field no constructor sets
 * starts as null. The fields are protected, so subclasses and same-package classes can read and
 * write them directly.
 */
package es.seltedor.catalogoformularios.model.usuario.vo;

public class UsuarioVO {

    protected String login;
    protected String nif;
    protected String nombre;
    protected String apellido1;
    protected String apellido2;
    protected String email;

    protected String codVisDepartamento;
    protected String codPerfil;
    protected String desPerfil;
    
    protected String codCatProf;
    protected String desCatProf;
    protected String entidadCod;
    
    
    /**
     * Leaves every field null until setters are called.
     */
    public UsuarioVO() {
    }
    
    /**
     * Does not set codVisDepartamento, codPerfil or desPerfil; they stay null unless their setters
     * are called.
     */
    public UsuarioVO(String login, String nif,String nombre,String apellido1, String apellido2, String email, 
            String codCatProf, String desCatProf,String entidadCod){
        this.login = login;
        this.nif = nif;
        this.nombre= nombre;
        this.apellido1=apellido1;
        this.apellido2 = apellido2;
        this.email = email;
        this.codCatProf = codCatProf;
        this.desCatProf = desCatProf;
        this.entidadCod = entidadCod;
    }
    
    /**
     * Sets only the three name parts, for callers that need just a display name; login, nif, email
     * and all codes stay null.
     */
    public UsuarioVO(String nombre, String ap1, String ap2){
        this.nombre = nombre;
        this.apellido1 = ap1;
        this.apellido2 = ap2;
    }
    public String getLogin() {
        return login;
    }

    public String getNif() {
        return nif;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido1() {
        return apellido1;
    }

    public String getApellido2() {
        return apellido2;
    }

    public String getNombreCompleto(){
        // Joins the parts with single spaces and trims only the ends. For example, nombre "Ana",
        // apellido1 "Ruiz" and apellido2 "" give "Ana Ruiz ", which becomes "Ana Ruiz". A null
        // part appears as the text "null", and an empty middle part leaves a double space inside.
        String rdo = nombre+" "+apellido1+" "+apellido2;
        rdo = rdo.trim();
        return rdo;
    }
    
    public String getEmail() {
        return email;
    }

    public String getCodVisDepartamento() {
        return codVisDepartamento;
    }
    
    public String getCodPerfil() {
        return codPerfil;
    }

    public String getDesPerfil() {
        return desPerfil;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setApellido1(String apellido1) {
        this.apellido1 = apellido1;
    }

    public void setApellido2(String apellido2) {
        this.apellido2 = apellido2;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCodVisDepartamento(String codVisDepartamento) {
        this.codVisDepartamento = codVisDepartamento;
    }

    public void setCodPerfil(String codPerfil) {
        this.codPerfil = codPerfil;
    }
    
    public void setDesPerfil(String desPerfil) {
        this.desPerfil = desPerfil;
    }
        

    
    public String getCodCatProf() {
        return codCatProf;
    }

    public void setCodCatProf(String codCatProf) {
        this.codCatProf = codCatProf;
    }

    public String getDesCatProf() {
        return desCatProf;
    }
    public void setDesCatProf(String desCatProf) {
        this.desCatProf = desCatProf;
    }

    public String getEntidadCod() {
        return entidadCod;
    }

    public void setEntidadCod(String entidadCod) {
        this.entidadCod = entidadCod;
    }
    
    @Override
    public String toString(){
        // Prints the name parts joined with spaces but not trimmed, unlike getNombreCompleto, and
        // shows unset fields as null.
        return  "login = " + login +
                " | nif = " + nif +
                " | nombre = " + nombre+" "+apellido1+" "+apellido2+
                " | email = " + email+
                " | codVisDepartamento = " + codVisDepartamento+
                " | codPerfil = " + codPerfil +
                " | desPerfil = " + desPerfil +
                " | codCatProf = " + codCatProf +
                " | desCatProf = " + desCatProf+
                " | entidadCod = "+entidadCod;
    }
}
