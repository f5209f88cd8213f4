/*
 * Search form for order history that remembers its filters between visits. LoadPreferences
 * restores the status position and date range from "PESalesPrefs" before they are handed to the
 * date range control. The search button and defining an interval both call ExibirDados, which
 * opens ActConsultaHistoricoPedidosListagem with the filters as extras. Filters are written back
 * only when the user presses back.
 */
package selratia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Date;

import norvavan.android.Data.Utilities.Primitives;

import org.joda.time.LocalDate;

import selratia.android.Controls.DateRangeControl;

public class ActConsultaHistoricoPedidos extends Activity {
    EditText txtNomeCLiente;
    EditText txtCodPedido;
    Spinner spinnerStatusPedidoERP;
    Button btnBuscar;
    String statusERP;
    LocalDate vDataIni;
    LocalDate vDataFim;

    public ActConsultaHistoricoPedidos() {
        statusERP = "?";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.consulta_historico_pedidos);

        txtNomeCLiente = (EditText) findViewById(R.id.txtNomeCliente);
        txtCodPedido = (EditText) findViewById(R.id.txtCodPedido);
        spinnerStatusPedidoERP = (Spinner) findViewById(R.id.spinnerStatusPedidoERP);
        btnBuscar = (Button) findViewById(R.id.btnBuscarHistorico);

        // Must run before the date control is set up below, since it fills vDataIni and vDataFim.
        LoadPreferences();

        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.HideSoftKeyboard(btnBuscar);

                ExibirDados();
            }
        });

        DateRangeControl dateRangeControl = (DateRangeControl) findViewById(R.id.dateRange);
        dateRangeControl.setDataInicio(vDataIni);
        dateRangeControl.setDataTermino(vDataFim);

        dateRangeControl.setOnIntervalDefinedListener(new DateRangeControl.OnIntervalDefinedListener() {
            @Override
            public void onIntervalDefined(Date inicio, Date termino) {
                // Picking an interval updates the stored range and searches at once, without the
                // button.
                vDataIni = new LocalDate(inicio);
                vDataFim = new LocalDate(termino);

                ExibirDados();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In this file, pressing back is the only place the filters are saved; leaving the screen
        // any other way does not persist them.
        SavePreferences();
        finish();
    }

    private void LoadPreferences() {
        SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs",
                Context.MODE_PRIVATE);

        if (settings != null) {
            // Stores the spinner position, not the status text, and falls back to position 7 when
            // nothing was saved.
            spinnerStatusPedidoERP.setSelection(settings.getInt("CONSULTAS_STATUSERP", 7));

            // Dates are kept as epoch milliseconds and default to today.
            vDataIni = new LocalDate(settings.getLong("CONSULTAS_DATAINI", LocalDate.now().toDate()
                    .getTime()));
            vDataFim = new LocalDate(settings.getLong("CONSULTAS_DATAFIM", LocalDate.now().toDate()
                    .getTime()));
        }
    }

    private void SavePreferences() {
        SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("CONSULTAS_STATUSERP", spinnerStatusPedidoERP.getSelectedItemPosition());
        editor.putLong("CONSULTAS_DATAINI", vDataIni.toDate().getTime());
        editor.putLong("CONSULTAS_DATAFIM", vDataFim.toDate().getTime());
        editor.commit();
    }

    /**
     * A typed order number takes precedence: it is sent instead of the date range. A non-numeric
     * or out-of-range number makes Integer.parseInt throw NumberFormatException.
     */
    private void ExibirDados() {
        Intent iPedidosList = new Intent(ActConsultaHistoricoPedidos.this,
                ActConsultaHistoricoPedidosListagem.class);

        iPedidosList.putExtra("NOME_CLIENTE", txtNomeCLiente.getText().toString());
        // Sends the selected status text, while preferences store its position.
        iPedidosList.putExtra("POS_PEDIDO", spinnerStatusPedidoERP.getSelectedItem().toString());
        iPedidosList.putExtra("VERIFICAR_FC", true);
        iPedidosList.putExtra("NUM_ROWS", 100);

        if (!Primitives.IsNullOrEmpty(txtCodPedido.getText().toString())) {
            iPedidosList.putExtra("NUM_PEDIDO", Integer.parseInt(txtCodPedido.getText().toString()));
        } else {
            iPedidosList.putExtra("DATA_INI", vDataIni.toDate());
            iPedidosList.putExtra("DATA_FIM", vDataFim.toDate());
        }
        startActivity(iPedidosList);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // App state is saved before the superclass stores view state.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }
}
