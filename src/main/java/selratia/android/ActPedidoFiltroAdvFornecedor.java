/*
 * Supplier tab of the advanced filter, following the same pattern as the department tab but using
 * Fornecedores, the supplier flag in App.getFiltroProdutos() and the parent's BlockFor flag.
 * Suppliers load on a background thread into a multiple-choice list, each check toggle is written
 * at once through AtualizarFlagFiltro, and BlockFor stays true while selected-only mode has
 * nothing checked. Unlike the department tab it reads no extras Bundle.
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

import selratia.android.BLL.Fornecedores;
import selratia.android.Entity.Fornecedor;

public class ActPedidoFiltroAdvFornecedor extends ListActivity implements View.OnClickListener {
	RadioButton radioButtonTodos;
	RadioButton radioButtonSelecionados;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.pedido_filtro_adv_aba);

		// Usando thread para exibir mensagem aguarde
		App.ProgressDialogShow(this, "Carregando Fornecedores. Aguarde...");
		
		// The query runs off the UI thread, and the list is built only after runOnUiThread hands
		// the result back.
		new Thread() {
            public void run() {
            	// Obtendo a lista de fornecedores
            	Fornecedores oFornecedoresBLL = new Fornecedores();
        		final List<Fornecedor> alFornecedor = oFornecedoresBLL.ListarFornecedores(false);
        		oFornecedoresBLL.Dispose();
            	
        		ActPedidoFiltroAdvFornecedor.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						App.ProgressDialogDimiss(ActPedidoFiltroAdvFornecedor.this);
						LoadUI(alFornecedor);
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
	 * Runs on the UI thread after loading; the radio buttons are looked up and wired only here.
	 */
	private void LoadUI(List<Fornecedor> alFornecedor) {
		// Popular ListView com checkbox
		setListAdapter(new ArrayAdapter<Fornecedor>(this, android.R.layout.simple_list_item_multiple_choice, alFornecedor));
		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		radioButtonTodos = (RadioButton) findViewById(R.id.radioButtonTodos);
		radioButtonSelecionados = (RadioButton) findViewById(R.id.radioButtonSelecionados);

		radioButtonTodos.setText("Todos os fornecedores");
		radioButtonSelecionados.setText("Somente fornecedores selecionados");

		radioButtonTodos.setOnClickListener(this);
		radioButtonSelecionados.setOnClickListener(this);

		// When selected-only mode was saved, each row i is checked from the isFiltro of
		// alFornecedor element i, in the order the adapter shows.
		if (App.getFiltroProdutos().isFiltroPorFornecedorAtivo()) {
			radioButtonTodos.setChecked(false);
			radioButtonSelecionados.setChecked(true);
			
			getListView().setVisibility(View.VISIBLE);
			for (int i=0; i<alFornecedor.size(); i++) {
				getListView().setItemChecked(i, alFornecedor.get(i).isFiltro());
			}
		} else {
			radioButtonTodos.setChecked(true);
			radioButtonSelecionados.setChecked(false);
			
			// Hidden but still taking up its space in the layout; BlockFor is cleared because
			// all-suppliers mode never blocks.
			getListView().setVisibility(View.INVISIBLE);
			
			ActPedidoFiltroAdv.setBlockFor (false);
		}

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The list has already toggled the row, so checado is the new state and is stored
				// as that supplier's filter flag.
				boolean checado = getListView().getCheckedItemPositions().get(position);

				Fornecedores oFornecedoresBLL = new Fornecedores();
				oFornecedoresBLL.AtualizarFlagFiltro(((Fornecedor) getListAdapter().getItem(position)).getCodigo(), checado);
				oFornecedoresBLL.Dispose();
				
				VerificarBloqueio();
			}
		});
	}

	/**
	 * Switching to all suppliers clears the block whatever rows are checked.
	 */
	private void radioButtonTodos_onClick(View v) {
		getListView().setVisibility(View.INVISIBLE);
		
		App.getFiltroProdutos().setFiltroPorFornecedorAtivo(false);
		ActPedidoFiltroAdv.setBlockFor (false);
	}

	/**
	 * Switching to selected-only checks the block at once, so with nothing checked BlockFor
	 * becomes true.
	 */
	private void radioButtonSelecionados_onClick(View v) {
		getListView().setVisibility(View.VISIBLE);
		
		App.getFiltroProdutos().setFiltroPorFornecedorAtivo(true);
		
		VerificarBloqueio();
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
		// One checked row is enough to clear BlockFor; with none checked it is set.
		if (getListView().getCheckItemIds().length > 0) {
			ActPedidoFiltroAdv.setBlockFor(false);
		} else {
			ActPedidoFiltroAdv.setBlockFor(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Verificando se existe pelo menos um fornecedor selecionado ou se a opção Todos os Fornecedores está
		// ativada. Se alguma das opções for afirmativa, podemos sair da tela.
		if (radioButtonSelecionados.isChecked() && getListView().getCheckItemIds().length == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Atenção");
			dialog.setMessage("Nenhum fornecedor selecionado. Selecione algum fornecedor ou então, mude para a opção \"Todos os Fornecedores\"");
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
		} else {
			// Closes the parent tab host, not just this tab.
			this.getParent().finish();
		}
	}

}
