package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.ArrayList;

import selratia.android.BLL.Indenizacoes;
import selratia.android.Entity.IndenizacaoItem;

public class ActIndenizacaoProduto extends ListActivity {

	// ADAPTADOR DA LISTAVIEW
	private ProdutoAdapter adapterProduto;
	// IMANIPULACAOUTILITIES
	private IndenizacaoManipulacaoUtilities oActIndenizacaoUtilities;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Session state is restored before anything on this screen reads App.getIndenizacao().
		App.restoreInstanceData(savedInstanceState, this); // RECUPERA O OBJETO
															// USUARIO

		// APLICA LAYOUT
		setContentView(R.layout.indenizacao_produto);	

		// IMANIPULACAOUTILITIES
		oActIndenizacaoUtilities = new IndenizacaoManipulacaoUtilities(this);
	}

	@Override
	protected void onResume() {
		// The adapter is rebuilt from the current item list on every resume, so items changed
		// while another screen was in front show up here.
		BindDataAdapter(App.getIndenizacao().getItens()); // INFORMA OS DADOS
															// DA LISTA E O
															// LAYOUT
		super.onResume();
	}

	/**
	 * Evento acionado quando o botão BACK é pressionado
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so Back does not close this screen by itself; CancelarIndenizacao
		// decides what happens.
		oActIndenizacaoUtilities.CancelarIndenizacao();
	}

	/**
	 * Informa os dados da lista e o layout que será utilizado
	 * 
	 * @param itens
	 */
	private void BindDataAdapter(ArrayList<IndenizacaoItem> itens) {
		// CRIA UM NOVO ADAPTER
		adapterProduto = new ProdutoAdapter(this,
				R.layout.indenizacao_produto_row, itens);

		setListAdapter(adapterProduto);
	}

	/**
	 * Click LongClick de cada Item da lista Remove o item selecionado
	 * 
	 * @param pCodigoItem
	 */
	private void RemoverItem(final int pCodigoItem) {
		// CRIA E EXIBE UM DIALOGO DE MENSAGEM
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setCancelable(false) means the dialog can only be closed through Sim or Não.
		builder.setMessage("Deseja excluir o produto selecionado?")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton("Não", null)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								Indenizacoes oItemsBLL = new Indenizacoes();							
								for (IndenizacaoItem oItem : App.getIndenizacao().getItens()) 
								{
									// Only the first item with a matching code is removed; the
									// loop stops right after it.
									if (oItem.getCodigo() == pCodigoItem) 
									{
										oItemsBLL.RemoverItem(App.getIndenizacao(), oItem);
										break;
									}
								}
								oItemsBLL.Dispose();			
								// The list is rebound after the removal so the deleted row
								// disappears.
								BindDataAdapter(App.getIndenizacao().getItens());
							}
						}).setTitle("Confirmação");

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Evento de Salvar o estado da Instancia Recebe como parametro o estado
	 * salvo da instancia
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	// /////////////////////////////////////////////////////
	// ProdutoAdapter
	// /////////////////////////////////////////////////////
	/**
	 * Adaptador para carregar o layout especifico de cada item da tabela
	 */
	private class ProdutoAdapter extends ArrayAdapterMaxima<IndenizacaoItem> {

		public ProdutoAdapter(Context context, int textViewResourceId,
				ArrayList<IndenizacaoItem> itens) {
			super(context, textViewResourceId, itens);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.indenizacao_produto_row, null);
			}

			// INICIALIZA O OBJETO
			final IndenizacaoItem oItem = items.get(position);
			// CAIXA DE TEXTOS DE ACORDO COM A APRESENTACAO DO LAYOUT
			TextView txtCodigo = (TextView) v.findViewById(R.id.txtCodProduto);
			TextView txtNome = (TextView) v.findViewById(R.id.txtNomeProduto);
			TextView txtValorTabela = (TextView) v.findViewById(R.id.txtValorTabela);
			TextView txtQuantidade = (TextView) v.findViewById(R.id.txtQuantidade);
			TextView txtPercIndeniz = (TextView) v.findViewById(R.id.txtPercIndeniz);
			TextView txtValorIndeniz = (TextView) v.findViewById(R.id.txtValorIndeniz);
			TextView txtValorTotal = (TextView) v.findViewById(R.id.txtValorTotal);						

			// Each field is null-checked so the row layout may leave any of them out.
			if (txtCodigo != null) {
				// "%,d" groups digits using the default locale, e.g. 12345 as "12,345".
				txtCodigo.setText(String.format("%,d", oItem.getCodigo()));
			}
			if (txtNome != null) {
				txtNome.setText(oItem.getDescricao());
			}
			if (txtValorTabela != null) {
				txtValorTabela.setText(App.currencyFormat.format(oItem
						.getPrecoVenda()));
			}
			if (txtValorIndeniz != null) {
				txtValorIndeniz.setText(App.currencyFormat.format(oItem
						.getValorIndenizacao()));
			}
			if (txtPercIndeniz != null) {
				// The percentage is held as a fraction: 0.125 shows as "12.50% ".
				txtPercIndeniz.setText(String.format("%.2f%% ", (oItem
						.getPercentualIndenizacao() * 100)));
			}
			if (txtQuantidade != null) {
				txtQuantidade.setText(Double.toString(oItem.getQuantidade()));
			}
			// Row total is quantity times unit indemnity, e.g. 3 × 10.00 = 30.00.
			if (txtValorTotal != null) {
				txtValorTotal.setText(App.currencyFormat.format(oItem
						.getQuantidade() * oItem.getValorIndenizacao()));
			}

			// Listeners are reattached on every call because a recycled row may now show another
			// item.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					oActIndenizacaoUtilities.AbrirPopUpDetalhes(oItem.getCodigo());
				}
			});

			v.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					RemoverItem(oItem.getCodigo());
					return true;
				}
			});
			return v;
		}	
	}
}
