package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.R;
import selratia.android.adapters.AdapterProdutosFilhos;
import selratia.android.dialogs.DialogFilialRetira;

public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener,
        DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

    public Produto oProduto;
    public Dialog dialog = null;
    public Activity oCurrentActivity;
    public EditText editTextValor;
    public EditText editTextQuantidade;


    public class SalvarProduto {
        /**
         * Saves a bonus item only if the typed value is within the maximum and the RCA account
         * rules allow it; otherwise it shows an alert whose OK reopens the main dialog.
         */
        public final void validaInclusaoItemBonificado(double dValorMaximo, double dValorInformado, double dSaldoCCRca) {
            //Indica se o tipo de bonificacao movimenta a conta corrente do RCA
            boolean bMovimentaCCRCA = !(App.getPedido().getTipoBonificObjeto() != null
                    && App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA() != null
                    && !App.getPedido().getTipoBonificObjeto().getMovimentaCCRCA().booleanValue());
            // A maximum of zero or less means no cap. With a maximum of 100, a value of 120 is
            // refused, but with a maximum of 0 any value passes.
            if (dValorMaximo > 0.0 && dValorInformado > dValorMaximo) {
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                builder.setTitle("Adicionar Produto");
                builder.setCancelable(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK reopens the product dialog, so the outer dialog field must be set.
                        // Dismissing the alert with back does not reopen it.
                        ReabrirPopUp();
                    }
                });
                builder.setMessage(App.getAppContext().getString(R.string.BLL_BNFVAL_ALERTA01, dValorMaximo));
                oCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
                // This runs right away on the calling thread, while the alert is only queued on
                // the UI thread.
                editTextValor.requestFocus();
            } else if (!App.getPedido().getConfiguracoes().isBonificacaoAlteraSaldoDebitoCreditoRca()
                    && !App.getPedido().getTipoVenda().isTroca()
                    || App.getPedido().getConfiguracoes().isPermiteDescontarBonifiCCNegativa()
                    || !(dSaldoCCRca + App.getRepresentante().getLimiteCcRca() < 0.0)
                    || !App.getRepresentante().isUsaDebitoCreditoRCA()
                    || !App.getPedido().getCliente().isUsaDebCredRCA() || App.getPedido().getTipoVenda().isTroca()
                    && !App.getPedido().getConfiguracoes().isUsarDebCredRCAVendasTroca() || !bMovimentaCCRCA) {
                // Because && binds tighter than ||, the item is saved when any one exemption
                // holds. For example, a balance of -50 plus a limit of 100 gives 50, which is not
                // below zero, so the item is saved. A balance of -150 with the same limit gives
                // -50, and that exemption fails.
                SalvaProdutoPedido();
            } else {
                //Bonificacao excede o credito do RCA
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                builder.setTitle("Adicionar Produto");
                builder.setCancelable(true);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReabrirPopUp();
                    }
                });
                // This is reached only when every exemption fails, meaning the bonus would push
                // the RCA balance past its limit.
                builder.setMessage(App.getAppContext().getString(R.string.BLL_BNF_EXCEDEU_CREDITO_RCA));
                oCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        }




        /**
         * Requires the dialog field to be non-null. The show is posted to the UI thread so it can
         * be called from any thread.
         */
        public final void ReabrirPopUp() {
            oCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }




        /**
         * Only sale type 11 asks whether the item is sent (1) or collected (2). Every path ends in
         * Processar(1), except when the choice dialog is closed without pressing a button.
         */
        public final void ProcessarTipoVenda11() {
            //Venda com Troca
            if (App.getPedido().getTipoVenda().getCodigo() == 11) {
                if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                        "EXIBE_MSG_REC_ENV_TV11", true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                    builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                    builder.setTitle("Venda com Troca - Opera\u00E7\u00E3o a ser realizada");
                    builder.setMessage(String.format("Selecione abaixo o tipo de opera\u00E7\u00E3o que dever\u00E1 ser realizada " +
                            "para esse produto:\r\n\r\n%,d - %s", oProduto.getCodigo(), oProduto.getDescricao()));
                    builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Enviar stores operation 1 and Recolher stores operation 2.
                            oProduto.setTipoOperacaoTroca(1);
                            Processar(1);
                        }
                    });
                    builder.setNegativeButton("Recolher", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            oProduto.setTipoOperacaoTroca(2);
                            Processar(1);
                        }
                    });
                    oCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            builder.create().show();
                        }
                    });
                } else {
                    // With the message turned off, the operation defaults to sending (1).
                    oProduto.setTipoOperacaoTroca(1);
                    Processar(1);
                }
            } else {
                Processar(1);
            }
        }




        /**
         * Grade selection runs only when the branch sells by grade and the product has a child
         * list. An empty list still opens the dialog.
         */
        public final void ProcessarProdutosFilhos() {
            //Seleciona os produtos filhos caso existam
            if(App.getPedido().getFilial().isUsaVendaPorGrade() && oProduto.getFilhos() != null) {
                final Dialog dlgProdutosFilhos = new Dialog(oCurrentActivity);
                dlgProdutosFilhos.setContentView(R.layout.pedido_tabela_detalhe_produtofilho);
                dlgProdutosFilhos.setTitle("Itens Filhos");
                // Not cancelable, so the dialog closes only through OK or Cancelar.
                dlgProdutosFilhos.setCancelable(false);
                AdapterProdutosFilhos oAdapter = new AdapterProdutosFilhos(oCurrentActivity,
                        R.layout.adapter_pedido_tabela_detalhe_produtofilho, oProduto);
                ListView oListView = dlgProdutosFilhos.findViewById(R.id.listViewProdutosFilhos);
                oListView.setItemsCanFocus(true);
                oListView.setAdapter(oAdapter);
                //Atualiza o titulo
                ((TextView) dlgProdutosFilhos.findViewById(R.id.textViewTitulo))
                        .setText(String.format("%,d - %s, %s", oProduto.getCodigo(), oProduto.getDescricao(),
                                oProduto.getEmbalagemSelecionada().getEmbalagem()));
                //Trata o botao OK
                ((Button) dlgProdutosFilhos.findViewById(R.id.buttonOK)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Throws NumberFormatException if the quantity field is empty or not
                        // numeric.
                        double dQtdProdutoPai = Double.parseDouble(editTextQuantidade.getText().toString());
                        double dQtdProdutosFilhos = 0;
                        //Soma a quantidade de todos os produtos filhos
                        for (ProdutoFilho oProdutoFilho: oProduto.getFilhos()) {
                            dQtdProdutosFilhos += oProdutoFilho.getQuantidade();
                        }
                        //Valida se a quantidade do produto pai é igual a soma da quantidade dos produtos filhos
                        if(dQtdProdutosFilhos != dQtdProdutoPai) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                            builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                            builder.setTitle(oCurrentActivity.getString(R.string.atencao));
                            builder.setMessage(String.format("A soma das quantidades do produto vinculado (%.2f unds) deve ser igual à quantidade informada para o produto principal (%.2f unds.)",
                                    dQtdProdutosFilhos, dQtdProdutoPai));
                            builder.setNeutralButton("OK", null);
                            builder.create().show();
                        } else {
                            dlgProdutosFilhos.dismiss();
                            Processar(2);
                        }
                    }
                });
                //Trata o botao Cancelar
                ((Button) dlgProdutosFilhos.findViewById(R.id.buttonCancelar)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelar closes the dialog without calling Processar(2), so the flow
                        // stops here.
                        dlgProdutosFilhos.dismiss();
                    }
                });
                // Shown directly rather than through runOnUiThread, so this must be called on the
                // UI thread.
                dlgProdutosFilhos.show();

            } else {
                Processar(2);
            }
        }




        public final void processarVendaAssistida() {
            // Only sale type 7 asks for the delivery type. RP, EN and RI each store their code,
            // then call Processar(3).
            if(App.getPedido().getTipoVenda().getCodigo() == 7) {
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                builder.setTitle("Venda Assistida - Opera\u00E7\u00E3o a ser realizada");
                builder.setMessage(String.format("Selecione abaixo o tipo de opera\u00E7\u00E3o que dever\u00E1 ser realizada " +
                        "para esse produto:\r\n\r\n%,d - %s", oProduto.getCodigo(), oProduto.getDescricao()));
                builder.setPositiveButton("RP - Retira Posterior", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oProduto.setTipoEntrega("RP");
                        Processar(3);
                    }
                });
                builder.setNegativeButton("EN - Entrega", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oProduto.setTipoEntrega("EN");
                        Processar(3);
                    }
                });
                builder.setNeutralButton("RI - Entrega Imediata", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oProduto.setTipoEntrega("RI");
                        Processar(3);
                    }
                });
                // Shown directly, so this must run on the UI thread.
                builder.create().show();
            } else {
                // For other sale types, the assisted-sale data and delivery type are cleared so
                // values from earlier choices do not carry over.
                App.getPedido().setVendaAssistida(null);
                oProduto.setTipoEntrega(null);
                Processar(3);
            }
        }




    }
}
