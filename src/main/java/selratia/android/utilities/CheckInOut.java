/*
 * Returns true only when the client is outside the route on the reference date and the
 * representative already has at least one order outside the current period; in every other case it
 * returns false.
 */
package selratia.android.utilities;

import java.util.Calendar;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;

public class CheckInOut {

    public static boolean validarForadeRota(Cliente cliente){
        // The flag picks the reference date: the calendar from App.getCalendarDoOracle when set,
        // otherwise the device clock.
        Boolean usarDataBanco = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USAR_HORA_BANCO_NO_ROTEIRO", false);

        if(!new Clientes().isClienteDentroDoRoteiro(usarDataBanco ? App.getCalendarDoOracle() : Calendar.getInstance(), cliente.getCodigo(), Configuracoes.QtdDiasAtendimentoRoteiroSemanal())){
            Representantes representantes = new Representantes();
            int qtdPedido = representantes.obterQuantidadePedidoForaPeriodoAtual();
            if(qtdPedido > 0){
                return true;
            }
        }

        return false;
    }

}
