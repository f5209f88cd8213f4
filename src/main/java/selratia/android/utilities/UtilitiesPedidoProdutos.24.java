package selratia.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Lote;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.dialogs.DialogFilialRetira;

public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {
		public Produto oProduto;
		public Activity oCurrentActivity;

		public Produto produtoPendenteDeAdicao;

		/**
		 * Inner class that reads oProduto, oCurrentActivity and produtoPendenteDeAdicao of the
		 * enclosing instance when called, so these must be set first.
		 */
		public class SalvarProduto {
				public final DialogInterface.OnCancelListener createMoveTaskToBackCancelListener() {
						return new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
										// Sends the whole task to the background instead of
										// finishing the activity.
										oCurrentActivity.moveTaskToBack(true);
								}
						};
				}

				public final DialogInterface.OnClickListener createMoveTaskToBackOnClickListener() {
						return new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										oCurrentActivity.moveTaskToBack(true);
								}
						};
				}

				public final void setDadosProduto() {
						// Does nothing until a product is pending, so the pending quantity is left
						// unchanged.
						if (produtoPendenteDeAdicao == null) {
								return;
						}

						double dQuantidade = 0;
						try {
								if (!oProduto.isUsaMultiploQtde()) {
										dQuantidade = Double.parseDouble(String.valueOf(oProduto.getQuantidade()));
								}
						} catch (NumberFormatException exception) {
						}

						if (produtoPendenteDeAdicao.isUsaMultiploQtde()) {
								// Quantity is counted in multiples: 3 at a multiple of 12 gives
								// 36, and with 10 already in the order and summing on, 46. This
								// parse is outside the try, so a non-numeric quantity throws here.
								dQuantidade = Double.parseDouble(String.valueOf(oProduto.getQuantidade())) * oProduto.getMultiplo();
								if (oProduto.isPreviamenteInseridoPedido() && oProduto.isSomaQuantidade()) {
										// Soma a quantidade já existente no pedido
										dQuantidade = (Double.parseDouble(String.valueOf(oProduto.getQuantidade())) * oProduto.getMultiplo())
												+ new Pedidos().obterProdutoPedido(App.getPedido(), new ProdutoBase(oProduto), false).getQuantidade();
								}
								produtoPendenteDeAdicao.setQuantidade(dQuantidade);
						} else {
								produtoPendenteDeAdicao.setQuantidade(oProduto.getQuantidade());
						}

						// Runs after both quantity paths, so the sign is flipped on the final
						// value, whether it came from the multiple or was copied as is.
						if ((App.getPedido().getTipoVenda().getCodigo() == 11) && (oProduto.getTipoOperacaoTroca() == 2)) {
								produtoPendenteDeAdicao.setQuantidade(produtoPendenteDeAdicao.getQuantidade() * -1);
						}
				}
		} // fim public class SalvarProduto

		public class LoteAdapter extends ArrayAdapterMaxima<Lote> {
				public LoteAdapter(final Context context,
													 final int textViewResourceId, final List<Lote> objects) {
						super(context, textViewResourceId, objects);
				}

				@Override
				public View getView(final int position, View convertView, final ViewGroup parent) {
						// Inflates only when no recycled row is given; otherwise the row's views
						// are reused and every field is overwritten below.
						if (convertView == null) {
								final LayoutInflater vi = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								convertView = vi.inflate(R.layout.adapter_lote_listagem, null);
						}
						final Lote lote = items.get(position);
						final TextView numLote = (TextView) convertView.findViewById(R.id.textview_adapter_listagem_codigo);
						final TextView qteLote = (TextView) convertView.findViewById(R.id.textview_adapter_listagem_quantidade);
						final TextView dtValidade = (TextView) convertView.findViewById(R.id.textview_adapter_listagem_dtvalidade);
						final TextView codFilial = (TextView) convertView.findViewById(R.id.textview_adapter_listagem_codfilial);
						numLote.setText(lote.getNumLote());
						qteLote.setText(String.valueOf(lote.getQt()));
						dtValidade.setText(App.dtFormatShortNone.format(lote.getDtValidade()));
						codFilial.setText(lote.getCodFilial());
						return convertView;
				}
		} // fim public class LoteAdapter extends ArrayAdapterMaxima<Lote>

} // fim public class UtilitiesPedidoProdutos implements OnFocusChangeListener, OnClickListener, OnDismissCallBack,OnCheckedChangeListener
