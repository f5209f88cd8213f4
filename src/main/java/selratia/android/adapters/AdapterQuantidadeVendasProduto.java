/*
 * Feeds a RecyclerView that shows one sales total per month for a product. The list-taking
 * constructor reverses the given list in place, then builds a fixed timeline of 13 months, from
 * the current month back to the same month a year earlier. Months without a record get a zero
 * total, and the largest total found is tracked along the way. onBindViewHolder prints each month
 * label and total and colours the total by comparing it with that maximum.
 */
package selratia.android.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

import selratia.android.Entity.QuantidadeVendaMes;
import selratia.android.R;

public class AdapterQuantidadeVendasProduto extends RecyclerView.Adapter<AdapterQuantidadeVendasProduto.ViewHolder> {

    public ArrayList<QuantidadeVendaMes> vendaMesArrayList;
    /**
     * Padded monthly timeline; once filled it replaces vendaMesArrayList, which is the list the
     * adapter actually shows.
     */
    public ArrayList<QuantidadeVendaMes> vendaMesArrayListDozeMeses;

    public DateTime  dateTimeHoje;

    /**
     * Largest total among the records matched to the timeline, starting at 0; months added as zero
     * fillers never raise it.
     */
    public float maiorVenda;
    public AdapterQuantidadeVendasProduto(){
        this.vendaMesArrayListDozeMeses = new ArrayList<>();
        this.dateTimeHoje = new DateTime();
        this.maiorVenda = 0;
    }

    public AdapterQuantidadeVendasProduto(ArrayList<QuantidadeVendaMes> lista){
        this.vendaMesArrayListDozeMeses = new ArrayList<>();
        this.dateTimeHoje = new DateTime();
        this.maiorVenda = 0;

        this.vendaMesArrayList =  lista;
        Collections.reverse(this.vendaMesArrayList);

        // With an empty input list no padding happens and the adapter shows nothing.
        if(this.vendaMesArrayList.size() > 0){
            // i runs 0 through 12 inclusive, giving 13 entries: i = 0 is the current month and i =
            // 12 the same month one year earlier.
            for(int i = 0; i <= 12; i++){
                DateTime dateTime =  this.dateTimeHoje.minusMonths(i);
                boolean achou = false;
                for(QuantidadeVendaMes vendaMes : this.vendaMesArrayList){
                    // A record matches a month by its "MMM/YY" label in the default locale, so day
                    // and time are ignored and only the first record with that label is taken.
                    if(vendaMes.getData().toString("MMM/YY", Locale.getDefault()).equals(dateTime.toString("MMM/YY", Locale.getDefault()))){
                        vendaMesArrayListDozeMeses.add(vendaMes);
                        if(vendaMes.getTotal() > maiorVenda){
                            maiorVenda =  vendaMes.getTotal();
                        }
                        achou = true;
                        break;
                    }
                }
                if(!achou){
                    QuantidadeVendaMes vendaMes = new QuantidadeVendaMes();
                    vendaMes.setTotal(0);
                    vendaMes.setData(dateTime);
                    vendaMesArrayListDozeMeses.add(vendaMes);
                }
            }
            this.vendaMesArrayList =  this.vendaMesArrayListDozeMeses;
        }


    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_quantidade_venda_produto, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        QuantidadeVendaMes vendaMes = this.vendaMesArrayList.get(position);
        AbstractDateTime data = vendaMes.getData();
        holder.textViewMes.setText(data.toString("MMM/YY", Locale.getDefault()));
        holder.textViewQuantidade.setText(""+String.valueOf(vendaMes.getTotal()));

        // Every branch sets a colour, so a recycled holder never keeps the previous row's colour.
        // Zero is tested first: if every month is 0, maiorVenda is 0 and they all show red, not
        // blue; ties with the maximum all show blue.
        if(vendaMes.getTotal() == 0.){
                holder.textViewQuantidade.setTextColor(Color.RED);
        }else if(vendaMes.getTotal() == this.maiorVenda){
            holder.textViewQuantidade.setTextColor(Color.BLUE);
        }
        else{
            holder.textViewQuantidade.setTextColor(Color.BLACK);

        }
    }

    @Override
    public int getItemCount() {
        return vendaMesArrayList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textViewMes;
        public TextView textViewQuantidade;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewMes         = (TextView) itemView.findViewById(R.id.textViewMesQuantidadeValor);
            textViewQuantidade  = (TextView) itemView.findViewById(R.id.textViewkQuantidadeTotalVenda);
        }
    }
}
