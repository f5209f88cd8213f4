package selratia.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class ActIndenizacaoTotal extends Activity
{	
	// VALOR INDENIZACAO
	TextView txtValorIndenizacao;
	// PERCENTUAL INDENIZACAO
	TextView txtPercIndenizacao;
	// PERCENTUAL PERMITIDO
	TextView txtPercMaxIndz;
	// VALOR TOTAL DE PEDIDO
	TextView txtValorTotalPedido;
	// INDENIZACAOUTILITIES
	private IndenizacaoManipulacaoUtilities oActIndenizacaoUtilities;
				
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

	    App.restoreInstanceData(savedInstanceState, this); // RECUPERA O OBJETO USUARIO
	    
		//APLICA LAYOUT
	    setContentView(R.layout.indenizacao_total);
	    
	    //INDENIZACAOUTILITIES
	    oActIndenizacaoUtilities = new IndenizacaoManipulacaoUtilities(this);
	    
	    //INICIALIZAR A CAIXA DE TEXTOS
	    txtValorTotalPedido = (TextView) findViewById(R.id.txtValorTotalPedido);	 
	    txtValorIndenizacao = (TextView) findViewById(R.id.txtValorIndenizacao);
	    txtPercIndenizacao = (TextView) findViewById(R.id.txtPercIndenizacao);
	    txtPercMaxIndz = (TextView) findViewById(R.id.txtPercMaxIndenizacao);
	    
	    //ADICIONA INFORMACOES SOBRE OS PEDIDOS
	    txtValorTotalPedido.setText(App.currencyFormat.format(App.getIndenizacao().getPedido().getValorTotal()));
	    txtValorIndenizacao.setText(App.currencyFormat.format(App.getIndenizacao().getValorTotal()));
	    txtPercIndenizacao.setText(App.numFormat.format(App.getIndenizacao().getPercentualIndenizacao()*100) + "%");
	    // The maximum is shown as stored, without the ×100 scaling used for the current
	    // percentage.
	    txtPercMaxIndz.setText(App.getIndenizacao().getPercentualMaxIndenizacaoPedido()+ "%");
		    
	    //SE O PERCENTUAL FOR MAIOR QUE O PERCENTUAL PERMITIDO EXIBE EM VERMELHO
	    if(App.getIndenizacao().getPercentualIndenizacao() > (App.getIndenizacao().getPercentualMaxIndenizacaoPedido() / 100.0))
	    	txtPercIndenizacao.setTextColor(Color.RED);	    		 
	    else 
	    	txtPercIndenizacao.setTextColor(Color.rgb(181, 181, 181));		
	}
	

	@Override
	public void onBackPressed() {
		// super is not called; CancelarIndenizacao decides what Back does.
		oActIndenizacaoUtilities.CancelarIndenizacao();
	}
	
	/**
	 * Evento de Salvar o estado da Instancia
	 * Recebe como parametro o estado salvo da instancia
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{		
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);			
	}
	
}
