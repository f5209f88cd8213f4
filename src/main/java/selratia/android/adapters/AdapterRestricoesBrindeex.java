/*
 * Lists the restrictions attached to a gift policy in a RecyclerView, one row per PoliticaBrindeex
 * restriction. Each bound row shows a code, the validation kind and the restriction type, with the
 * last two translated from short codes by getValidacao and getTipo, plus the type's description.
 */
package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.R;

public class AdapterRestricoesBrindeex extends RecyclerView.Adapter<AdapterRestricoesBrindeex.ViewHolder> {

    public List<PoliticaBrindeex.PoliticaBrindeexRestricoes> mBrindesRestricoes;
    public LayoutInflater layoutInflater;
    public Context context;

    /**
     * The list is kept by reference, not copied; a null list is allowed and yields zero rows.
     */
    public AdapterRestricoesBrindeex(Context context, List<PoliticaBrindeex.PoliticaBrindeexRestricoes> mBrindesRestricoes) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.mBrindesRestricoes = mBrindesRestricoes;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.consulta_politicascom_brindeex_restricoes_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PoliticaBrindeex.PoliticaBrindeexRestricoes brindeRestricoes = mBrindesRestricoes.get(position);

        String codigoA;

        // The codigoA value is used when non-blank; a null or whitespace-only value (e.g. "  ")
        // falls back to getCodigo() as text.
        if(brindeRestricoes.getCodigoA() != null && !brindeRestricoes.getCodigoA().trim().isEmpty()){
            codigoA = brindeRestricoes.getCodigoA();
        }else{
            codigoA = String.valueOf(brindeRestricoes.getCodigo());
        }

        holder.txtCodigo.setText("Código: " + codigoA);
        holder.txtValidacao.setText(getValidacao(brindeRestricoes.getValidacao()));
        holder.txtTipo.setText("Tipo: " + getTipo(brindeRestricoes.getTipo()));
        holder.txtDescricao.setText("Descrição: " + brindeRestricoes.getDescricaoTipo());
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null, so an adapter built before data arrives renders empty.
        return (mBrindesRestricoes == null) ? 0 : mBrindesRestricoes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtValidacao, txtTipo, txtCodigo, txtDescricao;

        public ViewHolder(View itemView) {
            super(itemView);

            txtValidacao = (TextView) itemView.findViewById(R.id.txtValidacaoItem);
            txtTipo = (TextView) itemView.findViewById(R.id.txtTipoItem);
            txtCodigo = (TextView) itemView.findViewById(R.id.txtCodigoItem);
            txtDescricao = (TextView) itemView.findViewById(R.id.txtDescricaoItem);

        }

    }

    /**
     * Maps a restriction type code to its label, e.g. "RC" to "Rede de Clientes"; any unlisted
     * code yields the no-restriction message. tipo must be non-null, since switching on a null
     * String throws NullPointerException.
     */
    public String getTipo(String tipo){

        switch (tipo){
            case "P":
                return "Praça";
            case "R":
                return "Região";
            case "RC":
                return "Rede de Clientes";
            case "CP":
                return "Cliente Principal";
            case "RA":
                return "Ramo de Atividade";
            case "C":
                return "Cliente";
            case "CL":
                return "Classe";
            case "F":
                return "Filial";
            default: return "Nenhuma restrição para esse brinde";
        }

    }

    /**
     * Same scheme for the validation code: "E" gives Exclusividade, "P" gives Proibição, and
     * anything else gives the no-restriction message; null is not accepted by the switch.
     */
    public String getValidacao(String validacao){
        switch (validacao){
            case "E":
                return "Exclusividade";
            case "P":
                return "Proibição";
            default: return "Nenhuma restrição para esse brinde";
        }
    }

}
