/*
 * Extends the basic user value object with the user's organisational context: the SGE user record,
 * personal, department and service units, the current profile, lists of units and posts, and two
 * flags. Each constructor fills the inherited identity fields, either from separate arguments or
 * by reading them from an existing UsuarioVO, and then attaches the context objects. The profile
 * getters prefer the attached PerfilVO over the stored codes, so setPerfil changes what
 * getCodPerfil and getDesPerfil return. toString flattens the whole object and uses uorToString
 * for each unit.
 */
package es.seltedor.catalogoformularios.model.usuariofacade.vo;

import es.seltedor.agora.business.administracion.mantenimiento.persistence.manual.UORDTO;
import es.seltedor.catalogoformularios.model.usuario.vo.PerfilVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioSgeVO;
import es.seltedor.catalogoformularios.model.usuario.vo.UsuarioVO;

import java.io.Serializable;
import java.util.ArrayList;

public class UsuarioCVO extends UsuarioVO implements Serializable
{
	private UsuarioSgeVO usuarioSGE;
	private UORDTO uorPersonal;
	private UORDTO entidad;
	private UORDTO departamento;
	private UORDTO servicio;
	private PerfilVO perfil;
	private ArrayList<UORDTO> listaUORS;
	private ArrayList<PerfilVO> listaCargos;
	/**
	 * Both flags start false, and listaUORS and listaCargos start null; only the nine-argument
	 * constructor or the setters change them.
	 */
	private boolean tieneVariasUORS = false;
	private boolean esRevisor = false;

	public UsuarioCVO(String login, String nif, String nombre, String apellido1, String apellido2, String email, String codVisDepartamento,
		String codVisServicio, String codPerfil, String desPerfil, UsuarioSgeVO usuarioSGE, UORDTO uorPersonal, UORDTO departamento,
		UORDTO servicio, PerfilVO perfil, String codCatProf, String desCatProf, String entidadCod)
	{
		this.login = login;
		this.nif = nif;
		this.nombre = nombre;
		this.apellido1 = apellido1;
		this.apellido2 = apellido2;
		this.email = email;
		this.codVisDepartamento = codVisDepartamento;
		this.codPerfil = codPerfil;
		this.desPerfil = desPerfil;
		this.entidadCod = entidadCod;
		this.usuarioSGE = usuarioSGE;
		this.uorPersonal = uorPersonal;
		// Every constructor starts entidad as a new empty UORDTO, not one built from entidadCod,
		// so getEntidad returns a blank non-null unit until setEntidad is called.
		this.entidad = new UORDTO();
		this.departamento = departamento;
		this.servicio = servicio;
		this.perfil = perfil;
		this.codCatProf = codCatProf;
		this.desCatProf = desCatProf;
	}

    /**
     * Copies identity fields through the getters of u; if u is itself a UsuarioCVO with a
     * PerfilVO, the copied codPerfil and desPerfil are that profile's visible code and name, not
     * u's raw fields.
     */
    public UsuarioCVO(UsuarioVO u, UsuarioSgeVO usuarioSGE, UORDTO uorPersonal, UORDTO departamento, PerfilVO perfil) 
    {
            this.login = u.getLogin();
            this.nif = u.getNif();
            this.nombre = u.getNombre();
            this.apellido1 = u.getApellido1();
            this.apellido2 = u.getApellido2();
            this.email = u.getEmail();
            this.codVisDepartamento = u.getCodVisDepartamento();
            this.codPerfil = u.getCodPerfil();
            this.desPerfil = u.getDesPerfil();
            this.entidadCod = u.getEntidadCod();
            this.usuarioSGE = usuarioSGE;
            this.uorPersonal = uorPersonal;
            this.entidad = new UORDTO();
            this.departamento = departamento;
            this.servicio = servicio;
            this.perfil = perfil;
            this.codCatProf = u.getCodCatProf();
            this.desCatProf = u.getDesCatProf();
        }

	/**
	 * The two ArrayList arguments are stored by reference, so later changes the caller makes to
	 * those lists show up through getListaUORS and getListaCargos.
	 */
	public UsuarioCVO(UsuarioVO u, UsuarioSgeVO usuarioSGE, UORDTO uorPersonal, UORDTO departamento, PerfilVO perfil, ArrayList<UORDTO> listaUORS, ArrayList<PerfilVO> listaCargos, boolean tieneVariasUORS, boolean esRevisor)
	{
		this.login = u.getLogin();
		this.nif = u.getNif();
		this.nombre = u.getNombre();
		this.apellido1 = u.getApellido1();
		this.apellido2 = u.getApellido2();
		this.email = u.getEmail();
		this.codVisDepartamento = u.getCodVisDepartamento();
		this.codPerfil = u.getCodPerfil();
		this.desPerfil = u.getDesPerfil();
		this.entidadCod = u.getEntidadCod();
		this.usuarioSGE = usuarioSGE;
		this.uorPersonal = uorPersonal;
		this.entidad = new UORDTO();
		this.departamento = departamento;
		this.servicio = servicio;
		this.perfil = perfil;
		this.codCatProf = u.getCodCatProf();
		this.desCatProf = u.getDesCatProf();
		this.listaUORS = listaUORS;
		this.listaCargos = listaCargos;
		this.tieneVariasUORS = tieneVariasUORS;
		this.esRevisor = esRevisor;
	}

	public UsuarioSgeVO getUsuarioSGE()
	{
		return this.usuarioSGE;
	}

	public UORDTO getUorPersonal()
	{
		return this.uorPersonal;
	}

	public UORDTO getDepartamento()
	{
		return this.departamento;
	}

	public UORDTO getServicio()
	{
		return this.servicio;
	}

	public void setUsuarioSGE(UsuarioSgeVO usuarioSGE)
	{
		this.usuarioSGE = usuarioSGE;
	}

	public void setUorPersonal(UORDTO uorPersonal)
	{
		this.uorPersonal = uorPersonal;
	}

	public void setDepartamento(UORDTO departamento)
	{
		this.departamento = departamento;
	}

	public void setServicio(UORDTO servicio)
	{
		this.servicio = servicio;
	}

	public UORDTO getEntidad()
	{
		return this.entidad;
	}

	public PerfilVO getPerfil()
	{
		return this.perfil;
	}

	public void setEntidad(UORDTO entidad)
	{
		this.entidad = entidad;
	}

	public void setPerfil(PerfilVO perfil)
	{
		this.perfil = perfil;
	}

	/** El cargo del usuario es el de su perfil actual (código visible). */
	@Override
	public String getCodPerfil() {
		// Falls back to the stored codPerfil only when no PerfilVO is attached; once one is set,
		// the stored code is ignored by this getter.
		return perfil != null ? perfil.getCodigoVisible() : codPerfil;
	}

	@Override
	public String getDesPerfil() {
		// Same rule as getCodPerfil: the attached profile's name wins, and the stored desPerfil is
		// used only while perfil is null.
		return perfil != null ? perfil.getNombre() : desPerfil;
	}

	@Override
	public String getCodCatProf() {
		return codCatProf;
	}

	@Override
	public void setCodCatProf(String codCatProf) {
	    this.codCatProf = codCatProf;
	}

	@Override
	public String getDesCatProf() {
	    return desCatProf;
	}

	@Override
	public void setDesCatProf(String desCatProf) {
	    this.desCatProf = desCatProf;
	}
	
	public ArrayList<PerfilVO> getListaCargos() {
		return listaCargos;
	}

	public void setListaCargos(ArrayList<PerfilVO> listaCargos) {
		this.listaCargos = listaCargos;
	}
	
	public ArrayList<UORDTO> getListaUORS() {
		return listaUORS;
	}

	public void setListaUORS(ArrayList<UORDTO> listaUORS) {
		this.listaUORS = listaUORS;
	}
	
	public boolean getTieneVariasUORS() {
		return tieneVariasUORS;
	}

	public void setTieneVariasUORS(boolean tieneVariasUORS) {
		this.tieneVariasUORS = tieneVariasUORS;
	}
	
	public boolean getEsRevisor() {
		return esRevisor;
	}

	public void setEsRevisor(boolean esRevisor) {
		this.esRevisor = esRevisor;
	}
	
	public String toString()
	{
		// Prints the raw codPerfil and desPerfil fields rather than the overriding getters, so
		// with a PerfilVO attached the printed code can differ from getCodPerfil; usuarioSGE and
		// perfil print through their own toString.
		String rdo = "login = " + login + " | nif = " + nif + " | nombre = " + nombre + " " + apellido1 + " " + apellido2 + " | email = " + email + " | codVisDepartamento = " + codVisDepartamento +  " | codPerfil = " + codPerfil + " | desPerfil = " + desPerfil +
				" | usuarioSGE = " + usuarioSGE + " | uorPersonal = " + uorToString(uorPersonal) + " | entidad = " + uorToString(entidad) + " | departamento = " + uorToString(departamento) + " | servicio = " + uorToString(servicio) +
				" | perfil = " + perfil +" | codCatProf = " + codCatProf +" | desCatProf = " + desCatProf ;
		return rdo;
	}

	/**
	 * Returns the literal text "null" for a missing unit; otherwise it returns code, visible code,
	 * name, state and email joined with " | ".
	 */
	private String uorToString(UORDTO uor)
	{
		String rdo = "null";
		if(uor != null) rdo = "codigo = " + uor.getUor_cod() + " | codigo visible = " + uor.getUor_cod_vis() + " | nombre = " + uor.getUor_nom() + " | estado = " + uor.getUor_estado() + " | email = " + uor.getUor_email();
		return rdo;
	}
}
