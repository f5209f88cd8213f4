/*
 * Shows the order's observation text and delivery observation text in two EditTexts, turning each
 * "Þ" into a line break. Either section is hidden when its configuration string equals "S". Views
 * are bound in onViewCreated and filled in onStart, so onStart needs the view to exist first.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.utilities.FragAba;

public class FragConsultaPedidoObservacoes extends FragAba {

	public EditText txtObs;
	public EditText txtObsEntrega;
	public LinearLayout LayoutObservacaoEntrega;
	public LinearLayout LayoutObservacaoPedido;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.consulta_pedido_tab, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.txtObs = view.findViewById(R.id.txtconsultapedobservacao);
		this.txtObsEntrega = view.findViewById(R.id.txtconsultapedobservacaoentrega);
		LayoutObservacaoEntrega = view.findViewById(R.id.LayoutObservacaoEntrega);
		LayoutObservacaoPedido = view.findViewById(R.id.LayoutObservacaoPedido);
	}

	@Override
	public void onStart() {
		super.onStart();

		// "Þ" is treated as the stored line separator, so a value of "A", "Þ", "B" shows as two
		// lines. A null value leaves the field untouched.
		if (App.getPedidoDetalhes().getObservacao() != null)
			txtObs.setText(App.getPedidoDetalhes().getObservacao().replace("Þ", "\n"));

		if (App.getPedidoDetalhes().getObservacaoEntrega() != null)
			txtObsEntrega.setText(App.getPedidoDetalhes().getObservacaoEntrega().replace("Þ", "\n"));

		// Verificar se é necessário ocultar os campos Observações Entrega e
		// Observações Pedido

		final boolean FLAG_OCULTAR_OBSERVACOES_ENTREGA = Configuracoes.ObterConfiguracaoString(
				OrigemConfiguracoes.SelraTia, "OCULTAR_OBSERVACOES_ENTREGA", "N").equals("S");

		// Only an exact "S" hides a section; the default is "N", and any other value, lowercase
		// "s" included, keeps it shown.
		final boolean FLAG_OCULTAR_OBSERVACOES_PEDIDOS = Configuracoes.ObterConfiguracaoString(
				OrigemConfiguracoes.SelraTia, "OCULTAR_OBSERVACOES_PEDIDOS", "N").equals("S");

		// Visibility is only ever set to GONE here and never back to VISIBLE, so a hidden section
		// stays hidden for the life of that view.
		if (FLAG_OCULTAR_OBSERVACOES_ENTREGA)
			LayoutObservacaoEntrega.setVisibility(View.GONE);

		if (FLAG_OCULTAR_OBSERVACOES_PEDIDOS)
			LayoutObservacaoPedido.setVisibility(View.GONE);

	}

	@Override
	public String getTabName() {
		return "Observações";
	}

}
