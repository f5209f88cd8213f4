/*
 * Compound view that shows a start date and an end date with labels, plus a button that walks the
 * user through picking both. The constructor reads XML attributes first, then saved dates from
 * shared preferences, then builds the child views and the two picker dialogs from that state, so
 * the order of these calls matters. Tapping the button opens the start dialog. Confirming it
 * stores the start date and opens the end dialog, whose confirmation checks the range, saves both
 * dates and notifies the OnIntervalDefinedListener. The dates live in dataInicio and dataTermino,
 * and the text views are refreshed by hand wherever those fields change.
 */
package selratia.android.componentes;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.R;

public class DateRangeControl extends LinearLayout
        implements View.OnClickListener {

    /**
     * Built in initDialogsDates, and only outside edit mode, so both dialogs stay null in the
     * layout preview.
     */
    public DatePickerDialog dataInicioDialog;
    public DatePickerDialog dataTerminoDialog;
    public LocalDate dataInicio;
    public LocalDate dataTermino;
    public RelativeLayout containerTextViews;
    public TextView textViewInicioRotulo;
    public TextView textViewTerminoRotulo;
    public TextView textViewInicio;
    public TextView textViewTermino;
    public Button buttonDefinirIntervalo;
    /**
     * Default formatter taken from App; simpleDateFormat, when the dateFormat attribute sets it,
     * takes precedence in every text update.
     */
    public DateFormat dateFormat;
    public SimpleDateFormat simpleDateFormat = null;

    public OnIntervalDefinedListener onIntervalDefinedListener;

    /**
     * When true, an end date earlier than the start is rejected; an equal date passes, because
     * compareTo must be negative to fail.
     */
    public boolean validarDataTermino = true;
    /**
     * Read only when the dialogs are built, to set whether the day, month and year fields can take
     * focus, so changing it afterwards does not affect existing dialogs.
     */
    public boolean editFields = false;

    public String mensagemValidacaoDataTermino = "A data final deve ser superior a data inicial!";

    public String textRotuloInicio     = "De:  ";
    public String textRotuloTermino    = "Até: ";
    public String textButtonDefinirIntervalo = "Alterar Datas";


    /**
     * An empty key turns off both saving and loading of that date.
     */
    public String preferenceKeyDataInicio  = "";
    public String preferenceKeyDataTermino = "";

    /**
     * Only stores the date; the text view and dialog keep showing their previous value.
     */
    public void setDataInicio(LocalDate dataInicio) {
        this.dataInicio = dataInicio;
    }

    public void setDataTermino(LocalDate dataTermino) {
        this.dataTermino = dataTermino;
    }

    public DatePickerDialog getDataTerminoDialog() {
        return dataTerminoDialog;
    }

    public void setTextViewInicio(TextView textViewInicio) {
        this.textViewInicio = textViewInicio;
    }

    public void setTextViewTermino(TextView textViewTermino) {
        this.textViewTermino = textViewTermino;
    }

    public LocalDate getDataInicio() {
        return this.dataInicio;
    }

    public LocalDate getDataTermino() {
        return this.dataTermino;
    }

    public void setOnIntervalDefinedListener(OnIntervalDefinedListener listener) {
        this.onIntervalDefinedListener = listener;
    }

    public DateRangeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read first so the preference keys, format and flags are known before
        // loading and building; this step is skipped in the layout editor.
        if (!isInEditMode()) {
            init(attrs);
        }
        // Saved dates override the dates from attributes, and both steps run before init(context)
        // so that the views are built showing the result.
        loadPreferencesDates();
        init(context);
    }

    public final void init(Context context) {

        dateFormat = App.dtFormatMediumNone;


        // Falls back to today when neither the attributes nor the preferences supplied a date.
        if (dataInicio == null)
            dataInicio = LocalDate.now();

        if (dataTermino == null)
            dataTermino = LocalDate.now();


        // In the horizontal row, the button gets weight 0.2 and the date container gets 0.8.
        LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.2f);
        LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.8f);

        RelativeLayout.LayoutParams layoutParamsDataInicioRotulo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParamsDataTerminoRotulo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // RelativeLayout rules refer to sibling views by id: 4 is the start label and 8 is the end
        // label, so these numbers must match the setId calls below.
        layoutParamsDataTerminoRotulo.addRule(RelativeLayout.BELOW, 4);

        RelativeLayout.LayoutParams layoutParamsDataInicio = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Places the start value to the right of the start label, on the same baseline.
        layoutParamsDataInicio.addRule(RelativeLayout.ALIGN_BASELINE, 4);
        layoutParamsDataInicio.addRule(RelativeLayout.ALIGN_BOTTOM, 4);
        layoutParamsDataInicio.addRule(RelativeLayout.RIGHT_OF, 4);

        RelativeLayout.LayoutParams layoutParamsDataTermino = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParamsDataTermino.addRule(RelativeLayout.ALIGN_BASELINE, 8);
        layoutParamsDataTermino.addRule(RelativeLayout.ALIGN_BOTTOM, 8);
        layoutParamsDataTermino.addRule(RelativeLayout.RIGHT_OF, 8);


        textViewInicioRotulo = new TextView(context);
        textViewInicioRotulo.setId(4);
        textViewInicioRotulo.setTypeface(null, Typeface.BOLD);
        textViewInicioRotulo.setText(textRotuloInicio);
        textViewInicioRotulo.setLayoutParams(layoutParamsDataInicioRotulo);

        textViewTerminoRotulo = new TextView(context);
        textViewTerminoRotulo.setId(8);
        textViewTerminoRotulo.setTypeface(null, Typeface.BOLD);
        textViewTerminoRotulo.setText(textRotuloTermino);
        textViewTerminoRotulo.setLayoutParams(layoutParamsDataTerminoRotulo);


        textViewInicio = new TextView(context);
        textViewInicio.setId(22);
        // Uses simpleDateFormat when it is set and dateFormat otherwise; the same choice repeats
        // wherever a date is shown.
        textViewInicio.setText((simpleDateFormat == null ? dateFormat : simpleDateFormat).format(dataInicio.toDate()));
        textViewInicio.setLayoutParams(layoutParamsDataInicio);

        textViewTermino = new TextView(context);
        textViewTermino.setId(50);
        textViewTermino.setText((simpleDateFormat == null ? dateFormat : simpleDateFormat).format(dataTermino.toDate()));
        textViewTermino.setLayoutParams(layoutParamsDataTermino);


        containerTextViews = new RelativeLayout(context);
        containerTextViews.setId(100);
        containerTextViews.setLayoutParams(layoutParams2);
        containerTextViews.addView(textViewInicioRotulo);
        containerTextViews.addView(textViewTerminoRotulo);
        containerTextViews.addView(textViewInicio);
        containerTextViews.addView(textViewTermino);

        buttonDefinirIntervalo = new Button(context);
        buttonDefinirIntervalo.setId(2);
        buttonDefinirIntervalo.setText(textButtonDefinirIntervalo);
        buttonDefinirIntervalo.setLayoutParams(layoutParams1);
        buttonDefinirIntervalo.setOnClickListener(this);

        addView(containerTextViews);
        addView(buttonDefinirIntervalo);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setVerticalGravity(Gravity.CENTER);
        setPadding(3, 3, 3, 3);

        // Dialogs are created only outside edit mode, after the dates are settled, because they
        // are seeded with dataInicio and dataTermino.
        if (!isInEditMode()) {
            initDialogsDates(context);
        }

    }

    public final void initDialogsDates(Context context) {

        dataInicioDialog = new DatePickerDialog(context, null);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, editFields);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, editFields);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, editFields);

        dataInicioDialog.setTile("Data Início");
        // The month passed in is one less than Joda's 1-based month, and getMes gets one added
        // back, so the dialog treats months as zero-based: March, 3 in Joda, goes in as 2.
        dataInicioDialog.setDataInicial(dataInicio.getDayOfMonth(), dataInicio.getMonthOfYear()-1, dataInicio.getYear());
        dataInicioDialog.setClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the start date from the dialog's year, month and day, converting the
                // month back to Joda's 1-based form.
                dataInicio = new LocalDate(dataInicioDialog.getAno(), dataInicioDialog.getMes() + 1, dataInicioDialog.getDia());
                dataInicioDialog.dismiss();
                textViewInicio.setText((simpleDateFormat == null ? dateFormat : simpleDateFormat).format(dataInicio.toDate()));
                // Chains straight into the end dialog; nothing is saved or reported until the end
                // date is confirmed.
                dataTerminoDialog.show();
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // The calendar path reads the date already assembled by the dialog instead of
                // rebuilding it from parts.
                dataInicio = dataInicioDialog.getSelectedDate();
                dataInicioDialog.dismiss();
                textViewInicio.setText((simpleDateFormat == null ? dateFormat : simpleDateFormat).format(dataInicio.toDate()));
                dataTerminoDialog.show();
            }
        });

        dataTerminoDialog = new DatePickerDialog(context, null);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, editFields);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, editFields);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, editFields);

        dataTerminoDialog.setTile("Data Término");
        dataTerminoDialog.setDataInicial(dataTermino.getDayOfMonth(), dataTermino.getMonthOfYear()-1, dataTermino.getYear());
        dataTerminoDialog.setClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalDate dataSelecionada = new LocalDate(dataTerminoDialog.getAno(), dataTerminoDialog.getMes() + 1, dataTerminoDialog.getDia());
                // A rejected end date only shows an alert; the end dialog stays open and nothing
                // is stored.
                if (validarDataTermino && (dataSelecionada.compareTo(dataInicio) < 0)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                    alert.setIconAttribute(android.R.attr.alertDialogIcon);
                    alert.setTitle(view.getContext().getString(R.string.atencao));
                    alert.setMessage(mensagemValidacaoDataTermino);
                    alert.setNeutralButton("OK", null);
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else {
                    dataTermino = dataSelecionada;
                    textViewTermino.setText((simpleDateFormat == null ? dateFormat : simpleDateFormat).format(dataTermino.toDate()));
                    dataTerminoDialog.dismiss();
                    // Persists both dates, then reports them as Date values at local midnight,
                    // which is what LocalDate.toDate returns.
                    savePreferencesDates();
                    if (onIntervalDefinedListener != null) {
                        onIntervalDefinedListener.onIntervalDefined(dataInicio.toDate(), dataTermino.toDate());
                    }
                }
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                LocalDate dataSelecionada = dataTerminoDialog.getSelectedDate();
                if (validarDataTermino && (dataSelecionada.compareTo(dataInicio) < 0)) {
                    // Resets the end dialog's starting date to the current start date before
                    // showing the alert.
                    dataTerminoDialog.setDataInicial(dataInicio);
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setIconAttribute(android.R.attr.alertDialogIcon);
                    alert.setTitle(context.getString(R.string.atencao));
                    alert.setMessage(mensagemValidacaoDataTermino);
                    // OK resets both dates to today and refreshes the two texts, without saving or
                    // notifying the listener.
                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dataInicio = LocalDate.now();
                            dataTermino = LocalDate.now();
                            textViewInicio.setText((simpleDateFormat == null ? dateFormat : simpleDateFormat).format(dataInicio.toDate()));
                            textViewTermino.setText((simpleDateFormat == null ? dateFormat : simpleDateFormat).format(dataTermino.toDate()));
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                } else {
                    dataTermino = dataSelecionada;
                    textViewTermino.setText((simpleDateFormat == null ? dateFormat : simpleDateFormat).format(dataTermino.toDate()));
                    dataTerminoDialog.dismiss();
                    savePreferencesDates();
                    if (onIntervalDefinedListener != null) {
                        onIntervalDefinedListener.onIntervalDefined(dataInicio.toDate(), dataTermino.toDate());
                    }
                }
            }
        });
    }

    public final void init(AttributeSet attrs) {
        if (attrs != null) {
            // getIndexCount and getIndex visit only the attributes present in the XML, so absent
            // ones keep the field defaults.
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DateRangeControl);
            int indexCount = mTypedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = mTypedArray.getIndex(i);
                switch (index) {
                    case R.styleable.DateRangeControl_dataInicio:
                        try {
                            // The literal now means today; any other text is parsed by Joda's
                            // LocalDate, and a missing value or unparseable text ends in the catch
                            // and becomes today.
                            if (mTypedArray.getString(index).equals("now"))
                                dataInicio = LocalDate.now();
                            else
                                dataInicio = new LocalDate(mTypedArray.getString(index));
                        }
                        catch (Exception e) {
                            dataInicio = LocalDate.now();
                        }
                        break;
                    case R.styleable.DateRangeControl_dataTermino:
                        try {
                            if (mTypedArray.getString(index).equals("now"))
                                dataTermino = LocalDate.now();
                            else
                                dataTermino = new LocalDate(mTypedArray.getString(index));
                        } catch (Exception e) {
                            dataTermino = LocalDate.now();
                        }
                        break;
                    case R.styleable.DateRangeControl_dateFormat:
                        // This pattern replaces the App default formatter in every later text
                        // update, including the one made while building the views.
                        this.simpleDateFormat = new SimpleDateFormat(mTypedArray.getString(index));
                        break;
                    case R.styleable.DateRangeControl_editFields:
                        editFields = mTypedArray.getBoolean(index, false);
                        break;
                    case R.styleable.DateRangeControl_mensagemValidacaoDataTermino:
                        mensagemValidacaoDataTermino = mTypedArray.getString(index);
                        break;
                    case R.styleable.DateRangeControl_preferenceKeyDataInicio:
                        preferenceKeyDataInicio  = mTypedArray.getString(index);
                        break;
                    case R.styleable.DateRangeControl_preferenceKeyDataTermino:
                        preferenceKeyDataTermino  = mTypedArray.getString(index);
                        break;
                    case R.styleable.DateRangeControl_textButtonDefinirIntervalo:
                        textButtonDefinirIntervalo = mTypedArray.getString(index);
                        break;
                    case R.styleable.DateRangeControl_textRotuloInicio:
                        textRotuloInicio   = mTypedArray.getString(index);
                        break;
                    case R.styleable.DateRangeControl_textRotuloTermino:
                        textRotuloTermino = mTypedArray.getString(index);
                        break;
                    case R.styleable.DateRangeControl_validarDataTermino:
                        validarDataTermino = mTypedArray.getBoolean(index, true);
                        break;
                }
            }
            // Returns the TypedArray for reuse; it must not be read after this call.
            mTypedArray.recycle();
        }
    }

    public final boolean loadPreferencesDates() {
        // Loading and saving share this private preferences file and are keyed by the configurable
        // preference keys.
        SharedPreferences preferences = App.getAppContext().getSharedPreferences("DateRangesPreferences", Context.MODE_PRIVATE);

        if (preferences != null) {

            if (!preferenceKeyDataInicio.equals("")) {
                // Stored values are epoch milliseconds. The default is the current date, or today,
                // converted the same way, so a missing key leaves the date effectively unchanged.
                dataInicio = new LocalDate(preferences.getLong(preferenceKeyDataInicio, (dataInicio == null ? LocalDate.now() : dataInicio).toDate().getTime()));
            }

            if (!preferenceKeyDataTermino.equals("")) {
                dataTermino = new LocalDate(preferences.getLong(preferenceKeyDataTermino, (dataTermino == null ? LocalDate.now() : dataTermino).toDate().getTime()));
            }

            return true;
        }

        return false;
    }

    public final boolean savePreferencesDates() {
        SharedPreferences preferences = App.getAppContext().getSharedPreferences("DateRangesPreferences", Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (!preferenceKeyDataInicio.equals("")) {
                // LocalDate.toDate gives local midnight, and loading turns those milliseconds back
                // into the same local date when the time zone is unchanged.
                editor.putLong(preferenceKeyDataInicio, dataInicio.toDate().getTime());
            }

            if (!preferenceKeyDataTermino.equals("")) {
                editor.putLong(preferenceKeyDataTermino, dataTermino.toDate().getTime());
            }

            // commit writes synchronously and its result is ignored; the method returns true
            // whenever the preferences object was obtained.
            editor.commit();

            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the range button is handled; the whole interval is chosen through the chained
        // dialogs.
        if (view == buttonDefinirIntervalo) {
            dataInicioDialog.show();
        }
    }

    /**
     * Called with the start and end dates after an accepted end date is confirmed through either
     * of the end dialog's callbacks.
     */
    public interface OnIntervalDefinedListener {
        public void onIntervalDefined(Date dateFrom, Date dateTo);
    }

}
