package selratia.android.utilities;

import android.content.Context;
import android.util.AttributeSet;

import com.alamkanak.weekview.WeekView;

/**
 * The week calendar of the visit route screen, laid out from XML. Its listeners
 * (EventClickListener, EventLongPressListener) are WeekView's.
 */
public class WeekViewMaxima extends WeekView {

    public WeekViewMaxima(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
