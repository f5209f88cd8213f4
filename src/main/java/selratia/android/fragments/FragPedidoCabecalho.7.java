package selratia.android.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Profissionais;
import selratia.android.BLL.Tributacoes;
import selratia.android.Entity.CodigoFiscalOperacao;
import selratia.android.Entity.DadosCartaoCredito;
import selratia.android.Entity.GenericModel;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoBonificacao;
import selratia.android.R;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.SalvarPedidoEmAndamento;

public class FragPedidoCabecalho extends FragAba
        implements IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8 {

    public Pedido pedido;

    public List<Integer> positionFilialBackup = new ArrayList<>();

    public RadioGroup rgVendaAssistida;
    public RadioButton rbVASim;
    public RadioButton rbVANao;

    public CheckBox checkBoxContaOrdem;

    public EditText editTextNumeroPedidoTv7;

    public Spinner spinnerFilial;

    public TextView txtNomeClienteTV8;

    public LinearLayout layoutDadosPedido;
    public LinearLayout layoutDadosCliente;
    public LinearLayout layoutDadosTransporte;
    public LinearLayout layoutInfoPedido;
    public LinearLayout layoutOpcoesPedido;

    public LinearLayout linearOpcoesComissaoProfissional;

    /**
     * Lets the user pick up to three commission professionals. The order is changed only on
     * confirm, and each slot is independent.
     */
    public void DialogOpcoesComissaoProfissional() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setView(R.layout.dialog_profissional_venda)
                .setTitle("Comissão de Profissional")
                .show();

        // One-element arrays let the anonymous listeners below write the chosen codes, since
        // captured locals must be effectively final. A code changes only when the field is
        // prefilled or a dropdown entry is picked, so typed text that was never picked keeps the
        // previous code, or null.
        final Integer[] codProfissional = new Integer[1];
        final Integer[] codProfissional2 = new Integer[1];
        final Integer[] codProfissional3 = new Integer[1];

        final AutoCompleteTextView autoProfissional1 = (AutoCompleteTextView) dialog.findViewById(R.id.autoProfissional1);
        final AutoCompleteTextView autoProfissional2 = (AutoCompleteTextView) dialog.findViewById(R.id.autoProfissional2);
        final AutoCompleteTextView autoProfissional3 = (AutoCompleteTextView) dialog.findViewById(R.id.autoProfissional3);

        final ArrayAdapter<GenericModel> adapterProfissional = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_dropdown_item_1line, new norvavan.android.Util.ArrayList<GenericModel>());

        final ArrayAdapter<GenericModel> adapterProfissional2 = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_dropdown_item_1line, new norvavan.android.Util.ArrayList<GenericModel>());

        final ArrayAdapter<GenericModel> adapterProfissional3 = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_dropdown_item_1line, new norvavan.android.Util.ArrayList<GenericModel>());

        final Profissionais profissionais = new Profissionais();

        if (App.getPedido().getCodProfissionalVenda() != null ||
                App.getPedido().getCodProfissionalVenda2() != null ||
                App.getPedido().getCodProfissionalVenda3() != null
        ) {

            GenericModel prof1 = profissionais.getProfissional(App.getPedido().getCodProfissionalVenda());
            // A lookup whose text is "0 - null" counts as no professional, so the field stays
            // empty and the code stays null.
            if (!prof1.toString().equals("0 - null")) {
                autoProfissional1.setText(prof1.toString());
                codProfissional[0] = prof1.getCodigo();
            }

            GenericModel prof2 = profissionais.getProfissional(App.getPedido().getCodProfissionalVenda2());
            if (!prof2.toString().equals("0 - null")) {
                autoProfissional2.setText(prof2.toString());
                codProfissional2[0] = prof2.getCodigo();
            }

            GenericModel prof3 = profissionais.getProfissional(App.getPedido().getCodProfissionalVenda3());
            if (!prof3.toString().equals("0 - null")) {
                autoProfissional3.setText(prof3.toString());
                codProfissional3[0] = prof3.getCodigo();
            }

        }
        // Each slot gets its own list, filtered by this client and the slot suffix "", "2" or "3".
        final int codCliente = App.getPedido().getCliente().getCodigo();

        //traz lista de profissionais
        List<GenericModel> listaProfissionais = profissionais.listarProfissionais(codCliente, "");
        adapterProfissional.clear();
        for (GenericModel profissional : listaProfissionais) {
            adapterProfissional.add(profissional);
        }

        //traz lista de profissionais
        listaProfissionais = profissionais.listarProfissionais(codCliente, "2");
        adapterProfissional2.clear();
        for (GenericModel profissional : listaProfissionais) {
            adapterProfissional2.add(profissional);
        }

        //traz lista de profissionais
        listaProfissionais = profissionais.listarProfissionais(codCliente, "3");
        adapterProfissional3.clear();
        for (GenericModel profissional : listaProfissionais) {
            adapterProfissional3.add(profissional);
        }

        // With threshold 1, suggestions start after one typed character; empty fields open the
        // full list on focus below.
        autoProfissional1.setThreshold(1);
        autoProfissional1.setAdapter(adapterProfissional);

        autoProfissional2.setThreshold(1);
        autoProfissional2.setAdapter(adapterProfissional2);

        autoProfissional3.setThreshold(1);
        autoProfissional3.setAdapter(adapterProfissional3);

        autoProfissional1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GenericModel item = (GenericModel) parent.getAdapter().getItem(position);
                codProfissional[0] = item.getCodigo();
            }
        });

        autoProfissional2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GenericModel item = (GenericModel) parent.getAdapter().getItem(position);
                codProfissional2[0] = item.getCodigo();
            }
        });

        autoProfissional3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GenericModel item = (GenericModel) parent.getAdapter().getItem(position);
                codProfissional3[0] = item.getCodigo();
            }
        });

        autoProfissional1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (autoProfissional1.getText().toString().equals("")) {
                        autoProfissional1.showDropDown();
                    }
                }
            }
        });

        autoProfissional2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (autoProfissional2.getText().toString().equals("")) {
                        autoProfissional2.showDropDown();
                    }
                }
            }
        });

        autoProfissional3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (autoProfissional3.getText().toString().equals("")) {
                        autoProfissional3.showDropDown();
                    }
                }
            }
        });

        Button btnConfimar = (Button) dialog.findViewById(R.id.btnConfimar);
        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

        btnConfimar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sizeProfissional = autoProfissional1.getText().toString();
                String sizeProfissional2 = autoProfissional2.getText().toString();
                String sizeProfissional3 = autoProfissional3.getText().toString();

                // Non-empty text stores whatever code is currently held for that slot; empty text
                // clears the slot to null.
                if (!sizeProfissional.equals("")) {
                    App.getPedido().setCodProfissionalVenda(codProfissional[0]);
                } else {
                    App.getPedido().setCodProfissionalVenda(null);
                }

                if (!sizeProfissional2.equals("")) {
                    App.getPedido().setCodProfissionalVenda2(codProfissional2[0]);
                } else {
                    App.getPedido().setCodProfissionalVenda2(null);
                }

                if (!sizeProfissional3.equals("")) {
                    App.getPedido().setCodProfissionalVenda3(codProfissional3[0]);
                } else {
                    App.getPedido().setCodProfissionalVenda3(null);
                }

                dialog.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Set after show(), so back and outside taps are ignored and only the two buttons close
        // the dialog.
        dialog.setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // App-wide order data goes into the bundle before the superclass saves the view state.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPedidoSelecionado(Pedido p) {
        // Shows the selected order number and also stores it on the current order.
        editTextNumeroPedidoTv7.setText(String.valueOf(p.getNumPedido()));
        App.getPedido().setNumPedidoTV7(p.getNumPedido());

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each header checkbox shows or hides its own section; GONE also frees the section's
        // space. Unknown ids are ignored.
        switch (buttonView.getId()) {

            case R.id.checkbox_info_cabecalho:
                layoutInfoPedido.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.checkbox_cliente_cabecalho:
                layoutDadosCliente.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.checkbox_transporte_cabecalho:
                layoutDadosTransporte.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.checkbox_pedido_cabecalho:
                layoutDadosPedido.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
            case R.id.checkbox_opcoes_cabecalho:
                layoutOpcoesPedido.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                break;
        }
    }

    public void voltarBackupAnterior(String errorMsgId) {
        // Only the "no payment plan available" error rolls the branch back; any other message
        // leaves the spinner alone.
        if (errorMsgId.equals(getString(R.string.BLL_ErrPedidoNenhumPlanoPagtoDisponivel)))
            this.voltarBackupAnterior();
    }

    public final void voltarBackupAnterior() {
        // Any failure while restoring, such as too short a history, resets the branch spinner to
        // its first entry.
        try {
            this.voltarFilial();
        } catch (Exception e) {
            spinnerFilial.setSelection(0);
        }
    }

    public final void voltarFilial() {
        int filialBackupAnterior = positionFilialBackup.size() - 1;
        // Rolls back to the second-to-last recorded position; the last entry is taken as the
        // branch just chosen. With fewer than two entries the lookup throws, and
        // voltarBackupAnterior then falls back to position 0.
        Integer positionAnterior = positionFilialBackup.get(filialBackupAnterior - 1);
        spinnerFilial.setSelection(positionAnterior);
    }

    public void setCliente(Integer idCliente, String descricaoCliente) {
        Pedido pedido = App.getPedido();

        // A client needs a non-null, non-zero id and a description. Otherwise nothing is stored
        // and the label asks for a selection.
        if (idCliente != null && idCliente != 0 && descricaoCliente != null) {
            pedido.setDescricaoClienteTV8(descricaoCliente);
            pedido.setCodigoClienteTV8(idCliente);

            // The order in progress is saved before the screen refreshes. The account-order
            // checkbox is then locked for this client.
            new SalvarPedidoEmAndamento(pedido);

            atualizarDados();
            checkBoxContaOrdem.setEnabled(false);
        } else
            txtNomeClienteTV8.setText("Selecione o cliente!");
    }

    /**
     * Listener for an error dialog's button that applies the branch rollback rule to the given
     * message.
     */
    public final DialogInterface.OnClickListener reset(final String errorMsgId) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                voltarBackupAnterior(errorMsgId);
            }
        };
    }

    public final void validarParcelasPlanoPagamentoEhCartaoDePredito() {
        final DadosCartaoCredito dadosCartao = App.getPedido().getDadosCartaoCredito();

        if (dadosCartao != null) {
            final PlanoPagamento planoPagamento = App.getPedido().getPlanoPagamento();

            // The plan's installment count takes priority; the per-term count is used only when it
            // is null.
            int numeroParcelasPlano = planoPagamento.getNumeroParcelas() != null ?
                    planoPagamento.getNumeroParcelas() :
                    planoPagamento.getNumeroParcelasPorPrazo();

            // The card keeps at most as many installments as the plan allows, for example card 6
            // and plan 3 gives 3. A plan count of 0 or less leaves the card unchanged.
            if (dadosCartao.getNumeroParcelas() > numeroParcelasPlano && numeroParcelasPlano > 0) {
                dadosCartao.setNumeroParcelas(numeroParcelasPlano);
            }
        }
    }

    public void addListenerOnRadio() {
        // The saved choice is restored before the listener is attached, so restoring it does not
        // write back to the order.
        if (App.getPedido().getVendaAssistida() != null) {
            if (App.getPedido().getVendaAssistida())
                rbVASim.setChecked(true);
            else
                rbVANao.setChecked(true);
        }

        rgVendaAssistida.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                View radioButton = rgVendaAssistida.findViewById(checkedId);
                int index = rgVendaAssistida.indexOfChild(radioButton);

                // The choice goes by child position, not id: child 0 means yes and child 1 means
                // no. Reordering the group's children swaps the meaning.
                switch (index) {
                    case 0: // first button
                        rbVASim.setChecked(true);
                        App.getPedido().setVendaAssistida(true);
                        break;
                    case 1: // secondbutton
                        rbVANao.setChecked(true);
                        App.getPedido().setVendaAssistida(false);
                        break;
                }
            }
        });

    }

    public void habilitarComissaoVenda() {
        if (App.getPedido() == null)
            return;
        if (linearOpcoesComissaoProfissional == null)
            return;

        //se existir uma lista de produtos bases...
        if (!App.getPedido().getListProdutoBase().isEmpty()) {
            linearOpcoesComissaoProfissional.setVisibility(View.GONE);
        } else {
            //verificar na configuração de filial habilitar comissao
            Boolean habilitarComissaoVenda = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(),
                    "FIL_INFORMARPROFISSIONALVENDA", false);

            // A false setting does not hide the section; it only keeps whatever visibility it
            // already had.
            if (habilitarComissaoVenda) {
                linearOpcoesComissaoProfissional.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Works on the fragment's pedido field rather than App.getPedido().
     */
    public void processarTipoBonificacao() {
        final Dialog dialog = new Dialog(getActivity());

        // The bonus-type dialog opens only when this permission check returns false.
        if (!App.getUsuario().CheckIfAccessIsGranted(200, 32)) {
            dialog.setContentView(R.layout.pedido_tipo_bonificacao);
            dialog.setTitle("Tipo do Pedido de Bonificação");
            // Only outside taps are blocked; the dialog remains cancelable by back.
            dialog.setCanceledOnTouchOutside(false);

            final Spinner spinnerTipoBonificacao = (Spinner) dialog.findViewById(R.id.spinnerTipoBonificacao);
            final Spinner spinnerCFOPBonificacao = (Spinner) dialog.findViewById(R.id.spinnerCFOPBonificacao);

            Button btnConfirmar = (Button) dialog.findViewById(R.id.btnConfirmar);
            Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

            Tributacoes tributacoes = new Tributacoes();
            List<?> listaTipoBonificacao = tributacoes.CarregarTiposBonificacao();
            boolean isEstadosIguais;

            try {
                // If either address or state is missing, the two are treated as the same state,
                // which picks the same-state CFOP list.
                isEstadosIguais = pedido.getFilial().getEndereco().getUf().equals(pedido.getCliente().getEndereco().getUf());
            } catch (Exception e) {
                android.util.Log.e("Portal Executivo Sales", "Eror ao verificar estados do cliente e da filial", e);
                isEstadosIguais = true;
            }
            List<?> listaCFOPS = tributacoes.CarregarListaCFOPs("SB", isEstadosIguais);
            tributacoes.Dispose();

            // preencher com os tipos de bonificação
            ArrayAdapter<?> adapterTipoBonifica = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, listaTipoBonificacao);
            adapterTipoBonifica.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTipoBonificacao.setPrompt("Selecione o Tipo de Bonificação");
            spinnerTipoBonificacao.setAdapter(adapterTipoBonifica);

            //preenchendo o spinner cfop
            ArrayAdapter<?> adapterCFOP = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, listaCFOPS);
            adapterCFOP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCFOPBonificacao.setPrompt("Selecione o Código de Operação");
            spinnerCFOPBonificacao.setAdapter(adapterCFOP);

            spinnerTipoBonificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    //verificar se o tipo de bonificação é 4. Se for devera habilitar o spinner CFOP
                    Integer codigoBonificacao = Integer.valueOf(((TipoBonificacao) spinnerTipoBonificacao.getSelectedItem()).getCodigoBonificacao());
                    // Only bonus type 4 lets the user pick a CFOP. For other types the spinner is
                    // locked and moved back to its first entry; if that changes the selection, the
                    // CFOP listener stores that entry's code on the order.
                    if (codigoBonificacao.equals(4)) {
                        spinnerCFOPBonificacao.setEnabled(true);
                    } else {
                        spinnerCFOPBonificacao.setEnabled(false);
                        spinnerCFOPBonificacao.setSelection(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            spinnerCFOPBonificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    CodigoFiscalOperacao cfop = ((CodigoFiscalOperacao) spinnerCFOPBonificacao.getSelectedItem());

                    Integer codigoFiscal = cfop.getCodigoFiscal();
                    // Every selection, including the spinner's first automatic one, writes the
                    // code straight to the order, so the order always holds the visible CFOP.
                    pedido.setCFOPBonificacao(codigoFiscal);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Se ja teve preenchido repinta a tela
            if (pedido.getTipoBonificacao() != null) {
                for (int i = 0; i < spinnerTipoBonificacao.getCount(); i++) {
                    if (pedido.getTipoBonificacao().equals(((TipoBonificacao) spinnerTipoBonificacao.getItemAtPosition(i)).getCodigoBonificacao())) {
                        spinnerTipoBonificacao.setSelection(i, true);
                        break;
                    }
                }
            }

            if (pedido.getCFOPBonificacao() != null) {
                for (int i = 0; i < spinnerCFOPBonificacao.getCount(); i++) {
                    if (pedido.getCFOPBonificacao().equals(((CodigoFiscalOperacao) spinnerCFOPBonificacao.getItemAtPosition(i)).getCodigoFiscal())) {
                        spinnerCFOPBonificacao.setSelection(i, true);
                        break;
                    }
                }
            }

            btnConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is stored before validating, so it stays on the order even when the
                    // warning is shown.
                    pedido.setTipoBonificObjeto((TipoBonificacao) spinnerTipoBonificacao.getSelectedItem());
                    pedido.setTipoBonificacao(pedido.getTipoBonificObjeto().getCodigoBonificacao());

                    // Valid when a type is set and it is not 4, or it is 4 and a CFOP is set.
                    if (pedido.getTipoBonificacao() != null
                            && ((!pedido.getTipoBonificacao().equals(4)) ||
                            (pedido.getTipoBonificacao().equals(4)
                                    && (pedido.getCFOPBonificacao() != null)))) {
                        dialog.dismiss();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle(getActivity().getString(R.string.atencao));
                        builder.setMessage("Informe os dados do Tipo de Bonificação.");
                        builder.setNeutralButton("OK", null);
                        AlertDialog d = builder.create();
                        d.show();

                    }
                }
            });

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel uses the same check as confirm and does not store the spinner's type,
                    // so it closes only when the order already holds a valid type.
                    if (pedido.getTipoBonificacao() != null
                            && ((!pedido.getTipoBonificacao().equals(4)) ||
                            (pedido.getTipoBonificacao().equals(4)
                                    && (pedido.getCFOPBonificacao() != null)))) {
                        dialog.dismiss();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle(getActivity().getString(R.string.atencao));
                        builder.setMessage("Informe os dados do Tipo de Bonificação.");
                        builder.setNeutralButton("OK", null);
                        AlertDialog d = builder.create();
                        d.show();
                    }
                }


            });


            dialog.show();

        }
    }
}
