/*
 * Bundles one change notification for a list of ProdutoBase items: the source given to
 * EventObject, the change kind, the affected product and the list, exposed as public fields and
 * through getters. The source must be non-null, since EventObject rejects a null source.
 */
package selratia.android.Entity.Events;

import java.util.EventObject;

import norvavan.android.Util.ArrayList;

import selratia.android.Entity.produto.ProdutoBase;

/**
 * items uses norvavan.android.Util.ArrayList, not java.util.ArrayList. The list and product
 * are kept as passed, not copied.
 */
public class PedidoItemsChangedEvent extends EventObject {

	public PedidoItemsChangedEventType operation;
	public ArrayList<ProdutoBase> items;
	public ProdutoBase product;

	public PedidoItemsChangedEvent(Object source, ArrayList<ProdutoBase> items, ProdutoBase produto, PedidoItemsChangedEventType operation) {
		super(source);
		this.operation = operation;
		this.items = items;
		this.product = produto;
	}

	public PedidoItemsChangedEventType getOperation() {
		return operation;
	}

	public ArrayList<ProdutoBase> getItems() {
		return items;
	}

	public ProdutoBase getProduct() {
		return product;
	}
}
