/*
 * Builds the tabs that show the current product's commercial policies. The quantity discount,
 * value discount or surcharge, gift and brindeex tabs are added only when their data is present.
 * The vigentes tab is always added last. Each conditional fragment gets this activity through its
 * static telaPai field before it is added. utilizacaoPoliticaComercialPorQuantidade forwards to
 * the static utilitiesPedidoProdutos when that is set.
 */
package selratia.android.activities;

import selratia.android.App;
import selratia.android.Entity.Produto;
import selratia.android.fragments.FragProdutoPoliticaComercialListaDescPorQtde;
import selratia.android.fragments.FragProdutoPoliticaComercialValor;
import selratia.android.fragments.FragProdutoPoliticasBrinde;
import selratia.android.fragments.FragProdutoPoliticasBrindeex;
import selratia.android.fragments.FragProdutoPoliticasVigentes;
import selratia.android.utilities.UtilitiesPedidoProdutos;

/**
 * Activity que apresenta todas as políticas comerciais do produto exibindo em abas.
 */
public class ActPedidoTabelaPoliticasComerciaisVigentes extends ActTelaComAbas {

    public FragProdutoPoliticasVigentes fragProdutoPoliticasVigentes;
    /**
     * Static and assigned from outside this class; while it is null, quantity policy calls do
     * nothing.
     */
    public static UtilitiesPedidoProdutos utilitiesPedidoProdutos = null;

    @Override
    public void executar() {

        Produto produto = App.getProduto();
        fragProdutoPoliticasVigentes = new FragProdutoPoliticasVigentes();
        //Aba 1
        if (produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null &&
                produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade().size() > 0) {
            // telaPai is static, so each new instance of this screen overwrites it before the
            // fragment is added.
            FragProdutoPoliticaComercialListaDescPorQtde.telaPai = this;
            listaDeAbas.add(new FragProdutoPoliticaComercialListaDescPorQtde());
        }
        //Aba 2
        if (produto.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor() != null &&
                produto.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor().size() > 0) {
            FragProdutoPoliticaComercialValor.telaPai = this;
            listaDeAbas.add(new FragProdutoPoliticaComercialValor());
        }
        //Aba 3
        if (produto.getPoliticasComerciais().getPoliticasBrinde() != null) {
            // The gift tab only needs a non-null object; its content is not checked here.
            FragProdutoPoliticasBrinde.telaPai = this;
            listaDeAbas.add(new FragProdutoPoliticasBrinde());
        }
        //Aba 4
        if (produto.getListCodigoBrindeex() != null && !produto.getListCodigoBrindeex().getCodProdConcatenados().isEmpty()) {
            // Needs a non-null code list whose concatenated code string is not empty.
            FragProdutoPoliticasBrindeex.telaPai = this;
            listaDeAbas.add(new FragProdutoPoliticasBrindeex());
        }

        // Always added last: if the product has only gift data, the tabs are gift, then vigentes.
        listaDeAbas.add(fragProdutoPoliticasVigentes);
    }

    /**
     * Método chamado parar executar a utilização da política comercial.
     *
     * @param quantidade             A quantidade utilizada.
     * @param percentualDesconto     O percentual de desconto.
     * @param fecharTelaSeNecessario Fecha a tela caso seja necessário.
     */
    public void utilizacaoPoliticaComercialPorQuantidade(double quantidade, double percentualDesconto, boolean fecharTelaSeNecessario) {
        // When no handler is set, nothing is applied and the screen stays open.
        if (utilitiesPedidoProdutos != null) {
            utilitiesPedidoProdutos.executarUtilizacaoPoliticaComercialPorQuantidade(quantidade, percentualDesconto, fecharTelaSeNecessario);
        }
    }

    /**
     * Finaliza a activity.
     */
    public void fecharTela() {
        finish();
    }
}
