package selratia.android.maxformulas;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selratia.android.BaseDeTeste;
import selratia.android.ServidorDeTeste;

/**
 * The formulas' package is downloaded from the formulas' service and its commands run on the
 * database. The service's host is reached through this machine's HTTP proxy, a server of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class BaixarFormulasTest {

    @After
    public void semProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void baixaOsComandosEOsExecuta() throws Exception {
        BaseDeTeste.instalar();
        int porta = ServidorDeTeste.rest((caminho, corpo) -> "{\"codControleFormula\":5,\"comandos\":[\"UPDATE MXSCONFIGMOBILE SET CODCONTROLEFORMULA = 5\","
                + "\"INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('FORMULA_PRECO', '[PRECOSEMIMPOSTO] * 1.1')\"]}");
        System.setProperty("http.proxyHost", BaseDeTeste.SERVIDOR);
        System.setProperty("http.proxyPort", String.valueOf(porta));
        new BaixarFormulas().baixarFormulas();
        for (int i = 0; i < 100 && BaseDeTeste.consultar("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = 'FORMULA_PRECO'") == null; i++)
            Thread.sleep(100);
        assertEquals("/api/packFormulas/0 ", ServidorDeTeste.pedidosRest.get(0));
        assertEquals("5", BaseDeTeste.consultar("SELECT CODCONTROLEFORMULA FROM MXSCONFIGMOBILE"));
        assertEquals("[PRECOSEMIMPOSTO] * 1.1", BaseDeTeste.consultar("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = 'FORMULA_PRECO'"));
    }
}
