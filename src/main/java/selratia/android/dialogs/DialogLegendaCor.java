/*
 * Lets the user view the legend colours of one TIPO_LEGENDA type and reset them to the defaults.
 * The legend data lives in static state on App: the dialog reads App.listaLegendaCorAtual,
 * narrowed to its type through App.getListaLegendaAtualPorTipo. The restore path clears that list
 * and reloads it through App. The close button notifies a listener picked at attach time, either
 * the host activity or the target fragment, and then dismisses the dialog.
 */
package selratia.android.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import selratia.android.App;
import selratia.android.R;
import selratia.android.adapters.AdapterSelecaoDeCorDeLegenda;
import selratia.android.model.TIPO_LEGENDA;

public class DialogLegendaCor extends DialogFragment implements View.OnClickListener {

    public TIPO_LEGENDA tipo;
    public ListView listViewListaDeLegendas;
    public Button buttonRestaurarCoresOriginais;
    public Button buttonFechar;
    public AdapterSelecaoDeCorDeLegenda adapterSelecaoDeCorDeLegenda;

    public DialogLegendaDismiss dialogLegendaDismiss;
    public interface DialogLegendaDismiss {
        void callbackDialogLegenda();
    }

    /**
     * Factory that stores the type in the fragment arguments, so it survives recreation and
     * onCreate can read it back under the same key.
     */
    public static DialogLegendaCor newInstance(TIPO_LEGENDA tipo) {
        Bundle args = new Bundle();

        args.putSerializable("TIPO_LEGENDA", tipo);

        DialogLegendaCor fragment = new DialogLegendaCor();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tipo stays null when the argument is missing, and is then passed as null to
        // App.getListaLegendaAtualPorTipo.
        if (getArguments() != null && getArguments().getSerializable("TIPO_LEGENDA") != null)
            this.tipo = (TIPO_LEGENDA) getArguments().getSerializable("TIPO_LEGENDA");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_selecao_de_cor_de_legenda, container, false);

        getDialog().setTitle("Legendas do Sistema");

        // When App has no current legend list yet, it is loaded from the defaults before
        // the adapter reads it.
        if (App.listaLegendaCorAtual == null)
            restaurarLegendas();

        listViewListaDeLegendas = view.findViewById(R.id.listViewListaDeLegendas);
        buttonRestaurarCoresOriginais = view.findViewById(R.id.buttonRestaurarCoresOriginais);
        buttonFechar = view.findViewById(R.id.buttonFechar);

        // The adapter is created only if App's current list is non-null. Otherwise the list view
        // shows nothing.
        if (App.listaLegendaCorAtual != null) {
            adapterSelecaoDeCorDeLegenda = new AdapterSelecaoDeCorDeLegenda(getContext(), App.getListaLegendaAtualPorTipo(tipo));
            listViewListaDeLegendas.setAdapter(adapterSelecaoDeCorDeLegenda);
        }

        buttonRestaurarCoresOriginais.setOnClickListener(this);
        buttonFechar.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity takes precedence: the target fragment becomes the listener only when
            // the activity does not implement DialogLegendaDismiss. With neither, the listener
            // stays null and closing only dismisses.
            if (activity instanceof DialogLegendaDismiss) {
                dialogLegendaDismiss = (DialogLegendaDismiss) activity;
            } else if (getTargetFragment() instanceof DialogLegendaDismiss) {
                dialogLegendaDismiss = (DialogLegendaDismiss) getTargetFragment();
            }


        } catch (ClassCastException e) {
            Log.e(DialogLegendaCor.class.getName(), e.toString());
        }
    }

    /**
     * Clears App's current list and this dialog's adapter reference, then calls
     * App.caregarLegendasDefault and App.restaurarLegendasDefault in that order. Callers check
     * App.listaLegendaCorAtual for null afterwards before they build a new adapter.
     */
    public final void restaurarLegendas() {
        App.listaLegendaCorAtual = null;
        adapterSelecaoDeCorDeLegenda = null;
        App.caregarLegendasDefault();
        App.restaurarLegendasDefault();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.buttonRestaurarCoresOriginais:
                restaurarLegendas();
                if (App.listaLegendaCorAtual != null) {
                    // A fresh adapter replaces the old one, so the list shows the reloaded colours
                    // for this dialog's type.
                    adapterSelecaoDeCorDeLegenda = new AdapterSelecaoDeCorDeLegenda(getContext(), App.getListaLegendaAtualPorTipo(tipo));
                    listViewListaDeLegendas.setAdapter(adapterSelecaoDeCorDeLegenda);
                }
                break;

            case R.id.buttonFechar:
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                if (dialogLegendaDismiss != null)
                    dialogLegendaDismiss.callbackDialogLegenda();

                this.dismiss();   // Fechar o DialogFragment
                break;
        }
    }
}
