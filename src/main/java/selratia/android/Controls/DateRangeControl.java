/*
 * A horizontal compound view that shows a start date and an end date beside a button. Pressing the
 * button opens a start-date picker, and confirming that picker opens an end-date picker. When
 * validarDataTermino is set, confirming the end date first checks that the end is not before the
 * start. It then stores both dates in shared preferences under the configured keys and reports
 * them to the registered listener. XML attributes are read first, saved dates are loaded over
 * them, and only then are the child views and dialogs built from the resulting fields, so these
 * steps must run in that order.
 */
package selratia.android.Controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.R;

public class DateRangeControl extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the confirmed range after the end date passes validation. Both Date values come
     * from LocalDate.toDate(), so each is the start of its day in the default time zone.
     */
    public interface OnIntervalDefinedListener {
        void onIntervalDefined(Date dataInicio, Date dataTermino);
    }

    /**
     * Formatter for the two date labels. It is set from App.dtFormatLongNone in init and used by
     * the dialog callbacks, so a format set later affects only text written after that.
     */
    private DateFormat dateFormat;
    /**
     * Both pickers stay null in the layout editor's preview, because init builds them only outside
     * edit mode.
     */
    private DatePickerDialog dataInicioDialog, dataTerminoDialog;
    /**
     * Null until an XML attribute, the saved preferences or init supplies a value; init falls back
     * to today for either one that is still null.
     */
    private LocalDate dataInicio, dataTermino;
    private TextView textViewInicio, textViewInicioRotulo, textViewTerminoRotulo, textViewTermino;
    private Button buttonDefinirIntervalo;
    /**
     * Set only from the XML pattern attribute. When present, it is used instead of dateFormat for
     * the first text of the two date labels built in init.
     */
    private SimpleDateFormat simpleDateFormat = null;
    private OnIntervalDefinedListener onIntervalDefinedListener;
    private RelativeLayout containerTextViews;

    /**
     * Distinct view ids so the RelativeLayout rules can refer to the label views; the end label's
     * BELOW rule and the date views' alignment rules all name these ids.
     */
    private final int
            BUTTON_DEFINIR_INTERVALO_ID = 2,
            TEXTVIEW_INICIO_ROTULO_ID = 4,
            TEXTVIEW_TERMINO_ROTULO_ID = 8,
            TEXTVIEW_INICIO_ID = 22,
            TEXTVIEW_TERMINO_ID = 50,
            RELATIVELAYOUT_CONTAINER_TEXTVIEWS_ID = 100;

    /**
     * validarDataTermino turns on the end-before-start check at end-date confirmation. editFields
     * is passed to each picker field as its focusable-input flag and defaults to false.
     */
    private boolean validarDataTermino = true, editFields = false;
    /**
     * Defaults that XML attributes may replace. An empty preference key means that date is neither
     * loaded from nor saved to preferences.
     */
    private String
            mensagemValidacaoDataTermino = "A data final deve ser superior a data incial!",
            preferenceKeyDataInicio = "", preferenceKeyDataTermino = "" ,
            textRotuloInicio = "De:", textRotuloTermino = "Até:", textButtonDefinirIntervalo = "Alterar Datas";


    /**
     * Reads attributes first (skipped in the layout editor), then lets saved preference values
     * replace the attribute dates, and only then builds the views, so the labels and pickers show
     * the final dates. Loading needs the keys taken from the attributes, which is why init(attrs)
     * must run first.
     */
    public DateRangeControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode())
            init(attrs);

        loadPreferencesDates();

        init(context);
    }

    /**
     * For instances created in code, with no attributes and no preference loading. Both dates
     * start as today, and the preference keys stay empty unless set through the setters.
     */
    public DateRangeControl(Context context) {
        super(context);
        init(context);
    }

    /**
     * Builds the layout: a RelativeLayout holding each label with its date on one row, followed by
     * the button. Both dates must be non-null before their text is formatted, hence the fallback
     * to today.
     */
    private void init(Context context) {

        dateFormat = App.dtFormatLongNone;

        if(dataInicio == null)
            dataInicio = LocalDate.now();

        if(dataTermino == null)
            dataTermino = LocalDate.now();

        // With wrap_content widths, the weights 0.2 and 0.8 split the remaining horizontal space
        // between the button and the block of text views.
        LayoutParams                params_button_definir_intervalo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.2f);

        LayoutParams                params_container_views = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.8f);

        // Labels get a fixed 40-pixel width, so both dates start at the same horizontal position.
        RelativeLayout.LayoutParams params_inicio_rotulo = new RelativeLayout.LayoutParams(40, LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams params_termino_rotulo = new RelativeLayout.LayoutParams(40, LayoutParams.WRAP_CONTENT);
        params_termino_rotulo.addRule(RelativeLayout.BELOW, TEXTVIEW_INICIO_ROTULO_ID);

        // Each date sits to the right of its label, sharing its baseline and bottom, so the label
        // and date read as one row.
        RelativeLayout.LayoutParams params_inicio = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_inicio.addRule(RelativeLayout.ALIGN_BASELINE, TEXTVIEW_INICIO_ROTULO_ID);
        params_inicio.addRule(RelativeLayout.ALIGN_BOTTOM, TEXTVIEW_INICIO_ROTULO_ID);
        params_inicio.addRule(RelativeLayout.RIGHT_OF, TEXTVIEW_INICIO_ROTULO_ID);

        RelativeLayout.LayoutParams params_termino = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_termino.addRule(RelativeLayout.ALIGN_BASELINE, TEXTVIEW_TERMINO_ROTULO_ID);
        params_termino.addRule(RelativeLayout.ALIGN_BOTTOM, TEXTVIEW_TERMINO_ROTULO_ID);
        params_termino.addRule(RelativeLayout.RIGHT_OF, TEXTVIEW_TERMINO_ROTULO_ID);

        textViewInicioRotulo = new TextView(context);
        textViewInicioRotulo.setId(TEXTVIEW_INICIO_ROTULO_ID);
        textViewInicioRotulo.setTypeface(null, Typeface.BOLD);
        textViewInicioRotulo.setText(textRotuloInicio);
        textViewInicioRotulo.setLayoutParams(params_inicio_rotulo);

        textViewTerminoRotulo = new TextView(context);
        textViewTerminoRotulo.setId(TEXTVIEW_TERMINO_ROTULO_ID);
        textViewTerminoRotulo.setTypeface(null, Typeface.BOLD);
        textViewTerminoRotulo.setText(textRotuloTermino);
        textViewTerminoRotulo.setLayoutParams(params_termino_rotulo);

        textViewInicio = new TextView(context);
        textViewInicio.setId(TEXTVIEW_INICIO_ID);
        // Uses the XML pattern when one was given, otherwise dateFormat.
        textViewInicio.setText(simpleDateFormat == null ? dateFormat.format(dataInicio.toDate()) : simpleDateFormat.format(dataInicio.toDate()));
        textViewInicio.setLayoutParams(params_inicio);

        textViewTermino = new TextView(context);
        textViewTermino.setId(TEXTVIEW_TERMINO_ID);
        textViewTermino.setText(simpleDateFormat == null ? dateFormat.format(dataTermino.toDate()) : simpleDateFormat.format(dataTermino.toDate()));
        textViewTermino.setLayoutParams(params_termino);

        containerTextViews = new RelativeLayout(context);
        containerTextViews.setId(RELATIVELAYOUT_CONTAINER_TEXTVIEWS_ID);
        containerTextViews.setLayoutParams(params_container_views);
        containerTextViews.addView(textViewInicioRotulo);
        containerTextViews.addView(textViewTerminoRotulo);
        containerTextViews.addView(textViewInicio);
        containerTextViews.addView(textViewTermino);

        buttonDefinirIntervalo = new Button(context);
        buttonDefinirIntervalo.setId(BUTTON_DEFINIR_INTERVALO_ID);
        buttonDefinirIntervalo.setText(textButtonDefinirIntervalo);
        buttonDefinirIntervalo.setLayoutParams(params_button_definir_intervalo);
        // The control itself handles the click; onClick compares the clicked view with this
        // button.
        buttonDefinirIntervalo.setOnClickListener(this);

        addView(containerTextViews);
        addView(buttonDefinirIntervalo);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setVerticalGravity(Gravity.CENTER);
        setPadding(3, 3, 3, 3);

        // The pickers are built only at run time, not in the layout editor's preview.
        if (!isInEditMode()) {
            initDialogsDates(context);
        }
    }

    /**
     * Creates the two pickers and chains them: confirming the start date closes its picker and
     * opens the end-date picker. Each picker is seeded with the current field value. The pickers
     * take zero-based months, so March (3 in LocalDate) is passed as 2, and 1 is added back on
     * confirm.
     */
    private void initDialogsDates(Context context) {

        dataInicioDialog = new DatePickerDialog(context);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, editFields);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, editFields);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, editFields);
        dataInicioDialog.setTile("Data Início");
        dataInicioDialog.setInitDate(dataInicio.getDayOfMonth(), (dataInicio.getMonthOfYear()-1), dataInicio.getYear());
        dataInicioDialog.setOnClickListenerDefinir(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored without validation; the check against the end date happens only when the
                // end picker is confirmed.
                dataInicio = new LocalDate(dataInicioDialog.getYear(), dataInicioDialog.getMonth()+1, dataInicioDialog.getDay());
                dataInicioDialog.dismiss();
                textViewInicio.setText(dateFormat.format(dataInicio.toDate()));
                // If the end picker is not then confirmed, dataInicio keeps the new value but
                // nothing is saved and the listener is not called.
                dataTerminoDialog.show();
            }
        });

        dataTerminoDialog = new DatePickerDialog(context);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, editFields);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, editFields);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, editFields);
        dataTerminoDialog.setTile("Data Término");
        dataTerminoDialog.setInitDate(dataTermino.getDayOfMonth(), (dataTermino.getMonthOfYear()-1), dataTermino.getYear());
        dataTerminoDialog.setOnClickListenerDefinir(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the chosen day as a LocalDate so it can be compared with dataInicio
                // before anything is stored.
                LocalDate vDataValidation = new LocalDate(dataTerminoDialog.getYear(), dataTerminoDialog.getMonth()+1, dataTerminoDialog.getDay());
                // compareTo is negative only when the end falls before the start, so an equal day
                // passes. For example, a start on the 10th and an end on the 5th of the same month
                // shows the alert and leaves the picker open, so the user can choose again.
                if(validarDataTermino && vDataValidation.compareTo(dataInicio) < 0){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setTitle("Atenção");
                    dialog.setMessage(mensagemValidacaoDataTermino);
                    dialog.setNeutralButton("OK", null);
                    dialog.create().show();
                }else{
                    // Accepted: the field and label are updated, the picker is closed and both
                    // dates are persisted before the listener is called, so a listener that reads
                    // the preferences sees the new values.
                    dataTermino = vDataValidation;
                    textViewTermino.setText(dateFormat.format(dataTermino.toDate()));
                    dataTerminoDialog.dismiss();
                    savePreferencesDates();

                    if(onIntervalDefinedListener != null)
                        onIntervalDefinedListener.onIntervalDefined(dataInicio.toDate(), dataTermino.toDate());
                }
            }
        });
    }

    /**
     * Copies the DateRangeControl styleable attributes into the fields. The case values are the
     * attribute indexes from R.styleable.DateRangeControl, so the switch must follow the order in
     * which the attributes are declared there.
     */
    private void init(AttributeSet attrs){

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DateRangeControl);

            // getIndexCount covers only the attributes actually set in the layout, so unset ones
            // keep their field defaults.
            final int N = a.getIndexCount();

            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                // índices dos atributos de R.styleable.DateRangeControl
                switch (attr)
                {
                    case 0:
                        preferenceKeyDataInicio = a.getString(attr);
                        break;
                    case 1:
                        preferenceKeyDataTermino = a.getString(attr);
                        break;
                    case 2:
                        mensagemValidacaoDataTermino = a.getString(attr);
                        break;
                    case 3:
                        editFields = a.getBoolean(attr, false);
                        break;
                    case 4:
                        validarDataTermino = a.getBoolean(attr, true);
                        break;
                    case 5:
                        // Accepts the word now or a string that LocalDate can parse. A null or
                        // unparsable value is caught and also gives today; the end date below
                        // follows the same rule.
                        try {
                            if(a.getString(attr).equals("now"))
                                dataInicio = LocalDate.now();
                            else
                                dataInicio = new LocalDate(a.getString(attr));
                        } catch (Exception ex) {
                            dataInicio = LocalDate.now();
                        }
                        break;
                    case 6:
                        try {
                            if(a.getString(attr).equals("now"))
                                dataTermino = LocalDate.now();
                            else
                                dataTermino = new LocalDate(a.getString(attr));
                        } catch (Exception ex) {
                            dataTermino = LocalDate.now();
                        }
                        break;
                    case 7:
                        textRotuloInicio = a.getString(attr);
                        break;
                    case 8:
                        textRotuloTermino = a.getString(attr);
                        break;
                    case 9:
                        textButtonDefinirIntervalo = a.getString(attr);
                        break;
                    case 10:
                        // The pattern only affects the initial label text built in init.
                        simpleDateFormat = new SimpleDateFormat(a.getString(attr));
                        break;
                }
            }
            // Returns the TypedArray to the framework; it must not be read after this.
            a.recycle();
        }
    }

    /**
     * Replaces each date that has a non-empty key with the stored value, read as epoch
     * milliseconds. With no stored entry, getLong returns the date's own milliseconds, so the date
     * stays unchanged (or becomes today if it was null). Returns true whenever the preferences
     * object was obtained.
     */
    private boolean loadPreferencesDates() {

        SharedPreferences settings =  App.getAppContext().getSharedPreferences("DateRangesPreferences", Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);

        boolean retorno = false;

        if (settings != null) {

            if(!preferenceKeyDataInicio.equals("")) {
                if(dataInicio == null)
                    dataInicio = LocalDate.now();
                // new LocalDate(long) reads the milliseconds in the default time zone, matching
                // how savePreferencesDates wrote them with toDate().
                dataInicio = new LocalDate(settings.getLong(preferenceKeyDataInicio, dataInicio.toDate().getTime()));
            }

            if(!preferenceKeyDataTermino.equals("")) {
                if(dataTermino == null)
                    dataTermino = LocalDate.now();
                dataTermino = new LocalDate(settings.getLong(preferenceKeyDataTermino, dataTermino.toDate().getTime()));
            }

            retorno = true;
        }

        return retorno;
    }

    /**
     * Writes each date whose key is non-empty as the milliseconds of its start of day in the
     * default time zone. Both values go into one synchronous commit, and the method returns true
     * once the preferences object was obtained.
     */
    private boolean savePreferencesDates() {

        SharedPreferences settings = App.getAppContext().getSharedPreferences("DateRangesPreferences", Context.MODE_WORLD_READABLE + Context.MODE_WORLD_WRITEABLE);

        boolean retorno = false;

        if (settings != null) {

            SharedPreferences.Editor e = settings.edit();

            if(!preferenceKeyDataInicio.equals(""))
                e.putLong(preferenceKeyDataInicio, dataInicio.toDate().getTime());

            if(!preferenceKeyDataTermino.equals(""))
                e.putLong(preferenceKeyDataTermino, dataTermino.toDate().getTime());

            e.commit();

            retorno = true;
        }

        return retorno;
    }

    /**
     * Only the button is handled here; opening the start picker begins the chained selection.
     */
    @Override
    public void onClick(View v) {

        if(v == buttonDefinirIntervalo)
            dataInicioDialog.show();
    }

    /**
     * @param editFields (true: permite que usuário altere dia, mês e ano da datas de inínicio e término
     * manualmente. Default false)
     */
    public void setEditFields(boolean editFields) {

        // Applies the flag to pickers already built. In the layout editor they are null, and only
        // the field changes.
        if(dataInicioDialog != null) {
            dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, editFields);
            dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, editFields);
            dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, editFields);
        }

        if(dataTerminoDialog != null) {
            dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, editFields);
            dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, editFields);
            dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, editFields);
        }
        // Kept so that isEditFields reports the current setting.
        this.editFields = editFields;
    }
    /**
     * @return Key Da preference da data de inicio
     */
    public String getPreferenceKeyDataInicio() {
        return preferenceKeyDataInicio;
    }

    /**
     * @param preferenceKeyDataInicio (Key da preference da data de inicio)
     */
    public void setPreferenceKeyDataInicio(String preferenceKeyDataInicio) {
        // Affects only later saves; the constructor has already loaded preferences using the old
        // key.
        this.preferenceKeyDataInicio = preferenceKeyDataInicio;
    }

    /**
     * @return Key da preference da data de termino
     */
    public String getPreferenceKeyDataTermino() {
        return preferenceKeyDataTermino;
    }

    /**
     * @param preferenceKeyDataTermino (Key da preference da data de termino)
     */
    public void setPreferenceKeyDataTermino(String preferenceKeyDataTermino) {
        // As with the start key, the new key takes effect at the next save.
        this.preferenceKeyDataTermino = preferenceKeyDataTermino;
    }

    public boolean isEditFields() {
        return editFields;
    }

    /**
     * @return DateFormat (formato de apresentação das datas)
     */
    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * @param dateFormat (formato para apresentação das datas na tela.
     * Padrão: App.dtFormatLongNone)
     */
    public void setDateFormat(DateFormat dateFormat) {
        // Used for label text written by the picker callbacks from now on; labels already shown
        // are not reformatted.
        this.dateFormat = dateFormat;
    }

    /**
     * @return DatePickerDialog Inicio ( Dialog do Inicio )
     */
    public DatePickerDialog getDataInicioDialog() {
        return dataInicioDialog;
    }

    /**
     * @return DatePickerDialog Termino( Dialog do Termino)
     */
    public DatePickerDialog getDataTerminoDialog() {
        return dataTerminoDialog;
    }

    /**
     * @return LocalDate Inicio
     */
    public LocalDate getDataInicio() {
        return dataInicio;
    }

    /**
     * @param dataInicio (date inicio)
     */
    public void setDataInicio(LocalDate dataInicio) {
        // Changes only the field: the label and the start picker keep what init gave them, while
        // the next end-date check and save use this value.
        this.dataInicio = dataInicio;
    }

    /**
     * @param dataTermino (date termino)
     */
    public void setDataTermino(LocalDate dataTermino) {
        // Changes only the field; the end label and the end picker are not updated.
        this.dataTermino = dataTermino;
    }

    /**
     * @return LocalDate Termino
     */
    public LocalDate getDataTermino() {
        return dataTermino;
    }

    /**
     * @return TextView Inicio
     */
    public TextView getTextViewInicio() {
        return textViewInicio;
    }

    /**
     * @return TextView Inicio Rotulo
     */
    public TextView getTextViewInicioRotulo() {
        return textViewInicioRotulo;
    }

    /**
     * @return TextView Termino Rotulo
     */
    public TextView getTextViewTerminoRotulo() {
        return textViewTerminoRotulo;
    }

    /**
     * @return TextView Termino
     */
    public TextView getTextViewTermino() {
        return textViewTermino;
    }

    /**
     * @return Button DefinirIntervalo
     */
    public Button getButtonDefinirIntervalo() {
        return buttonDefinirIntervalo;
    }

    public RelativeLayout getContainerTextViews() {
        return containerTextViews;
    }

    public boolean isValidarDataTermino() {
        return validarDataTermino;
    }

    /**
     * @param validarDataTermino (validar que a data de termino não seja anterior a data inicio. Default true)
     */
    public void setValidarDataTermino(boolean validarDataTermino) {
        // Read at each end-date confirmation, so a change applies from the next confirmation on.
        this.validarDataTermino = validarDataTermino;
    }

    /**
     * @return String //mensagem quando a data de termino é menor que a inicial
     */
    public String getMensagemValidacaoDataTermino() {
        return mensagemValidacaoDataTermino;
    }

    /**
     * @param mensagemValidacaoDataTermino (mensagem quando a data de termino é menor que a inicial)
     */
    public void setMensagemValidacaoDataTermino(String mensagemValidacaoDataTermino) {
        // Read when the alert is built, so a new message shows on the next failed check.
        this.mensagemValidacaoDataTermino = mensagemValidacaoDataTermino;
    }

    public OnIntervalDefinedListener getOnIntervalDefinedListener() {
        return onIntervalDefinedListener;
    }

    /**
     * OnIntervalDefinedListener(evento para captura do intervalo de datas definidos pelo usuário)
     */
    public void setOnIntervalDefinedListener(OnIntervalDefinedListener onIntervalDefinedListener) {
        // Called only after an end date passes validation and has been saved; with null, no one is
        // notified.
        this.onIntervalDefinedListener = onIntervalDefinedListener;
    }
}
