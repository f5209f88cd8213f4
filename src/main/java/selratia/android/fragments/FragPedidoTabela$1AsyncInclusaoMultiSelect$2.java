package selratia.android.fragments;

import android.content.DialogInterface;

import androidx.collection.LongSparseArray;

/**
 * "Não" answer: runs the task again with insertion forced, no summing and an empty map, so the
 * typed quantity is used alone.
 */
class FragPedidoTabela$1AsyncInclusaoMultiSelect$2 implements DialogInterface.OnClickListener {
    public final FragPedidoTabela$1AsyncInclusaoMultiSelect asyncTask;

    public FragPedidoTabela$1AsyncInclusaoMultiSelect$2(FragPedidoTabela$1AsyncInclusaoMultiSelect asyncTask) {
        this.asyncTask = asyncTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (new FragPedidoTabela$1AsyncInclusaoMultiSelect(this.asyncTask.tabela, true, false, new LongSparseArray())).execute(new Void[0]);
    }
}
