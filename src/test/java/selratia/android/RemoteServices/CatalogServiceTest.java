package selratia.android.RemoteServices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import selratia.android.App;
import selratia.android.BaseDeTeste;
import selratia.remoteservices.Entity.Produto;
import selratia.remoteservices.Entity.ProdutoBLL;

/**
 * The app opens the installed catalogue app, which binds the exported services by their
 * action and calls their transactions with its own parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogServiceTest {

    /** Binds the service that answers acao in this package, as another app does. */
    @SuppressWarnings("unchecked")
    static IBinder vincular(String acao) throws Exception {
        Intent intent = new Intent(acao).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo servico = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertEquals(true, servico.serviceInfo.exported);
        Class<? extends Service> classe = (Class<? extends Service>) Class.forName(servico.serviceInfo.name);
        return Robolectric.buildService(classe, intent).create().get().onBind(intent);
    }

    /** Sends one transaction and hands back the reply, past its no-exception header. */
    static Parcel chamar(IBinder binder, int codigo, Escrita argumentos) throws Exception {
        Parcel dados = Parcel.obtain(), resposta = Parcel.obtain();
        dados.writeInterfaceToken(binder.getInterfaceDescriptor());
        argumentos.escrever(dados);
        binder.transact(codigo, dados, resposta, 0);
        resposta.setDataPosition(0);
        resposta.readException();
        return resposta;
    }

    interface Escrita {
        void escrever(Parcel dados);
    }

    @Test
    public void catalogoPesquisaProdutosLeMarcacoesCatalogosExcluidosEConfiguracoes() throws Exception {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("INSERT INTO MXSPRODUT (CODPROD, DESCRICAO, NOMEECOMMERCE) VALUES (10, 'ARROZ TIPO 1', NULL), (20, 'FEIJAO', 'FEIJAO ARROZ')");
        BaseDeTeste.executar("INSERT INTO MXSCATALOGOS_DETALHES (CATALOG_ID, DELETED) VALUES (3, 'S'), (4, 'N')");
        BaseDeTeste.executar("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES ('CATALOGO_TEMA', 'ESCURO')");
        IBinder catalogo = vincular("selratia.remoteservices.Entity.ICatalogService");
        assertEquals("selratia.remoteservices.Entity.ICatalogService", catalogo.getInterfaceDescriptor());

        assertArrayEquals(new String[]{"10", "20"}, chamar(catalogo, 2, d -> d.writeString("arroz")).createStringArray());
        assertArrayEquals(new String[]{"20"}, chamar(catalogo, 2, d -> d.writeString(" 20 ")).createStringArray());
        assertArrayEquals(new String[0], chamar(catalogo, 2, d -> d.writeString("30")).createStringArray());

        List<Produto> marcacoes = chamar(catalogo, 1, d -> d.writeLongArray(new long[]{20, 99})).createTypedArrayList(Produto.CREATOR);
        assertEquals(1, marcacoes.size());
        assertEquals("20", marcacoes.get(0).getCodigo());

        assertArrayEquals(new int[]{3}, chamar(catalogo, 8, d -> { }).createIntArray());
        assertEquals("ESCURO", chamar(catalogo, 6, d -> { d.writeString("CATALOGO_TEMA"); d.writeString("CLARO"); }).readString());
        assertEquals(1, chamar(catalogo, 3, d -> { d.writeString("OUTRA"); d.writeInt(1); }).readInt());
    }

    @Test
    public void catalogoInstaladoAbreSemPedidoSoParaVer() {
        BaseDeTeste.instalar();
        App.setPedido(null);
        ComponentName principal = new ComponentName("selratia.android.Catalog", "selratia.android.Catalog.Principal");
        IntentFilter filtro = new IntentFilter(Intent.ACTION_MAIN);
        filtro.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pacotes = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pacotes.addActivityIfNotPresent(principal);
        pacotes.addIntentFilterForActivity(principal, filtro);
        Activity tela = Robolectric.setupActivity(Activity.class);
        assertTrue(App.launchCatalogoEletronico(tela, false));
        Intent catalogo = shadowOf(tela).getNextStartedActivity();
        assertEquals(principal, catalogo.getComponent());
        assertTrue(catalogo.getBooleanExtra("START_SERVICES", false));
        assertEquals("", catalogo.getStringExtra("CODFILIALPEDIDO"));
        assertFalse(catalogo.hasExtra("ENCAMINHA_PEDIDO_DE_VENDAS"));
    }

    @Test
    public void semPedidoAbertoOPedidoRespondeVazioEDizOErro() throws Exception {
        BaseDeTeste.instalar();
        App.setPedido(null);
        IBinder pedido = vincular("selratia.remoteservices.Entity.IOrderService");
        assertEquals(Long.MIN_VALUE, chamar(pedido, 1, d -> { }).readLong());
        assertEquals(0, chamar(pedido, 4, d -> { d.writeStringArray(new String[]{"10"}); d.writeInt(0); }).createTypedArrayList(Produto.CREATOR).size());
        String[] erro = chamar(pedido, 9, d -> { }).createStringArray();
        assertEquals(String.valueOf(ProdutoBLL.TipoMensagemRetorno.Informativo.ordinal()), erro[1]);
    }
}
