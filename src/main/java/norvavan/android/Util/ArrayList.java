package norvavan.android.Util;

import java.util.Collection;

/**
 * A java.util.ArrayList that tells its listeners about each element added (add, addAll), removed
 * (remove, clear) or replaced (set, replace). The listeners are not serialized.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {

    private transient java.util.ArrayList<ArrayListDuplicarPedidoEventListener> itemsChangedListeners;

    public ArrayList() {
        super();
    }

    public ArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public ArrayList(Collection<? extends E> c) {
        super(c);
    }

    public synchronized void addItemsChangedListener(ArrayListDuplicarPedidoEventListener listener) {
        if (itemsChangedListeners == null)
            itemsChangedListeners = new java.util.ArrayList<>();
        itemsChangedListeners.add(listener);
    }

    public synchronized void removeItemsChangedListener(ArrayListDuplicarPedidoEventListener listener) {
        if (itemsChangedListeners != null)
            itemsChangedListeners.remove(listener);
    }

    private void fireItemsChanged(Object item, ArrayListChangedEventType operation) {
        java.util.ArrayList<ArrayListDuplicarPedidoEventListener> listeners;
        synchronized (this) {
            if (itemsChangedListeners == null || itemsChangedListeners.isEmpty())
                return;
            listeners = new java.util.ArrayList<>(itemsChangedListeners);
        }
        ArrayListChangedEvent event = new ArrayListChangedEvent(item, operation);
        for (ArrayListDuplicarPedidoEventListener listener : listeners)
            listener.arrayListChangedOccurred(event);
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        fireItemsChanged(e, ArrayListChangedEventType.ADD);
        return added;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        fireItemsChanged(element, ArrayListChangedEventType.ADD);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean added = super.addAll(c);
        for (E e : c)
            fireItemsChanged(e, ArrayListChangedEventType.ADD);
        return added;
    }

    @Override
    public void clear() {
        Object[] removed = toArray();
        super.clear();
        for (Object o : removed)
            fireItemsChanged(o, ArrayListChangedEventType.REMOVE);
    }

    @Override
    public E remove(int index) {
        E removed = super.remove(index);
        fireItemsChanged(removed, ArrayListChangedEventType.REMOVE);
        return removed;
    }

    @Override
    public boolean remove(Object o) {
        boolean removed = super.remove(o);
        if (removed)
            fireItemsChanged(o, ArrayListChangedEventType.REMOVE);
        return removed;
    }

    @Override
    public E set(int index, E element) {
        E previous = super.set(index, element);
        fireItemsChanged(element, ArrayListChangedEventType.REPLACE);
        return previous;
    }

    /**
     * Puts newItem at index, in place of oldItem, and reports the new item as REPLACE.
     */
    public E replace(E oldItem, int index, E newItem) {
        return set(index, newItem);
    }
}
