/*
 * Shows the current client's open Titulo records with totals and rows that expand on tap. The
 * constructor and onStart read configuration flags; onViewCreated binds the views and fills the
 * charge filter spinner; onStart restores the "my titles" checkbox and starts the first load.
 * ListarTitulos queries titles for App.getCliente() on a worker thread and sums the open, overdue
 * and defaulted amounts. AtualizarValoresUI then installs a new adapter and writes the totals on
 * the UI thread. Changing the spinner or the checkbox reloads the list, and tapping a row's
 * payment line copies it to the clipboard.
 */
package selratia.android.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Widgets.AdapterView.OnItemSelectedListenerWrapper;

import selratia.android.App;
import selratia.android.BLL.Cobrancas;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Titulos;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Titulo;
import selratia.android.R;
import selratia.android.interfaces.ITabConfig;

public class FragClientesDetalhesTitPendentes extends Fragment implements ITabConfig {

    public ListView listView;
    public CheckBox chkMeusTitulos;
    public ClienteTitPendenteAdapter adapterCliente;

    public TextView textView;
    public TextView txtValorAberto;
    public TextView txtValorVencido;
    public TextView txtValorInadimplente;
    public TextView txtTituloAberto;
    /**
     * List currently bound to the adapter; it is replaced as a whole on each load and stays null
     * until the first load finishes.
     */
    public List<Titulo> alTitulo = null;
    public Spinner spinnerCobranca;
    /**
     * Charge chosen in the spinner, passed as the filter to ObterTitulosEmAberto; null when the
     * first entry (all charges) is selected.
     */
    public Cobranca oCobrancaSelected;

    //controle de estado das linhas
    public boolean[] bRowTogled = null;

    /**
     * Both flags are read in onStart and used by getView to show or hide the nosso número and
     * payment line rows.
     */
    public boolean exibeNossoNumero;
    public boolean exibeLinhaDigitavel;

    public FragClientesDetalhesTitPendentes() {
        // A stored value of "S" turns each flag on; any other value, and the default "N", leaves
        // it off. These two are read once per fragment instance, while the onStart flags are
        // reread on every start.
        tituloSomarJuros = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "SOMAR_JUROS_TITULOS", "N").equals("S");
        forcarExibirValorTitulo = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "FORCA_EXIBIR_VALOR_TITULO", "N").equals("S");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clientes_detalhes_tit_pendentes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        chkMeusTitulos = view.findViewById(R.id.checkboxMeusTitulos);
        txtTituloAberto = view.findViewById(R.id.txtTituloAberto);
        txtValorAberto = view.findViewById(R.id.txtValorEmAberto);
        txtValorVencido = view.findViewById(R.id.txtValorVencido);
        txtValorInadimplente = view.findViewById(R.id.txtValorInadimplente);

        spinnerCobranca = view.findViewById(R.id.spinnerCobrancas);
        // The spinner is made visible only when this flag is on; otherwise it keeps the visibility
        // set in the layout.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_FILTRO_TITULOS_COBRANCA", false)) {
            spinnerCobranca.setVisibility(View.VISIBLE);
        }

        spinnerCobranca.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the synthetic all-charges entry added by atualizarSpinner, so
                // choosing it clears the filter instead of filtering by charge code "0".
                if (parent.getSelectedItemPosition() != 0)
                    oCobrancaSelected = (Cobranca) parent.getSelectedItem();
                else
                    oCobrancaSelected = null;

                // Every selection triggers a full reload, which shows the progress dialog again.
                ListarTitulos();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }));

        listView = view.findViewById(R.id.listView_clientes_detalhes_tit_pendentes);

        textView = view.findViewById(R.id.txtHistoricoVazio);

        // Filling the spinner needs spinnerCobranca, so it runs after the view lookups above.
        atualizarSpinner();

    }

    public final void atualizarSpinner() {
        Cobrancas cobrancasDAO = new Cobrancas();
        List<Cobranca> cobrancas = cobrancasDAO.ListarCobrancas();

        Cobranca todasCobrancas = new Cobranca();
        todasCobrancas.setDescricao("[Todas cobranças]");
        todasCobrancas.setCodigo("0");
        // The placeholder goes in at index 0 of the list returned by ListarCobrancas; the
        // selection listener relies on this to treat position 0 as no filter.
        cobrancas.add(0, todasCobrancas);

        ArrayAdapter<Cobranca> cobrancasAdapter = new ArrayAdapter<Cobranca>(getActivity(), android.R.layout.simple_spinner_item, cobrancas);
        cobrancasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCobranca.setAdapter(cobrancasAdapter);

        // The DAO is released only after the adapter has taken the list.
        cobrancasDAO.Dispose();
    }

    @Override
    public void onStart() {
        super.onStart();

        //usar sempre que quiser exibir o valor vencido dos títulos
        usarSaldoTotalizadorVencido = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_SALDO_TOTALIZ_TIT_VENC", "N").equals("S");

        exibeNossoNumero = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_NOSSO_NUMERO", false);
        exibeLinhaDigitavel = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBE_LINHA_DIGITAVEL", false);

        // The checkbox state is kept in the registry and restored here. On the first start no
        // listener is attached yet, so restoring it neither saves nor reloads; the explicit call
        // at the end does the first load.
        boolean MeusTitulosChecked = Configuracoes.ObterConfiguracaoRegistroBoolean("CLIENTE_TIT_MEUS_TITULOS", false);
        chkMeusTitulos.setChecked(MeusTitulosChecked);
        chkMeusTitulos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checkedCheck) {
                // Saves the new choice first so the next onStart restores it, then reloads with
                // the matching listing mode.
                Configuracoes.SalvarConfiguracaoRegistroBoolean("CLIENTE_TIT_MEUS_TITULOS", checkedCheck);
                ListarTitulos();
            }
        });


        ListarTitulos();

    }


    /*
     *  Preenche a lista de títulos
     */
    public final void ListarTitulos() {

        // The dialog is dismissed at the end of the worker thread, whether or not a client is set.
        App.ProgressDialogShow(getActivity(), "Carregando relação de títulos. Aguarde...");

        Thread thread = new Thread() {
            @Override
            public void run() {
                // With no current client nothing is loaded, and the list and totals keep their
                // previous contents.
                if (App.getCliente() != null) {
                    boolean habilitarSomaMulta = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_SOMA_MULTA_TITULO", false);

                    // Inicializa a lista de títulos
                    Titulos ctTitulos = new Titulos();
                    Titulo.ModoListagem modoListagem = Titulo.ModoListagem.TODOS;

                    // Atualiza lista de títulos e informativo para usuário
                    if (chkMeusTitulos.isChecked()) {
                        modoListagem = Titulo.ModoListagem.MINHARESPONSABILIDADE;
                    }

                    // The query runs off the UI thread, and the DAO is disposed right after
                    // because only the returned list is needed.
                    final List<Titulo> titulos = ctTitulos.ObterTitulosEmAberto(modoListagem, App.getCliente().getCodigo(), oCobrancaSelected);
                    ctTitulos.Dispose();
                    //inicializar variáveis de controle de totais
                    double valorAberto = 0;
                    double valorVencido = 0;
                    double valorInadimplente = 0;
                    double valorMulta = 0;

                    //iterar sobre a lista para estabelecer valores totalizadores
                    for (Titulo pendente : titulos) {
                        //reiniciar valor multa
                        valorMulta = 0.0;

                        // When the setting is off, valorMulta stays 0, so fines are left out of
                        // every total.
                        if (habilitarSomaMulta) {
                            valorMulta = pendente.getValorMulta();
                        }

                        //soma os valores em aberto
                        valorAberto += pendente.getValor() + valorMulta + pendente.getJuros();

                        if (pendente.getVencido()) {
                            // saldo is read before the fine is added below, so the fine enters
                            // vencido once, through the separate addition.
                            if (usarSaldoTotalizadorVencido) {
                                valorVencido += pendente.getSaldo();
                            } else {
                                valorVencido += pendente.getValor();
                            }

                            // Only unpaid overdue titles get the fine. It is also added to the
                            // item's saldo, which changes the Saldo shown in the row and the value
                            // the defaulted total reads next.
                            if (pendente.getDataPagamento() == null) {
                                valorVencido += valorMulta;
                                pendente.setSaldo(pendente.getSaldo() + valorMulta);
                            }
                        }

                        // This runs after the saldo update above, so with the saldo flag on, an
                        // unpaid overdue defaulted title already includes its fine here.
                        if (pendente.isInadimplente()) {
                            if (usarSaldoTotalizadorVencido) {
                                valorInadimplente += pendente.getSaldo();
                            } else {
                                valorInadimplente += pendente.getValor() + valorMulta;
                            }
                        }
                    }

                    //atualizar UI
                    AtualizarValoresUI(titulos, titulos.size(), valorAberto, valorVencido, valorInadimplente);

                }
                App.ProgressDialogDismiss(getActivity());
            }
        };
        thread.start();

    }

    /**
     * Receives totals that were already computed, so no summing happens on the UI thread.
     */
    private void AtualizarValoresUI(final List<Titulo> titulos, final int pTitulosAberto, final double pValorAberto, final double pValorVencido, final double pValorInadimplente) {
        // Views may only be touched on the UI thread, and this method is called from the loading
        // thread. The list and the row states are replaced there too, together with the adapter.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Associa a lista de títulos ao listview
                alTitulo = titulos;
                // Cleared so the adapter's first getView allocates a new expansion array sized to
                // the new list; an old array could be shorter than the new list.
                bRowTogled = null;
                adapterCliente = new ClienteTitPendenteAdapter(getActivity(), alTitulo);
                listView.setAdapter(adapterCliente);
                // The empty-history message is shown only when the list is empty.
                if (alTitulo.size() >= 1) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }

                txtTituloAberto.setText(String.valueOf(pTitulosAberto));
                txtValorAberto.setText(App.currencyFormat.format(pValorAberto));
                txtValorVencido.setText(App.currencyFormat.format(pValorVencido));
                txtValorInadimplente.setText(App.currencyFormat.format(pValorInadimplente));
            }
        });
    }

    @Override
    public String getTabName() {
        // Label this fragment supplies for its tab through ITabConfig.
        return "Títulos Pendentes";
    }

    //controla se o valor exibido do título soma os juros
    public boolean tituloSomarJuros;
    public boolean forcarExibirValorTitulo;
    public boolean usarSaldoTotalizadorVencido;

    /**
     * Binds each Titulo to a row. Rows expand or collapse on tap, and their state is kept in the
     * outer bRowTogled.
     */
    public class ClienteTitPendenteAdapter extends BaseAdapter {
        public Context context;
        public List<Titulo> items;

        public ClienteTitPendenteAdapter(Context context, List<Titulo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // After each load bRowTogled is null, so the first row drawn creates the array with
            // every row collapsed.
            if (bRowTogled == null) {
                bRowTogled = new boolean[getCount()];
            }

            // Row views are recycled, so the code below sets or clears each view to avoid showing
            // a previous title's data.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.adapter_clientes_detalhes_tit_pendentes, null);
            }

            Titulo item = items.get(position);

            TextView txtViewDuplicata = view.findViewById(R.id.txtViewDuplicata);
            TextView txtViewJuros = view.findViewById(R.id.txtViewJuros);
            TextView txtViewDtEmissao = view.findViewById(R.id.txtViewDtEmissao);
            TextView txtViewDtVenc = view.findViewById(R.id.txtViewDtVenc);
            TextView txtViewDiasAtraso = view.findViewById(R.id.txtViewDiasAtraso);
            TextView txtViewValor = view.findViewById(R.id.txtViewValor);
            TextView txtViewValorDesconto = view.findViewById(R.id.txtViewValorDesconto);
            TextView txtViewSaldo = view.findViewById(R.id.txtViewSaldo);
            TextView txtViewTaxaJuros = view.findViewById(R.id.txtViewTaxaJuros);
            TextView txtViewJurosDia = view.findViewById(R.id.txtViewJurosDia);
            TableRow txtViewTableRowJurosDia = view.findViewById(R.id.txtViewTableRowJurosDia);
            TextView txtViewPercMulta = view.findViewById(R.id.txtViewPercMulta);
            TextView txtViewValorMulta = view.findViewById(R.id.txtViewValorMulta);
            TextView txtViewCodCobranca = view.findViewById(R.id.txtViewCodCobranca);
            TextView txtViewDescricaoCobranca = view.findViewById(R.id.txtViewDescricaoCobranca);
            TextView txtViewNumCheque = view.findViewById(R.id.txtViewNumCheque);
            TextView txtViewNumBanco = view.findViewById(R.id.txtViewNumBanco);
            TextView txtViewCodUsur = view.findViewById(R.id.txtViewCodUsur);
            TextView txtViewCodFilial = view.findViewById(R.id.txtViewCodFilial);
            View tblRowViewRowCheque = view.findViewById(R.id.txtViewTableRowNumCheque);
            TextView txtViewValorTitulo = view.findViewById(R.id.txtViewValorTitulo);
            TextView txtViewDiferenca = view.findViewById(R.id.txtViewDiferenca);
            TextView txtViewNossoNumero = view.findViewById(R.id.txtViewNossoNumero);
            TextView txtViewLinhaDigitavel = view.findViewById(R.id.txtViewLinhaDigitavel);
            View tblRowViewRowNossoNumero = view.findViewById(R.id.txtViewTableRowNossoNumero);
            View tblRowViewRowLinhaDigitavel = view.findViewById(R.id.txtViewTableRowLinhaDigitavel);
            final LinearLayout layout = view.findViewById(R.id.linearLayoutDetalhes);
            View linearTaxaJuros = view.findViewById(R.id.linearLayoutTaxaJuros);

            // The null checks let the same code work with layouts that omit some of these views.
            if (txtViewDuplicata != null) {
                // The duplicata is grouped with thousands separators and joined to the installment
                // by a dash.
                txtViewDuplicata.setText(String.format("%,d-%s", item.getDuplicata(), item.getPrestacao()));
            }

            if (txtViewJuros != null) {
                txtViewJuros.setText(App.currencyFormat.format(item.getJuros()));
            }

            if (txtViewDtEmissao != null) {
                txtViewDtEmissao.setText(App.dtFormatShortNone.format(item.getDataEmissao()));
            }

            if (txtViewDtVenc != null) {

                // Defaulted takes precedence over overdue; the color comes from the current legend
                // list at index 5, 4 or 3.
                if (item.isInadimplente()) {
                    txtViewDtVenc.setTextColor(Color.parseColor(App.listaLegendaCorAtual.get(5).getCorHexadecimal()));
                } else if (item.getVencido()) {
                    txtViewDtVenc.setTextColor(Color.parseColor(App.listaLegendaCorAtual.get(4).getCorHexadecimal()));
                } else {
                    txtViewDtVenc.setTextColor(Color.parseColor(App.listaLegendaCorAtual.get(3).getCorHexadecimal()));
                }
                txtViewDtVenc.setText(App.dtFormatShortNone.format(item.getDataVencimento()));
            }

            long diferenca = (new Date().getTime()) - item.getDataVencimento().getTime();
            long difDias = TimeUnit.DAYS.convert(diferenca, TimeUnit.MILLISECONDS);

            // juros diário (taxa mensal / 30) sobre o valor original
            float jurosAtraso = (float) (((float) item.getTaxaJuros() / 30f) * item.getValorOriginal());
            // Example for jurosAtraso: taxa 0.03 and valorOriginal 1000 give 1.0 per day. When
            // this flag is on, the Diferença column shows that daily amount times the days late,
            // so 10 days late shows 10.00.
            boolean calculoDevidoLaredoFood = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CALCULO_JUROSDEVIDO_LAREDOFOOD", false);

            if (txtViewDiasAtraso != null) {
                txtViewDiasAtraso.setText(item.getDiasAtraso() + " dia(s)");
            }

            // Forced mode always shows valor. Otherwise valorOriginal is preferred, and valor is
            // used only when valorOriginal is 0. Example: valorOriginal 0, valor 150 and juros 10,
            // with juros summing on, shows 160.
            if (forcarExibirValorTitulo) {
                txtViewValor.setText(App.currencyFormat.format(tituloSomarJuros ? item.getValor() + item.getJuros() : item.getValor()));
            } else {
                if (txtViewValor != null) {
                    if (item.getValorOriginal() == 0.0) {
                        txtViewValor.setText(App.currencyFormat.format(tituloSomarJuros ? item.getValor() + item.getJuros() : item.getValor()));
                    } else {
                        txtViewValor.setText(App.currencyFormat.format(tituloSomarJuros ? item.getValorOriginal() + item.getJuros() : item.getValorOriginal()));
                    }
                }
            }

            if (txtViewValorDesconto != null) {
                txtViewValorDesconto.setText(App.currencyFormat.format(item.getValorDesconto()));
            }

            if (txtViewSaldo != null) {
                txtViewSaldo.setText(App.currencyFormat.format(item.getSaldo()));
            }

            // INVISIBLE keeps the space of the hidden rate block, so the row layout does not
            // shift.
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_TAXA_JUROS", false)) {
                linearTaxaJuros.setVisibility(View.INVISIBLE);
                if (txtViewTaxaJuros != null) {
                    txtViewTaxaJuros.setText("----");
                }
            } else {
                linearTaxaJuros.setVisibility(View.VISIBLE);
                if (txtViewTaxaJuros != null) {
                    // The rate is stored as a fraction; for example 0.03 is shown as 3%.
                    txtViewTaxaJuros.setText(String.format("%s%%", App.numFormatDecimals.format(item.getTaxaJuros() * 100)));
                }
            }

            // The fine percent and amount are shown only when the title has a charge; otherwise
            // both read as dashes.
            if (item.getCobranca() != null) {
                txtViewPercMulta.setText(String.format("%s%%", App.numFormatDecimals.format(item.getCobranca().getPercMulta() * 100)));
                txtViewValorMulta.setText(App.currencyFormat.format(item.getValorMulta()));
            } else {
                txtViewPercMulta.setText("--");
                txtViewValorMulta.setText("--");
            }

            if (txtViewJurosDia != null) {
                txtViewJurosDia.setText(App.currencyFormat.format(item.getJurosDia()));
            }

            if (txtViewCodUsur != null) {
                txtViewCodUsur.setText(String.valueOf(item.getCodUsur()));
            }

            if (txtViewCodFilial != null) {
                txtViewCodFilial.setText(item.getCodFilial());
            }

            // Both charge fields are cleared when there is no charge, so a recycled row does not
            // keep another title's values.
            if (item.getCobranca() != null) {

                if (txtViewCodCobranca != null) {
                    txtViewCodCobranca.setText(item.getCobranca().getCodigo());
                }
                if (txtViewDescricaoCobranca != null) {
                    txtViewDescricaoCobranca.setText(item.getCobranca().getDescricao());
                }
            } else {
                if (txtViewCodCobranca != null) {
                    txtViewCodCobranca.setText("");
                }
                if (txtViewDescricaoCobranca != null) {
                    txtViewDescricaoCobranca.setText("");
                }
            }

            // The cheque row appears when either the cheque number or the bank number is non-zero.
            if (item.getNumCheque() != 0 || item.getNumBanco() != 0) {
                tblRowViewRowCheque.setVisibility(View.VISIBLE);
                if (txtViewNumCheque != null) {
                    txtViewNumCheque.setText(Long.toString(item.getNumCheque()));
                }
                if (txtViewNumBanco != null) {
                    txtViewNumBanco.setText(Long.toString(item.getNumBanco()));
                }
            } else {
                tblRowViewRowCheque.setVisibility(View.GONE);
            }

            //Valor(Título)
            if (txtViewValorTitulo != null) {
                txtViewValorTitulo.setText(App.currencyFormat.format(item.getValor()));
            }

            //Diferença
            if (txtViewDiferenca != null) {
                // By default the difference is valor minus valorOriginal; for example, 120 and 100
                // show 20.
                if (calculoDevidoLaredoFood) {
                    txtViewDiferenca.setText(App.currencyFormat.format(jurosAtraso * item.getDiasAtraso()));
                } else {
                    txtViewDiferenca.setText(App.currencyFormat.format(item.getValor() - item.getValorOriginal()));
                }
            }

            // The row is shown only when the flag is on and both views exist in the layout.
            if (exibeNossoNumero && tblRowViewRowNossoNumero != null && txtViewNossoNumero != null) {
                tblRowViewRowNossoNumero.setVisibility(View.VISIBLE);
                if (Primitives.IsNullOrEmpty(item.getNossoNumBco())) {
                    txtViewNossoNumero.setText("Não informado");
                } else {
                    txtViewNossoNumero.setText(item.getNossoNumBco());
                }
            } else {
                tblRowViewRowNossoNumero.setVisibility(View.GONE);
            }

            if (exibeLinhaDigitavel && tblRowViewRowLinhaDigitavel != null && txtViewLinhaDigitavel != null) {
                tblRowViewRowLinhaDigitavel.setVisibility(View.VISIBLE);

                // With no line, any listener left from a recycled row is removed and the text is
                // made non-clickable, so a tap cannot copy another title's line.
                if (Primitives.IsNullOrEmpty(item.getLinhaDig())) {
                    txtViewLinhaDigitavel.setText("Não informado");
                    txtViewLinhaDigitavel.setOnClickListener(null);
                    txtViewLinhaDigitavel.setClickable(false);
                } else {
                    // The line is underlined to mark it as tappable. A tap copies this row's own
                    // value, captured in the final local.
                    final String linhaDigitavel = new String(item.getLinhaDig());
                    SpannableString spannableString = new SpannableString(linhaDigitavel);
                    spannableString.setSpan(new UnderlineSpan(), 0, linhaDigitavel.length(), 0);
                    txtViewLinhaDigitavel.setText(spannableString);
                    txtViewLinhaDigitavel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            copy(linhaDigitavel);
                        }
                    });
                }
            } else {
                tblRowViewRowLinhaDigitavel.setVisibility(View.GONE);
            }

            // The stored expansion state is reapplied, because a recycled view may still show
            // another position's state.
            if (bRowTogled != null)
                HandleMoreInformationStatus(layout, bRowTogled[position]);

            // The listener captures this call's position and layout, flips the stored state and
            // applies it, so the state survives scrolling.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HandleMoreInformationStatus(layout, (bRowTogled[position] = !bRowTogled[position]));
                }
            });


            return view;
        }

        /**
         * true shows the details layout; false hides it with GONE, which removes its space.
         */
        public final void HandleMoreInformationStatus(View layout, boolean state) {
            if (!state) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Puts the text on the system clipboard as plain text with no label, then confirms with a long
     * snackbar on the activity's content view. The snackbar message is white and bold, and its
     * action may use up to three lines.
     */
    public final void copy(String result) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, result);
        clipboard.setPrimaryClip(clip);
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Linha digitável " + result + " copiada para área de transferência.", Snackbar.LENGTH_LONG);
        snackbar.getView();
        TextView txtMensagem = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        txtMensagem.setTextColor(Color.WHITE);
        txtMensagem.setTypeface(txtMensagem.getTypeface(), Typeface.BOLD);
        TextView txtAction = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        txtAction.setMaxLines(3);
        snackbar.show();
    }

}
