/*
 * Shows a list of campaign sales objectives, filtered by a campaign spinner, a supplier spinner
 * and a date range, and reloads it when any filter changes after start-up. onStart restores the
 * last spinner positions and dates from shared preferences, fills both spinners and attaches the
 * listeners. Each user change goes through CarregarDados, which turns spinner positions into
 * codes, saves the filters and starts ObterDados on the thread pool. ObterDados runs the query off
 * the main thread, then creates or refills the ObjetivosCampanha adapter, which draws one row per
 * objective with its point columns and their total.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Campanhas;
import selratia.android.BLL.Fornecedores;
import selratia.android.Entity.Campanha;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.ObjetivoVendaCampanha;
import selratia.android.R;
import selratia.android.componentes.DateRangeControl;
import selratia.android.interfaces.ITabConfig;

public class FragRepresentanteObjetivoCampanhas extends ListFragment implements ITabConfig{

    public TextView txtTitulo;
    public DateRangeControl dateRangeControl;
    /**
     * Filter dates. LoadPreferences restores them, the date control's listener replaces them, and
     * savePreferences writes them back as epoch milliseconds. CarregarDados and savePreferences
     * call toDate on both, so they must be set before either runs.
     */
    public LocalDate vDataIni, vDataFim;
    /**
     * Each holds a spinner position until CarregarDados replaces it with the selected item's code.
     * A value of 0 is sent to the query unchanged, so position 0 always sends 0.
     */
    public int vCodCampanha, vCodFornecedor;
    public Spinner spinnerCampanha, spinnerFornecedor;

    /**
     * Created by the first completed load and kept afterwards, so later loads refill this adapter
     * instead of setting a new list adapter.
     */
    public ObjetivosCampanha adapterObjVenda;
    public List<ObjetivoVendaCampanha> oListaObjetivos;

    /**
     * Set to true in onStart so that the first onItemSelected call of each spinner is ignored; see
     * the spinner listeners.
     */
    public boolean isInitCampanha = true;
    public boolean isInitFornecedor = true;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate (R.layout.representante_objetivo_campanha, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are stored here and used from onStart, which runs after onViewCreated.
        txtTitulo = view.findViewById(R.id.txtTitulo);
        dateRangeControl = view.findViewById(R.id.dateRangeControlCampanha);
        spinnerCampanha = view.findViewById(R.id.spinnerCampanha);
        spinnerFornecedor = view.findViewById(R.id.spinnerCampanhaFornecedor);
    }

    @Override
    public void onStart() {
        super.onStart();
        txtTitulo.setText("Campanhas");
        // Reset on every start because the adapters are attached again below, which gives each
        // spinner a new first selection callback.
        isInitCampanha = true;
        isInitFornecedor = true;

        // On the first start neither spinner has an adapter yet, so getCount returns 0 and no
        // position is applied. This call is what supplies vDataIni and vDataFim for the date
        // control just below.
        LoadPreferences();

        dateRangeControl.setDataInicio(vDataIni);
        dateRangeControl.setDataTermino(vDataFim);

        // A newly defined interval replaces both dates and reloads at once, with no first-call
        // guard like the spinners use.
        dateRangeControl.setOnIntervalDefinedListener(new DateRangeControl.OnIntervalDefinedListener() {
            @Override
            public void onIntervalDefined(Date dtIni, Date dtFim) {
                vDataIni = new LocalDate(dtIni);
                vDataFim = new LocalDate(dtFim);
                CarregarDados();
            }
        });

        Campanhas oCampanhas = new Campanhas();
        List<Campanha> oListaCampanhas = oCampanhas.Listar(true);
        // Spinner positions index into this list, and savePreferences stores positions, not codes,
        // so a change in the list's order restores a different campaign.
        ArrayAdapter<Campanha> oAdapterCampanhas = new ArrayAdapter<Campanha>(getActivity(), android.R.layout.simple_spinner_item, oListaCampanhas);
        oAdapterCampanhas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCampanha.setAdapter(oAdapterCampanhas);
        spinnerCampanha.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection callback after the adapter is attached only clears the flag,
                // so attaching the list does not start a load. Only onStart sets the flag back to
                // true.
                if (!isInitCampanha)
                {
                    // Only the position is stored here; CarregarDados maps a nonzero position to
                    // the campaign code.
                    vCodCampanha = position;
                    CarregarDados();
                }
                else
                    isInitCampanha = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Fornecedores oFornecedores = new Fornecedores();
        List<Fornecedor> oListaFornecedor = oFornecedores.ListarFornecedorCampanhas(true);
        ArrayAdapter<Fornecedor> oAdapterFornecedor = new ArrayAdapter<Fornecedor>(getActivity(), android.R.layout.simple_spinner_item, oListaFornecedor);
        oAdapterFornecedor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFornecedor.setAdapter(oAdapterFornecedor);
        spinnerFornecedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This is the same first-call guard as the campaign spinner, with its own flag.
                if (!isInitFornecedor)
                {
                    vCodFornecedor = position;
                    CarregarDados();
                }
                else
                    isInitFornecedor = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Second restore, now that both adapters are attached, so saved positions that pass the
        // getCount check are applied.
        LoadPreferences();
        // The first callbacks are swallowed, so the markers follow the restored positions here.
        vCodCampanha = spinnerCampanha.getSelectedItemPosition();
        vCodFornecedor = spinnerFornecedor.getSelectedItemPosition();

        // Writes back the positions actually selected, so a stored position that was out of range
        // is replaced by the current one.
        savePreferences();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sempre chame o onSaveInstanceState do parent para que o sistema
        // restaure a visão da lista
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }



    /**
     * Turns the spinner markers into codes, saves the filters and starts one background load.
     * Example: a campaign at position 3 whose code is 57 gives vCodCampanha 57, while position 0
     * leaves 0. The check looks at the current value, so a code set by an earlier call is looked
     * up again from the selected item.
     */
    public void CarregarDados()
    {
        if (vCodCampanha != 0)
            vCodCampanha = ((Campanha) spinnerCampanha.getSelectedItem()).getCodCampanha();
        if (vCodFornecedor != 0)
            vCodFornecedor = ((Fornecedor) spinnerFornecedor.getSelectedItem()).getCodigo();

        savePreferences();
        // THREAD_POOL_EXECUTOR lets loads run in parallel, so quick filter changes can start
        // several tasks, and the list shows whichever finishes last. The arguments follow the
        // order that doInBackground casts: campaign, supplier, start date, end date.
        new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vCodCampanha, vCodFornecedor, vDataIni.toDate(), vDataFim.toDate());
    }

    /**
     * Classes internas
     */
    public class ObterDados extends AsyncTask<Object, Void, List<ObjetivoVendaCampanha>> {
        /**
         * Shows the progress dialog on the main thread before the query starts; onPostExecute
         * dismisses it.
         */
        @Override
        public void onPreExecute (){
            App.ProgressDialogShow(getActivity(), "Carregando informações. Aguarde...");
            super.onPreExecute();
        }
        @Override
        public List<ObjetivoVendaCampanha> doInBackground (Object ...Params){
            // This local shadows the fragment's field, so the worker thread never writes the
            // field. Only onPostExecute, on the main thread, assigns it.
            List<ObjetivoVendaCampanha> oListaObjetivos ;
            Campanhas oCampanhas = new Campanhas();
            // The casts must match the argument order in CarregarDados; a mismatch throws
            // ClassCastException on the worker thread.
            oListaObjetivos = oCampanhas.ApurarCampanhas((Integer)Params[0], (Integer)Params[1], (Date)Params[2], (Date)Params[3]);
            oCampanhas.Dispose();
            return oListaObjetivos;
        }

        @Override
        public void onPostExecute( List<ObjetivoVendaCampanha> oListaCampanhas )
        {
            // This name refers to the fragment's field, because the task declares none of its own.
            oListaObjetivos = oListaCampanhas;
            // The first result creates the adapter and attaches it to the list. Later results
            // reuse it.
            if (adapterObjVenda == null)
            {
                adapterObjVenda = new ObjetivosCampanha(getActivity(), R.layout.representante_objetivo_campanha_row, oListaObjetivos);
                setListAdapter(adapterObjVenda);
            }
            else
            {
                // Replaces the adapter's contents with the new result; notifyDataSetChanged then
                // redraws the visible rows.
                adapterObjVenda.cleanAndAddAll(oListaObjetivos);
                adapterObjVenda.notifyDataSetChanged();
            }
            App.ProgressDialogDismiss(getActivity());

            super.onPostExecute(oListaCampanhas);
        }
    }
    // Arrayadapter para lista de objetivos das campanhas
    public class ObjetivosCampanha extends ArrayAdapterMaxima<ObjetivoVendaCampanha >{

        public ObjetivosCampanha (Context context, int textViewResourceId, List<ObjetivoVendaCampanha> objects)
        {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // A row is inflated only when there is no recycled view to reuse. A recycled row keeps
            // its old text until the fields below overwrite it.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.representante_objetivo_campanha_row, null);
            }
            ObjetivoVendaCampanha oObjetivo = items.get(position);

            TextView txtCodCampanha = v.findViewById(R.id.txtCodCampanha);
            TextView txtDescProduto = v.findViewById(R.id.txtNomeProduto);
            TextView txtQtObjetivo = v.findViewById(R.id.txtQtPontoCampanha);
            TextView txtQt10 = v.findViewById(R.id.txtColuna10);
            TextView txtQt20 = v.findViewById(R.id.txtColuna20);
            TextView txtQtTotal = v.findViewById(R.id.txtColunaTotal);

            // Each view is null-checked, so a row layout that lacks any of these columns does not
            // crash.
            if (txtCodCampanha != null)
            {
                txtCodCampanha.setText(String.valueOf(oObjetivo.getCodCampanha()));
            }
            if (txtDescProduto != null)
            {
                String nomeProduto = oObjetivo.getNomeProduto();
                // The name is cut to at most 20 characters, and "..." is always appended. Example:
                // product 15 named "ARROZ" shows "15 - ARROZ...", and a 30-character name keeps
                // only its first 20 characters.
                txtDescProduto.setText(oObjetivo.getCodProduto() + " - " + nomeProduto.substring(0, Math.min(20, nomeProduto.length())) + "...");
            }
            if (txtQtObjetivo != null)
            {
                txtQtObjetivo.setText(String.valueOf(oObjetivo.getQtPontos()));
            }

            if (txtQt10 != null)
            {
                txtQt10.setText(String.valueOf(oObjetivo.getQtPontosValor()));
            }
            if (txtQt20 != null)
            {
                txtQt20.setText(String.valueOf(oObjetivo.getQtPontosValorCliente()));
            }
            if (txtQtTotal != null)
            {
                // The total column is the sum of the three point values. For example, 10, 4 and 6
                // show 20.
                txtQtTotal.setText(String.valueOf( oObjetivo.getQtPontos() + oObjetivo.getQtPontosValor() + oObjetivo.getQtPontosValorCliente()));
            }
            return v;
        }

    }

    /**
     * Reads the filter state from the PESalesPrefs file in private mode (0). A missing key gives
     * position 0, or today's date for each end of the range. Stored epoch milliseconds are turned
     * back into local dates.
     */
    public final void LoadPreferences()
    {
        SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
        // Restaura as preferências
        if (settings != null) {
            // A stored position past the end of a list that has since shrunk is not applied.
            if (settings.getInt("CONSULTAS_CAMPANHA", 0) < spinnerCampanha.getCount())
                spinnerCampanha.setSelection(settings.getInt("CONSULTAS_CAMPANHA", 0));
            if (settings.getInt("CONSULTAS_FORNECEDOR", 0) < spinnerFornecedor.getCount())
                spinnerFornecedor.setSelection(settings.getInt("CONSULTAS_FORNECEDOR", 0));
            vDataIni = new LocalDate(settings.getLong("CONSULTAS_DATAINI", LocalDate.now().toDate().getTime()));
            vDataFim = new LocalDate(settings.getLong("CONSULTAS_DATAFIM", LocalDate.now().toDate().getTime()));
        }

    }
    /**
     * Saves the spinner positions and the dates. commit writes synchronously on the calling
     * thread, which here is the main thread, from onStart or CarregarDados.
     */
    public final void savePreferences() {
        SharedPreferences preferences = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("CONSULTAS_CAMPANHA", spinnerCampanha.getSelectedItemPosition());
        editor.putInt("CONSULTAS_FORNECEDOR", spinnerFornecedor.getSelectedItemPosition());
        // The stored value is local midnight of each date, in epoch milliseconds, which
        // LoadPreferences reads back into the same LocalDate.
        editor.putLong("CONSULTAS_DATAINI", vDataIni.toDate().getTime());
        editor.putLong("CONSULTAS_DATAFIM", vDataFim.toDate().getTime());
        editor.commit();
    }

    /**
     * Implementar a função da interface `ITabConfig`
     *
     * @return Nome que será utilizado para criar a aba
     */
    @Override
    public String getTabName() {
        // Tab label, the same text that onStart puts in the title.
        return "Campanhas";
    }
}
