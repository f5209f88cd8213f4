/*
 * Shows a representative's goal figures, planned against achieved, for one grouping chosen by the
 * integer argument "caso", such as suppliers, departments, sections or categories. On start the
 * fragment restores the last chosen period and branch, the last-update labels and the last fetched
 * list from a Preferencias store whose key depends on caso, so the screen fills without a network
 * call. A swipe refresh or a reload request from the parent activity builds a
 * ReportFiltroRepresentante and runs ObterDados on the thread pool. A non-empty result is cached
 * as JSON, shown through AdapterInformacoesRepresentante and stamped as the latest update, while
 * the filter button hands the preferences and this fragment to the parent activity's filter
 * dialog.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.InformacoesRepresentante;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.ReportFiltroRepresentante;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.Services.ServiceDadosRepresentante;
import selratia.android.activities.ActRepresentanteRelatorioMensal;
import selratia.android.activities.ActRepresentantes;
import selratia.android.interfaces.ITabConfig;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.Preferencias;

/**
 * Fields are public and shared by the fragment, its async task and its adapter; pOpcoesMeta and
 * preferencias must exist before the adapter draws rows or a load starts, and onStart sets them
 * before loading the cached list.
 */
public class FragRepresentanteObjetivoFDSRequisicao extends ListFragment implements ITabConfig,
        ActRepresentantes.IRepresentantes {

    // region Variaveis.
    public int vPosPeriodo = 0;
    /**
     * Grouping selector read from the "caso" argument in onStart; the values 4, 5, 6, 7, 8, 10 and
     * 12 pick the title, the preference key, the query type and the goal config prefix, and any
     * other value gets the category title, key and query type.
     */
    public int caso;

    /**
     * Labels for the selected period and branch, and for the period, branch and time of the last
     * successful load; "----" marks an empty value.
     */
    public TextView
            txtPeriodo,
            txtFilial,
            txtDataUltimaAtualizacao,
            txtFilialUltimaAtualizacao,
            txtPeriodoUltimaAtualizacao;
    public TextView txtTitulo;
    public Button btnTelaCheia;
    public FloatingActionButton floatingActionButton;

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created by the first atualizarDadosDaListView call and reused afterwards; the item click
     * listener reads rows from it.
     */
    public AdapterInformacoesRepresentante adapterInformacoesRepresentante;

    /**
     * Period and branch the next load uses; CarregarDados refuses to load while either date is
     * null.
     */
    public ActRepresentantes.Filtro filtroPreSelecionado;
    /**
     * Six flags, one per goal line in the order VLVENDA, MIX, CLIPOS, QTVENDA, QTPESO, QTVOLUME,
     * matching rows trLinha1 to trLinha6; filled once from configuration and indexed directly by
     * the adapter.
     */
    public Boolean[] pOpcoesMeta;
    public ActRepresentantes activityPaiRepresentantes;
    /**
     * Store named per caso by getKeyPreferences, holding the filter dates and branch, the cached
     * JSON list and the last-update data.
     */
    public Preferencias preferencias;
    public boolean isInit = true;

    // endregion

    // region Override

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.representante_objetivo_fds_requisicao,
                container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatingActionButton = view.findViewById(R.id.fab_filtro);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        txtTitulo = view.findViewById(R.id.txtTitulo);
        txtPeriodo = view.findViewById(R.id.txtPeriodoData);
        txtFilial = view.findViewById(R.id.txtPeriodoFilial);
        txtDataUltimaAtualizacao = view.findViewById(R.id.txtDataUltimaAtualizacao);
        txtFilialUltimaAtualizacao = view.findViewById(R.id.txtFilialUltimaAtualizacao);
        txtPeriodoUltimaAtualizacao = view.findViewById(R.id.txtPeriodoUltimaAtualizacao);
        btnTelaCheia = view.findViewById(R.id.btnTelaCheia);
        // The tapped row's InformacoesRepresentante is sent as the "EXTRA_OBJ_VENDA" extra to the
        // monthly report activity.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InformacoesRepresentante informacoes = adapterInformacoesRepresentante.getItem(position);
                Intent intent = new Intent(getActivity(), ActRepresentanteRelatorioMensal.class);
                intent.putExtra("EXTRA_OBJ_VENDA", informacoes);
                startActivity(intent);
            }
        });
        // region Swipe Refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe gesture has already shown the spinner, so every path through
                // CarregarDados must end in fecharSwipe, either in its refused branch or in
                // onPostExecute.
                CarregarDados();
            }
        });
        // endregion

        // region Floating Action Bar.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent activity receives this fragment as its IRepresentantes callback,
                // through which it can call marcarFiltroSelecionadoNaTela and recarregarDados.
                activityPaiRepresentantes.abrirDialogOpcoesDefiltro(preferencias, FragRepresentanteObjetivoFDSRequisicao.this);
            }

        });
        // endregion


    }


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the parent reference, caso, preferences and labels are rebuilt
        // each time; the cast throws ClassCastException if the host activity is not
        // ActRepresentantes.
        activityPaiRepresentantes = (ActRepresentantes) getActivity();
        caso = getArguments().getInt("caso", 0);
        txtTitulo.setText(getCaso(caso));
        // preferencias must exist before the initialization calls below, which all read from it.
        preferencias = new Preferencias(getActivity(), getKeyPreferences(caso));
        Boolean EXIBE_PERIODO_MENU_REPRESENTANTES = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "EXIBE_PERIODO_MENU_REPRESENTANTES",
                false);
        Boolean BLOQ_PERIODO_MENU_RCA = Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "BLOQ_PERIODO_MENU_RCA",
                false);

        // Only the filter button is disabled; a filter already stored in the preferences still
        // loads and refreshes.
        if (BLOQ_PERIODO_MENU_RCA)
            floatingActionButton.setEnabled(false);

        // region Initialize.

        // Busca o que o usuário habilitou o campo ou não.
        carregarInformacoesSobreOpcoesDeMeta();
        // Order matters: the period step may blank the last-update labels,
        // exibirDataUltimaAtualizacao then refills them when a last-update time is stored, and the
        // cached list is loaded last, after pOpcoesMeta exists for the adapter.
        exibirInternoTxtPeriodoSelecionado();
        exibirDataUltimaAtualizacao();
        carregarDadosDoSharedPreference();
        // endregion
    }

    @Override
    public String getTabName() {
        // Reads the argument directly rather than the caso field, which is only assigned in
        // onStart.
        return getCaso(getArguments().getInt("caso", 0));
    }
    // endregion

    // region Metódos
    public final void exibirInternoTxtPeriodoSelecionado() {
        // Only when both stored dates are positive is the saved filter rebuilt, including the
        // fixed-period index; otherwise a filter with null dates is kept, so CarregarDados refuses
        // to load until a filter is chosen.
        if (preferencias.getLong("DATA_INICIAL") > 0 && preferencias.getLong("DATA_FINAL") > 0) {
            ActRepresentantes.Filtro filtroMock =
                    new ActRepresentantes.Filtro(new Date(preferencias.getLong("DATA_INICIAL")),
                            new Date(preferencias.getLong("DATA_FINAL")),
                            preferencias.getString("ID_FILIAL"),
                            preferencias.getInt("INDEX_PERIODO_FIXO"));
            filtroPreSelecionado = filtroMock;
            marcarFiltroSelecionadoNaTela(filtroMock);
        } else {
            filtroPreSelecionado = new ActRepresentantes.Filtro(null, null, "", 0);
            exibirTxtPeriodoSelecionadoVazio();
        }
    }

    /**
     * Builds the request from caso and the current filter; for example caso 6 queries Secoes over
     * filtroPreSelecionado's dates, while caso 9 or any unlisted value queries Categoria.
     */
    public ReportFiltroRepresentante getFiltroPesquisa() {
        ReportFiltroRepresentante.EnumFiltroConsulta enumFiltroConsulta;
        ReportFiltroRepresentante reportFiltroRepresentante = new ReportFiltroRepresentante();
        switch (caso) {
            case 4:
                enumFiltroConsulta = ReportFiltroRepresentante.EnumFiltroConsulta.Fornecedores;
                break;
            case 5:
                enumFiltroConsulta = ReportFiltroRepresentante.EnumFiltroConsulta.Departamento;
                break;
            case 6:
                enumFiltroConsulta = ReportFiltroRepresentante.EnumFiltroConsulta.Secoes;
                break;
            case 7:
                enumFiltroConsulta = ReportFiltroRepresentante.EnumFiltroConsulta.FornecedorPrincipal;
                break;
            case 8:
                enumFiltroConsulta = ReportFiltroRepresentante.EnumFiltroConsulta.Categoria;
                break;
            case 10:
                enumFiltroConsulta = ReportFiltroRepresentante.EnumFiltroConsulta.Produto;
                break;
            case 12:
                enumFiltroConsulta = ReportFiltroRepresentante.EnumFiltroConsulta.Mensal;
                break;
            default:
                enumFiltroConsulta = ReportFiltroRepresentante.EnumFiltroConsulta.Categoria;
        }
        reportFiltroRepresentante.setTipoFiltroConsulta(enumFiltroConsulta);
        reportFiltroRepresentante.setDataInicio(filtroPreSelecionado.getDataInicial());
        reportFiltroRepresentante.setDataFim(filtroPreSelecionado.getDataFinal());
        // The branch id is held as a string in the filter and passed through Util.toInt for the
        // numeric branch code.
        reportFiltroRepresentante.setCodigoFilial(Util.toInt(filtroPreSelecionado.getIdFilial()));
        // User and representative codes come from the App-wide session, so both must be set before
        // a load.
        reportFiltroRepresentante.setCodigoUsuario(App.getUsuario().getId());
        reportFiltroRepresentante.setCodigoUsur(App.getRepresentante().getCodigo());
        return reportFiltroRepresentante;
    }

    public final void carregarDadosDoSharedPreference() {
        List<InformacoesRepresentante> informacoesRepresentante = getDadosSalvosNoSharedPreference();
        atualizarDadosDaListView(informacoesRepresentante);
    }

    public void CarregarDados() {
        // Both dates are required; the check runs before the progress dialog opens, so a refused
        // request leaves no dialog behind.
        if (filtroPreSelecionado != null && filtroPreSelecionado.getDataInicial() != null && filtroPreSelecionado.getDataFinal() != null) {
            App.ProgressDialogShow(getActivity(), "Carregando informações. Aguarde...");
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run alongside other
            // AsyncTasks instead of queuing on the serial default; the filter is built here on the
            // UI thread before the task starts.
            new ObterDados().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getFiltroPesquisa());
        } else {
            fecharSwipe();
            Toast.makeText(activityPaiRepresentantes, "Nenhum filtro selecionado", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void recarregarDados() {
        CarregarDados();
    }

    @Override
    public void marcarFiltroSelecionadoNaTela(ActRepresentantes.Filtro filtro) {
        // Called from the parent activity with the chosen filter; filtroPreSelecionado is assigned
        // last, so if building the labels throws a NullPointerException the previous filter stays
        // in effect.
        try {
            String dataInicio = DateUtils.formataDataToString(filtro.getDataInicial(), "dd/MM/yyyy");
            String dataFIm = DateUtils.formataDataToString(filtro.getDataFinal(), "dd/MM/yyyy");
            txtPeriodo.setText(String.format("%s a %s", dataInicio, dataFIm));
            txtFilial.setText(filtro.getIdFilial());
            this.filtroPreSelecionado = filtro;

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void atualizarEhExibirDataUltimaAtualizacao() {
        try {
            // Stores the current time plus the period and branch texts exactly as shown now, so
            // the last-update block describes the labels current when the load finished, then
            // commits before redisplaying.
            preferencias.add("DATA_ULTIMA_ATUALIZACAO", Calendar.getInstance().getTimeInMillis());
            preferencias.add("PERIODO_ULTIMA_ATUALIZACAO", txtPeriodo.getText().toString());
            preferencias.add("FILIAL_ULTIMA_ATUALIZACAO", txtFilial.getText().toString());
            preferencias.commit();
            exibirDataUltimaAtualizacao();
        } catch (Exception ex) {
            zerarTextViewUltimaAtualizacao();
        }
    }

    public final void exibirDataUltimaAtualizacao() {
        try {
            // A stored time of zero or less leaves these labels untouched, so they keep whatever
            // text they had, such as the dashes set by exibirTxtPeriodoSelecionadoVazio.
            if (preferencias.getLong("DATA_ULTIMA_ATUALIZACAO") > 0) {
                String data = DateUtils.formataDataToString(new Date(preferencias.getLong("DATA_ULTIMA_ATUALIZACAO")), "dd/MM/yyyy HH:mm");
                txtPeriodoUltimaAtualizacao.setText(preferencias.getString("PERIODO_ULTIMA_ATUALIZACAO"));
                // The branch label is prefixed with "Filial ", so a stored "1" displays as "Filial
                // 1".
                txtFilialUltimaAtualizacao.setText("Filial " + preferencias.getString("FILIAL_ULTIMA_ATUALIZACAO"));

                txtDataUltimaAtualizacao.setText(data);
            }
        } catch (Exception ex) {
            zerarTextViewUltimaAtualizacao();
        }
    }

    public final void zerarTextViewUltimaAtualizacao() {
        txtPeriodoUltimaAtualizacao.setText(("----"));
        txtFilialUltimaAtualizacao.setText(("----"));
        txtDataUltimaAtualizacao.setText(("----"));
    }

    /**
     * Also blanks the last-update labels; a NullPointerException here, for example from a label
     * not yet looked up, is printed and otherwise ignored.
     */
    public final void exibirTxtPeriodoSelecionadoVazio() {
        try {
            txtPeriodo.setText(("----"));
            txtFilial.setText(("----"));
            zerarTextViewUltimaAtualizacao();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void carregarInformacoesSobreOpcoesDeMeta() {
        // Filled only once per fragment instance; later calls, including the one ObterDados makes
        // on its worker thread, return at once.
        if (pOpcoesMeta == null) {
            pOpcoesMeta = new Boolean[6];

            String sTipo = null;
            // Each listed caso maps to a config prefix; caso 10, 12 and unlisted values assign no
            // prefix.
            switch (caso) {
                case 4:
                    sTipo = "META_FOR";
                    break;
                case 5:
                    sTipo = "META_DEP";
                    break;
                case 6:
                    sTipo = "META_SEC";
                    break;
                case 7:
                    sTipo = "META_FRP";
                    break;
                case 8:
                    sTipo = "META_CAT";
                    break;
                default:
                    break;
            }

            // Each flag defaults to true, so a missing setting shows its line; the key is the
            // prefix, an underscore and the measure, for example caso 4 reads "META_FOR_VLVENDA".
            pOpcoesMeta[0] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", sTipo, "VLVENDA"), true);
            pOpcoesMeta[1] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", sTipo, "MIX"), true);
            pOpcoesMeta[2] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", sTipo, "CLIPOS"), true);
            pOpcoesMeta[3] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", sTipo, "QTVENDA"), true);
            pOpcoesMeta[4] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", sTipo, "QTPESO"), true);
            pOpcoesMeta[5] = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, String.format("%s_%s", sTipo, "QTVOLUME"), true);
        }
    }

    public void atualizarDadosDaListView(List<InformacoesRepresentante> informacoesRepresentante) {
        // The first call creates the adapter and attaches it with setListAdapter; later calls
        // replace its contents through cleanAndAddAll and notify the list, keeping the same
        // adapter instance the click listener reads.
        if (adapterInformacoesRepresentante == null) {
            adapterInformacoesRepresentante = new AdapterInformacoesRepresentante(getActivity(),
                    R.layout.representante_objetivo_row,
                    informacoesRepresentante);
            setListAdapter(adapterInformacoesRepresentante);
        } else {
            adapterInformacoesRepresentante.cleanAndAddAll(informacoesRepresentante);
            adapterInformacoesRepresentante.notifyDataSetChanged();
        }


    }

    public void salvarDadosNoSharedPreference(List<InformacoesRepresentante> informacoesRepresentantes) {
        try {
            // The whole list is written as one JSON string under "DADOS" in the per-caso store,
            // replacing the previous cache; failures are only printed.
            String dados = new Gson().toJson(informacoesRepresentantes);
            preferencias.add("DADOS", dados);
            preferencias.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final List<InformacoesRepresentante> getDadosSalvosNoSharedPreference() {
        try {
            List<InformacoesRepresentante> informacoesRepresentantes;
            // The anonymous TypeToken subclass carries the generic List type so Gson can rebuild
            // InformacoesRepresentante elements.
            Type type = new TypeToken<List<InformacoesRepresentante>>() {
            }.getType();
            String dados = preferencias.getString("DADOS");
            informacoesRepresentantes = new Gson().fromJson(dados, type);
            // Never returns null: a null result from Gson and any parse failure both yield an
            // empty list, so the adapter can always be built from it.
            if (informacoesRepresentantes != null) {
                return informacoesRepresentantes;
            } else {
                return new ArrayList<>();
            }
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public void fecharSwipe() {
        // Tolerates being called before the view exists and only stops the spinner when it is
        // running.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public final String getCaso(int caso) {
        // Tab and title text per caso; unlisted values, including 9, get "Categorias".
        switch (caso) {
            case 4:
                return "Fornecedores";
            case 5:
                return "Departamentos";
            case 6:
                return "Seções";
            case 7:
                return "For. Principal";
            case 8:
                return "Categorias";
            case 10:
                return "Produto";
            case 12:
                return "Mensal";
            default:
                return "Categorias";
        }
    }

    public final String getKeyPreferences(int caso) {
        // caso 8, 10 and every unlisted value share the "REPRESENTANTE_OBJETIVO_CATEGORIA" store,
        // so their saved filter, cached list and last-update data are the same entries.
        switch (caso) {
            case 4:
                return "REPRESENTANTE_OBJETIVO_FORNECEDOR";
            case 5:
                return "REPRESENTANTE_OBJETIVO_DEPARTAMENTO";
            case 6:
                return "REPRESENTANTE_OBJETIVO_SECOES";
            case 7:
                return "REPRESENTANTE_OBJETIVO_FORNECEDOR_PRINCIPAL";
            case 12:
                return "REPRESENTANTE_OBJETIVO_MENSAL";
            default:
                return "REPRESENTANTE_OBJETIVO_CATEGORIA";
        }
    }
    // endregion

    // region Subclasses

    public class ObterDados extends AsyncTask<ReportFiltroRepresentante, Void, List<InformacoesRepresentante>> {

        @Override
        public List<InformacoesRepresentante> doInBackground(ReportFiltroRepresentante... params) {
            // Runs on a worker thread and calls the service with the single filter passed to
            // executeOnExecutor; a null result is handled by the check in onPostExecute.
            ServiceDadosRepresentante serviceDadosRepresentante = new ServiceDadosRepresentante();

            List<InformacoesRepresentante> informacoesRepresentantes;
            ReportFiltroRepresentante reportFiltroRepresentante = params[0];
            informacoesRepresentantes = serviceDadosRepresentante.dadosRepresentanteFDS(reportFiltroRepresentante);
            carregarInformacoesSobreOpcoesDeMeta();
            return informacoesRepresentantes;
        }

        @Override
        public void onPostExecute(List<InformacoesRepresentante> aVoid) {
            // Only a non-empty result replaces the cache, the list and the last-update stamp; null
            // or empty leaves the shown data as it was and shows a toast instead.
            if (aVoid != null && aVoid.size() > 0) {
                salvarDadosNoSharedPreference(aVoid);
                atualizarDadosDaListView(aVoid);
                atualizarEhExibirDataUltimaAtualizacao();
            } else {
                Toast.makeText(activityPaiRepresentantes, getString(R.string.nenhum_dado_encontrado), Toast.LENGTH_SHORT).show();

            }
            // Runs on both branches, closing the swipe spinner and the progress dialog opened in
            // CarregarDados.
            fecharSwipe();
            App.ProgressDialogDismiss(getActivity());
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Renders one InformacoesRepresentante per row with up to six goal lines, each showing
     * planned, achieved, difference, percentage and projection through PreencherDadosMeta and
     * PreencherValores.
     */
    public class AdapterInformacoesRepresentante extends ArrayAdapterMaxima<InformacoesRepresentante> {

        public AdapterInformacoesRepresentante(Context context, int resource, List<InformacoesRepresentante> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the visibility and colors of the item they showed before, which
            // is why each goal line below sets its visibility and backgrounds on every call.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = layoutInflater.inflate(R.layout.representante_objetivo_fds_requisicao_row, null);
            }
            // items is the adapter's backing list, inherited from ArrayAdapterMaxima.
            InformacoesRepresentante currentItem = items.get(position);
            TableRow layVendas = rowView.findViewById(R.id.trLinha1);
            TableRow layMix = rowView.findViewById(R.id.trLinha2);
            TableRow layClientes = rowView.findViewById(R.id.trLinha3);
            TableRow layQtVenda = rowView.findViewById(R.id.trLinha4);
            TableRow layQtPeso = rowView.findViewById(R.id.trLinha5);
            TableRow layQtVolume = rowView.findViewById(R.id.trLinha6);
            TableRow layRealizado = rowView.findViewById(R.id.trRealizado);
            // These two settings use the fixed "META_FRP" prefix whatever the caso, and are
            // applied after the per-line flags.
            boolean exibirQtVolume = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_FRP_QTVOLUME", true);
            boolean exibirQtPeso = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_FRP_QTPESO", true);
            NumberFormat numberFormatXML = App.numFormat;
            TextView txtCodigo = rowView.findViewById(R.id.txtCodigo);
            TextView txtDescricao = rowView.findViewById(R.id.txtDescricao);
            TextView txtDataUltimaPosicao = rowView.findViewById(R.id.txtDataUltimaPosicao);

            txtCodigo.setText(numberFormatXML.format(currentItem.getCodigo()));
            txtDescricao.setText(currentItem.getDescricao());
            TextView txtRealizado = layRealizado.findViewById(R.id.txtRealizado);
            txtRealizado.setVisibility(View.VISIBLE);


            // Every line passes 1 as the forecast type and 1 for both working-day counts, so the
            // projection text is built from the achieved value itself.
            PreencherDadosMeta(pOpcoesMeta[0], layVendas, currentItem.getValorVenda(),
                    currentItem.getValorVendaPrev(), 1, numberFormatXML, 1,1);

            PreencherDadosMeta(pOpcoesMeta[1], layMix, currentItem.getQuantidadeMix(),
                    currentItem.getMixPrev(), 1, numberFormatXML, 1,1);
            PreencherDadosMeta(pOpcoesMeta[2], layClientes, currentItem.getQuantidadeCliente(),
                    currentItem.getQuantidadePrevistaCliente(), 1, numberFormatXML,1,1);
            PreencherDadosMeta(pOpcoesMeta[3], layQtVenda, currentItem.getQuantidadeVenda(),
                    currentItem.getQuantidadeVendaPrevista(), 1, numberFormatXML,1,1);
            // Weight and volume are formatted with App.numFormatDecimals, while the other lines
            // use App.numFormat.
            PreencherDadosMeta(pOpcoesMeta[4], layQtPeso, currentItem.getQuantidadeDePeso(),
                    currentItem.getQtPesoPrev(), 1, App.numFormatDecimals,1,1);
            PreencherDadosMeta(pOpcoesMeta[5], layQtVolume, currentItem.getQuantidadeVolume(),
                    currentItem.getQtVolumePrev(), 1, App.numFormatDecimals,1,1);
            // Runs after PreencherDadosMeta so these settings can hide the weight and volume lines
            // even when pOpcoesMeta[4] or [5] made them visible; in the reverse order the per-line
            // call would show them again.
            if (!exibirQtPeso) layQtPeso.setVisibility(View.GONE);
            if (!exibirQtVolume) layQtVolume.setVisibility(View.GONE);

            return rowView;
        }

        public final void PreencherDadosMeta(boolean podeExibir, View item, double dRealizado, double dPrevisto, int iTipoPrevisao, NumberFormat numberFormat, int totalDiasUteis, int diasUteisRealizados) {
            // A false flag hides the whole line and skips filling it, so while hidden its texts
            // may still hold values from a recycled row.
            if (!podeExibir)
                item.setVisibility(View.GONE);
            else {
                item.setVisibility(View.VISIBLE);
                TextView txPrevisto = item.findViewById(R.id.txtMetaLinhaPrevisto);
                TextView txRealizado = item.findViewById(R.id.txtMetaLinhaRealizado);
                TextView txDiferenca = item.findViewById(R.id.txtMetaLinhaDiferenca);
                TextView txPercentual = item.findViewById(R.id.txtMetaLinhaPercentual);
                TextView txtProjecao = item.findViewById(R.id.txtMetaLinhaProjecao);
                // The projection field is shown only for forecast type 1, which every caller here
                // passes.
                if (iTipoPrevisao == 1)
                    txtProjecao.setVisibility(View.VISIBLE);
                else
                    txtProjecao.setVisibility(View.GONE);

                PreencherValores(dRealizado, dPrevisto, numberFormat, txPrevisto, txRealizado, txDiferenca, txPercentual, txtProjecao, iTipoPrevisao, totalDiasUteis, diasUteisRealizados);
            }
        }

        public final void PreencherValores(double dRealizado, double dPrevisto, NumberFormat numberFormat, TextView tpPrevisto, TextView tpRealizado, TextView tpDiferenca, TextView tpPercentual, TextView txtProjecao, int iTipoPrevisao, int totalDiasUteis, int diasUteisRealizados) {
            double dPercentual;
            // Example: achieved 80 and planned 100 give a difference of -20 and a ratio of 0.8,
            // shown as 80 before formatting and colored red; achieved 120 gives 20 and 1.2, shown
            // as 120 in green.
            double dDiferenca = dRealizado - dPrevisto;
            // A zero plan counts as fully met: the ratio is set to 1, so the line shows 100 in
            // green instead of dividing by zero.
            if (dPrevisto == 0)
                dPercentual = 1;
            else
                dPercentual = dRealizado / dPrevisto;
            tpPrevisto.setText(numberFormat.format(dPrevisto));
            tpRealizado.setText(numberFormat.format(dRealizado));
            tpDiferenca.setText(numberFormat.format(dDiferenca));
            tpPercentual.setText(App.numFormatDecimals.format(dPercentual * 100));
            if (iTipoPrevisao == 1) {
                Calendar data = Calendar.getInstance();
                data = Calendar.getInstance();
                data.add(Calendar.MONTH, 1);  // adds one month
                data.set(Calendar.DAY_OF_MONTH, 1);  // now the first day of next month
                data.add(Calendar.DATE, -1);
                // Zero working-day counts are replaced by 1 to avoid dividing by zero; for example
                // 500 achieved over 10 elapsed of 22 working days gives 50 per day and a
                // projection of 1100.
                double divisorDouble = diasUteisRealizados == 0 ? 1 : diasUteisRealizados;
                double dValorUnitario = (dRealizado / divisorDouble);
                int multiplicador = totalDiasUteis == 0 ? 1 : totalDiasUteis;
                double dValorTotal = dValorUnitario * multiplicador;

                // The projection goes through the library rounding helper with 2 places and
                // AWAY_FROM_ZERO and is written with String.valueOf rather than numberFormat.
                txtProjecao.setText(String.valueOf(norvavan.android.Data.Utilities.Math.round(dValorTotal, 2,
                        norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
                // The dark gray background marks whichever of projection and percentage is
                // highlighted; both backgrounds are set on each call so a recycled row does not
                // keep the other color.
                txtProjecao.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_gray));
                tpPercentual.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
            } else {
                txtProjecao.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
                tpPercentual.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_gray));
            }

            int cor;
            // The same green or red is applied to the difference and the percentage, switching at
            // a ratio of exactly 1, that is 100 percent.
            if (dPercentual >= 1)
                cor = ContextCompat.getColor(getActivity(), R.color.dark_green);
            else
                cor = ContextCompat.getColor(getActivity(), R.color.dark_red);


            tpDiferenca.setTextColor(cor);
            tpPercentual.setTextColor(cor);
        }
    }

    // endregion
}
