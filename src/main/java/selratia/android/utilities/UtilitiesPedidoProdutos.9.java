package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import java.text.DateFormat;
import java.util.Locale;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.adapters.AdapterPervisaoEntrega;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Holds the product and the views it fills as public fields. Callers must set oCurrentActivity
 * before opening a popup, and the four unit TextViews before atualizaInformacoesEmbalagem.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {

    public TextView txtUnidade, txtUnidadeCaixa, textViewUniEmbalagem, textViewUniUnidade;
    public Produto oProduto;
    public Dialog dialog = null;
    public Activity oCurrentActivity;

    public void abrirPopUpHistCompra(int codProduto) {
        Produtos produtoBLL = new Produtos();

        try{
            //Carregar um produto com o historio de compra para ser utilizado na janela
            Pedido pedido = App.getPedido();
            Boolean falso = Boolean.FALSE;
            // Loads the product with every optional argument null or false; only its code and
            // description are used here.
            oProduto = produtoBLL.CarregarProduto(pedido, codProduto, null, null, falso, falso, null, null, falso, falso, falso, falso, false, false, false, false, false);
            // The history is loaded through the same BLL instance, so this must come before
            // Dispose.
            oProduto.setHistoricoVenda(produtoBLL.CarregarHistoricoDeVendaProduto(oProduto));
            produtoBLL.Dispose();

            // A null history means there is nothing to list, so a plain alert replaces the table.
            if(oProduto.getHistoricoVenda() == null){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.oCurrentActivity);

                alertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
                alertDialogBuilder.setTitle("Alerta");
                alertDialogBuilder.setMessage("Não existe histórico de compras cadastrado para esse produto.");
                alertDialogBuilder.setNeutralButton("OK", null);

                alertDialogBuilder.create().show();
            } else {
                Dialog oDialog;
                final AlertDialog histCompra;

                oDialog = new AlertDialog.Builder(this.oCurrentActivity, R.style.MyAlertDialogStyle).setTitle("Histórico de Compras").setView(R.layout.pedido_tabela_hist_compra).create();

                histCompra = (AlertDialog) oDialog;

                // The layout passed by id is only inflated when the dialog is created on show().
                // Looking the views up before this line would return null.
                histCompra.show();

                TextView txtDescricao = ((TextView) histCompra.findViewById(R.id.txtProdCompra));
                TextView txtQtdeMesAtual = ((TextView) histCompra.findViewById(R.id.txtQtdeMesAtual));
                TextView txtMediaQtdeUltTrimestre = ((TextView) histCompra.findViewById(R.id.txtMediaQtdeUltTrimestre));
                TextView txtMediaVendaUltTrimestre = ((TextView) histCompra.findViewById(R.id.txtMediaVendaUltTrimestre));
                TextView txtMediaPercDescUltTrimestre = ((TextView) histCompra.findViewById(R.id.txtMediaPercDescUltTrimestre));
                TextView txtDtUltimaCompra = ((TextView) histCompra.findViewById(R.id.txtDtUltimaCompra));
                TextView txtQtdeUltimaCompra = ((TextView) histCompra.findViewById(R.id.txtQtdeUltimaCompra));
                TextView txtValorUltimaCompra = ((TextView) histCompra.findViewById(R.id.txtValorUltimaCompra));
                TextView txtPercDescUltimaCompra = ((TextView) histCompra.findViewById(R.id.txtPercDescUltimaCompra));
                TextView txtPlanoPagto = ((TextView) histCompra.findViewById(R.id.txtPlanoPagto));
                TextView txtFilial = ((TextView) histCompra.findViewById(R.id.txtFilial));
                LinearLayout layoutHistorico = ((LinearLayout) histCompra.findViewById(R.id.aphptc_llHist));

                // Each field is filled only if the layout has that id; a missing view is skipped
                // instead of failing.
                if(txtDescricao != null){
                    txtDescricao.setText(String.format("%d - %s", oProduto.getCodigo(), oProduto.getDescricao()));
                }

                if(txtQtdeMesAtual != null){
                    // Uses the default locale, so 3.5 shows as "3.50 unidade(s)" or "3,50
                    // unidade(s)" depending on the device.
                    txtQtdeMesAtual.setText(String.format("%.2f unidade(s)", oProduto.getHistoricoVenda().getQtdeCompraMesAtual()));
                }

                if(txtMediaQtdeUltTrimestre != null){
                    txtMediaQtdeUltTrimestre.setText(String.format("%.2f unidade(s)", oProduto.getHistoricoVenda().getMediaCompraUltTrimestre()));
                }

                if(txtMediaVendaUltTrimestre != null){
                    txtMediaVendaUltTrimestre.setText(App.currencyFormat.format(oProduto.getHistoricoVenda().getMediaVendaUltimoTrimestre()));
                }

                if(txtMediaPercDescUltTrimestre != null){
                    // The stored discount is a fraction: 0.125 becomes "12.50%". The "%%" prints a
                    // literal percent sign.
                    txtMediaPercDescUltTrimestre.setText(String.format("%.2f%%", oProduto.getHistoricoVenda().getMediaPercDescontoUltimoTrimestre() * 100));
                }

                if(txtDtUltimaCompra != null){
                    // A null date leaves the field empty. Otherwise it uses the long date style of
                    // the device locale.
                    txtDtUltimaCompra.setText(oProduto.getHistoricoVenda().getDtUltimaCompra() != null ? DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(oProduto.getHistoricoVenda().getDtUltimaCompra()) : "");
                }

                if(txtQtdeUltimaCompra != null){
                    txtQtdeUltimaCompra.setText(String.format("%.2f unidade(s)",oProduto.getHistoricoVenda().getQtdeUltimaCompra()));
                }

                if(txtValorUltimaCompra != null){
                    txtValorUltimaCompra.setText(App.currencyFormat.format(oProduto.getHistoricoVenda().getValorUltimaCompra()));
                }

                if(txtPercDescUltimaCompra != null){
                    txtPercDescUltimaCompra.setText(String.format("%.2f%%", oProduto.getHistoricoVenda().getPercDescontoUltimaCompra()*100));
                }

                if(txtPlanoPagto != null){
                    txtPlanoPagto.setText(String.format("%d - %s", oProduto.getHistoricoVenda().getPlanoPagtoUltimaCompra().getCodigo(), oProduto.getHistoricoVenda().getPlanoPagtoUltimaCompra().getDescricao()));
                }

                if(txtFilial != null){
                    txtFilial.setText(String.format("%s", oProduto.getHistoricoVenda().getFilial()));
                }
            }

        } catch (BLLGeneralException e) {
            // Falls back to the method name when the exception has no message. Nothing is shown to
            // the user on this path.
            Log.e("UtilitiesPedidoProdutos", (e.getMessage() != null) ? e.getMessage() : "abrirPopUpHistCompra");
        }
    }

    /*
    * Método para chamar valores de previsão de recebimento
    * */
    public void abrirPopUpPrevisaoRecebimento(Produto oProduto) {
        // Defaults to "N"; only the exact value "S" includes deliveries from all branches.
        String configuracao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "ENVIA_NOTIFICACAO_ESTOQUE_TODAS_FILIAIS", "N");
        boolean enviaTodasFiliais = configuracao.equals("S");
        Produtos oProdutoBll = new Produtos();
        oProdutoBll.CarregarPrevisoesEntrega(oProduto, enviaTodasFiliais);
        oProdutoBll.Dispose();

        // An empty delivery list shows a message instead of the table.
        if (oProduto.getEntregas().size() >= 1) {
            Dialog oDialog;
            final AlertDialog alerta;

            oDialog = new AlertDialog.Builder(this.oCurrentActivity, R.style.MyAlertDialogStyle).setTitle("Previsões de Recebimento").setView(R.layout.pedido_tabela_prev_entrega).create();

            alerta = (AlertDialog) oDialog;
            alerta.show();

            AdapterPervisaoEntrega entregasAdapter = new AdapterPervisaoEntrega(oCurrentActivity, R.layout.pedido_tabela_prev_entrega, oProduto.getEntregas());

            TextView txtDescricao = (TextView) alerta.findViewById(R.id.aphpte_txtProduto);

            if(txtDescricao != null){
                // Uses "%s" for the code, unlike "%d" in the history popup, so any code type
                // formats.
                txtDescricao.setText(String.format("%s - %s", oProduto.getCodigo(), oProduto.getDescricao()));
            }

            ListView oListView = (ListView) alerta.findViewById(R.id.aphpte_lvPrevEntrega);

            oListView.setAdapter(entregasAdapter);
            oListView.setEmptyView(alerta.findViewById(R.id.emptyLinearLayout));
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.oCurrentActivity);

            alertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
            alertDialogBuilder.setTitle(oCurrentActivity.getString(R.string.atencao));
            alertDialogBuilder.setMessage("Nenhuma entrega prevista encontrada.");
            alertDialogBuilder.setNeutralButton("OK", null);

            alertDialogBuilder.create().show();
        }
    }

    /**
    * Define os valores dos TextView que indicam as quantidades do produto por Caixa e Unidade
    **/
    public final void atualizaInformacoesEmbalagem() {
        //Atualizar as informações de embalagem
        this.txtUnidade.setText(Double.toString(this.oProduto.getQtUnit()));
        // Double.toString keeps the decimal part, so a box of 12 shows "12.0".
        this.txtUnidadeCaixa.setText(Double.toString(this.oProduto.getQtUnitCX()));

        this.textViewUniEmbalagem.setVisibility(View.VISIBLE);
        this.textViewUniUnidade.setVisibility(View.VISIBLE);
        this.txtUnidade.setVisibility(View.VISIBLE);
        this.txtUnidadeCaixa.setVisibility(View.VISIBLE);
    }

    public EditText editTextQuantidade, editTextDesconto;

    /*
    * Aplica a quantidade e, se não ignorado, o desconto da politica comercial, recalculando o preço do produto
    * */
    public void executarUtilizacaoPoliticaComercialPorQuantidade(double quantidade, double percentualDesconto, boolean ignorarPercentualDesconto) {
        editTextQuantidade.setText(String.valueOf(quantidade));
        // The quantity is written and the price recalculated first, so the later discount
        // recalculation works from the new quantity.
        recalcularPrecoProduto(0, false);
        if (!ignorarPercentualDesconto) {
            // The discount is stored on the product and mirrored in the field before the second
            // recalculation reads them.
            oProduto.setPercDescontoInformado(percentualDesconto);
            editTextDesconto.setText(String.valueOf(percentualDesconto));
            recalcularPrecoProduto(1, false);
        }
    }

}
