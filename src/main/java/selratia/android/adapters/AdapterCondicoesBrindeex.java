/*
 * Lists the validation conditions of a gift policy in a RecyclerView. Each row shows a label
 * translated from the condition's type code, its code, a label for its value type, and its minimum
 * and maximum formatted with App.numFormatDecimals. A null list shows no rows.
 */
package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.R;

public class AdapterCondicoesBrindeex extends RecyclerView.Adapter<AdapterCondicoesBrindeex.ViewHolder> {
    public LayoutInflater layoutInflater;
    public List<PoliticaBrindeex.PoliticaBrindeexValidacoes> mBrindesValidacoes;
    public Context context;

    public AdapterCondicoesBrindeex(Context context, List<PoliticaBrindeex.PoliticaBrindeexValidacoes> mBrindesValidacoes) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.mBrindesValidacoes = mBrindesValidacoes;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTipo;
        public TextView txtCodigo;
        public TextView txtTipoValor;
        public TextView txtVlMin;
        public TextView txtVlMax;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtTipo = itemView.findViewById(R.id.txtTipo);
            this.txtCodigo = itemView.findViewById(R.id.txtCodigo);
            this.txtTipoValor = itemView.findViewById(R.id.txtTipoValor);
            this.txtVlMin = itemView.findViewById(R.id.vlMin);
            this.txtVlMax = itemView.findViewById(R.id.vlMax);
        }
    }

    @NonNull
    @Override
    public AdapterCondicoesBrindeex.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.layoutInflater.inflate(R.layout.consulta_politicascom_brindeex_validacoes_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterCondicoesBrindeex.ViewHolder holder, int position) {
        PoliticaBrindeex.PoliticaBrindeexValidacoes brindesValidacoes = this.mBrindesValidacoes.get(position);

        // Every field is written on each bind, so recycled rows never keep text from an earlier
        // condition.
        holder.txtTipo.setText(getTipo(brindesValidacoes.getTipo()));
        holder.txtCodigo.setText(String.valueOf(brindesValidacoes.getCodigo()));
        holder.txtTipoValor.setText(getTipoValor(brindesValidacoes.getTipoValor()));
        holder.txtVlMin.setText(App.numFormatDecimals.format(brindesValidacoes.getVlMin()));
        holder.txtVlMax.setText(App.numFormatDecimals.format(brindesValidacoes.getVlMax()));
    }

    @Override
    public int getItemCount() {
        // Reports zero rows for a null list, so the adapter can be attached before the conditions
        // are loaded.
        return (this.mBrindesValidacoes == null ? 0 : this.mBrindesValidacoes.size());
    }

    /**
     * Maps type codes to labels that end in ": ", so the code shown next to them reads as a
     * continuation. For example, "GP" gives "Grupo de Produtos: ". Any code not listed gets the
     * no-validation message.
     */
    public final String getTipo(String tipo) {
        switch (tipo) {
            case "D":
                return "Departamento: ";
            case "F":
                return "Fornecedor: ";
            case "GP":
                return "Grupo de Produtos: ";
            case "P":
                return "Produto: ";
            case "PE":
                return "Peso Total: ";
            case "PP":
                return "Produto Principal: ";
            case "QT":
                return "Quantidade Total: ";
            case "S":
                return "Seção: ";
            case "VL":
                return "Valor Total: ";
            default:
                return "Nenhuma validação para esse brinde";
        }
    }

    /**
     * Only "PE", "QT" and "VL" have labels. Any other value type, for example "D", shows "Tipo não
     * definido".
     */
    public String getTipoValor(String tipoValor) {
        switch (tipoValor) {
            case "PE":
                return "Peso Total";
            case "QT":
                return "Quantidade Total";
            case "VL":
                return "Valor Total";
            default:
                return "Tipo não definido";
        }
    }
}
