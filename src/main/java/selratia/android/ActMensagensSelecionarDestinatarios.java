/*
 * Lets the user pick message recipients from a list grouped by sector, and can filter it by a name
 * typed in the search box. Recipients load in the background through ObterDados, which stores the
 * sector/recipient pairs in pairListDestinatarios. SectionComposerAdapter reads that field on
 * every call, so replacing it and notifying the adapter is enough to redraw. Selections go into a
 * working copy of the current message's recipients, and that copy is written back only when OK is
 * pressed, so Cancel discards every change.
 */
package selratia.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Widgets.ListView.GroupingAdapter;
import norvavan.android.Widgets.ListView.GroupingListView;

import selratia.android.BLL.Recados;
import selratia.android.Entity.Destinatario;
import selratia.android.Entity.Setor;

public class ActMensagensSelecionarDestinatarios extends Activity implements View.OnClickListener {

	/**
	 * Read from the launching intent and kept across recreation. It is passed to each search as
	 * the second filter argument.
	 */
	private boolean isSendingEmails;
	
	EditText txtNome;
	ImageButton BtnPesquisar;
	
	/**
	 * Working copy of the selected recipients. Row clicks add and remove entries here, and rows
	 * read it to set their checkbox state.
	 */
	private List<Destinatario> vListDestinatariosAdd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.mensagens_selecionar_destinatarios);
		isSendingEmails = getIntent().getBooleanExtra("isSendingEmails", false);
		// A new list is made here so that toggles do not touch the message's own list until OK is
		// pressed.
		vListDestinatariosAdd = new ArrayList<Destinatario>(App.getRecado().getDestinatarios());
		
		//Garantem que captura o tamanho da tela
		this.getWindow().setLayout(-1, -1);
		
		this.setTitle("Selecionar Destinatários");
			
		CarregarViews();
		// Runs the first load with whatever text the search box holds at start-up.
		FiltraDados(txtNome.getText().toString(), isSendingEmails);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isSendingEmails", isSendingEmails);
		// The flag is put into the bundle before App.saveInstanceData is called and before the
		// superclass saves its state.
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null)
           isSendingEmails = savedInstanceState.getBoolean("isSendingEmails");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void btnOK_OnClick(View v){
		
		// Another copy is handed over, so later edits to the working list do not leak into the
		// message.
		App.getRecado().setDestinatarios(new ArrayList<Destinatario>(vListDestinatariosAdd));
		this.finish();
		
	}
	
	public void btnCancelar_OnClick(View v){
		this.finish();
	}
	
	private void CarregarViews(){
		
		txtNome = (EditText) findViewById(R.id.txtNome);
		
		BtnPesquisar = (ImageButton) findViewById(R.id.BtnPesquisar);
		BtnPesquisar.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(v == BtnPesquisar){
			FiltraDados(txtNome.getText().toString(), isSendingEmails);
		}
	}

	private void FiltraDados(String pSearch, boolean pIsOnlyEmail){
		
		new ObterDados().execute(pSearch, pIsOnlyEmail);
	}
	
	/**
	 * Scans the selection by matricula and returns true on the first match. When isRemove is set,
	 * it also deletes that first match, so one helper serves both lookup and removal.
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
	
	
	SectionComposerAdapter adapter;
	GroupingListView oGrpListView;
	
	/**
	 * One pair per sector, holding the sector and its recipients in display order. It stays null
	 * until the first background load finishes.
	 */
	List<Pair<Setor, List<Destinatario>>> pairListDestinatarios;

	/**
	 * Presents the grouped pairs as one flat list. A flat position maps to a section by adding up
	 * the section sizes in turn.
	 */
	class SectionComposerAdapter extends GroupingAdapter {

		@Override
		public int getCount() {
			int res = 0;
			for (int i = 0; i < pairListDestinatarios.size(); i++) {
				res += pairListDestinatarios.get(i).second.size();
			}
			return res;
		}

		/**
		 * Walks the sections, keeping c as the flat index of each section's first row. With sizes
		 * 3 and 2, position 4 skips the first section (c becomes 3) and returns item 4 − 3 = 1 of
		 * the second. Positions past the end give null.
		 */
		@Override
		public Destinatario getItem(int position) {
			int c = 0;
			for (int i = 0; i < pairListDestinatarios.size(); i++) {
				if (position >= c && position < c + pairListDestinatarios.get(i).second.size()) {
					return pairListDestinatarios.get(i).second.get(position
							- c);
				}
				c += pairListDestinatarios.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
			
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.linearLayoutHeader).setVisibility(
						View.VISIBLE);
				bindSectionHeaderData(view, position);
			} else {
				view.findViewById(R.id.linearLayoutHeader).setVisibility(
						View.GONE);
			}
		}

		@Override
		public View getGroupingView(int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Rows are inflated only when there is no view to recycle, so every field below
				// must be reset for each position.
				v = getLayoutInflater().inflate(R.layout.mensagens_selecionar_destinatario_row, null);
			}

			final Destinatario oDestinatario = getItem(position);

			final CheckBox chkDestinatario = (CheckBox) v.findViewById(R.id.chkDestinatario);
			TextView textViewDestinatario = (TextView) v.findViewById(R.id.textViewDestinatario);
			TextView textViewEmail = (TextView) v.findViewById(R.id.textViewEmail);
			
			// The checkbox state comes from the working selection by matricula, not from the
			// recycled view.
			chkDestinatario.setChecked(ListContains(oDestinatario.getMatricula(), false));
			textViewDestinatario.setText(oDestinatario.getNome());
			// A null email shows a placeholder text instead.
			textViewEmail.setText(oDestinatario.getEmail() == null ? "E-mail não cadastrado" : oDestinatario.getEmail());
			
			// Clicking anywhere on the row flips the box and then adds or removes the recipient to
			// match the new state.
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

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			LinearLayout view = (LinearLayout) header;

			bindSectionHeaderData(view, position);
		}

		private void bindSectionHeaderData(View view, int position) {
			
			Setor vSetor = (Setor) getSections()[getSectionForPosition(position)];
			
			TextView txtCodigo = (TextView) view.findViewById(R.id.textViewCodigo);
			TextView txtNome = (TextView) view.findViewById(R.id.textViewNome);
			
			// Zero-pads the sector code to six digits, so 42 shows as 000042.
			txtCodigo.setText(String.format("%06d", vSetor.getCodigo()));
			txtNome.setText(vSetor.getDescricao());

		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps section into range. With sizes 3 and 2, section 5 becomes 1 and returns 3.
			// When the list is empty the clamp gives −1, the loop does not run, and 0 is returned.
			if (section < 0) {
				section = 0;
			}
			if (section >= pairListDestinatarios.size()) {
				section = pairListDestinatarios.size() - 1;
			}
			int c = 0;
			for (int i = 0; i < pairListDestinatarios.size(); i++) {
				if (section == i) {
					return c;
				}
				c += pairListDestinatarios.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			int c = 0;
			for (int i = 0; i < pairListDestinatarios.size(); i++) {
				if (position >= c && position < c + pairListDestinatarios.get(i).second.size()) {
					return i;
				}
				c += pairListDestinatarios.get(i).second.size();
			}
			// Returned when the position lies past the last section.
			return -1;
		}

		@Override
		public Object[] getSections() {
			Object[] res = new Object[pairListDestinatarios.size()];
			for (int i = 0; i < pairListDestinatarios.size(); i++) {
				res[i] = pairListDestinatarios.get(i).first;
			}
			return res;
		}
	}
	
	private class ObterDados extends AsyncTask<Object, Void, List<Pair<Setor, List<Destinatario>>>> {
		
		@Override
		protected void onPreExecute() {
			App.ProgressDialogShow(ActMensagensSelecionarDestinatarios.this, "Carregando destinatários. Aguarde...");
			super.onPreExecute();			
		}
		
		/**
		 * params[0] is the search text and params[1] the boxed only-email flag, in the order
		 * FiltraDados passes them.
		 */
		protected List<Pair<Setor, List<Destinatario>>> doInBackground(Object... params) {
			Recados recadosBLL = new Recados(App.getUsuario());
			List<Pair<Setor, List<Destinatario>>> retObj = recadosBLL.ListarDestinatarios(App.getUsuario().getId(), (String)params[0], (Boolean)params[1]);
			recadosBLL.Dispose();
			return retObj;
		}

		protected void onPostExecute(List<Pair<Setor, List<Destinatario>>> result) {
			
			pairListDestinatarios = result;
			
			// The first result sets up the list view, the pinned header and the adapter. Later
			// searches only notify, because the adapter reads the field that was just replaced.
			if(adapter == null){
				
				oGrpListView = (GroupingListView) findViewById(R.id.grpListDestinatarios);
				oGrpListView.setEmptyView(findViewById(R.id.empty_view));
				
				oGrpListView.setPinnedHeaderView(LayoutInflater.from(ActMensagensSelecionarDestinatarios.this).inflate(
						R.layout.mensagens_selecionar_destinatarios_header, oGrpListView, false));
				oGrpListView.setAdapter(adapter = new SectionComposerAdapter());
				
			}else{
				adapter.notifyDataSetChanged();
			}
			
			App.ProgressDialogDimiss(ActMensagensSelecionarDestinatarios.this);
		}
	}
	
}
