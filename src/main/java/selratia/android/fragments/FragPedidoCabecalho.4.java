package selratia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.ClientesAutorizados;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Fretes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.ClienteAutorizado;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.User;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.activities.ActDadosCartao;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoPedido;

public class FragPedidoCabecalho extends FragAba implements IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido,
        CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    public UtilitiesManipulacaoPedido oPedidoManipulacao;

    public Pedido pedido;

    public Spinner spinnerFilial;
    public Spinner spinnerFilialRetira;
    public Spinner spinnerTranspDespacho;
    public TextView txtTransportDespacho;
    public Spinner spinnerTranspRedespacho;
    public TextView txtTransportRedespacho;
    public boolean vExibirDebCredRCA = true;
    public boolean vConfirmarAlteracaoPlanoPagto = true;
    public boolean vOcultarManterPrecoInformado = false;
    public boolean vOcultarManterDescontoInformado = false;
    public boolean vOcultarUtilizarPrecoTabela = false;
    public boolean vUsaClienteAutorizado = false;
    public CardView linearLayoutTransp;
    public LinearLayout linearLayoutDescontoCabecalho;
    public LinearLayout linearPlanoPagamento;
    public LinearLayout linearPlanoPagamentoPrazo;
    public Spinner spinnerPlanoPagto;
    public LinearLayout linearLayoutControleCxFechada;
    public CheckBox chkControleCaixaFechada;
    public CheckBox chkArredondamentoAutomaticoMultiplo;
    public LinearLayout linearEmailNfe;
    public LinearLayout linearClienteAutorizado;
    public LinearLayout linearCobranca;
    public Spinner spinnerCobranca;
    public Spinner spinnerClienteAutorizado;

    public TextView txtFreteDespacho;

    public TextView txtFreteRedespacho;

    public List<String> listaFretesDespacho;

    public List<String> listaFretesRedespacho;

    public TextView txtCodCliRecebedor;

    public TextView txtPlanoPagtoPrazoMedio;

    public TextView txtTipoPedido;

    public LinearLayout linearLayoutSaldoCcRca;

    public TextView txtLimiteParceiros;

    /**
     * Botão que abre a tela de dados do cartão de crédito.
     */
    public ImageButton btnConfigCobranca;

    public LinearLayout layoutDadosTransporte;

    public EditText editTextNumeroPedidoTv7;

    public LinearLayout linearLayoutFilialNF;

    public TextView txtNumPedidoLabel;

    public LinearLayout linearCreditoCliente;

    public LinearLayout linearCreditoClienteRotulos;

    public LinearLayout linearLayoutSaldoCcRcaRotulo;

    public LinearLayout linearLayoutLimiteCredito;

    public LinearLayout linearLayoutLimiteCreditoRotulos;

    public LinearLayout linearLayoutPrazoMedio;

    public CardView cardViewOpcoesPedido;

    public boolean bloquearPlanoCob3306;

    public ProcessaAtualizacaoSpinner asyncTask;

    /**
     * Carrega o supplier
     */
    public void carregaSupplier() {
        // Both branches show the same partner limit. The supplier-card branch additionally hides
        // the card button. The charge spinner needs a selected item, or the cast result is null.
        if (((Cobranca)spinnerCobranca.getSelectedItem()).getCobSupplierCard()) {
            if (txtLimiteParceiros != null)
                txtLimiteParceiros.setText(App.currencyFormat.format(new Clientes().ObterLimiteParceiro(App.getCliente().getCodigo())));
            btnConfigCobranca.setVisibility(View.GONE);
        } else {
            if (txtLimiteParceiros != null)
                txtLimiteParceiros.setText(App.currencyFormat.format(new Clientes().ObterLimiteParceiro(App.getCliente().getCodigo())));
        }
    }

    /**
     * Método que carrega os dados do cartão de crédito
     */
    public void carregaDadosCartaoCredito() {
        boolean exibirDadosCartao0 = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "PERMITIR_VENDA_CARTAO_CREDITO", false, false);
        // The card-data button shows only when the selected charge is not a supplier card, the
        // order's charge is a card, the sale type code is 1 or 7, processing mode is 'T' and the
        // branch setting allows card sales. Otherwise it is hidden.
        if (!((Cobranca)spinnerCobranca.getSelectedItem()).getCobSupplierCard() && App.getPedido().getCobranca().isCartao() && (App.getPedido().getTipoVenda().getCodigo() == 1 || App.getPedido().getTipoVenda().getCodigo() == 7) && App.getPedido().getConfiguracoes().getModoProcessamentoPedido() == 'T' && exibirDadosCartao0) {
            btnConfigCobranca.setVisibility(View.VISIBLE);
            btnConfigCobranca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ActDadosCartao.class);
                    startActivity(i);
                }
            });
        } else {
            btnConfigCobranca.setVisibility(View.GONE);
        }
    }

    public final void processaDadosSpinnerClienteAutorizado() {
        // Garantia orders have no authorized client.
        if (this.pedido.isPedidoGarantia())
            return;
        final Pedido pedido = App.getPedido();
        final List<ClienteAutorizado> vClientesAutorizados = new ClientesAutorizados().listarClientesAutorizados(pedido.getCliente().getCodigo());
        if (!vClientesAutorizados.isEmpty() && vUsaClienteAutorizado) {
            linearClienteAutorizado.setVisibility(View.VISIBLE);
            ArrayAdapter<ClienteAutorizado> dataAdapterClientesAutorizados = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, vClientesAutorizados);
            dataAdapterClientesAutorizados.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerClienteAutorizado.setAdapter(dataAdapterClientesAutorizados);
            if (pedido.getCodClienteAutorizado() != null) {
                ClienteAutorizado vClienteTemp = new ClienteAutorizado();
                vClienteTemp.setCodCliNF(pedido.getCodClienteAutorizado());
                // The position is looked up with a temporary object holding only the NF code, so
                // the match depends on how ClienteAutorizado compares equal.
                int posicao = vClientesAutorizados.indexOf(vClienteTemp);
                spinnerClienteAutorizado.setSelection(posicao);
            } else
                spinnerClienteAutorizado.setSelection(0);
            // The selection is written straight to the order. Losing the selection clears it.
            spinnerClienteAutorizado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    pedido.setCodClienteAutorizado(vClientesAutorizados.get(i).getCodCliNF());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    pedido.setCodClienteAutorizado(null);
                }
            });
        } else {
            // The code is cleared when the block is hidden, so an earlier choice is not kept.
            linearClienteAutorizado.setVisibility(View.GONE);
            pedido.setCodClienteAutorizado(null);
        }
    }

    public final void CarregarTipoPedido() {
        try {
            // Modes other than 'T' and 'R' leave the label unchanged. Any exception is ignored.
            final char modoProcessamentoPedido = this.pedido.getConfiguracoes().getModoProcessamentoPedido();
            if (modoProcessamentoPedido == 'T') {
                if (this.pedido.isBroker()) {
                    txtTipoPedido.setText("Broker");
                } else {
                    txtTipoPedido.setText("Normal");
                }
            } else if (modoProcessamentoPedido == 'R') {
                txtTipoPedido.setText("Balcão Reserva");
            }
        } catch (Exception ex) {
            //Do nothing...
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reload() {
        // When this flag is set, the data refresh and the field locks below are skipped.
        if (!App.naoRecarregarDadosAoVoltar) {
            atualizarDados();
            CarregarTipoPedido();
            if (spinnerFilial != null) {
                if (App.getPedido() != null) {
                    // The branch can change only while the order has no items and the user lacks
                    // access 200/16.
                    if (App.getPedido().getListProdutoBase().isEmpty() && !App.getUsuario().CheckIfAccessIsGranted(200, 16)) {
                        spinnerFilial.setEnabled(true);
                    } else {
                        spinnerFilial.setEnabled(false);
                    }
                }
            }

            if (spinnerFilialRetira != null) {
                if (App.getPedido() != null) {
                    // The pickup branch locks as soon as the first item is added.
                    if (App.getPedido().getListProdutoBase().isEmpty()) {
                        spinnerFilialRetira.setEnabled(true);
                    } else {
                        spinnerFilialRetira.setEnabled(false);
                    }
                }

            }

            if (pedido != null) {
                // For sale type 8 the order number field locks once items exist.
                if (pedido.getTipoVenda().getCodigo() == 8) {
                    if (pedido.getListProdutoBase().size() > 0) {
                        editTextNumeroPedidoTv7.setEnabled(false);
                    } else
                        editTextNumeroPedidoTv7.setEnabled(true);
                }
            }

            habilitarComissaoVenda();
        }
        // This runs even when reloading was skipped above. The helper's result is used directly as
        // the enabled flag for both spinners, and the charge spinner also needs the user to lack
        // access 200/27.
        if (bloquearPlanoCob3306 && spinnerPlanoPagto != null && spinnerCobranca != null) { //Se estiveram nulos, segurança de NullPointer
            Pedido pedido = App.getPedido();
            User usuario = App.getUsuario();
            boolean habilitarPlano = desabilitarPlanoCobranca3306(usuario, pedido);
            spinnerPlanoPagto.setEnabled(habilitarPlano);
            spinnerCobranca.setEnabled(!usuario.CheckIfAccessIsGranted(200, 27) && habilitarPlano);
        }
    }

    /**
     * Método que avalia se o plano de cobrança ao trocar no cabecalho dos pedidos deve ser desabilitado
     *
     * @param usuario {@link User}
     * @param pedido {@link Pedido}
     * @return {@link Boolean} true habilita false desabilita
     */
    public boolean desabilitarPlanoCobranca3306(User usuario, Pedido pedido) {
        // Returns true only when the user lacks access 200/10 and no item has a campaign discount
        // code above zero. For example, codes 0, 0, 5 give false, while all zeros or an empty item
        // list give true. With access 10 granted the result is always false.
        boolean desabilitar = false;
        if (!usuario.CheckIfAccessIsGranted(200, 10)){
            desabilitar = true;
            if (!pedido.getListProdutoBase().isEmpty()){
                for (ProdutoBase prod : pedido.getListProdutoBase()){
                    if (prod.getCodigoCampanhaDesconto() > 0){
                        desabilitar = false;
                        break;
                    }
                }
            }
        }
        return desabilitar;
    }

    @Override
    public void onPause() {
        // Cancels the spinner update task so it does not keep running after the fragment pauses.
        super.onPause();
        if (asyncTask != null)
            asyncTask.cancel(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 50 resumes the GPS flow and returns, so no other result handling runs for it.
        if (requestCode == 50) {
            if (oPedidoManipulacao.isGpsRequired() && !oPedidoManipulacao.isBloqueiaUsoGPS()) {
                oPedidoManipulacao.continuarProcessoAfterGPSEnabled();
                return;
            }
        }
        // Extras from the carrier search are read only when requestCode is 0 and the result is not
        // RESULT_OK. TIPO_PESQUISA 'D' targets the despacho spinner and any other value targets
        // redespacho. COD_TRANSP -1 selects position 0. A code not found in the list leaves the
        // selection unchanged.
        if (data != null && requestCode == 0 && resultCode != Activity.RESULT_OK) {
            Integer codTransp = data.getExtras().getInt("COD_TRANSP");
            if (data.getExtras().getChar("TIPO_PESQUISA") == 'D') {
                if (codTransp == -1) {
                    spinnerTranspDespacho.setSelection(0, true);
                } else {
                    for (int i = 0; i < spinnerTranspDespacho.getCount(); i++) {
                        if (codTransp.equals(((Transportadora) spinnerTranspDespacho.getItemAtPosition(i)).getCodigo())) {
                            spinnerTranspDespacho.setSelection(i, true);
                            break;
                        }
                    }
                }
            } else {
                if (codTransp == -1) {
                    spinnerTranspRedespacho.setSelection(0, true);
                } else {
                    for (int i = 0; i < spinnerTranspRedespacho.getCount(); i++) {
                        if (codTransp.equals(((Transportadora) spinnerTranspRedespacho.getItemAtPosition(i)).getCodigo())) {
                            spinnerTranspRedespacho.setSelection(i, true);
                            break;
                        }
                    }
                }
            }
        }  else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // Shows the average term in days, for example 30 becomes "30 dias".
            txtPlanoPagtoPrazoMedio.setText(String.format("%d dias", App.getPedido().getPlanoPagamento().getPrazoMedio()));
        }
        // Adiciona os produtos sugeridos e esconde o teclado
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            this.efetuarAdicaoDeProdutosSugeridos(data);
            try {
                // getCurrentFocus may return null, and the failure is ignored so the added
                // products are kept.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }

        }
    }

    public final void CarregarDadosTransporte() {
        final Pedido pedido = App.getPedido();
        if (pedido.isPedidoGarantia())
            return;
        // Both freight lists are loaded once and kept for the life of the fragment.
        if (listaFretesDespacho == null) {
            listaFretesDespacho = new Fretes().listarFretesDespachoPermitidos();
        }
        if (listaFretesRedespacho == null) {
            listaFretesRedespacho = new Fretes().listarFretesRedespachoPermitidos();
        }

        String freteDespachoSalvo = pedido.getFreteDespacho();
        String freteRedespachoSalvo = pedido.getFreteRedespacho();
        // A saved freight value missing from the allowed list falls back to the first entry, so
        // each list must have at least one item or get(0) throws.
        if (!listaFretesDespacho.contains(freteDespachoSalvo))
            freteDespachoSalvo = listaFretesDespacho.get(0);
        if (!listaFretesRedespacho.contains(freteRedespachoSalvo))
            freteRedespachoSalvo = listaFretesRedespacho.get(0);

        pedido.setFreteDespacho(freteDespachoSalvo);
        // The description list is read at the same index as the code list, so both lists must stay
        // in the same order.
        txtFreteDespacho.setText(obterDescricoesTipoFrete(listaFretesDespacho).get(listaFretesDespacho.indexOf(freteDespachoSalvo)));
        pedido.setFreteRedespacho(freteRedespachoSalvo);
        txtFreteRedespacho.setText(obterDescricoesTipoFrete(listaFretesRedespacho).get(listaFretesRedespacho.indexOf(freteRedespachoSalvo)));

        txtTransportDespacho.setText(pedido.getTransportadoraDespacho().getNome());
        txtTransportRedespacho.setText(pedido.getTransportadoraRedespacho().getNome());

        // With no recipient set, the order's own client becomes the recipient and is written back
        // to the order.
        if (pedido.getCodCliRecebedor() == null) {
            txtCodCliRecebedor.setText(String.format("%s", pedido.getCliente().getCodigo()));
            pedido.setCodCliRecebedor(pedido.getCliente().getCodigo());
        } else
            txtCodCliRecebedor.setText(String.format("%s", pedido.getCodCliRecebedor()));
        // recalcula os totalizadores do pedido
        Pedidos pedidos = new Pedidos();
        pedidos.calcularTotalizadoresPedido(App.getPedido());
        pedidos.Dispose();

    }

    public final void checarPermissoes() {
        final User usuario = App.getUsuario();
        // Access 200/10 locks both plan and charge. Otherwise the charge alone is locked by
        // 200/27.
        if (usuario.CheckIfAccessIsGranted(200, 10)) {
            spinnerPlanoPagto.setEnabled(false);
            spinnerCobranca.setEnabled(false);
        } else {
            spinnerCobranca.setEnabled(!usuario.CheckIfAccessIsGranted(200, 27));
        }
        if (usuario.CheckIfAccessIsGranted(200, 16)) {
            spinnerFilial.setEnabled(false);
        }
        // Without access 200/13 the closed-box control is also turned off in the stored setting
        // and on the order.
        if (!usuario.CheckIfAccessIsGranted(200, 13)) {
            linearLayoutControleCxFechada.setVisibility(View.GONE);
            Configuracoes.SalvarConfiguracaoRegistroInt("UsarControleCaixaFechada", 0);
            pedido.getConfiguracoes().setUsarControleCaixaFechada(false);
        }
        if (!usuario.CheckIfAccessIsGranted(200, 14)) {
            this.linearLayoutTransp.setVisibility(View.GONE);
        }
        if (!usuario.CheckIfAccessIsGranted(200, 18)) {
            linearLayoutDescontoCabecalho.setVisibility(View.GONE);
        }
        // The NF branch block needs a specific branch on the order, access 200/22 and at least one
        // available NF branch.
        if (!pedido.isUsaFilialEspecifica() || !usuario.CheckIfAccessIsGranted(200, 22) || pedido.getFiliaisNFDisponiveis().isEmpty()) {
            linearLayoutFilialNF.setVisibility(View.GONE);
        }
        vExibirDebCredRCA = !usuario.CheckIfAccessIsGranted(200, 19);
        // Only an exact "S" counts as enabled. Confirmation defaults to "S", and the hide options
        // default to "N".
        vConfirmarAlteracaoPlanoPagto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CONFIRMAR_ALTERACAO_PLANO_PAGTO", "S").equals("S");
        vOcultarManterPrecoInformado = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_MANTER_PRECO_INFO", "N").equals("S");
        vOcultarManterDescontoInformado = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_MANTER_DESC_INF", "N").equals("S");
        vOcultarUtilizarPrecoTabela = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_UTILIZAR_PRECO_TAB", "N").equals("S");
        vUsaClienteAutorizado = usuario.CheckIfAccessIsGranted(200, 31);
        // Garantia is detected from the sale type description, ignoring case. The flag set here
        // makes the client-authorized and transport loaders return early, so it must be set before
        // they run.
        if (txtNumPedidoLabel != null && "Garantia".equalsIgnoreCase(App.getPedido().getTipoVenda().getDescricao())) {
            pedido.setPedidoGarantia(true);
            txtNumPedidoLabel.setText("Nº Garantia: ");
            linearCobranca.setVisibility(View.GONE);
            layoutDadosTransporte.setVisibility(View.GONE);
            linearLayoutDescontoCabecalho.setVisibility(View.GONE);
            linearPlanoPagamento.setVisibility(View.GONE);
            linearPlanoPagamentoPrazo.setVisibility(View.GONE);
            chkControleCaixaFechada.setVisibility(View.GONE);
            chkArredondamentoAutomaticoMultiplo.setVisibility(View.GONE);
            linearEmailNfe.setVisibility(View.GONE);
            // These views are null-checked before use. The transport card is shown again here even
            // if access 200/14 hid it above.
            if (linearCreditoCliente != null)
                linearCreditoCliente.setVisibility(View.VISIBLE);
            if (linearCreditoClienteRotulos != null)
                linearCreditoClienteRotulos.setVisibility(View.VISIBLE);
            if (linearLayoutTransp != null)
                linearLayoutTransp.setVisibility(View.VISIBLE);
            cardViewOpcoesPedido.setVisibility(View.GONE);
            linearClienteAutorizado.setVisibility(View.GONE);
            linearLayoutSaldoCcRca.setVisibility(View.GONE);
            linearLayoutLimiteCreditoRotulos.setVisibility(View.GONE);
            linearLayoutLimiteCredito.setVisibility(View.GONE);
            linearLayoutPrazoMedio.setVisibility(View.GONE);
            linearLayoutSaldoCcRcaRotulo.setVisibility(View.GONE);
            // Order alerts are recalculated after the garantia flag is set.
            new Pedidos().CalcularAlertasPedido(pedido);
        }
    }

}
