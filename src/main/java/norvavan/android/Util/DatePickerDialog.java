/*
 * Offers one date-choosing API over two UIs: a betterpickers calendar fragment, used when a
 * FragmentManager is given or can be taken from an AppCompatActivity context, and otherwise a
 * plain Dialog holding the DatePicker from util_datepicker_dialog. DIALOG_PERSONLAIZADO picks the
 * path in show() and in the getters. In fragment mode the date lives in dataInicial, which the
 * fragment's date-changed listener keeps current; in dialog mode it is read back from the
 * DatePicker. Callers set the start date, title and click handlers before show(), whose
 * isScheduledToShow flag blocks a second show until dismissal clears it.
 */
package norvavan.android.Util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.codetroopers.betterpickers.OnDialogDismissListener;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.R;

public class DatePickerDialog {
    public enum FieldDatePicker {
        YEAR,
        MONTH,
        DAY
    }

    public Dialog dialog;
    public Button btnDefinir;
    public Button btnCancelar;
    public DatePicker datePicker;

    public Context context;

    public CalendarDatePickerDialogFragment calendarDatePickerDialogFragment;
    public FragmentManager fragmentManager;

    /**
     * Internal year, month and day views of the DatePicker, found by initViewFields; each stays
     * null if its field is not found, and the setters that use them then do nothing.
     */
    public View vYearPicker;
    public View vMonthPicker;
    public View vDayPicker;

    /**
     * Starts true; in this class only verificaFragment clears it, when no FragmentManager can be
     * obtained, which switches show() and the getters to the plain dialog.
     */
    public boolean DIALOG_PERSONLAIZADO = true;
    /**
     * The chosen date in fragment mode; starts as today and is replaced on each fragment date
     * change or setter call.
     */
    public org.joda.time.LocalDate dataInicial;

    /**
     * Read by show(): a true click flag keeps a caller's button listener from being replaced by a
     * dismiss-only one, and set_title keeps a caller's title instead of the formatted date.
     */
    public boolean click_definir = false;
    public boolean click_cancelar = false;
    public boolean set_title = false;

    /**
     * True from show() until dismissal, so repeated show() calls return early instead of stacking
     * dialogs.
     */
    public boolean isScheduledToShow = false;

    public DatePickerDialog(Context context, FragmentManager fragmentManager) {
        this.context = context;
        // Runs first so DIALOG_PERSONLAIZADO is settled before show() and the getters read it.
        this.fragmentManager = verificaFragment(context, fragmentManager);

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.util_datepicker_dialog);

        btnDefinir = dialog.findViewById(R.id.btnDefinirData);
        btnCancelar = dialog.findViewById(R.id.btnCancelarData);
        datePicker = dialog.findViewById(R.id.datePicker);

        dataInicial =  org.joda.time.LocalDate.now();

        calendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment();
        calendarDatePickerDialogFragment.setFirstDayOfWeek(Calendar.SUNDAY);
        // Joda months run 1 to 12 while the fragment gets the zero-based month, the same form
        // setDataInicial(int, int, int) passes through; a March date is preselected as month 2.
        calendarDatePickerDialogFragment.setPreselectedDate(dataInicial.getYear(), dataInicial.getMonthOfYear() - 1, dataInicial.getDayOfMonth());
        calendarDatePickerDialogFragment.setDoneText("DEFINIR");
        calendarDatePickerDialogFragment.setCancelText("CANCELAR");
        // Not cancelable, so back presses and outside touches do not close the fragment.
        calendarDatePickerDialogFragment.setCancelable(false);
        calendarDatePickerDialogFragment.setThemeCustom(R.style.MyCustomBetterPickersDialogs);
        calendarDatePickerDialogFragment.registerOnDateChangedListener(new CalendarDatePickerDialogFragment.OnDateChangedListener() {
            @Override
            public void onDateChanged() {
                Calendar calendar = Calendar.getInstance();
                // Converts the selected day through a Calendar in the default time zone;
                // Calendar.MONTH is zero-based, so the +1 maps MONTH 2 to Joda month 3 (March).
                calendar.setTimeInMillis(calendarDatePickerDialogFragment.getSelectedDay().getDateInMillis());
                dataInicial = new org.joda.time.LocalDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }
        });


        // Needs datePicker, so it must follow the findViewById calls above.
        initViewFields();
    }

    /**
     * A non-null manager is returned unchanged and the flag keeps its value. For null it falls
     * back to the activity's support FragmentManager; a context that is not an AppCompatActivity
     * throws ClassCastException, caught here, which selects the plain dialog.
     */
    public final FragmentManager verificaFragment(Context context, FragmentManager fragmentManager){
        if(fragmentManager != null){
            return fragmentManager;
        }else {
            try {
                AppCompatActivity activity = (AppCompatActivity) context;
                if (activity.getSupportFragmentManager() != null) {
                    fragmentManager = activity.getSupportFragmentManager();
                }
                DIALOG_PERSONLAIZADO = fragmentManager != null;
            } catch (Exception e) {
                DIALOG_PERSONLAIZADO = false;
            }
            return fragmentManager;
        }
    }

    // Looks up the internal year/month/day views of the DatePicker by reflection.
    public final void initViewFields(){
        try {
            // Scans only fields declared by the picker's runtime class; the loop breaks early only
            // on a non-matching field once all three views are set.
            Field[] datePickerDialogFields = datePicker.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (vYearPicker == null && datePickerDialogField.getName().equals("mYearSpinner") || datePickerDialogField.getName().equals("mYearPicker")) {
                    datePickerDialogField.setAccessible(true);
                    Object yearPicker = datePickerDialogField.get(datePicker);
                    vYearPicker = (View) yearPicker;
                } else if (vMonthPicker == null && datePickerDialogField.getName().equals("mMonthSpinner") || datePickerDialogField.getName().equals("mMonthPicker")) {
                    datePickerDialogField.setAccessible(true);
                    Object monthPicker = datePickerDialogField.get(datePicker);
                    vMonthPicker = (View) monthPicker;
                } else if(vDayPicker == null && datePickerDialogField.getName().equals("mDaySpinner") || datePickerDialogField.getName().equals("mDayPicker")) {
                    datePickerDialogField.setAccessible(true);
                    Object dayPicker = datePickerDialogField.get(datePicker);
                    vDayPicker = (View) dayPicker;
                }else {
                    if(vYearPicker != null && vMonthPicker != null && vDayPicker != null){
                        break;
                    }
                }

            }
        }catch (SecurityException | IllegalAccessException | IllegalArgumentException e ){
            // Log is the same-package class whose methods have empty bodies, so a reflection
            // failure leaves the views null with no output.
            Log.d("ERROR",e.getMessage());
        }
    }

    /**
     * mes is zero-based like DatePicker: mes 0 (January) is stored in dataInicial as Joda month 1,
     * while the fragment and picker receive 0 unchanged. The null listener means picker changes
     * are only read back through the getters.
     */
    public void setDataInicial(int dia, int mes, int ano) {
        dataInicial = new org.joda.time.LocalDate(ano, mes + 1, dia);
        calendarDatePickerDialogFragment.setPreselectedDate(ano, mes, dia);
        datePicker.init(ano, mes, dia, null);
    }
    /**
     * Copies the date, then gives the fragment and the DatePicker the month minus one; setInitDate
     * below does the same steps.
     */
    public void setDataInicial(org.joda.time.LocalDate dataInicial) {
        this.dataInicial = new org.joda.time.LocalDate(dataInicial);
        calendarDatePickerDialogFragment.setPreselectedDate(this.dataInicial.getYear(), this.dataInicial.getMonthOfYear() - 1, this.dataInicial.getDayOfMonth());
        datePicker.init(this.dataInicial.getYear(),this.dataInicial.getMonthOfYear() - 1,this.dataInicial.getDayOfMonth(), null);
    }

    public void setInitDate(org.joda.time.LocalDate dataInicial) {
        this.dataInicial = new org.joda.time.LocalDate(dataInicial);
        calendarDatePickerDialogFragment.setPreselectedDate(this.dataInicial.getYear(), this.dataInicial.getMonthOfYear() - 1, this.dataInicial.getDayOfMonth());
        datePicker.init(this.dataInicial.getYear(),this.dataInicial.getMonthOfYear() - 1,this.dataInicial.getDayOfMonth(), null);
    }

    public void setTile(String title) {
        dialog.setTitle(title);
        // A null or empty title leaves set_title false, so show() replaces it with the formatted
        // start date.
        this.set_title = title != null && !title.isEmpty();
    }


    public void dismiss(){
        // Also reached from the fragment's dismiss listener, so the flag is cleared whichever UI
        // was shown.
        this.isScheduledToShow = false;
        dialog.dismiss();
    }

    public void show(){
        if(this.isScheduledToShow){
            return;
        }

        calendarDatePickerDialogFragment.setOnDismissListener(new OnDialogDismissListener() {
            @Override
            public void onDialogDismiss(DialogInterface dialogInterface) {
                dismiss();
            }
        });

        // Resets the flag when the plain dialog closes by any route.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isScheduledToShow = false;
            }
        });

        // Default handlers only close the dialog and are installed just where the caller has not
        // set a listener.
        if(!click_cancelar) btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });
        if(!click_definir)btnDefinir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });

        // Without a caller title, the plain dialog's title is dataInicial formatted by
        // App.dtFormatLongNone.
        if(!set_title) dialog.setTitle(App.dtFormatLongNone.format(dataInicial.toDate()));

        if(DIALOG_PERSONLAIZADO){
            calendarDatePickerDialogFragment.show(fragmentManager, "DATA_FRAGMENT");
        }else{
            dialog.show();
        }

        // Set only after the show call, so an exception while showing leaves the flag false.
        this.isScheduledToShow = true;

    }

    public int getDia() {
        return DIALOG_PERSONLAIZADO ? dataInicial.getDayOfMonth() : datePicker.getDayOfMonth();
    }

    public int getMes() {
        return DIALOG_PERSONLAIZADO ? dataInicial.getMonthOfYear() : datePicker.getMonth();
    }

    /**
     * The DatePicker month is zero-based, hence the +1 for Joda: picker month 11 becomes month 12
     * (December).
     */
    public LocalDate getSelectedDate() {
        return DIALOG_PERSONLAIZADO ? dataInicial : new org.joda.time.LocalDate(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
    }

    public int getAno() {
        return DIALOG_PERSONLAIZADO ? dataInicial.getYear() : datePicker.getYear();
    }

    /**
     * The button listener serves the plain dialog and the date-set listener serves the fragment.
     * A non-null button listener keeps show() from overwriting btnDefinir.
     */
    public void setClick(View.OnClickListener eventClickDefinir, CalendarDatePickerDialogFragment.OnDateSetListener eventOnSetDate){
        btnDefinir.setOnClickListener(eventClickDefinir);
        calendarDatePickerDialogFragment.setOnDateSetListener(eventOnSetDate);

        this.click_definir = eventClickDefinir != null;
    }

    /**
     * Reflection finds the chosen picker's text field, named mText or mInputText among its
     * declared fields, and sets its focusability, stopping at the first match. An unset view makes
     * the call a no-op, and reflection failures produce no output.
     */
    public void setFocusableFieldInput(FieldDatePicker fieldDatePicker, boolean focusable) {
        try {
            View datePickControl = null;
            switch (fieldDatePicker) {
                case YEAR: datePickControl = this.vYearPicker; break;
                case MONTH: datePickControl = this.vMonthPicker; break;
                case DAY: datePickControl = this.vDayPicker; break;
            }
            if(datePickControl == null){
                return;
            }
            Field[] numberPickerFields = datePickControl.getClass().getDeclaredFields();
            for (Field numberPickerField : numberPickerFields) {
                if (numberPickerField.getName().equals("mText") || numberPickerField.getName().equals("mInputText")) {
                    numberPickerField.setAccessible(true);
                    Object inputText = numberPickerField.get(datePickControl);
                    ((View) inputText).setFocusable(focusable);
                    break;
                }
            }
        }catch (SecurityException | IllegalAccessException | IllegalArgumentException e ){
            Log.d("ERROR",e.getMessage());
        }
    }

    /**
     * visibleType is a View visibility constant such as View.GONE; a view that initViewFields did
     * not find is ignored.
     */
    public void setVisibleField(FieldDatePicker fieldDatePicker, int visibleType){
        View datePickControl = null;
        switch (fieldDatePicker) {
            case YEAR: datePickControl = this.vYearPicker; break;
            case MONTH: datePickControl = this.vMonthPicker; break;
            case DAY: datePickControl = this.vDayPicker; break;
        }
        if(datePickControl != null) datePickControl.setVisibility(visibleType);

    }
}
