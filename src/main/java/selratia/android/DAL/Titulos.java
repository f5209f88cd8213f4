/*
 * Reads receivable titles, open and paid, from the local SQLite tables, along with a related
 * legend colour. ObterTitulosEmAberto and PossuiTitulosEmAberto both start from the same
 * SQLTitulos template. Each appends WHERE fragments and binds named parameters chosen by listing
 * mode, filters and configuration, then fills placeholders for extra conditions, the day's route
 * join, the ORDER BY tail and an optional wrapper that drops overdue rows. dataPrimeiroTitulo
 * yields a start date from either a configured day window or the oldest due date.
 * getCorTituloVencido maps a day count to a legend colour.
 */
package selratia.android.DAL;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Titulo;
import selratia.android.Entity.User;
import selratia.android.sql.SQLFiliais;

public class Titulos extends DataAccessLayerBase {

    /**
     * When QTDE_DIAS_INICIAL_TITULOS is set to N, returns the start of the day N days ago; for
     * example, 30 runs DATETIME(DATE('NOW','-30 days')). With the default 0 it returns the
     * earliest due date in mxstitulosabertos instead. If the reader yields no row, the current
     * date and time is kept.
     */
    public Date dataPrimeiroTitulo() {

        Configuracoes configuracoes = new Configuracoes();
        int qtdDiasTituloResumido = configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QTDE_DIAS_INICIAL_TITULOS", 0);
        DataCommand cmd = DBManager().GetCommand();
        if (qtdDiasTituloResumido != 0)
            cmd.setCommandText("SELECT DATETIME(DATE('NOW','-" + qtdDiasTituloResumido + " days')) as data");
        else
            cmd.setCommandText("SELECT min(mxstitulosabertos.dtvenc) as data FROM mxstitulosabertos");

        DataReader dr = DBManager().getDbReader(cmd);
        Date dtData = new Date();
        if (dr.Read()) {
            dtData = dr.getDate("data");
        }
        dr.close();

        return dtData;
    }

    /**
     * Each filter is appended to sqlExtra and its parameter is bound on cmd in the same branch, so
     * every :NAME in the text has a value. The command text is set only after all placeholders are
     * replaced. A null or non-positive codCliente, codCidade or codPraca, a null or empty siglaUF,
     * null dates and a null cobranca each leave their filter out.
     */
    public List<Titulo> ObterTitulosEmAberto(Titulo.Status status, Titulo.ModoListagem modoListagem, Integer codCliente, Integer codCidade, String siglaUF, LocalDate dataInicial, LocalDate dataFinal, Integer codPraca, Cobranca cobranca) {

        User usuarioLogado = App.getUsuario();

        Configuracoes configuracoes = new Configuracoes();
        boolean ocultaTitulosVencidos = configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_TIT_NVENCIDOS", false);
        boolean ocultarTitulosCancelados = configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_TIT_CANCELADOS", false);
        // Paid titles are limited to those paid within this many days, or 60 when the setting is
        // absent.
        int qtdiastitulopago = selratia.android.BLL.Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "QTDIASTITULOPAGO", 60);

        List<Titulo> listaTitulos = new ArrayList<Titulo>();

        DataCommand cmd = DBManager().GetCommand();


        String sqlExtra = "";
        String orderBySqlExtra = "";
        // ROTA_DO_DIA adds no WHERE fragment; it only switches on the join with today's
        // appointments built further down.
        boolean rotaDoDia = false;

        switch (modoListagem) {
            case VENCIDOS:
                sqlExtra += " AND MXSTITULOSABERTOS.VENCIDO = 'S' ";
                break;

            case INADIMPLENTES_E_VENCIDOS:
                sqlExtra += " AND (MXSTITULOSABERTOS.INADIMPLENCIA = 'S' OR MXSTITULOSABERTOS.VENCIDO = 'S')";
                break;

            case INADIMPLENTES:
                sqlExtra += " AND MXSTITULOSABERTOS.INADIMPLENCIA = 'S' ";
                break;

            case MINHARESPONSABILIDADE:
                // The RCA id is concatenated into the SQL text here rather than bound as a
                // parameter.
                sqlExtra += " AND MXSTITULOSABERTOS.CODUSUR = " + usuarioLogado.getRcaId();
                break;

            case CLIENTES_EXCLUIDOS:
                // Matches titles that have no customer row, seen as a null MXSCLIENT.CODCLI.
                sqlExtra += " AND MXSCLIENT.CODCLI IS NULL";
                break;

            case ROTA_DO_DIA:
                rotaDoDia = true;
                break;

            case PROTESTADOS:
                sqlExtra += " AND MXSTITULOSABERTOS.PROTESTO = 'S' ";
                break;

            default:
                break;
        }

        // Status picks which date column dataInicial and dataFinal apply to and extends the ORDER
        // BY. PAGO filters and sorts on DTPAG, while ABERTO and AMBOS filter on DTVENC. AMBOS
        // sorts by DTVENC then DTPAG and has no payment condition, so open and paid titles both
        // come back.
        switch (status) {
            case PAGO:
                sqlExtra += " AND NOT MXSTITULOSABERTOS.DTPAG IS NULL {FILTRODATA} ";
                // The {FILTRODATA} token is replaced right away with a rolling window. With
                // qtdiastitulopago at 60 it becomes AND date(DTPAG) >= date('now', '-60 days'),
                // which applies on top of any explicit date range.
                sqlExtra = sqlExtra.replace("{FILTRODATA}", "AND date(MXSTITULOSABERTOS.DTPAG) >= date('now', '-" + qtdiastitulopago + " days') ");
                if (dataInicial != null) {
                    sqlExtra += " AND MXSTITULOSABERTOS.DTPAG >= :DATAINICIAL";
                    cmd.Parameters.add(":DATAINICIAL", DataParameter.DataType.DATETIME, dataInicial.toDate());
                }
                if (dataFinal != null) {
                    sqlExtra += " AND MXSTITULOSABERTOS.DTPAG <= :DATAFINAL";
                    cmd.Parameters.add(":DATAFINAL", DataParameter.DataType.DATETIME, dataFinal.toDate());
                }
                orderBySqlExtra += ",mxstitulosabertos.dtpag";
                break;

            case ABERTO:
                sqlExtra += " AND MXSTITULOSABERTOS.DTPAG IS NULL";
                if (dataInicial != null) {
                    sqlExtra += " AND MXSTITULOSABERTOS.DTVENC >= :DATAINICIAL";
                    cmd.Parameters.add(":DATAINICIAL", DataParameter.DataType.DATETIME, dataInicial.toDate());
                }
                if (dataFinal != null) {
                    sqlExtra += " AND MXSTITULOSABERTOS.DTVENC <= :DATAFINAL";
                    cmd.Parameters.add(":DATAFINAL", DataParameter.DataType.DATETIME, dataFinal.toDate());
                }
                orderBySqlExtra += ",mxstitulosabertos.dtvenc";
                break;

            case AMBOS:
                if (dataInicial != null) {
                    sqlExtra += " AND MXSTITULOSABERTOS.DTVENC >= :DATAINICIAL";
                    cmd.Parameters.add(":DATAINICIAL", DataParameter.DataType.DATETIME, dataInicial.toDate());
                }
                if (dataFinal != null) {
                    sqlExtra += " AND MXSTITULOSABERTOS.DTVENC <= :DATAFINAL";
                    cmd.Parameters.add(":DATAFINAL", DataParameter.DataType.DATETIME, dataFinal.toDate());
                }
                orderBySqlExtra += ",mxstitulosabertos.dtvenc";
                orderBySqlExtra += ",mxstitulosabertos.dtpag";
                break;
        }

        cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());

        // FILTRAR_DADOS_TITULOS_RCA falls back to the value of FILTRAR_DADOS_RCA when it is unset,
        // so the general RCA setting governs titles unless the titles-specific one overrides it.
        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_TITULOS_RCA",
                selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA", false))) {
            sqlExtra += " AND MXSTITULOSABERTOS.codusur = :codusur";
            cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        }

        if (ocultarTitulosCancelados) {
            sqlExtra += " AND MXSTITULOSABERTOS.CODCOB <> 'CANC' ";
        }

        if (codCliente != null && codCliente > 0) {
            sqlExtra += " AND MXSTITULOSABERTOS.CODCLI = :CODCLI";
            cmd.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        }

        if (codCidade != null && codCidade > 0) {
            sqlExtra += " AND MXSCIDADE.CODCIDADE = :CODCIDADE";
            cmd.Parameters.add("CODCIDADE", DataParameter.DataType.NUMBER, codCidade);
        }

        if (siglaUF != null && siglaUF.length() > 0) {
            sqlExtra += " AND MXSCIDADE.UF = :UF";
            cmd.Parameters.add("UF", DataParameter.DataType.STRING, siglaUF);
        }

        String SQLRotaDoDia = " ";
        // The inner join keeps only customers with an appointment starting today, with both sides
        // truncated to the start of the day.
        if (rotaDoDia) {
            SQLRotaDoDia += " " + " INNER JOIN MXSCOMPROMISSOS ";
            SQLRotaDoDia += " ON MXSCLIENT.CODCLI = MXSCOMPROMISSOS.CODCLI AND datetime (mxscompromissos.dtinicio, 'start of day') = datetime ('now', 'start of day') " ;
        }


        String SQL = selratia.android.sql.SQLTitulos.CarregarTitulosEmAberto();

        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "APENAS_TITULOS_FILIAIS_PERM", "N").equals("S")) {
            // The permitted-branch subquery from SQLFiliais is inlined and needs CODUSUARIO bound
            // to the logged user's id.
            sqlExtra += " AND mxstitulosabertos.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + " ) ";
            cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, usuarioLogado.getId());
        }

        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_CLIENTES_CONSUMIDOR_FINAL", false)) {
            // Excludes customers with code 1, 2 or 3 that are flagged consumidorfinal = 'S'.
            sqlExtra += " AND (mxsclient.codcli not in (select codcli from mxsclient where codcli in (1,2,3) AND mxsclient.consumidorfinal = 'S')) ";
        }

        // Permanently blocked customers are listed by default. When the setting is false, only
        // rows whose BLOQUEIODEFINITIVO is 'N' or null remain.
        if(!selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true)){
            sqlExtra += " AND IFNULL(MXSCLIENT.BLOQUEIODEFINITIVO, 'N') = 'N'";
        }

        if (codPraca != null && codPraca > 0) {
            sqlExtra += " AND mxsclient.codpraca = :codPraca";
            cmd.Parameters.add("codPraca", DataParameter.DataType.NUMBER, codPraca);
        }

        if (cobranca != null) {
            sqlExtra += " AND MXSTITULOSABERTOS.CODCOB = :CODCOB";
            cmd.Parameters.add("CODCOB", DataParameter.DataType.STRING, cobranca.getCodigo());
        }

        // The opening placeholder becomes SELECT * FROM ( and the closing one, matched together
        // with its trailing space and newline, becomes ) WHERE VENCIDO != 'S', which wraps the
        // whole query. Otherwise both placeholders are erased.
        if (ocultaTitulosVencidos) {
            SQL = SQL.replace("{VOCULTATITULOSVENCIDOS}", "SELECT * FROM ( \n");
            SQL = SQL.replace("{VOCULTATITULOSVENCIDOSFIM} \n", ") WHERE VENCIDO != 'S' \n");
        } else {
            SQL = SQL.replace("{VOCULTATITULOSVENCIDOS}", "");
            SQL = SQL.replace("{VOCULTATITULOSVENCIDOSFIM} \n", "");
        }

        configuracoes.Dispose();
        // Placeholders are filled only after every filter is appended; {ROTADIA} receives a single
        // space when route mode is off.
        SQL = SQL.replace("{ADITIONALPARAM}", sqlExtra);
        SQL = SQL.replace("{ROTADIA}", SQLRotaDoDia);
        SQL = SQL.replace("{ADITIONALPARAMORDERBY}", orderBySqlExtra);
        cmd.setCommandText(SQL);

        DataReader dr2 = DBManager().getDbReader(cmd);
        Titulo titulo;
        // Each row becomes a Titulo with its own Cliente and Cobranca built from the same row.
        // Flag columns are compared with "S", and EXCLUIDO is compared with 1. DTVENC, DTPAG,
        // DIASATRASO, CODFILIAL and the bank text fields use the OrNull getters.
        while (dr2.Read()) {
            titulo = new Titulo();
            titulo.setDuplicata(dr2.getInt("DUPLIC"));
            titulo.setPrestacao(dr2.getString("PREST"));
            titulo.setDataEmissao(dr2.getDate("DTEMISSAO"));
            titulo.setDataVencimento(dr2.getDateOrNull("DTVENC"));
            titulo.setDataPagamento(dr2.getDateOrNull("DTPAG"));
            titulo.setValorComissao(dr2.getDouble("VALORCOMISSAO"));
            titulo.setDiasAtraso(dr2.getIntOrNull("DIASATRASO"));
            titulo.setStatus(dr2.getString("STATUS"));

            Cliente cliente = new Cliente();
            cliente.setCodigo(dr2.getInt("CODCLI"));
            cliente.setNome(dr2.getString("CLIENTE"));
            cliente.setExcluido(dr2.getInt("EXCLUIDO") == 1);
            titulo.setCliente(cliente);

            Cobranca cob = new Cobranca();
            cob.setCodigo(dr2.getString("CODCOB"));
            cob.setDescricao(dr2.getString("COBRANCA"));
            cob.setPercMulta(dr2.getDouble("PERCMULTA"));
            titulo.setCobranca(cob);

            titulo.setValor(dr2.getDouble("VALOR"));

            titulo.setValorDesconto(dr2.getDouble("VALORDESC"));
            titulo.setSaldo(dr2.getDouble("SALDO"));
            titulo.setTransacao(dr2.getLong("NUMTRANSVENDA"));
            titulo.setDataVencimentoOriginal(dr2.getDate("DTVENCORIG"));
            titulo.setValorOriginal(dr2.getDouble("VALORORIG"));
            titulo.setJuros(dr2.getDouble("JUROS"));
            titulo.setVencido(dr2.getString("VENCIDO").equals("S"));
            titulo.setInadimplente(dr2.getString("INADIMPLENCIA").equals("S"));
            titulo.setTaxaJuros(dr2.getDouble("TXJUROS"));
            titulo.setNumCheque(dr2.getLong("NUMCHEQUE"));
            titulo.setNumBanco(dr2.getLong("NUMBANCO"));
            titulo.setCodFilial(dr2.getStringOrNull("CODFILIAL"));
            titulo.setCodUsur(dr2.getInt("CODUSUR"));
            titulo.setProtesto(dr2.getString("PROTESTO").equals("S"));
            titulo.setCartorio(dr2.getString("CARTORIO").equals("S"));
            titulo.setNossoNumBco(dr2.getStringOrNull("nossonumbco"));
            titulo.setNossoNumBco2(dr2.getStringOrNull("nossonumbco2"));
            titulo.setLinhaDig(dr2.getStringOrNull("linhadig"));
            titulo.setLinhaDig2(dr2.getStringOrNull("linhadig2"));

            listaTitulos.add(titulo);
        }

        dr2.close();

        return listaTitulos;
    }

    /**
     * Tests whether at least one title matches, using the listing template with a smaller set of
     * filters. It adds no status, date, city, UF, praca or cobranca conditions and no route join,
     * and it reads only the generic FILTRAR_DADOS_RCA setting. It returns true as soon as the
     * reader yields a first row. Unlike the listing, it applies any non-null codCliente, including
     * 0 or negative values.
     */
    public boolean PossuiTitulosEmAberto(Titulo.ModoListagem modoListagem, Integer codCliente) {

        boolean possuiTitulos = false;

        User usuarioLogado = App.getUsuario();

        Configuracoes configuracoes = new Configuracoes();
        boolean ocultaTitulosVencidos = configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_TIT_NVENCIDOS", false);

        DataCommand cmd = DBManager().GetCommand();


        String sqlExtra = "";

        // INADIMPLENTES_E_VENCIDOS, CLIENTES_EXCLUIDOS, ROTA_DO_DIA and PROTESTADOS fall to
        // default here and add no condition.
        switch (modoListagem) {
            case VENCIDOS:
                sqlExtra += " AND MXSTITULOSABERTOS.VENCIDO = 'S' ";
                break;

            case INADIMPLENTES:
                sqlExtra += " AND MXSTITULOSABERTOS.INADIMPLENCIA = 'S' ";
                break;

            case MINHARESPONSABILIDADE:
                sqlExtra += " AND MXSTITULOSABERTOS.CODUSUR = " + usuarioLogado.getRcaId();
                break;

            default:
                break;
        }

        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FILTRAR_DADOS_RCA", false)) {
            sqlExtra += " AND MXSTITULOSABERTOS.codusur = :codusur";
        }

        if (codCliente != null) {
            sqlExtra += " AND MXSTITULOSABERTOS.CODCLI = :CODCLI";
            cmd.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        }

        String SQL = selratia.android.sql.SQLTitulos.CarregarTitulosEmAberto();

        if (selratia.android.BLL.Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "APENAS_TITULOS_FILIAIS_PERM", "N").equals("S")) {
            sqlExtra += " AND mxstitulosabertos.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + " ) ";
            cmd.Parameters.add("CODUSUARIO", DataParameter.DataType.NUMBER, usuarioLogado.getId());
        }

        if (ocultaTitulosVencidos) {
            SQL = SQL.replace("{VOCULTATITULOSVENCIDOS}", "SELECT * FROM ( \n");
            SQL = SQL.replace("{VOCULTATITULOSVENCIDOSFIM} \n", ") WHERE VENCIDO != 'S' \n");
        } else {
            SQL = SQL.replace("{VOCULTATITULOSVENCIDOS}", "");
            SQL = SQL.replace("{VOCULTATITULOSVENCIDOSFIM} \n", "");
        }

        configuracoes.Dispose();
        // :codusur is bound whether or not the RCA filter above referenced it.
        cmd.Parameters.add(":codusur", DataParameter.DataType.NUMBER, App.getUsuario().getRcaId());
        SQL = SQL.replace("{ADITIONALPARAM}", sqlExtra);
        SQL = SQL.replace("{ROTADIA}"," ");
        // Adds due date descending to the template's ORDER BY. Only the existence of a row is
        // tested, so the order does not change the result.
        SQL = SQL.replace("{ADITIONALPARAMORDERBY}", ",mxstitulosabertos.dtvenc Desc");
        cmd.setCommandText(SQL);

        DataReader dr2 = DBManager().getDbReader(cmd);
        if (dr2.Read()) {
            possuiTitulos = true;
        }
        dr2.close();

        return possuiTitulos;
    }

    /**
     * Looks up a legend row of type TITULO_CLIENTE_EM_ATRASO whose inclusive range faixainicio to
     * faixafim contains diasRecebimento; for 12 days, a row spanning 10 to 20 matches. The cor
     * string of the first such row is parsed as an Android colour.
     */
    public int getCorTituloVencido(double diasRecebimento) {
        String sql = "select * from mxslegendas WHERE tipo = :tipo AND :dias BETWEEN faixainicio AND faixafim ";
        DataCommand cmd = DBManager().GetCommand();

        cmd.setCommandText(sql);
        cmd.Parameters.add(":tipo", DataParameter.DataType.STRING, "TITULO_CLIENTE_EM_ATRASO");
        cmd.Parameters.add(":dias", DataParameter.DataType.NUMBER, diasRecebimento);

        Cursor c = null;
        try {
            c = cmd.ExecuteQuery();
            if (c.moveToFirst()) {
                return Color.parseColor(c.getString(c.getColumnIndex("cor")));
            }
        } catch (Exception ex) {
            Log.e("Produtos", "Erro ao carregar cor", ex);
        } finally {
            // The finally block closes the cursor on every path, including the early return.
            if (c != null) {
                c.close();
            }
        }

        // When no legend row matches, the colour comes from entry 4 of the in-memory legend list
        // App.listaLegendaCorAtual.
        return Color.parseColor(App.listaLegendaCorAtual.get(4).getCorHexadecimal());
    }
}
