/*
 * User profile holding identity, login and password-expiry data, sales and supervisor codes,
 * company, location and the lists that grant access. Routine permissions are
 * PermissoesUsuarioRotinas entries checked by CheckIfAccessIsGranted; data permissions and allowed
 * entity kinds are kept as lists set from outside. The routine-permission list and the entity list
 * are created empty on first read, so a check on a fresh object simply denies access. The nested
 * enums give fixed integer codes to user status, user type and entity kinds.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class User implements Serializable {

    public int id;
    public String chartColorSchema;
    public int codPerfil;
    public Date dtCadastro;
    public Date dtLastLogon;
    public Date dtPasswordExpiration;
    public int codVendedor;

    public int getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(int codVendedor) {
        this.codVendedor = codVendedor;
    }

    public boolean vendedor;

    public boolean isVendedor() {
        return vendedor;
    }

    public void setVendedor(boolean vendedor) {
        this.vendedor = vendedor;
    }

    /**
     * Codes follow declaration order 0 to 2; this enum has no lookup from a code back to a
     * constant.
     */
    public enum StatusUsuario{
        Ativo(0), Inativo(1), Bloqueado(2);
        public int codigo;
        private StatusUsuario(int val){
            this.codigo = val;
        }

    }

    /**
     * Inner, non-static class, so each entry is built from a User instance (user.new
     * PermissoesUsuarioRotinas(...)), and serializing an entry carries that User along.
     */
    public class PermissoesUsuarioRotinas implements Serializable{

        /**
         * The constructor goes through the setters, boxing the primitive status into the Boolean
         * field.
         */
        public PermissoesUsuarioRotinas(int codRotina, int codAcesso, int codModulo, boolean status){

            setCodRotina(codRotina);
            setCodAcesso(codAcesso);
            setCodModulo(codModulo);
            setStatus(status);

        }
        public int codRotina;
        public int codAcesso;
        public int codModulo;
        public Boolean status;

        public void setCodAcesso(int codAcesso) {
            this.codAcesso = codAcesso;
        }

        public void setCodModulo(int codModulo) {
            this.codModulo = codModulo;
        }

        public void setCodRotina(int codRotina) {
            this.codRotina = codRotina;
        }

        public void setStatus(Boolean status) {
            this.status = status;
        }
    }

    public List<User.PermissoesUsuarioRotinas> permissoesAcessoRotinas;

    /**
     * Grants access when any routine permission matches both codRotina and codAcesso with status
     * true, stopping at the first match. Entries with status false are skipped, and an empty or
     * unset list returns false. Example: entries (10, 1, false) and (10, 1, true) give true for
     * routine 10, access 1, while routine 10, access 2 gives false.
     */
    public Boolean CheckIfAccessIsGranted(int codRotina, int codAcesso){

        Boolean result = false;

        // Reads through the getter, which replaces a null list with an empty one, so the loop
        // never starts on null.
        for (User.PermissoesUsuarioRotinas p : this.getPermissoesAcessoRotinas()) {

            if (p.codRotina == codRotina && p.codAcesso == codAcesso && p.status) {
                result = true;
                break;
            }

        }

        return result;
    }

    /**
     * Same inner-class layout as PermissoesUsuarioRotinas, but keyed by a data code and a string
     * key, with a primitive status that defaults to false.
     */
    public class PermissoesUsuarioDados implements Serializable{

        public PermissoesUsuarioDados(int codDados, String chaveDados, boolean status){

            setCodDados(codDados);
            setChaveDados(chaveDados);
            setStatus(status);
        }

        public int codDados;
        public String chaveDados;
        public boolean status;

        public void setChaveDados(String chaveDados) {
            this.chaveDados = chaveDados;
        }

        public void setCodDados(int codDados) {
            this.codDados = codDados;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    public enum TipoUsuario{
        Administrador(0), Representante(1);
        public int codigo;

        TipoUsuario(int codigo) {
            this.codigo = codigo;
        }
    }

    public String email;
    public String name;
    public String password;
    public int rcaId;
    public String login;
    public StatusUsuario status;
    public TipoUsuario userType;
    public int numDiasExpiraSenha;
    public boolean passwordExpired;
    public boolean showNewsPopup;
    public boolean utilizaNuvem;

    public boolean isUtilizaNuvem() {
        return utilizaNuvem;
    }

    public void setUtilizaNuvem(boolean utilizaNuvem) {
        this.utilizaNuvem = utilizaNuvem;
    }

    public List<User.PermissoesUsuarioDados> permissoesAcessoDados;

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Creates and stores an empty list on first read, so entries added to the returned list stay
     * on this user.
     */
    public List<User.PermissoesUsuarioRotinas> getPermissoesAcessoRotinas() {

        if (permissoesAcessoRotinas == null)
            permissoesAcessoRotinas = new ArrayList();

        return permissoesAcessoRotinas;
    }

    public int getRcaId() {
        return rcaId;
    }

    public StatusUsuario getStatus() {
        return status;
    }

    public TipoUsuario getUserType() {
        return userType;
    }

    public void setChartColorSchema(String chartColorSchema) {
        this.chartColorSchema = chartColorSchema;
    }

    public void setCodPerfil(int codPerfil) {
        this.codPerfil = codPerfil;
    }

    public void setDtCadastro(Date dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public void setDtLastLogon(Date dtLastLogon) {
        this.dtLastLogon = dtLastLogon;
    }

    public void setDtPasswordExpiration(Date dtPasswordExpiration) {
        this.dtPasswordExpiration = dtPasswordExpiration;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumDiasExpiraSenha(int numDiasExpiraSenha) {
        this.numDiasExpiraSenha = numDiasExpiraSenha;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        this.passwordExpired = passwordExpired;
    }

    public void setPermissoesAcessoDados(List<User.PermissoesUsuarioDados> permissoesAcessoDados) {
        this.permissoesAcessoDados = permissoesAcessoDados;
    }

    public void setPermissoesAcessoRotinas(List<User.PermissoesUsuarioRotinas> permissoesAcessoRotinas) {
        this.permissoesAcessoRotinas = permissoesAcessoRotinas;
    }

    public void setRcaId(int rcaId) {
        this.rcaId = rcaId;
    }

    public void setShowNewsPopup(boolean showNewsPopup) {
        this.showNewsPopup = showNewsPopup;
    }

    public void setStatus(StatusUsuario status) {
        this.status = status;
    }

    public void setUserType(TipoUsuario userType) {
        this.userType = userType;
    }

    /**
     * Codes start at 1, not 0, so codigo is one more than ordinal(); use codigo when storing or
     * comparing with stored values.
     */
    public enum AcessoEntidade{
        Regiao(1),
        Fornecedor(2),
        Departamento(3),
        Secao(4),
        Transportadora(5);

        public int codigo;
        private AcessoEntidade(int val){
            setCodigo(val);
        }

        public void setCodigo(int val) {
            this.codigo = val;
        }
    }

    public List<AcessoEntidade> acessoEntidades;

    /**
     * Same lazy empty-list creation as getPermissoesAcessoRotinas, so callers can add to the
     * result directly.
     */
    public List<AcessoEntidade> getAcessoEntidades() {

        if (acessoEntidades==null)
            acessoEntidades = new ArrayList<AcessoEntidade>();

        return acessoEntidades;
    }

    public void setAcessoEntidades(List<AcessoEntidade> acessoEntidades) {
        this.acessoEntidades = acessoEntidades;
    }

    public int codigoEmpresa;

    public int getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public void setCodigoEmpresa(int codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public double latitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double longitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Boxed Integer, so a user without a supervisor holds null instead of 0.
     */
    public Integer codigoSupervisor;

    public Integer getCodigoSupervisor() {
        return codigoSupervisor;
    }

    public void setCodigoSupervisor(Integer codigoSupervisor) {
        this.codigoSupervisor = codigoSupervisor;
    }
}
