/*
 * Confirmation listener that reopens the captured budget. On any button it calls AbrirOrcamento on
 * the this$3 listener with val$oOrcamento and the flag true.
 */
package selratia.android.activities;

import android.content.DialogInterface;

import selratia.android.Entity.Pedido;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$6 implements DialogInterface.OnClickListener {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 this$3;
    /**
     * The budget is fixed when the listener is built, so the click acts on the order chosen then,
     * not on any later selection.
     */
    public final Pedido val$oOrcamento;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$6(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener, Pedido pedido) {
        this.this$3 = listener;
        this.val$oOrcamento = pedido;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1._$$Nest$mAbrirOrcamento(this.this$3, this.val$oOrcamento, true);
    }
}
