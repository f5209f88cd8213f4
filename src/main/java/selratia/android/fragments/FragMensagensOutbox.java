/*
 * Shows the user's sent messages as a list and lets the user open one, delete it from the detail
 * screen, or start a new message or e-mail. onStart builds an empty adapter and calls
 * CarregarRecados, which reads the messages on a worker thread and hands them to the adapter on
 * the UI thread while a progress dialog is shown. Row clicks start the detail screen with request
 * code 3, and the menu starts the new-message screens with request code 4. onActivityResult uses
 * these codes either to drop one row and delete its message or to reload the whole list.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Recados;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Recado;
import selratia.android.R;
import selratia.android.activities.ActMensagensDetalhes;
import selratia.android.activities.ActMensagensNovoEmail;
import selratia.android.activities.ActMensagensNovoRecado;
import selratia.android.interfaces.ITabConfig;

public class FragMensagensOutbox extends ListFragment implements ITabConfig {

    /**
     * Replaced with a fresh, empty adapter on every onStart before the reload, so rows never carry
     * over from an earlier start; CarregarRecados and onActivityResult both work on whatever
     * adapter is current.
     */
    public RecadoAdapter adapterRecado;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mensagens_outbox, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        adapterRecado = new RecadoAdapter(getActivity(), R.layout.mensagens_outbox_row, new ArrayList<>());
        setListAdapter(adapterRecado);

        CarregarRecados();

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the new message and new e-mail entries would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 comes back from the detail screen opened by a row, and 4 from the new
        // message or e-mail screens opened by the menu.
        switch (requestCode) {
            case 3:
                // A result that carries no "recado" extra is ignored, because without it there is
                // no code to match against the rows.
                if (data == null || data.getExtras() == null || !data.getExtras().containsKey("recado")) {
                    return;
                }

                Recado oRecado = (Recado) data.getExtras().get("recado");
                switch (resultCode) {
                    case 1: // Excluir recado
                        // The row is found by its code rather than by the returned object; only
                        // the first match is removed and the loop stops there, so removing during
                        // iteration skips nothing.
                        for (int i = 0; i < adapterRecado.getCount(); i++) {
                            if (adapterRecado.getItem(i).getCodigo() == oRecado.getCodigo()) {
                                adapterRecado.remove(adapterRecado.getItem(i));
                                break;
                            }
                        }

                        // The list row goes first, then the stored message is deleted through a
                        // Recados instance that is disposed right after use.
                        Recados recados = new Recados(App.getUsuario());
                        recados.ExcluirRecado(oRecado.getCodigo());
                        recados.Dispose();

                        adapterRecado.notifyDataSetChanged();
                        break;
                }
                break;
            case 4: // Novo recado ou e-mail
                switch (resultCode) {
                    // -1 is Activity.RESULT_OK: a cancelled new message leaves the list as it is,
                    // while a sent one triggers a full reload so that it appears.
                    case -1:
                        CarregarRecados();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mensagens_recado, menu);
        // With the REMOVER_NOVO_EMAIL setting on (read with false as its default), the e-mail
        // entry is taken out of the inflated menu and only the new-message entry remains.
        if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "REMOVER_NOVO_EMAIL", false)) {
            menu.removeItem(R.id.intent_action_new_email);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;

        switch (item.getItemId()) {
            case R.id.intent_action_new_email:
                // Each entry checks the user's access with its own pair of arguments before
                // opening a screen; without access an info dialog is shown and false is returned,
                // so the selection counts as not handled.
                if(App.getUsuario().CheckIfAccessIsGranted(700, 3)) {
                    i = new Intent(getActivity(), ActMensagensNovoEmail.class);
                    i.putExtra("OnlyContactsWithEmail", true);
                    startActivityForResult(i, 4);
                    return true;
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(android.R.drawable.ic_dialog_info);

                    builder.setTitle("Alerta");
                    builder.setMessage("Você não possui acesso a enviar e-mails");
                    builder.setCancelable(true);
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                    return false;
                }
            case R.id.intent_action_new_recado:
                if(App.getUsuario().CheckIfAccessIsGranted(700, 2)) {
                    i = new Intent(getActivity(), ActMensagensNovoRecado.class);
                    startActivityForResult(i, 4);
                    return true;
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_circulo_info));

                    builder.setTitle("Alerta");
                    builder.setMessage("Você não possui acesso a enviar recados");
                    builder.setCancelable(true);
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                    return false;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void CarregarRecados() {
        // The activity is captured before the thread starts, so the progress dialog can still be
        // closed on it if the fragment has been detached by the time loading finishes.
        final Activity oActivity = getActivity();
        App.ProgressDialogShow(oActivity, oActivity.getString(R.string.pleasewait));

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread so the read does not block the UI; only the adapter
                // update and the dialog dismissal are posted back to the UI thread.
                Recados recados = new Recados(App.getUsuario());
                final List<Recado> oListRecados = recados.ListarRecados();
                recados.Dispose();

                // When the fragment is detached, the loaded list is discarded and only the dialog
                // opened at the start is dismissed.
                if (FragMensagensOutbox.this.getActivity() == null) {
                    oActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            App.ProgressDialogDismiss(oActivity);
                        }
                    });
                    return;
                }

                (FragMensagensOutbox.this.getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapterRecado.cleanAndAddAll(oListRecados);
                        App.ProgressDialogDismiss(FragMensagensOutbox.this.getActivity());

                        try {
                            // Scrolls back to the first row after a reload; any exception, such as
                            // getListView finding no content view, is swallowed so the update
                            // still completes.
                            FragMensagensOutbox.this.getListView().setSelection(0);
                        } catch (Exception e) {
                            // Não faz nada
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Row adapter for sent messages; each row shows recipients, subject, body and a status icon.
     */
    public class RecadoAdapter extends ArrayAdapterMaxima<Recado> {

        public RecadoAdapter(Context context, int textViewResourceId, List<Recado> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused as it is; a new one is inflated only when the list has none
            // to give.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.mensagens_outbox_row, null);
            }

            final Recado oRecado = items.get(position);

            TextView txtDestinatario = (TextView)v.findViewById(R.id.txtDestinatario);
            TextView txtAssunto = (TextView)v.findViewById(R.id.txtAssunto);
            TextView txtMensagem = (TextView)v.findViewById(R.id.txtMensagem);

            txtDestinatario.setText(oRecado.getDestinatariosFormat(1));
            txtAssunto.setText(oRecado.getAssunto());
            txtMensagem.setText(oRecado.getMensagem());

            // Every branch of DefineStatusRecado sets an image, so a recycled row never keeps the
            // previous message's icon.
            DefineStatusRecado(v, oRecado.getStatus());

            // The listener is set again on each bind so that a recycled row opens the message it
            // now shows, not the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ActMensagensDetalhes.class);
                    i.putExtra("recado", oRecado);
                    // Request code 3 routes the detail screen's result to the delete branch of
                    // onActivityResult.
                    startActivityForResult(i, 3);
                }
            });

            return v;
        }
    }

    /**
     * Maps the status code to the row's icon: "1" and any unrecognised code share one icon, while
     * "2" and "3" each have their own.
     */
    public void DefineStatusRecado(View v, String status) {
        ImageView imgStatus = (ImageView)v.findViewById(R.id.imgStatus);

        switch (status) {
            case "1":
                imgStatus.setImageResource(R.drawable.ic_amarelo);
                break;
            case "2":
                imgStatus.setImageResource(R.drawable.ic_verde);
                break;
            case "3":
                imgStatus.setImageResource(R.drawable.ic_vermelho);
                break;
            default:
                imgStatus.setImageResource(R.drawable.ic_amarelo);
        }
    }

    @Override
    public String getTabName() {
        return "Caixa de Saída";
    }
}
