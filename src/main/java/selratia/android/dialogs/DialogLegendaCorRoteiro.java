/*
 * Shows the legend colours of one TIPO_LEGENDA type as a list with a close button. Like
 * DialogLegendaCor, it reads the shared static list on App through
 * App.getListaLegendaAtualPorTipo. On close it calls back a listener chosen at attach time from
 * the host activity or the target fragment. Unlike DialogLegendaCor, it does not load the defaults
 * when opening, so while App.listaLegendaCorAtual is still null the list is shown empty.
 */
package selratia.android.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import selratia.android.App;
import selratia.android.R;
import selratia.android.adapters.AdapterSelecaoDeCorDeLegenda;
import selratia.android.model.TIPO_LEGENDA;

public class DialogLegendaCorRoteiro extends DialogFragment implements View.OnClickListener {

    public TIPO_LEGENDA tipo;

    public ListView listViewListaDeLegendas;
    public Button buttonFechar;
    public AdapterSelecaoDeCorDeLegenda adapterSelecaoDeCorDeLegenda;

    public DialogLegendaDismiss dialogLegendaDismiss;
    public interface DialogLegendaDismiss {
        void callbackDialogLegenda();
    }

    /**
     * Stores the type as a Serializable argument; onCreate reads it back under the same
     * TIPO_LEGENDA key, so the two keys must match.
     */
    public static DialogLegendaCorRoteiro newInstance(TIPO_LEGENDA tipo) {
        Bundle args = new Bundle();

        args.putSerializable("TIPO_LEGENDA", tipo);

        DialogLegendaCorRoteiro fragment = new DialogLegendaCorRoteiro();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments or a stored type, tipo stays null and is passed as null when the
        // adapter is built.
        if (getArguments() != null && getArguments().getSerializable("TIPO_LEGENDA") != null)
            this.tipo = (TIPO_LEGENDA) getArguments().getSerializable("TIPO_LEGENDA");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_selecao_cor_roteiro, container, false);

        getDialog().setTitle("Legenda das Cores do Sistema");

        listViewListaDeLegendas = view.findViewById(R.id.listViewListaDeLegendas);
        buttonFechar = view.findViewById(R.id.buttonFechar);

        // No adapter is set when App has no current list, which leaves the ListView empty instead
        // of loading the defaults here.
        if (App.listaLegendaCorAtual != null) {
            adapterSelecaoDeCorDeLegenda = new AdapterSelecaoDeCorDeLegenda(getContext(), App.getListaLegendaAtualPorTipo(tipo));
            listViewListaDeLegendas.setAdapter(adapterSelecaoDeCorDeLegenda);
        }

        buttonFechar.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity wins over the target fragment; when neither implements the interface,
            // dialogLegendaDismiss stays null and closing only dismisses.
            if (activity instanceof DialogLegendaDismiss) {
                dialogLegendaDismiss = (DialogLegendaDismiss) activity;
            } else if (getTargetFragment() instanceof DialogLegendaDismiss) {
                dialogLegendaDismiss = (DialogLegendaDismiss) getTargetFragment();
            }


        } catch (ClassCastException e) {
            // Logs under DialogLegendaCor's class name, so entries from both dialogs share one
            // tag.
            Log.e(DialogLegendaCor.class.getName(), e.toString());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buttonFechar:
                // The listener runs before dismiss, while the dialog is still attached.
                if (dialogLegendaDismiss != null)
                    dialogLegendaDismiss.callbackDialogLegenda();

                this.dismiss();   // Fechar o DialogFragment
                break;


            case R.id.buttonRestaurarCoresOriginais:
                AlertDialog.Builder alertaRestaurarCores = new AlertDialog.Builder(getContext());
                alertaRestaurarCores.setIconAttribute(android.R.attr.alertDialogIcon);
                alertaRestaurarCores.setTitle(this.getContext().getString(R.string.atencao));
                alertaRestaurarCores.setMessage("Tem certeza que deseja restaurar TODAS as cores de legenda?" + "\n\n" +
                        "Você perderá todas as suas personalizações.");
                alertaRestaurarCores.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.listaLegendaCorAtual = null;
                        adapterSelecaoDeCorDeLegenda = null;
                        App.caregarLegendasDefault();
                        App.restaurarLegendasDefault();

                        adapterSelecaoDeCorDeLegenda = new AdapterSelecaoDeCorDeLegenda(getContext(), App.getListaLegendaAtualPorTipo(tipo));
                        listViewListaDeLegendas.setAdapter(adapterSelecaoDeCorDeLegenda);
                        adapterSelecaoDeCorDeLegenda.notifyDataSetChanged();
                    }
                });
                alertaRestaurarCores.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertaRestaurarCores.create().show();
                break;
        }
    }
}
