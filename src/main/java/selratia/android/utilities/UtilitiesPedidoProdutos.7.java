package selratia.android.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import java.text.DecimalFormat;
import java.util.List;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Garantia;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.EmbalagemProduto;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.interfaces.IInsertProdutosMultSelecao;

/**
 * Drives the product insert or edit dialog of an order. Its public widgets and flags decide which
 * sections are shown and how values are formatted.
 */
public class UtilitiesPedidoProdutos
    implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener
{
   public LinearLayout linearLayoutDetalhe, linearEmbalagem, linFECP;
   public EditText editTextQuantidade, editTextDesconto, editTextValor, editTextValorUnidadeOuTotal, editNumeroItemPedidoCliente;
   public TextView txtDescProduto, txtObservacao, txtAlicFECP, txtEstoqueBloqueado, txtInfoFECP, txtEstoque, txtLabelEstoque, txtEmbalagem, txtMarca;
   public Button btnAdicionarProduto, btnFilialRetira;
   public Spinner spinnerEmbalagem,spinnerGarantia;

   public LinearLayout  linearUltimaCompra, linearEstoqueBloqueado, llNumeroPedidoCliente;
   public TextView  txtDataUltimaCompra, txtPrecoVendidoUltimaCompra, txtQuantidadeUltimaCompra, txtTotalUltimaCompra;
   public LinearLayout linearCodBarrasNegociacao;
   public TextView txtCodBarras1Negociacao, txtCodBarras2Negociacao;
   public ToggleButton mAtivarDevolucaoCarcacaBtn;
   public boolean vListMarcaField = false;



   public Produto oProduto;

   public Dialog dialog = null;

   public boolean exibirUltimaCompra, mostrarMensagemFECP;
   public boolean exibirEstoqueBloqueado = false;
   public boolean exibeCodBarras;
   public String vLastFilialRetira = "";
   public String vLastFilialPedido = "";

   public boolean ExibirEstoqueContabil;
   public boolean ExibirEstoque = true;
   public boolean ExibirFilialRetira = true;
   public boolean ExibirValorTotal = true;

   public LinearLayout layoutEstoqueContabil;

   public SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);

   public Animation animBlink;

   public Activity oCurrentActivity;

   public int vNumCasasDecimaisVenda;

   public IInsertProdutosMultSelecao telaTabelaMultSelecao;
   public DecimalFormat oDecimalFormat, oDecimalFormatDesc;

   public boolean vCalculaDescontoSobrePF;
   public boolean vIgnorarUltimaFilialRetira;
   public boolean utilizaFilialRetiraCabecalho;
   public boolean notificarProdutoCampanha3306;


   public boolean ABRIR_PRODUTO_NA_MULTSELECAO;
   public boolean notificacaoBrinde;

   /**
    * Loads the product for the insert or edit dialog, fills every field on the UI thread, then
    * offers the combo-campaign and gift-campaign prompts. BLL errors are shown in an alert.
    */
   public final void coletaAbrirProduto(final Long pCodProduto, final Integer pTabelaPreco,
         final Boolean pPreviamenteInserido, final Boolean pEditandoFragPedidoTabela,
         final int pNumFragDestino,
         final Double pQuantidadeAntes)
   {
      linearLayoutDetalhe.requestFocus();

      App.ProgressDialogShow(oCurrentActivity, "Aguarde...");

      try
      {
         Produtos oProdutosBLL = new Produtos();
         try
         {
            oProduto = oProdutosBLL.CarregarProduto(App.getPedido(),pNumFragDestino,pTabelaPreco, null, false,false, null, pCodProduto, false, pPreviamenteInserido,  pEditandoFragPedidoTabela,false,false,false ,false,false, false);

            // A product with no positive unit quantity is treated as unloadable. The BLL is
            // disposed here because the Dispose after the price calculations is skipped by the
            // throw.
            if ((oProduto == null)||(oProduto.getQtUnit() <= 0))
            {
               oProdutosBLL.Dispose();
               throw new BLLGeneralException("Não foi possível carregar o produto. Solicite verificação do cadastro e tente novamente");
            }

            // Minimum and maximum prices are set before the first recalculation below.
            oProdutosBLL.CalcularPrecoMinimo(App.getPedido(), oProduto);
            oProdutosBLL.CalcularPrecoMaximo(App.getPedido(), oProduto);

            oProduto.setUltimaCompra(oProdutosBLL.obtemUltimaCompra(oProduto.getCodigo(), App.getPedido().getCliente().getCodigo()));

            oProdutosBLL.Dispose();

            recalcularPrecoProduto(1, false);

            configurarLayoutCarcaca(oProduto);

            if(oProduto != null){
               if(oProduto.isDevolvendoCarcaca()) {
                  mAtivarDevolucaoCarcacaBtn.setChecked(true);
               } else {
                  mAtivarDevolucaoCarcacaBtn.setChecked(false);
               }
            }

            // The listener is attached after the initial setChecked, so on the first opening the
            // preset carcass state does not reach onCheckedChanged. Later openings already have it
            // attached.
            mAtivarDevolucaoCarcacaBtn.setOnCheckedChangeListener(this);


            // When this method runs on the UI thread, the Runnable runs at once. From any other
            // thread it is queued, so the campaign prompts and the finally block below may run
            // before the dialog fields are filled.
            oCurrentActivity.runOnUiThread(new Runnable()
            {


               @Override
               public void run()
               {

                  dialog.setTitle((oProduto.isPreviamenteInseridoPedido()) ? "Editar produto" : "Inserir produto");

                  // The FECP warning applies only when the order's sale-without-tax setting is
                  // "P".
                  if (("P").equals(App.getPedido().getpVendaSemImposto()))
                  {
                     if ((mostrarMensagemFECP) && (linFECP != null))
                     {
                        // A failure to load or start the blink animation is ignored so the rest of
                        // the dialog still opens.
                        try
                        {
                           animBlink = AnimationUtils.loadAnimation(oCurrentActivity, R.anim.blink);
                           txtInfoFECP.startAnimation(animBlink);
                        }
                        catch (Exception ex)
                        {
                        }

                        // The FECP rate is a fraction, so 0.02 is shown as "2%". The row appears
                        // only when the rate is positive.
                        if((100 * oProduto.getTributacao().getSt().getAliquotaFECP()) > 0)
                        {
                           linFECP.setVisibility(View.VISIBLE);
                           txtAlicFECP.setText(App.numFormatDecimals.format(100 * oProduto.getTributacao().getSt().getAliquotaFECP()) + "%");
                        }

                     }
                  }
                  if(App.getPedido().isPedidoGarantia()){
                     spinnerGarantia.setVisibility(View.VISIBLE);

                     Pedidos pedidos = new Pedidos();
                     // The selection index is looked up in motivos but applied to the adapter
                     // built from itens. Both come from the same call, so their order must match
                     // for the right reason to be selected.
                     List<Garantia.GarantiaMotivo> motivos = pedidos.listarMotivosGarantia();
                     List<Garantia.GarantiaMotivo> itens = pedidos.listarMotivosGarantia();
                     pedidos.Dispose();

                     ArrayAdapter<Garantia.GarantiaMotivo> dataAdapter = new ArrayAdapter<Garantia.GarantiaMotivo>(oCurrentActivity, android.R.layout.simple_spinner_item, itens);
                     dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                     spinnerGarantia.setPrompt("Selecione um motivo");
                     spinnerGarantia.setAdapter(dataAdapter);
                     if (itens.size() >1)
                     {
                        spinnerGarantia.setEnabled(true);
                        spinnerGarantia.setVisibility(View.VISIBLE);
                     }
                     else
                     {
                        spinnerGarantia.setEnabled(false);
                        spinnerGarantia.setVisibility(View.GONE);
                        spinnerGarantia.setVisibility(View.VISIBLE);
                     }
                     if (spinnerGarantia.getVisibility() == View.GONE && exibeCodBarras && (oProduto.getCodBarras1() != null || oProduto.getCodBarras2() != null))
                     {
                        linearCodBarrasNegociacao.setVisibility(View.VISIBLE);

                        if (oProduto.getCodBarras1() != null)
                        {
                           SpannableStringBuilder oCodBarrasBuilder = new SpannableStringBuilder();
                           oCodBarrasBuilder.append("Cód. Barras: ");
                           // The bold span covers the 12 characters of "Cód. Barras:" and leaves
                           // the trailing space and the code plain. The second label's span is 14
                           // characters for "Cód. Barras 2:".
                           oCodBarrasBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                           oCodBarrasBuilder.append(String.valueOf(oProduto.getCodBarras1()));

                           txtCodBarras1Negociacao.setText(oCodBarrasBuilder);
                        }

                        if (oProduto.getCodBarras2() != null)
                        {
                           SpannableStringBuilder oCodBarrasBuilder = new SpannableStringBuilder();
                           oCodBarrasBuilder.append("Cód. Barras 2: ");
                           oCodBarrasBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                           oCodBarrasBuilder.append(String.valueOf(oProduto.getCodBarras2()));

                           txtCodBarras2Negociacao.setText(oCodBarrasBuilder);
                        }
                     }
                     else
                     {
                        linearCodBarrasNegociacao.setVisibility(View.GONE);
                     }

                     spinnerGarantia.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
                     {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                        {

                           Garantia.GarantiaMotivo item = (Garantia.GarantiaMotivo)spinnerGarantia.getSelectedItem();

                           // The product is written only when the chosen reason differs from the
                           // one it already holds.
                           if (item.getCodigoGarantia() != oProduto.getCodigoMotivoGarantia())
                           {
                              oProduto.setCodigoMotivoGarantia(item.getCodigoGarantia());
                           }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {

                        }
                     });

                     // The code stored on the product wins when it is non-zero. Otherwise the
                     // spinner's current item is kept. With no match, the selection is left as is.
                     int motivoAtual = (spinnerGarantia != null && spinnerGarantia.getSelectedItem() != null) ?
                                       ((Garantia.GarantiaMotivo)spinnerGarantia.getSelectedItem()).getCodigoGarantia() : 0;

                     if(oProduto.getCodigoMotivoGarantia() != 0)
                     {
                        motivoAtual = oProduto.getCodigoMotivoGarantia();
                     }
                     for(int i = 0; i < motivos.size(); i++)
                     {
                        if(motivos.get(i).getCodigoGarantia() == motivoAtual)
                        {
                           spinnerGarantia.setSelection(i);
                           break;
                        }
                     }
                  }

                  txtDescProduto.setText(String.format("%d - %s", oProduto.getCodigo(), oProduto.getDescricao()));

                  atualizaInformacoesEmbalagem();

                  txtObservacao.setText(oProduto.getObs());

                  btnAdicionarProduto.setEnabled(true);

                  if (ExibirEstoque  && !App.getPedido().isBroker() )
                  {
                     atualizarEstoque();
                  }
                  else
                  {
                     txtEstoque.setVisibility(View.INVISIBLE);
                     txtLabelEstoque.setVisibility(View.INVISIBLE);
                  }

                  if(exibirEstoqueBloqueado)
                     linearEstoqueBloqueado.setVisibility(View.VISIBLE);

                  // Displayed blocked stock is capped at "+99999". Below that it uses up to two
                  // decimals, so 3 shows as "3" and 12.5 as "12.5".
                  String strEstBloqueado = oProduto.getEstoqueBloqueado() > 99999 ? "+99999" : new DecimalFormat("#.##").format(oProduto.getEstoqueBloqueado());
                  txtEstoqueBloqueado.setText(strEstBloqueado);

                  if(ExibirEstoqueContabil)
                     atualizarEstoqueContabil();
                  else
                     layoutEstoqueContabil.setVisibility(View.GONE);

                  editTextQuantidade.setText(formataQuantidade(pQuantidadeAntes));
                  editTextQuantidade.selectAll();

                  // The customer's item number is filled in only when editing an item that already
                  // has a positive number.
                  if(pPreviamenteInserido && oProduto.getNumeroItemPedidoCliente() > 0)
                     editNumeroItemPedidoCliente.setText(String.valueOf(oProduto.getNumeroItemPedidoCliente()));

                  // Under medicine control, with discount calculated on PF, the PF discount
                  // fraction is shown as a percentage instead of the regular discount.
                  if(App.getPedido().getFilial().isUtilizaControleMedicamentos() && vCalculaDescontoSobrePF && oProduto.getPercDescontoPF() != null)
                  {
                     editTextDesconto.setText(oDecimalFormatDesc.format(oProduto.getPercDescontoPF() * 100));
                  }
                  else
                  {
                     // The discount is shown with at least 4 decimals, whatever the sale
                     // precision. For example, a fraction of 0.123456 is displayed as 12.3456.
                     int numCasas = Math.max(4, vNumCasasDecimaisVenda);
                     editTextDesconto.setText(oDecimalFormatDesc.format(norvavan.android.Data.Utilities.Math.round(oProduto.getPercDesconto() * 100, numCasas, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO)));
                  }

                  // Flexible discount or surcharge over the automatic value is evaluated only for
                  // items already in the order or when editing an order.
                  if(oProduto.isPreviamenteInseridoPedido() || App.getPedido().isEdicaoPedido())
                  {
                     PermiteDescOuAcresFlexivelSobAutomatico(oProduto, App.getPedido(), oProduto.getQuantidade(), oProduto.getPrecoVenda());
                  }

                  editTextValor.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao()));

                  // When the total is hidden and the stock type is not "FR", this field shows the
                  // price per unit: the package price divided by the package unit count, with 0
                  // treated as 1. For example, 24.00 for a package of 12 shows 2.00.
                  if (!ExibirValorTotal && !oProduto.getTipoEstoque().equals("FR"))
                     editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() / (oProduto.getEmbalagemSelecionada().getQtUnit() != 0.0 ? oProduto.getEmbalagemSelecionada().getQtUnit() : 1.0)));
                  else
                  {
                     // With a quantity multiple, the total is price × quantity × multiple. When
                     // the price already refers to the package, it is price × quantity.
                     if(oProduto.isUsaMultiploQtde())
                     {
                        editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() * oProduto.getQuantidade() * oProduto.getMultiplo()));
                     }
                     else if (oProduto.isPrecoVendaComEmbalagem())
                     {
                        editTextValorUnidadeOuTotal.setText(oDecimalFormat.format(oProduto.getPrecoVendaExibicao() * oProduto.getQuantidade()));
                     }
                     else
                     {
                        // Only "FR" products multiply by the selected package's unit count; all
                        // others use 1. The price is first rounded half away from zero to
                        // vNumCasasDecimaisVenda places. For example, with 2 places, 1.235 becomes
                        // 1.24, then × 5 units × 2 gives 12.40.
                        double qtUnit = (oProduto.getTipoEstoque() != null && oProduto.getTipoEstoque().equals("FR")) ? oProduto.getEmbalagemSelecionada().getQtUnit() : 1;

                        editTextValorUnidadeOuTotal
                              .setText(oDecimalFormat
                                    .format(norvavan.android.Data.Utilities.Math.round(oProduto.getPrecoVendaExibicao(), vNumCasasDecimaisVenda, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) * qtUnit * oProduto.getQuantidade()));
                     }
                  }

                  ArrayAdapter<EmbalagemProduto> dataAdapter =
                        new ArrayAdapter<EmbalagemProduto>(oCurrentActivity, android.R.layout.simple_spinner_item, oProduto.getEmbalagensDisponiveis());
                  dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                  spinnerEmbalagem.setPrompt("Selecione uma Embalagem");
                  spinnerEmbalagem.setAdapter(dataAdapter);

                  // With several packages, the spinner replaces the fixed package label. The
                  // product stops counting as "in edit" when the triple PCPEDI key is used without
                  // item truncation, or when it is the product-without-registration code. That
                  // second case does not apply if SUBSTITUI_PRODUTO_EDICAO is on. A null code
                  // compares as 0.
                  if (oProduto.getEmbalagensDisponiveis().size() >1)
                  {
                     spinnerEmbalagem.setEnabled(true);
                     spinnerEmbalagem.setVisibility(View.VISIBLE);
                     linearEmbalagem.setVisibility(View.GONE);
                     boolean substituiProdutoEdicao = false;
                     substituiProdutoEdicao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                                                      "SUBSTITUI_PRODUTO_EDICAO", false);

                     boolean usaChavePCPEDI = App.getPedido().getConfiguracoes().isUsarChaveTriplaPCPEDI() && !App.getPedido().getConfiguracoes().isTruncarItemPedido();
                     boolean prodSemCad = (App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() != null ? App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProduto.getCodigo() && !substituiProdutoEdicao;

                     oProduto.setProdutoEmEdicao(!(usaChavePCPEDI || prodSemCad));
                  }
                  else
                  {
                     spinnerEmbalagem.setEnabled(false);
                     spinnerEmbalagem.setVisibility(View.GONE);
                     linearEmbalagem.setVisibility(View.VISIBLE);
                  }
                  // Barcodes are shown only when the package spinner is hidden, so the two never
                  // share the row.
                  if (spinnerEmbalagem.getVisibility() == View.GONE && exibeCodBarras && (oProduto.getCodBarras1() != null || oProduto.getCodBarras2() != null))
                  {
                     linearCodBarrasNegociacao.setVisibility(View.VISIBLE);

                     if (oProduto.getCodBarras1() != null)
                     {
                        SpannableStringBuilder oCodBarrasBuilder = new SpannableStringBuilder();
                        oCodBarrasBuilder.append("Cód. Barras: ");
                        oCodBarrasBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        oCodBarrasBuilder.append(String.valueOf(oProduto.getCodBarras1()));

                        txtCodBarras1Negociacao.setText(oCodBarrasBuilder);
                     }

                     if (oProduto.getCodBarras2() != null)
                     {
                        SpannableStringBuilder oCodBarrasBuilder = new SpannableStringBuilder();
                        oCodBarrasBuilder.append("Cód. Barras 2: ");
                        oCodBarrasBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        oCodBarrasBuilder.append(String.valueOf(oProduto.getCodBarras2()));

                        txtCodBarras2Negociacao.setText(oCodBarrasBuilder);
                     }
                  }
                  else
                  {
                     linearCodBarrasNegociacao.setVisibility(View.GONE);
                  }

                  // A non-default package is matched through equalsEmbalagemPor, while the default
                  // package is matched by its name. If nothing matches, the spinner keeps position
                  // 0.
                  if(oProduto.getEmbalagemSelecionada() != null && !oProduto.isEmbpadrao())
                  {
                     for (int i = 0; i< oProduto.getEmbalagensDisponiveis().size(); i++)
                     {
                        if (equalsEmbalagemPor(i))
                        {
                           txtEmbalagem.setText(oProduto.getEmbalagensDisponiveis().get(i).getEmbalagem());
                           spinnerEmbalagem.setSelection(i);
                           break;
                        }

                     }
                  }
                  else if (oProduto.getEmbalagemSelecionada() != null){
                     for (int i = 0; i< oProduto.getEmbalagensDisponiveis().size(); i++)
                     {
                        if (oProduto.getEmbalagensDisponiveis().get(i).getEmbalagem().equals(oProduto.getEmbalagemSelecionada().getEmbalagem()))
                        {
                           txtEmbalagem.setText(oProduto.getEmbalagemSelecionada().getEmbalagem());
                           spinnerEmbalagem.setSelection(i);
                           break;
                        }
                     }
                  }


                  spinnerEmbalagem.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
                  {

                     @Override
                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                     {

                        EmbalagemProduto item = (EmbalagemProduto)spinnerEmbalagem.getSelectedItem();

                        boolean utilizandoPoliticaDesconto = false;

                        oProduto.setUtilizandoPrecoAtacado(false);
                        // The spinner also reports the selection made while the dialog is being
                        // set up. This check returns early when the package did not change, so
                        // opening the dialog does not reprice the item. The wholesale-price flag
                        // above is still cleared on every callback, including that first one.
                        if (item.equals(oProduto.getEmbalagemSelecionada()))
                        {
                           return;
                        }

                        Produtos produtosBLL = new Produtos();
                        try
                        {
                           if((!oProduto.getTipoEstoque().equals("FR")) || (App.getPedido().getConfiguracoes().isUsaCadastroEmbalagemEmProdutosFrios()))
                           {
                              // When editing from the table fragment, quantity and price restart
                              // from the multiple and the table price, and are then scaled by the
                              // new package's factor. For example, a multiple of 1 with a factor
                              // of 12 gives 12.
                              if((pEditandoFragPedidoTabela))
                              {
                                 oProduto.setQuantidade(oProduto.getMultiplo());
                                 oProduto.setPrecoVenda(oProduto.getPrecoTabela());
                              }

                              oProduto.setQuantidade(oProduto.getQuantidade() * item.getFator());
                              boolean substituiProdutoEdicao = false;
                              substituiProdutoEdicao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                                    "SUBSTITUI_PRODUTO_EDICAO", false);

                              boolean usaChavePCPEDI = App.getPedido().getConfiguracoes().isUsarChaveTriplaPCPEDI() && !App.getPedido().getConfiguracoes().isTruncarItemPedido();

                              boolean prodSemCad = (App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() != null ? App.getPedido().getConfiguracoes().getCodigoProdutoSemCadastro() : 0) == oProduto.getCodigo() && !substituiProdutoEdicao;

                              oProduto.setProdutoEmEdicao(!(usaChavePCPEDI || prodSemCad));
                           }

                           // Having a quantity-discount policy changes how the mode 4
                           // recalculation below treats the new package.
                           if(oProduto.getPoliticasComerciais().getPoliticaDescontoPorQuantidade() != null)
                           {
                              utilizandoPoliticaDesconto = true;
                           }

                           produtosBLL.defineEmbalagem(App.getPedido(), oProduto, item, null, false, true, false, true);
                        }
                        catch(BLLGeneralException oEx)
                        {
                           AlertDialog.Builder b = new AlertDialog.Builder(oCurrentActivity);

                           b.setIcon(ContextCompat.getDrawable(oCurrentActivity, R.drawable.ic_circulo_info));
                           b.setTitle("Erro");
                           b.setMessage(oEx.getMessage());
                           b.setNeutralButton("OK", null);
                           AlertDialog alerta = b.create();
                           alerta.show();
                        }
                        finally
                        {
                           produtosBLL.Dispose();
                        }

                        txtEmbalagem.setText(item.getEmbalagem());

                        atualizaInformacoesEmbalagem();
                        recalcularPrecoProduto(4, utilizandoPoliticaDesconto);
                     }

                     @Override
                     public void onNothingSelected(AdapterView<?> parent)
                     {

                     }
                  });

                  vLastFilialPedido = App.getPedido().getFilial().getCodigo();

                  // The last pickup branch is reused unless ignored, taken from the header, or
                  // empty.
                  if (!vIgnorarUltimaFilialRetira && !utilizaFilialRetiraCabecalho && vLastFilialRetira != null && vLastFilialPedido != null &&
                        !vLastFilialRetira.equals("") && vLastFilialPedido.equals(App.getPedido().getFilial().getCodigo()))
                     oProduto.setFilialRetira(vLastFilialRetira);

                  // For sale type 14, or when hidden by configuration, the pickup-branch button is
                  // removed and the package spinner takes the full row width.
                  if(ExibirFilialRetira && App.getPedido().getTipoVenda().getCodigo() != 14)
                  {
                     String strFiliaRetira = oProdutosBLL.getFilialRetiraDisponivel(App.getPedido(), oProduto);
                     btnFilialRetira.setText(String.format("F. Ret.: %s", strFiliaRetira));

                     Produtos oProdRegras = new Produtos();
                     oProdRegras.DefineFilialRetira(App.getPedido(), oProduto, strFiliaRetira);
                     oProdRegras.Dispose();
                  }
                  else
                  {
                     LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                     spinnerEmbalagem.setLayoutParams(layoutParams);

                     btnFilialRetira.setVisibility(View.GONE);
                  }

                  if (vListMarcaField && !Primitives.IsNullOrEmpty(oProduto.getMarca()))
                  {
                     txtMarca.setText(Html.fromHtml("<b>" + "Marca: </b>" + oProduto.getMarca()));
                  }
                  else
                  {
                     txtMarca.setVisibility(View.GONE);
                  }

                  dialog.show();

                  SharedPreferences settings = UtilitiesPedidoProdutos.this.settings;

                  validarBloqueioDeEdicaoPorCampanha();

                  if (linearUltimaCompra != null && oProduto != null && oProduto.getUltimaCompra() != null &&  exibirUltimaCompra)
                  {

                     linearUltimaCompra.setVisibility(View.VISIBLE);
                     txtDataUltimaCompra.setText(App.dtFormatMediumNone.format(oProduto.getUltimaCompra().getData()));
                     txtPrecoVendidoUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getPreco()));
                     txtQuantidadeUltimaCompra.setText(oProduto.getUltimaCompra().getQuantidade().toString());

                     txtTotalUltimaCompra.setText(oDecimalFormat.format(oProduto.getUltimaCompra().getTotal()));
                  }
                  else
                  {
                     linearUltimaCompra.setVisibility(View.GONE);
                  }

                  if (App.getPedido().getCliente().isUtilizaPedidoClienteNfe() &&
                        Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USA_NUMEROPEDIDO_CLIENTE", false))
                  {
                     llNumeroPedidoCliente.setVisibility(View.VISIBLE);
                  }
                  else
                     llNumeroPedidoCliente.setVisibility(View.GONE);

                  editTextQuantidade.selectAll();
               }
            });

            // The combo-campaign prompt is offered only when editing from the table fragment with
            // the notification enabled, and never for sale types 5, 8 or 11.
            if(oProduto.getPoliticasComerciais() != null &&
                  oProduto.getPoliticasComerciais().getListaCampanhasDesconto() != null &&
                  !oProduto.getPoliticasComerciais().getListaCampanhasDesconto().isEmpty() &&
                  pEditandoFragPedidoTabela &&
                  notificarProdutoCampanha3306 &&
                  App.getPedido().getTipoVenda().getCodigo() != 5 && App.getPedido()
                  .getTipoVenda().getCodigo() != 8 && App.getPedido()
                  .getTipoVenda().getCodigo() != 11)
            {
               AlertDialog.Builder
                     builder =
                     new AlertDialog.Builder(oCurrentActivity);
               builder.setIconAttribute(android.R.attr.alertDialogIcon);
               builder.setTitle("Atenção");
               builder.setMessage("Este produto está contido em uma ou mais campanhas de desconto combo, deseja realizar a negociação deste item a partir do menu campanha?");
               builder.setPositiveButton("Sim", new DialogInterface.OnClickListener()
               {

                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                     try
                     {
                        // This dialog is closed before switching to the campaign tab and searching
                        // by the product code.
                        UtilitiesPedidoProdutos.this.dialog.dismiss();
                        int numFrag = ((ActPedido) oCurrentActivity).listaDeAbas.indexOf(((ActPedido) oCurrentActivity).fragPedidoCampanhas);
                        ((ActPedido) oCurrentActivity).getViewPager().setCurrentItem(numFrag);
                        ((ActPedido) oCurrentActivity).fragPedidoCampanhas.pesquisar((String.valueOf(oProduto.getCodigo())));
                     }
                     catch (NullPointerException e)
                     {
                        // A null exception message falls back to a fixed text, so the log call
                        // always gets a string.
                        Log.e("UtilitiesPedidoProdutos", e.getMessage() != null ? e.getMessage() : "abrirPopUpHistCompra");
                     }
                  }
               });

               builder.setNegativeButton("Não", new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(DialogInterface dialog, int id)
                  {
                     // User cancelled the dialog
                  }
               });
               builder.create().show();
            }

            if(notificacaoBrinde && oProduto != null && !oProduto.isProdutoEmEdicao()) {
               // The bit with value 4 in obterLegenda's result triggers the gift campaign alert.
               // It is only checked when the product is not in edit.
               if((oProdutosBLL.obterLegenda(App.getPedido(), oProduto) & 4) != 0) {
                  new AlertDialog.Builder(oCurrentActivity).setTitle(oCurrentActivity.getString(R.string.atencao))
                        .setIcon(R.drawable.ic_informacao)
                        .setMessage(R.string.alerta_produto_em_campanha_de_brinde)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which)
                           {
                              abrirProgressoDeCampanhaDeBrinde();
                           }
                        }).setNegativeButton("Não", null).show();
               }
            }

            // On success the progress dialog closes here. On BLLGeneralException, the error
            // Runnable closes it before showing the message.
            App.ProgressDialogDismiss(oCurrentActivity);

         }
         catch (BLLGeneralException e)
         {
            oCurrentActivity.runOnUiThread(new Runnable()
            {
               @Override
               public void run()
               {
                  App.ProgressDialogDismiss(oCurrentActivity);
                  AlertDialog.Builder
                        builderErro =
                        new AlertDialog.Builder(oCurrentActivity);
                  builderErro.setIconAttribute(android.R.attr.alertDialogIcon);
                  builderErro.setTitle("Erro");
                  builderErro.setMessage(e.getMessage());
                  builderErro.setNeutralButton("OK", null);
                  AlertDialog alerta = builderErro.create();
                  alerta.show();
               }
            });

         }
      }
      finally
      {
         // This runs even when loading failed. In multi-select mode, a quantity typed in the grid
         // replaces the field and clears the informed discount before the first recalculation. A
         // discount derived from a typed value is then applied, and a second recalculation runs
         // with mode 1.
         if(App.getPedido().isMultSelecao() && ABRIR_PRODUTO_NA_MULTSELECAO && telaTabelaMultSelecao != null){
            Double quantidadeInseridoMultSelecao = telaTabelaMultSelecao.getQuantidadeInseridoMultSelecao();
            Double descontoInseridoMultSelecaoCalculadoPeloValor = telaTabelaMultSelecao.getDescontoInseridoMultSelecaoCalculadoPeloValor(oProduto);
            if(quantidadeInseridoMultSelecao != null && quantidadeInseridoMultSelecao > 0)
            {
               if(oProduto != null)
                  oProduto.setPercDescontoInformado(null);
               editTextQuantidade.setText(String.valueOf(quantidadeInseridoMultSelecao));
            }
            recalcularPrecoProduto(0, false);
            if(descontoInseridoMultSelecaoCalculadoPeloValor != null && descontoInseridoMultSelecaoCalculadoPeloValor != 0)
            {
               oProduto.setPercDescontoInformado(descontoInseridoMultSelecaoCalculadoPeloValor);
               editTextDesconto.setText(String.valueOf(descontoInseridoMultSelecaoCalculadoPeloValor));
            }
            recalcularPrecoProduto(1, false);
         }
      }
   }
}
