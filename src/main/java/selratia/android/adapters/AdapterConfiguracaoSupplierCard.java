/*
 * Feeds a RecyclerView with installment rows, each showing an installment number and a due date
 * that arrives already formatted as text. The dialog builds the Item list and creates a new
 * adapter for each chosen payment condition. The adapter keeps that list by reference and reads it
 * on every bind, so the rows and getItemCount follow whatever the list holds. It also serves as an
 * editor-action listener that only raises a static flag.
 */
package selratia.android.adapters;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import selratia.android.R;

public class AdapterConfiguracaoSupplierCard extends RecyclerView.Adapter<AdapterConfiguracaoSupplierCard.ViewHolder> implements TextView.OnEditorActionListener {
    public List<Item> list;
    private LayoutInflater layoutInflater;
    public float perc = 100;
    private Activity context;
    /**
     * Static, so the flag is shared by every instance and outlives each adapter that replaces
     * another.
     */
    public static boolean scrollForce = false;

    @Override
    public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
        scrollForce = true;
        // Returning false leaves the action unconsumed, so the TextView still performs its default
        // handling.
        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView parcela;
        TextView vencimento;

        public ViewHolder(View view) {
            super(view);
            parcela = (TextView) view.findViewById(R.id.tv_parcela);
            vencimento = (TextView) view.findViewById(R.id.tv_vencimento);
        }
    }

    public AdapterConfiguracaoSupplierCard(Activity context, List<Item> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                layoutInflater.inflate(R.layout.paramfat_textview, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SimpleDateFormat iso8601Format = new SimpleDateFormat("dd/MM/yyyy");
        // String.valueOf is needed here because setText(int) would treat the installment number as
        // a string resource id.
        holder.parcela.setText(String.valueOf(list.get(position).parcela));
        holder.vencimento.setText(String.valueOf(list.get(position).vencimento));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class Item {
        public Item(int parcela, String vencimento) {
            this.parcela = parcela;
            this.vencimento = vencimento;
        }

        public int parcela;
        public String vencimento;
    }
}
