/*
 * Debounces typing in a search field. Each text change stamps the time, and a self-reposting
 * Runnable calls pesquisar on the owning activity or fragment once typing has paused longer than
 * tempoPesquisa milliseconds. The owner must implement IPesquisaDinamica, or the constructor's
 * cast throws ClassCastException. The same interface swaps the search and clear icons depending on
 * whether the field has text. While rodandoBusca marks a running loop, further keystrokes only
 * move the timestamp and do not start a second loop.
 */
package selratia.android.utilities;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

import norvavan.android.Util.Log;

import selratia.android.interfaces.IPesquisaDinamica;

public class PesquisaDinamica implements TextWatcher{

	public Activity activity;
	public Fragment fragment;
	public IPesquisaDinamica pesquisaDinamica;
	public boolean pesquisando=false;
	public boolean rodandoBusca = false;
	public Date offSetPesquisa;
	public int tempoPesquisa = 390; // 390 milisegundos
	
	 public PesquisaDinamica(Activity activity){
		 this.activity= activity;
		 pesquisaDinamica = (IPesquisaDinamica)activity;		 
	 }
	 
	 public PesquisaDinamica(Fragment fragment){
		 this.fragment = fragment;
		 pesquisaDinamica = (IPesquisaDinamica)fragment;		 
	 }
	 
	public void TempoParaPesquisa(){
		offSetPesquisa = Calendar.getInstance().getTime();
	}
	
	/**
	 * Built with no argument, this Handler posts to the looper of the thread that created this
	 * object, and contador reruns there.
	 */
	public Handler handler = new Handler();  // android.os.Handler
	
	public Runnable contador = new Runnable(){
	    public void run() {
	    	Calendar now = Calendar.getInstance();
	    	rodandoBusca = true;
            // With 390 ms: a keystroke at 0 runs this at once, then again at 390 and 780. At 780,
            // 0+390 < 780, so the search fires. A new keystroke at 500 moves the stamp, so 780
            // fails (890 > 780) and the search fires at 1170.
            if(offSetPesquisa.getTime()+tempoPesquisa < now.getTimeInMillis()){
        		handler.removeCallbacks(contador);
        				
				if(fragment != null){
					pesquisaDinamica.pesquisar(); //Pesquisa
				}else{
		        	activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pesquisaDinamica.pesquisar();
							
						}
					});			        	
				}
				
        		rodandoBusca =false;
        	}else{
        		handler.postDelayed(this, tempoPesquisa);
        	}
	    }
	};

	@Override
	public void afterTextChanged(Editable text) {
		try{ 
			TempoParaPesquisa();
		}
		catch(Exception ex)
		{
			Log.e("After", ex.getMessage()!=null ? ex.getMessage() : "afterTextChanged" );
		}
		if(!rodandoBusca)
			contador.run();
		if(text!=null)
			pesquisando = text.toString().length()>=1;
		setIconePesquisa();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	 
	public void setIconePesquisa(){
		if(pesquisando)
			pesquisaDinamica.trocarLupaPorX();
		else
			pesquisaDinamica.trocarXPorLupa();		
	}
}
