/*
 * Shows and edits the header of the order held by App.getPedido(): number, date, client credit,
 * branch, sale type, payment plan, billing, transport and header discount. Spinner changes are
 * passed to ProcessaAtualizacaoSpinner, an AsyncTask that copies the selected items on the UI
 * thread and applies the change through the Pedidos business object in the background. While it
 * works, it records as bit flags which spinners must be rebuilt, and on finishing it shows any
 * error or confirmation and rebuilds those spinners through AtualizarSpinner. Transport data and
 * the header discount are edited in modal dialogs that write straight into the shared Pedido.
 * onCreate must bind every view field before AtualizarDados, AtualizarSpinner and
 * CheckarPermissoes run, because all three read those fields.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Widgets.AdapterView.OnItemSelectedListenerWrapper;

import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.User;
import selratia.android.Exceptions.DatabaseMismatchException;
import selratia.android.Exceptions.LoginFailedException;
import selratia.android.Exceptions.OrderGeneralException;

/**
 * The main view fields are bound once in onCreate. The transport dialog fields (the freight,
 * carrier and recipient spinners and the dialog buttons) are bound again each time that dialog
 * opens, so they stay null until it is first shown.
 */
public class ActPedidoCabecalho extends Activity {
	
	TextView txtNumPedido;
	TextView txtData;
	TextView txtCliente;
	TextView txtLimiteCliente;
	TextView txtLimiteDisponivel;
	TextView txtSaldoCCRca;
	TextView txtPlanoPagtoPrazoMedio;
	TextView txtPlanoPagtoValorMinimo;
	CheckBox chkControleCaixaFechada;
	CheckBox chkArredondamentoAutomaticoMultiplo;
	TextView txtFreteDespacho;
	TextView txtFreteRedespacho;
	TextView txtCodCliRecebedor;
	TextView txtCodCliRecebedorTitulo;
	TextView txtTransportDespacho;
	TextView txtTransportRedespacho;
	Spinner spinnerFilial;
	Spinner spinnerFilialNF;
	Spinner spinnerTipoVenda;
	Spinner spinnerPlanoPagto;
	ImageButton btnConfigPlanoPagto;
	Spinner spinnerCobranca;
	Spinner spinnerFreteDespacho;
	Spinner spinnerFreteRedespacho;
	Spinner spinnerClienteRecebedor;
	Spinner spinnerTranspDespacho;
	Spinner spinnerTranspRedespacho;
	LinearLayout linearLayoutTransp;
	LinearLayout linearLayoutDescontoCabecalho;
	LinearLayout linearLayoutFilialNF;
	ImageButton btnConfigurarFrete;
	ImageButton btnConfigurarDescontoCabecalho;
	LinearLayout linearClienteRecebedor;
	Button buttonTranspConfirmar;
	Button buttonTranspCancelar;
	ImageButton buttonPesqTransDesp;
	ImageButton buttonPesqTransRed;
	LinearLayout linearLayoutControleCxFechada;
	/**
	 * Starts as true and is replaced by CheckarPermissoes. That call comes after the first
	 * AtualizarDados in onCreate, so the computed value first takes effect on the AtualizarDados
	 * call made from onResume.
	 */
	boolean vExibirDebCredRCA = true;
	/**
	 * Read from the CONFIRMAR_ALTERACAO_PLANO_PAGTO setting, which defaults to "S". When true,
	 * ProcessSpinnerPlanoPagamento offers a menu of three pricing actions. When false, it asks a
	 * plain yes/no question and uses the configured default action.
	 */
	boolean vConfirmarAlteracaoPlanoPagto = true;
	
	/**
	 * Built at the end of onCreate. onActivityResult asks it whether GPS is required before
	 * continuing its process for request code 50.
	 */
	PedidoManipulacaoUtilities oPedidoManipulacao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read once and kept final because every anonymous listener created in onCreate captures
		// this reference. The other methods call App.getPedido() again each time they run.
		final Pedido pedido = App.getPedido();
		
		super.onCreate(savedInstanceState);
		
		// Pairs with onSaveInstanceState, which passes the outgoing bundle to
		// App.saveInstanceData.
		App.restoreInstanceData(savedInstanceState, this);
				
		setContentView(R.layout.pedido_cabecalho);
		
		txtNumPedido = (TextView) findViewById(R.id.txtNumPedido);
		txtData = (TextView) findViewById(R.id.txtData);
		txtCliente = (TextView) findViewById(R.id.txtCliente);
		txtLimiteCliente = (TextView) findViewById(R.id.txtLimiteCliente);
		txtLimiteDisponivel = (TextView) findViewById(R.id.txtLimiteDisponivel);
		txtSaldoCCRca = (TextView) findViewById(R.id.txtSaldoCCRca);
		txtPlanoPagtoPrazoMedio = (TextView) findViewById(R.id.txtPlanoPagtoPrazoMedio);
		txtPlanoPagtoValorMinimo = (TextView) findViewById(R.id.txtPlanoPagtoValorMinimo);
		txtFreteDespacho = (TextView)findViewById(R.id.txtFreteDespacho);
		txtFreteRedespacho = (TextView)findViewById(R.id.txtFreteReDespacho);
		txtCodCliRecebedor = (TextView)findViewById(R.id.txtCodCliRecebedor);
		txtCodCliRecebedorTitulo = (TextView)findViewById(R.id.txtCodCliRecebedorTitulo);
		txtTransportDespacho = (TextView)findViewById(R.id.txtTranspDespacho);
		txtTransportRedespacho = (TextView)findViewById(R.id.txtTranspReDespacho);
		chkControleCaixaFechada = (CheckBox)findViewById(R.id.chkControleCaixaFechada);
		chkArredondamentoAutomaticoMultiplo = (CheckBox)findViewById(R.id.chkUtilizaArredondamentoMultiplo);
		
		spinnerFilial = (Spinner) findViewById(R.id.spinnerFilial);
		spinnerFilialNF = (Spinner) findViewById(R.id.spinnerFilialNF);
		spinnerTipoVenda = (Spinner) findViewById(R.id.spinnerTipoVenda);
		spinnerPlanoPagto = (Spinner) findViewById(R.id.spinnerPlanoPagto);
		spinnerCobranca = (Spinner) findViewById(R.id.spinnerCobranca);
		
		btnConfigPlanoPagto = ((ImageButton) findViewById(R.id.btnConfig));
		btnConfigurarFrete = ((ImageButton) findViewById(R.id.btnConfigurarFrete));
		btnConfigurarDescontoCabecalho = ((ImageButton) findViewById(R.id.btnConfigurarDescontoCabecalho));
		
		// The recipient code labels are shown only when the order's configuration asks for a sale
		// recipient. The transport dialog applies the same test to its recipient spinner.
		if (pedido.getConfiguracoes().isInformarRecebedorVenda()) {
			txtCodCliRecebedor.setVisibility(TextView.VISIBLE);
			txtCodCliRecebedorTitulo.setVisibility(TextView.VISIBLE);
		} else {
			txtCodCliRecebedor.setVisibility(TextView.GONE);
			txtCodCliRecebedorTitulo.setVisibility(TextView.GONE);
		}
		
		((ImageButton)findViewById(R.id.btnOpcoesManPedido)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the password-protected dialog for the price and discount display options.
				// That method checks the user's permission before showing anything.
				DialogOpcoesManipulacaoPedido();
			}
		});
				
		linearLayoutTransp = (LinearLayout)findViewById(R.id.linearLayoutTransp);
		linearLayoutControleCxFechada = (LinearLayout)findViewById(R.id.linearLayoutControleCxFechada);
		linearLayoutDescontoCabecalho = (LinearLayout)findViewById(R.id.linearLayoutDescontoCabecalho);
		linearLayoutFilialNF = (LinearLayout)findViewById(R.id.linearLayoutFilialNF);
		 
		OnItemSelectedListener oItemSelectedListenerFilial;
		OnItemSelectedListener oItemSelectedListenerFilialNF;
		OnItemSelectedListener oItemSelectedListenerTipoVenda;
		OnItemSelectedListener oItemSelectedListenerPlanoPagto;
		OnItemSelectedListener oItemSelectedListenerCobranca;
		// A single builder is shared by the closed-box checkbox listener and reused every time
		// that validation fails.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		// Each header spinner posts its own code as the task's first parameter: 0 for branch, 1
		// for NF branch, 2 for sale type, 3 for payment plan and 4 for billing. doInBackground
		// dispatches on that code.
		oItemSelectedListenerFilial = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> aParentView, View aView, int aPosition, long anId) {				
				new ProcessaAtualizacaoSpinner().execute(new Integer[] {(int)0});
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do Nothing
			}			
		};
		spinnerFilial.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, oItemSelectedListenerFilial));

		
		// The NF branch listener is registered only for orders that use a specific branch, so task
		// code 1 is never posted for other orders.
		if (pedido.isUsaFilialEspecifica()) {
			oItemSelectedListenerFilialNF = new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> aParentView, View aView, int aPosition, long anId) {				
					new ProcessaAtualizacaoSpinner().execute(new Integer[] {(int)1});
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					// Do Nothing
				}			
			};		
			
			spinnerFilialNF.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, oItemSelectedListenerFilialNF));
		}
				
		oItemSelectedListenerTipoVenda = new OnItemSelectedListener() {		

			@Override
			public void onItemSelected(AdapterView<?> aParentView, View aView, int aPosition, long anId) {				
				new ProcessaAtualizacaoSpinner().execute(new Integer[] {(int)2});
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do Nothing
			}
		};
		
		spinnerTipoVenda.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, oItemSelectedListenerTipoVenda));
		
		oItemSelectedListenerPlanoPagto = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> aParentView,	View aView, int aPosition, long anId) {	
				// The configuration button's visibility is updated at once on the UI thread. The
				// plan change itself waits for the background task.
				ValidaApresentacaoBotaoConfigPlanoPagto((PlanoPagamento) spinnerPlanoPagto.getSelectedItem());
				// The second parameter 0 (UPDATE_SPN_PLANOPAGTO_SHOWDIALOG) lets the task decide
				// whether the user must first choose how item prices are handled.
				new ProcessaAtualizacaoSpinner().execute(new Integer[] {(int)3, (int)0});
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do Nothing
			}
		};
		
		spinnerPlanoPagto.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, oItemSelectedListenerPlanoPagto));
		
		oItemSelectedListenerCobranca = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> aParentView, View aView, int aPosition, long anId) {	
				// doInBackground reads a second parameter only for code 3, so the 0 passed here is
				// not used.
				new ProcessaAtualizacaoSpinner().execute(new Integer[] {(int)4, (int)0});
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Do Nothing
			}	
		};
		
		spinnerCobranca.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(true, oItemSelectedListenerCobranca));
		
		btnConfigPlanoPagto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Se o Plano de Pagamento do pedido tratar data de vencimento então vamos para a Activity específica,
				// senão abrimos a Activity dos outros planos
				if (pedido.getPlanoPagamento().getFormaParcelamento().equals("V")){
					Intent intent = new Intent(ActPedidoCabecalho.this, ActPedidoCabecalhoPlanoPgtoVenc.class);
					startActivityForResult(intent, 6);	
				}
				else {
					Intent intent = new Intent(ActPedidoCabecalho.this, ActPedidoCabecalhoPlanoPgtoFlex.class);
					// Request code 5 is the one onActivityResult answers, by refreshing the
					// average term label when the result is RESULT_OK.
					startActivityForResult(intent, 5);
				}
			}
		});
		
		btnConfigurarFrete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new non-cancelable dialog is built on every click, so only its Confirmar and
				// Cancelar buttons close it. The spinner and button fields are rebound to this
				// dialog's views.
				final Dialog dialogTransp = new Dialog(ActPedidoCabecalho.this);
				dialogTransp.setContentView(R.layout.pedido_cabecalho_transporte);
				dialogTransp.setTitle("Dados de Transporte");
				dialogTransp.setCancelable(false);
				
				linearClienteRecebedor = (LinearLayout) dialogTransp.findViewById(R.id.linearClienteRecebedor);
				spinnerFreteDespacho = (Spinner)dialogTransp.findViewById(R.id.spinnerFreteDespacho);
				spinnerClienteRecebedor = (Spinner) dialogTransp.findViewById(R.id.spinnerClienteRecebedor);
				spinnerFreteRedespacho = (Spinner)dialogTransp.findViewById(R.id.spinnerFreteRedespacho);
				spinnerTranspDespacho = (Spinner)dialogTransp.findViewById(R.id.spinnerTranspDespacho);
				spinnerTranspRedespacho = (Spinner)dialogTransp.findViewById(R.id.spinnerTranspRedespacho);
				buttonTranspConfirmar = (Button)dialogTransp.findViewById(R.id.buttonTranspConfirmar);
				buttonTranspCancelar = (Button)dialogTransp.findViewById(R.id.buttonTranspCancelar);
				buttonPesqTransDesp = (ImageButton)dialogTransp.findViewById(R.id.btnPesqTransDesp);
				buttonPesqTransRed = (ImageButton)dialogTransp.findViewById(R.id.btnPesqTransRed);
				
				if (pedido.getConfiguracoes().isInformarRecebedorVenda()) {
					linearClienteRecebedor.setVisibility(LinearLayout.VISIBLE);
					Clientes oClientesBLL = new Clientes();
					// The recipient list is every client in the order client's network. It is
					// loaded on the UI thread, and the business object is disposed right after.
					List<Cliente> oClientesRede = oClientesBLL.ListarClientesRede(pedido.getCliente().getCodigoRede());
					oClientesBLL.Dispose();
					
					ArrayAdapter<Cliente> spinnerArrayAdapterClientes = new ArrayAdapter<Cliente>(
							ActPedidoCabecalho.this, android.R.layout.simple_spinner_item, oClientesRede);
					spinnerArrayAdapterClientes
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerClienteRecebedor.setPrompt("Selecione um Cliente da Rede");
					spinnerClienteRecebedor.setAdapter(spinnerArrayAdapterClientes);
					
					// The preselected recipient is the stored recipient code or, when none is
					// stored, the order's own client. If neither appears in the list, the spinner
					// keeps its default position.
					int oCodClienteAtual;
					if (pedido.getCodCliRecebedor() == null)
						oCodClienteAtual = pedido.getCliente().getCodigo();
					else
						oCodClienteAtual = pedido.getCodCliRecebedor();
					for (int i = 0; i < spinnerClienteRecebedor.getCount(); i++) {
						if (oCodClienteAtual == ((Cliente) spinnerClienteRecebedor
								.getItemAtPosition(i)).getCodigo()) {
							spinnerClienteRecebedor.setSelection(i, true);
							break;
						}
					}
				} else {
					linearClienteRecebedor.setVisibility(LinearLayout.GONE);
				}
				
				// Redispatch stays disabled, and is reset to position 0, whenever the chosen
				// dispatch carrier does not require redispatch or is the entry with a null code.
				// It is enabled otherwise. This listener is registered before AtualizarSpinner(6),
				// so the selection made there also sets this state.
				spinnerTranspDespacho.setOnItemSelectedListener(new OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			        	Transportadora oTranspSel = (Transportadora)((Spinner)spinnerTranspDespacho).getAdapter().getItem(position);
			            if(!oTranspSel.isExigeRedespacho() || (oTranspSel.getCodigo() == null)) {
			            	spinnerTranspRedespacho.setEnabled(false);
			            	buttonPesqTransRed.setEnabled(false);
			            	spinnerTranspRedespacho.setSelection(0);
			            } else {
			            	spinnerTranspRedespacho.setEnabled(true);
			            	buttonPesqTransRed.setEnabled(true);
			            }
			        }
	
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						// Do Nothing
					}
			    });
				
				buttonTranspCancelar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogTransp.dismiss();
					}
				});
				
				buttonTranspConfirmar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Spinner positions map to freight letters: dispatch 0 is C, 1 is F and 2
						// is G, and redispatch 0 is C and 1 is F. These must match the resource
						// arrays and the reverse mapping in AtualizarSpinner cases 4 and 5. Any
						// other position leaves the stored letter unchanged.
						switch (spinnerFreteDespacho.getSelectedItemPosition()){
							case 0: pedido.setFreteDespacho("C"); break;
							case 1: pedido.setFreteDespacho("F"); break;
							case 2: pedido.setFreteDespacho("G"); break;
						}
						
						switch (spinnerFreteRedespacho.getSelectedItemPosition()){
							case 0: pedido.setFreteRedespacho("C"); break;
							case 1: pedido.setFreteRedespacho("F"); break;
						}
						
						// Both carriers are stored even when the redispatch spinner is disabled.
						// In that case its selection was reset to position 0, so that item is the
						// one written.
						pedido.setTransportadoraDespacho((Transportadora)spinnerTranspDespacho.getSelectedItem());
						pedido.setTransportadoraRedespacho((Transportadora)spinnerTranspRedespacho.getSelectedItem());
						
						// The recipient is written only when the option is on and a client is
						// selected. Otherwise the order keeps its previous recipient.
						if (pedido.getConfiguracoes().isInformarRecebedorVenda()) {
							Cliente  oClienteRecebedor = (Cliente)spinnerClienteRecebedor.getSelectedItem();
							if (oClienteRecebedor != null)
								pedido.setCodCliRecebedor(oClienteRecebedor.getCodigo());
						}
						
						// Refreshes the header's freight, carrier and recipient labels from the
						// values just written, before the dialog closes.
						CarregarDadosTransporte();
						dialogTransp.dismiss();						
					}
				});
				
				// One listener serves both search buttons. It sends TIPO_PESQUISA 'D' for the
				// dispatch button and 'R' for any other view. onActivityResult reads the same
				// extra under request code 0 to decide which spinner to update.
				View.OnClickListener vClickButtonPesq = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActPedidoCabecalho.this, ActPedidoCabecalhoTransportePesquisar.class);
						
						if (v == buttonPesqTransDesp)
							intent.putExtra("TIPO_PESQUISA", 'D');
						else
							intent.putExtra("TIPO_PESQUISA", 'R');
						
						startActivityForResult(intent, 0);
					}
				};
				
				buttonPesqTransDesp.setOnClickListener(vClickButtonPesq);
				buttonPesqTransRed.setOnClickListener(vClickButtonPesq);
				
				// Fills the two freight spinners and the two carrier spinners (cases 4 to 7) from
				// the order. This must follow the rebinding above, because those cases use the
				// fields that were just assigned.
				AtualizarSpinner(4);
				AtualizarSpinner(5);
				AtualizarSpinner(6);
				AtualizarSpinner(7);
				
				dialogTransp.show();
			}
		});
		
		// This dialog points the buttonTranspConfirmar and buttonTranspCancelar fields at its own
		// buttons. The transport dialog does not depend on those values, because it rebinds both
		// fields each time it opens.
		btnConfigurarDescontoCabecalho.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialogDescCab = new Dialog(ActPedidoCabecalho.this);
				dialogDescCab.setContentView(R.layout.pedido_cabecalho_desconto);
				dialogDescCab.setTitle("Desconto de Cabeçalho");
				dialogDescCab.setCancelable(false);
				
				final TextView editValorDescontoCabecalho = (TextView) dialogDescCab.findViewById(R.id.editValorDescontoCabecalho);
				buttonTranspConfirmar = (Button)dialogDescCab.findViewById(R.id.buttonTranspConfirmar);
				buttonTranspCancelar = (Button)dialogDescCab.findViewById(R.id.buttonTranspCancelar);
				
				buttonTranspCancelar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogDescCab.dismiss();
					}
				});
				
				buttonTranspConfirmar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The entry is a percentage stored as a fraction: typing 5 stores 0.05. An
						// empty entry stores 0.
						if (!Primitives.IsNullOrEmpty(editValorDescontoCabecalho.getText().toString()))
							pedido.setPercDescontoCabecalho(Double.valueOf(editValorDescontoCabecalho.getText().toString()) / 100);
						else
							pedido.setPercDescontoCabecalho(0);
						dialogDescCab.dismiss();
					}
				});
				
				// Shows the stored fraction as a percentage, so 0.05 appears as 5.0.
				editValorDescontoCabecalho.setText(Double.toString(pedido.getPercDescontoCabecalho() * 100));
				
				dialogDescCab.show();
			}
		});
		
		// Checking the box runs ValidarControleCaixaFechada against the order's items. On failure
		// the listener shows the error, clears the setting and unchecks the box, then returns
		// without saving. The setChecked(false) call runs this listener again with isChecked
		// false, and that second call saves 0. setChecked from AtualizarDados also reaches this
		// listener whenever it changes the box state.
		chkControleCaixaFechada.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		    	if (isChecked) {
					// Verifica os itens participantes do pedido. Permite definir como 'true' apenas se
					// não houver produtos com caixas fracionadas.
	        		Pedidos oPedidosBLL = new Pedidos();
	        		Boolean vIsControleCxFechadaValid = oPedidosBLL.ValidarControleCaixaFechada(pedido);
	        		oPedidosBLL.Dispose();
	        		
	        		if (!vIsControleCxFechadaValid) {
	                    dialog.setTitle("Erro");
	                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
	                    dialog.setMessage("Existem produtos com caixas fracionadas nesse pedido." +
	                                      " Não é possivel ativar o 'Controle de Caixa Fechada'");
	                    dialog.setNeutralButton("OK", null);
	                    dialog.create().show();

	                    pedido.getConfiguracoes().setUsarControleCaixaFechada(false);
	                    buttonView.setChecked(false);
	                    
	                    return;
	        		} else
	        			pedido.getConfiguracoes().setUsarControleCaixaFechada(true);
	        	} else
	        		pedido.getConfiguracoes().setUsarControleCaixaFechada(false);
		    	
	        	// Salva preferencia como o usuario está utilizando
    			Configuracoes.SalvarConfiguracaoRegistroInt("UsarControleCaixaFechada", isChecked ? 1 : 0);
	        }
		}); 
		
		// Mirrors the checkbox into the order's configuration and saves 1 or 0 as the user's
		// preference, with no validation.
		chkArredondamentoAutomaticoMultiplo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		    	// Define o valor
		    	pedido.getConfiguracoes().setUsarArredondamentoAutomaticoMultiplo(isChecked);
		    	
		    	// Salva preferencia como o usuario está utilizando
    			Configuracoes.SalvarConfiguracaoRegistroInt("UsarArredondamentoAutomaticoMultiplo", isChecked ? 1 : 0);
	        }
		});
				
		// The finish listener is created only when access check 200, 14 passes. CheckarPermissoes
		// uses the same check to keep the transport block visible; otherwise null is passed.
		PedidoManipulacaoUtilities.TipoProcessamentoPedidoAlteradoEventListener oInitialConfigFinishListener = null;
		if (App.getUsuario().CheckIfAccessIsGranted(200, 14)) {
			oInitialConfigFinishListener = new PedidoManipulacaoUtilities.TipoProcessamentoPedidoAlteradoEventListener() {
				
				@Override
				public void InitialConfigFinished() {
					ActPedidoCabecalho.this.CarregarDadosTransporte();					
				}
			};
		}
		oPedidoManipulacao = new PedidoManipulacaoUtilities(ActPedidoCabecalho.this, 
														 	oInitialConfigFinishListener, 
														 	true);
		
		// The initial fill order is labels first, then transport labels, then AtualizarSpinner
		// indices 0 to 3 (branch with NF branch, sale type, plan, billing), and finally
		// permissions. These indices differ from the task codes and from the flag bits.
		AtualizarDados();		
		
		if (App.getUsuario().CheckIfAccessIsGranted(200, 14))
			CarregarDadosTransporte();
		
		AtualizarSpinner(0);
		AtualizarSpinner(1);
		AtualizarSpinner(2);
		AtualizarSpinner(3);
					
		CheckarPermissoes();
	}
	
	/**
	 * Runs again after onCreate and whenever this screen returns to the front, for example after
	 * the plan configuration screens close.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		AtualizarDados();
	}
	
    /**
     * super.onBackPressed is never called, so Back alone never leaves this screen. Choosing Sim
     * clears the app's order and finishes the parent activity, so this activity expects to be
     * hosted inside a parent. Choosing Não only closes the dialog.
     */
    @Override
    public void onBackPressed() {
   	 	// Se um pedido foi iniciado, então o usuário não pode abandonar a rotina sem finalizar ou cancelar o pedido.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Deseja cancelar o pedido?")
    		   .setCancelable(false)
    		   .setIcon(android.R.drawable.ic_dialog_alert)
    		   .setNegativeButton("Não", null)
    		   .setPositiveButton("Sim",
    		   	                  new DialogInterface.OnClickListener() {
    			                      public void onClick(DialogInterface dialog, int id) {
				                          App.setPedido(null);
					   		              getParent().finish();				                      
    		   	                      }
    		   })
    		   .setTitle("Atenção");
    		   
    	AlertDialog alert = builder.create();
    	
    	alert.show();
   }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 50 is handled only while the manipulation helper still reports that GPS is
		// required. Otherwise the call falls through to the checks below.
		if ((requestCode == 50) &&
			(oPedidoManipulacao.isGpsRequired())) {
			
			oPedidoManipulacao.ContinuarProcessoAfterGPSEnabled();
			
		} else if ((data != null) && (requestCode == 0) && (resultCode != Activity.RESULT_OK)) {
			
			// The code sent back by the carrier search screen is boxed so it can be compared with
			// equals. A value of -1 selects position 0. Any other value selects the first item
			// with an equal code, and if nothing matches the selection is left unchanged. Items
			// with a null code never match.
			Integer vCodTransp = data.getExtras().getInt("COD_TRANSP");
			Integer vCodItem;
			
			// A 'D' search updates the dispatch spinner. Any other value updates the redispatch
			// spinner.
			if (data.getExtras().getChar("TIPO_PESQUISA") == 'D') {				
				if (vCodTransp != -1) {	
					for (int i = 0; i < spinnerTranspDespacho.getCount(); i++) {
						vCodItem = ((Transportadora)spinnerTranspDespacho.getItemAtPosition(i)).getCodigo();
						if (vCodTransp.equals(vCodItem)) {
							spinnerTranspDespacho.setSelection(i, true);
							break;
						}
					}
				} else 
					spinnerTranspDespacho.setSelection(0, true);
			} else {					
				if (vCodTransp != -1) {
					for (int i = 0; i < spinnerTranspRedespacho.getCount(); i++) {
						vCodItem = ((Transportadora)spinnerTranspRedespacho.getItemAtPosition(i)).getCodigo();
						if (vCodTransp.equals(vCodItem)) {
							spinnerTranspRedespacho.setSelection(i, true);
							break;
						}
					}
				} else 
					spinnerTranspRedespacho.setSelection(0, true);
			}
		} 
		else if (requestCode == 5 && resultCode == Activity.RESULT_OK){
				AtualizarPlanoPagamento();
		}
	}
			
	/**
	 * Each freight letter is turned into a label: C is CIF, F is FOB, and G (dispatch only) is
	 * Gratuito. Any other letter leaves the label as it was. getNome is called on both carriers,
	 * so the order must always hold a dispatch carrier and a redispatch carrier.
	 */
	private void CarregarDadosTransporte() {
		Pedido pedido = App.getPedido();
		String vTipoFreteD = pedido.getFreteDespacho();
		String vTipoFreteR = pedido.getFreteRedespacho();
		
		if (vTipoFreteD.equals("C")) txtFreteDespacho.setText("CIF");
		else if (vTipoFreteD.equals("F")) txtFreteDespacho.setText("FOB");
		else if (vTipoFreteD.equals("G")) txtFreteDespacho.setText("Gratuito");
		
		if (vTipoFreteR.equals("C")) txtFreteRedespacho.setText("CIF");
		else if (vTipoFreteR.equals("F")) txtFreteRedespacho.setText("FOB");	
		
		txtTransportDespacho.setText(pedido.getTransportadoraDespacho().getNome());
		txtTransportRedespacho.setText(pedido.getTransportadoraRedespacho().getNome());
		
		// Falls back to the order's client code when no separate recipient has been set.
		if (pedido.getCodCliRecebedor() == null)
			txtCodCliRecebedor.setText(String.format("%s", pedido.getCliente().getCodigo()));
		else
			txtCodCliRecebedor.setText(String.format("%s", pedido.getCodCliRecebedor()));
	}
	
	private void CheckarPermissoes() {
		
		User usuario = App.getUsuario();
		
		// When check 200, 10 passes, both the plan and billing spinners are disabled. Otherwise
		// billing stays enabled only while check 200, 27 fails. Disabling a spinner blocks user
		// changes, but code can still set its selection.
		if (usuario.CheckIfAccessIsGranted(200, 10)) {
			spinnerPlanoPagto.setEnabled(false);
			spinnerCobranca.setEnabled(false);
		} else 
			spinnerCobranca.setEnabled(!usuario.CheckIfAccessIsGranted(200, 27));
				
		if (usuario.CheckIfAccessIsGranted(200, 16)) 
			spinnerFilial.setEnabled(false);

		if (!usuario.CheckIfAccessIsGranted(200, 13))
			linearLayoutControleCxFechada.setVisibility(LinearLayout.GONE);
		
		if (!usuario.CheckIfAccessIsGranted(200, 14))
			linearLayoutTransp.setVisibility(LinearLayout.GONE);
		
		if (!usuario.CheckIfAccessIsGranted(200, 18))
			linearLayoutDescontoCabecalho.setVisibility(LinearLayout.GONE);
		
		// The NF branch block is shown only when the order uses a specific branch and check 200,
		// 22 also passes.
		if (!(App.getPedido().isUsaFilialEspecifica() && usuario.CheckIfAccessIsGranted(200, 22)))
			linearLayoutFilialNF.setVisibility(LinearLayout.GONE);
		
		// Esse código é um invertido para ficar mais intuitivo.
		vExibirDebCredRCA = !usuario.CheckIfAccessIsGranted(200, 19);
		
		// Any stored value other than "S" turns the plan confirmation menu off.
		vConfirmarAlteracaoPlanoPagto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CONFIRMAR_ALTERACAO_PLANO_PAGTO", "S").equals("S");
	}
	
	/**
	 * Each view is null-checked before use. Numbers are formatted with the locale's grouping
	 * separator, so order 12345 may appear as 12.345 or 12,345.
	 */
	protected void AtualizarDados() {
		Pedido pedido = App.getPedido();
		
		if (txtNumPedido != null)
			txtNumPedido.setText(String.format("%,d", (Long)pedido.getNumPedido()));		
		if (txtData != null)
			txtData.setText(App.dtFormatShortNone.format(pedido.getData()));
		if (txtCliente != null)
			txtCliente.setText(String.format("%,d - %s", pedido.getCliente().getCodigo(), pedido.getCliente().getNome()));
		if (txtLimiteCliente != null)
			txtLimiteCliente.setText(App.currencyFormat.format(pedido.getCliente().getCredito().getLimite()));
		if (txtLimiteDisponivel != null) {
			txtLimiteDisponivel.setText(App.currencyFormat.format(pedido.getCliente().getCredito().getDisponivel()));
		}
		if (txtSaldoCCRca != null) {
			// When the balance is hidden, "----" is shown instead. The red color is applied only
			// to a shown balance of zero or less, and this method never sets any other color.
			if (vExibirDebCredRCA)
				txtSaldoCCRca.setText(App.currencyFormat.format(pedido.getRepresentante().getSaldoCcRca()));
			else {
				txtSaldoCCRca.setText("----");
			}
			if (vExibirDebCredRCA && (pedido.getRepresentante().getSaldoCcRca() <= 0))
				txtSaldoCCRca.setTextColor(Color.RED);
		}
	
		// Setting the box here fires the closed-box listener whenever the state changes. That
		// listener validates the order and saves the preference.
		if (chkControleCaixaFechada != null)
			chkControleCaixaFechada.setChecked(pedido.getConfiguracoes().isUsarControleCaixaFechada());
		if (chkArredondamentoAutomaticoMultiplo != null)
			chkArredondamentoAutomaticoMultiplo.setChecked(pedido.getConfiguracoes().isUsarArredondamentoAutomaticoMultiplo());
	}
	
	/**
	 * Shows the plan's minimum order value and its average term in days, then applies the same
	 * button visibility rule as the plan listener.
	 */
	private void AtualizadDadosPlanoPagto(PlanoPagamento oPlPagtoSel) {		
		txtPlanoPagtoValorMinimo.setText(App.currencyFormat.format(oPlPagtoSel.getValorMinimoPedido()));
		txtPlanoPagtoPrazoMedio.setText(String.format("%d dias", oPlPagtoSel.getPrazoMedio()));
		
		ValidaApresentacaoBotaoConfigPlanoPagto(oPlPagtoSel);
	}
	
	/**
	 * The configuration button is shown when the plan's code is 99 or its installment form is "V".
	 * The button's click handler then opens the due-date screen for "V" and the flexible screen
	 * for everything else, including plan 99.
	 */
	private void ValidaApresentacaoBotaoConfigPlanoPagto(PlanoPagamento oPlPagtoSel) {
		if ((oPlPagtoSel.getCodigo() == 99) || 
			 oPlPagtoSel.getFormaParcelamento().equals("V")){
			
			((ImageButton)findViewById(R.id.btnConfig)).setVisibility(ImageButton.VISIBLE);
		} else {
			((ImageButton)findViewById(R.id.btnConfig)).setVisibility(ImageButton.GONE);
		}
	}
		
	/**
	 * Each case builds a new adapter from the order's current lists and selects the item whose
	 * code matches the order's value. When nothing matches, the spinner keeps the adapter's
	 * default first position. Replacing adapters and selections can fire the item-selected
	 * listeners again.
	 */
	private void AtualizarSpinner(int pIndex) {
		Pedido pedido = App.getPedido();
				
		switch (pIndex) {				
		case 0:
			ArrayAdapter<Filial> spinnerArrayAdapterFilial = new ArrayAdapter<Filial>(
					this, android.R.layout.simple_spinner_item, pedido.getFiliaisDisponiveis());
			spinnerArrayAdapterFilial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerFilial.setPrompt("Selecione uma Filial");
			spinnerFilial.setAdapter(spinnerArrayAdapterFilial);
				
			String oFilialPedido = pedido.getFilial().getCodigo();
			for (int i = 0; i < spinnerFilial.getCount(); i++) {					
				if (oFilialPedido.equals(((Filial) spinnerFilial.getItemAtPosition(i)).getCodigo())) {
					spinnerFilial.setSelection(i, true);
					break;
				}
			}
			
			// The NF spinner is filled only when the order uses a specific branch and already has
			// an NF branch. It shares the same adapter object as the branch spinner.
			if (pedido.isUsaFilialEspecifica() && (pedido.getFilialNF() != null)) {
				spinnerFilialNF.setPrompt("Selecione uma Filial p/ Emissão de NF");
				spinnerFilialNF.setAdapter(spinnerArrayAdapterFilial);
					
				String oFilialNFPedido = pedido.getFilialNF().getCodigo();
				for (int i = 0; i < spinnerFilialNF.getCount(); i++) {					
					if (oFilialNFPedido.equals(((Filial) spinnerFilialNF.getItemAtPosition(i)).getCodigo())) {
						spinnerFilialNF.setSelection(i, true);
						break;
					}
				}
			}
			
			break;
			
		case 1:
			ArrayAdapter<TipoVenda> spinnerArrayAdapterTipoVenda = new ArrayAdapter<TipoVenda>(
					this, android.R.layout.simple_spinner_item, pedido.getTiposVendaDisponiveis());
			spinnerArrayAdapterTipoVenda.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerTipoVenda.setPrompt("Selecione um Tipo de Venda");
			spinnerTipoVenda.setAdapter(spinnerArrayAdapterTipoVenda);
				
			int oTipoVenda = pedido.getTipoVenda().getCodigo();
			for (int i = 0; i < spinnerTipoVenda.getCount(); i++) {					
				if (oTipoVenda == ((TipoVenda) spinnerTipoVenda.getItemAtPosition(i)).getCodigo()) {
					spinnerTipoVenda.setSelection(i, true);
					break;
				}
			}
			
			break;
			
		case 2:
			ArrayAdapter<PlanoPagamento> spinnerArrayAdapterPlanoPagto = new ArrayAdapter<PlanoPagamento>(				
					this, android.R.layout.simple_spinner_item, pedido.getPlanosPagamentoDisponiveis());
			spinnerArrayAdapterPlanoPagto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerPlanoPagto.setPrompt("Selecione uma Plano de Pagamento");
			spinnerPlanoPagto.setAdapter(spinnerArrayAdapterPlanoPagto);
			
			int oPlanoPagto = pedido.getPlanoPagamento().getCodigo();
			for (int i = 0; i < spinnerPlanoPagto.getCount(); i++) {					
				if (oPlanoPagto == ((PlanoPagamento) spinnerPlanoPagto.getItemAtPosition(i)).getCodigo()) {
					spinnerPlanoPagto.setSelection(i, true);
					// The plan's minimum value, term and button state are refreshed only when the
					// order's plan is found in the available list.
					AtualizadDadosPlanoPagto((PlanoPagamento) spinnerPlanoPagto.getItemAtPosition(i));

					break;
				}
			}
						
			break;
			
		case 3:
			ArrayAdapter<Cobranca> spinnerArrayAdapterCobranca = new ArrayAdapter<Cobranca>(
					this, android.R.layout.simple_spinner_item, pedido.getCobrancasDisponiveis());
			spinnerArrayAdapterCobranca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
			spinnerCobranca.setPrompt("Selecione um Tipo de Cobrança");
			spinnerCobranca.setAdapter(spinnerArrayAdapterCobranca);
			
			String oCobrancaPedido = pedido.getCobranca().getCodigo();
			for (int i = 0; i < spinnerCobranca.getCount(); i++) {
				if (oCobrancaPedido.equals(((Cobranca) spinnerCobranca.getItemAtPosition(i)).getCodigo())) {
					spinnerCobranca.setSelection(i, true);
					break;
				}
			}
			
			break;
			
		case 4:
			// The items come from array resources whose order must match the letter-to-position
			// mapping in the confirm handler. Any other letter leaves the default selection in
			// place.
			ArrayAdapter<CharSequence> adapterSpinnerFredeDespacho = ArrayAdapter.createFromResource(this, R.array.tipo_frete_despacho, android.R.layout.simple_spinner_item);
			adapterSpinnerFredeDespacho.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerFreteDespacho.setAdapter(adapterSpinnerFredeDespacho);
		
			if (pedido.getFreteDespacho().equals("C")) spinnerFreteDespacho.setSelection(0);
			else if (pedido.getFreteDespacho().equals("F")) spinnerFreteDespacho.setSelection(1);
			else if (pedido.getFreteDespacho().equals("G")) spinnerFreteDespacho.setSelection(2);

		
			break;
			
		case 5:
			ArrayAdapter<CharSequence> adapterSpinnerFredeRedespacho = ArrayAdapter.createFromResource(this, R.array.tipo_frete_redespacho, android.R.layout.simple_spinner_item);
			adapterSpinnerFredeRedespacho.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			spinnerFreteRedespacho.setAdapter(adapterSpinnerFredeRedespacho);
		
			if (pedido.getFreteRedespacho().equals("C")) spinnerFreteRedespacho.setSelection(0);
			else if (pedido.getFreteRedespacho().equals("F")) spinnerFreteRedespacho.setSelection(1);
		
			break;
			
		case 6:
			// Uses the custom adapter defined below, so each row shows the carrier's code and
			// name.
			ArrayAdapter<Transportadora> spinnerArrayAdapterTransportadora = new ArrayAdaptarTransp(this, R.layout.spinner_code_and_description_item, pedido.getTransportadorasDisponiveis());		
			spinnerArrayAdapterTransportadora.setDropDownViewResource(R.layout.spinner_code_and_description_dropdown);
			spinnerTranspDespacho.setAdapter(spinnerArrayAdapterTransportadora);
			
			Integer vCodigoTranspD = pedido.getTransportadoraDespacho().getCodigo();
			for (int i = 0; i < spinnerTranspDespacho.getCount(); i++) {
				Integer vCodigoItemD = ((Transportadora)spinnerTranspDespacho.getItemAtPosition(i)).getCodigo();
				// Uses a null-safe comparison, so an order with no carrier, whose code is null,
				// selects the entry with the null code.
				if (vCodigoTranspD == null ? vCodigoItemD == null : vCodigoTranspD.equals(vCodigoItemD)) {
					spinnerTranspDespacho.setSelection(i, true);
					break;
				}
			}
			
			break;
			
		case 7:
			// Redispatch offers only carriers marked for redispatch, plus any entry with a null
			// code, in the order of the available list.
			ArrayList<Transportadora> oTranspRedespacho = new ArrayList<Transportadora>();
			for (Transportadora fl : pedido.getTransportadorasDisponiveis()) {
				if (fl.isRedespacho() || (fl.getCodigo() == null))
					oTranspRedespacho.add(fl);
			}
			
			ArrayAdapter<Transportadora> spinnerArrayAdapterTransportadoraRedespacho = new ArrayAdaptarTransp(this, R.layout.spinner_code_and_description_item, oTranspRedespacho);		
			spinnerArrayAdapterTransportadoraRedespacho.setDropDownViewResource(R.layout.spinner_code_and_description_dropdown);
			spinnerTranspRedespacho.setAdapter(spinnerArrayAdapterTransportadoraRedespacho);
			
			Integer vCodigoTranspR = pedido.getTransportadoraRedespacho().getCodigo();
			for (int i = 0; i < spinnerTranspRedespacho.getCount(); i++) {
				Integer vCodigoItemR = ((Transportadora)spinnerTranspRedespacho.getItemAtPosition(i)).getCodigo();
				if (vCodigoTranspR == null ? vCodigoItemR == null : vCodigoTranspR.equals(vCodigoItemR)) {
					spinnerTranspRedespacho.setSelection(i, true);
					break;
				}
			}
			
			break;
		}
	}
	
	/**
	 * Works only with Transportadora items, because both view methods cast each item to that type.
	 * getView stores the spinner it draws into, and getDropDownView reads that spinner's selected
	 * position to tick the current row, so it relies on getView having run first.
	 */
	class ArrayAdaptarTransp<T> extends ArrayAdapter<T> {
        int vViewResourceID;
        int vDropDownViewResourceID;
        /**
         * Assigned in getView and read in getDropDownView.
         */
        Spinner mParent; // We need a reference to the parent inside getDropDownView()
        
        public ArrayAdaptarTransp(Context context, int viewResourceId, List<T> objects) {
            super(context, viewResourceId, objects);
            
            vViewResourceID = viewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	mParent = (Spinner) parent;
            View v = convertView;
            // Reuses the recycled row when the spinner supplies one and inflates a new row only
            // when none is given.
            if (v == null) {
            	final LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
                v = inflater.inflate(vViewResourceID, null);
            }
            
            TextView txtCodigo = (TextView) v.findViewById(R.id.spinnerTextViewCodigo);
            TextView txtDescricao = (TextView) v.findViewById(R.id.spinnerTextViewDescricao);
            
            Transportadora oTransp = (Transportadora)getItem(position);
            
            // The code column is hidden for the entry with a null code, so only the name shows for
            // it.
            txtCodigo.setVisibility((oTransp.getCodigo() != null) ? View.VISIBLE : View.GONE);
            txtCodigo.setText((oTransp.getCodigo() != null) ? App.numFormat.format(oTransp.getCodigo()) : "");
            txtDescricao.setText(oTransp.getNome());

            return v;
        }
        
        @Override
        public void setDropDownViewResource(int resource) {
            super.setDropDownViewResource(resource);            
            // A local copy is kept because getDropDownView inflates the drop-down layout itself
            // instead of calling the superclass.
            vDropDownViewResourceID = resource;
        }
        
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
            	final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                v = inflater.inflate(vDropDownViewResourceID, null);
            }
            TextView txtCodigo = (TextView) v.findViewById(R.id.spinnerTextViewCodigo);
            CheckedTextView txtDescricao = (CheckedTextView) v.findViewById(R.id.spinnerCheckedTextViewDescricao);
            
            Transportadora oTransp = (Transportadora)getItem(position);
            
            // In the drop-down list the code column stays visible and is just left blank when the
            // code is null.
            txtCodigo.setText((oTransp.getCodigo() != null) ? App.numFormat.format(oTransp.getCodigo()) : "");
            txtDescricao.setText(oTransp.getNome());
            
            txtDescricao.setChecked(position == mParent.getSelectedItemPosition());
            return v;
        }

    }
	
	/**
	 * Called after the flexible plan screen returns RESULT_OK. It reads the term from the order
	 * again, because that screen may have changed it.
	 */
	private void AtualizarPlanoPagamento(){
		txtPlanoPagtoPrazoMedio.setText(String.format("%d dias", App.getPedido().getPlanoPagamento().getPrazoMedio()));
	}
	
	private void DialogOpcoesManipulacaoPedido() {
		
		boolean vPermissao = true;
				
		// When check 200, 24 passes, editing is refused with a toast and no dialog opens.
		// vPermissao is true only when that check fails.
		if (!App.getUsuario().CheckIfAccessIsGranted(200, 24))
			vPermissao = true;
		else
			vPermissao = false;
		
		// Verifica a permissão do usuário
		if  (vPermissao == false) {					
			Toast.makeText(this, "Você não possui permissão para editar essas opções!", Toast.LENGTH_LONG).show();
			return;
		}
		
		final Dialog dialog = new Dialog(ActPedidoCabecalho.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pedido_cabecalho_opcoes_manipulacao);
		Button btnSalvar = (Button) dialog.findViewById(R.id.btnSalvar);
		Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
		final EditText txtSenha = (EditText) dialog.findViewById(R.id.txtSenha);
		final LinearLayout linearChkOcultarPrecoMinMax = (LinearLayout) dialog.findViewById(R.id.linearChkOcultarPrecoMinMax);
		final LinearLayout linearChkOcultarDescMinMax = (LinearLayout) dialog.findViewById(R.id.linearChkOcultarDescMinMax);
		final CheckBox chkOcultarPrecoMinMax = (CheckBox) dialog.findViewById(R.id.chkOcultarPrecoMinMax);
		final CheckBox chkOcultarDescMinMax = (CheckBox) dialog.findViewById(R.id.chkOcultarDescMinMax);
		
		// Recupera a configuração salva
		SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
		
		// Both options start from the app's shared preferences and default to false when a key has
		// not been saved yet.
		if (settings != null) {
			chkOcultarPrecoMinMax.setChecked(settings.getBoolean("OcultarPrecMinMaxManPedido", false));
			chkOcultarDescMinMax.setChecked(settings.getBoolean("OcultarDescMinMaxManPedido", false));
		}
		
		// Tapping anywhere on a row toggles that row's checkbox.
		OnClickListener click_check_items = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == linearChkOcultarPrecoMinMax)
					chkOcultarPrecoMinMax.setChecked(chkOcultarPrecoMinMax.isChecked() ? false : true);
				else if (v == linearChkOcultarDescMinMax)
					chkOcultarDescMinMax.setChecked(chkOcultarDescMinMax.isChecked() ? false : true);
			}
		};
		
		linearChkOcultarPrecoMinMax.setOnClickListener(click_check_items);
		linearChkOcultarDescMinMax.setOnClickListener(click_check_items);
		
		// Only Salvar saves. Any other button, in practice Cancelar, closes the dialog and
		// discards the checkbox changes.
		OnClickListener click_buttons = new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Verifica se o 'Botao Salvar'
				if (v == (Button)dialog.findViewById(R.id.btnSalvar)) {
					try {
						// Executa a autenticação
						Autenticacao oAuth = new Autenticacao();
						// Saving requires the current user's password. The catches below show the
						// call can fail with LoginFailedException or DatabaseMismatchException,
						// and preferences are written only after it returns normally.
						oAuth.AutenticarRepresentante(App.getUsuario(), txtSenha.getText().toString());
						oAuth.Dispose();
													
						// Executa o armazenamento
						SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
			        	
		            	if (settings != null) {			
			            	SharedPreferences.Editor editor = settings.edit();			            	
			            	editor.putBoolean("OcultarPrecMinMaxManPedido", chkOcultarPrecoMinMax.isChecked());
			            	editor.putBoolean("OcultarDescMinMaxManPedido", chkOcultarDescMinMax.isChecked());
			            	// commit writes synchronously. The dialog closes only after the write
			            	// and the success toast.
			            	editor.commit();
													            	
		            		Toast.makeText(ActPedidoCabecalho.this, "Opções salvas com sucesso!", Toast.LENGTH_SHORT).show();
		            		dialog.dismiss();
		            	}						                    		
					} catch (LoginFailedException e) {
						// On a wrong password the dialog stays open, and the password text is
						// marked and selected so it can be typed again.
						txtSenha.setError("Senha Inválida!");
				    	txtSenha.selectAll();
					} catch (DatabaseMismatchException e) {
						Toast.makeText(ActPedidoCabecalho.this, "A versão instalada no servidor parece não estar preparada para trabalhar com essa versão do sistema.", Toast.LENGTH_LONG).show();

					}
				} else 
					dialog.dismiss();
			}
		};
		
		btnSalvar.setOnClickListener(click_buttons);
		btnCancelar.setOnClickListener(click_buttons);
		
		dialog.setCancelable(false);
		
		dialog.show();
	}
		
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * One instance handles one spinner event, since an AsyncTask runs only once. onPreExecute
	 * copies the spinner selections on the UI thread, doInBackground runs the matching Process
	 * method, and onPostExecute shows any message and rebuilds the flagged spinners. A run can
	 * also post further instances of this task, from the background thread or from dialogs.
	 */
	class ProcessaAtualizacaoSpinner extends AsyncTask<Integer, String, Boolean> {
		// Flags que podem ser combinadas para indicar os spinners a serem atualizados
		private static final int UPDATE_SPN_FILIAL    		  								  = 1;
		private static final int UPDATE_SPN_FILIALNF			 							  = 2;
		private static final int UPDATE_SPN_TIPOVENDA 	  									  = 4;
		private static final int UPDATE_SPN_PLANOPAGTO									      = 8;
		private static final int UPDATE_SPN_CODCOBRANCA 									  = 16;
		
		/**
		 * Values for the second parameter of code 3. Zero means the task must first decide whether
		 * to ask the user. The others are the chosen pricing action, or a plain spinner rebuild.
		 */
		private static final int UPDATE_SPN_PLANOPAGTO_SHOWDIALOG                             = 0;
		private static final int UPDATE_SPN_PLANOPAGTO_MANTERPRECOS                           = 1;
		private static final int UPDATE_SPN_PLANOPAGTO_MANTERDESC							  = 2;
		private static final int UPDATE_SPN_PLANOPAGTO_RECALCULAPRECOS						  = 3;
		private static final int UPDATE_SPN_PLANOPAGTO_ONLYUPDATESPINNER					  = 4;

    	/**
    	 * Created by the first publishProgress and then reused for later progress messages. It is
    	 * closed in onPostExecute or onCancelled.
    	 */
    	private ProgressDialog oProgressDialog;
		PlanoPagamento oPlanoPgtoSelected;
		Cobranca oCobrancaSelected;
		Filial oFilialSelected;
		Filial oFilialNFSelected;
		TipoVenda oTipoVendaSelected;
		private int vSpinnersToUpdate = 0;
		private String vErrorMessage = null;
		/**
		 * When both messages are set, onPostExecute shows the confirmation rather than the error.
		 */
		private String vConfirmMessage   = null;
		
		@Override
	    protected Boolean doInBackground(Integer... params) {
			boolean vRetVal = false;		
			switch(params[0]){
				case 0:
						vRetVal = ProcessSpinnerFilial();
						break;
				case 2:
						vRetVal = ProcessSpinnerTipoDeVenda();
						break;
				case 3:
						// A second parameter of 0 starts the decision step, and any other value
						// runs the chosen pricing action directly.
						if(params[1] == UPDATE_SPN_PLANOPAGTO_SHOWDIALOG)
							vRetVal = ProcessSpinnerPlanoPagamento();
						else{
							vRetVal = ProcessSpinnerPlanoPagamentoCalcularPrecos(params[1]);
						}
						break;
				case 4:
						vRetVal = ProcessSpinnerCobranca();
						break;
				case 1:
					vRetVal = ProcessSpinnerFilialNF();
					break;
				default:
					
					break;
			}
	        return vRetVal;
	    } 

	    @Override
	    protected void onPreExecute() {
	    	// The selected items are copied on the UI thread so the background methods never touch
	    	// the spinners. The NF branch value can be null when that spinner has no adapter, and
	    	// only ProcessSpinnerFilialNF reads it.
	    	oFilialSelected = (Filial) spinnerFilial.getSelectedItem();
	    	oFilialNFSelected = (Filial) spinnerFilialNF.getSelectedItem();
	    	oTipoVendaSelected = (TipoVenda) spinnerTipoVenda.getSelectedItem();
	    	oPlanoPgtoSelected = (PlanoPagamento) spinnerPlanoPagto.getSelectedItem();
	    	oCobrancaSelected = (Cobranca) spinnerCobranca.getSelectedItem();
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	
	    	// The progress dialog is closed before any message is shown, so the two never overlap.
	    	FechaProgressDialog();
	    	
	    	if ((vErrorMessage != null) || (vConfirmMessage != null)) {
	    		// Exibe a mensagem de erro ou de confirmação
		        final AlertDialog.Builder dialog = new AlertDialog.Builder(ActPedidoCabecalho.this);
		        
		        if (vConfirmMessage != null) {		        	
		        	dialog.setTitle("Confirmação");
		            dialog.setIcon(android.R.drawable.ic_dialog_info);
		            dialog.setMessage(vConfirmMessage);		            		        
			        
		        } else {
		        	dialog.setTitle("Alerta");
		            dialog.setIcon(android.R.drawable.ic_dialog_alert);
		            dialog.setMessage(vErrorMessage);     		        	
		        }
		        
		        dialog.setNeutralButton("OK", null);
		        dialog.create().show();
	    	} 
	        		        
	        // Verifica individualmente todos os spinners que devem ser atualizados ao final do processo.
			if ((vSpinnersToUpdate & (UPDATE_SPN_FILIAL | UPDATE_SPN_FILIALNF)) != 0)
				AtualizarSpinner(0);
			if ((vSpinnersToUpdate & UPDATE_SPN_TIPOVENDA) != 0)
				AtualizarSpinner(1);
			if ((vSpinnersToUpdate & UPDATE_SPN_PLANOPAGTO) != 0)
				AtualizarSpinner(2);
			if ((vSpinnersToUpdate & UPDATE_SPN_CODCOBRANCA) != 0)
				AtualizarSpinner(3);
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... values) {
	    	// Exibe a mensagem de processamento
			if (oProgressDialog == null) {
				oProgressDialog = ProgressDialog.show(ActPedidoCabecalho.this, "Aguarde", String.format("%s", values[0]));
				oProgressDialog.show();	    		
			} else 
				oProgressDialog.setMessage(String.format("%s", values[0]));
	    }
	    
		@Override
		protected void onCancelled() {
			FechaProgressDialog();
		}
		
		/**
		 * Any exception from dismiss is ignored, and the reference is always cleared so the next
		 * message creates a new dialog.
		 */
		private void FechaProgressDialog() {
			try	{
				if (oProgressDialog != null)
					oProgressDialog.dismiss();
				
			} catch (Exception ex) { }
			
			oProgressDialog = null;
		}
			
		/**
		 * Always flags the branch, billing and plan spinners. If the selected branch equals the
		 * order's branch, it stores the selected object and returns false. If the branch differs
		 * and the order has items, it only sets an error, and the rebuild reverts the spinner. If
		 * the order is empty, it moves the order to the new branch and reloads the billing and
		 * plan lists.
		 */
		private boolean ProcessSpinnerFilial() {
			boolean vRetVal = false;
			Pedido pedido = App.getPedido();
			
        	// Define os spinners 'padrão' que devem ser atualizados ...
        	vSpinnersToUpdate |= (UPDATE_SPN_FILIAL | UPDATE_SPN_CODCOBRANCA | UPDATE_SPN_PLANOPAGTO);
        	
			// Recupera a filial atual do pedido
        	Filial oFilialPedido = pedido.getFilial();
			
			if (oFilialSelected.getCodigo().equals(oFilialPedido.getCodigo())) {
				vRetVal = false;
				
				// Atualiza a entidade
				pedido.setFilial(oFilialSelected);				
			} 
					
			else {			
				if (!pedido.isEmpty()) {
					vErrorMessage = "A Filial não pode ser alterada quando existem itens no pedido.";
					vRetVal = true;
				} else {
					vRetVal = true;
					
					publishProgress(new String[] {"Alterando filial do pedido.\r\nAguarde..."});
					
					// Tenta gravar no banco
					Pedidos oPedidosBLL = new Pedidos();     			
					oPedidosBLL.AlterarFilialPedido(pedido, oFilialSelected.getCodigo());
					
					publishProgress(new String[] {"Carregando cobranças disponíveis.\r\nAguarde..."});
					// Carrega as cobranças do pedido
	        		try {
						oPedidosBLL.CarregarCobrancasDisponiveis(pedido);
						oPedidosBLL.CarregarPlanosPagamentoDisponiveis(pedido);
						// Define as cobrancas e planos de pagamento
			        	oPedidosBLL.DefinirCobrancaPedido(pedido, null);
			        	oPedidosBLL.DefinirPlanoPagamentoPedido(pedido, null);
					} catch (OrderGeneralException e) {
						e.printStackTrace();
						vErrorMessage = e.getMessage();
					} finally {
						oPedidosBLL.Dispose();
					}			        
				}
			}
			
			return vRetVal;
		}
		
		/**
		 * Same pattern as the branch change, but only the branch spinners are flagged and no
		 * billing or plan lists are reloaded.
		 */
		private boolean ProcessSpinnerFilialNF() {
			boolean vRetVal = false;
			Pedido pedido = App.getPedido();
			
        	// Define os spinners 'padrão' que devem ser atualizados ...
        	vSpinnersToUpdate |= UPDATE_SPN_FILIALNF;
        	
			// Recupera a filial de NF atual do pedido
        	Filial oFilialNFPedido = pedido.getFilialNF();
			
			if (oFilialNFSelected.getCodigo().equals(oFilialNFPedido.getCodigo())) {
				vRetVal = false;
				
				// Atualiza a entidade
				pedido.setFilialNF(oFilialNFSelected);				
			} 
					
			else {			
				if (!pedido.isEmpty()) {
					vErrorMessage = "A Filial de emissão de NF não pode ser alterada quando existirem itens no pedido.";
					vRetVal = true;
				} else {
					vRetVal = true;
					
					publishProgress(new String[] {"Alterando filial do pedido.\r\nAguarde..."});
					
					// Tenta gravar no banco
					Pedidos oPedidosBLL = new Pedidos();     			
					oPedidosBLL.AlterarFilialNFPedido(pedido, oFilialNFSelected.getCodigo());
					oPedidosBLL.Dispose();
				}
			}
			
			return vRetVal;
		}
		
		/**
		 * Nothing is flagged when the sale type is unchanged, so no spinner is rebuilt. A change
		 * flags sale type and billing. The plan spinner is flagged as well only when
		 * AlterarTipoVenda succeeds, and any exception it throws becomes the error message.
		 */
		private boolean ProcessSpinnerTipoDeVenda() {
			boolean vRetVal = false;
			Pedido pedido = App.getPedido();
			
			// Recupera o tipo de venda atual do pedido
			TipoVenda oTipoVendaPedido = pedido.getTipoVenda();
	
			// Já que os dados foram alterados vamos atualiza-los			
			if (oTipoVendaSelected.getCodigo() != oTipoVendaPedido.getCodigo()) {
				vSpinnersToUpdate |= (UPDATE_SPN_TIPOVENDA | UPDATE_SPN_CODCOBRANCA);				
								
				if (!pedido.isEmpty()) {
					vErrorMessage = "O Tipo de Venda não pode ser alterado enquanto existirem itens no pedido.";
				} else {
					try {						
						// Define o tipo de venda do pedido
						Pedidos oPedidosBLL = new Pedidos();
						oPedidosBLL.AlterarTipoVenda(pedido, oTipoVendaSelected);
						oPedidosBLL.Dispose();
						vRetVal = true;
						
						vSpinnersToUpdate |= UPDATE_SPN_PLANOPAGTO;						
					} catch (Exception ex) {
						vErrorMessage = ex.getMessage();
					}				
				}
			} 	
			
			return vRetVal;
		}
		
		/**
		 * The first branch covers a different plan on an order that has items. It hands the real
		 * work to a new task instance and cancels this one. The else branch covers an empty order
		 * or an unchanged plan, and saves the plan there and then.
		 */
		private boolean ProcessSpinnerPlanoPagamento() {
			Pedido pedido = App.getPedido();
			boolean vRetVal = false;
					
	    	// Recupera o plano de pagamento atual do pedido
	    	PlanoPagamento oPlanoPgtoPedido = pedido.getPlanoPagamento();	
			
			// Com itens no pedido, a troca do plano pode exigir o recálculo dos preços
			if (oPlanoPgtoSelected.getCodigo() != oPlanoPgtoPedido.getCodigo() && !pedido.isEmpty()) {
					// When check 200, 23 fails, the user is asked how to proceed. The dialog is
					// built through runOnUiThread because this code runs on the background thread.
					if (!App.getUsuario().CheckIfAccessIsGranted(200, 23)) { 
						
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder dialogConfirmacao = new AlertDialog.Builder(ActPedidoCabecalho.this);																								
							    // With the menu setting off, Sim applies the PADRAORECALCPLPAG
							    // setting, which defaults to "2": "0" keeps prices, "1" keeps
							    // discounts, and any other value recalculates at table price. Não
							    // only rebuilds the plan spinner, which puts the order's old plan
							    // back on screen.
							    if (!vConfirmarAlteracaoPlanoPagto) {
								    dialogConfirmacao.setMessage("Alterar o plano de pagamento causará o recálculo do precos de todos os itens inseridos no pedido. Deseja continuar?")
								           .setCancelable(false)
								           .setTitle("Atenção")
								           .setIcon(android.R.drawable.ic_dialog_alert)
								           .setPositiveButton("Sim",
								                              new DialogInterface.OnClickListener() {
								                                  public void onClick(DialogInterface dialog, int id) {
									                                 	String vOpDefault = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PADRAORECALCPLPAG", "2");											                                 			
									                                    if(vOpDefault.equals("0"))
									                                        new ProcessaAtualizacaoSpinner().execute(new Integer[] {3, UPDATE_SPN_PLANOPAGTO_MANTERPRECOS});   
										                                else if (vOpDefault.equals("1")) 
									                                    	new ProcessaAtualizacaoSpinner().execute(new Integer[] {3, UPDATE_SPN_PLANOPAGTO_MANTERDESC});
									                                    else	
									                                    	new ProcessaAtualizacaoSpinner().execute(new Integer[] {3, UPDATE_SPN_PLANOPAGTO_RECALCULAPRECOS});
								                                  }
								           }).setNeutralButton("Não",
										                   		 new DialogInterface.OnClickListener() {		                      
		                                      					 public void onClick(DialogInterface dialog, int which) {
		                                      						new ProcessaAtualizacaoSpinner().execute(new Integer[] {3,  UPDATE_SPN_PLANOPAGTO_ONLYUPDATESPINNER});
		                      							          }
				                   	             });
							    } else {
								    dialogConfirmacao.setMessage("Alterar o plano de pagamento pode causar o recálculo do precos de todos os itens inseridos no pedido. Deseja selecionar uma ação?")
							           .setCancelable(false)
							           .setTitle("Atenção")
							           .setIcon(android.R.drawable.ic_dialog_alert)
							           .setPositiveButton("Sim",
							                              new DialogInterface.OnClickListener() {
							                                  public void onClick(DialogInterface dialog, int id) {
							                                	  	// The menu index selects the action: 0 keeps the
							                                	  	// entered price, 1 keeps the entered discount, and 2
							                                	  	// uses the table price. Cancelar, at index 3, falls
							                                	  	// to the default case and only rebuilds the plan
							                                	  	// spinner.
							                                	  	final String[] menuItems = {
							                                	  			"Manter Pr\u00e7. Informado",
							                                	  			"Manter Desc. Informado",
							                                	  			"Utilz. Pr\u00e7. Tabela",
							                                	  			"Cancelar"};
							                                	  	
																	AlertDialog.Builder ab = new AlertDialog.Builder(ActPedidoCabecalho.this);
																	ab.setTitle("Selecione a ação a ser tomada:");
																	
																	ab.setItems(menuItems, new DialogInterface.OnClickListener() {							
																		@Override
																		public void onClick(DialogInterface dialog, int whichButton) {	
																			switch(whichButton) {
																				case 0:
								                                    				new ProcessaAtualizacaoSpinner().execute(new Integer[] {3, UPDATE_SPN_PLANOPAGTO_MANTERPRECOS});
																					break;
																				case 1:
								                                    				new ProcessaAtualizacaoSpinner().execute(new Integer[] {3, UPDATE_SPN_PLANOPAGTO_MANTERDESC});
																					break;
																				case 2:
								                                    				new ProcessaAtualizacaoSpinner().execute(new Integer[] {3, UPDATE_SPN_PLANOPAGTO_RECALCULAPRECOS});
																					break;
																			    default:
								                                    				new ProcessaAtualizacaoSpinner().execute(new Integer[] {3,  UPDATE_SPN_PLANOPAGTO_ONLYUPDATESPINNER});
											                      							            break;
																			}							
																		}
																	});	
																	
																	ab.show();																	
							                                  }
							           }).setNeutralButton("Não",
									                   		 new DialogInterface.OnClickListener() {		                      
	                                      					 public void onClick(DialogInterface dialog, int which) {
	                                      						new ProcessaAtualizacaoSpinner().execute(new Integer[] {3,  UPDATE_SPN_PLANOPAGTO_ONLYUPDATESPINNER});
	                      							          }
			                   	             });
							    }
							    AlertDialog alert = dialogConfirmacao.create();
							    alert.show();
							}
						});
					} else {
						// When the check passes, prices are recalculated at table price without
						// asking.
						new ProcessaAtualizacaoSpinner().execute(new Integer[] {3, UPDATE_SPN_PLANOPAGTO_RECALCULAPRECOS});	
					}
					
					// doInBackground is already running, so this run completes, but onCancelled
					// runs instead of onPostExecute. Nothing is rebuilt here; the task instance
					// started above handles that.
					cancel(false);
			} else {				
					// Tenta gravar no banco
					Pedidos oPedidosBLL = new Pedidos();
					try {
						// On an empty order AlterarPlanoPagamento runs even when the plan code is
						// unchanged. Billing options are reloaded in every case.
						if (oPlanoPgtoSelected.getCodigo() != oPlanoPgtoPedido.getCodigo() || pedido.isEmpty())
							oPedidosBLL.AlterarPlanoPagamento(pedido, oPlanoPgtoSelected, false, false);
						oPedidosBLL.CarregarCobrancasDisponiveis(pedido);
					} catch (OrderGeneralException e) {
						e.printStackTrace();
						vErrorMessage = e.getMessage();
						// On failure both spinners are flagged, so they return to the order's
						// saved plan and billing.
						vSpinnersToUpdate |= (UPDATE_SPN_CODCOBRANCA | UPDATE_SPN_PLANOPAGTO);
						return false;
					} finally {
						oPedidosBLL.Dispose();
					}
	
					vSpinnersToUpdate |= UPDATE_SPN_CODCOBRANCA;
					vSpinnersToUpdate |= UPDATE_SPN_PLANOPAGTO;						
					vRetVal = true;
			}

			return vRetVal;
		}
		
		/**
		 * ONLYUPDATESPINNER changes nothing and only rebuilds the plan spinner. The other actions
		 * become the two flags passed to AlterarPlanoPagamento: MANTERPRECOS gives (true, false),
		 * MANTERDESC gives (false, true), and RECALCULAPRECOS gives (false, false).
		 */
		private boolean ProcessSpinnerPlanoPagamentoCalcularPrecos(Integer vTipoOperacao) {
			Boolean vRetVal = false;
			
			if(vTipoOperacao == UPDATE_SPN_PLANOPAGTO_ONLYUPDATESPINNER){
				vSpinnersToUpdate |= (UPDATE_SPN_PLANOPAGTO);	
				vRetVal = true;
			} else {
				try {
					publishProgress(new String[] {"Alterando planos de pagamento.\r\nAguarde..."});
		
					Pedidos oPedidosBLL = new Pedidos();                        		
					try {
					oPedidosBLL.AlterarPlanoPagamento(App.getPedido(), oPlanoPgtoSelected, 
			    			 vTipoOperacao == UPDATE_SPN_PLANOPAGTO_MANTERPRECOS, 
			    			 vTipoOperacao == UPDATE_SPN_PLANOPAGTO_MANTERDESC);
						oPedidosBLL.CarregarCobrancasDisponiveis(App.getPedido());
					} finally {
						oPedidosBLL.Dispose();
					}
	
					// The success confirmation and the billing rebuild are set only after both
					// business calls return. The plan spinner is flagged in finally, whether the
					// change succeeds or fails.
					vConfirmMessage = "Alteração de Plano de Pagamento realizada com sucesso!";
					vSpinnersToUpdate |= (UPDATE_SPN_CODCOBRANCA);						
					vRetVal = true;
					
				} catch (Exception ex) {
					vErrorMessage = ex.getMessage();
				} finally {
					vSpinnersToUpdate |= (UPDATE_SPN_PLANOPAGTO);	
				}
			}

			return vRetVal;
		}
		
		/**
		 * Does nothing and returns false when the billing code is unchanged. A change saves the
		 * new billing and then checks the order's alerts. Both the billing and plan spinners are
		 * flagged in finally, even when an exception sets the error message.
		 */
		private boolean ProcessSpinnerCobranca() {
			boolean vRetVal = false;
			
			Pedido pedido = App.getPedido();
	    	// Recupera a cobrança atual do pedido
	    	Cobranca oCobrancaPedido = pedido.getCobranca();
	    	String vCodCobrancaPedido = oCobrancaPedido.getCodigo();
	    	
			// This is a null-safe comparison. A null order code with a non-null selection counts
			// as a change, while two nulls do not.
			if (vCodCobrancaPedido == null ? oCobrancaSelected.getCodigo() != null : !vCodCobrancaPedido.equals(oCobrancaSelected.getCodigo())) {
				try {
					publishProgress(new String[] {"Alterando cobrança. Aguarde..."});
					// Tenta gravar no banco a nova cobrança
					Pedidos oPedidosBLL = new Pedidos();
					oPedidosBLL.AlterarCobranca(pedido, oCobrancaSelected, false);
					oPedidosBLL.Dispose();
					vRetVal = true;     
					
					publishProgress(new String[] {"Validando. Aguarde..."});
					
					// Verifica os alertas do pedido
					int vAlertasLimCred = 0;
                    int vAlertasSaldoCC = 0;
                    
                    // An alert code equal to 3 counts toward the credit-limit message, and one
                    // equal to 3.1 counts toward the balance message. A code of 3 matches the
                    // first test and never reaches the second.
                    for (Pedido.AlertasPedido oAlerta : pedido.getAlertas()) {
                    	if (oAlerta.getCodigo() == 3)
                    		vAlertasLimCred++;
                    	else if(oAlerta.getCodigo() == 3.1)
                    		vAlertasSaldoCC++;
                    }
                    
                    // These warnings are posted to the UI thread from the background. They appear
                    // separately from the onPostExecute dialog, which on success has no message to
                    // show.
                    if (vAlertasLimCred > 0) {
                    	ActPedidoCabecalho.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
	                            final AlertDialog.Builder dialog = new AlertDialog.Builder(ActPedidoCabecalho.this);		
	                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
	                            dialog.setTitle("Atenção");
	                            dialog.setMessage("Limite de crédito do cliente excedido.");
	                            dialog.setNeutralButton("OK", null);
	                            dialog.create().show();
                            }
                        });
                    }
                    
                    if (vAlertasSaldoCC > 0) {
                        ActPedidoCabecalho.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
	                            final AlertDialog.Builder dialog = new AlertDialog.Builder(ActPedidoCabecalho.this);		
	                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
	                            dialog.setTitle("Atenção");
	                            dialog.setMessage("O Saldo da Conta Corrente é insuficiente");
	                            dialog.setNeutralButton("OK", null);
	                            dialog.create().show();
                            }
                        });                            	
                    }
				} catch (Exception ex) {
					vErrorMessage = ex.getMessage();
				} finally {
					vSpinnersToUpdate |= UPDATE_SPN_CODCOBRANCA;
					vSpinnersToUpdate |= UPDATE_SPN_PLANOPAGTO;							
				}
			}
			
			return vRetVal;
		}
	}
}
