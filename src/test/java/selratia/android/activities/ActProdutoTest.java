package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selratia.android.BaseDeTeste;
import selratia.android.Entity.Produto;
import selratia.android.R;

/** J37: the product catalogue searched from the menu, outside an order. */
@RunWith(RobolectricTestRunner.class)
public class ActProdutoTest {

    @Before
    public void instalar() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSPLPAG (CODPLPAG, DESCRICAO, NUMDIAS, NUMPR, TIPOPRAZO, CODFILIAL) VALUES (1, 'A VISTA', 0, 1, 'N', ?)", BaseDeTeste.FILIAL);
        BaseDeTeste.executar("INSERT INTO MXSACESSODADOS (CODUSUARIO, CODDADOS, CHAVEDADOS) VALUES (?, 1, '1')", BaseDeTeste.USUARIO);
        BaseDeTeste.executar("INSERT INTO MXSCONFIGERP (UTILIZAVENDAPOREMBALAGEM) VALUES ('N')");
        BaseDeTeste.executar("INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO) VALUES (1, 'SUL')");
        for (Object[] p : new Object[][]{{10, "CAFE TORRADO", 12.5}, {11, "ACUCAR CRISTAL", 4.2}}) {
            BaseDeTeste.executar("INSERT INTO MXSPRODUT (CODPROD, DESCRICAO, EMBALAGEM, UNIDADE, QTUNIT, TIPOMERC, CODFORNEC) VALUES (?, ?, 'PCT 500G', 'UN', 1, 'L', 1)", p[0], p[1]);
            BaseDeTeste.executar("INSERT INTO MXSTABPR (CODPROD, NUMREGIAO, PVENDA1) VALUES (?, 1, ?)", p[0], p[2]);
        }
    }

    ActProdutoListagem pesquisar(String texto) throws InterruptedException {
        ActProduto produto = Robolectric.buildActivity(ActProduto.class).setup().get();
        ((EditText) produto.findViewById(R.id.editTextCodOuDescProduto)).setText(texto);
        shadowOf(Looper.getMainLooper()).idle();
        produto.findViewById(R.id.btnPesquisar).performClick();
        Intent intent = shadowOf(produto).getNextStartedActivity();
        assertEquals(ActProdutoListagem.class.getName(), intent.getComponent().getClassName());
        ActProdutoListagem listagem = Robolectric.buildActivity(ActProdutoListagem.class, intent).setup().get();
        for (int i = 0; i < 100 && listagem.progressBar.getVisibility() == android.view.View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return listagem;
    }

    @Test
    public void pesquisaPorDescricaoListaOsProdutosDaRegiao() throws Exception {
        ActProdutoListagem listagem = pesquisar("CAFE");
        ListView lista = listagem.findViewById(R.id.list_produtos);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("CAFE TORRADO", ((Produto) lista.getAdapter().getItem(0)).getDescricao());
    }
}
