/*
 * Collects the end-consumer customer data for the current order in a dialog, pre-filling it from
 * data already stored on the order and, on request, from a CPF/CNPJ lookup service. onCreateView
 * binds the fields, fills the city autocomplete, wires the buttons and may lock Cancel. Save
 * validates the form, builds a DadosConsumidorFinal, stores it on App.getPedido(), notifies the
 * optional listener and closes. The lookup runs through DadosClienteConsumFinalService with this
 * fragment as its callback, and each outcome either fills the form or shows a message, then hides
 * the progress bar. codCidade is shared state, set by an autocomplete pick, by loading stored data
 * or by a lookup, and read on save.
 */
package selratia.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.List;

import norvavan.android.Data.Utilities.Validacoes;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Cidades;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.CidadeAutoCompleteView;
import selratia.android.Entity.DadosConsumidorFinal;
import selratia.android.Events.OnClickConsumidorFinal;
import selratia.android.R;
import selratia.android.Services.DadosClienteConsumFinalService;
import selratia.android.interfaces.CarregarConsumidorFinalCallBack;

public class DialogConsumidorFinal extends AppCompatDialogFragment implements View.OnClickListener, CarregarConsumidorFinalCallBack {

    public EditText  editTextCliente, editTexIE, editTextEndereco, editTextEmail, editTextNomeContato, editTextNumero, editTexBairro,
                      editTextCEP, editTexTelefone, editTexTelefoneContato, editTextObservacaoContato, editTextCPF_CNPJ;
    public AutoCompleteTextView editTextCidadeUF;
    public ImageButton buttonPesquisaCpfCnpj;
    /**
     * Kept in a field so onDismiss can reach the service of the most recent search.
     */
    public DadosClienteConsumFinalService mDadosClienteConsumFinalService;
    public ProgressBar progressBarSearchCpfCnpj;
    public Button buttonSalvar, buttonCancelar;
    public OnClickConsumidorFinal onClickConsumidorFinal;
    /**
     * City code written on save, tracked apart from the visible city text; typing text without
     * picking a suggestion leaves the previous value in place.
     */
    public long codCidade;

    public DialogConsumidorFinal(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, before the dialog is built, so the style takes effect.
        setStyle(STYLE_NORMAL, R.style.MyAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setTitle("Consumidor Final");
        View view = inflater.inflate(R.layout.dialog_consumidor_final, container, false);
        editTextCliente = view.findViewById(R.id.editTextCliente);
        editTextCPF_CNPJ = view.findViewById(R.id.editTextCPF_CNPJ);
        editTexIE = view.findViewById(R.id.editTexIE);
        editTextEndereco = view.findViewById(R.id.editTextEndereco);
        editTextNumero = view.findViewById(R.id.editTextNumero);
        editTexBairro = view.findViewById(R.id.editTexBairro);
        editTextCidadeUF = view.findViewById(R.id.editTextCidadeUF);
        editTextCEP = view.findViewById(R.id.editTextCEP);
        editTexTelefone = view.findViewById(R.id.editTexTelefone);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextNomeContato = view.findViewById(R.id.editTextNomeContato);
        editTexTelefoneContato = view.findViewById(R.id.editTexTelefoneContato);
        editTextObservacaoContato = view.findViewById(R.id.editTextobservacaoContato);
        buttonSalvar = view.findViewById(R.id.buttonSalvar);
        buttonCancelar = view.findViewById(R.id.buttonCancelar);
        buttonPesquisaCpfCnpj = view.findViewById(R.id.buttonPesquisaCpfCnpj);
        progressBarSearchCpfCnpj = view.findViewById(R.id.progressBarSearchCpfCnpj);

        // The adapter starts empty and is filled below from the city list, so suggestions come
        // from local data without any network call.
        ArrayAdapter<CidadeAutoCompleteView> auComplete = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<CidadeAutoCompleteView>());

        List<CidadeAutoCompleteView> listaCidades = new Cidades().ListarCidades(false);
        auComplete.clear();
        for (CidadeAutoCompleteView c : listaCidades) {
            auComplete.add(c);
        }

        // Suggestions appear after one typed character.
        editTextCidadeUF.setThreshold(1);
        editTextCidadeUF.setAdapter(auComplete);
        editTextCidadeUF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position refers to the adapter's current filtered list, so the item is read
                // from the adapter, not from listaCidades; the cast holds because only
                // CidadeAutoCompleteView items are added.
                CidadeAutoCompleteView item = (CidadeAutoCompleteView)parent.getAdapter().getItem(position);
                codCidade = item.getCodigo();
            }
        });

        buttonSalvar.setOnClickListener(this);
        buttonCancelar.setOnClickListener(this);
        buttonPesquisaCpfCnpj.setOnClickListener(this);


        // Per-branch minimum order value above which the customer data is mandatory; the default
        // 0.00 is used when no setting exists.
        Double valorMinimoObrigatoriedadeDadosCF = Configuracoes.ObterConfiguracaoFilialDouble(App.getPedido().getFilial().getCodigo(), "VLRMINEXIGIRDADOSCF", 0.00);

        // Cancel is locked only when a nonzero minimum is reached, e.g. minimum 500.0 and total
        // 620.0 disables it, total 480.0 keeps it, and minimum 0.00 never disables it.
        if ((App.getPedido().getValorTotalReducoes() >= valorMinimoObrigatoriedadeDadosCF) && (valorMinimoObrigatoriedadeDadosCF != 0.00)) {
            buttonCancelar.setEnabled(false);
        }

        // Runs after every field is bound, since it writes into them.
        carregarDadosConsumidorFinal();

        return view;
    }

    /**
     * The listener is optional; both button paths check it for null before calling.
     */
    public void setOnClickConsumidorFinal(OnClickConsumidorFinal onClickConsumidorFinal) {
        this.onClickConsumidorFinal = onClickConsumidorFinal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSalvar:
                if (isChecarValidacao()) {
                    salvarConsumidorFinal();
                }
                break;
            case R.id.buttonCancelar:
                if (onClickConsumidorFinal != null) {
                    onClickConsumidorFinal.onClickCancelarConsumidorFinal();
                }
                getDialog().dismiss();
                break;
            // The progress bar shown here is hidden by one of the three service callbacks, or by
            // the catch in buscarDadosConsumidorFinal.
            case R.id.buttonPesquisaCpfCnpj:
                if (checkCampoCnpj()) {
                    mostrarCarregando(true);
                    buscarDadosConsumidorFinal(editTextCPF_CNPJ.getText().toString());
                }
                break;
        }
    }

    public boolean checkCampoCnpj(){
        // Checks only for an empty field; the CPF/CNPJ format is validated on save.
        if(editTextCPF_CNPJ.getText().toString().isEmpty()){
            showDialog("Campo Cpf/Cnpj vazio, não foi possível realizar a pesquisa");
            return false;
        } else {
            return true;
        }
    }

    public void buscarDadosConsumidorFinal(String cpfCnpj){
        try{
            // A new service is created for each search and replaces the field, so onDismiss
            // cancels only the latest request.
            mDadosClienteConsumFinalService = new DadosClienteConsumFinalService(this, getContext());
            mDadosClienteConsumFinalService.getDadosConsumFinal(cpfCnpj);

        }catch (Exception e){
            // If the lookup cannot be started, the bar shown by onClick is hidden here.
            showDialog(e.getMessage());
            mostrarCarregando(false);
        }
    }

    /**
     * The OK handler is empty; the alert closes by itself and the form stays as it was.
     */
    public void showDialog(String msg){
        new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
                .setTitle("Aviso")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }

    public final boolean isChecarValidacao() {

        // Every failed check adds a line, so the user sees all problems at once, e.g. an empty
        // name plus a bad email yields two lines in one alert.
        StringBuilder mensagem = new StringBuilder();
        if (editTextCliente.getText().toString().isEmpty()) {
            mensagem.append("Preencher o nome do Cliente.\n");
        }
        if (!Validacoes.isCpfCnpj(editTextCPF_CNPJ.getText().toString())) {
            mensagem.append("CPF/CNPJ inválido.\n");
        }

        if (editTexIE.getText().toString().isEmpty()) {
            mensagem.append("Preencher Inscrição Estadual(I.E).\n");
        }

        if (editTextEndereco.getText().toString().isEmpty()) {
            mensagem.append("Preencher o Endereço.\n");
        }

        if (editTextNumero.getText().toString().isEmpty()) {
            mensagem.append("Preencher o número.\n");
        }

        if (editTexBairro.getText().toString().isEmpty()) {
            mensagem.append("Preencher o Bairro.\n");
        }

        if (editTextCidadeUF.getText().toString().isEmpty()) {
            mensagem.append("Preencher a Cidade.\n");
        }

        if (editTextCEP.getText().toString().isEmpty()) {
            mensagem.append("Preencher o CEP.\n");
        }

        if (editTexTelefone.getText().toString().isEmpty()) {
            mensagem.append("Preencher o Telefone.\n");
        }

        if(!Validacoes.isEmailValid(editTextEmail.getText().toString())){
            mensagem.append("Email inválido.\n");
        }

        // An empty message means every check passed.
        if (mensagem.toString().isEmpty()) {
            return true;
        } else {

            showDialog(mensagem.toString());
            return false;
        }
    }

    public final void salvarConsumidorFinal() {

        try{
            DadosConsumidorFinal dadosConsumidorFinal = new DadosConsumidorFinal();

            // An empty city text stores code 0 instead of a code from an earlier pick.
            if(editTextCidadeUF.getText().toString().isEmpty()){
                codCidade = 0;
            }

            dadosConsumidorFinal.setNomeCliente(editTextCliente.getText().toString());
            dadosConsumidorFinal.setCpfCnpj(editTextCPF_CNPJ.getText().toString());
            dadosConsumidorFinal.setInscricaoEstadual(editTexIE.getText().toString());
            dadosConsumidorFinal.setEndereco(editTextEndereco.getText().toString());
            dadosConsumidorFinal.setNumeroEndereco(editTextNumero.getText().toString());
            dadosConsumidorFinal.setNomeBairro(editTexBairro.getText().toString());
            dadosConsumidorFinal.setCodigoCidade(codCidade);
            dadosConsumidorFinal.setCep(editTextCEP.getText().toString());
            dadosConsumidorFinal.setTelefone(editTexTelefone.getText().toString());
            dadosConsumidorFinal.setEmail(editTextEmail.getText().toString());
            dadosConsumidorFinal.setNomeContato(editTextNomeContato.getText().toString());
            dadosConsumidorFinal.setTelefoneContato(editTexTelefoneContato.getText().toString());
            dadosConsumidorFinal.setObsContato(editTextObservacaoContato.getText().toString());
            // The order holds this object, so reopening the dialog reloads it through
            // carregarDadosConsumidorFinal.
            App.getPedido().setDadosConsumidorFinal(dadosConsumidorFinal);

            if(onClickConsumidorFinal != null){
                onClickConsumidorFinal.onClickSalvarConsumidorFinal();
            }

            getDialog().dismiss();
        }catch (Exception e){
            // On any exception the error is logged, and the dialog stays open without notifying
            // the listener.
            Log.e("dialog_consumidor_final", e.toString());
        }
    }

    public final void carregarDadosConsumidorFinal() {
        try{
            // With no stored data the fields are left as inflated.
            if(App.getPedido().getDadosConsumidorFinal() != null) {

                DadosConsumidorFinal dadosConsumidorFinal = App.getPedido().getDadosConsumidorFinal();
                Cidades cidade = new Cidades();

                editTextCliente.setText(dadosConsumidorFinal.getNomeCliente());
                editTextCPF_CNPJ.setText(dadosConsumidorFinal.getCpfCnpj());
                editTexIE.setText(dadosConsumidorFinal.getInscricaoEstadual());
                editTextEndereco.setText(dadosConsumidorFinal.getEndereco());
                editTextNumero.setText(dadosConsumidorFinal.getNumeroEndereco());
                editTexBairro.setText(dadosConsumidorFinal.getNomeBairro());
                // The city field shows text derived from the stored code, and codCidade is then
                // set to that same code, so saving unchanged data keeps the code.
                editTextCidadeUF.setText(cidade.listarCidadeUF(dadosConsumidorFinal.getCodigoCidade()));
                editTextCEP.setText(dadosConsumidorFinal.getCep());
                editTexTelefone.setText(dadosConsumidorFinal.getTelefone());
                editTextEmail.setText(dadosConsumidorFinal.getEmail());
                editTextNomeContato.setText(dadosConsumidorFinal.getNomeContato());
                editTexTelefoneContato.setText(dadosConsumidorFinal.getTelefoneContato());
                editTextObservacaoContato.setText(dadosConsumidorFinal.getObsContato());
                codCidade = dadosConsumidorFinal.getCodigoCidade();

                // The Cidades helper is released after the lookup of the city text.
                cidade.Dispose();
            }
        }catch (Exception e){
            Log.e("dialog_consumidor_final", e.toString());
        }

    }

    @Override
    public void clientCarregado(DadosConsumidorFinal dadosConsumidorFinal) {
        Cidades cidade = new Cidades();

        editTextCliente.setText(dadosConsumidorFinal.getNomeCliente());
        editTextCPF_CNPJ.setText(dadosConsumidorFinal.getCpfCnpj());
        editTexIE.setText(dadosConsumidorFinal.getInscricaoEstadual());
        editTextEndereco.setText(dadosConsumidorFinal.getEndereco());
        editTextNumero.setText(dadosConsumidorFinal.getNumeroEndereco());
        editTexBairro.setText(dadosConsumidorFinal.getNomeBairro());
        editTextCidadeUF.setText(cidade.listarCidadeUF(dadosConsumidorFinal.getCodigoCidade()));
        editTextCEP.setText(dadosConsumidorFinal.getCep());
        editTexTelefone.setText(dadosConsumidorFinal.getTelefone());
        editTextEmail.setText(dadosConsumidorFinal.getEmail());
        editTextNomeContato.setText(dadosConsumidorFinal.getNomeContato());
        editTexTelefoneContato.setText(dadosConsumidorFinal.getTelefoneContato());
        editTextObservacaoContato.setText(dadosConsumidorFinal.getObsContato());
        codCidade = dadosConsumidorFinal.getCodigoCidade();

        cidade.Dispose();
        mostrarCarregando(false);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Runs for every way the dialog closes, including save and cancel; the field is null if no
        // search was ever started.
        if(mDadosClienteConsumFinalService != null){
            mDadosClienteConsumFinalService.cancelarRequsicao();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void clienteNaoEncontrado(String mensagem) {
        showDialog(mensagem);
        mostrarCarregando(false);
    }

    @Override
    public void erro(Throwable throwable) {
        showDialog(throwable.getMessage());
        mostrarCarregando(false);
    }



    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, so the views around it do
     * not shift.
     */
    public void mostrarCarregando(boolean carregando){
        if(carregando){
            progressBarSearchCpfCnpj.setVisibility(View.VISIBLE);
        }else{
            progressBarSearchCpfCnpj.setVisibility(View.INVISIBLE);
        }

    }
}
