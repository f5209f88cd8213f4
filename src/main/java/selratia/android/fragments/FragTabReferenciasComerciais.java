/*
 * Lists the commercial references of the client held by App and lets the user open or delete each
 * one. onStart sets a fresh adapter built from the client's current list, so changes made
 * elsewhere appear when the fragment starts again. Each row shows company, phone and a status
 * icon. A tap opens ActClientesCarteiraCadastroRefComerciais with the row position. A long press
 * asks for confirmation, removes that entry from the client's list by index and reloads the
 * ListView.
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
import selratia.android.activities.ActClientesCarteiraCadastroRefComerciais;
import selratia.android.utilities.FragAba;

public class FragTabReferenciasComerciais extends FragAba {

    /**
     * Bound in onViewCreated, which runs before onStart, where the list is first loaded.
     */
    public ListView listViewrefComerciais;

    public FragTabReferenciasComerciais() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_referencias_comerciais, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listViewrefComerciais = (ListView) view.findViewById(R.id.listViewRefComerciais);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start picks up references added or edited in the detail activity
        // opened from a row.
        CarregarListViewRefComerciais();
    }

    public final void CarregarListViewRefComerciais() {
        Cliente oCliente = App.getCliente();
        List<Cliente.ReferenciaCliente> list = oCliente.getReferenciasComerciais();
        // A new adapter is created on each call, so the rows are redrawn from the client's current
        // list.
        RefComercialAdapter adapter = new RefComercialAdapter(getActivity(), R.layout.adapter_cliente_carteira_cadastro_refcomerciais, list);
        listViewrefComerciais.setAdapter(adapter);
    }

    /**
     * Maps the import return code to an icon: 0 and 1 give yellow, 2 gives green and 3 gives red.
     * Any other value leaves the image unchanged, so a reused row keeps the previous item's icon.
     * View.findViewById also matches the view it is called on, which is why getView can pass the
     * ImageView itself.
     */
    public final void DefineStatus(View convertView, int RetornoImportacao) {
        ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
        switch (RetornoImportacao) {
            case 0:
                imgStatus.setImageResource(R.drawable.ic_amarelo);
                break;
            case 1:
                imgStatus.setImageResource(R.drawable.ic_amarelo);
                break;
            case 2:
                imgStatus.setImageResource(R.drawable.ic_verde);
                break;
            case 3:
                imgStatus.setImageResource(R.drawable.ic_vermelho);
                break;
        }
    }

    @Override
    public String getTabName() {
        return "Referências comerciais";
    }

    public class RefComercialAdapter extends ArrayAdapterMaxima<Cliente.ReferenciaCliente> {

        public RefComercialAdapter(Context context, int layoutResourceId, List<Cliente.ReferenciaCliente> items) {
            super(context, layoutResourceId, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused as it is, and a new row is inflated only when convertView
            // is null.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.adapter_cliente_carteira_cadastro_refcomerciais, null);
            }

            Cliente.ReferenciaCliente p = items.get(position);
            TextView txtRefEmpresa = (TextView) v.findViewById(R.id.txtRefEmpresa);
            TextView txtRefTelefone = (TextView) v.findViewById(R.id.txtRefTelefone);
            ImageView imgRefStatus = (ImageView) v.findViewById(R.id.imgStatus);
            txtRefEmpresa.setText(p.getEmpresa());
            txtRefTelefone.setText(p.getTelefone());
            DefineStatus(imgRefStatus, p.getRetornoImportacao());

            // Listeners are set again on every bind, so a reused row acts on the position it now
            // shows and not on the one it was created for.
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AbrirRefComercial(position);
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Copies position into a final local so the dialog's click handler can use it
                    // after this method returns.
                    final int data = position;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Deseja excluir a referência comercial selecionada?")
                            .setTitle("Excluir Referência Comercial")
                            .setCancelable(false)
                            .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_circulo_info))
                            .setNegativeButton("Não", null)
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                        App.ProgressDialogShow(getActivity(), getString(R.string.pleasewait));
                                        Cliente oCliente = App.getCliente();
                                        // List.remove(int) removes by index, so every later
                                        // reference moves down one position. Reloading the list
                                        // right after keeps each row's position matched to the
                                        // right item.
                                        oCliente.getReferenciasComerciais().remove(data);
                                        CarregarListViewRefComerciais();
                                        App.ProgressDialogDismiss(getActivity());
                                    } catch (Exception e) {
                                        // On any exception the progress dialog is closed first,
                                        // then the exception message is shown in an alert with a
                                        // single OK button.
                                        App.ProgressDialogDismiss(getActivity());

                                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                        builder2.setIconAttribute(android.R.attr.alertDialogIcon);
                                        builder2.setTitle(getString(R.string.atencao));
                                        builder2.setMessage(e.getMessage());
                                        builder2.setNeutralButton("OK", null);
                                        builder2.create().show();
                                    }
                                }
                            });
                    builder.create().show();

                    return true;
                }
            });
            return v;
        }

        /**
         * Opens the detail screen with the row index as "posicao" and operation type 1. The index
         * must still match the client's list when the detail activity reads it.
         */
        public final void AbrirRefComercial(int position) {
            Intent myIntent = new Intent(getActivity(), ActClientesCarteiraCadastroRefComerciais.class);
            myIntent.putExtra("posicao", position);
            myIntent.putExtra("tipoOperacao", 1);
            startActivity(myIntent);
        }
    }
}
