package selratia.android.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bugsense.trace.BugSenseHandler;
import java.util.HashMap;
import java.util.Map;

import selratia.android.App;
import selratia.android.BLL.MixIdealSugestao;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Produto;
import selratia.android.Entity.pedido.AlertasPedido;
import selratia.android.Events.OnClickConsumidorFinal;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderDiscountAuthorizationException;
import selratia.android.Exceptions.OrderNovoPedidoException;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogConsumidorFinal;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.interfaces.OnDimissDialog;

public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener,
		View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

	public OnDimissDialog mOnDimissDialog;
	public EditText editTextQuantidade;
	public EditText editTextDesconto;
	public EditText editTextValorUnidadeOuTotal;
	public EditText editTextValor;
	public Produto oProduto;
	public Activity oCurrentActivity;
	public Produto produtoPendenteDeAdicao;
	public boolean vAlertaLimiteVolumePedido;
	public boolean vAlertaLimitePesoPedido;

	public Boolean isModoEdit;
	public boolean vAlertaLimiteCredito = false;
	public boolean vAlertaSaldoCCInsuficiente = false;

	public String vLastFilialRetira = "";
	public String vLastFilialPedido = "";
	public boolean vDesabilitaToastProduto = false;

	public class SalvarProduto {

		public final void SalvaProdutoPedido() {
			// Cleared on every save attempt; only the "NOVO PEDIDO" and "Sim" buttons of the
			// new-order dialog set it back to true, just before SalvarPedido.
			App.getPedido().setIniciarNovoPedidoPessoaFisica(false);

			// A pending move-to-back request is taken over here and cleared on the utilities
			// object. From then on it belongs to this method. At most one alert dialog takes it
			// and runs it when closed. If no alert takes it, it runs at the end of the method.
			boolean fMoveTaskToBack = false;
			if (oCurrentActivity instanceof ActPedido) {
				if (((ActPedido)oCurrentActivity).getUtilitiesManipulacaoPedido().isMoveTaskToBack()) {
					((ActPedido)oCurrentActivity).getUtilitiesManipulacaoPedido().setMoveTaskToBack(false);
					fMoveTaskToBack = true;
				}
			}

			try {
				Pedidos mBLLPedidos = new Pedidos();
				// isModoEdit must be set before this call, since it is unboxed here. It is reset
				// to false only after validation succeeds. If validation throws, edit mode stays
				// on, so a retry from the discount-authorization dialog validates the item as an
				// edit again.
				if (isModoEdit) {
					produtoPendenteDeAdicao.setProdutoEmEdicao(true);
					mBLLPedidos.validarAdicionarItemPedido(
							App.getPedido(), produtoPendenteDeAdicao, false);
					isModoEdit = false;
				} else {
					produtoPendenteDeAdicao.setProdutoEmEdicao(false);
					mBLLPedidos.validarAdicionarItemPedido(
							App.getPedido(), produtoPendenteDeAdicao, false);
				}
				mBLLPedidos.Dispose();

				// Only the first item saved fixes the order's pickup branch; later items never
				// overwrite it.
				if (App.getPedido().getFilialRetiraInserida() == null) {
					App.getPedido().setFilialRetiraInserida(
							produtoPendenteDeAdicao.getFilialRetira());
				}
				if (produtoPendenteDeAdicao.getFilialRetira() != null) {
					vLastFilialRetira = produtoPendenteDeAdicao
							.getFilialRetira();
					vLastFilialPedido = produtoPendenteDeAdicao.getFilial();
				}
				vAlertaLimiteVolumePedido = false;
				vAlertaLimitePesoPedido = false;
				boolean existeAlertaCredito = false;
				boolean existeAlertaSaldoCCInsuficiente = false;
				// Alert codes handled: 3.0 credit limit, 3.1 insufficient current-account balance,
				// 22.0 order volume limit, 22.1 order weight limit. Other codes are ignored here.
				for (AlertasPedido alertaPedido : App.getPedido().getAlertas()) {
					if (alertaPedido.getCodigo() == 3.0) {
						existeAlertaCredito = true;
					} else if (alertaPedido.getCodigo() == 3.1) {
						existeAlertaSaldoCCInsuficiente = true;
					} else if (alertaPedido.getCodigo() == 22.0) {
						vAlertaLimiteVolumePedido = true;
					} else if (alertaPedido.getCodigo() == 22.1) {
						vAlertaLimitePesoPedido = true;
					}

				}

				// o primeiro alerta exibido assume o moveTaskToBack pendente
				boolean fAlertDialogUsed = false;
				if (!vAlertaLimiteCredito && existeAlertaCredito && !App.getPedido().isMostrouAlertaClienteSemCredito()) {
					vAlertaLimiteCredito = true;
					final boolean fMoveTaskToBackWhenFinished = fMoveTaskToBack;
					// The credit alert is checked first, so it has first claim on the pending
					// move-to-back.
					if (fMoveTaskToBack) {
						fMoveTaskToBack = false;
						fAlertDialogUsed = true;
					}
					// Dialogs and focus changes are posted to the UI thread, so they appear after
					// this method has returned.
					oCurrentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(
									oCurrentActivity);
							mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
							mBuilder.setTitle(oCurrentActivity
									.getString(R.string.atencao));
							mBuilder.setMessage("Limite de crédito do cliente excedido.");
							mBuilder.setNeutralButton("OK",
									fMoveTaskToBackWhenFinished ? SalvarProduto._$$Nest$mcreateMoveTaskToBackOnClickListener(SalvarProduto.this) : null);
							if (fMoveTaskToBackWhenFinished)
								mBuilder.setOnCancelListener(SalvarProduto._$$Nest$mcreateMoveTaskToBackCancelListener(SalvarProduto.this));
							mBuilder.create().show();
							editTextQuantidade.requestFocus();
							App.getPedido().setMostrouAlertaClienteSemCredito(true);
						}
					});
				} else if (vAlertaLimiteCredito && !existeAlertaCredito) {
					vAlertaLimiteCredito = false;
				}

				// The state flag is set even when no dialog is shown. A null policy, or a
				// quantity-discount policy using the RCA debit/credit base, therefore suppresses
				// this alert until a save without alert 3.1 resets it.
				if (!vAlertaSaldoCCInsuficiente && existeAlertaSaldoCCInsuficiente) {
					vAlertaSaldoCCInsuficiente = true;

					// so mostra o alerta de saldo insuficiente quando a politica de desconto por quantidade nao usa base de debito/credito do RCA
					if (oProduto.getPoliticasComerciais() != null){
						if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null){
							if (oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().isBaseDebCredRCA() == false){
								// If the credit dialog already took the move-to-back, this dialog
								// closes normally.
								final boolean fMoveTaskToBackWhenFinished = fMoveTaskToBack && !fAlertDialogUsed;
								if (fMoveTaskToBackWhenFinished) {
									fMoveTaskToBack = false;
									fAlertDialogUsed = true;
								}
								oCurrentActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder mBuilder = new AlertDialog.Builder(
												oCurrentActivity);
										mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
										mBuilder.setTitle(oCurrentActivity
												.getString(R.string.atencao));
										mBuilder.setMessage("O Saldo da Conta Corrente é insuficiente");
										mBuilder.setNeutralButton(
												"OK",
												fMoveTaskToBackWhenFinished ? SalvarProduto._$$Nest$mcreateMoveTaskToBackOnClickListener(SalvarProduto.this) : null);
										if (fMoveTaskToBackWhenFinished)
											mBuilder.setOnCancelListener(SalvarProduto._$$Nest$mcreateMoveTaskToBackCancelListener(SalvarProduto.this));
										mBuilder.create().show();
										editTextQuantidade.requestFocus();
									}
								});
							}					
						}
						
					}
					
				} else if (vAlertaSaldoCCInsuficiente && !existeAlertaSaldoCCInsuficiente) {
					vAlertaSaldoCCInsuficiente = false;
				}

				// Runs once validation has succeeded. Alert dialogs queued above are shown after
				// this callback.
				if (mOnDimissDialog != null)
					mOnDimissDialog.OnDimissDialog();

				// Deleting the mix suggestion runs only when the toast is enabled.
				if (!vDesabilitaToastProduto) {
					// exibir toast de sucesso e apagar sugestao do banco
					oCurrentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// "%,d" adds grouping separators by locale, e.g. 12345 becomes
							// "12,345" or "12.345".
							Toast.makeText(oCurrentActivity.getApplicationContext(), String.format("Produto %,d "
									+ (produtoPendenteDeAdicao.isPreviamenteInseridoPedido() ? "alterado" : "inserido")
									+ " com sucesso", produtoPendenteDeAdicao.getCodigo()), Toast.LENGTH_SHORT).show();

							MixIdealSugestao mMixIdealBLL = new MixIdealSugestao();
							selratia.android.Entity.MixIdealSugestao mMixIdealSugestao = mMixIdealBLL.buscar(
									String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()), 
									String.valueOf(App.getPedido().getNumRegiao()), 
									String.valueOf(App.getPedido().getCliente().getCodigo()), 
									String.valueOf(produtoPendenteDeAdicao.getCodigo()));
							if (mMixIdealSugestao != null) {
								mMixIdealBLL.delete(mMixIdealSugestao);
							}
							mMixIdealBLL.Dispose();
						}
					});
				}

				// Unlike the credit and balance alerts, this one appears on every save while alert
				// 22.0 or 22.1 is present. When both are present, the message names only the
				// volume limit.
				if (vAlertaLimiteVolumePedido
						|| vAlertaLimitePesoPedido) {
					// This alert gets the move-to-back only if neither earlier dialog took it.
					final boolean fMoveTaskToBackWhenFinished = fMoveTaskToBack && !fAlertDialogUsed;
					if (fMoveTaskToBackWhenFinished)
						fMoveTaskToBack = false;

					oCurrentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(
									oCurrentActivity);
							mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
							mBuilder.setTitle(oCurrentActivity
									.getString(R.string.atencao));
							mBuilder.setMessage(String
									.format((vAlertaLimiteVolumePedido ? "O volume"
											: "O peso")
											+ " do pedido é superior ao máximo permitido (%s). Faça outro pedido para continuar adicionando produtos.",
											String.valueOf(vAlertaLimiteVolumePedido ? App
													.getPedido()
													.getConfiguracoes()
													.getVolumeMaximoPedido()
													: App.getPedido()
															.getConfiguracoes()
															.getPesoMaximoPedido())));
							mBuilder.setNeutralButton("OK",
									fMoveTaskToBackWhenFinished ? SalvarProduto._$$Nest$mcreateMoveTaskToBackOnClickListener(SalvarProduto.this) : null);
							if (fMoveTaskToBackWhenFinished)
								mBuilder.setOnCancelListener(SalvarProduto._$$Nest$mcreateMoveTaskToBackCancelListener(SalvarProduto.this));
							mBuilder.create().show();
						}
					});
				}

				// This check sees only a request raised again during this save, because the
				// earlier one was cleared at the top.
				if (oCurrentActivity instanceof ActPedido) {
					if (((ActPedido)oCurrentActivity).getUtilitiesManipulacaoPedido().isMoveTaskToBack()) {
						oCurrentActivity.moveTaskToBack(true);
						((ActPedido)oCurrentActivity).getUtilitiesManipulacaoPedido().setMoveTaskToBack(false);
					}	
				}
			} catch (final BLLGeneralException ex) {

				oCurrentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								oCurrentActivity);
						mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
						mBuilder.setTitle("Atenção");
						String mMessage = ex.getMessage();

						mBuilder.setMessage(mMessage);

						if (ex instanceof OrderNovoPedidoException) {
							// The CPF option is offered only for client codes 1, 2 or 3. The
							// client must also be a final consumer with no final-consumer data
							// yet. Otherwise a plain yes/no new-order prompt appears.
							if ((App.getPedido().getCliente().getCodigo()==1 || App.getPedido().getCliente().getCodigo()==2 || App.getPedido().getCliente().getCodigo()==3) &&
									App.getPedido().getCliente().getConfiguracoes().isConsumidorFinal() && App.getPedido().getDadosConsumidorFinal() == null) {
								mBuilder.setPositiveButton("INFORMAR CPF",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												SalvarProduto._$$Nest$mcadastroConsumidorFinal(SalvarProduto.this);
											}
										});

								mBuilder.setNegativeButton("NOVO PEDIDO",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												App.getPedido().setIniciarNovoPedidoPessoaFisica(true);
												new UtilitiesManipulacaoPedido(
														oCurrentActivity)
														.SalvarPedido();
											}
										});

							} else {
								mBuilder.setPositiveButton("Sim",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												App.getPedido().setIniciarNovoPedidoPessoaFisica(true);
												new UtilitiesManipulacaoPedido(
														oCurrentActivity)
														.SalvarPedido();
											}
										});

								mBuilder.setNegativeButton("Não",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												App.getPedido().setIniciarNovoPedidoPessoaFisica(false);
												UtilitiesPedidoProdutos._$$Nest$mreabrirPopUp(UtilitiesPedidoProdutos.this);
											}
										});
							}
						} else if (ex instanceof OrderDiscountAuthorizationException) {

							// "Sim" marks the item as requesting price authorization and runs the
							// whole save again.
							mBuilder.setPositiveButton("Sim",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											produtoPendenteDeAdicao
													.setSolicitandoAutorizacaoPreco(true);
											SalvarProduto._$$Nest$mSalvaProdutoPedido(SalvarProduto.this);
										}
									});

							mBuilder.setNegativeButton("Não",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											UtilitiesPedidoProdutos._$$Nest$mreabrirPopUp(UtilitiesPedidoProdutos.this);
										}
									});

						} else {
							mBuilder.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											UtilitiesPedidoProdutos._$$Nest$mreabrirPopUp(UtilitiesPedidoProdutos.this);
										}
									});
						}

						AlertDialog alerta = mBuilder.create();
						alerta.show();
					}
				});
			} catch (NumberFormatException e) {
				oCurrentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								oCurrentActivity);
						mBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
						mBuilder.setTitle("Atenção");
						mBuilder.setMessage("Valor de entrada inválido. Verifique as informações digitadas e tente novamente.");
						mBuilder.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										Map<String, String> mMap = new HashMap<String, String>();

										mMap.put("Cod_Produto",
												Integer.toString(oProduto
														.getCodigo()));
										mMap.put("Field_Qtde",
												editTextQuantidade.getText()
														.toString());
										mMap.put("Field_Desc",
												editTextDesconto.getText()
														.toString());
										mMap.put("Field_Valor",
												editTextValor.getText()
														.toString());
										mMap.put("Field_ValorUn",
												editTextValorUnidadeOuTotal.getText()
														.toString());
										// The exception goes to BugSense before the product popup
										// is reopened.
										BugSenseHandler
												.sendExceptionMessage(
														"PEDIDOUTILS",
														"PESALES_HANDLED_ADDPRODUTO",
														e);

										UtilitiesPedidoProdutos._$$Nest$mreabrirPopUp(UtilitiesPedidoProdutos.this);
									}
								});

						AlertDialog alerta = mBuilder.create();
						alerta.show();
					}
				});
			}

			// Also reached after either catch block, so a pending move-to-back is carried out even
			// when an error dialog was queued.
			if (fMoveTaskToBack) {
				oCurrentActivity.moveTaskToBack(true);
			}
		}

		/**
		 * Not shown for guarantee orders. The dialog cannot be cancelled, so the user must pick
		 * one of its buttons.
		 */
		public final void cadastroConsumidorFinal() {
			if (!App.getPedido().isPedidoGarantia()) {
				DialogConsumidorFinal dcf = new DialogConsumidorFinal();
				dcf.setOnClickConsumidorFinal(new OnClickConsumidorFinal() {
					@Override
					public void onClickSalvarConsumidorFinal() {

					}

					@Override
					public void onClickCancelarConsumidorFinal() {

					}
				});
				dcf.setCancelable(false);
				dcf.show(((AppCompatActivity) oCurrentActivity).getSupportFragmentManager(), "dialog_consumidor_final");
			}

		}
	}

}
