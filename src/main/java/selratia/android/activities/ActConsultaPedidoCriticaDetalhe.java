/*
 * Shows the details of the order critique held in App.getCritica(): the order number, the critique
 * number, a coloured label for its type and the description of each item. All values are read from
 * that shared App state during onCreate, right after App.restoreInstanceData has been given the
 * saved bundle. onSaveInstanceState pairs with that call through App.saveInstanceData. Each text
 * view is filled only if the layout contains it.
 */
package selratia.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.Critica;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActConsultaPedidoCriticaDetalhe extends MasterActivity {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any view reads App.getCritica(), because every value below comes from
        // it.
        App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.consulta_pedido_criticas_detalhe);
        toolbar = findViewById(R.id.toolbarCriticaDetalhe);
        setSupportActionBar(toolbar);
        // The toolbar becomes the action bar with its title hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView txtNumPedido = findViewById(R.id.txtNumPedido),
                 txtNumCritica = findViewById(R.id.txtNumCritica),
                 txtTipo = findViewById(R.id.txtTipo),
                 txtItens = findViewById(R.id.txtItens);

        // Each view is null-checked, so a layout without one of these ids just skips that value.
        if (txtNumPedido != null)
        {
            // When a preposto number is present it is shown instead of the order number; the null
            // test comes first because the value is unboxed for Long.toString.
            if (App.getCritica().getNumPedidoPreposto() != null) {
                txtNumPedido.setText(Long.toString(App.getCritica().getNumPedidoPreposto()));
            } else {
                txtNumPedido.setText(Long.toString(App.getCritica().getNumPedido()));
            }
        }

        if (txtNumCritica != null)
            txtNumCritica.setText(Long.toString(App.getCritica().getNumCritica()));

        if (txtTipo != null) {
            // Each type gets its own label text; a type without a case here leaves the layout's
            // text and colour as they are.
            switch (App.getCritica().getTipo())
            {
                case Alerta:
                    // Alerts get a fixed hex colour parsed from a string; the other finished
                    // states use the platform's red and green constants.
                    txtTipo.setTextColor(Color.parseColor("#FF8C00"));
                    txtTipo.setText("Alerta");
                    break;
                case Erro:
                    txtTipo.setTextColor(Color.RED);
                    txtTipo.setText("Erro");
                    break;
                case Cancelado:
                    txtTipo.setTextColor(Color.RED);
                    txtTipo.setText("Cancelado");
                    break;
                case Sucesso:
                    txtTipo.setTextColor(Color.GREEN);
                    txtTipo.setText("Sucesso");
                    break;
                case AguardandoAutorizacaoPreco:
                    // For each waiting-for-authorization type the brown resource colour is applied
                    // inside a try: if loading it throws, the message is logged under this tag and
                    // the label is still set, only without that colour.
                    try {
                        txtTipo.setTextColor(getResources().getColor(R.color.brown));
                    } catch (Exception e) {
                        Log.e("ActConsultaPedidoCritic", e.getMessage() != null ? e.getMessage() : "onCreate");
                    }
                    txtTipo.setText("Aguardando Autorização de Preço");
                    break;
                case AutorizacaoPrecoAceita:
                    txtTipo.setTextColor(Color.GREEN);
                    txtTipo.setText("Autorização de Preço Aceita");
                    break;
                case AutorizacaoPrecoNegada:
                    txtTipo.setTextColor(Color.RED);
                    txtTipo.setText("Autorização de Preço Rejeitada");
                    break;
                // No colour is set here or for FalhaNoWebService, so these labels keep whatever
                // colour the layout gives them.
                case AguardandoAssinatura:
                    txtTipo.setText("Aguardando Assinatura");
                    break;
                case FalhaNoWebService:
                    txtTipo.setText("Falha no Web Service");
                    break;
                case AguardandoAutorizacaoLucratividade:
                    try {
                        txtTipo.setTextColor(getResources().getColor(R.color.brown));
                    } catch (Exception e) {
                        Log.e("ActConsultaPedidoCritic", e.getMessage() != null ? e.getMessage() : "onCreate");
                    }
                    txtTipo.setText("Aguardando Autorização Lucratividade");
                    break;
                case AutorizacaoLucratividadeAceita:
                    txtTipo.setTextColor(Color.GREEN);
                    txtTipo.setText("Autorização Lucratividade Aceita");
                    break;
                case AutorizacaoLucratividadeNegada:
                    txtTipo.setTextColor(Color.RED);
                    txtTipo.setText("Autorização Lucratividade Rejeitada");
                    break;
                case AguardandoAutorizacaoGeral:
                    try {
                        txtTipo.setTextColor(getResources().getColor(R.color.brown));
                    } catch (Exception e) {
                        Log.e("ActConsultaPedidoCritic", e.getMessage() != null ? e.getMessage() : "onCreate");
                    }
                    txtTipo.setText("Aguardando Autorização");
                    break;
                case AutorizacaoGeralAceita:
                    txtTipo.setTextColor(Color.GREEN);
                    txtTipo.setText("Autorização Aceita");
                    break;
                case AutorizacaoGeralNegada:
                    txtTipo.setTextColor(Color.RED);
                    txtTipo.setText("Autorização Rejeitada");
                    break;
                case AguardandoAutorizacaoPedidoBonificado:
                    try {
                        txtTipo.setTextColor(getResources().getColor(R.color.brown));
                    } catch (Exception e) {
                        Log.e("ActConsultaPedidoCritic", e.getMessage() != null ? e.getMessage() : "onCreate");
                    }
                    txtTipo.setText("Aguardando Aut. Pedido Bonificado");
                    break;
                case AutorizacaoPedidoBonificadoAceita:
                    txtTipo.setTextColor(Color.GREEN);
                    txtTipo.setText("Aut. Pedido Bonificado Aceita");
                    break;
                case AutorizacaoPedidoBonificadoNegada:
                    txtTipo.setTextColor(Color.RED);
                    txtTipo.setText("Aut. Pedido Bonificado Rejeitada");
                    break;
            }
        }

        if (txtItens != null) {

            StringBuilder sValores = new StringBuilder();

            // Each item description is followed by two line breaks, so the text ends with a blank
            // line; with no items the view gets an empty string.
            for (Critica.DetalheCritica itensCritica : App.getCritica().getItens()) {
                sValores.append(itensCritica.getDescricao() + "\n\n");
            }

            txtItens.setText(sValores.toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // App data is put into the bundle before super saves the view state, matching the restore
        // at the top of onCreate.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }
}
