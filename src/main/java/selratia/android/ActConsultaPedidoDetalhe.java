/*
 * Shows the header of the current order, read once from App.getPedido() after App state is
 * restored. This covers its numbers, dates and client, and its discount, rebate and total amounts.
 * It also shows the branch, sale type, payment terms, billing, representative and carrier, the ERP
 * position, load and invoice numbers, and the driver. Each text view is filled only if the layout
 * has it. Amounts use App.currencyFormat, dates use App.dtFormatMediumNone and counts use
 * App.numFormat. The indemnity block is hidden when the order has no indemnity.
 */
package selratia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import selratia.android.Entity.Pedido;

public class ActConsultaPedidoDetalhe extends Activity 
{
	@SuppressWarnings("deprecation")
	@Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		 Pedido pedido;
		
		 super.onCreate(savedInstanceState);
		 App.restoreInstanceData(savedInstanceState, this);
		 // Read after restoreInstanceData so the order restored from the bundle is used; every
		 // later line works on this one reference.
		 pedido = App.getPedido();
         setContentView(R.layout.consulta_pedido_detalhes);
         
         TextView txtNumPedido = (TextView) findViewById(R.id.txtNumPedido);
     	 TextView txtData = (TextView) findViewById(R.id.txtData);
     	 TextView txtDataFaturamento = (TextView) findViewById(R.id.txtDataFaturamento);
     	 TextView txtCliente = (TextView) findViewById(R.id.txtCliente);
     	 TextView txtDesconto = (TextView) findViewById(R.id.txtDesconto);
     	 TextView txtDescontoPerc = (TextView) findViewById(R.id.txtDescontoPerc);
     	 TextView txtAbatimento = (TextView) findViewById(R.id.txtAbatimento);
     	 TextView txtAbatimentoPerc = (TextView) findViewById(R.id.txtAbatimentoPerc);
     	 TextView txtValorPedido = (TextView) findViewById(R.id.txtValorPedido);
     	 TextView txtValorTabela = (TextView) findViewById(R.id.txtValorTabela);
     	 TextView txtNomeFilial = (TextView) findViewById(R.id.txtNomeFilial);
     	 TextView txtTipoVenda = (TextView) findViewById(R.id.txtTipoVenda);
     	 TextView txtPlanoPagamento = (TextView) findViewById(R.id.txtPlanoPagamento);
     	 TextView txtCobranca = (TextView) findViewById(R.id.txtCobranca);
     	 TextView txtDetalheRCA = (TextView) findViewById(R.id.txtDetalheRCA);
     	 TextView txtPosicaoERP = (TextView) findViewById(R.id.txtPosicaoERP);
     	 TextView txtNumCargaERP = (TextView) findViewById(R.id.txtNumCargaERP);
     	 TextView txtNumNotaERP = (TextView) findViewById(R.id.txtNumNotaERP);
     	 TextView txtMorista = (TextView) findViewById(R.id.txtMorista);
     	 TextView txtDetPedTransp = (TextView) findViewById(R.id.txtDetPedTransp);
     	 LinearLayout lLayoutIndeniz = (LinearLayout) findViewById(R.id.lLayoutIndenizacao);
     	 
     	 
     	 if (txtNumPedido != null) {//Numero do Pedido
    		 // %,d groups digits with the default locale's separator, e.g. 12345 becomes "12,345"
    		 // in English. It needs an integral value.
    		 txtNumPedido.setText(String.format("%,d", pedido.getNumPedido()));
     	 }

    	// The billing forecast date may be null; in that case the view keeps its layout text.
    	if (txtDataFaturamento != null && pedido.getDataPrevisaoFaturamento() != null) {//Data de Faturamento
     		txtDataFaturamento.setText(App.dtFormatMediumNone.format(pedido.getDataPrevisaoFaturamento()));
     	}
     	 
    	if (txtData != null) {
     		// Unlike the forecast date, the order date is formatted without a null check, so it
     		// must be set.
     		txtData.setText(App.dtFormatMediumNone.format(pedido.getData()));//Data do Pedido
     	}
     	 
     	if (txtCliente != null) {//Nome do Cliente
     		txtCliente.setText(pedido.getCliente().getNome());
     	}
     	
     	if (txtDesconto != null) {//Valor do desconto
     		// The discount is the total minus the table value: a total of 90 with a table value of
     		// 100 shows -10 in currency format, and a negative result means the order is below the
     		// table price.
     		txtDesconto.setText(App.currencyFormat.format(pedido.getValorTotal() - pedido.getValorTabela()));
     	}
     	 
     	if (txtDescontoPerc != null) {//Percentual do desconto
     		// The percentage is stored as a fraction and multiplied by 100: 0.125 shows as "12.50%
     		// ", trailing space included. The decimal separator follows the default locale.
     		txtDescontoPerc.setText(String.format("%.2f%% ", pedido.getPercDC() * 100));
     	}

     	if (txtAbatimento != null) {//Valor do abatimento
     		txtAbatimento.setText(App.currencyFormat.format(pedido.getValorAbatimento()));
     	}
     	 
     	if (txtAbatimentoPerc != null) {//Percentual do abatimento
     		// Same fraction-to-percent formatting as the discount: 0.05 becomes "5.00% ".
     		txtAbatimentoPerc.setText(String.format("%.2f%% ", pedido.getPercAbatimento() * 100));
     	}
     	
     	if (txtValorPedido != null) {//Valor do pedido
     		txtValorPedido.setText(App.currencyFormat.format(pedido.getValorTotal()));
     	}
     	 
     	if (txtValorTabela != null) {//Valor da tabela
     		txtValorTabela.setText(App.currencyFormat.format(pedido.getValorTabela()));
     	}
     	 
     	if (txtNomeFilial != null) {//Nome da Filial
     		// Shows the branch code and name joined by " - ", e.g. code 1 gives "1 - " followed by
     		// the name.
     		txtNomeFilial.setText(String.format("%s - %s", pedido.getFilial().getCodigo(), pedido.getFilial().getNome()));
     	}
     	 
     	if (txtTipoVenda != null) {//Tipo de Venda
     		txtTipoVenda.setText(pedido.getTipoVenda().getDescricao());
     	}
     	 
     	if (txtPlanoPagamento != null) {//Plano de Pagamento
     		txtPlanoPagamento.setText(pedido.getPlanoPagamento().getDescricao());
     	}
     	 
     	 if (txtCobranca != null) {//Tipo de Cobranca
     		txtCobranca.setText(pedido.getCobranca().getDescricao());
     	}
     	 
     	if (txtDetalheRCA != null) {//Representante
     		txtDetalheRCA.setText(String.format("%s - %s", pedido.getRepresentante().getCodigo(), pedido.getRepresentante().getNome()));
     	}
     	 
     	if (txtDetPedTransp != null) {//Transportadora
    	 	// An order without a carrier clears the view to empty text rather than leaving the
    	 	// layout's default.
    	 	if (pedido.getTransportadoraDespacho() != null)
    	 		txtDetPedTransp.setText(pedido.getTransportadoraDespacho().getNome());
    	 	else 
    	 		txtDetPedTransp.setText("");
    	}
     	 
     	if (txtPosicaoERP != null) {//Posição de ERP
     		// Shows the enum constant name of the position value, not a localised description.
     		txtPosicaoERP.setText(pedido.getPosicao().getValor().name());
     	}
    	
     	if (txtNumCargaERP != null) {//Numero do carregamento do pedido (ERP)
     		// Both a null and a zero load number show "Não disponivel". Any other value is
     		// formatted with App.numFormat.
     		if (pedido.getNumCarregamento() == null || pedido.getNumCarregamento().intValue() == 0)
     			txtNumCargaERP.setText("Não disponivel");
     		else
     			txtNumCargaERP.setText(App.numFormat.format(pedido.getNumCarregamento()));
     	}
     	 
     	if (txtNumNotaERP != null) {//Número da Nota Fiscal (ERP)
     		// Only null counts as missing for the invoice number; a zero value is formatted and
     		// shown as a number.
     		if (pedido.getNumNotaFiscal() == null)
     			txtNumNotaERP.setText("Não disponivel");
     		else
     			txtNumNotaERP.setText(App.numFormat.format(pedido.getNumNotaFiscal()));
     	}
     	 
     	if (txtMorista != null) {//Funcionario motorista do pedido
     		txtMorista.setText(pedido.getMotorista());
     	}
    	
     	// lLayoutIndeniz is used without a null check, so the layout must contain
     	// lLayoutIndenizacao.
     	if (pedido.getIndenizacao() == null) {
     		//esconder
     		lLayoutIndeniz.setVisibility(View.GONE);
     	} else {
     		// These views are looked up only when there is an indemnity to show; otherwise their
     		// whole block is hidden.
     		TextView txtNumIndeniz = (TextView) findViewById(R.id.txtNumIndenizacao);
     		TextView txtValorIndeniz = (TextView) findViewById(R.id.txtValorIndenizacao);
     		
     		if (txtNumIndeniz != null) {//Numero da indenizacao 
     			txtNumIndeniz.setText(App.numFormat.format(pedido.getIndenizacao().getNumIndenizacao()));
     		}
     		
     		if (txtValorIndeniz != null) {//Valor da indenizacao 
     			txtValorIndeniz.setText(App.currencyFormat.format(pedido.getIndenizacao().getValorTotal()));
     		}
     	}
         
	 }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
}
