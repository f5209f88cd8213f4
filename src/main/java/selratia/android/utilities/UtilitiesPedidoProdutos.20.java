package selratia.android.utilities;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogFilialRetira;
import selratia.android.dialogs.DialogPrePedido;
import selratia.android.fragments.FragPedidoProduto;

public class UtilitiesPedidoProdutos implements View.OnFocusChangeListener, View.OnClickListener, DialogFilialRetira.OnDismissCallBack, CompoundButton.OnCheckedChangeListener {
    public Dialog dialog = null;

    // Returns true when the product may be removed right away; otherwise shows the matching pre-order dialog.
    public static boolean podeExcluirProdutoCasoSejaPrePedido(final Context context, int codigoProduto) {
        Produtos produtos = new Produtos();
        boolean jaConsultadoPrePedido = produtos.verificarUtilizacaoPrePedido(App.getPedido());
        produtos.Dispose();
        // Removal is allowed at once when ordering by pre-order colour is on, the pre-order was
        // not used for this order, or the product is not flagged as a pre-order item.
        if (App.getConfiguracoesPedido().isOrdenaCorPrePedido() || !jaConsultadoPrePedido || !produtoPertencePrePedido((long) codigoProduto))
            return true;

        boolean permiteEditar = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "EDITA_PRODUTOS_PRE_PEDIDO", false, true);
        boolean cancelaPrePedido = Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido().getFilial().getCodigo(), "CANCELA_PRE_PEDIDO", false, true);
        // Both flags allowed means removal goes ahead; cancel only asks to confirm dropping every
        // pre-order item; edit only also drops them all, then reopens the pre-order; neither
        // blocks removal.
        if (cancelaPrePedido) {
            if (permiteEditar) {
                return true;
            }
            new AlertDialog.Builder(context)
                    .setTitle("Excluir itens adicionado pelo Pré-Pedido?")
                    .setMessage("O produto selecionado foi adicionado pelo pré-pedido, caso excluído todos os outros produtos adicionados pelo pré-pedido também serão removidos.")
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton(context.getString(R.string.excluir), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removerProduto(context);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancelar), null)
                    .create()
                    .show();
            // Returning false does not mean the item stays: removal, if confirmed, happens later
            // in the button callback, so the caller must not delete it itself.
            return false;
        } else {
            if (permiteEditar) {
                new AlertDialog.Builder(context)
                        .setTitle("Excluir itens adicionado pelo Pré-Pedido?")
                        .setMessage("O produto selecionado foi adicionado pelo pré-pedido, caso excluído todos os outros produtos adicionados pelo pré-pedido também serão removidos.\nComo o pré-pedido é obrigatório será carregada a tela do pré-pedido para ser adicionado novamente.")
                        .setCancelable(false)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setPositiveButton(context.getString(R.string.excluir), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removerProduto(context);
                                abrirDialogPrePedido(context);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.cancelar), null)
                        .create()
                        .show();
                return false;
            }
            new AlertDialog.Builder(context)
                    .setTitle("Produto adicionado pelo Pré-Pedido")
                    .setMessage("O produto selecionado não pode ser excluido pois foi adicionado pelo pré-pedido.")
                    .setCancelable(false)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setNeutralButton("Ok", null)
                    .create()
                    .show();
            return false;
        }
    }

    /**
     * The first product with a matching code decides; if no product matches, the answer is false.
     */
    public static boolean produtoPertencePrePedido(long codigoProduto) {
        List<ProdutoBase> produtos = App.getPedido().getListProdutoBase();
        for (int i = 0; i < produtos.size(); i++) {
            if (produtos.get(i).getCodigo() == codigoProduto)
                return produtos.get(i).isCheckedPrePedido();
        }
        return false;
    }

    public static void removerProduto(final Context context) {
        Pedidos pedidos = new Pedidos();
        // This removes every pre-order item of the current order, not only the selected product.
        pedidos.removerItensPrePedido(App.getPedido());
        pedidos.Dispose();
        // The context must be an AppCompatActivity or this cast throws; only product fragments
        // whose menu is visible are reloaded.
        for (Fragment fragment : ((AppCompatActivity) context).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragPedidoProduto && fragment.isMenuVisible())
                ((FragPedidoProduto) fragment).reload();
        }
    }

    public static void abrirDialogPrePedido(final Context context) {
        if (context instanceof ActPedido) {
            // Switches to page 2 for broker orders and 1 otherwise before the dialog opens.
            int index = App.getPedido().isBroker() ? 2 : 1;
            ((ActPedido) context).getViewPager().setCurrentItem(index);
        }
        DialogPrePedido dialogPrePedido = new DialogPrePedido();
        dialogPrePedido.setPedido(App.getPedido());
        // Not cancelable, so the user has to finish the pre-order dialog rather than dismiss it.
        dialogPrePedido.setCancelable(false);
        dialogPrePedido.show(((AppCompatActivity) context).getSupportFragmentManager(), "DIALOG_PRE_PEDIDO");
    }

    public final void fecharDialogAdicionarProduto() {
        // The field is read once, so the null check and the dismiss act on the same instance.
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public class SalvarProduto {
        public int vCurrentSaveCheckOptions = 0;
    }
}
