package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import norvavan.android.Util.MultiSelectSpinnerFilter;
import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;

/** The product catalogue searched from the menu, outside an order, also by department and legend; a product's downloaded photo opens from its row. */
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
        // The branch's region shows; the advanced filters, with their spinners, stay folded until asked for.
        assertEquals(true, produto.findViewById(R.id.spinnerRegiao).isShown());
        assertEquals(false, produto.findViewById(R.id.spinnerDepto).isShown() || produto.findViewById(R.id.spinnerFornecModoPesquisa).isShown());
        return listar(produto);
    }

    ActProdutoListagem listar(ActProduto produto) throws InterruptedException {
        produto.findViewById(R.id.btnPesquisar).performClick();
        Intent intent = shadowOf(produto).getNextStartedActivity();
        assertEquals(ActProdutoListagem.class.getName(), intent.getComponent().getClassName());
        ActProdutoListagem listagem = Robolectric.buildActivity(ActProdutoListagem.class, intent).setup().get();
        for (int i = 0; i < 100 && listagem.progressBar.getVisibility() == View.VISIBLE; i++) {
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

    @Test
    public void filtroDeDepartamentoSemPedidoListaOsProdutosDele() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('SEARCH_PEDIDO_DEPTO', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSDEPTO (CODEPTO, DESCRICAO) VALUES (1, 'MERCEARIA'), (2, 'ACUCARES')");
        BaseDeTeste.executar("UPDATE MXSPRODUT SET CODEPTO = CODPROD - 9");
        App.setPedido(null);
        ActProduto produto = Robolectric.buildActivity(ActProduto.class).setup().get();
        shadowOf(produto).clickMenuItem(R.id.itemDadosAvançados);
        ((Spinner) produto.findViewById(R.id.spinnerDepto)).setSelection(1);
        ListView lista = listar(produto).findViewById(R.id.list_produtos);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("ACUCAR CRISTAL", ((Produto) lista.getAdapter().getItem(0)).getDescricao());
    }

    @Test
    public void secaoMarcadaEmMultiplaEscolhaSemDepartamentoListaOsProdutosDela() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('SEARCH_PEDIDO_SEC', 'S'), ('SEARCH_PEDIDO_MULTI', 'S')");
        BaseDeTeste.executar("INSERT INTO MXSSECAO (CODSEC, DESCRICAO) VALUES (1, 'CAFES'), (2, 'DOCES')");
        BaseDeTeste.executar("UPDATE MXSPRODUT SET CODSEC = CODPROD - 9");
        App.setPedido(null);
        ActProduto produto = Robolectric.buildActivity(ActProduto.class).setup().get();
        shadowOf(produto).clickMenuItem(R.id.itemDadosAvançados);
        MultiSelectSpinnerFilter secoes = produto.findViewById(R.id.spinner_filter_secao);
        secoes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog escolha = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(escolha.getListView()).performItemClick(1);
        shadowOf(escolha.getListView()).performItemClick(0);
        escolha.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = listar(produto).findViewById(R.id.list_produtos);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("ACUCAR CRISTAL", ((Produto) lista.getAdapter().getItem(0)).getDescricao());
    }

    @Test
    public void legendaEscolhidaNoFiltroFiltraALista() throws Exception {
        ActProduto produto = Robolectric.buildActivity(ActProduto.class).setup().get();
        produto.findViewById(R.id.editTextCodOuDescProduto).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        View filtro = ((DialogFragment) produto.getSupportFragmentManager().getFragments().get(0)).getView();
        ArrayList<View> rotulos = new ArrayList<>();
        filtro.findViewsWithText(rotulos, "Produto com desconto", View.FIND_VIEWS_WITH_TEXT);
        for (View rotulo : rotulos)
            if (((TextView) rotulo).getText().toString().equals("Produto com desconto")) ((View) rotulo.getParent()).findViewById(R.id.checkboxLegenda).performClick();
        filtro.findViewById(R.id.filtro_de_produtos_com_abas_btn_ok).performClick();
        ListView lista = listar(produto).findViewById(R.id.list_produtos);
        assertEquals(0, lista.getAdapter().getCount());
    }

    @Test
    public void fotoBaixadaDoProdutoAbrePeloIcone() throws Exception {
        String pasta = FotosProdutoManager.obtenhaDiretorioDeImagensProduto(10);
        Files.write(Paths.get(pasta, "10.jpg"), new byte[]{1, 2, 3});
        ActProdutoListagem listagem = pesquisar("CAFE");
        ListView lista = listagem.findViewById(R.id.list_produtos);
        View icone = lista.getAdapter().getView(0, null, lista).findViewById(R.id.imageViewMediaIndicator);
        assertEquals(View.VISIBLE, icone.getVisibility());
        icone.performClick();
        Intent imagens = shadowOf(listagem).getNextStartedActivity();
        assertEquals(10, imagens.getIntExtra("PRODUTO_KEY", 0));
        ActPedidoTabelaImagens fotos = Robolectric.buildActivity(ActPedidoTabelaImagens.class, imagens).setup().get();
        assertEquals(pasta + "10.jpg", fotos.listImagens.get(0));
    }

    /** A product without a downloaded photo, its images opened from the long-press menu: share says it failed. */
    @Test
    public void imagensSemFotoNaoCompartilham() {
        Intent imagens = new Intent(RuntimeEnvironment.getApplication(), ActPedidoTabelaImagens.class).putExtra("PRODUTO_KEY", 11);
        ActPedidoTabelaImagens fotos = Robolectric.buildActivity(ActPedidoTabelaImagens.class, imagens).setup().get();
        // The running screen, as the menu registers it.
        App.setActivity(fotos);
        fotos.findViewById(R.id.share).performClick();
        assertEquals("Falha ao tentar compartilhar imagem para aplicativo externo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filialBrokerPesquisaNaRegiaoDaTabelaDePrecoEscolhida() {
        BaseDeTeste.executar("INSERT INTO MXSFILIAL (CODIGO, RAZAOSOCIAL, BROKER, TIPOBROKER) VALUES ('2', 'FILIAL BROKER', 'S', 'MAB')");
        BaseDeTeste.executar("INSERT INTO MXSACESSODADOS (CODUSUARIO, CODDADOS, CHAVEDADOS) VALUES (?, 6, '2')", BaseDeTeste.USUARIO);
        BaseDeTeste.executar("INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO, CODFILIAL, CODESTABELECIMENTO, NUMTABELA, CODREPRESENTANTE) VALUES (7, 'TABELA BROKER', '2', 1, 3, 1)");
        ActProduto produto = Robolectric.buildActivity(ActProduto.class).setup().get();
        produto.spinnerFilial.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        produto.findViewById(R.id.btnPesquisar).performClick();
        assertEquals(7, shadowOf(produto).getNextStartedActivity().getIntExtra("codregiao", 0));
    }

    /** The only branch is a broker one: the search runs in the price table shown, not refused for the hidden region. */
    @Test
    public void unicaFilialBrokerPesquisaNaTabelaDePreco() {
        BaseDeTeste.executar("UPDATE MXSFILIAL SET BROKER = 'S', TIPOBROKER = 'MAB' WHERE CODIGO = ?", BaseDeTeste.FILIAL);
        BaseDeTeste.executar("INSERT INTO MXSREGIAO (NUMREGIAO, REGIAO, CODFILIAL, CODESTABELECIMENTO, NUMTABELA, CODREPRESENTANTE) VALUES (7, 'TABELA BROKER', ?, 1, 3, 1)", BaseDeTeste.FILIAL);
        ActProduto produto = Robolectric.buildActivity(ActProduto.class).setup().get();
        produto.findViewById(R.id.btnPesquisar).performClick();
        Intent listagem = shadowOf(produto).getNextStartedActivity();
        assertEquals(7, listagem.getIntExtra("codregiao", 0));
        assertEquals(7, App.getPedido().getRegiao().getCodigo());
    }
}
