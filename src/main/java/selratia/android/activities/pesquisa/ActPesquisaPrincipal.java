/*
 * Shows the survey's first tab: date, client code and planned-visit flag, plus the editable
 * display-stand count and sale-in-visit checkbox. Edits are written straight into the shared
 * survey and saved as work in progress. The screen also registers as a CallbackPreenchePesquisa,
 * so the final save copies its fields again.
 */
package selratia.android.activities.pesquisa;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.Entity.pesquisa.Pesquisa;
import selratia.android.R;

@SuppressWarnings("ConstantConditions")
public class ActPesquisaPrincipal extends ActPesquisasModelo implements CallbackPreenchePesquisa
{
	public TextView txtData;
	public TextView txtCodigoCliente;
	public TextView txtVisitaPlanejada;
	public EditText txtQtdExpositores;
	public CheckBox chkVendaNaVisita;

	/**
	 * Listeners are attached before the stored values are loaded. So setChecked(true) fires the
	 * change listener, which writes back the same value and saves.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		App.restoreInstanceData(savedInstanceState, ActPesquisaPrincipal.this);
		setContentView(R.layout.pesquisa_principal);

		txtData = findViewById(R.id.txt_pesquisaPrincipal_data);
		txtCodigoCliente = findViewById(R.id.txt_pesquisaPrincipal_codigoCliente);
		txtVisitaPlanejada = findViewById(R.id.txt_pesquisaPrincipal_visitaPlanejada);
		txtQtdExpositores = findViewById(R.id.txt_pesquisaPrincipal_qtdExpositores);
		chkVendaNaVisita = findViewById(R.id.chk_pesquisaPrincipal_vendaNaVisita);

		carregarListeners();
		ActPesquisa.registrarComoCallbackDeTela(this);

		chkVendaNaVisita.setChecked(ActPesquisa.getObjetoPesquisa().isVendaNaVisita());
		// A null count leaves the field empty instead of showing "null".
		if(ActPesquisa.getObjetoPesquisa().getQuantidadeExpositores() != null)
		{
			txtQtdExpositores.setText(ActPesquisa.getObjetoPesquisa().getQuantidadeExpositores().toString());
		}
		txtData.setText(App.dtFormatShortNone.format(ActPesquisa.getObjetoPesquisa().getData()));
		txtCodigoCliente.setText(ActPesquisa.getObjetoPesquisa().getCodigoDoCliente().toString());
		if(ActPesquisa.getObjetoPesquisa().isVisitaPlanejadaPelaRota())
		{
			txtVisitaPlanejada.setText("Sim");
		}
		else
		{
			txtVisitaPlanejada.setText("Não");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}

	public void carregarListeners()
	{
		txtQtdExpositores.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View view, boolean hasFocus)
			{
				String str = txtQtdExpositores.getText().toString();
				// Runs when focus is gained and when it is lost. Empty text stores null, and "3"
				// stores 3.
				Integer valor = (!Primitives.IsNullOrEmpty(str)) ? Integer.valueOf(str) : null;
				ActPesquisa.getObjetoPesquisa().setQuantidadeExpositores(valor);
				ActPesquisa.saveUpdate();
			}
		});

		chkVendaNaVisita.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				ActPesquisa.getObjetoPesquisa().setVendaNaVisita(isChecked);
				ActPesquisa.saveUpdate();
			}
		});
	}

	/**
	 * Unlike the focus listener, which stores null, this stores 0 for an empty count field when
	 * the survey is saved.
	 */
	public void atualizarObjeto()
	{
		Pesquisa pesquisaObj = ActPesquisa.getObjetoPesquisa();
		if(Primitives.IsNullOrEmpty(txtQtdExpositores.getText().toString()))
			pesquisaObj.setQuantidadeExpositores(0);
		else
			pesquisaObj.setQuantidadeExpositores(Integer.valueOf(txtQtdExpositores.getText().toString()));

		pesquisaObj.setVendaNaVisita(chkVendaNaVisita.isChecked());
	}
}
