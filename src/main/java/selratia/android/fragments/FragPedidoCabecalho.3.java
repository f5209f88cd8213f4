package selratia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Widgets.AdapterView.OnItemSelectedListenerWrapper;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Fretes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.User;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.activities.ActPedidoCabecalhoPlanoPgtoFlex;
import selratia.android.activities.ActPedidoCabecalhoPlanoPgtoVenc;
import selratia.android.activities.ActPedidoCabecalhoTransportePesquisar;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoPedido;

/**
 * Header tab of the order screen. All listeners and spinner fills are set up in onStart, and only
 * when App.naoRecarregarDadosAoVoltar is false. With that flag set, coming back to the screen
 * leaves the widgets and order state untouched.
 */
public class FragPedidoCabecalho extends FragAba
        implements IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    public ImageButton btnConfigPlanoPagto;
    public ImageButton btnConfigurarDescontoCabecalho;
    public ImageButton btnConfigurarFrete;
    public ImageButton btnOpcoeComissaoProfissional;
    public ImageButton btnTipoBonif;
    public ProcessaAtualizacaoSpinner asyncTask;

    public CheckBox checkBoxContaOrdem;

    public LinearLayout linearTitleVendaOrdem;
    public LinearLayout linearlayoutContaOrdemValue;
    public LinearLayout labelContaOrdem;

    public TextView txtNomeClienteTV8;

    public ImageButton btnOpcoesManPedido;
    public ImageButton buttonPesqTransDesp;
    public ImageButton buttonPesqTransRed;
    public Button buttonTranspCancelar;
    public Button buttonTranspConfirmar;
    public CheckBox chkArredondamentoAutomaticoMultiplo;
    public CheckBox chkControleCaixaFechada;
    public CheckBox checkDadosCliente;
    public CheckBox checkDadosPedido;
    public CheckBox checkDadosTransporte;
    public CheckBox checkInfoPedido;
    public CheckBox checkOpcoesPedido;
    public EditText edtValorEntrada;
    public Pedido pedido;
    public SharedPreferences settings;
    public List<Integer> positionFilialBackup = new ArrayList<>();
    public boolean utilizaSugestao;
    public boolean utilizamegadesconto;
    public boolean vendaGarantida;
    public boolean utilizaFilialRetiraCabecalho;
    public boolean alterarFilialRetira;
    public LinearLayout layoutTurnoEntrega;
    public Spinner spinnerCobranca;
    public Spinner spinnerFilial;

    public Spinner spinnerFilialNF;
    public Spinner spinnerPlanoPagto;
    public Spinner spinnerTipoVenda;
    public Spinner spinnerTurnoEntrega;
    public TextView lblValorEntrada;
    public TextView txtCodCliRecebedor;
    public TextView txtCodCliRecebedorTitulo;
    public Activity oCurrentActivity;

    public Spinner spinnerClienteRecebedor;
    public boolean habilitar_maxcatalogo;
    public boolean bloquearPlanoCob3306;

    public ArrayAdapter<Filial> spinnerArrayAdapterFilial;

    public ArrayAdapter<Filial> spinnerArrayAdapterFilialNF;

    public UtilitiesManipulacaoPedido oPedidoManipulacao;

    public Spinner spinnerFreteDespacho;
    public Spinner spinnerFreteRedespacho;
    public Spinner spinnerTranspDespacho;
    public Spinner spinnerTranspRedespacho;
    public List<String> listaFretesDespacho;
    public List<String> listaFretesRedespacho;

    public CheckBox fragCabecalhoCardviewChkPedidoComplementar;
    public TextView fragCabecalhoCardviewTxtPedidoComplementar;
    public LinearLayout linearClienteRecebedor;

    @Override
    public void onStart() {
        super.onStart();

        // The activity and order are read again on every start. Listeners reach the order through
        // the field, so they see the order from the latest start.
        oCurrentActivity = getActivity();
        pedido = App.getPedido();
        setHasOptionsMenu(true);

        // The flag is on only when the setting is exactly "S". Any other value, including
        // lowercase, counts as off.
        habilitar_maxcatalogo = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "HABILITA_MAXCATALOGO", "N").equals("S");

        // Needs both the setting and a sale type whose description contains "Garantia", matched
        // case-sensitively.
        vendaGarantida = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_VENDA_GARANTIA", "N").equals("S") &&
                pedido.getTipoVenda().getDescricao().contains("Garantia");

        utilizaSugestao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_SUGESTAO_MAXPROMOTOR", false)
                || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_SUGESTAO_MAXCATALOGO", false);

        // Defaults to true, so the restriction applies unless the setting is turned off.
        bloquearPlanoCob3306 = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_PLANO_COB_3306", true);

        utilizamegadesconto = App.getConfiguracoesPedido().isPowerPEG();

        utilizaFilialRetiraCabecalho = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_FILIAL_RETIRA_CABECALHO", false);
        alterarFilialRetira = App.getUsuario().CheckIfAccessIsGranted(200, 11);

        if (!App.naoRecarregarDadosAoVoltar) {
            checkDadosPedido.setOnCheckedChangeListener(this);
            checkDadosCliente.setOnCheckedChangeListener(this);
            checkInfoPedido.setOnCheckedChangeListener(this);
            checkDadosTransporte.setOnCheckedChangeListener(this);
            checkOpcoesPedido.setOnCheckedChangeListener(this);
            settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
            asyncTask = new FragPedidoCabecalho.ProcessaAtualizacaoSpinner();

            // The recipient code fields appear only when the order, its configuration and the
            // recipient option all exist. Otherwise they are hidden and take no layout space.
            if (pedido != null
                    && pedido.getConfiguracoes() != null
                    && pedido.getConfiguracoes().isInformarRecebedorVenda()) {
                txtCodCliRecebedor.setVisibility(View.VISIBLE);
                txtCodCliRecebedorTitulo.setVisibility(View.VISIBLE);
            } else {
                txtCodCliRecebedor.setVisibility(View.GONE);
                txtCodCliRecebedorTitulo.setVisibility(View.GONE);
            }

            btnOpcoesManPedido.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogOpcoesManipulacaoPedido();
                }
            });

            btnOpcoeComissaoProfissional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogOpcoesComissaoProfissional();
                }
            });

            // One builder is shared by the closed-box check, which sets its title, message and
            // button again before each error.
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

            spinnerFilial.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only a real change of branch refreshes the order. Selecting the branch the
                    // order already has does nothing, including the initial selection the spinner
                    // reports on layout. The position is recorded before the refresh starts, and
                    // the retire-branch data tied to the old branch is cleared.
                    if (!pedido.getFilial().getCodigo().equals(((Filial) adapterView.getItemAtPosition(position)).getCodigo())) {
                        positionFilialBackup.add(position);
                        new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(0);
                        ((ActPedido) getActivity()).getUtilitiesPedidoProdutos().limparFilialRetira();
                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (pedido.isUsaFilialEspecifica()) {
                // The NF branch listener is attached only for orders that use a specific branch.
                // Otherwise a change of NF branch triggers nothing here.
                spinnerFilialNF.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(8);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }));
            }


            spinnerTipoVenda.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // Any change of sale type resets the bonus authorization flag on the order.
                    if (App.getPedido() != null)
                        App.getPedido().setAutorizacaoBonificacao(false);

                    // The position indexes getTiposVendaDisponiveis, so the sale type spinner must
                    // list that same list in the same order. Account-and-order sale applies only
                    // to codes 30 and 7, and only when the order's branch uses that process.
                    if (App.getPedido().getTiposVendaDisponiveis() != null &&
                            App.getPedido().getTiposVendaDisponiveis().size() > 0 &&
                            (App.getPedido().getTiposVendaDisponiveis().get(position).getCodigo() == 30 || App.getPedido().getTiposVendaDisponiveis().get(position).getCodigo() == 7) &&
                            App.getPedido().getFilial().isUtilizarprocessocontaeordem()) {
                        App.getPedido().setVendaContaOrdem(true);
                        // For code 7 the TV8 client is cleared and has to be chosen again. The
                        // selection title is shown, the checkbox is reset to unchecked, and the
                        // value row and label stay hidden.
                        if (App.getPedido().getTiposVendaDisponiveis().get(position).getCodigo() == 7) {
                            pedido.setCodigoClienteTV8(null);
                            pedido.setDescricaoClienteTV8(null);
                            if (txtNomeClienteTV8 != null) {
                                txtNomeClienteTV8.setText("Selecione o cliente!");
                            }

                            linearTitleVendaOrdem.setVisibility(View.VISIBLE);

                            checkBoxContaOrdem.setEnabled(true);
                            checkBoxContaOrdem.setChecked(false);

                            linearlayoutContaOrdemValue.setVisibility(View.GONE);
                            labelContaOrdem.setVisibility(View.GONE);
                        } else {
                            linearTitleVendaOrdem.setVisibility(View.GONE);
                            labelContaOrdem.setVisibility(View.VISIBLE);

                        }
                    } else {
                        App.getPedido().setVendaContaOrdem(false);
                        App.getPedido().setCodigoClienteTV8(null);
                        linearTitleVendaOrdem.setVisibility(View.GONE);
                        linearlayoutContaOrdemValue.setVisibility(View.GONE);
                        linearTitleVendaOrdem.setVisibility(View.GONE);
                        labelContaOrdem.setVisibility(View.GONE);
                    }

                    // The refresh runs on every sale type change, after the flags above are set.
                    new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(1);
                }


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            }));

            spinnerPlanoPagto.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view,
                                           int position, long id) {
                    // The entry value is forced to 0 whenever the new plan needs no entry, so a
                    // value typed for an earlier plan never carries over.
                    PlanoPagamento plano = (PlanoPagamento) spinnerPlanoPagto.getSelectedItem();

                    ValidaApresentacaoBotaoConfigPlanoPagto((PlanoPagamento) spinnerPlanoPagto.getSelectedItem());

                    if (!plano.isPrecisaInformarValorEntrada()) {
                        edtValorEntrada.setText("0.00");
                        pedido.setValorEntrada(0);
                    }

                    if (plano.isPrecisaInformarValorEntrada()) {
                        lblValorEntrada.setVisibility(View.VISIBLE);
                        edtValorEntrada.setVisibility(View.VISIBLE);
                        edtValorEntrada.setEnabled(true);

                    } else {
                        lblValorEntrada.setVisibility(View.GONE);
                        edtValorEntrada.setVisibility(View.GONE);
                    }

                    new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(2, 0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }));

            spinnerCobranca.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    new FragPedidoCabecalho.ProcessaAtualizacaoSpinner().execute(3, 0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            }));

            boolean ctrlTurnoEntrega = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CONTROLATURNOENTREGA", false);

            if (ctrlTurnoEntrega) {
                layoutTurnoEntrega.setVisibility(View.VISIBLE);

                AtualizarSpinner(9);

                spinnerTurnoEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Items read "code - description". The text before the first hyphen,
                        // trimmed, becomes the delivery shift, so "M - Manhã" stores "M". Text
                        // with no hyphen is stored whole. "Nenhum" stores an empty string.
                        // Observers are notified in both cases.
                        if (!spinnerTurnoEntrega.getItemAtPosition(position).toString().equals("Nenhum")) {
                            String valorSelecionadoSpinner = spinnerTurnoEntrega.getItemAtPosition(position).toString();
                            String[] turnoEntregaSeparado = valorSelecionadoSpinner.split("-");
                            pedido.setTurnoEntrega(turnoEntregaSeparado[0].trim());
                            App.getPedido().getObservable().disparaNotificacaoDoObserver();
                        } else {
                            pedido.setTurnoEntrega("");
                            App.getPedido().getObservable().disparaNotificacaoDoObserver();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            edtValorEntrada.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text counts as 0, so clearing the field sets the entry value to 0
                    // rather than keeping the old value. Text set in code, such as "0.00", also
                    // passes through here.
                    double valorEntrada = 0;
                    if (!TextUtils.isEmpty(s) && !s.equals(""))
                        valorEntrada = Double.valueOf(s.toString());
                    pedido.setValorEntrada(valorEntrada);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Configurar Plano de Pagamento
            btnConfigPlanoPagto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plans with installment form "V" open the due-date screen with request code
                    // 6. All other plans open the flexible screen with request code 5.
                    if (pedido.getPlanoPagamento().getFormaParcelamento().equals("V")) {
                        Intent it = new Intent(getActivity(), ActPedidoCabecalhoPlanoPgtoVenc.class);
                        startActivityForResult(it, 6);
                    } else {
                        Intent it = new Intent(getActivity(), ActPedidoCabecalhoPlanoPgtoFlex.class);
                        startActivityForResult(it, 5);
                    }
                }
            });

            // Configurar Transporte
            btnConfigurarFrete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Monta layout de transporte e cria alerta com layout do
                    // mesmo
                    final AlertDialog dialogTransp = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setView(R.layout.pedido_cabecalho_transporte)
                            .setCancelable(false).setTitle("Dados de Transporte").setCancelable(false)
                            .show();

                    // The freight lists are loaded once per fragment instance and reused by every
                    // later opening of this dialog.
                    if (listaFretesDespacho == null || listaFretesRedespacho == null) {
                        Fretes fretes = new Fretes();
                        listaFretesDespacho = fretes.listarFretesDespachoPermitidos();
                        listaFretesRedespacho = fretes.listarFretesRedespachoPermitidos();
                    }

                    // Carriers are reloaded only when the list exists and holds two or fewer
                    // entries. A null list is left as it is.
                    if(pedido.getTransportadorasDisponiveis() != null && pedido.getTransportadorasDisponiveis().size() <= 2){
                        Pedidos pedidos = new Pedidos();
                        pedidos.carregarTransportadorasDisponiveis(pedido, false);
                        pedidos.Dispose();
                    }

                    linearClienteRecebedor = dialogTransp.findViewById(R.id.linear_dados_transporte_cliente_recebedor);
                    spinnerFreteDespacho = dialogTransp.findViewById(R.id.spinner_frete_despacho);
                    spinnerClienteRecebedor = dialogTransp.findViewById(R.id.spinner_dados_transporte_cliente_recebedor);
                    spinnerFreteRedespacho = dialogTransp.findViewById(R.id.spinner_frete_redespacho);
                    spinnerTranspDespacho = dialogTransp.findViewById(R.id.spinner_transportadora_despacho);
                    spinnerTranspRedespacho = dialogTransp.findViewById(R.id.spinner_transportadora_redespacho);
                    buttonTranspConfirmar = dialogTransp.findViewById(R.id.button_alerta_pedido_transporte_confirmar);
                    buttonTranspCancelar = dialogTransp.findViewById(R.id.button_alerta_pedido_transporte_cancelar);
                    buttonPesqTransDesp = dialogTransp.findViewById(R.id.button_transpotadora_despacho_pesquisar);
                    buttonPesqTransRed = dialogTransp.findViewById(R.id.button_transpotadora_redespacho_pesquisar);

                    if (pedido.getConfiguracoes().isInformarRecebedorVenda()) {
                        linearClienteRecebedor.setVisibility(View.VISIBLE);
                        Clientes clientes = new Clientes();
                        List<Cliente> clientesRede = clientes.ListarClientesRede(pedido.getCliente().getCodigoRede(), pedido.getCliente().getCodigo());
                        clientes.Dispose();
                        ArrayAdapter<Cliente> clientesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, clientesRede);
                        clientesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerClienteRecebedor.setPrompt("Selecione um Cliente da Rede");
                        spinnerClienteRecebedor.setAdapter(clientesAdapter);

                        // Preselects the stored recipient, or the order's own client when none is
                        // stored. If no client in the network matches, the adapter's default
                        // selection stays.
                        int selected = pedido.getCodCliRecebedor() == null ? pedido.getCliente().getCodigo() : pedido.getCodCliRecebedor();

                        for (int i = 0; i < spinnerClienteRecebedor.getCount(); i++)
                            if (selected == ((Cliente) spinnerClienteRecebedor.getItemAtPosition(i)).getCodigo()) {
                                spinnerClienteRecebedor.setSelection(i, true);
                                break;
                            }
                    } else {
                        linearClienteRecebedor.setVisibility(View.GONE);
                    }

                    spinnerTranspDespacho.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapter, View view, int position,
                                                   long id) {

                            Transportadora item = (Transportadora) spinnerTranspDespacho.getAdapter().getItem(position);

                            // A dispatch carrier with no code, or one that does not require
                            // redispatch, locks the redispatch picker and its search button and
                            // resets it to the first item.
                            if (!item.isExigeRedespacho() || item.getCodigo() == null) {
                                spinnerTranspRedespacho.setEnabled(false);
                                buttonPesqTransRed.setEnabled(false);
                                spinnerTranspRedespacho.setSelection(0);
                            } else {
                                spinnerTranspRedespacho.setEnabled(true);
                                buttonPesqTransRed.setEnabled(true);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                    buttonTranspCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogTransp.dismiss();
                        }
                    });

                    buttonTranspConfirmar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Spinner positions map straight onto the freight lists. The freight
                            // spinners must therefore list listaFretesDespacho and
                            // listaFretesRedespacho in the same order.
                            pedido.setFreteDespacho(listaFretesDespacho.get(spinnerFreteDespacho
                                    .getSelectedItemPosition()));
                            pedido.setFreteRedespacho(listaFretesRedespacho
                                    .get(spinnerFreteRedespacho.getSelectedItemPosition()));
                            pedido.setTransportadoraDespacho((Transportadora) spinnerTranspDespacho
                                    .getSelectedItem());
                            pedido.setTransportadoraRedespacho((Transportadora) spinnerTranspRedespacho
                                    .getSelectedItem());

                            if (pedido.getConfiguracoes().isInformarRecebedorVenda()) {
                                Cliente cliente = (Cliente) spinnerClienteRecebedor.getSelectedItem();
                                if (cliente != null) {
                                    pedido.setCodCliRecebedor(cliente.getCodigo());
                                }
                            }

                            // The header display is refreshed before the dialog closes and
                            // observers are notified.
                            CarregarDadosTransporte();

                            dialogTransp.dismiss();
                            App.getPedido().getObservable().disparaNotificacaoDoObserver();
                        }
                    });

                    View.OnClickListener llisPesqTransp = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), ActPedidoCabecalhoTransportePesquisar.class);

                            // 'D' searches dispatch and 'R' searches redispatch. Both use request
                            // code 0, so the request code alone does not tell the two searches
                            // apart.
                            if (v == buttonPesqTransDesp)
                                i.putExtra("TIPO_PESQUISA", 'D');
                            else
                                i.putExtra("TIPO_PESQUISA", 'R');

                            startActivityForResult(i, 0);
                        }
                    };

                    buttonPesqTransDesp.setOnClickListener(llisPesqTransp);
                    buttonPesqTransRed.setOnClickListener(llisPesqTransp);

                    // processa os preenchimentos
                    // Fretes - Seleciona o frete exatamente como está sendo usado
                    // nesse pedido
                    AtualizarSpinner(4);
                    AtualizarSpinner(5);
                    AtualizarSpinner(6);
                    AtualizarSpinner(7);

                    // Carriers are matched by name, ignoring case, and the first match wins. If
                    // nothing matches, the current selection stays. Selecting a dispatch carrier
                    // can fire the listener above and lock the redispatch picker.
                    for (int i = 0; i < spinnerTranspDespacho.getCount(); i++) {
                        Transportadora o = (Transportadora) spinnerTranspDespacho.getAdapter().getItem(
                                i);
                        if (App.getPedido().getTransportadoraDespacho().getNome().equalsIgnoreCase(o.getNome())) {
                            spinnerTranspDespacho.setSelection(i);
                            break;
                        }
                    }

                    for (int i = 0; i < spinnerTranspRedespacho.getCount(); i++) {
                        Transportadora o = (Transportadora) spinnerTranspRedespacho.getAdapter().getItem(
                                i);
                        if (App.getPedido().getTransportadoraRedespacho().getNome().equalsIgnoreCase(o.getNome())) {

                            spinnerTranspRedespacho.setSelection(i);
                            break;
                        }
                    }

                    // processa os preenchimentos FIM
                    dialogTransp.show();

                }
            });

            // Configurar Desconto de Cabeçalho
            btnConfigurarDescontoCabecalho.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Monta layout de desconto e cria alerta com layout do
                    // mesmo
                    final AlertDialog dialogDescCab = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setView(R.layout.pedido_cabecalho_desconto)
                            .setCancelable(false).setTitle("Desconto de cabeçalho").show();

                    final TextView editValorDescontoCabecalho = dialogDescCab.findViewById(R.id.editText_alerta_desconto_cabecalho);
                    // These fields are reused for the discount dialog's buttons, which carry the
                    // same ids as the transport buttons. After this, they point at this dialog and
                    // no longer at the transport dialog.
                    buttonTranspConfirmar = dialogDescCab.findViewById(R.id.button_alerta_pedido_transporte_confirmar);
                    buttonTranspCancelar = dialogDescCab.findViewById(R.id.button_alerta_pedido_transporte_cancelar);

                    buttonTranspCancelar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogDescCab.dismiss();
                        }
                    });

                    buttonTranspConfirmar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is typed as a percentage and stored as a fraction.
                            // Example: "12.5" is stored as 0.125. Blank or unparsable text stores
                            // 0. The prefill below multiplies back, so 0.125 shows as "12.5".
                            if (!Primitives.IsNullOrEmpty(editValorDescontoCabecalho.getText().toString().trim())) {
                                try {
                                    pedido.setPercDescontoCabecalho(Double
                                            .valueOf(editValorDescontoCabecalho.getText().toString()) / 100);
                                } catch (Exception e) {
                                    pedido.setPercDescontoCabecalho(0);
                                }
                            } else {
                                pedido.setPercDescontoCabecalho(0);
                            }
                            App.getPedido().getObservable().disparaNotificacaoDoObserver();
                            dialogDescCab.dismiss();
                        }
                    });

                    editValorDescontoCabecalho.setText(Double.toString(pedido
                            .getPercDescontoCabecalho() * 100));

                    dialogDescCab.show();
                }
            });

            // Controle caixa fechada
            chkControleCaixaFechada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning the option on first checks that no product in the order has a
                    // fractional box. If one does, the box is unchecked and the setting is forced
                    // off. Unchecking re-enters this listener with false, which saves 0 and
                    // notifies observers, so the return skips only the save for true.
                    if (isChecked) {
                        Pedidos ordersBLL = new Pedidos();
                        Boolean isCaixaValida = ordersBLL.validarCaixaFechadaProdutosPedido(pedido);
                        ordersBLL.Dispose();

                        if (!isCaixaValida) {
                            dialog.setTitle("Erro");
                            dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                            dialog.setMessage("Existem produtos com caixas fracionadas nesse pedido." +
                                    " Não é possivel ativar o 'Controle de Caixa Fechada'");

                            dialog.setNeutralButton("OK", null);
                            dialog.create().show();

                            pedido.getConfiguracoes().setUsarControleCaixaFechada(false);
                            buttonView.setChecked(false);
                            return;
                        }

                        pedido.getConfiguracoes().setUsarControleCaixaFechada(true);
                    } else {
                        pedido.getConfiguracoes().setUsarControleCaixaFechada(false);
                    }

                    // The choice is saved as 1 or 0 after the order's configuration has been
                    // updated.
                    Configuracoes.SalvarConfiguracaoRegistroInt("UsarControleCaixaFechada", isChecked ? 1 : 0);
                    App.getPedido().getObservable().disparaNotificacaoDoObserver();
                }
            });

            //Arredondamento automático para multiplo de x
            chkArredondamentoAutomaticoMultiplo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pedido.getConfiguracoes().setUsarArredondamentoAutomaticoMultiplo(isChecked);

                    Configuracoes.SalvarConfiguracaoRegistroInt("UsarArredondamentoAutomaticoMultiplo", isChecked ? 1 : 0);
                }
            });

            // The default "S" keeps the checkbox visible. Only exactly "N" hides it.
            if(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "HABILITAR_ARREDONDAMENTO_MULTIPLO","S").equals("N")){
                chkArredondamentoAutomaticoMultiplo.setVisibility(View.GONE);
            }

            // When the initial configuration finishes, the order type is reloaded. Transport data
            // is reloaded too, under the same permission check used below.
            UtilitiesManipulacaoPedido.TipoProcessamentoPedidoAlteradoEventListener listener = new UtilitiesManipulacaoPedido.TipoProcessamentoPedidoAlteradoEventListener() {
                @Override
                public void InitialConfigFinished() {
                    CarregarTipoPedido();
                    if (App.getUsuario().CheckIfAccessIsGranted(200, 14)) {
                        CarregarDadosTransporte();
                    }
                }
            };

            // Obtém a referência dessa classes menipuladora de processamentos especiais
            // dos pedidos (vendas, assistência, etc)
            oPedidoManipulacao = ((ActPedido) getActivity()).getUtilitiesManipulacaoPedido();
            oPedidoManipulacao.addTipoProcessamentoPedidoAlteradoEventListener(listener);
            oPedidoManipulacao.carregarAlertasInicial();

            if (App.getUsuario().CheckIfAccessIsGranted(200, 14))
                CarregarDadosTransporte();

            // The branch adapters wrap the order's own branch lists.
            spinnerArrayAdapterFilial = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, pedido.getFiliaisDisponiveis());
            spinnerArrayAdapterFilialNF = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, pedido.getFiliaisNFDisponiveis());

            // The main spinners are filled before permissions are checked and data is refreshed.
            AtualizarSpinner(0);
            AtualizarSpinner(1);
            AtualizarSpinner(2);
            AtualizarSpinner(3);

            checarPermissoes();
            atualizarDados();

            // Checa se a restrição de planos de cobrança está habilitada.
            if (bloquearPlanoCob3306 && spinnerPlanoPagto != null && spinnerCobranca != null) {
                // This local shadows the field and is read again from App.
                Pedido pedido = App.getPedido();
                User usuario = App.getUsuario();

                boolean habilitarComponentes = desabilitarPlanoCobranca3306 (usuario, pedido);

                spinnerPlanoPagto.setEnabled(habilitarComponentes);
                spinnerCobranca.setEnabled(!usuario.CheckIfAccessIsGranted(200, 27) && habilitarComponentes);
            }

            //Alterar FilialNF e filialEntrega quando tiver Dados do Cliente Autorizado
            processaDadosSpinnerClienteAutorizado();

            // Each validation message is shown once, and the list is then cleared so the next
            // start does not repeat it.
            for (String mensagem : pedido.getListMensagensValidacaoPedido()) {
                App.showSimpleAlert(getActivity(), "Informações do Pedido", mensagem);
            }

            pedido.getListMensagensValidacaoPedido().clear();

            CarregarTipoPedido();

            btnTipoBonif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bonus type can be changed only while the order has no base products.
                    if (pedido.getListProdutoBase().isEmpty()) {
                        processarTipoBonificacao();
                    }
                }
            });

            carregaSupplier();
            carregaDadosCartaoCredito();

            // The complementary order option is offered only when enabled, when collection is not
            // by card, and when the sale type is not a bonus.
            if (App.getPedido().getConfiguracoes().isHabilitarOpcaoPedidoComplementar() && !App.getPedido().getCobranca().isCartao() && !App.getPedido().getTipoVenda().isBonificacao()) {
                habilitarCheckboxPedidoComplementar(true);
            } else {
                habilitarCheckboxPedidoComplementar(false);
            }

            fragCabecalhoCardviewChkPedidoComplementar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The display and the order flag are updated before alerts are checked.
                    // Unchecking also resets the complementary order data.
                    validarExibicaoTextViewPedidoComplementar(checked);
                    marcarPedidoComoComplementar(checked);
                    validarAlertas();
                    if (!checked) {
                        zerarViewsEhDadosDoPedidoComplementar();
                    }
                }
            });

            fragCabecalhoCardviewTxtPedidoComplementar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exibirPedidosDoCliente();
                }
            });

            // Restoring the saved state fires the listener above only when the value actually
            // changes.
            fragCabecalhoCardviewChkPedidoComplementar.setChecked(pedido.isPedidoComplementar());

            // Marca o pedido pai quando o pedido é complementar
            if (pedido != null && pedido.isPedidoComplementar() && pedido.getCodigoPaiPedidoComplementar() > 0) {
                marcarPedidoSelecionado(String.valueOf(pedido.getCodigoPaiPedidoComplementar()), String.valueOf(pedido.getNumPedido()));
            }
        }
    }
}
