package selratia.android.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;

import java.util.HashMap;

import norvavan.android.Printers.Utils;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.asynctask.AsyncTaskInserirProdutos;

/**
 * Builds the products selected in the table for insertion into the current order. Results are
 * keyed by package barcode, or by product code when there is no barcode.
 */
class FragPedidoTabela$1AsyncInclusaoMultiSelect extends AsyncTask<Void, String, LongSparseArray<Produto>> {
    public final FragPedidoTabela tabela;
    public ProgressDialog progressDialog;
    public LongSparseArray<Produto> produtosJaInseridosNoPedido;
    public boolean forcarInsercao;
    public boolean validarProdutosPreviamenteInseridos;
    public boolean executaInsercao;
    public boolean existeProdutosSelecionadosInseridos;
    public boolean executarSomaDaQuantidadeProdutos;

    /**
     * First pass: it checks for products already in the order only when isSomaqtvenda is on and
     * isUsarChaveTriplaPCPEDI is off.
     */
    public FragPedidoTabela$1AsyncInclusaoMultiSelect(FragPedidoTabela tabela) {
        this.existeProdutosSelecionadosInseridos = false;
        this.executarSomaDaQuantidadeProdutos = false;
        this.tabela = tabela;
        this.produtosJaInseridosNoPedido = new LongSparseArray<>();
        this.forcarInsercao = false;
        this.validarProdutosPreviamenteInseridos = false;
        this.existeProdutosSelecionadosInseridos = false;
        this.executarSomaDaQuantidadeProdutos = false;
        this.executaInsercao = true;
        this.validarProdutosPreviamenteInseridos = App.getPedido().getConfiguracoes().isSomaqtvenda() && !App.getPedido().getConfiguracoes().isUsarChaveTriplaPCPEDI();
        this.forcarInsercao = false;
    }

    /**
     * Used by the answers to the "already inserted" question. It skips the check and inserts with
     * or without summing quantities.
     */
    public FragPedidoTabela$1AsyncInclusaoMultiSelect(FragPedidoTabela tabela, boolean forcarInsercao, boolean executarSomaDaQuantidadeProdutos, LongSparseArray produtosJaInseridosNoPedido) {
        this.existeProdutosSelecionadosInseridos = false;
        this.executarSomaDaQuantidadeProdutos = false;
        this.tabela = tabela;
        this.produtosJaInseridosNoPedido = new LongSparseArray<>();
        this.existeProdutosSelecionadosInseridos = false;
        this.executarSomaDaQuantidadeProdutos = executarSomaDaQuantidadeProdutos;
        this.executaInsercao = true;
        this.validarProdutosPreviamenteInseridos = false;
        this.forcarInsercao = forcarInsercao;
        this.produtosJaInseridosNoPedido = produtosJaInseridosNoPedido;
    }

    @Override
    public void onPreExecute() {
        this.progressDialog = new ProgressDialog(this.tabela.getContext());
        // Not cancelable. onPostExecute dismisses it on every path.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setTitle("Validando produtos");
        this.progressDialog.setMessage("Aguarde...");
        this.progressDialog.show();
    }

    @Override
    public void onProgressUpdate(String... mensagens) {
        if (mensagens != null && mensagens.length > 0) {
            this.progressDialog.setMessage(mensagens[0]);
        }

    }

    @Override
    public LongSparseArray<Produto> doInBackground(Void... params) {
        new Produtos();
        Pedidos pedidos = new Pedidos();
        // Any selected product already in the order clears executaInsercao. Nothing is then
        // inserted until the user answers the question.
        if (!this.forcarInsercao && this.validarProdutosPreviamenteInseridos) {
            for (Produto produto : this.tabela.adapterProduto.getProdutosSelecionados()) {
                this.publishProgress(new String[]{produto.toString()});
                Produto produtoPedido = pedidos.obterProdutoPedido(App.getPedido(), produto, false);
                if (produtoPedido != null) {
                    // Chave: código de barras da embalagem ou, na falta dele, o código do produto
                    long chave = produtoPedido.getCodigoBarrasEmbalagem() > 0L ? produtoPedido.getCodigoBarrasEmbalagem() : (long) produtoPedido.getCodigo();
                    // If a key is repeated, append keeps the last product found for it.
                    this.produtosJaInseridosNoPedido.append(chave, produtoPedido);
                    this.existeProdutosSelecionadosInseridos = true;
                    this.executaInsercao = false;
                }
            }
        }

        // A null result tells onPostExecute to ask the question instead of inserting.
        if (!this.executaInsercao && !this.forcarInsercao) {
            return null;
        } else {
            LongSparseArray<Produto> produtosInserir = new LongSparseArray<>();

            for (Produto produto : this.tabela.adapterProduto.getProdutosSelecionados()) {
                if (produto != null) {
                    double percDesconto;
                    Produtos produtos = new Produtos();

                    // If loading fails, the error is only logged and the product as selected in
                    // the table is used.
                    try {
                        Pedido pedido = App.getPedido();
                        produto = produtos.CarregarProduto(pedido, produto.getCodigo(), produto.getSequencia(), null, Boolean.FALSE, Boolean.FALSE, null, produto.getCodigoBarras(), Boolean.FALSE, produto.isPreviamenteInseridoPedido(), Boolean.FALSE, Boolean.FALSE, false, false, false, false, false);
                    } catch (BLLGeneralException e) {
                        e.printStackTrace();
                    }

                    // The same typed quantity, value and discount apply to every selected product.
                    double quantidade = Utils.toDouble(this.tabela.edtBarraMultSelectQuantidade.getText().toString());
                    double valor = Utils.toDouble(this.tabela.edtBarraMultSelectValor.getText().toString());
                    boolean calcularDescontoSobrePrFab = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CALCULAR_DESCONTO_SOBRE_PR_FAB", "N").equals("S");
                    // When the discount field is blank, the product's own discount is used. The PF
                    // discount is used only when the branch uses medication control,
                    // CALCULAR_DESCONTO_SOBRE_PR_FAB is "S" and that discount exists. Multiplying
                    // by 100 turns a stored 0.05 into 5.0, the same scale as a typed percentage.
                    if (this.tabela.edtBarraMultSelectDesconto.getText().toString().equals("")) {
                        if (App.getPedido().getFilial().isUtilizaControleMedicamentos() && calcularDescontoSobrePrFab && produto.getPercDescontoPF() != null) {
                            percDesconto = produto.getPercDescontoPF().doubleValue();
                        } else {
                            percDesconto = produto.getPercDesconto();
                        }

                        percDesconto *= 100.0D;
                    } else {
                        percDesconto = Utils.toDouble(this.tabela.edtBarraMultSelectDesconto.getText().toString());
                    }

                    double percDescontoInformado = percDesconto;
                    // Uses the same key as the lookup above. For example, a typed 3 with 2 already
                    // in the order gives 5.
                    if (this.executarSomaDaQuantidadeProdutos && this.produtosJaInseridosNoPedido != null) {
                        long chave = produto.getCodigoBarrasEmbalagem() > 0L ? produto.getCodigoBarrasEmbalagem() : (long) produto.getCodigo();
                        Produto produtoInserido = this.produtosJaInseridosNoPedido.get(chave);
                        if (produtoInserido != null) {
                            quantidade += produtoInserido.getQuantidade();
                        }
                    }

                    // A typed price overrides any discount. For example, a table price of 20 and a
                    // value of 15 give (20 - 15) / 20 * 100 = 25. A value above the table price
                    // gives a negative percentage.
                    if (valor > 0.0D) {
                        percDescontoInformado = (produto.getPrecoTabela() - valor) / produto.getPrecoTabela() * 100.0D;
                    }

                    produto.setQuantidade(quantidade);
                    produto.setPercDescontoInformado(percDescontoInformado);
                    // Two selected products with the same key leave only the later one in the map.
                    produtosInserir.put(produto.getCodigoBarrasEmbalagem() > 0L ? produto.getCodigoBarrasEmbalagem() : (long) produto.getCodigo(), produto);
                }
            }

            return produtosInserir;
        }
    }

    @Override
    public void onPostExecute(LongSparseArray<Produto> produtosInserir) {
        // The question is asked only on the first pass, when something was already found. Either
        // answer starts a new task, and this one ends here.
        if (this.validarProdutosPreviamenteInseridos && this.existeProdutosSelecionadosInseridos && !this.forcarInsercao) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.tabela.getActivity());
            builder.setCancelable(false);
            builder.setTitle("Atenção");
            builder.setMessage("Existem itens que já foram inseridos no pedido. Deseja somar a quantidade?");
            builder.setPositiveButton("Sim", new FragPedidoTabela$1AsyncInclusaoMultiSelect$1(this));
            builder.setNegativeButton("Não", new FragPedidoTabela$1AsyncInclusaoMultiSelect$2(this));
            builder.show();
        } else if (produtosInserir != null && produtosInserir.size() > 0) {
            HashMap<String, Boolean> parametros = new HashMap<>();
            Boolean verdadeiro = Boolean.TRUE;
            parametros.put("MANTER_DESCONTO", verdadeiro);
            parametros.put("MANTER_QUANTIDADE", verdadeiro);
            parametros.put("INSERIR_PARCIAL", verdadeiro);
            AsyncTaskInserirProdutos inserirProdutos = new AsyncTaskInserirProdutos(this.tabela.getContext(), App.getPedido(), produtosInserir, null, parametros);
            inserirProdutos.setIInsertProdutosMultSelecao(this.tabela);
            inserirProdutos.execute();
        }

        this.progressDialog.dismiss();
    }
}
