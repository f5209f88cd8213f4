/*
 * Groups ClientesProdutosFornecedor entries into sections with sticky headers for a
 * SectioningAdapter. setItens rebuilds every section from a new list, choosing between two modes
 * with the AGRUPAR_RELPOSITIVCLIENTE_FORNEC setting. The normal mode starts a section whenever
 * getNomeHeader changes between consecutive items. The supplier mode also emits sub-header
 * sections marked isFornecedor, drawn in gray rather than the primary color. Grouping looks only
 * at consecutive items, so equal headers that are not adjacent end up in separate sections. Items
 * show a capitalized name, code, last purchase quantity, unit and date, and a round letter avatar
 * cached on the item.
 */
package selratia.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.utilities.DateUtils;

public class AdapterPositivacao extends SectioningAdapter {
    public Context contextHeader;
    public List<ClientesProdutosFornecedor> people;
    /**
     * Locale used by capitalize to upper-case the first letter.
     */
    public Locale locale = Locale.getDefault();
    /**
     * Material palette; a random color is picked for an item the first time it is bound.
     */
    public ColorGenerator generator = ColorGenerator.MATERIAL;
    /**
     * Working cursor for supplier mode, shared by setItensProcessoFornecedor and preencherHeader,
     * which replaces it on every new header.
     */
    public Section currentSection = null;

    public ArrayList<Section> sections = new ArrayList<>();
    /**
     * Read once when the adapter is created, so a later change to the setting needs a new adapter.
     */
    public boolean agruparFornecedor = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "AGRUPAR_RELPOSITIVCLIENTE_FORNEC", false);


    /**
     * people must be non-null; the old sections are dropped and the whole view is redrawn by
     * notifyAllSectionsDataSetChanged.
     */
    public void setItens(List<ClientesProdutosFornecedor> itens) {
        this.people = itens;
        sections.clear();
        if (agruparFornecedor) {
            setItensProcessoFornecedor();
        } else {
            setItensProcessoNormal();
        }
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Example: headers A, A, B give [A: 2 items] and [B: 1 item]; each section's title is the
     * getCodigo of the first item in its run, and an empty list gives no sections.
     */
    public final void setItensProcessoNormal() {
        String auxHeader = "";
        Section currentProdutos = null;

        for (ClientesProdutosFornecedor clientesProdutosFornecedor : people) {
            if (!clientesProdutosFornecedor.getNomeHeader().equals(auxHeader)) {
                // A section is stored only when the next header begins, so the last one has to be
                // added after the loop.
                if (currentProdutos != null) {
                    sections.add(currentProdutos);
                }
                currentProdutos = new Section();
                auxHeader = clientesProdutosFornecedor.getNomeHeader();

                currentProdutos.title = String.valueOf(clientesProdutosFornecedor.getCodigo());
                currentProdutos.subTitle = String.valueOf(auxHeader);
            }
            if (currentProdutos != null)
                currentProdutos.people.add(clientesProdutosFornecedor);
        }
        if (currentProdutos != null) {
            sections.add(currentProdutos);
        }
    }

    public final void setItensProcessoFornecedor() {
        String auxHeader = "";
        String auxHeaderSub = "";
        currentSection = null;
        for (ClientesProdutosFornecedor clientesProdutosFornecedorItem : people) {
            // Same header and sub-header as the previous item: a clone joins the current section.
            if (clientesProdutosFornecedorItem.getNomeHeader().equals(auxHeader) && clientesProdutosFornecedorItem.getNomeHeaderSub().equals(auxHeaderSub)) {
                if (currentSection != null) {
                    currentSection.people.add(clientesProdutosFornecedorItem.getClone());
                }
            } else if (!clientesProdutosFornecedorItem.getNomeHeader().equals(auxHeader) && !clientesProdutosFornecedorItem.getNomeHeaderSub().equals(auxHeaderSub) && agruparFornecedor) {
                auxHeader = clientesProdutosFornecedorItem.getNomeHeader();
                preencherHeader(clientesProdutosFornecedorItem.getCodigo(), auxHeader, clientesProdutosFornecedorItem, false, false);
                auxHeaderSub = clientesProdutosFornecedorItem.getNomeHeaderSub();
                preencherHeader(clientesProdutosFornecedorItem.getCodigoFornec(), auxHeaderSub, clientesProdutosFornecedorItem, true, true);
            } else if (!clientesProdutosFornecedorItem.getNomeHeader().equals(auxHeader)) {
                auxHeader = clientesProdutosFornecedorItem.getNomeHeader();
                preencherHeader(clientesProdutosFornecedorItem.getCodigo(), auxHeader, clientesProdutosFornecedorItem, false, true);
            } else if (!clientesProdutosFornecedorItem.getNomeHeaderSub().equals(auxHeaderSub) && agruparFornecedor) {
                auxHeaderSub = clientesProdutosFornecedorItem.getNomeHeaderSub();
                preencherHeader(clientesProdutosFornecedorItem.getCodigoFornec(), auxHeaderSub, clientesProdutosFornecedorItem, true, true);
            }
        }
        // In supplier mode preencherHeader has already added each section, so contains keeps the
        // last one from being added twice; only with the setting off does this add it.
        if (currentSection != null && !sections.contains(currentSection)) {
            sections.add(currentSection);
        }
    }

    /**
     * Replaces currentSection with a fresh one, optionally holding a clone of the item, and
     * appends it to sections only when agruparFornecedor is set; with the setting off it only
     * becomes the cursor.
     */
    public final void preencherHeader(int codigo, String titutlo, ClientesProdutosFornecedor clientesProdutosFornecedorItem, boolean isFornecedor, boolean adicionarPessoa) {
        currentSection = new Section();
        currentSection.title = String.valueOf(codigo);
        currentSection.subTitle = String.valueOf(titutlo);

        currentSection.isFornecedor = isFornecedor;

        if (adicionarPessoa)
            currentSection.people.add(clientesProdutosFornecedorItem.getClone());

        if (agruparFornecedor) {
            sections.add(currentSection);
        }
    }

    public class Section {
        public String title;
        public String subTitle;
        public boolean isFornecedor;

        public ArrayList<ClientesProdutosFornecedor> people = new ArrayList<>();
    }

    @Override
    public int getNumberOfSections() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections == null ? 0 : sections.get(sectionIndex).people.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a header and none gets a footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_clientes_fornecedor_produtos, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_test, parent, false);
        // Kept for the resource lookups in onBindHeaderViewHolder; it is set here, before any
        // header is bound.
        contextHeader = parent.getContext();
        return new HeaderViewHolder(v);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        Section section = sections.get(sectionIndex);
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        ClientesProdutosFornecedor clientesProdutosFornecedorItem = section.people.get(itemIndex);
        ivh.textViewNome.setText(capitalize(clientesProdutosFornecedorItem.getNome()));
        ivh.textViewCodigo.setText(String.valueOf(clientesProdutosFornecedorItem.getCodigo()));

        ivh.txtQteVenda.setText(clientesProdutosFornecedorItem.getQteUltimaCompra() + " " + clientesProdutosFornecedorItem.getUnidadeUltimaCompra());
        ivh.txtDataVenda.setText(DateUtils.formataData(clientesProdutosFornecedorItem.getDataUltimaCompra(), "dd/MM/yyyy"));

        // Forced visible on every bind, so a recycled row never stays hidden.
        ivh.lnlQteVendida.setVisibility(View.VISIBLE);
        ivh.lnlDataVenda.setVisibility(View.VISIBLE);

        TextDrawable drawable;
        // The avatar is made once per item from the upper-cased first letter of its name and a
        // random color, then stored on the item so rebinding keeps the same color.
        if (clientesProdutosFornecedorItem.getDrawable() == null) {
            String startChar = String.valueOf(clientesProdutosFornecedorItem.getNome().charAt(0)).toUpperCase();
            drawable = TextDrawable.builder().buildRound(startChar, generator.getRandomColor());
            ivh.imageViewAvatar.setImageDrawable(drawable);

            clientesProdutosFornecedorItem.setDrawable(drawable);
        } else {
            ivh.imageViewAvatar.setImageDrawable(clientesProdutosFornecedorItem.getDrawable());
        }
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);
        HeaderViewHolder hvh = (HeaderViewHolder) viewHolder;
        hvh.textCodigo.setText(section.title);
        hvh.textNome.setText(section.subTitle);
        // Supplier headers get a gray line and primary ones the primary color; both use white text
        // at tamanho_texto_9, given in pixels.
        if (section.isFornecedor) {
            hvh.lnlLineColor.setBackgroundColor(contextHeader.getResources().getColor(R.color.gray));
            hvh.textNome.setTextColor(contextHeader.getResources().getColor(R.color.branco));
            hvh.textNome.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextHeader.getResources().getDimension(R.dimen.tamanho_texto_9));
        } else {
            hvh.lnlLineColor.setBackgroundColor(contextHeader.getResources().getColor(R.color.primary));
            hvh.textNome.setTextColor(contextHeader.getResources().getColor(R.color.branco));
            hvh.textNome.setTextSize(TypedValue.COMPLEX_UNIT_PX, contextHeader.getResources().getDimension(R.dimen.tamanho_texto_9));
        }
    }

    /**
     * Example: "maria silva" becomes "Maria silva"; null or empty input gives "".
     */
    public final String capitalize(String line) {
        if (line != null && line.length() > 0) {
            return line.substring(0, 1).toUpperCase(locale) + line.substring(1);
        }

        return "";
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public ImageView imageViewAvatar;
        public TextView textViewNome;
        public TextView textViewCodigo;
        public TextView txtQteVenda;
        public TextView txtDataVenda;
        public LinearLayout lnlDataVenda;
        public LinearLayout lnlQteVendida;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageViewAvatar = itemView.findViewById(R.id.image_view_fragment_adapter_avatar);
            textViewNome = itemView.findViewById(R.id.text_view_fragment_adapter_cliente_fornecedor_produto_nome);
            textViewCodigo = itemView.findViewById(R.id.text_view_fragment_adapter_cliente_fornecedor_produto_codigo);
            txtQteVenda = itemView.findViewById(R.id.txtQteVenda);
            txtDataVenda = itemView.findViewById(R.id.txtDataVenda);
            txtQteVenda = itemView.findViewById(R.id.txtQteVenda);
            lnlDataVenda = itemView.findViewById(R.id.lnkDataVenda);
            lnlQteVendida = itemView.findViewById(R.id.lnlQteVenda);
        }
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        public TextView textCodigo;
        public TextView textNome;
        public LinearLayout lnlLineColor;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textNome = itemView.findViewById(R.id.text_view_header_test_nome);
            textCodigo = itemView.findViewById(R.id.text_view_header_test_codigo);
            lnlLineColor = itemView.findViewById(R.id.lnl_color_line);
        }
    }
}
