/*
 * Lets the user search IBGE city praças by code and/or name and returns the chosen `Praca` to the
 * caller as an activity result. The caller may pass `CodPracaSelecionada`, and that praça's name
 * is then drawn in green. `pesquisar` sets the field flags, then `atualizarDados` runs
 * `atualizarLista` on a worker thread, which stores its rows in `allPracas`. A runnable posted
 * through `handler` then refills the adapter on the UI thread. The search button swaps between a
 * search listener and a clear listener, together with its icon.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Pracas;
import selratia.android.Entity.Praca;
import selratia.android.R;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.utilities.MasterListActivity;
import selratia.android.utilities.PesquisaDinamica;

/**
 * Acts as the focus listener for both text fields, which `onFocusChange` tells apart by view
 * identity.
 */
public class ActClienteCarteiraCadastroTabelaIBGE extends MasterListActivity implements View.OnFocusChangeListener, IPesquisaDinamica {
    public EditText txtCodCidade;
    public EditText txtNomeCidade;
    public ImageButton buttonPesquisar;
    public ProgressBar progressBar;
    /**
     * Written by `pesquisar` and read by `onFocusChange` to decide which field to clear.
     */
    public boolean vIspesquisaCod;
    public boolean vIsPesquisaNome;
    /**
     * Stays -1 unless the caller passes a praça code; `getView` compares it to each row's code to
     * pick the text colour.
     */
    public Integer vCodPracaAtual = -1;
    public Context context = this;
    public Handler handler = new Handler();
    public CidadeIBGEAdapter vAdapterCidade;
    /**
     * Written by the worker thread and read only in the runnable posted after it.
     */
    public List<Praca> allPracas;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cliente_carteira_cadastro_tabela_ibge);

        Bundle extras = getIntent().getExtras();

        // The extra is optional; without it no row is highlighted unless a code equals -1.
        if(extras != null) {
            if(extras.containsKey("CodPracaSelecionada")) {
                vCodPracaAtual = extras.getInt("CodPracaSelecionada");
            }
        }

        buttonPesquisar = (ImageButton) findViewById(R.id.buttonPesquisar);
        txtCodCidade = (EditText) findViewById(R.id.txtCodigoCliente);
        txtNomeCidade = (EditText) findViewById(R.id.txtNomeCliente);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The layout reuses the client-search field ids, so the code field is relabelled for IBGE
        // codes.
        txtCodCidade.setHint("IBGE");

        InputFilter[] filters = new InputFilter[1];
        // Caps the code at 7 characters: "1234567" fits, and an eighth character is rejected. It
        // does not limit the field to digits.
        filters[0] = new InputFilter.LengthFilter(7);
        txtCodCidade.setFilters(filters);
        txtCodCidade.setOnFocusChangeListener(this);
        txtNomeCidade.setOnFocusChangeListener(this);

        PesquisaDinamica lPesquisaDinamica = new PesquisaDinamica(this);
        txtCodCidade.addTextChangedListener(lPesquisaDinamica);
        txtNomeCidade.addTextChangedListener(lPesquisaDinamica);
        buttonPesquisar.setOnClickListener(listenerPesquisa);

        // Starts empty and is attached to the list only after the first search completes.
        vAdapterCidade = new CidadeIBGEAdapter(this, new ArrayList<Praca>());
    }

    /**
     * Runs on the worker thread; the only shown caller passes `pListaTodas` as false.
     */
    public final void atualizarLista(String pNome, Integer pCod, boolean pListaTodas) {
        Pracas lPracas = new Pracas();
        allPracas = lPracas.ListarPracasIBGE(pNome, pCod, pListaTodas);
        lPracas.Dispose();
    }

    public final void atualizarDados() {
        App.ProgressBarShow(getListView(), progressBar);
        Thread thread = new Thread() {
            @Override
            public void run() {
                // An empty code field becomes null, so only the name filters; "1234567" becomes
                // 1234567.
                atualizarLista(txtNomeCidade.getText().toString(), txtCodCidade.getText().toString().equals(""  ) ? null : Integer.valueOf(Integer.parseInt(txtCodCidade.getText().toString())), false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's items are replaced and it is reattached on every search.
                        vAdapterCidade.cleanAndAddAll(allPracas);
                        setListAdapter(vAdapterCidade);
                        App.ProgressBarDimiss(getListView(), progressBar);
                    }
                });
            }
        };
        thread.start();
    }


    /**
     * This is the default button action; `trocarXPorLupa` reinstalls it.
     */
    public android.view.View.OnClickListener listenerPesquisa = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            pesquisar();
        }
    };

    /**
     * Installed by `trocarLupaPorX`. It clears both fields and restores the search listener.
     */
    public android.view.View.OnClickListener listenerLimpar = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            txtCodCidade.setText("");
            txtNomeCidade.setText("");
            trocarXPorLupa();
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Mirrors the client search screen. Entering or leaving one field clears the other when
        // only the other was used last time; `hasFocus` is not checked.
        if(v == txtCodCidade) {
            if(!vIspesquisaCod && vIsPesquisaNome) {
                txtNomeCidade.setText("");
            }
        } else {
            if(vIspesquisaCod && !vIsPesquisaNome) {
                txtCodCidade.setText("");
            }
        }
    }

    @Override
    public void pesquisar() {
        // Text is not trimmed, so a single space counts as a value.
        if(!txtCodCidade.getText().toString().equals("")) {
            vIspesquisaCod = true;
        } else {
            vIspesquisaCod = false;
        }

        if(!txtNomeCidade.getText().toString().equals("")) {
            vIsPesquisaNome = true;
        } else {
            vIsPesquisaNome = false;
        }

        if (vIspesquisaCod) {
            try {
                // A code that does not parse, such as "12a", ends the search without querying or
                // showing anything.
                Integer.parseInt(txtCodCidade.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
        }

        atualizarDados();
    }

    /**
     * `items` is inherited from `ArrayAdapterMaxima` and holds the rows given through
     * `cleanAndAddAll`.
     */
    public class CidadeIBGEAdapter extends ArrayAdapterMaxima<Praca> {

        public CidadeIBGEAdapter(Context context, List<Praca> objects) {
            super(context,  R.layout.adapter_clientes_carteira_cadastro_tabela_dados, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row view is reused; a new one is inflated only when none is offered.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.adapter_clientes_carteira_cadastro_tabela_dados, null);
            }

            final Praca oPraca = items.get(position);

            TextView txtCodigoCidadeClienteAdapter = (TextView) v.findViewById(R.id.txtDadosCarteiraCadastroTabelaAdapterCodigo);
            TextView txtNomeCidadeClienteAdapter = (TextView) v.findViewById(R.id.txtDadosCarteiraCadastroTabelaAdapterDescricao);
            TextView txtCheck = (TextView) v.findViewById(R.id.txtDadosCarteiraCadastroTabelaCOD);
            TextView txtNroChaveAdapter = (TextView) v.findViewById(R.id.txtDadosCarteiraCadastroTabelaAdapterCidade);
            // Each view is null-checked, so the row layout may omit any of them.
            if(txtNomeCidadeClienteAdapter != null) {
                txtNomeCidadeClienteAdapter.setText(oPraca.getDescricao());
            }

            if(txtCodigoCidadeClienteAdapter != null) {
                txtCodigoCidadeClienteAdapter.setText(String.valueOf(oPraca.getCodigo()));
            }


            if(txtNroChaveAdapter != null){
                txtNroChaveAdapter.setText(String.valueOf(oPraca.getCodigoCidade()));
            }


            if(txtNomeCidadeClienteAdapter != null) {
                // The row matching the code passed by the caller is green, and all others are
                // black.
                if(vCodPracaAtual.intValue() == oPraca.getCodigo()){
                    txtNomeCidadeClienteAdapter.setTextColor(getResources().getColor(R.color.verde));
                } else {
                    txtNomeCidadeClienteAdapter.setTextColor(getResources().getColor(android.R.color.black));
                }

            }

            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // The launching intent is reused as the result, carrying the chosen `Praca`
                    // under `PracaSelecionada`.
                    Intent t = getIntent();
                    t.putExtra("PracaSelecionada", oPraca);

                    setResult(RESULT_OK, t);
                    finish();
                }
            });

            return v;
        }
    }

    /**
     * Unlike the client screen, this swaps the click listener as well as the icon, so the X button
     * clears the fields.
     */
    @Override
    public void trocarLupaPorX() {
        buttonPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        buttonPesquisar.setOnClickListener(listenerLimpar);
    }

    @Override
    public void trocarXPorLupa() {
        buttonPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);
        buttonPesquisar.setOnClickListener(listenerPesquisa);
    }


}
