/*
 * Shows the products suggested for the current order's client as a list on one tab of the order
 * screen. It lets the user filter them by code and description prefix, open the add-product dialog
 * with a tap, and delete a suggestion with a long press. buscarProdutos fetches the full result
 * into listOrig and copies it into list, and carregar binds list to the ListView. The filter
 * listeners rebuild list from listOrig and call carregar again. onStart takes both utilities from
 * the hosting ActPedido, so the item click handlers depend on onStart having run.
 */
package selratia.android.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.MixIdealSugestao;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogLegendaCor;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.OnDimissDialog;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoPedido;
import selratia.android.utilities.UtilitiesPedidoProdutos;

public class FragPedidoMixIdealSugestao extends FragAba implements IReloadableFragment,
		DialogLegendaCor.DialogLegendaDismiss, AbsListView.OnScrollListener
{

	/**
	 * Set in every onStart from the host activity and null before the first onStart; the item
	 * click handler relies on oPedidoProdutosUtilities.
	 */
	public UtilitiesManipulacaoPedido 	oPedidoManipulacaoUtilities;
	public UtilitiesPedidoProdutos		oPedidoProdutosUtilities;
    public LinearLayout                llLista;
	public LinearLayout                llVazio;
    public ExpandableListView          expandableListView;
    /**
     * list is the filtered subset that is shown, and listOrig is the unfiltered result of the last
     * fetch; click handlers index list by adapter position, so list must be the same list the
     * current adapter was built on.
     */
    public List<Produto>                   list = null;
	public List<Produto>                   listOrig = null;
    public ListView listView;
    public EditText txtProdutoCodigo;
    public EditText txtNomeProduto;
    public TextView categoria;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.pedido_mix_ideal_sugestao, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Content
		expandableListView = view.findViewById(R.id.ExListView);
        listView = view.findViewById(R.id.ListViewSugestao);
        categoria = view.findViewById(R.id.categoria);

        llLista = view.findViewById(R.id.llLista);
        llVazio = view.findViewById(R.id.llVazio);
        buttonPesquisar = view.findViewById(R.id.btnProdCodigoPesquisar);
        txtProdutoCodigo = view.findViewById(R.id.txtProdCodigo);
        txtNomeProduto = view.findViewById(R.id.txtProdNome);

        // The button only clears focus from both fields, and the resulting focus change is what
        // runs the filter below.
        buttonPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtProdutoCodigo.clearFocus();
                txtNomeProduto.clearFocus();
            }
        });

        // Runs on gaining and on losing focus. A product is kept only if its description starts
        // with the name text and its code starts with the code text, compared in upper case. An
        // empty field matches everything, so with code "12" and an empty name, codes 12, 120 and
        // 1234 stay while 312 is dropped.
        txtProdutoCodigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Before the first fetch there is nothing to filter.
                if(listOrig == null) return;

                list = new ArrayList<>(listOrig);
                // Matches are gathered first and removed afterwards, because removing from list
                // while iterating it would throw ConcurrentModificationException.
                List<Produto> listremove = new ArrayList();
                for (Produto produto : list) {
                    if(
                            (!produto.getDescricao().toUpperCase().startsWith((txtNomeProduto.getText().toString().toUpperCase())))
                                    ||
                                    (!String.valueOf(produto.getCodigo()).toUpperCase().startsWith(txtProdutoCodigo.getText().toString().toUpperCase()))
                    ){
                        listremove.add(produto);
                    }
                }
                list.removeAll(listremove);
                carregar();
            }
        });

        // Same filter as the code field, so a focus change in either field applies both criteria
        // at once.
        txtNomeProduto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(listOrig == null) return;

                list = new ArrayList<>(listOrig);
                List<Produto> listremove = new ArrayList();
                for (Produto produto : list) {
                    if(
                            (!produto.getDescricao().toUpperCase().startsWith((txtNomeProduto.getText().toString().toUpperCase())))
                                    ||
                                    (!String.valueOf(produto.getCodigo()).toUpperCase().startsWith(txtProdutoCodigo.getText().toString().toUpperCase()))
                    ){
                        listremove.add(produto);
                    }
                }
                list.removeAll(listremove);
                carregar();
            }
        });

        // Loads as soon as the views exist, which is before onStart assigns the utilities;
        // onResume loads again.
        buscarProdutos();
    }

    @Override
	public void onStart()
	{
		super.onStart();
		setHasOptionsMenu(true);

		// Utilities do pedido
		oPedidoProdutosUtilities = ((ActPedido)getActivity()).getUtilitiesPedidoProdutos();
		oPedidoManipulacaoUtilities = ((ActPedido) getActivity()).getUtilitiesManipulacaoPedido();
		oPedidoManipulacaoUtilities.carregarAlertasInicial();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		buscarProdutos();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Continua o processo após a ativação do GPS
		if (requestCode == 50)
		{
			if (oPedidoManipulacaoUtilities.isGpsRequired())
			{
				if (!oPedidoManipulacaoUtilities.isBloqueiaUsoGPS())
				{
					oPedidoManipulacaoUtilities.continuarProcessoAfterGPSEnabled();
				}
			}
		}

	}

	@Override
	public String getTabName()
	{
		return "Sugestão de Compra";
	}

	@Override
	public void reload()
	{
		 // Refetches and shows the full list, so any text still in the filter fields is not
		 // applied until the next focus change.
		 buscarProdutos();
	}

	@Override
	public void callbackDialogLegenda()
	{
	}


	// ----------------------------------------------------------------------
	// ** OBJETOS / VARIAVEIS
	// ----------------------------------------------------------------------

	public ImageButton buttonPesquisar;

	// ----------------------------------------------------------------------
	// ** METODOS AUXILIARES
	// ----------------------------------------------------------------------

	public final void buscarProdutos() {
		Log.v(TAG, "buscarProdutos()");

		// Keyed by the client's activity branch code, the order's region number and the client
		// code, all read from the global order and passed as strings.
		listOrig = new Produtos().listarMixIdealSugest(
				String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()),
				String.valueOf(App.getPedido().getNumRegiao()),
				String.valueOf(App.getPedido().getCliente().getCodigo())
		);
		// Displayed as a copy so that filtering never shrinks listOrig.
		list = new ArrayList<>(listOrig);
		carregar();
	}

    public void carregar() {
		// An empty or null list only swaps the visible panels; the previous adapter stays attached
		// to the hidden ListView.
		if (list == null || list.isEmpty()) {
			llVazio.setVisibility(View.VISIBLE);
			llLista.setVisibility(View.GONE);
			return;
		}

        llVazio.setVisibility(View.GONE);
        llLista.setVisibility(View.VISIBLE);

        // simple_list_item_1 renders each Produto through its toString, with the text color forced
        // to the app's black color.
        ArrayAdapter<Produto> adapter = new ArrayAdapter<Produto>(getContext(), android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view;
                textView.setTextColor(getActivity().getResources().getColor(R.color.preto));
                return textView;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match list because the adapter was created over this same list.
				Produto item = list.get(position);
				showFilterPopup(view,item);
				return true; // return true se você consome o evento e não quer que o click padrão seja disparado
			}
		});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Pedidos pedido = new Pedidos();
				Produto produto = list.get(position);

				// # Preenche dados de acordo com o pedido
				if(App.getPedido().getListProdutoBase().indexOf(new ProdutoBase(produto)) >= 0)
					produto = pedido.obterProdutoPedido(App.getPedido(),new ProdutoBase(produto), false);

				// Dispose runs after the lookup whether or not the product was found in the order.
				pedido.Dispose();

				// Abre dialog - Produto editar valor
				oPedidoProdutosUtilities.abrirDialogAdicionarProduto(produto.getCodigo(),
						produto.getCodigoBarras(),
						produto.getSequencia(),
						false, false,
						new OnDimissDialog() {
							@Override
							public void OnDimissDialog() {
								buscarProdutos();
							}
				}, null, null);
			}
		});
    }

    /**
     * Popup for a long-pressed row, styled through a themed context wrapper.
     */
    public final void showFilterPopup(View v, Produto produto) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.popupMenuStyle);
		PopupMenu popup = new PopupMenu(wrapper, v);

		popup.getMenuInflater().inflate(R.menu.menu_mix_ideal_sugestao, popup.getMenu());

		// Configure o listener de clique nos itens do menu
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				int id = menuItem.getItemId();
				if (id == R.id.action_remove_suggestion_pedido) {
					// The record to delete is identified by the current client from
					// App.getCliente, the product's mix code and the product code. After deleting
					// it, the list is refetched before the snackbar confirms the removal.
					MixIdealSugestao MixIdealSugestaoBLL = new MixIdealSugestao();
					selratia.android.Entity.MixIdealSugestao MixIdealSugestao = new selratia.android.Entity.MixIdealSugestao();

					MixIdealSugestao.setCodcli(App.getCliente().getCodigo());
					MixIdealSugestao.setCodmixideal(produto.getCodMixIdeal());
					MixIdealSugestao.setCodprod(produto.getCodigo());

					MixIdealSugestaoBLL.delete(MixIdealSugestao);

					buscarProdutos();

					Snackbar.make(getActivity().findViewById(android.R.id.content), "Sugestão excluida", Snackbar.LENGTH_LONG)
							.setAction("Ok", null).setActionTextColor(Color.RED).show();

					return true;
				} else {
					// Any other menu item is left unhandled.
					return false;
				}
			}
		});
		popup.show();
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {

	}

}
