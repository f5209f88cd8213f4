/*
 * Shows ClientesProdutosFornecedor rows grouped into sections with sticky headers, using the same
 * row layout and letter-avatar scheme as the plain list adapter. setItens keeps the given list,
 * regroups it into Section objects and refreshes every section. The SectioningAdapter callbacks
 * then read counts and rows from sections by index. Each header shows the group's first supplier
 * code and its subheader name, and a long press hands the listener only the rows of the pressed
 * row's section.
 */
package selratia.android.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.R;

public class AdapterClienteFornecedorProdutoSecao extends SectioningAdapter {
    public OnItemClickListener listener;
    public ColorGenerator generator = ColorGenerator.MATERIAL;
    /**
     * Looked up by code on every item bind to choose between the ticked and the letter avatar.
     */
    public SparseArray<ClientesProdutosFornecedor> selecionados = new SparseArray<>();
    public HashMap<Integer, ClientesProdutosFornecedor> drawables = new HashMap<>();
    public List<ClientesProdutosFornecedor> people;
    /**
     * Rebuilt by setItens. A list index here is the sectionIndex every callback receives.
     */
    public ArrayList<Section> sections = new ArrayList<>();
    /**
     * Captured when a header holder is created and read when headers are bound to resolve colours,
     * so header binding relies on a header holder having been created first.
     */
    public Context contextHeader;

    public AdapterClienteFornecedorProdutoSecao(OnItemClickListener listener2) {
        this.listener = listener2;
    }

    public interface OnItemClickListener {
        void onIntemSecaoLongClick(List<ClientesProdutosFornecedor> representantes);
    }

    public void setItens(List<ClientesProdutosFornecedor> representantes) {

        people = representantes;
        // Must be cleared first, because setItensProcessoNormal only appends.
        this.sections.clear();

        setItensProcessoNormal();
        notifyAllSectionsDataSetChanged();
    }

    // Agrupa itens consecutivos com o mesmo subtitulo em uma secao
    public final void setItensProcessoNormal() {
        // Only consecutive rows are grouped. For example, subheaders A, A, B, A give three
        // sections: [A, A], [B], [A].
        String subTitulo = "";
        Section sec = null;

        for (ClientesProdutosFornecedor representante : people) {
            // A change of subheader closes the open section and starts a new one.
            if (!representante.getNomeHeaderSub().equals(subTitulo)) {
                if (sec != null) {
                    sections.add(sec);
                }
                sec = new Section();
                subTitulo = representante.getNomeHeaderSub();
                // The title comes from the first row of the group; supplier codes of later rows in
                // the same group are not checked.
                sec.title = String.valueOf(representante.getCodigoFornec());
                sec.subTitle = String.valueOf(subTitulo);
            }
            // sec stays null until the first section has been started, so this guards the append.
            if (sec != null) {
                sec.people.add(representante);
            }
        }
        // Flushes the last open group. An empty list leaves sections empty.
        if (sec != null) {
            sections.add(sec);
        }
    }

    @Override
    public int getNumberOfSections() {

        return (sections == null) ? 0 : sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {

        // Every section has a header, and none has a footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }


    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {


        // sectionIndex must lie within sections.
        return (sections == null) ? 0 : sections.get(sectionIndex).people.size();
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_clientes_fornecedor_produtos, parent, false);
        return new ItemViewHolder(view);
    }


    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public ImageView imageViewAvatarRCA;
        public ImageView check_icon;
        public TextView textViewNomeRCA;
        public TextView textViewCodigo;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageViewAvatarRCA = (ImageView) itemView.findViewById(R.id.imageViewAvatarRCA);
            check_icon = (ImageView) itemView.findViewById(R.id.check_icon);
            textViewNomeRCA = (TextView) itemView.findViewById(R.id.textViewNomeRCA);
            textViewCodigo = (TextView) itemView.findViewById(R.id.textViewCodigo);
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_test, parent, false);
        // Stored for onBindHeaderViewHolder's colour lookups.
        contextHeader = parent.getContext();
        return new HeaderViewHolder(view);
    }


    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        public TextView textCodigo;
        public TextView textNome;
        public LinearLayout lnlLineColor;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textCodigo = (TextView) itemView.findViewById(R.id.textCodigo);
            textNome = (TextView) itemView.findViewById(R.id.textNome);
            lnlLineColor = (LinearLayout) itemView.findViewById(R.id.lnlLineColor);
        }
    }


    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        final Section section = sections.get(sectionIndex);
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        headerViewHolder.textCodigo.setText(section.title);
        headerViewHolder.textNome.setText(section.subTitle);
        // The divider line and the subheader text colour come from resources, so the same colours
        // are drawn for every section.
        headerViewHolder.lnlLineColor.setBackgroundColor(contextHeader.getResources().getColor(R.color.gray));
        headerViewHolder.textNome.setTextColor(contextHeader.getResources().getColor(R.color.branco));
    }


    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        final Section section = sections.get(sectionIndex);
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        ClientesProdutosFornecedor person = section.people.get(itemIndex);
        itemViewHolder.textViewNomeRCA.setText(person.getNome());
        itemViewHolder.textViewCodigo.setText(String.valueOf(person.getCodigo()));

        // As in the plain adapter: the first bind of a code builds an upper-case initial on a
        // random colour and caches it. The name must be non-empty.
        if (drawables.get(person.getCodigo()) == null) {
            String nomePrimeiraLetra = String.valueOf(person.getNome().charAt(0)).toUpperCase();
            TextDrawable textDrawable = TextDrawable.builder()
                    .buildRound(nomePrimeiraLetra, generator.getRandomColor());
            itemViewHolder.imageViewAvatarRCA.setImageDrawable(textDrawable);
            person.setDrawable(textDrawable);
            ClientesProdutosFornecedor clientesProdutosFornecedor = new ClientesProdutosFornecedor();
            clientesProdutosFornecedor.setDrawable(textDrawable);
            drawables.put(person.getCodigo(), clientesProdutosFornecedor);
        } else {
            itemViewHolder.imageViewAvatarRCA.setImageDrawable(drawables.get(person.getCodigo()).getDrawable());
        }
        // Runs after the cache step, since its unticked branch reads this code's cached drawable.
        updateCheckedState(itemViewHolder, person, selecionados.get(person.getCodigo()));


        itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Passes only the rows of this row's own section, not the whole list. Returning
                // false leaves the long press unconsumed.
                listener.onIntemSecaoLongClick(section.people);
                return false;
            }
        });

    }


    /**
     * A non-null que3 draws a blank round avatar in a fixed colour with the check icon. Null
     * restores the cached letter avatar, which must already exist for the code.
     */
    public final void updateCheckedState(ItemViewHolder holder, ClientesProdutosFornecedor mRepresentante, Object que3) {

        if (que3 != null) {
            TextDrawable.IBuilder builder = TextDrawable.builder().round();
            holder.imageViewAvatarRCA.setImageDrawable(builder.build(" ", 0xff616161));
            holder.check_icon.setVisibility(View.VISIBLE);

        } else {
            holder.imageViewAvatarRCA.setImageDrawable(drawables.get(mRepresentante.getCodigo()).getDrawable());
            holder.check_icon.setVisibility(View.GONE);
        }
    }


    /**
     * One group of rows. title holds the first row's supplier code as text, subTitle holds the
     * shared subheader, and people holds the rows in input order.
     */
    public class Section {
        public String title;
        public String subTitle;
        public ArrayList<ClientesProdutosFornecedor> people = new ArrayList<>();
    }


}
