package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.R;
import selratia.android.fragments.FragRepresentanteResumo;

/** J41: the rep's summary of the month, net of returns when the setting says so. */
@RunWith(RobolectricTestRunner.class)
public class ActRepresentantesTest {

    @Test
    public void resumoDoMesMostraAVendaLiquidaDasDevolucoes() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('CRITERIOVENDAFDEDUZIRDEV', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSRESUMOVENDAS (CODUSUARIO, TIPO, VLVENDATRANSMITIDA, VLVENDAFATURADA, VLDEVOL) VALUES (?, '1', 1500, 1000, 100)", BaseDeTeste.USUARIO);
        BaseDeTeste.executar("INSERT INTO MXSRESUMOVENDAS (CODUSUARIO, TIPO, VLVENDATRANSMITIDA, VLVENDAFATURADA, VLDEVOL) VALUES (?, '2', 700, 700, 0)", BaseDeTeste.USUARIO);
        ActRepresentantes representantes = Robolectric.buildActivity(ActRepresentantes.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragRepresentanteResumo resumo = (FragRepresentanteResumo) representantes.listaDeAbas.get(0);
        assertEquals(App.currencyFormat.format(1500), ((TextView) resumo.getView().findViewById(R.id.textViewVendaTransmitida)).getText().toString());
        assertEquals(App.currencyFormat.format(900), ((TextView) resumo.getView().findViewById(R.id.textViewVendaLiquida)).getText().toString());
    }
}
