/*
 * Lists the products similar to one product passed in through the intent, and lets the user narrow
 * that list by typed code or text and add items to the current order. onCreate reads the display
 * and search settings and stores the chosen product's code, or its principal code, in the shared
 * App product filter. It then runs a first search. pesquisar copies the typed text and the order's
 * branch, region, price and payment data into that same filter, queries on a worker thread, and
 * hands the result to the inner adapter on the UI thread. The adapter binds each row and builds a
 * strip of coloured legend swatches from bit masks. A listener registered in onCreate and removed
 * in onDestroy redraws the list when order items are added or deleted.
 */
package selratia.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Events.PedidoItemsChangedEvent;
import selratia.android.Entity.Events.PedidoItemsChangedEventListener;
import selratia.android.Entity.Events.PedidoItemsChangedEventType;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.Search;
import selratia.android.R;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.utilities.MasterListActivity;
import selratia.android.utilities.PesquisaDinamica;
import selratia.android.utilities.UtilitiesPedidoProdutos;

public class ActPedidoTabelaProdutosSimilares extends MasterListActivity implements AbsListView.OnScrollListener,
        View.OnLongClickListener, IPesquisaDinamica {

    /**
     * Binds Produto rows for the list. Its backing list is the activity's alProduto, which each
     * search replaces wholesale through cleanAndAddAll. As an inner class it reads and writes the
     * activity's fields directly.
     */
    public class ProdutoAdapter extends ArrayAdapterMaxima<Produto> {
        /**
         * Holds a row's child views, looked up once when the row is inflated, so a recycled row
         * can be rebound without searching its view tree again.
         */
        public class ViewHolderItem {
            public ImageView imageViewMediaIndicator;
            public LinearLayout lLayoutCodFabrica, lLayoutMarca, lLayoutPMC, lLayoutPF, lLayoutPercPF, lLayoutCodBarras, lLayoutLegendas, linearPrecoVenda, linearEstoque, linearEstoqueContabil, mLinearLayoutTotalMes;
            public AppCompatImageView appCompatImageViewExpand;
            public TextView txtCodFabrica, txtCodBarras, txtCodigo, txtNome, txtEmbalagem, txtUnidade, txtValor, txtMarca, txtPMC, txtPF, txtPercPF, txtestDisponivel, txtestcontabilDisponivel, txtEstoqueBloqueado, txtLabelInfTecnicas, txtInfTecnicas;

            /**
             * Any id missing from the inflated layout leaves its field null, which is why getView
             * tests several of these fields before using them.
             */
            public ViewHolderItem(View view) {
                lLayoutLegendas = (LinearLayout) view.findViewById(R.id.llayout_legenda);
                txtCodigo = (TextView) view.findViewById(R.id.textview_pedido_produto_codigo);
                txtNome = (TextView) view.findViewById(R.id.textview_pedido_produto_nome);
                txtEmbalagem = (TextView) view.findViewById(R.id.textview_pedido_produto_embalagem);
                txtUnidade = (TextView) view.findViewById(R.id.textview_pedido_produto_unidade);
                txtValor = (TextView) view.findViewById(R.id.textview_pedido_produto_valor);
                txtMarca = (TextView) view.findViewById(R.id.textview_pedido_produto_marca);
                txtPMC = (TextView) view.findViewById(R.id.textview_pedido_produto_pmc);
                txtPF = (TextView) view.findViewById(R.id.textview_pedido_produto_pf);
                txtPercPF = (TextView) view.findViewById(R.id.textview_pedido_produto_percpf);
                txtCodFabrica = (TextView) view.findViewById(R.id.textview_pedido_produto_cod_fabrica);
                txtCodBarras = (TextView) view.findViewById(R.id.textview_pedido_produto_cod_barras);
                txtLabelInfTecnicas = (TextView) view.findViewById(R.id.textview_pedido_produto_label_inftecnicas);
                txtInfTecnicas = (TextView) view.findViewById(R.id.textview_pedido_produto_inftecnicas);
                txtestDisponivel = (TextView) view.findViewById(R.id.textview_pedido_produto_estdisponivel);
                txtEstoqueBloqueado = (TextView) view.findViewById(R.id.textview_pedido_produto_estoque_bloqueado);
                txtestcontabilDisponivel = (TextView) view.findViewById(R.id.textview_pedido_produto_estcondisponivel);
                imageViewMediaIndicator = (ImageView) view.findViewById(R.id.img_pedido_item);
                lLayoutMarca = (LinearLayout) view.findViewById(R.id.llayout_marca);
                lLayoutPMC = (LinearLayout) view.findViewById(R.id.llayout_pmc);
                lLayoutPF = (LinearLayout) view.findViewById(R.id.llayout_pf);
                lLayoutPercPF = (LinearLayout) view.findViewById(R.id.llayout_percpf);
                lLayoutCodFabrica = (LinearLayout) view.findViewById(R.id.llayout_fabrica);
                lLayoutCodBarras = (LinearLayout) view.findViewById(R.id.llayout_barras);
                linearPrecoVenda = (LinearLayout) view.findViewById(R.id.linear_pedido_produto_valor);
                linearEstoque = (LinearLayout) view.findViewById(R.id.linear_pedido_produto_estoque);
                linearEstoqueContabil = (LinearLayout) view.findViewById(R.id.linear_pedido_produto_estoquecontabil);
                mLinearLayoutTotalMes = view.findViewById(R.id.linear_layout_produto_total_mes);
                appCompatImageViewExpand = view.findViewById(R.id.expand);
            }
        }

        /**
         * Context given at construction, used by novaLegenda to create swatch ImageViews.
         */
        public Context contexto;

        /**
         * Display switches read once in the constructor, so a settings change only affects an
         * adapter built afterwards.
         */
        public Boolean vIsUsaNomeEcommerce, vIsFieldVisible_MARCA, vIsFieldVisible_PMC, vIsFieldVisible_PF, vIsFieldVisible_PercPF;

        /**
         * Each string setting counts as on only when its stored value equals "S"; with nothing
         * stored, the default "N" leaves it off.
         */
        public ProdutoAdapter(Context context, int textViewResourceId, List<Produto> alProduto) {
            super(context, textViewResourceId, alProduto);
            contexto = context;

            vIsFieldVisible_MARCA = Configuracoes
                    .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_MARCA", "N")
                    .equals("S");
            vIsUsaNomeEcommerce = Configuracoes
                    .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_DESC_ECOMM", "N")
                    .equals("S");

            vIsFieldVisible_PMC = Configuracoes
                    .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PMC", "N")
                    .equals("S");
            vIsFieldVisible_PF = Configuracoes
                    .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PF", "N")
                    .equals("S");
            vIsFieldVisible_PercPF = Configuracoes
                    .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_USA_PERC_PF", "N")
                    .equals("S");

            // vExibirCodBarras and vExibeInfTecnicas are fields of the activity, not of the
            // adapter, so building the adapter is what sets them; onCreate builds it before the
            // first search reads them.
            vExibirCodBarras = Configuracoes
                    .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_CODBARRAS", "N")
                    .equals("S");
            vExibeInfTecnicas = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                    "LIST_PROD_FIELD_INFTECNICAS", false);
        }


        /**
         * Rebinds a row in full. Every optional block sets both VISIBLE and GONE explicitly,
         * because a recycled view still carries the visibility and text of whatever product it
         * showed last.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolderItem viewHolder;

            // A new row is inflated without a parent and gets its holder stored as the view tag; a
            // recycled row gets its holder back from that tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.adapter_pedido_tabela, null);
                viewHolder = new ViewHolderItem(v);
                v.setTag(viewHolder);

            } else
                viewHolder = (ViewHolderItem) v.getTag();

            // items is the backing list inherited from ArrayAdapterMaxima; position indexes it
            // directly.
            final Produto oProduto = items.get(position);

            TextView txtCodigoView = (TextView) v.findViewById(R.id.textview_pedido_produto_codigo);
            TextView txtNomeView = (TextView) v.findViewById(R.id.textview_pedido_produto_nome);
            TextView txtEmbalagemView = (TextView) v.findViewById(R.id.textview_pedido_produto_embalagem);
            TextView txtUnidadeView = (TextView) v.findViewById(R.id.textview_pedido_produto_unidade);
            TextView txtValorView = (TextView) v.findViewById(R.id.textview_pedido_produto_valor);
            TextView txtMarcaView = (TextView) v.findViewById(R.id.textview_pedido_produto_marca);
            TextView txtPMCView = (TextView) v.findViewById(R.id.textview_pedido_produto_pmc);
            TextView txtPFView = (TextView) v.findViewById(R.id.textview_pedido_produto_pf);
            TextView txtPercPFView = (TextView) v.findViewById(R.id.textview_pedido_produto_percpf);
            TextView txtCodFabricaView = (TextView) v.findViewById(R.id.textview_pedido_produto_cod_fabrica);
            TextView txtCodBarrasView = (TextView) v.findViewById(R.id.textview_pedido_produto_cod_barras);
            TextView txtLabelInfTecnicasView = (TextView) v.findViewById(R.id.textview_pedido_produto_label_inftecnicas);
            TextView txtInfTecnicasView = (TextView) v.findViewById(R.id.textview_pedido_produto_inftecnicas);
            TextView txtestDisponivelView = (TextView) v.findViewById(R.id.textview_pedido_produto_estdisponivel);
            TextView txtEstoqueBloqueadoView = (TextView) v.findViewById(R.id.textview_pedido_produto_estoque_bloqueado);
            TextView txtestcontabilDisponivelView = (TextView) v.findViewById(R.id.textview_pedido_produto_estcondisponivel);
            ImageView imageViewMediaIndicatorView = (ImageView) v.findViewById(R.id.img_pedido_item);

            LinearLayout lLayoutMarcaView = (LinearLayout) v.findViewById(R.id.llayout_marca);
            LinearLayout lLayoutPMCView = (LinearLayout) v.findViewById(R.id.llayout_pmc);
            LinearLayout lLayoutPFView = (LinearLayout) v.findViewById(R.id.llayout_pf);
            LinearLayout lLayoutPercPFView = (LinearLayout) v.findViewById(R.id.llayout_percpf);
            LinearLayout lLayoutCodFabricaView = (LinearLayout) v.findViewById(R.id.llayout_fabrica);
            LinearLayout lLayoutCodBarrasView = (LinearLayout) v.findViewById(R.id.llayout_barras);

            LinearLayout linearPrecoVendaView = v.findViewById(R.id.linear_pedido_produto_valor);
            LinearLayout linearEstoqueView = v.findViewById(R.id.linear_pedido_produto_estoque);
            LinearLayout linearEstoqueContabilView = v.findViewById(R.id.linear_pedido_produto_estoquecontabil);

            LinearLayout mLinearLayoutTotalMesView = v.findViewById(R.id.linear_layout_produto_total_mes);
            AppCompatImageView appCompatImageViewExpandView = v.findViewById(R.id.expand);

            // The whole sale-price block follows the LIST_PROD_OCULTA_PVENDA setting read in
            // onCreate.
            if (isOcultarPrecoVenda) {
                viewHolder.linearPrecoVenda.setVisibility(View.GONE);
            } else {
                viewHolder.linearPrecoVenda.setVisibility(View.VISIBLE);
            }

            // The image paths are looked up on every bind and stored on the product. When there is
            // at least one path, Glide loads the first one, showing the placeholder until it
            // arrives. With no paths the indicator is hidden.
            if (viewHolder.imageViewMediaIndicator != null) {
                oProduto.setListaPathImagens(FotosProdutoManager.obtenhaImagensDisponiveisParaProduto(oProduto.getCodigo()));

                if (oProduto.getListaPathImagens().size() > 0) {
                    Glide.with(getContext()).load(oProduto.getListaPathImagens().get(0)).apply(new RequestOptions()
                            .placeholder(R.drawable.ic_empty))
                            .into(viewHolder.imageViewMediaIndicator);
                    // Tapping the thumbnail opens ActPedidoTabelaImagens for this product code,
                    // then sets App.naoRecarregarDadosAoVoltar to true.
                    viewHolder.imageViewMediaIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), ActPedidoTabelaImagens.class);
                            intent.putExtra("PRODUTO_KEY", oProduto.getCodigo());
                            startActivity(intent);
                            App.naoRecarregarDadosAoVoltar = true;
                        }
                    });
                    viewHolder.imageViewMediaIndicator.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageViewMediaIndicator.setVisibility(View.GONE);
                }
            }

            if (viewHolder.txtCodigo != null) {
                viewHolder.txtCodigo.setText(String.format("%d", oProduto.getCodigo()));
            }
            // This screen never shows the month-total block or the expand arrow, so both are
            // hidden on every bind.
            viewHolder.mLinearLayoutTotalMes.setVisibility(View.GONE);
            viewHolder.appCompatImageViewExpand.setVisibility(View.GONE);

            if (viewHolder.txtNome != null) {
                viewHolder.txtNome.setText(oProduto.getDescricao());

                // Green marks a product already in the order. When listing by packaging, a match
                // needs both the product code and the barcode, so one packaging in the order does
                // not colour that product's other packaging rows. Otherwise the code alone
                // decides.
                if ((App.getFiltroProdutos().isListarProdPorEmbalagens()
                        && App.getPedido().isProdutoExistente(oProduto.getCodigo(), Long.valueOf(oProduto.getCodigoBarras())))
                        || (!App.getFiltroProdutos().isListarProdPorEmbalagens()
                        && App.getPedido().isProdutoExistente(oProduto.getCodigo()))
                ) {
                    viewHolder.txtCodigo.setTextColor(getResources().getColor(R.color.verde));
                    viewHolder.txtNome.setTextColor(getResources().getColor(R.color.verde));
                } else {
                    // A product not in the order turns red when its available stock is zero or
                    // negative and black otherwise. For example, stock 0 gives red and stock 3
                    // gives black.
                    if (oProduto.getEstoqueDisponivel() <= 0) {
                        viewHolder.txtCodigo.setTextColor(Color.RED);
                        viewHolder.txtNome.setTextColor(Color.RED);
                    } else {
                        viewHolder.txtNome.setTextColor(getResources().getColor(android.R.color.black));
                        viewHolder.txtCodigo.setTextColor(getResources().getColor(android.R.color.black));
                    }
                }

                // With the e-commerce name setting on, the name may wrap to three lines. With it
                // off, the layout's own line settings stay as they are.
                if (vIsUsaNomeEcommerce) {
                    viewHolder.txtNome.setMaxLines(3);
                    viewHolder.txtNome.setSingleLine(false);
                }
            }

            // Stock shows unless it is hidden by setting and permission, or isBroker is set. With
            // a limit of 100 and stock 150 the text reads "Normal"; a limit of 0 turns that
            // substitution off. Stock 12.345 is rounded to one decimal, midpoint away from zero,
            // giving 12.3 before App.numFormat formats it. Anything above 9999999 is shown as
            // "+99.999".
            if (!isOcultarEstoqueDisponivel && !isBroker) {
                viewHolder.linearEstoque.setVisibility(View.VISIBLE);
                if (quantidadeMaximaEstoque > 0 && oProduto.getEstoqueDisponivel() > quantidadeMaximaEstoque)
                    viewHolder.txtestDisponivel.setText("Normal");
                else
                    viewHolder.txtestDisponivel.setText(oProduto.getEstoqueDisponivel() > 9999999 ?
                            "+99.999" :
                            String.valueOf(App.numFormat.format(norvavan.android.Data.Utilities.Math.round(oProduto.getEstoqueDisponivel(), 1,
                                    norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO))));
            } else {
                viewHolder.linearEstoque.setVisibility(View.GONE);
            }

            // Accounting stock uses the same rounding and the same cap, but the capped text has no
            // plus sign and no "Normal" substitution.
            if (OcultarEstoqueContabilList) {
                viewHolder.linearEstoqueContabil.setVisibility(View.GONE);
            } else {
                viewHolder.linearEstoqueContabil.setVisibility(View.VISIBLE);
                viewHolder.txtestcontabilDisponivel.setText(oProduto.getEstoqueContabilDisponivel() > 9999999 ?
                        "99.999" :
                        String.valueOf(App.numFormat.format(norvavan.android.Data.Utilities.Math.round(oProduto.getEstoqueContabilDisponivel(), 1,
                                norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO))));
            }

            // The factory-code row needs both the text view in the layout and vExibirCodFabrica,
            // which is on unless its setting is stored with a value other than "S".
            if (viewHolder.txtCodFabrica != null && vExibirCodFabrica) {
                viewHolder.txtCodFabrica.setText(oProduto.getCodFabrica());
                viewHolder.lLayoutCodFabrica.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lLayoutCodFabrica.setVisibility(View.GONE);
            }

            if (viewHolder.txtEmbalagem != null) {
                viewHolder.txtEmbalagem.setText(oProduto.getEmbalagem());
            }

            if (viewHolder.txtUnidade != null) {
                viewHolder.txtUnidade.setText(oProduto.getUnidade());
            }

            // Table price is formatted with App.currencyFormat. It is still written when the price
            // block was hidden above.
            if (viewHolder.txtValor != null) {
                viewHolder.txtValor.setText(App.currencyFormat.format(oProduto.getPrecoTabela()));
            }


            if (viewHolder.lLayoutMarca != null) {
                if (vIsFieldVisible_MARCA) {
                    viewHolder.lLayoutMarca.setVisibility(View.VISIBLE);

                    if (viewHolder.txtMarca != null) {
                        viewHolder.txtMarca.setText(oProduto.getMarca());
                    }
                } else {
                    viewHolder.lLayoutMarca.setVisibility(View.GONE);
                }
            }

            // With technical info on, a null text is written as empty, so a recycled row never
            // keeps the previous product's text.
            if (vExibeInfTecnicas) {
                viewHolder.txtLabelInfTecnicas.setVisibility(View.VISIBLE);
                viewHolder.txtInfTecnicas.setVisibility(View.VISIBLE);

                if (viewHolder.txtInfTecnicas != null) {
                    viewHolder.txtInfTecnicas.setText(oProduto.getInformacoesTecnicas() != null ? oProduto.getInformacoesTecnicas() : "");
                }
            } else {
                viewHolder.txtLabelInfTecnicas.setVisibility(View.GONE);
                viewHolder.txtInfTecnicas.setVisibility(View.GONE);
            }

            //habilita/desabilita campo PMC
            if (vIsFieldVisible_PMC && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoMaximoConsumidor() != null) {
                viewHolder.lLayoutPMC.setVisibility(View.VISIBLE);

                if (viewHolder.txtPMC != null) {
                    viewHolder.txtPMC.setText(App.currencyFormat.format(oProduto.getPrecoMaximoConsumidor()));
                }
            } else {
                viewHolder.lLayoutPMC.setVisibility(View.GONE);
            }

            //habilita/desabilita campo PF
            if (vIsFieldVisible_PF && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoFabrica() != null &&
                    (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"))) {
                viewHolder.lLayoutPF.setVisibility(View.VISIBLE);

                if (viewHolder.txtPF != null) {
                    viewHolder.txtPF.setText(App.currencyFormat.format(oProduto.getPrecoFabrica()));
                }
            } else {
                viewHolder.lLayoutPF.setVisibility(View.GONE);
            }

            //habilita/desabilita campo PercPF
            if (vIsFieldVisible_PercPF && App.getPedido().getFilial().isUtilizaControleMedicamentos() && oProduto.getPrecoFabrica() != null &&
                    (oProduto.getTipoMercadoria().equals("M") || oProduto.getTipoMercadoria().equals("MA"))) {
                viewHolder.lLayoutPercPF.setVisibility(View.VISIBLE);

                if (viewHolder.txtPercPF != null) {
                    // The value is (PF − table price) / PF × 100, formatted by App.numFormat with
                    // a percent sign appended. For example, PF 10.00 and table price 8.00 give 20.
                    // A table price above PF gives a negative value.
                    viewHolder.txtPercPF.setText(
                            String.format("%s%%",
                                    App.numFormat.format(((oProduto.getPrecoFabrica().doubleValue() - oProduto.getPrecoTabela()) / oProduto.getPrecoFabrica().doubleValue()) * 100))
                    );
                }
            } else {
                viewHolder.lLayoutPercPF.setVisibility(View.GONE);
            }

            // The barcode is shown through String.valueOf, so it is displayed whatever its stored
            // type.
            if (vExibirCodBarras) {
                viewHolder.lLayoutCodBarras.setVisibility(View.VISIBLE);

                if (viewHolder.txtCodBarras != null) {
                    viewHolder.txtCodBarras.setText(String.valueOf(oProduto.getCodigoBarras()));
                }
            } else {
                viewHolder.lLayoutCodBarras.setVisibility(View.GONE);
            }

            // The legend strip is rebuilt from the product's flags on every bind.
            configurarLegendas(viewHolder, oProduto);

            // A row tap opens the add-to-order dialog of UtilitiesPedidoProdutos with the
            // product's code, barcode as a Long, sequence and previously-inserted flag; the
            // remaining arguments are fixed on this screen.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    oPedidoProdutosUtilities.abrirDialogAdicionarProduto(
                            oProduto.getCodigo(),
                            Long.valueOf(oProduto.getCodigoBarras()),
                            oProduto.getSequencia(),
                            oProduto.isPreviamenteInseridoPedido(),
                            false,
                            null,
                            null,
                            null);
                }
            });


            // The bundle passed to the long-click handler carries the client, branch, charge,
            // payment plan and sale type codes. When there is no order it stays empty.
            Bundle extras = new Bundle();
            if (App.getPedido() != null) {
                extras.putInt("codcli", App.getCliente().getCodigo());
                extras.putString("codfilial", App.getPedido().getFilial().getCodigo());
                extras.putString("codcob", App.getPedido().getCobranca().getCodigo());
                extras.putInt("codplpag", App.getPedido().getPlanoPagamento().getCodigo());
                extras.putInt("tv", App.getPedido().getTipoVenda().getCodigo());
            }

            v.setOnLongClickListener(
                    oPedidoProdutosUtilities.ObterLongClickListenerProduto(
                            ActPedidoTabelaProdutosSimilares.this, oProduto, false, extras)
            );


            return v;
        }

        /**
         * Folds the product into one legend mask. Bit 1 means out of line. Commercial-policy bits
         * 1, 2, 4, 8 and 0x20 become 2, 4, 8, 0x10 and 0x40. Positivation bits 1 and 2 become 0x80
         * and 0x100, but only when isNotifyPosProduct is set. A launch adds 0x200, more than one
         * packaging adds 0x400, and policy bit 0x80 adds 0x1000. Example: an out-of-line product
         * with policy mask 5 gives 1|2|8 = 11, which means three swatches.
         */
        public final void configurarLegendas(ViewHolderItem viewHolder, Produto produto) {

            int mskSituacao = produto.isForaDeLinha() ? 1 : 0;
            int mskPoliticasComm = produto.getMskPoliticasComm();

            int legenda = mskSituacao;
            if (mskPoliticasComm != 0) {
                if ((mskPoliticasComm & 1) != 0) {
                    legenda |= 2;
                }
                if ((mskPoliticasComm & 2) != 0) {
                    legenda |= 4;
                }
                if ((mskPoliticasComm & 4) != 0) {
                    legenda |= 8;
                }
                if ((mskPoliticasComm & 8) != 0) {
                    legenda |= 0x10;
                }
                if ((mskPoliticasComm & 0x20) != 0) {
                    legenda |= 0x40;
                }
            }

            // Left at zero when positivation notices are off, so the two positivation swatches
            // never appear.
            int mskPositivacao = 0;

            if (isNotifyPosProduct) {
                mskPositivacao = produto.getPositivacao();
            }

            if (mskPositivacao != 0) {
                if ((mskPositivacao & 1) != 0) {
                    legenda |= 0x80;
                }
                if ((mskPositivacao & 2) != 0) {
                    legenda |= 0x100;
                }
            }

            if (produto.isLancamento()) {
                legenda |= 0x200;
            }

            // && binds tighter than ||, so the null check guards only the packaging-list test. A
            // total count above one is enough on its own.
            if (produto.getTotalEmbalagensDisponiveis() > 1 || produto.getEmbalagensDisponiveis() != null && produto.getEmbalagensDisponiveis().size() > 1) {
                legenda |= 0x400;
            }

            if ((mskPoliticasComm & 0x80) != 0) {
                legenda |= 0x1000;
            }

            definirLegendas(viewHolder, legenda);
        }

        /**
         * Adds one swatch per set bit, in a fixed order, each coloured from App.getObjetoLegenda
         * with its own index. Bits 0x400 and 0x1000 use the same index, so a product with both
         * shows two swatches of one colour.
         */
        public final void definirLegendas(ViewHolderItem viewHolder, int legenda) {
            //Limpa a area de legenda
            viewHolder.lLayoutLegendas.removeAllViews();

            // The area was cleared first, so a recycled row never keeps the swatches of a previous
            // product. A mask of zero, a negative mask, or one at or above 0x2000 leaves the area
            // empty.
            if (legenda <= 0 || legenda >= 0x2000) {
                return;
            }

            // Swatches are added left to right in bit order, so for mask 11 the colours for bits
            // 1, 2 and 8 appear in that order.
            if ((legenda & 1) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(10).getHexColorInInt()));
            }

            if ((legenda & 2) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(6).getHexColorInInt()));
            }

            if ((legenda & 4) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(7).getHexColorInInt()));
            }

            if ((legenda & 8) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(8).getHexColorInInt()));
            }

            if ((legenda & 0x10) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(9).getHexColorInInt()));
            }

            if ((legenda & 0x40) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(16).getHexColorInInt()));
            }

            if ((legenda & 0x80) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(11).getHexColorInInt()));
            }

            if ((legenda & 0x100) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(12).getHexColorInInt()));
            }

            if ((legenda & 0x200) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(13).getHexColorInInt()));
            }

            if ((legenda & 0x400) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(17).getHexColorInInt()));
            }

            if ((legenda & 0x1000) != 0) {
                viewHolder.lLayoutLegendas.addView(novaLegenda(App.getObjetoLegenda(17).getHexColorInInt()));
            }
        }

        /**
         * Makes a small square swatch of at least and at most 15 pixels per side, with 5 pixels of
         * padding, filled with the given ARGB colour.
         */
        public final ImageView novaLegenda(int cor) {
            ImageView img = new ImageView(contexto);
            img.setMaxWidth(15);
            img.setMinimumWidth(15);
            img.setMaxHeight(15);
            img.setMinimumHeight(15);
            img.setPadding(5, 5, 5, 5);
            img.setBackgroundColor(cor);
            return img;
        }
    }

    /**
     * Product received through the "ProdSelecionado" extra; without it, onCreate finishes before
     * anything else is set up.
     */
    public Produto oProdutoSelecionado;
    public EditText txtProdutoCodigo, txtProdutoNome;
    public TextView txtProdSelected;
    public ImageButton buttonPesquisar;
    public View.OnClickListener clearListener;
    public ProdutoAdapter adapterProduto;
    public List<Produto> alProduto = new ArrayList<>();
    /**
     * vPesqDescricao and vPesqCodigo record which fields fed the last search. pesquisar resets and
     * sets them, and the focus listeners read them.
     */
    public boolean vPesqDescricao;
    public boolean vPesqCodigo;
    /**
     * Search-mode mask matched to the dialog's controls: 1 wildcard, 2 description, 4 supplier, 8
     * department, 0x10 section, 0x20 barcode, 0x40 active ingredient, 0x80 brand, 0x100 product
     * plus technical info, 0x200 factory code.
     */
    public int vModoPesquisa;
    /**
     * Stock limit above which a row shows "Normal"; zero or less turns that substitution off.
     */
    public int quantidadeMaximaEstoque;
    public UtilitiesPedidoProdutos oPedidoProdutosUtilities;
    public ProgressBar progressBar;
    public boolean isNotifyPosProduct = false;
    public boolean isOcultarPrecoVenda = false;
    public boolean vExibirCodFabrica = false;
    public boolean vExibirCodBarras = false;
    public boolean vUtilizaFiltroCodPrincipal = false;
    public boolean vExibeInfTecnicas = false;
    public boolean isOcultarEstoqueDisponivel = false;
    public boolean exibirEstoqueBloqueado;
    public boolean OcultarEstoqueContabilList;
    public boolean isBroker = false;
    /**
     * Kept in a field so onDestroy can remove the same instance it registered.
     */
    public PedidoItemsChangedEventListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App state is restored before any line below reads App.getPedido or the shared filter.
        App.restoreInstanceData(savedInstanceState, this);

        setContentView(R.layout.act_pedido_tabela_produtos_similares);

        setTitle("Produtos Similares");

        // Stock is hidden only when the setting is not "S" and the user also fails the access
        // check; either one is enough to show it.
        isOcultarEstoqueDisponivel =
                (!Configuracoes
                        .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_FIELD_ESTOQUE", "N")
                        .equals("S")
                        && !App.getUsuario().CheckIfAccessIsGranted(500, 2));

        exibirEstoqueBloqueado = App.getConfiguracoesPedido().isExibirEstoqueBloqueado();

        OcultarEstoqueContabilList = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "OCULTAR_ESTOQUE_CONTABIL_LIST", false);
        quantidadeMaximaEstoque = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia,
                "QUANTIDADE_MAXIMA_ESTOQUE", 0);

        progressBar = (ProgressBar) findViewById(R.id.pedido_produt_tabela_progress_bar);

        clearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtProdutoCodigo.setText("");
                txtProdutoNome.setText("");
            }
        };

        txtProdSelected = (TextView) findViewById(R.id.txtProdSelected);
        txtProdutoCodigo = (EditText) findViewById(R.id.editText_pedido_produto_codigo);
        txtProdutoNome = (EditText) findViewById(R.id.editText_pedido_produto_nome);
        buttonPesquisar = (ImageButton) findViewById(R.id.buttonPesquisar);

        isNotifyPosProduct = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GERAR_DADOS_POS_PRODUTOS", "N").equals("S");

        // -1 for both sides is MATCH_PARENT, so the window fills the screen.
        getWindow().setLayout(-1, -1);

        isOcultarPrecoVenda = Configuracoes
                .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_PROD_OCULTA_PVENDA", "N")
                .equals("S");

        vUtilizaFiltroCodPrincipal = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "UTILIZAR_CODPRODPRINC_BUSCA_SIMILAR", false);

        // finish() is followed by return, so nothing below runs with a null product.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ProdSelecionado"))
            oProdutoSelecionado = (Produto)getIntent().getExtras().get("ProdSelecionado");
        else {
            finish();
            return;
        }

        txtProdSelected.setText(String.format("%s - %s", oProdutoSelecionado.getCodigo(), oProdutoSelecionado.getDescricao()));
        txtProdSelected.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        // The shared filter keeps this code until onBackPressed clears it. With
        // UTILIZAR_CODPRODPRINC_BUSCA_SIMILAR on, the principal code is used instead of the
        // product's own code.
        App.getFiltroProdutos().setCodigoProdSimilares(vUtilizaFiltroCodPrincipal ? oProdutoSelecionado.getCodigoPrincipal() : oProdutoSelecionado.getCodigo());

        // Building the adapter also sets vExibirCodBarras and vExibeInfTecnicas for the activity.
        adapterProduto = new ProdutoAdapter(this, R.layout.adapter_pedido_tabela, alProduto);
        setListAdapter(adapterProduto);

        getListView().setOnScrollListener(this);

        oPedidoProdutosUtilities = new UtilitiesPedidoProdutos(this);

        // A long press on the name field opens the search-mode dialog through onLongClick.
        txtProdutoNome.setOnLongClickListener(this);

        // Runs on both gaining and losing focus. If the last search used the description alone,
        // any focus change on the code field empties the name field and clears its flag, so stale
        // text is not combined with a new code.
        txtProdutoCodigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (vPesqDescricao && !vPesqCodigo) {
                    txtProdutoNome.setText("");
                    vPesqDescricao = false;
                }
            }
        });

        // This is the mirror case: after a code-only search, a focus change on the name field
        // empties the code field.
        txtProdutoNome.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!vPesqDescricao && vPesqCodigo) {
                    txtProdutoCodigo.setText("");
                    vPesqCodigo = false;
                }
            }
        });

        // One watcher serves both fields and gets this activity as its IPesquisaDinamica.
        PesquisaDinamica textWatcher = new PesquisaDinamica(this);
        txtProdutoCodigo.addTextChangedListener(textWatcher);
        txtProdutoNome.addTextChangedListener(textWatcher);

        // Restores the last chosen search mode; 2, which is description, is used when none was
        // saved.
        SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", MODE_PRIVATE);

        if (prefs != null)
            LoadSearchMode(prefs.getInt("ProductSearchMode", 2));

        // Events may arrive off the UI thread, so the redraw is posted through runOnUiThread. Only
        // ADD and DELETE trigger it, which recomputes the green in-order colouring.
        listener = new PedidoItemsChangedEventListener() {

            @Override
            public void pedidoItemsChangedOccurred(final PedidoItemsChangedEvent evt) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (evt != null) {
                            if (adapterProduto != null)
                                if (PedidoItemsChangedEventType.ADD == evt.getOperation() || PedidoItemsChangedEventType.DELETE == evt.getOperation()) {
                                    adapterProduto.notifyDataSetChanged();
                                }
                        }
                    }
                });
            }
        };

        // Needs an order in App; onCreate dereferences it here without a check.
        App.getPedido().addPedidoItemsChangedListener(listener);


        // Both flags go into the shared filter before the first search. The adapter reads
        // isListarProdPorEmbalagens when choosing a row's colour.
        boolean vListarProdPorEmbalagens = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LISTAR_PRODUTOS_POR_EMBALAGENS", "N").equals("S");
        boolean isIgnoraProdutosAbaixoGiro = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "IGNORA_PRODUTOS_ESTOQUE_ABAIXO_GIRO_MEDIO", "N").equals("S");

        App.getFiltroProdutos().setSomenteProdAcimaGiroMedio(isIgnoraProdutosAbaixoGiro);
        App.getFiltroProdutos().setListarProdPorEmbalagens(vListarProdPorEmbalagens);


        // Defaults to "S", so the factory code shows unless the setting is stored with another
        // value.
        vExibirCodFabrica = Configuracoes
                .ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "HABILITAR_VISUALIZACAO_COD_FAB_PROD_TAB", "S")
                .equals("S");

        buttonPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pesquisar();
            }
        });

        // First search, run with both fields empty.
        pesquisar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // App state is written before super, so it lands in the same bundle the system keeps.
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The listener is removed only when an order still exists, since the call needs one.
        if (App.getPedido() != null)
            App.getPedido().removeItemsChangedListener(listener);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK refreshes the pickup branch; any other result is
        // ignored.
        if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK) {
                this.oPedidoProdutosUtilities.atualizarFilialRetira();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the similar-product code so the shared filter no longer carries it after this
        // screen closes.
        App.getFiltroProdutos().setCodigoProdSimilares(null);
        finish();
    }

    /**
     * Returns true so the long press is consumed and no other handler sees it.
     */
    @Override
    public boolean onLongClick(View v) {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pedido_produto_modo_pesquisa);
        dialog.setTitle("Modo de Pesquisa");
        dialog.setCancelable(true);

        Button buttonConfirmar = (Button) dialog.findViewById(R.id.buttonConfirmar);
        CheckBox chkCuringa = (CheckBox) dialog.findViewById(R.id.CheckBoxCuringa);
        RadioButton rbDescricao = (RadioButton) dialog.findViewById(R.id.RadioButtonDescricao);
        RadioButton rbFornecedor = (RadioButton) dialog.findViewById(R.id.RadioButtonFornecedor);
        RadioButton rbDepartamento = (RadioButton) dialog.findViewById(R.id.RadioButtonDepartamento);
        RadioButton rbSecao = (RadioButton) dialog.findViewById(R.id.RadioButtonSecao);
        RadioButton rbCodBarras = (RadioButton) dialog.findViewById(R.id.RadioButtonCodBarras);
        RadioButton rbCodFabrica = (RadioButton) dialog.findViewById(R.id.RadioButtonCodFabrica);
        RadioButton rbPrincAtivo = (RadioButton) dialog.findViewById(R.id.RadioButtonPrincAtivo);
        RadioButton rbMarca = (RadioButton) dialog.findViewById(R.id.RadioButtonMarca);
        RadioButton rbInfTecnicas = (RadioButton) dialog.findViewById(R.id.RadioButtonInfTecnicas);

        // Each control starts from its own bit of the current mask.
        chkCuringa.setChecked((vModoPesquisa & 1) == 1);
        rbDescricao.setChecked((vModoPesquisa & 2) == 2);
        rbFornecedor.setChecked((vModoPesquisa & 4) == 4);
        rbDepartamento.setChecked((vModoPesquisa & 8) == 8);
        rbSecao.setChecked((vModoPesquisa & 0x10) == 0x10);
        rbCodBarras.setChecked((vModoPesquisa & 0x20) == 0x20);
        rbPrincAtivo.setChecked((vModoPesquisa & 0x40) == 0x40);
        rbMarca.setChecked((vModoPesquisa & 0x80) == 0x80);
        rbInfTecnicas.setChecked((vModoPesquisa & 0x100) == 0x100);
        rbCodFabrica.setChecked((vModoPesquisa & 0x200) == 0x200);

        // When the branch does not use medicine control, active ingredient is hidden. If it was
        // selected, description is checked in its place.
        if (!App.getPedido().getFilial().isUtilizaControleMedicamentos()) {
            rbPrincAtivo.setVisibility(View.GONE);

            if (rbPrincAtivo.isChecked())
                rbDescricao.setChecked(true);
        }
        buttonConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the mask from the controls. For example, description plus wildcard
                // gives 2|1 = 3.
                int aux = 0;

                if (rbDescricao.isChecked())
                    aux |= 2;
                if (rbFornecedor.isChecked())
                    aux |= 4;
                if (rbDepartamento.isChecked())
                    aux |= 8;
                if (rbSecao.isChecked())
                    aux |= 0x10;
                if (rbCodBarras.isChecked())
                    aux |= 0x20;
                if (rbCodFabrica.isChecked())
                    aux |= 0x200;
                if (rbPrincAtivo.isChecked())
                    aux |= 0x40;
                if (rbMarca.isChecked())
                    aux |= 0x80;
                if (rbInfTecnicas.isChecked())
                    aux |= 0x100;
                if (chkCuringa.isChecked())
                    aux |= 1;

                SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();

                edit.putInt("ProductSearchMode", aux);
                // commit writes synchronously, so the mode is saved before the new search starts.
                edit.commit();

                LoadSearchMode(aux);

                pesquisar();

                dialog.dismiss();
            }
        });

        dialog.show();

        return true;
    }

    /**
     * Stores the mask, then sets the name-field hint from the first set bit in the order 2, 4, 8,
     * 0x10, 0x20, 0x200, 0x40, 0x80, 0x100. A mask of 0, or the wildcard bit 1 alone, leaves the
     * hint unchanged. Mode 3 gives "Produto".
     */
    public final void LoadSearchMode(int mode) {
        vModoPesquisa = mode;

        if ((mode & 2) == 2)
            txtProdutoNome.setHint("Produto");
        else if ((mode & 4) == 4)
            txtProdutoNome.setHint("Fornecedor");
        else if ((mode & 8) == 8)
            txtProdutoNome.setHint("Departamento");
        else if ((mode & 0x10) == 0x10)
            txtProdutoNome.setHint("Seção");
        else if ((mode & 0x20) == 0x20)
            txtProdutoNome.setHint("Código de Barras");
        else if ((mode & 0x200) == 0x200)
            txtProdutoNome.setHint("Código de Fábrica");
        else if ((mode & 0x40) == 0x40)
            txtProdutoNome.setHint("Princípio Ativo");
        else if ((mode & 0x80) == 0x80)
            txtProdutoNome.setHint("Marca");
        else if ((mode & 0x100) == 0x100)
            txtProdutoNome.setHint("Prod. + Inf. Técnicas");
    }

    @Override
    public void pesquisar() {
        final Pedido pedido = App.getPedido();
        final Search filtroProdutos = App.getFiltroProdutos();
        boolean removerProdutosSemEmbalagemAposConsulta;

        // Both flags start false, so a failed code parse leaves neither set.
        vPesqDescricao = false;
        vPesqCodigo = false;

        // Shows the progress bar. Both exits, the early return and the UI-thread update, dismiss
        // it.
        App.ProgressBarShow(getListView(), progressBar);

        if (txtProdutoCodigo.getText().toString().trim().length() > 0) {
            // Text that is not a whole number a long can hold, such as "12a" or twenty digits, is
            // no product's code, so the search ends at once with an empty list.
            try {
                filtroProdutos.setCodigo(Long.parseLong(txtProdutoCodigo.getText().toString().trim()));
            } catch (NumberFormatException e) {
                adapterProduto.cleanAndAddAll(new ArrayList<Produto>());
                App.ProgressBarDimiss(getListView(), progressBar);
                return;
            }
            vPesqCodigo = true;
        } else {
            filtroProdutos.setCodigo(null);
        }

        // The emptiness test trims the text, but the stored value is only lowercased, so any
        // surrounding spaces go into the filter.
        if (txtProdutoNome.getText().toString().trim().length() > 0) {
            filtroProdutos.setDescricao(txtProdutoNome.getText().toString().toLowerCase());
            vPesqDescricao = true;
        } else {
            filtroProdutos.setDescricao(null);
        }

        // The rest of the filter comes from the current order and settings. Because the filter
        // object is shared through App, these values replace those left by any earlier search.
        filtroProdutos.setModoPesquisa(vModoPesquisa);
        filtroProdutos.setFilial(pedido.getFilial().getCodigo());
        filtroProdutos.setRegiao(pedido.getNumRegiao());
        filtroProdutos.setPraca(pedido.getCliente().getPraca().getCodigo());
        filtroProdutos.setIndicePreco((short) pedido.getPlanoPagamento().getIndicePrazo());
        filtroProdutos.setRca((short) pedido.getRepresentante().getCodigo());
        filtroProdutos.setRestringirFornecedores(pedido.getRepresentante().isReStringeFornecedores());
        filtroProdutos.setUtilizaFilialRetira(pedido.getFilial().isUtilizaEstoqueDepositoFechado());
        filtroProdutos.setPercPoliticaComercialGlobal(pedido.getPercPoliticaComercialGlobal());
        filtroProdutos.setCodigoDistribuicao(pedido.getConfiguracoes().getCodigoDistribuicao());
        // Pending stock is taken into account when either the branch setting or the order's
        // configuration blocks sales of pending stock.
        filtroProdutos.setConsideraEstoquePendente(
                (Configuracoes.ObterConfiguracaoFilialBoolean(pedido.getFilial().getCodigo(), "BLOQUEIAVENDAESTPENDENTE", false)
                        ||
                        pedido.getConfiguracoes().isBloqueiaVendaEstoquePendente())
        );
        filtroProdutos.setObsPlanoPagamento(pedido.getPlanoPagamento().getObs());
        filtroProdutos.setUsaNomeEcommerce(pedido.getConfiguracoes().isUsaNomeEcommerce());
        filtroProdutos.setUsaPrecoAtacado(pedido.getFilial().getTipoPrecificacao().equals("A"));
        filtroProdutos.setTipoVenda(pedido.getTipoVenda().getCodigo());
        filtroProdutos.setUtilizaCodProdPrincBuscaSimilar(vUtilizaFiltroCodPrincipal);

        // With typed text, the query does not hide products lacking packaging. With both fields
        // empty, the order's sell-by-packaging flag decides.
        if (vPesqCodigo || vPesqDescricao) {
            filtroProdutos.setOcultarProdutosSemEmbalagem(false);
        } else {
            filtroProdutos.setOcultarProdutosSemEmbalagem(pedido.getUtilizaVendaPorEmbalagem());
        }

        // Read before the thread starts. The thread removes products with zero available
        // packagings only when the order sells by packaging.
        removerProdutosSemEmbalagemAposConsulta = pedido.getUtilizaVendaPorEmbalagem();

        // The query runs off the UI thread. The thread also sets one more field on the shared
        // filter before listing.
        new Thread() {
            @Override
            public void run() {
                filtroProdutos.setUtilizaRestricaoDeptoSecao(pedido.getConfiguracoes().getUtilizaRestricaoDeptoSecao());

                Produtos oProdutos = new Produtos();

                // The Produtos instance is disposed right after the single listing call.
                final List<Produto> oProdutosBuscados = oProdutos.ListarProdutos(filtroProdutos, false);
                oProdutos.Dispose();

                boolean mostrarToastPadrao = false;
                if (removerProdutosSemEmbalagemAposConsulta) {
                    Iterator<Produto> it = oProdutosBuscados.iterator();

                    while (it.hasNext()) {
                        Produto produto = it.next();
                        if (produto.getTotalEmbalagensDisponiveis() == 0) {
                            it.remove();
                            mostrarToastPadrao = true;
                        }
                    }
                }

                // The toast fires only when at least one product was removed and none remain. For
                // example, a typed code that matches one product with zero packagings ends with an
                // empty list and the toast.
                final boolean mostrarToastProdutoSemEmbalagem = (mostrarToastPadrao && oProdutosBuscados.size() == 0);

                // Adapter changes and list selection must happen on the UI thread, so the result
                // is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mostrarToastProdutoSemEmbalagem) {
                            Toast.makeText(App.getAppContext().getApplicationContext(), "Produto não localizado! Produto sem embalagem cadastrada!", Toast.LENGTH_LONG).show();
                        }

                        adapterProduto.cleanAndAddAll(oProdutosBuscados);
                        App.ProgressBarDimiss(getListView(), progressBar);
                        // Scrolls back to the first row so the new result starts at the top.
                        getListView().setSelection(0);
                    }
                });
            }
        }.
                start();
    }

    @Override
    public void trocarLupaPorX() {
        buttonPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        buttonPesquisar.setOnClickListener(clearListener);
    }

    @Override
    public void trocarXPorLupa() {
        buttonPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);

        buttonPesquisar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        pesquisar();
                    }
                }
        );
    }

    /**
     * The scroll callbacks are required by the OnScrollListener registered in onCreate; both do
     * nothing.
     */
    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

}
