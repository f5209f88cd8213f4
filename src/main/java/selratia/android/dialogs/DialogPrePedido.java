/*
 * Shows a dialog for the order's pre-order products, where the user confirms, drops or changes the
 * quantity of suggested products before they go into the order. When the activity is created, the
 * products are loaded once into listProdutos, all of them are preselected in mapProdutosAdicao
 * under a primary code, and they are bound to a flat ListView adapter and a supplier-grouped
 * ExpandableListView adapter, whichever views the inflated layout holds. Both adapters edit the
 * same Produto objects and the same selection map. Finalizar checks quantities and non-sale
 * reasons, records justifications for unchecked products on App.getPedido() and starts
 * AsyncTaskInserirProdutos for the selected ones. Cancel switches to a mode where every product
 * needs a reason, then records justifications for all products.
 */
package selratia.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.JustificativaNaoVendaPrePedido;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.asynctask.AsyncTaskInserirProdutos;

import static java.lang.Boolean.FALSE;
import static java.lang.String.valueOf;

/**
 * Dialog fragment whose state lives in its fields. The flags are read in onViewCreated, the
 * products and selection are built in onActivityCreated, and the rows and buttons then mutate them
 * until the dialog is dismissed.
 */
public class DialogPrePedido extends AppCompatDialogFragment
{
    /**
     * Set as the dialog title in onViewCreated.
     */
    private String DIALOG_TITLE = "Itens do Pré Pedido";
    

    /**
     * Either of these views can be null, because findViewById returns null for ids absent from the
     * layout chosen in onCreateView. Every use is null-checked for that reason.
     */
    private ListView listViewProdutos;
    private ExpandableListView listaExpansivel;
    /**
     * Toggles every supplier group between expanded and collapsed. It only exists when its id is
     * present in the inflated layout.
     */
    private SwitchCompat stcExpandirFornecedores;
    
    private Button buttonFinalizar, buttonGravarNaoVenda, buttonCancelar;
    
    /**
     * Flat adapter over listProdutos. It is built even when the flat list view is absent, so the
     * cancel listener can always refresh it.
     */
    private ArrayAdapterMaxima<Produto> adapterPrePedido;
    /**
     * Grouped adapter keyed by the "code - name" supplier string. It is read by the expand and
     * collapse loops, so it must exist before they run.
     */
    private ItensPrePedidoExpandable adapterPrePedidoExpandable;

    /**
     * Keyed by the same primary code as mapProdutosAdicao, holding "code - description" for each
     * product the user has unchecked. Checking the product again removes its entry.
     */
    private LongSparseArray<String> produtosNaoInseridos = new LongSparseArray<>();
    
    /**
     * Products loaded for the order. The adapters display these same objects, so checked state,
     * quantity and reason typed in any row land directly here for validation and justification.
     */
    private List<Produto> listProdutos;
    
    /**
     * The order used to load products and passed to the insertion task. It is set through
     * setPedido or falls back to App.getPedido().
     */
    private Pedido pedido;

    
    /**
     * Branch settings read in iniciarVariaveis. The first two enable the checkbox and quantity
     * field of each row. The third decides whether the cancel button is wired and shown.
     */
    private boolean editPrePedido = false, editQuantidade = false, cancelaPrePedido = false;
    
    /**
     * Current selection, keyed by primary code: the packaging barcode when it is positive,
     * otherwise the product code. It starts with every loaded product, and checking or unchecking
     * a row adds or removes that product's key. Only its values are inserted on Finalizar.
     */
    private LongSparseArray<Produto> mapProdutosAdicao;

    /**
     * When true, every product that will not be sold needs a non-empty reason before
     * checkPrePedido passes.
     */
    private boolean informarNaoVenda;
    
    /**
     * Cancel mode. Once set it is never cleared. It hides checkboxes and quantities, skips the
     * zero-quantity check, requires reasons for all products and makes addJustificativas include
     * every product.
     */
    private boolean isClickCancelled = false;

    /**
     * setStyle must run here, before the dialog is created, for the custom style to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MyAlertDialogStyle);
    }

    /**
     * Picks the layout from the grouping-by-supplier setting. Later code adapts by null-checking
     * the views that layout lacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Produtos produtos = new Produtos();
        if(produtos.isPrePedidoAgrupadoPorFornecedor())
        {
            return inflater.inflate(R.layout.dialog_pre_pedido_novo, container, false);
        }
        else
        {
            return inflater.inflate(R.layout.dialog_pre_pedido, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // iniciarVariaveis reads pedido.getFilial(), so the App.getPedido() fallback is applied
        // here when setPedido was not called, e.g. after the dialog is recreated.
        if(pedido == null)
        {
            pedido = App.getPedido();
        }
        // Must run before iniciarViews, which reads cancelaPrePedido to decide whether to wire the
        // cancel button. getNewProdutoView and getChildView also read editPrePedido and
        // editQuantidade when rows are inflated.
        iniciarVariaveis();
        iniciarViews(view);
        getDialog().setTitle(DIALOG_TITLE);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        if(pedido == null)
        {
            pedido = App.getPedido();
        }
        
        // Fragment lifecycle calls this after onViewCreated, so the views exist when the adapters
        // are attached. Loading, then validation, then the selection map must happen in this
        // order, because the map is built from listProdutos.
        carregarProdutosDoBanco();
        validarProdutosCarregados();
        carregarProdutosNoArray();
        
        iniciarAdapter();
        // The grouped adapter is built after the flat one from the same list.
        // ocultarAdapterExpansivel then leaves every group collapsed until the switch is turned
        // on.
        iniciarAdapterExpansivel();
        ocultarAdapterExpansivel();
    }
    
    /**
     * Loops over the grouped adapter's groups, which requires iniciarAdapterExpansivel to have
     * run. In practice it is only reached from the switch listener.
     */
    private void expandirAdapterExpansivel()
    {
        if(listaExpansivel != null)
        {
            for(int i = 0; i < adapterPrePedidoExpandable.getGroupCount(); i++)
            {
                listaExpansivel.expandGroup(i, true);
            }
        }
    }
    
    private void ocultarAdapterExpansivel()
    {
        if(listaExpansivel != null)
        {
            for(int i = 0; i < adapterPrePedidoExpandable.getGroupCount(); i++)
            {
                listaExpansivel.collapseGroup(i);
            }
        }
    }
    
    /**
     * Preselects every loaded product. Two products that resolve to the same primary code share
     * one key, so the later one in the list replaces the earlier in the map.
     */
    private void carregarProdutosNoArray()
    {
        mapProdutosAdicao = new LongSparseArray<>();
        for(int i = 0; i < listProdutos.size(); i++)
        {
            Produto produto = listProdutos.get(i);
            mapProdutosAdicao.put(getCodigoPrimarioDo(produto), produto);
        }
    }

    private void iniciarVariaveis()
    {
        // Each setting is looked up by the order's branch code, so pedido and its filial must be
        // set before this runs.
        editPrePedido = Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "EDITA_PRODUTOS_PRE_PEDIDO", false, true);
        editQuantidade = Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "EDITA_QUANTIDADE_PRE_PEDIDO", false, true);
        cancelaPrePedido = Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "CANCELA_PRE_PEDIDO", false, true);
        // Unlike the branch settings, this parameter is keyed by the logged-in user's id and cast
        // to boolean.
        informarNaoVenda = (boolean) Configuracoes.obterParametro("INFORMAR_MOTIVONAOVENDA_PREPEDIDO", valueOf(App.getUsuario().getId()), FALSE, true);
    }

    /**
     * Binds the views that exist in the inflated layout, wires the buttons and the group switch,
     * and adjusts focus so the EditTexts inside list rows can take input.
     */
    private void iniciarViews(View view) 
    {
            
        listViewProdutos = view.findViewById(R.id.listViewProdutos);
        listaExpansivel = view.findViewById(R.id.listaExpansivel);
        stcExpandirFornecedores = view.findViewById(R.id.stcExpandirFornecedores);
    
        buttonFinalizar = view.findViewById(R.id.buttonFinalizarPrePedido);
        buttonGravarNaoVenda = view.findViewById(R.id.buttonGravarNaoVenda);

        // When the setting is off, buttonCancelar stays null and is never shown.
        if(cancelaPrePedido)
        {
            buttonCancelar = view.findViewById(R.id.buttonCancelarPrePedido);
            buttonCancelar.setOnClickListener(buttonCancelarListener);
            buttonCancelar.setVisibility(View.VISIBLE);
        }

        buttonFinalizar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // checkPrePedido may already have shown its own missing-reason alert. In that case
                // the zero-quantity alert below is shown as well, since both follow a false
                // result.
                if(checkPrePedido())
                {
                    processarPrePedido();
                }
                else
                {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Alerta")
                            .setMessage("Existem produtos com a quantidade zero ou não passaram na validação! \n\n Por favor verifique os produtos.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                { }
                            })
                            .show();
                }
            }
        });
        // Used in cancel mode. checkPrePedido then requires a reason for every product, and
        // addJustificativas records all of them before closing.
        buttonGravarNaoVenda.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkPrePedido())
                {
                    addJustificativas();
                    getDialog().dismiss();
                }
            }
        });

        // Expanding or collapsing goes through every group each time the switch changes.
        if(stcExpandirFornecedores != null)
        {
            stcExpandirFornecedores.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked)
                    {
                        expandirAdapterExpansivel();
                    }
                    else
                    {
                        ocultarAdapterExpansivel();
                    }
                }
            });
        }
        
        // From API 26, FOCUS_AFTER_DESCENDANTS lets child EditTexts in the rows receive focus
        // ahead of the list itself. Making the list non-focusable keeps it from taking focus back
        // when rows are tapped.
        if (Build.VERSION.SDK_INT > 25)
        {
            if(listaExpansivel != null)
            {
                listaExpansivel.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                listaExpansivel.clearFocus();
                listaExpansivel.setFocusable(false);
            }
            
            if(listViewProdutos != null)
            {
                listViewProdutos.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                listViewProdutos.clearFocus();
                listViewProdutos.setFocusable(false);
            }
        }
    }

    /**
     * Public so it can be attached to buttonCancelar when cancelaPrePedido is set.
     */
    public View.OnClickListener buttonCancelarListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Set before checkPrePedido runs so the check already works in cancel mode. It skips
            // zero quantities and treats every product as unsold, so a reason is demanded for all
            // of them.
            isClickCancelled = true;

            // If reasons are required and some are missing, the dialog
            // switches to reason entry. Rows are redrawn in cancel mode and only the record-reason
            // button remains. Otherwise justifications for all products are recorded and the
            // dialog closes.
            if((informarNaoVenda) && (!checkPrePedido()))
            {
                // Redrawing both adapters lets getView and getChildView apply the cancel layout:
                // checkbox and quantity hidden, reason field shown.
                if(adapterPrePedido != null)
                {
                    adapterPrePedido.notifyDataSetChanged();
                }

                if (adapterPrePedidoExpandable != null)
                {
                    adapterPrePedidoExpandable.notifyDataSetChanged();
                }


                buttonGravarNaoVenda.setVisibility(View.VISIBLE);
                buttonCancelar.setVisibility(View.GONE);
                buttonFinalizar.setVisibility(View.GONE);
            }
            else
            {
                addJustificativas();
                getDialog().dismiss();
            }
        }
    };

    /**
     * Shows a long toast and dismisses when nothing was loaded, for example when every pre-order
     * product was already sold.
     */
    private void validarProdutosCarregados()
    {
        if(listProdutos == null || listProdutos.size() == 0)
        {
            String stringBuilder = "Existem parâmetros definidos para utilização de Pré Pedido para essa filial, porém não foram " +
                                   "encontrados produtos definidos ou os mesmos já foram vendidos.\n" +
                                   "O Pré Pedido não será iniciado.";
            Toast.makeText(getActivity(), stringBuilder, Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    /**
     * Loads the order's pre-order products and disposes the Produtos helper right after the query.
     */
    private void carregarProdutosDoBanco()
    {
        Produtos produtos = new Produtos();
        listProdutos = produtos.listarProdutosPrePedido(pedido);
        produtos.Dispose();
    }
    
    /**
     * Builds the flat adapter. Rows are inflated by getNewProdutoView and rebound on every
     * getView, so all listeners are reattached to the recycled view's holder for the current
     * position.
     */
    private void iniciarAdapter()
    {
        adapterPrePedido = new ArrayAdapterMaxima<Produto>(getActivity(), R.layout.adapter_pre_pedido, listProdutos)
        {
            // Holds the most recent quantity watcher created by getProdutoView. It is the one
            // removed before a new watcher is added.
            TextWatcher quantidadeWatcher;
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return getProdutoView(position, convertView);
            }

            private View getProdutoView(final int position, View view)
            {
                
                if (view == null)
                {
                    // Only a fresh view gets a holder here. Recycled views already carry one in
                    // their tag.
                    view = getNewProdutoView(position);
                }
                final ProdutoViewHolderPrePedido holder = findProdutoViewHolder(view);

                holder.editTextMotivoNaoVenda.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Looks up the product through holder.position at the moment of typing, so
                        // a recycled row writes to the product it currently shows.
                        items.get(holder.position).setMotivoNaoVendaPrePedido(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) { }
                });
                
                // The listener is detached before setChecked so the programmatic check state below
                // does not fire the previous binding's listener and change the selection.
                holder.checkBoxProduto.setOnCheckedChangeListener(null);
                holder.editTextQuantidade.removeTextChangedListener(quantidadeWatcher);
                
                if (Build.VERSION.SDK_INT > 25)
                {
                    holder.editTextQuantidade.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            EditText txtEdit = (EditText) v;
                            txtEdit.selectAll();
                        }
                    });
                }

                // The checkbox mirrors membership in mapProdutosAdicao rather than the product's
                // own checked flag, so it survives view recycling.
                if(mapProdutosAdicao.indexOfKey(getCodigoPrimarioDoProduto(position)) >= 0)
                {
                    holder.checkBoxProduto.setChecked(true);
                }
                else
                {
                    holder.checkBoxProduto.setChecked(false);
                }

                // Set after setChecked and before the listeners are attached, so every callback
                // below resolves the product from this row's current position.
                holder.position = position;
                
                holder.checkBoxProduto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if(isChecked)
                        {
                            // Rechecking puts the same Produto back under its primary code, so any
                            // quantity already set on it is kept.
                            mapProdutosAdicao.put(getCodigoPrimarioDoProduto(holder.position), items.get(holder.position));
                            holder.LayoutMotivoNaoVenda.setVisibility(View.GONE);
                            items.get(holder.position).setCheckedPrePedido(true);
                            if(produtosNaoInseridos.get(getCodigoPrimarioDoProduto(holder.position)) != null)
                            {
                                produtosNaoInseridos.remove(getCodigoPrimarioDoProduto(holder.position));
                            }
                        }
                        else
                        {
                            mapProdutosAdicao.remove(getCodigoPrimarioDoProduto(holder.position));
                            holder.LayoutMotivoNaoVenda.setVisibility(View.VISIBLE);
                            if(holder.editTextMotivoNaoVenda.getText() != null)
                            {
                                // Clearing the reason runs the reason watcher, which sets the
                                // product's stored reason to an empty string.
                                holder.editTextMotivoNaoVenda.setText("");
                            }
                            items.get(holder.position).setCheckedPrePedido(false);
                            // Records the row as not inserted, for example "1234 - Arroz", keyed
                            // by its primary code.
                            produtosNaoInseridos.put(getCodigoPrimarioDoProduto(holder.position), items.get(holder.position).getCodigo() + " - " + items.get(holder.position).getDescricao());
                        }
                    }
                });
                
                // Quantity edits only update products still in the selection. Unchecked products
                // keep their last value.
                quantidadeWatcher = new TextWatcher()
                {
                    // Accepts digits with an optional decimal point and fraction, with no sign or
                    // exponent.
                    private final Pattern quantidadeExpr = Pattern.compile("\\d*(?:\\.\\d*)?");
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    { }
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {}
                    
                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        String string = s.toString();

                        Produto p = mapProdutosAdicao.get(getCodigoPrimarioDoProduto(holder.position));
                        if(p != null)
                        {
                            try
                            {
                                // Double.valueOf runs first, so an empty string or text like "abc"
                                // throws NumberFormatException and goes to the toast branch. "1e3"
                                // parses to 1000 but fails the pattern and is rejected there too.
                                // "2.5" passes and sets 2.5. "0" parses but fails qtd <= 0.
                                double qtd = Double.valueOf(string);
                                if (string.isEmpty() || !quantidadeExpr.matcher(string).matches() || qtd <= 0)
                                {
                                    throw new NumberFormatException();
                                }
                                else
                                {
                                    p.setQuantidade(qtd);

                                    buttonFinalizar.setEnabled(true);
                                }
                            }
                            catch(NumberFormatException ex)
                            {
                                Toast.makeText(getActivity(), "Informe corretamente a quantidade", Toast.LENGTH_SHORT).show();

                                // Any invalid entry disables Finalizar until a valid quantity is
                                // typed in some selected row.
                                buttonFinalizar.setEnabled(false);
                            }
                        }
                    }
                };
                
                // Cancel mode keeps the reason field visible and hides the inputs, which are not
                // used there.
                if(isClickCancelled)
                {
                    holder.checkBoxProduto.setVisibility(View.INVISIBLE);
                    holder.editTextQuantidade.setVisibility(View.INVISIBLE);
                    holder.LayoutMotivoNaoVenda.setVisibility(View.VISIBLE);
                }

                // Every view inflated by getNewProdutoView tags this layout, so this block runs
                // for each row. It restores the reason field's visibility and stored text from the
                // product, because the recycled view may have shown another product.
                if(holder.LayoutMotivoNaoVenda.getTag() != null)
                {
                    if (items.get(holder.position).isCheckedPrePedido())
                    {
                        holder.LayoutMotivoNaoVenda.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.LayoutMotivoNaoVenda.setVisibility(View.VISIBLE);

                        if (items.get(holder.position).getMotivoNaoVendaPrePedido() != null)
                        {
                            holder.editTextMotivoNaoVenda.setText(items.get(holder.position).getMotivoNaoVendaPrePedido());
                        }
                    }
                }

                // Attached before setText below, so filling in the stored quantity runs the
                // watcher once. A selected product with quantity 3.0 sets "3.0" and re-enables
                // Finalizar. A quantity of 0.0 shows the toast and disables it.
                holder.editTextQuantidade.addTextChangedListener(quantidadeWatcher);

                holder.textViewCodigo.setText(valueOf(items.get(position).getCodigo()));
                holder.textViewDescricao.setText(valueOf(items.get(position).getCodigo()).concat(" - ").concat(items.get(position).getDescricao()));

                if(items.get(position).getEmbalagem() != null)
                {
                    holder.textViewEmbalagem.setText("Emb: ".concat(items.get(position).getEmbalagem()));
                }

                holder.editTextQuantidade.setText(valueOf(items.get(position).getQuantidade()));
                
                view.setTag(holder);
                
                return view;
            }
            
            // Must give the same key as getCodigoPrimarioDo and the grouped adapter's copy,
            // because all three read and write the shared mapProdutosAdicao.
            private long getCodigoPrimarioDoProduto(int position)
            {
                /*Usamos como codigo primário o barras da embalagem.
                * se não houver, utilizamos o do produto*/
                return items.get(position).getCodigoBarrasEmbalagem() > 0
                        ? items.get(position).getCodigoBarrasEmbalagem()
                        : items.get(position).getCodigo();
            }

        };
        
        if(listViewProdutos != null)
        {
            listViewProdutos.setAdapter(adapterPrePedido);
        }
    }
    
    /**
     * Groups are "code - name" strings, sorted as text. "10 - Alfa" therefore comes before "9 -
     * Beta", since the comparison is by characters, not by number.
     */
    private void iniciarAdapterExpansivel()
    {
        List<String> fornecedoresDosProdutos = getFornecedoresDosProdutos();
        Collections.sort(fornecedoresDosProdutos);
        HashMap<String, List<Produto>> produtosPorFornecedor = getProdutosPorFornecedor(fornecedoresDosProdutos);
        
        // The grouped adapter holds the same Produto objects as listProdutos, so checking,
        // quantity and reason edits there are seen by checkPrePedido and addJustificativas.
        adapterPrePedidoExpandable = new ItensPrePedidoExpandable(getContext(), fornecedoresDosProdutos, produtosPorFornecedor);
        if(listaExpansivel != null)
        {
            listaExpansivel.setAdapter(adapterPrePedidoExpandable);
        }
    }
    
    /**
     * Builds each supplier's product list, keyed by the same "code - name" string used for the
     * group titles. Within a group, products keep their order from listProdutos.
     */
    private HashMap<String, List<Produto>> getProdutosPorFornecedor(List<String> fornecedoresDosProdutos)
    {
        HashMap<String, List<Produto>> produtosPorFornecedor = new HashMap<>();

        for(int i = 0 ; i < listProdutos.size(); i++)
        {
            Produto produto = listProdutos.get(i);
            Fornecedor produtoFornecedor = produto.getFornecedor();
            // Two suppliers with equal code and name share one key and end up in one group.
            String chaveVinculo = valueOf(produtoFornecedor.getCodigo()).concat(" - ").concat(produtoFornecedor.getNome());

            if(produtosPorFornecedor.containsKey(chaveVinculo))
            {
                produtosPorFornecedor.get(chaveVinculo).add(produto);
            }
            else
            {
                List<Produto> produtosDoFornecedor = new ArrayList<>();
                produtosDoFornecedor.add(produto);
                produtosPorFornecedor.put(chaveVinculo, produtosDoFornecedor);
            }
        }
        
        return produtosPorFornecedor;
    }
    
    /**
     * Collects each distinct supplier key once, in first-seen order. The caller sorts the result
     * afterwards.
     */
    private List<String> getFornecedoresDosProdutos()
    {
        List<String> nomeDosFornecedores = new ArrayList<>();

        for(int i = 0 ; i < listProdutos.size(); i++)
        {
            Produto produto = listProdutos.get(i);
            Fornecedor fornecedor = produto.getFornecedor();
            String chaveVinculo = valueOf(fornecedor.getCodigo()).concat(" - ").concat(fornecedor.getNome());
            // List.contains makes this linear per product, which keeps duplicates out of the group
            // titles.
            if(nomeDosFornecedores.contains(chaveVinculo))
            {
                continue;
            }
            
            nomeDosFornecedores.add(chaveVinculo);
        }
        
        return nomeDosFornecedores;
    }

    /**
     * Inflates a flat-list row and attaches its holder through the view tag, so
     * findProdutoViewHolder can retrieve it when the row is recycled.
     */
    private View getNewProdutoView(int position)
    {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_pre_pedido, null, false);
        
        ProdutoViewHolderPrePedido holder = new ProdutoViewHolderPrePedido();
        holder.checkBoxProduto = (CheckBox) view.findViewById(R.id.checkBoxProduto);
        holder.textViewCodigo = (TextView) view.findViewById(R.id.textViewCodigo);
        holder.textViewDescricao = (TextView) view.findViewById(R.id.textViewDescricao);
        holder.textViewEmbalagem = (TextView) view.findViewById(R.id.textViewEmbalagem);
        holder.editTextQuantidade = (EditText) view.findViewById(R.id.editTextQuantidade);
        // The next line overrides this call, so the quantity field ends up enabled exactly when
        // editQuantidade is true.
        holder.editTextQuantidade.setEnabled(false);
        holder.LayoutMotivoNaoVenda = (LinearLayout) view.findViewById(R.id.linearLayoutNaoVenda);
        holder.editTextMotivoNaoVenda = (EditText) view.findViewById(R.id.editTextMotivoNaoVenda);
        holder.checkBoxProduto.setEnabled(editPrePedido);
        holder.editTextQuantidade.setEnabled(editQuantidade);

        // The non-null tag on this layout is what the reason-restore block in getProdutoView
        // checks for.
        holder.LayoutMotivoNaoVenda.setTag("layout");

        holder.editTextMotivoNaoVenda.setTag("editmotivonaovenda");

        view.setTag(holder);
        
        return view;
    }

    private ProdutoViewHolderPrePedido findProdutoViewHolder(View view)
    {
        return (ProdutoViewHolderPrePedido) view.getTag();
    }

    /**
     * Returns true when listProdutos is null. Outside cancel mode, any quantity of exactly 0
     * fails, without an alert, whether or not the product is checked.
     */
    public boolean checkPrePedido()
    {
        // The quantity loop runs first. Only if it passes, and reasons are required, are missing
        // reasons gathered into one alert listing each offending product as "code - description"
        // on its own line.
        boolean valido = true;

        if(listProdutos != null)
        {
            for (int i = 0; i < listProdutos.size(); i++)
            {
                if (!isClickCancelled && listProdutos.get(i).getQuantidade() == 0)
                {
                    valido = false;
                    break;
                }
            }

            if ((valido) && (informarNaoVenda))
            {
                String produtosPreenchidos = "";
                for (int i = 0; i < listProdutos.size(); i++)
                {
                    // Outside cancel mode, only unchecked products need a reason. In cancel mode,
                    // every product does.
                    boolean NaoVenda = (((isClickCancelled) || (!listProdutos.get(i).isCheckedPrePedido())));
                    if (NaoVenda)
                    {
                        //Verificar se existe motivo
                        if ((listProdutos.get(i).getMotivoNaoVendaPrePedido() == null) || (listProdutos.get(i).getMotivoNaoVendaPrePedido().equals("")))
                        {
                            produtosPreenchidos = produtosPreenchidos.concat("\n" + valueOf(listProdutos.get(i).getCodigo()) + " - " + listProdutos.get(i).getDescricao());
                        }
                    }
                }

                // An empty collected string means every product that needed a reason had one.
                if (produtosPreenchidos.equals(""))
                {
                    valido = true;
                }
                else
                {
                    valido = false;
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Aviso")
                            .setMessage("Motivo de venda não informado para o(s) produto(s) de código: \n\n"
                                    + produtosPreenchidos)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            })
                            .create()
                            .show();
                }

            }
        }

        return valido;
    }

    /**
     * Records justifications first, then inserts the selection if the branch's item limit allows
     * it. The dialog is always dismissed at the end, whether or not anything was inserted.
     */
    public void processarPrePedido()
    {
        addJustificativas();

        // With an empty selection nothing is inserted, but the justifications above are still
        // recorded.
        if(mapProdutosAdicao != null && mapProdutosAdicao.size() > 0)
        {
            // Stays true while the item limit is not exceeded. Insertion runs only while it is
            // true.
            boolean excedenteNumeroMaximoItens = true;

            Produtos p = new Produtos();

            // A limit of zero or less means no limit, and the check is skipped.
            if(App.getPedido().getFilial().getNumeroMaximoItensNF() > 0)
            {
                // Counts items already in the order for its region and adds the selected count.
                // With a limit of 50, 45 existing items and 8 selected, the total is 53 > 50, so
                // an alert is shown and nothing is inserted.
                double qtItensAdicionadosPedido = p.getNumItensProdutosNoPedido(App.getPedido().getNumRegiao());
                int qtItens = mapProdutosAdicao == null ? 0 : mapProdutosAdicao.size();
                double qtTotalItensPedido = qtItensAdicionadosPedido + qtItens;

                if(qtTotalItensPedido > App.getPedido().getFilial().getNumeroMaximoItensNF())
                {
                    excedenteNumeroMaximoItens = false;

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Atenção");
                    alert.setMessage(String.format(App.getAppContext().getString(R.string.BLL_ErrQtdeMaximaItensPedido), App.getPedido().getFilial().getNumeroMaximoItensNF()));
                    alert.setCancelable(true);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    });

                    alert.create().show();
                }
            }

            if(excedenteNumeroMaximoItens)
            {
                // Flags passed to the insertion task by name. Their effect is decided inside
                // AsyncTaskInserirProdutos.
                HashMap<String, Boolean> configuracoes = new HashMap<>();
                configuracoes.put("MANTER_QUANTIDADE", true);
                configuracoes.put("INSERIR_PARCIAL", true);

                // Iterates the sparse array by index through keyAt, marking each selected product
                // as checked before it is handed to the task.
                for(int i = 0; i < mapProdutosAdicao.size(); i++)
                {
                    long codigoProduto = mapProdutosAdicao.keyAt(i);
                    Produto produto = mapProdutosAdicao.get(codigoProduto);
                    produto.setCheckedPrePedido(true);
                }

                // The task receives the selection map and this dialog and runs on the shared
                // thread pool. dismiss below happens right after it starts, not after it finishes.
                AsyncTaskInserirProdutos inserir = new AsyncTaskInserirProdutos(getActivity(), pedido, mapProdutosAdicao, getDialog(), configuracoes);
                inserir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            p.Dispose();
        }

        getDialog().dismiss();
    }

    /**
     * Builds a justification for each unchecked product, or for every product in cancel mode, and
     * replaces the list stored on App.getPedido(). Calling it again rebuilds the list from the
     * current state.
     */
    public void addJustificativas()
    {
        List<JustificativaNaoVendaPrePedido> justifications = new ArrayList<>();

        for (int i = 0; i < listProdutos.size(); i++)
        {
            if((!listProdutos.get(i).isCheckedPrePedido())|| (isClickCancelled))
            {
                JustificativaNaoVendaPrePedido justify = new JustificativaNaoVendaPrePedido();
                justify.setCodigoBarras(listProdutos.get(i).getCodigoBarras());
                justify.setCodigoProduto(listProdutos.get(i).getCodigo());
                justify.setCodigoPrePedido(listProdutos.get(i).getCodigoPrePedido());
                justify.setMotivoNaoVenda(listProdutos.get(i).getMotivoNaoVendaPrePedido());
                // The quantity is stored as text, so 3.0 becomes "3.0".
                justify.setQuantidade(String.valueOf(listProdutos.get(i).getQuantidade()));

                justify.setCodigoCliente(String.valueOf(App.getPedido().getCliente().getCodigo()));

                justifications.add(justify);
            }
        }
        App.getPedido().setJustificativasNaoVenda(justifications);
    }

    /**
     * Lets the caller supply the order before the dialog is shown. Otherwise the lifecycle methods
     * fall back to App.getPedido().
     */
    public void setPedido(Pedido pedido)
    {
        this.pedido = pedido;
    }

    /**
     * Grouped adapter: one group per supplier key, with that supplier's products as children.
     * Child rows are bound much like the flat list's rows, but their watchers are stored on the
     * holder so each rebind removes exactly the watchers it added before.
     */
    private class ItensPrePedidoExpandable extends BaseExpandableListAdapter
    {
        Context mContext;
        List<String> mTitulos;
        HashMap<String, List<Produto>> mProdutosPorFornecedor;
        /**
         * Overwritten on every getChildView. Removal relies on the copy kept in the holder, not on
         * this field.
         */
        TextWatcher quantidadeWatcher;

        public ItensPrePedidoExpandable(Context context, List<String> titulos, HashMap<String, List<Produto>> produtosPorFornecedor)
        {
            this.mContext = context;
            this.mTitulos = titulos;
            this.mProdutosPorFornecedor = produtosPorFornecedor;
        }

        @Override
        public int getGroupCount()
        {
            return mTitulos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Assumes every title has an entry in the map, which holds because both come from the
            // same "code - name" keys built over listProdutos.
            return mProdutosPorFornecedor.get(mTitulos.get(groupPosition)).size();
        }

        @Override
        public List<Produto> getGroup(int groupPosition)
        {
            return mProdutosPorFornecedor.get(mTitulos.get(groupPosition));
        }

        @Override
        public Produto getChild(int groupPosition, int childPosition)
        {
            return mProdutosPorFornecedor.get(mTitulos.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        /**
         * The product code serves as the child id. hasStableIds returns false, so the list does
         * not rely on these ids staying unique or stable.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return mProdutosPorFornecedor.get(mTitulos.get(groupPosition)).get(childPosition).getCodigo();
        }



        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            // Reapplies the list's focus settings each time a group header is drawn on API 26 and
            // above.
            if (Build.VERSION.SDK_INT > 25)
            {
                listaExpansivel.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                listaExpansivel.clearFocus();
                listaExpansivel.setFocusable(false);
            }
            
            View view = convertView;
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null)
                {
                    view = inflater.inflate(R.layout.grupo_pre_pedido, null);
                }
            }

            if (view != null)
            {
                TextView groupTextView = view.findViewById(R.id.firstLine);
                if (groupTextView != null)
                {
                    groupTextView.setText(mTitulos.get(groupPosition));
                }
            }

            return view;
        }

        /**
         * Binds one product row. The listeners created here capture this product and group, while
         * holder.position tracks the child index.
         */
        @Override
        public View getChildView(final int indiceGrupo, final int indiceFilho, boolean isLastChild, View convertView, ViewGroup parent)
        {
            final Produto produto = getChild(indiceGrupo, indiceFilho);
            View view = convertView;

            final ProdutoViewHolderPrePedido holder;

            // A new row gets a holder here. A recycled row reuses the holder from its tag, which
            // is set again before returning.
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.adapter_pre_pedido, null, false);

                holder = new ProdutoViewHolderPrePedido();
                holder.checkBoxProduto = view.findViewById(R.id.checkBoxProduto);
                holder.textViewCodigo = view.findViewById(R.id.textViewCodigo);
                holder.textViewDescricao = view.findViewById(R.id.textViewDescricao);
                holder.textViewEmbalagem = view.findViewById(R.id.textViewEmbalagem);
                holder.editTextQuantidade = view.findViewById(R.id.editTextQuantidade);
                holder.editTextQuantidade.setEnabled(false);
                holder.LayoutMotivoNaoVenda = view.findViewById(R.id.linearLayoutNaoVenda);
                holder.editTextMotivoNaoVenda = view.findViewById(R.id.editTextMotivoNaoVenda);
                holder.checkBoxProduto.setEnabled(editPrePedido);
                holder.editTextQuantidade.setEnabled(editQuantidade);

            }
            else
            {
                holder = (ProdutoViewHolderPrePedido) view.getTag();
            }

            // Requests focus for the quantity field and selects all of its text on tap, so typing
            // replaces the value.
            if (Build.VERSION.SDK_INT > 25)
            {
                holder.editTextQuantidade.requestFocus();
                holder.editTextQuantidade.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        EditText txtEdit = (EditText) v;
                        txtEdit.selectAll();
                    }
                });
            }

            // Detaching the listener and both stored watchers before the state is set keeps this
            // rebind from firing callbacks meant for the row's previous product.
            holder.checkBoxProduto.setOnCheckedChangeListener(null);
            holder.editTextQuantidade.removeTextChangedListener(holder.quantidadeWatcher);
            holder.editTextMotivoNaoVenda.removeTextChangedListener(holder.motivoWatcher);

            // Like the flat list, the checkbox reflects membership in the shared selection map.
            if(mapProdutosAdicao.indexOfKey(getCodigoPrimarioDoProduto(indiceGrupo, indiceFilho)) >= 0)
            {
                holder.checkBoxProduto.setChecked(true);
            }
            else
            {
                holder.checkBoxProduto.setChecked(false);
            }

            // The child index within its group. Together with the captured indiceGrupo it resolves
            // the primary code in the listeners.
            holder.position = indiceFilho;

            holder.checkBoxProduto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if(isChecked)
                    {
                        // Stores the captured Produto, which is the same object as in
                        // listProdutos, so both adapters see the change.
                        mapProdutosAdicao.put(getCodigoPrimarioDoProduto(indiceGrupo, holder.position), produto);
                        holder.LayoutMotivoNaoVenda.setVisibility(View.GONE);
                        produto.setCheckedPrePedido(true);

                        if(produtosNaoInseridos.get(getCodigoPrimarioDoProduto(indiceGrupo, holder.position)) != null)
                        {
                            produtosNaoInseridos.remove(getCodigoPrimarioDoProduto(indiceGrupo, holder.position));
                        }

                    }
                    else
                    {
                        mapProdutosAdicao.remove(getCodigoPrimarioDoProduto(indiceGrupo, holder.position));
                        holder.LayoutMotivoNaoVenda.setVisibility(View.VISIBLE);
                        produto.setCheckedPrePedido(false);
                        produtosNaoInseridos.put(getCodigoPrimarioDoProduto(indiceGrupo, holder.position), produto.getCodigo() + " - " + produto.getDescricao());
                    }
                }
            });

            // Unlike the flat list, there is no pattern and no Finalizar toggling here, and an
            // empty field is ignored. Text that fails to parse, such as ".", sets quantity 0 and
            // writes "0". That runs this watcher again and stores 0, which checkPrePedido later
            // rejects.
            quantidadeWatcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {}

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Only products still in the selection take the typed quantity. Unchecked ones
                    // keep their value.
                    if(!holder.editTextQuantidade.getText().toString().equals(""))
                    {
                        Produto produto = mapProdutosAdicao.get(getCodigoPrimarioDoProduto(indiceGrupo, indiceFilho));
                        if(produto != null)
                        {
                            try
                            {
                                produto.setQuantidade(Double.valueOf(holder.editTextQuantidade.getText().toString()));
                            }
                            catch(Exception ex)
                            {
                                produto.setQuantidade(0);
                                holder.editTextQuantidade.setText(String.valueOf(0));
                                Toast.makeText(getActivity(), "Informe corretamente a quantidade", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            };

            // Writes every reason edit straight to the captured product, which addJustificativas
            // later copies.
            TextWatcher motivoWatcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    produto.setMotivoNaoVendaPrePedido(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s)
                { }
            };

            // Cancel mode hides the inputs and shows the reason field for every product.
            if(isClickCancelled)
            {
                holder.checkBoxProduto.setVisibility(View.INVISIBLE);
                holder.editTextQuantidade.setVisibility(View.INVISIBLE);
                holder.LayoutMotivoNaoVenda.setVisibility(View.VISIBLE);
            }

            // Both watchers are attached before the quantity text is set below, so filling in the
            // stored value runs the quantity watcher once. The holder keeps them so the next
            // rebind can remove them.
            holder.editTextMotivoNaoVenda.addTextChangedListener(motivoWatcher);
            holder.editTextQuantidade.addTextChangedListener(quantidadeWatcher);
            holder.motivoWatcher = motivoWatcher;
            holder.quantidadeWatcher = quantidadeWatcher;

            holder.textViewCodigo.setText(String.valueOf(produto.getCodigo()));
            holder.textViewDescricao.setText(String.valueOf(produto.getCodigo()).concat(" - ").concat(produto.getDescricao()));

            if(produto.getEmbalagem() != null)
            {
                holder.textViewEmbalagem.setText("Emb: ".concat(produto.getEmbalagem()));
            }

            // For a selected product with quantity 2.0, this writes "2.0", and the watcher stores
            // 2.0 back unchanged.
            holder.editTextQuantidade.setText(String.valueOf(produto.getQuantidade()));

            view.setTag(holder);

            return view;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        /**
         * Resolves the product from the group and child indices, then applies the same
         * barcode-or-code rule as the other two copies. This keeps keys consistent in the shared
         * map.
         */
        private long getCodigoPrimarioDoProduto(int groupPosition, int childPosition)
        {
            Produto produto = mProdutosPorFornecedor.get(mTitulos.get(groupPosition)).get(childPosition);

            /*Usamos como codigo primário o barras da embalagem.
            * se não houver, utilizamos o do produto*/
            return produto.getCodigoBarrasEmbalagem() > 0
                    ? produto.getCodigoBarrasEmbalagem()
                    : produto.getCodigo();
        }
    }

    /**
     * A product with packaging barcode 7891234 is keyed by 7891234. One whose barcode is 0 is
     * keyed by its product code instead.
     */
    private long getCodigoPrimarioDo(Produto produto)
    {
        /*Usamos como codigo primário o barras da embalagem.
        * se não houver, utilizamos o do produto*/
        return produto.getCodigoBarrasEmbalagem() > 0
                ? produto.getCodigoBarrasEmbalagem()
                : produto.getCodigo();
    }

    /**
     * Holder kept in each row view's tag so a recycled row can be rebound without repeated
     * findViewById calls.
     */
    class ProdutoViewHolderPrePedido
    {
        CheckBox checkBoxProduto;
        TextView textViewCodigo, textViewDescricao, textViewEmbalagem;
        EditText editTextQuantidade;
        EditText editTextMotivoNaoVenda;
        LinearLayout LayoutMotivoNaoVenda;
        /**
         * Only the grouped adapter sets these. It stores them so the next rebind of the same row
         * can remove them.
         */
        TextWatcher quantidadeWatcher, motivoWatcher;
        
        /**
         * Index used by the listeners to find the row's product: the list position in the flat
         * adapter, the child index within its group in the grouped one.
         */
        int position;
    }
}
