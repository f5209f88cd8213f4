/*
 * Builds the search filter for orders or quotes and opens the listing screen that runs it.
 * onCreate restores the saved date range and date-filter flag, fills the type, status, branch and
 * ERP-status spinners according to the user's access rights, and selects each spinner's saved
 * option. Spinner changes update fields and save defaults through the single onItemSelected
 * handler. The search button turns those fields into a Pedido.Filter, stores it in App, and then
 * starts the listing. Going back saves the dates and clears the shared filter.
 */
package selratia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.Validacoes;
import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Filiais;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.User;

/**
 * All four spinners report to the one onItemSelected below, which tells them apart by view id.
 */
@SuppressLint("WorldReadableFiles")
public class ActConsultaPedido extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Request code for the listing screen; onActivityResult only reacts to this code.
	 */
	private int REQUEST_RESULT_DATA = 1;

	private View separatorDadosAvancados;

	private LinearLayout linearDataFaturamento;
	
	private LinearLayout linearFiltroFilial;
	
	/**
	 * Loaded from and saved to preferences, and driven by the checkbox. When false, the chosen
	 * dates are ignored and a wide fixed range is sent instead.
	 */
	private boolean vUtilizarFiltroDataFaturamento = false;
	
	private CheckBox chkFiltroDataFaturamento;	
	
	/**
	 * Confirmed date range. LoadPreferences must run before LoadDataLabels and
	 * ListenersDialogData, because both read these dates.
	 */
	LocalDate vDataIni;
	LocalDate vDataFim;

	/**
	 * Dates picked in the two dialogs but not yet accepted; they are copied into vDataIni and
	 * vDataFim only once the end is not before the start.
	 */
	LocalDate vDataIniValidate;
	LocalDate vDataFimValidate;

	Spinner spinnerTipo;
	Spinner spinnerStatusPedido;
	private EditText txtNomeRazaoCNPJ;
	Spinner spinnerFilial;
	private Spinner spinnerStatusPedidoERP;

	/**
	 * Position and code of the status spinner; both are the same, because the status items have
	 * codes 0 to 3 at positions 0 to 3.
	 */
	private int vStatus = 0;

    /**
     * Not changed anywhere in this class; it is passed as is into every filter built.
     */
    private boolean vMostrarOrcamentosUtilizados = true;

	private DatePickerDialog dataInicioDialog;
	private DatePickerDialog dataTerminoDialog;

	private TipoPesquisa eTipoPesquisa;

	/**
	 * The handler stores the selected item's code here. In onCreate the same value is also used as
	 * the type spinner's position, which is why it is forced to 0 when only one type is offered.
	 */
	private int vTipoPesquisa;

	/**
	 * Each flag starts true so that the first selection callback a spinner delivers after its
	 * listener is set is ignored. Code that calls setSelection itself flips a flag to skip the
	 * callback that call raises.
	 */
	private boolean loadedSpinnerTipo = true;
	private boolean loadedSpinnerStatus = true;
	private boolean loadedSpinnerStatusERP = true;
	private boolean loadedSpinnerFilial = true;

	/**
	 * "0" means no branch restriction; it is also the value used when the neutral "[Todas as
	 * Filiais]" entry is chosen.
	 */
	private String vSelectedCodFilial = "0";
	/**
	 * Letter sent as the ERP order position. "T" is what getTipoStatusERP returns for position 7.
	 */
	private String vSelectedStatusERP = "T";

	boolean vAcessoBasicoPedidos;
	boolean vAcessoBasicoOrcamentos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Pairs with App.saveInstanceData in onSaveInstanceState.
		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.consulta_pedido);

		// Must come first: the labels and both date dialogs dereference vDataIni and vDataFim.
		LoadPreferences();

		LoadDataLabels();

		ListenersDialogData();

		final DataSpinner[] items = { new DataSpinner(0, "Pendentes"),
				new DataSpinner(1, "Bloqueados"),
				new DataSpinner(2, "Enviados"),
				new DataSpinner(3, "[Todos os itens]") };

		DataSpinner[] items2 = null;
		
		User usuario = App.getUsuario();

		vAcessoBasicoPedidos = usuario.CheckIfAccessIsGranted(400, 1);
		
		vAcessoBasicoOrcamentos = usuario.CheckIfAccessIsGranted(300, 1);

		Button btnPesquisar = (Button) findViewById(R.id.btnPesquisar);

		btnPesquisar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AtualizarFiltroPedido();

				Intent intent = new Intent(ActConsultaPedido.this,
						ActConsultaPedidoListagem.class);
				// The listing receives 0 for orders and 1 for quotes, taken from the current enum
				// value rather than from the spinner position.
				intent.putExtra("TIPO_PESQUISA",
						(eTipoPesquisa.equals(TipoPesquisa.Pedidos) ? 0 : 1));
				// AtualizarFiltroPedido has already stored the filter in App by this point, so the
				// listing can read it as soon as it starts.
				startActivityForResult(intent, REQUEST_RESULT_DATA);

			}

		});
		
		// The item codes stay 0 for orders and 1 for quotes whatever their position. With only
		// quotes allowed, code 1 sits at position 0.
		if ((vAcessoBasicoOrcamentos) && (vAcessoBasicoPedidos)) {
			
			items2 = new DataSpinner[2];
			
			items2[0] = new DataSpinner(0, "Pedidos");
			items2[1] =  new DataSpinner(1, "Orçamentos");
			
		} else if ((!vAcessoBasicoOrcamentos) && (vAcessoBasicoPedidos)) {
			
			items2 = new DataSpinner[1];
			items2[0] = new DataSpinner(0, "Pedidos"); 			

		} else if ((vAcessoBasicoOrcamentos) && (!vAcessoBasicoPedidos)) {

			items2 = new DataSpinner[1];
			items2[0] = new DataSpinner(1, "Orçamentos");

		}
				

		// Pegar spinners XML
		spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
		spinnerStatusPedido = (Spinner) findViewById(R.id.spinnerStatusPedido);
		spinnerFilial = (Spinner) findViewById(R.id.spinnerFilial);
		spinnerStatusPedidoERP = (Spinner) findViewById(R.id.spinnerStatusPedidoERP);

		linearFiltroFilial = (LinearLayout) findViewById(R.id.linearFiltroFilial);

		LinearLayout linearStatusERP = (LinearLayout) findViewById(R.id.linearStatusERP);

		separatorDadosAvancados = (View) findViewById(R.id.separatorDadosAvancados);
		separatorDadosAvancados.setVisibility(View.GONE);		
		
		linearDataFaturamento = (LinearLayout) findViewById(R.id.linearDataFaturamento);
		// Shows the billing-date block only if the saved flag is on.
		linearDataFaturamento.setVisibility((vUtilizarFiltroDataFaturamento ? View.VISIBLE : View.GONE));
		
		chkFiltroDataFaturamento = (CheckBox) findViewById(R.id.chkFiltroDataFat);
		chkFiltroDataFaturamento.setChecked(vUtilizarFiltroDataFaturamento);
		
		chkFiltroDataFaturamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		       @Override
		       public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		    	   
		    	   vUtilizarFiltroDataFaturamento = isChecked;
		    	   
		            // The slide-in animation runs only when the block is revealed; hiding it is
		            // immediate.
		            if(isChecked) {

		            	linearDataFaturamento.setVisibility(View.VISIBLE);
		            	linearDataFaturamento.startAnimation(AnimationUtils.loadAnimation(ActConsultaPedido.this, android.R.anim.slide_in_left));
		            	
		            } else {

		            	linearDataFaturamento.setVisibility(View.GONE);
		            	
		            }
		        } 
		 });		

		// A raw adapter built over items2, the type list chosen by access rights above.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, items2);
		
		ArrayAdapter<DataSpinner> spinnerArrayAdapter3 = new ArrayAdapter<DataSpinner>(
				this, android.R.layout.simple_spinner_item, items);
		
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerArrayAdapter3
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinnerTipo.setAdapter(spinnerArrayAdapter);
		spinnerStatusPedido.setAdapter(spinnerArrayAdapter3);

		CarregarFiliais();

		// Titulos
		spinnerTipo.setPrompt("Selecione o tipo de pesquisa");
		spinnerStatusPedido.setPrompt("Selecione o status do Pedido");
		spinnerStatusPedidoERP.setPrompt("Status do Pedido no ERP");

		// Listeners
		spinnerTipo.setOnItemSelectedListener(ActConsultaPedido.this);
		spinnerStatusPedido.setOnItemSelectedListener(ActConsultaPedido.this);
		spinnerFilial.setOnItemSelectedListener(ActConsultaPedido.this);
		spinnerStatusPedidoERP.setOnItemSelectedListener(ActConsultaPedido.this);

		// Ler configuracao
		vTipoPesquisa = Configuracoes
				.ObterConfiguracaoRegistroInt("DefaultTipo", 0);

		// Saved type 1 (quotes) falls back to orders when the user lacks quote access. If either
		// right is missing the spinner holds a single item, so the position is reset to 0.
		// Example: quote access only and saved 1 gives Orcamentos at position 0.
		if (vTipoPesquisa == 1) {
			
			if (!vAcessoBasicoOrcamentos) {
				eTipoPesquisa = TipoPesquisa.Pedidos;
			} else {
				eTipoPesquisa = TipoPesquisa.Orcamentos;
			}
			if ((!vAcessoBasicoOrcamentos) || (!vAcessoBasicoPedidos)) {
				this.vTipoPesquisa = 0;
			}
	
		} else {
			// Saved type 0 switches to quotes when the user has no order access; the position 0 is
			// already correct.
			if (!vAcessoBasicoPedidos) {
				eTipoPesquisa = TipoPesquisa.Orcamentos;
			} else {
				eTipoPesquisa = TipoPesquisa.Pedidos;
			}		
			
		}

		if (vAcessoBasicoPedidos) {
			
			// For orders, the last ERP status position is restored (default 7) and converted to
			// its letter. For example, position 2 gives "B".
			if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {

				spinnerStatusPedidoERP.setSelection(
						Configuracoes.ObterConfiguracaoRegistroInt(
								"LastOptionStatusERP", 7));

				vSelectedStatusERP = getTipoStatusERP(spinnerStatusPedidoERP
						.getSelectedItemPosition());

			} else {
							
				// Quotes have no ERP status choice, so the spinner is locked on position 7 and
				// vSelectedStatusERP keeps its initial "T".
				spinnerStatusPedidoERP.setSelection(7);
				spinnerStatusPedidoERP.setEnabled(false);

			}
			
		} else {
			// Without order access the ERP status row is hidden and "T" is sent.
			linearStatusERP.setVisibility(View.GONE);
		}
		
		// Filtrar Bloqueados?
		if ((getIntent().getExtras() != null)
				&& (getIntent().getExtras().getBoolean("PEDIDOS_BLOQ", false))) {
			// Opened with PEDIDOS_BLOQ set, the status is forced to Bloqueados instead of the
			// saved default. It is not saved unless the user changes the spinner.
			vStatus = 1; // 1=Bloqueados
		} else {

			AtualizarStatusPedido();

		}

		// Both selections are applied here, after the listeners are attached, so their first
		// callbacks are absorbed by the loaded flags.
		spinnerTipo.setSelection(vTipoPesquisa);
		spinnerStatusPedido.setSelection(vStatus);

		txtNomeRazaoCNPJ = (EditText) findViewById(R.id.txtNomeRazaoCNPJ);

	}

	private void LoadDataLabels() {
		// Recuperar as labels

		TextView txtDataIni = (TextView) findViewById(R.id.lblDataDe);
		TextView txtDataFim = (TextView) findViewById(R.id.lblDataAte);

		// Null checks guard layouts that lack these labels; the dates themselves must already be
		// loaded.
		if (txtDataIni != null)
			txtDataIni.setText(App.dtFormatLongNone.format(vDataIni.toDate()));

		if (txtDataFim != null)
			txtDataFim.setText(App.dtFormatLongNone.format(vDataFim.toDate()));
	}

    private enum TipoPesquisa {
		Pedidos, Orcamentos,
	};

	@Override
	public void onBackPressed() {

		SavePreferences();

		// Clears the shared filter so a later listing does not reuse this search.
		App.setFiltroPedidos(null);

		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_RESULT_DATA) {
			// Coming back from the listing clears the name/CNPJ box, while the other filters stay
			// as they were.
			txtNomeRazaoCNPJ.setText("");
		}
	}

	private void ListenersDialogData() {
		Button buttonData = (Button) findViewById(R.id.btnAlterar);
		buttonData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dataInicioDialog.show();
			}
		});

		dataInicioDialog = new DatePickerDialog(this);

		// All three fields are made non-focusable for typed input, so only the picker controls
		// change the date.
		dataInicioDialog.setFocusableFieldInput(
				DatePickerDialog.FieldDatePicker.DAY, false);
		dataInicioDialog.setFocusableFieldInput(
				DatePickerDialog.FieldDatePicker.MONTH, false);
		dataInicioDialog.setFocusableFieldInput(
				DatePickerDialog.FieldDatePicker.YEAR, false);

		dataInicioDialog.setTile("Data Início");
		// The dialog months are zero-based, hence the minus 1 here and the plus 1 when reading
		// back. For example, March (3) is passed as 2.
		dataInicioDialog.setInitDate(vDataIni.getDayOfMonth(),
				vDataIni.getMonthOfYear() - 1, vDataIni.getYear());
		dataInicioDialog
				.setOnClickListenerDefinir(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The start date is only staged. The end dialog opens next, and nothing is
						// committed until it is accepted.
						vDataIniValidate = new LocalDate(dataInicioDialog
								.getYear(), dataInicioDialog.getMonth() + 1,
								dataInicioDialog.getDay());

						dataInicioDialog.dismiss();
						dataTerminoDialog.show();
					}
				});

		dataTerminoDialog = new DatePickerDialog(this);

		dataTerminoDialog.setFocusableFieldInput(
				DatePickerDialog.FieldDatePicker.DAY, false);
		dataTerminoDialog.setFocusableFieldInput(
				DatePickerDialog.FieldDatePicker.MONTH, false);
		dataTerminoDialog.setFocusableFieldInput(
				DatePickerDialog.FieldDatePicker.YEAR, false);

		dataTerminoDialog.setTile("Data Término");
		dataTerminoDialog.setInitDate(vDataFim.getDayOfMonth(),
				vDataFim.getMonthOfYear() - 1, vDataFim.getYear());
		dataTerminoDialog
				.setOnClickListenerDefinir(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						vDataFimValidate = new LocalDate(dataTerminoDialog
								.getYear(), dataTerminoDialog.getMonth() + 1,
								dataTerminoDialog.getDay());

						// An end date before the start date shows a toast and leaves the end
						// dialog open; equal dates are accepted. On success both dates are
						// committed together and the labels are redrawn.
						if (vDataIniValidate.compareTo(vDataFimValidate) > 0) {
							Toast
									.makeText(
											ActConsultaPedido.this,
											Html
													.fromHtml("A data de fim <b>deve ser maior</b> que a data de início."),
											Toast.LENGTH_LONG).show();
						} else {
							vDataIni = vDataIniValidate;
							vDataFim = vDataFimValidate;

							dataTerminoDialog.dismiss();

							LoadDataLabels();
						}
					}
				});
	}

	private void SavePreferences() {
		SharedPreferences settings = App.getAppContext().getSharedPreferences(
				"PESalesPrefs",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		// The dates are stored as epoch milliseconds of their start of day and read back in
		// LoadPreferences.
		editor.putLong("CONSULTA_PEDIDO_DATAINI", vDataIni.toDate().getTime());
		editor.putLong("CONSULTA_PEDIDO_DATAFIM", vDataFim.toDate().getTime());
		editor.putBoolean("FILTRO_DATA_FAT", vUtilizarFiltroDataFaturamento);

		editor.commit();
	}

	private void LoadPreferences() {

		SharedPreferences settings = App.getAppContext().getSharedPreferences(
				"PESalesPrefs",
				Context.MODE_PRIVATE);

		if (settings != null) {

			// With no saved value, today's date is used for both ends, so the first range is a
			// single day.
			vDataIni = new LocalDate(settings.getLong("CONSULTA_PEDIDO_DATAINI",
					LocalDate.now().toDate().getTime()));
			vDataFim = new LocalDate(settings.getLong("CONSULTA_PEDIDO_DATAFIM",
					LocalDate.now().toDate().getTime()));
			
			vUtilizarFiltroDataFaturamento = settings.getBoolean("FILTRO_DATA_FAT", false);

			// Seeds the staged dates so they match the confirmed ones before any dialog is used.
			vDataIniValidate = vDataIni;
			vDataFimValidate = vDataFim;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.spinnerTipo:

			if (loadedSpinnerTipo) {
				loadedSpinnerTipo = (!loadedSpinnerTipo);
				return;
			}
			// Uses the item code, not the position, so quote-only users still save 1 here.
			vTipoPesquisa = ((DataSpinner) spinnerTipo.getSelectedItem())
					.getCodigo();

			Configuracoes
					.SalvarConfiguracaoRegistroInt("DefaultTipo", vTipoPesquisa);

			if (vTipoPesquisa == 0) {
				eTipoPesquisa = TipoPesquisa.Pedidos;
			} else {
				eTipoPesquisa = TipoPesquisa.Orcamentos;
			}
			// Switching to quotes saves and selects ERP position 7 ("T") and disables the spinner;
			// switching to orders only re-enables it.
			if (!eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {

				Configuracoes.SalvarConfiguracaoRegistroInt(
						"LastOptionStatusERP", 7);
				boolean vMudouStatusERP = spinnerStatusPedidoERP.getSelectedItemPosition() != 7;
				spinnerStatusPedidoERP.setSelection(7);
				vSelectedStatusERP = "T";
				// Flips the flag, only when the position actually changed, so that, when it was
				// cleared, the callback raised by setSelection(7) above is skipped and does not
				// overwrite "T" or re-save the option.
				if (vMudouStatusERP)
					loadedSpinnerStatusERP = (!loadedSpinnerStatusERP);
				spinnerStatusPedidoERP.setEnabled(false);

			} else {

				spinnerStatusPedidoERP.setEnabled(true);

			}

			// Each type keeps its own default status, so changing the type reloads the status for
			// the new type.
			AtualizarStatusPedido();

			// The flag is flipped only when the position really changes, so that the callback
			// raised by this setSelection is skipped instead of re-saving the status.
			if (vStatus != spinnerStatusPedido.getSelectedItemPosition()) {

				spinnerStatusPedido.setSelection(vStatus);
				loadedSpinnerStatus = (!loadedSpinnerStatus);
			}

			break;
		case R.id.spinnerStatusPedido:

			if (loadedSpinnerStatus) {
				loadedSpinnerStatus = (!loadedSpinnerStatus);
				return;
			}

			vStatus = ((DataSpinner) spinnerStatusPedido.getSelectedItem())
					.getCodigo();

            // The status is saved under a separate key for each type; AtualizarStatusPedido reads
            // back the same keys.
            if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
				Configuracoes.SalvarConfiguracaoRegistroInt("DefaultStatus",
						vStatus);
			} else {
				Configuracoes.SalvarConfiguracaoRegistroInt(
						"DefaultStatusOrcamento", vStatus);
			}
			break;

		// region FILIAL
		case R.id.spinnerFilial:

			if (loadedSpinnerFilial) {
				loadedSpinnerFilial = (!loadedSpinnerFilial);
				return;
			}

			Filial oFilialSelected = (Filial) spinnerFilial.getSelectedItem();

			// The neutral entry has an empty code, which is sent as "0".
			vSelectedCodFilial = oFilialSelected.getCodigo().equals("") ? "0"
					: oFilialSelected.getCodigo();

			break;
		// endregion

		// region STATUS ERP
		case R.id.spinnerStatusPedidoERP:
			
			if (loadedSpinnerStatusERP) {
				loadedSpinnerStatusERP = (!loadedSpinnerStatusERP);
				return;
			}
			
			// The position is mapped to its letter and also saved, so onCreate can restore it next
			// time.
			vSelectedStatusERP = getTipoStatusERP(spinnerStatusPedidoERP
					.getSelectedItemPosition());

			Configuracoes.SalvarConfiguracaoRegistroInt("LastOptionStatusERP",
					spinnerStatusPedidoERP.getSelectedItemPosition());

			break;
		// endregion
		}

	}

	private void AtualizarStatusPedido() {

		if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
			// Missing keys default to 0, the first status item.
			vStatus = Configuracoes.ObterConfiguracaoRegistroInt(
					"DefaultStatus", 0);
		} else {
			vStatus = Configuracoes.ObterConfiguracaoRegistroInt(
					"DefaultStatusOrcamento", 0);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Spinner item whose toString supplies the shown text, while codigo carries the value the
	 * handlers read.
	 */
	private class DataSpinner {
		private int codigo;
		private String descricao;

		DataSpinner(int codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}

		public int getCodigo() {
			return codigo;
		}

		@Override
		public String toString() {
			return descricao;
		}
	}

	private void CarregarFiliais() {

		// region ****************************** FILIAIS ***********************************

		User usuario = App.getUsuario();

		// Without right (400, 8) the branch row is hidden and no adapter is set, so
		// vSelectedCodFilial stays "0".
		if (!usuario.CheckIfAccessIsGranted(400, 8)) {
			linearFiltroFilial.setVisibility(View.GONE);
		} else {
			// filial neutra para todas as filiais
			Filial oFilialNeutra = new Filial();
			oFilialNeutra.setNome("[Todas as Filiais]");
			oFilialNeutra.setCodigo("");

			// lista de filiais possiveis
			List<Filial> allFiliais = new ArrayList<Filial>();
			// The neutral entry is inserted at index 0, so it is the spinner's initial selection.
			allFiliais.add(0, oFilialNeutra);
			Filiais oFiliaisBLL = new Filiais();
			allFiliais.addAll(oFiliaisBLL.ObterFiliais(usuario.getId(), null, null));
			// Dispose is called right after the list is read; the branches are already copied into
			// allFiliais.
			oFiliaisBLL.Dispose();

			// adapter para o spinner
			ArrayAdapter<Filial> spinnerArrayAdapterFilial = new ArrayAdapter<Filial>(
					this, android.R.layout.simple_spinner_item, allFiliais);
			spinnerArrayAdapterFilial
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerFilial.setPrompt("Selecione uma Filial");
			spinnerFilial.setAdapter(spinnerArrayAdapterFilial);

		}

		// endregion ************************** FIM FILIAIS ******************************
	}

	private void AtualizarFiltroPedido() {

		Pedido.Filter oSearch = (new Pedido()).new Filter();

		oSearch.setCodigoFilial(vSelectedCodFilial);
		oSearch.setPosicaoPedido(vSelectedStatusERP);
		oSearch.setStatusPedido(vStatus);
		oSearch.setMostrarOrcamentosUtilizados(vMostrarOrcamentosUtilizados);
		
		// With the billing-date filter on, the chosen range is sent and flagged for billing-date
		// search.
		if (vUtilizarFiltroDataFaturamento) {
			oSearch.setDataInicio(vDataIni.toDate());
			oSearch.setDataFim(vDataFim.toDate());
			oSearch.setPesquisaDataFaturamento(true);
		} else {
			// Otherwise the span runs from 1 January 1970 to 31 December 2099 (months are
			// zero-based, so 0 is January and 11 is December). set(y, m, d) keeps the current time
			// of day on both ends.
			Calendar cal = Calendar.getInstance();
			cal.set(1970,  0, 1);
			Date dt1 = cal.getTime();
			cal.set(2099, 11, 31);
			Date dt2 = cal.getTime();
			
			oSearch.setDataInicio(dt1);
			oSearch.setDataFim(dt2);
			oSearch.setPesquisaDataFaturamento(false);
		}
		
		String vPesquisaNomeRazaoCNPJ = "";

		if (txtNomeRazaoCNPJ != null)
			vPesquisaNomeRazaoCNPJ = txtNomeRazaoCNPJ.getText().toString()
					.trim();

		// An empty box adds no client condition. Text that passes the CPF/CNPJ check is sent as a
		// document number; anything else is sent as a name.
		if (vPesquisaNomeRazaoCNPJ.length() != 0) {
			if (Validacoes.isCpfCnpj(vPesquisaNomeRazaoCNPJ)) {

				oSearch.setCnpjCliente(vPesquisaNomeRazaoCNPJ);

			} else {
				oSearch.setNomeCliente(vPesquisaNomeRazaoCNPJ);
			}

		}

		App.setFiltroPedidos(oSearch);

	}

	private String getTipoStatusERP(int selectedIndex) {

		String retorno = "";

		// Positions 0 to 6 map to their letters in spinner order. Position 7, or any other value,
		// gives "T".
		switch (selectedIndex) {
		case 0:
			retorno = "L";
			break;
		case 1:
			retorno = "P";
			break;
		case 2:
			retorno = "B";
			break;
		case 3:
			retorno = "M";
			break;
		case 4:
			retorno = "F";
			break;
		case 5:
			retorno = "C";
			break;
		case 6:
			retorno = "X";
			break;
		default:
			retorno = "T";
			break;
		}

		return retorno;

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores App data before the framework saves its own state; onCreate restores it.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

}
