/*
 * Lists products for a price-change lookup in a RecyclerView, each row showing description, code
 * and a round avatar with the description's first letter. The avatar is built once per product
 * with a random Material color and stored on the entity, so later binds reuse it and a product
 * keeps the same color while scrolling. After each bind, updateCheckedState redraws the avatar
 * from the stored drawable and hides the check icon.
 */
package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.List;

import selratia.android.Entity.ProdutoAlteracaoPreco;
import selratia.android.R;

public class AdapterAlteracaoPreco extends RecyclerView.Adapter<AdapterAlteracaoPreco.ViewHolder> {

    public LayoutInflater layoutInflater;
    public List<ProdutoAlteracaoPreco> alteracaoPreco;
    public Context context;
    /**
     * Material palette for avatar colors; getRandomColor can return a different color on each
     * call.
     */
    public ColorGenerator generator = ColorGenerator.MATERIAL;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageViewAvatar, check_icon;
        public TextView tvDescricao, tvCodprod;

        public ViewHolder(View v) {
            super(v);
            imageViewAvatar = v.findViewById(R.id.image_view_avatar_consultaAlteracaoPreco);
            check_icon = v.findViewById(R.id.check_icon);
            tvDescricao = v.findViewById(R.id.tvDescricaoProdutoAlterPrecoAdapter);
            tvCodprod = v.findViewById(R.id.tvCodprodAlterpreco);
        }

    }

    public AdapterAlteracaoPreco(Context context, List<ProdutoAlteracaoPreco> listAlteracaoPreco) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.alteracaoPreco = listAlteracaoPreco;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.layout_consulta_alt_preco, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int index) {
        ProdutoAlteracaoPreco produtoAlteracaoPreco = alteracaoPreco.get(index);
        holder.tvDescricao.setText(produtoAlteracaoPreco.getDescricao());
        holder.tvCodprod.setText(String.valueOf(produtoAlteracaoPreco.getCodigo()));

        if (produtoAlteracaoPreco.getDrawable() == null) {
            // Needs a non-empty description; its first character, upper-cased, becomes the avatar
            // letter, so "arroz" gives "A".
            String name = String.valueOf(produtoAlteracaoPreco.getDescricao().charAt(0)).toUpperCase();
            TextDrawable drawable = TextDrawable.builder().buildRound(name, generator.getRandomColor());
            holder.imageViewAvatar.setImageDrawable(drawable);
            // Caching the drawable on the entity is what keeps the color stable; without it each
            // rebind would pick a new random color.
            produtoAlteracaoPreco.setDrawable(drawable);
        } else {
            holder.imageViewAvatar.setImageDrawable(produtoAlteracaoPreco.getDrawable());
        }

        updateCheckedState(holder, produtoAlteracaoPreco);

    }

    /**
     * Runs after the avatar is set, so getDrawable is already non-null here; it leaves every row
     * with the check icon hidden.
     */
    public final void updateCheckedState(ViewHolder holder, ProdutoAlteracaoPreco alteracaoPreco) {

        String.valueOf(alteracaoPreco.getDescricao().charAt(0)).toUpperCase();
        holder.imageViewAvatar.setImageDrawable(alteracaoPreco.getDrawable());
        holder.check_icon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return (alteracaoPreco == null) ? 0 : alteracaoPreco.size();
    }
}
