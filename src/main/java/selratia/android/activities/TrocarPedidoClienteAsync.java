package selratia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.enums.TipoPesquisaPedidoEnum;

/**
 * The order list's "Trocar Cliente": reloads the order off the UI thread and, when the client may
 * still be swapped, opens ActConsultaPedidoDuplicar with TROCAR_CLIENTE "S". Card orders and
 * orders already sent (a known position, or present in the order history) are refused.
 */
public class TrocarPedidoClienteAsync extends AsyncTask<Void, Void, String> {

    private final ActConsultaPedidoListagem listagem;
    private final Pedido pedido;
    private final Activity activity;

    public TrocarPedidoClienteAsync(ActConsultaPedidoListagem listagem, Pedido pedido, Activity activity, ActConsultaPedidoListagem.EnumTipoOperacao operacao) {
        this.listagem = listagem;
        this.pedido = pedido;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        App.ProgressDialogShow(activity, "Carregando pedido. Aguarde...");
    }

    @Override
    protected String doInBackground(Void... params) {
        Pedidos pedidos = new Pedidos();
        try {
            Pedido carregado = pedidos.carregarPedido(pedido.getNumPedido(), false, pedido.getNumPedido());
            // Any card order, with or without pre-authorization, is refused a client swap.
            if (listagem.isPedidoFeitoComCartaoEhTemPreAutorizacao(carregado) || listagem.isPedidoFeitoComCartaoEhNaoTemPreAutorizacao(carregado)) {
                return "Não é permitido realizar a Troca de Cliente para o pedido com cobrança do tipo Cartão de Crédito! Favor realizar novo pedido para o cliente desejado.";
            }
            if (pedido.getPosicao().getValor() != PosicaoPedidoEnum.Desconhecido || pedidos.existePedidoNaHistoricoPedC(pedido.getNumPedidoWinthor())) {
                return "Não é possível realizar a troca de cliente em um pedido ja enviado.";
            }
            return null;
        } catch (BLLGeneralException ex) {
            return ex.getMessage();
        } finally {
            pedidos.Dispose();
        }
    }

    @Override
    protected void onPostExecute(String recusa) {
        App.ProgressDialogDismiss(activity);
        if (recusa != null) {
            App.showSimpleAlert(activity, "Alerta", recusa);
            return;
        }
        Intent intent = new Intent(activity, ActConsultaPedidoDuplicar.class);
        intent.putExtra("NUMDOC", pedido.getNumPedido());
        intent.putExtra("TIPODOC", listagem.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "PD" : "OR");
        intent.putExtra("TROCAR_CLIENTE", "S");
        activity.startActivity(intent);
    }
}
