package norvavan.android.Util;

import android.widget.TextView;

import java.text.NumberFormat;

/**
 * Base of the list-row holders, with setters that write a value into one of the row's TextViews.
 */
public class ViewHolder {

    public void setString(TextView textView, String value) {
        textView.setText(value);
    }

    /**
     * Formats the value with a String.format pattern such as "%,d".
     */
    public void setInteger(TextView textView, Number value, String format) {
        textView.setText(String.format(format, value));
    }

    public void setInteger(TextView textView, Number value, NumberFormat format) {
        textView.setText(format.format(value));
    }

    public void setDouble(TextView textView, double value, NumberFormat format) {
        textView.setText(format.format(value));
    }
}
