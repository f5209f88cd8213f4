/*
 * Lets the user search the product table for an indemnity and open a product's details. The code
 * field and the name field fill a shared product filter, and a background thread passes that
 * filter to the product BLL. The result then replaces the list the adapter shows. A long press on
 * the name field opens a dialog that picks the search mode; the mode is a bit mask kept in
 * vModoPesquisa and in shared preferences, and it also sets the name field's hint. The current
 * order in the App state supplies the branch, region, client and payment plan used by each search.
 */
package selratia.android;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Indenizacao;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;

/**
 * The activity is its own long-click listener and is registered only on the name field, so
 * onLongClick here always opens the search mode dialog.
 */
public class ActIndenizacaoTabela extends ListActivity implements
		View.OnLongClickListener {
	// RESULTS LIST
	private List<Produto> alProduto = new ArrayList<Produto>();

	// ADAPTADOR DA LISTA
	private ProdutoAdapter adapterProduto;
	// CODIGO PRODUTO
	private EditText txtProdutoCodigo;
	// NOME PRODUTO
	private EditText txtProdutoNome;
	// BOTÃO PESQUISA
	private ImageButton btnPesquisar;
	// INDEZIACAOUTILITIES
	private IndenizacaoManipulacaoUtilities oActIndenizacaoUtilities;
	// MODO PESQUISA (MASCARA DE BITS)
	private int vModoPesquisa;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// App state must be restored before any search reads App.getIndenizacao() and its order.
		App.restoreInstanceData(savedInstanceState, this); // RECUPERA O OBJETO
															// DO USUARIO

		setContentView(R.layout.indenizacao_tabela);

		// INDENIZACAOUTILITIES
		oActIndenizacaoUtilities = new IndenizacaoManipulacaoUtilities(this);

		// CRIAR UM "NEW ARRAYADAPTER"
		adapterProduto = new ProdutoAdapter(this, R.layout.indenizacao_tabela_row, alProduto);

		// DATA LIST ATACHED TO THE ADAPTERS LIST
		setListAdapter(adapterProduto);

		// CAMPOS DE ENTRADA DOS PRODUTOS
		txtProdutoCodigo = (EditText) findViewById(R.id.txtCodProduto);
		txtProdutoNome = (EditText) findViewById(R.id.txtNomeProduto);

		// TxtNomeProduto onLongClick
		txtProdutoNome.setOnLongClickListener(this);

		// BOTAO PESQUISAR FUNCAO
		btnPesquisar = (ImageButton) findViewById(R.id.BtnPesquisarProduto);
		// The search runs only on this button or after a mode change in the dialog, never on
		// typing.
		btnPesquisar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PesquisarProdutos();
			}
		});

		// Mode 0 is Context.MODE_PRIVATE; the mode dialog writes the same file and key, so the
		// last chosen mode survives restarts.
		SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);

		if (settings != null) {
			// This runs after txtProdutoNome is found because LoadSearchMode sets its hint; with
			// no saved value the mode is 2, description search, which gives the hint "Produto".
			LoadSearchMode(settings.getInt("ProductSearchMode", 2));
		}
	}

	/**
	 * Evento acionado quando o botão BACK é pressionado
	 */
	@Override
	public void onBackPressed() {
		// Does not call super, so Back never closes the screen directly; the shared utilities
		// handle cancelling the indemnity.
		oActIndenizacaoUtilities.CancelarIndenizacao();
	}

	// MudaModoPesquisa
	@Override
	public boolean onLongClick(View v) {
		// A new dialog is built on each long press, so its controls always start from the current
		// vModoPesquisa.
		final Dialog dialog = new Dialog(this);

		// SET CONTENT VIEW
		dialog.setContentView(R.layout.pedido_produto_modo_pesquisa);

		// TITULO
		dialog.setTitle("Modo de Pesquisa");
		dialog.setCancelable(true);

		// BOTAO OK
		Button btnOk = (Button) dialog.findViewById(R.id.buttonOK);
		// curinga
		final CheckBox chkCuringa = (CheckBox) dialog.findViewById(R.id.chkUtilizaCuringa);

		// DESCRICAO
		final RadioButton rbDescricao = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaDescricao);
		// FORNCEDOR
		final RadioButton rbFornecedor = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaFornecedor);
		// DEPARTAMENTO
		final RadioButton rbDepartamento = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaDepartamento);
		// SECAO
		final RadioButton rbSecao = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaSecao);
		// CODIGO DE BARRAS
		final RadioButton rbCodBarras = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCodBarras);
		// CODIGO DE FABRICA
		final RadioButton rbCodFabrica = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaCodFabrica);
		// PRINCIPIO ATIVO
		final RadioButton rbPrincAtivo = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaPrincipioAtivo);
		// MARCA
		final RadioButton rbMarca = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaMarca);
		// INFORMACOES TECNICAS
		final RadioButton rbInfTecnicas = (RadioButton) dialog.findViewById(R.id.rbModoPesquisaInfTecnicas);

		// Bit 1 is the wildcard flag and combines with any mode; each bit from 2 to 0x200 matches
		// one radio button. For example, vModoPesquisa 3 checks the wildcard box and Descrição.
		chkCuringa.setChecked((vModoPesquisa & 1) == 1);
		rbDescricao.setChecked((vModoPesquisa & 2) == 2);
		rbFornecedor.setChecked((vModoPesquisa & 4) == 4);
		rbDepartamento.setChecked((vModoPesquisa & 8) == 8);
		rbSecao.setChecked((vModoPesquisa & 0x10) == 0x10);
		rbCodBarras.setChecked((vModoPesquisa & 0x20) == 0x20);
		rbCodFabrica.setChecked((vModoPesquisa & 0x200) == 0x200);
		rbPrincAtivo.setChecked((vModoPesquisa & 0x40) == 0x40);
		rbMarca.setChecked((vModoPesquisa & 0x80) == 0x80);
		rbInfTecnicas.setChecked((vModoPesquisa & 0x100) == 0x100);

		// When the order's branch does not use medicine control, the active ingredient option is
		// hidden; if it was the saved mode, Descrição is checked instead.
		if (!App.getPedido().getFilial()
				.isUtilizaControleMedicamentos()) {
			rbPrincAtivo.setVisibility(View.GONE);
			if (rbPrincAtivo.isChecked()) {
				rbDescricao.setChecked(true);
			}
		}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mask is rebuilt from the controls alone, so Marca with the wildcard box
				// gives 0x80 | 1 = 0x81.
				int vSelectedSearchMode = 0;

				if (rbDescricao.isChecked()) {
					vSelectedSearchMode |= 2;
				}
				if (rbFornecedor.isChecked()) {
					vSelectedSearchMode |= 4;
				}
				if (rbDepartamento.isChecked()) {
					vSelectedSearchMode |= 8;
				}
				if (rbSecao.isChecked()) {
					vSelectedSearchMode |= 0x10;
				}
				if (rbCodBarras.isChecked()) {
					vSelectedSearchMode |= 0x20;
				}
				if (rbCodFabrica.isChecked()) {
					vSelectedSearchMode |= 0x200;
				}
				if (rbPrincAtivo.isChecked()) {
					vSelectedSearchMode |= 0x40;
				}
				if (rbMarca.isChecked()) {
					vSelectedSearchMode |= 0x80;
				}
				if (rbInfTecnicas.isChecked()) {
					vSelectedSearchMode |= 0x100;
				}
				if (chkCuringa.isChecked()) {
					vSelectedSearchMode |= 1;
				}

				// commit writes synchronously, so the stored mode is saved before it is applied
				// and a search runs with it.
				SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("ProductSearchMode", vSelectedSearchMode);
				editor.commit();

				// The hint and field are updated first so that PesquisarProdutos reads the new
				// mode from vModoPesquisa.
				LoadSearchMode(vSelectedSearchMode);
				PesquisarProdutos();

				dialog.dismiss();
			}
		});

		dialog.show();

		// Returning true consumes the long press, so it is not passed on to the field's default
		// handling.
		return true;
	}

	/**
	 * Stores the mask and sets the name field hint from the first mode bit found, checked in this
	 * fixed order: 2, 4, 8, 0x10, 0x20, 0x200, 0x40, 0x80, 0x100. The wildcard bit 1 does not
	 * affect the hint, and a mask with no mode bit, such as 1, leaves the previous hint. For
	 * example, 0x21 gives "Código de Barras".
	 */
	private void LoadSearchMode(int pSearchMode) {
		this.vModoPesquisa = pSearchMode;

		if ((vModoPesquisa & 2) == 2) {
			txtProdutoNome.setHint("Produto");
		} else if ((vModoPesquisa & 4) == 4) {
			txtProdutoNome.setHint("Fornecedor");
		} else if ((vModoPesquisa & 8) == 8) {
			txtProdutoNome.setHint("Departamento");
		} else if ((vModoPesquisa & 0x10) == 0x10) {
			txtProdutoNome.setHint("Seção");
		} else if ((vModoPesquisa & 0x20) == 0x20) {
			txtProdutoNome.setHint("Código de Barras");
		} else if ((vModoPesquisa & 0x200) == 0x200) {
			txtProdutoNome.setHint("Código de Fábrica");
		} else if ((vModoPesquisa & 0x40) == 0x40) {
			txtProdutoNome.setHint("Princípio Ativo");
		} else if ((vModoPesquisa & 0x80) == 0x80) {
			txtProdutoNome.setHint("Marca");
		} else if ((vModoPesquisa & 0x100) == 0x100) {
			txtProdutoNome.setHint("Produto + Inf. Técnicas");
		}
	}

	/**
	 * Aciona a thread de pesquisar produtos
	 */
	protected void PesquisarProdutos() {
		// INITIALIZES THE PRODUCT SEARCH CONFIGURATION FROM MODEL
		final Produto.Search filtroProdutos = App.getFiltroProdutos();
		// The filter is the shared App instance and is changed in place, so any field not set
		// below keeps its value from the previous search.
		final Indenizacao indenizacao = App.getIndenizacao();		

		// The dialog is shown before the code is parsed, so both the early return and the
		// background result must dismiss it.
		App.ProgressDialogShow(this, "Pesquisando produtos. Aguarde...");

		// SETS THE CORRESPONDING CONFIGURATION FIELDS					
		if (txtProdutoCodigo.getText().toString().trim().length() > 0) {
			// An empty code field clears the code filter instead of keeping the previous value.
			// Text that is not a whole number a long can hold, such as "12a" or twenty digits, is
			// no product's code, so the search ends at once with an empty list.
			try {
				filtroProdutos.setCodigo(Long.parseLong(txtProdutoCodigo.getText().toString().trim()));
			} catch (NumberFormatException e) {
				adapterProduto.cleanAndAddAll(new ArrayList<Produto>());
				App.ProgressDialogDimiss(ActIndenizacaoTabela.this);
				return;
			}
		}else{
			filtroProdutos.setCodigo(null);
		}
		if (txtProdutoNome.getText().toString().trim().length() > 0) {
			// Only the emptiness test trims; the stored description is the raw text lowercased, so
			// surrounding spaces stay in the filter.
			filtroProdutos.setDescricao(txtProdutoNome.getText().toString().toLowerCase());
		} else {
			filtroProdutos.setDescricao(null);
		}
		
		// The remaining fields copy the current order's context into the filter: branch, region,
		// the client's praca code, the payment plan's price index, the representative, supplier
		// restriction, stock options, the global commercial policy percentage, distribution code
		// and sale type.
		filtroProdutos.setModoPesquisa(vModoPesquisa);		
		filtroProdutos.setFilial(indenizacao.getPedido().getFilial().getCodigo());
		filtroProdutos.setRegiao(indenizacao.getPedido().getNumRegiao());
		filtroProdutos.setPraca(indenizacao.getPedido().getCliente().getPraca().getCodigo());
		filtroProdutos.setIndicePreco((short) indenizacao.getPedido().getPlanoPagamento().getIndicePrazo());
		filtroProdutos.setRca((short) indenizacao.getPedido().getRepresentante().getCodigo());
		filtroProdutos.setRestringirFornecedores(indenizacao.getPedido().getRepresentante().isReStringeFornecedores());
		filtroProdutos.setUtilizaFilialRetira(indenizacao.getPedido().getFilial().isUtilizaEstoqueDepositoFechado());
		filtroProdutos.setPercPoliticaComercialGlobal(indenizacao.getPedido().getPercPoliticaComercialGlobal());
		filtroProdutos.setCodigoDistribuicao(indenizacao.getPedido().getConfiguracoes().getCodigoDistribuicao());
		filtroProdutos.setConsideraEstoquePendente(indenizacao.getPedido().getConfiguracoes().isBloqueiaVendaEstoquePendente());
		// Wholesale pricing applies only when the branch pricing type is exactly "A".
		filtroProdutos.setUsaPrecoAtacado(indenizacao.getPedido().getFilial().getTipoPrecificacao().equals("A"));
		filtroProdutos.setTipoVenda(indenizacao.getPedido().getTipoVenda().getCodigo());
		
		// The query runs off the UI thread so the progress dialog stays responsive while the BLL
		// lists products.
		new Thread() {
			public void run() {
				Produtos oProdutosBLL = new Produtos();
				final List<Produto> oProdutos = oProdutosBLL.ListarProdutos(filtroProdutos);
				oProdutosBLL.Dispose();

				// Adapter and dialog changes go back through runOnUiThread because Android views
				// may only be touched on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// Replaces the whole list, so an empty result clears the products of the
						// previous search.
						adapterProduto.cleanAndAddAll(oProdutos);
						App.ProgressDialogDimiss(ActIndenizacaoTabela.this);

						// HIDES THE KEYBOARD
						App.HideSoftKeyboard(btnPesquisar);
					}
				});
			}
		}.start();
	}

	/**
	 * Evento de Salvar o estado da Instancia Recebe como parametro o estado
	 * salvo da instancia
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// App state is stored before super, so it goes into the same bundle that onCreate later
		// passes to App.restoreInstanceData.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	// /////////////////////////////////////////////////////
	// PRODUTOADAPTER
	// /////////////////////////////////////////////////////
	/**
	 * Adaptador para carregar o layout especifico de cada item da tabela
	 */
	private class ProdutoAdapter extends ArrayAdapterMaxima<Produto> {
		/**
		 * Read once in the constructor; a later change to the setting shows only when a new
		 * adapter is built, that is, when the screen is recreated.
		 */
		Boolean vIsFieldVisible_MARCA;

		public ProdutoAdapter(Context context, int textViewResourceId,
				List<Produto> items) {
			super(context, textViewResourceId, items);

			// Only the exact value "S" shows the brand; the default "N" or any other value hides
			// it.
			vIsFieldVisible_MARCA = Configuracoes.ObterConfiguracaoString(
					OrigemConfiguracoes.SelraTia,
					"LIST_PROD_FIELD_MARCA", "N").equals("S");
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a non-null convertView already holds the row layout and is reused
			// as is.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.indenizacao_tabela_row, null);
			}

			// INICIALIZA O OBJETO
			final Produto oProduto = items.get(position);
			// CONTROLE DE LAYOUT EXIBIDO
			TextView txtCodigo = (TextView) convertView.findViewById(R.id.txtCodProduto);
			TextView txtNome = (TextView) convertView.findViewById(R.id.txtNomeProduto);
			TextView txtEmbalagem = (TextView) convertView.findViewById(R.id.txtEmbalagem);
			TextView txtUnidade = (TextView) convertView.findViewById(R.id.txtUnidade);
			TextView txtValor = (TextView) convertView.findViewById(R.id.txtValor);
			TextView txtMarca = (TextView) convertView.findViewById(R.id.txtMarca);

			LinearLayout lLayoutMarca = (LinearLayout) convertView.findViewById(R.id.linearLayoutMarca);

			// %,d adds locale grouping separators, so 12345 becomes 12,345 in an English locale.
			if (txtCodigo != null) {
				txtCodigo.setText(String.format("%,d", oProduto.getCodigo()));
			}
			if (txtNome != null) {
				txtNome.setText(oProduto.getDescricao());
			}
			if (txtEmbalagem != null) {
				txtEmbalagem.setText(oProduto.getEmbalagem());
			}
			if (txtUnidade != null) {
				txtUnidade.setText(oProduto.getUnidade());
			}
			if (txtValor != null) {
				txtValor.setText(App.currencyFormat.format(oProduto
						.getPrecoTabela()));
			}

			// Visibility is set on every bind because a recycled row may still carry another
			// product's state.
			if (lLayoutMarca != null) {
				if (vIsFieldVisible_MARCA) {
					lLayoutMarca.setVisibility(View.VISIBLE);

					if (txtMarca != null) {
						txtMarca.setText(oProduto.getMarca());
					}
				} else {
					lLayoutMarca.setVisibility(View.GONE);
				}
			}

			// The listener is replaced on each bind, so a recycled row opens the details of the
			// product it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					oActIndenizacaoUtilities.AbrirPopUpDetalhes(oProduto.getCodigo());
				}
			});
			
			return convertView;
		}
	}
}
