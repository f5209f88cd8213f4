/*
 * Shows the products of the current order (App.getPedido()) as a list, one row per product with
 * its code, description, package, prices, discount, quantity, total and an optional barcode. A
 * listener registered on the order keeps the list in step: a full refresh rebinds a new adapter,
 * and any other change only notifies the current one. A tap opens the product detail popup through
 * PedidoProdutosUtilities, and a long press asks for confirmation before removing the item through
 * the Pedidos business class. Back presses and activity results go to PedidoManipulacaoUtilities
 * or PedidoProdutosUtilities, and App saves and restores the shared state across recreation.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Util.ArrayList;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;

public class ActPedidoProduto extends ListActivity {

	private PedidoProdutosUtilities oPedidoProdutosUtilities;
	private PedidoManipulacaoUtilities oPedidoManipulacaoUtilities;
	
	private ProdutoAdapter adapterProduto;
	private boolean vExibirCodBarras = false;
	private PedidoItemsChangedEventListener oPedidosItemsChangeListener;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Seta o layout
		setContentView(R.layout.pedido_produto); 
		
		// App data must be restored before App.getPedido() is read a few lines below, or a
		// recreated activity would read the order before it is back.
		App.restoreInstanceData(savedInstanceState, this);
		
		//Instancia oPedidoManipulacaoUtilities
		oPedidoManipulacaoUtilities = new PedidoManipulacaoUtilities(this, null, true);
		
		//Realiza o bind dos dados no adapter
		BindDataAdapter(App.getPedido().getProdutos());
		
		oPedidosItemsChangeListener = 
				new PedidoItemsChangedEventListener() {

			@Override
			public void pedidoItemsChangedOccurred(final PedidoItemsChangedEvent evt) {
				//Atualiza a lista na thread de UI
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						switch (evt.getOperation()) {
							// A full refresh carries its own item list, so a new adapter is built
							// over evt.getItems(); every other operation keeps the current adapter
							// and only asks it to redraw.
							case COMPLETE_REFRESH: {
								//Bind do Adapter
								BindDataAdapter(evt.getItems());
								break;
							}
							default: {
								//Notificar o datasetchange diretamente
								adapterProduto.notifyDataSetChanged();
								break;
							}
						}
					}
				});
				
			}
		};
		
		//Adiciona um listener para manter o grid atualizado, quando as informações do pedido mudarem.
		App.getPedido().addPedidoItemsChangedListener(oPedidosItemsChangeListener);
	}
	
	@Override
	protected void onDestroy() {
		// The order outlives this screen, so the listener added in onCreate goes with it; a
		// closed order (null) needs no removal.
		if (App.getPedido() != null)
			App.getPedido().removeItemsChangedListener(oPedidosItemsChangeListener);
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		App.saveInstanceData(savedInstanceState);
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Realiza o bind dos dados
	 * @param pProdutos Itens a serem adicionados na lista.
	 */
	private void BindDataAdapter(ArrayList<Produto> pProdutos) {
		// Each bind replaces the adapter and also creates a new PedidoProdutosUtilities, which the
		// row tap handlers and onActivityResult then use.
		adapterProduto = new ProdutoAdapter(this, R.layout.pedido_tabela_row, pProdutos);
		oPedidoProdutosUtilities = new PedidoProdutosUtilities(this, false);
		setListAdapter(adapterProduto);
	}
	
	/**
	 * Adapter customizado para popular o grid de produtos
	 */
	private class ProdutoAdapter extends ArrayAdapterMaxima<Produto> {

		public ProdutoAdapter(Context context, int textViewResourceId, List<Produto> items) {
			super(context, textViewResourceId, items);
			
			// Read again on every adapter build and stored on the activity: only "S" shows the
			// barcode, and anything else, including the default "N", hides it.
			vExibirCodBarras = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N").equals("S");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The list reuses row views, so a new one is inflated only when convertView is null,
			// and every visual property below is set in both branches so a reused row keeps
			// nothing from its last product.
			View v = convertView;
			
			if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.pedido_produto_row, null);
	        }
			
			final Produto oProduto = (Produto)items.get(position);
			
			TextView txtCodigo = (TextView) v.findViewById(R.id.txtCodProduto);
			TextView txtNome = (TextView) v.findViewById(R.id.txtNomeProduto);
			TextView txtEmbalagem = (TextView) v.findViewById(R.id.txtEmbalagem);
			TextView txtValorVenda = (TextView) v.findViewById(R.id.txtValorVenda);
			TextView txtValorTabela = (TextView) v.findViewById(R.id.txtValorTabela);
			TextView txtQuantidade = (TextView) v.findViewById(R.id.txtQuantidade);
			TextView txtDesconto = (TextView)v.findViewById(R.id.txtDesconto);
			TextView txtValorTotal = (TextView) v.findViewById(R.id.txtValorTotal);
			
			TextView txtCodBarras = (TextView) v.findViewById(R.id.txtCodBarras);
			LinearLayout lLayoutCodBarras = (LinearLayout) v.findViewById(R.id.linearLayoutCodBarras);
			
			
			// Stock of zero or below paints the code and name red, for example -2 or 0; a stock of
			// 1 paints them white again.
			if (oProduto.getEstoqueDisponivel() <= 0) {
				txtCodigo.setTextColor(Color.RED);
				txtNome.setTextColor(Color.RED);
			} else {
				txtCodigo.setTextColor(Color.WHITE);
				txtNome.setTextColor(Color.WHITE);
			}
			
			
			if (txtCodigo != null) {
				// "%,d" groups thousands by the default locale, so code 12345 shows as "12,345" in
				// an English locale.
				txtCodigo.setText(String.format("%,d", oProduto.getCodigo()));
			}
			if (txtNome != null) {
				txtNome.setText(oProduto.getDescricao());
			}
			if (txtEmbalagem != null) {
				txtEmbalagem.setText(oProduto.getEmbalagemSelecionada().getEmbalagem());
			}
			if (txtValorTabela != null) {
				txtValorTabela.setText(App.currencyFormat.format(oProduto.getPrecoTabela()));
			}
			if (txtValorVenda != null) {
				txtValorVenda.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			}
			if (txtDesconto != null) {
				// The discount is held as a fraction: 0.125 is multiplied to 12.5 and shown as
				// "12.50% ".
				txtDesconto.setText(String.format("%.2f%% ", oProduto.getPercDesconto() * 100));
			}
			if (txtQuantidade != null) {
				txtQuantidade.setText(Double.toString(oProduto.getQuantidade()));
			}
			if (txtValorTotal != null) {
				// The line total is computed here rather than read from the product, for example
				// quantity 3 times price 2.50 gives 7.50, shown in the app currency format.
				txtValorTotal.setText(App.currencyFormat.format(oProduto.getQuantidade() * oProduto.getPrecoVenda()));
			}
			
			// The barcode block shows only when the setting is on and the product has a barcode;
			// otherwise it is set to GONE so it takes no space in the row.
			if (vExibirCodBarras && oProduto.getCodigoBarras() != null) {
				//Exibir o layout de código de barras
				lLayoutCodBarras.setVisibility(View.VISIBLE);
				
				if (txtCodBarras != null) {
					txtCodBarras.setText(oProduto.getCodigoBarras().toString());
				}
			} else {
				lLayoutCodBarras.setVisibility(View.GONE);
			}
			
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup gets the barcode of the selected package, not the product's own
					// getCodigoBarras value shown in the row.
					oPedidoProdutosUtilities.AbrirPopUpDetalhes(oProduto.getCodigo(), oProduto.getEmbalagemSelecionada().getCodBarras(), oProduto.getSequencia());
				}
			});
			
			v.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					RemoverItem(oProduto.getCodigo());
					// Returning true consumes the long press, so the framework does not
					// deliver the normal click on release.
					return true;
				}
				
			});

			return v;
		}
	}
	
	/**
	 * Exclusão de um item selecionado, após confirmação do usuário.
	 * @param pCodProduto Código do Produto
	 */
	protected void RemoverItem(final int pCodProduto){
		// The dialog cannot be cancelled, so the user has to press "Sim" or "Não"; "Não" has no
		// listener and just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja excluir o produto selecionado?")
		       .setCancelable(false)
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setNegativeButton("Não", null)
		       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
		        	   Pedidos oPedidosBLL = new Pedidos(); 
		        	   
		        	   // Items are matched by product code only, and the loop stops at the first
		        	   // match, so one item is removed per confirmation and the list is not
		        	   // iterated further after RemoverItemPedido changes the order.
		        	   for (Produto oProd: App.getPedido().getProdutos()) {
		        	   	if (oProd.getCodigo() == pCodProduto) {
		        	   		oPedidosBLL.RemoverItemPedido(App.getPedido(), oProd);
		        	   		break;
		        	   	}
		        	   }
		        	   
		        	   oPedidosBLL.Dispose();
		           }
		       })
		       .setTitle("Confirmação");
		AlertDialog alert = builder.create();
		
		alert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        //Processa o código de retorno
        if (requestCode == 1 && resultCode == RESULT_OK) {
        	oPedidoProdutosUtilities.AtualizarFilialRetira();
        } else if (requestCode == 50) { //código do intent de ativar o gps
        	//Verifica se é realmente necessário ativar o GPS
        	if (oPedidoManipulacaoUtilities.isGpsRequired()) {
        		oPedidoManipulacaoUtilities.ContinuarProcessoAfterGPSEnabled();
        	} 
        }
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is not called, so leaving the screen is left entirely to
		// CancelarPedido.
		oPedidoManipulacaoUtilities.CancelarPedido();
	}
}
