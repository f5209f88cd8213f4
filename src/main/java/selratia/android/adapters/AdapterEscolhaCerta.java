/*
 * Shows one customer's sales per category against a goal, with a background coloured by the
 * percentage reached, an animated progress bar and whether the Escolha Certa discount has been
 * sold. The constructor also fills header views from the first record: the introduction text, the
 * date of the data, and the customer's name and CNPJ looked up through Clientes. Every row's
 * percentage drives its colour band, its bar animation and its label.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import norvavan.android.Data.Utilities.Validacoes;

import selratia.android.DAL.Clientes;
import selratia.android.Entity.Cliente;
import selratia.android.Noov.DadosClienteEscolhaCerta;
import selratia.android.R;

public class AdapterEscolhaCerta extends RecyclerView.Adapter<AdapterEscolhaCerta.ViewHolder> {
    public LayoutInflater layoutInflater;
    public Activity context;
    public ArrayList<DadosClienteEscolhaCerta> clientes;

    /**
     * The header views are filled only when the list is non-empty. txtNome and txtCnpj are not
     * null-checked, so they must be given whenever txtPeriodo is.
     */
    public AdapterEscolhaCerta(Activity context, ArrayList<DadosClienteEscolhaCerta> clientes, TextView txtIntroducao, TextView txtPeriodo, TextView txtNome, TextView txtCnpj) {
        this.context = context;
        this.clientes = clientes;
        this.layoutInflater = LayoutInflater.from(context);

        if (this.clientes != null && !this.clientes.isEmpty() && txtIntroducao != null)
            txtIntroducao.setText(this.clientes.get(0).introductionText.replace("Olá, Vendedor!", "").replace("Ola, Vendedor!", ""));

        if (this.clientes != null && !this.clientes.isEmpty() && txtPeriodo != null) {
            txtPeriodo.setText("* " + "Dados de vendas até " + new SimpleDateFormat("dd/MM/yyyy").format(new Date(clientes.get(0).creationDate)));
            // The store code is run through Validacoes.formatCpfCnpj before the customer lookup,
            // and the name and CNPJ are set only when a customer is found.
            Cliente cliente = new Clientes().carregarCliente(Validacoes.formatCpfCnpj(clientes.get(0).storeCode, true));
            if (cliente != null) {
                txtNome.setText(cliente.getNome());
                txtCnpj.setText(cliente.getCnpj());
            }
        }
    }

    @Override
    public AdapterEscolhaCerta.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.adapter_escolha_certa, viewGroup, false);
        ViewHolder viewHolder = new AdapterEscolhaCerta.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        DadosClienteEscolhaCerta clienteEscolhaCerta = clientes.get(i);
        // The int cast truncates toward zero: a realized value of 749.9 against a goal of 1000
        // gives 74.99, which becomes 74.
        int progress = (int) (clienteEscolhaCerta.realized * 100 / clienteEscolhaCerta.goal);

        // Below 75 is red, 75 to 99 is yellow and 100 or more is green, so 74 is red and 75 is
        // yellow.
        if (progress < 100) {
            if (progress < 75) {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.rounded_corner_red);
                viewHolder.realizado.setTextColor(Color.parseColor("#ef5350"));

            } else {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.rounded_corner_yellow);
                viewHolder.realizado.setTextColor(Color.parseColor("#dfce36"));
            }
        } else {
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.rounded_corner_green);
            viewHolder.realizado.setTextColor(Color.parseColor("#43a047"));
        }

        // Formats with the default locale's grouping and two decimals, for example 1234.5 becomes
        // "R$1,234.50" in an English locale.
        viewHolder.realizado.setText(String.format("R$%1$,.2f", clienteEscolhaCerta.realized));
        viewHolder.metaRaioX.setText(String.format("R$%1$,.2f", clienteEscolhaCerta.goal));
        viewHolder.descricao.setText(clienteEscolhaCerta.category);

        if (clienteEscolhaCerta.availableEC) {
            // The discount is a fraction shown as a whole percentage, so 0.15 is shown as "15".
            viewHolder.pergunta.setText("Já vendeu o Escolha Certa (" + String.format("%1$.0f", clienteEscolhaCerta.discount * 100) + "% de desconto)?");

            if (clienteEscolhaCerta.ativatedEC) {
                viewHolder.resposta.setText("Sim");
                viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#b9f6ca"));
                viewHolder.resposta.setTextColor(Color.parseColor("#43a047"));
            } else {
                viewHolder.resposta.setText("Não");
                viewHolder.resposta.setTextColor(Color.parseColor("#900606"));
                viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#e57373"));
            }

        } else {
            viewHolder.pergunta.setText("Sem desconto da Escolha Certa!");
            viewHolder.resposta.setText("");
            viewHolder.cardView.setCardBackgroundColor(Color.parseColor("#cdcfe7"));
            viewHolder.resposta.setTextColor(Color.parseColor("#cdcfe7"));
        }

        // The animation restarts from 0 on every bind, so scrolling a row back into view replays
        // it. Values above the bar's maximum are clamped by ProgressBar.
        ProgressBarAnimation anim = new ProgressBarAnimation(viewHolder.progress, 0, progress);
        anim.setDuration(1500);
        viewHolder.progress.startAnimation(anim);
        viewHolder.porcentagemProgress.setText(String.valueOf(progress) + "%");
    }

    /**
     * Moves the bar linearly from "from" to "to" as interpolatedTime goes from 0 to 1. For
     * example, from 0 to 80 at a time of 0.5 sets the progress to 40.
     */
    public class ProgressBarAnimation extends Animation {
        public ProgressBar progressBar;
        public float from;
        public float to;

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
            progressBar.setProgress((int) value);
        }
    }

    @Override
    public int getItemCount() {
        // Unlike the constructor, this does not check for a null list, so clientes must be
        // non-null once the adapter is attached.
        return clientes.size();
    }

    public class ViewHolder
            extends RecyclerView.ViewHolder {
        public RelativeLayout relativeLayout;
        public ProgressBar progress;
        public TextView porcentagemProgress;
        public TextView descricao;
        public TextView pergunta;
        public TextView resposta;
        public TextView realizado;
        public TextView metaRaioX;
        public CardView cardView;

        public ViewHolder(View view) {
            super(view);
            progress = (ProgressBar) view
                    .findViewById(R.id.bar);
            porcentagemProgress = (TextView) view
                    .findViewById(R.id.porcentagemProgress);
            descricao = (TextView) view
                    .findViewById(R.id.descricao);
            realizado = (TextView) view
                    .findViewById(R.id.realizado);
            metaRaioX = (TextView) view
                    .findViewById(R.id.metaRaioX);
            pergunta = (TextView) view
                    .findViewById(R.id.pergunta);
            resposta = (TextView) view
                    .findViewById(R.id.resposta);
            cardView = (CardView) view
                    .findViewById(R.id.card_view);
            relativeLayout = (RelativeLayout) view
                    .findViewById(R.id.relativeLayout);
        }
    }

}
