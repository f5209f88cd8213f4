/*
 * Shows the list of scheduled client visits for a chosen date and lets the user justify a no-sale
 * or bring a future visit forward. onCreate sets mYear/mMonth/mDay to today and calls
 * updateDateDisplay, which writes the date label and calls CarregarRoteiros. CarregarRoteiros
 * queries on a worker thread and posts the result to the adapter through handler. The date picker
 * and the return from the justification screen both go back through updateDateDisplay. Each load
 * sets vDataRoteiro and vIsCurrentDay, which the row icons, the justify check and the advance
 * check all read. A long press on a row opens a menu that leads to JustificarMotivoNaoVenda or
 * AnteciparVisita.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import org.joda.time.LocalDate;

import selratia.android.BLL.RoteiroVisitas;
import selratia.android.Entity.RoteiroVisita;
import selratia.android.Entity.User;

public class ActClientesRoteiroVisita extends ListActivity {
	/**
	 * Wraps alRoteiro; every load replaces its contents through cleanAndAddAll rather than
	 * creating a new adapter.
	 */
	private RoteiroVisitaAdapter adapterRoteiro;

	private List<RoteiroVisita> alRoteiro  = new ArrayList<RoteiroVisita>();
	private Context context = this;
	/**
	 * Created during field initialisation on the UI thread, so runnables posted from the worker
	 * threads run on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	
	/**
	 * True only when the last loaded date equals today; it shows or hides the status icons and
	 * relaxes the justification permission check.
	 */
	private boolean vIsCurrentDay = false;
	private boolean vPermiteJustificarClienteForaRota = false;
	private boolean vPermiteAnteciparRoteiros = false;
	private boolean vNecessitaPermissaoAntecipacaoRoteiros = false;
	/**
	 * Stays null until the first load; AnteciparVisita checks for null before comparing it.
	 */
	private LocalDate vDataRoteiro;
	
	private Button btnAlterarData;
	
	static final int DATE_DIALOG_ID = 0;
	
	/**
	 * mMonth is zero-based, as Calendar and DatePicker supply it; updateDateDisplay adds 1 for the
	 * label and for LocalDate.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    
    private TextView txtDataVisita;
    Calendar c;
    
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Picking 5 March gives monthOfYear 2; updateDateDisplay then shows "5/3/..." and
                // reloads the route for that date.
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDateDisplay();
                }
            };	
            
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the shared app state before App.getUsuario is read below.
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.clientes_roteiro_visita);
		
		// The adapter must exist before updateDateDisplay runs at the end of onCreate, because the
		// load posts its results to it.
		adapterRoteiro = new RoteiroVisitaAdapter(this, R.layout.clientes_roteiro_visita_row, alRoteiro);		
		setListAdapter(adapterRoteiro);
		
		btnAlterarData = (Button)findViewById(R.id.btnAlterarData);
		txtDataVisita = (TextView)findViewById(R.id.txtDataVisita);
		
		btnAlterarData.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);

			}
		});		
		
		User usuario = App.getUsuario();
		// The permission flags are read only here, so a change in the user's grants takes effect
		// only when the activity is created again.
		vPermiteJustificarClienteForaRota = usuario.CheckIfAccessIsGranted(202, 4);
		vPermiteAnteciparRoteiros = usuario.CheckIfAccessIsGranted(202, 5);
		vNecessitaPermissaoAntecipacaoRoteiros = usuario.CheckIfAccessIsGranted(202, 7);
				
		// get the current date
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // Must come after txtDataVisita is looked up, because updateDateDisplay writes to it
        // before starting the first load.
        updateDateDisplay();		
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Any id other than DATE_DIALOG_ID returns null.
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(
                        this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case 7: { // Retorno da solicitação de autorização para antecipar a visita.
				if (resultCode==Activity.RESULT_OK) {
					// If the RECID extra is missing, the -1 default skips the advance.
					int vCodigoRoteiroVisita = data.getIntExtra("RECID", -1);
					
					if (vCodigoRoteiroVisita != -1) {
						AnteciparVisitaWork(vCodigoRoteiroVisita);
					}
				}
				break;			
			}
			case 2: {
				if (resultCode==Activity.RESULT_OK) {
					// Reloads the same date so that the list reflects the justification just
					// recorded.
					updateDateDisplay();
				}
				break;
			}			
			default:
				break;
		}
	}
	
	private void CarregarRoteiros(final LocalDate pDataRoteiro) {
		// compareTo returns 0 only for the same calendar day.
		vIsCurrentDay = pDataRoteiro.compareTo(LocalDate.now()) == 0;		
		vDataRoteiro = pDataRoteiro;
		
		App.ProgressDialogShow((Activity)this.context, this.context.getString(R.string.pleasewait));
    	
		// Runs the query off the UI thread; the anonymous thread's fields carry the list to the
		// posted runnable, which applies it on the main thread.
		new Thread() {
			RoteiroVisitas oRoteiroVisitasBLL;
			List<RoteiroVisita> oRoteiro;
			public void run() {
				oRoteiroVisitasBLL = new RoteiroVisitas();
				oRoteiro = oRoteiroVisitasBLL.ListarRoteiroVisitas(pDataRoteiro.toDate());
				oRoteiroVisitasBLL.Dispose();

				
				handler.post(new Runnable() {
					public void run() {
						adapterRoteiro.cleanAndAddAll(oRoteiro);
						App.ProgressDialogDimiss((Activity)context);
						// Scrolls back to the first row after each reload.
						getListView().setSelection(0);

					}
				});			
			}
		}.start();
	}
	
	/**
	 * Advances the visit with the given code on a worker thread, then reloads the list and shows a
	 * success alert on the UI thread.
	 */
	private void AnteciparVisitaWork(final int vCodigoRoteiroVisita) {
		App.ProgressDialogShow((Activity)this.context, this.context.getString(R.string.pleasewait));
    	
		new Thread() {
			RoteiroVisitas oRoteiroVisitasBLL;
			List<RoteiroVisita> oRoteiro;
			public void run() {
				oRoteiroVisitasBLL = new RoteiroVisitas();
				oRoteiroVisitasBLL.AnteciparVisita(vCodigoRoteiroVisita);
				// Reloads for vDataRoteiro, the date currently displayed, so the advanced visit
				// disappears from or changes in the visible list.
				oRoteiro = oRoteiroVisitasBLL.ListarRoteiroVisitas(vDataRoteiro.toDate());
				oRoteiroVisitasBLL.Dispose();

				handler.post(new Runnable() {
					public void run() {
						adapterRoteiro.cleanAndAddAll(oRoteiro);
						App.ProgressDialogDimiss((Activity)context);
						getListView().setSelection(0);
						
			            AlertDialog.Builder builder = new AlertDialog.Builder(ActClientesRoteiroVisita.this);
			            builder.setMessage("Antecipação de compromisso concluida com sucesso!");
			            builder.setIcon(android.R.drawable.ic_dialog_alert);
			            builder.setTitle("Sucesso!");

			            AlertDialog alert = builder.create();
			            alert.show();
					}
				});			
			}
		}.start();
	}		
	
	private void AnteciparVisita(final RoteiroVisita roteiroVisita)
	{
		// Refuses when the user lacks permission, no date has been loaded yet, or the loaded date
		// is today or earlier; only visits on future dates can be advanced.
		if (!vPermiteAnteciparRoteiros || vDataRoteiro == null || vDataRoteiro.compareTo(LocalDate.now()) <= 0) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(!vPermiteAnteciparRoteiros ? "Você não possui permissão para antecipar compromissos." : "Não é possivel antecipar compromissos da data selecionada.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("Atenção");
			AlertDialog alert = builder.create();
			alert.show();			
		}
		else
		{
	    	// Without the authorization requirement, a confirmation runs the advance directly;
	    	// otherwise the user is offered the authorization screen.
	    	if (!vNecessitaPermissaoAntecipacaoRoteiros)
	    	{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Antecipar Visita");
				builder.setMessage("Deseja antecipar a visita do cliente selecionado?");
				builder.setCancelable(true);
				builder.setIcon(android.R.drawable.ic_dialog_info);			
				
				builder.setNegativeButton("Não", null);			
				
				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AnteciparVisitaWork(roteiroVisita.getCodigo());
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();			
	    	}
	    	else
	    	{
	    		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    		dialog.setIcon(android.R.drawable.ic_dialog_alert);
	    		dialog.setTitle("Atenção");
	    	    dialog.setCancelable(false);
	    	    dialog.setMessage("Deseja entrar em contato com a empresa, solicitando autorização para antecipação desse atendimento?");
		    	dialog.setPositiveButton("Sim",
		        		new DialogInterface.OnClickListener() {
		        	    	public void onClick(DialogInterface dialog, int which) {			    	    	
		        	    		Intent intent = new Intent(ActClientesRoteiroVisita.this, ActFerramentasDesbloqueioVisita.class);
		        	    		// 0 => antecipar
		        	    		intent.putExtra("TIPO", 0);
		        	    		intent.putExtra("RECID", roteiroVisita.getCodigo());
		        	    		// Request code 7 is handled in onActivityResult, which runs
		        	    		// AnteciparVisitaWork with the RECID returned by that screen.
		        	    		startActivityForResult(intent, 7);
		        	    	}
		        	    });
		        		
		        	dialog.setNegativeButton("Não", null);
		        	dialog.show();
	    	}
		}
	}
	
	private void JustificarMotivoNaoVenda(final RoteiroVisita roteiroVisita) {
		// Blocked only when the loaded date is not today and the user lacks the permission to
		// justify visits outside the route.
		if (!vIsCurrentDay && !vPermiteJustificarClienteForaRota)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(!vPermiteJustificarClienteForaRota ? "Voce não possui permissão para justificar compromissos fora de rota." : "Não é possivel realizar justificativas de visitadas da data selecionada.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("Atenção");
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Justificar não Venda");
			builder.setMessage("Deseja justificar motivo de não venda do antendimento selecionado?");
			builder.setCancelable(true);
			builder.setIcon(android.R.drawable.ic_dialog_info);			
			
			builder.setNegativeButton("Não", null);				
			
			builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(ActClientesRoteiroVisita.this, ActClientesJustificaNaoCompra.class);
					// Passes the client code, not the route entry's own code, to the justification
					// screen.
					intent.putExtra("CODCLI", roteiroVisita.getCodigoCliente());
					// Request code 2 makes onActivityResult reload the list when that screen
					// returns RESULT_OK.
					startActivityForResult(intent, 2); // request number 2
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	

    // updates the displayed date and reloads the route for it
    private void updateDateDisplay() {
    	// Formats the label as day/month/year with a trailing space, for example "5/3/2024 ".
    	txtDataVisita.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
                    .append(mDay).append("/")
                    .append(mMonth + 1).append("/")
                    .append(mYear).append(" "));	    	
    	
    	// LocalDate takes a one-based month, hence mMonth + 1 again.
    	CarregarRoteiros(new LocalDate(mYear, mMonth + 1, mDay));
    }	
    
	/*
	 * Adaptador para alimentar a lista do roteiro de visitas.
	 */					   
    private class RoteiroVisitaAdapter extends ArrayAdapterMaxima<RoteiroVisita> {
		/**
		 * Passes the row layout id through to the base adapter.
		 */
		public RoteiroVisitaAdapter(Context context, int textViewResourceId, List<RoteiroVisita> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Reuses a recycled row view when one is given and inflates a new row only otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.clientes_roteiro_visita_row, null);				
			}
			
			// Reads from the base adapter's items list, the same list that cleanAndAddAll refills.
			RoteiroVisita oRoteiro = items.get(position);
		
			TextView txtClienteCodigo = (TextView)v.findViewById(R.id.txtClienteCodigo);
			TextView txtClienteNome = (TextView)v.findViewById(R.id.txtClienteNome);
			TextView txtInicio = (TextView)v.findViewById(R.id.txtInicio);
			TextView txtTermino = (TextView)v.findViewById(R.id.txtTermino);
			TextView txtObservacao = (TextView)v.findViewById(R.id.txtObservacao);
			ImageView imgStatus = (ImageView)v.findViewById(R.id.imageViewStatus);
			final LinearLayout box = (LinearLayout)v.findViewById(R.id.box);
		
			if (txtClienteCodigo != null) {
				// %,d groups digits by locale, so 12345 shows as "12,345" in an English locale.
				txtClienteCodigo.setText(String.format("%,d", oRoteiro.getCodigo()));
			}
			if (txtClienteNome != null) {
				txtClienteNome.setText(String.format("%d - %s", oRoteiro.getCodigoCliente(), oRoteiro.getNomeCliente()));
			}		
			if (txtInicio != null) {
				txtInicio.setText(oRoteiro.getDataInicio().toLocaleString());
			}
			if (txtTermino != null) {
				txtTermino.setText(oRoteiro.getDataTermino().toLocaleString());
			}
			if (txtObservacao != null) {
				txtObservacao.setText(oRoteiro.getObs());
			}
			// Status bit 2 takes precedence over bit 1: status 3 shows green, 1 shows yellow and 0
			// shows red. Icons appear only when viewing today.
			if (vIsCurrentDay) {
				imgStatus.setVisibility(View.VISIBLE);
				if ((oRoteiro.getStatus() & 2) == 2) {
					imgStatus.setImageResource(R.drawable.ic_verde);
				} else if ((oRoteiro.getStatus() & 1) == 1) {
					imgStatus.setImageResource(R.drawable.ic_amarelo);
				} else {
					imgStatus.setImageResource(R.drawable.ic_vermelho);
				}
			} else {
				imgStatus.setVisibility(View.GONE);
			}
			
			// A tap toggles the row's detail box between visible and gone.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (box.getVisibility() == View.VISIBLE) {
						box.setVisibility(View.GONE);
					} else {
						box.setVisibility(View.VISIBLE);
					}
				}
			});
			
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {	
				    // Index 0 is justify and index 1 is advance; the switch below depends on this
				    // order.
				    final String[] items = {"Justificar Visita", "Antecipar Compromisso"};
				    AlertDialog.Builder ab = new AlertDialog.Builder(ActClientesRoteiroVisita.this);
				    ab.setTitle("Selecione a operação desejada:");
				    
				    ab.setItems(items, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				            switch (whichButton) {
					            case 0:
					            	// Looks the entry up again by position when the option is
					            	// chosen, so it uses whatever the list holds at that moment.
					            	JustificarMotivoNaoVenda(RoteiroVisitaAdapter.this.items.get(position));
					                break;
					            case 1:
					            	AnteciparVisita(RoteiroVisitaAdapter.this.items.get(position));
					                break;
				            }
				        }
				    });
				    
				    ab.setCancelable(false);
				    ab.show();					
		    		// Returning true consumes the long press, so the tap handler does not also
		    		// toggle the box.
		    		return true;
				}
			});
			
			return v;
		}
    }

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the shared app state that onCreate restores through App.restoreInstanceData.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}			
}
