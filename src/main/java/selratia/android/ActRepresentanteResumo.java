/*
 * Shows a sales summary for the current user's representative over a chosen period. onCreate fills
 * a period spinner from a string array and draws the current-month summary at once. Each spinner
 * choice maps its position to a PeriodoGrafico and calls atualizarDados. That method fetches the
 * summary and the representative through BLL objects, disposing each right after use, then writes
 * formatted values into the layout's TextViews. App data is saved into the instance bundle and
 * restored from it when the activity is recreated.
 */
package selratia.android;

import static selratia.android.App.currencyFormat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.GraficosVendas;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.GraficoVenda.PeriodoGrafico;
import selratia.android.Entity.Representante;
import selratia.android.Entity.ResumoVendas;

public class ActRepresentanteResumo extends Activity {

	/**
	 * Both fields hold only the latest fetch and are overwritten on every refresh.
	 */
	private ResumoVendas oResumoVenda;
	private Representante oRepresentante;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* restore instance data */
		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.representante_resumo);

		Spinner spinnerPeriodo = (Spinner) findViewById(R.id.spinnerPeriodo);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.representantes_values,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriodo.setAdapter(adapter);
		//definindo listener para combo
		spinnerPeriodo.setOnItemSelectedListener(
				new PeriodoOnItemSelectedListener());

		//atualiza
		atualizarDados(PeriodoGrafico.MesAtual);
	}

	/**
	 * An inner, non-static class so it can call the enclosing activity's atualizarDados.
	 */
	public class PeriodoOnItemSelectedListener
	implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			// Positions follow the order of the representantes_values array, so reordering that
			// array changes which period each entry loads. A position outside 0–7 leaves the
			// screen as it is.
			switch (pos) {
			case 0://Mês Atual
				atualizarDados(PeriodoGrafico.MesAtual);
				break;
			case 1://Mês Anterior
				atualizarDados(PeriodoGrafico.MesAnterior1);
				break;
			case 2://Mês Anterior
				atualizarDados(PeriodoGrafico.MesAnterior2);
				break;
			case 3://Mês Anterior
				atualizarDados(PeriodoGrafico.MesAnterior3);
				break;
			case 4://Semana Passada
				atualizarDados(PeriodoGrafico.UltimaSemana);
				break;
			case 5://Mês passado
				atualizarDados(PeriodoGrafico.UltimoMes);
				break;
			case 6://Hoje
				atualizarDados(PeriodoGrafico.Hoje);
				break;
			case 7://Ontem
				atualizarDados(PeriodoGrafico.Ontem);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent) {
		}
	}

	/**
	 * encapsulando a funcionalidade de atualizar a tela
	 */
	private void atualizarDados(PeriodoGrafico pPeriodo){

		//orquestra em classe especializada os métodos correspondentes a obtenção
		//dos dados que comporão o resumo
		GraficosVendas oGrafVendasBLL = new GraficosVendas(pPeriodo);
		oResumoVenda = oGrafVendasBLL.ObterDadosResumo();
		oGrafVendasBLL.Dispose();

		Representantes oRepresentanteBLL = new Representantes();
		// The representative is looked up by the logged-in user's RCA id; a null result is handled
		// below.
		oRepresentante = oRepresentanteBLL.ObterRepresentante(App.getUsuario().getRcaId());
		oRepresentanteBLL.Dispose();

		TextView txtNomeRCA = (TextView)findViewById(R.id.txtNomeRca);
		TextView txtVendaTransmitida = (TextView)findViewById(R.id.txtVendaTransmitida);
		TextView txtVendaFaturada = (TextView)findViewById(R.id.txtVendaFaturada);
		TextView txtDevolucao = (TextView)findViewById(R.id.txtDevolucao);
		TextView txtVendaLiquida = (TextView)findViewById(R.id.txtVendaLiquida);
		TextView txtValorImpostos = (TextView)findViewById(R.id.txtValorImpostos);
		TextView txtVendaLiquidaSemImpostos = (TextView)findViewById(R.id.txtVendaLiquidaSemImpostos);
		TextView txtPedidoNaoFaturado = (TextView)findViewById(R.id.txtPedidoNaoFaturado);
		TextView txtPedidosBloqueados = (TextView)findViewById(R.id.txtPedidosBloqueados);
		TextView txtClientesPositivados = (TextView)findViewById(R.id.txtClientesPositivados);
		TextView txtPrazoMedioVendas = (TextView)findViewById(R.id.txtPrazoMedioVendas);
		TextView txtMargemContribuicao = (TextView)findViewById(R.id.txtMargemContribuicao);
		TextView txtPercDescontoGeral = (TextView)findViewById(R.id.txtPercDescontoGeral);
		TextView txtPercPosClientes = (TextView)findViewById(R.id.txtPercPosClientes);
		TextView txtSaldoContaCorrente = (TextView)findViewById(R.id.txtSaldoContaCorrente);
		TextView txtLimiteContaCorrente = (TextView)findViewById(R.id.txtLimiteContaCorrente);

		// Without a representative, the name view keeps its layout text and both account values
		// show as zero.
		if (oRepresentante != null){
			txtNomeRCA.setText(oRepresentante.getNome());

			// A null balance or limit is shown as a formatted zero.
			if (oRepresentante.getSaldoCcRca() != null)
				txtSaldoContaCorrente.setText(currencyFormat.format(oRepresentante.getSaldoCcRca()));
			else
				txtSaldoContaCorrente.setText(currencyFormat.format(0));

			if (oRepresentante.getLimiteCcRca() != null)
				txtLimiteContaCorrente.setText(currencyFormat.format(oRepresentante.getLimiteCcRca()));
			else
				txtLimiteContaCorrente.setText(currencyFormat.format(0));

			// A balance of exactly zero is also shown in red; a null balance is never coloured.
			if (oRepresentante.getSaldoCcRca() != null && oRepresentante.getSaldoCcRca() <= 0)
				txtSaldoContaCorrente.setTextColor(Color.RED);
		}
		else{
			txtLimiteContaCorrente.setText(currencyFormat.format(0));
			txtSaldoContaCorrente.setText(currencyFormat.format(0));
		}

		txtVendaTransmitida.setText(currencyFormat.format(oResumoVenda.getVlVendaTransmitida()));
		txtVendaFaturada.setText(currencyFormat.format(oResumoVenda.getVlVendaFaturada()));
		txtDevolucao.setText(currencyFormat.format(oResumoVenda.getVlDevolucao()));

		double vVendaLiquida, vValorImpostos;
		// Net sales are billed sales minus returns, and taxes are IPI plus ST. For example, billed
		// 1000 and returns 150 give net 850; IPI 40 and ST 60 give taxes 100, so the tax-free net
		// shown is 750.
		vVendaLiquida = oResumoVenda.getVlVendaFaturada() - oResumoVenda.getVlDevolucao();
		vValorImpostos = oResumoVenda.getValorIPI() + oResumoVenda.getValorST();

		txtValorImpostos.setText(currencyFormat.format(vValorImpostos));
		txtVendaLiquida.setText(currencyFormat.format(vVendaLiquida));
		txtVendaLiquidaSemImpostos.setText(currencyFormat.format(vVendaLiquida - vValorImpostos));

		txtPedidosBloqueados.setText(currencyFormat.format(oResumoVenda.getVlPedidosBloqueados()));
		
		// The enum ordinal is passed, so reordering the PeriodoGrafico constants changes the
		// period that Clientes receives.
		txtClientesPositivados.setText(String.valueOf(new Clientes().getTotalClientesPositivados(pPeriodo.ordinal())));
		// %d needs an integral value from getPrazoMedioVendas; a floating value would make
		// String.format throw.
		txtPrazoMedioVendas.setText(String.format("%d dias", oResumoVenda.getPrazoMedioVendas()));
		// Uses the default locale with two decimals plus a literal percent sign, so 12.5 becomes
		// "12.50%", possibly with a comma as the separator.
		txtMargemContribuicao.setText(String.format("%.2f%%",oResumoVenda.getPercMargemContribuicao()));

		txtPercDescontoGeral.setText(String.format("%.2f%%", oResumoVenda.getPercDescontoGeral()));
		txtPercPosClientes.setText(String.format("%.2f%%", oResumoVenda.getPercPosCarteiraClientes()));
		txtPedidoNaoFaturado.setText(currencyFormat.format(oResumoVenda.getVlPedidosNaoFaturados()));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		//salva estado de dados do app
		App.saveInstanceData(savedInstanceState);
		// The app data is written into the same bundle that onCreate later hands to
		// App.restoreInstanceData.
		super.onSaveInstanceState(savedInstanceState);
	}
}
