package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.fragments.FragPedidoTabela;
import selratia.android.interfaces.OnDimissDialog;

public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {
    public OnDimissDialog mOnDimissDialog;
    public EditText editTextQuantidade;
    public EditText editTextValor;
    public Produto oProduto;
    public int vQuantidadeMaximaEstoque;
    public Activity oCurrentActivity;
    public Produto produtoPendenteDeAdicao;
    public Dialog dialog = null;
    public boolean habilitarQtTemporeal;
    public boolean validarEstoqueBloqueado = false;
    public boolean permiteAdicionarSemEstoquePedidoTV7 = false;

    // Indica se deve ou não alertar sobre estoque
    public boolean vDesabilitaAlertaEstoque = false;

    /**
     * Processos para salvar o produto escolhido
     */
    public class SalvarProduto {
        /**
         * Bit mask of checks already passed: bit 1 skips the sale type 11 branch and bit 2 skips
         * the grade children branch. Bits are only ever OR-ed in here, never cleared, so a step
         * passed once stays skipped on later calls.
         */
        public int vCurrentSaveCheckOptions = 0;

        /**
         * Re-entry point after each sub-flow. Pass the option bit of the step just finished so the
         * same branch does not catch the call again.
         */
        public void Processar(Integer... pCheckOptions) {
            // With no product selected nothing is cloned, validated or saved.
            if (oProduto == null)
                return;

            // Produto pendente para adicionar ao pedido sem perder a referencia
            // original do produto e permitir sua reutilização sem duplicação de dados
            produtoPendenteDeAdicao = UtilFuncoes.clonar(oProduto, Produto.class);

            // Setando dados no produto
            setDadosProduto();

            // Verificando se esta usando CheckOptions
            if (pCheckOptions != null && pCheckOptions.length > 0) {
                // Only the first option is read; any further values are ignored.
                vCurrentSaveCheckOptions |= pCheckOptions[0];
            }

            // Valida se deve aplicar o valor máximo de conta corrente por filial
            double vValorMaximo = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(),
                    "VALOR_MAXIMO_CC", -1, false);
            // Verificando se permite vender sem estoque
            boolean PermiteVenderProdutoSemEstoque = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ACEITA_INSERIR_PRODUTO_SEM_ESTOQUE_CB", Boolean.FALSE);
            // Permite inserir produto do tipo CB sem estoque
            boolean isItemBonificado =
                    PermiteVenderProdutoSemEstoque &&
                            oProduto.getTipoMercadoria().equals("CB");

            // The default of -1 means no limit is configured, so zero or a negative value skips
            // the current account check entirely.
            if (vValorMaximo > 0) {
                // Obtendo o saldo de conta corrente do pedido
                double vValorTotalPedido = App.getPedido().getValorSaldoCC();
                Pedidos oPedido = new Pedidos();

                // The same product already in the order. Its current account share is added back
                // so the new quantity replaces it instead of being counted on top.
                Produto oProdutoAux = oPedido.obterProdutoPedido(App.getPedido(), oProduto, false);
                oPedido.Dispose();

                if (oProdutoAux != null) {
                    // Caso queira adicionar uma quantidade diferente do
                    // que consta no pedido, deve adicionar o total

                    // Adicionando o valor total dos itens
                    vValorTotalPedido += oProdutoAux.getPrecoBase() * oProdutoAux.getPercDescontoCC() * oProdutoAux.getQuantidade();
                }

                // Removendo o valor do novo item da soma, pois quer-se usar a quantidade adicionada de acordo
                vValorTotalPedido -= oProduto.getPrecoBase() * oProduto.getPercDescontoCC() * oProduto.getQuantidade();
                // The balance is negative when consumed, so negating gives the amount used.
                // Example: saldo -30, existing item 10 * 0.5 * 2 = 10 gives -20, new item 10 * 0.5
                // * 4 = 20 gives -40, negated 40; with a limit of 35 the alert is shown.
                vValorTotalPedido *= -1; // Convert do valor

                // Verificando se valor ultrapassou o limite máximo
                if (vValorTotalPedido > vValorMaximo) {
                    // Mostrando Messagem
                    AlertDialog.Builder adb = new AlertDialog.Builder(oCurrentActivity);

                    adb.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                    adb.setTitle("Adicionar Produto");
                    adb.setCancelable(true);
                    adb.setNeutralButton("OK", new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReabrirPopUp();
                        }
                    });

                    // SETANDO AS MESSAGENS
                    adb.setMessage("Existe definido um limite de Conta Corrente para essa filial e o conta corrente usado nesse item ultrapassa o limite."
                            + String.format("%n Filial: %s", App.getPedido().getFilial().getCodigo())
                            + String.format("%n Limite: %.2f", vValorMaximo)
                            + String.format("%n Total do Pedido: %.2f", vValorTotalPedido));
                    // Showing the alert does not stop the method: the later stock checks still run
                    // and may save the item.
                    adb.create().show();

                    // Evitar perder foco
                    editTextValor.requestFocus();
                }

                //Atualizando o fragmento do pedido para atualizar o Conta Corrente
                new FragPedidoTabela().atualizar();
            }

            //valida vlr máximo de bonificação parametrizado
            double vlrMaxVendaBonificacao = Configuracoes.ObterConfiguracaoFilialDouble(App.getPedido().getFilial().getCodigo(), "CON_VLMAXVENDABNF", 0);
            //total dos itens + item adicionado
            double vlrTotalItens = App.getPedido().getValorTotal() + (oProduto.getPrecoVenda() * oProduto.getQuantidade());

            //Verifica se permite descontar CCR de bonificações
            boolean permitirLancarBonificacaoCC = (App.getPedido().getTipoBonificObjeto() == null || App.getPedido().getTipoBonificObjeto() != null && App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA() == null || App.getPedido().getTipoBonificObjeto() != null && App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA() != null && App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA());
            // Produto já existente no pedido, obtido apenas quando a bonificação altera o saldo do RCA
            Produto produtoBonificadoCCRCA = null;
            // The existing item is fetched only when the bonificação moves the RCA balance,
            // negative CC discounting is not allowed and the bonificação type allows CC movement.
            // Otherwise it stays null and nothing is added back.
            if(App.getPedido().getTipoVenda().isBonificacao() && App.getPedido().getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca() && !App.getPedido().getConfiguracoes().isPermiteDescontarBonifiCCNegativa() && permitirLancarBonificacaoCC) {
                Pedidos oPedidos = new Pedidos();
                produtoBonificadoCCRCA = oPedidos.obterProdutoPedido(App.getPedido(), oProduto, false);
                oPedidos.Dispose();
            }
            // Projected RCA balance after this item. Example: saldo RCA 100 + order CC 20 - (5 *
            // 10) = 70.
            double vValorSaldoCC = App.getRepresentante().getSaldoCcRca() + App.getPedido().getValorSaldoCC() - (produtoPendenteDeAdicao.getPrecoBase() * produtoPendenteDeAdicao.getQuantidade());

            // Adicionando total de produto do pedido, pois irá adicionar uma quantidade sobre a outra.
            // Então se considera o total.
            if (produtoBonificadoCCRCA != null) {
                // Adds the existing item's value back. Example: 70 + (5 * 4) = 90 when 4 units are
                // already in the order.
                vValorSaldoCC += produtoBonificadoCCRCA.getPrecoBase() * produtoBonificadoCCRCA.getQuantidade();
            }

            // Adicionando compatibilidade com embalagem a preços.
            double mQuantidadeProduto = produtoPendenteDeAdicao.getQuantidade();

            // Regras para caso use embalagem
            // C,B,Q    >      Considerar o qt * fator para considerar o produto sem embalagem.
            // F        >      Se o tipo estoque for frios sem embalagem da filial, deve considerar
            //      o qt * qtUnit, pois o usuário já repassou o vendido como se ele pegasse várias
            //      embalagem unitárias para o cliente.
            if(produtoPendenteDeAdicao.isPrecoVendaComEmbalagem()){

                // Adicionando validação para embalagem a preço
                if(!App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && produtoPendenteDeAdicao.getTipoEstoque().equals("FR")) {
                    // Cold items without a packaging register count unit quantity times the
                    // quantity sold. Example: qtUnit 12 * 3 = 36 units. With no packaging selected
                    // the factor is 1.
                    mQuantidadeProduto =
                            ((produtoPendenteDeAdicao.getEmbalagemSelecionada() != null) ? produtoPendenteDeAdicao.getEmbalagemSelecionada().getQtUnit() : 1) *
                                    produtoPendenteDeAdicao.getQuantidade();
                }
                else {

                    // Other stock types use the packaging factor. Example: fator 6 * 3 = 18 units.
                    mQuantidadeProduto =
                            ((produtoPendenteDeAdicao.getEmbalagemSelecionada() != null) ? produtoPendenteDeAdicao.getEmbalagemSelecionada().getFator() : 1) *
                                    produtoPendenteDeAdicao.getQuantidade();
                }
            }
            else if(!produtoPendenteDeAdicao.isAplicadoFatorFrios() && !App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios() && produtoPendenteDeAdicao.getTipoEstoque().equals("FR")){
                // Applied only when the cold factor was not applied already, so the quantity is
                // never multiplied twice.
                mQuantidadeProduto =
                        ((produtoPendenteDeAdicao.getEmbalagemSelecionada() != null) ? produtoPendenteDeAdicao.getEmbalagemSelecionada().getQtUnit() : 1) *
                                produtoPendenteDeAdicao.getQuantidade();
            }

            // Verificando se a call não foi do Tipo Venda 11
            // Se tudo estiver certo, vai para o processamento de produto filho
            if ((vCurrentSaveCheckOptions & 1) != 1 && App.getPedido().getTipoVenda().getCodigo() == 11) {
                // Each branch returns here. The flow continues only when the sub-flow calls
                // Processar again with its bit set.
                ProcessarTipoVenda11();
                return;
            } else if ((vCurrentSaveCheckOptions & 2) != 2 && App.getPedido().getFilial().isUsaVendaPorGrade() && oProduto.getFilhos() != null) {
                ProcessarProdutosFilhos();
                return;
            }
            // Validação para processar a venda assistida
            else if ((vCurrentSaveCheckOptions & 3) != 3 && App.getPedido().getVendaAssistida() != null && App.getPedido().getVendaAssistida()) {
                // The mask is tested for 3, so this branch is skipped only when both bit 1 and bit
                // 2 are set.
                processarVendaAssistida();
                return;
            }

            // Proteção para evitar tentar adicionar mais do que
            // a quantidade em estoque para o simples entrega
            if (App.getPedido().getTipoVenda().getCodigo() == 8 && (oProduto.getEstoqueDisponivel() < mQuantidadeProduto)) {

                // Caso seja essa a mensagem é diferente
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(oCurrentActivity);
                alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                alertDialog.setTitle("Estoque Simples Entrega");

                // Shows the converted quantity, so with packaging it can differ from the quantity
                // the user typed.
                alertDialog.setMessage(String.format("A quantidade informada ( %s ) excede a quantidade em estoque disponível ( %s ) para esse pedido.\n" +
                                "A quantidade vendida em pedidos Simples Entrega não deve ultrapasar a quantidade do pedido Entrega Futura.",
                        mQuantidadeProduto, produtoPendenteDeAdicao.getEstoqueDisponivel()));
                alertDialog.setNeutralButton("Ok", null);

                alertDialog.create().show();

                // The item is not added, and this dialog has no button action, so the popup is not
                // reopened.
                return;
            }

            //validação quantidade produto estoque vs estoque disponível
            else if (!App.getPedido().isBroker() && !vDesabilitaAlertaEstoque && (oProduto.getEstoqueDisponivel() < mQuantidadeProduto) && !App.getPedido().getConfiguracoes().isBloqueiaVendaSemEstoque() && !"CB".equals(oProduto.getTipoMercadoria())) {
                // Mudado o titulo da mensagem para respeitar o padrão visual do sistema
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(oCurrentActivity);
                alertDialog.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));

                alertDialog.setTitle("Adicionar Produto");

                alertDialog.setMessage(
                        getMensagemSemEstoque(mQuantidadeProduto));

                // Final copies are needed because the values are used inside the anonymous
                // listener.
                final double finalVlrMaxVendaBonificacao = vlrMaxVendaBonificacao;
                final double finalVlrTotalItens = vlrTotalItens;
                final double finalVlrSaldoCC = vValorSaldoCC;
                alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // verifica tipo de venda para validar bonificados
                        if (App.getPedido().getTipoVenda().isBonificacao()) {
                            validaInclusaoItemBonificado(finalVlrMaxVendaBonificacao, finalVlrTotalItens, finalVlrSaldoCC);
                        } else {
                            //adiciona o produto no pedido
                            SalvaProdutoPedido();
                            // Only this direct-save branch notifies mOnDimissDialog here.
                            if (mOnDimissDialog != null) {
                                mOnDimissDialog.OnDimissDialog();
                            }
                        }
                    }
                });
                alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reabrirPopUp();
                        if (!habilitarQtTemporeal)
                            editTextQuantidade.requestFocus();
                    }
                });

                // The dialog is posted to the UI thread, and the method returns before the user
                // answers. The choice is handled only in the two listeners.
                oCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.create();
                        alertDialog.show();
                    }
                });
            }
            // Bloqueia quando não é broker diferente do padrão, o estoque é insuficiente e
            // o sistema está configurado para bloquear venda sem estoque
            else if (!(App.getPedido().isBroker() && (!App.getPedido().isBroker() || !App.getPedido().getTipoBroker().equals("PAD")))
                    && !vDesabilitaAlertaEstoque
                    && (oProduto.getEstoqueDisponivel() < mQuantidadeProduto)
                    && App.getPedido().getConfiguracoes().isBloqueiaVendaSemEstoque()
                    && !isItemBonificado
                    && !(validarEstoqueBloqueado && oProduto.getEstoqueBloqueado() > 0 && (oProduto.getEstoqueBloqueado() + oProduto.getEstoqueDisponivel()) >= mQuantidadeProduto)
                    && !(permiteAdicionarSemEstoquePedidoTV7 && App.getPedido().getTipoVenda().getCodigo() == 7)) {
                // The third placeholder exists only when validarEstoqueBloqueado is set.
                // String.format ignores extra arguments, so passing the blocked stock every time
                // is harmless.
                String mMessage = "A quantidade informada ( %s ) excede a quantidade em estoque disponível ( %s ) " +
                        (validarEstoqueBloqueado ? "e bloqueada ( %s ) " : "") +
                        "para esse pedido. O sistema está parametrizado para não aceitar itens com estoque acima do disponível.";

                // Caso seja essa a mensagem é diferente
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(oCurrentActivity);
                alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                alertDialog.setTitle("Estoque Indisponível");
                alertDialog.setMessage(String.format(mMessage, mQuantidadeProduto, oProduto.getEstoqueDisponivel(), oProduto.getEstoqueBloqueado()));
                alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reabrirPopUp();
                        editTextQuantidade.requestFocus();
                    }
                });
                alertDialog.create().show();

            } else {
                // Reached only when no stock rule stopped the item. When flexible discount or
                // surcharge is not allowed, the item is not saved and focus returns to the value
                // field.
                if (!App.getPedido().isPermiteDescOuAcresFlexivelSobAutomatico()) {

                    // Mostrando Messagem
                    AlertDialog.Builder adb = new AlertDialog.Builder(oCurrentActivity);

                    adb.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                    adb.setTitle("Adicionar Produto");
                    adb.setCancelable(true);
                    adb.setNeutralButton("OK", new Dialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReabrirPopUp();
                        }
                    });

                    // SETANDO AS MESSAGENS
                    adb.setMessage(String.format("O valor informado não pode ser inferior ao da política comercial aplicada para o produto."));
                    adb.create().show();

                    // Evitar perder foco
                    editTextValor.requestFocus();

                }
                // Verificando se é o tipo de venda bonificado ou item bonificado
                // para validar o valor maximo de bonificados
                else if (App.getPedido().getTipoVenda().isBonificacao() || oProduto.isItemBonificado()) {
                    // Validando itens bonificados do carrinho
                    validaInclusaoItemBonificado(vlrMaxVendaBonificacao, vlrTotalItens, vValorSaldoCC);
                } else {
                    // Chamando função auxiliar
                    SalvaProdutoPedido();
                }
            }
        }

        /**
         * Obter a mensagem de quantidade incorreta
         *
         * @param mQuantidadeProduto quantidade informada
         * @return mensagem de estoque insuficiente
         */
        public final String getMensagemSemEstoque(double mQuantidadeProduto) {
            // The first format has a single placeholder, so the stock argument passed to it is
            // ignored. Only the branch for a zero or negative maximum shows the available stock.
            if (vQuantidadeMaximaEstoque > 0) {
                return String.format("A quantidade informada ( %s ) excede a quantidade em estoque disponível " +
                                "para este produto. " +
                                "Deseja adicioná-lo mesmo assim?",
                        mQuantidadeProduto, produtoPendenteDeAdicao.getEstoqueDisponivel());
            } else {
                return String.format("A quantidade informada ( %s ) excede a quantidade em estoque disponível ( %s ) " +
                                "para este produto. " +
                                "Deseja adicioná-lo mesmo assim?",
                        mQuantidadeProduto, produtoPendenteDeAdicao.getEstoqueDisponivel());
            }
        }

    }

}
