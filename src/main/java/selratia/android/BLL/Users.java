/*
 * Business-layer facade over a DAL Users object created in the constructor, reading and saving
 * per-user email templates, the cloud-server flag and entity permissions. Four methods dispose the
 * DAL right after their call; ObterTemplateEmailOrcamento and CarregarPermissoesEntidades do not,
 * leaving release to Dispose.
 */
package selratia.android.BLL;

import java.util.List;

import selratia.android.Entity.User;

public class Users
{
    public selratia.android.DAL.Users oUsersDAL;

    public Users()
    {
        this.oUsersDAL = new selratia.android.DAL.Users();
    }

    public String ObterTemplateEmailOrcamento(int codigo)
    {
        return this.oUsersDAL.ObterTemplateEmailOrcamento(codigo);
    }

    public void SalvarTemplateEmailOrcamento(int codigo, String templateEmailOrcamento)
    {
        this.oUsersDAL.SalvarTemplateEmailOrcamento(codigo, templateEmailOrcamento);
        this.oUsersDAL.Dispose();
    }

    public String ObterTemplateEmailPedido(int codigo)
    {
        // The template is kept in a local before Dispose so it can still be returned once the DAL
        // is released.
        String templateEmailPedido = this.oUsersDAL.ObterTemplateEmailPedido(codigo);
        this.oUsersDAL.Dispose();
        return templateEmailPedido;
    }

    public void SalvarTemplateEmailPedido(int codigo, String templateEmailPedido)
    {
        this.oUsersDAL.SalvarTemplateEmailPedido(codigo, templateEmailPedido);
        this.oUsersDAL.Dispose();
    }
    
    public void utilizarServidorNuvem(int codigo, boolean utilizarServidorNuvem)
    {
    	this.oUsersDAL.utilizarServidorNuvem(codigo, utilizarServidorNuvem);
    	this.oUsersDAL.Dispose();
    }

    public List<User.AcessoEntidade> CarregarPermissoesEntidades(int codigo)
    {
        return this.oUsersDAL.CarregarPermissoesEntidades(codigo);
    }

    public void Dispose()
    {
        this.oUsersDAL.Dispose();
    }
}
