/*
 * Fills a read-only registration tab with the client held by App. onViewCreated binds every widget
 * to a field, and onStart, which the lifecycle runs after it, copies the client's data into those
 * fields. Along the way onStart loads upcoming visits and observations through Clientes and reads
 * Configuracoes flags that hide or replace the observation area. A missing payment plan or billing
 * record opens a blocking notice whose OK closes the activity. Two click handlers open dialogs:
 * one lists the visit texts that onStart stored in listaProxVisitas, and the other lists the
 * clients of the same network.
 */
package selratia.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ItemGenerico;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.adapters.ItemGenericoListAdapter;
import selratia.android.utilities.FragAba;

public class FragClientesDetalhesInfo extends FragAba {

	public TextView txtCodCliente;
	public LinearLayout linearObservacao;
	public LinearLayout linearCredCli;
	public TextView txtBloqueado;
	public TextView txtInscrEstadual;
	public TextView txtPraca;
	public TextView txtCNPJ;
	public TextView txtNomeFantasia;
	public TextView txtCreditoDisponivel;
	public TextView txtSimplesNacional;
	public TextView txtRazaoSocial;
	public TextView txtLimiteCredito;
	public TextView txtCreditoCliente;
	public TextView txtObservacao;
	public TextView txtRede;
	public TextView txtRamoAtividade;
	public TextView txtIsContribuinte;
	public TextView txtClientePrincipal;
	public TextView txtClasseVenda;
	public TextView txtCobranca;
	public TextView txtPlanoPagamento;
	public TextView txtVIP;
	public TextView txtDtProxVisita;
	/**
	 * Holds the upcoming visit texts filled in onStart. The first entry is shown in
	 * txtDtProxVisita, and the whole list feeds the visits dialog.
	 */
	public List<String> listaProxVisitas;
	public LinearLayout LayoutProximasVisitas;
	public TextView txtAlvara;
	public TextView txtAlvaraAnvisa;
	public TextView txtAlvaraFunc;
	public TextView txtAlvaraSUS;
	public TextView txtVencAlvara;
	public TextView txtVencAlvaraAnvisa;
	public TextView txtVencAlvaraFunc;
	public TextView txtVencAlvaraSUS;
	public ImageView imvIconeRede;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.clientes_detalhes_info, container, false);
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every lookup here must find its view before onStart runs, because onStart writes to
		// these fields without null checks.
		txtCodCliente 			= (TextView) view.findViewById(R.id.txt_codcliente);
		txtBloqueado 			= (TextView) view.findViewById(R.id.txt_isbloqueado);
		txtInscrEstadual 		= (TextView) view.findViewById(R.id.txt_insc_estadual);
		txtPraca 				= (TextView) view.findViewById(R.id.txt_praca);
		txtCNPJ					= (TextView) view.findViewById(R.id.txt_cnpj);
		txtNomeFantasia		 	= (TextView) view.findViewById(R.id.txt_nomefantasia);
		txtCreditoDisponivel 	= (TextView) view.findViewById(R.id.txt_credito_disponivel);
		txtSimplesNacional		= (TextView) view.findViewById(R.id.txt_credito_simplesnac);
		txtRazaoSocial 			= (TextView) view.findViewById(R.id.txt_raz_social);
		txtLimiteCredito 		= (TextView) view.findViewById(R.id.txt_credito_limite);
		linearCredCli 			= (LinearLayout) view.findViewById(R.id.cred_cli_layout);
		linearObservacao 		= (LinearLayout) view.findViewById(R.id.observacao_linear_layout);
		txtCreditoCliente		= (TextView) view.findViewById(R.id.txt_credito_cliente);
		txtRede					= (TextView) view.findViewById(R.id.rede_clientes);
		imvIconeRede			= view.findViewById(R.id.imv_icone_rede);
		txtRamoAtividade		= (TextView) view.findViewById(R.id.txtRamoAtividade);
		txtObservacao			= (TextView) view.findViewById(R.id.txt_observacao);
		txtClasseVenda			= (TextView) view.findViewById(R.id.txt_classe_venda);
		txtIsContribuinte		= (TextView) view.findViewById(R.id.txt_isContribuinte);
		txtClientePrincipal		= (TextView) view.findViewById(R.id.txt_ClientePrincipal);
		txtCobranca				= (TextView) view.findViewById(R.id.txt_cobranca);
		txtPlanoPagamento		= (TextView) view.findViewById(R.id.txt_plano_pagamento);
		txtVIP					= (TextView) view.findViewById(R.id.txt_vip);
		txtDtProxVisita			= (TextView) view.findViewById(R.id.txt_proxvisita);
		LayoutProximasVisitas	= view.findViewById(R.id.layout_ficha_proximasvisitas);

		txtAlvara				= (TextView) view.findViewById(R.id.txt_alvara);
		txtAlvaraAnvisa			= (TextView) view.findViewById(R.id.txt_anvisa);
		txtAlvaraFunc			= (TextView) view.findViewById(R.id.txt_alvarafunc);
		txtAlvaraSUS			= (TextView) view.findViewById(R.id.txt_alvarasus);

		txtVencAlvara			= (TextView) view.findViewById(R.id.txt_venc_alvara);
		txtVencAlvaraAnvisa		= (TextView) view.findViewById(R.id.txt_venc_anvisa);
		txtVencAlvaraFunc		= (TextView) view.findViewById(R.id.txt_venc_alvarafunc);
		txtVencAlvaraSUS		= (TextView) view.findViewById(R.id.txt_venc_alvarasus);
	}

	@Override
	public void onStart() {
		super.onStart();
		//Carrega o Cliente
		final Cliente client = App.getCliente();
		// With no selected client the method stops here. The inflated layout stays untouched and
		// no click handlers are attached.
		if (client == null) {
			return;
		}

		txtCodCliente.setText(String.valueOf(client.getCodigo()));
		txtRazaoSocial.setText(client.getNome());
		txtNomeFantasia.setText(client.getFantasia());
		txtClientePrincipal.setText(getInfoClientePrincipal(client));
		txtCNPJ.setText(client.getCnpj());
		txtInscrEstadual.setText(client.getInscricaoEstadual());
		// Shows the praça code and description; for example, code 5 and Centro give "5 - Centro".
		txtPraca.setText(String.format("%d - %s", client.getPraca().getCodigo(), client.getPraca().getDescricao()));
		txtBloqueado.setText(client.getStatus().isBloqueado() ? "Sim" : "Não");
		txtSimplesNacional.setText(client.getConfiguracoes().isSimplesNacional() ? "Sim" : "Não");

		// When the client has no credit record, the limit and available fields keep what the
		// layout shows.
		if (client.getCredito() != null) {
			txtLimiteCredito.setText(App.currencyFormat.format(client.getCredito().getLimite()));
			txtCreditoDisponivel.setText(App.currencyFormat.format(client.getCredito().getDisponivel()));
		}

		// Tapping the visits row opens the upcoming-visits dialog, which reads listaProxVisitas as
		// loaded further down in this method.
		LayoutProximasVisitas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbrirPopUpEstoqueFiliais();
			}
		});

		//Se o usuário não tiver permissão de visualização do Crédito, então oculta as informações do Crédito do Cliente
		if(App.getUsuario().CheckIfAccessIsGranted(200, 28) ) {
			// A true result from the access check hides the whole credit block. A false one fills
			// in the granted credit below, if a credit record exists.
			linearCredCli.setVisibility(View.GONE);
		} else {
			if (client.getCredito() != null) {
				txtCreditoCliente.setText(App.currencyFormat.format(client.getCredito().getConcedidos()));
			}
		}

		if (client.getPlanoPagamento() != null) {
			txtPlanoPagamento.setText(client.getPlanoPagamento().getDescricao());
		} else {
			// Each missing record opens its own blocking notice, and its OK button finishes the
			// activity.
			showMessage("Não existe plano de pagamento cadastrado para esse cliente");
		}
		
		if (client.getCobranca() != null) {
			txtCobranca.setText(client.getCobranca().getDescricao());
		} else {
			showMessage("Não foi possível carregar a cobrança para esse cliente");
		}

		txtIsContribuinte.setText((client.getConfiguracoes().isContribuinte())? "Sim" : "Não");
		
		// A null or empty sales class is shown as Não Existente.
		txtClasseVenda.setText((Primitives.IsNullOrEmpty(client.getClasseVenda()))? "Não Existente" : client.getClasseVenda());
		
		txtVIP.setText(client.getVIP());
		
		if(client.getRamoAtividade() != null){
			txtRamoAtividade.setText(client.getRamoAtividade().getDescricao());
		}
		
		txtRede.setText(client.getDescricaoRede());
		
		// Loads the visit texts synchronously on the calling thread and disposes the Clientes
		// instance before the list is used.
		Clientes clientes = new Clientes();
		listaProxVisitas =  clientes.CarregarProximasVisitas(client.getCodigo());
		clientes.Dispose();
		txtDtProxVisita.setText(listaProxVisitas.get(0));
		
		// Caso a configuração esteja como "S", oculta a área de observação
		if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_INF_CLI_OBSERVACAO", "N").equals("S")) {
			linearObservacao.setVisibility(View.GONE);
			
		} else {
			
			//Quando a obeservação é "NULL" não procura!
			if (client.getObservacao() != null) {	
				// Every Þ character in the stored text becomes a CRLF line break.
				txtObservacao.setText(client.getObservacao().replace(String.valueOf('Þ'), "\r\n"));
			}
			
			boolean habilitaObsAlertaCli = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS", "N").equals("S");
			boolean habilitaObsAlertaCli1 = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS2", "N").equals("S");
			boolean habilitaObsAlertaCli2 = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS3", "N").equals("S");
			boolean habilitaObsAlertaCli3 = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS4", "N").equals("S");
			boolean habilitaObsAlertaCli4 = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS5", "N").equals("S");

			// When any alert flag is on, the slots selected below replace the observation text set
			// just above.
			if (habilitaObsAlertaCli || habilitaObsAlertaCli1 || habilitaObsAlertaCli2 || habilitaObsAlertaCli3 || habilitaObsAlertaCli4) {

				Clientes DataCliente = new Clientes();
				// The flags map to slots in order: OBS reads obs[0], OBS2 reads obs[1], and so on
				// up to OBS5, which reads obs[4].
				String[] obs = DataCliente.CarregarObservacoes(client.getCodigo());
				DataCliente.Dispose();

				String textoObs = "";

				// Each enabled, non-empty slot adds its text plus CRLF. For example, with OBS and
				// OBS3 on and obs[2] empty, the result is obs[0] followed by a single CRLF.
				StringBuilder txtObs = new StringBuilder();
				if (habilitaObsAlertaCli) {
					if(!Primitives.IsNullOrEmpty(obs[0])) {
						txtObs.append(obs[0] + "\r\n");
					}
				}
				if(habilitaObsAlertaCli1){
					if(!Primitives.IsNullOrEmpty(obs[1])) {
						txtObs.append(obs[1] + "\r\n");
					}
				}
				if(habilitaObsAlertaCli2){
					if(!Primitives.IsNullOrEmpty(obs[2])) {
						txtObs.append(obs[2] + "\r\n");
					}
				}
				if(habilitaObsAlertaCli3){
					if(!Primitives.IsNullOrEmpty(obs[3])) {
						txtObs.append(obs[3] + "\r\n");
					}
				}
				if(habilitaObsAlertaCli4){
					if(!Primitives.IsNullOrEmpty(obs[4])) {
						txtObs.append(obs[4] + "\r\n");
					}
				}

				textoObs = txtObs.toString();
				txtObservacao.setText(textoObs);
			}
		}

		// This check runs after the branch above, so this flag, which defaults to true, can hide
		// the observation area even when OCULTAR_INF_CLI_OBSERVACAO is not S.
		if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"HABILITAR_OBSERVACOES_CLIENTE",true)) {
			linearObservacao.setVisibility(View.GONE);
		}

		// The AlvaraPsicotropico and AlvaraAnvisa numbers are written only when present. The
		// AlvaraFuncionamento and AlvaraSUS numbers are passed through as returned.
		if (client.getAlvaraPsicotropico() != null) {
			if (client.getAlvaraPsicotropico().getNumero() != null)
				txtAlvara.setText(client.getAlvaraPsicotropico().getNumero());
		}
		if (client.getAlvaraAnvisa() != null) {
			if (client.getAlvaraAnvisa().getNumero() != null)
				txtAlvaraAnvisa.setText(client.getAlvaraAnvisa().getNumero());
		}
		if (client.getAlvaraFuncionamento() != null) {
			txtAlvaraFunc.setText(client.getAlvaraFuncionamento().getNumero());
		}
		if (client.getAlvaraSUS() != null) {
			txtAlvaraSUS.setText(client.getAlvaraSUS().getNumero());
		}

			// Expiry dates are formatted with App.dtFormatShortNone. Each one is skipped when its
			// alvará or its date is null.
			if (client.getAlvaraPsicotropico() != null) {
				if (client.getAlvaraPsicotropico().getDataVencimento() != null)
					txtVencAlvara.setText(App.dtFormatShortNone.format(client.getAlvaraPsicotropico().getDataVencimento()));
			}
			if (client.getAlvaraAnvisa() != null) {
				if (client.getAlvaraAnvisa().getDataVencimento() != null)
					txtVencAlvaraAnvisa.setText(App.dtFormatShortNone.format(client.getAlvaraAnvisa().getDataVencimento()));
			}
			if (client.getAlvaraFuncionamento() != null){
				if (client.getAlvaraFuncionamento().getDataVencimento() != null)
					txtVencAlvaraFunc.setText(App.dtFormatShortNone.format(client.getAlvaraFuncionamento().getDataVencimento()));
			}
			if (client.getAlvaraSUS() != null) {
				if (client.getAlvaraSUS().getDataVencimento() != null)
					txtVencAlvaraSUS.setText(App.dtFormatShortNone.format(client.getAlvaraSUS().getDataVencimento()));
			}

			// Tapping the network icon opens a dialog listing the clients returned for this
			// client's network.
			imvIconeRede.setOnClickListener(v -> exibirClientesDaRede(client));
	}

	// ********** Métodos Auxiliares **********************************


	public String getInfoClientePrincipal(Cliente cliente) {
		// A non-empty main-client fantasia wins even when the code is 0. Code 10 with fantasia X
		// gives "10 - X", an empty fantasia with code 10 gives "10", and neither gives Nenhum.
		if(cliente.getFantasiaCliPrinc() != null && !cliente.getFantasiaCliPrinc().isEmpty()) {
			return cliente.getCodigoPrincipal() + " - " + cliente.getFantasiaCliPrinc();
		} else if(cliente.getCodigoPrincipal() != 0){
			return String.valueOf(cliente.getCodigoPrincipal());
		} else {
			return "Nenhum";
		}
	}


	public final void exibirClientesDaRede(Cliente cliente) {
		// Runs synchronously on the calling thread and disposes the Clientes instance before the
		// list is built.
		Clientes clientes = new Clientes();
		List<Cliente> listaCliRede = clientes.ListarClientesRede(cliente.getCodigoRede(), cliente.getCodigo());
		clientes.Dispose();

		List<ItemGenerico> lista = gerarArrayItemGenerico(listaCliRede);
		ItemGenericoListAdapter adapter = new ItemGenericoListAdapter(this.getContext(), lista);
		// Selection is turned off and no item listener is registered below, so the Ok button is
		// the only action the dialog wires up.
		adapter.setDesativarSelecaoDeItens(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("Clientes da Rede: " + cliente.getDescricaoRede());
		builder.setAdapter(adapter, null);
		builder.setPositiveButton("Ok", null);
		builder.show();
	}


	public final List<ItemGenerico> gerarArrayItemGenerico(List<Cliente> listaCliRede) {
		// Copies each client, in order, into a CLIENTE item with its code and name. An empty input
		// gives an empty list.
		List<ItemGenerico> lista = new ArrayList<ItemGenerico>();
		ItemGenerico entidade;

		for(Cliente cli : listaCliRede) {
			entidade = new ItemGenerico();
			entidade.setTipo(ItemGenerico.Tipo.CLIENTE);
			entidade.setCodigo(cli.getCodigo());
			entidade.setDescricao(cli.getNome());
			lista.add(entidade);
		}

		return lista;
	}

	@Override
	public String getTabName() {
		return "Inf. Cadastrais";
	}

	public void showMessage(String mensagem){
		// The notice cannot be dismissed with back or by tapping outside it. Its only way out is
		// OK, which finishes the hosting activity.
		AlertDialog.Builder alerta = new AlertDialog.Builder(getActivity());
		alerta.setTitle("Aviso");
		alerta.setMessage(mensagem);
		alerta.setCancelable(false);

		alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		
		AlertDialog alert = alerta.create();
		alert.show();
	}

	// Adiciona as datas das proximas visitas
	public final void AbrirPopUpEstoqueFiliais(){
		AlertDialog alert = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle)
				.setTitle("Próximas Visitas")
				.setView(R.layout.proxima_visitas)
				.create();
		// The dialog is shown before the lookup so that its custom layout is inflated and
		// findViewById can find the list.
		alert.show();

		// Depends on listaProxVisitas having been set in onStart, which is also where the click
		// that calls this method was registered.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.adapter_proximas_visitas, listaProxVisitas);
		ListView list = (ListView) alert.findViewById(R.id.proxima_visita);
		list.setAdapter(arrayAdapter);
	}

}
