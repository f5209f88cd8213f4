/*
 * Shows a list of products that match the app's current product filter and lets the user open two
 * detail pop-ups per row. onCreate reads the display settings and the stock-viewing permission
 * into fields. It then loads the products on a background thread and hands them to ProdutoAdapter
 * on the UI thread. ProdutoAdapter reads those fields whenever it renders a row, so they must be
 * set before the list first draws. A long press on a row opens a menu whose choice maps by
 * position onto TipoOperacao, which then opens the additional-info or expected-receipt dialog.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;

/**
 * The scroll listener methods are implemented with empty bodies, so scrolling triggers no
 * behaviour here.
 */
public class ActProdutoListagem extends ListActivity implements AbsListView.OnScrollListener {
	private ProdutoAdapter adapterProduto;
	private List<Produto> alProduto;
	/**
	 * Boxed flag that is unboxed in getView, so it must be assigned in onCreate before any row is
	 * drawn.
	 */
	private Boolean vApresentarEstoque;
	private boolean vExibirCodFabrica = false;
	private boolean isOcultarPrecoVenda = false;
	/**
	 * Assigned in the ProdutoAdapter constructor, not in onCreate, so it only holds its configured
	 * value once the adapter exists.
	 */
	private boolean vIsUsaNomeEcommerce = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is restored before the layout and the user and settings are read, so a
		// recreated activity sees the same App data that onSaveInstanceState stored.
		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.produto_listagem);

		// When false, every row's stock column shows "---" instead of a quantity.
		vApresentarEstoque = App.getUsuario().CheckIfAccessIsGranted(500, 2);
		// A setting of "S" shows the factory code on each row, and the "S" default means it is
		// shown when the setting is absent.
		vExibirCodFabrica = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
				"HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB", "S").equals("S");
		// Hidden only when the setting is explicitly "S", because the default is "N".
		isOcultarPrecoVenda = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
				"LIST_PROD_OCULTA_PVENDA", "N").equals("S");

		// The adapter is bound to an empty list first, so the screen shows an empty list while the
		// query runs.
		alProduto = new ArrayList<Produto>();
		adapterProduto = new ProdutoAdapter(this, R.layout.produto_listagem_row, alProduto);
		setListAdapter(adapterProduto);

		// The progress dialog is dismissed only inside the UI-thread callback below, after the
		// results are in the adapter.
		App.ProgressDialogShow(this, "Pesquisando produtos.\r\nAguarde...");
		Thread thread = new Thread() {
			public void run() {
				final List<Produto> oProdutos;
				Produtos oProdutosBLL = new Produtos();
				// The query runs off the UI thread, and its result is final so the Runnable can
				// capture it.
				oProdutos = oProdutosBLL.ListarProdutos(App.getFiltroProdutos());
				oProdutosBLL.Dispose();
				// Adapter changes must happen on the UI thread, so the result is posted back
				// rather than applied from the worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						adapterProduto.cleanAndAddAll(oProdutos);						
						App.ProgressDialogDimiss(ActProdutoListagem.this);
					}
				});
			}
		};
		thread.start();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// App data is written before the superclass saves, and onCreate reads it back through
		// restoreInstanceData.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * MÉTODO ABRE O POP-UP COM A LISTA DE PREVISÃO DE RECEBIMENTO
	 * 
	 * @param pProduto
	 */
	protected void AbrirPopUpPrevisaoRecebimento(final Produto pProduto) {
		// Loading runs synchronously on the UI thread. It fills the given product's delivery
		// forecasts, which getEntregas reads later, so it must come before the adapter is built.
		Produtos oProdutosBLL = new Produtos();
		oProdutosBLL.CarregarPrevisoesEntrega(pProduto);
		oProdutosBLL.Dispose();

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.pedido_tabela_prev_entrega);
		dialog.setTitle("Previsões de Recebimento");

		// Local adapter that renders each forecast as a date, a branch code and a quantity.
		class PervisaoEntregaAdapter extends ArrayAdapterMaxima<Produto.PrevisaoEntrega> {

			public PervisaoEntregaAdapter(Context context, int textViewResourceId, List<Produto.PrevisaoEntrega> items) {
				super(context, textViewResourceId, items);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				Produto.PrevisaoEntrega oPrevEntrega = items.get(position);

				// Inflates a new row only when no recycled view is offered, and otherwise rewrites
				// the recycled one.
				if (v == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.pedido_tabela_prev_entrega_row, null, false);
				}

				TextView txtData = (TextView) v.findViewById(R.id.txtDataEntrega);
				TextView txtCodFilial = (TextView) v.findViewById(R.id.txtCodFilial);
				TextView txtQuantidade = (TextView) v.findViewById(R.id.txtQuantidade);
				if (txtData != null) {
					txtData.setText(App.dtFormatShortNone.format(oPrevEntrega.getDataPrevisao()));
				}
				if (txtCodFilial != null) {
					txtCodFilial.setText(oPrevEntrega.getCodigoFilial());
				}
				if (txtQuantidade != null) {
					// The quantity is printed in raw double form, so 5 appears as "5.0".
					txtQuantidade.setText(Double.toString(oPrevEntrega.getQuantidade()));
				}

				return v;
			}

		}

		PervisaoEntregaAdapter prevEntregaAdapter = new PervisaoEntregaAdapter(this,
				R.layout.pedido_tabela_prev_entrega, pProduto.getEntregas());
		TextView txtProdutoSelecionado = (TextView) dialog.findViewById(R.id.txtProdutoSelecionado);
		if (txtProdutoSelecionado != null) {
			// Header text is the product code and description joined by " - ".
			txtProdutoSelecionado.setText(String.format("%s - %s", pProduto.getCodigo(), pProduto.getDescricao()));
		}
		ListView vList = (ListView) dialog.findViewById(R.id.lstPrevisaoRecebimento);
		vList.setAdapter(prevEntregaAdapter);
		// When the product has no forecasts, the list shows the empty_view from the dialog layout
		// instead.
		vList.setEmptyView(dialog.findViewById(R.id.empty_view));
		dialog.show();
	}

	/**
	 * MÉTODO ABRE O POP-UP COM AS INFORMAÇÕES ADICIONAIS
	 * 
	 * @param pCodProduto
	 */
	protected void AbrirPopUpInfoAdicional(int pCodProduto) {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.pedido_tabela_info_adicional);
		dialog.setTitle("Informações Adicionais");

		TextView txtProdutoSelecionado = (TextView) dialog.findViewById(R.id.txtProdutoSelecionado);

		TextView txtDadosTecnicos = (TextView) dialog.findViewById(R.id.txtDadosTecnicos);

		TextView txtInformacoesTecnicas = (TextView) dialog.findViewById(R.id.txtInformacoesTecnicas);

		TextView txtCodigoFabricante = (TextView) dialog.findViewById(R.id.txtCodigoFabricante);

		TextView txtCodigoBarras = (TextView) dialog.findViewById(R.id.txtCodigoBarras);

		TextView txtPrincipioAtivo = (TextView) dialog.findViewById(R.id.txtPrincipioAtivo);

		TextView txtMarca = (TextView) dialog.findViewById(R.id.txtMarca);

		TextView txtDTVenc = (TextView) dialog.findViewById(R.id.txtDataVencimento);

		TextView txtNumOriginal = (TextView) dialog.findViewById(R.id.txtNumOriginal);

		TextView txtNBM = (TextView) dialog.findViewById(R.id.txtNBM);

		LinearLayout linearPedidoTabelaInfoAdicional = (LinearLayout) dialog
				.findViewById(R.id.linearPedidoTabelaInfoAdicional);

		LinearLayout linearCodFabricante = (LinearLayout) dialog.findViewById(R.id.linearCodFabricante);

		LinearLayout linearCodBarras = (LinearLayout) dialog.findViewById(R.id.linearCodBarras);

		LinearLayout linearPrincAtivo = (LinearLayout) dialog.findViewById(R.id.linearPrincAtivo);

		LinearLayout linearMarca = (LinearLayout) dialog.findViewById(R.id.linearMarca);

		LinearLayout linearNumOriginal = (LinearLayout) dialog.findViewById(R.id.linearNumOriginal);

		LinearLayout linearNBM = (LinearLayout) dialog.findViewById(R.id.linearNBM);

		// Loads the extra product data synchronously on the UI thread before any field is filled.
		Produtos oProdutosBLL = new Produtos();
		Produto.DadosAdicionaisProduto DadosAdicionais = oProdutosBLL.CarregarDadosAdicionaisProduto(pCodProduto);
		oProdutosBLL.Dispose();

		if (txtProdutoSelecionado != null) {
			txtProdutoSelecionado.setText(DadosAdicionais.getDescricao());
		}
		if (txtDadosTecnicos != null) {
			txtDadosTecnicos.setText(DadosAdicionais.getDadosTecnicos());
		}

		if (txtInformacoesTecnicas != null) {
			txtInformacoesTecnicas.setText(DadosAdicionais.getInformacoesTecnicas());
		}

		// Each optional block follows the same rule: hidden when its value is null or empty, and
		// shown and filled otherwise. If the value exists but the text view is missing, the
		// block's visibility is left as the layout set it.
		if (linearPrincAtivo != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getPrincipioAtivo())) {
				if (txtPrincipioAtivo != null) {
					linearPrincAtivo.setVisibility(View.VISIBLE);
					txtPrincipioAtivo.setText(DadosAdicionais.getPrincipioAtivo());
				}
			} else {
				linearPrincAtivo.setVisibility(View.GONE);
			}
		}

		if (linearCodFabricante != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getCodFabrica())) {
				if (txtCodigoFabricante != null) {
					linearCodFabricante.setVisibility(View.VISIBLE);
					txtCodigoFabricante.setText(DadosAdicionais.getCodFabrica());
				}
			} else {
				linearCodFabricante.setVisibility(View.GONE);
			}
		}

		if (linearCodBarras != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getCodBarras())) {
				if (txtCodigoBarras != null) {
					linearCodBarras.setVisibility(View.VISIBLE);
					txtCodigoBarras.setText(DadosAdicionais.getCodBarras());
				}
			} else {
				linearCodBarras.setVisibility(View.GONE);
			}
		}

		if (linearMarca != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getMarca())) {
				if (txtMarca != null) {
					linearMarca.setVisibility(View.VISIBLE);
					txtMarca.setText(DadosAdicionais.getMarca());
				}
			} else {
				linearMarca.setVisibility(View.GONE);
			}
		}

		if (linearNumOriginal != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getNumOriginal())) {
				if (txtNumOriginal != null) {
					linearNumOriginal.setVisibility(View.VISIBLE);
					txtNumOriginal.setText(DadosAdicionais.getNumOriginal());
				}
			} else {
				linearNumOriginal.setVisibility(View.GONE);
			}
		}

		if (linearNBM != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getNBM())) {
				if (txtNBM != null) {
					linearNBM.setVisibility(View.VISIBLE);
					txtNBM.setText(DadosAdicionais.getNBM());
				}
			} else {
				linearNBM.setVisibility(View.GONE);
			}
		}

		// A missing expiry date shows the fixed text "Não Cadastrada" instead of a formatted date.
		if (txtDTVenc != null) {
			if (DadosAdicionais.getDataVencimento() != null) {
				txtDTVenc.setText(App.dtFormatMediumNone.format(DadosAdicionais.getDataVencimento()));
			} else {
				txtDTVenc.setText("Não Cadastrada");
			}
		}

		// The animation is attached before show(), so the block slides in from the left as the
		// dialog appears.
		linearPedidoTabelaInfoAdicional
				.setAnimation(AnimationUtils.loadAnimation(dialog.getContext(), android.R.anim.slide_in_left));

		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Inflates the produto_listagem menu, whose items are handled in onOptionsItemSelected.
		menuInflater.inflate(R.menu.produto_listagem, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the legend item opens anything, and the method returns true for every item,
		// including unknown ones.
		switch (item.getItemId()) {
		case R.id.produlo_listagem_legenda: {
			final Dialog dialog = new Dialog(this);
			// Android requires window features to be requested before setContentView, and the icon
			// drawable can only be set once the feature exists.
			dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			dialog.setContentView(R.layout.produto_listagem_legenda);
			dialog.setTitle("Legenda");
			dialog.show();
			dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
			break;
		}
		default:
			break;
		}

		return true;
	}

	/**
	 * The order of the constants must match the order of the long-press menu labels, because the
	 * chosen index is used directly as the ordinal.
	 */
	private enum TipoOperacao {
		OPER_MAIS_INFO, OPER_PREV_RECEBIMENTO
	}

	/**
	 * Renders one product row, setting colour, visibility and mask on every call so that recycled
	 * rows do not keep values from an earlier product.
	 */
	private class ProdutoAdapter extends ArrayAdapterMaxima<Produto> {
		public ProdutoAdapter(Context context, int textViewResourceId, List<Produto> items) {
			super(context, textViewResourceId, items);
			// The setting is read once, when the adapter is built, and then applies to all rows.
			vIsUsaNomeEcommerce = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
					"LIST_PROD_USA_DESC_ECOMM", "N").equals("S");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.produto_listagem_row, null);
			}
			final Produto oProduto = items.get(position);
			TextView txtCodigo = (TextView) v.findViewById(R.id.txtCodProduto);
			TextView txtNome = (TextView) v.findViewById(R.id.txtNomeProduto);
			TextView txtEmbalagem = (TextView) v.findViewById(R.id.txtEmbalagem);
			TextView txtEstoque = (TextView) v.findViewById(R.id.txtEstoque);
			TextView txtValor = (TextView) v.findViewById(R.id.txtValor);
			TextView txtCodFabrica = (TextView) v.findViewById(R.id.txtCodFabrica);
			LinearLayout lLayoutCodFabrica = (LinearLayout) v.findViewById(R.id.linearCodFabrica);
			LinearLayout linearPrecoVenda = (LinearLayout) v.findViewById(R.id.linearPrecoVenda);

			if (isOcultarPrecoVenda) {
				linearPrecoVenda.setVisibility(View.GONE);
			} else {
				linearPrecoVenda.setVisibility(View.VISIBLE);
			}

			// Products with zero or negative available stock get red code and name text, and all
			// others get white. For example, a stock of 0 turns red.
			if (oProduto.getEstoqueDisponivel() <= 0) {

				txtCodigo.setTextColor(Color.RED);
				txtNome.setTextColor(Color.RED);
			} else {
				txtCodigo.setTextColor(Color.WHITE);
				txtNome.setTextColor(Color.WHITE);
			}

			if (txtCodigo != null) {
				// The code is printed with locale grouping separators, so 12345 gets a separator
				// between 12 and 345.
				txtCodigo.setText(String.format("%,d", oProduto.getCodigo()));
			}

			if (txtNome != null) {
				txtNome.setText(oProduto.getDescricao());
			}

			// The factory-code block is visible only when the text view exists and the setting
			// allows it, and it is hidden otherwise.
			if (txtCodFabrica != null && vExibirCodFabrica) {
				txtCodFabrica.setText(oProduto.getCodFabrica());
				lLayoutCodFabrica.setVisibility(View.VISIBLE);
			} else {
				lLayoutCodFabrica.setVisibility(View.GONE);
			}

			if (txtEmbalagem != null) {
				txtEmbalagem.setText(oProduto.getEmbalagem());
			}

			if (txtEstoque != null) {
				if (vApresentarEstoque) {

					// Stock above 99999 is capped at the fixed text "99.999". For example, 100000
					// shows "99.999". Smaller values are rounded to one decimal place away from
					// zero and then formatted.
					txtEstoque.setText(oProduto.getEstoqueDisponivel() > 99999 ? "99.999" : App.numFormat
							.format(norvavan.android.Data.Utilities.Math.round(oProduto.getEstoqueDisponivel(),
									1, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));

				} else {
					txtEstoque.setText("---");
				}
			}

			// This is applied only when the flag is true and never reversed. That is consistent
			// because the flag is fixed for the adapter's lifetime.
			if (vIsUsaNomeEcommerce) {
				txtNome.setMaxLines(3);
				txtNome.setSingleLine(false);
			}

			if (txtValor != null) {
				txtValor.setText(App.currencyFormat.format(oProduto.getPrecoTabela()));
			}

			// An obs2 value of "FL" takes priority over the policy mask and always shows the FL
			// mask image.
			if (oProduto.getObs2().equals("FL")) {
				ImageView imageFL = (ImageView) v.findViewById(R.id.imgMsk);
				// a recycled row may have left the mask hidden
				imageFL.setVisibility(View.VISIBLE);
				imageFL.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto_fl));
			} else {
				DefinirMascaraPolitica(v, oProduto.getMskPoliticasComm());
			}

			// A fresh listener is attached on each render, so a recycled row always acts on the
			// product currently bound to it.
			v.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View v) {

					final CharSequence[] items = { "Informações Adicionais", "Previsões de Recebimento" };

					AlertDialog.Builder ab = new AlertDialog.Builder(ActProdutoListagem.this);
					ab.setTitle("Selecione a ação a ser tomada:");
					ab.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							TipoOperacao[] oTipoOperacoes = TipoOperacao.values();
							// whichButton is the tapped label's index, which is 0 for additional
							// info and 1 for forecasts, matching the TipoOperacao ordinals.
							TipoOperacao oTipoOperacaoSelecionada = oTipoOperacoes[whichButton];
							switch (oTipoOperacaoSelecionada) {

							case OPER_MAIS_INFO:
								AbrirPopUpInfoAdicional(oProduto.getCodigo());
								break;

							case OPER_PREV_RECEBIMENTO:
								AbrirPopUpPrevisaoRecebimento(oProduto);
								break;

							default:
								break;
							}

						}
					});
					ab.show();

					return false;
				}
			});

			return v;
		}

		/**
		 * Policy values 1 through 15 each select their own mask drawable. Any other value,
		 * including 0 or negatives, makes the image invisible while keeping its layout space.
		 */
		private void DefinirMascaraPolitica(View v, int mskPoliticasComm) {
			final ImageView imageViewMskPolitica = (ImageView) v.findViewById(R.id.imgMsk);
			// Made visible first, because an earlier bind of this recycled row may have left it
			// invisible. The default case hides it again.
			imageViewMskPolitica.setVisibility(View.VISIBLE);
			switch (mskPoliticasComm) {
			case 1:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto1));
				break;
			case 2:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto2));
				break;
			case 3:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto3));
				break;
			case 4:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto4));
				break;
			case 5:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto5));
				break;
			case 6:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto6));
				break;
			case 7:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto7));
				break;
			case 8:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto8));
				break;
			case 9:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto9));
				break;
			case 10:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto10));
				break;
			case 11:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto11));
				break;
			case 12:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto12));
				break;
			case 13:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto13));
				break;
			case 14:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto14));
				break;
			case 15:
				imageViewMskPolitica.setImageDrawable(getResources().getDrawable(R.drawable.mascaraproduto15));
				break;
			default:
				imageViewMskPolitica.setVisibility(View.INVISIBLE);
				break;
			}
		}

	}
}
