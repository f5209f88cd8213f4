package selratia.android.utilities;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Visual feedback for controls.
 */
public class EffectsManager {

    /**
     * Dims the view while it is pressed. The touch is not consumed, so clicks still reach the
     * view's own listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addPressingEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
    }
}
