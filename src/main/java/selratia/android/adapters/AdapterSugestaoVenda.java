package selratia.android.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import selratia.android.Entity.Sugestao;
import selratia.android.R;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.UtilFuncoes;

/**
 * Sales suggestions of a client, one row per product: its last purchases, the client's stock
 * (typed by the user) and the suggested quantity, which can be changed and selected. The search
 * filter only changes the rows shown; listaSugestao keeps every suggestion and its selection.
 */
public class AdapterSugestaoVenda extends RecyclerView.Adapter<AdapterSugestaoVenda.ViewHolder> implements Filterable {

    public Context context;
    public List<Sugestao> listaSugestao;
    public List<Sugestao> listaExibida;
    public RecyclerView recyclerView;
    public int percentualEstoqueSugestao;
    public boolean utilizaEmbalagem;
    public boolean abaMixCliente;

    public AdapterSugestaoVenda(Context context, List<Sugestao> listaSugestao, RecyclerView recyclerView,
                                int percentualEstoqueSugestao, boolean utilizaEmbalagem) {
        this.context = context;
        this.listaSugestao = listaSugestao;
        this.listaExibida = new ArrayList<>(listaSugestao);
        this.recyclerView = recyclerView;
        this.percentualEstoqueSugestao = percentualEstoqueSugestao;
        this.utilizaEmbalagem = utilizaEmbalagem;
        for (Sugestao sugestao : listaSugestao)
            calcularSugestao(sugestao);
    }

    public void setAbaMixCliente(boolean abaMixCliente) {
        this.abaMixCliente = abaMixCliente;
    }

    /**
     * The average of the last purchases, increased by percentualEstoqueSugestao percent, less the
     * client's stock; never below 0. Purchases of 10, 20 and 30 with 10% and a stock of 5 give 17.
     */
    public final void calcularSugestao(Sugestao sugestao) {
        double total = 0;
        for (Integer quantidade : sugestao.quantidades)
            total += quantidade;
        double media = sugestao.quantidades.isEmpty() ? 0 : total / sugestao.quantidades.size();
        sugestao.sugestao = Math.max(0, (int) Math.ceil(media * (100 + percentualEstoqueSugestao) / 100) - sugestao.estoque);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_sugestao_venda, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sugestao sugestao = listaExibida.get(position);
        holder.sugestao = null;

        holder.txtDescricao.setText(sugestao.codProduto + " - " + sugestao.descricaoProduto);
        holder.txtFornecedor.setText(sugestao.fornecedor);
        holder.txtEmbalagem.setText(sugestao.embalagem);
        holder.txtEmbalagem.setVisibility(utilizaEmbalagem ? View.VISIBLE : View.GONE);

        StringBuilder historico = new StringBuilder();
        for (int i = 0; i < sugestao.quantidades.size() && i < sugestao.datas.size(); i++) {
            if (historico.length() > 0)
                historico.append("   ");
            historico.append(DateUtils.formatDate(sugestao.datas.get(i), "dd/MM/yyyy")).append(": ").append(sugestao.quantidades.get(i));
        }
        holder.txtHistorico.setText(historico);
        holder.edtEstoque.setText(String.valueOf(sugestao.estoque));
        holder.edtSugestao.setText(String.valueOf(sugestao.sugestao));
        holder.cbSelecionado.setChecked(sugestao.selecionado);

        holder.sugestao = sugestao;
    }

    @Override
    public int getItemCount() {
        return listaExibida.size();
    }

    /**
     * Keeps the suggestions whose product code, description or supplier contains the text,
     * ignoring case; an empty text shows them all.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence texto) {
                String busca = texto == null ? "" : texto.toString().toLowerCase(Locale.getDefault());
                List<Sugestao> encontradas = new ArrayList<>();
                for (Sugestao sugestao : listaSugestao) {
                    String campos = (sugestao.codProduto + " " + sugestao.descricaoProduto + " " + sugestao.fornecedor).toLowerCase(Locale.getDefault());
                    if (campos.contains(busca))
                        encontradas.add(sugestao);
                }
                FilterResults resultado = new FilterResults();
                resultado.values = encontradas;
                resultado.count = encontradas.size();
                return resultado;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence texto, FilterResults resultado) {
                listaExibida = (List<Sugestao>) resultado.values;
                notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            }
        };
    }

    /**
     * The watchers act on the suggestion bound to the row; it is null while the row is being
     * bound, so filling the fields changes nothing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public Sugestao sugestao;
        public TextView txtDescricao, txtFornecedor, txtEmbalagem, txtHistorico;
        public EditText edtEstoque, edtSugestao;
        public CheckBox cbSelecionado;

        public ViewHolder(View view) {
            super(view);
            txtDescricao = view.findViewById(R.id.txtDescricaoSugestao);
            txtFornecedor = view.findViewById(R.id.txtFornecedorSugestao);
            txtEmbalagem = view.findViewById(R.id.txtEmbalagemSugestao);
            txtHistorico = view.findViewById(R.id.txtHistoricoSugestao);
            edtEstoque = view.findViewById(R.id.edtEstoqueSugestao);
            edtSugestao = view.findViewById(R.id.edtQuantidadeSugestao);
            cbSelecionado = view.findViewById(R.id.cbSelecionadoSugestao);

            // A new stock gives a new suggested quantity.
            edtEstoque.addTextChangedListener(new Observador() {
                @Override
                public void afterTextChanged(Editable texto) {
                    if (sugestao == null)
                        return;
                    sugestao.estoque = UtilFuncoes.toInt(texto.toString());
                    calcularSugestao(sugestao);
                    Sugestao atual = sugestao;
                    sugestao = null;
                    edtSugestao.setText(String.valueOf(atual.sugestao));
                    sugestao = atual;
                }
            });
            edtSugestao.addTextChangedListener(new Observador() {
                @Override
                public void afterTextChanged(Editable texto) {
                    if (sugestao != null)
                        sugestao.sugestao = UtilFuncoes.toInt(texto.toString());
                }
            });
            cbSelecionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton botao, boolean marcado) {
                    if (sugestao != null)
                        sugestao.selecionado = marcado;
                }
            });
        }
    }

    public abstract static class Observador implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence texto, int inicio, int quantidade, int depois) {
        }

        @Override
        public void onTextChanged(CharSequence texto, int inicio, int antes, int quantidade) {
        }
    }
}
