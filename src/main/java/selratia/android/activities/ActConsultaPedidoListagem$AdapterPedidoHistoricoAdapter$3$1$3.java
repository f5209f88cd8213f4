/*
 * Dialog listener for the with-photo choice when sharing a PDF. It holds the captured export-type
 * array, the search type and a one-element comFoto flag. It sets the flag, then hands all of them
 * and the order to gerarPDFCompartilhamento on the outer activity.
 */
package selratia.android.activities;

import android.content.DialogInterface;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$3 implements DialogInterface.OnClickListener {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 this$3;
    public final boolean[] val$comFoto;
    public final String[] val$TIPO_EXPORTACAO;
    public final char val$tipoPesquisa;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$3(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener, boolean[] comFoto, String[] tipoExportacao, char tipoPesquisa) {
        this.this$3 = listener;
        this.val$comFoto = comFoto;
        this.val$TIPO_EXPORTACAO = tipoExportacao;
        this.val$tipoPesquisa = tipoPesquisa;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // comFoto is a one-element array, so writing slot 0 changes the flag for every holder of
        // that same array reference before the PDF is generated.
        this.val$comFoto[0] = true;
        ActConsultaPedidoListagem._$$Nest$mgerarPDFCompartilhamento(this.this$3.this$2.this$1.this$0, this.val$TIPO_EXPORTACAO, this.val$tipoPesquisa, this.val$comFoto, this.this$3.this$2.val$oPedido);
    }
}
