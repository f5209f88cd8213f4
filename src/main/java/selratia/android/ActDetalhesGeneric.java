/*
 * Shows a two-column list of label/value rows passed in the launching intent, with an optional
 * title and an optional end ellipsis on the values. onCreate reads the ellipsis flag first, then
 * hands the details list to populateDetails. That method turns each "label;value" string into a
 * horizontal row and slides the whole container in.
 */
package selratia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActDetalhesGeneric extends Activity{
	
	/**
	 * When true, each value cell is cut with an ellipsis at its end instead of wrapping; it stays
	 * false when the extra is absent.
	 */
	private boolean vElipsizeEnd = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalhes_generic);
        
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to read, so the activity closes before any key is
        // checked.
        if (extras == null) {
        	finish();
        	return;
        }
        
        // read before populateDetails, which applies the flag to the rows
        if (extras.containsKey("ELIPSIZE_END"))
        	vElipsizeEnd = extras.getBoolean("ELIPSIZE_END");
        
        if (extras.containsKey("DETALHES"))
        {
        	ArrayList<String> oDetails = extras.
        			getStringArrayList("DETALHES");
        	if (oDetails.size() == 0){
        		Toast.makeText(this, "Não há detalhes a serem exibidos.",
        				Toast.LENGTH_SHORT).show();
        		finish();
        	}
        	populateDetails(oDetails);
        }
        else finish();
        
        // Falls back to "Detalhes" when no title extra is given.
        if (extras.containsKey("TITLE"))
        	setTitle(extras.getString("TITLE"));
        	
        else setTitle("Detalhes");
    }
	
	@SuppressLint("ResourceAsColor")
	private void populateDetails(ArrayList<String> pDetails) {

		TextView vDinamicDescription, vDinamicValue;
		int i;
		LinearLayout vLinearContainerRows;
		// Both cells of every row share this one params object with weight 0.5, so label and value
		// split the row width evenly.
		LinearLayout.LayoutParams lParamsTxts = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0.5f);
		
		// Each row fills the width and is a fixed 30 pixels high, since LayoutParams sizes are in
		// pixels.
		LinearLayout.LayoutParams lParamsContainers = new LinearLayout.
					LayoutParams(LayoutParams.MATCH_PARENT, 30);			
																							
		vLinearContainerRows = ((LinearLayout) findViewById(R.id.linearContainerRows));
		
		for (i=0; i<pDetails.size(); i++)
		{
			
			// Only the first two ";"-separated fields are used: "Total;150,00;x" gives "Total" and
			// "150,00". "Total" or "Total;" gives an empty value, because split drops trailing
			// empty strings.
			String[] vLine = pDetails.get(i).split(";");
			String vDescription = vLine[0];
			String vValue = vLine.length > 1 ? vLine[1] : "";
										
			vDinamicDescription = new TextView(this);
			vDinamicDescription.setLayoutParams(lParamsTxts);
			vDinamicDescription.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			vDinamicDescription.setTypeface(null, Typeface.BOLD);
			vDinamicDescription.setText(vDescription);
													
			vDinamicValue = new TextView(this);
			vDinamicValue.setLayoutParams(lParamsTxts);
			vDinamicValue.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			vDinamicValue.setText(vValue);
			if (vElipsizeEnd) vDinamicValue.setEllipsize(TextUtils.TruncateAt.END);
			
			
			
			LinearLayout linearContainer = new LinearLayout(this);
			linearContainer.setLayoutParams(lParamsContainers);
			linearContainer.setOrientation(LinearLayout.HORIZONTAL);
			
			
			linearContainer.addView(vDinamicDescription);
			linearContainer.addView(vDinamicValue);
			vLinearContainerRows.addView(linearContainer);
		}
		// Animates all rows together once the loop has added them.
		vLinearContainerRows.startAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left));
	}
}
