package norvavan.atualizadorapk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import norvavan.atualizadorapk.entities.Aplicativo;
import norvavan.atualizadorapk.exceptions.MaxAplicativosExcecao;
import norvavan.atualizadorapk.middleware.AtualizadorService;
import norvavan.atualizadorapk.middleware.DadosAplicativoResultado;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gerenciamento do processo de atualização
 */
public class GerenciadorAplicativo {
    /**
     * Determina se foi executada a inicialização da instância do gerenciador
     */
    public boolean inicializado;

    /**
     * Define o contexto do aplicativo
     */
    public Context contexto;

    /**
     * Retorna o gerenciador de downloads disponível na plataforma
     */
    public DownloadManager gerenciadorDownload = null;

    /**
     * Receiver para controle da execução do download
     */
    public BroadcastReceiver receiver = null;

    /**
     * Estrutura que mantêm os dados da aplicação a ser atualizada
     */
    public Aplicativo dadosAplicativo;

    /**
     * Retorna os dados do aplicativo
     * @return Estrutura com os dados do aplicativo
     */
    public Aplicativo getDadosAplicativo() {
        return this.dadosAplicativo;
    }

    /**
     * Nome do aparelho na rede
     */
    public String hostBase;

    /**
     * Porta da rede que o web service está utilizando
     */
    public int porta;

    /**
     * Define o código do usuário no middleware que irá realiza a atualização
     */
    public int codigoUsuario;

    /**
     * Define o código do produto
     */
    public int codigoProduto;

    /**
     * Instância padrão do gerenciador
     */
    public static GerenciadorAplicativo _instancia;

    /**
     * Retorna uma instância do gerenciador para dar seguimento ao processo de atualização
     * @return Objeto instanciado para realizar o processo de atualização do aplicativo
     */
    public static GerenciadorAplicativo getInstancia() {
        // Lazy singleton: the same instance keeps dadosAplicativo and receiver from the version
        // check through the download, so callers must always go through getInstancia.
        if (_instancia == null)
            _instancia = new GerenciadorAplicativo();

        return _instancia;
    }

    /**
     * Construtor da classe
     */
    private GerenciadorAplicativo() {
    }

    /**
     * Retorna o endereço base do aparelho
     * @return String
     */
    public final String getEnderecoBase() {
        return String.format("http://%s:%d", this.hostBase, this.porta);
    }

    /**
     * Inicializa a instância para ser utilizada na atualização do aplicativo
     * @param contexto Contexto da aplicação android
     * @param codigoProduto Código do produto correspondente no middleware
     * @param codigoUsuario Código do usuário correspondente no middleware
     * @param hostBase Nome do aparelho na rede
     * @param porta Porta da rede que o aparelho está utilizando
     * @throws MaxAplicativosExcecao
     */
    public void inicializar(Context contexto, int codigoProduto, int codigoUsuario, String hostBase, int porta) throws MaxAplicativosExcecao {
        // Each check throws before its own field is assigned. A failing call can still leave
        // earlier fields changed, and it never sets inicializado.
        if (contexto == null)
            throw new MaxAplicativosExcecao("O contexto não foi informado ou não é válido");
        else
            this.contexto = contexto;

        if (codigoProduto <= 0)
            throw new MaxAplicativosExcecao("Código do produto não informado ou não é válido");
        else
            this.codigoProduto = codigoProduto;

        if (codigoUsuario <= 0)
            throw new MaxAplicativosExcecao("Código do usuário não informado ou não é válido");
        else
            this.codigoUsuario = codigoUsuario;

        if (hostBase == null || hostBase.length() <= 0)
            throw new MaxAplicativosExcecao("Endereço base do cliente não informado ou não é válido");
        else
            this.hostBase = hostBase;

        if (porta <= 0)
            throw new MaxAplicativosExcecao("Número da porta não informado ou não é válido");
        else
            this.porta = porta;

        // inicializado is set only after every argument has passed its check.
        this.gerenciadorDownload = (DownloadManager) contexto.getSystemService(Context.DOWNLOAD_SERVICE);
        this.inicializado = true;
    }

    /**
     * Retorna interface para realização de chamadas nos web services do middleware
     * @return AtualizadorService
     */
    public final AtualizadorService getClienteServico() {
        AtualizadorService atualizadorService;

        // A new client is built on every call. A change to hostBase or porta therefore applies to
        // the next request.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(getEnderecoBase())
                .addConverterFactory(GsonConverterFactory.create());

        OkHttpClient client = new OkHttpClient();

        // Both connect and read wait up to 120 seconds before failing.
        Retrofit retrofit =
                builder.client(
                        client.newBuilder()
                                .connectTimeout(120, TimeUnit.SECONDS)
                                .readTimeout(120, TimeUnit.SECONDS)
                                .build()
                )
                        .build();

        atualizadorService = retrofit.create(AtualizadorService.class);

        return atualizadorService;
    }

    /**
     * Interface para retorno do processo de verificação do aplicativo
     */
    public interface AtualizacaoNecessaria {

        /**
         * Dispara ao finalizar a verificação do aplicativo
         * @param atualizacaoNecessaria Indica se será necessário atualizar o aplicativo
         */
        void onResultado(boolean atualizacaoNecessaria);
    }

    /**
     * Classe para execução da verificação do aplicativo
     */
    class ObterAplicativoTask extends AsyncTask<Void, Void, Boolean> {
        private AtualizacaoNecessaria fnOnResultado;

        /**
         * Construtor da classe
         * @param fnOnResultado Função que será disparada no evento OnResultado
         */
        public ObterAplicativoTask(AtualizacaoNecessaria fnOnResultado) {
            super();

            this.fnOnResultado = fnOnResultado;
        }
        @Override
        public void onPostExecute(Boolean resultado) {
            super.onPostExecute(resultado);

            // A null callback is allowed. The result is then simply dropped.
            if (this.fnOnResultado != null)
                this.fnOnResultado.onResultado(resultado);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Any failure, such as a network error, an empty body or an exception, ends as false,
            // which reads as "no update needed".
            Boolean retorno = false;
            Aplicativo dadosAplicativo = null;

            try {
                AtualizadorService atualizadorService = getClienteServico();

                Call<DadosAplicativoResultado> chamada =
                        atualizadorService
                                .DadosAplicativo(
                                        codigoUsuario,
                                        codigoProduto
                                );

                Response<DadosAplicativoResultado> resposta = chamada.execute();

                // A null body or a null result leaves dadosAplicativo null, so the method returns
                // false without comparing versions.
                if (resposta.body() != null)
                    if (resposta.body().getDadosAplicativosResult() != null)
                        dadosAplicativo = resposta.body().getDadosAplicativosResult();

                String versaoAplicativo = getVersaoAplicativo();

                if (dadosAplicativo != null) {
                    // When the installed version differs from getVersaoAtual, it is reported to
                    // the middleware. A failure of that report is ignored and the check goes on.
                    if (!dadosAplicativo.getVersaoAtual().equals(versaoAplicativo)) {
                        try {
                            atualizadorService
                                    .AtualizarVersaoAplicativoUsuario(
                                            codigoUsuario,
                                            codigoProduto,
                                            versaoAplicativo
                                    )
                                    .execute();
                        } catch (Exception e) {
                            e.getMessage();
                            e.printStackTrace();
                        }
                    }

                    // Versions are compared by exact string equality, not by order. Any
                    // difference, even an older server version, counts as an update. A null
                    // version throws and is caught below as false.
                    if (!dadosAplicativo.getVersao().equals(versaoAplicativo)) {
                        // Written from the background thread. iniciarDownloadAplicativo does
                        // nothing unless this is non-null.
                        GerenciadorAplicativo.this.dadosAplicativo = dadosAplicativo;
                        retorno = true;
                    } else {
                        GerenciadorAplicativo.this.dadosAplicativo = null;
                        retorno = false;

                        // When already up to date, a receiver left from an earlier download is
                        // unregistered.
                        if (receiver != null) {
                            try {
                                contexto.unregisterReceiver(receiver);
                            } catch (Exception e) {
                                e.getMessage();
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }

            return retorno;
        }
    }

    /**
     * Inicia o processo para verificar se o aplicativo necessitará atualização
     * @param fnOnResultado Callback que será disparado no fim da verificação
     */
    public void precisaAtualizar(AtualizacaoNecessaria fnOnResultado) {
        // The thread pool executor lets this check run alongside other AsyncTasks instead of
        // waiting behind them in the serial queue.
        new ObterAplicativoTask(fnOnResultado).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Interface para função que será disparada no fim do download do aplicativo
     */
    public interface RealizarDownloadAplicativo {
        /**
         * Dispara quando o download do aplicativo finaliza
         * @param concluido Determina se o download finalizou com sucesso
         * @param caminhoArquivo Caminho completo do arquivo que foi baixado
         */
        void onConcluido(boolean concluido, String caminhoArquivo);

        /**
         * Dispara quando o download do aplicativo encontra algum status
         * @param status Descrição do status atual do download
         */
        void onStatus(String status);
    }

    /**
     * Processa o download do aplicativo
     * @param c Cursor do aplicativo que está baixando
     * @param fnOnFinalizar Função que será disparada após o download
     */
    public final void processarDownload(Cursor c, RealizarDownloadAplicativo fnOnFinalizar) {
        // The cursor must already be on a row, and getDadosAplicativo must be non-null because it
        // is used below. Pending or running states set no message and finish nothing.
        boolean finalizado = false;
        boolean sucesso = false;
        String msg = "";
        String caminhoArquivoApk = "";

        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int motivo = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

        String uriLocal = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        caminhoArquivoApk =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? (uriLocal != null ? uriLocal.replace("file://", "") : "")
                        : c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        getDadosAplicativo().setPathArquivo(caminhoArquivoApk);

        switch (status) {
            // A pause only reports a status. The receiver stays registered and the flow does not
            // finish.
            case DownloadManager.STATUS_PAUSED:
                switch (motivo) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        msg = "Em fila de download aguardando WIFI";

                        break;

                    case DownloadManager.PAUSED_UNKNOWN:
                        msg = "Pausa desconhecida";

                        break;

                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        msg = "Aguardando por sinal de rede para continuar o download";

                        break;

                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        msg = "Aguardando para tentar realizar o download novamente";

                        break;
                }

                break;

            // Any failure finishes the flow with sucesso false.
            case DownloadManager.STATUS_FAILED:
                finalizado = true;

                switch (motivo) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        msg = "Não foi possível resumir o download do aplicativo";

                        break;

                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        msg = "Aparelho não encontrado";

                        break;

                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        msg = "Arquivo já existe";

                        break;

                    case DownloadManager.ERROR_FILE_ERROR:
                        msg = "Erro no arquivo baixado";

                        break;

                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        msg = "Erro no protocolo http";

                        break;

                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        msg = "Espaco insuficiente";

                        break;

                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        msg = "Muitos redirecionamentos no download do aplicativo";

                        break;

                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        msg = "Código não tratado no protocolo http";

                        break;

                    case DownloadManager.ERROR_UNKNOWN:
                        msg = "Erro desconhecido";

                        break;
                }

                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                finalizado = true;

                // A successful download is not enough. The APK must have the installed app's
                // package name and signatures.
                if (assinaturaConfere(caminhoArquivoApk)) {
                    sucesso = true;
                    msg = "Download concluído com sucesso!";
                    getDadosAplicativo().setBaixado(true);
                } else {
                    msg = "A assinatura do aplicativo baixado não confere com a do aplicativo instalado";
                }

                break;
        }

        // onStatus fires only when a message was set. Reason codes not listed above produce none.
        if (!msg.isEmpty()) {
            if (fnOnFinalizar != null)
                fnOnFinalizar.onStatus(msg);
        }

        // A finished download drops the receiver, so later broadcasts are not handled.
        if (finalizado) {
            try {
                contexto.unregisterReceiver(this.receiver);
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }

            if (fnOnFinalizar != null)
                fnOnFinalizar.onConcluido(sucesso, sucesso ? getDadosAplicativo().getPathArquivo() : "");

            // Cleared after the callback. A new precisaAtualizar must succeed before another
            // download can start.
            this.dadosAplicativo = null;
        }
    }

    /**
     * Verifica se o arquivo baixado pertence ao mesmo pacote e possui a mesma assinatura do aplicativo instalado
     * @param caminhoArquivo Caminho completo do arquivo baixado
     * @return true quando pacote e assinatura conferem
     */
    private boolean assinaturaConfere(String caminhoArquivo) {
        // Any exception counts as a mismatch.
        try {
            PackageManager pm = contexto.getPackageManager();
            PackageInfo arquivo = pm.getPackageArchiveInfo(caminhoArquivo, PackageManager.GET_SIGNATURES);
            // The file is rejected if it cannot be read as a package, carries no signatures, or
            // has another package name.
            if (arquivo == null || arquivo.signatures == null || !contexto.getPackageName().equals(arquivo.packageName))
                return false;

            PackageInfo instalado = pm.getPackageInfo(contexto.getPackageName(), PackageManager.GET_SIGNATURES);
            // All signatures must match, in the same order and count.
            return instalado.signatures != null && Arrays.equals(instalado.signatures, arquivo.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inicicia o download do aplicativo
     * @param fnOnFinalizar Função que será disparada no fim do download
     */
    public void iniciarDownloadAplicativo(RealizarDownloadAplicativo fnOnFinalizar) {
        // Does nothing unless precisaAtualizar has stored data for a pending update.
        if (getDadosAplicativo() != null) {
            IntentFilter filtro = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

            // Only one receiver is kept registered. The exception for a receiver that is no longer
            // registered is swallowed.
            if (this.receiver != null) {
                try {
                    contexto.unregisterReceiver(this.receiver);
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                }
            }

            this.receiver =
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // -1 is used when the extra is missing, so it matches no stored id.
                            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                            if (getDadosAplicativo() != null) {
                                // ACTION_DOWNLOAD_COMPLETE is sent for every download. Only the id
                                // saved at enqueue is handled.
                                if (getDadosAplicativo().getCodigoDownload() == downloadId) {
                                    // The id is reset to 0 so a repeated broadcast for this
                                    // download is ignored.
                                    getDadosAplicativo().setCodigoDownload(0l);

                                    DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById(downloadId);

                                    try {
                                        // This blocks the thread running onReceive, which is the
                                        // main thread for this registration, for one second before
                                        // the state is read.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    Cursor c = gerenciadorDownload.query(query);

                                    // An empty cursor, for example a download that was removed,
                                    // reports nothing.
                                    try {
                                        if (c.moveToFirst()) {
                                            processarDownload(c, fnOnFinalizar);
                                        }
                                    } finally {
                                        c.close();
                                    }
                                }
                            }
                        }
                    };

            // Registered before enqueue so the completion broadcast cannot arrive unheard.
            contexto.registerReceiver(this.receiver, filtro);

            File dirPrincipal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dirPrincipal.exists())
                dirPrincipal.mkdirs();

            // The file name is the app code; code 12 gives "12.apk".
            String path = dirPrincipal.getPath() + String.format("/%d.apk", getDadosAplicativo().getCodigo());
            File arquivo = new File(path);
            if (arquivo.exists())
                arquivo.delete();

            String url = String.format("http://apps.example/%d.apk", getDadosAplicativo().getCodigo());

            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Wi-Fi or mobile data is allowed, but not roaming. Description and version label the
            // system notification, while the file is hidden from the Downloads UI.
            request
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(getDadosAplicativo().getDescricao())
                    .setDescription(getDadosAplicativo().getVersao())
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, String.format("%d.apk", getDadosAplicativo().getCodigo()))
                    .setVisibleInDownloadsUi(false);

            // The download id is kept so the receiver can recognise its own completion.
            getDadosAplicativo().setCodigoDownload(gerenciadorDownload.enqueue(request));
        }
    }

    /**
     * Retorna o nome da versão do aplicativo
     * @return Nome da versão do aplicativo em execução
     */
    public String getVersaoAplicativo() {
        try {
            // The ComponentName only echoes the context's package name back.
            ComponentName componente = new ComponentName(contexto, contexto.getPackageName());

            return contexto.getPackageManager().getPackageInfo(componente.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "ND" is returned when the package is not found. It then differs from any server
            // version other than "ND", so an update is requested.
            return "ND";
        }
    }
}
