/*
 * Builds the tab list for the representative screens from boolean settings, and runs a date and
 * branch filter dialog for those tabs. executar reads the settings, clears listaDeAbas and adds
 * one fragment per enabled goal type. It uses the request-based fragments when
 * UTILIZA_RESUMO_METAS_REQUISICAO is set and the plain ones otherwise. Only the request branch
 * fills the static branch and fixed-period adapters that FiltroView binds to its spinners, so it
 * must run before a FiltroView is built. On Ok, the dialog checks the range, saves it to a
 * Preferencias, then tells the caller through IRepresentantes to mark the filter and reload.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Util.ArrayList;
import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Filiais;
import selratia.android.BLL.Integracoes;
import selratia.android.BLL.LinksAcessosExternos;
import selratia.android.Entity.Filial;
import selratia.android.Entity.LinkAcessoExterno;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.fragments.FragRepresentanteAvaliacao;
import selratia.android.fragments.FragRepresentanteObjetivo;
import selratia.android.fragments.FragRepresentanteObjetivoCampanhas;
import selratia.android.fragments.FragRepresentanteObjetivoCampanhasRequisicao;
import selratia.android.fragments.FragRepresentanteObjetivoFDS;
import selratia.android.fragments.FragRepresentanteObjetivoFDSRequisicao;
import selratia.android.fragments.FragRepresentanteObjetivoRequisicao;
import selratia.android.fragments.FragRepresentanteResumo;
import selratia.android.fragments.FragRepresentanteResumoRequisicao;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.Preferencias;

/**
 * Activity que manipula as funções dos representantes Activity comum que cria
 * uma listagem em abas para as funções dos representantes
 *
 */
public class ActRepresentantes extends ActTelaComAbas {
    /**
     * Adapter que popula o Spinner de 'Período Fixo' do aplicativo
     */
    public static ArrayAdapter<CharSequence> ADAPTER_PERIODO_FIXO;
    /**
     * Branches of the logged-in user, loaded only in the request branch of executar. Being static,
     * the list is shared by every instance of the activity and replaced on each such run.
     */
    public static List<Filial> FILIAIS_DISPONIVEIS;
    /**
     * Backs the branch spinner in FiltroView, and maps a spinner position or a saved code back to
     * a Filial. It is null until executar has taken the request branch.
     */
    public static ArrayAdapter<Filial> ADAPTER_FILIAIS_DISPONIVEIS;
    /**
     * Holds the request-based tabs for cases 0 to 3, which are the same instances added to
     * listaDeAbas. The two refresh methods use it to reach the sibling tabs. It is created only in
     * the request branch of executar.
     */
    public List<FragRepresentanteObjetivoRequisicao> ABAS_MIX;

    /**
     * Each position of listaConfiguracoes is also the "caso" value given to the fragment built for
     * it, so positions must not be reordered. Position 10 is true when either META_PRODUTO or
     * META_PROD is set, and position 11 is never read. Tabs are added in the order summary,
     * evaluation, 0, 1, 2, 3, 4, 7, 5, 6, 8, 9, 10, 12, with 7 placed before 5 and 6.
     */
    @Override
    public void executar() {
        // A posição 11 não é utilizada
        Boolean[] listaConfiguracoes = {
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_GERAL_VLVENDA", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_GERAL_MIX", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_GERAL_CLIPOS", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_GERAL_QTPROD", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_FOR", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_DEP", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_SEC", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_FRP", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "APURA_CAMPANHA", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_CAT", false),
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_PRODUTO", false)
                        || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_PROD", false),
                null,
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "META_MENSAL", false)
        };

        // The request-based mode is chosen by a setting that defaults to false when absent.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_RESUMO_METAS_REQUISICAO", false)) {
            // Clearing first keeps a repeated run from stacking duplicate tabs onto listaDeAbas,
            // which comes from ActTelaComAbas.
            if (listaDeAbas != null)
                listaDeAbas.clear();

            // ABAS_MIX is reset so it holds only the fragments created in this pass, which match
            // the tabs now in listaDeAbas.
            if (ABAS_MIX == null)
                ABAS_MIX = new ArrayList<>();
            else
                ABAS_MIX.clear();

            // The position of each entry in this array is the option number that
            // marcarDatasViaSpinner switches on, so its order must match the cases there.
            String[] lista = getResources().getStringArray(R.array.periodo_fixo_representantes);
            // The branches are filtered only by the current user's id; the other four criteria are
            // passed as null.
            FILIAIS_DISPONIVEIS = new Filiais().ObterFiliais(App.getUsuario().getId(), null, null, null, null);
            // Both adapters are built on the application context with the app's custom spinner
            // layout.
            ADAPTER_FILIAIS_DISPONIVEIS = new ArrayAdapter<>(getApplicationContext(), R.layout.layout_spinner_personalizado, FILIAIS_DISPONIVEIS);
            ADAPTER_PERIODO_FIXO = new ArrayAdapter<>(getApplicationContext(), R.layout.layout_spinner_personalizado, lista);

            // The summary tab is always added first in request mode.
            listaDeAbas.add(new FragRepresentanteResumoRequisicao());

            // The evaluation tab defaults to shown when the setting is absent.
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_AVALIACAO_REPRESENTANTE", true))
                listaDeAbas.add(new FragRepresentanteAvaliacao());

            // The same fragAux object goes into both lists, so a refresh through ABAS_MIX reaches
            // the instance that is actually displayed as a tab.
            if (listaConfiguracoes[0]) {
                FragRepresentanteObjetivoRequisicao fragAux = new FragRepresentanteObjetivoRequisicao();
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(fragAux,0));
                ABAS_MIX.add(fragAux);
            }
            if (listaConfiguracoes[1]) {
                FragRepresentanteObjetivoRequisicao fragAux = new FragRepresentanteObjetivoRequisicao();
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(fragAux,1));
                ABAS_MIX.add(fragAux);
            }
            if (listaConfiguracoes[2]) {
                FragRepresentanteObjetivoRequisicao fragAux = new FragRepresentanteObjetivoRequisicao();
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(fragAux,2));
                ABAS_MIX.add(fragAux);
            } if (listaConfiguracoes[3]) {
                FragRepresentanteObjetivoRequisicao fragAux = new FragRepresentanteObjetivoRequisicao();
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(fragAux,3));
                ABAS_MIX.add(fragAux);
            }
            // Positions 4, 5, 6, 7, 9, 10 and 12 all use the FDS request fragment, told apart only
            // by their case number.
            if (listaConfiguracoes[4])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDSRequisicao(),4));

            // Case 7 is added ahead of 5 and 6, so the tab order does not follow the index order.
            if (listaConfiguracoes[7])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDSRequisicao(),7));

            if (listaConfiguracoes[5])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDSRequisicao(),5));

            if (listaConfiguracoes[6])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDSRequisicao(),6));

            // Case 8 is the only one with a campaign-specific fragment.
            if (listaConfiguracoes[8])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoCampanhasRequisicao(),8));

            if (listaConfiguracoes[9])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDSRequisicao(),9));

            if (listaConfiguracoes[10])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDSRequisicao(),10));

            // Position 12 closes the list; position 11 is skipped.
            if (listaConfiguracoes[12])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDSRequisicao(),12));

        } else {
            // The plain mode builds the same tab layout with non-request fragments. It leaves
            // ABAS_MIX and the static adapters untouched.
            if (listaDeAbas != null)
                listaDeAbas.clear();

            // The plain summary fragment replaces the request-based one as the first tab.
            listaDeAbas.add(new FragRepresentanteResumo());
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_AVALIACAO_REPRESENTANTE", true))
                listaDeAbas.add(new FragRepresentanteAvaliacao());

            // Cases 0 to 3 are built one per setting, and none are tracked in ABAS_MIX here.
            if (listaConfiguracoes[0])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivo(), 0));

            if (listaConfiguracoes[1])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivo(), 1));

            if (listaConfiguracoes[2])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivo(), 2));

            if (listaConfiguracoes[3])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivo(), 3));

            if (listaConfiguracoes[4])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDS(),4));

            // As in request mode, case 7 comes before cases 5 and 6.
            if (listaConfiguracoes[7])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDS(),7));

            if (listaConfiguracoes[5])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDS(),5));

            if (listaConfiguracoes[6])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDS(),6));

            // The campaign fragment is again used only for case 8.
            if (listaConfiguracoes[8])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoCampanhas(), 8));

            if (listaConfiguracoes[9])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDS(),9));

            if (listaConfiguracoes[10])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDS(),10));

            if (listaConfiguracoes[12])
                listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragRepresentanteObjetivoFDS(),12));
        }
    }

    /**
     * Criar instância do Fragment com parâmetro Método que instancia o
     * fragment parâmetro e atribui a caso de acordo com a apuração do objetivo
     *
     * @param fragment         instância do fragment
     * @param caso             apuração do objetivo filial
     *
     * @return fragment com o parâmetro atribuído
     */
    public final Fragment criarInstanciaDoFragmentComParametro(Fragment fragment, int caso) {
        // The case travels in the fragment's arguments under the key "caso", which the fragment
        // manager keeps when it re-creates the fragment. Any previous arguments on the fragment
        // are replaced by this new Bundle.
        Bundle args = new Bundle();
        args.putInt("caso", caso);
        fragment.setArguments(args);
        // The same instance that was passed in is returned, so callers can keep a reference to it,
        // as the request branch does for ABAS_MIX.
        return fragment;
    }

    /**
     * Returning false when there are no links tells Android not to show the options menu.
     * Otherwise the links fill a submenu, with item ids and order 1, 2, 3 and so on in list order,
     * all in group 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        //Adiciona um item no submenu para cada link externo do representante
        List<LinkAcessoExterno> listaLinks = new LinksAcessosExternos().listarLinks(LinkAcessoExterno.TipoContexto.Representante);
        if(listaLinks.size() > 0){
            int idSubMenu = 0;
            Menu subMenu = menu.addSubMenu("Integração Terceiro");
            // link is final so that each anonymous listener captures its own entry. For example,
            // with three links, the second item opens the second link's URL.
            for(final LinkAcessoExterno link : listaLinks){
                idSubMenu++;
                subMenu.add(2,idSubMenu,idSubMenu,link.getTitulo()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning false leaves the click unconsumed, so normal menu handling
                        // still goes on after the URL is opened.
                        Integracoes.abrirUrl(ActRepresentantes.this, link.getUrl(), null);

                        return false;
                    }
                });
            }
            return true;
        }
        return false;
    }
    /** Atualizar o ListView das abas MIX
     *
     * @param caso caso do fragmento que não deve ser atualizado; apenas os
     *             outros fragmentos são atualizados
     */
    public void atualizarListViewAbasMix(int caso){
        // The fragment whose case is passed in is skipped, as are null entries. Each other tab
        // reloads its data from shared preferences and then shows its last update date, in that
        // order.
        for(FragRepresentanteObjetivoRequisicao item : ABAS_MIX){
            if(item != null && item.getCaso() != caso){
                item.carregarDadosDoSharedPreference();
                item.exibirDataUltimaAtualizacao();
            }
        }
    }

    /**
     * Only the selected-period text of the other tabs is refreshed; their data is not reloaded.
     */
    public void atualizarDatasSelecionadasAbasMix(int caso){
        for(FragRepresentanteObjetivoRequisicao item : ABAS_MIX){
            if(item != null && item.getCaso() != caso){
                item.exibirTxtPeriodoSelecionado();
            }
        }
    }

    /**
     * Mostrar o Dialog para o usuário colocar as opções de data, usando os campos da View personalizada
     */
    public void abrirDialogOpcoesDefiltro(final Preferencias preferenciaFiltroSelecionado, final IRepresentantes interfaceRepresentante){
        //Estilo do alert
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filtro_representante, null);
        // The inflated filter layout gets a 10-pixel padding on every side before FiltroView looks
        // up its widgets.
        view.setPadding(10,10,10,10);
        // FiltroView binds ADAPTER_PERIODO_FIXO and ADAPTER_FILIAIS_DISPONIVEIS, so these must
        // already be built by executar.
        final FiltroView filtroView = new FiltroView(view);

        //Atualiza as opções do DialogRepresentante com os dados do preferences
        filtroView.atualizarDadosDialogFiltro(
                preferenciaFiltroSelecionado.getLong("DATA_INICIAL"),
                preferenciaFiltroSelecionado.getLong("DATA_FINAL"),
                preferenciaFiltroSelecionado.getString("ID_FILIAL"), 0);

        //Mostra o alert
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Android closes an AlertDialog after any of its buttons is pressed. So when a check
        // fails, the dialog is already gone and only the toast remains.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The filter is applied only when compararDatas returns 0 or more and
                // diasEntreDatas gives at most 60. A pair for which diasEntreDatas returns 61
                // shows the 60-day toast instead.
                if(DateUtils.compararDatas(filtroView.getDataInicial(), filtroView.getDataFinal(), false) > -1){
                    long diferencaDias = DateUtils.diasEntreDatas(filtroView.getDataInicial(), filtroView.getDataFinal());
                    if(diferencaDias <= 60){
                        //Salva os dados utilizados no filtro
                        salvarFiltroSelecionado(filtroView, preferenciaFiltroSelecionado);

                        //Informa a atividade principal para atualizar os dados do filtro na tela e carregar os dados
                        interfaceRepresentante.marcarFiltroSelecionadoNaTela(
                                new Filtro(filtroView.getDataInicial(), filtroView.getDataFinal(), filtroView.getIdFilialSelecionada(), filtroView.indexAtualSpinnerPeriodoFixo));

                        // The filter is saved before both callbacks run, so anything that reads
                        // the preferences while marking the filter or reloading sees the new
                        // values.
                        interfaceRepresentante.recarregarDados();
                    }else Toast.makeText(ActRepresentantes.this.context, "Período máximo de 60 dias excedido. Escolha um período diferente", Toast.LENGTH_LONG).show();
                } else Toast.makeText(ActRepresentantes.this.context, "Preencha as datas corretamente", Toast.LENGTH_LONG).show();
            }
        });
        // A null listener makes Cancel just dismiss the dialog, with nothing saved.
        builder.setNegativeButton("Cancelar", null);

        builder.show();
    }

    /**
     * Salvar no preference os dados do filtro para serem acessados sempre que necessário.
     * @param viewFiltro filtro preenchido na tela do dialog.
     * @param preferencias informação nas preferences do aplicativo a respeito do filtro.
     */
    public final void salvarFiltroSelecionado(FiltroView viewFiltro, Preferencias preferencias){
        // The dates are parsed from the TextView text as dd/MM/yyyy rather than read from the
        // pickers, so what the user saw is what gets stored.
        preferencias.add("DATA_INICIAL", DateUtils.formataDataToLong(viewFiltro.tvDataInicio.getText().toString(), "dd/MM/yyyy"));
        preferencias.add("DATA_FINAL", DateUtils.formataDataToLong(viewFiltro.tvDataFinal.getText().toString(), "dd/MM/yyyy"));
        preferencias.add("INDEX_PERIODO_FIXO", viewFiltro.indexAtualSpinnerPeriodoFixo);
        // This may be null if the branch spinner's listener never fired.
        preferencias.add("ID_FILIAL", viewFiltro.getIdFilialSelecionada());
        // The four values are committed together in one step.
        preferencias.commit();
    }

    /**
     * Classe que representa a view do dialog para preencher os dados do filtro.
     */
    public class FiltroView{
        /**
         * The pickers hold the dates that getDataInicial and getDataFinal return.
         */
        public DatePickerDialog dpdDataInicio;
        public DatePickerDialog dpdDataFinal;
        /**
         * The TextViews show dd/MM/yyyy text, and salvarFiltroSelecionado reads these when saving.
         */
        public TextView tvDataInicio;
        public TextView tvDataFinal;
        public Spinner spinnerPeriodoFixo;
        public Spinner spinnerFilial;
        /**
         * The branch code stays null until the branch spinner reports a selection.
         */
        public String idFilialSelecionada = null;
        /**
         * -1 means no fixed period has been applied yet, so the first real option always passes
         * the inequality check in marcarDatasViaSpinner.
         */
        public int indexAtualSpinnerPeriodoFixo = -1;
        public int indexAtualSpinnerFilial = -1;

        /**
         * The constructor looks up the widgets, binds the static adapters and wires every
         * listener. It fills no dates; those come from atualizarDadosDialogFiltro.
         */
        public FiltroView(View view){
            tvDataInicio = view.findViewById(R.id.tvDialogDataInicio);
            tvDataFinal = view.findViewById(R.id.tvDialogDataFinal);
            spinnerPeriodoFixo = view.findViewById(R.id.spinnerPeriodoFixo);
            spinnerFilial = view.findViewById(R.id.spinnerFilial);

            // Both pickers use the activity's support fragment manager to show their dialogs.
            dpdDataInicio = new DatePickerDialog(ActRepresentantes.this.getApplicationContext(), ActRepresentantes.this.getSupportFragmentManager());
            dpdDataFinal = new DatePickerDialog(ActRepresentantes.this.getApplicationContext(), ActRepresentantes.this.getSupportFragmentManager());

            spinnerPeriodoFixo.setAdapter(ADAPTER_PERIODO_FIXO);
            spinnerFilial.setAdapter(ADAPTER_FILIAIS_DISPONIVEIS);

            spinnerPeriodoFixo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every spinner selection goes through marcarDatasViaSpinner, including
                    // selections set from code by setSelection. That method ignores option 0 and
                    // the option already applied.
                    marcarDatasViaSpinner(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            spinnerFilial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The stored value is the branch code, which is what
                    // atualizarDadosDialogFiltro later matches against.
                    idFilialSelecionada = ADAPTER_FILIAIS_DISPONIVEIS.getItem(position).getCodigo();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // Both the click callback and the date-set callback follow the same steps. The new
            // date is compared with the text still on screen before that text is replaced. Any
            // change moves the period spinner to 0, since the range no longer matches a fixed
            // period.
            dpdDataInicio.setClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dataSelecionada = DateUtils.formatDate(dpdDataInicio.getSelectedDate().toString(), "dd/MM/yyyy");
                    if(!validarDatasIguais(tvDataInicio.getText().toString(), dataSelecionada)){
                        indexAtualSpinnerPeriodoFixo = 0;
                        spinnerPeriodoFixo.setSelection(indexAtualSpinnerPeriodoFixo);
                    }
                    // The text is set only after the comparison; setting it first would make the
                    // dates always look equal.
                    tvDataInicio.setText(dataSelecionada);
                }
            }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
                @Override
                public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                    String dataSelecionada = DateUtils.formatDate(dpdDataInicio.getSelectedDate().toString(), "dd/MM/yyyy");
                    if(!validarDatasIguais(tvDataInicio.getText().toString(), dataSelecionada)){
                        indexAtualSpinnerPeriodoFixo = 0;
                        spinnerPeriodoFixo.setSelection(indexAtualSpinnerPeriodoFixo);
                    }
                    tvDataInicio.setText(dataSelecionada);
                }
            });

            // The end date follows the same rule as the start date: changing it resets the fixed
            // period to position 0.
            dpdDataFinal.setClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dataSelecionada = DateUtils.formatDate(dpdDataFinal.getSelectedDate().toString(), "dd/MM/yyyy");
                    if(!validarDatasIguais(tvDataFinal.getText().toString(), dataSelecionada)){
                        indexAtualSpinnerPeriodoFixo = 0;
                        spinnerPeriodoFixo.setSelection(indexAtualSpinnerPeriodoFixo);
                    }
                    tvDataFinal.setText(dataSelecionada);
                }
            }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
                @Override
                public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                    String dataSelecionada = DateUtils.formatDate(dpdDataFinal.getSelectedDate().toString(), "dd/MM/yyyy");
                    if(!validarDatasIguais(tvDataFinal.getText().toString(), dataSelecionada)){
                        indexAtualSpinnerPeriodoFixo = 0;
                        spinnerPeriodoFixo.setSelection(indexAtualSpinnerPeriodoFixo);
                    }
                    tvDataFinal.setText(dataSelecionada);
                }
            });

            // Tapping the date text is the only way to open the start picker.
            tvDataInicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dpdDataInicio.show();
                }
            });

            tvDataFinal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dpdDataFinal.show();
                }
            });
        }

        /**
         * @return filialSelecionada filial selecionada para ser filtrada no dialog.
         */
        public final String getIdFilialSelecionada() {
            return idFilialSelecionada;
        }

        /**
         * Verifica se as datas são iguais para atualizar corretamente o spinner do período fixo.
         * @param data1 local informada na variável.
         * @param data2 local informada na variável.
         * @return true, se a data 1 for igual a data 2.
         */
        public final boolean validarDatasIguais(String data1, String data2){
            // This is a plain string comparison of two dd/MM/yyyy texts.
            return data1.equals(data2);
        }

        /***
         * Marcar as datas a partir da variável informada no spinner.
         * @param option índice de referência do spinner.
         */
        public final void marcarDatasViaSpinner(final int option){
            // O índice 0 não altera as datas
            if(indexAtualSpinnerPeriodoFixo != option && option != 0){
                //Escolher a data inicial e final com base na escolha spinner
                Calendar calAtual = Calendar.getInstance();
                // ultimoDia, anoExibicao and mesExibicao are filled only in cases 1 to 4. Options
                // without a case, such as 6, leave both dates at the current moment.
                int ultimoDia;
                int anoExibicao;
                int mesExibicao;

                Calendar dataInicio = Calendar.getInstance();
                Calendar dataFinal = Calendar.getInstance();

                // Case 1 is the current month, from day 1 to its last day. Cases 2, 3 and 4 go
                // back 1, 2 and 3 months. In January, case 2 rolls calAtual to December of the
                // previous year, which is why YEAR is copied along with MONTH. Case 5 runs from
                // seven days ago to now. Case 7 is yesterday to yesterday. The time of day is kept
                // from the current moment.
                switch (option) {
                    case 1:
                        ultimoDia = calAtual.getActualMaximum(Calendar.DAY_OF_MONTH);

                        dataInicio.set(Calendar.DAY_OF_MONTH, 1);
                        dataFinal.set(Calendar.DAY_OF_MONTH, ultimoDia);
                        break;
                    case 2:
                        calAtual.add(Calendar.MONTH, -1);
                        ultimoDia = calAtual.getActualMaximum(Calendar.DAY_OF_MONTH);
                        anoExibicao = calAtual.get(Calendar.YEAR);
                        mesExibicao = calAtual.get(Calendar.MONTH);

                        // Calendar resolves set fields only when getTimeInMillis runs. Setting
                        // YEAR, MONTH and then DAY_OF_MONTH therefore cannot overflow, even when
                        // today's day is past the end of the target month. Adding a get call
                        // between these sets would change that.
                        dataInicio.set(Calendar.YEAR, anoExibicao);
                        dataInicio.set(Calendar.MONTH, mesExibicao);
                        dataInicio.set(Calendar.DAY_OF_MONTH, 1);

                        dataFinal.set(Calendar.YEAR, anoExibicao);
                        dataFinal.set(Calendar.MONTH, mesExibicao);
                        dataFinal.set(Calendar.DAY_OF_MONTH, ultimoDia);
                        break;
                    case 3:
                        calAtual.add(Calendar.MONTH, -2);
                        ultimoDia = calAtual.getActualMaximum(Calendar.DAY_OF_MONTH);
                        anoExibicao = calAtual.get(Calendar.YEAR);
                        mesExibicao = calAtual.get(Calendar.MONTH);

                        dataInicio.set(Calendar.YEAR, anoExibicao);
                        dataInicio.set(Calendar.MONTH, mesExibicao);
                        dataInicio.set(Calendar.DAY_OF_MONTH, 1);

                        dataFinal.set(Calendar.YEAR, anoExibicao);
                        dataFinal.set(Calendar.MONTH, mesExibicao);
                        dataFinal.set(Calendar.DAY_OF_MONTH, ultimoDia);
                        break;
                    case 4:
                        calAtual.add(Calendar.MONTH, -3);
                        ultimoDia = calAtual.getActualMaximum(Calendar.DAY_OF_MONTH);
                        anoExibicao = calAtual.get(Calendar.YEAR);
                        mesExibicao = calAtual.get(Calendar.MONTH);

                        dataInicio.set(Calendar.YEAR, anoExibicao);
                        dataInicio.set(Calendar.MONTH, mesExibicao);
                        dataInicio.set(Calendar.DAY_OF_MONTH, 1);

                        dataFinal.set(Calendar.YEAR, anoExibicao);
                        dataFinal.set(Calendar.MONTH, mesExibicao);
                        dataFinal.set(Calendar.DAY_OF_MONTH, ultimoDia);
                        break;
                    case 5:
                        dataInicio.add(Calendar.DAY_OF_MONTH, -7);
                        break;
                    case 7:
                        dataInicio.add(Calendar.DAY_OF_MONTH, -1);
                        dataFinal.add(Calendar.DAY_OF_MONTH, -1);
                        break;
                }

                // The index is recorded before the update calls setSelection(option). When the
                // spinner echoes that same option back, the guard stops it from recomputing.
                indexAtualSpinnerPeriodoFixo = option;
                // An empty branch code leaves the branch spinner as it is.
                atualizarDadosDialogFiltro(dataInicio.getTimeInMillis(), dataFinal.getTimeInMillis(), "", option);
            }
        }

        /** Atualizar os dados do dialog filtro, utilizando a data salva na preference.
         *
         * @param dataInicialMillis data inicial selecionada na tela.
         * @param dataFinalMillis data final selecionada na tela.
         * @param idFilial código da filial selecionada.
         * @param indexPeriodoFixo índice do período fixo.
         */
        public void atualizarDadosDialogFiltro(long dataInicialMillis, long dataFinalMillis, String idFilial, int indexPeriodoFixo){
            // A value of zero or less shows the picker's currently selected date instead of moving
            // the picker.
            if(dataInicialMillis > 0) {
                tvDataInicio.setText(DateUtils.formataDataToString(new Date(dataInicialMillis), "dd/MM/yyyy"));
                dpdDataInicio.setInitDate(new LocalDate(dataInicialMillis));
            } else tvDataInicio.setText(DateUtils.formataDataToString(dpdDataInicio.getSelectedDate().toDate(), "dd/MM/yyyy"));

            if(dataFinalMillis > 0) {
                tvDataFinal.setText(DateUtils.formataDataToString(new Date(dataFinalMillis), "dd/MM/yyyy"));
                dpdDataFinal.setInitDate(new LocalDate(dataFinalMillis));
            } else tvDataFinal.setText(DateUtils.formataDataToString(dpdDataFinal.getSelectedDate().toDate(), "dd/MM/yyyy"));

            // -1 leaves the spinner alone. Any other value selects that position, which fires
            // marcarDatasViaSpinner, and positions 0 and the current index do nothing there.
            if(indexPeriodoFixo > -1) this.spinnerPeriodoFixo.setSelection(indexPeriodoFixo);

            // The search is linear over the adapter, and the first matching code wins. When no
            // code matches, the current selection is left unchanged.
            if (!idFilial.isEmpty()) {
                for (int i = 0; i < ADAPTER_FILIAIS_DISPONIVEIS.getCount(); i++) {
                    if (ADAPTER_FILIAIS_DISPONIVEIS.getItem(i).getCodigo().equals(idFilial)) {
                        spinnerFilial.setSelection(i);
                        break;
                    }
                }
            }
        }

        /**
         *
         * @return retorna a data inicial selecionada.
         *
         */
        public Date getDataInicial(){
            // The date comes from the picker, while salvarFiltroSelecionado parses the TextView
            // instead.
            return dpdDataInicio.getSelectedDate().toDate();
        }

        /**
         *
         * @return retorna a data final selecionada.
         */
        public Date getDataFinal(){
            // The end date is read from the picker, just as the start date is.
            return dpdDataFinal.getSelectedDate().toDate();
        }
    }

    /**
     * Classe que representa o filtro selecionado.
     */
    public static class Filtro {
        /**
         * A filter instance is built when Ok is pressed and handed to
         * marcarFiltroSelecionadoNaTela.
         */
        public Date dataInicial;
        public Date dataFinal;
        public String idFilial;
        /**
         * indexPeriodoFixo has no getter and is read directly as a public field.
         */
        public int indexPeriodoFixo;

        public Filtro(Date dataInicial, Date dataFinal, String idFilial, int indexPeriodoFixo){
            this.dataInicial = dataInicial;
            this.dataFinal = dataFinal;
            this.idFilial = idFilial;
            this.indexPeriodoFixo = indexPeriodoFixo;
        }

        /**
         *
         * @return retorna a data inicial selecionada no filtro.
         */
        public Date getDataInicial() {
            return dataInicial;
        }

        /**
         *
         * @return retorna a data final selecionada no filtro.
         */
        public Date getDataFinal() {
            return dataFinal;
        }

        /**
         *
         * @return retorna o id da filial selecionada no filtro.
         */
        public String getIdFilial(){
            return idFilial;
        }
    }

    /**
     * The dialog calls marcarFiltroSelecionadoNaTela first and then recarregarDados. Both run only
     * after the filter has been saved to preferences.
     */
    public interface IRepresentantes {
        void marcarFiltroSelecionadoNaTela(Filtro filtro);
        void recarregarDados();
    }
}
