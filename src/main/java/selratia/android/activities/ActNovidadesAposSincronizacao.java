/*
 * Shows the history records from the last synchronization in a list. The records are loaded once
 * in onCreate through the business layer and handed to a list adapter. When at least one record
 * comes back, the progress panel is hidden. On any exception a short failure message is shown and
 * the screen closes.
 */
package selratia.android.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import selratia.android.BLL.RegistroHistoricoBLL;
import selratia.android.R;
import selratia.android.adapters.AdapterNovidadesAposSincronizacao;
import selratia.android.model.RegistroHistorico;
import selratia.android.utilities.MasterActivity;

public class ActNovidadesAposSincronizacao extends MasterActivity {

    AdapterNovidadesAposSincronizacao adapterNovidadesAposSincronizacao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_novidades_apos_atualizacao);
        setTitle("Histórico da última sincronização");

        RelativeLayout view = findViewById(R.id.relativeLayoutProgressBar);
        ListView listView = findViewById(R.id.lstHistorico);

        RegistroHistoricoBLL registroHistoricoBLL = new RegistroHistoricoBLL();

        List<RegistroHistorico> registroHistoricoList = new ArrayList<>();
        try {
            registroHistoricoList = registroHistoricoBLL.obterRegistrosDoHistorico();

            // With a null or empty result the adapter field stays null, so the list gets no
            // adapter and the progress panel stays visible.
            if (registroHistoricoList != null && registroHistoricoList.size() >= 1){
                adapterNovidadesAposSincronizacao = new AdapterNovidadesAposSincronizacao(this, registroHistoricoList);
                view.setVisibility(RelativeLayout.GONE);
            }

            listView.setAdapter(adapterNovidadesAposSincronizacao);
        }catch (Exception ex){
            // The toast is shown just before finish, so the user still sees why the screen closed.
            mensagemFalha();
            finish();
        }
    }

    //region MENSAGENS
    private void mensagemFalha(){
        Toast.makeText(ActNovidadesAposSincronizacao.this, "Não foi possível obter o histórico de clientes/produtos.", Toast.LENGTH_SHORT).show();
    }
    //endregion
}
