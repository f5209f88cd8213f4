/*
 * Lists fixed-price policies in a scrolling list, loading them on a worker thread and binding them
 * on the UI thread. onCreate shows a progress dialog and starts a thread that queries Consultas.
 * The thread then posts back through the shared handler, which builds a PrecoFixoAdapter over the
 * result, sets it and dismisses the dialog. Each row shows the policy code, validity period,
 * product and price. Tapping a row flips a flag on that item, and the adapter redraws it with or
 * without an extra table of the policy's non-null associations.
 */
package selratia.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.App;
import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaPrecoFixo;
import selratia.android.R;
import selratia.android.utilities.MasterListActivity;

public class ActConsultaPoliticasComPrecoFixo extends MasterListActivity {

    /**
     * Created on the main thread in onCreate before the worker starts, so runnables posted from
     * the worker run on the UI thread, where the adapter may be set.
     */
    public Handler handler;

    /**
     * Caches the child views of one inflated row and is stored as that row's tag, so a recycled
     * row skips every findViewById lookup.
     */
    public static class RowViewHolder extends ViewHolder {
        public TextView txtCodPolitica, txtDescricao, txtVigenciaPolitica, txtCodProd, txtPreco;
        public TextView txtCodCliente, txtCliente, txtCodSuperv, txtSuperv, txtCodRca, txtRca, txtCodPraca, txtPraca,
                txtCodFilial, txtFilial, txtCodRamo, txtRamo;
        public TableRow tblRowCliente, tblRowSuperv, tblRowRCA, tblRowPraca, tblRowFilial, tblRowRamo;
        public TableLayout tblLayoutInfoAdicional;

        private RowViewHolder() {}
    }

    /**
     * Declared as an inner class, not a static one, because its constructor calls the enclosing
     * activity's getSystemService.
     */
    public class PrecoFixoAdapter extends ArrayAdapter<PoliticaPrecoFixo> {

        public LayoutInflater vi;
        /**
         * Layout resource inflated for each new row; also handed to ArrayAdapter.
         */
        public int textViewResourceId;

        public PrecoFixoAdapter(Context context, int textViewResourceId, List<PoliticaPrecoFixo> listObjects) {
            super(context, textViewResourceId, listObjects);
            this.textViewResourceId = textViewResourceId;
            vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            RowViewHolder oHolder;
            View v;

            final PoliticaPrecoFixo oPoliticaPrFixo = getItem(position);

            // A convertView was inflated here earlier and already carries its holder in the tag
            // set below, so only the bindings further down need to run.
            if (convertView != null) {
                v = convertView;
                oHolder = (RowViewHolder) v.getTag();
            } else {
                v = vi.inflate(textViewResourceId, null);
                oHolder = new RowViewHolder();
                oHolder.tblLayoutInfoAdicional = (TableLayout) v.findViewById(R.id.tbllayoutinfoadicional);
                oHolder.tblRowCliente = (TableRow) v.findViewById(R.id.tblrowcliente);
                oHolder.tblRowSuperv = (TableRow) v.findViewById(R.id.tblrowsuperv);
                oHolder.tblRowRCA = (TableRow) v.findViewById(R.id.tblrowrca);
                oHolder.tblRowPraca = (TableRow) v.findViewById(R.id.tblrowpraca);
                oHolder.tblRowFilial = (TableRow) v.findViewById(R.id.tblrowfilial);
                oHolder.tblRowRamo = (TableRow) v.findViewById(R.id.tblrowramo);
                oHolder.txtCodPolitica = (TextView) v.findViewById(R.id.txtCodPolitica);
                oHolder.txtVigenciaPolitica = (TextView) v.findViewById(R.id.txtVigenciaPolitica);
                oHolder.txtCodProd = (TextView) v.findViewById(R.id.txtCodProd);
                oHolder.txtDescricao = (TextView) v.findViewById(R.id.txtDescricao);
                oHolder.txtPreco = (TextView) v.findViewById(R.id.txtPreco);
                oHolder.txtCodCliente = (TextView) v.findViewById(R.id.txtCodCliente);
                oHolder.txtCliente = (TextView) v.findViewById(R.id.txtCliente);
                oHolder.txtCodSuperv = (TextView) v.findViewById(R.id.txtcodsuperv);
                oHolder.txtSuperv = (TextView) v.findViewById(R.id.txtsuperv);
                oHolder.txtCodRca = (TextView) v.findViewById(R.id.txtCodRca);
                oHolder.txtRca = (TextView) v.findViewById(R.id.txtNomeRca);
                oHolder.txtCodPraca = (TextView) v.findViewById(R.id.txtcodpraca);
                oHolder.txtPraca = (TextView) v.findViewById(R.id.txtpraca);
                oHolder.txtCodFilial = (TextView) v.findViewById(R.id.txtcodfilial);
                oHolder.txtFilial = (TextView) v.findViewById(R.id.txtfilial);
                oHolder.txtCodRamo = (TextView) v.findViewById(R.id.txtcodramo);
                oHolder.txtRamo = (TextView) v.findViewById(R.id.txtramo);

                // Required by the recycling branch above, which reads the holder back with getTag.
                v.setTag(oHolder);
            }

            // The "%,d" pattern asks for grouping separators, so a code of 12345 is shown as
            // 12,345 where the locale groups with commas.
            oHolder.setInteger(oHolder.txtCodPolitica, oPoliticaPrFixo.getCodigo(), "%,d");
            // Both ends of the validity period go through the same App date formatter and are
            // joined into a single line of text.
            oHolder.setString(oHolder.txtVigenciaPolitica, String.format("De %s a %s",
                    App.dtFormatShortNone.format(oPoliticaPrFixo.getInicioVigencia()),
                    App.dtFormatShortNone.format(oPoliticaPrFixo.getTerminoVigencia())));
            oHolder.setInteger(oHolder.txtCodProd, oPoliticaPrFixo.getProduto().getCodigo(), "%,d");
            oHolder.setString(oHolder.txtDescricao, oPoliticaPrFixo.getProduto().getDescricao());
            oHolder.setDouble(oHolder.txtPreco, oPoliticaPrFixo.getPrecoFixo(), App.numFormatDecimals);

            // The flag lives on the data item, not on the view, so the expanded state follows the
            // policy when views are recycled. Every branch sets visibility explicitly because a
            // recycled row may still show another item's state.
            if (oPoliticaPrFixo.showAdvancedInfo) {
                oHolder.tblLayoutInfoAdicional.setVisibility(View.VISIBLE);
                // Each association gets its own table row, shown and filled only when that
                // association is non-null and hidden with GONE otherwise.
                if (oPoliticaPrFixo.getCliente() != null) {
                    oHolder.tblRowCliente.setVisibility(View.VISIBLE);
                    oHolder.setInteger(oHolder.txtCodCliente, oPoliticaPrFixo.getCliente().getCodigo(), "%,d");
                    oHolder.setString(oHolder.txtCliente, oPoliticaPrFixo.getCliente().getNome());
                } else {
                    oHolder.tblRowCliente.setVisibility(View.GONE);
                }

                if (oPoliticaPrFixo.getSupervisor() != null) {
                    oHolder.tblRowSuperv.setVisibility(View.VISIBLE);
                    oHolder.setInteger(oHolder.txtCodSuperv, oPoliticaPrFixo.getSupervisor().getCodigo(), "%,d");
                    oHolder.setString(oHolder.txtSuperv, oPoliticaPrFixo.getSupervisor().getNome());
                } else {
                    oHolder.tblRowSuperv.setVisibility(View.GONE);
                }

                if (oPoliticaPrFixo.getRepresentante() != null) {
                    oHolder.tblRowRCA.setVisibility(View.VISIBLE);
                    oHolder.setInteger(oHolder.txtCodRca, oPoliticaPrFixo.getRepresentante().getCodigo(), "%,d");
                    oHolder.setString(oHolder.txtRca, oPoliticaPrFixo.getRepresentante().getNome());
                } else {
                    oHolder.tblRowRCA.setVisibility(View.GONE);
                }

                if (oPoliticaPrFixo.getPraca() != null) {
                    oHolder.tblRowPraca.setVisibility(View.VISIBLE);
                    oHolder.setInteger(oHolder.txtCodPraca, oPoliticaPrFixo.getPraca().getCodigo(), "%,d");
                    oHolder.setString(oHolder.txtPraca, oPoliticaPrFixo.getPraca().getDescricao());
                } else {
                    oHolder.tblRowPraca.setVisibility(View.GONE);
                }

                if (oPoliticaPrFixo.getFilial() != null) {
                    oHolder.tblRowFilial.setVisibility(View.VISIBLE);
                    // The branch code is passed to setString, unlike the other codes, which use
                    // setInteger with "%,d".
                    oHolder.setString(oHolder.txtCodFilial, oPoliticaPrFixo.getFilial().getCodigo());
                    oHolder.setString(oHolder.txtFilial, oPoliticaPrFixo.getFilial().getNome());
                } else {
                    oHolder.tblRowFilial.setVisibility(View.GONE);
                }

                if (oPoliticaPrFixo.getRamoAtividade() != null) {
                    oHolder.tblRowRamo.setVisibility(View.VISIBLE);
                    oHolder.setInteger(oHolder.txtCodRamo, oPoliticaPrFixo.getRamoAtividade().getCodigo(), "%,d");
                    oHolder.setString(oHolder.txtRamo, oPoliticaPrFixo.getRamoAtividade().getDescricao());
                } else {
                    oHolder.tblRowRamo.setVisibility(View.GONE);
                }

            } else oHolder.tblLayoutInfoAdicional.setVisibility(View.GONE);


            // A new listener is attached on every bind so it captures the item now at this
            // position. Flipping the flag and calling notifyDataSetChanged makes getView run again
            // and apply the new visibility.
            v.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    oPoliticaPrFixo.showAdvancedInfo = !oPoliticaPrFixo.showAdvancedInfo;
                    notifyDataSetChanged();
                }
            });

            return v;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_politicascom_precofixo);

        handler = new Handler();

        // The dialog is dismissed only inside the posted runnable, after the adapter has been set.
        App.ProgressDialogShow(this, getString(R.string.pleasewait));

        new Thread() {
            public void run() {
                // The query and the Dispose call both run on the worker thread, and Dispose is
                // called only after the list has been taken.
                Consultas oConsultas = new Consultas();
                final List<PoliticaPrecoFixo> oListPrecoFixos = oConsultas.listarPrecosFixos();
                oConsultas.Dispose();

                // Runs the binding on the UI thread, because setListAdapter touches views.
                handler.post(new Runnable() {

                    public void run() {

                        // The activity is named explicitly as the context because plain this here
                        // would refer to the anonymous Runnable.
                        PrecoFixoAdapter oPrecoFixoAdapter = new PrecoFixoAdapter(ActConsultaPoliticasComPrecoFixo.this,
                                R.layout.adapter_consulta_politicascom_precofixo, oListPrecoFixos);
                        setListAdapter(oPrecoFixoAdapter);

                        App.ProgressDialogDismiss(ActConsultaPoliticasComPrecoFixo.this);
                    }
                });
            }
        }.start();
    }
}
