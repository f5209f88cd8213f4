/*
 * Lists a product's quantity-based discount policies as radio-style rows and keeps track of one
 * selected row. The constructor may insert a "[NENHUMA]" row at the head of the list it receives,
 * and getView treats any row whose policy code is 0 as that no-campaign row. Tapping a row calls
 * setCampanhaSelecionada, which stores the choice and redraws the list, so the checked radio
 * button follows oCampanhaSelecionada. getSelectedCampanhaDesconto then reports the choice,
 * returning null both when nothing is selected and when a code-0 row is stored.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.R;

public class AdapterCampanhaDescontoQuantidade extends ArrayAdapter<DescontoOuAcrescimoPorQuantidade> {

    public Activity oCurrentActivity;
    /**
     * Current choice, where null means the no-campaign row is checked; getView reads it on every
     * redraw.
     */
    public DescontoOuAcrescimoPorQuantidade oCampanhaSelecionada;

    public AdapterCampanhaDescontoQuantidade(Activity activity, int resource, List<DescontoOuAcrescimoPorQuantidade> objetc, Produto oProduto) {
        super(activity, resource, objetc);
        // Adds a "[NENHUMA]" entry at the top so the user can clear the selection
        if (objetc.size() != 0 && objetc.get(0).getCodigoPolitica() != 0) {
            // The entry goes into the same list that was passed to super, so the adapter shows it
            // and the caller's list changes too. An empty list, or one whose first entry already
            // has code 0, gets no extra row.
            DescontoOuAcrescimoPorQuantidade oNenhumaCampanha = new DescontoOuAcrescimoPorQuantidade();
            oNenhumaCampanha.setDescricao("[NENHUMA]");
            objetc.add(0, oNenhumaCampanha);
        }

        // Starts with nothing selected, so the no-campaign row is drawn checked.
        this.setCampanhaSelecionada(null, true);
        this.oCurrentActivity = activity;
    }

    public DescontoOuAcrescimoPorQuantidade getSelectedCampanhaDesconto() {
        // Callers get null whether nothing was chosen or a code-0 row was stored, so a non-null
        // result is always an entry with a real policy code.
        if (oCampanhaSelecionada == null || oCampanhaSelecionada.getCodigoPolitica() == 0)
            return null;
        else
            return oCampanhaSelecionada;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old contents, so the containers, texts, radio state and
        // listener below are set again on each call.
        convertView = (convertView == null) ? ((LayoutInflater) oCurrentActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.adapter_pedido_tabela_detalhe_campanha_desconto, null)
                : convertView;


        final DescontoOuAcrescimoPorQuantidade oCampanhaDesconto = this.getItem(position);

        RelativeLayout containerSemCampanha = (RelativeLayout) convertView.
                findViewById(R.id.pedido_tabela_det_camp_desc_layout_semcampanha);
        RelativeLayout containerCampanha = (RelativeLayout) convertView.
                findViewById(R.id.pedido_tabela_det_camp_desc_layout_comcampanha);

        // Code 0 marks the no-campaign row. Each branch shows one container and hides the other,
        // because a recycled view may come from either kind of row.
        if (oCampanhaDesconto.getCodigoPolitica() == 0) {
            containerSemCampanha.setVisibility(RelativeLayout.VISIBLE);
            containerCampanha.setVisibility(RelativeLayout.GONE);

            RadioButton botaoSeleciona = ((RadioButton) containerSemCampanha.
                    findViewById(R.id.pedido_tabela_det_camp_desc_semcampanha_radiobutton));
            botaoSeleciona.setChecked((oCampanhaSelecionada == null ? true: false));

            // The listener is attached again on every bind and replaces the one left by the row
            // this view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setCampanhaSelecionada(null, true);
                }
            });

        } else {
            containerSemCampanha.setVisibility(RelativeLayout.GONE);
            containerCampanha.setVisibility(RelativeLayout.VISIBLE);

            final RadioButton botaoSeleciona = ((RadioButton) containerCampanha.
                    findViewById(R.id.pedido_tabela_det_camp_desc_semcampanha_radiobutton));

            TextView txtCodigo = (TextView) convertView.findViewById(R.id.pedido_tabela_det_camp_desc_codigo_textview);
            TextView txtDescricao = (TextView) convertView.findViewById(R.id.pedido_tabela_det_camp_desc_descricao_textview);
            TextView txtPeriodo = (TextView) convertView.findViewById(R.id.pedido_tabela_det_camp_desc_periodo_textview);
            TextView txtPercentual = (TextView) convertView.findViewById(R.id.pedido_tabela_det_camp_desc_percentual_textview);
            TextView txtQuantidadeValida = (TextView) convertView.findViewById(R.id.txt_pontospedido);
            TextView txtExtra = (TextView) convertView.findViewById(R.id.pedido_tabela_det_camp_desc_extra_textview);

            txtCodigo.setText(App.numFormat.format(oCampanhaDesconto.getCodigoPolitica()));
            txtDescricao.setText(oCampanhaDesconto.getDescricao());
            txtPeriodo.setText(String.format("De %s a %s", App.dtFormatShortNone.format(oCampanhaDesconto.getDataInicio()), App.dtFormatShortNone.format(oCampanhaDesconto.getDataTermino())));
            // The percentage is stored as a fraction and scaled by 100 before formatting, so 0.05
            // is shown as 5 followed by "%".
            txtPercentual.setText(App.numFormatDecimals.format(oCampanhaDesconto.getPercentualDesconto() * 100d) + "%");
            txtQuantidadeValida.setText(String.format("De %s à %s unds", App.numFormatDecimals.format(oCampanhaDesconto.getQuantidadeInicial()), App.numFormatDecimals.format(oCampanhaDesconto.getQuantidadeFinal())));

            // Rows match by policy code, not by object. With policy 15 selected, every row with
            // code 15 is checked and all others are cleared.
            botaoSeleciona.setChecked((oCampanhaSelecionada == null || oCampanhaSelecionada.getCodigoPolitica() != oCampanhaDesconto.getCodigoPolitica()) ? false : true);

            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setCampanhaSelecionada(oCampanhaDesconto, true);
                }
            });

        }

        return convertView;
    }

    /**
     * The method is final, so the call from the constructor always runs this body. Passing false
     * changes the selection without redrawing the list.
     */
    public final void setCampanhaSelecionada(DescontoOuAcrescimoPorQuantidade oCampanha, Boolean disparaNotifyDataSetChange) {
        this.oCampanhaSelecionada = oCampanha;
        if (disparaNotifyDataSetChange)
            this.notifyDataSetChanged();
    }
}
