/*
 * Supplies packaging choices to a spinner and renders each EmbalagemProduto as a black, padded
 * 16sp label of its getEmbalagem text. getView and getDropDownView both build a new TextView on
 * each call, ignoring convertView, and share setLabel, so the closed spinner and its dropdown look
 * the same.
 */
package selratia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import selratia.android.Entity.produto.EmbalagemProduto;

public class SpinnerEmbalagemArrayAdapter extends ArrayAdapter<EmbalagemProduto>
{
    public final Context context;
    /**
     * This is the same list handed to the superclass; getCount and getItem read it directly.
     */
    public final List<EmbalagemProduto> values;

    public SpinnerEmbalagemArrayAdapter(Context context, int textViewResourceId, List<EmbalagemProduto> values)
    {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount()
    {
        return values.size();
    }

    @Override
    public EmbalagemProduto getItem(int position)
    {
        return values.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is simply the position, for example 2 for the third packaging.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView label = new TextView(context);
        setLabel(label, position);
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        TextView label = new TextView(context);
        setLabel(label, position);
        return label;
    }

    public final void setLabel(TextView label, int position)
    {
        label.setTextColor(Color.BLACK);
        label.setPadding(20, 20, 20, 20);
        label.setTextSize(16);
        label.setText(values.get(position).getEmbalagem());
    }
}
