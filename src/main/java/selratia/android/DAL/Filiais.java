/*
 * Loads branch records and their related codes from the local database and maps them into Filial,
 * Endereco and FilialRetira objects or plain code lists. The three list builders (ObterFiliais,
 * ObterFiliaisNovo, ObterFiliaisNF) pick an SQL template from SQLFiliais, replace its
 * {CLAUSULAFILIALBROKER} placeholder, and bind parameters. They then make two passes. The first
 * reads each branch row, turns "S" flag columns into booleans and, for each branch, runs
 * ObterFiliaisRetiraFilial. The second reuses the same command once per branch to build a
 * comma-joined commission order. The smaller methods return code lists, a "code - name" label, or
 * the pickup branches for an order.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.Holder;

import selratia.android.App;
import selratia.android.Entity.Endereco;
import selratia.android.Entity.Filial;
import selratia.android.Entity.FilialRetira;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.sql.SQLFiliais;

/**
 * Every method gets a fresh command from the inherited DBManager() and, on the normal path, closes
 * each reader it opens before returning.
 */
public class Filiais extends DataAccessLayerBase {
    /**
     * Lista as filiais do usuário.
     * Quando filialBroker for verdadeiro, retorna as filiais genéricas de broker do tipo informado.
     * Caso contrário, retorna as filiais específicas do cliente informado, caso possua;
     * se não possuir, serão retornadas as filiais genéricas.
     */
    public List<Filial> ObterFiliais(int codUsuario, Integer codCliente, Holder<Boolean> filiaisEspecificas, Boolean filialBroker, String tipoBroker) {
        // The filiaisEspecificas Holder is an out value for the caller: true only when the
        // client-specific list was chosen, false on the broker and generic paths, and left alone
        // when the Holder itself is null.
        Boolean hasFiliaisEspecificas;
        List<Filial> filiais = new ArrayList<>();

        DataCommand cmdFiliais = DBManager().GetCommand();
        // A null filialBroker is treated like false here. It still matters later:
        // getClausulaFiliaisDiferenteBroker adds no broker filter for null but excludes broker
        // rows for false.
        if (filialBroker != null && filialBroker) {
            if (filiaisEspecificas != null) {
                filiaisEspecificas.value = false;
            }

            // Filial de Broker
            String filtrosFiliaisBroker = " AND ( mxsfilial.broker = 'S' AND mxsfilial.tipobroker = :tipobroker ) ";
            // The broker path ignores codCliente entirely. The placeholder becomes a filter bound
            // to :tipobroker, so both codusuario and tipobroker must be added.
            cmdFiliais.setCommandText(SQLFiliais.ListarFiliaisGenericas().replace("{CLAUSULAFILIALBROKER}", filtrosFiliaisBroker));
            cmdFiliais.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);
            cmdFiliais.Parameters.add("tipobroker", DataParameter.DataType.STRING, tipoBroker);
        } else {
            if (codCliente != null) {
                // Verifica se o cliente possui filiais específicas.
                cmdFiliais.setCommandText(SQLFiliais.ContarFiliaisCliente());
                cmdFiliais.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCliente);
                // The count query decides the path: a count of 2 gives true and the specific
                // query, while 0 falls back to the generic query.
                hasFiliaisEspecificas = cmdFiliais.ExecuteScalarInteger() > 0;
            } else {
                hasFiliaisEspecificas = false;
            }

            // The same command object is reused for the listing query, so the codcli parameter
            // left by the count query is removed first; the specific path adds it back.
            cmdFiliais.Parameters.clear();
            // codCliente is checked again because hasFiliaisEspecificas is only true when a count
            // ran, which requires a non-null client.
            if (codCliente != null && hasFiliaisEspecificas) {
                String sql = SQLFiliais.ListarFiliaisEspecificas();
                String filtrosFiliaisBroker = getClausulaFiliaisDiferenteBroker(filialBroker);
                cmdFiliais.setCommandText(sql);
                cmdFiliais.setCommandText(sql.replace("{CLAUSULAFILIALBROKER}", filtrosFiliaisBroker));
                cmdFiliais.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);
                cmdFiliais.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCliente);

                if (filiaisEspecificas != null) {
                    filiaisEspecificas.value = true;
                }
            } else {
                // Here filialBroker is null or false: null leaves broker rows in the list, false
                // removes them.
                String filtrosFiliaisBroker = getClausulaFiliaisDiferenteBroker(filialBroker);
                cmdFiliais.setCommandText(SQLFiliais.ListarFiliaisGenericas().replace("{CLAUSULAFILIALBROKER}", filtrosFiliaisBroker));
                cmdFiliais.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);
                if (filiaisEspecificas != null) {
                    filiaisEspecificas.value = false;
                }
            }
        }

        // First pass: one Filial per row, with the address built as a separate Endereco attached
        // to it.
        DataReader dr = DBManager().getDbReader(cmdFiliais);
        while (dr.Read()) {
            Filial f = new Filial();
            f.setCodigo(dr.getString("codigo"));
            f.setNome(dr.getString("razaosocial"));
            f.setCgc(dr.getString("cgc"));
            f.setIe(dr.getString("ie"));
            f.setTelefone(dr.getString("telefone"));
            f.setFax(dr.getString("fax"));

            Endereco e = new Endereco();
            e.setLogradouro(dr.getString("endereco"));
            e.setBairro(dr.getString("bairro"));
            e.setCidade(dr.getString("cidade"));
            e.setUf(dr.getString("uf"));
            e.setCep(dr.getString("cep"));
            f.setEndereco(e);

            f.setTipoBroker(dr.getString("tipobroker"));
            // The region number may be null, while the commission evaluation type is read with
            // getInt.
            f.setNumRegiao(dr.getIntOrNull("numregiao"));
            f.setTipoAvalicacaoComissao(dr.getInt("TIPOAVALIACAOCOMISSAO"));
            // Flag columns are compared with equals("S"), so only an exact uppercase "S" gives
            // true and any other text such as "N" gives false.
            f.setConsiderarComissaoZerada(dr.getString("CONSIDERARCOMISSAOZERO").equals("S"));
            f.setAceitaVendaSemEstoque(dr.getString("ACEITAVENDASEMEST").equals("S"));
            f.setAceitaVendaRCASemSaldoCC(dr.getString("ACEITAVENDARCASEMSALDO").equals("S"));
            f.setBloquearPedidoAbaixoValorMinimo(dr.getString("BLOQUEARPEDIDOSABAIXOVLMINIMO").equals("S"));
            f.setAlterarCobrancaBoletoParaChequeAutomaticamente(dr.getString("ALTERARCOBKCHAUTOMATICO").equals("S"));
            f.setUtilizaVendaPorEmbalagem(dr.getString("UTILIZAVENDAPOREMBALAGEM").equals("S"));
            f.setUtilizarprocessocontaeordem(dr.getString("iscontaordem").equals("S"));
            f.setUtilizaPrecoPorEmbalagem(dr.getString("PRECOPOREMBALAGEM").equals("S"));
            f.setUtilizaAcrescimoVendaCupom(dr.getString("percacrescvendacupom").equals("S"));
            // Por padrão não é obrigatório o vínculo da TV5 com a TV1.
            f.setObrigatorioVincularTv5ComTv1(dr.getString("obrigatoriovinculartv5comtv1").equals("S"));
            // The branch column can only switch the link on. When it is not "S", the general
            // setting MXS_OBRIGATORIOVINCULARTV5COMTV1 replaces the value, so the result is true
            // if either source says so.
            if (!f.isObrigatorioVincularTv5ComTv1()) {
                //Se configuração na filial for N, busca parâmetro geral para definir se vinculará TV5 com TV1 ou não.
                f.setObrigatorioVincularTv5ComTv1(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MXS_OBRIGATORIOVINCULARTV5COMTV1", false));
            }
            f.setTipoFreteAuto(dr.getString("TIPOFRETEAUTO"));
            // TIPOFRETEAUTO is kept as raw text and also turned into a boolean that is true only
            // for an exact "S".
            f.setLancarFretePesoAutomaticamente(dr.getString("TIPOFRETEAUTO").equals("S"));
            f.setUtilizaNFE(dr.getString("UTILIZANFE").equals("S"));
            f.setCalcularIpiVenda(dr.getString("CALCULARIPIVENDA").equals("S"));
            f.setUtilizaEstoqueDepositoFechado(dr.getString("USAESTOQUEDEPFECHADO").equals("S"));
            f.setAceitaDescontoMaiorFlexivel(dr.getString("ACEITADESCONTOMAIORFLEXIVEL").equals("S"));
            f.setUsaDescontoSimplesNacional(dr.getString("USADESCSIMPLESNAC").equals("S"));
            f.setTipoPrecificacao(dr.getString("TIPOPRECIFICACAO"));
            f.setUtilizaControleMedicamentos(dr.getString("UTILIZACONTROLEMEDICAMENTOS").equals("S"));
            f.setUsaAbatimento(dr.getString("usaabatimento").equals("S"));
            f.setAutoServico(dr.getString("autoservico").equals("S"));
            f.setOrigemCustoFilialRetira(dr.getString("ORIGEMCUSTOFILIALRETIRA"));
            // Stored as a fraction: a column value of "15" becomes 0.15. Text that is not a number
            // makes Double.parseDouble throw NumberFormatException.
            f.setPercentualMaximoAbatimento(Double.parseDouble(dr.getString("percmaxabatimento")) / 100);
            f.setBloquearVendaPessoaFisica(dr.getString("BLOQUEARVENDAPF").equals("S"));
            f.setUsaVendaPorGrade(dr.getString("VENDAPORGRADE").equals("S"));
            // Parsed as an integer, so "990" gives 990, but text such as "990.0" throws
            // NumberFormatException.
            f.setNumeroMaximoItensNF(Integer.parseInt(dr.getString("nummaxitensnfe")));
            f.setUtilizaAliquotaReduzidaValoresPautados(dr.getString("utilizaaliqredvlpautados").equals("S"));
            f.setBroker(dr.getString("BROKER").equals("S"));
            f.setPercAcrescimoBalcao(dr.getDouble("percacrescimobalcao"));

            //Busca as filiais de retira para a filial:
            f.setFiliaisRetira(ObterFiliaisRetiraFilial(f.getCodigo()));

            filiais.add(f);
        }
        // The reader is closed before the second pass so that cmdFiliais can be given new text and
        // parameters.
        dr.close();
        dr = null;

        // Carregar ordem de avaliação de comissão pela associação.
        cmdFiliais.setCommandText(SQLFiliais.ListarOrdemApuracaoComissao());
        // The second pass declares a single codfilial parameter with no value. The loop sets that
        // value for each branch and runs the query once per branch.
        cmdFiliais.Parameters.clear();
        cmdFiliais.Parameters.add("codfilial", DataParameter.DataType.STRING);

        for (Filial f : filiais) {
            cmdFiliais.Parameters.get("codfilial").setValue(f.getCodigo());
            dr = DBManager().getDbReader(cmdFiliais);
            StringBuilder apuracaoComissao = new StringBuilder(25);
            while (dr.Read()) {
                // Codes are joined in reader order with a trailing comma, which is cut off below.
                // For example, rows 3, 1, 2 give "3,1,2," and then "3,1,2".
                apuracaoComissao.append(dr.getString("codcomis")+",");
            }
            dr.close();
            // With no rows the setter is not called, so the branch keeps whatever default Filial
            // holds for this field.
            if (apuracaoComissao.length() != 0) {
                f.setOrdemAvaliacaoComissao(apuracaoComissao.substring(0, apuracaoComissao.length() - 1));
            }
        }

        //Ordena a lista de Filiais pelo código:
        Collections.sort(filiais,Filial.getComparatorCodigo());

        // The list is sorted by branch code only after both passes, so the sort has no effect on
        // which commission order each branch received.
        return filiais;
    }

    /**
     * Lista as filiais de retirada de uma filial, ou null quando não houver nenhuma.
     */
    public List<String> ObterFiliaisRetiraFilial(String codFilial) {
        // Collects codfilialretira values in reader order for the given branch.
        List<String> filiaisRetira = new ArrayList<>();

        DataCommand cmdFiltroFiliaisRetira = DBManager().GetCommand();
        cmdFiltroFiliaisRetira.setCommandText(SQLFiliais.ListarFiliaisRetira());
        cmdFiltroFiliaisRetira.Parameters.add("codfilial", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(cmdFiltroFiliaisRetira);
        while (dr.Read()) {
            filiaisRetira.add(dr.getString("codfilialretira"));
        }
        dr.close();
        dr = null;

        // An empty result is turned into null. Callers such as the list builders therefore store
        // null in Filial when there are no pickup branches.
        if (filiaisRetira.isEmpty()) {
            return null;
        } else {
            return filiaisRetira;
        }
    }

    /**
     * Obtem a informação básica da filial.
     */
    public String getInfoBasicaFilial(String codigo) {
        DataCommand command = DBManager().GetCommand();

        // The code is bound as a parameter rather than concatenated into the SQL text.
        command.setCommandText("SELECT RAZAOSOCIAL FROM MXSFILIAL WHERE CODIGO = :CODIGO");
        command.Parameters.add("CODIGO", DataParameter.DataType.STRING, codigo);
        DataReader dr = DBManager().getDbReader(command);

        // With codigo "10" and razaosocial "Loja Centro" the result is "10 - Loja Centro". With no
        // matching row, only the code is returned, e.g. "10".
        String infoBasicaFilial = codigo;
        // Only the first matching row is used. Column index 0 is RAZAOSOCIAL, the only selected
        // column.
        if (dr.Read()) {
            infoBasicaFilial = String.format("%s - %s", codigo, dr.getString(0));
        }
        dr.close();
        dr = null;

        return infoBasicaFilial;
    }

    /**
     * Obtem todas as filiais associadas ao RCA.
     */
    public List<String> obterCodigoFiliaisPermitidasRca(int codUsuario) {
        // Unlike ObterFiliaisRetiraFilial, this returns an empty list, not null, when the user has
        // no rows.
        List<String> codFiliais = new ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLFiliais.ObterFiliaisPermitidas());
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);

        DataReader dr = DBManager().getDbReader(command);
        while (dr.Read()) {
            codFiliais.add(dr.getString("codfilial"));
        }
        dr.close();
        dr = null;

        return  codFiliais;
    }

    /**
     * obtem todas as filiais retira permitidas ao RCA.
     */
    public List<String> obterCodigoFiliaisRetiraPermitidasRca(int codUsuario) {
        // Same pattern as obterCodigoFiliaisPermitidasRca, with the pickup-branch query. It also
        // returns an empty list when nothing matches.
        List<String> codFiliais = new ArrayList<>();

        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLFiliais.obterFiliaisRetiraPermitidas());
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);

        DataReader dr = DBManager().getDbReader(command);
        while (dr.Read()) {
            codFiliais.add(dr.getString("codfilial"));
        }
        dr.close();
        dr = null;

        return  codFiliais;
    }

    /**
     * Lista as filiais genéricas do usuário, sem filtro de broker.
     */
    public List<Filial> ObterFiliaisNovo(int codUsuario, Integer codCliente, Holder<Boolean> filiaisEspecificas) {
        // Always uses the generic query, and the placeholder is replaced with an empty string so
        // no broker clause is applied. The Holder, when given, is always set to false.
        List<Filial> filiais = new ArrayList<>();
        DataReader dr;

        DataCommand cmdFiliais = DBManager().GetCommand();
        String t = SQLFiliais.ListarFiliaisGenericas();
        cmdFiliais.setCommandText(t);
        cmdFiliais.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);
        String filtroBroker = "";
        t = t.replace("{CLAUSULAFILIALBROKER}", filtroBroker);
        cmdFiliais.setCommandText(t);

        if (filiaisEspecificas != null) {
            filiaisEspecificas.value = false;
        }

        dr = DBManager().getDbReader(cmdFiliais);
        while (dr.Read()) {
            Filial f = new Filial();
            f.setCodigo(dr.getString("codigo"));
            f.setNome(dr.getString("razaosocial"));
            f.setCgc(dr.getString("cgc"));
            f.setIe(dr.getString("ie"));
            f.setTelefone(dr.getString("telefone"));
            f.setFax(dr.getString("fax"));

            Endereco e = new Endereco();
            e.setLogradouro(dr.getString("endereco"));
            e.setBairro(dr.getString("bairro"));
            e.setCidade(dr.getString("cidade"));
            e.setUf(dr.getString("uf"));
            e.setCep(dr.getString("cep"));
            f.setEndereco(e);

            // This mapping sets neither tipoBroker nor the broker flag, so those fields keep their
            // Filial defaults on branches from this method.
            f.setNumRegiao(dr.getIntOrNull("numregiao"));
            f.setTipoAvalicacaoComissao(dr.getInt("TIPOAVALIACAOCOMISSAO"));
            f.setConsiderarComissaoZerada(dr.getString("CONSIDERARCOMISSAOZERO").equals("S"));
            f.setAceitaVendaSemEstoque(dr.getString("ACEITAVENDASEMEST").equals("S"));
            f.setAceitaVendaRCASemSaldoCC(dr.getString("ACEITAVENDARCASEMSALDO").equals("S"));
            f.setBloquearPedidoAbaixoValorMinimo(dr.getString("BLOQUEARPEDIDOSABAIXOVLMINIMO").equals("S"));
            f.setAlterarCobrancaBoletoParaChequeAutomaticamente(dr.getString("ALTERARCOBKCHAUTOMATICO").equals("S"));
            f.setUtilizaVendaPorEmbalagem(dr.getString("UTILIZAVENDAPOREMBALAGEM").equals("S"));
            f.setUtilizarprocessocontaeordem(dr.getString("iscontaordem").equals("S"));
            f.setUtilizaPrecoPorEmbalagem(dr.getString("PRECOPOREMBALAGEM").equals("S"));
            f.setUtilizaAcrescimoVendaCupom(dr.getString("percacrescvendacupom").equals("S"));
            // Por padrão não é obrigatório o vínculo da TV5 com a TV1.
            f.setObrigatorioVincularTv5ComTv1(dr.getString("obrigatoriovinculartv5comtv1").equals("S"));
            if (!f.isObrigatorioVincularTv5ComTv1()) {
                //Se configuração na filial for N, busca parâmetro geral para definir se vinculará TV5 com TV1 ou não.
                f.setObrigatorioVincularTv5ComTv1(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MXS_OBRIGATORIOVINCULARTV5COMTV1", false));
            }
            f.setTipoFreteAuto(dr.getString("TIPOFRETEAUTO"));
            f.setLancarFretePesoAutomaticamente(dr.getString("TIPOFRETEAUTO").equals("S"));
            f.setUtilizaNFE(dr.getString("UTILIZANFE").equals("S"));
            f.setCalcularIpiVenda(dr.getString("CALCULARIPIVENDA").equals("S"));
            f.setUtilizaEstoqueDepositoFechado(dr.getString("USAESTOQUEDEPFECHADO").equals("S"));
            f.setAceitaDescontoMaiorFlexivel(dr.getString("ACEITADESCONTOMAIORFLEXIVEL").equals("S"));
            f.setUsaDescontoSimplesNacional(dr.getString("USADESCSIMPLESNAC").equals("S"));
            f.setTipoPrecificacao(dr.getString("TIPOPRECIFICACAO"));
            f.setUtilizaControleMedicamentos(dr.getString("UTILIZACONTROLEMEDICAMENTOS").equals("S"));
            f.setUsaAbatimento(dr.getString("usaabatimento").equals("S"));
            f.setAutoServico(dr.getString("autoservico").equals("S"));
            f.setOrigemCustoFilialRetira(dr.getString("ORIGEMCUSTOFILIALRETIRA"));
            f.setPercentualMaximoAbatimento(Double.parseDouble(dr.getString("percmaxabatimento")) / 100);
            f.setBloquearVendaPessoaFisica(dr.getString("BLOQUEARVENDAPF").equals("S"));
            f.setUsaVendaPorGrade(dr.getString("VENDAPORGRADE").equals("S"));
            f.setNumeroMaximoItensNF(Integer.parseInt(dr.getString("nummaxitensnfe")));
            f.setUtilizaAliquotaReduzidaValoresPautados(dr.getString("utilizaaliqredvlpautados").equals("S"));
            f.setPercAcrescimoBalcao(dr.getDouble("percacrescimobalcao"));

            //Busca as filiais de retira para a filial:
            f.setFiliaisRetira(ObterFiliaisRetiraFilial(f.getCodigo()));

            filiais.add(f);
        }
        dr.close();
        dr = null;

        // Carregar ordem de avaliação de comissão pela associação.
        cmdFiliais.setCommandText(SQLFiliais.ListarOrdemApuracaoComissao());
        cmdFiliais.Parameters.clear();
        cmdFiliais.Parameters.add("codfilial", DataParameter.DataType.STRING);

        // Same second pass as in ObterFiliais: one query per branch, with the codes joined by
        // commas and the trailing comma removed.
        for (Filial f : filiais) {
            cmdFiliais.Parameters.get("codfilial").setValue(f.getCodigo());
            dr = DBManager().getDbReader(cmdFiliais);
            StringBuilder apuracaoComissao = new StringBuilder(25);
            while (dr.Read()) {
                apuracaoComissao.append(dr.getString("codcomis")+",");
            }
            dr.close();
            if (apuracaoComissao.length() != 0) {
                f.setOrdemAvaliacaoComissao(apuracaoComissao.substring(0, apuracaoComissao.length() - 1));
            }
        }

        Collections.sort(filiais,Filial.getComparatorCodigo());

        return filiais;
    }

    /**
     * Always runs the client-specific query without first counting the client's branches, and with
     * an empty broker clause. It sets the Holder to true when one is given, maps rows like
     * ObterFiliaisNovo, and returns the list in reader order without sorting.
     */
    public List<Filial> ObterFiliaisNF(int codUsuario, Integer codCliente, Holder<Boolean> filiaisEspecificas) {
        List<Filial> filiais = new ArrayList<>();
        DataReader dr;

        DataCommand cmdFiliais = DBManager().GetCommand();

        String sql = SQLFiliais.ListarFiliaisEspecificas();
        cmdFiliais.setCommandText(sql);
        cmdFiliais.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codUsuario);
        // codCliente is bound exactly as passed, so the query result depends on the value the
        // caller supplies.
        cmdFiliais.Parameters.add("codcli", DataParameter.DataType.NUMBER, codCliente);

        String filtroBroker = "";
        sql = sql.replace("{CLAUSULAFILIALBROKER}", filtroBroker);
        cmdFiliais.setCommandText(sql);

        if (filiaisEspecificas != null) {
            filiaisEspecificas.value = true;
        }

        dr = DBManager().getDbReader(cmdFiliais);
        while (dr.Read()) {
            Filial f = new Filial();
            f.setCodigo(dr.getString("codigo"));
            f.setNome(dr.getString("razaosocial"));
            f.setCgc(dr.getString("cgc"));
            f.setIe(dr.getString("ie"));
            f.setTelefone(dr.getString("telefone"));
            f.setFax(dr.getString("fax"));


            Endereco e = new Endereco();
            e.setLogradouro(dr.getString("endereco"));
            e.setBairro(dr.getString("bairro"));
            e.setCidade(dr.getString("cidade"));
            e.setUf(dr.getString("uf"));
            e.setCep(dr.getString("cep"));
            f.setEndereco(e);

            f.setNumRegiao(dr.getIntOrNull("numregiao"));
            f.setTipoAvalicacaoComissao(dr.getInt("TIPOAVALIACAOCOMISSAO"));
            f.setConsiderarComissaoZerada(dr.getString("CONSIDERARCOMISSAOZERO").equals("S"));
            f.setAceitaVendaSemEstoque(dr.getString("ACEITAVENDASEMEST").equals("S"));
            f.setAceitaVendaRCASemSaldoCC(dr.getString("ACEITAVENDARCASEMSALDO").equals("S"));
            f.setBloquearPedidoAbaixoValorMinimo(dr.getString("BLOQUEARPEDIDOSABAIXOVLMINIMO").equals("S"));
            f.setAlterarCobrancaBoletoParaChequeAutomaticamente(dr.getString("ALTERARCOBKCHAUTOMATICO").equals("S"));
            f.setUtilizaVendaPorEmbalagem(dr.getString("UTILIZAVENDAPOREMBALAGEM").equals("S"));
            f.setUtilizarprocessocontaeordem(dr.getString("iscontaordem").equals("S"));
            f.setUtilizaPrecoPorEmbalagem(dr.getString("PRECOPOREMBALAGEM").equals("S"));
            f.setUtilizaAcrescimoVendaCupom(dr.getString("percacrescvendacupom").equals("S"));
            // Por padrão não é obrigatório o vínculo da TV5 com a TV1.
            f.setObrigatorioVincularTv5ComTv1(dr.getString("obrigatoriovinculartv5comtv1").equals("S"));
            if (!f.isObrigatorioVincularTv5ComTv1()) {
                //Se configuração na filial for N, busca parâmetro geral para definir se vinculará TV5 com TV1 ou não.
                f.setObrigatorioVincularTv5ComTv1(selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MXS_OBRIGATORIOVINCULARTV5COMTV1", false));
            }
            f.setTipoFreteAuto(dr.getString("TIPOFRETEAUTO"));
            f.setLancarFretePesoAutomaticamente(dr.getString("TIPOFRETEAUTO").equals("S"));
            f.setUtilizaNFE(dr.getString("UTILIZANFE").equals("S"));
            f.setCalcularIpiVenda(dr.getString("CALCULARIPIVENDA").equals("S"));
            f.setUtilizaEstoqueDepositoFechado(dr.getString("USAESTOQUEDEPFECHADO").equals("S"));
            f.setAceitaDescontoMaiorFlexivel(dr.getString("ACEITADESCONTOMAIORFLEXIVEL").equals("S"));
            f.setUsaDescontoSimplesNacional(dr.getString("USADESCSIMPLESNAC").equals("S"));
            f.setTipoPrecificacao(dr.getString("TIPOPRECIFICACAO"));
            f.setUtilizaControleMedicamentos(dr.getString("UTILIZACONTROLEMEDICAMENTOS").equals("S"));
            f.setUsaAbatimento(dr.getString("usaabatimento").equals("S"));
            f.setAutoServico(dr.getString("autoservico").equals("S"));
            f.setOrigemCustoFilialRetira(dr.getString("ORIGEMCUSTOFILIALRETIRA"));
            f.setPercentualMaximoAbatimento(Double.parseDouble(dr.getString("percmaxabatimento")) / 100);
            f.setBloquearVendaPessoaFisica(dr.getString("BLOQUEARVENDAPF").equals("S"));
            f.setUsaVendaPorGrade(dr.getString("VENDAPORGRADE").equals("S"));
            f.setNumeroMaximoItensNF(Integer.parseInt(dr.getString("nummaxitensnfe")));
            f.setUtilizaAliquotaReduzidaValoresPautados(dr.getString("utilizaaliqredvlpautados").equals("S"));
            f.setPercAcrescimoBalcao(dr.getDouble("percacrescimobalcao"));

            //Busca as filiais de retira para a filial:
            f.setFiliaisRetira(ObterFiliaisRetiraFilial(f.getCodigo()));

            filiais.add(f);
        }
        dr.close();
        dr = null;

        // The command is reused for the commission-order query after the first reader is closed,
        // and its parameters are reset to the single codfilial entry.
        cmdFiliais.setCommandText(SQLFiliais.ListarOrdemApuracaoComissao());
        cmdFiliais.Parameters.clear();
        cmdFiliais.Parameters.add("codfilial", DataParameter.DataType.STRING);

        for (Filial f : filiais) {
            cmdFiliais.Parameters.get("codfilial").setValue(f.getCodigo());
            dr = DBManager().getDbReader(cmdFiliais);
            StringBuilder apuracaoComissao = new StringBuilder(25);
            while (dr.Read()) {
                apuracaoComissao.append(dr.getString("codcomis")+",");
            }
            dr.close();
            if (apuracaoComissao.length() != 0) {
                f.setOrdemAvaliacaoComissao(apuracaoComissao.substring(0, apuracaoComissao.length() - 1));
            }
        }

        return filiais;
    }

    public List<FilialRetira> obterFiliaisRetiraPedido(int codUsuario, String codFilial) {
        // Chooses between two query templates. The setting is looked up by the logged-in user's id
        // from App, not by the codUsuario argument.
        boolean usaEstoque = selratia.android.BLL.Configuracoes.obterParametro("UTILIZAFILIALRETIRAFILIALESTOQUE", String.valueOf(App.getUsuario().getId()), false, true);
        List<FilialRetira> filiais = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        // The same codusuario value also feeds the optional access filter below, when that filter
        // is added.
        command.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, codUsuario);

        String query = usaEstoque ? SQLFiliais.obterFiliaisRetiraPorFilialVendaEstoque() : SQLFiliais.obterFiliaisRetiraPorFilialVenda();

        String joinQuery = "";
        String join = "";
        // The access join is added only when a current order exists and its configuration asks for
        // pickup validation. It keeps only pickup branches listed in MXSACESSODADOS for this user
        // with coddados 12.
        if (App.getPedido()!=null && App.getPedido().getConfiguracoes().isValidarRetiraAdmin()) {
            join = "INNER JOIN MXSACESSODADOS on mxsfilialretira.codfilialretira = mxsacessodados.chavedados \n";
            joinQuery = "AND mxsacessodados.coddados = 12 AND mxsacessodados.codusuario = :codusuario ";
        }
        // Both placeholders are always replaced. Without validation they become empty strings and
        // the query has no access restriction.
        query = query.replace("{JOIN}", join).replace("{JOIN_QUERY}", joinQuery);

        command.Parameters.add(":CODFILIAL", DataParameter.DataType.STRING, codFilial);
        command.setCommandText(query);

        DataReader dr = DBManager().getDbReader(command);
        // Only the code and company name are read for each pickup branch.
        while (dr.Read()) {
            FilialRetira filial = new FilialRetira();
            filial.setCodigo(dr.getString("codigo"));
            filial.setDescricao(dr.getString("razaosocial"));
            filiais.add(filial);
        }
        dr.close();
        return filiais;
    }

    /**
     * Obtém a cláusula que exclui as filiais de broker, ou vazio quando filialBroker for nulo.
     */
    public final String getClausulaFiliaisDiferenteBroker(Boolean filialBroker) {
        // For null no filter is added. For any non-null value, true or false, the clause keeps
        // only rows whose broker column is 'N', empty or null. ObterFiliais only calls this with
        // null or false.
        if (filialBroker == null) {
            return "";
        }

        return "AND ( mxsfilial.broker = 'N' OR mxsfilial.broker = '' OR mxsfilial.broker is null )";
    }
}
