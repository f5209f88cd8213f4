package norvavan.android.Util;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.EditText;

public class DialogUtil {

    /**
     * Gives the field the focus and makes the dialog open with the soft keyboard showing.
     */
    public static void HandleAutoShowingKeyboard(Dialog dialog, EditText editText) {
        editText.requestFocus();
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
