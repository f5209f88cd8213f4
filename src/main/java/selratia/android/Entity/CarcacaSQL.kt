/*
 * Supplies the SQL that loads one client's code and name together with an overdue-movement flag,
 * taking the client code through the named parameter :codcli.
 */
package selratia.android.Entity

object CarcacaSQL {

    /**
     * The flag is 'S' when at least one qualifying movement exists, and 'N' otherwise. A
     * qualifying movement is not excluded, has no origin, and has no other movement pointing back
     * to it. Its validity date must also be earlier than DATE('now'), and its summed SALDOKG for
     * its order and product must be negative. The join to MXSROTAINSERVIVEL returns no row for a
     * client whose route code has no match.
     */
    fun SQL(): String {
        return "SELECT C.CODCLI AS codcli, \n" +
                "C.CLIENTE AS cliente, \n" +
                "(CASE \n" +
                "WHEN EXISTS \n" +
                "(SELECT MI.NUMPED, \n" +
                "MI.CODPROD, \n" +
                "SUM(MI.SALDOKG) AS SALDOKG, \n" +
                "SUM(MI.SALDOVL) AS SALDOVL \n" +
                "FROM MXSMOVINSERVIVEL MI \n" +
                "WHERE MI.DTEXCLUSAO IS NULL \n" +
                "AND MI.CODCLI = C.CODCLI \n" +
                "AND MI.DTVALIDADE < DATE('now') \n" +
                "AND NOT EXISTS \n" +
                "(SELECT 1 \n" +
                "FROM MXSMOVINSERVIVEL M \n" +
                "WHERE M.CODMOVINSERVIVELORIGEM = MI.CODMOVINSERVIVEL) \n" +
                "AND MI.CODMOVINSERVIVELORIGEM IS NULL \n" +
                "GROUP BY MI.NUMPED, MI.CODPROD, MI.DTEXCLUSAO, MI.DTVALIDADE \n" +
                "HAVING SUM(MI.SALDOKG) < 0) THEN \n" +
                "'S' \n" +
                "ELSE \n" +
                "'N' \n" +
                "END) AS temmovvencido \n" +
                "FROM MXSCLIENT C, MXSROTAINSERVIVEL RT \n" +
                "WHERE C.CODROTAINSERVIVEL = RT.CODROTAINSERVIVEL \n" +
                "AND C.CODCLI = :codcli \n"
    }
}
