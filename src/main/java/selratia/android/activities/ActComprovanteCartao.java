/*
 * Displays a credit card payment receipt read from a ComprovanteCartao parcelable under the extra
 * "cartaocredito". Every field is drawn in an Arial font loaded from assets, and the receipt
 * container slides up when shown. The share menu item saves and shares that same container view
 * through Util and marks the receipt as shared. onBackPressed uses that mark to decide whether to
 * close at once or to ask for confirmation first.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.ComprovanteCartao;
import selratia.android.Jornada.Util;
import selratia.android.R;

public class ActComprovanteCartao extends AppCompatActivity {

    /**
     * Set only by the share menu action and read by onBackPressed. As a plain field it returns to
     * false if the activity is recreated.
     */
    public boolean isClickedShared = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_comprovante_cartao);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar may return null, so the title is hidden only when a bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        View layoutComprovante = findViewById(R.id.container);
        TextView txtTitulo = findViewById(R.id.txtTitulo);
        TextView txtBandeiraCartao = findViewById(R.id.txtBandeiraCartao);
        TextView txtNumeroCartao = findViewById(R.id.txtNumeroCartao);
        TextView txtNomeEmpresa = findViewById(R.id.txtNomeEmpresa);
        TextView txtNomeRCA = findViewById(R.id.txtNomeRCA);
        TextView txtNumeroPedido = findViewById(R.id.txtNumeroPedido);
        TextView txtDataPedido = findViewById(R.id.txtDataPedido);
        TextView txtStatusOperacao = findViewById(R.id.txtStatusOperacao);
        TextView txtValorPedido = findViewById(R.id.txtValorPedido);
        TextView txtOp = findViewById(R.id.txtOP);
        TextView txtOperacao = findViewById(R.id.txtOperacao);
        TextView txtNomeCliente = findViewById(R.id.txtNomeCliente);
        TextView txtCodigoNSU = findViewById(R.id.txtCodigoNSU);
        TextView txtCodigoAutorizacao = findViewById(R.id.txtCodigoAutorizacao);
        TextView txtNumeroParcelas = findViewById(R.id.txtNumeroParcelas);

        // The fields below are read without a null check, so the starting intent must carry this
        // extra.
        ComprovanteCartao comprovante = getIntent().getParcelableExtra("cartaocredito");

        // One Typeface instance is created and shared by all fifteen text views.
        Typeface fonte = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        txtNomeRCA.setTypeface(fonte);
        txtNumeroParcelas.setTypeface(fonte);
        txtNomeCliente.setTypeface(fonte);
        txtNumeroPedido.setTypeface(fonte);
        txtDataPedido.setTypeface(fonte);
        txtStatusOperacao.setTypeface(fonte);
        txtValorPedido.setTypeface(fonte);
        txtOp.setTypeface(fonte);
        txtCodigoNSU.setTypeface(fonte);
        txtCodigoAutorizacao.setTypeface(fonte);
        txtOperacao.setTypeface(fonte);
        txtBandeiraCartao.setTypeface(fonte);
        txtNumeroCartao.setTypeface(fonte);
        txtNomeEmpresa.setTypeface(fonte);
        txtTitulo.setTypeface(fonte);

        txtBandeiraCartao.setText((comprovante.getBandeiraCartao() + " - Crédito").toUpperCase());
        // The first twelve digits are fixed asterisks, and the stored card number value is printed
        // as the final group.
        txtNumeroCartao.setText("**** **** **** " + comprovante.getNumeroCartao());
        txtNomeEmpresa.setText(comprovante.getNomeEmpresa() + "\n" + "CNPJ: " + comprovante.getCnpjEmpresa());
        txtNomeRCA.setText("RCA: " + comprovante.getNomeRCA());
        txtNumeroPedido.setText("Pedido: " + comprovante.getNumeroPedido());
        txtDataPedido.setText("Data: " + comprovante.getDataPedido());
        txtStatusOperacao.setText("Status: " + comprovante.getStatusOperacao());
        // Formatted with App's shared currency formatter.
        txtValorPedido.setText(App.currencyFormat.format(comprovante.getValorPedido()));
        txtNomeCliente.setText("Cliente: " + comprovante.getNomeCliente());
        txtCodigoNSU.setText(comprovante.getCodigoNSU());
        txtCodigoAutorizacao.setText(comprovante.getCodigoAutorizacao());
        // Converted to a String because setText with an int would be treated as a resource id.
        txtNumeroParcelas.setText(String.valueOf(comprovante.getNumeroParcelas()));

        Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_dialog);
        // The animated container is the same view that the share action captures.
        layoutComprovante.startAnimation(slideUp);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comprovante_cartao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Saves and then shares the container. The shared flag is set after both calls, regardless
        // of their outcome.
        if(id == R.id.item_action_share_print){
            View v = findViewById(R.id.container);
            Util.salvar(v, false);
            Util.compartilhar(v, ActComprovanteCartao.this, false);
            isClickedShared = true;
        }
        // Returns true for every item, including ones other than share, so no item selection
        // reaches the superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        if(isClickedShared){
            finish();
        }else{
            // Not cancelable, so the user must pick an answer. "Sim" closes the receipt, while
            // "Não" only logs and leaves it open.
            AlertDialog.Builder dlg = new AlertDialog.Builder(ActComprovanteCartao.this, R.style.MyAlertDialogStyle);
            dlg.setMessage("Deseja fechar o comprovante sem compartilha-lo?");
            dlg.setTitle("Aviso");
            dlg.setCancelable(false);

            dlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Log.i("ActComprovanteCartao", "Not implemented");
                }
            });
            AlertDialog alert11 = dlg.create();
            alert11.show();
        }

    }
}
