/*
 * Lists progressive commission entries per RCA, loaded once in onCreate from
 * Produtos.listarComissaoProgressiva into an AdapterComissaoProgressivaRCA.
 */
package selratia.android.activities;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import selratia.android.BLL.Produtos;
import selratia.android.R;
import selratia.android.adapters.AdapterComissaoProgressivaRCA;
import selratia.android.utilities.MasterActivity;

public class ActComissaoProgressivaRCA extends MasterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_comissao_progressiva_rca);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Comissão Progressiva por RCA");

        ListView listView = findViewById(R.id.listBase);
        Produtos pProdutos = new Produtos();

        // The rows are fetched during adapter construction, so pProdutos can be disposed before
        // the adapter is attached.
        AdapterComissaoProgressivaRCA adapter = new AdapterComissaoProgressivaRCA(this, this, R.layout.adapter_comissao_progressiva_rca, pProdutos.listarComissaoProgressiva());
        pProdutos.Dispose();

        listView.setAdapter(adapter);
    }
}
