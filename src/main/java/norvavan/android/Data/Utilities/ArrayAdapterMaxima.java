package norvavan.android.Data.Utilities;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ArrayAdapter whose list stays reachable as items, for the subclasses' getView.
 */
public class ArrayAdapterMaxima<T> extends ArrayAdapter<T> {

    protected List<T> items;

    public ArrayAdapterMaxima(Context context, int textViewResourceId, List<T> objects)
    {
        super(context, textViewResourceId, objects);
        this.items = objects;
    }

    /** Replaces the adapter's items with those of the list given (which may be the adapter's own). */
    public void cleanAndAddAll(Collection<? extends T> objects)
    {
        List<T> novos = new ArrayList<>(objects);
        setNotifyOnChange(false);
        clear();
        addAll(novos);
        notifyDataSetChanged();
    }
}
