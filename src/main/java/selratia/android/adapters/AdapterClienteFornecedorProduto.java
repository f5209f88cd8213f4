/*
 * Shows ClientesProdutosFornecedor rows in a RecyclerView, each with name, code and a round letter
 * avatar, and lets the user tick rows when multiselection is on. Avatars are built once per code
 * and cached in drawables, so a rebound row keeps its first random colour. Ticked rows live in
 * selecionados, keyed by code, and that map, not the row views, decides which avatar and check
 * icon a bind draws. Taps toggle a row and pass the whole selection to the listener, and long
 * presses hand over the current list. Codes named in clicados are ticked automatically the first
 * time their row is bound.
 */
package selratia.android.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.R;

public class AdapterClienteFornecedorProduto extends RecyclerView.Adapter<AdapterClienteFornecedorProduto.ViewHolder> {

    public List<ClientesProdutosFornecedor> representantes;
    public Context context;
    public LayoutInflater layoutInflater;
    public ColorGenerator generator = ColorGenerator.MATERIAL;
    /**
     * Ticked rows keyed by code. The map is kept across setFilter, so a row filtered out and back
     * in is still drawn ticked.
     */
    public SparseArray<ClientesProdutosFornecedor> selecionados = new SparseArray<>();
    public boolean isAtivarMultiselecao;
    public String clicados;
    public OnItemClickListener listener;
    /**
     * Avatar cache keyed by code. Each value is a fresh object that carries only the drawable, so
     * later binds of the same code reuse the first random colour.
     */
    public HashMap<Integer, ClientesProdutosFornecedor> drawables = new HashMap<>();
    public ArrayList<Object> sections = new ArrayList<>();
    /**
     * Codes from clicados that have already been auto-clicked. Each code is added once, so
     * scrolling a row back into view does not toggle it off again.
     */
    private final HashSet<Integer> clicadosAplicados = new HashSet<>();

    public interface OnItemClickListener {
        /**
         * Receives the live selecionados map itself after every toggle.
         */
        void onItemClick(SparseArray<ClientesProdutosFornecedor> itens);

        void onIntemLongClick(List<ClientesProdutosFornecedor> representantes);
    }


    public AdapterClienteFornecedorProduto(Context context, List<ClientesProdutosFornecedor> _representantes, OnItemClickListener escutador, boolean isAtivarMultiselecao, String clicados) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.representantes = _representantes;
        this.listener = escutador;
        this.isAtivarMultiselecao = isAtivarMultiselecao;
        this.clicados = clicados;
    }

    @Override
    public AdapterClienteFornecedorProduto.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_clientes_fornecedor_produtos, parent, false);
        AdapterClienteFornecedorProduto.ViewHolder viewHolder = new AdapterClienteFornecedorProduto.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterClienteFornecedorProduto.ViewHolder holder, final int position) {
        final ClientesProdutosFornecedor mRepresentante = representantes.get(position);
        holder.textViewNomeRCA.setText(mRepresentante.getNome());
        holder.textViewCodigo.setText(String.valueOf(mRepresentante.getCodigo()));

        // First bind of this code: the name's first letter, upper-cased, is drawn on a random
        // palette colour, so "maria" gives an "M" avatar. The name must be non-empty, since
        // charAt(0) is read. The drawable is also stored on the row object.
        if (drawables.get(mRepresentante.getCodigo()) == null) {
            String nomePrimeiraLetra = String.valueOf(mRepresentante.getNome().charAt(0)).toUpperCase();
            TextDrawable textDrawable = TextDrawable.builder()
                    .buildRound(nomePrimeiraLetra, generator.getRandomColor());
            holder.imageViewAvatarRCA.setImageDrawable(textDrawable);
            representantes.get(position).setDrawable(textDrawable);
            ClientesProdutosFornecedor clientesProdutosFornecedor = new ClientesProdutosFornecedor();
            clientesProdutosFornecedor.setDrawable(textDrawable);
            drawables.put(mRepresentante.getCodigo(), clientesProdutosFornecedor);
        } else {
            holder.imageViewAvatarRCA.setImageDrawable(drawables.get(mRepresentante.getCodigo()).getDrawable());
        }
        // Must run after the cache step, because its unticked branch reads this code's cached
        // drawable. A ticked row then has the letter avatar replaced by the blank one.
        updateCheckedState(holder, mRepresentante, selecionados.get(mRepresentante.getCodigo()));

        if (isAtivarMultiselecao) {

            // Taps are only wired in multiselection mode; otherwise a tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Modo multiplo- ativo
                    if (selecionados.get(mRepresentante.getCodigo()) != null) {
                        holder.imageViewAvatarRCA.setImageDrawable(drawables.get(mRepresentante.getCodigo()).getDrawable());
                        holder.check_icon.setVisibility(View.GONE);
                        representantes.get(position).setChecked(false);
                        selecionados.remove(mRepresentante.getCodigo());
                    } else {
                        TextDrawable.IBuilder builder = TextDrawable.builder().round();
                        holder.imageViewAvatarRCA.setImageDrawable(builder.build(" ", 0xff616161));
                        holder.check_icon.setVisibility(View.VISIBLE);
                        representantes.get(position).setChecked(true);
                        selecionados.put((int) mRepresentante.getCodigo(), mRepresentante);
                    }
                    listener.onItemClick(selecionados);

                }
            });

            // clicados is a comma-separated list of codes to mark on first bind. Both sides are wrapped
            // in commas so only whole codes match. For example, "5,12" becomes ",5,12,", which
            // contains ",12," but not ",1,".
            if (clicados != null) {
                String procurar = "," + mRepresentante.getCodigo() + ",";
                String listaIds = "," + clicados + ",";
                // add is only evaluated after a match, and it returns false once the code is
                // recorded, so callOnClick fires at most once per code for this adapter instance.
                if (listaIds.contains(procurar) && clicadosAplicados.add(mRepresentante.getCodigo())) {
                    // Runs the click listener set just above, so the row is ticked, stored and
                    // reported to the listener exactly like a user tap.
                    holder.itemView.callOnClick();
                }
            }
        }
        // Set in both modes. Returning false leaves the long press unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onIntemLongClick(representantes);
                return false;
            }
        });
    }


    /**
     * Draws a row from its selection state. A non-null que3, the row's selecionados entry, gives a
     * blank round avatar in a fixed colour plus the check icon. Null restores the cached letter
     * avatar, so the code must already be in drawables.
     */
    public final void updateCheckedState(AdapterClienteFornecedorProduto.ViewHolder holder, ClientesProdutosFornecedor mRepresentante, Object que3) {

        if (que3 != null) {

            TextDrawable.IBuilder builder = TextDrawable.builder().round();
            holder.imageViewAvatarRCA.setImageDrawable(builder.build(" ", 0xff616161));
            holder.check_icon.setVisibility(View.VISIBLE);

        } else {

            String nomePrimeiraLetra = String.valueOf(mRepresentante.getNome().charAt(0)).toUpperCase();
            holder.imageViewAvatarRCA.setImageDrawable(drawables.get(mRepresentante.getCodigo()).getDrawable());
            holder.check_icon.setVisibility(View.GONE);

        }

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageViewAvatarRCA;
        public ImageView check_icon;
        public TextView textViewNomeRCA;
        public TextView textViewCodigo;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewAvatarRCA = (ImageView) itemView.findViewById(R.id.imageViewAvatarRCA);
            check_icon = (ImageView) itemView.findViewById(R.id.check_icon);
            textViewNomeRCA = (TextView) itemView.findViewById(R.id.textViewNomeRCA);
            textViewCodigo = (TextView) itemView.findViewById(R.id.textViewCodigo);
        }
    }

    /**
     * Swaps in a new list holding the given rows and redraws everything. selecionados and
     * drawables are left as they are, so ticks and colours follow codes across filters.
     */
    public void setFilter(List<ClientesProdutosFornecedor> novosRepresentantes) {
        representantes = new ArrayList<>();
        representantes.addAll(novosRepresentantes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return (representantes == null) ? 0 : representantes.size();
    }


}
