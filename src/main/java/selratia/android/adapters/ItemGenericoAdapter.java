/*
 * Lists generic items, each with a code, a description and a letter avatar, in a RecyclerView and
 * tracks which ones the user selects, keyed by item code. Each code gets one round avatar in a
 * random Material colour, cached in drawables on first bind so that rebinds keep the same colour.
 * Each click first compares the configured limit of overdue days with the open overdue titles for
 * the item's code; if any title exceeds the limit, a warning is shown instead of selecting. With
 * multiselection on, clicks toggle items; otherwise only one item can be selected at a time and
 * only a click on that item clears it.
 */
package selratia.android.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.List;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Titulos;
import selratia.android.Entity.ItemGenerico;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Titulo;
import selratia.android.R;

public class ItemGenericoAdapter extends RecyclerView.Adapter<ItemGenericoAdapter.ViewHolder>
{
    public LayoutInflater mLayoutInflater;
    public List<ItemGenerico> mItens;
    public boolean mIsAtivarMultiselecao;
    public Context mContext;

    /**
     * Selected items are keyed by getCodigo rather than list position, so selections survive
     * setFilter.
     */
    public SparseArray<ItemGenerico> mItensSelecionados = new SparseArray<>();

    /**
     * Per-code cache; each value is a fresh ItemGenerico used only to carry the avatar drawable.
     */
    public SparseArray<ItemGenerico> drawables = new SparseArray<>();

    public ColorGenerator gerador = ColorGenerator.MATERIAL;

    public ItemGenericoAdapter(Context context, List<ItemGenerico> itens, boolean pIsAtivarMultiselecao)
    {
        mLayoutInflater = LayoutInflater.from(context);
        mItens = itens;
        mIsAtivarMultiselecao = pIsAtivarMultiselecao;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType)
    {
        View view = mLayoutInflater.inflate(R.layout.adapter_filtro_generico, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        final ItemGenerico item = mItens.get(position);

        holder.tvDescricao.setText(item.getDescricao());
        holder.tvCodigo.setText(String.valueOf(item.getCodigo()));

        // The first bind for a code builds the avatar from the description's first character in
        // upper case, or from N/A when the description is null or empty, and stores it on both the
        // list item and the cache.
        if (drawables.get(item.getCodigo()) == null)
        {
            String letra = "N/A";
            //Adiciona a primeira letra do nome para atualizar a imagem
            if (item.getDescricao() != null && !item.getDescricao().isEmpty())
                letra = String.valueOf(item.getDescricao().charAt(0)).toUpperCase();

            //Desenho TextDrawable
            TextDrawable TDrawable = TextDrawable.builder()
                    .buildRound(letra, gerador.getRandomColor());
            holder.imgvAvatar.setImageDrawable(TDrawable);
            mItens.get(position).setDrawable(TDrawable);

            ItemGenerico itemGenerico = new ItemGenerico();
            itemGenerico.setDrawable(TDrawable);
            drawables.put(item.getCodigo(), itemGenerico);
        } else
        {
            holder.imgvAvatar.setImageDrawable(drawables.get(item.getCodigo()).getDrawable());
        }

        // This runs after the cache is filled, because the unselected branch of
        // atualizarItemSelecionado reads the cached drawable.
        atualizarItemSelecionado(holder, item, mItensSelecionados.get(item.getCodigo()));

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                String mensagemErro = null;

                // The overdue check runs on every click, deselection included, and a limit of 0 or
                // less turns it off. For example, a limit of 30 with titles 10, 31 and 45 days
                // late counts 2 and builds the message from 2 and 30; a title exactly 30 days late
                // is not counted.
                int diasAtrasoMax = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.ERP, "CON_NUMDIASMAXVENDACLIINADIMPLENTE", 0);
                if (diasAtrasoMax > 0)
                {
                    Titulos oTitulos = new Titulos();
                    List<Titulo> titulosEmAberto = oTitulos.ObterTitulosEmAberto(Titulo.ModoListagem.VENCIDOS, item.getCodigo(), null);
                    // Dispose is called right after the query, before the returned list is read.
                    oTitulos.Dispose();

                    int totalTitulos = 0;
                    for (Titulo titulo : titulosEmAberto)
                    {
                        if (titulo.getDiasAtraso() > diasAtrasoMax)
                        {
                            totalTitulos++;
                        }
                    }

                    if (totalTitulos > 0)
                    {
                        mensagemErro = String.format("A venda para esse cliente não pode ser realizada, pois há %d título(s) vencido(s) há mais de %d dia(s).", totalTitulos, diasAtrasoMax);
                    }
                }

                if (mIsAtivarMultiselecao)
                {

                    // In multiselection, a selected item is always deselected regardless of the
                    // error message; an unselected item is selected only when there is no message.
                    if (mItensSelecionados.get(item.getCodigo()) != null)
                    {
                        holder.imgvAvatar.setImageDrawable(drawables.get(item.getCodigo()).getDrawable());
                        holder.imgvCheckOk.setVisibility(View.GONE);
                        mItens.get(position).setChecked(false);

                        mItensSelecionados.remove(item.getCodigo());
                    } else
                    {

                        if (mensagemErro != null)
                        {
                            AlertDialog.Builder msg = new AlertDialog.Builder(mContext);
                            msg.setTitle("Atenção");
                            msg.setMessage(mensagemErro);
                            msg.setPositiveButton("OK", null);
                            msg.create().show();
                        } else
                        {
                            TextDrawable.IBuilder builder = TextDrawable.builder()
                                    .round();
                            // The selected look is a blank grey round drawable with the check mark
                            // shown.
                            holder.imgvAvatar.setImageDrawable(builder.build(" ", 0xff616161));
                            holder.imgvCheckOk.setVisibility(View.VISIBLE);
                            mItens.get(position).setChecked(true);

                            mItensSelecionados.put(item.getCodigo(), item);
                        }

                    }

                } else
                {
                    // In single selection, a click selects only when nothing is selected yet,
                    // subject to the same overdue check.
                    if (mItensSelecionados.size() == 0)
                    {
                        if (mensagemErro != null)
                        {
                            AlertDialog.Builder msg = new AlertDialog.Builder(mContext);
                            msg.setTitle("Atenção");
                            msg.setMessage(mensagemErro);
                            msg.setPositiveButton("OK", null);
                            msg.create().show();
                        } else
                        {
                            TextDrawable.IBuilder builder = TextDrawable.builder()
                                    .round();
                            holder.imgvAvatar.setImageDrawable(builder.build(" ", 0xff616161));
                            holder.imgvCheckOk.setVisibility(View.VISIBLE);
                            mItens.get(position).setChecked(true);

                            mItensSelecionados.put(item.getCodigo(), item);
                        }

                    } else
                    {
                        // With one item already selected, only a click on that same code clears
                        // it; clicks on other items do nothing until it is cleared.
                        if (mItensSelecionados.get(mItensSelecionados.keyAt(0)).getCodigo() == item
                                .getCodigo())
                        {
                            holder.imgvAvatar.setImageDrawable(drawables.get(item.getCodigo()).getDrawable());
                            holder.imgvCheckOk.setVisibility(View.GONE);
                            mItens.get(position).setChecked(false);

                            mItensSelecionados.remove(item.getCodigo());
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return (mItens != null ? mItens.size() : 0);
    }

    public SparseArray<ItemGenerico> getItensSelecionados()
    {
        return mItensSelecionados;
    }

    /**
     * Paints the holder as selected when objeto is non-null and otherwise restores the cached
     * avatar, so the item's code must already be in drawables.
     */
    public final void atualizarItemSelecionado(ViewHolder holder, ItemGenerico item, Object objeto)
    {
        if (objeto != null)
        {
            TextDrawable.IBuilder builder = TextDrawable.builder()
                    .round();
            holder.imgvAvatar.setImageDrawable(builder.build(" ", 0xff616161));
            holder.imgvCheckOk.setVisibility(View.VISIBLE);
        } else
        {
            holder.imgvAvatar.setImageDrawable(drawables.get(item.getCodigo()).getDrawable());
            holder.imgvCheckOk.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imgvCheckOk;
        public TextView tvDescricao;
        public ImageView imgvAvatar;
        public TextView tvCodigo;

        public ViewHolder(View itemView)
        {
            super(itemView);

            imgvAvatar = itemView.findViewById(R.id.imgvAvatar);
            imgvCheckOk = itemView.findViewById(R.id.imgvCheckOk);
            tvDescricao = itemView.findViewById(R.id.tvDescricao);
            tvCodigo = itemView.findViewById(R.id.tvCodigo);
        }
    }

    /**
     * Replaces the list with a copy of the given items and redraws every row; selections and
     * cached avatars are kept by code.
     */
    public void setFilter(List<ItemGenerico> countryModels)
    {
        mItens = new ArrayList<>();
        mItens.addAll(countryModels);
        notifyDataSetChanged();
    }
}
