package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Lotes;
import selratia.android.BLL.ProdutoCestaBll;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Lote;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ProdutoCesta;
import selratia.android.R;
import selratia.android.adapters.AdapterCampanhasPontos;
import selratia.android.adapters.AdapterEstoqueFiliais;
import selratia.android.adapters.AdapterValidadeProdutosWMS;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Every method reads oProduto and oCurrentActivity, so both must be set before any dialog is
 * opened; nothing here assigns them.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener,
		DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {
	public Produto oProduto;
	public Activity oCurrentActivity;
	public Dialog dialog = null;

	public final void abrirDialogTributacaoProduto() {
		final AlertDialog alertaBuilder = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
				.setTitle("Tributação do Produto")
				.setView(R.layout.pedido_tabela_tributacao)
				.create();

		// The dialog must be shown before the lookups below, because the layout passed to setView
		// is only inflated when the dialog is created on show, and findViewById returns null
		// before that.
		alertaBuilder.show();

		TextView txtCodigoST = (TextView) alertaBuilder.findViewById(R.id.txtCodigoST);
		TextView txtAliquotaICMS1 = (TextView) alertaBuilder.findViewById(R.id.txtAliquotaICMS1);
		TextView txtAliquotaICMS2 = (TextView) alertaBuilder.findViewById(R.id.txtAliquotaICMS2);
		TextView txtPercIVA = (TextView) alertaBuilder.findViewById(R.id.txtPercIVA);
		TextView txtAliquotaIPI = (TextView) alertaBuilder.findViewById(R.id.txtAliquotaIPI);
		TextView txtValorPautaIPI = (TextView) alertaBuilder.findViewById(R.id.txtValorPautaIPI);
		TextView txtValorKgIPI = (TextView) alertaBuilder.findViewById(R.id.txtValorKgIPI);
		TextView txtPercPIS = (TextView) alertaBuilder.findViewById(R.id.txtPercPIS);
		TextView txtPercCofins = (TextView) alertaBuilder.findViewById(R.id.txtPercCofins);
		TextView txtPercSuframa = (TextView) alertaBuilder.findViewById(R.id.txtPercSuframa);
		TextView txtPercPISSuframa = (TextView) alertaBuilder.findViewById(R.id.txtPercPISSuframa);
		TextView txtValorPauta = (TextView) alertaBuilder.findViewById(R.id.txtValorPauta);
		TextView txtAliquotaFECP = (TextView) alertaBuilder.findViewById(R.id.txtAliquotaFECP);


		// Tax rates are held as fractions and multiplied by 100 for display, so 0.18 is shown as
		// "18%" in App.numFormatDecimals.
		txtCodigoST.setText(App.numFormat.format(oProduto.getTributacao().getCodST()));

		//Tributações ST
		if (oProduto.getTributacao().getSt() != null) {
			txtAliquotaICMS1.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS1() * 100d) + "%");
			txtAliquotaICMS2.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS2() * 100d) + "%");
			txtPercIVA.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getPercIVA() * 100d) + "%");
			txtValorPauta.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getValorPauta()));
			txtAliquotaFECP.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaFECP() * 100d) + "%");
		} else {
			// Without an ST record the FECP rate is not written, so it keeps whatever text the
			// layout defines.
			txtAliquotaICMS1.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtAliquotaICMS2.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtPercIVA.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtValorPauta.setText(App.getAppContext().getString(R.string.Naocadastrado));
		}

		//Tributações IPI
		if (oProduto.getTributacao().getIpi() != null) {
			// Each IPI value is checked on its own because the getters return boxed numbers that
			// may be null, and unboxing a null for the multiplication would throw a
			// NullPointerException.
			if (oProduto.getTributacao().getIpi().getPerc() != null) {
				txtAliquotaIPI.setText(App.numFormatDecimals.format(oProduto.getTributacao().getIpi().getPerc() * 100d) + "%");
			} else {
				txtAliquotaIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			}

			if (oProduto.getTributacao().getIpi().getValorPauta() != null) {
				txtValorPautaIPI.setText(App.numFormatDecimals.format(oProduto.getTributacao().getIpi().getValorPauta()));
			} else {
				txtValorPautaIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			}

			if (oProduto.getTributacao().getIpi().getValorKg() != null) {
				txtValorKgIPI.setText(App.numFormatDecimals.format(oProduto.getTributacao().getIpi().getValorKg()));
			} else {
				txtValorKgIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			}
		} else {
			txtAliquotaIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtValorPautaIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtValorKgIPI.setText(App.getAppContext().getString(R.string.Naocadastrado));
		}

		//PIS / COFINS
		if (oProduto.getTributacao().getPisCofins() != null) {
			txtPercPIS.setText(App.numFormatDecimals.format(oProduto.getTributacao().getPisCofins().getPercDescontoPIS() * 100d) + "%");
			txtPercCofins.setText(App.numFormatDecimals.format(oProduto.getTributacao().getPisCofins().getPercDescontoCofins() * 100d) + "%");
		} else {
			txtPercPIS.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtPercCofins.setText(App.getAppContext().getString(R.string.Naocadastrado));
		}

		//SUFRAMA
		if (oProduto.getTributacao().getSuframa() != null) {
			txtPercSuframa.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSuframa().getPercDescontoSuframa() * 100d) + "%");
			txtPercPISSuframa.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSuframa().getPercDescontoPISSuframa() * 100d) + "%");
		} else {
			txtPercSuframa.setText(App.getAppContext().getString(R.string.Naocadastrado));
			txtPercPISSuframa.setText(App.getAppContext().getString(R.string.Naocadastrado));
		}
	}

	public final void abrirDialogListagemDeLotes() {
		// Lots are loaded for this product and the logged-in user on every call.
		List<Lote> listaLote = new Lotes().carregarLotes(oProduto.getCodigo(), App.getUsuario().getId());

		// An empty list shows an information message instead of the table.
		if (listaLote.size() >= 1) {
			final AlertDialog alertaBuilder = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
					.setTitle("Listagem de Lotes")
					.setView(R.layout.pedido_tabela_lista_lote)
					.create();

			alertaBuilder.show();

			LinearLayout layoutListarLotes = (LinearLayout) alertaBuilder.findViewById(R.id.layoutListarLotes);
			ListView listViewLotes = (ListView) alertaBuilder.findViewById(R.id.lsvListaLotes);

			LoteAdapter adapterLotes = new LoteAdapter(oCurrentActivity, R.layout.adapter_lote_listagem, listaLote);

			listViewLotes.setAdapter(adapterLotes);

		} else {
			AlertDialog.Builder myBuider = new AlertDialog.Builder(oCurrentActivity);
			myBuider.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
			myBuider.setTitle("Informação");
			myBuider.setMessage("Não existem informações sobre lotes para este produto.");
			myBuider.setNeutralButton("OK", null);
			myBuider.create().show();
		}
	}

	/**
	 * Builds the tax breakdown for oProduto. All values use the product's current price and taxes,
	 * and the package factor is applied only when the sale price is per package.
	 */
	public final void abrirDialogDetalhesImpostos() {
		final AlertDialog alertaBuilder = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
				.setTitle("Detalhes de Impostos do Produto")
				.setView(R.layout.pedido_tabela_detalhe_impostos)
				.create();
		// Shown first so the views from the layout can be found below.
		alertaBuilder.show();

		boolean exibirPercentualST = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_DETALHE_PERCENTUAL_ST", false);

		TextView txtDescProd = (TextView) alertaBuilder.findViewById(R.id.txtDescricaoFilial);
		TextView txtPrecoSemST = (TextView) alertaBuilder.findViewById(R.id.txtPrecoSemST);
		TextView txtPrecoComST = (TextView) alertaBuilder.findViewById(R.id.txtPrecoComST);
		TextView txtValorST = (TextView) alertaBuilder.findViewById(R.id.txtValorST);
		LinearLayout layoutPercentualSt = (LinearLayout) alertaBuilder.findViewById(R.id.layoutPercentualSt);
		TextView txtPercentualSt = (TextView) alertaBuilder.findViewById(R.id.txtPercentualSt);

		TextView txtPrecoSemIPI = (TextView) alertaBuilder.findViewById(R.id.txtPrecoSemIPI);
		TextView txtPrecoComIPI = (TextView) alertaBuilder.findViewById(R.id.txtPrecoComIPI);
		TextView txtValorIPI = (TextView) alertaBuilder.findViewById(R.id.txtValorIPI);

		TextView txtIVA = (TextView) alertaBuilder.findViewById(R.id.txtPercIVA);
		TextView txtAliqIcms1 = (TextView) alertaBuilder.findViewById(R.id.txtAliqIcms1);
		TextView txtAliqIcms2 = (TextView) alertaBuilder.findViewById(R.id.txtAliqIcms2);

		TextView txtDescAcresc = (TextView) alertaBuilder.findViewById(R.id.txtDescAcresc);
		TextView txtValorRepasse = (TextView) alertaBuilder.findViewById(R.id.txtValorRepasse);
		TextView txtTotalImpostos = (TextView) alertaBuilder.findViewById(R.id.txtTotalImpostos);
		TextView txtPrecoConsumidor = (TextView) alertaBuilder.findViewById(R.id.txtPrecoConsumidor);

		LinearLayout layoutListarLotes = (LinearLayout) alertaBuilder.findViewById(R.id.layoutListarLotes);
		LinearLayout llLayoutTributacaoProd = (LinearLayout) alertaBuilder.findViewById(R.id.llLayoutTributacaoProd);

		LinearLayout layoutPartilha = (LinearLayout) alertaBuilder.findViewById(R.id.layoutPartilha);
		LinearLayout layoutPartilha1 = (LinearLayout) alertaBuilder.findViewById(R.id.layoutPartilha1);
		LinearLayout layoutPartilha2 = (LinearLayout) alertaBuilder.findViewById(R.id.layoutPartilha2);

		TextView txtValorIcmsPartilha = (TextView) alertaBuilder.findViewById(R.id.txtValorIcmsPartilha);
		TextView txtPrecoSemImpostosPartilha = (TextView) alertaBuilder.findViewById(R.id.txtPrecoSemImpostosPartilha);
		TextView txtPrecoComPartilha = (TextView) alertaBuilder.findViewById(R.id.txtPrecoComPartilha);

		View layoutRepasse = (View) alertaBuilder.findViewById(R.id.layoutRepasse);

		TextView txtValorFecp = (TextView) alertaBuilder.findViewById(R.id.txtValorFecp);

		// Repasse is hidden only when it is exactly 0.0; any other value, including a negative
		// one, stays visible.
		if (oProduto.getValorRepasse() == 0.0) {
			layoutRepasse.setVisibility(View.GONE);
		}

		// ********************** Início do Cálculo da Partilha dos impostos **********************
		// Início do Cálculo do valor do Totais do detalhe de impostos;
		double valorST = 0.0;
		// ST is rounded per unit and then scaled back to the package, so the total matches
		// unit-by-unit rounding. For example, ST 10.00 with factor 3 gives 3.3333 per unit; with
		// two decimals and rounding to nearest that is 3.33, and 3.33 × 3 = 9.99.
		if (oProduto.isPrecoVendaComEmbalagem())
			valorST = Produtos.CalculoArredondamento((oProduto.getImpostos().getValorST() / oProduto.getEmbalagemSelecionada().getFator()), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), App.getPedido().getConfiguracoes().getTipoCalculoST()) * oProduto.getEmbalagemSelecionada().getFator();
		else
			valorST = oProduto.getImpostos().getValorST();

		// The total adds ST, IPI, FECP and repasse. The ICMS partilha is added below only when it
		// exists and is not negative.
		double valorTotalImpostos = valorST + oProduto.getImpostos().getValorIPI() + oProduto.getImpostos().getValorFecp() + oProduto.getValorRepasse();

		// With no partilha, or a negative one, both partilha prices show the sale price and the
		// partilha value is shown as zero.
		if ((oProduto.getImpostos().getPartilhaIcms() == null) || (oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha() < 0.0))
		{
			txtPrecoSemImpostosPartilha.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			txtPrecoComPartilha.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			txtValorIcmsPartilha.setText(App.currencyFormat.format(0.0));
		}
		else
		{
			txtPrecoSemImpostosPartilha.setText(App.currencyFormat.format(oProduto.getPrecoSemImpostos()));
			txtPrecoComPartilha.setText(App.currencyFormat.format(oProduto.getPrecoSemImpostos() + oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha()));
			txtValorIcmsPartilha.setText(App.currencyFormat.format(oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha()));

			valorTotalImpostos += oProduto.getImpostos().getPartilhaIcms().getValorIcmsPartilha();
		}

		txtDescProd.setText(String.format("%s - %s", oProduto.getCodigo(), oProduto.getDescricao()));

		double valorSTArredondado;
		double valorIPIEmbalagem;
		if (oProduto.isPrecoVendaComEmbalagem()) {
			// Pego o Produto solicitado pelo usuário, divido o ST pelo fator e multiplico novamente pelo fator após fazer o arredondamento.
			valorSTArredondado = Produtos.CalculoArredondamento(
					oProduto.getImpostos().getValorST() / oProduto.getEmbalagemSelecionada().getFator(),
					App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(),
					App.getPedido().getConfiguracoes().getTipoCalculoST()) * oProduto.getEmbalagemSelecionada().getFator();
			valorIPIEmbalagem = oProduto.getImpostos().getValorIPI() * oProduto.getEmbalagemSelecionada().getFator();
		} else {
			// Without a package, FECP is added into the ST figure used for the prices below; with
			// a package it is not, and IPI is multiplied by the factor instead.
			valorSTArredondado = oProduto.getImpostos().getValorST() + oProduto.getImpostos().getValorFecp();
			valorIPIEmbalagem = oProduto.getImpostos().getValorIPI();
		}

		if (oProduto.isPrecoVendaSemST()) // O preço que o cliente coloca é o preço sem ST. Portanto o calculo é: O preco do Cliente mais o ST.
		{
			txtPrecoSemST.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			txtPrecoComST.setText(App.currencyFormat.format(oProduto.getPrecoVenda() + valorSTArredondado));
			txtPrecoConsumidor.setText(App.currencyFormat.format(oProduto.getPrecoVenda() + valorSTArredondado));
		} else // O preço que o cliente coloca é com ST. Portanto o calculo é: O preco do Cliente menos o ST.
		{
			txtPrecoSemST.setText(App.currencyFormat.format(oProduto.getPrecoVenda() - valorSTArredondado));
			txtPrecoComST.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
			// When the price already includes ST, the consumer price also subtracts IPI; in the
			// branch above it does not.
			txtPrecoConsumidor.setText(App.currencyFormat.format(oProduto.getPrecoVenda() - valorSTArredondado - valorIPIEmbalagem));
		}

		// The ST field shows ST alone, without FECP, in both branches; only the package case gets
		// per-unit rounding.
		if (oProduto.isPrecoVendaComEmbalagem()) {
			// Pego o Produto solicitado pelo usuário, divido o ST pelo fator e multiplico novamente pelo fator após fazer o arredondamento.
			double valorSTArredondadoUnitario = Produtos.CalculoArredondamento((oProduto.getImpostos().getValorST() / oProduto.getEmbalagemSelecionada().getFator()), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), App.getPedido().getConfiguracoes().getTipoCalculoST());
			txtValorST.setText(App.currencyFormat.format(valorSTArredondadoUnitario * oProduto.getEmbalagemSelecionada().getFator()));
		} else {
			txtValorST.setText(App.currencyFormat.format(oProduto.getImpostos().getValorST()));
		}

		txtValorFecp.setText(App.currencyFormat.format(oProduto.getImpostos().getValorFecp()));

		//Exibir Percentual do ST na tela de detalhe de impostos
		if (exibirPercentualST) {
			layoutPercentualSt.setVisibility(View.VISIBLE);
			txtPercentualSt.setText(App.numFormatDecimals.format(calcularPercentualST(oProduto)) + "%");
		} else {
			layoutPercentualSt.setVisibility(View.GONE);
		}



		// These IPI prices use the raw IPI value and are not scaled by the package factor.
		txtPrecoSemIPI.setText(App.currencyFormat.format(oProduto.getPrecoVenda() - oProduto.getImpostos().getValorIPI()));
		txtPrecoComIPI.setText(App.currencyFormat.format(oProduto.getPrecoVenda()));
		txtValorIPI.setText(App.currencyFormat.format(oProduto.getImpostos().getValorIPI()));
		txtDescAcresc.setText(App.currencyFormat.format(oProduto.getImpostos().getValorDescAcrescPlanoPagamento()));
		txtValorRepasse.setText(App.currencyFormat.format(oProduto.getValorRepasse()));

		txtTotalImpostos.setText(App.currencyFormat.format(valorTotalImpostos));

		// Final do Cálculo da Partilha dos impostos **********************

		llLayoutTributacaoProd.setVisibility(View.VISIBLE);
		//Tributações ST
		if (oProduto.getTributacao().getSt() != null) {
			// Same fraction-to-percent display as in the tributação dialog.
			txtIVA.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getPercIVA() * 100d) + "%");
			txtAliqIcms1.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS1() * 100d) + "%");
			txtAliqIcms2.setText(App.numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS2() * 100d) + "%");
		} else {
			txtIVA.setText("Não Cadastrado");
			txtAliqIcms1.setText("Não Cadastrado");
			txtAliqIcms2.setText("Não Cadastrado");
		}
	}

	/**
	 * Calcula o percentual de ST do valor de ST informado
	 */
	public final double calcularPercentualST(Produto produto) {
		// Double division by zero does not throw; it yields Infinity or NaN. So the catch only
		// covers failures such as a missing Impostos object, and a zero base still reaches the
		// screen as Infinity or NaN.
		try {
			double precoBase;
			double percentualCalculado;

			// The base is the price without IPI and without ST. For example, price 110, IPI 0 and
			// ST 10 with ST included gives a base of 100, so 10 × 100 / 100 = 10%. The same ST on
			// a price of 100 entered without ST also gives 10%.
			if (produto.isPrecoVendaSemST()) {
				precoBase = produto.getPrecoVenda() - produto.getImpostos().getValorIPI();
				percentualCalculado = (produto.getImpostos().getValorST() * 100) / precoBase;
			} else {
				precoBase = produto.getPrecoVenda() - produto.getImpostos().getValorIPI() - produto.getImpostos().getValorST();
				percentualCalculado = (produto.getImpostos().getValorST() * 100) / precoBase;
			}

			return percentualCalculado;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Lists per-branch stock from oProduto.getListEstoqueFilial() in a dialog titled with the
	 * product.
	 */
	public final void AbrirPopUpEstoqueFiliais(){
		//Cria o gerador do AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity,R.style.MyAlertDialogStyle);
		//define o título do Dialog
		builder.setTitle("Detalhe do Estoque do Produto");
		builder.setView(R.layout.pedido_tabela_estoque_filial);

		final AlertDialog alerta = builder.create();

		alerta.show();



		TextView txtDescAcresc = (TextView) alerta.findViewById(R.id.txtDescricaoFilial);
		txtDescAcresc.setText(oProduto.getDescricao());

		AdapterEstoqueFiliais adapterEstoqueFiliais = new AdapterEstoqueFiliais(oCurrentActivity,oCurrentActivity,R.layout.pedido_tabela_estoque_filial,oProduto.getListEstoqueFilial());

		// Coloco a Descrição do Produto
		TextView txtTituloProduto = (TextView) alerta.findViewById(R.id.txtDescricaoFilial);
		if(txtTituloProduto != null)
		{
			txtTituloProduto.setText(String.format("%s - %s",oProduto.getCodigo(),oProduto.getDescricao()));
		}

		ListView lsvFilial = (ListView) alerta.findViewById(R.id.LsvFiliais);
		lsvFilial.setAdapter(adapterEstoqueFiliais);
	}

	/**
	 * Same pattern as the stock dialog, listing WMS validity entries for the product.
	 */
	public final void AbrirPopUpValidadeProdutosWMS() {
		//Cria o gerador do AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle);
		//define o título do Dialog
		builder.setTitle("Validade Produtos WMS");
		builder.setView(R.layout.pedido_tabela_validade_produto_wms);

		final AlertDialog alerta = builder.create();

		alerta.show();


		TextView txtDescAcresc = (TextView) alerta.findViewById(R.id.txtDescricaoFilial);
		txtDescAcresc.setText(oProduto.getDescricao());

		AdapterValidadeProdutosWMS adapterListaValidadeProdutosWMS = new AdapterValidadeProdutosWMS(oCurrentActivity, oCurrentActivity,
				R.layout.pedido_tabela_validade_produto_wms, oProduto.getListValidadeProdutosWMS());

		// Coloco a Descrição do Produto
		TextView txtTituloProduto = (TextView) alerta.findViewById(R.id.txtDescricaoFilial);
		if (txtTituloProduto != null) {
			txtTituloProduto.setText(String.format("%s - %s", oProduto.getCodigo(), oProduto.getDescricao()));
		}

		ListView lsvFilial = (ListView) alerta.findViewById(R.id.LsvFiliais);
		lsvFilial.setAdapter(adapterListaValidadeProdutosWMS);
	}

	/**
	 * Shows the product's points campaigns. The leading spaces in the title are the only centering
	 * applied.
	 */
	public final void AbrirPopUpCampanhaPontos(){
		//Cria o gerador do AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity,R.style.MyAlertDialogStyle);
		//define o título do Dialog
		builder.setTitle("                 PONTUAÇÃO DE PRODUTOS");
		builder.setView(R.layout.pedido_tabela_campanha_pontos);
		//cria o AlertDialog


		final AlertDialog oDialog = builder.create();

		// Shown before the lookups so the inflated views exist.
		oDialog.show();

		TextView txtDescricaoFilial = (TextView)oDialog.findViewById(R.id.txtDescricaoFilial);
		txtDescricaoFilial.setText(oProduto.getDescricao());
		AdapterCampanhasPontos AdapterCampanhasPontos = new AdapterCampanhasPontos(oCurrentActivity,oCurrentActivity,R.layout.pedido_tabela_campanha_pontos,oProduto.getListcampanhasponto());

		// Coloco a Descrição do Produto
		TextView txtTituloProduto = (TextView)oDialog.findViewById(R.id.txtDescricaoFilial);
		if(txtTituloProduto != null)
		{
			txtTituloProduto.setText(String.format("%s - %s",oProduto.getCodigo(),oProduto.getDescricao()));
		}

		ListView lsvListaCampanhaPontos = (ListView) oDialog.findViewById(R.id.LsvListaCampanhaProdutos);
		lsvListaCampanhaPontos.setAdapter(AdapterCampanhasPontos);

		Button btnOk = (Button)oDialog.findViewById(R.id.btnOk);
		// The layout has its own OK button. oDialog is final so this listener can close it.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oDialog.dismiss();
			}
		});
	}

	/**
	 * Lists the basket items of the product by their toString text.
	 */
	public final void AbrirProdutosDaCesta() {

		List<ProdutoCesta> produtoCestaList = new ProdutoCestaBll().listarProdutos(oProduto.getCodigo());

		CharSequence[] itens = new CharSequence[produtoCestaList.size()];

		for (int i = 0; i < produtoCestaList.size(); i++) {
			itens[i] = produtoCestaList.get(i).toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
		builder.setTitle(oCurrentActivity.getString(R.string.text_produtos_cesta_basica));
		// An empty basket shows a message instead of an empty list.
		if (itens.length > 0) {
			// No listener is given, so tapping an item only closes the dialog.
			builder.setItems(itens, null);
		} else {
			builder.setMessage(oCurrentActivity.getString(R.string.text_nenhum_produto_encontrado_na_cesta_basica));
		}
		builder.show();
	}

}
