package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import norvavan.android.Util.DialogUtil;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.R;
import selratia.android.activities.CampanhaDeBrindeProgressoActivity;
import selratia.android.adapters.AdapterCampanhaDescontoComercial;
import selratia.android.adapters.AdapterCampanhaDescontoQuantidade;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Shared helper for the product item dialog: applies the edit locks from bonification, commercial
 * conditions, pre-order, campaigns and simulator to the fields set on this instance, and asks
 * about priority discount policies.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

    public Produto oProduto;
    public Dialog dialog = null;
    public EditText editTextQuantidade;
    public EditText editTextDesconto;
    public EditText editTextValor;
    public EditText editTextValorUnidadeOuTotal;
    public ImageView imvMaisQuantidade;
    public ImageView imvMenosQuantidade;
    public ImageView imvMaisDesconto;
    public ImageView imvMenosDesconto;
    public ImageView imvMaisValor;
    public ImageView imvMenosValor;
    public Spinner spinnerEmbalagem;
    public AdapterCampanhaDescontoComercial oCampanhaDescontoComercialAdapter;
    public AdapterCampanhaDescontoQuantidade oCampanhaDescontoQuantidadeAdapter;
    public double valorAnteriorEdtDesconto;
    public boolean BloquearAlteracoesComerciaisProduto;
    public boolean vBloqueiaAlteracaoPedBonific;
    public Activity oCurrentActivity;
    public Button btnAdicionarProduto;
    public TextView txtIEPrecoMax;
    public TextView txtIEPrecoMin;

    public final boolean equalsEmbalagemPor(int position) {
        // With the cold-products package setting, packages are matched by barcode; otherwise by
        // package name. position must be a valid index into the available packages.
        if(App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios())
            return ((EmbalagemProduto) oProduto.getEmbalagensDisponiveis().get(position)).getCodBarras() == oProduto.getEmbalagemSelecionada().getCodBarras();
        else
            return ((EmbalagemProduto) oProduto.getEmbalagensDisponiveis().get(position)).getEmbalagem().equals(oProduto.getEmbalagemSelecionada().getEmbalagem());
    }

    public final void abrirProgressoDeCampanhaDeBrinde() {
        App.setProduto(oProduto);
        // Set before starting the activity so the order data is not reloaded on return.
        App.naoRecarregarDadosAoVoltar = true;
        oCurrentActivity.startActivity(new Intent(oCurrentActivity, CampanhaDeBrindeProgressoActivity.class));
    }

    public final void validarBloqueioDeEdicaoPorBonificacao() {
        // Locks only when the sale type code is 5 and the flag is set; nothing is re-enabled here.
        if (App.getPedido().getTipoVenda().getCodigo() == 5 && vBloqueiaAlteracaoPedBonific) {
            editTextDesconto.setEnabled(false);
            editTextDesconto.setFocusable(false);
            editTextValor.setEnabled(false);
            editTextValor.setFocusable(false);
            editTextValorUnidadeOuTotal.setEnabled(false);
            editTextValorUnidadeOuTotal.setFocusable(false);
        }
    }

    public final void validarBloqueioDeEdicaoPorCondicoesComerciais() {
        String codFilial = App.getPedido().getFilial().getCodigo();
        // A product picked up at another branch is checked against that branch's setting, not the
        // order's branch.
        if (oProduto != null && oProduto.getFilialRetira() != null) {
            codFilial = oProduto.getFilialRetira();
        }
        boolean impedirAlteracao = Configuracoes.obterConfiguracaoMaximaFilial(codFilial, "IMPEDIR_ALTER_COMERCIAL_PRODUTO", false, true);

        // Either the local flag or the branch setting locks the fields; this method only disables
        // and never re-enables.
        if (BloquearAlteracoesComerciaisProduto || impedirAlteracao) {
            // The price labels may not be present in every layout, so both must be set before they
            // are touched.
            if (txtIEPrecoMax != null && txtIEPrecoMin != null) {
                txtIEPrecoMax.setEnabled(false);
                txtIEPrecoMax.setClickable(false);
                txtIEPrecoMin.setEnabled(false);
                txtIEPrecoMin.setClickable(false);
            }
            editTextDesconto.setEnabled(false);
            editTextDesconto.setFocusable(false);
            editTextValor.setEnabled(false);
            editTextValor.setFocusable(false);
            editTextValorUnidadeOuTotal.setEnabled(false);
            editTextValorUnidadeOuTotal.setFocusable(false);
        }
    }

    public final void validarBloqueioEdicaoPrePedido() {
        if (oProduto != null && oProduto.isCheckedPrePedido()) {
            // Uses the order's branch even when the product has a pickup branch.
            boolean editaQuantidade = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "EDITA_QUANTIDADE_PRE_PEDIDO", false, true);
            editTextQuantidade.setEnabled(editaQuantidade);
            editTextQuantidade.setFocusable(editaQuantidade);
        }
    }

    public final void validarBloqueioDeEdicaoPorCampanha() {
        if (oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
            // Tipo desconto "F" keeps the discount and value fields editable under a discount
            // campaign.
            if (!"F".equals(oProduto.getTipoDesconto())) {
                editTextDesconto.setEnabled(false);
                imvMenosDesconto.setEnabled(false);
                imvMaisDesconto.setEnabled(false);
                editTextValor.setEnabled(false);
                imvMaisValor.setEnabled(false);
                imvMenosValor.setEnabled(false);
                editTextValorUnidadeOuTotal.setEnabled(false);
            }
            // Runs after the "F" check on purpose: for SQP campaigns the discount field and its
            // buttons are enabled again even when the previous block disabled them, while quantity
            // and value stay locked.
            if (oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().getTipoCampanha().equals("SQP")) {
                editTextQuantidade.setEnabled(false);
                imvMaisQuantidade.setEnabled(false);
                imvMenosQuantidade.setEnabled(false);
                editTextDesconto.setEnabled(true);
                imvMenosDesconto.setEnabled(true);
                imvMaisDesconto.setEnabled(true);
                editTextValor.setEnabled(false);
                imvMenosValor.setEnabled(false);
                imvMaisValor.setEnabled(false);
                editTextValorUnidadeOuTotal.setEnabled(false);
            }
            // With sale by package enabled, the package cannot be changed while a campaign
            // applies.
            if (App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem()) {
                spinnerEmbalagem.setEnabled(false);
            } else {
                spinnerEmbalagem.setEnabled(true);
            }
            CampanhaDesconto campanhaDesconto = oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto();
            // Proportional campaigns fix the quantity; the alert is shown each time this method
            // runs for such a product.
            if (oProduto.getPoliticasComerciais().getPoliticaCampanhaDesconto().isProporcionalidade()) {
                editTextQuantidade.setEnabled(false);
                imvMaisQuantidade.setEnabled(false);
                imvMenosQuantidade.setEnabled(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setTitle("Campanha por Proporcionalidade.");
                builder.setMessage(oCurrentActivity.getResources().getString(R.string.alerta_item_campanha_proporcional, campanhaDesconto.getCodigo(), campanhaDesconto.getDescricao()));
                builder.setNeutralButton("OK", null);
                AlertDialog oAlertDialog = builder.create();
                oAlertDialog.show();
            }
        } else if (((oProduto.getPoliticasComerciais().getPoliticaDescontoComercial() != null && "S".equals(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria()))
                || oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) && !oProduto.isProdutoEmEdicao()) {
            //existe uma campanha de desconto para este produto, agora renderizar a view de questionamento
            List<DescontoOuAcrescimoPorQuantidade> listaFiltradaPorQuantidadePrioritaria = new ArrayList<>();
            if (oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null) {
                for (DescontoOuAcrescimoPorQuantidade campanhaPorQuantidade : oProduto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade()) {
                    if (campanhaPorQuantidade.isPrioritaria() && "S".equalsIgnoreCase(campanhaPorQuantidade.getQuestionaUsoPrioritaria())) {
                        listaFiltradaPorQuantidadePrioritaria.add(campanhaPorQuantidade);
                    }
                }
            }
            // The quantity list can be non-null yet hold no entry that is both prioritária and
            // questionable, so the dialog opens only when such an entry exists or the commercial
            // policy asks with "S".
            if (!listaFiltradaPorQuantidadePrioritaria.isEmpty() || (oProduto.getPoliticasComerciais().getPoliticaDescontoComercial() != null && "S".equals(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria()))) {
                //anula o flag de cancelar
                oProduto.setCancelouQuestionamentoPolitica(false);
                //campanha por quantidades prioritarias
                ApresentaDialogoCampanhasDesconto(oProduto, listaFiltradaPorQuantidadePrioritaria);
            }
        } else {
            // Only reached when no campaign applies and no question is shown.
            if (vHabilitaFocusQtdProduto) {
                DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
            }
        }
        // Runs after every other rule in this method, so a simulator discount locks the fields
        // even where the SQP block re-enabled them, and also blocks adding the item.
        if (oProduto.isUtilizandoDescontoSimulador()) {//desconto vindo do simulador, desabilita os campos comerciais
            editTextQuantidade.setEnabled(false);
            imvMaisQuantidade.setEnabled(false);
            imvMenosQuantidade.setEnabled(false);
            editTextDesconto.setEnabled(false);
            imvMaisDesconto.setEnabled(false);
            imvMenosDesconto.setEnabled(false);
            editTextValor.setEnabled(false);
            imvMaisValor.setEnabled(false);
            imvMenosValor.setEnabled(false);
            editTextValorUnidadeOuTotal.setEnabled(false);
            btnAdicionarProduto.setEnabled(false);
        }
    }

    /**
     * Builds a non-cancelable dialog with the priority policies. When the commercial policy asks
     * ("S"), it wins and the quantity list is ignored. Selection results go to oProduto and to the
     * adapter fields of this instance.
     */
    public final void ApresentaDialogoCampanhasDesconto(final Produto oProduto, final List<DescontoOuAcrescimoPorQuantidade> listaPorQuantidade) {
        final Dialog dlgCampDesconto = new Dialog(oCurrentActivity);
        dlgCampDesconto.setContentView(R.layout.pedido_tabela_detalhe_campanha_desconto);
        dlgCampDesconto.setTitle("Campanhas de Desconto");
        // Not cancelable, so the user has to choose apply or cancel.
        dlgCampDesconto.setCancelable(false);

        if (oProduto.getPoliticasComerciais().getPoliticaDescontoComercial() != null && oProduto.getPoliticasComerciais().getPoliticaDescontoComercial().getQuestionaUsoPrioritaria().equals("S")) {
            // The commercial policy is shown as a single-entry list so it can use the same list
            // view as the quantity policies.
            final norvavan.android.Util.ArrayList<DescontoOuAcrescimoComercial> arrayListDescontoOuAcrescimoComercial = new norvavan.android.Util.ArrayList<>();
            arrayListDescontoOuAcrescimoComercial.add(oProduto.getPoliticasComerciais().getPoliticaDescontoComercial());

            oCampanhaDescontoComercialAdapter = new AdapterCampanhaDescontoComercial(oCurrentActivity, R.layout.adapter_pedido_tabela_detalhe_campanha_desconto, arrayListDescontoOuAcrescimoComercial, oProduto);
            ListView vListView = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_listView_promocoes);
            vListView.setAdapter(oCampanhaDescontoComercialAdapter);

            TextView vTextView = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_txtView_nomeCampanha);
            vTextView.setText("Existe uma política de desconto prioritária para este produto. O uso desta política desconsiderará outras existentes. Selecione a opção desejada:");
        } else if (listaPorQuantidade != null && !listaPorQuantidade.isEmpty()) {
            final norvavan.android.Util.ArrayList<DescontoOuAcrescimoPorQuantidade> arrayListDescOuAcrescPorQuatidade = new norvavan.android.Util.ArrayList<>();
            oCampanhaDescontoQuantidadeAdapter = new AdapterCampanhaDescontoQuantidade(oCurrentActivity, R.layout.adapter_pedido_tabela_detalhe_campanha_desconto, listaPorQuantidade, oProduto);
            ListView vListView = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_listView_promocoes);
            vListView.setAdapter(oCampanhaDescontoQuantidadeAdapter);

            TextView vTextView = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_txtView_nomeCampanha);
            vTextView.setText("Existe uma política de desconto prioritária para este produto. O uso desta política desconsiderará outras existentes. Selecione a opção desejada:");
        }

        final Button btnAplicarPolitica = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_btn_aplicarpolitica);
        Button btnCancelar = dlgCampDesconto.findViewById(R.id.pedido_tabela_produtos_detalhe_campanha_desconto_btn_cancelar);

        btnCancelar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog closes only when one of the adapters was set; with neither, only the
                // keyboard handling runs.
                if (oCampanhaDescontoComercialAdapter != null || oCampanhaDescontoQuantidadeAdapter != null) {
                    oProduto.setCancelouQuestionamentoPolitica(true);
                    Produtos oProdutos = new Produtos();
                    // On cancel the flexible maximum is recomputed from the regular rules instead
                    // of the offered policy before the price is recalculated.
                    oProduto.setPercDescontoFlexivelMax(oProdutos.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), oProduto, false));
                    recalcularPrecoProduto(5, false);
                    dlgCampDesconto.dismiss();
                }
                if (vHabilitaFocusQtdProduto) {
                    DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
                }
            }
        });

        btnAplicarPolitica.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                oProduto.setAplicarCampanhaDescontoPrioritaria(true);

                if (oCampanhaDescontoComercialAdapter != null) {
                    if (oCampanhaDescontoComercialAdapter.getSelectedCampanhaDesconto() != null) {
                        DescontoOuAcrescimoComercial descontoOuAcrescimoComercial = oCampanhaDescontoComercialAdapter.getSelectedCampanhaDesconto();
                        oProduto.setPercDescontoFlexivelMax(descontoOuAcrescimoComercial.getPercentualDesconto());
                        // Policy percentages are stored as fractions and shown ×100, e.g. 0.05
                        // becomes 5 in the discount field.
                        double valor = descontoOuAcrescimoComercial.getPercentualDesconto() * 100;
                        // Kept equal to the value written into the discount field.
                        valorAnteriorEdtDesconto = valor;
                        editTextDesconto.setText(oDecimalFormatDesc.format(valor));

                        oProduto.setPercDescontoInformado(valor);
                        recalcularPrecoProduto(1, false);
                    } else {
                        oProduto.setCancelouQuestionamentoPolitica(true);
                        Produtos oProdutos = new Produtos();
                        oProduto.setPercDescontoFlexivelMax(oProdutos.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), oProduto, false));
                        recalcularPrecoProduto(5, false);
                    }
                } else if (oCampanhaDescontoQuantidadeAdapter != null) {
                    if (oCampanhaDescontoQuantidadeAdapter.getSelectedCampanhaDesconto() != null) {
                        oProduto.setPercDescontoFlexivelMax(oCampanhaDescontoQuantidadeAdapter.getSelectedCampanhaDesconto().getPercentualDesconto());
                    } else {
                        oProduto.setCancelouQuestionamentoPolitica(true);
                        Produtos oProdutos = new Produtos();
                        oProduto.setPercDescontoFlexivelMax(oProdutos.ObterPercentualDescontoFlexivelMaximo(App.getPedido(), oProduto, false));
                    }
                    recalcularPrecoProduto(5, false);
                    // Unlike the commercial branch, the priority flag is set back to false after
                    // recalculating for quantity policies.
                    oProduto.setAplicarCampanhaDescontoPrioritaria(false);
                    // Set before the check below, so a chosen quantity policy always fills the
                    // discount field and shows the keyboard.
                    vHabilitaFocusQtdProduto = true;
                }

                dlgCampDesconto.dismiss();
                // Reads the adapter after dismiss; the selection is still held by the adapter.
                if (oCampanhaDescontoQuantidadeAdapter != null && oCampanhaDescontoQuantidadeAdapter.getSelectedCampanhaDesconto() != null) {
                    double valor = oCampanhaDescontoQuantidadeAdapter.getSelectedCampanhaDesconto().getPercentualDesconto() * 100;

                    if (vHabilitaFocusQtdProduto) {
                        editTextDesconto.setText(oDecimalFormatDesc.format(valor));
                        oProduto.setPercDescontoInformado(valor);
                        DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
                    }
                } else if (!vHabilitaFocusQtdProduto) {
                    DialogUtil.HandleAutoShowingKeyboard(dialog, editTextQuantidade);
                }
            }
        });
        dlgCampDesconto.show();
    }

    public Date offSetPesquisa;

    public void TempoParaPesquisa() {
        // Records when the search was started.
        offSetPesquisa = Calendar.getInstance().getTime();
    }

    public boolean vHabilitaFocusQtdProduto = false;
    public DecimalFormat oDecimalFormatDesc;
}
