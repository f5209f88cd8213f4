/*
 * Shows a read-only list of legend entries (icon, title, description and an optional title colour)
 * for the legend type passed as the int argument TIPO_LEGENDA. onCreateView loads the entries from
 * CadastroLegenda into the legendas field, and the inner adapter reads that field directly for its
 * count and its rows. When no list comes back, an alert is shown and the dialog is dismissed. The
 * view is still built and returned in that case, with an adapter that reports zero rows.
 */
package selratia.android.dialogs;

import android.graphics.Color;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selratia.android.R;
import selratia.android.model.Legenda;
import selratia.android.utilities.CadastroLegenda;
import selratia.android.utilities.DividerItemDecoration;

public class DialogLegenda extends AppCompatDialogFragment {

    public RecyclerView recyclerView;
    public List<Legenda> legendas;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must carry the TIPO_LEGENDA int; the result is kept in a field because
        // AdapterLegenda reads it on every bind.
        legendas = CadastroLegenda.obterLegendas(getArguments().getInt("TIPO_LEGENDA"));
        if (legendas == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Legendas");
            builder.setMessage("Não foi possível carregar as legendas desse tipo");
            builder.setCancelable(true);

            // The alert is a separate dialog built on the context and shown on its own, so it is
            // not tied to this fragment's dismissal.
            builder.create().show();

            this.dismiss();
        }

        getDialog().setTitle("Legendas");

        View view = inflater.inflate(R.layout.dialog_legenda, container, false);

        recyclerView = view.findViewById(R.id.recycler_view_legenda);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Draws a divider between the vertically stacked rows.
        DividerItemDecoration dividerItem = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItem);

        AdapterLegenda adapter = new AdapterLegenda();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public class AdapterLegenda extends RecyclerView.Adapter<AdapterLegenda.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_legenda, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows map one-to-one to legendas by adapter position.
            Legenda legenda = legendas.get(position);

            // Icone
            if (legenda.getIdIcone() != 0)
                holder.ivLegenda.setImageDrawable(ContextCompat.getDrawable(getContext(), legenda.getIdIcone()));

            // Titulo
            holder.tvTitulo.setText(legenda.getTitulo());

            // Descricao
            holder.tvDescricao.setText(legenda.getDescricao());

            // The colour is applied only to a non-empty string; Color.parseColor accepts forms
            // such as #RRGGBB and throws IllegalArgumentException for a format it does not know.
            if (legenda.getCor() != null && !"".equals(legenda.getCor())) {

                int cor = Color.parseColor(legenda.getCor());
                holder.tvTitulo.setTextColor(cor);
            }

        }

        @Override
        public int getItemCount() {
            // Null-safe count: when the lookup returned null, the recycler gets 0 rows and never
            // calls onBindViewHolder.
            return legendas == null ? 0 : legendas.size();
        }

        /**
         * Looks up the three row views once per inflated row, so binding does not search the view
         * hierarchy again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivLegenda;
            public TextView tvTitulo;
            public TextView tvDescricao;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                ivLegenda = itemView.findViewById(R.id.legenda_icone);
                tvTitulo = itemView.findViewById(R.id.legenda_titulo);
                tvDescricao = itemView.findViewById(R.id.legenda_descricao);
            }
        }
    }
}
