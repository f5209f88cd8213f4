/*
 * Runs the product screens of an order: the add/edit popup, where quantity, discount, price and
 * packaging are typed, and side popups for extra data, purchase history, delivery forecasts, trade
 * policies, taxes and competitor quotes. Field edits go through RecalcularPrecoProduto, which
 * passes the typed values to the Produtos business layer and writes the returned price, discount
 * and quantity back into the fields. ApresentarValoresInformacaoExtra recalculates a copy of the
 * product in an AsyncTask and fills the extra-information panel. Saving goes through
 * SalvarProduto, which chains confirmation steps with a bit mask and then adds the item to App's
 * current order on a worker thread. Most methods read or replace the shared oProduto and dialog
 * fields, so AbrirProduto must load the product before the detail popup's menu or save button is
 * used.
 */
package selratia.android;

import static norvavan.android.Data.Utilities.Math.round;
import static selratia.android.App.currencyFormat;
import static selratia.android.App.dtFormatShortNone;
import static selratia.android.App.numFormat;
import static selratia.android.App.numFormatDecimals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.DialogUtil;
import norvavan.android.Util.Log;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Cotacoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.BLL.Produtos.TipoRecalculoPreco;
import selratia.android.Entity.Cotacao;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.User;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderPriceException;
import selratia.android.Exceptions.OrderQuantityException;

/**
 * One instance serves one host activity. The popups it opens share the oProduto and dialog fields
 * and the view references below, so opening one popup can change what a later call to another
 * method sees.
 */
public class PedidoProdutosUtilities {
	
	/**
	 * Holds the detail popup built by AbrirPopUpDetalhes. AbrirPopUpInfoAdicional,
	 * AbrirPopUpHistCompra and AbrirPopUpPrevisaoRecebimento also assign it. Both the is-showing
	 * guard in AbrirPopUpDetalhes and ReabrirPopUp act on whichever dialog was stored last.
	 */
	private Dialog dialog;
	/**
	 * Separate popup for the extra-information panel. It is used only when the detail layout has
	 * no embedded panel (linearLayoutInfoExtra is null).
	 */
	private Dialog dialogInfoExtra;
	private Button btnAdicionarProduto;
	private Button btnFilialRetira;
	private Button btnInformacaoExtra;
	
	/**
	 * Bound to views of the detail popup each time AbrirPopUpDetalhes builds a new dialog. Earlier
	 * references are dropped at that point.
	 */
	private TextView txtDescProduto,
			 txtEmbalagem,
			 txtUnidade,
			 txtUnidadeCaixa,
			 txtObservacao, 
			 txtEstoque, 
			 txtLabelEstoque, 
			 txtValorUnidadeOuTotal,
			 txtMarca;
	
	/**
	 * The four inputs that RecalcularPrecoProduto reads and rewrites. editTextValorUnidadeOuTotal
	 * holds an editable unit price when ExibirValorTotal is false, and a read-only line total when
	 * it is true.
	 */
	private EditText editTextQuantidade, 
					 editTextDesconto, 
					 editTextValor, 
					 editTextValorUnidadeOuTotal;
	
	private Spinner spinnerEmbalagem;
	private LinearLayout linearDescAcresc;
	private LinearLayout linearEmbalagem;
	private LinearLayout linearPreco;
	
	private LinearLayout linearLayoutDetalhe;
	private LinearLayout linearPrecMinMaxDescAcrescMax;
	/**
	 * Product being shown or edited. AbrirProduto, AbrirPopUpHistCompra and RecalcularPrecoProduto
	 * replace it. Almost every popup and the save flow read it, so it must be non-null before
	 * those run.
	 */
	private Produto oProduto;
	/**
	 * Remember whether the credit-limit and CC-balance alerts are already showing as active. This
	 * lets SalvaProdutoPedido warn once per run of consecutive saves that carry the alert, not on
	 * every save.
	 */
	private boolean vAlertaLimiteCredito = false;
	private boolean vAlertaSaldoCCInsuficiente = false;
	/**
	 * Filial retira of the last saved item. AbrirProduto copies it into the next product unless
	 * vIgnorarUltimaFilialRetira is set. The empty string means none has been saved yet.
	 */
	private String vLastFilialRetira = "";
	/**
	 * Formats every price and percentage written into the inputs. It uses English symbols, so the
	 * text always has a '.' decimal point and no grouping, and Double.valueOf in
	 * RecalcularPrecoProduto can parse it back.
	 */
	private DecimalFormat oDecimalFormat;
	private Activity oCurrentActivity;
	
	/**
	 * Set from the LIST_PROD_FIELD_MARCA configuration. When true and the product has a brand,
	 * AbrirProduto shows the brand line.
	 */
	boolean vListMarcaField = false;
	/**
	 * Screen permissions filled by CheckarPermissoes in the constructor. The defaults of true only
	 * matter before that call finishes.
	 */
	private boolean ExibirEstoque = true;
	private boolean ExibirFilialRetira = true;
	private boolean AlterarFilialRetira = true;
	private boolean ExibirValorTotal = true;
	private boolean ExibirDebCredRCA;
	private boolean ExibirInforLucratividade;
	private boolean ExibirComissao;
	private boolean BloquearAlteracoesComerciaisProduto;	
	/**
	 * Both flags come from configuration. One turns off the success toast after a save; the other
	 * skips the stock-versus-quantity confirmation in SalvarProduto.
	 */
	private boolean vDesabilitaToastProduto = false;
	private boolean vDesabilitaAlertaEstoque = false;
	/**
	 * Set from the constructor argument. "Produtos Similares" appears in the long-click menu only
	 * when this is true.
	 */
	private boolean isTabProdutos = false;
	
	/**
	 * Set from the CALCULAR_DESCONTO_SOBRE_PR_FAB configuration. It is combined with the filial
	 * and product checks in AbrirProduto and RecalcularPrecoProduto before discounts are shown or
	 * computed against PrecoFabrica.
	 */
	private boolean vCalculaDescontoSobrePF;
	private boolean vIgnorarUltimaFilialRetira;
	boolean vHabilitaFocusQtdProduto;
	
	/**
	 * Number of sale decimals from the order's configuration. It sets both the pattern of
	 * oDecimalFormat and the digits kept by every explicit round call.
	 */
	private int vNumCasasDecimaisVenda;
	
	/**
	 * Non-null only when the detail layout embeds the extra-information panel. That changes both
	 * the menu offered by btnInformacaoExtra and whether recalculations refresh the panel.
	 */
	private LinearLayout linearLayoutInfoExtra;
	
	/**
	 * Bound by CarregarCamposInformacaoExtra to the views of whichever dialog was passed last: the
	 * detail popup or dialogInfoExtra. ApresentarValoresInformacaoExtra writes into those views.
	 */
	private TextView txtIEPrecoVendaUnTotal;
	private TextView txtIEPrecoUnitario;
	private TextView txtIEPrecoCaixa;
	private TextView txtIEDescVal;
	private TextView txtIEDescPer;
	private TextView txtIEValTotal;
	private TextView txtIEDescTotal;
	private TextView txtIEPrecoBaseCC;
	private TextView txtIECCTotal;
	private TextView txtIECCPerc;
	private TextView txtIECCVal;
	private TextView txtDescontoBonif;
	
	private TextView txtIEPrecoOriginal;
	private TextView txtIELucratividade;
	private TextView txtIEPrecoTab;
	
	private TextView txtIEComissaoVal;
	private TextView txtIEComissaoPerc;
	
	private TextView txtIEDescPFab;
	private TextView txtIEPMC;
	private TextView txtIEPrecoFabrica;
	private TextView txtVlRepasse;
	
	private TextView txtIEPrecoMax;
	private TextView txtIEPrecoMin;
	private TextView txtIEDescMax;
	private TextView txtIEAcresMax;
	
	/**
	 * Optional rows of the extra-information panel. ApresentarValoresInformacaoExtra and
	 * CarregarCamposInformacaoExtra show or hide them according to permissions and filial
	 * settings.
	 */
	private LinearLayout llayoutIEDescontoPFab;
	private LinearLayout llayoutIEPMCPFAB;
	private LinearLayout llayoutLucratividade;
	private LinearLayout llayoutComissao;
	private LinearLayout llayoutVlRepasse;
	
	/**
	 * Needs App.getPedido() to already hold an order with configuration, because the decimal count
	 * and several settings are read here before any popup opens.
	 */
	public PedidoProdutosUtilities(Activity pCurrentActivity, boolean pIsTabProds) {
		oCurrentActivity = pCurrentActivity;
		this.vNumCasasDecimaisVenda = App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda();
		// Builds the pattern from the decimal count. With 2, new char[2] holds two NUL chars, the
		// replace turns them into "00", and the pattern is "0.00", so 3 formats as "3.00". With 0
		// the pattern is "0." with no fraction digits.
		oDecimalFormat = new DecimalFormat("0."+ new String(new char[this.vNumCasasDecimaisVenda]).replace("\0", "0" ), new DecimalFormatSymbols(Locale.ENGLISH));
		
		// These settings are stored as "S"/"N" strings, and any value other than "S" counts as
		// off. The last one is read as a boolean setting instead.
		this.vHabilitaFocusQtdProduto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_FOCUS_QTD_PRODUTO", "N").equals("S");
		this.vDesabilitaToastProduto = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "DESABILITA_TOAST_PRODUTO", "N").equals("S");
		this.vCalculaDescontoSobrePF = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CALCULAR_DESCONTO_SOBRE_PR_FAB", "N").equals("S");
		this.vIgnorarUltimaFilialRetira = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "IGNORAR_ULTIMA_FILIAL_RETIRA_SELECIONADA", false);
		
		this.isTabProdutos = pIsTabProds;
		
		// Must run after the fields above are set. It fills the permission flags that
		// AbrirPopUpDetalhes uses while it builds the popup.
		CheckarPermissoes();	
	}
	
	
	//#region CheckarPermissoes - Checa as permissões do usuário para ver quais recursos da tela podem ser exibidos
	private void CheckarPermissoes() 
	{
		// Each flag takes the result of App's user check for a (200, n) pair. Some take the result
		// directly and some take its negation, so read each line on its own terms.
		User usuario = App.getUsuario();
		if (!usuario.CheckIfAccessIsGranted(200, 2)) 
			ExibirEstoque = false;
		
		// Unlike the other checks, the result is inverted here: a granted (200, 5) hides the
		// filial retira button.
		ExibirFilialRetira = !usuario.CheckIfAccessIsGranted(200, 5);
		AlterarFilialRetira = usuario.CheckIfAccessIsGranted(200, 11);
		ExibirValorTotal = usuario.CheckIfAccessIsGranted(200, 17);
		// Also inverted: a granted (200, 19) sets ExibirDebCredRCA to false, which shows "----" in
		// place of the CC values.
		ExibirDebCredRCA = usuario.CheckIfAccessIsGranted(200, 19) == true ? false: true;
		ExibirInforLucratividade = usuario.CheckIfAccessIsGranted(200, 3);
		ExibirComissao = usuario.CheckIfAccessIsGranted(200, 8);
		
		// When granted, AbrirPopUpDetalhes disables the discount, price and unit/total inputs,
		// leaving only quantity and packaging editable.
		BloquearAlteracoesComerciaisProduto = usuario.CheckIfAccessIsGranted(200, 23);
		
		vListMarcaField = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA", false);
		vDesabilitaAlertaEstoque = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "DESABILITA_ALERTA_ESTOQUE", false);
	}
	//#endregion 
	
	//Monta Pop Up de "Detalhe Produto"
	protected void AbrirPopUpDetalhes(final int pCodProduto, final Long pCodigoBarras, final Integer pSequencia) { 

		// Skips building a second popup while one is on screen, for example after a double tap. It
		// checks the shared dialog field, so any other dialog stored there also affects this test.
		if (this.dialog == null || this.dialog.isShowing() == false) {		
			dialog = new Dialog(oCurrentActivity);
			dialog.setContentView(R.layout.pedido_tabela_detalhe);
	
			btnAdicionarProduto = (Button) dialog.findViewById(R.id.btnAdicionarProduto);
			editTextQuantidade = (EditText) dialog.findViewById(R.id.editTextQuantidade);
			editTextDesconto = (EditText) dialog.findViewById(R.id.editTextDesconto);
			editTextValor = (EditText) dialog.findViewById(R.id.editTextValor);
			editTextValorUnidadeOuTotal = (EditText) dialog.findViewById(R.id.editTextValorUnidadeOuTotal);
			linearEmbalagem = (LinearLayout) dialog.findViewById(R.id.linearEmbalagem);
			txtEmbalagem = (TextView) dialog.findViewById(R.id.txtEmbalagem);
			txtDescProduto = (TextView) dialog.findViewById(R.id.txtDescProduto);
			txtUnidade = (TextView) dialog.findViewById(R.id.txtUnidade);
			txtUnidadeCaixa = (TextView) dialog.findViewById(R.id.txtUnidadeCaixa);
			txtObservacao = (TextView) dialog.findViewById(R.id.txtObservacao);
			txtLabelEstoque = (TextView) dialog.findViewById(R.id.txtLabelEstoque);
			txtEstoque = (TextView) dialog.findViewById(R.id.txtEstoque);
			txtValorUnidadeOuTotal = (TextView) dialog.findViewById(R.id.txtValorUnidadeOuTotal);
			txtMarca = (TextView) dialog.findViewById(R.id.txtMarca);
			
			// Exceptions while binding the embedded panel are swallowed. The popup then opens
			// without it.
			try {
				//Pop Up que contém informações extras
				linearLayoutInfoExtra = (LinearLayout) dialog.findViewById(R.id.linearLayoutInfoExtra);
				if (linearLayoutInfoExtra != null)
					CarregarCamposInformacaoExtra(dialog);
			} catch (Exception e) { }
			
			try {
				btnInformacaoExtra = (Button) dialog.findViewById(R.id.btnInformacaoExtra);
				if (btnInformacaoExtra != null) {
					btnInformacaoExtra.setOnClickListener(new View.OnClickListener() { 
	                	public void onClick(View v) {
	                		// Menu positions are mapped to fixed IDs because option 1 is added
	                		// only when there is no embedded panel. In that case whichButton 0
	                		// means ID 2, not ID 1.
	                		final ArrayList<Integer> mnOpcoesID = new ArrayList<Integer>();
	                		final ArrayList<String> mnOpcoes = new ArrayList<String>();
	
	                		// When the panel is already inside the detail layout, the separate
	                		// "Informações Adicionais" popup would repeat it, so the option is
	                		// left out.
	                		if (linearLayoutInfoExtra == null) {
	                			mnOpcoesID.add(1);
	                			mnOpcoes.add("Informações Adicionais");
	                		}
	                		
                			mnOpcoesID.add(2);
                			mnOpcoes.add("Políticas Comerciais");
	                		
		        			mnOpcoesID.add(3);
		        			mnOpcoes.add("Cotação com Concorrentes");
		        			
                			mnOpcoesID.add(4);
                			mnOpcoes.add("Tributação do Produto");	                			
	                			                			
                			mnOpcoesID.add(5);
                			mnOpcoes.add("Detalhar Impostos");
	                		
	        				AlertDialog.Builder ab = new AlertDialog.Builder(oCurrentActivity);
	        				ab.setTitle("Selecione a ação a ser tomada:");
			                ab.setItems(mnOpcoes.toArray(new String[mnOpcoes.size()]), 
				                	new DialogInterface.OnClickListener() {
	                				@Override
					                public void onClick(DialogInterface dialog, int whichButton) {
					                    // Translates the tapped position through mnOpcoesID before
					                    // dispatching. Each branch runs on the UI thread and uses
					                    // the current oProduto.
					                    switch (mnOpcoesID.get(whichButton)) {
					                    case 1:
											AbrirInformacaoExtra();
					                    	break;
	                        			case 2:
	                        				AbrirPopUpPolComerciaisVigentes();
	                        				break;
		                        		case 3:
		                        			AbrirCotacoesFornecedores();
		                        			break;
	                    				case 4:
	                    					AbrirTributacaoProduto();
	                    					break;	                    				
	                        			case 5:	                        				
	                        				AbrirPopUpDetalharImpostos();	                    					
	                        				break;
	                        			} 
	                    			} 
	                			});
	                		ab.show();
	                	} 
	                });
				}
			} catch (Exception e) { }
			
			// spinnerEmbalagem and btnFilialRetira are bound outside the try blocks. Unlike the
			// optional views above, they must exist in the layout.
			spinnerEmbalagem = (Spinner) dialog.findViewById(R.id.spinnerEmbalagem);
			btnFilialRetira = (Button) dialog.findViewById(R.id.btnFilialRetira);	
			
			// Sets the keyboard "next" order quantity → discount → price. The branch below then
			// either continues to the unit price field or goes straight to the add button.
			editTextQuantidade.setNextFocusDownId(editTextDesconto.getId());
			editTextDesconto.setNextFocusDownId(editTextValor.getId());
			
			// With ExibirValorTotal false, the second field is an editable unit price in the focus
			// chain. Otherwise it is a read-only total and is relabelled "Vl Total:".
			if (!ExibirValorTotal) {
				editTextValor.setNextFocusDownId(editTextValorUnidadeOuTotal.getId());
				editTextValorUnidadeOuTotal.setNextFocusDownId(btnAdicionarProduto.getId());
			} else {
				editTextValor.setNextFocusDownId(btnAdicionarProduto.getId());
				editTextValorUnidadeOuTotal.setEnabled(false);
				editTextValorUnidadeOuTotal.setFocusable(false);
				txtValorUnidadeOuTotal.setText("Vl Total:");
			}
			
			linearLayoutDetalhe = (LinearLayout) dialog.findViewById(R.id.linearLayoutDetalhe); 
			
			// ClearFocus first makes the focused field fire its focus-loss listener, so the last
			// typed value is recalculated before SalvarProduto reads the fields. The popup is
			// dismissed right away, and later save steps bring it back through ReabrirPopUp when
			// needed.
			btnAdicionarProduto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ClearFocus();
					new SalvarProduto().Processar();
					
					dialog.dismiss();
				}
			});
			
			// Without permission the button stays visible but inactive and gets no click handler.
			btnFilialRetira.setEnabled(AlterarFilialRetira);
			btnFilialRetira.setFocusable(AlterarFilialRetira);
			
			if (AlterarFilialRetira) {
				btnFilialRetira.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The filial selection activity gets the product through App.setProduto,
						// not through the intent, and is started for a result with request code 1.
						App.setProduto(oProduto);
						Intent intent = new Intent(oCurrentActivity, ActPedidoFilialRetira.class);
						oCurrentActivity.startActivityForResult(intent, 1);
					}
				});
			}
			
			// Focus loss recalculates with sender 0 (quantity) once a product is loaded. Gaining
			// focus, or any event before the product loads, selects all the text so typing
			// replaces it.
			editTextQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (oProduto != null && editTextQuantidade.isFocused() == false) {
							RecalcularPrecoProduto(0);
						} else {
							editTextQuantidade.selectAll();
						}					
					}
			});
			
			// Senders 1 and 2 make RecalcularPrecoProduto treat the discount or the price as the
			// value the user changed.
			editTextDesconto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (editTextDesconto.isFocused() == false) 
						RecalcularPrecoProduto(1);					
				}
			});
		
			editTextValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (editTextValor.isFocused() == false)
						RecalcularPrecoProduto(2);					
				}
			});	
			
			// The keyboard's Done key on the price field acts like the add button. Returning true
			// consumes the action so the keyboard does not also handle it.
			editTextValor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override	            
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                boolean consumido = false;
	                if (actionId == EditorInfo.IME_ACTION_DONE) {
	                	btnAdicionarProduto.performClick();
	                	consumido = true;
	                }                
	                       
	                return consumido;
	            }
	        });
			
			// The unit price field recalculates (sender 3) only when it is editable. In total mode
			// it is disabled and gets no listener.
			if (!ExibirValorTotal) { 
				editTextValorUnidadeOuTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (editTextValorUnidadeOuTotal.isFocused() == false)
							RecalcularPrecoProduto(3);						
					}
				});
			}
			// Runs after the focus chain and listeners are set, so the blocked fields keep their
			// listeners but can no longer be focused or edited.
			if (BloquearAlteracoesComerciaisProduto) {			
				editTextDesconto.setEnabled(false);
				editTextDesconto.setFocusable(false);
				editTextValor.setEnabled(false);
				editTextValor.setFocusable(false);
				editTextValorUnidadeOuTotal.setEnabled(false);
				editTextValorUnidadeOuTotal.setFocusable(false);				
			}

			// Loading happens last so all views and listeners exist before the product arrives.
			// AbrirProduto loads on a background thread and shows the dialog itself.
			AbrirProduto(pCodProduto, pCodigoBarras, pSequencia, dialog);
		}
	}
	
	/**
	 * Stores its dialog in the shared dialog field, replacing the reference to the detail popup.
	 * Every field and row is checked for null so a layout without some of them still works.
	 */
	protected void AbrirPopUpInfoAdicional(int pCodProduto) { 
		dialog = new Dialog(oCurrentActivity);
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
		
		LinearLayout linearPedidoTabelaInfoAdicional = (LinearLayout) dialog.findViewById(R.id.linearPedidoTabelaInfoAdicional);
		LinearLayout linearCodFabricante = (LinearLayout) dialog.findViewById(R.id.linearCodFabricante);
		LinearLayout linearCodBarras = (LinearLayout) dialog.findViewById(R.id.linearCodBarras);
		LinearLayout linearPrincAtivo = (LinearLayout) dialog.findViewById(R.id.linearPrincAtivo);
		LinearLayout linearMarca = (LinearLayout) dialog.findViewById(R.id.linearMarca);
		LinearLayout linearNumOriginal = (LinearLayout) dialog.findViewById(R.id.linearNumOriginal);
		LinearLayout linearNBM = (LinearLayout) dialog.findViewById(R.id.linearNBM);
		
		// The data is loaded synchronously on the calling thread, and the BLL object is disposed
		// right after.
		Produtos oProdutosBLL = new Produtos();			
		Produto.DadosAdicionaisProduto DadosAdicionais = oProdutosBLL.CarregarDadosAdicionaisProduto(pCodProduto);
		oProdutosBLL.Dispose();
		
		if (txtProdutoSelecionado != null)
			txtProdutoSelecionado.setText(DadosAdicionais.getDescricao());
		
		if (txtDadosTecnicos != null)
			txtDadosTecnicos.setText(DadosAdicionais.getDadosTecnicos());
		
		if (txtInformacoesTecnicas != null)
			txtInformacoesTecnicas.setText(DadosAdicionais.getInformacoesTecnicas());
		
		// A missing expiry date is shown as "Não Cadastrada" instead of a blank.
		if (txtDTVenc != null) {
			if (DadosAdicionais.getDataVencimento() != null) {
				txtDTVenc.setText(App.dtFormatMediumNone.format(DadosAdicionais.getDataVencimento()));
			}else {
				txtDTVenc.setText("Não Cadastrada");
				
			}
		}
		
		// Shows the active ingredient only when it is present and the order's filial uses medicine
		// control. In every other case the row is hidden.
		if (linearCodFabricante != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getPrincipioAtivo()) && App.getPedido().getFilial().isUtilizaControleMedicamentos()) {
				if (txtPrincipioAtivo != null) {
					linearPrincAtivo.setVisibility(View.VISIBLE);
					txtPrincipioAtivo.setText(DadosAdicionais.getPrincipioAtivo());
				}
			}
			else {
				linearPrincAtivo.setVisibility(View.GONE);
			}
		}
		
		// This block and the ones below follow one rule: show the row and set its text when the
		// value is non-empty, and hide the row otherwise.
		if (linearCodFabricante != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getCodFabrica())) {
				if (txtCodigoFabricante != null) {
					linearCodFabricante.setVisibility(View.VISIBLE);
					txtCodigoFabricante.setText(DadosAdicionais.getCodFabrica());
				}
			}
			else {
				linearCodFabricante.setVisibility(View.GONE);
			}
		}
		
		if (linearCodBarras != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getCodBarras())) {
				if (txtCodigoBarras != null) {
					linearCodBarras.setVisibility(View.VISIBLE);
					txtCodigoBarras.setText(DadosAdicionais.getCodBarras());					
				}
			}
			else {
				linearCodBarras.setVisibility(View.GONE);
			}
		}
		
		if (linearMarca != null) {
			if (!Primitives.IsNullOrEmpty(DadosAdicionais.getMarca())) {
				if (txtMarca != null) {
					linearMarca.setVisibility(View.VISIBLE);
					txtMarca.setText(DadosAdicionais.getMarca());
				}
			}
			else {
				linearMarca.setVisibility(View.GONE);
			}
		}
		
		// For the original number and NBM only the text is set when a value exists; the row is
		// hidden when the value is empty.
		if (linearNumOriginal != null) {
			if(!Primitives.IsNullOrEmpty(DadosAdicionais.getNumOriginal())) {
				if(txtNumOriginal != null)
					txtNumOriginal.setText(DadosAdicionais.getNumOriginal());
			}
			else {
				linearNumOriginal.setVisibility(View.GONE);
			}
		}
		
		if(linearNBM!= null){
			if(!Primitives.IsNullOrEmpty((DadosAdicionais.getNBM()))) {
				if(txtNBM != null)
					txtNBM.setText(DadosAdicionais.getNBM());
			}else{
				linearNBM.setVisibility(View.GONE);
			}
		}
		
		// The slide-in animation is attached before show(), so it plays when the dialog first
		// appears.
		linearPedidoTabelaInfoAdicional.setAnimation(AnimationUtils.loadAnimation(dialog.getContext(), android.R.anim.slide_in_left));
		dialog.show();
	}
	
	/**
	 * Works on a copy so that loading gift policies into it leaves oProduto unchanged. The copy is
	 * what the policies screen receives.
	 */
	protected void AbrirPopUpPolComerciaisVigentes()
	{
		// Requires oProduto to be loaded; this is only reached from the detail popup's menu.
		Produto oProdutoSelected = Produto.Copy(this.oProduto);		
        Produtos oProdutosDAL = new Produtos();		    
	    oProdutoSelected.getPoliticasComerciais().setPoliticasBrinde(oProdutosDAL.CarregarPoliticasBrinde(oProdutoSelected.getCodigo()));
	    oProdutosDAL.Dispose();
		
	    // Opens the policies screen only if at least one of these eight policy slots is non-null.
	    // Otherwise a plain info dialog says no policy is linked.
	    if (    oProdutoSelected.getPoliticasComerciais().getPoliticaAcrescimoComercial() == null 
	    	 && oProdutoSelected.getPoliticasComerciais().getPoliticaDescontoComercial() == null 
	         && oProdutoSelected.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() == null 
	         && oProdutoSelected.getPoliticasComerciais().getPoliticaAutorizacaoVenda() == null 
	         && oProdutoSelected.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() == null 
	         && oProdutoSelected.getPoliticasComerciais().getPoliticaPrecoFixo() == null
	         && oProdutoSelected.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() == null
	         && oProdutoSelected.getPoliticasComerciais().getPoliticasBrinde() == null) {
	    		AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle("Informação");
				dialog.setMessage("Nenhuma Política comercial foi vinculada a este produto.");  
				dialog.setNeutralButton("OK", null);
				
				dialog.create().show();	    	        
	    } else {
	    	// The policies activity gets its data through App.setProduto, not through intent
	    	// extras.
	    	App.setProduto(oProdutoSelected);
	    	
			Intent intent = new Intent(oCurrentActivity, ActPedidoTabelaPoliticasComerciaisVigentes.class); 
			oCurrentActivity.startActivity(intent);
	    }
	}

	/**
	 * Loads the product again by code and replaces the shared oProduto and dialog fields. Calling
	 * this while the detail popup is in use leaves that popup working on the newly loaded product.
	 */
	protected void AbrirPopUpHistCompra(int codigo) { 
		dialog = new Dialog(oCurrentActivity);
		dialog.setContentView(R.layout.pedido_tabela_hist_compra);
		dialog.setTitle("Histórico de Compras");
		
		TextView txtProduto = (TextView) dialog.findViewById(R.id.txtProduto);
		TextView txtQtdeCompraMes = (TextView) dialog.findViewById(R.id.txtQtdeCompraMes);
		TextView txtQtdeMediaUltimosMeses = (TextView) dialog.findViewById(R.id.txtQtdeMediaUltimosMeses);
		TextView txtQtdeVendaUltimosMeses = (TextView) dialog.findViewById(R.id.txtQtdeVendaUltimosMeses);
		TextView txtQtdeDescUltimosMeses = (TextView) dialog.findViewById(R.id.txtQtdeDescUltimosMeses);
		TextView txtDtUltimaCompra = (TextView) dialog.findViewById(R.id.txtDtUltimaCompra);
		TextView txtQtdeUltimaCompra = (TextView) dialog.findViewById(R.id.txtQtdeUltimaCompra);
		TextView txtPrecoUltimaCompra = (TextView) dialog.findViewById(R.id.txtPrecoUltimaCompra);
		TextView txtDescUltimaCompra = (TextView) dialog.findViewById(R.id.txtDescUltimaCompra);
		TextView txtPlanoPagto = (TextView) dialog.findViewById(R.id.txtPlanoPagto);
		LinearLayout linearHistCompra = (LinearLayout) dialog.findViewById(R.id.linearHistoricoCompras);
		
		Produtos oProdutosBLL = new Produtos();
		try 
		{
			// The BLL object is disposed on the success path after the history loads, and in the
			// catch if either load throws.
			oProduto = oProdutosBLL.CarregarProduto(App.getPedido(), codigo, null, null, false, false,null,null);
			oProduto.setHistoricoVenda(oProdutosBLL.CarregarHistoricoDeVendaProduto(oProduto));
			oProdutosBLL.Dispose();
			
			// A null history gives an alert instead of the history dialog, and the dialog built
			// above is never shown.
			if(oProduto.getHistoricoVenda() == null) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Alerta");
				dialog.setMessage("Não existe histórico de compras cadastrado para esse produto.");  
				dialog.setNeutralButton("OK", null);
				
				dialog.create().show();
			}
			else 
			{
				if (txtProduto != null)
					txtProduto.setText(String.format("%d - %s", oProduto.getCodigo(), oProduto.getDescricao()));
				
				if (txtQtdeCompraMes != null)
					txtQtdeCompraMes.setText(String.format("%.2f unidade(s)", oProduto.getHistoricoVenda().getQtdeCompraMesAtual()));
				
				if (txtQtdeMediaUltimosMeses != null)
					txtQtdeMediaUltimosMeses.setText(String.format("%.2f unidade(s)",  oProduto.getHistoricoVenda().getMediaCompraUltTrimestre()));
				
				if (txtQtdeVendaUltimosMeses != null)
					txtQtdeVendaUltimosMeses.setText(App.currencyFormat.format(oProduto.getHistoricoVenda().getMediaVendaUltimoTrimestre()));
				
				// Percentages are stored as fractions and multiplied by 100. For example, 0.125
				// prints as "12.50%".
				if (txtQtdeDescUltimosMeses != null)
					txtQtdeDescUltimosMeses.setText(String.format("%.2f%%", oProduto.getHistoricoVenda().getMediaPercDescontoUltimoTrimestre() * 100));
				
				if (txtDtUltimaCompra != null)
					txtDtUltimaCompra.setText(oProduto.getHistoricoVenda().getDtUltimaCompra().toLocaleString());
				
				if (txtQtdeUltimaCompra != null)
					txtQtdeUltimaCompra.setText(String.format("%.2f unidade(s)", oProduto.getHistoricoVenda().getQtdeUltimaCompra()));
				
				if (txtPrecoUltimaCompra != null)
					txtPrecoUltimaCompra.setText(App.currencyFormat.format(oProduto.getHistoricoVenda().getValorUltimaCompra()));
				
				if (txtDescUltimaCompra != null)
					txtDescUltimaCompra.setText(String.format("%.2f%%", oProduto.getHistoricoVenda().getPercDescontoUltimaCompra() * 100));
				
				if (txtPlanoPagto != null)
					txtPlanoPagto.setText(String.format("%d - %s",oProduto.getHistoricoVenda().getPlanoPagtoUltimaCompra().getCodigo(), oProduto.getHistoricoVenda().getPlanoPagtoUltimaCompra().getDescricao()));
				
				linearHistCompra.setAnimation(AnimationUtils.loadAnimation(dialog.getContext(), android.R.anim.slide_in_left));
				dialog.show();
			}
		}	
			
		catch (BLLGeneralException e) {
			// Load failures print the stack trace and show the exception message in an error
			// dialog.
			e.printStackTrace();
			oProdutosBLL.Dispose();
			AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Erro");
			dialog.setMessage(e.getMessage());
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
		}
	}
	
	/**
	 * CarregarPrevisoesEntrega runs before the dialog is built and loads the forecasts that
	 * pProduto.getEntregas() later supplies to the adapter.
	 */
	public void AbrirPopUpPrevisaoRecebimento(Produto pProduto) { 
		Produtos oProdutosBLL = new Produtos();
		oProdutosBLL.CarregarPrevisoesEntrega(pProduto);
		oProdutosBLL.Dispose();
		
		dialog = new Dialog(oCurrentActivity);
		dialog.setContentView(R.layout.pedido_tabela_prev_entrega);
		dialog.setTitle("Previsões de Recebimento");
		
		// Local adapter that reuses convertView when Android passes one, so rows are inflated only
		// when none is available to recycle.
		class PervisaoEntregaAdapter extends ArrayAdapterMaxima<Produto.PrevisaoEntrega> {
			public PervisaoEntregaAdapter(Context context, int textViewResourceId,List<Produto.PrevisaoEntrega> items) {
				super(context, textViewResourceId, items);
			}
			
			@Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // Each call reads its item through ArrayAdapterMaxima's items list by position and
	            // overwrites every text on the reused row.
	            View v = convertView;
	            
	            Produto.PrevisaoEntrega oPrevEntrega = items.get(position);
	            //OBTENDO OBJETO VISUAL PARA SER UTILIZADO NA CELULA DA LISTA DE PREVISÕES
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.pedido_tabela_prev_entrega_row, null, false);	                
	            }
	            
	            TextView txtData = (TextView)v.findViewById(R.id.txtDataEntrega);
	            TextView txtCodFilial = (TextView)v.findViewById(R.id.txtCodFilial);
	            TextView txtQuantidade = (TextView)v.findViewById(R.id.txtQuantidade);
	            if (txtData != null) 
	            	txtData.setText(App.dtFormatShortNone.format(oPrevEntrega.getDataPrevisao()));

	            if (txtCodFilial != null)
	            	txtCodFilial.setText(oPrevEntrega.getCodigoFilial());
	            
	            if (txtQuantidade != null)
	            	txtQuantidade.setText(Double.toString(oPrevEntrega.getQuantidade()));
	            
	            return v;
	        }
		}
		
		// The list gets an empty view below, so a product with no forecasts shows the layout's
		// empty message instead of a blank list.
		PervisaoEntregaAdapter prevEntregaAdapter = new PervisaoEntregaAdapter(oCurrentActivity, R.layout.pedido_tabela_prev_entrega, pProduto.getEntregas());
		
		
		TextView txtProdutoSelecionado = (TextView) dialog.findViewById(R.id.txtProdutoSelecionado);
		
		if (txtProdutoSelecionado != null)
			txtProdutoSelecionado.setText(String.format("%s - %s", pProduto.getCodigo(), pProduto.getDescricao()));
		
		ListView vList = (ListView)dialog.findViewById(R.id.lstPrevisaoRecebimento);		
		vList.setAdapter(prevEntregaAdapter);
		
		//SET'A A MENSAGEM QUE DEVE SER EXIBIDA CASO A LISTA NÃO CONTENHA ITENS
		vList.setEmptyView(dialog.findViewById(R.id.empty_view));
		dialog.show();
	}
	
	///Retirar o foco de todos os campos
	private void ClearFocus() {
		// Clears focus on all four inputs. Whichever one was focused fires its focus-loss
		// listener, so its pending recalculation runs before anything else happens.
		editTextDesconto.clearFocus();
		editTextQuantidade.clearFocus();
		editTextValor.clearFocus();
		editTextValorUnidadeOuTotal.clearFocus();
	}

	/**
	 * Loads the product on a new thread behind a progress dialog, then posts every view update to
	 * the UI thread. The popup is shown only after a successful load; a failure shows an error
	 * dialog instead.
	 */
	private void AbrirProduto(final int pCodProduto, final Long pCodigoBarras, final Integer pSequencia, final Dialog pDialog) {
		// Moves focus to the container so no input holds focus while the loaded values are written
		// into the fields.
		linearLayoutDetalhe.requestFocus(); 
		
		App.ProgressDialogShow(oCurrentActivity, "Aguarde...");
		Thread thr = new Thread(new Runnable() {				
			public void run() {
				
				try {						
					Produtos oProdutosBLL = new Produtos();
					// Passing pSequencia and the barcode lets the BLL return a specific order line
					// or packaging. The result replaces the shared oProduto.
					oProduto = oProdutosBLL.CarregarProduto(App.getPedido(), pCodProduto, pSequencia, null, false, false,null, pCodigoBarras);
					
					oProdutosBLL.Dispose();
				
					// A null product becomes a BLLGeneralException, so the catch below shows it
					// like any other load error.
					if (oProduto == null) {
						throw new BLLGeneralException("Não foi possivel carregar o produto. Solicite verificação do cadastro e tente novamente");
					}
	
					// Views may only be touched on the UI thread, so all screen work after the
					// load is posted as a runnable.
					oCurrentActivity.runOnUiThread(new Runnable() {
						public void run() {
							try
							{
								// Binds the embedded panel again to this dialog's views and starts
								// its background calculation. Errors from the calculation setup
								// reach the catch at the end of this runnable.
								if (linearLayoutInfoExtra != null) {	
									CarregarCamposInformacaoExtra(pDialog);
									CarregarInformacaoExtra();
								}
								
								// The title depends on whether the product is already in the
								// order: "Editar produto" or "Inserir produto".
								dialog.setTitle(new StringBuilder().append(oProduto.isPreviamenteInseridoPedido() ? "Editar" : "Inserir").append(" produto").toString());
								txtDescProduto.setText(String.format("%d - %s", oProduto.getCodigo(),oProduto.getDescricao()));
								txtUnidade.setText(Double.toString(oProduto.getQtUnit()));
								txtUnidadeCaixa.setText(Double.toString(oProduto.getQtUnitCX()));
								txtObservacao.setText(oProduto.getObs());
								
								// Without stock permission both the value and its label are hidden
								// with INVISIBLE, which keeps their layout space.
								if (ExibirEstoque) 
									AtualizarEstoque();
								else {
									txtEstoque.setVisibility(View.INVISIBLE);
									txtLabelEstoque.setVisibility(View.INVISIBLE);
								}
	
								editTextQuantidade.setText(Double.toString(oProduto.getQuantidade()));
								
								// Shows the discount against PrecoFabrica only when the filial
								// uses medicine control, the setting is on and the product has a
								// PercDescontoPF. Otherwise it shows the normal discount. Both are
								// stored as fractions, so 0.15 appears as "15.00" with two
								// decimals.
								if(App.getPedido().getFilial().isUtilizaControleMedicamentos() && vCalculaDescontoSobrePF && oProduto.getPercDescontoPF() != null)
									editTextDesconto.setText(oDecimalFormat.format(oProduto.getPercDescontoPF() * 100) );
								else
									editTextDesconto.setText(oDecimalFormat.format(oProduto.getPercDesconto() * 100) );
								
								editTextValor.setText(oDecimalFormat.format(oProduto.getPrecoVenda()));
								
								// In unit mode the field shows price ÷ QtUnit ÷ packaging factor.
								// For example, 12.00 / 6 / 2 gives 1.00.
								if (!ExibirValorTotal)
									editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(((oProduto.getPrecoVenda() / oProduto.getQtUnit()) / oProduto.getEmbalagemSelecionada().getFator()) ));
								else {
									// In total mode, stock type "FR" also multiplies by the
									// packaging QtUnit. For example, price 2.50, fatorUnidade 4
									// and quantity 3 give 30.00; with fatorUnidade 1 the same line
									// gives 7.50.
									double fatorUnidade = 1;
									if (oProduto.getTipoEstoque() != null && oProduto.getTipoEstoque().equals("FR"))
										fatorUnidade = oProduto.getEmbalagemSelecionada().getQtUnit();
									editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVenda() * fatorUnidade * oProduto.getQuantidade()));									
								}
								
								// The spinner lists the product's available packagings using each
								// item's toString.
								ArrayAdapter<Produto.EmbalagemProduto> spinnerArrayAdapterEmb = new ArrayAdapter<Produto.EmbalagemProduto>(oCurrentActivity, android.R.layout.simple_spinner_item, oProduto.getEmbalagensDisponiveis());
								spinnerArrayAdapterEmb.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinnerEmbalagem.setPrompt("Selecione uma Embalagem");
								spinnerEmbalagem.setAdapter(spinnerArrayAdapterEmb);
								
								// With more than one packaging the spinner replaces the static
								// packaging text. With one or none, the spinner is hidden and
								// linearEmbalagem shows the name.
								if (oProduto.getEmbalagensDisponiveis().size() > 1) {
									spinnerEmbalagem.setEnabled(true);
									spinnerEmbalagem.setVisibility(View.VISIBLE);
									linearEmbalagem.setVisibility(View.GONE);
								} else {
									spinnerEmbalagem.setEnabled(false);
									spinnerEmbalagem.setVisibility(View.GONE);
									linearEmbalagem.setVisibility(View.VISIBLE);
								}
	
								// Finds the selected packaging in the list by barcode, then sets
								// the static text and the spinner position. If nothing is selected
								// or nothing matches, both keep their defaults.
								if (oProduto.getEmbalagemSelecionada() != null) 
									for (int i = 0; i < oProduto.getEmbalagensDisponiveis().size(); i++) 

										if (oProduto.getEmbalagensDisponiveis().get(i).getCodBarras() == oProduto.getEmbalagemSelecionada().getCodBarras()) {
											txtEmbalagem.setText((oProduto.getEmbalagemSelecionada()).getEmbalagem());
											
											spinnerEmbalagem.setSelection(i);
											break;
										}
								
								// The listener is attached after setSelection. Combined with the
								// equality check below, the initial selection does not
								// recalculate.
								spinnerEmbalagem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										
										Produto.EmbalagemProduto oEmbalagemProduto = (Produto.EmbalagemProduto) spinnerEmbalagem.getSelectedItem();
										// Runs only when the user picks a different packaging.
										// DefineEmbalagem applies it to oProduto. Even when that
										// throws, the label update and the sender-4 recalculation
										// after the error dialog still run.
										if (!oEmbalagemProduto.equals(oProduto.getEmbalagemSelecionada())) {
											Produtos oProdutosBLL = new Produtos();
											
											try {
												oProdutosBLL.DefineEmbalagem(App.getPedido(), oProduto, oEmbalagemProduto, null, false, true);
											} catch (BLLGeneralException e) {
												AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
												dialog.setIcon(android.R.drawable.ic_dialog_info);
												dialog.setTitle("Erro");
												dialog.setMessage(e.getMessage());  
												dialog.setNeutralButton("OK", null);  
												
												dialog.create().show();
											} finally {
												oProdutosBLL.Dispose();	
											} 
											
											txtEmbalagem.setText(oEmbalagemProduto.getEmbalagem());
											RecalcularPrecoProduto(4);
										}								
									}
		
									@Override
									public void onNothingSelected(AdapterView<?> arg0) { }
								});
								
								// Carries over the filial chosen when the previous item was saved,
								// unless the setting says to ignore it or no item has been saved
								// yet.
								if (!vIgnorarUltimaFilialRetira && !vLastFilialRetira.equals(""))
									oProduto.setFilialRetira(vLastFilialRetira);	
								
								// The filial button is shown only when permitted and the order's
								// sale type code is not 14. Otherwise it is removed and the
								// spinner gets weight 1 to fill the row.
								if (ExibirFilialRetira && App.getPedido().getTipoVenda().getCodigo() != 14 ) {
									btnFilialRetira.setText(String.format("F. Ret.: %s", oProduto.getFilialRetira()));	
								}
								else{
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,1);
									spinnerEmbalagem.setLayoutParams(params);
									btnFilialRetira.setVisibility(View.GONE);			
								}
								
								// The brand line uses HTML for the bold label and is removed when
								// the setting is off or the product has no brand.
								if (vListMarcaField && !Primitives.IsNullOrEmpty(oProduto.getMarca())) {
									txtMarca.setText(Html.fromHtml("<b>Marca: </b>"+oProduto.getMarca()));
								} else {
									txtMarca.setVisibility(View.GONE);									
								}
								
								dialog.show();
								
								// When the product has discount campaigns, their chooser opens on
								// top of the popup. Otherwise, if the setting is on, the keyboard
								// is raised on the quantity field.
								if(oProduto.getPoliticasComerciais().getListaCampanhasDesconto() != null) 
									ApresentaDialogoCampanhasDesconto(oProduto);
								else if ( vHabilitaFocusQtdProduto )
									DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
							} 
							catch (BLLGeneralException e) {
								AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
								dialog.setIcon(android.R.drawable.ic_dialog_alert);
								dialog.setTitle("Erro");
								dialog.setMessage(e.getMessage());
								dialog.setNeutralButton("OK", null);  													
								dialog.create().show();
							}
							
							
						}
						
						// Shows the product's discount campaigns as a radio list. OK stores the
						// choice as the campaign policy and recalculates with sender 5; Cancelar
						// leaves the policy unchanged.
						private void ApresentaDialogoCampanhasDesconto( final Produto oProduto ) {
							final Dialog dlgCampDesconto = new Dialog(oCurrentActivity);
							dlgCampDesconto.setContentView(R.layout.pedido_tabela_detalhe_campanha_desconto);
							dlgCampDesconto.setTitle("Campanhas de Desconto");	
							// Not cancelable, so the user has to press OK or Cancelar to leave it
							// and the keyboard focus step in each handler always runs.
							dlgCampDesconto.setCancelable(false);
							
							// The adapter may insert a "[NENHUMA]" row at the top of this list so
							// the user can clear a campaign.
							final CampanhaDescontoAdapter oCampanhaDescontoAdapter = new CampanhaDescontoAdapter(
							        oCurrentActivity, 
							        R.layout.pedido_tabela_detalhe_campanha_desconto_row, 
							        oProduto.getPoliticasComerciais().getListaCampanhasDesconto() );
	
							ListView listViewCampanhas = (ListView)dlgCampDesconto.findViewById(R.id.listViewCampanhasOfertas);
							listViewCampanhas.setAdapter(oCampanhaDescontoAdapter);
							
							Button oButtonOK = (Button)dlgCampDesconto.findViewById(R.id.buttonOk);
							Button oButtonCancelar = (Button)dlgCampDesconto.findViewById(R.id.buttonCancelar);
							oButtonCancelar.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									
									dlgCampDesconto.dismiss();
									
									if ( vHabilitaFocusQtdProduto )
										DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
								}
							});
							
							oButtonOK.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// getSelectedCampanhaDesconto returns null for the "[NENHUMA]"
									// row, which clears any campaign before the price is
									// recalculated.
									oProduto.getPoliticasComerciais().setPoliticaCampanhaDesconto(oCampanhaDescontoAdapter.getSelectedCampanhaDesconto());	
									RecalcularPrecoProduto(5);
									
									dlgCampDesconto.dismiss();
									
									if ( vHabilitaFocusQtdProduto )
										DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
								}
							});
	
							dlgCampDesconto.show();
						}
					});

					// Runs on the background thread once the UI work is posted. Only the success
					// path reaches it; the catch below closes the progress dialog inside its own
					// runnable.
					App.ProgressDialogDimiss(oCurrentActivity);
				} 
				catch (final BLLGeneralException e) {
					// A load failure closes the progress dialog and shows the message. The detail
					// popup is never shown for that product.
					oCurrentActivity.runOnUiThread(new Runnable() {
						public void run() {
							App.ProgressDialogDimiss(oCurrentActivity);
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(e.getMessage());
							dialog.setNeutralButton("OK", null);  													
							dialog.create().show();
						}
					});
				}
			}
		});			
		
		thr.start();
	}
	
	/**
	 * Recalculates price, discount and quantity after an input changes. sender says which input
	 * changed: 0 quantity, 1 discount, 2 price, 3 unit price, 4 packaging, 5 campaign. Callers are
	 * the focus-loss listeners, the packaging spinner and the campaign dialog.
	 */
	private void RecalcularPrecoProduto(int sender) {
		
		// Empty inputs get defaults before parsing: quantity 1, everything else 0, so
		// Double.valueOf does not fail on blank text.
		Pedido pedido = App.getPedido();
		
		//Seta os valores padrão se algum deles vier nullo
		if (Primitives.IsNullOrEmpty(editTextQuantidade.getText().toString()))
			editTextQuantidade.setText("1");
		if (Primitives.IsNullOrEmpty(editTextDesconto.getText().toString()))
			editTextDesconto.setText("0");
		if (Primitives.IsNullOrEmpty(editTextValor.getText().toString()))
			editTextValor.setText("0");
		if (Primitives.IsNullOrEmpty(editTextValorUnidadeOuTotal.getText().toString()))
			editTextValorUnidadeOuTotal.setText("0");
		
		
		try {	
			// The Holders are out-parameters. Produtos.RecalcularPrecoProduto writes the new
			// price, discount fraction and quantity into them and may replace the product.
			Boolean vPrecoVendaCalculado = false;
			
			Holder<Double> vPrecoVenda = new Holder<Double>(0.0);
			Holder<Double> vPercDesconto = new Holder<Double>(0.0);
			Holder<Double> vQuantidade = new Holder<Double>(0.0);			
			
			// Only a quantity edit rounds the typed quantity through Produtos when the order
			// enables automatic multiple rounding. Edits to other inputs keep the quantity as
			// typed.
			if(sender == 0 && pedido.getConfiguracoes().isUsarArredondamentoAutomaticoMultiplo())
			{
				editTextQuantidade.setText(Double.toString(Produtos.ArredondarQuantidadeInformada(pedido, oProduto, Double.valueOf(editTextQuantidade.getText().toString()))));
				
			}
			
			double pQuantidade = Double.valueOf(editTextQuantidade.getText().toString());			
			// A quantity of 0 is treated as 1, both for the calculation and in the field.
			if (pQuantidade == 0.0) {
				pQuantidade = 1;
				editTextQuantidade.setText("1");
			}			
				
			// Any text that does not parse, such as "1,5" or letters, throws here and ends in the
			// "Erro ao tentar converter valores" dialog at the bottom.
			double pDesconto = Double.valueOf(editTextDesconto.getText().toString());
			double pValor = Double.valueOf(editTextValor.getText().toString());
			double pValorUnidade = Double.valueOf(editTextValorUnidadeOuTotal.getText().toString());
						
			TipoRecalculoPreco vTipoCalculo;			
			// Maps sender to the recalculation type. Any value outside 0–5 returns before the
			// business layer is called.
			switch (sender) {
			case 0:
				vTipoCalculo = TipoRecalculoPreco.Quantidade;
				break;						
			case 1:
				vTipoCalculo = TipoRecalculoPreco.PercDesconto;
				break;						
			case 2:
				vTipoCalculo = TipoRecalculoPreco.Valor;
				break;		
			case 3:
				vTipoCalculo = TipoRecalculoPreco.ValorUnitario;
				break;	
			case 4:
				vTipoCalculo = TipoRecalculoPreco.Embalagem;
				break;
			case 5:
				vTipoCalculo = TipoRecalculoPreco.CampanhaDeDesconto;
				break;					
			default:
				vTipoCalculo = TipoRecalculoPreco.Outros;
				return;
			}
			// Wraps oProduto so the static call can return a different product object, which is
			// read back into oProduto right after.
			Holder<Produto> oProdutoRef = new Holder<Produto>(oProduto);
			
			boolean vCalculaSobrePF;
			// Computes the discount on PrecoFabrica only when the setting is on, the filial uses
			// medicine control, the product has a PrecoFabrica and its goods type is "M" or "MA".
			if((vCalculaSobrePF = (vCalculaDescontoSobrePF && pedido.getFilial().isUtilizaControleMedicamentos() && this.oProduto.getPrecoFabrica() != null && (this.oProduto.getTipoMercadoria().equals("M") || this.oProduto.getTipoMercadoria().equals("MA")))))
				vCalculaSobrePF=true;
			else
				vCalculaSobrePF=false;
			
			vPrecoVendaCalculado = Produtos.RecalcularPrecoProduto(pedido, oProdutoRef, pQuantidade, pDesconto, pValor, pValorUnidade, this.vNumCasasDecimaisVenda, vPrecoVenda, vPercDesconto, vQuantidade, vTipoCalculo, vCalculaSobrePF);
			oProduto = oProdutoRef.value;
			
			// When the business layer could not compute a price, the typed values are echoed back.
			// For example, discount text "10" becomes 0.10 here and is shown again as "10.00" at
			// the end.
			if (!vPrecoVendaCalculado) { //Se não foi possivel calcular o preço
				vPrecoVenda.value = pValor;
				vPercDesconto.value = pDesconto / 100;
				vQuantidade.value = pQuantidade;
			}
			
			// The product's price changes only when a price was computed. In the fallback case
			// oProduto keeps its previous price while the field shows the typed one.
			if (vPrecoVendaCalculado)
				oProduto.setPrecoVenda(vPrecoVenda.value);
			
			// Writes the quantity back, so any adjustment made by the business layer shows in the
			// field.
			editTextQuantidade.setText(Double.toString(vQuantidade.value));
			
			//Atualiza a parte visual com os novos valores
			editTextValor.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(vPrecoVenda.value, this.vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
			
			// Rounds away from zero before formatting because oDecimalFormat on its own rounds
			// half-even. For example, 1.125 with two decimals becomes 1.13 here instead of 1.12.
			// The unit value is price ÷ QtUnit ÷ packaging factor.
			if (!ExibirValorTotal) 
				editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vPrecoVenda.value / oProduto.getQtUnit()) / oProduto.getEmbalagemSelecionada().getFator(), this.vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
			else {
				// Same total as in AbrirProduto, but using the recalculated quantity: price ×
				// fatorUnidade × quantity, where fatorUnidade is the packaging QtUnit only for
				// stock type "FR".
				double fatorUnidade = 1;
				if (oProduto.getTipoEstoque() != null && oProduto.getTipoEstoque().equals("FR"))
					fatorUnidade = oProduto.getEmbalagemSelecionada().getQtUnit();
				
				final String vValorFinal = oDecimalFormat.format(vPrecoVenda.value * fatorUnidade * vQuantidade.value);
				editTextValorUnidadeOuTotal.setText(vValorFinal);
			}
			
			// The discount is a fraction internally and a percentage on screen. For example, 0.075
			// becomes "7.50".
			editTextDesconto.setText(oDecimalFormat.format(vPercDesconto.value * 100));
			
			// Refreshes the stock text after every recalculation.
			AtualizarEstoque();
			
			if (this.linearLayoutInfoExtra != null) { 				
				
				if (
					vTipoCalculo == TipoRecalculoPreco.PercDesconto ||	
					vTipoCalculo == TipoRecalculoPreco.CampanhaDeDesconto ||
					(oProdutoRef.value.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null && 
					oProdutoRef.value.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade().size() > 0)					 
			    ) { }
				
				// Refreshes the embedded panel with the recalculated quantity, so its totals
				// follow the screen and not the quantity still stored in the copy.
				RecalcularInformacaoExtra(vQuantidade.value);	
			}
			
		} catch (Exception ex) {
			// Any exception in the calculation, including parse and business errors, ends up in
			// this one dialog with the exception message appended.
			AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Erro");
			dialog.setMessage("Erro ao tentar converter valores: " + ex.getMessage());  
			dialog.setNeutralButton("OK", null);  													
			dialog.create().show();
		}
	}
	
	/**
	 * Shows whatever dialog the shared field holds. Save failures use it to return the user to the
	 * popup that was dismissed when Adicionar was pressed.
	 */
	private void ReabrirPopUp() {
		dialog.show();		
	}

	//Atualiza a filial de retira e o estoque exibido para ela
	public void AtualizarFilialRetira() {
		// Refreshes the button text and stock after the filial retira on oProduto changes. It
		// needs the detail popup's views to be bound already.
		btnFilialRetira.setText(String.format("F. Ret.: %s", oProduto.getFilialRetira()));	
		AtualizarEstoque();
	}
	
	public void AtualizarEstoque() {
		// Values above 99999 print as "+99999". Anything else uses "#.##" with the default
		// locale's symbols, so 12.5 prints as "12.5" and 3.0 as "3".
		txtEstoque.setText(oProduto.getEstoqueDisponivelCaixa() > 99999.0?"+99999" : new DecimalFormat("#.##").format(oProduto.getEstoqueDisponivelCaixa()));
	}
	
	
	/**
	 * Shows the panel for the product as stored. A null quantity makes the totals use the copy's
	 * own quantity.
	 */
	private void CarregarInformacaoExtra() throws BLLGeneralException {
		ApresentarValoresInformacaoExtra(Produto.Copy(oProduto), null, true);		
	}
	 
	/**
	 * Same as CarregarInformacaoExtra, but the totals use pQtde, the quantity just recalculated on
	 * screen.
	 */
	private void RecalcularInformacaoExtra(Double pQtde) throws BLLGeneralException {
		ApresentarValoresInformacaoExtra(Produto.Copy(oProduto), pQtde, true);
	}
	
	/**
	 * Starts an AsyncTask that runs the data calculation on pProduto, a copy of oProduto, then
	 * fills the panel on the UI thread. The panel is blank until the task finishes, and errors
	 * become an alert from ExecuteProcess instead of reaching this method's caller.
	 */
	private void ApresentarValoresInformacaoExtra(Produto pProduto, final Double pQtde, final boolean pRecPrecoMinMax) throws BLLGeneralException {
		
		//Utiliza este objeto através da classe ExecuteProcess que executa o processamento da classe Produtos em uma thread para não travar a UI
		ExecuteProcess oExecuteProcess = new ExecuteProcess(oCurrentActivity, "Calculando dados do produto...", ExecuteProcess.EXECUTE_CALCULO_DADOS);
		
		//Depois que o processamento é concluso, configurados e chamado aqui o que deve ser feito com o retorno
		oExecuteProcess.setOnPostExecuteListener(new ExecuteProcess.OnPostExecuteListener() {
			@Override
			public void onPostExecute(Object result) {
				// result is the same copy that was passed to execute, now with its data
				// calculated.
				Produto pProduto = (Produto) result;
				Pedido pedido = App.getPedido();
								
				// Only commission and financial cost go back into oProduto. Every other value
				// computed on the copy is just displayed.
				oProduto.setPercComissao(pProduto.getPercComissao());
				oProduto.setCustoFinanceiro(pProduto.getCustoFinanceiro());				
				Produtos oProdutosBLL = new Produtos();
				
				// The base price is calculated on the UI thread inside the callback and stored on
				// the copy, because the CC values below depend on it.
				pProduto.setPrecoBase(oProdutosBLL.CalcularPrecoBaseParaSaldoRCA(pedido, pProduto));
				
				// Both callers pass true, so the maximum markup and discount and the minimum and
				// maximum price are recalculated on every refresh.
				if (pRecPrecoMinMax) {
					pProduto.setPercAcrescimoFlexivelMax(oProdutosBLL.ObterPercentualAcrescimoFlexivelMaximo(pedido, pProduto, false));
					pProduto.setPercDescontoFlexivelMax(oProdutosBLL.ObterPercentualDescontoFlexivelMaximo(pedido, pProduto, false));
					double vPrecoMinimo = oProdutosBLL.CalcularPrecoMinimo(pedido, pProduto);
					double vPrecoMaximo = oProdutosBLL.CalcularPrecoMaximo(pedido, pProduto);
					
					// Minimum and maximum prices are rounded away from zero to the sale decimals,
					// the same way as the price input.
					txtIEPrecoMin.setText(oDecimalFormat.format(round(vPrecoMinimo, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
					txtIEPrecoMax.setText(oDecimalFormat.format(round(vPrecoMaximo, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
					txtIEAcresMax.setText(numFormat.format(pProduto.getPercAcrescimoFlexivelMax() * 100));
					txtIEDescMax.setText(numFormat.format(pProduto.getPercDescontoFlexivelMax() * 100)+ "%");
				
				}
				
				oProdutosBLL.Dispose();
				
				txtIEPrecoOriginal.setText(oDecimalFormat.format(round(pProduto.getPrecoOriginal(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
				txtIEPrecoTab.setText(oDecimalFormat.format(round(pProduto.getPrecoTabela(),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));

				
				// Without that permission the base price and all CC figures show "----" instead of
				// values.
				if (ExibirDebCredRCA)
				{
					txtIEPrecoBaseCC.setText(oDecimalFormat.format(round(pProduto.getPrecoBase(),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
				}else
				{
					txtIEPrecoBaseCC.setText("----");
				}
				
				if (ExibirInforLucratividade)
				{
					txtIELucratividade.setText(numFormat.format(pProduto.getPercLucratividade()*100)+"%");
					llayoutLucratividade.setVisibility(View.VISIBLE);
					
				}else
				{
					llayoutLucratividade.setVisibility(View.GONE);
				}
				
				if (ExibirComissao)
				{
					// Commission value is sale price × commission fraction. For example, 40.00 ×
					// 0.03 gives 1.20, shown next to "3%".
					txtIEComissaoVal.setText(oDecimalFormat.format(round(pProduto.getPrecoVenda() * pProduto.getPercComissao(),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
					txtIEComissaoPerc.setText(numFormat.format(pProduto.getPercComissao()*100)+"%");
					llayoutComissao.setVisibility(View.VISIBLE);
				}else
				{
					llayoutComissao.setVisibility(View.GONE);
				}
				
				txtIEPrecoVendaUnTotal.setText(oDecimalFormat.format(round(pProduto.getPrecoVenda(),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
				
				// A packaging factor of 0 is replaced by 1 on the copy so the divisions below
				// cannot divide by zero.
				if (pProduto.getEmbalagemSelecionada().getFator() == 0) 
					pProduto.getEmbalagemSelecionada().setFator(1);
				
				// Unit price is price ÷ factor ÷ QtUnit, and box price is price ÷ factor ×
				// QtUnitCX. For example, price 24.00, factor 2, QtUnit 6 and QtUnitCX 12 give 2.00
				// and 144.00.
				txtIEPrecoUnitario.setText(oDecimalFormat.format(round(((pProduto.getPrecoVenda() / pProduto.getEmbalagemSelecionada().getFator()) / pProduto.getQtUnit()),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
				txtIEPrecoCaixa.setText(oDecimalFormat.format(round(((pProduto.getPrecoVenda() / pProduto.getEmbalagemSelecionada().getFator()) * pProduto.getQtUnitCX()),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
				 
				double vDescPFab = 0.0;
				
				// Discount value is taken from the table price. For example, table 20.00 ×
				// discount 0.10 gives 2.00 per unit.
				double vDescValor = pProduto.getPrecoTabela() * pProduto.getPercDesconto();
				double vDescPerc = pProduto.getPercDesconto();
				// The CC fraction is negated. A PercDescontoCC of 0.05 on base 10.00 gives −0.50,
				// which is painted red further down.
				double vCCValor = pProduto.getPrecoBase() * ((pProduto.getPercDescontoCC() * -1));
				double vCCPerc = pProduto.getPercDescontoCC() * -1;
				// Discount against PrecoFabrica applies only to goods types "M" or "MA" with a
				// non-zero PrecoFabrica. For example, (50.00 − 45.00) / 50.00 = 0.10, shown as
				// "10%".
				if(pProduto.getPrecoFabrica() != null && pProduto.getPrecoFabrica() != 0 && (pProduto.getTipoMercadoria().equals("M") || pProduto.getTipoMercadoria().equals("MA")))
					vDescPFab = (pProduto.getPrecoFabrica() - pProduto.getPrecoVenda())/pProduto.getPrecoFabrica();
				
				txtIEDescVal.setText(oDecimalFormat.format(round(vDescValor,vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
				txtIEDescPer.setText(numFormat.format(vDescPerc*100)+"%");
				
				if (ExibirDebCredRCA)
				{
					txtIECCVal.setText(oDecimalFormat.format(round(vCCValor,vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
					txtIECCPerc.setText(numFormat.format(vCCPerc*100)+"%");
					// CC total = per-unit CC value × quantity, using pQtde when given and the
					// copy's quantity otherwise. For example, −0.50 × 4 gives −2.00.
					txtIECCTotal.setText(oDecimalFormat.format(round(vCCValor * ((pQtde != null) ? pQtde : pProduto.getQuantidade()),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
				}else
				{
					txtIECCVal.setText("----");
					txtIECCPerc.setText("----");
					txtIECCTotal.setText("----");
				}
				
				// The PMC and PrecoFabrica row appears only for medicine-control filiais and goods
				// types "M" or "MA". PrecoFabrica is divided by the packaging factor and then by
				// its price factor.
				if(pedido.getFilial().isUtilizaControleMedicamentos() && (pProduto.getTipoMercadoria().equals("M") || pProduto.getTipoMercadoria().equals("MA"))){
					llayoutIEPMCPFAB.setVisibility(View.VISIBLE);
					txtIEPMC.setText(pProduto.getPrecoMaximoConsumidor() == null ? "": oDecimalFormat.format(pProduto.getPrecoMaximoConsumidor()));
					txtIEPrecoFabrica.setText(pProduto.getPrecoFabrica() == null ? "": oDecimalFormat.format((pProduto.getPrecoFabrica()/pProduto.getEmbalagemSelecionada().getFator())/pProduto.getEmbalagemSelecionada().getFatorPreco()));
				}				
				else
					llayoutIEPMCPFAB.setVisibility(View.GONE);
				
				// The bonus percentage is shown as stored, cut to an integer without scaling. For
				// example, 7.9 prints as "7%".
				if (pProduto.getPercBonificVenda() != null && pProduto.getPercBonificVenda() != 0)					
					txtDescontoBonif.setText(pProduto.getPercBonificVenda().intValue() + "%");
				else
					txtDescontoBonif.setText("0%");
					
				
				if(pedido.getFilial().isUtilizaControleMedicamentos() && pProduto.getPrecoFabrica() != null && (pProduto.getTipoMercadoria().equals("M") || pProduto.getTipoMercadoria().equals("MA"))){
					llayoutIEDescontoPFab.setVisibility(View.VISIBLE);
					txtIEDescPFab.setText(numFormat.format(vDescPFab*100) + "%");
				}
				else
					llayoutIEDescontoPFab.setVisibility(View.GONE);
				
				txtVlRepasse.setText(oDecimalFormat.format(	pProduto.getValorRepasse()));
				
				// Line total and discount total multiply per-unit values by the same quantity rule
				// as the CC total.
				txtIEValTotal.setText(oDecimalFormat.format(round(pProduto.getPrecoVenda() * ((pQtde != null) ? pQtde : pProduto.getQuantidade()),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));				
				txtIEDescTotal.setText(oDecimalFormat.format(round(vDescValor * ((pQtde != null) ? pQtde : pProduto.getQuantidade()),vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
				
				// A positive discount is painted red and no discount is grey. The CC block follows
				// the same colours, but only for negative values, and only when CC values are
				// shown.
				if(vDescValor > 0){
					txtIEDescVal.setTextColor(Color.RED);
					txtIEDescPer.setTextColor(Color.RED);
					txtIEDescTotal.setTextColor(Color.RED);
				}				
				else{
					txtIEDescVal.setTextColor(Color.rgb(181, 181, 181));
					txtIEDescPer.setTextColor(Color.rgb(181, 181, 181));
					txtIEDescTotal.setTextColor(Color.rgb(181, 181, 181));
				}
				
				if(vCCValor < 0 && ExibirDebCredRCA){
					txtIECCVal.setTextColor(Color.RED);
					txtIECCPerc.setTextColor(Color.RED);
					txtIECCTotal.setTextColor(Color.RED);
				}
				else{
					txtIECCVal.setTextColor(Color.rgb(181, 181, 181));
					txtIECCPerc.setTextColor(Color.rgb(181, 181, 181));
					txtIECCTotal.setTextColor(Color.rgb(181, 181, 181));
				}
			}
		});
		
		//Executa a classe ExecuteProcess
		oExecuteProcess.execute(App.getPedido(), pProduto);
    }
	
	//Executa todos find... do PopUp Info Extra
	private void CarregarCamposInformacaoExtra(Dialog pDialog) {
		// Binds every panel view from pDialog. Calling it with a different dialog moves all panel
		// writes to that dialog's views. It also applies the visibility rules for permissions,
		// preferences and the filial.
		this.txtIEPrecoMax = (TextView) pDialog.findViewById(R.id.txtIEPrecoMax);	
		this.txtIEPrecoMin = (TextView) pDialog.findViewById(R.id.txtIEPrecoMin);
		this.txtIEDescMax = (TextView) pDialog.findViewById(R.id.txtIEDescMax);
		this.txtIEAcresMax = (TextView) pDialog.findViewById(R.id.txtIEAcresMax);
		
		this.txtIEPrecoOriginal = (TextView) pDialog.findViewById(R.id.txtIEPrecoOriginal);	
		this.txtIEPrecoTab = (TextView) pDialog.findViewById(R.id.txtIEPrecoTab);
		this.txtIEPrecoBaseCC = (TextView) pDialog.findViewById(R.id.txtIEPrecoBaseCC);
		this.txtIEPrecoVendaUnTotal = (TextView) pDialog.findViewById(R.id.txtIEPrecoVendaUnTotal);
		this.txtIEPrecoUnitario = (TextView) pDialog.findViewById(R.id.txtIEPrecoUnitario);
		this.txtIEPrecoCaixa = (TextView) pDialog.findViewById(R.id.txtIEPrecoCaixa);
		
		this.txtIEDescVal = (TextView) pDialog.findViewById(R.id.txtIEDescVal);
		this.txtIEDescPer = (TextView) pDialog.findViewById(R.id.txtIEDescPer);
		this.txtIECCVal = (TextView) pDialog.findViewById(R.id.txtIECCVal);
		this.txtIECCPerc = (TextView) pDialog.findViewById(R.id.txtIECCPerc);
		
		this.txtIEValTotal = (TextView) pDialog.findViewById(R.id.txtIEValTotal);
		this.txtIEDescTotal = (TextView) pDialog.findViewById(R.id.txtIEDescTotal);
		this.txtIECCTotal = (TextView) pDialog.findViewById(R.id.txtIECCTotal);
		
		
		this.txtIEComissaoVal = (TextView) pDialog.findViewById(R.id.txtIEComVal);
		this.txtIEComissaoPerc = (TextView) pDialog.findViewById(R.id.txtIEComPerc);
		
		this.txtVlRepasse = (TextView) pDialog.findViewById(R.id.txtVlRepasse);
		this.txtDescontoBonif = (TextView) pDialog.findViewById(R.id.txtDescontoBonif);
		
		
		this.llayoutIEPMCPFAB = (LinearLayout) pDialog.findViewById(R.id.LinearLayoutPMC_PFAB);
		this.llayoutIEDescontoPFab = (LinearLayout) pDialog.findViewById(R.id.LinearLayoutDescontoPrecoFabrica);	
		this.llayoutLucratividade =  (LinearLayout)pDialog.findViewById(R.id.LinearLayoutLucratividade);
		this.llayoutComissao = (LinearLayout) pDialog.findViewById(R.id.LinearLayoutComissao);	
		this.llayoutVlRepasse = (LinearLayout) pDialog.findViewById(R.id.LinearLayouValorRepasse);	
	    this.linearPrecMinMaxDescAcrescMax = (LinearLayout)pDialog.findViewById(R.id.linearPrecMinMaxDescAcrescMax);
	    this.linearPreco = (LinearLayout)pDialog.findViewById(R.id.linearPreco);
	    this.linearDescAcresc = (LinearLayout)pDialog.findViewById(R.id.linearDescAcresc);
		
	    // Panel permission is the negation of the (200, 24) check. Without it, the minimum/maximum
	    // block is hidden whatever the preferences say.
	    boolean vPermissao = App.getUsuario().CheckIfAccessIsGranted(200, 24) ? false : true;
	    boolean vHidePrecoMinMax = false; 
		boolean vHideDescMinMax = false;
		
		// Two user preferences in "PESalesPrefs" can hide the price pair, the discount/markup
		// pair, or both.
		SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);		
	    if(settings != null) {
	    	vHidePrecoMinMax = settings.getBoolean("OcultarPrecMinMaxManPedido", false);
	    	vHideDescMinMax = settings.getBoolean("OcultarDescMinMaxManPedido" , false);
	    } 
	    	
	    // Hides the whole block when permission is missing or both are hidden. Otherwise it hides
	    // only one half. For example, permission present with only the discount flag set hides
	    // linearDescAcresc and keeps the price pair.
	    if ((!vPermissao || (vHideDescMinMax && vHidePrecoMinMax)) && linearPrecMinMaxDescAcrescMax != null) {
	    	linearPrecMinMaxDescAcrescMax.setVisibility(View.GONE);	    		
	    } else if (vPermissao && vHideDescMinMax) {
	    	this.linearDescAcresc.setVisibility(View.GONE);
	    } else if (vPermissao && vHidePrecoMinMax) {
	    	this.linearPreco.setVisibility(View.GONE);
	    }
		    
		// The transfer-value row shows only when the filial uses medicine control and the customer
		// is flagged for repasse.
		if (!App.getPedido().getFilial().isUtilizaControleMedicamentos() || !App.getPedido().getCliente().isRepasse()) 
			llayoutVlRepasse.setVisibility(View.GONE);
		
		this.txtIEDescPFab = (TextView) pDialog.findViewById(R.id.txtIEDescPF);
		this.txtIEPrecoFabrica = (TextView) pDialog.findViewById(R.id.txtIEPFabrica);	
		this.txtIEPMC = (TextView) pDialog.findViewById(R.id.txtIEPMC);
		
		this.txtIELucratividade = (TextView) pDialog.findViewById(R.id.txtIELucratividade);
	}

	//Abre o Pop Up de Informações Extras
	private void AbrirInformacaoExtra()
	{
		// Opens the panel as its own popup when the detail layout has none. It binds the panel
		// views to this dialog and starts the calculation, whose results appear after the dialog
		// is already visible.
		if (dialogInfoExtra == null || dialogInfoExtra.isShowing() == false) {
			dialogInfoExtra = new Dialog(oCurrentActivity);
			dialogInfoExtra.setContentView(R.layout.pedido_tabela_detalhe_extra);
			dialogInfoExtra.setTitle("Informações Adicionais");

			TextView txtProdutoInfoExtra = (TextView) dialogInfoExtra.findViewById(R.id.txtDescProduto);
			txtProdutoInfoExtra.setText(String.format("%d - %s", oProduto.getCodigo(),oProduto.getDescricao()));	
			
			// Must run before CarregarInformacaoExtra because the async callback writes into
			// whatever views were bound last.
			CarregarCamposInformacaoExtra(dialogInfoExtra);
			
			try {
				CarregarInformacaoExtra();
			} catch (BLLGeneralException e) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle("Erro");
				dialog.setMessage(e.getMessage());  
				dialog.setNeutralButton("OK", null);
				
				dialog.create().show();
			}

			dialogInfoExtra.show();
			linearLayoutDetalhe.setAnimation(AnimationUtils.loadAnimation(dialogInfoExtra.getContext(), android.R.anim.slide_in_left));
		}
	}
	
	//Monta Pop Up de "Menu de Produto"
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View.OnLongClickListener ObterLongClickListenerProduto(final Context context, final Produto oProduto) {	
		// Returns a long-click handler for a list row. Its menu works on the Produto passed in,
		// which shadows the oProduto field inside this method.
		View.OnLongClickListener listener = new View.OnLongClickListener() 	{								
			@Override
			public boolean onLongClick(final View v) {
              	// As in the detail menu, tapped positions are mapped to fixed IDs because options
              	// 3 and 4 are conditional.
              	final ArrayList<Integer> mnOpcoesID = new ArrayList<Integer>();
            	final ArrayList<String> mnOpcoes = new ArrayList<String>();

            	mnOpcoesID.add(0); //Dados Adicionais
    			mnOpcoes.add("Dados Adicionais");
    			
    			mnOpcoesID.add(1); //Historico de Compras
    			mnOpcoes.add("Histórico de Compras");
    			
    			mnOpcoesID.add(2); //Previsão de Recebimento
    			mnOpcoes.add("Previsões de Recebimento");
    			
    			//Produtos similares é exibido somente quando está na tab de produtos
    			if (isTabProdutos) {
    				mnOpcoesID.add(3); //Produtos Similares
        			mnOpcoes.add("Produtos Similares");    	
    			}
    			
    			// Produtos com imagens devem possuir item no menu
    			if (oProduto.isPossuiMedia()){
    				// The "Imagens" option is offered only when the product reports media.
    				mnOpcoesID.add(4); 
        			mnOpcoes.add("Imagens");
    			}   			
        			
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setTitle("Selecione uma opção:");
                ab.setItems(mnOpcoes.toArray(new String[mnOpcoes.size()]), 
	                	new DialogInterface.OnClickListener() {

                			@Override
			                public void onClick(DialogInterface dialog, int whichButton) {
			                    // The IDs here are separate from those of the detail popup's menu;
			                    // 0 to 4 mean different actions in each.
			                    int vID = mnOpcoesID.get(whichButton);
			                    
			                    switch (vID) {
			                    	case 0: //Dados Adicionais
			                    		AbrirPopUpInfoAdicional(oProduto.getCodigo());												
			                    		break;	
		                    		case 1: //Historico de Compras
		                    			// Products of type "CB" get the AbrirPopUpCestaBasica
		                    			// notice instead of a history lookup.
		                    			if (oProduto.getTipoMercadoria() != null && oProduto.getTipoMercadoria().equals("CB"))
		                    				AbrirPopUpCestaBasica();												
		                    			else										
		                    				AbrirPopUpHistCompra(oProduto.getCodigo());
		                    			break;		                    			
	                    			case 2: //Previsão de Recebimento		
	                    				AbrirPopUpPrevisaoRecebimento(oProduto);
	                    				break;
	                    			case 3: //Produtos Similares
	                    				Intent intent = new Intent(oCurrentActivity, ActPedidoTabelaProdSimilares.class);
	                    				// Sends the whole product as an intent extra, which
	                    				// requires Produto to be Serializable or Parcelable. The
	                    				// images screen gets only the code.
	                    				intent.putExtra("ProdSelecionado", oProduto);
	                    				oCurrentActivity.startActivity(intent);
	                    				break;
	                    			case 4: //Produtos Com Imagens
	                    				intent = new Intent( oCurrentActivity, ActPedidoTabelaImagens.class);
	                    				intent.putExtra("PRODUTO_KEY", oProduto.getCodigo());
	                    				oCurrentActivity.startActivity(intent);
				                    	break;
	                    			} 
			                    
	                			} 
	                	});
                
                ab.show();
				// Returning true consumes the long click, so no normal click follows it.
				return true;
            }
		};
		
		return listener;	
	}
	
	/**
	 * Only shows a fixed notice; it reads no product data.
	 */
	protected void AbrirPopUpCestaBasica()
	{
 		AlertDialog.Builder dialogCB = new AlertDialog.Builder(oCurrentActivity);
		dialogCB.setIcon(android.R.drawable.ic_dialog_alert);
		dialogCB.setTitle("Alerta");
		dialogCB.setMessage("Não existe histórico de compras para produtos do tipo Cesta Básica.");  
		dialogCB.setNeutralButton("OK", null);
		
		dialogCB.create().show();
	}
	
	//Carrega os dados para o Pop Up de Tributação
	@SuppressWarnings("deprecation")
	private void AbrirTributacaoProduto() {
		// Reads the tax data already held by oProduto; nothing is reloaded. Each group shows "Não
		// Cadastrado" when its tax object or value is null.
		Dialog dlgTributacaoProdutos = new Dialog(oCurrentActivity);
		dlgTributacaoProdutos.setContentView(R.layout.pedido_tabela_tributacao);
		dlgTributacaoProdutos.setTitle("Tributação do Produto");
		
		TextView txtCodST = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtCodST);
		
		TextView txtAliqICMS1 = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtAliqICMS1);
		TextView txtAliqICMS2 = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtAliqICMS2);
		TextView txtIVA = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtIVA);
		
		TextView txtPercIPI = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtPercIPI);
		TextView txtValPauta = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtValPauta);
		TextView txtValorKG = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtValorKG);
		
		TextView txtDescPIS = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtDescPIS);
		TextView txtDescCOFINS = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtDescCOFINS);
		
		TextView txtDescSuframa= (TextView) dlgTributacaoProdutos.findViewById(R.id.txtDescSuframa);
		TextView txtDescPISSuframa = (TextView) dlgTributacaoProdutos.findViewById(R.id.txtDescPISSuframa);
		
		// The ST code is always written, while the groups below each depend on their own object
		// being present.
		txtCodST.setText(numFormat.format(oProduto.getTributacao().getCodST()));
		
		if (oProduto.getTributacao().getSt() != null ) {		
			txtAliqICMS1.setText(numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS1() * 100)+"%");
			txtAliqICMS2.setText(numFormatDecimals.format(oProduto.getTributacao().getSt().getAliquotaICMS2() * 100)+"%");
			txtIVA.setText(numFormatDecimals.format(oProduto.getTributacao().getSt().getPercIVA() * 100)+"%");
		} else {
			txtAliqICMS1.setText("Não Cadastrado");
			txtAliqICMS2.setText("Não Cadastrado");
			txtIVA.setText("Não Cadastrado");
		}
		
		// Inside IPI each of the three values is checked separately, so one missing value does not
		// hide the others.
		if (oProduto.getTributacao().getIpi() != null) {
			if (oProduto.getTributacao().getIpi().getPerc() != null)
				txtPercIPI.setText(numFormatDecimals.format(oProduto.getTributacao().getIpi().getPerc() * 100)+"%");
			else
				txtPercIPI.setText("Não Cadastrado");
			
			if (oProduto.getTributacao().getIpi().getValorPauta() != null)
				txtValPauta.setText(numFormatDecimals.format(oProduto.getTributacao().getIpi().getValorPauta()));
			else
				txtValPauta.setText("Não Cadastrado");
			
			if (oProduto.getTributacao().getIpi().getValorKg() != null)
				txtValorKG.setText(numFormatDecimals.format(oProduto.getTributacao().getIpi().getValorKg()));
			else
				txtValorKG.setText("Não Cadastrado");
		} else {
			txtPercIPI.setText("Não Cadastrado");
			txtValPauta.setText("Não Cadastrado");
			txtValorKG.setText("Não Cadastrado");
		}
		
		
		if (oProduto.getTributacao().getPisCofins() != null) {
			txtDescPIS.setText(numFormatDecimals.format(oProduto.getTributacao().getPisCofins().getPercDescontoPIS() * 100)+"%");
			txtDescCOFINS.setText(numFormatDecimals.format(oProduto.getTributacao().getPisCofins().getPercDescontoCofins() * 100)+"%");
		} else {
			txtDescPIS.setText("Não Cadastrado");
			txtDescCOFINS.setText("Não Cadastrado");
		}
		
		
		if (oProduto.getTributacao().getSuframa() != null) {
			txtDescSuframa.setText(numFormatDecimals.format(oProduto.getTributacao().getSuframa().getPercDescontoSuframa() * 100)+"%");
			txtDescPISSuframa.setText(numFormatDecimals.format(oProduto.getTributacao().getSuframa().getPercDescontoPISSuframa() * 100)+"%");
		} else {
			txtDescSuframa.setText("Não Cadastrado");
			txtDescPISSuframa.setText("Não Cadastrado");
		}
		
		dlgTributacaoProdutos.show();
	}
	
	//Abre Pop Up DetalharImpostos
	private void AbrirPopUpDetalharImpostos() {
		// Calculates on a copy so the tax breakdown does not change oProduto. The calculation runs
		// synchronously on the UI thread.
		Produto oProdutoCopy = Produto.Copy(oProduto);
			
		Produtos oProdutosBLL = new Produtos();
		try {
			oProdutosBLL.CalcularDadosProduto(App.getPedido(), oProdutoCopy);
			Dialog oDialog = new Dialog(oCurrentActivity);
			oDialog.setContentView(R.layout.pedido_tabela_detalhe_impostos);
			oDialog.setTitle("Detalhes de Impostos do Produto");
			
			final TextView txtProdutoSelecionado = (TextView) oDialog.findViewById(R.id.txtProdutoSelecionado);
			final TextView txtPrecoVendaSemST = (TextView) oDialog.findViewById(R.id.txtPrecoVendaSemST);
			final TextView txtPrecoVendaComST = (TextView) oDialog.findViewById(R.id.txtPrecoVendaComST);
			final TextView txtValorST = (TextView) oDialog.findViewById(R.id.txtValorST);
			final TextView txtPrecoVendaSemIPI = (TextView) oDialog.findViewById(R.id.txtPrecoVendaSemIPI);
			final TextView txtPrecoVendaComIPI = (TextView) oDialog.findViewById(R.id.txtPrecoVendaComIPI);
			final TextView txtValorIPI = (TextView) oDialog.findViewById(R.id.txtValorIPI);
			
			final TextView txtIVA = (TextView) oDialog.findViewById(R.id.txtIVA);
			final TextView txtAlicInterna = (TextView) oDialog.findViewById(R.id.txtAlicInterna);
			final TextView txtAlicExterna = (TextView) oDialog.findViewById(R.id.txtAlicExterna);
			final TextView txtDescAcrescPlPag = (TextView) oDialog.findViewById(R.id.txtDescAcrescPlPag);
			final TextView txtValorRepasse = (TextView) oDialog.findViewById(R.id.textViewValRepasse);
			final TextView txtValorImpostos = (TextView) oDialog.findViewById(R.id.textViewValImpostos);
			
			final LinearLayout linearContainer = (LinearLayout) oDialog.findViewById(R.id.linearContainer);
			final LinearLayout linearExibePrecoIPI = (LinearLayout) oDialog.findViewById(R.id.linearExibePrecoIPI);
			final View layoutRepasse = (View) oDialog.findViewById(R.id.layoutRepasse);			
			
			// The transfer row is hidden when the transfer value is exactly 0.
			if (oProdutoCopy.getValorRepasse() == 0)
				layoutRepasse.setVisibility(View.GONE);
			
			// The tax total adds ST, IPI and transfer. For example, 1.20 + 0.50 + 0 gives 1.70.
			final double vValorImpostos = oProdutoCopy.getImpostos().getValorST() + oProdutoCopy.getImpostos().getValorIPI() + oProdutoCopy.getValorRepasse();
			
			txtProdutoSelecionado.setText(String.format("%s - %s", oProdutoCopy.getCodigo(), oProdutoCopy.getDescricao()));
			// The without-tax prices subtract only the tax named on each line from the full sale
			// price. For example, 20.00 − 1.20 gives 18.80 without ST.
			txtPrecoVendaSemST.setText(currencyFormat.format(oProdutoCopy.getPrecoVenda() - oProdutoCopy.getImpostos().getValorST()));
			txtPrecoVendaComST.setText(currencyFormat.format(oProdutoCopy.getPrecoVenda()));
			txtValorST.setText(currencyFormat.format(oProdutoCopy.getImpostos().getValorST()));
			txtPrecoVendaSemIPI.setText(currencyFormat.format(oProdutoCopy.getPrecoVenda() - oProdutoCopy.getImpostos().getValorIPI()));
			txtPrecoVendaComIPI.setText(currencyFormat.format(oProdutoCopy.getPrecoVenda()));
			txtValorIPI.setText(currencyFormat.format(oProdutoCopy.getImpostos().getValorIPI()));
			txtDescAcrescPlPag.setText(currencyFormat.format(oProdutoCopy.getImpostos().getValorDescAcrescPlanoPagamento()));
			txtValorRepasse.setText(currencyFormat.format(oProdutoCopy.getValorRepasse()));
			txtValorImpostos.setText(currencyFormat.format(vValorImpostos));
			
			// The IPI-free price line is shown only when the product has IPI data that asks for
			// it.
			if (oProdutoCopy.getTributacao().getIpi() == null || oProdutoCopy.getTributacao().getIpi().isMostrarPrecoVendaSemIPI() == false)
				linearExibePrecoIPI.setVisibility(View.GONE);
			else 
				linearExibePrecoIPI.setVisibility(View.VISIBLE);
			
			if (oProduto.getTributacao().getSt() != null) {
				txtIVA.setText(numFormatDecimals.format(oProdutoCopy.getTributacao().getSt().getPercIVA() * 100)+"%");
				txtAlicInterna.setText(numFormatDecimals.format(oProdutoCopy.getTributacao().getSt().getAliquotaICMS1() * 100)+"%");
				txtAlicExterna.setText(numFormatDecimals.format(oProdutoCopy.getTributacao().getSt().getAliquotaICMS2() * 100)+"%");
			} else {
				txtIVA.setText("Não Cadastrado");
				txtAlicInterna.setText("Não Cadastrado");
				txtAlicExterna.setText("Não Cadastrado");
			}
			
			oDialog.show();
			linearContainer.startAnimation(AnimationUtils.loadAnimation(oCurrentActivity, android.R.anim.slide_in_left));
		} catch (BLLGeneralException e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setTitle("Erro");
			dialog.setMessage(e.getMessage());  
			dialog.setNeutralButton("OK", null);
			
			dialog.create().show();
		}
		// Dispose sits after the try/catch, so it runs on both the success and the error path.
		oProdutosBLL.Dispose();
	}
	
	//Abre o Pop Up AbrirCotacoesFornecedores
	private void AbrirCotacoesFornecedores() {		
        // Loads the quote item for the current order and product. Competitor prices are edited in
        // that object in memory and saved only when Salvar is pressed.
        Cotacoes oCotacoesBLL = new Cotacoes();
        final Cotacao.CotacaoItem oDadosCotacao = oCotacoesBLL.ObterCotacaoItem(App.getPedido(), oProduto);
        oCotacoesBLL.Dispose();
		
		final Dialog dlgCotacaoConcorrentes = new Dialog(oCurrentActivity);
		dlgCotacaoConcorrentes.setContentView(R.layout.pedido_tabela_cotacao);
		dlgCotacaoConcorrentes.setTitle("Cotação com Concorrentes");	
		// Not cancelable, so the dialog can only close through the confirmed Cancelar or through
		// Salvar.
		dlgCotacaoConcorrentes.setCancelable(false);
		
		final CotacaoConcorrenteAdapter oCotacaoConcorrenteAdapter = new CotacaoConcorrenteAdapter(
		        oCurrentActivity, 
		        dlgCotacaoConcorrentes,
		        R.layout.pedido_tabela_cotacao_row, 
		        oDadosCotacao,
		        oDadosCotacao.getDados() );

		ListView listViewConcorrentes = (ListView)dlgCotacaoConcorrentes.findViewById(R.id.listViewConcorrentes);
		listViewConcorrentes.setAdapter(oCotacaoConcorrenteAdapter);
		
		final TextView txtProduto = (TextView) dlgCotacaoConcorrentes.findViewById(R.id.txtProdutoSelecionado);
		txtProduto.setText(String.format("%,d - %s, %s",  oProduto.getCodigo(),  oProduto.getDescricao(), oProduto.getEmbalagemSelecionada().getEmbalagem()));
		
		Button oButtonSalvar = (Button)dlgCotacaoConcorrentes.findViewById(R.id.buttonOk);
		Button oButtonCancelar = (Button)dlgCotacaoConcorrentes.findViewById(R.id.buttonCancelar);
		// Cancelar asks for confirmation and then dismisses without saving. In-memory edits to
		// oDadosCotacao are not written.
		oButtonCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle("Confirmação");
				dialog.setMessage("Deseja cancelar a cotação desse item?"); 
				
				dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				    	dlgCotacaoConcorrentes.dismiss();
					}
				});
				
				dialog.setNegativeButton("Não", null);
				dialog.create().show();
			}
		});
		
		// Saves the edited quote through the Cotacoes BLL, disposes it and closes the dialog.
		oButtonSalvar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        Cotacoes oCotacoesBLL = new Cotacoes();
		        oCotacoesBLL.SalvarCotacaoItem(App.getPedido(), oDadosCotacao);
		        oCotacoesBLL.Dispose();

		        dlgCotacaoConcorrentes.dismiss();
		        };
		});
		
		// Fills the best-price summary before first display. The row adapter calls it again after
		// each price edit.
		CotacaoCalcularMelhorPreco(dlgCotacaoConcorrentes, oDadosCotacao);
		
		dlgCotacaoConcorrentes.show();
	}

	/**
	 * Compares competitor prices with the product's table price and writes the lowest into the
	 * summary row: green when the product's own price is best, red otherwise.
	 */
	private void CotacaoCalcularMelhorPreco(Dialog dialog, Cotacao.CotacaoItem dados)
	{
		// The product's own table price is the starting best, labelled "MEU PREÇO".
		Boolean vIsMelhorPreco = true;
		double vMelhorPreco = this.oProduto.getPrecoTabela();
		String vMelhorPrecoStr = "MEU PREÇO";

		// Only positive prices strictly below the current best win, so zero prices are skipped and
		// a tie keeps the product's own price. For example, with table 10.00 and competitors 9.50,
		// 0 and 11.00, the best is 9.50.
		for (Cotacao.CotacaoItem.CotacaoItemDados item : dados.getDados())
			if (item.getPreco() > 0 && item.getPreco() < vMelhorPreco) {
				vIsMelhorPreco = false;
				vMelhorPreco = item.getPreco();
				vMelhorPrecoStr = item.getConcorrente().getNome();
			}
		
		TextView txtConcorrente = (TextView) dialog.findViewById(R.id.textViewConcorrente);
		TextView txtPreco = (TextView) dialog.findViewById(R.id.textViewPreco);
		TextView txtDiferenca = (TextView) dialog.findViewById(R.id.textViewDiferenca);
		
		txtConcorrente.setText(vMelhorPrecoStr);
		txtPreco.setText(numFormatDecimals.format(vMelhorPreco));
		
		if (vIsMelhorPreco)
			txtDiferenca.setText("---");
		else {
			// The difference is relative to the table price. For example, (9.50 − 10.00) / 10.00
			// gives −5%.
			double vPercDif = (vMelhorPreco - this.oProduto.getPrecoTabela()) / this.oProduto.getPrecoTabela();
			txtDiferenca.setText(numFormatDecimals.format(vPercDif * 100)+"%");
		}
		
		int vColor;
		if (vIsMelhorPreco)
			vColor = Color.GREEN;
		else 
			vColor = Color.RED;
		
		txtConcorrente.setTextColor(vColor);
		txtPreco.setTextColor(vColor);
		txtDiferenca.setTextColor(vColor);
	}
	
	/**
	 * Rows of competitor prices. Tapping a row opens an editor that writes straight into that
	 * row's data and refreshes both the list and the best-price summary of mainDialog.
	 */
	private class CotacaoConcorrenteAdapter extends ArrayAdapter<Cotacao.CotacaoItem.CotacaoItemDados> {
		Cotacao.CotacaoItem oCotacaoItem;
		Dialog mainDialog;
        
        public CotacaoConcorrenteAdapter(Context context, Dialog dialog, int textViewResourceId, Cotacao.CotacaoItem cotacaoItem, List<Cotacao.CotacaoItem.CotacaoItemDados> items) {
            super(context, textViewResourceId, items);
            
            mainDialog = dialog;
            oCotacaoItem = cotacaoItem;
            
        }
      
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.pedido_tabela_cotacao_row, null);
            }
            
            // Convert views are reused, so every text and the click handler are set again for the
            // current position.
            final Cotacao.CotacaoItem.CotacaoItemDados oDadosCotacao = getItem(position);
            
            TextView txtConcorrente = (TextView)v.findViewById(R.id.textViewConcorrente);
            TextView txtPreco = (TextView)v.findViewById(R.id.textViewPreco);
            TextView txtDiferenca = (TextView)v.findViewById(R.id.textViewDiferenca);

            txtConcorrente.setText(oDadosCotacao.getConcorrente().getNome());
            txtPreco.setText(numFormatDecimals.format(oDadosCotacao.getPreco()));
            
            // A price of 0 shows "---" instead of a difference. Otherwise the difference is
            // relative to the table price: 11.00 against 10.00 shows about 10%.
            if (oDadosCotacao.getPreco() == 0)
            	txtDiferenca.setText("---");
            else {
	            double vPercDif = (oDadosCotacao.getPreco() - oProduto.getPrecoTabela()) / oProduto.getPrecoTabela();
	            txtDiferenca.setText(numFormatDecimals.format(vPercDif * 100)+"%");
            }
            
            // Each tap builds a new value dialog bound to this row's data object through the final
            // local.
            v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dlgCotacaoConcorrentesValor = new Dialog(oCurrentActivity);
					dlgCotacaoConcorrentesValor.setContentView(R.layout.pedido_tabela_cotacao_valor);
					dlgCotacaoConcorrentesValor.setTitle("Informe o Valor Praticado");
					
					final LinearLayout linearLayoutMain = (LinearLayout) dlgCotacaoConcorrentesValor.findViewById(R.id.linearLayoutMain);
					final TextView txtProduto = (TextView) dlgCotacaoConcorrentesValor.findViewById(R.id.txtProdutoSelecionado);
					final TextView txtConcorrente = (TextView) dlgCotacaoConcorrentesValor.findViewById(R.id.txtConcorrente);
					final EditText txtValor = (EditText) dlgCotacaoConcorrentesValor.findViewById(R.id.editTextPreco);
					final EditText txtObservacao = (EditText) dlgCotacaoConcorrentesValor.findViewById(R.id.editTextObservacao);
					
					txtProduto.setText(String.format("%,d - %s, %s",  oProduto.getCodigo(),  oProduto.getDescricao(), oProduto.getEmbalagemSelecionada().getEmbalagem()));
					txtConcorrente.setText(oDadosCotacao.getConcorrente().getNome());
					txtValor.setText(oDecimalFormat.format(oDadosCotacao.getPreco()));
					
					if (oDadosCotacao.getObservacao() != null)
						txtObservacao.setText(oDadosCotacao.getObservacao());		
					
					// On focus loss an empty field becomes 0 and any other text is reformatted
					// with oDecimalFormat. For example, "3.5" becomes "3.50" with two decimals.
					txtValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (!hasFocus && txtValor.getText().length() == 0.0)
								txtValor.setText(oDecimalFormat.format(0));
							else if (!hasFocus)
								txtValor.setText(oDecimalFormat.format(Double.parseDouble(txtValor.getText().toString())));					
						}
					});
							
					Button btnOk = (Button) dlgCotacaoConcorrentesValor.findViewById(R.id.buttonOk);
					Button btnCancelar = (Button) dlgCotacaoConcorrentesValor.findViewById(R.id.buttonCancelar);
					
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Empty text saves as 0. The parsed price and the note go into the row
							// data before the dialog closes.
							if (txtValor.getText().toString().length() == 0)
								txtValor.setText(oDecimalFormat.format(0));
							
							oDadosCotacao.setPreco(Double.parseDouble(txtValor.getText().toString()));
							oDadosCotacao.setObservacao(txtObservacao.getText().toString());
							dlgCotacaoConcorrentesValor.dismiss();
							
							// Refreshes the rows first and then the summary, because the summary
							// reads the same edited list.
							CotacaoConcorrenteAdapter.this.notifyDataSetChanged();
					        CotacaoCalcularMelhorPreco(mainDialog, oCotacaoItem);							
						}
					});
					
					btnCancelar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlgCotacaoConcorrentesValor.dismiss();							
						}						
					});
					
					linearLayoutMain.requestFocus();
					dlgCotacaoConcorrentesValor.show();
				}      
            });
                
            return v;
        }          
	}	
	
	//Executa o processamento em segundo plano e repassa o resultado para o OnPostExecuteListener
	private static class ExecuteProcess extends AsyncTask<Object, Object, Object> {
		/**
		 * Process IDs chosen in the constructor. The taxes route applies packaging and frios
		 * factors before running the same data calculation as EXECUTE_CALCULO_DADOS.
		 */
		public static final int EXECUTE_CALCULO_IMPOSTOS = 1;
		public static final int EXECUTE_CALCULO_DADOS = 2;
		
		/**
		 * Stays −1 only if the constructor is bypassed. An ID that matches neither constant makes
		 * doInBackground return null.
		 */
		private int vExecuteProcess = -1;
		private String vMensagem = "Executanto. Aguarde...";
		
		private OnPostExecuteListener onPostExecuteListener;
		private Activity oActivity;
		
		public ExecuteProcess(Activity pActivity, String pMensagem, int pExecuteProcess) {
			this.vExecuteProcess = pExecuteProcess;
			this.vMensagem = pMensagem;
			this.oActivity = pActivity;
		}
		
		public OnPostExecuteListener getOnPostExecuteListener() {
			return this.onPostExecuteListener;
		}
		
		public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
			this.onPostExecuteListener = onPostExecuteListener;
		}
		
		/**
		 * Android runs this on the UI thread before doInBackground, so the progress dialog is up
		 * during the whole calculation.
		 */
		@Override
		public void onPreExecute() {
			App.ProgressDialogShow((Activity) oActivity, vMensagem);
		}

		///Primeiro ele executa tudo que tiver aqui dentro
		@Override
		protected Object doInBackground(Object... objects) {	
			// Any exception is returned as the result instead of thrown, so onPostExecute can tell
			// failures from products with instanceof.
			Object retorno = null;
			try {			
				switch (this.vExecuteProcess) {
					case EXECUTE_CALCULO_IMPOSTOS:
						//Recebe parametros como se estivesse chamando a função diretamente, com o tipo Object...					
						calcularImpostosProduto((Pedido) objects[0], (Produto) objects[1]);	
						//Retorna o objeto que deve ser trabalhado no onPostExecute
						retorno = objects[1];
						break;
					case EXECUTE_CALCULO_DADOS:
						//Recebe parametros como se estivesse chamando a função diretamente, com o tipo Object...	
						calcularDadosProduto((Pedido) objects[0], (Produto) objects[1]);						
						//Retorna o objeto que deve ser trabalhado no onPostExecute
						retorno = objects[1];
						break;
				}	
			} catch (Exception e) {
				retorno = e; 
			}
			
			return retorno;			
		}	
		
		///Depois trabalha aqui em cima das alterações, completando ou não a função
		///Não importa como mantenha esta função, ela vai enviar para o OnPostExecuteListener do objeto
		@Override			
		public void onPostExecute(Object result) {
			// Closes the progress dialog first on both paths. A failure shows an alert and never
			// reaches the listener.
			App.ProgressDialogDimiss((Activity) oActivity);
			if (result instanceof Exception) {	
				App.showSimpleAlert(oActivity, "Erro", ((Exception)result).getMessage());
			} else {
				if (this.getOnPostExecuteListener() != null) 
					this.getOnPostExecuteListener().onPostExecute(result);
			}
		} 
		
		/**
		 * Applies the selected packaging's factors and the frios factor to the product, disposing
		 * the BLL in finally, then runs the normal data calculation on it.
		 */
		private void calcularImpostosProduto(Pedido pPedido, Produto pProduto) throws BLLGeneralException {
			Log.v("PESA_ExecuteProcess", "EXECUTE_CALCULO_IMPOSTOS");
			
			///Cria o objeto para ser utilizado para fazer o cálculo
			Produtos oProdutosBLL = new Produtos();
			
			try {
			Log.v("PESALES_BLL", "Aplicação do fator de embalagem"); 
			oProdutosBLL.AplicarFatorEmbalagem(pProduto, pProduto.getEmbalagemSelecionada().getFator(), pProduto.getEmbalagemSelecionada().getFatorPreco(), true, true);      
            Log.v("PESALES_BLL", "Concluido");
            
            Log.v("PESALES_BLL", "Aplicação do fator frios");
            oProdutosBLL.AplicarFatorFrios(pProduto);
            Log.v("PESALES_BLL", "Concluido");
            
			} finally {
            ///Libera o objeto depois de utilizar por completo
            oProdutosBLL.Dispose();
			}
            
            this.calcularDadosProduto(pPedido, pProduto);
		}
		
		/**
		 * Runs CalcularDadosProduto on the given product in place. Any BLL exception propagates to
		 * doInBackground.
		 */
		private void calcularDadosProduto(Pedido pPedido, Produto pProduto) throws BLLGeneralException {
			Log.v("PESA_ExecuteProcess", "EXECUTE_CALCULO_DADOS");
			
			///Cria o objeto para ser utilizado para fazer o cálculo
			Produtos oProdutosBLL = new Produtos();       
			try {
			Log.v("PESALES_BLL", "Calculando dados do produto...");
			oProdutosBLL.CalcularDadosProduto(pPedido, pProduto);
			Log.v("PESALES_BLL", "Concluído!");
		
			} finally {
			///Libera o objeto depois de utilizar por completo
			oProdutosBLL.Dispose();
			}
		}
		
		///Esta função não roda em thread diferente do UI
		public static interface OnPostExecuteListener {
			/**
			 * Receives the Produto passed as the second execute argument. Exceptions never reach
			 * it, and it gets null if the process ID matched neither constant.
			 */
			public void onPostExecute(Object result);			
		}
	}
	
	//Adapter para controlar os produtos filhos no grid
	private class ProdutosFilhosAdapter extends ArrayAdapter<Produto.ProdutoFilho> {
		/**
		 * Rows for the child products of a grid sale. Each row's quantity input writes straight
		 * into its ProdutoFilho, and ProcessarProdutosFilhos later adds up those quantities.
		 */
		private int textViewResourceId;
		LayoutInflater vi = (LayoutInflater)oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public ProdutosFilhosAdapter(Context context, int textViewResourceId, Produto pProduto) {
			super(context, textViewResourceId, pProduto.getFilhos());
			this.textViewResourceId = textViewResourceId;					
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {					
			// A new view is inflated on every call, so the text watcher and listeners added below
			// never pile up on a recycled row.
			final View view = vi.inflate(textViewResourceId, null);					
	
	            //Pegar o objeto da célula em seu respectivo campo na tela
            TextView txtCodigo = (TextView)view.findViewById(R.id.txtCodProduto);
            TextView txtDescricao = (TextView)view.findViewById(R.id.txtNomeProduto);               
            final EditText editTextQuantidade = (EditText)view.findViewById(R.id.editTextQuantidade);
            
            //Pega o Produto Filho correspondente a este objeto
            final Produto.ProdutoFilho oDadosProdutoFilho = getItem(position);

	            
            //Seta os labels com os valores corretos para o objeto current
            txtCodigo.setText(numFormat.format(oDadosProdutoFilho.getCodigo())); 
            txtDescricao.setText(oDadosProdutoFilho.getDescricao());                                
            editTextQuantidade.setText(Double.toString(oDadosProdutoFilho.getQuantidade()));
	            
            ///Seta a ação para quando a célula do grid for clicada, no caso vai focar nela para alterar a qtd
            view.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
		            editTextQuantidade.requestFocus();			
				}
			});
            
            ///Seta o listener para quando o texto for digitado
            editTextQuantidade.addTextChangedListener(new TextWatcher() {		
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				
				@Override
				public void afterTextChanged(Editable s) {
					// Empty text is reset to "0.0", which fires this watcher again and stores 0.
					// Text that does not parse is ignored, so the last valid quantity stays.
					if (s.length() == 0)
			            editTextQuantidade.setText(Double.toString(0));
					else{	            
						try {
							oDadosProdutoFilho.setQuantidade(Double.valueOf(s.toString()));
						} catch (NumberFormatException e) { }
					}
				}
			});
            
            //Seta o listener para receber o foco e seta o texto no EditText corretamente
            editTextQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				// On focus loss the text is replaced with the stored quantity, which discards any
				// unparsable input.
				public void onFocusChange(View v, boolean hasFocus) {
					//Se saiu do elemento
					if (!hasFocus) 
						((EditText) v).setText(Double.toString(oDadosProdutoFilho.getQuantidade()));	
				}
			});
            
        	return view;
		}
	}

	//Salvar o produto e os produtos vinculados
	private class SalvarProduto {
		//Isso é atribuido ao ID dos parametros da função Processar
		private static final int //Constantes combinadas por operadores bit a bit
			SAVE_CHECK_TV11 = 1,
			SAVE_CHECK_PRODUTOS_FILHOS = 2;		
		
		/**
		 * Bit mask of steps already confirmed: 1 for the sale-type-11 choice and 2 for the child
		 * grid. Each Adicionar press creates a new instance, so the mask starts at 0 and moves to
		 * 1 and then 3 as Processar is called again.
		 */
		private int vCurrentSaveCheckOptions = 0;
		
		//Ser um salvamento simples ele não recebe nenhum parametro
		//No caso de um trabalho mais profundo na função, já espera que esteja recebendo o estado anterior corretamente
		//Isso quer dizer que se já validou alguma situação, não deve processar de novo, por isto ele validar o parametro current
		public void Processar(Integer... args) {
			// Each call to Processar runs one step and ends. The next step starts when that step's
			// dialog or its direct path calls Processar again with its bit.
			if (oProduto != null) {
				// Runs at every stage, so quantity and price are read from the inputs again each
				// time the flow moves forward.
				setDadosProduto(); //Atualiza o produto com os valores de dentro da tela				
			
				if (args != null && args.length > 0)
					vCurrentSaveCheckOptions = vCurrentSaveCheckOptions | args[0]; //Faz os auto check options - Bitwise OR				
				
				// Steps run in a fixed order: the sale-type-11 choice, then the child grid, then
				// the stock check and save.
				if ((vCurrentSaveCheckOptions & SAVE_CHECK_TV11) != SAVE_CHECK_TV11) {
					ProcessarTipoVenda11();
				}
				else{
					if ((vCurrentSaveCheckOptions & SAVE_CHECK_PRODUTOS_FILHOS) != SAVE_CHECK_PRODUTOS_FILHOS)
						ProcessarProdutosFilhos();
					else{
						
						// With the setting off, a quantity above available stock asks for
						// confirmation. For example, 12 requested against 10 in stock asks; 10
						// against 10 saves directly.
						if (vDesabilitaAlertaEstoque || !(oProduto.getEstoqueDisponivel() < oProduto.getQuantidadeEmbalagem())) {
							SalvaProdutoPedido();
						} else {
							AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
							dialog.setIcon(android.R.drawable.ic_dialog_info);
							dialog.setTitle("Adicionar Produto");
							dialog.setMessage(String.format("A quantidade informada ( %s ) excede a quantidade em estoque disponível ( %s ) para este produto. Deseja adicioná-lo mesmo assim?", oProduto.getQuantidadeEmbalagem(), oProduto.getEstoqueDisponivel()));  
							
							dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									SalvaProdutoPedido();
								}
							});
							
							// Refusing brings back the detail popup with focus on quantity, and
							// nothing is saved.
							dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ReabrirPopUp();
									editTextQuantidade.requestFocus();
								}
							});
							
							dialog.create().show();
						}
					}
				}		
			}
		}
		
		/**
		 * For sale type 11 the user must pick Enviar (operation 1) or Recolher (operation 2). Any
		 * other type moves straight to the next step.
		 */
		private void ProcessarTipoVenda11() {			
			if (App.getPedido().getTipoVenda().getCodigo() == 11) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setTitle("Venda com Troca - Operação a ser realizada");
				dialog.setMessage(String.format("Selecione abaixo o tipo de operação que deverá ser realizada para esse produto:\r\n\r\n%,d - %s",  oProduto.getCodigo(), oProduto.getDescricao()));  
				
				dialog.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						oProduto.setTipoOperacaoTroca(1);
						Processar(SAVE_CHECK_TV11);
				    }
				});
				
				dialog.setNegativeButton("Recolher", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						oProduto.setTipoOperacaoTroca(2);
						Processar(SAVE_CHECK_TV11);
				    }
				});
				
				dialog.create().show();			
			} else
				Processar(SAVE_CHECK_TV11);
		}	
		
		/**
		 * The grid dialog appears only when the filial sells by grid and the product has children.
		 * Otherwise the step passes immediately.
		 */
		private void ProcessarProdutosFilhos()	{
			//Verifica se utilizar a venda por grade e se existem produtos vinculados
			if (App.getPedido().getFilial().isUsaVendaPorGrade() && oProduto.getFilhos() != null) {
				final Dialog dlgProdutosFilhos = new Dialog(oCurrentActivity);
				dlgProdutosFilhos.setContentView(R.layout.pedido_tabela_detalhe_produtofilho);
				dlgProdutosFilhos.setTitle("Grade de Produtos");	
				dlgProdutosFilhos.setCancelable(false);
				
				//Adicionar o adapter com o grid
				final ProdutosFilhosAdapter oProdFilhoAdapter = new ProdutosFilhosAdapter(oCurrentActivity, R.layout.pedido_tabela_detalhe_produtofilho_row, oProduto);

				ListView listViewProdutosFilhos = (ListView)dlgProdutosFilhos.findViewById(R.id.listViewProdutosFilhos);
				listViewProdutosFilhos.setItemsCanFocus(true); ///*** SEM ISTO, N SE DA O FOCUS
				listViewProdutosFilhos.setAdapter(oProdFilhoAdapter); ///Adiciona o adapter com o list
				
				////Config do product selected
				final TextView txtProduto = (TextView) dlgProdutosFilhos.findViewById(R.id.txtProdutoPrincipal);
				txtProduto.setText(String.format("%,d - %s, %s",  oProduto.getCodigo(),  oProduto.getDescricao(), oProduto.getEmbalagemSelecionada().getEmbalagem()));
				
				//Verifica se a soma das quantidades é igual a que o usuário colocou
				Button oButtonSalvar = (Button) dlgProdutosFilhos.findViewById(R.id.buttonOk);
				oButtonSalvar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
	                		// The main quantity is read from the input, not from oProduto. For a
	                		// Recolher item the stored quantity is negated, but the input is not.
	                		double vQtdeProduto = Double.parseDouble(editTextQuantidade.getText().toString());
	                		double vQtdeProdFilhos = 0;
	                	
	                		for(Produto.ProdutoFilho item : oProduto.getFilhos()) {
	                			vQtdeProdFilhos += item.getQuantidade();	                		
	                		}
	                		
	                		// The children's quantities must add up exactly to the main quantity.
	                		// For example, 2 + 2 + 1 passes for 5, while 2 + 2 passes no further
	                		// and shows a warning.
	                		if (vQtdeProdFilhos != vQtdeProduto) {	        					
	        					AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
	        					dialog.setIcon(android.R.drawable.ic_dialog_info);
	        					dialog.setTitle("Atenção");
	        					dialog.setMessage(
	        											String.format(
	        							  				"A soma das quantidades do produto vinculado (%.2f unds) deve ser igual à quantidade informada para o produto principal (%.2f unds.)", 
	        							  				vQtdeProdFilhos,
	        							  				vQtdeProduto
	        											)
	        										);  

	        					dialog.setNeutralButton("OK", null);													
	        					dialog.create().show();        
	                		}
	                		else {
	                			dlgProdutosFilhos.dismiss();
	                			Processar(SAVE_CHECK_PRODUTOS_FILHOS);
	                		}
					}
				});
				
				// Cancelar closes the grid without calling Processar, so the save stops there.
				Button oButtonCancelar = (Button) dlgProdutosFilhos.findViewById(R.id.btnCancelar);
				oButtonCancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { dlgProdutosFilhos.dismiss(); }
				});
	
				dlgProdutosFilhos.show();
			}
			else
				Processar(SAVE_CHECK_PRODUTOS_FILHOS);
		}	
		
		/**
		 * Adds the item to the order on a new thread, then checks the order's alerts and shows
		 * feedback. Each failure type shows its message and offers to reopen the detail popup.
		 */
		private void SalvaProdutoPedido() {
			Thread thr = new Thread(new Runnable() {				
				public void run() {
					try {				
						Pedidos oPedidosBLL = new Pedidos();
						try {
							// A copy of the product is what goes into the order. The BLL object is
							// disposed even when the call throws.
							oPedidosBLL.AdicionarItemPedido(App.getPedido(), Produto.Copy(oProduto));
						} finally {
							oPedidosBLL.Dispose();
						}
						
						// The item's filial retira is remembered so AbrirProduto can preset it on
						// the next product.
						if (oProduto.getFilialRetira() != null)
							vLastFilialRetira = oProduto.getFilialRetira();
						
						// Counts the order's alerts of each kind after the item is added. The
						// codes are doubles, so they are compared against 3.0 and 3.1.
						int vAlertasLimCred = 0;
						int vAlertasSaldoCC = 0;
						
						//Códigos de alerta: 3.0 limite de crédito excedido, 3.1 saldo de conta corrente insuficiente
						for (Pedido.AlertasPedido oAlerta : App.getPedido().getAlertas()) {
							if (oAlerta.getCodigo() == 3.0)
								vAlertasLimCred++;
							else if (oAlerta.getCodigo() == 3.1)
								vAlertasSaldoCC++;
						}
						
						// Warns only on the change from no alert to alert. For example, two saves
						// in a row over the limit warn once, a save without the alert clears the
						// flag, and the next save over the limit warns again.
						if (!vAlertaLimiteCredito && vAlertasLimCred > 0) {
							vAlertaLimiteCredito = true;
							oCurrentActivity.runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
									dialog.setIcon(android.R.drawable.ic_dialog_alert);
									dialog.setTitle("Atenção");
									dialog.setMessage("Limite de crédito do cliente excedido.");  
									dialog.setNeutralButton("OK", null);
									
									dialog.create().show();	
									editTextQuantidade.requestFocus();
								}
							});
						} else if (vAlertaLimiteCredito && vAlertasLimCred == 0)
							vAlertaLimiteCredito = false;
						
						if (!vAlertaSaldoCCInsuficiente && vAlertasSaldoCC > 0) {
							vAlertaSaldoCCInsuficiente = true;
							oCurrentActivity.runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
									dialog.setIcon(android.R.drawable.ic_dialog_alert);
									dialog.setTitle("Atenção");
									dialog.setMessage("O Saldo da Conta Corrente é insuficiente");  
									dialog.setNeutralButton("OK", null);
									
									dialog.create().show();	
									editTextQuantidade.requestFocus();
								}
							});
						} else if (vAlertaSaldoCCInsuficiente && vAlertasSaldoCC == 0)
							vAlertaSaldoCCInsuficiente = false;
						
						// The toast text depends on whether the product was already in the order:
						// "alterado" or "inserido".
						oCurrentActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (!vDesabilitaToastProduto)
									Toast.makeText(oCurrentActivity.getApplicationContext(), String.format(new StringBuilder().append("Produto %,d ").append( oProduto.isPreviamenteInseridoPedido() ? "alterado" : "inserido" ).append(" com sucesso").toString(), oProduto.getCodigo()), Toast.LENGTH_SHORT).show();
							}
						});
					}
					catch (final OrderPriceException ex) { //Quando a variação do valor excede o permitido
						// A price error reopens the popup on OK and moves focus to the price
						// input.
						oCurrentActivity.runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
									dialog.setIcon(android.R.drawable.ic_dialog_alert);
									dialog.setTitle("Erro");
									dialog.setMessage(ex.getMessage());  
									dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											ReabrirPopUp();
									    }
									});
									
									dialog.create().show();	
									editTextValor.requestFocus();
							}
						});				
					}
					catch (final OrderQuantityException ex) { //Quando a variação da quantidade excede o permitido
						// A quantity error does the same but focuses the quantity input.
						oCurrentActivity.runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
								dialog.setIcon(android.R.drawable.ic_dialog_alert);
								dialog.setTitle("Erro");
								dialog.setMessage(ex.getMessage());  
								dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ReabrirPopUp();
								    }
								});
								
								dialog.create().show();
								editTextQuantidade.requestFocus();
							}
						});				
					}
					catch (final OrderGeneralException ex) { //Quando possui problemas com o pedido
						// General order and BLL errors reopen the popup without moving focus.
						oCurrentActivity.runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
								dialog.setIcon(android.R.drawable.ic_dialog_alert);
								dialog.setTitle("Erro");
								dialog.setMessage(ex.getMessage());  
								dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ReabrirPopUp();
								    }
								});
								
								dialog.create().show();
							}
						});				
					}									
					catch (final BLLGeneralException ex) {
						oCurrentActivity.runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
								dialog.setIcon(android.R.drawable.ic_dialog_alert);
								dialog.setTitle("Erro");
								dialog.setMessage(ex.getMessage());  
								dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ReabrirPopUp();
								    }
								});							
								dialog.create().show();

							}
						});				
					}					
            		catch(final NumberFormatException ex)
					{
						// For input that fails to parse, pressing OK sends a handled-exception
						// report and reopens the popup. The extraData map built there is not
						// passed to the report call.
						oCurrentActivity.runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
								dialog.setIcon(android.R.drawable.ic_dialog_alert);
								dialog.setTitle("Erro");
								dialog.setMessage("Valor de entrada inválido. Verifique as informações digitadas e tente novamente."); 
								dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Map<String,String> extraData = new HashMap<String, String>();
										extraData.put("Cod_Produto", Integer.toString(oProduto.getCodigo()));
										extraData.put("Field_Qtde", editTextQuantidade.getText().toString());
										extraData.put("Field_Desc", editTextDesconto.getText().toString());
										extraData.put("Field_Valor", editTextValor.getText().toString());
										extraData.put("Field_ValorUn", editTextValorUnidadeOuTotal.getText().toString());
										
										BugSenseHandler.sendExceptionMessage("PEDIDOUTILS", "PESALES_HANDLED_ADDPRODUTO", ex);
										ReabrirPopUp();
								    }
								});
								
								dialog.create().show();
								
							}
						});
					}
				}
			});
			
			thr.start();
		}
		
		/**
		 * Copies the typed quantity and price into oProduto. Text that fails to parse leaves 0.0.
		 */
		private void setDadosProduto() {
			if (oProduto != null) {
				double vQuantidade = 0.0;				
				try { vQuantidade = Double.parseDouble(editTextQuantidade.getText().toString()); }
				catch (NumberFormatException e) { }
				
				double vValor = 0.0;
				
				// If the price input carries a tag whose text equals what is shown, the product's
				// current PrecoVenda is kept instead of the parsed text.
				try { 
					if (editTextValor.getTag() != null && editTextValor.getText().toString().equals(editTextValor.getTag().toString())){
						vValor = oProduto.getPrecoVenda();
					}
					else
						vValor = Double.parseDouble(editTextValor.getText().toString()); 
				}
				catch (NumberFormatException e) { }			
				
				
				oProduto.setQuantidade(vQuantidade);
				oProduto.setPrecoVenda(vValor);
				
				// A Recolher item under sale type 11 is stored with a negative quantity. Because
				// the value is read again from the input on every call, the sign never flips
				// twice.
				if (App.getPedido().getTipoVenda().getCodigo() == 11 && oProduto.getTipoOperacaoTroca() == 2)
					oProduto.setQuantidade(oProduto.getQuantidade() * -1);
			}
		}
	}
	
	/**
	 * Radio list of discount campaigns with an optional "[NENHUMA]" row. The selection is kept in
	 * oCampanhaSelecionada, and getView treats a campaign with code 0 as the "none" row.
	 */
	private class CampanhaDescontoAdapter extends ArrayAdapter<Produto.PoliticasComerciaisProduto.CampanhaDesconto> {
		Produto.PoliticasComerciaisProduto.CampanhaDesconto oCampanhaSelecionada;
		
		public CampanhaDescontoAdapter(Context context, int textViewResourceId, List<Produto.PoliticasComerciaisProduto.CampanhaDesconto> items) {
			super(context, textViewResourceId, items);
			
			//Inclui a opção "[NENHUMA]" no início da lista
			if (items.size() != 0 && items.get(0).getCodigo() != 0) {
				// CampanhaDesconto is an inner class, so the placeholder is created through new
				// enclosing Produto and PoliticasComerciaisProduto instances.
				Produto.PoliticasComerciaisProduto.CampanhaDesconto oCampanhaDesconto = new Produto().new PoliticasComerciaisProduto().new CampanhaDesconto();
				oCampanhaDesconto.setDescricao("[NENHUMA]");
	            
	            // The placeholder is inserted only when the list is non-empty and its first item
	            // is not already a code-0 entry, so reopening with the same list does not add a
	            // second one.
	            items.add(0, oCampanhaDesconto);
			}
			
			// Starts from the campaign currently stored on the product, so the row already applied
			// shows as checked.
			this.oCampanhaSelecionada = oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto();
		}

		/**
		 * Both null and a code-0 selection return null, so picking "[NENHUMA]" clears the
		 * campaign.
		 */
		public Produto.PoliticasComerciaisProduto.CampanhaDesconto getSelectedCampanhaDesconto() {
			return (oCampanhaSelecionada != null && oCampanhaSelecionada.getCodigo() != 0) ? oCampanhaSelecionada : null;
		}
		
		@SuppressLint("DefaultLocale")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.pedido_tabela_detalhe_campanha_desconto_row, null);
            }
            
            final Produto.PoliticasComerciaisProduto.CampanhaDesconto oCampanhaDesconto = getItem(position);
            
            RelativeLayout rLayoutNenhuma = (RelativeLayout)v.findViewById(R.id.layoutCampDesc_Nenhuma);
            RelativeLayout rLayoutAlguma = (RelativeLayout)v.findViewById(R.id.layoutCampDesc_Alguma);
            
            // The code-0 row shows only the "none" layout and is checked when nothing is selected.
            if (oCampanhaDesconto.getCodigo() == 0) {
            	rLayoutNenhuma .setVisibility(View.VISIBLE);
            	rLayoutAlguma.setVisibility(View.GONE);
            	
            	RadioButton oRadioButton = (RadioButton)rLayoutNenhuma.findViewById(R.id.radioButton);
            	oRadioButton.setChecked(this.oCampanhaSelecionada == null);
            	
            	v.setOnClickListener(new View.OnClickListener() {
                	public void onClick(View v) {
                		setCampanhaSelecionada(null, true);
                    }
                });            	
            } else {
            	rLayoutNenhuma .setVisibility(View.GONE);
            	rLayoutAlguma.setVisibility(View.VISIBLE);

            	RadioButton oRadioButton = (RadioButton)rLayoutAlguma.findViewById(R.id.radioButton);

            	TextView txtCodigoCamp = (TextView)v.findViewById(R.id.textViewCodCampanha);
            	TextView txtNomeCamp = (TextView)v.findViewById(R.id.textViewCampanha);
            	TextView txtPeriodo = (TextView)v.findViewById(R.id.textViewPeriodo);
            	TextView txtPercDesc = (TextView)v.findViewById(R.id.textViewPercDesc);
            	TextView txtQtde = (TextView)v.findViewById(R.id.textViewQtde);
            	
            	txtCodigoCamp.setText(numFormat.format(oCampanhaDesconto.getCodigo()));
            	txtNomeCamp.setText(oCampanhaDesconto.getDescricao());
            	txtPeriodo.setText(String.format("De %s a %s", dtFormatShortNone.format(oCampanhaDesconto.getDataInicio()), dtFormatShortNone.format(oCampanhaDesconto.getDataTermino())));
            	txtPercDesc.setText(numFormatDecimals.format(oCampanhaDesconto.getPercDesconto() * 100)+"%");
            	
            	// Campaigns of type "MQT" show only the minimum quantity. All others show a
            	// minimum-to-maximum range.
            	if (oCampanhaDesconto.getTipoCampanha().equals("MQT"))
            		txtQtde.setText(numFormatDecimals.format(oCampanhaDesconto.getQtMinima()));
            	else
            		txtQtde.setText(String.format("De %s à %s unds", numFormatDecimals.format(oCampanhaDesconto.getQtMinima()), numFormatDecimals.format(oCampanhaDesconto.getQtMaxima())));
            	
            	// A row is checked only when both the campaign code and the product code match the
            	// selection.
            	oRadioButton.setChecked((this.oCampanhaSelecionada != null && this.oCampanhaSelecionada.getCodigo() == oCampanhaDesconto.getCodigo() && this.oCampanhaSelecionada.getCodigoProduto() == oCampanhaDesconto.getCodigoProduto()));
            	
            	v.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v) {
	            		setCampanhaSelecionada(oCampanhaDesconto, true);
	                }
                });
            }
                
			return v;
        }	
		
		/**
		 * Refreshing the list after a change moves the check mark, so only one radio button stays
		 * checked.
		 */
		private void setCampanhaSelecionada(Produto.PoliticasComerciaisProduto.CampanhaDesconto pCampanhaSelecionada, Boolean pNotifyChanged) {
			this.oCampanhaSelecionada = pCampanhaSelecionada;
			
			if (pNotifyChanged)
				notifyDataSetChanged();
		}
	}	
}
