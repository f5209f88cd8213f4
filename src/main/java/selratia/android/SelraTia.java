package selratia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;

/**
 * @category Activity Inicial
 * Inicializa a aplicação com uma tela de apresentação, e inicia verificações para 
 * ver se existem bancos gerados
 */
public class SelraTia extends Activity {
	/**
	 * Created with the activity on the main thread, so posted work runs on that thread's looper.
	 */
	Handler h = new Handler();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apresentacao);

        // Checks and navigation run off the UI thread after a 100 ms pause; every exit path picks
        // login or installation.
        new Thread() { // Thread para exibir a tela de splash
          public void run() {
                try {	
                	// Mostra a tela de splash por 100 milissegundos.
                	Thread.sleep(100); 
                } catch (InterruptedException e) {                	
                	// An interrupt only cuts the pause short; navigation still happens, and the
                	// return skips the final check.
                	if (Configuracoes.VerificaExistenciaConfiguracoesRegistro() && Configuracoes.VerificaExistenciaBancoDeDados())
            			ChamaAutenticacao();
            		else
            			ChamaConfiguracao();                	
                	return;
                } catch (Throwable t) {                	
                	// Any other failure still navigates before being rethrown.
                	if (Configuracoes.VerificaExistenciaConfiguracoesRegistro() && Configuracoes.VerificaExistenciaBancoDeDados())
            			ChamaAutenticacao();
            		else
            			ChamaConfiguracao();                	
                	throw t;
                }                
                if (Configuracoes.VerificaExistenciaConfiguracoesRegistro() && Configuracoes.VerificaExistenciaBancoDeDados())
        			ChamaAutenticacao();
        		else
        			ChamaConfiguracao();                	
            }
        }.start();
	}

	/**
	 * Chama tela de autenticação do usuário
	 */
	private void ChamaAutenticacao(){
		Autenticacao oAuth = new Autenticacao();		
		// The stored user is loaded before the login screen opens, and the manager is disposed
		// right after.
		App.setUsuario(oAuth.CarregarUsuario(false));
		oAuth.Dispose();
		
		Intent oFormLogin = new Intent(SelraTia.this, ActLogin.class);
		startActivity(oFormLogin);
		FecharActivitySplash();
	}
	
	/**
	 * Chama tela de configuração do sistema
	 */
	private void ChamaConfiguracao(){
		Intent oFormConfiguracao = new Intent(SelraTia.this, ActInstalacao.class);
	    // Extras that launched the splash are forwarded to the installation screen.
	    if (this.getIntent().getExtras() != null)
	    	oFormConfiguracao.putExtras(this.getIntent().getExtras());
		startActivity(oFormConfiguracao);
		FecharActivitySplash();
	}
	
	/**
	 * Fecha na UI Thread
	 */
	private void FecharActivitySplash(){
		// finish() is posted to the UI thread because this method is called from the splash
		// thread.
		h.post(new Runnable() {
			public void run() {
				finish();
			}
		});
	}
}
