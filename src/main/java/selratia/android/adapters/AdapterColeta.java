/*
 * Shows products in a RecyclerView, where each row has a quantity field with plus and minus
 * buttons, a checkbox and a one-bar chart of the quantity. Binding a row fills the field from the
 * product. When the PER_COLETA_EST_CLI parameter is on for the current user, it fills it instead
 * from a value looked up for the current order, product code and packaging. Two text watchers then
 * copy edits back into the product, redraw the chart and tick the checkbox for positive values.
 * Ticked products live in one set shared by all rows, and the nested filter rewrites the adapter's
 * list in place with products matching a search text.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.utilities.LineView;

public class AdapterColeta extends RecyclerView.Adapter<AdapterColeta.ViewHolder> implements TextView.OnEditorActionListener {

    /**
     * Static, so it is shared by every instance. It is set to true by focus changes and editor
     * actions on any row's quantity field, and set back to false by every scroll callback.
     */
    public static boolean scrollForce;
    public LayoutInflater layoutInflater;
    public List<Produto> produtos;
    public Activity context;
    public float perc;
    public _Filter filter;
    public RecyclerView recyclerView;
    public boolean isVendaEmbalagem;
    /**
     * Checked state is kept per product rather than per view, so a tick survives view recycling
     * and filtering. Membership follows Produto's equals and hashCode.
     */
    private final Set<Produto> selecionados = new HashSet<>();

    public AdapterColeta(Activity context, List<Produto> produtos, RecyclerView recyclerView, float perc, boolean isVendaEmbalagem) {
        this.context = context;
        this.perc = perc;
        this.produtos = produtos;
        this.recyclerView = recyclerView;
        this.isVendaEmbalagem = isVendaEmbalagem;
        this.layoutInflater = LayoutInflater.from(context);

        // Fires for every scroll, including the one the focus listener starts with
        // scrollToPosition, so scrollForce is usually false again soon after focus sets it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollForce = false;
            }
        });
    }

    /**
     * Returning false leaves the keyboard action unconsumed, so the field still does its default
     * handling after the flag is set.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        scrollForce = true;
        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LineView barView;
        public TextView descricaoProduto;
        public EditText estoque;
        public CheckBox selecionado;
        public Button btMaisEst;
        public Button btMenosEst;
        /**
         * Starts at -1 until the first bind. The watchers and the checkbox listener read this
         * field when they fire, not the bind parameter, so they always act on the product the
         * holder shows at that moment.
         */
        public int position;
        /**
         * Kept on the holder so the next bind can remove it before writing text.
         */
        public TextWatcher textWatcher;
        /**
         * Kept on the holder for the same reason as textWatcher.
         */
        public TextWatcher quantidadeWatcher;
        public TextView embalagem;

        public ViewHolder(View itemView) {
            super(itemView);
            this.position = -1;
            this.barView = itemView.findViewById(R.id.barras);
            this.descricaoProduto = itemView.findViewById(R.id.descricao);
            this.estoque = itemView.findViewById(R.id.estoque);
            this.selecionado = itemView.findViewById(R.id.checkSelecionado);
            this.btMaisEst = itemView.findViewById(R.id.btMaisEst);
            this.btMenosEst = itemView.findViewById(R.id.btMenosEst);
            this.embalagem = itemView.findViewById(R.id.embalagem);
            this.textWatcher = null;
        }
    }

    @NonNull
    @Override
    public AdapterColeta.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.layoutInflater.inflate(R.layout.adapter_coleta_new, parent, false);

        return new AdapterColeta.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        // Set first because carregaGrafico and the listeners created below read it.
        holder.position = position;
        holder.descricaoProduto.setText(produtos.get(position).getCodigo() + " - " + produtos.get(position).getDescricao());
        // The label is blank unless selling by packaging. Otherwise it uses the product's selected
        // packaging, or its default packaging when none is selected.
        if (!isVendaEmbalagem)
            holder.embalagem.setText("");
        else if (produtos.get(position).getEmbalagemSelecionada() != null)
            holder.embalagem.setText("Emb: " + produtos.get(position).getEmbalagemSelecionada().getEmbalagem());
        else
            holder.embalagem.setText("Emb: " + produtos.get(position).getEmbalagem());


        // The previous watchers are detached first, so the setText calls below do not run them with
        // this row's value.
        if (holder.textWatcher != null) {
            holder.estoque.removeTextChangedListener(holder.textWatcher);
        }
        if (holder.quantidadeWatcher != null) {
            holder.estoque.removeTextChangedListener(holder.quantidadeWatcher);
        }
        // No watcher is attached at this point, so this write does not change the product's
        // quantity or tick the checkbox.
        holder.estoque.setText(String.valueOf(produtos.get(position).getQuantidade()));
        String usuarioId = String.valueOf(App.getUsuario().getId());
        Boolean usarEstoque = Configuracoes.obterParametro("PER_COLETA_EST_CLI", usuarioId, Boolean.FALSE, true);
        // When the parameter is on, the field and the product's quantity are both overwritten on
        // every bind. The packaging is chosen as for the label, so an edit made earlier in this
        // row is replaced when the row is bound again.
        if (usarEstoque) {
            String embalagem = produtos.get(position).getEmbalagemSelecionada() != null ? produtos.get(position).getEmbalagemSelecionada().getEmbalagem() : produtos.get(position).getEmbalagem();
            int estoqueColeta = getObterEstoqueColeta(App.getPedido(), produtos.get(position).getCodigo(), embalagem);
            holder.estoque.setText(String.valueOf(estoqueColeta));
            produtos.get(position).setQuantidade(estoqueColeta);
            carregaGrafico(holder);
        }


        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //not used
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only ticks, never unticks. The empty check keeps parseInt from seeing an empty
                // string. For example, "3" ticks the box, while "0" leaves it as it was.
                if (!"".equals(holder.estoque.getText().toString())) {
                    if (Integer.parseInt(holder.estoque.getText().toString()) > 0) {
                        holder.selecionado.setChecked(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //not used
            }
        };
        holder.estoque.addTextChangedListener(holder.textWatcher);


        // The old listener is detached before restoring the box, so setting a recycled checkbox
        // does not add or remove the previous row's product from the set.
        holder.selecionado.setOnCheckedChangeListener(null);
        holder.selecionado.setChecked(selecionados.contains(produtos.get(position)));
        holder.selecionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                compoundButton.setChecked(isChecked);
                // Uses holder.position at click time, so the product changed is the one currently
                // shown in this row.
                if (isChecked) selecionados.add(produtos.get(holder.position)); else selecionados.remove(produtos.get(holder.position));
            }
        });

        holder.estoque.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                scrollForce = true;
                if (hasFocus) {
                    try {
                        // Uses the bind-time position of this listener, which is replaced on every
                        // bind. Focusing row 4 asks to show row 5, so the row below the field
                        // comes into view. Failures are only logged.
                        recyclerView.scrollToPosition(position+1);
                    } catch (Exception ex) {
                        Log.e("AdapterColeta", ex.getMessage() != null ? ex.getMessage() : "onBindViewHolder");
                    }
                }
            }
        });

        holder.estoque.setOnEditorActionListener(this);
        holder.btMaisEst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes "0", not "1". Otherwise the value goes up by one, for
                // example "4" to "5". Each setText runs both watchers, so the product's quantity
                // and the chart follow.
                if (holder.estoque.getText().toString().equals("")) {
                    holder.estoque.setText("0");
                } else {
                    holder.estoque.setText(String.valueOf(Integer.valueOf(holder.estoque.getText().toString()) + 1));
                }
            }
        });

        holder.btMenosEst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "0" or an empty field becomes empty; otherwise the value goes down by one, for
                // example "1" to "0". When the field becomes empty, quantidadeWatcher's parse
                // fails and is logged, and the product keeps its last quantity.
                if (holder.estoque.getText().toString().equals("0") || holder.estoque.getText().toString().isEmpty()) {
                    holder.estoque.setText("");
                } else {
                    holder.estoque.setText(String.valueOf(Integer.valueOf(holder.estoque.getText().toString()) - 1));
                }
            }
        });
        // Parses the whole field on every change, stores it as the quantity of the product at
        // holder.position, and redraws the chart. Empty text, non-digits and values beyond int
        // range throw, and that is caught and logged.
        holder.quantidadeWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    produtos.get(holder.position).setQuantidade(Integer.parseInt(holder.estoque.getText().toString()));
                    carregaGrafico(holder);
                } catch (Exception ex) {
                    Log.e("AdapterColeta", ex.getMessage() != null ? ex.getMessage() : "onBindViewHolder");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // Attached after all bind-time setText calls, so only user edits and button clicks reach
        // it. It runs after textWatcher because it was added later.
        holder.estoque.addTextChangedListener(holder.quantidadeWatcher);

        // Draws the chart for whichever quantity the bind left in the product, from the list or
        // from the parameter lookup.
        carregaGrafico(holder);

    }

    /**
     * Builds one series with one point: the product's quantity, truncated to int, labelled with
     * today's date in dd/MM/yy plus an empty second label. For example, a quantity of 7 gives
     * dataList [[7]] and labels [today, ""]. The bar is drawn in green.
     */
    public final void carregaGrafico(ViewHolder holder) {
        ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
        ArrayList<String> bottomTextList = new ArrayList<>();
        ArrayList<Integer> item1 = new ArrayList<>();

        double valor = 0;
        valor = this.produtos.get(holder.position).getQuantidade();

        // Fallback label, kept only if the dd/MM/yy formatting below throws.
        String data = new Date().toString();

        try {

            SimpleDateFormat formatarDate = new SimpleDateFormat("dd/MM/yy");
            data = formatarDate.format(new Date());

        } catch (Exception ex) {
            Log.e("AdapterColeta", ex.getMessage() != null ? ex.getMessage() : "carregaGrafico");
        }
        bottomTextList.add(data);
        bottomTextList.add("");
        item1.add((int) valor);
        dataList.add(item1);
        holder.barView.clearAnimation();
        holder.barView.setBottomTextList(bottomTextList);
        holder.barView.bringToFront();
        holder.barView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        holder.barView.setDataList(dataList);
        holder.barView.setDrawDotLine(false);
        holder.barView.setCameraDistance(holder.barView.getCameraDistance() * 2);
        holder.barView.setShowPopup(LineView.SHOW_POPUPS_ALL);
        holder.barView.setBottomTextList(bottomTextList);
        holder.barView.setColorArray(new int[]{ContextCompat.getColor(context, R.color.green)});
        holder.barView.animate();
    }

    /**
     * Builds a new Pedidos on each call and returns its value unchanged. It is called once per
     * bind when the stock parameter is on.
     */
    public final int getObterEstoqueColeta(Pedido pedido, int codigoProduto, String embalagem) {
        Pedidos pedidos = new Pedidos();

        return pedidos.getObterColetaEstoqueProduto(pedido, codigoProduto, embalagem);
    }

    @Override
    public int getItemCount() {
        return this.produtos.size();
    }

    /**
     * Created once on first call. The filter copies produtos at that moment, so every later search
     * runs against the list as it was then.
     */
    public Filter getFilter() {
        if (filter == null)
            this.filter = new AdapterColeta._Filter(this, produtos);
        return this.filter;
    }

    /**
     * Searches a fixed snapshot of products and writes the matches back into the adapter's own
     * list.
     */
    public static class _Filter extends Filter {
        public final AdapterColeta adapter;
        public final List<Produto> originalList;
        public final List<Produto> filteredList;

        public _Filter(AdapterColeta adapter, List<Produto> origLista) {
            super();
            this.adapter = adapter;
            // A separate copy is needed because publishResults clears and refills
            // adapter.produtos, the same object passed in. Without it, the source would shrink to
            // the last result.
            this.originalList = new LinkedList<>(origLista);
            this.filteredList = new ArrayList<>();
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            this.filteredList.clear();
            final FilterResults results = new FilterResults();

            // An empty text restores every product. Otherwise the text is upper-cased and trimmed,
            // then matched as a substring of the code, description, supplier code or supplier
            // name. For example, "12" matches product code 1234 or supplier code 312.
            if (constraint.length() == 0) {
                this.filteredList.addAll(this.originalList);
            } else {
                final String filterPattern = constraint.toString().toUpperCase().trim();
                for (final Produto item : this.originalList) {
                    if (String.valueOf(item.getCodigo()).toUpperCase().contains(filterPattern) ||
                            item.getDescricao().toUpperCase().trim().contains(filterPattern) ||
                            ((String.valueOf(item.getFornecedor().getCodigo()).toUpperCase().contains(filterPattern)) ||
                                    (item.getFornecedor().getNome().toUpperCase().contains(filterPattern)))) {
                        this.filteredList.add(item);
                    }
                }
            }
            // A copy of the list is returned, so clearing it at the start of the next run does not
            // touch results still being published.
            results.values = new ArrayList<>(this.filteredList);
            results.count = this.filteredList.size();
            return results;
        }

        @Override
        public void publishResults(CharSequence contraint, FilterResults results) {
            // Refills the same list object the adapter holds, rather than swapping it, then
            // rebinds every row.
            this.adapter.produtos.clear();
            this.adapter.produtos.addAll((ArrayList<Produto>) results.values);
            this.adapter.notifyDataSetChanged();
        }
    }
}
