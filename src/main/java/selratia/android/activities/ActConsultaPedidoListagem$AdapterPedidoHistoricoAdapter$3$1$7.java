/*
 * Background thread that reloads a saved budget as a fresh, editable order and opens ActPedido. It
 * first makes sure App has a representative and a freshly built product filter. It then loads the
 * order by number through Pedidos, resets its status and position, and swaps its filial, sale
 * type, payment plan, charge and carriers for the matching objects from its own available lists.
 * Budget-origin orders also store duplication data in shared preferences. Any exception is handed
 * to the $7$1 runnable on the UI thread, which closes the progress dialog and shows the message.
 */
package selratia.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.MarcasProdutos;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.User;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.Search;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$7 extends Thread {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 this$3;
    public final Pedido val$oOrcamento;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$7(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener, Pedido pedido) {
        this.this$3 = listener;
        this.val$oOrcamento = pedido;
    }

    @Override
    public void run() {
        try {
            User meuUser = App.getUsuario();
            // The representative is looked up by the logged-in user's RCA id only when App has
            // none; an existing one is kept unchanged.
            if (App.getRepresentante() == null) {
                Representantes rps = new Representantes();
                App.setRepresentante(rps.ObterRepresentante(meuUser.getRcaId()));
                rps.Dispose();
            }
            // Installing a new Search drops any earlier product filter before its options are set
            // from the user's access and from configuration.
            App.setFiltroProdutos(new Search());
            App.getFiltroProdutos().setSomenteProdComEstoque(meuUser.CheckIfAccessIsGranted(200, 6));
            // Only the exact value S turns these options on; any other value, including the N
            // passed in, leaves them off.
            App.getFiltroProdutos().setSomenteProdAcimaGiroMedio(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S"));
            App.getFiltroProdutos().setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));
            App.getFiltroProdutos().setFiltroPorDeptoAtivo(false);
            App.getFiltroProdutos().setFiltroPorSecaoAtivo(false);
            App.getFiltroProdutos().setFiltroPorFornecedorAtivo(false);
            Pedidos ns = new Pedidos();
            Pedido pedido;
            try {
                // Dispose sits in finally, so the Pedidos instance is released even when
                // carregarOrcamento throws; that exception still reaches the outer catch.
                pedido = ns.carregarOrcamento(this.val$oOrcamento.getNumPedido(), true);
                // The budget-origin flag is copied from the captured row onto the loaded order
                // only when true; otherwise the loaded value stays.
                if (this.val$oOrcamento.isOrigemOrcamento()) {
                    pedido.setOrigemOrcamento(true);
                }
            } finally {
                ns.Dispose();
            }
            StatusEnvio status = new StatusEnvio();
            // Whatever status and position were saved, the copy always starts as pending to send
            // and released.
            status.setValor(StatusEnvioEnum.Pendente);
            pedido.setStatus(status);
            PosicaoPedido posicao = new PosicaoPedido();
            posicao.setValor(PosicaoPedidoEnum.Liberado);
            pedido.setPosicao(posicao);
            // Rebind the order's references to the matching instances of the available lists
            for (Filial f : pedido.getFiliaisDisponiveis()) {
                // When no available entry matches, the loop changes nothing and the order keeps
                // the instance it was loaded with; the same holds for the loops below.
                if (f.getCodigo().equals(pedido.getFilial().getCodigo())) {
                    pedido.setFilial(f);
                    break;
                }
            }
            for (TipoVenda tp : pedido.getTiposVendaDisponiveis()) {
                if (tp.getCodigo() == pedido.getTipoVenda().getCodigo()) {
                    pedido.setTipoVenda(tp);
                    break;
                }
            }
            for (PlanoPagamento pp : pedido.getPlanosPagamentoDisponiveis()) {
                if (pp.getCodigo() == pedido.getPlanoPagamento().getCodigo()) {
                    pedido.setPlanoPagamento(pp);
                    break;
                }
            }
            // A null charge list skips rebinding. A match also needs the order's charge code to be
            // non-null, so a charge without a code is left as loaded.
            if (pedido.getCobrancasDisponiveis() != null) {
                for (Cobranca cob : pedido.getCobrancasDisponiveis()) {
                    if (pedido.getCobranca().getCodigo() != null && cob.getCodigo().equals(pedido.getCobranca().getCodigo())) {
                        pedido.setCobranca(cob);
                        break;
                    }
                }
            }
            // The redespacho carrier is checked only inside this branch, so an order with a
            // redespacho carrier but no dispatch carrier keeps both as loaded.
            if (pedido.getTransportadoraDespacho() != null) {
                for (Transportadora trd : pedido.getTransportadorasDisponiveis()) {
                    // Available carriers with a null code are skipped rather than compared.
                    if (trd.getCodigo() != null && trd.getCodigo().equals(pedido.getTransportadoraDespacho().getCodigo())) {
                        pedido.setTransportadoraDespacho(trd);
                        break;
                    }
                }
                if (pedido.getTransportadoraRedespacho() != null) {
                    for (Transportadora trd2 : pedido.getTransportadorasDisponiveis()) {
                        if (trd2.getCodigo() != null && trd2.getCodigo().equals(pedido.getTransportadoraRedespacho().getCodigo())) {
                            pedido.setTransportadoraRedespacho(trd2);
                            break;
                        }
                    }
                }
            }
            if (this.val$oOrcamento.isOrigemOrcamento()) {
                MarcasProdutos linhasDuplicador = new MarcasProdutos();
                // The order number is narrowed to int here and below; a number above
                // Integer.MAX_VALUE wraps, for example 2147483648 becomes -2147483648.
                int posicaoMarca = linhasDuplicador.BuscarMarcaDuplic((int) pedido.getNumPedido());
                SharedPreferences.Editor prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", 0).edit();
                prefs.putInt("posicaomarca", posicaoMarca);
                prefs.putInt("numpedantigoduplic", (int) pedido.getNumPedido());
                prefs.putBoolean("orcamento", true);
                // commit writes synchronously, so the brand position, old order number and budget
                // flag are stored before the order screen is started below.
                prefs.commit();
            }
            // App holds the order and the configured flag before the dialog is dismissed and
            // ActPedido is started.
            App.setPedido(pedido);
            App.setPedidoConfigurado(Boolean.valueOf(true));
            App.ProgressDialogDismiss(this.this$3.this$2.this$1.activity);
            // The activity is started from this worker thread; only the error path is posted to
            // the UI thread.
            this.this$3.this$2.this$1.activity.startActivity(new Intent(this.this$3.this$2.this$1.activity, ActPedido.class));
        } catch (Exception ex) {
            // Failures from any step above land here, including loading, rebinding and
            // preferences. The progress dialog is then closed by the posted runnable.
            this.this$3.this$2.this$1.activity.runOnUiThread(new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$7$1(this, ex));
        }
    }
}
