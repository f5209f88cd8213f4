/*
 * Passes sales chart requests straight to a DAL built for one chart period, so every result
 * reflects the period given to the constructor.
 */
package selratia.android.BLL;

import java.util.ArrayList;
import java.util.List;

import selratia.android.Entity.Calendario;
import selratia.android.Entity.GraficoVenda;
import selratia.android.Entity.ObjetivoVenda;
import selratia.android.Entity.ResumoVendas;

public class GraficosVendas {

    public selratia.android.DAL.GraficosVendas oGraficosVendasDAL;

    /**
     * The period is fixed for this instance; a different period needs a new instance.
     */
    public GraficosVendas(GraficoVenda.PeriodoGrafico pPeriodo)
    {
        oGraficosVendasDAL = new selratia.android.DAL.GraficosVendas(pPeriodo);
    }

    public List<ObjetivoVenda> CarregarDadosObjetivosVenda(){
        return oGraficosVendasDAL.CarregarDadosObjetivosVenda();
    }

    public void Dispose()
    {
        if(oGraficosVendasDAL!=null) oGraficosVendasDAL.Dispose();
    }

    public ResumoVendas ObterDadosResumo() {
        return oGraficosVendasDAL.CarregarDadosResumoVenda();
    }

    /**
     * Fills the summary from the DAL's mix query, not the one ObterDadosResumo uses.
     */
    public ResumoVendas ObterDadosResumoPos() {
        return oGraficosVendasDAL.CarregarDadosmix();
    }

    public Calendario obterCalendario() {

        return oGraficosVendasDAL.obterCalendario();
    }

    public ArrayList<Calendario> obterCalendarios() {
        return oGraficosVendasDAL.obterCalendarios();
    }
}
