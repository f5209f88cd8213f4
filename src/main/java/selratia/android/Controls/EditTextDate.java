/*
 * An EditText that opens a date picker when tapped. Once a date is confirmed, it stores the date,
 * notifies an optional listener and writes the date into the field using App.dtFormatMediumNone.
 * The stored date starts as today, and the picker's day, month and year fields are not focusable
 * for typed input.
 */
package selratia.android.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.App;

public class EditTextDate extends EditText {

    public interface OnDateSelectedListener {
        void onDateSelected(LocalDate data);
    }

    /**
     * Package-visible picker shared by the click handler, the confirm callback and setDataInicial.
     */
    DatePickerDialog dataDialog;
    private LocalDate data;
    private OnDateSelectedListener onDateSelectedListener;

    public EditTextDate(Context context, AttributeSet attr){
        super(context, attr);

        init(context);
    }

    public EditTextDate(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context){
        // getData returns today until the user confirms a date.
        data = LocalDate.now();

        dataDialog = new DatePickerDialog(context);
        dataDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
        dataDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);
        dataDialog.setInitDate(data);

        EditTextDate.this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataDialog.show();
            }
        });

        dataDialog.setOnClickListenerDefinir(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataDialog.dismiss();
                // The picker is dismissed before its date is read; the stored date, the listener
                // value and the shown text all come from getSelectedDate.
                data = dataDialog.getSelectedDate();
                if(onDateSelectedListener != null)
                    onDateSelectedListener.onDateSelected(dataDialog.getSelectedDate());

                EditTextDate.this.setText(App.dtFormatMediumNone.format(dataDialog.getSelectedDate().toDate()));
            }
        });
    }


    /**
     * Changes only what the picker shows when opened; getData and the text keep their values until
     * a date is confirmed.
     */
    public void setDataInicial(LocalDate data){
        if(dataDialog != null)
            dataDialog.setInitDate(data);
    }

    public LocalDate getData() {
        return data;
    }
}
