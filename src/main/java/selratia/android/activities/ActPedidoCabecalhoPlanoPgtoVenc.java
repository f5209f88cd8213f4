/*
 * Lets the user edit the due dates of an order's variable payment plan. It copies the plan's
 * due-date list from the order held by App, shows the list in a ListView beside a summary of the
 * plan's limits, and keeps a whole-day average term up to date after every change. The menu's add
 * action and a tap on a row both open one shared date picker, and the vEditMode and vEditIndex
 * fields tell its callback whether to append a parcel or change an existing one. A long press
 * deletes a parcel and renumbers the rest. Leaving through Back asks whether to save, then
 * validates and applies the plan through the business-layer classes.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.DatePickerDialog;
import norvavan.android.Util.DatePickerDialog.FieldDatePicker;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.PlanosPagamento;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.PlanoPagamento.PlanoPagamentoVencimentosVariaveis;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActPedidoCabecalhoPlanoPgtoVenc extends MasterActivity
{
    public VencimentosAdapter adapterVencimentos;
    /**
     * Milliseconds in one day (86,400,000), which still fits in an int; CalcularPrazoMedio divides
     * millisecond differences by it to get whole days.
     */
    public int vTempoDia = (1000 * 24 * 3600);
    public ListView listView;
    public TextView textViewEmpty;
    public TextView txtNumParcelas;
    public TextView txtInvervaloMinDias;
    public TextView txtInvervaloMaxDias;
    public TextView txtPrazoMedioPlanoPgto;
    public TextView txtPrazoMedioPedido;
    public TextView txtValorMinParc;
    /**
     * Set by EditarItem and cleared by the add menu action before the picker opens; updateListView
     * reads it together with vEditIndex to choose between replacing a date and appending a parcel.
     */
    public boolean vEditMode;
    public int vEditIndex;
    /**
     * updateListView uses this number and then increments it, and RemoverItem resets it to one
     * past the new count after renumbering.
     */
    public int vParcelaAtual = 1;
    public AlertDialog.Builder dialog;
    public DatePickerDialog dataVencimento;
    /**
     * Start date for the picker in Calendar style, with months 0 to 11; onCreate sets it to today
     * and EditarItem overwrites it.
     */
    public int mYear;
    public int mMonth;
    public int mDay;
    /**
     * Working list that the rows, the average term and the save validation all read.
     */
    public List<PlanoPagamentoVencimentosVariaveis> oListVencimentos;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the App state written by onSaveInstanceState before the code below reads
        // App.getPedido.
        App.restoreInstanceData(savedInstanceState, ActPedidoCabecalhoPlanoPgtoVenc.this);

        setContentView(R.layout.pedido_plano_pagto_vencimento);

        // Adicionar Toobar para a Activity.
        Toolbar pToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(pToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        listView = findViewById(R.id.listView);
        textViewEmpty = findViewById(R.id.txtEmpty);

        txtNumParcelas = findViewById(R.id.txtNumParcelas);
        txtInvervaloMinDias = findViewById(R.id.txtIntervaloMinDias);
        txtInvervaloMaxDias = findViewById(R.id.txtIntervaloMaxDias);
        txtPrazoMedioPlanoPgto = findViewById(R.id.txtPrazoMedioPlanoPgto);
        txtPrazoMedioPedido = findViewById(R.id.txtPrazoMedioPedido);
        txtValorMinParc = findViewById(R.id.txtValorMinParc);

        dataVencimento = new DatePickerDialog(ActPedidoCabecalhoPlanoPgtoVenc.this, getSupportFragmentManager());
        dataVencimento.setFocusableFieldInput(FieldDatePicker.DAY, false);
        dataVencimento.setFocusableFieldInput(FieldDatePicker.MONTH, false);
        dataVencimento.setFocusableFieldInput(FieldDatePicker.YEAR, false);
        dataVencimento.setTile("Adicionar Nova Parcela");
        // The callback ignores the date it receives; updateListView reads the chosen day, month
        // and year back from the picker itself.
        dataVencimento.setClick(null, new OnDateSetListener()
        {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment pDisplalog, int pAno, int pMes, int pDia)
            {
                updateListView();
                dataVencimento.dismiss();
            }
        });

        // A new ArrayList, so adding or removing entries here leaves the plan's own list object
        // unchanged.
        oListVencimentos = new ArrayList<PlanoPagamento.PlanoPagamentoVencimentosVariaveis>(App.getPedido().getPlanoPagamento().getVencimentosVariaveis());
        // vParcelaAtual holds the number for the next parcel to be added
        if (oListVencimentos.size() > 0)
            vParcelaAtual = oListVencimentos.get(oListVencimentos.size() - 1).getNumParcela() + 1;

        // Must run after oListVencimentos is assigned, because it ends by computing the average
        // over that list.
        PreencherDados();

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        adapterVencimentos = new VencimentosAdapter(ActPedidoCabecalhoPlanoPgtoVenc.this,
                R.layout.adapter_pedido_cabecalho_plano_pgto_vencimento, oListVencimentos);

        listView.setAdapter(adapterVencimentos);
        dialog = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoVenc.this);

        // The empty message is toggled only here, so it reflects the list as it was loaded.
        if (adapterVencimentos.getCount() > 0)
            textViewEmpty.setVisibility(View.GONE);
        else
            textViewEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores App state before the framework's own state; onCreate restores it.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    public final void PreencherDados()
    {
        Pedido pPedido = App.getPedido();

        String prazoMedio = "%d dia(s)";
        String diaDecimal = "%d dia(s)";

        txtNumParcelas.setText(String.format("%d parcelas", pPedido.getPlanoPagamento().getNumeroParcelas()));
        txtInvervaloMinDias.setText(String.format(diaDecimal, pPedido.getPlanoPagamento().getDiasMinParcela()));
        txtInvervaloMaxDias.setText(String.format(diaDecimal, pPedido.getPlanoPagamento().getDiasMaxParcela()));
        txtPrazoMedioPlanoPgto.setText(String.format(prazoMedio, pPedido.getPlanoPagamento().getPrazoMedio()));
        // A missing minimum instalment value is shown as zero.
        Double vlrMinimoParcela = pPedido.getPlanoPagamento().getValorMinimoParcela() == null ? 0 : pPedido.getPlanoPagamento().getValorMinimoParcela();
        txtValorMinParc.setText(App.currencyFormat.format(vlrMinimoParcela));
        CalcularPrazoMedio();
    }

    public final void CalcularPrazoMedio()
    {
        String prazoMedio = "%.0f dia(s)";
        long vPrazoMedio = 0;

        for (PlanoPagamentoVencimentosVariaveis item : oListVencimentos)
        {
            // Whole days from the start of today to the due date, truncated: a date 45 days out
            // adds 45, and a past date adds a negative count.
            long vNumDias = (item.getDataVencimento().getTime() - DateTime.now().withTimeAtStartOfDay().toDate().getTime()) / vTempoDia;
            vPrazoMedio += vNumDias;
        }

        // The long total is divided before the conversion to float, so the average is in whole
        // days: dates 30 and 61 days out give 91 / 2 = 45. An empty list gives 0, which avoids
        // dividing by zero.
        float prazoMedioCalculado = oListVencimentos.size() > 0 ? vPrazoMedio / oListVencimentos.size() : 0;

        txtPrazoMedioPedido.setText(String.format(prazoMedio, prazoMedioCalculado));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.pedido_plano_pagto_vencimento, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A parcel can be added only while the list holds fewer parcels than the plan's number of
        // parcels; vEditMode is cleared so that the picker callback appends.
        if (item.getItemId() == R.id.menu_pedido_plano_pagto_vencimento_add_parc)
        {
            if (ValidarQuantidadeParcelas())
            {
                vEditMode = false;
                dataVencimento.show();
            }
        }

        // Returns true for every item, including ones it does not handle.
        return true;
    }

    public final boolean ValidarQuantidadeParcelas()
    {
        if (oListVencimentos.size() >= App.getPedido().getPlanoPagamento().getNumeroParcelas())
        {
            EmitirAlerta("Não é possivel inserir mais parcelas para esse Plano de Pagamento.");
            return false;
        } else
            return true;
    }

    /**
     * Reuses the single builder made in onCreate; each call overwrites the title, message and
     * button, then shows a new dialog.
     */
    public final void EmitirAlerta(String pMensagem)
    {
        dialog.setTitle("Alerta");
        dialog.setIconAttribute(android.R.attr.alertDialogIcon);
        dialog.setMessage(pMensagem);
        dialog.setNeutralButton("OK", null);
        dialog.create().show();
    }

    public final void updateListView()
    {
        // Builds the date from the picker's current day, month and year.
        LocalDate vDataSelecionada = new LocalDate(dataVencimento.getAno(), dataVencimento.getMes(), dataVencimento.getDia());

        if (vEditMode)
            oListVencimentos.get(vEditIndex).setDataVencimento(vDataSelecionada.toDate());
        else
        {
            // The entry type is an inner class of PlanoPagamento, so a throwaway PlanoPagamento
            // instance is needed to construct it; the post-increment gives this parcel the current
            // number and advances the counter.
            PlanoPagamentoVencimentosVariaveis oVencimento = new PlanoPagamento().new PlanoPagamentoVencimentosVariaveis(vParcelaAtual++, vDataSelecionada.toDate());
            oListVencimentos.add(oVencimento);
        }

        // The rows are refreshed first and the average second, since both read oListVencimentos.
        adapterVencimentos.notifyDataSetChanged();

        CalcularPrazoMedio();
    }

    public void RemoverItem(final int pItemIndex)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoVenc.this);
        // setCancelable(false) forces the user to choose between Sim and Não.
        builder.setMessage("Deseja excluir a parcela selecionada?").setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).setNegativeButton("Não", null).setPositiveButton("Sim", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                oListVencimentos.remove(pItemIndex);
                // Renumbers the remaining parcels from 1 in list order and leaves vParcelaAtual
                // one past the last: removing parcel 2 of 1, 2, 3 leaves 1, 2, and the next
                // addition becomes 3.
                vParcelaAtual = 1;
                for (PlanoPagamentoVencimentosVariaveis v : oListVencimentos)
                {
                    v.setNumParcela(vParcelaAtual++);
                }
                adapterVencimentos.notifyDataSetChanged();

                CalcularPrazoMedio();
            }

        }).setTitle("Confirmação");
        builder.create().show();
    }

    public void EditarItem(int pItemIndex)
    {
        // The edit state must be set before the picker opens, so that its callback replaces this
        // entry instead of appending one.
        vEditMode = true;
        vEditIndex = pItemIndex;

        mDay = new DateTime(oListVencimentos.get(pItemIndex).getDataVencimento()).getDayOfMonth();
        // Joda months run 1 to 12, while the picker's start date takes the Calendar-style 0 to 11
        // also used in onCreate, hence the minus one.
        mMonth = new DateTime(oListVencimentos.get(pItemIndex).getDataVencimento()).getMonthOfYear() - 1;
        mYear = new DateTime(oListVencimentos.get(pItemIndex).getDataVencimento()).getYear();

        dataVencimento.setDataInicial(mDay, mMonth, mYear);
        dataVencimento.show();
    }

    public class VencimentosAdapter extends ArrayAdapterMaxima<PlanoPagamentoVencimentosVariaveis>
    {

        public VencimentosAdapter(Context context, int textViewResourceId, List<PlanoPagamentoVencimentosVariaveis> objects)
        {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row when the ListView supplies one.
            View v = convertView;

            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.adapter_pedido_cabecalho_plano_pgto_vencimento, null);
            }

            final PlanoPagamentoVencimentosVariaveis oVencimento = items.get(position);

            TextView txtParcela = v.findViewById(R.id.txtParcela);
            TextView txtData = v.findViewById(R.id.txtData);

            if (txtParcela != null)
            {
                txtParcela.setText(String.format("%d", oVencimento.getNumParcela()));
            }

            if (txtData != null)
            {
                txtData.setText(App.dtFormatShortNone.format(oVencimento.getDataVencimento()));
            }

            // Each bind installs fresh listeners that capture this row's position, so a recycled
            // row acts on the entry it now shows.
            v.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    EditarItem(position);
                }
            });

            // Returning true consumes the long press, so the plain click does not also fire.
            v.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    RemoverItem(position);
                    return true;
                }
            });

            return v;
        }
    }

    @Override
    public void onBackPressed()
    {
        final Pedido pPedido = App.getPedido();
        AlertDialog.Builder builder = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoVenc.this);
        // With setCancelable(false) the dialog closes only through its buttons; Cancelar just
        // dismisses it and keeps the screen open.
        builder.setMessage("Deseja salvar as alterações?").setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).setNegativeButton("Não", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                setResult(RESULT_CANCELED);
                finish();
            }

        }).setPositiveButton("Sim", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PlanosPagamento oPlanoPagamentoBLL = new PlanosPagamento();
                Pedidos oPedidoBLL = new Pedidos();
                try
                {
                    // The validation receives the edited list; if it throws, nothing below it runs
                    // and the screen stays open.
                    oPlanoPagamentoBLL.ValidarPlanoPagamentoVariavel(pPedido.getPlanoPagamento(), oListVencimentos);
                    oPedidoBLL.AlterarPlanoPagamento(pPedido, pPedido.getPlanoPagamento(), false, true, false, null);
                    setResult(RESULT_OK);
                    finish();
                } catch (BLLGeneralException err)
                {
                    // A business-rule error shows its own message and keeps the screen open.
                    EmitirAlerta(err.getMessage());
                } catch (Exception err)
                {
                    try
                    {
                        // A different failure retries the save with the fourth flag false. If the
                        // retry succeeds the result is set and the screen closes.
                        oPedidoBLL.AlterarPlanoPagamento(pPedido, pPedido.getPlanoPagamento(), false, false, false, null);
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception err1)
                    {
                        // If the retry also fails, the alert shows the first exception's message,
                        // not the message from the retry.
                        EmitirAlerta(err.getMessage());
                    }
                } finally
                {
                    // Both business objects are disposed whatever the outcome, including after
                    // finish().
                    oPlanoPagamentoBLL.Dispose();
                    oPedidoBLL.Dispose();
                }
            }
        }).setNeutralButton("Cancelar", null).setTitle(getString(R.string.atencao));
        builder.create().show();
    }
}
