package selratia.android.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.robolectric.shadows.ShadowDialog;

import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.persistencia.RastreamentoDaoSqlite;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.Cliente;
import selratia.android.Start;

/**
 * The rows that the clients' jobs read, beside the installed state of BaseDeTeste: clients with
 * their payment plan, billing, place, region and line of business, visits of the route, the rep's
 * position, access to a routine, settings and what a sale needs; and the steps the tests take on
 * the screens' dialogs.
 */
public final class DadosClientes {

    public static void instalar() {
        instalar(BaseDeTeste.PORTA);
    }

    /** The same, with the licence's server at porta of this machine. */
    public static void instalar(int porta) {
        BaseDeTeste.instalar(porta);
        BaseDeTeste.executar("INSERT INTO MXSCONFIGERP (ACEITAPFCONTRIBUINTE) VALUES ('N')");
        BaseDeTeste.executar("INSERT INTO MXSPLPAG (CODPLPAG, DESCRICAO, NUMDIAS, VENDABK) VALUES (1, 'A VISTA', 0, 'N')");
        BaseDeTeste.executar("INSERT INTO MXSCOB (CODCOB, COBRANCA, BOLETO) VALUES ('D', 'DINHEIRO', 'N')");
        BaseDeTeste.executar("INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO, UF, NUMTABELA) VALUES (1, 'CENTRO', 'GO', 1)");
        BaseDeTeste.executar("INSERT INTO MXSPRACA (CODPRACA, PRACA, NUMREGIAO) VALUES (1, 'GOIANIA', 1)");
        BaseDeTeste.executar("INSERT INTO MXSATIVI (CODATIV, RAMO) VALUES (1, 'VAREJO')");
    }

    /** A client of the rep, complete as a download leaves it. */
    public static void cliente(int codigo, String nome) {
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE, FANTASIA, CGCENT, CODUSUR1, BLOQUEIO, PLPAGNEG, CODPLPAG, CODCOB, CODPRACA, CODATV1,"
                + " ESTENT, MUNICENT, TIPOFJ, BLOQUEIODEFINITIVO, COZINHAINDUSTRIAL, UTILIZACALCULOSTMT, VALIDARMULTIPLOVENDA, CODFUNCULTALTER)"
                + " VALUES (?, ?, ?, ?, ?, 'N', 'N', 1, 'D', 1, 1, 'GO', 'GOIANIA', 'J', 'N', 'N', 'N', 'N', 1)",
                codigo, nome, nome.substring(nome.indexOf(' ') + 1), String.format("%014d", codigo), BaseDeTeste.RCA);
    }

    /** Grants the rep the access codAcesso of routine codRotina. */
    static void permitir(int codRotina, int codAcesso) {
        BaseDeTeste.executar("INSERT INTO MXSROTINASI (TIPOMODULO, CODMODULO, CODROTINA, CODACESSO) VALUES ('R', 1, ?, ?)", codRotina, codAcesso);
        BaseDeTeste.executar("INSERT INTO MXSACESSOROTINAS (TIPOMODULO, CODMODULO, CODROTINA, CODACESSO, CODUSUARIO) VALUES ('R', 1, ?, ?, ?)", codRotina, codAcesso, BaseDeTeste.USUARIO);
        App.setUsuario(null);
    }

    /** The rep's position as the GPS tracking leaves it: captured now. */
    static void posicao(double latitude, double longitude) throws Exception {
        Rastreamento rastreamento = new Rastreamento();
        rastreamento.setCodigoUsuario(String.valueOf(BaseDeTeste.RCA));
        rastreamento.setLatitude(latitude);
        rastreamento.setLongitude(longitude);
        rastreamento.setDataHoraCaptura(new DateTime());
        new RastreamentoDaoSqlite().incluir(rastreamento);
    }

    /** A visit of the route to client codigo, dias from today, at 9 o'clock. */
    public static void compromisso(int codigo, int cliente, int dias) {
        BaseDeTeste.executar("INSERT INTO MXSCOMPROMISSOS (CODCOMPROMISSO, CODUSUARIO, ASSUNTO, DTINICIO, DTTERMINO, CODCLI) VALUES (?, ?, 'VISITA',"
                + " datetime(date('now', 'localtime', ? || ' days'), '+9 hours'), datetime(date('now', 'localtime', ? || ' days'), '+10 hours'), ?)",
                codigo, BaseDeTeste.USUARIO, dias, dias, cliente);
    }

    static void configurar(String nome, String valor) {
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES (?, ?)", nome, valor);
    }

    /** The rep may sell to the clients: sale type 1, payment plan 1 and charge D, from the branch. */
    public static void venda() {
        BaseDeTeste.executar("INSERT INTO MXSACESSODADOS (CODUSUARIO, CODDADOS, CHAVEDADOS) VALUES (?, 3, '1'), (?, 1, '1'), (?, 2, 'D')",
                BaseDeTeste.USUARIO, BaseDeTeste.USUARIO, BaseDeTeste.USUARIO);
        BaseDeTeste.executar("UPDATE MXSUSUARI SET BLOQUEIO = 'N', USADEBCREDRCA = 'N', PERMAXVENDA = 100");
        BaseDeTeste.executar("UPDATE MXSFILIAL SET UF = 'GO', BROKER = 'N', UTILIZANFE = 'S'");
        BaseDeTeste.executar("UPDATE MXSCOB SET NIVELVENDA = 1, CODFILIAL = ?, CARTAO = 'N', COBSUPPLIERCARD = 'N', NAOVALIDAPRAZOMEDIO = 'N', PRAZOMAXIMOVENDA = 999", BaseDeTeste.FILIAL);
        BaseDeTeste.executar("UPDATE MXSPLPAG SET PRAZO1 = 0, TIPOVENDA = 'VV', TIPOPRAZO = 'N', NUMPR = 1, CODFILIAL = ?, USASUPPLICARD = 'N', USAMULTIFILIAL = 'N', NUMPARCELAS = 1", BaseDeTeste.FILIAL);
    }

    /** The texts that the latest dialog shows. */
    public static List<String> dialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo == null ? new ArrayList<>() : Start.visibleTexts(dialogo.getWindow().getDecorView());
    }

    /** Taps the button of the latest dialog and lets its listener run. */
    static void responder(int botao) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        esperar();
    }

    /** Long-presses the client's row and picks the option. */
    public static void opcao(ActClientes tela, int codigo, ActClientes.OpcoesEnum opcao) throws Exception {
        for (Cliente cliente : tela.alClienteFiltrados)
            if (cliente.getCodigo() == codigo)
                tela.onLongClick(cliente);
        int posicao = tela.listaOpcoes.indexOf(opcao);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, posicao, posicao);
        esperar();
    }

    /** Lets the app's background tasks end and the main looper run what they post. */
    public static void esperar() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
