/*
 * Holds one colour legend entry: an id, a hex colour string, a description, its TIPO_LEGENDA
 * category and an icon id that defaults to 0. getHexColorInInt converts the stored string into an
 * Android colour int on every call, and nothing is cached.
 */
package selratia.android.model;

import android.graphics.Color;

public class LegendaCor {
    public int id;
    public TIPO_LEGENDA tipo;
    public String corHexadecimal;
    public String descricao;
    public int idIconeLegenda;

    public LegendaCor(int id, String corHexadecimal, String descricao, TIPO_LEGENDA tipo){
        this.id = id;
        this.corHexadecimal = corHexadecimal;
        this.descricao = descricao;
        this.tipo = tipo;
        setIdIconeLegenda(0);
    }

    /**
     * Chains to the four-argument constructor, which sets the icon to 0 first; the line below then
     * overwrites it.
     */
    public LegendaCor(int id, String corHexadecimal, String descricao, TIPO_LEGENDA tipo, int idIconeLegenda) {
        this(id, corHexadecimal, descricao, tipo);
        this.setIdIconeLegenda(idIconeLegenda);
    }

    public String getCorHexadecimal() {
        return corHexadecimal;
    }

    public void setCorHexadecimal(String corHexadecimal) {
        this.corHexadecimal = corHexadecimal;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getId(){
        return this.id;
    }

    /**
     * Color.parseColor turns "#FF0000" into 0xFFFF0000 and throws IllegalArgumentException for a
     * string it cannot parse.
     */
    public int getHexColorInInt(){
        return Color.parseColor(this.corHexadecimal);
    }

    public TIPO_LEGENDA getTipo(){
        return this.tipo;
    }

    public int getIdIconeLegenda() {
        return idIconeLegenda;
    }

    public void setIdIconeLegenda(int idIconeLegenda) {
        this.idIconeLegenda = idIconeLegenda;
    }
}
