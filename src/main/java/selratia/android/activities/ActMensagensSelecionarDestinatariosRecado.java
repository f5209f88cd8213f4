/*
 * Lists the recipients of one sector, chosen by the COD_SETOR extra, so the user can tick the ones
 * for the recado being written. It starts from a copy of App's recado recipients. CarregarDados
 * and atualizarDados run the Recados query through atualizarLista on a worker thread, then post to
 * the UI thread to create or refill the adapter. Each row's checkbox reflects whether ListContains
 * finds that recipient in the copy, and tapping a row adds or removes it. OK writes the copy back
 * into App's recado; Cancel discards it.
 */
package selratia.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Recados;
import selratia.android.Entity.Destinatario;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

/**
 * Tela para selecionar os destinatários de um recado.
 */
public class ActMensagensSelecionarDestinatariosRecado extends MasterListActivity implements View.OnClickListener {
	
	public DestinatarioAdapter vAdapterDest;
	public List<Destinatario> vListDestinatarios;
	public List<Destinatario> vListDestinatariosAdd;

	public EditText txtNome;
	public ImageButton BtnPesquisar;

	/**
	 * Sector whose recipients are listed, read from the intent in onCreate.
	 */
	public int vCodSetor = -1;
	
	/**
	 * The activity itself, kept for the progress-dialog casts and adapter construction inside the
	 * thread code.
	 */
	public Context context = this;
    /**
     * Created while the activity is built on the main thread, so the Runnables posted to it run on
     * the UI thread.
     */
    public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.act_mensagens_selecionar_destinatarios_recado);

		this.vListDestinatariosAdd = new ArrayList<Destinatario>(App.getRecado().getDestinatarios());
		ActMensagensSelecionarDestinatariosRecado.this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ActMensagensSelecionarDestinatariosRecado.this.setTitle("Selecionar Destinatários");

		// ActMensagensNovoRecado puts the chosen sector code under this key before starting this
		// screen.
		vCodSetor = this.getIntent().getExtras().getInt("COD_SETOR");
		txtNome = (EditText) findViewById(R.id.txtNome);

		BtnPesquisar = (ImageButton) findViewById(R.id.BtnPesquisar);
		BtnPesquisar.setOnClickListener(this);

		CarregarDados();
		
		// Enter or D-pad center refreshes the list and consumes the key; any other key returns
		// false and is handled normally.
		txtNome.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
		            // Perform action on key press
		        	atualizarDados();
		            return true;
		        }
		        
		        return false;
		    }
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Ação do botão Ok da view para salvar as seleções.
	 * 
	 * @param view
	 */
	public void btnOK_OnClick(View view) {
		App.getRecado().setDestinatarios(new ArrayList<Destinatario>(this.vListDestinatariosAdd));
		
		finish();
	}

	/**
	 * Ação do botão cancelar da view para encerrar a tela.
	 * 
	 * @param view
	 */
	public void btnCancelar_OnClick(View view) {
		finish();
	}

	/**
	 * Called from worker threads; replaces vListDestinatarios with the sector's recipients
	 * matching the name.
	 */
	public final void atualizarLista(String nome) {
		Recados dbRecados = new Recados(App.getUsuario());

		vListDestinatarios = dbRecados.ListarDestinatarios(vCodSetor, nome);
		dbRecados.Dispose();
	}

	/**
	 * First load: creates the adapter from the query result. atualizarDados relies on the adapter
	 * made here.
	 */
	public final void CarregarDados() {
		App.ProgressDialogShow((Activity) context, context.getString(R.string.pleasewait));

		final Thread t = new Thread() {
			public void run() {
				atualizarLista(txtNome.getText().toString());

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Built inside the posted Runnable so the new list and the adapter are
						// only touched on the UI thread.
						vAdapterDest = new DestinatarioAdapter(context, R.layout.adapter_mensagens_selecionar_destinatario_recado, vListDestinatarios);
						setListAdapter(vAdapterDest);
						App.ProgressDialogDismiss((Activity) context);
					}
				});
			}
		};
		t.start();
	}

	/**
	 * Repeats the query for the current name and refills the existing adapter instead of building
	 * a new one.
	 */
	public final void atualizarDados() {
		App.ProgressDialogShow(((Activity) context), context.getString(R.string.pleasewait));

		final Thread t = new Thread() {
			public void run() {
				atualizarLista(txtNome.getText().toString());

				handler.post(new Runnable() {
					public void run() {
						vAdapterDest.cleanAndAddAll(vListDestinatarios);

						setListAdapter(vAdapterDest);
						App.ProgressDialogDismiss((Activity) context);
					}
				});
			}
		};
		t.start();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == BtnPesquisar.getId()) {
			atualizarDados();
		}
	}

	/**
	 * Same lookup as in the grouped picker: the first entry with this matricula is found, removed
	 * when delete is true, and true is returned either way.
	 */
	public final boolean ListContains(int idUsuario, boolean delete) {
		for (int i = 0; i < vListDestinatariosAdd.size(); i++) {
			if (vListDestinatariosAdd.get(i).getMatricula() == idUsuario) {
				if (delete) {
					vListDestinatariosAdd.remove(i);
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * Adapter personalizado para exibir os destinatários.
	 */
	public class DestinatarioAdapter extends ArrayAdapterMaxima<Destinatario> {
		public DestinatarioAdapter(Context context, int textViewResourceId, List<Destinatario> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Inflates a row only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.adapter_mensagens_selecionar_destinatario_recado, null);
			}
			
			final Destinatario oDestinatario = items.get(position);
			final CheckBox chkDestinatario = (CheckBox) v.findViewById(R.id.chkDestinatario);
			
			// Recycled rows keep their old check state, so it is reset from the selection on every
			// bind.
			chkDestinatario.setChecked(ListContains(oDestinatario.getMatricula(), false));

			TextView name = (TextView) v.findViewById(R.id.vRowNome);
			TextView email = (TextView) v.findViewById(R.id.vRowEmail);
			TextView txtMatricula = (TextView) v.findViewById(R.id.txtMatricula);

			name.setText(oDestinatario.getNome());
			// Shows a fixed text when the recipient has no e-mail.
			email.setText(Primitives.IsNullOrEmpty(oDestinatario.getEmail()) ? "E-mail não cadastrado" : oDestinatario.getEmail());
			txtMatricula.setText(String.valueOf(oDestinatario.getMatricula()));

			// The whole row toggles the checkbox. The listener is replaced on each bind, so it
			// always refers to this row's recipient. Checking appends the recipient; unchecking
			// removes it by matricula. Because the box starts from ListContains, tapping the same
			// row never adds that recipient twice.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chkDestinatario.setChecked(!chkDestinatario.isChecked());
					
					if (chkDestinatario.isChecked()) {
						vListDestinatariosAdd.add(oDestinatario);
					} else {
						ListContains(oDestinatario.getMatricula(), true);
					}
				}
			});

			return v;
		}
	}
}
