/*
 * Runs the device setup screen, where the user enters the server addresses and a four-part install
 * key, either by hand or from a VIEW link. On confirmation it does one of two things. It can
 * rewrite the current license and restart through the splash screen. Or it can create a new
 * license, switch to that license's database and start a SocketEngineDirect sync, whose progress
 * events feed a static progress dialog and whose finish event shows the restructuring dialog or an
 * error. State shared across activity recreation lives in static fields: the engine, the progress
 * dialog, isActivityActive and currentInstance. A menu path copies or picks a zip backup and hands
 * it to ImportarBaseAsync.
 */
package selratia.android.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import norvavan.android.Data.DataManager;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Autenticacao;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.Events.ProgressUpdateFinish;
import selratia.android.Events.ProgressUpdateFinishListener;
import selratia.android.Events.ProgressUpdateMessage;
import selratia.android.Events.ProgressUpdateMessageListener;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentListener;
import selratia.android.Noov.AlarmReceiverEscolhaCerta;
import selratia.android.R;
import selratia.android.Sync.SocketEngineDirect;
import selratia.android.dialogs.DialogCadastroConexao;
import selratia.android.dialogs.DialogReestruturacaoDoBancoDeDados;
import selratia.android.utilities.EffectsManager;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.RijndaelCrypt;
import selratia.android.utilities.UtilFuncoes;

/**
 * Handles its own buttons and receives callbacks from the connection dialog, the restructuring
 * dialog and the database importer through the implemented interfaces.
 */
public class ActInstalacao 
	extends MasterActivity
	implements 
		View.OnClickListener, 
		DialogCadastroConexao.OnButtonClickListener,
		DialogReestruturacaoDoBancoDeDados.DialogReestruturacaoDismiss,
		ImportarBaseAsync.InterfaceImportarBaseAsync
{
    public ImageButton btnOk;
    public ImageButton btnCancelar;
	public EditText txtIdentificacaoServidor;
	public ListView listViewConexoes;
	public TableLayout tabLayoutDadosServidor;
    public TextView txtMensagemViaLink;
	
	/**
	 * Static, and also handed to the next instance through onRetainCustomNonConfigurationInstance,
	 * so a sync that is still running survives a rotation; FinalizarConexaoAtualizacao sets it
	 * back to null when the sync ends.
	 */
	public static SocketEngineDirect oSocketEngineDirect;
	/**
	 * Static so the engine callbacks can reach it through the class; AtualizarMsg and
	 * AtualizarPercent check for null because onDestroy and the end of the sync dismiss it and set
	 * it to null.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Backing list of adapterConexoes: the row buttons and onButtonClick change this list in
	 * place, and the adapter is rebuilt whenever the field is pointed at a new list.
	 */
	public ArrayList<ServerAddress> listaConexoes;
	public AdapterConexoes adapterConexoes;
	
	public EditText txtChave1;
	public EditText txtChave2;
	public EditText txtChave3;
	public EditText txtChave4;
	
	/**
	 * Taken from the "codigoChaveInstalacao" extra; any value above zero selects an existing
	 * license to edit, and 0 means none was given.
	 */
	public int codigoChaveInstalacao;
	public boolean novaConfiguracao;
	public DeviceConfig deviceConfig;
	public LicenseConfig licenca;
	
	public String DESCRICAO_CONEXAO = "Conexão Servidor";
	public boolean UTILIZALINKACESSORCA = false;
	/**
	 * Computed once in onCreate; when true, btnOk edits the current license instead of creating a
	 * new one.
	 */
	public boolean SOLICITAR_ALTERACAO_DE_DADOS = false;
	public boolean EXISTE_BANCO = false;
	/**
	 * Set only by verificarAberturaPorURL when the intent path matches the configuration link.
	 */
	public boolean ABRIU_VIA_LINK_URL = false;
	
	/**
	 * Boxed flag switched in onResume and onPause; the completion code reads it to choose between
	 * showing a dialog and posting a notification or restarting directly.
	 */
	public static Boolean isActivityActive;
	/**
	 * Lets the engine's finish listener reach whichever instance is alive when the sync ends, not
	 * the one that started it.
	 */
	public static ActInstalacao currentInstance;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.instalacao);
		// Assigned before anything else so a finish event that arrives during creation already
		// targets this instance.
		currentInstance = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actBar = this.getSupportActionBar();
        actBar.setDisplayShowTitleEnabled(false);

        // Read before the link check, because the form layout chosen at the end of onCreate
        // depends on both values.
        this.EXISTE_BANCO = App.isBanco();
		
		// recupera a instância SocketEngineDirect caso já tenha sido iniciada
		oSocketEngineDirect = (SocketEngineDirect) getLastCustomNonConfigurationInstance();
		
		// caso uma instância para a conexão esteja ativa
		if (oSocketEngineDirect != null) {
		
			// se a conexão ainda não foi finalizada
			if (!oSocketEngineDirect.isConnectionFinished()) {
				
				// Exibe o progress para acompanhar as mensagens.
				progressDialog = new ProgressDialog(this);
				// A new dialog is built because the previous instance's dialog was dismissed and
				// cleared in its onDestroy; the retained engine keeps updating this one through
				// the static field.
				ShowProgressDialog();
			
			}

		}
		
		// Obtem os parâmetros passados para a Activity
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			
			// The key is spelled the same way as the extra put on the failure notification's
			// intent.
			if (extras.containsKey("NotficationSyncError")){
				ShowErrorAlertDialog(extras.getString("NotficationSyncError"));
			}
			
			// A missing key gives 0 and false, the values for a plain new setup.
			codigoChaveInstalacao = extras.getInt("codigoChaveInstalacao", 0);
			novaConfiguracao = extras.getBoolean("NOVA_CONFIGURACAO", false);
			
		}
		
		btnOk = findViewById(R.id.btnOk);
		btnCancelar = findViewById(R.id.btnCancelar);
		txtIdentificacaoServidor = findViewById(R.id.txtIdentificacaoServidor);
		listViewConexoes = findViewById(R.id.listViewConexoes);
		tabLayoutDadosServidor = findViewById(R.id.tabLayoutDadosServidor);
        txtMensagemViaLink = findViewById(R.id.txt_message_acesso_url);

		txtChave1 = findViewById(R.id.txtChave1);
		txtChave2 = findViewById(R.id.txtChave2);
		txtChave3 = findViewById(R.id.txtChave3);
		txtChave4 = findViewById(R.id.txtChave4);

        UTILIZALINKACESSORCA = Configuracoes.isUtilizaLinkAcessoRCA(this);
		// May be null when no configuration has been stored; only the branch without an install
		// key code replaces it with an empty DeviceConfig.
		deviceConfig = Configuracoes.ObterConfiguracoesRegistro();

		/*
		 * Obtém a licença a ser exibida: a da chave de instalação informada
		 * ou, na ausência dela, a licença atual do dispositivo.
		 */
        LicenseConfig licencaAtual = null;
		if (codigoChaveInstalacao > 0) {
			
			licencaAtual = deviceConfig.getLicencaPorId(codigoChaveInstalacao);
			this.licenca = licencaAtual;

		} else {
			
			if (deviceConfig == null) {
				
				deviceConfig = new DeviceConfig();
				
			} else {
				licencaAtual = deviceConfig.getLicenca();
				licenca = licencaAtual;
			}
			
		}

		/*
		 * Os dados da licença existente só são exibidos quando não se trata de uma nova configuração.
		 */
		if (licencaAtual != null && !novaConfiguracao ) {
            // A null in any of the license's server list, identification or key makes the catch
            // fall back to a single blank row.
            try {
                listaConexoes = licenca.getServerAddresses();
                txtIdentificacaoServidor.setText(licenca.getIdentificacao());
                // The stored key is split on dashes, so "AB12-CD34-EF56-GH78" gives the four
                // groups shown in the four fields.
                String[] chaves = licenca.getDeviceInstallKey().split("\\-");
                txtChave1.setText(chaves[0]);
                txtChave2.setText(chaves[1]);
                txtChave3.setText(chaves[2]);
                txtChave4.setText(chaves[3]);
            }catch (NullPointerException e){
                // The blank row uses port 0 so the list shows one editable row, and
                // servidoresValidos rejects it until it is filled in.
                listaConexoes = new ArrayList<ServerAddress>();
                listaConexoes.add(new ServerAddress("", 0));
            }
		} else {
			listaConexoes = new ArrayList<ServerAddress>();
			listaConexoes.add(new ServerAddress("", 0));
		}

		// The adapter wraps the same list object, so later edits to listaConexoes show after
		// notifyDataSetChanged.
		adapterConexoes = new AdapterConexoes(this, listaConexoes);
		listViewConexoes.setAdapter(adapterConexoes);
        
        // event listeners
		btnOk.setOnClickListener(this);
		btnCancelar.setOnClickListener(this);
		
		// Avança para o próximo campo ao completar cada parte da chave
		txtChave1.addTextChangedListener(alterarEntreCampos(txtChave1, txtChave2, false));
		txtChave2.addTextChangedListener(alterarEntreCampos(txtChave2, txtChave3, false));
		txtChave3.addTextChangedListener(alterarEntreCampos(txtChave3, txtChave4, false));
		// The last field passes itself as the next field, because with true it hides the keyboard
		// instead of moving focus.
		txtChave4.addTextChangedListener(alterarEntreCampos(txtChave4, txtChave4, true));

        // Must run after the fields and list are bound, since it writes into them, and before the
        // flags below are combined, since it sets ABRIU_VIA_LINK_URL.
        verificarAberturaPorURL();
        // True only when link mode is on, a database already exists and the screen came from a
        // link; btnOk then edits instead of creating.
        this.SOLICITAR_ALTERACAO_DE_DADOS = (this.UTILIZALINKACESSORCA && this.EXISTE_BANCO && this.ABRIU_VIA_LINK_URL);

        // Traced through the branches, the server table is hidden when the screen came from a
        // link, or when no database exists and link mode is on; in every other case it is shown.
        if (!this.EXISTE_BANCO){
            if (this.ABRIU_VIA_LINK_URL || this.UTILIZALINKACESSORCA){
                if (!this.UTILIZALINKACESSORCA){
                    exibirCamposServidor(!this.ABRIU_VIA_LINK_URL);
                }else{
                    exibirCamposServidor(!this.UTILIZALINKACESSORCA);
                }
            }else{
                exibirCamposServidor(!this.ABRIU_VIA_LINK_URL);
            }
        }else{
            exibirCamposServidor(!this.ABRIU_VIA_LINK_URL);
        }

        // Storage access is requested here because the backup import reads from and writes to
        // external storage.
        App.verifyStoragePermissions(this);
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden table takes no space in the layout.
	 */
	public final void exibirCamposServidor(boolean value){
        int typeDataVisibility = ((value) ? TableLayout.VISIBLE : TableLayout.GONE);
        tabLayoutDadosServidor.setVisibility(typeDataVisibility);
    }

	/**
	 * Handles a VIEW intent whose path has the form "/pv/configsrv/<encrypted
	 * servers>CHAVE=<key>"; any other VIEW intent closes the screen, and intents with another
	 * action are left alone.
	 */
	public final void verificarAberturaPorURL(){
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_VIEW)) {
				Uri data = intent.getData();
				if (data != null && data.getPath().startsWith("/pv/configsrv/")){
					ABRIU_VIA_LINK_URL = true;
					// Offset 14 is the length of "/pv/configsrv/", so the remainder starts at the
					// encrypted part.
					String valueURL = data.getPath().substring(14);
					String[] splitUrl = valueURL.split("CHAVE=");
					// This local list shadows the field; it replaces the list shown on screen only
					// when it is non-empty, so otherwise the default blank row stays.
					ArrayList<ServerAddress> listaConexoes = descriptografarDadosConexa(splitUrl[0]);
					// The key part exists only when the text after the prefix contains "CHAVE="
					// exactly once.
					if (splitUrl.length == 2)
						preencherChave(splitUrl[1]);

					if (listaConexoes != null && listaConexoes.size() > 0){
						preencherServidoresEncontrados(listaConexoes);
					}
				}else{
					finish();
				}
			}
		}
	}

	/**
	 * Fills the four key fields from a dashed key; a key with fewer than four groups, such as
	 * "AB12-CD34", fills the first two fields and the exception is swallowed when the third index
	 * is read.
	 */
	public final void preencherChave(String value){
		try{
			String[] chave = value.split("-");
			txtChave1.setText(chave[0]);
			txtChave2.setText(chave[1]);
			txtChave3.setText(chave[2]);
			txtChave4.setText(chave[3]);
		}catch (Exception ignored){

		}
	}

	/**
	 * Builds a new adapter, since the existing one still wraps the previous list object.
	 */
	public final void preencherServidoresEncontrados(ArrayList<ServerAddress> listaConexoes) {
		this.listaConexoes = listaConexoes;
		adapterConexoes = new AdapterConexoes(ActInstalacao.this, this.listaConexoes);
		listViewConexoes.setAdapter(adapterConexoes);
	}

	/**
	 * Decrypts the link payload, expected as entries like "host:port" joined by '|', into
	 * ServerAddress items, and reports the outcome in the link message view, which is made visible
	 * in every case. If an entry has no ':' part, the exception sets the error text, but the
	 * entries added before it are still returned.
	 */
	public final ArrayList<ServerAddress> descriptografarDadosConexa(String url){
		ArrayList<ServerAddress> listaConexoesEncontradas = new ArrayList<>();
		txtMensagemViaLink.setVisibility(View.VISIBLE);
		try {
			RijndaelCrypt cryptor = new RijndaelCrypt("<RIJNDAEL_KEY>");
			String result = cryptor.decrypt(url);
			// The bar is written as a character class because a bare '|' is regex alternation.
			String[] conexoes = result.split("[|]");

			for (String s : conexoes) {

				String servidor	= s.split(":")[0];
				int    porta	= UtilFuncoes.toInt(s.split(":")[1]);

				listaConexoesEncontradas.add(new ServerAddress(servidor, porta));
			}

			if (listaConexoesEncontradas.size()>0){
				txtMensagemViaLink.setText("Dados recebidos com sucesso".toUpperCase());
			}else{
				txtMensagemViaLink.setText("Nenhum dado de servidor lido".toUpperCase());
			}
		} catch ( Exception e) {
			txtMensagemViaLink.setText("Não foi possível identificar os dados de servidor e porta. Verifique a URL recebida".toUpperCase());
		}
		return listaConexoesEncontradas;
	}

	/**
	 * Builds a TextWatcher bound to one key field; the local class keeps the current field, the
	 * next field and the flag that says to hide the keyboard instead of moving focus.
	 */
	public final TextWatcher alterarEntreCampos(EditText origem, EditText prox, final boolean ocultaTeclado) {
		class Aux implements TextWatcher {
			
			private EditText campoAtual;
			private EditText proximoCampo;
			private boolean ocultarTecladoAoFinalizar;
			
			Aux(EditText campoAtual, EditText proximoCampo, boolean ocultaTeclado) {
				super();
				this.campoAtual = campoAtual;
				this.proximoCampo = proximoCampo;
				this.ocultarTecladoAoFinalizar = ocultaTeclado;
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Fires only when the length is exactly 4, so deleting back to four characters
				// fires it again, and a fifth character does not.
				if (campoAtual.getText().toString().length() == 4) {
					if (ocultarTecladoAoFinalizar)
						App.HideSoftKeyboard(campoAtual);
					else
						proximoCampo.requestFocus();
				}
			}
		}
		
		return new Aux(origem, prox, ocultaTeclado);
	}

	@Override
	public void onDestroy() {

		// The static dialog is cleared so progress callbacks from a still-running engine skip it
		// instead of touching a window from a destroyed activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The engine returned here is what getLastCustomNonConfigurationInstance gives back in the
		// next onCreate.
		return oSocketEngineDirect;
	}

	@Override 
	public void onPause() {
		// While paused, the completion path posts a notification or restarts directly instead of
		// showing dialogs.
		ActInstalacao.isActivityActive = false;
		super.onPause();
	}
	
	@Override 
	public void onResume() {
		ActInstalacao.isActivityActive = true;
		super.onResume();
	}	
	
	public final void btnCancelar_onClick(View v) {
		fecharSistema();
	}

	/**
	 * Validates the form, then either edits the current license in place and restarts, or creates
	 * a new license and starts the first sync.
	 */
	public final void btnOk_onClick(View v) {
		
		// obtém a referência para os campos exibidos em tela
		txtChave1 = findViewById(R.id.txtChave1);
		txtChave2 = findViewById(R.id.txtChave2);
		txtChave3 = findViewById(R.id.txtChave3);
		txtChave4 = findViewById(R.id.txtChave4);

		// The form is rejected if any server row is blank or has port 0, any key field is empty,
		// or the fields hold fewer than 16 characters in total, which is four groups of four.
		if (!this.servidoresValidos() ||
				!UtilFuncoes.camposPreenchidos(true, txtChave1, txtChave2, txtChave3, txtChave4) ||
				(UtilFuncoes.tamanhoTotalCampos(true, txtChave1, txtChave2, txtChave3, txtChave4) < 16)) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setIconAttribute(android.R.attr.alertDialogIcon);
			alert.setTitle(getString(R.string.atencao));
			alert.setMessage("Preencha todas as informações antes de continuar.");
			alert.setNeutralButton("OK", null);
			alert.create().show();
			
		} else if (codigoChaveInstalacao > 0 || this.SOLICITAR_ALTERACAO_DE_DADOS) {
			// nesse caso as configurações são trocadas
			licenca.setServerAddresses(listaConexoes);
			// The key is stored uppercased and dash-joined, so "ab12", "cd34", "ef56", "gh78"
			// become "AB12-CD34-EF56-GH78".
			licenca.setDeviceInstallKey(String.format("%s-%s-%s-%s", 
						txtChave1.getText().toString().toUpperCase(), 
						txtChave2.getText().toString().toUpperCase(), 
						txtChave3.getText().toString().toUpperCase(), 
						txtChave4.getText().toString().toUpperCase()));
			
	        // In link mode, on a link-opened screen, the fixed description is used; otherwise the
	        // typed text is used, and an empty text keeps the license's current identification.
	        String identificacao = (UTILIZALINKACESSORCA && this.ABRIU_VIA_LINK_URL) ? this.DESCRICAO_CONEXAO : txtIdentificacaoServidor.getText().toString();
			
	        if (identificacao != null && !identificacao.equals("")) {
        	    licenca.setIdentificacao(identificacao);
	        }
	        
			// The edited license is saved as the current one before the server keys in the
			// settings engine are reset.
			Configuracoes.trocarConfiguracaoAtual(licenca, deviceConfig);
			
			/*
			 * limpa as configurações de servidor gravadas na base
			 */
			Configuracoes.AbrirMotorConfiguracoes();
			// Each DefinirConfiguracao call sits between AbrirMotorConfiguracoes and
			// FecharMotorConfiguracoes, which open and close the settings engine around the
			// writes.
			Configuracoes.DefinirConfiguracao("SERVER1_ADRESS",	"",	DataParameter.DataType.STRING);
			Configuracoes.DefinirConfiguracao("SERVER2_ADRESS",	"",	DataParameter.DataType.STRING);
			Configuracoes.DefinirConfiguracao("SERVER1_PORT",	0,	DataParameter.DataType.NUMBER);
			Configuracoes.DefinirConfiguracao("SERVER2_PORT",	0,	DataParameter.DataType.NUMBER);
			Configuracoes.FecharMotorConfiguracoes();
			
			// Finishing first and then starting the splash screen replaces this screen;
			// startActivity still works while the activity is finishing.
			ActInstalacao.this.finish();
			
	        /*
	         *  reabre o sistema quando aberto via link ou quando o app não estava aberto
	         */
			if (this.ABRIU_VIA_LINK_URL || !App.APP_ABERTO)
				startActivity(new Intent(ActInstalacao.this, ActSplashScreen.class));
			
		} else {
			
			// remove as licenças cujo banco de dados não existe
			Iterator<LicenseConfig> iterator = deviceConfig.getLicenses().iterator();
			while (iterator.hasNext()) {
				if (!Configuracoes.VerificaExistenciaBancoDeDados(iterator.next().getNomeDb())) {
					iterator.remove();
				}
			}
			
			// Formata a chave e verifica se ela já é usada por outra licença
			final String chaveFormatada = String.format("%s-%s-%s-%s", 
					txtChave1.getText().toString().toUpperCase(), 
					txtChave2.getText().toString().toUpperCase(), 
					txtChave3.getText().toString().toUpperCase(), 
					txtChave4.getText().toString().toUpperCase());
			
			// Compares the new key against every remaining license except the one loaded on this
			// screen, so re-entering its own key is not a conflict.
			for (LicenseConfig lic : deviceConfig.getLicenses()) {
				
				if (lic.equals(licenca))
					continue;
				
				if (lic.getDeviceInstallKey().equals(chaveFormatada)) {
					
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setIconAttribute(android.R.attr.alertDialogIcon);
					alert.setTitle(getString(R.string.atencao));
					alert.setMessage("Esta chave já existe em uma das configurações do dispositivo. Por favor utilize outra chave.");
					alert.setNeutralButton("OK", null);
					alert.create().show();
					
					return;
					
				}
				
			}

			// Shown before the engine starts so that the first progress messages already have a
			// dialog to update.
			progressDialog = new ProgressDialog(this);
			ShowProgressDialog();
				
			// A fresh license marked for its first connection; it replaces the field, so the
			// finish listener saves this object.
			licenca = new LicenseConfig();
			licenca.setServerAddresses(listaConexoes);

			licenca.setDeviceInstallKey(chaveFormatada);
			licenca.setDeviceFirstConnection(true);
			// In link mode the fixed description always names the connection, whatever the user
			// typed.
			licenca.setIdentificacao(
					(UTILIZALINKACESSORCA) ?
							this.DESCRICAO_CONEXAO :
							txtIdentificacaoServidor.getText().toString());
		
			// Added before StartCommunication, which receives deviceConfig with the new license
			// already in it.
			deviceConfig.adicionarLicenca(licenca);

			// realiza a troca para banco de dados correto
			DataManager.changeDatabase(licenca.getNomeDb());

			// configura os eventos para implementar o comportamento de progress
			oSocketEngineDirect = new SocketEngineDirect();
			// The engine's events may arrive off the UI thread, so AtualizarMsg and
			// AtualizarPercent post their work to it.
			oSocketEngineDirect.addProgressUpdateMessageListener(new ProgressUpdateMessageListener() {

				@Override
				public void ProgressUpdateMessageOccurred(ProgressUpdateMessage evt) {
					Log.v("PESALES_COMM", evt.getArgs().getMessage());
					ActInstalacao.this.AtualizarMsg(evt.getArgs().getMessage());
				}
			});

			oSocketEngineDirect.addProgressUpdatePercentListener(new ProgressUpdatePercentListener() {

				@Override
				public void ProgressUpdatePercentOccurred(ProgressUpdatePercent evt) {
					Log.v("PESALES_COMM", Integer.toString(evt.getArgs().getPercent()));
					ActInstalacao.this.AtualizarPercent(evt.getArgs().getPercent());
				}
			});

			oSocketEngineDirect.addProgressUpdateFinishListener(new ProgressUpdateFinishListener() {

				@Override
				public void ProgressUpdateFinishOccurred(ProgressUpdateFinish evt) {
					Log.v("PESALES_COMM", String.format("Termino de comunicacao. Retorno: %s, Mensagem: %s", evt.getArgs().getResult(), evt.getArgs().getMessage()));
					
					// Only a successful sync makes the new license the saved current
					// configuration.
					if (evt.getArgs().getResult())
						Configuracoes.trocarConfiguracaoAtual(licenca, deviceConfig);
					
					if (oSocketEngineDirect != null)
						oSocketEngineDirect.Dispose();

					// Routed through currentInstance so a recreated activity, not the one that
					// started the sync, handles the result.
					ActInstalacao.currentInstance.FinalizarConexaoAtualizacao(evt.getArgs().getResult(), evt);
				}
			});

			// inicia a comunicação
			oSocketEngineDirect.StartCommunication(deviceConfig);
		}
	}
	
	/**
	 * Returns false for an empty list or for any row with an empty address or port 0, so the
	 * default blank row always fails.
	 */
	public final boolean servidoresValidos() {
		
		if (listaConexoes.size() == 0)
			return false;
		
		for (ServerAddress sa : listaConexoes)
			if (Primitives.IsNullOrEmpty(sa.getAddress()) || sa.getPort() == 0)
				return false;
	
		return true;
	}
	
	/**
	 * Expects progressDialog to be assigned first; the horizontal style uses the default maximum
	 * of 100, which matches the percentages passed to AtualizarPercent.
	 */
	public final void ShowProgressDialog() {
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("Instalação");
	    progressDialog.setCancelable(false);        
		progressDialog.setMessage("Aguarde...");
		progressDialog.setIcon(ContextCompat.getDrawable(App.getAppContext(), R.drawable.ic_circulo_info));
		progressDialog.show();
		
	}

	/**
	 * Clears the static engine so onRetainCustomNonConfigurationInstance returns null and a later
	 * onCreate does not reopen the progress dialog, then handles the outcome on the UI thread.
	 */
	public void FinalizarConexaoAtualizacao(final Boolean pResult, final ProgressUpdateFinish evt) {
		
		// finaliza instância da comunicação
		if (oSocketEngineDirect != null)
			oSocketEngineDirect.Dispose();
		
		oSocketEngineDirect = null;
		
		runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				
				if (pResult) {

					LoadReestruturacaoActivity();
				
				} else {
				
					StringBuilder msg = new StringBuilder();
	
					msg.append("Ocorreu algum problema durante o processo de sincronização.");
					
					if (evt.getArgs().getMessage() != null) {			
						msg.append("\n\n");
						msg.append(evt.getArgs().getMessage());
					} else {
						msg.append("\n\n");
						msg.append("Tente novamente dentro de alguns instantes.");
					}
					
					// A visible screen gets an error dialog; a paused one is finished and replaced
					// by a notification whose tap opens the splash screen with the message as an
					// extra.
					if (ActInstalacao.isActivityActive) {
						ActInstalacao.this.ShowErrorAlertDialog(msg.toString());		
					} else {
						
						// Finaliza a Activity Atual
						ActInstalacao.this.finish();
		
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						
						// cria o evento de clique para a notificação.
						Intent notificationIntent = new Intent(ActInstalacao.this, ActSplashScreen.class);
						notificationIntent.putExtra("NotficationSyncError", msg.toString());
						notificationIntent.setAction(Intent.ACTION_MAIN);
						notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						PendingIntent intent;
						// From Android 12 a PendingIntent must declare its mutability, so the
						// mutable flag is added there.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
							intent = PendingIntent.getActivity(ActInstalacao.this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
						}else{
							intent = PendingIntent.getActivity(ActInstalacao.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						}
		
						String canalId = "sincronizacao";
						// Notification channels exist only from Android 8; creating a channel
						// again with the same id is allowed.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							notificationManager.createNotificationChannel(new NotificationChannel(canalId, "Sincronização", NotificationManager.IMPORTANCE_DEFAULT));
						}
						// A fixed id of 0 makes each new failure replace the previous notification
						// instead of stacking.
						notificationManager.notify(
								0,
								new NotificationCompat.Builder(ActInstalacao.this, canalId)
										.setSmallIcon(R.drawable.ic_stat_maxima)
										.setContentTitle("Portal Executivo Sales")
										.setContentText(msg.toString())
										.setAutoCancel(true)
										.setContentIntent(intent).build());
						
					}					
				
				}

				// fecha tela de carregando
				if (progressDialog != null) {
					// Dismissed after either outcome, and cleared so later AtualizarMsg calls skip
					// it.
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});				
	}

	/**
	 * Saves the version name, then reopens the splash screen with CLEAR_TOP and closes this
	 * screen.
	 */
	public final void inicializarSistema() {
		
		// Grava a versão do sistema no app.
		GravarNomeVersao();
        
		// reinicia o sistema pela tela de abertura
		Intent i = new Intent(ActInstalacao.this, ActSplashScreen.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	
		// encerra instância
		ActInstalacao.this.finish();
		
	}

	public final void ShowErrorAlertDialog(String pMessage) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setIconAttribute(android.R.attr.alertDialogIcon);
		alert.setTitle("Erro");
		alert.setMessage(pMessage);
		alert.setNeutralButton("OK", null);
		alert.create().show();
	}	
	
	/**
	 * Loads the user first, then asks about restructuring only while the screen is visible; the
	 * dialog's dismissal comes back through callbackDialogReestruturacao, which restarts the
	 * system.
	 */
	public final void LoadReestruturacaoActivity(){
		// Carrega usuario		
		Autenticacao authBll = new Autenticacao();
		App.setUsuario(authBll.CarregarUsuario(true));
		authBll.Dispose();
		
    	// exibe o diálogo de reestruturação se a tela estiver ativa; caso contrário inicia o sistema
		if (ActInstalacao.isActivityActive) {
			DialogReestruturacaoDoBancoDeDados dialogReestruturacao = new DialogReestruturacaoDoBancoDeDados();
			dialogReestruturacao.show(getSupportFragmentManager(), "REESTRUTURACAO_BANCO");
		} else {
			inicializarSistema();
		}
	}
	
	public final void GravarNomeVersao() {
		// The component is used only for its package name; a missing package leaves the stored
		// version name unchanged.
		ComponentName comp = new ComponentName(this, "selratia.android");
		try	{
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			
			// Salva o nome da versão atual do app
			SharedPreferences.Editor editor = getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).edit();
			editor.putString("NomeVersao", pinfo.versionName);
			// commit writes synchronously, so the version is stored before the splash screen
			// starts.
			editor.commit();
		} catch(PackageManager.NameNotFoundException e){}		
	}
	
	public void AtualizarMsg(final String pMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ActInstalacao.progressDialog != null)
					ActInstalacao.progressDialog.setMessage(pMsg);
			}
		});
	}

	public void AtualizarPercent(final int pPercent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ActInstalacao.progressDialog != null)
					ActInstalacao.progressDialog.setProgress(pPercent);
			}
		});
	}	

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, and the view reference decides which handler runs.
		if (v == btnOk)
			btnOk_onClick(v);
		else if (v == btnCancelar)
			btnCancelar_onClick(v);
	}	

	/**
	 * Pergunta se o usuário deseja cancelar a configuração e sair do sistema
	 * */
	public final void fecharSistema() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActInstalacao.this);

		builder.setMessage("Deseja cancelar a configuração inicial desse dispositivo e sair do sistema?");
		builder.setCancelable(false);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);

		builder.setNegativeButton("Não", null);
		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int id) {
				
				App.cleanInstanceData();
				ActInstalacao.this.finish();
				
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * * MENU *	
	 */
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.instalacao_restaurar_banco, menu);
		return super.onCreateOptionsMenu(menu);
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_restaurar_bd:
				// On API 29 and later the system document picker is used, and its result comes
				// back in onActivityResult with code 13; older versions list the backup folder
				// directly.
				if (Build.VERSION.SDK_INT >= 29){
					openDirectory(null);
				}else{
					this.importarBaseDados();
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first closes any import progress, then asks whether to leave setup.
		if(importarExportarProgressDialog != null && importarExportarProgressDialog.isShowing()){
			importarExportarProgressDialog.dismiss();
		}
		this.fecharSistema();
	}

	/**
	 * Import flow: confirm, list the files in the backup folder, let the user pick one, optionally
	 * ask whether to keep the previous configuration, then finalizarImportacaoBase.
	 */
	public final void importarBaseDados(){

		new AlertDialog.Builder(ActInstalacao.this).setTitle("Confirmação").setMessage("Deseja importar o banco de dados?")
		.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(final DialogInterface dialog, int which) {
					
				if(dialog != null)
					dialog.dismiss();

				ArrayList<String> lista = App.preenchelista();

				// Copied into an array because setItems takes an array of items.
				final String[] arqs = new String[lista.size()];

				for(int x = 0;x < lista.size(); x++){

					arqs[x] = lista.get(x) ;

				}

				if(lista.size() == 0){
					Toast toast1 =
						    Toast.makeText(ActInstalacao.this,
		                            "Não existem arquivos a serem importados,coloque o arquivo .zip no diretorio /Maxima Sistemas/Bkp_banco",
		                            Toast.LENGTH_LONG);
						    toast1.setGravity(Gravity.CENTER,0,0);
						    toast1.setDuration(Toast.LENGTH_LONG);
						    toast1.show();

						    return;
				}


				AlertDialog.Builder builder = new AlertDialog.Builder(ActInstalacao.this);
				builder.setTitle("Selecione o arquivo a ser importado").setItems(arqs, new DialogInterface.OnClickListener() {
		 		 
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						   
						    	// Stored in a field because finalizarImportacaoBase reads the
						    	// chosen file name from it.
						    	arquivoDescompactar = arqs[which];

						    	dialog.dismiss();

						    	// The question is asked only for a new configuration with a loaded
						    	// config. Either answer dismisses the dialog and the dismiss
						    	// listener runs the import; "Sim" also sets the flag that keeps
						    	// the old licenses.
						    	if(deviceConfig != null && novaConfiguracao)
						    		new AlertDialog.Builder(ActInstalacao.this).setCancelable(false)
						    		.setIcon(ContextCompat.getDrawable(App.getAppContext(), R.drawable.ic_circulo_info)).setTitle("Atenção")
						    		.setMessage("Deseja manter a configuração da base anterior na nova base?").setPositiveButton("Sim",new DialogInterface.OnClickListener() {
									
						    			@Override
						    			public void onClick(DialogInterface dialog, int which) {
						    			
						    				manterConfiguracoesBaseAnterior = true;
						    				dialog.dismiss();
						    			
						    			}
						    		}).setNegativeButton("Não", null)
						    		.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
						    			@Override
						    			public void onDismiss(DialogInterface dialog) {
						    			
						    				finalizarImportacaoBase();
						    			
						    			}
						    		}).show();
						    	else
						    		finalizarImportacaoBase();

						    }
						}).show();
			
				}
			}).setNegativeButton("Não", null).show();
	}

	/**
	 * Created and shown in mostrarCarregando and dismissed in esconderCarregando or on back.
	 */
	public ProgressDialog importarExportarProgressDialog;
	public String arquivoDescompactar;
	public boolean manterConfiguracoesBaseAnterior;
		
	/**
	 * Works out the database file name and the backup folder, deletes the current base unless the
	 * old configuration is kept, then starts ImportarBaseAsync with the folder, the current
	 * database path, the chosen zip, the app version and the database name.
	 */
	public final void finalizarImportacaoBase() {
			
		try {
				
			DeviceConfig deviceRoot = Configuracoes.ObterConfiguracoesRegistro(App.getAppContext());
			// With no stored license, the fixed default database name is used.
			String NOME_BD = ((deviceRoot != null && deviceRoot.getLicenca() != null) ? deviceRoot.getLicenca().getNomeDb() : "PESalesDB3.s3db");
							
			String local_db;
			if (App.isApi33()){
				// The backup folder is under the app's documents directory when App.isApi33() is
				// true, and under shared external storage otherwise.
				local_db = App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/Maxima Sistemas/Bkp_banco";
			}else{
				local_db = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Maxima Sistemas/Bkp_banco";
			}
			String local = local_db + File.separator + NOME_BD;
			String version = App.getAppVersion();
				
			File fbkpdb = new File(local);
			local = local_db + File.separator + this.arquivoDescompactar;
			File fbkpzip = new File(local);
				
			// local is reused: it now holds the path of the database in use.
			local = DataManager.getDBFilePath();
			//pega local onde está o db atual (externo ou interno)
							
			// Verifica se já existe base ou backup a ser substituído
			boolean usaServidor = (deviceRoot != null && deviceRoot.getLicenca() != null && (fbkpdb.exists() || fbkpzip.exists())) || App.isBanco();
			/* apaga a base atual antes de importar a nova, salvo se as configurações anteriores forem mantidas */
			if (usaServidor && !manterConfiguracoesBaseAnterior) {
				Configuracoes.ExcluirBaseDados(this);
			}				
				
			// This activity is passed as the InterfaceImportarBaseAsync listener, which gets the
			// loading, success and alert callbacks implemented below.
			new ImportarBaseAsync(this,ActInstalacao.this,local_db,local,this.arquivoDescompactar,version,NOME_BD,false).importarBase();

		} catch (Exception e) {

			App.showSimpleAlert(this,"Erro", "Ocorreu um erro ao importar a base de dados!");

		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 13 is the document picker from openDirectory: the chosen zip is copied into the
		// backup folder and the import flow starts again from there.
		if (requestCode == 13) { //Retorno da escolha do arquivo a ser processado
			if (data != null && data.getData() != null)
				saveFileToAppDirectory(data.getData());
		}else if (resultCode == Activity.RESULT_OK){
			// carrega as metas
			AlarmReceiverEscolhaCerta.carregaMetasRaioX(this.getApplicationContext());
			
			finish();
			LoadLoginActivity();
		}
	}	

	// Carrega o usuário e abre a tela de login.
	public final void LoadLoginActivity(){
		// Carrega usuario		
		Autenticacao authBll = new Autenticacao();
		App.setUsuario(authBll.CarregarUsuario(true));
		authBll.Dispose();
				
		Intent loginIntent = new Intent(ActInstalacao.this, ActLogin.class);
		startActivity(loginIntent);
	}
	
	/**
	 * Shows one editable row per ServerAddress in listaConexoes; the add button appears only on
	 * the last row, and delete and move buttons appear only when there is more than one row.
	 */
	public class AdapterConexoes extends ArrayAdapter<ServerAddress> {

		public Context context;

		public AdapterConexoes(Context context, List<ServerAddress> objects) {

			// The resource id passed is -1 because getView inflates its own row layout instead of
			// using the default one.
			super(context, -1, objects);
			this.context = context;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;

			// Recycled rows keep their views in a ViewHolder tag, so the lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.instalacao_conexao_row, parent, false);

				holder = new ViewHolder();
				
				holder.btnAdicionar 	= convertView.findViewById(R.id.btnAdicionarConexao);
				holder.btnExcluir 		= convertView.findViewById(R.id.btnExcluirConexao);
				
				holder.txtServidor 		= convertView.findViewById(R.id.txtServidor);
				holder.txtPorta 		= convertView.findViewById(R.id.txtPorta);

				holder.imgBtnAcima		= convertView.findViewById(R.id.imgBtnAcima);
				holder.imgBtnAbaixo 	= convertView.findViewById(R.id.imgBtnAbaixo);

				convertView.setTag(holder);
				
			} else {
				
				holder = (ViewHolder) convertView.getTag();
				
			}

			ServerAddress sa = getItem(position);

			holder.txtServidor.setText(sa.getAddress());
			// Port 0 means not set and is shown as an empty field.
			holder.txtPorta.setText(sa.getPort() == 0 ? "" : String.valueOf(sa.getPort()));
			
			/**
			 * Botão adicionar
			 * */
			if (position == getCount() - 1) {
				
				holder.btnAdicionar.setVisibility(View.VISIBLE);
				EffectsManager.addPressingEffect(holder.btnAdicionar);
				
				holder.btnAdicionar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						// -1 makes onButtonClick append the dialog's result instead of replacing a
						// row.
						posicaoSelecionada = -1; // Indica que não foi selecionado
						DialogCadastroConexao dialog = new DialogCadastroConexao();
				        dialog.show(getSupportFragmentManager(), "CADASTRO_CONEXAO");
						
					}
				});
				
			} else {
				
				holder.btnAdicionar.setVisibility(View.INVISIBLE);
				
			}

			/**
			 * Botão excluir
			 * */	
			if (getCount() > 1) {
				
				holder.btnExcluir.setVisibility(View.VISIBLE);
	
				/*
				 * Btn's acima e abaixo. Deve realizar troca de posição entre os itens da lista.
				 * */
				if (position == 0) {
				
					holder.imgBtnAcima.setVisibility(View.INVISIBLE);
					
				} else {
					
					holder.imgBtnAcima.setVisibility(View.VISIBLE);
					
					holder.imgBtnAcima.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							// The animation starts from the rows' current screen positions, then
							// the swap and notifyDataSetChanged rebind the data, so the rows
							// appear to slide into each other's places.
							definirAnimacao(position, position-1);
							alterarPosicao(listaConexoes, position, position-1);
							
						}
						
					});
					
				}
				
				if ((position+1) == getCount()) {
					
					holder.imgBtnAbaixo.setVisibility(View.INVISIBLE);
					
				} else {
					
					holder.imgBtnAbaixo.setVisibility(View.VISIBLE);
					
					holder.imgBtnAbaixo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							definirAnimacao(position, position+1);
							alterarPosicao(listaConexoes, position, position+1);
							
						}
						
					});
					
				}

				EffectsManager.addPressingEffect(holder.btnExcluir);

				EffectsManager.addPressingEffect(holder.imgBtnAcima);
				EffectsManager.addPressingEffect(holder.imgBtnAbaixo);
				
				holder.btnExcluir.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						// Removes by the position captured when the row was bound; listeners are
						// rebound on every getView, so the index matches the list after each
						// change.
						listaConexoes.remove(position);
						
						notifyDataSetChanged();
						
					}
				});
				
			} else {
				
				holder.btnExcluir.setVisibility(View.INVISIBLE);
				holder.imgBtnAcima.setVisibility(View.INVISIBLE);
				holder.imgBtnAbaixo.setVisibility(View.INVISIBLE);
				
			}

			/**
			 * Abre caixa de diálogo para editar a conexão
			 * */

			View.OnClickListener editar = new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
				
					DialogCadastroConexao dialog = new DialogCadastroConexao();
					Bundle params = new Bundle();
					// The row's current item is passed to the dialog, and posicaoSelecionada tells
					// onButtonClick which index to replace.
					params.putSerializable("CONEXAO", listaConexoes.get(position));
					dialog.setArguments(params);
					dialog.show(getSupportFragmentManager(), "CADASTRO_CONEXAO");
					posicaoSelecionada = position;
					
				}
					
			};
					
			holder.txtServidor.setOnClickListener(editar);
			holder.txtPorta.setOnClickListener(editar);

			return convertView;
		}
			
		/**
		 * Turns list positions into child indexes by subtracting the first visible position. For
		 * example, with first visible 2 and pos 5, child 3 is used. If either row is off screen
		 * its child is null and no animation runs.
		 */
		public final void definirAnimacao(int pos, int novaPos) {

			int origem = pos	- listViewConexoes.getFirstVisiblePosition();
			int destino = novaPos	- listViewConexoes.getFirstVisiblePosition();
			
            View viewOrigem		= listViewConexoes.getChildAt(origem);
            View viewDestino	= listViewConexoes.getChildAt(destino);
            if (viewOrigem == null || viewDestino == null)
                return;
			
            // With tops of 0 and 120, the origin starts at +120 and the destination at -120, and
            // both animate back to 0 over 250 ms.
            int deslocamentoOrigem = viewDestino.getTop() - viewOrigem.getTop();
            viewOrigem.setTranslationY(deslocamentoOrigem);
            viewDestino.setTranslationY(deslocamentoOrigem * -1);
            
            ObjectAnimator animatorOrigem = ObjectAnimator.ofFloat(viewOrigem, View.TRANSLATION_Y, 0f);
            animatorOrigem.setDuration(250);
            animatorOrigem.start();
            
			ObjectAnimator animatorDestino = ObjectAnimator.ofFloat(viewDestino, View.TRANSLATION_Y, 0f);
            animatorDestino.setDuration(250);
            animatorDestino.start();
            
		}

		/**
		 * Swaps the two entries in the given list, which is the adapter's backing list, then
		 * refreshes the rows.
		 */
		public final void alterarPosicao(ArrayList<ServerAddress> listaConexoes, int pos, int novaPos) {
			
			ServerAddress aux = listaConexoes.get(pos);
			listaConexoes.set(pos, listaConexoes.get(novaPos));
			listaConexoes.set(novaPos, aux);
			
			notifyDataSetChanged();
			
		}

        public class ViewHolder {

			public ImageButton	btnAdicionar;
			public ImageButton	btnExcluir;
			
			public TextView 	txtServidor;
			public TextView 	txtPorta;
			
			public ImageButton	imgBtnAcima;
			public ImageButton	imgBtnAbaixo;
			
		}

	}

	/**
	 * -1 means the dialog adds a new connection; 0 or more is the index of the row being edited.
	 */
	public int posicaoSelecionada = -1; // Indica que não foi selecionado
	@Override
	public void onButtonClick(ServerAddress pConnValues) {
		
		if (posicaoSelecionada >= 0)
			listaConexoes.set(posicaoSelecionada, pConnValues);
		else
			listaConexoes.add(pConnValues);

		adapterConexoes.notifyDataSetChanged();
		
	}

	@Override
	public void callbackDialogReestruturacao() {
		inicializarSistema();
	}

	@Override
	public void mostrarCarregando() {
		// Fixed at a maximum of 100 and not cancelable, so the user cannot leave it while the
		// import runs.
		importarExportarProgressDialog = new ProgressDialog(this);
		importarExportarProgressDialog.setCancelable(true);
		importarExportarProgressDialog.setMessage("Importando Banco de dados e configurações aguarde...");
		importarExportarProgressDialog.setCancelable(false);
		importarExportarProgressDialog.setCanceledOnTouchOutside(false);
		importarExportarProgressDialog.setProgress(0);
		importarExportarProgressDialog.setMax(100);
		importarExportarProgressDialog.show();

	}


	@Override
	public void executarImportarSucesso() {
		
			// Licenses held in memory from before the import are merged into the configuration
			// read back after it, skipping any already present according to equals, and the result
			// is saved as JSON under "deviceConfig" with the asynchronous apply.
			if ( deviceConfig != null && manterConfiguracoesBaseAnterior ) {
				
				List<LicenseConfig> licencasMantidas = deviceConfig.getLicencesList();
				DeviceConfig config	= Configuracoes.ObterConfiguracoesRegistro( App.getAppContext() );
				
				for(LicenseConfig licenca : licencasMantidas) {
					
					if( config.getLicencesList().contains( licenca ) )
						continue;
					else
						config.getLicenses().add(licenca);
					
				}

				final Gson gson = new Gson();
				
				final SharedPreferences.Editor editor = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).edit();
				editor.putString("deviceConfig", gson.toJson(config));
				editor.apply();
				
			}
				
			// The final alert runs on the UI thread; its OK button clears instance data, closes
			// every activity and ends the process, so the next launch starts on the imported
			// database.
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
						
					App.showAlertDialog(ActInstalacao.this, 
							"Sucesso", 
							"Base de dados importada com sucesso, Sistema será encerrado em seguida, favor logo apos inicie a aplicação!",
					 new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int wich) {

								App.cleanInstanceData();
								ActInstalacao.this.finishAffinity();
								System.exit(0);
								ActInstalacao.this.finish();

							}
						});
				}
			});	
	}


	@Override
	public void esconderCarregando() {

		if(importarExportarProgressDialog != null && importarExportarProgressDialog.isShowing()){
			importarExportarProgressDialog.dismiss();
		}
	}

	@Override
	public void mostrarAlertaDialogoResposta(final String title, final String mensagem, final String msgButton,final Drawable icone, final DialogInterface.OnClickListener onClick) {
		
		// The importer may call this from a worker thread, so the dialog is built on the UI
		// thread.
		this.runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				exibirAlerta(title, mensagem, msgButton, icone, onClick);				
			}
		});
	}

	public void exibirAlerta(String titulo, String mensagem, String msgButton, Drawable icone, DialogInterface.OnClickListener onClick) {
		new AlertDialog.Builder(this).setCancelable(false).setIcon(icone).setTitle(titulo).setMessage(mensagem)
			.setNeutralButton(msgButton, onClick).create().show();
	}

	/**
	 * The uri argument is not used; the picker is filtered to zip files that can be opened, and
	 * its result arrives with request code 13.
	 */
	public void openDirectory(Uri uriToLoad) {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("application/zip");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, 13);
	}

	/**
	 * Returns the display name reported by a content provider, and falls back to the last path
	 * segment when the uri is not content or no name is found.
	 */
	public final String getFileName(Uri uri) {
		String result = null;
		if (uri.getScheme().equals("content")) {
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			}
		}
		if (result == null) {
			result = uri.getLastPathSegment();
		}
		return result;
	}

	/**
	 * Copies the picked document into the backup folder under its display name, then reopens the
	 * import chooser so the copied file can be selected.
	 */
	public final void saveFileToAppDirectory(Uri uri) {
		String appDirectoryPath;
		appDirectoryPath = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Maxima Sistemas/Bkp_banco";
		File appDirectory = new File(appDirectoryPath);
		if (!appDirectory.exists()) {
			appDirectory.mkdirs();
		}

		File destinationFile = new File(appDirectory, getFileName(uri));
		try {
			String basePath = appDirectory.getCanonicalPath() + File.separator;
			// The canonical path check rejects names that resolve outside the backup folder, such
			// as "../x.zip".
			if (!destinationFile.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Nome de arquivo inválido: " + destinationFile.getName());
			}
			try (InputStream is = getContentResolver().openInputStream(uri);
				 OutputStream os = new FileOutputStream(destinationFile)) {

				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks until read returns 0 or -1.
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			App.showSimpleAlert(this, "Erro", "Ocorreu um erro ao copiar o arquivo selecionado!");
			return;
		}
		// Reached only after a successful copy, because the catch returns early.
		iniciarImportacaoBase();
	}

	public final void iniciarImportacaoBase(){
		importarBaseDados();
	}

}
