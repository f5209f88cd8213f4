/*
 * Shows the user's visit route in a scrollable calendar and lets them act on a single visit: start
 * a new order, justify a visit with no sale, bring a visit forward, or postpone it. Picking a date
 * sets mYear, mMonth and mDay. updateDateDisplay then turns those into vDataRoteiro and
 * vIsCurrentDay and calls CarregarRoteiros, which lists the day's visits on a worker thread and
 * scrolls the calendar to them. Separately, the week view's month loader queries RoteiroVisitas
 * for each month it needs and turns every visit into a colored event. Long-pressing an event finds
 * its visit again and opens the operation menu. calendarVisivel is shared state: the pickers,
 * loads, bring-forward and postpone all write it, and the month loader uses its hour to scroll and
 * then clears it.
 */
package selratia.android.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekViewEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.RoteiroVisita;
import selratia.android.Entity.RoteiroVisitaAlt;
import selratia.android.Entity.User;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.adapters.AdapterCliente;
import selratia.android.dialogs.DialogLegendaCorRoteiro;
import selratia.android.model.TIPO_LEGENDA;
import selratia.android.utilities.ConversorCaracteresEspeciais;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.WeekViewMaxima;

/**
 * Activity that shows the visit route; most fields are public and are read and written by the
 * listeners and worker callbacks declared inside it.
 */
@SuppressWarnings("deprecation")
public class ActClientesRoteiroVisita extends MasterActivity {

    /**
     * Static, so the chosen 1-, 3- or 7-day width is kept by every instance in the same process
     * and is reapplied on each refresh through atualizaDiasWeekView.
     */
    public static int diasVisiveis = 1;
    /**
     * Position the calendar should move to. It is null until something sets it, and the month
     * loader sets it back to null after scrolling to its hour.
     */
    public Calendar calendarVisivel;
    /**
     * Date last shown by updateDateDisplay. It stays null until the first call, restores the
     * picker fields after a refused date, and must be non-null for bring-forward to be allowed.
     */
    public LocalDate vDataRoteiro;
    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog; the "change date" menu
     * passes the literal 0, which is this same id.
     */
    private static final int TIPO_DATA_ATENDIMENTO = 0;
    private static final int TIPO_ADIAMENTO = 1;

    /**
     * Label that updateDateDisplay fills with the selected date; it must be bound before the first
     * call to updateDateDisplay.
     */
    public TextView txtDataVisita;
    public List<RoteiroVisita> alRoteiro = new ArrayList<>();
    public AdapterCliente adapterCliente;
    public WeekViewMaxima mWeekView;
    /**
     * Selected date in Calendar convention: mMonth is zero-based, so each LocalDate built from it
     * adds 1 to the month.
     */
    public int mYear,
            mMonth,
            mDay;
    public Context context = this;
    public Handler handler = new Handler();
    /**
     * Recomputed on every updateDateDisplay; true only when the selected date equals today's
     * device date.
     */
    public boolean vIsCurrentDay = false;
    public boolean vPermiteJustificarClienteForaRota = false;
    public boolean vPermiteAnteciparRoteiros = false;
    /**
     * Postpone window in days, read in onCreate with a default of 1; zero or less makes
     * abrirPopUpAdiarVisita refuse every postponement.
     */
    public int quantidadeMaximaDiasAdiamento = 0;
    /**
     * Visit chosen for postponement. abrirPopUpAdiarVisita sets it before opening the postpone
     * picker, and both that picker's listener and adiarVisita read it.
     */
    public RoteiroVisita visitaSelecionada;
    /**
     * Calendar for "now", taken either from App.getCalendarDoOracle() or from the device,
     * depending on USAR_HORA_BANCO_NO_ROTEIRO; onCreate and every month load replace it.
     */
    public Calendar c;
    public Toolbar toolbar;
    /**
     * Earliest date the route picker accepts. It stays null when BLOQ_RETRO_DIAS_ROTEIRO is
     * negative (default -1), which means there is no lower bound.
     */
    public LocalDate vDtMinima;
    /**
     * Visit that waits while the unlock screen runs, so that a result with request code 7 can
     * bring it forward afterwards.
     */
    public RoteiroVisita roteiroVisitaSelect;
    public boolean vNecessitaPermissaoAntecipacaoRoteiros = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the app-wide state that App.restoreInstanceData reads back in onCreate after the
        // activity is recreated.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.roteirovisita, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the one-day option resets calendarVisivel to now; the 3-day and week options
            // keep whatever value it already holds.
            case R.id.menuRoteiroUmDia:
                diasVisiveis = 1;
                calendarVisivel = Calendar.getInstance();
                atualizaDiasWeekView(diasVisiveis);
                // After the width changes, the view scrolls to 08:00; the next month load may
                // scroll again to the hour in calendarVisivel.
                mWeekView.goToHour(8);
                return true;
            case R.id.menuRoteiro3Dias:
                diasVisiveis = 3;
                atualizaDiasWeekView(3);
                mWeekView.goToHour(8);
                return true;
            case R.id.menuRoteiroSemana:
                diasVisiveis = 7;
                atualizaDiasWeekView(7);
                mWeekView.goToHour(8);
                return true;
            case R.id.menuRoteiroLegendaCor:
                DialogLegendaCorRoteiro.newInstance(TIPO_LEGENDA.ROTEIRO)
                        .show(getSupportFragmentManager(), "TAG_DIALOG_LEGENDA");
                return true;
            // Id 0 is TIPO_DATA_ATENDIMENTO, so this menu entry opens the same route date picker
            // as the button.
            case R.id.menuRoteiroMudarData:
                showDialog(0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * notifyDatasetChanged makes the week view ask the month loader for events again, so this
     * method also serves as the refresh after any visit changes.
     */
    public void atualizaDiasWeekView(int dias) {
        mWeekView.setNumberOfVisibleDays(dias);
        mWeekView.notifyDatasetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate so that App's user and settings are restored before the
        // permission checks below read App.getUsuario().
        App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.clientes_roteiro_visita);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar title is hidden because txtDataVisita shows the selected date instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        supportInvalidateOptionsMenu();
        // The week view is set up before the date fields exist; the month loader reads
        // vDataRoteiro, which updateDateDisplay sets at the end of onCreate.
        carregarWeekView();

        Button btnDataVisita = findViewById(R.id.btnDataRoteiro);
        txtDataVisita = findViewById(R.id.txtDataRoteiroVisita);
        btnDataVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(TIPO_DATA_ATENDIMENTO);
            }
        });

        // Código da funcionalidade de justificar compromissos fora de rota
        vPermiteJustificarClienteForaRota =
                App.getUsuario().CheckIfAccessIsGranted(202, 4);

        // Permission flags are read once here; if the user's access changes while the screen is
        // open, the screen must be reopened to see it.
        vPermiteAnteciparRoteiros =
                App.getUsuario().CheckIfAccessIsGranted(202, 5);


        // Falls back to 1 day when the setting is absent.
        quantidadeMaximaDiasAdiamento = Configuracoes.ObterConfiguracaoInteger(
                OrigemConfiguracoes.SelraTia,
                "DIAS_ADIAMENTO_VISITA",
                1
        );
        // A value of zero or more turns on a lower bound of that many days before today; -1 (the
        // default) leaves the picker unbounded.
        int blockRetroixDias = Configuracoes.ObterConfiguracaoInteger(
                OrigemConfiguracoes.SelraTia,
                "BLOQ_RETRO_DIAS_ROTEIRO",
                -1
        );

        if (Configuracoes
                .ObterConfiguracaoBoolean(
                        OrigemConfiguracoes.SelraTia,
                        "USAR_HORA_BANCO_NO_ROTEIRO",
                        Boolean.FALSE)) {
            // The month loader makes the same choice again, so both places must agree if this
            // setting changes.
            c = App.getCalendarDoOracle();
        } else {
            c = Calendar.getInstance();
        }

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Example: today is the 10th and the setting is 3, so vDtMinima is the 7th; a setting of 0
        // makes today the earliest allowed date.
        if (blockRetroixDias >= 0) {
            vDtMinima = new LocalDate(mYear, mMonth + 1, mDay).minusDays(blockRetroixDias);
        }

        // Read only here and used in AnteciparVisita to decide whether bringing a visit forward
        // needs an unlock request first.
        vNecessitaPermissaoAntecipacaoRoteiros =
                App.getUsuario().CheckIfAccessIsGranted(202, 7);

        // Must stay last, because it needs txtDataVisita and the date fields set above. It sets
        // vDataRoteiro and starts the first load.
        updateDateDisplay();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case TIPO_DATA_ATENDIMENTO:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear,
                        mMonth,
                        mDay);
            case TIPO_ADIAMENTO:
                return new DatePickerDialog(this,
                        dateSetListenerAdiar,
                        mYear,
                        mMonth,
                        mDay);
        }
        return null;
    }

    /**
     * Accepts the picked date when there is no minimum or when it is on or after vDtMinima.
     * Example: with a minimum on the 7th, the 7th is accepted and the 6th is refused.
     */
    public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // The fields are assigned before validation because the accepted branches use them to
            // build the date and to refresh the label.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            if (vDtMinima == null) {
                LocalDate date = new LocalDate(mYear, mMonth + 1, mDay);
                // Points calendarVisivel at midnight of the picked day. updateDateDisplay then
                // reloads, and CarregarRoteiros replaces calendarVisivel with the first visit's
                // start time.
                calendarVisivel = Calendar.getInstance();
                calendarVisivel.setTimeInMillis(date.toDate().getTime());
                atualizaDiasWeekView(diasVisiveis);
                updateDateDisplay();
            } else {
                LocalDate date = new LocalDate(mYear, mMonth + 1, mDay);

                if (vDtMinima.isBefore(date) || vDtMinima.isEqual(date)) {
                    calendarVisivel = Calendar.getInstance();
                    calendarVisivel.setTimeInMillis(date.toDate().getTime());
                    atualizaDiasWeekView(diasVisiveis);
                    updateDateDisplay();
                } else {
                    // The refused date is not kept: the fields go back to the date shown.
                    mYear = vDataRoteiro.getYear();
                    mMonth = vDataRoteiro.getMonthOfYear() - 1;
                    mDay = vDataRoteiro.getDayOfMonth();
                    // Built from Joda's one-based month with no zero padding, so the 7th of June
                    // reads as "7/6/" followed by the year.
                    String dataMinima =
                            vDtMinima.getDayOfMonth() + "/" +
                                    vDtMinima.getMonthOfYear() + "/" +
                                    vDtMinima.getYear() + " ";

                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("Data incorreta");
                    alertDialog.setMessage(
                            "A data está parametrizada com limite de dias." +
                            "\nPor favor insira uma data igual ou superior à : " + dataMinima
                    );
                    alertDialog.show();
                }
            }
        }
    };

    /**
     * Accepts a postponement only within the visit's own day plus quantidadeMaximaDiasAdiamento
     * days, both ends inclusive. Example: visit on the 10th with a limit of 2 accepts the 10th to
     * the 12th and refuses the 9th and 13th.
     */
    public DatePickerDialog.OnDateSetListener dateSetListenerAdiar = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // This local calendar hides the field c; it holds only the selected visit's start,
            // from which both window bounds are taken.
            Calendar c = Calendar.getInstance();
            c.setTime(visitaSelecionada.getDataInicio());
            LocalDate vDataAdiamento = new LocalDate(year, monthOfYear + 1, dayOfMonth);
            LocalDate vDataMinima = new LocalDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            LocalDate vDataFinal = (new LocalDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))).plusDays(quantidadeMaximaDiasAdiamento);

            if (!vDataMinima.isAfter(vDataAdiamento) && !vDataFinal.isBefore(vDataAdiamento)) {
                adiarVisita(vDataAdiamento);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Data incorreta");
                // The string resource receives the two bounds as Date objects, in the order lower
                // then upper, for its format placeholders.
                alertDialog.setMessage(getString(R.string.alerta_periodo_adiamento, vDataMinima.toDate(), vDataFinal.toDate() )
                );
                alertDialog.show();
            }
        }
    };

    /**
     * Request 2 returns from the justification screen and request 7 from the unlock screen; any
     * other code, such as 8 from client details, is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful justification reloads the shown date so the visit's new status
                    // can be displayed.
                    updateDateDisplay();
                }
                break;

            case 7:
                if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
                    // A missing RECID extra gives -1, which skips bringing the visit forward.
                    int recidAlteracao = data.getIntExtra("RECID", -1);

                    if (recidAlteracao != -1) {
                        // Uses the visit stored in roteiroVisitaSelect when the unlock request was
                        // made, not the one currently selected.
                        AnteciparVisitaWork(roteiroVisitaSelect);
                    }
                }
                break;
        }
    }

    /**
     * Lists the day's visits on a worker thread, then posts to handler, which was created with the
     * activity on the main thread. The posted code sets calendarVisivel, scrolls and closes the
     * wait dialog, so the UI work stays on the main thread.
     */
    public final void CarregarRoteiros(final LocalDate pDataRoteiro) {
        App.ProgressDialogShow(ActClientesRoteiroVisita.this,
                getString(R.string.pleasewait));

        new Thread() {
            public void run() {

                final RoteiroVisitas vRoteiroBll;

                vRoteiroBll = new RoteiroVisitas();
                mWeekView.refreshDrawableState();
                // Joda's LocalDate.toString gives the ISO yyyy-MM-dd form, which is the text
                // passed to the listing.
                final List<RoteiroVisita> oRoteiro = vRoteiroBll.ListarRoteiroVisitas(pDataRoteiro.toString());

                vRoteiroBll.Dispose();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With visits, the calendar goes to the start of the first one in the
                        // list; without visits, it goes to midnight of the requested day, which
                        // scrolls to hour 0.
                        if (oRoteiro.size() > 0) {

                            Calendar calendarPrimeiroAtendimento = Calendar.getInstance();
                            calendarPrimeiroAtendimento.setTimeInMillis(oRoteiro.get(0).getDataInicio().getTime());
                            calendarVisivel = calendarPrimeiroAtendimento;

                        } else {
                            Calendar calendarAuxiliar = Calendar.getInstance();
                            calendarAuxiliar.setTime(pDataRoteiro.toDate());
                            calendarVisivel = calendarAuxiliar;
                        }

                        if (calendarVisivel != null) {
                            mWeekView.goToDate(calendarVisivel);
                            int horaVisitaEscolhida = calendarVisivel.get((Calendar.HOUR_OF_DAY));
                            mWeekView.goToHour(horaVisitaEscolhida);
                        }

                        App.ProgressDialogDismiss(ActClientesRoteiroVisita.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Brings the visit forward through RoteiroVisitas on a worker thread. The posted code then
     * closes the wait dialog, reports success and points calendarVisivel at the returned start.
     */
    public final void AnteciparVisitaWork(final RoteiroVisita roteiroVisita) {

        App.ProgressDialogShow(ActClientesRoteiroVisita.this,
                getString(R.string.pleasewait));

        new Thread() {
            public void run() {

                final RoteiroVisitas vRoteiroBll;

                vRoteiroBll = new RoteiroVisitas();
                // The returned RoteiroVisitaAlt is read on the main thread for its new start; the
                // BLL is disposed before posting.
                final RoteiroVisitaAlt roteiroRetorno = vRoteiroBll.AnteciparVisita(roteiroVisita);
                vRoteiroBll.Dispose();

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Calendar calendarAux = Calendar.getInstance();
                        calendarAux.setTimeInMillis(roteiroRetorno.getDataInicio().getTime());

                        App.ProgressDialogDismiss(ActClientesRoteiroVisita.this);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesRoteiroVisita.this);
                        builder.setMessage("Antecipação de compromisso concluida com sucesso!");
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle("Sucesso!");
                        AlertDialog alert = builder.create();
                        alert.show();

                        // calendarVisivel is set before the refresh so that the month load it
                        // triggers reads the new position.
                        calendarVisivel = calendarAux;
                        atualizaDiasWeekView(diasVisiveis);
                    }
                });
            }
        }.start();
    }

    /**
     * Requires the bring-forward permission and a loaded date. When
     * vNecessitaPermissaoAntecipacaoRoteiros is on and the user lacks access 9 or the client is
     * not in the weekly route, it offers an unlock request; otherwise it asks for confirmation and
     * runs AnteciparVisitaWork.
     */
    public final void AnteciparVisita(final RoteiroVisita roteiroVisita) {

        if (vPermiteAnteciparRoteiros && vDataRoteiro != null ) {

            final Clientes bllClientes = new Clientes();
            Boolean clientePossuiPermissao = App.getUsuario().CheckIfAccessIsGranted(202, 9);

            if( vNecessitaPermissaoAntecipacaoRoteiros &&
                    (!clientePossuiPermissao || !bllClientes.clienteEstaNoRoteiroSemanal(roteiroVisita.getCodigoCliente()))){

                AlertDialog.Builder confirmacao = new AlertDialog.Builder(this);
                confirmacao.setIconAttribute(android.R.attr.alertDialogIcon);
                confirmacao.setTitle(getString(R.string.atencao));
                confirmacao.setCancelable(false);
                confirmacao.setMessage("Deseja entrar em contato com a empresa, solicitando autorização para antecipação desse atendimento?");
                confirmacao.setPositiveButton("Sim", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        // Saved here because the result comes back later in onActivityResult with
                        // request code 7.
                        roteiroVisitaSelect = roteiroVisita;

                        Intent intent = new Intent(ActClientesRoteiroVisita.this,
                                ActFerramentasDesbloqueioCliente.class);
                        // Extras read by ActFerramentasDesbloqueioCliente; the visit code goes out
                        // as RECID, and the same key is read from the result.
                        intent.putExtra("TIPO", "0");
                        intent.putExtra("RECID",roteiroVisita.getCodigo() );
                        intent.putExtra("MOTIVO_DESBLOQUEIO","Atendimento fora de agenda");
                        startActivityForResult(intent, 7);
                    }
                });
                confirmacao.setNegativeButton("Não", null);
                confirmacao.show();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Antecipar Visita");
                builder.setMessage("Deseja antecipar a visita do cliente selecionado?");
                builder.setCancelable(true);
                builder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
                builder.setNegativeButton("Não", null);
                builder.setPositiveButton("Sim", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        AnteciparVisitaWork(roteiroVisita);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {

            // The message tells the two refusal causes apart: no permission, or no vDataRoteiro
            // yet.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String mensagem = "";

            if( !vPermiteAnteciparRoteiros) {
                mensagem ="Você não possui permissão para antecipar compromissos.";
            }else{
                mensagem = "Não é possivel antecipar compromissos da data selecionada.";
            }
            builder.setMessage(mensagem);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(getString(R.string.atencao));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Abre o seletor de data para adiar a visita selecionada.
     */
    public final void abrirPopUpAdiarVisita(RoteiroVisita roteiroVisita){

        // The visit must be non-null and the window positive. A visit that starts before today's
        // midnight on the device clock is refused; otherwise it is stored in visitaSelecionada and
        // the postpone picker opens.
        if(quantidadeMaximaDiasAdiamento > 0 && roteiroVisita != null){
            DateTime dtVisita = DateTime.now().withTimeAtStartOfDay();
            if (roteiroVisita.getDataInicio().before(dtVisita.toDate())){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Não é possível adiar visitas com data anterior a data atual.");
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setTitle(getString(R.string.atencao));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                visitaSelecionada = roteiroVisita;
                showDialog(TIPO_ADIAMENTO);
            }
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // With a positive window, reaching this branch means the visit was null, so the
            // generic message is used; otherwise the feature is reported as disabled.
            String texto = quantidadeMaximaDiasAdiamento > 0 ?
                    "Não foi possível adiar o roteiro selecionado" :
                    "Permissão para adiar roteiros não está habilitada.";
            builder.setMessage(texto);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(getString(R.string.atencao));
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Moves the visit to the given day and keeps its hour and minute, with seconds at zero and the
     * end 15 minutes later. Example: a 14:30 visit moved to the 12th becomes 12th 14:30 to 14:45.
     * mYear, mMonth and mDay follow the new day, so the final updateDateDisplay shows and loads
     * that day.
     */
    public final void adiarVisita(LocalDate dtVisita){
        LocalDate dt = dtVisita;
        mYear = dt.getYear();
        mMonth = dt.getMonthOfYear() - 1;
        mDay = dt.getDayOfMonth();

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR,  dtVisita.getYear());
        c.set(Calendar.MONTH, dtVisita.getMonthOfYear() - 1);
        c.set(Calendar.DATE,  dtVisita.getDayOfMonth());
        c.set(Calendar.HOUR_OF_DAY, visitaSelecionada.getDataInicio().getHours());
        c.set(Calendar.MINUTE, visitaSelecionada.getDataInicio().getMinutes());
        c.set(Calendar.SECOND, 0);
        // The change goes in a RoteiroVisitaAlt built from the selected visit, and the original is
        // passed alongside it to RoteiroVisitas.adiarVisita.
        RoteiroVisitaAlt rot = new RoteiroVisitaAlt(visitaSelecionada);
        rot.setDataInicio(c.getTime());
        rot.setDataTermino(new Date(c.getTimeInMillis() + 15 * 60 * 1000));//somando 15 minutos
        rot.setDataAlteracao(new Date());
        rot.setTipo(1);
        c.setTimeInMillis(rot.getDataInicio().getTime());
        calendarVisivel = c;
        RoteiroVisitas rotvis  = new RoteiroVisitas();
        // A RuntimeException only shows a toast; the BLL is still disposed and the screen still
        // refreshes and reloads the date.
        try {
            rotvis.adiarVisita(rot, visitaSelecionada);
        } catch (RuntimeException e) {
            Toast.makeText(this, "Não foi possível adiar a visita.", Toast.LENGTH_SHORT).show();
        }
        rotvis.Dispose();
        atualizaDiasWeekView(diasVisiveis);
        updateDateDisplay();
    }


    /**
     * Valida a sequência do roteiro e abre a justificativa de não venda do atendimento selecionado.
     */
    public final void JustificarMotivoNaoVenda(final RoteiroVisita roteiroVisita) {

        // mensagem stays null when the route sequence does not block the justification;
        // justificativa holds a blocking text from Validacoes, and empty means none.
        String mensagem = null;
        String justificativa = Validacoes.ValidaJustificativa(roteiroVisita.getCodigoCliente());

        if (Primitives.IsNullOrEmpty(justificativa)) {
            justificativa = "";
        }

        Clientes clientesBll = new Clientes();
        RoteiroVisitas rv = new RoteiroVisitas();
        boolean permiteEnvioForaDeRotaOrdem = App.getUsuario().CheckIfAccessIsGranted(202, 3);
        boolean existeClienteJulicadoVisitadoHoje = rv.verificaAtendidoOuJustificadoHoje(roteiroVisita.getCodigoCliente());

        Boolean clientePossuiPermissao = App.getUsuario().CheckIfAccessIsGranted(202, 9);


        // The sequence check runs only when access 3 is granted, the client has not already been
        // served or justified today, and the user cannot justify out-of-route visits.
        if (permiteEnvioForaDeRotaOrdem && !existeClienteJulicadoVisitadoHoje && !vPermiteJustificarClienteForaRota) {
            boolean vistaAvulsa = rv.verificaVistaAvulsa(roteiroVisita.getCodigoCliente());
            boolean validarCheckInSequenciaAvulsa = Configuracoes.ObterConfiguracaoBoolean(
                    OrigemConfiguracoes.SelraTia,
                    "VALIDAR_CHECKIN_SEQ_VISITA_AVULSA",
                    Boolean.TRUE
            );

            // If the route's next client differs from the selected one, the message names it. A
            // MENSAGEM_VISITA_CORPO template, when set, replaces the message, with COD_CLI and
            // NOME_CLIENTE filled in and "<br />" turned into line breaks.
            Cliente proximoCliente = clientesBll.ProximoClienteRota(clientePossuiPermissao);

            if (proximoCliente != null && proximoCliente.getCodigo() != roteiroVisita.getCodigoCliente()) {
                mensagem = "É necessário que a sequência de visitas seja cumprida.\n O próximo cliente da rota é: \n" +
                        " Código:" + String.valueOf(proximoCliente.getCodigo()) + "\n" +
                        " Nome: " + proximoCliente.getNome();
                String MENSAGEM_VISITA_CORPO =
                        Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                                "MENSAGEM_VISITA_CORPO",
                                "").trim();
                if (!Primitives.IsNullOrEmpty(MENSAGEM_VISITA_CORPO)) {
                    MENSAGEM_VISITA_CORPO = MENSAGEM_VISITA_CORPO.replace("COD_CLI", String.valueOf(proximoCliente.getCodigo()));
                    MENSAGEM_VISITA_CORPO = MENSAGEM_VISITA_CORPO.replace("NOME_CLIENTE", proximoCliente.getNome());
                    MENSAGEM_VISITA_CORPO = MENSAGEM_VISITA_CORPO.replace("<br />", "\n");
                    mensagem = MENSAGEM_VISITA_CORPO;
                }

                // For a visit outside the route (vistaAvulsa) with
                // VALIDAR_CHECKIN_SEQ_VISITA_AVULSA off, the sequence message is cleared and the
                // block is lifted.
                if (vistaAvulsa && !validarCheckInSequenciaAvulsa) {
                    mensagem = null;
                }
            } else if (proximoCliente == null) {
                if (!vistaAvulsa || validarCheckInSequenciaAvulsa) {
                    mensagem = "Existem clientes que fazem parte do roteiro de hoje, deveriam ter sido visitados e ainda não foram atendidos/justificados.";
                }
            }
        }

        clientesBll.Dispose();

        // Without the out-of-route permission, the day and month move to the visit's start
        // (Date.getMonth is zero-based, like mMonth), and updateDateDisplay recomputes
        // vIsCurrentDay and reloads before the checks below.
        if (!vPermiteJustificarClienteForaRota) {
            mDay = roteiroVisita.getDataInicio().getDate();
            mMonth = roteiroVisita.getDataInicio().getMonth();
            updateDateDisplay();
        }


        // Outcomes in order: a confirmation when the date is today or out-of-route is allowed and
        // nothing blocks; otherwise the sequence message; otherwise a permission or justification
        // message.
        if ((vIsCurrentDay || vPermiteJustificarClienteForaRota) && Primitives.IsNullOrEmpty(justificativa) && Primitives.IsNullOrEmpty(mensagem)) {
            // Read before the dialog and made final so the button's listener can choose the
            // DTINICIO source.
            final boolean vUsarFusoAutomatico = Configuracoes.obterParametro(
                    "VALIDA_FUSO_DATA_AUTOMATICO",
                    String.valueOf(App.getUsuario().getId()),
                    Boolean.FALSE,
                    true
            );

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Justificar não Venda");
            builder.setMessage("Deseja justificar motivo de não venda do antendimento selecionado?");
            builder.setCancelable(true);
            builder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
            builder.setNegativeButton("Não", null);
            builder.setPositiveButton("Sim", new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(ActClientesRoteiroVisita.this, ActClientesJustificaNaoCompra.class);
                    intent.putExtra("CODCLI", roteiroVisita.getCodigoCliente());
                    Calendar cal = Calendar.getInstance();

                    // Only year, month and day are set, so cal keeps the current time of day.
                    cal.set(mYear, mMonth, mDay);
                    // A visit that starts today, or any visit when VALIDA_FUSO_DATA_AUTOMATICO is
                    // on, sends the selected date with the current time; otherwise the visit's own
                    // start is sent.
                    if (DateUtils.isToday(roteiroVisita.getDataInicio().getTime())) {
                        intent.putExtra("DTINICIO", cal.getTimeInMillis());
                    } else {
                        if(vUsarFusoAutomatico){
                            intent.putExtra("DTINICIO", cal.getTimeInMillis());
                        } else{
                            intent.putExtra("DTINICIO", roteiroVisita.getDataInicio().getTime());
                        }
                    }
                    intent.putExtra("CODCOMPROMISSO", String.valueOf(roteiroVisita.getCodigo()));

                    // Request code 2 makes onActivityResult reload the date on RESULT_OK.
                    ActClientesRoteiroVisita.this.startActivityForResult(intent, 2);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } else if (!Primitives.IsNullOrEmpty(mensagem)) {
            // Special HTML characters, possibly added by the configured template, are converted
            // before the message is shown.
            mensagem = ConversorCaracteresEspeciais.verificaCaracteresHtml(mensagem);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Roteiro de Visitas");
            builder.setMessage(mensagem);
            builder.setCancelable(true);
            builder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
            builder.setNeutralButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // A missing out-of-route permission takes priority as the explanation; an empty
            // justification is replaced by a generic message about the date.
            if (!vPermiteJustificarClienteForaRota) {
                justificativa = "Voce não possui permissão para justificar compromissos fora de rota.";
            } else if (Primitives.IsNullOrEmpty(justificativa)) {
                justificativa = "Não é possivel realizar justificativas de visita da data selecionada.";
            }
            builder.setMessage(justificativa);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(getString(R.string.atencao));
            builder.setNeutralButton("OK", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * The arguments are passed in this order, code then flag, because doInBackground casts
     * params[0] and params[1] by position.
     */
    public void AbrirCliente(int codigo, boolean pNovoPedido) {
        AsyncTaskAbrirCliente task = new AsyncTaskAbrirCliente();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codigo, pNovoPedido);
    }

    /**
     * Loads the client and sales representative in the background. A null result means success and
     * opens client details; any other string is an error shown to the user.
     */
    public class AsyncTaskAbrirCliente extends AsyncTask<Object, Boolean, String> {
        public ProgressDialog progressDialog;
        public boolean novoPedido = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Object... params) {
            int codigoCliente = (Integer) params[0];
            novoPedido = (Boolean) params[1];
            // Published before the loading starts, so the spinner is created on the main thread
            // and exists when onPostExecute dismisses it.
            this.publishProgress(novoPedido);

            Clientes clienteBll = new Clientes();
            try {
                Cliente cliente = clienteBll.CarregarClienteCadastro(codigoCliente,
                        false);

                // A client found among registrations with a positive code takes getCodigoFV as its
                // code when marked as a new registration; a code of zero or less falls back to
                // CarregarCliente.
                if (cliente.getCodigo() > 0) {
                    if (cliente.getConfiguracoes().isClienteCadastroNovo())
                        cliente.setCodigo(cliente.getCodigoFV());
                } else
                    cliente = clienteBll.CarregarCliente(codigoCliente,
                            false,
                            false,
                            false);

                if (cliente == null) {
                    throw new BLLGeneralException("Problemas ao selecionar o cliente");
                }

                // App's current client and representative are set here because the details screen
                // started in onPostExecute reads them from App.
                App.setCliente(cliente);

                User usuario = App.getUsuario();
                Representantes representanteBll = new Representantes();

                App.setRepresentante(representanteBll.ObterRepresentante(usuario.getRcaId()));

                //Verificar sincronização de pedidos
                int PEDIDOS_BLOQUEIA_CONEXAO =
                        representanteBll.qtdeLimitePedidosPendentesParaEnvio(App.getRepresentante().getCodigo());
                if (PEDIDOS_BLOQUEIA_CONEXAO > 0 &&
                        representanteBll.qtdePedidosPendentesDeEnvio(App.getRepresentante().getCodigo(),
                                Configuracoes.ObterConfiguracaoBoolean(
                                        OrigemConfiguracoes.SelraTia,
                                        "BLK_CONN_CONSIDERAPEDBLOQCOMOPEND",
                                        Boolean.FALSE))
                                >= PEDIDOS_BLOQUEIA_CONEXAO) {
                    representanteBll.Dispose();
                    throw new BLLGeneralException("Você possui " + PEDIDOS_BLOQUEIA_CONEXAO + " pedidos armazenados." +
                            " Por favor, faça a sincronização para poder realizar mais pedidos!");
                }
                representanteBll.Dispose();

            } catch (Exception ex) {
                // Every exception becomes the result text, using toString when there is no
                // message, so the user always sees a non-empty reason.
                return ex.getMessage() != null ? ex.getMessage() : ex.toString();
            } finally {
                // Runs on success, on error and on the early return from the catch, so clienteBll
                // is always disposed.
                clienteBll.Dispose();
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Boolean... novoPedido) {
            progressDialog = new ProgressDialog(ActClientesRoteiroVisita.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (novoPedido[0]) {
                progressDialog.setTitle("Novo Pedido");
                progressDialog.setMessage("Aguarde, estamos iniciando um novo pedido para o cliente selecionado!");
            } else {
                progressDialog.setTitle("Abrindo Cliente");
                progressDialog.setMessage("Aguarde, carregando os dados do cliente selecionado!");
            }
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onProgressUpdate(novoPedido);
        }

        @Override
        public void onPostExecute(String result) {
            // Both branches start ActClienteDetalhes with request code 8. A new order first clears
            // the extra location data and App's current order, then sets NOVO_PEDIDO.
            if (result == null) {
                Intent intent = new Intent(getApplicationContext(), ActClienteDetalhes.class);

                if (novoPedido) {
                    GeoSmartLocation.limpaInformacoesAdicionais();
                    App.setPedido(null);
                    intent.putExtra("NOVO_PEDIDO", true);
                    startActivityForResult(intent, 8);
                } else {
                    startActivityForResult(intent, 8);
                }

                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesRoteiroVisita.this);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setTitle("Erro");
                builder.setMessage(result);
                builder.setNeutralButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();

                // After an error, App's current client is cleared; a failure to refresh the
                // adapter is only logged.
                App.setCliente(null);

                try {
                    adapterCliente.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("ActClientesRoteiroVisit", e.getMessage() != null ? e.getMessage() : "onPostExecute");
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Shows the date as day/month/year without padding (mDay 5, mMonth 0 gives "5/1/" plus the
     * year), sets vIsCurrentDay and vDataRoteiro, then reloads that day.
     */
    public final void updateDateDisplay() {
        txtDataVisita.setText(
                new StringBuilder().append(mDay).append("/").append(mMonth + 1).append("/").append(mYear)
                        .append(" "));


        LocalDate date = new LocalDate(mYear, mMonth + 1, mDay);
        vIsCurrentDay = date.compareTo(LocalDate.now()) == 0;
        vDataRoteiro = date;

        CarregarRoteiros(new LocalDate(mYear, mMonth + 1, mDay));
    }

    /**
     * Binds and configures the week view. Events come only from the month loader, and long press
     * is the only way into visit operations, since the click listener just logs.
     */
    public void carregarWeekView() {

        mWeekView = findViewById(R.id.weekView);
        mWeekView.invalidate();

        mWeekView.setVerticalFlingEnabled(true);

        // Lets change some dimensions to best fit the view.
        mWeekView.setEventPadding(1);
        mWeekView.setEventMarginVertical(1);

        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {

                // The label is the locale's short weekday in upper case followed by " dd/MM", for
                // example "MON 05/03" in an English locale.
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" dd/MM", Locale.getDefault());

                return weekday.toUpperCase() + format.format(date.getTime());

            }

            @Override
            public String interpretTime(int hour) {
                // Pads single-digit hours: 8 gives "08:00" and 14 gives "14:00".
                return hour < 10 ? "0" + hour + ":00" : hour + ":00";
            }
        });
        mWeekView.setOnEventClickListener(new WeekViewMaxima.EventClickListener() {
            @Override
            public void onEventClick(WeekViewEvent event, RectF eventRect) {
                Log.i("ActClientesRoteiroVisit", "Not implemented");
            }
        });

        // The week view has infinite scrolling horizontally. We have to provide the events of a
        // month every time the month changes on the week view.
        mWeekView.setMonthChangeListener(new MonthLoader.MonthChangeListener() {
            @Override
            public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {

                List<WeekViewEvent> events = new ArrayList<>();

                Calendar initCallendar = Calendar.getInstance();
                Calendar finalCallendar = Calendar.getInstance();

                // The day is set to 1 before the month changes; otherwise on the 31st, switching
                // to a 30-day month would roll over into the next one.
                finalCallendar.set(Calendar.DAY_OF_MONTH, 1);
                initCallendar.set(Calendar.MONTH, newMonth - 1);
                finalCallendar.set(Calendar.MONTH, newMonth - 1);

                initCallendar.set(Calendar.YEAR, newYear);
                finalCallendar.set(Calendar.YEAR, newYear);

                // The end bound is the last moment of the month's last day.
                finalCallendar.set(Calendar.HOUR_OF_DAY, 23);
                finalCallendar.set(Calendar.MINUTE, 59);
                finalCallendar.set(Calendar.SECOND, 59);
                finalCallendar.set(Calendar.MILLISECOND, 999);

                initCallendar.set(Calendar.DAY_OF_MONTH, 1);
                // Taken after year and month are set, so February gives 28 or 29 depending on the
                // year.
                finalCallendar.set(Calendar.DAY_OF_MONTH, finalCallendar.getActualMaximum(Calendar.DAY_OF_MONTH));

                RoteiroVisitas roteiroVisitaBLL = new RoteiroVisitas();

                int blockRetroixDias = Configuracoes.ObterConfiguracaoInteger(
                        OrigemConfiguracoes.SelraTia,
                        "BLOQ_RETRO_DIAS_ROTEIRO",
                        -1
                );

                boolean isUtilizaHorarioAutomatico = Configuracoes.ObterConfiguracaoBoolean(
                        OrigemConfiguracoes.SelraTia,
                        "USAR_HORA_BANCO_NO_ROTEIRO",
                        Boolean.FALSE
                );

                // Replaces the shared c field on every month load, using the same setting that
                // onCreate reads.
                if (isUtilizaHorarioAutomatico) {
                    c = App.getCalendarDoOracle();
                } else {
                    c = Calendar.getInstance();
                }

                // Every month load sets mYear, mMonth and mDay to the date shown, so a date picked
                // earlier is kept for later reloads and justifications.
                mYear = vDataRoteiro.getYear();
                mMonth = vDataRoteiro.getMonthOfYear() - 1;
                mDay = vDataRoteiro.getDayOfMonth();

                LocalDate vDtInicioLista = null;
                // vDtInicioLista is built only when blockRetroixDias is zero or more, which is the
                // same case in which the query below uses it.
                if (blockRetroixDias >= 0) {
                    // The list starts at the first day of the loaded month minus
                    // BLOQ_RETRO_DIAS_ROTEIRO days. For example, 3 days while May is loaded gives
                    // April 28. The minimum date set in onCreate is kept for the date picker check.
                    vDtInicioLista = new LocalDate(initCallendar.getTime())
                            .minusDays(blockRetroixDias);
                }

                List<RoteiroVisita> roteiroVisitas =
                        roteiroVisitaBLL.ListarRoteiroVisitas(
                                blockRetroixDias > -1 ? vDtInicioLista.toDate() : initCallendar.getTime(),
                                finalCallendar.getTime()
                        );
                roteiroVisitaBLL.Dispose();

                // Each visit becomes an event titled "client code - client name" and spanning its
                // start and end.
                for (RoteiroVisita r : roteiroVisitas) {
                    Calendar initDate = Calendar.getInstance();
                    initDate.setTimeInMillis(r.getDataInicio().getTime());
                    Calendar finalDate = Calendar.getInstance();
                    finalDate.setTimeInMillis(r.getDataTermino().getTime());
                    WeekViewEvent event = new WeekViewEvent(r.getCodigo(), r.getCodigoCliente() + " - " + r.getNomeCliente(),
                            initDate,
                            finalDate);

                    // Status bits decide the color, and bit 2 is checked first, so a status of 3
                    // gets the bit-2 color; with neither bit set, the third color applies.
                    if ((r.getStatus() & 2) == 2) {
                        event.setColor(Color.parseColor("#AED581"));
                    } else if ((r.getStatus() & 1) == 1) {
                        event.setColor(Color.parseColor("#ffd700"));
                    } else {
                        event.setColor(Color.parseColor("#d2644a"));
                    }


                    // The event id is replaced by the client code, which the long-press handler
                    // compares to find the visit again.
                    event.setId(r.getCodigoCliente());
                    // Observations are stored with a leading line break in the event's location
                    // field.
                    event.setLocation("\n" + r.getObs());
                    events.add(event);
                }

                /** Lógica para adiantar para a hora do próximo atendimento */
                if (!roteiroVisitas.isEmpty()) {
                    if (calendarVisivel == null) {
                        calendarVisivel = Calendar.getInstance();
                    }
                    //Atualizando a hora do calendarVisivel com a hora da visita
                    calendarVisivel.set(Calendar.HOUR_OF_DAY, roteiroVisitas.get(0).getDataInicio().getHours());
                    calendarVisivel.set(Calendar.MINUTE, roteiroVisitas.get(0).getDataInicio().getMinutes());
                }

                // The scroll runs once per load, because calendarVisivel is then set back to null.
                if (calendarVisivel != null) {
                    int horaVisitaEscolhida = calendarVisivel.get((Calendar.HOUR_OF_DAY));
                    mWeekView.goToHour(horaVisitaEscolhida);
                    calendarVisivel = null;
                }

                return events;
            }
        });
        // Lists visits again for the pressed event's time span and keeps the first one whose
        // client code equals the event id. It returns silently when there is no match; otherwise
        // it offers the four operations by index.
        mWeekView.setEventLongPressListener(new WeekViewMaxima.EventLongPressListener() {
            @Override
            public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

                RoteiroVisitas roteiroVisitaBLL = new RoteiroVisitas();

                List<RoteiroVisita> roteiroVisitas =
                        roteiroVisitaBLL.ListarRoteiroVisitas(
                                event.getStartTime().getTime(),
                                event.getEndTime().getTime()
                        );
                roteiroVisitaBLL.Dispose();

                if (roteiroVisitas.isEmpty()) {
                    return;
                }

                RoteiroVisita roteiroVisita = null;
                for (RoteiroVisita r : roteiroVisitas) {
                    if (r.getCodigoCliente() == event.getId()) {
                        roteiroVisita = r;
                        break;
                    }
                }

                if (roteiroVisita == null) {
                    return;
                }

                final RoteiroVisita finalRoteiroVisita = roteiroVisita;

                AlertDialog.Builder builder;
                AlertDialog dialog;
                String[] menu = {"Novo Pedido", "Justificar Visita", "Antecipar Compromisso", "Adiar Compromisso"};

                builder = new AlertDialog.Builder(ActClientesRoteiroVisita.this);
                builder.setTitle("Selecione a operação desejada:");

                builder.setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                AbrirCliente(finalRoteiroVisita.getCodigoCliente(), true);
                                break;
                            case 1:
                                JustificarMotivoNaoVenda(finalRoteiroVisita);
                                // The refresh runs as soon as the action starts, before the user
                                // answers its dialog, so a later change shows only on the next
                                // reload.
                                mWeekView.notifyDatasetChanged();
                                break;
                            case 2:
                                AnteciparVisita(finalRoteiroVisita);
                                mWeekView.notifyDatasetChanged();
                                break;
                            case 3:
                                abrirPopUpAdiarVisita(finalRoteiroVisita);
                                mWeekView.notifyDatasetChanged();
                                break;
                        }

                    }
                });
                builder.setCancelable(true);
                dialog = builder.create();
                // The list view is taken after create() and before show() so the divider color and
                // height apply when the menu first appears.
                dialog.getListView()
                        .setDivider(new ColorDrawable(ContextCompat.getColor(ActClientesRoteiroVisita.this, R.color.dark_gray)));
                dialog.getListView().setDividerHeight(2);
                dialog.show();
            }
        });
    }

}
