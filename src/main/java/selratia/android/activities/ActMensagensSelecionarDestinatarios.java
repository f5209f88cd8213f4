/*
 * Shows recipients grouped by sector in a GroupingListView, filtered by the name in txtNome, and
 * lets the user change a working copy of the recado's recipient list. Each search runs ObterDados,
 * which queries Recados in the background and stores the sector/recipient pairs in
 * pairListDestinatarios before setting up or refreshing the adapter. ListContains looks up, and
 * optionally removes, a recipient by matricula in the working copy. OK writes a copy of that
 * selection into App's recado; Cancel leaves it unchanged. The isSendingEmails flag comes from the
 * intent, is passed to every query and survives recreation through the saved bundle.
 */
package selratia.android.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Widgets.ListView.GroupingListView;

import selratia.android.App;
import selratia.android.BLL.Recados;
import selratia.android.Entity.Destinatario;
import selratia.android.Entity.Setor;
import selratia.android.R;
import selratia.android.adapters.AdapterSelecionarDestinatariosSectionComposer;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.PesquisaDinamica;

/**
 * Tela para selecionar os destinatários de um recado.
 */
public class ActMensagensSelecionarDestinatarios extends MasterActivity implements IPesquisaDinamica {
	public GroupingListView oGrpListView;

	/**
	 * Starts with the current recado's recipients, so they show checked and OK keeps them unless
	 * unchecked.
	 */
	public List<Destinatario> vListDestinatariosAdd;
	/**
	 * Latest search result, replaced whole when each search finishes; null until the first one
	 * completes.
	 */
	public List<Pair<Setor, List<Destinatario>>> pairListDestinatarios;

	public EditText txtNome;
	public ImageButton buttonPesquisar;
	public ProgressBar progressBar;

	/**
	 * False unless the caller sets the extra; sent as the second query parameter.
	 */
	public boolean isSendingEmails;

	/**
	 * Null until the first result arrives; onPostExecute uses that to decide between one-time
	 * setup and a refresh.
	 */
	public AdapterSelecionarDestinatariosSectionComposer adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.act_mensagens_selecionar_destinatarios);

		this.isSendingEmails = this.getIntent().getBooleanExtra("isSendingEmails", false);

		// A copy, so checking and unchecking never touch App's recado until OK.
		this.vListDestinatariosAdd = new ArrayList<Destinatario>(App.getRecado().getDestinatarios());
		ActMensagensSelecionarDestinatarios.this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ActMensagensSelecionarDestinatarios.this.setTitle("Selecionar Destinatários");

		this.oGrpListView = (GroupingListView) this.findViewById(R.id.listDestinatarios);
		this.buttonPesquisar = (ImageButton) this.findViewById(R.id.buttonPesquisar);
		this.txtNome = (EditText) this.findViewById(R.id.txtNome);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

		// Loads the first result using whatever text the field holds at this point.
		FiltraDados(this.txtNome.getText().toString(), this.isSendingEmails);
		
		// The watcher gets this activity through IPesquisaDinamica, whose pesquisar and icon-swap
		// methods are implemented below.
		this.txtNome.addTextChangedListener(new PesquisaDinamica(ActMensagensSelecionarDestinatarios.this));
		
		this.buttonPesquisar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pesquisar();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under the same key that onRestoreInstanceState reads back.
		savedInstanceState.putBoolean("isSendingEmails", this.isSendingEmails);
		
		App.saveInstanceData(savedInstanceState);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// This runs after onCreate, so the saved value replaces the one read from the intent.
			this.isSendingEmails = savedInstanceState.getBoolean("isSendingEmails");
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Ação do botão Ok da view para salvar as seleções.
	 * 
	 * @param view
	 */
	public void btnOK_OnClick(View view) {
		// Stores a new list rather than the field itself, so later edits here do not reach the
		// recado.
		App.getRecado().setDestinatarios(new ArrayList<Destinatario>(this.vListDestinatariosAdd));

		finish();
	}

	/**
	 * Ação do botão cancelar da view para encerrar a tela.
	 * 
	 * @param view
	 */
	public void btnCancelar_OnClick(View view) {
		// Leaves App's recado as it was, discarding any change to the working copy.
		finish();
	}

	/**
	 * Método responsável pelo evento de pesquisar
	 */
	@Override
	public void pesquisar() {
		FiltraDados(txtNome.getText().toString(), this.isSendingEmails);
	}
	
	@Override
	public void trocarLupaPorX() {
		buttonPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public void trocarXPorLupa() {
		buttonPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);
	}

	/**
	 * Método responsável por filtrar e carregar os dados na ListView
	 */
	public final void FiltraDados(String filtro, boolean isSendingEmails) {
		// SERIAL_EXECUTOR runs searches one after another, so results arrive in the order they
		// were requested. The parameters are the filter text, then the flag.
		new ObterDados().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, filtro, isSendingEmails);
	}
	
	/**
	 * Takes loosely typed parameters, filter text then flag, reports no progress and returns the
	 * grouped pairs.
	 */
	public class ObterDados extends AsyncTask<Object, Void, List<Pair<Setor, List<Destinatario>>>> {
		@Override
		public void onPreExecute() {
			App.ProgressBarShow(oGrpListView, progressBar);
			
			super.onPreExecute();
		}
		
		@Override
		public List<Pair<Setor, List<Destinatario>>> doInBackground(Object... params) {
			Recados dbRecados = new Recados(App.getUsuario());
			// The casts depend on FiltraDados passing the String first and the Boolean second; the
			// query is also scoped by the logged-in user's id.
			List<Pair<Setor, List<Destinatario>>> listSetores = dbRecados.ListarDestinatarios(App.getUsuario().getId(), (String)params[0], (Boolean)params[1]);
			dbRecados.Dispose();

			return listSetores;
		}
		
		@Override
		public void onPostExecute(List<Pair<Setor, List<Destinatario>>> result) {
			pairListDestinatarios = result;
			
			// Empty view, pinned header and adapter are set once; later results only notify the
			// existing adapter.
			if (adapter == null) {
				oGrpListView.setEmptyView(findViewById(R.id.emptyList));
				oGrpListView.setPinnedHeaderView(LayoutInflater.from(ActMensagensSelecionarDestinatarios.this).inflate(R.layout.adapter_mensagens_selecionar_destinatario, oGrpListView, false));
				oGrpListView.setAdapter(adapter = new AdapterSelecionarDestinatariosSectionComposer(ActMensagensSelecionarDestinatarios.this));
			} else {
				adapter.notifyDataSetChanged();
			}
			
			App.ProgressBarDimiss(oGrpListView, progressBar);
		}
	}
	
	/**
	 * Linear scan by matricula. Returns true on the first match, removing that entry first when
	 * delete is true; only the first match is removed. Example: with entries 5 and 9,
	 * ListContains(9, true) removes 9 and returns true, and ListContains(7, false) returns false.
	 */
	public boolean ListContains(int idUsuario, boolean delete) {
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
}
