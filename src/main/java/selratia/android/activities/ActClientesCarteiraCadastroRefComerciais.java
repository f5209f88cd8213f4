/*
 * Edits one commercial reference of the client held by App: either an existing one picked by list
 * position or a new one. onCreate binds the three text fields and picks the mode from the intent
 * extras. When editing, it fills the fields from the stored reference. It then registers the
 * fields and their labels with UtilitiesManipulacaoCliente under "REFCOMERCIAL". Saving copies the
 * field text into the reference before handing it to that utilities object, and the back key is
 * delegated to the same object.
 */
package selratia.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

public class ActClientesCarteiraCadastroRefComerciais extends MasterActivity implements View.OnFocusChangeListener
{
    /**
     * In edit mode this is taken from the client's list at the given position; otherwise it is
     * created new.
     */
    public Cliente.ReferenciaCliente oReferenciaComercial;
    /**
     * These are parallel arrays built by CarregarViews: the field at index i pairs with the label
     * at index i, in the order company, phone, contact.
     */
    public View[] oViewRefList,oViewTitleList;
    public UtilitiesManipulacaoCliente oActClienteUtilities;
    //VARIAVEIS DAS VIEWS
    public EditText EMPREFER;
    public EditText TELREFER;
    public EditText CONTATOREFER;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState,this);

        setContentView(R.layout.clientes_carteira_cadastro_refcomercial);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //CARREGA AS VIEWS
        CarregarViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            int tipoOperacao = extras.getInt("tipoOperacao");
            // getInt returns 0 when tipoOperacao is absent. So only an explicit 1 together with a
            // posicao extra opens an existing reference, and any other combination starts a new
            // one.
            if ((extras.containsKey("posicao")) && (tipoOperacao == 1))
            {
                oReferenciaComercial = App.getCliente().getReferenciasComerciais().get(getIntent().getIntExtra("posicao", 0));
                // Edit mode tags the reference with operation "A" and loads its values into the
                // fields, which CarregarViews has already bound.
                oReferenciaComercial.setTipoOperacao("A");
                CarregarDadosRefComercial();
            }
            else
            {
                //Nova Referencia
                oReferenciaComercial = new Cliente().new ReferenciaCliente();
                oReferenciaComercial.setTipoOperacao("I");
            }
        }
        else
        {
            finish();
        }

        //Adiciona os elementos que serão validados
        oActClienteUtilities = new UtilitiesManipulacaoCliente(this);
        // Registration uses the arrays filled by CarregarViews, so the views must be loaded before
        // this call.
        oActClienteUtilities.adicionarValidarElemento(oViewRefList,oViewTitleList,"REFCOMERCIAL");
    }

    @Override
    public void onBackPressed()
    {
        //Quando apertado o botão de voltar confirma cancelamento da inclusão do item
        oActClienteUtilities.cancelarRefComercial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Carrega os itens do menu
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.cliente_carteira_cadastro_refcomerciais_cadastro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.salvar_refcomercial: //item salvar do menu
                try
                {
                    // Field text is copied into the reference first so the save sees the current
                    // input. Any Throwable from either step is shown with its message in a dialog,
                    // and the item is still reported as handled.
                    AtualizarRefComercial();
                    oActClienteUtilities.salvarReferenciaComercial(oReferenciaComercial);
                }
                catch(Throwable e)
                {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                    dlg.setIconAttribute(android.R.attr.alertDialogIcon);
                    dlg.setTitle(getString(R.string.atencao));
                    dlg.setMessage(e.getMessage());
                    dlg.setNeutralButton("OK", null);
                    dlg.create().show();
                }
                return true;

            default:
                break;
        }
        // Returning false for every other item leaves it to default handling.
        return false;
    }

    public final void CarregarViews()
    {
        EMPREFER 		= findViewById(R.id.EMPREFER);
        TELREFER 		= findViewById(R.id.TELREFER);
        CONTATOREFER 	= findViewById(R.id.CONTATOREFER);

        TextView lblEMPREFER 	= findViewById(R.id.LBLEMPREFER);
        TextView lblTELREFER 	= findViewById(R.id.LBLTELREFER);
        TextView lblCONTATOREFER = findViewById(R.id.LBLCONTATOREFER);

        EMPREFER.setOnFocusChangeListener(this);
        TELREFER.setOnFocusChangeListener(this);
        CONTATOREFER.setOnFocusChangeListener(this);

        oViewRefList 	= new View[]{EMPREFER,TELREFER,CONTATOREFER};
        oViewTitleList 	= new View[]{lblEMPREFER,lblTELREFER,lblCONTATOREFER};
    }

    public final void CarregarDadosRefComercial()
    {
        EMPREFER.setText(oReferenciaComercial.getEmpresa());
        TELREFER.setText(oReferenciaComercial.getTelefone());
        CONTATOREFER.setText(oReferenciaComercial.getContato());
    }

    public final void AtualizarRefComercial()
    {
        oReferenciaComercial.setEmpresa(EMPREFER.getText().toString());
        oReferenciaComercial.setTelefone(TELREFER.getText().toString());
        oReferenciaComercial.setContato(CONTATOREFER.getText().toString());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (v instanceof EditText)
        {
            ((EditText)v).selectAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
}
