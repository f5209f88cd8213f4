package selratia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Pracas;
import selratia.android.BaseDeTeste;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Praca;
import selratia.android.R;
import selratia.android.ServidorDeTeste;
import selratia.android.fragments.FragTabDadosCadastrais;

/**
 * A new client registered in the device's portfolio with its facade photo, its CNPJ checked
 * with the server first.
 * Retrofit delivers its answers on OkHttp's thread under Robolectric (on the main thread on a
 * device), so the server's "already registered" notice, a dialog, cannot be shown here.
 */
@RunWith(RobolectricTestRunner.class)
public class ActClientesCarteiraCadastroTest {

    static ActClientesCarteiraCadastro novoCliente(String clienteNoServidor, String cnpj) throws Exception {
        DadosClientes.instalar(ServidorDeTeste.rest((caminho, corpo) -> clienteNoServidor) - 1);
        DadosClientes.permitir(201, 2);
        ActClientesCarteira carteira = Robolectric.buildActivity(ActClientesCarteira.class).setup().get();
        shadowOf(carteira).clickMenuItem(R.id.miNovoCliente);
        Intent cadastro = shadowOf(carteira).getNextStartedActivity();
        assertEquals(ActClientesCarteiraCadastro.class.getName(), cadastro.getComponent().getClassName());
        ActClientesCarteiraCadastro tela = Robolectric.buildActivity(ActClientesCarteiraCadastro.class, cadastro).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FragTabDadosCadastrais dados = tela.fragmentDadosCadastrais;
        dados.txtCGCENT.setText(cnpj);
        dados.txtCGCENT.getOnFocusChangeListener().onFocusChange(dados.txtCGCENT, false);
        for (int i = 0; i < 100 && ServidorDeTeste.pedidosRest.isEmpty(); i++) Thread.sleep(100);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    /** The facade photo, taken by a camera app that writes where the app asked. */
    static void fotografarFachada(ActClientesCarteiraCadastro tela) throws Exception {
        ComponentName camera = new ComponentName("camera.teste", "camera.teste.Camera");
        shadowOf(tela.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter fotografar = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        fotografar.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(tela.getPackageManager()).addIntentFilterForActivity(camera, fotografar);
        FragTabDadosCadastrais dados = tela.fragmentDadosCadastrais;
        while (shadowOf(tela).getNextStartedActivityForResult() != null) ;
        tela.findViewById(R.id.image_button_selecionar_imagem).performClick();
        int fachada = dados.mMaterialDialogSelecionarTipoDocumento.getItems().indexOf("FOTO FACHADA");
        dados.mMaterialDialogSelecionarTipoDocumento.onItemSelected(dados.mMaterialDialogSelecionarTipoDocumento, new View(tela), fachada, "FOTO FACHADA", false);
        dados.mMaterialDialogAdicionarDocumento.onItemSelected(dados.mMaterialDialogAdicionarDocumento, new View(tela), 1, "Câmera", false);

        ShadowActivity.IntentForResult foto = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.intent.getAction());
        try (FileOutputStream arquivo = new FileOutputStream(new File(tela.getCacheDir(), "magicalcamera/photo.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, arquivo);
        }
        shadowOf(tela).receiveResult(foto.intent, Activity.RESULT_OK, null);
    }

    /** Opens the client's registration for editing from the client list, as the rep does. */
    private static ActClientesCarteiraCadastro editarDaLista(int codcli) throws Exception {
        DadosClientes.permitir(201, 3);
        ActClientes clientes = ActClientesTest.abrir();
        DadosClientes.opcao(clientes, codcli, ActClientes.OpcoesEnum.EDITAR_CLIENTE);
        DadosClientes.responder(DialogInterface.BUTTON_POSITIVE);
        ActClientesCarteiraCadastro tela = Robolectric.buildActivity(ActClientesCarteiraCadastro.class, shadowOf(clientes).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tela;
    }

    /** Saves the client as the menu does, once the user confirms. */
    static void salvar(ActClientesCarteiraCadastro tela) throws Exception {
        shadowOf(tela).clickMenuItem(R.id.menuSalvar);
        AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja salvar esse cliente?", shadowOf(confirmacao).getMessage().toString());
        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !"Cliente Salvo".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("Cliente salvo com sucesso!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void clienteNovoFicaNaFilaDeEnvio() throws Exception {
        ActClientesCarteiraCadastro tela = novoCliente("false", "11222333000181");
        assertEquals("/Integracao/VerifiqueClienteCadastradoPorCNPJ \"11.222.333/0001-81\"", ServidorDeTeste.pedidosRest.get(0));
        // The tab scrolls, so the photo button below the fields has room on the screen.
        assertTrue(tela.findViewById(R.id.image_button_selecionar_imagem).getHeight() > 0);
        tela.fragmentDadosCadastrais.txtCLIENTE.setText("MERCADO NOVO LTDA");
        tela.fragmentDadosCadastrais.txtFANTASIA.setText("MERCADO NOVO");
        fotografarFachada(tela);

        salvar(tela);
        assertEquals("MERCADO NOVO LTDA|0", BaseDeTeste.consultar("SELECT CLIENTE || '|' || STATUS FROM MXSCADCLIENTES WHERE CGCENT = '11.222.333/0001-81'"));
        Cliente salvo = new Clientes().CarregarClienteCadastro("11.222.333/0001-81", false);
        assertEquals("MERCADO NOVO", salvo.getFantasia());
        assertEquals(Integer.valueOf(BaseDeTeste.RCA), salvo.getCodigoRCA());
        assertTrue(new File(App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                "Maxima Sistemas/fachada/clientes/cliente/11222333000181/FOTO_FACHADA.jpg").isFile());

        // The saved client, tapped in the portfolio, opens for editing and saves again.
        ActClientesCarteira carteira = Robolectric.buildActivity(ActClientesCarteira.class).setup().get();
        for (int i = 0; i < 100 && carteira.listView.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View linha = carteira.listView.getAdapter().getView(0, null, carteira.listView);
        assertTrue(linha.performLongClick()); // the delete question consumes the press: no click opens the client
        linha.performClick();
        ActClientesCarteiraCadastro edicao = Robolectric.buildActivity(ActClientesCarteiraCadastro.class,
                shadowOf(carteira).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MERCADO NOVO LTDA", edicao.fragmentDadosCadastrais.txtCLIENTE.getText().toString());
        edicao.fragmentDadosCadastrais.txtFANTASIA.setText("MERCADO RENOVADO");
        salvar(edicao);
        assertEquals("MERCADO RENOVADO", new Clientes().CarregarClienteCadastro("11.222.333/0001-81", false).getFantasia());
    }

    @Test
    public void clienteBaixadoSemCoordenadasEditadoDaListaSalva() throws Exception {
        DadosClientes.instalar();
        DadosClientes.cliente(10, "MERCADO ALFA");
        BaseDeTeste.executar("UPDATE MXSCLIENT SET CGCENT = '11222333000181'");
        ActClientesCarteiraCadastro tela = editarDaLista(10);
        salvar(tela);
        assertEquals("MERCADO ALFA", BaseDeTeste.consultar("SELECT CLIENTE FROM MXSCADCLIENTES WHERE CGCENT = '11.222.333/0001-81'"));
    }

    @Test
    public void clienteBaixadoEditadoSalvaOQueFoiCarregado() throws Exception {
        DadosClientes.instalar();
        DadosClientes.cliente(10, "MERCADO ALFA");
        BaseDeTeste.executar("INSERT INTO MXSCIDADE (CODCIDADE, CODIBGE, NOMECIDADE, UF) VALUES (7, 5300108, 'BRASILIA', 'DF')");
        BaseDeTeste.executar("UPDATE MXSCLIENT SET CGCENT = '11222333000181', CODCOB = NULL, ESTCOM = 'DF', CODCIDADECOM = 7, PREDIOPROPRIO = 'S'");
        ActClientesCarteiraCadastro tela = editarDaLista(10);
        salvar(tela);

        Cliente salvo = new Clientes().CarregarClienteCadastro("11.222.333/0001-81", false);
        assertEquals(1, salvo.getPlanoPagamento().getCodigo());
        assertEquals("DF", salvo.getEnderecoComercial().getUf());
        assertEquals(Integer.valueOf(5300108), salvo.getEndereco().getPraca().getCodigoCidade());
        assertEquals(Boolean.TRUE, salvo.isPredioProprio());
    }

    @Test
    public void entregaCopiadaDoComercialSalvaACidadeMostrada() throws Exception {
        DadosClientes.instalar();
        DadosClientes.cliente(10, "MERCADO ALFA");
        BaseDeTeste.executar("INSERT INTO MXSCIDADE (CODCIDADE, CODIBGE, NOMECIDADE, UF) VALUES (7, 5300108, 'BRASILIA', 'DF'), (8, 5208707, 'GOIANIA', 'GO')");
        BaseDeTeste.executar("UPDATE MXSCLIENT SET CGCENT = '11222333000181', ESTCOM = 'DF', CODCIDADECOM = 7");
        ActClientesCarteiraCadastro tela = editarDaLista(10);
        Pracas pracas = new Pracas();
        Praca goiania = pracas.ListarPracasIBGE(null, 5208707, false).get(0);
        pracas.Dispose();
        tela.fragmentEnderecoComercial.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("PracaSelecionada", goiania));
        tela.fragmentEnderecoEntrega.btnCopiarEnderecoComercial.performClick();
        assertEquals("GOIANIA", tela.fragmentEnderecoEntrega.txtPRACAIBGE.getText().toString());
        salvar(tela);

        Cliente salvo = new Clientes().CarregarClienteCadastro("11.222.333/0001-81", false);
        assertEquals(Integer.valueOf(5208707), salvo.getEndereco().getPraca().getCodigoCidade());
    }

    @Test
    public void cnpjInvalidoNaoSalva() throws Exception {
        ActClientesCarteiraCadastro tela = novoCliente("false", "11222333000182");
        tela.fragmentDadosCadastrais.txtCLIENTE.setText("MERCADO NOVO LTDA");

        shadowOf(tela).clickMenuItem(R.id.menuSalvar);

        TextView mensagem = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("CNPJ/CPF inválido", mensagem.getText().toString());
        assertEquals("0", BaseDeTeste.consultar("SELECT COUNT(*) FROM MXSCADCLIENTES"));
    }
}
