package selratia.android.Entity.produto;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import selratia.android.Entity.Produto;

/**
 * Leaves out of an order item's stored JSON the product details that are only shown, and read
 * again each time they are shown: stock per branch, points campaigns, WMS lots, last purchase and
 * entry, sales history and image paths.
 */
public class ProdutoExclusionStrategy implements ExclusionStrategy {

	public boolean shouldSkipField(FieldAttributes f) {
		return (f.getDeclaringClass() == Produto.class) && (f.getName().equals("listEstoqueFilial")
				|| f.getName().equals("listcampanhasponto") || f.getName().equals("listValidadeProdutoWms")
				|| f.getName().equals("ultimaCompra") || f.getName().equals("ultimaEntrada")
				|| f.getName().equals("historicoVenda") || f.getName().equals("listaCodImagens"));
	}

	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
