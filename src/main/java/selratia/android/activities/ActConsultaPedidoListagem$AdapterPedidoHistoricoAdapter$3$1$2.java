/*
 * Click handler that passes the order captured as this$2.val$oPedido to the outer activity's
 * exportarPedidos. It ignores both the dialog and the button index, so any button wired to it
 * exports the same order.
 */
package selratia.android.activities;

import android.content.DialogInterface;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$2 implements DialogInterface.OnClickListener {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 this$3;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$2(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener) {
        this.this$3 = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.this$3.this$2.this$1.this$0.exportarPedidos(this.this$3.this$2.val$oPedido);
    }
}
