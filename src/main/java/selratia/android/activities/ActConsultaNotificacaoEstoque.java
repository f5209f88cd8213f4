/*
 * Lists stock notifications (as Produto rows) for a date range, an operation type and a set of
 * selected branches. The first page is loaded off the UI thread, and more pages are appended as
 * the user scrolls to the bottom. onCreate wires a two-step date picker, the branch spinner and
 * the type spinner, and each of them calls LoadData, which replaces the whole list and bumps a
 * generation counter. onScroll starts a CarregarNotificacao task that fetches the rows after
 * indiceUltimoProduto. The task appends them only if no full reload has happened since it was
 * created. carregandoMais lets only one page request start from onScroll at a time, and
 * PRIMEIRO_CARREGAMENTO blocks paging until a first load has finished.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.DatePickerDialog;
import norvavan.android.Util.MultiSelectSpinnerFilter;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Filiais;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

public class ActConsultaNotificacaoEstoque extends MasterListActivity implements AbsListView.OnScrollListener {

    /**
     * Operation type sent to every query: "C" for the first entry of the type spinner, "T" for any
     * other position.
     */
    public String vTipoOperacao = "C";

    /**
     * vDataIni and vDataFim are the range actually queried; vDataIniPendente holds the start date
     * picked in the first dialog until an end date is accepted.
     */
    public LocalDate vDataIni, vDataFim, vDataIniPendente;
    public DatePickerDialog dataInicioDialog;
    public DatePickerDialog dataTerminoDialog;

    public NotificacaoEstoqueAdapter adapterNotificacaoEstoque;
    /**
     * Offset passed to the next page request, meaning the number of rows loaded so far; it is 0
     * after an empty or null first load.
     */
    public int indiceUltimoProduto;
    public List<Produto> listProdutos = new ArrayList<>();

    public MultiSelectSpinnerFilter spinnerFilial;

    /**
     * When true, the quantity block of each row is hidden; it is set from the user's access check
     * in onCreate.
     */
    public boolean HIDE_QTDE_INFO = false;
    /**
     * Set true once LoadData has fetched its first result; until then onScroll never asks for more
     * pages.
     */
    public boolean PRIMEIRO_CARREGAMENTO = false;

    /**
     * True while a page task is in flight, so repeated onScroll callbacks at the bottom start only
     * one task.
     */
    private boolean carregandoMais = false;
    /**
     * Incremented on the UI thread each time LoadData installs a new adapter; a page task compares
     * it with the value it captured, to drop results meant for an older list.
     */
    private int geracaoLista = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.consulta_notificacao_estoque);

        getListView().setOnScrollListener(this);

        // Both ends of the range start as today, so the first query covers a single day.
        vDataIni = vDataFim = new LocalDate();

        LoadDataLabels();

        Spinner spinnerTipo = (Spinner) findViewById(R.id.spinnerTipoOperacao);
        ImageView ivBuscar = (ImageView) findViewById(R.id.ivBuscar);
        // The search icon starts range selection: the start dialog leads into the end dialog, and
        // nothing is reloaded unless the end date is accepted.
        ivBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataInicioDialog.show();
            }
        });

        dataInicioDialog = new DatePickerDialog(this, null);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);
        dataInicioDialog.setTile("Data Início");
        dataInicioDialog.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMes() is shifted by one to fit LocalDate's 1 to 12 month numbering, so a
                // getMes() of 0 gives January.
                vDataIniPendente = new LocalDate(dataInicioDialog.getAno(), dataInicioDialog.getMes() + 1, dataInicioDialog.getDia());
                dataInicioDialog.dismiss();
                // The start date is held as pending until the end date passes the check.
                dataTerminoDialog.show();
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // On the calendar path the date is read from the dialog itself, not from the
                // callback's year, month and day arguments.
                vDataIniPendente = dataInicioDialog.getSelectedDate();
                dataInicioDialog.dismiss();
                dataTerminoDialog.show();
            }
        });

        dataTerminoDialog = new DatePickerDialog(this, null);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);
        dataTerminoDialog.setTile("Data Término");
        dataTerminoDialog.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate vData = new LocalDate(dataTerminoDialog.getAno(), dataTerminoDialog.getMes() + 1, dataTerminoDialog.getDia());
                // Only an end date earlier than the pending start is refused; equal dates pass, so
                // start and end both on the 10th give a one-day range. On refusal the end dialog
                // stays open and the current range is untouched.
                if (vData.compareTo(vDataIniPendente) < 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActConsultaNotificacaoEstoque.this);
                    alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                    alertDialog.setTitle(getString(R.string.atencao));
                    alertDialog.setMessage("A data final deve ser superior a data inicial!");
                    alertDialog.setNeutralButton("OK", null);
                    alertDialog.create().show();
                    return;
                }
                // Both dates are committed together, and the labels are refreshed before reloading
                // so the header matches the query.
                vDataIni = vDataIniPendente;
                vDataFim = vData;
                dataTerminoDialog.dismiss();
                LoadDataLabels();
                LoadData();
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                LocalDate vData = dataTerminoDialog.getSelectedDate();
                // Same check and commit as the button path above, for a date chosen on the
                // calendar.
                if (vData.compareTo(vDataIniPendente) < 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActConsultaNotificacaoEstoque.this);
                    alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                    alertDialog.setTitle(getString(R.string.atencao));
                    alertDialog.setMessage("A data final deve ser superior a data inicial!");
                    alertDialog.setNeutralButton("OK", null);
                    alertDialog.create().show();
                    return;
                }
                vDataIni = vDataIniPendente;
                vDataFim = vData;
                dataTerminoDialog.dismiss();
                LoadDataLabels();
                LoadData();
            }
        });

        spinnerFilial = (MultiSelectSpinnerFilter) findViewById(R.id.spinnerFilial);
        Filiais bllFiliais = new Filiais();
        List<String> listFiliais = new ArrayList<>();

        // Branch codes the current user may see; they become the spinner entries and, once
        // selected, the branch filter passed to every query.
        listFiliais = bllFiliais.obterCodigoFiliaisPermitidasRca(App.getUsuario().getId());

        // With no permitted branch no query runs: the dialog cannot be cancelled, and its OK
        // button closes the activity.
        if (listFiliais.size() == 0) {
            bllFiliais.Dispose();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Atenção");
            alertDialog.setMessage("Usuário sem permissão para acessar nenhuma filial!\nPor favor altere as permissões no portal admin para visualizar as notificações de estoque.");
            alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.create().show();
        }
        else {
            // Index 0 is preselected, so the first load is filtered by the first permitted branch;
            // finishing a multi-select reloads with the new selection.
            spinnerFilial.setItems(listFiliais, new int[]{0});
            spinnerFilial.setOnCheckItemsFinishListener(new MultiSelectSpinnerFilter.OnCheckItemsFinishListener() {
                @Override
                public void OnCheckItemsFinish(int positionOwner, List<Integer> selectedItems) {
                    LoadData();
                }
            });
            bllFiliais.Dispose();

            // Android usually reports the initial selection when the spinner is laid out, so this
            // listener can start a load of its own besides the one at the end of onCreate; the
            // generation counter keeps stale pages out.
            spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    vTipoOperacao = arg2 == 0 ? "C" : "T";
                    LoadData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            HIDE_QTDE_INFO = App.getUsuario().CheckIfAccessIsGranted(801, 2);

            LoadData();
        }
    }

    /**
     * Reloads the first page for the current range, type and branch selection, with a progress
     * dialog shown until the new adapter is installed. The query runs on a plain thread; the
     * adapter swap and the dismissal are posted back to the UI thread, because views may only be
     * touched there.
     */
    public final void LoadData() {
        App.ProgressDialogShow(this, "Carregando histórico de notificações.\r\nAguarde...");

        new Thread(new Runnable() {
            public void run() {
                Produtos bllProdutos = new Produtos();
                listProdutos = bllProdutos.CarregarNotificacoesEstoque(vDataIni.toDate(), vDataFim.toDate(), vTipoOperacao, spinnerFilial.getSelectedItems());
                bllProdutos.Dispose();

                // The offset for the next page is the size of this first page, so 30 rows loaded
                // gives 30.
                if (listProdutos != null && listProdutos.size() > 0) {
                    indiceUltimoProduto = listProdutos.size();
                } else {
                    indiceUltimoProduto = 0;
                }

                PRIMEIRO_CARREGAMENTO = true;

                runOnUiThread(new Runnable() {
                    public void run() {
                        // The generation is bumped before the new adapter goes in, so any page
                        // task started against the old list discards its result.
                        geracaoLista++;
                        // A fresh adapter replaces the old one and drops every page appended to
                        // it.
                        adapterNotificacaoEstoque = new NotificacaoEstoqueAdapter(ActConsultaNotificacaoEstoque.this, R.layout.adapter_consulta_notificacao_estoque, listProdutos);
                        setListAdapter(adapterNotificacaoEstoque);

                        App.ProgressDialogDismiss(ActConsultaNotificacaoEstoque.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the committed range into the header labels; it is called at startup and after each
     * accepted range.
     */
    public final void LoadDataLabels() {
        TextView txtDataIni = (TextView) findViewById(R.id.txtDataIni);
        TextView txtDataFim = (TextView) findViewById(R.id.txtDataFim);

        txtDataIni.setText(App.dtFormatLongNone.format(vDataIni.toDate()));
        txtDataFim.setText(App.dtFormatLongNone.format(vDataFim.toDate()));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reached the end of the list: fetch the next page
        if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && PRIMEIRO_CARREGAMENTO && !carregandoMais) {
            // The bottom test also holds when every row fits on screen, including an empty list (0
            // + 0 >= 0), so after the first load a page can be requested without any scrolling.
            // The flag is set before the task starts so the frequent onScroll calls do not start a
            // second task.
            carregandoMais = true;
            CarregarNotificacao carregarNotificacao = new CarregarNotificacao();
            // Runs on the thread pool executor, so the task is not queued behind other AsyncTasks
            // on the default serial executor.
            carregarNotificacao.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // App data goes into the bundle before super runs; onCreate hands the same bundle to
        // App.restoreInstanceData.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Row adapter for the notification list; add appends a fetched page to the items already
     * shown.
     */
    public class NotificacaoEstoqueAdapter extends ArrayAdapterMaxima<Produto> {

        /**
         * Row layout resource, inflated for every row that has no view to reuse.
         */
        public int vRowResourceID;

        public NotificacaoEstoqueAdapter(Context context, int textViewResourceId, List<Produto> objects) {
            super(context, textViewResourceId, objects);
            this.vRowResourceID = textViewResourceId;
        }

        public void add(List<Produto> vListObj) {
            // Appends to the adapter's own item list and notifies the view, so rows already shown
            // keep their positions.
            super.items.addAll(vListObj);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled row when one is given; otherwise it inflates the row layout
            // without attaching it to a parent.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(vRowResourceID, null);
            }

            Produto vObj = items.get(position);
            TextView txtCodigo = (TextView) v.findViewById(R.id.txtCodigo);
            TextView txtDescricao = (TextView) v.findViewById(R.id.lblDescricao);
            TextView txtFilial = (TextView) v.findViewById(R.id.txtFilial);
            LinearLayout layQtd = (LinearLayout) v.findViewById(R.id.layQtd);

            // txtQtd is looked up only when quantities are shown; layQtd and txtFilial are used
            // without a null check, while txtCodigo and lblDescricao may be absent from the
            // layout.
            if (!HIDE_QTDE_INFO) {
                TextView txtQtde = (TextView) v.findViewById(R.id.txtQtd);
                txtQtde.setText(String.valueOf(vObj.getQuantidade()));
                layQtd.setVisibility(View.VISIBLE);
            }
            else {
                layQtd.setVisibility(View.GONE);
            }

            if (txtCodigo != null) {
                txtCodigo.setText(Integer.toString(vObj.getCodigo()));
            }

            if (txtDescricao != null) {
                txtDescricao.setText(vObj.getDescricao());
            }

            txtFilial.setText(vObj.getFilial());
            return v;
        }

    }

    /**
     * Fetches the page that follows indiceUltimoProduto with the current filters and appends it to
     * the adapter on the UI thread.
     */
    public class CarregarNotificacao extends AsyncTask<Void, String, List<Produto>> {
        /**
         * Captured when the task is constructed in onScroll on the UI thread, so it identifies the
         * list the request was made for.
         */
        private final int geracao = geracaoLista;

        @Override
        public List<Produto> doInBackground(Void... voids) {
            Produtos bllProdutos = new Produtos();
            // The filters and the offset are read when the task runs, not when it is created.
            List<Produto> p = bllProdutos.carregarMaisNotificacoesEstoque(vDataIni.toDate(), vDataFim.toDate(), vTipoOperacao, spinnerFilial.getSelectedItems(), indiceUltimoProduto);
            bllProdutos.Dispose();
            return p;
        }

        @Override
        public void onPostExecute(List<Produto> produtos) {
            super.onPostExecute(produtos);
            // Cleared before the generation check, so even a dropped result lets the next scroll
            // ask again.
            carregandoMais = false;
            if (geracao != geracaoLista) {
                return;
            }
            // An empty or null page appends nothing and leaves the offset unchanged, so reaching
            // the bottom again repeats the same request.
            if (produtos != null && produtos.size() > 0) {
                adapterNotificacaoEstoque.add(produtos);
                // The next offset is taken from the size of listProdutos after the append.
                indiceUltimoProduto = listProdutos.size();
            }
        }
    }
}
