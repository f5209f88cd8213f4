/*
 * Shows the images of one product in a fragment. On first creation it reads the product key from
 * the intent extras, lists the image ids through the Produtos business class, and hands them to a
 * new FragmentPedidoTabelaImagensContent placed in content_frame.
 */
package selratia.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import selratia.android.BLL.Produtos;

public class ActPedidoTabelaImagens extends FragmentActivity {

	List<Integer> listImagens;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pedido_tabela_imagem_content_frame);
		
		// The fragment is added only on first creation, since after recreation the FragmentManager
		// puts it back itself and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				Produtos oProdutosBLL = new Produtos();
				
				listImagens = oProdutosBLL.ListarImagens(extras.getInt("PRODUTO_KEY"));
				
				oProdutosBLL.Dispose();
			}
			
			FragmentPedidoTabelaImagensContent oFragContent = new FragmentPedidoTabelaImagensContent();
			oFragContent.setListImages(listImagens);
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content_frame, oFragContent, "FragContent");
			ft.commit();
		} else {
			//Restaura a lista de imagens
			listImagens = savedInstanceState.getIntegerArrayList("PRODUTO_KEY");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The image list is saved under "PRODUTO_KEY", the same key as the intent extra, though
		// here it holds image ids rather than a product code.
		outState.putIntegerArrayList("PRODUTO_KEY", (ArrayList<Integer>) listImagens);
	}
}
