/*
 * Shows a representative's target and achieved totals for one goal type, plus a per-day list, over
 * a filtered period; the goal type is the integer caso argument (0 sales value, 1 mix, 2 clients,
 * 3 orders). onViewCreated binds the views and wires swipe-to-refresh to CarregarDados and the
 * floating button to the parent activity's filter dialog. onStart then reads caso, opens
 * Preferencias, restores the saved filter, shows the cached list and shows the last-update stamp.
 * CarregarDados builds a ReportFiltroRepresentante from filtroPreSelecionado and runs
 * AsyncTaskObterDadosInformacoesRepresentanteMix with this fragment. The filter, the cached JSON
 * list and the stamp live in Preferencias under fixed keys.
 */
package selratia.android.fragments;

import static norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;
import static norvavan.android.Data.Utilities.Math.round;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.InformacoesRepresentanteMix;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.ReportFiltroRepresentante;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.activities.ActRepresentantes;
import selratia.android.asynctask.AsyncTaskObterDadosInformacoesRepresentanteMix;
import selratia.android.interfaces.ITabConfig;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.Preferencias;

public class FragRepresentanteObjetivoRequisicao extends ListFragment implements ITabConfig, ActRepresentantes.IRepresentantes {

    public FloatingActionButton floatingActionButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The period and branch views show the current filter; the three *UltimaAtualizacao views show
     * what was stored at the last successful update.
     */
    public TextView txtPeriodo, txtFilial,
            txtDataUltimaAtualizacao, txtFilialUltimaAtualizacao,
            txtPeriodoUltimaAtualizacao, txtTitulo;
    //numeros

    public TextView txtObjetivo,txtAtingido,txtMeta,txtData;
    /**
     * Created on the first call to atualizarDadosDaListView and reused afterwards, so the
     * ListFragment keeps one adapter for its whole life.
     */
    public ObjetivoVendaAdapter objetivoVendaAdapter;
    public ActRepresentantes activityPaiRepresentantes;

    /**
     * onViewCreated binds these views, but ObjetivoVendaAdapter.getView later reassigns them to
     * the views of each row it binds.
     */
    public TextView txtObjDia, txtObjAcum, txtVendaDia, txtVendaAcum,
            txtHeaderObjetivo, txtHeaderObjetivo2;
    /**
     * Read from the "caso" argument in onStart and used in the calularItens, getView and
     * getCaso(int) switches; values outside 0 to 3 match no case there.
     */
    public int caso;
    /**
     * Every instance opens it with the same name and keys, whatever its caso, so all tabs read and
     * write the same stored filter, data and stamp.
     */
    public Preferencias preferencias;
    /**
     * Holds null dates when no period is stored; CarregarDados treats that as "no filter" and
     * starts no load.
     */
    public ActRepresentantes.Filtro filtroPreSelecionado;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.representante_objetivo_requisicao, container, false);
        return v;
    }

    /**
     * Returns the numeric goal type; the String overload getCaso(int) maps a number to the screen
     * title.
     */
    public int getCaso() {
        return caso;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatingActionButton = view.findViewById(R.id.floatingActionButton);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        txtPeriodo = view.findViewById(R.id.txtPeriodo);
        txtFilial = view.findViewById(R.id.txtFilial);
        txtDataUltimaAtualizacao = view.findViewById(R.id.txtDataUltimaAtualizacao);
        txtFilialUltimaAtualizacao = view.findViewById(R.id.txtFilialUltimaAtualizacao);
        txtPeriodoUltimaAtualizacao = view.findViewById(R.id.txtPeriodoUltimaAtualizacao);
        txtTitulo = view.findViewById(R.id.txtTitulo);

        txtObjetivo = view.findViewById(R.id.txtObjetivo);
        txtAtingido = view.findViewById(R.id.txtAtingido);
        txtMeta = view.findViewById(R.id.txtMeta);

        txtData = view.findViewById(R.id.txtData);
        txtHeaderObjetivo = view.findViewById(R.id.txtHeaderObjetivo);
        txtHeaderObjetivo2 = view.findViewById(R.id.txtHeaderObjetivo2);

        txtObjDia = view.findViewById(R.id.txtObjDia);
        txtObjAcum = view.findViewById(R.id.txtObjAcum);
        txtVendaDia = view.findViewById(R.id.txtVendaDia);
        txtVendaAcum = view.findViewById(R.id.txtVendaAcum);

        //para a ação Swipe to Refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CarregarDados();
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes preferencias, which onStart creates, so the filter dialog edits the same
                // store that exibirInternoTxtPeriodoSelecionado reads back.
                activityPaiRepresentantes.abrirDialogOpcoesDefiltro(preferencias, FragRepresentanteObjetivoRequisicao.this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing "caso" key gives 0, the sales-value mode.
        Bundle arg = getArguments();
        caso = arg.getInt("caso", 0);
        activityPaiRepresentantes = ((ActRepresentantes) getActivity());
        txtTitulo.setText(getCaso(caso));
        preferencias = new Preferencias(getActivity(), "REPRESENTANTE_MIX");
        boolean exibePeriodoReps = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_PERIODO_MENU_REPRESENTANTES", Boolean.FALSE);


        // When this setting is true the filter button is disabled, so the period can only come
        // from what is already stored.
        Boolean blockPeriodoRca = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_PERIODO_MENU_RCA", Boolean.FALSE);
        if (blockPeriodoRca) {
            floatingActionButton.setEnabled(false);
        }
        // Called directly rather than through exibirTxtPeriodoSelecionado, so an exception here
        // leaves onStart uncaught.
        exibirInternoTxtPeriodoSelecionado();

        carregarDadosDoSharedPreference();
        exibirDataUltimaAtualizacao();
    }

    /**
     * Loads only when a filter with both dates exists; otherwise it stops any swipe spinner and
     * shows a toast. The progress dialog shown here stays open until progressDialogDismiss is
     * called.
     */
    public final void CarregarDados() {
        if (this.filtroPreSelecionado != null && filtroPreSelecionado.getDataInicial() != null && filtroPreSelecionado.getDataFinal() != null) {
            App.ProgressDialogShow(getActivity(), "Carregando informações. Aguarde...");
            AsyncTaskObterDadosInformacoesRepresentanteMix asyncTaskObterDadosInformacoesRepresentanteMix =
                    new AsyncTaskObterDadosInformacoesRepresentanteMix(this);
            asyncTaskObterDadosInformacoesRepresentanteMix.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    this.getFiltroPesquisa()
            );
        } else {
            fecharSwipe();
            Toast.makeText(activityPaiRepresentantes, "Nenhum filtro selecionado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The catch covers calls made before the views are bound, when txtPeriodo or txtFilial is
     * still null.
     */
    public final void exibirTxtPeriodoSelecionadoVazio() {
        try {
            txtPeriodo.setText("----");
            txtFilial.setText("----");
            zerarTextViewUltimaAtualizacao();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getTabName() {
        int caso = getArguments().getInt("caso", 0);
        String title = "Pedidos";
        switch (caso) {
            case 0:
                title = "Venda";
                break;
            case 1:
                title = "Mix";
                break;
            case 2:
                title = "Clientes";
                break;
        }
        return title;
    }

    @Override
    public void recarregarDados() {
        CarregarDados();
    }

    @Override
    public void marcarFiltroSelecionadoNaTela(ActRepresentantes.Filtro filtroPreSelecionado) {
        // Both dates are formatted before anything is written, and the field is assigned last, so
        // a NullPointerException on the way leaves filtroPreSelecionado unchanged.
        try {
            String dataInicialCasoOuderna = DateUtils.formataDataToString(filtroPreSelecionado.getDataInicial(), "dd/MM/yyyy");
            String dataFinalCasoOuderna = DateUtils.formataDataToString(filtroPreSelecionado.getDataFinal(), "dd/MM/yyyy");
            txtPeriodo.setText(dataInicialCasoOuderna + " a " + dataFinalCasoOuderna);
            txtFilial.setText(filtroPreSelecionado.getIdFilial());
            this.filtroPreSelecionado = filtroPreSelecionado;

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Precondition: filtroPreSelecionado is non-null, which CarregarDados checks. The query type
     * is Clientes for every caso, and the branch id string is turned into an int through
     * Util.toInt.
     */
    public ReportFiltroRepresentante getFiltroPesquisa() {
        ReportFiltroRepresentante f = new ReportFiltroRepresentante();
        f.setTipoFiltroConsulta(ReportFiltroRepresentante.EnumFiltroConsulta.Clientes);
        f.setDataInicio(this.filtroPreSelecionado.getDataInicial());
        f.setDataFim(this.filtroPreSelecionado.getDataFinal());
        f.setCodigoFilial(Util.toInt(this.filtroPreSelecionado.getIdFilial()));
        f.setCodigoUsuario(App.getUsuario().getId());
        f.setCodigoUsur(App.getRepresentante().getCodigo());
        return f;
    }

    /**
     * Shows the list saved by salvarDadosNoSharedPreference, or an empty list, so totals appear
     * before any network load.
     */
    public void carregarDadosDoSharedPreference() {
        List<InformacoesRepresentanteMix> dados = getDadosSalvosNoSharedPreference();
        atualizarDadosDaListView(dados);
    }

    /**
     * Stores the current time and the period and branch text on screen at this moment, so the
     * stamp describes the filter that was showing when the data arrived.
     */
    public void atualizarEhExibirDataUltimaAtualizacao() {
        try {
            preferencias.add("DATA_ULTIMA_ATUALIZACAO", Calendar.getInstance().getTimeInMillis());
            preferencias.add("PERIODO_ULTIMA_ATUALIZACAO", txtPeriodo.getText().toString());
            preferencias.add("FILIAL_ULTIMA_ATUALIZACAO", txtFilial.getText().toString());
            preferencias.commit();
            exibirDataUltimaAtualizacao();

        } catch (Exception ex) {
            // A failure while storing or showing the stamp blanks its three views with "----"
            // rather than leaving partial text.
            zerarTextViewUltimaAtualizacao();
        }
    }

    public void exibirTxtPeriodoSelecionado() {
        try {
            exibirInternoTxtPeriodoSelecionado();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A period is restored only when both stored dates are greater than 0; otherwise an empty
     * filter is set and the period, branch and stamp views show "----".
     */
    public final void exibirInternoTxtPeriodoSelecionado() {
        if (preferencias.getLong("DATA_INICIAL") > 0 && preferencias.getLong("DATA_FINAL") > 0) {
            filtroPreSelecionado = new ActRepresentantes.Filtro(new Date(preferencias.getLong("DATA_INICIAL")),
                    new Date(preferencias.getLong("DATA_FINAL")),
                    preferencias.getString("ID_FILIAL"),
                    preferencias.getInt("INDEX_PERIODO_FIXO"));

            marcarFiltroSelecionadoNaTela(filtroPreSelecionado);
        } else {
            filtroPreSelecionado = new ActRepresentantes.Filtro(null, null, "", 0);
            //zera data de ultima atualização
            exibirTxtPeriodoSelecionadoVazio();
        }
    }

    /**
     * When no stamp is stored, the views keep their current text, such as the "----" set by
     * exibirTxtPeriodoSelecionadoVazio.
     */
    public void exibirDataUltimaAtualizacao() {
        try {
            if (preferencias.getLong("DATA_ULTIMA_ATUALIZACAO") > 0) {

                String dataUltimaAtualizacao = DateUtils.formataDataToString(new Date(preferencias.getLong("DATA_ULTIMA_ATUALIZACAO")), "dd/MM/yyyy HH:mm");

                String ultimoPeriodo = preferencias.getString("PERIODO_ULTIMA_ATUALIZACAO");

                String ultimaFilial = "Filial " + preferencias.getString("FILIAL_ULTIMA_ATUALIZACAO");
                txtPeriodoUltimaAtualizacao.setText(ultimoPeriodo);
                txtFilialUltimaAtualizacao.setText(ultimaFilial);

                txtDataUltimaAtualizacao.setText(dataUltimaAtualizacao);
            }
        } catch (Exception ex) {
            zerarTextViewUltimaAtualizacao();
        }
    }

    /**
     * Each view is null-checked because this can run from catch blocks before onViewCreated has
     * bound them.
     */
    public final void zerarTextViewUltimaAtualizacao() {
        if (txtPeriodoUltimaAtualizacao != null)
            txtPeriodoUltimaAtualizacao.setText("----");
        if (txtFilialUltimaAtualizacao != null)
            txtFilialUltimaAtualizacao.setText("----");
        if (txtDataUltimaAtualizacao != null)
            txtDataUltimaAtualizacao.setText("----");
    }

    /**
     * Totals are computed before the adapter is touched, so a NullPointerException in
     * calularItens, for example on a null list, also skips the list update; the exception is only
     * logged.
     */
    public void atualizarDadosDaListView(List<InformacoesRepresentanteMix> dados) {
        try {
            calularItens(dados);
            if (objetivoVendaAdapter == null) {
                objetivoVendaAdapter = new ObjetivoVendaAdapter(getActivity(), R.layout.representante_objetivo_row, dados);
                setListAdapter(objetivoVendaAdapter);
            } else {
                objetivoVendaAdapter.cleanAndAddAll(dados);
                objetivoVendaAdapter.notifyDataSetChanged();
            }
        } catch (NullPointerException npe) {
            Log.i("ERRO", "atualizarDadosDaListView");
            npe.printStackTrace();
        }
    }

    /**
     * Writes under "DADOS", the key getDadosSalvosNoSharedPreference reads, so the next onStart
     * can show this list without reloading.
     */
    public void salvarDadosNoSharedPreference(List<InformacoesRepresentanteMix> ls) {
        try {
            Gson json = new Gson();
            String j = json.toJson(ls);
            preferencias.add("DADOS", j);
            preferencias.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Never returns null: a missing key makes Gson return null, which becomes an empty list, and
     * any parse error also yields an empty list.
     */
    public final List<InformacoesRepresentanteMix> getDadosSalvosNoSharedPreference() {
        try {
            Type t = new TypeToken<List<InformacoesRepresentanteMix>>() {
            }.getType();
            String j = preferencias.getString("DADOS");
            Gson gson = new Gson();

            List<InformacoesRepresentanteMix> dados = gson.fromJson(j, t);
            if (dados != null)
                return dados;
            else {
                return new ArrayList<>();
            }


        } catch (Exception ex) {
            return new ArrayList<>();
        }

    }

    public void atualizarListViewAbasMixPai() {
        // Hands caso to the parent activity so it can refresh the mix tabs.
        activityPaiRepresentantes.atualizarListViewAbasMix(caso);

    }

    public void exibirToastNenhumDadoEncontrado() {
        Toast.makeText(activityPaiRepresentantes, getString(R.string.nenhum_dado_encontrado), Toast.LENGTH_SHORT).show();
        activityPaiRepresentantes.atualizarDatasSelecionadasAbasMix(caso);

    }
    
    public void progressDialogDismiss() {
        App.ProgressDialogDismiss(getActivity());
    }
    
    /**
     * Checks isRefreshing first, so calling it when no swipe is active changes nothing.
     */
    public void fecharSwipe() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Row adapter for the per-day list; it reads the fragment's caso to decide which values each
     * row shows.
     */
    public class ObjetivoVendaAdapter extends ArrayAdapterMaxima<InformacoesRepresentanteMix> {
        public ObjetivoVendaAdapter(@NonNull Context context, int resource, List<InformacoesRepresentanteMix> objects) {

            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // Inflates a row only when the list offers no recycled view, and reuses convertView
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.representante_objetivo_row, null);
            }

            InformacoesRepresentanteMix item = items.get(position);


            // Assigns the row's views to the fragment's fields, so after binding they point at the
            // last bound row, not the views found in onViewCreated.
            txtData = convertView.findViewById(R.id.txtData);
            if (txtData != null)
                txtData.setText(App.dtFormatShortNone.format(item.getData()));

            ImageView imgDiaUtil = convertView.findViewById(R.id.imgDiaUtil);
            ImageView imgDiaNaoUtil = convertView.findViewById(R.id.imgDiaNaoUtil);
            txtObjDia = convertView.findViewById(R.id.txtObjDia);
            txtObjAcum = convertView.findViewById(R.id.txtObjAcum);
            txtVendaDia = convertView.findViewById(R.id.txtVendaDia);
            txtVendaAcum = convertView.findViewById(R.id.txtVendaAcum);
            txtHeaderObjetivo = convertView.findViewById(R.id.txtHeaderObjetivo);
            txtHeaderObjetivo2 = convertView.findViewById(R.id.txtHeaderObjetivo2);

            // Exactly one of the two icons is visible: the business-day icon when getDiaUtil is
            // true, the other one when it is false.
            if (item.getDiaUtil()){
                imgDiaUtil.setVisibility(View.VISIBLE);
                imgDiaNaoUtil.setVisibility(View.GONE);
            }else{
                imgDiaUtil.setVisibility(View.GONE);
                imgDiaNaoUtil.setVisibility(View.VISIBLE);
            }

            // Each case writes its own header and values; the null checks let the row layout leave
            // out any of these views.
            switch (caso) {
                case 0: {
                    if (txtHeaderObjetivo != null)
                        txtHeaderObjetivo.setText("Venda");
                    if (txtHeaderObjetivo2 != null)
                        txtHeaderObjetivo2.setText("Venda");
                    if (txtObjDia != null)
                        txtObjDia.setText(App.currencyFormat.format(item.getVendaMetaVenda()));
                    if (txtObjAcum != null)
                        txtObjAcum.setText(App.currencyFormat.format(item.getMetaProdutoVenda()));
                    if (txtVendaDia != null)
                        txtVendaDia.setText(App.currencyFormat.format(item.getVendaValor()));
                    if (txtVendaAcum != null)
                        txtVendaAcum.setText(App.currencyFormat.format(item.getVendaValor()));
                    break;
                }

                case 1: {
                    if (txtHeaderObjetivo != null)
                        txtHeaderObjetivo.setText("MIX");
                    if (txtHeaderObjetivo2 != null)
                        txtHeaderObjetivo2.setText("MIX");
                    if (txtObjDia != null)
                        txtObjDia.setText(String.valueOf((int) item.getMixMetaItens()));
                    if (txtObjAcum != null)
                        txtObjAcum.setText(String.valueOf(item.getMixQuantidadeNovosProdutos()));
                    if (txtVendaDia != null)
                        txtVendaDia.setText(String.valueOf((int) item.getMixMetaItens()));
                    if (txtVendaAcum != null)
                        txtVendaAcum.setText(String.valueOf(item.getMixQuantidadeNovosProdutos()));
                    break;
                }

                case 2: {
                    if (txtHeaderObjetivo != null)
                        txtHeaderObjetivo.setText("Clientes");
                    if (txtHeaderObjetivo2 != null)
                        txtHeaderObjetivo2.setText("Clientes");
                    if (txtObjDia != null)
                        txtObjDia.setText(String.valueOf((int) item.getClientesMetaClientes()));
                    if (txtObjAcum != null)
                        txtObjAcum.setText(String.valueOf(item.getClientesQuantidadeNovosClientes()));
                    if (txtVendaDia != null)
                        txtVendaDia.setText(String.valueOf((int) item.getClientesMetaClientes()));
                    if (txtVendaAcum != null)
                        txtVendaAcum.setText(String.valueOf(item.getClientesQuantidadeNovosClientes()));
                    break;
                }

                case 3: {
                    if (txtHeaderObjetivo != null)
                        txtHeaderObjetivo.setText("Pedidos");
                    if (txtHeaderObjetivo2 != null)
                        txtHeaderObjetivo2.setText("Pedidos");
                    if (txtObjDia != null)
                        txtObjDia.setText(String.valueOf((int) item.getPedidosMetaPedidos()));
                    if (txtObjAcum != null)
                        txtObjAcum.setText(String.valueOf(item.getPedidosQuantidadePedidos()));
                    if (txtVendaDia != null)
                        txtVendaDia.setText(String.valueOf((int) item.getPedidosMetaPedidos()));
                    if (txtVendaAcum != null)
                        txtVendaAcum.setText(String.valueOf(item.getPedidosQuantidadePedidos()));
                    break;
                }

            }
            return convertView;
        }

    }
    /**
     * Sums target and achieved over every item for the current caso, writes both totals, then
     * writes achieved as a percentage of target. Example: target 200 and achieved 50 give "25%"; 1
     * of 3 gives "33.33%", since "0.##" keeps at most two decimals.
     */
    public final void calularItens(List<InformacoesRepresentanteMix> dados) {
        // With an empty list both stay 0, so the totals show zero and the percentage shows "0%".
        double meta = 0, atingido = 0;
        switch (caso) {
            case 0: {
                for (InformacoesRepresentanteMix item : dados) {
                    meta += item.getVendaMetaVenda();
                    atingido += item.getVendaValor();
                }
                txtObjetivo.setText(App.currencyFormat.format(round(meta, 2, AWAY_FROM_ZERO)));
                txtAtingido.setText(App.currencyFormat.format(round(atingido, 2, AWAY_FROM_ZERO)));
                break;
            }
            case 1: {
                for (InformacoesRepresentanteMix item : dados) {
                    // In mix mode the target comes from getMetaProdutoItens and the achieved value
                    // from getMixQuantidadeNovosProdutos.
                    meta += item.getMetaProdutoItens();
                    atingido += item.getMixQuantidadeNovosProdutos();
                }
                // The value is rounded to two decimals and then cast to int, which drops the
                // fraction: 12.7 is shown as "12 produtos".
                txtObjetivo.setText(String.valueOf((int) round(meta, 2, AWAY_FROM_ZERO)) + " produtos");
                txtAtingido.setText(String.valueOf((int) round(atingido, 2, AWAY_FROM_ZERO)) + " produtos");

                break;
            }
            case 2: {
                for (InformacoesRepresentanteMix item : dados) {
                    meta += item.getClientesMetaClientes();
                    atingido += item.getClientesQuantidadeNovosClientes();
                }
                txtObjetivo.setText(String.valueOf((int) round(meta, 2, AWAY_FROM_ZERO)) + " clientes");
                txtAtingido.setText(String.valueOf((int) round(atingido, 2, AWAY_FROM_ZERO)) + " clientes");

                break;
            }
            case 3: {
                for (InformacoesRepresentanteMix item : dados) {
                    meta += item.getPedidosMetaPedidos();
                    atingido += item.getPedidosQuantidadePedidos();
                }
                txtObjetivo.setText(String.valueOf((int) round(meta, 2, AWAY_FROM_ZERO)) + " pedidos");
                txtAtingido.setText(String.valueOf((int) round(atingido, 2, AWAY_FROM_ZERO)) + " pedidos");

                break;
            }

        }
        DecimalFormat df = new DecimalFormat("0.##");
        // A zero target has no ratio, so meta itself, which is 0, is printed and the view shows
        // "0%".
        txtMeta.setText(df.format(meta != 0 ? ((atingido / meta) * 100) : meta) + "%");
    }

    /**
     * Maps caso to the title set in onStart; any value outside 0 to 3 keeps "----".
     */
    public final String getCaso(int caso) {
        String title = "----";
        switch (caso) {
            case 0:
                title = "Valor de Venda";
                break;
            case 1:
                title = "Positivação de MIX";
                break;
            case 2:
                title = "Positivação de Clientes";
                break;
            case 3:
                title = "Quantidade de Pedidos";
                break;
        }
        return title;
    }

}
