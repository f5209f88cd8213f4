package norvavan.android.Util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The report filters' multi-select: a MultiSelectSpinnerFilter over an array of texts, with a
 * parallel array of values that getSelectedValues returns. With nothing checked its row is left
 * empty, so getSelectedItem() is null.
 */
public class MultiSelectSpinner extends MultiSelectSpinnerFilter {

    private String[] values = new String[0];

    public MultiSelectSpinner(Context context) {
        super(context, null);
    }

    /**
     * Replaces the items, none of them checked.
     */
    public void setItems(String[] items) {
        setItems(Arrays.asList(items), new int[0]);
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Also checks the items whose text is in the list.
     */
    public void setSelection(List<String> selecionados) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < _items.size(); i++) {
            if (selecionados.contains(_items.get(i).toString()))
                indices.add(i);
        }
        int[] selecao = new int[indices.size()];
        for (int i = 0; i < selecao.length; i++)
            selecao[i] = indices.get(i);
        setSelection(selecao);
    }

    /**
     * Checks the first item, which stands for "all" in the report filters.
     */
    public void setFirst() {
        if (!_items.isEmpty())
            setSelection(new int[] { 0 });
    }

    @Override
    public void setTitle() {
        super.setTitle();
        if (getSelectedPositions().isEmpty())
            _proxyAdapter.clear();
    }

    public List<Integer> getSelectedIndicies() {
        return getSelectedPositions();
    }

    public List<String> getSelectedStrings() {
        return getSelectedItems();
    }

    public List<String> getSelectedValues() {
        List<String> selecionados = new ArrayList<>();
        for (int i : getSelectedPositions())
            selecionados.add(values[i]);
        return selecionados;
    }
}
