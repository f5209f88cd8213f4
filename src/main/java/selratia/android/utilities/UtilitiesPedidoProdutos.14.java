package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Binds and fills the "Informações Adicionais" dialog for one order product. Callers set
 * oCurrentActivity, oProduto and the exibir* flags before opening the dialog, because the flags
 * are read while the views are bound.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {
    //region Variáveis para formulário
    public TextView txtIEPrecoVendaUnTotal;

    public Activity oCurrentActivity;
    public Dialog dialog = null;
    public Produto oProduto;
    public boolean ExibirPrecoDescMinMax = false, exibirPrecoOriginal, exibirProdImportado, exibirPrecoBaseCC, exibirValorCC, exibirBNFVenda, vExibirPrecoUnitInformacoesExtra;
    public boolean exibirDescCaixaNaVenda;

    public TextView txtIELucratividade, txtIELucratividadeCampo, txtIEPrecoTab, txtIEDescPer, txtIEDescVal, txtIECCPerc, txtIECCVal, txtIEValTotal, txtIEDescTotal, txtIECCTotal, txtIEPrecoOriginal, lblIEPrecoOriginal,
            txtIEPrecoBaseCC, txtIEComissaoPerc, txtIEComissaoVal, txtIEPmc, lblIEPmc, txtIEPrecoRevista, txtIEPrecoUnitario, txtIEPrecoCaixa, txtProdImportado, txtIEPrecoMin, txtIEPrecoMinPrecificado, txtIEPrecoMax, txtIEDescMax, txtIEAcresMax, txtVlRepasse;
    public LinearLayout linearPrecoBaseCC, linearPrecoOriginal, llayoutIEPMCPFAB, llayoutIEDescontoPFab, linearValorCC, linearProdImportado, linearPrecoUnitario, linearPrecoPrecificado,
            linearBNFVenda, linearLayoutLucratividade, LinearLayoutPrecoFabrica, llayoutComissao, linearUltimaCompra, lPMC, linearClasseComissao, linearLayoutPrecoRevista, llayoutVlRepasse, linearDescAcresc, linearPrecMinMaxDescAcrescMax, linearPreco;
    public TextView txtprecofabrica, txtpf, txtClasseComissao;

    /**
     * Mode 0 is MODE_PRIVATE. This is read when the object is built, so the App context must
     * already exist.
     */
    public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", 0);
    public LinearLayout linearDescVendaCaixa;
    public TextView txtDescontoBonif;
    public TextView txtDescontoCaixaFechada;

    public TextView txtDataUltimaCompra;
    public TextView txtQuantidadeUltimaCompra;
    public TextView txtPrecoVendidoUltimaCompra;
    public TextView txtTotalUltimaCompra;

    //endregion

    // Frozen products ("FR") with a selected packaging factor always show the unit price
    public final boolean ValidarPrecoUnitarioEmbFrios(Produto produto, boolean exibirPrecoUnitario) {
        // "FR".equals tolerates a null stock type. A null packaging or a factor of 0 leaves the
        // caller's flag unchanged.
        if (!exibirPrecoUnitario && produto.getEmbalagemSelecionada() != null && produto.getEmbalagemSelecionada().getFator() > 0.0
                && "FR".equals(produto.getTipoEstoque())) {
            return true;
        }
        return exibirPrecoUnitario;
    }

    /**
     * Rebinds every field to the views of the given dialog, so each newly opened dialog needs this
     * call before any field is written. Only linearDescVendaCaixa, the price-original views and
     * lPMC are null-checked. The other views must exist in the layout or the setVisibility calls
     * throw.
     */
    public final void CarregarCamposInformacaoExtra(Dialog d) {
        txtIEPrecoMin = (TextView) d.findViewById(R.id.txtIEPrecoMin);
        txtIEPrecoMinPrecificado = (TextView) d.findViewById(R.id.txtIEPrecoMinPrecificado);
        txtIEPrecoMax = (TextView) d.findViewById(R.id.txtIEPrecoUnitarioMax);
        txtIEDescMax = (TextView) d.findViewById(R.id.txtDescMax);
        txtIEAcresMax = (TextView) d.findViewById(R.id.txtAcresMax);
        txtIEPrecoOriginal = (TextView) d.findViewById(R.id.txtIEPrecoOriginal);
        lblIEPrecoOriginal = (TextView) d.findViewById(R.id.lblIEPrecoOriginal);
        txtIEPmc = (TextView) d.findViewById(R.id.txtIEPMC);
        lblIEPmc = (TextView) d.findViewById(R.id.lblIEPMC);
        txtIEPrecoTab = (TextView) d.findViewById(R.id.txtIEPrecoTab);
        lPMC = (LinearLayout) d.findViewById(R.id.lPMC);
        txtIEPrecoBaseCC = (TextView) d.findViewById(R.id.txtIEPrecoBaseCC);
        txtIEPrecoVendaUnTotal = (TextView) d.findViewById(R.id.txtIEPrecoVendaUnTotal);
        txtIEPrecoUnitario = (TextView) d.findViewById(R.id.txtIEPrecoUnitario);
        this.txtIEPrecoCaixa = (TextView) d.findViewById(R.id.txtIEPrecoCaixa);
        txtIEDescVal = (TextView) d.findViewById(R.id.txtIEDescVal);
        txtIEDescPer = (TextView) d.findViewById(R.id.txtIEDescPer);
        txtIECCVal = (TextView) d.findViewById(R.id.txtIECCVal);
        txtIECCPerc = (TextView) d.findViewById(R.id.txtIECCPerc);
        txtIEValTotal = (TextView) d.findViewById(R.id.txtIEValTotal);
        txtIEDescTotal = (TextView) d.findViewById(R.id.txtIEDescTotal);
        txtIECCTotal = (TextView) d.findViewById(R.id.txtIECCTotal);
        txtIEComissaoVal = (TextView) d.findViewById(R.id.txtIEComissaoVal);
        txtIEComissaoPerc = (TextView) d.findViewById(R.id.txtIECComissaoPerc);
        txtVlRepasse = (TextView) d.findViewById(R.id.txtVlRepasse);
        txtClasseComissao = (TextView) d.findViewById(R.id.txtClasseComissao);
        linearClasseComissao = (LinearLayout) d.findViewById(R.id.lClasseComissao);
        txtDescontoBonif = (TextView) d.findViewById(R.id.txtDescontoBonif);
        txtDescontoCaixaFechada = (TextView) d.findViewById(R.id.txtDescontoCaixaFechada);
        linearUltimaCompra = (LinearLayout) d.findViewById(R.id.linearUltimaCompra);
        LinearLayoutPrecoFabrica = (LinearLayout) d.findViewById(R.id.LinearLayoutPrecoFabrica);

        txtDataUltimaCompra = (TextView) d.findViewById(R.id.txtDataUltimaCompra);
        txtQuantidadeUltimaCompra = (TextView) d.findViewById(R.id.txtQuantidadeUltimaCompra);
        txtPrecoVendidoUltimaCompra = (TextView) d.findViewById(R.id.txtPrecoVendidoUltimaCompra);
        txtTotalUltimaCompra = (TextView) d.findViewById(R.id.txtTotalUltimaCompra);
        linearLayoutPrecoRevista = (LinearLayout) d.findViewById(R.id.lPrecoRevista);
        linearPrecoUnitario = (LinearLayout) d.findViewById(R.id.linearPrecoUnitario);
        txtIEPrecoRevista = (TextView) d.findViewById(R.id.txtIEPrecoRevista);
        llayoutIEDescontoPFab = (LinearLayout) d.findViewById(R.id.llayoutIEDescontoPFab);
        txtprecofabrica = (TextView) d.findViewById(R.id.txtIEPrecoFAB);
        txtpf = (TextView) d.findViewById(R.id.lblIEPrecoFAB);
        txtProdImportado = (TextView) d.findViewById(R.id.txtProdImportado);
        llayoutIEPMCPFAB = (LinearLayout) d.findViewById(R.id.llayoutIEPMCPFab);
        linearLayoutLucratividade = (LinearLayout) d.findViewById(R.id.linearLayoutLucratividade);
        llayoutComissao = (LinearLayout) d.findViewById(R.id.llayoutComissao);
        llayoutVlRepasse = (LinearLayout) d.findViewById(R.id.llayoutVlRepasse);
        linearDescAcresc = (LinearLayout) d.findViewById(R.id.llayoutDescAcres);
        txtIELucratividade = d.findViewById(R.id.txtIELucratividade);
        txtIELucratividadeCampo = d.findViewById(R.id.txtIELucratividadeCampo);

        linearPrecMinMaxDescAcrescMax = (LinearLayout) d.findViewById(R.id.linearPrecMinMaxDescAcrescMax);
        linearPreco = (LinearLayout) d.findViewById(R.id.linearPreco);
        linearPrecoPrecificado = (LinearLayout) d.findViewById(R.id.linearPrecoPrecificado);
        linearPrecoOriginal = (LinearLayout) d.findViewById(R.id.linearPrecoOriginalcorreto);
        linearProdImportado = (LinearLayout) d.findViewById(R.id.linearProdImportado);
        linearPrecoBaseCC = (LinearLayout) d.findViewById(R.id.linearPrecoBaseCC);
        linearValorCC = (LinearLayout) d.findViewById(R.id.linearValorCC);
        linearBNFVenda = (LinearLayout) d.findViewById(R.id.linearBNFVenda);
        this.linearDescVendaCaixa = (LinearLayout) d.findViewById(R.id.linearDescVendaCaixa);


        if (exibirPrecoOriginal) {
            linearPrecoOriginal.setVisibility(View.VISIBLE);
        } else {
            linearPrecoOriginal.setVisibility(View.GONE);
        }

        if (exibirProdImportado) {
            linearProdImportado.setVisibility(View.VISIBLE);
        } else {
            linearProdImportado.setVisibility(View.GONE);
        }

        if (exibirPrecoBaseCC) {
            linearPrecoBaseCC.setVisibility(View.VISIBLE);
        } else {
            linearPrecoBaseCC.setVisibility(View.GONE);
        }

        if (exibirValorCC) {
            linearValorCC.setVisibility(View.VISIBLE);
        } else {
            linearValorCC.setVisibility(View.GONE);
        }

        if (exibirBNFVenda) {
            linearBNFVenda.setVisibility(View.VISIBLE);
        } else {
            linearBNFVenda.setVisibility(View.GONE);
        }

        if (vExibirPrecoUnitInformacoesExtra) {
            linearPrecoUnitario.setVisibility(View.VISIBLE);
        } else {
            linearPrecoUnitario.setVisibility(View.GONE);
        }

        if (linearDescVendaCaixa != null) {
            if (exibirDescCaixaNaVenda) {
                linearDescVendaCaixa.setVisibility(View.VISIBLE);
            } else {
                linearDescVendaCaixa.setVisibility(View.GONE);
            }
        }

        // If no preferences are available, both manual overrides stay off and only
        // ExibirPrecoDescMinMax decides.
        boolean OcultarPrecMinMaxManPedido = false;
        boolean OcultarDescMinMaxManPedido = false;
        if (settings != null) {
            OcultarPrecMinMaxManPedido = settings.getBoolean("OcultarPrecMinMaxManPedido", false);
            OcultarDescMinMaxManPedido = settings.getBoolean("OcultarDescMinMaxManPedido", false);
        }

        validarOcultacaoPrecoDescMaxMin(OcultarDescMinMaxManPedido, OcultarPrecMinMaxManPedido);

        // Unlike the two settings below, this one defaults to "S", so the priced minimum stays
        // hidden unless the setting is exactly "N".
        if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_PRECO_MINIMO_201", "S").equals("S") || OcultarPrecMinMaxManPedido) {
            linearPrecoPrecificado.setVisibility(View.GONE);
        }

        // Defaults to "N", so the row shows when the setting is absent. Any value other than "N",
        // not just "S", hides it.
        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_PRECO_ORIG_PROD", "N").equals("N")) {
            if (this.lblIEPrecoOriginal != null) {
                lblIEPrecoOriginal.setVisibility(View.GONE);
            }
            if (this.txtIEPrecoOriginal != null) {
                this.txtIEPrecoOriginal.setVisibility(View.GONE);
            }
        }

        if (!Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_PMC_PROD", "N").equals("N")) {
            if (lblIEPmc != null) {
                lPMC.setVisibility(View.GONE);
            }
        }

        // The pass-through value shows only when the branch uses medicine control and the client
        // is a pass-through client. The current order must have both a branch and a client here.
        if (!App.getPedido().getFilial().isUtilizaControleMedicamentos() ||
                !App.getPedido().getCliente().isRepasse()) {
            llayoutVlRepasse.setVisibility(View.GONE);
        }

        // The percentage is stored as a fraction, so 0.05 displays as "5.0%". When no product is
        // set, the label keeps its layout text.
        if (oProduto != null)
            txtDescontoCaixaFechada.setText(String.valueOf(oProduto.getPercDescCaixaFechada() * 100.0) + "%");

    }

    /**
     * This only ever hides rows and never sets VISIBLE, so a row shown by default stays shown
     * unless one of these conditions hides it. Each group hides when the master switch is off or
     * its own manual override is on.
     */
    public final void validarOcultacaoPrecoDescMaxMin(boolean OcultarDescMinMaxManPedido, boolean OcultarPrecMinMaxManPedido) {
        if (!ExibirPrecoDescMinMax || OcultarDescMinMaxManPedido) {
            if (linearDescAcresc != null) {
                linearDescAcresc.setVisibility(View.GONE);
            }
        }

        if (!ExibirPrecoDescMinMax || OcultarPrecMinMaxManPedido) {
            if (linearPreco != null) {
                linearPreco.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The price and discount calculation runs off the UI thread. The dialog is built only once the
     * result arrives, so nothing shows while it is computing.
     */
    public final void abrirDialogInformacaoExtra() {
        ExecuteProcess processCaculaPrecoDescontoAcresc = new ExecuteProcess(oCurrentActivity, "Calculando dados do produto...", 2);
        processCaculaPrecoDescontoAcresc.setOnPostExecuteListener(new ExecuteProcess.OnPostExecuteListener() {
            @Override
            public void onPostExecute(Object Object) {

                AlertDialog dialog = new AlertDialog.Builder(oCurrentActivity, R.style.MyAlertDialogStyle)
                        .setTitle("Informações Adicionais")
                        .setView(R.layout.pedido_tabela_detalhe_extra)
                        .create();
                // show() must come before findViewById. AlertDialog inflates the view passed to
                // setView only when it is shown, so earlier lookups return null.
                dialog.show();

                TextView txtIEProduto = (TextView) dialog.findViewById(R.id.txtIEProduto);
                // The header uses the oProduto field. The values below come from the task's
                // result.
                txtIEProduto.setText(String.format("%d - %s", oProduto.getCodigo(), oProduto.getDescricao()));

                // The views must be bound and their visibility applied before
                // CarregarInformacaoExtra writes values into them.
                CarregarCamposInformacaoExtra(dialog);

                try {
                    CarregarInformacaoExtra((Produto) Object);
                } catch (BLLGeneralException er) {

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(oCurrentActivity);
                    alertBuilder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                    alertBuilder.setTitle("Erro");
                    alertBuilder.setMessage(er.getMessage());
                    alertBuilder.setNeutralButton("OK", null);
                    AlertDialog alerta = alertBuilder.create();
                    alerta.show();

                }
            }
        });
        // The task is given the order and the result of Produto.Copy rather than oProduto itself.
        // Its result reaches onPostExecute as Object and is cast back to Produto.
        processCaculaPrecoDescontoAcresc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, App.getPedido(), Produto.Copy(this.oProduto));
    }
}
