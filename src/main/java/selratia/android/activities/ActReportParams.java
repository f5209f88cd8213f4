/*
 * Builds a form for one report's parameters, sends the filled-in values to a reports web service
 * and tells the user whether the report was requested. onCreate reads the parameter definitions
 * for the report id passed in the intent and restores earlier entries from a JSON file in the
 * cache directory named after the report GUID. It then adds a titled text field, date field,
 * single spinner or multi-select spinner for each definition. On the request button,
 * validateFields walks the same definitions in order, pairs each with the next widget of its kind,
 * and collects error messages, request parameters and the values to remember. When there are no
 * errors, the values are written back to the cache file, and RegisterGcm, off the main thread,
 * gets the device messaging token and an access token and tries each configured server until one
 * SOAP call succeeds; its result chooses the closing dialog, and that dialog's OK finishes the
 * activity.
 */
package selratia.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Util.Log;
import norvavan.android.Util.MultiSelectSpinner;
import norvavan.android.Util.ReportParamsValues;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Reports;
import selratia.android.Entity.ReportParams;
import selratia.android.Entity.ReportRequestParams;
import selratia.android.Entity.ReportSpinnerValue;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.R;
import selratia.android.componentes.EditTextDate;
import selratia.android.utilities.MasterActivity;

/**
 * Activity whose public lists form parallel structures: the build methods fill the widget lists in
 * the order of alReportParams, and validateFields reads them back with one counter per widget
 * kind.
 */
public class ActReportParams extends MasterActivity {

    /**
     * Each build method appends one vertical block, a title row plus its input, to this container
     * in parameter order.
     */
    public LinearLayout linearLayoutReportParams;
    /**
     * Rebuilt on every validateFields call with one entry per parameter, then serialized to JSON
     * as the SOAP pParameters value.
     */
    public List<ReportRequestParams> listrequestParams;
    public Reports oReportsBLL;
    /**
     * Read from the intent extra and 0 when the extra is absent; it is sent as pReportID and used
     * to record the last request.
     */
    public int reportId;
    /**
     * Progress dialog opened in the click handler and dismissed in RegisterGcm.onPostExecute; the
     * click handler's error Dialog is a separate local variable.
     */
    public ProgressDialog dialog;
    public GoogleCloudMessaging gcm;
    /**
     * Parameter definitions from the database; their order drives both widget creation and
     * validation.
     */
    public List<ReportParams> alReportParams = null;
    /**
     * Holds both plain and date fields, in the order their STRING, NUMERIC or DATE definitions
     * appear.
     */
    public List<EditText> alEditTexts = new ArrayList<EditText>();
    public List<Spinner> alSpinners = new ArrayList<Spinner>();
    public List<MultiSelectSpinner> alSpinnersMultiSelect = new ArrayList<MultiSelectSpinner>();
    public List<ReportParamsValues> alReportParamsValues = new ArrayList<ReportParamsValues>();
    public List<ReportParamsValues> oRestoreReportParamsValue;
    /**
     * The n-th list holds the keys behind the n-th spinner in alSpinners, so a selected position
     * maps to a key.
     */
    public List<List<String>> alSpinnersValue = new ArrayList<List<String>>();
    /**
     * The n-th list holds the keys behind the n-th multi-select spinner, indexed by that spinner's
     * selected indices.
     */
    public List<List<String>> alSpinnersMultiSelectValue = new ArrayList<List<String>>();
    /**
     * Cleared and refilled by validateFields; any entry stops the request from being sent and
     * opens the error dialog instead.
     */
    public List<String> errorList = new ArrayList<String>();
    /**
     * Names the cache file that stores the last submitted values for this report.
     */
    public String reportGUID = "";
    /**
     * Restored values keyed by parameter name, filled only when the cache file exists and parses
     * to a list.
     */
    public HashMap<String, ReportParamsValues> hashMapReportParamsValues = new HashMap<String, ReportParamsValues>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_params);

        TextView title = findViewById(R.id.txtReportTitle);
        TextView description = findViewById(R.id.txtReportDescription);
        // Permits every operation on the main thread, so StrictMode does not flag the cache-file
        // read and the database queries this method runs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        linearLayoutReportParams = findViewById(R.id.linearLayoutReportParams);
        Intent intent = getIntent();
        reportId = intent.getIntExtra("reportId", 0);
        String reportTitle = intent.getStringExtra("reportTitle");
        String reportDescription = intent.getStringExtra("reportDescription");
        reportGUID = intent.getStringExtra("reportGUID");

        title.setText(reportTitle);
        description.setText(reportDescription);
        oReportsBLL = new Reports();

        // Loaded synchronously on the main thread; each entry becomes one input block in the loop
        // below.
        alReportParams = oReportsBLL.ListarReportParams(reportId);

        // Values are restored only if an earlier click that passed validation wrote this file;
        // without it oRestoreReportParamsValue stays null, text fields start empty and
        // multi-select spinners get a null selection.
        File file = new File(getCacheDir(), reportGUID);
        if (file.exists()) {
            Gson gson = new Gson();
            String json = openJsonFile(reportGUID);

            // Gson yields null for null content, and openJsonFile returns null on a read failure,
            // hence the null check before indexing by name.
            oRestoreReportParamsValue = gson.fromJson(json, new TypeToken<List<ReportParamsValues>>() {
            }.getType());
            if (oRestoreReportParamsValue != null) {
                for (ReportParamsValues values : oRestoreReportParamsValue) {
                    hashMapReportParamsValues.put(values.getParameterName(), values);
                }
            }
        }

        // Parameters with an empty query become typed text or date fields, and those with a query
        // become spinners filled from it; a blank title falls back to the parameter name in every
        // branch.
        for (int i = 0; i < alReportParams.size(); i++) {
            if (alReportParams.get(i).getParameterQuery().equals("")) {
                switch (alReportParams.get(i).getParameterType()) {
                    case "STRING":
                        // A max length of 0 means none was set: the field gets a 50-character
                        // filter and the definition is updated to 50, so validateFields also
                        // checks STRING lengths against 50.
                        buildEditText(
                                alReportParams.get(i).getParameterName(),
                                alReportParams.get(i).getAllowWildcard(),
                                alReportParams.get(i).getParameterTitle().equals("") ? alReportParams.get(i).getParameterName() : alReportParams.get(i).getParameterTitle(),
                                alReportParams.get(i).getMaxLenght() == 0 ? 50 : alReportParams.get(i).getMaxLenght(),
                                alReportParams.get(i).isRequired(),
                                oRestoreReportParamsValue == null ? "" : verificaParametroJson(alReportParams.get(i).getParameterName()).getParameterValue());
                        if (alReportParams.get(i).getMaxLenght() == 0) {
                            alReportParams.get(i).setMaxLenght(50);
                        }
                        break;
                    case "NUMERIC":
                        buildEditText(
                                alReportParams.get(i).getParameterName(),
                                alReportParams.get(i).getAllowWildcard(),
                                alReportParams.get(i).getParameterTitle().equals("") ? alReportParams.get(i).getParameterName() : alReportParams.get(i).getParameterTitle(),
                                alReportParams.get(i).getMaxLenght() == 0 ? 50 : alReportParams.get(i).getMaxLenght(),
                                alReportParams.get(i).isRequired(),
                                oRestoreReportParamsValue == null ? "" : verificaParametroJson(alReportParams.get(i).getParameterName()).getParameterValue());
                        if (alReportParams.get(i).getMaxLenght() == 0) {
                            alReportParams.get(i).setMaxLenght(50);
                        }
                        break;
                    case "DATE":
                        // Restored date values are in yyyyMMdd form, the form validateFields
                        // stores.
                        buildEditTextDate(
                                alReportParams.get(i).getParameterName(),
                                alReportParams.get(i).getParameterTitle().equals("") ? alReportParams.get(i).getParameterName() : alReportParams.get(i).getParameterTitle(),
                                alReportParams.get(i).isRequired(),
                                oRestoreReportParamsValue == null ? "" : verificaParametroJson(alReportParams.get(i).getParameterName()).getParameterValue());
                        break;
                }
            } else {
                // The flag "S" selects a multi-select spinner and any other value builds a single
                // spinner; restored multi-select values are a list of strings, single ones one
                // key.
                if (alReportParams.get(i).isMultiselection().equals("S")) {
                    buildSpinnerMultiSelect(
                            alReportParams.get(i).getParameterQuery(),
                            alReportParams.get(i).getParameterName(),
                            alReportParams.get(i).getParameterTitle().equals("") ? alReportParams.get(i).getParameterName() : alReportParams.get(i).getParameterTitle(),
                            alReportParams.get(i).isRequired(),
                            oRestoreReportParamsValue == null ? null : verificaParametroJson(alReportParams.get(i).getParameterName()).getParameterValues());
                } else {
                    buildSpinner(
                            alReportParams.get(i).getParameterQuery(),
                            alReportParams.get(i).getParameterName(),
                            alReportParams.get(i).getParameterTitle().equals("") ? alReportParams.get(i).getParameterName() : alReportParams.get(i).getParameterTitle(),
                            alReportParams.get(i).isRequired(),
                            oRestoreReportParamsValue == null ? "" : verificaParametroJson(alReportParams.get(i).getParameterName()).getParameterValue());
                }
            }
        }

        Button btnSolicitar = findViewById(R.id.bSolicitar);
        // The layout and the error dialog are shared with ActReportParams800, whose buttons are not used here.
        findViewById(R.id.buttonRequest).setVisibility(View.GONE);
        btnSolicitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes errorList, listrequestParams and alReportParamsValues from the current
                // widgets; both branches below depend on them.
                validateFields();

                if (errorList.size() > 0) {
                    final Dialog dialog = new Dialog(ActReportParams.this);
                    dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                    dialog.setContentView(R.layout.relatorio_error_msg);
                    dialog.setTitle(getString(R.string.atencao));
                    dialog.findViewById(R.id.buttonFechar).setVisibility(View.GONE);
                    (dialog.findViewById(R.id.btnFechar)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    TableLayout tblMensagens = dialog.findViewById(R.id.tableLayoutErroMsgs);
                    // One inflated row per message, in the order validateFields added them.
                    for (String ErrMsg : errorList) {
                        TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.adapter_report_alert, null);
                        ((TextView) (tr.findViewById(R.id.mensagem))).setText(ErrMsg);
                        tblMensagens.addView(tr);
                    }
                    dialog.show();
                    dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                            android.R.drawable.ic_dialog_alert);
                } else {
                    // The four-argument show makes an indeterminate, non-cancelable progress
                    // dialog that stays until onPostExecute dismisses it.
                    dialog = ProgressDialog.show(ActReportParams.this, "Aguarde", "Solicitando relatorio ao servidor...", true);
                    gcm = GoogleCloudMessaging.getInstance(App.getAppContext());
                    Gson gson = new Gson();
                    // The values are saved before the request is sent, so they are restored on the
                    // next visit even if the request fails.
                    String json = gson.toJson(alReportParamsValues);
                    try {
                        // Overwrites any earlier file; write failures are only logged and the
                        // request still goes out.
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                new File(getCacheDir(), reportGUID));
                        try {
                            fileOutputStream.write(json.getBytes());
                        } finally {
                            fileOutputStream.close();
                        }
                    } catch (FileNotFoundException e) {
                        Log.e("ActReportParams", e.getMessage() != null ? e.getMessage() : "onCreate");
                    } catch (IOException e) {
                        Log.e("ActReportParams", e.getMessage() != null ? e.getMessage() : "onCreate");
                    }

                    // Runs on the thread pool executor so it does not queue behind other
                    // AsyncTasks on the default serial executor.
                    new RegisterGcm().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Never returns null: a name missing from the restored values gets a fresh empty
     * ReportParamsValues, so callers can chain getParameterValue or getParameterValues, and the
     * field receives whatever the empty object's getters return.
     */
    public final ReportParamsValues verificaParametroJson(String parameterName) {
        if (hashMapReportParamsValues.containsKey(parameterName)) {
            return hashMapReportParamsValues.get(parameterName);
        } else {
            return new ReportParamsValues();
        }
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset, matching
     * json.getBytes() used when writing; any failure, including a missing file, is logged and
     * yields null.
     */
    public final String openJsonFile(String filename) {
        FileInputStream inStream = null;
        String fileContent = null;
        try {
            File file = new File(getCacheDir(), filename);
            inStream = new FileInputStream(file);
            try {
                FileChannel fc = inStream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
                        fc.size());
                fileContent = Charset.defaultCharset().decode(bb).toString();
            } finally {
                inStream.close();
            }
        } catch (Exception e) {
            Log.e("ActReportParams", e.getMessage() != null ? e.getMessage() : "openJsonFile");
        }
        return fileContent;
    }

    /**
     * Adds a header row with the title; the icon is shown only when the parameter is required.
     */
    public final void buildParamTitle(LinearLayout linearLayout, String parameterTitle, Boolean required) {
        View viewItem = getLayoutInflater().inflate(R.layout.report_params_header, null);
        TextView txtView = (TextView) viewItem.findViewById(R.id.TextTitleParam);
        ImageView imgView = (ImageView) viewItem.findViewById(R.id.ImageParamOpcional);
        txtView.setText(parameterTitle);
        imgView.setVisibility(required ? View.VISIBLE : View.GONE);
        linearLayout.addView(viewItem);
    }

    /**
     * maxLenght caps typing through a LengthFilter, and defaultValue is the starting text.
     */
    public final void buildEditText(String parameterName, String allowWildcard, String parameterTitle, int maxLenght, boolean required, String defaultValue) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayoutReportParams.addView(linearLayout);

        buildParamTitle(linearLayout, parameterTitle, required);

        EditText EditText = new EditText(this);
        EditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLenght)});

        // For the CODUSUR parameter with allowWildcard "2", the field is filled with the logged-in
        // user's getRcaId value and disabled, ignoring any restored value; every other case shows
        // the restored value.
        if ("CODUSUR".equals(parameterName)) {
            if ("2".equals(allowWildcard)) {
                EditText.setText(String.valueOf(App.getUsuario().getRcaId()));
                EditText.setEnabled(false);
            } else {
                EditText.setText(defaultValue);
            }
        } else {
            EditText.setText(defaultValue);
        }

        linearLayout.addView(EditText);

        // The tag carries the parameter name, but validateFields finds fields by list position,
        // not by tag.
        EditText.setTag(parameterName);

        this.alEditTexts.add(EditText);
    }

    /**
     * Date fields go into alEditTexts alongside text fields, so validateFields reads them with the
     * same index.
     */
    public final void buildEditTextDate(String parameterName, String parameterTitle, boolean required, String defaultValue) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayoutReportParams.addView(linearLayout);
        buildParamTitle(linearLayout, parameterTitle, required);
        EditTextDate data = new EditTextDate(this);
        data.setTag(parameterName);
        // Not clickable or focusable, so the text cannot be typed into directly.
        data.setClickable(false);
        data.setFocusable(false);
        // A restored yyyyMMdd value is parsed, shown as dd/MM/yyyy and passed as the initial
        // LocalDate; an empty or malformed value throws ParseException, which is logged and leaves
        // the field blank.
        if (defaultValue != null) {
            try {
                Date date = new SimpleDateFormat("yyyyMMdd").parse(defaultValue);
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                String formattedToday = formatter.format(date);
                LocalDate dat1 = new LocalDate(date);
                data.setDataInicial(dat1);
                data.setText(formattedToday);
            } catch (ParseException e) {
                Log.e("ActReportParams", e.getMessage() != null ? e.getMessage() : "buildEditTextDate");
            }

        }
        linearLayout.addView(data);
        alEditTexts.add(data);
    }

    /**
     * Options come from running the parameter's query; descriptions are displayed, and the keys
     * are stored in alSpinnersMultiSelectValue at the same index as the spinner.
     */
    public final void buildSpinnerMultiSelect(String query, String parameterName, String parameterTitle, boolean required, List<String> defaultValue) {
        try {

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayoutReportParams.addView(linearLayout);

            buildParamTitle(linearLayout, parameterTitle, required);

            List<ReportSpinnerValue> reportSpinnerValues = oReportsBLL.conteudoSpinner(query);
            String[] arrDescriptions = new String[reportSpinnerValues.size()];
            String[] arrValues = new String[reportSpinnerValues.size()];

            for (int z = 0; z < reportSpinnerValues.size(); z++) {
                arrDescriptions[z] = reportSpinnerValues.get(z).getDescription();
                arrValues[z] = reportSpinnerValues.get(z).getKey();
            }

            MultiSelectSpinner multiselectSpinner = new MultiSelectSpinner(this);
            multiselectSpinner.setTag(parameterName);
            multiselectSpinner.setItems(arrDescriptions);
            // Restored selections are the display strings saved by validateFields, passed back to
            // setSelection before setTitle; without them index 0 is selected and setFirst is
            // called.
            if (defaultValue != null) {
                multiselectSpinner.setSelection(defaultValue);
                multiselectSpinner.setTitle();

            } else {
                multiselectSpinner.setSelection(0);
                multiselectSpinner.setFirst();
            }

            linearLayout.addView(multiselectSpinner);

            // Arrays.asList wraps the array as a fixed-size list, where position i is the key of
            // option i.
            List<String> values = Arrays.asList(arrValues);

            alSpinnersMultiSelect.add(multiselectSpinner);
            alSpinnersMultiSelectValue.add(values);
        } catch (SQLiteException e) {
            Log.e("ERROR_SQL", "Ocorreu um erro ao executar o SQL.");
            AlertShow("Ocorreu um erro ao carregar as opções disponíveis para o filtro: " + parameterTitle + ".\n" +
                    "Solicite a correção do problema pelo Portal de Administração do Pedido de Venda com o TI responsável da sua empresa.");
        } catch (Exception e) {
            Log.e("ERROR_EXCEPTION", "Ocorreu um erro de Exception");
            AlertShow("Ocorreu um erro ao realizar o processo.\n" + e.toString());
        }
    }

    /**
     * Walks alReportParams in order with one index per widget list and advances only the index for
     * each parameter's kind, so the n-th text or date parameter reads alEditTexts at position n.
     * Every parameter adds one ReportRequestParams and one ReportParamsValues, even when it failed
     * and holds no value.
     */
    public final void validateFields() {
        listrequestParams = new ArrayList<ReportRequestParams>();
        errorList.clear();
        alReportParamsValues.clear();
        int EditTextIndex = 0;
        int SpinnerIndex = 0;
        int SpinnerMultiSelectIndex = 0;
        if (alReportParams != null && !alReportParams.isEmpty()) {
            for (int z = 0; z < alReportParams.size(); z++) {
                ReportRequestParams oRequestparams = new ReportRequestParams();
                oRequestparams.setParameterName(alReportParams.get(z).getParameterName());
                oRequestparams.setType(alReportParams.get(z).getParameterType());
                ReportParamsValues oRequestParamsValues = new ReportParamsValues();
                oRequestParamsValues.setParameterName(oRequestparams.getParameterName());
                if (alReportParams.get(z).getParameterQuery().equals("")) {
                    int numero = 0;
                    String descErro = "";
                    // For NUMERIC with a positive maxValue and non-empty text, the text is parsed,
                    // and non-numeric or out-of-int-range text becomes Integer.MAX_VALUE so it
                    // exceeds any limit; for example, maxValue 100 and text 150 give numero 150
                    // and the "excedeu seu limite" message.
                    if (alReportParams.get(z).getParameterType().equals("NUMERIC") && alReportParams.get(z).getMaxValue() > 0 && alEditTexts.get(EditTextIndex).getText().toString().length() > 0) {
                        try {
                            numero = Integer.parseInt(alEditTexts.get(EditTextIndex).getText().toString());
                        } catch (NumberFormatException e) {
                            numero = Integer.MAX_VALUE;
                        }
                        descErro = alReportParams.get(z).getParameterName() + " excedeu seu limite";
                    } else if (alReportParams.get(z).getParameterType().equals("STRING") && alEditTexts.get(EditTextIndex).getText().toString().length() > alReportParams.get(z).getMaxLenght()) {
                        numero = alEditTexts.get(EditTextIndex).getText().toString().length();
                        descErro = alReportParams.get(z).getParameterName();
                    }

                    // An empty required field reports its custom error message if one is set, else
                    // the parameter name, and the limit check is skipped for it.
                    if (alReportParams.get(z).isRequired() && alEditTexts.get(EditTextIndex).getText().toString().equals("")) {
                        if (!alReportParams.get(z).getParameterErrmsg().equals("")) {
                            errorList.add(alReportParams.get(z).getParameterErrmsg());
                        } else {
                            errorList.add(alReportParams.get(z).getParameterName());
                        }

                    } else if (numero > alReportParams.get(z).getMaxValue() && (alReportParams.get(z).getParameterType().equals("NUMERIC")) ||
                            (numero > alReportParams.get(z).getMaxLenght() && (alReportParams.get(z).getParameterType().equals("STRING")))) {
                        // Reached when a NUMERIC value exceeds maxValue or a STRING length exceeds
                        // maxLenght; DATE never enters here because both tests require one of
                        // those two types.
                        errorList.add(descErro);
                    } else {
                        if (alReportParams.get(z).getParameterType().equals("DATE")) {
                            try {
                                // Dates are shown as dd/MM/yyyy and converted to yyyyMMdd for the
                                // request; an optional field left blank fails to parse, is logged
                                // and leaves the value unset.
                                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(alEditTexts.get(EditTextIndex).getText().toString());
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                                String formattedToday = formatter.format(date);
                                oRequestparams.setValor(formattedToday);
                                oRequestParamsValues.setParameterValue(formattedToday);
                            } catch (ParseException e) {
                                Log.e("ActReportParams", e.getMessage() != null ? e.getMessage() : "validateFields");
                            }
                        } else {
                            oRequestparams.setValor(alEditTexts.get(EditTextIndex).getText().toString());
                            oRequestParamsValues.setParameterValue(alEditTexts.get(EditTextIndex).getText().toString());
                        }
                    }
                    // Advanced for every text or date parameter, failing ones included, to stay
                    // aligned with alEditTexts.
                    EditTextIndex++;
                } else {
                    if (alReportParams.get(z).isMultiselection().equals("S")) {
                        // Selected positions in the option list; an empty list on a required
                        // parameter is an error.
                        List<Integer> list = alSpinnersMultiSelect.get(SpinnerMultiSelectIndex).getSelectedIndicies();
                        if (alReportParams.get(z).isRequired() && list.size() == 0) {
                            if (!alReportParams.get(z).getParameterErrmsg().equals("")) {
                                errorList.add(alReportParams.get(z).getParameterErrmsg());
                            } else {
                                errorList.add(alReportParams.get(z).getParameterName());
                            }
                        } else {
                            // The request gets the comma-joined keys, while the saved values keep
                            // the selected display strings for restoring the spinner later.
                            oRequestparams.setValor(getSpinnerMultiSelectValues(list, alSpinnersMultiSelectValue.get(SpinnerMultiSelectIndex)));
                            oRequestParamsValues.setParameterValues(alSpinnersMultiSelect.get(SpinnerMultiSelectIndex).getSelectedStrings());
                            oRequestParamsValues.setMultiSelect(true);
                        }
                        SpinnerMultiSelectIndex++;
                    } else {
                        // A negative position, as with an empty option list, counts as an empty
                        // key; otherwise the position indexes the key list at the same spinner
                        // index.
                        String spinnerValue = alSpinners.get(SpinnerIndex).getSelectedItemPosition() < 0 ? "" : alSpinnersValue.get(SpinnerIndex).get(alSpinners.get(SpinnerIndex).getSelectedItemPosition());
                        if (alReportParams.get(z).isRequired() && spinnerValue.equals("")) {
                            if (!alReportParams.get(z).getParameterErrmsg().equals("")) {
                                errorList.add(alReportParams.get(z).getParameterErrmsg());
                            } else {
                                errorList.add(alReportParams.get(z).getParameterName());
                            }
                        } else {
                            oRequestParamsValues.setParameterValue(spinnerValue);
                            oRequestparams.setValor(spinnerValue);
                            oRequestParamsValues.setMultiSelect(false);
                        }
                        SpinnerIndex++;
                    }
                }
                listrequestParams.add(oRequestparams);
                alReportParamsValues.add(oRequestParamsValues);
            }
        }
    }

    /**
     * Fills a single spinner from the query and preselects the option whose key equals
     * defaultValue: with keys 10, 20, 30 and default 20 the index is 1. No match or a null default
     * keeps index 0, and with duplicate keys the last match wins.
     */
    public final void buildSpinner(String query, String parameterName, String parameterTitle, boolean required, String defaultValue) {
        try {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayoutReportParams.addView(linearLayout);

            buildParamTitle(linearLayout, parameterTitle, required);

            List<ReportSpinnerValue> reportSpinnerValues = oReportsBLL.conteudoSpinner(query);
            String[] arrDescriptions = new String[reportSpinnerValues.size()];
            String[] arrValues = new String[reportSpinnerValues.size()];
            int defaultValueIndex = 0;

            for (int z = 0; z < reportSpinnerValues.size(); z++) {
                arrDescriptions[z] = reportSpinnerValues.get(z).getDescription();
                arrValues[z] = reportSpinnerValues.get(z).getKey();
                if (reportSpinnerValues.get(z).getKey().equals(defaultValue))
                    defaultValueIndex = z;
            }

            List<String> values = Arrays.asList(arrValues);

            // Descriptions are displayed, and the keys go to alSpinnersValue at the same index as
            // the spinner in alSpinners.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrDescriptions);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Spinner singleSpinner = new Spinner(this);
            singleSpinner.setTag(parameterName);
            singleSpinner.setAdapter(spinnerArrayAdapter);
            singleSpinner.setSelection(defaultValueIndex);

            linearLayout.addView(singleSpinner);
            alSpinners.add(singleSpinner);
            alSpinnersValue.add(values);
        } catch (SQLiteException e) {
            Log.e("ERROR_SQL", "Ocorreu um erro ao executar o SQL.");
            AlertShow("Ocorreu um erro ao carregar as opções disponíveis para o filtro: " + parameterTitle + ".\n" +
                    "Solicite a correção do problema pelo Portal de Administração do Pedido de Venda com o TI responsável da sua empresa.");
        } catch (Exception e) {
            Log.e("ERROR_EXCEPTION", "Ocorreu um erro de Exception");
            AlertShow("Ocorreu um erro ao realizar o processo.\n" + e.toString());
        }
    }

    /**
     * Maps each selected index to its key and joins the keys with commas; for example, indices 2
     * and 4 over keys A, B, C, D, E give "C,E", while indices 0 and 3 give an empty string because
     * the first selection is 0.
     */
    public final String getSpinnerMultiSelectValues(List<Integer> SelectedIndicies, List<String> Values) {
        String vRetorno = "";
        String[] values;
        // nothing checked, or index 0 as first selection, means no specific values are sent
        if (SelectedIndicies.isEmpty() || SelectedIndicies.get(0).equals(0))
        {
            vRetorno = "";
        } else {
            values = new String[SelectedIndicies.size()];
            for (int z = 0; z < SelectedIndicies.size(); z++) {
                values[z] = Values.get(SelectedIndicies.get(z));
            }
            vRetorno = StringUtils.join(values, ",");
        }
        return vRetorno;
    }

    /**
     * Sends one RequestReport SOAP 1.1 call to the given URL with the report id, user id, JSON
     * parameter list, its hash and both tokens. It returns true when the call completes without an
     * exception; the response is not read, and any exception, including a network error or SOAP
     * fault, yields false.
     */
    public final boolean requestWebService(String tokenAutenticacao, String urlWebServices, String deviceToken) {

        int width = getScreenWidth();
        int height = getScreenHeight();
        boolean blnRetorno = true;

        try {
            Gson gson = new Gson();
            String json = gson.toJson(listrequestParams);
            // pHash is String.hashCode of the exact JSON text as a signed decimal, so the same
            // parameters in the same order always give the same hash.
            String hash = Integer.toString(json.hashCode());
            // Create request
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "RequestReport";
            // The SOAP action joins the namespace, the service interface name and the method name.
            String SOAP_ACTION = NAMESPACE + "IReports" + "/" + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo paramIn1 = new PropertyInfo();
            paramIn1.setType(String.class);
            request.addProperty("pReportID", Integer.toString(reportId));
            request.addProperty("pUserID", App.getUsuario().getId());
            request.addProperty("pParameters", json);
            request.addProperty("pHash", hash);
            request.addProperty("tokenAutenticacao", tokenAutenticacao);
            request.addProperty("deviceToken", deviceToken);
            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 write the namespace-qualified form that .NET services
            // expect.
            envelope.dotNet = true;
            // Set output SOAP object
            envelope.setOutputSoapObject(request);
            // Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(
                    urlWebServices);
            // Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);
        } catch (Exception ex) {
            blnRetorno = false;
        }
        return blnRetorno;
    }

    /**
     * Uses the deprecated height getter of the display returned by getDisplay below.
     */
    public int getScreenHeight() {
        return getDisplay().getHeight();
    }

    /**
     * Overrides Activity.getDisplay to return the window manager's default display.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Display getDisplay() {
        return ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Uses the deprecated width getter of the display returned by getDisplay above.
     */
    public int getScreenWidth() {
        return getDisplay().getWidth();
    }

    /**
     * Gathers both tokens and tries the servers in the background, then reports the outcome on the
     * main thread.
     */
    public class RegisterGcm extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            boolean blnretorno = false;

            try {
                // This device's Firebase registration token, sent as deviceToken.
                String registrationId = App.getTokenFirebase();

                // Access token from the bundled service account; an IOException there comes back
                // as a RuntimeException and is caught below, so the result is false.
                String token = getTheToken();

                // Servers are tried in their configured order and the loop stops at the first
                // successful call; an empty list leaves the result false.
                for (ServerAddress server : Configuracoes.ObterConfiguracoesRegistro().getLicenca().getServerAddresses()) {
                    // Each server's report endpoint is plain HTTP on its configured port plus two;
                    // for example, port 8080 becomes 8082.
                    String urlWebServices = String.format("http://%s:%d/Reports", server.getAddress(), server.getPort() + 2);

                    if (Boolean.TRUE.equals(requestWebService(token, urlWebServices, registrationId))) {
                        blnretorno = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                Log.e("ActReportParams", ex.getMessage() != null ? ex.getMessage() : "doInBackground");
            }
            return blnretorno;
        }

        @Override
        public void onPostExecute(Boolean blnRetorno) {
            // Dismisses the progress dialog opened by the click handler, which is safe to touch
            // here because onPostExecute runs on the main thread.
            dialog.dismiss();
            if (blnRetorno) {
                // Only a successful request records the last request for this report.
                oReportsBLL.updateLastReportRequest(reportId);
                AlertDialog.Builder oAlertDialog = new AlertDialog.Builder(ActReportParams.this);
                oAlertDialog.setMessage("Você receberá uma notificação assim que o relatório estiver pronto.");
                oAlertDialog.setTitle(getString(R.string.atencao));
                oAlertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                oAlertDialog.setCancelable(false);
                oAlertDialog.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                finish();
                            }
                        });

                // Both outcome dialogs are non-cancelable and finish the activity on OK, so the
                // user leaves the form either way.
                oAlertDialog.create().show();
            } else {
                AlertDialog.Builder oAlertDialog = new AlertDialog.Builder(ActReportParams.this);
                oAlertDialog.setMessage("Ocorreu um erro na solicitação do relatório. Tente novamente mais tarde.");
                oAlertDialog.setTitle(getString(R.string.atencao));
                oAlertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
                oAlertDialog.setCancelable(false);
                oAlertDialog.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                finish();
                            }
                        });

                oAlertDialog.create().show();
            }
        }
    }

    /**
     * Shows a non-cancelable warning whose OK closes the activity; the spinner builders use it
     * when their options cannot be loaded.
     */
    public void AlertShow(String msg) {
        AlertDialog.Builder alerta = new AlertDialog.Builder(this)
                .setTitle("Aviso")
                .setMessage(msg)
                .setCancelable(false);
        alerta.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActReportParams.this.finish();
            }
        });
        alerta.create().show();
    }


    /**
     * Looks up the raw resource named serviceaccount by identifier, builds service-account
     * credentials scoped to Firebase Cloud Messaging and refreshes them for a new access token
     * value. The refresh makes a network call, so it runs from doInBackground; a missing resource
     * makes openRawResource throw, and IOExceptions are rethrown unchecked.
     */
    public final String getTheToken() {
        try (InputStream stream = getResources().openRawResource(
                getApplicationContext().getResources().getIdentifier("serviceaccount",
                        "raw", getPackageName()))) {
            GoogleCredentials googleCredential = GoogleCredentials
                    .fromStream(stream)
                    .createScoped(Arrays.asList("https://www.googleapis.com/auth/firebase.messaging"));
            return googleCredential.refreshAccessToken().getTokenValue();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


}
