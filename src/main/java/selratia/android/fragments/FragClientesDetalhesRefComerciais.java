/*
 * Lists the current client's commercial references as a tab, querying them on a background thread
 * each time the fragment starts. The worker fetches the list through Clientes, posts a new
 * RefComercialAdapter to the UI thread and then dismisses the progress dialog. Each row shows
 * company, phone and contact, with " --- " in place of any null or empty value.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.interfaces.ITabConfig;

public class FragClientesDetalhesRefComerciais extends ListFragment implements ITabConfig {

    public List<Cliente.ReferenciaCliente> allRefComerciais;
    public RefComercialAdapter adapterRefComercial;

    public FragClientesDetalhesRefComerciais() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cliente_detalhes_refcomerciais, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the references are fetched again whenever the tab becomes
        // visible again.
        CarregarListViewRefComerciais();
    }

    /**
     * The worker thread writes allRefComerciais, and the UI thread then reads it through the
     * posted adapter; Dispose is called once the query returns.
     */
    public final void CarregarListViewRefComerciais() {
        final Activity activity = getActivity();
        App.ProgressDialogShow(activity, "Carregando relação de Referências Comerciais. Aguarde...");

        new Thread() {
            public void run() {
                Clientes bllClientes = new Clientes();

                allRefComerciais = bllClientes.ListarRefComerciaisCliente(App.getCliente());
                bllClientes.Dispose();

                AtualizarValoresUI();

                App.ProgressDialogDismiss(activity);
            }

            // Setting the list adapter has to happen on the UI thread, so it is posted through
            // runOnUiThread.
            private void AtualizarValoresUI() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adapterRefComercial = new RefComercialAdapter(activity,
                                R.layout.cliente_detalhes_refcomerciais_row, allRefComerciais);
                        setListAdapter(adapterRefComercial);
                    }
                });
            }
        }.start();
    }

    @Override
    public String getTabName() {
        return "Ref. Comerciais";
    }

    public class RefComercialAdapter extends ArrayAdapterMaxima<Cliente.ReferenciaCliente> {

        public RefComercialAdapter(Context context, int listItemResourceID, List<Cliente.ReferenciaCliente> items) {
            super(context, listItemResourceID, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View iView = convertView;
            if (iView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row layout is hard-coded here rather than taken from the resource ID passed
                // to the constructor.
                iView = vi.inflate(R.layout.cliente_detalhes_refcomerciais_row, null);
            }

            final Cliente.ReferenciaCliente refcomercial = items.get(position);

            TextView txtEmpresa = iView.findViewById(R.id.idAdptReferenciasEmpresa);
            TextView txtTel = iView.findViewById(R.id.idAdptReferenciasTelefone);
            TextView txtContato = iView.findViewById(R.id.idAdptReferenciasContato);
            ImageView imgTel = iView.findViewById(R.id.idAdptReferenciasImgTel);
            LinearLayout lytImgTel = iView.findViewById(R.id.idAdptReferenciasLytImgTel);

            // Set on every bind, so recycled rows always show the phone container with its icon
            // hidden.
            imgTel.setVisibility(View.GONE);
            lytImgTel.setVisibility(View.VISIBLE);

            // Primitives.IsNullOrEmpty treats both null and "" as missing, so either one displays
            // " --- ".
            txtEmpresa.setText( ( Primitives.IsNullOrEmpty(refcomercial.getEmpresa()) ? " --- " : refcomercial.getEmpresa() ) );
            txtTel.setText( ( Primitives.IsNullOrEmpty(refcomercial.getTelefone()) ? " --- " : refcomercial.getTelefone() ) );
            txtContato.setText( ( !(Primitives.IsNullOrEmpty(refcomercial.getContato())) ? refcomercial.getContato() : " --- " ) );

            return iView;
        }
    }
}
