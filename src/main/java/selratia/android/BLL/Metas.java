/*
 * Returns sales targets for a period, data type, filter and ordering from the DAL, which Dispose
 * releases.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.ObjetivoVendaFDS;

public class Metas
{
    public selratia.android.DAL.Metas oMetasDAL = new selratia.android.DAL.Metas();

    public void Dispose()
    {
        oMetasDAL.Dispose();
    }

    public List<ObjetivoVendaFDS> ObterMetas(ObjetivoVendaFDS.PeriodoDados periodoDados, ObjetivoVendaFDS.TipoDados tipoDados, String filtro, ObjetivoVendaFDS.OrderBy orderBy)
    {
        return oMetasDAL.ObterMetas(periodoDados, tipoDados, filtro, orderBy);
    }
}
