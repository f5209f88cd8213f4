package selratia.android.BLL;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataManagerConnectionCache;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.Utilities.FileUtilities;
import norvavan.android.Data.Utilities.ZipUtilities;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PermissaoFormulario;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.Entity.produto.PesquisaProdutos;
import selratia.android.MyFirebaseMessagingService;
import util.UtilAmazon;

/**
 * Settings of the app, read through DAL.Configuracoes from the tables the server sends (MXSCONFIG,
 * MXSCONFIGDATA, MXSPARAMFILIAL, MXSFILIALCONFIG, MXSPARAMETRO) and from the device registry, the
 * "PESalesPrefs" preferences that also hold the DeviceConfig. Every default is the caller's.
 */
public class Configuracoes {

    public static final String PREFERENCIAS_REGISTRO = "PESalesPrefs";
    public static final String CHAVE_EXCLUIR_BASE_DADOS = "ExcluirBaseDados";
    /**
     * Name of the DeviceConfig JSON inside an exported database backup.
     */
    public static final String ARQUIVO_REGISTRO_BACKUP = "deviceConfig.json";

    /**
     * The engine opened by AbrirMotorConfiguracoes, one per thread, so a close on one thread never
     * ends the reads of another. Without an open engine each read uses its own DAL.
     */
    public static final ThreadLocal<selratia.android.DAL.Configuracoes> motorConfiguracoes = new ThreadLocal<>();

    public interface Consulta<T> {
        T executar(selratia.android.DAL.Configuracoes dal);
    }

    public static <T> T consultar(Consulta<T> consulta) {
        selratia.android.DAL.Configuracoes motor = motorConfiguracoes.get();
        if (motor != null)
            return consulta.executar(motor);
        selratia.android.DAL.Configuracoes dal = new selratia.android.DAL.Configuracoes();
        try {
            return consulta.executar(dal);
        } finally {
            dal.Dispose();
        }
    }

    public static void AbrirMotorConfiguracoes() {
        if (motorConfiguracoes.get() == null)
            motorConfiguracoes.set(new selratia.android.DAL.Configuracoes());
    }

    public static void FecharMotorConfiguracoes() {
        selratia.android.DAL.Configuracoes motor = motorConfiguracoes.get();
        motorConfiguracoes.remove();
        if (motor != null)
            motor.Dispose();
    }

    //#region | [Configurações do banco de dados] |
    public static Boolean ObterConfiguracaoBoolean(OrigemConfiguracoes origem, String nome, Boolean valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoBoolean(origem, nome, valorPadrao));
    }

    public static String ObterConfiguracaoString(OrigemConfiguracoes origem, String nome, String valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoString(origem, nome, valorPadrao));
    }

    /**
     * A stored value that does not match the whole of formato is ignored, and valorPadrao is
     * returned in its place.
     */
    public static String ObterConfiguracaoString(OrigemConfiguracoes origem, String nome, String valorPadrao, String formato) {
        String valor = ObterConfiguracaoString(origem, nome, valorPadrao);
        return valor != null && valor.matches(formato) ? valor : valorPadrao;
    }

    public static Integer ObterConfiguracaoInteger(OrigemConfiguracoes origem, String nome, Integer valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoInteger(origem, nome, valorPadrao));
    }

    public static Double ObterConfiguracaoDouble(OrigemConfiguracoes origem, String nome, double valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoDouble(origem, nome, valorPadrao));
    }

    public static Long ObterConfiguracaoLong(OrigemConfiguracoes origem, String nome, Long valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoLong(origem, nome, valorPadrao));
    }

    public static Boolean verificarParametrosErpFilialBoolean(OrigemConfiguracoes origem, String nome, Boolean valorPadrao) {
        return consultar(dal -> dal.verificarParametrosErpFilialBoolean(origem, nome, valorPadrao));
    }

    public static Boolean ObterConfiguracaoFilialBoolean(String codFilial, String nome, Boolean valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoFilialBoolean(codFilial, nome, valorPadrao));
    }

    public static String ObterConfiguracaoFilialString(String codFilial, String nome, String valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoFilialString(codFilial, nome, valorPadrao));
    }

    public static Integer ObterConfiguracaoFilialInteger(String codFilial, String nome, Integer valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoFilialInteger(codFilial, nome, valorPadrao));
    }

    public static Double ObterConfiguracaoFilialDouble(String codFilial, String nome, double valorPadrao) {
        return consultar(dal -> dal.ObterConfiguracaoFilialDouble(codFilial, nome, valorPadrao));
    }

    /**
     * Precedence: the branch row of MXSFILIALCONFIG, its '99' row, then, when
     * verificarConfiguracaoGeral is set, the general setting of the same name, then valorPadrao.
     */
    public static String obterConfiguracaoMaximaFilial(String codFilial, String nome, String valorPadrao, boolean verificarConfiguracaoGeral) {
        String padrao = verificarConfiguracaoGeral ? ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, nome, valorPadrao) : valorPadrao;
        return consultar(dal -> dal.obterConfiguracaoMaximaFilial(nome, codFilial, padrao));
    }

    public static double obterConfiguracaoMaximaFilial(String codFilial, String nome, double valorPadrao, boolean verificarConfiguracaoGeral) {
        double padrao = verificarConfiguracaoGeral ? ObterConfiguracaoDouble(OrigemConfiguracoes.SelraTia, nome, valorPadrao) : valorPadrao;
        return consultar(dal -> dal.obterConfiguracaoMaximaFilial(nome, codFilial, padrao));
    }

    public static boolean obterConfiguracaoMaximaFilial(String codFilial, String nome, boolean valorPadrao, boolean verificarConfiguracaoGeral) {
        boolean padrao = verificarConfiguracaoGeral ? ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, nome, valorPadrao) : valorPadrao;
        return consultar(dal -> dal.obterConfiguracaoMaximaFilial(nome, codFilial, padrao));
    }

    /**
     * The parameter's value for chave (a user id), else the parameter's own value; when neither
     * exists and verificarConfiguracaoGeral is set, the general setting of the same name. The text
     * is turned into the type of valorPadrao: "S" or "true" for a Boolean, a number for an Integer,
     * Long or Double. A number that does not parse gives valorPadrao.
     */
    @SuppressWarnings("unchecked")
    public static <T> T obterParametro(String nome, String chave, T valorPadrao, boolean verificarConfiguracaoGeral) {
        String valor = consultar(dal -> dal.obterParametro(nome, chave));
        if (valor == null && verificarConfiguracaoGeral)
            valor = ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, nome, null);
        if (valor == null)
            return valorPadrao;
        try {
            if (valorPadrao instanceof Boolean)
                return (T) Boolean.valueOf(valor.equalsIgnoreCase("S") || valor.equalsIgnoreCase("true"));
            if (valorPadrao instanceof Number) {
                double numero = Double.parseDouble(valor.trim().replace(',', '.'));
                if (valorPadrao instanceof Integer)
                    return (T) Integer.valueOf((int) numero);
                if (valorPadrao instanceof Long)
                    return (T) Long.valueOf((long) numero);
                return (T) Double.valueOf(numero);
            }
            return (T) valor;
        } catch (NumberFormatException e) {
            return valorPadrao;
        }
    }

    public static void DefinirConfiguracao(String campo, Object valor, DataParameter.DataType tipo) {
        consultar(dal -> {
            dal.DefinirConfiguracao(campo, valor, tipo);
            return null;
        });
    }

    public static List<PermissaoFormulario> ListarPermissoesFormulario(String formulario) {
        return consultar(dal -> dal.ListarPermissoesFormulario(formulario));
    }

    public static PermissaoFormulario ListarPermissoesFormulario(String formulario, String campo) {
        return consultar(dal -> dal.ListarPermissoesFormulario(formulario, campo));
    }

    public static void carregarConfigsGerais(ConfiguracoesPedido config) {
        consultar(dal -> {
            dal.carregarConfigsGerais(config);
            return null;
        });
    }

    public static Boolean ValidaRestricaoVenda() {
        return consultar(dal -> dal.ValidaRestricaoVenda());
    }

    public static Long getCodControleFormula() {
        return consultar(dal -> dal.getCodControleFormula());
    }

    public static long obterUltimoAtualizID() {
        return consultar(dal -> dal.obterUltimoAtualizID());
    }

    /**
     * App.persisteCalendarDoOracle keeps the date as milliseconds; it is shown as a date and time.
     */
    public static String getUltimaSincronizacao() {
        String valor = consultar(dal -> dal.getDateUltimaSincronizacao());
        try {
            return valor == null ? null : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(Long.parseLong(valor.trim())));
        } catch (NumberFormatException e) {
            return valor;
        }
    }

    public static boolean verificaDiaUtil() {
        return consultar(dal -> dal.verificaDiaUtil());
    }

    public static boolean isDiaUtil(Date data, String codFilial) {
        String dataTexto = new SimpleDateFormat("yyyy-MM-dd").format(data);
        return consultar(dal -> dal.isDiaUtil(dataTexto, codFilial));
    }

    /**
     * Days after the route day in which a client still counts as inside the weekly route (see
     * Clientes.isClienteDentroDoRoteiro).
     */
    public static int QtdDiasAtendimentoRoteiroSemanal() {
        return ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QTD_DIAS_ATENDIMENTO_ROTEIRO_SEMANAL", 0);
    }

    /**
     * OPCOESPESQUISAPRODUTO holds the allowed product searches as the bits of the search mode,
     * like OPCOESPESQUISACLIENTE for clients; by default all are allowed. Kinds without a bit of
     * their own are always allowed. Every kind has an entry.
     */
    public static HashMap<PesquisaProdutos, Boolean> ObterConfiguracaoPesquisaProdutos() {
        int opcoes = ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "OPCOESPESQUISAPRODUTO", 0x7FFF);
        HashMap<PesquisaProdutos, Boolean> retorno = new HashMap<>();
        for (PesquisaProdutos pesquisa : PesquisaProdutos.values()) {
            int bit;
            switch (pesquisa) {
                case PesquisaParcial: bit = 0x1; break;
                case Descricao: bit = 0x2; break;
                case Fornecedor: bit = 0x4; break;
                case Departamento: bit = 0x8; break;
                case Secao: bit = 0x10; break;
                case CodBarras: bit = 0x20; break;
                case PrincipioAtivo: bit = 0x40; break;
                case Marca: bit = 0x80; break;
                case InfTecnicas: bit = 0x100; break;
                case CodFabrica: bit = 0x200; break;
                case NumeroOriginal: bit = 0x400; break;
                case CodProdPrincipal: bit = 0x800; break;
                case CodFornec: bit = 0x1000; break;
                case DescricaoMarca: bit = 0x2000; break;
                case LinhaDeProduto: bit = 0x4000; break;
                default: bit = 0;
            }
            retorno.put(pesquisa, (opcoes & bit) == bit);
        }
        return retorno;
    }

    /**
     * The setting arrives with the database, so before the first installation the server fields
     * of the installation screen stay in use.
     */
    public static boolean isUtilizaLinkAcessoRCA(Context context) {
        return context.getDatabasePath(DataManager.DB_PRODUCAO).exists()
                && ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_LINK_ACESSO_RCA", false);
    }
    //#endregion

    //#region | [Registro do dispositivo] |
    public static SharedPreferences obterRegistro() {
        return App.getAppContext().getSharedPreferences(PREFERENCIAS_REGISTRO, Context.MODE_PRIVATE);
    }

    public static boolean ObterConfiguracaoRegistroBoolean(String chave, boolean valorPadrao) {
        return obterRegistro().getBoolean(chave, valorPadrao);
    }

    public static void SalvarConfiguracaoRegistroBoolean(String chave, boolean valor) {
        obterRegistro().edit().putBoolean(chave, valor).commit();
    }

    public static int ObterConfiguracaoRegistroInt(String chave, int valorPadrao) {
        return obterRegistro().getInt(chave, valorPadrao);
    }

    public static void SalvarConfiguracaoRegistroInt(String chave, int valor) {
        obterRegistro().edit().putInt(chave, valor).commit();
    }

    public static String ObterConfiguracaoRegistroString(String chave, String valorPadrao) {
        return obterRegistro().getString(chave, valorPadrao);
    }

    /**
     * A null valor removes the key.
     */
    public static void SalvarConfiguracaoRegistroString(String chave, String valor) {
        obterRegistro().edit().putString(chave, valor).commit();
    }

    public static boolean VerificaExistenciaConfiguracoesRegistro() {
        return obterRegistro().contains("deviceConfig");
    }

    /**
     * The DeviceConfig saved by salvarConfiguracoesDispositivo, or null when none is saved or it
     * cannot be read.
     */
    public static DeviceConfig ObterConfiguracoesRegistro(Context context) {
        String json = context.getSharedPreferences(PREFERENCIAS_REGISTRO, Context.MODE_PRIVATE).getString("deviceConfig", null);
        try {
            return json == null ? null : new Gson().fromJson(json, DeviceConfig.class);
        } catch (Exception e) {
            Log.e("Configuracoes", e.getMessage() != null ? e.getMessage() : "ObterConfiguracoesRegistro");
            return null;
        }
    }

    /**
     * Never null: a device with nothing saved gets an empty DeviceConfig, with no licence.
     */
    public static DeviceConfig ObterConfiguracoesRegistro() {
        DeviceConfig config = ObterConfiguracoesRegistro(App.getAppContext());
        return config != null ? config : new DeviceConfig();
    }

    public static void salvarConfiguracoesDispositivo(DeviceConfig config) {
        selratia.android.DAL.Configuracoes.persistirDeviceConfig(config);
    }

    /**
     * Makes licenca the current one, opens its database and rewrites the device row of
     * MXSCONFIGMOBILE, the registry and Config.dat from it.
     */
    public static void trocarConfiguracaoAtual(LicenseConfig licenca, DeviceConfig deviceConfig) {
        deviceConfig.defineLicencaAtual(licenca);
        DataManager.changeDatabase(licenca.getNomeDb());
        salvarConfiguracoesDispositivo(deviceConfig);
        ResetExcluirBaseDadosFlag();
        consultar(dal -> {
            dal.DefinirConfiguracaoInicial(deviceConfig);
            return null;
        });
    }

    public static void corrigirNumVersaoBD(LicenseConfig licenca) {
        consultar(dal -> {
            dal.corrigirNumVersaoBD(licenca);
            return null;
        });
    }
    //#endregion

    //#region | [Base de dados] |
    public static boolean VerificaExistenciaBancoDeDados(String nomeDb) {
        return nomeDb != null && new File(DataManager.getDBFilePath(nomeDb)).exists();
    }

    public static boolean VerificaExistenciaBancoDeDados() {
        return new File(DataManager.getDBFilePath()).exists();
    }

    /**
     * Deletes the current database. When the file cannot be deleted now, the registry asks for it
     * again at the next start (ExcluirBaseDeDados).
     */
    public static void ExcluirBaseDados(Context context) {
        String nomeDb = new File(DataManager.getDBFilePath()).getName();
        DataManagerConnectionCache.FecharConexao(DataManager.getDBFilePath());
        if (!context.deleteDatabase(nomeDb) && context.getDatabasePath(nomeDb).exists())
            SalvarConfiguracaoRegistroBoolean(CHAVE_EXCLUIR_BASE_DADOS, true);
    }

    /**
     * Run at start: deletes the current database when a deletion is still pending, and tells
     * whether it did.
     */
    public static boolean ExcluirBaseDeDados() {
        if (!ObterConfiguracaoRegistroBoolean(CHAVE_EXCLUIR_BASE_DADOS, false))
            return false;
        App.getAppContext().deleteDatabase(new File(DataManager.getDBFilePath()).getName());
        return true;
    }

    public static void ResetExcluirBaseDadosFlag() {
        SalvarConfiguracaoRegistroBoolean(CHAVE_EXCLUIR_BASE_DADOS, false);
    }

    /**
     * Clears what the device keeps about the representative's work (working day, distributor
     * data, legend colours and filters, chosen goals), which belongs to the deleted or replaced
     * database.
     */
    public static void ExcluirPreferenciasRepresenante(Context context) {
        for (String preferencias : new String[]{"Jornada", "ESCOLHA_CERTA", "listaDeCores", "FILTROS_LEGENDA", "POSITION_SPINNER"})
            context.getSharedPreferences(preferencias, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static String obterPastaBackup() {
        return (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath())
                + "/Maxima Sistemas/Bkp_banco";
    }

    /**
     * The name MyFirebaseMessagingService also builds: rca_version_dd-MM-yyyy.zip.
     */
    public static String obterNomeArquivoBackup() {
        return App.getUsuario().getRcaId() + "_" + App.getAppVersion() + "_" + new SimpleDateFormat("dd-MM-yyyy").format(new Date()) + ".zip";
    }

    /**
     * Zips the current database with the device registry into the backup folder, where
     * importarBaseDados and App.preenchelista find it.
     */
    public static boolean ExportarBaseDados() {
        File pasta = new File(obterPastaBackup());
        if (!pasta.exists())
            pasta.mkdirs();
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pasta, obterNomeArquivoBackup())));
            ZipUtilities.writeEntry(zip, new File(DataManager.getDBFilePath()));
            String registro = obterRegistro().getString("deviceConfig", null);
            if (registro != null)
                ZipUtilities.writeEntry(zip, ARQUIVO_REGISTRO_BACKUP, new ByteArrayInputStream(registro.getBytes("UTF-8")));
            zip.close();
            return true;
        } catch (IOException e) {
            Log.e("Configuracoes", e.getMessage() != null ? e.getMessage() : "ExportarBaseDados");
            return false;
        }
    }

    public static void compartilharBase(Context context) throws FileNotFoundException {
        File arquivo = new File(obterPastaBackup(), obterNomeArquivoBackup());
        if (!arquivo.exists())
            throw new FileNotFoundException("Arquivo exportado não encontrado: " + arquivo.getName());
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", arquivo);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, arquivo.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Unzips arquivoDescompactar in caminho and copies its database (the entry named dbName, else
     * the first .s3db) to destino. The registry saved with it replaces the device's, its licence
     * pointing at destino. False when there is no backup or no database in it.
     */
    public static boolean importarBaseDados(String caminho, String destino, String arquivoDescompactar, String versao, String dbName) throws IOException {
        File arquivo = new File(caminho, arquivoDescompactar);
        if (!arquivo.exists())
            return false;
        File banco = null;
        String registro = null;
        ZipFile zip = new ZipFile(arquivo);
        try {
            for (Enumeration<? extends ZipEntry> entradas = zip.entries(); entradas.hasMoreElements(); ) {
                ZipEntry entrada = entradas.nextElement();
                String nome = new File(entrada.getName()).getName();
                if (nome.equals(ARQUIVO_REGISTRO_BACKUP)) {
                    registro = new Scanner(zip.getInputStream(entrada), "UTF-8").useDelimiter("\\A").next();
                } else if (!entrada.isDirectory()) {
                    File saida = new File(caminho, nome);
                    FileUtilities.writeToFile(saida.getAbsolutePath(), zip.getInputStream(entrada));
                    if (nome.equals(dbName) || (banco == null && nome.endsWith(".s3db")))
                        banco = saida;
                }
            }
        } finally {
            zip.close();
        }
        if (banco == null)
            return false;
        FileUtilities.writeToFile(destino, new FileInputStream(banco));
        if (registro != null) {
            DeviceConfig config = new Gson().fromJson(registro, DeviceConfig.class);
            if (config.getLicenca() != null)
                config.getLicenca().setNomeDb(new File(destino).getName());
            salvarConfiguracoesDispositivo(config);
        }
        ResetExcluirBaseDadosFlag();
        return true;
    }

    /**
     * S3 key of a database sent on request: bases/codigo_<client>/<installation key>/<file>, beside
     * the clientes/codigo_<client>/ photos of UtilAmazon.
     */
    public static String obterChaveBackupS3(String codigoCliente, String chaveInstalacao, String nomeArquivo) {
        return "bases/codigo_" + codigoCliente + "/" + (chaveInstalacao != null && !chaveInstalacao.equals("") ? chaveInstalacao + "/" : "") + nomeArquivo;
    }

    /**
     * Sends the exported database of this device, under its own client code and installation key.
     */
    public static void uploadFile(byte[] dados) {
        BLLEmpresa empresa = new BLLEmpresa();
        String codigoCliente = String.valueOf(empresa.getCodigoCliente());
        empresa.Dispose();
        LicenseConfig licenca = ObterConfiguracoesRegistro().getLicenca();
        ObjectMetadata metadados = new ObjectMetadata();
        metadados.setContentLength(dados.length);
        UtilAmazon.getS3Client(App.getAppContext()).putObject("your-s3-bucket-name",
                obterChaveBackupS3(codigoCliente, licenca != null ? licenca.getDeviceInstallKey() : null, obterNomeArquivoBackup()),
                new ByteArrayInputStream(dados), metadados);
    }

    /**
     * Sends the exported database for the client and installation key of the request, then tells
     * the server whether it arrived.
     */
    public static void uploadFile(File arquivo, String codigoCliente, String chaveInstalacao) {
        boolean enviado = false;
        try {
            UtilAmazon.getS3Client(App.getAppContext()).putObject("your-s3-bucket-name", obterChaveBackupS3(codigoCliente, chaveInstalacao, arquivo.getName()), arquivo);
            enviado = true;
        } catch (Exception e) {
            Log.e("Configuracoes", e.getMessage() != null ? e.getMessage() : "uploadFile");
        }
        MyFirebaseMessagingService.EnviarDadosWebServiceBase(String.valueOf(App.getUsuario().getId()), enviado);
    }
    //#endregion
}
