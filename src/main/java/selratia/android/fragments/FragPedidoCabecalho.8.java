package selratia.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.FiltroSugestao;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.BLL.SugestaoMaxPromotorBll;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.ProdutoSugerido;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.produto.Search;
import selratia.android.R;
import selratia.android.activities.SugestaoDeVendaMaxPromotorActivity;
import selratia.android.asynctask.AsyncTaskInserirProdutos;
import selratia.android.dialogs.DialogEntregaFutura;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.IclienteTv8;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.FragAba;

public class FragPedidoCabecalho extends FragAba implements IReloadableFragment, DialogEntregaFutura.CallBackSelecaoPedido, CompoundButton.OnCheckedChangeListener, IclienteTv8
{

    public int indiceSugestaoSelecionado;
    public Activity oCurrentActivity;
    public Pedido pedido;
    public boolean utilizaSugestao;
    public boolean habilitar_maxcatalogo;
    public boolean utilizamegadesconto;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_cabecalho, menu);

        // Each optional menu entry is visible only when its matching flag is set.
        if (habilitar_maxcatalogo)
            menu.findItem(R.id.menuItemMaxMaxcatalogo).setVisible(true);
        else
            menu.findItem(R.id.menuItemMaxMaxcatalogo).setVisible(false);

        if (utilizaSugestao)
            menu.findItem(R.id.action_SugestoesMaxPromotor).setVisible(true);
        else
            menu.findItem(R.id.action_SugestoesMaxPromotor).setVisible(false);

        if (utilizamegadesconto)
            menu.findItem(R.id.menuItemMegaDesconto).setVisible(true);
        else
            menu.findItem(R.id.menuItemMegaDesconto).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (item.getItemId() == R.id.action_SugestoesMaxPromotor)
        {
            exibirSugestaoMaxPromotor();
        }
        // Every item is reported as handled, even though only the suggestions item does anything
        // here.
        return true;
    }

    public final void exibirInsercaoDeProdutosDoOrcamento()
    {
        Pedido pedido = App.getPedido();

        if (pedido.isImportandoOrcamento())
        {
            //Limpar pedido;
            Pedidos pedidoBLL = new Pedidos();

            // Clears the existing order items first, so the budget items are not added on top of
            // them.
            pedidoBLL.limparItensPedido(pedido);

            pedidoBLL.Dispose();

            LongSparseArray<Produto> produtos = new LongSparseArray<>();

            for (Produto produto : pedido.getProdutos())
            {
                if (produto.getEmbalagemSelecionada() != null)
                {
                    produto.setPrecoVendaComEmbalagem(true);

                    // Converts the budget quantity from units into packages, since the price is
                    // now per package; for example, 24 units with a factor of 12 become 2.
                    produto.setQuantidade(produto.getQuantidade() / produto.getEmbalagemSelecionada().getFator());
                }

                // Items are keyed by the package barcode when one is set (positive), otherwise by
                // the product code. A second item with the same key replaces the first in the
                // array.
                long codigo = produto.getCodigoBarrasEmbalagem();
                if (codigo <= 0)
                    codigo = (long) produto.getCodigo();

                produtos.put(codigo, produto);
            }

            // Keeps the discount, price and quantity from the budget, and allows inserting only
            // the items that pass instead of rejecting the whole list.
            HashMap<String, Boolean> params = new HashMap<>();
            params.put("MANTER_DESCONTO", true);
            params.put("MANTER_PRECO", true);
            params.put("MANTER_QUANTIDADE", true);
            params.put("INSERIR_PARCIAL", true);

            new AsyncTaskInserirProdutos(getContext(), pedido, produtos, null, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void exibirSugestaoMaxPromotor()
    {
        // Resets the choice so a selection from an earlier opening of the dialog is not reused; -1
        // means nothing is picked.
        indiceSugestaoSelecionado = -1;

        final SugestaoMaxPromotorBll oSugestaoBll = new SugestaoMaxPromotorBll();

        FiltroSugestao oFiltroSugestao = new FiltroSugestao();
        oFiltroSugestao.setCodigoCliente(App.getPedido().getCliente().getCodigo());

        final ArrayList<String> sugestoes = oSugestaoBll.listarDatasDeSugestoes(oFiltroSugestao);

        //cria lista de dados a ser exibida
        final CharSequence charDatas[] = new CharSequence[sugestoes.size()];

        sugestoes.toArray(charDatas);

        if (sugestoes.size() > 0)
        {
            //exibe lista de sugestões para seleção
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Sugestões pedidos");

            // With -1 as the checked item, no entry starts selected, so pressing a button before
            // tapping an entry leaves the index at -1.
            builder.setSingleChoiceItems(charDatas, -1, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    indiceSugestaoSelecionado = which;
                }
            });

            builder.setPositiveButton("Abrir", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (indiceSugestaoSelecionado >= 0)
                    {
                        // The list shows dates as dd/MM/yyyy, but the suggestion activity and the
                        // filter expect yyyy-MM-dd, for example 05/03/2024 becomes 2024-03-05.
                        String data = DateUtils.formatDate(charDatas[indiceSugestaoSelecionado].toString(), "dd/MM/yyyy", "yyyy-MM-dd");

                        Intent intent = new Intent(getContext(), SugestaoDeVendaMaxPromotorActivity.class);
                        intent.putExtra("TIPO_SUGESTAO", getTipoSugestao());
                        intent.putExtra("DATA_SUGESTAO", data);
                        intent.putExtra("CODIGO_CLIENTE", App.getPedido().getCliente().getCodigo());

                        // The result comes back through onActivityResult carrying this same
                        // request code.
                        startActivityForResult(intent, 33);
                    }
                    else
                    {
                        Toast.makeText(oCurrentActivity, "Selecione alguma data para abrir", Toast.LENGTH_SHORT).show();
                        // The button has already closed the dialog, so it is built again to let
                        // the user pick a date.
                        exibirSugestaoMaxPromotor();
                    }
                }

                // Only called after the index has been checked to be non-negative. Entries ending
                // in "maxPromotor" give type 0 and all others give type 1.
                private int getTipoSugestao()
                {

                    String sItem = charDatas[indiceSugestaoSelecionado].toString();

                    if (sItem.endsWith("maxPromotor"))
                    {
                        return 0;
                    }

                    return 1;

                }
            });
            builder.setNegativeButton("Excluir", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (indiceSugestaoSelecionado >= 0)
                    {
                        String data = DateUtils.formatDate(charDatas[indiceSugestaoSelecionado].toString(), "dd/MM/yyyy", "yyyy-MM-dd");

                        FiltroSugestao oFiltroSugestao = new FiltroSugestao();
                        oFiltroSugestao.setData(data);
                        oFiltroSugestao.setCodigoCliente(App.getPedido().getCliente().getCodigo());
                        // Removes the suggestion for that client and date. The list is not
                        // reopened, so the user sees it updated only the next time it is shown.
                        new SugestaoMaxPromotorBll().RemoverSugestao(oFiltroSugestao);
                    }
                    else
                    {
                        Toast.makeText(oCurrentActivity, "Selecione alguma data para excluir", Toast.LENGTH_SHORT).show();
                        exibirSugestaoMaxPromotor();
                    }

                }
            });
            builder.setNeutralButton("Cancelar", null);
            builder.show();
        }
        else
        {
            // Shown when the client has no suggestion dates, so no dialog is built from an empty
            // list.
            Toast.makeText(this.getContext(), "Este cliente não possui sugestões de pedido", Toast.LENGTH_LONG).show();
        }

    }

    public final void efetuarAdicaoDeProdutosSugeridos(Intent data)
    {
        new InsercaoMaxPromotorAsyncTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * Looks up each suggested product in the background and then inserts the ones that were found
     * into the current order.
     */
    public class InsercaoMaxPromotorAsyncTask extends AsyncTask<Intent, Void, LongSparseArray>
    {
        public ProgressDialog mProgressDialog;
        public Context mContexto;
        public List<String> produtosNaovalidados = new ArrayList<>();

        public InsercaoMaxPromotorAsyncTask(Context contexto)
        {
            mContexto = contexto;

        }

        @Override
        public void onPreExecute()
        {
            mProgressDialog = new ProgressDialog(mContexto);
            mProgressDialog.setTitle("Cadastro itens MaxPromotor");
            mProgressDialog.setMessage("Efetuando cadastro\nAguarde...");
            mProgressDialog.show();
        }

        @Override
        public LongSparseArray doInBackground(Intent... intents)
        {
            List<ProdutoSugerido> produtosSugeridos = intents[0].getParcelableArrayListExtra(SugestaoDeVendaMaxPromotorActivity.Companion.getPRODUTOS_PARA_CADASTRO());

            LongSparseArray produtosCarga = new LongSparseArray<>();

            // One filter is built for the whole order and reused. Only the product code changes on
            // each pass through the loop.
            Search filtro = carregarFiltroPesquisa();

            for (ProdutoSugerido produtoSugerido : produtosSugeridos)
            {
                filtro.setCodigo(produtoSugerido.getCodigoProduto());

                List<Produto> produtos = new Produtos().ListarProdutos(filtro, false);
                if (produtos.size() > 0)
                {
                    // Only the first match is used. If a product code appears twice among the
                    // suggestions, the later entry overwrites the earlier one in the array.
                    Produto produtoEncontrado = produtos.get(0);
                    produtoEncontrado.setQuantidade(produtoSugerido.getQuantidade());
                    produtoEncontrado.setNumeroPrePedido(produtoSugerido.getHashPedido());

                    produtosCarga.put(produtoEncontrado.getCodigo(), produtoEncontrado);
                }
                else
                {
                    produtosNaovalidados.add(String.valueOf(produtoSugerido.getCodigoProduto()));

                }
            }

            return produtosCarga;
        }

        @Override
        public void onPostExecute(LongSparseArray produtos)
        {
            mProgressDialog.dismiss();

            // The list of products that were not found is shown only when none were found. If some
            // were found, that list is not shown.
            if (produtos.size() > 0)
            {
                HashMap<String, Boolean> parametros = new HashMap<>();
                // Keeps the suggested quantities and inserts whatever passes validation.
                parametros.put("MANTER_QUANTIDADE", true);
                parametros.put("INSERIR_PARCIAL", true);

                new AsyncTaskInserirProdutos(getContext(), App.getPedido(), produtos, null, parametros).execute();
            }
            else
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(getActivity().getString(R.string.atencao));
                dialog.setMessage("Os produtos: " + produtosNaovalidados.toString() + " não passaram na validação e não foram inseridos no pedido!");
                dialog.setCancelable(false);
                dialog.setNeutralButton("OK", null);
                dialog.show();
            }
        }
    }

    /**
     * Fills in the product search filter from the current order's branch, client, payment plan,
     * seller and settings, then returns it. The object comes from App, so anyone else holding it
     * sees these changes.
     */
    public final Search carregarFiltroPesquisa()
    {
        try
        {
            final Pedido oPedido = App.getPedido();
            final Search filtroProdutos = App.getFiltroProdutos();
            // Starts at the first page and clears the description and brand text filters, so a
            // search left over from the product screen does not narrow this lookup.
            filtroProdutos.setLimitIniciar(0);
            filtroProdutos.setDescricao(null);
            filtroProdutos.setMarca(null);
            filtroProdutos.setFilial(oPedido.getFilial().getCodigo());
            filtroProdutos.setBroker(oPedido.isBroker());
            filtroProdutos.setRegiao(oPedido.getNumRegiao());
            filtroProdutos.setPraca(oPedido.getCliente().getPraca().getCodigo());
            filtroProdutos.setIndicePreco((short) oPedido.getPlanoPagamento().getIndicePrazo());
            filtroProdutos.setRca((short) oPedido.getRepresentante().getCodigo());
            filtroProdutos.setRestringirFornecedores(oPedido.getRepresentante().isReStringeFornecedores());
            filtroProdutos.setUtilizaFilialRetira(oPedido.getFilial().isUtilizaEstoqueDepositoFechado());
            filtroProdutos.setPercPoliticaComercialGlobal(oPedido.getPercPoliticaComercialGlobal());
            filtroProdutos.setCodigoDistribuicao(oPedido.getConfiguracoes().getCodigoDistribuicao());
            // Stock pending is taken into account if either the branch setting or the order
            // settings ask for it.
            filtroProdutos.setConsideraEstoquePendente(Configuracoes.ObterConfiguracaoFilialBoolean(oPedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false) || oPedido.getConfiguracoes().isBloqueiaVendaEstoquePendente());
            filtroProdutos.setObsPlanoPagamento(oPedido.getPlanoPagamento().getObs());
            filtroProdutos.setUsaNomeEcommerce(oPedido.getConfiguracoes().isUsaNomeEcommerce());
            // Counter reservation mode is on only when the processing mode is 'R'. Wholesale price
            // is used only when the branch pricing type is "A".
            filtroProdutos.setBalcaoReserva(oPedido.getConfiguracoes().getModoProcessamentoPedido() == 'R');
            filtroProdutos.setUsaPrecoAtacado(oPedido.getFilial().getTipoPrecificacao().equals("A"));
            filtroProdutos.setTipoVenda(oPedido.getTipoVenda().getCodigo());
            filtroProdutos.setUtilizaRestricaoDeptoSecao(oPedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());
            filtroProdutos.setRamo(oPedido.getCliente().getRamoAtividade().getCodigo());
            filtroProdutos.setOcultarProdutosSemEmbalagem(oPedido.getUtilizaVendaPorEmbalagem());
            // Uses 50 as the page size when the setting is absent.
            filtroProdutos.setLimitTotal(Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QUANTIDADE_MAXIMA_LISTAGEM_PRODUTOS", 50));

            filtroProdutos.setCodcli(oPedido.getCliente().getCodigo());
            filtroProdutos.setCodativ(oPedido.getCliente().getRamoAtividade().getCodigo());
            filtroProdutos.setListObjectBrindeex(null);

            filtroProdutos.setOrdenarPorEstoque(false);

            filtroProdutos.setCodigoClientePrincipal(oPedido.getCliente().getCodigoPrincipal());
            filtroProdutos.setCodigoSupervisor(oPedido.getRepresentante().getSupervisor().getCodigo());
            filtroProdutos.setOrigemPedido(oPedido.getOrigemPedido());
            filtroProdutos.setCodRede(oPedido.getCliente().getCodigoRede());

            filtroProdutos.setClasseVenda(oPedido.getCliente().getClasseVenda());
            filtroProdutos.setCodplpagmax(oPedido.getPlanoPagamento().getCodigo());
            return filtroProdutos;
        }
        catch (Exception ex)
        {
            return new Search();
        }
    }

    @Override
    public String getTabName()
    {
        return "Cabeçalho";
    }

    public final void zerarDadosCartaoDeCredito()
    {
    }

    public class ProcessaAtualizacaoSpinner extends AsyncTask<Integer, String, Boolean>
    {

        public Filial oFilialSelected;
        public Filial oFilialNFSelected;
        public TipoVenda oTipoVendaSelected;
        public Cobranca oCobrancaSelected;
        public PlanoPagamento oPlanoPgtoSelected;

        public int vSpinnersToUpdate = 0;
        public String vErrorMessage = null;
        public String vConfirmMessage = null;
        public Integer paramUpdated = null;
        public ProgressDialog oProgressDialog;


        @Override
        protected Boolean doInBackground(Integer... params)
        {
            return false;
        }

    }
}
