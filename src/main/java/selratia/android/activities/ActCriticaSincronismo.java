/*
 * Shows the sync critiques for the orders named in the "NUM_PEDIDOS" intent extra as a vertical
 * RecyclerView, loading them synchronously inside onCreate.
 */
package selratia.android.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import selratia.android.BLL.Criticas;
import selratia.android.Entity.Critica;
import selratia.android.R;
import selratia.android.adapters.AdapterCriticaSincronismo;
import selratia.android.utilities.MasterActivity;

public class ActCriticaSincronismo extends MasterActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_critica_sincronismo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.act_critica_sincronismo_toolbar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.act_critica_sincronismo_rvCriticas);

        setSupportActionBar(toolbar);
        // The toolbar becomes the action bar with its title text hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // getExtras returns null when the intent carries no extras, so this line throws unless the
        // starting code supplies "NUM_PEDIDOS".
        String mExtra = getIntent().getExtras().getString("NUM_PEDIDOS");

        Criticas criticas = new Criticas();
        List<Critica> criticaList = criticas.carregarCriticasSincronismo(mExtra);
        // Disposed as soon as the list is loaded; only the returned list is used afterwards.
        criticas.Dispose();

        AdapterCriticaSincronismo adapterCriticas = new AdapterCriticaSincronismo(this, criticaList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterCriticas);
    }
}
