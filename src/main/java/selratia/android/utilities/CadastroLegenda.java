/*
 * Supplies the legend entries that explain list icons and colors, for a client tab and a product
 * tab. Product entries live in one static map filled once when the class loads and shared by every
 * caller, so selection flags set on them persist across screens. Client entries are rebuilt on
 * each call from string resources, a configured day count and the sortimento bands read through
 * FaixaSortimentoBLL. obterLegendas picks between the two lists by tab index.
 */
package selratia.android.utilities;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.FaixaSortimentoBLL;
import selratia.android.Entity.FaixaSortimento;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.model.Legenda;

import static selratia.android.enums.LegendaProduto.*;

public class CadastroLegenda
{
    /**
     * Keys are product legend codes; LinkedHashMap keeps insertion order, so lists built from it
     * follow codes 1 to 18 and then 9999.
     */
    public static final LinkedHashMap<Integer, Legenda> legendasProduto = new LinkedHashMap<>();

    static
    {
        // Product entries pass an enum value, a drawable and a caption, with 1 as the last
        // argument where client and band entries pass 0.
        legendasProduto.put(1, new Legenda(DESCONTO_POR_QUANTIDADE, R.drawable.ic_produto_campanha_quantidade, "Produto com desconto por quantidade", 1));
        legendasProduto.put(2, new Legenda(COM_DESCONTO,R.drawable.ic_produto_com_desconto, "Produto com desconto", 1 ));
        legendasProduto.put(3, new Legenda(COM_BRINDE, R.drawable.ic_produto_com_brinde, "Produto com brinde", 1));
        legendasProduto.put(4, new Legenda(MONITORADO, R.drawable.ic_produto_monitorado, "Produto monitorado", 1 ));
        legendasProduto.put(5, new Legenda(FORA_DE_LINHA, R.drawable.ic_produto_fora_de_linha, "Produto fora de linha", 1));
        legendasProduto.put(6, new Legenda(POSITIVADO_NO_DIA, R.drawable.ic_produto_positivado_no_dia, "Produto positivado no dia", 1));
        legendasProduto.put(7, new Legenda(POSITIVADO_NO_PERIODO, R.drawable.ic_produto_positivado_no_periodo, "Produto positivado no período", 1));
        legendasProduto.put(8, new Legenda(RECEM_CADASTRADO, R.drawable.ic_produto_recem_cadastrado, "Produto recém cadastrado", 1));
        legendasProduto.put(9, new Legenda(COM_CAMPANHA, R.drawable.ic_produto_com_campanha, "Produto com campanha", 1));
        legendasProduto.put(10, new Legenda(COM_MULTIPLA_EMBALAGEM, R.drawable.ic_produto_com_multiplas_embalagens_colorido, "Produto com múltiplas embalagens", 1));
        legendasProduto.put(11, new Legenda(POSSUI_SIMILARES, R.drawable.ic_possui_produtos_similares_colorido, "Produto possui similares", 1));
        legendasProduto.put(12, new Legenda(CAMPANHA_POR_PONTUACAO, R.drawable.ic_campanha_por_pontuacao_colorido, "Campanha por pontuação", 1));
        legendasProduto.put(13, new Legenda(COMISSAO_DIFERENCIADA, R.drawable.ic_comissao_diferenciada, "Comissão diferenciada", 1));
        legendasProduto.put(14, new Legenda(COM_ESTOQUE, R.drawable.ic_produto_com_estoque, "Produtos com estoque", 1));
        legendasProduto.put(15, new Legenda(ITENS_CAPITAES, R.drawable.ic_itens_capitaes, "Itens Capitães", 1));
        legendasProduto.put(16, new Legenda(COM_OFERTA, R.drawable.ic_produto_com_oferta, "Produtos com Oferta", 1));
        legendasProduto.put(17, new Legenda(NAO_POSITIVADO_NO_PERIODO, R.drawable.ic_maxima_produto_nao_positivado, "Produto não positivado no período", 1));
        legendasProduto.put(18, new Legenda(COM_CAMPANHA_DESCONTO_PROGRESSIVO, R.drawable.ic_produto_com_campanha_progressiva, "Produto com campanha progressiva", 1));



        // Inserted last, so the save-filter entry always ends the product list.
        legendasProduto.put(9999, new Legenda(SALVAR_FILTRO, R.drawable.ic_salvar_filtro, "Salvar filtro", 1));





    }



    /**
     * Tab 0 gives the client legends using the application context and tab 1 the product legends;
     * any other index returns null, which callers must handle.
     */
    public static List<Legenda> obterLegendas(int abaLegenda) {

        switch (abaLegenda){
            case 0:
                return getLegendasCliente(App.getAppContext());
            case 1:
                return getLegendasProduto();
        }

        return null;
    }

    /**
     * Looks up by legend code, e.g. 4 gives the monitored-product icon; a code absent from the map
     * makes get return null and this call throw NullPointerException.
     */
    public static int getIconeLegendaProduto(Integer key){
        return  legendasProduto.get(key).getIdIcone();
    }



    /**
     * Returns a new list on each call, but its elements are the same Legenda objects held in the
     * map, so changes to them are shared.
     */
    public static List<Legenda> getLegendasProduto(){
        return new ArrayList<>(legendasProduto.values());
    }

    /**
     * Each iteration builds a fresh list, yet clearing the flag still reaches the shared map
     * entries, leaving every product legend unselected.
     */
    public static void zerarMarcacao(){
        for (int i=0; i < getLegendasProduto().size(); i++){
            getLegendasProduto().get(i).setSelecionado(false);
        }
    }

    /**
     * Appends to the caller's list in place, one entry per band in the order the BLL returns them,
     * with the band color where other entries use an icon; e.g. band code 3 gets the title "Faixa
     * de Sortimento 3".
     */
    public static void addLegendasFaixaSortimentos(final List<Legenda> legendas) {
        final FaixaSortimentoBLL bll = new FaixaSortimentoBLL();
        final List<FaixaSortimento> faixas = bll.getFaixasSortimento();

        for (final FaixaSortimento faixa : faixas) {
            legendas.add(new Legenda(faixa.getCor(),"Restrição de mix de campanha progressiva por faixa de sortimento", "Faixa de Sortimento " + faixa.getCodfaixa() , 0));
        }

        bll.Dispose();
    }

    public static List<Legenda> getLegendasCliente(Context context)
    {
        List<Legenda> legendas = new ArrayList<>();

        // Day count for the flagged-client legend, defaulting to 60; a configured zero or negative
        // value also falls back to 60, e.g. 30 is kept and formatted into the flagged-client text
        // below.
        Integer qtDiasSinalizacao = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QT_DIAS_SINALIZAR_CLIENTE", 60);
        if (!(qtDiasSinalizacao > 0))
            qtDiasSinalizacao = 60;

        legendas.add(new Legenda(R.drawable.ic_checkin, context.getString(R.string.legenda_cliente_checking_titulo), context.getString(R.string.legenda_cliente_checking_texto), 0));
        legendas.add(new Legenda(R.drawable.ic_positivado, context.getString(R.string.legenda_cliente_positivado_titulo), context.getString(R.string.legenda_cliente_positivado_texto), 0));
        legendas.add(new Legenda(R.drawable.ic_atendido_roteiro_atual, context.getString(R.string.legenda_cliente_atendido_roteiro_titulo), context.getString(R.string.legenda_cliente_atendido_roteiro_texto), 0));
        legendas.add(new Legenda(R.color.cliente_bloqueado, context.getString(R.string.legenda_cliente_bloqueado_titulo), context.getString(R.string.legenda_cliente_bloqueado_texto), 0));
        legendas.add(new Legenda(R.color.cliente_sinalizado, context.getString(R.string.legenda_cliente_sinalizado_titulo), String.format(context.getString(R.string.legenda_cliente_sinalizado_texto), qtDiasSinalizacao), 0));
        legendas.add(new Legenda(R.drawable.ic_pedido_pendente, context.getString(R.string.legenda_atendido_pendente_envio_titulo), context.getString(R.string.legenda_atendido_pendente_envio_texto), 0));
        legendas.add(new Legenda(R.drawable.ic_plano_negociado, context.getString(R.string.legenda_pl_pagamento_especial_titulo), context.getString(R.string.legenda_pl_pagamento_especial_texto), 0));
        legendas.add(new Legenda(R.drawable.cliente_inativo, context.getString(R.string.legenda_cliente_inativo_titulo), context.getString(R.string.legenda_cliente_inativo_texto), 0));

        // Band entries always come after the eight fixed client entries.
        addLegendasFaixaSortimentos(legendas);

        return legendas;
    }



}
