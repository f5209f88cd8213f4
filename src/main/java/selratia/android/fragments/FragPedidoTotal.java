/*
 * Shows the totals tab for the order held by App.getPedido(): values, discounts, taxes, weights,
 * credit limit, RCA current-account balances, profitability and margin. It also lets the user set
 * the delivery address, billing forecast date, freight, release, grouping and commercial-block
 * flags, separation priority and order type. onViewCreated binds the views and reads settings
 * once. onStart, unless App.naoRecarregarDadosAoVoltar is set, builds the adapters and listeners,
 * runs CheckarPermissao to fill the permission flags and then calls AtualizarDados, the single
 * routine that repaints every total. Most listeners write straight into the shared order object,
 * and AtualizarDados only paints the screen while isActive is true, between onStart and onStop.
 */
package selratia.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Util.DatePickerDialog;
import norvavan.android.Util.Log;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.DAL.Produtos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.FornecedorTotalizador;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.asynctask.AsyncTaskAlterarTipoPedido;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.OnRefreshView;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.Preferencias;
import selratia.android.utilities.ValidadorDeCampo;

/**
 * Totals tab; reload() and OnRefreshView() are the entry points other code uses to repaint it, and
 * they differ only in whether the freight field is rewritten from the order.
 */
public class FragPedidoTotal extends FragAba implements IReloadableFragment, OnRefreshView
{
	public TextView txtValorTotal, txtValorTabela, txtValorSemImpostos, 
			txtSaldoCCRca, txtSaldoCCPedido, txtDesconto, txtDescontoPerc, 
			txtComissao, txtComissaoPerc, txtIEMargem;
	public TextView txtVlTabelaFornec, txtVlTotalFornec, txtDescontoFornec, txtDescontoPercFornec, txtQtdeFornec, txtTotalBonifcado, txtTotalMenosBonificado;
	public TextView txtPeso, txtPeso2, txtItens, txtItens2, txtDataFaturamento;
	public CheckBox checkBoxPedidoLiberado;
	public CheckBox checkBoxAgrupamento;
	public CheckBox checkBoxBloqueioComercial;
	public Button btnDatePicker;
	public DatePickerDialog dataPrevisaoFaturamento;
	public Spinner spinnerEndEnt, spinnerFiltroFornec;
	public LinearLayout linearEndEnt, linearLayoutValorBoleto, linearFiltroFornec, linearDetalhesFornec;

	public TextView txtIPI, txtIPIPerc;
	public TextView txtST, txtSTPerc;
	public TextView txtFECP, txtPercentualFECP;
	public TextView txtValorTXBoleto;
	public TextView txtLimiteCliente;
	/**
	 * Number of decimal places used for rounding and for oDecimalFormat; chosen once in
	 * onViewCreated.
	 */
	public int vNumCasasDecimaisVenda;
	/**
	 * Plain-number formatter with exactly vNumCasasDecimaisVenda fraction digits and a '.'
	 * separator, used for the profitability and margin percentages.
	 */
	public DecimalFormat oDecimalFormat;
	
	/**
	 * Can only be switched off, in CheckarPermissao; nothing sets it back to true while the
	 * fragment lives.
	 */
	public boolean vExibirComissao = true;
	public boolean vExibirDebCredRCA = true; //exibe ou não o saldo de débito/crédito do RCA
	/**
	 * Re-read from settings on every AtualizarDados call; decides whether the available-balance
	 * row is shown.
	 */
	public boolean EXIBIR_SALDOCC_DISPONIVEL = false;
	public View viewSaldoDisponivelRCA, viewTotalBonificado, viewTotalMenosBonificado;
	public TableRow tabrowSaldoDisponivelRca, tableRowFrete, tableRowTotalBonificado, tableRowTotalMenosBonificado;
	public TextView txtSaldoDisponivelCCRca;
	public EditText editValorFrete;

	public TextView txtLucratividadePerc, txtLucratividade, txtLucratividadeCampo;
	public LinearLayout lLayoutLucratividade, lLayoutComissoes;
	public LinearLayout linearLayoutMargem, linearLayoutPesoMedio;
	public TextView txtPesoMedioProduto;
	public boolean vExibirLucratividadePedido = true;
	public RadioGroup radioGroup;
	public RadioGroup RadioGroupTipoPedido;
	public RadioButton radioButtonAlto, radioButtonMedio, radioButtonBaixo;
	public RadioButton radioButtonTipoNormal, radioButtonBalcaoReserva;
	public LinearLayout linearLayoutTipoPedido;
	/**
	 * Set in onViewCreated when average weight is enabled, so AtualizarDados knows to recompute
	 * carregarPesoMedioProduto on each refresh.
	 */
	public boolean mPesoMedioAtivado = false;
	/**
	 * Read once in onViewCreated; when true, AtualizarDados shows and computes the
	 * sale-versus-last-purchase margin.
	 */
	public boolean exibirMargem;
	/**
	 * Last supplier picked in the filter spinner; kept across calls to preparaSpinnerFornecedores
	 * so a rebuilt spinner can reselect it.
	 */
	public FornecedorTotalizador selectedFornec;

	//Opção para bloquear a permissao para agrupar o pedido.
	public boolean vPermissaoAgruparPedido = true;
	/**
	 * Filled by CheckarPermissao from HABILITA_CHKBOX_AGRUPAMENTO ("S" means true); together with
	 * vPermissaoAgruparPedido it decides the grouping default in onStart.
	 */
	public boolean vMarcarCheckBoxAgrupamento = false;
	/**
	 * True when the user may switch the order type; when false the type radio group is hidden in
	 * onViewCreated.
	 */
	public boolean vPermiteAlterarTipoPedido;
	/**
	 * Set by CheckarPermissao from access check 200/29; AtualizarDados honours it whenever it
	 * makes the address row visible again.
	 */
	public boolean vOcultarEndEntrega = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without attaching; the fragment manager adds the view to the container itself.
		return inflater.inflate(R.layout.pedido_total, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Prefers the display decimal count when it is non-zero, otherwise falls back to the sale
		// decimal count.
		if (App.getPedido().getConfiguracoes().getNumCasasDecimaisExibicao() != 0)
			vNumCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisExibicao();
		else
			vNumCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
		// new char[N] is N NUL characters, each replaced by '0', so N = 2 gives the pattern "0.00"
		// and 3.14159 prints as "3.14"; Locale.ENGLISH keeps '.' as the separator whatever the
		// device locale.
		oDecimalFormat = new DecimalFormat("0."+new String(new char[vNumCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));
		vPermiteAlterarTipoPedido = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITE_ALTERAR_ORIGEMPED", false);
		txtValorTotal = (TextView) view.findViewById(R.id.textView1);
		txtValorTabela = (TextView) view.findViewById(R.id.textView2);
		txtValorSemImpostos = (TextView) view.findViewById(R.id.textView3);
		txtLimiteCliente = (TextView) view.findViewById(R.id.textView4);
		txtSaldoCCPedido = (TextView) view.findViewById(R.id.textView6);
		txtSaldoCCRca = (TextView) view.findViewById(R.id.textView7);
		txtSaldoDisponivelCCRca = (TextView) view.findViewById(R.id.textView12);
		tabrowSaldoDisponivelRca = (TableRow) view.findViewById(R.id.tabrowSaldoDisponivelRCA);
		viewSaldoDisponivelRCA = (View) view.findViewById(R.id.viewSaldoDisponivelRCA);
		txtDesconto = ((TextView) view.findViewById(R.id.textDescontoValor));
		txtDescontoPerc = ((TextView) view.findViewById(R.id.textDescontoPerc));
		txtComissao = ((TextView) view.findViewById(R.id.textComissaoValor));
		txtComissaoPerc = ((TextView) view.findViewById(R.id.textComissaoPerc));
		txtTotalBonifcado = ((TextView) view.findViewById(R.id.textTotalBonificadoValor));
		txtTotalMenosBonificado = ((TextView) view.findViewById(R.id.textTotalMenosBonificadoValor));

		txtLucratividadeCampo = ((TextView) view.findViewById(R.id.textViewLucratividade));
		txtLucratividade = ((TextView) view.findViewById(R.id.textLucratividadeValor));
		txtLucratividadePerc = ((TextView) view.findViewById(R.id.textLucratividadePerc));
		lLayoutLucratividade = ((LinearLayout) view.findViewById(R.id.layoutLucratividade));
		lLayoutComissoes = ((LinearLayout) view.findViewById(R.id.layoutComissoes));

		linearLayoutMargem  = ((LinearLayout) view.findViewById(R.id.linearLayoutMargem));
		txtIEMargem = ((TextView) view.findViewById(R.id.textMargemIEValor));

		txtPeso = ((TextView) view.findViewById(R.id.textView13));
		txtPeso2 = ((TextView) view.findViewById(R.id.textView14));
		txtItens = ((TextView) view.findViewById(R.id.textView9));
		txtItens2 = ((TextView) view.findViewById(R.id.textView10));
		checkBoxPedidoLiberado = (CheckBox) view.findViewById(R.id.checkBoxPedidoLiberadoERP);
		checkBoxAgrupamento = (CheckBox) view.findViewById(R.id.checkBoxAgrupamento);
		checkBoxBloqueioComercial = (CheckBox) view.findViewById(R.id.checkBoxBloqueioComercial);
		btnDatePicker = (Button) view.findViewById(R.id.btnDatePicker);
		txtDataFaturamento = (TextView) view.findViewById(R.id.textDefinirDataFaturamento);
		spinnerEndEnt = (Spinner) view.findViewById(R.id.spinnerEndEnt);
		linearEndEnt = (LinearLayout) view.findViewById(R.id.LinearEndEnt);

		txtIPI = ((TextView) view.findViewById(R.id.textIPIValor));
		txtIPIPerc = ((TextView) view.findViewById(R.id.textIPIPerc));
		txtST = ((TextView) view.findViewById(R.id.textSTValor));
		txtSTPerc = ((TextView) view.findViewById(R.id.textSTPerc));
		txtFECP = ((TextView) view.findViewById(R.id.textFECPValor));
		txtPercentualFECP = ((TextView) view.findViewById(R.id.textFECPPerc));
		linearLayoutValorBoleto = ((LinearLayout) view.findViewById(R.id.LinearLayoutValorBoleto));
		txtValorTXBoleto = ((TextView) view.findViewById(R.id.textValorTXBoleto));
		viewTotalBonificado = (View) view.findViewById(R.id.viewTotalBonificado);
		viewTotalMenosBonificado = (View) view.findViewById(R.id.viewTotalMenosBonificado);
		tableRowFrete = ((TableRow) view.findViewById(R.id.tableRowFrete));
		tableRowTotalBonificado = ((TableRow) view.findViewById(R.id.tableRowTotalBonificado));
		tableRowTotalMenosBonificado = ((TableRow) view.findViewById(R.id.tableRowTotalMenosBonificado));
		editValorFrete = (EditText) view.findViewById(R.id.editValorFrete);
		//opcao para filtrar fornecedores na tela de totais
		linearFiltroFornec = (LinearLayout) view.findViewById(R.id.LinearGroupFiltroFornecedores);
		spinnerFiltroFornec = (Spinner) view.findViewById(R.id.spinnerFiltroFornecedores);
		linearDetalhesFornec = (LinearLayout) view.findViewById(R.id.LinearGroupDetalhesFiltroFornecedor);
		txtVlTabelaFornec = (TextView) view.findViewById(R.id.textVlTabelaFornec);
		txtVlTotalFornec = (TextView) view.findViewById(R.id.textVlTotalFornec);
		txtDescontoFornec = (TextView) view.findViewById(R.id.textDescontoFornec);
		txtDescontoPercFornec = (TextView) view.findViewById(R.id.textDescontoPercFornec);
		txtQtdeFornec = (TextView) view.findViewById(R.id.textQtdeFornec);

		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroupPrioridadeSeparacao);
		radioButtonAlto = (RadioButton) view.findViewById(R.id.radioButtonAlto);
		radioButtonMedio = (RadioButton) view.findViewById(R.id.radioButtonMedio);
		radioButtonBaixo = (RadioButton) view.findViewById(R.id.radioButtonBaixo);
		RadioGroupTipoPedido = (RadioGroup)view.findViewById(R.id.radioGroupTipoPedido);
		radioButtonTipoNormal = (RadioButton)view.findViewById(R.id.radioButtonTipoNormal);
		radioButtonBalcaoReserva = (RadioButton)view.findViewById(R.id.radioButtonBalcaoReserva);
		linearLayoutTipoPedido = (LinearLayout)view.findViewById(R.id.linearLayoutTipoPedido);
		linearLayoutPesoMedio = (LinearLayout)view.findViewById(R.id.linearLayoutPesoMedio);
		txtPesoMedioProduto  = ((TextView) view.findViewById(R.id.textViewPesoMedioProduto));

		// Average-weight display is computed once here and again on every AtualizarDados while
		// mPesoMedioAtivado is true.
		if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_PESO_MEDIO_PRODUTO", false)){
			carregarPesoMedioProduto();
			mPesoMedioAtivado = true;
		}
		if(!vPermiteAlterarTipoPedido){
			linearLayoutTipoPedido.setVisibility(View.GONE);
		}

		// Both radio helpers preselect from the order before attaching their listeners, so the
		// initial selection does not write back to the order or open the type dialog.
		addListenerOnRadio();
		addListenerOnRadioTipoPedido();

		// The freight row is shown only under this ERP setting; a second setting decides whether
		// the user may type into it or only read it.
		if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_INCLUIDESPRODAPENF", false)){
			tableRowFrete.setVisibility(TableRow.VISIBLE);
			if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EDITAR_VALOR_FRETE", false)) {
				editValorFrete.setEnabled(true);
				editValorFrete.setSelectAllOnFocus(true);
			} else {
				editValorFrete.setEnabled(false);
			}
		}
		// Stored in a field because AtualizarDados rebuilds the supplier spinner on each refresh
		// only when this is true.
		vFiltrarFornecedores = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_FILTRO_FORNEC_TOTAIS", false);
		if (vFiltrarFornecedores)
			linearFiltroFornec.setVisibility(View.VISIBLE);
		else
			linearFiltroFornec.setVisibility(View.GONE);
		exibirMargem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MOSTRAR_MARGEM_VLCUSTO", false);
	}

	/**
	 * Average value per weight unit of the order, shown in the average-weight row.
	 */
	public final void carregarPesoMedioProduto() {
		linearLayoutPesoMedio.setVisibility(View.VISIBLE);
		Double pesoMedioProduto = 0.0;
		// Guards the division: with no order or a gross weight of 0.0 the result is 0.0 instead of
		// an infinite or NaN value.
		if(App.getPedido() == null || App.getPedido().getPesoBruto() == 0.0){
			pesoMedioProduto = 0.0;
		} else{
			// Total value divided by gross weight, e.g. 500.00 over 20.0 gives 25.00.
			pesoMedioProduto = App.getPedido().getValorTotal()/App.getPedido().getPesoBruto();
		}
		txtPesoMedioProduto.setText(App.currencyFormat.format(pesoMedioProduto));
	}

	/**
	 * Rebuilds the supplier filter spinner from the database for the current order number and
	 * restores the previous selection when it still exists.
	 */
	public final void preparaSpinnerFornecedores() {
		Pedidos dalPedido = new Pedidos();
		final List<FornecedorTotalizador> listaFornec = dalPedido.obterListaFornecedoresNoPedido(App.getPedido().getNumPedido());
		// The data object is released right after the query; the list it returned stays in use by
		// the adapter and listener.
		dalPedido.Dispose();

		ArrayAdapter<FornecedorTotalizador> arrayAdaptarFornec = new ArrayAdapter<FornecedorTotalizador>(getActivity(), android.R.layout.simple_spinner_item, listaFornec);

		arrayAdaptarFornec.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFiltroFornec.setAdapter(arrayAdaptarFornec);

		spinnerFiltroFornec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// The first entry acts as "no filter": it is remembered but hides the supplier
				// details panel; any other entry shows and fills it.
				selectedFornec = listaFornec.get(position);
				if(position == 0) {
					linearDetalhesFornec.setVisibility(View.GONE);
				} else {
					linearDetalhesFornec.setVisibility(View.VISIBLE);
					carregaDadosFornecedor(listaFornec.get(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) { }
		});

		// indexOf matches with FornecedorTotalizador.equals, so a freshly loaded list can still
		// find the old selection; -1 leaves the spinner at its default.
		if (selectedFornec != null){
			int posFilial = listaFornec.indexOf(selectedFornec);
			if (posFilial > -1)
				spinnerFiltroFornec.setSelection(posFilial);
		}

	}

	/**
	 * Fills the supplier details panel from one supplier's totals.
	 */
	public final void carregaDadosFornecedor(FornecedorTotalizador fornec) {
		txtVlTabelaFornec.setText(App.currencyFormat.format(fornec.getVlTabela()));
		txtVlTotalFornec.setText(App.currencyFormat.format(fornec.getVlTotal()));
		txtDescontoFornec.setText(App.currencyFormat.format(fornec.getValorDesconto()));
		// The percentage is stored as a fraction, so 0.125 becomes 12.5 before App.numFormat
		// formats it and "%" is appended.
		txtDescontoPercFornec.setText(App.numFormat.format(fornec.getPercDesconto() * 100.0) + "%");
		txtQtdeFornec.setText(String.valueOf(fornec.getQuantidadeItens()));
	}

	/**
	 * True only between onStart and onStop; AtualizarDados returns early while false, so refreshes
	 * from reload or background work do not touch the screen of a stopped fragment.
	 */
	public boolean isActive = false;
	public boolean vFiltrarFornecedores = false;
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onStart()
	{
		super.onStart();
		// Must be set before AtualizarDados is called below, or that call would return without
		// painting.
		isActive = true;
		// When this flag is set, the whole block is skipped, so adapters, listeners and displayed
		// values stay as they were.
		if (!App.naoRecarregarDadosAoVoltar)
		{
			//Adapta Spinner EndEnt
			ArrayAdaptarEndEnt<Cliente.EnderecoEntrega> arrayAdaptarEndEnt = new ArrayAdaptarEndEnt<Cliente.EnderecoEntrega>(
					getActivity(),
					R.layout.spinner_endereco_entrega_item,
					App.getPedido().getCliente().getEnderecosEntrega());
			arrayAdaptarEndEnt.setDropDownViewResource(R.layout.spinner_endereco_entrega_dropdown);
			spinnerEndEnt.setPrompt("Selecione um End. de Entrega");
			spinnerEndEnt.setAdapter(arrayAdaptarEndEnt);
			spinnerEndEnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView,
											View selectedItemView, int position, long id)
				{
					// Position 0 is the "no address" entry (the dropdown labels the item with code
					// 0 that way), so it clears the order's address instead of storing it.
					App.getPedido().setEnderecoEntrega(position == 0 ? null : (Cliente.EnderecoEntrega) spinnerEndEnt.getSelectedItem());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) { }
			});

			// Default date offered by the picker is today; the setting below moves it to tomorrow
			// and also stores it on the order, but only for a new order, never while editing one.
			LocalDate dateNow = LocalDate.now();

			if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PREVISAO_FATURAMENTO_DIA_MAIS_UM", false)) {
				if (!App.getPedido().isEdicaoPedido()) {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					dateNow = LocalDate.fromCalendarFields(calendar);
					App.getPedido().setDataPrevisaoFaturamento(dateNow.toDate());
				}
			}

			dataPrevisaoFaturamento = new DatePickerDialog(getActivity(), getFragmentManager());
			// Joda months run 1 to 12 while the picker uses Calendar months 0 to 11, hence the
			// minus one; the listener adds it back.
			dataPrevisaoFaturamento.setDataInicial(dateNow.getDayOfMonth(), dateNow.getMonthOfYear() - 1, dateNow.getYear());
			final CalendarDatePickerDialogFragment.OnDateSetListener listenerData = new CalendarDatePickerDialogFragment.OnDateSetListener() {

				@SuppressLint("ShowToast")
				@Override
				public void onDateSet(CalendarDatePickerDialogFragment datePickerDialogFragment, int year, int monthOfYear,
									  int dayOfMonth) {
					// E.g. the picker's monthOfYear 0 with day 15 becomes the LocalDate of January
					// 15.
					LocalDate dateNow = new LocalDate(year, monthOfYear + 1, dayOfMonth);

					// Weekly limit: the current date is moved to the Friday of its week as the
					// default Calendar defines the week, and any later target is rejected; both
					// sides are at midnight, so the Friday itself is accepted.
					if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIMITA_PREVISAO_FATURAMENTO_SEMANAL", "N").equals("S")) {
						Calendar calendarAtual = new GregorianCalendar();
						calendarAtual.setTime(LocalDate.now().toDate());
						calendarAtual.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
						Calendar calendarAlvo = new GregorianCalendar(year, monthOfYear, dayOfMonth);

						if (calendarAlvo.compareTo(calendarAtual) > 0 && calendarAlvo.after(calendarAtual)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage("A data de faturamento não pode ser superior à semana vigente.").setCancelable(false)
									.setIconAttribute(android.R.attr.alertDialogIcon).setNeutralButton("OK", null).setTitle(getString(R.string.atencao));
							AlertDialog alert = builder.create();
							alert.show();
							// Returning here leaves the order's date and the open picker
							// unchanged.
							return;
						}
					}

					// Past dates are replaced by today on the order; in this branch the picker is
					// not dismissed and the date text is not refreshed.
					if (dateNow.compareTo(LocalDate.now()) < 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Data de Faturamento inferior a Data Atual, favor selecionar outra data.").setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon)
								.setNeutralButton("OK", null).setTitle(getString(R.string.atencao));
						AlertDialog alert = builder.create();
						alert.show();
						App.getPedido().setDataPrevisaoFaturamento(LocalDate.now().toDate());
					} else {
						App.getPedido().setDataPrevisaoFaturamento(dateNow.toDate());
						dataPrevisaoFaturamento.dismiss();
						AtualizarDisplayData();
					}
				}
			};
			dataPrevisaoFaturamento.setClick(null, listenerData);
			btnDatePicker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker opens only when CheckIfAccessIsGranted(200, 20) returns false; a
					// true result shows the no-permission message instead.
					if (!App.getUsuario().CheckIfAccessIsGranted(200, 20)) {
						dataPrevisaoFaturamento.show();
					} else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setMessage(
								"Usuário sem permissão para definir data de faturamento");
						alertDialog.setCancelable(true);
						alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
						alertDialog.setNeutralButton("Ok", null);
						alertDialog.setTitle(getString(R.string.atencao));
						alertDialog.create().show();
					}
				}

			});
			// Order matters: CheckarPermissao fills the flags AtualizarDados reads (commission,
			// balances, profitability, grouping), and AtualizarDados(true) then writes the order's
			// freight into the edit field.
			this.AtualizarDisplayData();
			this.CheckarPermissao();
			this.AtualizarDados(true);

			// Added after the field was filled above; the focus check below also keeps later
			// programmatic setText calls from triggering a recalculation.
			editValorFrete.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only typing by the user counts; text set by AtualizarDados while the field
					// lacks focus is ignored.
					if (getActivity().getCurrentFocus() != editValorFrete) return;

					Pedidos dalPedido = new Pedidos();
					// Empty or unparsable input counts as 0.0, since the parse failure is
					// swallowed and the default stays.
					double vlrFrete = 0.0;
					if (editValorFrete.getText() != null
							&& !ValidadorDeCampo.isEmpty(editValorFrete.getText().toString())) {
						try {
							vlrFrete = Double.valueOf(
									editValorFrete.getText().toString());
						} catch (Exception e) { }
					}
					// Freight is applied to the order's footer expenses first, then totals are
					// repainted with false so the field the user is typing in is not overwritten.
					dalPedido.DefinirDespesasRodapePedido(App.getPedido(), vlrFrete, null);
					AtualizarDados(false);
					dalPedido.Dispose();
				}
			});
			// Checked means the order is released (Pendente); unchecked blocks it (Bloqueado).
			checkBoxPedidoLiberado.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b) {
						App.getPedido().getStatus().setValor(StatusEnvioEnum.Pendente);
					} else {
						App.getPedido().getStatus().setValor(StatusEnvioEnum.Bloqueado);
					}
				}
			});

			// The commercial-block checkbox stays hidden and without a listener unless this
			// parameter, looked up with the user's id, is enabled.
			if (Configuracoes.obterParametro("BLOQUEIO_COMERCIAL_ERP", String.valueOf(App.getUsuario().getId()), false, true)) {
				checkBoxBloqueioComercial.setVisibility(View.VISIBLE);
				checkBoxBloqueioComercial.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
						if (b) {
							App.getPedido().setBloqueioComercialERP(true);
						} else {
							App.getPedido().setBloqueioComercialERP(false);
						}
					}
				});
			}

			// Grouping defaults to true only when both the setting and the permission allow it;
			// any other combination resets it to false on every onStart, replacing what the order
			// held.
			App.getPedido().setAgrupamento(!vMarcarCheckBoxAgrupamento || !vPermissaoAgruparPedido ? false : true);
			checkBoxAgrupamento.setChecked(App.getPedido().isAgrupamento());
			checkBoxAgrupamento.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Without permission the box is forced back to unchecked and the order's flag
					// is left untouched.
					if (!vPermissaoAgruparPedido) {
						checkBoxAgrupamento.setChecked(false);
						Toast.makeText(getActivity(), "Você não possui permissão.", Toast.LENGTH_SHORT).show();
					} else
						App.getPedido().setAgrupamento(isChecked);
				}
			});
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// From now on AtualizarDados returns early after its supplier step.
		isActive = false;
	}

	/**
	 * Turns the user's access checks (group 200) and settings into the flags used by
	 * AtualizarDados and onStart; must run before them.
	 */
	public final void CheckarPermissao()
	{
		if (!App.getUsuario().CheckIfAccessIsGranted(200, 8))
			vExibirComissao = false;
		// Balances are shown only when access check 19 is not granted, the opposite sense of the
		// commission check above.
		vExibirDebCredRCA = !App.getUsuario().CheckIfAccessIsGranted(200, 19);
		vExibirLucratividadePedido = App.getUsuario().CheckIfAccessIsGranted(200, 3);
		vMarcarCheckBoxAgrupamento = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_CHKBOX_AGRUPAMENTO", "N").equals("S");
		// Sets the initial bonus-row visibility; AtualizarDados recomputes it on each refresh and
		// may hide it again for sale type 5.
		if(App.getPedido().getConfiguracoes().isPermiteItemBnfTv1()){
			setBonificadoVisibilidade(true);
		}else{
			setBonificadoVisibilidade(false);
		}
		vPermissaoAgruparPedido = App.getUsuario().CheckIfAccessIsGranted(200, 26);
		vOcultarEndEntrega = !App.getUsuario().CheckIfAccessIsGranted(200, 29);
		if (vOcultarEndEntrega)
			linearEndEnt.setVisibility(View.GONE);
	}

	/**
	 * Shows or hides the two bonus rows and their separator views together so the table never
	 * shows half of the block.
	 */
	public final void setBonificadoVisibilidade(boolean visivelTotalBonificado){
		if(visivelTotalBonificado){
			tableRowTotalBonificado.setVisibility(View.VISIBLE);
			viewTotalBonificado.setVisibility(View.VISIBLE);
			tableRowTotalMenosBonificado.setVisibility(View.VISIBLE);
			viewTotalMenosBonificado.setVisibility(View.VISIBLE);
		}else{
			tableRowTotalBonificado.setVisibility(View.GONE);
			viewTotalBonificado.setVisibility(View.GONE);
			tableRowTotalMenosBonificado.setVisibility(View.GONE);
			viewTotalMenosBonificado.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Same guard as onStart; the release check and the address-spinner lock below still run on
		// every resume.
		if (!App.naoRecarregarDadosAoVoltar)
		{
			AtualizarDados(true);
		}
		// Resets the release checkbox the first time a given order number reaches this screen.
		ValidarCheckLiberadoParaEnvio();
		try {
			// When taxation depends on the delivery address and the order already has products,
			// the address is locked; any exception leaves the spinner in its previous state.
			if (App.getPedido() != null && App.getPedido().getConfiguracoes().isUtilizaTributacaoPorEnderecoEntrega() //verifica se esta trabalhando
					&& App.getPedido().getProdutos().size() > 0){
				spinnerEndEnt.setEnabled(false);
			}else{
				spinnerEndEnt.setEnabled(true);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void reload()
	{
		this.AtualizarDados(false);
	}

	@SuppressLint("DefaultLocale")
	public void AtualizarDados(boolean atualizarFrete)
	{
		EXIBIR_SALDOCC_DISPONIVEL = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_SALDOCC_DISPONIVEL", false);
		// Runs before the isActive check, so the supplier spinner is rebuilt even while the
		// fragment is stopped.
		if (vFiltrarFornecedores) preparaSpinnerFornecedores();
		if(!isActive){
			return;
		}

		// Sale type 14 always hides the address row; other types follow vOcultarEndEntrega.
		if (App.getPedido().getTipoVenda().getCodigo() == 14) {
			linearEndEnt.setVisibility(View.GONE);
		} else {
			linearEndEnt.setVisibility(vOcultarEndEntrega ? View.GONE : View.VISIBLE);
		}

		// Both branches round total and table values to vNumCasasDecimaisVenda places with the
		// AWAY_FROM_ZERO mode; the setting only picks App.currencyFormat or
		// App.currencyFormatTotais for display.
		if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ARREDONDAR_VALOR_TOTAL", false)) {
			txtValorTotal.setText(App.currencyFormat.format(Math.round(App.getPedido().getValorTotalReducoes(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
			txtValorTabela.setText(App.currencyFormat.format(Math.round(App.getPedido().getValorTabelaReducoes(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
		} else {
			txtValorTotal.setText(App.currencyFormatTotais.format(Math.round(App.getPedido().getValorTotalReducoes(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
			txtValorTabela.setText(App.currencyFormatTotais.format(Math.round(App.getPedido().getValorTabelaReducoes(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
		}

		txtValorSemImpostos.setText(App.currencyFormat.format(Math.round(App.getPedido().getValorSemImpostosReducoes(),vNumCasasDecimaisVenda,MidpointRounding.AWAY_FROM_ZERO)));

		txtTotalBonifcado.setText(App.currencyFormat.format(App.getPedido().getValorTotalBonificado()));

		// Shown only when something is bonified: total 1000.00 with 150.00 bonified displays
		// 850.00; otherwise 0.
		if(App.getPedido().getValorTotalBonificado() > 0.0){
			txtTotalMenosBonificado.setText(App.currencyFormat.format(App.getPedido().getValorTotalReducoes() - App.getPedido().getValorTotalBonificado()));
		}else{
			txtTotalMenosBonificado.setText(App.currencyFormat.format(0));
		}

		// Total minus table value, so a discount shows as a negative amount: table 1200.00 and
		// total 1000.00 give -200.00.
		txtDesconto.setText(App.currencyFormat.format(App.getPedido().getValorTotalReducoes()- App.getPedido().getValorTabelaReducoes()));
		txtDescontoPerc.setText(App.numFormat.format(App.getPedido().getPercDC() * 100.0) + "%");

		//se não permitir ITEM BNF, independente do CFOP, não exibe a linha do total Bnf.
		if(!App.getPedido().getConfiguracoes().isPermiteItemBnfTv1()){
			setBonificadoVisibilidade(false);
		}else{
			//se estiver trabalhando, mas for o CFOP updcint=5, não exibe o total Bnf.
			if(App.getPedido().getTipoVenda().getCodigo() == 5) {
				setBonificadoVisibilidade(false);
			}else{
				setBonificadoVisibilidade(true);
			}
		}

		//SELECIONA O END. ENTREGA JÁ DEFINIDO NO PEDIDO
		if(spinnerEndEnt.getVisibility() == 0){
			if(App.getPedido().getEnderecoEntrega() != null){
				for(int i = 0; i < App.getPedido().getCliente().getEnderecosEntrega().size(); i++){//BUSCA ID DO END. ENTREGA
					if(App.getPedido().getEnderecoEntrega().getCodigo().intValue() == ((Cliente.EnderecoEntrega) App.getPedido().getCliente().getEnderecosEntrega().get(i)).getCodigo().intValue()){
						spinnerEndEnt.setSelection(i);
						break;
					}
				}
			}else{
				spinnerEndEnt.setSelection(0);
			}
		}
		if (vExibirComissao)
		{
			lLayoutComissoes.setVisibility(View.VISIBLE);
			txtComissao.setText(App.currencyFormat.format(App.getPedido().getValorComissao()));
			txtComissaoPerc.setText(App.numFormat.format(App.getPedido().getPercComissao() * 100.0) + "%");
		}
		else
		{
			lLayoutComissoes.setVisibility(View.GONE);
		}

		txtIPI.setText(App.currencyFormat.format(App.getPedido().getValorIPI()));
		txtIPIPerc.setText(App.numFormat.format(App.getPedido().getPercIPI() * 100.0) + "%");
		txtST.setText(App.currencyFormat.format(App.getPedido().getValorST()));
		txtSTPerc.setText(App.numFormat.format(App.getPedido().getPercST() * 100.0) + "%");

		txtFECP.setText(App.currencyFormat.format(App.getPedido().getValorFECP()));
		txtPercentualFECP.setText(App.numFormat.format(App.getPedido().getPercFECP() * 100.0) + "%");

		boolean exibeTaxaBoleto = Configuracoes.ObterConfiguracaoBoolean(
				OrigemConfiguracoes.SelraTia,
				"EXIBIR_TAXABOLETO", false);
		if (App.getPedido().getCobranca().isBoleto() && exibeTaxaBoleto) {
			linearLayoutValorBoleto.setVisibility(TextView.VISIBLE);
			txtValorTXBoleto.setText(App.currencyFormat.format(App.getPedido().getValorTxBoleto()));
		}else{
			linearLayoutValorBoleto.setVisibility(TextView.GONE);
		}

		txtPeso.setText(App.numFormat.format(App.getPedido().getPesoBruto()));//puxa o peso total bruto
		txtPeso2.setText(App.numFormat.format(App.getPedido().getPesoLiquido()));//puxa o peso total liquido
		txtItens.setText(App.numFormat.format(App.getPedido().getQtdeItens()));//traz a quantidade de itens
		txtItens2.setText(App.numFormat.format(App.getPedido().getQtdeVolumes()));//traz a quantidade de itens volumes

		// Starts from the client's available credit and subtracts this order's total when the
		// condition below holds.
		double vLimiteCredito = App.getPedido().getCliente().getCredito().getDisponivel(); //LIMITE DISPONIVEL RETIRANDO O VALOR DA VENDA.
		// Subtracts when the order is not a bonus sale (or bonuses count toward credit) and either
		// cash payment is also checked, the payment code is not D, DH or CAR, or it is a card:
		// available 5000.00 and total 1200.00 with code "B" gives 3800.00, while code "D" with
		// neither flag shows 5000.00.
		if((!App.getPedido().getTipoVenda().isBonificacao() || App.getPedido().getConfiguracoes().isUsarBonificLimCredito()) &&
				(App.getPedido() == null || App.getPedido().getConfiguracoes().isVerificarLimiteCreditoCobrancaDinheiro() ||
						(!App.getPedido().getCobranca().getCodigo().equals("D") && !App.getPedido().getCobranca().getCodigo().equals("DH") &&
								!App.getPedido().getCobranca().getCodigo().equals("CAR")) || App.getPedido().getCobranca().isCartao())){
			vLimiteCredito -= App.getPedido().getValorTotal();
		}

		txtLimiteCliente.setText(App.currencyFormat.format(vLimiteCredito));
		// Zero or less is painted red, so a limit exactly used up also shows as red.
		txtLimiteCliente.setTextColor(vLimiteCredito > 0 ? Color.rgb(181, 181, 181) : Color.RED);

		// All three stay 0.0 when the RCA balance is not controlled.
		double valorSaldoCC = 0.0,
				saldoCcRca = 0.0,
				saldoDisponivelCcRca = 0.0;
		if(App.getPedido().getConfiguracoes().isControlarSaldoRCA())
		{
			//USUARIO CONFIGURA PARA TRAZER TODA A MOVIMENTACAO DE CREDITOS E DEBITOS
			if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_TODA_MOVIMENTACAO_CC", false)) {
				valorSaldoCC = App.getPedido().getValorSaldoCC();
				saldoCcRca = App.getRepresentante().getSaldoCcRca() + valorSaldoCC;
				saldoDisponivelCcRca = App.getRepresentante().getSaldoDisponivelCcRca() + valorSaldoCC;
			}
			else if (App.getPedido().getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("VV"))
			{
				valorSaldoCC = App.getPedido().getValorSaldoCC();
				saldoCcRca = App.getRepresentante().getSaldoCcRca() + valorSaldoCC;
				saldoDisponivelCcRca = App.getRepresentante().getSaldoDisponivelCcRca() + valorSaldoCC;
			}
			else if (App.getPedido().getConfiguracoes().getTipoMovimentacaoContaCorrenteRCA().equals("VF"))
			{
				valorSaldoCC = App.getPedido().getValorSaldoCCDebito();
				saldoCcRca = App.getRepresentante().getSaldoCcRca() + valorSaldoCC;
				saldoDisponivelCcRca = App.getRepresentante().getSaldoDisponivelCcRca() + valorSaldoCC;
			} else {
				saldoCcRca = App.getRepresentante().getSaldoCcRca();
				saldoDisponivelCcRca = App.getRepresentante().getSaldoDisponivelCcRca();
			}
		}
		if(vExibirDebCredRCA)
		{
			txtSaldoCCPedido.setText(App.currencyFormat.format(valorSaldoCC)); //VALOR DE SOMA CC
			txtSaldoCCRca.setText(App.currencyFormat.format(saldoCcRca)); //VALOR DO SALDO RCA + VALOR SALDO CC
			txtSaldoCCPedido.setTextColor(valorSaldoCC < 0.0 ? Color.RED : Color.rgb(181, 181, 181));
			txtSaldoCCRca.setTextColor(saldoCcRca < 0.0 ? Color.RED : Color.rgb(181, 181, 181));
		}
		else
		{
			txtSaldoCCPedido.setText("----");
			txtSaldoCCRca.setText("----");
			txtSaldoCCPedido.setTextColor(Color.rgb(181, 181, 181));
			txtSaldoCCRca.setTextColor(Color.rgb(181, 181, 181));
		}
		// The available-balance row and its separator are toggled together; when hidden the text
		// is also masked so no stale value remains.
		if (EXIBIR_SALDOCC_DISPONIVEL) {
			viewSaldoDisponivelRCA.setVisibility(View.VISIBLE);
			tabrowSaldoDisponivelRca.setVisibility(View.VISIBLE);
			txtSaldoDisponivelCCRca.setText(App.currencyFormat.format(saldoDisponivelCcRca));
			txtSaldoDisponivelCCRca.setTextColor(saldoDisponivelCcRca < 0.0 ? Color.RED : Color.rgb(181, 181, 181));
		}
		else {
			viewSaldoDisponivelRCA.setVisibility(View.GONE);
			tabrowSaldoDisponivelRca.setVisibility(View.GONE);
			txtSaldoDisponivelCCRca.setText("----");
			txtSaldoDisponivelCCRca.setTextColor(Color.rgb(181, 181, 181));
		}

		// Profitability has four cases from permission and rule existence: neither hides the
		// block, both show values coloured by the rule, rule only shows a coloured block without
		// numbers, permission only shows uncoloured values.
		Produtos dalProdutos = new Produtos();

		boolean vExisteRegraLucrat = dalProdutos.getExisteLucratividade();
		// Colour for the order's profitability fraction under the general rule; 0 is treated below
		// as "no colour", which restores the default colour taken from txtPeso.
		int vIntColor = dalProdutos.getCorLucratividade("LUCRATIVIDADE_GERAL",App.getPedido().getPercLucratividade());

		if(!vExibirLucratividadePedido && !vExisteRegraLucrat)
		{
			lLayoutLucratividade.setVisibility(View.GONE);
		}

		if(vExibirLucratividadePedido && vExisteRegraLucrat)
		{
			lLayoutLucratividade.setVisibility(View.VISIBLE);

			if(txtLucratividadePerc != null)
				txtLucratividadePerc.setText(oDecimalFormat.format(Math.round(App.getPedido().getPercLucratividade() * 100.0, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");

			if(txtLucratividadePerc != null)
				txtLucratividade.setText(App.currencyFormat.format(App.getPedido().getValorLucratividade()));

			if(vIntColor != 0)
			{
				if(txtLucratividadePerc != null)
					txtLucratividadePerc.setTextColor(vIntColor);
				if(txtLucratividade != null)
					txtLucratividade.setTextColor(vIntColor);
				if(txtLucratividadeCampo != null)
					txtLucratividadeCampo.setTextColor(vIntColor);
			}
			else
			{
				if(txtLucratividadePerc != null)
					txtLucratividadePerc.setTextColor(txtPeso.getTextColors()
							.getDefaultColor());
				if(txtLucratividade != null)
					txtLucratividade.setTextColor(txtPeso.getTextColors()
							.getDefaultColor());
				if(txtLucratividadeCampo != null)
					txtLucratividadeCampo.setTextColor(txtPeso.getTextColors()
							.getDefaultColor());
			}
		}
		else if(!vExibirLucratividadePedido && vExisteRegraLucrat){

			lLayoutLucratividade.setVisibility(View.VISIBLE);

			if(txtLucratividadePerc != null)
			{
				try
				{
					// A blank string with a coloured background acts as a swatch, showing the
					// profitability band without revealing the numbers; failure falls back to
					// "----".
					Spannable ColorPerc = new SpannableString("        ");
					ColorPerc.setSpan(new BackgroundColorSpan(vIntColor), 0, 7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txtLucratividadePerc.setText(ColorPerc);
					txtLucratividade.setText(ColorPerc);

				}
				catch (Exception e)
				{
					txtLucratividadePerc.setText("----");
					txtLucratividade.setText("----");
					txtLucratividadePerc.setTextColor(vIntColor);
					txtLucratividade.setTextColor(vIntColor);
				}
			}

			if(vIntColor != 0)
			{
				if(txtLucratividadePerc != null)
					txtLucratividadePerc.setTextColor(vIntColor);
				if(txtLucratividade != null)
					txtLucratividade.setTextColor(vIntColor);
				if(txtLucratividadeCampo != null)
					txtLucratividadeCampo.setTextColor(vIntColor);
			}
			else
			{
				if(txtLucratividadePerc != null)
					txtLucratividadePerc.setTextColor(txtPeso.getTextColors()
							.getDefaultColor());
				if(txtLucratividade != null)
					txtLucratividade.setTextColor(txtPeso.getTextColors()
							.getDefaultColor());
				if(txtLucratividadeCampo != null)
					txtLucratividadeCampo.setTextColor(txtPeso.getTextColors()
							.getDefaultColor());
			}
		}
		else if(vExibirLucratividadePedido && !vExisteRegraLucrat){
			lLayoutLucratividade.setVisibility(View.VISIBLE);
			if(txtLucratividadePerc != null)
				txtLucratividadePerc.setText(oDecimalFormat.format(Math.round(App.getPedido().getPercLucratividade() * 100.0, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");

			if(txtLucratividadePerc != null)
				txtLucratividade.setText(App.currencyFormat.format(App.getPedido().getValorLucratividade()));
		}

		// Without permission the checkbox is left as the listener forced it, unchecked.
		if (vPermissaoAgruparPedido) {
			checkBoxAgrupamento.setChecked(App.getPedido().isAgrupamento());
		}

		// Callers that may be running while the user edits the field pass false so typed text is
		// kept.
		if (atualizarFrete && editValorFrete != null){
			editValorFrete.setText(String.valueOf(App.getPedido().getValorFrete()));
		}

		if(mPesoMedioAtivado){
			carregarPesoMedioProduto();
		}
		if(exibirMargem){
			linearLayoutMargem.setVisibility(View.VISIBLE);

			// With no products the margin text is left as it was.
			if(App.getPedido().getListProdutoBase().size() > 0) {
				double vTotalVenda = 0.0;
				for (int i = 0; i < App.getPedido().getListProdutoBase().size(); i++) {
					// Sale value is recomputed from price times quantity of each product rather
					// than taken from the order total.
					vTotalVenda += ((ProdutoBase) App.getPedido().getListProdutoBase().get(i)).getPrecoVenda() * ((ProdutoBase) App.getPedido().getListProdutoBase().get(i)).getQuantidade();
				}

				if(App.getPedido().getValorTotalUltimaCompra() > 0 && vTotalVenda > 0) {
					// Margin on sale: sale 1000.00 with last purchase cost 750.00 gives ((1000 -
					// 750) / 1000) * 100 = 25, shown as "25.00%" with 2 places; a zero cost or
					// sale shows "--".
					Double vMargem = ((vTotalVenda - App.getPedido().getValorTotalUltimaCompra()) / vTotalVenda) * 100;
					txtIEMargem.setText(oDecimalFormat.format(Math.round(vMargem, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");
				}else{
					txtIEMargem.setText("--");
				}

			}
		}
		// Keeps the billing date label in step with the order after any change made while
		// refreshing.
		this.AtualizarDisplayData();
	}

	public final void AtualizarDisplayData()
	{
		// "Definir data" stands for an order without a forecast date.
		txtDataFaturamento.setText(App.getPedido().getDataPrevisaoFaturamento() == null ? "Definir data" : App.dtFormatMediumNone.format(App.getPedido().getDataPrevisaoFaturamento()));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Application data is saved into the same bundle before the fragment's own state.
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adapter for the delivery-address spinner: two-line rows built from Cliente.EnderecoEntrega
	 * items, with the item of code 0 treated as "no address".
	 */
	public class ArrayAdaptarEndEnt<T> extends ArrayAdapter<T>
	{
		/**
		 * Layout ids kept so getView and getDropDownView can inflate their own rows.
		 */
		public int vViewResourceID, vDropDownViewResourceID;
		/**
		 * Spinner captured in getView; getDropDownView reads its selected position to tick the
		 * current row, so getView must have run first.
		 */
		public Spinner mParent;
		
		public ArrayAdaptarEndEnt(Context context, int textViewResourceId, List<T> objects)
		{
			super(context, textViewResourceId, objects);
			vViewResourceID = textViewResourceId;
		}

		@Override
		public void setDropDownViewResource(int resource)
		{
			super.setDropDownViewResource(resource);
			vDropDownViewResourceID = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			mParent = (Spinner) parent;
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi;
				vi = ((Activity) getContext()).getLayoutInflater();
				// Inflated without a parent, so layout parameters from the root element of the row
				// layout are not applied.
				v = vi.inflate(vViewResourceID, null);
			}
			
            try
			{
				TextView txtEndereco = (TextView) v.findViewById(R.id.txtEndereco), 
						txtBairroUFCEP = (TextView) v.findViewById(R.id.txtBairroUFCEP);
				
				Cliente.EnderecoEntrega item = (Cliente.EnderecoEntrega) getItem(position);
				
				txtEndereco.setText(getEndereco(item));
				
				// The "no address" item (code 0) shows one line only; real addresses add district,
				// city, state and postcode.
				if(item.getCodigo() != 0)
					txtBairroUFCEP.setText(String.format("%s, %s - %s, CEP %s", item.getBairro(), item.getMunicipio() , item.getEstado(), item.getCep()));
				else
					txtBairroUFCEP.setVisibility(View.GONE);
			}
			catch(Exception e)
			{
				Log.e("FragPedidoTotal", "ERRO(getView) => " + e.getMessage());
			}
			
			return v;
		}
		
		/**
		 * Builds the street line: "Street, Nº: 12" when a number is present, then ", Compl.: "
		 * followed by the complement joined directly to the unit nickname, e.g. "Sala 2" and
		 * "Loja" give "Sala 2Loja".
		 */
		public String getEndereco(Cliente.EnderecoEntrega item)
		{
			StringBuilder sb = new StringBuilder();
			
			if(item.getEndereco() != null)
				if (item.getNumeroent() != null && !item.getNumeroent().trim().equals(""))
					sb.append(item.getEndereco() + ", N\u00ba: " + item.getNumeroent());
				else
					sb.append(item.getEndereco());
			
			if(item.getComplemento() != null)
				sb.append(", Compl.: " + item.getComplemento().concat(item.getApelidounidade()));

			return sb.toString();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi;
				vi = ((Activity) getContext()).getLayoutInflater();
				v = vi.inflate(vDropDownViewResourceID, null);
			}
			
            try
			{

				TextView txtEndereco = (TextView) v.findViewById(R.id.txtEndereco), 
						txtBairroUFCEP = (TextView) v.findViewById(R.id.txtBairroUFCEP);
				CheckedTextView checkedTxtEndereco = (CheckedTextView)v.findViewById(R.id.checkedTxtEndereco);
				
				Cliente.EnderecoEntrega item = (Cliente.EnderecoEntrega) getItem(position);
				
				txtEndereco.setText(getEndereco(item));
				
				// In the open list the code 0 item is labelled "Não selecionar nenhum endereço"
				// instead of being hidden as in the closed view.
				if(item.getCodigo() == 0)
					txtBairroUFCEP.setText("Não selecionar nenhum endereço");
				else
					txtBairroUFCEP.setText(String.format("%s, %s - %s, CEP %s", item.getBairro(), item.getMunicipio() , item.getEstado(), item.getCep()));

				// Ticks the row matching the spinner's current selection, using the spinner
				// remembered by getView.
				checkedTxtEndereco.setChecked(position == mParent.getSelectedItemPosition());
			}
			catch(Exception e)
			{
				Log.e("FragPedidoTotal", "ERRO(getDropDownView) => " + e.getMessage());
			}
			
			return v;
		}
	}
	
	@Override
	public void OnRefreshView() {
		this.AtualizarDados(true);
	}

	/**
	 * Preselects separation priority from the order's A, M or B code, then maps later clicks back
	 * to these codes by child position.
	 */
	public void addListenerOnRadio() {
		if(App.getPedido().getPrioridadeSeparacao() != null){
			if("A".equals(App.getPedido().getPrioridadeSeparacao())){
				radioButtonAlto.setChecked(true);
			}else if("M".equals(App.getPedido().getPrioridadeSeparacao())) {
				radioButtonMedio.setChecked(true);
			}else if("B".equals(App.getPedido().getPrioridadeSeparacao())) {
				radioButtonBaixo.setChecked(true);
			}
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int radioId) {
				RadioButton rbtn = (RadioButton)radioGroup.findViewById(radioId);
				// Position in the group, not the view id, decides the code, so the buttons must
				// stay in Alto, Medio, Baixo order as the group's first three children.
				int checkedId = radioGroup.indexOfChild(rbtn);
				switch (checkedId) {
					case 0:
						radioButtonAlto.setChecked(true);
						App.getPedido().setPrioridadeSeparacao("A");
						break;
					case 1:
						radioButtonMedio.setChecked(true);
						App.getPedido().setPrioridadeSeparacao("M");
						break;
					case 2:
						radioButtonBaixo.setChecked(true);
						App.getPedido().setPrioridadeSeparacao("B");
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * Preselects the order type from the configured processing mode ('T' normal, 'R' counter
	 * reservation) and asks for confirmation before changing it.
	 */
	public void addListenerOnRadioTipoPedido(){
		if(App.getPedido().getConfiguracoes() != null){
			if('T' == App.getPedido().getConfiguracoes().getModoProcessamentoPedido()){
				radioButtonTipoNormal.setChecked(true);
			}else if('R' == App.getPedido().getConfiguracoes().getModoProcessamentoPedido()) {
				radioButtonBalcaoReserva.setChecked(true);
			}
		}

		RadioGroupTipoPedido.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rbtn = (RadioButton)RadioGroupTipoPedido.findViewById(checkedId);
				int idRadioBtn = RadioGroupTipoPedido.indexOfChild(rbtn);

				// Child 0 is normal and child 1 counter reservation; a click matching the current
				// mode does nothing, which also keeps the revert in the "Não" handler from
				// reopening the dialog.
				switch (idRadioBtn){
					case 0:
						if(App.getPedido().getConfiguracoes().getModoProcessamentoPedido() != 'T')
							dialogValidacaoTipoPedido( 'T' , radioButtonTipoNormal);
						break;

					case 1:
						if(App.getPedido().getConfiguracoes().getModoProcessamentoPedido() != 'R')
							dialogValidacaoTipoPedido('R', radioButtonBalcaoReserva);
						break;

					default:
						break;
				}
			}

			// Shows the confirmation on the UI thread; the change itself is delegated to
			// AsyncTaskAlterarTipoPedido, which receives this fragment.
			private void dialogValidacaoTipoPedido(final char tipoPedido, final RadioButton radioButton){
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
						dialog.setIconAttribute(android.R.attr.alertDialogIcon);
						dialog.setTitle("Atenção");
						dialog.setMessage("A origem do pedido foi modificada! A mudança poderá zerar descontos concedidos por políticas de desconto ou acréscimo com filtros por origem do pedido. Deseja continuar?");

						dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Confirms the choice on screen before the task starts
									// changing the order's type.
									radioButton.setChecked(true);
									new AsyncTaskAlterarTipoPedido(getActivity(), App.getPedido(), tipoPedido, (FragPedidoTotal)FragPedidoTotal.this).execute();
								} catch (Exception e) {
									Log.e(TAG, e.getMessage() != null ? e.getMessage() : "addListenerOnRadioTipoPedido");
								}
							}
						});
						dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Refusing restores the button for the mode still in the
								// configuration, undoing the user's click.
								if(App.getPedido().getConfiguracoes().getModoProcessamentoPedido() == 'T')
									radioButtonTipoNormal.setChecked(true);
								else
									radioButtonBalcaoReserva.setChecked(true);
							}
						});
						dialog.create().show();
					}
				});
			}
		});
	}

	/**
	 * When enabled, the release checkbox is cleared and the order blocked the first time each
	 * order number is seen; the order number is then stored in preferences so later resumes keep
	 * the user's choice.
	 */
	public final void ValidarCheckLiberadoParaEnvio() {
		boolean bloquearPedidoERP = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIBERADO_ENVIO_NAO_SELECIONADO", false);
		if(bloquearPedidoERP){
			Preferencias preferencias = new Preferencias(getContext(), "CHECKIN_LIBERADO_ENVIO");
			// E.g. preferences hold 101 and the current order is 102: the box is cleared, the
			// status set to Bloqueado and 102 saved; the next resume of order 102 skips this.
			if (preferencias.getLong("PEDIDO_LIBERADO_LOCAL") != App.getPedido().getNumPedido()) {
				// Unchecking also fires the checkbox listener, which sets the same Bloqueado
				// status.
				checkBoxPedidoLiberado.setChecked(false);
				App.getPedido().getStatus().setValor(StatusEnvioEnum.Bloqueado);
				preferencias.add("PEDIDO_LIBERADO_LOCAL", App.getPedido().getNumPedido());
				preferencias.commit();
			}
		}
	}

	@Override
	public String getTabName()
	{
		// Fixed title used for this fragment's tab.
		return "Totais";
	}
	
}
