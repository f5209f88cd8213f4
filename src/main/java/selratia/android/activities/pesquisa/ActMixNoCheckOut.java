/*
 * Lists the entries of ActPesquisa.getObjetoPesquisa().getMixNosCheckOuts() and lets a long press
 * edit or delete one. The adapter is built straight on that shared list. Deleting changes the
 * shared object and rebuilds the adapter. Editing hands the entry to ActPesquisa.setSubPesquisa
 * and then shows DialogAdicionarItem.
 */
package selratia.android.activities.pesquisa;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import selratia.android.App;
import selratia.android.Entity.pesquisa.MixPrioritarioNoCheckOut;
import selratia.android.R;

public class ActMixNoCheckOut extends ActPesquisasModelo
{
	public ListView listMixPrioritarioNoCheckout;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Called before the layout and adapter, so state restored through App is in place before
		// getObjetoPesquisa() is read.
		App.restoreInstanceData(savedInstanceState, this);
		setContentView(R.layout.pesquisa_mixcheckout);
		
		listMixPrioritarioNoCheckout = (ListView) findViewById(R.id.listMixCheckout);
		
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
		// A new adapter is created over the live list and registered with ActPesquisa on every
		// call, both on create and after each delete.
		ItemAdapter adapter = new ItemAdapter(this, ActPesquisa.getObjetoPesquisa().getMixNosCheckOuts());
		
		listMixPrioritarioNoCheckout.setAdapter(adapter);
		ActPesquisa.registrarComoCallbackAdapter(adapter);
	}
	
	public final void construirDialogOpcoes()
	{
		final String[] opcoes = {"Editar", "Excluir"};
		
		listMixPrioritarioNoCheckout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position refers to the same list the adapter displays, read again at the moment
				// of the press.
				final MixPrioritarioNoCheckOut selectedItem = ActPesquisa.getObjetoPesquisa().getMixNosCheckOuts().get(position);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ActMixNoCheckOut.this);
				builder.setTitle("Opções")
					   .setItems(opcoes, new DialogInterface.OnClickListener()
					   {
						   public void onClick(DialogInterface dialog, int which)
						   {
							   switch(which)
							   {
								   // which matches the opcoes array: index 0 is Editar and index 1
								   // is Excluir.
								   case 0: //Editar
									   ActPesquisa.setSubPesquisa(selectedItem);
									   new DialogAdicionarItem(ActMixNoCheckOut.this, ActMixNoCheckOut.this).show();
									   break;

								   case 1: //Excluir
									   // Removes the first equal entry from the shared list, then
									   // rebuilds the adapter so the row disappears.
									   ActPesquisa.getObjetoPesquisa().getMixNosCheckOuts().remove(selectedItem);
									   createOrUpdateAdapter();
									   break;
							   }
						   }
					   });
				
				builder.show();
				// true marks the long press as handled, so no ordinary item click is fired.
				return true;
			}
		});
	}
}
