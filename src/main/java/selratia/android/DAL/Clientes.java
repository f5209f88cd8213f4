/*
 * Reads and writes client data in the local database. CarregarCliente builds a full Cliente from
 * one row of SQLClientes.CarregarCliente, then runs follow-up queries for delivery addresses,
 * credit limit, contacts, commercial references and block status. ListarClientes and
 * ListarClientesPositivacao build list queries by replacing placeholders such as
 * {VADITIONALPARAMS}, {PARAMCLIENT} and {ORDERBY} in SQL templates. Client registrations made on
 * the device are stored in mxscadclientes as a gzip-compressed JSON blob by SalvarCliente and
 * SalvarClienteLoc, and CarregarClienteCadastro reads them back. Methods get their own DataCommand
 * from DBManager(), and many queries depend on Configuracoes flags and on the logged-in user held
 * by App.
 */
package selratia.android.DAL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Data.Utilities.Primitives;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.ChartData;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.Entity.Cnae;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.Credito;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.Entity.Praca;
import selratia.android.Entity.Produto;
import selratia.android.Entity.RamoAtividade;
import selratia.android.FireBaseHelper;
import selratia.android.sql.SQLClientes;
import selratia.android.sql.SQLPositivacao;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.UtilFuncoes;

/**
 * DBManager() is inherited from DataAccessLayerBase and supplies commands, readers, the connection
 * and transactions. The class keeps no per-instance data between calls; the state that calls share
 * lives in the database, such as the PROXNUMCADCLI counter and the mxscadclientes registration
 * rows.
 */
public class Clientes extends DataAccessLayerBase {

    /** Separates the observation lines kept in one field, as the client details screen splits them. */
    private static final String FIELD_DELIMITER = String.valueOf((char) 222);

    /**
     * Builds a complete Cliente for codCliente, or returns null when the base query yields no row.
     * incluirLimiteCreditoPorRede and vlPorc are passed to CarregarLimiteCreditoCliente, and
     * validaIEIsenta feeds the person/company rule near the end. carregarAvancado adds a second
     * query for documents, bank data, contacts and references. listaClientesCadastrados marks
     * contacts, references and the client itself with operation 'A'.
     */
    public Cliente CarregarCliente(int codCliente, Double vlPorc, boolean carregarAvancado, boolean validaIEIsenta, boolean incluirLimiteCreditoPorRede, boolean listaClientesCadastrados, boolean completa)
    {
        // This command is reused for the advanced query further down, so the CODCLI parameter
        // bound here also serves SQLClientes.CarregarClienteAvancado.
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.CarregarCliente());
        query.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);

        // Read before the row is consumed. It decides whether PessoaFisica comes from TIPOFJ alone
        // or from the fuller tax rule at the end of the row block.
        boolean configClienteTipoFJ =
                selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                        OrigemConfiguracoes.SelraTia,
                        "CLIENTE_TIPO_FJ", false);

        Cliente client = null;
        DataReader reader = DBManager().getDbReader(query);
        // Only the first row is used. With no row, client stays null, every later block is guarded
        // by a null check, and the method returns null.
        if (reader.Read())
        {
            client = new Cliente();

            client.setCodigo(reader.getInt("CODCLI"));
            client.setCodigoPrincipal(reader.getInt("CODCLIPRINC"));
            client.setCodigoRede(reader.getInt("CODREDE"));
            client.setNome(reader.getString("CLIENTE"));
            client.setTurnoEntrega(reader.getString("TURNOENTREGA"));
            client.setFantasia(reader.getString("FANTASIA"));
            // Runs a separate scalar query on MXSCLIENT for the principal client's fantasy name.
            // For a client that is its own principal, this is its own FANTASIA.
            client.setFantasiaCliPrinc(this.ObterNomeFantasiaClientePrincipal(client.getCodigoPrincipal()));
            client.setClassificacao(reader.getString("CLASSEVENDA"));
            client.setCnpj(reader.getString("CGCENT"));
            client.setDtUltimaCompra(reader.getDateOrNull("DTULTCOMP"));
            client.setTelefone(reader.getString("TELENT"));
            client.setFilialNF(reader.getString("CODFILIALNF"));
            client.setInscricaoEstadual(reader.getString("IEENT"));
            client.setInscricaoMunicipal(reader.getString("IMENT"));
            client.setEmail(reader.getString("EMAIL"));
            client.setVIP(reader.getString("VIP"));
            client.setDtultalter(reader.getDateOrNull("DTULTALTER"));
            client.setOrigemPreco(reader.getString("ORIGEMPRECO"));
            client.setDataVencimentoCRF(reader.getDateOrNull("DTVENCCRF"));
            // Flag columns are compared with 'S', so any other value, such as 'N', yields false.
            client.setRepasse(reader.getString("REPASSE").equals("S"));
            client.setBloqueado(reader.getString("CLIENTEBLOQUEADO").equals("S"));
            client.setPositivado(reader.getString("POSITIVADO").equals("S"));
            client.setUsaDebCredRCA(reader.getString("USADEBCREDRCA").equals("S"));
            client.setPossuibenffiscal(reader.getString("POSSUIBENFFISCAL").equals("S"));
            client.setForcaClientePJ(reader.getString("FORCACLIPJ").equals("S"));
            client.setUtilizaPedidoClienteNfe(reader.getString("UTILIZAPEDCLINFE").equals("S"));
            // Obtêm flag de validação de limite bonificação
            client.setValidarLimiteBonificacao(reader.getString("validarlimbonific").equals("S"));

            // The main address is filled from the delivery (ENT) columns. The commercial (COM)
            // columns go to EnderecoComercial, and the billing (COB) columns of the advanced load
            // go to EnderecoCobranca.
            client.getEndereco().setLogradouro(reader.getString("ENDERENT"));
            client.getEndereco().setNumero(reader.getString("NUMEROENT"));
            client.getEndereco().setBairro(reader.getString("BAIRROENT"));
            client.getEndereco().setComplemento(reader.getString("COMPLEMENTOENT"));
            client.getEndereco().setCidade(reader.getString("MUNICENT"));
            client.getEndereco().setUf(reader.getString("ESTENT"));
            client.getEndereco().setCep(reader.getString("CEPENT"));
            client.getEndereco().setPais(reader.getString("PAISENT"));
            client.getEndereco().setCnpjEntrega(reader.getString("cgcentrega"));
            client.getEndereco().setPraca(new Praca());
            client.getEndereco().getPraca().setCodigoCidade(reader.getIntOrNull("codibgeent"));

            try {
                // PAISENT is kept as text by setPais and is also parsed as a numeric country code.
                // Null or blank text becomes "0", and text that is not an integer throws, so the
                // catch stores 0. For example "42" gives 42, "  " gives 0 and "BR" gives 0.
                int codpais = Integer.parseInt(reader.getStringOrNull("PAISENT") != null
                        && !reader.getStringOrNull("PAISENT").trim().isEmpty()
                            ? reader.getStringOrNull("PAISENT") : "0");
                client.getEndereco().setCodPais(codpais);
            }
            catch (Exception ex) {
                client.getEndereco().setCodPais(0);
            }

            client.getEnderecoComercial().setLogradouro(reader.getString("ENDERCOM"));
            client.getEnderecoComercial().setNumero(reader.getString("NUMEROCOM"));
            client.getEnderecoComercial().setBairro(reader.getString("BAIRROCOM"));
            client.getEnderecoComercial().setComplemento(reader.getString("COMPLEMENTOCOM"));
            client.getEnderecoComercial().setCidade(reader.getString("MUNICCOM"));
            client.getEnderecoComercial().setUf(reader.getString("ESTCOM"));
            client.getEnderecoComercial().setCep(reader.getString("CEPCOM"));
            client.setTelefoneComercial(reader.getString("TELCOM"));
            client.setFaxComercial(reader.getString("FAXCOM"));
            client.setDescricaoRede(reader.getString("DESCRICAOREDE"));
            client.setCreditoCliente(reader.getDouble("CREDITOCLIENTE"));
            client.setRioLog(reader.getString("RIOLOG").equals("S"));
            client.setQuantidadeDiasUltimaAtualizacao(reader.getInt("QTDEDIASULTIMAATUALIZACAO"));

            //Preenche geolocalização do cliente
            String latitude = reader.getStringOrNull("latitude");
            String longitude = reader.getStringOrNull("longitude");
            // Coordinates are kept only when both texts are present, both parse and both fall
            // inside the valid ranges. A comma decimal separator becomes a point first, so "-23,5"
            // parses as -23.5. A latitude of 95 is dropped silently. A parse failure is logged,
            // and the client keeps no geolocation.
            if(!Primitives.IsNullOrEmpty(latitude) && !Primitives.IsNullOrEmpty(longitude)){
                try{
                    double lat = Double.parseDouble(latitude.replace(",", "."));
                    double log = Double.parseDouble(longitude.replace(",", "."));
                    if((lat >= -90 && lat <= 90) && (log >= -180 && log <= 180)){
                        GeoLocation geoLocation = new GeoLocation();
                        geoLocation.setLatitude(lat);
                        geoLocation.setLongitude(log);

                        // DATACOLETA may be null. The geolocation is still attached, only without
                        // a collection date.
                        Date dataColeta = reader.getDateOrNull("DATACOLETA");
                        geoLocation.setData(dataColeta);
                        client.setGeolocalizacao(geoLocation);
                    }
                }catch (Exception ex){
                    Log.e("Clientes.DAL",ex.getMessage() != null ? ex.getMessage() : "CarregarCliente");
                }
            }

            // Payment plan, charge, square and activity objects are created only when their key
            // column is not null. Otherwise this method does not set those properties.
            if (!reader.isNull("CODPLPAG"))
            {
                client.setPlanoPagamento(new PlanoPagamento());
                client.getPlanoPagamento().setCodigo(reader.getInt("CODPLPAG"));
                client.getPlanoPagamento().setDescricao(reader.getString("PLANOPAGAMENTO"));
                client.getPlanoPagamento().setPrazoMedio(reader.getShort("NUMDIAS"));
                client.getPlanoPagamento().setAceitaVendaBoleto(reader.getString("VENDABK").equals("S"));
            }

            // The supplier-card flag uses equalsIgnoreCase, so a lower-case 's' also counts as
            // true there.
            if (!reader.isNull("CODCOB"))
            {
                client.setCobranca(new Cobranca());
                client.getCobranca().setCodigo(reader.getString("CODCOB"));
                client.getCobranca().setDescricao(reader.getString("COBRANCA"));
                client.getCobranca().setNivelVenda(reader.getShort("NIVELVENDA"));
                client.getCobranca().setBoleto(reader.getString("BOLETO").equals("S"));
                client.getCobranca().setNaovalidaprazomedio(reader.getString("NAOVALIDAPRAZOMEDIO").equals("S"));
                client.getCobranca().setCobSupplierCard(reader.getString("COBSUPPLIERCARD").equalsIgnoreCase("S"));
            }

            if (!reader.isNull("CODPRACA"))
            {
                // Region values come from the same joined row and fill the square's region object:
                // freight percentages, per-kilo freight values and the free-zone flag.
                client.setPraca(new Praca());
                client.getPraca().setCodigo(reader.getInt("CODPRACA"));
                client.getPraca().setDescricao(reader.getString("PRACA"));

                client.getPraca().getRegiao().setCodigo(reader.getInt("NUMREGIAO"));
                client.getPraca().getRegiao().setDescricao(reader.getString("REGIAO"));
                client.getPraca().getRegiao().setUf(reader.getString("UF"));
                client.getPraca().getRegiao().setPercFreteTerceiros(reader.getDouble("PERFRETETERCEIROS"));
                client.getPraca().getRegiao().setPercFreteEspecial(reader.getDouble("PERFRETEESPECIAL"));
                client.getPraca().getRegiao().setPercFrete(reader.getDouble("PERFRETE"));
                client.getPraca().getRegiao().setValorFreteKgVenda(reader.getDouble("VLFRETEKGVENDA"));
                client.getPraca().getRegiao().setValorFreteKg(reader.getDouble("VLFRETEKG"));
                client.getPraca().getRegiao().setZonaFranca(reader.getString("REGIAOZFM").equals("S"));
                client.getPraca().setCodigoCidade(reader.getIntOrNull("codibge"));
            }

            if (!reader.isNull("CODATIV"))
            {
                RamoAtividade ramoAtividade = new RamoAtividade();
                ramoAtividade.setCodigo(reader.getInt("CODATIV"));
                ramoAtividade.setDescricao(reader.getString("RAMOATIVIDADE"));
                ramoAtividade.setPercDesconto(reader.getDouble("PERCDESCRamoAtividade"));
                ramoAtividade.setCalculaST(reader.getString("calculastativ").equals("S"));
                ramoAtividade.setPerCredAliqIpi(reader.getDouble("percredaliqipi"));


                // A CNAE is attached only inside the activity branch. With CODATIV null, the CNAE
                // columns are ignored even when they hold values.
                if (!reader.isNull("CODCNAE"))
                {
                    Cnae cnae = new Cnae();
                    cnae.setCodigo(reader.getString("CODCNAE"));
                    cnae.setDescricao(reader.getString("DESCCNAE"));
                    cnae.setMva(reader.getDouble("MARGEMMVA"));
                    cnae.setPercCargaTributariaMedia(reader.getDouble("PERCARGATRIBMEDIA"));

                    ramoAtividade.setCnae(cnae);
                }

                client.setRamoAtividade(ramoAtividade);
            }

            // The true argument puts an entry with code 0 and text "[NENHUM]" at the head of the
            // list. The list therefore has at least one entry even when MXSCLIENTENDENT has no
            // rows for this client.
            client.setEnderecosEntrega(CarregarEnderecosEntrega(client.getCodigo(), true));

            // Replaces the client's Credito with a new one filled from the non-broker credit
            // query. The scope (network or single client) follows incluirLimiteCreditoPorRede, and
            // vlPorc is bound as :vlporc.
            CarregarLimiteCreditoCliente(client, incluirLimiteCreditoPorRede, vlPorc, false);

            // The block flag is also copied to the status object. The end of this method reuses it
            // when the client is its own principal.
            client.getStatus().setBloqueado(reader.getString("CLIENTEBLOQUEADO").equals("S"));
            client.getStatus().setDataBloqueio(reader.getDateOrNull("DTBLOQUEIO"));

            // Alvara is an inner class of Cliente, so each licence is created through client.new.
            // Both the number and the expiry date may be null.
            client.setAlvaraPsicotropico(client.new Alvara());
            client.getAlvaraPsicotropico().setNumero(reader.getStringOrNull("numalvara"));
            client.getAlvaraPsicotropico().setDataVencimento(reader.getDateOrNull("dtvencalvara"));

            client.setAlvaraAnvisa(client.new Alvara());
            client.getAlvaraAnvisa().setNumero(reader.getStringOrNull("numalvaraanvisa"));
            client.getAlvaraAnvisa().setDataVencimento(reader.getDateOrNull("dtvencalvaraanvisa"));

            client.setAlvaraFuncionamento(client.new Alvara());
            client.getAlvaraFuncionamento().setNumero(reader.getStringOrNull("numalvarafunc"));
            client.getAlvaraFuncionamento().setDataVencimento(reader.getDateOrNull("dtvencalvarafunc"));

            client.setAlvaraSUS(client.new Alvara());
            client.getAlvaraSUS().setNumero(reader.getStringOrNull("numalvarasus"));
            client.getAlvaraSUS().setDataVencimento(reader.getDateOrNull("dtvencalvarasus"));

            // Each setting below maps one column. PERCOMCLI is read as a nullable Double, while
            // PERDESC and the other percentages use getDouble.
            client.getConfiguracoes().setPlanoPagamentoNegociado(reader.getString("PLPAGNEG").equals("S"));
            client.getConfiguracoes().setPercDesconto(reader.getDouble("PERDESC"));
            client.getConfiguracoes().setPercComissao(reader.getDoubleOrNull("PERCOMCLI"));
            client.getConfiguracoes().setPercDescontoIsentoICMS(reader.getDouble("PERDESCISENTOICMS"));
            client.getConfiguracoes().setTipoDescontoIsencao(reader.getString("TIPODESCISENCAO"));
            client.getConfiguracoes().setValidarMultiploVenda(reader.getString("VALIDARMULTIPLOVENDA").equals("S"));
            client.getConfiguracoes().setValidarCampanhaBrinde(reader.getString("VALIDARCAMPANHABRINDE").equals("S"));
            client.getConfiguracoes().setAtualizaSaldoDescontoFinanceiro(reader.getString("ATUALIZASALDOCCDESCFIN").equals("S"));
            client.getConfiguracoes().setCalculaST(reader.getString("CALCULAST").equals("S"));
            client.getConfiguracoes().setAceitaVendaFracionada(reader.getString("ACEITAVENDAFRACAO").equals("S"));
            client.getConfiguracoes().setContribuinte(reader.getString("CONTRIBUINTE").equals("S"));
            client.getConfiguracoes().setIsentoICMS(reader.getString("ISENTOICMS").equals("S"));
            client.getConfiguracoes().setIsentoIPI(reader.getString("ISENTOIPI").equals("S"));
            client.getConfiguracoes().setBloqueioSefaz(reader.getString("bloqueiosefaz").equals("S"));
            client.getConfiguracoes().setIsentoDiferencaAliquotas(reader.getString("ISENTODIFALIQUOTAS").equals("S"));
            client.getConfiguracoes().setIsencaoSulframa(reader.getString("ISENCAOSUFRAMA"));
            client.getConfiguracoes().setSulframa(reader.getString("SULFRAMA"));
            client.getConfiguracoes().setSulframaDtVenc(reader.getDateOrNull("DTVENCSUFRAMA"));
            client.getConfiguracoes().setUtilizaIESimplificada(reader.getString("UTILIZAIESIMPLIFICADA").equals("S"));
            client.getConfiguracoes().setUtilizaDescontoIcms(reader.getString("USADESCONTOICMS").equals("S"));
            client.getConfiguracoes().setFonteST(reader.getString("CLIENTEFONTEST").equals("S"));
            client.getConfiguracoes().setTipoEmpresa(reader.getString("TIPOEMPRESA"));
            client.getConfiguracoes().setUsaIVAFonteDiferenciado(reader.getString("USAIVAFONTEDIFERENCIADO"));
            client.getConfiguracoes().setUsaCMVDiferenciado(reader.getString("USACMVDIFERENCIADO").equals("S"));
            client.getConfiguracoes().setPercIVAFonte(reader.getDouble("IVAFONTE"));
            client.getConfiguracoes().setOrgaoPublico(reader.getString("ORGAOPUB").equals("S"));
            client.getConfiguracoes().setOrgaoPublicoFederal(reader.getString("ORGAOPUBFEDERAL").equals("S"));
            client.getConfiguracoes().setMonitorado(reader.getString("CLIENTEMONITORADO").equals("S"));
            client.getConfiguracoes().setTipoDocumento(reader.getString("TIPODOCUMENTO"));
            client.getConfiguracoes().setSimplesNacional(reader.getString("SIMPLESNACIONAL").equals("S"));

            client.getConfiguracoes().setTipoFJ(reader.getString("TIPOFJ"));

            client.getConfiguracoes().setConsumidorFinal(reader.getString("CONSUMIDORFINAL").equals("S"));
            client.getConfiguracoes().setValidadeIbama(reader.getDateOrNull("DTVALIDADEIBAMA"));
            client.getConfiguracoes().setBloqueioDefinitivo(reader.getString("BLOQUEIODEFINITIVO").equals("S"));
            // A client counts as newly registered when no employee code of last change is stored.
            client.getConfiguracoes().setClienteRecemCadastrado(reader.isNull("CODFUNCULTALTER"));
            client.getConfiguracoes().setPrazoAdicional(reader.getInt("PRAZOADICIONAL"));
            client.getConfiguracoes().setValidaMaxVendaPF(reader.getString("VALIDAMAXVENDAPF").equals("S"));
            client.getConfiguracoes().setUsaCalculoStMt(reader.getString("UTILIZACALCULOSTMT").equals("S"));
            client.getConfiguracoes().setPrecoUtilizadoNfe(reader.getStringOrNull("PRECOUTILIZADONFE"));
            client.getConfiguracoes().setCozinhaIndustrial(reader.getString("COZINHAINDUSTRIAL").equals("S"));

            // Obtem o registro no ibama
            if(client.getConfiguracoes().getValidadeIbama() == null)
                client.getConfiguracoes().setValidadeIbama(new LocalDate(1900,1,1).toDate());
            // Just above, a null Ibama validity date is replaced with 1 January 1900. After this
            // load getValidadeIbama is never null, and that date compares as earlier than any
            // later validity.
            client.getConfiguracoes().setRegistroIbama(reader.getStringOrNull("REGISTROIBAMA"));

            client.setClasseVenda(reader.getString("CLASSEVENDA"));
            client.setFreteDespacho(reader.getString("FRETEDESPACHO"));
            client.setValorFrete(reader.getDouble("VLFRETE"));
            client.setValorMaximoCobFrete(reader.getDouble("VLMAXCOBFRETE"));

            // The carrier is loaded through a separate Transportadoras instance only when
            // CODFORNECFRETE is set. That instance is disposed right after the lookup.
            if (!reader.isNull("CODFORNECFRETE"))
            {
                Transportadoras transportadoras = new Transportadoras();
                client.setTransportadora(transportadoras.ObterTransportadora(reader.getInt("CODFORNECFRETE")));
                transportadoras.Dispose();
            }

            client.setObservacaoPedido(reader.getString("OBS2"));
            // Format argument 1 is FIELD_DELIMITER and arguments 2 to 6 are OBS to OBS5, so the
            // result is the five texts joined by four delimiters. With OBS "a", OBS2 "b" and the
            // rest empty, the result is "a", delimiter, "b" and then three trailing delimiters.
            // OBS2 also goes alone into ObservacaoPedido.
            client.setObservacao(String.format("%2$s%1$s%3$s%1$s%4$s%1$s%5$s%1$s%6$s", FIELD_DELIMITER, reader.getString("OBS"), reader.getString("OBS2"), reader.getString("OBS3"), reader.getString("OBS4"), reader.getString("OBS5")));
            // Same pattern for the three delivery notes, joined by two delimiters.
            client.setObservacaoEntrega(String.format("%2$s%1$s%3$s%1$s%4$s", FIELD_DELIMITER, reader.getString("OBSENTREGA1"), reader.getString("OBSENTREGA2"), reader.getString("OBSENTREGA3")));

            // When CLIENTE_TIPO_FJ is on, both branches set PessoaFisica from TIPOFJ = 'F' alone,
            // whatever the order configuration in App says.
            if(configClienteTipoFJ){

                if(App.getConfiguracoesPedido() != null
                   && App.getConfiguracoesPedido().isAceitaPessoaFisicaContribuinte()){
                    client.setPessoaFisica(reader.getString("TIPOFJ").equals("F"));
                }else{
                    client.setPessoaFisica(reader.getString("TIPOFJ").equals("F"));
                }

            }else{

                // Otherwise the client is a natural person when CONTRIBUINTE is 'N', FORCACLIPJ is
                // 'N' and at least one of these holds: TIPOFJ 'F' without simplified IE, final
                // consumer, or (with validaIEIsenta) an IE that is empty, "ISENTO" or "ISENTA".
                // FORCECLIPF 'S' overrides all of this. Example: TIPOFJ 'J', IE "ISENTO",
                // validaIEIsenta true, CONTRIBUINTE 'N' and FORCACLIPJ 'N' give true. The same row
                // with FORCACLIPJ 'S' gives false unless FORCECLIPF is 'S'.
                client.setPessoaFisica(
                        ((
                                (reader.getString("TIPOFJ").equals("F") && reader.getString("UTILIZAIESIMPLIFICADA").equals("N")) ||
                                        reader.getString("CONSUMIDORFINAL").equals("S") ||
                                        (validaIEIsenta && (Primitives.IsNullOrEmpty(reader.getString("IEENT")) || reader.getString("IEENT").equals("ISENTO") || reader.getString("IEENT").equals("ISENTA")))) &&
                                        reader.getString("CONTRIBUINTE").equals("N") &&
                                        reader.getString("FORCACLIPJ").equals("N")
                        ) ||
                                reader.getString("FORCECLIPF").equals("S")
                );

            }


            client.setEmailNFE(reader.getString("EMAILNFE"));
        }
        // The base reader is closed before the advanced query opens a new reader on the same
        // command.
        reader.close();

        // Skipped when the base row was missing, because client is still null.
        if (carregarAvancado && client != null)
        {
            query.setCommandText(SQLClientes.CarregarClienteAvancado());

            reader = DBManager().getDbReader(query);
            while (reader.Read())
            {
                client.setRg(reader.getString("RG"));
                client.setOrgaoRG(reader.getString("ORGAORG"));
                // Each advanced load calls ObterNumeroCliente, which also advances PROXNUMCADCLI.
                // Every such load therefore uses up one registration number, even when nothing is
                // saved.
                client.setCodigoFV(ObterNumeroCliente());
                client.setPontoReferencia(reader.getString("PONTOREFER"));
                client.setTelefoneCobranca(reader.getString("TELCOB"));
                client.setFax(reader.getString("FAXCLI"));
                client.setPredioProprio(reader.getString("PREDIOPROPRIO").equals("S"));
                client.setObservacaoCredito(reader.getString("OBSCREDITO"));
                client.setTelefone2(reader.getString("TELENT1"));
                client.setCaixaPostal(reader.getString("CAIXAPOSTAL"));
                // FORCACLIPJ and UTILIZAPEDCLINFE are read again from the advanced query and
                // overwrite the values taken from the base row.
                client.setForcaClientePJ(reader.getString("FORCACLIPJ").equals("S"));
                client.setUtilizaPedidoClienteNfe(reader.getString("UTILIZAPEDCLINFE").equals("S"));

                client.getEnderecoCobranca().setLogradouro(reader.getString("ENDERCOB"));
                client.getEnderecoCobranca().setNumero(reader.getString("NUMEROCOB"));
                client.getEnderecoCobranca().setBairro(reader.getString("BAIRROCOB"));
                client.getEnderecoCobranca().setComplemento(reader.getString("COMPLEMENTOCOB"));
                client.getEnderecoCobranca().setCidade(reader.getString("MUNICCOB"));
                client.getEnderecoCobranca().setUf(reader.getString("ESTCOB"));
                client.getEnderecoCobranca().setCep(reader.getString("CEPCOB"));

                // Bank, agency and checkout counts use nullable getters, so missing values stay
                // null instead of becoming 0.
                client.getInfBancarias1().setBanco(reader.getIntOrNull("NUMBANCO1"));
                client.getInfBancarias1().setAgencia(reader.getIntOrNull("NUMAGENCIA1"));
                client.getInfBancarias1().setContaCorrente(reader.getString("NUMCCORRENTE1"));

                client.getInfBancarias2().setBanco(reader.getIntOrNull("NUMBANCO2"));
                client.getInfBancarias2().setAgencia(reader.getIntOrNull("NUMAGENCIA2"));
                client.getInfBancarias2().setContaCorrente(reader.getString("NUMCCORRENTE2"));

                client.setCheckouts(reader.getIntOrNull("QTCHECKOUT"));
                client.setSite(reader.getString("SITE"));
                client.setObservacaoGerencial(reader.getString("OBSGERENCIAL"));

                // Contacts come from a pending device registration for this CNPJ when one exists,
                // otherwise from the contacts table, as ListarContatosCliente decides.
                client.setContatos(ListarContatosCliente(client.getCnpj(), codCliente, listaClientesCadastrados));
                client.setReferenciasComerciais(ListarRefComerciaisCliente(client, listaClientesCadastrados));
                // Marking the client 'A' matters to SalvarCliente, which binds :tipo only for
                // operation 'A'.
                if (listaClientesCadastrados){
                    client.setTipoOperacao("A");
                }
            }
            reader.close();
        }


        /* Obtêm o status do cliente principal*/

        if(client !=null){
            // The network block check runs for any loaded client, using the principal code even
            // when that code equals the client's own code.
            client.setStatusCodPrincipalRedeBloqueado(ObterStatusClienteRedeBloqueados(client.getCodigoPrincipal()));
        }

        // A client that is not its own principal takes the principal's block state from MXSCLIENT
        // and MXSCLIENTESBLOQUEADOS. A client that is its own principal reuses its own
        // CLIENTEBLOQUEADO flag without another query.
        if(client !=null && client.getCodigo() != client.getCodigoPrincipal()){
            client.setStatusCodPrincipalBloqueado(ObterStatusClientePrincipal(client.getCodigoPrincipal()));
        }else if(client !=null){
            client.setStatusCodPrincipalBloqueado(client.getStatus().isBloqueado());
        }

        return client;
    }

    /**
     * Fills the client's minimum-mix product list for one supplier. DTINI and DTFIM are bound to
     * the first and last day of the current month, and each Produto gets only a code and a
     * description.
     */
    public void CarregarMixMinimo(Cliente cliente, int codFornecedor)
    {
        List<Produto> produtos = new ArrayList<>();

        DateTime dataAtual = new DateTime();
        int ano = dataAtual.getYear();
        int mes = dataAtual.getMonthOfYear();

        Date dtIni = new LocalDate(ano, mes, 1).toDate();
        Date dtFim;

        // The last day is found as the day before the first of the next month, and December rolls
        // over to January of the next year. For month 2 this gives 28 or 29 February; for month 12
        // it gives 31 December.
        if (mes == 12) dtFim = new LocalDate(ano + 1, 1, 1).minusDays(1).toDate();
        else dtFim = new LocalDate(ano, mes + 1, 1).minusDays(1).toDate();


        // LIST_PROD_USA_DESC_ECOMM = 'S' replaces {VDESCRICAO} with the e-commerce name, falling
        // back to the regular description when that name is null. Otherwise the trimmed
        // description is used.
        Boolean usarDescricaoEcommerce =   selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,
                "LIST_PROD_USA_DESC_ECOMM", "N").equals("S");

        String querySQL;

        querySQL = SQLClientes.CarregarProdutosMixMinimo();

        String queryAuxiliar = querySQL;

        if(!usarDescricaoEcommerce){
            queryAuxiliar = querySQL.replace("{VDESCRICAO}", "trim(mxsprodut.descricao)");
        }else{
            queryAuxiliar = querySQL.replace("{VDESCRICAO}", "IFNULL(mxsprodut.nomeecommerce, mxsprodut.descricao)");
        }

        querySQL = queryAuxiliar;

        DataCommand query = DBManager().GetCommand();
        query.setCommandText(querySQL);
        // Parameters are bound after the placeholder has been replaced, so the command already
        // holds the final text.
        query.Parameters.add("codcli", DataParameter.DataType.NUMBER, cliente.getCodigo());
        query.Parameters.add("codfornec", DataParameter.DataType.NUMBER, codFornecedor);
        query.Parameters.add("DTINI", DataParameter.DataType.DATETIME, dtIni);
        query.Parameters.add("DTFIM", DataParameter.DataType.DATETIME, dtFim);

        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read())
        {
            Produto produto = new Produto();

            produto.setCodigo(reader.getInt("CODPROD"));
            produto.setDescricao(reader.getString("DESCRICAO"));

            produtos.add(produto);
        }
        reader.close();

        // The list is set even when it is empty, so a supplier with no mix clears any list loaded
        // earlier.
        cliente.setListaProdutosMix(produtos);
    }

    /**
     * Returns true when MXSCLIENT has BLOQUEIO 'S' for the code or, failing that, when any
     * MXSCLIENTESBLOQUEADOS row has the code. A code missing from MXSCLIENT falls through to the
     * second check.
     */
    public boolean ObterStatusClientePrincipal(int codCliente) {
        DataCommand query = DBManager().GetCommand();
        query.setCommandText("SELECT BLOQUEIO FROM MXSCLIENT WHERE CODCLI = :CODCLI");
        query.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCliente);
        DataReader reader = DBManager().getDbReader(query);

        boolean bloqueio = (reader.Read() ? reader.getString("BLOQUEIO").equals("S") : false);
        if (!bloqueio) {
            /* verifica se o cliente está bloqueado na tabela MXSCLIENTESBLOQUEADOS*/

            DataCommand queryClientesBloqueados = DBManager().GetCommand();
            queryClientesBloqueados.setCommandText("SELECT count(codcli) FROM MXSCLIENTESBLOQUEADOS WHERE CODCLI = :CODCLI");
            queryClientesBloqueados.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCliente);
            bloqueio = (queryClientesBloqueados.ExecuteScalarInteger() > 0);
        }
        // The first reader stays open until both checks are done and is closed only here.
        reader.close();

        return bloqueio;
    }

    /**
     * Scalar lookup of FANTASIA. CarregarCliente uses it for the principal client's name.
     */
    public String ObterNomeFantasiaClientePrincipal(int codCliente) {
        DataCommand query = DBManager().GetCommand();
        query.setCommandText("SELECT FANTASIA FROM MXSCLIENT WHERE CODCLI = :CODCLI");
        query.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCliente);
        String fantasia = query.ExecuteScalarString();

        return fantasia;
    }

    /**
     * Obtem os status do cliente principal se está como redebloqueado
     */
    public boolean ObterStatusClienteRedeBloqueados(int codcliprinc) {

        DataCommand queryClientesBloqueados = DBManager().GetCommand();
        queryClientesBloqueados.setCommandText("SELECT count(CODCLIPRINC) FROM MXSCLIENTESBLOQUEADOS WHERE CODCLIPRINC = :CODCLIPRINC");
        queryClientesBloqueados.Parameters.add(":CODCLIPRINC", DataParameter.DataType.NUMBER, codcliprinc);
        // True when at least one blocked-client row names codcliprinc as its principal.
        return (queryClientesBloqueados.ExecuteScalarInteger() > 0);

    }

    /**
     * Obtem o código do cliente bloqueado da rede do cliente principal
     */
    public String getClienteRedeBloqueado(int codcliprinc) {

        DataCommand queryClientesBloqueados = DBManager().GetCommand();
        Integer codcliRedeBloqueado = 0;
        String status = "";

        // Only the first row the query returns is read, so with several blocked clients in one
        // network, one code is returned. No row gives null and an empty string; otherwise the code
        // is returned as decimal text.
        queryClientesBloqueados.setCommandText("SELECT codcli FROM MXSCLIENTESBLOQUEADOS WHERE CODCLIPRINC = :CODCLIPRINC");
        queryClientesBloqueados.Parameters.add(":CODCLIPRINC", DataParameter.DataType.NUMBER, codcliprinc);

        DataReader reader = DBManager().getDbReader(queryClientesBloqueados);

        codcliRedeBloqueado = (reader.Read() ? reader.getInt("codcli") : null);
        reader.close();

        if (codcliRedeBloqueado != null) status = Integer.toString(codcliRedeBloqueado);

        return status;
    }

    public boolean ObterStatusClienteCadastro(String cnpj) {
        // Both sides are compared as digits only. The input loses every non-digit, and the column
        // loses '.', '/' and '-', so "1.234/5-6" becomes "123456".
        cnpj = cnpj.replaceAll("[^0-9]", "");

        DataCommand queryInserir = DBManager().GetCommand();
        // The newest registration by DATA decides. The method returns true only when its STATUS is
        // '0', the status SalvarCliente writes, and false when no registration exists.
        queryInserir.setCommandText("SELECT STATUS FROM MXSCADCLIENTES WHERE REPLACE(REPLACE(REPLACE(CGCENT, '.', ''), '/', ''), '-', '') = :CGCENT ORDER BY DATA DESC LIMIT 1");
        queryInserir.Parameters.add(":CGCENT", DataParameter.DataType.STRING, cnpj);
        DataReader reader = DBManager().getDbReader(queryInserir);

        boolean bloqueio = (reader.Read() ? reader.getString("STATUS").equals("0") : false);
        reader.close();

        return bloqueio;
    }

    /**
     * Returns the supplier-card credit limit, or 0 when the client has no row in
     * mxsclientecreddisp.
     */
    public float ObterLimiteParceiro(int codigoCliente) {

        DataCommand query = DBManager().GetCommand();
        float limiteCredito = 0;

        query.setCommandText("SELECT vllimitecredsuppli FROM mxsclientecreddisp WHERE CODCLI = :CODCLI");
        query.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codigoCliente);
        DataReader reader = DBManager().getDbReader(query);
        limiteCredito = (reader.Read() ? reader.getFloat("vllimitecredsuppli") : 0);
        reader.close();
        return limiteCredito;
    }

    /**
     * Loads dated sales values for the history chart. With FILTRAR_DADOS_RCA on, only history rows
     * of the logged-in user's RCA are included.
     */
    public List<ChartData> CarregarGraficoHistoricoVendas(int codcli){

        List<ChartData> list = new ArrayList<>();

        String querySQL = SQLClientes.CarregarGraficoHistoricoVendas();

        StringBuilder adtionalParam = new StringBuilder();

        DataCommand query = DBManager().GetCommand();
        query.setCommandText(querySQL);
        query.Parameters.add("codcli", DataParameter.DataType.NUMBER, codcli);

        OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;

        // Variáveis para filtrar por Rca
        boolean filtrarRca = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(origem,
                "FILTRAR_DADOS_RCA", false);

        if(filtrarRca){
            adtionalParam.append(" AND mxsclientcharthistvenda.codusur = :codusur");
            query.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        }


        // The command text is set twice. The second call, after {ADITIONALPARAM} is filled, is the
        // one that runs, and :codusur is already bound by then.
        querySQL = querySQL.replace("{ADITIONALPARAM}", adtionalParam.toString());
        query.setCommandText(querySQL);

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        DataReader reader = DBManager().getDbReader(query);

        while (reader.Read())
        {
            ChartData item = new ChartData();

            try {
                // DATA must be in yyyy-MM-dd form. A row that fails to parse is still added, with
                // its date unset and the stack trace printed.
                Date date = sdf.parse(reader.getString("DATA"));
                item.setDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            item.setValue(reader.getDouble("VALOR"));

            list.add(item);
        }

        reader.close();

        return list;
    }

    /**
     * Builds the client list from a template. Search filters go into {VADITIONALPARAMS}, the name
     * expression into {PARAMCLIENT}, the RCA filter into {PARAM} and the sort order into
     * {ORDERBY}. Each row becomes a light Cliente. tipoListCli 1 sorts by name and other values
     * sort by code, except that CEP search and route mode choose their own order.
     */
    public List<Cliente> ListarClientes(Cliente.Search pesquisa, int tipoListCli)
    {
        List<Cliente> listaClientes = new ArrayList<>();
        DataCommand query = DBManager().GetCommand();
        StringBuilder sbParamPesquisa = new StringBuilder();

        // HABILITA_PED_CLI_NAO_SINC is read for the user's id and passed to the query as the char
        // 'S' or 'N'.
        boolean permitePedidoClientesCadastradosOffline = selratia.android.BLL.Configuracoes.obterParametro("HABILITA_PED_CLI_NAO_SINC", String.valueOf(App.getUsuario().getId()), false, true);
        query.Parameters.add("PERMITEPEDCLINOVO", DataParameter.DataType.STRING,(permitePedidoClientesCadastradosOffline ? 'S' : 'N'));

        if (pesquisa != null)
        {
            if (pesquisa.getCodigo() != null )
            {
                // Code search is a text prefix match: code 12 becomes "12%" and matches 12, 120
                // and 1234.
                sbParamPesquisa.append(" AND MXSCLIENT.CODCLI like :CODCLI");
                query.Parameters.add("CODCLI", DataParameter.DataType.STRING, pesquisa.getCodigo() + "%");
            }
            if (pesquisa.getCliente() != null  && pesquisa.getCliente().length() > 0)
            {

                // Single quotes are removed because the search text is formatted straight into the
                // SQL instead of being bound.
                pesquisa.setCliente(pesquisa.getCliente().replace("'",""));

                String filtroQuery = null;

                // modo de pesquisa: 2 razão social, 4 fantasia, 8 cidade, 16 CNPJ/CPF, 32 bairro, 64 praça, 128 CEP
                if ((pesquisa.getModoPesquisa() & 2) == 2)
                {
                    // In these patterns %1$s is the upper-cased search text, %2$s is '%' when bit
                    // 1 of the mode is set and empty otherwise, and %% leaves a literal '%'. Mode
                    // 3 with "ana" gives LIKE '%ANA%', a contains match; mode 2 gives LIKE 'ANA%',
                    // a starts-with match. Bits are tested in the order 2, 4, 8, 16, 32, 64, 128,
                    // and the first set bit wins.
                    filtroQuery = "MXSCLIENT.CLIENTE"
                            + " LIKE '%2$s%1$s%%'";
                }
                else if ((pesquisa.getModoPesquisa() & 4) == 4)
                {
                    filtroQuery = "(IFNULL(MXSCLIENT.FANTASIA, MXSCLIENT.CLIENTE)"
                            + " LIKE '%2$s%1$s%%'"
                            + " OR MXSCLIENT.CLIENTE"
                            + " LIKE '%2$s%1$s%%'"
                            + ")";
                }
                else if ((pesquisa.getModoPesquisa() & 8) == 8)
                {
                    filtroQuery = "MXSCLIENT.MUNICENT"
                            + " LIKE '%2$s%1$s%%'";
                } else if ((pesquisa.getModoPesquisa() & 16)  == 16){
                    //remove pontos e barras no retorno do banco
                    filtroQuery = "replace(replace(replace(MXSCLIENT.CGCENT,'.',''),'-',''),'/','')"
                            + " LIKE '%2$s%1$s%%'";
                    // CNPJ/CPF search keeps only the digits, to match the column after dots,
                    // dashes and slashes are removed.
                    pesquisa.setCliente(pesquisa.getCliente().replaceAll("[^0-9]+", ""));
                }else if ((pesquisa.getModoPesquisa() & 32)  == 32){
                    filtroQuery = "IFNULL(MXSCLIENT.BAIRROENT, '')" +  " LIKE '%2$s%1$s%%'";

                }else if ((pesquisa.getModoPesquisa() & 64)  == 64){
                    // Square search compares an exact code through a bound parameter, so it is
                    // appended without String.format.
                    filtroQuery = "MXSCLIENT.CODPRACA = :CODPRACA";
                    query.Parameters.add(":CODPRACA", DataParameter.DataType.STRING, pesquisa.getCliente().toUpperCase());
                }else if ((pesquisa.getModoPesquisa() & 128)  == 128){
                    filtroQuery = "MXSCLIENT.CEPCOM  " +  " LIKE '%2$s%1$s%%'";
                }

                if ((pesquisa.getModoPesquisa() & 64)  == 64){
                    sbParamPesquisa.append(" AND "+ filtroQuery);
                }else
                    sbParamPesquisa.append(String.format(" AND "+ filtroQuery, pesquisa.getCliente().toUpperCase(), (pesquisa.getModoPesquisa() & 1) != 1 ? "" : "%"));
            }
            if (pesquisa.isSomenteComCoordenadas())
            {
                // The coordinate, definitive-block and CONDVENDA8 filters are added on top of
                // whichever text filter was chosen.
                sbParamPesquisa.append(" AND (MXSCLIENT.LATITUDE IS NOT NULL AND MXSCLIENT.LONGITUDE IS NOT NULL)");
            }
            if ( !pesquisa.isListarClientesBloqueioDefinitivo()) {
                    sbParamPesquisa.append(" AND IFNULL(MXSCLIENT.BLOQUEIODEFINITIVO, 'N') = 'N'");
            }
            if (pesquisa.isFiltrarClienteCondVenda8())
            {
                sbParamPesquisa.append(" AND MXSCLIENT.CONDVENDA8 = 'S' \n");
            }
        }

        String querySQL;

        // Route mode uses the route template. Both templates get :dtatual as yyyy-MM-dd, taken
        // from the App-supplied server calendar or the device clock according to
        // USAR_HORA_BANCO_NO_ROTEIRO.
        if (!pesquisa.isSomenteRoteiro()) {

            querySQL = SQLClientes.ListarClientes();

            boolean usarDataBanco = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "USAR_HORA_BANCO_NO_ROTEIRO", false);

            query.Parameters.add("dtatual", DataParameter.DataType.STRING, (usarDataBanco ? dataOracleEmString() : dataLocalEmString()));
        } else {
            querySQL = SQLClientes.ListarClientesRoteiro();

            boolean usarDataBanco = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "USAR_HORA_BANCO_NO_ROTEIRO", false);

            query.Parameters.add("dtatual", DataParameter.DataType.STRING, (usarDataBanco ? dataOracleEmString() : dataLocalEmString()));
        }

        // Obter parâmetro de filtro dos dados por RCA
        OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;

        boolean filtrarRca = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(origem,
                "FILTRAR_DADOS_RCA", false);
        if(filtrarRca){
            // With FILTRAR_DADOS_RCA on, order history rows are limited to the logged-in user's
            // RCA. With it off, the placeholder is simply removed.
            querySQL = querySQL.replace("{PARAM}", " and mxshistoricopedc.codusur = :codusur");

            query.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        }else{
            querySQL = querySQL.replace("{PARAM}", "");
        }



        Calendar calendar = Calendar.getInstance();
        Date dateNow = new Date();
        Date mesAnoSelecionado = new Date();
        DateFormat monthYandar = new SimpleDateFormat("yyyy-MM-dd");
        // The calendar is moved to the first and then the last day of the current month, and both
        // are bound as yyyy-MM-dd text. In a 30-day month they are days 01 and 30.
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
        Date firstDateOfMonth = calendar.getTime();
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        Date lastDateOfMonth = calendar.getTime();

        query.Parameters.add(":dtiniciomes", DataParameter.DataType.STRING, monthYandar.format(firstDateOfMonth));
        query.Parameters.add(":dtfimmes", DataParameter.DataType.STRING, monthYandar.format(lastDateOfMonth));


        boolean filtrarClienteConsumidorfinal = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(origem,
                "FILTRAR_CLIENTES_CONSUMIDOR_FINAL", false);

        if(filtrarClienteConsumidorfinal){
            // With FILTRAR_CLIENTES_CONSUMIDOR_FINAL on, codes 1, 2 and 3 are hidden when they are
            // marked as final consumers. Other final consumers stay in the list.
            sbParamPesquisa.append(" AND " +
                    "(mxsclient.codcli not in (select codcli from mxsclient where codcli in (1,2,3) AND mxsclient.consumidorfinal = 'S')) ");
        }

        if (pesquisa.isSomenteClientePositivado())
        {
            // Setting both positivado filters adds both conditions, which together match no row.
            sbParamPesquisa.append(" AND positivado = 'S' ");
        }

        if (pesquisa.isSomenteClienteNaoPositivado())
        {
            sbParamPesquisa.append(" AND positivado = 'N' ");
        }

        if (pesquisa.isCarregarPorFaixaSortimento() && pesquisa.getCodigoFaixaSort() != 0)
        {
            // The strip code is an int concatenated into the SQL, and a code of 0 adds no strip
            // filter.
            sbParamPesquisa.append(" AND mxsfaixasortcli.codfaixa = " + pesquisa.getCodigoFaixaSort());
        }

        // In mode 4 the displayed name is the fantasy name with the company name as fallback;
        // otherwise it is the company name. Both are trimmed, and tab characters are removed.
        querySQL = querySQL.replace("{VADITIONALPARAMS}", sbParamPesquisa.toString())
                .replace("{PARAMCLIENT}", (pesquisa.getModoPesquisa() & 4) == 4
                            ? "REPLACE("
                                + "TRIM(IFNULL(MXSCLIENT.FANTASIA, MXSCLIENT.CLIENTE))"
                                + ", '\t', '')" : "REPLACE("
                                + "TRIM(MXSCLIENT.CLIENTE)"
                                + ", '\t', '')");

        SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);

        if(!pesquisa.isSomenteRoteiro())
        {
            if ((pesquisa.getModoPesquisa() & 128)  == 128){
                // Clients with a check-in in progress come first in every ordering. CEP search
                // then sorts by commercial CEP, and route mode by visit start.
                querySQL = querySQL.replace("{ORDERBY}", "ORDER BY checkin_andamento DESC,MXSCLIENT.CEPCOM");
            }else if (tipoListCli == 1) {
                querySQL = querySQL.replace("{ORDERBY}", "ORDER BY checkin_andamento DESC,cliente");
            } else {
                querySQL = querySQL.replace("{ORDERBY}", "ORDER BY checkin_andamento DESC,codcli");
            }

        } else {
            querySQL = querySQL.replace("{ORDERBY}", "ORDER BY checkin_andamento DESC,dt_inicio");
        }

        // The list is capped at 500 rows unless the limitarListaClientes preference is false or
        // the search asks for all clients. The preference defaults to true.
        boolean limitarLista = sharedPref.getBoolean("limitarListaClientes",true) && !pesquisa.isListarTodosClientes();

        query.setCommandText(limitarLista ? querySQL + " LIMIT 500" : querySQL);

        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read())
        {
            Cliente item = new Cliente();
            item.setCodigo(reader.getInt("CODCLI"));
            item.setNome(reader.getString("CLIENTE"));
            item.setFantasia(reader.getString("FANTASIA"));
            item.setCnpj(reader.getString("CGCENT"));
            item.setBloqueado(reader.getString("BLOQUEIO").equals("S"));

            item.setPositivado(reader.getString("positivado").equals("S"));
            item.setDiasAtrasos(reader.getInt("diasatraso"));
            // Any positive number of days late marks the client as having overdue titles.
            item.setTitulosAtrasados(reader.getInt("diasatraso") > 0);
            item.setCorClasseVenda(reader.getString("corclassevenda"));
            item.setForcaClientePJ(reader.getString("forcaclipj").equals("S"));
            item.setUtilizaPedidoClienteNfe(reader.getString("utilizapedclinfe").equals("S"));
            item.setCodUsur1(reader.getInt("codusur1"));
            item.setCorFaixaSort(reader.getString("corfaixasort"));

            // In route mode 'atendido' is always read. In the full list it is read only for
            // clients on the current route, and the other clients keep the flag's default.
            if (pesquisa.isSomenteRoteiro()) {
                item.setAtendidoRoteiroAtual("S".equals(reader.getString("atendido")));

            } else {
                if ("S".equals(reader.getString("roteiroatual"))) {
                    item.setAtendidoRoteiroAtual("S".equals(reader.getString("atendido")));
                }
            }

            item.setPendenteEnvio(reader.getString("pendente").equals("S"));
            item.setPlanoPagamentoEspecial(reader.getString("plpagamentoespecial").equals("S"));

            // A malformed dtultcomp leaves the last purchase date null instead of failing the
            // whole list.
            try {
                item.setDtUltimaCompra(reader.getDateOrNull("dtultcomp"));
            }catch (ArrayIndexOutOfBoundsException ex){
                item.setDtUltimaCompra(null);
            }catch (NumberFormatException ex ){
                item.setDtUltimaCompra(null);
            }

            // The list query names its coordinate columns latde and longde. Validation is the same
            // as in CarregarCliente, but no collection date is stored.
            String latitude = reader.getStringOrNull("latde");
            String longitude = reader.getStringOrNull("longde");
            if(!Primitives.IsNullOrEmpty(latitude) && !Primitives.IsNullOrEmpty(longitude)){
                try{
                    double lat = Double.parseDouble(latitude.replace(",", "."));
                    double log = Double.parseDouble(longitude.replace(",", "."));
                    if((lat >= -90 && lat <= 90) && (log >= -180 && log <= 180)){
                        GeoLocation geoLocation = new GeoLocation();
                        geoLocation.setLatitude(lat);
                        geoLocation.setLongitude(log);
                        item.setGeolocalizacao(geoLocation);
                    }
                }catch (Exception ex){
                    Log.e("Clientes.DAL",ex.getMessage() != null ? ex.getMessage() : "ListarClientes");
                }
            }
            item.setRamoAtividade(new RamoAtividade());
            item.getRamoAtividade().setDescricao(reader.getString("RAMOATIVIDADE"));

            // Address fields are read only when the search asks for them. endereco_entrega goes
            // into the street field of the commercial address.
            if(pesquisa.isCarregarEndereco())
            {
                item.getEndereco().setLogradouro(reader.getString("endereco"));
                item.getEndereco().setNumero(reader.getString("numero"));
                item.getEndereco().setBairro(reader.getString("bairro"));
                item.getEndereco().setComplemento(reader.getString("complemento"));
                item.getEndereco().setCidade(reader.getString("cidade"));
                item.getEndereco().setUf(reader.getString("estado"));
                item.getEndereco().setCep(reader.getString("cep"));
                item.getEndereco().setPais(reader.getString("pais"));
                item.setTelefoneComercial(reader.getString("telefone"));
                item.getEnderecoComercial().setLogradouro(reader.getString("endereco_entrega"));
            }

            listaClientes.add(item);
        }
        reader.close();

        return listaClientes;
    }

    /**
     * Returns a Cliente with only a code and a name. When no row matches, an empty Cliente is
     * returned instead of null; with several rows, the last one read wins.
     */
    public Cliente CarregarClienteSimplificado(int codCliente)
    {
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.CarregarClienteSimplificado());
        query.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);

        Cliente client = new Cliente();
        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read())
        {
            client.setCodigo(reader.getInt("CODCLI"));
            client.setNome(reader.getString("CLIENTE"));
        }
        reader.close();

        return client;
    }

    /**
     * True when the today's-route query counts the client at least once for dataAtual and the
     * given service days.
     */
    public boolean isClienteDentroDoRoteiro(String dataAtual, int codigoCliente, String diasAtendimento){
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.isCodigoNaListaDeClientesDoRoteiroDeHoje());

        query.Parameters.add("dtatual", DataParameter.DataType.STRING, dataAtual);
        query.Parameters.add("codcli", DataParameter.DataType.NUMBER, codigoCliente);
        query.Parameters.add("diasatendimento", DataParameter.DataType.STRING, diasAtendimento);

        Integer result = query.ExecuteScalarInteger();

        return (result > 0);
    }

    /**
     * Same count test, over a week given as start and end texts.
     */
    public boolean isClienteDentroRoteiroSemanal(String dataInicioSemana, String dataFimSemana, int codigoCliente){
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.isCodigoNaListaDeClientesDoRoteiroSemanal());

        query.Parameters.add("dtiniciosemana", DataParameter.DataType.STRING, dataInicioSemana);
        query.Parameters.add("dtfimsemana", DataParameter.DataType.STRING, dataFimSemana);
        query.Parameters.add("codcli", DataParameter.DataType.NUMBER, codigoCliente);

        Integer result = query.ExecuteScalarInteger();

        return (result > 0);
    }

    public boolean VerificaClientePertenceRoteiro(int codigoCliente){
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.VerificaClientePertenceRoteiro());

        query.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codigoCliente);

        Integer result = query.ExecuteScalarInteger();

        return (result > 0);
    }

    /**
     * Lists the logged-in user's device registrations. CODIGO is the registration number, STATUS
     * the import result and CRITICA the import message.
     */
    public List<Cliente> ListarClientesCadastro()
    {
        List<Cliente> listaClientes = new ArrayList<>();
        DataCommand query = DBManager().GetCommand();

        query.setCommandText(SQLClientes.ListarClientesCadastro());
        query.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());

        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read())
        {
            Cliente item = new Cliente();
            item.setCodigoFV(reader.getInt("CODIGO"));
            item.setNome(reader.getString("CLIENTE"));
            item.setFantasia(reader.getString("FANTASIA"));
            item.setCnpj(reader.getString("CGCENT"));
            item.setRetornoImportacao(reader.getInt("STATUS"));
            item.setCriticaImportacao(reader.getString("CRITICA"));

            listaClientes.add(item);
        }
        reader.close();

        return listaClientes;
    }

    /**
     * codcliprinc is bound as :CODREDE and codcli as :codcli. Each item carries only code, name
     * and fantasy name.
     */
    public List<Cliente> ListarClientesRede(int codcliprinc, int codcli)
    {
        List<Cliente> listaClientes = new ArrayList<>();
        DataCommand query = DBManager().GetCommand();

        query.setCommandText(SQLClientes.ListarClientesRede());
        query.Parameters.add(":CODREDE", DataParameter.DataType.NUMBER, codcliprinc);
        query.Parameters.add(":codcli", DataParameter.DataType.NUMBER, codcli);

        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read())
        {
            Cliente item = new Cliente();
            item.setCodigo(reader.getInt("CODCLI"));
            item.setNome(reader.getString("CLIENTE"));
            item.setFantasia(reader.getString("FANTASIA"));

            listaClientes.add(item);
        }
        reader.close();

        return listaClientes;
    }

    /**
     * Returns the current PROXNUMCADCLI and then increments it, so a stored 7 returns 7 and leaves
     * 8. The read and the update are two separate statements with no transaction in this method.
     */
    public int ObterNumeroCliente()
    {
        int numero = 0;

        DataCommand query = DBManager().GetCommand();
        query.setCommandText("SELECT PROXNUMCADCLI FROM MXSCONFIGMOBILE");
        numero = query.ExecuteScalarInteger();

        query.setCommandText("UPDATE MXSCONFIGMOBILE SET PROXNUMCADCLI = PROXNUMCADCLI + 1");
        query.ExecuteNonQuery();

        return numero;
    }

    /**
     * Returns the coordinates of today's earliest agenda client by start time, where a rescheduled
     * start from MXSCOMPROMISSOSALT overrides the original. Returns null when no visit is
     * scheduled today.
     */
    public LatLng obterPrimeiroClienteLatLng(){
        LatLng latLng = null;
        DataCommand query = DBManager().GetCommand();
        query.setCommandText("select mxsclient.latitude,mxsclient.longitude from mxsclient inner join mxscompromissos on mxsclient.codcli=mxscompromissos.codcli " +
                " LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso " +
                "where strftime('%Y-%m-%d', IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)) = date('now') " +
                "order by IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)  LIMIT 1");
        DataReader reader = DBManager().getDbReader(query);

        while (reader.Read())
        {
            Double lat = reader.getDouble("latitude");
            Double lng = reader.getDouble("longitude");
            latLng = new LatLng(lat,lng);
        }
        reader.close();
        return latLng;
    }

    /**
     * Stores a client registration made on the device. Missing operation types default to 'A' on
     * the client and on each reference, and the whole Cliente is serialized to gzip-compressed
     * JSON. Then, in one transaction, earlier rows with the same CNPJ or registration number are
     * deleted, a new row with status 0 is inserted, and the blob is written into it. Any failure
     * rolls back and is rethrown as RuntimeException.
     */
    public void SalvarCliente(Cliente cliente)
    {
        try
        {
            if (cliente.getTipoOperacao() == null)
                cliente.setTipoOperacao("A");

            // garante o tipo de operação em cada referência comercial
            ArrayList<Cliente.ReferenciaCliente> listaReferenciaCliente = new ArrayList<>();
            for (Cliente.ReferenciaCliente referenciaCliente : cliente.getReferenciasComerciais()) {
                if (referenciaCliente.getTipoOperacao() == null) {
                    referenciaCliente.setTipoOperacao("A");
                }
                listaReferenciaCliente.add(referenciaCliente);
            }

            // se lista não estiver vazia, substitui as referências comerciais do cliente
            if (!listaReferenciaCliente.isEmpty()) {
                // An empty reference list is left as it was; otherwise it is replaced by a new
                // list holding the same objects.
                cliente.setReferenciasComerciais(listaReferenciaCliente);
            }

            // Serialization runs before the transaction begins, so the stored blob includes the
            // operation types set above.
            byte[] byteArray = JSONSerializationManager.SerializeAndGZipObject(cliente, null);

            DBManager().TransactionBegin();

            DataCommand query = DBManager().GetCommand();
            // Deleting by CNPJ or by registration number means that, after the insert, only the
            // new row remains for either key.
            query.setCommandText("DELETE FROM MXSCADCLIENTES WHERE (CGCENT = :CGCENT OR CODIGO =:CODIGOFV)");
            query.Parameters.add(":CGCENT", DataParameter.DataType.STRING, cliente.getCnpj());
            query.Parameters.add(":CODIGOFV", DataParameter.DataType.STRING, cliente.getCodigoFV());
            query.ExecuteNonQuery();

            query.Parameters.clear();
            query.setCommandText(SQLClientes.SalvarCliente());
            query.Parameters.add(":codigo", DataParameter.DataType.NUMBER, cliente.getCodigoFV());
            query.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
            query.Parameters.add(":cliente", DataParameter.DataType.STRING, cliente.getNome());
            query.Parameters.add(":fantasia", DataParameter.DataType.STRING, cliente.getFantasia());
            query.Parameters.add(":cgcent", DataParameter.DataType.STRING, cliente.getCnpj());
            query.Parameters.add(":critica", DataParameter.DataType.STRING, cliente.getCriticaImportacao());
            query.Parameters.add(":status", DataParameter.DataType.NUMBER, 0);
            query.Parameters.add(":data", DataParameter.DataType.DATETIME, new Date());
            // dadoscliente is inserted as the text "X" and then overwritten below with the blob,
            // through execSQL with bound Object arguments keyed by CGCENT.
            query.Parameters.add(":dadoscliente", DataParameter.DataType.STRING, "X");
            // :tipo is bound only for operation 'A'. Other operations run the insert without that
            // parameter.
            if ("A".equals(cliente.getTipoOperacao())) {
                query.Parameters.add(":tipo", DataParameter.DataType.STRING, cliente.getTipoOperacao());
            }
            query.ExecuteNonQuery();

            DBManager().GetConnection().execSQL(
                    "UPDATE mxscadclientes SET dadoscliente = ? WHERE CGCENT = ?", new Object[] { byteArray, cliente.getCnpj() });
            DBManager().TransactionCommit();
        }
        catch (Exception ex)
        {
            DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same save as SalvarCliente, plus SQLClientes.SalvarClienteLoc with the client code and
     * coordinates, all in one transaction. It deletes earlier registrations by CNPJ only and
     * leaves references untouched. getGeolocalizacao must be non-null; otherwise the exception
     * rolls the transaction back and is rethrown.
     */
    public void SalvarClienteLoc(Cliente cliente)
    {
        try
        {
            if (cliente.getTipoOperacao() == null)
                cliente.setTipoOperacao("A");

            byte[] byteArray = JSONSerializationManager.SerializeAndGZipObject(cliente, null);

            DBManager().TransactionBegin();

            //remove o cadastro anterior e insere coordenadas
            DataCommand query = DBManager().GetCommand();
            query.setCommandText("DELETE FROM MXSCADCLIENTES WHERE CGCENT = :CGCENT");
            query.Parameters.add(":CGCENT", DataParameter.DataType.STRING, cliente.getCnpj());
            query.ExecuteNonQuery();

            query.Parameters.clear();
            query.setCommandText(SQLClientes.SalvarClienteLoc());
            query.Parameters.add(":CODCLI", DataParameter.DataType.STRING, cliente.getCodigo());
            query.Parameters.add(":LATITUDE", DataParameter.DataType.NUMBER, cliente.getGeolocalizacao().getLatitude());
            query.Parameters.add(":LONGITUDE", DataParameter.DataType.NUMBER, cliente.getGeolocalizacao().getLongitude());
            query.ExecuteNonQuery();

            query.setCommandText(SQLClientes.SalvarCliente());
            query.Parameters.clear();
            query.Parameters.add(":codigo", DataParameter.DataType.NUMBER, cliente.getCodigoFV());
            query.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
            query.Parameters.add(":cliente", DataParameter.DataType.STRING, cliente.getNome());
            query.Parameters.add(":fantasia", DataParameter.DataType.STRING, cliente.getFantasia());
            query.Parameters.add(":cgcent", DataParameter.DataType.STRING, cliente.getCnpj());
            query.Parameters.add(":critica", DataParameter.DataType.STRING, cliente.getCriticaImportacao());
            query.Parameters.add(":status", DataParameter.DataType.NUMBER, 0);
            query.Parameters.add(":data", DataParameter.DataType.DATETIME, new Date());
            query.Parameters.add(":dadoscliente", DataParameter.DataType.STRING, "X");
            if ("A".equals(cliente.getTipoOperacao())) {
                query.Parameters.add(":tipo", DataParameter.DataType.STRING, cliente.getTipoOperacao());
            }
            query.ExecuteNonQuery();

            DBManager().GetConnection().execSQL("UPDATE mxscadclientes SET dadoscliente = ? WHERE CGCENT = ?", new Object[]{byteArray, cliente.getCnpj()});
            DBManager().TransactionCommit();
        }
        catch (Exception ex)
        {
            DBManager().TransactionRollback();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads the stored blob for registration number codigo and rebuilds the Cliente. flagEnvio
     * true accepts any status, and false accepts only status 0. With no blob an empty Cliente is
     * returned. A null charge is replaced by an empty Cobranca, and an IOException from
     * decompressing or parsing becomes a RuntimeException.
     */
    public Cliente CarregarClienteCadastro(int codigo, boolean flagEnvio)
    {
        Cliente clienteSaida = new Cliente();

        DataCommand query = DBManager().GetCommand();
        if (flagEnvio) query.setCommandText("SELECT dadoscliente FROM mxscadclientes where codigo = :codigo");
        else           query.setCommandText("SELECT dadoscliente FROM mxscadclientes where codigo = :codigo and status = 0");

        query.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigo);

        byte[] dados = query.ExecuteScalarByteArray();
        if (dados == null) return clienteSaida;

        try{
            Cliente clienteEntrada = JSONSerializationManager.DeserializeAndUnGZipObject(dados, Cliente.class);

            if(clienteEntrada.getCobranca() == null){
                clienteEntrada.setCobranca(new Cobranca());
            }


            clienteSaida = clienteEntrada;
        } catch (IOException ex){
            throw new RuntimeException(ex);
        }

        return clienteSaida;

    }

    /**
     * Same as the code overload but keyed by CNPJ text, which must match the stored CGCENT
     * exactly. It returns null, not an empty Cliente, when no blob exists.
     */
    public Cliente CarregarClienteCadastro(String cnpj, boolean flagEnvio)
    {
        Cliente clienteSaida = null;

        DataCommand query = DBManager().GetCommand();
        if (flagEnvio) query.setCommandText("SELECT dadoscliente FROM mxscadclientes where cgcent = :cgcent");
        else           query.setCommandText("SELECT dadoscliente FROM mxscadclientes where cgcent = :cgcent and status = 0");

        query.Parameters.add("cgcent", DataParameter.DataType.STRING, cnpj);

        byte[] dados = query.ExecuteScalarByteArray();
        if (dados == null) return clienteSaida;

        try{
            Cliente clienteEntrada = JSONSerializationManager.DeserializeAndUnGZipObject(dados, Cliente.class);

            if(clienteEntrada.getCobranca() == null){
                clienteEntrada.setCobranca(new Cobranca());
            }

            clienteSaida = clienteEntrada;
        } catch (IOException ex){
            throw new RuntimeException(ex);
        }

        return clienteSaida;

    }

    /**
     * Removes '.', '-' and '/' from both the input and the column, so "1.234/5-6" finds a row
     * stored as "1234/56". Only code, name, fantasy name and CNPJ are set, and the method returns
     * null when nothing matches.
     */
    public Cliente carregarCliente(String cpfCnpj)
    {

        DataCommand query = DBManager().GetCommand();
        cpfCnpj = cpfCnpj.replace(".","").replace("-","").replace("/","");
        query.setCommandText("SELECT * FROM mxsclient where "+"replace(replace(replace(cgcent, '.', ''), '-', ''), '/', '')"+"  = :cgcent");
        query.Parameters.add("cgcent", DataParameter.DataType.STRING, cpfCnpj);

        DataReader reader = DBManager().getDbReader(query);

        if (reader.Read()) {
            Cliente clienteEntrada = new Cliente();
            clienteEntrada.setCodigo(reader.getInt("CODCLI"));
            clienteEntrada.setNome(reader.getString("CLIENTE"));
            clienteEntrada.setFantasia(reader.getString("FANTASIA"));
            clienteEntrada.setCnpj(reader.getString("CGCENT"));
            reader.close();
            return clienteEntrada;
        }

        reader.close();

        return null;

    }

    /**
     * The value read is column 1, the registration status, even though it is stored in a variable
     * named codigo. Results: -1 when the CNPJ has no registration; the status itself when it is
     * not 0; -1 when the status is 0 and the CNPJ already exists in mxsclient; and 0 when the
     * status is 0 and it does not. Exceptions are reported through FireBaseHelper, and the value
     * reached so far is returned.
     */
    public int isClienteEnviado(String cnpj)
    {
        int codigo = -1;
        try {
            DataCommand query = DBManager().GetCommand();
            query.setCommandText("SELECT codigo, status FROM mxscadclientes where cgcent = :cgcent");
            query.Parameters.add("cgcent", DataParameter.DataType.STRING, cnpj);
            Cursor cur = query.ExecuteQuery();

            if (cur == null) return codigo;
            if (!cur.moveToFirst()) { cur.close(); return codigo; }

            codigo = cur.getInt(1);

            cur.close();

            if (codigo != 0) return codigo;

            query.setCommandText("SELECT codcli FROM mxsclient where cgcent = :cgcent");
            query.Parameters.add("cgcent", DataParameter.DataType.STRING, cnpj);
            cur = query.ExecuteQuery();

            if (cur == null) return codigo;
            if (!cur.moveToFirst()) { cur.close(); return codigo; }

            // cliente já existe em mxsclient
            codigo = -1;

            cur.close();

        } catch (Exception ex){
            FireBaseHelper.report(ex);
        }

        return codigo;
    }

    public String ObterEmailCliente(int codcli)
    {
        //EMAIL
        DataCommand query = DBManager().GetCommand();
        // Returns the EMAIL column for the client code, which is bound here as text.
        query.setCommandText("SELECT EMAIL FROM MXSCLIENT WHERE CODCLI = :CODCLI");
        query.Parameters.add("CODCLI", DataParameter.DataType.STRING, codcli);
        String email = query.ExecuteScalarString();

        return email;
    }

    /**
     * Replaces the client's Credito and fills it from the credit query, and flagClienteBroker
     * selects the broker template. With PorRede, the query matches rows whose principal code (or
     * own code, when the principal is null) equals the client's principal code. Otherwise it
     * matches the client's own code. With several rows the last one wins; with none, the new
     * Credito keeps its defaults.
     */
    public void CarregarLimiteCreditoCliente(Cliente cliente, Boolean PorRede, Double vlPorc, boolean flagClienteBroker)
    {
        String query2 = "";
        DataCommand query = DBManager().GetCommand();
        if(flagClienteBroker){
            query2 = SQLClientes.CarregarLimiteCreditoClienteBroker();
        }else{
            query2 = SQLClientes.CarregarLimiteCreditoCliente();
        }

        if (PorRede)
        {
            query.setCommandText(query2.replace("{ADITIONALPARAMS}", " AND CAST(IFNULL (mxsclient.codcliprinc, mxsclient.codcli) AS NUMBER) = :codcliprinc"));
            query.Parameters.add(":codcliprinc", DataParameter.DataType.NUMBER, cliente.getCodigoPrincipal());
        }
        else
        {
            query.setCommandText(query2.replace("{ADITIONALPARAMS}", " AND CAST(mxsclient.codcli AS NUMBER) = :codcli"));
            query.Parameters.add(":codcli", DataParameter.DataType.NUMBER, cliente.getCodigo());
        }

        query.Parameters.add(":vlporc", DataParameter.DataType.NUMBER, vlPorc);

        cliente.setCredito(new Credito());
        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read())
        {
            cliente.getCredito().setLimite(reader.getDouble("VALORLIMITECADASTRADO"));
            cliente.getCredito().setEmAberto(reader.getDouble("VALORABERTO"));
            cliente.getCredito().setDisponivel(reader.getDouble("VALORDISPONIVEL"));
            cliente.getCredito().setConcedidos(reader.getDouble("VALORCREDITO"));
            cliente.getCredito().setDtvenclimcred(reader.getDateOrNull("dtvenclimcred"));

        }
        reader.close();
    }

    /**
     * A pending registration (status 0) for the CNPJ takes precedence, and its stored contacts are
     * returned unchanged. Otherwise contacts are read from the table and marked 'A' when
     * alteraCliente is true, or 'I' when it is false.
     */
    public List<Cliente.ContatoCliente> ListarContatosCliente(String cnpj, int codigoCliente, boolean alteraCliente)
    {
        Cliente cliente = CarregarClienteCadastro(cnpj, false);
        if (cliente != null)
        {
            return cliente.getContatos();
        }

        // This Cliente is created only because ContatoCliente is an inner class and needs an outer
        // instance.
        cliente = new Cliente();
        List<Cliente.ContatoCliente> contatoCliente = new ArrayList<>();
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.ListarContatosCliente());
        query.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codigoCliente);

        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read())
        {
            Cliente.ContatoCliente item = cliente.new ContatoCliente();
            item.setCodigo(reader.getInt("CODCONTATO"));
            item.setCelular(reader.getString("CELULAR"));
            item.setCnpj(reader.getString("CGCCPF"));
            item.setDataNascimento(reader.getDateOrNull("DTNASCIMENTO"));
            item.setEmail(reader.getString("EMAIL"));
            item.setNome(reader.getString("NOMECONTATO"));
            item.setTelefone(reader.getString("TELEFONE"));
            item.setTipo(reader.getString("TIPOCONTATO"));
            item.setCargo(reader.getString("CARGO"));

            // Define o tipo de operação do contato
            if (alteraCliente) {
                item.setTipoOperacao("A");
            }else {
                item.setTipoOperacao("I");
            }

            // Atributos adicionais do contato
            item.setHobbie(reader.getString("HOBBIE"));
            item.setTime(reader.getString("TIME"));
            item.setNomeConjuge(reader.getString("NOMECONJUGE"));
            item.setObservacao(reader.getString("OBS"));
            item.setDataNascimentoConjuge(reader.getDateOrNull("DTNASCCONJUGE"));

            contatoCliente.add(item);
        }

        reader.close();

        return contatoCliente;
    }

    /**
     * Reads the client's commercial references, giving each the client's CNPJ and, when
     * alteraCliente is true, operation 'A'. Otherwise the operation stays unset, and SalvarCliente
     * later fills it with 'A'.
     */
    public List<Cliente.ReferenciaCliente> ListarRefComerciaisCliente(Cliente cliente, boolean alteraCliente){
        List<Cliente.ReferenciaCliente> referenciaClientes = new ArrayList<>();
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.ListarReferenciasComerciaisCliente());

        // A null cliente binds code 0.
        query.Parameters.add(":codcli", DataParameter.DataType.NUMBER, (cliente!=null?cliente.getCodigo():0));

        DataReader reader = DBManager().getDbReader(query);

        while (reader.Read()){
            Cliente.ReferenciaCliente item = cliente.new ReferenciaCliente();

            item.setCNPJ(cliente.getCnpj());
            item.setSequencia(reader.getInt("NUMSEQREFER"));
            item.setEmpresa(reader.getString("EMPREFER"));
            item.setTelefone(reader.getString("TELREFER"));
            item.setContato(reader.getString("CONTATOREFER"));
            if (alteraCliente) {
                item.setTipoOperacao("A");
            }

            referenciaClientes.add(item);
        }

        reader.close();

        return referenciaClientes;
    }

    /**
     * Returns true when the route coordinate-check query returns no rows, and false as soon as it
     * returns any row.
     */
    public boolean TodosRoteiroPossuemCoordenadas(){
        boolean temCoordenadasNula;
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.verificaTodosPossuemCoordRoteiro());
        DataReader reader = DBManager().getDbReader(query);

        temCoordenadasNula = reader.getCount() > 0;

        reader.close();

        return !temCoordenadasNula;
    }

    /**
     * Runs the query built from idCliente and computes each row's distance in Java, keeping codcli
     * mapped to its distance when the distance is within range. range must use the same unit as
     * UtilFuncoes.calculaDistanciaEmMetros. With range 500, a distance of 320 is kept and 812 is
     * dropped. A code repeated in the rows keeps its last distance.
     */
    public HashMap<Integer, Double> ListarClientesProximos(double lat, double lng, double range, List<Integer> idCliente) {
        String querySQL = SQLClientes.clientesProximos(idCliente);

        DataCommand query = DBManager().GetCommand();
        query.setCommandText(querySQL);
        DataReader reader = DBManager().getDbReader(query);

        HashMap<Integer,Double> listId = new HashMap<>();

        while (reader.Read()){
            //filtra pela distância em metros até o ponto informado
            double distancia = UtilFuncoes
                    .calculaDistanciaEmMetros(lat,lng,reader.getDouble("latitude"),reader.getDouble("longitude"));

            if(distancia <= range)
                listId.put(reader.getInt("codcli"),distancia);
        }

        reader.close();
        return listId;
    }

    /**
     * Deletes a device registration by its number, outside any transaction.
     */
    public void ExcluirClienteCadastro(int codigo)
    {
        DataCommand query = DBManager().GetCommand();
        query.setCommandText("DELETE FROM MXSCADCLIENTES WHERE CODIGO = :CODIGO");
        query.Parameters.add("codigo", DataParameter.DataType.NUMBER, codigo);
        query.ExecuteNonQuery();
    }

    /**
     * Creates an ad-hoc agenda entry for the client. The code is the highest CODCOMPROMISSO plus 1
     * (1 for an empty table), and the visit runs 15 minutes from now. GERADO_AVULSO is 1, which
     * ProximoClienteRota and ProximoClienteRotaSemanal exclude when
     * VALIDAR_CHECKIN_SEQ_VISITA_AVULSA is off.
     */
    public void GerarVisitaAvulsa(Cliente cliente){
        int identificadorCompromisso = 0;

        DataCommand query = DBManager().GetCommand();

        query.setCommandText("SELECT (IFNULL(MAX(CODCOMPROMISSO),0) + 1) FROM MXSCOMPROMISSOS");
        DataReader reader = DBManager().getDbReader(query);
        if (reader.Read()) identificadorCompromisso = reader.getInt(0);
        reader.close();

        DateTime dataInicio = DateTime.now();
        DateTime dataFim = dataInicio.plusMinutes(15);

        DataCommand query2 = DBManager().GetCommand();
        query2.setCommandText(SQLClientes.SalvarVisitaAvulsa());
        query2.Parameters.add("CODCOMPROMISSO", DataParameter.DataType.NUMBER, identificadorCompromisso);
        query2.Parameters.add("CODUSUARIO",  DataParameter.DataType.NUMBER, App.getUsuario().getId());
        query2.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, cliente.getCodigo());
        query2.Parameters.add("DTINICIO", DataParameter.DataType.DATETIME, dataInicio.toDate());
        query2.Parameters.add("DTTERMINO", DataParameter.DataType.DATETIME, dataFim.toDate());
        query2.Parameters.add("DESCRICAO", DataParameter.DataType.STRING, String.format("Cliente no. %s", cliente.getCodigo()));
        query2.Parameters.add("ASSUNTO", DataParameter.DataType.STRING, cliente.getNome());
        // The observations hold the address as street, number, district, city - state. A null part
        // is printed as "null" by String.format.
        query2.Parameters.add("OBSERVACOES", DataParameter.DataType.STRING, String.format("Endereco: %s,%s,%s,%s - %s",
                cliente.getEndereco().getLogradouro(),
                cliente.getEndereco().getNumero(),
                cliente.getEndereco().getBairro(),
                cliente.getEndereco().getCidade(),
                cliente.getEndereco().getUf()));
        query2.Parameters.add("GERADO_AVULSO",  DataParameter.DataType.NUMBER, new Integer(1));
        query2.ExecuteNonQuery();
    }

    /**
     * Returns the code, " - " and the CLIENTE value, for example "15 - " followed by the name.
     * When the code has no row, the code alone is returned, such as "15".
     */
    public String getInfoBasicaCliente(int codCliente) {
        String informacoesBasicaCliente = "";

        DataCommand query = DBManager().GetCommand();
        query.setCommandText("SELECT CLIENTE FROM MXSCLIENT WHERE CODCLI = :CODCLI");
        query.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);

        DataReader reader = DBManager().getDbReader(query);
        informacoesBasicaCliente = codCliente + " - %s";
        if (reader.Read()) {
            informacoesBasicaCliente = String.format(informacoesBasicaCliente, reader.getString(0));

        } else {
            informacoesBasicaCliente = String.valueOf(codCliente);
        }
        reader.close();

        return informacoesBasicaCliente;
    }

    /**
     * Returns the client's delivery addresses, with an optional leading "[NENHUM]" choice whose
     * code is 0.
     */
    public List<Cliente.EnderecoEntrega> CarregarEnderecosEntrega(int codcli, boolean adicionarOpcaoNenhum){

        List<Cliente.EnderecoEntrega> enderecos = new ArrayList<>();
        Cliente.EnderecoEntrega enderecoEntrega;

        if (adicionarOpcaoNenhum){
            enderecoEntrega = new Cliente().new EnderecoEntrega();
            enderecoEntrega.setCodigo(0);
            enderecoEntrega.setEndereco("[NENHUM]");
            enderecos.add(enderecoEntrega);
        }

        DataCommand query = DBManager().GetCommand();
        query.setCommandText("SELECT * FROM MXSCLIENTENDENT WHERE CODCLI = :CODCLI");
        query.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codcli);

        DataReader reader = DBManager().getDbReader(query);

        while ( reader.Read() ) {
            enderecoEntrega = new Cliente().new EnderecoEntrega();

            enderecoEntrega.setCodigo(reader.getInt("CODENDENTCLI"));
            enderecoEntrega.setCodCliente(reader.getInt("CODCLI"));
            enderecoEntrega.setCodBairro(reader.getInt("CODBAIRROENT"));
            enderecoEntrega.setCep(reader.getString("CEPENT"));
            enderecoEntrega.setBairro(reader.getString("BAIRROENT"));
            enderecoEntrega.setMunicipio(reader.getString("MUNICENT"));
            enderecoEntrega.setEstado(reader.getString("ESTENT"));
            enderecoEntrega.setEndereco(reader.getString("ENDERENT"));
            enderecoEntrega.setComplemento(reader.getString("COMPLEMENTOENT"));
            // Next, the number is read by position 11 of SELECT *, so it depends on the column
            // order of MXSCLIENTENDENT, and reordering the table's columns changes what is read.
            enderecoEntrega.setCodPraca(reader.getInt("CODPRACAENT"));
            // número lido pela posição da coluna
            enderecoEntrega.setNumeroent(reader.getString(11));
            // If reading NUMREGIAO throws for any reason, the region is set to 0.
            try {
                enderecoEntrega.setNumRegiao(reader.getInt("NUMREGIAO"));
            }catch (Exception ex){
                enderecoEntrega.setNumRegiao(0);
            }

            // A nickname that is present is stored with a " - " prefix, so "LOJA 2" becomes " -
            // LOJA 2". A null nickname gives an empty string.
            enderecoEntrega.setApelidounidade(reader.getStringOrNull("APELIDOUNIDADE") != null ? " - " + reader.getStringOrNull("APELIDOUNIDADE") : "");
            enderecos.add(enderecoEntrega);
        }

        reader.close();

        return enderecos;
    }

    /**
     * Returns the five observation columns in order. With no row, all five entries stay null.
     */
    public String[] CarregarObservacoes(int codcli) {

        String[] observacoes = new String[5];

        DataCommand query = DBManager().GetCommand();
        query.setCommandText("SELECT OBS, OBS2, OBS3, OBS4, OBS5 FROM MXSCLIENT WHERE CODCLI = :CODCLI");
        query.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codcli);
        DataReader reader = DBManager().getDbReader(query);

        if(reader.Read()){
            observacoes[0] = reader.getString("OBS");
            observacoes[1] = reader.getString("OBS2");
            observacoes[2] = reader.getString("OBS3");
            observacoes[3] = reader.getString("OBS4");
            observacoes[4] = reader.getString("OBS5");
        }

        reader.close();

        return observacoes;
    }

    /**
     * Counts every MXSCLIENT row; the scalar is fetched as text and parsed to an int.
     */
    public int getTotalClientes(){

        DataCommand query = DBManager().GetCommand();
        query.setCommandText("SELECT COUNT(*) FROM MXSCLIENT");
        String total = query.ExecuteScalarString();

        return Integer.parseInt(total);
    }

    /**
     * Today's date as yyyy-MM-dd from the calendar that App.getCalendarDoOracle supplies instead
     * of the device clock; the time of day is dropped.
     */
    public final String dataOracleEmString() {
        //Pegando a data/hora do servidor Oracle
        Calendar calendario = App.getCalendarDoOracle();
        Date horaAtual = calendario.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dataHoraStr = sdf.format(horaAtual);

        return dataHoraStr;
    }

    /**
     * Today's date as yyyy-MM-dd from the device clock in the device time zone, the same format as
     * the server variant.
     */
    public final String dataLocalEmString() {
        //Pegando a data/hora do dispositivo
        Calendar calendario = Calendar.getInstance();
        Date horaAtual = calendario.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dataHoraStr = sdf.format(horaAtual);

        return dataHoraStr;
    }

    /**
     * Lists the user's upcoming visit dates for the client, formatted with App.dtFormatMediumNone.
     * When there are none, the list holds a single message saying no visits are scheduled.
     */
    public List<String> CarregarProximasVisitas(int codcli) {
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(SQLClientes.CarregarProximasVisitas());
        query.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        query.Parameters.add("codcli", DataParameter.DataType.NUMBER, codcli);

        List<String> dadosTela = new ArrayList<>();

        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read()) {
            dadosTela.add(new String( App.dtFormatMediumNone.format( reader.getDateOrNull("DTINICIO"))));
        }

        if (dadosTela.size() == 0) {
            dadosTela.add(new String("Não existem visitas agendadas"));
        }

        reader.close();

        return dadosTela;
    }

    /**
     * Finds the next client on today's route from the simplified template. When
     * VALIDAR_CHECKIN_SEQ_VISITA_AVULSA is off, entries created by GerarVisitaAvulsa are excluded;
     * when it is on (the default), the placeholder is removed. The last row read wins, and the
     * method returns null when there are none.
     */
    public Cliente ProximoClienteRota()
    {
        DataCommand query = DBManager().GetCommand();

        query.setCommandText(SQLClientes
                .CarregarProximoClienteRotaSimplificado()
                .replace("{BLOQUEAR_GERADOAVULSO}",
                      (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean( OrigemConfiguracoes.SelraTia, "VALIDAR_CHECKIN_SEQ_VISITA_AVULSA", true)
                       ?"":"AND c.gerado_avulso is null")));

        Cliente clienteResult = null;

        DataReader reader = DBManager().getDbReader(query);

        while (reader.Read())
        {
            clienteResult = new Cliente();
            clienteResult.setCodigo(reader.getInt("CODCLI"));
            clienteResult.setNome(reader.getString("CLIENTE"));
        }
        reader.close();

        return clienteResult;
    }

    /**
     * Weekly version of the same lookup, with the week start passed as :dtinicio text.
     */
    public Cliente ProximoClienteRotaSemanal(String dataInicioAtual){
        DataCommand query = DBManager().GetCommand();

        query.setCommandText(SQLClientes
                .CarregarProximoClienteRotaSemanal()
                .replace("{BLOQUEAR_GERADOAVULSO}",
                        (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean( OrigemConfiguracoes.SelraTia, "VALIDAR_CHECKIN_SEQ_VISITA_AVULSA", true)
                                ?"":"AND c.gerado_avulso is null")));

        query.Parameters.add(":dtinicio", DataParameter.DataType.STRING, dataInicioAtual);

        Cliente clienteResult = null;

        DataReader reader = DBManager().getDbReader(query);

        while (reader.Read())
            {
                clienteResult = new Cliente();
                clienteResult.setCodigo(reader.getInt("CODCLI"));
                clienteResult.setNome(reader.getString("CLIENTE"));
            }
        reader.close();

        return clienteResult;
    }

    /**
     * Counts today's agenda entries whose client exists in mxsclient, with a rescheduled start
     * overriding the original, and returns true when there is any.
     */
    public boolean verificaExistenciaClientesRoteiroAtual(){
        String querySQL = "select count(*) from \n" +
                "  (select mxscompromissos.codcli as codcli from mxscompromissos \n" +
                "  inner join mxsclient on mxscompromissos.codcli = mxsclient.codcli \n" +
                "  LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso \n" +
                "where date(IFNULL(MXSCOMPROMISSOSALT.dtinicio, mxscompromissos.dtinicio)) = date('now'))";

        DataCommand query = DBManager().GetCommand();
        query.setCommandText(querySQL);
        int numOfClients = query.ExecuteScalarInteger().intValue();

        return numOfClients > 0 ;
    }

    /**
     * Returns the CONTATO values of every required-contact row whose VALOR is 'S'.
     */
    public List<String> getContatosObrigatorios(){

        DataCommand query = DBManager().GetCommand();
        query.setCommandText("SELECT CONTATO as contato, " +
                "DESCRICAO as descricao, " +
                "VALOR as valor " +
                "FROM MXSCONTATOSOBRIGATORIOS " +
                "WHERE VALOR = 'S' ");

        List<String> contatos = new ArrayList<>();

        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read()) {
            contatos.add(new String(reader.getString("CONTATO")));
        }

        reader.close();

        return contatos;
    }

    /**
     * Builds the client list for the positivation screen from SQLPositivacao's template. It uses
     * the same search modes as ListarClientes plus a free-text filter, with no RCA, route or
     * positivado filters and no row cap. Each item carries only a code and a name.
     */
    public List<ClientesProdutosFornecedor> ListarClientesPositivacao(Cliente.Search pesquisa, final int tipoListCli, String strPesquisaCliente){

        List<ClientesProdutosFornecedor> listaClientes = new ArrayList<>();
        DataCommand query = DBManager().GetCommand();
        StringBuilder sbParamPesquisa = new StringBuilder();

        boolean permitePedidoClientesCadastradosOffline = selratia.android.BLL.Configuracoes.obterParametro("HABILITA_PED_CLI_NAO_SINC", String.valueOf(App.getUsuario().getId()), false, true);
        query.Parameters.add("PERMITEPEDCLINOVO", DataParameter.DataType.STRING,(permitePedidoClientesCadastradosOffline ? 'S' : 'N'));

        if (pesquisa != null)
        {
            if (pesquisa.getCodigo() != null )
            {
                sbParamPesquisa.append(" AND MXSCLIENT.CODCLI like :CODCLI");
                query.Parameters.add("CODCLI", DataParameter.DataType.STRING, pesquisa.getCodigo() + "%");
            }
            if (pesquisa.getCliente() != null  && pesquisa.getCliente().length() > 0)
            {

                pesquisa.setCliente(pesquisa.getCliente().replace("'",""));

                String filtroQuery = null;

                // modo de pesquisa: 2 razão social, 4 fantasia, 8 cidade, 16 CNPJ/CPF, 32 bairro, 64 praça, 128 CEP
                if ((pesquisa.getModoPesquisa() & 2) == 2)
                {
                    filtroQuery = "TRIM(MXSCLIENT.CLIENTE) CLIENTE"
                            + " LIKE '%2$s%1$s%%'";
                }
                else if ((pesquisa.getModoPesquisa() & 4) == 4)
                {
                    filtroQuery = "(IFNULL(TRIM(MXSCLIENT.FANTASIA), TRIM(MXSCLIENT.CLIENTE))"
                            + " LIKE '%2$s%1$s%%'"
                            + " OR MXSCLIENT.CLIENTE"
                            + " LIKE '%2$s%1$s%%'"
                            + ")";
                }
                else if ((pesquisa.getModoPesquisa() & 8) == 8)
                {
                    filtroQuery = "MXSCLIENT.MUNICENT"
                            + " LIKE '%2$s%1$s%%'";
                } else if ((pesquisa.getModoPesquisa() & 16)  == 16){
                    //remove pontos e barras no retorno do banco
                    filtroQuery = "replace(replace(replace(MXSCLIENT.CGCENT,'.',''),'-',''),'/','')"
                            + " LIKE '%2$s%1$s%%'";
                    pesquisa.setCliente(pesquisa.getCliente().replaceAll("[^0-9]+", ""));
                }else if ((pesquisa.getModoPesquisa() & 32)  == 32){
                    filtroQuery = "IFNULL(MXSCLIENT.BAIRROENT, '')" +  " LIKE '%2$s%1$s%%'";

                }else if ((pesquisa.getModoPesquisa() & 64)  == 64){
                    filtroQuery = "MXSCLIENT.CODPRACA = :CODPRACA";
                    query.Parameters.add(":CODPRACA", DataParameter.DataType.STRING, pesquisa.getCliente().toUpperCase());
                }else if ((pesquisa.getModoPesquisa() & 128)  == 128){
                    filtroQuery = "MXSCLIENT.CEPCOM  " +  " LIKE '%2$s%1$s%%'";
                }

                if ((pesquisa.getModoPesquisa() & 64)  == 64){
                    sbParamPesquisa.append(" AND "+ filtroQuery);
                }else
                    sbParamPesquisa.append(String.format(" AND "+ filtroQuery, pesquisa.getCliente().toUpperCase(), (pesquisa.getModoPesquisa() & 1) != 1 ? "" : "%"));
            }
            if (pesquisa.isSomenteComCoordenadas())
            {
                sbParamPesquisa.append(" AND (MXSCLIENT.LATITUDE IS NOT NULL AND MXSCLIENT.LONGITUDE IS NOT NULL)");
            }
            if ( !pesquisa.isListarClientesBloqueioDefinitivo()) {
                sbParamPesquisa.append(" AND IFNULL(MXSCLIENT.BLOQUEIODEFINITIVO, 'N') = 'N'");
            }
        }

        String querySQL;

        querySQL = SQLPositivacao.ListarClientesPositivacao();

        boolean usarDataBanco = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(
                OrigemConfiguracoes.SelraTia,
                "USAR_HORA_BANCO_NO_ROTEIRO", false);


        query.Parameters.add("dtatual", DataParameter.DataType.STRING, (usarDataBanco ? dataOracleEmString() : dataLocalEmString()));

        OrigemConfiguracoes origem = OrigemConfiguracoes.SelraTia;

        boolean filtrarClienteConsumidorfinal = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(origem,
                "FILTRAR_CLIENTES_CONSUMIDOR_FINAL", false);

        if(filtrarClienteConsumidorfinal){
            sbParamPesquisa.append(" AND " +
                    "(mxsclient.codcli not in (select codcli from mxsclient where codcli in (1,2,3) AND mxsclient.consumidorfinal = 'S')) ");
        }

        // In mode 4 the name expression is the trimmed fantasy name with the trimmed company name
        // as fallback; otherwise it is the company name as stored, with no tab removal.
        querySQL = querySQL.replace("{VADITIONALPARAMS}", sbParamPesquisa.toString())
                .replace("{PARAMCLIENT}", (pesquisa.getModoPesquisa() & 4) == 4
                        ? "IFNULL(TRIM(MXSCLIENT.FANTASIA), TRIM(MXSCLIENT.CLIENTE))"
                        : "MXSCLIENT.CLIENTE");


        SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);

        if(!pesquisa.isSomenteRoteiro())
        {
            // With bit 128 the CEP order fills {ORDERBY} first. The if that follows still runs but
            // finds no placeholder left, so the CEP order stands.
            if ((pesquisa.getModoPesquisa() & 128)  == 128){
                querySQL = querySQL.replace("{ORDERBY}", "ORDER BY MXSCLIENT.CEPCOM");
            }if (tipoListCli == 1) {
                querySQL = querySQL.replace("{ORDERBY}", "ORDER BY cliente");
            } else {
                querySQL = querySQL.replace("{ORDERBY}", "ORDER BY codcli");
            }

        } else {
            querySQL = querySQL.replace("{ORDERBY}", "ORDER BY dt_inicio");
        }

        // Filtro livre por código ou nome do cliente
        if(strPesquisaCliente.isEmpty()){
            // strPesquisaCliente must not be null. Its quotes are doubled before it goes into the
            // SQL, and a row matches when its code starts with the text or its name contains it.
            // So "12" finds code 1234 and any name containing "12".
            querySQL = querySQL.replace("{FILTRO_PESQUISA}", "");
        }else{
            String filtro = strPesquisaCliente.replace("'", "''");
            querySQL = querySQL.replace("{FILTRO_PESQUISA}", "AND (mxsclient.codcli like '"+filtro+"%' or mxsclient.cliente like '%"+filtro+"%' )");
        }

        query.setCommandText(querySQL);

        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read())
        {
            ClientesProdutosFornecedor item = new ClientesProdutosFornecedor();

            item.setNome(reader.getString("CLIENTE"));
            item.setCodigo(reader.getInt("CODCLI"));

            listaClientes.add(item);
        }
        reader.close();

        return listaClientes;
    }

    /**
     * Checks whether the scheduled visit of App's current client falls today. Both dates are
     * formatted as dd/MM/yyyy and compared as text, so only the day counts. Only the first agenda
     * row is checked, and no row gives false.
     */
    public boolean ObterDataRoteiro() {
        DataCommand query = DBManager().GetCommand();
        query.setCommandText("select IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio) as dataroteiro " +
                " from mxscompromissos " +
                " LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso " +
                "where mxscompromissos.codcli = :codcli");
        query.Parameters.add(":codcli", DataParameter.DataType.NUMBER, App.getCliente().getCodigo());
        DataReader reader = DBManager().getDbReader(query);

        boolean dataVisitaCorreta = false;
        if (reader.Read()) {
            reader.getDate("dataroteiro");
            Date dataroteiro = reader.getDate("dataroteiro");
            Date dataatual = LocalDate.now().toDate();
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            int comparaData = (dateFormat.format(dataroteiro)).compareTo(dateFormat.format(dataatual));
            dataVisitaCorreta = (comparaData == 0);
        }
        reader.close();

        return dataVisitaCorreta;
    }

    /**
     * Returns the client codes on the route between the two date texts, in query order, keeping
     * duplicates as returned.
     */
    public List<Integer> ListarCodigoClientesPeriodoRoteiro(String dataIni, String dataFim) {

        List<Integer> list = new ArrayList<>();

        String querySQL = SQLClientes.listarCodigoClientesPeriodoRoteiro();

        DataCommand query = DBManager().GetCommand();
        query.setCommandText(querySQL);
        query.Parameters.add(":dtinicio", DataParameter.DataType.STRING, dataIni);
        query.Parameters.add(":dtfim", DataParameter.DataType.STRING, dataFim);
        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read()) {

            //insere cod do cliente na lista
            list.add(reader.getInt("codcli"));

        }

        reader.close();
        return list;

    }


    /**
     * Collects earlier route entries for the user and RCA, each with flags for order, visit and
     * history. When permission 202/9 is granted, the start bound is the first working day of the
     * week as yyyy-MM-dd; otherwise it is the literal "now". The reader comes from a new
     * DataManager instead of DBManager(), and only rows where compararDatas(dataRota, today,
     * false) is positive are kept.
     */
    public List<Map<String, Object>> existeRotaAnteriorSemAtendimentoA(int pDiaAtual) {

        List<Map<String, Object>> list = new ArrayList<>();

        DataCommand query = DBManager().GetCommand();
        String querySQL = SQLClientes.existeRotaAnteriorSemAtendimentoA(pDiaAtual);

        @SuppressLint("SimpleDateFormat") String mDataInicialSemana =
                App.getUsuario().CheckIfAccessIsGranted(202, 9) ?
                new SimpleDateFormat("yyyy-MM-dd")
                .format(DateUtils.getFirstWorkDayOfWeek().getTime())
                : "now";

        query.setCommandText(querySQL);
        query.Parameters.add (":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        query.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        query.Parameters.add(":datainicial", DataParameter.DataType.STRING, mDataInicialSemana);

        DataReader reader = new DataManager().getDbReader(query);

        while (reader.Read()) {

            Map<String, Object> item = new HashMap<>();

            item.put("codcli", reader.getInt("codcli"));
            item.put("tem_pedido", "S".equals(reader.getString("p")));
            item.put("tem_visita", "S".equals(reader.getString("v")));
            item.put("tem_historico", "S".equals(reader.getString("h")));

            // obtem a data da rota / programação
            Date dataRota = DateUtils.formataData(reader.getString("data"),"yyyy-MM-dd");
            item.put("dtinicio", dataRota);

            //Realiza a comparanção para garantir que seja apenas dados menores que o dia atual

            if (  DateUtils.compararDatas(dataRota, new LocalDate().toDate(), false) > 0 )
                list.add(item);

        }

        reader.close();
        return list;
    }


    /**
     * Returns every client code listed by the portfolio query, in query order.
     */
    public List<Integer> listarCodigoClientesDaCarteira() {

        List<Integer> list = new ArrayList<>();

        String querySQL = SQLClientes.listarCodigoClientesCarteira();

        DataCommand query = DBManager().GetCommand();
        query.setCommandText(querySQL);
        DataReader reader = DBManager().getDbReader(query);
        while (reader.Read()) {

            //insere cod do cliente na lista
            list.add(reader.getInt("codcli"));

        }

        reader.close();
        return list;

    }

    /**
     * Returns the plan's NUMDIAS, or 0 when no plan matches. The int code is concatenated into the
     * SQL, and with several rows the last one wins.
     */
    public short listarPrazoMedioPorPlano(int codigoPlano) {

        String querySQL = "Select numdias from mxsplpag where codplpag = " + codigoPlano;
        DataCommand query = DBManager().GetCommand();
        query.setCommandText(querySQL);
        DataReader reader = DBManager().getDbReader(query);

        short prazoMedio = 0;
        while (reader.Read()) {
            prazoMedio = reader.getShort("numdias");
        }
        reader.close();

        return prazoMedio;

    }

}
