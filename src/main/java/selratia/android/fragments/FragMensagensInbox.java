/*
 * Shows an inbox list of Mensagem rows loaded in the background through the Mensagens business
 * class. It adds more pages as the user scrolls to the bottom, using the code of the last loaded
 * message as a cursor. Checkboxes record chosen rows in listMensagens, keyed by message code, and
 * the options menu deletes them, selects all, or marks messages as read. Tapping a subject opens
 * ActMensagensDetalhes with request code 3. The returned message then updates its row's status,
 * reading time, or presence. Each async task dismisses its own progress dialog and then reloads or
 * refreshes the adapter on the UI thread.
 */
package selratia.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Mensagens;
import selratia.android.Entity.Mensagem;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.R;
import selratia.android.activities.ActMensagensDetalhes;
import selratia.android.interfaces.ITabConfig;
import selratia.android.interfaces.OnCarregarTodasTerminou;

public class FragMensagensInbox extends Fragment implements ITabConfig, AbsListView.OnScrollListener, OnCarregarTodasTerminou {

    /**
     * Position of the row last opened. It is read when the detail activity returns, reset to 0
     * after a deletion, and reset to 0 when a reload leaves it beyond the list size.
     */
    public int selectedMsg;
    /**
     * Selected messages keyed by code. The checkbox listener and selecionarTodas fill it, each
     * full load clears it, and getSelectedItens reads it.
     */
    public HashMap<Long, Mensagem> listMensagens = new HashMap<>();
    public ListView listViewMsgInbox;
    public TextView txtEmptyMsgInbox;
    /**
     * Result of the last full load, extended in place by each page that CarregarMaisMensagens
     * appends.
     */
    public List<Mensagem> oListMensagens;
    public MensagemAdapter adapterMensagem;

    /**
     * Paging cursor passed to ListarMaisMensagens. It holds the code of the last message of the
     * most recent load or page.
     */
    public long COD_ULTIMA_MENSAGEM = 0;
    /**
     * Stays false until the first full load finishes, so onScroll does not request a page before a
     * cursor exists.
     */
    public boolean PRIMEIRO_CARREGAMENTO = false;
    /**
     * Set when a page request starts and cleared when it finishes, so only one page load runs at a
     * time.
     */
    public boolean carregandoMais = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mensagens_inbox, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with an empty list and must exist before setAdapter and before the
        // first load's onPostExecute refills it.
        adapterMensagem = new MensagemAdapter(getActivity(), R.layout.mensagens_inbox_row, new ArrayList<Mensagem>());

        this.listViewMsgInbox = (ListView) view.findViewById(R.id.listViewMsgInbox);
        this.txtEmptyMsgInbox = (TextView)view.findViewById(R.id.txtEmptyMsgInbox);

        // onScroll below uses scroll events to trigger paging.
        this.listViewMsgInbox.setOnScrollListener(this);
        this.listViewMsgInbox.setAdapter(adapterMensagem);
        // First full load. selectedMsg is 0 on a new fragment, so the list scrolls to the top.
        CarregarMensagens(selectedMsg);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when a subject is tapped in getView.
        if(requestCode == 3){

            // With an empty adapter, getItem(selectedMsg) would have no row to update. So the list
            // is reloaded first and the result is applied only in onPostExecute, and the return
            // stops it being applied twice.
            if(adapterMensagem == null || adapterMensagem.getCount() == 0) {
                try{
                    new AsyncTaskCarregaMensagens(getActivity(), listViewMsgInbox, selectedMsg, null) {
                        @Override
                        public void onPostExecute(List<Mensagem> mensagens) {
                            super.onPostExecute(mensagens);
                            atualizarMensagensPosLeitura(resultCode, data);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }catch (Exception e){

                }
            }

            // Rows are present, so the returned message is applied directly.
            atualizarMensagensPosLeitura(resultCode, data);
        }

    }

    /**
     * Result 0 keeps the row: when the returned status is not "1", that status and the reading
     * time are saved. Result 1 removes the row: status "1" is deleted through ExcluirMensagemLida,
     * any other status is first saved as "4". For example, a returned status "2" with result 1
     * calls AlteraStatusMensagem(code, "4") and then removes the row.
     */
    public void atualizarMensagensPosLeitura(int resultCode, Intent data){
        if(data != null && data.getExtras() != null && data.getExtras().containsKey("mensagem")){


            Mensagens mensagens = new Mensagens();
            // Same extra key that getView puts into the intent, so the detail activity returns the
            // message it received or a changed copy.
            Mensagem oMensagem = (Mensagem) data.getExtras().get("mensagem");
            if(resultCode == 0) {
                if (!oMensagem.getStatus().equals("1")) {
                    mensagens.AlteraStatusMensagem(oMensagem.getCodigo(), oMensagem.getStatus());
                    // Changes only the model; the icon is redrawn by notifyDataSetChanged below.
                    DefineStatusMessage(selectedMsg, oMensagem.getStatus());
                    adapterMensagem.getItem(selectedMsg).setTempoLeitura(oMensagem.getTempoLeitura());
                }
            } else if(resultCode == 1){
                if(oMensagem.getStatus().equals("1")){
                    mensagens.ExcluirMensagemLida(oMensagem.getCodigo());
                } else {
                    mensagens.AlteraStatusMensagem(oMensagem.getCodigo(), "4");
                    DefineStatusMessage(selectedMsg, "4");
                    adapterMensagem.getItem(selectedMsg).setTempoLeitura(oMensagem.getTempoLeitura());
                }
                // Removes by position without notifying, so selectedMsg must still point at the
                // opened row; the notify at the end redraws the list.
                adapterMensagem.remover(selectedMsg);
            }
            adapterMensagem.notifyDataSetChanged();
            mensagens.Dispose();
        }
        // Runs whether or not a message came back.
        App.setMensagem(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mensagens, menu);

        // Setting defaults to "N"; "S" hides the mark-as-read item.
        String BLOQ_MARCAR_MSG_COMO_LIDA = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQ_MARCAR_MSG_COMO_LIDA", "N");
        if(BLOQ_MARCAR_MSG_COMO_LIDA.equals("S")){
            menu.removeItem(R.id.menu_marcar_lida);
        }

        // Select-all stays visible only when this setting is something other than "N".
        String PERMITIR_SELECIONAR_TODAS_MENSAGENS = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "PERMITIR_SELECIONAR_TODAS_MENSAGENS", "N");
        if(PERMITIR_SELECIONAR_TODAS_MENSAGENS.equals("N")){
            menu.removeItem(R.id.menu_selecionar_todas);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
          case R.id.menu_excluir_msg:
            // Deletes the rows gathered by getSelectedItens, off the UI thread.
            new AsyncExluirMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
          case R.id.menu_selecionar_todas:
            if(adapterMensagem != null){
                selecionarTodas();
            }
            return true;
          case R.id.menu_marcar_lida:
            new AsyncMarcarMensagensComoLida().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void CarregarMensagens(int position) {
        new AsyncTaskCarregaMensagens(getActivity(), listViewMsgInbox, position, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public final void selecionarTodas(){
        // Reloads the full list with this fragment as the callback. The callback then runs after
        // the adapter is refilled, and the non-null callback also makes ListarMensagens receive
        // true as its second argument.
        new AsyncTaskCarregaMensagens(getActivity(), listViewMsgInbox, 0, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void OnCarregarTodasTerminou() {
        if(adapterMensagem != null){
            adapterMensagem.selecionarTodas();
        }
    }

    /**
     * Holds its own reference to the list given to the constructor. getItem, remover, add and the
     * checkbox listener use it, while getView and selecionarTodas read the inherited items.
     */
    public class MensagemAdapter extends ArrayAdapterMaxima<Mensagem> {

        public final List<Mensagem> list;

        public MensagemAdapter(Context context, int resource, List<Mensagem> objects) {
            super(context, resource, objects);
            this.list = objects;
        }

        @Override
        public Mensagem getItem(int position) {
            return this.list.get(position);
        }

        /**
         * Does not notify; callers call notifyDataSetChanged afterwards.
         */
        public void remover(int position){
            this.list.remove(position);
        }

        public void add(List<Mensagem> mensagens){
            list.addAll(mensagens);
            notifyDataSetChanged();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // Reuses a recycled row view when one is supplied and inflates one only otherwise.
            if (view == null) {
                LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflator.inflate(R.layout.mensagens_inbox_row, null);
            }

            final Mensagem oMensagem = items.get(position);

            CheckBox checkbox = view.findViewById(R.id.checkMsg);

            final TextView txtAssuntoMsg = view.findViewById(R.id.txtAssuntoMsg);
            txtAssuntoMsg.setText(oMensagem.getAssunto());
            DefineStatusMessage(view, oMensagem.getStatus());

            txtAssuntoMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Stores the row position so onActivityResult can find the row again.
                    selectedMsg = position;
                    Intent intent = new Intent(getActivity(), ActMensagensDetalhes.class);

                    intent.putExtra("mensagem", oMensagem);
                    startActivityForResult(intent, 3);
                }
            });

            // The listener and tag are set before setChecked at the end. Restoring the checked
            // state then updates this row's message and not the message a recycled view last
            // showed.
            checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag holds the row position set below.
                    int getPosition = (Integer) buttonView.getTag();
                    list.get(getPosition).setSelected(buttonView.isChecked());

                    // Rows with code 0 cannot be selected. Unchecking fires this listener once
                    // more with false, reaches this same branch, and stops there because the state
                    // no longer changes.
                    if (oMensagem.getCodigo() != 0) {
                        if (isChecked) {
                            if (listMensagens.get(oMensagem.getCodigo()) == null) {
                                listMensagens.put(oMensagem.getCodigo(), oMensagem);
                            }
                        } else {
                            listMensagens.remove(oMensagem.getCodigo());
                        }
                    } else {
                        buttonView.setChecked(false);
                    }
                }
            });
            checkbox.setTag(position);
            checkbox.setChecked(list.get(position).isSelected());

            return view;
        }

        /**
         * Returns only mapped messages with a non-zero code whose selected flag is still true, in
         * the map's key order.
         */
        public List<Mensagem> getSelectedItens(){
            List<Mensagem> mensagens = new ArrayList<>();
            for (long codigo : listMensagens.keySet()){
                if(listMensagens.get(codigo).getCodigo() != 0 && listMensagens.get(codigo).isSelected()){
                    mensagens.add(listMensagens.get(codigo));
                }
            }
            return mensagens;
        }

        /**
         * Marks every item with a non-zero code and records it in the map. The notify makes
         * getView restore each checkbox from isSelected.
         */
        public void selecionarTodas(){
            for (Mensagem mensagem : items){
                if(mensagem.getCodigo()!=0){
                    mensagem.setSelected(true);
                    listMensagens.put(mensagem.getCodigo(), mensagem);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public String getTabName() { return "Caixa de Entrada"; }

    /**
     * Used by getView to set a row's icon from its status string.
     */
    public void DefineStatusMessage(View viewMsgInbox, String status) {
        ImageView ic_status_mensagem = viewMsgInbox.findViewById(R.id.ic_status_mensagem);

        if (status.equals("0")) { // Nova Mensagem - Vermelha
            ic_status_mensagem.setImageResource(R.drawable.ic_vermelho);
        } else if (status.equals("1")) { // Mensagem lida - Verde
            ic_status_mensagem.setImageResource(R.drawable.ic_verde);
        }else { // Demais status - Amarela
            ic_status_mensagem.setImageResource(R.drawable.ic_amarelo);
        }
    }

    /**
     * Changes only the model status at that position; the screen refreshes on the next
     * notifyDataSetChanged.
     */
    public void DefineStatusMessage(int position, String status) {
        adapterMensagem.getItem(position).setStatus(status);
    }

    public class AsyncExluirMsg extends AsyncTask<Void, Void, Integer> {
        public ProgressDialog progressDialog;
        public boolean EXCLUIR_SOMENTE_LIDAS = false;
        public boolean impedirExclusao = false;

        @Override
        public void onPreExecute() {
            // The setting is read on the UI thread so doInBackground can test it.
            EXCLUIR_SOMENTE_LIDAS = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "EXCLUIR_SOMENTE_LIDAS", "N").equals("S");
            progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Aguarde...Excluindo mensagens");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
        @Override
        public Integer doInBackground(Void... voids) {
            int resultado = 0;

            Mensagens BLLMensagens = new Mensagens();
            List<Mensagem> oListMensagens = adapterMensagem.getSelectedItens();

            // When only read messages may be deleted, a single selected message with status "0"
            // blocks the whole deletion.
            if(EXCLUIR_SOMENTE_LIDAS) {
                for (Mensagem mensagem : oListMensagens) {
                    if(mensagem.getStatus().equals("0")) {
                        impedirExclusao = true;
                    }
                }
            }
            if(!impedirExclusao) {
                for (Mensagem mensagem : oListMensagens) {
                    // Statuses "1" and "2" use the read-message deletion and "0" the unread one.
                    // Any other status is still counted. For example, selected statuses "1" and
                    // "4" give one ExcluirMensagemLida call and a result of 2.
                    if(mensagem.getStatus().equals("1") || mensagem.getStatus().equals("2")) {
                        BLLMensagens.ExcluirMensagemLida(mensagem.getCodigo());
                    } else if(mensagem.getStatus().equals("0")) {
                        BLLMensagens.ExcluirMensagemNaoLida(mensagem.getCodigo());
                    }

                    resultado++;
                }
            }
            BLLMensagens.Dispose();
            return resultado;
        }

        @Override
        public void onPostExecute(Integer aBoolean) {
            super.onPostExecute(aBoolean);

            progressDialog.dismiss();
            selectedMsg = 0;
            // A positive count reloads from position 0. Otherwise, the dialog explains a blocked
            // deletion, and a plain toast covers an empty selection.
            if(aBoolean > 0){
                CarregarMensagens(selectedMsg);
                Toast.makeText(getActivity(), "Mensagens excluídas com sucesso.", Toast.LENGTH_SHORT).show();
            } else {

                if(impedirExclusao && EXCLUIR_SOMENTE_LIDAS){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setTitle("Atenção");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(getResources().getString(R.string.alerta_exlusao_mensagens_nao_lidas));
                    builder.setNeutralButton("OK", null);
                    builder.show();
                } else {
                    Toast.makeText(getActivity(), "Nenhuma mensagem a serem excluída", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Full reload. It replaces the adapter contents and clears selections, and can notify a
     * callback once done.
     */
    public class AsyncTaskCarregaMensagens extends AsyncTask<Object, Boolean, List<Mensagem>> {

        public Context context;
        public ListView listaMensagens;
        public int position;
        public ProgressDialog progressDialog;

        /**
         * Non-null only on the select-all path.
         */
        public OnCarregarTodasTerminou onCarregarTodasTerminou;

        public AsyncTaskCarregaMensagens(Context context, ListView listaMensagens, int position, OnCarregarTodasTerminou onCarregarTodasTerminou) {
            this.context = context;
            this.listaMensagens = listaMensagens;
            this.position = position;
            this.onCarregarTodasTerminou = onCarregarTodasTerminou;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getResources().getString(R.string.pleasewait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public List<Mensagem> doInBackground(Object... objects) {

            Mensagens BLLMensagens = new Mensagens();
            // Also stores the result in the fragment field that paging extends later.
            oListMensagens = BLLMensagens.ListarMensagens(true, onCarregarTodasTerminou != null);
            BLLMensagens.Dispose();

            return oListMensagens;
        }

        @Override
        public void onPostExecute(List<Mensagem> mensagens) {
            super.onPostExecute(mensagens);

            progressDialog.dismiss();
            listaMensagens.clearChoices();
            listaMensagens.requestLayout();

            // Keeps the opened-row index inside the new list; for example, selectedMsg 7 with 5
            // rows becomes 0.
            if (selectedMsg >= oListMensagens.size()) {
                selectedMsg = 0;
            }

            // Selections are dropped because the rows they referred to are replaced.
            listMensagens.clear();
            adapterMensagem.clear();
            adapterMensagem.cleanAndAddAll(oListMensagens);
            // Scrolls to the position given to the constructor.
            listaMensagens.setSelection(position);

	        if (oListMensagens.isEmpty()) {
             listViewMsgInbox.setVisibility(View.GONE);
            } else {
             listViewMsgInbox.setVisibility(View.VISIBLE);
            }			

            adapterMensagem.notifyDataSetChanged();

            // Sets the paging cursor to the code of the last loaded message.
            if (oListMensagens != null && oListMensagens.size() > 0) {
                COD_ULTIMA_MENSAGEM = oListMensagens.get(oListMensagens.size() - 1).getCodigo();
            }
            // Allows onScroll to request pages from now on.
            PRIMEIRO_CARREGAMENTO = true;

            // Runs after the adapter is refilled, so selecionarTodas sees the new items.
            if(onCarregarTodasTerminou != null){
                onCarregarTodasTerminou.OnCarregarTodasTerminou();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is visible; for example, first 10, visible 5 and total 15 gives
        // 15 >= 15. Both flags stop it before the first load and while a page is already loading.
        if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && PRIMEIRO_CARREGAMENTO && !carregandoMais) {
            carregandoMais = true;
            new CarregarMaisMensagens().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public class CarregarMaisMensagens extends AsyncTask<Void, Void, List<Mensagem>>{

        @Override
        public List<Mensagem> doInBackground(Void... voids) {
            Mensagens BLLMensagens = new Mensagens();
            List<Mensagem> listMensagem = BLLMensagens.ListarMaisMensagens(COD_ULTIMA_MENSAGEM);
            BLLMensagens.Dispose();

            return listMensagem;
        }

        @Override
        public void onPostExecute(List<Mensagem> mensagens) {
            super.onPostExecute(mensagens);
            // Cleared even when nothing comes back, so the next scroll to the bottom can try
            // again.
            carregandoMais = false;

            if(mensagens != null && mensagens.size() > 0){
                // New rows go to both lists, the adapter notifies, and the cursor moves to the
                // last new code.
                oListMensagens.addAll(mensagens);
                adapterMensagem.add(mensagens);
                COD_ULTIMA_MENSAGEM = mensagens.get(mensagens.size()-1).getCodigo();
            }
        }
    }

    //Marcar como lida
    public class AsyncMarcarMensagensComoLida extends AsyncTask<Void, Void, Boolean>{
        public Mensagens oMensagensBLL;
        public ProgressDialog progressDialog;
        @Override
        public void onPreExecute() {
            // Created on the UI thread and disposed in doInBackground, so each task instance uses
            // it once.
            this.oMensagensBLL = new Mensagens();
            this.progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage("Aguarde...Lendo Mensagens");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.show();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Passes status codes "0" and "2"; the returned flag only picks the toast text.
            boolean atualizadas = this.oMensagensBLL.MarcarMensagensComoLidas("0", "2");
            this.oMensagensBLL.Dispose();

            return atualizadas;
        }

        @Override
        public void onPostExecute(Boolean atualizadas) {
            super.onPostExecute(atualizadas);
            progressDialog.dismiss();

            if(atualizadas){
                Toast.makeText(getContext(), "Mensagens atualizadas", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Mensagens não atualizadas", Toast.LENGTH_SHORT).show();
            }

            // Reloads from the top whatever the outcome, so the icons show the stored statuses.
            CarregarMensagens(0);
        }
    }
}
