/*
 * Application class that starts the app's libraries and database when the process starts, then
 * serves as a static hub for the whole app. onCreate sets appContext, the input method manager,
 * the ServicoGps object and the colour-legend lists. Many static helpers read these, so they only
 * work once onCreate has run. Screens pass the current order, client, visit, filters and other
 * entities through static fields with getters and setters instead of intents. Helpers also cover
 * progress dialogs, alerts, runtime permissions, GPS and network checks, backup and report
 * folders, launching companion apps, and binding to SaveInstanceStateService, whose binder reaches
 * waiting threads through oLockObject.
 */
package selratia.android;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;
import androidx.recyclerview.widget.RecyclerView;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.evernote.android.job.JobManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import qualalor.com.br.lib.arquitetura.MaxGPSLib;
import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import org.joda.time.DateTime;

import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.BLLEmpresa;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ComprovanteCartao;
import selratia.android.Entity.Critica;
import selratia.android.Entity.DadosCartaoCredito;
import selratia.android.Entity.DadosCartaoPreAutorizacao;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.Indenizacao;
import selratia.android.Entity.Mensagem;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.Recado;
import selratia.android.Entity.Representante;
import selratia.android.Entity.User;
import selratia.android.Entity.Visita;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.Entity.produto.Search;
import selratia.android.Jornada.JobJornadaCreator;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.Services.SaveInstanceStateService;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.activities.ActComprovanteCartao;
import selratia.android.activities.ErroActivity;
import selratia.android.enums.LegendaProduto;
import selratia.android.jobs.JobCreatorPedidoVenda;
import selratia.android.model.Legenda;
import selratia.android.model.LegendaCor;
import selratia.android.model.TIPO_LEGENDA;
import selratia.android.utilities.SalvarPedidoEmAndamento;
import selratia.android.utilities.UtilFuncoes;

import saf.tecnomix.integracaogps.servico.RegistroEvento;
import saf.tecnomix.integracaogps.servico.ServicoGps;

/**
 * Every member is static except the two lifecycle overrides, so this state lives as long as the
 * process and is gone once the process is killed.
 */
public class App extends android.app.Application {

    /**
     * Printer model names as plain strings; the raw List has no element type, so readers must cast
     * each element to String.
     */
    public final static List SUPPORTED_PRINTERS = Arrays.asList(new String[]{"DPP-250", "QUATTROE - 869"});

    /**
     * Both currency formats take the device's default locale at class load, so symbol and
     * separators follow the device, unlike the fixed pt-BR number formats below. Like every Format
     * here they are shared objects with internal state, so concurrent use from several threads
     * needs outside coordination.
     */
    public final static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    public final static NumberFormat currencyFormatTotais = NumberFormat.getCurrencyInstance();
    /**
     * Default pt-BR number pattern with pt-BR symbols: 1234.5 formats as "1.234,5", with no forced
     * decimal places.
     */
    public final static DecimalFormat numFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("pt", "BR"));
    /**
     * Always two decimals with pt-BR grouping and comma decimal: 1234.5 gives "1.234,50" and 0.1
     * gives "0,10".
     */
    public final static DecimalFormat numFormatDecimals = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
    /**
     * Two decimals, no grouping and a dot separator, for text that must not depend on the locale:
     * 1234.5 gives "1234.50".
     */
    public final static DecimalFormat numFormatDecimalsUS = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Date formats in the device's default locale and styles, built once at class load; DateFormat
     * keeps parse and format state inside, so these shared instances must not be used by two
     * threads at once.
     */
    public final static DateFormat dtFormatLongMedium = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
    public final static DateFormat dtFormatMediumMedium = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    public final static DateFormat dtFormatShortNone = DateFormat.getDateInstance(DateFormat.SHORT);
    public final static DateFormat dtFormatMediumNone = DateFormat.getDateInstance(DateFormat.MEDIUM);
    public final static DateFormat dtFormatLongNone = DateFormat.getDateInstance(DateFormat.LONG);
    /**
     * Two-digit day, a slash and the full month name in the default locale, with no year.
     */
    public final static DateFormat dtFormatDayMonth = new SimpleDateFormat("dd/MMMM");
    public static boolean PedidoRealizado = true;
    /**
     * Folder for generated reports. It always ends in a slash because LimpaRelatoriosAntigos
     * appends file names directly. It stays null if the static block below fails.
     */
    public static String SD_REPORT_PATH = null;

    static {
        // Runs when the class is first loaded. From API 29 (isApi33) the path lies under the
        // app-specific Documents folder, which needs appContext. If the class loads before
        // onCreate sets appContext, the call throws, the catch logs it and onCreate builds the
        // path instead. Lower versions use the shared external storage root.
        try {
            SD_REPORT_PATH = (isApi33() ? getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                    : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Maxima Sistemas/PESales/Reports/";
        } catch (Exception e) {
            Log.e("App", e.getMessage() != null ? e.getMessage() : "Erro no construtor");
        }
    }

    public static boolean isVerificandoVersaoEmAndamento = false;
    public static final int ANDROID_VERSION = Build.VERSION.SDK_INT;
    public static boolean jobPhotoRunning = false;

    public static void setIsEnviarPedidosJobRunning(boolean isEnviarPedidosJobRunning) {
        App.isEnviarPedidosJobRunning = isEnviarPedidosJobRunning;
    }

    public static boolean getIsEnviarPedidosJobRunning(){
        return isEnviarPedidosJobRunning;
    }

    public static void setIsSincronizacaoRunning(boolean isSincronizacaoRunning) {
        App.isSincronizacaoRunning = isSincronizacaoRunning;
    }

    public static boolean getIsSincronizacaoRunning(){
        return isSincronizacaoRunning;
    }

    public static boolean isJobPhotoRunning() {
        return jobPhotoRunning;
    }

    public static void setJobPhotoRunning(boolean jobPhotoRunning) {
        App.jobPhotoRunning = jobPhotoRunning;
    }

    /**
     * Last activity stored by setActivity; isGPSAvailable reads its content resolver on older
     * Android, so it must be set before that call.
     */
    public static android.app.Activity activity;
    public static GeoLocation GeoLocalizacaoAtual;
    /**
     * Set to this Application in onCreate and null before that; every helper that calls
     * getAppContext() depends on it.
     */
    public static Context appContext;
    /**
     * Filled in onCreate; the keyboard helpers use it without a null check.
     */
    public static InputMethodManager imm;
    public static boolean checkinAndamento = false;
    public static boolean naoRecarregarDadosAoVoltar = false;
    public static boolean APP_ABERTO = false;
    public static String urlWebService;
    /**
     * Cached logged-in user. getUsuario loads it from the database on first access, while
     * getUsuarioSemBuscarBanco never does.
     */
    public static User usuario;

    public static String getChaveInstalacaoServer() {
        return chaveInstalacaoServer;
    }

    public static void setChaveInstalacaoServer(String chaveInstalacaoServer) {
        App.chaveInstalacaoServer = chaveInstalacaoServer;
    }

    public static String chaveInstalacaoServer = "";
    /**
     * Service object taken from the binder, valid only while mSaveInstanceStateServiceBound is
     * true; mConnection writes both under oLockObject.
     */
    public static SaveInstanceStateService mSaveInstanceStateService;
    public static boolean mSaveInstanceStateServiceBound;
    public static boolean isValidaversaocatalogo() {
        return validaversaocatalogo;
    }

    public static String getTokemfcm() {
        return tokemfcm;
    }

    public static void setTokemfcm(String tokemfcm) {
        App.tokemfcm = tokemfcm;
    }

    /**
     * Raw stored push token, either a bare token or JSON holding a "token" member;
     * getTokenFirebase unwraps the second form.
     */
    public static String tokemfcm;

    /**
     * Monitor that the waiting thread in saveInstanceData blocks on and that onServiceConnected
     * notifies after publishing the bound service.
     */
    public static Object oLockObject = new Object();
    public static void setValidaversaocatalogo(boolean validaversaocatalogo) {
        App.validaversaocatalogo = validaversaocatalogo;
    }

    public static Context getAppContext() {
        return App.appContext;
    }

    /**
     * Current entities shared between screens. Each holds exactly the object the last setter
     * stored, without copying, so a screen that edits it changes it for every other reader.
     */
    public static Visita Visita;
    public static Cliente Cliente;
    public static boolean usaGeoLocalizacaoTecnomix;
    public static Pedido pedido;
    public static ServicoGps servicoGps;
    public static Pedido PedidoDetalhes;
    public static Representante representante;
    public static Critica Critica;
    public static Indenizacao Indenizacao;
    public static Pedido PedidoDaIndenizacao;
    public static Cliente.Search FiltroClientes;
    public static PedidoFilter FiltroPedido;
    public static Search FiltroProdutos;
    public static Produto Produto;
    public static Recado Recado;
    public static Mensagem Mensagem;

    /**
     * The single progress dialog shared by all screens; only the ProgressDialog helpers replace or
     * clear it.
     */
    public static ProgressDialog oProgressDialog;

    /**
     * Queries the database only while the cache is empty. A null result from CarregarUsuario
     * leaves the cache empty, so the next call queries again. The Autenticacao object is disposed
     * right after loading.
     */
    public static User getUsuario() {
        if (usuario == null) {
            Autenticacao oConAuten = new Autenticacao();
            setUsuario(oConAuten.CarregarUsuario(true));
            oConAuten.Dispose();
        }

        new selratia.android.DAL.Autenticacao();

        return usuario;
    }

    /**
     * Returns the cache without touching the database, so it can be null before login or after a
     * process restart; bloqueiaDadosGPS relies on that.
     */
    public static User getUsuarioSemBuscarBanco() {
        return usuario;
    }

    public static void setUsuario(User usuario) {
        App.usuario = usuario;
    }

    public static Visita getVisita() {
        return Visita;
    }

    public static void setVisita(Visita visita) {
        App.Visita = visita;
    }

    public static android.app.Activity getActivity() {
        return activity;
    }

    public static void setActivity(android.app.Activity activity) {
        App.activity = activity;
    }

    public static Cliente getCliente() {
        return Cliente;
    }

    /**
     * Copies into the third argument only those declared fields of Cliente that differ between the
     * first two, and returns their names. Values are compared with equals, and two nulls count as
     * equal. Example: if field f is "A" in oCliente and "B" in oClienteAlterado and all else
     * matches, the result is ["f"] and the third object's f becomes "B". Inherited fields are not
     * visited. The parameter Cliente hides the static field of the same name, so App.Cliente is
     * not touched.
     */
    public static List<String> processoSomenteAlteracaoDoCliente(Cliente oCliente, Cliente oClienteAlterado, Cliente Cliente) {
        List<String> clienteDesatualizado = new ArrayList<>();
        try {
            for (Field field : selratia.android.Entity.Cliente.class.getDeclaredFields()) {
                // Opens access to fields not visible from App; without it, get and set throw
                // IllegalAccessException.
                field.setAccessible(true);
                Object value1 = field.get(oCliente);
                Object value2 = field.get(oClienteAlterado);
                if (!(value1 != null ? value1.equals(value2) : value2 == null)) {
                    clienteDesatualizado.add(field.getName());
                    field.set(Cliente, value2);
                }
            }
        } catch (IllegalAccessException e) {
            // On IllegalAccessException the loop stops, and the names gathered so far are returned
            // with those fields already copied.
            e.printStackTrace();
        }
        return clienteDesatualizado;
    }

    public static void setCliente(Cliente cliente) {
        Cliente = cliente;
    }

    public static boolean getUsaGeoLocalizacaoTecnomix() {
        return usaGeoLocalizacaoTecnomix;
    }

    public static void setUsaGeoLocalizacaoTecnomix(boolean usaGeoLocalizacaoTecnomix) {
        App.usaGeoLocalizacaoTecnomix = usaGeoLocalizacaoTecnomix;
    }

    /**
     * Deletes the files directly inside caminho whose lower-cased name ends with extensao, leaving
     * subfolders alone. Only the file name is lower-cased, so extensao must be lower case: ".pdf"
     * removes "A.PDF" and "b.pdf", while ".PDF" removes nothing. A missing folder lists as null
     * and nothing happens. Delete results are not checked.
     */
    public static final void limparArquivosDiretorio(String caminho, String extensao) {
        String[] oListaArquivos = new File(caminho + "/").list();

        if (oListaArquivos != null) {
            for (int i = 0; i < oListaArquivos.length; i++) {
                File file = new File(caminho + "/", oListaArquivos[i]);

                if (file.isFile() && file.getName().toLowerCase().endsWith(extensao)) {
                    file.delete();
                }
            }
        }
    }

    public static String getUrlWebService() {
        return urlWebService;
    }

    public static void setUrlWebService(String urlWebService) {
        App.urlWebService = urlWebService;
    }

    public static Pedido getPedido() {
        return pedido;
    }

    /**
     * Storing a non-null order also gives it the cached ConfiguracoesPedido when it has none, and
     * hands it to a new SalvarPedidoEmAndamento that is not kept. Storing null clears the
     * PedidoConfigurado flag.
     */
    public static void setPedido(Pedido pedido) {
        App.pedido = pedido;

        if(pedido != null)
        {
            // getConfiguracoesPedido returns null when loading fails, and then the order stays
            // without configuration.
            if(App.pedido.getConfiguracoes() == null)
                App.pedido.setConfiguracoes(getConfiguracoesPedido());

            SalvarPedidoEmAndamento salvarPedidoEmAndamento = new SalvarPedidoEmAndamento(App.pedido);
        }

        else
            setPedidoConfigurado(false);
    }

    public static Pedido getPedidoDetalhes() {
        return PedidoDetalhes;
    }

    public static void setPedidoDetalhes(Pedido pedidoDetalhes) {
        PedidoDetalhes = pedidoDetalhes;
    }

    public static Representante getRepresentante() {
        return representante;
    }

    public static void setRepresentante(Representante representante) {
        App.representante = representante;
    }

    public static Critica getCritica() {
        return Critica;
    }

    public static void setCritica(Critica critica) {
        Critica = critica;
    }

    public static Indenizacao getIndenizacao() {
        return Indenizacao;
    }

    public static void setIndenizacao(Indenizacao indenizacao) {
        Indenizacao = indenizacao;
    }

    public static Pedido getPedidoDaIndenizacao() {
        return PedidoDaIndenizacao;
    }

    public static void setPedidoDaIndenizacao(Pedido pedidoSwapSelecionado) {
        PedidoDaIndenizacao = pedidoSwapSelecionado;
    }

    public static Cliente.Search getFiltroClientes() {
        return FiltroClientes;
    }

    public static void setFiltroClientes(Cliente.Search filtroClientes) {
        App.FiltroClientes = filtroClientes;
    }

    public static PedidoFilter getFiltroPedidos() {
        return FiltroPedido;
    }

    public static void setFiltroPedidos(PedidoFilter filtroPedidos) {
        App.FiltroPedido = filtroPedidos;
    }

    public static Search getFiltroProdutos() {
        return FiltroProdutos;
    }

    /**
     * Resets the product filter flags from the FILTROS_LEGENDA preferences. When the SALVAR_FILTRO
     * key exists, each flag becomes true exactly when its LegendaProduto key exists, whatever
     * value that key holds. Otherwise every flag is cleared. In both branches the stock flag is
     * also forced on when the user holds access 200/6.
     */
    public static void zerarFiltroProdutos() {
        SharedPreferences settings = getAppContext().getSharedPreferences("FILTROS_LEGENDA", Context.MODE_PRIVATE);
        Map<String, ?> filtros = settings.getAll();
        if (filtros.get(LegendaProduto.SALVAR_FILTRO.toString()) != null) {

            // Precondition: FiltroProdutos must already be set before this branch runs, since it
            // is used without the null check that guards the else branch.
            FiltroProdutos.setSomenteProdDescQtde(filtros.get(LegendaProduto.DESCONTO_POR_QUANTIDADE.toString()) != null);

            FiltroProdutos.setSomenteProdPromocao(filtros.get(LegendaProduto.COM_DESCONTO.toString()) != null);

            FiltroProdutos.setSomenteProdBrinde(filtros.get(LegendaProduto.COM_BRINDE.toString()) != null);

            FiltroProdutos.setSomenteProdMonitorados(filtros.get(LegendaProduto.MONITORADO.toString()) != null);

            FiltroProdutos.setSomenteProdForaLinha(filtros.get(LegendaProduto.FORA_DE_LINHA.toString()) != null);

            FiltroProdutos.setPositivadoNoDia(filtros.get(LegendaProduto.POSITIVADO_NO_DIA.toString()) != null);

            FiltroProdutos.setPositivadoNoPeriodo(filtros.get(LegendaProduto.POSITIVADO_NO_PERIODO.toString()) != null);

            FiltroProdutos.setRecemCadastrado(filtros.get(LegendaProduto.RECEM_CADASTRADO.toString()) != null);

            FiltroProdutos.setComCampanha(filtros.get(LegendaProduto.COM_CAMPANHA.toString()) != null);

            FiltroProdutos.setComCampanhaDescontoProgressivo(filtros.get(LegendaProduto.COM_CAMPANHA_DESCONTO_PROGRESSIVO.toString()) != null);

            FiltroProdutos.setPossuiSimilares(filtros.get(LegendaProduto.POSSUI_SIMILARES.toString()) != null);

            FiltroProdutos.setCampanhaPorPontuacao(filtros.get(LegendaProduto.CAMPANHA_POR_PONTUACAO.toString()) != null);

            FiltroProdutos.setComissaoDiferenciada(filtros.get(LegendaProduto.COMISSAO_DIFERENCIADA.toString()) != null);

            // getUsuario may load the user from the database here if the cache is empty.
            FiltroProdutos.setSomenteProdComEstoque(filtros.get(LegendaProduto.COM_ESTOQUE.toString()) != null || getUsuario().CheckIfAccessIsGranted(200, 6));

            FiltroProdutos.setSomenteProdItensCapitaes(filtros.get(LegendaProduto.ITENS_CAPITAES.toString()) != null);

            FiltroProdutos.setListarProdPorEmbalagens(filtros.get(LegendaProduto.COM_MULTIPLA_EMBALAGEM.toString()) != null);

            FiltroProdutos.setComOferta(filtros.get(LegendaProduto.COM_OFERTA.toString()) != null);

            FiltroProdutos.setNaoPositivadoNoPeriodo(filtros.get(LegendaProduto.NAO_POSITIVADO_NO_PERIODO.toString()) != null);
        } else if (FiltroProdutos != null) {
            FiltroProdutos.setSomenteProdDescQtde(false);

            FiltroProdutos.setSomenteProdPromocao(false);

            FiltroProdutos.setSomenteProdBrinde(false);

            FiltroProdutos.setSomenteProdMonitorados(false);

            FiltroProdutos.setSomenteProdForaLinha(false);

            FiltroProdutos.setPositivadoNoDia(false);

            FiltroProdutos.setPositivadoNoPeriodo(false);

            FiltroProdutos.setRecemCadastrado(false);

            FiltroProdutos.setComCampanha(false);

            FiltroProdutos.setComCampanhaDescontoProgressivo(false);

            FiltroProdutos.setPossuiSimilares(false);

            FiltroProdutos.setCampanhaPorPontuacao(false);

            FiltroProdutos.setComissaoDiferenciada(false);

            FiltroProdutos.setSomenteProdComEstoque(getUsuario().CheckIfAccessIsGranted(200, 6));

            FiltroProdutos.setSomenteProdItensCapitaes(false);

            FiltroProdutos.setListarProdPorEmbalagens(false);

            FiltroProdutos.setComOferta(false);

            FiltroProdutos.setNaoPositivadoNoPeriodo(false);
        }
    }

    public static void setFiltroProdutos(Search filtroProdutos) {
        FiltroProdutos = filtroProdutos;
    }

    public static Boolean PedidoConfigurado = false;


    public static void setPedidoConfigurado(Boolean pedidoConfigurado){
        PedidoConfigurado = pedidoConfigurado;
    }

    public static Boolean isPedidoConfigurado(){ return PedidoConfigurado;}

    public static Produto getProduto() {
        return Produto;
    }

    public static void setProduto(Produto produto) {
        Produto = produto;
    }

    public static Recado getRecado() {
        return Recado;
    }

    public static void setRecado(Recado recado) {
        Recado = recado;
    }

    public static Mensagem getMensagem() {
        return Mensagem;
    }

    public static void setMensagem(Mensagem mensagem) {
        Mensagem = mensagem;
    }

    /**
     * Builds a fresh location on every call from the tracking database. It takes today's latest
     * position for the user's RCA id if one exists, else the latest position ever stored, else it
     * returns null. The chosen record's capture time is overwritten with the current time before
     * wrapping, so callers see it as captured now. The returned GeoLocation keeps no reference to
     * the record. With no user, or on a persistence or null-pointer failure, the result is null.
     */
    public static GeoLocation getGeoLocalizacaoAtual() {

        DateTime agora = new DateTime();
        RastreamentoDaoSqlite rastreamentoDaoSqlite;
        List<Rastreamento> rastreamento;
        Rastreamento rastreamentoCache;
        if(getUsuario() == null){
            return null;
        }
        try {
            rastreamentoDaoSqlite = new RastreamentoDaoSqlite();

            // Both queries run before either result is checked, so the fallback is always read.
            rastreamento = rastreamentoDaoSqlite.listarUltimasPosicoesDiaAtual(String.valueOf(getUsuario().getRcaId()), 1);
            rastreamentoCache = rastreamentoDaoSqlite.listarUltimaPosicao(String.valueOf(getUsuario().getRcaId()));

            if(rastreamento != null && !rastreamento.isEmpty()){
                GeoLocation geoLocalizacao;
                Rastreamento rastreamentoItem = rastreamento.get(0);
                rastreamentoItem.setDataHoraCaptura(agora);
                geoLocalizacao = new GeoLocation(getUsuario(), rastreamentoItem);
                geoLocalizacao.setRastreamento(null);
                return geoLocalizacao;
            }else if(rastreamentoCache != null){
                GeoLocation geoLocalizacao;
                rastreamentoCache.setDataHoraCaptura(agora);
                geoLocalizacao = new GeoLocation(getUsuario(), rastreamentoCache);
                geoLocalizacao.setRastreamento(null);
                return geoLocalizacao;
            }

        } catch (PersistenciaExcecao persistenciaExcecao) {
            persistenciaExcecao.printStackTrace();
        } catch (NullPointerException ee) {
            ee.printStackTrace();
        }
        return null;
    }

    public static void setGeoLocalizacaoAtual(GeoLocation geoLocalizacaoAtual) {
        GeoLocalizacaoAtual = geoLocalizacaoAtual;
    }

    /**
     * Attaches the listener to the dialog made by ProgressDialogShow. It has no effect when no
     * dialog exists or the activity is finishing, so call it after ProgressDialogShow.
     */
    public static void setOnDismiss(DialogInterface.OnDismissListener listener, android.app.Activity oActivity) {
        if (oProgressDialog != null && !oActivity.isFinishing()) {
            oProgressDialog.setOnDismissListener(listener);
        }
    }

    /**
     * Replaces the shared dialog: the previous one is dismissed first, and the finally clears the
     * reference even if dismiss throws, so a stale dialog is not reused. A finishing activity gets
     * no new dialog and the field stays null. The dialog is indeterminate with an empty title.
     */
    public static void ProgressDialogShow(android.app.Activity oActivity, String message) {
        try {
            if (oProgressDialog != null && !oActivity.isFinishing()) {
                oProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("PESALES_ERROR", e.getMessage());
        } finally {
            oProgressDialog = null;
        }

        if (!oActivity.isFinishing()) {
            oProgressDialog = ProgressDialog.show(oActivity, "", message, true);
        }
    }

    /**
     * Same steps as the String overload, for styled text.
     */
    public static void ProgressDialogShow(android.app.Activity oActivity, Spanned message) {
         try {
             if (oProgressDialog != null && !oActivity.isFinishing()) {
                 oProgressDialog.dismiss();
             }
        } catch (Exception e) {
            Log.e("PESALES_ERROR", e.getMessage());
        } finally {
             oProgressDialog = null;
        }

        if (!oActivity.isFinishing()) {
            oProgressDialog = ProgressDialog.show(oActivity, "", message, true);
        }
    }


    /**
     * Clears the reference in every case, so the next ProgressDialogShow starts fresh. When the
     * activity is finishing, the dialog is not dismissed here.
     */
    public static void ProgressDialogDismiss(android.app.Activity oActivity) {
        try {
            if (oProgressDialog != null && !oActivity.isFinishing()) {
                oProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("PESALES_ERROR", e.getMessage());
        } finally {
                oProgressDialog = null;
        }
    }

    /**
     * Hides the list and shows the spinner; ProgressBarDimiss reverses both. If either view is
     * null nothing changes.
     */
    public static void ProgressBarShow(ListView oListView, ProgressBar oProgressBar) {
        if (oListView != null && oProgressBar != null) {
                try {
                    oListView.setVisibility(View.GONE);
                    oProgressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e("PESALES_ERROR", e.getMessage());
                }
        }
    }

    /**
     * RecyclerView form of the ListView overload above, with the same null rule.
     */
    public static void ProgressBarShow(RecyclerView oRv, ProgressBar oProgressBar) {
        if (oRv != null && oProgressBar != null) {
            try {
                oRv.setVisibility(View.GONE);
                oProgressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e("PESALES_ERROR", e.getMessage());
            }
        }
    }

    /**
     * Undoes ProgressBarShow by making the list visible and removing the spinner from layout.
     */
    public static void ProgressBarDimiss(ListView oListView, ProgressBar oProgressBar) {
        if (oListView != null && oProgressBar != null) {
                try {
                    oListView.setVisibility(View.VISIBLE);
                    oProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e("PESALES_ERROR", e.getMessage());
                }
        }
    }

    public static void ProgressBarDimiss(RecyclerView oRv, ProgressBar oProgressBar) {
        if (oRv != null && oProgressBar != null) {
            try {
                oRv.setVisibility(View.VISIBLE);
                oProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Log.e("PESALES_ERROR", e.getMessage());
            }
        }
    }

    /**
     * Returns the backup folder and creates it if needed. It lies under app-specific Documents
     * from API 29 and under the shared storage root below that. The mkdirs result is not checked,
     * so the folder can still be missing when storage is unavailable.
     */
    public static File getFileInternal() {
        File file = null;
        if(isApi33() || isApi33()) {
            file = new File(getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/Bkp_banco");
        }else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/Bkp_banco");
        }
        File is = file;
        is.mkdirs();
        return is;
    }

    /**
     * Lists the names of the .zip files in the backup folder, matching the extension in any case,
     * sorted in String order with upper case before lower case. Example: "b.zip", "A.ZIP" and
     * "notes.txt" give ["A.ZIP", "b.zip"]. Folders and other files are skipped, and an unreadable
     * folder gives an empty list.
     */
    public static java.util.ArrayList<String> preenchelista() {
        // getFileInternal creates the backup folder when it is missing.
        File f=getFileInternal();

        java.util.ArrayList<String> Listagem = new java.util.ArrayList<String>();
        File file;
        String[] oListaArquivos;


        if(isApi33() || isApi33()) {
            file = new File(getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/Bkp_banco");
        }else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/Bkp_banco");
        }
        if(!file.exists()){
            file .mkdirs();
        }
        if(isApi33() || isApi33()) {
            oListaArquivos = new File(getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/Bkp_banco/")
                    .list();
        }else {
            oListaArquivos = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/Bkp_banco/")
                    .list();
        }

        if (oListaArquivos != null) {

            for (int i = 0; i < oListaArquivos.length; i++) {
                if(isApi33() || isApi33()) {
                    File fileA = new File(getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)  + "/Maxima Sistemas/Bkp_banco/", oListaArquivos[i]);

                    if (fileA.isFile() && fileA.getName().toLowerCase().endsWith(".zip")) {
                        Listagem.add(oListaArquivos[i]);
                    }
                }else {


                    File fileA = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/Bkp_banco/", oListaArquivos[i]);

                    if (fileA.isFile() && fileA.getName().toLowerCase().endsWith(".zip")) {
                        Listagem.add(oListaArquivos[i]);
                    }
                }
            }
        }
        Collections.sort(Listagem);

        return Listagem;

    }

    /**
     * Needs imm from onCreate and a view attached to a window, so that its window token is valid.
     */
    public static void HideSoftKeyboard(View oView) {
        imm.hideSoftInputFromWindow(oView.getWindowToken(), 0);
    }

    /**
     * Toggles rather than shows, so a keyboard that is already visible gets hidden.
     */
    public static void ShowSoftKeyboard() {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Reads BROKER_HABILITADO from the settings store, false when absent.
     */
    public static boolean isBrokerHabilitado()
    {
        return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "BROKER_HABILITADO", false);
    }

    /**
     * Starts SaveInstanceStateService and binds to it. Starting it first keeps the service running
     * after cleanInstanceData unbinds. The bind delivers the service through mConnection
     * asynchronously, so it is not ready when this returns, and saveInstanceData waits for it on
     * oLockObject.
     */
    public static void StartInstanceStateService() {

        Log.v("PESALES", "InstanceStateService Start Request Initialized");

        Intent oServiceIntent = new Intent(App.getAppContext(), SaveInstanceStateService.class);
        App.getAppContext().startService(oServiceIntent);

        boolean bResultOfBind = getAppContext().bindService(oServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        Log.d("PESALES", String.format("bindService Result..................: %b", bResultOfBind));

        Log.v("PESALES", "InstanceStateService Start Request Finalized");

    }


    /**
     * Callback for the bind in StartInstanceStateService; cleanInstanceData unbinds the same
     * object.
     */
    public static ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.v("PESALES", "InstanceStateService connected");

            // Libera as threads que aguardam o servico ficar disponivel
            synchronized (App.oLockObject) {
                // The service is published, the flag set and notifyAll called all under the lock,
                // so a woken waiter always finds the service in place.
                mSaveInstanceStateService = ((SaveInstanceStateService.LocalBinder) service).getService();
                mSaveInstanceStateServiceBound = true;

                App.oLockObject.notifyAll();

                Log.v("PESALES", "InstanceStateService notified");
            }
        }

        // Runs when the service connection is lost, outside the lock. The helpers read the flag
        // and, when it is false, start the service again or use the static restore path.
        public void onServiceDisconnected(ComponentName className) {
            mSaveInstanceStateServiceBound = false;
        }
    };


    /**
     * Records an app event with ServicoGps when the flag checked at the top is on. Client and
     * event codes default to the current order's client code and number, or to empty strings
     * without an order. Each known event name then sets its type code and a Portuguese
     * observation, and some replace the codes. An unknown name still registers an event with no
     * type set and an empty observation. Any exception, such as a missing order, client or visit,
     * is logged and the event is dropped.
     */
    public static void capturarCoordenadasGeoTecnomix(String tipoEvento) {
        if (usaGeoLocalizacaoTecnomix) {
            try {

                String observacao, codigoEvento, codigoCliente;
                RegistroEvento reg = new RegistroEvento();

                observacao = codigoCliente = codigoEvento = "";

                if (App.getPedido() != null) {
                    codigoCliente = App.getPedido().getCliente().getCodigo() + "";
                    codigoEvento = App.getPedido().getNumPedido() + "";
                }

                // NOVO_PEDIDO, ALTERAR_PEDIDO and FINALIZAR need a current order, POSICAO_CLIENTE
                // and NOVO_CLIENTE a current client, and NOVA_VISITA a current visit; without it
                // they throw into the catch below.
                if ("CANCELAR".equals(tipoEvento)) {
                    reg.setTipoEvento(14);
                    observacao = String.format("Pedido novo do cliente %s cancelado.", codigoCliente);
                } else if ("NOVO_PEDIDO".equals(tipoEvento)) {
                    reg.setTipoEvento(1);
                    observacao = String.format("Pedido novo criado com n\u00famero %s.", App.getPedido().getNumPedido());
                } else if ("POSICAO_CLIENTE".equals(tipoEvento)) {
                    codigoCliente = App.getCliente().getCodigo() + "";
                    codigoEvento = App.getCliente().getCodigo() + "";
                    // Asks ServicoGps for a coordinate capture before the event itself is
                    // registered.
                    servicoGps.capturarCoordenada();
                    reg.setTipoEvento(17);
                    observacao = String.format("Posi\u00e7\u00e3o do cliente %s capturada.", App.getCliente().getCodigo());
                } else if ("SAIR_SISTEMA".equals(tipoEvento)) {
                    observacao = "Saiu do sistema.";
                    reg.setTipoEvento(11);
                } else if ("ENTRAR_SISTEMA".equals(tipoEvento)) {
                    observacao = "Entrou no sistema.";
                    reg.setTipoEvento(10);
                } else if ("ALTERAR_PEDIDO".equals(tipoEvento)) {
                    reg.setTipoEvento(3);
                    observacao = String.format("Iniciada edi\u00e7\u00e3o do pedido %s.", App.getPedido().getNumPedido());
                } else if ("ENVIAR_DADOS".equals(tipoEvento)) {
                    reg.setTipoEvento(16);
                    observacao = String.format("Efetuando sincroniza\u00e7\u00e3o de dados");
                } else if ("NOVO_CLIENTE".equals(tipoEvento)) {
                    reg.setTipoEvento(2);
                    codigoEvento = App.getCliente().getCodigoFV() + "";
                    observacao = String.format("Cliente novo com c\u00f3digo %s.", App.getCliente().getCodigoFV());
                } else if ("FINALIZAR".equals(tipoEvento)) {
                    reg.setTipoEvento(12);
                    // The order value is rounded to two decimals with midpoints away from zero
                    // before formatting.
                    observacao = String.format("Pedido finalizado no total de R$%s, com %s itens.",
                            norvavan.android.Data.Utilities.Math.round(App.getPedido().getValorAtendido(), 2, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO),
                            App.getPedido().getQtdeItens());
                } else if ("NOVA_VISITA".equals(tipoEvento)) {
                    reg.setTipoEvento(4);
                    // Takes the visit's client code in place of the order's, while codigoEvento
                    // keeps the order number or stays empty.
                    codigoCliente = App.getVisita().getCliente().getCodigo() + "";
                    observacao = String.format("Visita no cliente %s.", App.getVisita().getCliente().getCodigo());
                }

                reg.setCodigoCliente(codigoCliente);
                reg.setCodigoEvento(codigoEvento);
                reg.setObservacao(observacao);
                servicoGps.registrarEvento(reg);
            } catch (Exception e) {
                Log.e("Erro", "Erro ao salvar coordenada tecnomix ->" + e);
            }
        }
    }

    /**
     * Asks the bound service to clear its session data, then unbinds and clears the flag. Both
     * steps need the service to be started and bound. An unbind without a bound connection throws,
     * and the catch only logs it.
     */
    public static void cleanInstanceData() {
        //Clean Service Session data

        try {
            if(SaveInstanceStateService.isStarted() && mSaveInstanceStateServiceBound)
                mSaveInstanceStateService.doInstanceCleanUp();

            if (mSaveInstanceStateServiceBound && SaveInstanceStateService.isStarted()) {
                //Unbind from Service
                getAppContext().unbindService(mConnection);
                mSaveInstanceStateServiceBound = false;
            }
        }catch(Exception e){
            Log.e("Erro","Erro ao fazer o unbind do servico"+ e);
        }
    }

    /**
     * Restores session data at most once per session, checked with isSessionRestored, and only
     * when a saved Bundle is given, as happens after an activity is recreated. A bound service
     * restores directly; otherwise the static fallback does it with the given context.
     */
    public static void restoreInstanceData(final Bundle state, final Context oActivity) {
        if (SaveInstanceStateService.isSessionRestored() == false && state != null) {
                if(SaveInstanceStateService.isStarted() && mSaveInstanceStateServiceBound)
                    mSaveInstanceStateService.doRestoreInstance();
                else {
                    SaveInstanceStateService.doRestoreInstance(oActivity);
                }
        }
    }

    /**
     * Asks the service to save session data. When it is not bound yet, the service is started and
     * a background thread waits on oLockObject until mConnection publishes it, then sends the
     * request, so the calling thread never blocks.
     */
    public static void saveInstanceData(Bundle state) {

        if(SaveInstanceStateService.isStarted() && mSaveInstanceStateServiceBound)
            mSaveInstanceStateService.doSaveInstanceRequest();

        else{

            StartInstanceStateService();

            new Thread(new Runnable() {
                @Override
                public void run() {

                    synchronized (App.oLockObject) {
                        try {
                            // The loop re-checks the flag after every wake-up, so spurious
                            // wake-ups don't end the wait early, and no wait happens if the
                            // service is already bound. An interrupt ends the thread without
                            // saving.
                            while ( mSaveInstanceStateServiceBound == false)
                                App.oLockObject.wait();

                            mSaveInstanceStateService.doSaveInstanceRequest();
                        } catch (InterruptedException e) {

                        }
                    }
                }
            }).start();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    public static boolean isApplicationInstalled(String uri) {
        PackageManager pm = App.getAppContext().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Same test as isApplicationInstalled, using the given context instead of appContext.
     */
    public static boolean AplicativoInstalado(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the companion catalog app when it is installed. If validaversaocatalogo is false, it
     * shows an alert and returns false without launching. It also returns false when the app is
     * absent, and true once startActivity is reached.
     */
    public static boolean launchCatalogoEletronico(Context context, Boolean codFilialPedido) {
        boolean launched = false;
        if (isApplicationInstalled("selratia.android.Catalog")) {


            if (!isValidaversaocatalogo()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setIconAttribute(android.R.attr.alertDialogIcon);
                alert.setTitle("Aten\u00e7\u00e3o");
                alert.setMessage("Vers\u00e3o incomp\u00e1tivel com cat\u00e1logo atual, atualize para a vers\u00e3o do cat\u00e1logo 17.8.3 ou superior");
                alert.setNeutralButton("OK", null);
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
                return false;
            }
            PackageManager manager = context.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("selratia.android.Catalog");
            // setFlags replaces all flags of the launch intent with this single one.
            i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            launched = true;
            i.putExtra("START_SERVICES", true);
            i.putExtra("CODFILIALPEDIDO", codFilialPedido);
            Pedido pedido = getPedido();
            // Same key as the line above, so this value replaces the boolean parameter: the
            // catalog receives the current order's branch code, or an empty string without an
            // order.
            i.putExtra("CODFILIALPEDIDO", pedido != null ? pedido.getFilial().getCodigo() : "");

            // ENCAMINHA_PEDIDO_DE_VENDAS is added only with a current order and
            // CATALOG_ENCAMINHA_PEDIDO_VENDAS equal to "S".
            if (pedido != null)
                if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CATALOG_ENCAMINHA_PEDIDO_VENDAS", "N").equals("S")) {
                    i.putExtra("ENCAMINHA_PEDIDO_DE_VENDAS", true);
                } else {
                    //Iniciando catalogo normal apenas Visualizacao
                }
            context.startActivity(i);
        }
        return launched;
    }

    /**
     * Launches the update app as a new task, reusing its top activity, and returns whether it was
     * installed.
     */
    public static boolean launchLiveUpdate(Context context) {
        boolean launched = false;
        if (isApplicationInstalled("selratia.android.LiveUpdate")) {
            PackageManager manager = context.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("selratia.android.LiveUpdate");
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            launched = true;
            i.putExtra("START_SERVICES", true);
            context.startActivity(i);
        }
        return launched;
    }

    /**
     * Precondition: the package is installed, checked for example with AplicativoInstalado,
     * because getLaunchIntentForPackage returns null otherwise. Returns true whenever
     * startActivity is reached.
     */
    public static boolean launchApplication(Context context, String nameApplication) {
        boolean launched = false;
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(nameApplication);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        launched = true;
        i.putExtra("START_SERVICES", true);
        context.startActivity(i);
        return launched;
    }

    @Deprecated
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads the mobile-data switch by calling the hidden getMobileDataEnabled through reflection.
     * If the method is missing or blocked on the running Android version, the exception is printed
     * and false is returned.
     */
    public static boolean temConexaoMovelHabilitada() {
        ConnectivityManager dataManager;
        dataManager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean ret = false;

        try {
            Method dataMtd = Class.forName(dataManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
            dataMtd.setAccessible(true);
            ret = (Boolean) dataMtd.invoke(dataManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same answer as isNetworkAvailable, with an added null check on the manager.
     */
    public static boolean temConexaoComInternet(){
        boolean conected = false;
        ConnectivityManager connec = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec != null) {
            NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // connected to the internet
                if (activeNetwork.isConnected()) {
                    conected = true;
                }
            }
        }
        return conected;
    }
    /**
     * From Android 6, shows an explanation and then requests access when coarse location is not
     * granted. The GPS service is started right after showing the dialog, without waiting for the
     * user's answer, and also when the permission is already held. Below Android 6 nothing
     * happens.
     */
    public static void abrirDialogGeo(android.app.Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With an Activity argument, Java picks the Activity overload of
            // selfPermissionGranted.
            if(!selfPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Aten\u00e7\u00e3o");
                builder.setMessage("Para utilizar as fun\u00e7\u00f5es de Geolocaliza\u00e7\u00e3o da  aplica\u00e7\u00e3o \u00e9 necess\u00e1rio que a permiss\u00e3o de GPS seja ativada!");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Location and storage are requested in a single call with the location
                        // request code, which the activity's result handler must match.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                128);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            Intent msgIntent = new Intent(getAppContext(), GeoSmartLocation.class);
            msgIntent.setAction("INICIAR_SERVICO_GPS");
            appContext.startService(msgIntent);
        }
    }

    /**
     * Apps targeting SDK 23 or newer use Context.checkSelfPermission. Older targets go through
     * PermissionChecker, which also looks at app-ops, so a permission revoked in settings counts
     * as denied. Before Android 6 permissions come with the install, so the answer is true. If the
     * package info can't be read, the target stays 0 and the PermissionChecker path is used.
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // targetSdkVersion >= Android M, we can
            // use Context#checkSelfPermission
            if (targetSdkVersion >= Build.VERSION_CODES.M){
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else{
                result = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            // Below Android M permissions are granted at install time
            result = true;
        }

        return result;
    }

    public static boolean isGPSLocalAvaliable()
    {
        return isGPSLocalAvaliable(getAppContext());
    }

    /**
     * Checks only the coarse-location permission, not whether location is switched on;
     * isGPSAvailable checks that.
     */
    public static boolean isGPSLocalAvaliable(Context context)
    {
        return selfPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Returns whether the GPS provider is on. From API 30 the provider state is the answer. Below
     * that, a provider reported off is checked again in the legacy LOCATION_PROVIDERS_ALLOWED
     * setting, read through the stored activity, so App.activity must be set; a value such as
     * "network,gps" gives true.
     */
    public static boolean isGPSAvailable() {
        LocationManager locManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabledSystem = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabledSystem || Build.VERSION.SDK_INT >= 30) {
            return gpsEnabledSystem;
        }

        String provider = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return provider.contains("gps");
    }

    /**
     * Reads the airplane-mode setting by its Global key name through Settings.System. Any nonzero
     * value means on, and a missing value counts as off.
     */
    public static boolean estaEmModoAviao(Context context) {
            return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Opens this app's system details page, where the user can grant permissions; NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that page out of the back stack and recents.
     */
    public static void sendGPSPermissionConfiguration(final android.app.Activity activity) {
        Intent intentGPSPermissao = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intentGPSPermissao.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intentGPSPermissao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentGPSPermissao.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intentGPSPermissao.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intentGPSPermissao.setData(uri);
        activity.startActivity(intentGPSPermissao);
    }


    /**
     * The caller's code comes back in its onActivityResult when the user leaves location settings.
     */
    public static void sendGPSConfiguration(final android.app.Activity activity, final int code) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Same settings screen with the fixed request code 56, which the calling activity's
     * onActivityResult must match.
     */
    public static void sendGPSConfigurationHighPrecision(android.app.Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(intent, 56);
    }

    /**
     * Opens the card pre-authorization receipt of the order, read again from the database by its
     * number. Orders not charged to a card, branches without card sales and orders lacking the
     * card or pre-authorization data only get a toast.
     */
    public static void exibirComprovanteCartaoCredito(android.app.Activity activity, Pedido pedidoListagem) {
        selratia.android.BLL.Pedidos pedidos = new selratia.android.BLL.Pedidos();
        try {
            // The order is reloaded by number, so card and pre-authorization data come from the
            // database and not from the list row.
            Pedido pedido = pedidos.carregarPedido(pedidoListagem.getNumPedido(), false, pedidoListagem.getNumPedido());
            // Read for the order's branch, with false when the setting is missing.
            boolean permiteCartao = Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "PERMITIR_VENDA_CARTAO_CREDITO", false, false);
            if (!pedido.getCobranca().isCartao() || !permiteCartao) {
                Toast toast = Toast.makeText(activity, "Pedido n\u00e3o realizado com venda Cart\u00e3o de credito!!", Toast.LENGTH_LONG);
                toast.setGravity(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                return;
            }
            DadosCartaoCredito dadosCartaoCredito = pedido.getDadosCartaoCredito();
            DadosCartaoPreAutorizacao dadosCartaoPreAutorizacao = pedido.getDadosCartaoPreAutorizacao();
            if (dadosCartaoCredito == null || dadosCartaoPreAutorizacao == null) {
                Toast.makeText(activity, "N\u00e3o foi poss\u00edvel carregar as informa\u00e7\u00f5es do Cart\u00e3o de credito, ou o cart\u00e3o n\u00e3o foi aprovado.", Toast.LENGTH_LONG).show();
                return;
            }
            ComprovanteCartao comprovanteCartao = new ComprovanteCartao();
            comprovanteCartao.setBandeiraCartao(dadosCartaoCredito.getBandeira());
            comprovanteCartao.setNumeroCartao(dadosCartaoCredito.getNumeroCartaoCredito());
            // The branch tax id is shown with its mask applied by UtilFuncoes.
            comprovanteCartao.setCnpjEmpresa(UtilFuncoes.inserirMascaraCnpjOuCpf(pedido.getFilial().getCgc()));
            comprovanteCartao.setNomeRCA(pedido.getRepresentante().getNome());
            comprovanteCartao.setNumeroPedido(String.valueOf(pedido.getNumPedido()));
            comprovanteCartao.setNumeroParcelas(dadosCartaoCredito.getNumeroParcelas());
            comprovanteCartao.setNomeCliente(pedido.getCliente().getNome());
            comprovanteCartao.setValorPedido(pedido.getValorTotal());
            comprovanteCartao.setStatusOperacao("Pr\u00e9-Autoriza\u00e7\u00e3o");
            comprovanteCartao.setCodigoNSU(dadosCartaoPreAutorizacao.getCodigoNSU());
            comprovanteCartao.setCodigoAutorizacao(dadosCartaoPreAutorizacao.getCodigoDeAutorizacao());
            // Day and month with two digits each, and a four-digit year, separated by slashes.
            comprovanteCartao.setDataPedido(new SimpleDateFormat("dd/MM/yyyy").format(pedido.getData()));
            BLLEmpresa empresa = new BLLEmpresa();
            String nomeDaEmpresa = empresa.getNomeDaEmpresa();
            // A missing company name prints as empty text instead of "null".
            comprovanteCartao.setNomeEmpresa(nomeDaEmpresa != null ? nomeDaEmpresa : "");
            empresa.Dispose();
            Intent intent = new Intent(activity, ActComprovanteCartao.class);
            intent.putExtra("cartaocredito", comprovanteCartao);
            activity.startActivity(intent);
        } catch (BLLGeneralException e) {
            // Business errors from loading the order are shown as a toast with their message.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Runs on every exit, including the early returns, so the Pedidos object is disposed
            // each time.
            pedidos.Dispose();
        }
    }

    /**
     * Shows the dialog at once; OK has no listener and just closes it.
     */
    public static void showSimpleAlert(Context context, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Both buttons use the caller's labels and listeners; a null listener just closes the dialog.
     */
    public static void showAlert(FragmentActivity activity, String titulo, Spanned mensagem, DialogInterface.OnClickListener yesListener, String yes, DialogInterface.OnClickListener noListener, String no) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setPositiveButton(yes, yesListener);
        builder.setNegativeButton(no, noListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reads versionName of the package named "selratia.android", since the ComponentName only
     * carries that package name; "ND" is returned when no such package is installed.
     */
    public static String getAppVersion() {

        try {
            ComponentName comp = new ComponentName(App.appContext, "selratia.android");
            PackageInfo pinfo = App.appContext.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "ND";
        }
    }

    /**
     * Removes each report returned by carregaUltimosTrintaDias on a background thread: its PDF
     * under SD_REPORT_PATH, its image folder named by report id, and its database row. The row is
     * deleted even when the files were already gone. Any exception stops the loop and is only
     * logged, so the rest stay for the next run.
     */
    public static void LimpaRelatoriosAntigos(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    selratia.android.BLL.Reports report = new selratia.android.BLL.Reports();
                    List<selratia.android.Entity.ReportData> lista = report.carregaUltimosTrintaDias();
                    if(lista.size() > 0) {
                        for (selratia.android.Entity.ReportData reportData : lista) {
                            // SD_REPORT_PATH ends with a slash, so plain concatenation gives a
                            // path inside it.
                            File arquivoPDF = new File(SD_REPORT_PATH + reportData.getFileName());
                            if (arquivoPDF.exists())
                                arquivoPDF.delete();

                            File arquivoImagens = new File(SD_REPORT_PATH + reportData.getReportId());
                            if (arquivoImagens.isDirectory()) {
                                deleteFolder(arquivoImagens);
                            }
                            report.deleteReportData(reportData.getReportDataId());
                        }
                    }
                } catch(Exception ex){
                    Log.e("App", ex.getMessage() != null ? ex.getMessage() : "LimpaRelatoriosAntigos" );
                }
            }
        });

        thread.start();
    }

    /**
     * Deletes depth-first, because File.delete fails on a folder that still has entries, so
     * children go before their parent. Delete results are not checked, so one undeletable file
     * leaves its enclosing folders in place.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) { // null when not a directory or on I/O error
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }

    /**
     * id is an animation resource id, loaded with appContext and started on the view at once.
     */
    public static void animate(View view, int id) {
        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(), id);
        view.startAnimation(animation);
    }

    /**
     * In-memory copy of the last sync time; getCalendarDoOracle returns it before looking at the
     * database.
     */
    public static Calendar calendarOracle;

    /**
     * Stores the time in milliseconds as DATE_ULTIMA_SINCRONIZACAO, opening and closing the
     * settings engine around the write, but only when the database exists and the value is
     * non-null. The memory copy is updated in every case, so passing null clears it and the next
     * read falls back to the database.
     */
    public static void persisteCalendarDoOracle(Calendar calendarOracle) {

        if (Configuracoes.VerificaExistenciaBancoDeDados() && calendarOracle != null) {

            Configuracoes.AbrirMotorConfiguracoes();
            Configuracoes.DefinirConfiguracao("DATE_ULTIMA_SINCRONIZACAO", String.valueOf(calendarOracle.getTimeInMillis()), DataParameter.DataType.STRING);
            Configuracoes.FecharMotorConfiguracoes();
        }

        App.calendarOracle = calendarOracle;
    }

    /**
     * Returns the cached time, else reads DATE_ULTIMA_SINCRONIZACAO from the database. A missing
     * setting uses the default "0", which gives a Calendar at millisecond 0 of the epoch. Without
     * a database the result is null. The value read is not cached, so each call reads again until
     * persisteCalendarDoOracle stores one.
     */
    public static Calendar getCalendarDoOracle() {

        if (App.calendarOracle != null) {
            return App.calendarOracle;
        }

        Calendar dataOracle = null;

        if (Configuracoes.VerificaExistenciaBancoDeDados()) {

            Configuracoes.AbrirMotorConfiguracoes();
            Long lastSync = Long.valueOf(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "DATE_ULTIMA_SINCRONIZACAO", "0"));
            Configuracoes.FecharMotorConfiguracoes();

            if (lastSync != null) {
                dataOracle = Calendar.getInstance();
                dataOracle.setTimeInMillis(lastSync);
            }
        }

        return dataOracle;
    }

    /**
     * Tests for the order recovery file OrderRecoveryData.dat in the app's internal files folder.
     */
    public static boolean verificarExistenciaDoArquivoDePedidoSalvo(){
        File file = new File(App.getAppContext().getFilesDir() + "/OrderRecoveryData.dat");
        return file.exists();
    }

    public static void deletarPedidoFinalizado(){
        // Same recovery file as above; it is removed when present, and the delete result is not
        // checked.
        File file = new File(App.getAppContext().getFilesDir() + "/OrderRecoveryData.dat");
        if(file.exists()){
            file.delete();
        }
    }

    //LEGENDAS COR
    public static List<LegendaCor> listaLegendaCorAtual;
    /**
     * Built by caregarLegendasDefault; its colours and descriptions are forced onto the saved list
     * by carregarlistaLegendaAtual.
     */
    public static List<LegendaCor> listaLegendaCorDefault;
    /**
     * Cache for getConfiguracoesPedido; null means not loaded yet or the last load failed.
     */
    public static ConfiguracoesPedido configuracoesPedido;

    /**
     * Rebuilds the built-in legend list on each call, replacing the previous object. Ids are the
     * keys that match saved entries, so an id must keep its meaning and not be reused for another
     * legend; they are not contiguous. Entries given a drawable also carry an icon.
     */
    public static void caregarLegendasDefault() {

        listaLegendaCorDefault = new ArrayList<>();
        listaLegendaCorDefault.add(new LegendaCor(0, "#ffb700", "Pedidos com Cortes", TIPO_LEGENDA.PEDIDO, R.drawable.ic_corte));
        listaLegendaCorDefault.add(new LegendaCor(1, "#ff7a7a", "Pedido com Faltas", TIPO_LEGENDA.PEDIDO, R.drawable.ic_falta));
        listaLegendaCorDefault.add(new LegendaCor(2, "#abcdef", "Pedido cancelado no ERP", TIPO_LEGENDA.PEDIDO, R.drawable.ic_cancelado));
        listaLegendaCorDefault.add(new LegendaCor(3, "#33BA02", "Títulos em dia", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(4, "#FF9900", "Títulos vencidos", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(5, "#FF0000", "Títulos inadimplentes", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(6, "#ffb712", "Produto com desconto por quantidade", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(7, "#94d400", "Produto em promoção", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(8, "#00b6e8", "Produto com brinde", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(9, "#ff7a7b", "Produto monitorado", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(10, "#ff1717", "Produto fora de linha", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(11, "#000000", "Produto positivado no dia", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(12, "#d583e4", "Produto positivado no período atual", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(13, "#3f48cc", "Produto em lançamento", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(14, "#94d411", "Cliente positivado", TIPO_LEGENDA.CLIENTE));
        listaLegendaCorDefault.add(new LegendaCor(16, "#94d411", "Campanhas", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(17, "#704040", "Produto com múltiplas embalagens", TIPO_LEGENDA.PRODUTO));
        listaLegendaCorDefault.add(new LegendaCor(18, "#ffd400", "Cliente do Roteiro Atual já Atendidos/Justificados", TIPO_LEGENDA.CLIENTE));
        listaLegendaCorDefault.add(new LegendaCor(19, "#0000FF", "Títulos em Protesto ou em Cartório", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(20, "#FFAA00", "Itens inseridos Campanha 3306", TIPO_LEGENDA.ITENS));
        listaLegendaCorDefault.add(new LegendaCor(21, "#ad2e06", "Títulos pagos com atraso", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(22, "#008800", "Titulos pagos no prazo", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(23, "#ABAB00", "Títulos de vendas realizadas por outro RCA", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(24, "#8A2BE2", "Títulos sob minha responsabilidade", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(25, "#7c7b7b", "Títulos de Cliente Excluídos", TIPO_LEGENDA.TITULOS));
        listaLegendaCorDefault.add(new LegendaCor(26, "#ffd700", "Clientes Justificados ou Adiados", TIPO_LEGENDA.ROTEIRO));
        listaLegendaCorDefault.add(new LegendaCor(27, "#AED581", "Clientes Atendidos", TIPO_LEGENDA.ROTEIRO));
        listaLegendaCorDefault.add(new LegendaCor(28, "#d2644a", "Clientes Não Atendidos", TIPO_LEGENDA.ROTEIRO));
        listaLegendaCorDefault.add(new LegendaCor(29, "#DF0101", "Pedido com Devolução no ERP", TIPO_LEGENDA.PEDIDO, R.drawable.ic_devolucao));
        listaLegendaCorDefault.add(new LegendaCor(30, "#006400", "Produto possui similares", TIPO_LEGENDA.PRODUTO));

        listaLegendaCorDefault.add(new LegendaCor(64, "#8FBC8F", "Campanha por pontuação", TIPO_LEGENDA.PRODUTO));

        listaLegendaCorDefault.add(new LegendaCor(65, "#AAFFFFFF", "Pedidos realizados pelo Telemarketing", TIPO_LEGENDA.PEDIDO, R.drawable.ic_telemarketing));
        listaLegendaCorDefault.add(new LegendaCor(66, "#AAFFFFFF", "Pedidos complementar", TIPO_LEGENDA.PEDIDO, R.drawable.ic_hdr_strong_black));
        listaLegendaCorDefault.add(new LegendaCor(67, "#AAFFFFFF", "Pedidos de origem", TIPO_LEGENDA.PEDIDO, R.drawable.ic_hdr_weak_black));
    }

    /**
     * Makes the current list the default list object itself, not a copy, so later edits through
     * getObjetoLegenda also change listaLegendaCorDefault until caregarLegendasDefault runs again.
     * The stored entry is removed and the defaults are then written back.
     */
    public static void restaurarLegendasDefault() {
        listaLegendaCorAtual = listaLegendaCorDefault;
        limparlistaLegendaAtuals();
        salvarlistaLegendaAtual();
    }

    /**
     * Linear search of the current list by id, returning the first match or null; needs
     * listaLegendaCorAtual loaded.
     */
    public static LegendaCor getObjetoLegenda(int cdLegenda) {
        for (LegendaCor cor : listaLegendaCorAtual) {
            if (cor.getId() == cdLegenda)
                return cor;
        }
        return null;
    }

    public static String serializeToJSON(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Gson returns null for an empty string, which is what carregarlistaLegendaAtual passes when
     * nothing was saved.
     */
    public static ArrayList<LegendaCor> deserializeFromJSON(String object) {
        return new Gson().fromJson(object, new TypeToken<ArrayList<LegendaCor>>() {
        }.getType());
    }

    /**
     * Saves the current list as JSON under "lista" in listaDeCores; commit writes synchronously
     * before returning. A null list saves nothing.
     */
    public static void salvarlistaLegendaAtual() {
        SharedPreferences sharedPrefs = getAppContext().getSharedPreferences("listaDeCores", Context.MODE_PRIVATE);
        if (sharedPrefs != null && listaLegendaCorAtual != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("lista", serializeToJSON(listaLegendaCorAtual));
            editor.commit();
        }
    }

    public static void confirmaReestruturacaoBaseDados(String bancoAtualVersao) {
        try {
            // Records the database version under reestrurarBasedados. MODE_PRIVATE is Context's
            // constant, reached through Application. Any failure is swallowed.
            SharedPreferences myPrefs = getAppContext().getSharedPreferences("PESalesPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putString("reestrurarBasedados", bancoAtualVersao);
            editor.commit();
        } catch (Exception ignore) {
        }
    }


    /**
     * Removes only the "lista" entry, writing synchronously.
     */
    public static void limparlistaLegendaAtuals() {
        SharedPreferences sharedPrefs = getAppContext().getSharedPreferences("listaDeCores", Context.MODE_PRIVATE);
        sharedPrefs.edit().remove("lista").commit();
    }

    /**
     * Loads the saved legend list and merges the defaults into it. For ids present in both, the
     * default colour and description overwrite the saved ones, and default ids absent from the
     * saved list are appended. Example: a saved id 7 coloured "#000000" is reset to "#94d400", and
     * a saved list without id 30 gains that entry. The merged list is then saved back. With
     * nothing saved, the defaults are restored instead.
     */
    public static void carregarlistaLegendaAtual() {
        caregarLegendasDefault();

        SharedPreferences sharedPrefs = getAppContext().getSharedPreferences("listaDeCores", Context.MODE_PRIVATE);
        String jsonLegendas = sharedPrefs.getString("lista", "");
        listaLegendaCorAtual = deserializeFromJSON(jsonLegendas);


        if (listaLegendaCorAtual != null) {
            for (LegendaCor desserializedCor : listaLegendaCorDefault) {
                for (LegendaCor cor : listaLegendaCorAtual) {
                    if (desserializedCor.getId() == cor.getId()) {
                        // getObjetoLegenda returns the first current entry with this id, which is
                        // cor itself unless the saved list repeats an id.
                        if (!desserializedCor.getCorHexadecimal().equals(cor.getCorHexadecimal()) && getObjetoLegenda(desserializedCor.getId()) != null)
                            getObjetoLegenda(desserializedCor.getId()).setCorHexadecimal(desserializedCor.getCorHexadecimal());
                        if (!desserializedCor.getDescricao().equals(cor.getDescricao()) && getObjetoLegenda(desserializedCor.getId()) != null)
                            getObjetoLegenda(desserializedCor.getId()).setDescricao(desserializedCor.getDescricao());
                    }
                }
            }


            for (LegendaCor cor : listaLegendaCorDefault) {
                boolean temNaListadeCores = false;
                for (LegendaCor cridCor : listaLegendaCorAtual) {
                    if (cridCor.getId() == cor.getId()) {
                        temNaListadeCores = true;
                        break;
                    }
                }
                if (!temNaListadeCores) {
                    // Appends the default object itself, so it is shared with
                    // listaLegendaCorDefault.
                    listaLegendaCorAtual.add(cor);
                }
            }
            salvarlistaLegendaAtual();

        } else {
            restaurarLegendasDefault();
        }
    }


    public static boolean obrigarJustificarRoteiro = false;

    public static boolean isObrigarJustificarRoteiro() {
        return obrigarJustificarRoteiro;
    }

    public static void setObrigarJustificarRoteiro(boolean obrigarJustificarRoteiroParam) {
        obrigarJustificarRoteiro = obrigarJustificarRoteiroParam;
    }

    /**
     * Keeps the order of the current list; enum constants compare by identity, so == is enough.
     */
    public static List<LegendaCor> getListaLegendaAtualPorTipo(TIPO_LEGENDA tipo) {
        List<LegendaCor> listaFiltrada = new ArrayList<>();
        for (LegendaCor cor : listaLegendaCorAtual) {
            if (cor.getTipo() == tipo) {
                listaFiltrada.add(cor);
            }
        }
        return listaFiltrada;
    }

    public static boolean isAbrirProduto() {
        return abrirProduto;
    }

    public static void setAbrirProduto(boolean abrirProdutoVal) {
        abrirProduto = abrirProdutoVal;
    }

    public static boolean abrirProduto = false;

    public static Produto getProdutoParaExibir() {
        return produtoParaExibir;
    }

    public static void setProdutoParaExibir(Produto produto) {
        produtoParaExibir = produto;
    }

    public static Produto produtoParaExibir = null;

    /**
     * Decides whether a usable database exists. It needs the registry configuration with a
     * license. The database named by the license is checked first, and when the registry exists
     * but that one is missing, the check falls back to VerificaExistenciaBancoDeDados() with no
     * name. Example: registry and license present, licensed database missing, default present
     * gives true, and onCreate then still switches to the licensed name.
     */
    public static boolean isBanco() {

        DeviceConfig conf = Configuracoes.ObterConfiguracoesRegistro();

        LicenseConfig licenssa = conf != null ? conf.getLicenca() : null;

        boolean bancoExiste = licenssa != null && Configuracoes.VerificaExistenciaBancoDeDados(licenssa.getNomeDb());

        boolean existeConfigRegistro = Configuracoes.VerificaExistenciaConfiguracoesRegistro();


        bancoExiste = existeConfigRegistro && !bancoExiste ? Configuracoes.VerificaExistenciaBancoDeDados() : bancoExiste;


        // True only when the registry, its configuration, the license and one of the database
        // checks all hold.
        return existeConfigRegistro && conf != null && licenssa != null && bancoExiste ? true : false;
    }

    public static void setLegendas(List<? extends Legenda> legendasSelecionadas) {
        App.legendasSelecionadas = legendasSelecionadas;
    }

    public static List<? extends Legenda> getLegendas() {
        return App.legendasSelecionadas;
    }

    public static List<? extends Legenda> legendasSelecionadas;

    /**
     * From API 22, opens battery saver settings with request code 55 for the caller's
     * onActivityResult; below that nothing is opened.
     */
    public static void sendEconomiaBateriaConfiguration(final android.app.Activity activity) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 22) {
            intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);

        }
        if (intent != null)
            activity.startActivityForResult(intent, 55);

    }


    public static boolean validaversaocatalogo = true;

    public static boolean temcombo = false;

    /**
     * MultiDex.install must run on the base context before any class from a secondary dex is
     * loaded, which is why it runs here and not in onCreate.
     */
    @Override
    public void attachBaseContext(Context base) {
        // Instalando Multidex
        super.attachBaseContext(base);
        MultiDex.install(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Atualizando o provedor de seguranca e preparando o SSLContext com TLSv1.2
        try {
            // Lets Google Play services update the security provider. A missing or repairable Play
            // services only prints the error, and startup goes on.
            ProviderInstaller.installIfNeeded(getApplicationContext());

            SSLContext sslContext;
            // If TLSv1.2 is not available, NoSuchAlgorithmException is printed and startup
            // continues.
            sslContext = SSLContext.getInstance("TLSv1.2");

            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }


        // FONTE
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        // Given the application context because appContext is not set yet at this point.
        MaxGPSLib.inicializar(getApplicationContext());

        // From here on, uncaught crashes are shown in ErroActivity with the sad_smile image.
        CaocConfig.Builder.create()
                .errorActivity(ErroActivity.class)
                .errorDrawable(R.drawable.sad_smile)
                .backgroundMode(0)
                .apply();


        // Everything above uses getApplicationContext because getAppContext() returns null until
        // this line; any call that needs getAppContext must come after it.
        appContext = this;

        // Builds the report path when the static block could not, which happens from API 29 if the
        // class was loaded before appContext existed.
        if (SD_REPORT_PATH == null && isApi33()) {
            SD_REPORT_PATH = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/PESales/Reports/";
        }

        Fresco.initialize(this);

        Stetho.initializeWithDefaults(this);
        // JobManager.create returns one shared manager, so both job creators end up on the same
        // instance.
        JobManager.create(this).addJobCreator(new JobCreatorPedidoVenda());
        JobManager.create(this).addJobCreator(new JobJornadaCreator());

        // Switches to the licensed database when isBanco passes, else to the default file name.
        if(isBanco()){

            DataManager.changeDatabase(Configuracoes.ObterConfiguracoesRegistro().getLicenca().getNomeDb());

        }else {
            DataManager.changeDatabase("PESalesDB.s3db");
        }

        // Verifica se o mapa pode ser utilizado
        try {
            // Checks that java.security.MessageDigest can be loaded; when it can't, the map is
            // marked unavailable through setMapaDisponivel.
            Class<?> broker;
            broker = Class.forName("java.security.MessageDigest");
        } catch (NoClassDefFoundError e) {
            Log.i("PESALES_MAP", "LOG: NoClassDefFoundError");
            setMapaDisponivel(false);
        } catch (ClassNotFoundException e) {
            Log.i("PESALES_MAP", "LOG: ClassNotFoundException");
            setMapaDisponivel(false);
        }

        // HideSoftKeyboard and ShowSoftKeyboard use this without checking for null.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if(Configuracoes.ExcluirBaseDeDados()){

            Configuracoes.ResetExcluirBaseDadosFlag();
        }

        // Needs appContext for SharedPreferences, so it must stay after the assignment above.
        carregarlistaLegendaAtual();

        // Created last; capturarCoordenadasGeoTecnomix uses servicoGps without a null check.
        servicoGps = new ServicoGps(getAppContext());
    }

    public static void setMapaDisponivel(boolean teste) {
        mapaDisponivel = teste;
    }

    /**
     * Set to false by onCreate when the MessageDigest class check fails.
     */
    public static boolean mapaDisponivel = true;

    /**
     * volatile so a flag set by a job thread is seen by other threads without locking.
     */
    public static volatile boolean isEnviarPedidosJobRunning = false;
    public static volatile boolean isSincronizacaoRunning = false;

    /**
     * Sets the stock flag from user access 200/6, and the
     * IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO and LISTAR_PRODUTOS_POR_EMBALAGENS flags from
     * settings equal to "S". It also turns off department, section and supplier filtering. A
     * filter must be set; any failure, including a null filter, is only logged.
     */
    public static void recarregaStatusFiltroProduto() {
        try {
            getFiltroProdutos().setSomenteProdComEstoque(getUsuario().CheckIfAccessIsGranted(200, 6));
            getFiltroProdutos().setSomenteProdAcimaGiroMedio(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S"));
            getFiltroProdutos().setListarProdPorEmbalagens(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S"));
            getFiltroProdutos().setFiltroPorDeptoAtivo(false);
            getFiltroProdutos().setFiltroPorSecaoAtivo(false);
            getFiltroProdutos().setFiltroPorFornecedorAtivo(false);
        } catch (Exception ex) {
            Log.i("PESALES_RECOVERY", "Erro ao recarregar os filtros da pesquisa de produtos.");
        }
    }

    /**
     * Returns the stored token, unwrapping JSON. When the text contains "token" it is parsed and
     * the "token" member taken, so {"token":"abc"} gives "abc", while a bare token is returned
     * unchanged. On a JSON syntax error the raw text is returned.
     */
    public static String getTokenFirebase() {

        String token;
        try {
            token = getTokemfcm();
        } catch (Exception ex) {
            token = null;
            ex.printStackTrace();
        }

        if (token != null && token.contains("token")) {
            Gson gson = new Gson();

            try {
                JsonObject jsonObject = gson.fromJson(token, JsonObject.class);
                token = jsonObject.get("token").getAsString();
            } catch (JsonSyntaxException jsonException) {
                Log.e("App", jsonException.getMessage() != null ? jsonException.getMessage() : "getTokenFirebase");
            }
        }

        return token;


    }

    /**
     * Loads and caches the order settings on first use. On failure the cache stays null, so the
     * next call tries again. The Pedidos object is disposed in every case.
     */
    public static ConfiguracoesPedido getConfiguracoesPedido() {
        if (configuracoesPedido == null) {
            selratia.android.BLL.Pedidos oConPedidos = new selratia.android.BLL.Pedidos();

            try {
                configuracoesPedido = oConPedidos.carregarConfigsGerais(null);
            } catch (Exception ex) {
                Log.e("CarregarConfigs", "Erro ao carregar as configurações do sistema.\n" + ex.getStackTrace());
            } finally {
                oConPedidos.Dispose();
                oConPedidos = null;
            }
        }
        return configuracoesPedido;
    }

    public static void setConfiguracoesPedido(ConfiguracoesPedido configuracoesPedido) {
        App.configuracoesPedido = configuracoesPedido;
    }

    /**
     * Builds but does not show the dialog; the layout is inflated without a parent and set as the
     * dialog's content.
     */
    public static AlertDialog createAlertDialog(Context context, String titulo, int layoutResourceId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setView(inflater.inflate(layoutResourceId, null));
        AlertDialog alerta = builder.create();//Busco o alerta e defino ele em uma variavel
        return alerta;

    }


    /**
     * OK-only form of the overload below.
     */
    public static AlertDialog showAlertDialog(Context context, String titulo, String messagem, DialogInterface.OnClickListener positiveButtonCallBack) {

        return showAlertDialog(context, titulo, messagem, positiveButtonCallBack, null);

    }


    /**
     * Shows the dialog and returns it; Cancelar appears only when a negative callback is given.
     */
    public static AlertDialog showAlertDialog(Context context, String titulo, String messagem, DialogInterface.OnClickListener positiveButtonCallBack, DialogInterface.OnClickListener negativeButtonCallBack) {
        AlertDialog alertDialog;

        AlertDialog.Builder oConDialog = new AlertDialog.Builder(context);
        oConDialog.setIcon(android.R.drawable.ic_dialog_alert);
        oConDialog.setTitle(titulo);
        oConDialog.setMessage(messagem);
        oConDialog.setPositiveButton("OK", positiveButtonCallBack);

        if (negativeButtonCallBack != null) {
            oConDialog.setNegativeButton("Cancelar", negativeButtonCallBack);
        }

        alertDialog = oConDialog.create();
        alertDialog.show();
        return alertDialog;

    }

    /**
     * True when GPS data must be withheld: no user in memory, checked without a database load,
     * access 101/1 granted, or the desabilitarGPS registry flag on.
     */
    public static boolean bloqueiaDadosGPS() {
        return App.getUsuarioSemBuscarBanco() == null || App.getUsuarioSemBuscarBanco().CheckIfAccessIsGranted(101, 1) || Configuracoes.ObterConfiguracaoRegistroBoolean("desabilitarGPS", false);
    }

    public static boolean isCheckinAndamento() {
        return checkinAndamento;
    }

    public static void setCheckinAndamento(boolean checkinAndamento) {
        App.checkinAndamento = checkinAndamento;
    }

    /**
     * Same check as the Context overload; with an Activity argument Java picks this one.
     */
    public static boolean selfPermissionGranted(Activity context, String permission) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // targetSdkVersion >= Android M, we can
            // use Context#checkSelfPermission
            if (targetSdkVersion >= Build.VERSION_CODES.M){
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else{
                result = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            // Below Android M permissions are granted at install time
            result = true;
        }

        return result;
    }

        /**
         * Returns true when the needed media or storage permissions are held, or before Android 6.
         * Otherwise it shows an explanation and returns false at once. The request is only made
         * when the user taps OK, and its answer reaches the activity's onRequestPermissionsResult
         * with code 1001 from API 33, or 131 or 132 below.
         */
        public static boolean verifyStoragePermissions(android.app.Activity activity) {
        // Check if we have read or write permission
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= 33) {

                // From API 33, checks audio, video, images and notifications; if any one is
                // missing, all four are requested together.
                boolean permissaoPostNotifications = ! selfPermissionGranted(activity, Manifest.permission.READ_MEDIA_AUDIO);
                boolean permissaoDocuments = ! selfPermissionGranted(activity, Manifest.permission.READ_MEDIA_VIDEO);
                boolean permissaoImages = ! selfPermissionGranted(activity, Manifest.permission.READ_MEDIA_IMAGES);
                boolean permissaoPostNotificatio = ! selfPermissionGranted(activity, Manifest.permission.POST_NOTIFICATIONS);

                // If you do not have permission, then it will ask for it.
                if (permissaoPostNotifications || permissaoDocuments || permissaoImages || permissaoPostNotificatio) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Aten\u00e7\u00e3o");
                    builder.setMessage("Para continuar \u00e9 necess\u00e1rio que a permiss\u00e3o de armazenamento seja ativada!\nCaso a permiss\u00e3o n\u00e3o seja exibida, v\u00e1 em informa\u00e7\u00f5es do aplicativo e acesse a op\u00e7\u00e3o Permiss\u00f5es!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS},
                                    1001);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return false;
                }
            } else {

                // From API 23 to 32, checks write and read external storage.
                boolean writefaltaPermissaoStorage = !selfPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean leituraPermissionStorage = !selfPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

                // If you do not have permission, then it will ask for it.
                if (writefaltaPermissaoStorage || leituraPermissionStorage) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Aten\u00e7\u00e3o");
                    builder.setMessage("Para continuar \u00e9 necess\u00e1rio que a permiss\u00e3o de armazenamento seja ativada!\nCaso a permiss\u00e3o n\u00e3o seja exibida, v\u00e1 em informa\u00e7\u00f5es do aplicativo e acesse a op\u00e7\u00e3o Permiss\u00f5es!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // When write is missing, write and read are requested together;
                            // otherwise read is requested alone. Each case has its own request
                            // code.
                            if (writefaltaPermissaoStorage) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        131);
                            } else
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    132);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True from API 29 (Android 10, Q) upward; callers use it to choose app-specific storage over
     * the shared storage root.
     */
    public static boolean isApi33() {
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q) {
            return true;
        }
        else
        {
            return false;
        }

    }

}
