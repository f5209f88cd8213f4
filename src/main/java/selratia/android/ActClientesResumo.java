/*
 * Shows summary counts for the client portfolio. onCreate restores app data, loads the layout and
 * fills the counts synchronously on the UI thread, then slides in the extra-info panel. LoadData
 * first lists all clients and then only the current route's clients, using one filter object
 * stored in App. Each route client is then classified by its visit state.
 */
package selratia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;

public class ActClientesResumo extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		App.restoreInstanceData(savedInstanceState, this);
		
		setContentView(R.layout.cliente_carteira_resumo);
		
		setTitle("Resumo da Carteira de Clientes");
		
		LoadData();
		
		//Inicializa a animação do Panel
		LinearLayout linearLayoutInfoExtra = (LinearLayout)findViewById(R.id.linearLayoutInfoExtra);
		Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		linearLayoutInfoExtra.startAnimation(anim);		
	}
	
	private void LoadData()
	{
		final TextView txtNroClientes = (TextView) findViewById(R.id.txtNroClientes);
		final TextView txtClientesBloqueados = (TextView) findViewById(R.id.txtClientesBloqueados);
		final TextView txtClientesDesbloqueados = (TextView) findViewById(R.id.txtClientesDesbloqueados);
		final TextView txtClientesPositivados = (TextView) findViewById(R.id.txtClientesPositivados);
		final TextView txtCliRotAtual = (TextView) findViewById(R.id.txtCliRotAtual);
		final TextView txtClientesAtendidos = (TextView) findViewById(R.id.txtClientesAtendidos);
		final TextView txtClientesJustificados = (TextView) findViewById(R.id.txtClientesJustificados);
		final TextView txtCliNjustificados = (TextView) findViewById(R.id.txtCliNjustificados);
		
		int vClientesBloq = 0;
		int vClientesDesbloq = 0;
		int vClientesAtendidos = 0;
		int vClientesPositivados = 0;
		int vClientesJustificados = 0;
		int vClientesNjustificados = 0;
		
		Clientes oClientesBLL = new Clientes();
		
		//Alimenta a variável de filtro com todos os clientes, sem filtrar o roteiro
		App.setFiltroClientes((new Cliente()).new Search());

		// This filter object stays in App and is changed below, so App.getFiltroClientes() is left
		// with route-only set when LoadData returns.
		App.getFiltroClientes().setModoPesquisa(0);
		App.getFiltroClientes().setSomenteRoteiro(false);
		App.getFiltroClientes().setListarClientesBloqueioDefinitivo(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true));
		
		final List<Cliente> oClientes = oClientesBLL.ListarClientes(App.getFiltroClientes());
		
		//Reaproveita o mesmo filtro para listar somente os clientes do roteiro atual
		Cliente.Search oSoRoteiro = App.getFiltroClientes();
		// This is the same object held by App, not a copy, so the shared filter changes too.
		oSoRoteiro.setSomenteRoteiro(true);
		
		final List<Cliente> oClientesRoteiro = oClientesBLL.ListarClientes(oSoRoteiro);
		
		int vClientesRoteiro = oClientesRoteiro.size();
		
		// Disposed before the loops; the route loop makes its own RoteiroVisitas for each client.
		oClientesBLL.Dispose();
		
		// Each client counts as either blocked or unblocked, so those two totals add up to
		// oClientes.size(). Positivado is counted separately from both.
		for (Cliente oCliente : oClientes)
		{
			if (oCliente.isBloqueado())
				vClientesBloq++;
			else
				vClientesDesbloq++;
				
			if (oCliente.isPositivado())
				vClientesPositivados++;
		}
		
		if (vClientesRoteiro != 0)
		{
			for (Cliente oCliente : oClientesRoteiro)
			{
				// A RoteiroVisitas is created and disposed per route client, so a route of N
				// clients makes N instances and 2N lookups.
				RoteiroVisitas oRoteirosBLL = new RoteiroVisitas();
				boolean vExisteVisita = oRoteirosBLL.VerificarVisitaExistente(oCliente.getCodigo());
				boolean vFoiAtendido = oRoteirosBLL.VerificarAtendido(oCliente.getCodigo());
				
				oRoteirosBLL.Dispose();
				
				// Attended takes priority over justified. A client with a recorded visit who was
				// also attended counts only as attended, so the three route counters add up to
				// vClientesRoteiro.
				if (vFoiAtendido)
					vClientesAtendidos++;
				else
					if (vExisteVisita)
						vClientesJustificados++;
					else
						vClientesNjustificados++;
			}
		}

		// The null checks let a layout without one of these fields skip it instead of failing.
		if (txtNroClientes != null)
			txtNroClientes.setText(String.valueOf(oClientes.size()));
		
		if (txtClientesBloqueados != null)
			txtClientesBloqueados.setText(String.valueOf(vClientesBloq));
		
		if (txtClientesDesbloqueados != null)
			txtClientesDesbloqueados.setText(String.valueOf(vClientesDesbloq));
		
		if (txtClientesPositivados != null)
			txtClientesPositivados.setText(String.valueOf(vClientesPositivados));
			
		if (txtCliRotAtual != null)
			txtCliRotAtual.setText(String.valueOf(vClientesRoteiro));
		
		if (txtClientesAtendidos != null)
			txtClientesAtendidos.setText(String.valueOf(vClientesAtendidos));
		
		if (txtClientesJustificados != null)
			txtClientesJustificados.setText(String.valueOf(vClientesJustificados));
		
		if (txtCliNjustificados != null)
			txtCliNjustificados.setText(String.valueOf(vClientesNjustificados));
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// App's own data is written into the bundle before the framework saves the view state.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}
}
