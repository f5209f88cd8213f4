/*
 * Lists gift policies, each with its code, validity period, mechanic text and gift product.
 * `onCreate` shows a progress dialog and loads the list on a worker thread through the `Consultas`
 * BLL. The adapter is then built on the UI thread by posting to a `Handler`. `BrindesAdapter`
 * draws rows with recycled views and `RowViewHolder` tags, and tapping a row opens the policy's
 * item screen with its code.
 */
package selratia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaBrinde;

public class ActConsultaPoliticasComBrindes extends ListActivity {
	
	/**
	 * Created in `onCreate` on the main thread, so runnables posted from the worker thread run on
	 * the UI thread, where list and dialog work is allowed.
	 */
	protected Handler handler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_politicascom_brindes);
        handler = new Handler();
        
        App.ProgressDialogShow(this, getString(R.string.pleasewait));
        
        new Thread() {
            
            public void run() {
                    
                Consultas oConsultasBLL = new Consultas();
                final List<PoliticaBrinde> oListBrindes = oConsultasBLL.ListarBrindes();
                // The BLL is disposed as soon as the list is read, before any UI work is posted.
                oConsultasBLL.Dispose();
                
                handler.post(new Runnable() {
                    
                    public void run() {
                        
                        BrindesAdapter oBrindesAdapter= new BrindesAdapter(ActConsultaPoliticasComBrindes.this,R.layout.consulta_politicascom_brindes_row,oListBrindes);
                        setListAdapter(oBrindesAdapter);
                        
                        // The progress dialog is dismissed only after the adapter is set, so it
                        // stays up for the whole load.
                        App.ProgressDialogDimiss(ActConsultaPoliticasComBrindes.this);
                    }
                });
            }
        }.start();
        
    }
	
	/**
	 * Array adapter that binds one `PoliticaBrinde` to one row and opens the policy's items when
	 * the row is tapped.
	 */
	private class BrindesAdapter extends ArrayAdapter<PoliticaBrinde> {
	        
	        LayoutInflater vi;
	        int textViewResourceId;
	        
	        public BrindesAdapter(Context context, int textViewResourceId, List<PoliticaBrinde> oListPrecoFixos) {
	            super(context, textViewResourceId, oListPrecoFixos);
	            
	            // Gets the inflater from the enclosing activity's `getSystemService`, not from the
	            // context passed to the constructor.
	            vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            this.textViewResourceId = textViewResourceId;
	        }
	        
	        public View getView(int position, View convertView, ViewGroup parent) {
	            
	            final PoliticaBrinde oPoliticaBrindes = getItem(position);
	            
	            final RowViewHolder holder;
	            
	            // A recycled row already carries its holder in its tag. A new row is inflated only
	            // when there is nothing to reuse, and its holder is stored in the tag for later
	            // reuse.
	            if (convertView != null) {
	                holder = (RowViewHolder)convertView.getTag();
	            } else {
	                convertView = vi.inflate(textViewResourceId, null);
	                holder = new RowViewHolder();
	                holder.txtCodPolitica = (TextView) convertView.findViewById(R.id.textViewCodPolitica);
	                holder.txtVigenciaPolitica = (TextView) convertView.findViewById(R.id.textViewVigenciaPolitica);
	                holder.txtMecanica = (TextView) convertView.findViewById(R.id.TextViewMecanica);
	                holder.txtCodProd = (TextView) convertView.findViewById(R.id.textViewCodProd);
	                holder.txtDescricao = (TextView) convertView.findViewById(R.id.textViewDescricao);
	                convertView.setTag(holder);
	            }
	            
	            holder.setInteger(holder.txtCodPolitica, oPoliticaBrindes.getCodigo(), "%,d");
	            
	            String txtDtPolitica;
                // Builds the validity text from the two optional dates: both dates give "De x a
                // y", only a start gives "A partir de x", only an end gives "Até y", and neither
                // gives "Vigencia não definida".
                if( oPoliticaBrindes.getDataInicio() != null && oPoliticaBrindes.getDataFim() != null ) {
                    txtDtPolitica = String.format("De %s a %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDataInicio()), App.dtFormatShortNone.format(oPoliticaBrindes.getDataFim()));
                } else if (oPoliticaBrindes.getDataInicio() != null && oPoliticaBrindes.getDataFim() == null) {
                    txtDtPolitica = String.format("A partir de %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDataInicio()));
                } else if(oPoliticaBrindes.getDataInicio() == null && oPoliticaBrindes.getDataFim() != null) {
                    txtDtPolitica = String.format("Até %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDataFim()));
                } else {
                    txtDtPolitica = "Vigencia não definida";
                }

	            holder.setString(holder.txtVigenciaPolitica, txtDtPolitica);
	            holder.setString(holder.txtMecanica, oPoliticaBrindes.getDescricao());    
	            holder.setInteger(holder.txtCodProd, oPoliticaBrindes.getBrinde().getCodigo(), "%,d");
	            // An empty gift description is replaced with a fallback label. The description
	            // itself must not be null, because `length()` is called on it.
	            holder.setString(holder.txtDescricao, oPoliticaBrindes.getBrinde().getDescricao().length() != 0 ? oPoliticaBrindes.getBrinde().getDescricao() : "Brinde Desconhecido ou Indisponível");
	            
	            // The listener is set again on every bind because recycled rows would otherwise
	            // keep the listener of the policy shown there before. It captures the policy for
	            // this position.
	            convertView.setOnClickListener(new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                    Intent i = new Intent(getApplicationContext(),ActConsultaPoliticasComBrindesItens.class);
	                    // The items screen receives the policy code under the key
	                    // `COD_POLITICA_BRINDE`.
	                    i.putExtra("COD_POLITICA_BRINDE", oPoliticaBrindes.getCodigo());
	                    startActivity(i);
	                }
	            });
	            
	            return convertView;
	        }
	        
	    }
	
	/**
	 * Holds the five `TextView`s of one row, so bindings reuse the lookups made when the row was
	 * inflated.
	 */
	private static class RowViewHolder extends ViewHolder {
        TextView txtCodPolitica;
        TextView txtVigenciaPolitica;
	    TextView txtMecanica;
	    TextView txtCodProd;
	    TextView txtDescricao;
	    
    }
}
