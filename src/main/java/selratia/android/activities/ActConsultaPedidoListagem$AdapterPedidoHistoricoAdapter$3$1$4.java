/*
 * Dialog listener for the without-photo choice when sharing a PDF. It clears the captured
 * one-element comFoto flag, then passes the export-type array, search type, flag and captured
 * order to gerarPDFCompartilhamento on the outer activity.
 */
package selratia.android.activities;

import android.content.DialogInterface;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$4 implements DialogInterface.OnClickListener {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 this$3;
    public final boolean[] val$comFoto;
    public final String[] val$TIPO_EXPORTACAO;
    public final char val$tipoPesquisa;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$4(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener, boolean[] comFoto, String[] tipoExportacao, char tipoPesquisa) {
        this.this$3 = listener;
        this.val$comFoto = comFoto;
        this.val$TIPO_EXPORTACAO = tipoExportacao;
        this.val$tipoPesquisa = tipoPesquisa;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Slot 0 of the shared array carries the choice, so it must be written before the call
        // that receives the array.
        this.val$comFoto[0] = false;
        ActConsultaPedidoListagem._$$Nest$mgerarPDFCompartilhamento(this.this$3.this$2.this$1.this$0, this.val$TIPO_EXPORTACAO, this.val$tipoPesquisa, this.val$comFoto, this.this$3.this$2.val$oPedido);
    }
}
