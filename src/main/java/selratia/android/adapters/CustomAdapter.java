/*
 * Shows a campaign's products in a RecyclerView where the user types a quantity per product and,
 * when the branch sells by packaging, picks a packaging from a spinner. Edits are written back
 * into the shared Produto objects: quantities when the quantity field loses focus, and packagings
 * through a per-row SelectEmbalagemSQP callback that the spinner listener invokes. The constructor
 * copies packaging and quantity from previously selected products onto the matching list entries.
 * getProdutosParaInserir collects products with a positive quantity and reads the still-focused
 * field directly, because its text has not yet been committed by a focus change.
 */
package selratia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.R;
import selratia.android.utilities.UtilFuncoes;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder>
{
    public Context mContext;
    /**
     * The list is mutated in place rather than copied, so quantity and packaging changes are
     * visible to whoever supplied it.
     */
    public List<Produto> mProdutosDaCampanha;
    /**
     * Holder whose quantity field last gained focus; the focus listener sets it and
     * getProdutosParaInserir reads it.
     */
    public ViewHolder itemComFoco;

    public CustomAdapter(Context context, List<Produto> produtos, LongSparseArray<Produto> mProdutosSelecionados)
    {
        mContext = context;
        mProdutosDaCampanha = produtos;

        // Matching uses List.indexOf and so depends on Produto's equals; a selected product with
        // no match in the list is skipped.
        if (mProdutosSelecionados != null)
        {
            for (int i = 0; i < mProdutosSelecionados.size(); i++)
            {
                Produto produto = mProdutosSelecionados.valueAt(i);
                int indice = mProdutosDaCampanha.indexOf(produto);
                if (indice >= 0)
                {
                    mProdutosDaCampanha.get(indice).setEmbalagemSelecionada(produto.getEmbalagemSelecionada());
                    mProdutosDaCampanha.get(indice).setQuantidade(produto.getQuantidade());
                }
            }
        }
    }

    public List<Produto> getProdutosParaInserir()
    {
        // Regra de Utilização do Fix:
        // Caso seja inserido uma quantidade qualquer em um produto qualquer da listagem e for o último item editado,
        // ele será adicionado à lista, mesmo que o produto atual não tenha uma quantidade adicionada.
        List<Produto> produtos = new ArrayList<>();

        // Committed quantities come first: every product whose stored quantity is above zero.
        for (Produto produto : mProdutosDaCampanha)
        {
            if (produto.getQuantidade() > 0)
            {
                produtos.add(produto);
            }
        }

        // Fix
        if (itemComFoco != null && itemComFoco.edtQuantidade.hasFocus())
        {
            double quantidade = UtilFuncoes.toDouble(itemComFoco.edtQuantidade.getText().toString());
            int codigo = UtilFuncoes.toInt(itemComFoco.txvCodigo.getText().toString());
            boolean encontrou = false;

            if (quantidade > 0)
            {
                // vlIndice is the adapter position recorded at bind time and is used to find the
                // product when it is not already in the result.
                int indice = itemComFoco.vlIndice;

                for (Produto produto : produtos)
                {
                    // Products are matched by the code shown in the row, parsed from txvCodigo.
                    if (produto.getCodigo() == codigo)
                    {
                        produto.setQuantidade(quantidade);
                        encontrou = true;
                        break;
                    }
                }

                if (!encontrou)
                {
                    Produto produtoAtualizar = mProdutosDaCampanha.get(indice);
                    produtoAtualizar.setQuantidade(quantidade);
                    produtos.add(produtoAtualizar);
                }
            } else
            {
                for (int i = 0; i < produtos.size(); i++)
                {
                    if (produtos.get(i).getCodigo() == codigo)
                    {
                        produtos.remove(i);
                        break;
                    }
                }
            }
        }

        return produtos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.produto_campanha_sqp, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Método responsável por preencher a view
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // item is captured by the callbacks below, so they update this same Produto object.
        final Produto item = mProdutosDaCampanha.get(position);

        holder.txvCodigo.setText(String.valueOf(item.getCodigo()));
        holder.txvDescricao.setText(item.getDescricao());
        holder.edtQuantidade.setText(String.valueOf(item.getQuantidade()));

        holder.vlIndice = position;
        holder.txtEstoque.setText(mContext.getString(R.string.estoque, item.getEstoqueDisponivel()));
        // When exactly one packaging is available, it is selected automatically even if the
        // spinner is hidden; any exception from that assignment is ignored.
        if (item.getEmbalagensDisponiveis() != null && item.getEmbalagensDisponiveis().size() == 1)
        {
            try
            {
                mProdutosDaCampanha.get(position).setEmbalagemSelecionada(item.getEmbalagensDisponiveis().get(0));
            } catch (Exception e)
            {

            }
        }

        // The callback is reassigned on every bind because the holder's spinner listener, created
        // once in ViewHolder, calls it without a null check; it is set here before the spinner's
        // adapter and selection change below.
        holder.callBack = new SelectEmbalagemSQP()
        {
            @Override
            public void selectEmbalagem(AdapterView<?> parent, int position1, long rowId)
            {
                // When the product is found in the list, its current index replaces the spinner
                // position that was passed in.
                if (mProdutosDaCampanha.lastIndexOf(item) != -1)
                {
                    position1 = mProdutosDaCampanha.lastIndexOf(item);
                }
                boolean igual = false;
                EmbalagemProduto embalagemSelecionada = null;
                // The loop checks whether the spinner's selected object is the very same instance
                // (== identity) as one of the product's packagings. If getSelectedItem throws
                // IndexOutOfBoundsException, the selection is read from the parent view instead.
                for (EmbalagemProduto embalagemProdutoSQP : item.getEmbalagensDisponiveis())
                {
                    try
                    {
                        embalagemSelecionada = (EmbalagemProduto) holder.spnEmbalagem.getSelectedItem();
                        igual = embalagemProdutoSQP == embalagemSelecionada;

                    } catch (IndexOutOfBoundsException e)
                    {
                        embalagemSelecionada = (EmbalagemProduto) parent.getItemAtPosition(parent.getSelectedItemPosition());
                        igual = (embalagemProdutoSQP == embalagemSelecionada);
                    }

                    if (igual)
                    {
                        break;
                    }
                }

                // A packaging is stored on the product only when it is identical to one listed and
                // also contained in the product's list; otherwise the product is left unchanged.
                if (igual)
                {
                    if (mProdutosDaCampanha.get(position1).getEmbalagensDisponiveis().contains(embalagemSelecionada))
                    {
                        mProdutosDaCampanha.get(position1).setEmbalagemSelecionada(embalagemSelecionada);
                    }
                }
            }
        };

        // Whether the spinner shows depends on the current order's branch setting; without
        // packaging sales, or with a null packaging list, it is hidden.
        if (App.getPedido().getFilial().isUtilizaVendaPorEmbalagem())
        {
            holder.spnEmbalagem.setVisibility(View.VISIBLE);
            if (item.getEmbalagensDisponiveis() != null)
            {
                SpinnerEmbalagemArrayAdapter spinnerArrayAdapter = new SpinnerEmbalagemArrayAdapter(App.getAppContext(),
                        android.R.layout.simple_spinner_dropdown_item, item.getEmbalagensDisponiveis());
                holder.spnEmbalagem.setEnabled(true);
                holder.spnEmbalagem.setPrompt("Selecione uma Embalagem");
                holder.spnEmbalagem.setAdapter(spinnerArrayAdapter);
                // The selection first resets to index 0 and then moves to the saved packaging if
                // one is found. Matching compares getCodBarras values with ==, and when several
                // match the last index wins. For example, with barcodes A, B, C and B saved, index
                // 1 is selected.
                holder.spnEmbalagem.setSelection(0, true);
                if (item.getEmbalagemSelecionada() != null)
                {
                    int selectedIndex = -1;
                    for (int i = 0; i < item.getEmbalagensDisponiveis().size(); i++)
                    {
                        if (item.getEmbalagensDisponiveis().get(i).getCodBarras() == item.getEmbalagemSelecionada().getCodBarras())
                        {
                            selectedIndex = i;
                        }
                    }

                    if (selectedIndex != -1)
                    {
                        holder.spnEmbalagem.setSelection(selectedIndex);
                    }
                }
            } else
            {
                holder.spnEmbalagem.setEnabled(false);
                holder.spnEmbalagem.setVisibility(View.GONE);
            }
        } else
        {
            holder.spnEmbalagem.setVisibility(View.GONE);
        }

        holder.edtQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On focus, the holder becomes itemComFoco and its text is fully selected, so
                // typing replaces the old quantity.
                if (hasFocus)
                {
                    itemComFoco = holder;
                    itemComFoco.edtQuantidade.setSelectAllOnFocus(true);
                    itemComFoco.edtQuantidade.selectAll();
                } else
                {
                    // On focus loss, numeric text that differs from the stored value is saved.
                    // Empty text resets the quantity to 0 and rewrites the field from the stored
                    // value. Other non-numeric text stays as typed, and the stored quantity does
                    // not change.
                    double quantidade = UtilFuncoes.toDouble(holder.edtQuantidade.getText().toString());
                    if (UtilFuncoes.isNumero(holder.edtQuantidade.getText().toString()) && item.getQuantidade() != quantidade)
                    {
                        item.setQuantidade(quantidade);
                    } else if (holder.edtQuantidade.getText().toString().isEmpty())
                    {
                        item.setQuantidade(0);
                        holder.edtQuantidade.setText(String.valueOf(item.getQuantidade()));
                    }
                }
            }
        });

        // Rows with available stock of zero or below are drawn in red and the rest in black. Both
        // branches set a colour because a recycled holder keeps the previous row's colour.
        if (item.getEstoqueDisponivel() > 0)
        {
            holder.txvCodigo.setTextColor(Color.BLACK);
            holder.txvDescricao.setTextColor(Color.BLACK);
            holder.txtEstoque.setTextColor(Color.BLACK);
        } else
        {
            holder.txvCodigo.setTextColor(Color.RED);
            holder.txvDescricao.setTextColor(Color.RED);
            holder.txtEstoque.setTextColor(Color.RED);
        }
    }

    @Override
    public int getItemCount()
    {
        return (mProdutosDaCampanha != null ? mProdutosDaCampanha.size() : 0);
    }

    /**
     * Holds one row's views; vlIndice and callBack are refreshed on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txvCodigo, txvDescricao;
        public EditText edtQuantidade;
        public int vlIndice;
        public SelectEmbalagemSQP callBack;
        public Spinner spnEmbalagem;
        public TextView txtEmbalagem;
        public TextView txtEstoque;

        public ViewHolder(View itemView)
        {
            super(itemView);
            txvCodigo = itemView.findViewById(R.id.txvCodigo);
            txvDescricao = itemView.findViewById(R.id.txvDescricao);
            edtQuantidade = itemView.findViewById(R.id.edtQuantidade);
            spnEmbalagem = itemView.findViewById(R.id.spnEmbalagem);
            txtEmbalagem = itemView.findViewById(R.id.txtEmbalagem);
            txtEstoque = (TextView) itemView.findViewById(R.id.txtEstoque);

            vlIndice = 0;
            // The listener is registered once per holder and forwards every selection to whatever
            // callBack the latest bind installed.
            spnEmbalagem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long idItem)
                {
                    Log.i("", "");
                    callBack.selectEmbalagem(parent, position, idItem);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    Log.d("Passei aqui", "........");
                }
            });
        }
    }

    /**
     * Lets each bind supply the packaging-selection logic for the product the holder currently
     * shows.
     */
    public interface SelectEmbalagemSQP
    {
        void selectEmbalagem(AdapterView<?> parent, int position, long rowId);
    }
}
