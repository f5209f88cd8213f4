/*
 * Lists the contacts of the client returned by App.getCliente() and reloads them each time the
 * fragment starts. Tapping a row opens the contact edit screen with the row index and a
 * tipoOperacao of 1. Long-pressing a row asks for confirmation and then deletes the contact. If
 * the host activity's own tipoOperacao extra is 0 or absent, the contact is simply removed.
 * Otherwise it is first marked "D" and recorded in ActClientesCarteiraCadastro.contatosApagados.
 * DefineStatus picks each row's bullet colour from the contact's import return status.
 */
package selratia.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.activities.ActClientesCarteiraCadastroContatos;
import selratia.android.utilities.FragAba;

public class FragTabContatos extends FragAba {
    public ListView listViewContatos;
    public ContatoAdapter adapterContato;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contatos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view must be found here before onStart runs, because CarregarListViewContatos
        // sets its adapter and would fail on a null field.
        listViewContatos = view.findViewById(R.id.listContatos);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start makes edits made in the contact screen appear when the user
        // returns to this tab.
        CarregarListViewContatos();
    }

    @Override
    public String getTabName() {
        return "Contatos";
    }

    //Carregar contatos do cliente
    public final void CarregarListViewContatos() {
        // A new adapter is built over whatever list getContatos returns at this moment, replacing
        // any previous adapter.
        final List<Cliente.ContatoCliente> contatos = App.getCliente().getContatos();
        adapterContato = new ContatoAdapter(getActivity(), R.layout.clientes_carteira_cadastro_row, contatos);
        listViewContatos.setAdapter(adapterContato);
    }

    public class ContatoAdapter extends ArrayAdapterMaxima<Cliente.ContatoCliente> {
        public ContatoAdapter(Context context, int textViewResourceId, List<Cliente.ContatoCliente> objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final Cliente.ContatoCliente contato = items.get(position);
            View v = convertView;
            final TextView txtViewNome;

            // Rows are recycled, so the layout is inflated only when there is no view to reuse.
            // The text, bullet and listeners below are then rebound for this position.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.clientes_carteira_cadastro_row, null);
            }
            txtViewNome = v.findViewById(R.id.txtViewItemDescr);

            DefineStatus(v, contato.getRetornoImportacao());

            if (txtViewNome != null) {
                txtViewNome.setText(contato.getNome());
            }
            // Listeners are set again on each bind so that a recycled view captures the current
            // position rather than a stale one.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AbrirContato(position);
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Deseja excluir o contato selecionado?").setTitle("Excluir Contato")
                            .setCancelable(false).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_circulo_info))
                            .setNegativeButton("Não", null)
                            .setPositiveButton("Sim",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            try {
                                                App.ProgressDialogShow(getActivity(), getString(R.string.pleasewait));

                                                // A missing extra defaults to 0, so a host started
                                                // without tipoOperacao takes the plain-removal
                                                // branch.
                                                if (getActivity().getIntent().getIntExtra("tipoOperacao",0) == 0) {
                                                    App.getCliente().getContatos().remove(position);
                                                } else {
                                                    // The contact is marked and recorded before
                                                    // remove(position). Removal shifts later contacts
                                                    // down, so after it the same index would point at
                                                    // the next contact.
                                                    App.getCliente().getContatos().get(position).setTipoOperacao("D");
                                                    ActClientesCarteiraCadastro.contatosApagados.add(App.getCliente().getContatos().get(position));
                                                    App.getCliente().getContatos().remove(position);
                                                }

                                                // The old adapter is notified and then replaced by
                                                // CarregarListViewContatos, which rebuilds the list
                                                // from the client's current contacts.
                                                adapterContato.notifyDataSetChanged();

                                                CarregarListViewContatos();

                                                App.ProgressDialogDismiss(getActivity());
                                            } catch (Exception e) {
                                                App.ProgressDialogDismiss(getActivity());
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                                                builder.setTitle(getString(R.string.atencao));
                                                builder.setMessage(e.getMessage());
                                                builder.setNeutralButton("OK", null);
                                                AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        }
                                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                    return true;
                }
            });

            return v;
        }

        public final void AbrirContato(int contato) {
            Intent intent = new Intent(getActivity(), ActClientesCarteiraCadastroContatos.class);
            // "posicao" is the index into the client's contact list, the same index used by the
            // delete path.
            intent.putExtra("posicao", contato);
            intent.putExtra("tipoOperacao", 1);
            startActivity(intent);
        }
    }

    /**
     * Statuses 0 and 1 both give yellow, 2 gives green and 3 gives red. Any other value leaves the
     * bullet unchanged. For example, a recycled row that last showed red and is rebound with
     * status 5 stays red.
     */
    public final void DefineStatus(View v, int status) {
        ImageView bullet = v.findViewById(R.id.img_view_bullet);
        switch (status) {
            case 0:
                bullet.setImageResource(R.drawable.ic_amarelo);
                break;
            case 1:
                bullet.setImageResource(R.drawable.ic_amarelo);
                break;
            case 2:
                bullet.setImageResource(R.drawable.ic_verde);
                break;
            case 3:
                bullet.setImageResource(R.drawable.ic_vermelho);
                break;
        }
    }
}
