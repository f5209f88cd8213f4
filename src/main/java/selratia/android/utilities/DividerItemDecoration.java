package selratia.android.utilities;

import android.content.Context;

/**
 * Divider between the rows of a RecyclerView, drawn with the theme's list divider.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientacao) {
        super(context, orientacao);
    }
}
