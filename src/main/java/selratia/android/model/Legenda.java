/*
 * Describes one legend entry, built in one of three forms: icon with description, colour with
 * description, or LegendaProduto with icon. Fields a constructor does not set keep Java defaults
 * (null or 0), so readers must know which form they hold. selecionado starts false and changes
 * only through setSelecionado or the public field.
 */
package selratia.android.model;

import selratia.android.enums.LegendaProduto;

public class Legenda {
    public String cor;
    public int idIcone;
    public String titulo;
    public String descricao;
    public int tipo;
    public boolean selecionado = false;
    public LegendaProduto legendaEnum;

    public Legenda(int idIcone, String titulo, String descricao, int tipo) {
        this.idIcone = idIcone;
        this.titulo = titulo;
        this.descricao = descricao;
        this.tipo = tipo;
    }

    /**
     * Here descricao comes before titulo, the opposite of the first constructor's order.
     */
    public Legenda(String cor, String descricao, String titulo, int tipo){
        this.cor = cor;
        this.descricao = descricao;
        this.titulo = titulo;
        this.tipo = tipo;
    }

    /**
     * No description is set, so getDescricao returns null for entries built this way.
     */
    public Legenda(LegendaProduto legendaEnum, int idIcone, String titulo, int tipo) {
        this.legendaEnum = legendaEnum;
        this.idIcone = idIcone;
        this.titulo = titulo;
        this.tipo = tipo;
    }

    public int getIdIcone() {
        return idIcone;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public LegendaProduto getLegendaEnum() {
        return legendaEnum;
    }

    public String getCor(){
        return cor;
    }

}
