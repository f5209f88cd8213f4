/*
 * Business-layer wrapper that forwards each call to its own DAL Supervisor, created in the
 * constructor; Dispose releases that object, so call it after the other methods.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.SincSupervisorRCA;

public class Supervisor
{
    public selratia.android.DAL.Supervisor supervisorDAL;

    public Supervisor()
    {
        supervisorDAL = new selratia.android.DAL.Supervisor();
    }

    public List<SincSupervisorRCA> listarRCA()
    {
        return supervisorDAL.listarRCA();
    }

    public Boolean checkSupervisor()
    {
        return supervisorDAL.checkSupervisor();
    }

    public void Dispose()
    {
        supervisorDAL.Dispose();
    }
}
