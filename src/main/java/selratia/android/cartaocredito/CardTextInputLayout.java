package selratia.android.cartaocredito;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

/**
 * TextInputLayout of the card screen whose end icon (set in the layout) is also reachable, so the
 * screen can give it its own click action.
 */
public class CardTextInputLayout extends TextInputLayout {

    public CardTextInputLayout(Context context) {
        super(context);
    }

    public CardTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The end icon view; it exists once the layout has been inflated.
     */
    public View getPasswordToggleView() {
        return findViewById(com.google.android.material.R.id.text_input_end_icon);
    }
}
