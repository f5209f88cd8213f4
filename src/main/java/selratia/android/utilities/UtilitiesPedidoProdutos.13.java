package selratia.android.utilities;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import norvavan.android.Data.Utilities.Math.MidpointRounding;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.R;
import selratia.android.dialogs.DialogFilialRetira;

public class UtilitiesPedidoProdutos implements
        View.OnFocusChangeListener,
        View.OnClickListener,
        DialogFilialRetira.OnDismissCallBack,
        CompoundButton.OnCheckedChangeListener {

    public TextView txtIEPrecoOriginal;
    public TextView txtIEPrecoTab;
    public TextView txtIEPrecoMin;
    public TextView txtIEPmc;
    public TextView txtIELucratividade;
    public TextView txtIELucratividadeCampo;
    public TextView textViewComprimentoEmbalagem, textViewAlturaEmbalagem, textViewLarguraUnidade, txtViewVolumeEmbalagem;
    public LinearLayout linearLayoutLucratividade;
    public TextView txtIEPrecoMax;
    public TextView txtIEDescMax;
    public TextView txtIEAcresMax;
    public TextView txtPrecoMinMax;
    public TextView txtDescAcresMax;
    public TextView txtXLPrecoMax;
    public TextView txtXLAcresMax;
    public TextView editTextPrecoUnitario, textPrecoKg, txtprecofabrica, txtpf;
    public TextView txtIEDescVal;
    public TextView txtIEDescPer;
    public TextView txtIEComissaoVal;
    public TextView txtIEComissaoPerc;
    public TextView txtIEMargem;
    public TextView txtIECCVal;
    public TextView txtIECCPerc;
    public TextView txtIECCTotal;
    public TextView txtIEPrecoUnitario;
    public TextView txtIEPrecoCaixa;
    public TextView txtIEPrecoRevista;
    public TextView txtIEPrecoVendaUnTotal;
    public TextView txtIEPrecoBaseCC;
    public TextView txtIEPrecoMinPrecificado;
    public TextView txtDataUltimaCompra;
    public TextView txtPrecoVendidoUltimaCompra;
    public TextView txtQuantidadeUltimaCompra;
    public TextView txtTotalUltimaCompra;
    public TextView txtVolumeEmb, txtAlturaEmbalagem, txtComprimentoEmbalagem, txtLarguraEmbalagem;
    public TextView txtDescontoBonif, txtDescontoCaixaFechada, txtProdImportado, txtVlRepasse;
    public TextView txtClasseComissao;
    public TextView txtIEValTotal;
    public TextView txtIEDescTotal;
    public TextView txtUnidadeCaixa;
    public TextView txtEstoque;
    public boolean ExibirDebCredRCA;
    public boolean exibirUltimaCompra;
    public boolean finalizouRecalculo;

    public LinearLayout linearPrecoPrecificado;
    public LinearLayout linearLayoutPrecoRevista;
    public LinearLayout linearUltimaCompra;
    public LinearLayout linearLayoutMargem, linPrecoKg;
    public LinearLayout llayoutIEDescontoPFab, LinearLayoutPrecoFabrica;
    public LinearLayout linearLayoutExtraEmbalagem;
    public LinearLayout llayoutComissao;
    public LinearLayout linearClasseComissao;
    public LinearLayout linearPrecoUnitario;
    public boolean ExibirComissao;

    public boolean ExibirInforLucratividadeProduto;
    public boolean exibirClasseComissao = false;
    public boolean vAbaterImpostosComissao;

    public Produto oProduto;
    public DecimalFormat oDecimalFormat;
    public int vNumCasasDecimaisVenda;
    public boolean vSempreExibirVlUnit;
    public boolean vExibirPrecoUnitInformacoesExtra;
    public Activity oCurrentActivity;

    public boolean exibePrecoKg;
    public boolean exibirMargem;

    /**
     * Recalculates the product for the current order off the UI thread, then fills every
     * extra-info view that exists. Null views are skipped, so one instance serves layouts with
     * different subsets.
     */
    public final void ApresentarValoresInformacaoExtra(final Produto prod, final Double pQtde) {
        ExecuteProcess ep = new ExecuteProcess(oCurrentActivity, "Calculando dados do produto...", 2);
        ep.setOnPostExecuteListener(new ExecuteProcess.OnPostExecuteListener() {
            @Override
            public void onPostExecute(Object result) {
                // The background result is a recalculated copy. Only commission rate and financial
                // cost are copied back to oProduto, and most views read from prodExtra.
                Produto prodExtra = (Produto) result;
                Pedido pedido = App.getPedido();
                oProduto.setPercComissao(prodExtra.getPercComissao());
                oProduto.setCustoFinanceiro(prodExtra.getCustoFinanceiro());
                Produtos produtos = new Produtos();
                boolean existeLucratividade = produtos.getExisteLucratividade();
                String _precoMin;
                String _precoMax;
                String _precoMaxConsumidor;
                String _precoTab;
                String _precoOriginal;
                NumberFormat nf = null;
                // The last purchase is fetched once and cached on oProduto, so later calls reuse
                // it.
                if (oProduto.getUltimaCompra() == null) {
                    oProduto.setUltimaCompra(produtos.obtemUltimaCompra(oProduto.getCodigo(), App.getPedido().getCliente().getCodigo()));
                }
                // A value above zero switches min/max, original, table and PMC prices to this many
                // decimals with nf. Every other value keeps vNumCasasDecimaisVenda.
                int numDecTruncados = produtos.getTruncarPrecosVisualizacao();
                if (numDecTruncados > 0) {
                    String character = "0";
                    // new char[n] holds n NUL characters, each replaced by "0". For example, 3
                    // builds the pattern "0.000".
                    String character2 = new String(new char[numDecTruncados]).replace("\0", character);
                    nf = new DecimalFormat(
                            "0." + character2,
                            new DecimalFormatSymbols(Locale.ENGLISH));
                }

                double _precoTabela = prodExtra.getPrecoTabela();
                double _preco = prodExtra.getPrecoVendaBase();
                double _precoBase = prodExtra.getPrecoBase();
                double _precoVenda = prodExtra.getPrecoVenda();

                // When the sale price is per package and the unit value must always be shown,
                // prices are divided by the package factor. For example, 120 with factor 12
                // becomes 10.
                if (prodExtra.isPrecoVendaComEmbalagem() && vSempreExibirVlUnit) {
                    _precoTabela = _precoTabela / prodExtra.getEmbalagemSelecionada().getFator();
                    _preco = _preco / prodExtra.getEmbalagemSelecionada().getFator();
                    _precoBase = _precoBase / prodExtra.getEmbalagemSelecionada().getFator();
                    _precoVenda = _precoVenda / prodExtra.getEmbalagemSelecionada().getFator();
                }

                // The min/max block runs only while the min price view is visible. The flexible
                // max percentages are stored on prodExtra before it is passed to the min and max
                // price calculations.
                if (txtIEPrecoMin != null && txtIEPrecoMin.getVisibility() == View.VISIBLE) {
                    prodExtra.setPercAcrescimoFlexivelMax(produtos.ObterPercentualAcrescimoFlexivelMaximo(pedido, prodExtra, false));
                    // Under a priority discount campaign the max discount is not recomputed, and
                    // prodExtra keeps its current value.
                    if (!oProduto.isAplicarCampanhaDescontoPrioritaria())
                        prodExtra.setPercDescontoFlexivelMax(produtos.ObterPercentualDescontoFlexivelMaximo(pedido, prodExtra, false));

                    double _precoMinDbl = produtos.CalcularPrecoMinimo(pedido, prodExtra);
                    double _precoMaxDbl = produtos.CalcularPrecoMaximo(pedido, prodExtra);

                    if (prodExtra.isPrecoVendaComEmbalagem() && vSempreExibirVlUnit) {
                        _precoMinDbl = _precoMinDbl / prodExtra.getEmbalagemSelecionada().getFator();
                        _precoMaxDbl = _precoMaxDbl / prodExtra.getEmbalagemSelecionada().getFator();
                    }

                    if (nf == null) {
                        // AWAY_FROM_ZERO sends halves outward. For example, 2.125 at two decimals
                        // becomes 2.13.
                        _precoMin = oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(_precoMinDbl, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
                        _precoMax = oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(_precoMaxDbl, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
                    } else {
                        _precoMin = nf.format(norvavan.android.Data.Utilities.Math.round(_precoMinDbl, numDecTruncados, MidpointRounding.AWAY_FROM_ZERO));
                        _precoMax = nf.format(norvavan.android.Data.Utilities.Math.round(_precoMaxDbl, numDecTruncados, MidpointRounding.AWAY_FROM_ZERO));
                    }

                    if (txtIEPrecoMin != null)
                        txtIEPrecoMin.setText(_precoMin);

                    // The priced minimum appears only when positive; otherwise its row is hidden.
                    if (txtIEPrecoMinPrecificado != null && prodExtra.getPrecoMinimo() != null && prodExtra.getPrecoMinimo() > 0) {
                        txtIEPrecoMinPrecificado.setText(String.valueOf(prodExtra.getPrecoMinimo()));
                    } else {
                        if (linearPrecoPrecificado != null)
                            linearPrecoPrecificado.setVisibility(View.GONE);
                    }

                    // With access 200/42 granted, only the minimum price and max discount are
                    // shown, and the max price and max increase views are hidden.
                    if (App.getUsuario().CheckIfAccessIsGranted(200, 42)) {
                        if (txtPrecoMinMax != null)
                            txtPrecoMinMax.setText("Preço Mín.: ");
                        if (txtDescAcresMax != null)
                            txtDescAcresMax.setText("Desc. Máx.: ");
                        if (txtIEPrecoMax != null)
                            txtIEPrecoMax.setVisibility(View.GONE);
                        if (txtIEAcresMax != null)
                            txtIEAcresMax.setVisibility(View.GONE);
                        if (txtXLPrecoMax != null)
                            txtXLPrecoMax.setVisibility(View.GONE);
                        if (txtXLAcresMax != null)
                            txtXLAcresMax.setVisibility(View.GONE);
                    } else {
                        if (txtPrecoMinMax != null)
                            txtPrecoMinMax.setText("Preço Mín./Máx.: ");
                        if (txtDescAcresMax != null)
                            txtDescAcresMax.setText("Desc./Acrés. Máx.: ");
                        if (txtIEPrecoMax != null) {
                            txtIEPrecoMax.setVisibility(View.VISIBLE);
                            txtIEPrecoMax.setText(_precoMax);
                        }
                        if (txtIEAcresMax != null) {
                            txtIEAcresMax.setVisibility(View.VISIBLE);
                            // Percentages are held as fractions, so 0.05 is shown as "5%".
                            txtIEAcresMax.setText((App.numFormat.format(prodExtra.getPercAcrescimoFlexivelMax() * 100) + "%"));
                        }
                        if (txtXLPrecoMax != null)
                            txtXLPrecoMax.setVisibility(View.VISIBLE);
                        if (txtXLAcresMax != null)
                            txtXLAcresMax.setVisibility(View.VISIBLE);
                    }
                    if (txtIEDescMax != null)
                        txtIEDescMax.setText((App.numFormat.format(prodExtra.getPercDescontoFlexivelMax() * 100) + "%"));
                }

                // The last purchase row needs exibirUltimaCompra and a cached purchase; otherwise
                // it is hidden.
                if (linearUltimaCompra != null) {
                    if ((oProduto != null) && (oProduto.getUltimaCompra() != null) && (exibirUltimaCompra)) {
                        linearUltimaCompra.setVisibility(View.VISIBLE);
                        txtDataUltimaCompra.setText(App.dtFormatMediumNone.format(oProduto.getUltimaCompra().getData()));
                        txtPrecoVendidoUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getPreco()));
                        txtQuantidadeUltimaCompra.setText(oProduto.getUltimaCompra().getQuantidade().toString());
                        txtTotalUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getTotal()));
                    } else
                        linearUltimaCompra.setVisibility(View.GONE);
                }

                if (nf == null) {
                    _preco = norvavan.android.Data.Utilities.Math.round(_preco, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    _precoOriginal = oDecimalFormat.format(_preco);
                    _precoTabela = norvavan.android.Data.Utilities.Math.round(_precoTabela, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    _precoTab = oDecimalFormat.format(_precoTabela);
                    double _pmc = norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoMaximoConsumidor(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    _precoMaxConsumidor = oDecimalFormat.format(_pmc);
                } else {
                    _preco = norvavan.android.Data.Utilities.Math.round(_preco, numDecTruncados, MidpointRounding.AWAY_FROM_ZERO);
                    _precoOriginal = nf.format(_preco);
                    _precoTabela = norvavan.android.Data.Utilities.Math.round(_precoTabela, numDecTruncados, MidpointRounding.AWAY_FROM_ZERO);
                    _precoTab = nf.format(_precoTabela);
                    double _pmc = norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoMaximoConsumidor(), numDecTruncados, MidpointRounding.AWAY_FROM_ZERO);
                    _precoMaxConsumidor = nf.format(_pmc);
                }

                if (txtIEPrecoOriginal != null && txtIEPrecoOriginal.getVisibility() == View.VISIBLE) {
                    txtIEPrecoOriginal.setText(_precoOriginal);
                }

                if (txtIEPmc != null && txtIEPmc.getVisibility() == View.VISIBLE) {
                    // PMC is written from prodExtra unformatted via String.valueOf.
                    txtIEPmc.setText(String.valueOf(prodExtra.getPrecoMaximoConsumidor()));
                }

                if (txtIEPrecoTab != null)
                    txtIEPrecoTab.setText(_precoTab);

                if (ExibirDebCredRCA) {
                    if (txtIEPrecoTab != null) {
                        // The base price always uses vNumCasasDecimaisVenda, even when truncation
                        // digits are configured.
                        txtIEPrecoBaseCC.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(_precoBase, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    } else if (txtIEPrecoBaseCC != null) {
                        txtIEPrecoBaseCC.setText("----");
                    }
                }

                // Each dimension row is made visible only when its value is non-null and is never
                // hidden here, so rows keep whatever visibility they already had.
                if (pedido.getUtilizaVendaPorEmbalagem()) {
                    if (prodExtra.getEmbalagemSelecionada() != null) {
                        linearLayoutExtraEmbalagem.setVisibility(View.VISIBLE);

                        if (prodExtra.getEmbalagemSelecionada().getVolumeEmbalagem() != null) {
                            txtVolumeEmb.setVisibility(View.VISIBLE);
                            txtViewVolumeEmbalagem.setVisibility(View.VISIBLE);
                            txtVolumeEmb.setText(prodExtra.getEmbalagemSelecionada().getVolumeEmbalagem().toString());
                        }
                        if (prodExtra.getEmbalagemSelecionada().getAlturaEmbalagem() != null) {
                            txtAlturaEmbalagem.setVisibility(View.VISIBLE);
                            textViewAlturaEmbalagem.setVisibility(View.VISIBLE);
                            txtAlturaEmbalagem.setText(prodExtra.getEmbalagemSelecionada().getAlturaEmbalagem().toString());
                        }
                        if (prodExtra.getEmbalagemSelecionada().getComprimentoEmbalagem() != null) {
                            txtComprimentoEmbalagem.setVisibility(View.VISIBLE);
                            textViewComprimentoEmbalagem.setVisibility(View.VISIBLE);
                            txtComprimentoEmbalagem.setText(prodExtra.getEmbalagemSelecionada().getComprimentoEmbalagem().toString());
                        }
                        if (prodExtra.getEmbalagemSelecionada().getLarguraEmbalagem() != null) {
                            txtLarguraEmbalagem.setVisibility(View.VISIBLE);
                            textViewLarguraUnidade.setVisibility(View.VISIBLE);
                            txtLarguraEmbalagem.setText(prodExtra.getEmbalagemSelecionada().getLarguraEmbalagem().toString());
                        }
                    }
                }

                // Profitability is never shown on guarantee orders. Neither flag hides it; both
                // flags show the coloured percentage; existeLucratividade alone shows only the
                // swatch; ExibirInforLucratividadeProduto alone shows the percentage without
                // colour.
                if (linearLayoutLucratividade != null && !pedido.isPedidoGarantia()) {
                    if (!existeLucratividade && !ExibirInforLucratividadeProduto)
                        linearLayoutLucratividade.setVisibility(View.GONE);
                    if (ExibirInforLucratividadeProduto && existeLucratividade) {
                        linearLayoutLucratividade.setVisibility(View.VISIBLE);
                        if (txtIELucratividade != null) {
                            // The financial cost is rounded to the sale decimals and written back
                            // to oProduto.
                            oProduto.setCustoFinanceiro(norvavan.android.Data.Utilities.Math.round(prodExtra.getCustoFinanceiro(), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO));
                            txtIELucratividade.setText(oDecimalFormat.format(
                                    norvavan.android.Data.Utilities.Math.round(prodExtra.getPercLucratividade() * 100, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");
                        }
                        // A colour of 0 (fully transparent) means no profitability colour, so the
                        // default text colour of txtUnidadeCaixa is used. If reading it throws,
                        // txtEstoque's colour is used instead.
                        if (prodExtra.getCorLucratividade() != 0) {
                            if (txtIELucratividade != null) {
                                txtIELucratividade.setTextColor(prodExtra.getCorLucratividade());
                            }
                            if (txtIELucratividadeCampo != null) {
                                txtIELucratividadeCampo.setTextColor(prodExtra.getCorLucratividade());
                            }
                        } else {
                            if (txtIELucratividade != null) {
                                try {
                                    txtIELucratividade.setTextColor(txtUnidadeCaixa.getTextColors().getDefaultColor());
                                } catch (Exception ex) {
                                    txtIELucratividade.setTextColor(txtEstoque.getTextColors().getDefaultColor());
                                }
                            }
                            if (txtIELucratividadeCampo != null) {
                                try {
                                    txtIELucratividadeCampo.setTextColor(txtUnidadeCaixa.getTextColors().getDefaultColor());
                                } catch (Exception ex) {
                                    txtIELucratividadeCampo.setTextColor(txtEstoque.getTextColors().getDefaultColor());
                                }
                            }
                        }


                    } else if (!ExibirInforLucratividadeProduto && existeLucratividade) {
                        linearLayoutLucratividade.setVisibility(View.VISIBLE);
                        if (txtIELucratividade != null) {
                            try {
                                // Eight spaces, with a background span over indices 0–6, draw a
                                // colour swatch instead of the percentage when only the
                                // profitability colour may be shown.
                                Spannable wordtoSpan = new SpannableString("        ");
                                wordtoSpan.setSpan(new BackgroundColorSpan(prodExtra.getCorLucratividade()), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                txtIELucratividade.setText(wordtoSpan);
                            } catch (Exception ex) {
                                txtIELucratividade.setText("----");
                                txtIELucratividade.setTextColor(prodExtra.getCorLucratividade());
                                Log.e("UtilitiesPedidoProdutos", ex.getMessage() != null ? ex.getMessage() : "ApresentarValoresInformacaoExtra");
                            }
                        }
                        if (prodExtra.getCorLucratividade() != 0) {
                            if (txtIELucratividade != null) {
                                txtIELucratividade.setTextColor(prodExtra.getCorLucratividade());
                            }
                            if (txtIELucratividadeCampo != null) {
                                txtIELucratividadeCampo.setTextColor(prodExtra.getCorLucratividade());
                            }
                        } else {
                            // The fallback colour comes from txtIEPrecoOriginal, or from
                            // R.color.gray if reading it throws.
                            if (txtIELucratividade != null && txtIEPrecoOriginal != null) {
                                try {
                                    txtIELucratividade.setTextColor(txtIEPrecoOriginal.getTextColors().getDefaultColor());
                                } catch (Exception ex) {
                                    txtIELucratividade.setTextColor(txtIEPrecoOriginal.getResources().getColor(R.color.gray));
                                }
                            }
                        }

                    } else if (ExibirInforLucratividadeProduto && !existeLucratividade) {
                        linearLayoutLucratividade.setVisibility(View.VISIBLE);
                        if (txtIELucratividade != null) {
                            txtIELucratividade.setText(oDecimalFormat.format(
                                    norvavan.android.Data.Utilities.Math.round(prodExtra.getPercLucratividade() * 100, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");
                        }
                    }
                }

                // Margin is (sale price − last attempted value) / sale price × 100. For example,
                // 100 and 80 give 20%; a last attempt of 0 or less shows "--".
                if (exibirMargem) {
                    double ultTentativa = oProduto.getProdutoValorUltTent();
                    linearLayoutMargem.setVisibility(View.VISIBLE);
                    if (ultTentativa > 0)
                        txtIEMargem.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(((prodExtra.getPrecoVenda() - ultTentativa) / prodExtra.getPrecoVenda()) * 100, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)) + "%");
                    else
                        txtIEMargem.setText("--");
                }

                if (linearLayoutPrecoRevista != null) {
                    if (prodExtra.getPrecoRevista() != 0) {
                        linearLayoutPrecoRevista.setVisibility(View.VISIBLE);
                        // "%.2f" always uses two decimals and the default locale's separator,
                        // independent of vNumCasasDecimaisVenda.
                        txtIEPrecoRevista.setText(String.format("%.2f", prodExtra.getPrecoRevista()));
                    } else {
                        linearLayoutPrecoRevista.setVisibility(View.GONE);
                    }
                }

                if (llayoutComissao != null) {
                    if (ExibirComissao) {
                        // Commission is (sale price − ST − IPI, taxes only when
                        // vAbaterImpostosComissao) × rate. For example, (100 − 10) × 0.05 = 4.50.
                        txtIEComissaoVal.setText(oDecimalFormat.format(
                                norvavan.android.Data.Utilities.Math.round(((prodExtra.getPrecoVenda() - (vAbaterImpostosComissao ? (prodExtra.getImpostos().getValorST() + prodExtra.getImpostos().getValorIPI()) : 0)) * prodExtra.getPercComissao()), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        if (txtIEComissaoPerc != null)
                            txtIEComissaoPerc.setText(App.numFormat.format(prodExtra.getPercComissao() * 100) + "%");
                        llayoutComissao.setVisibility(View.VISIBLE);
                    } else {
                        llayoutComissao.setVisibility(View.GONE);
                    }
                }

                if (txtIEPrecoVendaUnTotal != null) {
                    txtIEPrecoVendaUnTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(_precoVenda, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                }

                // A zero package factor is rewritten to 1 on prodExtra, so the fatPrecoVenda and
                // qtUnit divisions below never divide by zero. The per-package divisions above run
                // before this guard.
                if (prodExtra.getEmbalagemSelecionada().getFator() == 0) {
                    prodExtra.getEmbalagemSelecionada().setFator(1);
                }

                // The divisor for the unit price is the package factor when the price is per
                // package, otherwise the product's QtUnit.
                double fatPrecoVenda = prodExtra.isPrecoVendaComEmbalagem() ? prodExtra.getEmbalagemSelecionada().getFator() : prodExtra.getQtUnit();

                boolean filUtilizaVendaPorEmbalagem = Configuracoes.ObterConfiguracaoFilialBoolean(App.getPedido().getFilial().getCodigo(), "FIL_UTILIZAVENDAPOREMBALAGEM", false);
                boolean usarQTUnitProdExibicao = App.getPedido().getConfiguracoes().isUsarQTUnitProdExibicao();
                // The sale price is divided by fatPrecoVenda only when this returns true;
                // otherwise the divisor is 1.
                boolean precoUnitarioEmbFrios = _$$Nest$mValidarPrecoUnitarioEmbFrios(UtilitiesPedidoProdutos.this, prodExtra, filUtilizaVendaPorEmbalagem);
                boolean tributacaoUtilizaMotorCalculo = produtos.isTributacaoUtilizaMotorCalculo(prodExtra);

                double _precoCalc;

                // A QtUnit of 0 is treated as 1, and a package factor above 1 overrides it. For
                // example, sale price 60 with factor 6 gives 10.
                if (usarQTUnitProdExibicao) {
                    double qtUnit = prodExtra.getQtUnit() == 0 ? 1 : prodExtra.getQtUnit();
                    if (prodExtra.getEmbalagemSelecionada() != null && prodExtra.getEmbalagemSelecionada().getFator() > 1) {
                        qtUnit = prodExtra.getEmbalagemSelecionada().getFator();
                    }

                    // Under the tax calculation engine the unit price keeps 6 decimals instead of
                    // vNumCasasDecimaisVenda. For example, 10 / 3 gives 3.333333.
                    if (!tributacaoUtilizaMotorCalculo) {
                        _precoCalc = norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() / qtUnit), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    } else {
                        _precoCalc = norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() / qtUnit), 6, MidpointRounding.AWAY_FROM_ZERO);
                    }
                } else {
                    if (!tributacaoUtilizaMotorCalculo) {
                        _precoCalc = norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() / (precoUnitarioEmbFrios ? fatPrecoVenda : 1)), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    } else {
                        _precoCalc = norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() / (precoUnitarioEmbFrios ? fatPrecoVenda : 1)), 6, MidpointRounding.AWAY_FROM_ZERO);
                    }

                }

                if (editTextPrecoUnitario != null) {
                    // String.valueOf writes the raw double with a dot, such as "3.333333", not
                    // oDecimalFormat's format.
                    editTextPrecoUnitario.setText(String.valueOf(_precoCalc));

                    // INVISIBLE keeps the row's space. If txtIEPrecoUnitario is also present, the
                    // GONE below runs later and wins.
                    if (!vExibirPrecoUnitInformacoesExtra)
                        linearPrecoUnitario.setVisibility(View.INVISIBLE);
                }

                if (txtIEPrecoUnitario != null) {
                    if (!tributacaoUtilizaMotorCalculo)
                        txtIEPrecoUnitario.setText(oDecimalFormat.format(_precoCalc));
                    else
                        txtIEPrecoUnitario.setText(String.valueOf(_precoCalc));
                    if (!vExibirPrecoUnitInformacoesExtra)
                        linearPrecoUnitario.setVisibility(View.GONE);
                }

                if (exibePrecoKg && linPrecoKg != null && textPrecoKg != null) {
                    linPrecoKg.setVisibility(View.VISIBLE);
                    // A net weight of 0 counts as 1, so the price per kg then equals the unit
                    // price. For example, 10 at 0.5 kg gives 20.
                    double _precoKg = norvavan.android.Data.Utilities.Math.round(_precoCalc / (prodExtra.getPesoLiquido() == 0 ? 1 : prodExtra.getPesoLiquido()), vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    textPrecoKg.setText(oDecimalFormat.format(_precoKg));
                }

                // The factory price row appears only when the branch controls medicines and the
                // factory price is non-null and non-zero.
                if ((LinearLayoutPrecoFabrica != null) && (llayoutIEDescontoPFab != null) && (App.getPedido() != null) && (App.getPedido().getFilial() != null)
                        && (App.getPedido().getFilial().isUtilizaControleMedicamentos()) && oProduto.getPrecoFabrica() != null
                        && (oProduto.getPrecoFabrica() != 0) && (oProduto.getPrecoFabrica() != 0)) {
                    LinearLayoutPrecoFabrica.setVisibility(View.VISIBLE);
                    llayoutIEDescontoPFab.setVisibility(View.VISIBLE);

                    // The discount from factory price is (PF − original) / PF × 100. For example,
                    // PF 50 with original 40 gives 20%.
                    txtprecofabrica.setText(String.format("%s%%", App.numFormat.format(((oProduto.getPrecoFabrica()) - oProduto.getPrecoOriginal()) / oProduto.getPrecoFabrica() * (100))));
                    txtpf.setText(App.numFormat.format(oProduto.getPrecoFabrica()));
                }

                // The box price is rounded per unit before it is multiplied, so rounding error is
                // multiplied too. For example, 10 / 3 with two decimals gives 3.33, and × 3 units
                // shows 9.99, not 10.00.
                if (txtIEPrecoCaixa != null) {
                    double qtUnit = prodExtra.getQtUnit() == 0 ? 1 : prodExtra.getQtUnit();
                    if (usarQTUnitProdExibicao && prodExtra.getEmbalagemSelecionada() != null && prodExtra.getEmbalagemSelecionada().getFator() > 1) {
                        qtUnit = prodExtra.getEmbalagemSelecionada().getFator();
                    }
                    double ValorCaixa = prodExtra.getPrecoVenda() / qtUnit;
                    ValorCaixa = norvavan.android.Data.Utilities.Math.round(ValorCaixa, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    // For stock types FR and PA, units per box come from QtUnitCX. Every other
                    // type uses the selected package's QtUnit.
                    double unidadeCaixa = (prodExtra.getTipoEstoque().equals("FR") || prodExtra.getTipoEstoque().equals("PA")) ? prodExtra.getQtUnitCX() : prodExtra.getEmbalagemSelecionada().getQtUnit();
                    txtIEPrecoCaixa.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(ValorCaixa * unidadeCaixa, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                }
                // produtos is released here, so any new call on it must go above this line.
                produtos.Dispose();

                double vlDescontoReal, vlDescontoReal2, vlDescontoCC, percDescontoReal, percDescontoReal2, percDescontoCC;
                percDescontoReal = prodExtra.getPercDescontoExibicao();
                // The discount value is table price × display percentage, for example 50 × 0.10 =
                // 5. With a per-package price it is the table price minus the packaged-discount
                // result.
                vlDescontoReal = prodExtra.getPrecoTabela() * percDescontoReal;

                if (prodExtra.isPrecoVendaComEmbalagem()) {
                    vlDescontoReal = (prodExtra.getPrecoTabela() - _$$Nest$maplicarDescontoVendaEmbalagem(UtilitiesPedidoProdutos.this,
                            prodExtra.getPrecoTabela(), percDescontoReal,
                            prodExtra.getEmbalagemSelecionada().getFator(), vNumCasasDecimaisVenda));
                }

                // With ICMS reduction active only the shown percentage changes; the discount value
                // computed above stays.
                if (prodExtra.getImpostos().isReducaoICMSAtiva()) {
                    percDescontoReal = prodExtra.getPercDesconto();
                }

                // The CC percentage is negated for display. For example, PercDescontoCC 0.02 on
                // base 100 gives a value of −2 and −2%; negative values are painted red below.
                vlDescontoCC = prodExtra.getPrecoBase() * (-1 * prodExtra.getPercDescontoCC());

                percDescontoCC = -1 * prodExtra.getPercDescontoCC();

                if ((prodExtra.getPrecoFabrica() != null) && (prodExtra.getPrecoFabrica() != 0) && (("M".equals(prodExtra.getTipoMercadoria()) || ("MA".equals(prodExtra.getTipoMercadoria()))))) {
                    vlDescontoReal2 = prodExtra.getPrecoFabrica() - prodExtra.getPrecoVenda();
                    percDescontoReal2 = vlDescontoReal2 / prodExtra.getPrecoFabrica();
                }

                if (txtIEDescVal != null) {
                    txtIEDescVal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(vlDescontoReal, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                }
                if (txtIEDescPer != null) {
                    txtIEDescPer.setText((App.numFormat.format(percDescontoReal * 100) + "%"));
                }

                if (ExibirDebCredRCA) {
                    if (txtIECCVal != null) {
                        txtIECCVal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round(vlDescontoCC, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    }
                    if (txtIECCPerc != null) {
                        txtIECCPerc.setText((App.numFormat.format((percDescontoCC) * 100) + "%"));
                    }
                    // Totals multiply the per-unit value by pQtde, or by the product quantity when
                    // pQtde is null. FR stock under package sale also multiplies by the package
                    // QtUnit, and multiple-quantity products multiply by the multiple. For
                    // example, 2 × 12 × 3 = 72.
                    if (txtIECCTotal != null) {
                        if (App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) {
                            if (prodExtra.getTipoEstoque() != null && prodExtra.getTipoEstoque().equals("FR")) {

                                txtIECCTotal.setText(oDecimalFormat.format(
                                        norvavan.android.Data.Utilities.Math.round((vlDescontoCC * prodExtra.getEmbalagemSelecionada().getQtUnit() * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                            } else {

                                txtIECCTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoCC * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                        vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                            }
                        } else if (prodExtra.isUsaMultiploQtde()) {
                            txtIECCTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoCC * prodExtra.getMultiplo()) * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                    vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        } else {
                            txtIECCTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoCC * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                    vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        }
                    }

                } else {
                    if (txtIECCVal != null) {
                        txtIECCVal.setText("----");
                    }
                    if (txtIECCPerc != null) {
                        txtIECCPerc.setText("----");
                    }
                    if (txtIECCTotal != null) {
                        txtIECCTotal.setText("----");
                    }
                }

                if ((prodExtra.getPercBonificVenda() != null) && (prodExtra.getPercBonificVenda() != 0)) {
                    if ((txtDescontoBonif != null)) {
                        // intValue truncates, so 2.7 shows "2%".
                        txtDescontoBonif.setText(prodExtra.getPercBonificVenda().intValue() + "%");
                    }
                } else if ((txtDescontoBonif != null)) {
                    txtDescontoBonif.setText("0%");
                }

                if (txtDescontoCaixaFechada != null) {
                    // Plain double concatenation prints 0.05 × 100 as "5.0%", without
                    // oDecimalFormat.
                    txtDescontoCaixaFechada.setText(String.valueOf((prodExtra.getPercDescCaixaFechada() * 100) + "%"));
                }

                if (txtProdImportado != null) {
                    txtProdImportado.setText(prodExtra.isImportado() ? "Sim" : "Não");
                }

                if (txtVlRepasse != null) {
                    txtVlRepasse.setText(oDecimalFormat.format(prodExtra.getValorRepasse()));
                }

                if (linearClasseComissao != null && exibirClasseComissao) {
                    linearClasseComissao.setVisibility(View.VISIBLE);

                    if (txtClasseComissao != null && prodExtra.getClasseComissao() != null && !prodExtra.getClasseComissao().isEmpty())
                        txtClasseComissao.setText(prodExtra.getClasseComissao());
                }

                // Unlike the CC and discount totals, the FR package multiplier here is skipped
                // when packages are registered for FR products.
                if (txtIEValTotal != null) {
                    if (App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) {
                        if (prodExtra.getTipoEstoque() != null && prodExtra.getTipoEstoque().equals("FR")
                                && !App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()) {
                            txtIEValTotal.setText(oDecimalFormat.format(
                                    norvavan.android.Data.Utilities.Math.round(prodExtra.getPrecoVenda() * prodExtra.getEmbalagemSelecionada().getQtUnit() * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                            vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        } else {
                            txtIEValTotal.setText(oDecimalFormat.format(
                                    norvavan.android.Data.Utilities.Math.round(prodExtra.getPrecoVenda() * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                            vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        }
                    } else if (prodExtra.isUsaMultiploQtde()) {
                        txtIEValTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() * prodExtra.getMultiplo()) * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    } else {
                        txtIEValTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((prodExtra.getPrecoVenda() * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    }
                }

                if (txtIEDescTotal != null) {
                    // Rounding vlDescontoReal here also changes the colour test further down, but
                    // only when txtIEDescTotal exists. For example, 0.004 rounds to 0 with two
                    // decimals and turns grey; without this view it stays 0.004 and turns red.
                    vlDescontoReal = norvavan.android.Data.Utilities.Math.round(vlDescontoReal, vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO);
                    if (App.getPedido().getFilial().isUtilizaVendaPorEmbalagem()) {
                        if (prodExtra.getTipoEstoque() != null && prodExtra.getTipoEstoque().equals("FR")) {
                            txtIEDescTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoReal * prodExtra.getEmbalagemSelecionada().getQtUnit() * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                    vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        } else {
                            txtIEDescTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoReal * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                    vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                        }
                    } else if (prodExtra.isUsaMultiploQtde()) {
                        txtIEDescTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoReal * prodExtra.getMultiplo()) * (pQtde != null ? pQtde : prodExtra.getQuantidade()),
                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    } else {
                        txtIEDescTotal.setText(oDecimalFormat.format(norvavan.android.Data.Utilities.Math.round((vlDescontoReal * (pQtde != null ? pQtde : prodExtra.getQuantidade())),
                                vNumCasasDecimaisVenda, MidpointRounding.AWAY_FROM_ZERO)));
                    }
                }

                // A positive discount is painted red; zero or negative is grey (181,181,181).
                if (vlDescontoReal > 0) {
                    if (txtIEDescVal != null) {
                        txtIEDescVal.setTextColor(Color.RED);
                    }
                    if (txtIEDescPer != null) {
                        txtIEDescPer.setTextColor(Color.RED);
                    }
                    if (txtIEDescTotal != null) {
                        txtIEDescTotal.setTextColor(Color.RED);
                    }
                } else {
                    if (txtIEDescVal != null) {
                        txtIEDescVal.setTextColor(Color.rgb(181, 181, 181));
                    }
                    if (txtIEDescPer != null) {
                        txtIEDescPer.setTextColor(Color.rgb(181, 181, 181));
                    }
                    if (txtIEDescTotal != null) {
                        txtIEDescTotal.setTextColor(Color.rgb(181, 181, 181));
                    }
                }
                // CC is red only when it is negative and CC display is enabled.
                if (vlDescontoCC < 0 && ExibirDebCredRCA) {
                    if (txtIECCVal != null) {
                        txtIECCVal.setTextColor(Color.RED);
                    }
                    if (txtIECCPerc != null) {
                        txtIECCPerc.setTextColor(Color.RED);
                    }
                    if (txtIECCTotal != null) {
                        txtIECCTotal.setTextColor(Color.RED);
                    }
                } else {
                    if (txtIECCVal != null) {
                        txtIECCVal.setTextColor(Color.rgb(181, 181, 181));
                    }
                    if (txtIECCPerc != null) {
                        txtIECCPerc.setTextColor(Color.rgb(181, 181, 181));
                    }
                    if (txtIECCTotal != null) {
                        txtIECCTotal.setTextColor(Color.rgb(181, 181, 181));
                    }
                }

                // Set true only at the very end, after every view is filled; nothing here resets
                // it.
                finalizouRecalculo = true;
            }
        });
        // On the shared thread pool, overlapping calls can run concurrently, and whichever
        // finishes last overwrites the views.
        ep.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                App.getPedido(),
                prod);
    }

}
