package selratia.android.BLL;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Transportadora;
import selratia.android.R;

/**
 * Business layer over the carrier data access object. Dispose releases it.
 */
public class Transportadoras
{
    public selratia.android.DAL.Transportadoras oTransportadorasDAL;

    //Inicializa a subcamada de acesso a dados
    public Transportadoras() {
        this.oTransportadorasDAL = new selratia.android.DAL.Transportadoras();
    }

    //Finaliza a subcamada de acesso a dados
    public void Dispose() {
        this.oTransportadorasDAL.Dispose();
    }


    //Obtem a transportadora com base no código
    public Transportadora ObterTransportadora(int prmCodigoTransportadora) {
        return oTransportadorasDAL.ObterTransportadora(prmCodigoTransportadora);
    }

    //Obtem as transportadoras com base no filtro desejado
    public List<Transportadora> ObterTransportadoras(Transportadora.Search prmFiltro, boolean prmCarregaNenhuma) {
        //Obtem as transportadoras de acordo com o filtro
        List<Transportadora> vResultado;
        // The list from the data layer must be mutable, because an entry is inserted into it
        // below.
        vResultado = oTransportadorasDAL.ListarTransportadoras(prmFiltro, prmCarregaNenhuma);

        //Inclui a transportadora vazia no início do resultado
        Transportadora VNew = new Transportadora();
        VNew.setNome(App.getAppContext().getString(R.string.BLL_Nenhuma));
        vResultado.add(0, VNew);
        return vResultado;
    }

}
