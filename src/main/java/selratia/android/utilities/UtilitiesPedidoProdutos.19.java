package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.Entity.produto.politicascomerciais.CampanhaDesconto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.dialogs.DialogFilialRetira;

public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {
    public int vNumCasasDecimaisVenda;
    public EditText editTextQuantidade, editTextDesconto, editTextValor, editTextValorUnidadeOuTotal, editNumeroItemPedidoCliente;
    public Dialog dialog = null;
    public Activity oCurrentActivity;
    public Button btnAdicionarProduto;
    public Produto oProduto;
    public String vLastFilialRetira = "";
    public boolean vCalculaDescontoSobrePF;

    /**
     * Recalculates the price unless the type is Outros, then stores the customer item number. It
     * then either prompts about master packages, prompts about an item already in the order, or
     * saves directly. The edit fields must hold numeric text: empty text makes Double.valueOf
     * throw.
     */
    public final void executarFinalizacaoCadastro(Produtos.TipoRecalculoPreco tipoRecalculoPreco, final Pedido oPedido, View view) {
        if (tipoRecalculoPreco != Produtos.TipoRecalculoPreco.Outros) {
            Holder<Produto> oProdutoRef = new Holder<>(oProduto);
            double vQuantidadeFinal = Double.valueOf(editTextQuantidade.getText().toString());
            double vDescontoPercentual = Double.valueOf(editTextDesconto.getText().toString());
            double vDescontoValor = Double.valueOf(editTextValor.getText().toString());
            double vPrecoFixo = Double.valueOf(editTextValorUnidadeOuTotal.getText().toString());
            // Factory-price discount applies only when the flag is on, the branch controls
            // medicines, a factory price exists and the goods type is M or MA.
            boolean vSobrePrecoFabrica = this.vCalculaDescontoSobrePF && oPedido.getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoFabrica() != null &&
                    (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"));

            try {
                Produtos.RecalcularPrecoProduto(oPedido, oProdutoRef, vQuantidadeFinal, vDescontoPercentual, vDescontoValor, vPrecoFixo,
                        vNumCasasDecimaisVenda, new Holder<>(), new Holder<>(), tipoRecalculoPreco, vSobrePrecoFabrica, oProduto.isItemBonificado(), Boolean.FALSE);
            } catch (BLLGeneralException e) {
                Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "onClick");
                // After a failed recalculation the button is enabled again. The flow still
                // continues with whatever the holder contains.
                if (!btnAdicionarProduto.isEnabled()) {
                    btnAdicionarProduto.setEnabled(true);
                }
            }
            // The recalculation may have replaced the product through the holder, so the field is
            // refreshed from it.
            oProduto = oProdutoRef.value;
        }
        long numeroItemPedidoCliente = UtilFuncoes.toLong(editNumeroItemPedidoCliente.getText().toString());
        oProduto.setNumeroItemPedidoCliente(numeroItemPedidoCliente);


        OrigemConfiguracoes origemConfiguracoes = OrigemConfiguracoes.SelraTia;
        if (Configuracoes.ObterConfiguracaoBoolean(origemConfiguracoes, "ATIVAR_NOTIFICACAO_EMBALAGEM_MASTER", false)) {

            final double percentualConfiguracao = Configuracoes.ObterConfiguracaoDouble(origemConfiguracoes, "PERCENTUAL_NOTIFICACAO_EMBALAGEM_MASTER", 50.0);

            double qtdInserida = Double.valueOf(editTextQuantidade.getText().toString());
            // Worked example with QtUnitCX 12 and 31 typed: saldo 7, qtdInseridaEMais 5,
            // qtdMasters (31 + 5) / 12 = 3, divisao 58.33. With 30 typed, divisao is 50, so the
            // default 50 does not prompt. A QtUnitCX of zero makes saldo NaN.
            final double saldo = qtdInserida % oProduto.getQtUnitCX();
            final double qtdInseridaEMais = oProduto.getQtUnitCX() - saldo;
            final double qtdMasters = (qtdInserida + qtdInseridaEMais) / oProduto.getQtUnitCX();
            final double divisao = (saldo * 100) / oProduto.getQtUnitCX();

            // && binds tighter than ||. So a zero percentage prompts on any remainder; otherwise
            // the remainder must exceed the percentage of one master package.
            if (saldo != 0 && divisao > percentualConfiguracao || saldo != 0 && percentualConfiguracao == 0)
            {
                AlertDialog.Builder dlg = new AlertDialog.Builder(oCurrentActivity);

                dlg.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_alerta));
                dlg.setTitle("Atenção!");
                dlg.setMessage(String.format("Deseja adicionar mais ( %s ) unidades para completar ( %s ) embalagem(s) master ( %s ) ?", qtdInseridaEMais, qtdMasters, oProduto.getQtUnitCX()));
                dlg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reabrirPopUp();
                        editTextQuantidade.setText(formataQuantidade(qtdInserida + qtdInseridaEMais));
                        recalcularPrecoProduto(0, false);
                        editTextQuantidade.requestFocus();
                    }
                });
                dlg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.ProgressDialogDismiss(oCurrentActivity);
                        oProduto.setQuantidade(qtdInserida);
                        new SalvarProduto().Processar();
                        UtilitiesPedidoProdutos.this.dialog.dismiss();
                    }
                });
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        App.ProgressDialogDismiss(oCurrentActivity);
                    }
                });
                dlg.create().show();
                // The save happens only from the dialog buttons. "Não" saves the typed quantity
                // directly and never reaches the duplicate-item prompt below. "Sim" reopens the
                // entry popup with the rounded-up quantity so the user confirms again.
                return;
            }
        }

        // The duplicate-item prompt applies only when quantities are summed and either sale by
        // package is on or the triple key is off.
        if (oPedido.getConfiguracoes().isSomaqtvenda() && (oPedido.getConfiguracoes().isUtilizaVendaPorEmbalagem() || !oPedido.getConfiguracoes().isUsarChaveTriplaPCPEDI())) {
            // Products with children skip the duplicate prompt.
            if (oProduto.getFilhos() == null || oProduto.getFilhos().size() <= 0) {
                if (new Pedidos().obterProdutoPedidoUsaEmbalagem(oPedido, oProduto) != null) {
                    App.ProgressDialogDismiss(oCurrentActivity);
                    App.HideSoftKeyboard(view);
                    final Produto produto = new Pedidos().obterProdutoPedidoUsaEmbalagem(App.getPedido(), oProduto);
                    // This local builder shadows the dialog field, which is why the listeners
                    // reach the entry dialog through UtilitiesPedidoProdutos.this.dialog.
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(oCurrentActivity);
                    dialog.setIconAttribute(android.R.attr.dialogIcon);
                    dialog.setTitle(oCurrentActivity.getString(R.string.atencao));
                    dialog.setMessage("Este item já foi adicionado ao pedido. Deseja somar à quantidade de itens informada ?");
                    dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            oProduto.setQuantidade(Double.parseDouble(String.valueOf(editTextQuantidade.getText())));
                            // "Não" keeps only the typed quantity; the order line is not summed.
                            if (isQtdeAcimaMaximaCampanhaDesconto(oProduto))
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                            else {
                                double vDesconto = Double.parseDouble(editTextDesconto.getText().toString());
                                if (oProduto.getPercDescontoInformado() != vDesconto)
                                    oProduto.setPercDescontoInformado(vDesconto);
                                App.ProgressDialogDismiss(oCurrentActivity);
                                oProduto.setSomaQuantidade(false);
                                new SalvarProduto().Processar();
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                            }
                        }

                    });

                    dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // When the product uses multiple quantities, it keeps the quantity
                            // already set on it and is not summed here.
                            if (!oProduto.isUsaMultiploQtde()) {
                                // Sale by package takes the selected package's factor; otherwise
                                // the product's packing factor is used.
                                double fator = !App.getPedido().getConfiguracoes().isUtilizaVendaPorEmbalagem() ? produto.getFatorEmabalagem() : produto.getEmbalagemSelecionada().getFator();
                                Double vQuantidadePedidoAdicional = getQuantidadeAdicional(produto, fator);
                                oProduto.setQuantidade(vQuantidadePedidoAdicional);
                            }
                            double vDesconto = Double.parseDouble(editTextDesconto.getText().toString());
                            if (oProduto.getPercDescontoInformado() != vDesconto)
                                oProduto.setPercDescontoInformado(vDesconto);

                            oProduto.setSomaQuantidade(true);
                            // On a campaign violation the alert is shown and the entry dialog
                            // closes without saving.
                            if (isQtdeAcimaMaximaCampanhaDesconto(oProduto)) {
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                            } else {
                                App.ProgressDialogDismiss(oCurrentActivity);
                                Produtos produtos = new Produtos();
                                try {
                                    produtos.CalcularPrecosProduto(App.getPedido(), oProduto, oProduto.getQuantidade(), true, false, false, true);
                                } catch (BLLGeneralException e) {
                                    e.printStackTrace();
                                }
                                new SalvarProduto().Processar();
                                UtilitiesPedidoProdutos.this.dialog.dismiss();
                            }
                        }
                    });

                    // Showing is posted to the UI thread.
                    oCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.create().show();
                        }
                    });
                } else
                    dimissProduto(view, dialog);
            } else
                dimissProduto(view, dialog);
        } else
            dimissProduto(view, dialog);
    }

    /**
     * Adds the quantity already in the order, converted by the sale factor, to the typed quantity.
     * Example: typed 2, existing 24, factor 12 gives 2 + 24 / 12 = 4. With factor 1.0 both
     * branches give the same sum. A null factor throws when unboxed.
     */
    public final Double getQuantidadeAdicional(Produto pProduto, Double vMultipuloVenda) {
        Boolean vSemprInicarMultiplo = isSempreIniciarMultiplo();
        Boolean zeraQtde = isZeraMultiplo();

        double quantidadeAtual = Double.parseDouble(String.valueOf(editTextQuantidade.getText()));
        double QuantidadePedidoAdicional;
        if (zeraQtde && !vSemprInicarMultiplo && vMultipuloVenda == 1.0) {
            QuantidadePedidoAdicional = quantidadeAtual + pProduto.getQuantidade();
        } else {
            QuantidadePedidoAdicional = quantidadeAtual + (pProduto.getQuantidade() / vMultipuloVenda);
        }
        return QuantidadePedidoAdicional;
    }

    /**
     * Returns false when the order has no configuration.
     */
    public final Boolean isSempreIniciarMultiplo() {
        if (App.getPedido().getConfiguracoes() != null) {
            return App.getPedido().getConfiguracoes().isIniciarNegociacaoQtdeMultiplo();
        }

        return false;
    }

    public final Boolean isZeraMultiplo() {
        // True only for stock types FR or PA with a multiple below 1.
        if ((oProduto.getTipoEstoque().equals("FR") || oProduto.getTipoEstoque().equals("PA")) && (oProduto.getMultiplo() < 1))
            return true;

        return false;
    }

    /**
     * Shows an alert and returns true when prod plus other items of the same discount campaign
     * fall outside the campaign's limits. Returns false when prod has no campaign.
     */
    public final boolean isQtdeAcimaMaximaCampanhaDesconto(Produto prod) {
        AlertDialog.Builder oDialogBox = null;
        CampanhaDesconto vCampanhaDesconto = prod.getPoliticasComerciais().getPoliticaCampanhaDesconto();

        oDialogBox = new AlertDialog.Builder(oCurrentActivity);
        oDialogBox.setIconAttribute(android.R.attr.dialogIcon);
        oDialogBox.setTitle(oCurrentActivity.getString(R.string.atencao));
        oDialogBox.setNeutralButton("Ok", null);

        Pedido oPedido = App.getPedido();
        int qtVendida = 0;
        // Calcula a quantidade de todos os produtos que usam a mesma política comercial
        for (int index = 0; index < oPedido.getListProdutoBase().size(); index++) {
            ProdutoBase vProduto = oPedido.getListProdutoBase().get(index);
            if (vCampanhaDesconto != null && vProduto != null) {
                if (vProduto.getCodigoCampanhaDesconto() == vCampanhaDesconto.getCodigo()) {
                    // Lines with the same product code are skipped, so an existing line of this
                    // product is not counted on top of prod's own quantity.
                    if (vProduto.getCodigo() == prod.getCodigo())
                        continue;
                    // Compound assignment into an int truncates each fractional quantity as it is
                    // added, e.g. 2.5 adds 2.
                    qtVendida += vProduto.getQuantidade();
                }
            }
        }

        String vMsg = null;
        if (prod.getPoliticasComerciais().getPoliticaCampanhaDesconto() != null) {
            // A maximum of zero or less means no upper limit. The minimum is checked only when the
            // maximum was not exceeded.
            if ((prod.getQuantidade() + qtVendida) > vCampanhaDesconto.getQtMaxima() && vCampanhaDesconto.getQtMaxima() > 0) {
                vMsg = String.format("Quantidade inválida, não digite uma quantidade superior a (%.2f).", vCampanhaDesconto.getQtMaxima());
            } else {
                if ((prod.getQuantidade() + qtVendida) < vCampanhaDesconto.getQtMinima()) {
                    vMsg = String.format("Quantidade inválida, não digite uma quantidade inferior a (%.2f).", vCampanhaDesconto.getQtMinima());
                }
            }

            if (vMsg != null) {
                oDialogBox.create();
                oDialogBox.setMessage(vMsg);
                oDialogBox.show();
                return true;
            }
        }

        return false;
    }

    /**
     * Saves with the typed quantity, then closes the dialog passed in.
     */
    public void dimissProduto(View view, Dialog dialog) {
        oProduto.setQuantidade(Double.parseDouble(String.valueOf(editTextQuantidade.getText())));
        App.ProgressDialogDismiss(oCurrentActivity);
        new SalvarProduto().Processar();
        App.HideSoftKeyboard(view);
        dialog.dismiss();
    }

    public final void abrirCalculadora() {
        try {
            CalculadoraPadrao calculadoraPadrao = new CalculadoraPadrao();
            if (!calculadoraPadrao.abrirCalculadoraAndroid(this.oCurrentActivity)) {
                Toast.makeText(oCurrentActivity, "Não foi possivel abrir a Calculadora. Provavelmente o dispositivo não possui este aplicativo instalado.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "abrirCalculadora");
        }
    }

    @Override
    public void onDialogDismiss() {
        atualizarFilialRetira();
    }

    /**
     * Returns the id of the first focused field that has no text selection, or -1 when none
     * qualifies.
     */
    public final int focoAtual() {

        if (editTextQuantidade.hasFocus() && !editTextQuantidade.hasSelection()) {

            return editTextQuantidade.getId();

        } else if (editTextDesconto.hasFocus() && !editTextDesconto.hasSelection()) {

            return editTextDesconto.getId();

        } else if (editTextValor.hasFocus() && !editTextValor.hasSelection()) {

            return editTextValor.getId();

        } else if (editTextValorUnidadeOuTotal.hasFocus() && !editTextValorUnidadeOuTotal.hasSelection()) {

            return editTextValorUnidadeOuTotal.getId();

        } else {

            return -1;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            recalcularPrecoTabelaCarcaca(1, oProduto);
        } else {
            recalcularPrecoTabelaCarcaca(0, oProduto);
        }
    }

    /**
     * Aplica o percentual de desconto, divide pelo fator e multiplica pelo fator arredondado.
     */
    public final double aplicarDescontoVendaEmbalagem(double vQuantidadeFinal, double vQuantidadeUm, double vQuantidadeDois, int numDecimais) {

        norvavan.android.Data.Utilities.Math.MidpointRounding typeRound = norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO;
        double vPrecoUn = norvavan.android.Data.Utilities.Math.aplicaPercentualDesconto(vQuantidadeFinal, numDecimais, vQuantidadeUm);

        // The price is divided by the unrounded factor and multiplied by the rounded one. Example
        // with 2 decimals: 10 / 2.999 = 3.3344, times 3.00 = 10.0033, stored as 10.00.
        double vDesconto = vPrecoUn / vQuantidadeDois;
        vQuantidadeDois = norvavan.android.Data.Utilities.Math.round(vQuantidadeDois, numDecimais, typeRound);
        vDesconto *= vQuantidadeDois;

        return norvavan.android.Data.Utilities.Math.round(vDesconto, numDecimais, typeRound);
    }

    public void recalcularCampanha() {
        Pedidos mPedidos = new Pedidos();
        try {
            mPedidos.validarTerceiroCombo();
            mPedidos.calcularTotalizadoresPedido(App.getPedido());
            mPedidos.Dispose();

        } catch (Exception ex) {
            Log.e("UtilitiesPedidoProdutos", ex.getMessage() != null ? ex.getMessage() : "recalcularCampanha");
        }
    }

    public void limparFilialRetira(){
        this.vLastFilialRetira = "";
    }

    /*
        Valida se existe algum item no pedido utilizando o desconto do simulador
     */
    public final boolean utilizandoDescontoSimulador() {
        if (App.getPedido().temProdutosUtilizandoSimulador()) {
            AlertDialog.Builder oDialog = new AlertDialog.Builder(oCurrentActivity);
            oDialog.setIcon(R.drawable.ic_alerta);
            oDialog.setTitle("Itens com desconto Simulador");
            oDialog.setMessage("Existe(m) item(s) com desconto de simulador. O(s) desconto(s) concedido(s) será(ão) removido(s)");
            oDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removerDescontoSimuladorDosProdutos();
                }
            });
            oDialog.setNeutralButton("Cancelar", null);
            oDialog.show();
            return true;
        }

        return false;
    }

    public final void removerDescontoSimuladorDosProdutos() {
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(oCurrentActivity);
                progressDialog.setIcon(R.drawable.ic_informacao);
                // Not cancelable, so the user cannot act on the order while the background removal
                // runs.
                progressDialog.setCancelable(false);
                progressDialog.setTitle("Removendo descontos");
                progressDialog.setMessage("Aguarde...");
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                Pedidos oPedidos = new Pedidos();
                boolean sucesso = oPedidos.removerDescontoSimuladorDosProdutos();
                oPedidos.Dispose();
                return sucesso;
            }

            @Override
            protected void onPostExecute(Boolean sucesso) {
                super.onPostExecute(sucesso);
                progressDialog.dismiss();
                if (sucesso) {
                    // On success the add button is clicked again to retry the addition after the
                    // discounts were removed.
                    btnAdicionarProduto.performClick();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
