package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.CodigoFiscalOperacao;
import selratia.android.Entity.TipoBonificacao;

/**
 * Business layer over the tax data access object. Both loaders delegate unchanged, and Dispose
 * must be called to release the data access object.
 */
public class Tributacoes
{
    //Subcamada de acesso a dados
    public selratia.android.DAL.Tributacoes oTributacoesDAL;

    //Inicializa a subcamada de acesso a dados
    public Tributacoes()
    {
        oTributacoesDAL = new selratia.android.DAL.Tributacoes();
    }

    //Finaliza a subcamada de acesso a dados
    public void Dispose()
    {
        this.oTributacoesDAL.Dispose();
    }

    //Obtem a lista de tipos de bonificação
    public List<TipoBonificacao> CarregarTiposBonificacao()
    {
        return oTributacoesDAL.CarregarTiposBonificacao();
    }

    /**
     * Carrega a lista de códigos fiscais (CFOP)
     * @param prmSomenteVendasBonificadasAutomaticas Filtro repassado à consulta de CFOPs
     * @param pIsVendaBonificada Se a venda é bonificada
     * @return Coleção de CFOPs
     */
    public List<CodigoFiscalOperacao> CarregarListaCFOPs(String prmSomenteVendasBonificadasAutomaticas, boolean pIsVendaBonificada)
    {
        // Both filters go to the data layer unchanged, and this layer does no filtering of its
        // own.
        return oTributacoesDAL.CarregarListaCFOPs(prmSomenteVendasBonificadasAutomaticas, pIsVendaBonificada);
    }

}
