/*
 * Saves and loads surveys by code through a DAL created in the constructor and released by
 * Dispose.
 */
package selratia.android.BLL;

import selratia.android.DAL.PesquisaDAL;
import selratia.android.Entity.pesquisa.Pesquisa;

public class PesquisaBLL {

    public PesquisaDAL pesquisaDAL;

    public PesquisaBLL(){
        pesquisaDAL = new PesquisaDAL();
    }

    public boolean salvarPesquisa(Pesquisa pesquisa){
        return pesquisaDAL.salvarPesquisa(pesquisa);
    }

    public Pesquisa carregarPesquisa(int  codigoPesquisa){
        return pesquisaDAL.carregarPesquisa(codigoPesquisa);
    }

    public void Dispose() {
        pesquisaDAL.Dispose();
    }
}
