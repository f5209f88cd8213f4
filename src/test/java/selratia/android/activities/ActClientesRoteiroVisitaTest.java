package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.alamkanak.weekview.WeekViewEvent;

import java.util.Calendar;

import org.joda.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * The visit route, the justification of a visit without a sale, and a visit brought forward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ActClientesRoteiroVisitaTest {

    @Before
    public void instalar() {
        DadosClientes.instalar();
        DadosClientes.cliente(10, "MERCADO ALFA");
        DadosClientes.cliente(11, "PADARIA BETA");
        DadosClientes.compromisso(1, 10, 0);
        DadosClientes.compromisso(2, 11, 1);
    }

    /** Long-presses the visit of the client, dias from today, on the route's calendar, and picks the operation. */
    static void operacao(ActClientesRoteiroVisita tela, int cliente, int dias, int operacao) throws Exception {
        Calendar inicio = Calendar.getInstance();
        inicio.add(Calendar.DAY_OF_MONTH, dias);
        inicio.set(Calendar.HOUR_OF_DAY, 9);
        inicio.set(Calendar.MINUTE, 0);
        Calendar fim = (Calendar) inicio.clone();
        fim.set(Calendar.HOUR_OF_DAY, 10);
        tela.mWeekView.getEventLongPressListener().onEventLongPress(new WeekViewEvent(cliente, "", inicio, fim), new RectF());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, operacao, operacao);
        DadosClientes.esperar();
    }

    @Test
    public void justificaAVisitaSemVenda() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSMOTNAOCOMPRA (CODMOTIVO, DESCRICAO) VALUES (3, 'LOJA FECHADA')");
        ActClientesRoteiroVisita tela = Robolectric.buildActivity(ActClientesRoteiroVisita.class).setup().get();
        DadosClientes.esperar();
        assertEquals(1, tela.mWeekView.getNumberOfVisibleDays());
        operacao(tela, 10, 0, 1);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(tela).getNextStartedActivity();
        ActClientesJustificaNaoCompra justificativa = Robolectric.buildActivity(ActClientesJustificaNaoCompra.class, intent).setup().get();
        DadosClientes.esperar();
        justificativa.findViewById(R.id.btnSalvar).performClick();
        assertTrue(DadosClientes.dialogo().contains("Informe o motivo da visita."));
        ((Spinner) justificativa.findViewById(R.id.spinnerMotivo)).setSelection(1);
        justificativa.findViewById(R.id.btnSalvar).performClick();
        DadosClientes.esperar();
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().contains("Justificativa Salva com Sucesso!"));
        assertEquals("10 3 1", BaseDeTeste.consultar("SELECT CODCLI || ' ' || CODMOTIVO || ' ' || CODCOMPROMISSO FROM MXSVISITAS"));
    }

    @Test
    public void antecipaAVisitaDeAmanha() throws Exception {
        ActClientesRoteiroVisita tela = Robolectric.buildActivity(ActClientesRoteiroVisita.class).setup().get();
        DadosClientes.esperar();
        operacao(tela, 11, 1, 2);
        assertTrue(DadosClientes.dialogo().contains("Você não possui permissão para antecipar compromissos."));

        DadosClientes.permitir(202, 5);
        tela = Robolectric.buildActivity(ActClientesRoteiroVisita.class).setup().get();
        DadosClientes.esperar();
        operacao(tela, 11, 1, 2);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DadosClientes.dialogo().contains("Antecipação de compromisso concluida com sucesso!"));
        assertEquals("1", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSCOMPROMISSOSALT WHERE CODCOMPROMISSO = 2 AND TIPO = 2 AND date(DTINICIO) = date('now', 'localtime')"));
    }

    /** The route's date may go back BLOQ_RETRO_DIAS_ROTEIRO days from today, and no further. */
    @Test
    public void dataDoRoteiroVoltaSoOsDiasPermitidos() throws Exception {
        DadosClientes.configurar("BLOQ_RETRO_DIAS_ROTEIRO", "3");
        ActClientesRoteiroVisita tela = Robolectric.buildActivity(ActClientesRoteiroVisita.class).setup().get();
        DadosClientes.esperar();
        tela.mWeekView.draw(new Canvas(Bitmap.createBitmap(360, 800, Bitmap.Config.ARGB_8888))); // the calendar loads its months
        LocalDate limite = LocalDate.now().minusDays(3);
        tela.mDateSetListener.onDateSet(null, limite.getYear(), limite.getMonthOfYear() - 1, limite.getDayOfMonth());
        assertFalse(DadosClientes.dialogo().toString(), DadosClientes.dialogo().toString().contains("Data incorreta"));
        LocalDate antes = limite.minusDays(1);
        tela.mDateSetListener.onDateSet(null, antes.getYear(), antes.getMonthOfYear() - 1, antes.getDayOfMonth());
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().toString().contains("Data incorreta"));
    }

    /** Back from justifying a visit of the picked date, the route shows that date again, not today. */
    @Test
    public void justificativaVoltaADataEscolhida() throws Exception {
        DadosClientes.permitir(202, 4);
        ActClientesRoteiroVisita tela = Robolectric.buildActivity(ActClientesRoteiroVisita.class).setup().get();
        DadosClientes.esperar();
        LocalDate amanha = LocalDate.now().plusDays(1);
        tela.mDateSetListener.onDateSet(null, amanha.getYear(), amanha.getMonthOfYear() - 1, amanha.getDayOfMonth());
        DadosClientes.esperar();
        tela.mWeekView.draw(new Canvas(Bitmap.createBitmap(360, 800, Bitmap.Config.ARGB_8888))); // the calendar loads its months
        operacao(tela, 11, 1, 1);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_OK, null);
        DadosClientes.esperar();
        assertEquals(amanha.getDayOfMonth() + "/" + amanha.getMonthOfYear() + "/" + amanha.getYear() + " ",
                ((TextView) tela.findViewById(R.id.txtDataRoteiroVisita)).getText().toString());
    }

    /** A date refused for the limit is not the one that the route shows back from a justification. */
    @Test
    public void dataRecusadaNaoVoltaDepoisDaJustificativa() throws Exception {
        DadosClientes.configurar("BLOQ_RETRO_DIAS_ROTEIRO", "3");
        DadosClientes.permitir(202, 4);
        ActClientesRoteiroVisita tela = Robolectric.buildActivity(ActClientesRoteiroVisita.class).setup().get();
        DadosClientes.esperar();
        LocalDate antes = LocalDate.now().minusDays(4);
        tela.mDateSetListener.onDateSet(null, antes.getYear(), antes.getMonthOfYear() - 1, antes.getDayOfMonth());
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().toString().contains("Data incorreta"));
        operacao(tela, 10, 0, 1);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_OK, null);
        DadosClientes.esperar();
        LocalDate hoje = LocalDate.now();
        assertEquals(hoje.getDayOfMonth() + "/" + hoje.getMonthOfYear() + "/" + hoje.getYear() + " ",
                ((TextView) tela.findViewById(R.id.txtDataRoteiroVisita)).getText().toString());
    }

    @Test
    public void adiaAVisitaDeHojeAteOPrazo() throws Exception {
        ActClientesRoteiroVisita tela = Robolectric.buildActivity(ActClientesRoteiroVisita.class).setup().get();
        DadosClientes.esperar();
        operacao(tela, 10, 0, 3);
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate depois = LocalDate.now().plusDays(2);
        data.updateDate(depois.getYear(), depois.getMonthOfYear() - 1, depois.getDayOfMonth());
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DadosClientes.esperar();
        assertTrue(DadosClientes.dialogo().toString(), DadosClientes.dialogo().contains("Data incorreta"));

        LocalDate amanha = LocalDate.now().plusDays(1);
        data.updateDate(amanha.getYear(), amanha.getMonthOfYear() - 1, amanha.getDayOfMonth());
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DadosClientes.esperar();
        assertEquals("1", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSCOMPROMISSOSALT WHERE CODCOMPROMISSO = 1 AND TIPO = 1 AND date(DTINICIO) = ?", amanha.toString()));
        assertEquals("999", BaseDeTeste.consultar("SELECT CODMOTIVO FROM MXSVISITAS WHERE CODCLI = 10"));
    }
}
