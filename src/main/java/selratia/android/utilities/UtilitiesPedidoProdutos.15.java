package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Integracoes;
import selratia.android.BLL.LinksAcessosExternos;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.BLL.Sugestao;
import selratia.android.Entity.LinkAcessoExterno;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.activities.ActComissaoProgressivaProduto;
import selratia.android.activities.ActPedido;
import selratia.android.activities.ActPedidoTabelaImagens;
import selratia.android.activities.ActPedidoTabelaProdutosSimilares;
import selratia.android.activities.ActProdutosGrade;
import selratia.android.dialogs.DialogColeta;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.dialogs.DialogListPicker;
import selratia.android.dialogs.DialogSugestaoVenda;

/**
 * Builds the long-press product menus of the order screens and runs the chosen action.
 * oCurrentActivity must be set before any option fires, since every action launches from it.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {
    public Dialog dialog = null;
    public Activity oCurrentActivity;

    /**
     * Returns a listener that builds the menu fresh on each long press, so option visibility
     * reflects the product and settings at that moment. parametrosAdicionais must be non-null
     * whenever isTabProdutos is true and external links exist.
     */
    public View.OnLongClickListener ObterLongClickListenerProduto(final Context context, final Produto oProduto, final boolean isTabProdutos, final Bundle parametrosAdicionais) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Parallel lists: the title at position N belongs to the option id at position N.
                // Always add to both together and in the same order, or a tap runs the wrong
                // action.
                final norvavan.android.Util.ArrayList mnOpcoesID = new norvavan.android.Util.ArrayList<>(),
                        listaTitulos = new norvavan.android.Util.ArrayList<>();
                mnOpcoesID.add(0);
                listaTitulos.add("Dados Adicionais");
                mnOpcoesID.add(1);
                listaTitulos.add("Histórico de Compras");
                mnOpcoesID.add(2);
                listaTitulos.add("Previsões de Recebimento");
                // Stock collection is offered only outside the products tab and only when the
                // user-level PER_COLETA_EST_CLI parameter is on.
                if (!isTabProdutos && Configuracoes.obterParametro("PER_COLETA_EST_CLI", String.valueOf(App.getUsuario().getId()), Boolean.FALSE, true)) {
                    mnOpcoesID.add(8);
                    listaTitulos.add("Coletar Estoque");
                }
                if (isTabProdutos) {
                    mnOpcoesID.add(3);
                    listaTitulos.add("Produtos Similares");
                }
                if (oProduto.isPossuiMedia()) {
                    mnOpcoesID.add(4);
                    listaTitulos.add("Imagens");
                }
                if (oProduto.isPreviamenteInseridoPedido()) {
                    mnOpcoesID.add(5);
                    listaTitulos.add("Excluir Produto");
                }

                if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_COMISSAO_PROGRESSIVA", Boolean.FALSE)) {
                    mnOpcoesID.add(6);
                    listaTitulos.add("Comissão Progressiva");
                }
                // Links are re-read on every long press. The menu entry appears only on the
                // products tab and only when at least one link exists.
                final List<LinkAcessoExterno> listaMenu = (new LinksAcessosExternos()).listarLinks(LinkAcessoExterno.TipoContexto.NegociacaoPedidoProduto);
                if (isTabProdutos && listaMenu.size() > 0) {
                    mnOpcoesID.add(7);
                    listaTitulos.add("Integração Terceiro");
                    // The caller's Bundle is changed in place: codprod and codauxiliar are
                    // replaced with the pressed product's codes, so any later link opened with
                    // this Bundle carries this product.
                    if (parametrosAdicionais.containsKey("codprod"))
                        parametrosAdicionais.remove("codprod");
                    if (parametrosAdicionais.containsKey("codauxiliar"))
                        parametrosAdicionais.remove("codauxiliar");
                    parametrosAdicionais.putInt("codprod", oProduto.getCodigo());
                    parametrosAdicionais.putLong("codauxiliar", oProduto.getCodigoBarras());
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Selecione uma opção:");
                builder.setItems((CharSequence[]) listaTitulos.toArray(new String[listaTitulos.size()]), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog reports the tapped row position, not the option id; the id is
                        // looked up in mnOpcoesID because rows are left out conditionally. For
                        // example, with no media and no similar products, row 3 is id 5.
                        switch ((int) mnOpcoesID.get(which)) {

                            case 0:
                                abrirPopUpInfoAdicional(oProduto.getCodigo());
                                break;
                            case 1:
                                // Products of merchandise type "CB" have no purchase history, so
                                // an alert is shown instead. A null type falls through to the
                                // history popup.
                                if (oProduto.getTipoMercadoria() != null && oProduto.getTipoMercadoria().equals("CB"))
                                    abrirDialogCestaBasica();
                                else
                                    abrirPopUpHistCompra(oProduto.getCodigo());
                                break;
                            case 2:
                                abrirPopUpPrevisaoRecebimento(oProduto);
                                break;
                            case 3: { //Produtos Similares
                                Intent intent = new Intent(oCurrentActivity, ActPedidoTabelaProdutosSimilares.class);
                                intent.putExtra("ProdSelecionado", oProduto);
                                oCurrentActivity.startActivity(intent);
                                // The flag is set only after the similar-products and images
                                // screens, not after the progressive commission screen.
                                App.naoRecarregarDadosAoVoltar = true;
                                break;
                            }
                            case 4: { //Imagens
                                Intent it = new Intent(oCurrentActivity, ActPedidoTabelaImagens.class);
                                it.putExtra("PRODUTO_KEY", oProduto.getCodigo());
                                oCurrentActivity.startActivity(it);
                                App.naoRecarregarDadosAoVoltar = true;
                                break;
                            }
                            case 5:
                                removerItemDoPedido(oProduto);
                                break;
                            case 6: {
                                Produtos produtos = new Produtos();
                                List comissoesProgressivas = produtos.listarComissaoProgressivaProduto(App.getPedido(), oProduto);
                                // An empty commission list shows a centred toast instead of
                                // opening a screen with nothing to list.
                                if (comissoesProgressivas.size() > 0) {
                                    Intent intComissaoProduto = new Intent(oCurrentActivity, ActComissaoProgressivaProduto.class);
                                    intComissaoProduto.putExtra("PEDIDO", App.getPedido());
                                    intComissaoProduto.putExtra("PRODUTO", oProduto);
                                    oCurrentActivity.startActivity(intComissaoProduto);
                                } else {
                                    Toast toast = Toast.makeText(oCurrentActivity.getApplicationContext(),
                                            "Não existe comissão progressiva cadastrada para este produto!",
                                            Toast.LENGTH_LONG);

                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                break;
                            }
                            case 7: {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                                builder1.setTitle("Integração Terceiro");
                                List<String> lista = new ArrayList<>();
                                // Titles are added in listaMenu order so the tapped position
                                // indexes straight back into listaMenu.
                                for (LinkAcessoExterno link : listaMenu)
                                    lista.add(link.getTitulo());
                                builder1.setItems(lista.toArray(new String[lista.size()]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        LinkAcessoExterno link = listaMenu.get(which);
                                        Integracoes.abrirUrl(context, link.getUrl(), parametrosAdicionais);
                                    }
                                });
                                builder1.show();
                                break;
                            }
                            case 8: { //Coletar Estoque
                                // Suggestions for this client and product take priority. When any
                                // exist, the suggestion dialog is offered and stock collection is
                                // skipped.
                                final List sugestoes = new Sugestao().get(String.valueOf(App.getPedido().getCliente().getCodigo()), oProduto);
                                if (sugestoes.size() > 0) {
                                    AlertDialog.Builder builderSugestao = new AlertDialog.Builder(context);
                                    builderSugestao.setMessage(isTabProdutos ? "Deseja abrir Sugestão de Venda?" : "Deseja iniciar a coleta de estoque?")
                                            .setCancelable(false)
                                            .setIconAttribute(android.R.attr.alertDialogIcon)
                                            .setNegativeButton("Não", null)
                                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DialogSugestaoVenda dialogSugestaoVenda = new DialogSugestaoVenda();
                                                    dialogSugestaoVenda.setAbaMixCliente(!isTabProdutos);
                                                    dialogSugestaoVenda.setDados(sugestoes);
                                                    dialogSugestaoVenda.setCancelable(false);
                                                    // Requires oCurrentActivity to be an ActPedido; any
                                                    // other activity throws ClassCastException here.
                                                    dialogSugestaoVenda.show(((ActPedido) oCurrentActivity).getSupportFragmentManager(), "Dialog_escolha_certa");
                                                }
                                            }).setTitle("Confirmação");
                                    builderSugestao.create().show();
                                    break;
                                }
                                // Produtos is disposed right after the list is read, before the
                                // confirmation dialog opens.
                                Produtos produtos = new Produtos();
                                AlertDialog.Builder builderColeta = new AlertDialog.Builder(context);
                                final List produtosColeta = produtos.listarProdutosColetaEstoque(oProduto);
                                produtos.Dispose();
                                // With neither suggestions nor collectable products, the option
                                // does nothing and shows no message.
                                if (produtosColeta.size() > 0) {
                                    builderColeta.setMessage("Deseja iniciar a coleta de estoque?")
                                            .setCancelable(false)
                                            .setIconAttribute(android.R.attr.alertDialogIcon)
                                            .setNegativeButton("Não", null)
                                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DialogColeta dialogColeta = new DialogColeta(null);
                                                    dialogColeta.setDados(produtosColeta);
                                                    dialogColeta.setCancelable(false);
                                                    dialogColeta.show(((ActPedido) oCurrentActivity).getSupportFragmentManager(), "Dialog_escolha_certa");
                                                }
                                            }).setTitle("Confirmação");
                                    builderColeta.create().show();
                                }
                                break;
                            }
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        };
    }

    /**
     * Informs the user that "CB" (cesta básica) products keep no purchase history; it only shows
     * an alert.
     */
    public void abrirDialogCestaBasica() {
        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setTitle("Alerta");
        builder.setMessage("Não existe histórico de compras para produtos do tipo Cesta Básica.");
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    /**
     * Same menu as ObterLongClickListenerProduto, but shown immediately rather than wrapped in a
     * listener, and without the Coletar Estoque option (id 8).
     */
    public void ObterLongClickAdapterAgrupadoProduto(final Activity context, final Produto oProduto, final boolean isTabProdutos, final Bundle parametrosAdicionais) {
        final norvavan.android.Util.ArrayList mnOpcoesID = new norvavan.android.Util.ArrayList<>(),
                listaTitulos = new norvavan.android.Util.ArrayList<>();
        mnOpcoesID.add(0);
        listaTitulos.add("Dados Adicionais");
        mnOpcoesID.add(1);
        listaTitulos.add("Histórico de Compras");
        mnOpcoesID.add(2);
        listaTitulos.add("Previsões de Recebimento");
        if (isTabProdutos) {
            mnOpcoesID.add(3);
            listaTitulos.add("Produtos Similares");
        }
        if (oProduto.isPossuiMedia()) {
            mnOpcoesID.add(4);
            listaTitulos.add("Imagens");
        }
        if (oProduto.isPreviamenteInseridoPedido()) {
            mnOpcoesID.add(5);
            listaTitulos.add("Excluir Produto");
        }

        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_COMISSAO_PROGRESSIVA", Boolean.FALSE)) {
            mnOpcoesID.add(6);
            listaTitulos.add("Comissão Progressiva");
        }
        final List<LinkAcessoExterno> listaMenu = (new LinksAcessosExternos()).listarLinks(LinkAcessoExterno.TipoContexto.NegociacaoPedidoProduto);
        if (isTabProdutos && listaMenu.size() > 0) {
            mnOpcoesID.add(7);
            listaTitulos.add("Integração Terceiro");
            if (parametrosAdicionais.containsKey("codprod"))
                parametrosAdicionais.remove("codprod");
            if (parametrosAdicionais.containsKey("codauxiliar"))
                parametrosAdicionais.remove("codauxiliar");
            parametrosAdicionais.putInt("codprod", oProduto.getCodigo());
            parametrosAdicionais.putLong("codauxiliar", oProduto.getCodigoBarras());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Selecione uma opção:");
        builder.setItems((CharSequence[]) listaTitulos.toArray(new String[listaTitulos.size()]), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row position is mapped to the option id through the parallel lists, as in the
                // listener version.
                switch ((int) mnOpcoesID.get(which)) {

                    case 0:
                        abrirPopUpInfoAdicional(oProduto.getCodigo());
                        break;
                    case 1:
                        if (oProduto.getTipoMercadoria() != null && oProduto.getTipoMercadoria().equals("CB"))
                            abrirDialogCestaBasica();
                        else
                            abrirPopUpHistCompra(oProduto.getCodigo());
                        break;
                    case 2:
                        abrirPopUpPrevisaoRecebimento(oProduto);
                        break;
                    case 3: //Produtos Similares
                        Intent intent = new Intent(oCurrentActivity, ActPedidoTabelaProdutosSimilares.class);
                        intent.putExtra("ProdSelecionado", oProduto);
                        oCurrentActivity.startActivity(intent);
                        App.naoRecarregarDadosAoVoltar = true;
                        break;
                    case 4: //Imagens
                        Intent it = new Intent(oCurrentActivity, ActPedidoTabelaImagens.class);
                        it.putExtra("PRODUTO_KEY", oProduto.getCodigo());
                        oCurrentActivity.startActivity(it);
                        App.naoRecarregarDadosAoVoltar = true;
                        break;
                    case 5:
                        removerItemDoPedido(oProduto);
                        break;
                    case 6:
                        Produtos produtos = new Produtos();
                        List comissoesProgressivas = produtos.listarComissaoProgressivaProduto(App.getPedido(), oProduto);
                        if (comissoesProgressivas.size() > 0) {
                            Intent intComissaoProduto = new Intent(oCurrentActivity, ActComissaoProgressivaProduto.class);
                            intComissaoProduto.putExtra("PEDIDO", App.getPedido());
                            intComissaoProduto.putExtra("PRODUTO", oProduto);
                            oCurrentActivity.startActivity(intComissaoProduto);
                        } else {
                            Toast toast = Toast.makeText(oCurrentActivity.getApplicationContext(),
                                    "Não existe comissão progressiva cadastrada para este produto!",
                                    Toast.LENGTH_LONG);

                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        break;


                    case 7: {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                        builder1.setTitle("Integração Terceiro");
                        List<String> lista = new ArrayList<>();
                        for (LinkAcessoExterno link : listaMenu)
                            lista.add(link.getTitulo());
                        builder1.setItems(lista.toArray(new String[lista.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                LinkAcessoExterno link = listaMenu.get(which);
                                Integracoes.abrirUrl(context, link.getUrl(), parametrosAdicionais);
                            }
                        });
                        builder1.show();
                        break;
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Deletes a product already in the order. For sale type 11, when both exchange operations
     * exist for it, the user first chooses which side to delete.
     */
    public void removerItemDoPedido(final Produto produto) {
        // Stops without any message when the pre-order check refuses the deletion.
        if (!podeExcluirProdutoCasoSejaPrePedido(oCurrentActivity, produto.getCodigo())) return;

        boolean verificarExistenciaAmbasOperacoesTroca = false;
        // Only sale type 11 queries the exchange operations; every other type goes straight to
        // removal.
        if (App.getPedido().getTipoVenda().getCodigo() == 11) {
            Pedidos pedidos = new Pedidos();
            verificarExistenciaAmbasOperacoesTroca = pedidos.verificarExistenciaAmbasOperacoesTroca(produto);
            pedidos.Dispose();
        }
        final ProdutoBase produtoBase = new ProdutoBase(produto);

        if (verificarExistenciaAmbasOperacoesTroca) {
            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setMessage("Deseja excluir o produto a recolher ou enviar?");
            builder.setCancelable(true);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            // The exchange operation is set on produtoBase before removerItem: 2 for Recolher, 1
            // for Enviar.
            builder.setNegativeButton("Recolher", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    produtoBase.setTipoOperacaoTroca(2);
                    removerItem(produtoBase);
                }
            });

            builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    produtoBase.setTipoOperacaoTroca(1);
                    removerItem(produtoBase);
                }
            });
            builder.setTitle("Tipo de Venda 11.");
            Dialog alertDialog = builder.create();
            // The dialog can still be cancelled with Back, which deletes nothing; only touching
            // outside it is blocked.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else removerItem(produtoBase);
    }

    /**
     * Removal goes through DialogListPicker, which receives only the product code under
     * "CodigoProduto"; this method deletes nothing itself.
     */
    public final void removerItem(ProdutoBase produto) {
        Pedidos pedidos = new Pedidos();
        DialogListPicker dialogListPicker = new DialogListPicker();
        Bundle bundle = new Bundle();

        bundle.putInt("CodigoProduto", produto.getCodigo());
        dialogListPicker.setArguments(bundle);
        // The activity must be an ActProdutosGrade or an ActPedido; any other activity throws
        // ClassCastException here.
        if (oCurrentActivity instanceof ActProdutosGrade)
            dialogListPicker.show(((ActProdutosGrade) oCurrentActivity).getSupportFragmentManager(), "DialogListPicker");
        else
            dialogListPicker.show(((ActPedido) oCurrentActivity).getSupportFragmentManager(), "DialogListPicker");
        pedidos.Dispose();
    }

}
