/*
 * Business rules for discount campaigns on order items. Most methods forward to the
 * discount-campaign data-access object. validarAlteracaoItemCampanha checks a changed item
 * quantity against its campaign's minimum, maximum or proportion. When proportions change, it
 * calls definirProporcaoCampanha to rescale every campaign item in place.
 * validarAdicaoCampanhaDesconto uses the order business layer to refuse adding a campaign twice or
 * over items already inserted outside it. Validation methods return a user-facing message, or null
 * when nothing needs reporting.
 */
package selratia.android.BLL;

import java.util.ArrayList;
import java.util.List;

import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ComboContinuo;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;

public class CampanhasDesconto {

    /**
     * Shared by every forwarding method; Dispose releases it, so the instance should not be used
     * afterwards.
     */
    public selratia.android.DAL.CampanhasDesconto dalCampanhaDesconto = new selratia.android.DAL.CampanhasDesconto();

    public CampanhasDesconto() {

    }

    public void Dispose() {
        dalCampanhaDesconto.Dispose();
    }

    public List<CampanhaDesconto> listarCampanhasDesconto(long codigoCliente, String codigoFornecedor, Pedido pedido) {
        return dalCampanhaDesconto.listarCampanhasDesconto(codigoCliente, codigoFornecedor, pedido);
    }

    public List<CampanhaDesconto> listarCampanhasDescontoSqp(long codigoCliente, String codigoFornecedor, Pedido pedido) {
        return dalCampanhaDesconto.listarCampanhasDescontoSqp(codigoCliente, codigoFornecedor, pedido);
    }

    public List<CampanhaDesconto> listarCampanhasDesconto(long codigoCliente, String codigoFornecedor, Pedido pedido, String codigoProduto) {
        return dalCampanhaDesconto.listarCampanhasDesconto(codigoCliente, codigoFornecedor, pedido, codigoProduto);
    }

    public CampanhaDesconto obterCampanha(int codigoCampanha) {
        return dalCampanhaDesconto.obterCampanha(codigoCampanha);
    }

    public CampanhaDesconto obterCampanhaDescontoNaoDebita(int codigoCampanha) {
        return dalCampanhaDesconto.obterCampanhaDescontoNaoDebita(codigoCampanha);
    }

    /**
     * The altered item must carry a discount campaign policy, since it is dereferenced without a
     * null check. It may mutate quantities on the altered item or on all items while building the
     * message.
     */
    public String validarAlteracaoItemCampanha(List<Produto> itensPedido, Produto itemAlterado) {
        CampanhaDesconto campanha = itemAlterado.getPoliticasComerciais().getPoliticaCampanhaDesconto();
        String mensagem = null;
        // Proportional campaigns tie every item's quantity to a common multiplier of each item's
        // minimum quantity.
        if (campanha.isProporcionalidade()) {
            // Truncating division: quantity 25 with minimum 10 gives proportion 2.
            int proporcao = (int) (itemAlterado.getQuantidade() / campanha.getQtMinima());
            if (campanha.getPercDesconto() != 0) {
                // For the 25/10 example the remainder is 5, so the user is told to use a multiple
                // of 10.00.
                if (itemAlterado.getQuantidade() % campanha.getQtMinima() != 0) {
                    mensagem = String.format("Essa campanha está definida por proporcionalidade e esse produto possui desconto.\nA quantidade informada deve ser um multiplo de (%.2f).", campanha.getQtMinima());
                    // Items are still rescaled to the truncated proportion (2 in the example), and
                    // the boolean result is ignored here.
                    definirProporcaoCampanha(itensPedido, proporcao);
                } else {
                    // An exact multiple that changes the stored proportion, e.g. 30/10 = 3 against
                    // a stored 2, rescales the other items to 3.
                    if (proporcao != campanha.getProporcao()) {
                        mensagem = definirProporcaoCampanha(itensPedido, proporcao) ? String.format("A quantidade dos produtos foi ajustada para se tornar compatível com a proporção informada.\nNova proporção: %d", proporcao)
                                : String.format("Não foi possível redefinir a proporção dos produtos.");
                    }
                }
            } else {
                // For items without a discount, only a drop below the stored proportion forces a
                // rescale; increases are accepted as they are.
                if (proporcao < campanha.getProporcao()) {
                    mensagem = definirProporcaoCampanha(itensPedido, proporcao) ? String.format("Esse produto não possuí desconto e a sua quantidade foi reduzida abaixo da quantidade da proporção. Os outros produtos serão recalculados.\nNova Proporcao: %d",
                            proporcao)
                            : String.format("Não foi possível redefinir a proporção dos produtos.");
                }
            }
        } else if (!campanha.isUtilizaCodProdPrincipal()) {
            // Non-proportional campaigns that do not use a main product code clamp the quantity
            // into the range from minimum to maximum, correcting the item as well as reporting it.
            if (itemAlterado.getQuantidade() < campanha.getQtMinima()) {
                mensagem = String.format("Quantidade inválida, digite uma quantidade superior a quantidade mínima (%.2f).", campanha.getQtMinima());
                itemAlterado.setQuantidade(campanha.getQtMinima());
            } else if (itemAlterado.getQuantidade() > campanha.getQtMaxima() && campanha.getQtMaxima() != 0) {
                itemAlterado.setQuantidade(campanha.getQtMaxima());
                mensagem = String.format("Quantidade inválida, digite uma quantidade inferior a quantidade máxima (%.2f).", campanha.getQtMaxima());
            }
        }
        // Null when the change needs no message.
        return mensagem;
    }

    /**
     * Sets each campaign item's quantity to its own minimum times the proportion, e.g. minimum 6
     * and proportion 3 gives 18, and stores the proportion on its campaign.
     */
    public final boolean definirProporcaoCampanha(List<Produto> itensPedido, int proporcao) {
        boolean sucesso = true;
        // A null list or proportion 0 returns false without touching any item.
        if (itensPedido != null && proporcao != 0) {
            for (Produto itemPedido : itensPedido) {
                if (itemPedido.getPoliticasComerciais() != null
                        && itemPedido.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
                    double novaQuantidade = itemPedido.getPoliticasComerciais().getPoliticaCampanhaDesconto()
                            .getQtMinima() * proporcao;
                    // Discounted items always take the new quantity. Non-discounted items are only
                    // raised to it, never lowered.
                    if (itemPedido.getPoliticasComerciais().getPoliticaCampanhaDesconto().getPercDesconto() != 0
                            || itemPedido.getQuantidade() < novaQuantidade) {
                        itemPedido.setQuantidade(novaQuantidade);
                    }
                    itemPedido.getPoliticasComerciais().getPoliticaCampanhaDesconto()
                            .setProporcao(proporcao);
                } else {
                    // Stops at the first item without a campaign policy. Items earlier in the list
                    // keep the changes already applied.
                    sucesso = false;
                    break;
                }
            }
        } else {
            sucesso = false;
        }
        return sucesso;
    }

    /**
     * Returns null when the campaign may be added. Otherwise it returns a message explaining the
     * refusal.
     */
    public String validarAdicaoCampanhaDesconto(Pedido pedido, CampanhaDesconto campanha) {
        boolean usarChaveTriplaPCPEDI = pedido.getConfiguracoes().isUsarChaveTriplaPCPEDI();
        String mensagem = null;
        Pedidos pedidoBLL = new Pedidos();
        // A campaign already on the order is refused before any item lookup.
        if (pedidoBLL.verificarExistenciaCampanhaPedido(pedido.getNumPedido(), campanha.getCodigo())) {
            mensagem = "Campanha já adicionada ao pedido, impossível adiciona-la novamente.";
        } else {
            ArrayList<ProdutoBase> listaProduto = pedidoBLL.listarProdutosBaseInseridosForaCampanha(pedido.getNumPedido(), campanha.getCodigo());
            // Loose items block the addition only when the campaign does not use a main product
            // code and the order is not configured for the PCPEDI triple key.
            if (listaProduto != null && listaProduto.size() > 0 && !campanha.isUtilizaCodProdPrincipal() && !usarChaveTriplaPCPEDI) {
                StringBuilder mensagemBuilder = new StringBuilder();
                mensagemBuilder.append("Existem itens da campanha já inseridos no pedido, será necessário excluí-los antes de adicionar a campanha.");
                mensagemBuilder.append("\nItens já inseridos:");
                for (ProdutoBase produto : listaProduto) {
                    mensagemBuilder.append("\n");
                    mensagemBuilder.append(produto.getCodigo());
                    mensagemBuilder.append(" - ");
                    mensagemBuilder.append(produto.getDescricao());
                }
                mensagem = mensagemBuilder.toString();
            }
        }
        return mensagem;
    }

    /**
     * The combo loaders and the movement/credit flags below are direct DAL pass-throughs.
     */
    public ComboContinuo carregarComboContinuo(int codigoCampanha, int codigoProduto) {
        return dalCampanhaDesconto.carregarComboContinuo(codigoCampanha, codigoProduto);
    }


    public ComboContinuo carregarTerceiroCombo(String codigoProduto, int codigoCampanha) {
        return dalCampanhaDesconto.carregarTerceiroCombo(codigoProduto, codigoCampanha);
    }

    public ComboContinuo carregarTerceiroComboTipoL(String codigoProduto, int codigoCampanha) {
        return dalCampanhaDesconto.carregarTerceiroComboTipoL(codigoProduto, codigoCampanha);
    }


    public boolean terceiroComboMovimentaCC(int codigoCampanha){
        return dalCampanhaDesconto.terceiroComboMovimentaCC(codigoCampanha);
    }

    public boolean comboContinuoMovimentaCC(int codigoCampanha){
        return dalCampanhaDesconto.comboContinuoMovimentaCC(codigoCampanha);
    }

    public boolean comboContinuoCredita(int codigoCampanha){
        return dalCampanhaDesconto.comboContinuoCredita(codigoCampanha);
    }

    public boolean terceiroComboCredita(int codigoCampanha){
        return dalCampanhaDesconto.terceiroComboCredita(codigoCampanha);
    }

}
