/*
 * Edits the client's management observation as one tab of the client registration activity. Views
 * are bound in onViewCreated. onStart then registers the field for validation, loads the stored
 * text once when the operation type is not 0, and applies permissions. AtualizarCliente writes the
 * text back to the client held in App.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

public class FragTabObservacoesGerenciais extends FragAba{

    public TextView lblOBSGERENCIAL;

    public EditText txtOBSGERENCIAL;

    public UtilitiesManipulacaoCliente oActClienteUtilities;

    public View[] oViewRefList;
    public View[] oViewTitlesList;

    /**
     * Set by the first CarregarDadosCliente call, so later onStart calls keep the user's edits.
     */
    public boolean clienteCarregado = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle)
    {
        return inflater.inflate(R.layout.fragment_observacoes_gerenciais, group,false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);

        txtOBSGERENCIAL = (EditText) view.findViewById(R.id.txtOBSGERENCIAL);

        lblOBSGERENCIAL = (TextView) view.findViewById(R.id.lblOBSGERENCIAL);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The arrays are rebuilt on each onStart from the views bound in onViewCreated, which runs
        // earlier in the lifecycle.
        oViewRefList = new View[]{txtOBSGERENCIAL};
        oViewTitlesList = new View[]{lblOBSGERENCIAL};

        oActClienteUtilities = ((ActClientesCarteiraCadastro) getActivity()).getClienteManipulacaoUtilities();
        oActClienteUtilities.adicionarValidarElemento(oViewRefList, oViewTitlesList, "CLIENTE");

        int iTipoOperacao = ((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao();

        if (iTipoOperacao != 0)
        {
            this.CarregarDadosCliente();
        }

        this.oActClienteUtilities.handleControlsPermissions("CLIENTE", (iTipoOperacao == 0), oViewRefList);
    }

    /**
     * A field tagged "IGNORARNAEDICAO" leaves the stored observation as it was; this tab does not
     * write null for it.
     */
    public void AtualizarCliente() {
        Cliente oCliente = App.getCliente();

        if (!"IGNORARNAEDICAO".equals(this.txtOBSGERENCIAL.getTag()))
            oCliente.setObservacaoGerencial(this.txtOBSGERENCIAL.getText().toString());

        App.setCliente(oCliente);
    }

    public final void CarregarDadosCliente() {
        if (clienteCarregado)
            return;

        clienteCarregado = true;
        Cliente oCliente = App.getCliente();
        this.txtOBSGERENCIAL.setText(oCliente.getObservacaoGerencial());
    }

    @Override
    public String getTabName() {
        return "Observações Gerenciais";
    }
}
