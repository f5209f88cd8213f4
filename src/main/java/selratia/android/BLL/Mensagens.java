/*
 * Lists messages for the user, optionally with the circular message, and passes read-status
 * changes, deletions and reading time through to the DAL. Configuration decides which DAL listing
 * is used.
 */
package selratia.android.BLL;

import java.util.Date;
import java.util.List;

import selratia.android.Entity.Mensagem;
import selratia.android.Entity.OrigemConfiguracoes;

public class Mensagens
{
    public selratia.android.DAL.Mensagens oMensagensDAL  = new selratia.android.DAL.Mensagens();

    public void Dispose()
    {
        oMensagensDAL.Dispose();
    }

    /**
     * With LISTAR_TODAS_MENSAGENS on, the full listing is used, otherwise the regular one; both
     * start from code 0 filtered by the read flag. When requested and MSGCIRCULAR is set, a
     * synthetic message with code 0, today's date and status "L" is put first.
     */
    public List<Mensagem> ListarMensagens(Boolean incluirMensagemCircular, boolean lidas)
    {
        List<Mensagem> mensagemList;

        if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_TODAS_MENSAGENS", false)){
            mensagemList = oMensagensDAL.ListarTodasMensagens(0, lidas);
        } else {
            mensagemList = oMensagensDAL.ListarMensagens(0, lidas);
        }

        if (incluirMensagemCircular)
        {
            String msgCircular = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MSGCIRCULAR",null);
            if (msgCircular != null)
            {
                Mensagem mensagemCircular = new Mensagem();
                mensagemCircular.setCodigo(0);
                mensagemCircular.setAssunto("Mensagem Circular");
                mensagemCircular.setTextoMensagem("Mensagem Circular\r\n" + msgCircular);
                mensagemCircular.setData( new Date());
                mensagemCircular.setStatus("L");

                mensagemList.add(0, mensagemCircular);
            }

        }

        return mensagemList;
    }

    public boolean MarcarMensagensComoLidas(String de, String para)
    {
        return oMensagensDAL.AlterarStatusMensagem( de , para);
    }

    /**
     * Pages further by starting after the given last code, always with the read flag set to false.
     */
    public List<Mensagem> ListarMaisMensagens(long ultimoCodigoMensagem)
    {
        return oMensagensDAL.ListarMensagens(ultimoCodigoMensagem, false);
    }

    public void ExcluirMensagemLida(long codMsg)
    {
        oMensagensDAL.ExcluirMensagemLida(codMsg);
    }

    public void ExcluirMensagemNaoLida(long codMsg)
    {
        oMensagensDAL.ExcluirMensagemNaoLida(codMsg);
    }

    public void AlteraStatusMensagem(long codMensagem, String status){
        oMensagensDAL.AlteraStatusMensagem(codMensagem, status);
    }

    public boolean VerificaMensagensNaoLidas(){
        return oMensagensDAL.VerificaMensagensNaoLidas();
    }

    public void SalvarTempoLeitura(long codMensagem, long tempo){
        oMensagensDAL.SalvarTempoLeitura(codMensagem, tempo);
    }
}
