/*
 * Drives the editing of one indemnity item in a dialog, and the saving or cancelling of the whole
 * indemnity tied to an order, using the indemnity and order held globally in App.
 * AbrirPopUpDetalhes builds the dialog, and its four numeric fields are recalculated through
 * Indenizacoes whenever one of them loses focus. AbrirProduto loads and validates the item on a
 * worker thread, then fills the fields on the UI thread. The add button clears focus to force a
 * last recalculation, then SalvarItem passes the item to Indenizacoes.AdicionarItem in the
 * background and reopens the dialog on a business error. SalvarIndenizacao and CancelarIndenizacao
 * ask for confirmation first, then either persist through SalvarDadosTask or clear the global
 * indemnity state, and they close the activity once the indemnity is saved or cancelled.
 */
package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.Math;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Indenizacoes;
import selratia.android.Entity.Indenizacao;
import selratia.android.Entity.IndenizacaoItem;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Exceptions.OrderGeneralException;
import selratia.android.Exceptions.OrderPriceException;
import selratia.android.Exceptions.OrderQuantityException;
import selratia.android.R;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.interfaces.IReloadableFragment;

/**
 * Keeps one dialog and one loaded item per instance, so the dialog views, the item and the value
 * baseline are shared by every method below and must be set by AbrirPopUpDetalhes and AbrirProduto
 * before recalculation or saving runs.
 */
public class UtilitiesManipulacaoIndenizacao {

    public Activity oCurrentActivity;
    /**
     * Item currently shown in the dialog. It is replaced on the worker thread by AbrirProduto and
     * read later on the UI thread and by the save thread.
     */
    public IndenizacaoItem oIndenizacaoItem;
    public int vNumCasasDecimaisVenda;
    public int vNumCasasDecimais;
    public DecimalFormat oDecimalFormat;
    public DecimalFormat oDecimalFormatPercentual;
    /**
     * Item value as parsed back from its own displayed text when the item was loaded.
     * RecalcularPrecoItem and SalvarItem compare against it so that an untouched field does not
     * overwrite the item's unrounded value.
     */
    public double valorIndenizacao = 0;
    public Dialog dialog;
    public LinearLayout linearLayoutDetalhe;
    public Button btnAdicionarProduto;
    public TextView txtDescricao;
    public EditText editTextPrecoTabela;
    public EditText editTextPercIndeniz;
    public EditText editTextQuantidade;
    public EditText editTextValorIndeniz;
    /**
     * Static, so it is shared by every instance. It is reset to 0 before each load and set to the
     * item's raw value once the load succeeds.
     */
    public static double valorIndenizacaoOriginal;

    /**
     * Needs App.getPedidoDaIndenizacao() to be set already, because the sale decimal count is read
     * from that order's configuration.
     */
    public UtilitiesManipulacaoIndenizacao(Activity parActivity){
        this.oCurrentActivity = parActivity;

        this.vNumCasasDecimaisVenda = App.getPedidoDaIndenizacao().getConfiguracoes().getNumCasasDecimaisVenda();
        // Defaults to 4 decimal places when the setting is absent. This count is also passed to
        // the business layer for loading and recalculation.
        this.vNumCasasDecimais = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "NUMCASADECIMAIS_INDENIZACAO", 4);

        // The pattern is "0." followed by n zeros, built by replacing the NUL chars of a new char
        // array. For example, n = 4 gives "0.0000". Locale.ENGLISH fixes '.' as the separator, so
        // Double.parseDouble can read the text back later.
        if(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_NUMCASA_INDENIZACAO_FRACAO", false))
            this.oDecimalFormat = new DecimalFormat("0." + String.copyValueOf(new char[vNumCasasDecimais]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));
        else
            this.oDecimalFormat = new DecimalFormat("0." + String.copyValueOf(new char[vNumCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));

        // Percentages always use the sale decimal count. For example, 2 places render 12.5 as
        // "12.50".
        this.oDecimalFormatPercentual = new DecimalFormat("0." + String.copyValueOf(new char[vNumCasasDecimaisVenda]).replace("\0", "0"), new DecimalFormatSymbols(Locale.ENGLISH));
    }

    /**
     * When this activity is hosted inside another one, the host is finished instead, so the whole
     * screen closes.
     */
    public final void FecharActivity(){
        if(oCurrentActivity.getParent() != null){
            oCurrentActivity.getParent().finish();
        }else{
            oCurrentActivity.finish();
        }
    }

    /**
     * Only the "Sim" button acts; "Não" just closes the prompt, and setCancelable(false) blocks
     * dismissing it with back.
     */
    public void CancelarIndenizacao(){

        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
        builder.setMessage("Deseja cancelar a indenização?")
                .setCancelable(false)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setNegativeButton("Não", null)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both globals are cleared before closing, so no later screen sees a
                        // half-edited indemnity.
                        App.setIndenizacao(null);
                        App.setPedidoDaIndenizacao(null);
                        FecharActivity();
                    }
                })
                .setTitle(oCurrentActivity.getString(R.string.atencao));
        builder.create().show();
    }

    public void SalvarIndenizacao(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this.oCurrentActivity);
        // The %,d format groups thousands in both numbers using the default locale.
        builder.setMessage(String.format("Deseja salvar a indenização no. %,d no pedido no. %,d?", App.getIndenizacao().getNumIndenizacao(), App.getIndenizacao().getNumPedido()));
        builder.setTitle(oCurrentActivity.getString(R.string.atencao));
        builder.setCancelable(false);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setNegativeButton("Não", null);
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(DialogInterface dialog, int id) {
                // Runs on the thread pool executor rather than the default serial executor, so the
                // save is not queued behind other AsyncTasks.
                new SalvarDadosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        });

        builder.create().show();
    }

    /**
     * Does nothing while a dialog from an earlier call is still showing, which stops double taps
     * from opening two editors for different products.
     */
    public void AbrirPopUpDetalhes(int pCodigoProduto, final IReloadableFragment fragment){

        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(oCurrentActivity);
            dialog.setContentView(R.layout.dialog_indenizacao_tabela_detalhe);

            // Whenever the dialog is dismissed, whether by the add button or by back, the calling
            // fragment reloads its list.
            dialog.setOnDismissListener(getListenerDismiss(fragment));

            linearLayoutDetalhe = (LinearLayout) dialog.findViewById(R.id.ll_indenizacao_tabela_detalhe);
            btnAdicionarProduto = (Button) dialog.findViewById(R.id.btn_adicionar_produto_indenizacao);
            txtDescricao = (TextView) dialog.findViewById(R.id.txt_descricao_indenizacao);
            editTextPrecoTabela = (EditText) dialog.findViewById(R.id.edit_indenizacao_preco_tabela);
            editTextPercIndeniz = (EditText) dialog.findViewById(R.id.edit_indenizacao_perc);
            editTextQuantidade = (EditText) dialog.findViewById(R.id.edit_indenizacao_qtd);
            editTextValorIndeniz = (EditText) dialog.findViewById(R.id.edit_indenizacao_valor);

            App.HideSoftKeyboard(editTextPrecoTabela);
            App.HideSoftKeyboard(editTextPercIndeniz);
            App.HideSoftKeyboard(editTextQuantidade);
            App.HideSoftKeyboard(editTextValorIndeniz);

            // A field recalculates when it loses focus. Its view id tells RecalcularPrecoItem
            // which value the user changed.
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!v.isFocused()) RecalcularPrecoItem(v.getId());
                }
            };

            editTextPrecoTabela.setOnFocusChangeListener(onFocusChangeListener);
            editTextPercIndeniz.setOnFocusChangeListener(onFocusChangeListener);
            editTextQuantidade.setOnFocusChangeListener(onFocusChangeListener);
            editTextValorIndeniz.setOnFocusChangeListener(onFocusChangeListener);

            // ClearFocus comes first, so the last edited field is recalculated before SalvarItem
            // reads the fields. The dialog is dismissed right away, and the save finishes later on
            // its own thread.
            btnAdicionarProduto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearFocus();
                    SalvarItemPreProcessing();
                    App.HideSoftKeyboard(v);
                    dialog.dismiss();
                }
            });

            // The dialog is shown only after the item loads successfully, inside AbrirProduto's
            // UI-thread block.
            AbrirProduto(pCodigoProduto, dialog);
        }
    }

    /**
     * Wraps the fragment so the dismiss callback can call reload on it. The fragment is captured
     * for the lifetime of the dialog.
     */
    public final Dialog.OnDismissListener getListenerDismiss(final IReloadableFragment fragment) {
        return new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fragment.reload();
            }
        };
    }

    /**
     * Sets up the UI, loads the item on a new thread, and posts results back with runOnUiThread.
     * Views may only be touched inside those posted blocks.
     */
    public final void AbrirProduto(final int pCodigoProduto, Dialog dialog){

        // Moves focus to the container so that no edit field starts focused. Otherwise its first
        // focus loss would recalculate from empty text.
        linearLayoutDetalhe.requestFocus();

        App.ProgressDialogShow(oCurrentActivity, "Aguarde...");
        valorIndenizacaoOriginal = 0d;

        new Thread(new Runnable() { public void run()
        {
            try {
                Indenizacoes oIndenizacoes = new Indenizacoes();
                try {
                    // The load result is written to the shared field and then read by
                    // validarIndenizacao and by the UI block below.
                    oIndenizacaoItem = oIndenizacoes.CarregarItemIndenizacao(App.getIndenizacao(), App.getPedidoDaIndenizacao(), pCodigoProduto, vNumCasasDecimais);
                } finally {
                    oIndenizacoes.Dispose();
                }

                // Any BLLGeneralException from the load or from this check skips the dialog and
                // shows the error instead.
                validarIndenizacao(App.getPedidoDaIndenizacao());

                oCurrentActivity.runOnUiThread(new Runnable() { public void run()
                {
                    App.ProgressDialogDismiss(oCurrentActivity);

                    UtilitiesManipulacaoIndenizacao.this.dialog.setTitle((oIndenizacaoItem.isPreviamenteInserido() ? "Editar" : "Inserir") + " item à indenizar");
                    txtDescricao.setText(String.format("%d - %s", oIndenizacaoItem.getCodigo(), oIndenizacaoItem.getDescricao()));

                    editTextPrecoTabela.setText(oDecimalFormat.format(oIndenizacaoItem.getPrecoVenda()));
                    // The percentage is stored as a fraction. For example, 0.125 becomes 12.5
                    // after multiplying by 100, is rounded to two places away from zero by the
                    // library Math helper, and is shown as "12.50".
                    editTextPercIndeniz.setText(oDecimalFormatPercentual.format(Math.round((oIndenizacaoItem.getPercentualIndenizacaoNormal() * 100), 2, Math.MidpointRounding.AWAY_FROM_ZERO)));
                    editTextQuantidade.setText(Double.toString(oIndenizacaoItem.getQuantidade()));

                    valorIndenizacaoOriginal = oIndenizacaoItem.getValorIndenizacao();

                    // The value is parsed back from its formatted text so the baseline equals what
                    // the user sees. For example, 10.123456 with four places shows "10.1235", and
                    // the baseline becomes 10.1235.
                    valorIndenizacao = Double.parseDouble(oDecimalFormat.format(oIndenizacaoItem.getValorIndenizacao()));
                    editTextValorIndeniz.setText(oDecimalFormat.format(oIndenizacaoItem.getValorIndenizacao()));
                    UtilitiesManipulacaoIndenizacao.this.dialog.show();
                }});
            }catch (BLLGeneralException e){
                // The progress dialog is closed here too, so the error alert is not hidden behind
                // it.
                oCurrentActivity.runOnUiThread(new Runnable() { public void run()
                {
                    App.ProgressDialogDismiss(oCurrentActivity);

                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle("Erro");
                    builder.setMessage(e.getMessage());
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                }});
            }
        }}).start();
    }

    /**
     * Throws when the item failed to load, or when the days since the order date exceed the item's
     * limit. A limit of 0 means no limit.
     */
    public final void validarIndenizacao(Pedido pPedido) throws BLLGeneralException {

        if(this.oIndenizacaoItem == null)
            throw new BLLGeneralException("Não foi possivel carregar o produto a ser indenizado. Solicite verificação do cadastro e tente novamente");

        long diasParaIndenizar = DateUtils.diasEntreDatas(pPedido.getData(), new Date());
        // For example, with a limit of 30, an order 31 days old is rejected and one exactly 30
        // days old is accepted.
        if(this.oIndenizacaoItem.getPrazoMaxIndenizacao() != 0 && this.oIndenizacaoItem.getPrazoMaxIndenizacao() < diasParaIndenizar)
            throw new BLLGeneralException("Não é possível indenizar produto escolhido. O prazo para indenização deste item venceu.");
    }

    /**
     * Runs from the focus-loss listener. It sends the three editable values and the type of change
     * to Indenizacoes.RecalcularValoresItem, then writes the returned values back into the fields.
     */
    public final void RecalcularPrecoItem(int viewID) {

        // Empty fields become "0" first, so the parsing below sees a number instead of an empty
        // string.
        if (Primitives.IsNullOrEmpty(editTextPrecoTabela.getText().toString()))
            editTextPrecoTabela.setText("0");

        if (Primitives.IsNullOrEmpty(editTextPercIndeniz.getText().toString()))
            editTextPercIndeniz.setText("0");

        if (Primitives.IsNullOrEmpty(editTextQuantidade.getText().toString()))
            editTextQuantidade.setText("0");

        if (Primitives.IsNullOrEmpty(editTextValorIndeniz.getText().toString()))
            editTextValorIndeniz.setText("0");

        try {

            Holder<Double> valorIndenizacaoOut = new Holder<>(0.0d);
            Holder<Double> percentualIndenizacaoOut = new Holder<>(0.0d);
            Holder<Double> quantidadeOut = new Holder<>(0.0d);

            // The field shows a percentage, but the business layer works with fractions. For
            // example, "5" becomes 0.05.
            double percentualIndenizacaoIn = Double.valueOf(editTextPercIndeniz.getText().toString()) / 100;
            double quantidadeIn = Double.valueOf(editTextQuantidade.getText().toString());
            double valorIndenizacaoIn = Double.valueOf(editTextValorIndeniz.getText().toString());
            Indenizacoes.TipoRecalculoValores ptipoRecalculoValores;

            // The price field is not parsed here. Leaving it only selects the PrecoTabela
            // recalculation type, and any other view id maps to Outros.
            switch (viewID){
                case R.id.edit_indenizacao_perc:
                    ptipoRecalculoValores = Indenizacoes.TipoRecalculoValores.PercIndenizacao;
                    break;
                case R.id.edit_indenizacao_qtd:
                    ptipoRecalculoValores = Indenizacoes.TipoRecalculoValores.Quantidade;
                    break;
                case R.id.edit_indenizacao_preco_tabela:
                    ptipoRecalculoValores = Indenizacoes.TipoRecalculoValores.PrecoTabela;
                    break;
                case R.id.edit_indenizacao_valor:
                    ptipoRecalculoValores = Indenizacoes.TipoRecalculoValores.ValorIndenizacao;
                    break;
                default :
                    ptipoRecalculoValores = Indenizacoes.TipoRecalculoValores.Outros;
                    break;
            }

            Boolean result = Indenizacoes.RecalcularValoresItem(App.getIndenizacao(), this.oIndenizacaoItem, percentualIndenizacaoIn, quantidadeIn, valorIndenizacaoIn, vNumCasasDecimais, percentualIndenizacaoOut, quantidadeOut, valorIndenizacaoOut, ptipoRecalculoValores);

            // When recalculation declines, the outputs fall back to the inputs, so the fields are
            // only reformatted.
            if(!result){
                valorIndenizacaoOut.value = valorIndenizacaoIn;
                percentualIndenizacaoOut.value = percentualIndenizacaoIn;
                quantidadeOut.value = quantidadeIn;
            }

            // The item value is updated only when the business layer accepted the change and the
            // result differs from the loaded baseline.
            if(result && valorIndenizacao != valorIndenizacaoOut.value)
                this.oIndenizacaoItem.setValorIndenizacao(valorIndenizacaoOut.value);

            editTextQuantidade.setText(Double.toString(quantidadeOut.value));
            editTextPercIndeniz.setText(oDecimalFormatPercentual.format(percentualIndenizacaoOut.value*100));
            // The value is rounded to vNumCasasDecimais away from zero before formatting. When the
            // display uses the sale decimal count, the format can then cut it to fewer places.
            editTextValorIndeniz.setText(oDecimalFormat.format(Math.round(valorIndenizacaoOut.value, this.vNumCasasDecimais, Math.MidpointRounding.AWAY_FROM_ZERO)));


        } catch (Exception e) {

            // Catches any failure, such as Double.valueOf rejecting text with a comma like "1,5".
            // The fields keep their text as typed.
            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle("Erro");
            builder.setMessage("Erro ao tentar converter valores: " + e.getMessage());
            builder.setNeutralButton("OK", null);

            builder.create().show();
        }
    }

    /**
     * Returns early when no item was loaded, so a dialog that failed to load saves nothing.
     */
    public final void SalvarItemPreProcessing(){

        if(this.oIndenizacaoItem == null) return;

        SalvarItem();
    }

    /**
     * Reads the quantity and value fields, updates the item, and saves it on a worker thread.
     * Business errors are shown as alerts that reopen the dialog.
     */
    public final void SalvarItem() {

        if(this.oIndenizacaoItem == null) return;

        double parQuantidade = 0d;
        double parValor = 0d;

        // Text that cannot be parsed leaves the value at 0d instead of aborting the save.
        try{
            parQuantidade = Double.parseDouble(editTextQuantidade.getText().toString());
        } catch (NumberFormatException e) {
        }
        try{
            parValor = Double.parseDouble(editTextValorIndeniz.getText().toString());
        } catch (NumberFormatException e) {
        }


        // The quantity is always copied from the field, but the value only when it differs from
        // the displayed baseline. This keeps the item's full precision when the user did not touch
        // it.
        this.oIndenizacaoItem.setQuantidade(parQuantidade);
        if(valorIndenizacao != parValor)
            this.oIndenizacaoItem.setValorIndenizacao(parValor);

        new Thread(new Runnable() { public void run()
        {
            try{
                Indenizacoes oIndenizacoes = new Indenizacoes();
                try {
                    // Passes the result of IndenizacaoItem.Copy rather than the shared item that
                    // the UI thread can still change.
                    oIndenizacoes.AdicionarItem(App.getIndenizacao(), App.getPedidoDaIndenizacao(), IndenizacaoItem.Copy(oIndenizacaoItem));
                } finally {
                    oIndenizacoes.Dispose();
                }

                oCurrentActivity.runOnUiThread(new Runnable() { public void run()
                {
                    Toast oToast;
                    // The wording depends on whether the item was already in the indemnity:
                    // "alterado" for an edit, "inserido" for a new item.
                    oToast = Toast.makeText(oCurrentActivity.getApplicationContext(), String.format("Produto %,d " + (oIndenizacaoItem.isPreviamenteInserido() ? "alterado" : "inserido") + " com sucesso", oIndenizacaoItem.getCodigo()), Toast.LENGTH_SHORT);
                    oToast.show();
                }});

            }catch(final OrderPriceException ex){
                // On a price error the OK button reopens the dialog, and focus goes to the value
                // field so the user can correct it.
                oCurrentActivity.runOnUiThread(new Runnable() { public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle("Erro");
                    builder.setMessage(ex.getMessage());
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReabrirPopUp();
                        }
                    });

                    builder.create().show();

                    editTextValorIndeniz.requestFocus();
                }});
            } catch(final OrderQuantityException oe) {
                // On a quantity error the same pattern applies, with focus on the quantity field.
                oCurrentActivity.runOnUiThread(new Runnable() { public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle("Erro");
                    builder.setMessage(oe.getMessage());
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReabrirPopUp();
                        }
                    });

                    builder.create().show();

                    editTextQuantidade.requestFocus();
                }});
            } catch(final OrderGeneralException oge){
                // General order and business errors reopen the dialog without moving focus.
                oCurrentActivity.runOnUiThread(new Runnable() { public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle("Erro");
                    builder.setMessage(oge.getMessage());
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReabrirPopUp();
                        }
                    });

                    builder.create().show();
                }});
            } catch(final BLLGeneralException pe){
                oCurrentActivity.runOnUiThread(new Runnable() { public void run()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle("Erro");
                    builder.setMessage(pe.getMessage());
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReabrirPopUp();
                        }
                    });

                    builder.create().show();
                }});
            }
        }}).start();
    }

    /**
     * Shows the same dialog instance again, so the values the user entered are still in the
     * fields. Its dismiss listener reloads the fragment again on the next close.
     */
    public final void ReabrirPopUp(){
        dialog.show();
    }

    /**
     * Called before saving so the focused field's pending edit is folded into the item first.
     */
    public final void ClearFocus(){
        // All four fields are cleared. Each one that held focus triggers a recalculation.
        editTextPrecoTabela.clearFocus();
        editTextPercIndeniz.clearFocus();
        editTextQuantidade.clearFocus();
        editTextValorIndeniz.clearFocus();
    }

    /**
     * Saves the whole indemnity in the background. A failure cancels the task, so AsyncTask calls
     * onCancelled instead of onPostExecute.
     */
    public class SalvarDadosTask extends AsyncTask<Integer, String, Integer> {
        public ProgressDialog oProgressDialog;
        public String vErrorMessage;
        public int vProcessingResult;

        @Override
        public void onPreExecute(){
            // ProgressDialog.show already displays the dialog, so the extra show call has no
            // further visible effect.
            oProgressDialog = ProgressDialog.show(oCurrentActivity, "", "Validando parametros da indenização.\r\nAguarde...", true);
            oProgressDialog.show();
        }

        @Override
        public void onProgressUpdate(String... values){
            oProgressDialog.setMessage(String.format("%s", values[0]));
        }

        @Override
        public Integer doInBackground(Integer... parms){
            Indenizacoes oIndenizacoes = new Indenizacoes();
            try{
                oIndenizacoes.SalvarIndenizacao(App.getIndenizacao());

                // A result of 1 marks success and 2 marks failure. The failure path also sets
                // vErrorMessage for onCancelled to display.
                this.vProcessingResult = 1;

            }catch (Exception e){
                this.vProcessingResult = 2;
                this.vErrorMessage = String.format("Ocorreram erros ao salvar a indenização. Os dados não foram salvos.\r%n\r %n %s", e.getMessage());
                // cancel(false) does not interrupt this thread. It only sends completion to
                // onCancelled instead of onPostExecute.
                this.cancel(false);
            }finally{
                // Dispose runs on both success and failure.
                oIndenizacoes.Dispose();
            }

            return this.vProcessingResult;
        }

        /**
         * Shows the saved error message. The indemnity stays in App, so the user can retry.
         */
        @Override
        public void onCancelled(){
            doProgressDialogFinalization();

            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(oCurrentActivity.getString(R.string.atencao));
            builder.setMessage(this.vErrorMessage);
            builder.setNeutralButton("OK", null);

            builder.create().show();
        }

        /**
         * Runs only on success. The activity closes only after the user taps OK.
         */
        @Override
        public void onPostExecute(Integer vTaskResult){
            doProgressDialogFinalization();

            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
            builder.setTitle("Indenização Salva");
            builder.setCancelable(false);
            builder.setMessage(String.format("Indenização no. %,d salva com sucesso no pedido no %,d!", App.getIndenizacao().getNumIndenizacao(), App.getIndenizacao().getNumPedido()));
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the extra location data and the current order before closing.
                    GeoSmartLocation.limpaInformacoesAdicionais();
                    App.setPedido(null);
                    FecharActivity();
                }
            });

            builder.create().show();
        }

        /**
         * Setting the dialog to null makes a second call do nothing.
         */
        public final void doProgressDialogFinalization(){
            if(this.oProgressDialog != null){
                this.oProgressDialog.dismiss();
                this.oProgressDialog = null;
            }
        }
    }

}
