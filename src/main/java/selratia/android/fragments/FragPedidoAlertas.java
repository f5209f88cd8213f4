/*
 * Lists the current order's alerts; each row shows the code, an optional title and the
 * description, with an icon chosen by type, and a tap opens the same text in a dialog. The shared
 * App.naoRecarregarDadosAoVoltar flag lets a single return to this screen skip both the adapter
 * rebuild in onStart and the reload in onResume. onResume then clears the flag, so the next return
 * reloads as usual. Loading reads the alerts from App.getPedido() and builds the adapter if it
 * does not exist yet.
 */
package selratia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Entity.pedido.AlertasPedidoTipos;
import selratia.android.R;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.ITabConfig;

public class FragPedidoAlertas extends ListFragment implements ITabConfig, IReloadableFragment {
    public PedidoAlertasAdapter adapterAlertas;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pedido_alertas, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs before onResume, so the flag is still set here on the return it protects,
        // and the existing adapter and its rows are kept.
        if (!App.naoRecarregarDadosAoVoltar) {
            adapterAlertas = new PedidoAlertasAdapter(getActivity(), R.layout.pedido_alertas_row, new ArrayList<>());
            setListAdapter(adapterAlertas);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!App.naoRecarregarDadosAoVoltar) {
            reload();
        } else {
            // The flag is consumed once: only the first return after it is set skips the reload.
            App.naoRecarregarDadosAoVoltar = false;
        }
    }

    /**
     * Lets callers that hold this fragment as an IReloadableFragment refresh it from the current
     * order.
     */
    @Override
    public void reload () {
        carregarAlertasPedido();
    }

    public final void carregarAlertasPedido() {
        try {
            // Any exception here falls into the catch, which builds the adapter and tries again;
            // this covers, for example, an adapter never created because the flag was set on the
            // first start, or a missing order.
            adapterAlertas.cleanAndAddAll(App.getPedido().getAlertas());
            adapterAlertas.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("FragPedidoAlertas", "Adapter ainda não foi criado.\n" + e.getMessage());
            // Falls back to the application context when the fragment has no activity, so the
            // adapter can still be built while detached.
            adapterAlertas = new PedidoAlertasAdapter((getActivity() == null ? App.getAppContext() : getActivity()), R.layout.pedido_alertas_row, new ArrayList<>());
            setListAdapter(adapterAlertas);
            // The second fill runs only when the order and its alert list exist; otherwise the
            // list stays empty instead of failing again.
            if (App.getPedido() != null && App.getPedido().getAlertas() != null) {
                adapterAlertas.cleanAndAddAll(App.getPedido().getAlertas());
                adapterAlertas.notifyDataSetChanged();
            }
        }
    }

    public class PedidoAlertasAdapter extends ArrayAdapterMaxima<AlertasPedido> {

        public PedidoAlertasAdapter(Context context, int textViewResourceId, List<AlertasPedido> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.pedido_alertas_row, null);
            }

            final AlertasPedido oAlerta = items.get(position);

            // Row text is "code - title", a blank line, then the description; with no title it is
            // just "code - description". E.g. code 12, title "Preço", description "Abaixo do
            // mínimo" gives "12 - Preço\n\nAbaixo do mínimo".
            StringBuilder sb = new StringBuilder();
            if (oAlerta.getTitulo() != null) {
                sb.append(oAlerta.getTitulo());
                sb.append("\n\n");
            }
            sb.append(oAlerta.getDescricao());

            TextView txtMensagem = (TextView)v.findViewById(R.id.txtAlertaMensagem);
            txtMensagem.setText(String.format("%s - %s", (oAlerta.getCodigo()), sb));

            DefineStatusMessage(v, oAlerta.getTipo());

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon and type word start as the information case and change only for
                    // Erro or Alerta, so any other type is shown as information; the title then
                    // reads, for example, "Erro - Cód.: 12".
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.ic_informacao);
                    String strTipo = "Informação";
                    if (oAlerta.getTipo() == AlertasPedidoTipos.Erro) {
                        builder.setIcon(R.drawable.ic_erro);
                        strTipo = "Erro";
                    } else if (oAlerta.getTipo() == AlertasPedidoTipos.Alerta) {
                        builder.setIcon(R.drawable.ic_alerta);
                        strTipo = "Alerta";
                    }

                    StringBuilder sb = new StringBuilder();
                    if (oAlerta.getTitulo() != null) {
                        sb.append(oAlerta.getTitulo());
                        sb.append("\n\n");
                    }
                    sb.append(oAlerta.getDescricao());

                    builder.setTitle(strTipo + " - Cód.: " + oAlerta.getCodigo());
                    builder.setMessage(sb);

                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                }
            });

            return v;
        }
    }

    /**
     * Sets the row icon for each of the three handled types; the view passed in must contain
     * imgTipoAlerta.
     */
    public void DefineStatusMessage(View v, AlertasPedidoTipos tipo) {
        ImageView imgStatus = (ImageView)v.findViewById(R.id.imgTipoAlerta);

        switch (tipo) {
            case Informacao:
                imgStatus.setImageResource(R.drawable.ic_informacao);
                break;
            case Alerta:
                imgStatus.setImageResource(R.drawable.ic_alerta);
                break;
            case Erro:
                imgStatus.setImageResource(R.drawable.ic_erro);
                break;
        }
    }

    @Override
    public String getTabName() {
        return "Alertas do Pedido";
    }
}
