package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selratia.android.BaseDeTeste;

@RunWith(RobolectricTestRunner.class)
public class ActPedidoTest {

    static final int CLIENTE = 501;

    static void dadosDoPedido() {
        BaseDeTeste.executar("UPDATE MXSUSUARI SET BLOQUEIO = 'N', USADEBCREDRCA = 'N', VALIDARACRESCDESCPRECOFIXO = 'N', CODSUPERVISOR = 1, PERMAXVENDA = 100");
        BaseDeTeste.executar("UPDATE MXSFILIAL SET UF = 'SP', BROKER = 'N', UTILIZANFE = 'S', AUTOSERVICO = 'N', CALCULARIPIVENDA = 'N', TIPOFRETEAUTO = 'N', USAESTOQUEDEPFECHADO = 'N',"
                + " UTILIZAVENDAPOREMBALAGEM = 'N', BLOQUEARPEDIDOSABAIXOVLMINIMO = 'N', CONSIDERARCOMISSAOZERO = 'N', ALTERARCOBBKCHAUTOMATICO = 'N', USAWMS = 'N'");
        // The rep may sell with sale type 1, plan 1 and charge D.
        BaseDeTeste.executar("INSERT INTO MXSACESSODADOS (CODUSUARIO, CODDADOS, CHAVEDADOS) VALUES (?, 3, '1'), (?, 1, '1'), (?, 2, 'D')",
                BaseDeTeste.USUARIO, BaseDeTeste.USUARIO, BaseDeTeste.USUARIO);
        BaseDeTeste.executar("INSERT INTO MXSCONFIGERP (ACEITAPFCONTRIBUINTE, UTILIZAVENDAPOREMBALAGEM) VALUES ('N', 'N')");
        BaseDeTeste.executar("INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO, UF, NUMTABELA, CODFILIAL, REGIAOZFM) VALUES (1, 'REGIAO 1', 'SP', 1, ?, 'N')", BaseDeTeste.FILIAL);
        BaseDeTeste.executar("INSERT INTO MXSPRACA (CODPRACA, PRACA, NUMREGIAO) VALUES (1, 'PRACA 1', 1)");
        BaseDeTeste.executar("INSERT INTO MXSATIVI (CODATIV, RAMO, CALCULAST, PERCDESC) VALUES (1, 'VAREJO', 'N', 0)");
        BaseDeTeste.executar("INSERT INTO MXSCOB (CODCOB, COBRANCA, NIVELVENDA, CODFILIAL, BOLETO, CARTAO, COBSUPPLIERCARD, NAOVALIDAPRAZOMEDIO, PRAZOMAXIMOVENDA)"
                + " VALUES ('D', 'DINHEIRO', 1, ?, 'N', 'N', 'N', 'N', 999)", BaseDeTeste.FILIAL);
        BaseDeTeste.executar("INSERT INTO MXSPLPAG (CODPLPAG, DESCRICAO, NUMDIAS, PRAZO1, TIPOVENDA, TIPOPRAZO, NUMPR, CODFILIAL, VENDABK, USASUPPLICARD, USAMULTIFILIAL, NUMPARCELAS)"
                + " VALUES (1, 'A VISTA', 0, 0, 'VV', 'N', 1, ?, 'N', 'N', 'N', 1)", BaseDeTeste.FILIAL);
        StringBuilder flags = new StringBuilder();
        String[] colunasSN = {"ACEITAVENDAFRACAO", "ATUALIZASALDOCCDESCFIN", "BLOQUEIO", "BLOQUEIODEFINITIVO", "BLOQUEIOSEFAZ", "CALCULAST",
                "CLIENTEFONTEST", "CLIENTEMONITORADO", "CONSUMIDORFINAL", "COZINHAINDUSTRIAL", "FORCACLIPJ", "FORCECLIPF", "ISENTODIFALIQUOTAS",
                "ISENTOICMS", "ISENTOIPI", "ORGAOPUB", "ORGAOPUBFEDERAL", "PLPAGNEG", "POSSUIBENFFISCAL", "PREDIOPROPRIO", "REPASSE", "RIOLOG",
                "SIMPLESNACIONAL", "USACMVDIFERENCIADO", "USADEBCREDRCA", "USADESCONTOICMS", "USAIVAFONTEDIFERENCIADO", "UTILIZACALCULOSTMT",
                "UTILIZAIESIMPLIFICADA", "UTILIZAPEDCLINFE", "VALIDAMAXVENDAPF", "VALIDARCAMPANHABRINDE", "VALIDARLIMBONIFIC", "VALIDARMULTIPLOVENDA",
                "VIP", "ISENCAOSUFRAMA", "FRETEDESPACHO", "IVAFONTE"};
        for (String coluna : colunasSN)
            flags.append(", ").append(coluna);
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE, FANTASIA, CGCENT, IEENT, ESTENT, MUNICENT, CODCOB, CODPLPAG, CODATV1, CODPRACA, CODFILIALNF,"
                + " CODUSUR1, TIPOFJ, CONTRIBUINTE, CODCLIPRINC, PERDESC, CODFUNCULTALTER" + flags + ") VALUES (?, 'CLIENTE TESTE', 'FANTASIA TESTE', '11222333000181', 'ISENTO', 'SP',"
                + " 'SAO PAULO', 'D', 1, 1, 1, ?, ?, 'J', 'N', ?, 0, 1" + flags.toString().replaceAll(", [A-Z0-9]+", ", 'N'") + ")", CLIENTE, BaseDeTeste.FILIAL, BaseDeTeste.RCA, CLIENTE);
    }

    /** What the screen shows in its last dialog or toast, for a failing assertion's message. */
    static String mensagem() {
        android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String texto = "toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (dialogo instanceof androidx.appcompat.app.AlertDialog) {
            android.widget.TextView m = dialogo.findViewById(android.R.id.message);
            texto += " dialog=" + (m != null ? m.getText() : "?");
        } else if (dialogo != null)
            texto += " dialog=" + dialogo;
        android.app.AlertDialog a = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (a != null)
            texto += " alert=" + shadowOf(a).getMessage() + " / " + shadowOf(a).getTitle();
        return texto;
    }

    static Intent proximaTela(Activity tela) throws InterruptedException {
        Intent proxima = null;
        for (int i = 0; i < 100 && proxima == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            proxima = shadowOf(tela).getNextStartedActivity();
        }
        return proxima;
    }

    @Test
    public void novoPedido() throws Exception {
        BaseDeTeste.instalar();
        dadosDoPedido();
        ActClientes clientes = Robolectric.buildActivity(ActClientes.class).setup().get();
        while (shadowOf(clientes).getNextStartedActivity() != null) ;
        clientes.AbrirCliente(CLIENTE, true);
        Intent detalhes = proximaTela(clientes);
        assertNotNull(mensagem(), detalhes);
        assertEquals(ActClienteDetalhes.class.getName(), detalhes.getComponent().getClassName());
        ActClienteDetalhes telaCliente = Robolectric.buildActivity(ActClienteDetalhes.class, detalhes).setup().get();
        Intent pedido = proximaTela(telaCliente);
        assertNotNull(mensagem(), pedido);
        assertEquals(ActPedido.class.getName(), pedido.getComponent().getClassName());
        ActPedido tela = Robolectric.buildActivity(ActPedido.class, pedido).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(mensagem(), 11, tela.listaDeAbas.size());
        tela.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("MSG " + mensagem());
    }
}
