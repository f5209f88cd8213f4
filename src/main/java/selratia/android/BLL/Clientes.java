/*
 * Business layer for clients. Each query goes through one DAL instance that the constructor
 * creates and Dispose releases, so callers should create, use, then Dispose. Some methods read
 * configuration values and pass them to DAL queries, check that a loaded client is complete, and
 * build distance-ordered lists of nearby clients. Others answer route questions for a day or a
 * work week. It also checks device settings (GPS mode and permission, battery saver, mobile data)
 * and reports the result as codes, messages or dialogs. The check-in/check-out flow uses those
 * checks, then client blocks, stay time, radius and mock-location tests, and finally saves the
 * current location.
 */
package selratia.android.BLL;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.GeoLocation.Utilities;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.ChartData;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.activities.ActFerramentasDesbloqueio;
import selratia.android.interfaces.CheckInCheckoutInterface;
import selratia.android.utilities.AlertRegistrarCoordenadas;
import selratia.android.utilities.ConversorCaracteresEspeciais;
import selratia.android.utilities.DateUtils;

public class Clientes {

    /**
     * The single DAL used by every query method here. The constructor creates it, and Dispose
     * forwards to its Dispose only when it is non-null.
     */
    public selratia.android.DAL.Clientes oClientesDAL = null;
    public boolean ultimoRoteiroClientePendente = false;

    //<editor-fold defaultstate="collapsed" desc="Construtor">
    public Clientes() {
        oClientesDAL = new selratia.android.DAL.Clientes();
    }
    //</editor-fold>

    public Cliente CarregarCliente(int pCodigo, boolean pCarregarApenasOBasico) throws BLLGeneralException {
        // Short form that loads without order-generation data and without the last purchase, by
        // passing false for both flags.
        return CarregarCliente(pCodigo, pCarregarApenasOBasico, false, false);
    }

    /**
     * Reads two ERP settings (credit-limit excess percentage, default 0.0, and whether exempt
     * clients count as individuals, default false) and passes them to the DAL with a fixed false
     * flag. It throws BLLGeneralException with a localized message when no client is found. On a
     * full load it also throws when the payment plan, billing, place, the place's region or the
     * activity branch is missing. When no exception is thrown the result is never null.
     */
    public Cliente CarregarCliente(int pCodigo, boolean pCarregarApenasOBasico, boolean pGeraPedido, boolean pCarregarUltimaCompra) throws BLLGeneralException {
        Cliente oCliente;
        Transportadoras oTransportadorasBLL;

        double dParPercentualExcedLimiteCredito = Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_PEREXCEDELIMCRED", 0.0);
        boolean bConsideraIsentosComoPF = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_CONSIDERAISENTOSCOMOPF", false);

        oCliente = oClientesDAL.CarregarCliente(pCodigo, dParPercentualExcedLimiteCredito, pCarregarApenasOBasico, bConsideraIsentosComoPF, false, pGeraPedido, pCarregarUltimaCompra);

        if (oCliente == null)
            throw new BLLGeneralException(App.getAppContext().getString(R.string.ErrNotFoundClienteNaoEncontrado));
        else {
            // The completeness checks run only on a full load. A basic load can return a client
            // with any of these parts null.
            if (!pCarregarApenasOBasico) {
                if (oCliente.getPlanoPagamento() == null)
                    throw new BLLGeneralException(App.getAppContext().getString(R.string.ErrNotFoundPlanoCliente));
                if (oCliente.getCobranca() == null)
                    throw new BLLGeneralException(App.getAppContext().getString(R.string.ErrNotFoundCobrancaCliente));
                if (oCliente.getPraca() == null)
                    throw new BLLGeneralException(App.getAppContext().getString(R.string.ErrNotFoundPracaCliente));
                // This must stay after the place check on the previous test, or a null place would
                // throw NullPointerException here instead of the intended message.
                if (oCliente.getPraca().getRegiao() == null)
                    throw new BLLGeneralException(App.getAppContext().getString(R.string.ErrNotFoundRegiaoCliente));
                if (oCliente.getRamoAtividade() == null)
                    throw new BLLGeneralException(App.getAppContext().getString(R.string.ErrNotFoundRamoAtividadeCliente));
            }
        }

        // The carrier from the DAL is replaced by the record ObterTransportadora returns for its
        // code, and the helper is disposed at once. A client with no carrier skips this step.
        if (oCliente.getTransportadora() != null) {
            oTransportadorasBLL = new Transportadoras();
            oCliente.setTransportadora(oTransportadorasBLL.ObterTransportadora(oCliente.getTransportadora().getCodigo()));
            oTransportadorasBLL.Dispose();
        }

        // Delivery addresses are always loaded with the order flag set to true, whatever
        // pGeraPedido was.
        oCliente.setEnderecosEntrega(CarregarEnderecosEntrega(pCodigo, true));
        return oCliente;
    }

    public List<Integer> ListarCodigoClientesPeriodoRoteiro(Date pInicioPeriodo, Date pFimPeriodo) {
        // Both bounds are sent to the DAL as text made of a four-digit year, month and day joined
        // by hyphens, in the default time zone, so any time of day is dropped.
        SimpleDateFormat oFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dataInicioPeriodo = oFormat.format(pInicioPeriodo);
        String dataFimPeriodo = oFormat.format(pFimPeriodo);

        return oClientesDAL.ListarCodigoClientesPeriodoRoteiro(dataInicioPeriodo, dataFimPeriodo);
    }

    public List<Integer> listarCodigoClientesDaCarteira() {
        return this.oClientesDAL.listarCodigoClientesDaCarteira();
    }

    public short listarPrazoMedioPorPlano(int codigoPlano) {
        return this.oClientesDAL.listarPrazoMedioPorPlano(codigoPlano);
    }

    /**
     * When roteiro is true, candidates are limited to the route's client codes; otherwise null is
     * passed as the code filter. The DAL map of code to distance is sorted nearest first, and each
     * code is loaded in simplified form. Any exception is printed and the list built so far is
     * returned, so a failure gives a partial or empty list rather than an error.
     */
    public List<Cliente> ListarClientesProximos(double pLatitude, double pLongitude, double pRaio, int maximoClientesProximos, boolean roteiro) {
        List<Cliente> oListaProximos = new ArrayList<Cliente>();

        try {
            List<Integer> codigosClientes = null;

            if (roteiro) {
                codigosClientes = listarCodigoClientesDoRoteiro();
            }

            List<Integer> codigosClientesOrdenados = ordenarClientesPorDistanciaCrescente(oClientesDAL.ListarClientesProximos(pLatitude, pLongitude, pRaio, codigosClientes));

            Cliente oCliente;

            for (int codigoCliente : codigosClientesOrdenados) {
                oCliente = CarregarClienteSimples(codigoCliente);

                if (oCliente != null) {
                    oListaProximos.add(oCliente);
                }

                // The counter drops once per code tried, not per client added, so a code whose
                // simplified load returns null still uses up a slot.
                maximoClientesProximos--;

                // Only an exact zero stops the loop. A limit of 3 stops after three codes, but a
                // starting value of 0 or below goes negative, never equals zero, and every code is
                // loaded.
                if (maximoClientesProximos == 0) {
                    break;
                }
            }
        } catch (Exception oEx) {
            oEx.printStackTrace();
        }

        return oListaProximos;
    }

    /**
     * Builds a search restricted to the route, lists with offer mix 1, and keeps only each
     * client's code.
     */
    public final List<Integer> listarCodigoClientesDoRoteiro() {
        List<Integer> codigosClientes = new ArrayList<>();

        Cliente.Search cSearch = new Cliente().new Search();
        cSearch.setSomenteRoteiro(true);

        for (Cliente cliente : ListarClientes(cSearch, 1)) {
            codigosClientes.add(cliente.getCodigo());
        }

        return codigosClientes;
    }

    /**
     * A selection sort. Each outer pass scans every entry and takes the smallest distance not yet
     * placed, giving one code per map entry. For example, {10:5.0, 20:2.0, 30:8.0} yields 20 on
     * pass one, 10 on pass two and 30 on pass three, so the result is [20, 10, 30]. The membership
     * test on the output list makes each pass scan that list too.
     */
    public final List<Integer> ordenarClientesPorDistanciaCrescente(HashMap<Integer, Double> listaClientesProximos) {
        List<Integer> codigosClientesOrdenados = new ArrayList<>();

        // o for serve para q encontre todas as distancias
        for (int i = 0; i < listaClientesProximos.size(); i++) {
            // Starting bound for each pass. An entry whose distance is not below it is never
            // chosen, and that pass then appends the default code 0.
            double distanciaMenor = 999999999.99999;
            int codigoClienteComDistanciaMenor = 0;

            for (int codigoCliente : listaClientesProximos.keySet()) {
                double distanciaCliente = listaClientesProximos.get(codigoCliente);

                boolean distanciaMenorQueA = distanciaCliente < distanciaMenor;
                boolean clienteNaoContido = !codigosClientesOrdenados.contains(codigoCliente);

                // The comparison is strict, so when two clients share a distance, the one met
                // first in the map's iteration order is placed first.
                if (distanciaMenorQueA && clienteNaoContido) {
                    distanciaMenor = listaClientesProximos.get(codigoCliente);
                    codigoClienteComDistanciaMenor = codigoCliente;
                }
            }

            codigosClientesOrdenados.add(codigoClienteComDistanciaMenor);
        }

        return codigosClientesOrdenados;
    }

    public Cliente CarregarClienteSimples(int pCodigo) {
        return oClientesDAL.CarregarClienteSimplificado(pCodigo);
    }

    public Cliente CarregarClienteCadastroSimples(int codigo) {
        return oClientesDAL.CarregarClienteCadastro(codigo, false);
    }

    public void CarregarMixMinimo(Cliente oCliente, int pOfertaMix) {
        oClientesDAL.CarregarMixMinimo(oCliente, pOfertaMix);
    }

    public boolean ObterDataRoteiro() {
        return oClientesDAL.ObterDataRoteiro();
    }

    public boolean ObterStatusClienteCadastro(String codigo) {
        return oClientesDAL.ObterStatusClienteCadastro(codigo);
    }

    public float ObterLimiteParceiro(int codigoCliente) {
        return oClientesDAL.ObterLimiteParceiro(codigoCliente);
    }

    public List<ChartData> CarregarGraficoHistoricoVendas(int codigoCliente) {
        return oClientesDAL.CarregarGraficoHistoricoVendas(codigoCliente);
    }

    public void Dispose() {
        if (oClientesDAL != null)
            oClientesDAL.Dispose();
    }

    //<editor-fold defaultstate="collapsed" desc="Listar">
    public List<Cliente> ListarClientes(Cliente.Search cSearch, int pOfertaMix) {
        return oClientesDAL.ListarClientes(cSearch, pOfertaMix);
    }

    public boolean VerificaClientePertenceRoteiro(int pCodigoCliente) {
        return oClientesDAL.VerificaClientePertenceRoteiro(pCodigoCliente);
    }

    public List<Cliente> ListarClientesCadastro() {
        return oClientesDAL.ListarClientesCadastro();
    }

    public List<Cliente> ListarClientesRede(int codigoRede, int pOfertaMix) {
        return oClientesDAL.ListarClientesRede(codigoRede, pOfertaMix);
    }

    /**
     * Prepares an unsaved client. It takes the next local number from the DAL and the current
     * representative's code, and is marked with operation type "I" and the pending-send critique
     * text. Nothing is stored until SalvarCliente is called.
     */
    public Cliente novoCliente() {
        Cliente oItem = new Cliente();
        oItem.setCodigoFV(oClientesDAL.ObterNumeroCliente());
        oItem.setCodigoRCA(App.getRepresentante().getCodigo());
        oItem.setTipoOperacao("I");
        oItem.setCriticaImportacao("PENDENTE ENVIO");
        return oItem;
    }

    public void SalvarCliente(Cliente oCliente) {
        oClientesDAL.SalvarCliente(oCliente);
    }

    public void SalvarClienteLoc(Cliente oCliente) {
        oClientesDAL.SalvarClienteLoc(oCliente);
    }

    public Cliente CarregarClienteCadastro(int pCodigo, boolean pGeraPedido) {
        return oClientesDAL.CarregarClienteCadastro(pCodigo, pGeraPedido);
    }

    public Cliente CarregarClienteCadastro(String cnpj, boolean gerarPedido) {
        return oClientesDAL.CarregarClienteCadastro(cnpj, gerarPedido);
    }

    public Cliente carregarCliente(String pCNPJ) {
        return oClientesDAL.carregarCliente(pCNPJ);
    }

    public int isClienteEnviado(String pCNPJ) {
        return oClientesDAL.isClienteEnviado(pCNPJ);
    }

    public String ObterEmailCliente(int pCodCli) {
        return oClientesDAL.ObterEmailCliente(pCodCli);
    }

    public LatLng ObterPrimeiroClienteLatLng() {
        return oClientesDAL.obterPrimeiroClienteLatLng();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="CARREGAR CONTATOS">
    public List<Cliente.ContatoCliente> ListarContatosCliente(String pCodigoCliente, int pOfertaMix) {
        return oClientesDAL.ListarContatosCliente(pCodigoCliente, pOfertaMix, false);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="CARREGAR REFERENCIAS COMERCIAIS">
    public List<Cliente.ReferenciaCliente> ListarRefComerciaisCliente(Cliente oCliente) {
        return oClientesDAL.ListarRefComerciaisCliente(oCliente, false);
    }
    //</editor-fold>

    public void ExcluirClienteCadastro(int pCodigo) {
        oClientesDAL.ExcluirClienteCadastro(pCodigo);
    }

    public boolean TodosRoteiroPossuemCoordenadas() {
        return oClientesDAL.TodosRoteiroPossuemCoordenadas();
    }

    public void GerarVisitaAvulsa(int pCodigoCliente) throws BLLGeneralException {
        Cliente oCliente;
        oCliente = CarregarCliente(pCodigoCliente, false, false, false);
        oClientesDAL.GerarVisitaAvulsa(oCliente);
    }

    public List<Cliente.EnderecoEntrega> CarregarEnderecosEntrega(int pCodCli, boolean pGeraPedido) {
        return oClientesDAL.CarregarEnderecosEntrega(pCodCli, pGeraPedido);
    }

    /**
     * Loads all delivery addresses for the client, with the order flag false, and returns the
     * first whose code matches. It returns null when none does.
     */
    public Cliente.EnderecoEntrega carregarEndEntrega(int pCodCli, int pCodigoEndEntrega) {
        Cliente.EnderecoEntrega pEndereco = null;
        List<Cliente.EnderecoEntrega> oEnderecosEntrega = oClientesDAL.CarregarEnderecosEntrega(pCodCli, false);

        for (Cliente.EnderecoEntrega oEndEntregaItem : oEnderecosEntrega) {
            if (oEndEntregaItem.getCodigo() == pCodigoEndEntrega) {
                pEndereco = oEndEntregaItem;
                break;
            }
        }

        return pEndereco;
    }

//<editor-fold defaultstate="collapsed" desc="CarregarObservacoes">
    public String[] CarregarObservacoes(int pCodigo) {
        return oClientesDAL.CarregarObservacoes(pCodigo);
    }
    //</editor-fold>

    public int getTotalClientes() {
        return oClientesDAL.getTotalClientes();
    }

    /**
     * The week count is first reduced by one with a floor of zero, so 3 becomes 2 and 0 or 1
     * become 0. Users granted access 202/9 also get the days counted by DateUtils.diasEntreDatas
     * added. The DAL then receives the day as yyyy-MM-dd text and an offset clause. For example, 3
     * with two days added becomes 4 and gives "+4 days".
     */
    public boolean isClienteDentroDoRoteiro(Calendar calendario, int codCliente, int pNumeroSemanas) {
        pNumeroSemanas = pNumeroSemanas <= 0 ? 0 : pNumeroSemanas - 1;

        if (App.getUsuario().CheckIfAccessIsGranted(202, 9)) {
            // soma os dias já passados desde o primeiro dia útil da semana atual
            int semanas = (int) DateUtils.diasEntreDatas(DateUtils.getFirstWorkDayOfWeek().getTime(), new Date());
            pNumeroSemanas += semanas;
        }

        //range para a verificação de dias dentro do roteiro
        String clausulaSim = (pNumeroSemanas == 1 ? "+" + pNumeroSemanas + " day" : "+" + pNumeroSemanas + " days");

        Date pData = calendario.getTime();
        String stringData = new SimpleDateFormat("yyyy-MM-dd").format(pData);
        return oClientesDAL.isClienteDentroDoRoteiro(stringData, codCliente, clausulaSim);
    }

    public List<String> CarregarProximasVisitas(int codigoCliente) {
        return oClientesDAL.CarregarProximasVisitas(codigoCliente);
    }

    /**
     * In weekly mode the DAL is given the first work day of the current week as yyyy-MM-dd text.
     * Otherwise it picks the next client with no date argument.
     */
    public Cliente ProximoClienteRota(boolean isSemanal) {
        if (isSemanal) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            return oClientesDAL.ProximoClienteRotaSemanal(df.format(DateUtils.getFirstWorkDayOfWeek().getTime()));
        } else {
            return oClientesDAL.ProximoClienteRota();
        }
    }

    public boolean verificaExistenciaClientesRoteiroAtual() {
        return oClientesDAL.verificaExistenciaClientesRoteiroAtual();
    }

    /**
     * Looks back the number of days set in DIAS_VERIFICACAO_ROTEIRO_PENDENTE, default 7. It
     * returns true at the first DAL row with no order, no visit and no sales history. Each row
     * must hold non-null booleans under the three keys, or the unboxing cast throws
     * NullPointerException.
     */
    public final boolean existeRotaAnteriorSemAtendimentoA() {
        int DiasAtrasVerificar = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "DIAS_VERIFICACAO_ROTEIRO_PENDENTE", 7);

        boolean bExisteRotaSemAtendimento = false;

        for (Map<String, Object> item : oClientesDAL.existeRotaAnteriorSemAtendimentoA(DiasAtrasVerificar)) {
            boolean temPedido = (boolean) item.get("tem_pedido");
            boolean temVisita = (boolean) item.get("tem_visita");
            boolean temHistoricoVenda = (boolean) item.get("tem_historico");

            if (!temPedido && !temVisita && !temHistoricoVenda) {
                bExisteRotaSemAtendimento = true;
                break;
            }
        }

        return bExisteRotaSemAtendimento;
    }

    public List<String> getContatosObrigatorios() {
        return oClientesDAL.getContatosObrigatorios();
    }

    public String getClienteRedeBloqueado(int pPlano) {
        return oClientesDAL.getClienteRedeBloqueado(pPlano);
    }

    public List<ClientesProdutosFornecedor> listarClientesPositivacao(Cliente.Search clienteSearch, int tabelaPrecos, String datasField) {
        return oClientesDAL.ListarClientesPositivacao(clienteSearch, tabelaPrecos, datasField);
    }

    /**
     * Reads the ERP credit-limit excess percentage (default 0.0) and the flag for adding the main
     * client's credit (default false), then lets the DAL fill in the client's credit limit.
     */
    public void carregarLimiteCreditoBroker(Cliente cliente, boolean isCalculaLimiteCredito) {
        Double dParAdicionarPercentExcecaoAoLimiteCredito = Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, "CON_PEREXCEDELIMCRED", 0.0);
        Boolean bParUtilizaAcrescimoAoLimiteCredito = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, "CON_SOMACREDITOCLIPRINCIPAL", false);

        oClientesDAL.CarregarLimiteCreditoCliente(cliente, bParUtilizaAcrescimoAoLimiteCredito, dParAdicionarPercentExcecaoAoLimiteCredito, isCalculaLimiteCredito);
    }

    /**
     * Returns true when the client's last change is older than the configured number of days. The
     * setting defaults to 0 and is capped at 365. A setting of 0 or below, or a null last-change
     * date, always gives false.
     */
    public boolean verificaAtualizarCadastroCliente(Cliente cliente) {
        int iDiasAtualizacaoCadastro = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "DIAS_ATUALIZACAO_CADASTRO_CLIENTE", 0);

        if (iDiasAtualizacaoCadastro > 365) {
            iDiasAtualizacaoCadastro = 365;
        }

        Calendar cal = Calendar.getInstance();

        boolean atualizar = false;

        if (iDiasAtualizacaoCadastro > 0 && cliente.getDtultalter() != null) {
            cal.add(Calendar.DAY_OF_MONTH, -(iDiasAtualizacaoCadastro));

            // Converting to a Joda LocalDate drops the time, so the cutoff is the start of that
            // day. With a setting of 30, a change made 31 days ago is due, while one made on the
            // cutoff day itself is not.
            Date dataAtualizacao = new LocalDate(cal).toDate();

            if (cliente.getDtultalter().compareTo(dataAtualizacao) < 0) {
                atualizar = true;
            }
        }

        return atualizar;
    }

    /**
     * Only when BLOQ_RCA_COM_ROTA_PENDENTE is on and an earlier route has an unattended client
     * does it look at the last authorization date from the sync client. It reports pending when
     * there is no such date, or when DateUtils.compararDatas of today against it is negative.
     */
    public boolean TemRotaAnteriorMesAtualPendente() {
        boolean bConfiguracaoRotaPendente = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQ_RCA_COM_ROTA_PENDENTE", false);

        boolean bRotaPendente = false;
        if (bConfiguracaoRotaPendente && existeRotaAnteriorSemAtendimentoA()) {
            Synchronization_Client oSyncClient = new Synchronization_Client();
            Date dtdata = oSyncClient.ObterDataUltimaAutorizacao();

            if (dtdata == null || DateUtils.compararDatas(new LocalDate().toDate(), dtdata, false) < 0) {
                bRotaPendente = true;
            }
        }

        return bRotaPendente;
    }

    /**
     * Shows a dialog that cannot be cancelled. "SIM" opens the unblocking tools screen; "NÃO" only
     * closes the dialog.
     */
    public void notificarRotaPendente(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(context.getString(R.string.atencao));
        alert.setMessage(context.getString(R.string.alerta_roteiro_anterior_nao_atendido));
        alert.setCancelable(false);
        alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(context, ActFerramentasDesbloqueio.class);
                context.startActivity(intent);
            }
        });

        alert.setNegativeButton("NÃO", null);

        alert.show();
    }

    /**
     * Checks run only when check-in/check-out is in use and GPS is required for orders. Each later
     * check runs only while the result is still 1, so the first failing check's code is returned
     * alone, never a combination. For example, failing both high precision and mobile data returns
     * 65536.
     */
    public int ValidarConfiguracoesPedido(Context context) {
        // Se não atender uma destas condições a variavel retornará erro abaixo:
        // 65536 - gps configurado como alta precisão
        // 131072 - gps com permissão local e habilitado
        // 16384 -  economia de bateria desligada
        // 32768 - dados moveis ativo
        // 1 - sucesso

        boolean boolBloqueioGpsAltaPrecisao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_ALTA_PRECISAO", false);
        boolean boolBloqueioGpsLocalGpsHabilitado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_PERMISSAO_LOCAL", false);
        boolean boolBloqueioGpsEconomiaBateria = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_ECONOMIA_BATERIA", false);
        boolean boolBloqueioGpsDadosMoveis = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_PACOTE_INTERNET", false);

        boolean boolUtilizaCheckinCheckout = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false);
        boolean boolGPSIsRequiredConfecPedido = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);

        int intConfigRetorno = 1;

        if (boolUtilizaCheckinCheckout && boolGPSIsRequiredConfecPedido) {
            if (boolBloqueioGpsAltaPrecisao) {
                if (!isGPSAltaPrecisao(context)) {
                    intConfigRetorno = 1 << 16;
                } else {
                    intConfigRetorno = 1;
                }
            }
            if (boolBloqueioGpsLocalGpsHabilitado && intConfigRetorno == 1) {
                // The context is cast to Activity, so this check needs an Activity; any other
                // context throws ClassCastException here.
                if (!App.isGPSLocalAvaliable((Activity) context) || !App.isGPSAvailable()) {
                    intConfigRetorno = 1 << 17;
                } else {
                    intConfigRetorno = 1;
                }
            }
            // The battery-saver check is skipped entirely below API 21, leaving the result at 1.
            if (boolBloqueioGpsEconomiaBateria && intConfigRetorno == 1 && Build.VERSION.SDK_INT >= 21) {
                if (isPowerSaveMode(context)) {
                    intConfigRetorno = 1 << 14;
                } else {
                    intConfigRetorno = 1;
                }
            }
            if (boolBloqueioGpsDadosMoveis && intConfigRetorno == 1) {
                if (!App.temConexaoMovelHabilitada()) {
                    intConfigRetorno = 1 << 15;
                } else {
                    intConfigRetorno = 1;
                }
            }
        }

        return intConfigRetorno;
    }

    /**
     * Same gate and check order as ValidarConfiguracoesPedido, but it returns the first failure's
     * message text. It returns null when every enabled check passes or the gate is off.
     */
    public String ValidarConfiguracoesCheckIn(Context context) {
        boolean boolBloqueioGpsAltaPrecisao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_ALTA_PRECISAO", false);
        boolean boolBloqueioGpsLocalGpsHabilitado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_PERMISSAO_LOCAL", false);
        boolean boolBloqueioGpsEconomiaBateria = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_ECONOMIA_BATERIA", false);
        boolean boolBloqueioGpsDadosMoveis = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_PACOTE_INTERNET", false);

        boolean boolUtilizaCheckinCheckout = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false);
        boolean boolGPSIsRequiredConfecPedido = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);
        String validacao = null;
        if (boolUtilizaCheckinCheckout && boolGPSIsRequiredConfecPedido) {
            if (boolBloqueioGpsAltaPrecisao) {
                if (!isGPSAltaPrecisao(context)) {
                    validacao = "Para realizar esse procedimento o GPS deve estar no modo alta precisão.";
                }
            }
            if (boolBloqueioGpsLocalGpsHabilitado && validacao == null) {
                if (!App.isGPSLocalAvaliable((Activity) context) || !App.isGPSAvailable()) {
                    validacao = "Para realizar esse procedimento a permissão local e o GPS precisam estar habilitados para o aplicativo.";
                }
            }
            if (boolBloqueioGpsEconomiaBateria && validacao == null && Build.VERSION.SDK_INT >= 21) {
                if (isPowerSaveMode(context)) {
                    validacao = "Não é possível realizar o procedimento com o aparelho em modo economia de bateria.";
                }
            }
            if (boolBloqueioGpsDadosMoveis && validacao == null) {
                if (!App.temConexaoMovelHabilitada()) {
                    validacao = "Você precisa estar com os dados móveis ativo para realizar este procedimento.";
                }
            }
        }

        return validacao;
    }

    /**
     * Runs the enabled checks through the throwing Bloquear methods in this order: high precision,
     * permission and GPS, battery saver, mobile data. The first exception stops the rest, shows a
     * dialog and returns false. It returns true when the gate is off or all checks pass.
     */
    public boolean ValidarConfiguracoesAplicacao(Context context) {
        boolean boolBloqueioGpsAltaPrecisao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_ALTA_PRECISAO", false);
        boolean boolBloqueioGpsLocalGpsHabilitado = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_PERMISSAO_LOCAL", false);
        boolean boolBloqueioGpsEconomiaBateria = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_ECONOMIA_BATERIA", false);
        boolean boolBloqueioGpsDadosMoveis = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEAR_GPS_SEM_PACOTE_INTERNET", false);

        boolean boolUtilizaCheckinCheckout = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false);
        boolean boolGPSIsRequiredConfecPedido = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);

        if (boolUtilizaCheckinCheckout && boolGPSIsRequiredConfecPedido) {
            try {
                if (boolBloqueioGpsAltaPrecisao) {
                    BloquearGpsSemAltaPrecisao(context);
                }
                if (boolBloqueioGpsLocalGpsHabilitado) {
                    BloquearGpsSemPermissaoLocal(context);
                }
                if (boolBloqueioGpsEconomiaBateria) {
                    BloquearGpsEconomiaBateria(context);
                }
                if (boolBloqueioGpsDadosMoveis) {
                    BloquearGpsSemPacoteInternet(context);
                }
            } catch (Exception ex) {
                // The builder gets only its icon and title here. The chosen helper adds the
                // message and buttons and shows it.
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setIconAttribute(android.R.attr.alertDialogIcon);
                b.setTitle("Atenção");

                // The dialog is chosen by matching the exception text exactly, so these literals
                // must stay identical to the messages thrown by the Bloquear methods. A message
                // with no match still returns false but shows nothing, and a null message would
                // make the switch throw.
                switch (ex.getMessage()) {
                    case "Para realizar esse procedimento a permissão local e o GPS precisam estar habilitados para o aplicativo.":
                        openAlertGpsIsAvailable(context, b, ex.getMessage());
                        break;
                    case "Você precisa estar com os dados móveis ativo para realizar este procedimento.":
                        openAlertGpsSemPacoteInternet(context, b, ex.getMessage());
                        break;
                    case "Para realizar esse procedimento o GPS deve estar no modo alta precisão.":
                        openAlertGpsAltaPrecisao(context, b, ex.getMessage());
                        break;
                    case "Não é possível realizar o procedimento com o aparelho em modo economia de bateria.":
                        openAlertGpsEconomiaBateria(context, b, ex.getMessage());
                        break;
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Throws with the mobile-data message when App reports no mobile connection enabled. The
     * context is not used.
     */
    public final void BloquearGpsSemPacoteInternet(Context context) throws Exception {
        if (!App.temConexaoMovelHabilitada()) {
            throw new Exception("Você precisa estar com os dados móveis ativo para realizar este procedimento.");
        }

    }

    /**
     * Throws when battery saver is on. Below API 21 isPowerSaveMode returns false, so this never
     * throws there.
     */
    public final void BloquearGpsEconomiaBateria(Context context) throws Exception {
        if (isPowerSaveMode(context)) {
            throw new Exception("Não é possível realizar o procedimento com o aparelho em modo economia de bateria.");
        }
    }

    /**
     * Unlike the other permission checks in this class, it calls App.isGPSLocalAvaliable without
     * an Activity. It throws if either the permission or GPS check fails.
     */
    public final void BloquearGpsSemPermissaoLocal(Context context) throws Exception {
        if (!App.isGPSLocalAvaliable() || !App.isGPSAvailable()) {
            throw new Exception("Para realizar esse procedimento a permissão local e o GPS precisam estar habilitados para o aplicativo.");
        }
    }

    public final void BloquearGpsSemAltaPrecisao(Context context) throws Exception {
        if (!isGPSAltaPrecisao(context)) {
            throw new Exception("Para realizar esse procedimento o GPS deve estar no modo alta precisão.");
        }
    }

    /**
     * Appends a question to the message; "Sim" asks App to open the high-precision GPS setting.
     * The context must be an Activity for the cast in the click handler.
     */
    public final void openAlertGpsAltaPrecisao(final Context context, AlertDialog.Builder b, String text) {
        b.setMessage(text + "\nDeseja habilitar agora?");
        b.setNegativeButton("Não", null);
        b.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.sendGPSConfigurationHighPrecision((Activity) context);
            }
        });
        b.show();
    }

    /**
     * "Sim" sends the user to the location permission configuration through App, casting the
     * context to Activity.
     */
    public final void openAlertGpsIsAvailable(final Context context, AlertDialog.Builder b, String text) {
        b.setMessage(text + "\nDeseja habilitar agora?");
        b.setNegativeButton("Não", null);
        b.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.sendGPSPermissionConfiguration((Activity) context);
            }
        });
        b.show();
    }

    /**
     * Mobile data gets no shortcut: the dialog only informs and closes on "Ok".
     */
    public final void openAlertGpsSemPacoteInternet(Context context, AlertDialog.Builder b, String text) {
        b.setMessage(text);
        b.setPositiveButton("Ok", null);
        b.show();
    }

    /**
     * "Sim" asks App to open the battery-saver configuration, with the context cast to Activity.
     */
    public final void openAlertGpsEconomiaBateria(final Context context, AlertDialog.Builder b, String text) {
        b.setMessage(text + "\nDeseja desabilitar agora?");
        b.setNegativeButton("Não", null);
        b.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.sendEconomiaBateriaConfiguration((Activity) context);
            }
        });
        b.show();
    }

    /**
     * Returns false below API 21 or when the power service is unavailable, so battery saver can
     * never block on those devices.
     */
    public boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= 21 && powerManager != null) {
            return powerManager.isPowerSaveMode();
        } else {
            return false;
        }
    }

    /**
     * A missing location-mode setting is printed and leaves the value at 0. Only a mode value of
     * exactly 3 counts as high precision.
     */
    public boolean isGPSAltaPrecisao(Context context) {
        int high_accuracy = 0;

        try {
            high_accuracy = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return high_accuracy != 0 && high_accuracy == 3;
    }

    /**
     * Entry point for the UI. If a device check fails, its dialog has already been shown and
     * nothing else happens. Otherwise the full flow runs with validarGPSTodosClientes set to true.
     */
    public void EfetuarCheckinCheckout(Context context, CheckInCheckoutInterface checkInCheckoutInterface, int pCodigoCliente, TipoCheck pTipoDeCheck, boolean forcarCheckinCheckout) throws Exception {
        if (ValidarConfiguracoesAplicacao(context)) {
            EfetuarCheckinCheckout(context, checkInCheckoutInterface, pCodigoCliente, pTipoDeCheck, forcarCheckinCheckout, true);
        }
    }

    /**
     * Does nothing unless validarGPSTodosClientes is true. Each blocking case shows a dialog and
     * returns without saving. The order is: future-dated check-in, client blocks, then forced save
     * or, for an open check-in, required attendance and minimum stay. After that come the
     * mock-location and radius tests, an offer to register missing coordinates, and finally saving
     * the current location.
     */
    public void EfetuarCheckinCheckout(final Context mContext, final CheckInCheckoutInterface mInterfaceCheckinCheckout, final int mCodigoCliente, final TipoCheck pTipoDeCheck, boolean forcarCheckinCheckout, boolean validarGPSTodosClientes) throws Exception {
        if (validarGPSTodosClientes) {
            AlertDialog alertCheckIn = null;
            AlertDialog.Builder builder = null;
            final GeoLocations gl = new GeoLocations();

            // Any existing check-in for this client. Besides the future-date test, its presence
            // decides which permission lets the user request a password: 202/8 when it exists,
            // 200/36 when it does not.
            final GeoLocation temCheckin = gl.ConsultarCheckinObj(mCodigoCliente);
            if (temCheckin != null && temCheckin.getData().getTime() > new Date().getTime()) {
                builder = criarAlert(mContext, "Atenção", "CheckIn com data futura encontrado, favor ajustar o horário para após as " + new SimpleDateFormat(" HH:mm:ss").format(temCheckin.getData()) + " para dar continuidade nos atendimentos.");
                builder.setPositiveButton("OK", null);

                alertCheckIn = builder.create();
                alertCheckIn.show();
                return;
            }

            final String STR_METROS = "  (Distancia ";

            // This basic load throws BLLGeneralException when the client does not exist. It sits
            // outside the try block, so that error leaves the method.
            final Cliente oCliente = CarregarCliente(mCodigoCliente, true, false, false);

            final String mensagemAutorizacao = "Não é permitido fazer Checkin/Checkout fora do raio do cliente";

            final String mensagemSugestao = ", deseja entrar em contato com a empresa, solicitando senha para prosseguir? (Distancia ";

            final boolean hasAccessAutorizacao = App.getUsuario().CheckIfAccessIsGranted(202, 8);

            final boolean hasAccessSugestaoCadastroGPS = App.getUsuario().CheckIfAccessIsGranted(200, 36);

            try {
                //validar bloqueios do cliente ao fazer o checkin
                Cliente cliente = CarregarCliente(mCodigoCliente, false, false, false);

                Pair<String, ?> bloqueio = Validacoes.ValidarBloqueio(cliente, App.getGeoLocalizacaoAtual(), false, false);

                if (bloqueio != null) {
                    String mensagem = bloqueio.first;

                    AlertDialog.Builder diag = new AlertDialog.Builder(mContext);
                    diag.setTitle("Alerta")
                            .setMessage(mensagem)
                            .setNeutralButton("OK", null)
                            .show();

                    return;
                }
            } catch (Exception e) {
                Log.i("checkin", String.valueOf(e.getMessage()));
            }

            // A forced check skips the attendance, stay-time and radius rules. It clears earlier
            // check records before saving a new one.
            if (forcarCheckinCheckout) {
                GeoLocation localizacaoAtual = App.getGeoLocalizacaoAtual();

                selratia.android.DAL.GeoLocations geoLocations = new selratia.android.DAL.GeoLocations();
                geoLocations.excluirCheckinCheckoutAnteriores();

                // With no location fix, a record holding only client, type, user ids and the
                // current time is saved, with no coordinates set.
                if (localizacaoAtual == null) {
                    GeoLocation oGeoLocation = new GeoLocation();
                    oGeoLocation.setCodcli(mCodigoCliente);
                    oGeoLocation.setTipo(pTipoDeCheck.name());
                    oGeoLocation.setCodUsuario(App.getUsuario().getId());
                    oGeoLocation.setCodusur(App.getUsuario().getRcaId());
                    oGeoLocation.setData(new Date());
                    gl.SalvarGeoLocalizacao(oGeoLocation);
                } else {
                    localizacaoAtual.setCodcli(mCodigoCliente);
                    localizacaoAtual.setTipo(pTipoDeCheck.name());
                    localizacaoAtual.setCodUsuario(App.getUsuario().getId());
                    localizacaoAtual.setCodusur(App.getUsuario().getRcaId());
                    localizacaoAtual.setData(new Date());

                    gl.SalvarGeoLocalizacao(localizacaoAtual);
                }
            } else {
                if (oCliente != null) {
                    // Stay and attendance rules apply only while a check-in is open. Attendances
                    // count orders plus visit justifications for the client on the day of that
                    // check-in.
                    GeoLocation checkInAberto = gl.ConsultarCheckinAberto(oCliente.getCodigo());

                    if (checkInAberto != null) {
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String data = formatter.format(checkInAberto.getData());
                        int atendimentos = 0;
                        Pedidos pedidos = new Pedidos();
                        atendimentos += pedidos.consultarQuantidadePedidosCliente(oCliente.getCodigo(), data);
                        pedidos.Dispose();

                        RoteiroVisitas visitas = new RoteiroVisitas();
                        atendimentos += visitas.consultarQuantidadeJustificativasCliente(oCliente.getCodigo(), data);
                        visitas.Dispose();

                        boolean BooObrigarAtendimento = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGAR_ATENDIMENTO_PARA_CHECKOUT", false);

                        if (BooObrigarAtendimento) {
                            if (atendimentos == 0) {
                                builder = criarAlert(mContext, "Atenção", "É necessário realizar um atendimento para fazer o checkout. " + "Favor fazer um pedido ou justificar a visita para prosseguir");
                                builder.setPositiveButton("OK", null);

                                alertCheckIn = builder.create();
                                alertCheckIn.show();
                                return;
                            }
                        }

                        // A per-user setting, default "00:00". The "HH:MM" form becomes minutes,
                        // so "01:30" gives 90, and a non-numeric part throws NumberFormatException
                        // out of the method. A plain number is used only when there is at least
                        // one attendance, and text that fails to parse falls back to 0.
                        String tempoMinAtend = Configuracoes.obterParametro("TEMPO_MIN_PERMANENCIA", String.valueOf(App.getUsuario().getId()), "00:00", true);

                        long tempoMin = 0;

                        if (tempoMinAtend != null) {
                            if (tempoMinAtend.contains(":")) {
                                String[] tempoArray = tempoMinAtend.split(":");
                                tempoMin = (Integer.valueOf(tempoArray[0]) * 60) + Integer.valueOf(tempoArray[1]);
                            } else if (atendimentos > 0) {
                                tempoMin = 0;
                                try {
                                    tempoMin = Integer.valueOf(tempoMinAtend);
                                } catch (Exception e) {
                                    tempoMin = 0;
                                }
                            }
                        }

                        if (tempoMin > 0) {
                            long MINUTOS = 60;
                            // Whole minutes since the check-in, using integer division. For
                            // example, 12 min 50 s gives 12, so a 15-minute minimum reports
                            // "Faltam 3 minutos" and blocks the action.
                            long tempoPermanenciaNoCliente = ((Calendar.getInstance().getTimeInMillis() - checkInAberto.getData().getTime()) / 1000) / MINUTOS;

                            if (tempoMin > tempoPermanenciaNoCliente) {
                                long tempoRestante = tempoMin - tempoPermanenciaNoCliente;

                                builder = criarAlert(mContext, "Atenção", "Aguarde o tempo minimo de atendimento. (Faltam " + tempoRestante + " minutos)");

                                builder.setPositiveButton("OK", null);

                                alertCheckIn = builder.create();
                                alertCheckIn.show();
                                return;
                            }
                        }
                    }

                    GeoLocation geolocalizacao = oCliente.getGeolocalizacao();
                    // A per-user radius, default 0, compared directly with Util.getDistance's
                    // result. A value of 0, or no current fix, skips the mock-location test, the
                    // radius test and the offer to register coordinates.
                    long tolerancia = Configuracoes.obterParametro("LIMITE_RAIO_CHECK_IN_OUT",
                            String.valueOf(App.getUsuario().getId()), Integer.valueOf(0), true);

                    if (tolerancia > 0 && App.getGeoLocalizacaoAtual() != null) {
                        GeoLocation localizacaoAtual = App.getGeoLocalizacaoAtual();

                        // A fix flagged "S" as mocked is rejected outright, before the distance
                        // test.
                        if ("S".equals(localizacaoAtual.getMock())) {
                            builder = criarAlert(mContext, "Atenção", "As localizações capturadas por aplicativos de simulação de GPS (Fake GPS) não são aceitas neste aplicativo.\n" +
                                    " Desative qualquer aplicativo de simulação de GPS antes de usar este aplicativo para garantir a precisão dos dados de localização.");
                            builder.setNegativeButton("Ok", null);
                            alertCheckIn = builder.create();
                            alertCheckIn.show();
                            return;
                        }

                        // A client counts as having no coordinates when its geolocation is null or
                        // either value is exactly 0.
                        if (geolocalizacao != null && geolocalizacao.getLatitude() != 0d && geolocalizacao.getLongitude() != 0d) {
                            double distancia = Util.getDistance(new LatLng(geolocalizacao.getLatitude(), geolocalizacao.getLongitude()), new LatLng(localizacaoAtual.getLatitude(), localizacaoAtual.getLongitude()));

                            if (distancia > tolerancia) {
                                // With password access the suggestion text follows the base
                                // message; otherwise the plain distance prefix does. The distance
                                // is truncated, so 152.7 is shown as "152 metros)".
                                String mensagem = mensagemAutorizacao
                                        + ((temCheckin != null && hasAccessAutorizacao) || (temCheckin == null && hasAccessSugestaoCadastroGPS)
                                        ? mensagemSugestao
                                        : STR_METROS) + (int) distancia + " metros)";

                                // A non-empty configured body replaces the built message, after
                                // HTML character conversion. Its DISTANC_CLIENT_RCA and
                                // TOLERANCIA_GPS placeholders are filled with formatted distances,
                                // "<br />" becomes a newline, and the password question is
                                // appended only when access allows.
                                final String mensagemConfiguravel = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MENSAGEM_GEOLOCALIZACAO_CORPO", "").trim();
                                String mensagemFinal = ConversorCaracteresEspeciais.verificaCaracteresHtml(mensagemConfiguravel);

                                builder = criarAlert(mContext, "Atenção", !Primitives.IsNullOrEmpty(mensagemFinal)
                                        ? mensagemFinal.replace("DISTANC_CLIENT_RCA", Utilities.ToDistanceString(distancia)).replace("TOLERANCIA_GPS", Utilities.ToDistanceString(tolerancia)).replace("<br />", "\n")
                                        + (((temCheckin != null && hasAccessAutorizacao)
                                        || (temCheckin == null && hasAccessSugestaoCadastroGPS))
                                        ? "\nDeseja entrar em contato com a empresa, solicitando senha para prosseguir?"
                                        : "") : mensagem);

                                if ((temCheckin != null && hasAccessAutorizacao) || (temCheckin == null && hasAccessSugestaoCadastroGPS)) {
                                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The flag tells the callback whether a check-in
                                            // already existed, so the same password request serves
                                            // both check-in and checkout.
                                            mInterfaceCheckinCheckout.SolicitarSenhaCheckInOut(temCheckin != null, mCodigoCliente);
                                        }
                                    });

                                    builder.setNegativeButton("Não", null);
                                } else {
                                    builder.setNeutralButton("Ok", null);
                                }

                                alertCheckIn = builder.create();
                                alertCheckIn.show();

                                return;
                            }
                        } else if (temCheckin == null && Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_UPDATE_COORDENADAS_ON_CHECKIN", true)) {
                            // Users without access 200/38 are asked first. Users with it have
                            // their current fix registered straight away.
                            if (!App.getUsuario().CheckIfAccessIsGranted(200, 38)) {
                                AlertDialog.Builder bbuilder = criarAlert(mContext, "Atenção", "Este cliente está sem coordenadas cadastradas, deseja cadastrar sua localização atual como coordenada do cliente?");
                                bbuilder.setCancelable(false);
                                bbuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Registers whatever fix App holds at click time, which
                                        // may differ from the one read earlier in this method.
                                        AlertRegistrarCoordenadas.RegistrarCoordenadas(mCodigoCliente, App.getGeoLocalizacaoAtual(), mContext);
                                    }
                                });

                                bbuilder.setNegativeButton("Não", null);

                                alertCheckIn = bbuilder.create();
                                alertCheckIn.show();
                            } else {
                                AlertRegistrarCoordenadas.RegistrarCoordenadas(mCodigoCliente, localizacaoAtual, mContext);
                            }
                        }
                    }

                    // The location is read again just before saving. The record's type is the enum
                    // constant's name, stamped with the current time and the user ids.
                    GeoLocation localizacaoAtual = App.getGeoLocalizacaoAtual();

                    if (localizacaoAtual != null) {
                        localizacaoAtual.setCodcli(mCodigoCliente);
                        localizacaoAtual.setTipo(pTipoDeCheck.name());
                        localizacaoAtual.setData(new Date());
                        localizacaoAtual.setCodUsuario(App.getUsuario().getId());
                        localizacaoAtual.setCodusur(App.getUsuario().getRcaId());

                        gl.SalvarGeoLocalizacao(localizacaoAtual);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Aviso");
                        builder.setMessage("Não foi possivel coletar as suas coordenadas atuais, vá para um local aberto e tente novamente" +
                                ((temCheckin != null && hasAccessAutorizacao) || (temCheckin == null && hasAccessSugestaoCadastroGPS)
                                        ? " ou entre em contato com a empresa, solicitando uma senha para prosseguir"
                                        : ""));

                        if ((temCheckin != null && hasAccessAutorizacao) || (temCheckin == null && hasAccessSugestaoCadastroGPS)) {
                            builder.setPositiveButton("Solicitar senha", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mInterfaceCheckinCheckout.SolicitarSenhaCheckInOut(temCheckin != null, mCodigoCliente);
                                }
                            });

                            builder.setNegativeButton("Fechar", null);
                        } else {
                            builder.setNegativeButton("Ok", null);
                        }

                        alertCheckIn = builder.create();
                        alertCheckIn.show();
                    }
                }
            }
        }
    }

    /**
     * Returns a builder with only title and message set. Callers add buttons and call show.
     */
    public final AlertDialog.Builder criarAlert(Context mContext, String title, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(title);
        builder.setMessage(mensagem);

        return builder;
    }

    /**
     * The DAL receives the current week's first and last work days as yyyy-MM-dd text.
     */
    public boolean clienteEstaNoRoteiroSemanal(int codCliente) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // date inicio da semana
        String dataInicio = formatter.format(DateUtils.getFirstWorkDayOfWeek().getTime());

        // date final da semana
        String dataFim = formatter.format(DateUtils.getLastWorkDayOfWeek().getTime());

        return oClientesDAL.isClienteDentroRoteiroSemanal(dataInicio, dataFim, codCliente);
    }

    /**
     * Check records store name() of these constants as their type, so renaming a constant changes
     * the saved value.
     */
    public enum TipoCheck {
        Checkin, Checkout
    }
}
