/*
 * A DatePicker whose two constructors, after the platform setup, call fixDatePickerColor, which
 * reads a boolean option from the app context's private PESalesPrefs preferences.
 */
package norvavan.android.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.DatePicker;

import selratia.android.App;

public class MaximaDatePicker extends DatePicker {

    public MaximaDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        fixDatePickerColor();
    }

    public MaximaDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fixDatePickerColor();
    }

    public final void fixDatePickerColor() {
        try {
            SharedPreferences sharedPreferences = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
            sharedPreferences.getBoolean("isConfig_usar_edittext_com_caixa", false);
        } catch (Exception e) {
            // Any failure is caught so building the picker does not fail here; a null exception
            // message is replaced by the method name.
            Log.e("MaximaDatePicker", e.getMessage() != null ? e.getMessage() : "fixDatePickerColor");
        }
    }
}
