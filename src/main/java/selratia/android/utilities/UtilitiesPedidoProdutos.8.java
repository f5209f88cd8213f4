package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import java.util.List;
import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Consultas;
import selratia.android.BLL.Fornecedores;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.BrindeInfo;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.Fornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.DadosAdicionaisProduto;
import selratia.android.R;
import selratia.android.activities.ActConsultaPoliticasComBrindesItens;
import selratia.android.activities.ActPedidoTabelaPoliticasComerciaisVigentes;
import selratia.android.dialogs.DialogFilialRetira;

/**
 * Screen helper for order product items. Its public fields are filled by the caller, and
 * oCurrentActivity must be set before any method that shows a dialog or starts an activity.
 */
public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener,
        View.OnClickListener,
        DialogFilialRetira.OnDismissCallBack,
        CompoundButton.OnCheckedChangeListener {
    public Dialog dialog = null;
    public Activity oCurrentActivity;
    public TextView txtItemBonificado;

    public ToggleButton toggleButtonItemBonificado;

    public boolean notificacaoBrinde;

    public Produto oProduto;

    /**
     * Shows a gift campaign notice for oProduto. It does nothing unless NOTIFICACAO_BRINDE is on,
     * a product is set, it is not being edited, and at least one campaign applies. Confirming
     * opens the only campaign directly, or a chooser when there are several.
     */
    public final void notificacaoBrinde() {
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "NOTIFICACAO_BRINDE", false)) {
            if (oProduto != null && !oProduto.isProdutoEmEdicao()) {
                Produtos produtos = new Produtos();
                List<BrindeInfo> brindeInfo = produtos.carregarInformacaoBrinde(oProduto, App.getPedido());
                if (!brindeInfo.isEmpty()) {
                    // Tipos de venda 5, 8 e 11 não exibem a notificação de brinde
                    if (App.getPedido().getTipoVenda().getCodigo() != 5 && App.getPedido().getTipoVenda().getCodigo() != 8 && App.getPedido().getTipoVenda().getCodigo() != 11) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                        builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_alerta));
                        builder.setTitle("Atenção!");
                        // Only the first campaign's message is shown, even when several apply.
                        builder.setMessage(brindeInfo.get(0).getMsg());
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With a single campaign the chooser is skipped.
                                if (brindeInfo.size() == 1) {
                                    Intent intent = new Intent(oCurrentActivity, ActConsultaPoliticasComBrindesItens.class);
                                    intent.putExtra("COD_POLITICA_BRINDE", brindeInfo.get(0).getCodBrinde());
                                    oCurrentActivity.startActivity(intent);
                                } else {
                                    String[] opcoes = new String[brindeInfo.size()];
                                    for (int i = 0; i < brindeInfo.size(); ++i) {
                                        opcoes[i] = brindeInfo.get(i).toString();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
                                    builder.setTitle("Escolha a campanha de brinde:");
                                    // Back and outside touches do not close the chooser; it closes
                                    // only when a campaign is picked.
                                    builder.setCancelable(false);
                                    builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(oCurrentActivity, ActConsultaPoliticasComBrindesItens.class);
                                            // which indexes opcoes, which was filled in the same
                                            // order as brindeInfo, so it picks the matching
                                            // campaign.
                                            intent.putExtra("COD_POLITICA_BRINDE", brindeInfo.get(which).getCodBrinde());
                                            oCurrentActivity.startActivity(intent);
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        });
                        // A null listener just closes the dialog.
                        builder.setNegativeButton("Não", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * The toggle and its label are always shown or hidden together; GONE also frees their layout
     * space.
     */
    public final void setBonificadoVisibilidade(boolean visibility) {
        if (visibility) {
            toggleButtonItemBonificado.setVisibility(View.VISIBLE);
            txtItemBonificado.setVisibility(View.VISIBLE);
        } else {
            toggleButtonItemBonificado.setVisibility(View.GONE);
            txtItemBonificado.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the product's additional data in the background, then shows it in a dialog, hiding
     * rows that have no value.
     */
    public void abrirPopUpInfoAdicional(int codProd) {
        ExecuteProcess process = new ExecuteProcess(oCurrentActivity, "Carregando dados adicionais...", 3);
        process.setOnPostExecuteListener(new ExecuteProcess.OnPostExecuteListener() {
            @Override
            public void onPostExecute(Object objResult) {
                final AlertDialog alert = new AlertDialog.Builder(oCurrentActivity,
                        R.style.MyAlertDialogStyle)
                        .setTitle("Dados Adicionais")
                        .setView(R.layout.pedido_tabela_info_adicional).create();

                // The dialog's content view is only inflated once show() runs, so every
                // findViewById below has to come after this call or it returns null.
                alert.show();

                TextView txtCodigo = alert.findViewById(R.id.pedido_tabela_info_adicional_codigo);
                TextView txtNomeFornecedor = alert.findViewById(2131298526);
                TextView txtDescricao = alert.findViewById(R.id.pedido_tabela_info_adicional_descricao);
                View llPanelFornecedor = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_fornecedor);
                TextView txtDadosTecnicos = alert.findViewById(R.id.pedido_tabela_info_adicional_dados_tecnicos);
                TextView txtDadosInformacoesTecnicas = alert.findViewById(R.id.pedido_tabela_info_adicional_informacoes_tecnicas);
                TextView tvInformacoesTecnicas = alert.findViewById(R.id.pedido_tabela_info_adicional_informacoes_tecnicas_title);
                TextView tvInformacoesTecnicasAux = alert.findViewById(R.id.pedido_tabela_info_adicional_informacoes_tecnicas_title);
                TextView txtCodFabrica = alert.findViewById(R.id.pedido_tabela_info_adicional_cod_fabrica);
                TextView txtCodBarras = alert.findViewById(R.id.pedido_tabela_info_adicional_cod_barras);
                TextView txtPrincipioAtivo = alert.findViewById(R.id.pedido_tabela_info_adicional_principio_ativo);
                TextView txtMarca = alert.findViewById(R.id.pedido_tabela_info_adicional_marca);
                TextView txtDataVencimento = alert.findViewById(R.id.pedido_tabela_info_adicional_data_vencimento);
                TextView txtEmbalagem = alert.findViewById(R.id.pedido_tabela_info_adicional_embalagem);
                TextView txtEmbalagemMaster = alert.findViewById(R.id.pedido_tabela_info_adicional_embalagem_master);
                TextView txtPesoBruto = alert.findViewById(R.id.pedido_tabela_info_adicional_peso_bruto);
                TextView txtPesoLiquido = alert.findViewById(R.id.pedido_tabela_info_adicional_peso_liquido);
                TextView txtAltura = alert.findViewById(R.id.pedido_tabela_info_adicional_altura);
                TextView txtClassificacaoFiscal = alert.findViewById(R.id.pedido_tabela_info_adicional_classificacao_fiscal);
                TextView txtNumOriginal = alert.findViewById(R.id.pedido_tabela_info_adicional_num_original);
                TextView txtNbm = alert.findViewById(R.id.pedido_tabela_info_adicional_nbm);

                View llCodFabrica = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_cod_fabrica);
                View llCodBarras = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_cod_barras);
                View llPrincipioAtivo = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_principio_ativo);
                View llMarca = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_marca);
                View llEmbalagem = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_embalagem);
                View llEmbalagemMaster = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_embalagem_master);
                View llPesoBruto = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_peso_bruto);
                View llPesoLiquido = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_peso_liquido);
                View llAltura = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_altura);
                View llClassificacaoFiscal = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_classificacao_fiscal);
                View llNumOriginal = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_num_original);
                View llNbm = alert.findViewById(R.id.pedido_tabela_info_adicional_panel_nbm);

                // The process result is expected to be the product's DadosAdicionaisProduto for
                // codProd.
                DadosAdicionaisProduto dados = (DadosAdicionaisProduto) objResult;

                // The supplier lookup runs on the UI thread inside onPostExecute and is disposed
                // of right after that single call.
                Fornecedores fornecedor = new Fornecedores();
                Fornecedor fornecedorProduto = fornecedor.ObterFornecedorDoProduto(dados.getCodProd());
                fornecedor.Dispose();

                boolean ocultarFornecedorDadosAdicionais = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_FORNECEDOR_DADOS_ADICIONAIS", false);

                // The supplier panel is hidden when the product has no supplier or when
                // OCULTAR_FORNECEDOR_DADOS_ADICIONAIS is on.
                if (fornecedorProduto != null && !ocultarFornecedorDadosAdicionais) {
                    txtCodigo.setText(String.valueOf(fornecedorProduto.getCodigo()));
                    txtNomeFornecedor.setText(fornecedorProduto.getNome());
                } else {
                    llPanelFornecedor.setVisibility(View.GONE);
                }

                if (txtDescricao != null) {
                    txtDescricao.setText(dados.getDescricao());
                }

                if (txtDadosTecnicos != null) {
                    txtDadosTecnicos.setText(dados.getDadosTecnicos());
                }

                if (txtDadosInformacoesTecnicas != null) {
                    // Technical information and its title stay visible only when
                    // LIST_PROD_FIELD_INFTECNICAS is on.
                    if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_INFTECNICAS", false)) {
                        txtDadosInformacoesTecnicas.setText(dados.getInformacoesTecnicas());
                    } else {
                        txtDadosInformacoesTecnicas.setVisibility(View.GONE);
                        tvInformacoesTecnicasAux.setVisibility(View.GONE);
                        tvInformacoesTecnicas.setVisibility(View.GONE);
                    }
                }

                // A missing due date keeps the row and shows "Não Cadastrada" instead of hiding
                // it.
                if (txtDataVencimento != null) {
                    if (dados.getDataVencimento() != null)
                        txtDataVencimento.setText(App.dtFormatMediumNone.format(dados.getDataVencimento()));
                    else
                        txtDataVencimento.setText("Não Cadastrada");
                }

                // Unlike the other optional rows, an empty active ingredient does not hide the
                // row; it shows the "not registered" text instead.
                if (llPrincipioAtivo != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getPrincipioAtivo())) {
                        if (txtPrincipioAtivo != null) {
                            llPrincipioAtivo.setVisibility(View.VISIBLE);
                            txtPrincipioAtivo.setText(dados.getPrincipioAtivo());
                        }
                    } else {
                        txtPrincipioAtivo.setText(App.getAppContext().getString(R.string.Naocadastrado));
                    }
                }

                // Each optional row follows one pattern: a non-empty value makes the row visible
                // and fills it, an empty value removes it with GONE, and a view missing from the
                // layout leaves the field untouched.
                if (llCodFabrica != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getCodFabrica())) {
                        if (txtCodFabrica != null) {
                            llCodFabrica.setVisibility(View.VISIBLE);
                            txtCodFabrica.setText(dados.getCodFabrica());
                        }
                    } else {
                        llCodFabrica.setVisibility(View.GONE);
                    }
                }

                if (llCodBarras != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getCodBarras())) {
                        if (txtCodBarras != null) {
                            llCodBarras.setVisibility(View.VISIBLE);
                            txtCodBarras.setText(dados.getCodBarras());
                        }
                    } else {
                        llCodBarras.setVisibility(View.GONE);
                    }
                }

                if (llMarca != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getMarca())) {
                        if (txtMarca != null) {
                            llMarca.setVisibility(View.VISIBLE);
                            txtMarca.setText(dados.getMarca());
                        }
                    } else {
                        llMarca.setVisibility(View.GONE);
                    }
                }

                if (llEmbalagem != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getEmbalagem())) {
                        if (txtEmbalagem != null) {
                            llEmbalagem.setVisibility(View.VISIBLE);
                            txtEmbalagem.setText(dados.getEmbalagem());
                        }
                    } else {
                        llEmbalagem.setVisibility(View.GONE);
                    }
                }

                if (llEmbalagemMaster != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getEmbalagemMaster())) {
                        if (txtEmbalagem != null) {
                            llEmbalagemMaster.setVisibility(View.VISIBLE);
                            txtEmbalagemMaster.setText(dados.getEmbalagemMaster());
                        }
                    } else {
                        llEmbalagemMaster.setVisibility(View.GONE);
                    }
                }

                if (llPesoBruto != null) {
                    // The value is turned to text with toString(), so getPesoBruto() must not be
                    // null here; the emptiness check runs on that text. Liquid weight, height and
                    // fiscal classification follow the same rule.
                    if (!Primitives.IsNullOrEmpty(dados.getPesoBruto().toString())) {
                        if (txtPesoBruto != null) {
                            llPesoBruto.setVisibility(View.VISIBLE);
                            txtPesoBruto.setText(dados.getPesoBruto().toString());
                        }
                    } else {
                        llPesoBruto.setVisibility(View.GONE);
                    }
                }

                if (llPesoLiquido != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getPesoLiquido().toString())) {
                        if (txtPesoLiquido != null) {
                            llPesoLiquido.setVisibility(View.VISIBLE);
                            txtPesoLiquido.setText(dados.getPesoLiquido().toString());
                        }
                    } else {
                        llPesoLiquido.setVisibility(View.GONE);
                    }
                }

                if (llAltura != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getAltura().toString())) {
                        if (txtAltura != null) {
                            llAltura.setVisibility(View.VISIBLE);
                            txtAltura.setText(dados.getAltura().toString());
                        }
                    } else {
                        llAltura.setVisibility(View.GONE);
                    }
                }

                if (llClassificacaoFiscal != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getClassificacaoFiscal().toString())) {
                        if (txtClassificacaoFiscal != null) {
                            llClassificacaoFiscal.setVisibility(View.VISIBLE);
                            txtClassificacaoFiscal.setText(dados.getClassificacaoFiscal().toString());
                        }
                    } else {
                        llClassificacaoFiscal.setVisibility(View.GONE);
                    }
                }

                // This row and the NBM row below only fill in text and hide when empty. They never
                // force VISIBLE, so a filled row shows only if the layout has it visible by
                // default.
                if (llNumOriginal != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getNumOriginal())) {
                        if (txtNumOriginal != null) {
                            txtNumOriginal.setText(dados.getNumOriginal());
                        }
                    } else {
                        llNumOriginal.setVisibility(View.GONE);
                    }
                }

                if (llNbm != null) {
                    if (!Primitives.IsNullOrEmpty(dados.getNBM())) {
                        if (txtNbm != null) {
                            txtNbm.setText(dados.getNBM());
                        }
                    } else {
                        llNbm.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing on the default serial executor; codProd is the only parameter passed to the
        // process.
        process.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codProd);
    }

    /**
     * Gathers brinde and brindeex data for the product, then opens the current commercial policies
     * screen, or an information dialog when no policy applies.
     */
    public void abrirPopUpPolComerciaisVigentes() {
        // Everything below is set on the result of Produto.Copy, and that object is what gets
        // handed to App.setProduto.
        Produto produto = Produto.Copy(oProduto);

        Produtos produtos = new Produtos();

        // Brinde policies are filtered by product, the client's activity branch, the order region
        // and the representative's supervisor.
        List<PoliticaBrinde> brindes = produtos.CarregarPoliticasBrinde(produto.getCodigo(),
                App.getPedido().getCliente().getRamoAtividade().getCodigo(),
                App.getPedido().getNumRegiao(),
                App.getPedido().getRepresentante().getSupervisor().getCodigo());

        // The BLL object is disposed of as soon as its single query returns; Consultas below
        // follows the same rule.
        produtos.Dispose();

        produto.getPoliticasComerciais().setPoliticasBrinde(brindes);

        Consultas consultas = new Consultas();

        // The flag passed is the inverse of LISTAGEM_VALIDAR_RESTRICAO_BRINDE: with that setting
        // true, false is passed.
        produto.setListCodigoBrindeex(consultas.obterListaBrindeexPorProduto(
                App.getPedido(), produto.getCodigo(),
                !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                        "LISTAGEM_VALIDAR_RESTRICAO_BRINDE", false)));

        consultas.Dispose();

        // The screen opens if any policy is non-null or the brindeex list has concatenated codes.
        // The brinde policies were just set from the query, so a non-null list counts here even
        // when it is empty.
        if (produto.getPoliticasComerciais().getPoliticaAcrescimoComercial() != null
                || produto.getPoliticasComerciais().getPoliticaDescontoComercial() != null
                || produto.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade() != null
                || produto.getPoliticasComerciais().getPoliticaAutorizacaoVenda() != null
                || produto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null
                || produto.getPoliticasComerciais().getPoliticaPrecoFixo() != null
                || produto.getPoliticasComerciais().getListaPoliticasDescontoPorQuantidade() != null
                || produto.getPoliticasComerciais().getPoliticasBrinde() != null
                || produto.getPoliticasComerciais().getListaPoliticasDescontoOuAcrescimoComercialValor() != null
                || (produto.getListCodigoBrindeex() != null && produto.getListCodigoBrindeex() != null
                && !produto.getListCodigoBrindeex().getCodProdConcatenados().isEmpty())) {

            // The target screen reads the product from App and this instance from its static
            // field, so both must be set before startActivity.
            App.setProduto(produto);
            ActPedidoTabelaPoliticasComerciaisVigentes.utilitiesPedidoProdutos = this;
            oCurrentActivity.startActivity(new Intent(oCurrentActivity, ActPedidoTabelaPoliticasComerciaisVigentes.class));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(oCurrentActivity);
            builder.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
            builder.setTitle("Informação");
            builder.setMessage("Nenhuma política comercial foi vinculada a este produto.");
            builder.setNeutralButton("OK", null);
            builder.create().show();
        }
    }

}
