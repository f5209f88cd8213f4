/*
 * Shows a list of sales targets against results for one grouping chosen by the "caso" argument
 * (suppliers, departments, sections, main supplier, product, monthly or categories), with a period
 * spinner and an order spinner above it. onStart reads "caso", restores the saved order, builds
 * the period labels and wires both spinners. Each spinner change calls CarregarDados, which maps
 * the spinner state to enum values and runs ObterDados off the main thread. ObterDados fetches the
 * rows through Metas and, once per fragment, reads six display flags into pOpcoesMeta;
 * onPostExecute then fills or refreshes the ObjetivosFDS adapter, which draws each row's metric
 * blocks from those flags and computes difference, percentage and projection. Spinner positions
 * and sort order persist in two SharedPreferences files keyed per grouping.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.GraficosVendas;
import selratia.android.BLL.Metas;
import selratia.android.Entity.Calendario;
import selratia.android.Entity.GraficoVenda;
import selratia.android.Entity.ObjetivoVendaFDS;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.activities.ActRepresentanteRelatorioMensal;
import selratia.android.interfaces.ITabConfig;

public class FragRepresentanteObjetivoFDS extends ListFragment implements ITabConfig {

    /**
     * Created from the first ObterDados result and refilled in place on later loads; the list
     * click handler reads rows from it.
     */
    public ObjetivosFDS adapterObjVenda;

    public TextView txtTitulo;
    public Spinner spinnerPeriodo;
    public Spinner spinnerOrderBy;
    public Button btnTelaCheia;

    /**
     * Grouping selector read from the "caso" argument in onStart; 4, 5, 6, 7, 10 and 12 have their
     * own mappings in CarregarDados and getCaso, and any other value falls to the category branch.
     */
    public int caso;
    /**
     * Sort order restored by LoadPreferences before onStart switches on it, then changed by the
     * order spinner; passed to Metas on every load.
     */
    public ObjetivoVendaFDS.OrderBy vOrderBy;
    /**
     * Set by each CarregarDados call and read by getView to decide whether the 999999 row gets its
     * planned CliPos value zeroed.
     */
    public ObjetivoVendaFDS.TipoDados tipoDados;
    /**
     * Six display flags in the order VLVENDA, MIX, CLIPOS, QTVENDA, QTPESO, QTVOLUME, matching the
     * six PreencherDadosMeta calls in getView; filled by the first ObterDados run and kept for the
     * fragment's life.
     */
    public Boolean[] pOpcoesMeta;

    /**
     * Index of the chosen period, 0 to 3, mapped to MesAtual through MesAnterior3 in
     * CarregarDados.
     */
    public int vPosPeriodo = 0;
    /**
     * Lets the period listener skip its first callback; it is only ever set to false, so only the
     * first selection event of this instance is skipped.
     */
    public boolean isInit = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.representante_objetivo_fds, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitulo = view.findViewById(R.id.txtTitulo);
        spinnerPeriodo = (Spinner) view.findViewById(R.id.spinnerPeriodo);
        spinnerOrderBy = (Spinner) view.findViewById(R.id.spinnerOrderBy);
        btnTelaCheia = view.findViewById(R.id.btnTelaCheia);

        // Opens the monthly report for the tapped row, passing the row object as an extra.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ObjetivoVendaFDS objetivo = adapterObjVenda.getItem(position);
                Intent vendasMes = new Intent(FragRepresentanteObjetivoFDS.this.getActivity(), ActRepresentanteRelatorioMensal.class);
                vendasMes.putExtra("EXTRA_OBJ_VENDA", objetivo);
                startActivity(vendasMes);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // getArguments must be non-null here; a missing "caso" int defaults to 0, which lands in
        // the category branches.
        this.caso = getArguments().getInt("caso", 0);
        txtTitulo.setText(this.getCaso(caso));

        // Must run before the switch on vOrderBy below, which would throw on a null enum.
        LoadPreferences();

        // Only the calendar record is needed here, so the chart helper is disposed right after
        // reading it.
        GraficosVendas graficosVendas = new GraficosVendas(GraficoVenda.PeriodoGrafico.Hoje);
        Calendario config = graficosVendas.obterCalendario();
        graficosVendas.Dispose();

        boolean isExibeRepresentantes = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_PERIODO_MENU_REPRESENTANTES", false);
        boolean vBloqueiaPeriodoMenu = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_PERIODO_MENU_RCA", false);

        // The resource array supplies the fallback labels and must hold at least four entries,
        // since the loop below writes indexes 0 to 3.
        String[] vPeriodos = getResources().getStringArray(R.array.representantes_values_fds);
        String FormaData = "dd/MM/yy";
        SimpleDateFormat mSDF = new SimpleDateFormat(FormaData);

        // When a calendar exists and the setting allows it, each of the four labels becomes the
        // calendar description plus its start and end dates moved back i months, so label i lines
        // up with the PeriodoDados chosen for position i in CarregarDados. Calendar.add clamps the
        // day, so an end on the 31st moved into a 30-day month becomes the 30th.
        if (config != null && isExibeRepresentantes) {
            for (int i = 0; i < 4; i++) {
                Calendar cal = Calendar.getInstance();

                Date dtini = config.getDtInicio();
                Date dtfim = config.getDtFim();
                cal.setTime(dtini);
                cal.add(Calendar.MONTH, -1 * i);
                dtini = cal.getTime();
                cal.setTime(dtfim);
                cal.add(Calendar.MONTH, -1 * i);
                dtfim = cal.getTime();

                String mMesAnoPeriodo = config.getDescricao() + " - ";
                String mPeriodo = mSDF.format(dtini) + " até " + mSDF.format(dtfim);
                vPeriodos[i] = mMesAnoPeriodo + mPeriodo;
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, vPeriodos);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPeriodo.setAdapter(dataAdapter);

        // The spinner stays visible but cannot be changed, leaving the current month or a restored
        // position in force.
        if (vBloqueiaPeriodoMenu) {
            spinnerPeriodo.setEnabled(false);
        }

        //region Spinner
        SharedPreferences mSharedPreferences = App.getAppContext().getSharedPreferences("POSITION_SPINNER", Context.MODE_PRIVATE);
        // The POSITION_SPINNER file holds one position and one tab title shared by every instance
        // of this fragment, so a saved position is restored only when it was written by the tab
        // with the same getCaso title.
        String vKeyTagFrag = mSharedPreferences.getString("KEY_TAGFRAG", null);
        if (LoadSaveSpinner() > -1 && (getCaso(caso).equals(vKeyTagFrag))) {
            spinnerPeriodo.setSelection(LoadSaveSpinner());
            vPosPeriodo = LoadSaveSpinner();
        }

        // Setting the adapter triggers a selection callback once the spinner is laid out; isInit
        // swallows that first one, and later choices reload the data and persist the position.
        spinnerPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isInit) {
                    vPosPeriodo = position;
                    CarregarDados();
                    saveSpinnerPeriodo(position,getCaso(caso));
                } else {
                    isInit = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //endregion

        if (spinnerOrderBy != null) {
            // Position 0 means order by name and any other position by code, the same mapping
            // LoadPreferences applies to the stored int. This listener has no first-call guard, so
            // its initial callback performs the first data load.
            spinnerOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position != 0) {
                        vOrderBy = ObjetivoVendaFDS.OrderBy.Codigo;
                    } else {
                        vOrderBy = ObjetivoVendaFDS.OrderBy.Nome;
                    }

                    CarregarDados();
                    SavePreferences(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Shows the restored order in the spinner; the default branch only covers enum values
            // other than these two.
            switch (vOrderBy) {
                case Nome:
                    spinnerOrderBy.setSelection(0);
                    break;
                case Codigo:
                    spinnerOrderBy.setSelection(1);
                    break;
                default:
                    spinnerOrderBy.setSelection(1);
                    break;
            }
        }
    }

    @Override
    public String getTabName() {
        // Reads the argument directly rather than the caso field, so the tab title is available
        // before onStart has run.
        return getCaso(getArguments().getInt("caso", 0));
    }


    public void CarregarDados() {
        // Stays null if vPosPeriodo is outside 0 to 3, and that null is passed through to Metas.
        ObjetivoVendaFDS.PeriodoDados vPeriodo = null;
        ObjetivoVendaFDS.TipoDados vTipo;

        switch (vPosPeriodo) {
            case 0:
                vPeriodo = ObjetivoVendaFDS.PeriodoDados.MesAtual;
                break;
            case 1:
                vPeriodo = ObjetivoVendaFDS.PeriodoDados.MesAnterior1;
                break;
            case 2:
                vPeriodo = ObjetivoVendaFDS.PeriodoDados.MesAnterior2;
                break;
            case 3:
                vPeriodo = ObjetivoVendaFDS.PeriodoDados.MesAnterior3;
                break;
        }

        // Any caso not listed here, including 8, loads categories.
        switch (caso) {
            case 4:
                vTipo = ObjetivoVendaFDS.TipoDados.Fornecedor;
                break;
            case 5:
                vTipo = ObjetivoVendaFDS.TipoDados.Departamento;
                break;
            case 6:
                vTipo = ObjetivoVendaFDS.TipoDados.Secao;
                break;
            case 7:
                vTipo = ObjetivoVendaFDS.TipoDados.FornecedorPrincipal;
                break;
            case 10:
                vTipo = ObjetivoVendaFDS.TipoDados.Produto;
                break;
            case 12:
                vTipo = ObjetivoVendaFDS.TipoDados.Mensal;
                break;
            default:
                vTipo = ObjetivoVendaFDS.TipoDados.Categoria;
                break;
        }

        // Kept for getView, which checks it when deciding on the totals-row adjustment.
        this.tipoDados = vTipo;

        // The dialog stays up until onPostExecute dismisses it.
        App.ProgressDialogShow(getActivity(), "Carregando informações. Aguarde...");
        ObterDados obterDados = new ObterDados();
        // The argument order, period, type, parameters (always null from this call) and order,
        // must match the casts in doInBackground. Running on the thread pool means a new load can
        // overlap one still in flight.
        obterDados.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vPeriodo, vTipo, null, vOrderBy);
    }

    /**
     * Runs the query on a background thread and hands the rows to the adapter on the main thread.
     */
    public class ObterDados extends AsyncTask<Object, Void, List<ObjetivoVendaFDS>> {

        @Override
        public List<ObjetivoVendaFDS> doInBackground(Object... params) {
            ObjetivoVendaFDS.PeriodoDados vPeriodo = (ObjetivoVendaFDS.PeriodoDados) params[0];
            ObjetivoVendaFDS.TipoDados vTipo = (ObjetivoVendaFDS.TipoDados) params[1];
            String vParametros = (String) params[2];
            ObjetivoVendaFDS.OrderBy vOrderBy = (ObjetivoVendaFDS.OrderBy) params[3];

            // Metas is disposed right after the query; only the returned list reaches
            // onPostExecute.
            Metas metas = new Metas();
            List<ObjetivoVendaFDS> objetivos = metas.ObterMetas(vPeriodo, vTipo, vParametros, vOrderBy);
            metas.Dispose();

            // The flags are read only on the first run, so later setting changes do not show until
            // a new fragment instance is created.
            if (pOpcoesMeta == null) {
                pOpcoesMeta = new Boolean[6];
                String prefixoMeta = null;

                // The prefix picks the setting group; each key is the prefix, an underscore and a
                // metric suffix, such as META_FOR_MIX for caso 4, and a missing setting counts as
                // shown.
                switch (caso) {
                    case 4:
                        prefixoMeta = "META_FOR";
                        break;
                    case 5:
                        prefixoMeta = "META_DEP";
                        break;
                    case 6:
                        prefixoMeta = "META_SEC";
                        break;
                    case 7:
                        prefixoMeta = "META_FRP";
                        break;
                    case 8:
                        prefixoMeta = "META_CAT";
                        break;
                }

                pOpcoesMeta[0] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", prefixoMeta, "VLVENDA"), true);
                pOpcoesMeta[1] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", prefixoMeta, "MIX"), true);
                pOpcoesMeta[2] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", prefixoMeta, "CLIPOS"), true);
                pOpcoesMeta[3] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", prefixoMeta, "QTVENDA"), true);
                pOpcoesMeta[4] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", prefixoMeta, "QTPESO"), true);
                pOpcoesMeta[5] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", prefixoMeta, "QTVOLUME"), true);
            }

            return objetivos;
        }

        @Override
        public void onPostExecute(List<ObjetivoVendaFDS> objetivos) {
            // The fragment may have been detached while the query ran; in that case nothing is
            // touched.
            if (getActivity() == null) {
                return;
            }

            // The first load builds and attaches the adapter; later loads replace its contents in
            // place so the list keeps the same adapter.
            if (adapterObjVenda == null) {
                adapterObjVenda = new ObjetivosFDS(getActivity(), R.layout.representante_objetivo_row, objetivos);
                setListAdapter(adapterObjVenda);
            } else {
                adapterObjVenda.cleanAndAddAll(objetivos);
                adapterObjVenda.notifyDataSetChanged();
            }

            App.ProgressDialogDismiss(getActivity());
            super.onPostExecute(objetivos);
        }
    }

    /**
     * Row adapter that renders one target record as up to six metric blocks, each with planned,
     * realized, difference, percentage and, for tipo 1 rows, a projection.
     */
    public class ObjetivosFDS extends ArrayAdapterMaxima<ObjetivoVendaFDS> {

        public ObjetivosFDS(Context context, int resource, List<ObjetivoVendaFDS> objetivoVendaList) {
            super(context, resource, objetivoVendaList);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View vView = convertView;

            // Recycled rows are reused as they are; every visibility and colour below is set on
            // each call, so state from a previously shown row does not remain.
            if (vView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vView = vi.inflate(R.layout.representante_objetivo_fds_row, null);
            }

            ObjetivoVendaFDS objetivo = items.get(position);

            TableRow tbRowVlVenda = vView.findViewById(R.id.tbRowVlVenda);
            TableRow tbRowMix = vView.findViewById(R.id.tbRowMix);
            TableRow tbRowCliPos = vView.findViewById(R.id.tbRowCliPos);
            TableRow tbRowQtVenda = vView.findViewById(R.id.tbRowQtVenda);
            TableRow tbRowQtPeso = vView.findViewById(R.id.tbRowQtPeso);
            TableRow tbRowQtVolume = vView.findViewById(R.id.tbRowQtVolume);
            TableRow tbRowTipo = vView.findViewById(R.id.tbRowTipo);
            boolean isExibeVolume = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_FRP_QTVOLUME", true);
            boolean isExibePeso = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_FRP_QTPESO", true);

            TextView txtViewDescricao1 = vView.findViewById(R.id.txtViewDescricao1);
            TextView txtViewDescricao2 = vView.findViewById(R.id.txtViewDescricao2);
            TextView txtViewRodape = vView.findViewById(R.id.txtViewRodape);

            NumberFormat numberFormat = App.numFormat;
            txtViewDescricao1.setText(numberFormat.format(objetivo.getCodigo()));
            txtViewDescricao2.setText(objetivo.getNome());

            TextView txtTipo = tbRowTipo.findViewById(R.id.txtTipo);
            // Tipo 1 rows show the type label and a transparent footer; other rows hide the label
            // and get a dark grey footer.
            if (objetivo.getTipo() == 1) {
                txtTipo.setVisibility(View.VISIBLE);
                txtViewRodape.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
            } else {
                txtTipo.setVisibility(View.GONE);
                txtViewRodape.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_gray));
            }

            // Each call pairs one pOpcoesMeta flag with its row and the matching realized and
            // planned getters; the index order must stay aligned with the keys read in ObterDados.
            PreencherDadosMeta(pOpcoesMeta[0], tbRowVlVenda, objetivo.getVlVenda(), objetivo.getVlVendaPrev(), objetivo.getTipo(), numberFormat, objetivo.getQtdeDiasUteis(), objetivo.getQtdeDiasUteisDecorridos());

            // For the two supplier groupings, when the setting is "S", the row with code 999999
            // has its planned CliPos value set to 0 on the item itself before the CliPos block is
            // filled below; the change stays on the list item for later redraws.
            String vZerarPrevisaoTotalizador = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "ZERAR_PREVISAO_TOTALIZADOR_META_FORNECEDOR", "N");
            if (vZerarPrevisaoTotalizador.equals("S") && objetivo.getCodigo() == 999999) {
                if (tipoDados == ObjetivoVendaFDS.TipoDados.Fornecedor || tipoDados == ObjetivoVendaFDS.TipoDados.FornecedorPrincipal) {
                    objetivo.setCliPosPrev(0);
                }
            }

            PreencherDadosMeta(pOpcoesMeta[1], tbRowMix, objetivo.getMix(), objetivo.getMixPrev(), objetivo.getTipo(), numberFormat, objetivo.getQtdeDiasUteis(), objetivo.getQtdeDiasUteisDecorridos());
            PreencherDadosMeta(pOpcoesMeta[2], tbRowCliPos, objetivo.getCliPos(), objetivo.getCliPosPrev(), objetivo.getTipo(), numberFormat, objetivo.getQtdeDiasUteis(), objetivo.getQtdeDiasUteisDecorridos());
            PreencherDadosMeta(pOpcoesMeta[3], tbRowQtVenda, objetivo.getQtVenda(), objetivo.getQtVendaPrev(), objetivo.getTipo(), numberFormat, objetivo.getQtdeDiasUteis(), objetivo.getQtdeDiasUteisDecorridos());
            // Weight and volume use App.numFormatDecimals instead of App.numFormat.
            PreencherDadosMeta(pOpcoesMeta[4], tbRowQtPeso, objetivo.getQtPeso(), objetivo.getQtPesoPrev(), objetivo.getTipo(), App.numFormatDecimals, objetivo.getQtdeDiasUteis(), objetivo.getQtdeDiasUteisDecorridos());
            PreencherDadosMeta(pOpcoesMeta[5], tbRowQtVolume, objetivo.getQtVolume(), objetivo.getQtVolumePrev(), objetivo.getTipo(), App.numFormatDecimals, objetivo.getQtdeDiasUteis(), objetivo.getQtdeDiasUteisDecorridos());

            // Runs after PreencherDadosMeta so these settings can hide the weight and volume rows
            // even when their pOpcoesMeta flags show them.
            if (!isExibePeso) {
                tbRowQtPeso.setVisibility(View.GONE);
            }

            if (!isExibeVolume) {
                tbRowQtVolume.setVisibility(View.GONE);
            }

            return vView;
        }

        /**
         * A hidden block skips all value work; a visible one shows the projection cell only for
         * tipo 1 and leaves text and colours to PreencherValores.
         */
        public final void PreencherDadosMeta(boolean vExibeMeta, View view, double valorRealizado, double valorPrevisto, int vTipo, NumberFormat nf, int vQtdeDiasUteis, int vQtdeDiasUteisDecorridos) {
            if (!vExibeMeta) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);

                TextView txtPrevisto = view.findViewById(R.id.fRcaTxtColunaLinha2);
                TextView txtRealizado = view.findViewById(R.id.fRcaTxtColunaLinha3);
                TextView txtDiferenca = view.findViewById(R.id.fRcaTxtColunaLinha4);
                TextView txtPercentual = view.findViewById(R.id.fRcaTxtColunaLinha5);
                TextView txtProjecao = view.findViewById(R.id.fRcaTxtColunaLinha6);

                if (vTipo == 1) {
                    txtProjecao.setVisibility(View.VISIBLE);
                } else {
                    txtProjecao.setVisibility(View.GONE);
                }

                PreencherValores(valorRealizado, valorPrevisto, nf, txtPrevisto, txtRealizado, txtDiferenca, txtPercentual, txtProjecao, vTipo, vQtdeDiasUteis, vQtdeDiasUteisDecorridos);
            }
        }

        public final void PreencherValores(double dblValorRealizado, double dblValorPrevisto, NumberFormat nf, TextView txtPrevisto, TextView txtRealizado, TextView txtDiferenca, TextView lblPercentualAtingido, TextView txtProjecao, int vTipo, int vQtdeDiasUteis, int vQtdeDiasUteisDecorridos) {
            // The percentage is realized divided by planned, shown times 100; a planned value of 0
            // counts as fully met. Example: planned 200 and realized 150 give difference -50 and
            // 75, in red; realized 250 gives 50 and 125, in green; planned 0 gives 100 and green
            // whatever was realized.
            double dblDiferenca = dblValorRealizado - dblValorPrevisto;
            double dblPercentual = 0;
            if (dblValorPrevisto == 0) {
                dblPercentual = 1;
            }
            else {
                dblPercentual = dblValorRealizado / dblValorPrevisto;
            }

            txtPrevisto.setText(nf.format(dblValorPrevisto));
            txtRealizado.setText(nf.format(dblValorRealizado));
            txtDiferenca.setText(nf.format(dblDiferenca));

            lblPercentualAtingido.setText(App.numFormatDecimals.format(100 * dblPercentual));

            //region Projeção
            if (vTipo == 1) {
                Calendar adicionaMes = Calendar.getInstance();
                adicionaMes = Calendar.getInstance();
                adicionaMes.add(Calendar.MONTH, 1);
                adicionaMes.set(Calendar.DAY_OF_MONTH, 1);
                adicionaMes.add(Calendar.DAY_OF_MONTH, -1);

                // Zero working-day counts are replaced by 1 to avoid division by zero. The
                // projection is the daily average times the working days: realized 500 over 10
                // elapsed days in a 22-day period gives 50 times 22, so 1100.
                double dblDiasUteisDecorridos = (vQtdeDiasUteisDecorridos == 0 ? 1: vQtdeDiasUteisDecorridos);
                double dblDiasUteis = (vQtdeDiasUteis == 0 ? 1: vQtdeDiasUteis);

                double vProjecao = (dblValorRealizado / dblDiasUteisDecorridos) * dblDiasUteis;
                // Rounded to two places with the away-from-zero midpoint mode, then shown with
                // String.valueOf rather than nf, so 1100 appears as 1100.0 with a dot and no
                // grouping.
                vProjecao = norvavan.android.Data.Utilities.Math.round(vProjecao, 2, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO);
                txtProjecao.setText(String.valueOf(vProjecao));

                // The highlight goes to the projection cell for tipo 1 rows and to the percentage
                // cell otherwise.
                txtProjecao.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_gray));
                lblPercentualAtingido.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
            }
            else
            {
                txtProjecao.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
                lblPercentualAtingido.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_gray));
            }
            //endregion

            int vCorTexto ;
            // Only the difference and percentage texts are coloured: green when the target is met
            // at 100 percent or more, red below.
            if (dblPercentual >= 1)
            {
                vCorTexto = ContextCompat.getColor(getActivity(), R.color.dark_green);
            }
            else
            {
                vCorTexto = ContextCompat.getColor(getActivity(), R.color.dark_red);
            }

            txtDiferenca.setTextColor(vCorTexto);
            lblPercentualAtingido.setTextColor(vCorTexto);
        }
    }

    //region Spinner
    public final void saveSpinnerPeriodo(int pSpinnerPosition, String pTag) {
        // Writes the single shared position slot together with the writing tab's title, which
        // onStart compares before restoring; commit writes synchronously on the main thread.
        SharedPreferences mSharedPreferences = App.getAppContext().getSharedPreferences("POSITION_SPINNER", Context.MODE_PRIVATE);
        String vKeyTagFrag = "KEY_TAGFRAG";
        if (mSharedPreferences != null) {
            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putInt("KEY_POSITION", pSpinnerPosition);
            mEditor.putString(vKeyTagFrag, pTag);
            mEditor.commit();
        }
    }

    /**
     * Returns -1 when no position has been saved, which onStart treats as nothing to restore.
     */
    public final int LoadSaveSpinner() {
        SharedPreferences mSharedPreferences = App.getAppContext().getSharedPreferences("POSITION_SPINNER", Context.MODE_PRIVATE);
        int numPosition = mSharedPreferences.getInt("KEY_POSITION", -1);
        return numPosition;
    }

    public final void SavePreferences(int pOrder) {
        // The raw order-spinner position is stored per grouping under the key from
        // getKeyPreferences.
        SharedPreferences sharedPreferences = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(getKeyPreferences(), pOrder);
            editor.commit();
        }
    }

    public final void LoadPreferences() {
        SharedPreferences sharedPreferences = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            int orderBy = sharedPreferences.getInt(getKeyPreferences(), 0);

            // Reverses SavePreferences: 0 or a missing value means order by name, anything else by
            // code.
            if (orderBy != 0) {
                this.vOrderBy = ObjetivoVendaFDS.OrderBy.Codigo;
            } else {
                this.vOrderBy = ObjetivoVendaFDS.OrderBy.Nome;
            }
        }
    }

    /**
     * caso 10 has no key of its own and shares the category key, so those two groupings share one
     * stored order.
     */
    public final String getKeyPreferences() {
        switch (caso) {
            case 4:
                return "PESales_RepresentantesOrderBy_Fornec";
            case 5:
                return "PESales_RepresentantesOrderBy_Depto";
            case 6:
                return "PESales_RepresentantesOrderBy_Secao";
            case 7:
                return "PESales_RepresentantesOrderBy_FornecPrinc";
            case 12:
                return "PESales_RepresentantesOrderBy_Mensal";
            default:
                return "PESales_RepresentantesOrderBy_Categoria";
        }
    }

    /**
     * These titles are shown as the header and tab name and are also the tag matched when
     * restoring the period position, so renaming one drops any saved position for that tab.
     */
    public final String getCaso(int caso) {
        switch (caso) {
            case 4:
                return "Fornecedores";
            case 5:
                return "Departamentos";
            case 6:
                return "Seções";
            case 7:
                return "For. Principal";
            case 10:
                return "Produto";
            case 12:
                return "Mensal";
            default:
                return "Categorias";
        }
    }
    //endregion
}
