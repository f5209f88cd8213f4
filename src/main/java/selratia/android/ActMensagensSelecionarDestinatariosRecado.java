/*
 * Lets the user pick message recipients from one sector, whose code comes from the COD_SETOR
 * intent extra, and can filter them by name. Like the grouped screen, it edits a copy of the
 * message's recipients and commits that copy only on OK. Data loads on a plain thread, and the
 * result is posted back to the UI thread through handler. CarregarDados builds the adapter on
 * first load, and AtualizarDados refills that same adapter, so a search relies on the first load
 * having already set vAdapterDest.
 */
package selratia.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Recados;
import selratia.android.Entity.Destinatario;

public class ActMensagensSelecionarDestinatariosRecado extends ListActivity implements View.OnClickListener {

	
	DestinatarioAdapter vAdapterDest;
	private List<Destinatario> vListDestinatarios, vListDestinatariosAdd;
	
	/**
	 * Replaced in onCreate. Bundle.getInt yields 0 when the extra is absent.
	 */
	private int vCodSetor = -1;
	
	EditText txtNome;
	
	ImageButton BtnPesquisar;
	
private Context context = this;
	
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.mensagens_selecionar_destinatarios_recado);
			
		// Working copy of the recipients, committed by btnOK_OnClick.
		vListDestinatariosAdd = new ArrayList<Destinatario>(App.getRecado().getDestinatarios());
		
		//Garantem que captura o tamanho da tela
		this.getWindow().setLayout(-1, -1);
		
		this.setTitle("Selecionar Destinatários");
		
		Bundle extras = getIntent().getExtras();
		vCodSetor = extras.getInt("COD_SETOR");
		
		CarregarViews();
		CarregarDados();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}
	
	public void btnOK_OnClick(View v){
		
		App.getRecado().setDestinatarios(new ArrayList<Destinatario>(vListDestinatariosAdd));
		this.finish();
		
	}
	
	public void btnCancelar_OnClick(View v){
		this.finish();
	}
	
	/**
	 * Runs on the worker thread and stores its result in vListDestinatarios, which the posted
	 * runnable reads afterwards.
	 */
	private void AtualizarLista(String pNome) {
		Recados oRecadoBLL = new Recados(App.getUsuario());
		vListDestinatarios = oRecadoBLL.ListarDestinatarios(vCodSetor, pNome);
		oRecadoBLL.Dispose();
	}
	
	private void CarregarDados(){
		App.ProgressDialogShow((Activity) context, context.getString(R.string.pleasewait));
		
        new Thread() {
            public void run() {
				AtualizarLista(txtNome.getText().toString());
				
				// Adapter and list changes must happen on the UI thread, so they go through
				// handler. The dialog is dismissed only after the list is in place.
				handler.post(new Runnable() {
		            public void run() {
		    			vAdapterDest = new DestinatarioAdapter((Activity) context, R.layout.mensagens_selecionar_destinatario_row, vListDestinatarios);
		            	setListAdapter(vAdapterDest);
		            	
		            	App.ProgressDialogDimiss((Activity) context);
		            }
		        });
			};
		}.start();
	}
	
	
	private void AtualizarDados(){
		
		App.ProgressDialogShow((Activity) context, context.getString(R.string.pleasewait));
		
        new Thread() {
            public void run() {
				AtualizarLista(txtNome.getText().toString());
				
				handler.post(new Runnable() {
		            public void run() {
		            	// Refills the existing adapter in place rather than creating a new one.
		            	vAdapterDest.cleanAndAddAll(vListDestinatarios);
		            	setListAdapter(vAdapterDest);
		            	App.ProgressDialogDimiss((Activity) context);
		            }
		        });
			};
		}.start();
	}
	
	private void CarregarViews(){
		txtNome = (EditText) findViewById(R.id.txtNome);
		BtnPesquisar = (ImageButton) findViewById(R.id.BtnPesquisar);
		BtnPesquisar.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(v == BtnPesquisar){
			AtualizarDados();
		}
	}

	/**
	 * Linear search by matricula. It returns true on the first match and removes that entry only
	 * when isRemove is true.
	 */
	private boolean ListContains(int pMatricula, boolean isRemove){
		for (int i = 0; i < vListDestinatariosAdd.size(); i++) {
			if(vListDestinatariosAdd.get(i).getMatricula() == pMatricula){
				if(isRemove)
					vListDestinatariosAdd.remove(i);
				return true;
			}
		}
		return false;
	}

	// = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = -
	// ADAPTER
	// = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = - = -
	private class DestinatarioAdapter extends ArrayAdapterMaxima<Destinatario>{

        public DestinatarioAdapter(Context context, int textViewResourceId, List<Destinatario> items) {
            super(context, textViewResourceId, items);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.mensagens_selecionar_destinatario_row, null);
            }

            // The row's name is shown as the checkbox text, and its checked state comes from the
            // working selection, because recycled views carry over the old state.
            final Destinatario oDestinatario = items.get(position);
            

            final CheckBox chkDestinatario = (CheckBox) v.findViewById(R.id.chkDestinatario);
            chkDestinatario.setText(oDestinatario.getNome());
            chkDestinatario.setChecked(ListContains(oDestinatario.getMatricula(), false));
			
			// Clicking the row toggles the box and keeps the working selection in step with it.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chkDestinatario.setChecked(!chkDestinatario.isChecked());
					if(chkDestinatario.isChecked())
						vListDestinatariosAdd.add(oDestinatario);
					else 
						ListContains(oDestinatario.getMatricula(), true);
				}
				});

			return v;
        }
	}
	

}
