/*
 * Tab listing the shared survey's competitor products. Each list adapter is registered with
 * ActPesquisa so it refreshes when items are added. A long press offers to edit the item in the
 * add dialog or to delete it from the survey.
 */
package selratia.android.activities.pesquisa;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.pesquisa.ProdutoConcorrencia;
import selratia.android.R;

public class ActProdutosConcorrencia extends ActPesquisasModelo
{
	public ListView listProdutosConcorrencia;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, ActProdutosConcorrencia.this);
		setContentView(R.layout.pesquisa_produtos_concorrencia);

		listProdutosConcorrencia = findViewById(R.id.listView_produtosConcorrencia);
		createOrUpdateAdapter();

		construirDialogOpcoes();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	public final void createOrUpdateAdapter()
	{
		try
		{
			// Builds a new adapter over the survey's list on each call and registers it, so every
			// rebuild adds another adapter to callbacksAdapter.
			ItemAdapter adapter = new ItemAdapter(ActProdutosConcorrencia.this, ActPesquisa.getObjetoPesquisa().getProdutosDaConcorrencia());
			listProdutosConcorrencia.setAdapter(adapter);
			ActPesquisa.registrarComoCallbackAdapter(adapter);
	    }
		catch (	NullPointerException ex)
	    {
			Log.e("ActProdutosConcorrencia", ex.getMessage());
	    }
	}

	public final void construirDialogOpcoes()
	{
		final String[] opcoes = new String[] { "Editar", "Excluir" };

		listProdutosConcorrencia.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The list position is used as the index into the survey's list, which matches
				// because the adapter is built over that same list.
				final ProdutoConcorrencia selectedItem = ActPesquisa.getObjetoPesquisa().getProdutosDaConcorrencia().get(position);
				final AlertDialog.Builder builder = new AlertDialog.Builder(ActProdutosConcorrencia.this);

				builder.setTitle("Opções")
						.setItems(opcoes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case 0 : //Editar
										// The selected item becomes the pending item. It is
										// already in the list, so adicionarSubPesquisa keeps it
										// instead of adding a copy.
										ActPesquisa.setSubPesquisa(selectedItem);
										DialogAdicionarItem dialogEditarItem = new DialogAdicionarItem(ActProdutosConcorrencia.this, ActProdutosConcorrencia.this);
										dialogEditarItem.show();
										break;
									case 1 : //Excluir
										// Removes the item from the survey, then rebuilds the
										// adapter to show the shorter list.
										ActPesquisa.getObjetoPesquisa().getProdutosDaConcorrencia().remove(selectedItem);
										createOrUpdateAdapter();
										break;
								}
							}
						});
				builder.show();
				return true;
			}
		});
	}
}
