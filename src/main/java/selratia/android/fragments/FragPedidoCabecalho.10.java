package selratia.android.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Exceptions.DuplicarProdutoException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilAlertas;

public class FragPedidoCabecalho extends FragAba implements IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    public Spinner spinnerPlanoPagto;
    public boolean vConfirmarAlteracaoPlanoPagto = true;
    public boolean vOcultarManterPrecoInformado = false;
    public boolean vOcultarManterDescontoInformado = false;
    public boolean vOcultarUtilizarPrecoTabela = false;
    public int posicaoPlanoPagamentoAnterior;
    public Pedido pedido;

    /**
     * Background task that applies a payment plan or billing selection to the current order.
     * vSpinnersToUpdate is a bitmask of spinners to refresh: 8 is the payment plan spinner and 16
     * is the billing spinner. vErrorMessage and vConfirmMessage are filled in for the task's
     * completion handling.
     */
    public class ProcessaAtualizacaoSpinner extends AsyncTask<Integer, String, Boolean> {

        public PlanoPagamento oPlanoPgtoSelected;
        public Cobranca oCobrancaSelected;
        public int vSpinnersToUpdate = 0;
        public String vErrorMessage = null;
        public String vConfirmMessage = null;

        /**
         * Returns true only when an empty order had its plan changed right here. For a non-empty
         * order, the user's choice is handled by new tasks started from dialog buttons, so this
         * returns false.
         */
        public final boolean ProcessSpinnerPlanoPagamento() {

            Pedido pedido = App.getPedido();

            // Picking the plan the order already uses does nothing.
            if (oPlanoPgtoSelected.getCodigo() == pedido.getPlanoPagamento().getCodigo()) {
                return (false);
            }
            // An empty order has no items to reprice, so the plan is changed without asking. All
            // three recalculation flags are passed as true.
            if (pedido.isEmpty()) {
                Pedidos oPedidos = new Pedidos();
                try {

                    if((pedido.getConfiguracoes().isUsaLetraPlPag() && !pedido.getListProdutoBase().isEmpty())){
                        new AlertDialog.Builder(App.getAppContext())
                                .setTitle("N\u00e3o \u00e9 poss\u00edvel alterar o Plano de Pagamento.\n Existem itens inseridos ao pedido , vinculados ao Plano de pagamento ,\nPara alterar o Plano de Pagamento retire os itens inseridos com o plano de pagamento atual. " );

                    }else{
                        oPedidos.AlterarPlanoPagamento(App.getPedido(), oPlanoPgtoSelected, true, true, true, null);
                        oPedidos.carregarCobrancasDisponiveis(pedido);
                    }
                } catch (OrderGeneralException ex) {
                    // The fragment may no longer be attached to an activity, so the dialog is only
                    // shown when getActivity() is non-null.
                    if (App.getAppContext() != null && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                builder1.setMessage(ex.getMessage());
                                builder1.setTitle(R.string.atencao);
                                builder1.setCancelable(false);
                                builder1.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                spinnerPlanoPagto.setSelection(2);
                                            }
                                        });

                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                            }
                        });

                    }

                    Log.e(TAG, ex.getMessage());
                    return (false);
                } catch (DuplicarProdutoException e) {
                    e.printStackTrace();
                } finally {
                    oPedidos.Dispose();
                }

                // Both the billing and plan spinners must be reloaded, because the available
                // billing options were just recomputed for the new plan.
                vSpinnersToUpdate = vSpinnersToUpdate | 16 | 8;
                return (true);
            } else {

                // The plan cannot change when plan letters are in use, items exist and the current
                // plan has a letter. OK only refreshes the plan spinner (mode 4).
                if(pedido.getConfiguracoes().isUsaLetraPlPag()
                        && !pedido.getListProdutoBase().isEmpty()
                        && !pedido.getPlanoPagamento().getLetraPlanodePagamento().equals("")){

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder1.setTitle("Aten\u00e7\u00e3o");
                            builder1.setMessage("N\u00e3o foi poss\u00edvel alterar o plano de pagamento. \n" +
                                    "Os itens inseridos possuem vinculo com o plano de pagamento. ");

                            builder1.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new ProcessaAtualizacaoSpinner().execute(3,4);

                                }
                            });


                            AlertDialog alert = builder1.create();
                            alert.show();

                        }
                    });
                }else {

                    // Without this access, the user is asked how prices should be recalculated.
                    // With it, confirming always uses table prices (mode 3).
                    if (!App.getUsuario().CheckIfAccessIsGranted(200, 23)) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

                                // When all three options are hidden, the menu would offer only
                                // "Cancelar". In that case the simple confirmation below is used
                                // instead.
                                boolean vPularConfirmDialog = (vOcultarManterPrecoInformado && vOcultarManterDescontoInformado && vOcultarUtilizarPrecoTabela);

                                if (vConfirmarAlteracaoPlanoPagto && !vPularConfirmDialog) {
                                    builder1.setMessage("Alterar o plano de pagamento pode causar o rec\u00e1lculo dos pre\u00e7os de todos os itens inseridos no pedido. O tempo de execu\u00e7\u00e3o deste processo pode variar conforme a quantidade de itens no pedido.\n\nDeseja selecionar uma a\u00e7\u00e3o?");
                                    builder1.setCancelable(false);
                                    builder1.setTitle(getString(R.string.atencao));
                                    builder1.setIconAttribute(android.R.attr.alertDialogIcon);
                                    builder1.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                            List<String> items = new ArrayList<String>();
                                            if (!vOcultarManterPrecoInformado)
                                                items.add("Manter Pr\u00e7. Informado");
                                            if (!vOcultarManterDescontoInformado)
                                                items.add("Manter Desc. Informado");
                                            if (!vOcultarUtilizarPrecoTabela)
                                                items.add("Utilz. Pr\u00e7. Tabela");
                                            items.add("Cancelar");

                                            final String[] menuItems = items.toArray(new String[items.size()]);

                                            AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                            builder2.setTitle("Selecione a a\u00e7\u00e3o a ser tomada:");
                                            builder2.setCancelable(false);
                                            builder2.setItems(menuItems, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int i) {

                                                    // This switch matches on the label text, so every
                                                    // label here must stay identical to the one added to
                                                    // items above. "Cancelar" falls to default, which
                                                    // refreshes the spinner without changing anything
                                                    // (mode 4).
                                                    switch (menuItems[i]) {
                                                        case "Manter Pr\u00e7. Informado": {
                                                            new ProcessaAtualizacaoSpinner().execute(2, 1);
                                                            // Card data is cleared only when a recalculation
                                                            // mode is accepted, never on cancel.
                                                            zerarDadosCartaoDeCredito();
                                                            break;
                                                        }
                                                        case "Manter Desc. Informado": {
                                                            new ProcessaAtualizacaoSpinner().execute(2, 2);
                                                            zerarDadosCartaoDeCredito();
                                                            break;
                                                        }
                                                        case "Utilz. Pr\u00e7. Tabela": {
                                                            new ProcessaAtualizacaoSpinner().execute(2, 3);
                                                            zerarDadosCartaoDeCredito();
                                                            break;
                                                        }
                                                        default: {
                                                            new ProcessaAtualizacaoSpinner().execute(2, 4);
                                                        }
                                                    }
                                                }
                                            });


                                            builder2.show();

                                        }
                                    });
                                    builder1.setNeutralButton("N\u00e3o", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new ProcessaAtualizacaoSpinner().execute(2, 4);

                                        }
                                    });

                                } else {

                                    builder1.setMessage("Alterar o plano de pagamento causar\u00e1 o rec\u00e1lculo dos pre\u00e7os de todos os itens inseridos no pedido. O tempo de execu\u00e7\u00e3o deste processo pode variar conforme a quantidade de itens no pedido.\n\nDeseja continuar?");
                                    builder1.setCancelable(false);
                                    builder1.setTitle(getString(R.string.atencao));
                                    builder1.setIconAttribute(android.R.attr.alertDialogIcon);
                                    builder1.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // PADRAORECALCPLPAG picks the mode without asking. "0"
                                            // gives mode 1 (keep informed price) and "1" gives
                                            // mode 2 (keep informed discount). Any other value,
                                            // including the default "2", gives mode 3 (table
                                            // price).
                                            String vPadraoRecalcPlPag = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PADRAORECALCPLPAG", "2");
                                            if (vPadraoRecalcPlPag.equals("0")) {
                                                new ProcessaAtualizacaoSpinner().execute(2, 1);
                                            } else if (vPadraoRecalcPlPag.equals("1")) {
                                                new ProcessaAtualizacaoSpinner().execute(2, 2);
                                            } else {
                                                new ProcessaAtualizacaoSpinner().execute(2, 3);
                                            }
                                            new ProcessaAtualizacaoSpinner().execute(2, 4);
                                            zerarDadosCartaoDeCredito();
                                        }
                                    });
                                    builder1.setNeutralButton("N\u00e3o", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining puts the spinner back on the plan that was
                                            // selected before. The follow-up task then only
                                            // refreshes it.
                                            spinnerPlanoPagto.setSelection(posicaoPlanoPagamentoAnterior, true);
                                            new ProcessaAtualizacaoSpinner().execute(3, 4);
                                        }
                                    });
                                }


                                AlertDialog alert11 = builder1.create();
                                alert11.show();

                            }
                        });


                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                DialogInterface.OnClickListener confirmouSim = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new ProcessaAtualizacaoSpinner().execute(2, 3);
                                    }
                                };
                                DialogInterface.OnClickListener confirmouNao = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new ProcessaAtualizacaoSpinner().execute(2, 4);
                                    }
                                };

                                UtilAlertas.alertaBasicoUiThread(getActivity(), getString(R.string.atencao),
                                        "Alterar o plano de pagamento pode causar o rec\u00e1lculo dos pre\u00e7os de todos os itens inseridos no pedido. O tempo de execu\u00e7\u00e3o deste processo pode variar conforme a quantidade de itens no pedido.\n\nDeseja continuar?",
                                        android.R.attr.alertDialogIcon, "Sim",
                                        confirmouSim, "N\u00e3o", confirmouNao);
                            }
                        });
                    }
                    // The real change is done by the tasks started from the dialog buttons.
                    // Cancelling this one means AsyncTask calls onCancelled instead of
                    // onPostExecute, so its result is not applied. Passing false does not
                    // interrupt the running thread.
                    cancel(false);
                }
            }

            return (false);

        }

        /**
         * recalcularPrecos selects the mode: 1 keeps the informed price, 2 keeps the informed
         * discount, 3 uses the table price, and 4 makes no change and only refreshes the plan
         * spinner.
         */
        public final boolean ProcessSpinnerPlanoPagamentoCalcularPrecos(Integer recalcularPrecos) {

            Boolean result = false;

            // Mode 4 leaves the order untouched. It only marks the plan spinner so the displayed
            // selection is reloaded.
            if (recalcularPrecos == 4) {
                vSpinnersToUpdate = vSpinnersToUpdate | 8; /* Spinner do Plano de Pagamento */
                return (true);
            }

            try {
                //Verifica se o plano de pagamento em uso é igual ao selecionado
                if (App.getPedido().getPlanoPagamento().getCodigo() != oPlanoPgtoSelected.getCodigo()) {
                    publishProgress("Alterando plano de pagamento.\r\nAguarde...");

                    Pedidos oPedidos = new Pedidos();
                    // Each mode turns on exactly one of the three recalculation flags, for example
                    // mode 2 gives (false, true, false). This task is passed along, unlike the
                    // null passed for an empty order.
                    oPedidos.AlterarPlanoPagamento(App.getPedido(), oPlanoPgtoSelected, recalcularPrecos == 1, recalcularPrecos == 2, recalcularPrecos == 3, this);
                    // Available billing options depend on the plan, so they are reloaded after
                    // every plan change.
                    oPedidos.carregarCobrancasDisponiveis(App.getPedido());
                    oPedidos.Dispose();
                    vConfirmMessage = "Altera\u00e7\u00e3o de Plano de Pagamento realizada com sucesso!";
                    vSpinnersToUpdate = vSpinnersToUpdate | 16; /* Spinner da Cobrança */
                    result = true;
                }

            } catch (final Exception ex) {
                // On a duplicated product the user can retry with table prices (mode 3) or give up
                // the change (mode 4). Either choice runs as a new task, so this one is cancelled.
                if (ex instanceof DuplicarProdutoException) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder.setTitle(getString(R.string.atencao));
                            builder.setMessage(ex.getMessage());
                            builder.setPositiveButton("Usar Pre\u00e7o Tabela", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                new ProcessaAtualizacaoSpinner().execute(2, 3);
                                            }
                                        }).setNegativeButton("Cancelar troca de Plano", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            new ProcessaAtualizacaoSpinner().execute(2, 4);
                                        }
                            });

                            builder.create().show();
                        }
                    });
                    cancel(false);

                } else {
                    vErrorMessage = ex.getMessage();
                }

            } finally {
                // The plan spinner is refreshed on success and on failure, so it always reloads
                // from the order.
                vSpinnersToUpdate = vSpinnersToUpdate | 8; /* Spinner do Plano de Pagamento */
            }

            return result;
        }

        public final boolean ProcessSpinnerCobranca() {

            // The fragment's order field is used when set, and the current app order otherwise.
            if(pedido == null) {
                pedido = App.getPedido();
            }

            // Choosing the billing option already on the order does nothing.
            if (pedido.getCobranca().getCodigo().equals(oCobrancaSelected.getCodigo()))
                return (false);

            int vCountAlertasLimiteExcedido = 0;
            int vCountAlertasSaldoInsuficiente = 0;

            boolean vResultCobranca = false;
            boolean vAlterouCobranca = false;

            try {
                publishProgress("Alterando cobran\u00e7a. Aguarde...");

                Pedidos pedidos = new Pedidos();
                vAlterouCobranca = pedidos.AlterarCobranca(pedido,oCobrancaSelected,false);
                pedidos.Dispose();

                // The financing condition is reset after every billing attempt that does not
                // throw.
                App.getPedido().setCondFinac(null);
                vResultCobranca = true;

                publishProgress("Validando. Aguarde...");
                for (AlertasPedido alertas : pedido.getAlertas()) {
                    // Alert code 3 is counted as credit limit exceeded. Each kind of alert is
                    // shown at most once, however many matching alerts exist.
                    if (alertas.getCodigo() == 3)
                        vCountAlertasLimiteExcedido++;
                    if (alertas.getCodigo() == 3.1)
                        vCountAlertasSaldoInsuficiente++;
                }
                if (vCountAlertasLimiteExcedido > 0) {
                    UtilAlertas.alertaBasicoUiThread(getActivity(), getString(R.string.atencao),
                            "Limite de cr\u00e9dito do cliente excedido.", android.R.attr.alertDialogIcon,
                            null, null, "OK", null);
                }
                if (vCountAlertasSaldoInsuficiente > 0) {
                    UtilAlertas.alertaBasicoUiThread(getActivity(), getString(R.string.atencao),
                            "O Saldo da Conta Corrente \u00e9 insuficiente", android.R.attr.alertDialogIcon,
                            null, null, "OK", null);
                }
            } catch (Exception ex) {
                vErrorMessage = ex.getMessage();
            } finally {
                // Both spinners are refreshed whatever the outcome, so they show what the order
                // actually holds.
                vSpinnersToUpdate = vSpinnersToUpdate | 8 | 16; /* Spinner do Plano de Pagamento ; Spinner da Cobrança */

            }

            // The result is copied into a final local so the Runnable below can read it.
            final boolean finalVAlterouCobranca = vAlterouCobranca;
                getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The supplier is reloaded only when AlterarCobranca reported a change. Card
                    // data is reloaded every time, even after an error.
                    if (finalVAlterouCobranca) {
                        carregaSupplier();
                    }
                    carregaDadosCartaoCredito();
                }
            });

            return vResultCobranca;
        }

        /**
         * Produces progress text such as "Recalculando produtos...  3 de 10" for atual "3" and
         * total "10".
         */
        public void updateProgress(String atual, String total) {
            publishProgress("Recalculando produtos...  " + atual + " de " + total);
        }

    }
}
