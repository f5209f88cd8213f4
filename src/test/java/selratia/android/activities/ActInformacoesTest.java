package selratia.android.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selratia.android.BaseDeTeste;
import selratia.android.R;

/**
 * The information screen shows the rep, the company and the last sync of the installed
 * licence.
 */
@RunWith(RobolectricTestRunner.class)
public class ActInformacoesTest {

    @Test
    public void mostraORepAEmpresaEAUltimaAtualizacao() {
        BaseDeTeste.instalar();
        BaseDeTeste.executar("UPDATE MXSCONFIGMOBILE SET ATUALIZID = ?", 345);
        ActInformacoes tela = Robolectric.buildActivity(ActInformacoes.class).setup().get();
        assertEquals("USUARIO TESTE", texto(tela, R.id.txtNome));
        assertEquals(String.valueOf(BaseDeTeste.USUARIO), texto(tela, R.id.txtId));
        assertEquals(String.valueOf(BaseDeTeste.RCA), texto(tela, R.id.txtRca));
        assertEquals("EMPRESA TESTE", texto(tela, R.id.txtNomeEmpresa));
        assertEquals("345", texto(tela, R.id.txtUltimoAtualizID));
    }

    static String texto(ActInformacoes tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
