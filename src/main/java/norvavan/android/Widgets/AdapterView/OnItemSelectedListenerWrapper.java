package norvavan.android.Widgets.AdapterView;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the selection events on to another listener. With ignorarPrimeiraSelecao, the first
 * onItemSelected, which a spinner sends by itself when it is first laid out, is swallowed, so only
 * the user's (or the code's) later choices reach the listener.
 */
public class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {

    private boolean ignorarProximaSelecao;
    private final AdapterView.OnItemSelectedListener listener;

    public OnItemSelectedListenerWrapper(boolean ignorarPrimeiraSelecao, AdapterView.OnItemSelectedListener listener) {
        this.ignorarProximaSelecao = ignorarPrimeiraSelecao;
        this.listener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (ignorarProximaSelecao) {
            ignorarProximaSelecao = false;
            return;
        }
        listener.onItemSelected(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        listener.onNothingSelected(parent);
    }
}
