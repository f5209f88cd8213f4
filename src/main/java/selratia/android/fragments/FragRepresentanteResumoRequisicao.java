/*
 * Shows a sales representative's summary for a chosen period and branch: sales, returns, taxes,
 * margins, positivation, weight and current-account balance and limit. Rows are shown or hidden by
 * configuration and user permissions. onStart loads the representative, reads the last summary
 * cached as JSON in preferences and fills the views without any network call. A swipe refresh or a
 * reload request builds a ReportFiltroRepresentante from the selected filter and hands it, with
 * this fragment, to an AsyncTask. The preferences store "REPRESENTANTE_RESUMO" is the shared state
 * that carries the selected filter, the cached data and the last-update details between runs.
 */
package selratia.android.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.InformacoesRepresentanteResumo;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.ReportFiltroRepresentante;
import selratia.android.Entity.Representante;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.activities.ActRepresentantes;
import selratia.android.asynctask.AsyncTaskObterDadosInformacoesRepresentanteResumo;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.Preferencias;

/**
 * As an ActRepresentantes.IRepresentantes, the parent activity can push a chosen filter back
 * through marcarFiltroSelecionadoNaTela and ask for a reload through recarregarDados.
 */
public class FragRepresentanteResumoRequisicao extends FragAba implements ActRepresentantes.IRepresentantes {

    /**
     * Set in onStart by casting getActivity(), so hosting this fragment in any other activity
     * fails with a ClassCastException; click listeners and toasts rely on it being set before the
     * user interacts.
     */
    public ActRepresentantes activityPaiRepresentantes;
    public TextView
            textViewNomeRCA,
            textViewVendaTransmitida,
            textViewVendaFaturada,
            textViewVendaPessoaFisica,
            textViewVendaFaturadaSemImpostos,
            textViewDevolucao,
            textViewVendaLiquida,
            textViewValorImpostos,
            textViewVendaLiquidaSemImpostos,
            textViewPedidoNaoFaturado,
            textViewPedidosBloqueados,
            textViewClientesPositivados,
            textViewPrazoMedioVendas,
            textViewMargemContribuicao,
            textViewPercDescontoGeral,
            textViewPercPosClientes,
            textViewSaldoContaCorrente,
            textViewLimiteContaCorrente,
            textViewPesoGeral,
            textUltimoSaldo,
            textViewPrevisaoComissaoVenda,
            txtTendenciaVenda;
    /**
     * Shows the selected period as "dd/MM/yyyy a dd/MM/yyyy", or "----" when none is stored; its
     * text is also what gets saved as the last-update period.
     */
    public TextView txtPeriodo;
    public TextView txtFilial;
    public TextView txtDataUltimaAtualizacao;
    public TextView txtFilialUltimaAtualizacao;
    public TextView txtPeriodoUltimaAtualizacao;
    /**
     * Pull-to-refresh container whose gesture triggers carregarDados; fecharSwipe stops its
     * spinner.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public TableRow trVendaFaturada;
    public TableRow trVendaPessoaFisica;
    public TableRow trVendaFaturadaSemImposto;
    public TableRow trVendaLiquidaSemImpostos;
    public TableRow trVendaLiquida;
    public TableRow trSaldoContaCorrente;
    public TableRow trLimiteContaCorrente;
    public TableRow trDevolucao;
    public TableRow trValorImpostos;
    public TableRow trVendaBloqueada;
    public TableRow trVendaNaoFaturada;
    public TableRow trClientesPositivados;
    public TableRow trPrazoMedioDeVendas;
    public TableRow trMargemDeContribuicao;
    public TableRow trDescontoGeral;
    public TableRow trPercPosCarteiraDeClientes;
    public TableRow trPesoGeral;
    public TableRow trTendenciadeVenda;
    public TableRow trPrevisaoComissaoDeVenda;
    public TableRow trContaCorrenteWinthor;
    public TableRow trVendaTransmitida;
    public FloatingActionButton floatingActionButton;
    /**
     * Current filter used to build the query; after onStart it is never null, but its dates are
     * null when no period is stored, which makes carregarDados refuse to run.
     */
    public ActRepresentantes.Filtro filtroPreSelecionado;
    /**
     * Per-screen store read for DATA_INICIAL, DATA_FINAL, ID_FILIAL and INDEX_PERIODO_FIXO and
     * used for the cached DADOS JSON and the *_ULTIMA_ATUALIZACAO keys; recreated on every
     * onStart.
     */
    public Preferencias preferencias;
    /**
     * Default true; cleared in onViewCreated when permission 200/8 is denied, and read by
     * exibirOcultarCampos to hide the commission forecast row.
     */
    public boolean vExibirComissao = true;
    /**
     * Recomputed in onViewCreated and required, together with the CON_USACREDRCA setting and the
     * representative's own flag, before any balance, limit or original balance is shown.
     */
    public boolean vExibirDebCredRCA = true;


    /**
     * Reloaded from the database on each onStart for the logged user's RCA id; may be null, which
     * marcarValoresResumo handles by showing zero balance and limit.
     */
    public Representante representante;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_representante_resumo_requisicao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All view lookups and listeners are wired here, before onStart, so the views exist when
        // onStart fills them.
        super.onViewCreated(view, savedInstanceState);

        textViewNomeRCA = (TextView) view.findViewById(R.id.text_nome_rca);
        textViewVendaTransmitida = (TextView) view.findViewById(R.id.text_venda_transmitida);
        textViewVendaFaturada = (TextView) view.findViewById(R.id.text_venda_faturada);
        textViewVendaPessoaFisica = (TextView) view.findViewById(R.id.text_venda_faturada_pessoa_fisica);
        textViewDevolucao = (TextView) view.findViewById(R.id.text_valor_devolucao);
        textViewVendaLiquida = (TextView) view.findViewById(R.id.text_venda_liquida);
        textViewValorImpostos = (TextView) view.findViewById(R.id.txtValorImpostos);
        textViewVendaLiquidaSemImpostos = (TextView) view.findViewById(R.id.text_valor_venda_liquida_sem_imposto);
        textViewPedidoNaoFaturado = (TextView) view.findViewById(R.id.txtValorNFat);
        textViewPedidosBloqueados = (TextView) view.findViewById(R.id.txtValorBlq);
        textViewClientesPositivados = (TextView) view.findViewById(R.id.textCliPos);
        textViewPrazoMedioVendas = (TextView) view.findViewById(R.id.txtPrazoMedio);
        textViewMargemContribuicao = (TextView) view.findViewById(R.id.txtMargemContribuicao);
        textViewPercDescontoGeral = (TextView) view.findViewById(R.id.txtDescontoGeral);
        textViewPercPosClientes = (TextView) view.findViewById(R.id.txtPercPosCliente);
        textViewSaldoContaCorrente = (TextView) view.findViewById(R.id.text_saldo_conta_corrente);
        textViewLimiteContaCorrente = (TextView) view.findViewById(R.id.text_valor_limite_conta_corrente);
        textViewPesoGeral = (TextView) view.findViewById(R.id.TxtPEsoGeral);
        textUltimoSaldo = (TextView) view.findViewById(R.id.text_valor_ultimo_saldo);
        textViewVendaFaturadaSemImpostos = (TextView) view.findViewById(R.id.text_valor_venda_faturada_sem_imposto);
        textViewPrevisaoComissaoVenda = view.findViewById(R.id.txt_valor_previsao_comissao);
        txtTendenciaVenda = view.findViewById(R.id.txt_tendencia_venda);

        trPrevisaoComissaoDeVenda = view.findViewById(R.id.tr_previsao_comissao);
        trMargemDeContribuicao = view.findViewById(R.id.tr_margem);
        trLimiteContaCorrente = view.findViewById(R.id.tr_limite_cc);
        trSaldoContaCorrente = view.findViewById(R.id.tr_saldo_cc);
        trContaCorrenteWinthor = view.findViewById(R.id.tr_conta_corrente);
        trVendaTransmitida = view.findViewById(R.id.tr_venda_transmitida);
        trVendaFaturada = view.findViewById(R.id.tr_venda_faturada);
        trVendaPessoaFisica = view.findViewById(R.id.tr_venda_faturada_pessoa_fisica);
        trVendaFaturadaSemImposto = view.findViewById(R.id.tr_venda_faturada_sem_imposto);
        trDevolucao = view.findViewById(R.id.tr_devolucao);
        trVendaLiquida = view.findViewById(R.id.tr_venda_liquida);
        trValorImpostos = view.findViewById(R.id.tr_valor_imposto);
        trVendaLiquidaSemImpostos = view.findViewById(R.id.tr_venda_liquida_imposto);
        trVendaNaoFaturada = view.findViewById(R.id.tr_venda_não_faturada);
        trVendaBloqueada = view.findViewById(R.id.tr_venda_bloqueada);
        trClientesPositivados = view.findViewById(R.id.trCliPosit);
        trPrazoMedioDeVendas = view.findViewById(R.id.tr_prazo_medio);
        trDescontoGeral = view.findViewById(R.id.trDescontoGeral);
        trPercPosCarteiraDeClientes = view.findViewById(R.id.tr_perc_pos);
        trPesoGeral = view.findViewById(R.id.tr_peso_geral);
        trTendenciadeVenda = view.findViewById(R.id.tr_tendencia_de_venda);

        swipeRefreshLayout = view.findViewById(R.id.frag_representante_resumo_requisicao_swipe);
        floatingActionButton = view.findViewById(R.id.fab);

        txtPeriodo = view.findViewById(R.id.txtPeriodo);
        txtFilial = view.findViewById(R.id.txtFilial);
        txtDataUltimaAtualizacao = view.findViewById(R.id.txtDataUltimaAtualizacao);
        txtFilialUltimaAtualizacao = view.findViewById(R.id.txtFilialUltimaAtualizacao);
        txtPeriodoUltimaAtualizacao = view.findViewById(R.id.txtPeriodoUltimaAtualizacao);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reuses the same path as a reload, including the missing-filter guard that stops
                // the spinner and shows a toast.
                carregarDados();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shared preferences and this fragment so the activity's filter dialog
                // can report the chosen filter back through the IRepresentantes callbacks.
                activityPaiRepresentantes.abrirDialogOpcoesDefiltro(preferencias, FragRepresentanteResumoRequisicao.this);
            }
        });

        // Valida se o usuário tem permissão
        if (!App.getUsuario().CheckIfAccessIsGranted(200, 8)) {
            // The field starts as true, so only a denied check changes it; the flag is then
            // applied in exibirOcultarCampos during onStart.
            vExibirComissao = false;
        }

        // Assigned directly, not only on denial, so the flag is true exactly when the check for
        // 200/19 returns false.
        vExibirDebCredRCA = !App.getUsuario().CheckIfAccessIsGranted(200, 19);
    }

    @Override
    public void onStart() {
        // Called on every return to the screen, so the representative, preferences, row visibility
        // and cached figures are all refreshed each time the fragment becomes visible.
        super.onStart();
        activityPaiRepresentantes = (ActRepresentantes) getActivity();
        preferencias = new Preferencias(getActivity(), "REPRESENTANTE_RESUMO");
        final Representantes representantes = new Representantes();
        // The Representantes helper is used for this single lookup and disposed right after.
        representante = representantes.ObterRepresentante(App.getUsuario().getRcaId());
        representantes.Dispose();
        // marcarValoresResumo reads the original balance from the rep held by App, which is loaded
        // here when none is in memory, as ActProduto does.
        if (App.getRepresentante() == null)
            App.setRepresentante(representante);

        Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_PERIODO_MENU_REPRESENTANTES", false);
        // When this setting is true the filter button is disabled, so the period and branch stay
        // as stored in preferences.
        Boolean bloqPeriodoMenuRCA = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_PERIODO_MENU_RCA", false);

        if (bloqPeriodoMenuRCA) {
            floatingActionButton.setEnabled(false);
        }

        // Order matters: visibility first, then the stored filter (which sets
        // filtroPreSelecionado), then last-update labels, then values. An empty filter clears the
        // last-update labels with "----", and exibirDataUltimaAtualizacao then fills them again if
        // a timestamp is stored.
        exibirOcultarCampos();
        exibirInternoTxtPeriodoSelecionado();
        exibirDataUltimaAtualizacao();
        exibirDadosNaTela();
    }

    /**
     * Fills the views from the cached JSON, so the screen shows the last fetched figures without
     * waiting for a new query.
     */
    public void exibirDadosNaTela() {
        InformacoesRepresentanteResumo informacoesRepresentante = getDadosSalvosNoSharedPreference();
        if (informacoesRepresentante == null) {
            // A default object is used so marcarValoresResumo can call its getters without null
            // checks when nothing has been cached or the JSON cannot be parsed.
            informacoesRepresentante = new InformacoesRepresentanteResumo(); // Não pode ser nulo
        }

        marcarValoresResumo(informacoesRepresentante, representante);
    }

    /**
     * Rebuilds the filter from preferences; both the stored start and end must be above zero for
     * it to count as selected.
     */
    public final void exibirInternoTxtPeriodoSelecionado() {
        if (preferencias.getLong("DATA_INICIAL") > 0 && preferencias.getLong("DATA_FINAL") > 0) {
            filtroPreSelecionado = new ActRepresentantes.Filtro(
                    new Date(preferencias.getLong("DATA_INICIAL")),
                    new Date(preferencias.getLong("DATA_FINAL")),
                    preferencias.getString("ID_FILIAL"),
                    preferencias.getInt("INDEX_PERIODO_FIXO"));

            // This also assigns filtroPreSelecionado a second time, to the same object, inside the
            // callback.
            marcarFiltroSelecionadoNaTela(filtroPreSelecionado);
        } else {
            // The empty filter keeps filtroPreSelecionado non-null while its null dates still
            // block carregarDados.
            filtroPreSelecionado = new ActRepresentantes.Filtro(null, null, "", 0);
            exibirTxtPeriodoSelecionadoVazio();
        }
    }

    /**
     * Writes every figure from data and the account fields from representante. Amounts use
     * App.currencyFormat; percentages are fractions times 100 formatted with the default locale.
     * For example, a margin of 0.1234 shows "12.34%", or "12,34%" in a locale using a comma.
     */
    public final void marcarValoresResumo(InformacoesRepresentanteResumo data, Representante representante) {

        String saldoCcRCana = "----";
        String saldoAtual = "----";

        // Name, balance, limit and original balance are set only here; with a null representative
        // the name and original balance keep whatever text they had.
        if (representante != null) {
            textViewNomeRCA.setText(representante.getNome());
            // Shows the balance only when it is non-null, CON_USACREDRCA for branch "99" is on
            // (defaulting to true), the representative uses debit/credit and vExibirDebCredRCA is
            // true; otherwise the "----" placeholder remains.
            saldoAtual = representante.getSaldoCcRca() != null &&
                    Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true) &&
                    representante.isUsaDebitoCreditoRCA() && vExibirDebCredRCA
                    ? App.currencyFormat.format(representante.getSaldoCcRca())
                    : saldoAtual;
            textViewSaldoContaCorrente.setText(saldoAtual);
            // Same four conditions as the balance, applied to the limit; the variable is then
            // reused below for the original balance text.
            saldoCcRCana = representante.getLimiteCcRca() != null &&
                    Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true) &&
                    representante.isUsaDebitoCreditoRCA() && vExibirDebCredRCA
                    ? App.currencyFormat.format(representante.getLimiteCcRca())
                    : saldoCcRCana;

            textViewLimiteContaCorrente.setText(saldoCcRCana);

            // The original balance comes from App's representative rather than the local one, and
            // needs no null check on the value itself, only the three flags.
            if (Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true) &&
                    representante.isUsaDebitoCreditoRCA() && vExibirDebCredRCA) {
                saldoCcRCana = App.currencyFormat.format(App.getRepresentante().getSaldoCcRcaOriginal());

                // A balance of 0 or below, for example -150.0, turns the original balance red;
                // otherwise it copies the limit view's current colour.
                if (representante.getSaldoCcRca() != null && representante.getSaldoCcRca() <= 0) {
                    textUltimoSaldo.setTextColor(Color.RED);
                } else {
                    // The colour is reset explicitly because the views are reused across onStart
                    // calls, so a red set earlier would otherwise stay after the balance turns
                    // positive.
                    textUltimoSaldo.setTextColor(textViewLimiteContaCorrente.getCurrentTextColor());
                }
            } else {
                saldoCcRCana = "----";
            }

            textUltimoSaldo.setText(saldoCcRCana);

            // Balance colour follows the same rule even when the text shown is "----", as the
            // condition checks only the value.
            if (representante.getSaldoCcRca() != null && representante.getSaldoCcRca() <= 0) {
                textViewSaldoContaCorrente.setTextColor(Color.RED);
            } else {
                textViewSaldoContaCorrente.setTextColor(textViewLimiteContaCorrente.getCurrentTextColor());
            }

        } else {
            textViewLimiteContaCorrente.setText(App.currencyFormat.format(0));
            textViewSaldoContaCorrente.setText(App.currencyFormat.format(0));
        }
        textViewVendaTransmitida.setText(App.currencyFormat.format(data.getValorVendaTranmitida()));
        textViewVendaFaturada.setText(App.currencyFormat.format(data.getValorVendaFaturada()));
        textViewVendaPessoaFisica.setText(App.currencyFormat.format(data.getValorVendaFaturadaPf()));
        textViewDevolucao.setText(App.currencyFormat.format(data.getValorDevolucao()));
        textViewValorImpostos.setText(App.currencyFormat.format(data.getValorImpostos()));
        textViewVendaLiquida.setText(App.currencyFormat.format(data.getValorVendaLiquida()));
        textViewVendaLiquidaSemImpostos.setText(App.currencyFormat.format(data.getValorLiquidoSemImpostos()));
        textViewPedidosBloqueados.setText(App.currencyFormat.format(data.getValorPedidoBloqueado()));
        textViewClientesPositivados.setText(String.valueOf(data.getQuantidadeClientesPositivados()));
        // "%.0f" rounds to whole days, so an average term of 27.6 shows "28 dias".
        textViewPrazoMedioVendas.setText(String.format("%.0f dias", data.getValorPrazoMedio()));
        textViewMargemContribuicao.setText(String.format("%.2f%%", data.getValorMargemContribuicao() * 100));
        textViewPercDescontoGeral.setText(String.format("%.2f%%", data.getValorDesconto() * 100));
        textViewPercPosClientes.setText(String.format("%.2f%%", data.getValorPositivacao() * 100));
        textViewPedidoNaoFaturado.setText(App.currencyFormat.format(data.getValorPedidoNaoFaturado()));
        textViewVendaFaturadaSemImpostos.setText(App.currencyFormat.format(data.getValorVendaFatuaraSemImposto()));
        textViewPrevisaoComissaoVenda.setText(App.currencyFormat.format(data.getValorComissaoVenda()));
        txtTendenciaVenda.setText(App.currencyFormat.format(data.getTendencia()));
        // A zero weight hides only the value view, not its row; another period's weight shows it again.
        if(data.getPesoGeral() == 0){
            textViewPesoGeral.setVisibility(View.GONE);
        }else {
            textViewPesoGeral.setVisibility(View.VISIBLE);
            textViewPesoGeral.setText(App.numFormat.format(data.getPesoGeral()));
        }

    }

    /**
     * Sets every row both ways, not only hiding, because it runs again on each onStart and
     * settings may have changed since the last call.
     */
    public final void exibirOcultarCampos() {

        // Driven by the permission flag from onViewCreated rather than by a configuration key.
        if (vExibirComissao){
            trPrevisaoComissaoDeVenda.setVisibility(View.VISIBLE);
        } else {
            trPrevisaoComissaoDeVenda.setVisibility(View.GONE);
        }

        // String settings count as enabled only when exactly "S", defaulting to "S"; any other
        // value, such as "N" or "s", hides the row.
        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "RV_FATURAMENTO_PESSOA_FISICA", "S").equals("S")) {
            trVendaPessoaFisica.setVisibility(View.GONE);
        } else {
            trVendaPessoaFisica.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "RV_PESO_GERAL", "S").equals("S")) {
            trPesoGeral.setVisibility(View.GONE);
        } else {
            trPesoGeral.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "RV_TENDENCIA_VENDA", "S").equals("S")) {
            trTendenciadeVenda.setVisibility(View.GONE);
        } else {
            trTendenciadeVenda.setVisibility(View.VISIBLE);
        }

        // One setting controls two rows: invoiced sales with and without taxes.
        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VENDA_FATURADA", true)) {
            trVendaFaturada.setVisibility(View.GONE);
            trVendaFaturadaSemImposto.setVisibility(View.GONE);
        } else {
            trVendaFaturada.setVisibility(View.VISIBLE);
            trVendaFaturadaSemImposto.setVisibility(View.VISIBLE);
        }

        // Boolean settings default to true, so a row is hidden only when its key is explicitly
        // false.
        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_LIMITE_CC", true)) {
            trLimiteContaCorrente.setVisibility(View.GONE);
        } else {
            trLimiteContaCorrente.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_SALDO_CC", true)) {
            trSaldoContaCorrente.setVisibility(View.GONE);
        } else {
            trSaldoContaCorrente.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_SALDO_DISPONIVEL_CC", true)) {
            trContaCorrenteWinthor.setVisibility(View.GONE);
        } else {
            trContaCorrenteWinthor.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VENDA_TRANSMITIDA", true)) {
            trVendaTransmitida.setVisibility(View.GONE);
        } else {
            trVendaTransmitida.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VENDA_SEM_IMPOSTOS", true)) {
            trVendaLiquidaSemImpostos.setVisibility(View.GONE);
        } else {
            trVendaLiquidaSemImpostos.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VALOR_DEVOLUCAO", true)) {
            trDevolucao.setVisibility(View.GONE);
        } else {
            trDevolucao.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VALOR_VENDA_LIQUIDA", true)) {
            trVendaLiquida.setVisibility(View.GONE);
        } else {
            trVendaLiquida.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_TOTAL_IMPOSTOS", true)) {
            trValorImpostos.setVisibility(View.GONE);
        } else {
            trValorImpostos.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VENDA_N_FATURADA", true)) {
            trVendaNaoFaturada.setVisibility(View.GONE);
        } else {
            trVendaNaoFaturada.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VENDA_BLOQUEADA", true)) {
            trVendaBloqueada.setVisibility(View.GONE);
        } else {
            trVendaBloqueada.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_CLIENTES_POSITIVADOS", true)) {
            trClientesPositivados.setVisibility(View.GONE);
        } else {
            trClientesPositivados.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_PRAZO_VENDA", true)) {
            trPrazoMedioDeVendas.setVisibility(View.GONE);
        } else {
            trPrazoMedioDeVendas.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_DESCONTO_GERAL", true)) {
            trDescontoGeral.setVisibility(View.GONE);
        } else {
            trDescontoGeral.setVisibility(View.VISIBLE);
        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_PERC_CLIENTES_POS", true)) {
            trPercPosCarteiraDeClientes.setVisibility(View.GONE);
        } else {
            trPercPosCarteiraDeClientes.setVisibility(View.VISIBLE);
        }

        // The margin row has two switches: this one can show or hide it.
        if(!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_MARGEM_CONTRIBUICAO", true)){
            trMargemDeContribuicao.setVisibility(View.GONE);
        } else {
            trMargemDeContribuicao.setVisibility(View.VISIBLE);
        }

        // This runs last and can only hide, so "S" here hides the margin row even when
        // RV_MARGEM_CONTRIBUICAO is true.
        if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_PERCENTUAL_MARGEM_CONTRIBUICAO", "N").equals("S")) {
            trMargemDeContribuicao.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread, which builds the filter object before the task starts, so later
     * filter changes do not affect a query already running.
     */
    public final void carregarDados() {
        // Both dates are needed; without them the spinner is stopped so the swipe gesture does not
        // stay stuck, and no dialog or task is started.
        if (filtroPreSelecionado == null || filtroPreSelecionado.getDataInicial() == null || filtroPreSelecionado.getDataFinal() == null) {
            fecharSwipe();
            Toast.makeText(activityPaiRepresentantes, "Nenhum filtro selecionado", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is not dismissed here; appDialogDismiss is this fragment's matching call.
        App.ProgressDialogShow(getActivity(), "Carregando informações. Aguarde...");
        AsyncTaskObterDadosInformacoesRepresentanteResumo task = new AsyncTaskObterDadosInformacoesRepresentanteResumo(this);
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getFiltroPesquisa());
    }

    @Override
    public void recarregarDados() {
        // The activity's reload request uses the same guard and task as a swipe refresh.
        carregarDados();
    }

    @Override
    public void marcarFiltroSelecionadoNaTela(ActRepresentantes.Filtro filtro) {
        // The filter becomes current only after both labels are set, so if a NullPointerException
        // is thrown (for example by a null filter), it is printed and filtroPreSelecionado keeps
        // its previous value.
        try {
            String dataInicialFormatada = DateUtils.formataDataToString(filtro.getDataInicial(), "dd/MM/yyyy");
            String dataFinalFormatada = DateUtils.formataDataToString(filtro.getDataFinal(), "dd/MM/yyyy");
            txtPeriodo.setText(String.format("%s a %s", dataInicialFormatada, dataFinalFormatada));
            txtFilial.setText(filtro.getIdFilial());
            filtroPreSelecionado = filtro;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the current time and the period and branch texts now on screen, commits them, then
     * redraws the last-update labels. Any failure, including a missing view or preferences, leaves
     * "----" in all three labels.
     */
    public void atualizarEhExibirDataUltimaAtualizacao() {
        try {
            preferencias.add("DATA_ULTIMA_ATUALIZACAO", Calendar.getInstance().getTimeInMillis());
            preferencias.add("PERIODO_ULTIMA_ATUALIZACAO", txtPeriodo.getText().toString());
            preferencias.add("FILIAL_ULTIMA_ATUALIZACAO", txtFilial.getText().toString());
            preferencias.commit();
            exibirDataUltimaAtualizacao();
        } catch (Exception ex) {
            zerarTextViewUltimaAtualizacao();
        }
    }

    /**
     * Draws only when a timestamp above zero is stored, leaving existing text untouched otherwise;
     * the branch is shown as "Filial " followed by the stored text.
     */
    public final void exibirDataUltimaAtualizacao() {
        try {
            if (preferencias.getLong("DATA_ULTIMA_ATUALIZACAO") > 0) {
                Date data = new Date(preferencias.getLong("DATA_ULTIMA_ATUALIZACAO"));
                String dataFormatoString = DateUtils.formataDataToString(data, "dd/MM/yyyy HH:mm");
                txtPeriodoUltimaAtualizacao.setText(preferencias.getString("PERIODO_ULTIMA_ATUALIZACAO"));
                txtFilialUltimaAtualizacao.setText(String.format("Filial %s", preferencias.getString("FILIAL_ULTIMA_ATUALIZACAO")));
                txtDataUltimaAtualizacao.setText(dataFormatoString);
            }
        } catch (Exception ex) {
            zerarTextViewUltimaAtualizacao();
        }
    }

    /**
     * Resets the three last-update labels to the "----" placeholder, the same as the other empty
     * values on this screen.
     */
    public final void zerarTextViewUltimaAtualizacao() {
        txtPeriodoUltimaAtualizacao.setText("----");
        txtFilialUltimaAtualizacao.setText("----");
        txtDataUltimaAtualizacao.setText("----");
    }

    /**
     * An empty period also clears the last-update labels, since they would describe a query that
     * no longer matches the selection.
     */
    public final void exibirTxtPeriodoSelecionadoVazio() {
        try {
            txtPeriodo.setText("----");
            txtFilial.setText("----");
            zerarTextViewUltimaAtualizacao();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the query from the selected filter. The branch id string is converted through
     * Util.toInt, and the representative code is taken from App's representative, which onStart
     * makes sure is loaded. The query type is left null.
     */
    public ReportFiltroRepresentante getFiltroPesquisa() {
        ReportFiltroRepresentante filtro = new ReportFiltroRepresentante();
        filtro.setTipoFiltroConsulta(null);
        filtro.setDataInicio(filtroPreSelecionado.getDataInicial());
        filtro.setDataFim(filtroPreSelecionado.getDataFinal());
        filtro.setCodigoFilial(Util.toInt(filtroPreSelecionado.getIdFilial()));
        filtro.setCodigoUsuario(App.getUsuario().getId());
        filtro.setCodigoUsur(App.getRepresentante().getCodigo());
        return filtro;
    }

    /**
     * Uses the parent activity as context, so it needs onStart to have run.
     */
    public void exibirToastNenhumDadoEncontrado() {
        Toast.makeText(activityPaiRepresentantes, getString(R.string.nenhum_dado_encontrado), Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the progress dialog opened in carregarDados, again using the parent activity as
     * context.
     */
    public void appDialogDismiss() {
        App.ProgressDialogDismiss(activityPaiRepresentantes);
    }

    /**
     * Overwrites the single cached summary under "DADOS"; failures are printed and ignored, so the
     * previous cache stays in place.
     */
    public void salvarDadosNoSharedPreference(InformacoesRepresentanteResumo data) {
        try {
            String json = new Gson().toJson(data);
            preferencias.add("DADOS", json);
            preferencias.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gson returns null for a null stored string, and malformed JSON throws an exception that is
     * swallowed here. Both cases end in null, which exibirDadosNaTela replaces with a default
     * object.
     */
    public final InformacoesRepresentanteResumo getDadosSalvosNoSharedPreference() {
        try {
            String json = preferencias.getString("DADOS");

            InformacoesRepresentanteResumo data = new Gson().fromJson(json, InformacoesRepresentanteResumo.class);
            if (data != null) {
                return data;
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    @Override
    public String getTabName() {
        // Fixed label this fragment supplies through FragAba.
        return "Resumo";
    }

    /**
     * Null-checked so it can be called before the view exists; it only acts when a refresh is
     * actually showing.
     */
    public void fecharSwipe() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
