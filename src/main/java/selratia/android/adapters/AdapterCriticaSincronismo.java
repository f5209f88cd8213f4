/*
 * RecyclerView adapter that shows sync results (críticas), with the client name, order number,
 * critique number, a coloured type label and all detail descriptions joined into one text. Each
 * view reference is null-checked, so layouts that lack one of the ids still bind. When each view
 * holder is created it captures the label's layout colours, so types that use the default colour
 * reset any colour left by an earlier binding of a recycled row.
 */
package selratia.android.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.Entity.Critica;
import selratia.android.R;

public class AdapterCriticaSincronismo extends RecyclerView.Adapter<AdapterCriticaSincronismo.ViewHolder> {

    public LayoutInflater layoutInflater;
    public List<Critica> criticas;
    public Context context;

    public AdapterCriticaSincronismo(Context context, List<Critica> criticas) {

        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.criticas = criticas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_critica_pedido_detalhes_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Critica critica = criticas.get(position);
        // Views missing from the inflated layout are null in the holder and are simply skipped.
        if (holder.textViewNomeCliente != null) {
            holder.textViewNomeCliente.setText(critica.getNomeCliente());
        }

        if (holder.txtNumPedido != null) {
            holder.txtNumPedido.setText(Long.toString(critica.getNumPedido()));
        }

        if (holder.txtNumCritica != null) {
            holder.txtNumCritica.setText(Long.toString(critica.getNumCritica()));
        }

        if (holder.txtTipo != null) {
            // Every type sets its own label. AguardandoAssinatura and FalhaNoWebService use the
            // layout's default color.
            switch (critica.getTipo()) {
                case Alerta:
                    holder.txtTipo.setTextColor(Color.parseColor("#FF8C00"));
                    holder.txtTipo.setText("Alerta");
                    break;
                case Erro:
                    holder.txtTipo.setTextColor(Color.RED);
                    holder.txtTipo.setText("Erro");
                    break;
                case Cancelado:
                    holder.txtTipo.setTextColor(Color.RED);
                    holder.txtTipo.setText("Cancelado");
                    break;
                case Sucesso:
                    holder.txtTipo.setTextColor(Color.GREEN);
                    holder.txtTipo.setText("Sucesso");
                    break;
                case AguardandoAutorizacaoPreco:
                    // If the colour lookup throws, the error is logged and the label text is still
                    // set, but the colour stays whatever the recycled row had before.
                    try {
                        holder.txtTipo.setTextColor(context.getResources().getColor(R.color.brown));
                    } catch (Exception ex) {
                        Log.e("AdapterCriticaSincronis", ex.getMessage() != null ? ex.getMessage() : "onBindViewHolder");
                    }
                    holder.txtTipo.setText("Aguardando Autorização");
                    break;
                case AutorizacaoPrecoAceita:
                    holder.txtTipo.setTextColor(Color.GREEN);
                    holder.txtTipo.setText("Autorização Aceita");
                    break;
                case AutorizacaoPrecoNegada:
                    holder.txtTipo.setTextColor(Color.RED);
                    holder.txtTipo.setText("Autorização Rejeitada");
                    break;
                case AguardandoAssinatura:
                    // Restoring the captured colours matters because a recycled holder may still
                    // show red or green from an earlier binding.
                    holder.txtTipo.setTextColor(holder.corTipoPadrao);
                    holder.txtTipo.setText("Aguardando Assinatura");
                    break;
                case FalhaNoWebService:
                    holder.txtTipo.setTextColor(holder.corTipoPadrao);
                    holder.txtTipo.setText("Falha no Web Service");
                    break;
            }
        }

        if (holder.txtCriticaDetalhes != null) {
            StringBuilder descricaoCriticas = new StringBuilder();
            // Each description is followed by a blank line, so "A" and "B" give "A\n\nB\n\n". An
            // empty detail list gives empty text.
            for (Critica.DetalheCritica detalhe : critica.getItens()) {
                descricaoCriticas.append(detalhe.getDescricao() + "\n\n");
            }
            holder.txtCriticaDetalhes.setText(descricaoCriticas.toString());
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return criticas == null ? 0 : criticas.size();
    }


    public class ViewHolder
            extends RecyclerView.ViewHolder {
        public TextView textViewNomeCliente;
        public TextView txtNumCritica;
        public TextView txtNumPedido;
        public TextView txtCriticaDetalhes;
        public TextView txtTipo;
        private ColorStateList corTipoPadrao;

        public ViewHolder(View criticaView) {
            super(criticaView);
            textViewNomeCliente = (TextView) criticaView
                    .findViewById(R.id.textViewNomeCliente);
            txtNumPedido = (TextView) criticaView
                    .findViewById(R.id.txtNumPedido);
            txtNumCritica = (TextView) criticaView
                    .findViewById(R.id.txtNumCritica);
            txtTipo = (TextView) criticaView
                    .findViewById(R.id.txtTipo);
            // Captured right after inflation, before any binding, so it holds the colours from the
            // XML layout. It is null when the layout has no type label.
            corTipoPadrao = txtTipo != null ? txtTipo.getTextColors() : null;
            txtCriticaDetalhes = (TextView) criticaView.findViewById(R.id.txtCriticaDetalhes);
        }
    }
}
