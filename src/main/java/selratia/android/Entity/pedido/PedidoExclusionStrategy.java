/*
 * Gson exclusion rule that drops named fields of Pedido, Cliente and Indenizacao from JSON. These
 * are the listed Disponiveis collections, oListaProdutosPedido, the mix fields and the Indenizacao
 * field named pedido.
 */
package selratia.android.Entity.pedido;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import selratia.android.Entity.Cliente;
import selratia.android.Entity.Indenizacao;
import selratia.android.Entity.Pedido;

public class PedidoExclusionStrategy implements ExclusionStrategy {

	public boolean shouldSkipField(FieldAttributes f) {
		// A field matches only on both its declaring class and its name. A mix field declared on
		// Cliente is skipped, but a mix field declared in a Cliente superclass is kept.
		return ((f.getDeclaringClass() == Pedido.class) && (f.getName().equals("cobrancasDisponiveis")
				|| f.getName().equals("planosPagamentoDisponiveis") || f.getName().equals("filiaisDisponiveis")
				|| f.getName().equals("tiposVendaDisponiveis") || f.getName().equals("transportadorasDisponiveis")
				|| f.getName().equals("oListaProdutosPedido")))
				|| ((f.getDeclaringClass() == Cliente.class) && (f.getName().equals("mix")))
				|| ((f.getDeclaringClass() == Indenizacao.class) && (f.getName().equals("mix")
				|| f.getName().equals("filiaisDisponiveis") || f.getName().equals("pedido")));


	}

	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}


}
