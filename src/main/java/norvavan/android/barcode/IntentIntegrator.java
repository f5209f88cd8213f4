package norvavan.android.barcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Reads a barcode through an installed scanner app that answers the
 * "com.google.zxing.client.android.SCAN" intent. The result comes back to the activity's or
 * fragment's onActivityResult, where parseActivityResult reads it.
 */
public class IntentIntegrator {

    public static final int REQUEST_CODE = 0x0000c0de;
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private final Activity activity;
    private final Fragment fragment;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public IntentIntegrator(Fragment fragment) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
    }

    public void initiateScan() {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (fragment != null)
                fragment.startActivityForResult(intent, REQUEST_CODE);
            else
                activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Nenhum leitor de código de barras instalado.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The scan's result, or null when the result is not a scan's. A cancelled scan gives a result
     * with null contents.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE)
            return null;
        if (resultCode == Activity.RESULT_OK && intent != null)
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
        return new IntentResult(null);
    }
}
