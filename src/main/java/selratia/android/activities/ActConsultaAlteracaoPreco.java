/*
 * Shows the products whose prices changed, for the region of the current order. onCreate sets up
 * the toolbar and a vertical list, then shows a progress dialog. It loads the list on a worker
 * thread through Produtos.getAlteracaoPreco, then switches to the UI thread to bind the adapter,
 * report the count in a Snackbar and close the dialog. attachBaseContext routes the activity's
 * context through ViewPump.
 */
package selratia.android.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.ProdutoAlteracaoPreco;
import selratia.android.R;
import selratia.android.adapters.AdapterAlteracaoPreco;

@Deprecated
public class ActConsultaAlteracaoPreco extends AppCompatActivity {

    public RecyclerView recyclerView;
    /**
     * Assigned on the worker thread and only read inside the UI runnable, which is posted after
     * the assignment.
     */
    public List<ProdutoAlteracaoPreco> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consulta_alteracao_preco);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Consulta de Preço");

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        App.ProgressDialogShow(this, "Aguarde...");
        Thread thread = new Thread() {
            @Override
            public void run() {
                Produtos bll = new Produtos();
                // With no current order the query gets region code 0.
                list = bll.getAlteracaoPreco((App.getPedido() != null) ? App.getPedido().getRegiao().getCodigo() : 0);

                // Views may only be touched on the UI thread, so the adapter, the Snackbar and the
                // dialog dismissal all go through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdapterAlteracaoPreco adapter = new AdapterAlteracaoPreco(ActConsultaAlteracaoPreco.this, list);
                        recyclerView.setAdapter(adapter);

                        // setDuration(8000) overrides LENGTH_LONG, so the count stays on screen
                        // for eight seconds.
                        Snackbar.make(findViewById(R.id.coordinator_alteracao_preco),
                                "Foram encontrados " + list.size() + " produtos",
                                Snackbar.LENGTH_LONG)
                                .setDuration(8000).show();

                        App.ProgressDialogDismiss(ActConsultaAlteracaoPreco.this);
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
