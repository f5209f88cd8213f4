package selratia.android.fragments;

import android.content.DialogInterface;

/**
 * "Sim" answer: runs the task again with insertion forced and quantity summing on, reusing the
 * products already found in the order.
 */
class FragPedidoTabela$1AsyncInclusaoMultiSelect$1 implements DialogInterface.OnClickListener {
    public final FragPedidoTabela$1AsyncInclusaoMultiSelect asyncTask;

    public FragPedidoTabela$1AsyncInclusaoMultiSelect$1(FragPedidoTabela$1AsyncInclusaoMultiSelect asyncTask) {
        this.asyncTask = asyncTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (new FragPedidoTabela$1AsyncInclusaoMultiSelect(this.asyncTask.tabela, true, true, this.asyncTask.produtosJaInseridosNoPedido)).execute(new Void[0]);
    }
}
