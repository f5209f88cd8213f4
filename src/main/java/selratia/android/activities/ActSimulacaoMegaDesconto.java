/*
 * Simulates a campaign discount on the order held by App.getPedido() and shows the resulting
 * totals. onCreate first checks that the customer has campaign SKU items and that the order has
 * products; if either is missing a dialog closes the screen, otherwise simularrMegadesconto runs.
 * That method shows a spinner and starts a background thread that walks the order's products,
 * fetches the campaign lists and, per product, either adds its full value to totalsku or applies
 * the discount through getVariaveis, getVaores and CalcularDadosTotais. When the loop ends it
 * posts TextViews to the UI thread, which reads the same shared fields the background thread
 * wrote.
 */
package selratia.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import selratia.android.App;
import selratia.android.BLL.CampanhaEscolhaCerta;
import selratia.android.DAL.Pedidos;
import selratia.android.Entity.EscolhaCerta;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActSimulacaoMegaDesconto extends MasterActivity {

    /**
     * These views are looked up only in simularrMegadesconto, so they stay null on the early-exit
     * paths; TextViews null-checks each one for that reason.
     */
    public TextView txtskus, txtskuspedido, txtskutotal, txtvalorsku, txtvalortotalsku, txtpercdescsku, txtvalortotal;
    public Button botaovoltar;
    /**
     * Running value of the order's products: discounted value for products that got the discount,
     * full value for the rest.
     */
    public Double totalsku = 0.0;
    /**
     * Discount tiers for the order; only the first entry's percentage is used, and only when the
     * list is non-empty.
     */
    public ArrayList<EscolhaCerta> Listdesc;
    /**
     * Running sum of money saved by the discount, (backup price minus simulated price) times
     * quantity, over the discounted products.
     */
    public Double total = 0.0;
    public List<Integer> ListaProdutossku;
    public ArrayList<EscolhaCerta> Listanteriores;

    public CampanhaEscolhaCerta campanhaEscolhaCerta = new CampanhaEscolhaCerta();
    public ArrayList<EscolhaCerta> List;
    public ProgressDialog progressDialog;
    public Pedidos oPedidosDAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.act_simulacao_sku);
        // The campaign's SKU items for this customer and branch; an empty result means the
        // customer takes no part in the campaign.
        ListaProdutossku = campanhaEscolhaCerta.ObterItensSKU(App.getPedido().getCliente().getCodigo(), App.getPedido().getFilial().getCodigo());

        if (ListaProdutossku.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atenção !!");
            builder.setMessage("Este cliente não possui campanha de Power Combo P & G");
            builder.setCancelable(true);
            builder.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_circulo_info));
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // finish() ends the activity; the dialog is dismissed afterwards only to
                    // release its window.
                    ActSimulacaoMegaDesconto.this.finish();
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();

        }
        else if (App.getPedido().getListProdutoBase().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atenção !!");
            builder.setMessage("Pedido sem itens, não é possivel simular !");
            builder.setCancelable(true);
            builder.setIcon(ContextCompat.getDrawable(this,R.drawable.ic_circulo_info));
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActSimulacaoMegaDesconto.this.finish();
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        } else {
            // Reached only when the customer has campaign items and the order has products.
            simularrMegadesconto();
        }
    }

    public void simularrMegadesconto() {

        txtvalortotal = (TextView) findViewById(R.id.txtvalortotal);
        txtskus = (TextView) findViewById(R.id.txtskus);
        txtskuspedido = (TextView) findViewById(R.id.txtskuspedido);
        txtskutotal = (TextView) findViewById(R.id.txtskutotal);
        txtpercdescsku = (TextView) findViewById(R.id.txtpercdescsku);
        txtvalorsku = (TextView) findViewById(R.id.txtvalorsku);
        txtvalortotalsku = (TextView) findViewById(R.id.txtvalortotalsku);
        botaovoltar = (Button) findViewById(R.id.botaovoltar);

        if (App.getPedido().getListProdutoBase().isEmpty()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atenção !!");
            builder.setMessage("Não existem itens no pedido , por isso não é possível simular o desconto !");
            builder.setCancelable(true);
            builder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ActSimulacaoMegaDesconto.this.finish();
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();


        }
        try{
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Simulando...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be cancelled by the user; it goes away only when the background
            // thread dismisses it after the loop.
            progressDialog.show();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final selratia.android.BLL.Pedidos oPedidosBLL = new selratia.android.BLL.Pedidos();
                    Pedido vPedido = new Pedido();
                    // x indexes both this list and App.getPedido().getListProdutoBase(), so the
                    // two are expected to hold the same products in the same order.
                    ArrayList<ProdutoBase> listbase = oPedidosBLL.getPreencherListaProdutoBasePedido(App.getPedido(), 0, "");

                    for (int x = 0; x < listbase.size(); x++) {
                        ProdutoBase oProdutoBase = listbase.get(x);
                        oPedidosDAL = new Pedidos();
                        Produto oProduto = oPedidosDAL.obterProdutoPedidoSKU(App.getPedido().getNumPedido(), oProdutoBase);
                        // The campaign lists are fetched again on each pass and reassign the
                        // shared fields, so TextViews shows the values from the last pass.
                        Listdesc = campanhaEscolhaCerta.ObterPercdescMegaDesc(App.getPedido().getCliente().getCodigo(), App.getPedido().getFilial().getCodigo(), listbase, App.getPedido().getCliente().getRamoAtividade().getCodigo(), App.getPedido().getCliente().getPraca().getRegiao().getCodigo());
                        List = campanhaEscolhaCerta.ObterItensParticipantes(App.getPedido().getCliente().getCodigo(), App.getPedido().getCliente().getRamoAtividade().getCodigo());
                        Listanteriores = campanhaEscolhaCerta.ObterItensanteriores(App.getPedido().getCliente().getCodigo(), App.getPedido().getFilial().getCodigo());
                        vPedido.setVlvendabackup(App.getPedido().getValorTotal());
                        // Fallback path: with no discount tier or no SKU-priced product, the
                        // product is reloaded normally and its current order price counts at full
                        // value.
                        if (Listdesc.isEmpty() || oProduto == null) {
                            oProduto = oPedidosDAL.obterProdutoPedido(App.getPedido().getNumPedido(), oProdutoBase, false);
                            // The order's current price becomes the backup, so totalsku adds price
                            // times quantity, e.g. 10.00 x 4 = 40.00.
                            oProduto.setPrecoVendabkp(App.getPedido().getListProdutoBase().get(x).getPrecoVenda());
                            totalsku += oProduto.getPrecoVendabkp() * oProduto.getQuantidade();
                        } else {
                            // Listdesc is non-empty here, which getVaores relies on when it reads
                            // entry 0.
                            getVariaveis(oPedidosBLL, vPedido, x, oProduto);
                        }

                    }

                    // Views may only be touched on the main thread; the back button gets its
                    // handler only after the simulation has finished.
                    ActSimulacaoMegaDesconto.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The order total is rounded to 2 places, with halves rounded away
                            // from zero.
                            String textoResumo = String.valueOf(Math.round(App.getPedido().getValorTotal(), 2, MidpointRounding.AWAY_FROM_ZERO));
                            TextViews(textoResumo);
                            botaovoltar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Thread.currentThread().stop();
                                        Thread.currentThread().interrupt();
                                    } catch (Exception e) {
                                    }
                                    ActSimulacaoMegaDesconto.this.finish();
                                }
                            });
                        }
                    });
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                }
            });
            thread.start();

        }catch (Exception ex){

        }
    }

    /**
     * Stores the order's current price as the backup before the BLL call, then passes the
     * percentage from getVaores to simuladoralterarPercentualDescontoSKU and adds the result to
     * the totals.
     */
    public final void getVariaveis(selratia.android.BLL.Pedidos oPedidosBLL, Pedido vPedido, int p, Produto oProduto) {

        oProduto.setPrecoVendabkp(App.getPedido().getListProdutoBase().get(p).getPrecoVenda());

        vPedido.setVlvendabackup(App.getPedido().getValorTotal());
        double perc = getVaores(oProduto);


        oPedidosBLL.simuladoralterarPercentualDescontoSKU(oProduto, App.getPedido().getListProdutoBase().get(p), perc);

        CalcularDadosTotais(oProduto);


    }

    /**
     * Turns the campaign discount into a percentage off the list price, rounding as the order's
     * price settings require. Example with 2 decimal places: sale price 10.00 and 5% off gives
     * 9.50; list price 12.00 gives (12.00 - 9.50) / 12.00 = 0.2083, rounded to 0.21, then times
     * 100 = 21.0. The fraction is rounded before it is scaled, so the percentage keeps two fewer
     * decimals than the price setting.
     */
    public final double getVaores(Produto oProduto) {
        double vlVendaAux = 0;
        vlVendaAux = oProduto.getPrecoVenda() * (1 - Listdesc.get(0).getPercentualDesconto() / 100.0);
        vlVendaAux = Math.round(vlVendaAux, App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO);
        vlVendaAux = Math.round((((oProduto.getPrecoTabela() - vlVendaAux) / oProduto.getPrecoTabela())), App.getPedido().getConfiguracoes().getNumCasasDecimaisVenda(), MidpointRounding.AWAY_FROM_ZERO) * 100;
        return vlVendaAux;
    }


    /**
     * Reads getPrecoVenda after the BLL call, so it uses whatever price that call left on the
     * product. Example: backup 10.00, new price 9.50, quantity 4 adds 2.00 to total and 38.00 to
     * totalsku.
     */
    public final void CalcularDadosTotais(Produto oProduto) {


        total += oProduto.getPrecoVendabkp() * oProduto.getQuantidade() - oProduto.getPrecoVenda() * oProduto.getQuantidade();
        totalsku += oProduto.getPrecoVenda() * oProduto.getQuantidade();

    }

    public final void TextViews(String TextoResumo) {
        if (txtvalortotalsku != null) {
            txtvalortotalsku.setText("R$" + Math.round(totalsku, 2, MidpointRounding.AWAY_FROM_ZERO));
        }
        if (txtpercdescsku != null) {
            if (Listdesc != null) {
                // With no discount tier the label shows 0%; otherwise it shows the first tier's
                // percentage.
                txtpercdescsku.setText(Listdesc.size() == 0 ? "0%" : Listdesc.get(0).getPercentualDesconto() + "%");
            }
        }
        if (txtskuspedido != null) {
            txtskuspedido.setText(String.valueOf(List.size()));
        }
        if (txtskus != null) {
            txtskus.setText(String.valueOf(Listanteriores.size()));
        }

        if (txtskutotal != null) {
            // The total SKU count is the participating items plus the previous items, from the
            // lists fetched on the loop's last pass.
            txtskutotal.setText(String.valueOf(List.size() + Listanteriores.size()));
        }
        if (txtvalorsku != null) {
            txtvalorsku.setText("R$" + Math.round(total, 2, MidpointRounding.AWAY_FROM_ZERO));
        }
        if (txtvalortotal != null) {
            txtvalortotal.setText("R$" + TextoResumo);
        }


    }


    @Override
    public void onBackPressed() {
        // The back key closes the screen whether or not the simulation thread has finished.
        super.onBackPressed();
        try {
            Thread.currentThread().stop();
            Thread.currentThread().interrupt();
        } catch (Exception e) {
        }
        ActSimulacaoMegaDesconto.this.finish();

    }
}
