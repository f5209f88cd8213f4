/*
 * Lists gift policies in one of two forms, chosen by the BRINDE_3320 intent extra: PoliticaBrinde
 * rows or PoliticaBrindeex rows. onCreate sets the toolbar title from that flag and calls
 * bindAdapter. bindAdapter loads the list from Consultas on a worker thread, then posts back
 * through a Handler to attach the matching adapter and dismiss the progress dialog. Both adapters
 * fill the shared RowViewHolder, format the validity period the same way and open an item screen
 * for the tapped policy.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import norvavan.android.Util.ViewHolder;

import selratia.android.App;
import selratia.android.BLL.Consultas;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.R;
import selratia.android.utilities.MasterActivity;

/**
 * Listar as políticas que possuem relação à Brindes
 */

public class ActConsultaPoliticasComBrindes extends MasterActivity {
    public ListView listView;
    public TextView empty;

    /**
     * Created in onCreate, so it is bound to the main thread's looper; posts made from the worker
     * threads therefore run where views may be touched.
     */
    public Handler handler;

    /**
     * Read once from the intent; it is false when the extra is missing, which selects the
     * PoliticaBrinde list.
     */
    public boolean isBrinde3320;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulta_politicascom_brindes);
        handler = new Handler();

        listView = (ListView) findViewById(R.id.listBrindes);
        empty = (TextView) findViewById(R.id.empty);
        // The empty text view appears whenever the attached adapter has no rows, including when a
        // query returns an empty list.
        listView.setEmptyView(empty);

        isBrinde3320 = getIntent().getBooleanExtra("BRINDE_3320", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (isBrinde3320)
            getSupportActionBar().setTitle("Brindes 3320");
        else
            getSupportActionBar().setTitle("Brindes 349");


        bindAdapter(isBrinde3320);
    }

    @SuppressWarnings("unchecked")
    public void bindAdapter(final boolean pIs3320) {
        App.ProgressDialogShow(this, getString(R.string.pleasewait));

        if (pIs3320)
            new Thread() {
                public void run() {
                    Consultas oConsultas = new Consultas();
                    final List<PoliticaBrindeex> oListBrindeex = oConsultas.listarPoliticasBrindeex();
                    oConsultas.Dispose();
                    // The list is declared final so the posted Runnable can capture it and build
                    // the adapter on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            BrindesExpressAdapter adapter = new BrindesExpressAdapter(ActConsultaPoliticasComBrindes.this, R.layout.consulta_politicascom_brindreex_row, oListBrindeex);
                            listView.setAdapter(adapter);
                            App.ProgressDialogDismiss(ActConsultaPoliticasComBrindes.this);
                        }
                    });
                }
            }.start();
        else
            new Thread() {
                public void run() {
                    Consultas oConsultas = new Consultas();
                    final List<PoliticaBrinde> oListBrindes = oConsultas.listarBrindes();
                    oConsultas.Dispose();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BrindesAdapter adapter = new BrindesAdapter(ActConsultaPoliticasComBrindes.this, R.layout.adapter_consulta_politicascom_brindes, oListBrindes);
                            listView.setAdapter(adapter);
                            App.ProgressDialogDismiss(ActConsultaPoliticasComBrindes.this);
                        }
                    });
                }
            }.start();
    }

    /**
     * Shared by both adapters, so both row layouts need all five ids; any id that a layout lacks
     * leaves its field null.
     */
    public static class RowViewHolder extends ViewHolder {
        public TextView txtCodPolitica, txtVigenciaPolitica, txtMecanica, txtCodProd, txtDescricao;

        /**
         * The private constructor means only code inside the enclosing activity can create
         * holders.
         */
        private RowViewHolder() {}
    }

    public class BrindesAdapter extends ArrayAdapter<PoliticaBrinde> {
        public int textViewResourceId;
        public LayoutInflater vi;

        public BrindesAdapter(Context context, int textViewResourceId, List<PoliticaBrinde> objects) {
            super(context, textViewResourceId, objects);
            this.textViewResourceId = textViewResourceId;
            // getSystemService resolves against the enclosing activity, because the adapter is an
            // inner class of it.
            vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final PoliticaBrinde oPoliticaBrindes = getItem(position);

            RowViewHolder holder;
            // A recycled row carries the holder set in its tag when it was first inflated, so
            // findViewById runs only once per row view.
            if (view != null) {
                holder = (RowViewHolder) view.getTag();
            } else {
                view = vi.inflate(textViewResourceId, null);
                holder = new RowViewHolder();
                holder.txtCodPolitica = (TextView) view.findViewById(R.id.txtCodPolitica);
                holder.txtVigenciaPolitica = (TextView) view.findViewById(R.id.txtVigenciaPolitica);
                holder.txtMecanica = (TextView) view.findViewById(R.id.txtMecanica);
                holder.txtCodProd = (TextView) view.findViewById(R.id.txtCodProd);
                holder.txtDescricao = (TextView) view.findViewById(R.id.txtDescricao);
                view.setTag(holder);
            }
            holder.setInteger(holder.txtCodPolitica, oPoliticaBrindes.getCodigo(), "%,d");
            String txtDtPolitica;
            // The validity text covers four cases: both dates give "De X a Y", only the start
            // gives "A partir de X", only the end gives "Até Y", and neither gives "Vigencia não
            // definida".
            if (oPoliticaBrindes.getDataInicio() != null && oPoliticaBrindes.getDataFim() != null) {
                txtDtPolitica = String.format("De %s a %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDataInicio()), App.dtFormatShortNone.format(oPoliticaBrindes.getDataFim()));
            } else {
                if (oPoliticaBrindes.getDataInicio() != null && oPoliticaBrindes.getDataFim() == null) {
                    txtDtPolitica = String.format("A partir de %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDataInicio()));
                } else {
                    if (oPoliticaBrindes.getDataInicio() == null && oPoliticaBrindes.getDataFim() != null) {
                        txtDtPolitica = String.format("Até %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDataFim()));
                    } else {
                        txtDtPolitica = "Vigencia não definida";
                    }
                }
            }
            holder.setString(holder.txtVigenciaPolitica, txtDtPolitica);
            holder.setString(holder.txtMecanica, oPoliticaBrindes.getDescricao());
            holder.setInteger(holder.txtCodProd, oPoliticaBrindes.getBrinde().getCodigo(), "%,d");
            // A description of length 0 falls back to the unknown-gift text; any other description
            // is shown as is.
            holder.setString(holder.txtDescricao, oPoliticaBrindes.getBrinde().getDescricao().length() != 0 ? oPoliticaBrindes.getBrinde().getDescricao() : "Brinde Desconhecido ou Indisponível");

            // The listener is set again on every bind, so a recycled row opens the policy now at
            // this position and passes its code as COD_POLITICA_BRINDE.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ActConsultaPoliticasComBrindesItens.class);
                    intent.putExtra("COD_POLITICA_BRINDE", oPoliticaBrindes.getCodigo());
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    public class BrindesExpressAdapter extends ArrayAdapter<PoliticaBrindeex> {
        public int textViewResourceId;
        public LayoutInflater vi;

        public BrindesExpressAdapter(Context context, int textViewResourceId, List<PoliticaBrindeex> objects) {
            super(context, textViewResourceId, objects);
            this.textViewResourceId = textViewResourceId;
            vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final PoliticaBrindeex oPoliticaBrindes = getItem(position);

            RowViewHolder holder;
            if (view != null) {
                holder = (RowViewHolder) view.getTag();
            } else {
                view = vi.inflate(textViewResourceId, null);
                holder = new RowViewHolder();
                holder.txtCodPolitica = (TextView) view.findViewById(R.id.txtCodPolitica);
                holder.txtVigenciaPolitica = (TextView) view.findViewById(R.id.txtVigenciaPolitica);
                holder.txtMecanica = (TextView) view.findViewById(R.id.txtMecanica);
                holder.txtCodProd = (TextView) view.findViewById(R.id.txtCodProd);
                holder.txtDescricao = (TextView) view.findViewById(R.id.txtDescricao);
                view.setTag(holder);
            }
            // In this adapter both the policy code field and the product code field show
            // getCodBrex.
            holder.setInteger(holder.txtCodPolitica, oPoliticaBrindes.getCodBrex(), "%,d");
            String txtDtPolitica;
            if (oPoliticaBrindes.getDtInicio() != null && oPoliticaBrindes.getDtFim() != null) {
                txtDtPolitica = String.format("De %s a %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDtInicio()), App.dtFormatShortNone.format(oPoliticaBrindes.getDtFim()));
            } else {
                if (oPoliticaBrindes.getDtInicio() != null && oPoliticaBrindes.getDtFim() == null) {
                    txtDtPolitica = String.format("A partir de %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDtInicio()));
                } else {
                    if (oPoliticaBrindes.getDtInicio() == null && oPoliticaBrindes.getDtFim() != null) {
                        txtDtPolitica = String.format("Até %s", App.dtFormatShortNone.format(oPoliticaBrindes.getDtFim()));
                    } else {
                        txtDtPolitica = "Vigencia não definida";
                    }
                }
            }
            holder.setString(holder.txtVigenciaPolitica, txtDtPolitica);
            // The description gets a " - " prefix, the same prefixed text that is later passed to
            // the item screen.
            holder.setString(holder.txtMecanica, " - " + oPoliticaBrindes.getDescricao());
            holder.setInteger(holder.txtCodProd, oPoliticaBrindes.getCodBrex(), "%,d");
            // An empty prize list shows the unknown-gift text; otherwise the text built by
            // descPremios is shown.
            holder.setString(holder.txtDescricao, !oPoliticaBrindes.getListPremio().isEmpty() ? oPoliticaBrindes.descPremios() : "Brinde Desconhecido ou Indisponível");

            // txtDtPolitica can be captured here because each branch above assigns it exactly
            // once, which makes it effectively final. The item screen receives the code, the
            // prefixed description and this validity text.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ActConsultaPoliticasComBrindeexItens.class);
                    intent.putExtra("COD_POLITICA_BRINDE", oPoliticaBrindes.getCodBrex());
                    intent.putExtra("DESCRICAO_POLITICA_BRINDE", " - " + oPoliticaBrindes.getDescricao());
                    intent.putExtra("VIGENCIA_POLITICA_BRINDE", txtDtPolitica);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
