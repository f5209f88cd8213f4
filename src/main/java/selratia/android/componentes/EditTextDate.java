/*
 * Edit text that holds a LocalDate, opens a date picker dialog when tapped and writes the chosen
 * date into itself as day/month/year text. The date starts as today, and both the button and
 * calendar callbacks of the dialog store the selection and refresh the text.
 */
package selratia.android.componentes;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.text.SimpleDateFormat;

import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

public class EditTextDate extends EditText {
    public LocalDate data;
    public DatePickerDialog dataDialog;

    public EditTextDate(Context context) {
        super(context);
        init(context);
    }
    public final void init(Context context) {
        // The text stays empty until a date is picked, even though data already holds today.
        data = LocalDate.now();
        dataDialog = new DatePickerDialog(context, null);
        dataDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
        dataDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);

        dataDialog.setDataInicial(data);
        // Tapping the field opens the dialog, which is seeded with today's date.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dataDialog.show();
            }
        });
        dataDialog.setClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dataDialog.dismiss();
                data = dataDialog.getSelectedDate();
                // The pattern gives a two-digit day, a two-digit month and a four-digit year,
                // separated by slashes.
                EditTextDate.this.setText(new SimpleDateFormat("dd/MM/yyyy").format(dataDialog.getSelectedDate().toDate()));
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                dataDialog.dismiss();
                data = dataDialog.getSelectedDate();
                EditTextDate.this.setText(new SimpleDateFormat("dd/MM/yyyy").format(dataDialog.getSelectedDate().toDate()));
            }
        });
    }

    /**
     * Changes only the dialog's starting date; data and the shown text keep their values until the
     * user picks a date.
     */
    public void setDataInicial(LocalDate data) {
        if (dataDialog != null) {
            dataDialog.setDataInicial(data);
        }
    }

    /**
     * Set to today in init; picking a date sets it to the date picked.
     */
    public LocalDate getData() {
        return this.data;
    }
}
