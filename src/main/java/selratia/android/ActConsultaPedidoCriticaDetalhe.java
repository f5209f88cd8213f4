/*
 * Shows one critique in full, taken from App.getCritica(). The list screen sets it before starting
 * this activity. onCreate restores App state first and then fills the order number, critique
 * number and type. It also joins the descriptions of every detail item into a single text view.
 * onSaveInstanceState saves App state back so the critique can be found again after the activity
 * is recreated.
 */
package selratia.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import selratia.android.Entity.Critica;

public class ActConsultaPedidoCriticaDetalhe extends Activity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);
		 App.restoreInstanceData(savedInstanceState, this);
         setContentView(R.layout.consulta_pedido_criticas_detalhe);

         TextView txtNumPedido = (TextView) findViewById(R.id.txtNumPedido);
         TextView txtNumCritica = (TextView) findViewById(R.id.txtNumCritica);
         TextView txtTipo = (TextView) findViewById(R.id.txtTipo);
         TextView txtCriticaDetalhes = (TextView) findViewById(R.id.txtCriticaDetalhes);
         
         if (txtNumPedido != null)
        	 txtNumPedido.setText(Long.toString(App.getCritica().getNumPedido()));
         
         if (txtNumCritica != null)
        	 txtNumCritica.setText(Long.toString(App.getCritica().getNumCritica()));
         
         if (txtTipo != null)
        	 txtTipo.setText(App.getCritica().getTipo().toString());
         
         if (txtCriticaDetalhes !=null) {
        	 StringBuilder strBuilder = new StringBuilder();
        	 
        	 // Each description is followed by a blank line. Items "A" and "B" give "A\n\nB\n\n",
        	 // and an empty item list leaves the view empty.
        	 for (Critica.DetalheCritica odetalhe : App.getCritica().getItens()) {
        		 strBuilder.append(odetalhe.getDescricao() + "\n\n");
        	 }
        	 
    		 txtCriticaDetalhes.setText(strBuilder.toString());
         }
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
        // App state is saved before the superclass call, so it lands in the bundle this activity's
        // onCreate receives.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
	
}
