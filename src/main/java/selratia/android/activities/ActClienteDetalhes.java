/*
 * Shows a client's details as tabs and decides whether a new sales order may start, running a
 * chain of checks that can each stop with an alert. executar builds the tab list from intent
 * extras and settings, offers to restore an order serialized on disk, and may show client
 * observation alerts before the workday (jornada) check. The order path runs ValidaJornada, whose
 * callbacks inJornada, isForcaJornada and naoUtilizaJornada call iniciarNovoPedido, then
 * validaCheckin, the optional maxPromotor login/load/survey callbacks, NovoPedido and
 * iniciarNovoPedidoRot. Results from the unlock-password and registration screens return through
 * onActivityResult by request code. State is shared through App's static client and order and
 * through fields filled by carregarConfiguracoes, which must run before any check reads them.
 */
package selratia.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import qualalor.br.maxpromotorintegador.lib.models.MaxPromotorListener;
import qualalor.br.maxpromotorintegador.lib.utils.MaxPromotorComandoHelper;
import qualalor.br.maxpromotorintegador.lib.utils.MaxPromotorIntegradorException;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.ClientesEscolhaCerta;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Integracoes;
import selratia.android.BLL.LinksAcessosExternos;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.DAL.GeoLocations;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.LinkAcessoExterno;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.User;
import selratia.android.Entity.produto.Search;
import selratia.android.Noov.ClienteEscolhaCerta;
import selratia.android.Noov.Dados;
import selratia.android.Noov.DadosClienteEscolhaCerta;
import selratia.android.Noov.NoovConsultar;
import selratia.android.R;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.activities.pesquisa.ActPesquisa;
import selratia.android.dialogs.DialogEscolhaCerta;
import selratia.android.dialogs.DialogJornada;
import selratia.android.fragments.FragClientesDetalhesContatos;
import selratia.android.fragments.FragClientesDetalhesEndereco;
import selratia.android.fragments.FragClientesDetalhesHistorico;
import selratia.android.fragments.FragClientesDetalhesInfo;
import selratia.android.fragments.FragClientesDetalhesPedidos;
import selratia.android.fragments.FragClientesDetalhesRefComerciais;
import selratia.android.fragments.FragClientesDetalhesTitPendentes;
import selratia.android.interfaces.CheckInCheckoutInterface;
import selratia.android.utilities.AlertRegistrarCoordenadas;
import selratia.android.utilities.CheckInOut;
import selratia.android.utilities.ConversorCaracteresEspeciais;
import selratia.android.utilities.JornadaUtilKt;
import selratia.android.utilities.UtilitiesManipulacaoPedido;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActClienteDetalhes extends ActTelaComAbas implements DialogJornada.OnDimissDialogJornada, MaxPromotorListener.CargaVerificacaoListener, MaxPromotorListener.LoginAttemptListener, MaxPromotorListener.LoginVerificacaoListener, MaxPromotorListener.QuantidadePesquisasListener, MaxPromotorListener.SincronizacaoListener, MaxPromotorListener.ResponderPesquisasListener, CheckInCheckoutInterface {
    /**
     * True only when the intent carries NOVO_PEDIDO=true and App holds no order; executar clears
     * it when the observation alert is shown, so the jornada check waits for that alert's OK.
     */
    public boolean isNovoPedido = false;
    /**
     * Set by carregarConfiguracoes from whether any client is in the current route.
     */
    public boolean TemRoteiro = false;
    public boolean ultimoRoteiroClientePendente = false;
    /**
     * Client code kept between SolicitarSenhaCheckInOut and the matching result (51 or 53) in
     * onActivityResult, since the password screen runs as a separate activity.
     */
    public int mCodigoCliente = 0;
    /**
     * True between onStart and onStop; onBackPressed does nothing while it is false.
     */
    public boolean isActive = false;
    public ConversorCaracteresEspeciais conversor = new ConversorCaracteresEspeciais();
    public boolean isInformacaoCliente = false;
    /**
     * Read once when the activity object is built; when false the survey menu item is removed.
     */
    public final boolean possuiTremBala = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "POSSUI_TREM_BALA", false);

    /**
     * Kept as a field so the network callback in carregarMetaRaioX can update a dialog that is
     * already showing instead of opening a second one.
     */
    public DialogEscolhaCerta dialogEscolhaCerta;

    /**
     * Loads the route and check-in settings into fields used later by validaCheckin and
     * iniciarNovoPedidoRot; it is called first in executar so those fields hold configured values
     * before any check runs.
     */
    public final void carregarConfiguracoes() {
        this.vObrigarJustificarRotaAnterior = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "JUSTIFICAR_ROTEIRO_ANTERIOR", false);
        this.vDiasPermitidosParaVoltar = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "DIAS_PERMITIDOS_ROTEIRO_ANTERIOR", 0);
        // The setting is a flag string: only "S" hides observations; any other value, including
        // the "N" default, keeps them.
        this.vOcultarOBS = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_INF_CLI_OBSERVACAO", "N").equals("S");
        // Check-in validation is on only when the setting is enabled and App does not block GPS
        // data, so blocking GPS also turns off every check in validaCheckin.
        this.vValidaCheckin = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false) && !App.bloqueiaDadosGPS();
        this.permitePedidoSemCheckIn = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PERMITIR_PEDIDO_SEM_CHECKIN", false);
        Clientes clientes = new Clientes();
        this.TemRoteiro = clientes.verificaExistenciaClientesRoteiroAtual();
        // The Clientes helper is disposed right after the one query it was made for.
        clientes.Dispose();
    }

    /**
     * Builds the screen and starts the first flow. The order matters: settings and the promoter
     * helper come first, the saved-order prompt next, then App's order is cleared, the tabs are
     * added, observation alerts may be shown, and finally either the jornada check (new order) or
     * the distributor data load runs.
     */
    @Override
    public void executar() {
        carregarConfiguracoes();
        checkInstancePromotor();
        this.isInformacaoCliente = getIntent().getBooleanExtra("Informacao", false);
        Bundle extras = getIntent().getExtras();
        // Example: NOVO_PEDIDO=true with App.getPedido() returning an order gives false, so an
        // order already in progress is not treated as a new one.
        this.isNovoPedido = extras != null && extras.containsKey("NOVO_PEDIDO") && extras.getBoolean("NOVO_PEDIDO") && App.getPedido() == null;
        // The saved-order recovery prompt is offered only in the plain detail mode, not for a new
        // order, the information view or the order history view.
        if (!isNovoPedido && !getIntent().getBooleanExtra("Informacao", false) && !getIntent().getBooleanExtra("historicoPedidos", false)) {
            try {
                // path must be set before abrirPedidoRecovery, because that dialog's "Sim" button
                // reads the file from this field.
                path = App.getAppContext().getFilesDir() + "/OrderRecoveryData.dat";
                if (App.verificarExistenciaDoArquivoDePedidoSalvo())
                    abrirPedidoRecovery();
            } catch (Exception ex) {
                // Log falls back to the method name when the exception has no message.
                Log.e("ActClienteDetalhes", ex.getMessage() != null ? ex.getMessage() : "executar");
            }
        }
        // Runs right after the recovery dialog is shown but before the user answers; if the user
        // later picks "Sim", that handler sets App's order again, so this clear does not undo a
        // restore.
        if (!getIntent().getBooleanExtra("Informacao", false) && !getIntent().getBooleanExtra("historicoPedidos", false))
            App.setPedido(null);
        // In history mode only the orders tab is added, because both the info group and the titles
        // tab are skipped when historicoPedidos is true.
        if (!getIntent().getBooleanExtra("historicoPedidos", false)) {
            this.listaDeAbas.add(new FragClientesDetalhesInfo());
            this.listaDeAbas.add(new FragClientesDetalhesEndereco());
            this.listaDeAbas.add(new FragClientesDetalhesContatos());
            this.listaDeAbas.add(new FragClientesDetalhesRefComerciais());
            this.listaDeAbas.add(new FragClientesDetalhesHistorico());
        }
        this.listaDeAbas.add(new FragClientesDetalhesPedidos());
        // The pending-titles tab defaults to shown when the setting is absent.
        boolean existeAbaTitulos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CLIENTE_EXIBIR_TITULOS", true);
        if (!getIntent().getBooleanExtra("historicoPedidos", false) && existeAbaTitulos)
            this.listaDeAbas.add(new FragClientesDetalhesTitPendentes());
        // Each of the five settings enables one observation slot; with all of them "N" no
        // observations are loaded and no alert appears.
        if (!this.vOcultarOBS) {
            boolean isHistoricoPedidos = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS", "N").equals("S");
            boolean isHistoricoPedidos2 = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS2", "N").equals("S");
            boolean isHistoricoPedidos3 = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS3", "N").equals("S");
            boolean isHistoricoPedidos4 = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS4", "N").equals("S");
            boolean isHistoricoPedidos5 = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITA_ALERTA_CLIENTE_OBS5", "N").equals("S");
            if ((isHistoricoPedidos || isHistoricoPedidos2 || isHistoricoPedidos3 || isHistoricoPedidos4 || isHistoricoPedidos5)) {
                Clientes clientes = new Clientes();
                // Takes the client code from App's client, else from App's order client, else 0.
                int codCli = (App.getCliente() != null ? App.getCliente().getCodigo() : App.getPedido() != null ? App.getPedido().getCliente().getCodigo() : 0);
                // Read by position: slot 0 pairs with HABILITA_ALERTA_CLIENTE_OBS, slots 1 to 4
                // with the settings ending in 2 to 5.
                String obs[] = clientes.CarregarObservacoes(codCli);
                clientes.Dispose();
                StringBuilder sbMSG = new StringBuilder();
                // Empty or null observations are skipped, so each enabled, non-empty slot adds one
                // line ending in CRLF.
                if (isHistoricoPedidos && !Primitives.IsNullOrEmpty(obs[0]))
                    sbMSG.append(obs[0] + "\r\n");
                if (isHistoricoPedidos2 && !Primitives.IsNullOrEmpty(obs[1]))
                    sbMSG.append(obs[1] + "\r\n");
                if (isHistoricoPedidos3 && !Primitives.IsNullOrEmpty(obs[2]))
                    sbMSG.append(obs[2] + "\r\n");
                if (isHistoricoPedidos4 && !Primitives.IsNullOrEmpty(obs[3]))
                    sbMSG.append(obs[3] + "\r\n");
                if (isHistoricoPedidos5 && !Primitives.IsNullOrEmpty(obs[4]))
                    sbMSG.append(obs[4] + "\r\n");
                String mensagem = sbMSG.toString();
                // Captured before isNovoPedido is cleared below, so the OK button still knows
                // whether this screen was opened for a new order.
                final boolean novoPedidoCapturado = isNovoPedido;
                if (!Primitives.IsNullOrEmpty(mensagem)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle("Observações");
                    // Not cancelable, so the OK button is the only way out and the deferred
                    // jornada check cannot be skipped.
                    builder.setCancelable(false);
                    builder.setMessage(mensagem);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (novoPedidoCapturado)
                                ValidaJornada();
                        }
                    });
                    builder.show();
                    // Clearing the flag stops the direct ValidaJornada call below; for a new order
                    // the check then runs only from the OK button.
                    isNovoPedido = false;
                }
            }
        }
        // Resets App's forced route-justification flag each time the screen is built.
        App.setObrigarJustificarRoteiro(false);
        if (isNovoPedido) {
            // With promoter integration on, a progress dialog is shown for about two seconds on a
            // worker thread before the jornada check.
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_INTEGRACAO_PROMOTOR", false)) {
                App.ProgressDialogShow(this, "Aguarde. Verificando os parâmetros MaxPromotor");
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The sleep runs off the UI thread so the progress dialog can draw; an
                            // interruption is only printed and the flow continues.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Dialog work and ValidaJornada must run on the UI thread, so the worker
                        // posts back here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                App.ProgressDialogDismiss(ActClienteDetalhes.this);
                                ValidaJornada();
                            }
                        });
                    }
                });
                thread.start();
            } else {
                ValidaJornada();
            }
        } else {
            // When no new order is requested, the distributor client data is loaded instead.
            carregarMetaRaioX();
        }
    }


    /**
     * Passes this activity both as the host and as the listener for the jornada callbacks below,
     * which decide whether iniciarNovoPedido runs.
     */
    public boolean ValidaJornada() {
        return selratia.android.Jornada.Util.ValidaJornada(getSupportFragmentManager(), this, this, true, false);
    }

    /**
     * The API client is connected before the indexing view starts, and the promoter helper is
     * created if it is missing.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.client.connect();
        isActive = true;
        // Starts indexing with the same action that onStop ends.
        AppIndex.AppIndexApi.start(this.client, getIndexApiAction());
        if (maxPromotor == null) {
            checkInstancePromotor();
        }
    }

    /**
     * Ends indexing before disconnecting the client; the promoter helper is stopped but its
     * reference is kept, so onStart does not build a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(this.client, getIndexApiAction());
        isActive = false;
        this.client.disconnect();
        if (maxPromotor != null) {
            maxPromotor.stop();
        }
    }

    /**
     * Returning false in the information or history mode means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra("Informacao", false) || getIntent().getBooleanExtra("historicoPedidos", false)) {
            return false;
        } else {
            getMenuInflater().inflate(R.menu.cliente_detalhe, menu);
            // Each optional item is removed when its feature is off: the coordinate update without
            // Tecnomix geolocation, surveys without possuiTremBala, distributor data when the
            // distributor CNPJ is empty.
            if (!App.getUsaGeoLocalizacaoTecnomix())
                menu.removeItem(R.id.acao_atualizar);
            if (!possuiTremBala)
                menu.removeItem(R.id.acao_realizar_pesquisa);
            if ("".equals(NoovConsultar.getcnpjDist()))
                menu.removeItem(R.id.acao_dados_distribuidor);

            // External links for the client context go into one submenu in group 2 with ids and
            // order 1, 2, 3 and so on; with no links no submenu is added.
            List<LinkAcessoExterno> linksExterno = new LinksAcessosExternos().listarLinks(LinkAcessoExterno.TipoContexto.Cliente);
            if (linksExterno.size() > 0) {
                int i = 0;
                MenuItem item;
                Menu submenu = menu.addSubMenu("Integração Terceiro");
                for (final LinkAcessoExterno link : linksExterno) {
                    i++;
                    item = submenu.add(2, i, i, link.getTitulo());
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Bundle parametros = new Bundle();
                            // The client code is sent as "codcli" only when a client is loaded;
                            // otherwise the URL is opened with an empty Bundle.
                            if (App.getCliente() != null)
                                parametros.putInt("codcli", App.getCliente().getCodigo());
                            Integracoes.abrirUrl(ActClienteDetalhes.this, link.getUrl(), parametros);
                            // Returning false lets Android go on to dispatch the click to
                            // onOptionsItemSelected.
                            return false;
                        }
                    });
                }
            }
            return true;
        }
    }

    /**
     * Asks for confirmation, then stores the current position with the "POSICAO_CLIENTE" tag
     * through App. A disabled GPS and any exception each end in their own failure toast.
     */
    public final void capturarCoordenadaCliente() {

        AlertDialog.Builder confirmacao = new AlertDialog.Builder(this);
        confirmacao.setTitle("Confirmação");
        confirmacao.setMessage("Deseja capturar a localização geográfica do cliente?");
        confirmacao.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    if (App.isGPSAvailable()) {
                        App.capturarCoordenadasGeoTecnomix("POSICAO_CLIENTE");
                        Toast.makeText(App.getAppContext(), "Coordenada capturada com sucesso.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(App.getAppContext(), "Erro ao capturar a coordenada do cliente. Ative o GPS do aparelho e tente novamente.", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    Toast.makeText(App.getAppContext(), "Erro ao capturar a coordenada do cliente. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }

            }
        });
        confirmacao.setNegativeButton("Não", null);
        confirmacao.create().show();
    }

    /**
     * A pending route from earlier in the current month blocks every menu action, including those
     * handled by the superclass: the notice is shown and false is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Clientes clientes = new Clientes();
        if (clientes.TemRotaAnteriorMesAtualPendente()) {
            clientes.notificarRotaPendente(this);
        } else
            switch (item.getItemId()) {
                // Each handled item returns true, except acao_realizar_pedido, which returns the
                // jornada result or false.
                case R.id.acao_atualizar: {
                    capturarCoordenadaCliente();
                    return true;
                }
                case R.id.acao_dados_distribuidor: {
                    return carregarMetaRaioX();
                }
                case R.id.acao_realizar_pesquisa:
                    Intent iniciarPesquisa = new Intent(this, ActPesquisa.class);
                    // Assumes App's client is loaded; the survey screen gets its code as
                    // "codigoCliente".
                    iniciarPesquisa.putExtra("codigoCliente", App.getCliente().getCodigo());
                    startActivity(iniciarPesquisa);
                    return true;
                case R.id.acao_realizar_pedido:
                    // The location permission check applies only on Android 6.0 (API 23) and later
                    // and only when GPS tracking is set to "S"; otherwise the jornada check runs
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S")) {
                        // When GPS data is blocked or the user is inactive, the permission is not
                        // checked and the jornada check runs directly.
                        if (!App.bloqueiaDadosGPS() && App.getUsuario().getStatus() != User.StatusUsuario.Inativo)
                            if (App.selfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                return ValidaJornada();
                            } else {

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("Atenção");
                                builder.setMessage("Foi identificado que o Pedido de Venda está sem permissão para acesso a localização. Favor verifique as configurações do GPS para o aplicativo do Pedido de Venda.");
                                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        else
                            return ValidaJornada();
                    } else
                        return ValidaJornada();
                    // Reached only after the missing-permission alert, so the method ends with
                    // false.
                    break;
                default:
                    return super.onOptionsItemSelected(item);
            }
        return false;
    }

    /**
     * Returns true at once when check-in validation is off. Otherwise it checks three blocking
     * cases in order, shows an alert for the first that matches and returns false: an open
     * check-in at another client, a route-sequence breach, and no check-in for this client.
     */
    public final boolean validaCheckin() {
        if (vValidaCheckin) {
            List<GeoLocation> checkins = (new GeoLocations().CarregarCheckinSemCheckout());
            selratia.android.BLL.GeoLocations geoLocations = new selratia.android.BLL.GeoLocations();
            Clientes clientes = new Clientes();
            RoteiroVisitas roteiro_visitas = new RoteiroVisitas();
            Boolean bloqueiaCheckin = App.getUsuario().CheckIfAccessIsGranted(202, 3);
            Boolean waveSensors = App.getUsuario().CheckIfAccessIsGranted(202, 9);
            Boolean obrigaSeqRot = App.getUsuario().CheckIfAccessIsGranted(202, 2);
            boolean atendidoJustificadoHoje = roteiro_visitas.verificaAtendidoOuJustificadoHoje(App.getCliente().getCodigo());
            Cliente proximoRoteiro = clientes.ProximoClienteRota(waveSensors);
            boolean clientecheckinmesmacheckout = false;
            // Marks whether any check-in without checkout belongs to the current client.
            for (GeoLocation ge : checkins) {
                if (ge.getCodcli() == App.getCliente().getCodigo())
                    clientecheckinmesmacheckout = true;
            }
            // Example: an open check-in at client 10 while the current client is 20 blocks with
            // the checkout message; an open check-in at client 20 itself does not.
            if (!checkins.isEmpty() && !clientecheckinmesmacheckout) {
                AlertDialog.Builder msg = new AlertDialog.Builder(this);
                msg.setNeutralButton("OK", null);
                msg.setIconAttribute(android.R.attr.alertDialogIcon);
                msg.setTitle("Atenção");
                msg.setMessage("Realizar checkout no cliente anterior antes de fazer novo checkin.");
                msg.create().show();
                return false;
            } else if (bloqueiaCheckin && !atendidoJustificadoHoje && proximoRoteiro != null && proximoRoteiro.getCodigo() != App.getCliente().getCodigo() && obrigaSeqRot) {
                AlertDialog.Builder msg = new AlertDialog.Builder(this);
                msg.setNeutralButton("OK", null);
                msg.setIconAttribute(android.R.attr.alertDialogIcon);
                msg.setTitle("Atenção");
                msg.setMessage("Para efetuar checkin é necessário que a sequência de visitas seja cumprida.\n O próximo cliente da rota é: \n Código:" + proximoRoteiro.getCodigo() + "\n Nome: " + proximoRoteiro.getNome());
                msg.create().show();
                return false;
            } else if (!permitePedidoSemCheckIn && !atendidoJustificadoHoje && !geoLocations.ConsultarCheckin(App.getCliente().getCodigo()) && !CheckInOut.validarForadeRota(App.getCliente())) {
                // solicitouCheckin is true when solicitarCheckin called back into this path; then
                // the prompt is not repeated and the flag is reset, so the next call prompts
                // again.
                if (!solicitouCheckin) {
                    AlertDialog.Builder bld = new AlertDialog.Builder(this);
                    bld.setTitle("Checkin");
                    bld.setMessage("Não foi efetuado Checkin para esse cliente.\nDeseja efetuar Checkin agora?");
                    bld.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            solicitarCheckin(App.getCliente().getCodigo());
                        }
                    });
                    bld.setNegativeButton("Não", null);
                    bld.show();
                }
                solicitouCheckin = false;
                return false;
            }

        }
        return true;
    }

    /**
     * Records the check-in and immediately retries iniciarNovoPedido; the flag set first keeps
     * validaCheckin from re-prompting if the check-in is still missing, for example while a
     * password is pending.
     */
    public final void solicitarCheckin(int codigo) {
        try {
            solicitouCheckin = true;
            Clientes clientes = new Clientes();
            clientes.EfetuarCheckinCheckout(this, this, codigo, Clientes.TipoCheck.Checkin, false);
            iniciarNovoPedido();
        } catch (Exception ex) {
            // On failure the flag is reset so a later attempt can prompt again, and the exception
            // message is shown.
            solicitouCheckin = false;
            Toast.makeText(this.context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Avalia se é pra iniciar um pedido
    public final boolean NovoPedido() {
        // Verifica se está dentro do horário comercial
        String msg = JornadaUtilKt.validarHorarioComercial();
        // An empty message from the business-hours check means the time is allowed; any text is
        // shown as the alert and stops the order.
        if (!"".equals(msg)) {
            App.showSimpleAlert(this, getString(R.string.atencao), msg);
            return false;
        }

        // Inicia validação se o cliente atende aos requisitos definidos pelo cadastro da empresa
        Clientes clientes = new Clientes();
        // Runs only when a client is loaded, the registration rules say it must be updated, and
        // its configuration is not already marked as altered.
        if (App.getCliente() != null && clientes.verificaAtualizarCadastroCliente(App.getCliente()) && !App.getCliente().getConfiguracoes().getIsAlterado()) { // Verifica o cadastro do cliente
            boolean indForcarAtualizacao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "FORCAR_ATUALIZACAO_CADASTRO_CLIENTE", false);
            String strForcarAtualizacao = indForcarAtualizacao ? " precisa ser atualizado conforme regras definidas pelo cadastro da organização, você será direcionado para tela de cadastro!" :
                    " precisa ser atualizado conforme regras definidas pelo cadastro da organização, Deseja atualizar o cadastro do cliente?";
            AlertDialog.Builder bld = new AlertDialog.Builder(this.context);
            bld.setTitle("Informação");
            bld.setMessage("O cadastro do cliente: " + App.getCliente().getCodigo() + " - " +
                    App.getCliente().getFantasia() + strForcarAtualizacao);
            bld.setCancelable(true);
            bld.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
            // In forced mode only OK exists and it opens the registration screen. Otherwise "Não"
            // continues to the route checks and "Sim" opens registration. Both return false
            // because the choice is made later in the dialog.
            if (indForcarAtualizacao) {
                bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inicializarAtualizacaoCadastroCliente();
                    }
                });
                bld.create().show();
                return false;
            } else {
                bld.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        iniciarNovoPedidoRot();
                    }
                });

                bld.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inicializarAtualizacaoCadastroCliente();
                    }
                });
                bld.create().show();
                return false;
            }
        }

        return iniciarNovoPedidoRot();
    }

    /**
     * Applies the route rules before starting an order: previous-route justification, today's
     * route and visit order, the off-route draft rule, and the off-route unlock password. Each
     * blocking case shows an alert and returns false; only a completed run creates the order
     * helper and returns true.
     */
    public final boolean iniciarNovoPedidoRot() {
        Clientes clientes = new Clientes();

        User oUsuarioAtual = App.getUsuario();
        Boolean obrigaSeqRot = oUsuarioAtual.CheckIfAccessIsGranted(202, 2);
        Boolean bloqueiaCheckin = oUsuarioAtual.CheckIfAccessIsGranted(202, 3);
        Boolean waveSensors = oUsuarioAtual.CheckIfAccessIsGranted(202, 9);
        // Access flags are read from the current user; podeDesbloquearCliente decides whether an
        // off-route client asks for an unlock password.
        boolean podeDesbloquearCliente = oUsuarioAtual.CheckIfAccessIsGranted(200, 37);

        RoteiroVisitas roteiroVisitas = new RoteiroVisitas();
        int codigoCliente = 0;
        if (App.getCliente() != null)
            codigoCliente = App.getCliente().getCodigo();

        boolean atendidoJustificadoHoje = roteiroVisitas.verificaAtendidoOuJustificadoHoje(codigoCliente);
        // With vDiasPermitidosParaVoltar at 0 this is false without querying; with 3, attendance
        // in routes from up to that many earlier days is checked.
        boolean verificaRotaPassada = vDiasPermitidosParaVoltar > 0 && roteiroVisitas.verificaAtendimentoRotasAnteriores(codigoCliente, vDiasPermitidosParaVoltar);

        // When earlier routes were attended, both the previous-route block and the today/sequence
        // checks below are skipped.
        boolean atendeuroteirosAnteriores = false;
        if (verificaRotaPassada)
            atendeuroteirosAnteriores = true;

        String sRoteiroErroMSG = null;
        boolean isPedidoForaRota = false;

        boolean isVisitaAvulsa = roteiroVisitas.verificaVistaAvulsa(codigoCliente);
        // Defaults to true, so unless turned off, a one-off (avulsa) visit still has to follow the
        // route order.
        boolean validarCheckinSeqVisitaAvulsa = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_CHECKIN_SEQ_VISITA_AVULSA", true);

        // A pending, unjustified route from earlier in the month blocks the order only when
        // justification is required by the setting.
        if (vObrigarJustificarRotaAnterior && new Clientes().TemRotaAnteriorMesAtualPendente() && !atendeuroteirosAnteriores) {
            AlertDialog.Builder bld = new AlertDialog.Builder(this.context);
            bld.setTitle("Roteiro de Visitas");
            bld.setMessage("Existem clientes da última rota que não foram justificados!");
            bld.setCancelable(true);
            bld.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
            bld.setNeutralButton("OK", null);
            bld.create().show();
            return false;
        }
        // roteiroVisitas is not used after this point.
        roteiroVisitas.Dispose();
        if (!atendeuroteirosAnteriores) {
            // Chooses whether route dates use the server clock from App or the device clock.
            boolean vUsaHoraBancoRoteiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USAR_HORA_BANCO_NO_ROTEIRO", false);
            // Cliente fora do roteiro de hoje (e, se permitido, fora do roteiro semanal)
            if ((!waveSensors || !clientes.clienteEstaNoRoteiroSemanal(App.getCliente().getCodigo())) && obrigaSeqRot
                    && !clientes.isClienteDentroDoRoteiro(vUsaHoraBancoRoteiro ? App.getCalendarDoOracle() : Calendar.getInstance(), App.getCliente().getCodigo(), Configuracoes.QtdDiasAtendimentoRoteiroSemanal())) {
                // Off-route message is only stored here; it is shown in the block after this one
                // unless off-route drafts exist.
                sRoteiroErroMSG = "O cliente selecionado não faz parte do roteiro de hoje";
            } else if (bloqueiaCheckin && !atendidoJustificadoHoje && obrigaSeqRot) {
                // É obrigatório seguir a sequência do roteiro de clientes a serem atendidos
                Cliente proximoRoteiro = clientes.ProximoClienteRota(waveSensors);

                if (proximoRoteiro != null && proximoRoteiro.getCodigo() != App.getCliente().getCodigo()) {
                    String template = "É necessário que a sequência de visitas seja cumprida.\n O próximo cliente da rota é: \n Código:" + proximoRoteiro.getCodigo() + "\n Nome: " + proximoRoteiro.getNome();
                    // A custom message replaces the default when set; COD_CLI and NOME_CLIENTE
                    // become the next client's code and name and each "<br />" becomes a line
                    // break.
                    String msg = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MENSAGEM_VISITA_CORPO", "").trim();
                    if (!Primitives.IsNullOrEmpty(msg)) {
                        msg = msg.replace("COD_CLI", String.valueOf(proximoRoteiro.getCodigo()));
                        msg = msg.replace("NOME_CLIENTE", proximoRoteiro.getNome());
                        msg = msg.replace("<br />", "\n");
                        template = msg;
                    }
                    // A one-off visit with sequence validation turned off drops the message, so
                    // the order is allowed.
                    sRoteiroErroMSG = isVisitaAvulsa && !validarCheckinSeqVisitaAvulsa ? null : template;
                } else if (proximoRoteiro == null && (!isVisitaAvulsa || validarCheckinSeqVisitaAvulsa))
                    sRoteiroErroMSG = "Existem clientes que fazem parte do roteiro de hoje, deveriam ter sido visitados e ainda não foram atendidos/justificados.";

                // Since this branch always returns when it has a message, only the off-route
                // message from the earlier branch reaches the draft check below.
                if (sRoteiroErroMSG != null) {
                    AlertDialog.Builder bld = new AlertDialog.Builder(this.context);
                    bld.setTitle("Roteiro de Visitas");
                    bld.setMessage(ConversorCaracteresEspeciais.verificaCaracteresHtml(sRoteiroErroMSG));
                    bld.setCancelable(true);
                    bld.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
                    bld.setNeutralButton("OK", null);
                    bld.create().show();
                    return false;
                }
            }
        }

        // An off-route client still proceeds when orders outside the current period exist; the
        // order is then flagged off-route when ObterDataRoteiro returns false.
        if (sRoteiroErroMSG != null) {
            Representantes representantes = new Representantes();
            int CountPedidoRascunho = representantes.obterQuantidadePedidoForaPeriodoAtual();
            representantes.Dispose();
            boolean vExistePedidoRascunho = (CountPedidoRascunho > 0);

            if (!vExistePedidoRascunho) {
                // Adiciona a mensagem de limite excedido quando há bloqueio de pedidos fora da rota
                boolean usarBloqueioForaRota = Configuracoes.obterParametro("QTD_MAX_PED_FORA_ROTA", String.valueOf(App.getUsuario().getId()), Integer.valueOf(0), true).intValue() != 0;
                if (usarBloqueioForaRota) {
                    sRoteiroErroMSG += "\nO limite de pedidos fora da rota foi excedido";
                }

                AlertDialog.Builder bld = new AlertDialog.Builder(this.context);
                bld.setTitle("Roteiro de Visitas");
                bld.setMessage(sRoteiroErroMSG);
                bld.setCancelable(true);
                bld.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_circulo_info));
                bld.setNeutralButton("OK", null);
                bld.create().show();
                return false;
            }
            isPedidoForaRota = !clientes.ObterDataRoteiro();
        }


        clientes.Dispose();

        // Checks the route again regardless of the earlier flags, so a user allowed to unlock
        // clients is asked for a password whenever the client is outside the route.
        Boolean vUsaHoraBancoNoRoteiro = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USAR_HORA_BANCO_NO_ROTEIRO", false);
        // Cliente fora do roteiro exige senha de desbloqueio
        if (!new Clientes().isClienteDentroDoRoteiro(vUsaHoraBancoNoRoteiro ? App.getCalendarDoOracle() : Calendar.getInstance(), App.getCliente().getCodigo(), Configuracoes.QtdDiasAtendimentoRoteiroSemanal()) && podeDesbloquearCliente) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActClienteDetalhes.this);
            alertDialog.setTitle("Atenção");
            alertDialog.setMessage("É necessário solicitar uma senha de desbloqueio, para atender cliente fora do roteiro.\n" +
                    "Deseja entrar em contato com a empresa, solicitando uma senha para prosseguir?");
            alertDialog.setCancelable(true);
            alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
            alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent enviarSolicitacao = new Intent(ActClienteDetalhes.this, ActFerramentasDesbloqueioCliente.class);
                    enviarSolicitacao.putExtra("TIPO", "5");
                    enviarSolicitacao.putExtra("RECID", 0);
                    enviarSolicitacao.putExtra("MOTIVO_DESBLOQUEIO", "Acesso ao sistema");
                    // Request code 16 is handled in onActivityResult, which starts the order
                    // without the route checks when the password is accepted.
                    startActivityForResult(enviarSolicitacao, 16);
                }
            });
            alertDialog.create().show();
            return false;
        }
        // The helper is kept in a field because onActivityResult uses it again to continue after
        // the GPS request (code 50).
        oPedidoManipulacao = new UtilitiesManipulacaoPedido(this);

        oPedidoManipulacao.setPedidoForaRota(isPedidoForaRota);
        // Inicia um novo pedido
        oPedidoManipulacao.IniciarNovoPedido(false);
        return true;
    }

    /**
     * Dispatches results by code: 50 resumes the order after GPS is enabled, any call with result
     * -10 retries iniciarNovoPedido, 16 starts an order after an unlock, and 51 and 53 finish a
     * password-approved check-in or checkout.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // GPS
        if (oPedidoManipulacao != null && requestCode == 50 && oPedidoManipulacao.isGpsRequired() && !oPedidoManipulacao.isBloqueiaUsoGPS()) {
            // Continua o processo de NovoPedido
            oPedidoManipulacao.continuarProcessoAfterGPSEnabled();
        }

        // Checked before the switch and for any request code, so a -10 result always retries the
        // full order flow.
        if (resultCode == -10) {
            iniciarNovoPedido();
        }

        switch (requestCode) {
            case (16):
                if (resultCode == Activity.RESULT_OK) {
                    // After a granted unlock the order starts as not off-route, without repeating
                    // the route checks.
                    oPedidoManipulacao = new UtilitiesManipulacaoPedido(this);
                    oPedidoManipulacao.setPedidoForaRota(false);
                    // Inicia um novo pedido
                    oPedidoManipulacao.IniciarNovoPedido(false);
                }
                break;
            case (51): {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        boolean indAtualizarCoordenadaAoDesbloquearViaSenha = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ATUALIZAR_COORDENADA_APOS_SENHA_CHECKIN", false);
                        Clientes clientes = new Clientes();
                        // If a check-in already exists for the stored client, the approved
                        // operation is a checkout; otherwise it is a check-in, done with the final
                        // flag set to true.
                        Clientes.TipoCheck tipocheck = new selratia.android.BLL.GeoLocations().ConsultarCheckin(mCodigoCliente) ? Clientes.TipoCheck.Checkout : Clientes.TipoCheck.Checkin;
                        clientes.EfetuarCheckinCheckout(this, this, mCodigoCliente, tipocheck, true);
                        // The setting updates the coordinates at once; otherwise, unless the user
                        // has access (200, 38), the user is asked whether to adjust them.
                        if (indAtualizarCoordenadaAoDesbloquearViaSenha)
                            AlertRegistrarCoordenadas.RegistrarCoordenadas(mCodigoCliente, App.getGeoLocalizacaoAtual(), this);
                        else if (!App.getUsuario().CheckIfAccessIsGranted(200, 38)) {
                            // Pergunta se as coordenadas do cliente devem ser atualizadas para a localização atual
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("Checkin efetuado com sucesso, deseja atualizar as coordenadas do cliente para a localização atual?")
                                    .setCancelable(false)
                                    .setIconAttribute(android.R.attr.alertDialogIcon)
                                    .setPositiveButton("Ajustar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            AlertRegistrarCoordenadas.RegistrarCoordenadas(mCodigoCliente, App.getGeoLocalizacaoAtual(), ActClienteDetalhes.this);
                                        }
                                    })
                                    .setNegativeButton("Cancelar", null)
                                    .setTitle(getString(R.string.atencao));
                            builder.create().show();
                        }
                        // On an exception the error is printed and control reaches the outer
                        // break, so nothing else runs.
                        break;

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }
            case (53): {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Same checkin-or-checkout choice as code 51, but without any coordinate
                        // update.
                        Clientes.TipoCheck tipoCheck = new selratia.android.BLL.GeoLocations().ConsultarCheckin(mCodigoCliente) ? Clientes.TipoCheck.Checkout : Clientes.TipoCheck.Checkin;
                        Clientes clientes = new Clientes();
                        clientes.EfetuarCheckinCheckout(this, this, mCodigoCliente, tipoCheck, true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Sends -1 (the value of Activity.RESULT_OK) with PedidoRealizado=false and finishes; while
     * inactive the back press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (isActive) {
            Intent i = new Intent();
            i.putExtra("PedidoRealizado", false);
            this.setResult(-1, i);

            super.onBackPressed();

            this.finish();
        }
    }

    /**
     * Picks the client record to edit and opens the registration screen with request code 1. A
     * registration matched by CNPJ is used first, and a new one takes its code from getCodigoFV;
     * otherwise the client is fully reloaded by code, and on failure App's current client is kept.
     */
    public final void inicializarAtualizacaoCadastroCliente() {

        Cliente cliente = null;
        Clientes clientes = new Clientes();
        //O modo de comparar é pelo CNPJ.
        if (clientes.CarregarClienteCadastro(App.getCliente().getCnpj(), false) != null) {
            cliente = clientes.CarregarClienteCadastro(App.getCliente().getCnpj(), false);
            if (cliente.getConfiguracoes().isClienteCadastroNovo()) {
                cliente.setCodigo(cliente.getCodigoFV());
            }
        } else {
            cliente = App.getCliente();
            try {
                cliente = clientes.CarregarCliente(App.getCliente().getCodigo(), true, false, false);
            } catch (Exception excSemTabelaVar) {
                // Mantém o cliente atual em caso de falha ao recarregar
            } finally {
                clientes.Dispose();
            }
        }

        App.setCliente(cliente);
        Intent atualizarCadastro = new Intent(this, ActClientesCarteiraCadastro.class);
        atualizarCadastro.putExtra("tipoOperacao", 1);
        atualizarCadastro.putExtra("atualizacaoCadastro", true);
        startActivityForResult(atualizarCadastro, 1);
    }

    public String path;

    /**
     * Asks whether to restore the saved order. "Não" deletes the file, clears the extra location
     * data and App's order. "Sim" reads a serialized Pedido from path, loads its settings, sets
     * App's client and representative, deletes the file and opens ActPedido.
     */
    public final void abrirPedidoRecovery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.atencao));
        builder.setMessage(getString(R.string.detectamos_a_existencia_de_um_pedido));
        builder.setCancelable(false);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                File dadosPedidoSalvo = new File(getFilesDir() + "/OrderRecoveryData.dat");
                if (dadosPedidoSalvo.exists())
                    dadosPedidoSalvo.delete();
                GeoSmartLocation.limpaInformacoesAdicionais();
                App.setPedido(null);
            }
        });
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                boolean pedidoAberto = false;
                // Both streams are closed automatically even when reading or the cast fails.
                try (FileInputStream fileInputStream = new FileInputStream(path);
                     ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {

                    Pedido pedido = (Pedido) objectInputStream.readObject();
                    if (pedido != null) {
                        String vForcarFreteCliente = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "FORCAR_UTILIZACAO_FRETE_CLIENTE", "N");
                        pedido.setForcarUtilizacaoFreteCliente(vForcarFreteCliente.equals("S"));

                        App.setPedido(pedido);
                        Pedidos pedidos = new Pedidos();

                        // General order settings are loaded into App before the settings of this
                        // order.
                        App.setConfiguracoesPedido(pedidos.carregarConfigsGerais(null));
                        pedidos.carregarConfiguracoesPedido(pedido);
                        pedidos.Dispose();

                        Pedidos pedidos2 = new Pedidos();
                        pedidos2.preencherListaProdutoBasePedido(pedido);
                        pedidos2.Dispose();

                        if (pedido.getRepresentante() != null)
                            App.setRepresentante(pedido.getRepresentante());
                        App.setCliente(pedido.getCliente());

                        // The file is deleted only after the order is fully loaded, so a failure
                        // earlier leaves it for another attempt.
                        File dadosPedidoSalvo = new File(path);

                        dadosPedidoSalvo.delete();

                        startActivity(new Intent(ActClienteDetalhes.this, ActPedido.class));
                        // Set once ActPedido has been started, so a later failure does not clear
                        // the restored order in the catch block.
                        pedidoAberto = true;

                        // Combo SKU mega-discount and progressive-discount campaign data are
                        // removed from the restored order after ActPedido has been started.
                        if (pedido.isComboSku()) {
                            Pedidos _pedidos = new Pedidos();
                            _pedidos.removerMegadescontoEdicao(pedido);
                        }

                        if (pedido.isCampanhaDescontoProgressivo()) {
                            Pedidos _pedido = new Pedidos();
                            _pedido.removerCampanhaDescontoProgressivo(pedido);
                            _pedido.Dispose();

                        }
                    }

                    objectInputStream.close();
                    fileInputStream.close();

                    // Product filters are reset and the order is marked as configured after any
                    // successful read.
                    App.setFiltroProdutos(new Search());
                    App.recarregaStatusFiltroProduto();
                    App.setPedidoConfigurado(true);

                } catch (Exception ex) {
                    // Any read or cast failure is logged and reported to the user. The file is not
                    // deleted on this path.
                    android.util.Log.e("PESALES_RESTORE_ORDER", ex.getMessage() + ex.getStackTrace());
                    // App's order is cleared only when ActPedido was not started.
                    if (!pedidoAberto)
                        App.setPedido(null);
                    Toast.makeText(ActClienteDetalhes.this, "Não foi possível recuperar o pedido salvo.", Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.create().show();
    }

    /**
     * Shows distributor data for the client and always returns true, which the menu handler passes
     * on as handled. With an empty distributor CNPJ nothing happens; local data is shown when
     * present, otherwise it is queried remotely and saved.
     */
    public boolean carregarMetaRaioX() {

        boolean isMeta = true;

        if (!NoovConsultar.getcnpjDist().equals("")) {
            ClientesEscolhaCerta dados = new ClientesEscolhaCerta();
            // The CNPJ keeps only digits, so "12.345.678/0001-90" becomes "12345678000190".
            ArrayList<DadosClienteEscolhaCerta> listaCliente = dados.listarCliente(App.getCliente().getCnpj().replaceAll("\\D", ""));

            if (listaCliente != null && !listaCliente.isEmpty()) {
                dialogEscolhaCerta = new DialogEscolhaCerta();
                dialogEscolhaCerta.setDados(listaCliente);
                dialogEscolhaCerta.show(getSupportFragmentManager(), "Dialog_Legenda");
            } else {

                String cnpj = App.getCliente().getCnpj().replaceAll("\\D", "");

                // The digits-only CNPJ is placed into a percent-encoded query payload.
                String data = "%7B%22storeCode%22%3A" + cnpj + "%7D";

                final NoovConsultar noovConsultar = new NoovConsultar("YOUR_NOOV_APP_ID", ActSincronizacao.APISECRET, ActSincronizacao.APPNAME, ActSincronizacao.EMAILDEV);

                noovConsultar.enabledNotification(false); // Desativa notificação

                // The result arrives later in a callback; this method has already returned true by
                // then.
                noovConsultar.consultar(data, new Callback<Dados>() {
                    @Override
                    public void onResponse(Call<Dados> call, Response<Dados> response) {
                        try {
                            if (response.isSuccessful()) {

                                noovConsultar.sendNotification("Atualizando informações...", false);

                                // Each returned entry first deletes the stored rows matched by its
                                // first item, then saves all its items with the entry's creation
                                // date, so repeated queries replace rather than add data.
                                for (ClienteEscolhaCerta clientes : response.body().data) {

                                    ClientesEscolhaCerta clientesEscolhaCerta = new ClientesEscolhaCerta();
                                    // An entry with no items skips the delete and the date copy,
                                    // and shows an empty list.
                                    if (clientes.data.length > 0)
                                        clientesEscolhaCerta.deletarCliente(clientes.data[0]);
                                    for (DadosClienteEscolhaCerta dadosCliente : clientes.data) {
                                        clientesEscolhaCerta.salvarCliente(dadosCliente, clientes.creationDate);
                                    }

                                    if (clientes.data.length > 0)
                                        clientes.data[0].creationDate = clientes.creationDate;

                                    // An open dialog gets the new list; otherwise a new dialog is
                                    // shown, so with several entries the last one processed ends
                                    // up displayed.
                                    if (dialogEscolhaCerta != null && dialogEscolhaCerta.isShow()) {
                                        dialogEscolhaCerta.setDados(new ArrayList<>(Arrays.asList(clientes.data)));
                                    } else {

                                        dialogEscolhaCerta = new DialogEscolhaCerta();
                                        dialogEscolhaCerta.setDados(new ArrayList<>(Arrays.asList(clientes.data)));
                                        dialogEscolhaCerta.show(getSupportFragmentManager(), "Dialog_escolha_certa");
                                    }

                                }

                                noovConsultar.sendNotification("Informações atualizadas.", true);

                            } else {
                                // An unsuccessful response sends the same completion notice and
                                // saves nothing.
                                noovConsultar.sendNotification("Informações atualizadas.", true);
                            }
                        } catch (Exception e) {
                            Log.e("ActClienteDetalhes", e.getMessage() != null ? e.getMessage() : "onResponse");
                        }
                    }

                    @Override
                    public void onFailure(Call<Dados> call, Throwable t) {
                        ClientesEscolhaCerta dados = new ClientesEscolhaCerta();
                        ArrayList<DadosClienteEscolhaCerta> listaCliente = dados.listarCliente(App.getCliente().getCnpj().replaceAll("\\D", ""));

                        if (listaCliente != null && !listaCliente.isEmpty()) {
                            dialogEscolhaCerta = new DialogEscolhaCerta();
                            dialogEscolhaCerta.setDados(listaCliente);
                            dialogEscolhaCerta.show(getSupportFragmentManager(), "Dialog_Legenda");

                        }
                    }
                });
            }
        }

        return isMeta;
    }

    // Cliente da API de App Indexing
    public GoogleApiClient client;

    /**
     * The indexing client is built here so onStart can connect it; the promoter helper is also
     * created if missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        checkInstancePromotor();
    }

    /**
     * Builds the view action that onStart starts and onStop ends.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("ActClienteDetalhes Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Dismiss and cancel of the jornada dialog only log.
     */
    @Override
    public void OnCalledDimissDialogJornada(DialogInterface dialog, boolean isClickableButton) {
        Log.e("PASSOU_AQUI", "PASSOU OnDIMISS");
    }

    @Override
    public void OnCalledCancelDialogJornada(DialogInterface dialog, boolean isClickableButton) {
        Log.e("PASSOU_AQUI", "PASSOU OnCancell");


    }

    // Chamado quando a jornada de trabalho está dentro do horário de trabalho
    @Override
    public void inJornada(boolean jornadaAtiva, boolean inicioJornadaFora, boolean fimJornadaFora) {
        // A new order starts only when all three flags are true; other combinations do nothing
        // here.
        if (jornadaAtiva && inicioJornadaFora && fimJornadaFora) {
            iniciarNovoPedido();
        }
    }

    // Chamado quando a jornada de trabalho está fora do horário de trabalho
    @Override
    public void foraDaJornada(boolean forcarJornada, boolean naoMostrarPopup, boolean isButtonClickable, boolean isActivatedForced) {
        Log.e("PASSOU_AQUI", "ForaDAJornada");
    }

    // Chamado quando a jornada de trabalho precisa ser forçada
    @Override
    public void isForcaJornada(boolean isJornadaAtiva) {
        // Forced-jornada callback starts the order only when the jornada is not active.
        if (!isJornadaAtiva)
            iniciarNovoPedido();
    }

    // Chamado quando a jornada de trabalho não está ativa
    @Override
    public void naoUtilizaJornada(boolean isJornadaAtiva) {
        // When jornada is not used, the order starts only if the flag passed in is true.
        if (isJornadaAtiva)
            iniciarNovoPedido();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen re-runs the automatic business-hours check.
        selratia.android.Jornada.Util.validarHorarioAuto(this);
    }

    /**
     * Created and started once by checkInstancePromotor; stopped in onStop and destroyed in
     * onDestroy.
     */
    public MaxPromotorComandoHelper maxPromotor;

    /**
     * The OK button reads the user and password fields of the dialog layout and calls logar; the
     * result arrives in onLoginAttemptResponse.
     */
    public final void configLoginDialog(final AlertDialog dialog) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditText edtUsuario = (EditText) dialog.findViewById(R.id.edtUsuario);
                EditText edtSenha = (EditText) dialog.findViewById(R.id.edtSenha);
                maxPromotor.logar(edtUsuario.getText().toString(), edtSenha.getText().toString(), ActClienteDetalhes.this);
                dialogInterface.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Promoter callbacks can arrive off the UI thread, so the progress dialog is closed and the
     * error shown through runOnUiThread.
     */
    @Override
    public void onCommunicationError(MaxPromotorIntegradorException erro) {
        final String erroStr = erro.getMessage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.ProgressDialogDismiss(ActClienteDetalhes.this);
                App.showAlertDialog(ActClienteDetalhes.this, "Problema", "Ocorreu um erro na comunicação com o maxPromotor:\n" + erroStr, null);
            }
        });
    }

    @Override
    public void onCommandTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.ProgressDialogDismiss(ActClienteDetalhes.this);
                App.showAlertDialog(ActClienteDetalhes.this, "Problema", "O maxPromotor não está respondendo. \nVerifique se está instalado e configurado.", null);
            }
        });
    }

    /**
     * A valid load goes straight to counting open surveys; otherwise a sync runs first and
     * onSincronizacaoResponse counts them afterwards.
     */
    @Override
    public void onCargaVerificacaoResponse(boolean cargaValida) {
        if (cargaValida) {
            maxPromotor.verificarQuantidadePesquisasAbertas(String.valueOf(App.getCliente().getCodigo()), this);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.ProgressDialogShow(ActClienteDetalhes.this, "Aguarde. Sincronizando o MaxPromotor.");
                }
            });
            maxPromotor.sincronizar(this);
        }
    }

    /**
     * A successful login moves on to the load check; a failed one shows the login dialog again.
     */
    @Override
    public void onLoginAttemptResponse(boolean logado) {
        if (logado) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.ProgressDialogShow(ActClienteDetalhes.this, "Aguarde. Verificando carga do MaxPromotor.");
                }
            });
            maxPromotor.verificarIsCargaValida(this);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.ProgressDialogDismiss(ActClienteDetalhes.this);
                    AlertDialog dialog = App.createAlertDialog(ActClienteDetalhes.this, "Login maxPromotor", R.layout.dialog_login_maxpromotor);
                    configLoginDialog(dialog);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Entry point of the promoter chain started by iniciarNovoPedido: logged in leads to the load
     * check, otherwise the login dialog opens.
     */
    @Override
    public void onLoginVerificacaoResponse(boolean islogado) {
        final boolean finalIslogado = islogado;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalIslogado) {
                    App.ProgressDialogShow(ActClienteDetalhes.this, "Aguarde. Verificando carga do MaxPromotor.");
                    maxPromotor.verificarIsCargaValida(ActClienteDetalhes.this);
                } else {
                    App.ProgressDialogDismiss(ActClienteDetalhes.this);
                    AlertDialog dialog = App.createAlertDialog(ActClienteDetalhes.this, "Login maxPromotor", R.layout.dialog_login_maxpromotor);
                    configLoginDialog(dialog);
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onQuantidadePesquisasResponse(final int quantidade) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.ProgressDialogDismiss(ActClienteDetalhes.this);
                // Open surveys block the order: OK starts answering them, and
                // onAposTentativaResponder later continues the order; with 0 surveys NovoPedido
                // runs at once.
                if (quantidade > 0) {
                    App.showAlertDialog(ActClienteDetalhes.this, "Pesquisas pendentes", "Há " + quantidade + " pesquisa(s) aberta(s) no maxPromotor para o cliente " + App.getCliente().getCodigo() + ". Você deve preenche-las para poder iniciar um pedido.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            maxPromotor.responderPesquisas("", "", 1.0, 1.0, String.valueOf(App.getCliente().getCodigo()), ActClienteDetalhes.this);
                        }
                    });
                } else {
                    NovoPedido();
                }
            }
        });
    }

    @Override
    public void onSincronizacaoResponse() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is shown on the UI thread, while the survey count request is
                // sent from the calling thread.
                App.ProgressDialogShow(ActClienteDetalhes.this, "Aguarde. Verificando as pesquisas do MaxPromotor.");
            }
        });
        maxPromotor.verificarQuantidadePesquisasAbertas(String.valueOf(App.getCliente().getCodigo()), this);
    }

    /**
     * After answering surveys, success goes to NovoPedido directly and failure shows a retry
     * message.
     */
    @Override
    public void onAposTentativaResponder(boolean sucesso) {
        if (sucesso) {
            App.ProgressDialogDismiss(this);
            NovoPedido();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.ProgressDialogDismiss(ActClienteDetalhes.this);
                    App.showSimpleAlert(ActClienteDetalhes.this, "Problema", "Houve um problema na tentativa de responder as pesquisas. Tente iniciar o pedido novamente.");
                }
            });
        }
    }

    /**
     * The helper is destroyed only if it was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (maxPromotor != null) {
            maxPromotor.destroy();
        }
    }

    public UtilitiesManipulacaoPedido oPedidoManipulacao;
    public boolean vObrigarJustificarRotaAnterior;
    public int vDiasPermitidosParaVoltar;
    public boolean vOcultarOBS;
    public boolean vValidaCheckin;
    public boolean solicitouCheckin;
    public boolean permitePedidoSemCheckIn;

    /**
     * Starts the order flow once the jornada allows it. Check-in validation comes first; then,
     * with promoter integration on, the session check begins the callback chain, otherwise
     * NovoPedido runs directly.
     */
    public void iniciarNovoPedido() {
        if (!validaCheckin())
            return;
        solicitouCheckin = false;
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_INTEGRACAO_PROMOTOR", false)) {
            App.ProgressDialogShow(this, "Aguarde. Verificando sessão ativa no MaxPromotor.");
            if (maxPromotor != null) {
                maxPromotor.verificarIsLogado(this);
            } else {
                // Ensures the helper exists before the session check.
                checkInstancePromotor();
                maxPromotor.verificarIsLogado(this);
            }
        } else {
            NovoPedido();
        }
    }

    /**
     * Can be called repeatedly; only the first call, or one after no helper exists, creates and
     * starts it.
     */
    public void checkInstancePromotor() {
        if (maxPromotor == null) {
            maxPromotor = new MaxPromotorComandoHelper(this);
            maxPromotor.start();
        }
    }

    /**
     * Stores the client code and opens the unlock-password screen: type "2" with request 53 for
     * checkout, type "1" with request 51 for check-in; onActivityResult finishes the operation.
     */
    @Override
    public void SolicitarSenhaCheckInOut(boolean isCheckOut, int codigo) {
        mCodigoCliente = codigo;
        if (isCheckOut) {
            Intent enviarSolicitacao = new Intent(ActClienteDetalhes.this, ActFerramentasDesbloqueioCliente.class);
            enviarSolicitacao.putExtra("TIPO", "2");
            enviarSolicitacao.putExtra("RECID", mCodigoCliente);
            enviarSolicitacao.putExtra("MOTIVO_DESBLOQUEIO", "Solicitar Checkout");
            startActivityForResult(enviarSolicitacao, 53);
        } else {
            Intent enviarSolicitacao = new Intent(ActClienteDetalhes.this, ActFerramentasDesbloqueioCliente.class);
            enviarSolicitacao.putExtra("TIPO", "1");
            enviarSolicitacao.putExtra("RECID", mCodigoCliente);
            enviarSolicitacao.putExtra("MOTIVO_DESBLOQUEIO", "Solicitar Checkin / Atualizar Coordenadas");
            startActivityForResult(enviarSolicitacao, 51);
        }

    }
}
