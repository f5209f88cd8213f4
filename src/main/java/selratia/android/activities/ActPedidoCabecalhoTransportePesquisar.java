/*
 * Lets the user pick a carrier for the current order, either the dispatch one or the redispatch
 * one, as chosen by the TIPO_PESQUISA extra. The carrier list is fetched on a background thread
 * into the shared ListTransportadoras field and then bound to the list on the UI thread, both at
 * start and on each search. A search text containing any digit is sent as a CNPJ filter, and any
 * other text as a name filter. Tapping a row returns that carrier's code to the caller and closes
 * the screen.
 */
package selratia.android.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Transportadoras;
import selratia.android.Entity.Transportadora;
import selratia.android.R;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.utilities.MasterListActivity;
import selratia.android.utilities.PesquisaDinamica;

public class ActPedidoCabecalhoTransportePesquisar extends MasterListActivity implements IPesquisaDinamica
{
	public List<Transportadora> ListTransportadoras;

	public TransportadoraAdapter vTranspAdapter;
	/**
	 * 'D' means dispatch and 'R' redispatch; any other value filters and highlights as redispatch,
	 * but setRedespacho receives false for it.
	 */
	public char vTipoPesquisa = 'D';
	public EditText txtCampoPesquisa;
	public ImageButton buttonPesquisar;
	public ProgressBar progressBar;
    /**
     * Filter object reused across searches; pesquisar clears its CNPJ and name before setting one
     * of them.
     */
    public Transportadora.Search oSearchObj;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, ActPedidoCabecalhoTransportePesquisar.this);

		setContentView(R.layout.act_pedido_cabecalho_transporte_pesquisa);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        buttonPesquisar = findViewById(R.id.buttonPesquisar);
        txtCampoPesquisa = findViewById(R.id.txtCampoPesquisa);

        progressBar = findViewById(R.id.progressBar);

		Bundle parametros = getIntent().getExtras();
		// Defaults to 'D' when the extra is absent.
		vTipoPesquisa = parametros.getChar("TIPO_PESQUISA", 'D');
		oSearchObj = new Transportadora().new Search();
		oSearchObj.setRedespacho(vTipoPesquisa == 'R');

        if (vTipoPesquisa == 'D')
            this.setTitle("Pesquisar por Transp. Despacho");
        else
            this.setTitle("Pesquisar por Transp. Redespacho");

        App.ProgressBarShow(getListView(), progressBar);
        // The query runs off the UI thread; only the adapter creation and hiding the progress bar
        // run on the UI thread.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                atualizarListView();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        vTranspAdapter = new TransportadoraAdapter(ActPedidoCabecalhoTransportePesquisar.this, R.layout.adapter_pedido_cabecalho_transporte_pesquisa, ListTransportadoras);
                        setListAdapter(vTranspAdapter);
                        App.ProgressBarDimiss(getListView(), progressBar);
                    }
                });
            }
        };
        thread.start();

		// PesquisaDinamica watches typing in the field and calls back into this activity through
		// IPesquisaDinamica.
		txtCampoPesquisa.addTextChangedListener(new PesquisaDinamica(this));

		buttonPesquisar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				pesquisar();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back returns RESULT_OK with no data, while a row tap returns result code 1 with
		// COD_TRANSP, so the caller can tell the two apart.
		setResult(Activity.RESULT_OK, null);
        finish();
	}

	public final void atualizarListView()
	{
		Transportadoras oBLLTransportadora = new Transportadoras();
        // Replaces the shared field from the worker thread; the UI runnable posted afterwards
        // reads whichever list was assigned last.
        ListTransportadoras = oBLLTransportadora.ObterTransportadoras(oSearchObj, false);
        oBLLTransportadora.Dispose();
	}

    public void pesquisar()
    {
        oSearchObj.setCNPJ(null);
	    oSearchObj.setNome(null);
	    // Empty text leaves both filters cleared. Otherwise a single digit anywhere makes the
	    // whole text a CNPJ filter, so "12 Log" searches by CNPJ and "Log" searches by name.
	    if (txtCampoPesquisa.getText().toString().length() > 0)
        {
            String pesquisa = txtCampoPesquisa.getText().toString();

            for (int i = 0; i < pesquisa.length(); i++)
	    		if (Character.isDigit(pesquisa.charAt(i))) {
                    oSearchObj.setCNPJ(pesquisa);
                    break;
                }

	    	if (oSearchObj.getCNPJ() == null)
	    	    oSearchObj.setNome(pesquisa);
        }

        App.ProgressBarShow(getListView(), progressBar);
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                atualizarListView();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The initial load may not have created the adapter yet, so a search that
                        // finishes first creates it here; otherwise the existing adapter is
                        // refilled.
                        if (vTranspAdapter == null)
                        {
                            vTranspAdapter = new TransportadoraAdapter(ActPedidoCabecalhoTransportePesquisar.this, R.layout.adapter_pedido_cabecalho_transporte_pesquisa, ListTransportadoras);
                            setListAdapter(vTranspAdapter);
                        }
                        else
                            vTranspAdapter.cleanAndAddAll(ListTransportadoras);
                        App.ProgressBarDimiss(getListView(), progressBar);
                    }
                });
            }
        };
        thread.start();
    }

    public void trocarLupaPorX()
    {
        // Swaps the search button's icon to a close icon; trocarXPorLupa below restores the
        // magnifier.
        buttonPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    }

    public void trocarXPorLupa()
    {
        buttonPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);
    }

    public class TransportadoraAdapter extends ArrayAdapterMaxima<Transportadora>
    {
        public TransportadoraAdapter(Context context, int textViewResourceId, List<Transportadora> objects)
        {
            super(context, textViewResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.adapter_pedido_cabecalho_transporte_pesquisa, null);
            }

            final Transportadora item = getItem(position);
            TextView txtNome = v.findViewById(R.id.txtNome);

            // A carrier without a code is shown by name alone.
            if (item.getCodigo() != null)
                txtNome.setText(item.getCodigo() + " - " + item.getNome());
            else
                txtNome.setText(item.getNome());

            if (App.getPedido() != null)
            {
                // Compares the row with the order's dispatch or redispatch carrier, according to
                // the search type; Objects.equals counts two null codes as a match.
                Transportadora oTranspSelecionada = (vTipoPesquisa == 'D' ? App.getPedido().getTransportadoraDespacho() : App.getPedido().getTransportadoraRedespacho());
                if (Objects.equals(item.getCodigo(), oTranspSelecionada.getCodigo()))
                    txtNome.setTextColor(Color.GREEN);
                else
                    txtNome.setTextColor(getResources().getColor(android.R.color.black));
            }

            // seta evento de click
            v.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    Integer vIdTransp = item.getCodigo();
                    // A carrier without a code is returned as -1; the extra goes on the intent
                    // that started this screen, and that intent is passed back as the result data.
                    getIntent().putExtra("COD_TRANSP", vIdTransp == null ? -1 : vIdTransp);
                    // Result code 1 equals Activity.RESULT_FIRST_USER.
                    setResult(1, getIntent());
                    finish();
                }
            });

            return v;
        }
    }
}
