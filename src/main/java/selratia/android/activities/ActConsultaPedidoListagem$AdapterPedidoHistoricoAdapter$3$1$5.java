/*
 * Opens an external access link for the order. The clicked index picks a LinkAcessoExterno from
 * this$1.linksDeAcessoExterno, and its URL goes to Integracoes.abrirUrl with a Bundle holding the
 * order's local and ERP numbers.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import selratia.android.BLL.Integracoes;
import selratia.android.Entity.LinkAcessoExterno;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$5 implements DialogInterface.OnClickListener {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 this$3;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$5(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener) {
        this.this$3 = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        bundle.putLong("numped", this.this$3.this$2.val$oPedido.getNumPedido());
        bundle.putLong("numpedwinthor", this.this$3.this$2.val$oPedido.getNumPedidoERP());
        // which is used directly as a list index, so the dialog's items must be listed in the same
        // order as linksDeAcessoExterno; an index outside that list fails in get.
        Integracoes.abrirUrl(this.this$3.this$2.this$1.this$0, ((LinkAcessoExterno) this.this$3.this$2.this$1.linksDeAcessoExterno.get(which)).getUrl(), bundle);
    }
}
