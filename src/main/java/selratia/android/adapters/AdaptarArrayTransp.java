/*
 * Shows carriers in a spinner: getView fills the closed spinner with the carrier code and name,
 * and getDropDownView fills each open-list row, ticking the row at the spinner's current
 * selection. Every item is cast to Transportadora whatever T is, and both layouts must contain the
 * referenced text views. getDropDownView reads mParent, which only getView assigns, so a getView
 * call must come first.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Transportadora;
import selratia.android.R;

public class AdaptarArrayTransp<T>     extends ArrayAdapter<T> {

    /**
     * Layout inflated for the closed spinner, taken from the constructor's resource id.
     */
    public int     vViewResourceID;
    /**
     * Drop-down layout id, recorded by setDropDownViewResource; it must be set before the list
     * opens, since getDropDownView inflates it.
     */
    public int     vDropDownViewResourceID;
    /**
     * Spinner captured in getView; the cast there requires the adapter's parent to be a Spinner.
     */
    public Spinner mParent;

    public AdaptarArrayTransp(Context context, int textViewResourceId, List<T> objects)
    {
        super(context, textViewResourceId, objects);
        vViewResourceID = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        mParent = (Spinner) parent;

        if (convertView == null)
        {
            // The context must be an Activity, because its inflater is reached through this cast.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(vViewResourceID, null);
        }

        TextView tv1 = convertView.findViewById(R.id.textViewAdapterSpinnerTranspInfo1);
        TextView tv2 = convertView.findViewById(R.id.textViewAdapterSpinnerTranspInfo2);

        Transportadora oRow = (Transportadora) this.getItem(position);

        // A null code hides the code view and blanks it, so only the name shows; visibility is set
        // on every call, so a recycled view never keeps another row's state.
        tv1.setVisibility(oRow.getCodigo() != null ? View.VISIBLE : View.GONE);
        tv1.setText(oRow.getCodigo() != null ? App.numFormat.format(oRow.getCodigo()) : "");
        tv2.setText(oRow.getNome());

        return convertView;
    }

    @Override
    public void setDropDownViewResource(int resource)
    {
        super.setDropDownViewResource(resource);
        vDropDownViewResourceID = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(vDropDownViewResourceID, null);
        }

        TextView tv1 = convertView.findViewById(R.id.textViewAdapterSpinnerTranspInfo1);
        CheckedTextView tv2 = convertView.findViewById(R.id.checkedTextViewAdapterSpinnerTranspInfo2);

        Transportadora oRow = (Transportadora) this.getItem(position);

        tv1.setText(oRow.getCodigo() != null ? App.numFormat.format(oRow.getCodigo()) : "");
        tv2.setText(oRow.getNome());

        // Only the row whose position matches the spinner's selection is ticked; every other
        // recycled row is explicitly unchecked.
        tv2.setChecked(position == mParent.getSelectedItemPosition());
        return convertView;
    }

}
