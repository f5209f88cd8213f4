/*
 * Edits a flexible payment plan of up to twelve day terms for the order held by App. onCreate
 * fills the twelve fields from the order's current plan terms and shows their average. The save
 * button runs SalvarPlanoFlex, which parses and checks the fields in order. When they are valid,
 * SalvaPlanoPagtoCommit writes the terms and their average onto the available plan with code 99,
 * sets it on the order and closes with RESULT_OK. The order is saved to and restored from the
 * instance bundle through App, so it survives recreation.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActPedidoCabecalhoPlanoPgtoFlex extends MasterActivity implements View.OnClickListener {

    TextView txtPrazoMedio;
    Button btnSalvarPrazos;
    /**
     * The twelve fields in term order; index i holds term i+1, matching the indexes of the prazos
     * array built on save.
     */
    EditText[] oList;
    EditText editTextPrazo1; EditText editTextPrazo2; EditText editTextPrazo3;
    EditText editTextPrazo4; EditText editTextPrazo5; EditText editTextPrazo6;
    EditText editTextPrazo7; EditText editTextPrazo8; EditText editTextPrazo9;
    EditText editTextPrazo10; EditText editTextPrazo11; EditText editTextPrazo12;
    /**
     * Builder replaced by each error or confirmation dialog before it is shown.
     */
    AlertDialog.Builder dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores App state before the order is read, so a recreated activity works on the saved
        // order.
        App.restoreInstanceData(savedInstanceState, this);
        Pedido pedido = App.getPedido();
        setContentView(R.layout.pedido_plano_pagto_negociado);
        setTitle("Configuração de Plano Flexível");

        dialog = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoFlex.this);

        txtPrazoMedio = findViewById(R.id.txtPrazoMedio);
        btnSalvarPrazos = findViewById(R.id.btnSalvarPrazos);
        editTextPrazo1 = findViewById(R.id.editTextPrazo1);
        editTextPrazo2 = findViewById(R.id.editTextPrazo2);
        editTextPrazo3 = findViewById(R.id.editTextPrazo3);
        editTextPrazo4 = findViewById(R.id.editTextPrazo4);
        editTextPrazo5 = findViewById(R.id.editTextPrazo5);
        editTextPrazo6 = findViewById(R.id.editTextPrazo6);
        editTextPrazo7 = findViewById(R.id.editTextPrazo7);
        editTextPrazo8 = findViewById(R.id.editTextPrazo8);
        editTextPrazo9 = findViewById(R.id.editTextPrazo9);
        editTextPrazo10 = findViewById(R.id.editTextPrazo10);
        editTextPrazo11 = findViewById(R.id.editTextPrazo11);
        editTextPrazo12 = findViewById(R.id.editTextPrazo12);

        // Chains downward focus so the keyboard's next action walks the twelve fields in order.
        editTextPrazo1.setNextFocusDownId(editTextPrazo2.getId());
        editTextPrazo2.setNextFocusDownId(editTextPrazo3.getId());
        editTextPrazo3.setNextFocusDownId(editTextPrazo4.getId());
        editTextPrazo4.setNextFocusDownId(editTextPrazo5.getId());
        editTextPrazo5.setNextFocusDownId(editTextPrazo6.getId());
        editTextPrazo6.setNextFocusDownId(editTextPrazo7.getId());
        editTextPrazo7.setNextFocusDownId(editTextPrazo8.getId());
        editTextPrazo8.setNextFocusDownId(editTextPrazo9.getId());
        editTextPrazo9.setNextFocusDownId(editTextPrazo10.getId());
        editTextPrazo10.setNextFocusDownId(editTextPrazo11.getId());
        editTextPrazo11.setNextFocusDownId(editTextPrazo12.getId());

        btnSalvarPrazos.setOnClickListener(ActPedidoCabecalhoPlanoPgtoFlex.this);

        oList = new EditText[]{ editTextPrazo1, editTextPrazo2, editTextPrazo3, editTextPrazo4,
                editTextPrazo5, editTextPrazo6, editTextPrazo7, editTextPrazo8, editTextPrazo9,
                editTextPrazo10, editTextPrazo11, editTextPrazo12 };

        int contPrazo = 0;
        int totalPrazo = 0;

        try {

            // Any exception here, such as a missing plan or more terms than fields, is logged, and
            // the average is taken from the terms read before it.
            for (int i = 0; i < pedido.getPlanoPagamento().getPrazos().length; i++) {
                if (pedido.getPlanoPagamento().getPrazos()[i] != null) {
                    oList[i].setText(pedido.getPlanoPagamento().getPrazos()[i].toString());
                    totalPrazo += pedido.getPlanoPagamento().getPrazos()[i].intValue();
                    contPrazo++;
                }
            }

        } catch (Exception e) {
            Log.e("ActPedidoCabecalhoPlano", e.getMessage() != null ? e.getMessage() : "onCreate");
        } finally {
            // Integer average: terms 30, 60 and 90 give 180 / 3 = 60. With no terms the total
            // stays 0 and the label shows 0 days.
            if (contPrazo != 0) {
                totalPrazo /= contPrazo;
            } else {
                Log.e("ActPedidoCabecalhoPlano", "Total não pode ser zero. ");
            }
        }

        txtPrazoMedio.setText(String.format("Prazo Médio: %d dia(s)", totalPrazo));
    }

    @Override
    public void onClick(View view) {
        if (view == btnSalvarPrazos) {
            SalvarPlanoFlex();
        }
    }

    /**
     * Walks the fields in order and stops at the first error, showing a dialog for it. The errors
     * are non-numeric text, a term not greater than the previous one (not checked for sale type
     * code 5), and a filled term after a blank one. Because ultimoPrazo starts at 0, the first
     * term must be above 0 unless the sale type is 5.
     */
    private void SalvarPlanoFlex() {

        Pedido pedido = App.getPedido();
        // Always twelve slots; blank trailing fields stay null in the saved terms.
        final Integer[] prazos = new Integer[12];
        int totalPrazos = 0;
        int contPrazo = 0;
        int ultimoPrazo = 0;
        boolean prazosVazios = false;


        for (int i = 0; i < oList.length; i++) {

            Integer nPrazo;

            if (oList[i].getText().toString().length() > 0) {
                try {
                    nPrazo = Integer.parseInt(oList[i].getText().toString());
                } catch (NumberFormatException e) {
                    dialog = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoFlex.this);
                    dialog.setTitle("Erro");
                    dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                    dialog.setMessage(String.format("O prazo informado na parcela %d é inválido", i + 1));
                    dialog.setNeutralButton("OK", null);
                    AlertDialog alert = dialog.create();
                    alert.show();
                    return;
                }
            } else
                nPrazo = null;

            if (nPrazo != null) {
                // For example, terms 30 then 30 fail here, since each term must be strictly
                // greater than the last accepted one.
                if (pedido.getTipoVenda().getCodigo() != 5 && ultimoPrazo >= nPrazo) {
                    dialog = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoFlex.this);
                    dialog.setTitle("Erro");
                    dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                    dialog.setMessage(String.format("O prazo informado na parcela %d é menor ou igual ao prazo informado na parcela %d",i + 1, i));
                    dialog.setNeutralButton("OK", null);
                    AlertDialog alert = dialog.create();
                    alert.show();
                    return;
                }
                // Once a blank field is seen, any later filled field is rejected, so terms must
                // run from the first field without gaps; trailing blanks are allowed.
                if (prazosVazios) {
                    dialog = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoFlex.this);
                    dialog.setTitle("Erro");
                    dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                    dialog.setMessage("Existem prazos preenchidos com prazos em branco entre eles ou com valor igual a 0");
                    dialog.setNeutralButton("OK", null);
                    AlertDialog alert = dialog.create();
                    alert.show();
                    return;
                }
                totalPrazos += nPrazo;
                contPrazo++;
                ultimoPrazo = nPrazo;
                prazos[i] = nPrazo;
            } else {
                prazosVazios = true;
            }
        }
        // contPrazo is 0 only when every field is blank, which leads to the error dialog in the
        // else branch.
        if (contPrazo != 0) {
            // The average is compared with the client's plan average only when that is positive.
            // For example, terms 30 and 60 average 45, so a client average of 40 asks for
            // confirmation while 50 saves directly.
            if ( (pedido.getCliente().getPlanoPagamento().getPrazoMedio() > 0 ) &&
                    (pedido.getCliente().getPlanoPagamento().getPrazoMedio() < (short) (totalPrazos / contPrazo))) {
                dialog = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoFlex.this);
                dialog.setTitle("Prazo médio Invalido");
                dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                dialog.setMessage(String.format("O prazo médio negociado (%d dias) é superior ao prazo médio do plano de pagamento cadastrado para o cliente (%d dias). Deseja continuar?",
                        (short) (totalPrazos / contPrazo), pedido.getCliente().getPlanoPagamento().getPrazoMedio()));
                dialog.setNegativeButton("Não", null);
                // Final copies so the anonymous listener can pass the totals on when the user
                // confirms.
                final int vTotalPrazos = totalPrazos;
                final int vContPrazos = contPrazo;
                dialog.setPositiveButton("Sim",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SalvaPlanoPagtoCommit(prazos,vTotalPrazos,vContPrazos, true);
                            }
                        });
                AlertDialog alert = dialog.create();
                alert.show();
            } else {
                SalvaPlanoPagtoCommit(prazos,totalPrazos,contPrazo, true);
            }
        } else {
            dialog = new AlertDialog.Builder(ActPedidoCabecalhoPlanoPgtoFlex.this);
            dialog.setTitle("Erro");
            dialog.setIconAttribute(android.R.attr.alertDialogIcon);
            dialog.setMessage("Existem prazos preenchidos de forma errada: Branco ou 0");
            dialog.setNeutralButton("OK", null);
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * Finds the first available plan with code 99, replaces its terms and sets their integer
     * average. If no plan has that code, the order's plan is set to null. Either way the activity
     * then closes with RESULT_OK. Callers in this class pass only a nonzero contPrazo, so the
     * division has a divisor.
     */
    public void SalvaPlanoPagtoCommit(Integer[] prazos, int totalPrazos, int contPrazo, boolean sair) {

        PlanoPagamento objPlano = null;
        Pedido pedido = App.getPedido();

        for (int i = 0; i < pedido.getPlanosPagamentoDisponiveis().size(); i++) {
            if (pedido.getPlanosPagamentoDisponiveis().get(i).getCodigo() == 99) {
                objPlano = pedido.getPlanosPagamentoDisponiveis().get(i);
                objPlano.setPrazos(prazos);
                objPlano.setPrazoMedio((short) (totalPrazos / contPrazo));
                break;
            }
        }
        pedido.setPlanoPagamento(objPlano);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores App's order data in the bundle that onCreate later passes to restoreInstanceData.
        App.saveInstanceData(outState);

        super.onSaveInstanceState(outState);
    }
}
