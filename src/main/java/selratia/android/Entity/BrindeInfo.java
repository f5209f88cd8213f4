/*
 * Describes a gift by its code, description and type, and turns the type into a localized message
 * and a "code - description" label.
 */
package selratia.android.Entity;

import selratia.android.App;
import selratia.android.R;

public class BrindeInfo {
    public int codBrinde;
    public String descricao;
    public int tipoBrinde;

    public int getCodBrinde() {
        return codBrinde;
    }

    public void setCodBrinde(int codBrinde) {
        this.codBrinde = codBrinde;
    }

    public void setTipoBrinde(int tipoBrinde) {
        this.tipoBrinde = tipoBrinde;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Type 1 selects the prize message. Types 0 and 2 and any other value, through the default
     * label, select the rule message. The strings are read through the context held by App.
     */
    public String getMsg() {
        switch (tipoBrinde) {
            default:
            case 0:
                return App.getAppContext().getString(R.string.msg_brinde_regra);
            case 1:
                return App.getAppContext().getString(R.string.msg_brinde_premio);
            case 2:
                return App.getAppContext().getString(R.string.msg_brinde_regra);
        }
    }

    @Override
    public String toString() {
        return codBrinde + " - " + descricao;
    }
}
