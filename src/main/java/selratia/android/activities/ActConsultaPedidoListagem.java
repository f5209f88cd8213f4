/*
 * Shows the user's orders, guarantees or quotes as a list, with totals, colour legends and a
 * long-press menu of actions for each row. onCreate reads the saved sort choice and configuration
 * flags and builds the adapter. When delivery data and automatic status checking are both enabled,
 * it first fetches a delivery token and runs a status update; the list load waits on the
 * isVerificandoStatusEntrega flag until that work reports back. AtualizarLista queries the
 * business layer on a worker thread and hands the rows and totals to the UI thread. The adapter
 * draws each row and maps the chosen menu entry to an operation. The activity methods then act on
 * a deep copy kept in pedidoCarregado, or on the global current order held by App.
 */
package selratia.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import norvavan.android.Data.DeepCopy;
import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Printers.PrinterJob;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Integracoes;
import selratia.android.BLL.LinksAcessosExternos;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.BLL.Synchronization_Client;
import selratia.android.Entity.CancelamentoCartao;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Critica;
import selratia.android.Entity.Filial;
import selratia.android.Entity.LinkAcessoExterno;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.User;
import selratia.android.Entity.Visita;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.pedido.PosicaoPedido;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvio;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Entity.produto.Search;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.Services.DocumentPrintService;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.asynctask.AsyncAutenticarDadosEntrega;
import selratia.android.asynctask.AsyncCompartilharExcelPedido;
import selratia.android.asynctask.AsyncCompartilharPdfPedido;
import selratia.android.cartaocredito.TransacaoCartaoCreditoAsyncTask;
import selratia.android.dialogs.DialogLegendaCor;
import selratia.android.enums.FiltroPedido;
import selratia.android.enums.TipoPesquisaPedidoEnum;
import selratia.android.interfaces.IResultToken;
import selratia.android.interfaces.OnRetornoPedidoCartaoCredito;
import selratia.android.interfaces.WorkStatusListener;
import selratia.android.model.TIPO_LEGENDA;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.Preferencias;
import selratia.android.worker.StatusEntregaAtualizarStatus;

/**
 * Activity state is shared between the UI thread and the worker threads started by AtualizarLista
 * and EditarPedido: operacao, pedidoCarregado, oPedidos and the status-check flag are written from
 * both sides. The adapter reads the outer fields directly, such as eTipoPesquisa, vCompartilhaPDF
 * and HabilitaPedidoComplementar.
 */
public class ActConsultaPedidoListagem extends MasterActivity {

    /**
     * Each constant is one action the long-press menu can run. OPER_EDITAR also changes onResume,
     * which then shows an edit progress dialog instead of reloading the list. COMPARTILHAR_PEDIDO,
     * COMPROVANTE_CARTAO_CREDITO and OPER_INTEGRACAO are dispatched without being stored in
     * operacao.
     */
    public enum EnumTipoOperacao {
        OPER_EDITAR, OPER_BLOQUEAR, OPER_REENVIAR,
        OPER_DUPLICAR, OPER_EXCLUIR, OPER_ENVIAR_EMAIL,
        OPER_INDENIZACAO, OPER_IMPRIMIR, OPER_EXPORTAR, OPER_TROCAR_CLIENTE,
        COMPARTILHAR_PEDIDO, COMPROVANTE_CARTAO_CREDITO, OPER_INTEGRACAO
    }

    /**
     * Holds this activity and is assigned in onCreate. AtualizarLista and the export flow use it
     * as the progress-dialog owner and as the context for the async tasks, so it must not be read
     * before onCreate has run.
     */
    private Activity act;
    private ListView listView;
    private AdapterPedidoHistoricoAdapter adapterPedido;
    /**
     * The list last handed to the adapter. It is assigned on the UI thread together with
     * cleanAndAddAll, so it matches what is on screen after each load.
     */
    private List<Pedido> oPedidos;
    /**
     * Last operation chosen from the long-press menu. EditarPedido's worker sets it to OPER_EDITAR
     * and clears it to null in its finally block. While it is OPER_EDITAR, onResume skips the
     * reload.
     */
    private EnumTipoOperacao operacao;
    /**
     * Deep copy of the row acted on, made with DeepCopy.copy so that changing status or other
     * fields does not touch the object still shown by the adapter. Excluir replaces it with a
     * fresh load from the data layer before deleting.
     */
    private Pedido pedidoCarregado;
    /**
     * Label chosen by Excluir ("Pedido", "Garantia" or "Orçamento"). confirmacaoExclusaoPedido
     * reads it later for the success toast, so Excluir must run first.
     */
    private String tipo;
    /**
     * Read from LINK_LOGO_MARCA, using its own current value as the default, so a missing key
     * keeps whatever was there before; on the first read that is null.
     */
    private String url;
    /**
     * vCompartilhaPDF is set once in onCreate from a user access check and decides whether
     * "Compartilhar" appears in the menu. The other two flags are only declared here and given
     * their initial value.
     */
    boolean planoClienteAlterado = false, vValidaHorarioAlmoco = false, vCompartilhaPDF = false;
    private TextView textView;
    private TextView txtQuantidadePedidos;
    private TextView txtValorTotalPedidos;
    /**
     * Decides which queries AtualizarLista runs and which menu and labels the rows get. It
     * defaults to Pedidos unless the starting intent carries TIPO_PESQUISA.
     */
    TipoPesquisaPedidoEnum eTipoPesquisa = TipoPesquisaPedidoEnum.Pedidos;
    private IndenizacaoUtil indenizacaoUtil;
    /**
     * indexExportacaoSelecionada is -1 when no share format is picked, and 0 or 1 for the PDF or
     * Excel entry. tpOrdenacao and decrescente come from the FILTRO_PEDIDO preferences and are
     * passed to every list query.
     */
    int indexExportacaoSelecionada = -1, limiteDiasEdicaoPedido = 0, tpOrdenacao = Pedidos.TPORDENACAO_NUMPED;
    boolean decrescente = false;
    private Toolbar toolbar;

    //variaveis para o filtro da tela de listagem
    private Preferencias preferencias;

    /**
     * True when the user lacks the access checked in onCreate; every row then hides its
     * delivery-address rows.
     */
    private boolean vOcultarEndEntrega;

    /**
     * From ENVIAR_EMAIL_PED_ENVIADO ("S" enables it). When true, EnviarEmail refuses any order
     * whose status is not Enviado.
     */
    private boolean enviarEmailPedidoEnviado = false;
    /**
     * True only when App has a current order whose configuration enables complementary orders.
     * Without a current order it stays false and the row legends stay hidden.
     */
    private boolean HabilitaPedidoComplementar = false;

    /**
     * While true, AtualizarLista only shows "Verificando status entrega..." and returns without
     * loading. Each callback of the status flow clears it and then calls AtualizarLista, which is
     * what makes the list appear.
     */
    private boolean isVerificandoStatusEntrega = false;

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        // Restores the global App state before any view or configuration is read, so a recreated
        // activity sees the same user and order as before.
        App.restoreInstanceData(pSavedInstanceState, this);
        setContentView(R.layout.act_consulta_pedido_listagem);

        // Same preference file and keys that dialogOrdenacao writes, so the last chosen sort field
        // and direction survive restarts.
        preferencias = new Preferencias(getApplicationContext(), "FILTRO_PEDIDO");
        tpOrdenacao = preferencias.getInt(FiltroPedido.TIPO_ORDENACAO.getValor());
        decrescente = preferencias.getBool(FiltroPedido.ORDE_DECRESCENTE.getValor());
        url = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LINK_LOGO_MARCA", url);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        act = this;

        listView = findViewById(R.id.lsvHistorico);

        textView = findViewById(R.id.txtMsgListaVazia);
        txtQuantidadePedidos = findViewById(R.id.txtQuantidadePedidos);
        txtValorTotalPedidos = findViewById(R.id.txtValorTotalPedidos);

        // The TIPO_PESQUISA extra is cast straight to TipoPesquisaPedidoEnum. A caller must put
        // that enum, or nothing, under this key.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("TIPO_PESQUISA") != null) {
                eTipoPesquisa = (TipoPesquisaPedidoEnum) getIntent().getExtras().get("TIPO_PESQUISA");
            }
        }

        enviarEmailPedidoEnviado = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "ENVIAR_EMAIL_PED_ENVIADO", "N").equals("S");
        // Each step of the chain is null-checked, so a missing current order or configuration
        // gives false instead of an exception.
        HabilitaPedidoComplementar = App.getPedido() != null && App.getPedido().getConfiguracoes() != null && App.getPedido().getConfiguracoes().isHabilitarOpcaoPedidoComplementar();

        vOcultarEndEntrega = !App.getUsuario().CheckIfAccessIsGranted(200, 29);
        vCompartilhaPDF = false;
        // The same user access check, on option 39, gives vCompartilhaPDF; it was reset to false
        // just above, so a denied check leaves sharing off.
        if (App.getUsuario().CheckIfAccessIsGranted(200, 39)) {
            vCompartilhaPDF = true;
        }

        limiteDiasEdicaoPedido = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "DIAS_EDICAO_PEDIDO", 0);

        // The adapter constructor reads the outer textView, so textView has to be found before
        // this line. It starts with an empty list; rows arrive only through AtualizarLista.
        adapterPedido = new AdapterPedidoHistoricoAdapter(this, R.layout.adapter_consulta_pedido, new ArrayList<Pedido>());
        listView.setAdapter(adapterPedido);
        indenizacaoUtil = new IndenizacaoUtil(this);

        boolean consultaAutomaticaStatusEntregaEnabled = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CONSULTA_AUTOMATICA_STATUS_ENTREGA", false);
        boolean exibirDadosEntrega = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_DADOS_ENTREGA", false);

        // Status checking needs both flags. With either off, the flag stays false, and the first
        // onResume loads the list straight away.
        if(exibirDadosEntrega && consultaAutomaticaStatusEntregaEnabled) {
            AsyncTask<String, String, Void> task = new AsyncAutenticarDadosEntrega(this, new IResultToken() {
                @Override
                public void onTokenEntrega(String token) {
                    // With no token no update is started. The flag is cleared and the list loads.
                    if(token != null){
                        iniciarAtualizacaoTodosStatusEntregas(token);
                    }else{
                        isVerificandoStatusEntrega = false;
                        AtualizarLista();
                    }
                }
            });
            // The flag is raised before the token task starts. The onResume that follows onCreate
            // then finds it set and waits for a callback to do the load.
            isVerificandoStatusEntrega = true;
            task
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            isVerificandoStatusEntrega = false;
        }
    }

    /**
     * Builds the status-update worker with the token and a listener. Success clears the flag,
     * shows a short snackbar and reloads; failure clears the flag and reloads without a message.
     * In this branch the listener is the only place the flag is cleared.
     */
    private void iniciarAtualizacaoTodosStatusEntregas(String token) {
        StatusEntregaAtualizarStatus statusEntregaAtualizarStatus =
                new StatusEntregaAtualizarStatus(this, "https://orders-service.example/v1", token, new WorkStatusListener() {
                    @Override
                    public void onWorkCompleted() {
                        isVerificandoStatusEntrega = false;
                        showSnakerBar("Status entregas atualizado...");
                        AtualizarLista();
                    }

                    @Override
                    public void onWorkFailed() {
                        // On failure the flag is reset and the list loads without the new statuses.
                        isVerificandoStatusEntrega = false;
                        AtualizarLista();
                    }
                });
    }

    /**
     * setDuration(500) replaces the LENGTH_LONG passed to make, so the message stays about half a
     * second. Any exception, for example with no content view, is swallowed so the status callback
     * still goes on to reload.
     */
    private void showSnakerBar(String msg) {
        try {
            Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                    .setDuration(500).show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // App data is saved into the same bundle that onCreate hands to App.restoreInstanceData.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.consultar_pedidos_listagem, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The export action is made visible on every menu preparation, whatever the search type.
        menu.findItem(R.id.action_exportar_pedidos).setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
                    case R.id.action_ordenar_lista:
                        dialogOrdenacao();
                        return true;
            // Export of every pending order needs a confirmation first; "Sim" calls
            // exportarPedidos with null, which means the whole pending send queue.
            case R.id.action_exportar_pedidos:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.label_atencao));
                builder.setMessage("Deseja exportar todos os pedidos pendentes para serem enviados manualmente pelo Portal Admin?\n" +
                                                            "Após serem exportados, os pedidos não seráo mais enviados na sincronização.");

                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exportarPedidos(null);
                    }
                });

                builder.setNegativeButton("Não", null);
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;

            case R.id.action_legenda_cor:
                // Mostra legenda de cores
                DialogLegendaCor dialogLegendaCor = DialogLegendaCor.newInstance(TIPO_LEGENDA.PEDIDO);
                dialogLegendaCor.show(getSupportFragmentManager(), "TAG_DIALOG_LEGENDA");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the sort dialog preset from the current fields. Confirming stores the choice in the
     * fields and preferences and reloads; cancelling changes nothing.
     */
    public void dialogOrdenacao(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_historico_pedido_ordenacao);
        dialog.setTitle("Ordenação");
        dialog.setCancelable(true);

        dialog.findViewById(R.id.ordenacaoPedidos).setVisibility(View.VISIBLE);
        Button btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);
        Button btnConfirmar = (Button) dialog.findViewById(R.id.btnConfirmar);
        final CheckBox cbdescrescente = (CheckBox) dialog.findViewById(R.id.cbdescrescente);
        cbdescrescente.setChecked(decrescente);

        // Only TPORDENACAO_NUMPED selects the order-number radio; any other stored value,
        // including an unknown one, preselects the date radio.
        if(tpOrdenacao == Pedidos.TPORDENACAO_NUMPED)
            ( (RadioButton)dialog.findViewById(R.id.rbNPedidos)).setChecked(true);
        else
            ((RadioButton)dialog.findViewById(R.id.ordenacaoPedidos).findViewById(R.id.rbData)).setChecked(true);

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The choice is binary. Anything but the order-number radio maps to
                // TPORDENACAO_DATA.
                if( ((RadioButton)dialog.findViewById(R.id.rbNPedidos)).isChecked())
                    tpOrdenacao = Pedidos.TPORDENACAO_NUMPED;
                else
                    tpOrdenacao = Pedidos.TPORDENACAO_DATA;

                decrescente = cbdescrescente.isChecked();

                // Values are written and then committed, so both onCreate and onResume read them
                // back from FILTRO_PEDIDO.
                preferencias.add(FiltroPedido.TIPO_ORDENACAO.getValor(), tpOrdenacao);
                preferencias.add(FiltroPedido.ORDE_DECRESCENTE.getValor(), decrescente);
                preferencias.commit();

                // The reload uses the new fields at once, because the worker thread reads
                // tpOrdenacao and decrescente when it runs.
                AtualizarLista();

                dialog.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only the direction is re-read from preferences here; tpOrdenacao keeps the value held in
        // the field from onCreate or the sort dialog.
        url = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LINK_LOGO_MARCA", url);
        decrescente = preferencias.getBool(FiltroPedido.ORDE_DECRESCENTE.getValor());
        // While an edit is being prepared, the list is not reloaded; the progress dialog stays up
        // until EditarPedido's worker dismisses it.
        if (operacao != null && operacao == EnumTipoOperacao.OPER_EDITAR) {            
            App.ProgressDialogShow(this, "Iniciando edição do Pedido. Aguarde...");
        } else {
            AtualizarLista();
        }
    }

    /**
     * The progress dialog always opens first, with the status-check text while that check runs.
     * Loading only starts when the flag is clear. The query runs on a plain thread and the results
     * go back through runOnUiThread.
     */
    public void AtualizarLista() {
        try {
            String progressMsg = "Carregando dados. Por favor, aguarde...";
            if(isVerificandoStatusEntrega){
                progressMsg = "Verificando status entrega...";
            }
            App.ProgressDialogShow(act, progressMsg);
        } catch (Exception ex) {

        }
        if(isVerificandoStatusEntrega) return;
        Thread thread = new Thread() {
            public void run() {
                // A null global filter is replaced by a default PedidoFilter, so the query calls
                // always get a filter object.
                PedidoFilter filtroPedidos = App.getFiltroPedidos();
                if (filtroPedidos == null) {
                    filtroPedidos = new PedidoFilter();
                }

                List<Pedido> listaPedidos = new ArrayList();
                List<String> listaTotais = new ArrayList<>();
                final String vTotalPedidos, vQuantidadePedidos;
                // The row cap comes from QTD_PEDIDOS_LISTAR, 100 by default, and the same cap goes
                // to the totals queries.
                final int qtdPedidosListar = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QTD_PEDIDOS_LISTAR", 100);
                final Pedidos pedidos = new Pedidos();
                // Orders and guarantees use the same listing calls and differ only in the last
                // argument, false for orders and true for guarantees. Quotes use their own
                // methods, with the flag for showing quotes that were already used.
                if (eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos)) {
                    listaPedidos = pedidos.listarPedidos(false, filtroPedidos.getDataInicio(), filtroPedidos.getDataFim(), filtroPedidos.isPesquisaDataFaturamento(),
                            null, filtroPedidos.getNomeCliente(), filtroPedidos.getCnpjCliente(), qtdPedidosListar,
                            filtroPedidos.getStatusPedido(), filtroPedidos.getPosicaoPedido(), filtroPedidos.getCodigoFilial(), true, null,
                            false, filtroPedidos.isAbaHistPedido(), filtroPedidos.isPesquisaDataDigitacaoPedido(), tpOrdenacao, decrescente, false);

                    listaTotais = pedidos.listarTotalPedidos(false, filtroPedidos.getDataInicio(), filtroPedidos.getDataFim(), filtroPedidos.isPesquisaDataFaturamento(),
                            null, filtroPedidos.getNomeCliente(), filtroPedidos.getCnpjCliente(), qtdPedidosListar,
                            filtroPedidos.getStatusPedido(), filtroPedidos.getPosicaoPedido(), filtroPedidos.getCodigoFilial(), true, null,
                            false, filtroPedidos.isAbaHistPedido(), filtroPedidos.isPesquisaDataDigitacaoPedido(), tpOrdenacao, decrescente, false);
                }
                else if (eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                    listaPedidos = pedidos.listarPedidos(false, filtroPedidos.getDataInicio(), filtroPedidos.getDataFim(), filtroPedidos.isPesquisaDataFaturamento(),
                            null, filtroPedidos.getNomeCliente(), filtroPedidos.getCnpjCliente(), qtdPedidosListar,
                            filtroPedidos.getStatusPedido(), filtroPedidos.getPosicaoPedido(), filtroPedidos.getCodigoFilial(), true, null,
                            false, filtroPedidos.isAbaHistPedido(), filtroPedidos.isPesquisaDataDigitacaoPedido(), tpOrdenacao, decrescente, true);

                    listaTotais = pedidos.listarTotalPedidos(false, filtroPedidos.getDataInicio(), filtroPedidos.getDataFim(), filtroPedidos.isPesquisaDataFaturamento(),
                            null, filtroPedidos.getNomeCliente(), filtroPedidos.getCnpjCliente(), qtdPedidosListar,
                            filtroPedidos.getStatusPedido(), filtroPedidos.getPosicaoPedido(), filtroPedidos.getCodigoFilial(), true, null,
                            false, filtroPedidos.isAbaHistPedido(), filtroPedidos.isPesquisaDataDigitacaoPedido(), tpOrdenacao, decrescente, true);
                } else {
                    listaPedidos = pedidos.listarOrcamentos(filtroPedidos.getDataInicio(), filtroPedidos.getDataFim(), filtroPedidos.isPesquisaDataFaturamento(),
                            null, filtroPedidos.getNomeCliente(), filtroPedidos.getCnpjCliente(), qtdPedidosListar,
                            filtroPedidos.getStatusPedido(), filtroPedidos.isMostrarOrcamentosUtilizados(), filtroPedidos.getCodigoFilial(), filtroPedidos.isPesquisaDataDigitacaoPedido(),
                            tpOrdenacao, decrescente);

                    listaTotais = pedidos.listarTotalOrcamentos(filtroPedidos.getDataInicio(), filtroPedidos.getDataFim(), filtroPedidos.isPesquisaDataFaturamento(),
                            null, filtroPedidos.getNomeCliente(), filtroPedidos.getCnpjCliente(), qtdPedidosListar,
                            filtroPedidos.getStatusPedido(), filtroPedidos.isMostrarOrcamentosUtilizados(), filtroPedidos.getCodigoFilial(), filtroPedidos.isPesquisaDataDigitacaoPedido(),
                            tpOrdenacao, decrescente);

                }
                // The totals list carries the total value at index 0 and the order count at index
                // 1, both as strings.
                vTotalPedidos = listaTotais.get(0);
                vQuantidadePedidos = listaTotais.get(1);
                // The business object is released before posting to the UI thread; only the plain
                // lists are used after this.
                pedidos.Dispose();
                final List oListaPedido = listaPedidos;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapterPedido != null) {
                            adapterPedido.cleanAndAddAll(oListaPedido);
                            oPedidos = oListaPedido;
                            // The empty-list message shows only when no row came back; the totals
                            // follow the list, also when it empties.
                            textView.setVisibility(oListaPedido.size() >= 1 ? View.GONE : View.VISIBLE);
                            txtQuantidadePedidos.setText(vQuantidadePedidos);
                            // The total string is parsed as a double and then formatted as
                            // currency. For example, "1234.5" is shown as 1234.50 in App's
                            // currency format.
                            txtValorTotalPedidos.setText(App.currencyFormat.format(Double.parseDouble(vTotalPedidos)));
                        }
                        // The progress dialog is dismissed even when the adapter is null, so it
                        // cannot stay open after a load.
                        App.ProgressDialogDismiss(act);
                    }
                });

            }
        };
        thread.start();
    }

    /**
     * Row adapter for orders, guarantees and quotes. getView fills each row from a Pedido and sets
     * its click, long-press and delivery listeners. The option builders keep parallel label and
     * operation lists, which the long-press handler dispatches on.
     */
    public class AdapterPedidoHistoricoAdapter extends ArrayAdapterMaxima<Pedido> {
        /**
         * The real activity, kept because the parent gets the application context; dialogs and
         * startActivity in the row handlers need this activity.
         */
        private Activity activity;
        /**
         * Operations in the same order as the labels returned by getOpcoesDoPedido. The menu
         * handler reads an operation by the index the user tapped, so both lists must be built
         * together.
         */
        private List<EnumTipoOperacao> opcoesTipoOperacao = new ArrayList<>();
        private List<LinkAcessoExterno> linksDeAcessoExterno = new ArrayList<>();
        public boolean usaIntegradora;
        public String usaIntegradoraPorUsuario;
        public boolean habilitaCODPedidoRCA;

        public boolean exibirDadosEntrega = false;

        public AdapterPedidoHistoricoAdapter(Activity context, int resource, List<Pedido> objects) {
            // The parent gets the application context, which getView also uses to inflate rows;
            // only the dialogs use activity.
            super(context.getApplicationContext(), resource, objects);
            this.activity = context;
            // The "no orders" message is hidden only when the starting list already has rows; with
            // the empty list passed from onCreate nothing changes.
            if (textView.getVisibility() == View.VISIBLE) {//Exibe label de aviso de "Nenhum Pedido Encontrado"
                if (objects.size() >= 1) {//Verifica se tem itens na lista
                    textView.setVisibility(View.GONE); // Desaparece TV de aviso
                }
            }

            // "S" in USAR_INTEGRADORA_PADRAO turns integrator numbering on for every user.
            // Otherwise getView checks whether the user id appears in
            // CODUSUR_UTILIZAM_INTEGRADORA, using String.contains on the trimmed value.
            usaIntegradora = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_INTEGRADORA_PADRAO", "N").equals("S");
            usaIntegradoraPorUsuario = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();
            habilitaCODPedidoRCA = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_COD_PEDIDO_RCA", "N").equals("S");
            exibirDadosEntrega = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_DADOS_ENTREGA", false);
        }

        /**
         * Rebuilds both the label list and the operation list on every long press. It also reloads
         * the external links for the order context, so the integration entry follows the current
         * link table.
         */
        private List<String> getOpcoesDoPedido(Pedido oPedido) {
            List<String> opcoes = new ArrayList<>();
            opcoesTipoOperacao = new ArrayList<>();

            //Obtem os links externos
            LinksAcessosExternos linksAcessosExternos = new LinksAcessosExternos();
            linksDeAcessoExterno = linksAcessosExternos.listarLinks(LinkAcessoExterno.TipoContexto.Pedido);
            linksAcessosExternos.Dispose();

            // A compensation order gets only delete, block and resend, whatever the search type.
            if (oPedido.isPedidoIndenizacao()) {
                opcoes.add("Excluir");
                opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EXCLUIR);

                opcoes.add("Bloquear");
                opcoesTipoOperacao.add(EnumTipoOperacao.OPER_BLOQUEAR);

                opcoes.add("Reenviar");
                opcoesTipoOperacao.add(EnumTipoOperacao.OPER_REENVIAR);
            } else {
                if (eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos)) {//Pedidos

                    // An order cancelled by position or by status can only be duplicated or
                    // deleted.
                    if (isPedidoCanceladoNoERP(oPedido)) {
                        opcoes.add("Duplicar");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_DUPLICAR);

                        opcoes.add("Excluir");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EXCLUIR);
                    } else {

                        opcoes.add("Editar");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EDITAR);

                        opcoes.add("Bloquear");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_BLOQUEAR);

                        opcoes.add("Reenviar");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_REENVIAR);

                        opcoes.add("Duplicar");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_DUPLICAR);

                        opcoes.add("Excluir");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EXCLUIR);

                        opcoes.add("Enviar por E-mail");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_ENVIAR_EMAIL);

                        opcoes.add("Gerar Indenização");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_INDENIZACAO);

                        opcoes.add("Imprimir");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_IMPRIMIR);

                        opcoes.add("Exportar p/ Portal Admin");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EXPORTAR);

                        // "Trocar Cliente" is left out when the order configuration uses PowerPEG
                        // or blocks changing the client.
                        if (!App.getConfiguracoesPedido().isPowerPEG() && !App.getConfiguracoesPedido().isBloquearTrocaCliente()) {
                            opcoes.add("Trocar Cliente");
                            opcoesTipoOperacao.add(EnumTipoOperacao.OPER_TROCAR_CLIENTE);
                        }

                        if (vCompartilhaPDF) {
                            opcoes.add("Compartilhar");
                            opcoesTipoOperacao.add(EnumTipoOperacao.COMPARTILHAR_PEDIDO);
                        }
                        // The card receipt entry appears only for card payments. getCobranca() is
                        // called without a null check, so every listed order is expected to carry
                        // a charge.
                        if (oPedido.getCobranca().isCartao()) {
                            opcoes.add("Comprovante cartão de crédito");
                            opcoesTipoOperacao.add(EnumTipoOperacao.COMPROVANTE_CARTAO_CREDITO);
                        }

                        //Exibe linhas de acesso externo
                        if (!linksDeAcessoExterno.isEmpty()) {
                            opcoes.add("Integração Terceiro");
                            opcoesTipoOperacao.add(EnumTipoOperacao.OPER_INTEGRACAO);
                        }
                    }


                } else if (eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {//Garantia
                    opcoes.add("Editar");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EDITAR);

                    opcoes.add("Bloquear");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_BLOQUEAR);

                    opcoes.add("Excluir");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EXCLUIR);
                } else {//Orçamento
                    opcoes.add("Importar");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EDITAR);

                    opcoes.add("Bloquear");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_BLOQUEAR);

                    opcoes.add("Reenviar");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_REENVIAR);

                    opcoes.add("Excluir");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_EXCLUIR);

                    opcoes.add("Enviar por E-mail");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_ENVIAR_EMAIL);

                    opcoes.add("Imprimir");
                    opcoesTipoOperacao.add(EnumTipoOperacao.OPER_IMPRIMIR);

                    if (vCompartilhaPDF) {
                        opcoes.add("Compartilhar");
                        opcoesTipoOperacao.add(EnumTipoOperacao.COMPARTILHAR_PEDIDO);
                    }

                    //Exibe linhas de acesso externo
                    if (!linksDeAcessoExterno.isEmpty()) {
                        opcoes.add("Integração Terceiro");
                        opcoesTipoOperacao.add(EnumTipoOperacao.OPER_INTEGRACAO);
                    }
                }
            }
            return opcoes;
        }

        /**
         * True when the ERP position is Cancelado, or when the send status is CanceladoPendente or
         * CanceladoEnviado; any one of the three is enough.
         */
        private boolean isPedidoCanceladoNoERP(Pedido pedido){
            return pedido.getPosicao().getValor() == PosicaoPedidoEnum.Cancelado
                    || pedido.getStatus().getValor() == StatusEnvioEnum.CanceladoPendente
                    || pedido.getStatus().getValor() == StatusEnvioEnum.CanceladoEnviado;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view's tag, so each bind has to
         * set the visibility and text of every view it uses. Listeners are attached again on each
         * bind, so they capture the current oPedido.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_consulta_pedido, parent, false);

                holder = new ViewHolder();
                holder.txtNumPedido = convertView.findViewById(R.id.adapterNumPedido);
                holder.txtNomeCliente = convertView.findViewById(R.id.adapterNomeCliente);
                holder.txtValor = convertView.findViewById(R.id.adapterValor);
                holder.txtPosicao = convertView.findViewById(R.id.adapterPosicao);
                holder.txtPosicaoERP = convertView.findViewById(R.id.adapterPosicaoERP);
                holder.txtBroker = convertView.findViewById(R.id.adapterBroker);
                holder.txtNumPedIndenizacao = convertView.findViewById(R.id.txtNumeroIndenizacao);
                holder.labelBroker = convertView.findViewById(R.id.tvBroker);
                holder.txtStatusUltCritica = convertView.findViewById(R.id.adapterStatusUltCritica);
                holder.txtTipoDoc = convertView.findViewById(R.id.adapterStatusTitle);

                //Cores avisa existencia de faltas/cortes
                holder.viewBlocoDeCores1 = convertView.findViewById(R.id.viewBlocoDeCores1);
                holder.viewBlocoDeCores2 = convertView.findViewById(R.id.viewBlocoDeCores2);
                holder.viewBlocoDeCores3 = convertView.findViewById(R.id.viewBlocoDeCores3);

                holder.tableRowNumPedWinthor = convertView.findViewById(R.id.trNumPedidoWsite);
                holder.tableRowNumIndenizacao = convertView.findViewById(R.id.trNumIndenizacao);
                holder.tableRowPedidoRCA = convertView.findViewById(R.id.trPedidoRCA);

                holder.txtNumPedidoWinthor = convertView.findViewById(R.id.adapterNumPedidoWinthor);

                //Endereço de Entrega
                holder.trEndEntregaTitulo = convertView.findViewById(R.id.trEndEntregaTitulo);

                holder.imvLegendaPedidoOrigem = convertView.findViewById(R.id.legendaPedidoOriginal);
                holder.imvLegendaPedidoComplementar = convertView.findViewById(R.id.legendaPedidoComplementar);

                holder.trEndEntregaEndereco = convertView.findViewById(R.id.trEndEntregaEndereco);
                holder.txtEnderecoEntrega = convertView.findViewById(R.id.adapterTxtEnderecoEntrega);
                holder.txtValorRotulo = convertView.findViewById(R.id.adapterValorRotulo);

                holder.trIndenizacao = convertView.findViewById(R.id.trIndenizacao);
                holder.layoutEntrega = convertView.findViewById(R.id.layout_px);
                holder.imagemEntrega = convertView.findViewById(R.id.icone_entrega);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Pedido oPedido = getItem(position);

            // Maps the delivery status to an icon. Codes 0 and 1 share a drawable, with 0 shown at
            // 10% opacity. Code 3 uses the drawable numbered 4, code 4 the one numbered 3, and
            // code 5 a clock icon. Any other value hides the icon.
            if(exibirDadosEntrega){
                holder.imagemEntrega.setVisibility(View.VISIBLE);
                switch ((int) oPedido.getStatusEntrega()) {
                    case 0:
                        holder.imagemEntrega.setImageResource(R.drawable.ic_maxima_entrega_1);
                        holder.imagemEntrega.setAlpha(0.1f);
                        break;
                    case 1:
                        holder.imagemEntrega.setImageResource(R.drawable.ic_maxima_entrega_1);
                        holder.imagemEntrega.setAlpha(1f);
                        break;
                    case 2:
                        holder.imagemEntrega.setImageResource(R.drawable.ic_maxima_entrega_2);
                        holder.imagemEntrega.setAlpha(1f);
                        break;
                    case 3:
                        holder.imagemEntrega.setImageResource(R.drawable.ic_maxima_entrega_4);
                        holder.imagemEntrega.setAlpha(1f);
                        break;
                    case 4:
                        holder.imagemEntrega.setImageResource(R.drawable.ic_maxima_entrega_3);
                        holder.imagemEntrega.setAlpha(1f);
                        break;
                    case 5:
                        holder.imagemEntrega.setImageResource(R.drawable.ic_baseline_access_time_48);
                        holder.imagemEntrega.setAlpha(1f);
                        break;

                    default:
                        holder.imagemEntrega.setVisibility(View.GONE);

                }

                // Tapping the delivery area first runs the delivery authentication. Its callback
                // opens EntregaActivity with the ERP order number as "codigoNuvem", and the token
                // is not passed on. If building or starting the task throws, the screen opens
                // directly.
                holder.layoutEntrega.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            AsyncTask<String, String, Void> task = new AsyncAutenticarDadosEntrega(ActConsultaPedidoListagem.this, new IResultToken() {
                                @Override
                                public void onTokenEntrega(String token) {
                                    Intent intent;
                                    intent = new Intent(ActConsultaPedidoListagem.this, EntregaActivity.class);
                                    intent.putExtra("codigoNuvem", oPedido.getNumPedidoERP());
                                    startActivity(intent);
                                }
                            });

                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch (Exception e) {
                            Intent intent;
                            intent = new Intent(ActConsultaPedidoListagem.this, EntregaActivity.class);
                            intent.putExtra("codigoNuvem", oPedido.getNumPedidoERP());
                            startActivity(intent);
                        }
                    }
                });
            }else {
                holder.layoutEntrega.setVisibility(View.GONE);
            }

            if (!HabilitaPedidoComplementar) {
                holder.imvLegendaPedidoComplementar.setVisibility(View.GONE);
                holder.imvLegendaPedidoOrigem.setVisibility(View.GONE);
            } else {
                // With complementary orders enabled, 1 shows the complementary legend and 0 the
                // original one; other values change neither legend.
                if (oPedido.getComplementarOuOriginal() == 1) {
                    holder.imvLegendaPedidoComplementar.setVisibility(View.VISIBLE);
                } else if (oPedido.getComplementarOuOriginal() == 0) {
                    holder.imvLegendaPedidoOrigem.setVisibility(View.VISIBLE);
                }
            }

            // The address rows are hidden when the user lacks access, for quotes, and for
            // compensation orders.
            if (vOcultarEndEntrega || eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Orcamentos) || oPedido.isPedidoIndenizacao()) {
                holder.trEndEntregaTitulo.setVisibility(View.GONE);
                holder.trEndEntregaEndereco.setVisibility(View.GONE);
            } else {
                holder.trEndEntregaTitulo.setVisibility(View.VISIBLE);
                holder.trEndEntregaEndereco.setVisibility(View.VISIBLE);
                if (holder.txtEnderecoEntrega != null) {
                    if (oPedido.getEnderecoEntrega() != null) {
                        // With a house number the text reads, for example, "Rua A, Nº: 10"
                        // followed at once by the optional nickname and " - ", then "Bairro,
                        // Cidade - UF, CEP 00000-000". Without a number, the ", Nº:" part is left
                        // out.
                        if (oPedido.getEnderecoEntrega().getNumeroent() != null && !oPedido.getEnderecoEntrega().getNumeroent().trim().equals("")) {
                            holder.txtEnderecoEntrega.setText(oPedido.getEnderecoEntrega().getEndereco() + ", Nº: " + oPedido.getEnderecoEntrega().getNumeroent() +
                                                                    (oPedido.getEnderecoEntrega().getApelidounidade() != null ? oPedido.getEnderecoEntrega().getApelidounidade() + " - " : "") +
                                                                    String.format("%s, %s - %s, CEP %s", oPedido.getEnderecoEntrega().getBairro(), oPedido.getEnderecoEntrega().getMunicipio(),
                                                                            oPedido.getEnderecoEntrega().getEstado(), oPedido.getEnderecoEntrega().getCep()));
                        } else {
                            holder.txtEnderecoEntrega.setText(oPedido.getEnderecoEntrega().getEndereco() +
                                                                    (oPedido.getEnderecoEntrega().getApelidounidade() != null ? oPedido.getEnderecoEntrega().getApelidounidade() + " - " : "") +
                                                                    String.format("%s, %s - %s, CEP %s", oPedido.getEnderecoEntrega().getBairro(), oPedido.getEnderecoEntrega().getMunicipio(),
                                                                            oPedido.getEnderecoEntrega().getEstado(), oPedido.getEnderecoEntrega().getCep()));
                        }
                    } else {
                        holder.txtEnderecoEntrega.setText("Nenhum endereço de entrega definido.");
                    }
                }
            }


            //             Escolhe a cor da borda baseado no pedido
             
            holder.viewBlocoDeCores2.setVisibility(View.INVISIBLE);
            if( isPedidoCanceladoNoERP(oPedido) ){
                holder.viewBlocoDeCores1.setBackgroundColor(App.getObjetoLegenda(2).getHexColorInInt());
                holder.viewBlocoDeCores1.setVisibility(View.VISIBLE);

            }else if (oPedido.isExistemCortes() && !oPedido.isExistemFaltas()) {
                holder.viewBlocoDeCores1.setBackgroundColor(App.getObjetoLegenda(0).getHexColorInInt());
                holder.viewBlocoDeCores1.setVisibility(View.VISIBLE);

            } else if (!oPedido.isExistemCortes() && oPedido.isExistemFaltas()) {
                holder.viewBlocoDeCores1.setBackgroundColor(App.getObjetoLegenda(1).getHexColorInInt());
                holder.viewBlocoDeCores1.setVisibility(View.VISIBLE);

            } else if (oPedido.isExistemCortes() && oPedido.isExistemFaltas()) {
                holder.viewBlocoDeCores1.setBackgroundColor(App.getObjetoLegenda(0).getHexColorInInt());
                holder.viewBlocoDeCores2.setBackgroundColor(App.getObjetoLegenda(1).getHexColorInInt());

                holder.viewBlocoDeCores1.setVisibility(View.VISIBLE);
                holder.viewBlocoDeCores2.setVisibility(View.VISIBLE);

            } else {
                holder.viewBlocoDeCores1.setVisibility(View.INVISIBLE);
                holder.viewBlocoDeCores2.setVisibility(View.INVISIBLE);
            }

            //Existência de Devolução
            if (oPedido.isPossuiDevolucaoNoERP()) {
                holder.viewBlocoDeCores3.setVisibility(View.VISIBLE);
                holder.viewBlocoDeCores3.setBackgroundColor(App.getObjetoLegenda(29).getHexColorInInt());
            } else {
                holder.viewBlocoDeCores3.setVisibility(View.INVISIBLE);
            }

            //DADOS gerais
            holder.txtTipoDoc.setText(eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "Pedido:" : eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias) ? "Garantia: " : "Orçam.:");
            // Three cases. If RCA codes are off and the integrator applies, both number rows show.
            // If the integrator applies, RCA codes are on and the order has a nonzero Winthor
            // number, only the Winthor row shows. Everything else, including a zero Winthor number
            // in the second case, shows only the RCA row.
            final String idUsuario = String.valueOf(App.getUsuario().getId());
            if(!habilitaCODPedidoRCA && (usaIntegradora || usaIntegradoraPorUsuario.contains(idUsuario))) {
                holder.tableRowNumPedWinthor.setVisibility(View.VISIBLE);
                holder.tableRowPedidoRCA.setVisibility(View.VISIBLE);
            }
            else if ((usaIntegradora || usaIntegradoraPorUsuario.contains(idUsuario)) && habilitaCODPedidoRCA && oPedido.getNumPedidoWinthor()!=0){
                holder.tableRowNumPedWinthor.setVisibility(View.VISIBLE);
                holder.tableRowPedidoRCA.setVisibility(View.GONE);
            }
            else{
                holder.tableRowNumPedWinthor.setVisibility(View.GONE);
                holder.tableRowPedidoRCA.setVisibility(View.VISIBLE);
            }

            // For guarantees the value fields are hidden, including the screen-wide total, and the
            // Winthor row is hidden as well. This runs after the number-row choice above, so it
            // overrides it.
            if (eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                TextView txtPedWinthor = findViewById(R.id.adapterWinthor);
                txtPedWinthor.setVisibility(View.INVISIBLE);
                holder.tableRowNumPedWinthor.setVisibility(View.GONE);
                holder.txtValor.setVisibility(View.INVISIBLE);
                holder.txtValorRotulo.setVisibility(View.INVISIBLE);
                txtValorTotalPedidos.setVisibility(View.INVISIBLE);
            }
            // For orders under the integrator, the main number is the RCA number. The second row
            // shows the Winthor number, or the ERP number when the Winthor number is 0. "%,d"
            // inserts grouping separators of the default locale, for example 12345 as 12,345 or
            // 12.345.
            if((usaIntegradora || usaIntegradoraPorUsuario.contains(idUsuario)) && eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos)){
                holder.txtTipoDoc.setText("Pedido RCA:");
                if (holder.txtNumPedido != null) {
                    holder.txtNumPedido.setText(String.format("%,d", oPedido.getNumPedido()));
                }
                holder.txtNumPedidoWinthor.setText(String.format("%,d", oPedido.getNumPedidoWinthor() != 0 ? oPedido.getNumPedidoWinthor() : oPedido.getNumPedidoERP()));
            }else {
                if (holder.txtNumPedido != null) {
                    // Outside the integrator case, a nonzero agent number takes precedence over
                    // the order number. Quotes that were imported are drawn with a red number; the
                    // others get the client-name colours back.
                    if (oPedido.getNumPedidoPreposto() != null && oPedido.getNumPedidoPreposto() != 0) {
                        holder.txtNumPedido.setText(String.format("%,d", oPedido.getNumPedidoPreposto()));
                    } else {
                        holder.txtNumPedido.setText(String.format("%,d", oPedido.getNumPedido()));
                    }
                    if (eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Orcamentos)){
                        if(oPedido.getOrcamento() != null && oPedido.getOrcamento().isImportado()){
                            holder.txtNumPedido.setTextColor(Color.RED);
                        }
                        else {
                            holder.txtPosicao.setTextColor(holder.txtNomeCliente.getTextColors());
                            holder.txtNumPedido.setTextColor(holder.txtNomeCliente.getTextColors());
                        }
                    }

                }

            }



            // Compensation orders are handled after the number logic, so they override it: the RCA
            // row shows the compensation number with its own label, and the separate row shows the
            // ERP number.
            if (oPedido.isPedidoIndenizacao()) {
                holder.trIndenizacao.setVisibility(View.VISIBLE);
                holder.tableRowNumPedWinthor.setVisibility(View.GONE);
                holder.tableRowPedidoRCA.setVisibility(View.VISIBLE);
                holder.tableRowNumIndenizacao.setVisibility(View.VISIBLE);
                holder.txtNumPedIndenizacao.setText(String.valueOf(oPedido.getNumPedidoERP()));
                holder.txtTipoDoc.setText("Nº Indenização:");
                if (holder.txtNumPedido != null) {
                    holder.txtNumPedido.setText(String.format("%,d", oPedido.getNumIndenizacao()));
                }
            } else {
                holder.trIndenizacao.setVisibility(View.GONE);
                holder.tableRowNumIndenizacao.setVisibility(View.GONE);
            }

            //DADOS Cliente
            if (holder.txtNomeCliente != null) {
                // The client line combines the grouped client code and the name, for example
                // "1,024 - Name".
                holder.txtNomeCliente.setText(String.format("%,d", oPedido.getCliente().getCodigo()) + " - " + oPedido.getCliente().getNome());
            }
            //DADOS Valores
            if (holder.txtValor != null) {

                // Three rules pick the value. Compensation orders use the total. If
                // MOSTRAR_VALOR_HISTORICO_LISTAGEM is "N" and the ERP position is not Pendente,
                // the total is used too. Otherwise an order not yet Enviado shows the total after
                // reductions. For example, a Pendente position with status Pendente shows the
                // reduced value, and the same order once Enviado shows the total.
                double valorTotal = oPedido.getValorTotal();
                if(oPedido.isPedidoIndenizacao()){
                    valorTotal = oPedido.getValorTotal();
                } else if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MOSTRAR_VALOR_HISTORICO_LISTAGEM", "N").equals("N") && !oPedido.getPosicao().getValor().equals(PosicaoPedidoEnum.Pendente)){
                    valorTotal = oPedido.getValorTotal();
                } else if(!oPedido.getStatus().getValor().name().equals(StatusEnvioEnum.Enviado.name())){
                    valorTotal = oPedido.getValorTotalReducoes();
                }

                holder.txtValor.setText(App.currencyFormat.format(valorTotal));
            }

            //DADOS Broker
            if (App.isBrokerHabilitado()) {
                holder.labelBroker.setVisibility(View.VISIBLE);
                holder.txtBroker.setVisibility(View.VISIBLE);
                holder.txtBroker.setText(oPedido.isBroker() ? "Sim" : "Não");
            } else {
                holder.labelBroker.setVisibility(View.GONE);
                holder.txtBroker.setVisibility(View.GONE);
            }

            //DADOS Posição/Status do Pedido
            if (holder.txtPosicaoERP != null) {
                // The ERP position text is the enum name: Faturado in green, Bloqueado and
                // Cancelado in red, others in the value field's colour.
                holder.txtPosicaoERP.setText(oPedido.getPosicao().getValor().name());

                switch (oPedido.getPosicao().getValor()) {
                    case Faturado:
                        holder.txtPosicaoERP.setTextColor(Color.GREEN);
                        break;
                    case Bloqueado:
                        try {
                            holder.txtPosicaoERP.setTextColor(Color.RED);
                        } catch (Exception ex) {
                            Log.e("ActConsultaPedidoListag", (ex.getMessage() == null) ? "getView" : ex.getMessage());
                        }
                        break;
                    case Cancelado:
                        holder.txtPosicaoERP.setTextColor(Color.RED);
                        break;
                    case Desconhecido:
                    default:
                        if (holder.txtValor != null) {
                            holder.txtPosicaoERP.setTextColor(holder.txtValor.getTextColors());
                        }
                        break;
                }
            }

            if (holder.txtPosicao != null) {
                Pedidos pedidos = new Pedidos();
                // With VALIDAR_BLOQUEIO_INVALIDO_PED on and a known ERP position, the status is
                // set to Enviado in memory and written with code 2 through atualizarStatus. This
                // runs each time the row is bound.
                if(oPedido.getPosicao().getValor() != PosicaoPedidoEnum.Desconhecido && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_BLOQUEIO_INVALIDO_PED", false)){
                    oPedido.getStatus().setValor(StatusEnvioEnum.Enviado);
                    pedidos.atualizarStatus(oPedido.getNumPedido(), 2);
                    holder.txtPosicao.setText(oPedido.getStatus().getValor().name());
                }else {
                    holder.txtPosicao.setText(oPedido.getStatus().getValor().name());
                }
                pedidos.Dispose();


                // Pendente and CanceladoPendente both show the text "Pendente"; CanceladoEnviado
                // shows "Enviado" in green. If the colour resource cannot be loaded, the value
                // field's colour is used instead.
                switch (oPedido.getStatus().getValor()) {
                    case Bloqueado:
                        holder.txtPosicao.setTextColor(Color.RED);
                        break;
                    case NaoFinalizado:
                        holder.txtPosicao.setTextColor(Color.MAGENTA);
                        break;
                    case Pendente:
                    case CanceladoPendente:
                        try {
                            holder.txtPosicao.setTextColor(getResources().getColor(R.color.cliente_atendido_pendente_envio));
                        } catch (Exception ex) {
                            if (holder.txtValor != null) {
                                holder.txtPosicao.setTextColor(holder.txtValor.getTextColors());
                            }
                        }
                        holder.txtPosicao.setText("Pendente");
                        break;
                    case CanceladoEnviado:
                        holder.txtPosicao.setTextColor(Color.GREEN);
                        holder.txtPosicao.setText("Enviado");
                        break;
                    case Enviado:
                        holder.txtPosicao.setTextColor(Color.GREEN);
                        break;
                    case Exportado:
                        holder.txtPosicao.setTextColor(Color.parseColor("#9ACD32"));
                        break;
                    default:
                        if (holder.txtValor != null) {
                            holder.txtPosicao.setTextColor(holder.txtValor.getTextColors());
                        }
                        break;
                }
            }

            if (holder.txtStatusUltCritica != null) {
                // An order without a last review shows "Nenhuma". The authorization types replace
                // the enum name with friendlier text, with waiting states in brown and accepted or
                // rejected states in green or red.
                if (oPedido.getUltimaCritica() == null) {
                    holder.txtStatusUltCritica.setText(Critica.TipoCritica.Nenhuma.name());
                } else {
                    holder.txtStatusUltCritica.setText(oPedido.getUltimaCritica().getTipo().name());
                    switch (oPedido.getUltimaCritica().getTipo()) {
                        case Cancelado:
                            holder.txtStatusUltCritica.setTextColor(Color.RED);
                            break;
                        case Erro:
                            holder.txtStatusUltCritica.setTextColor(Color.RED);
                            break;
                        case Alerta:
                            holder.txtStatusUltCritica.setTextColor(Color.parseColor("#FF8C00"));
                            break;
                        case Nenhuma:
                            break;
                        case Sucesso:
                            holder.txtStatusUltCritica.setTextColor(Color.GREEN);
                            break;

                        case AguardandoAutorizacaoPreco:
                            try {
                                holder.txtStatusUltCritica.setTextColor(getResources().getColor(R.color.brown));
                            } catch (Exception ex) {
                                Log.e("ActConsultaPedidoListag", (ex.getMessage() == null) ? "getView" : ex.getMessage());
                            }
                            holder.txtStatusUltCritica.setText("Aguardando Autorização");
                            break;
                        case AutorizacaoPrecoAceita:
                            holder.txtStatusUltCritica.setTextColor(Color.GREEN);
                            holder.txtStatusUltCritica.setText("Autorização Aceita");
                            break;
                        case AutorizacaoPrecoNegada:
                            holder.txtStatusUltCritica.setTextColor(Color.RED);
                            holder.txtStatusUltCritica.setText("Autorização Rejeitada");
                            break;
                        case AguardandoAutorizacaoLucratividade:
                            try {
                                holder.txtStatusUltCritica.setTextColor(getResources().getColor(R.color.brown));
                            } catch (Exception ex) {
                                Log.e("ActConsultaPedidoListag", (ex.getMessage() == null) ? "onCreate" : ex.getMessage());
                            }
                            holder.txtStatusUltCritica.setText("Aguardando Aut. Lucratividade");
                            break;
                        case AutorizacaoLucratividadeAceita:
                            holder.txtStatusUltCritica.setTextColor(Color.GREEN);
                            holder.txtStatusUltCritica.setText("Aut. Lucratividade Aceita");
                            break;
                        case AutorizacaoLucratividadeNegada:
                            holder.txtStatusUltCritica.setTextColor(Color.RED);
                            holder.txtStatusUltCritica.setText("Aut. Lucratividade Rejeitada");
                            break;
                        case AguardandoAutorizacaoGeral:
                            try {
                                holder.txtStatusUltCritica.setTextColor(getResources().getColor(R.color.brown));
                            } catch (Exception ex) {
                                Log.e("ActConsultaPedidoListag", (ex.getMessage() == null) ? "onCreate" : ex.getMessage());
                            }
                            holder.txtStatusUltCritica.setText("Aguardando Autorização");
                            break;
                        case AutorizacaoGeralAceita:
                            holder.txtStatusUltCritica.setTextColor(Color.GREEN);
                            holder.txtStatusUltCritica.setText("Autorização Aceita");
                            break;
                        case AutorizacaoGeralNegada:
                            holder.txtStatusUltCritica.setTextColor(Color.RED);
                            holder.txtStatusUltCritica.setText("Autorização Rejeitada");
                            break;
                        case AguardandoAutorizacaoPedidoBonificado:
                            try {
                                holder.txtStatusUltCritica.setTextColor(getResources().getColor(R.color.brown));
                            } catch (Exception ex) {
                                Log.e("ActConsultaPedidoListag", (ex.getMessage() == null) ? "onCreate" : ex.getMessage());
                            }
                            holder.txtStatusUltCritica.setText("Aguardando Aut. Pedido Bonificado");
                            break;
                        case AutorizacaoPedidoBonificadoAceita:
                            holder.txtStatusUltCritica.setTextColor(Color.GREEN);
                            holder.txtStatusUltCritica.setText("Aut. Pedido Bonificado Aceita");
                            break;
                        case AutorizacaoPedidoBonificadoNegada:
                            holder.txtStatusUltCritica.setTextColor(Color.RED);
                            holder.txtStatusUltCritica.setText("Aut. Pedido Bonificado Rejeitada");
                            break;
                        default:
                            if (holder.txtValor != null) {
                                holder.txtStatusUltCritica.setTextColor(holder.txtValor.getTextColors());
                            }
                            break;
                    }
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A gift order from the integrator only shows a notice. Any other order is
                    // loaded in full on a worker thread and stored with App.setPedidoDetalhes
                    // before the detail tabs open.
                    if (oPedido.isBrindeHistorico()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Atenção");
                        builder.setMessage("Pedido brinde gerado pela integradora. Para mais informações acesse a crítica do pedido principal.");
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setNeutralButton("Ok", null);
                        builder.create().show();
                    } else {
                        String operacao = eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "pedido" : "orçamento";
                        // The progress text says "pedido" only for orders; guarantees and quotes
                        // both say "orçamento".
                        App.ProgressDialogShow(activity, String.format("Carregando %s %,d. Aguarde...", operacao, oPedido.getNumPedido()));
                        new Thread() {
                            public void run() {
                                try {
                                    Pedidos pedidos = new Pedidos();
                                    Pedido pedido;
                                    // Orders and guarantees load by order and Winthor number;
                                    // quotes load through the quote method. Both loads pass false
                                    // as the second argument.
                                    if (eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) || eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                                        pedido = pedidos.carregarPedido(oPedido.getNumPedido(), false, oPedido.getNumPedidoWinthor());
                                    } else {
                                        pedido = pedidos.carregarOrcamento(oPedido.getNumPedido(), false);
                                    }
                                    pedidos.Dispose();
                                    App.setPedidoDetalhes(pedido);
                                } catch (final BLLGeneralException blex) {
                                    App.ProgressDialogDismiss(activity);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle("Erro");
                                            builder.setMessage(blex.getMessage());
                                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                                            builder.setNeutralButton("Ok", null);
                                            builder.create().show();
                                        }
                                    });
                                    return;
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.ProgressDialogDismiss(activity);
                                        Intent intent = new Intent(activity, ActConsultaPedidoTab.class);
                                        // The document code is "PD", "GA" or "OR", the same codes
                                        // EnviarEmail uses; the detail screen also gets the order
                                        // number and the search type.
                                        intent.putExtra("vTipoEmail", eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "PD" :
                                                eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias) ? "GA" : "OR");
                                        intent.putExtra("vNumDocumento", oPedido.getNumPedido());
                                        intent.putExtra("vPedido", true);
                                        intent.putExtra("tipoPesquisa",eTipoPesquisa);
                                        activity.startActivity(intent);
                                    }
                                });
                            }
                        }.start();
                    }
                }
            });
            //                          TELA DE OPCOES APOS SEGURAR NO PEDIDO
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Captura as opções de operações para o pedido
                    final List<String> lstOpcoes = getOpcoesDoPedido(oPedido);

                    // Cria um Alert Dialog
                    AlertDialog.Builder dlgOpcoes = new AlertDialog.Builder(activity);
                    dlgOpcoes.setIconAttribute(android.R.attr.alertDialogIcon);
                    dlgOpcoes.setCancelable(true);
                    dlgOpcoes.setTitle(activity.getString(R.string.label_escolha_acao));
                    dlgOpcoes.setItems((CharSequence[]) lstOpcoes.toArray(new String[0]),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "which" is the position in the label array. It indexes the
                                    // parallel operation list built for this long press.
                                    switch (opcoesTipoOperacao.get(which)){
                                        case OPER_EDITAR:
                                            ActConsultaPedidoListagem.this.operacao = EnumTipoOperacao.OPER_EDITAR;
                                            EditarPedido(oPedido.getNumPedido());
                                            break;
                                        case OPER_BLOQUEAR:
                                            ActConsultaPedidoListagem.this.operacao= EnumTipoOperacao.OPER_BLOQUEAR;
                                            // The blocking action works on a copy. Orders and
                                            // guarantees become Bloqueado when the user has the
                                            // block access, and Pendente otherwise; quotes always
                                            // become Bloqueado. AsyncUpdatePedido then saves the
                                            // copy.
                                            pedidoCarregado = (Pedido) DeepCopy.copy(oPedido);
                                            if (ActConsultaPedidoListagem.this.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos)
                                                    || ActConsultaPedidoListagem.this.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                                                StatusEnvioEnum status = App.getUsuario().CheckIfAccessIsGranted(400, 3) // Pedidos: bloquear pedido
                                                        ? StatusEnvioEnum.Bloqueado
                                                        : StatusEnvioEnum.Pendente;
                                                pedidoCarregado.setStatusPedido(status, ActConsultaPedidoListagem.this);
                                            } else {
                                                pedidoCarregado.setStatusOrcamento(StatusEnvioEnum.Bloqueado);
                                            }
                                            AsyncUpdatePedido updatePedido = new AsyncUpdatePedido(ActConsultaPedidoListagem.this, pedidoCarregado, ActConsultaPedidoListagem.this.act, ActConsultaPedidoListagem.this.operacao);
                                            updatePedido.execute();
                                            break;
                                        case OPER_REENVIAR:
                                            ActConsultaPedidoListagem.this.operacao = EnumTipoOperacao.OPER_REENVIAR;
                                            pedidoCarregado = (Pedido) DeepCopy.copy(oPedido);
                                            AsyncUpdatePedido updatePedido2 = new AsyncUpdatePedido(ActConsultaPedidoListagem.this, pedidoCarregado, ActConsultaPedidoListagem.this.act, ActConsultaPedidoListagem.this.operacao);
                                            updatePedido2.execute();
                                            break;
                                        case OPER_DUPLICAR:
                                            ActConsultaPedidoListagem.this.operacao = EnumTipoOperacao.OPER_DUPLICAR;
                                            pedidoCarregado = (Pedido) DeepCopy.copy(oPedido);
                                            AsyncUpdatePedido duplicar = new AsyncUpdatePedido(ActConsultaPedidoListagem.this, pedidoCarregado, ActConsultaPedidoListagem.this.act, ActConsultaPedidoListagem.this.operacao);
                                            duplicar.execute();
                                            break;
                                        // Changing the client passes the adapter's own order, not
                                        // a deep copy.
                                        case OPER_TROCAR_CLIENTE:
                                            ActConsultaPedidoListagem.this.operacao = EnumTipoOperacao.OPER_TROCAR_CLIENTE;
                                            TrocarPedidoClienteAsync trocarPedidoCliente = new TrocarPedidoClienteAsync(ActConsultaPedidoListagem.this, oPedido, ActConsultaPedidoListagem.this.act, ActConsultaPedidoListagem.this.operacao);
                                            trocarPedidoCliente.execute();

                                            break;
                                        case OPER_INDENIZACAO:
                                            // The compensation copy is handed to the async task
                                            // with indenizacaoUtil; operacao is left unchanged for
                                            // this action.
                                            pedidoCarregado = (Pedido) DeepCopy.copy(oPedido);
                                            DuplicarPedidoIndenizacaoAsync duplicarPedidoIndenizacao = new DuplicarPedidoIndenizacaoAsync(ActConsultaPedidoListagem.this, pedidoCarregado, ActConsultaPedidoListagem.this.act, indenizacaoUtil);
                                            duplicarPedidoIndenizacao.execute();
                                            break;
                                        case OPER_EXCLUIR:
                                            ActConsultaPedidoListagem.this.operacao = EnumTipoOperacao.OPER_EXCLUIR;
                                            // The deep copy is passed to Excluir, which asks for
                                            // confirmation and then reloads the order from the
                                            // data layer by its number.
                                            pedidoCarregado = (Pedido) DeepCopy.copy(oPedido);
                                            Excluir(pedidoCarregado);
                                            break;
                                        case OPER_ENVIAR_EMAIL:
                                            ActConsultaPedidoListagem.this.operacao = EnumTipoOperacao.OPER_ENVIAR_EMAIL;
                                            pedidoCarregado = (Pedido) DeepCopy.copy(oPedido);
                                            EnviarEmail(pedidoCarregado);
                                            break;
                                        case OPER_IMPRIMIR:
                                            ActConsultaPedidoListagem.this.Imprimir(oPedido);
                                            break;
                                        case OPER_EXPORTAR:
                                            ActConsultaPedidoListagem.this.operacao = EnumTipoOperacao.OPER_EXPORTAR;
                                            ActConsultaPedidoListagem.this.exportarPedidos(oPedido);
                                            break;
                                        case COMPARTILHAR_PEDIDO:
                                            pedidoCarregado = (Pedido) DeepCopy.copy(oPedido);
                                            compartilhaPDF(pedidoCarregado);
                                            break;
                                        case COMPROVANTE_CARTAO_CREDITO:
                                            pedidoCarregado = (Pedido) DeepCopy.copy(oPedido);
                                            App.exibirComprovanteCartaoCredito(ActConsultaPedidoListagem.this,pedidoCarregado);
                                            break;
                                        case OPER_INTEGRACAO:
                                            // Passes the links loaded for this long press, so the
                                            // titles shown match the "Integração Terceiro" entry
                                            // just offered.
                                            ActConsultaPedidoListagem.this.IntentThirdPartIntegration(oPedido,linksDeAcessoExterno);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });

                    dlgOpcoes.setNeutralButton("Voltar", null);

                    final AlertDialog dlgAlerta = dlgOpcoes.create();
                    dlgAlerta.show();
                    // Scrollbar fading is turned off so a long option list shows it can scroll.
                    dlgAlerta.getListView().setScrollbarFadingEnabled(false);

                    return true;
                }
            });

            return convertView;
        }

        /**
         * Shows a non-cancelable alert with the given message and a single OK button.
         */
        private void ShowDialogPoliticaAcesso(String pMensagem) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
            dlgAlert.setIconAttribute(android.R.attr.alertDialogIcon);
            dlgAlert.setTitle(getString(R.string.label_atencao));
            dlgAlert.setCancelable(false);
            dlgAlert.setMessage(pMensagem);
            dlgAlert.setNeutralButton("OK", null);
            dlgAlert.create().show();
        }

        /**
         * Runs the checks on the UI thread, then prepares the order for editing on a worker. The
         * GPS prompt and the blocking dialogs return early. If the pre-load fails with a business
         * error, the checks are skipped and editing goes on. Example: a card order with a
         * pre-authorization and status Bloqueado gets the cancelled pre-authorization message and
         * never reaches the worker.
         */
        public void EditarPedido(long pNumPedido) {
            final boolean utilizaGPS = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);
            final boolean bloquearMostrarMsgGPS = App.bloqueiaDadosGPS();
            if (utilizaGPS && !App.isGPSAvailable() && !bloquearMostrarMsgGPS  && App.getUsuario().getStatus() != User.StatusUsuario.Inativo) {
                AlertDialog.Builder dlgGPS = new AlertDialog.Builder(activity);
                dlgGPS.setIconAttribute(android.R.attr.alertDialogIcon);
                dlgGPS.setTitle(getString(R.string.label_atencao));
                dlgGPS.setMessage("O GPS deve estar habilitado para editar o pedido. Deseja habilitar agora?");
                dlgGPS.setNegativeButton("Não", null);
                dlgGPS.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the user to the GPS settings; editing must then be started again,
                        // since this method already returned.
                        App.sendGPSConfiguration(activity, 50); //ativar GPS para editar
                    }
                });
                dlgGPS.show();
                return;
            }else{
                try{
                    Pedidos pedidos;
                    pedidos = new Pedidos();
                    // This pre-check load passes the order number as the third argument as well,
                    // and it runs on the UI thread.
                    Pedido pedido = pedidos.carregarPedido(pNumPedido, false, pNumPedido);
                    pedidos.Dispose();
                    if(isPedidoFeitoComCartaoEhTemPreAutorizacao(pedido)){
                        AlertDialog.Builder dlgPedidoPreautorizadoCC = new AlertDialog.Builder(activity);
                        dlgPedidoPreautorizadoCC.setTitle("Atenção");
                        if(pedido.getStatus().getValor() == StatusEnvioEnum.Bloqueado){

                            dlgPedidoPreautorizadoCC.setMessage("Pedido com cartão de crédito bloqueado, verifique se a Pré autorização foi cancelada. Não é possível editar o pedido");
                        } else {
                            dlgPedidoPreautorizadoCC.setMessage("Não é possível editar um pedido com Pré autorização feita pelo cartão de credito!!!");
                        }
                        dlgPedidoPreautorizadoCC.setNegativeButton("Ok", null);
                        dlgPedidoPreautorizadoCC.show();
                        return;
                    } else if(pedido.isComboSku() && pedido.getStatus().getValor() == StatusEnvioEnum.Enviado){
                        AlertDialog.Builder dlgPedidoPowerCombo = new AlertDialog.Builder(activity);
                        dlgPedidoPowerCombo.setTitle("Atenção");
                        dlgPedidoPowerCombo.setMessage("Não é possivel editar um pedido com que possui PowerCombo e que o status seja enviado!!!");
                        dlgPedidoPowerCombo.setNegativeButton("Ok", null);
                        dlgPedidoPowerCombo.show();
                        return;
                    }

                }catch (BLLGeneralException blex) {
                }
            }

            App.ProgressDialogShow(activity, "Iniciando edição do Pedido. Aguarde...");
            Thread t = new Thread() {
                @Override
                public void run() {
                    // The worker sets operacao again, and the finally block clears it however the
                    // preparation ends.
                    operacao = EnumTipoOperacao.OPER_EDITAR;
                    try {
                        User rca = App.getUsuario();
                        Representantes representantes = new Representantes();
                        App.setRepresentante(representantes.ObterRepresentante(rca.getRcaId()));
                        representantes.Dispose();

                        // Each edit starts from a fresh product search. Stock and average-turnover
                        // filters come from the user access and configuration, and the department,
                        // section and supplier filters are off.
                        App.setFiltroProdutos(new Search());
                        // Ao carregar um novo pedido, carregar atuais configurações do catálogo:
                        final User usuario = App.getUsuario();
                        App.getFiltroProdutos().setSomenteProdComEstoque(usuario.CheckIfAccessIsGranted(200, 6));
                        App.getFiltroProdutos().setSomenteProdAcimaGiroMedio(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S"));

                        // Obter se o catálogo deve listar produtos por ordem de embalagens
                        App.getFiltroProdutos().setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));

                        App.getFiltroProdutos().setFiltroPorDeptoAtivo(false);
                        App.getFiltroProdutos().setFiltroPorSecaoAtivo(false);
                        App.getFiltroProdutos().setFiltroPorFornecedorAtivo(false);

                        Pedidos pedidos = new Pedidos();
                        // This is the copy that becomes the current order in App and is opened for
                        // editing. A quote ("Importar") loads from the quotes.
                        final Pedido pedido;
                        try {
                            // Loads with true as the second argument. Quotes come from the quote
                            // table and orders pass 0 as the third argument.
                            pedido = eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Orcamentos) ? pedidos.carregarOrcamento(pNumPedido, true) : pedidos.carregarPedido(pNumPedido, true, 0L);
                            if(pedido != null)
                                App.setPedido(pedido);

                            pedido.setIniciarNovoPedidoPessoaFisica(false);
                            // Verificação Sku Combo + PowerPEG
                            if (pedido.isTemcombo() && pedido.getConfiguracoes().isPowerPEG() )
                            {
                                pedidos.preencherListaProdutoBasePedido(pedido);
                            }
                        } finally {
                            pedidos.Dispose();
                        }

                        // The copy being edited goes back to status Pendente and ERP position
                        // Desconhecido, so it is saved and sent again as a new pending order.
                        StatusEnvio statusEnvio = new StatusEnvio();
                        statusEnvio.setValor(StatusEnvioEnum.Pendente);
                        pedido.setStatus(statusEnvio);

                        final PosicaoPedido posicaoPedido = new PosicaoPedido();
                        posicaoPedido.setValor(PosicaoPedidoEnum.Desconhecido);
                        pedido.setPosicao(posicaoPedido);

                        // Reordenando filiais listadas no pedido:
                        for (Filial filialAux : pedido.getFiliaisDisponiveis()) {
                            if (filialAux.getCodigo().equals(pedido.getFilial().getCodigo())) {
                                pedido.setFilial(filialAux);
                                break;
                            }
                        }
                        // Reordenando tipo venda listadas no pedido:
                        for (TipoVenda tipoVendaAux : pedido.getTiposVendaDisponiveis()) {
                            if (tipoVendaAux.getCodigo() == pedido.getTipoVenda().getCodigo()) {
                                pedido.setTipoVenda(tipoVendaAux);
                                break;
                            }
                        }
                        // Reordenando plano pagamento listadas no pedido:
                        for (PlanoPagamento planoPagamento : pedido.getPlanosPagamentoDisponiveis()) {
                            if (planoPagamento.getCodigo() == pedido.getPlanoPagamento().getCodigo()) {
                                pedido.setPlanoPagamento(planoPagamento);
                                break;
                            }
                        }
                        // Reordenando cobranca listadas no pedido:
                        if (pedido.getCobrancasDisponiveis() != null) {
                            for (Cobranca cobranca : pedido.getCobrancasDisponiveis()) {
                                if (pedido.getCobranca() != null && pedido.getCobranca().getCodigo() != null
                                        && cobranca.getCodigo().equals(pedido.getCobranca().getCodigo())) {
                                    pedido.setCobranca(cobranca);
                                    break;
                                }
                            }
                        }
                        // Reordenando transportadoras listadas no pedido:
                        if (pedido.getTransportadoraDespacho() != null) {
                            for (Transportadora trans : pedido.getTransportadorasDisponiveis()) {
                                if (trans.getCodigo() != null && trans.getCodigo().equals(pedido.getTransportadoraDespacho().getCodigo())) {
                                    pedido.setTransportadoraDespacho(trans);
                                    break;
                                }
                            }
                            if (pedido.getTransportadoraRedespacho() != null) {
                                for (Transportadora trans : pedido.getTransportadorasDisponiveis()) {
                                    if (trans.getCodigo() != null && trans.getCodigo().equals(pedido.getTransportadoraRedespacho().getCodigo())) {
                                        pedido.setTransportadoraRedespacho(trans);
                                        break;
                                    }
                                }
                            }
                        }

                        //Desbloqueio combo para poder editar o pedido
                        if (pedido.isComboSku()) {
                            new Pedidos().removerMegadescontoEdicao(pedido);
                        }

                        if (pedido.isCampanhaDescontoProgressivo()) {
                            Pedidos pedidosAux = new Pedidos();
                            pedidosAux.removerCampanhaDescontoProgressivo(pedido);
                            pedidosAux.Dispose();
                        }

                        // The order is stored in App once more after all the changes, marked as
                        // configured and as an edit, and then ActPedido opens.
                        App.setPedido(pedido);
                        App.capturarCoordenadasGeoTecnomix("ALTERAR_PEDIDO");
                        App.setPedidoConfigurado(true);

                        App.ProgressDialogDismiss(activity);
                        pedido.setEdicaoPedido(true);
                        Intent it = new Intent(activity, ActPedido.class);
                        activity.startActivity(it);
                    } catch (final Exception ex) {
                        // Any failure in preparation closes the progress dialog on the UI thread
                        // and shows the exception message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.ProgressDialogDismiss(activity);
                                AlertDialog.Builder dlgAlerta = new AlertDialog.Builder(activity);
                                dlgAlerta.setIconAttribute(android.R.attr.alertDialogIcon);
                                dlgAlerta.setTitle(getString(R.string.label_atencao));
                                dlgAlerta.setMessage(ex.getMessage());
                                dlgAlerta.setNeutralButton("OK", null);
                                dlgAlerta.create().show();
                            }
                        });
                    } finally {
                        operacao = null;
                    }
                }
            };
            t.start();
        }

        /**
         * Caches the row's views so that a recycled row skips findViewById; getView stores it in
         * the view tag.
         */
        public class ViewHolder {
            public ImageView imagemEntrega;
            public ImageView imvLegendaPedidoComplementar;
            public ImageView imvLegendaPedidoOrigem;
            public TextView labelBroker;
            public LinearLayout layoutEntrega;
            public TableRow tableRowNumIndenizacao;
            public TableRow tableRowNumPedWinthor;
            public TableRow tableRowPedidoRCA;
            public TableRow trEndEntregaEndereco;
            public TableRow trEndEntregaTitulo;
            public TableRow trIndenizacao;
            public TextView txtBroker;
            public TextView txtEnderecoEntrega;
            public TextView txtNomeCliente;
            public TextView txtNumPedIndenizacao;
            public TextView txtNumPedido;
            public TextView txtNumPedidoWinthor;
            public TextView txtPosicao;
            public TextView txtPosicaoERP;
            public TextView txtStatusUltCritica;
            public TextView txtTipoDoc;
            public TextView txtValor;
            public TextView txtValorRotulo;
            public View viewBlocoDeCores1;
            public View viewBlocoDeCores2;
            public View viewBlocoDeCores3;
        }
    }

    /**
     * Asks for confirmation. If the sale type code is 8 and the status is neither Bloqueado nor
     * Pendente, the message also warns about stock not returning to the original order. On "Sim",
     * quotes are deleted directly; orders and guarantees go through the card, combo or plain path
     * below.
     */
    public void Excluir(final Pedido pPedido) {
        tipo = eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "Pedido" : eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias) ? "Garantia" : "Orçamento";
        String msgValidacao = "Deseja excluir o %s selecionado?";
        if (pPedido.getTipoVenda().getCodigo() == 8
                && pPedido.getStatus().getValor() != StatusEnvioEnum.Bloqueado
                && pPedido.getStatus().getValor() != StatusEnvioEnum.Pendente) {
            msgValidacao = "Pedidos Simples Entrega com status diferente de Bloqueado e Pendente não retornam o estoque ao pedido Entrega Futura de Origem.\nDeseja realmente excluir o %s selecionado?";
        }
        AlertDialog.Builder dlgConfirmacao = new AlertDialog.Builder(this);
        dlgConfirmacao.setMessage(String.format(msgValidacao, tipo)).setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon)
                .setNegativeButton("Não", null).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Pedidos pedidos = new Pedidos();
                Produtos produtos = new Produtos();
                if (!eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && !eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                    pedidos.ExcluirOrcamento(pPedido.getNumPedido());
                    confirmacaoExclusaoPedido(pedidos, pPedido);
                }
                else {
                    // For orders, the quota quantities are removed and the order is reloaded from
                    // the data layer and set as App's current order before the delete rules are
                    // applied.
                    produtos.removerProdutoQtdeCota(pPedido.getNumPedido());
                    pedidoCarregado = new selratia.android.DAL.Pedidos().CarregarPedido(pPedido.getNumPedido(), pPedido.getNumPedido());
                    App.setPedido(pedidoCarregado);
                    // A card order with a pre-authorization that is not yet Enviado first cancels
                    // the pre-authorization in the background. The delete happens only in
                    // OnCancelarPedido, so if the cancellation never succeeds, the order stays.
                    if (isPedidoFeitoComCartaoEhTemPreAutorizacao(pedidoCarregado) && pPedido.getStatus().getValor() != StatusEnvioEnum.Enviado) {
                        CancelamentoCartao cancelamentoCartao = new CancelamentoCartao(pedidoCarregado.getDadosCartaoPreAutorizacao().getCodigoPreAutorizacao(),
                                                                                       pedidoCarregado.getDadosCartaoPreAutorizacao().getValorPreAutorizado());
                        TransacaoCartaoCreditoAsyncTask transacaoCartaoCreditoTask = new TransacaoCartaoCreditoAsyncTask(ActConsultaPedidoListagem.this, pedidoCarregado, pedidoCarregado.getDadosCartaoCredito(), TransacaoCartaoCreditoAsyncTask.OPERACAO_CANCELAMENTO, cancelamentoCartao);
                        transacaoCartaoCreditoTask.setmOnRetornoPedidoCartaoCredito(new OnRetornoPedidoCartaoCredito() {
                            @Override
                            public void OnCancelarPedido() {
                                pedidos.ExcluirPedido(pPedido);
                                confirmacaoExclusaoPedido(pedidos, pPedido);
                            }

                            @Override
                            public void OnSalvarPedido(String json, boolean pPedidoBloqueado) {

                            }
                        });
                        transacaoCartaoCreditoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (pedidoCarregado.isComboSku() && pedidoCarregado.getStatus().getValor().name().equals(StatusEnvioEnum.Enviado.name())){
                        AlertDialog.Builder dlgPedidoPowerCombo = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                        dlgPedidoPowerCombo.setTitle("Alerta");
                        dlgPedidoPowerCombo.setMessage("Este pedido não pode ser excluído pois está atrelado a um Power Combo Parceiro e já foi enviado!");
                        dlgPedidoPowerCombo.setIconAttribute(android.R.attr.alertDialogIcon);
                        dlgPedidoPowerCombo.setNeutralButton("Ok",null);
                        AlertDialog alerta = dlgPedidoPowerCombo.create();
                        alerta.show();
                    }
                    else {
                        pedidos.ExcluirPedido(pPedido);
                        confirmacaoExclusaoPedido(pedidos, pPedido);
                    }
                }
            }
        });
        AlertDialog alert = dlgConfirmacao.create();
        alert.show();
    }

    /**
     * An order dated today also records a visit for its client from the order time to now, with
     * the cancel reason. Then the list reloads and the toast uses the label Excluir stored in
     * tipo.
     */
    private void confirmacaoExclusaoPedido(Pedidos pedidos, Pedido pPedido) {
        if(DateUtils.isToday(pPedido.getData())){// pedido do dia: registra a visita de cancelamento
            RoteiroVisitas roteiroVisitas = new RoteiroVisitas();
            Visita visita = roteiroVisitas.NovaVisita(pPedido.getCliente().getCodigo(), App.getUsuario());
            visita.setDtInicio(pPedido.getData());
            visita.setDtTermino(new Date());
            visita.setAssunto("Pedido cancelado pelo RCA.");
            visita.setCodmotivo(90);//Cancelado
            visita.setGeolocalizacao(App.getGeoLocalizacaoAtual());
            roteiroVisitas.SalvarVisita(visita);
            roteiroVisitas.Dispose();
        }
        pedidos.Dispose();


        AtualizarLista();
        Toast.makeText(ActConsultaPedidoListagem.this, String.format("%s excluido com sucesso!", tipo), Toast.LENGTH_LONG).show();
    }

    /**
     * The single-choice list stores the tapped index in the field. "Gerar" runs the PDF task for 0
     * and the Excel task for 1. With no choice (-1) it shows a toast and opens the same builder
     * again. comFoto is a one-element array so the listeners can read the choice made earlier.
     */
    private void gerarPDFCompartilhamento(final String[] itemSelect, final char tipoPesquisa, final boolean[] comFoto, final Pedido oPedido) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Compartilhar " + (tipoPesquisa == 'P' ? "Pedido" : "Orçamento") + " no formato:");
        alert.setCancelable(false);
        alert.setSingleChoiceItems(itemSelect, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                indexExportacaoSelecionada = which;
            }
        });
        alert.setPositiveButton("Gerar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (indexExportacaoSelecionada){
                    case 0:
                        AsyncCompartilharPdfPedido async = new AsyncCompartilharPdfPedido(ActConsultaPedidoListagem.this,tipoPesquisa,comFoto[0]);
                        AsyncTask<Pedido,Void,Void> asyncTask =  async.execute(oPedido);
                        break;
                    case 1:
                        AsyncCompartilharExcelPedido asyncExcel = new AsyncCompartilharExcelPedido(ActConsultaPedidoListagem.this,tipoPesquisa,comFoto[0]);
                        AsyncTask<Pedido, Void,Void> asyncTaskExcel = asyncExcel.execute(oPedido);
                        break;
                    default:
                        Toast.makeText(ActConsultaPedidoListagem.this, "Nenhum Formato selecionado", Toast.LENGTH_LONG).show();
                        alert.show();
                }

            }
        });
        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                indexExportacaoSelecionada = -1;
            }
        });
        alert.show();
    }

    /**
     * Asks whether to include photos when product photos exist, then offers PDF or Excel.
     */
    public void compartilhaPDF(final Pedido oPedido) {
        // The index is reset on each share, so a format picked last time is not reused when the
        // user taps "Gerar" without choosing.
        indexExportacaoSelecionada = -1;
        final String[] tiposExportacao = new String[]{".PDF", ".XLS"};
        // 'P' para pedidos, 'O' para os demais documentos
        final char c = eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? 'P' : 'O';
        // A one-element array, because the anonymous listeners below cannot assign a local
        // variable but can change its element.
        final boolean[] utilizarFotos = new boolean[]{false};
        // When there are no product photos (null or empty result), the photo question is skipped
        // and sharing goes on without photos.
        if (FotosProdutoManager.verificarSeExisteFotosProduto() == null || FotosProdutoManager.verificarSeExisteFotosProduto().size() <= 0) {
            gerarPDFCompartilhamento(tiposExportacao, c, utilizarFotos, oPedido);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Compartilhar com foto?");
        builder.setCancelable(false);
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                utilizarFotos[0] = true;
                gerarPDFCompartilhamento(tiposExportacao, c, utilizarFotos, oPedido);
            }
        });
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gerarPDFCompartilhamento(tiposExportacao, c, utilizarFotos, oPedido);
            }
        });
        builder.create().show();
    }

    /**
     * Stores the order in App and queues it for printing, as "pedido" or, when it has a quote,
     * as "orçamento".
     */
    public void Imprimir(Pedido oPedido) {
        App.setPedido(oPedido);
        DocumentPrintService.addPrintJobToQueue(new PrinterJob(this, oPedido.getOrcamento() == null ? "pedido" : "orçamento", oPedido.getNumPedido(),
                oPedido.getOrcamento() == null ? PrinterJob.TipoDocumento.PEDIDO : PrinterJob.TipoDocumento.ORCAMENTO), this);
    }

    /**
     * Lists the external links by title; the chosen one opens with the order and ERP numbers.
     */
    public void IntentThirdPartIntegration(final Pedido oPedido, final List<LinkAcessoExterno> links) {
        // An empty link list returns without showing anything.
        if (links.isEmpty()) return;
        List<CharSequence> titulos = new ArrayList<>();
        for (LinkAcessoExterno externo : links) {
            titulos.add(externo.getTitulo());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Integração Terceiro");
        builder.setItems(titulos.toArray(new CharSequence[titulos.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target URL gets the app's order number as "numped" and the ERP number as
                // "numpedwinthor" through Integracoes.abrirUrl.
                Bundle bundle = new Bundle();
                bundle.putLong("numped", oPedido.getNumPedido());
                bundle.putLong("numpedwinthor", oPedido.getNumPedidoERP());
                Integracoes.abrirUrl(ActConsultaPedidoListagem.this, links.get(which).getUrl(), bundle);
            }
        });
        builder.show();
    }

    /**
     * Opens ActConsultaEmail. With ENVIAR_EMAIL_PED_ENVIADO only orders sent to the ERP qualify;
     * blocked documents without an ERP position or number never do. Routine 390 applies to quotes
     * ("OR") and 490 to the other documents; options 1 to 4 grant the four document layouts.
     */
    public void EnviarEmail(Pedido pedido) {
        String tipoEmail = eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "PD" : eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias) ? "GA" : "OR";
        // The sent-only rule is checked first. With ENVIAR_EMAIL_PED_ENVIADO on, a Pendente order
        // is refused before the blocked check or any permission check runs.
        if (enviarEmailPedidoEnviado && pedido.getStatus().getValor() != StatusEnvioEnum.Enviado) {
            App.showSimpleAlert(this, "Alerta", "Este pedido não pode ser enviado por E-mail, pois ainda não foi enviado para o ERP.");
            return;
        }
        boolean orcamento = "OR".equals(tipoEmail);
        int rotina = orcamento ? 390 : 490;
        User user = App.getUsuario();
        boolean docCompleto = user.CheckIfAccessIsGranted(rotina, 1);
        boolean docSimplificado = user.CheckIfAccessIsGranted(rotina, 2);
        boolean docSimplificadoFoto = user.CheckIfAccessIsGranted(rotina, 3);
        boolean docSimplificadoImagens = user.CheckIfAccessIsGranted(rotina, 4);
        String descricaoDocumento = orcamento ? "orçamentos" : "pedidos";
        // A blocked document is refused when either its ERP position is Desconhecido or its ERP
        // number is 0.
        if (pedido.getStatus().getValor() == StatusEnvioEnum.Bloqueado && (pedido.getPosicao().getValor() == PosicaoPedidoEnum.Desconhecido || pedido.getNumPedidoERP() == 0L)) {
            App.showAlertDialog(this, getString(R.string.atencao), String.format("Não é possível enviar %s bloqueados por E-Mail.", descricaoDocumento), null);
            return;
        }
        if (!(docCompleto || docSimplificado || docSimplificadoFoto || docSimplificadoImagens)) {
            App.showAlertDialog(this, getString(R.string.atencao), "Você não possui permissão a nenhum tipo de documento para o envio de " + descricaoDocumento, null);
            return;
        }
        Intent intent = new Intent(this, ActConsultaEmail.class);
        intent.putExtra("vDocCompleto", docCompleto);
        intent.putExtra("vDocSimplificado", docSimplificado);
        intent.putExtra("vDocSimplificadoFoto", docSimplificadoFoto);
        intent.putExtra("vDocSimplificadoImagens", docSimplificadoImagens);
        intent.putExtra("vTipoEmail", tipoEmail);
        intent.putExtra("vEmailCliente", pedido.getCliente().getEmail());
        intent.putExtra("vNumDocumento", pedido.getNumPedido());
        intent.putExtra("vCodigoCliente", pedido.getCliente().getCodigo());
        intent.putExtra("vDtAberturaPedPalm", pedido.getDataAberturaPedido());
        intent.putExtra("vCodigoUsuario", App.getUsuario().getId());
        intent.putExtra("vNumped", pedido.getNumPedidoERP());
        intent.putExtra("vNumpedRca", pedido.getNumPedido());
        intent.putExtra("vCodCli", pedido.getCliente().getCodigo());
        startActivity(intent);
    }

    /**
     * All six conditions must hold: an order is present, it is paid by card, the sale type code is
     * 1, processing mode is 'T', the branch allows card sales, and pre-authorization data is
     * present. Excluir and EditarPedido use this to protect or cancel the pre-authorization.
     */
    boolean isPedidoFeitoComCartaoEhTemPreAutorizacao(Pedido pedido){
        return pedido != null &&
                pedido.getCobranca().isCartao() &&
                pedido.getTipoVenda().getCodigo() == 1 &&
                pedido.getConfiguracoes().getModoProcessamentoPedido() == 'T' &&
                Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "PERMITIR_VENDA_CARTAO_CREDITO", false, false) &&
                pedido.getDadosCartaoPreAutorizacao() != null;
    }

    /**
     * Same test as the one above except the last condition: the pre-authorization data must be
     * absent.
     */
    boolean isPedidoFeitoComCartaoEhNaoTemPreAutorizacao(Pedido pedido){
        return pedido != null &&
                pedido.getCobranca().isCartao() &&
                pedido.getTipoVenda().getCodigo() == 1 &&
                pedido.getConfiguracoes().getModoProcessamentoPedido() == 'T' &&
                Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "PERMITIR_VENDA_CARTAO_CREDITO", false, false) &&
                pedido.getDadosCartaoPreAutorizacao() == null;
    }
    /*dialog exportação de pedidos*/

    public void exportarPedidos(Pedido oPedido){
        //null se a operação for de todos os pedidos, ou o Pedido que deseja exportar.
        String mensagem = "";
        // Writes each order's send payload to a .dat file and marks the order with status 5 once
        // the file is written. A null argument exports the whole pending send queue; otherwise
        // only that order is exported. The reload and the result dialog follow.
        String nomePedidoExportado = "";
        boolean todos = oPedido == null;
        boolean houveErro = false;
        // Starts true and becomes false at the first successful file, so it is still true only if
        // no order could be exported.
        boolean todosComErro = true;
        Queue<Long> fila = new LinkedList<>();
        Synchronization_Client sincronization_client = new Synchronization_Client();
        List<Long> listaPedidosComErro = new ArrayList<>();

        Holder<byte[]> JSON = new Holder<>();

        if(todos) {
            // For a full export the queue comes from the sync client; for one order it holds just
            // that number.
            fila = sincronization_client.carregarFilaPedidosAEnviar();
        }
        else {
            fila.add(oPedido.getNumPedido());
        }
        Pedidos mPedidos = new Pedidos();
        while (!fila.isEmpty()) {
           Long numPedido = fila.poll();
            // Loads the order's payload into the holder, which is then written below.
            sincronization_client.CarregarProximoPedidoEnvio(numPedido, JSON);
            // From API 33 the files go to the app's external documents folder; before that to a
            // fixed subfolder of the external storage root. Missing folders are created for each
            // order.
            String savePath = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath() ) + "/Acme Software/PESales/Pedidos Exportados/";
            File file = new File(savePath);
            if (!file.exists())
                file.mkdirs();
            // The file name is "PedidoExportado" plus the number plus ".dat", for example 123
            // becomes PedidoExportado123.dat.
            nomePedidoExportado = "PedidoExportado" + numPedido;
            nomePedidoExportado += ".dat";

            try {
                file = new File(file, nomePedidoExportado);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(JSON.value);
                }
                // The status is updated only after a complete write, so an order whose write fails
                // keeps its old status and stays queued.
                mPedidos.atualizarStatus(numPedido, 5);
                /*
                 * Se tiver algum pedido que possa ser exportado, ele marcará todosComErro como false.
                 * Assim ele sabe que, mesmo que algum pedido não possa ser exportado, os outros sim
                 * */
                todosComErro = false;
            } catch (Exception e) {
                // On failure any partial file is deleted and the number is kept for the error
                // message.
                File arquivoComErro = new File(savePath);
                arquivoComErro = new File(arquivoComErro,nomePedidoExportado);
                arquivoComErro.delete();
                listaPedidosComErro.add(numPedido);
                e.getStackTrace();
                //Marca que houve erro em um dos pedidos, para alterar o caso de messagem final
                houveErro = true;
            }
        }
        AtualizarLista();

        // For a full export the text is success, a plain error when nothing succeeded, or the
        // failed numbers together with the success path. For one order it is success with the file
        // name, or an error with that number.
        if(todos) {
            mensagem = "Pedidos exportados com sucesso em Acme Software/PESales/Pedidos Exportados/";
            if (houveErro){
                if(todosComErro){
                    mensagem = "Erro ao exportar os pedidos.";
                } else{
                    mensagem = "Ocorreu erro ao exportar o(s) Pedido(s) - "+ listarPedidosComErro(listaPedidosComErro) +".\nOs outros pedidos exportados com sucesso em Acme Software/PESales/Pedidos Exportados/";
                }
            }
        } else{
            mensagem = "Pedido exportado com sucesso em Acme Software/PESales/Pedidos Exportados/"+nomePedidoExportado;
            if(houveErro){
                mensagem = "Erro ao exportar o Pedido nº " + listaPedidosComErro.get(0);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
        // The title is "Erro" when nothing succeeded, "Atenção" for a partial failure and
        // "Sucesso" otherwise.
        builder.setTitle(todosComErro ? "Erro" : houveErro ? "Atenção" : "Sucesso");
        builder.setMessage(mensagem);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setNeutralButton("Ok", null);
        AlertDialog alerta = builder.create();
        alerta.show();
    }

    /**
     * Joins the numbers with ", " and removes the last two characters. It is called only after at
     * least one failure, so the removed characters are always the trailing separator. For example,
     * [12, 15] becomes "12, 15".
     */
    private String listarPedidosComErro(List<Long> listaPedidosComErro) {
        StringBuilder retorno = new StringBuilder();
        Iterator<Long> iterator = listaPedidosComErro.iterator();
        while(iterator.hasNext()){
            retorno.append(iterator.next() + ", ");
        }
        return retorno.substring(0, retorno.length() - 2);
    }

}
