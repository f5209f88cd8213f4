/*
 * RecyclerView adapter listing the prize products of a gift policy, one row each showing "code -
 * description" and "Qtd: " with the quantity.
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

public class AdapterProdutosBrindeex extends RecyclerView.Adapter<AdapterProdutosBrindeex.ViewHolder> {

	public LayoutInflater layoutInflater;
	public List<PoliticaBrindeex.PoliticaBrindeexPremio> mBrindesPremio;
	public Context context;

	public AdapterProdutosBrindeex(Context context, List<PoliticaBrindeex.PoliticaBrindeexPremio> data) {
		// Inflater built once from the context and reused by onCreateViewHolder.
		this.layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.mBrindesPremio = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = layoutInflater.inflate(R.layout.adapter_premios_brindeex, parent, false);
		return new ViewHolder(view);
	}

	//associa os dados recebidos(@bind) à exibição em nossa lista
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		PoliticaBrindeex.PoliticaBrindeexPremio politicaBrindeexPremio = mBrindesPremio.get(position);

		// Example: product code 123 with description "Caneta" shows "123 - Caneta".
		holder.txtDescricao.setText(String.valueOf(politicaBrindeexPremio.getCodProd()) + " - " + politicaBrindeexPremio.getDescricaoProd());
		holder.txtQuantidade.setText("Qtd: " + politicaBrindeexPremio.getQt());
	}

	//segundo método obrigatório, para retornar o tamanho de nossa lista.
	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so the adapter can be created before its data exists.
		return mBrindesPremio == null ? 0 : mBrindesPremio.size();
	}


	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView txtDescricao;
		public TextView txtQuantidade;

		public ViewHolder(View itemView) {
			super(itemView);
			// The two labels are looked up once per created holder and reused on every bind.
			txtDescricao = itemView.findViewById(R.id._adapter_desconto_progressivo_descricao);
			txtQuantidade = itemView.findViewById(R.id.lblQuantidade);
		}
	}
}
