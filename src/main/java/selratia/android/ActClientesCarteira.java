/*
 * Lists the clients stored locally for registration or editing, each with a status icon. Clients
 * are loaded on a background thread and bound on the UI thread in onCreate and again in every
 * onResume. The menu opens the registration screen for a new client. Tapping a row loads that
 * client into App and opens the same screen for editing. A long press asks for confirmation, then
 * deletes the client on a background thread and reloads the list.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Clientes;
import selratia.android.Entity.Cliente;
import selratia.android.Exceptions.BLLGeneralException;

public class ActClientesCarteira extends ListActivity {
	/**
	 * Replaced as a whole by each load or delete; each time, a new adapter is built around the new
	 * list.
	 */
	private List<Cliente> alCliente;
	private ClienteAdapter adapterCliente;
	private Context context = this;
	private Handler handler = new Handler();	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alCliente = null;
		setContentView(R.layout.clientes_carteira);
		
		// onResume also calls CarregarClientes, so the list loads twice on first launch and
		// reloads when returning from the registration screen.
		CarregarClientes();
	}
	
	private void CarregarClientes() {
		//Mostrar ProgressDialog
		App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));
		
		new Thread() {
			@Override
            public void run() {
				//Listo os clientes da base
				Clientes oClientesBLL = new Clientes();
				// Runs on the worker thread; the BLL object is disposed of as soon as the list is
				// read.
				alCliente = oClientesBLL.ListarClientesCadastro();
		    	oClientesBLL.Dispose();
				
				//Atualizo a lista
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread through the handler, then closes the dialog opened
						// before the thread started.
						adapterCliente = new ClienteAdapter(ActClientesCarteira.this, R.layout.clientes_carteira_row, alCliente);
						setListAdapter(adapterCliente);		
						
						App.ProgressDialogDimiss((Activity) context);
					}
				});
			}
		}.start();		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cliente_carteira, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// tipoOperacao 0 opens the registration screen for a new client.
			case R.id.novo: {
				Intent newIntent = new Intent(this, ActClientesCarteiraCadastro.class);
				//TipoOperacao 0=Novo
				newIntent.putExtra("tipoOperacao", 0);
				startActivity(newIntent);
				break;
			}
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CarregarClientes();
	}
	
	private class ClienteAdapter extends ArrayAdapterMaxima<Cliente> {
		public ClienteAdapter(Context context, int textViewResourceId, List<Cliente> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.clientes_carteira_row, null);
			}
			
			// The row's client, captured as final so the tap listener opens the right one.
			final Cliente oCliente = (Cliente) items.get(position);
			TextView txtNome = (TextView) v.findViewById(R.id.txtNome);

			//Status do cliente
			DefineStatusCliente(v, oCliente.getRetornoImportacao());
			
			if (txtNome != null) {
				txtNome.setText(oCliente.getNome());
			}
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {						
					//Carrega o cliente selecionado para edicao
					AbrirCliente(oCliente.getCodigoFV());
				}
			});
			
			v.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					// Not cancelable; "Não" just closes the dialog, and only "Sim" starts the
					// deletion.
					AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesCarteira.this);
					builder
						.setMessage("Deseja excluir o cliente selecionado?\nEssa exclusão irá apagar apenas os dados de cadastro ou edição que seriam enviados para o Winthor.")
						.setTitle("Excluir Cliente")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNegativeButton("Não",null)
						.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								App.ProgressDialogShow((Activity)context, context.getString(R.string.pleasewait));
						   		 
								new Thread() {
									public void run() {
										// Disposed of in both the success path and the
										// BLLGeneralException path.
										Clientes oClientesBLL = new Clientes();
										try
										{
											//Excluo o cliente e listo novamente os clientes da base
									       	// Deletes by the codigoFV of the item at the position
									       	// this row was bound to.
									       	oClientesBLL.ExcluirClienteCadastro(alCliente.get(position).getCodigoFV());          
											// The list is read again after the delete, so the
											// rebuilt adapter no longer shows the removed client.
											alCliente = oClientesBLL.ListarClientesCadastro();	
									    	oClientesBLL.Dispose();
									    	
									    	// All UI work runs on the UI thread: new adapter,
									    	// dialog dismissed, then a success message.
									    	handler.post(new Runnable() {
												@Override
												public void run() {
													adapterCliente = new ClienteAdapter(ActClientesCarteira.this, R.layout.clientes_carteira_row, alCliente);
													setListAdapter(adapterCliente);		
													
													App.ProgressDialogDimiss((Activity) context);
													
													AlertDialog.Builder dialog = new AlertDialog.Builder(ActClientesCarteira.this);
											    	dialog.setIcon(android.R.drawable.ic_dialog_info);
											    	dialog.setTitle("Sucesso");
											    	dialog.setMessage("Cliente excluido com sucesso.");
											    	
											    	dialog.setNeutralButton("OK", null);
											    	dialog.create().show();
												}
									    	});									
									    	
										}
							        	catch (BLLGeneralException e) {			            	
							        		// Only BLLGeneralException is handled here; its
							        		// message is shown in an error dialog after the
							        		// progress dialog closes.
							        		oClientesBLL.Dispose();
							        		handler.post(new Runnable() {
												@Override
												public void run() {
													App.ProgressDialogDimiss((Activity) context);
													AlertDialog.Builder dialog = new AlertDialog.Builder(ActClientesCarteira.this);
													dialog.setIcon(android.R.drawable.ic_dialog_alert);
											    	dialog.setTitle("Erro");
											    	dialog.setMessage(e.getMessage());
											    	
											    	dialog.setNeutralButton("OK", null);
											    	dialog.create().show();	
												}
											});
				           	}
						}
						}.start();
							}
						});
					
					AlertDialog alert = builder.create();
					
					alert.show();
					
					// Returns true, so the long click is reported as consumed.
					return true;
				}
			});
			
			return v;
		}
		
		/**
		 * Loads the client on the calling thread and stores it with App.setCliente; the next
		 * screen gets only tipoOperacao 1.
		 */
		private void AbrirCliente(int codigo) {
			Clientes oClientesBLL = new Clientes();
			App.setCliente(oClientesBLL.CarregarClienteCadastro(codigo));			
	    	oClientesBLL.Dispose();
	    	
	    	Intent newIntent = new Intent(ActClientesCarteira.this, ActClientesCarteiraCadastro.class);
			//TipoOperacao 1=AbrirCliente
			newIntent.putExtra("tipoOperacao", 1);
			startActivity(newIntent);	    	
		}
		
		/**
		 * Codes 0 and 1 show yellow, 2 shows green and 3 shows red. Any other value leaves the
		 * image the view already had, which on a reused row is the previous row's icon.
		 */
		public void DefineStatusCliente(View convertView, int pRetornoImportacao) {			
			ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
			switch (pRetornoImportacao) {
				//STATUS_CLIENTE_IMPORTADO_EM_LOTE
				case 0: {
					imgStatus.setImageResource(R.drawable.ic_amarelo);
					break;
				}
				//STATUS_CLIENTE_EM_ANALISE
				case 1: {
					imgStatus.setImageResource(R.drawable.ic_amarelo);
					break;
				}
				//STATUS_CLIENTE_LIBERADO
				case 2: {
					imgStatus.setImageResource(R.drawable.ic_verde);
					break;
				}
				//STATUS_CLIENTE_RECUSADO
				case 3: {
					imgStatus.setImageResource(R.drawable.ic_vermelho);
					break;
				}
			}
		}
	}
}
