/*
 * Lets the user pick a financing condition for the current order and previews its installments.
 * setDados must be called before the dialog is shown, because onCreateView closes the dialog when
 * no list was supplied. carregarDados puts a placeholder first in that list, binds the list to the
 * spinner, and wires the spinner and both buttons. Choosing an entry rebuilds the installment
 * rows, confirming copies the chosen code into the order held by App, and cancelling asks first
 * only when the order has no condition yet.
 */
package selratia.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.SuppliParamFat;
import selratia.android.R;
import selratia.android.adapters.AdapterConfiguracaoSupplierCard;

public class DialogConfiguracaoSupplierCard extends AppCompatDialogFragment {
    AdapterConfiguracaoSupplierCard adapterSupplierCard;
    GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SearchView searchView;
    Button btCancelar;
    Button btConfirmar;
    List<SuppliParamFat> item;
    Spinner spCondPgto;
    /**
     * Milliseconds; this is both the window length checked by contadorBusca and the delay between
     * its repeated runs.
     */
    public int tempoPesquisa = 100;
    /**
     * Start of that window. It must be set before contadorBusca runs, since run dereferences it.
     */
    public Date offSetPesquisa;

    public boolean rodandoBusca = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setDados(List<SuppliParamFat> item) {
        this.item = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ADJUST_PAN moves the window up when the keyboard opens instead of resizing it, so the
        // list and buttons keep their size.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View v = inflater.inflate(R.layout.dialog_supllycard, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_lista_parcelas);
        searchView = (SearchView) v.findViewById(R.id.sv_textbusca);
        btConfirmar = (Button) v.findViewById(R.id.bt_conf_paramfat);
        btCancelar = (Button) v.findViewById(R.id.bt_cancel_paramfat);
        spCondPgto = (Spinner) v.findViewById(R.id.sp_condicao_paramfat);
        // Recreated by the system, the dialog has no conditions (only setDados gives them): it
        // closes.
        if (item == null)
            dismiss();
        else
            carregarDados(item);
        return v;
    }


    /**
     * Works on the caller's list in place, so that list must support add. Every later position
     * (the spinner, item.get, the preselection loop) counts the inserted placeholder.
     */
    public void carregarDados(final List<SuppliParamFat> item) {

        try {
            // Primeira opção do spinner: nenhuma condição selecionada
            SuppliParamFat s = new SuppliParamFat();
            {
                // onItemSelected never reads this plano, because position 0 is handled by keeping
                // plano at 0.
                s.setPlano(-1);
            }
            ;
            item.add(0, s);
            ArrayAdapter<SuppliParamFat> spinnerArrayAdapterSetor = new ArrayAdapter<SuppliParamFat>(getActivity(), android.R.layout.simple_spinner_item, item);
            ;
            spinnerArrayAdapterSetor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCondPgto.setAdapter(spinnerArrayAdapterSetor);
            spCondPgto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    List<AdapterConfiguracaoSupplierCard.Item> list = new ArrayList<AdapterConfiguracaoSupplierCard.Item>();
                    int plano = 0;
                    int qtdiai = 0;
                    // Position 0 leaves plano and qtdiai at 0, so the loop below adds no rows and
                    // the new adapter shows an empty list.
                    if (position != 0) {
                        plano = item.get(position).getPlano();
                        qtdiai = item.get(position).getQtDiasVencParcela1();
                    }

                    SimpleDateFormat iso8601Format = new SimpleDateFormat("dd/MM/yyyy");
                    Calendar c = Calendar.getInstance();
                    // Dates accumulate from today. With plano 3 and qtdiai 30, the rows are 1 at
                    // today+30, 2 at today+60 and 3 at today+90. Calendar.add rolls months and
                    // years over as needed.
                    for (int i = 0; i < plano; i++) {
                        c.add(Calendar.DATE, qtdiai);
                        list.add(new AdapterConfiguracaoSupplierCard.Item(i + 1, iso8601Format.format(c.getTime())));
                    }
                    recyclerView.setScrollContainer(false);
                    recyclerView.setLayoutManager(layoutManager);
                    adapterSupplierCard = new AdapterConfiguracaoSupplierCard(getActivity(), list);
                    recyclerView.setAdapter(adapterSupplierCard);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            layoutManager = new GridLayoutManager(getActivity(), 1);
            btConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Index 0 is the placeholder and -1 means no selection, so only a real
                    // condition passes.
                    if (spCondPgto.getSelectedItemPosition() > 0) {
                        SuppliParamFat s = (SuppliParamFat) spCondPgto.getSelectedItem();
                        // Only the condition code is stored on the order; the installment preview
                        // is not kept.
                        App.getPedido().setCondFinac(s.getCondFinanc());



                        dismiss();
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                        dialog.setTitle(getString(R.string.aviso));
                        dialog.setMessage("Selecione uma condição válida.");
                        dialog.setNeutralButton("OK", null);
                        dialog.create().show();
                    }

                }
            });

            btCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A null condition means nothing has been confirmed for this order, so leaving
                    // needs explicit consent. When a condition is already set, cancelling just
                    // closes the dialog and keeps it.
                    if (App.getPedido().getCondFinac() == null) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                        dialog.setTitle(getString(R.string.aviso));
                        dialog.setMessage("Deseja realmente cancelar? \n\n" +
                                "Se não for informada uma condição de financiamento não será possível gravar o pedido com esta cobrança! ");
                        dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();

                            }
                        });
                        dialog.setNegativeButton("Não", null);
                        dialog.create().show();
                    } else {
                        dismiss();
                    }
                }
            });
            // Preselects the entry matching the order's current condition, so reopening the dialog
            // shows it. The first match wins, and with no match the placeholder stays selected.
            if (App.getPedido().getCondFinac()!=null) {
                for (int i = 0; i < spCondPgto.getCount(); i++) {
                    String codfinanc = ((SuppliParamFat) spCondPgto.getItemAtPosition(i)).getCondFinanc();

                    if (codfinanc!=null && codfinanc.equals(App.getPedido().getCondFinac())) {


                        spCondPgto.setSelection(i);
                        break;

                    }
                }
            }

        } catch (Exception e) {
        }
    }

    private Handler handler = new Handler();
    /**
     * Each run sets rodandoBusca. Once more than tempoPesquisa ms have passed since
     * offSetPesquisa, it clears the flag and stops; otherwise it reposts itself tempoPesquisa ms
     * later. For example, with offSetPesquisa at 1000 ms and tempoPesquisa 100, a run at 1050
     * reposts, and a run at 1150 stops because 1100 < 1150.
     */
    private Runnable contadorBusca = new Runnable() {
        @Override
        public void run() {
            Calendar c = Calendar.getInstance();
            rodandoBusca = true;
            if (offSetPesquisa.getTime() + tempoPesquisa < c.getTimeInMillis()) {
                // removeCallbacks drops any copy of this runnable still queued, so no later run
                // sets the flag again.
                handler.removeCallbacks(contadorBusca);
                rodandoBusca = false;
            } else {
                handler.postDelayed(this, tempoPesquisa);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

}
