package selratia.android.utilities;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.R;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Holds the views of the add-product dialog and wires their behaviour. This instance is itself
 * registered as the click listener of the extra-information button.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener{

	public EditText editNumeroItemPedidoCliente;
	public EditText editTextQuantidade;
	public EditText editTextValor;
	public EditText editTextDesconto;
	public EditText editTextValorUnidadeOuTotal;
	public TextView txtPrecoMinMax, txtDescAcresMax;

	public TextView txtPrecoVendidoUltimaCompra;
	public TextView txtQuantidadeUltimaCompra;
	public TextView txtDataUltimaCompra;

	public TextView txtDescProduto;
	public TextView txtComprimentoEmbalagem;
	public TextView txtLarguraEmbalagem;
	public TextView txtAlturaEmbalagem;
	public TextView textViewComprimentoEmbalagem;
	public TextView textViewLarguraUnidade;
	public TextView textViewAlturaEmbalagem;
	public TextView textViewUniEmbalagem;
	public TextView textViewUniUnidade;
	public TextView txtEmbalagem;
	public TextView txtPVendaComiss;
	public TextView txtPVendaComissMenor;
	public TextView txtFaixaComiss;
	public TextView txtFaixaComissMenor;
	public TextView txtIEComissaoVal;
	public TextView txtIEComissaoPerc;
	public TextView txtIEPrecoRevista;
	public TextView txtItemBonificado;
	public TextView textPrecoKg;

	public TextView txtObservacao;
	public TextView txtEstoque;
	public TextView txtEstoqueBloqueado;
	public TextView txtEstoqueContabil;

	public TextView txtLabelEstoque;
	public TextView txtLabelEstoqueBloqueado;
	public TextView txtLabelEstoqueContabil;
	public TextView txtMarca;
	public TextView txtMultiploQtde;
	
	public TextView txtCodBarras1Negociacao;
	public TextView txtCodBarras2Negociacao;

	public Produto oProduto;

	public LinearLayout linearLayoutDetalhe;
	public LinearLayout pedido_tabela_detalhe_ll_bonificacao;
	public LinearLayout ll_motivo;
	public LinearLayout linearLayoutInfoExtra;
	public LinearLayout linearLayoutCaixaFechada;
	public LinearLayout linearUltimaCompra;
	public LinearLayout linpedidoTabelaDetalheDialogComissao;
	public LinearLayout pedido_tabela_detalhe_ll_valor;
	public LinearLayout pedido_tabela_detalhe_ll_numero_pedido_cliente;
	public LinearLayout linearLayoutPrecoRevista;
	public LinearLayout linearLayoutLote;
	public LinearLayout linearlote;

	public LinearLayout linearDescAcresc;
	public LinearLayout linearLayoutExtraEmbalagem;
	public LinearLayout layoutEstoqueContabil;
	public LinearLayout linPrecoKg;

	public LinearLayout linearPreco;
	public LinearLayout linearPrecoUnitario;
	public LinearLayout linearEstoqueBloqueado;

	public LinearLayout linearMultiploQtde;

	public Button btnFilialRetira;

	public Spinner spinnerEmbalagem;

	public Spinner spinnerGarantia;

	public ToggleButton toggleButtonItemBonificado;

	public ToggleButton mAtivarDevolucaoCarcacaBtn;

	public LinearLayout mLinearLayoutDevCarcaca;

	public TextView textViewValorCaixaFechada;
	public LinearLayout linearCodBarrasNegociacao;
	public LinearLayout linearEmbalagem;
	public TextView txtAlicFECP;
	public TextView txtInfoFECP;

	public LinearLayout llNumeroPedidoCliente; 
	public LinearLayout linearLayoutBotaoOcultarPrecoMinMax;

	public LinearLayout linFECP;

	public CheckBox ckbOcultarPrecoMinMax;

	public Button btnAdicionarProduto;

	public ImageButton btnExibirCalculadora;


	public ImageView ButtonLessDesc;
	public ImageView ButtonMoreDesc;

	public LinearLayout llayoutIEDescontoPFab;
	public LinearLayout linearLayoutMargem;
	public TextView txtIEMargem;
	public LinearLayout LinearLayoutPrecoFabrica;
	public LinearLayout linearLayoutLucratividade;
	public TextView txtIEAcresMax;
	public TextView txtIEDescMax;
	public TextView txtIELucratividade;
	public TextView txtIELucratividadeCampo;
	public TextView txtIEPrecoMin;
	public TextView txtIEPrecoMax;
	public TextView edtLabelQuantidade;
	public TextView edtLabelDesconto;
	public TextView edtLabelValor;
	public TextView editTextPrecoUnitario;
	public ImageView imvMenosQuantidade;
	public ImageView imvMaisQuantidade;
	public ImageView imvMenosDesconto;
	public ImageView imvMaisDesconto;
	public ImageView imvMenosValor;
	public ImageView imvMaisValor;

	public Button btnInformacaoExtra;
	public Button btnComissao;
	public LinearLayout llayoutComissao;
	public LinearLayout linSugestaoVendaComissao;
	public LinearLayout linSugestaoVendaComissaoMenor;

	/**
	 * Binds every field from this.dialog, so the dialog's layout must already be set before this
	 * runs. Views that are used right after lookup (the add button, the package views) must exist
	 * in that layout, or a NullPointerException stops the rest of the setup.
	 */
	public final void carregarComponentesDaTela() {
		// Used as the log text when a caught exception has no message.
		final String mensagemPadrao = "abrirDialogAdicionarProduto";
		// Painel da Compra - inicio
		this.linearUltimaCompra = (LinearLayout) this.dialog.findViewById(R.id.linearoriginal_pedidodetalhe);
		this.txtDataUltimaCompra = (TextView) this.dialog.findViewById(R.id.txtDataUltimaCompra);
		this.txtQuantidadeUltimaCompra = (TextView) this.dialog.findViewById(R.id.txtQuantidadeUltimaCompra);
		this.txtPrecoVendidoUltimaCompra = (TextView) this.dialog.findViewById(R.id.txtPrecoVendidoUltimaCompra);
		this.txtTotalUltimaCompra = (TextView) this.dialog.findViewById(R.id.textViewDecontoVendedor);

		this.btnComissao = (Button) this.dialog.findViewById(R.id.button_ie_comissao_dialog);
		this.llayoutComissao =(LinearLayout) this.dialog.findViewById(R.id.layout_ie_comissao);
		this.txtIEComissaoVal = (TextView) this.dialog.findViewById(R.id.txt_ie_comissao_dialog);
		this.txtIEComissaoPerc = (TextView) this.dialog.findViewById(R.id.txt_ie_comissaoperc_dialog);
		this.txtPVendaComiss = (TextView) this.dialog.findViewById(R.id.txt_comissao_pvenda_dialog);
		this.txtFaixaComiss = (TextView) this.dialog.findViewById(R.id.txt_comissao_faixa_dialog);
		this.linSugestaoVendaComissao = (LinearLayout) this.dialog.findViewById(R.id.LinearLayout_preco_maior_comissao);
		this.txtPVendaComissMenor = (TextView) this.dialog.findViewById(R.id.txt_comissao_pvenda_menor_dialog);
		this.txtFaixaComissMenor = (TextView) this.dialog.findViewById(R.id.txt_comissao_faixa_menor_dialog);
		this.linSugestaoVendaComissaoMenor = (LinearLayout) this.dialog.findViewById(R.id.LinearLayout_preco_menor_comissao);
		this.linpedidoTabelaDetalheDialogComissao = (LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_dialog_GrupoComissao);

		this.linearLayoutPrecoRevista = (LinearLayout) this.dialog.findViewById(R.id.layout_ie_preco_revista);
		this.txtIEPrecoRevista = (TextView) this.dialog.findViewById(R.id.txt_ie_preco_revista);
		this.txtItemBonificado = (TextView) this.dialog.findViewById(R.id.textViewAplicarBonificacao);
		this.toggleButtonItemBonificado = (ToggleButton) this.dialog.findViewById(2131297274);
		this.linearLayoutLucratividade = (LinearLayout) this.dialog.findViewById(R.id.linearLayoutLucratividade);
		this.txtIELucratividade = (TextView) this.dialog.findViewById(R.id.txtIELucratividade);
		this.txtIELucratividadeCampo = this.dialog.findViewById(R.id.txtIELucratividadeCampo);
		this.txtIEDescMax = (TextView) this.dialog.findViewById(R.id.txt_ie_descmax);
		this.txtIEAcresMax = (TextView) this.dialog.findViewById(R.id.txt_ie_acresmax);

		this.linearLayoutMargem = (LinearLayout) this.dialog.findViewById(R.id.layout_ie_margem);
		this.txtIEMargem = (TextView) this.dialog.findViewById(R.id.txt_ie_margem);

		this.mLinearLayoutDevCarcaca = dialog.findViewById(R.id.linearLayoutDevCarcaca);
		// Painel da Compra - fim

		this.btnAdicionarProduto = (Button) this.dialog.findViewById(R.id.pedido_tabela_detalhe_btnAdicionarProduto);
		// Enabled on every load, whatever state the button had before.
		this.btnAdicionarProduto.setEnabled(true);
		this.btnExibirCalculadora = (ImageButton) this.dialog.findViewById(R.id.btnExibirCalculadora);
		this.editTextQuantidade = (EditText) this.dialog.findViewById(R.id.tabela_detalhe_etQuantidade);
		this.edtLabelQuantidade = (TextView) this.dialog.findViewById(R.id.tabela_detalhe_label_Quantidade);
		this.edtLabelDesconto = (TextView) this.dialog.findViewById(R.id.tabela_detalhe_label_Desconto);
		this.edtLabelValor = (TextView) this.dialog.findViewById(R.id.tabela_detalhe_label_Valor);
		// The watcher is attached only when habilitarQtTemporeal is set. Android keeps every added
		// TextWatcher, so each repeated call on the same dialog adds another copy, and each copy
		// fires on every edit.
		if(habilitarQtTemporeal) {
			this.editTextQuantidade.addTextChangedListener(quantidadeWatcher);
		}
		this.editTextPrecoUnitario = (TextView) dialog.findViewById(R.id.tabela_detalhe_etPrecoUnitario);
		this.editNumeroItemPedidoCliente = (EditText) this.dialog.findViewById(R.id.pedido_tabela_detalhe_numero_pedido_cliente);
		this.textPrecoKg = (TextView) this.dialog.findViewById(R.id.text_prekKilo);
		this.txtprecofabrica =  (TextView) this.dialog.findViewById(R.id.txt_ie_prefabrica_dialog);
		this.LinearLayoutPrecoFabrica = (LinearLayout) this.dialog.findViewById(R.id.layout_ie_prefabrica);
		this.llayoutIEDescontoPFab = (LinearLayout) this.dialog.findViewById(R.id.layout_ie_desconto_pfabrica);
		this.txtpf = (TextView) this.dialog.findViewById(R.id.txt_ie_desconto_pedido);
		this.linearPrecoUnitario = (LinearLayout) this.dialog.findViewById(R.id.produto_tabela_detalhe_linearPrecoUnitario);
		this.linearlote= (LinearLayout) this.dialog.findViewById(R.id.lote);
		this.linPrecoKg = (LinearLayout) this.dialog.findViewById(R.id.lin_prekKilo);
		this.editTextDesconto = (EditText) this.dialog.findViewById(R.id.tabela_detalhe_etDesconto);
		this.editTextValor = (EditText) this.dialog.findViewById(R.id.tabela_detalhe_etValor);
		this.editTextValorUnidadeOuTotal = (EditText) this.dialog.findViewById(R.id.tabela_detalhe_etValorUnidadeOuTotal);
		this.linearEmbalagem = (LinearLayout) dialog.findViewById(R.id.pedido_tabela_detalhe_layoutEmbalagem);
		this.txtEmbalagem = (TextView) dialog.findViewById(R.id.tabela_detalhe_label_Embalagem);
		this.txtDescProduto = (TextView) dialog.findViewById(R.id.textViewProdutoTitulo);
		this.textViewUniEmbalagem = (TextView) dialog.findViewById(R.id.textViewUniEmbalagem);
		this.textViewAlturaEmbalagem = (TextView) dialog.findViewById(R.id.textViewAlturaEmbalagem);
		this.textViewLarguraUnidade = (TextView) dialog.findViewById(R.id.textViewLarguraUnidade);
		this.textViewComprimentoEmbalagem = (TextView) dialog.findViewById(R.id.textViewComprimentoEmbalagem);
		this.txtViewVolumeEmbalagem = (TextView) dialog.findViewById(R.id.txtViewVolumeEmbalagem);
		this.txtAlturaEmbalagem = (TextView) dialog.findViewById(R.id.txt_alturaembalagem_dialog);
		this.txtLarguraEmbalagem = (TextView) dialog.findViewById(R.id.txt_larguraembalagem_dialog);
		this.txtComprimentoEmbalagem = (TextView) dialog.findViewById(R.id.txt_comprimentoembalagem_dialog);
		this.txtVolumeEmb = (TextView) dialog.findViewById(R.id.txt_volumeembalagem_dialog);
		this.linearLayoutExtraEmbalagem = (LinearLayout) dialog.findViewById(R.id.layout_ie_embalagem);
		this.txtUnidade = (TextView) dialog.findViewById(R.id.txt_unidade);
		this.textViewUniUnidade = (TextView) dialog.findViewById(R.id.textViewUniUnidade);
		this.txtUnidadeCaixa = (TextView) dialog.findViewById(R.id.txt_unidade_caixa);
		this.txtObservacao = (TextView) dialog.findViewById(R.id.txt_ie_observacao);
		this.txtLabelEstoque = (TextView) dialog.findViewById(R.id.txtLabel_estoque);
		this.txtLabelEstoqueBloqueado = (TextView) dialog.findViewById(R.id.txtLabel_EstoqueBloqueado);
		this.txtLabelEstoqueContabil = (TextView) dialog.findViewById(R.id.txtLabel_EstoqueContabil);
		this.txtEstoque = (TextView) dialog.findViewById(R.id.txt_estoque);
		this.txtEstoqueBloqueado = (TextView) dialog.findViewById(R.id.txt_EstoqueBloqueado);
		this.txtEstoqueContabil = (TextView) dialog.findViewById(R.id.txt_EstoqueContabil);
		this.linearEstoqueBloqueado = (LinearLayout) dialog.findViewById(R.id.LinearLayout_EstoqueBloqueado);
		this.layoutEstoqueContabil = (LinearLayout) dialog.findViewById(R.id.LinearLayout_EstoqueContabil);
		this.txtValorUnidadeOuTotal = (TextView) dialog.findViewById(R.id.tabela_detalhe_label_ValorUnidadeOuTotal);
		this.txtMarca = (TextView) dialog.findViewById(R.id.txt_marca);
		this.spinnerEmbalagem = (Spinner) dialog.findViewById(R.id.pedido_tabela_spinnerEmbalagem);
		this.btnFilialRetira = (Button) this.dialog.findViewById(R.id.pedido_tabela_detalhe_btn_filial_retira);
		this.linearLayoutDetalhe = (LinearLayout) this.dialog.findViewById(R.id.linearLayoutDetalhe);
		// Caixa fechada
		this.textViewValorCaixaFechada = (TextView) dialog.findViewById(R.id.tabela_detalhe_label_ValorCaixaFechada);
		this.linearLayoutCaixaFechada = (LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_caixafechada);
		// produto negociacao
		this.linearCodBarrasNegociacao = (LinearLayout) dialog.findViewById(R.id.LinearLayout_codbarras_negociacao);
		this.txtCodBarras1Negociacao = (TextView) dialog.findViewById(R.id.txt_codbarras1_negociacao);
		this.txtCodBarras2Negociacao = (TextView) dialog.findViewById(R.id.txt_codbarras2_negociacao);
		this.txtlote = (TextView) dialog.findViewById(R.id.txt_lote);
		this.txtvalidade =  (TextView) this.dialog.findViewById(R.id.txt_vencimento);
		// FECP
		this.txtAlicFECP =  (TextView) this.dialog.findViewById(R.id.txt_alicFECP);
		this.txtInfoFECP =  (TextView) this.dialog.findViewById(R.id.txt_infoFECP);

		this.llNumeroPedidoCliente = (LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_numero_pedido_cliente);
		this.ckbOcultarPrecoMinMax = (CheckBox) this.dialog.findViewById(2131297919);
		this.linearLayoutBotaoOcultarPrecoMinMax = (LinearLayout) this.dialog.findViewById(2131297925);
		this.linFECP = (LinearLayout) this.dialog.findViewById(2131297528);

		// Oculta layout de embalagens
		this.linearLayoutExtraEmbalagem.setVisibility(View.GONE);
		this.txtAlturaEmbalagem.setVisibility(View.GONE);
		this.txtLarguraEmbalagem.setVisibility(View.GONE);
		this.txtComprimentoEmbalagem.setVisibility(View.GONE);
		this.txtVolumeEmb.setVisibility(View.GONE);
		this.textViewLarguraUnidade.setVisibility(View.GONE);
		this.textViewComprimentoEmbalagem.setVisibility(View.GONE);
		this.txtViewVolumeEmbalagem.setVisibility(View.GONE);		
		this.txtAlturaEmbalagem.setVisibility(View.GONE);
		this.textViewAlturaEmbalagem.setVisibility(View.GONE);

		// A layout whose view has another type makes the cast throw. The error is logged, the
		// fields are left unassigned, and setup goes on.
		try {
			this.linearPreco  = (LinearLayout) dialog.findViewById(R.id.linearPreco);
			this.linearDescAcresc  = (LinearLayout) dialog.findViewById(R.id.linearDescAcresc);
		} catch (Exception e) {
			Log.e("ERROR",e.toString());
		}

		this.linearMultiploQtde = (LinearLayout) dialog.findViewById(R.id.linearMultiploQtde);
		this.txtMultiploQtde = (TextView) dialog.findViewById(R.id.txtMultiploQtde);
		this.imvMenosQuantidade = (ImageView) this.dialog.findViewById(R.id.imvDiminuirQT);
		this.imvMaisQuantidade = (ImageView) this.dialog.findViewById(R.id.imvAdicionarQT);
		this.imvMenosDesconto = (ImageView) this.dialog.findViewById(R.id.imvDiminuirDesc);
		this.imvMaisDesconto = (ImageView) this.dialog.findViewById(R.id.imvAdicionarDesc);
		this.imvMenosValor = (ImageView) this.dialog.findViewById(R.id.imvDiminuirValor);
		this.imvMaisValor = (ImageView) this.dialog.findViewById(R.id.imvAdicionarValor);

		try{
			this.txtPrecoMinMax  = (TextView) dialog.findViewById(R.id.txtPrecoMinMax);
			this.txtDescAcresMax = (TextView) dialog.findViewById(R.id.txtDescAcresMax);
			//Margem extra e lucratividade
			this.txtXLPrecoMax = (TextView) dialog.findViewById(R.id.textView_XLprecoMax);
			this.txtXLAcresMax = (TextView) dialog.findViewById(R.id.textView_XLAcresMax);
			this.txtIEPrecoMin = (TextView) dialog.findViewById(R.id.txt_ie_precomin);
			this.txtIEPrecoMax =  (TextView) dialog.findViewById(R.id.txt_ie_precomax);
			// OR-ing the flag underlines the min and max price labels as tappable while keeping
			// their existing paint flags.
			txtIEPrecoMin.setPaintFlags(txtIEPrecoMin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			txtIEPrecoMax.setPaintFlags(txtIEPrecoMax.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// One of two paths, depending on whether minimum-price validation is on. If it is, the
			// minimum price is copied into the value field and recalculated in mode 2. If not, the
			// maximum discount is copied into the discount field and recalculated in mode 1.
			txtIEPrecoMin.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					try {
						if(App.getPedido().getConfiguracoes().isValidarPrecoMinimo()) {

							// The label must hold dot-decimal text; "2,50" makes parseDouble
							// throw, and the tap then only logs.
							double valorPrecoMin = Double.parseDouble(txtIEPrecoMin.getText().toString());

							// The label holds a per-unit price, scaled here to the selected
							// package. For example, 2.5 with factor 12 gives 30.0. With no package
							// selected, the unit price is used as is.
							if(oProduto.getEmbalagemSelecionada() != null)
								valorPrecoMin = Double.parseDouble(txtIEPrecoMin.getText().toString()) * oProduto.getEmbalagemSelecionada().getFator();

							editTextValor.setText(String.valueOf(valorPrecoMin));
							editTextDesconto.requestFocus();

							recalcularPrecoProduto(2, false);

						}else {

							// Turns the label into a parseable number: "5,00%" becomes "5.00".
							editTextDesconto.setText((txtIEDescMax.getText().toString().replace(",",".")).replace("%",""));
							editTextDesconto.requestFocus();

							// The discount field has already been changed at this point. If the
							// label was empty or not numeric, the parse throws, the field keeps
							// the new text and the product is not updated.
							double descontoSelec = Double.valueOf(editTextDesconto.getText().toString());
							oProduto.setPercDescontoInformado(descontoSelec);

							recalcularPrecoProduto(1, false);

						}
					}catch (Exception e){
						Log.e("UtilitiesPedidoProduto",e.toString());
					}
				}
			});

			// Mirrors the minimum-price handler. When validation is off, the maximum increase is
			// entered as a negative discount.
			txtIEPrecoMax.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					try {
						if(App.getPedido().getConfiguracoes().isValidarPrecoMinimo()) {

							double valorPrecoMax = Double.parseDouble(txtIEPrecoMax.getText().toString());

							if(oProduto.getEmbalagemSelecionada() != null)
								valorPrecoMax = Double.parseDouble(txtIEPrecoMax.getText().toString()) * oProduto.getEmbalagemSelecionada().getFator();

							editTextValor.setText(String.valueOf(valorPrecoMax));
							editTextDesconto.requestFocus();

							recalcularPrecoProduto(2, false);

						}else {
							// The leading minus makes the increase a negative discount: "3,5%"
							// becomes "-3.5".
							editTextDesconto.setText("-"+(txtIEAcresMax.getText().toString().replace(",",".")).replace("%",""));
							editTextDesconto.requestFocus();

							double descontoSelec = Double.valueOf(editTextDesconto.getText().toString());
							oProduto.setPercDescontoInformado(descontoSelec);

							recalcularPrecoProduto(1, false);

						}
					}catch (Exception e){
						Log.e("UtilitiesPedidoProduto", e.toString());
					}
				}
			});


		}catch (Exception e){}
		try{
			// Valor Extra se configurado
			this.linearLayoutInfoExtra =
					(LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_info_extra);
			// The extra-information panel is optional per layout; its fields are loaded only when
			// the panel is present.
			if(linearLayoutInfoExtra != null)
			{
				this.CarregarCamposInformacaoExtra(this.dialog);
			}
		} catch (Exception e) {
			Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : mensagemPadrao);
		}
		try {

			this.btnInformacaoExtra = (Button) this.dialog.findViewById(R.id.pedido_tabela_Informacao_Extra_dialog);
			// The button is optional; clicks go to this instance's onClick.
			if(this.btnInformacaoExtra != null) {
				btnInformacaoExtra.setOnClickListener(this);
			}

		} catch (Exception e) {
			Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : mensagemPadrao);
		}

		// These fields hold the same views as imvMenosDesconto and imvMaisDesconto.
		this.ButtonLessDesc = (ImageView) dialog.findViewById(R.id.imvDiminuirDesc);
		this.ButtonMoreDesc = (ImageView) dialog.findViewById(R.id.imvAdicionarDesc);
		this.pedido_tabela_detalhe_ll_valor = (LinearLayout) this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_valor);
		this.pedido_tabela_detalhe_ll_numero_pedido_cliente = (LinearLayout)  this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_numero_pedido_cliente);
		// Holds the same view as linearlote.
		this.linearLayoutLote = (LinearLayout) dialog.findViewById(R.id.lote);
		this.pedido_tabela_detalhe_ll_bonificacao = (LinearLayout)  this.dialog.findViewById(R.id.pedido_tabela_detalhe_ll_bonificacao);
		// Motivo Venda Garantia - inicio
		this.spinnerGarantia = (Spinner) dialog.findViewById(R.id.textViewMotivo);
		// The reason row stays visible only when all three conditions hold:
		// HABILITA_VENDA_GARANTIA is true (default false), an order exists, and the sale type
		// description contains "GARANTIA", compared in upper case. The null check on the order
		// comes before getTipoVenda, so short-circuiting stops at a null order.
		if(!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITA_VENDA_GARANTIA", false)
				|| App.getPedido() == null
				|| !App.getPedido().getTipoVenda().getDescricao().toUpperCase().contains("GARANTIA")) {
			// ll_motivo is assigned only in this branch, so when the row stays visible the field
			// keeps whatever value it had before.
			this.ll_motivo = (LinearLayout) this.dialog.findViewById(R.id.textViewMotivoLinear);
			this.ll_motivo.setVisibility(View.GONE);
		}
		// Motivo Venda Garantia - fim
		this.mAtivarDevolucaoCarcacaBtn = (ToggleButton) this.dialog.findViewById(R.id.ativar_devolucao_carcaca_btn);
	}

}
