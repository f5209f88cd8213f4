/*
 * Runs a tabbed survey editor that holds one survey in static fields, so the four tab activities
 * and their dialogs share it. onCreate picks or builds the survey, wraps it in a
 * SalvarPesquisaEmAndamento for saving work in progress, and creates the callback sets before
 * starting the tabs. Tabs register themselves there. Screens copy their fields into the survey
 * when it is saved, and list adapters are refreshed after an item is added. An item being added
 * waits in subPesquisa until adicionarSubPesquisa files it in the list of its type. A barcode scan
 * that returns to onActivityResult writes its EAN into that item and passes it to the open dialog.
 */
package selratia.android.activities.pesquisa;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvavan.android.Util.Log;
import norvavan.android.barcode.IntentIntegrator;
import norvavan.android.barcode.IntentResult;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.PesquisaBLL;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.Entity.RoteiroVisita;
import selratia.android.Entity.pesquisa.MixPrioritarioNaGondola;
import selratia.android.Entity.pesquisa.MixPrioritarioNoCheckOut;
import selratia.android.Entity.pesquisa.Pesquisa;
import selratia.android.Entity.pesquisa.ProdutoConcorrencia;
import selratia.android.Entity.pesquisa.SubPesquisa;
import selratia.android.R;

public class ActPesquisa extends TabActivity
{
	/**
	 * The survey that every tab edits, set by onCreate and read by the tabs through
	 * getObjetoPesquisa.
	 */
	public static Pesquisa pesquisa;
	/**
	 * Screens whose fields preencherObjetoPesquisa copies into the survey. The set is null until
	 * onCreate creates it, so registering any earlier throws NullPointerException.
	 */
	public static Set<CallbackPreenchePesquisa> callbacksDeTela;
	/**
	 * Adapters refreshed by atualizarAdapters after an item is added. Like callbacksDeTela, it
	 * exists only once onCreate has run.
	 */
	public static Set<ItemAdapter> callbacksAdapter;
	/**
	 * Dialog that receives the scanned EAN. The add menu options set it, and adicionarSubPesquisa
	 * clears it.
	 */
	public static CallbackEANCodeRead callbackEANCodeRead;
	public static SalvarPesquisaEmAndamento pesquisaEmAndamento;
	/**
	 * Item being added or edited, set by the menu options or by the edit choice in a tab before
	 * its dialog opens.
	 */
	public static SubPesquisa subPesquisa;

	public static Pesquisa getObjetoPesquisa()
	{
		return pesquisa;
	}

	/**
	 * Writes the in-progress copy of the survey. Before onCreate has built pesquisaEmAndamento
	 * this does nothing.
	 */
	public static void saveUpdate()
	{
		if(pesquisaEmAndamento != null)
		{
			pesquisaEmAndamento.update();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, ActPesquisa.this);
		setContentView(R.layout.pesquisa);

		Intent intent = getIntent();
		// An id of 0, which is also the default when the extra is absent, means a new survey is
		// started.
		int pesquisaId = intent.getIntExtra("pesquisaId", 0);
		boolean pesquisaRecuperada = intent.getBooleanExtra("pesquisaRecuperada", false);

		// A re-created activity keeps the survey already in memory. Otherwise the survey comes
		// from one of three places: the archived copy when pesquisaRecuperada is set, a new one
		// when pesquisaId is 0, or a load by id.
		if(savedInstanceState != null && pesquisa != null)
		{
			// Keeps the items entered before the activity was re-created.
		}
		else if(pesquisaRecuperada)
		{
			pesquisa = SalvarPesquisaEmAndamento.obterPesquisaArquivada();
			// The archived survey is loaded before deletarPesquisaFinalizada runs, and is then
			// kept only in memory.
			SalvarPesquisaEmAndamento.deletarPesquisaFinalizada();
		}
		else
		{
			if(pesquisaId == 0)
			{
				pesquisa = new Pesquisa();
				int codigoCliCorrente = intent.getIntExtra("codigoCliente", 0);
				pesquisa.setCodigoDoCliente(codigoCliCorrente);
				pesquisa.setCodigoDoVendedor(App.getUsuario().getRcaId());

				//Verifica se o cliente corrente está na lista do roteiro de visitas
				RoteiroVisitas roteiroVisitasBLL = new RoteiroVisitas();
				// Joda LocalDate.toString gives today's date in ISO yyyy-MM-dd form, which is the
				// key passed to ListarRoteiroVisitas.
				String horarioCorrente = new LocalDate().toString();
				// The route is listed for today. Only the first entry for this
				// client sets the route code and the planned-visit flag.
				List<RoteiroVisita> roteiroVisitas = roteiroVisitasBLL.ListarRoteiroVisitas(horarioCorrente);
				// Dispose is called once the list has been read. The loop below uses only the
				// returned list.
				roteiroVisitasBLL.Dispose();

				for(RoteiroVisita rv : roteiroVisitas)
				{
					if(rv.getCodigoCliente() == codigoCliCorrente)
					{
						pesquisa.setCodigoDaRota(String.valueOf(rv.getCodigo()));
						pesquisa.setVisitaPlanejadaPelaRota(true);
						break;
					}
				}
			}
			else
			{
				PesquisaBLL pesquisaBLL = new PesquisaBLL();
				pesquisa = pesquisaBLL.carregarPesquisa(pesquisaId);
				pesquisaBLL.Dispose();
			}
		}

		// Built on every onCreate around whichever survey was chosen above, so saveUpdate always
		// writes the current survey.
		pesquisaEmAndamento = new SalvarPesquisaEmAndamento(pesquisa);

		// New sets on each creation drop callbacks from an earlier instance. Each tab activity
		// adds itself when it is created.
		callbacksDeTela = new HashSet<>();
		callbacksAdapter = new HashSet<>();

		TabHost tabHost = getTabHost();

		Intent intentPrincipal = new Intent().setClass(this, ActPesquisaPrincipal.class);
		tabHost.addTab(tabHost.newTabSpec("principal")
				.setIndicator("Pesquisa", getResources().getDrawable(R.drawable.ic_lupa))
				.setContent(intentPrincipal));

		Intent intentMixNoCheckOut = new Intent().setClass(this, ActMixNoCheckOut.class);
		tabHost.addTab(tabHost.newTabSpec("mixCheckout")
				.setIndicator("Mix Pri. No Checkout", getResources().getDrawable(R.drawable.totalprodutos_hover))
				.setContent(intentMixNoCheckOut));

		Intent intentMixNaGondola = new Intent().setClass(this, ActMixNaGondola.class);
		tabHost.addTab(tabHost.newTabSpec("mixGondola")
				.setIndicator("Mix Pri. Na Gôndola", getResources().getDrawable(R.drawable.totalprodutos_hover))
				.setContent(intentMixNaGondola));

		Intent intentProdutoConcorrencia = new Intent().setClass(this, ActProdutosConcorrencia.class);
		tabHost.addTab(tabHost.newTabSpec("produtosConcorrencia")
				.setIndicator("Produtos da Concorrência", getResources().getDrawable(R.drawable.totalprodutos_hover))
				.setContent(intentProdutoConcorrencia));

		// Converts 100 dp to pixels. On a screen with density 2.0 this gives 200 px, which is then
		// set as the width of every tab.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

		for(int i = 0; i < tabHost.getTabWidget().getTabCount(); i++)
		{
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = width;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// App state goes into the bundle before the framework saves its own state, and onCreate
		// reads it back with restoreInstanceData.
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	public static SubPesquisa getSubPesquisa()
	{
		return subPesquisa;
	}

	public static void setSubPesquisa(SubPesquisa sub)
	{
		subPesquisa = sub;
	}

	/**
	 * Adds subPesquisa to the list that matches its type. An item already in the list (found with
	 * contains, as in an edit) is left in place. Otherwise a different item with the same EAN
	 * causes an IllegalArgumentException, and subPesquisa and the callback stay set while nothing
	 * is saved. On success the pending item and callback are cleared, the adapters refresh and the
	 * survey is saved. An item of none of the three types is not added, but the clearing and
	 * saving still happen.
	 */
	public static void adicionarSubPesquisa() throws IllegalArgumentException
	{
		if(subPesquisa instanceof MixPrioritarioNoCheckOut)
		{
			if(!pesquisa.getMixNosCheckOuts().contains(subPesquisa))
			{
				for(MixPrioritarioNoCheckOut i : pesquisa.getMixNosCheckOuts())
				{
					if(i.getCodigoEAN().equals(subPesquisa.getCodigoEAN()))
					{
						throw new IllegalArgumentException("Um produto com este código de barras já foi inserido no Mix Prioritário do Checkout!");
					}
				}
				pesquisa.getMixNosCheckOuts().add((MixPrioritarioNoCheckOut) subPesquisa);
			}
		}
		else if(subPesquisa instanceof MixPrioritarioNaGondola)
		{
			if(!pesquisa.getMixNasGondolas().contains(subPesquisa))
			{
				for(MixPrioritarioNaGondola i : pesquisa.getMixNasGondolas())
				{
					if(i.getCodigoEAN().equals(subPesquisa.getCodigoEAN()))
					{
						throw new IllegalArgumentException("Um produto com este código de barras já foi inserido no Mix Prioritário na Gôndola!");
					}
				}
				pesquisa.getMixNasGondolas().add((MixPrioritarioNaGondola) subPesquisa);
			}
		}
		else if(subPesquisa instanceof ProdutoConcorrencia)
		{
			if(!pesquisa.getProdutosDaConcorrencia().contains(subPesquisa))
			{
				for(ProdutoConcorrencia i : pesquisa.getProdutosDaConcorrencia())
				{
					if(i.getCodigoEAN().equals(subPesquisa.getCodigoEAN()))
					{
						throw new IllegalArgumentException("Um produto com este código de barras já foi inserido em Produtos da Concorrência!");
					}
				}
				pesquisa.getProdutosDaConcorrencia().add((ProdutoConcorrencia) subPesquisa);
			}
		}
		subPesquisa = null;
		callbackEANCodeRead = null;
		atualizarAdapters();
		saveUpdate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pesquisa, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch(item.getItemId())
		{
			// Each add option creates an empty item of its type and opens the add dialog. It then
			// records that dialog as the receiver for a barcode scan.
			case R.id.menu_add_mix_checkout:
				setSubPesquisa(new MixPrioritarioNoCheckOut());
				DialogAdicionarItem dialogMixCheckout = new DialogAdicionarItem(ActPesquisa.this, ActPesquisa.this);
				dialogMixCheckout.show();
				callbackEANCodeRead = dialogMixCheckout;
				return true;
			case R.id.menu_add_mix_gondola:
				setSubPesquisa(new MixPrioritarioNaGondola());
				DialogAdicionarItem dialogMixGondola = new DialogAdicionarItem(ActPesquisa.this, ActPesquisa.this);
				dialogMixGondola.show();
				callbackEANCodeRead = dialogMixGondola;
				return true;
			case R.id.menu_add_produto_concorrencia:
				setSubPesquisa(new ProdutoConcorrencia());
				DialogAdicionarItem dialogAdicionarProdConcorrencia = new DialogAdicionarItem(ActPesquisa.this, ActPesquisa.this);
				dialogAdicionarProdConcorrencia.show();
				callbackEANCodeRead = dialogAdicionarProdConcorrencia;
				return true;
			// Screens first copy their fields into the survey, so values not yet committed by
			// listeners are also saved. On success the in-progress copy is deleted and the
			// activity closes. On failure the activity stays open.
			case R.id.menu_gravar_pesquisa:
				preencherObjetoPesquisa();
				PesquisaBLL pesquisaBLL = new PesquisaBLL();
				boolean salvoComSucesso = pesquisaBLL.salvarPesquisa(pesquisa);
				pesquisaBLL.Dispose();
				if(salvoComSucesso)
				{
					SalvarPesquisaEmAndamento.deletarPesquisaFinalizada();
					Toast.makeText(ActPesquisa.this, "Pesquisa realizada com sucesso!", Toast.LENGTH_LONG).show();
					finish();
				}
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only a non-null parsed scan result is used. Its contents become the pending item's EAN and
	 * are shown in the dialog. If no item or callback is pending, the NullPointerException is
	 * logged instead of crashing the activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

		if(scanResult != null)
		{
			try
			{
				subPesquisa.setCodigoEAN(scanResult.getContents());
				callbackEANCodeRead.updateEANCode(scanResult.getContents());
			}
			catch(NullPointerException ex)
			{
				Log.e("ActPesquisa", (ex.getMessage() == null ? "onActivityResult" : ex.getMessage()));
			}
		}
	}

	/**
	 * Calls atualizarObjeto on every registered screen. HashSet iteration gives no fixed order, so
	 * each screen must write only its own fields.
	 */
	public final void preencherObjetoPesquisa()
	{
		for(CallbackPreenchePesquisa callback : callbacksDeTela)
		{
			callback.atualizarObjeto();
		}
	}

	/**
	 * Tab screens call this from their own onCreate, after ActPesquisa has created the set.
	 */
	public static void registrarComoCallbackDeTela(CallbackPreenchePesquisa cb)
	{
		callbacksDeTela.add(cb);
	}

	public static void atualizarAdapters()
	{
		for(ItemAdapter cb : callbacksAdapter)
		{
			cb.updateAdapter();
		}
	}

	public static void registrarComoCallbackAdapter(ItemAdapter cb)
	{
		callbacksAdapter.add(cb);
	}

	/**
	 * Asks before leaving. "Sim" deletes the in-progress copy and finishes. A failure in the
	 * delete is logged so that finish still runs. "Não" closes the dialog and keeps the survey.
	 */
	@Override
	public void onBackPressed()
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Você deseja abandonar esta pesquisa?")
				.setCancelable(false)
				.setIcon(ContextCompat.getDrawable(ActPesquisa.this, R.drawable.ic_circulo_info))
				.setNegativeButton("Não", null)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							SalvarPesquisaEmAndamento.deletarPesquisaFinalizada();
						}
						catch(Exception e){
							Log.e("ActPesquisa", (e.getMessage() == null ? "onBackPressed" : e.getMessage()));
						}
						finish();
					}
				});
		alert.create().show();
	}
}
