/*
 * Department tab of the advanced filter, run inside ActPedidoFiltroAdv. Departments are loaded on
 * a background thread and then shown in a multiple-choice list, with radio buttons to choose all
 * departments or only the checked ones. Each check toggle is written at once through
 * DepartamentosProduto.AtualizarFlagFiltro, the mode is kept in App.getFiltroProdutos(), and the
 * parent's BlockDep flag stays true while selected-only mode has nothing checked. Back closes the
 * whole tab host only when the selection is valid.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.List;

import selratia.android.BLL.DepartamentosProduto;
import selratia.android.Entity.DepartamentoProduto;

public class ActPedidoFiltroAdvDepartamento extends ListActivity implements View.OnClickListener {
	RadioButton radioButtonTodos;
	RadioButton radioButtonSelecionados;

	/**
	 * Bundle read from the "extras" intent extra; the radio handlers write FILTRO_POR_DEPTO into
	 * it.
	 */
	Bundle extras;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.pedido_filtro_adv_aba);
		// Needs the launching intent to carry an "extras" Bundle, which ActPedidoFiltroAdv puts on
		// this tab's intent.
		extras = this.getIntent().getExtras().getBundle("extras");
		
		// Usando thread para exibir mensagem aguarde
		App.ProgressDialogShow(this, "Carregando Departamentos. Aguarde...");

		// The query runs off the UI thread; its result is passed back with runOnUiThread, since
		// the dialog and list may only be touched on the UI thread.
		new Thread() {
            public void run() {
            	// Obtendo a lista de departamentos
            	DepartamentosProduto oDeptosBLL = new DepartamentosProduto();
        		final List<DepartamentoProduto> alDepartamento = oDeptosBLL.ListarDepartamentos(false);
        		oDeptosBLL.Dispose();
            	
        		ActPedidoFiltroAdvDepartamento.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						App.ProgressDialogDimiss(ActPedidoFiltroAdvDepartamento.this);
						LoadUI(alDepartamento);
					}
				});
            }
		}.start();
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Called on the UI thread once loading ends; the adapter is set first so that setItemChecked
	 * below has rows to mark.
	 */
	private void LoadUI(List<DepartamentoProduto> alDepartamento) {
		// Popular ListView com checkbox
		setListAdapter(new ArrayAdapter<DepartamentoProduto>(this, android.R.layout.simple_list_item_multiple_choice, alDepartamento));
		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		radioButtonTodos = (RadioButton) findViewById(R.id.radioButtonTodos);
		radioButtonSelecionados = (RadioButton) findViewById(R.id.radioButtonSelecionados);

		radioButtonTodos.setText("Todos os departamentos");
		radioButtonSelecionados.setText("Somente deptos. selecionados");

		radioButtonTodos.setOnClickListener(this);
		radioButtonSelecionados.setOnClickListener(this);

		// Restores the saved mode; row i is checked from the stored isFiltro of alDepartamento
		// element i, which matches because the adapter shows the list in the same order.
		if (App.getFiltroProdutos().isFiltroPorDeptoAtivo()) {
			radioButtonTodos.setChecked(false);
			radioButtonSelecionados.setChecked(true);
			
			getListView().setVisibility(View.VISIBLE);
			for (int i=0; i<alDepartamento.size(); i++) {
				getListView().setItemChecked(i, alDepartamento.get(i).isFiltro());
			}
		} else {
			radioButtonTodos.setChecked(true);
			radioButtonSelecionados.setChecked(false);
			
			// INVISIBLE hides the list but keeps its space in the layout.
			getListView().setVisibility(View.INVISIBLE);
			
			ActPedidoFiltroAdv.setBlockDep(false);
			
		}
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// In multiple-choice mode the list toggles the row before this listener runs, so
				// checado is the new state and is written straight to that department's filter
				// flag.
				boolean checado = getListView().getCheckedItemPositions().get(position);

				DepartamentosProduto oDeptosBLL = new DepartamentosProduto();
				oDeptosBLL.AtualizarFlagFiltro(((DepartamentoProduto) getListAdapter().getItem(position)).getCodigo(), checado);
				oDeptosBLL.Dispose();
				
				VerificarBloqueio();
			}
		});
	}

	/**
	 * Clearing the block here lets the user switch tabs or leave whatever is checked.
	 */
	private void radioButtonTodos_onClick(View v) {
		// Ocultando a lista
		getListView().setVisibility(View.INVISIBLE);
		
		App.getFiltroProdutos().setFiltroPorDeptoAtivo(false);
		ActPedidoFiltroAdv.setBlockDep(false);
		extras.putBoolean("FILTRO_POR_DEPTO", false);
	}

	private void radioButtonSelecionados_onClick(View v) {
		getListView().setVisibility(View.VISIBLE);
		
		App.getFiltroProdutos().setFiltroPorDeptoAtivo(true);
		
		// The block is checked at once, so switching to selected-only with no department checked
		// sets BlockDep to true.
		VerificarBloqueio();
		extras.putBoolean("FILTRO_POR_DEPTO", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radioButtonTodos:
			radioButtonTodos_onClick(v);
			break;
		case R.id.radioButtonSelecionados:
			radioButtonSelecionados_onClick(v);
			break;
		default:
			break;
		}
	}
	
	private void VerificarBloqueio() {
		// Any checked row clears the block and none sets it; unchecking the last department leaves
		// BlockDep true.
		if (getListView().getCheckItemIds().length > 0) {
			ActPedidoFiltroAdv.setBlockDep(false);
		} else {
			ActPedidoFiltroAdv.setBlockDep(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Verificando se existe pelo menos um departamento selecionado ou se a opção Todos os Departamentos está
		// ativada. Se alguma das opções for afirmativa, podemos sair da tela.
		if (radioButtonSelecionados.isChecked() && getListView().getCheckItemIds().length == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Atenção");
			dialog.setMessage("Nenhum departamento selecionado. Selecione algum departamento ou então, mude para a opção \"Todos os Departamentos\"");
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
		} else {
			// Finishes the parent tab host rather than this tab alone, which closes the whole
			// filter screen.
			this.getParent().finish();
		}
	}
	
}
