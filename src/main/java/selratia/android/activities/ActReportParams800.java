/*
 * Builds a report-parameter form at run time from the parameter definitions stored for one report,
 * then validates the entries and sends them to a SOAP reports service. onCreate reads the report
 * id from the Intent and asks Reports for the definitions. For each component type it calls a
 * build method that adds a caption and an input view to linearLayoutReportParams, and appends that
 * view, tagged with the parameter name, to a per-type list. On request, validarParametros walks
 * the same definitions, finds each view by its tag in the matching list, and fills solicitacao and
 * errorList. With no errors, RegisterGcm posts solicitacao as JSON to each configured server in
 * turn until one call succeeds, and its onPostExecute reports the outcome and closes the screen.
 */
package selratia.android.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Util.Log;
import norvavan.android.Util.MultiSelectSpinner;
import norvavan.android.Util.ReportParamsValues;

import org.joda.time.LocalDate;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Reports;
import selratia.android.Entity.RelatorioParam800;
import selratia.android.Entity.RelatorioParamValor800;
import selratia.android.Entity.RelatorioSolicitacao;
import selratia.android.Entity.ReportParams;
import selratia.android.Entity.ReportSpinnerValue;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.R;
import selratia.android.componentes.EditTextDate;
import selratia.android.utilities.MasterActivity;

public class ActReportParams800 extends MasterActivity {
	
	private List<ReportParams> alReportParams = null;
	/**
	 * Parameter definitions loaded in onCreate; validarParametros iterates this same list, so
	 * rendering and validation see the parameters in the same order.
	 */
	private List<RelatorioParam800> listaParametros = null;
	/**
	 * Each build method appends its view to one of these lists; validarParametros finds a
	 * parameter's view by a case-insensitive match of the view tag against the parameter name.
	 */
	private List<EditText> listaEdit = new ArrayList<EditText>();
	private List<EditText> listaNumerico = new ArrayList<EditText>();
	private List<EditText> listaConsulta = new ArrayList<EditText>();
	private List<EditTextDate> listaDate = new ArrayList<EditTextDate>();
	private List<Spinner> listaCombobox = new ArrayList<Spinner>();
	/**
	 * Spinners for GROUPBOX parameters that have option text; a GROUPBOX without options is built
	 * as a text field in listaEdit instead.
	 */
	private List<Spinner> listaGroupBox = new ArrayList<Spinner>();
	/**
	 * Yes/No spinners built for CHECKBOX parameters.
	 */
	private List<Spinner> listaCheckBox = new ArrayList<Spinner>();
	private List<MultiSelectSpinner> listaCheckCombobox = new ArrayList<MultiSelectSpinner>();
	private List<Spinner> alSpinners = new ArrayList<Spinner>();
	/**
	 * Serialized as JSON to the cache file named after reportGUID each time a request starts.
	 */
	private List<ReportParamsValues> alReportParamsValues = new ArrayList<ReportParamsValues>();
	private List<List<String>> alSpinnersValue = new ArrayList<List<String>>();
	private List<List<String>> alSpinnersMultiSelectValue = new ArrayList<List<String>>();

	/**
	 * Messages from the last validarParametros run; it is cleared at the start of that run, so a
	 * non-empty list means the current form has errors.
	 */
	private List<String> errorList = new ArrayList<String>();

	private Reports oReportsBLL;
	private LinearLayout linearLayoutReportParams;
	private int reportId;
	/**
	 * Names the cache file written before a request; getStringExtra returns null when the Intent
	 * has no such extra.
	 */
	private String reportGUID = "";
	/**
	 * Set when the definitions include CODUSUR, which gets no input view because its value comes
	 * from the logged-in user.
	 */
	private boolean temCodigoUsuario = false;
	/**
	 * Request body sent to the service; its code is the report id, and every validarParametros
	 * call rebuilds its parameter list.
	 */
	private RelatorioSolicitacao solicitacao = new RelatorioSolicitacao();
	/**
	 * Progress dialog shown when a request starts and dismissed in RegisterGcm.onPostExecute, so
	 * it must be assigned before the task is executed.
	 */
	private ProgressDialog dialog;

	GoogleCloudMessaging gcm;
	
	private HashMap<String, ReportParamsValues> hashMapReportParamsValues = new HashMap<String, ReportParamsValues>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.report_params);
		TextView textViewTitle = (TextView) findViewById(R.id.textViewBoldTitle);
		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		
		// Lifts every StrictMode check for this thread, so disk or network work done on the UI
		// thread is neither reported nor blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
		
        linearLayoutReportParams = (LinearLayout)this.findViewById(R.id.linearReportParams);
		
        Intent intentOItem = this.getIntent();
		// Defaults to 0 when the extra is absent; both the parameter lookup and the SOAP request
		// use this id.
		reportId = intentOItem.getIntExtra("reportId", 0);
		solicitacao.setCodigo(reportId);
		String reportTitle = intentOItem.getStringExtra("reportTitle");
		String reportDescription = intentOItem.getStringExtra("reportDescription");
		this.reportGUID = intentOItem.getStringExtra("reportGUID");
		
		textViewTitle.setText(reportTitle);
		textViewDescription.setText(reportDescription);

		oReportsBLL = new Reports();

		// Each definition other than CODUSUR becomes a caption plus an input view, stacked in
		// linearLayoutReportParams in list order.
		listaParametros = oReportsBLL.listarRelatorioParametros800(reportId);
		for (RelatorioParam800 param: listaParametros) {
			// CODUSUR is never shown; validarParametros fills it with the user's RCA id.
			if (!param.getNome().equalsIgnoreCase("CODUSUR")) {
				String componente = param.getComponente();
				switch (componente) {
				case "NUMERICO":
					// An empty caption falls back to the parameter name, so a parameter whose
					// caption is "" is labelled with its own name.
					String legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
					// A null stored value is passed as "", so the field starts blank.
					buildEditText(param.getNome(), legenda, 200, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor(), true);
					break;
	
				case "EDIT":
					legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
					buildEditText(param.getNome(), legenda, 200, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor(), false);
					break;
				
				case "DATA":
					legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
					buildEditTextDate(param.getNome(), legenda, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor());
					break;
				
				case "COMBOBOX":
					legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
					buildSpinner(param.getItens(), param.getNome(), legenda, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor(), true, listaCombobox);
					break;
				
				case "CHECKCOMBOBOX":
					legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
					// Starts with nothing selected; the stored value is not applied to this
					// component.
					buildSpinnerMultiSelect(param.getItens(), param.getNome(), legenda, param.isObrigatorio(), new norvavan.android.Util.ArrayList<String>());
					break;
				
				case "CHECKBOX":
					// Fixed two-item list with keys S and N; a stored value matching neither, such
					// as "", leaves the spinner on S.
					ArrayList<ReportSpinnerValue> alItens = new norvavan.android.Util.ArrayList<ReportSpinnerValue>();
					ReportSpinnerValue rsvSim = new ReportSpinnerValue();
					rsvSim.setKey("S");
					rsvSim.setDescription("Sim");
					alItens.add(rsvSim);
					ReportSpinnerValue rsvNao= new ReportSpinnerValue();
					rsvNao.setKey("N");
					rsvNao.setDescription("N\u00e3o");
					alItens.add(rsvNao);
					legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
					buildSpinner(alItens, param.getNome(), legenda, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor(), listaCheckBox);
					break;
				
				case "CONSULTA":
					legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
					// getItens supplies the query that resolves a typed code to its description,
					// and getConsulta supplies the query behind the search dialog.
					buildEditPesquisa(param.getItens(), param.getConsulta(), param.getNome(), legenda, 200, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor());
					break;
				
				case "GROUPBOX":

					
					ArrayList<ReportSpinnerValue> alItensGCP = new norvavan.android.Util.ArrayList<ReportSpinnerValue>();
					String itensGCP = param.getItens();
					if (itensGCP != null && itensGCP.length() > 0) {
						// Each line of the option text is one option written as key-description.
						// For example, "1-A" gives key 1 and label A, while "1-A-B" or a line
						// without a dash splits into some count other than 2 and is dropped.
						String arrSql[] = itensGCP.split("\r\n");
						for(String innerSql:arrSql) {
							String parts[] = innerSql.split("-");
							if (parts.length == 2) {
								ReportSpinnerValue itemGCP = new ReportSpinnerValue();
								itemGCP.setKey(parts[0]);
								itemGCP.setDescription(parts[1]);
								alItensGCP.add(itemGCP);
							}
						}
					
						legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
						buildSpinner(alItensGCP, param.getNome(), legenda, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor(), listaGroupBox);
					}
					else {
						legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
						buildEditText(param.getNome(), legenda, 200, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor(), false);
					}
						
					break;
					
				// Unrecognised component types are shown as a text field in listaEdit and are sent
				// with an empty value.
				default:
					legenda = (param.getLegenda().equals("") ? param.getNome() : param.getLegenda());
					buildEditText(param.getNome(), legenda, 200, param.isObrigatorio(), param.getValor() == null ? "" : param.getValor(), false);
					break;
				}
			} else {
				temCodigoUsuario = true;
			}
		}

		Button buttonRequest = (Button) findViewById(R.id.buttonRequest);
		// The layout and the error dialog are shared with ActReportParams, whose buttons are not used here.
		findViewById(R.id.bSolicitar).setVisibility(View.GONE);
		
		buttonRequest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds solicitacao and errorList from the current view values; this handler
				// decides by errorList, not by the returned flag.
				validarParametros();
				if (errorList.size() > 0) {
					// Lists each validation message as a row in the shared error layout, and the
					// request is not sent.
					final Dialog dialog = new Dialog(ActReportParams800.this);
					// The window feature has to be requested before setContentView, which is why
					// it comes first.
					dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

					dialog.setContentView(R.layout.relatorio_error_msg);
					dialog.setTitle("Aten\u00e7\u00e3o");

					Button buttonClose = (Button) dialog.findViewById(R.id.buttonFechar);
					dialog.findViewById(R.id.btnFechar).setVisibility(View.GONE);
					TableLayout tableAlert = (TableLayout) dialog.findViewById(R.id.tableAlert);
					
					buttonClose.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					for (String message: errorList) {
						TableRow tableRow = (TableRow)getLayoutInflater().inflate(R.layout.adapter_report_alert, null);
						TextView textAlert = (TextView)tableRow.findViewById(R.id.textViewAdapterAlertMessage);
						
						textAlert.setText(message);
						tableAlert.addView(tableRow);
					}
					
					dialog.show();
					dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
					
				} else {
					// Stored in the activity field so RegisterGcm.onPostExecute can dismiss it. It
					// is indeterminate because the task reports no progress.
					dialog = ProgressDialog.show(ActReportParams800.this, "Aguarde", "Solicitando relatorio ao servidor...", true);
					gcm = GoogleCloudMessaging.getInstance(App.getAppContext());
					Gson gson = new Gson();
					
					try {

						// The cache file name is reportGUID. Try-with-resources closes the stream
						// even when the write throws, and a failed write is only logged while the
						// request still goes ahead.
						try (FileOutputStream output = new FileOutputStream(new File(getCacheDir(), reportGUID))) {
							output.write(gson.toJson(alReportParamsValues).getBytes());
						}
						
					} catch (IOException e) {
						Log.e("ERROR_CACHE", "Ocorreu um erro ao gravar os par\u00e2metros do relat\u00f3rio: " + e.toString());
					}
					
					// Moves the network work off the UI thread; its onPostExecute dismisses the
					// progress dialog and closes the screen whatever the result.
					RegisterGcm registerGcm = new RegisterGcm();
					registerGcm.execute();
				}
			}
		});
	}
	
	private int getScreenHeight() {
		// Width and height in pixels of the default display, read through the deprecated Display
		// getters.
		int screenHeight = getDisplay().getHeight();
		return screenHeight;
	}

	private int getScreenWidth() {
		int screenWidth = getDisplay().getWidth();
		return screenWidth;
	}
	
	/**
	 * Overrides Activity.getDisplay to return the window manager's default display, which the two
	 * size helpers read.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Display getDisplay() {
		WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display;
	}

	/**
	 * Inflates the shared caption row; the required-marker icon is visible only for mandatory
	 * parameters and is removed from layout otherwise.
	 */
	private void buildParamTitle(LinearLayout linearLayout, String titulo, Boolean obrigatorio) {
		LayoutInflater inflater = this.getLayoutInflater();
		@SuppressLint("InflateParams") View linearLayoutItemTitle = inflater.inflate(R.layout.report_params_header, null);
		
		TextView textViewTitulo = (TextView) linearLayoutItemTitle.findViewById(R.id.textViewTitulo);
		ImageView imageViewIcon = (ImageView) linearLayoutItemTitle.findViewById(R.id.imageViewIcon);
		
		textViewTitulo.setText(titulo);
		imageViewIcon.setVisibility((obrigatorio)?View.VISIBLE:View.GONE);
		
		linearLayout.addView(linearLayoutItemTitle);
	}
	
	/**
	 * Builds a lookup field: a code box, a search button and a read-only description box side by
	 * side under a caption. Typing a code runs sqlCodigo to fill the description, and the button
	 * opens a dialog that searches with sqlDescricao. Only the code box is registered in
	 * listaConsulta, so the code is the value that gets sent.
	 */
	private void buildEditPesquisa(final String sqlCodigo, final String sqlDescricao, final String nomeParametro, String legenda, int maxLength, boolean obrigatorio, String valor) {
		
		// Container 
		LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.VERTICAL);

		LinearLayout itemPesquisa = new LinearLayout(this);
		itemPesquisa.setOrientation(LinearLayout.HORIZONTAL);
		
		// The container is attached first and filled afterwards; the row of code, button and
		// description is added to it at the end of the method.
		linearLayoutReportParams.addView(item);
		buildParamTitle(item, legenda, obrigatorio);
		
		final EditText editTextCodigo = new EditText(this);
		ImageButton imageButtonPesquisa =  new ImageButton(this);
		final EditText editTextDescricao = new EditText(this);
		
		// A single length filter is shared by both text boxes, limiting each to maxLength
		// characters, which is 200 from onCreate.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);

		editTextCodigo.setFilters(filterArray);
		editTextCodigo.setTag(nomeParametro);
		editTextCodigo.setHint("C\u00f3digo");
		editTextCodigo.setText(valor);
		itemPesquisa.addView(editTextCodigo);
		// Weights 0.2, 0.1 and 0.7 split the row width between the code box, the button and the
		// description.
		editTextCodigo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f));
		
		
		imageButtonPesquisa.setImageResource(R.drawable.ic_lupa_pesquisa);
		imageButtonPesquisa.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
		itemPesquisa.addView(imageButtonPesquisa);

		editTextDescricao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
		editTextDescricao.setFilters(filterArray);
		// Disabled so the description can only be filled by the code lookup or the search dialog.
		editTextDescricao.setEnabled(false);
		itemPesquisa.addView(editTextDescricao);

		// The watcher is added after setText(valor), so a preset code does not load its
		// description until it is edited. Every later edit runs one description query, and
		// clearing the code clears the description.
		editTextCodigo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				String valor = s.toString();
				if (valor != null && valor.length() > 0) {
					String descricao = oReportsBLL.carregarDescricao(sqlCodigo, valor);
					editTextDescricao.setText(descricao);
				} else {
					editTextDescricao.setText("");
				}
			}
		});
		
		editTextCodigo.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
		
		
		// The classification options are computed once from the search query and reused by every
		// dialog this button opens.
		final String[] parametros = oReportsBLL.obterParametrosQuery(sqlDescricao);
		imageButtonPesquisa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(ActReportParams800.this);
				dialog.setContentView(R.layout.relatorio_param_filtro);
				dialog.setTitle("Pesquisar");
				
				final Spinner spnClassificacao = (Spinner)dialog.findViewById(R.id.spinnerClassificacao);
				final EditText edtChave = (EditText)dialog.findViewById(R.id.editTextChave);
				ListView listView = (ListView)dialog.findViewById(R.id.listView);
				
				ArrayAdapter<String> dataAdapterClassificacao = new ArrayAdapter<String>(ActReportParams800.this, android.R.layout.simple_spinner_item, parametros);
				dataAdapterClassificacao.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnClassificacao.setAdapter(dataAdapterClassificacao);
				
				
				// Holds the current results. The adapter keeps this same list, so refilling it and
				// calling notifyDataSetChanged refreshes the view.
				final ArrayList<ReportSpinnerValue> listagem = new norvavan.android.Util.ArrayList<ReportSpinnerValue>();
				final ListAdapter dataAdapterLista = new ListAdapter(ActReportParams800.this, listagem);
				listView.setAdapter(dataAdapterLista);
				
				Button btnPesquisar = (Button)dialog.findViewById(R.id.btnPesquiar);
				Button btnSelecionar = (Button)dialog.findViewById(R.id.btnSelecionar);
				Button btnFechar = (Button)dialog.findViewById(R.id.btnFechar);
				
				btnPesquisar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Hides the soft keyboard so the results list is not covered.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtChave.getWindowToken(), 0);
						
						// Searches with the chosen classification, or "" when the spinner has no
						// selection, plus the typed key.
						ArrayList<ReportSpinnerValue> lista = oReportsBLL.carregarListagem(sqlDescricao, spnClassificacao.getSelectedItem() != null ? spnClassificacao.getSelectedItem().toString() : "", edtChave.getText().toString());
						listagem.clear();
						listagem.addAll(lista);
						dataAdapterLista.notifyDataSetChanged();
						// An empty result leaves the list cleared and shows a notice instead.
						if (lista.size() == 0) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActReportParams800.this);
							alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
							alertDialog.setTitle("Aten\u00e7\u00e3o");
							alertDialog.setMessage("Nenhum registro encontrado!");
							alertDialog.setNegativeButton("OK", null);
							alertDialog.show();
							
						}
						
					}
				});
				
				btnSelecionar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The adapter preselects index 0, so with any results Select returns the
						// first row even if none was tapped; with no results it returns null and
						// both boxes are cleared.
						ReportSpinnerValue item = dataAdapterLista.obterItemSelecionado();
						if (item != null) {
							// Setting the code fires the text watcher, which reloads the
							// description; the next line then overwrites it with the description
							// of the chosen row.
							editTextCodigo.setText(item.getKey());
							editTextDescricao.setText(item.getDescription());
						} else {
							editTextCodigo.setText("");
							editTextDescricao.setText("");
						}
						dialog.dismiss();
					}
				});
				
				btnFechar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
		
		item.addView(itemPesquisa);
		listaConsulta.add(editTextCodigo);
	}
	
	/**
	 * Adds a captioned text field tagged with the parameter name. Numeric fields get a number
	 * keyboard and a single line and go to listaNumerico, others go to listaEdit, which decides
	 * which validarParametros branch reads them.
	 */
	private void buildEditText(String nome, String legenda, int max, boolean obrigatorio, String valor, Boolean soNumeros) {
		LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.VERTICAL);
		linearLayoutReportParams.addView(item);
		buildParamTitle(item, legenda, obrigatorio);

		EditText editText = new EditText(this);
		InputFilter[] filterArray = new InputFilter[1];
		// Limits input to max characters.
		filterArray[0] = new InputFilter.LengthFilter(max);
		editText.setFilters(filterArray);

	    if (soNumeros) {
	    	editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	    	editText.setSingleLine(true);
	    }
		
		editText.setTag(nome);
		editText.setText(valor);
		item.addView(editText);
		if (!soNumeros) {
			listaEdit.add(editText);
		} else {
			listaNumerico.add(editText);
		}
	}
	
	/**
	 * Adds a captioned date field; stored values use the yyyyMMdd pattern and are shown as
	 * dd/MM/yyyy.
	 */
	private void buildEditTextDate(String nome, String legenda, boolean obrigatorio, String valor) {
		LinearLayout item = new LinearLayout(this);
		item.setOrientation(LinearLayout.VERTICAL);
		linearLayoutReportParams.addView(item);
		buildParamTitle(item, legenda, obrigatorio);
		
		EditTextDate editTextDate = new EditTextDate(this);
		editTextDate.setTag(nome);
		// Neither clickable nor focusable, so the text cannot be typed directly.
		editTextDate.setClickable(false);
		editTextDate.setFocusable(false);
		
		// onCreate passes "" for a missing value; parsing "" throws ParseException, which is
		// caught and printed, leaving the field blank.
		if (valor != null) {
			try {
				Date data = new SimpleDateFormat("yyyyMMdd").parse(valor);
				String dataFormatada = new SimpleDateFormat("dd/MM/yyyy").format(data);
				// The parsed date is also handed to the component as its starting date, besides
				// being shown as text.
				editTextDate.setDataInicial(new LocalDate(data));
				editTextDate.setText(dataFormatada);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		item.addView(editTextDate);
		listaDate.add(editTextDate);
	}
	
	/**
	 * Adds a captioned multi-select spinner whose labels and keys come from running sql. A
	 * database error or any other exception shows an alert whose OK button closes the activity,
	 * and no spinner is registered.
	 */
	private void buildSpinnerMultiSelect(String sql, String nome, String legenda, boolean obrigatorio, List<String> selecionados) {
		
		try {
			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.VERTICAL);
			linearLayoutReportParams.addView(item);
			
			buildParamTitle(item, legenda, obrigatorio);		
			List<ReportSpinnerValue> alSpinnerValues = oReportsBLL.conteudoSpinner(sql);
			
			// items and values are parallel arrays, so position i holds the label and the key of
			// result row i.
			String[] items = new String[alSpinnerValues.size()];
			String[] values = new String[alSpinnerValues.size()];
			
			for(int i = 0; i < alSpinnerValues.size(); i++){
				items[i] = alSpinnerValues.get(i).getDescription();
				values[i] = alSpinnerValues.get(i).getKey();
			}
			
			final MultiSelectSpinner multiSelectSpinnerWithSearch = new MultiSelectSpinner(ActReportParams800.this);
			multiSelectSpinnerWithSearch.setTag(nome);
			multiSelectSpinnerWithSearch.setItems(items);
			multiSelectSpinnerWithSearch.setValues(values);
			if (selecionados != null) {
				multiSelectSpinnerWithSearch.setSelection(selecionados);
			}
			item.addView(multiSelectSpinnerWithSearch);
			listaCheckCombobox.add(multiSelectSpinnerWithSearch);
		} catch(SQLiteException ex) {
			
			Log.e("ERROR_SQL", "Ocorreu um erro ao executar o SQL.");
			AlertShow("Ocorreu um erro ao carregar as op\u00e7\u00f5es dispon\u00edveis para o filtro: " + legenda + ".\nSolicite a corre\u00e7\u00e3o do problema pelo Portal de Administra\u00e7\u00e3o do Pedido de Venda com o TI respons\u00e1vel da sua empresa.");
			
		} catch (Exception ex) {

			Log.e("ERROR_EXCEPTION", "Ocorreu um erro de Exception");
			AlertShow("Ocorreu um erro ao realizar o processo.\n" + ex.toString());
		}

	}
	
	/**
	 * Rebuilds solicitacao's parameter list with one entry per definition, in the same order as
	 * listaParametros, and collects a message for each mandatory field left empty. Returns true
	 * when errorList ends up empty.
	 */
	private boolean validarParametros() {
		errorList.clear();
		// Clearing first keeps repeated clicks from appending duplicate entries to the request.
		solicitacao.getParametros().clear();
		for (RelatorioParam800 param: listaParametros) {
			RelatorioParamValor800 rps = new RelatorioParamValor800();
			if (param.getNome().equalsIgnoreCase("CODUSUR")) {
				rps.setNome(param.getNome());
				rps.setComponente(param.getComponente());
				// CODUSUR takes the logged-in user's RCA id as text and skips every check.
				rps.setValor(String.valueOf(App.getUsuario().getRcaId()));
				solicitacao.getParametros().add(rps);
				continue;
			} else {
				rps.setNome(param.getNome());
				rps.setComponente(param.getComponente());
			}
			String componente = param.getComponente();
			switch (componente) {
			case "NUMERICO":
				for(EditText view : listaNumerico) {
					// The loop stops at the first view whose tag matches, ignoring case. A
					// parameter with no matching view keeps a null value, which is turned into ""
					// further down.
					if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
						rps.setValor(view.getText().toString());
						if (param.isObrigatorio() && view.getText().toString().isEmpty()) {
							errorList.add("Preencha o par\u00e2metro \"" + param.getLegenda() + "\"");
						}
						break;
					}
				}
				
				break;

			case "EDIT":
				for(EditText view : listaEdit) {
					if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
						rps.setValor(view.getText().toString());
						if (param.isObrigatorio() && view.getText().toString().isEmpty()) {
							errorList.add("Preencha o par\u00e2metro \"" + param.getLegenda() + "\"");
						}
						break;
					}
				}
				
				break;
				
			case "DATA":
				for(EditTextDate view : listaDate) {
					if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
						// Converts the shown dd/MM/yyyy text back to the yyyyMMdd pattern; an
						// empty field leaves the value unset.
						if (!view.getText().toString().isEmpty()) {
							try {
								Date data = new SimpleDateFormat("dd/MM/yyyy").parse(view.getText().toString());
								String dataFormatada = new SimpleDateFormat("yyyyMMdd").format(data);
								rps.setValor(dataFormatada);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						if (param.isObrigatorio() && view.getText().toString().isEmpty()) {
							errorList.add("Preencha o par\u00e2metro \"" + param.getLegenda() + "\"");
						}
						break;
					}
				}
				
				break;
			
			case "COMBOBOX":
				for(Spinner view : listaCombobox) {
					if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
						rps.setValor(view.getSelectedItem() != null ? ((ReportSpinnerValue)view.getSelectedItem()).getKey() : "");
						if (param.isObrigatorio() && view.getSelectedItem() == null) {
							errorList.add("Preencha o par\u00e2metro \"" + param.getLegenda() + "\"");
						}
						break;
					}
				}
				
				break;
				
			case "CHECKCOMBOBOX":
				for(MultiSelectSpinner view : listaCheckCombobox) {
					if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
						// Keys are joined with the separator [#]: keys 10 and 20 give "10[#]20", a
						// single key 10 gives "10", and no selection gives "".
						String valores = "";
						for (String valor: view.getSelectedValues()) {
							if (!valores.isEmpty()) {
								valores += "[#]" + valor;
							} else {
								valores = valor;
							}
						}
						rps.setValor(valores);
						if (param.isObrigatorio() && view.getSelectedItem() == null) {
							errorList.add("Selecione um ou mais item para o par\u00e2metro \"" + param.getLegenda() + "\"");
						}
						break;
					}
				}
				
				break;
				
			case "CHECKBOX":
				for(Spinner view : listaCheckBox) {
					if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
						rps.setValor(view.getSelectedItem() != null ? ((ReportSpinnerValue)view.getSelectedItem()).getKey() : "");
						if (param.isObrigatorio() && view.getSelectedItem() == null) {
							errorList.add("Preencha o par\u00e2metro \"" + param.getLegenda() + "\"");
						}
						break;
					}
				}
				
				break;
				
			case "CONSULTA":
				for(EditText view : listaConsulta) {
					if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
						rps.setValor(view.getText().toString());
						if (param.isObrigatorio() && view.getText().toString().isEmpty()) {
							errorList.add("Preencha o par\u00e2metro \"" + param.getLegenda() + "\"");
						}
						break;
					}
				}
				
				break;
				
			case "GROUPBOX":
				String itensGCP = param.getItens();
				// Mirrors onCreate: a group box without option text was built as a text field in
				// listaEdit, otherwise as a spinner in listaGroupBox.
				if (itensGCP == null || itensGCP.length() == 0) {
					for(EditText view : listaEdit) {
						if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
							rps.setValor(view.getText().toString());
							if (param.isObrigatorio() && view.getText().toString().isEmpty()) {
								errorList.add("Preencha o par\u00e2metro \"" + param.getLegenda() + "\"");
							}
							break;
						}
					}
					
				} else {
					for(Spinner view : listaGroupBox) {
						if (view.getTag().toString().equalsIgnoreCase(param.getNome())) {
							rps.setValor(view.getSelectedItem() != null ? ((ReportSpinnerValue)view.getSelectedItem()).getKey() : "");
							if (param.isObrigatorio() && view.getSelectedItem() == null) {
								errorList.add("Preencha o par\u00e2metro \"" + param.getLegenda() + "\"");
							}
							break;
						}
					}
				}
				break;
				
			default:
				break;
			}
			
			// Any unset or empty value is normalised to "", so every entry added to the request
			// carries a non-null value.
			if (rps.getValor() == null || rps.getValor().length() == 0) {
				rps.setValor("");
			}
			
			solicitacao.getParametros().add(rps);
		}
		return (errorList.isEmpty());
	}
	
	private void buildSpinner(String sql, String nome, String legenda, boolean obrigatorio, String selecionado, boolean todosItem, List<Spinner> spinners) {
		try {
			ArrayList<ReportSpinnerValue> alSpinnerValues = oReportsBLL.conteudoSpinner(sql);
			if (todosItem) {
				ReportSpinnerValue rsv = new ReportSpinnerValue();
				rsv.setKey("[TODOS]");
				rsv.setDescription("Todos");
				// Inserted at index 0 so it becomes the default when no stored key matches.
				alSpinnerValues.add(0, rsv);
			}
			
			buildSpinner(alSpinnerValues, nome, legenda, obrigatorio, selecionado, spinners);
		} catch(SQLiteException ex) {
			
			Log.e("ERROR_SQL", "Ocorreu um erro ao executar o SQL.");
			AlertShow("Ocorreu um erro ao carregar as op\u00e7\u00f5es dispon\u00edveis para o filtro: " + legenda + ".\nSolicite a corre\u00e7\u00e3o do problema pelo Portal de Administra\u00e7\u00e3o do Pedido de Venda com o TI respons\u00e1vel da sua empresa.");
			
		} catch (Exception ex) {

			Log.e("ERROR_EXCEPTION", "Ocorreu um erro de Exception");
			AlertShow("Ocorreu um erro ao realizar o processo.\n" + ex.toString());
		}
	}
	
	/**
	 * Adds a captioned spinner over alItens and selects the item whose key equals selecionado;
	 * ArrayAdapter shows each item through its toString.
	 */
	private void buildSpinner(ArrayList<ReportSpinnerValue> alItens, String nome, String legenda, boolean obrigatorio, String selecionado, List<Spinner> spinners) {
		try {
			
			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.VERTICAL);
			linearLayoutReportParams.addView(item);

			buildParamTitle(item, legenda, obrigatorio);		
			int index = 0;
			for(int i = 0; i < alItens.size(); i++) { 
				// The last matching key wins. With no match the index stays 0, so an empty stored
				// value on the Yes/No list selects S.
				if (alItens.get(i).getKey().equals(selecionado)) {
					index = i;
				}
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			ArrayAdapter dataAdapter = new ArrayAdapter(ActReportParams800.this, android.R.layout.simple_spinner_item, alItens);  
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
			
			Spinner spinner = new Spinner(this);
			spinner.setTag(nome);
			spinner.setAdapter(dataAdapter);
	
			spinner.setSelection(index);
			item.addView(spinner);
			// Registered in the list the caller passed, which decides which validarParametros
			// branch reads it.
			spinners.add(spinner);

		} catch (Exception ex) {

			Log.e("ERROR_EXCEPTION", "Ocorreu um erro de Exception");
			AlertShow("Ocorreu um erro ao realizar o processo.\n" + ex.toString());
		}
	}
	
	/**
	 * Sends one SOAP 1.1 RequestReport800 call to url carrying the report id, the user id,
	 * solicitacao as JSON, a hash of that JSON and the two tokens. Returns true when the call
	 * completes without an exception.
	 */
	private boolean requestWebService(String tokenAutenticacao, String url, String deviceToken) {
		
		int width = getScreenWidth();
		int height = getScreenHeight();
		
		try
		{
			
			String SOAP_ACTION = "http://tempuri.org/IReports/RequestReport800";
			String METHOD_NAME = "RequestReport800";
			String NAMESPACE = "http://tempuri.org/";
			
			Gson gson = new Gson();
			String json = gson.toJson(solicitacao);
			
			// The hash is String.hashCode of exactly the JSON sent as pParameters, written in
			// decimal, for example -5 becomes "-5".
			String hash = Integer.toString(json.hashCode());
			
			SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
			PropertyInfo pi = new PropertyInfo();
			pi.setType(PropertyInfo.STRING_CLASS);
			Request.addProperty("pReportID", Integer.toString(reportId));
			Request.addProperty("pUserID", Integer.valueOf(App.getUsuario().getId()));
			Request.addProperty("pParameters", json);
			Request.addProperty("pHash", hash);
			Request.addProperty("tokenAutenticacao", tokenAutenticacao);
			Request.addProperty("deviceToken", deviceToken);
	
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet mode makes ksoap2 write the envelope in the form .NET services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);
			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(url);

			//this is the actual part that will call the webservice
			androidHttpTransport.call(SOAP_ACTION, envelope);

		}
		catch (Exception e)
		{
			// Any failure, whether transport or SOAP fault, becomes false, so the caller moves on
			// to the next server.
			return false;
		}
		return true;
	}

	
	/**
	 * Runs the request off the UI thread: it gets an access token, then tries each licensed server
	 * address in order until one call succeeds.
	 */
	public class RegisterGcm extends AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			
			boolean responseOk = false;
			try {

				String deviceToken = App.getTokenFirebase();
				// Fetched once and reused for every server attempt; if it throws, the catch below
				// leaves responseOk false.
				String theToken = getTheToken();

				List<ServerAddress> serverAddresses = Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses();
				for (ServerAddress serverAddress: serverAddresses) {
				
					// The reports service is reached two ports above the configured one, so a
					// configured port of 8000 gives 8002 in the URL.
					String url = String.format("http://%s:%d/Reports", serverAddress.getAddress(), serverAddress.getPort() + 2);
					responseOk = requestWebService(theToken, url, deviceToken);
					// Stops at the first server whose call returns true; if every call fails, the
					// last false is returned.
					if (responseOk) break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseOk;
		}

		/**
		 * Reads a credential file from the raw resource named serviceaccount, scopes it to
		 * Firebase messaging and returns a freshly refreshed access token value. IOException is
		 * rethrown unchecked, and doInBackground catches it.
		 */
		private String getTheToken() {
			try (InputStream stream = getResources().openRawResource(getApplicationContext().getResources().getIdentifier("serviceaccount", "raw", getPackageName()))) {

				GoogleCredentials credentials = GoogleCredentials.fromStream(stream)
						.createScoped(Arrays.asList("https://www.googleapis.com/auth/firebase.messaging"));

				return credentials.refreshAccessToken().getTokenValue();
			}
			catch (IOException e){
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			ActReportParams800.this.dialog.dismiss();
			// The report's request date is updated only when some server accepted the call.
			if (result) {

				// Atualiza a data de solicitação do relatório
				oReportsBLL.alterarDataSolicitacao(reportId);

				androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ActReportParams800.this);
				alertDialog.setMessage("Voc\u00ea receber\u00e1 uma notifica\u00e7\u00e3o assim que o relat\u00f3rio estiver pronto.");
				alertDialog.setTitle(ActReportParams800.this.getString(R.string.atencao));
				alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						ActReportParams800.this.finish();
					}
				});
				alertDialog.create().show();
			} else {
				androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ActReportParams800.this);
				alertDialog.setMessage("Ocorreu um erro na solicita\u00e7\u00e3o do relat\u00f3rio. Tente novamente mais tarde.");
				alertDialog.setTitle(ActReportParams800.this.getString(R.string.atencao));
				alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						ActReportParams800.this.finish();
					}
				});
				alertDialog.create().show();
			}
		}
	}

	/**
	 * Single-choice list for the search dialog: each row has a label and a radio button, and
	 * indiceSelecionado holds the chosen position.
	 */
	private class ListAdapter extends BaseAdapter {
		
		/**
		 * The same list instance the dialog refills, so getCount follows its current size.
		 */
		ArrayList<ReportSpinnerValue> lista;

		Context context;
		LayoutInflater inflater;
		/**
		 * Starts at 0, so the first row shows as checked before any tap.
		 */
		private int indiceSelecionado = 0;
		
		class ViewHolder {
			TextView label;
			RadioButton radioButton;
		}
		
		public ListAdapter(Context context, ArrayList<ReportSpinnerValue> lista) {
			this.context = context;
			this.lista = lista;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return lista.size();
		}

		@Override
		public Object getItem(int position) {
			return lista.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled; the ViewHolder kept in the row's tag avoids repeating
			// findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_radio_descricao, parent, false);
				
				viewHolder.label = (TextView)convertView.findViewById(R.id.labelParametroTipoOpcoesCodigoDescricao);
				viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.radioButtonParametroTipoOpcoesCodigoDescricao);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.label.setText(lista.get(position).getDescription());
			// The position goes into the tag so the shared click handler knows which row was
			// tapped. Listeners are rebound on every call because a recycled row may now show a
			// different position.
			viewHolder.label.setTag(position);
			viewHolder.label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemCheckChanged(v);
				}
			});
			
			viewHolder.radioButton.setChecked(position == indiceSelecionado);
			viewHolder.radioButton.setTag(position);
			viewHolder.radioButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemCheckChanged(v);
				}
			});
			
			return convertView;
		}
		
		private void itemCheckChanged(View v) {
			// Records the tapped row and redraws, so only that row's radio button stays checked.
			indiceSelecionado = (Integer)v.getTag();
			notifyDataSetChanged();
		}
		
		public ReportSpinnerValue obterItemSelecionado() {
			// Guards against an index beyond the current list, for example index 3 on a two-row
			// result returns null.
			if (indiceSelecionado != -1 && indiceSelecionado < lista.size()) {
				return lista.get(indiceSelecionado);
			}
			return null;
		}
		
	}
	
	
	/**
	 * Shows a non-cancelable warning whose OK button finishes the activity, so a failure while
	 * building the form closes the whole screen.
	 */
	public void AlertShow(String message){
		
		androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(this)
		.setTitle("Aviso")
		.setMessage(message)
		.setCancelable(false);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				ActReportParams800.this.finish();
			}
		});

		androidx.appcompat.app.AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}
}
