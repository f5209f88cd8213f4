/*
 * Holds static checks run before and during order entry: price discount and surcharge limits with
 * rounding tolerances, a gate that can block starting an order, and a per-client block based on
 * the visit route, open check-ins and GPS distance. Thresholds come from Configuracoes under the
 * SelraTia origin. The blocking checks return a Pair of message and flag, or null when nothing
 * blocks. ValidaJustificativa loads a client and passes it, with the app's current location, to
 * ValidarBloqueio. Helper objects are created per call, and Dispose is called once the query they
 * serve is done.
 */
package selratia.android.BLL.Utilities;

import android.util.Log;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.GeoLocation.Utilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.GeoLocations;
import selratia.android.BLL.Mensagens;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.BLL.Synchronization_Client;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.utilities.CheckInOut;
import selratia.android.utilities.ConversorCaracteresEspeciais;
import selratia.android.utilities.UtilFuncoes;

import static norvavan.android.Data.Utilities.Math.aplicaPercentualAcrescimo;
import static norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto;
import static norvavan.android.Data.Utilities.Math.round;

public class Validacoes {
    /**
     * Returns true when valorDesconto, the price after discount rounded to nCasasDecimais, reaches
     * the floor given by aplicaPercentualDesconto on valorBase, allowing a tiny margin for
     * floating-point error.
     */
    public static Boolean ValidarDesconto(double valorBase, double valorDesconto, double percentualRCA, int nCasasDecimais)
    {
        MidpointRounding rounding = MidpointRounding.AWAY_FROM_ZERO;

        double valorBaseArredondado = round(valorBase, nCasasDecimais, rounding);
        double valorDescontoRateio = round((valorBaseArredondado * (1-percentualRCA)) - valorDesconto, 2, rounding);
        boolean precisaoDescEstendida = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PRECISAO_ARREDONDAMENTO_DESC", false);
        valorDesconto = round(valorDesconto,nCasasDecimais, rounding);
        // Subtracting 1e-6 before the away-from-zero rounding keeps a floor on an exact half step
        // from rounding up. For example, 9.005 becomes 9.004999 and rounds to 9.00 instead of
        // 9.01.
        double minimoDesconto = round(aplicaPercentualDesconto(valorBase, nCasasDecimais, percentualRCA) - (1/ (Math.pow(10,6))), nCasasDecimais, rounding);
        double margemErro = 1D/Math.pow(10,6);
        // With more than three decimals, a rounding step is small enough that 1e-6 may not absorb
        // the error, so the margin grows to 3e-6.
        if( nCasasDecimais > 3 )
        {
            margemErro = 3D/Math.pow(10,6);
        }
        if(valorDesconto + margemErro >= minimoDesconto)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Passes when the rounded price reaches either bound, so the effective floor is the lower of
     * the aplicaPercentualDesconto result and the plain product. For example, base 10 and
     * percentage 0.1 give maximoDesconto 9.00.
     */
    public static Boolean ValidarDesconto561(double valorBase, double valorDesconto, double percentualRCA, int nCasasDecimais)
    {
        MidpointRounding rounding = MidpointRounding.AWAY_FROM_ZERO;

        double valorBaseArredondado = round(valorBase, nCasasDecimais, rounding);

        double valorDescontoRateio = round(valorDesconto-(valorBaseArredondado * (1-percentualRCA)), 2, rounding);
        boolean precisaoDescEstendida = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PRECISAO_ARREDONDAMENTO_DESC", false);
        valorDesconto = round(valorDesconto,nCasasDecimais, rounding);
        double minimoDesconto = round(aplicaPercentualDesconto(valorBase, nCasasDecimais, percentualRCA) - (1D/ (Math.pow(10,6))), nCasasDecimais, rounding);
        double maximoDesconto = round(valorBase * (1-percentualRCA), nCasasDecimais, rounding);

        if((valorDesconto >=  minimoDesconto) || (valorDesconto >=  maximoDesconto))
            return true;
        else
            return false;
    }

    /**
     * Checks the discount amount, valorBase times percentualRCA, against an inclusive range. A
     * null bound or a 0/0 range means no restriction. Base 200 at 0.05 gives 10, which passes for
     * a range of 5 to 15.
     */
    public static Boolean ValidarFaixaDesconto561(Double valorMin, Double valorMax, double valorBase, double percentualRCA)
    {
        if(valorMin != null && valorMax != null)
        {
            double valorDescontoAplicado = valorBase * percentualRCA;

            if (valorMin == 0D && valorMax == 0D)
                return true;
            if( valorDescontoAplicado <= valorMax && valorDescontoAplicado >= valorMin)
                return true;
            else
                return false;
        }
        return true;
    }

    /**
     * Accepts a surcharged price up to a ceiling built from the percentage, with a second path for
     * prices that stay within the plain product of the rounded base and (1 + percentualRCA).
     */
    public static Boolean ValidarAcrescimo(double valorBase, double precoFinal, double percentualRCA, int nCasasDecimais)
    {
        MidpointRounding rounding = MidpointRounding.AWAY_FROM_ZERO;
        double acrescimoCalculado = round(valorBase, nCasasDecimais, rounding) * (1+percentualRCA);
        // Flags a final price more than one cent above the plain product. Such a price can only
        // pass through the ceiling test.
        boolean acrescimoForaPadrao = (precoFinal - acrescimoCalculado) > 0.01;
        //Arredonda o preço final do sistema
        double precoFinalArredondado = round(precoFinal,nCasasDecimais, rounding);
        // The ceiling is computed with at least four decimals, then rounded to nCasasDecimais.
        // With 2 decimals, 0.0001 is added before rounding, so a result just below a cent boundary
        // still reaches it.
        double tratamentoArredondamento = 4;
        if (nCasasDecimais > 4)
            tratamentoArredondamento = nCasasDecimais;

        double superiorArredondamento = round(aplicaPercentualAcrescimo(valorBase, (int)tratamentoArredondamento, percentualRCA) + (1D / Math.pow(10, tratamentoArredondamento)), nCasasDecimais, rounding);
        // The second alternative lets a price above the rounded ceiling pass only when it does not
        // exceed acrescimoCalculado, which covers rounding differences between the two
        // calculations.
        return (precoFinalArredondado <=  superiorArredondamento || (precoFinalArredondado > superiorArredondamento && !acrescimoForaPadrao && precoFinal <= acrescimoCalculado));
    }

    /**
     * Returns the first blocking reason found, or null. The unread-messages block carries false as
     * its flag, while the connection and pending-document blocks carry true.
     */
    public static Pair<String, Boolean> ValidarBloqueioInicioPedido(boolean temCliente)
    {
        if (temCliente)
        {
            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORCEREADMSGS", false))
            {
                Mensagens mensagens = new Mensagens();
                 boolean existeMensagensNaoLidas = mensagens.VerificaMensagensNaoLidas();
                mensagens.Dispose();
                if(existeMensagensNaoLidas) {
                    return new Pair<String, Boolean>("Existem mensagens não lidas. Leia-as antes de iniciar um novo pedido.", false);
                }
            }
        }
        // The pattern given with the first-connection setting matches a four-digit HHmm time from
        // 0000 to 2359. The pending counts are given a digits-only pattern.
        String primeiraConexao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_PRIMEIRACONEXAO", null,"(?:[01]\\d|2[0123])(?:[012345]\\d)");
        String msgConexao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_INTERVALOCONEXAO", null);
        String nPedidosPend = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_QTDEPEDPENDENTE", null,"\\d*");
        String nOrcamentosPend = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_QTDEORCPENDENTE", null,"\\d*");

        //Se não existem especificações para validação, retorna nulo
        if(primeiraConexao != null || msgConexao != null || nPedidosPend != null || nOrcamentosPend != null)
        {
            //Obtém a última data de conexão
            Synchronization_Client sincronismo = new Synchronization_Client();
            Date ultimoSincronismo = sincronismo.ObterDataUltimaSincronizacao();
            Date dataLiberacao = sincronismo.ObterDataUltimaAutorizacao();
            sincronismo.Dispose();

            // An authorization date still in the future skips every connection and pending check.
            // A missing or past date lets them run.
            if (dataLiberacao == null || !DateTime.now().isBefore(new DateTime(dataLiberacao)))
            {

                String liberaValorTabela = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_PRIMEIRACONEXAO_TZ", null);
                String considerarPedidosPendentes = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_CONSIDERAPEDBLOQCOMOPEND", null);
                String considerarOrcamentosPendentes = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_CONSIDERAORCBLOQCOMOPEND", null);
                String sincronismoParcial = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLK_CONN_CONSIDERATERVALOSINCRONIZACAO", null);

                if (ultimoSincronismo == null)
                {
                    //Se nunca houve sincronismo, usa 01/01/1970 como base de comparação para desbloqueio.
                    Calendar calendar = Calendar.getInstance();
                    // Only the date fields are reset, so the base keeps the current clock time.
                    // Any earlier day makes the daily-connection test treat the device as not yet
                    // synced today.
                    calendar.set(Calendar.YEAR, 1970);
                    calendar.set(Calendar.MONTH, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    ultimoSincronismo = calendar.getTime();
                }
                //Tratamento para correção do fuso-horário
                LocalDateTime agora;
                // The setting is used as a Joda zone ID. An unknown ID makes forID throw, and the
                // code then falls back to the device's default zone.
                if (liberaValorTabela != null) {
                    try {
                        agora = LocalDateTime.now(DateTimeZone.forID(liberaValorTabela));
                    } catch (Exception e) {
                        agora = LocalDateTime.now();
                    }
                } else {
                    agora = LocalDateTime.now();
                }
                DateTime dataSincronizacao = new DateTime(ultimoSincronismo);
                if (primeiraConexao != null)
                {
                    LocalTime horaPrevistaConexao = LocalTime.parse(primeiraConexao, DateTimeFormat.forPattern("HHmm"));
                    LocalDateTime momentoPrevistoConexao = new LocalDateTime(agora.getYear(), agora.getMonthOfYear(), agora.getDayOfMonth(), horaPrevistaConexao.getHourOfDay(), horaPrevistaConexao.getMinuteOfHour());

                    // Both moments use the deadline time, so only the date of the last sync
                    // matters. With a deadline of 0800, a sync yesterday at 18:00 and a current
                    // time of 09:00 block, while any sync earlier today does not.
                    boolean validouHoraUltimoSincronismo = new LocalDateTime(dataSincronizacao.getYear(), dataSincronizacao.getMonthOfYear(), dataSincronizacao.getDayOfMonth(), horaPrevistaConexao.getHourOfDay(), horaPrevistaConexao.getMinuteOfHour()).compareTo(momentoPrevistoConexao) < 0;
                    boolean validouHoraAtual = agora.compareTo(momentoPrevistoConexao) >= 0;

                    // A partial-sync setting of "S" turns off this daily deadline block.
                    if (!"S".equals(sincronismoParcial) && validouHoraUltimoSincronismo && validouHoraAtual)
                    {
                        return new Pair<String, Boolean>(String.format("É necessário realizar uma conexão antes de %s hrs para que o sistema esteja apto a emitir pedidos.", horaPrevistaConexao.toString("HH:mm")), true);
                    }
                }
                // The value is read as hours followed by two minute digits, so "0130" allows 1
                // hour 30 minutes after the last sync. Values shorter than four characters or
                // equal to "00000" disable the check.
                if (msgConexao != null && msgConexao.length() >= 4 && !"00000".equals(msgConexao))
                {
                    String horasLimiteTmp = msgConexao.substring(0, msgConexao.length()-2);
                    String minutosLimiteTmp = msgConexao.substring(msgConexao.length()-2,msgConexao.length());

                    DateTime dataLimiteConexao = dataSincronizacao.plusHours(UtilFuncoes.toInt(horasLimiteTmp)).plusMinutes(UtilFuncoes.toInt(minutosLimiteTmp));
                    if (DateTime.now().isAfter(dataLimiteConexao))
                    {
                        return new Pair<String, Boolean>("É necessário realizar um novo sincronismo a cada " + horasLimiteTmp + ":" + minutosLimiteTmp + " horas.\n" + "Seu último sincronismo foi em " +
                                new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(dataSincronizacao.toDate()) +
                                " às " +
                                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(dataSincronizacao.toDate()), true);
                    }
                }
                // Runs only when both the limit and the count-blocked-as-pending setting exist.
                // The setting is passed as true only when it is "S". With a limit of "5", six
                // pending orders block and five do not.
                if (nPedidosPend != null && considerarPedidosPendentes != null)
                {
                    Pedidos pedidos =  new Pedidos();
                    int quantidade = pedidos.ObterQuantidadePedidosPendentes(considerarPedidosPendentes.equals("S"));
                    pedidos.Dispose();
                    double qtdeMaximaPend = Double.parseDouble(nPedidosPend);
                    if (quantidade > qtdeMaximaPend)
                    {
                        return new Pair<String, Boolean>(String.format("Existem mais que %s pedidos pendentes para envio no seu aparelho. É preciso envia-los antes de confeccionar novos pedidos.", nPedidosPend), true);
                    }
                }
                // Same rule as for orders, applied to pending quotes with their own limit and
                // setting.
                if (nOrcamentosPend != null && considerarOrcamentosPendentes != null)
                {
                    Pedidos pedidos =  new Pedidos();
                    int quantidade = pedidos.ObterQuantidadeOrcamentosPendentes(considerarOrcamentosPendentes.equals("S"));
                    pedidos.Dispose();
                    double qtdeMaximaPend = Double.parseDouble(nOrcamentosPend);
                    if (quantidade > qtdeMaximaPend)
                    {
                        return new Pair<String, Boolean>(String.format("Existem mais que %s orçamentos pendentes para envio no seu aparelho. É preciso envia-los antes de confeccionar novos pedidos/orçamentos.", nOrcamentosPend), true);
                    }
                }

            }
        }
        // Reached when no setting applies, when the authorization date is still ahead, or when no
        // limit is exceeded.
        return null;
    }

    /**
     * Converts the client block check into plain text for the justification flow. It returns ""
     * when nothing blocks or when loading fails with BLLGeneralException, which is logged.
     */
    public static String ValidaJustificativa(int codigoCliente){

        try{
            Clientes clientes = new Clientes();
            Cliente cliente = clientes.CarregarCliente(codigoCliente, false, false, false);
            clientes.Dispose();

            Pair<String,Boolean> validado = ValidarBloqueio(cliente, App.getGeoLocalizacaoAtual(), true, true);

            if(validado != null){
                return validado.first;
            }

        }catch(BLLGeneralException ex){
            Log.e("Validacoes.BLL", ex.getMessage() != null ? ex.getMessage() : "ValidaJustificativa");
        }
        return "";
    }

    /**
     * Returns null for a null client or for a client already served or justified today. Otherwise
     * it applies either the check-in rule or the GPS fence rule and wraps any message with flag
     * false.
     */
    public static Pair<String, Boolean> ValidarBloqueio(Cliente cliente, GeoLocation geoAtual, boolean chgPedido, boolean validaCerca)
    {
        String mensagem = null;
        if (cliente != null)
        {
            RoteiroVisitas roteiroVisitas = new RoteiroVisitas();
            boolean atendidoOuJustificado = roteiroVisitas.verificaAtendidoOuJustificadoHoje(cliente.getCodigo());
            roteiroVisitas.Dispose();
            if(!atendidoOuJustificado) {

                boolean bloqueioGeoEdge = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_EDGE_BLOCK", "N").equals("S");
                boolean validaCercaGeoAppMobile = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_CERCA_JUSTIFICATIVA_VISITA", false);

                // The check-in path runs when no fence is active or when the client has no stored
                // coordinates. A fence is active when GPS_EDGE_BLOCK is "S", or when the
                // justification fence is enabled and the caller asked for it.
                if( (!bloqueioGeoEdge && !(validaCercaGeoAppMobile && validaCerca)) || cliente.getGeolocalizacao() == null)
                {
                    //VALIDAR O CHECKOUT APENAS CASO A FLAG DE BLOQUEIO NÃO ESTEJA ATIVO E NÃO EXISTA CERTEZA QUANTO AS COORDENADAS DO CLIENTE
                    GeoLocations geoLocations =  new GeoLocations();
                    List<GeoLocation> listaCheckIns = geoLocations.CarregarCheckinSemCheckout();
                    // A null result from the check-in query is treated as no open check-ins.
                    if (listaCheckIns == null)
                    {
                        listaCheckIns = new ArrayList<GeoLocation>();
                    }

                    boolean temCheckIn = geoLocations.ConsultarCheckin(cliente.getCodigo());
                    geoLocations.Dispose();

                    // Nothing is reported when the client already has a check-in.
                    if(!temCheckIn){
                        // An off-route visit is blocked only while another check-in is still open.
                        if (CheckInOut.validarForadeRota(cliente))
                        {
                            if (!listaCheckIns.isEmpty())
                            {
                                mensagem = "Realizar checkout no cliente anterior antes de fazer um novo pedido fora de rota.";
                            }
                        }
                        else {
                            // If the edge block is on here, the fence branch was skipped because
                            // the client lacks coordinates, which is what this message reports.
                            if (bloqueioGeoEdge && chgPedido) {
                                mensagem = "O sistema está habilitado para validar as coordenadas GPS do cliente, entretanto, não conseguiu localizar as suas coordenadas. Verifique se o cliente tem coordenadas cadastradas";
                            } else
                                mensagem = null;
                        }
                    }
                }
                else
                {
                    // Tolerance in metres, defaulting to 500 when the setting is absent.
                    double vlTolerancia = Double.parseDouble(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_EDGE_METERS_SIZE", "500"));
                    if (geoAtual != null) {

                        Double distancia = Utilities.getDistance(cliente.getGeolocalizacao().getLatitude(), cliente.getGeolocalizacao().getLongitude(), geoAtual.getLatitude(), geoAtual.getLongitude());
                        // The device's reported accuracy is passed in with the distance and
                        // tolerance, so the in-range decision is not a plain distance comparison.
                        if (!Utilities.isCoordinatesInRange(distancia, vlTolerancia, geoAtual.getAccuracy())) {
                            mensagem = String.format("O sistema detectou sua localização atual, entretanto a distância calculada entre você e o cliente (%s) é maior que a tolerância máxima permitida pelo sistema (%s).\r\n\r\nCaso você não esteja no cliente, dirija-se para o mesmo. Caso contrário, entre em contato com a empresa e solicite a correção das coordenadas do cliente.",
                                    Utilities.ToDistanceString(distancia),
                                    Utilities.ToDistanceString(vlTolerancia));
                            // A non-empty custom message replaces the default. Its
                            // DISTANC_CLIENT_RCA and TOLERANCIA_GPS placeholders receive the
                            // formatted distance and tolerance, and "<br />" becomes a line break.
                            String msgPersonalizada = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MENSAGEM_GEOLOCALIZACAO_CORPO", "").trim();
                            String msgLimpa = new ConversorCaracteresEspeciais().verificaCaracteresHtml(msgPersonalizada);
                            if (!Primitives.IsNullOrEmpty(msgLimpa)) {
                                msgLimpa = msgLimpa.replace("DISTANC_CLIENT_RCA", Utilities.ToDistanceString(distancia))
                                        .replace("TOLERANCIA_GPS", Utilities.ToDistanceString(vlTolerancia))
                                        .replace("<br />", "\n");
                                mensagem = msgLimpa;
                            }
                        } else {
                            mensagem = null;
                        }
                    } else {
                        // With a fence active and no current GPS fix, the order is blocked until a
                        // location is available.
                        mensagem = "O sistema está habilitado para validar as coordenadas GPS do cliente, entretanto, ainda não conseguiu estabelecer as coordenadas atuais via GPS. Verifique se o recurso GPS está habilitado e tente novamente.";
                    }
                }
            }
        }
        return (mensagem != null ? new Pair<String, Boolean>(mensagem, false) : null);
    }

}
