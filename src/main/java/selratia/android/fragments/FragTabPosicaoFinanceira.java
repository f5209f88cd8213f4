/*
 * Shows and edits two sets of bank details (bank, branch and checking account) and a free-text
 * note for the client held by App. onViewCreated binds the widgets. onStart then pairs each input
 * with its label, registers them with the activity's UtilitiesManipulacaoCliente under "CLIENTE",
 * fills them from App.getCliente() unless the activity's operation type is 0, and applies control
 * permissions. AtualizarCliente is the reverse path: it copies each field back into the same
 * Cliente and stores it with App.setCliente. The hosting activity must be an
 * ActClientesCarteiraCadastro, because onStart casts getActivity() to that class.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

public class FragTabPosicaoFinanceira extends FragAba {

    public EditText txtNUMBANCO1, txtNUMAGENCIA1, txtNUMCCORRENTE1, txtNUMBANCO2, txtNUMAGENCIA2, txtNUMCCORRENTE2
            , txtOBS;

    public TextView lblNUMBANCO1, lblNUMAGENCIA1, lblNUMCCORRENTE1, lblNUMBANCO2, lblNUMAGENCIA2, lblNUMCCORRENTE2, lblOBS;


    /**
     * Set on the first run of CarregarDadosCliente, so later onStart calls do not overwrite what
     * the user has typed with the stored client values.
     */
    public boolean clienteCarregado = false;


    /**
     * Parallel arrays filled in onStart: index i of oViewTitlesList holds the label of the input
     * at index i of oViewRefList.
     */
    public View[] oViewRefList, oViewTitlesList;
    public UtilitiesManipulacaoCliente oActClienteUtilities;

    public FragTabPosicaoFinanceira() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_posicao_financeira, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.txtNUMBANCO1 = (EditText) view.findViewById(R.id.txtNUMBANCO1);
        this.txtNUMAGENCIA1 = (EditText) view.findViewById(R.id.txtNUMAGENCIA1);
        this.txtNUMCCORRENTE1 = (EditText) view.findViewById(R.id.txtNUMCCORRENTE1);
        this.txtNUMBANCO2 = (EditText) view.findViewById(R.id.txtNUMBANCO2);
        this.txtNUMAGENCIA2 = (EditText) view.findViewById(R.id.txtNUMAGENCIA2);
        this.txtNUMCCORRENTE2 = (EditText) view.findViewById(R.id.txtNUMCCORRENTE2);
        this.txtOBS = (EditText) view.findViewById(R.id.txtOBS);
        this.lblNUMBANCO1 = (TextView) view.findViewById(R.id.lblNUMBANCO1);
        this.lblNUMAGENCIA1 = (TextView) view.findViewById(R.id.lblNUMAGENCIA1);
        this.lblNUMCCORRENTE1 = (TextView) view.findViewById(R.id.lblNUMCCORRENTE1);
        this.lblNUMBANCO2 = (TextView) view.findViewById(R.id.lblNUMBANCO2);
        this.lblNUMAGENCIA2 = (TextView) view.findViewById(R.id.lblNUMAGENCIA2);
        this.lblNUMCCORRENTE2 = (TextView) view.findViewById(R.id.lblNUMCCORRENTE2);
        this.lblOBS = (TextView) view.findViewById(R.id.lblOBS);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on each onStart from the widgets found in onViewCreated, which runs before
        // onStart, so the arrays refer to the current view.
        oViewRefList = new View[]{txtNUMBANCO1, txtNUMAGENCIA1, txtNUMCCORRENTE1, txtNUMBANCO2, txtNUMAGENCIA2, txtNUMCCORRENTE2, txtOBS};
        oViewTitlesList = new View[]{lblNUMBANCO1, lblNUMAGENCIA1, lblNUMCCORRENTE1, lblNUMBANCO2, lblNUMAGENCIA2, lblNUMCCORRENTE2, lblOBS};
        oActClienteUtilities = ((ActClientesCarteiraCadastro) getActivity()).getClienteManipulacaoUtilities();
        oActClienteUtilities.adicionarValidarElemento(oViewRefList, oViewTitlesList, "CLIENTE");
        // Operation type 0 skips loading and leaves the fields as inflated, while any other value
        // fills them from the stored client. The same test is passed to handleControlsPermissions
        // as a boolean.
        int tipoOperacao = ((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao();
        if (tipoOperacao != 0)
            CarregarDadosCliente();

        oActClienteUtilities.handleControlsPermissions("CLIENTE", tipoOperacao == 0, oViewRefList);
    }

    public void CarregarDadosCliente() {
        // The guard makes loading happen once per fragment instance. For example, a second onStart
        // after returning from another screen keeps the user's edits.
        if (!clienteCarregado) {
            clienteCarregado = true;
            Cliente oCliente = App.getCliente();

            // Bank and branch are null-checked and shown as an empty field when null. The checking
            // account value is passed to setText as it is.
            this.txtNUMBANCO1.setText(oCliente.getInfBancarias1().getBanco() == null ? "" : oCliente.getInfBancarias1().getBanco().toString());
            this.txtNUMAGENCIA1.setText(oCliente.getInfBancarias1().getAgencia() == null ? "" : oCliente.getInfBancarias1().getAgencia().toString());
            this.txtNUMCCORRENTE1.setText(oCliente.getInfBancarias1().getContaCorrente());
            this.txtNUMBANCO2.setText(oCliente.getInfBancarias2().getBanco() == null ? "" : oCliente.getInfBancarias2().getBanco().toString());
            this.txtNUMAGENCIA2.setText(oCliente.getInfBancarias2().getAgencia() == null ? "" : oCliente.getInfBancarias2().getAgencia().toString());
            this.txtNUMCCORRENTE2.setText(oCliente.getInfBancarias2().getContaCorrente());


            // If this SelraTia boolean setting is false, the note field is cleared. Otherwise a
            // non-null note is shown with each 'Þ' replaced by a space, and a null note leaves the
            // field unchanged.
            if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_OBSERVACOES_CLIENTE", true))
                this.txtOBS.setText("");
            else if (oCliente.getObservacao() != null)
                this.txtOBS.setText(oCliente.getObservacao().replace('Þ', ' '));
        }
    }

    /**
     * Each field is written back unless its view tag equals "IGNORARNAEDICAO". In that case the
     * matching client property is set to null, whatever the field shows.
     */
    public void AtualizarCliente() {
        Cliente oCliente = App.getCliente();

        if (!"IGNORARNAEDICAO".equals(this.txtNUMCCORRENTE1.getTag()))
            oCliente.getInfBancarias1().setContaCorrente(this.txtNUMCCORRENTE1.getText().toString());
        else
            oCliente.getInfBancarias1().setContaCorrente(null);
        if (!"IGNORARNAEDICAO".equals(this.txtNUMAGENCIA1.getTag())) {
            // Blank or whitespace-only text is stored as 0, and other text is trimmed first, so "
            // 123 " becomes 123. Text that is not a valid int makes Integer.parseInt throw
            // NumberFormatException out of this method, and the remaining fields are then not
            // copied.
            oCliente.getInfBancarias1().setAgencia(Integer.parseInt(this.txtNUMAGENCIA1.getText().toString().trim().equals("") ? "0" : this.txtNUMAGENCIA1.getText().toString().trim()));
        } else {
            oCliente.getInfBancarias1().setAgencia(null);
        }

        if (!"IGNORARNAEDICAO".equals(this.txtNUMBANCO1.getTag())) {
            oCliente.getInfBancarias1().setBanco(Integer.parseInt(this.txtNUMBANCO1.getText().toString().trim().equals("") ? "0" : this.txtNUMBANCO1.getText().toString().trim()));
        } else {
            oCliente.getInfBancarias1().setBanco(null);
        }


        if (!"IGNORARNAEDICAO".equals(this.txtNUMCCORRENTE2.getTag()))
            oCliente.getInfBancarias2().setContaCorrente(this.txtNUMCCORRENTE2.getText().toString());
        else
            oCliente.getInfBancarias2().setContaCorrente(null);
        if (!"IGNORARNAEDICAO".equals(this.txtNUMAGENCIA2.getTag()))
            oCliente.getInfBancarias2().setAgencia(Integer.parseInt(this.txtNUMAGENCIA2.getText().toString().trim().equals("") ? "0" : this.txtNUMAGENCIA2.getText().toString().trim()));
        else
            oCliente.getInfBancarias2().setAgencia(null);


        if (!"IGNORARNAEDICAO".equals(this.txtNUMBANCO2.getTag()))
            oCliente.getInfBancarias2().setBanco(Integer.parseInt(this.txtNUMBANCO2.getText().toString().trim().equals("") ? "0" : this.txtNUMBANCO2.getText().toString().trim()));
        else
            oCliente.getInfBancarias2().setBanco(null);

        // The note is stored exactly as the field's current text.
        if (!"IGNORARNAEDICAO".equals(this.txtOBS.getTag()))
            oCliente.setObservacao(this.txtOBS.getText().toString());
        else
            oCliente.setObservacao(null);


        // Puts the updated client back into App so other tabs and the saving code read the same
        // object state.
        App.setCliente(oCliente);
    }

    @Override
    public String getTabName() {
        return "Posição Financeira";
    }
}
