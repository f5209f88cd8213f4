/*
 * Shows legend entries (icon and title only) for an int legend type inside an AlertDialog with an
 * OK button. onCreateDialog builds the whole dialog. It loads the entries from CadastroLegenda
 * into the legendas field, inflates the recycler layout without a parent and hands it to the
 * builder with setView. The inner adapter reads legendas directly for its row count and its rows.
 */
package selratia.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selratia.android.R;
import selratia.android.model.Legenda;
import selratia.android.utilities.CadastroLegenda;

public class DialogLegendaNew extends AppCompatDialogFragment {

    public RecyclerView recyclerView;
    public List<Legenda> legendas;

    public DialogLegendaNew() {
    }

    /**
     * tipoLegenda is boxed to Integer by putSerializable, and Bundle.getInt in onCreateDialog
     * reads that boxed value back under the same key.
     */
    public static DialogLegendaNew newInstance(int tipoLegenda) {
        Bundle args = new Bundle();

        args.putSerializable("TIPO_LEGENDA", tipoLegenda);

        DialogLegendaNew fragment = new DialogLegendaNew();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Legendas");
        // The listener is empty because tapping an AlertDialog button already closes the dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        // Buscar as legendas
        legendas = CadastroLegenda.obterLegendas(getArguments().getInt("TIPO_LEGENDA"));


        // Construir o recycler
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_legenda, null, false);

        recyclerView = view.findViewById(R.id.recycler_view_legenda);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        AdapterLegenda adapter = new AdapterLegenda();
        recyclerView.setAdapter(adapter);


        // The view was inflated with a null parent because the AlertDialog becomes its container
        // through setView.
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog in the DialogFragment lifecycle, so the style is set
        // before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyAlertDialogStyle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public class AdapterLegenda extends RecyclerView.Adapter<AdapterLegenda.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_legenda_new, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // getIdIcone() is passed straight to ContextCompat.getDrawable with no zero check, and
            // that call throws Resources.NotFoundException for an id it cannot find.
            Legenda legenda = legendas.get(position);

            // Icone
            holder.ivLegenda.setImageDrawable(ContextCompat.getDrawable(getContext(), legenda.getIdIcone()));

            // Titulo
            holder.tvTitulo.setText(legenda.getTitulo());
        }

        @Override
        public int getItemCount() {
            // The count comes from legendas as loaded in onCreateDialog, which happens before the
            // recycler asks for it.
            return legendas.size();
        }

        /**
         * Holds the icon and title views of one row, looked up once when the row is inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivLegenda;
            public TextView tvTitulo;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                ivLegenda = itemView.findViewById(R.id.legenda_icone);
                tvTitulo = itemView.findViewById(R.id.legenda_titulo);
            }
        }
    }
}
