/*
 * Filters and lists client, supplier and product positivação records. A non-cancelable filter
 * dialog collects a mode ("P" for positivado, "N" otherwise), a date range and several code
 * selections, then AsyncTaskLoadPositivacao loads the records and OnResultListPostivacaoCliProd
 * shows them in the RecyclerView. Each selection field opens ActSearchClientesFornecedorProdutos
 * for a result under its own request code (100, 200, 201, 300, 301). onActivityResult shows the
 * picked names as a tag, and setUpCodigos turns them into comma-separated code strings. Those
 * strings, the dates and the cached tag texts are activity fields, so they outlive each dialog,
 * which showPesquisa rebuilds from scratch and refills through definirValoresFiltros.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.ResultCodigoNome;
import selratia.android.R;
import selratia.android.adapters.AdapterClienteFornecedorProduto;
import selratia.android.adapters.AdapterClienteFornecedorProdutoSecao;
import selratia.android.adapters.AdapterPositivacao;
import selratia.android.asynctask.AsyncTaskLoadPositivacao;
import selratia.android.asynctask.AsyncTaskNovoPedido;
import selratia.android.interfaces.OnListPositivacaoCliProd;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.MasterActivity;

public class ActPositivacaoClientesProdutos extends MasterActivity implements OnListPositivacaoCliProd, AdapterClienteFornecedorProduto.OnItemClickListener, AdapterClienteFornecedorProdutoSecao.OnItemClickListener, View.OnClickListener {

    /**
     * Filter dialog currently on screen; showPesquisa replaces it with a new instance on every
     * call, and Confirmar and Cancelar dismiss it.
     */
    public AlertDialog ab;

    /**
     * Mode sent to the query: "P" when the positivado radio is chosen, "N" otherwise; setupViews
     * keeps it in step with the radio.
     */
    public String filtroTipoPos = "P";
    /**
     * Comma-separated code lists built by setUpCodigos, e.g. "12,7,30". The mode decides which
     * list a dialog field feeds: in "P" the first field fills codigosCliente, the second
     * codigosFornecedor and the third codigosProdutos; in "N" the first fills codigosFornecedor
     * and the second codigosProdutos.
     */
    public String codigosFornecedor = "";
    public String codigosProdutos = "";
    public String codigosCliente = "";
    /**
     * Codes from the main-supplier field (request 201) and the product-line field (request 301),
     * built the same way but independent of the mode.
     */
    public String codigoFornecedorPrincipal = "";
    public String codigoLinhaProduto = "";
    /**
     * Chosen period; stays null until the date pickers set it, and Confirmar refuses to search
     * while either one is null.
     */
    public LocalDate dataInicial = null;
    public LocalDate dataFinal = null;
    /**
     * Copy of the route-only checkbox state, kept outside the dialog so a rebuilt dialog can be
     * restored to it.
     */
    public boolean ckbApenasClientesRotaB;

    /**
     * Tag texts last shown in each search field, cached so definirValoresFiltros can put them back
     * into freshly inflated views.
     */
    public String autoCompleteS;
    public String autoComplete1S;
    public String autoComplete2S;
    public String autoCompleteSFornecedorPrincipal;
    public String autocompleteSlinhaProd;
    /**
     * Last mode clicked by the user; showPesquisa uses it to reopen the dialog in the same mode.
     */
    public boolean ckbPositivado = true;

    //componentes view
    public RecyclerView recyclerView;
    /**
     * The views from here on belong to the filter dialog and are rebound to a newly inflated
     * layout on every showPesquisa call, so they are null until its first call.
     */
    public RadioGroup radioGroupTipoPos;
    public RadioButton radioPositivado;
    public RadioButton radioNaoPositivado;
    public TextView textClienteFornecedor;
    public TextView txtNomeFiltro;
    public TagsEditText autoComplete;
    public TextView textFornecedorProduto;
    public TagsEditText autoComplete1;
    public TextView textFiltro2;
    public TextView txtNomeFornecedor;
    public TextView txtNomeLinhaProd;
    public TagsEditText autoComplete2;
    public TagsEditText autoCompleteFornecedorPrincipal;
    public TagsEditText autoCompleteLinhaProduto;
    public ImageButton btnAlterarData;
    public TextView lblDataInicial;
    public TextView lblDataFinal;
    public CheckBox ckbApenasClientesRota;

    public Button btnCancelar;
    public Button btnLimparFiltros;
    public Button btnConfirmar;
    /**
     * Filter object handed to the loader; a new one is created for each dialog and is filled only
     * on Confirmar.
     */
    public ClientesProdutosFornecedor clientesProdutosFornecedor;
    /**
     * Both are set to today's date in onCreate and are used only to preset the date pickers.
     */
    public LocalDate vDataIni;
    public LocalDate vDataFim;
    public TextView textViewNenhumRegistroEcontrado;

    public LinearLayout layoutDate;
    public TextView periodoPesquisado;
    public ImageView logoToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        filtroTipoPos = "P";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_positivacao_clientes_produtos);

        Toolbar toolbar = findViewById(R.id.toolbarListView);
        periodoPesquisado = toolbar.findViewById(R.id.txtPeridoPesquisado);
        logoToolbar = toolbar.findViewById(R.id.logoToolbar);
        layoutDate = toolbar.findViewById(R.id.else_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        vDataIni = new LocalDate(LocalDate.now().toDate().getTime());
        vDataFim = new LocalDate((LocalDate.now()).toDate().getTime());

        this.recyclerView = findViewById(R.id.recycler_view_produtos);
        this.textViewNenhumRegistroEcontrado = findViewById(R.id.txtRegistroNaoEncontrado);

        // showPesquisa has to run first: limparFiltros writes to dialog views such as autoComplete
        // and lblDataInicial, which are null until showPesquisa binds them.
        showPesquisa();
        limparFiltros();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.consultar_positivacao_cliente_produto_filtro, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the filter item is handled; it reopens the dialog with the stored selections.
        switch (item.getItemId()) {
            case R.id.item_filtros:
                showPesquisa();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Clears the first search field together with the code string it feeds in the current mode:
     * suppliers in "N", clients in "P".
     */
    public final void limparAutoComplete1() {
        if (radioNaoPositivado.isChecked()) {
            codigosFornecedor = "";
        } else {
            codigosCliente = "";
        }
        this.autoCompleteS = "";
        autoComplete.setText("");
    }

    /**
     * Clears the second search field and its code string: suppliers in "P", products in "N".
     */
    public final void limparAutoComplete2() {
        if (radioPositivado.isChecked()) {
            codigosFornecedor = "";
        } else {
            codigosProdutos = "";
        }
        this.autoComplete1S = "";
        autoComplete1.setText("");
    }

    /**
     * Clears the third (products) field, and also empties the cached tag texts of the
     * main-supplier and product-line fields.
     */
    public final void limparAutoComplete3() {
        codigosProdutos = "";
        this.autoComplete2S = "";
        this.autoCompleteSFornecedorPrincipal = "";
        this.autocompleteSlinhaProd = "";
        autoComplete2.setText("");
    }

    /**
     * Each request code maps to one search field. A null Intent is handled as clearing that field
     * and its codes; otherwise the returned "resultlist" is shown as a single tag and passed to
     * setUpCodigos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //PESQUISA CLIENTE/FORNECEDOR
        if (requestCode == 100) {
            if (data != null) {
                List<ResultCodigoNome> listRetorno = data.getParcelableArrayListExtra("resultlist");

                // An empty list leaves the tag text as it was, but setUpCodigos below still resets
                // the matching code string to empty.
                if (listRetorno.size() > 0) {
                    if (listRetorno.size() == 1) {
                        autoComplete.setTags(listRetorno.get(0).getmNome());
                    } else {
                        // More than one pick is summarised as a count, e.g. three picks in "P"
                        // mode show "3 - Clientes Selecionados".
                        String valor = radioPositivado.isChecked() ? listRetorno.size() + " - Clientes Selecionados" : listRetorno.size() + " - Fornecedores Selecionados";
                        autoComplete.setTags(valor);
                    }
                    // Cached so the text survives the dialog being rebuilt.
                    this.autoCompleteS = autoComplete.getText().toString();
                }
                setUpCodigos(listRetorno, requestCode);
            } else {
                this.limparAutoComplete1();
            }
        }
        //PESQUISA PRODUTO/FORNECEDOR
        if (requestCode == 200) {
            if (data != null) {
                List<ResultCodigoNome> listRetorno = data.getParcelableArrayListExtra("resultlist");

                if (listRetorno.size() > 0) {
                    if (listRetorno.size() == 1) {
                        autoComplete1.setTags(listRetorno.get(0).getmNome());
                    } else {
                        String valor = radioNaoPositivado.isChecked() ? listRetorno.size() + " - Produtos Selecionados" : listRetorno.size() + " - Fornecedores Selecionados";
                        autoComplete1.setTags(valor);
                    }
                    this.autoComplete1S = autoComplete1.getText().toString();
                }
                setUpCodigos(listRetorno, requestCode);
            } else {
                this.limparAutoComplete2();
            }
        }//pesquisa fornecedor principal
        // Main-supplier search; setUpCodigos writes these codes to codigoFornecedorPrincipal in
        // either mode.
        if (requestCode == 201) {
            if (data != null) {
                List<ResultCodigoNome> listRetorno = data.getParcelableArrayListExtra("resultlist");

                if (listRetorno.size() > 0) {
                    if (listRetorno.size() == 1) {
                        autoCompleteFornecedorPrincipal.setTags(listRetorno.get(0).getmNome());
                    } else {
                        String valor = radioNaoPositivado.isChecked() ?
                                listRetorno.size() + " - Produtos Selecionados" :
                                listRetorno.size() + " - Fornecedores Selecionados";

                        autoCompleteFornecedorPrincipal.setTags(valor);
                    }
                    this.autoCompleteSFornecedorPrincipal = autoCompleteFornecedorPrincipal.getText().toString();
                }
                setUpCodigos(listRetorno, requestCode);
            } else {
                codigoFornecedorPrincipal = "";
                this.autoCompleteSFornecedorPrincipal = "";
                autoCompleteFornecedorPrincipal.setText("");
            }
        }
        //PESQUISA PRODUTO
        if (requestCode == 300) {
            if (data != null) {
                List<ResultCodigoNome> listRetorno = data.getParcelableArrayListExtra("resultlist");

                if (listRetorno.size() > 0) {
                    if (listRetorno.size() == 1) {
                        autoComplete2.setTags(listRetorno.get(0).getmNome());
                    } else {
                        String valor = listRetorno.size() + " - Produtos Selecionados";

                        autoComplete2.setTags(valor);
                    }
                    this.autoComplete2S = autoComplete2.getText().toString();
                }
                setUpCodigos(listRetorno, requestCode);
            } else {
                this.limparAutoComplete3();
            }

        }//PESQUISA LINHA  PRODUTOS
        // Product-line search; the codes go to codigoLinhaProduto in either mode.
        if (requestCode == 301) {
            if (data != null) {
                List<ResultCodigoNome> listRetorno = data.getParcelableArrayListExtra("resultlist");

                if (listRetorno.size() > 0) {
                    if (listRetorno.size() == 1) {
                        autoCompleteLinhaProduto.setTags(listRetorno.get(0).getmNome());
                    } else {
                        String valor = listRetorno.size() + " - Linha de Produtos Selecionados";

                        autoCompleteLinhaProduto.setTags(valor);
                    }
                    this.autocompleteSlinhaProd = autoCompleteLinhaProduto.getText().toString();
                }
                setUpCodigos(listRetorno, requestCode);
            } else {
                codigoLinhaProduto = "";
                this.autocompleteSlinhaProd = "";
                autoCompleteLinhaProduto.setText("");
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the loader on the thread pool instead of the default serial executor. The activity,
     * which implements OnListPositivacaoCliProd, is passed as both the first and the last
     * argument.
     */
    public void FiltrarDados(ClientesProdutosFornecedor clientesProdutosFornecedor) {
        new AsyncTaskLoadPositivacao(this, clientesProdutosFornecedor, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reconfigures the dialog when the checked radio changes. Every switch also wipes the client,
     * supplier and product codes and the cached texts, so selections made under the previous mode
     * are not carried into the new one.
     */
    public final void ListenerRadio() {

        radioGroupTipoPos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = radioGroupTipoPos.findViewById(checkedId);
                // Picks the mode by position: child 0 is handled as positivado and child 1 as não
                // positivado. Another child placed before the radios would shift these indexes.
                int idx = radioGroupTipoPos.indexOfChild(radioButton);
                switch (idx) {
                    case 0:
                        setupViews(true, true);
                        break;
                    case 1:
                        setupViews(false, true);
                        break;
                }
            }
        });
    }

    //Metodo para remapear os dados do filtro
    public void setupViews(boolean ckbPositivado, boolean limparCodigos) {
        // Relabels the fields for the mode, shows or hides the third one, and always empties the
        // three main field texts. With limparCodigos false the code strings and caches are kept,
        // which lets showPesquisa restore them afterwards. The parameter hides the ckbPositivado
        // field, and the field itself is not updated here.
        if (ckbPositivado) {
            radioPositivado.setChecked(true);
            filtroTipoPos = "P";
            textClienteFornecedor.setText("Cliente");
            textFornecedorProduto.setText("Fornecedor");
            autoComplete.setText("");
            autoComplete1.setText("");
            textFiltro2.setVisibility(View.VISIBLE);
            autoComplete2.setVisibility(View.VISIBLE);
            autoComplete2.setText("");
        } else {
            radioNaoPositivado.setChecked(true);
            filtroTipoPos = "N";
            textClienteFornecedor.setText("Fornecedor");
            textFornecedorProduto.setText("Produtos");
            autoComplete.setText("");
            autoComplete1.setText("");
            autoComplete2.setText("");
            textFiltro2.setVisibility(View.GONE);
            autoComplete2.setVisibility(View.GONE);
        }

        if (limparCodigos) {
            autoCompleteS = "";
            autoComplete1S = "";
            autoComplete2S = "";
            codigosProdutos = "";
            codigosCliente = "";
            codigosFornecedor = "";
            autoCompleteSFornecedorPrincipal = "";
            autocompleteSlinhaProd = "";
        }
    }

    /**
     * Renders the loader's result. A null or empty list hides the RecyclerView and shows the
     * no-record text. Otherwise the adapter and layout manager are chosen from the mode as it
     * stands when the result arrives.
     */
    @Override
    public void OnResultListPostivacaoCliProd(List<ClientesProdutosFornecedor> listPositivacao) {

        if (listPositivacao != null && listPositivacao.size() > 0) {
            textViewNenhumRegistroEcontrado.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Detaches the previous adapter before the layout manager is replaced.
            recyclerView.setAdapter(null);

            // Positivado results use a sticky-header layout.
            if (radioPositivado.isChecked()) {
                AdapterPositivacao adapterPositivacao = new AdapterPositivacao();
                adapterPositivacao.setItens(listPositivacao);
                recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
                recyclerView.setAdapter(adapterPositivacao);

            } else {
                AdapterClienteFornecedorProduto adapterClienteFornecedorProduto;

                boolean agruparProduto = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "AGRUPAR_RELPOSITIVCLIENTE_FORNEC", false);

                // Sectioned, sticky-header view only when the AGRUPAR_RELPOSITIVCLIENTE_FORNEC
                // setting is on, at least one supplier code is selected, and the submitted filter
                // reports isPositivado(); every other case falls back to the flat list below.
                // codigosFornecedor is read from the live field here, not from the submitted
                // filter.
                if (agruparProduto && codigosFornecedor != null && !codigosFornecedor.isEmpty() && this.clientesProdutosFornecedor.isPositivado()) {

                    //Secao
                    AdapterClienteFornecedorProdutoSecao adapterClienteFornecedorProdutoSecao = new AdapterClienteFornecedorProdutoSecao(this);
                    adapterClienteFornecedorProdutoSecao.setItens(listPositivacao);
                    recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
                    recyclerView.setAdapter(adapterClienteFornecedorProdutoSecao);

                } else {
                    //COMUM
                    adapterClienteFornecedorProduto =
                            new AdapterClienteFornecedorProduto(this, listPositivacao, this, false, null);

                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(adapterClienteFornecedorProduto);
                }
            }
        } else {
            // INVISIBLE keeps the list's space in the layout while the message is shown.
            recyclerView.setVisibility(View.INVISIBLE);
            textViewNenhumRegistroEcontrado.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(SparseArray<ClientesProdutosFornecedor> list) {

    }

    /**
     * Long presses from the flat adapter and from the sectioned adapter both lead to the same
     * new-order prompt.
     */
    @Override
    public void onIntemLongClick(final List<ClientesProdutosFornecedor> item) {

        longClick(item);
    }

    /**
     * Uses only the code of the first element, so the list must not be empty. Sim starts
     * AsyncTaskNovoPedido on the thread pool with that code, and Não just closes the prompt.
     */
    public final void longClick(List<ClientesProdutosFornecedor> item) {
        // Held in a final local so the dialog's anonymous listener can capture it.
        final int codigoNovoPedido = item.get(0).getCodigo();
        new AlertDialog.Builder(ActPositivacaoClientesProdutos.this)
                .setTitle("Aviso")
                .setMessage("Deseja iniciar um novo Pedido?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AsyncTaskNovoPedido asyncTaskNovoPedido = new AsyncTaskNovoPedido(true, ActPositivacaoClientesProdutos.this, codigoNovoPedido);
                        asyncTaskNovoPedido.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    @Override
    public void onIntemSecaoLongClick(final List<ClientesProdutosFornecedor> item) {

        longClick(item);
    }

    /**
     * Rebuilds one code string from a search result in three steps: reset the target, append each
     * code followed by a comma, then drop the trailing comma. Request 100 feeds clients in "P" and
     * suppliers in "N"; 200 feeds suppliers in "P" and products in "N"; 300 feeds products only in
     * "P"; 201 and 301 feed the main supplier and the product line in both modes. Example: request
     * 100 in "P" with codes 12, 7 and 30 builds "12,7,30," and ends as "12,7,30".
     */
    public void setUpCodigos(List<ResultCodigoNome> listRetorno, int requestCode) {

        // Resetting first means a new search replaces the previous selection instead of adding to
        // it, and an empty result leaves the string empty.
        if (requestCode == 100 && radioPositivado.isChecked()) {
            codigosCliente = "";
        }
        if (requestCode == 200 && radioPositivado.isChecked()) {
            codigosFornecedor = "";
        }
        if (requestCode == 100 && !radioPositivado.isChecked()) {
            codigosFornecedor = "";
        }
        if (requestCode == 200 && !radioPositivado.isChecked() ||
                requestCode == 300 && radioPositivado.isChecked()) {
            codigosProdutos = "";
        }
        if (requestCode == 201) {
            codigoFornecedorPrincipal = "";
        }
        if (requestCode == 301) {
            codigoLinhaProduto = "";
        }
        for (ResultCodigoNome codigoNome : listRetorno) {
            if (requestCode == 100 && radioPositivado.isChecked()) {
                codigosCliente = codigosCliente + codigoNome.getmCodigo() + ",";
            }
            if (requestCode == 200 && radioPositivado.isChecked()) {
                codigosFornecedor = codigosFornecedor + codigoNome.getmCodigo() + ",";
            }
            if (requestCode == 201 && radioPositivado.isChecked()) {
                codigoFornecedorPrincipal = codigoFornecedorPrincipal + codigoNome.getmCodigo() + ",";
            }
            if (requestCode == 100 && !radioPositivado.isChecked()) {
                codigosFornecedor = codigosFornecedor + codigoNome.getmCodigo() + ",";
            }
            if (requestCode == 200 && !radioPositivado.isChecked() || requestCode == 300 && radioPositivado.isChecked()) {
                codigosProdutos = codigosProdutos + codigoNome.getmCodigo() + ",";
            }
            if (requestCode == 201 && !radioPositivado.isChecked()) {
                codigoFornecedorPrincipal = codigoFornecedorPrincipal + codigoNome.getmCodigo() + ",";
            }
            if (requestCode == 301) {
                codigoLinhaProduto = codigoLinhaProduto + codigoNome.getmCodigo() + ",";
            }
        }

        // The length check keeps an empty string from reaching substring(0, -1), which would
        // throw.
        if (requestCode == 100 && radioPositivado.isChecked()) {
            codigosCliente = codigosCliente.length() > 0 ? codigosCliente.substring(0, codigosCliente.length() - 1) : "";
        }
        if (requestCode == 200 && radioPositivado.isChecked() || requestCode == 100 && !radioPositivado.isChecked()) {
            codigosFornecedor = codigosFornecedor.length() > 0 ? codigosFornecedor.substring(0, codigosFornecedor.length() - 1) : "";
        }
        if (requestCode == 200 && !radioPositivado.isChecked() || requestCode == 300 && radioPositivado.isChecked()) {
            codigosProdutos = codigosProdutos.length() > 0 ? codigosProdutos.substring(0, codigosProdutos.length() - 1) : "";
        }
        if (requestCode == 201 && radioPositivado.isChecked()) {
            codigoFornecedorPrincipal = codigoFornecedorPrincipal.length() > 0 ? codigoFornecedorPrincipal.substring(0, codigoFornecedorPrincipal.length() - 1) : "";
        }
        if (requestCode == 201 && !radioPositivado.isChecked()) {
            codigoFornecedorPrincipal = codigoFornecedorPrincipal.length() > 0 ? codigoFornecedorPrincipal.substring(0, codigoFornecedorPrincipal.length() - 1) : "";

        }
        if (requestCode == 301) {
            codigoLinhaProduto = codigoLinhaProduto.length() > 0 ? codigoLinhaProduto.substring(0, codigoLinhaProduto.length() - 1) : "";
        }
    }

    /**
     * Resets the main selection state: client, supplier and product codes, both dates, the three
     * field texts, their caches and the route-only checkbox. With both dates null again, Confirmar
     * asks for a period before the next search.
     */
    public final void limparFiltros() {
        codigosFornecedor = "";
        codigosProdutos = "";
        codigosCliente = "";
        dataInicial = null;
        dataFinal = null;
        autoComplete.setText("");
        autoComplete1.setText("");
        autoComplete2.setText("");
        ckbApenasClientesRota.setChecked(false);
        lblDataInicial.setText("");
        lblDataFinal.setText("");
        ckbApenasClientesRotaB = false;
        autoCompleteS = "";
        autoComplete1S = "";
        autoComplete2S = "";
    }

    /**
     * Runs after a search is sent. For each of the three fields whose text is empty, it drops the
     * code string that field feeds in the current mode, along with its cached text. The filter
     * already handed to the loader is unaffected; only the next dialog and the next search see the
     * change.
     */
    public final void verificaDadosOncomplete() {
        if (autoComplete.getText() == null || autoComplete.getText().toString().isEmpty()) {
            if (radioNaoPositivado.isChecked()) {
                codigosFornecedor = "";
            } else {
                codigosCliente = "";
            }
            autoCompleteS = "";
        }
        if (autoComplete1.getText() == null || autoComplete1.getText().toString().isEmpty()) {
            if (radioPositivado.isChecked()) {
                codigosFornecedor = "";
            } else {
                codigosProdutos = "";
            }
            autoComplete1S = "";
        }
        if (autoComplete2.getText() == null || autoComplete2.getText().toString().isEmpty()) {
            if (radioPositivado.isChecked()) {
                codigosProdutos = "";
            }
            autoComplete2S = "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ckbApenasClientesRota:
                // Stored outside the view so a rebuilt dialog can restore it.
                ckbApenasClientesRotaB = ckbApenasClientesRota.isChecked();
                break;
            case R.id.btnConfirmar:
                // Both dates are required; without them only a toast is shown and the dialog stays
                // open.
                if (dataInicial != null && dataFinal != null) {
                    DateFormat textFormat = new SimpleDateFormat("dd/MM/yyyy");

                    layoutDate.setVisibility(View.VISIBLE);
                    // Shows the searched period in the toolbar as two day/month/year dates joined
                    // by " Até ", in place of the logo.
                    periodoPesquisado.setText(textFormat.format(dataInicial.toDate()) + " Até " + textFormat.format(dataFinal.toDate()));
                    logoToolbar.setVisibility(View.GONE);

                    // Copies the current selections into the filter object; Joda's
                    // LocalDate.toString() gives ISO yyyy-MM-dd text for the two dates.
                    clientesProdutosFornecedor.setTipoFiltro(filtroTipoPos);
                    clientesProdutosFornecedor.setFiltroCodigoFornecedores(new String(codigosFornecedor));
                    clientesProdutosFornecedor.setFiltroCodigoProdutos(new String(codigosProdutos));
                    clientesProdutosFornecedor.setFiltroCodigoClientes(new String(codigosCliente));
                    clientesProdutosFornecedor.setCodigoFornecedorPrincipal(codigoFornecedorPrincipal);
                    clientesProdutosFornecedor.setCodigoLinhaProduto(codigoLinhaProduto);
                    clientesProdutosFornecedor.setDataInicial(dataInicial.toString());
                    clientesProdutosFornecedor.setDataFinal(dataFinal.toString());
                    clientesProdutosFornecedor.setApenasClientesRota(ckbApenasClientesRota.isChecked());

                    // The search is started before the dialog is closed and the stale codes are
                    // pruned.
                    FiltrarDados(clientesProdutosFornecedor);
                    ab.dismiss();

                    verificaDadosOncomplete();
                } else {
                    Toast.makeText(this, Html.fromHtml("Favor selecione um periodo de datas"), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnCancelar:
                ab.dismiss();
                break;
            case R.id.btnLimparFiltros:
                limparFiltros();
                break;
            // Both radio clicks record whether positivado is now checked, so either button updates
            // the same flag.
            case R.id.radioPositivado:
                ckbPositivado = radioPositivado.isChecked();
                break;
            case R.id.radioNaoPositovado:
                ckbPositivado = radioPositivado.isChecked();
                break;
            // First field: sends TIPO_SQL 1 in "P" and 2 in "N", and passes the codes currently
            // selected for it as CODIGOSSEL. That code string is then emptied before launching, so
            // a search that returns no data leaves the field cleared.
            case R.id.autoCompleteCliForn:
                Intent intent;
                if (radioPositivado.isChecked())
                    intent = new Intent(this, ActSearchClientesFornecedorProdutos.class).putExtra("TIPO_SQL", 1);
                else
                    intent = new Intent(this, ActSearchClientesFornecedorProdutos.class).putExtra("TIPO_SQL", 2);

                // In "N" mode the second field's text is also cleared when this supplier search
                // opens.
                if (radioNaoPositivado.isChecked()) {
                    autoComplete1.setText("");
                    intent.putExtra("CODIGOSSEL", new String(codigosFornecedor));
                    codigosFornecedor = "";
                } else {
                    intent.putExtra("CODIGOSSEL", new String(codigosCliente));
                    codigosCliente = "";
                }
                startActivityForResult(intent, 100);
                break;
            // Second field: TIPO_SQL 2 in "P" with the supplier codes; TIPO_SQL 3 in "N" with the
            // product codes as CODIGOSSEL and the supplier codes as CODIGOS.
            case R.id.autoCompleteFornecedorProduto:
                Intent intent1;

                if (radioPositivado.isChecked())
                    intent1 = new Intent(this, ActSearchClientesFornecedorProdutos.class).putExtra("TIPO_SQL", 2);
                else
                    intent1 = new Intent(this, ActSearchClientesFornecedorProdutos.class).putExtra("TIPO_SQL", 3);

                if (radioPositivado.isChecked()) {
                    intent1.putExtra("CODIGOSSEL", codigosFornecedor);
                } else {
                    intent1.putExtra("CODIGOSSEL", codigosProdutos);
                    intent1.putExtra("CODIGOS", codigosFornecedor);
                }

                startActivityForResult(intent1, 200);

                break;
            // Third field: TIPO_SQL 3 in both branches, with the selected product codes and an
            // empty CODIGOS.
            case R.id.autoComplete2:
                Intent intent2;

                if (radioPositivado.isChecked())
                    intent2 = new Intent(this, ActSearchClientesFornecedorProdutos.class).putExtra("TIPO_SQL", 3);
                else
                    intent2 = new Intent(this, ActSearchClientesFornecedorProdutos.class).putExtra("TIPO_SQL", 3);

                intent2.putExtra("CODIGOSSEL", codigosProdutos);
                intent2.putExtra("CODIGOS", "");

                startActivityForResult(intent2, 300);
                break;
            // Main-supplier field: TIPO_SQL 4. It passes the supplier codes in "P", and the
            // product codes plus the supplier codes in "N".
            case R.id.autoCompleteFornecedorPrincipal:
                Intent intentFornecedorPrincipal;
                intentFornecedorPrincipal = new Intent(this, ActSearchClientesFornecedorProdutos.class).putExtra("TIPO_SQL", 4);
                if (radioPositivado.isChecked())
                    intentFornecedorPrincipal.putExtra("CODIGOSSEL", codigosFornecedor);
                else {
                    intentFornecedorPrincipal.putExtra("CODIGOSSEL", codigosProdutos);
                    intentFornecedorPrincipal.putExtra("CODIGOS", codigosFornecedor);
                }

                startActivityForResult(intentFornecedorPrincipal, 201);
                break;
            // Product-line field: TIPO_SQL 5, with the selected product codes.
            case R.id.autoCompleteLinhaProduto:
                Intent intentLinhaProd;
                intentLinhaProd = new Intent(this, ActSearchClientesFornecedorProdutos.class).putExtra("TIPO_SQL", 5);
                intentLinhaProd.putExtra("CODIGOSSEL", codigosProdutos);
                intentLinhaProd.putExtra("CODIGOS", "");
                startActivityForResult(intentLinhaProd, 301);
                break;
        }
    }

    /**
     * Puts the stored mode, tag texts, dates and checkbox back into the freshly inflated dialog
     * views. It runs before definirListeners, so the radio check here does not fire ListenerRadio,
     * which would otherwise reset the codes and cached texts it is restoring.
     */
    public final void definirValoresFiltros() {
        if (ckbPositivado) {
            radioGroupTipoPos.check(R.id.radioPositivado);
        } else {
            radioGroupTipoPos.check(R.id.radioNaoPositovado);
        }

        autoComplete.setText(autoCompleteS);
        autoComplete1.setText(autoComplete1S);
        autoComplete2.setText(autoComplete2S);

        // A null date leaves its label as inflated.
        if (dataInicial != null) {
            lblDataInicial.setText(App.dtFormatLongNone.format(dataInicial.toDate()));
        }
        if (dataFinal != null) {
            lblDataFinal.setText(App.dtFormatLongNone.format(dataFinal.toDate()));
        }

        ckbApenasClientesRota.setChecked(ckbApenasClientesRotaB);
    }

    /**
     * The search fields are made non-focusable and non-long-clickable so that a tap reaches
     * onClick and opens the search screen instead of letting the user type into them.
     */
    public final void definirListeners() {
        ckbApenasClientesRota.setOnClickListener(this);
        btnConfirmar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
        btnLimparFiltros.setOnClickListener(this);
        radioPositivado.setOnClickListener(this);
        radioNaoPositivado.setOnClickListener(this);
        autoComplete.setFocusable(false);
        autoComplete.setLongClickable(false);
        autoComplete.setOnClickListener(this);
        autoComplete1.setFocusable(false);
        autoComplete1.setLongClickable(false);
        autoComplete1.setOnClickListener(this);
        autoComplete2.setFocusable(false);
        autoComplete2.setLongClickable(false);
        autoComplete2.setOnClickListener(this);
        autoCompleteFornecedorPrincipal.setOnClickListener(this);
        autoCompleteFornecedorPrincipal.setFocusable(false);
        autoCompleteFornecedorPrincipal.setLongClickable(false);
        autoCompleteLinhaProduto.setOnClickListener(this);
        autoCompleteLinhaProduto.setFocusable(false);
        autoCompleteLinhaProduto.setLongClickable(false);
        // Registered last, after every programmatic radio change in showPesquisa, so those changes
        // do not clear the restored selections.
        ListenerRadio();
    }

    /**
     * Builds a new filter dialog on each call. It inflates the layout, rebinds every dialog view
     * field, restores the stored state, and wires the listeners and date pickers before showing
     * it. setCancelable(false) means only Confirmar or Cancelar closes it.
     */
    public void showPesquisa() {
        ab = new AlertDialog.Builder(this)
                .setCancelable(false).create();

        ab.setTitle("Selecione os Filtros");

        View convertView = this.getLayoutInflater().inflate(R.layout.dialog_filtro_positivacao_cliente_produto, null);

        // Reset here, then setupViews sets it again from ckbPositivado.
        filtroTipoPos = "P";

        // A fresh filter object for each dialog; it is filled only when Confirmar is pressed.
        clientesProdutosFornecedor = new ClientesProdutosFornecedor();

        //Componentes do dialogo de filtros
        radioGroupTipoPos = convertView.findViewById(R.id.radioGroupTipoPos);
        radioPositivado = convertView.findViewById(R.id.radioPositivado);
        radioNaoPositivado = convertView.findViewById(R.id.radioNaoPositovado);

        txtNomeFiltro = convertView.findViewById(R.id.txtNomeFiltro);
        btnAlterarData = convertView.findViewById(R.id.btnAlterarData);
        lblDataInicial = convertView.findViewById(R.id.lblDataInicial);
        lblDataFinal = convertView.findViewById(R.id.lblDataFinal);
        ckbApenasClientesRota = convertView.findViewById(R.id.ckbApenasClientesRota);
        textClienteFornecedor = convertView.findViewById(R.id.txtNomeFiltro);
        autoComplete = convertView.findViewById(R.id.autoCompleteCliForn);
        textFornecedorProduto = convertView.findViewById(R.id.txtNomeFiltro1);
        autoComplete1 = convertView.findViewById(R.id.autoCompleteFornecedorProduto);
        textFiltro2 = convertView.findViewById(R.id.txtNomeFiltro2);
        txtNomeFornecedor = convertView.findViewById(R.id.txtNomeFiltro3);
        txtNomeLinhaProd = convertView.findViewById(R.id.txtNomeFiltro4);

        autoComplete2 = convertView.findViewById(R.id.autoComplete2);
        autoCompleteFornecedorPrincipal = convertView.findViewById(R.id.autoCompleteFornecedorPrincipal);
        autoCompleteLinhaProduto = convertView.findViewById(R.id.autoCompleteLinhaProduto);
        btnConfirmar = convertView.findViewById(R.id.btnConfirmar);
        btnCancelar = convertView.findViewById(R.id.btnCancelar);
        btnLimparFiltros = convertView.findViewById(R.id.btnLimparFiltros);

        // false keeps the stored codes and caches so the following definirValoresFiltros call can
        // restore them.
        setupViews(ckbPositivado, false);

        definirValoresFiltros();

        definirListeners();

        final DatePickerDialog dataInicioDialog = new DatePickerDialog(this, this.getSupportFragmentManager());
        dataInicioDialog.setFocusableFieldInput(norvavan.android.Util.DatePickerDialog.FieldDatePicker.DAY, false);
        dataInicioDialog.setFocusableFieldInput(norvavan.android.Util.DatePickerDialog.FieldDatePicker.MONTH, false);
        dataInicioDialog.setFocusableFieldInput(norvavan.android.Util.DatePickerDialog.FieldDatePicker.YEAR, false);
        dataInicioDialog.setTile("Data Inicial");
        // Joda months run from 1 to 12, while the picker is given month minus one, e.g. month 3 is
        // passed as 2.
        dataInicioDialog.setDataInicial(vDataIni.getDayOfMonth(), vDataIni.getMonthOfYear() - 1, vDataIni.getYear());

        final DatePickerDialog dataTerminoDialog = new DatePickerDialog(this, this.getSupportFragmentManager());
        dataTerminoDialog.setFocusableFieldInput(norvavan.android.Util.DatePickerDialog.FieldDatePicker.DAY, false);
        dataTerminoDialog.setFocusableFieldInput(norvavan.android.Util.DatePickerDialog.FieldDatePicker.MONTH, false);
        dataTerminoDialog.setFocusableFieldInput(norvavan.android.Util.DatePickerDialog.FieldDatePicker.YEAR, false);
        dataTerminoDialog.setTile("Data Final");
        dataTerminoDialog.setDataInicial(vDataFim.getDayOfMonth(), vDataFim.getMonthOfYear() - 1, vDataFim.getYear());

        // Picking the start date stores it and opens the end-date picker straight away, so the
        // range is chosen in two steps.
        dataInicioDialog.setClick(null, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                dataInicial = dataInicioDialog.getSelectedDate();
                dataInicioDialog.dismiss();
                dataTerminoDialog.show();
            }
        });

        dataTerminoDialog.setClick(null, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Compares the stored start with the picked end; per the message below, a -1
                // result is handled as an end that comes before the start.
                int compare = DateUtils.compararDatas(dataInicial.toDate(), dataTerminoDialog.getSelectedDate().toDate(), false);

                // Rejected end: the toast explains the rule and dataFinal is cleared, so Confirmar
                // keeps refusing until a valid end is picked.
                if (compare == -1) {
                    Toast.makeText(ActPositivacaoClientesProdutos.this, Html.fromHtml("A data de fim <b>deve ser maior ou igual</b> a data de início."), Toast.LENGTH_LONG).show();
                    dataFinal = null;
                    lblDataFinal.setText(null);
                } else {
                    dataFinal = dataTerminoDialog.getSelectedDate();

                    dataTerminoDialog.dismiss();
                    // Results 0 and 1 are accepted, so both labels show the range and the method
                    // returns. Any other result falls through to a prompt that reopens the end or
                    // start picker, or can be cancelled.
                    if (compare == 1 || compare == 0) {
                        lblDataInicial.setText(App.dtFormatLongNone.format(dataInicial.toDate()));
                        lblDataFinal.setText(App.dtFormatLongNone.format(dataFinal.toDate()));
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActPositivacaoClientesProdutos.this);
                    builder.setCancelable(false);
                    builder.setMessage("Data Final deve ser maior ou igual a Data Inicial");
                    builder.setPositiveButton("Alterar Data Final", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dataTerminoDialog.show();
                        }
                    });
                    builder.setNegativeButton("Alterar Data Inicial", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dataInicioDialog.show();
                        }
                    });
                    builder.setNeutralButton("Cancelar", null);
                    builder.show();
                }
            }
        });

        // The calendar button starts the date flow with the start-date picker.
        btnAlterarData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataInicioDialog.show();
            }
        });

        // The inflated view is attached only after all of its views have been bound and wired.
        ab.setView(convertView);
        ab.show();
    }
}
