/*
 * Lets the user search parameters by name and view the details of one. Pressing Enter in the text
 * field and tapping the search button both call filtrar. filtrar wraps the trimmed text in % signs
 * and rebuilds the list adapter from the business layer's result. Tapping a row reads that item
 * from the current adapter and shows its description, type, value and table in a dialog. The
 * adapter field is set only by a successful search.
 */
package selratia.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import selratia.android.BLL.ParametroBLL;
import selratia.android.Entity.ItemParametro;
import selratia.android.R;
import selratia.android.adapters.AdapterItemParametro;

public class ActParametros extends AppCompatActivity {

    EditText edtParametro;
    ImageButton imgbtPesquisar;
    ListView lstParametros;
    LinearLayout view;
    ParametroBLL parametroBLL;
    AdapterItemParametro adapterItemParametro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parametros);

        iniciarVariaveis();
    }

    /**
     * Looks up the views and wires the three listeners; it runs after setContentView so the
     * lookups find the layout's views.
     */
    private void iniciarVariaveis(){
        parametroBLL = new ParametroBLL();
        view = findViewById(R.id.viewLinearLayout);
        edtParametro = findViewById(R.id.edtParametro);
        imgbtPesquisar = findViewById(R.id.imgbtPesquisar);
        lstParametros = findViewById(R.id.lstParametros);

        assert edtParametro != null;
        edtParametro.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // The key action is not checked, so an Enter press that reaches this listener runs
                // filtrar for both its down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    filtrar();
                }

                // Returning false leaves the key unconsumed, so the text field still handles it as
                // well.
                return false;
            }
        });

        assert imgbtPesquisar != null;
        imgbtPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filtrar();
            }
        });

        assert lstParametros != null;
        lstParametros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                abrirParametro(i);
            }
        });
    }

    /**
     * Rows exist only after a search has set adapterItemParametro, so the position is read from
     * that adapter; a null item shows no dialog.
     */
    private void abrirParametro(int posicao){
        ItemParametro itemParametro = adapterItemParametro.getItem(posicao);
        if (itemParametro != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(itemParametro.getNome());
            builder.setMessage("Descrição: " + itemParametro.getDescricao() +
                    "\nTipo: " + itemParametro.getTipoParametro() +
                    "\nValor: " + itemParametro.getValor() +
                    "\nTabela: " + itemParametro.getTabela());
            builder.show();
        }
    }

    private void filtrar(){
        // Hides the keyboard first so the Snackbar or refreshed list below is not covered.
        InputMethodManager imm = (InputMethodManager)getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.hideSoftInputFromWindow(edtParametro.getWindowToken(), 0);

        String filtro = edtParametro.getText().toString().trim();
        if (filtro.isEmpty()){
            Snackbar.make(view, "Informe o nome do parâmetro", Snackbar.LENGTH_SHORT).show();
            return;
        }
        try{
            // The text is wrapped in % on both sides, so "cli" becomes "%cli%", before it is
            // passed with 3 to the business layer.
            filtro = "%" + filtro + "%";
            adapterItemParametro = new AdapterItemParametro(parametroBLL.localizar(filtro, 3), this);
            lstParametros.setAdapter(adapterItemParametro);
            // Returning here on success skips the failure Snackbar, which is reached only from the
            // catch block.
            return;
        }catch (Exception e){
            e.printStackTrace();
            // On failure the list is cleared, and adapterItemParametro keeps the previous adapter.
            lstParametros.setAdapter(null);
        }

        Snackbar.make(view, "Não foi possível localizar parâmetros", Snackbar.LENGTH_SHORT).show();
    }
}
