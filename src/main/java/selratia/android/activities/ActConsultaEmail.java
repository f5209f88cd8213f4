/*
 * Lets the user write an e-mail about an order or quote and save it to be sent later, as the
 * success dialog states. onCreate copies the intent extras into fields and fills the document-type
 * spinner with only the kinds the caller enabled. PreencherDados then prefills the recipient,
 * subject and message template, and reselects the spinner entry whose code is stored under
 * "DefaultReport" in "PESalesPrefs". The send menu item calls EnviarEmail(true), which only
 * validates. After the user confirms, EnviarEmail(false) builds an EmailQueue record, passes it to
 * EmailsQueue.SendMail, can save the message as the user's template, and writes the chosen code
 * back to "DefaultReport".
 */
package selratia.android.activities;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.EmailsQueue;
import selratia.android.BLL.Users;
import selratia.android.Entity.EmailQueue;
import selratia.android.Entity.User;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActConsultaEmail extends MasterActivity
{
  public EditText txtDestinatario;
  public EditText txtAssunto;
  public EditText txtMensagem;
  public Toolbar toolbar;
  public CheckBox chkEnviarCopia;
  public CheckBox chkAtualizarTemplate;
  public CheckBox chkMostrarObs;
  /**
   * Built while the activity is constructed on the main thread, so Runnables posted to it run on
   * that thread's looper.
   */
  public Handler handler = new Handler();
  public Spinner spinnerTipoDocumento;
  public int vCodigoCliente;
  public String vEmailCliente;
  /**
   * "OR" selects the quote template and the code is its prefix in TipoDocumento; PreencherDados
   * titles the subject "Pedido" only for "PD".
   */
  public String vTipoEmail;
  public long vNumDocumento;
  public Date vDtAberturaPedPalm;
  public int vCodigoUsuario;
  public long vNumped;
  public long vNumpedRca;
  public int vCodCli;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Pairs with App.saveInstanceData in onSaveInstanceState and runs before any view is looked
    // up.
    App.restoreInstanceData(savedInstanceState, this);

    setContentView(R.layout.consulta_pedido_email);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayShowTitleEnabled(false);

    // Recuperar controles
    txtDestinatario = (EditText) findViewById(R.id.txtDestinatario);
    txtAssunto = (EditText) findViewById(R.id.txtAssunto);
    txtMensagem = (EditText) findViewById(R.id.txtMensagem);
    spinnerTipoDocumento = (Spinner) findViewById(R.id.spinnerTipoDocumento);
    chkEnviarCopia = (CheckBox) findViewById(R.id.chkEnviarCopia);
    chkAtualizarTemplate = (CheckBox) findViewById(R.id.chkAtualizarTemplate);
    chkMostrarObs = (CheckBox) findViewById(R.id.chkMostrarObs);

    // Recuperar parâmetros
    boolean vDocCompleto = getIntent().getBooleanExtra("vDocCompleto", false);
    boolean vDocSimplificado = getIntent().getBooleanExtra("vDocSimplificado", false);
    boolean vDocSimplificadoFoto = getIntent().getBooleanExtra("vDocSimplificadoFoto", false);
    boolean vDocSimplificadoImagens = getIntent().getBooleanExtra("vDocSimplificadoImagens", false);
    vTipoEmail = getIntent().getStringExtra("vTipoEmail");
    vEmailCliente = getIntent().getStringExtra("vEmailCliente");
    vNumDocumento = getIntent().getLongExtra("vNumDocumento", 0);
    vCodigoCliente = getIntent().getIntExtra("vCodigoCliente", 0);
    // Null when the extra is missing; the value is passed straight to the mail record.
    vDtAberturaPedPalm = (Date)getIntent().getSerializableExtra("vDtAberturaPedPalm");
    vCodigoUsuario = getIntent().getIntExtra("vCodigoUsuario", 0);
    vNumped = getIntent().getLongExtra("vNumped", 0);
    vNumpedRca = getIntent().getLongExtra("vNumpedRca", 0);
    vCodCli = getIntent().getIntExtra("vCodCli", 0);

    // Carregar spinner
    List<DataSpinner> docs = new ArrayList<>();
    // Codes are fixed per kind, not per position. With only Simplificado and Simplificado com
    // Imagens enabled, positions 0 and 1 hold codes 1 and 3, so later lookups compare codes.
    if (vDocCompleto) docs.add(new DataSpinner(0, "Completo"));
    if (vDocSimplificado) docs.add(new DataSpinner(1, "Simplificado"));
    if (vDocSimplificadoFoto) docs.add(new DataSpinner(2, "Simplificado com Foto"));
    if (vDocSimplificadoImagens) docs.add(new DataSpinner(3, "Simplificado com Imagens"));

    DataSpinner[] dataSpinners = docs.toArray(new DataSpinner[docs.size()]);
    // ArrayAdapter renders each entry through DataSpinner.toString, which shows the description.
    ArrayAdapter<DataSpinner> spinnerAdapter = new ArrayAdapter<DataSpinner>(this, android.R.layout.simple_spinner_item, dataSpinners);
    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    spinnerTipoDocumento.setAdapter(spinnerAdapter);
    spinnerTipoDocumento.setPrompt("Selecione o Tipo de Documento");

    // Has to run after the adapter is set, because it looks for the saved code among the spinner
    // items.
    PreencherDados();
  }

  /**
   * With validar true it only validates and may ask for confirmation. The confirm button calls
   * back with false, which does the actual save.
   */
  public final void EnviarEmail(final boolean validar)
  {
    if (validar)
    {
      ValidarEnvio();
      return;
    }

    App.ProgressDialogShow(this, "Salvando E-mail. Aguarde...");

    // The thread only posts to handler, so reading views, SendMail, the template save and the
    // dialogs all run on the main thread while the progress dialog shows.
    Thread objThread = new Thread()
    {
      public void run()
      {
        handler.post(new Runnable()
        {
          public void run()
          {
            EmailsQueue objQueue = new EmailsQueue();

            try
            {
              DataSpinner selecionado = (DataSpinner)spinnerTipoDocumento.getSelectedItem();

              EmailQueue objNewMail = objQueue.GetNewMailQueue();

              objNewMail.setAssunto(txtAssunto.getText().toString().trim());
              objNewMail.setCodUsuario(App.getUsuario().getId());
              objNewMail.setDataEnvio(new Date());
              objNewMail.setDestinatarios(txtDestinatario.getText().toString());
              objNewMail.setStatus("0");
              objNewMail.setHtml(false);
              objNewMail.setMensagem(txtMensagem.getText().toString());
              objNewMail.setNumDocumento(vNumDocumento);
              // The kind prefix and the selected code are joined, so "PD" with code 2 becomes
              // "PD2".
              objNewMail.setTipoDocumento(String.format("%s%d", vTipoEmail, selecionado.getCodigo()));
              objNewMail.setMostrarObs(chkMostrarObs.isChecked());
              objNewMail.setDtAberturaPedPalm(vDtAberturaPedPalm);
              objNewMail.setCodigoUsuario(vCodigoUsuario);
              objNewMail.setNumped(vNumped);
              objNewMail.setNumpedRca(vNumpedRca);
              objNewMail.setCodCli(vCodCli);
              objNewMail.setEnviarCopiaRemetente(chkEnviarCopia.isChecked());

              // If SendMail throws, the template save, the preference write and the success dialog
              // are skipped and the catch block shows the exception message.
              objQueue.SendMail(objNewMail);

              // The message just sent becomes the stored template. The quote or order variant is
              // chosen by the same "OR" test that PreencherDados uses to load it.
              if (chkAtualizarTemplate.isChecked())
              {
                Users objUser = new Users();

                if ("OR".equals(vTipoEmail))
                  objUser.SalvarTemplateEmailOrcamento(objNewMail.getCodUsuario(), objNewMail.getMensagem());
                else
                  objUser.SalvarTemplateEmailPedido(objNewMail.getCodUsuario(), objNewMail.getMensagem());

                objUser.Dispose();
              }

              // Salvar preferência
              Context appContext = App.getAppContext();
              // commit writes synchronously. The next PreencherDados reads this code to preselect
              // the same document kind.
              SharedPreferences.Editor prefEditor = appContext.getSharedPreferences("PESalesPrefs", MODE_PRIVATE).edit();
              prefEditor.putInt("DefaultReport", selecionado.getCodigo());
              prefEditor.commit();

              App.ProgressDialogDismiss(ActConsultaEmail.this);

              AlertDialog.Builder dialog = new AlertDialog.Builder(ActConsultaEmail.this);
              dialog.setIcon(ContextCompat.getDrawable(ActConsultaEmail.this, R.drawable.ic_circulo_info));
              dialog.setTitle("Confirmação");
              dialog.setMessage("E-mail salvo com sucesso! Ele será enviado na próxima conexão.");
              dialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  // The caller gets RESULT_OK only after the user dismisses the confirmation, not
                  // as soon as the mail is saved.
                  setResult(RESULT_OK);
                  finish();
                }
              });
              dialog.create().show();
            }
            catch (final Exception e)
            {
              // This code already runs on the main thread, so runOnUiThread runs the block right
              // away.
              runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  App.ProgressDialogDismiss(ActConsultaEmail.this);

                  AlertDialog.Builder alert = new AlertDialog.Builder(ActConsultaEmail.this);
                  alert.setIconAttribute(android.R.attr.alertDialogIcon);
                  alert.setTitle(getString(R.string.atencao));
                  alert.setMessage(e.getMessage());
                  alert.setNeutralButton("OK", null);
                  alert.create().show();
                }
              });
            }
            finally
            {
              // Runs on both the success path and the failure path, so the queue object is always
              // disposed.
              objQueue.Dispose();
            }
          }
        });
      }
    };
    objThread.start();
  }

  public final void ValidarEnvio()
  {
    Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    StringBuilder sbInvalidos = new StringBuilder();

    txtDestinatario.setText(txtDestinatario.getText().toString().replace(",", ";").replace(" ", "").trim());
    String[] sEmails = txtDestinatario.getText().toString().split(";");
    for (String sEmail : sEmails)
    {
      if (!emailPattern.matcher(sEmail).matches())
        sbInvalidos.append(String.format("%s\r\n", sEmail));
    }

    // Every bad address is reported in one dialog. Subject and message are checked only once all
    // addresses pass.
    if (sbInvalidos.length() != 0)
    {
      sbInvalidos.insert(0, "Destinatários inválidos:\r\n");
      ExibirErro(sbInvalidos.toString());
      return;
    }

    // Each check stops at the first failure and marks the field with setError instead of opening a
    // dialog.
    if (txtAssunto.getText().toString().trim().length() == 0)
    {
      ExibirErro(txtAssunto, "Assunto inválido.");
      return;
    }

    if (txtMensagem.getText().toString().trim().length() == 0)
    {
      ExibirErro(txtMensagem, "Mensagem inválida.");
      return;
    }

    // Not cancelable, so the user has to pick. Only "Sim" goes on to EnviarEmail(false).
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setMessage("Confirma o envio desse e-mail?")
        .setCancelable(false)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setNegativeButton("Não", null)
        .setTitle("Confirmação")
        .setPositiveButton("Sim", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int id)
            {
              EnviarEmail(false);
            }
          });
    alert.create().show();
  }

  public final void ExibirErro(String msg)
  {
    AlertDialog.Builder alert = new AlertDialog.Builder(ActConsultaEmail.this);
    alert.setIconAttribute(android.R.attr.alertDialogIcon);
    alert.setTitle("Erro");
    alert.setMessage(msg);
    alert.setNeutralButton("OK", null);
    alert.create().show();
  }

  public final void ExibirErro(EditText txt, String msg)
  {
    txt.setError(msg);
  }

  /**
   * Loads form defaults from the logged-in user, the client record, the saved template and
   * preferences. It expects vTipoEmail and the spinner to be set already.
   */
  public final void PreencherDados()
  {
    User objUser = App.getUsuario();
    // The copy-to-sender box is usable only when the user has an e-mail address.
    chkEnviarCopia.setEnabled(!Primitives.IsNullOrEmpty(objUser.getEmail()));
    chkEnviarCopia.setFocusable(!Primitives.IsNullOrEmpty(objUser.getEmail()));

    Clientes objCli = new Clientes();
    String vCliEmail = objCli.ObterEmailCliente(vCodigoCliente);
    objCli.Dispose();
    txtDestinatario.setText(vCliEmail == null ? "" : vCliEmail.toLowerCase());

    Users objUsuarios = new Users();
    String vTemplateMensagem = "OR".equals(vTipoEmail) ? objUsuarios.ObterTemplateEmailOrcamento(objUser.getId()) : objUsuarios.ObterTemplateEmailPedido(objUser.getId());
    objUsuarios.Dispose();

    // A non-empty e-mail extra overrides the client's stored address. Either one is lowercased.
    if (!Primitives.IsNullOrEmpty(vEmailCliente))
      txtDestinatario.setText(vEmailCliente.toLowerCase());

    // "%,d" adds locale digit grouping, so "PD" with 12345 gives "Pedido no. 12,345" in an English
    // locale. Any type other than "PD" gives "Orçamento".
    txtAssunto.setText(String.format("%s no. %,d", vTipoEmail.equals("PD") ? "Pedido" : "Orçamento", vNumDocumento));
    txtMensagem.setText(vTemplateMensagem);

    // Restaurar preferência de acordo com o salvo no aparelho
    Context appContext = App.getAppContext();
    SharedPreferences prefs = appContext.getSharedPreferences("PESalesPrefs", MODE_PRIVATE);
    // Defaults to code 0 when nothing was saved. If no entry has the code, the loop finds nothing
    // and the spinner keeps its first item.
    int tipoSelecionado = prefs.getInt("DefaultReport", 0);

    for (int i = 0;i < spinnerTipoDocumento.getCount(); i++)
    {
      DataSpinner itemSelecionado = (DataSpinner)spinnerTipoDocumento.getItemAtPosition(i);

      if (itemSelecionado.getCodigo() == tipoSelecionado)
      {
        spinnerTipoDocumento.setSelection(i);
        break;
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    this.getMenuInflater().inflate(R.menu.consulta_email, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Returns true for every item, so the menu event always counts as handled.
    if (item.getItemId() == R.id.menuEnviarEmail)
      EnviarEmail(true);

    return true;
  }

  /**
   * Replaces the default back action with a confirmation. Only "Sim" finishes, with
   * RESULT_CANCELED.
   */
  @Override
  public void onBackPressed()
  {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setMessage("Confirma o cancelamento do e-mail?")
        .setCancelable(false)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setNegativeButton("Não", null)
        .setTitle("Confirmação")
        .setPositiveButton("Sim", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int id)
            {
              setResult(RESULT_CANCELED);
              finish();
            }
          });
    alert.create().show();
  }

  /**
   * Inner spinner entry that pairs the stored code with the label the adapter shows.
   */
  public class DataSpinner
  {
    public int codigo;
    public String descricao;

    public DataSpinner(int codigo, String descricao)
    {
      this.codigo = codigo;
      this.descricao = descricao;
    }

    public int getCodigo()
    {
      return codigo;
    }

    @Override
    public String toString()
    {
      return descricao;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // App data is saved before super so it sits in the same bundle that onCreate restores from.
    App.saveInstanceData(outState);
    super.onSaveInstanceState(outState);
  }
}
