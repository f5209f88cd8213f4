/*
 * Carries one password-based release request. It holds the release, client, user and RCA codes, a
 * release type, the password and counter-password pair, a date string, a device token, and
 * latitude and longitude as strings. The fields are public and filled through setters.
 */
package selratia.android.Entity;

public class AutorizacaoSenha {
    public int codLiberacao;
    public int codCliente;
    public int codUsur;
    public int codRCA;
    public int tipoLiberacao;
    public String senha;
    public String contrasenha;
    public String data;
    public String token;
    public String latitude;
    public String longitude;

    public int getCodLiberacao() {
        return codLiberacao;
    }

    public void setCodLiberacao(int codLiberacao) {
        this.codLiberacao = codLiberacao;
    }

    public int getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(int codCliente) {
        this.codCliente = codCliente;
    }

    /**
     * codUsur, codRCA, data and token have setters but no getters, so in this class the public
     * fields are the only way to read them.
     */
    public void setCodUsur(int codUsur) {
        this.codUsur = codUsur;
    }

    public void setCodRCA(int codRCA) {
        this.codRCA = codRCA;

    }

    public void setData(String data) {
        this.data = data;
    }

    public int getTipoLiberacao() {
        return tipoLiberacao;
    }

    public void setTipoLiberacao(int tipoLiberacao) {
        this.tipoLiberacao = tipoLiberacao;
    }

    public String getSenha() {

        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    /**
     * Coordinates are kept as strings. Nothing here parses them to numbers or checks their range.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getContrasenha() {
        return contrasenha;
    }

    public void setContrasenha(String contrasenha) {
        this.contrasenha = contrasenha;
    }

    /**
     * The value is stored in the token field as given, with no check for null or empty.
     */
    public void setToken(String deviceToken) {
        this.token = deviceToken;
    }
}
