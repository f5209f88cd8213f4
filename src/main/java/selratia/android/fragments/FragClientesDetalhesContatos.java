/*
 * Shows the contacts of the client held by App as a list tab. On every start it opens a progress
 * dialog and loads the contacts on a background thread through the Clientes object. It drops those
 * whose operation type is "D", then posts adapter creation to the UI thread. The oListaContatos
 * field is written by that worker and read by the posted Runnable, so filtering must finish before
 * AtualizarValoresUI is called. Each row fills up to ten text views, and non-empty phone numbers
 * open the dialer when tapped.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.interfaces.ITabConfig;

public class FragClientesDetalhesContatos extends ListFragment implements ITabConfig {

    /**
     * Replaced by the worker thread on every start and then handed to a new adapter; it stays null
     * until the first load finishes.
     */
    public List<Cliente.ContatoCliente> oListaContatos = null;
    public ClienteContatosAdapter adapterContatos;

    public String getTabName() {
        return "Contatos";
    }

    public FragClientesDetalhesContatos() {
        //As subclasses da ListFragment devem sempre ter um construtor público sem argumentos,
        //caso não tenham, um erro 'FragmentManager not attached ...' ocorre ao girar a tela.
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.clientes_detalhes_contatos, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Activity activity = getActivity();
        // The worker dismisses this dialog after posting the adapter update, which may be before
        // the Runnable has actually run.
        App.ProgressDialogShow(activity, "Carregando relação de Contatos. Aguarde...");

        // The load runs off the main thread so that ListarContatosCliente does not block the UI.
        new Thread() {
            public void AtualizarValoresUI() {
                // Creating the adapter and calling setListAdapter touch views, so they are posted
                // to the UI thread; the Runnable reads oListaContatos only when it executes.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adapterContatos = new FragClientesDetalhesContatos.ClienteContatosAdapter(App.getAppContext(), R.layout.clientes_detalhes_contatos_row, oListaContatos);
                        setListAdapter(adapterContatos);
                    }
                });
            }

            public void run() {
                Clientes clientesBLL = new Clientes();

                // Contacts are looked up by the current client's getCnpj and getCodigo values, so
                // App must already hold a client.
                oListaContatos = clientesBLL.ListarContatosCliente(App.getCliente().getCnpj(), App.getCliente().getCodigo());

                //Remover contatos com tipo de operação "D" (excluídos)
                for (int i = 0; i < oListaContatos.size(); i++) {
                    // Entries with a null operation type are kept.
                    if (oListaContatos.get(i).getTipoOperacao() != null) {
                        if (oListaContatos.get(i).getTipoOperacao().equals("D")) {
                            oListaContatos.remove(i);
                            // Stepping back re-checks slot i, which now holds the next element.
                            // For [D, D, X], index 0 is removed twice, and then X at index 0 is
                            // checked and kept. Without the decrement, the second D would be
                            // skipped.
                            i--;
                        }
                    }
                }

                // Released once the list is fetched and filtered; nothing after this uses it.
                clientesBLL.Dispose();

                AtualizarValoresUI();

                App.ProgressDialogDismiss(activity);
            }

        }.start();

    }

    /**
     * Declared as an inner class so it can call the enclosing fragment's getActivity and
     * startActivity.
     */
    public class ClienteContatosAdapter extends ArrayAdapterMaxima<Cliente.ContatoCliente> {

        public ClienteContatosAdapter(Context context, int textViewResourceId, List<Cliente.ContatoCliente> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as given; only a missing view is inflated from the row
            // layout.
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.clientes_detalhes_contatos_row, null);
            }

            Cliente.ContatoCliente oContato = items.get(position);

            TextView txtNome, txtTelefone, txtCelular, txtEmail, txtTipo, txtDataNascimento, txtHobbie, txtTime, txtNomeConjuge, txtDataNascimentoConjuge;
            txtNome = (TextView) v.findViewById(R.id.txtNome);
            txtTelefone = (TextView) v.findViewById(R.id.txtTelefone);
            txtCelular = (TextView) v.findViewById(R.id.txtCelular);
            txtEmail = (TextView) v.findViewById(R.id.txtEmail);
            txtTipo = (TextView) v.findViewById(R.id.txtTipo);
            txtDataNascimento = (TextView) v.findViewById(R.id.txtDataNascimento);
            txtHobbie = (TextView) v.findViewById(R.id.txtHobbie);
            txtTime = (TextView) v.findViewById(R.id.txtTime);
            txtNomeConjuge = (TextView) v.findViewById(R.id.txtNomeConjuge);
            txtDataNascimentoConjuge = (TextView) v.findViewById(R.id.txtDataNascimentoConjuge);

            // Each view is null-checked before its text is set, so a row layout without one of
            // these ids still renders the rest.
            if (txtNome != null)
                txtNome.setText(oContato.getNome());
            if (txtTelefone != null)
                txtTelefone.setText(oContato.getTelefone());
            if (txtCelular != null)
                txtCelular.setText(oContato.getCelular());
            if (txtEmail != null)
                txtEmail.setText(oContato.getEmail());
            if (txtTipo != null)
                txtTipo.setText(oContato.getTipo());
            if (txtDataNascimento != null) {
                // A null date is written as an empty string so that a recycled row never keeps the
                // previous contact's date.
                if (oContato.getDataNascimento() == null)
                    txtDataNascimento.setText("");
                else
                    txtDataNascimento.setText(App.dtFormatShortNone.format(oContato.getDataNascimento()));
            }
            if (txtHobbie != null)
                txtHobbie.setText(oContato.getHobbie());
            if (txtTime != null)
                txtTime.setText(oContato.getTime());
            if (txtNomeConjuge != null)
                txtNomeConjuge.setText(oContato.getNomeConjuge());
            if (txtDataNascimentoConjuge != null) {
                if (oContato.getDataNascimentoConjuge() == null)
                    txtDataNascimentoConjuge.setText("");
                else
                    txtDataNascimentoConjuge.setText(App.dtFormatShortNone.format(oContato.getDataNascimentoConjuge()));
            }

            // The dial action is attached only when a mobile number was written to the row; a
            // reused row drops the one of its previous contact.
            if (!txtCelular.getText().toString().equals("")) {
                // The shown number goes into a final local captured by the listener, so a tap
                // dials what this row displayed when it was bound.
                final String celular = txtCelular.getText().toString();
                txtCelular.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent call = new Intent(Intent.ACTION_DIAL);
                        call.setData(Uri.parse("tel:" + celular));
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        startActivity(call);
                    }
                });
            } else
                txtCelular.setOnClickListener(null);

            // The landline follows the same rule as the mobile number, including clearing the
            // listener when it is empty.
            if (!txtTelefone.getText().toString().equals("")) {
                final String telefone = txtTelefone.getText().toString();
                txtTelefone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent call = new Intent(Intent.ACTION_DIAL);
                        call.setData(Uri.parse("tel:" + telefone));
                        startActivity(call);
                    }
                });
            } else
                txtTelefone.setOnClickListener(null);

            return v;
        }
    }
}
