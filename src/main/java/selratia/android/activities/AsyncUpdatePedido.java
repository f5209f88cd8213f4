package selratia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Critica;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.enums.TipoPesquisaPedidoEnum;

/**
 * Runs an operation of the order list's long-press menu on a copy of the order. OPER_BLOQUEAR
 * saves the status the menu set on the copy, OPER_REENVIAR sets it back to Pendente so the next
 * sync sends it again, and OPER_DUPLICAR opens ActConsultaPedidoDuplicar. The checks and the
 * update run off the UI thread; a refusal comes back as the message shown in onPostExecute.
 */
public class AsyncUpdatePedido extends AsyncTask<Void, Void, String> {

    private final ActConsultaPedidoListagem listagem;
    private final Pedido pedido;
    private final Activity activity;
    private final ActConsultaPedidoListagem.EnumTipoOperacao operacao;
    private final boolean pedidos, garantias;

    public AsyncUpdatePedido(ActConsultaPedidoListagem listagem, Pedido pedido, Activity activity, ActConsultaPedidoListagem.EnumTipoOperacao operacao) {
        this.listagem = listagem;
        this.pedido = pedido;
        this.activity = activity;
        this.operacao = operacao;
        this.pedidos = listagem.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos);
        this.garantias = listagem.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias);
    }

    @Override
    protected void onPreExecute() {
        App.ProgressDialogShow(activity, "Atualizando. Aguarde...");
    }

    @Override
    protected String doInBackground(Void... params) {
        switch (operacao) {
            case OPER_DUPLICAR:
                // Routine 400, option 6 must be granted to duplicate.
                return App.getUsuario().CheckIfAccessIsGranted(400, 6) ? null : "Você não possui permissão para duplicar pedidos.";
            case OPER_REENVIAR:
                String recusa = validarReenvio();
                if (recusa != null) return recusa;
                pedido.getStatus().setValor(StatusEnvioEnum.Pendente);
                break;
            default:
                // Pedido.setStatusPedido keeps a sent order's status and has already told the
                // user why, so nothing is saved.
                if (pedido.getStatus().getValor() == StatusEnvioEnum.Enviado) return "";
                break;
        }
        Pedidos ns = new Pedidos();
        // Pedidos and Garantias update the order status, every other search the quote status.
        if (pedidos || garantias) {
            ns.atualizarStatus(pedido.getNumPedido(), pedido.getStatus().getValor().getCodigo());
        } else {
            ns.atualizarStatusOrcamento(pedido.getNumPedido(), pedido.getStatus().getValor().getCodigo());
        }
        ns.Dispose();
        return null;
    }

    /**
     * The resend rules: price authorizations, card pre-authorization, routine 400 option 5,
     * PODE_EDITAR_ORCAMENTO and invoiced orders. The order is reloaded for the card checks.
     */
    private String validarReenvio() {
        Critica.TipoCritica critica = pedido.getUltimaCritica() == null ? null : pedido.getUltimaCritica().getTipo();
        if (pedidos && (critica == Critica.TipoCritica.AguardandoAutorizacaoPreco || critica == Critica.TipoCritica.AutorizacaoPrecoNegada || critica == Critica.TipoCritica.AutorizacaoPrecoAceita)) {
            return "Não é permitido reenviar pedidos com solicitação de autorização de preço.";
        }
        Pedidos ns = new Pedidos();
        Pedido carregado;
        try {
            carregado = pedidos || garantias ? ns.carregarPedido(pedido.getNumPedido(), false, pedido.getNumPedido()) : ns.carregarOrcamento(pedido.getNumPedido(), false);
        } catch (BLLGeneralException ex) {
            return ex.getMessage();
        } finally {
            ns.Dispose();
        }
        if (listagem.isPedidoFeitoComCartaoEhNaoTemPreAutorizacao(carregado)) {
            return "Pedido não foi gerado Pré autorização do cartão credito, não é possível alterar o status do mesmo ate que seja realizado uma pré autorização!!!!";
        }
        if (listagem.isPedidoFeitoComCartaoEhTemPreAutorizacao(carregado) && carregado.getStatus().getValor() == StatusEnvioEnum.Bloqueado) {
            return "Pedido com cartão de crédito bloqueado, verifique se a Pré autorização foi cancelada. Não é possível alterar o status do mesmo!!!!";
        }
        if (pedidos && pedido.getStatus().getValor() == StatusEnvioEnum.Enviado && App.getUsuario().CheckIfAccessIsGranted(400, 5)) {
            return "Você não possui permissão para reenviar pedidos.";
        }
        if (!pedidos && !garantias && !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PODE_EDITAR_ORCAMENTO", true)) {
            return "Orçamento já enviado para o servidor. Não é possível reenviá-lo.";
        }
        if (pedido.getPosicao().getValor() == PosicaoPedidoEnum.Faturado) {
            return "Você não pode reenviar um pedido já faturado.";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String recusa) {
        App.ProgressDialogDismiss(activity);
        if (recusa != null) {
            if (!recusa.isEmpty()) App.showSimpleAlert(activity, activity.getString(R.string.label_atencao), recusa);
        } else if (operacao == ActConsultaPedidoListagem.EnumTipoOperacao.OPER_DUPLICAR) {
            Intent intent = new Intent(activity, ActConsultaPedidoDuplicar.class);
            intent.putExtra("NUMDOC", pedido.getNumPedido());
            intent.putExtra("TIPODOC", pedidos ? "PD" : "OR");
            // "N" opens a plain copy; TrocarPedidoClienteAsync sends "S".
            intent.putExtra("TROCAR_CLIENTE", "N");
            activity.startActivity(intent);
        } else {
            // The list is reloaded so the row shows its new status.
            listagem.AtualizarLista();
            Toast.makeText(activity, String.format("%s alterado com sucesso!", pedidos ? "Pedido" : garantias ? "Garantia" : "Orçamento"), Toast.LENGTH_LONG).show();
        }
    }
}
