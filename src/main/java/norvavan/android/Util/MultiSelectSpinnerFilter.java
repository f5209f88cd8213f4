/*
 * A Spinner that opens a multi-choice AlertDialog instead of its own drop-down and shows the
 * checked items as one comma-joined line. Its proxy adapter always holds that single summary
 * string, and setTitle rebuilds it after every change. setItems must come first: it copies the
 * items, creates a cleared boolean selection parallel to them and calls setSelection, which builds
 * the dialog; before that performClick shows nothing. Clicks update _selection in onClick, and
 * when the dialog closes after any change the finish listener receives the view id and the checked
 * positions.
 */
package norvavan.android.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectSpinnerFilter extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * _selection[i] tells whether _items[i] is checked; onClick replaces the whole array when it
     * finds no checked rows.
     */
    public boolean[] _selection;
    public ArrayAdapter<String> _proxyAdapter;
    public AlertDialog alertDialog;
    public AlertDialog.Builder builder;
    public List<?> _items = null;
    public OnCheckItemsFinishListener onCheckItemsFinishListener;
    /**
     * Set by onClick and cleared only after the finish listener runs, so closing the dialog
     * without clicks sends nothing.
     */
    public boolean changes = false;
    public boolean atLeastOneChecked;
    /**
     * When true, item 0 acts as an "all" choice: checking another item unchecks it, and while it
     * is checked getSelectedPositions returns an empty list and the summary shows only item 0.
     */
    public boolean firtsItemIsAll;

    public interface OnCheckItemsFinishListener{
        void OnCheckItemsFinish(int id, List<Integer> selected);
    }

    public MultiSelectSpinnerFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Calls the superclass directly because this class's setAdapter override throws.
        super.setAdapter(_proxyAdapter);
    }

    public final void init(Context context) {
        _proxyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        _proxyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setAtLeastOneChecked(boolean atLeastOneChecked) {
        this.atLeastOneChecked = atLeastOneChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Also throws when no items have been set, since _selection is then null.
        if (_selection != null && which < _selection.length) {
            changes = true;
            AbsListView absListView = alertDialog.getListView();
            // Zero checked rows means the user just unchecked the last one: the selection is
            // rebuilt, and the clicked row is re-checked if atLeastOneChecked, otherwise item 0 if
            // firtsItemIsAll, otherwise nothing stays checked.
            if(absListView.getCheckedItemCount() == 0){
                _selection = new boolean[_items.size()];
                if(atLeastOneChecked){
                    _selection[which] = true;
                    absListView.setItemChecked(which, true);
                }else if(firtsItemIsAll){
                    _selection[0] = true;
                    absListView.setItemChecked(0, true);
                }
            }else {
                _selection[which] = isChecked;
            }


            // With items [All, A, B] and All checked, checking A gives two checked rows, so All is
            // cleared and _selection becomes [false, true, false].
            if(which != 0 && firtsItemIsAll && _selection[0] && absListView.getCheckedItemCount() > 1){
                _selection[0] = false;
                absListView.setItemChecked(0, false);
            }

        } else {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }

        setTitle();
    }

    @Override
    public boolean performClick() {
        // Returns true so the click counts as handled even when no dialog exists yet.
        if(alertDialog != null) {
            alertDialog.show();
        }
        return true;
    }

    public void setOnCheckItemsFinishListener(OnCheckItemsFinishListener onCheckItemsFinishListener){
        this.onCheckItemsFinishListener = onCheckItemsFinishListener;
    }


    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    public final String[] getArrayForItems(List<?> items) {
        String[] returningItems = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            returningItems[i] = items.get(i).toString();
        }
        return returningItems;
    }

    public void setFirtsItemIsAll(boolean firtsItemIsAll){
        this.firtsItemIsAll = firtsItemIsAll;
    }

    public void setItems(List<?> items, int[] selection) {
        this._items = new ArrayList<Object>(items);
        _selection = new boolean[items.size()];
        setSelection(selection);
    }

    public void setSelection(int[] selection) {
        // Marks the given indexes on top of the current selection without clearing others; an
        // out-of-range index throws after earlier indexes are already marked.
        for (int index : selection) {
            if (index >= 0 && index < _selection.length) {
                _selection[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            }
        }

        if(_items != null) {
            // Rebuilt on each call so the dialog's checked rows start from the current _selection.
            builder = new AlertDialog.Builder(getContext());
            builder.setMultiChoiceItems(getArrayForItems(_items), _selection, MultiSelectSpinnerFilter.this);
            alertDialog = builder.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(onCheckItemsFinishListener != null && changes){
                        onCheckItemsFinishListener.OnCheckItemsFinish(getId(), getSelectedPositions());
                        changes = false;
                    }
                }
            });
        }else{
            throw new IllegalArgumentException("Não existem itens para ser checados");
        }
        setTitle();

    }


    public List<Integer> getSelectedPositions() {
        // With [All, A, B] and firtsItemIsAll, All checked gives an empty list, while A and B
        // checked gives [1, 2].
        boolean selectedAll = firtsItemIsAll ? _selection[0] : false;
        List<Integer> finalSelection = new ArrayList<>();

        if(!selectedAll){
            for (int i = 0; i < _selection.length; i++) {
                if (_selection[i])  finalSelection.add(i);
            }
        }
        return finalSelection;
    }

    public final String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;
        boolean selectedAll = firtsItemIsAll ? _selection[0] : false;
        for (int i = 0; i < _items.size(); ++i) {
            if (_selection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;
                sb.append(_items.get(i).toString());
                // When the "all" item 0 is checked the loop stops after it, so the line reads just
                // that item; otherwise A and B checked gives "A, B".
                if(selectedAll) break;
            }
        }
        return sb.toString();
    }

    public void setTitle() {
        _proxyAdapter.clear();
        _proxyAdapter.add(buildSelectedItemString());
        // This is Spinner's int overload, not the array one above; it selects the single proxy row
        // so the summary is displayed.
        setSelection(0);
    }

    /**
     * Unlike getSelectedPositions, this ignores firtsItemIsAll and lists the text of every checked
     * item, including item 0.
     */
    public ArrayList<String> getSelectedItems(){
        ArrayList<String> itemsSelected = new ArrayList<>();

        for(int i = 0; i < _items.size(); i ++){
            if(_selection[i]){
                itemsSelected.add(_items.get(i).toString());
            }
        }

        return itemsSelected;
    }
}
