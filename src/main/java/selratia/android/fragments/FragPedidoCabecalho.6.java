package selratia.android.fragments;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Filiais;
import selratia.android.BLL.Fretes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Filial;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Exceptions.DatabaseMismatchException;
import selratia.android.Exceptions.LoginFailedException;
import selratia.android.R;
import selratia.android.adapters.AdaptarArrayTransp;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;

/**
 * Header tab of the order screen. It keeps the header spinners in step with the order held by App
 * and edits the per-user order options.
 */
public class FragPedidoCabecalho extends FragAba implements IReloadableFragment,
        DialogEntregaFutura.CallBackSelecaoPedido,
        CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    public ArrayAdapter<Filial> spinnerArrayAdapterFilial, spinnerArrayAdapterFilialNF;
    public Pedido pedido;
    public Spinner spinnerFilial;
    public Spinner spinnerCobranca;
    public Spinner spinnerTipoVenda;
    public Spinner spinnerPlanoPagto;
    public Spinner spinnerTranspDespacho;
    public Spinner spinnerTranspRedespacho;
    public Spinner spinnerFreteDespacho;
    public Spinner spinnerFreteRedespacho;
    public Spinner spinnerTurnoEntrega;
    public Spinner spinnerFilialRetira;
    public LinearLayout linearLayoutFilialRetira;
    public boolean utilizaFilialRetiraCabecalho;
    public boolean alterarFilialRetira;
    public Spinner spinnerFilialNF;
    public int posicaoPlanoPagamentoAnterior;
    public List<String> listaFretesDespacho;
    public List<String> listaFretesRedespacho;
    public SharedPreferences settings;

    /**
     * Fills one spinner, chosen by tipo, from the order held by App and selects the order's
     * current value. 0 filiais, 1 tipo de venda, 2 plano de pagamento, 3 cobrança, 4 and 5 frete
     * despacho and redespacho, 6 and 7 transportadoras, 9 turno de entrega. Any other value only
     * runs habilitarComissaoVenda.
     */
    public final void AtualizarSpinner(int tipo) {
        // This local shadows the field pedido; the cases below read App.getPedido().
        Pedido pedido = App.getPedido();
        habilitarComissaoVenda();
        int codigo;
        switch (tipo) {
            //Filiais
            case 0:
                spinnerArrayAdapterFilial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerFilial.setPrompt("Selecione uma Filial");
                spinnerFilial.setAdapter(spinnerArrayAdapterFilial);
                String codigoFilial = pedido.getFilial().getCodigo();
                // The search runs only when the selected filial differs from the order's. Only
                // then is the sales professional reloaded, so redrawing with the same filial does
                // not reload it. This assumes the adapter holds at least one filial.
                if (!codigoFilial.equals(((Filial) this.spinnerFilial.getSelectedItem()).getCodigo())) {
                    for (int counterId = 0; counterId < this.spinnerFilial.getCount(); counterId++) {
                        if (codigoFilial.equals(((Filial) this.spinnerFilial.getItemAtPosition(counterId)).getCodigo())) {
                            spinnerFilial.setSelection(counterId, true);
                            habilitarComissaoVenda();

                            Pedidos pedidos = new Pedidos();
                            pedidos.carregarProfissionalVenda(App.getPedido());
                            pedidos.Dispose();

                            break;
                        }
                    }
                }
                // The NF filial spinner is filled only when the order uses a specific filial,
                // access 200/22 is granted and there are NF filiais to choose from.
                if (pedido.isUsaFilialEspecifica() && App.getUsuario().CheckIfAccessIsGranted(200,22)
                        && !pedido.getFiliaisNFDisponiveis().isEmpty()){

                    spinnerArrayAdapterFilialNF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerFilialNF.setPrompt("Selecione uma Filial p/ Emissão de NF");
                    spinnerFilialNF.setAdapter(this.spinnerArrayAdapterFilialNF);
                    // Defaults the NF filial to the order's filial so the lookup below always has
                    // a code.
                    if (pedido.getFilialNF() == null){
                        pedido.setFilialNF(pedido.getFilial());
                    }
                    String codigoFilialNF = pedido.getFilialNF().getCodigo();
                    if (!codigoFilialNF.equals(((Filial) this.spinnerFilialNF.getSelectedItem()).getCodigo())){
                        for (int counterId = 0; counterId < this.spinnerFilialNF.getCount(); counterId++) {
                            if (codigoFilialNF.equals(((Filial) this.spinnerFilialNF.getItemAtPosition(counterId)).getCodigo())) {
                                this.spinnerFilialNF.setSelection(counterId, true);
                                break;
                            }
                        }
                    }
                }
                // Runs after the filial is selected because the filial retira list is queried per
                // filial.
                atualizaSpinnerFilialRetira();

                break;

            //Tipo de vendas
            case 1:
                // Falls back to the application context when the fragment is not attached to an
                // activity.
                ArrayAdapter<TipoVenda> spinnerArrayAdapterTipoVenda = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() : getActivity(), android.R.layout.simple_spinner_item, pedido.getTiposVendaDisponiveis());

                spinnerArrayAdapterTipoVenda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerTipoVenda.setPrompt("Selecione um Tipo de Venda");
                spinnerTipoVenda.setAdapter(spinnerArrayAdapterTipoVenda);

                codigo = pedido.getTipoVenda().getCodigo();
                for (int counterId = 0; counterId < spinnerTipoVenda.getCount(); counterId++) {

                    if (codigo == ((TipoVenda) spinnerTipoVenda.getItemAtPosition(counterId)).getCodigo()) {

                        spinnerTipoVenda.setSelection(counterId, true);
                        break;

                    }
                }

                // Asks the activity to rebuild its options menu once the tipo de venda is set.
                getActivity().supportInvalidateOptionsMenu();

                break;

            //Plano de Pagamento
            case 2:
                ArrayAdapter<PlanoPagamento> spinnerArrayAdapterPlanoPagto = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() :
                        getActivity(), android.R.layout.simple_spinner_item, pedido.getPlanosPagamentoDisponiveis());
                spinnerArrayAdapterPlanoPagto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPlanoPagto.setPrompt("Selecione uma Plano de Pagamento");
                spinnerPlanoPagto.setAdapter(spinnerArrayAdapterPlanoPagto);

                // With no plan on the order, no selection is made and
                // posicaoPlanoPagamentoAnterior is left as it was.
                if (pedido.getPlanoPagamento() != null) {
                    int codigoPlanoPagamento = pedido.getPlanoPagamento().getCodigo();
                    for (int counterId = 0; counterId < spinnerPlanoPagto.getCount(); counterId++) {
                        if (codigoPlanoPagamento == ((PlanoPagamento) spinnerPlanoPagto.getItemAtPosition(counterId)).getCodigo()) {
                            // Remembers the position of the order's plan before
                            // AtualizadDadosPlanoPagto applies it.
                            posicaoPlanoPagamentoAnterior = counterId;
                            spinnerPlanoPagto.setSelection(counterId, true);
                            AtualizadDadosPlanoPagto(pedido.getPlanoPagamento());
                            break;
                        }
                    }
                }
                break;

            //Tipo de Cobranca
            case 3:
                ArrayAdapter<Cobranca> spinnerArrayAdapterTipoCobranca = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() : getActivity(), android.R.layout.simple_spinner_item, pedido.getCobrancasDisponiveis());
                spinnerArrayAdapterTipoCobranca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerCobranca.setPrompt("Selecione um Tipo de Cobrança");
                spinnerCobranca.setAdapter(spinnerArrayAdapterTipoCobranca);

                String codigoTipoCobranca = pedido.getCobranca().getCodigo();
                for (int counterId = 0; counterId < spinnerCobranca.getCount(); counterId++) {
                    if (codigoTipoCobranca.equals(((Cobranca) spinnerCobranca.getItemAtPosition(counterId)).getCodigo())) {
                        spinnerCobranca.setSelection(counterId, true);
                        break;
                    }
                }

                break;

            case 4:
                // The freight lists are loaded once per fragment instance and reused on later
                // calls.
                if (listaFretesDespacho == null) {
                    listaFretesDespacho = new Fretes().listarFretesDespachoPermitidos();
                }

                List<String> descricoesFreteDespacho = obterDescricoesTipoFrete(listaFretesDespacho);
                ArrayAdapter<String> arrayAdapterFreteDespacho = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() : getActivity(), android.R.layout.simple_spinner_dropdown_item, descricoesFreteDespacho);
                spinnerFreteDespacho.setAdapter(arrayAdapterFreteDespacho);

                // The position found in the code list is used in the description list, so
                // obterDescricoesTipoFrete must return one description per code in the same order.
                // A code not in the list falls back to the first entry.
                int indexFreteDespacho = listaFretesDespacho.indexOf(pedido.getFreteDespacho());
                if (indexFreteDespacho < 0) {
                    spinnerFreteDespacho.setSelection(0);
                } else {
                    spinnerFreteDespacho.setSelection(indexFreteDespacho);
                }

                break;

            case 5:
                if (listaFretesRedespacho == null) {
                    listaFretesRedespacho = new Fretes().listarFretesRedespachoPermitidos();
                }

                List<String> descricoesFreteRedespacho = obterDescricoesTipoFrete(listaFretesRedespacho);
                ArrayAdapter<String> arrayAdapterFreteRedespacho = new ArrayAdapter<>(getActivity() == null ? App.getAppContext() : getActivity(), android.R.layout.simple_spinner_dropdown_item, descricoesFreteRedespacho);
                spinnerFreteRedespacho.setAdapter(arrayAdapterFreteRedespacho);

                int indexFreteRedespacho = listaFretesRedespacho.indexOf(pedido.getFreteRedespacho());
                if (indexFreteRedespacho < 0) {
                    spinnerFreteRedespacho.setSelection(0);
                } else {
                    spinnerFreteRedespacho.setSelection(indexFreteRedespacho);
                }

                break;

            //Transportadoras Despacho
            case 6:
                AdaptarArrayTransp<Transportadora> arrayAdapterTransportadoraDespacho = new AdaptarArrayTransp<>(getActivity() == null ? App.getAppContext() : getActivity(), R.layout.spinner_code_and_description_item, pedido.getTransportadorasDisponiveis());
                arrayAdapterTransportadoraDespacho.setDropDownViewResource(R.layout.spinner_code_and_description_dropdown);

                spinnerTranspDespacho.setAdapter(arrayAdapterTransportadoraDespacho);

                // Codes are Integer objects, so Objects.equals compares values and tolerates null;
                // == would compare references and fail for codes outside the -128..127 cache.
                Integer codigoTranspDespacho = pedido.getTransportadoraDespacho().getCodigo();

                for (int counterId = 0; counterId < spinnerTranspDespacho.getCount(); counterId++) {
                    if (Objects.equals(codigoTranspDespacho, ((Transportadora) spinnerTranspDespacho.getItemAtPosition(counterId)).getCodigo())) {
                        spinnerTranspDespacho.setSelection(counterId, true);
                        break;
                    }
                }

                break;

            //Transportadoras Redespacho
            case 7:
                List<Transportadora> transportadoras = new ArrayList<>();
                for (Transportadora transportadora: pedido.getTransportadorasDisponiveis()){
                    // Entries without a code are kept alongside those flagged redespacho, so an
                    // order whose redespacho carrier has a null code still finds a match below.
                    if (transportadora.isRedespacho() || transportadora.getCodigo() == null){
                        transportadoras.add(transportadora);
                    }
                }
                AdaptarArrayTransp<Transportadora> arrayAdapterTransportadoraRedespacho = new AdaptarArrayTransp<>(getActivity() == null ? App.getAppContext() : getActivity(), R.layout.spinner_code_and_description_item, transportadoras);
                arrayAdapterTransportadoraRedespacho.setDropDownViewResource(R.layout.spinner_code_and_description_dropdown);

                spinnerTranspRedespacho.setAdapter(arrayAdapterTransportadoraRedespacho);

                Integer codigoTranspRedespacho = pedido.getTransportadoraRedespacho().getCodigo();

                for (int counterId = 0; counterId < spinnerTranspRedespacho.getCount(); counterId++) {
                    if (Objects.equals(codigoTranspRedespacho, ((Transportadora) spinnerTranspRedespacho.getItemAtPosition(counterId)).getCodigo())) {
                        spinnerTranspRedespacho.setSelection(counterId, true);
                        break;
                    }
                }

                break;

            case 9:
                // An empty turno on the order falls back to the client's turno.
                String turnoEntrega = "";
                if (!"".equals(pedido.getTurnoEntrega())) {
                    turnoEntrega = pedido.getTurnoEntrega();
                } else {
                    turnoEntrega = pedido.getCliente().getTurnoEntrega();
                }

                // Each turno code maps to a fixed spinner position: "" 0, MT 1, MN 2, TN 3, M 4, T
                // 5, N 6. These must match the order of the spinner's entries. Any other code
                // leaves the current selection unchanged.
                switch (turnoEntrega) {
                    case "M":
                        spinnerTurnoEntrega.setSelection(4);
                        break;
                    case "N":
                        spinnerTurnoEntrega.setSelection(6);
                        break;
                    case "MT":
                        spinnerTurnoEntrega.setSelection(1);
                        break;
                    case "MN":
                        spinnerTurnoEntrega.setSelection(2);
                        break;
                    case "T":
                        spinnerTurnoEntrega.setSelection(5);
                        break;
                    case "TN":
                        spinnerTurnoEntrega.setSelection(3);
                        break;
                    case "":
                        spinnerTurnoEntrega.setSelection(0);
                        break;
                }
                break;
        }

    }

    public final void atualizaSpinnerFilialRetira() {
        // The filial retira row appears only when both flags are set and the order's filial has
        // isUtilizaEstoqueDepositoFechado. In every other case the selection is cleared to "" and
        // the row is hidden.
        if (utilizaFilialRetiraCabecalho && alterarFilialRetira && pedido.getFilial().isUtilizaEstoqueDepositoFechado()) {

            linearLayoutFilialRetira.setVisibility(View.VISIBLE);
            Filiais filiais = new Filiais();
            List<FilialRetira> filialRetirasDisponiveis = filiais.obterFiliaisRetiraPedido(App.getUsuario().getId(), pedido.getFilial().getCodigo());
            filiais.Dispose();
            // No filial retira is available, so the selection is cleared and the row is hidden
            // again.
            if (filialRetirasDisponiveis.isEmpty()) {
                App.getPedido().setFilialRetiraSelecionada("");
                linearLayoutFilialRetira.setVisibility(View.GONE);
            } else {

                ArrayAdapter<FilialRetira> arrayAdapterFilialRetira = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, filialRetirasDisponiveis);
                arrayAdapterFilialRetira.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerFilialRetira.setPrompt("Selecione a Filial Retira");
                spinnerFilialRetira.setAdapter(arrayAdapterFilialRetira);
                // The spinner also reports its initial selection, so the order receives a filial
                // retira code even if the user never touches the spinner.
                spinnerFilialRetira.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        App.getPedido().setFilialRetiraSelecionada(((FilialRetira) parent.getItemAtPosition(position)).getCodigo());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            // Restores the order's previous choice. The loop has no break, so if codes repeat, the
            // last match wins. When the list is empty, the loop does nothing.
            if (!App.getPedido().getFilialRetiraSelecionada().isEmpty()){
                for (int i = 0; i < filialRetirasDisponiveis.size(); i++){
                    if (App.getPedido().getFilialRetiraSelecionada().equals(filialRetirasDisponiveis.get(i).getCodigo())){
                        spinnerFilialRetira.setSelection(i);
                    }
                }
            }
        } else {
            App.getPedido().setFilialRetiraSelecionada("");
            linearLayoutFilialRetira.setVisibility(View.GONE);
        }

    }

    /**
     * Requires access 200/24, then asks for the user's password before saving the two hide options
     * to settings.
     */
    public final void DialogOpcoesManipulacaoPedido() {
        if (!App.getUsuario().CheckIfAccessIsGranted(200, 24)) {
            Toast.makeText(getActivity(), "Você não possui permissão para editar essas opções!", Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog is shown before its views are looked up, because the layout passed to setView
        // is only inflated once the dialog is created.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setView(R.layout.pedido_cabecalho_opcoes_manipulacao)
                .setCancelable(false)
                .setTitle("Opções do Pedido")
                .show();

        final Button btnSalvar = dialog.findViewById(R.id.btnSalvarOpcoesManipulacaoPedido);
        Button btnCancelar = dialog.findViewById(R.id.btnCancelarOpcoesManipulacaoPedido);
        final EditText txtSenha = dialog.findViewById(R.id.txtSenhaOpcoesManipulacaoPedido);
        final LinearLayout linearChkOcultarPrecoMinMax = dialog.findViewById(R.id.linearChkOcultarPrecoMinMax);
        final LinearLayout linearChkOcultarDescMinMax = dialog.findViewById(R.id.linearChkOcultarDescMinMax);
        final CheckBox chkOcultarPrecoMinMax = dialog.findViewById(R.id.chkOcultarPrecoMinMax);
        final CheckBox chkOcultarDescMinMax = dialog.findViewById(R.id.chkOcultarDescMinMax);

        // Without settings, both boxes start unchecked.
        if (settings != null) {
            chkOcultarPrecoMinMax.setChecked(settings.getBoolean("OcultarPrecMinMaxManPedido", false));
            chkOcultarDescMinMax.setChecked(settings.getBoolean("OcultarDescMinMaxManPedido", false));
        }

        // Tapping a row toggles its checkbox
        View.OnClickListener onLayoutSenhaClick;
        onLayoutSenhaClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == linearChkOcultarPrecoMinMax) {
                    chkOcultarPrecoMinMax.setChecked(!chkOcultarPrecoMinMax.isChecked());
                } else if (v == linearChkOcultarDescMinMax) {
                    chkOcultarDescMinMax.setChecked(!chkOcultarDescMinMax.isChecked());
                }
            }
        };

        linearChkOcultarPrecoMinMax.setOnClickListener(onLayoutSenhaClick);
        linearChkOcultarDescMinMax.setOnClickListener(onLayoutSenhaClick);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == btnSalvar) {
                    try {
                        Autenticacao autenticacao = new Autenticacao();
                        // A wrong password throws LoginFailedException before the preferences are
                        // written, so options are saved only after the password is confirmed.
                        autenticacao.AutenticarRepresentante(App.getUsuario(), txtSenha.getText().toString());
                        autenticacao.Dispose();

                        // When settings is null, nothing is saved and the dialog stays open.
                        if (settings != null) {
                            SharedPreferences.Editor prefsEditor = settings.edit();

                            prefsEditor.putBoolean("OcultarPrecMinMaxManPedido", chkOcultarPrecoMinMax.isChecked());
                            prefsEditor.putBoolean("OcultarDescMinMaxManPedido", chkOcultarDescMinMax.isChecked());
                            // commit writes synchronously, so the values are stored before the
                            // toast and dismissal.
                            prefsEditor.commit();

                            Toast.makeText(getActivity(), "Opções salvas com sucesso!", Toast.LENGTH_SHORT).show();

                            dialog.dismiss();
                        }
                    } catch (LoginFailedException e) {
                        txtSenha.setError("Senha Inválida!");
                        txtSenha.selectAll();
                    } catch (DatabaseMismatchException d) {
                    }

                } else if (view == btnCancelar) {
                    dialog.dismiss();
                }
            }
        };

        btnSalvar.setOnClickListener(onClickListener);
        btnCancelar.setOnClickListener(onClickListener);

        // Only the two buttons close the dialog; back and outside taps do not.
        dialog.setCancelable(false);
        dialog.show();
    }
}
