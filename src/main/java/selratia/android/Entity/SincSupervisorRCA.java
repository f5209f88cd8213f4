/*
 * Represents one selectable user entry in a supervisor sync list: two codes, a name and a
 * supervisor code, plus a TextDrawable and a checked flag for display and selection state.
 */
package selratia.android.Entity;

import com.amulyakhare.textdrawable.TextDrawable;

public class SincSupervisorRCA {

    public String codusuario;
    public String codusur;
    public String nome;
    public TextDrawable drawable;
    public boolean checked;
    public String codsupervisor;

    public SincSupervisorRCA() {
    }

    /**
     * Sets only the four string fields; drawable stays null and checked stays false until their
     * setters run.
     */
    public SincSupervisorRCA(String codusuario, String codusur, String nome, String codsupervisor) {
        this.codusuario = codusuario;
        this.codusur = codusur;
        this.nome = nome;
        this.codsupervisor = codsupervisor;
    }

    public String getCodusuario() {
        return codusuario;
    }

    public String getCodusur() {
        return codusur;
    }

    public String getNome() {
        return nome;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public TextDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(TextDrawable drawable) {
        this.drawable = drawable;
    }

}
