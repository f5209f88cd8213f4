/*
 * Loads a client-grouped history of orders into a sectioned list with a pinned client header, plus
 * grand totals for the whole result. onCreate turns the intent extras into a Pedido filter,
 * optionally works out a business-hours warning message, then starts ObterDados. ObterDados
 * fetches the groups in the background, stores them in allPedidos and then creates or refreshes
 * SectionComposerAdapter. The adapter maps flat list positions onto those groups by adding up
 * group sizes. A tap loads the full order on a worker thread and opens its detail screen; a long
 * press offers duplication, gated by an access check and the business-hours message.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Validacoes;
import norvavan.android.Widgets.ListView.GroupingAdapter;
import norvavan.android.Widgets.ListView.GroupingListView;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Exceptions.BLLGeneralException;

public class ActConsultaHistoricoPedidosListagem extends Activity {

	GroupingListView oGrpListView;
	/**
	 * Stays null until the first ObterDados completion; onPostExecute uses that to decide between
	 * wiring the list view and just notifying it.
	 */
	SectionComposerAdapter adapter;
	/**
	 * Each entry pairs a header (client plus a double array, index 0 shown as order count and
	 * index 1 as value total) with that client's orders. List order defines section order and flat
	 * positions, and every adapter method reads it live, so it must be set before the adapter is
	 * created or notified.
	 */
	List<Pair<Pair<Cliente,double[]>,List<Pedido>>> allPedidos ;
	/**
	 * Read from configuration in onCreate; when false, the long press skips the business-hours
	 * check entirely.
	 */
	boolean vValidarHorarioComercial = false;
	/**
	 * An empty string means duplication is not blocked; it becomes non-empty only when the check
	 * is enabled and the current time falls outside both windows.
	 */
	String vMessageAlert = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.consulta_historico_pedidos_listagem);
		Bundle extras = getIntent().getExtras();
		
		// Filter is an inner class of Pedido, so it needs an enclosing Pedido instance to be
		// created.
		Pedido.Filter oFilter = new Pedido().new Filter();
		oFilter.setNomeCliente(extras.getString("NOME_CLIENTE"));
		oFilter.setVerificarFC(extras.getBoolean("VERIFICAR_FC"));
		oFilter.setNumRows(extras.getInt("NUM_ROWS"));
		oFilter.setPosicaoPedido(extras.getString("POS_PEDIDO"));
		
		// Optional extras are applied only when present, and the date range only when both ends
		// are supplied.
		if(extras.containsKey("NUM_PEDIDO")){
			oFilter.setCodigoPedido(extras.getInt("NUM_PEDIDO"));
		}
		
		if(extras.containsKey("DATA_INI") && extras.containsKey("DATA_FIM")){
			oFilter.setDataInicio( (Date) extras.get("DATA_INI") );
			oFilter.setDataFim( (Date) extras.get("DATA_FIM") );
		}

		//Obtem as configurações para validar o horário comercial
		vValidarHorarioComercial = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM", false);

		//Verifica se a venda está sendo realizada dentro do horário comercial
		if(vValidarHorarioComercial) {
			LocalDateTime oTimeNow;

			String vInicioManha = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM_IM", "0800");
			String vTerminoManha = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM_TM", "1200");
			String vInicioTarde = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM_IT", "1400");
			String vTerminoTarde = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_VENDA_FORA_HORARIO_COM_TT", "1800");

			// The time zone setting is optional; a null default selects the device-local time
			// branch below.
			String vBLK_CONN_PrimeiraConexao_TZ = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_PRIMEIRACONEXAO_TZ", null);

			//A configuração do fuso horário para a comparação de data não será obrigatória, se não
			// existir considerará a data/hora local
			if (vBLK_CONN_PrimeiraConexao_TZ != null) {
				// DateTimeZone.forID throws for an unknown zone id, and the catch then falls back
				// to device-local time.
				try {
					//Obtém data/hora conforme TZ definido na configuração
					oTimeNow = LocalDateTime.now(DateTimeZone.forID(vBLK_CONN_PrimeiraConexao_TZ));

					//Verifica se é horário de verão, se for irá adicionar mais uma hora
					if (Validacoes.isHorarioDeVerao ()) {
						// One hour is added on top of whatever offset the configured zone already
						// applies.
						oTimeNow = oTimeNow.plusHours(1);
					}
				} catch (Exception ex) {
					//Obtém hora local
					oTimeNow = LocalDateTime.now();
				}
			} else {
				//Obtém hora local
				oTimeNow = LocalDateTime.now();
			}

			// Both windows are built on the date of oTimeNow, so all four comparisons are
			// same-day.
			int vYear = oTimeNow.getYear();
			int vMonth = oTimeNow.getMonthOfYear();
			int vDay = oTimeNow.getDayOfMonth();

			// The HHmm pattern reads four digits, for example the default "0800" becomes 08:00.
			LocalTime oInicioManha = LocalTime.parse(vInicioManha, DateTimeFormat.forPattern("HHmm"));
			LocalTime oTerminoManha = LocalTime.parse(vTerminoManha, DateTimeFormat.forPattern("HHmm"));

			LocalTime oInicioTarde = LocalTime.parse(vInicioTarde, DateTimeFormat.forPattern("HHmm"));
			LocalTime oTerminoTarde = LocalTime.parse(vTerminoTarde, DateTimeFormat.forPattern("HHmm"));


			// Window starts use second 0 and ends use second 59, so the end minute counts as
			// inside: with defaults the morning runs 08:00:00 to 12:00:59.
			LocalDateTime vInicioHorarioComercialManha = new LocalDateTime(vYear, vMonth, vDay,
					oInicioManha.getHourOfDay(), oInicioManha.getMinuteOfHour(), 0);
			LocalDateTime vTerminoHorarioComercialManha = new LocalDateTime(vYear, vMonth, vDay,
					oTerminoManha.getHourOfDay(), oTerminoManha.getMinuteOfHour(), 59);

			LocalDateTime vInicioHorarioComercialTarde = new LocalDateTime(vYear, vMonth, vDay,
					oInicioTarde.getHourOfDay(), oInicioTarde.getMinuteOfHour(), 0);
			LocalDateTime vTerminoHorarioComercialTarde = new LocalDateTime(vYear, vMonth, vDay,
					oTerminoTarde.getHourOfDay(), oTerminoTarde.getMinuteOfHour(), 59);

			// The message is set only when the time is outside both windows. With defaults, 13:00
			// is after 12:00:59 and before 14:00:00, so the message is set; 10:30 lies inside the
			// morning window, so it stays empty.
			if((oTimeNow.compareTo(vInicioHorarioComercialManha) < 0 || oTimeNow.compareTo(vTerminoHorarioComercialManha) > 0)
					&& (oTimeNow.compareTo(vInicioHorarioComercialTarde) < 0 || oTimeNow.compareTo(vTerminoHorarioComercialTarde) > 0)){
				vMessageAlert = String.format("O sistema está parametrizado para permitir que pedidos sejam inciados " +
								"apenas dentro do horário comercial (de %s às %s e de %s às %s)",
								oInicioManha.toString("HH:mm"), oTerminoManha.toString("HH:mm"),
								oInicioTarde.toString("HH:mm"), oTerminoTarde.toString("HH:mm") );
			}
		}

		// Loading runs asynchronously; the list and totals appear in onPostExecute.
		new ObterDados().execute(oFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.consultar_historico_pedidos, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean bResult = true;

	    switch (item.getItemId()) {
	        // Shows the legend for the cut/shortage icons drawn on each row.
	        case (R.id.legenda):
	        	Dialog dialog = new Dialog(this, R.style.DialogSlideAnimStyle);
	        	dialog.setTitle("Legenda");
	        	dialog.setContentView(R.layout.legenda_pedido_faltas_corte);
	        	dialog.show();
	        	break;
	        default:
	            bResult = super.onOptionsItemSelected(item);
	            break;	    
	    }
	    
	    return bResult;
	}
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Mirrors App.restoreInstanceData in onCreate so App's shared state survives the activity
        // being recreated.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }
	
	/* (!!!! NAO MEXER !!!!!)
	 * Classe de lista particionada: Aqui ela é usada para especificar o 
	 * particionamento "agrupado" que irá fornecer dados para cada item.
	 * */

	class SectionComposerAdapter extends GroupingAdapter {

		@Override
		public int getCount() {
			// Only orders are counted; section headers are drawn inside rows and add no positions.
			int res = 0;
			for (int i = 0; i < allPedidos.size(); i++) {
	            res += allPedidos.get(i).second.size();
	        }
	        return res;
	    }

		@Override
	    public Pedido getItem(int position) {
			Pedido pedido = null;
			
	        int c = 0;
	        for (int i = 0; i < allPedidos.size(); i++) {
	            if (position >= c && position < c + allPedidos.get(i).second.size()) {
	                pedido = allPedidos.get(i).second.get(position - c);
	                break;
	            }
	            c+= allPedidos.get(i).second.size();
	        }
	        return pedido;
	    }
		
		@Override
		public long getItemId(int position) {
			// The id is just the flat position, so it is not stable across reloads.
			return position;
		}
		
		@Override
		protected void onNextPageRequested(int page) {
		}
		
		@Override
	    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
			// The header block lives inside each row; GONE hides it without leaving blank space.
			if (displaySectionHeader) {
				view.findViewById(R.id.linearLayoutHeader).setVisibility(View.VISIBLE);
				bindSectionHeaderData(view, position);
			} else {
				view.findViewById(R.id.linearLayoutHeader).setVisibility(View.GONE);
			}

		}
		
		@Override
        public View getGroupingView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Reuses the recycled row when the list offers one, so every field below must be reset
			// for the current order.
			if(v == null){
				v = getLayoutInflater().inflate(R.layout.consulta_historico_pedidos_row, null);
			}

			final Pedido oPedido = (Pedido) getItem(position);

			TextView txtNumPedido = (TextView) v.findViewById(R.id.txtNumPedido);
			TextView txtData = (TextView) v.findViewById(R.id.txtData);
			TextView txtValor = (TextView) v.findViewById(R.id.txtValor);
			TextView txtPosicaoERP = (TextView) v.findViewById(R.id.txtPosicao);
			ImageView imgFC = (ImageView) v.findViewById(R.id.imgFC);

			// One of three drawables is chosen by the combination of cuts and shortages; with
			// neither, INVISIBLE hides the icon but keeps its space, so columns stay aligned.
			if (imgFC != null)
				if (oPedido.isExistemCortes() == true && oPedido.isExistemFaltas() == false) {
					imgFC.setImageResource(R.drawable.mascaraproduto1);
					imgFC.setVisibility(View.VISIBLE);
				} else if (oPedido.isExistemCortes() == false && oPedido.isExistemFaltas() == true) {
					imgFC.setImageResource(R.drawable.mascaraproduto8);
					imgFC.setVisibility(View.VISIBLE);
				} else if (oPedido.isExistemCortes() == true && oPedido.isExistemFaltas() == true) {
					imgFC.setImageResource(R.drawable.mascaraproduto9);
					imgFC.setVisibility(View.VISIBLE);
				} else if (oPedido.isExistemCortes() == false && oPedido.isExistemFaltas() == false) {
					imgFC.setVisibility(View.INVISIBLE);
				}

			if(txtNumPedido != null)
				txtNumPedido.setText(String.format("%,d", oPedido.getNumPedido()));

			if(txtData != null)
				txtData.setText(App.dtFormatShortNone.format( oPedido.getData()));

			if(txtValor != null)
				txtValor.setText(App.currencyFormat.format(oPedido.getValorTotal()));

			if(txtPosicaoERP != null){
				// The status text is the enum constant's name, and its colour depends on the
				// status.
				txtPosicaoERP.setText(oPedido.getPosicao().getValor().name());
				
				switch(oPedido.getPosicao().getValor()){
					case Cancelado:
						txtPosicaoERP.setTextColor(Color.RED);
						break;
					case Bloqueado:
						txtPosicaoERP.setTextColor(Color.YELLOW);
						break;
					case Faturado:
						txtPosicaoERP.setTextColor(Color.GREEN);
						break;
					default:
						// Recycled rows may still carry red, yellow or green from another order,
						// so other statuses are reset to the value field's colours.
						txtPosicaoERP.setTextColor(txtValor.getTextColors()); //Utiliza a mesma cor dos outros campos
				}
			}
			
			
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// The progress dialog is shown on the UI thread, and the order is loaded on a
					// separate thread to keep the UI responsive.
					App.ProgressDialogShow(ActConsultaHistoricoPedidosListagem.this, String.format("Carregando pedido %,d. Aguarde...",oPedido.getNumPedido()));

					new Thread() {

						@Override
						public void run() {

							final Pedido oPedidoSelected;

							try {
								Pedidos oPedidoBLL = new Pedidos();
								// Dispose sits in finally, so it runs even when
								// CarregarPedidoDoHistorico throws.
								try {
									oPedidoSelected = oPedidoBLL.CarregarPedidoDoHistorico(oPedido.getNumPedido());
								} finally {
									oPedidoBLL.Dispose();
								}
								
								// The loaded order is handed over through App; the intent below
								// carries only the order number.
								App.setPedido(oPedidoSelected);
								
							} catch (final BLLGeneralException e) {
								// After a BLLGeneralException the error is shown on the UI thread
								// and return skips opening the detail screen. Other exception
								// types are not caught here.
								App.ProgressDialogDimiss(ActConsultaHistoricoPedidosListagem.this);
								runOnUiThread(new Runnable() {			            	
									@Override
									public void run() {
										AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaHistoricoPedidosListagem.this);
										dialog.setIcon(android.R.drawable.ic_dialog_info);
										dialog.setTitle("Erro");
										dialog.setMessage(e.getMessage());
										dialog.setNeutralButton("OK", null);
										dialog.create().show();
									}
								});
								return;
							}

							runOnUiThread(new Runnable() {			            	
								@Override
								public void run() {

									Intent intent = new Intent(ActConsultaHistoricoPedidosListagem.this, ActConsultaPedidoTab.class);
									intent.putExtra("vTipoEmail", "PD");
									intent.putExtra("vNumDocumento", oPedido.getNumPedido());
									intent.putExtra("vRemoverAbasCriticas", true);
									startActivity(intent);
									
									// The progress dialog is dismissed only after the detail
									// activity has been started.
									App.ProgressDialogDimiss(ActConsultaHistoricoPedidosListagem.this);
								}
							});
						}

					}.start();
				}
			});
			
			
			v.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {

					// Checks run in order: access permission first, then the business-hours
					// message from onCreate. The confirmation dialog is shown only when both pass.
					if (!App.getUsuario().CheckIfAccessIsGranted(400, 6)){

						ShowDialogPoliticaAcesso("Você não possui permissão para duplicar pedidos.");

					} else if (vValidarHorarioComercial && !vMessageAlert.equals("")){
						App.showSimpleAlert(ActConsultaHistoricoPedidosListagem.this, "Atenção",
												vMessageAlert);
					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaHistoricoPedidosListagem.this);
						builder.setMessage(String.format("Deseja duplicar o pedido %1$,d?", oPedido.getNumPedido()));
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setNegativeButton("Não", null);
						builder.setTitle("Confirmação");
						builder.setPositiveButton("Sim",  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {									
								// The duplication screen receives the order number and document
								// type, flagged as coming from history.
								Intent intent = new Intent(ActConsultaHistoricoPedidosListagem.this, ActConsultaPedidoDuplicar.class);
								intent.putExtra("NUMDOC", oPedido.getNumPedido());
								intent.putExtra("TIPODOC", "PD");
								intent.putExtra("CARGADOHISTORICO", true);
								startActivity(intent);
							}
						});

						AlertDialog alerta = builder.create();
						alerta.show();
					}
					
					// Returning true consumes the long press, so the regular click listener does
					// not also fire.
					return true;

				}

				private void ShowDialogPoliticaAcesso(String vMensagem) {

					AlertDialog.Builder oAlert = new AlertDialog.Builder(ActConsultaHistoricoPedidosListagem.this);
					oAlert.setIcon(android.R.drawable.ic_dialog_alert);
					oAlert.setTitle("Atenção");
					oAlert.setMessage(vMensagem);
					oAlert.setNeutralButton("OK", null);
					oAlert.create().show();

				}

			});

			return(v);
		}

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
        	LinearLayout view = (LinearLayout) header;
        	bindSectionHeaderData(view, position);
        }
		
		private void bindSectionHeaderData(View view, int position) {        	
        	// Position maps to a section index, and that index picks the header pair from
        	// getSections.
        	Pair<Cliente, double[]> vHeaderData = (Pair<Cliente, double[]>) getSections()[getSectionForPosition(position)]; 
        	Cliente oCliente = vHeaderData.first;
        	double[] oClienteData = vHeaderData.second;
        	
        	TextView txtCodigo = (TextView) view.findViewById(R.id.textViewCodigo);
        	TextView txtNome = (TextView) view.findViewById(R.id.textViewNome);
        	TextView txtTotalPedidos = (TextView) view.findViewById(R.id.txtTotalPedidosCliente);
        	TextView txtValorTotalPedidos = (TextView) view.findViewById(R.id.txtValorTotalPedidosCliente);
        	
        	txtCodigo.setText(String.format("%,d", oCliente.getCodigo()));
        	txtNome.setText(oCliente.getNome());
        	// Index 0 is printed as a whole number with grouping separators; index 1 is formatted
        	// as currency.
        	txtTotalPedidos.setText(String.format("%1$,.0f", oClienteData[0]));
        	txtValorTotalPedidos.setText(App.currencyFormat.format(oClienteData[1]));
        }
	
		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped to the first or last group. Example with sizes
			// [3,2,4]: section 2 returns 3+2=5. With no groups, section becomes -1, the loop finds
			// nothing and 0 is returned.
			if (section < 0){ section = 0; }
	        if (section >= allPedidos.size()){ section = allPedidos.size() - 1; }

	        int c = 0;
	        for (int i = 0; i < allPedidos.size(); i++) {
	            if (section == i) {
	                return c;
	            }
	            c += allPedidos.get(i).second.size();
	        }
	        return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// The inverse of getPositionForSection; it returns -1 when the position lies beyond
			// the last group.
			int c = 0;
	        for (int i = 0; i < allPedidos.size(); i++) {
	            if (position >= c && position < c + allPedidos.get(i).second.size()) {
	                return i;
	            }
	            c += allPedidos.get(i).second.size();
	        }
	        return -1;
		}

		@Override
		public Object[] getSections() {
			// The section objects are the header pairs, in the same order as the groups.
			Object[] res = new Object[allPedidos.size()];
	        for (int i = 0; i < allPedidos.size(); i++) {
	            res[i] = allPedidos.get(i).first;
	        }
	        return res;
		}		
	}
	
	
	
	private class ObterDados extends AsyncTask<Pedido.Filter, Void, List<Pair<Pair<Cliente,double[]>,List<Pedido>>>> {

		/**
		 * These holders act as output parameters: ObterPedidosAgrupadosHistorico fills them in the
		 * background and onPostExecute reads them.
		 */
		Holder<Double> oValorTotalPedidos;
		Holder<Double> oValorTotalPedidosSemImpostos;
		Holder<Double> oPesoTotalPedidos;
		Holder<Integer> oQuantidadeTotalPedidos;
		TableLayout tbTotalizadores;
		
		@Override
		protected void onPreExecute() {

			// The holders are created here on the UI thread, before doInBackground can write to
			// them.
			oValorTotalPedidos = new Holder<Double>();
			oValorTotalPedidosSemImpostos = new Holder<Double>();
			oPesoTotalPedidos = new Holder<Double>();
			oQuantidadeTotalPedidos = new Holder<Integer>();
			
			tbTotalizadores = (TableLayout) findViewById(R.id.tableTotalizadores);
			// The totals table stays hidden while loading and is revealed with an animation once
			// the values are filled.
			tbTotalizadores.setVisibility(View.GONE);
			
			App.ProgressDialogShow(ActConsultaHistoricoPedidosListagem.this, Html.fromHtml("<b>Aguarde...</b><br>Carregando pedidos...</br> "));
			
			super.onPreExecute();
		}

		protected List<Pair<Pair<Cliente,double[]>,List<Pedido>>> doInBackground(Pedido.Filter... params) {

			Pedidos oPedidosBLL = new Pedidos();
			// Only the first filter passed to execute is used.
			List<Pair<Pair<Cliente,double[]>,List<Pedido>>> retObj = oPedidosBLL.ObterPedidosAgrupadosHistorico(params[0], oPesoTotalPedidos, oValorTotalPedidos, oValorTotalPedidosSemImpostos, oQuantidadeTotalPedidos);
			oPedidosBLL.Dispose();
			
		    return retObj;
		}

		protected void onPostExecute(List<Pair<Pair<Cliente,double[]>,List<Pedido>>> result) {
			// The new data must be in place before the adapter is created or notified, because the
			// adapter reads allPedidos directly.
			allPedidos = result;
			
			// The first completion wires the empty view, the pinned header and the adapter; later
			// completions only notify the existing adapter.
			if(adapter == null){
				oGrpListView = (GroupingListView) findViewById(R.id.grpListPedidos);
				
				oGrpListView.setEmptyView( findViewById( R.id.empty_view ) );
				// The header is inflated with the list view as parent for its layout parameters
				// but is not attached, since the list view draws it itself.
				oGrpListView.setPinnedHeaderView(LayoutInflater.from(ActConsultaHistoricoPedidosListagem.this).inflate(R.layout.consulta_historico_pedidos_header, oGrpListView, false));
				oGrpListView.setAdapter((adapter = new SectionComposerAdapter()));
			}else{
				adapter.notifyDataSetChanged();
			}
		    
			// Definindo Totalizadores
			TextView txtValorTotalPedidos = (TextView) findViewById(R.id.txtValorTotal);
			TextView txtValorTotalPedidosSemST = (TextView) findViewById(R.id.txtValorTotalPedidosSemST);
			TextView txtPesoTotalPedidos = (TextView) findViewById(R.id.txtPesoTotal);
			TextView txtQuantidadeTotalPedidos = (TextView) findViewById(R.id.txtTotalPedido);
			
			// Each total comes from its holder; the count and weight use grouping separators, with
			// weight at two decimals.
			txtQuantidadeTotalPedidos.setText(String.format("%,d", oQuantidadeTotalPedidos.value));
			txtPesoTotalPedidos.setText(String.format("%1$,.2f", oPesoTotalPedidos.value));
			txtValorTotalPedidos.setText(App.currencyFormat.format(oValorTotalPedidos.value));
			txtValorTotalPedidosSemST.setText(App.currencyFormat.format(oValorTotalPedidosSemImpostos.value));
			
			tbTotalizadores.setVisibility(View.VISIBLE);
			tbTotalizadores.startAnimation(AnimationUtils.loadAnimation(ActConsultaHistoricoPedidosListagem.this, R.anim.strikethrough));

			// The progress dialog opened in onPreExecute is dismissed last, after the list and
			// totals are shown.
			App.ProgressDialogDimiss(ActConsultaHistoricoPedidosListagem.this);
		}
	}
}
