package selratia.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import java.util.Arrays;
import java.util.List;
import norvavan.android.Util.Log;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilFuncoes;

public class FragPedidoCabecalho extends FragAba implements IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    public Pedido pedido;
    public Activity oCurrentActivity;

    /*SPINNERS*/
    public Spinner spinnerFilial;
    public Spinner spinnerCobranca;
    public Spinner spinnerPlanoPagto;
    public Spinner spinnerFilialNF;


    public CheckBox fragCabecalhoCardviewChkPedidoComplementar;
    public TextView fragCabecalhoCardviewTxtPedidoComplementar;

    public final void exibirPedidosDoCliente() {
        Pedidos pedidos = new Pedidos();
        List<Pair<Long, Long>> listaPedidos = null;
        listaPedidos = pedidos.getPedidosDoClienteString(String.valueOf( pedido.getCliente().getCodigo() ));
        pedidos.Dispose();



        /*aqui exibe a lista de pedidos e direciona a classe para marcar o pedido em uso para complementar*/

        String[] listaString = new String[listaPedidos.size()];
        // An empty result still shows one placeholder row, so the dialog is never blank.
        if(listaPedidos.size() == 0){
            listaString = new String[] {"Nenhum Pedido encontrado"};
        } else {
            int i = 0;
            for (Pair<Long, Long> codigoPedido : listaPedidos) {
                // Arrays.toString wraps the single text in brackets, which the replace calls strip
                // again, so the pair (12, 345) shows as "Nº RCA/ERP: 12 / 345".
                listaString[i] = Arrays.toString(new String[] {"Nº RCA/ERP: " +  codigoPedido.first + " / " +  codigoPedido.second }).replace("[", "").replace("]", "");
                i++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setIcon(R.drawable.ic_informacao);
        builder.setTitle("Selecionar Pedido");
        builder.setItems(listaString, getListenerPedidoComplementar(listaPedidos));
        builder.show();
    }

    public final DialogInterface.OnClickListener getListenerPedidoComplementar(final List<Pair<Long, Long>> codigoPedidosHistorico){
        DialogInterface.OnClickListener  onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap on the placeholder row is ignored because the list is empty. Otherwise
                // "which" matches the list index, since the rows were built in list order.
                if(codigoPedidosHistorico != null && codigoPedidosHistorico.size() > 0){
                    marcarPedidoSelecionado(codigoPedidosHistorico.get(which).first.toString(), codigoPedidosHistorico.get(which).second.toString());
                    // Alerts are recalculated only after the parent order's data has been copied
                    // into the current order.
                    validarAlertas( );
                }
            }
        };
        return onClickListener;
    }

    public final void marcarPedidoSelecionado(String codigoRca, String numeroPedidoErp) {

        // An RCA code that fails the long check clears any complementary link, and nothing is
        // loaded.
        if(!UtilFuncoes.longValido(codigoRca)){
            zerarViewsEhDadosDoPedidoComplementar();
            return;
        }

        Pedidos oPedidoBll;
        UtilFuncoes.toLong(codigoRca);
        Pedido pedidoSelecionado = null;
        Long numeroPedidoERP = UtilFuncoes.toLong(numeroPedidoErp);
        oPedidoBll = new Pedidos();
        try {
            pedidoSelecionado = oPedidoBll.carregarPedidoDoHistorico(numeroPedidoERP, null);
            if (pedidoSelecionado == null)
                pedidoSelecionado = oPedidoBll.carregarPedido(numeroPedidoERP, false, pedidoSelecionado.getNumPedidoERP());//pedido não enviado
            if(pedidoSelecionado != null){
                // The current order takes its opening date from the selected parent.
                pedido.setDataAberturaPedido(pedidoSelecionado.getDataAberturaPedido());
                fragCabecalhoCardviewTxtPedidoComplementar.setText(codigoRca);
                marcarInformacoesDoPaiDoPedidoComplementarNoPedidoAtual(pedidoSelecionado, UtilFuncoes.toLong(codigoRca));
            }
        }
        catch (BLLGeneralException e) {
            Log.i("FALHA PEDIDO COMPLEMENTAR 0.0:", e.getMessage());
            zerarViewsEhDadosDoPedidoComplementar();
        }
        finally {
            // Dispose runs on success and after a BLLGeneralException alike.
            oPedidoBll.Dispose();
        }
    }

    public final void marcarPedidoComoComplementar(boolean entregaFutura) {
        pedido.setPedidoComplementar(entregaFutura);
    }

    public final void validarExibicaoTextViewPedidoComplementar(boolean entregaFutura) {
        // The complementary text view is shown only while the flag is true.
        if(entregaFutura  ) {
            fragCabecalhoCardviewTxtPedidoComplementar.setVisibility(View.VISIBLE);
        }
        else {

            fragCabecalhoCardviewTxtPedidoComplementar.setVisibility(View.GONE);
        }
    }

    public final void habilitarCheckboxPedidoComplementar(boolean habilitar) {
        if(fragCabecalhoCardviewChkPedidoComplementar != null) {
            // Disabling the checkbox also unchecks it. Enabling it keeps its current state.
            fragCabecalhoCardviewChkPedidoComplementar.setChecked(habilitar ? fragCabecalhoCardviewChkPedidoComplementar.isChecked() : false);
            fragCabecalhoCardviewChkPedidoComplementar.setEnabled(habilitar);
        }
    }

    /**
     * A parent is linked only when it is non-null and its code is positive. Charging, payment plan
     * and original charging are inherited from it.
     */
    public final void marcarInformacoesDoPaiDoPedidoComplementarNoPedidoAtual(Pedido pedidoComplementar, long codigoPaiSelecionado) {
        if (pedidoComplementar != null && codigoPaiSelecionado > 0) {
            this.pedido.setCodigoPaiPedidoComplementar(codigoPaiSelecionado);
            this.pedido.setCodigoPaiPedidoERPComplementar(pedidoComplementar.getNumPedido());
            this.pedido.setCobranca(pedidoComplementar.getCobranca());
            this.pedido.setPlanoPagamento(pedidoComplementar.getPlanoPagamento());
            this.pedido.setCobOriginal(pedidoComplementar.getCobOriginal());

            // The spinners are refreshed after the values are set so they show the inherited ones.
            AtualizarSpinner(2);
            AtualizarSpinner(3);

            // The inherited terms are locked against editing.
            spinnerCobranca.setEnabled(false);
            spinnerPlanoPagto.setEnabled(false);
            spinnerFilial.setEnabled(false);
            spinnerFilialNF.setEnabled(false);

        } else {
            spinnerCobranca.setEnabled(true);
            spinnerPlanoPagto.setEnabled(true);
            // Both branch spinners stay disabled in either case.
            spinnerFilial.setEnabled(false);
            spinnerFilialNF.setEnabled(false);
        }
    }

    public final void validarAlertas(  ) {
        Pedidos pedidosBLL;
        pedidosBLL = new Pedidos();
        pedidosBLL.CalcularAlertasPedido(pedido);
        pedidosBLL.Dispose();
    }


}
