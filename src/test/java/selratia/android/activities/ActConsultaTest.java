package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.BaseDeTeste;
import selratia.android.Entity.Consultas.PoliticaPrecoFixo;
import selratia.android.R;
import selratia.android.adapters.AdapterPositivacao;

/**
 * The queries menu opens each query; open titles are listed by client with their totals;
 * the birthdays of the chosen days are listed, one row a contact; fixed prices in force are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActConsultaTest {

    @Before
    public void instalar() {
        BaseDeTeste.instalar();
    }

    @Test
    public void cadaConsultaAbreSuaTela() {
        ActConsulta consulta = Robolectric.buildActivity(ActConsulta.class).setup().get();
        String[] chaves = {"titulos_abertos", "notificacao_estoque", "consulta_aniversariantes", "positivacao_clientes", "relatorios", "relatorios800"};
        Class<?>[] telas = {ActConsultaTitAbertos.class, ActConsultaNotificacaoEstoque.class, ActConsultaAniversarios.class,
                ActPositivacaoClientesProdutos.class, ActReport.class, ActReport800.class};
        for (int i = 0; i < chaves.length; i++) {
            consulta.onPreferenceTreeClick(null, consulta.findPreference(chaves[i]));
            Intent intent = shadowOf(consulta).getNextStartedActivity();
            assertEquals(telas[i].getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity(telas[i].asSubclass(android.app.Activity.class), intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        consulta.onPreferenceTreeClick(null, consulta.findPreference("politicas_comerciais"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnBrinde592).performClick();
        Intent brindes = shadowOf(consulta).getNextStartedActivity();
        assertEquals(ActConsultaPoliticasComBrindes.class.getName(), brindes.getComponent().getClassName());
        assertTrue(brindes.getBooleanExtra("BRINDE_3320", false));
        Robolectric.buildActivity(ActConsultaPoliticasComBrindes.class, brindes).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A gift policy in force is listed on the Brindes 3320 screen, also when its branch restrictions name no branch. */
    @Test
    public void brindeexComRestricaoDeFilialSemCodigoListado() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSBRINDEEX (CODBREX, DESCRICAO, DTINICIO, DTFIM, VENDAFV) VALUES (20, 'BRINDE TESTE', date('now', '-1 day'), date('now', '+1 day'), 'S')");
        BaseDeTeste.executar("INSERT INTO MXSBRINDEEXVALIDACOES (CODBREX, TIPO, CODIGO, CODAUXILIAR) VALUES (20, 'P', 10, 0)");
        BaseDeTeste.executar("INSERT INTO MXSBRINDEEXRESTRICOES (CODBREX, TIPO, VALIDACAO, CODIGO) VALUES (20, 'F', 'E', 0), (20, 'F', 'P', 0)");
        ActConsultaPoliticasComBrindes brindes = Robolectric.buildActivity(ActConsultaPoliticasComBrindes.class,
                new Intent().putExtra("BRINDE_3320", true)).setup().get();
        ActConsultaPedidoListagemTest.esperar(() -> brindes.listView.getAdapter() != null);
        assertNotNull(brindes.listView.getAdapter());
        assertEquals(1, brindes.listView.getAdapter().getCount());
    }

    @Test
    public void positivacaoListaOsProdutosDoPeriodo() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE) VALUES (5, 'MERCADO BOM')");
        BaseDeTeste.executar("INSERT INTO MXSFORNEC (CODFORNEC, FORNECEDOR) VALUES (3, 'TORREFACAO')");
        BaseDeTeste.executar("INSERT INTO MXSPRODUT (CODPROD, DESCRICAO, CODFORNEC) VALUES (10, 'CAFE TORRADO', 3)");
        BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDC (NUMPED, CODCLI, DATA) VALUES (77, 5, date('now', 'localtime'))");
        BaseDeTeste.executar("INSERT INTO MXSHISTORICOPEDI (NUMPED, CODPROD, QT) VALUES (77, 10, 4)");
        ActConsulta consulta = Robolectric.buildActivity(ActConsulta.class).setup().get();
        consulta.onPreferenceTreeClick(null, consulta.findPreference("positivacao_clientes"));
        ActPositivacaoClientesProdutos positivacao = Robolectric.buildActivity(ActPositivacaoClientesProdutos.class,
                shadowOf(consulta).getNextStartedActivity()).setup().get();
        positivacao.dataInicial = positivacao.dataFinal = org.joda.time.LocalDate.now();
        positivacao.btnConfirmar.performClick();
        for (int i = 0; i < 100 && positivacao.recyclerView.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AdapterPositivacao lista = (AdapterPositivacao) positivacao.recyclerView.getAdapter();
        assertEquals("CAFE TORRADO", lista.sections.get(0).people.get(0).getNome());
        assertEquals("5 - MERCADO BOM", lista.sections.get(0).subTitle);
        assertTrue(positivacao.periodoPesquisado.isShown());
        // A new pick of main suppliers replaces the earlier one, as the search screen returns the whole choice.
        positivacao.onActivityResult(201, android.app.Activity.RESULT_OK, escolha("12"));
        positivacao.onActivityResult(201, android.app.Activity.RESULT_OK, escolha("34"));
        assertEquals("34", positivacao.codigoFornecedorPrincipal);
        // Picking products afterwards leaves the main supplier as chosen.
        positivacao.onActivityResult(300, android.app.Activity.RESULT_OK, escolha("10"));
        assertEquals("34", positivacao.codigoFornecedorPrincipal);
    }

    @Test
    public void fornecedorJaEscolhidoSegueEscolhidoAoReverALista() {
        BaseDeTeste.executar("INSERT INTO MXSFORNEC (CODFORNEC, FORNECEDOR, REVENDA) VALUES (3, 'TORREFACAO', 'S')");
        ActSearchClientesFornecedorProdutos busca = Robolectric.buildActivity(ActSearchClientesFornecedorProdutos.class,
                new Intent().putExtra("TIPO_SQL", 2).putExtra("CODIGOSSEL", "3")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the search shows the whole list again, and its rows are bound anew.
        busca.adapter.setFilter(busca.list);
        shadowOf(Looper.getMainLooper()).idle();
        busca.fabOK.performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(busca).getResultCode());
        Intent resultado = shadowOf(busca).getResultIntent();
        assertEquals("3", resultado.<selratia.android.Entity.ResultCodigoNome>getParcelableArrayListExtra("resultlist").get(0).mCodigo);
    }

    static Intent escolha(String codigo) {
        selratia.android.Entity.ResultCodigoNome escolhido = new selratia.android.Entity.ResultCodigoNome();
        escolhido.mCodigo = codigo;
        escolhido.mNome = "FORNECEDOR " + codigo;
        return new Intent().putParcelableArrayListExtra("resultlist", new java.util.ArrayList<>(java.util.Arrays.asList(escolhido)));
    }

    @Test
    public void titulosEmAbertoSomamPorCliente() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE) VALUES (5, 'MERCADO BOM')");
        BaseDeTeste.executar("INSERT INTO MXSTITULOSABERTOS (CODCLI, DUPLIC, PREST, DTEMISSAO, DTVENC, VALOR, SALDO, VENCIDO, INADIMPLENCIA, STATUS, CODUSUR)"
                + " VALUES (5, 100, '1', '2026-11-01', '2026-11-30', 150, 150, 'S', 'N', 'A', ?)", BaseDeTeste.RCA);
        BaseDeTeste.executar("INSERT INTO MXSTITULOSABERTOS (CODCLI, DUPLIC, PREST, DTEMISSAO, DTVENC, VALOR, SALDO, VENCIDO, INADIMPLENCIA, STATUS, CODUSUR)"
                + " VALUES (5, 100, '2', '2026-11-01', '2026-12-30', 50, 50, 'N', 'N', 'A', ?)", BaseDeTeste.RCA);
        BaseDeTeste.executar("INSERT INTO MXSTITULOSABERTOS (CODCLI, DUPLIC, PREST, DTEMISSAO, DTVENC, DTPAG, VALOR, SALDO, VENCIDO, INADIMPLENCIA, STATUS, CODUSUR)"
                + " VALUES (5, 99, '1', '2026-10-01', '2026-10-30', '2026-10-30', 70, 0, 'N', 'N', 'P', ?)", BaseDeTeste.RCA);
        ActConsultaTitAbertos titulos = Robolectric.buildActivity(ActConsultaTitAbertos.class).setup().get();
        for (int i = 0; i < 100 && titulos.adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, titulos.adapter.getCount());
        assertEquals("2", ((TextView) titulos.findViewById(R.id.txtTituloAberto)).getText().toString());
        assertEquals(150.0, titulos.alTitulo.get(0).first.second[1], 0.001);
        assertEquals(200.0, titulos.alTitulo.get(0).first.second[0], 0.001);
    }

    @Test
    public void aniversariantesDeHojeListadosPorContato() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE) VALUES (5, 'MERCADO BOM')");
        BaseDeTeste.executar("INSERT INTO MXSCONTATO (CODCLI, NOMECONTATO, DTNASCIMENTO) VALUES (5, 'JOANA', strftime('1980-%m-%d', 'now', 'localtime'))");
        BaseDeTeste.executar("INSERT INTO MXSCONTATO (CODCLI, NOMECONTATO, DTNASCIMENTO) VALUES (5, 'PEDRO', strftime('1980-%m-%d', 'now', 'localtime', '+2 days'))");
        BaseDeTeste.executar("INSERT INTO MXSCLIENT (CODCLI, CLIENTE) VALUES (6, 'ARMAZEM')");
        BaseDeTeste.executar("INSERT INTO MXSCONTATO (CODCLI, NOMECONTATO, DTNASCIMENTO) VALUES (6, 'MARIA', strftime('1980-%m-%d', 'now', 'localtime', '+1 days'))");
        ActConsultaAniversarios aniversarios = Robolectric.buildActivity(ActConsultaAniversarios.class).setup().get();
        for (int i = 0; i < 100 && aniversarios.adapterAniversarios == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, aniversarios.adapterAniversarios.getCount());
        assertEquals("JOANA", aniversarios.adapterAniversarios.getItem(0).getContatos().get(0).getNome());
        // Over the whole year, ordered by contact name whichever client each contact belongs to.
        aniversarios.vDataIni = org.joda.time.LocalDate.now().withDayOfYear(1);
        aniversarios.vDataFim = aniversarios.vDataIni.plusYears(1).minusDays(1);
        aniversarios.AtualizarDados();
        ActConsultaPedidoListagemTest.esperar(() -> aniversarios.adapterAniversarios.getCount() == 3);
        assertEquals("MARIA", aniversarios.adapterAniversarios.getItem(1).getContatos().get(0).getNome());
        assertEquals("PEDRO", aniversarios.adapterAniversarios.getItem(2).getContatos().get(0).getNome());
    }

    @Test
    public void precoFixoListaSoAsPoliticasVigentes() throws Exception {
        BaseDeTeste.executar("INSERT INTO MXSPRODUT (CODPROD, DESCRICAO) VALUES (10, 'CAFE TORRADO')");
        BaseDeTeste.executar("INSERT INTO MXSPRECOPROM (CODPRECOPROM, CODPROD, PRECOFIXO, DTINICIOVIGENCIA, DTFIMVIGENCIA) VALUES (1, 10, 9.9, date('now', '-1 day'), date('now', '+1 day'))");
        BaseDeTeste.executar("INSERT INTO MXSPRECOPROM (CODPRECOPROM, CODPROD, PRECOFIXO, DTINICIOVIGENCIA, DTFIMVIGENCIA) VALUES (2, 10, 8.5, date('now', '-9 day'), date('now', '-2 day'))");
        ActConsulta consulta = Robolectric.buildActivity(ActConsulta.class).setup().get();
        consulta.onPreferenceTreeClick(null, consulta.findPreference("politicas_comerciais"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrecoFixo).performClick();
        ActConsultaPoliticasComPrecoFixo precos = Robolectric.buildActivity(ActConsultaPoliticasComPrecoFixo.class,
                shadowOf(consulta).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && precos.getListAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, precos.getListAdapter().getCount());
        assertEquals(9.9, ((PoliticaPrecoFixo) precos.getListAdapter().getItem(0)).getPrecoFixo(), 0.001);
        // The policy's branch, client and other extra rows show only once the row is opened.
        ActConsultaPedidoListagemTest.esperar(() -> precos.getListView().getChildCount() == 1);
        assertFalse(precos.getListView().getChildAt(0).findViewById(R.id.txtcodfilial).isShown());
    }
}
