/*
 * Shows the progressive commission rows for one product within an order. The product and order
 * come from Serializable intent extras. The header shows the product's code, description and table
 * price. The rows come from Produtos.listarComissaoProgressivaProduto and are displayed through an
 * adapter.
 */
package selratia.android.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import selratia.android.App;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.adapters.AdapterComissaoProgressivaProduto;
import selratia.android.utilities.MasterActivity;

public class ActComissaoProgressivaProduto extends MasterActivity {

    public Produto produto;
    public Pedido pedido;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.act_comissao_progressiva_produto);

        // Extras are read under the keys PRODUTO and PEDIDO. The header below dereferences produto
        // unconditionally, so callers must supply PRODUTO.
        if(extras!=null) {
            produto = (Produto) getIntent().getSerializableExtra("PRODUTO");
            pedido = (Pedido) getIntent().getSerializableExtra("PEDIDO");
        }

        TextView txtNomeProduto = (TextView)findViewById(R.id.txtNomeProduto);
        TextView txtPrecoTabela = (TextView)findViewById(R.id.txtPrecoTabela);
        txtNomeProduto.setText(produto.getCodigo() + " - " + produto.getDescricao());
        txtPrecoTabela.setText(App.currencyFormat.format(produto.getPrecoTabela()));

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Comissão Progressiva por Produto");

        ListView listView = findViewById(R.id.listBase);
        Produtos pProdutos = new Produtos();

        // The list is fetched while the adapter is built, before Dispose closes pProdutos; produto
        // is also passed to the adapter.
        AdapterComissaoProgressivaProduto adapter = new AdapterComissaoProgressivaProduto(this, this, R.layout.adapter_comissao_progressiva_produto, pProdutos.listarComissaoProgressivaProduto(pedido, produto), produto);
        pProdutos.Dispose();
        listView.setAdapter(adapter);
    }
}
