/*
 * Opens a product inside an order already in progress, given a product code in the launching
 * intent. It checks that ActPedido tops a running task and that App holds an order, then runs a
 * product search for that code. The nested result handler picks the exactly matching product,
 * stores it in App and starts ActPedido again to show it. The activity finishes right after
 * starting the search or showing an error.
 */
package selratia.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.activities.ActPedido;
import selratia.android.interfaces.IPesquisaProdutosResult;

public class IntegracaoScd extends Activity {
    /**
     * Stays 0 when the intent carries no extras.
     */
    public int codigoProduto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_carregando_produtos);

        ListView listViewProdutos = (ListView) findViewById(R.id.listViewProdutos);
        ProgressBar progressBarCarregando = (ProgressBar) findViewById(R.id.progressBarCarregando);

        if (getIntent().getExtras() != null) {
            // Going through String.valueOf accepts the extra as either a number or text. A missing
            // key yields "null", and any non-numeric value throws NumberFormatException.
            codigoProduto = Integer.valueOf(String.valueOf(getIntent().getExtras().get("codigoProduto")));
        }

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of each running task is compared, so an order screen sitting under
        // another activity is not found.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(Integer.MAX_VALUE);
        ActivityManager.RunningTaskInfo existPedido = null;
        for (ActivityManager.RunningTaskInfo task : runningTaskInfo) {
            if (task.topActivity.getClassName().equals(ActPedido.class.getName())) {
                existPedido = task;
                break;
            }
        }

        if (existPedido != null && App.getPedido() != null) {
            Produtos produtosBll = new Produtos();
            produtosBll.pesquisarProdutos(
                    IntegracaoScd.this,
                    codigoProduto + "",
                    null,
                    listViewProdutos,
                    progressBarCarregando,
                    2,
                    new PesquisaProdutoResult(),
                    false);
            produtosBll.Dispose();
        } else {
            Toast.makeText(this,"N\u00e3o foi poss\u00edvel localizar o pedido em andamento.", Toast.LENGTH_LONG).show();
        }
        // Runs in both branches, so this activity never stays on screen.
        finish();

    }

    public class PesquisaProdutoResult implements IPesquisaProdutosResult {

        public List<Produto> listaProdutos;
        public boolean mostrarToastProdutoSemEmbalagem;

        @Override
        public void setProdutos(List<Produto> listaProdutos) {
            this.listaProdutos = listaProdutos;
        }

        @Override
        public void setMostrarToastProdutoSemEmbalagem(boolean status) {
            this.mostrarToastProdutoSemEmbalagem = status;
        }

        @Override
        public void run() {
            // Expects setProdutos to have supplied a non-null list. Only an exact code match is
            // accepted, even when the search returns several products.
            if (!this.mostrarToastProdutoSemEmbalagem) {
                Produto produto = null;
                for (Produto item : listaProdutos) {
                    if (item.getCodigo() == codigoProduto) {
                        produto = item;
                        break;
                    }
                }

                if (produto == null) {
                    Toast.makeText(IntegracaoScd.this, "Produto n\u00e3o localizado!", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getBaseContext(), ActPedido.class);
                    // The chosen product and flags are placed in App rather than in the intent,
                    // and they are set before startActivity runs.
                    App.setAbrirProduto(true);
                    App.setProdutoParaExibir(produto);
                    App.naoRecarregarDadosAoVoltar = false;
                    startActivity(intent);
                }
            } else {
                Toast.makeText(App.getAppContext().getApplicationContext(),
                        "Produto n\u00e3o localizado! Produto sem embalagem cadastrada!", Toast.LENGTH_LONG).show();
            }

        }
    }

}
