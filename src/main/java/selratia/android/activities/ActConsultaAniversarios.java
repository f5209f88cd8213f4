/*
 * Lists birthdays of client contacts within a day-and-month range and lets the user open a client
 * from the list. Two chained date dialogs set the range: picking a start date opens the end
 * dialog. The end date is checked against the start, then the labels are refreshed and
 * AtualizarDados reloads the list. The ordering spinner also triggers a reload. AtualizarDados
 * queries on a worker thread, splits each client into one entry per contact, and hands the result
 * to the UI thread, which fills or refreshes ConsultaAniversariosAdapter; tapping a row opens the
 * client details unless the client is permanently blocked.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Consultas;
import selratia.android.Entity.Cliente;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.UtilFuncoes;

public class ActConsultaAniversarios extends MasterActivity {

    public ListView listaDeAniversariantes;
    public TextView labelListaAniversariosVazia;
    /**
     * Both dialogs hide the year and make the month field not focusable for typed input, so the
     * range is effectively day and month only.
     */
    public DatePickerDialog dataInicioDialog, dataTerminoDialog;
    public ConsultaAniversariosAdapter adapterAniversarios;
    /**
     * Set only on the UI thread; it holds one Cliente per contact, each carrying exactly one
     * contact.
     */
    public List<Cliente> allContatos = null;
    /**
     * Both start as today until the user picks a range.
     */
    public LocalDate vDataIni, vDataFim;
    /**
     * Spinner position, passed unchanged as the ordering argument of
     * carregarClientesAniversariantes.
     */
    public int vOrdencao = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_aniversarios);
        listaDeAniversariantes = (ListView) findViewById(R.id.listaDeAniversariantes);
        labelListaAniversariosVazia = (TextView) findViewById(R.id.labelListaAniversariosVazia);

        vDataIni = LocalDate.now();
        vDataFim = LocalDate.now();

        dataInicioDialog = new DatePickerDialog(this, null);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataInicioDialog.setVisibleField(DatePickerDialog.FieldDatePicker.YEAR, View.GONE);
        dataInicioDialog.setTile("Data Início");

        dataInicioDialog.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMes() + 1 turns the dialog's month into Joda's 1 to 12 month; for March,
                // getMes() gives 2 and LocalDate gets 3.
                vDataIni = new LocalDate(dataInicioDialog.getAno(), dataInicioDialog.getMes() + 1, dataInicioDialog.getDia());

                // Closing the start dialog and opening the end dialog makes the user always choose
                // the end after the start.
                dataInicioDialog.dismiss();
                dataTerminoDialog.show();
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {

            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // In the calendar variant the date is read from the dialog itself; the callback's
                // year, month and day arguments are not used.
                vDataIni = dataInicioDialog.getSelectedDate();

                dataInicioDialog.dismiss();
                dataTerminoDialog.show();
            }
        });

        // dataTerminoDialog is created after the start dialog's listeners refer to it; this works
        // because those listeners only run after onCreate has finished.
        dataTerminoDialog = new DatePickerDialog(this, null);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataTerminoDialog.setVisibleField(DatePickerDialog.FieldDatePicker.YEAR, View.GONE);
        dataTerminoDialog.setTile("Data Término");

        dataTerminoDialog.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate dataValida = new LocalDate(dataTerminoDialog.getAno(),
                        dataTerminoDialog.getMes() + 1,
                        dataTerminoDialog.getDia());

                // An end date earlier than the start is rejected and the end dialog stays open
                // with vDataFim unchanged; an equal date passes, since compareTo returns 0. For a
                // start of 10 March and an end of 5 March, compareTo is negative and the alert is
                // shown.
                if (dataValida.compareTo(vDataIni) < 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaAniversarios.this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(getString(R.string.atencao));
                    builder.setMessage("A data final deve ser superior a data inicial!");
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                    return;
                }

                // The end date is stored only after validation, and only then are the labels and
                // the list refreshed.
                vDataFim = dataValida;

                dataTerminoDialog.dismiss();
                LoadDataLabels();
                AtualizarDados();
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {

            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // Same validation as the manual-entry path, applied to the calendar selection.
                LocalDate dataValida = dataTerminoDialog.getSelectedDate();

                if (dataValida.compareTo(vDataIni) < 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaAniversarios.this);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(getString(R.string.atencao));
                    builder.setMessage("A data final deve ser superior a data inicial!");
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                    return;
                }

                vDataFim = dataValida;

                dataTerminoDialog.dismiss();
                LoadDataLabels();
                AtualizarDados();
            }
        });

        Spinner tipoOrdenacao = (Spinner) findViewById(R.id.spinnerAniversarios);

        // onCreate never calls AtualizarDados directly; the list is filled when the spinner
        // reports a selection.
        App.ProgressDialogShow(this, "Carregando aniversários. Aguarde...");

        tipoOrdenacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new ordering needs a new query, so the list reloads at once with the current
                // range.
                vOrdencao = position;

                AtualizarDados();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fills both labels with today's date before any range is chosen.
        LoadDataLabels();
        ListenersDialogData();
    }

    /**
     * Labels missing from the layout are skipped through the null checks; only day and month are
     * printed.
     */
    public final void LoadDataLabels() {
        TextView labelDataInicio = (TextView) findViewById(R.id.editDataInicio);
        TextView labelDataTermino = (TextView) findViewById(R.id.editDataTermino);

        if (labelDataInicio != null)
            labelDataInicio.setText(App.dtFormatDayMonth.format(vDataIni.toDate()));
        if (labelDataTermino != null)
            labelDataTermino.setText(App.dtFormatDayMonth.format(vDataFim.toDate()));
    }

    /**
     * Only the start button is wired; the end dialog is reached solely through the start dialog.
     */
    public final void ListenersDialogData() {
        Button btnDataInicio = (Button) findViewById(R.id.btnDataInicio);

        btnDataInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataInicioDialog.show();
            }
        });
    }

    /**
     * Reads vDataIni, vDataFim and vOrdencao when the worker runs, so it always uses the latest
     * range and ordering.
     */
    public final void AtualizarDados() {
        App.ProgressDialogShow(this, "Carregando relação de aniversários para o período selecionado.\r\nAguarde...");

        new Thread() {
            // Carries the result from the worker thread to the UI runnable.
            private List<Cliente> contatosCarregados;

            @Override
            public void run() {
                Consultas db = new Consultas();
                List<Cliente> carregados = db.carregarClientesAniversariantes(vDataIni.toDate(), vDataFim.toDate(), vOrdencao);

                List<Cliente> clientes = new ArrayList<Cliente>();

                // One list entry per contact: each clone keeps only that contact
                if (carregados.size() > 0) {
                    for (Cliente cliente : carregados) {
                        for (Cliente.ContatoCliente contato : cliente.getContatos()) {
                            List<Cliente.ContatoCliente> contatos = new ArrayList<Cliente.ContatoCliente>();
                            // The client is cloned so each entry owns its own contact list; a
                            // client with two contacts becomes two rows, each holding one contact.
                            Cliente oCliente = UtilFuncoes.clonar(cliente,Cliente.class);

                            contatos.add(contato);
                            oCliente.setContatos(contatos);

                            clientes.add(oCliente);
                        }
                    }
                }

                contatosCarregados = clientes;

                // The query object is disposed before the UI update is posted.
                db.Dispose();

                AtualizarValoresUI();

                App.ProgressDialogDismiss(ActConsultaAniversarios.this);
            }

            public final void AtualizarValoresUI() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allContatos = contatosCarregados;

                        // INVISIBLE hides the empty-list message but keeps its space in the
                        // layout.
                        if (allContatos.size() > 0) {
                            labelListaAniversariosVazia.setVisibility(View.INVISIBLE);
                        } else
                            labelListaAniversariosVazia.setVisibility(View.VISIBLE);

                        // After the first load the adapter is reused and its contents are replaced
                        // instead of building a new adapter.
                        if (adapterAniversarios != null)
                            adapterAniversarios.cleanAndAddAll(allContatos);
                        else {
                            adapterAniversarios = new ConsultaAniversariosAdapter(ActConsultaAniversarios.this, R.layout.adapter_consulta_aniversario, allContatos);

                            listaDeAniversariantes.setAdapter(adapterAniversarios);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Binds one row per contact entry; each Cliente here holds a single contact, so index 0 is
     * that row's contact.
     */
    public class ConsultaAniversariosAdapter extends ArrayAdapterMaxima<Cliente> {
        public int listItemResourceID;

        public ConsultaAniversariosAdapter(Context context, int listItemResourceID, List<Cliente> items) {
            super(context, listItemResourceID, items);

            this.listItemResourceID = listItemResourceID;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new row is inflated only when none is supplied.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(listItemResourceID, null);
            }

            final Cliente oCliente = items.get(position);

            TextView labelTipoContato = (TextView) convertView.findViewById(R.id.labelTipoContato);
            TextView labelCargoContato = (TextView) convertView.findViewById(R.id.labelCargoContato);
            TextView labelNome = (TextView) convertView.findViewById(R.id.labelNome);

            TextView labelCodigo = (TextView) convertView.findViewById(R.id.labelCodigo);
            TextView labelCliente = (TextView) convertView.findViewById(R.id.labelCliente);
            TextView labelDataNascimento = (TextView) convertView.findViewById(R.id.labelDataNascimento);
            TextView labelDiasRestantes = (TextView) convertView.findViewById(R.id.labelDiasRestantes);

            List<Cliente.ContatoCliente> contatos = oCliente.getContatos();

            labelTipoContato.setText(contatos.get(0).getTipoCompleto());

            labelCargoContato.setText(contatos.get(0).getCargo());

            if (labelNome != null)
                labelNome.setText(contatos.get(0).getNome());

            if (labelCodigo != null)
                labelCodigo.setText(String.format("%,d", oCliente.getCodigo()));

            if (labelCliente != null)
                labelCliente.setText(oCliente.getNome());

            if (labelDataNascimento != null)
                labelDataNascimento.setText(App.dtFormatMediumNone.format(contatos.get(0).getDataNascimento()));

            // Days until the next birthday (0 when it is today)
            if (labelDiasRestantes != null) {
                // The birth date is moved into the current year, and into the next year if it has
                // already passed. The day difference is truncated and then increased by one. For a
                // birthday at midnight on 12 June viewed on 10 June at 15:00, the gap is 1 day 9
                // hours; toDays gives 1, plus 1 gives 2. A birthday today shows 0.
                Calendar hoje = Calendar.getInstance();
                int anoAtual = hoje.get(Calendar.YEAR);
                Calendar data = Calendar.getInstance();
                long diasRestantes = 0;

                data.setTime(contatos.get(0).getDataNascimento());
                data.set(Calendar.YEAR, anoAtual);

                if (!DateUtils.isToday(data)) {
                    // A birthday earlier in the year counts toward next year; 1 January viewed on
                    // 10 June becomes 1 January of the following year.
                    if (DateUtils.isBeforeDay(data, hoje))
                        data.set(Calendar.YEAR, anoAtual + 1);

                    diasRestantes = TimeUnit.MILLISECONDS.toDays(data.getTimeInMillis() - hoje.getTimeInMillis()) + 1;
                }

                labelDiasRestantes.setText(String.valueOf(diasRestantes));
            }

            // The listener is set on every bind so a recycled row opens the client of its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbrirCliente(oCliente.getCodigo());
                }
            });

            return convertView;
        }

        /**
         * Loads the client with all three flags false. A permanently blocked client is turned into
         * a BLLGeneralException, so it shares the error alert with load failures of that type.
         * Otherwise the client becomes App's current client and the details screen opens with
         * request code 0. The finally block disposes the query object on both paths.
         */
        public final void AbrirCliente(int codigo) {
            Clientes db = new Clientes();

            try {
                Cliente oCliente = db.CarregarCliente(codigo, false, false, false);

                if (oCliente.getConfiguracoes().isBloqueioDefinitivo())
                    throw new BLLGeneralException("Cliente Bloqueado!");
                else
                    App.setCliente(oCliente);

                Intent intent = new Intent(ActConsultaAniversarios.this, ActClienteDetalhes.class);
                startActivityForResult(intent, 0);
            } catch (BLLGeneralException ex) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaAniversarios.this);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setTitle("Erro");
                builder.setMessage(ex.getMessage());
                builder.setNeutralButton("OK", null);
                builder.create().show();

                // After a failure no client is left selected in App.
                App.setCliente(null);
            } finally {
                db.Dispose();
            }
        }
    }
}
