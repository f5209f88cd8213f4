/*
 * Lets the user write an e-mail for an order or quote document and save it to an e-mail queue.
 * onCreate reads the document flags, type, number and client from the intent extras, lists the
 * report variants the caller allowed in the spinner, and PreencherDados fills in the recipient,
 * subject, message template and last-used report. The send menu item calls EnviarEmail(true),
 * which only validates; the confirmation dialog then calls EnviarEmail(false), which builds the
 * queue entry on a background thread, can save the message as the user's template, stores the
 * chosen report as default, and shows the outcome on the UI thread. The activity finishes with
 * RESULT_OK after a confirmed save, or RESULT_CANCELED after the user confirms backing out.
 */
package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.BLL.Clientes;
import selratia.android.BLL.EmailsQueue;
import selratia.android.BLL.Users;
import selratia.android.Entity.EmailQueue;
import selratia.android.Entity.User;

public class ActConsultaEmail extends Activity {
	/**
	 * Each flag adds one report variant to the spinner; a flag the caller did not pass reads as
	 * false and leaves that variant out.
	 */
	private boolean vDocCompleto;
	private boolean vDocSimplificado;
	private boolean vDocSimplificadoFoto;
	private boolean vDocSimplificadoImagens;
	/**
	 * The subject tests for "PD" (otherwise it says "Orçamento") and the template tests for "OR"
	 * (otherwise it uses the order template). The value is also the prefix of the stored document
	 * type.
	 */
	private String vTipoEmail;
	/**
	 * When non-empty, this address replaces the one looked up for the client.
	 */
	private String vEmailCliente;
	private long vNumDocumento;
	private String vTemplateUsuario;
    private int vCodigoCliente;

	private Handler handler = new Handler();

    EditText txtDestinatario;
	EditText txtAssunto;
	EditText txtMensagem;
	Spinner spinnerTipoDocumento;
	CheckBox chkEnviarCopia;
	CheckBox chkAtualizarTemplate;
	CheckBox chkMostrarObs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        // Runs before the layout is built and the data is loaded, so state restored into App is in
        // place before PreencherDados calls App.getUsuario.
        App.restoreInstanceData(savedInstanceState, this);
	    
	    setContentView(R.layout.consulta_pedido_email);
	    
	    txtDestinatario = (EditText) findViewById(R.id.txtDestinatario);
	    txtAssunto = (EditText) findViewById(R.id.txtAssunto);
	    txtMensagem = (EditText) findViewById(R.id.txtMensagem);
	    spinnerTipoDocumento = (Spinner) findViewById(R.id.spinnerTipoDocumento);
	    chkEnviarCopia = (CheckBox) findViewById(R.id.chkEnviarCopia);
	    chkAtualizarTemplate = (CheckBox) findViewById(R.id.chkAtualizarTemplate);
	    chkMostrarObs = (CheckBox) findViewById(R.id.chkMostrarObservacoes);
	    
	    vDocCompleto = getIntent().getExtras().getBoolean("vDocCompleto");
	    vDocSimplificado = getIntent().getExtras().getBoolean("vDocSimplificado");
	    vDocSimplificadoFoto = getIntent().getExtras().getBoolean("vDocSimplificadoFoto");
	    vDocSimplificadoImagens = getIntent().getExtras().getBoolean("vDocSimplificadoImagens");
	    vTipoEmail = getIntent().getStringExtra("vTipoEmail");
	    vEmailCliente = getIntent().getStringExtra("vEmailCliente");	    
	    // Number and client code default to 0 when the extra is missing.
	    vNumDocumento = getIntent().getLongExtra("vNumDocumento", 0);
        vCodigoCliente = getIntent().getIntExtra("vCodigoCliente", 0);

	    // Codes 0 to 3 are what gets saved as "DefaultReport" and appended to the document type.
	    // Entries are added in ascending code order.
	    ArrayList<DataSpinner> dataSpinnerArrayList = new ArrayList<>();
	    
	    if (vDocCompleto)
	    	dataSpinnerArrayList.add(new DataSpinner(0, "Completo"));
	    
	    if (vDocSimplificado)
	    	dataSpinnerArrayList.add(new DataSpinner(1, "Simplificado"));

	    if (vDocSimplificadoFoto)
	    	dataSpinnerArrayList.add(new DataSpinner(2, "Simplificado com Foto"));
	    
	    if (vDocSimplificadoImagens)
	    	dataSpinnerArrayList.add(new DataSpinner(3, "Simplificado com Imagens"));
	    
	    DataSpinner[] items = dataSpinnerArrayList.toArray(new DataSpinner[dataSpinnerArrayList.size()]);

        ArrayAdapter<DataSpinner> adapter = new ArrayAdapter<>(this,
            android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTipoDocumento.setAdapter(adapter);
        spinnerTipoDocumento.setPrompt("Selecione o Tipo de Documento");

        // Must run after the adapter is set, because it searches the spinner items for the saved
        // report code.
        PreencherDados();
	}
	
	/**
	 * With true, only validates and asks for confirmation; the confirmation calls back with false
	 * to do the save.
	 */
	private void EnviarEmail(boolean pValidarEnvio){
		if(pValidarEnvio){
			ValidarEnvio();
		}else{
	    	App.ProgressDialogShow(this, "Salvando E-mail. Aguarde...");
	    	
	    	final DataSpinner vTipoRelatorioSelected = (DataSpinner) spinnerTipoDocumento.getSelectedItem();
	    	final String vAssunto = txtAssunto.getText().toString().trim();
	    	final String vDestinatarios = txtDestinatario.getText().toString();
	    	final String vMensagem = txtMensagem.getText().toString();
	    	final boolean vMostrarObs = chkMostrarObs.isChecked();
	    	final boolean vEnviarCopia = chkEnviarCopia.isChecked();
	    	final boolean vAtualizarTemplate = chkAtualizarTemplate.isChecked();
	    	Thread thread = new Thread() {
			    @Override
			    public void run() {
			        // Views are read before the thread starts; dialogs are posted to the handler,
			        // which was created on the main thread.
							EmailsQueue oEmailsQueue = new EmailsQueue();
							try {

                                EmailQueue oEmail = oEmailsQueue.GetNewMailQueue();

                                oEmail.setAssunto(vAssunto);
								oEmail.setCodUsuario(App.getUsuario().getId());
								oEmail.setDataEnvio(new Date());
								oEmail.setDestinatarios(vDestinatarios);
								oEmail.setStatus("0");
								oEmail.setHtml(false);
								oEmail.setMensagem(vMensagem);
							    oEmail.setNumDocumento(vNumDocumento);
							    // For example, type "PD" with "Simplificado" (code 1) gives "PD1".
							    oEmail.setTipoDocumento(String.format("%s%d", vTipoEmail, vTipoRelatorioSelected.codigo));
                                oEmail.setMostrarObs(vMostrarObs);
								oEmail.setEnviarCopiaRemetente(vEnviarCopia);
								oEmailsQueue.SendMail(oEmail);
								
								// Saves the message just set on the entry as the user's template
								// for this document kind.
								if(vAtualizarTemplate){
									Users oUserBLL = new Users();
									if (vTipoEmail.equals("OR"))
										oUserBLL.SalvarTemplateEmailOrcamento(oEmail.getCodUsuario(), oEmail.getMensagem());
									else
										oUserBLL.SalvarTemplateEmailPedido(oEmail.getCodUsuario(), oEmail.getMensagem());
									oUserBLL.Dispose();
								}
                                // Reached only when SendMail and the optional template save did
                                // not throw, so a failed save leaves the previous default report
                                // in place. commit writes synchronously, which this background
                                // thread can afford.
                                SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("DefaultReport", vTipoRelatorioSelected.codigo);
                                editor.commit();
                                // Both the success path and the catch block get back to the UI
                                // thread, here through the handler and below through
                                // runOnUiThread, because dialogs cannot be shown from this thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                App.ProgressDialogDimiss(ActConsultaEmail.this);
								AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaEmail.this);
					 			dialog.setIcon(android.R.drawable.ic_dialog_info);
					 			dialog.setTitle("Confirmação");
					 			dialog.setMessage("E-mail salvo com sucesso! Ele será enviado na próxima conexão.");
					 			dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// The caller gets RESULT_OK only once the user dismisses
										// the success dialog.
										setResult(RESULT_OK);
										finish();
									}
				 		 		});
					 			dialog.create().show();								
                                    }
                                });
							}catch (final Exception ex){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.ProgressDialogDimiss(ActConsultaEmail.this);
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaEmail.this);
                                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                                        dialog.setTitle("Atenção");
                                        dialog.setMessage(ex.getMessage());
                                        dialog.setNeutralButton("OK", null);
                                        dialog.create().show();
                                    }
                                });
							}finally{
								// Runs on the background thread on both paths, after the result
								// dialog has been posted.
								oEmailsQueue.Dispose();
							}
			    }
			};
			thread.start();
		}
	}
	
	private void ValidarEnvio(){
		Pattern EMAIL_ADDRESS_PATTERN = Pattern
	            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                         "\\@" +
	            		 "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	                     "(" +
	            			 "\\." +
	            			 "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	                     ")+");

		StringBuilder stbValida = new StringBuilder ();
		txtDestinatario.setText(txtDestinatario.getText().toString().replace(",", ";").replace(" ", "").trim());
		String[] vMails = txtDestinatario.getText().toString().split(";");

		for (String item : vMails) {
			if(!EMAIL_ADDRESS_PATTERN.matcher(item).matches()){
				stbValida.append(String.format("%s\r\n", item));
			}
		}
				
		// Only the first failing check is reported: recipients, then subject, then message.
		if (stbValida.length() != 0){
			stbValida.insert(0, "Destinatários inválidos:\r\n");
			ExibirErro(stbValida.toString());
		}else if(txtAssunto.getText().toString().trim().length() == 0){
			// Subject and message errors are shown on the field itself instead of in a dialog.
			ExibirErro(txtAssunto,"Assunto inválido.");
		}else if(txtMensagem.getText().toString().trim().length() == 0){
			ExibirErro(txtMensagem,"Mensagem inválida.");
		}else{
		    // Not cancelable, so the user must choose; "Sim" re-enters EnviarEmail with false to
		    // skip validation and save.
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("Confirma o envio desse e-mail?")
		           .setCancelable(false)
		           .setIcon(android.R.drawable.ic_dialog_alert)
		           .setNegativeButton("Não", null)
		           .setTitle("Confirmação")
		           .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   EnviarEmail(false);
		               }
		           });
		    builder.create().show();
		}
	}

	private void ExibirErro(String pMsgErro){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle("Erro");
		dialog.setMessage(pMsgErro);
		dialog.setNeutralButton("OK", null);
		dialog.create().show();
	}
	
	private void ExibirErro(EditText pField, String pMsgErro){
		pField.setError(pMsgErro);
	}
	
	/**
	 * Order matters: the address from the client lookup is written first and is then replaced by
	 * vEmailCliente when that is non-empty.
	 */
	private void PreencherDados(){
		User usuario = App.getUsuario();
		
		// A copy to the sender is offered only when the logged-in user has an e-mail address.
		chkEnviarCopia.setEnabled(!Primitives.IsNullOrEmpty(usuario.getEmail()));
		chkEnviarCopia.setFocusable(!Primitives.IsNullOrEmpty(usuario.getEmail()));
		
		Clientes oClientes = new Clientes();
		String email = oClientes.ObterEmailCliente(vCodigoCliente);
		oClientes.Dispose();
		// A client without an address leaves the recipient field empty.
		txtDestinatario.setText(email == null ? "" : email.toLowerCase());
		
		Users oUserBLL = new Users();
		vTemplateUsuario = vTipoEmail.equals("OR") ? oUserBLL.ObterTemplateEmailOrcamento(usuario.getId()) : oUserBLL.ObterTemplateEmailPedido(usuario.getId());
		oUserBLL.Dispose();
		
		if(!Primitives.IsNullOrEmpty(vEmailCliente))
			txtDestinatario.setText(vEmailCliente.toLowerCase());
		
		// %,d groups thousands using the default locale, e.g. 12345 becomes "Pedido no. 12,345" or
		// "12.345".
		txtAssunto.setText(String.format("%s no. %,d", vTipoEmail.equals("PD") ? "Pedido" : "Orçamento", vNumDocumento));
		txtMensagem.setText(vTemplateUsuario);

        // Falls back to 0 when never saved. If the saved code is not among the listed variants, no
        // item matches and the spinner keeps its first entry.
        int pTipoRelatorio = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).getInt("DefaultReport", 0);

        for (int i=0; i<spinnerTipoDocumento.getCount(); i++) {
            if(((DataSpinner)spinnerTipoDocumento.getItemAtPosition(i)).getCodigo() == pTipoRelatorio){
                spinnerTipoDocumento.setSelection(i);
                break;
            }
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.consulta_email, menu);
	    return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Any other menu item is ignored but still reported as handled.
	    case R.id.enviar_email:
    		EnviarEmail(true);
            break;
	    }
	    
	    return true;
	}

    /**
     * Backing out asks for confirmation instead of leaving at once, so a typed message is not lost
     * by accident.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Confirma o cancelamento do e-mail?")
            .setCancelable(false)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNegativeButton("Não", null)
            .setTitle("Confirmação")
            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setResult(RESULT_CANCELED);
                    ActConsultaEmail.this.finish();
                }
            });
        builder.create().show();
    }

    /**
     * Pairs a report code with its label. ArrayAdapter shows the label through toString, and the
     * code is read back from the selected item.
     */
    private class DataSpinner {
        private int codigo;
        private String descricao;

        DataSpinner(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }

        public int getCodigo() {
            return codigo;
        }

        private String getDescricao() {
            return descricao;
        }

        @Override
        public String toString() {
            return getDescricao();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // App state is saved before the superclass stores view state.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }
}
