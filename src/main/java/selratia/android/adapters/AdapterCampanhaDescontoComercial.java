/*
 * Backs a campaign picker for commercial discount or surcharge policies on a product, with a
 * "[NENHUMA]" entry at the top meaning no campaign. The adapter keeps the chosen entry in
 * oCampanhaSelecionada; each row's click listener updates it through setCampanhaSelecionada and
 * refreshes the list, so getView redraws every radio button from that field.
 * getSelectedCampanhaDesconto exposes the choice to callers, reporting the none entry as null.
 * Entries whose policy code is 0 are treated as the none option.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.R;

public class AdapterCampanhaDescontoComercial  extends ArrayAdapter<DescontoOuAcrescimoComercial>
{
    /**
     * Activity whose inflater builds the rows; set by the constructor.
     */
    public Activity                         oCurrentActivity = null;

    /**
     * Current choice; null means the none option is selected.
     */
    public DescontoOuAcrescimoComercial oCampanhaSelecionada = null;

    //region Construtor

    public  AdapterCampanhaDescontoComercial(Activity context, int textViewResourceId, List<DescontoOuAcrescimoComercial> oListCampanhas, Produto oProduto)
    {
        super(context, textViewResourceId, oListCampanhas);

        // Se o produto possui Campanhas
        if (oListCampanhas.size() != 0 && oListCampanhas.get(0).getCodigoPolitica() != 0)
        {
            // Insere opção [NENHUMA]
            DescontoOuAcrescimoComercial oCampanhaDesconto = new DescontoOuAcrescimoComercial();
            oCampanhaDesconto.setDescricao("[NENHUMA]");
            oListCampanhas.add(0, oCampanhaDesconto);
        }

        // Starts with nothing chosen and requests a redraw, so the none row shows as checked.
        this.setCampanhaSelecionada(null, true);
        this.oCurrentActivity = context;
    }

    //endregion

    //region Getters e Setters

    public DescontoOuAcrescimoComercial getSelectedCampanhaDesconto()
    {
        // Both a null field and a code-0 entry mean no campaign, so callers get null for either.
        if (oCampanhaSelecionada == null || oCampanhaSelecionada.getCodigoPolitica() == 0)
        {
            // Se não há campanha ou a opção [NENHUMA] está selecionada
            return null;
        }
        return oCampanhaSelecionada;
    }

    //endregion

    //region Overrides

    @Override
    public View              getView(int position, View convertView, ViewGroup parent)
    {
        View convertView2 = null;

        if (convertView == null)
        {
            // Inflates without a parent only when there is no recycled view; otherwise the
            // recycled one is reused as is.
            LayoutInflater vInflater = (LayoutInflater)oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView2 = vInflater.inflate(R.layout.adapter_pedido_tabela_detalhe_campanha_desconto, null);
        }
        else
        {
            convertView2 = convertView;
        }

        // Assign the current campanha object in a final variable (required by listeners)
        final DescontoOuAcrescimoComercial  oCampanhaSelecionada = this.getItem(position);

        RelativeLayout vLayoutOptionNenhuma = (RelativeLayout)convertView2.findViewById(R.id.layoutPedidoTabelaDetalheCampanhaDescontoNenhuma);
        RelativeLayout vLayoutOption = (RelativeLayout)convertView2.findViewById(R.id.layout_custom_spinner_desconto_comercial);

        // Code 0 marks the none row; the other layout is hidden so a recycled view never shows
        // both.
        if (oCampanhaSelecionada.getCodigoPolitica() == 0)
        {
            // Opção [NENHUMA]
            vLayoutOptionNenhuma.setVisibility(View.VISIBLE);
            vLayoutOption.setVisibility(View.GONE);

            // Marca a opção [NENHUMA] quando não há campanha selecionada
            RadioButton rb = (RadioButton)vLayoutOptionNenhuma.findViewById(R.id.cb_custom_spinner_pedido_tabelas_detalhe_campanha_desconto_nenhuma);
            // Checked only while no campaign is chosen.
            rb.setChecked(this.oCampanhaSelecionada == null ? true : false);

            // Configura listener para alterar a seleção da campanha
            convertView2.setOnClickListener(new View.OnClickListener()
            {
                // Clicking this row clears the choice and refreshes, which unchecks every campaign
                // row.
                @Override
                public void onClick(View v) { setCampanhaSelecionada(null, true); }
            });
        }
        else
        {
            // Oculta layout da opção (Nenhuma) e ssegue exibindo informações normalmente
            vLayoutOptionNenhuma.setVisibility(View.GONE);
            vLayoutOption.setVisibility(View.VISIBLE);

            // Referência dos componentes
            RadioButton rb = (RadioButton)vLayoutOption.findViewById(R.id.cb_custom_spinner_pedido_tabelas_detalhe_campanha_desconto_nenhuma);
            TextView     vTxtCodigoCampanha = (TextView)convertView2.findViewById(R.id.tv_campanha_codcampanha);
            TextView     vTxtDescricaoCampanha = (TextView)convertView2.findViewById(R.id.tv_campanha_descricao);
            TextView     vTxtVigencia = (TextView)convertView2.findViewById(R.id.tv_campanha_vigencia_periodo);
            TextView     vTxtPercentual = (TextView)convertView2.findViewById(R.id.tv_campanha_valores_percentual);
            LinearLayout vLayoutDetalhesCampanha = (LinearLayout)convertView2.findViewById(R.id.layout_campanhas_detalhes);

            // Insere valores nos respectivos componentes
            vTxtCodigoCampanha.setText((App.numFormat.format(oCampanhaSelecionada.getCodigoPolitica())));
            vTxtDescricaoCampanha.setText(oCampanhaSelecionada.getDescricao());
            vTxtVigencia.setText(String.format("De %s a %s", App.dtFormatShortNone.format(oCampanhaSelecionada.getDataInicio()), App.dtFormatShortNone.format(oCampanhaSelecionada.getDataFim())));
            // The stored percentage is a fraction; multiplying by 100 turns 0.05 into 5 before "%"
            // is appended.
            vTxtPercentual.setText(App.numFormatDecimals.format(oCampanhaSelecionada.getPercentualDesconto() * 100) + "%");

            // Oculta layout com detalhes da campanha
            vLayoutDetalhesCampanha.setVisibility(View.GONE);


            // Marca como selecionado ou não
            rb.setChecked(this.oCampanhaSelecionada != null && this.oCampanhaSelecionada.getCodigoPolitica() == oCampanhaSelecionada.getCodigoPolitica());

            // Configura listener para alterar a seleção da campanha
            convertView2.setOnClickListener(new View.OnClickListener()
            {
                // Selection is matched by policy code, not object identity, so after a click the
                // refresh checks every row sharing this entry's code.
                @Override
                public void onClick(View v) { setCampanhaSelecionada(oCampanhaSelecionada, true); }
            });

        }
        // The same view is returned on reuse; its click listener is replaced on each call so it
        // always points at the row's current entry.
        return convertView2;
    }

    //endregion

    //region Métodos auxiliares

    public final void setCampanhaSelecionada(DescontoOuAcrescimoComercial oCampanha, Boolean vUpdateDataSet)
    {
        // Every change of choice goes through here; passing true calls notifyDataSetChanged so
        // visible rows redraw their radio buttons from the new value, while false changes the
        // field without a redraw.
        this.oCampanhaSelecionada = oCampanha;

        if (vUpdateDataSet) { this.notifyDataSetChanged(); }
    }

    //endregion
}
