/*
 * Displays the current client's main and commercial addresses, phones, e-mails and a configuration
 * date in a tab. View references are looked up once in onViewCreated. onStart, which runs after
 * that each time the fragment starts, copies values from App.getCliente() into them. Because the
 * data is reread on every start, the tab shows whichever client App holds at that moment.
 * Non-empty phone numbers get a tap listener that opens the dialer.
 */
package selratia.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.FragAba;

public class FragClientesDetalhesEndereco extends FragAba {
    /**
     * These fields are bound in onViewCreated and stay null for any id the layout lacks; each
     * write in onStart checks for that.
     */
    public TextView txtEndereco, txtComplemento, txtBairro, txtCidade, txtUf, txtCep, txtTelefones, txtEmail, txtDataVencimentoSuframa,
            txtBairroComercial, txtCidadeComercial, txtUfComercial, txtEnderecoComercial, txtComplementoComercial,
            txtEmailNFe, txtTelefonesComercial, txtCepComercial;

    @Override
    public String getTabName() {
        return "Endereços";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clientes_detalhes_endereco, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lookups happen here, before onStart, so the fields are assigned by the time values are
        // written.
        txtEmail = view.findViewById(R.id.txtEmail);
        txtCep = view.findViewById(R.id.txtCep);
        txtBairro = view.findViewById(R.id.txtBairro);
        txtBairroComercial = view.findViewById(R.id.txtBairroComercial);
        txtEmailNFe = view.findViewById(R.id.txtEmailNFe);
        txtDataVencimentoSuframa = view.findViewById(R.id.txtDataVencimentoSuframa);
        txtComplementoComercial = view.findViewById(R.id.txtComplementoComercial);
        txtComplemento = view.findViewById(R.id.txtComplemento);
        txtTelefonesComercial = view.findViewById(R.id.txtTelefonesComercial);
        txtTelefones = view.findViewById(R.id.txtTelefones);
        txtUf = view.findViewById(R.id.txtUF);
        txtUfComercial = view.findViewById(R.id.txtUFComercial);
        txtCepComercial = view.findViewById(R.id.txtCepComercial);
        txtCidadeComercial = view.findViewById(R.id.txtCidadeComercial);
        txtCidade = view.findViewById(R.id.txtCidade);
        txtEnderecoComercial = view.findViewById(R.id.txtEnderecoComercial);
        txtEndereco = view.findViewById(R.id.txtEndereco);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must already be set in App. Both getEndereco and getEnderecoComercial are
        // dereferenced for every address view present, so both are expected to return an object.
        Cliente oCliente = App.getCliente();

        if (txtEndereco != null) {
            // Street and number are joined with one space; for example, "Rua A" and "12" give "Rua
            // A 12".
            txtEndereco.setText(oCliente.getEndereco().getLogradouro() + " " + oCliente.getEndereco().getNumero());
        }

        if (txtEnderecoComercial != null) {
            txtEnderecoComercial.setText(oCliente.getEnderecoComercial().getLogradouro() + " " + oCliente.getEnderecoComercial().getNumero());
        }

        if (txtComplemento != null) {
            txtComplemento.setText(oCliente.getEndereco().getComplemento());
        }

        if (txtComplementoComercial != null) {
            txtComplementoComercial.setText(oCliente.getEnderecoComercial().getComplemento());
        }

        if (txtBairro != null) {
            txtBairro.setText(oCliente.getEndereco().getBairro());
        }

        if (txtBairroComercial != null) {
            txtBairroComercial.setText(oCliente.getEnderecoComercial().getBairro());
        }

        if (txtCidade != null) {
            txtCidade.setText(oCliente.getEndereco().getCidade());
        }

        if (txtCidadeComercial != null) {
            txtCidadeComercial.setText(oCliente.getEnderecoComercial().getCidade());
        }

        if (txtUf != null) {
            txtUf.setText(oCliente.getEndereco().getUf());
        }

        if (txtUfComercial != null) {
            txtUfComercial.setText(oCliente.getEnderecoComercial().getUf());
        }

        if (txtCep != null) {
            txtCep.setText(oCliente.getEndereco().getCep());
        }

        if (txtCepComercial != null) {
            txtCepComercial.setText(oCliente.getEnderecoComercial().getCep());
        }

        // The phone is written only when non-null; an empty string is shown but gets no dial
        // listener.
        if (txtTelefones != null && oCliente.getTelefone() != null) {
            txtTelefones.setText(oCliente.getTelefone());
            if (!oCliente.getTelefone().equals("")) {
                // Captured when the tab starts, so a tap dials the value read at that point.
                final String telefone = oCliente.getTelefone();
                txtTelefones.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        // The URI is built as "tel: " followed by the number; for example, 1234
                        // gives "tel: 1234". ACTION_DIAL opens the dialer without calling.
                        i.setData(Uri.parse(String.format("tel: %s", telefone)));
                        startActivity(i);
                    }
                });
            }
        }

        // The commercial phone follows the same null and empty rules as the main phone.
        if (txtTelefonesComercial != null && oCliente.getTelefoneComercial() != null) {
            txtTelefonesComercial.setText(oCliente.getTelefoneComercial());
            if (!oCliente.getTelefoneComercial().equals("")) {
                final String telefone = oCliente.getTelefoneComercial();
                txtTelefonesComercial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse(String.format("tel: %s", telefone)));
                        startActivity(i);
                    }
                });
            }
        }

        // The e-mail text views are set without a null check on the value itself.
        if (txtEmail != null) {
            txtEmail.setText(oCliente.getEmail());
        }

        if (txtEmailNFe != null) {
            txtEmailNFe.setText(oCliente.getEmailNFE());
        }

        if (txtDataVencimentoSuframa != null) {
            // The date from the client's configuration is rendered with pattern dd/MM/yyyy, giving
            // a two-digit day and month and a four-digit year.
            txtDataVencimentoSuframa.setText(DateUtils.formataData(oCliente.getConfiguracoes().getSulframaDtVenc(), "dd/MM/yyyy"));
        }
    }
}
