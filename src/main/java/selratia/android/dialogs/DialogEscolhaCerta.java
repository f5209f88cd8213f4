/*
 * Shows a full-screen, transparent-background dialog that sums the realized value and the goal
 * over a list of client entries. From those sums it shows a percentage, colors the header red,
 * yellow or green, animates a progress bar, and fills a grid whose column count depends on screen
 * size. The entries must be handed over with setDados before the view is created, because
 * onCreateView loads the stored list. Any exception while loading is logged and the remaining
 * views are left unset.
 */
package selratia.android.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Noov.DadosClienteEscolhaCerta;
import selratia.android.R;
import selratia.android.adapters.AdapterEscolhaCerta;

public class DialogEscolhaCerta extends AppCompatDialogFragment {

    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public TextView saudacao, apresentacao, dataDados, descricao, cnpj, realizado, metaRaioX, porcentagem;
    public ProgressBar progressBar;
    public RelativeLayout relativeLayout;
    public ArrayList<DadosClienteEscolhaCerta> cliente;

    /**
     * Returns false when no dialog exists yet, or it has been released, instead of failing on
     * getDialog().
     */
    public boolean isShow() {
        if(getDialog() == null) {
            return false;
        }
        return getDialog().isShowing();
    }

    /**
     * Must be called before the dialog is shown; onCreateView reads this field.
     */
    public void setDados(ArrayList<DadosClienteEscolhaCerta> cliente) {
        this.cliente = cliente;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        // requestFeature must run before any content is added to the window, so it sits ahead of
        // the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_escolha_certa, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_escolha_certa);
        descricao = (TextView) view.findViewById(R.id.tv_raio_x_descricao);
        cnpj = (TextView) view.findViewById(R.id.tv_raio_x_cnpj);
        dataDados = (TextView) view.findViewById(R.id.tv_raio_x_data);
        saudacao = (TextView) view.findViewById(R.id.tv_raio_x_saudacao);
        apresentacao = (TextView) view.findViewById(R.id.tv_raio_x_apresentacao);
        porcentagem = (TextView) view.findViewById(R.id.tv_raio_x_porcentagem);
        realizado = (TextView) view.findViewById(R.id.tv_raio_x_realizado);
        metaRaioX = (TextView) view.findViewById(R.id.tv_raio_x_meta);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_raio_x);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.cabecalho_escolha_certa);

        carregarDados( cliente);

        return view;
    }

    /**
     * The whole body is guarded. A null list, for example, fails in the summing loop and leaves
     * the progress bar, totals and grid unfilled.
     */
    public void carregarDados(ArrayList<DadosClienteEscolhaCerta> cliente) {
        try {
            this.cliente = cliente;

            // telas com diagonal de 6.5 polegadas ou mais usam duas colunas
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Pixels divided by dpi gives inches. For example, 1080 px at 420 dpi is about 2.57 in
            // and 2340 px is about 5.57 in, so the diagonal is about 6.14 in and one column is
            // used.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            if (screenInches >= 6.5) {
                layoutManager = new GridLayoutManager(getActivity(), 2);
            } else {
                layoutManager = new GridLayoutManager(getActivity(), 1);
            }

            // This default is kept only if getting the user throws; if getName returns null, the
            // greeting below uses "Vendedor" instead.
            String nomeVendedor = "Sem nome";
            try {
                nomeVendedor = App.getUsuario().getName();
            } catch (Exception ex) {
                Log.e("Dialog_escolha_certa", ex.getMessage() != null ? ex.getMessage() : "carregarDados");
            }

            double dblRealizado = 0;
            double dblMeta = 0;
            for(DadosClienteEscolhaCerta escolha : cliente) {
                dblRealizado = dblRealizado + escolha.realized;
                dblMeta = dblMeta + escolha.goal;
            }

            int porcentagemInt;
            if(dblMeta != 0) {
                // The cast truncates: 750 of 1000 gives 75, while 749.9 of 1000 gives 74. A goal
                // of 0 gives 0%, which falls in the red band.
                porcentagemInt = (int) ((dblRealizado * 100) / dblMeta);
            }
            else {
                porcentagemInt = 0;
            }

            // Bands: below 75 is red, 75 to 99 is yellow, 100 or more is green.
            if(porcentagemInt < 100) {
                if(porcentagemInt < 75) {
                    relativeLayout.setBackgroundResource(R.drawable.rounded_corner_red);
                    realizado.setTextColor(getActivity().getResources().getColor(R.color.meta_raiox_vermelho));
                }
                else {
                    relativeLayout.setBackgroundResource(R.drawable.rounded_corner_yellow);
                    realizado.setTextColor(Color.parseColor("#dfce36"));
                }
            }
            else {
                relativeLayout.setBackgroundResource(R.drawable.rounded_corner_green);
                realizado.setTextColor(getActivity().getResources().getColor(R.color.meta_raiox_verde));
            }
            // Uses grouping separators and two decimals in the device's default locale.
            realizado.setText(String.format("R$%1$,.2f", dblRealizado));
            metaRaioX.setText(String.format("R$%1$,.2f", dblMeta));
            saudacao.setText(getActivity().getString(R.string.meta_raiox_saudacao) + (nomeVendedor == null ? "Vendedor" : nomeVendedor) + "!");
            // Animates from 0 to the percentage over 1.5 s. Values above 100 are passed as they
            // are, and ProgressBar.setProgress caps them at the bar's maximum.
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, porcentagemInt);
            anim.setDuration(1500);
            progressBar.startAnimation(anim);
            porcentagem.setText(String.valueOf(porcentagemInt) + "%");

            recyclerView.setLayoutManager(layoutManager);
            // The adapter is given the header TextViews apresentacao, dataDados, descricao and
            // cnpj, which this method never sets itself.
            AdapterEscolhaCerta adapterEscolhaCerta = new AdapterEscolhaCerta(getActivity(), cliente, apresentacao, dataDados, descricao, cnpj);
            recyclerView.setAdapter(adapterEscolhaCerta);
        }
        catch(Exception ex) {
            Log.e("Dialog_escolha_certa", ex.getMessage() != null ? ex.getMessage() : "carregarDados");
            return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Moves a progress bar linearly from one value to another. For example, from 0 to 80 at
     * interpolatedTime 0.5 sets progress 40.
     */
    public class ProgressBarAnimation extends Animation {
        public ProgressBar progressBar;
        public float from;
        public float  to;

        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            // The int cast truncates, so fractional steps round down.
            progressBar.setProgress((int) value);
        }

    }
}
