/*
 * Holds two string codes, codusuario and codusur, written through setters and read from the public
 * fields.
 */
package selratia.android.Entity;

public class SincSupervisorJSON {

    public String codusuario;
    public String codusur;

    public void setCodusuario(String codusuario) {
        this.codusuario = codusuario;
    }

    public void setCodusur(String codusur) {
        this.codusur = codusur;
    }
}
