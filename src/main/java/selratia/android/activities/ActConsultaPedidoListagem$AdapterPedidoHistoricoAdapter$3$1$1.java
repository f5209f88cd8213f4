/*
 * Click handler that opens the client map. It follows the this$3 chain up to the outer activity
 * this$0, builds an Intent for ActClientesMapa and starts it from that activity.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$1 implements DialogInterface.OnClickListener {
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 this$3;

    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$1(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener) {
        this.this$3 = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent mapaGps = new Intent(this.this$3.this$2.this$1.this$0, ActClientesMapa.class);
        // The OPERATION extra is the only data the new screen receives, so the key and its exact
        // string value must match what that screen reads.
        mapaGps.putExtra("OPERATION", "SHOW_MAP_GPS_EDGE");
        this.this$3.this$2.this$1.this$0.startActivity(mapaGps);
    }
}
