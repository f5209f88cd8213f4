/*
 * Reads payment plans and related values from the local database and maps them into PlanoPagamento
 * objects or plain numbers and strings. The list methods follow one sequence: they take a command
 * from DBManager(), start from a base query in SQLPlanosPagamento, and append filters and then an
 * ORDER BY clause. They then add named parameters, set the command text, open a reader, map one
 * object per row and close the reader. The ORDER BY clause comes from the integer
 * "listagemPlanoPagamento" in the "PESalesPrefs" shared preferences: 0 orders by code, 1 by
 * description, and 2 by days and then code. The remaining methods run single-value queries or
 * small lookups through the same command and reader pattern.
 */
package selratia.android.DAL;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PlanoPagamento;
import selratia.android.sql.SQLPlanosPagamento;

/**
 * DBManager() is called throughout but not declared here, so it is inherited from
 * DataAccessLayerBase; each method asks it for a new command instead of keeping one in a field.
 */
public class PlanosPagamento extends DataAccessLayerBase {

    /**
     * Lists plans for the current user with six fields mapped. When the ERP setting
     * CON_CODPLPAGINICIAL holds a plan code and the SelraTia setting LISTAR_TODOS_PLANOS_PAGAMENTO
     * is false, the result is narrowed to that single plan.
     */
    public List<PlanoPagamento> ListarPlanosPagamento() {
        List<PlanoPagamento> listPlanos = null;
        DataCommand command = DBManager().GetCommand();
        PlanoPagamento planoPagamento;

        StringBuilder commandText = new StringBuilder(SQLPlanosPagamento.ListarPlanosPagamentoSimples());

        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

        String codPlpagInicial = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_CODPLPAGINICIAL", "NENHUM");

        boolean listarTodos = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_TODOS_PLANOS_PAGAMENTO", false);
        // Both conditions are needed to narrow the list. For example, a setting of "5" with
        // listarTodos false appends the code filter bound to 5. If listarTodos is true, or the
        // setting keeps its default "NENHUM", all of the user's plans are returned. A setting that
        // is not a decimal integer makes Integer.valueOf throw NumberFormatException.
        if (!(codPlpagInicial.equals("NENHUM")) && !listarTodos) {
            commandText.append(" AND mxsplpag.codplpag = :codplpag ");
            command.Parameters.add("codplpag", DataParameter.DataType.NUMBER, Integer.valueOf(codPlpagInicial));

        }

        // getInt returns 0 when the key has never been stored, so ordering by plan code is the
        // default for every list method here.
        int tipo = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).getInt("listagemPlanoPagamento", 0);

        // Any other value leaves the result unordered
        switch (tipo) {
            case 1:
                commandText.append(" ORDER BY mxsplpag.descricao ");
                break;
            case 2:
                commandText.append(" ORDER BY mxsplpag.numdias, mxsplpag.codplpag  ");
                break;
            case 0:
                commandText.append(" ORDER BY mxsplpag.codplpag ");
                break;
            default:
                break;
        }
        command.setCommandText(commandText.toString());
        // The list is created before reading, so a query with no rows returns an empty list, never
        // null.
        listPlanos = new ArrayList<>();
        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            planoPagamento = new PlanoPagamento();
            planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
            planoPagamento.setDescricao(reader.getString("DESCRICAO"));
            planoPagamento.setPrazoMedio(reader.getShort("NUMDIAS"));
            planoPagamento.setIndicePrazo(reader.getInt("INDICEPRAZO"));
            planoPagamento.setTipoPrazo(reader.getString("TIPOPRAZO"));
            planoPagamento.setLetraPlanodePagamento(reader.getString("letraplano"));
            listPlanos.add(planoPagamento);
        }
        reader.close();
        return listPlanos;

    }

    /**
     * Follows the same steps as the parameterless ListarPlanosPagamento, but it skips the
     * configured single-plan filter and does not map letraplano, so only five fields are filled.
     */
    public List<PlanoPagamento> ListarPlanosPagamentoProd() {
        List<PlanoPagamento> listPlanos = null;
        DataCommand command = DBManager().GetCommand();
        PlanoPagamento planoPagamento;
        StringBuilder commandText = new StringBuilder
                (SQLPlanosPagamento.ListarPlanosPagamentoSimples());
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        int tipo = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).getInt("listagemPlanoPagamento", 0);
        switch (tipo) {
            case 1:
                commandText.append(" ORDER BY mxsplpag.descricao ");
                break;
            case 2:
                commandText.append(" ORDER BY mxsplpag.numdias, mxsplpag.codplpag  ");
                break;
            case 0:
                commandText.append(" ORDER BY mxsplpag.codplpag ");
                break;
            default:
                break;
        }
        command.setCommandText(commandText.toString());
        listPlanos = new ArrayList<>();
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            planoPagamento = new PlanoPagamento();
            planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
            planoPagamento.setDescricao(reader.getString("DESCRICAO"));
            planoPagamento.setPrazoMedio(reader.getShort("NUMDIAS"));
            planoPagamento.setIndicePrazo(reader.getInt("INDICEPRAZO"));
            planoPagamento.setTipoPrazo(reader.getString("TIPOPRAZO"));
            listPlanos.add(planoPagamento);
        }
        reader.close();
        return listPlanos;
    }

    /**
     * Runs a fixed query with no parameters and no preference-based ordering, and hands each row
     * to ConvertDbReader for the full mapping.
     */
    public List<PlanoPagamento> ListarPlanosSuppliecard() {
        List<PlanoPagamento> listaPlanos = new ArrayList<>();
        String sql = SQLPlanosPagamento.ListarPlanosSuppliecard();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(sql);
        DataReader reader = DBManager().getDbReader(command);

        while (reader.Read()) {
            listaPlanos.add(ConvertDbReader(reader));
        }
        reader.close();
        return listaPlanos;
    }

    /**
     * Maps the current row of an open reader into a fully filled plan, using lowercase column
     * names. The reader must already be positioned on a row and must expose every column read
     * here, including numpr, which fills IndicePrazo in place of the INDICEPRAZO column used by
     * the other mappers.
     */
    public final PlanoPagamento ConvertDbReader(DataReader reader) {
        PlanoPagamento planoPagamento = new PlanoPagamento();
        planoPagamento.setCodigo(reader.getInt("codplpag"));
        planoPagamento.setDescricao(reader.getString("descricao"));
        planoPagamento.setPrazoMedio(reader.getShort("numdias"));
        // The due-date array always has three slots, one each for dtvenc1 to dtvenc3. A slot holds
        // null when its column is null.
        Date[] vencimentos = new Date[3];
        vencimentos[0] = reader.getDateOrNull("dtvenc1");
        vencimentos[1] = reader.getDateOrNull("dtvenc2");
        vencimentos[2] = reader.getDateOrNull("dtvenc3");
        planoPagamento.setVencimentos(vencimentos);

        Integer[] prazos = new Integer[12];
        // Index i holds column prazo(i+1): prazos[0] comes from prazo1 and prazos[11] from
        // prazo12, so the array always has twelve entries and missing terms stay null.
        for (int i = 0; i < 12; i++) {
            prazos[i] = reader.getIntOrNull("prazo" + (i + 1));
        }
        planoPagamento.setPrazos(prazos);

        planoPagamento.setValorMinimoPedido(reader.getDouble("vlminpedido"));
        planoPagamento.setIndicePrazo(reader.getInt("numpr"));
        planoPagamento.setObs(reader.getString("obs"));
        planoPagamento.setTipoRestricao(reader.getString("tiporestricao"));
        planoPagamento.setCodigoRestricao(reader.getString("codrestricao"));
        planoPagamento.setTipoVenda(reader.getString("tipovenda"));
        planoPagamento.setMargemMinima(reader.getDouble("margemmin"));
        planoPagamento.setPercTaxaFinanceira(reader.getDouble("pertxfim"));
        planoPagamento.setTipoPrazo(reader.getString("tipoprazo"));
        planoPagamento.setTipoEntrada(reader.getInt("tipoentrada"));
        // The flag is true only for exactly "S"; the comparison is case-sensitive, so "s" or "N"
        // gives false. The same rule applies to usasupplicard below.
        planoPagamento.setAceitaVendaBoleto(reader.getString("vendabk").equals("S"));
        planoPagamento.setFormaParcelamento(reader.getString("formaparcelamento"));
        planoPagamento.setValorMinimoParcela(reader.getDouble("vlminparcela"));
        // The minimum and maximum instalment days are read with getIntOrNull, so a null column
        // stays null rather than becoming a number.
        planoPagamento.setDiasMinParcela(reader.getIntOrNull("diasminparcela"));
        planoPagamento.setDiasMaxParcela(reader.getIntOrNull("diasmaxparcela"));
        planoPagamento.setNumeroParcelas(reader.getInt("numparcelas"));
        planoPagamento.setNumeroMinimoItens(reader.getInt("numitensminimo"));
        planoPagamento.setUsaSuppliecard(reader.getString("usasupplicard").equals("S"));

        return planoPagamento;
    }

    /**
     * Lists plans for one branch (codFilial) and the current user, with the fullest field mapping
     * among the list methods. considerarRestricoes chooses which restriction clause is appended.
     * It is a boxed Boolean, so passing null throws NullPointerException at the negation. A
     * non-null codigoPlano narrows the result to that plan.
     */
    public List<PlanoPagamento> ListarPlanosPagamento(String codFilial, Boolean considerarRestricoes, Integer codigoPlano) {
        List<PlanoPagamento> listPlanos = null;
        DataCommand command = DBManager().GetCommand();
        PlanoPagamento planoPagamento;

        StringBuilder commandText = new StringBuilder(SQLPlanosPagamento.ListarPlanosPagamento());

        // Without restrictions, a plan is kept when its tipoprazo is not 'G', or when it has any
        // row in mxsplpagrestricao. IFNULL turns a null tipoprazo into 'X', so plans with no term
        // type are always kept.
        if (!considerarRestricoes) {
            commandText.append(" AND (IFNULL (mxsplpag.tipoprazo, 'X') != 'G' OR mxsplpag.codplpag in(select codplpag from mxsplpagrestricao)) ");
        } else {
            // With restrictions, plans that are not 'G' are kept as before. A 'G' plan is kept
            // only if it has an 'OP' restriction whose code is 1 or 4, or if it has no 'OP'
            // restrictions at all. For example, a 'G' plan whose only 'OP' restriction has code 2
            // is dropped, while a 'G' plan with no 'OP' rows is listed.
            commandText.append(" AND (IFNULL (mxsplpag.tipoprazo, 'X') != 'G'  OR  " +
                    "(IFNULL (mxsplpag.tipoprazo, 'X') = 'G'  AND " +
                    "(EXISTS (SELECT 1 FROM MXSPLPAGRESTRICAO WHERE codplpag = mxsplpag.codplpag " +
                    "AND tiporestricao = 'OP' AND codrestricao in (1, 4)) OR ((SELECT COUNT(1) FROM MXSPLPAGRESTRICAO WHERE CODPLPAG = mxsplpag.codplpag AND tiporestricao = 'OP') = 0)" +
                    "))) ");
        }

        if (codigoPlano != null) {
            commandText.append(" AND  mxsplpag.codplpag = :codplpag ");
            command.Parameters.add("codplpag", DataParameter.DataType.NUMBER, codigoPlano);
        }

        int tipo = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).getInt("listagemPlanoPagamento", 0);

        switch (tipo) {
            case 1:
                commandText.append(" ORDER BY mxsplpag.descricao ");
                break;
            case 2:
                commandText.append(" ORDER BY mxsplpag.numdias, mxsplpag.codplpag  ");
                break;
            case 0:
                commandText.append(" ORDER BY mxsplpag.codplpag ");
                break;
            default:
                break;
        }
        command.setCommandText(commandText.toString());

        // The branch and user parameters are added after the command text is set; they are bound
        // to the :codfilial and :codusuario placeholders that the base query is expected to
        // contain.
        command.Parameters.add("codfilial", DataParameter.DataType.STRING, codFilial);
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        listPlanos = new ArrayList<>();
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            planoPagamento = new PlanoPagamento();
            planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
            planoPagamento.setDescricao(reader.getString("DESCRICAO"));
            planoPagamento.setPrazoMedio(reader.getShort("NUMDIAS"));
            // The terms are placed by position, so PRAZO1 lands at index 0 and PRAZO12 at index
            // 11, the same layout ConvertDbReader builds with its loop.
            planoPagamento.setPrazos(new Integer[]{
                    reader.getIntOrNull("PRAZO1"),
                    reader.getIntOrNull("PRAZO2"),
                    reader.getIntOrNull("PRAZO3"),
                    reader.getIntOrNull("PRAZO4"),
                    reader.getIntOrNull("PRAZO5"),
                    reader.getIntOrNull("PRAZO6"),
                    reader.getIntOrNull("PRAZO7"),
                    reader.getIntOrNull("PRAZO8"),
                    reader.getIntOrNull("PRAZO9"),
                    reader.getIntOrNull("PRAZO10"),
                    reader.getIntOrNull("PRAZO11"),
                    reader.getIntOrNull("PRAZO12")
            });
            // The trailing comma inside the array initializer is legal Java and adds no element,
            // so the array holds exactly three dates.
            planoPagamento.setVencimentos(new Date[]{reader.getDateOrNull("DTVENC1"),
                    reader.getDateOrNull("DTVENC2"),
                    reader.getDateOrNull("DTVENC3"),
            });
            planoPagamento.setValorMinimoPedido(reader.getDouble("VLMINPEDIDO"));
            planoPagamento.setIndicePrazo(reader.getInt("INDICEPRAZO"));
            planoPagamento.setObs(reader.getString("OBS"));
            planoPagamento.setTipoRestricao(reader.getStringOrNull("tiporestricao"));
            planoPagamento.setCodigoRestricao(reader.getStringOrNull("CODRESTRICAO"));
            // VendaPrazo is true only when TIPOVENDA is exactly "VP". The raw TIPOVENDA text is
            // also stored through setTipoVenda further down.
            planoPagamento.setVendaPrazo(reader.getString("TIPOVENDA").equals("VP"));
            planoPagamento.setMargemMinima(reader.getDouble("margemmin"));
            planoPagamento.setPercTaxaFinanceira(reader.getDouble("pertxfim"));
            planoPagamento.setAceitaVendaBoleto(reader.getString("VENDABK").equals("S"));
            planoPagamento.setTipoPrazo(reader.getString("TIPOPRAZO"));
            planoPagamento.setFormaParcelamento(reader.getString("FORMAPARCELAMENTO"));
            // Here VLMINPARCELA, NUMPARCELAS and numitensminimo go through the OrNull getters, so
            // null columns stay null; ConvertDbReader reads the same fields with getDouble and
            // getInt instead.
            planoPagamento.setValorMinimoParcela(reader.getDoubleOrNull("VLMINPARCELA"));
            planoPagamento.setDiasMinParcela(reader.getIntOrNull("DIASMINPARCELA"));
            planoPagamento.setDiasMaxParcela(reader.getIntOrNull("DIASMAXPARCELA"));
            planoPagamento.setNumeroParcelas(reader.getIntOrNull("NUMPARCELAS"));
            planoPagamento.setNumeroMinimoItens(reader.getIntOrNull("numitensminimo"));
            planoPagamento.setTipoEntrada(reader.getInt("TIPOENTRADA"));
            planoPagamento.setTipoVenda(reader.getString("TIPOVENDA"));
            planoPagamento.setLetraPlanodePagamento(reader.getString("letraplano"));
            listPlanos.add(planoPagamento);
        }
        reader.close();
        return listPlanos;
    }

    /**
     * Returns the single integer produced by the special-plan count query for the client. The
     * client code is bound as a STRING parameter even though it arrives as an int.
     */
    public Integer VerificarQtdePlanoPagamentoEspecial(int codCliente) {
        DataCommand command = DBManager().GetCommand();
        String sql = SQLPlanosPagamento.VerificarQtdePlanoPagamentoEspecial();
        command.Parameters.add("codcli", DataParameter.DataType.STRING, codCliente);
        command.setCommandText(sql);
        return command.ExecuteScalarInteger();
    }

    /**
     * Lists special plans for a client and the current user. The second part of the query is
     * appended only when the client has special plans and the order configuration enables the
     * tipo-prazo variant. Besides the fields mapped by the branch-based listing, each row also
     * carries its codfilial.
     */
    public List<PlanoPagamento> ListarPlanosPagamentoEspeciais(int codCliente, Integer codigoPlano) {
        List<PlanoPagamento> listPlanos = null;
        DataCommand command = DBManager().GetCommand();
        PlanoPagamento planoPagamento;

        String sql = SQLPlanosPagamento.listarPlanosPagamentoEspeciaisUnionPt1();

        // The count runs as its own command before the main query text is complete, because its
        // result decides whether the second part is appended.
        int qtdeEspeciais = VerificarQtdePlanoPagamentoEspecial(codCliente);

        command.Parameters.add("codcli", DataParameter.DataType.STRING, codCliente);
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

        if (codigoPlano != null) {
            // The plan filter is appended before the second part is added, so it ends up in the
            // first part's text only; the second part's rows are filtered while reading.
            sql = sql + " AND  mxsplpag.codplpag = :codplpag ";
            command.Parameters.add("codplpag", DataParameter.DataType.NUMBER, codigoPlano);
        }


        // Both conditions must hold to append the second part. With a count of 0, or the order
        // option off, only the first part runs.
        if (qtdeEspeciais > 0) {
            if (App.getConfiguracoesPedido().isUsaPlpagTipoPrazon()) {
                sql = sql + SQLPlanosPagamento.listarPlanosPagamentoEspeciaisUnionPt2TipoPrazon();
            }
        }
        int tipo = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).getInt("listagemPlanoPagamento", 0);

        switch (tipo) {
            case 1:
                sql = sql + " ORDER BY mxsplpag.descricao ";
                break;
            case 2:
                // IFNULL maps a missing numdias to 0, so such plans sort together with zero-day
                // plans, and plans with equal days are then ordered by code.
                sql = sql + " ORDER BY IFNULL(mxsplpag.numdias, 0),  mxsplpag.codplpag ";
                break;
            case 0:
                sql = sql + " ORDER BY mxsplpag.codplpag ";
                break;
            default:
                break;
        }
        command.setCommandText(sql);
        listPlanos = new ArrayList<>();

        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            // When a plan code is given, rows with any other code are skipped before mapping. For
            // example, with codigoPlano 7, a row with CODPLPAG 9 is not added. Without a plan
            // code, every row is kept.
            if (codigoPlano != null && reader.getInt("CODPLPAG") != codigoPlano.intValue()) {
                continue;
            }
            planoPagamento = new PlanoPagamento();
            planoPagamento.setCodigo(reader.getInt("CODPLPAG"));
            planoPagamento.setDescricao(reader.getString("DESCRICAO"));
            planoPagamento.setPrazoMedio(reader.getShort("NUMDIAS"));
            planoPagamento.setPrazos(new Integer[]{
                    reader.getIntOrNull("PRAZO1"),
                    reader.getIntOrNull("PRAZO2"),
                    reader.getIntOrNull("PRAZO3"),
                    reader.getIntOrNull("PRAZO4"),
                    reader.getIntOrNull("PRAZO5"),
                    reader.getIntOrNull("PRAZO6"),
                    reader.getIntOrNull("PRAZO7"),
                    reader.getIntOrNull("PRAZO8"),
                    reader.getIntOrNull("PRAZO9"),
                    reader.getIntOrNull("PRAZO10"),
                    reader.getIntOrNull("PRAZO11"),
                    reader.getIntOrNull("PRAZO12")
            });
            planoPagamento.setVencimentos(new Date[]{reader.getDateOrNull("DTVENC1"),
                    reader.getDateOrNull("DTVENC2"),
                    reader.getDateOrNull("DTVENC3"),
            });
            planoPagamento.setValorMinimoPedido(reader.getDouble("VLMINPEDIDO"));
            planoPagamento.setIndicePrazo(reader.getInt("INDICEPRAZO"));
            planoPagamento.setObs(reader.getString("OBS"));
            planoPagamento.setTipoRestricao(reader.getStringOrNull("tiporestricao"));
            planoPagamento.setCodigoRestricao(reader.getStringOrNull("CODRESTRICAO"));
            planoPagamento.setVendaPrazo(reader.getString("TIPOVENDA").equals("VP"));
            planoPagamento.setMargemMinima(reader.getDouble("margemmin"));
            planoPagamento.setPercTaxaFinanceira(reader.getDouble("pertxfim"));
            planoPagamento.setAceitaVendaBoleto(reader.getString("VENDABK").equals("S"));
            planoPagamento.setTipoPrazo(reader.getString("TIPOPRAZO"));
            planoPagamento.setFormaParcelamento(reader.getString("FORMAPARCELAMENTO"));
            planoPagamento.setValorMinimoParcela(reader.getDoubleOrNull("VLMINPARCELA"));
            planoPagamento.setDiasMinParcela(reader.getIntOrNull("DIASMINPARCELA"));
            planoPagamento.setDiasMaxParcela(reader.getIntOrNull("DIASMAXPARCELA"));
            planoPagamento.setNumeroParcelas(reader.getIntOrNull("NUMPARCELAS"));
            planoPagamento.setNumeroMinimoItens(reader.getIntOrNull("numitensminimo"));
            planoPagamento.setTipoEntrada(reader.getInt("TIPOENTRADA"));
            planoPagamento.setTipoVenda(reader.getString("TIPOVENDA"));
            planoPagamento.setLetraPlanodePagamento(reader.getString("letraplano"));
            // Only this mapper fills codfilial; it uses getStringOrNull, so a null column leaves
            // the branch null.
            planoPagamento.setCodfilial(reader.getStringOrNull("codfilial"));
            listPlanos.add(planoPagamento);
        }
        reader.close();
        return listPlanos;
    }

    /**
     * Binds the plan code, restriction code and restriction type, then turns the scalar result
     * into a boolean: any non-zero value, such as 1 or 3, gives true, and 0 gives false.
     */
    public boolean possuiRestricaoPlanoPagamento(int codPlpag, String tipoRestricao, int codRestricao) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPlanosPagamento.ValidarRestricoesPlanoPagamento());
        command.Parameters.add("codplpag", DataParameter.DataType.NUMBER, codPlpag);
        command.Parameters.add("codrestricao", DataParameter.DataType.NUMBER, codRestricao);
        command.Parameters.add("tiporestricao", DataParameter.DataType.STRING, tipoRestricao);
        return command.ExecuteScalarInteger() != 0;
    }

    /**
     * Returns the single double from the variable-plan interest query, bound to the plan code and
     * the average term in days.
     */
    public double ObterPercJurosPlanoPagtoVariavel(int codPlpag, short prazoMedio) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPlanosPagamento.ObterPercJurosPlanoPagtoVariavel());
        command.Parameters.add("codplpag", DataParameter.DataType.NUMBER, codPlpag);
        command.Parameters.add("prazomedio", DataParameter.DataType.NUMBER, prazoMedio);
        return command.ExecuteScalarDouble();
    }

    /**
     * Collects only the plan codes returned for the given collection code. No PlanoPagamento
     * objects are built, and the list is empty when nothing matches.
     */
    public List<Integer> ListarPlanosPagamentoCobranca(String codCobranca) {
        List<Integer> listPlanos = new ArrayList<>();
        DataCommand command = DBManager().GetCommand();
        command.setCommandText(SQLPlanosPagamento.ListarPlanosPagamentoCobranca());
        command.Parameters.add("codcob", DataParameter.DataType.STRING, codCobranca);
        DataReader reader = DBManager().getDbReader(command);
        while (reader.Read()) {
            listPlanos.add(reader.getInt("codplpag"));
        }
        reader.close();
        return listPlanos;
    }

    /**
     * Builds a short label for a plan from its description, reading at most one row.
     */
    public String getInfoBasicaPLPag(int codPlpag) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT DESCRICAO FROM MXSPLPAG WHERE CODPLPAG = :CODPLPAG");
        command.Parameters.add("CODPLPAG", DataParameter.DataType.NUMBER, codPlpag);

        DataReader reader = DBManager().getDbReader(command);

        // The code is placed in the text before formatting. For example, codPlpag 12 with
        // DESCRICAO "A VISTA" gives "12 - A VISTA". When no row matches, only the code is returned, e.g. "12".
        String infoBasica = codPlpag + " - %s";

        // Only the first row is used, and column 0 is DESCRICAO, the only column selected. The
        // description is passed as a format argument, so a '%' inside it is copied as is instead
        // of being read as a format specifier.
        if (reader.Read()) {
            infoBasica = String.format(infoBasica, reader.getString(0));
        } else {
            infoBasica = String.valueOf(codPlpag);
        }

        reader.close();
        return infoBasica;
    }

    /**
     * Returns, as integers, the chavedados values stored for the given user with coddados '1'.
     * Each value is read by column index 0, and the list is empty when the user has no such rows.
     */
    public List<Integer> obterListaPlanosPagamentoPermitidos (long codusuario) {
        DataCommand command = DBManager().GetCommand();
        command.setCommandText("SELECT chavedados FROM MXSACESSODADOS WHERE coddados = '1' and codusuario = :codusuario");
        command.Parameters.add("codusuario", DataParameter.DataType.NUMBER, codusuario);
        DataReader reader = DBManager().getDbReader(command);

        List<Integer> chavesdados = new ArrayList<>();

        while (reader.Read()) {
            chavesdados.add(reader.getInt(0));
        }

        reader.close();

        return chavesdados;
    }

}
