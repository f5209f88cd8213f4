package norvavan.android.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose single row shows the checked items joined by ", " and that opens a multi-choice
 * dialog when tapped. values, when set, run parallel to items and are what getSelectedValues
 * returns. With nothing checked the row is empty, so getSelectedItem() is null.
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    private String[] items = new String[0];
    private String[] values = new String[0];
    private boolean[] selection = new boolean[0];
    private final ArrayAdapter<String> proxyAdapter;

    public MultiSelectSpinner(Context context) {
        super(context);
        proxyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(proxyAdapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selection[which] = isChecked;
        setTitle();
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    /**
     * Replaces the items and clears every check.
     */
    public void setItems(String[] items) {
        this.items = items;
        this.selection = new boolean[items.length];
        setTitle();
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Checks exactly the items whose text is in the list.
     */
    public void setSelection(List<String> selection) {
        for (int i = 0; i < items.length; i++)
            this.selection[i] = selection.contains(items[i]);
        setTitle();
    }

    /**
     * Checks only the first item, which stands for "all" in the report filters.
     */
    public void setFirst() {
        for (int i = 0; i < selection.length; i++)
            selection[i] = i == 0;
        setTitle();
    }

    public void setTitle() {
        proxyAdapter.clear();
        String title = android.text.TextUtils.join(", ", getSelectedStrings());
        if (title.length() > 0) {
            proxyAdapter.add(title);
            super.setSelection(0);
        }
    }

    public List<Integer> getSelectedIndicies() {
        List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i])
                selected.add(i);
        }
        return selected;
    }

    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<>();
        for (int i : getSelectedIndicies())
            selected.add(items[i]);
        return selected;
    }

    public List<String> getSelectedValues() {
        List<String> selected = new ArrayList<>();
        for (int i : getSelectedIndicies())
            selected.add(values[i]);
        return selected;
    }
}
