/*
 * Holds two SQL pieces for campaign filtering. The first is a WHERE fragment for progressive
 * campaigns that tests the client, region, supervisor and user against a campaign's filter rows.
 * It needs a surrounding query that aliases the campaign as CP and binds :codcli, :codregiao,
 * :codsupervisor and :codusuario. The second query lists the codes of mxsitenscapitaes campaigns
 * that have products and whose RA filter, if any, matches :ramo.
 */
package selratia.android.sql;

public abstract class SQLItensCapitaes {
    public static String SQLRestricaoCampanhaProgressiva() {
        // The fragment starts with AND, so it must follow an existing condition. Each of the four
        // CASE blocks handles one TIPOREGISTRO (1 to 4), checked against the parameter bound
        // inside it. A campaign with no filter rows of that type passes the block. Otherwise
        // TIPORESTRICAO 1 makes the rows an include list and any other value an exclude list, read
        // from the first matching row. Example: with type 1 rows for clients 10 and 20 and
        // TIPORESTRICAO 1, :codcli 10 passes and 30 fails; with TIPORESTRICAO 2 the outcome is
        // reversed.
        return " AND CASE WHEN (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 1) > 0 \n" +
                "                THEN( \n" +
                "                    CASE WHEN (SELECT TIPORESTRICAO FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 1) = 1 \n" +
                "                        THEN ( \n" +
                "                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 1 AND CODREGISTRO = :codcli) > 0 \n" +
                "                        ) ELSE ( \n" +
                "                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 1 AND CODREGISTRO = :codcli) = 0 \n" +
                "                        ) \n" +
                "                    END \n" +
                "                ) \n" +
                "                ELSE 1 = 1 \n" +
                "            END \n" +
                "        AND CASE WHEN (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 2) > 0 \n" +
                "                THEN( \n" +
                "                    CASE WHEN (SELECT TIPORESTRICAO FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 2) = 1 \n" +
                "                        THEN ( \n" +
                "                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 2 AND CODREGISTRO = :codregiao) > 0 \n" +
                "                        ) ELSE ( \n" +
                "                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 2 AND CODREGISTRO = :codregiao) = 0 \n" +
                "                        ) \n" +
                "                    END \n" +
                "                ) \n" +
                "                ELSE 1 = 1 \n" +
                "            END \n" +
                "        AND CASE WHEN (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 3) > 0 \n" +
                "                THEN( \n" +
                "                    CASE WHEN (SELECT TIPORESTRICAO FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 3) = 1 \n" +
                "                        THEN ( \n" +
                "                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 3 AND CODREGISTRO = :codsupervisor) > 0 \n" +
                "                        ) ELSE ( \n" +
                "                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 3 AND CODREGISTRO = :codsupervisor) = 0 \n" +
                "                        ) \n" +
                "                    END \n" +
                "                ) \n" +
                "                ELSE 1 = 1 \n" +
                "            END \n" +
                "        AND CASE WHEN (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 4) > 0 \n" +
                "                THEN( \n" +
                "                    CASE WHEN (SELECT TIPORESTRICAO FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 4) = 1 \n" +
                "                        THEN ( \n" +
                "                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 4 AND CODREGISTRO = :codusuario) > 0 \n" +
                "                        ) ELSE ( \n" +
                "                            (SELECT COUNT(*) FROM MXSCAMPROGFILTRO WHERE CODCAMPANHA = CP.CODCAMPANHA AND TIPOREGISTRO = 4 AND CODREGISTRO = :codusuario) = 0 \n" +
                "                        ) \n" +
                "                    END \n" +
                "                ) \n" +
                "                ELSE 1 = 1 \n" +
                "            END \n" ;
    }

    public static String ObterCodigoCampanhaItensCapitaes(){
        StringBuilder query = new StringBuilder();
        // The INNER JOIN drops campaigns without products. The LEFT JOIN on RA filter rows keeps
        // campaigns with no such filter (valorfiltro null) and those with a row equal to :ramo; a
        // campaign whose RA rows all differ is dropped. GROUP BY removes the duplicates that come
        // from several products or filter rows.
        query.append("SELECT \n");
        query.append("  c.codigo \n");
        query.append("FROM mxsitenscapitaes c \n");
        query.append("  INNER JOIN mxsprodutitenscapitaes i \n");
        query.append("    ON c.codigo = i.coditenscapitaes \n");
        query.append("  LEFT JOIN (SELECT * FROM mxsfiltrositenscapitaes WHERE tipofiltro = 'RA') tramo   ON tramo.coditenscapitaes = c.codigo \n");
        query.append("WHERE \n");
        query.append("      (tramo.valorfiltro = :ramo   OR tramo.valorfiltro IS NULL) \n");
        query.append("GROUP BY c.codigo ");
        return query.toString();
    }
}
