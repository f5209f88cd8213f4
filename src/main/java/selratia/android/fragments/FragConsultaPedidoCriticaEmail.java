/*
 * Shows the critique text of an e-mail document in one text view, under the tab label "Críticas
 * E-mail". onViewCreated binds the view before onStart uses it. onStart reads the e-mail type and
 * document number from the launching intent, loads the text for the current user through
 * EmailsQueue, and displays it.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import selratia.android.App;
import selratia.android.BLL.EmailsQueue;
import selratia.android.R;
import selratia.android.utilities.FragAba;

public class FragConsultaPedidoCriticaEmail extends FragAba {

	public TextView txtCriticaEmail;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.consulta_pedido_criticas_email, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		txtCriticaEmail = v.findViewById(R.id.txtCriticaEmail);
	}

	@Override
	public void onStart() {
		super.onStart();
		String tipoEmail = getActivity().getIntent().getStringExtra("vTipoEmail");
		// A missing extra gives document number 0, which is still passed to the loader.
		Long numDocumento = getActivity().getIntent().getLongExtra("vNumDocumento", 0);

		String descricao = "";
		// Any failure shows a fixed error message instead of the text. Dispose runs even if the
		// load throws.
		try {
			EmailsQueue queue = new EmailsQueue();
			try {
				descricao = queue.LoadCriticaDocumento(App.getUsuario().getId(), numDocumento, tipoEmail);
			} finally {
				queue.Dispose();
			}
			// The text view is filled only after the queue has been disposed without error.
			txtCriticaEmail.setText(descricao);
		} catch (Exception e) {
			txtCriticaEmail.setText("Erro ao carregar crítica do e-mail.");
		}
	}

	@Override
	public String getTabName() {
		return "Críticas E-mail";
	}
}
