/*
 * Shows an order tab listing "mix ideal" products for the current order's region and client
 * activity branch, fetched by buscarProdutos through Produtos either unfiltered or by the
 * department and category picked in DialogFiltroMixIdeal. listOrig keeps the last fetched result
 * and list is the copy on screen, narrowed by prefix match on code and description when a search
 * field changes focus; carregar then rebuilds the adapter over list. Rows turn green when the
 * product is already in App.getPedido() and blue when a suggestion record exists for the client. A
 * tap opens the add-product dialog and a long press can insert a suggestion; both, like
 * filter-dialog dismissal and reload, refetch through buscarProdutos. onStart must run before any
 * row tap, because it takes the order utilities from ActPedido.
 */
package selratia.android.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.CategoriasProdutos;
import selratia.android.BLL.DepartamentosProduto;
import selratia.android.BLL.MixIdealSugestao;
import selratia.android.BLL.Pedidos;
import selratia.android.DAL.Produtos;
import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.activities.ActPedido;
import selratia.android.dialogs.DialogFiltroMixIdeal;
import selratia.android.dialogs.DialogLegendaCor;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.interfaces.OnDimissDialog;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoPedido;
import selratia.android.utilities.UtilitiesPedidoProdutos;

public class FragPedidoMixIdeal extends FragAba implements IReloadableFragment, DialogLegendaCor.DialogLegendaDismiss, AbsListView.OnScrollListener {

    ExpandableListView expandableListView;
    public DialogFiltroMixIdeal dialogFiltroMixIdeal;
    public UtilitiesManipulacaoPedido oPedidoManipulacaoUtilities;

    /**
     * list is the data the adapter shows; listOrig is the last fetched result and is only copied
     * here, so each search filter starts again from the full fetch.
     */
    List<Produto> list = null, listOrig = null;
    /**
     * Size of the last successful fetch, starting at 0; carregar calls notifyDataSetChanged only
     * while this is zero or below.
     */
    int TamanhoListaMix = 0;

    public UtilitiesPedidoProdutos oPedidoProdutosUtilities;

    ListView listView;
    FloatingActionButton filtro;
    ImageButton buttonPesquisar;
    EditText txtProdutoCodigo, txtNomeProduto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pedido_mix_ideal, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandableListView = view.findViewById(R.id.expandableLstProdutosBonific);
        listView = view.findViewById(R.id.Lst);
        filtro = view.findViewById(R.id.Filtro);
        buttonPesquisar = view.findViewById(R.id.ImgBtn_PesquisarProduto);
        txtProdutoCodigo = view.findViewById(R.id.EdTxt_CodProduto);
        txtNomeProduto = view.findViewById(R.id.EdTxt_DescProduto);

        buttonPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both fields empty, any department/category filter is dropped and the
                // database is queried again; otherwise clearing focus fires the focus listeners
                // below, which apply the typed prefixes.
                if (txtProdutoCodigo.getText().toString().equals("") && txtNomeProduto.getText().toString().equals("")) {
                    dialogFiltroMixIdeal = null;
                    buscarProdutos();
                } else {
                    txtProdutoCodigo.clearFocus();
                    txtNomeProduto.clearFocus();
                }
            }
        });

        txtProdutoCodigo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listOrig == null)
                    return;

                // Runs on both gaining and losing focus. An empty field never filters, since
                // startsWith("") is true; with code text "12", codes 123 and 1200 stay while 312
                // is dropped.
                list = new ArrayList<Produto>(listOrig);
                List<Produto> listRemove = new ArrayList<>();

                for (Produto produto : list) {
                    if (!(produto.getDescricao().toUpperCase().startsWith(txtNomeProduto.getText().toString().toUpperCase()) &&
                            String.valueOf(produto.getCodigo()).toUpperCase().startsWith(txtProdutoCodigo.getText().toString().toUpperCase())))
                        listRemove.add(produto);
                }

                // Matches are gathered first and removed afterwards, because removing inside the
                // for-each would throw ConcurrentModificationException.
                list.removeAll(listRemove);

                // Unlike the name field, this listener goes back to the database when it loses focus
                // with both fields empty. That also clears any department/category filter.
                if (!hasFocus && txtProdutoCodigo.getText().toString().equals("") && txtNomeProduto.getText().toString().equals("")) {
                    dialogFiltroMixIdeal = null;
                    buscarProdutos();
                } else {
                    carregar();
                }
            }
        });

        txtNomeProduto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listOrig == null)
                    return;

                // Same prefix filter as the code field, but this listener never queries the
                // database; it only redisplays the filtered copy.
                list = new ArrayList<Produto>(listOrig);
                List<Produto> listRemove = new ArrayList<>();

                for (Produto produto : list) {
                    if (!(produto.getDescricao().toUpperCase().startsWith(txtNomeProduto.getText().toString().toUpperCase()) &&
                            String.valueOf(produto.getCodigo()).toUpperCase().startsWith(txtProdutoCodigo.getText().toString().toUpperCase())))
                        listRemove.add(produto);
                }

                list.removeAll(listRemove);
                carregar();
            }
        });

        filtro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Departments and categories are loaded on a worker thread and the filter dialog
                // is shown when the task finishes.
                new CarregarDadosMixIdeal().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        buscarProdutos();
    }

    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
        // The host activity must be ActPedido, or these casts throw ClassCastException.
        oPedidoProdutosUtilities = ((ActPedido) getActivity()).getUtilitiesPedidoProdutos();
        oPedidoManipulacaoUtilities = ((ActPedido) getActivity()).getUtilitiesManipulacaoPedido();
        oPedidoManipulacaoUtilities.carregarAlertasInicial();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resume the pending order flow once GPS has been enabled
        if (requestCode == 50 && oPedidoManipulacaoUtilities.isGpsRequired() && !oPedidoManipulacaoUtilities.isBloqueiaUsoGPS()) {
            oPedidoManipulacaoUtilities.continuarProcessoAfterGPSEnabled();
        }
    }

    public void carregar() {
        // A new adapter is built on each call and holds the list object current at that moment, so
        // every later reassignment of list needs another carregar call to appear.
        ArrayAdapter<Produto> arrayAdapter = new ArrayAdapter<Produto>(getContext(),
                android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                try {
                    // Any failure in this order lookup is only logged, leaving the row in its
                    // default color.
                    if (App.getPedido() != null && App.getPedido().isProdutoExistente(list.get(position).getCodigo()))
                        textView.setTextColor(getActivity().getResources().getColor(R.color.dark_green));
                    else
                        textView.setTextColor(getActivity().getResources().getColor(R.color.preto));

                } catch (Exception exception) {
                    Log.e("FragPedMixIdeal", "Erro ao recarregar os produtos. Mantendo a última busca.");
                }

                // One suggestion lookup runs for each row rendered, keyed by activity branch code,
                // region, client code and product code as strings. Blue is set after green, so a
                // suggestion wins over "already in the order".
                MixIdealSugestao oMixIdealSugestao = new MixIdealSugestao();
                selratia.android.Entity.MixIdealSugestao o = null;
                if (App.getPedido() != null && App.getPedido().getCliente() != null)
                    o = oMixIdealSugestao.buscar(String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()),
                            String.valueOf(App.getPedido().getNumRegiao()), String.valueOf(App.getPedido().getCliente().getCodigo()),
                            String.valueOf(list.get(position).getCodigo()));

                if (o != null)
                    textView.setTextColor(getActivity().getResources().getColor(R.color.blue));
                return textView;
            }
        };

        listView.setAdapter(arrayAdapter);
        if (TamanhoListaMix <= 0)
            arrayAdapter.notifyDataSetChanged();

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                showFilterPopup(view, list.get(position));
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pedidos oPedidos = new Pedidos();
                Produto produto = list.get(position);
                // When the product is already in the order, the order's own entry replaces the
                // list item, so the dialog works on what was already added.
                if (App.getPedido().getListProdutoBase().indexOf(new ProdutoBase(produto)) >= 0)
                    produto = oPedidos.obterProdutoPedido(App.getPedido(), new ProdutoBase(produto), false);
                oPedidos.Dispose();

                oPedidoProdutosUtilities.abrirDialogAdicionarProduto(produto.getCodigo(), produto.getCodigoBarras(),
                        produto.getSequencia(), false, false, new OnDimissDialog() {
                            @Override
                            public void OnDimissDialog() {
                                // Closing the dialog refetches, which also empties both search
                                // fields.
                                buscarProdutos();
                            }
                        }, null, null);
            }
        });
    }

    private void showFilterPopup(View view, Produto produto) {

        //Creating the instance of PopupMenu
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(ctw, view);

        //Inflating the Popup using xml file
        popupMenu.getMenuInflater().inflate(R.menu.menu_mix_ideal_item, popupMenu.getMenu());

        //registering popup with OnMenuItemClickListener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_adicionar) {
                    MixIdealSugestao oMixIdealSugestao = new MixIdealSugestao();
                    selratia.android.Entity.MixIdealSugestao oMixIdealSugestaoEntity = new
                            selratia.android.Entity.MixIdealSugestao();
                    // The record links the client, the product's mix-ideal code and the product
                    // code; the refetch below redraws the rows so the new suggestion shows in
                    // blue.
                    oMixIdealSugestaoEntity.setCodcli(App.getCliente().getCodigo());
                    oMixIdealSugestaoEntity.setCodmixideal(produto.getCodMixIdeal());
                    oMixIdealSugestaoEntity.setCodprod(produto.getCodigo());
                    oMixIdealSugestao.inserir(oMixIdealSugestaoEntity);
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Produto inserido", Snackbar.LENGTH_LONG)
                            .setAction("Ok", null).setActionTextColor(Color.RED).show();
                    buscarProdutos();
                    return true;
                }
                // Any other menu item is left unhandled.
                return false;
            }
        });
        //Popup Menu
        popupMenu.show();
    }

    public class CarregarDadosMixIdeal extends AsyncTask<Void, Void, Void> {

        /**
         * First filled on the UI thread in onPreExecute, then replaced by the doInBackground
         * result, which is what onPostExecute reads.
         */
        HashMap<DepartamentoProduto, List<CategoriaProduto>> expandableListDetail;

        // Before running code in separate thread
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            App.ProgressDialogShow(getActivity(), "Aguarde...\nCarregando filtros... ");
            expandableListDetail = getData();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            App.ProgressDialogDismiss(getActivity());

            // A null or empty map shows an alert instead of the dialog.
            if (expandableListDetail != null && !expandableListDetail.isEmpty()) {
                dialogFiltroMixIdeal = new DialogFiltroMixIdeal();
                dialogFiltroMixIdeal.setData(expandableListDetail);
                dialogFiltroMixIdeal.setOnDismiss(new DialogFiltroMixIdeal.OnDimissDialogMixIdeal() {
                    @Override
                    public void OnCalledDimissDialogMixIdeal() {
                        // dialogFiltroMixIdeal stays set after dismissal, so buscarProdutos reads
                        // the group and child positions chosen in it.
                        buscarProdutos();
                    }
                });
                dialogFiltroMixIdeal.show(getFragmentManager(), "DialogItensCampanha");
            } else {
                App.showSimpleAlert(getActivity(), "Atenção", "Sem filtros do Mix Ideal para carregar.");
            }
        }

        // Run code in separate thread
        @Override
        protected Void doInBackground(Void... voids) {
            expandableListDetail = getData();
            return null;
        }

        public HashMap<DepartamentoProduto, List<CategoriaProduto>> getData() {

            HashMap<DepartamentoProduto, List<CategoriaProduto>> prodPorDepartamento = new HashMap<DepartamentoProduto, List<CategoriaProduto>>();

            // BUSCAR DEPARTAMENTOS
            DepartamentosProduto dpProduto = new DepartamentosProduto();
            // Each department is queried for categories of the order's region and activity branch.
            List<DepartamentoProduto> listaDepartamentos = dpProduto.ListarDepartamentos(false, App.getPedido());

            // ITERAR DEPARTAMENTOS, PARA OBTER AS CATEGORIAS
            for (DepartamentoProduto oDpTOProduto : listaDepartamentos) {

                CategoriasProdutos cpProduto = new CategoriasProdutos();
                List<CategoriaProduto> listaCategorias = cpProduto.ListarPorDepartamento(String.valueOf(oDpTOProduto.getCodigo()),
                        String.valueOf(App.getPedido().getNumRegiao()), String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()), false);
                // Departments without categories are left out, so the dialog lists only
                // departments with at least one category; with none, the map stays empty.
                if (!listaCategorias.isEmpty())
                    prodPorDepartamento.put(oDpTOProduto, listaCategorias);
            }

            // Ascending order by DepartamentoProduto.compareTo.
            prodPorDepartamento = sortByComparator(prodPorDepartamento, true);

            return prodPorDepartamento;
        }
    }

    /**
     * Copies the entries into a list, sorts them by key with DepartamentoProduto.compareTo,
     * ascending when order is true and descending otherwise, then puts them into a LinkedHashMap
     * so iteration follows the sorted order. The declared type is HashMap, but the returned
     * instance keeps that order.
     */
    public static HashMap<DepartamentoProduto, List<CategoriaProduto>> sortByComparator(HashMap<DepartamentoProduto, List<CategoriaProduto>> unsortMap, final boolean order) {
        List<Map.Entry<DepartamentoProduto, List<CategoriaProduto>>> list = new LinkedList<Map.Entry<DepartamentoProduto, List<CategoriaProduto>>>(unsortMap.entrySet());

        // Sorting the list based on keys
        Collections.sort(list, new Comparator<Map.Entry<DepartamentoProduto, List<CategoriaProduto>>>() {
            public int compare(Map.Entry<DepartamentoProduto, List<CategoriaProduto>> o1,
                               Map.Entry<DepartamentoProduto, List<CategoriaProduto>> o2) {
                if (order) {
                    return o1.getKey().compareTo(o2.getKey());
                } else {
                    return o2.getKey().compareTo(o1.getKey());

                }
            }
        });

        // Maintaining insertion order with the help of LinkedHashMap
        HashMap<DepartamentoProduto, List<CategoriaProduto>> sortedMap = new LinkedHashMap<DepartamentoProduto, List<CategoriaProduto>>();
        for (Map.Entry<DepartamentoProduto, List<CategoriaProduto>> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    @Override
    public void reload() {
        buscarProdutos();
    }

    @Override
    public void callbackDialogLegenda() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same path as the floating filter button.
        if (id == R.id.action_filtrar) {
            new CarregarDadosMixIdeal().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both search fields are cleared first, so the fetched list is shown whole. With a filter
     * dialog set, the selected group position picks the department and the selected child position
     * picks the category inside it; without one, every mix-ideal product for the region and
     * activity branch is fetched.
     */
    public void buscarProdutos() {
        Log.v(TAG, "buscarProdutos()");
        txtProdutoCodigo.setText("");
        txtNomeProduto.setText("");

        Produtos oProduto = new Produtos();
        try {
            if (dialogFiltroMixIdeal != null) {
                DepartamentoProduto departamento = dialogFiltroMixIdeal.expandableListTitle
                        .get(dialogFiltroMixIdeal.groupPositionSelect);
                // A missing department or category leaves list and listOrig unchanged.
                if (departamento != null) {
                    CategoriaProduto categoria = dialogFiltroMixIdeal.expandableListDetail
                            .get(departamento).get(dialogFiltroMixIdeal.childPositionSelect);
                    if (categoria != null) {
                        listOrig = oProduto.ListarProdMixIdeal(String.valueOf(departamento.getCodigo()), String.valueOf(App.getPedido().getNumRegiao()),
                                String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()), String.valueOf(categoria.getCodigo()),
                                categoria.getCodSec());
                        list = new ArrayList<>(listOrig);
                        // Updated only when a fetch succeeds.
                        TamanhoListaMix = listOrig.size();
                    }
                }
            } else {
                listOrig = oProduto.ListarProdMixIdealSemFiltro(String.valueOf(App.getPedido().getNumRegiao()),
                        String.valueOf(App.getPedido().getCliente().getRamoAtividade().getCodigo()));
                list = new ArrayList<>(listOrig);
                TamanhoListaMix = listOrig.size();
            }
        } catch (Exception e) {
            // On any exception the previous list and listOrig are kept, so the screen shows the
            // last good result.
            Log.e("FragPedMixIdeal", "Erro ao recarregar os produtos. Mantendo a última busca.");
        }

        // list is null only when no fetch has succeeded yet; an empty list gives the adapter
        // non-null data.
        if (list == null)
            list = new ArrayList<>();
        carregar();
    }

    @Override
    public String getTabName() {
        // Title shown on this order tab.
        return "MIX Ideal";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
