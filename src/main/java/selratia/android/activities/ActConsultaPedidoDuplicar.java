/*
 * Screen that either copies a stored order or budget to a chosen client or moves it to another
 * client. onCreate reads the document number, type, history flag and swap flag from the intent and
 * starts CarregarPedido, which loads the document off the UI thread and then builds the form:
 * order details, a destination-client tag that defaults to the order's own client, and two "keep"
 * checkboxes. Confirming runs client, route and device-block checks on the UI thread, copies the
 * choices into the activity fields and starts DuplicarPedido. DuplicarPedido checks GPS, check-in
 * and client blocks, builds the new order, and then either opens it for editing or saves it and
 * deletes the source. The GPS settings screen and the client picker report back through
 * onActivityResult with request codes 50 and 100.
 */
package selratia.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Events.DuplicarPedidoEvent;
import selratia.android.BLL.Events.DuplicarPedidoEventListener;
import selratia.android.BLL.Events.DuplicarPedidoEventType;
import selratia.android.BLL.GeoLocations;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ItemGenerico;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.User;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.Search;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.GeneralValidationException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.R;
import selratia.android.enums.FiltroGenericoEnum;
import selratia.android.utilities.CheckInOut;
import selratia.android.utilities.MasterActivity;

public class ActConsultaPedidoDuplicar  extends MasterActivity {

    // Indica se a validação do bloqueio do cliente será utilizada ao confeccionar o pedido
    public boolean vBloqConfecPedClienteBloq = false;
    /**
     * Bit flags of confirmations already given, passed to DuplicarPedido as its fifth value; bit 1
     * means the GPS step counts as satisfied.
     */
    public int vCurrentConfirm = 0;

    // Cliente para onde o pedido será duplicado
    public Cliente oClienteDestino;

    //Indica se deve manter as condições comerciais do pedido original
    public boolean vManterCondicoesComerciais = false;

    // Indica se deve manter as quantidades informadas no pedido original
    public boolean vManterQuantidades = false;

    // Indica o pedido que está sendo duplicado
    public Pedido oPedidoSelecionado;

    /**
     * Assigned only when CarregarDadosNaTela builds the layout, so the client-picker result
     * handling depends on that screen having been built first.
     */
    public TagsEditText tagSelecionarCliente;
    /**
     * Destination client currently chosen in the tag; null means none, and the confirm button then
     * refuses to continue.
     */
    public ItemGenerico mItemGenericoCliente;

    // Indica se deve bloquear o uso de dados de GPS
    public boolean bloqueiaUsoGPS;

    /** Informa se GPS deve estar ligado para ser utilizado o checkin checkout */
    public boolean GpsRequired = false;

    /**
     * True moves the order to another client (the new order is saved and the source deleted);
     * false only copies it and opens the copy for editing.
     */
    public boolean oTrocarCliente;

    /**
     * Processing mode given to an order that has no configuration: 'T' for normal or broker, 'R'
     * for counter reservation, as chosen in escolherModoProcessamento.
     */
    public char tipoProcessamento = 'T';

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved instance data is restored right after the superclass call so the configuration
        // reads below already see it.
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);

        // The setting is stored as text, so only the exact value "S" turns on the check against
        // blocked destination clients in the confirm button.
        vBloqConfecPedClienteBloq = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,"BLOQUEAR_CONFECCAO_PEDIDO_CLIENTE_BLOQ","N").equals("S");
        // Read by the first check in DuplicarPedido, which asks the user to enable GPS when this
        // is on.
        GpsRequired = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"GPS_IS_REQUIRED_CONFEC_PEDIDO",Boolean.FALSE);

        // When true, DuplicarPedido skips the GPS-required check entirely.
        bloqueiaUsoGPS = App.bloqueiaDadosGPS();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Long vNumDoc = extras.getLong("NUMDOC");
            String vTipoDoc = extras.getString("TIPODOC");
            // Only the value "S" selects the swap flow; any other value means a plain copy.
            oTrocarCliente = extras.getString("TROCAR_CLIENTE").equals("S");
            Boolean vIsUsandoPedidoHist = extras.getBoolean("CARGADOHISTORICO", false);
            // CarregarPedido reads these four values by position (number, type, history flag, swap
            // flag), so their order here must match its casts.
            new CarregarPedido().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vNumDoc, vTipoDoc, vIsUsandoPedidoHist,oTrocarCliente);
        }
        else {
            //Operação inválida. Finalize esta atividade
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retorno da tela de configuração do GPS
        if (requestCode == 50) {
            // Runs whatever the result code is, because the user may come back from settings
            // without enabling GPS; the restarted task then checks GPS again and asks once more if
            // it is still off.
            ContinuarProcessoAposLigarGps();
        }

        // Retorno da seleção de cliente
        if (resultCode == RESULT_OK && requestCode == 100) {
            // The picker returns its choices under "RESULTADO"; it is opened in single-selection
            // mode, so only the first item is used, and an empty list keeps the current
            // destination.
            List<ItemGenerico> selecionados = data.getParcelableArrayListExtra("RESULTADO");
            if (selecionados.size() > 0) {
                tagSelecionarCliente.setTags(selecionados.get(0).getDescricao());
                mItemGenericoCliente = selecionados.get(0);
            }
        }
    }

    /** Evento disparado ao salvar o estado da atividade atual (rotacionando ou pressionando Home) */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with the restoreInstanceData call in onCreate so shared application state survives
        // rotation or the process being sent to the background.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    /** Continua o process de Início do pedido após habilitar ou não o GPS **/
    public void ContinuarProcessoAposLigarGps(){
        if (App.isGPSAvailable()) {
            // Example: vCurrentConfirm 0 with GPS now on becomes 0 | 1 = 1, so the GPS test in
            // DuplicarPedido passes; with GPS still off the bit stays clear and the prompt appears
            // again.
            vCurrentConfirm |= 1;
        }

        // Relies on the confirm dialog having already copied the order, destination client and
        // keep flags into the activity fields before the GPS prompt was shown.
        new DuplicarPedido().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,oPedidoSelecionado, oClienteDestino,vManterCondicoesComerciais,vManterQuantidades,vCurrentConfirm,oTrocarCliente);
    }

    /** Classe responsável por gerar novo pedido */
    public class DuplicarPedido extends AsyncTask<Object, String, Boolean> {
        /**
         * New order built in doInBackground and handed to App or saved in onPostExecute.
         */
        public Pedido oPedidoNovo;

        // Indica o pedido de origem
        public Pedido oPedido;

        // Armazena a exceção ocorrida
        public Throwable vException;

        // Informa a mensagem de cancelamento para o usuário
        public String vMensagemCancelamento;

        // Motivo do Cancelamento do pedido
        public int vMotivoCancelamentoPedido;

        // Listener para o evento de duplicação de pedido
        public DuplicarPedidoEventListener oListenerDuplicarPedido;

        // Progress bar
        public ProgressDialog oProgressDialog;

        // Confirmações
        public int vCurrentConfimacoes = 0;


        /** Executa na UI thread, antes de doInBackground() */
        @Override
        public void onPreExecute () {
            // Not cancelable, so the user cannot leave while the background work runs; it is
            // closed by doProgressDialogFinalization in whichever final callback runs.
            oProgressDialog = new ProgressDialog(ActConsultaPedidoDuplicar.this);
            oProgressDialog.setMessage("Iniciando duplicação do pedido.\r\nAguarde...");
            oProgressDialog.setCancelable(false);
            oProgressDialog.setIndeterminate(true);
            oProgressDialog.show();
        }

        @Override
        public Boolean doInBackground(Object... parametro) {
            // One-element array so the anonymous listener below can overwrite the result, which a
            // plain local variable captured by it could not allow.
            final Boolean[] vRetVal = new Boolean[] { Boolean.FALSE };
            Pedidos pedidos = null;
            try {
                oListenerDuplicarPedido = new DuplicarPedidoEventListener() {
                    @Override
                    public void DuplicarPedidoOccurred(DuplicarPedidoEvent event) {
                        // Only the error whose text equals the RCA limit resource string aborts
                        // the task; every other event just updates the progress text.
                        if(event.getTipo() == DuplicarPedidoEventType.ERROR
                                && event.getMensagem() != null
                                && event.getMensagem().equals(App.getAppContext().getString(R.string.BLL_ErrInsertMaiorLimitRCA))) {
                            vException = new OrderGeneralException(App.getAppContext().getString(R.string.BLL_ErrInsertMaiorLimitRCA));
                            vRetVal[0] = Boolean.FALSE;
                            // cancel(false) does not stop the current call; once doInBackground
                            // returns, AsyncTask runs onCancelled instead of onPostExecute, which
                            // then shows the stored exception.
                            cancel(false);
                        }
                        publishProgress("Aguarde...", event.getMensagem());
                    }
                };

                publishProgress("Validando", "Aguarde");
                // Values by position: [0] source order, [1] destination client, [2] keep
                // commercial conditions, [3] keep quantities, [4] confirmation bits; the swap flag
                // is read from the activity field oTrocarCliente.
                Cliente clienteDestino = (Cliente) parametro[1];
                Boolean manterCondicoesComerciais = (Boolean) parametro[2];
                Boolean manterQuantidades = (Boolean) parametro[3];
                Integer confirmacoes = (Integer) parametro[4];
                /** Verifica se o GPS deve estar ligado para efetuar o pedido */
                if (!bloqueiaUsoGPS && GpsRequired && !App.isGPSAvailable() && (confirmacoes & 1) != 1 && App.getUsuario().getStatus() !=  User.StatusUsuario.Inativo) {
                    vMensagemCancelamento = "O GPS deve estar habilitado para inicar o pedido. Deseja habilitar agora?";
                    // Reason codes 1, 2 and 3 select the dialog shown in onCancelled. The method
                    // stops after this call, so nothing is duplicated on a cancelled task.
                    cancelarDuplicacao(1);
                    return false;
                }

                // Assigned only after the GPS check, so a GPS cancellation leaves oPedido null;
                // onPostExecute reads it for the success message.
                this.oPedido = (Pedido) parametro[0];

               /* VERIFICAÇÃO CHECK IN CHECK OUT */
                if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"UTILIZA_CHECKIN_CHECKOUT",Boolean.FALSE) && !App.bloqueiaDadosGPS()) {
                    //Verifica se o cliente foi atendido ou justificado hoje
                    RoteiroVisitas rotina = new RoteiroVisitas();
                    // Counts as an action on the destination client when it was visited or given a
                    // justification today.
                    boolean vPossuiAcoesHoje = rotina.verificaAtendidoOuJustificadoHoje(clienteDestino.getCodigo());
                    GeoLocations location = new GeoLocations();
                    // Despite its name, true here means orders without check-in are allowed, which
                    // skips the check-in block below.
                    Boolean vAlertarPedidoSemCheckin = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,"PERMITIR_PEDIDO_SEM_CHECKIN","N").equals("S");
                    // Cancels with reason 2 only when all of these hold: orders without check-in
                    // are not allowed, the destination has no action today and no check-in, and
                    // validarForadeRota on the current App client returns false.
                    if(!vAlertarPedidoSemCheckin &&
                            (!vPossuiAcoesHoje && !location.ConsultarCheckin(clienteDestino.getCodigo())
                                    && !CheckInOut.validarForadeRota(App.getCliente()))) {
                        vMensagemCancelamento = "Não foi efetuado checkin para este cliente.\nFavor efetuar checkin para realizar a operação.";
                        cancelarDuplicacao(2);
                        return false;
                    }
                }

                // Created only after the early returns, so the finally block disposes it only when
                // it exists.
                pedidos = new Pedidos();

                // Registered before the duplication call so its events reach the progress dialog
                // and the RCA-limit check; it is removed again in finally.
                pedidos.addPedidoDuplicarChangedListener(oListenerDuplicarPedido);

                // A source order without configuration gets one using the current
                // tipoProcessamento, which escolherModoProcessamento may have set just before this
                // task started.
                if(this.oPedido.getConfiguracoes() == null){
                    ConfiguracoesPedido configPedido = new ConfiguracoesPedido();
                    configPedido.setModoProcessamentoPedido(tipoProcessamento);
                    this.oPedido.setConfiguracoes(configPedido);
                }

                User usuario = App.getUsuario();

                //VALIDAÇÕES DE TROCA DE CLIENTE
                Pair<String, Boolean> vBloqueio = null;
                // A null result means no block; otherwise first holds the message shown to the
                // user.
                vBloqueio = Validacoes.ValidarBloqueio(clienteDestino, App.getGeoLocalizacaoAtual(), false, false);
                boolean vValidarCercaClienteRede = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"VALIDAR_CERCA_ELETRONICA_CLIENTE_REDE",true);



                //Se não houverem bloqueios
                if (vBloqueio == null || (!vValidarCercaClienteRede && clienteDestino.getCodigoRede() != 0)) {

                    // The last argument comes from the activity field, so the same call serves
                    // both copy and swap.
                    oPedidoNovo = pedidos.DuplicarPedido(oPedido, clienteDestino.getCodigo(),manterCondicoesComerciais,manterQuantidades, oTrocarCliente);

                    // The out-of-route flag was set on the source order by the confirm button and
                    // is carried into the new order here.
                    oPedidoNovo.setForaDeRota(oPedido.isForaDeRota());
                    oPedidoNovo.setEditado(false);
                    oPedidoNovo.setDuplicPedido(true);

                    publishProgress("Aguarde...", "Finalizando");

                    Representantes representante = new Representantes();
                    // Loads the representative for the user's RCA id into App before this instance
                    // is disposed.
                    App.setRepresentante(representante.ObterRepresentante(usuario.getRcaId()));

                    representante.Dispose();


                    // Replaces the global product filter with a fresh one, so filters from an
                    // earlier order do not leak into the new one.
                    App.setFiltroProdutos(new Search());

                    Search vSearch = App.getFiltroProdutos();
                    // Access 200/6 limits the product list to items in stock.
                    vSearch.setSomenteProdComEstoque(usuario.CheckIfAccessIsGranted(200, 6));
                    vSearch.setSomenteProdAcimaGiroMedio(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,"IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO","N").equals("S"));
                    vSearch.setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,"LISTAR_PRODUTOS_POR_EMBALAGENS","N").equals("S"));

                    /** Preencher lista de Produto Base */
                    pedidos.preencherListaProdutoBasePedido(oPedido);

                    /** Remover Megadesconto de pedido de comboSKU se houver */
                    if (oPedido.isComboSku()){
                        // A separate Pedidos instance, disposed at once, handles this step apart
                        // from the one holding the listener; it works on the source order object,
                        // not on the new one.
                        Pedidos pedidosCombo = new Pedidos();
                        pedidosCombo.removerMegadescontoEdicao(oPedido);
                        pedidosCombo.Dispose();
                    }

                    //Removendo campanha DESP de Pedido
                    if (this.oPedido.isCampanhaDescontoProgressivo()) {
                        // As with the combo step, a short-lived Pedidos instance removes the
                        // progressive-discount campaign from the source order object.
                        Pedidos pedidosCampanha = new Pedidos();
                        pedidosCampanha.removerCampanhaDescontoProgressivo(this.oPedido);
                        pedidosCampanha.Dispose();
                    }

                    // Department, section and supplier filters start off for the new order; the
                    // result is set true only once every step above has completed.
                    vSearch.setFiltroPorDeptoAtivo(false);
                    vSearch.setFiltroPorSecaoAtivo(false);
                    vSearch.setFiltroPorFornecedorAtivo(false);
                    vRetVal[0] = Boolean.TRUE;
                }else{
                    // Reason 3 shows the block message; no return follows, so the method ends with
                    // the result still false and the task already cancelled.
                    vMensagemCancelamento = vBloqueio.first;
                    cancelarDuplicacao(3);
                }
            } catch (Exception e) {
                // Any failure is kept for onCancelled, which adds its message only for
                // BLLGeneralException.
                vException = e;
                vRetVal[0] = Boolean.FALSE;
                cancel(false);
            } finally {
                if (pedidos != null) {
                    // Runs on every path after the Pedidos instance exists, including
                    // cancellations and exceptions, so the listener never outlives this task.
                    pedidos.removeDuplicarPedidoListener(oListenerDuplicarPedido);
                    pedidos.Dispose();
                }
            }

            return vRetVal[0];
        }

        /** Atualiza a interface */
        @Override
        public void onProgressUpdate(String... values) {
            // Shows the two values on two lines with a trailing ellipsis; for example
            // ("Validando", "Aguarde") gives "Validando", a line break, then "Aguarde...".
            oProgressDialog.setMessage(String.format("%s\r%n%s...",values[0], values[1] ));
        }



        /** Cancela o processo, setando o motivo */
        public final void cancelarDuplicacao(int motivo) {
            // The reason is stored before cancelling, so onCancelled, which runs later on the UI
            // thread, picks the matching dialog.
            vMotivoCancelamentoPedido = motivo;
            this.cancel(false);
        }

        @Override
        public void onCancelled() {
            // Closes the progress dialog first, so the alert below is not hidden behind it.
            doProgressDialogFinalization();

            if (vException != null) {
                StringBuilder sbMensagem = new StringBuilder();
                // Only BLLGeneralException messages are shown, after two blank lines; any other
                // exception leaves only the generic sentence.
                if (vException instanceof BLLGeneralException)
                    sbMensagem.append("\r\n\r\n").append(vException.getMessage());

                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
                dlgAlert.setIconAttribute(android.R.attr.alertDialogIcon);
                dlgAlert.setTitle(getString(R.string.atencao));
                dlgAlert.setMessage(String.format(
                        oTrocarCliente ? "Não foi possível concluir o processo de {TIPOPROCESSO}.%s".replace("{TIPOPROCESSO}","troca de cliente") : "Não foi possível concluir o processo de {TIPOPROCESSO}.%s".replace("{TIPOPROCESSO}","duplicação de pedido"), sbMensagem.toString()));
                dlgAlert.setNeutralButton("OK", null);
                dlgAlert.create().show();
            } else {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
                dlgAlert.setIconAttribute(android.R.attr.alertDialogIcon);
                dlgAlert.setTitle(getString(R.string.atencao));
                dlgAlert.setMessage(vMensagemCancelamento);

                // Each case calls show itself, so a reason outside 1 to 3 with no exception
                // displays nothing.
                switch (vMotivoCancelamentoPedido) {
                    // GPS precisa ser habilitado
                    case 1:
                        dlgAlert.setNegativeButton("Não", null);
                        dlgAlert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Request code 50 makes onActivityResult call
                                // ContinuarProcessoAposLigarGps when the user returns from the GPS
                                // settings.
                                App.sendGPSConfiguration(ActConsultaPedidoDuplicar.this, 50);
                                // Copies this task's confirmation bits to the activity so the
                                // restarted task starts from them.
                                vCurrentConfirm = vCurrentConfimacoes;
                            }
                        });
                        dlgAlert.show();
                        break;

                    // Checkin não efetuado
                    case 2:
                        dlgAlert.setNeutralButton("OK", null);
                        dlgAlert.show();
                        break;

                    // Cliente bloqueado
                    case 3:
                        dlgAlert.setNeutralButton("Ok",null);
                        // The map link is offered only when a current location exists.
                        if(App.getGeoLocalizacaoAtual() != null){
                            dlgAlert.setPositiveButton("Mais Informações", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ActConsultaPedidoDuplicar.this,ActClientesMapa.class);
                                    // Tells the map screen which operation to run, here showing
                                    // the GPS fence edge.
                                    intent.putExtra("OPERATION", "SHOW_MAP_GPS_EDGE");
                                    startActivity(intent);
                                }
                            });
                        }

                        dlgAlert.show();
                        break;
                }
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            doProgressDialogFinalization();
            // Reached only when doInBackground finished without being cancelled, and every such
            // path sets the result to true.
            if(result) {
                // The new order and its client become the current ones in App before any screen
                // that reads them is opened.
                App.setPedido(oPedidoNovo);
                App.setCliente(oPedidoNovo.getCliente());
                // Copy flow: opens the new order in ActPedido. Swap flow: saves the new order and
                // deletes the source instead of opening an editor.
                if(!oTrocarCliente){
                    finish();
                    // finish() only marks this screen to close, so starting ActPedido right after
                    // it still works and leaves this screen off the back stack.
                    Intent pedido = new Intent(ActConsultaPedidoDuplicar.this, ActPedido.class);
                    startActivity(pedido);

                    Toast.makeText(getApplicationContext(),String.format("Processo concluído com sucesso! O pedido %s foi gerado a partir do pedido %s",
                            App.numFormat.format(this.oPedidoNovo.getNumPedido()),
                            App.numFormat.format(this.oPedido.getNumPedido())), Toast.LENGTH_LONG).show();

                }else{
                    Pedidos pedidos = null;
                    try {
                        pedidos = new Pedidos();
                        // The source is deleted only after the new order is saved; if the save
                        // throws, the delete is skipped and the original order remains.
                        pedidos.SalvarPedido(oPedidoNovo);
                        // Deletes the activity's selected order, which the confirm dialog set from
                        // the loaded order.
                        pedidos.ExcluirPedido(oPedidoSelecionado);

                        finish();

                        //EXIBIR NA TELA QUE NOVO PEDIDO FOI CRIADO
                        Toast.makeText(getApplicationContext(), String.format("Processo concluído com sucesso! O pedido %s foi gerado a partir do pedido %s",
                                App.numFormat.format(this.oPedidoNovo.getNumPedido()),
                                App.numFormat.format(this.oPedido.getNumPedido())), Toast.LENGTH_LONG).show();


                    } catch (OrderGeneralException e) {
                        // The order error is only logged and the screen closed, with no message
                        // shown.
                        Log.e("TROCAR_CLIENTE_OrderGeneralException",e.toString());
                        finish();
                    } catch (GeneralValidationException e) {
                        Log.e("TROCAR_CLIENTE_GeneralValidationException",e.getMessage());
                        String mensagem = e.getMessage();
                        // A validation failure shows its message and keeps this screen open, so
                        // the user can change the destination and try again.
                        new AlertDialog.Builder(ActConsultaPedidoDuplicar.this)
                                .setTitle("Aviso")
                                .setMessage(mensagem)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int whichButton){
                                    }
                                })
                                .create().show();

                    } catch (Exception e) {
                        // Any other failure is logged, reported in a short message and the screen
                        // closed.
                        Log.e("TROCAR_CLIENTE_Exception", e.toString());
                        Toast.makeText(getApplicationContext(), "Não foi possível concluir o processo de troca de cliente.", Toast.LENGTH_LONG).show();
                        finish();
                    } finally {
                        if (pedidos != null) {
                            pedidos.Dispose();
                        }
                    }
                }
            }
        }

        public final void doProgressDialogFinalization() {
            // Called from onCancelled or onPostExecute, and AsyncTask runs only one of them for a
            // task.
            oProgressDialog.dismiss();
            oProgressDialog = null;
        }
    }

    /** Classe responsável por carregar pedido */
    public class CarregarPedido extends AsyncTask<Object, String, Boolean> {
        /**
         * Set from the third intent value; when true the order came from history, and the form
         * disables "keep commercial conditions".
         */
        public Boolean vIsUsandoPedidoHistorico = Boolean.FALSE;
        public Throwable vException = null;
        public ProgressDialog oProgressDialog;
        /**
         * Order loaded by this task; the code inside this class uses it, and the activity's field
         * of the same name receives it only when the user confirms.
         */
        public Pedido oPedidoSelecionado = null;
        /**
         * Swap flag from the intent, copied to the activity field on confirmation and passed to
         * DuplicarPedido.
         */
        public boolean vTrocarCliente;

        /** Executa na UI thread, antes de doInBackground()
         */
        @Override
        public void onPreExecute () {
            // ProgressDialog.show builds and displays the dialog in one call, indeterminate and
            // not cancelable.
            oProgressDialog = ProgressDialog.show(ActConsultaPedidoDuplicar.this, "",
                    "Validando parametros do pedido.\r\nAguarde...", true);
            oProgressDialog.show();
        }

        /**
         * Executa as operações em background
         */
        @Override
        public Boolean doInBackground(Object... parametro) {
            // Values by position, matching the call in onCreate: document number, type ("PD" for
            // an order, anything else for a budget), history flag, swap flag.
            long vNumDoc = (long) (Long) parametro[0];
            String vTipoDoc = (String) parametro[1];
            vIsUsandoPedidoHistorico = ((Boolean) parametro[2]);
            vTrocarCliente = (Boolean) parametro[3];

            // %,d groups the digits using the default locale, for example 12345 as "12,345" or
            // "12.345".
            publishProgress("Aguarde...", String.format("Carregando %s %,d", vTipoDoc.equals("PD") ? "pedido" : "orçamento", vNumDoc));

            // Carrega pedido do banco de dados
            Pedidos pedidos = new Pedidos();
            try {
                // An order comes from history or from the active orders depending on the flag; any
                // other type loads a budget.
                if(vTipoDoc.equals("PD")) {
                    if (!vIsUsandoPedidoHistorico) {
                        oPedidoSelecionado = pedidos.carregarPedido(vNumDoc, false, 0L);
                    } else {
                        oPedidoSelecionado = pedidos.carregarPedidoDoHistorico(vNumDoc, null);
                    }
                }else{
                    oPedidoSelecionado = pedidos.carregarOrcamento(vNumDoc,false);
                }

            } catch (Exception e) {
                // A failed load stores the exception and cancels; oPedidoSelecionado then stays
                // null and the form is never built.
                vException = e;
                cancel(false);
            } finally {
                // Disposed in finally so the data access object is released whether or not the
                // load failed.
                pedidos.Dispose();
            }

            // Checked after the finally block, so a failed load returns false here and onCancelled
            // reports it.
            if(isCancelled())
                return Boolean.FALSE;

            // Only updates the progress text; no further work follows before the task returns
            // true.
            publishProgress("Aguarde...", "Carregando carteira de clientes");

            return Boolean.TRUE;
        }

        /** Atualiza a interface */
        @Override
        public void onProgressUpdate(String... values) {
            // Two lines with a trailing ellipsis, as in DuplicarPedido, but always using "\r\n" as
            // the line break.
            oProgressDialog.setMessage(String.format("%s\r\n%s...",values[0], values[1] ));
        }

        @Override
        public void onCancelled() {
            finalizarProgressDialog();

            StringBuilder sbMensagem = new StringBuilder();
            // Appends only BLLGeneralException messages; any other failure gets the bare message.
            if (vException instanceof BLLGeneralException)
                sbMensagem.append(vException.getMessage());

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
            dlgAlert.setIconAttribute(android.R.attr.alertDialogIcon);
            dlgAlert.setTitle(getString(R.string.atencao));
            dlgAlert.setMessage(String.format("Não foi possivel iniciar o processo de duplicação do pedido.%s ", sbMensagem.toString()));
            dlgAlert.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Força a volta da atividade
                    onBackPressed();
                }
            });
            // Pressing OK triggers onBackPressed, so the screen closes instead of staying without
            // a layout.
            dlgAlert.create().show();
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The layout is set only here, so until loading succeeds the activity shows just the
            // progress dialog.
            if(result) {

                //Carregar dados na tela
                CarregarDadosNaTela();

            }

            // Dismissed after the form is built so the dialog covers the screen while views are
            // created.
            finalizarProgressDialog();
        }

        public final void finalizarProgressDialog() {
            oProgressDialog.dismiss();
            oProgressDialog = null;
        }

        public final void CarregarDadosNaTela() {
            // Looks up every view below, including tagSelecionarCliente, which the client-picker
            // result then writes to.
            setContentView(R.layout.consulta_pedido_duplicar);

            TextView vTxtTelaPedido = findViewById(R.id.textView_act_consulta_pedido_duplicar);
            TextView vTxtTelaNumeroPedido = findViewById(R.id.textView_act_consulta_pedido_duplicar_numero_pedido);
            TextView vTxtTelaDataPedido = findViewById(R.id.textView_act_consulta_pedido_duplicar_data_pedido);
            TextView vTxtTelaNomeCliente = findViewById(R.id.textView_act_consulta_pedido_duplicar_nome_cliente);
            TextView vTxtTelaFilialPedido = findViewById(R.id.textView_act_consulta_pedido_duplicar_filial_pedido);

            CheckBox vChkTelaManterCondicoesComerciais = findViewById(R.id.checkBox_act_consulta_pedido_duplicar_manter_condicoes_comerciais);
            CheckBox vChkTelaManterQuantidades = findViewById(R.id.checkBox_act_consulta_pedido_duplicar_manter_qtd);

            tagSelecionarCliente = findViewById(R.id.tag_edit_txt_act_consulta_pedido_duplicar_selecionar_cliente);
            // Not focusable and no long press, so the tag can only be changed through the picker
            // opened by a click.
            tagSelecionarCliente.setFocusable(false);
            tagSelecionarCliente.setLongClickable(false);

            // In swap mode the title changes; the rest of the form is the same for both flows.
            if(vTxtTelaPedido != null && oTrocarCliente) {
                vTxtTelaPedido.setText("Trocar Cliente");
            }

            if (vTxtTelaNumeroPedido != null) {
                // The text views are checked for null before use; the checkboxes and buttons below
                // are not.
                vTxtTelaNumeroPedido.setText(App.numFormat.format(oPedidoSelecionado.getNumPedido()));
            }

            if (vTxtTelaDataPedido != null) {
                vTxtTelaDataPedido.setText(App.dtFormatShortNone.format(oPedidoSelecionado.getData()));
            }

            if (vTxtTelaNomeCliente != null) {
                vTxtTelaNomeCliente.setText(oPedidoSelecionado.getCliente().getNome());
            }

            if (vTxtTelaFilialPedido != null) {
                vTxtTelaFilialPedido.setText(String.format("%s - %s",
                        oPedidoSelecionado.getFilial().getCodigo(),
                        oPedidoSelecionado.getFilial().getNome()));
            }

            //Atribuindo uma tag para seleção de cliente
            marcarClienteDoPedido();

            // Opens the client filter with single selection and request code 100; onActivityResult
            // puts the first chosen client into the tag and into mItemGenericoCliente.
            tagSelecionarCliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Abre o filtro para seleção do cliente de destino
                    Intent intent = new Intent(ActConsultaPedidoDuplicar.this, FiltroGenericoActivity.class);
                    intent.putExtra("MULTIPLA_SELECAO", false);
                    intent.putExtra("TIPO_FILTRO", FiltroGenericoEnum.CLIENTES);
                    startActivityForResult(intent, 100);
                }
            });

            tagSelecionarCliente.setTagsListener(new TagsEditText.TagsEditListener() {
                @Override
                public void onEditingFinished() {
                }

                @Override
                public void onTagsChanged(Collection<String> tags) {
                    // Clearing all tags drops the selected client, so the confirm button then asks
                    // for a destination.
                    if(tags == null || tags.size() == 0){
                        mItemGenericoCliente = null;
                    }
                }
            });

            //Preencher automaticamente o check box  mantém condicoes comerciais pelo configurado na tabela de configuração
            if(!vIsUsandoPedidoHistorico)
                vChkTelaManterCondicoesComerciais.setChecked(Configuracoes.ObterConfiguracaoRegistroInt("chkManterCondicoesComerciais", 0) == 1);
            else{
                // History orders cannot keep commercial conditions: the box is disabled and
                // cleared, and its saved preference is not updated on confirmation.
                vChkTelaManterCondicoesComerciais.setEnabled(false);
                vChkTelaManterCondicoesComerciais.setChecked(false);
            }

            //Preencher automaticamente o check box manter quantidades pelo configurado na tabela de configuração
            vChkTelaManterQuantidades.setChecked(Configuracoes.ObterConfiguracaoRegistroInt("chkManterQuantidades", 0) == 1);

            /** Verificar se a configuração para sempre manter as quantidades estiver habilitado */
            if(App.getConfiguracoesPedido() != null && App.getConfiguracoesPedido().isSempreHabilitarManterQtdTrocaCliente()){
                // The "always keep quantities" order setting overrides the stored preference, but
                // the box stays editable.
                vChkTelaManterQuantidades.setChecked(true);
            }

            Button vBtnTelaCancelar = findViewById(R.id.button_act_consulta_pedido_duplicar_cancelar);
            Button vBtnTelaConfirmar = findViewById(R.id.button_act_consulta_pedido_duplicar_confirmar);

            vBtnTelaCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            vBtnTelaConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An already-sent combo-SKU order is refused before any other check.
                    if (oPedidoSelecionado.isComboSku() && oPedidoSelecionado != null && oPedidoSelecionado.getStatus().getValor() == StatusEnvioEnum.Enviado) {
                        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
                        dlgAlert.setIconAttribute(android.R.attr.alertDialogIcon);
                        dlgAlert.setTitle(getString(R.string.atencao));
                        dlgAlert.setMessage("Não é possivel duplicar um pedido que possui Power Combo P & G Já enviado!!");
                        dlgAlert.setNeutralButton("OK", null);
                        dlgAlert.create().show();
                        return;
                    }

                    if(mItemGenericoCliente == null) {
                        Toast.makeText(ActConsultaPedidoDuplicar.this, "Selecione um Cliente de destino", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);

                    dlgAlert.setIconAttribute(android.R.attr.alertDialogIcon);
                    dlgAlert.setTitle(getString(R.string.atencao));

                    Cliente vCliente;
                    Clientes vClientes = new Clientes();

                    try {
                        // Loads the full destination client; failure shows a message and stops
                        // without starting any task.
                        vCliente = vClientes.CarregarCliente(mItemGenericoCliente.getCodigo(), false, false, true);
                    } catch (BLLGeneralException e) {
                        dlgAlert.setMessage("Não foi possível carregar o Cliente!\r\nA venda para esse cliente não pode ser realizada.");
                        dlgAlert.setNeutralButton("OK", null);
                        dlgAlert.create().show();
                        return;
                    }

                    // Blocked clients are refused only when the "block on blocked client" setting
                    // read in onCreate is on.
                    if ((vCliente.isBloqueado()) && vBloqConfecPedClienteBloq) {
                        dlgAlert.setMessage("Cliente Bloqueado!\r\nA venda para esse cliente não pode ser realizada.");
                        dlgAlert.setNeutralButton("OK", null);
                        dlgAlert.create().show();
                        return;
                    }

                    boolean vBloqConfecPedCliPrincBloq = Configuracoes
                            .ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                                    "BLOQUEAR_CONFECCAO_PEDIDO_CLIENTE_PRINC_BLOQ", false);

                    // Refused when the client's principal is blocked, the client is not itself the
                    // principal (different codes) and the setting is on.
                    if ((vCliente.isStatusCodPrincipalBloqueado())
                            && (vCliente.getCodigo() != vCliente.getCodigoPrincipal())
                            && vBloqConfecPedCliPrincBloq) {
                        dlgAlert.setMessage("Cliente Selecionado!\r\nCliente Selecionado possui o Principal Bloqueado. \n A venda para esse cliente não pode ser realizada.");
                        dlgAlert.setNeutralButton("OK", null);
                        dlgAlert.create().show();
                        return;
                    }

                    //Verificar se o cliente selecionado faz parte do roteiro do RCA

                    User usuario = App.getUsuario();

                    // Access 202/2 turns on the restriction on clients outside the route; it is
                    // used in the route check below.
                    Boolean restringirClientesForaDaRota = usuario.CheckIfAccessIsGranted(202, 2);

                    Clientes vClientesRoteiro = new Clientes();
                    boolean vUsarHoraBanco = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USAR_HORA_BANCO_NO_ROTEIRO", false);

                    String diasDevolucao = "";

                    Representantes representantes = new Representantes();
                    Clientes objCliente = new Clientes();
                    // Counts the orders already placed outside the current period; with none, the
                    // configured limit decides only the extra message text.
                    int qtdPedidosRealizados = representantes.obterQuantidadePedidoForaPeriodoAtual();
                    objCliente.ObterDataRoteiro();
                    objCliente.Dispose();

                    representantes.Dispose();


                    boolean vPedidoForaDeRota = true;
                    if(qtdPedidosRealizados < 1)
                    {
                        // Example: no prior orders and a configured limit of 0 leave the extra
                        // text empty; any other limit adds "limite ... excedido". In both cases
                        // the flag is then set false, so the route check below applies.
                        Integer vQtdMaxPedidosForaRota = Configuracoes.obterParametro("QTD_MAX_PED_FORA_ROTA", String.valueOf(App.getUsuario().getId()), 0, true);
                        if (vQtdMaxPedidosForaRota == 0)
                            vPedidoForaDeRota = false;

                        diasDevolucao = vPedidoForaDeRota ? "\nO limite de pedidos fora da rota foi excedido" : "";
                        vPedidoForaDeRota = false;
                    }

                    // Stored on the source order and later copied to the new order by
                    // DuplicarPedido.
                    oPedidoSelecionado.setForaDeRota(vPedidoForaDeRota);

                    // Verifica se o cliente selecionado se encontra no roteiro do RCA
                    boolean vForaRoteiro = !(usuario.CheckIfAccessIsGranted(202, 9)
                            && vClientesRoteiro.clienteEstaNoRoteiroSemanal(App.getCliente().getCodigo()))
                            && restringirClientesForaDaRota
                            && !vClientesRoteiro.isClienteDentroDoRoteiro((vUsarHoraBanco ? App.getCalendarDoOracle() : Calendar.getInstance()),vCliente.getCodigo(), Configuracoes.QtdDiasAtendimentoRoteiroSemanal())
                            && !vPedidoForaDeRota;
                    // Disposed after its two route queries are done.
                    vClientesRoteiro.Dispose();
                    // True only when all hold: not (access 202/9 and the current App client is in
                    // the weekly route), the restriction access is granted, the destination is not
                    // in the route for today (server clock if USAR_HORA_BANCO_NO_ROTEIRO, else
                    // device clock), and the out-of-route flag is false.
                    if (vForaRoteiro) {
                        dlgAlert.setMessage("O cliente selecionado não faz parte do roteiro de hoje \n" + diasDevolucao);
                        dlgAlert.setNeutralButton("OK", null);
                        dlgAlert.create().show();
                        return;
                    }

                    // mensagem de confirmação
                    dlgAlert.setMessage(oTrocarCliente ? "Deseja prosseguir com a troca de cliente no pedido?" : "Deseja prosseguir com a duplicação do pedido?");
                    // Not cancelable, so the dialog is closed only through "Sim" or "Não".
                    dlgAlert.setCancelable(false);
                    dlgAlert.setNegativeButton("Não", null);
                    dlgAlert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Verifica se o pedido inicializado está em um aparelho bloqueado para desbloquear
                            Pair<String, Boolean> vBloqueio = Validacoes.ValidarBloqueioInicioPedido(false);
                            // A device block is checked only at the moment of confirming; if one
                            // is found, the user may open the unlock screen and no task is
                            // started.
                            if (vBloqueio != null) {
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
                                dlgAlert.setIconAttribute(android.R.attr.alertDialogIcon);
                                dlgAlert.setTitle(getString(R.string.atencao));
                                dlgAlert.setCancelable(false);
                                dlgAlert.setMessage("Aparelho bloquedo por políticas de conexao.\r\nDeseja solicitar o desbloqueio temporário do aparelho?");
                                dlgAlert.setNegativeButton("Não", null);
                                dlgAlert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent i = new Intent(ActConsultaPedidoDuplicar.this, ActFerramentasDesbloqueio.class);
                                        // Passes the reason for the unlock request to the unlock
                                        // screen.
                                        i.putExtra("MOTIVO_DESBLOQUEIO", "Duplicação de pedido");
                                        startActivity(i);
                                    }
                                });
                                dlgAlert.show();
                            } else {
                                //Se não for pedido de Histórico de pedidos
                                if(!vIsUsandoPedidoHistorico) {
                                    //salvar preferencia de Manter Condições Comerciais
                                    Configuracoes.SalvarConfiguracaoRegistroInt("chkManterCondicoesComerciais", vChkTelaManterCondicoesComerciais.isChecked() ? 1 : 0);
                                    // Saved only for non-history orders, together with the
                                    // commercial-conditions choice; history orders save only the
                                    // quantities choice. Both branches then copy order, client,
                                    // keep flags and swap flag into the activity fields that GPS
                                    // resumption and onPostExecute read.
                                    Configuracoes.SalvarConfiguracaoRegistroInt("chkManterQuantidades", vChkTelaManterQuantidades.isChecked() ? 1 : 0);

                                    //Passar referencia do pedido selecionado
                                    ActConsultaPedidoDuplicar.this.oPedidoSelecionado = oPedidoSelecionado;

                                    //Manter condicoes comerciais
                                    vManterCondicoesComerciais = vChkTelaManterCondicoesComerciais.isChecked();

                                    //Verificar se é para manter as quantidades
                                    vManterQuantidades = vChkTelaManterQuantidades.isChecked();

                                    //Passar cliente clicado
                                    oClienteDestino = vCliente;

                                    //Define se é uma troca de cliente ou não
                                    ActConsultaPedidoDuplicar.this.oTrocarCliente = vTrocarCliente;

                                    //Iniciar duplicação do pedido
                                    new DuplicarPedido().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oPedidoSelecionado, oClienteDestino, vManterCondicoesComerciais, vManterQuantidades, 0, vTrocarCliente);
                                } else{
                                    //salvar preferencia de Manter Quantidades
                                    Configuracoes.SalvarConfiguracaoRegistroInt("chkManterQuantidades", vChkTelaManterQuantidades.isChecked() ? 1 : 0);

                                    //Passar referencia do pedido selecionado
                                    ActConsultaPedidoDuplicar.this.oPedidoSelecionado = oPedidoSelecionado;

                                    //Manter condicoes comerciais
                                    vManterCondicoesComerciais = vChkTelaManterCondicoesComerciais.isChecked();

                                    //Verificar se é para manter as quantidades
                                    vManterQuantidades = vChkTelaManterQuantidades.isChecked();

                                    //Passar cliente clicado
                                    oClienteDestino = vCliente;

                                    //Define se é uma troca de cliente ou não
                                    ActConsultaPedidoDuplicar.this.oTrocarCliente = vTrocarCliente;

                                    //Iniciar duplicação do pedido
                                    escolherModoProcessamento(oPedidoSelecionado);

                                }
                            }
                        }
                    });
                    // The confirmation dialog is the last step on the UI thread; all later work
                    // happens in DuplicarPedido.
                    dlgAlert.create().show();
                }
            });
        }

        /**
         * Makes the order's current client the default destination, so confirming without picking
         * anyone targets that same client.
         */
        public final void marcarClienteDoPedido() {
            mItemGenericoCliente = new ItemGenerico();
            mItemGenericoCliente.setTipo(ItemGenerico.Tipo.CLIENTE);
            mItemGenericoCliente.setCodigo(oPedidoSelecionado.getCliente().getCodigo());
            mItemGenericoCliente.setDescricao(oPedidoSelecionado.getCliente().getNome());
            // Puts the client's name in the tag so the user sees the default destination.
            tagSelecionarCliente.setTags(mItemGenericoCliente.getDescricao());
        }

        /**
         * Always starts with confirmation bits 0, so the GPS check runs fresh; uses this task's
         * loaded order and swap flag together with the activity's chosen client and keep flags.
         */
        public void continuarDuplicacaoPedido() {
            new DuplicarPedido().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oPedidoSelecionado, oClienteDestino, vManterCondicoesComerciais, vManterQuantidades, 0, vTrocarCliente);
        }

        /**
         * Used only for history orders; it sets tipoProcessamento before DuplicarPedido runs,
         * which gives that mode to an order without configuration.
         */
        public final void escolherModoProcessamento(Pedido mPedidoProcessar){

            // A choice is offered only to users with access 200/12 or when broker mode is on;
            // everyone else gets 'T'.
            if(App.getUsuario().CheckIfAccessIsGranted(200, 12) || App.isBrokerHabilitado()) {
                // Orders that already have a configuration keep their own processing mode and skip
                // the dialog.
                if (mPedidoProcessar.getConfiguracoes() == null) {
                    // The second option is labelled "Balcão Reserva" normally and "Broker" when
                    // broker mode is on.
                    final String[] tipos = new String[]{"Normal", "Balcão Reserva"};
                    final String[] tiposBroker = new String[]{"Normal", "Broker"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaPedidoDuplicar.this);
                    builder.setTitle("Informe o tipo de Pedido:");
                    builder.setItems(App.isBrokerHabilitado()? tiposBroker : tipos, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking an item in a list dialog dismisses it, and the dismiss
                            // listener then continues the duplication.
                            switch (which) {
                                case 0:
                                    // "Normal" always maps to 'T'.
                                    tipoProcessamento = 'T';
                                    break;
                                case 1:
                                    // The second item means "Broker" when broker mode is on and
                                    // also maps to 'T'; otherwise it is counter reservation, 'R'.
                                    if (App.isBrokerHabilitado()) {
                                        tipoProcessamento = 'T';
                                    } else {
                                        tipoProcessamento = 'R';
                                    }
                                    break;
                            }
                        }
                    });
                    // Not cancelable, so the dialog is closed only by picking an item, and the
                    // mode is always set before continuing.
                    builder.setCancelable(false);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Continues on every dismissal, after onClick has set
                            // tipoProcessamento.
                            continuarDuplicacaoPedido();
                        }
                    });
                    builder.show();
                }else{
                    // Reuses the mode already stored in the order's configuration.
                    tipoProcessamento = mPedidoProcessar.getConfiguracoes().getModoProcessamentoPedido();
                    continuarDuplicacaoPedido();
                }
            }else{
                // Users without the access and without broker mode always process as 'T'.
                tipoProcessamento = 'T';
                continuarDuplicacaoPedido();
            }
        }
    }
}
