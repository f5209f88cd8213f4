/*
 * Shows a read-only list of label/value rows passed in the launching intent. Extras decide the
 * content: "DETALHES" holds "label;value" strings, "TITLE" sets the title with "Detalhes" as the
 * default, and "ELIPSIZE_END" makes long values end in an ellipsis. The activity finishes when
 * there are no extras, when "DETALHES" is missing, or when the list is empty. populateDetails
 * builds one horizontal row per entry inside layoutDetails and slides the whole list in.
 */
package selratia.android.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import selratia.android.R;
import selratia.android.utilities.MasterActivity;

public class ActDetalhesGeneric extends MasterActivity{
    /**
     * Defaults to false, so values are not truncated unless the extra is set.
     */
    public boolean vElipsizeEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detalhes_generic);
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            finish();
        else {
            // Must be read before the rows are built
            if (extras.containsKey("ELIPSIZE_END"))
                vElipsizeEnd = extras.getBoolean("ELIPSIZE_END");
            if (extras.containsKey("DETALHES")) {
                ArrayList<String> vDetalhes = extras.getStringArrayList("DETALHES");
                // An empty list shows a toast and finishes.
                if (vDetalhes.size() == 0) {
                    Toast.makeText(this, "Não há detalhes a serem exibidos.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                populateDetails(vDetalhes);
            } else
                finish();
            if (extras.containsKey("TITLE"))
                setTitle(extras.getString("TITLE"));
            else
                setTitle("Detalhes");
        }
    }

    public final void populateDetails(ArrayList<String> vDetalhes) {
        // Both text views get weight 0.5, so the leftover row width is split evenly between label
        // and value.
        LinearLayout.LayoutParams vParamsTextViews =  new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (float) 0.5);
        // Each row is 30 pixels tall, since LayoutParams sizes are in pixels.
        LinearLayout.LayoutParams vParamsRow = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 30);
        LinearLayout vLayoutMain = (LinearLayout) findViewById(R.id.layoutDetails);

        for (String vDetalhe : vDetalhes) {
            // "Cliente;123" gives label "Cliente" and value "123". Text after a second ';' is
            // dropped, and an entry with nothing after its first ';' shows an empty value.
            String vItem[] = vDetalhe.split(";");
            String vLabel = vItem[0];
            String vValue = vItem.length > 1 ? vItem[1] : "";

            TextView vtLabel = new TextView(ActDetalhesGeneric.this);
            vtLabel.setLayoutParams(vParamsTextViews);
            vtLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            vtLabel.setTypeface(null, Typeface.BOLD);
            vtLabel.setText(vLabel);

            TextView vtValue = new TextView(ActDetalhesGeneric.this);
            vtValue.setLayoutParams(vParamsTextViews);
            vtValue.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            vtValue.setText(vValue);

            // Only the value can be truncated at its end; labels are never truncated.
            if (vElipsizeEnd)
                vtValue.setEllipsize(TextUtils.TruncateAt.END);

            LinearLayout vRow = new LinearLayout(ActDetalhesGeneric.this);
            vRow.setLayoutParams(vParamsRow);
            vRow.setOrientation(LinearLayout.HORIZONTAL);
            vRow.addView(vtLabel);
            vRow.addView(vtValue);

            vLayoutMain.addView(vRow);
        }

        // One animation on the container slides in all rows together.
        vLayoutMain.startAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.slide_in_left));
    }
}
