/*
 * Lists the user's orders or orçamentos, as chosen by the TIPO_PESQUISA extra, and runs every
 * action on them from one screen. AtualizarLista queries the Pedidos business layer on a worker
 * thread with the shared filter from App, then hands the rows to the inner PedidoAdapter. The
 * adapter draws each row, opens the detail screen on a tap and shows an action menu on a long
 * press. The chosen menu position is mapped to a TipoOperacao through parallel arrays, and each
 * operation checks sales type, status and user permissions before it runs. Data bound for the next
 * screen travels through App state (setPedido, setRepresentante, setFiltroProdutos,
 * setIndenizacao), which is set before the activity starts.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import java.util.Arrays;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Validacoes;
import norvavan.android.Printers.DatecsPrinter;
import norvavan.android.Printers.QuattroePrinter;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Indenizacoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.ProntaEntregas;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Critica;
import selratia.android.Entity.Filial;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Produto;
import selratia.android.Entity.TipoVenda;
import selratia.android.Entity.Transportadora;
import selratia.android.Entity.User;
import selratia.android.Exceptions.BLLGeneralException;

public class ActConsultaPedidoListagem extends ListActivity {
    /**
     * Loaded from BLOQ_VENDA_FORA_HORARIO_COM in onCreate. When true and vMessageAlert holds text,
     * a long press shows that text instead of the action menu, so every row operation is
     * unavailable.
     */
    boolean vValidarHorarioComercial = false;

    /**
     * Out-of-hours warning shown on long press. It keeps its initial empty value unless onCreate
     * finds the current time outside both business windows. It is computed only once per activity
     * instance, so a screen left open across a window boundary keeps its first verdict.
     */
    String vMessageAlert = "";

    /**
     * Chosen once in onCreate. It selects which business-layer list, load, delete and status calls
     * run, and which labels, colors and menus the rows show.
     */
    private enum TipoPesquisa {
        Pedidos, Orcamentos
    }

    /**
     * Kept in a field rather than a local so the print catch block can close it after a printer
     * call throws.
     */
    private ProgressDialog printerProgressDialog;

    /**
     * Operations offered by the long-press menu. The dialog reports only the clicked position,
     * which is turned into one of these values through CONS_OPERS_PEDIDO or CONS_OPERS_ORCAMENTO.
     */
    private enum TipoOperacao {
        OPER_EDITAR, OPER_BLOQUEAR, OPER_REENVIAR, OPER_DUPLICAR, OPER_EXCLUIR, OPER_ENVIAR_EMAIL, OPER_INDENIZACAO, OPER_IMPRIMIR
    }

    /**
     * Must stay in the same order as the eight order labels built in the long-press handler:
     * position 0 is Editar, 1 Bloquear, and so on up to Imprimir at 7. It is not final because
     * OperacoesPedido swaps in a two-entry array for orders cancelled in the ERP.
     */
    private TipoOperacao[] CONS_OPERS_PEDIDO = {
            TipoOperacao.OPER_EDITAR, TipoOperacao.OPER_BLOQUEAR, TipoOperacao.OPER_REENVIAR,
            TipoOperacao.OPER_DUPLICAR, TipoOperacao.OPER_EXCLUIR, TipoOperacao.OPER_ENVIAR_EMAIL,
            TipoOperacao.OPER_INDENIZACAO, TipoOperacao.OPER_IMPRIMIR
    };

    /**
     * Runs parallel to the orçamento labels Importar, Bloquear, Reenviar, Excluir, Enviar por
     * E-mail and Imprimir. Importar at position 0 maps to OPER_EDITAR, which opens the orçamento
     * through AbrirOrcamento. A new label needs its operation at the same position here.
     */
    private final TipoOperacao[] CONS_OPERS_ORCAMENTO = {
            TipoOperacao.OPER_EDITAR, TipoOperacao.OPER_BLOQUEAR, TipoOperacao.OPER_REENVIAR,
            TipoOperacao.OPER_EXCLUIR, TipoOperacao.OPER_ENVIAR_EMAIL, TipoOperacao.OPER_IMPRIMIR
    };

    /**
     * Created empty in onCreate; each AtualizarLista call replaces its contents.
     */
    private PedidoAdapter adapterPedido;
    private TipoPesquisa eTipoPesquisa;
    /**
     * Order number kept while the GPS settings screen is open, so onActivityResult can resume
     * editing the same order.
     */
    private long oPedidoEdit;
    /**
     * Read from GPS_IS_REQUIRED_CONFEC_PEDIDO; EditarPedido consults it before starting an edit.
     */
    private boolean GpsRequired;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores App's shared state first, because the steps below and the worker threads read
        // App.getFiltroPedidos and App.getUsuario.
        selratia.android.App.restoreInstanceData(savedInstanceState, this);

        // The intent must carry an extras bundle. TIPO_PESQUISA of 0, or no such key, selects
        // orders; any other value selects orçamentos.
        setContentView(R.layout.consulta_pedido_listagem);

        // Buscando o tipo de pesquisa enviado pela tela anterior
        eTipoPesquisa = (getIntent().getExtras().getInt("TIPO_PESQUISA", 0) == 0 ? TipoPesquisa.Pedidos
                : TipoPesquisa.Orcamentos);

        // Starts with an empty list so the screen can show at once; the background load in
        // AtualizarLista fills it.
        adapterPedido = new PedidoAdapter(this, R.layout.consulta_pedido_row,
                new ArrayList<Pedido>());
        setListAdapter(adapterPedido);

        GpsRequired = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);

        // With this option on, the code below builds today's business windows and compares the
        // current time with them once.
        vValidarHorarioComercial = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "BLOQ_VENDA_FORA_HORARIO_COM", false);

        // Example with the default strings 0800, 1200, 1400 and 1800: at 13:00 the time is after
        // 12:00:59 and before 14:00:00, so it lies outside both windows and the warning is stored.
        // At 12:00:30 it is still inside the morning window, so no warning is stored.
        if (vValidarHorarioComercial) {
            //Carregando parâmetros comerciais
            String vInicioManha = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "BLOQ_VENDA_FORA_HORARIO_COM_IM", "0800");
            String vTerminoManha = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "BLOQ_VENDA_FORA_HORARIO_COM_TM", "1200");
            String vInicioTarde = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "BLOQ_VENDA_FORA_HORARIO_COM_IT", "1400");
            String vTerminoTarde = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "BLOQ_VENDA_FORA_HORARIO_COM_TT", "1800");

            //Carregando data/hora do servidor
            String vBLK_CONN_PrimeiraConexao_TZ = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                    "BLK_CONN_PRIMEIRACONEXAO_TZ", null);

            // Current time in the zone saved as BLK_CONN_PRIMEIRACONEXAO_TZ, moved one hour
            // forward when Validacoes.isHorarioDeVerao reports true. An unknown zone id makes
            // DateTimeZone.forID throw, and the catch falls back to the device's local time, as
            // the else branch does when the setting is absent.
            LocalDateTime oTimeNow;
            if (vBLK_CONN_PrimeiraConexao_TZ != null) {
                try {
                    oTimeNow = LocalDateTime.now(DateTimeZone.forID(vBLK_CONN_PrimeiraConexao_TZ));

                    if (Validacoes.isHorarioDeVerao()) {
                        oTimeNow = oTimeNow.plusHours(1);
                    }
                } catch (Exception e) {
                    oTimeNow = LocalDateTime.now();
                }
            } else {
                oTimeNow = LocalDateTime.now();
            }

            // The date parts come from the chosen clock, so the four window bounds are built on
            // the same calendar day as oTimeNow, even when the zone shift puts it on a different
            // day from the device's.
            int vYear = oTimeNow.getYear();
            int vMonth = oTimeNow.getMonthOfYear();
            int vDay = oTimeNow.getDayOfMonth();

            //Montando o date time da data local
            LocalTime oInicioManha = LocalTime.parse(vInicioManha, DateTimeFormat.forPattern("HHmm"));
            LocalTime oTerminoManha = LocalTime.parse(vTerminoManha, DateTimeFormat.forPattern("HHmm"));
            LocalTime oInicioTarde = LocalTime.parse(vInicioTarde, DateTimeFormat.forPattern("HHmm"));
            LocalTime oTerminoTarde = LocalTime.parse(vTerminoTarde, DateTimeFormat.forPattern("HHmm"));

            // Start bounds use second 0 and end bounds second 59, so both ends are inclusive to
            // the minute: an end of 1200 still accepts 12:00:59 but not 12:01:00.
            LocalDateTime vInicioHorarioComercialManha = new LocalDateTime(vYear, vMonth, vDay, oInicioManha.getHourOfDay(), oInicioManha.getMinuteOfHour(), 0);
            LocalDateTime vTerminoHorarioComercialManha = new LocalDateTime(vYear, vMonth, vDay, oTerminoManha.getHourOfDay(), oTerminoManha.getMinuteOfHour(), 59);
            LocalDateTime vInicioHorarioComercialTarde = new LocalDateTime(vYear, vMonth, vDay, oInicioTarde.getHourOfDay(), oInicioTarde.getMinuteOfHour(), 0);
            LocalDateTime vTerminoHorarioComercialTarde = new LocalDateTime(vYear, vMonth, vDay, oTerminoTarde.getHourOfDay(), oTerminoTarde.getMinuteOfHour(), 59);

            // The warning is set only when the time is outside the morning window and also outside
            // the afternoon window. Being inside either one leaves vMessageAlert unchanged.
            if ((oTimeNow.compareTo(vInicioHorarioComercialManha) < 0 ||
                    oTimeNow.compareTo(vTerminoHorarioComercialManha) > 0) &&
                    (oTimeNow.compareTo(vInicioHorarioComercialTarde) < 0 ||
                            oTimeNow.compareTo(vTerminoHorarioComercialTarde) > 0)) {
                vMessageAlert = String.format("O sistema está parametrizado para permitir que pedidos sejam inciados apenas dentro do horário comercial (de %s às %s e de %s às %s)",
                        oInicioManha.toString("HH:mm"), oTerminoManha.toString("HH:mm"),
                        oInicioTarde.toString("HH:mm"), oTerminoTarde.toString("HH:mm"));
            }
        }

        // First load of the list; onResume calls AtualizarLista again every time the screen comes
        // back to the foreground.
        AtualizarLista();

        // When REQUER_CADASTRO_CONTATO_CLIENTE is on, the user sees this alert each time the
        // activity is created, whatever the search type.
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "REQUER_CADASTRO_CONTATO_CLIENTE", false)) {
            selratia.android.App.showSimpleAlert(this,
                    "Alerta",
                    "O sistema está configurado para não enviar orçamentos.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes App's shared state into the bundle before super, so restoreInstanceData in
        // onCreate can rebuild it after the process is recreated.
        selratia.android.App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Of the items in this menu, only R.id.legenda is handled in onOptionsItemSelected; the
        // rest go to the superclass.
        inflater.inflate(R.menu.consultar_historico_pedidos, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.legenda:
                // Shows the row-icon legend layout in a plain dialog with no buttons. The user
                // closes it with back or by touching outside.
                Dialog dialog = new Dialog(this);

                dialog.setTitle("Legenda");
                dialog.setContentView(R.layout.legenda_pedido_faltas_corte);
                dialog.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the one passed to App.sendGPSConfiguration in EditarPedido. The
        // result code is ignored, so EditarPedido runs again and checks GPS again; if it is still
        // off, the same prompt reappears.
        if (requestCode == 50) {
            adapterPedido.EditarPedido(oPedidoEdit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to this screen, so edits, deletions, duplications and status
        // changes made elsewhere show up in the list.
        AtualizarLista();
    }

    /**
     * Shows a progress dialog and reads the list on a worker thread with the filter stored in App.
     * It then replaces the adapter contents and closes the dialog inside runOnUiThread, because
     * adapter changes redraw the ListView and must happen on the main thread. Each call starts a
     * new thread; calls that overlap each apply their own result when they finish.
     */
    protected void AtualizarLista() {
        selratia.android.App.ProgressDialogShow(this, "Carregando dados. Por favor, aguarde...");
        Thread thread = new Thread() {
            @Override
            public void run() {
                //Carregando filtros pré-definidos
                final Pedido.Filter filtroPedidos = App.getFiltroPedidos();

                // A business-layer object is created for each load and disposed as soon as the
                // query returns; only the resulting list is passed on.
                final Pedidos oPedidosBLL = new Pedidos();
                final List<Pedido> oListaPedido;
                if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
                    // Orders use ListarPedidos, which also takes the order-position filter.
                    // Orçamentos use ListarOrcamentos, which instead takes the flag for showing
                    // orçamentos already used. Both receive the same date range, customer, status
                    // and filial values from the shared filter, plus the literal arguments shown.
                    oListaPedido = oPedidosBLL.ListarPedidos(false,
                            filtroPedidos.getDataInicio(),
                            filtroPedidos.getDataFim(),
                            filtroPedidos.isPesquisaDataFaturamento(),
                            null,
                            filtroPedidos.getNomeCliente(),
                            filtroPedidos.getCnpjCliente(), 100,
                            filtroPedidos.getStatusPedido(),
                            filtroPedidos.getPosicaoPedido(),
                            filtroPedidos.getCodigoFilial(),
                            true,
                            null,
                            false);
                } else {
                    oListaPedido = oPedidosBLL.ListarOrcamentos(filtroPedidos.getDataInicio(),
                            filtroPedidos.getDataFim(),
                            filtroPedidos.isPesquisaDataFaturamento(),
                            null,
                            filtroPedidos.getNomeCliente(),
                            filtroPedidos.getCnpjCliente(), 100,
                            filtroPedidos.getStatusPedido(),
                            filtroPedidos.isMostrarOrcamentosUtilizados(),
                            filtroPedidos.getCodigoFilial());
                }
                oPedidosBLL.Dispose();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // cleanAndAddAll on ArrayAdapterMaxima is given the fresh list; it runs on
                        // the UI thread together with closing the progress dialog, so the dialog
                        // disappears only after the rows are in place.
                        adapterPedido.cleanAndAddAll(oListaPedido);

                        selratia.android.App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Confirms and removes one row. Code-14 orders (Pronta Entrega) whose status is not Enviado
     * are not deleted here. The user is offered to mark them cancelled instead, which saves the
     * reloaded record as CanceladoPendente and releases its reserved stock. Every other row goes
     * through a plain yes/no prompt and is deleted by number.
     */
    private void Excluir(final Pedido pPedido) {
        String tipo;
        if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
            tipo = "Pedido";
        } else {
            tipo = "Orçamento";
        }
        // The Pronta Entrega branch applies only to the order search; an orçamento always goes to
        // the plain delete branch below.
        if (eTipoPesquisa.equals(TipoPesquisa.Pedidos) && pPedido.getTipoVenda().getCodigo() == 14 &&
                pPedido.getStatus().getValor() != Pedido.StatusEnvioEnum.Enviado) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atenção!");
            builder.setMessage("Pedidos de Pronta Entrega só podem ser excluidos apos sincronização com o servidor. Você deseja marcar esse Pedido / Nota Fiscal como Cancelado?");
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setNegativeButton("Não", null);
            // Confirming starts a worker thread with a progress dialog; the saves and the stock
            // release run off the UI thread.
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    selratia.android.App.ProgressDialogShow(ActConsultaPedidoListagem.this, Html.fromHtml("<b>Aguarde...</b><br>Atualizando pedido...</br>"));
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                // Works on a record freshly loaded by number, not on the list row.
                                // The record is also published through App.setPedido while it is
                                // saved, and finally clears that reference again.
                                Pedidos oPedidosBLL = new Pedidos();
                                Pedido oPedido = oPedidosBLL.CarregarPedido(pPedido.getNumPedido());
                                selratia.android.App.setPedido(oPedido);
                                // Status, flag and save come first; only then does ProntaEntregas
                                // cancel the reserved quantities. So reservations are released
                                // only after the cancellation has been stored.
                                oPedido.getStatus().setValor(Pedido.StatusEnvioEnum.CanceladoPendente);
                                oPedido.setCancelado(true);
                                oPedidosBLL.SalvarPedido(oPedido);
                                oPedidosBLL.Dispose();

                                ProntaEntregas oProntaEntregasBLL = new ProntaEntregas();
                                oProntaEntregasBLL.CancelarQuantidadeReservadaPedido(oPedido);
                                oProntaEntregasBLL.Dispose();
                            } catch (final BLLGeneralException e) {
                                App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                        builder.setTitle("Erro");
                                        builder.setMessage(e.getMessage());
                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                        builder.setNeutralButton("Ok", null);
                                        builder.create().show();
                                    }
                                });
                                return;
                            } finally {
                                // Runs on success and on the early return, so App does not keep
                                // this order after the cancellation attempt.
                                selratia.android.App.setPedido(null);
                            }
                            // Success path: closes the progress dialog, confirms with a toast and
                            // reloads the list so the row shows its new status.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selratia.android.App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);
                                    Toast.makeText(ActConsultaPedidoListagem.this, "Operação realizada com sucesso!", Toast.LENGTH_SHORT).show();
                                    AtualizarLista();
                                }
                            });
                        }
                    };
                    thread.start();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Plain delete: the message names the type, as in "Deseja excluir o Pedido
            // selecionado?", and s carries the same word into the final toast.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String s = tipo;
            builder.setMessage(String.format("Deseja excluir o %s selecionado?", tipo))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        // Runs on the UI thread: ExcluirPedido or ExcluirOrcamento by number, then
                        // a list reload and a toast. No exception is caught here.
                        public void onClick(DialogInterface dialog, int id) {
                            Pedidos oPedidoBLL = new Pedidos();

                            if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
                                oPedidoBLL.ExcluirPedido(pPedido.getNumPedido());
                            } else {
                                oPedidoBLL.ExcluirOrcamento(pPedido.getNumPedido());
                            }

                            oPedidoBLL.Dispose();

                            AtualizarLista();

                            Toast.makeText(ActConsultaPedidoListagem.this, String.format("%s excluido com sucesso!", s), Toast.LENGTH_LONG).show();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Row adapter for the list. Besides binding each Pedido, getView attaches the tap and
     * long-press handlers, so most of the screen's actions live in closures created for each row
     * that capture that row's oPedido and view.
     */
    private class PedidoAdapter extends ArrayAdapterMaxima<Pedido> {

        public PedidoAdapter(Context context, int textViewResourceId,
                             List<Pedido> items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // A recycled row view is reused as is. For that reason, every color that can change
            // below is also reset in its default case, so a row does not keep the color of the
            // order it showed before.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.consulta_pedido_row, null);
            }

            // items is the adapter's backing list from ArrayAdapterMaxima; position indexes it
            // directly.
            final Pedido oPedido = items.get(position);

            //Obtendo referencias
            TextView txtNumPedido = v.findViewById(R.id.txtNumPedido);
            TextView txtNomeCliente = v.findViewById(R.id.txtNomeCliente);
            TextView txtValor = v.findViewById(R.id.txtValor);
            TextView txtPosicao = v.findViewById(R.id.txtPosicao);
            TextView txtPosicaoERP = v.findViewById(R.id.txtPosicaoERP);
            TextView txtStatusUltCritica = v.findViewById(R.id.txtCritica);
            TextView txtTipoDoc = v.findViewById(R.id.txtTipoDocumento);
            ImageView imgFC = v.findViewById(R.id.imgFC);

            // True when the ERP position is Cancelado or the local send status is either
            // cancellation state. It chooses the cancellation icon and, through
            // pedidoCanceladoERPFinal, the short Duplicar/Excluir menu.
            boolean vPedidoCanceladoERP;

            if (oPedido.getPosicao().getValor() == Pedido.PosicaoPedidoEnum.Cancelado
                    || oPedido.getStatus().getValor() == Pedido.StatusEnvioEnum.CanceladoPendente
                    || oPedido.getStatus().getValor() == Pedido.StatusEnvioEnum.CanceladoEnviado) {
                vPedidoCanceladoERP = true;
            } else {
                vPedidoCanceladoERP = false;
            }

            // Cancellation takes priority over the other icons. Otherwise the icon depends on
            // which of isExistemCortes and isExistemFaltas hold: only the first, only the second,
            // or both. With neither, the icon is hidden but keeps its space, because INVISIBLE is
            // used rather than GONE.
            if (vPedidoCanceladoERP) {
                imgFC.setImageResource(R.drawable.mascaraproduto_fl);
                imgFC.setVisibility(View.VISIBLE);
            } else if (oPedido.isExistemCortes() && !oPedido.isExistemFaltas()) {
                imgFC.setImageResource(R.drawable.mascaraproduto1);
                imgFC.setVisibility(View.VISIBLE);
            } else if (!oPedido.isExistemCortes() && oPedido.isExistemFaltas()) {
                imgFC.setImageResource(R.drawable.mascaraproduto8);
                imgFC.setVisibility(View.VISIBLE);
            } else if (oPedido.isExistemCortes() && oPedido.isExistemFaltas()) {
                imgFC.setImageResource(R.drawable.mascaraproduto9);
                imgFC.setVisibility(View.VISIBLE);
            } else {
                imgFC.setVisibility(View.INVISIBLE);
            }

            //Caso seja tela de cosulta de orçamento, alterar textView de label
            txtTipoDoc.setText((eTipoPesquisa.equals(TipoPesquisa.Pedidos) ? "Pedido:" : "Orçamento:"));

            // Uses grouping for the default locale, so order 12345 shows as "12,345" or "12.345".
            // In orçamento mode the number turns red once the orçamento has been imported;
            // otherwise it copies the customer-name colors so a recycled red row does not stay
            // red.
            if (txtNumPedido != null) {
                txtNumPedido.setText(String.format("%,d", oPedido.getNumPedido()));

                //Caso seja tela de consulta de orçamento, colocar em vermelho caso o mesmo já tenha sido utilizado em um pedido
                if (eTipoPesquisa.equals(TipoPesquisa.Orcamentos)) {
                    if (oPedido.getOrcamento() != null && oPedido.getOrcamento().isImportado()) {
                        txtNumPedido.setTextColor(Color.RED);
                    } else {
                        txtNumPedido.setTextColor(txtNomeCliente.getTextColors());
                    }
                }
            }

            if (txtNomeCliente != null) {
                // Customer code with the same grouping, then " - " and the name, as in "1,024 -
                // name".
                txtNomeCliente.setText(String.format("%,d", oPedido.getCliente().getCodigo())
                        + " - " + oPedido.getCliente().getNome());
            }

            if (txtValor != null) {
                // Total formatted with App.currencyFormat, the shared currency formatter.
                txtValor.setText(selratia.android.App.currencyFormat.format(oPedido.getValorTotal()));
            }

            if (txtPosicaoERP != null) {
                // ERP position shown by its enum name. Cancelado is red, Bloqueado yellow and
                // Faturado green; any other value copies txtValor's colors to undo a color left on
                // a recycled row.
                txtPosicaoERP.setText(oPedido.getPosicao().getValor().name());
                switch (oPedido.getPosicao().getValor()) {
                    case Cancelado:
                        txtPosicaoERP.setTextColor(Color.RED);
                        break;
                    case Bloqueado:
                        txtPosicaoERP.setTextColor(Color.YELLOW);
                        break;
                    case Faturado:
                        txtPosicaoERP.setTextColor(Color.GREEN);
                        break;
                    default:
                        txtPosicaoERP.setTextColor(txtValor.getTextColors());
                        break;
                }
            }

            if (txtPosicao != null) {
                // Local send status shown by its enum name, except the two cancellation states.
                // These display as "Pendente" in the default color and "Enviado" in green, so
                // cancellations look like ordinary pending or sent rows. Bloqueado is red and
                // Enviado green.
                txtPosicao.setText(oPedido.getStatus().getValor().name());
                switch (oPedido.getStatus().getValor()) {
                    case CanceladoPendente:
                        txtPosicao.setTextColor(txtValor.getTextColors());
                        txtPosicao.setText("Pendente");
                        break;
                    case CanceladoEnviado:
                        txtPosicao.setTextColor(Color.GREEN);
                        txtPosicao.setText("Enviado");
                        break;
                    case Bloqueado:
                        txtPosicao.setTextColor(Color.RED);
                        break;
                    case Enviado:
                        txtPosicao.setTextColor(Color.GREEN);
                        break;
                    default:
                        txtPosicao.setTextColor(txtValor.getTextColors());
                        break;
                }
            }

            if (txtStatusUltCritica != null) {
                // A missing last critique shows the name of Critica.TipoCritica.Nenhuma. Otherwise
                // the type name is shown, with Alerta in yellow, Erro and Cancelado in red,
                // Sucesso in green, and other types in txtValor's colors.
                if (oPedido.getUltimaCritica() == null) {
                    txtStatusUltCritica.setText(Critica.TipoCritica.Nenhuma.name());
                } else {
                    txtStatusUltCritica.setText(oPedido.getUltimaCritica().getTipo().name());
                    switch (oPedido.getUltimaCritica().getTipo()) {
                        case Alerta:
                            txtStatusUltCritica.setTextColor(Color.YELLOW);
                            break;
                        case Erro:
                            txtStatusUltCritica.setTextColor(Color.RED);
                            break;
                        case Cancelado:
                            txtStatusUltCritica.setTextColor(Color.RED);
                            break;
                        case Sucesso:
                            txtStatusUltCritica.setTextColor(Color.GREEN);
                            break;
                        default:
                            txtStatusUltCritica.setTextColor(txtValor.getTextColors());
                            break;
                    }
                }
            }

            // A tap loads the full record and opens the detail screen. It is available even
            // outside business hours, because only the long press checks vMessageAlert.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final String s;
                    if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
                        s = "pedido";
                    } else {
                        s = "orçamento";
                    }

                    // For example "Carregando pedido 1,234. Aguarde..."; the word and number come
                    // from the search type and the captured row.
                    selratia.android.App.ProgressDialogShow(ActConsultaPedidoListagem.this, String.format("Carregando %s %,d. Aguarde...", s, oPedido.getNumPedido()));

                    // The load runs off the UI thread. Orders use CarregarPedido; orçamentos use
                    // CarregarOrcamento with false and null, whereas AbrirOrcamento passes true
                    // when importing.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            Pedido oPedidoSelected;

                            try {
                                Pedidos oPedidoBLL = new Pedidos();

                                if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
                                    oPedidoSelected = oPedidoBLL.CarregarPedido(oPedido.getNumPedido());
                                } else {
                                    oPedidoSelected = oPedidoBLL.CarregarOrcamento(oPedido.getNumPedido(), false, null);
                                }

                                oPedidoBLL.Dispose();

                                // The detail screen gets only the type and number through the
                                // intent; the loaded record reaches it through App.setPedido, so
                                // this must happen before startActivity below.
                                selratia.android.App.setPedido(oPedidoSelected);
                            } catch (final BLLGeneralException e) {
                                App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                        builder.setTitle("Erro");
                                        builder.setMessage(e.getMessage());
                                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                                        builder.setNeutralButton("Ok", null);
                                        builder.create().show();
                                    }
                                });
                                return;
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selratia.android.App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);
                                    Intent intent = new Intent(ActConsultaPedidoListagem.this, ActConsultaPedidoTab.class);
                                    // "PD" for orders and "OR" for orçamentos, the same codes that
                                    // EnviarEmail and the duplicate screen receive.
                                    intent.putExtra("vTipoEmail", (eTipoPesquisa.equals(TipoPesquisa.Pedidos) ? "PD" : "OR"));
                                    intent.putExtra("vNumDocumento", oPedido.getNumPedido());
                                    startActivity(intent);
                                }
                            });
                        }
                    };
                    thread.start();
                }

            });

            // Copied into a final local so the long-press closure and OperacoesPedido see the
            // cancellation verdict computed for this row.
            final boolean pedidoCanceladoERPFinal = vPedidoCanceladoERP;
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Out-of-hours gate: while the warning text is set, no menu is built and no
                    // operation can start from any row.
                    if (vValidarHorarioComercial && !vMessageAlert.equals("")) {
                        selratia.android.App.showSimpleAlert(ActConsultaPedidoListagem.this, "Atenção", vMessageAlert);
                    } else {
                        // The labels built here must line up one to one with CONS_OPERS_PEDIDO
                        // (after OperacoesPedido) or CONS_OPERS_ORCAMENTO, because only the
                        // position comes back from the dialog.
                        List<String> items = new ArrayList<String>();
                        String[] itemsArray;

                        if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {

                            if (pedidoCanceladoERPFinal) {
                                itemsArray = new String[]{"Duplicar", "Excluir"};
                            } else {
                                itemsArray = new String[]{"Editar", "Bloquear", "Reenviar", "Duplicar", "Excluir", "Enviar por E-mail", "Gerar Indenização", "Imprimir"};
                            }
                        } else {
                            itemsArray = new String[]{"Importar", "Bloquear", "Reenviar", "Excluir", "Enviar por E-mail", "Imprimir"};
                        }

                        items.addAll(Arrays.asList(itemsArray));

                        // Reused as a correctly sized target array so toArray fills it instead of
                        // allocating another.
                        itemsArray = new String[items.size()];

                        AlertDialog.Builder ab = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                        ab.setTitle("Selecione a ação a ser tomada:");
                        ab.setItems(items.toArray(itemsArray),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        TipoOperacao oTipoOperacaoSelecionada;

                                        // OperacoesPedido must run before the lookup, because it
                                        // resets CONS_OPERS_PEDIDO to match the menu just shown.
                                        // Example: for an ERP-cancelled order the menu is
                                        // Duplicar, Excluir, so whichButton 1 maps to
                                        // OPER_EXCLUIR; with the eight-entry array it would map to
                                        // OPER_BLOQUEAR.
                                        if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
                                            OperacoesPedido(pedidoCanceladoERPFinal);
                                            oTipoOperacaoSelecionada = CONS_OPERS_PEDIDO[whichButton];
                                        } else {
                                            oTipoOperacaoSelecionada = CONS_OPERS_ORCAMENTO[whichButton];
                                        }

                                        // Logged-in user from App; the permission checks in the
                                        // cases below call CheckIfAccessIsGranted with a group and
                                        // an item number.
                                        final User usuario = App.getUsuario();

                                        switch (oTipoOperacaoSelecionada) {
                                            // Orçamentos go to AbrirOrcamento without forcing.
                                            // Orders of type 14 are refused. For other orders,
                                            // Enviado status together with a true
                                            // CheckIfAccessIsGranted(400, 5) leads to the refusal
                                            // message; anything else goes to EditarPedido.
                                            case OPER_EDITAR:
                                                if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
                                                    if (oPedido.getTipoVenda().getCodigo() == 14) { //Pronta Entrega
                                                        ShowDialogPoliticaAcesso("Não é possivel editar de pedidos do tipo Pronta Entrega.");
                                                    } else {
                                                        if(oPedido.getStatus().getValor() == Pedido.StatusEnvioEnum.Enviado
                                                                && usuario.CheckIfAccessIsGranted( 400, 5 )) {
                                                            ShowDialogPoliticaAcesso("Você não possui permissão para alterar pedidos já enviados.");
                                                        } else {
                                                            EditarPedido(oPedido.getNumPedido());
                                                        }
                                                    }
                                                } else {
                                                    AbrirOrcamento(oPedido, false);
                                                }
                                                break;
                                            // Only the order search refuses Enviado rows; an
                                            // orçamento is offered for blocking whatever its
                                            // status. Action code 1 means blocking, as noted on
                                            // AlterarStatusPedido.
                                            case OPER_BLOQUEAR:
                                                if (eTipoPesquisa.equals(TipoPesquisa.Pedidos) && oPedido.getStatus().getValor() == Pedido.StatusEnvioEnum.Enviado) {
                                                    ShowDialogPoliticaAcesso("Pedidos enviados não podem ser bloqueados.");
                                                } else {
                                                    AlterarStatusPedido(1, "bloquear");
                                                }
                                                break;
                                            // The Pronta Entrega check does not test the search
                                            // type, so it applies to any row of type 14 whose last
                                            // critique is Sucesso. Otherwise an Enviado order
                                            // together with a true CheckIfAccessIsGranted(400, 5)
                                            // gets the refusal message, and everything else is
                                            // resubmitted with action code 0.
                                            case OPER_REENVIAR:
                                                if (oPedido.getTipoVenda().getCodigo() == 14 && oPedido.getUltimaCritica() != null && oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.Sucesso) {
                                                    ShowDialogPoliticaAcesso("Esse pedido de Pronta Entrega já foi enviado para o servidor. Não é possivel reenviá-lo.");
                                                } else {
                                                    if(eTipoPesquisa.equals(TipoPesquisa.Pedidos)
                                                            && oPedido.getStatus().getValor() == Pedido.StatusEnvioEnum.Enviado
                                                            && usuario.CheckIfAccessIsGranted( 400, 5 )) {
                                                        ShowDialogPoliticaAcesso("Você não possui permissão para reenviar pedidos.");
                                                    } else {
                                                        AlterarStatusPedido(0, "reenviar");
                                                    }
                                                }
                                                break;
                                            // Duplicating needs group 400 item 6. The duplicate
                                            // screen receives the number as NUMDOC and "PD" or
                                            // "OR" as TIPODOC, though only the order menu lists
                                            // Duplicar.
                                            case OPER_DUPLICAR:
                                                if (oPedido.getTipoVenda().getCodigo() == 14) { //Pronta Entrega
                                                    ShowDialogPoliticaAcesso("Não é possivel duplicar de pedidos do tipo Pronta Entrega.");
                                                } else {
                                                    if(usuario.CheckIfAccessIsGranted( 400, 6 )) {
                                                        Intent intent = new Intent(ActConsultaPedidoListagem.this, ActConsultaPedidoDuplicar.class);
                                                        intent.putExtra("NUMDOC", oPedido.getNumPedido());
                                                        intent.putExtra("TIPODOC", (eTipoPesquisa.equals(TipoPesquisa.Pedidos) ? "PD" : "OR"));
                                                        startActivity(intent);
                                                    } else ShowDialogPoliticaAcesso("Você não possui permissão para duplicar pedidos.");
                                                }
                                                break;
                                            // For type 14, the alert appears when the status is
                                            // CanceladoPendente, when there is no critique, or
                                            // when the last critique is not Cancelado. Example: a
                                            // type-14 row with status CanceladoEnviado and a
                                            // Cancelado critique fails all three tests and reaches
                                            // Excluir. Rows of any other type always reach
                                            // Excluir.
                                            case OPER_EXCLUIR:
                                                if (oPedido.getTipoVenda().getCodigo() == 14 && (oPedido.getStatus().getValor() == Pedido.StatusEnvioEnum.CanceladoPendente
                                                        || oPedido.getUltimaCritica() == null
                                                        || oPedido.getUltimaCritica().getTipo() != Critica.TipoCritica.Cancelado)) {
                                                    AlertDialog.Builder oAlertDialog = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                                    oAlertDialog.setTitle("Atenção");
                                                    oAlertDialog.setMessage("Esse pedido de pronta entrega foi cancelado mas ainda não foi sincronizado com o servidor. Efetue a sincronização e tente excluir novamente.");
                                                    oAlertDialog.setNegativeButton("OK", null);
                                                    oAlertDialog.create().show();
                                                } else {
                                                    Excluir(oPedido);
                                                }
                                                break;
                                            // The same "PD"/"OR" code drives both the permission
                                            // group and the document type sent to the e-mail
                                            // screen.
                                            case OPER_ENVIAR_EMAIL:
                                                EnviarEmail(oPedido, (eTipoPesquisa.equals(TipoPesquisa.Pedidos) ? "PD" : "OR"));
                                                break;
                                            // Generating an indemnity needs group 400 item 7 and
                                            // is refused for Pronta Entrega orders.
                                            case OPER_INDENIZACAO:
                                                if (oPedido.getTipoVenda().getCodigo() == 14) { //Pronta Entrega
                                                    ShowDialogPoliticaAcesso("Não é possivel gerar indenização de pedidos do tipo Pronta Entrega.");
                                                } else {
                                                    if(!usuario.CheckIfAccessIsGranted( 400, 7 )) {
                                                        ShowDialogPoliticaAcesso("Você não possui permissão para gerar Indenizações.");
                                                    } else {
                                                        GerarIndenizacao(oPedido.getNumPedido());
                                                    }
                                                }
                                                break;
                                            // Printer settings live in the private "pesales"
                                            // preferences. An empty model asks the user to
                                            // configure one. If the key is missing, getString
                                            // returns null and the equals call throws, which the
                                            // catch below answers with the same configure-printer
                                            // message.
                                            case OPER_IMPRIMIR:
                                                try {
                                                    SharedPreferences pre = getApplicationContext().getSharedPreferences("pesales", android.content.Context.MODE_PRIVATE);
                                                    if (pre.getString("PRINTER_MODEL_KEY", null).equals("")) {
                                                        AlertDialog.Builder oAlert = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                                        oAlert.setIcon(android.R.drawable.ic_dialog_alert);
                                                        oAlert.setTitle("Atenção");
                                                        oAlert.setMessage("Favor configurar impressora no menu Ferramentas.");
                                                        oAlert.setNeutralButton("OK", null);
                                                        oAlert.create().show();
                                                    } else {
                                                        printerProgressDialog = ProgressDialog.show(ActConsultaPedidoListagem.this,
                                                                "Imprimindo...",
                                                                pre.getString("PRINTER_MODEL_KEY", null)
                                                                        + " : "
                                                                        + pre.getString("PRINTER_BLUETOOTH_ADDRES_KEY", null),
                                                                true, false);
                                                        // Model names are matched ignoring case. A row with
                                                        // no getOrcamento is printed as an order, otherwise
                                                        // as an orçamento. The printing runs on this thread,
                                                        // and the dialog closes after the printer call
                                                        // returns.
                                                        if (pre.getString("PRINTER_MODEL_KEY", null).equalsIgnoreCase("DPP-250")) {
                                                            DatecsPrinter datecsPrinter = new DatecsPrinter(
                                                                    pre.getString("PRINTER_BLUETOOTH_ADDRES_KEY", null),
                                                                    ActConsultaPedidoListagem.this);

                                                            if (oPedido.getOrcamento() == null) { //Verifica se e orçamento ou pedido
                                                                datecsPrinter.imprimePedido(oPedido);
                                                            } else {
                                                                datecsPrinter.imprimeOrcamento(oPedido);
                                                            }
                                                            printerProgressDialog.dismiss();
                                                        } else if (pre.getString("PRINTER_MODEL_KEY", null).equalsIgnoreCase("PB50-11010854083")) {
                                                            printerProgressDialog.dismiss();
                                                        } else if (pre.getString("PRINTER_MODEL_KEY", null).equalsIgnoreCase("QUATTROE - 869")) {

                                                            QuattroePrinter quattroePrinter = new QuattroePrinter(pre.getString("PRINTER_BLUETOOTH_ADDRES_KEY", null),
                                                                    ActConsultaPedidoListagem.this);

                                                            if (oPedido.getOrcamento() == null) { //Verifica se e orçamento ou pedido
                                                                quattroePrinter.imprimePedido(oPedido);
                                                            } else {
                                                                quattroePrinter.imprimeOrcamento(oPedido);
                                                            }
                                                            printerProgressDialog.dismiss();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    if (printerProgressDialog != null) {
                                                        printerProgressDialog.dismiss();
                                                    }
                                                    AlertDialog.Builder oAlert = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                                    oAlert.setIcon(android.R.drawable.ic_dialog_alert);
                                                    oAlert.setTitle("Atenção");
                                                    oAlert.setMessage("Favor configurar impressora no menu Ferramentas.");
                                                    oAlert.setNeutralButton("OK", null);
                                                    oAlert.create().show();
                                                }
                                                break;
                                        }
                                    }

                                    // Runs on a worker thread. It loads the user's representative
                                    // and the order by pNumPedido, resets the product filter, then
                                    // creates a new indemnity of kind "I" or loads the one already
                                    // linked to the order. It stores the indemnity in App and
                                    // opens ActIndenizacao.
                                    private void GerarIndenizacao(final long pNumPedido) {
                                        App.ProgressDialogShow(ActConsultaPedidoListagem.this, "Carregando Indenização. Aguarde...");

                                        new Thread() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The captured row only gates the work; the record
                                                    // used below is reloaded from pNumPedido.
                                                    if (oPedido != null) {
                                                        final User usuario = App.getUsuario();

                                                        Representantes oRepresentanteBLL = new Representantes();
                                                        // The representative is always reloaded here,
                                                        // whereas AbrirOrcamento loads one only when App has
                                                        // none.
                                                        App.setRepresentante(oRepresentanteBLL.ObterRepresentante(usuario.getRcaId()));
                                                        oRepresentanteBLL.Dispose();

                                                        //Carregando o pedido
                                                        final Pedidos oPedidoBLL = new Pedidos();
                                                        final Pedido oPedidoCarregado = oPedidoBLL.CarregarPedido(pNumPedido);
                                                        oPedidoBLL.Dispose();

                                                        //A primeira vez que entrar em um pedido zerar os filtros
                                                        selratia.android.App.setFiltroProdutos(new Produto().new Search());

                                                        // Only the department, section and supplier flags
                                                        // are turned off. The stock, turnover and packaging
                                                        // options set in the edit and import flows stay at
                                                        // the defaults of the new Search.
                                                        final Produto.Search filtroProdutos = selratia.android.App.getFiltroProdutos();

                                                        filtroProdutos.setFiltroPorDeptoAtivo(false);
                                                        filtroProdutos.setFiltroPorSecaoAtivo(false);
                                                        filtroProdutos.setFiltroPorFornecedorAtivo(false);

                                                        final Indenizacoes oIndenizacoesBLL = new Indenizacoes();

                                                        // With no indemnity on the order a new one is
                                                        // created. Otherwise the existing one is loaded and
                                                        // a toast tells the user that the earlier definition
                                                        // was reused.
                                                        if (oPedidoCarregado.getIndenizacao() == null) {
                                                            selratia.android.App.setIndenizacao(oIndenizacoesBLL.NovaIndenizacao(oPedidoCarregado, "I"));
                                                        } else {
                                                            selratia.android.App.setIndenizacao(oIndenizacoesBLL.CarregarIndenizacao(oPedidoCarregado));
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(ActConsultaPedidoListagem.this,
                                                                            ("A indenização previamente definida para o pedido foi carregada..."), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                        }

                                                        oIndenizacoesBLL.Dispose();

                                                        // The dialog is closed and ActIndenizacao started
                                                        // straight from the worker thread. The new screen
                                                        // finds its data in App.setIndenizacao and
                                                        // App.setRepresentante.
                                                        App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);

                                                        Intent intent = new Intent(ActConsultaPedidoListagem.this, ActIndenizacao.class);
                                                        startActivity(intent);
                                                    }
                                                } catch (Exception ex) {
                                                    final Exception exception = ex;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);

                                                            AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                                            dialog.setTitle("Atenção");
                                                            dialog.setMessage(exception.getMessage());
                                                            dialog.setNeutralButton("OK", null);
                                                            dialog.create().show();
                                                        }
                                                    });
                                                }
                                            }
                                        }.start();

                                    }

                                    // Checks permission group 490 for "PD" or 390 for "OR", items
                                    // 1 to 4, one per document style. With none granted the user
                                    // gets a warning naming the type. Otherwise ActConsultaEmail
                                    // receives the four flags plus type, customer e-mail, document
                                    // number and customer code. Example: an orçamento with only
                                    // 390/2 granted opens the screen with only vDocSimplificado
                                    // true.
                                    private void EnviarEmail(Pedido oPedido, String pTipoEmail) {
                                        int vPermissao = 490;
                                        if (pTipoEmail.equals("OR")) {
                                            vPermissao = 390;
                                        }

                                        // The oPedido parameter shadows the row captured by the
                                        // closure; the caller passes that same row.
                                        final User usuario = App.getUsuario();

                                        boolean vDocCompleto = false;
                                        boolean vDocSimplificado = false;
                                        boolean vDocSimplificadoFoto = false;
                                        boolean vDocSimplificadoImagens = false;

                                        vDocCompleto = usuario.CheckIfAccessIsGranted(vPermissao, 1);
                                        vDocSimplificado = usuario.CheckIfAccessIsGranted(vPermissao, 2);
                                        vDocSimplificadoFoto = usuario.CheckIfAccessIsGranted(vPermissao, 3);
                                        vDocSimplificadoImagens = usuario.CheckIfAccessIsGranted(vPermissao, 4);

                                        if (!vDocCompleto && !vDocSimplificado && !vDocSimplificadoFoto && !vDocSimplificadoImagens) {
                                            final String s;
                                            if (pTipoEmail.equals("PD")) {
                                                s = "pedidos";
                                            } else {
                                                s = "orçamentos";
                                            }

                                            AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                            dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                            dialog.setTitle("Atenção");
                                            dialog.setMessage("Você não possui permissão a nenhum tipo de documento para o envio de " + s);
                                            dialog.setNeutralButton("OK", null);
                                            dialog.create().show();
                                        } else {
                                            final Intent newIntent = new Intent(ActConsultaPedidoListagem.this, ActConsultaEmail.class);

                                            newIntent.putExtra("vDocCompleto", vDocCompleto);
                                            newIntent.putExtra("vDocSimplificado", vDocSimplificado);
                                            newIntent.putExtra("vDocSimplificadoFoto", vDocSimplificadoFoto);
                                            newIntent.putExtra("vDocSimplificadoImagens", vDocSimplificadoImagens);
                                            newIntent.putExtra("vTipoEmail", pTipoEmail);
                                            newIntent.putExtra("vEmailCliente", oPedido.getCliente().getEmail());
                                            newIntent.putExtra("vNumDocumento", oPedido.getNumPedido());
                                            newIntent.putExtra("vCodigoCliente", oPedido.getCliente().getCodigo());
                                            startActivity(newIntent);
                                        }
                                    }

                                    // Imports an orçamento into a new order. An orçamento already
                                    // imported asks first, and answering yes calls back with
                                    // vForcarAbrirOrcamento true to skip that question. The load
                                    // runs on a worker thread, which ends by starting ActPedido
                                    // with the prepared order in App.
                                    private void AbrirOrcamento(final Pedido oOrcamento, final boolean vForcarAbrirOrcamento) {
                                        // Expects getOrcamento to be non-null, which the orçamento
                                        // search is relied on to provide, since only that search
                                        // reaches this method.
                                        if (oOrcamento.getOrcamento().isImportado() && !vForcarAbrirOrcamento) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                            builder.setMessage("O orçamento selecionado já foi transformado em pedido. Deseja importá-lo novamente?")
                                                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setNegativeButton("Não", null)
                                                    .setTitle("Atenção")
                                                    .setPositiveButton("Sim",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    AbrirOrcamento(oOrcamento, true);
                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        } else {
                                            selratia.android.App.ProgressDialogShow(ActConsultaPedidoListagem.this, "Carregando orçamento. Aguarde...");

                                            Thread thread = new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        User usuario = App.getUsuario();

                                                        // Loads the representative only when App has none,
                                                        // unlike EditarPedido and GerarIndenizacao, which
                                                        // always reload it.
                                                        if (App.getRepresentante() == null) {
                                                            Representantes oRepresentanteBLL = new Representantes();
                                                            App.setRepresentante(oRepresentanteBLL.ObterRepresentante(usuario.getRcaId()));
                                                            oRepresentanteBLL.Dispose();
                                                        }

                                                        //A primeira vez que entrar em um pedido zerar os filtros
                                                        selratia.android.App.setFiltroProdutos(new Produto().new Search());

                                                        final Produto.Search filtroProdutos = selratia.android.App.getFiltroProdutos();

                                                        // The stock-only option comes from permission 200
                                                        // item 6. The two configuration flags are true only
                                                        // for the exact string "S"; the default "N" gives
                                                        // false.
                                                        filtroProdutos.setSomenteProdComEstoque(usuario.CheckIfAccessIsGranted(200, 6));
                                                        filtroProdutos.setSomenteProdAcimaGiroMedio(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S"));
                                                        filtroProdutos.setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));
                                                        filtroProdutos.setFiltroPorDeptoAtivo(false);
                                                        filtroProdutos.setFiltroPorSecaoAtivo(false);
                                                        filtroProdutos.setFiltroPorFornecedorAtivo(false);

                                                        Pedidos oPedidoBLL = new Pedidos();
                                                        Pedido oPedido = null;
                                                        // Loaded with true as the second argument, unlike
                                                        // the tap path, which passes false when only
                                                        // viewing.
                                                        oPedido = oPedidoBLL.CarregarOrcamento(oOrcamento.getNumPedido(), true, null);
                                                        oPedidoBLL.Dispose();

                                                        // The new order starts with status Pendente and
                                                        // position Liberado, so it is treated as unsent;
                                                        // EditarPedido sets Desconhecido instead.
                                                        Pedido.StatusEnvio oStatus = new Pedido().new StatusEnvio();
                                                        oStatus.setValor(Pedido.StatusEnvioEnum.Pendente);
                                                        oPedido.setStatus(oStatus);

                                                        Pedido.PosicaoPedido oPosicao = new Pedido().new PosicaoPedido();
                                                        oPosicao.setValor(Pedido.PosicaoPedidoEnum.Liberado);
                                                        // Each loop below replaces the order's filial, sales
                                                        // type, payment plan, cobrança and carriers with the
                                                        // entry of equal code from the matching available
                                                        // list, so the order points at the objects those
                                                        // lists hold. When no code matches, the loaded value
                                                        // stays. Filial and Cobranca codes are compared with
                                                        // equals, the others with ==.
                                                        oPedido.setPosicao(oPosicao);

                                                        //Buscando a filial
                                                        for (Filial oFilial : oPedido.getFiliaisDisponiveis()) {
                                                            if (oFilial.getCodigo().equals(oPedido.getFilial().getCodigo())) {
                                                                oPedido.setFilial(oFilial);
                                                                break;
                                                            }
                                                        }

                                                        //Buscando o tipo de venda
                                                        for (TipoVenda oTipo : oPedido.getTiposVendaDisponiveis()) {
                                                            if (oTipo.getCodigo() == oPedido.getTipoVenda().getCodigo()) {
                                                                oPedido.setTipoVenda(oTipo);
                                                                break;
                                                            }
                                                        }

                                                        //Buscando o plano de pagamento
                                                        for (PlanoPagamento oPlano : oPedido.getPlanosPagamentoDisponiveis()) {
                                                            if (oPlano.getCodigo() == oPedido.getPlanoPagamento().getCodigo()) {
                                                                oPedido.setPlanoPagamento(oPlano);
                                                                break;
                                                            }
                                                        }

                                                        //Buscando a cobrança
                                                        for (Cobranca oCobranca : oPedido.getCobrancasDisponiveis()) {
                                                            if (oCobranca.getCodigo().equals(oPedido.getCobranca().getCodigo())) {
                                                                oPedido.setCobranca(oCobranca);
                                                                break;
                                                            }
                                                        }

                                                        //Buscando as transportadoras
                                                        if (oPedido.getTransportadoraDespacho() != null) {
                                                            for (Transportadora oTransp : oPedido.getTransportadorasDisponiveis()) {
                                                                if (oTransp.getCodigo() == oPedido.getTransportadoraDespacho().getCodigo()) {
                                                                    oPedido.setTransportadoraDespacho(oTransp);
                                                                    break;
                                                                }
                                                            }

                                                            // The redespacho carrier is looked up only inside
                                                            // the despacho check, so it is left as loaded when
                                                            // there is no despacho carrier.
                                                            if (oPedido.getTransportadoraRedespacho() != null) {
                                                                for (Transportadora oTransp : oPedido.getTransportadorasDisponiveis()) {
                                                                    if (oTransp.getCodigo() == oPedido.getTransportadoraRedespacho().getCodigo()) {
                                                                        oPedido.setTransportadoraRedespacho(oTransp);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                        // ActPedido reads the order from App, and
                                                        // setPedidoConfigurado(true) is set alongside it
                                                        // before the screen starts.
                                                        selratia.android.App.setPedido(oPedido);
                                                        selratia.android.App.setPedidoConfigurado(true);

                                                        selratia.android.App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);

                                                        Intent intent = new Intent(ActConsultaPedidoListagem.this, ActPedido.class);
                                                        startActivity(intent);
                                                    } catch (final Exception ex) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);

                                                                AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                                                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                                                dialog.setTitle("Atenção");
                                                                dialog.setMessage(ex.getMessage());
                                                                dialog.setNeutralButton("OK", null);
                                                                dialog.create().show();
                                                            }
                                                        });
                                                    }
                                                }
                                            };
                                            thread.start();
                                        }
                                    }

                                    //1 para bloqueardocto, 0 para reenviardocto
                                    private void AlterarStatusPedido(int pCodAcao, String pAcao) {
                                        // The question uses pAcao and the type, as in "Deseja
                                        // bloquear o Pedido selecionado?". On yes it calls
                                        // AtualizarStatus or AtualizarStatusOrcamento with
                                        // pCodAcao on the UI thread, reloads the list and shows a
                                        // toast.
                                        final String s;
                                        if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
                                            s = "Pedido";
                                        } else {
                                            s = "Orçamento";
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                        final String tipo = s;
                                        builder.setMessage(String.format("Deseja %s o %s selecionado?", pAcao, s))
                                                .setCancelable(false)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setNegativeButton("Não", null)
                                                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // v is the long-pressed row view. The lookup acts
                                                        // only as a presence check; the number itself comes
                                                        // from the captured oPedido.
                                                        TextView txtNumPedido = v
                                                                .findViewById(R.id.txtNumPedido);
                                                        if (txtNumPedido != null) {
                                                            long numPedido = oPedido.getNumPedido();

                                                            Pedidos oPedidoBLL = new Pedidos();

                                                            if (eTipoPesquisa.equals(TipoPesquisa.Pedidos)) {
                                                                oPedidoBLL.AtualizarStatus(numPedido, pCodAcao);
                                                            } else {
                                                                oPedidoBLL.AtualizarStatusOrcamento(numPedido, pCodAcao);
                                                            }

                                                            oPedidoBLL.Dispose();

                                                            AtualizarLista();

                                                            Toast.makeText(ActConsultaPedidoListagem.this, String.format("%s alterado com sucesso!", tipo), Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                });
                        ab.show();
                    }
                    return true;
                }
            });

            return v;
        }

        /**
         * Single-button warning used for every refused operation and permission message in the
         * menu handler.
         */
        private void ShowDialogPoliticaAcesso(String vMensagem) {
            AlertDialog.Builder oAlert = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
            oAlert.setIcon(android.R.drawable.ic_dialog_alert);
            oAlert.setTitle("Atenção");
            oAlert.setMessage(vMensagem);
            oAlert.setNeutralButton("OK", null);
            oAlert.create().show();
        }

        /**
         * Public so that onActivityResult can resume an edit through adapterPedido after the GPS
         * settings screen. When GPS is required but unavailable it only asks; otherwise it
         * prepares the order on a worker thread and opens ActPedido.
         */
        public void EditarPedido(final long pNumPedido) { //Gerencia a edição de pedido.
            // Answering yes stores the number in oPedidoEdit and opens the GPS settings with
            // request code 50; answering no leaves the user on the list without editing.
            if(GpsRequired && !App.isGPSAvailable()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setTitle("Atenção");
                dialog.setMessage("O GPS deve estar habilitado para editar o pedido. Deseja habilitar agora?");
                dialog.setNegativeButton("Não", null);
                dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oPedidoEdit = pNumPedido;
                        App.sendGPSConfiguration(ActConsultaPedidoListagem.this, 50);
                    }
                });
                dialog.show();
            } else {
                App.ProgressDialogShow(ActConsultaPedidoListagem.this, "Iniciando edição do Pedido. Aguarde...");

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            final User usuario = App.getUsuario();

                            Representantes oRepresentanteBLL = new Representantes();
                            // The representative for the user's RCA id is always reloaded before
                            // editing, so App holds the representative of the current user.
                            App.setRepresentante(oRepresentanteBLL.ObterRepresentante(usuario.getRcaId()));
                            oRepresentanteBLL.Dispose();

                            //A primeira vez que entrar em um pedido zerar os filtros
                            selratia.android.App.setFiltroProdutos(new Produto().new Search());

                            final Produto.Search filtroProdutos = selratia.android.App.getFiltroProdutos();

                            // The stock-only option follows permission 200 item 6; the turnover
                            // and packaging options are true only when their setting is exactly
                            // "S".
                            filtroProdutos.setSomenteProdComEstoque(usuario.CheckIfAccessIsGranted(200, 6));
                            filtroProdutos.setSomenteProdAcimaGiroMedio(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S"));
                            filtroProdutos.setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));
                            filtroProdutos.setFiltroPorDeptoAtivo(false);
                            filtroProdutos.setFiltroPorSecaoAtivo(false);
                            filtroProdutos.setFiltroPorFornecedorAtivo(false);

                            final Pedidos oPedidoBLL = new Pedidos();
                            // Loaded by number on each edit, so changes stored elsewhere since the
                            // list was drawn are included.
                            final Pedido oPedido = oPedidoBLL.CarregarPedido(pNumPedido);
                            oPedidoBLL.Dispose();

                            // The edited order goes back to Pendente so it counts as unsent, and
                            // its position becomes Desconhecido rather than the Liberado used when
                            // importing an orçamento.
                            final Pedido.StatusEnvio oStatus = new Pedido().new StatusEnvio();
                            oStatus.setValor(Pedido.StatusEnvioEnum.Pendente);
                            oPedido.setStatus(oStatus);

                            final Pedido.PosicaoPedido oPosicao = new Pedido().new PosicaoPedido();
                            oPosicao.setValor(Pedido.PosicaoPedidoEnum.Desconhecido);
                            // The loops below rebind filial, sales type, plan, cobrança and
                            // carriers to the entries with equal codes in the available lists,
                            // exactly as in AbrirOrcamento; without a match the loaded value
                            // stays.
                            oPedido.setPosicao(oPosicao);

                            //Buscando a filial
                            for (Filial oFilial : oPedido.getFiliaisDisponiveis()) {
                                if (oFilial.getCodigo().equals(oPedido.getFilial().getCodigo())) {
                                    oPedido.setFilial(oFilial);
                                    break;
                                }
                            }

                            //Buscando o tipo de venda
                            for (TipoVenda oTipo : oPedido.getTiposVendaDisponiveis()) {
                                if (oTipo.getCodigo() == oPedido.getTipoVenda().getCodigo()) {
                                    oPedido.setTipoVenda(oTipo);
                                    break;
                                }
                            }

                            //Buscando o plano de pagamento
                            for (PlanoPagamento oPlano : oPedido.getPlanosPagamentoDisponiveis()) {
                                if (oPlano.getCodigo() == oPedido.getPlanoPagamento().getCodigo()) {
                                    oPedido.setPlanoPagamento(oPlano);
                                    break;
                                }
                            }

                            //Buscando a cobrança
                            for (Cobranca oCobranca : oPedido.getCobrancasDisponiveis()) {
                                if (oCobranca.getCodigo().equals(oPedido.getCobranca().getCodigo())) {
                                    oPedido.setCobranca(oCobranca);
                                    break;
                                }
                            }

                            //Buscando as transportadoras
                            if (oPedido.getTransportadoraDespacho() != null) {
                                for (Transportadora oTransp : oPedido.getTransportadorasDisponiveis()) {
                                    if (oTransp.getCodigo() == oPedido.getTransportadoraDespacho().getCodigo()) {
                                        oPedido.setTransportadoraDespacho(oTransp);
                                        break;
                                    }
                                }

                                if (oPedido.getTransportadoraRedespacho() != null) {
                                    for (Transportadora oTransp : oPedido.getTransportadorasDisponiveis()) {
                                        if (oTransp.getCodigo() == oPedido.getTransportadoraRedespacho().getCodigo()) {
                                            oPedido.setTransportadoraRedespacho(oTransp);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Set before ActPedido starts, since that screen takes the order and
                            // the configured flag from App rather than from the intent.
                            selratia.android.App.setPedido(oPedido);
                            selratia.android.App.setPedidoConfigurado(true);

                            selratia.android.App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);

                            Intent intent = new Intent(ActConsultaPedidoListagem.this, ActPedido.class);
                            startActivity(intent);
                        } catch (final Exception ex) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    App.ProgressDialogDimiss(ActConsultaPedidoListagem.this);

                                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaPedidoListagem.this);
                                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                    dialog.setTitle("Atenção");
                                    dialog.setMessage(ex.getMessage());
                                    dialog.setNeutralButton("OK", null);
                                    dialog.create().show();
                                }
                            });
                        }
                    }
                };
                thread.start();
            }
        }

        /**
         * Called from the menu click handler for every order selection, just before the position
         * is looked up. It rebuilds CONS_OPERS_PEDIDO so that it has the same length and order as
         * the labels shown for that row.
         */
        public void OperacoesPedido(boolean vPedidoCanceladoERP) {
            //Caso o pedido esteja cancelado no ERP mostrar apenas as opções de duplicar e excluir
            if (vPedidoCanceladoERP) {
                // Matches the two labels Duplicar and Excluir, at positions 0 and 1, shown for
                // ERP-cancelled orders.
                CONS_OPERS_PEDIDO = new TipoOperacao[]{
                        TipoOperacao.OPER_DUPLICAR, TipoOperacao.OPER_EXCLUIR
                };
            } else {
                // Matches the eight labels of the full order menu, Editar through Imprimir, in the
                // same order.
                CONS_OPERS_PEDIDO = new TipoOperacao[]{
                        TipoOperacao.OPER_EDITAR, TipoOperacao.OPER_BLOQUEAR, TipoOperacao.OPER_REENVIAR,
                        TipoOperacao.OPER_DUPLICAR, TipoOperacao.OPER_EXCLUIR, TipoOperacao.OPER_ENVIAR_EMAIL, TipoOperacao.OPER_INDENIZACAO, TipoOperacao.OPER_IMPRIMIR
                };
            }
        }
    }
}
