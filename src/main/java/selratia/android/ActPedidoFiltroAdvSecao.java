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

import selratia.android.BLL.SecoesProduto;
import selratia.android.Entity.SecaoProduto;

/**
 * Esta Activity irá listar as seções possíveis e permitir ao usuario escolher
 * quais ele deseja filtrar no resultado da consulta de produtos.
 */
public class ActPedidoFiltroAdvSecao extends ListActivity implements
		View.OnClickListener {

	/**
	 * These are assigned only in LoadUI, after the background load has finished.
	 */
	RadioButton radioButtonTodos;
	RadioButton radioButtonSelecionados;
	// Define se a tela se refere a filtro por Seção ou Departamento
	boolean FILTRO_POR_DEPTO = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores App's global state before anything below reads it.
		App.restoreInstanceData(savedInstanceState, this);

		// Exibe a View
		setContentView(R.layout.pedido_filtro_adv_aba);

		// The launching intent must carry a nested "extras" bundle. A missing FILTRO_POR_DEPTO key
		// reads as false, overrides the initial true and selects the plain section list.
		FILTRO_POR_DEPTO = getIntent().getExtras().getBundle("extras")
				.getBoolean("FILTRO_POR_DEPTO");

		// Mostra a ProgressDialog
		App.ProgressDialogShow(this, "Carregando Seções. Aguarde...");

		// Inicia a Thread que irá carregar as Seções
		new Thread() {
			public void run() {

				// Cria o BLL
				SecoesProduto oSecaoBLL = new SecoesProduto();

				// Faz a chamada a listagem de seções
				final List<SecaoProduto> alSecao;

				if (!FILTRO_POR_DEPTO) {
					alSecao = oSecaoBLL.ListarSecoes(false);
				} else {
					alSecao = oSecaoBLL
							.ListarSecoesDeptosFiltros(
									false);
				}

				// Dispose da BLL
				oSecaoBLL.Dispose();

				// Carrega a UI com os resultados
				runOnUiThread(new Runnable() {
					// The adapter and views may only be touched on the UI thread. The dialog is
					// dismissed before the list is bound.
					public void run() {

						// Mata a ProgressDialog
						App.ProgressDialogDimiss(ActPedidoFiltroAdvSecao.this);

						// Faz o LoadUI
						LoadUI(alSecao);
					}
				});
			};
		}.start();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Carrega a UI com os resultados vindos do banco
	 *
	 * @param alSecao
	 *            Lista com as seções a serem exibidas
	 */
	private void LoadUI(List<SecaoProduto> alSecao) {

		// Faz o databind da ListView
		setListAdapter(new ArrayAdapter<SecaoProduto>(this,
				android.R.layout.simple_list_item_multiple_choice, alSecao));

		ListView listView = getListView();

		// Keeps focus off the row contents so a tap is handled as a list item click that toggles
		// the check.
		listView.setItemsCanFocus(false);

		// Multiple choice mode makes the rows checkable and fills the checked positions and ids
		// that VerificarBloqueio and onBackPressed read.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Carrega os componentes visuais
		radioButtonTodos = (RadioButton) findViewById(R.id.radioButtonTodos);
		radioButtonSelecionados = (RadioButton) findViewById(R.id.radioButtonSelecionados);

		radioButtonTodos.setText("Todos as Seções");
		radioButtonSelecionados.setText("Somente seções selecionadas");

		// Seta os eventos
		radioButtonTodos.setOnClickListener(this);
		radioButtonSelecionados.setOnClickListener(this);

		// Restores the screen from the global filter. When the section filter is on, each row's
		// check comes from that section's stored isFiltro flag.
		if (App.getFiltroProdutos().isFiltroPorSecaoAtivo()) {

			// Define qual radiobutton estará ativo
			radioButtonTodos.setChecked(false);
			radioButtonSelecionados.setChecked(true);

			// Exibe a lista de seções
			getListView().setVisibility(View.VISIBLE);

			// Ativa o check nas seções ativas
			for (int i = 0; i < alSecao.size(); i++)
				getListView().setItemChecked(i, alSecao.get(i).isFiltro());

		} else {
			// Define qual radiobutton estará ativo
			radioButtonTodos.setChecked(true);
			radioButtonSelecionados.setChecked(false);
			getListView().setVisibility(View.INVISIBLE);

			// With every section accepted, no row needs to be checked, so any block is lifted.
			ActPedidoFiltroAdv.setBlockSec(false);
		}

		// Seta o método a ser executado quando um item na lista for cliclado.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Verifica se o cara quer colocar ou tirar o filtro neste item de posição específica
				boolean checado = getListView().getCheckedItemPositions().get(position);

				// Atualiza a flag filtro desta seção
				SecoesProduto oSecaoBLL = new SecoesProduto();
				// Each toggle is persisted at once through a new BLL instance, which is disposed
				// right after.
				oSecaoBLL.AtualizarFlagFiltro(((SecaoProduto) getListAdapter()
						.getItem(position)).getCodigo(), checado);
				oSecaoBLL.Dispose();

				// Verifica bloqueio
				VerificarBloqueio();

			}
		});

	}

	/**
	 * Evento Click do RadioButton Todas as Seções<br/>
	 * Oculta a lista de seções para filtro e seta a variavel do App
	 * para <b>false</b>.<br />
	 * Caso este filtro seja marcado, todas as seções poderão ser
	 * resultado numa busca.
	 *
	 * @param v
	 *            View referente ao clique
	 */
	private void radioButtonTodos_onClick(View v) {

		// Oculta a listview
		getListView().setVisibility(View.INVISIBLE);

		// Atualiza a variável global de controle
		App.getFiltroProdutos().setFiltroPorSecaoAtivo(false);

		// Libera o bloqueio na Activity de filtros
		ActPedidoFiltroAdv.setBlockSec(false);

	}

	/**
	 * Evento Click do RadioButton Selecionados.<br/>
	 * Exibe a lista de seções para filtro e seta a variavel do App
	 * para <b>true</b>.<br/>
	 * Caso este filtro seja marcado, somente as seções marcadas na lista
	 * poderão ser resultado numa busca.
	 * 
	 * @param v
	 *            View referente ao clique
	 */
	private void radioButtonSelecionados_onClick(View v) {

		// Exibe a listview
		getListView().setVisibility(View.VISIBLE);

		// Atualiza a variável global de controle
		App.getFiltroProdutos().setFiltroPorSecaoAtivo(true);

		// Bloqueia a Activity de filtros caso nenhuma seção esteja marcada
		VerificarBloqueio();

	}

	/**
	 * Executa o clique dos radioButtons
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radioButtonTodos:
			radioButtonTodos_onClick(v);
			break;
		case R.id.radioButtonSelecionados:
			radioButtonSelecionados_onClick(v);
			break;
		}
	}

	/**
	 * Verifica se é para exibir o bloqueio ou não na tela de dados finais do
	 * filtro
	 */
	private void VerificarBloqueio() {
		// One or more checked sections unblocks ActPedidoFiltroAdv, and zero checked blocks it.
		// This runs after every toggle and when switching to the selected-only option.
		if (getListView().getCheckItemIds().length > 0) {
			// Permite recuar para a Activity anterior pois um item da lista foi
			// marcado
			ActPedidoFiltroAdv.setBlockSec(false);

		} else {
			// Bloqueia a Activity anterior de fechar
			ActPedidoFiltroAdv.setBlockSec(true);
		}
	}

	/**
	 * Ao clicar no botão de Voltar do aparelho, exibe um alerta caso nenhuma
	 * seção esteja selecionada; caso contrário, fecha a Activity pai.
	 */
	@Override
	public void onBackPressed() {

		// Cria um alertbox caso não tiverem seções selecionadas
		if (radioButtonSelecionados.isChecked()
				&& getListView().getCheckItemIds().length == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setTitle("Atenção");
			dialog.setMessage("Nenhuma seção selecionada. Selecione alguma seção ou então, mude para a opção \"Todas as Seções\"");
			dialog.setNeutralButton("OK", null);
			dialog.create().show();
			return;
		}

		// Fecha a Activity Parent
		getParent().finish();

	}

}
