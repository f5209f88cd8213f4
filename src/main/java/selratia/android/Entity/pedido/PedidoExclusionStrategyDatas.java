/*
 * Gson exclusion rule that reduces a Pedido to its two date fields.
 */
package selratia.android.Entity.pedido;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import selratia.android.Entity.Pedido;

public class PedidoExclusionStrategyDatas implements ExclusionStrategy {

	// Only the opening and closing dates of Pedido are serialized
	public boolean shouldSkipField(FieldAttributes f) {
		// Any field declared in another class is skipped, even one that Pedido inherits.
		return !((f.getDeclaringClass() == Pedido.class) && (f.getName().equals("dataAberturaPedido") || f.getName().equals("dataFechamentoPedido")));
	}

	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}


}
