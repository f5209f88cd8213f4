/*
 * Assembles the SQLite statements used for customer data. Each static method builds its text in a
 * fresh StringBuilder or StringBuffer and returns it; no method runs a query or keeps state
 * between calls. The texts carry named parameters such as :codcli or :dtatual, and several carry
 * brace placeholders such as {ADITIONALPARAMS}, {PARAM} or {ORDERBY}. The caller must replace
 * every brace placeholder with SQL text (or an empty string) and bind every colon parameter before
 * execution, or the statement will not parse or will match nothing. The queries cover loading one
 * customer, credit limits, route and visit checks, the customer list screens, and inserts and
 * updates for new customers, locations and walk-in visits.
 */
package selratia.android.sql;

import java.util.List;

/**
 * SQL do Clientes
 */
public abstract class SQLClientes {

    /**
     * Returns the full customer row for :codcli. The same named parameter appears in the two
     * codfilialnf subqueries, the creditocliente subquery and the WHERE, so one binding fills all
     * four. The left join to mxstabprcli yields one row per matching price-table row, so a
     * customer with several such rows comes back as several rows, and a caller that reads only the
     * first row gets one of them.
     */
    public static String CarregarCliente() {
        StringBuilder sql = new StringBuilder();

        //Colunas principais
        sql.append("SELECT mxsclient.codcli, \n");
        // These ifnull defaults turn a null flag into 'N', so readers can compare against 'S'
        // without a separate null check.
        sql.append("  ifnull(mxsclient.utilizapedclinfe, 'N') utilizapedclinfe, \n");
        sql.append("  ifnull(mxsclient.forcaclipj, 'N') forcaclipj, \n");
        sql.append("  ifnull(mxsclient.forceclipf, 'N') forceclipf, \n");
        // A customer with no main customer code falls back to its own code, so codcliprinc is
        // filled whenever codcli is.
        sql.append("  ifnull (mxsclient.codcliprinc, mxsclient.codcli) codcliprinc, \n");
        // A missing network becomes 0 in this output column, but the mxsredecliente join uses the
        // raw column, so descricaorede stays null in that case.
        sql.append("  ifnull (mxsclient.codrede, 0) codrede, \n");
        sql.append("  mxsclient.cliente, \n");
        sql.append("  mxsclient.fantasia, \n");
        sql.append("  mxsclient.classevenda, \n");
        sql.append("  mxsclient.cozinhaindustrial, \n");
        sql.append("  mxsclient.cgcent, \n");
        // Null delivery shift becomes an empty string instead of null.
        sql.append("  ifnull(mxsclient.turnoentrega,'') turnoentrega, \n");
        sql.append("  mxsclient.codcob, \n");
        sql.append("  mxsclient.dtultcomp, \n");
        // Bonus-limit validation defaults to 'N' when the column is null.
        sql.append("  ifnull(mxsclient.validarlimbonific, 'N') validarlimbonific, \n");

        //Endereço de entrega
        sql.append("  mxsclient.bairrocom as bairroent, \n");
        // The output names ending in "ent" in this group read the commercial "com" columns, and
        // the names ending in "com" further down read the delivery "ent" columns. estent, estcom
        // and paisent are read unchanged. Code that reads these aliases depends on this pairing,
        // so both groups must be changed together.
        sql.append("  mxsclient.cepcom as cepent, \n");
        sql.append("  mxsclient.municcom as municent, \n");
        sql.append("  mxsclient.complementocom as complementoent, \n");
        sql.append("  mxsclient.endercom as enderent, \n");
        sql.append("  mxsclient.numerocom as numeroent, \n");
        sql.append("  mxsclient.estent as estent, \n");
        sql.append("  mxsclient.paisent as paisent, \n");
        sql.append("  mxsclient.telcom as telent, \n");
        // cgcentrega passes through under its own name and sits between the two crossed groups.
        sql.append("  mxsclient.cgcentrega, \n");
        sql.append("  mxsclient.telent as telcom, \n");
        sql.append("  mxsclient.bairroent as bairrocom, \n");
        sql.append("  mxsclient.cepent as cepcom, \n");
        sql.append("  mxsclient.municent as municcom, \n");
        sql.append("  mxsclient.complementoent as complementocom, \n");
        sql.append("  mxsclient.enderent as endercom, \n");
        sql.append("  mxsclient.numeroent as numerocom, \n");
        sql.append("  mxsclient.estcom as estcom, \n");

        //Demais
        sql.append("  mxsclient.faxcom, \n");
        sql.append("  mxsclient.latitude, mxsclient.longitude, \n");
        // Traced case by case: if the customer has any mxstabprcli row (the COUNT test alone is
        // enough to pick THEN), the customer's own codfilialnf is returned. Otherwise the
        // left-joined mxstabprcli columns are null, and the ifnull in ELSE also falls back to
        // mxsclient.codfilialnf.
        sql.append(" CASE WHEN (EXISTS (SELECT * FROM MXSTABPRCLI WHERE CODCLI = :codcli AND MXSTABPRCLI.CODFILIALNF = mxsclient.codfilialnf) OR (SELECT COUNT(*) FROM MXSTABPRCLI WHERE CODCLI = :codcli) > 0) \n");
        sql.append(" THEN mxsclient.codfilialnf \n");
        sql.append(" ELSE ifnull(mxstabprcli.codfilialnf, mxsclient.codfilialnf) \n");
        sql.append(" END AS codfilialnf, \n");

        sql.append("  mxsclient.email, \n");
        sql.append("  mxsclient.dtvalidadeibama, \n");
        sql.append("  mxsclient.DTULTALTER, \n");
        sql.append("  mxsclient.registroibama, \n");
        // A null state registration becomes 'ISENTO'. UPPER makes stored values compare the same
        // whatever their case.
        sql.append("  UPPER (ifnull (mxsclient.ieent, 'ISENTO')) ieent, \n");
        sql.append("  mxsclient.iment, \n");
        // The tipo column wins over tipofj whenever it is filled. The contribuinte rule below uses
        // the same precedence.
        sql.append("  ifnull (mxsclient.tipo, mxsclient.tipofj) AS tipofj, \n");
        sql.append("  ifnull (mxsclient.utilizaiesimplificada, 'N') utilizaiesimplificada, \n");
        // For a 'J' customer, contribuinte is the stored flag (null becomes 'N'). For any other
        // type, the stored flag is used only when the ACEITAPFCONTRIBUINTE config value is 'S',
        // otherwise 'N'. If MXSCONFIGERP has no row, the subquery gives null and the result is
        // 'N'.
        sql.append("  (case when ifnull(MXSCLIENT.tipo,MXSCLIENT.tipofj) = 'J' \n");
        sql.append("    then (ifnull (mxsclient.contribuinte, 'N')) \n");
        sql.append("   else (case when (select ACEITAPFCONTRIBUINTE from MXSCONFIGERP) = 'S' \n");
        sql.append("     then (ifnull (mxsclient.contribuinte, 'N')) \n");
        sql.append("         else 'N' end) end) as contribuinte, \n");
        sql.append("  ifnull (mxsclient.consumidorfinal, 'N') consumidorfinal, \n");
        // The customer counts as blocked when any row for it exists in mxsclientesbloqueados
        // (alias bloq). No column of that table is read.
        sql.append("  (case when bloq.codcli IS NULL THEN 'N' ELSE 'S' END) AS clientebloqueado, \n");
        // 'S' whenever a positivation row exists, with no date restriction here, unlike the list
        // queries.
        sql.append("  case when mxsclientpos.codcli is null then 'N' else 'S' end positivado, \n");
        sql.append("  ifnull (mxsclient.calculast, 'N') AS calculast, \n");
        sql.append("  ifnull (mxsclient.atualizasaldoccdescfin, 'N') \n");
        sql.append("    AS atualizasaldoccdescfin, \n");
        sql.append("  mxsclient.dtbloq AS dtbloqueio, \n");
        sql.append("  ifnull (mxsclient.plpagneg, 'N') AS plpagneg, \n");
        // Percentages are returned as fractions: a stored 5 reads as 5/100. A null value becomes 0
        // because ifnull wraps the division.
        sql.append("  ifnull (mxsclient.perdesc / 100, 0) AS perdesc, \n");
        // Without ifnull, a null commission percentage stays null here.
        sql.append("  (mxsclient.percomcli / 100) AS percomcli, \n");
        // Here ifnull is applied before the division, so null gives 0/100 = 0.
        sql.append("  ifnull (mxsclient.perdescisentoicms, 0) / 100 AS perdescisentoicms, \n");
        // Exemption discount type defaults to 'T' when the column is null.
        sql.append("  ifnull (mxsclient.tipodescisencao, 'T') AS tipodescisencao, \n");
        sql.append("  mxsclient.classevenda, \n");
        sql.append("  mxsclient.validarmultiplovenda, \n");

        //Frete
        sql.append("  mxsclient.fretedespacho, \n");
        sql.append("  mxsclient.codfornecfrete, \n");
        // Freight values come from the region, reached through the praca join. A customer without
        // praca or region gets 0 for these three columns.
        sql.append("  ifnull (mxsregiao.vlfretekgvenda, 0) AS vlfretekgvenda, \n");
        sql.append("  ifnull (mxsregiao.vlfretekg, 0) AS vlfretekg, \n");
        // The freight percentage is divided by 100 like the other percentages, so a stored 10
        // reads as 10/100.
        sql.append("  ifnull (mxsregiao.perfrete, 0) / 100 AS perfrete, \n");
        sql.append("  mxsclient.vlfrete, \n");
        sql.append("  mxsclient.vlmaxcobfrete, \n");

        sql.append("  ifnull (mxsclient.validarcampanhabrinde, 'N') AS validarcampanhabrinde, \n");
        sql.append("  mxsclient.VIP, \n");
        sql.append("  mxsclient.origempreco, \n");
        sql.append("  mxsclient.dtvenccrf, \n");
        sql.append("  ifnull (mxsclient.repasse, 'N') as repasse, \n");
        sql.append("  mxsclient.obs, \n");
        sql.append("  mxsclient.obs2, \n");
        sql.append("  mxsclient.obs3, \n");
        sql.append("  mxsclient.obs4, \n");
        sql.append("  mxsclient.obs5, \n");
        // obs2 is returned twice, once under its own name and once as obspedido.
        sql.append("  mxsclient.obs2 as obspedido, \n");
        sql.append("  mxsclient.codfuncultalter, \n");
        sql.append("  mxsclient.emailnfe, \n");

        // Delivery notes become empty strings instead of null.
        sql.append("  ifnull(mxsclient.obsentrega1,'') AS obsentrega1, \n");
        sql.append("  ifnull(mxsclient.obsentrega2,'') AS obsentrega2, \n");
        sql.append("  ifnull(mxsclient.obsentrega3,'') AS obsentrega3, \n");

        sql.append("  ifnull (mxsclient.aceitavendafracao, 'N') AS aceitavendafracao, \n");
        sql.append("  ifnull (mxsclient.isentoicms, 'N') isentoicms, \n");
        sql.append("  ifnull (mxsclient.isentoipi, 'N') isentoipi, \n");
        // Unlike most flags here, isentodifaliquotas defaults to 'S' and isencaosuframa to 'T'.
        sql.append("  ifnull (mxsclient.isentodifaliquotas, 'S') isentodifaliquotas, \n");
        sql.append("  ifnull (mxsclient.isencaosuframa, 'T') isencaosuframa, \n");
        sql.append("  ifnull (mxsclient.usadescontoicms, 'N') usadescontoicms, \n");
        // TRIM removes surrounding spaces from the stored value before the caller sees it.
        sql.append("  TRIM (mxsclient.sulframa) sulframa, \n");
        sql.append("  mxsclient.dtvencsuframa, \n");
        sql.append("  ifnull (mxsclient.utilizaiesimplificada, 'N') utilizaiesimplificada, \n");
        sql.append("  ifnull (mxsclient.clientefontest, 'N') AS clientefontest, \n");
        sql.append("  mxsclient.tipoempresa, \n");
        sql.append("  ifnull (mxsclient.usaivafontediferenciado, 'N') \n");
        sql.append("    AS usaivafontediferenciado, \n");
        sql.append("  ifnull (mxsclient.usacmvdiferenciado, 'N') \n");
        sql.append("        AS usacmvdiferenciado, \n");
        // Like perdesc, the division happens inside ifnull, so null gives 0.
        sql.append("  ifnull (mxsclient.ivafonte / 100, 0) AS ivafonte, \n");
        sql.append("  ifnull (mxsclient.orgaopub, 'N') orgaopub, \n");
        sql.append("  ifnull (mxsclient.orgaopubfederal, 'N') orgaopubfederal, \n");
        sql.append("  ifnull (mxsclient.clientemonitorado, 'N') clientemonitorado, \n");
        sql.append("  ifnull (mxsclient.tipodocumento, 'A') tipodocumento, \n");
        sql.append("  ifnull (mxsclient.SIMPLESNACIONAL, 'N') simplesnacional, \n");
        sql.append("  ifnull (mxsclient.bloqueiosefaz, 'N') bloqueiosefaz, \n");
        sql.append("  mxsclient.bloqueiodefinitivo, \n");
        // A null additional term becomes 0.
        sql.append("  ifnull (mxsclient.prazoadicional, 0) AS prazoadicional, \n");

        //Plano de Pagamento
        sql.append("  mxsplpag.codplpag, \n");
        sql.append("  mxsplpag.descricao AS planopagamento, \n");
        sql.append("  ifnull (mxsplpag.numdias, 0) AS numdias, \n");
        sql.append("  ifnull (mxsplpag.vendabk, 'N') AS vendabk, \n");

        //Cobrança
        sql.append("  mxscob.cobranca, \n");
        sql.append("  ifnull (mxscob.nivelvenda, 0) AS nivelvenda, \n");
        sql.append("  ifnull (mxscob.boleto, 'N') AS boleto, \n");
        sql.append("  ifnull (mxscob.naovalidaprazomedio, 'N') AS naovalidaprazomedio, \n");
        sql.append("  ifnull (mxscob.cobsuppliercard, 'N') AS cobsuppliercard, \n");

        sql.append("  mxspraca.codpraca, \n");
        sql.append("  mxspraca.praca, \n");

        sql.append("  mxsregiao.numregiao, \n");
        sql.append("  mxsregiao.regiao, \n");
        // The region's uf falls back to the customer's delivery state when no region is joined.
        sql.append("  ifnull (mxsregiao.uf, mxsclient.estent) as uf, \n");
        // Special and third-party freight percentages are fractions, with 0 when absent.
        sql.append("  ifnull (mxsregiao.perfreteespecial, 0) / 100 perfreteespecial, \n");
        sql.append("  ifnull (mxsregiao.perfreteterceiros, 0) / 100 perfreteterceiros, \n");
        sql.append("  ifnull (mxsregiao.regiaozfm, 'N') AS regiaozfm, \n");

        //Ramo da Atividade
        sql.append("  mxsativi.codativ, \n");
        sql.append("  mxsativi.ramo AS ramoatividade, \n");
        sql.append("  ifnull (mxsativi.percdesc, 0) / 100 AS percdescramoatividade, \n");
        sql.append("  ifnull (mxsativi.calculast, 'S') as calculastativ, \n");
        sql.append("  ifnull (mxsativi.percredaliqipi, 0) / 100 AS percredaliqipi, \n");

        // These license columns are unqualified, so each name must exist in only one of the joined
        // tables. A same-named column added to another joined table would make SQLite reject the
        // statement as ambiguous.
        sql.append("  numalvara, \n");
        sql.append("  numalvaraanvisa, \n");
        sql.append("  numalvarafunc, \n");
        sql.append("  numalvarasus, \n");
        sql.append("  dtvencalvara, \n");
        sql.append("  dtvencalvaraanvisa, \n");
        sql.append("  dtvencalvarafunc, \n");
        sql.append("  dtvencalvarasus, \n");

        // Credit figures come from mxsclientecreddisp. A customer without a row there gets 0 in
        // all of them.
        sql.append("  ifnull (mxsclientecreddisp.vllimite, 0) valorlimitecadastrado, \n");
        // valoraberto is orders plus titles plus checks. Example: 200 + 50 + 0 gives 200 + 50 + 0
        // = 250.
        sql.append("  ifnull (mxsclientecreddisp.vlpedidos, 0) \n");
        sql.append("  + ifnull (mxsclientecreddisp.vltitulos, 0) \n");
        sql.append("  + ifnull (mxsclientecreddisp.vlcheques, 0) \n");
        sql.append("    valoraberto, \n");
        sql.append("  ifnull (mxsclientecreddisp.vlcredito, 0) valorcredito, \n");
        // valordisponivel is the limit minus orders plus titles plus checks plus credit. Example:
        // limit 1000, orders 200, titles 50, checks 0, credit 30 gives 1000 - 200 + 50 + 0 + 30 =
        // 880.
        sql.append("  ifnull (mxsclientecreddisp.vllimite, 0) \n");
        sql.append("  - ifnull (mxsclientecreddisp.vlpedidos, 0) \n");
        sql.append("  + ifnull (mxsclientecreddisp.vltitulos, 0) \n");
        sql.append("  + ifnull (mxsclientecreddisp.vlcheques, 0) \n");
        sql.append("  + ifnull (mxsclientecreddisp.vlcredito, 0) \n");
        sql.append("    valordisponivel, \n");

        sql.append("  mxsredecliente.descricao as descricaorede, \n");
        // Sums the credits of :codcli whose dtdesconto is still null. When no such row exists, SUM
        // returns null and ifnull turns it into 0.
        sql.append("  ifnull((SELECT sum(mxscrecli.valor) FROM mxscrecli WHERE mxscrecli.codcli = :codcli AND mxscrecli.dtdesconto  IS NULL),0) as creditocliente, \n");

        // These two flags default to 'S' rather than 'N'.
        sql.append("  ifnull(mxsclient.validamaxvendapf, 'S') validamaxvendapf, \n");
        sql.append("  ifnull(mxsclient.usadebcredrca, 'S') usadebcredrca, \n");

        sql.append("  ifnull(mxsclient.possuibenffiscal, 'N') possuibenffiscal, \n");
        sql.append("  mxsclient.utilizacalculostmt, \n");

        // The CNAE row joins only when both the activity and the customer's CNAE code match, so a
        // CNAE under a different activity stays null.
        sql.append("  cnae.codcnae, \n");
        sql.append("  cnae.desccnae, \n");
        // CNAE percentages are turned into fractions, with 0 when absent.
        sql.append("  (ifnull(cnae.percargatribmedia, 0) / 100) percargatribmedia, \n");
        sql.append("  (ifnull(cnae.margemmva, 0) / 100) margemmva, \n");

        sql.append("  mxsclient.PRECOUTILIZADONFE, \n");
        sql.append("  ifnull(mxsclient.riolog, 'N') riolog, \n");
        // codibge comes from the customer's codcidade, while codibgeent comes from codcidadecom.
        sql.append("  cid.codibge, \n");
        sql.append("  cident.codibge as codibgeent, \n");

        // Days between today's local midnight and dtultalter, as a julianday difference. A time
        // part in dtultalter makes the result fractional: midnight three days ago gives 3.0, noon
        // gives 2.5. A null dtultalter is replaced by a fixed past date, which gives a large
        // count.
        sql.append("  (julianday(datetime('now', 'localtime', 'start of day')) - julianday(IFNULL(datetime(dtultalter), datetime('2001-01-01')))) as qtdediasultimaatualizacao \n");

        //Tabelas de junção
        sql.append("FROM                   mxsclient,  mxsconfigerp \n");
        sql.append("  LEFT JOIN mxscob ON mxscob.codcob = mxsclient.codcob \n");
        sql.append("  LEFT JOIN mxsplpag ON mxsplpag.codplpag = mxsclient.codplpag \n");
        sql.append("  LEFT JOIN mxsativi ON mxsativi.codativ = mxsclient.codatv1 \n");
        sql.append("  LEFT JOIN mxspraca ON mxspraca.codpraca = mxsclient.codpraca \n");
        sql.append("  LEFT JOIN mxsclientpos ON mxsclientpos.codcli = mxsclient.codcli \n");
        // The region joins through mxspraca, so it is null whenever the praca is missing.
        sql.append("  LEFT JOIN mxsregiao ON mxsregiao.numregiao = mxspraca.numregiao \n");
        sql.append("  LEFT JOIN mxsclientecreddisp ON mxsclientecreddisp.codcli = mxsclient.codcli \n");
        sql.append("  LEFT JOIN mxsredecliente ON mxsredecliente.codrede = mxsclient.codrede \n");
        // The alias cnae is the one used by the CNAE columns in the select list.
        sql.append("  LEFT JOIN mxscnae cnae ON cnae.codativ1 = mxsativi.codativ and cnae.codcnae = mxsclient.codcnae \n");
        sql.append("  left join mxscidade cid on cid.codcidade = mxsclient.codcidade \n");
        sql.append("  left join mxscidade cident on cident.codcidade = mxsclient.codcidadecom \n");
        sql.append("  left join mxsclientesbloqueados bloq on bloq.codcli = mxsclient.codcli \n");
        // This join exists for the ELSE branch of codfilialnf and is what can multiply the rows.
        sql.append("  left join mxstabprcli on mxsclient.codcli = mxstabprcli.codcli \n");

        //Where
        sql.append("WHERE mxsclient.codcli = :codcli \n");

        // With a single codcli, the ordering only affects the order of the duplicate rows produced
        // by the joins.
        sql.append("ORDER BY mxsclient.cliente ");

        // The statement ends without a semicolon, so callers can still append text.
        return sql.toString();
    }

    /**
     * Reads registration-only fields for :codcli straight from mxsclient, with no joins, so no
     * other table can add or drop rows.
     */
    public static String CarregarClienteAvancado() {
        StringBuilder sql = new StringBuilder();

        //Columns
        sql.append("SELECT mxsclient.codcli, \n");
        sql.append("       ifnull(mxsclient.utilizapedclinfe, 'N') utilizapedclinfe, \n");
        sql.append("       ifnull(mxsclient.forcaclipj, 'N') forcaclipj, \n");
        sql.append("       ifnull(mxsclient.forceclipf, 'N') forceclipf, \n");
        sql.append("       mxsclient.rg, \n");
        sql.append("       mxsclient.orgaorg, \n");
        sql.append("       mxsclient.codclipalm, \n");
        sql.append("       mxsclient.pontorefer, \n");
        sql.append("       mxsclient.telcob, \n");
        sql.append("       mxsclient.faxcli, \n");
        sql.append("       ifnull(mxsclient.predioproprio, 'N') as predioproprio, \n");
        sql.append("       mxsclient.obscredito, \n");
        sql.append("       mxsclient.telent1, \n");
        sql.append("       mxsclient.caixapostal, \n");
        sql.append("       mxsclient.numbanco1, \n");
        sql.append("       mxsclient.numagencia1, \n");
        sql.append("       mxsclient.numccorrente1, \n");
        sql.append("       mxsclient.numbanco2, \n");
        sql.append("       mxsclient.numagencia2, \n");
        sql.append("       mxsclient.numccorrente2, \n");
        sql.append("       mxsclient.qtcheckout, \n");
        sql.append("       mxsclient.site, \n");
        // The three management notes are joined into one text. ifnull turns each null part into ''
        // so that one null part does not make the whole concatenation null, as || would in SQLite.
        sql.append("       ifnull(mxsclient.obsgerencial1, '') || ifnull(mxsclient.obsgerencial2 ,'') ||  ifnull(mxsclient.obsgerencial3,'') obsgerencial, \n");
        sql.append("       mxsclient.latitude, \n");
        sql.append("       mxsclient.longitude, \n");
        sql.append("       mxsclient.datacoleta, \n");
        // The billing (cob) address columns are returned under their own names, without the
        // crossing used in CarregarCliente.
        sql.append("       mxsclient.bairrocob, \n");
        sql.append("       mxsclient.cepcob, \n");
        sql.append("       mxsclient.municcob, \n");
        sql.append("       mxsclient.complementocob, \n");
        sql.append("       mxsclient.endercob, \n");
        sql.append("       mxsclient.numerocob, \n");
        sql.append("       mxsclient.estcob, \n");
        sql.append("       mxsclient.codcidade \n");

        //Main From
        sql.append("  FROM mxsclient \n");

        //Where
        sql.append(" WHERE mxsclient.codcli = :codcli");

        return sql.toString();
    }

    /**
     * Lists the NF customers authorized for :codcli from mxsautornf, ordered by corporate name
     * from Z to A.
     */
    public static String CarregarClientesAutorizados() {
        StringBuilder sql = new StringBuilder();

        //Colunas
        sql.append("select codclinf, \n");
        sql.append("      razaosocialnf \n");

        //From
        sql.append("      from mxsautornf \n");

        //Where
        sql.append("      where codcli = :codcli \n");

        //Order
        sql.append("      order by razaosocialnf desc");


        return sql.toString();
    }

    /**
     * Looks up :codcli in both the customer table and the pending registrations. UNION drops rows
     * where code and name are identical, so a code present in both tables with the same name gives
     * one row, and with different names gives two.
     */
    public static String CarregarClienteSimplificado() {
        StringBuilder sql = new StringBuilder();

        sql.append("select mxsclient.codcli as codcli, mxsclient.cliente as cliente from mxsclient where mxsclient.codcli = :codcli \n ");
        sql.append("union \n ");
        sql.append("select mxscadclientes.codigo as codcli, mxscadclientes.cliente as cliente from mxscadclientes where  mxscadclientes.codigo = :codcli \n ");

        return sql.toString();

    }

    /**
     * {ADITIONALPARAM} must become extra conditions starting with AND, or an empty string. The
     * grouping uses the full data value while the output shows date(data), so two records on the
     * same day at different times come back as two rows with the same date.
     */
    public static String CarregarGraficoHistoricoVendas(){
       StringBuilder sql = new StringBuilder();
        sql.append("SELECT date(data) as data , SUM(valor) as valor \n");
        sql.append("  FROM mxsclientcharthistvenda \n");
        sql.append(" WHERE codcli = :codcli \n");
        sql.append(" {ADITIONALPARAM} \n");
        sql.append(" GROUP BY codcli, data ");
        return sql.toString();
    }

    /**
     * Aggregates without GROUP BY, so it returns exactly one row for all customers that pass
     * {ADITIONALPARAMS}. WHERE 1 = 1 lets that replacement start with AND. dtvenclimcred is a bare
     * column and comes from one of the aggregated rows.
     */
    public static String CarregarLimiteCreditoCliente(){
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT SUM (IFNULL (mxsclientecreddisp.vllimite, 0)) valorlimitecadastrado, \n");
        sql.append("       SUM ( \n");
        sql.append("            IFNULL (mxsclientecreddisp.vlpedidos, 0) \n");
        sql.append("          + IFNULL (mxsclientecreddisp.vltitulos, 0) \n");
        sql.append("          + IFNULL (mxsclientecreddisp.vlcheques, 0)) \n");
        sql.append("          valoraberto, \n");
        sql.append("       SUM (IFNULL (mxsclientecreddisp.vlcredito, 0)) valorcredito, \n");
        sql.append("       SUM ( \n");
        // :vlporc raises the limit by a percentage, and 100.0 forces real division. Example: limit
        // 1000, vlporc 10 gives 1000 × 1.1 = 1100; then orders 200, titles 50, checks 0 give 950.
        // A null :vlporc leaves the limit unchanged.
        sql.append("            (IFNULL (mxsclientecreddisp.vllimite, 0) * (1 + IFNULL(:vlporc, 0) / 100.0)) \n");
        sql.append("          - IFNULL (mxsclientecreddisp.vlpedidos, 0) \n");
        sql.append("          + IFNULL (mxsclientecreddisp.vltitulos, 0) \n");
        sql.append("          + IFNULL (mxsclientecreddisp.vlcheques, 0))  \n");
        sql.append("          valordisponivel, \n");
        sql.append("          mxsclient.dtvenclimcred as dtvenclimcred \n");

        sql.append("  FROM mxsclient \n");
        sql.append("       left join mxsclientecreddisp on mxsclientecreddisp.codcli = mxsclient.codcli \n");
        sql.append("  WHERE 1 = 1 \n");
        sql.append("       {ADITIONALPARAMS}");
        return sql.toString();
    }

    /**
     * Broker variant: the stored limit comes from vllimcredbroker when it is set, otherwise from
     * the credit table. {ADITIONALPARAMS} follows WHERE 1 = 1 exactly as in
     * CarregarLimiteCreditoCliente.
     */
    public static String CarregarLimiteCreditoClienteBroker(){
        StringBuilder sql = new StringBuilder();


        sql.append("SELECT (IFNULL (mxsclient.vllimcredbroker, IFNULL (mxsclientecreddisp.vllimite, 0))) valorlimitecadastrado, \n");
        sql.append("       SUM ( \n");
        sql.append("            IFNULL (mxsclientecreddisp.vlpedidos, 0) \n");
        sql.append("          + IFNULL (mxsclientecreddisp.vltitulos, 0) \n");
        sql.append("          + IFNULL (mxsclientecreddisp.vlcheques, 0)) \n");
        sql.append("          valoraberto, \n");
        sql.append("       SUM (IFNULL (mxsclientecreddisp.vlcredito, 0)) valorcredito, \n");
        // When saldolimcredbroker is set, the available value is that balance minus the totals of
        // the joined orders. Example: balance 5000 with orders of 300 and 200 gives 4500.
        // Otherwise the standard formula is used with a zero percentage.
        sql.append("       case when mxsclient.saldolimcredbroker is not null then mxsclient.saldolimcredbroker - SUM(IFNULL(mxspedido.vltotal,0)) else \n");
        sql.append("       SUM ( \n");
        sql.append("            (IFNULL (mxsclientecreddisp.vllimite, 0) * (1 + IFNULL(0.0, 0) / 100.0)) \n");
        sql.append("          - IFNULL (mxsclientecreddisp.vlpedidos, 0) \n");
        sql.append("          + IFNULL (mxsclientecreddisp.vltitulos, 0) \n");
        sql.append("          + IFNULL (mxsclientecreddisp.vlcheques, 0)) \n");
        sql.append("          end valordisponivel, \n");
        sql.append("          mxsclient.dtvenclimcred as dtvenclimcred \n");

        sql.append("  FROM mxsclient \n");
        sql.append("       left join mxsclientecreddisp on (mxsclientecreddisp.codcli = mxsclient.codcli) \n");
        // Only orders whose date(data) equals date('now') are joined. Without 'localtime', that
        // date is UTC.
        sql.append("       left join mxspedido on (mxspedido.codcli =  mxsclient.codcli AND date(mxspedido.data) = date('now')) \n");
        sql.append("  WHERE 1 = 1 \n");
        sql.append("       {ADITIONALPARAMS}");
        return sql.toString();
    }


    /**
     * Lists products in the minimum mix of supplier :codfornec that appear in order history whose
     * day falls between :DTINI and :DTFIM. Both ends are truncated to the start of the day, so the
     * range includes both days. {VDESCRICAO} must be replaced with the description expression.
     */
    public static String CarregarProdutosMixMinimo() {

        StringBuilder sql = new StringBuilder();

        // DISTINCT removes the repeats that come from the same product appearing in many history
        // orders.
        sql.append("SELECT DISTINCT(mxsprodut.codprod), \n");
        sql.append("  {VDESCRICAO} AS descricao \n");

        sql.append("FROM MXSPRODUT \n");
        sql.append("  JOIN MXSHISTORICOPEDI ON MXSHISTORICOPEDI.CODPROD = MXSPRODUT.CODPROD \n");
        sql.append("  JOIN MXSHISTORICOPEDC ON MXSHISTORICOPEDC.NUMPED = MXSHISTORICOPEDI.NUMPED \n");
        sql.append("       AND datetime(MXSHISTORICOPEDC.DATA, 'start of day') BETWEEN datetime(:DTINI, 'start of day') \n");
        sql.append("                                                               AND datetime(:DTFIM, 'start of day') \n");
        sql.append("  JOIN MXSMIXMINIMO \n");
        sql.append("    ON MXSMIXMINIMO.CODPROD = MXSPRODUT.CODPROD \n");

        sql.append("WHERE  MXSMIXMINIMO.CODFORNEC = :codfornec \n");
        // A mix row with a null CODCLI applies to every customer.
        sql.append("       AND (MXSMIXMINIMO.CODCLI = :codcli OR MXSMIXMINIMO.CODCLI IS NULL) \n");
        return sql.toString();
    }

    /**
     * Collects future dates for :codcli from three sources. UNION drops repeated dates. Only
     * mxsvisitasmes is filtered by :codusuario. That source compares against Date('now'), which is
     * a UTC day string, while the other two compare against local date and time. There is no ORDER
     * BY, so callers must not rely on the row order.
     */
    public static String CarregarProximasVisitas(){
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ( \n");
        sql.append("Select data as dtinicio \n");
        sql.append("from mxsvisitasmes \n");
        sql.append("where data > Date('now') \n");
        sql.append("and codusuario = :codusuario \n");
        sql.append("and codcli = :codcli \n");
        sql.append("union \n");

        sql.append("Select dtinicio \n");
        sql.append("from MXSCOMPROMISSOSALT \n");
        sql.append("where dtinicio > datetime ('Now', 'localtime') \n");
        sql.append("and codcli = :codcli \n");
        sql.append("union \n");

        sql.append("Select dtinicio \n");
        sql.append("from MXSCOMPROMISSOS \n");
        sql.append("where dtinicio > datetime ('Now', 'localtime') \n");
        sql.append("and codcli = :codcli \n");

        sql.append(")");
        return sql.toString();
    }

    /**
     * Picks today's next customer on the route. A rescheduled start in MXSCOMPROMISSOSALT replaces
     * the original one. {BLOQUEAR_GERADOAVULSO} must be replaced with an extra condition starting
     * with AND, or with nothing. The trailing semicolon means nothing can be appended after the
     * LIMIT.
     */
    public static String CarregarProximoClienteRotaSimplificado(){
        StringBuilder sql = new StringBuilder();

        sql.append("select c.codcli codcli, \n");
        sql.append("       c.assunto cliente, \n");
        sql.append("       c.codcompromisso codcompromisso, \n");
        sql.append("        IFNULL(MXSCOMPROMISSOSALT.dtinicio,c.dtinicio) as dt_inicio \n");
        sql.append("  from mxscompromissos c \n");
        sql.append("  LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = c.codcompromisso \n");

        sql.append(" where datetime(IFNULL(MXSCOMPROMISSOSALT.dtinicio,c.dtinicio), 'start of day') = \n");
        sql.append("       datetime('now', 'start of day') {BLOQUEAR_GERADOAVULSO} \n");
        // Grouping by customer keeps one appointment row per customer. codcompromisso and
        // dt_inicio come from one row of each group.
        sql.append(" group by c.codcli \n");

        //Caso nao exista pedido pra o cliente realizado hoje, inclui-o no resultado
        sql.append("having (select count(p.codcli) \n");
        sql.append("          from mxspedido p \n");
        sql.append("         where datetime(p.data, 'start of day') = \n");
        sql.append("               datetime('now', 'start of day') \n");
        sql.append("           and p.codcli = c.codcli) = 0  \n");

        //Caso nao exista visita para o cliente realizada hoje, inclui-o no resultado
        sql.append("   and (select count(v.codcli) \n");
        sql.append("          from mxsvisitas v \n");
        sql.append("         where datetime(v.dtinicio, 'start of day') = \n");
        sql.append("               datetime('now', 'start of day') \n");
        sql.append("           and v.codcli = c.codcli) = 0 \n");

        //Caso nao exista historico para o cliente realizado hoje, inclui-o no resultado
        sql.append("   and (select count(h.codcli) \n");
        sql.append("          from MXSHISTORICOPEDC h \n");
        sql.append("         where datetime(h.data, 'start of day') = \n");
        sql.append("               datetime('now', 'start of day') \n");
        sql.append("               and h.codcli = c.codcli) = 0 \n");

        //Ordena
        sql.append(" order by dt_inicio limit 1;");
        return sql.toString();
    }

    /**
     * Same selection as the simplified version, over the range from :dtinicio to now. Each date is
     * truncated to the start of the day before it is compared with the current instant. So an
     * appointment at 15:00 today truncates to 00:00 and is included even if it is still morning.
     */
    public static String CarregarProximoClienteRotaSemanal(){
        StringBuilder sql = new StringBuilder();

        sql.append("select c.codcli codcli, \n");
        sql.append("       c.assunto cliente, \n");
        sql.append("       c.codcompromisso codcompromisso, \n");
        sql.append("        IFNULL(MXSCOMPROMISSOSALT.dtinicio,c.dtinicio) as dt_inicio \n");
        sql.append("  from mxscompromissos c \n");
        sql.append("  LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = c.codcompromisso \n");

        sql.append(" where datetime(IFNULL(MXSCOMPROMISSOSALT.dtinicio,c.dtinicio), 'start of day')\n");
        sql.append("       BETWEEN datetime(:dtinicio, 'start of day') AND datetime('now') {BLOQUEAR_GERADOAVULSO} \n");
        sql.append(" group by c.codcli \n");

        //Caso nao exista pedido pra o cliente realizado no periodo, inclui-o no resultado
        sql.append("having (select count(p.codcli) \n");
        sql.append("          from mxspedido p \n");
        sql.append("         where datetime(p.data, 'start of day')\n");
        sql.append("               BETWEEN datetime(:dtinicio, 'start of day') AND datetime('now') \n");
        sql.append("           and p.codcli = c.codcli) = 0  \n");

        //Caso nao exista visita para o cliente realizada no periodo, inclui-o no resultado
        sql.append("   and (select count(v.codcli) \n");
        sql.append("          from mxsvisitas v \n");
        sql.append("         where datetime(v.dtinicio, 'start of day')\n");
        sql.append("               BETWEEN datetime(:dtinicio, 'start of day') AND datetime('now') \n");
        sql.append("           and v.codcli = c.codcli) = 0 \n");

        //Caso nao exista historico para o cliente realizado no periodo, inclui-o no resultado
        sql.append("   and (select count(h.codcli) \n");
        sql.append("          from MXSHISTORICOPEDC h \n");
        sql.append("         where datetime(h.data, 'start of day')\n");
        sql.append("               BETWEEN datetime(:dtinicio, 'start of day') AND datetime('now') \n");
        sql.append("               and h.codcli = c.codcli) = 0 \n");

        //Ordena
        sql.append(" order by dt_inicio limit 1;");
        return sql.toString();
    }

    /**
     * Counts how many distinct customers equal to :codcli have an appointment whose day lies
     * between the appointment day and that day shifted by :diasatendimento. That parameter must be
     * an SQLite date modifier such as '+2 days'. Example: appointment on day D, modifier '+2
     * days', :dtatual D+1 gives 1. The result is always 0 or 1.
     */
    public static String isCodigoNaListaDeClientesDoRoteiroDeHoje(){
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT sum(qntcliente) qntcliente FROM( \n");

        //Montagem do sql para clientes
        sql.append("SELECT \n");
        sql.append(" count(distinct mxsclient.codcli) qntcliente \n");

        //Tabelas envolvidas
        sql.append("FROM  \n");
        sql.append(" mxsclient \n");
        sql.append(" INNER JOIN mxscompromissos ON mxscompromissos.codcli = mxsclient.codcli \n");
        sql.append(" LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso \n");

        //Seleção do dia
        sql.append("WHERE  \n");
        // The alternate start, when present, replaces the original before strftime reduces it to
        // the day.
        sql.append(" (DATE(:dtatual) BETWEEN DATE(strftime('%Y-%m-%d', IFNULL(MXSCOMPROMISSOSALT.dtinicio, mxscompromissos.dtinicio))) \n");
        sql.append("  AND DATE(strftime('%Y-%m-%d', IFNULL(MXSCOMPROMISSOSALT.dtinicio, mxscompromissos.dtinicio)), :diasatendimento)) \n");

        sql.append("AND \n");
        sql.append("  mxscompromissos.codcli = :codcli \n");
        sql.append(" \n");
        sql.append(")");

        return sql.toString();
    }

    /**
     * Counts appointments of :codcli between the week bounds. It compares the raw dtinicio values
     * without date(), so the bounds must use the same text format as the stored values. It ignores
     * rescheduled starts.
     */
    public static String isCodigoNaListaDeClientesDoRoteiroSemanal(){
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT COUNT(*) FROM ( \n");
        sql.append("SELECT * FROM MXSCOMPROMISSOS \n");
        sql.append("WHERE dtinicio BETWEEN :dtiniciosemana AND :dtfimsemana \n");
        sql.append("AND codcli = :codcli \n");
        sql.append(")");

        return sql.toString();
    }

    /**
     * Builds the main customer list. The first SELECT returns pending new registrations, but only
     * when :PERMITEPEDCLINOVO is 'S', and fills the columns they lack with constants. The second
     * SELECT returns existing customers. UNION matches columns by position, so both halves must
     * keep the same number and order of columns. {PARAM} appears in both halves and must be
     * replaced in both.
     */
    public static String ListarClientes(){
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT \n");
        sql.append("    codigo codcli, \n");
        // Constant coordinates and address texts stand in for the columns that mxscadclientes does
        // not have.
        sql.append("    0 latde, \n");
        sql.append("    0 longde, \n");
        sql.append("    TRIM(cliente) as cliente, \n");
        sql.append("    'N' bloqueio, \n");
        sql.append("    cgcent, \n");
        sql.append("    'Cadastro Cliente Novo' bairro, \n");
        sql.append("    74000 cep, \n");
        sql.append("    'Cadastro Cliente Novo' cidade, \n");
        sql.append("    'Cadastro Cliente Novo' complemento, \n");
        sql.append("    'Cadastro Cliente Novo' endereco, \n");
        sql.append("    0 numero, \n");
        sql.append("    'x' estado, \n");
        sql.append("    'x' telefone, \n");
        sql.append("    'x' pais, \n");
        sql.append("    'Cadastro Cliente Novo' ramoatividade, \n");
        sql.append("    'N' positivado, \n");
        sql.append("    '' dtultcomp, \n");
        sql.append("    fantasia, \n");
        // atendido is 'S' for the first test that matches: an order sent today, then a history
        // record (with the extra {PARAM} condition), then a visit today.
        sql.append(" CASE \n");
        sql.append("  WHEN PedidoEnviado.enviado is not null then 'S' \n");
        sql.append("  WHEN mxshistoricopedc.numped is not null {PARAM} then 'S' \n");
        sql.append("  WHEN mxsvisitas.status is not null then 'S' \n");
        sql.append("  ELSE 'N' END atendido, \n");
        // Only orders with STATUS 0 on :dtatual count as pending.
        sql.append("    ifnull(PedidoPendente.pendente, 'N') pendente, \n");
        sql.append("   'N' as plpagamentoespecial, \n");
        sql.append("    0 as diasatraso, \n");
        sql.append("    '#64873b' as corclassevenda, \n");
        sql.append("    'N' as forcaclipj, \n");
        // This append has no line break. The next append starts with spaces, so the tokens still
        // stay apart.
        sql.append("    'N' as utilizapedclinfe, ");
        sql.append("    0 as codusur1, \n");
        sql.append("    '' as endereco_entrega, \n");
        // 'S' when the derived MXSLOCATION set below has a row for the customer, meaning a
        // check-in is still open.
        sql.append("    CASE \n");
        sql.append("        WHEN mxslocation.codcli IS NULL \n");
        sql.append("             THEN 'N' \n");
        sql.append("        WHEN MXSLOCATION.CODCLI is NOT null \n");
        sql.append("             THEN 'S' \n");
        sql.append("        END \n");
        sql.append("       AS checkin_andamento, \n");
        sql.append("    mxsfaixasort.cor as corfaixasort, \n");
        // roteiroatual is 'S' when an appointment falls on :dtatual, using the rescheduled date
        // when present.
        sql.append("    ifnull(compromissos.roteiroatual, 'N') roteiroatual \n");
        sql.append("FROM mxscadclientes \n");
        // :dtatual must be a 'YYYY-MM-DD' string, because every comparison here is against
        // strftime('%Y-%m-%d', ...).
        sql.append(" LEFT JOIN (SELECT 'S' pendente, MXSPEDIDO.* FROM MXSPEDIDO WHERE STATUS = 0) PedidoPendente ON (PedidoPendente.CODCLI = mxscadclientes.codigo AND strftime('%Y-%m-%d', PedidoPendente.DATA) = :dtatual) \n");
        sql.append("    LEFT JOIN (SELECT 'S' enviado, MXSPEDIDO.* FROM MXSPEDIDO WHERE STATUS IS not null) PedidoEnviado ON (PedidoEnviado.CODCLI = mxscadclientes.codigo AND strftime('%Y-%m-%d', PedidoEnviado.DATA) = :dtatual) \n");
        sql.append("    LEFT JOIN mxsfaixasortcli on mxscadclientes.codigo = mxsfaixasortcli.codcli \n");
        sql.append("    LEFT JOIN mxsfaixasort on mxsfaixasort.codfaixa = mxsfaixasortcli.codfaixa \n");
        sql.append("      LEFT JOIN (select 'S' roteiroatual, mxscompromissosalt.dtinicio as dtinicioalt, MXSCOMPROMISSOS.* FROM MXSCOMPROMISSOS LEFT JOIN MXSCOMPROMISSOSALT ON MXSCOMPROMISSOSALT.codcompromisso = MXSCOMPROMISSOS.codcompromisso) compromissos on compromissos.codcli = mxscadclientes.codigo and strftime('%Y-%m-%d', ifnull(compromissos.dtinicioalt,compromissos.dtinicio)) = :dtatual \n");
        sql.append("      LEFT JOIN MXSHISTORICOPEDC ON MXSHISTORICOPEDC.CODCLI = mxscadclientes.codigo AND strftime('%Y-%m-%d', MXSHISTORICOPEDC.DATA) = :dtatual \n");
        sql.append("      LEFT JOIN MXSVISITAS ON MXSVISITAS.CODCLI = mxscadclientes.codigo AND strftime('%Y-%m-%d', MXSVISITAS.dtinicio) = :dtatual \n");
        // Keeps today's local check-ins that come after the customer's latest checkout today, or
        // all of them when there is no checkout. Example: check-in at 09:00 and checkout at 10:00
        // gives no row; a new check-in at 11:00 gives a row. LIKE matches ASCII
        // case-insensitively, while tipo = 'Checkout' must match exactly.
        sql.append(" LEFT JOIN (SELECT LOC.CODCLI FROM (SELECT * FROM MXSLOCATION WHERE TIPO LIKE '%CHECKIN%' AND Date(data) = date('now','localtime')) LOC \n");
        sql.append(" LEFT JOIN (select max(data) as ultimocheckout, codcli from mxslocation where date(data) = date('now','localtime') \n");
        sql.append(" and tipo = 'Checkout' group by codcli) loc2 on (loc.codcli = loc2.codcli) \n");
        sql.append(" WHERE (loc.data > loc2.ultimocheckout or loc2.codcli is null)) AS MXSLOCATION ON MXSLOCATION.CODCLI = mxscadclientes.CODIGO \n");
        sql.append(" \n");
        // Pending registrations are those with status 0, and type 'A' is excluded. A null tipo is
        // kept through the explicit IS NULL test.
        sql.append("   where mxscadclientes.status = 0 and :PERMITEPEDCLINOVO = 'S' AND (mxscadclientes.tipo <> 'A' or mxscadclientes.tipo is null) \n");

        sql.append("UNION \n");

        // DISTINCT and the outer UNION remove only rows that are exactly equal. Several orders or
        // visits today that differ in other columns can still repeat a customer.
        sql.append("SELECT DISTINCT \n");
        sql.append(" mxsclient.codcli, \n");
        sql.append(" mxsclient.latitude latde, mxsclient.longitude longde, \n");
        // {PARAMCLIENT} must be replaced with the expression for the customer name column.
        sql.append(" {PARAMCLIENT} cliente, \n");
        sql.append(" (case when bloq.codcli IS NULL THEN 'N' ELSE 'S' END) as bloqueio, \n");
        sql.append(" mxsclient.cgcent, \n");
        sql.append(" mxsclient.bairrocom bairro, \n");
        sql.append(" mxsclient.cepcom cep, \n");
        sql.append(" mxsclient.municcom cidade, \n");
        sql.append(" mxsclient.complementocom complemento, \n");
        sql.append(" mxsclient.endercom endereco, \n");
        sql.append(" mxsclient.numerocom numero, \n");
        sql.append(" mxsclient.estcom estado, \n");
        sql.append(" mxsclient.telcom telefone, \n");
        sql.append(" mxsclient.paisent pais, \n");
        sql.append(" mxsativi.ramo AS ramoatividade, \n");
        // Positivation counts only inside the :dtiniciomes to :dtfimmes range. The join applies
        // the same range, so a row outside it is never joined.
        sql.append(" (case when mxsclientpos.codcli is not null and date(dtpositivacao) between date(:dtiniciomes) and date(:dtfimmes) then 'S' else 'N' end) positivado, \n");

        sql.append(" mxsclient.dtultcomp, \n");
        sql.append(" mxsclient.fantasia, \n");
        sql.append(" CASE \n");
        sql.append("  WHEN PedidoEnviado.enviado is not null then 'S' \n");
        sql.append("  WHEN mxshistoricopedc.numped is not null {PARAM} then 'S' \n");
        sql.append("  WHEN mxsvisitas.status is not null then 'S' \n");
        sql.append("  ELSE 'N' END atendido, \n");
        sql.append(" ifnull(PedidoPendente.pendente, 'N') pendente, \n");
        sql.append("    mxsclient.plpagneg as plpagamentoespecial, \n");
        // Uses the largest number of days overdue among the unpaid overdue titles, or 0 when the
        // customer has none.
        sql.append("     CASE \n");
        sql.append("         WHEN ifnull(mxstitulosabertos.vencido, 'N') = 'N' \n");
        sql.append("         THEN \n");
        sql.append("            0 \n");
        sql.append("         ELSE \n");
        sql.append("            mxstitulosabertos.diasatraso \n");
        sql.append("      END \n");
        sql.append("         AS diasatraso, \n");
        // The legend matches when its classes text contains the customer's classevenda. A null
        // classevenda makes the pattern null, so nothing matches and the default color is used. A
        // class code that is part of another class's text matches both legends.
        sql.append("     ifnull(mxslegendas.cor, '#64873b') as corclassevenda, \n");
        sql.append("     ifnull(mxsclient.forcaclipj, 'N') forcaclipj, \n");
        sql.append("     ifnull(mxsclient.utilizapedclinfe, 'N') utilizapedclinfe, \n");
        sql.append("     ifnull(mxsclient.codusur1, 0) codusur1, \n");
        sql.append("     mxsclient.enderent as endereco_entrega, \n");
        sql.append("      CASE \n");
        sql.append("        WHEN mxslocation.codcli IS NULL \n");
        sql.append("             THEN 'N' \n");
        sql.append("        WHEN MXSLOCATION.CODCLI is not null \n");
        sql.append("             THEN 'S' \n");
        sql.append("        END \n");
        sql.append("       AS checkin_andamento, \n");
        sql.append("       mxsfaixasort.cor as corfaixasort, \n");
        sql.append("       ifnull(compromissos.roteiroatual, 'N') roteiroatual \n");
        sql.append("        FROM mxsclient \n");
        sql.append("        LEFT JOIN mxsclientpos ON mxsclientpos.codcli = mxsclient.codcli and date(dtpositivacao) between date(:dtiniciomes) and date(:dtfimmes) \n");
        sql.append("        LEFT JOIN mxsativi on mxsativi.codativ = mxsclient.codatv1 \n");
        sql.append("        LEFT JOIN mxsfaixasortcli on mxsclient.codcli = mxsfaixasortcli.codcli \n");
        sql.append("        LEFT JOIN mxsfaixasort on mxsfaixasort.codfaixa = mxsfaixasortcli.codfaixa \n");
        sql.append("          LEFT JOIN (select 'S' roteiroatual, mxscompromissosalt.dtinicio as dtinicioalt, MXSCOMPROMISSOS.* FROM MXSCOMPROMISSOS LEFT JOIN MXSCOMPROMISSOSALT ON MXSCOMPROMISSOSALT.codcompromisso = MXSCOMPROMISSOS.codcompromisso) compromissos on compromissos.codcli = mxsclient.codcli and strftime('%Y-%m-%d', ifnull(compromissos.dtinicioalt,compromissos.dtinicio)) = :dtatual \n");
        sql.append("          LEFT JOIN MXSHISTORICOPEDC ON MXSHISTORICOPEDC.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', MXSHISTORICOPEDC.DATA) = :dtatual \n");
        sql.append("          LEFT JOIN MXSVISITAS ON MXSVISITAS.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', MXSVISITAS.dtinicio) = :dtatual \n");
        sql.append("        LEFT JOIN (SELECT 'S' pendente, MXSPEDIDO.* FROM MXSPEDIDO WHERE STATUS = 0) PedidoPendente ON (PedidoPendente.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', PedidoPendente.DATA) = :dtatual) \n");
        sql.append("        LEFT JOIN (SELECT 'S' enviado, MXSPEDIDO.* FROM MXSPEDIDO WHERE STATUS IS not null) PedidoEnviado ON (PedidoEnviado.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', PedidoEnviado.DATA) = :dtatual) \n");
        sql.append("        LEFT JOIN (SELECT MAX(diasatraso) diasatraso, codcli, vencido from mxstitulosabertos where vencido = 'S' and dtpag is null group by codcli, vencido) mxstitulosabertos on (mxstitulosabertos.codcli = mxsclient.codcli) \n");
        sql.append("        LEFT JOIN MXSLEGENDAS ON mxslegendas.classes LIKE '%' || mxsclient.classevenda || '%' AND MXSLEGENDAS.TIPO = 'CLASSE_DE_VENDA' \n");
        sql.append("        LEFT JOIN MXSCLIENTESBLOQUEADOS bloq on bloq.codcli = mxsclient.codcli \n");
        sql.append(" LEFT JOIN (SELECT LOC.CODCLI FROM (SELECT * FROM MXSLOCATION WHERE TIPO LIKE '%CHECKIN%' AND Date(data) = date('now','localtime')) LOC \n");
        sql.append(" LEFT JOIN (select max(data) as ultimocheckout, codcli from mxslocation where date(data) = date('now','localtime') \n");
        sql.append(" and tipo = 'Checkout' group by codcli) loc2 on (loc.codcli = loc2.codcli) \n");
        sql.append(" WHERE (loc.data > loc2.ultimocheckout or loc2.codcli is null)) AS MXSLOCATION ON MXSLOCATION.CODCLI = mxsclient.CODCLI \n");
        // 0 = 0 lets {VADITIONALPARAMS} start with AND. It filters only this second SELECT and not
        // the new registrations.
        sql.append("        WHERE \n");
        sql.append("     0 = 0 \n");
        sql.append(" {VADITIONALPARAMS} \n");
        // {ORDERBY} follows the whole UNION, so it may refer only to the output columns.
        sql.append("{ORDERBY} ");
        return sql.toString();
    }

    /**
     * Lists the registrations of :codusuario from the highest code down. A null codusur1 becomes
     * 0.
     */
    public static String ListarClientesCadastro(){
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT codigo, \n");
        sql.append("       cliente, \n");
        sql.append("       fantasia, \n");
        sql.append("       cgcent, \n");
        sql.append("       data, \n");
        sql.append("       status, \n");
        sql.append("       critica, \n");
        sql.append("       codusuario, \n");
        sql.append("       ifnull(codusur1, 0) codusur1 \n");
        sql.append("  FROM mxscadclientes \n");
        sql.append(" WHERE codusuario = :codusuario order by codigo desc");
        return sql.toString();
    }

    /**
     * Lists the customers of network :codrede together with :codcli itself. A null :codrede
     * matches no network, so only :codcli is returned.
     */
    public static String ListarClientesRede(){
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT distinct codcli, \n");
        sql.append("       cliente, \n");
        sql.append("       fantasia \n");
        sql.append("  FROM mxsclient \n");
        sql.append(" WHERE codrede = :codrede OR codcli = :codcli \n");
        sql.append(" ORDER BY cliente ");
        return sql.toString();
    }

    /**
     * Lists the customers with an appointment on :dtatual. The INNER JOIN to mxscompromissos keeps
     * only customers that have appointments. {PARAMCLIENT}, {PARAM}, {VADITIONALPARAMS} and
     * {ORDERBY} must be replaced as in ListarClientes.
     */
    public static  String ListarClientesRoteiro(){
        StringBuilder sql = new StringBuilder();


        sql.append("SELECT \n");
        sql.append(" distinct mxsclient.codcli codcli, \n");
        sql.append(" mxsclient.latitude latde, mxsclient.longitude longde, \n");
        sql.append(" {PARAMCLIENT} cliente,  \n");
        // The block flag is read from mxsclient.bloqueio, unlike ListarClientes, which checks
        // mxsclientesbloqueados.
        sql.append(" mxsclient.bloqueio bloqueio, \n");
        sql.append(" ifnull(mxsclient.cgcent, '') cgcent, \n");
        sql.append(" mxsclient.bairrocom bairro, \n");
        sql.append(" mxsclient.cepcom cep, \n");
        sql.append(" mxsclient.municcom cidade, \n");
        sql.append(" mxsclient.complementocom complemento, \n");
        sql.append(" mxsclient.endercom endereco, \n");
        sql.append(" mxsclient.enderent as endereco_entrega, \n");
        sql.append(" mxsclient.numerocom numero, \n");
        sql.append(" mxsclient.estcom estado, \n");
        sql.append(" mxsclient.paisent pais, \n");
        sql.append(" mxsclient.telcom telefone, \n");
        sql.append(" ifnull(mxsclient.forcaclipj, 'N') forcaclipj, \n");
        sql.append(" ifnull(mxsclient.utilizapedclinfe, 'N') utilizapedclinfe, \n");
        sql.append(" mxsativi.ramo AS ramoatividade, \n");
        sql.append(" case when mxsclientpos.codcli is null then 'N' else 'S' end positivado, \n");
        sql.append(" mxsclient.fantasia, \n");
        sql.append(" mxsclient.dtultcomp, \n");
        sql.append(" ifnull(mxsclient.codusur1, 0) codusur1, \n");
        sql.append(" CASE \n");
        // Any order of the customer on :dtatual counts here, whatever its status.
        sql.append("  WHEN mxspedido.numped is not null then 'S' \n");
        sql.append("  WHEN mxshistoricopedc.numped is not null {PARAM} then 'S' \n");
        sql.append("  WHEN mxsvisitas.status is not null then 'S' \n");
        sql.append("  ELSE 'N' END atendido, \n");
        // dt_inicio prefers the rescheduled start and falls back to the original one.
        sql.append("  IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio) as dt_inicio, \n");

        sql.append("        mxsclient.plpagneg as plpagamentoespecial, \n");
        sql.append("    CASE \n");
        sql.append("        WHEN ifnull(mxstitulosabertos.vencido, 'N') = 'N' \n");
        sql.append("        THEN \n");
        sql.append("           0 \n");
        sql.append("        ELSE \n");
        sql.append("           mxstitulosabertos.diasatraso \n");
        sql.append("     END \n");
        sql.append("        AS diasatraso, \n");
        sql.append("        ifnull(mxslegendas.cor, '#64873b') as corclassevenda, \n");
        sql.append("    CASE \n");
        sql.append("        WHEN mxslocation.codcli IS NULL \n");
        sql.append("             THEN 'N' \n");
        sql.append("        WHEN MXSLOCATION.CODCLI is NOT null \n");
        sql.append("             THEN 'S' \n");
        sql.append("        END \n");
        sql.append("       AS checkin_andamento, \n");
        sql.append("    mxsfaixasort.cor as corfaixasort, \n");
        sql.append("    ifnull(PedidoPendente.pendente, 'N') pendente \n");

        sql.append("FROM  \n");
        sql.append(" mxsclient \n");
        sql.append(" INNER JOIN mxscompromissos ON mxscompromissos.codcli = mxsclient.codcli \n");
        sql.append(" LEFT JOIN (SELECT 'S' pendente, MXSPEDIDO.* FROM MXSPEDIDO WHERE STATUS = 0) PedidoPendente ON (PedidoPendente.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', PedidoPendente.DATA) = :dtatual) \n");
        sql.append(" LEFT JOIN mxsclientpos ON mxsclientpos.codcli = mxsclient.codcli \n");
        sql.append(" LEFT JOIN mxsativi on mxsativi.codativ = mxsclient.codatv1 \n");
        sql.append(" LEFT JOIN mxsfaixasortcli on mxsclient.codcli = mxsfaixasortcli.codcli \n");
        sql.append(" LEFT JOIN mxsfaixasort on mxsfaixasort.codfaixa = mxsfaixasortcli.codfaixa \n");
        sql.append(" LEFT JOIN MXSPEDIDO ON MXSPEDIDO.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', MXSPEDIDO.DATA) = :dtatual \n");
        // History counts only when it belongs to the CODUSUR returned by the MXSUSUARIOS subquery.
        sql.append(" LEFT JOIN MXSHISTORICOPEDC ON MXSHISTORICOPEDC.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', MXSHISTORICOPEDC.DATA) = :dtatual and (MXSHISTORICOPEDC.CODUSUR = (SELECT CODUSUR FROM MXSUSUARIOS)) \n");
        sql.append(" LEFT JOIN MXSVISITAS ON MXSVISITAS.CODCLI = MXSCLIENT.CODCLI AND strftime('%Y-%m-%d', MXSVISITAS.dtinicio) = :dtatual \n");
        sql.append(" LEFT JOIN (SELECT MAX(diasatraso) diasatraso, codcli, vencido from mxstitulosabertos where vencido = 'S' and dtpag is null group by codcli, vencido) mxstitulosabertos on (mxstitulosabertos.codcli = mxsclient.codcli) \n");
        sql.append(" LEFT JOIN MXSLEGENDAS ON mxslegendas.classes LIKE '%' || mxsclient.classevenda || '%' AND MXSLEGENDAS.TIPO = 'CLASSE_DE_VENDA' \n");
        // The rescheduling row joins only when its date is :dtatual. Otherwise the IFNULL in the
        // WHERE falls back to the original start date.
        sql.append(" LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso and date(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)) BETWEEN date(:dtatual) AND date(:dtatual)\n");
        sql.append(" LEFT JOIN (SELECT LOC.CODCLI FROM (SELECT * FROM MXSLOCATION WHERE TIPO LIKE '%CHECKIN%' AND Date(data) = date('now','localtime')) LOC \n");
        sql.append(" LEFT JOIN (select max(data) as ultimocheckout, codcli from mxslocation where date(data) = date('now','localtime') \n");
        sql.append(" and tipo = 'Checkout' group by codcli) loc2 on (loc.codcli = loc2.codcli) \n");
        // Same open check-in logic as in ListarClientes.
        sql.append(" WHERE (loc.data > loc2.ultimocheckout or loc2.codcli is null)) AS MXSLOCATION ON MXSLOCATION.CODCLI = mxsclient.codcli \n");
        sql.append(" WHERE \n");
        // :dtatual must again be a 'YYYY-MM-DD' string, and {VADITIONALPARAMS} must start with
        // AND.
        sql.append(" strftime('%Y-%m-%d', IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio)) = :dtatual \n");
        sql.append("   {VADITIONALPARAMS} \n");
        sql.append("   {ORDERBY} \n");
        sql.append(" ");

        return sql.toString();
    }

    /**
     * Lists the contacts of :codcli in code order. DISTINCT removes repeated contact rows.
     */
    public static String ListarContatosCliente(){
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT distinct codcontato, \n");
        sql.append("         codcli, \n");
        sql.append("         nomecontato, \n");
        sql.append("         tipocontato, \n");
        sql.append("         cgccpf, \n");
        sql.append("         dtnascimento, \n");
        sql.append("         hobbie, \n");
        sql.append("         time, \n");
        sql.append("         nomeconjuge, \n");
        sql.append("         dtnascconjuge, \n");
        sql.append("         cargo, \n");
        sql.append("         email, \n");
        sql.append("         obs, celular, telefone \n");
        sql.append("    FROM mxscontato \n");
        sql.append("   WHERE codcli = :codcli \n");
        sql.append("ORDER BY codcontato");

        return sql.toString();

    }

    /**
     * Lists the commercial references of :codcli ordered by numseqrefer.
     */
    public static String ListarReferenciasComerciaisCliente(){
        StringBuilder sql = new StringBuilder();

        sql.append("  SELECT codcli, \n");
        sql.append("         numseqrefer, \n");
        sql.append("  emprefer, \n");
        sql.append("   telrefer, \n");
        sql.append("  contatorefer \n");
        sql.append("    FROM mxscliref \n");
        sql.append("   WHERE codcli = :codcli \n");
        sql.append("ORDER BY numseqrefer ");

        return sql.toString();

    }

    /**
     * Inserts a pending registration. All ten named parameters must be bound, and dadoscliente
     * carries the registration content.
     */
    public static String SalvarCliente(){
        StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO mxscadclientes (codigo, \n");
        sql.append("                                          cliente, \n");
        sql.append("                                          fantasia, \n");
        sql.append("                                          cgcent, \n");
        sql.append("                                          data, \n");
        sql.append("                                          status, \n");
        sql.append("                                          dadoscliente, \n");
        sql.append("                                          critica, codusuario, tipo) \n");
        sql.append("     VALUES (:codigo, \n");
        sql.append("             :cliente, \n");
        sql.append("             :fantasia, \n");
        sql.append("             :cgcent, \n");
        sql.append("             :data, \n");
        sql.append("             :status, \n");
        sql.append("             :dadoscliente, \n");
        sql.append("             :critica, :codusuario, :tipo)");

        return sql.toString();
    }

    /**
     * Updates the coordinates of one customer. A code with no match changes no row.
     */
    public static String SalvarClienteLoc(){
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE MXSCLIENT \n");
        sql.append("SET LATITUDE = :LATITUDE, \n");
        sql.append("    LONGITUDE = :LONGITUDE \n");
        sql.append("    WHERE CODCLI = :CODCLI ");

        return sql.toString();
    }

    /**
     * Inserts a walk-in appointment. TIPOAGENDAMENTO is the fixed literal 2, and GERADO_AVULSO
     * comes from the binding.
     */
    public static String SalvarVisitaAvulsa(){
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO MXSCOMPROMISSOS (CODCOMPROMISSO,CODUSUARIO,ASSUNTO,DTINICIO,DTTERMINO,OBSERVACOES,DESCRICAO,TIPOAGENDAMENTO,CODCLI,GERADO_AVULSO) VALUES(:CODCOMPROMISSO,:CODUSUARIO,:ASSUNTO,:DTINICIO,:DTTERMINO,:OBSERVACOES,:DESCRICAO,2,:CODCLI,:GERADO_AVULSO) ");
        return sql.toString();
    }
    /**
     * Counts the appointments of :codcli on the local current day, with the rescheduled start
     * replacing the original one. A count above zero means the customer is on today's route.
     */
    public static String VerificaClientePertenceRoteiro() {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) from (select * \n");
        sql.append("  from mxscompromissos \n");
        sql.append("   LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso \n");
        sql.append(" where datetime(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio),  'start of day') = datetime('now', 'localtime', 'start of day') \n");
        sql.append("   and mxscompromissos.codcli = :codcli) ");
        return sql.toString();
    }

    /**
     * Returns today's route customers that lack latitude or longitude. An empty result means every
     * route customer of the day has both.
     */
    public static String verificaTodosPossuemCoordRoteiro(){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT  \n");
        sql.append(" distinct mxsclient.codcli codcli,  \n");
        sql.append(" case when mxsclientpos.codcli is null then 'N' else 'S' end positivado \n");
        sql.append("FROM  \n");
        sql.append(" mxsclient \n");
        sql.append(" INNER JOIN mxscompromissos ON mxscompromissos.codcli = mxsclient.codcli \n");
        sql.append(" LEFT JOIN mxsclientpos ON mxsclientpos.codcli = mxsclient.codcli \n");
        sql.append(" LEFT JOIN MXSCOMPROMISSOSALT ON  MXSCOMPROMISSOSALT.codcompromisso = mxscompromissos.codcompromisso \n");
        sql.append(" WHERE  \n");
        sql.append(" datetime(IFNULL(MXSCOMPROMISSOSALT.dtinicio,mxscompromissos.dtinicio), 'start of day') = datetime('now', 'localtime', 'start of day') AND (mxsclient.longitude IS NULL OR mxsclient.latitude IS NULL) \n");
        sql.append(" ");

        return sql.toString();
    }

    /**
     * Lists customers with coordinates. A null list adds no code filter. An empty list produces IN
     * (0). A list such as [5, 8] appends "AND codcli IN (5,8)". The values are Integer objects, so
     * only numbers reach the text, but a null element becomes the word null.
     */
    public static String clientesProximos(List<Integer> params) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT codcli, latitude, longitude \n");
        sql.append("FROM mxsclient \n");
        sql.append("WHERE latitude IS NOT NULL AND longitude IS NOT NULL \n");

        if (params != null) {
            sql.append("AND codcli IN (");
            if (params.size() > 0) {
                for (int i = 0; i < params.size(); i++) {
                    sql.append(String.valueOf(params.get(i)));
                    // A comma goes after every code except the last.
                    if (i + 1 != params.size())
                        sql.append(",");
                }
            } else {
                sql.append("0");
            }
            sql.append(") ");
        }

        return sql.toString();
    }
    /**
     * The day count is put straight into the date modifiers. Example: 7 gives '-7 days', so the
     * range runs from :datainicial minus 7 days to :datainicial minus 1 day. Route days come from
     * rescheduled, original and history appointments. UNION drops duplicate customer-and-day
     * pairs.
     */
    public static String existeRotaAnteriorSemAtendimentoA(int diasParaVerificarVisitaAnteriorSemAtendimento) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT VERIF.codcli, VERIF.data, IFNULL(PEDIDOS.EXISTE,'N') p, IFNULL(VISITAS.EXISTE,'N') v, IFNULL(HISTORICO.EXISTE,'N') h \n");

        //Montagem do sql para clientes que possuem rota no período passado
        sql.append( "FROM ( select distinct codcli, date(dtinicio) data from mxscompromissosalt where codusuario = :codusuario and date(dtinicio) between date(:datainicial,'-"+diasParaVerificarVisitaAnteriorSemAtendimento+" days') and date(:datainicial,'-1 days') \n");
        sql.append("\t   UNION  \n");
        sql.append("\t   select distinct codcli, date(dtinicio) data from mxscompromissos where codusuario = :codusuario and date(dtinicio) between date(:datainicial,'-"+diasParaVerificarVisitaAnteriorSemAtendimento+" days') and date(:datainicial,'-1 days') \n");
        sql.append("\t   UNION  \n");
        sql.append("\t   select distinct mxshistoricocompromissos.codcli, date(dtinicio) data from mxshistoricocompromissos inner join mxsclient c on c.codcli = mxshistoricocompromissos.codcli where codusuario = :codusuario and date(dtinicio) between date(:datainicial,'-"+diasParaVerificarVisitaAnteriorSemAtendimento+" days') and date(:datainicial,'-1 days') \n");
        sql.append("\t  ) VERIF  \n");

        // Orders count only when they fall on the same day as the route. GROUP BY CODCLI keeps one
        // date per customer.
        sql.append("LEFT JOIN (SELECT CODCLI, date(data) DATA, 'S' EXISTE FROM MXSPEDIDO WHERE codusuario = :codusuario and date(data) between date(:datainicial,'-"+diasParaVerificarVisitaAnteriorSemAtendimento+" days') and date(:datainicial,'-1 days') GROUP BY CODCLI) PEDIDOS ON PEDIDOS.CODCLI = VERIF.CODCLI AND PEDIDOS.DATA = VERIF.DATA \n");

        // The visit range also includes :datainicial itself. A visit on or after the route day, or
        // today, clears the pending state.
        sql.append("LEFT JOIN (SELECT CODCLI, date(dtinicio) DATA, 'S' EXISTE FROM MXSVISITAS WHERE codusuario = :codusuario and date(dtinicio) between date(:datainicial,'-"+ diasParaVerificarVisitaAnteriorSemAtendimento +" days') and date(:datainicial) GROUP BY CODCLI) VISITAS ON VISITAS.CODCLI = VERIF.CODCLI AND (VISITAS.DATA >= VERIF.DATA or VISITAS.DATA = date('Now', 'localtime')) \n");

        // History is filtered by :codusur instead of :codusuario. The final WHERE refers to the
        // select aliases p, v and h, which SQLite allows, and keeps only route days with no order,
        // visit or history.
        sql.append("LEFT JOIN (SELECT CODCLI, date(data) DATA, 'S' EXISTE FROM MXSHISTORICOPEDC WHERE codusur = :codusur and date(data) between date(:datainicial,'-"+diasParaVerificarVisitaAnteriorSemAtendimento+" days') and date(:datainicial,'-1 days') GROUP BY CODCLI) HISTORICO ON HISTORICO.CODCLI = VERIF.CODCLI AND HISTORICO.DATA = VERIF.DATA \n");

        //Filtra somente clientes sem pedido, visita ou historico, ou seja, que possuem pendencia
        sql.append("WHERE p = 'N' AND v = 'N' AND h = 'N' \n");

        return sql.toString();
    }
    /**
     * Returns the customer codes whose appointment day falls between :dtinicio and :dtfim, both
     * ends included, newest first. A customer with several appointments appears once for each of
     * them.
     */
    public static String listarCodigoClientesPeriodoRoteiro(){
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT cc.codcli FROM mxscompromissos cc \n")
                .append("LEFT JOIN MXSCOMPROMISSOSALT ca ON  ca.codcompromisso = cc.codcompromisso \n")
                .append("WHERE DATETIME(IFNULL(ca.dtinicio, cc.dtinicio), 'start of day') \n")
                .append("BETWEEN DATETIME( :dtinicio , 'start of day') AND DATETIME( :dtfim , 'start of day') \n")
                .append("ORDER BY DATETIME(IFNULL(ca.dtinicio, cc.dtinicio), 'start of day') DESC \n");

        return sql.toString();
    }

    /**
     * Returns every customer code, with no filter and no order.
     */
    public static String listarCodigoClientesCarteira(){
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT codcli FROM mxsclient \n");
        return sql.toString();
    }

}
