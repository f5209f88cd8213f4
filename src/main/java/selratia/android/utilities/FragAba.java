/*
 * Abstract Fragment base implementing ITabConfig; TAG holds the runtime subclass's simple name.
 */
package selratia.android.utilities;

import androidx.fragment.app.Fragment;

import selratia.android.interfaces.ITabConfig;

public abstract class FragAba extends Fragment implements ITabConfig {

    public final String TAG = this.getClass().getSimpleName();

}
