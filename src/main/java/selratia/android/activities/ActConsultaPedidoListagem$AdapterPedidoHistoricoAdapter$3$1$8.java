/*
 * Confirmation listener that changes an order's status. If the row view still holds
 * textViewNumPedido, it sends the captured action code to Pedidos, choosing the order or budget
 * update by the outer activity's search type. It then refreshes the list and shows a toast naming
 * val$tipo.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import selratia.android.BLL.Pedidos;
import selratia.android.R;
import selratia.android.enums.TipoPesquisaPedidoEnum;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$8 implements DialogInterface.OnClickListener {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 this$3;
    public final int val$pCodAcao;
    public final String val$tipo;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$8(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener, int pCodAcao, String tipo) {
        this.this$3 = listener;
        this.val$pCodAcao = pCodAcao;
        this.val$tipo = tipo;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // When the row view has no textViewNumPedido, the click does nothing at all, not even the
        // toast.
        if (((TextView) this.this$3.val$v.findViewById(R.id.textViewNumPedido)) != null) {
            long numPedido = this.this$3.this$2.val$oPedido.getNumPedido();
            Pedidos ns = new Pedidos();
            // Pedidos and Garantias searches use atualizarStatus; every other search type updates
            // the budget status instead.
            if (this.this$3.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) || this.this$3.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                ns.atualizarStatus(numPedido, this.val$pCodAcao);
            } else {
                ns.atualizarStatusOrcamento(numPedido, this.val$pCodAcao);
            }
            ns.Dispose();
            this.this$3.this$2.this$1.this$0.AtualizarLista();
            // The toast joins tipo to a fixed success phrase, for example Pedido alterado com
            // sucesso! for tipo Pedido; length 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.this$3.this$2.this$1.activity, String.format("%s alterado com sucesso!", new Object[]{this.val$tipo}), 1).show();
        }
    }
}
