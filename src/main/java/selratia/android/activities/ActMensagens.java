/*
 * Builds the message screen's tabs: inbox and outbox are always added, and a sales suggestion tab
 * is added when either the UTILIZA_SUGESTAO_MAXPROMOTOR or the UTILIZA_SUGESTAO_MAXCATALOGO
 * setting from the SelraTia origin is true, each defaulting to false.
 */
package selratia.android.activities;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.fragments.FragMensagensInbox;
import selratia.android.fragments.FragMensagensOutbox;
import selratia.android.fragments.MensagensSugestaoVendaFragment;

public class ActMensagens extends ActTelaComAbas {

    @Override
    public void executar() {
        listaDeAbas.add(new FragMensagensInbox());
        listaDeAbas.add(new FragMensagensOutbox());
        boolean utilizaSugestao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_SUGESTAO_MAXPROMOTOR", false) ||
                Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_SUGESTAO_MAXCATALOGO", false);
        if(utilizaSugestao) {
            listaDeAbas.add(new MensagensSugestaoVendaFragment());
        }
    }
}
