/*
 * Shows sales representatives in a RecyclerView with single selection. Each row shows the name,
 * the ERP code and a round letter avatar. The avatar is built once with a random Material colour
 * and cached on the item, so rebinds keep the same colour. Tapping a row toggles the item's own
 * checked flag; checking first clears every other checked item through UncheckAll, and in both
 * cases the listener receives the tapped item. setFilter swaps in a copy of a new list and rebinds
 * every row.
 */
package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.List;

import selratia.android.Entity.SincSupervisorRCA;
import selratia.android.R;

public class AdapterSupervisorRCA extends RecyclerView.Adapter<AdapterSupervisorRCA.ViewHolder> {

    public Context context;
    public LayoutInflater layoutInflater;
    public List<SincSupervisorRCA> representantes;
    /**
     * Material palette used for avatar colours; getRandomColor may pick any of them.
     */
    public ColorGenerator generator = ColorGenerator.MATERIAL;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SincSupervisorRCA item);
    }

    public AdapterSupervisorRCA(Context context, List<SincSupervisorRCA> representantes,OnItemClickListener listener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.representantes = representantes;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_supervisor_rca, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final SincSupervisorRCA item = representantes.get(position);
        holder.textViewNomeRCA.setText(item.getNome());
        holder.textViewCodUSUR.setText("Código ERP: "+item.getCodusur());

        if(item.getDrawable() == null) {
            // The avatar letter is the name's first character upper-cased, e.g. "maria" gives "M",
            // so the name must be non-empty.
            String letra = String.valueOf(item.getNome().charAt(0)).toUpperCase();
            TextDrawable drawable = TextDrawable.builder().buildRound(letra, generator.getRandomColor());
            holder.imageViewAvatarRCA.setImageDrawable(drawable);
            item.setDrawable(drawable);
        }else{
            holder.imageViewAvatarRCA.setImageDrawable(item.getDrawable());
        }

        // Runs after the avatar is set, so a checked item's letter avatar is replaced by the blank
        // check-state circle.
        updateCheckedState(holder,representantes.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; the flag read and written lives on
                // the item, so the selection survives scrolling and rebinds.
                if (representantes.get(position).isChecked()) {
                    holder.imageViewAvatarRCA.setImageDrawable(representantes.get(position).getDrawable());
                    holder.check_icon.setVisibility(View.GONE);
                    representantes.get(position).setChecked(false);
                } else {
                    TextDrawable.IBuilder builder = TextDrawable.builder()
                            .round();
                    holder.imageViewAvatarRCA.setImageDrawable(builder.build(" ", 0xFF616161));
                    // UncheckAll runs before this item is marked, or it would clear the tapped
                    // item too; it also refreshes each previously checked row.
                    UncheckAll();
                    holder.check_icon.setVisibility(View.VISIBLE);
                    representantes.get(position).setChecked(true);
                }

                listener.onItemClick(representantes.get(position));
            }
        });
    }


    /**
     * Draws a row from the item's checked flag: checked shows a blank round drawable with the
     * check icon, and unchecked restores the cached letter avatar and hides the icon.
     */
    public final void updateCheckedState(ViewHolder holder, SincSupervisorRCA item){

        if(item.isChecked()) {
            TextDrawable.IBuilder builder = TextDrawable.builder()
                    .round();
            holder.imageViewAvatarRCA.setImageDrawable(builder.build(" ", 0xFF616161));
            holder.check_icon.setVisibility(View.VISIBLE);
        } else {
            String letra = String.valueOf(item.getNome().charAt(0)).toUpperCase();
            holder.imageViewAvatarRCA.setImageDrawable(item.getDrawable());
            holder.check_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Only rows that were checked get notifyItemChanged, so their rebinds restore the letter
     * avatar.
     */
    public void UncheckAll(){
        for(int i = 0; i < representantes.size(); i++){
            if(representantes.get(i).isChecked()){
                representantes.get(i).setChecked(false);
                notifyItemChanged(i);
            }
        }
    }

    public void setFilter(List<SincSupervisorRCA> newList) {
        // A fresh list receives the elements, so later changes to newList do not alter what is
        // shown; cached avatars remain because they live on the item objects.
        representantes = new ArrayList<>();
        representantes.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (representantes == null) ? 0 : representantes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView imageViewAvatarRCA, check_icon;
        public TextView textViewNomeRCA, textViewCodUSUR;

        public ViewHolder(View itemView) {
            super(itemView);

            imageViewAvatarRCA = (ImageView) itemView.findViewById(R.id.imageViewAvatarRCA);
            check_icon = (ImageView) itemView.findViewById(R.id.check_icon);
            textViewNomeRCA = (TextView) itemView.findViewById(R.id.textViewNomeRCA);
            textViewCodUSUR = (TextView) itemView.findViewById(R.id.textViewCodUSUR);

        }
    }
}
