/*
 * Lists the user's messages and opens each one in the detail screen with request code 3. It then
 * stores the status change or deletion that screen reports. Loading runs on a background thread
 * that fills the shared list field and then refreshes the adapter on the UI thread. A menu action
 * marks every message with status "0" as status "2" and reloads. Status codes also choose the row
 * icon colour.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.BLL.Mensagens;
import selratia.android.Entity.Mensagem;

public class ActMensagensInbox extends ListActivity {
	
	private MensagemAdapter adapterMensagem;
	/**
	 * Replaced by each background load and read later by the mark-all action; it stays null until
	 * the first load has assigned it.
	 */
	List<Mensagem> oListMensagens;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        
        setContentView(R.layout.mensagens_inbox);

        adapterMensagem = new MensagemAdapter(this, R.layout.mensagens_inbox_row, new ArrayList<Mensagem>());
        setListAdapter(adapterMensagem);
        
        // A progress dialog stays up until the background load posts its results back.
        CarregarMensagens();
	}

	/* ===========================================================
	 * Tratamento de retorno das activities abertas
	 * ===========================================================
	 */
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 3 is the one the row click listener uses to open the detail screen.
		case 3:
			if (data != null && data.getExtras() != null && data.getExtras().containsKey("mensagem")) {
				Mensagens oMensagensBLL = new Mensagens();
				Mensagem oMensagem = (Mensagem) data.getExtras().get("mensagem");
				// On a plain return, any status other than "1" is written back. For example, an
				// unread "0" message comes back as "2" and is stored as read. A message already at
				// "1" causes no database write or reload.
				if (resultCode == 0) {
					if (!oMensagem.getStatus().equals("1")) {
						oMensagensBLL.AlteraStatusMensagem(oMensagem.getCodigo(), oMensagem.getStatus());
						CarregarMensagens();
					}
				} else if (resultCode == 1) {
					// On delete, status "1" messages are removed outright, and any other status is
					// set to "3" instead.
					if (oMensagem.getStatus().equals("1")) {
						oMensagensBLL.ExcluirMensagem(oMensagem.getCodigo());
					} else {
						oMensagensBLL.AlteraStatusMensagem(oMensagem.getCodigo(), "3");
					}
					CarregarMensagens(); 
				}
				oMensagensBLL.Dispose();
			}
			break;
		}
        
        // Cleared after every result, whatever the request code, result code or extras.
        App.setMensagem(null);
	}
	
    /* ===========================================================
     * Criação do Menu
     * ===========================================================
     */
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mensagens, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()) {
		case R.id.mark_all_read:
			MarcarMensagensComoLida();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void MarcarMensagensComoLida() {
		App.ProgressDialogShow(this, Html.fromHtml("<b>Aguarde...</b><br>Atualizando status das mensagens...</br>"));
		
		// Because the menu callback is already on the UI thread, runOnUiThread runs this block at
		// once on that same thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Mensagens oMensagensBLL = new Mensagens();
				int cont = 0;
				// Only status "0" entries are updated. For example, statuses 0, 1 and 0 give two
				// updates and the toast "2 mensagens atualizadas".
				for (int i = 0; i < oListMensagens.size(); i++) {
					if (oListMensagens.get(i).getStatus().equals("0")) {
						oMensagensBLL.AlteraStatusMensagem(oListMensagens.get(i).getCodigo(), "2");
						cont++;
					}
				}
				oMensagensBLL.Dispose();
				
				App.ProgressDialogDimiss(ActMensagensInbox.this);

				// A reload happens only when something changed; otherwise the user just gets a
				// notice.
				if (cont > 0) {
					CarregarMensagens();
					Toast.makeText(ActMensagensInbox.this, cont + " mensagens atualizadas", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ActMensagensInbox.this, "Nenhuma mensagem a ser atualizada", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/* ===========================================================
	 * Carregas as informacoes de mensagens
	 * ===========================================================
	 */
	
	private void CarregarMensagens() {
		App.ProgressDialogShow(this, getString(R.string.pleasewait));
		new Thread() {
            public void run() {
                // The query runs off the UI thread, and the adapter and dialog are touched only
                // inside the posted Runnable.
                Mensagens oMensagensBLL = new Mensagens();
                oListMensagens = oMensagensBLL.ListarMensagens(true);
                oMensagensBLL.Dispose();
                ActMensagensInbox.this.runOnUiThread(new Runnable() {
                    public void run() {
                    	adapterMensagem.cleanAndAddAll(oListMensagens);
                        App.ProgressDialogDimiss(ActMensagensInbox.this);
                		// Scrolls back to the top after each reload.
                		getListView().setSelection(0);
                    }
                });
            }
		}.start();
	}

	/* ===========================================================
	 * Eventos da lista de mensagens
	 * ===========================================================
	 */
	
	private class MensagemAdapter extends ArrayAdapterMaxima<Mensagem> {

		public MensagemAdapter(Context context, int textViewResourceId, List<Mensagem> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only inflated when none is given.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.mensagens_inbox_row, null);
			}

			final Mensagem oMensagem = items.get(position);
			TextView txtMensagem = (TextView) convertView.findViewById(R.id.txtMensagem);
			txtMensagem.setText(oMensagem.getAssunto());
			
			DefineStatusMessage(convertView, oMensagem.getStatus());

			// The listener is set again on every bind, so a recycled row opens the message now at
			// its position, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ActMensagensInbox.this, ActMensagensDetalhes.class);
					intent.putExtra("mensagem", oMensagem);
					startActivityForResult(intent, 3);
				}
			});

			return convertView;
		}
	}

	/**
	 * Status "0" shows red and "1" shows green. Any other value, such as "2" or "3", shows yellow.
	 */
	public void DefineStatusMessage(View convertView, String status) {
		ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
		if (status.equals("0")) {
			imgStatus.setImageResource(R.drawable.ic_vermelho);
		} else if (status.equals("1")) {
			imgStatus.setImageResource(R.drawable.ic_verde);
		} else {
			imgStatus.setImageResource(R.drawable.ic_amarelo);
		}
	}

    /* ===========================================================
     * Salva as informações passadas de outras Activities
     * ===========================================================
     */

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        // Shared App data is written before super saves the view state.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
	}
}
