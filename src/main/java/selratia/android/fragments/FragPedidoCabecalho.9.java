package selratia.android.fragments;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.TiposVenda;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Garantia;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.FragAba;

public class FragPedidoCabecalho extends FragAba implements IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8 {
	public ImageButton btnTipoBonif;
	public EditText editTextNumeroPedidoTv7;
	public LinearLayout layoutNumeroPedidoTv7;
	public Pedido pedido;
	public RadioGroup rgVendaAssistida;
	public Spinner spinnerCobranca;
	public Spinner spinnerFilial;
	public Spinner spinnerFilialNF;
	public Spinner spinnerPlanoPagto;
	public Spinner spinnerTipoVenda;
	public TextView tvVendaAssistida;
	public boolean isProcessouTipoBonificacao = false;

	/**
	 * Runs one header change per execution. The first parameter picks the changed spinner (0
	 * filial, 1 tipo de venda, 8 filial NF, 2 plano, 3 cobrança); for 2 a second parameter is also
	 * required.
	 */
	public class ProcessaAtualizacaoSpinner extends AsyncTask<Integer, String, Boolean> {

		public Cobranca oCobrancaSelected;
		public Filial oFilialNFSelected;
		public Filial oFilialSelected;
		public PlanoPagamento oPlanoPgtoSelected;
		public ProgressDialog oProgressDialog;
		public TipoVenda oTipoVendaSelected;
		/**
		 * Bit flags for the spinners to reload in onPostExecute: 1 and 2 reload spinner 0, 4
		 * reloads spinner 1 plus data, 8 reloads spinner 2, 16 reloads spinner 3.
		 */
		public int vSpinnersToUpdate = 0;
		public String vErrorMessage = null;
		public String vConfirmMessage = null;
		public Integer paramUpdated = null;

		/**
		 * Captures the current selections on the UI thread so doInBackground works only on this
		 * snapshot.
		 */
		@Override
		public void onPreExecute() {
			oFilialSelected = (Filial) spinnerFilial.getSelectedItem();
			oFilialNFSelected = (Filial) spinnerFilialNF.getSelectedItem();
			oTipoVendaSelected = (TipoVenda) spinnerTipoVenda.getSelectedItem();
			oPlanoPgtoSelected = (PlanoPagamento) spinnerPlanoPagto.getSelectedItem();
			oCobrancaSelected = (Cobranca) spinnerCobranca.getSelectedItem();
		}

		@Override
		public void onPostExecute(Boolean result) {
			fecharProgressDialog();

			// se informou os parâmetros, exibe a dialog
			if (this.vErrorMessage != null || this.vConfirmMessage != null) {
				AlertDialog.Builder oAlertDialogBuilder = new AlertDialog.Builder(getActivity());

				// A confirmation takes precedence over an error when both are set; only the error
				// dialog's OK runs reset.
				if (this.vConfirmMessage != null) {
					oAlertDialogBuilder.setTitle("Confirmação");
					oAlertDialogBuilder.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_circulo_info));
					oAlertDialogBuilder.setMessage(this.vConfirmMessage);
					oAlertDialogBuilder.setNeutralButton("OK", null);
				} else {
					oAlertDialogBuilder.setTitle("Alerta");
					oAlertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
					oAlertDialogBuilder.setMessage(this.vErrorMessage);
					oAlertDialogBuilder.setNeutralButton("OK", reset(this.vErrorMessage));
				}

				oAlertDialogBuilder.create().show();

			}
			FragPedidoCabecalho.this.carregaDadosCartaoCredito();
			// Filial and filial NF changes both reload the same spinner.
			if ((this.vSpinnersToUpdate & 1) != 0 || (this.vSpinnersToUpdate & 2) != 0)
				AtualizarSpinner(0);

			if ((this.vSpinnersToUpdate & 4) != 0) {
				AtualizarSpinner(1);
				atualizarDados();
			}

			if ((this.vSpinnersToUpdate & 8) != 0)
				AtualizarSpinner(2);

			if ((this.vSpinnersToUpdate & 16) != 0)
				AtualizarSpinner(3);

			// tipo de venda 8: exibe o número do pedido de entrega futura
			if (pedido.getTipoVenda().getCodigo() == 8) {
				editTextNumeroPedidoTv7.setVisibility(View.VISIBLE);
				layoutNumeroPedidoTv7.setVisibility(View.VISIBLE);
				
				if(pedido.getNumPedidoTV7() != null)  {
					editTextNumeroPedidoTv7.setText(String.valueOf(pedido.getNumPedidoTV7()));
				}
				
				// The listener is set again on every run. Only ACTION_DOWN is consumed; the picker
				// opens only while the order has no items.
				editTextNumeroPedidoTv7.setOnTouchListener(new View.OnTouchListener () {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) {
							 if (pedido.getListProdutoBase().size() == 0) {
								 DialogEntregaFutura dialogEntregaFutura = new DialogEntregaFutura();
								 Bundle arguments = new Bundle();
								 arguments.putSerializable("cliente", pedido.getCliente());
								 dialogEntregaFutura.setArguments(arguments);
								 dialogEntregaFutura.setTargetFragment(FragPedidoCabecalho.this, 1);
								 dialogEntregaFutura.show(getFragmentManager(), "DialogEntregaFutura");
							 } else {
								 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								 builder.setTitle("Venda Simples Entrega");
								 builder.setIconAttribute(android.R.attr.alertDialogIcon);
								 builder.setMessage("Impossível alterar o número do pedido Entrega Futura em um pedido Simples Entrega que já possuí itens inseridos.");
								 builder.setNeutralButton("Ok", null);
								 builder.create().show();
							 }
						 
							return true;
						}
						return false;
					}
					
				});
				
				if (FragPedidoCabecalho.this.pedido != null && FragPedidoCabecalho.this.pedido.getTipoVenda().getCodigo() == 8) {
					if (FragPedidoCabecalho.this.pedido.getListProdutoBase().size() > 0) {
						editTextNumeroPedidoTv7.setEnabled(false);
					} else {
						editTextNumeroPedidoTv7.setEnabled(true);
					}
				}
			} else {
				editTextNumeroPedidoTv7.setVisibility(View.GONE);
				layoutNumeroPedidoTv7.setVisibility(View.GONE);
				editTextNumeroPedidoTv7.setText("");
				pedido.setNumPedidoTV7(null);
			}

			// atualiza a visibilidade do botão de Bonificação
			if(pedido.getTipoVenda().isOnlyBonificacao() && !App.getUsuario().CheckIfAccessIsGranted(200, 32)){

				btnTipoBonif.setVisibility(View.VISIBLE);
				// Clicks the bonificação button once after a tipo de venda change, then clears the
				// flag so later refreshes do not click it again.
				if (isProcessouTipoBonificacao){
					if (pedido.getTipoVenda().isOnlyBonificacao()){
						btnTipoBonif.performClick();
						isProcessouTipoBonificacao = false;
					}
				}

			} else {
				btnTipoBonif.setVisibility(View.GONE);
				isProcessouTipoBonificacao = false;
			}
			
			boolean habilitaVendaAssistida = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITA_VENDA_ASSISTIDA", false);
			// Venda assistida applies only to tipo de venda 7 with the setting on; otherwise the
			// pedido value is cleared.
			if (pedido.getTipoVenda().getCodigo() == 7 && habilitaVendaAssistida) {
				tvVendaAssistida.setVisibility(View.VISIBLE);
				rgVendaAssistida.setVisibility(View.VISIBLE);
				addListenerOnRadio();
			} else {
				tvVendaAssistida.setVisibility(View.GONE);
				rgVendaAssistida.setVisibility(View.GONE);
				pedido.setVendaAssistida(null);
			}

            try {
                App.getPedido().getObservable().disparaNotificacaoDoObserver();
            } catch (Exception e) {}
		}

		@Override
		public void onProgressUpdate(String... values) {
			// The dialog is created on the first publishProgress and reused for later messages; it
			// cannot be cancelled by the user.
			if (oProgressDialog == null) {
				// sem activity, usa o contexto da aplicação
				oProgressDialog = new ProgressDialog(getActivity() != null ? getActivity() : App.getAppContext(), R.style.MyAlertDialogStyle);
					oProgressDialog.setCancelable(false);
					oProgressDialog.setMessage(String.format("%s", values[0]));
					oProgressDialog.show();
			}
			else
				oProgressDialog.setMessage(String.format("%s", values[0]));
		}

		@Override
		public void onCancelled() {
			fecharProgressDialog();
		}

		public final void fecharProgressDialog() {
			// Dismiss errors are ignored. The field is nulled so the next progress message creates
			// a new dialog.
			try {
				if (oProgressDialog != null)
					oProgressDialog.dismiss();
			} catch (Exception e) {

			}
			oProgressDialog = null;
		}

		@Override
		public Boolean doInBackground(Integer... arg0) {
			boolean success = false;
			paramUpdated = arg0[0];
			switch (paramUpdated) {
				case 0: // Filial
					success = ProcessSpinnerFilial();
					break;
				case 1: // Tipo de Venda
					// The result of the tipo de venda step is ignored; success comes from the
					// cobrança step.
					ProcessSpinnerTipoDeVenda();
					success = ProcessSpinnerCobranca();
					isProcessouTipoBonificacao = true;
					break;
				case 8: // Filial Entrega - Nota Fiscal
					success = ProcessSpinnerFilialNF();
					break;
				case 2: // Plano de Pagamento
					// Zero reloads plans and cobranças. Any other value is passed on for price
					// recalculation.
					if (arg0[1] == 0) {
						success = ProcessSpinnerPlanoPagamento();
						// After plans reload, the old cobrança may no longer be in the list, so a
						// cobrança with the same description is picked instead.
						if (!pedido.getCobrancasDisponiveis().contains(oCobrancaSelected)) {
							for (int i=0; i<pedido.getCobrancasDisponiveis().size(); i++) {
								if (pedido.getCobrancasDisponiveis().get(i).getDescricao().equals(oCobrancaSelected.getDescricao())) {
									oCobrancaSelected = pedido.getCobrancasDisponiveis().get(i);
									break;
								}
							}
						}
						success = ProcessSpinnerCobranca();
					} else {
						success = ProcessSpinnerPlanoPagamentoCalcularPrecos(arg0[1]);
					}
					validarParcelasPlanoPagamentoEhCartaoDePredito();
					break;
				case 3: // Cobrança
					success = ProcessSpinnerCobranca();
					break;
			}

			return success;
		}

		public final boolean ProcessSpinnerFilial() {
			Pedido pedido = App.getPedido();
			// All spinners are flagged before the early return, so they reload even when the
			// filial is unchanged.
			vSpinnersToUpdate = vSpinnersToUpdate | 1 | 4 | 16 | 8;
			Filial filial = pedido.getFilial();
			// Returns false when nothing changed. Otherwise it returns true, even when an error
			// message was set.
			if (oFilialSelected.getCodigo().equals(filial.getCodigo())) {
				pedido.setFilial(oFilialSelected);
				return false;
			}
			if (!pedido.isEmpty() && pedido.getOrcamento() != null && pedido.getOrcamento().getNumOrcamento() == null) {
				vErrorMessage = "A Filial não pode ser alterada quando existem itens no pedido.";
			} else {
				publishProgress("Alterando filial do pedido.\r\nAguarde...");
				Pedidos pedidos = new Pedidos();
				if (pedido.getOrcamento() == null) {
					pedidos.AlterarFilialPedido(pedido, oFilialSelected.getCodigo());
				} else if (pedido.getOrcamento().getNumOrcamento() == null) {
					pedidos.AlterarFilialPedido(pedido, oFilialSelected.getCodigo());
				}
				((ActPedido) getActivity()).filialAlterada(pedido.getFilial());
				pedido.isFilialAlterada(Boolean.TRUE);
				publishProgress("Carregando cobranças disponíveis.\r\nAguarde...");
				try {
					// Order matters: tipos de venda, then cobranças, then planos. Each choice is
					// copied back to the snapshot so later steps and the reload use the new
					// values.
					pedidos.carregarTiposDeVendaDisponiveis(pedido);
					pedidos.DefineTipoVendaPedido(pedido, null);
					oTipoVendaSelected = pedido.getTipoVenda();
					pedidos.carregarCobrancasDisponiveis(pedido);
					pedidos.DefinirCobrancaPedido(pedido, null);
					oCobrancaSelected = pedido.getCobranca();
					pedidos.CarregarPlanosPagamentoDisponiveis(pedido, new HashMap<>());
					pedidos.DefinirPlanoPagamentoPedido(pedido, null);
					oPlanoPgtoSelected = pedido.getPlanoPagamento();
				} catch (OrderGeneralException e) {
					e.printStackTrace();
					vErrorMessage = e.getMessage();
				} finally {
					// Always disposed, whether the reload succeeds or fails.
					pedidos.Dispose();
				}
			}
			return true;
		}

		public final boolean ProcessSpinnerFilialNF() {
			Pedido pedido = App.getPedido();
			vSpinnersToUpdate |= 2;
			Filial filialNF = pedido.getFilialNF();
			if (oFilialNFSelected.getCodigo().equals(filialNF.getCodigo())) {
				pedido.setFilialNF(oFilialNFSelected);
				return false;
			}
			if (!pedido.isEmpty()) {
				vErrorMessage = "A Filial de emissão de NF não pode ser alterada quando existirem itens no pedido.";
			} else {
				publishProgress("Alterando filial do pedido.\r\nAguarde...");
				Pedidos pedidos = new Pedidos();
				pedidos.AlterarFilialNFPedido(pedido, oFilialNFSelected.getCodigo());
				pedidos.Dispose();
			}
			return true;
		}

		public final boolean ProcessSpinnerTipoDeVenda() {
			// Makes App.getPedido() usable below when no order is registered yet.
			if (App.getPedido() == null) {
				App.setPedido(FragPedidoCabecalho.this.pedido);
			}
			TiposVenda tiposVenda = new TiposVenda();
			// The restriction setting is a nullable Boolean; null counts as off.
			if (FragPedidoCabecalho.this.pedido.getConfiguracoes().isValidaRestricaoTipovenda() != null
					&& FragPedidoCabecalho.this.pedido.getConfiguracoes().isValidaRestricaoTipovenda()) {
				FragPedidoCabecalho.this.pedido.setTiposVendaDisponiveis(tiposVenda.obterTiposDeVendaDisponiveisParaEsteUsuario(
						App.getPedido().getCliente(), App.getPedido().isBroker(), App.getPedido().getFilial().getCodigo()));
			}
			Pedido pedido = App.getPedido();
			vSpinnersToUpdate |= 4;
			TipoVenda tipoVenda = pedido.getTipoVenda();
			// Same code means no change, so only spinner 1 is reloaded.
			if (oTipoVendaSelected.getCodigo() == tipoVenda.getCodigo()) {
				return false;
			}
			vSpinnersToUpdate = vSpinnersToUpdate | 4 | 16;
			// Flags 4 and 16 are set before this check, so a refused change still reloads the
			// spinners with the previous values.
			if (!pedido.isEmpty()) {
				vErrorMessage = "O Tipo de Venda não pode ser alterado enquanto existirem itens no pedido.";
				return false;
			}
			Pedidos pedidos = new Pedidos();
			// tipo de venda 150: Garantia, exige motivos cadastrados
			if (oTipoVendaSelected.getCodigo() == 150) {
				List<Garantia.GarantiaMotivo> motivos = new ArrayList<>();
				motivos = pedidos.listarMotivosGarantia();
				if (motivos == null || motivos.size() == 0) {
					vErrorMessage = "Não é possível iniciar pedido do tipo Garantia sem o cadastro de motivos (MXSGARANTIAMOTIVOS) no servidor!";
					pedidos.Dispose();
					return false;
				}
			}
			try {
				pedidos.carregarTiposDeVendaDisponiveis(App.getPedido());
				pedidos.AlterarTipoVenda(pedido, oTipoVendaSelected, false);
				oCobrancaSelected = pedido.getCobranca();
				pedido.setPedidoGarantia(false);
				// Garantia is also detected by description, case-insensitive.
				if ("Garantia".equalsIgnoreCase(pedido.getTipoVenda().getDescricao())) {
					pedido.setPedidoGarantia(true);
				}
				if (getActivity() instanceof ActPedido) {
					((ActPedido) getActivity()).setReloadList(true);
				}
				// Spinner 2 is reloaded only after the type change succeeds.
				vSpinnersToUpdate |= 8;
			} catch (Exception e) {
				vErrorMessage = e.getMessage();
				return false;
			} finally {
				pedidos.Dispose();
			}
			return true;
		}
	}
}
