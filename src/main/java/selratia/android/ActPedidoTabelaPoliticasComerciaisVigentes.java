/*
 * Shows the commercial pricing policies in force for the product held by App, in a tabbed screen.
 * onCreate binds four sections (sales authorization, commercial surcharge or discount, fixed
 * price, surcharge or discount by quantity) and CarregarDados fills each from the product's
 * policies or hides it when the policy is absent. CarregarDados then adds up to three tabs, two of
 * which open other activities. Tapping a visible section makes onClick look up that policy's
 * details through the Produtos layer and open a generic details screen. The product and any
 * app-wide state travel across recreation through App's save and restore helpers.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;

public class ActPedidoTabelaPoliticasComerciaisVigentes extends TabActivity implements View.OnClickListener {

    /**
     * Read once in onCreate from App; both CarregarDados and onClick dereference it and its
     * getPoliticasComerciais() without null checks, so App must hold a product before this screen
     * opens.
     */
    private Produto oProdutoSelecionado;
    /**
     * Labels filled by CarregarDados; each section's title label is only rewritten for the
     * surcharge case, so the discount case keeps the title defined in the layout.
     */
    private TextView  txtTitleAcrescDescComer, txtTitleAcrescDescPorQtde,txtNumAutorzVenda, txtPercAtrzVenda,
            txtNumAcrescDescComer, txtPercDescAcrescDescComer ,txtIntervaloAcrescDescComer ,txtAplicAutoAcrescDescComer,
            txtNumPrecoFixo ,txtValorPrecoFixo ,txtIntervaloPrecoFixo ,txtNumAcrescDescPorQtde ,txtPercDescAcrescDescPorQtde ,
            txtIntervaloAcrescDescPorQtde ,txtAplicAutoAcrescDescPorQtde;
    /**
     * Section containers that act as click targets and as presence flags: a section set to GONE
     * means its policy is absent, which both the tab condition in CarregarDados and the null-free
     * lookups in onClick rely on.
     */
    private LinearLayout layoutAutrzVenda, layoutAcrescDescComer, layoutPrecoFixo,layoutAcrescDescPorQtde;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before App.getProduto() is read below, so whatever it restores is already in place
        // when the product is fetched.
        App.restoreInstanceData(savedInstanceState, this);

        // Must precede every findViewById call; this layout also holds the politicasVigentes view
        // later used as a tab's content.
        setContentView(R.layout.pedido_tabela_detalhe_politicas_comerciais_tab);

        this.setTitle("Políticas Comerciais Vigentes");

        oProdutoSelecionado = App.getProduto();

        //região ligação c/ componentes da tela
        layoutAutrzVenda = (LinearLayout)findViewById(R.id.layoutAutrzVenda);
        layoutAcrescDescComer = (LinearLayout)findViewById(R.id.layoutAcrescDescComercial);
        layoutPrecoFixo = (LinearLayout)findViewById(R.id.layoutPrecoFixo);
        layoutAcrescDescPorQtde = (LinearLayout)findViewById(R.id.layoutAcrescDescPorQtde);

        // Ao clicar nas camadas mostrará o detalhamento da camada
        layoutAutrzVenda.setOnClickListener(this);
        layoutAcrescDescComer.setOnClickListener(this);
        layoutPrecoFixo.setOnClickListener(this);
        layoutAcrescDescPorQtde.setOnClickListener(this);

        txtNumAutorzVenda = (TextView)findViewById(R.id.txtNumAutrzVenda);
        txtPercAtrzVenda = (TextView)findViewById(R.id.txtPercAtrzVenda);
        txtNumAcrescDescComer = (TextView)findViewById(R.id.txtNumAcrescDescComer);
        txtPercDescAcrescDescComer = (TextView)findViewById(R.id.txtPercDescAcrescDescComer);
        txtIntervaloAcrescDescComer = (TextView)findViewById(R.id.txtIntervaloAcrescDescComer);
        txtAplicAutoAcrescDescComer = (TextView)findViewById(R.id.txtAplicAutoAcrescDescComer);
        txtNumPrecoFixo = (TextView)findViewById(R.id.txtNumPrecoFixo);
        txtValorPrecoFixo = (TextView)findViewById(R.id.txtValorPrecoFixo);
        txtIntervaloPrecoFixo = (TextView)findViewById(R.id.txtIntervaloPrecoFixo);
        txtNumAcrescDescPorQtde = (TextView)findViewById(R.id.txtNumAcrescDescPorQtde);
        txtPercDescAcrescDescPorQtde = (TextView)findViewById(R.id.txtPercDescAcrescDescPorQtde);
        txtIntervaloAcrescDescPorQtde = (TextView)findViewById(R.id.txtIntervaloAcrescDescPorQtde);
        txtAplicAutoAcrescDescPorQtde = (TextView)findViewById(R.id.txtAplicAutoAcrescDescPorQtde);
        txtTitleAcrescDescComer = (TextView)findViewById(R.id.txtTitleAcrescDescComer);
        txtTitleAcrescDescPorQtde = (TextView)findViewById(R.id.txtTitleAcrescDescPorQtde);
        //Fim região

        CarregarDados();

    }


    /**
     * Fills the four sections in a fixed order, then decides which tabs to add from the data and
     * from the visibility those sections ended with.
     */
    private void CarregarDados(){

        // Reused for both date ranges and quantity ranges, so the names only fit the date cases.
        String DtInicio,DtFim;

        Produto.PoliticasComerciaisProduto.AutorizacaoDeVenda vPolAutrzVenda = this.oProdutoSelecionado.getPoliticasComerciais().getPoliticaAutorizacaoVenda();
        Produto.PoliticasComerciaisProduto.DescontoOuAcrescimoComercial vPolAcrescComercial = this.oProdutoSelecionado.getPoliticasComerciais().getPoliticaAcrescimoComercial();
        Produto.PoliticasComerciaisProduto.DescontoOuAcrescimoComercial vPolDescComercial = this.oProdutoSelecionado.getPoliticasComerciais().getPoliticaDescontoComercial();
        Produto.PoliticasComerciaisProduto.PrecoFixo vPolPrecoFixo = this.oProdutoSelecionado.getPoliticasComerciais().getPoliticaPrecoFixo();
        Produto.PoliticasComerciaisProduto.DescontoOuAcrescimoPorQuantidade vPolAcrescPorQtde = this.oProdutoSelecionado.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade();
        Produto.PoliticasComerciaisProduto.DescontoOuAcrescimoPorQuantidade vPolDescPorQtde = this.oProdutoSelecionado.getPoliticasComerciais().getPoliticaDescontoPorQuantidade();



        //region Verificação e carrega de dados da autorização de venda
        if (vPolAutrzVenda != null) {

            // "%,d" groups digits by the default locale, e.g. 12345 becomes "12,345" in English or
            // "12.345" in Portuguese.
            txtNumAutorzVenda.setText(String.format("%,d", vPolAutrzVenda.getNumeroAutorizacao()));
            // The percentage is held as a fraction: 0.125 is multiplied to 12.5 and shown as
            // "12.50%", with the decimal mark taken from the default locale.
            txtPercAtrzVenda.setText(String.format("%.2f", vPolAutrzVenda.getPercDescontoAutorizado() * 100) + "%");

        } else {

            //esconder a camada
            layoutAutrzVenda.setVisibility(View.GONE);
        }
        //endregion

        //region Verificação e carrega de dados da do Acréscimo ou desconto comercial
        if (vPolAcrescComercial != null) {

            // When both a surcharge and a discount exist, the surcharge wins and the discount is
            // not shown anywhere in this section.
            txtTitleAcrescDescComer.setText("Acréscimo Comercial");
            txtNumAcrescDescComer.setText(String.format("%,d", vPolAcrescComercial.getCodigoPolitica()));
            txtPercDescAcrescDescComer.setText(String.format("%.2f", vPolAcrescComercial.getPercentualDesconto() * 100) + "%");

            // Start and end dates are joined into one label, e.g. "01/03  a  31/03" depending on
            // App.dtFormatShortNone's pattern.
            DtInicio = App.dtFormatShortNone.format(vPolAcrescComercial.getDataInicio());
            DtFim = App.dtFormatShortNone.format(vPolAcrescComercial.getDataFim());

            txtIntervaloAcrescDescComer.setText(DtInicio + "  a  " + DtFim);
            txtAplicAutoAcrescDescComer.setText(vPolAcrescComercial.isAplicacaoAutomatica() ? "Sim" : "Não");


        } else if(vPolDescComercial != null) {

            txtNumAcrescDescComer.setText(String.format("%,d", vPolDescComercial.getCodigoPolitica()));
            txtPercDescAcrescDescComer.setText(String.format("%.2f", vPolDescComercial.getPercentualDesconto() * 100) + "%");

            DtInicio = App.dtFormatShortNone.format(vPolDescComercial.getDataInicio());
            DtFim = App.dtFormatShortNone.format(vPolDescComercial.getDataFim());

            txtIntervaloAcrescDescComer.setText(DtInicio + "  a  " + DtFim);
            txtAplicAutoAcrescDescComer.setText(vPolDescComercial.isAplicacaoAutomatica() ?  "Sim":"Não");


        } else {
            // Hidden only when neither a commercial surcharge nor a commercial discount exists.
            layoutAcrescDescComer.setVisibility(View.GONE);
        }

        //endregion

        //region Verificação e carrega de dados da Preço Fixo
        if (vPolPrecoFixo != null) {

            txtNumPrecoFixo.setText(String.format("%,d", vPolPrecoFixo.getCodigoPolitica()));
            // The fixed price is a monetary value, so it uses App's currency formatter instead of
            // the percentage format used by the other sections.
            txtValorPrecoFixo.setText(App.currencyFormat.format(vPolPrecoFixo.getValor()));

            DtInicio = App.dtFormatShortNone.format(vPolPrecoFixo.getDataInicioVigencia());
            DtFim = App.dtFormatShortNone.format(vPolPrecoFixo.getDataTerminoVigencia());

            txtIntervaloPrecoFixo.setText(DtInicio + "  a  " + DtFim);


        } else {

            //esconder a camada
            layoutPrecoFixo.setVisibility(View.GONE);
        }
        //endregion

        //region Verificação e carrega de dados do Acréscimo ou desconto por Quantidade
        if (vPolAcrescPorQtde != null) {

            // Same precedence as the commercial section: a quantity surcharge hides any quantity
            // discount.
            txtTitleAcrescDescPorQtde.setText("Acréscimo por Quantidade");
            txtNumAcrescDescPorQtde.setText(String.format("%,d", vPolAcrescPorQtde.getCodigoPolitica()));
            txtPercDescAcrescDescPorQtde.setText(String.format("%.2f", vPolAcrescPorQtde.getPercentualDesconto() * 100) + "%");

            // Here the range is a quantity band, not dates, e.g. 10 and 1000 render as "10  a
            // 1,000".
            DtInicio = String.format("%,d", vPolAcrescPorQtde.getQuantidadeInicial());
            DtFim =  String.format("%,d", vPolAcrescPorQtde.getQuantidadeFinal());

            txtIntervaloAcrescDescPorQtde.setText(DtInicio + "  a  " + DtFim);
            txtAplicAutoAcrescDescPorQtde.setText(vPolAcrescPorQtde.isAplicacaoAutomatica() ?  "Sim":"Não");

        } else if(vPolDescPorQtde != null) {

            txtNumAcrescDescPorQtde.setText(String.format("%,d", vPolDescPorQtde.getCodigoPolitica()));
            txtPercDescAcrescDescPorQtde.setText(String.format("%.2f", vPolDescPorQtde.getPercentualDesconto() * 100) + "%");

            DtInicio =  String.format("%,d",vPolDescPorQtde.getQuantidadeInicial());
            DtFim =  String.format("%,d",vPolDescPorQtde.getQuantidadeFinal());

            txtIntervaloAcrescDescPorQtde.setText(DtInicio + "  a  " + DtFim);
            txtAplicAutoAcrescDescPorQtde.setText(vPolDescPorQtde.isAplicacaoAutomatica() ?  "Sim":"Não");


        } else {

            //esconder a camada
            layoutAcrescDescPorQtde.setVisibility(View.GONE);
        }
        //endregion

        // region Adiciona a tab de 'Descontos por quantidade disponíveis'
        if (this.oProdutoSelecionado.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null &&
                this.oProdutoSelecionado.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade().size() > 0) {
            // The first tab's content is a separate activity started through the Intent, not a
            // view in this layout.
            TabHost tabHost = this.getTabHost();
            TabHost.TabSpec spec = tabHost.newTabSpec("desc_por_qtde_disponiveis").setIndicator("Desc. por Qtde Disponíveis",
                    getResources().getDrawable(R.drawable.ic_cabecalho));
            Intent intent = new Intent(this, ActProdutoPoliticaComercialListaDescPorQtde.class);
            spec.setContent(intent);
            tabHost.addTab(spec);
        }
        // endregion

        // region Adiciona a tab de 'Política de Brinde'
        if (this.oProdutoSelecionado.getPoliticasComerciais().getPoliticasBrinde() != null) {
            TabHost tabHost = this.getTabHost();
            TabHost.TabSpec spec = tabHost.newTabSpec("politica_brindes").setIndicator("Pol. Brinde",
                    getResources().getDrawable(R.drawable.ic_totalprodutos));
            Intent intent = new Intent(this, ActProdutoPoliticasBrinde.class);
            spec.setContent(intent);
            tabHost.addTab(spec);
        }
        // endregion

        // region Adiciona a tab de 'Políticas Vigentes'
        if (layoutAcrescDescComer.getVisibility() != View.GONE ||
                layoutAcrescDescPorQtde.getVisibility() != View.GONE ||
                layoutAutrzVenda.getVisibility() != View.GONE ||
                layoutPrecoFixo.getVisibility() != View.GONE) {
            TabHost tabHost = this.getTabHost();
            TabHost.TabSpec spec = tabHost.newTabSpec("politicas_vigentes");
            spec.setIndicator("Políticas Vigentes", getResources().getDrawable(R.drawable.ic_cabecalho));
            // Uses a view from this activity's own layout as content, so the filled sections
            // appear inside this tab.
            spec.setContent(R.id.politicasVigentes);
            tabHost.addTab(spec);
        }
        // endregion

    }



    /**
     * Hidden sections receive no clicks, so the policy behind the tapped section is known to be
     * non-null and is read without checks.
     */
    @Override
    public void onClick(View v) {

        Produtos oProdutosBLL = new Produtos();
        ArrayList<String> vDetalhes = new ArrayList<String>();
        Produto.PoliticaComercial vTipoPol;
        long vCodPol;

        if(v == layoutAutrzVenda){

            vTipoPol = Produto.PoliticaComercial.AutzVenda;
            // For sales authorization the lookup key is the authorization number, while every
            // other type uses the policy code.
            vCodPol  = oProdutoSelecionado.getPoliticasComerciais().getPoliticaAutorizacaoVenda().getNumeroAutorizacao();


        } else if (v == layoutAcrescDescComer){

            vTipoPol = Produto.PoliticaComercial.DescAcrescComercial;
            // Mirrors CarregarDados' precedence so the code looked up matches the policy that was
            // displayed.
            if (oProdutoSelecionado.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null)
                vCodPol  = oProdutoSelecionado.getPoliticasComerciais().getPoliticaAcrescimoComercial().getCodigoPolitica();
            else
                vCodPol  = oProdutoSelecionado.getPoliticasComerciais().getPoliticaDescontoComercial().getCodigoPolitica();

        }else if (v == layoutPrecoFixo){

            vTipoPol = Produto.PoliticaComercial.PrecoFixo;
            vCodPol  = oProdutoSelecionado.getPoliticasComerciais().getPoliticaPrecoFixo().getCodigoPolitica();

        } else {
            vTipoPol = Produto.PoliticaComercial.DescAcrescQtde;
            if (oProdutoSelecionado.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() != null)
                vCodPol = oProdutoSelecionado.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade().getCodigoPolitica();
            else
                vCodPol = oProdutoSelecionado.getPoliticasComerciais().getPoliticaDescontoPorQuantidade().getCodigoPolitica();
        }

        //region Busca os detalhes da política selecionada
        try {

            vDetalhes = oProdutosBLL.ListarDetalhesPolitica(vTipoPol, vCodPol);

            // An empty result is turned into an exception so it reaches the same alert as a failed
            // lookup.
            if(vDetalhes.size() == 0)
                throw new Exception("Não existem detalhes disponíveis para a política selecionada!");

        }catch (Exception ex){
            new AlertDialog.Builder(this).setTitle("Atenção").setMessage(ex.getMessage()).setNeutralButton("OK", null).create().show();
            // Leaves without starting the details screen when the lookup failed or returned
            // nothing.
            return;
        }
        //endregion

        //region chama a activity de detalhes genérico
        Intent intent = new Intent(this,ActDetalhesGeneric.class);
        intent.putExtra("TITLE", "Detalhes da Política");
        // The list travels as a serializable extra under the "DETALHES" key, with "TITLE" and
        // "ELIPSIZE_END" controlling how ActDetalhesGeneric presents it.
        intent.putExtra("DETALHES",vDetalhes);
        intent.putExtra("ELIPSIZE_END",true);

        this.startActivity(intent);
        //endregion
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Counterpart to App.restoreInstanceData in onCreate; App writes its data into the bundle
        // before the framework saves the views.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

}
