/*
 * Lists the gift prizes the current order qualifies for, so the user can enter their quantities.
 * carregarDados gets the filtered campaign policies and keeps those that pass the restriction
 * check against the App's order and the quantity rule on their first prize. It collects the kept
 * prizes and policies in two lists. onCreate hands both lists and the confirm button to the
 * adapter, whose callback sets RESULT_OK and closes. With no qualifying prize the activity closes
 * at once without setting a result.
 */
package selratia.android.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.CampanhaDeBrindeProgresso;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.R;
import selratia.android.adapters.AdapterBrinde;
import selratia.android.interfaces.IBrindeFinalizaActivity;

public class ActPedidoBrinde extends AppCompatActivity {

    Button btnConcluir;
    AdapterBrinde adapter;

    /**
     * Prizes of every kept policy, flattened into one list.
     */
    List<PoliticaBrindeex.PoliticaBrindeexPremio> politicasValidadas = new ArrayList<>();
    /**
     * One entry per kept policy, so this list is shorter than the prize list when a policy has
     * several prizes.
     */
    List<PoliticaBrindeex> politicasValidadasValidacoes = new ArrayList<>();
    List<PoliticaBrindeex> politicas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_brinde);

        setupToolbar();

        final RecyclerView listView = findViewById(R.id.listViewBrindes);
        listView.setLayoutManager(new LinearLayoutManager(App.getActivity()));
        btnConcluir = findViewById(R.id.btConcluir);


        carregarDados();

        if (politicasValidadas != null && politicasValidadas.size() > 0) {
            adapter = new AdapterBrinde(
                    App.getActivity(),
                    politicasValidadas,
                    politicasValidadasValidacoes,
                    btnConcluir,
                    new IBrindeFinalizaActivity() {
                        @Override
                        public void finalizarAct() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
            listView.setAdapter(adapter);
        } else {
            // Closing without setResult leaves the caller with the default RESULT_CANCELED.
            finish();
        }

    }

    private void carregarDados() {
        CampanhaDeBrindeProgresso campanhaDeBrindeProgresso = new CampanhaDeBrindeProgresso();

        politicas = campanhaDeBrindeProgresso.filtrarPoliticas();

        for (PoliticaBrindeex politica : campanhaDeBrindeProgresso.validarRestricoes(App.getPedido(), politicas)) {

            // A policy is kept when it has at least one prize and its first prize has a max of 0,
            // a max not below its quantity, or accepts multiples. For example, a max of 2 with a
            // quantity of 5 drops the policy unless multiples are accepted. Only the first prize
            // is tested, but all of the policy's prizes are added.
            if (politica.getListPremio().size() > 0 && (politica.getListPremio().get(0).getQtMaxBrindes() == 0 ||
                    !(politica.getListPremio().get(0).getQtMaxBrindes() < politica.getListPremio().get(0).getQt()) ||
                    (politica.getListPremio().get(0).isAceitaMultiplo()))) {
                politicasValidadas.addAll(politica.getListPremio());
                politicasValidadasValidacoes.add(politica);
            }
        }

    }

    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.master_toolbar);
        mToolbar.setTitle("Informar a Quantidade de Brinde");
    }
}
