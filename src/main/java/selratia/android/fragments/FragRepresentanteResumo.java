/*
 * Shows a sales summary for the logged-in sales representative, as a tab with a period selector.
 * onViewCreated binds every label and table row and reads two display flags. onStart fills the
 * period spinner and loads the current month, and each spinner choice calls atualizarDados again
 * with the matching period. atualizarDados does all fetching and rendering: it loads the period's
 * summary and mix figures and the representative for the user's id, formats balances, totals,
 * percentages and a month-end trend, then shows or hides each row from configuration keys. The
 * view fields must be bound before atualizarDados runs, which the onViewCreated-then-onStart order
 * provides.
 */
package selratia.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.GraficosVendas;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.Calendario;
import selratia.android.Entity.GraficoVenda.PeriodoGrafico;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Representante;
import selratia.android.Entity.ResumoVendas;
import selratia.android.R;
import selratia.android.utilities.FragAba;

/**
 * Tab fragment whose label comes from getTabName; all of its state is held in public fields that
 * are reassigned on every view creation, start and data load.
 */
public class FragRepresentanteResumo extends FragAba {

    /**
     * Value labels, one per summary figure, each looked up by id in onViewCreated and written by
     * atualizarDados; the txt-prefixed fields below play the same role.
     */
    public TextView textViewNomeRCA;
    public TextView textViewVendaTransmitida;
    public TextView textViewVendaFaturada;
    public TextView textViewVendaPessoaFisica;
    public TextView textViewDevolucao;
    public TextView textViewValorImpostos;
    public TextView textViewVendaLiquida;
    public TextView textViewVendaLiquidaSemImpostos;
    public TextView textViewPedidosBloqueados;
    public TextView textViewClientesPositivados;
    public TextView textViewPrazoMedioVendas;
    public TextView textViewMargemContribuicao;
    public TextView textViewPercDescontoGeral;
    public TextView textViewPercPosClientes;
    public TextView textViewSaldoContaCorrenteTemporario;
    public TextView textViewPedidoNaoFaturado;
    public TextView textViewSaldoContaCorrenteWinthor;
    public TextView textViewVendaFaturadaSemImpostos;
    public TextView textViewPrevisaoComissaoVenda;
    public TextView textViewSaldoDisponivelCcRca;
    public TextView textViewLimiteContaCorrente;
    public TextView textViewPesoGeral;
    public TextView txtTendenciaVenda;
    public TextView txtMediaItensPedido;
    public TextView txtMediaItensCliente;
    public TextView txtValorMedioVenda;
    public TextView txtQuantidadeVenda;
    public TextView txtmixpos;

    /**
     * Main summary for the selected period, replaced on every atualizarDados call; its mix
     * quantity decides whether the mix label uses this object or mix.
     */
    public ResumoVendas resumoVendas;
    /**
     * Secondary summary from ObterDadosResumoPos; only its positivacaomix value is read, as a
     * fallback for the mix label.
     */
    public ResumoVendas mix;
    /**
     * Spinner and adapter are rebuilt on every onStart, so the listener and labels are set again
     * each time the fragment starts.
     */
    public Spinner spinnerPeriodo;
    public ArrayAdapter<CharSequence> adapter;
    /**
     * Reloaded by user id on every refresh; when the lookup returns null, the limit and saldo
     * labels are set to a formatted zero instead.
     */
    public Representante representante;
    /**
     * Calendar periods read in onStart; when non-empty and the menu flag is on, their descriptions
     * and dates overwrite the spinner's fixed labels.
     */
    public ArrayList<Calendario> periodosAtuais;
    /**
     * True unless CheckIfAccessIsGranted(200, 19) returns true; when false, the saldo, limit and
     * original-balance labels show "----" in place of amounts.
     */
    public boolean vExibirDebCredRCA = true;
    /**
     * Read once in onViewCreated, default false; only when true can the available-balance label
     * show an amount.
     */
    public boolean EXIBIR_SALDOCC_DISPONIVEL = false;

    //TableRows das linhas de aba Resumo Gerencial
    public TableRow trContaCorrenteWinthor,
            trDevolucao, trClientesPositivados, trPrazoMedioDeVendas,
            trDescontoGeral, trMargemDeContribuicao, trValorImpostos,
            trLimiteContaCorrente, trPrevisaoComissaoDeVenda, trVendaNaoFaturada,
            trVendaBloqueada;
    /**
     * Like the rows above, these are looked up in onViewCreated, and most have their visibility
     * set from configuration at the end of each atualizarDados call.
     */
    public TableRow trVendaTransmitida, trVendaFaturada, trVendaLiquida, trVendaLiquidaSemImpostos,
            trVendaPessoaFisica, trSaldoDisponivelCcRca, trSaldoContaCorrenteTemporario,
            trVendaFaturadaSemImposto, trPercPosCarteiraDeClientes, trPesoGeral,trTendenciadeVenda;
    public TableRow trMediaItensPedido, trMediaItensCliente, trValorMedioVenda, trQuantidadeVenda;

    /**
     * Looked up in onViewCreated; the period choice itself goes through spinnerPeriodo.
     */
    public TableRow trPeriodo, trSpinnerPeriodo;


    /**
     * Fixed label that FragAba uses for this tab.
     */
    @Override
    public String getTabName() {
        return "Resumo";
    }

    /**
     * Inflated with attachToRoot false because the fragment framework adds the returned view to
     * the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_representante_resumo, container, false);
    }

    /**
     * Runs once per view creation; the two flags read at the end are kept in fields, so every
     * later atualizarDados call uses those values until the view is recreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.spinnerPeriodo = (Spinner) view.findViewById(R.id.spinnerPeriodo);
        this.textViewNomeRCA = (TextView) view.findViewById(R.id.textViewNomeRCA);
        this.textViewVendaTransmitida = (TextView) view.findViewById(R.id.textViewVendaTransmitida);
        this.textViewVendaFaturada = (TextView) view.findViewById(R.id.textViewVendaFaturada);
        this.textViewVendaPessoaFisica = (TextView) view.findViewById(R.id.textViewVendaPessoaFisica);
        this.textViewDevolucao = (TextView) view.findViewById(R.id.textViewDevolucao);
        this.textViewVendaLiquida = (TextView) view.findViewById(R.id.textViewVendaLiquida);
        this.textViewValorImpostos = (TextView) view.findViewById(R.id.textViewValorImpostos);
        this.textViewVendaLiquidaSemImpostos = (TextView) view.findViewById(R.id.textViewVendaLiquidaSemImpostos);
        this.textViewPedidoNaoFaturado = (TextView) view.findViewById(R.id.textViewPedidoNaoFaturado);
        this.textViewPedidosBloqueados = (TextView) view.findViewById(R.id.textViewPedidosBloqueados);
        this.textViewClientesPositivados = (TextView) view.findViewById(R.id.textViewClientesPositivados);
        this.textViewPrazoMedioVendas = (TextView) view.findViewById(R.id.textViewPrazoMedioVendas);
        this.textViewMargemContribuicao = (TextView) view.findViewById(R.id.textViewMargemContribuicao);
        this.textViewPercDescontoGeral = (TextView) view.findViewById(R.id.textViewPercDescontoGeral);
        this.textViewPercPosClientes = (TextView) view.findViewById(R.id.textViewPercPosClientes);
        this.textViewSaldoContaCorrenteTemporario = (TextView) view.findViewById(R.id.textViewSaldoContaCorrenteTemporario);
        this.textViewSaldoDisponivelCcRca = (TextView) view.findViewById(R.id.textViewSaldoDisponivelCcRca);
        this.textViewLimiteContaCorrente = (TextView) view.findViewById(R.id.textViewLimiteContaCorrente);
        this.textViewPesoGeral = (TextView) view.findViewById(R.id.textViewPesoGeral);
        this.textViewSaldoContaCorrenteWinthor = (TextView) view.findViewById(R.id.textViewSaldoContaCorrenteWinthor);
        this.textViewVendaFaturadaSemImpostos = (TextView) view.findViewById(R.id.textViewVendaFaturadaSemImpostos);
        this.textViewPrevisaoComissaoVenda = (TextView) view.findViewById(R.id.textViewPrevisaoComissaoVenda);
        this.txtTendenciaVenda = (TextView) view.findViewById(R.id.txtTendenciaVenda);

        trPrevisaoComissaoDeVenda = (TableRow) view.findViewById(R.id.trPrevisaoComissaoDeVenda);
        trMargemDeContribuicao = (TableRow) view.findViewById(R.id.trMargemDeContribuicao);
        trLimiteContaCorrente = (TableRow) view.findViewById(R.id.trLimiteContaCorrente);
        trSaldoContaCorrenteTemporario = (TableRow) view.findViewById(R.id.trSaldoContaCorrenteTemporario);
        trSaldoDisponivelCcRca = (TableRow) view.findViewById(R.id.trSaldoDisponivelCcRca);
        trContaCorrenteWinthor = (TableRow) view.findViewById(R.id.trContaCorrenteWinthor);
        trPeriodo = (TableRow) view.findViewById(R.id.trPeriodo);
        trSpinnerPeriodo = (TableRow) view.findViewById(R.id.trSpinnerPeriodo);
        trVendaTransmitida = (TableRow) view.findViewById(R.id.trVendaTransmitida);
        trVendaFaturada = (TableRow) view.findViewById(R.id.trVendaFaturada);
        trVendaPessoaFisica = (TableRow) view.findViewById(R.id.trVendaPessoaFisica);
        trVendaFaturadaSemImposto = (TableRow) view.findViewById(R.id.trVendaFaturadaSemImposto);
        trDevolucao = (TableRow) view.findViewById(R.id.trDevolucao);
        trVendaLiquida = (TableRow) view.findViewById(R.id.trVendaLiquida);
        trValorImpostos = (TableRow) view.findViewById(R.id.trValorImpostos);
        trVendaLiquidaSemImpostos = (TableRow) view.findViewById(R.id.trVendaLiquidaSemImpostos);
        trVendaNaoFaturada = (TableRow) view.findViewById(R.id.trVendaNaoFaturada);
        trVendaBloqueada = (TableRow) view.findViewById(R.id.trVendaBloqueada);
        trClientesPositivados = (TableRow) view.findViewById(R.id.trClientesPositivados);
        trPrazoMedioDeVendas = (TableRow) view.findViewById(R.id.trPrazoMedioDeVendas);
        trDescontoGeral = (TableRow) view.findViewById(R.id.trDescontoGeral);
        trPercPosCarteiraDeClientes = (TableRow) view.findViewById(R.id.trPercPosCarteiraDeClientes);
        trPesoGeral = (TableRow) view.findViewById(R.id.trPesoGeral);
        trTendenciadeVenda = (TableRow) view.findViewById(R.id.trTendenciadeVenda);
        trMediaItensPedido = (TableRow) view.findViewById(R.id.trMediaItensPedido);
        txtMediaItensPedido = (TextView) view.findViewById(R.id.txtMediaItensPedido);
        trMediaItensCliente = (TableRow) view.findViewById(R.id.trMediaItensCliente);
        txtMediaItensCliente = (TextView) view.findViewById(R.id.txtMediaItensCliente);
        trValorMedioVenda = (TableRow) view.findViewById(R.id.trValorMedioVenda);
        txtValorMedioVenda = (TextView) view.findViewById(R.id.txtValorMedioVenda);
        trQuantidadeVenda = (TableRow) view.findViewById(R.id.trQuantidadeVenda);
        txtQuantidadeVenda = (TextView) view.findViewById(R.id.txtQuantidadeVenda);
        // The mix label has no TableRow field in this class, so none of the configuration keys
        // below hides it.
        txtmixpos = (TextView) view.findViewById(R.id.txtmixpos);

        // Negated check: a granted access turns amounts off. Example: if the check returns true,
        // vExibirDebCredRCA is false and the saldo, limit and original-balance labels get "----".
        // The available-balance label does not consult this flag.
        vExibirDebCredRCA = !App.getUsuario().CheckIfAccessIsGranted(200, 19);

        EXIBIR_SALDOCC_DISPONIVEL = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_SALDOCC_DISPONIVEL", false);
    }

    /**
     * Runs each time the fragment starts: the adapter and listener are rebuilt, and the data is
     * reloaded for the current month whatever period was chosen before.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // A short-lived GraficosVendas built with PeriodoGrafico.Hoje serves only to read the
        // calendar periods, and it is disposed right after that call.
        GraficosVendas graficosVendas = new GraficosVendas(PeriodoGrafico.Hoje);
        this.periodosAtuais = graficosVendas.obterCalendarios();
        graficosVendas.Dispose();

        // Both flags default to false, so without configuration the fixed labels are shown and the
        // spinner stays enabled.
        boolean EXIBE_PERIODO_MENU = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_PERIODO_MENU_REPRESENTANTES", false);
        boolean BLOQ_PERIODO_MENU_RCA = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_PERIODO_MENU_RCA", false);

        // Fixed labels from resources; entries are overwritten in place, so the array keeps the
        // index order that PeriodoOnItemSelectedListener maps to periods.
        String[] fixosPeriodos = getResources().getStringArray(R.array.representantes_values);

        // i walks the array in step with periodosAtuais: the first calendar replaces label 0, the
        // second replaces label 1, and labels past the last calendar keep their fixed text.
        int i = 0;
        if (this.periodosAtuais != null && !this.periodosAtuais.isEmpty() && EXIBE_PERIODO_MENU) {
            Calendar cal = Calendar.getInstance();
            // Two-digit year format, applied to both ends of each period.
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yy");

            // Substitui os rótulos fixos pelos períodos do calendário com suas datas
            for (Calendario periodo : periodosAtuais) {
                Date dtInicio = periodo.getDtInicio();
                Date dtFim = periodo.getDtFim();

                cal.setTime(dtInicio);
                dtInicio = cal.getTime();

                cal.setTime(dtFim);
                dtFim = cal.getTime();

                // Example: a period described as "X" becomes "X - dd/MM/yy até dd/MM/yy", with its
                // start and end dates filled in.
                fixosPeriodos[i] = periodo.getDescricao() + " - " + formato.format(dtInicio) + " até " + formato.format(dtFim);
                i++;
            }
        }

        // Standard platform layouts, one for the closed spinner and one for the open drop-down
        // list.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, fixosPeriodos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPeriodo.setAdapter(adapter);
        spinnerPeriodo.setOnItemSelectedListener(new PeriodoOnItemSelectedListener());

        // Disabling only blocks the user's choice; the current month is still loaded below.
        if(BLOQ_PERIODO_MENU_RCA) {
            spinnerPeriodo.setEnabled(false);
        }

        // Loads the current month directly, which is the period mapped to spinner position 0.
        atualizarDados(PeriodoGrafico.MesAtual);
    }


    /**
     * Listener para escolha no menu período.
     */
    public class PeriodoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Maps spinner positions 0 to 7 to periods in array order; any other position falls
         * through the switch and leaves the display unchanged.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

            switch (position)
            {
                case 0:
                    atualizarDados(PeriodoGrafico.MesAtual);
                    break;
                case 1:
                    atualizarDados(PeriodoGrafico.MesAnterior1);
                    break;
                case 2:
                    atualizarDados(PeriodoGrafico.MesAnterior2);
                    break;
                case 3:
                    atualizarDados(PeriodoGrafico.MesAnterior3);
                    break;
                case 4:
                    atualizarDados(PeriodoGrafico.UltimaSemana);
                    break;
                case 5:
                    atualizarDados(PeriodoGrafico.UltimoMes);
                    break;
                case 6:
                    atualizarDados(PeriodoGrafico.Hoje);
                    break;
                case 7:
                    atualizarDados(PeriodoGrafico.Ontem);
                    break;
            }
        }

        /**
         * Nothing is reloaded here, so the last loaded period stays on screen.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Fetches and renders everything for periodoGrafico; it is called from onStart and from the
     * spinner listener. Each helper object is created, queried and disposed within the call, so
     * nothing stays open between refreshes.
     */
    public final void atualizarDados(PeriodoGrafico periodoGrafico)
    {
        GraficosVendas graficosVendas = new GraficosVendas(periodoGrafico);
        // Both summaries are read from the same GraficosVendas before Dispose is called, since the
        // object is not used after disposal.
        this.resumoVendas = graficosVendas.ObterDadosResumo();
        this.mix = graficosVendas.ObterDadosResumoPos();
        graficosVendas.Dispose();

        Representantes representantes = new Representantes();
        // Looked up by the current user's rca id; a null result skips the whole block below and
        // shows zero amounts.
        this.representante = representantes.ObterRepresentante(App.getUsuario().getRcaId());
        representantes.Dispose();

        if (this.representante != null)
        {
            textViewNomeRCA.setText(this.representante.getNome());

            // When saldo is null, the saldo label's text is left as it was from the previous
            // refresh or layout.
            if (this.representante.getSaldoCcRca() != null)
            {
                // The filial "99" setting CON_USACREDRCA defaults to true. An amount appears only
                // when that setting, the representative's debit/credit flag and vExibirDebCredRCA
                // all hold; each failed condition writes "----".
                if (Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true)) {

                    if (this.representante.isUsaDebitoCreditoRCA()) {

                        if (vExibirDebCredRCA) {

                            textViewSaldoContaCorrenteTemporario.setText(App.currencyFormat.format(this.representante.getSaldoCcRca()));

                        } else {

                            textViewSaldoContaCorrenteTemporario.setText("----");

                        }
                    } else {

                        textViewSaldoContaCorrenteTemporario.setText("----");

                    }
                }else {

                    textViewSaldoContaCorrenteTemporario.setText("----");

                }
            }

            // Color is reset to the limit label's color first, so a red set by an earlier refresh
            // does not stay once the new balance is positive.
            textViewSaldoDisponivelCcRca.setTextColor(textViewLimiteContaCorrente.getCurrentTextColor());
            // Same gating as the saldo above, except that vExibirDebCredRCA is not checked;
            // EXIBIR_SALDOCC_DISPONIVEL must also be on.
            if (EXIBIR_SALDOCC_DISPONIVEL) {

                if (Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true)) {

                    if (this.representante.isUsaDebitoCreditoRCA()) {

                        textViewSaldoDisponivelCcRca.setText(App.currencyFormat.format(this.representante.getSaldoDisponivelCcRca()));

                        // Example: an available balance of 0 or -50 turns red, while 10 keeps the
                        // reset color.
                        if(this.representante.getSaldoDisponivelCcRca() <= 0)
                        {
                            textViewSaldoDisponivelCcRca.setTextColor(Color.RED);
                        }

                    } else {
                        textViewSaldoDisponivelCcRca.setText("----");
                    }

                }else {
                    textViewSaldoDisponivelCcRca.setText("----");
                }

            } else {
                textViewSaldoDisponivelCcRca.setText("----");
            }

            // Same three-level gating as the saldo; a null limit leaves the label's previous text.
            if (this.representante.getLimiteCcRca() != null)
            {
                if (Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true)) {

                    if (this.representante.isUsaDebitoCreditoRCA()) {

                        if (vExibirDebCredRCA) {
                            this.textViewLimiteContaCorrente.setText(App.currencyFormat.format(this.representante.getLimiteCcRca()));
                        } else {
                            this.textViewLimiteContaCorrente.setText("----");
                        }
                    } else {

                        this.textViewLimiteContaCorrente.setText("----");

                    }

                } else {

                    this.textViewLimiteContaCorrente.setText("----");

                }
            }

            // Color is chosen apart from the text: a null saldo gets the limit label's color.
            // Example: a saldo of -10 turns red, 5 does not.
            if(this.representante.getSaldoCcRca() != null && this.representante.getSaldoCcRca() <= 0){

                textViewSaldoContaCorrenteTemporario.setTextColor(Color.RED);

            } else {

                textViewSaldoContaCorrenteTemporario.setTextColor(textViewLimiteContaCorrente.getCurrentTextColor());

            }
        }
        else {
            // Without a representative only these two labels are set; the name and
            // available-balance labels keep their previous text.
            this.textViewLimiteContaCorrente.setText(App.currencyFormat.format(0));
            this.textViewSaldoContaCorrenteTemporario.setText(App.currencyFormat.format(0));
        }

        // From here on, resumoVendas is read without a null check, so ObterDadosResumo is expected
        // to return an object.
        this.textViewVendaTransmitida.setText(App.currencyFormat.format(this.resumoVendas.getVlVendaTransmitida()));
        this.textViewVendaFaturada.setText(App.currencyFormat.format(this.resumoVendas.getVlVendaFaturada()));
        this.textViewVendaPessoaFisica.setText(App.currencyFormat.format(this.resumoVendas.getVlVendaPf()));
        this.textViewDevolucao.setText(App.currencyFormat.format(this.resumoVendas.getVlDevolucao()));
        double vlVendaLiquida;

        // With CRITERIOVENDAFDEDUZIRDEV on, net sales = invoiced minus returns. Example: invoiced
        // 1000 and returns 100 give 900; with the key off (the default), 1000 is shown.
        if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CRITERIOVENDAFDEDUZIRDEV", false))
        {
            vlVendaLiquida = this.resumoVendas.getVlVendaFaturada() - this.resumoVendas.getVlDevolucao();
        } else {
            vlVendaLiquida = this.resumoVendas.getVlVendaFaturada();
        }

        // Taxes are IPI plus ST. Example: IPI 50 plus ST 30 is 80, so a net of 900 shows 820
        // without taxes.
        double totalImpostos = this.resumoVendas.getValorIPI() + this.resumoVendas.getValorST();
        this.textViewValorImpostos.setText(App.currencyFormat.format(totalImpostos));
        this.textViewVendaLiquida.setText(App.currencyFormat.format(vlVendaLiquida));
        this.textViewVendaLiquidaSemImpostos.setText(App.currencyFormat.format(vlVendaLiquida - totalImpostos));
        this.textViewPedidosBloqueados.setText(App.currencyFormat.format(this.resumoVendas.getVlPedidosBloqueados()));
        this.textViewClientesPositivados.setText(String.valueOf(this.resumoVendas.getPositivacaoClientes()));
        // %d needs an integer-typed value; a floating value would make String.format throw
        // IllegalFormatConversionException.
        this.textViewPrazoMedioVendas.setText(String.format("%d dias", this.resumoVendas.getPrazoMedioVendas()));
        // Percent figures arrive as fractions: 0.125 is shown as 12.50%, with the decimal
        // separator taken from the default locale.
        this.textViewMargemContribuicao.setText(String.format("%.2f%%", this.resumoVendas.getPercMargemContribuicao() * 100));
        this.textViewPercDescontoGeral.setText(String.format("%.2f%%", this.resumoVendas.getPercDescontoGeral() * 100));

        // Positivated clients over total clients, times 100. Example: 25 of 200 gives 12.50%. The
        // cast makes this floating division, so a total of zero gives Infinity or NaN rather than
        // an exception.
        Double posClientes = (this.resumoVendas.getPositivacaoClientes() / (double) (new Clientes().getTotalClientes())) * 100;
        this.textViewPercPosClientes.setText(String.format("%.2f%%", posClientes));

        this.textViewPedidoNaoFaturado.setText(App.currencyFormat.format(this.resumoVendas.getVlPedidosNaoFaturados()));
        // Uses invoiced sales minus taxes, regardless of whether CRITERIOVENDAFDEDUZIRDEV deducts
        // returns.
        this.textViewVendaFaturadaSemImpostos.setText(App.currencyFormat.format(this.resumoVendas.getVlVendaFaturada() - totalImpostos));
        this.textViewPrevisaoComissaoVenda.setText(App.currencyFormat.format(this.resumoVendas.getPrevisaoComissaoVenda()));
        this.txtMediaItensPedido.setText(String.valueOf(this.resumoVendas.getMediaItensPedido()));
        this.txtMediaItensCliente.setText(String.valueOf(this.resumoVendas.getMediaItensCliente()));
        this.txtValorMedioVenda.setText(App.currencyFormat.format(this.resumoVendas.getValorMedioVenda()));
        this.txtQuantidadeVenda.setText(String.valueOf(this.resumoVendas.getQuantidadePedidos()));

        // Falls back to the secondary summary when the main mix quantity is zero or negative.
        // Example: 0 shows mix.getPositivacaomix(), 7 shows 7.
        if(this.resumoVendas.getQuantidadeMixVendido() <= 0){
            this.txtmixpos.setText(String.valueOf(this.mix.getPositivacaomix()));
        } else {
            this.txtmixpos.setText(String.valueOf(this.resumoVendas.getQuantidadeMixVendido()));
        }


        // The original-balance label uses the same gating but checks the representative for null
        // itself, since this code runs in both branches above.
        if (Configuracoes.ObterConfiguracaoFilialBoolean("99", "CON_USACREDRCA", true)) {

            if (this.representante != null && this.representante.isUsaDebitoCreditoRCA()) {

                if (vExibirDebCredRCA) {

                    // The amount comes from the representative's original saldo, while the red or
                    // normal color is decided by the summary's saldoCCRca.
                    textViewSaldoContaCorrenteWinthor.setText(App.currencyFormat.format(this.representante.getSaldoCcRcaOriginal()));

                    if (this.resumoVendas.getSaldoCCRca() <= 0) {

                        textViewSaldoContaCorrenteWinthor.setTextColor(Color.RED);

                    } else {

                        textViewSaldoContaCorrenteWinthor.setTextColor(textViewLimiteContaCorrente.getCurrentTextColor());

                    }
                } else {

                    textViewSaldoContaCorrenteWinthor.setText("----");

                }
            } else {

                textViewSaldoContaCorrenteWinthor.setText("----");

            }
        } else {

            textViewSaldoContaCorrenteWinthor.setText("----");

        }

        //Calcular a tendência
        double percCalc = resumoVendas.getVlVendaFaturada();

        //corrige divisão por zero
        int divisor = ((resumoVendas.getQtdeDiasUteisDecorridos() == 0) ? 1 : resumoVendas.getQtdeDiasUteisDecorridos());
        // Only the current month is projected: invoiced sales divided by working days elapsed,
        // times the month's working days, with each zero count replaced by 1. Example: 6000 over
        // 12 of 22 days gives 11000. Other periods, or a negative elapsed count, show invoiced
        // sales unchanged.
        if((divisor > 0) && (periodoGrafico == PeriodoGrafico.MesAtual)) {
            percCalc = (resumoVendas.getVlVendaFaturada() / ((resumoVendas.getQtdeDiasUteisDecorridos() == 0) ? 1 : resumoVendas.getQtdeDiasUteisDecorridos())) * ((resumoVendas.getQtdeDiasUteis() == 0) ? 1 : resumoVendas.getQtdeDiasUteis());
        }
        this.txtTendenciaVenda.setText(App.currencyFormat.format(percCalc));

        // A zero weight hides only the value label; trPesoGeral itself follows RV_PESO_GERAL
        // below.
        if(resumoVendas.getPesoGeral() == 0) {
            textViewPesoGeral.setVisibility(View.GONE);
        } else {
            textViewPesoGeral.setVisibility(View.VISIBLE);
            this.textViewPesoGeral.setText(App.numFormat.format(this.resumoVendas.getPesoGeral()));
        }

        // String keys default to "S" and are compared to "S" exactly, so the row shows by default
        // and any other value, including lowercase "s", hides it.
        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "RV_PREVISAO_COMISSAO_VENDA", "S").equals("S")) {

            trPrevisaoComissaoDeVenda.setVisibility(View.GONE);

        } else {

            trPrevisaoComissaoDeVenda.setVisibility(View.VISIBLE);

        }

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

        }

        else {

            trTendenciadeVenda.setVisibility(View.VISIBLE);

        }

        // Boolean keys default to true, so rows show unless configured off; this key hides or
        // shows both invoiced rows together.
        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VENDA_FATURADA", true)) {

            trVendaFaturada.setVisibility(View.GONE);
            trVendaFaturadaSemImposto.setVisibility(View.GONE);

        } else {

            trVendaFaturada.setVisibility(View.VISIBLE);
            trVendaFaturadaSemImposto.setVisibility(View.VISIBLE);

        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_LIMITE_CC", true)) {

            trLimiteContaCorrente.setVisibility(View.GONE);

        } else {

            trLimiteContaCorrente.setVisibility(View.VISIBLE);

        }

        // One key governs both saldo rows, so the available balance cannot be shown without the
        // temporary saldo row.
        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_SALDO_CC", true)) {

            trSaldoContaCorrenteTemporario.setVisibility(View.GONE);
            trSaldoDisponivelCcRca.setVisibility(View.GONE);

        } else {

            trSaldoContaCorrenteTemporario.setVisibility(View.VISIBLE);
            trSaldoDisponivelCcRca.setVisibility(View.VISIBLE);

        }

        // Despite its name, this key governs the row holding the original-balance label; the
        // available-balance row follows RV_SALDO_CC above.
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

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_MARGEM_CONTRIBUICAO", true)) {

            trMargemDeContribuicao.setVisibility(View.GONE);

        } else {

            trMargemDeContribuicao.setVisibility(View.VISIBLE);

        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_MEDIA_ITENS_PEDIDO", true)) {

            trMediaItensPedido.setVisibility(View.GONE);

        } else {

            trMediaItensPedido.setVisibility(View.VISIBLE);

        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_MEDIA_ITENS_CLIENTE", true)) {

            trMediaItensCliente.setVisibility(View.GONE);

        } else {

            trMediaItensCliente.setVisibility(View.VISIBLE);

        }

        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_VALOR_MEDIO_VENDA", true)) {

            trValorMedioVenda.setVisibility(View.GONE);

        } else {

            trValorMedioVenda.setVisibility(View.VISIBLE);

        }

        // Visibility keys are read again on every call, so a changed setting takes effect at the
        // next period change or onStart.
        if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "RV_QTDE_PEDIDOS", true)) {

            trQuantidadeVenda.setVisibility(View.GONE);

        } else {

            trQuantidadeVenda.setVisibility(View.VISIBLE);

        }

    }
}
