/*
 * Base for the survey tab activities. Back asks for confirmation, and "Sim" deletes the
 * in-progress survey copy and finishes this activity. A failed delete is only logged, so the
 * activity still closes.
 */
package selratia.android.activities.pesquisa;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import norvavan.android.Util.Log;

import selratia.android.R;

public abstract class ActPesquisasModelo extends Activity
{
	@Override
	public void onBackPressed()
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Você deseja abandonar esta pesquisa?")
				.setCancelable(false)
				.setIcon(ContextCompat.getDrawable(ActPesquisasModelo.this, R.drawable.ic_circulo_info))
				.setNegativeButton("Não", null)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							SalvarPesquisaEmAndamento.deletarPesquisaFinalizada();
						}
						catch(Exception e){
							Log.e("ActPesquisasModelo", (e.getMessage() == null ? "onBackPressed" : e.getMessage()));
						}
						finish();
					}
				});
		alert.create().show();
	}
}
