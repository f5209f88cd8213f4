/*
 * Shows the future-delivery orders of the client passed in the arguments, lets the user open one
 * order to see its items, and adds the checked items to the current order. onAttach must run
 * first, because it reads the client and resolves the selection callback. onViewCreated then
 * builds both lists and runs a first search. Both lists are shared with their adapters and
 * refilled in place. Each row's checkbox writes to the product's own inclusion flag.
 * adicionarItens reads that flag back, starts the insert task and closes the dialog.
 */
package selratia.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.asynctask.AsyncTaskInserirProdutos;
import selratia.android.componentes.DateRangeControl;

/**
 * Fields are filled in onAttach and onViewCreated, so they are null before the view is created.
 */
public class DialogEntregaFutura extends DialogFragment {
    /**
     * Resolved in onAttach, from the host activity first and the target fragment second.
     */
    public CallBackSelecaoPedido callBack;
    /**
     * The adapter holds this same list instance, so it must be cleared and refilled, never
     * reassigned, or the adapter keeps showing the old rows.
     */
    public List<Pedido> listPedido;
    public ListView listViewPedidos;
    public List<Produto> listProdutos;
    public ListView listViewItens;

    public DateRangeControl dateRangeControl;
    public EditText editTextNumeroPedido;
    public Button buttonPesquisar;

    /**
     * Stays null until the date range control reports an interval, and is passed to the search
     * unchanged, null included.
     */
    public Date dataInicial;
    public Date dataFinal;

    public Cliente cliente;
    public AdapterEntregaFuturaPedido adapterPedido;
    public AdapterEntregaFuturaItem adapterItem;
    public Button buttonAdicionar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_entrega_futura, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setTitle("Listagem de Pedidos Tv7");

        listViewPedidos = (ListView) view.findViewById(R.id.listview_entrega_futura_pedidos);
        listViewItens = (ListView) view.findViewById(R.id.listview_entrega_futura_itens);

        buttonPesquisar = (Button) view.findViewById(R.id.button_entrega_futura_pesquisar);
        editTextNumeroPedido = (EditText) view.findViewById(R.id.edittext_entrega_futura_pesquisar_numero_pedido);

        dateRangeControl = (DateRangeControl) view.findViewById(R.id.daterangecontrol_entrega_futura_pesquisar_data);
        buttonAdicionar = (Button) view.findViewById(R.id.button_entrega_futura_adicionar);

        // Created before the adapters so that the fragment and the adapters share the same
        // instances.
        listPedido = new ArrayList<>();
        listProdutos = new ArrayList<>();

        // instacia os adapters e seta na listview
        adapterPedido = new AdapterEntregaFuturaPedido(listPedido, getActivity());
        adapterItem = new AdapterEntregaFuturaItem(listProdutos, getActivity());

        listViewPedidos.setAdapter(adapterPedido);
        // The empty view is shown whenever the adapter reports zero rows.
        listViewPedidos.setEmptyView(view.findViewById(R.id.textview_entrega_futura_pedido_vazio));
        listViewItens.setAdapter(adapterItem);
        listViewItens.setEmptyView(view.findViewById(R.id.textview_entrega_futura_item_vazio));

        // Only stores the chosen interval; nothing is searched until Pesquisar is pressed.
        dateRangeControl.setOnIntervalDefinedListener(new DateRangeControl.OnIntervalDefinedListener() {
            @Override
            public void onIntervalDefined(Date dataInicial, Date dataFinal) {
                DialogEntregaFutura.this.dataInicial = dataInicial;
                DialogEntregaFutura.this.dataFinal = dataFinal;
            }
        });


        // position indexes listPedido directly because the adapter is backed by that list. Loading
        // the order's products replaces the item list, so checks made on another order's items are
        // dropped.
        listViewPedidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback hears about the order before its products are loaded.
                callBack.onPedidoSelecionado(listPedido.get(position));
                pesquisarProdutos(listPedido.get(position).getNumPedido());
            }
        });

        buttonPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pesquisarPedidos();
            }
        });

        buttonAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adicionarItens(v);
            }
        });


        // preenche lista de pedidos
        pesquisarPedidos();
    }

    /**
     * Collects every checked product into a map keyed by barcode, so two checked products with the
     * same barcode leave only the later one. It starts the insert task on the current order,
     * closes the dialog and hides the keyboard. With nothing checked the task still starts, with
     * an empty map.
     */
    public final void adicionarItens(View v) {
        LongSparseArray<Produto> produtosSelecionados = new LongSparseArray<>();

        for (Produto produto : listProdutos) {
            if (produto.isIncluindo()) {
                produtosSelecionados.put(produto.getCodigoBarras() , produto);
            }
        }

        AsyncTaskInserirProdutos itens = new AsyncTaskInserirProdutos(getActivity(), App.getPedido(), produtosSelecionados, getDialog(), null);
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        itens.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Closed right after the task starts; the insert goes on in the background.
        getDialog().dismiss();

        // The preference defaults to false, so the keyboard is hidden unless that option has been
        // turned on.
        boolean exibirTeclado = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).getBoolean("exibirTecladoCodigo", false);
        if (!exibirTeclado)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the clicked button's window token to find the window whose keyboard is hidden.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public final void pesquisarPedidos() {

        // An empty field searches with order number 0. Text that is not a number makes
        // Long.valueOf throw NumberFormatException, which is not caught here.
        long numeroPedido = editTextNumeroPedido.getText().toString().length() > 0 ? Long.valueOf(editTextNumeroPedido.getText().toString()) : 0;
        Pedidos pedidos = new Pedidos();

        // Clear, refill, then notify, in that order, so the adapter never draws a half-updated
        // list.
        listPedido.clear();
        listPedido.addAll(pedidos.listarPedidosEntregaFutura(cliente, numeroPedido, dataInicial, dataFinal));

        // The results are already copied into listPedido, so the helper can be released before the
        // adapter is refreshed.
        pedidos.Dispose();
        adapterPedido.notifyDataSetChanged();

    }

    /**
     * Replaces the item list with the products of the given order number. The list's Produto
     * objects are new, so their inclusion flags start from what the query returns.
     */
    public final void pesquisarProdutos(long numPedido) {
        Produtos produtos = new Produtos();

        listProdutos.clear();
        listProdutos.addAll(produtos.listarProdutosEntregaFutura(numPedido));

        produtos.Dispose();
        adapterItem.notifyDataSetChanged();

    }

    /**
     * getArguments() must carry a serializable Cliente under "cliente". Reading it is outside the
     * try, so missing arguments fail here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        cliente = (Cliente) getArguments().getSerializable("cliente");
        try {
            // A ClassCastException here means the activity does not implement the callback, so the
            // target fragment is tried instead.
            callBack = (CallBackSelecaoPedido) activity;
        }
        catch (ClassCastException e) {
            callBack = (CallBackSelecaoPedido) getTargetFragment();
        }
        catch (Exception ex) {
            // Any other exception is only logged and callBack stays null.
            Log.e("DialogEntregaFutura", ex.getMessage() != null ? ex.getMessage() : "onAttach");
        }

    }

    /**
     * Binds one row per order; the row id is the order number.
     */
    public class AdapterEntregaFuturaPedido extends BaseAdapter {
        public List<Pedido> pedidos;
        public Context context;

        public AdapterEntregaFuturaPedido(List<Pedido> pedidos, Context context) {

            this.pedidos = pedidos;
            this.context = context;
        }

        @Override
        public int getCount() {
            return pedidos.size();
        }

        @Override
        public Pedido getItem(int position) {
            return pedidos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return pedidos.get(position).getNumPedido();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Casts the context to Activity, so the adapter must be built with an Activity
                // (getActivity() here).
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.adapter_entrega_futura_pedido, parent, false);

                // The holder is cached in the row's tag so findViewById runs once per inflated
                // row, not on every recycle.
                holder = new ViewHolder();

                holder.numeroPedido = (TextView) convertView.findViewById(R.id.textview_numero_pedido_entrega_futura_pedido);
                holder.dataPedido = (TextView) convertView.findViewById(R.id.textview_data_entrega_futura_pedido);
                holder.valorTotal = (TextView) convertView.findViewById(R.id.textview_valor_vendido_entrega_futura_pedido);
                holder.cliente = (TextView) convertView.findViewById(R.id.textview_cliente_entrega_futura_pedido);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.numeroPedido.setText(String.valueOf(getItem(position).getNumPedido()));
            holder.valorTotal.setText(String.valueOf(getItem(position).getValorTotal()));
            holder.dataPedido.setText(App.dtFormatMediumNone.format(getItem(position).getData()));
            holder.cliente.setText(getItem(position).getCliente().getNome());

            return convertView;
        }

        public class ViewHolder {
            public TextView cliente;
            public TextView numeroPedido;
            public TextView valorTotal;
            public TextView dataPedido;
        }
    }

    public interface CallBackSelecaoPedido {
        void onPedidoSelecionado(Pedido pedido);
    }

    /**
     * Binds one row per product, with a checkbox tied to the product's inclusion flag; the row id
     * is the product code.
     */
    public class AdapterEntregaFuturaItem extends BaseAdapter {
        public List<Produto> produtos;
        public Context context;

        public AdapterEntregaFuturaItem(List<Produto> produtos, Context context) {

            this.produtos = produtos;
            this.context = context;
        }

        @Override
        public int getCount() {
            return produtos.size();
        }

        @Override
        public Produto getItem(int position) {
            return produtos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return produtos.get(position).getCodigo();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final Produto produto = getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.adapter_entrega_futura_item, parent, false);

                holder = new ViewHolder();

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_item_entrega_futura_item);
                holder.codigo = (TextView) convertView.findViewById(R.id.textview_codigo_entrega_futura_item);
                holder.descricao = (TextView) convertView.findViewById(R.id.textview_descricao_entrega_futura_item);
                holder.quantidade = (TextView) convertView.findViewById(R.id.textview_quantidade_entrega_futura_item);
                holder.entregue = (TextView) convertView.findViewById(R.id.textview_entregue_entrega_futura_item);
                holder.disponivel = (TextView) convertView.findViewById(R.id.textview_disponivel_entrega_futura_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The tag is updated before setChecked on every bind. The listener left from the row's
            // previous bind still fires on setChecked, and because it reads the tag it writes the
            // product's own value back to it. In the other order, the old listener would write
            // this state onto the product the row showed before.
            holder.checkBox.setTag(produto);
            holder.checkBox.setChecked(produto.isIncluindo());
            holder.codigo.setText(String.valueOf(produto.getCodigo()));
            holder.descricao.setText(produto.getDescricao());
            holder.quantidade.setText(String.valueOf(produto.getQuantidadeTv7()));
            // entregue = quantidade do pedido menos o que ainda esta disponivel
            holder.entregue.setText(String.valueOf(produto.getQuantidadeTv7() - produto.getQuantidade()));
            holder.disponivel.setText(String.valueOf(produto.getQuantidade()));

            // A tap anywhere on the row toggles the checkbox, which fires the checked listener, so
            // the flag is always updated through that one path.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder) v.getTag();
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });

            // Re-attached on every bind, replacing the previous listener on the recycled checkbox.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Produto produtoCheck = (Produto) buttonView.getTag();

                    // The state lives on the Produto, not on the view, so it survives row
                    // recycling and is what adicionarItens reads.
                    if (isChecked) {
                        produtoCheck.setIncluindo(true);
                    } else {
                        produtoCheck.setIncluindo(false);
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public CheckBox checkBox;
            public TextView codigo;
            public TextView descricao;
            public TextView quantidade;
            public TextView entregue;
            public TextView disponivel;
        }
    }
}
