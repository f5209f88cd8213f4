/*
 * Shows the client list of a sales app and the actions a user can take on each client. A
 * background search task reads the screen into a filter, loads the clients and binds a new adapter
 * to the swipeable RecyclerView. A right swipe or a tap loads the client and representative off
 * the main thread, then opens the details screen. A long press builds a menu of justification,
 * check-in/checkout, coordinate, visit and route actions, each behind route, sequence, GPS and
 * block checks. Password and settings screens report back through onActivityResult by request
 * code, using fields such as codCli and clienteCheckin.
 */
package selratia.android.activities;

import android.Manifest.permission;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.GeoLocation.Utilities;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.FaixaSortimentoBLL;
import selratia.android.BLL.GeoLocations;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Pracas;
import selratia.android.BLL.Representantes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.FaixaSortimento;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.ItemGenerico;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Praca;
import selratia.android.Entity.User;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.Services.GeoLocationServiceProcessing;
import selratia.android.Services.GeoSmartLocation;
import selratia.android.activities.pesquisa.ActPesquisa;
import selratia.android.adapters.AdapterCliente;
import selratia.android.dialogs.DialogJornada;
import selratia.android.dialogs.DialogLegenda;
import selratia.android.dialogs.DialogLegendaSortimentos;
import selratia.android.enums.TipoPesquisaCliente;
import selratia.android.interfaces.CheckInCheckoutInterface;
import selratia.android.interfaces.IFaixasSortimento;
import selratia.android.interfaces.IPesquisaDinamica;
import selratia.android.utilities.AlertRegistrarCoordenadas;
import selratia.android.utilities.ConversorCaracteresEspeciais;
import selratia.android.utilities.EffectsManager;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.PesquisaDinamica;

/**
 * Serves as its own click, focus and long-click listener for the search widgets, the
 * dynamic-search callback target, the adapter's item listener, the check-in/checkout callback and
 * the assortment-range picker listener, so most flows come back into this class through those
 * interface methods.
 */
public class ActClientes extends MasterActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener,
        IPesquisaDinamica, AdapterCliente.OnItemClickListener, AdapterCliente.OnItemLongClickListener, CheckInCheckoutInterface, IFaixasSortimento {

    /**
     * Actions offered in a client's long-press menu. Menu positions are not fixed:
     * criarOpcoesDoCliente appends only the allowed entries, so the dialog maps a clicked index to
     * one of these values through listaOpcoes, never by ordinal.
     */
    public enum OpcoesEnum{
        NOVO_PEDIDO,
        JUSTIFICAR_VISITA,
        TRACAR_ROTA,
        NOVA_PESQUISA,
        EDITAR_CLIENTE,
        GERAR_VISITA_AVULSA,
        EFETUAR_CHECKIN_CHECKOUT,
        ATUALIZAR_COORDENADAS,
        COLETAR_ESTOQUE,
        ANOTACOES_DO_CLIENTE
    }

    /**
     * Filled by criarOpcoesDoCliente in step with the label list, so index i of the dialog labels
     * and index i here describe the same action; it is rebuilt on every long press.
     */
    public List<OpcoesEnum> listaOpcoes;
    public Toolbar toolbar;
    public TextInputLayout inputLayoutCodigo;
    public TextInputLayout inputLayoutDescricao;
    public EditText editTextCodigo;
    public AutoCompleteTextView editTextCliente;
    public ImageButton buttonPesquisar;
    public ProgressBar progressBar;
    public FastScrollRecyclerView recyclerView;
    public TextView totalClienteBloqueado;
    public TextView totalClientes;
    public AdapterCliente adapterCliente;

    /**
     * Code of the praça picked in the autocomplete, kept as text because the filter's client field
     * takes a string; the search task sends it in place of the typed text when the praça bit (64)
     * is set.
     */
    public String pracaSelecionada;
    /**
     * Range code chosen in the assortment dialog, put on the filter only when tipoPesquisaCliente
     * is FAIXA_SORTIMENTO.
     */
    public int codigoFaixaSort;
    /**
     * Passed as an extra to the registration and justification screens; the update dialogs set it
     * true just before EditarCliente and false right after, which works because the extra is
     * written into the intent during that call.
     */
    public boolean atualizacaoCadastro;

    /**
     * Permission flags cached once in onCreate from the user's access table; they gate menu items
     * and long-press options for the life of the activity.
     */
    public boolean vHabilitarAcessoCarteira;
    public boolean vHabilitarEdicaoCliente;
    public boolean vAnotacoesSobrecliente;
    public boolean vHabilitarCriacaoVisita;
    /**
     * Character positions of the '1' digits in the binary form of OPCOESPESQUISACLIENTE, not bit
     * values; loadListSearchPermissions shows how positions map to bits.
     */
    public List<Integer> vListSearchModesPermissions;
    /**
     * Search mode bitmask as built by the mode dialog: 1 wildcard, 2 company name, 4 trade name, 8
     * municipality, 16 CNPJ/CPF, 32 neighbourhood, 64 praça, 128 postal code. LoadSearchMode tests
     * the description bits in that order and the first one set decides the hint.
     */
    public int vModoPesquisa;
    /**
     * Set in the search task's onPreExecute to record whether the last search used the description
     * and/or the code; onClick and onFocusChange read them to decide which field to clear.
     */
    public boolean vPesqDescricao, vPesqCodigo;
    /**
     * Last search result; alClienteFiltrados is assigned the same list object after each search,
     * and the swipe handler reads clients from it by adapter position.
     */
    public List<Cliente> alCliente = null;
    public List<Cliente> alClienteFiltrados = new ArrayList<>();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * worker threads run on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Error text from the last extra-visit generation; the empty string means success, and the UI
     * runnable resets it to empty after showing an error so the next run starts clean.
     */
    public String vResultVisitaAvulsa = "";
    /**
     * Length of the weekly route window in days, read in onCreate and passed to
     * isClienteDentroDoRoteiro by the justification and check-in validations.
     */
    public int DIAS_ATENDI_ROTEIRO_SEMANAL = 0;
    /**
     * First fully visible row, captured before a search and restored with scrollToPosition after
     * the new adapter is set, so a refresh keeps the user's place.
     */
    public int posicao = 0;

    /**
     * Indicador de roteiro
     */
    public boolean roteiroAtual = false;
    /**
     * Current search task; pesquisar cancels it before starting a new one, because an AsyncTask
     * instance runs only once and a cancelled task never reaches onPostExecute to overwrite newer
     * results.
     */
    public AsyncTaskPesquisarCliente asyncTaskPesquisarCliente;

    public boolean possuiTremBala;
    public boolean exibirFiltroFaixaSortimento = false;
    /**
     * Client code carried across screen round trips: set before the password screens (requests 51
     * and 53) and when a justification waits for GPS (request 50), then read back in
     * onActivityResult.
     */
    public int codCli;
    public boolean clientePositivados = false;
    public boolean clienteNaoPositivados = false;

    public boolean vNecessitaPermissaoCriacaoVisita = false;

    public boolean isDisplayRamoAtividade = false;
    public boolean exibeNomeFantasia;
    public boolean isDisplayCpfCnpj = false;
    public boolean isPositivacaoCliente;
    public boolean fBloqueiaUsoGPS = false;
    public boolean fObrigatorioUsarGPS = false;
    /**
     * Evaluated once when the activity object is built; criarOpcoesDoCliente recomputes it from
     * the same two settings each time the option menu opens.
     */
    public boolean fTemOpcaoCheckInOut = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false)
            || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGA_CHECKIN_JUSTIFICATIVA", false);
    public boolean exibeInfoAdicionais;
    /**
     * Client of the last checkInCheckOut call, kept so request 54 (return from the location
     * settings) can retry the same client.
     */
    public Cliente clienteCheckin;

    /**
     * Controls the blocking progress dialog: only the first search after each onResume shows it,
     * later searches show just the inline progress bar.
     */
    public boolean mPrimeiraPesquisa = true;
    /**
     * Which subset the next search loads; menu items and the assortment callback set it before
     * calling pesquisar.
     */
    public TipoPesquisaCliente tipoPesquisaCliente = TipoPesquisaCliente.GERAL;


    /**
     * Builds the screen once: binds views, restores the search mode, caches permissions and
     * display settings and picks the starting route mode; the searches themselves are started from
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the App-level state saved in onSaveInstanceState before anything reads
        // App.getUsuario.
        App.restoreInstanceData(savedInstanceState, this);

        this.setContentView(R.layout.act_clientes);

        this.toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.DIAS_ATENDI_ROTEIRO_SEMANAL = Configuracoes.QtdDiasAtendimentoRoteiroSemanal();
        this.possuiTremBala = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "POSSUI_TREM_BALA", false);

        User usuario = App.getUsuario();
        // With no logged user an alert finishes the activity and onCreate returns before any view
        // is bound; onResume therefore checks editTextCliente for null before searching.
        if (usuario == null){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(this.getString(R.string.atencao));
            String msg = "Nenhum cliente encontrado para ser carregado. Repita a operação.";
            builder.setMessage(msg);
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.create().show();
            return;
        }
        exibeInfoAdicionais = true;
        exibeNomeFantasia = true;
        inicializarComponentes();
        buttonPesquisar.setOnClickListener(this);
        editTextCodigo.setOnFocusChangeListener(this);
        editTextCliente.setOnFocusChangeListener(this);
        // A long press on the description box opens the search-mode dialog in onLongClick(View).
        editTextCliente.setOnLongClickListener(this);

        // Carrega permissões para modo de pesquisa
        loadListSearchPermissions();
        if (!vListSearchModesPermissions.contains(5))
            inputLayoutCodigo.setVisibility(View.GONE);
        // The saved mode survives restarts in this preferences file; LoadSearchMode rewrites it
        // with 2 when the saved mode is no longer permitted.
        SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        if (prefs != null) {
           LoadSearchMode(prefs.getInt("ClientSearchMode", 2)); // valor defaul: pesquisar por razão social
        }

        // Display options come as 'S'/'N' strings; any value other than 'S' leaves the column off.
        String ramoAtividadeNaListaDeClientes = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_CLI_RAMOATIVIDADE", "N");
        isDisplayRamoAtividade = ramoAtividadeNaListaDeClientes.equals("S");

        String cpfCnpj = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "LIST_CLI_CPFCNPJ", "N");
        isDisplayCpfCnpj = cpfCnpj.equals("S");
        isPositivacaoCliente = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GERAR_DADOS_POS_CLIENTES", "N").equals("S");

        vHabilitarAcessoCarteira = usuario.CheckIfAccessIsGranted(201, 1);
        vHabilitarEdicaoCliente = usuario.CheckIfAccessIsGranted(201, 3);
        vAnotacoesSobrecliente = usuario.CheckIfAccessIsGranted(201, 9);

        vHabilitarCriacaoVisita = usuario.CheckIfAccessIsGranted(202, 6);
        vNecessitaPermissaoCriacaoVisita = usuario.CheckIfAccessIsGranted(202, 7);

        // One watcher instance is shared by both fields and was built with this activity as its
        // IPesquisaDinamica target.
        PesquisaDinamica pesquisaDinamica = new PesquisaDinamica(this);
        editTextCodigo.addTextChangedListener(pesquisaDinamica);
        editTextCliente.addTextChangedListener(pesquisaDinamica);


        // The starting mode is today's route when any client is routed today, otherwise the full
        // list; roteiroAtual then drives the first search and the toggle's menu title.
        Clientes clientes = new Clientes();
        if (clientes.verificaExistenciaClientesRoteiroAtual()) {
            this.roteiroAtual = true;
            Toast.makeText(this.getApplicationContext(), "Carregando clientes do Roteiro do Dia", Toast.LENGTH_LONG).show();
        } else {
            this.roteiroAtual = false;
            Toast.makeText(this.getApplicationContext(), "Carregando todos os clientes", Toast.LENGTH_LONG).show();
        }
        clientes.Dispose();

        // Uses the non-short-circuit & on booleans, so both settings are read; GPS counts as
        // blocked only when App blocks GPS data and check-in is not mandatory for justification.
        fBloqueiaUsoGPS = App.bloqueiaDadosGPS() & !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGA_CHECKIN_JUSTIFICATIVA", false);
        fObrigatorioUsarGPS = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "GPS_IS_REQUIRED_CONFEC_PEDIDO", false);

        exibirFiltroFaixaSortimento = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_FILTRO_FAIXASORT", false);
    }

    /**
     * Binds the views and wires the swipe gesture; it runs only after the user check in onCreate,
     * and its callbacks read adapterCliente and alClienteFiltrados, which later searches fill.
     */
    public final void inicializarComponentes() {
        this.inputLayoutCodigo = findViewById(R.id.inputLayout_Cliente_Codigo);
        this.inputLayoutCodigo.setHint("Código");
        this.totalClienteBloqueado = findViewById(R.id.total_cliente_bloqueados);
        this.totalClientes = findViewById(R.id.total_clientes);
        this.inputLayoutDescricao = findViewById(R.id.inputLayout_Cliente_Descricao);
        this.editTextCodigo = findViewById(R.id.Cliente_EditCodigo);
        this.editTextCliente = findViewById(R.id.Cliente_EditCliente);
        this.buttonPesquisar = findViewById(R.id.Cliente_Pesquisar);
        EffectsManager.addPressingEffect(this.buttonPesquisar);
        this.progressBar = findViewById(R.id.clientePB);
        this.recyclerView = findViewById(R.id.fast_scroller_recycler);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(manager);
        // Rows have a fixed size so the list can skip relayout when content changes; the adapter
        // itself is replaced on every search.
        this.recyclerView.setHasFixedSize(true);


        // Zero drag directions and only a right swipe: rows cannot be dragged, and a right swipe
        // starts a new order for the row's client.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int direction) {
                View view = viewHolder.itemView;

                Clientes clientes = new Clientes();
                // A pending route from earlier in the month blocks new orders; notifyItemChanged
                // redraws the swiped row back into place instead of leaving it off-screen.
                if (clientes.TemRotaAnteriorMesAtualPendente()) {
                    clientes.notificarRotaPendente(ActClientes.this);
                    adapterCliente.notifyItemChanged(viewHolder.getAdapterPosition());
                    return;
                }

                // The adapter position indexes alClienteFiltrados, the list the adapter was built
                // with in the last search.
                final Cliente cliente = alClienteFiltrados.get(viewHolder.getAdapterPosition());
                // Location permission is checked only when GPS tracking is 'S', GPS data is not
                // blocked and the user is not inactive; runtime permissions exist from API 23, so
                // older devices go straight to the order.
                if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S") && !App.bloqueiaDadosGPS() && App.getUsuario().getStatus() != User.StatusUsuario.Inativo) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (!App.selfPermissionGranted(ActClientes.this, permission.ACCESS_COARSE_LOCATION)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActClientes.this);
                            builder.setTitle("Atenção");
                            builder.setMessage("Foi identificado que o Pedido de Venda está sem permissão para acesso a localização. Favor verifique as configurações do GPS para o aplicativo do Pedido de Venda.");
                            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Puts the swiped row back once the user acknowledges the
                                    // missing permission.
                                    adapterCliente.notifyItemChanged(viewHolder.getAdapterPosition());
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            AbrirCliente(cliente.getCodigo(), true);
                        }
                    }
                    else {
                        AbrirCliente(cliente.getCodigo(), true);
                    }

                }
                else {
                    // In the paths that open the client the row stays swiped; it comes back when
                    // onResume reruns the search and sets a new adapter, or through
                    // notifyDataSetChanged if opening fails.
                    AbrirCliente(cliente.getCodigo(), true);
                }
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // Custom drawing happens only during swipes; a BLL object for the pending-route
                // check is created on each frame and disposed in finally.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    Clientes oClientesBll = new Clientes();
                    try {

                    // When fully swiped while a pending route blocks orders, the row is drawn gray
                    // without the hint, matching the refusal in onSwiped.
                    if (dX == itemView.getRight() && oClientesBll.TemRotaAnteriorMesAtualPendente()) {
                        itemView.getBackground().clearColorFilter();
                        itemView.invalidate();
                        c.drawColor(ContextCompat.getColor(ActClientes.this, R.color.cinzaClaro));
                    }
                    else {

                        if (dX > 0) {
                            // The hint is sized to a third of the row and drawn at the row's
                            // vertical middle, 50px from the left. Example: a row from top 200 to
                            // bottom 320 gives height 120, text size 40 and baseline y 260.
                            float height = (float) itemView.getBottom() - (float) itemView.getTop();
                            float y = (float) itemView.getTop() + (height / 2);

                            Paint p = new Paint();
                            p.setColor(ContextCompat.getColor(ActClientes.this, R.color.accent));
                            p.setTextSize(height / 3);

                            c.drawText("Iniciar Novo pedido", 50, y, p);

                            // LightingColorFilter with LTGRAY multiplies each channel of the row
                            // background by 204/255 (0.8) and adds nothing, dimming the row while
                            // the hint shows.
                            itemView.getBackground().setColorFilter(new LightingColorFilter(Color.LTGRAY, 0));
                            itemView.invalidate();
                        } else {
                            itemView.getBackground().clearColorFilter();
                            itemView.invalidate();
                            c.drawColor(ContextCompat.getColor(ActClientes.this, R.color.cinzaClaro));
                        }
                    }
                    } finally {
                        oClientesBll.Dispose();
                    }
                }

                // super draws the row translated by dX after the background work above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };

        // This touch listener intercepts nothing and only logs, so touches reach the rows and the
        // swipe helper unchanged.
        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                Log.i("ActClientes", "Not implemented");
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                Log.i("ActClientes", "Not implemented");
            }
        });


        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.cliente, menu);
        menu.findItem(R.id.mi_clientescadastrados).setEnabled(this.vHabilitarAcessoCarteira);

        if (this.roteiroAtual) {
            menu.findItem(R.id.mi_atualizarCliente).setTitle("Todos Clientes");
            menu.findItem(R.id.mi_atualizarCliente).setIcon(R.drawable.ic_menu_todosclientes);
        }
        if (this.adapterCliente != null && this.adapterCliente.getExibirMaisInformacoes()) {
            menu.findItem(R.id.mi_clientes_exibirinformacoes).setTitle("Ocultar Inf.");
        } else {
            menu.findItem(R.id.mi_clientes_exibirinformacoes).setTitle("Exibir Inf.");
        }

        // The assortment filter item is visible only when EXIBIR_FILTRO_FAIXASORT is on.
        menu.findItem(R.id.menu_item_sort_faixa).setVisible(exibirFiltroFaixaSortimento);

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_atualizarCliente:
                // Flipping the mode also resets the subset to GERAL in both branches, so a
                // positivation or range filter never carries across a route switch.
                this.roteiroAtual = !this.roteiroAtual;
                if (this.roteiroAtual) {
                    item.setTitle("Todos Clientes");
                    item.setIcon(R.drawable.ic_menu_todosclientes);
                    tipoPesquisaCliente = TipoPesquisaCliente.GERAL;

                } else {
                    item.setTitle("Roteiro Hoje");
                    item.setIcon(R.drawable.ic_menu_roteirohoje);
                    tipoPesquisaCliente = TipoPesquisaCliente.GERAL;
                }

                this.pesquisar();
                return true;
            case R.id.mi_clientescadastrados:
                this.abrirCadastroDeCliente();
                return true;
            case R.id.mi_clientesnaopositivados:
                // Positivation filters keep the current route mode and typed criteria; only the
                // subset changes before searching again.
                this.tipoPesquisaCliente = TipoPesquisaCliente.CLIENTE_NAO_POSITIVADO;
                this.pesquisar();
                return true;
            case R.id.mi_clientespositivados:
                this.tipoPesquisaCliente = TipoPesquisaCliente.CLIENTE_POSITIVADO;
                this.pesquisar();
                return true;
            case R.id.mi_clientes_todosClientes:
                this.tipoPesquisaCliente = TipoPesquisaCliente.GERAL;
                this.pesquisar();
                return true;
            case R.id.mi_clientes_legenda:
                DialogLegenda dialogLegenda = new DialogLegenda();
                Bundle args = new Bundle();
                args.putInt("TIPO_LEGENDA", 0);
                dialogLegenda.setArguments(args);
                dialogLegenda.show(getSupportFragmentManager(), "Dialog_Legenda");
                return true;
            case R.id.mi_clientes_resumo:
                this.abrirResumo();
                return true;
            case R.id.mi_clientes_exibirinformacoes:
                // The toggle is saved because each search builds a new adapter whose initial state
                // is read from 'ExibirInformacoes'.
                if (this.adapterCliente != null) {
                    this.adapterCliente.toggleExibirInformacoes();
                    this.adapterCliente.notifyDataSetChanged();
                    this.invalidateOptionsMenu();

                    SharedPreferences.Editor editor = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("ExibirInformacoes", this.adapterCliente.getExibirMaisInformacoes());
                    editor.commit();
                }
                return true;
            case R.id.mi_roteirovisitas:
                this.abrirRoteiroDeVisitas();
                return true;
            case R.id.mi_clientes_visualizar_mapa:
                // The map screen needs both the location permission and an enabled GPS; if either
                // is lacking the user only gets an alert.
                if (!App.selfPermissionGranted(this, permission.ACCESS_COARSE_LOCATION) || !App.isGPSAvailable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Atenção");
                    builder.setMessage("Foi identificado que o Pedido de Venda está sem permissão para acesso a localização ou o GPS do aparelho está desabilitado. Favor verifique as configurações do GPS para o aplicativo do Pedido de Venda.");
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                else {
                    this.abrirTelaDeMapas();
                }

                return true;
            case R.id.menu_item_sort_faixa :
                onClickSortimento();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Lists the assortment ranges; with none an alert is shown, otherwise the picker opens with
     * this activity as its listener, which ends in onFaixaSelecionada. The BLL is disposed in both
     * cases.
     */
    public final void onClickSortimento() {
        FaixaSortimentoBLL bll = new FaixaSortimentoBLL();
        ArrayList<FaixaSortimento> faixasSortimento = bll.getFaixasSortimento();

        if (faixasSortimento.isEmpty()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIconAttribute(android.R.attr.alertDialogIcon);
            dialog.setTitle("Alerta");
            dialog.setMessage(R.string.faixa_sort_not_found);
            dialog.setNeutralButton("OK", null);
            dialog.create().show();
        } else {
            new DialogLegendaSortimentos()
                    .newInstance(faixasSortimento, this)
                    .show(getSupportFragmentManager(), DialogLegendaSortimentos.Companion.getTAG());
        }
        bll.Dispose();

    }

    /**
     * The chosen range replaces any positivation subset; the next search puts the range flag and
     * code on the filter.
     */
    @Override
    public void onFaixaSelecionada(FaixaSortimento faixa) {
        codigoFaixaSort = faixa.getCodfaixa();
        tipoPesquisaCliente = TipoPesquisaCliente.FAIXA_SORTIMENTO;
        pesquisar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of -10 from any screen sends the user to the non-sale justification. The
        // current client's code is passed, and this check runs before any
        // request-specific handling below.
        if (resultCode == -10) JustificarMotivoNaoVenda(App.getCliente() == null ? requestCode : App.getCliente().getCodigo(),false,App.getCliente() == null ? null : App.getCliente().getCnpj());
        else {

            // Request codes started by this class: 1 client edit, 2 justification, 7 unlock for an
            // extra visit, 8 client details, 50 and 54 location settings, 51 and 53
            // check-in/checkout password, 52 coordinate password.
            switch (requestCode) {
                case 1:
                    // Retorno da tela de edição de cliente.
                    break;
                case 7: {
                    if (resultCode == RESULT_OK) {
                        // The unlock screen returns the client code as RECID; -1 means no code
                        // came back and nothing is generated.
                        int codCliVisitaAvulsa = data.getIntExtra("RECID", -1);
                        if (codCliVisitaAvulsa != -1) {
                            GerarVisitaAvulsaWork(codCliVisitaAvulsa);
                        }
                    }
                }
                break;
                case 8:
                    // After the details screen closes, a justification is forced only when both
                    // the App flag and OBRIGA_MOSTRAR_MOTIVO_NAO_VENDA are set, and it uses the
                    // client App still holds.
                    Boolean obrigaMotivo = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGA_MOSTRAR_MOTIVO_NAO_VENDA", false);
                    if (App.isObrigarJustificarRoteiro() && obrigaMotivo) {
                        int codigo = App.getCliente().getCodigo();
                        Intent abrirCliente = new Intent(this, ActClientesJustificaNaoCompra.class);
                        abrirCliente.putExtra("CODCLI", codigo);
                        this.startActivityForResult(abrirCliente, 2);
                    }
                    break;

                case 50:{
                    // The result code is ignored; GPS availability is checked again and
                    // justification resumes for codCli, which was stored when ValidaGPSAtivo
                    // refused.
                    if (App.isGPSAvailable())
                        JustificarMotivoNaoVenda(this.codCli,false,App.getCliente() == null ? null : App.getCliente().getCnpj());
                    break;
                }
                case 51:{
                    if (resultCode == RESULT_OK) {
                        try {
                            boolean atualizarCoordenadas = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "ATUALIZAR_COORDENADA_APOS_SENHA_CHECKIN", false);
                            GeoLocations geo = new GeoLocations();
                            // An open check-in for codCli means the password unlocked a checkout,
                            // otherwise a check-in; the final argument is true here, while the
                            // direct path in checkInCheckOut passes false.
                            Clientes.TipoCheck tipoCheck = geo.ConsultarCheckin(this.codCli) ? Clientes.TipoCheck.Checkout : Clientes.TipoCheck.Checkin;
                            new Clientes().EfetuarCheckinCheckout(ActClientes.this, this, codCli, tipoCheck, true);

                            // With ATUALIZAR_COORDENADA_APOS_SENHA_CHECKIN the client's
                            // coordinates are replaced by the current location at once; otherwise
                            // users with the coordinate access are asked first, and the rest keep
                            // the stored coordinates.
                            if (atualizarCoordenadas)
                                RegistrarCoordenadas(this.codCli, App.getGeoLocalizacaoAtual());
                            else
                            if (App.getUsuario().CheckIfAccessIsGranted(200, 38)) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage("Checkin efetuado com sucesso, deseja atualizar as coordenadas do cliente para a localização atual?")
                                        .setCancelable(false)
                                        .setIconAttribute(android.R.attr.alertDialogIcon)
                                        .setPositiveButton("Ajustar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                RegistrarCoordenadas(codCli, App.getGeoLocalizacaoAtual());
                                            }
                                        })
                                        .setNegativeButton("Cancelar", null )
                                        .setTitle(getString(R.string.atencao));
                                builder.create().show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
                break;
                case 53:
                case 56:
                    if(resultCode == RESULT_OK){
                        efetuarCheckInOutAct();
                    }
                    break;
                case 55:
                    // Code 55 proceeds on result code 0, which is RESULT_CANCELED, unlike 53 and
                    // 56, which need RESULT_OK.
                    if(resultCode == 0){
                        efetuarCheckInOutAct();
                    }
                    break;
                case 52:{
                    if (resultCode == RESULT_OK) {
                        try {
                            // The coordinate password screen sends back the client code as RECID,
                            // and the current location is stored for that code.
                            int codigo = data.getIntExtra("RECID", -1);
                            RegistrarCoordenadas(codigo, App.getGeoLocalizacaoAtual());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    break;
                }
                case 54:
                    // Retry after the location settings opened by checkInCheckOut, for the client
                    // saved in clienteCheckin, only if GPS is now on.
                    if(App.isGPSAvailable()){
                        checkInCheckOut(this.clienteCheckin);
                    }
                    break;
            }
        }
    }

    /**
     * Runs the check-in or checkout for codCli after a password screen approved it; the type again
     * follows whether an open check-in exists, and any failure is only printed.
     */
    public final void efetuarCheckInOutAct() {
        try{
            final GeoLocations geo = new GeoLocations();
            final Clientes.TipoCheck tipoCheck = geo.ConsultarCheckin(this.codCli) ? Clientes.TipoCheck.Checkout : Clientes.TipoCheck.Checkin;
            final Clientes clientes = new Clientes();

            clientes.EfetuarCheckinCheckout(ActClientes.this, this, codCli, tipoCheck, true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void RegistrarCoordenadas(int codigo, GeoLocation geoLocalizacaoAtual) {
        AlertRegistrarCoordenadas.RegistrarCoordenadas(codigo, geoLocalizacaoAtual, this);
    }

    /**
     * Runs on the thread pool, the same executor the search task uses; params carry the client
     * code and the new-order flag, in that order.
     */
    public final void AbrirCliente(int codigoCliente, boolean novoPedido) {
        this.new AsyncTaskAbrirCliente().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codigoCliente, novoPedido);
    }

    /**
     * Loads the selected client and the representative in the background, then opens the details
     * screen with request 8; doInBackground returns null on success or the error text to show.
     */
    public class AsyncTaskAbrirCliente extends AsyncTask<Object, Boolean, String> {
        public ProgressDialog progressDialog;
        public boolean novoPedido;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Carrega os dados do cliente selecionado e do representante.
         */
        @Override
        public String doInBackground(Object... params) {
            // publishProgress is called before any loading so the spinner shows at once; its UI
            // callback is posted to the main thread ahead of the result, which is why
            // onPostExecute can dismiss progressDialog.
            int codigoCliente = ((int) params[0]);
            novoPedido = ((boolean) params[1]);
            this.publishProgress(novoPedido);

            boolean cadastroSelecionado = false;
            Clientes clientes = new Clientes();
            try {

                // The registration record is tried first: a client still pending as a new
                // registration takes its FV code, otherwise the regular record is loaded.
                Cliente cliente = clientes.CarregarClienteCadastro(codigoCliente, false);

                if (cliente.getConfiguracoes().isClienteCadastroNovo()) {
                    cadastroSelecionado = true;
                    cliente.setCodigo(cliente.getCodigoFV());
                } else {
                    cliente = clientes.CarregarCliente(codigoCliente, false, false, false);
                    cadastroSelecionado = false;
                }

                if (cliente == null) {
                    throw new BLLGeneralException("Problemas ao selecionar o cliente");
                }

                // Pending registrations are stored as loaded; all others are loaded from the
                // regular record before being set on App, where the details screen finds them.
                if (cadastroSelecionado && cliente.getConfiguracoes().isClienteCadastroNovo()) {
                    App.setCliente(cliente);
                } else {

                    cliente = clientes.CarregarCliente(codigoCliente, false, false, false);
                    App.setCliente(cliente);
                }

                // Without a payment plan the request is downgraded to just opening the client, so
                // no order is started.
                if (novoPedido && cliente.getPlanoPagamento() == null) {
                    novoPedido = false;
                }

                User user = App.getUsuario();
                Representantes representantes = new Representantes();
                try {
                App.setRepresentante(representantes.ObterRepresentante(user.getRcaId()));
                int maximoPedidosPendentes = representantes.qtdeLimitePedidosPendentesParaEnvio(App.getRepresentante().getCodigo());
                // A limit of zero or less disables the check. Example: limit 5 with 5 pending
                // orders (blocked ones counted when BLK_CONN_CONSIDERAPEDBLOQCOMOPEND is on)
                // throws, and that text is returned to the UI.
                if (maximoPedidosPendentes > 0) {
                    int qtdeAtualPedidosPendentes = representantes.qtdePedidosPendentesDeEnvio(App.getRepresentante().getCodigo(), Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLK_CONN_CONSIDERAPEDBLOQCOMOPEND", false));
                    if (qtdeAtualPedidosPendentes >= maximoPedidosPendentes) {
                        throw new BLLGeneralException("Você possui " + maximoPedidosPendentes + " pedidos armazenados. Por favor, faça a sincronização para poder realizar mais pedidos!");

                    }
                }
                } finally {
                    representantes.Dispose();
                }
            } catch (Exception ex) {
                // Any exception becomes the returned message, using toString when it has none, so
                // onPostExecute needs only the null test.
                return ex.getMessage() != null ? ex.getMessage() : ex.toString();
            } finally {
                clientes.Dispose();
            }
            return null;
        }

        @Override
        public void onPostExecute(String msgErro) {
            if (msgErro == null) {
                Intent intent = new Intent(ActClientes.this.getApplicationContext(), ActClienteDetalhes.class);

                // A new order starts clean: extra location info and the current order in App are
                // cleared before the details screen opens with NOVO_PEDIDO.
                if (novoPedido) {
                    GeoSmartLocation.limpaInformacoesAdicionais();
                    App.setPedido(null);
                    intent.putExtra("NOVO_PEDIDO", true);
                    ActClientes.this.startActivityForResult(intent, 8);
                } else {
                    ActClientes.this.startActivityForResult(intent, 8);
                }

                progressDialog.dismiss();

            } else {
                progressDialog.dismiss();

                AlertDialog.Builder builderConfirmacao = new AlertDialog.Builder(ActClientes.this);
                builderConfirmacao.setIconAttribute(android.R.attr.alertDialogIcon);
                builderConfirmacao.setTitle("Erro");
                builderConfirmacao.setMessage(msgErro);
                builderConfirmacao.setNeutralButton("OK", null);
                builderConfirmacao.create().show();
                // On failure the current client is cleared and the list refreshed, which also
                // redraws a row left swiped by onSwiped.
                App.setCliente(null);

                try {
                    adapterCliente.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("ActClientes", e.getMessage() != null ? e.getMessage() : "onPostExecute");
                }
            }
            super.onPostExecute(msgErro);
        }

        @Override
        public void onProgressUpdate(Boolean... values) {
            // The dialog is built here on the main thread; the flag chooses between the new-order
            // and open-client texts.
            progressDialog = new ProgressDialog(ActClientes.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (values[0]) {
                progressDialog.setTitle("Novo Pedido");
                progressDialog.setMessage("Aguarde, estamos iniciando um novo pedido para o cliente selecionado!");
            } else {
                progressDialog.setTitle("Abrindo Cliente");
                progressDialog.setMessage("Aguarde, carregando os dados do cliente selecionado!");
            }
            progressDialog.setCancelable(true);
            progressDialog.show();
            super.onProgressUpdate(values);
        }
    }

    /**
     * Opens the registration screen in edit mode (tipoOperacao 1) with request 1. Source order: a
     * pending registration by CNPJ; with CARREGA_CADASTRO_CADCLIENTE, the registration loaded with
     * the second flag true, then the regular record; otherwise the regular record with both load
     * flags on.
     */
    public final void EditarCliente(String cnpj, int codigoCliente) throws BLLGeneralException {
        Clientes clientes = new Clientes();
        Cliente cliente;
        if (clientes.CarregarClienteCadastro(cnpj, false) != null) {
            cliente = clientes.CarregarClienteCadastro(cnpj, false);
            // A pending new registration is addressed by its FV code, as in AsyncTaskAbrirCliente.
            if (cliente.getConfiguracoes().isClienteCadastroNovo())
                cliente.setCodigo(cliente.getCodigoFV());
        } else if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "CARREGA_CADASTRO_CADCLIENTE", false)) {
            cliente = clientes.CarregarClienteCadastro(cnpj, true);
            if (cliente == null) {
                cliente = clientes.CarregarCliente(codigoCliente, true, true, false);
            }

        } else {
            cliente = clientes.CarregarCliente(codigoCliente, true, true, false);
        }

        clientes.Dispose();

        App.setCliente(cliente);
        App.getCliente().setEditando(true);
        Intent intent = new Intent(this, ActClientesCarteiraCadastro.class);
        intent.putExtra("tipoOperacao", 1);
        intent.putExtra("atualizacaoCadastro", atualizacaoCadastro);
        this.startActivityForResult(intent, 1);

    }

    /**
     * Decides whether a non-sale may be justified for pCodCli and shows one dialog: a block for
     * pending edits, a confirmation that opens the justification screen (request 2), the sequence
     * message, or the route/justification message. semAlerta skips the route checks but not the
     * edit block; every call in this class passes false.
     */
    public final void JustificarMotivoNaoVenda(final int pCodCli, Boolean semAlerta, String cnpj) {
        String validacaoJustificativa;
        String validacaoAtendimento;
        String validaSequencia;

        Clientes clientes = new Clientes();

        boolean pertenceRoteiro = clientes.VerificaClientePertenceRoteiro(pCodCli);
        boolean temRoteiro = clientes.verificaExistenciaClientesRoteiroAtual();

        boolean permiteConsultaDentroDoRoteiro = App.getUsuario().CheckIfAccessIsGranted(202, 4);
        Boolean permiteRoteiroSemanal = App.getUsuario().CheckIfAccessIsGranted(202, 9);

        validacaoJustificativa = Validacoes.ValidaJustificativa(pCodCli);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        //verifica se o cliente está em edição
        boolean clienteEstaEmEdicao = cnpj != null ? clientes.ObterStatusClienteCadastro(cnpj) : false;

        // The ternary binds last, so the whole OR chain is its condition: no message when the
        // client is on the weekly route with weekly access, no route exists today, the client is
        // in today's route, it falls inside the DIAS_ATENDI_ROTEIRO_SEMANAL window, or the user
        // may consult inside the route.
        String cliForaRoteiro = permiteRoteiroSemanal && clientes.clienteEstaNoRoteiroSemanal(pCodCli) || !temRoteiro || pertenceRoteiro || clientes.isClienteDentroDoRoteiro(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USAR_HORA_BANCO_NO_ROTEIRO", false) ?
                App.getCalendarDoOracle() : Calendar.getInstance(), pCodCli, DIAS_ATENDI_ROTEIRO_SEMANAL) || permiteConsultaDentroDoRoteiro ? null : "O cliente selecionado não faz parte do roteiro de hoje!";
        // A non-empty justification validation message wins over the route message.
        validacaoAtendimento = !Primitives.IsNullOrEmpty(validacaoJustificativa) ? validacaoJustificativa : cliForaRoteiro;

        RoteiroVisitas oRoteiroVisitasBll = new RoteiroVisitas();


        // SE PERMITE ATENDER E É DIFERENTE DO PROXIMO CLIENTE DA SEQUENCIA, MOSTRAR MSG.
        if (App.getUsuario().CheckIfAccessIsGranted(202, 3) ) {

            // Sequence is not enforced for a client already served or justified today, or when the
            // user lacks the attendance access read on the next line.
            boolean atendeu = oRoteiroVisitasBll.verificaAtendidoOuJustificadoHoje(pCodCli);
            boolean permiteAtendimento = App.getUsuario().CheckIfAccessIsGranted(202, 2);

            if (atendeu || !permiteAtendimento){
                validaSequencia = null;
            }else{
                boolean vistaAvulsa = oRoteiroVisitasBll.verificaVistaAvulsa(pCodCli);
                boolean permitidaValidacao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_CHECKIN_SEQ_VISITA_AVULSA", true);

                Cliente clienteProximoRota = clientes.ProximoClienteRota(permiteRoteiroSemanal);

                // Only a different next client raises the message; when the next client is pCodCli
                // itself the check passes.
                if (clienteProximoRota != null && clienteProximoRota.getCodigo() != pCodCli) {
                    validaSequencia = "É necessário que a sequência de visitas seja cumprida.\n" + " O próximo cliente da rota é: "
                            + "\n Código:" + String.valueOf(clienteProximoRota.getCodigo())
                            + "\n " +"Nome: " + clienteProximoRota.getNome();

                    // A configured body replaces the default text: COD_CLI and NOME_CLIENTE are
                    // substituted and '<br />' becomes a newline. Example: 'Visite COD_CLI -
                    // NOME_CLIENTE' with next client 12, 'Mercado' gives 'Visite 12 - Mercado'.
                    String corpo = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MENSAGEM_VISITA_CORPO", "").trim();

                    if(!Primitives.IsNullOrEmpty(corpo))
                        validaSequencia = corpo.replace("COD_CLI", String.valueOf(clienteProximoRota.getCodigo())).replace("NOME_CLIENTE", clienteProximoRota.getNome()).replace("<br />", "\n");

                    // Extra visits are exempt only when VALIDAR_CHECKIN_SEQ_VISITA_AVULSA is
                    // false; its default is true.
                    if(vistaAvulsa && !permitidaValidacao)
                        validaSequencia = null;
                }
                else if (clienteProximoRota == null && (!vistaAvulsa || permitidaValidacao)) {
                    // No next client while the validation applies is read as an incomplete route.
                    validaSequencia = "Existem clientes que fazem parte do roteiro de hoje, deveriam ter sido visitados e ainda não foram atendidos/justificados.";
                }
                else {
                    validaSequencia = null;
                }
            }
        } else  validaSequencia = null;

        // Dialog priority follows this if chain: pending edit first, then the free path, then the
        // sequence message, then the remaining validation text.
        if (clienteEstaEmEdicao) {
            dialog.setTitle("Atenção");
            dialog.setMessage("Cliente com edição pendente para envio. \n\nFavor tente novamente após sincronizar!");
            dialog.setCancelable(true);
            dialog.setIcon(ContextCompat.getDrawable(ActClientes.this, R.drawable.ic_alerta));
            dialog.setNeutralButton("OK", null);
            dialog.create().show();
        }
        else if (semAlerta || (validacaoAtendimento==null && validaSequencia==null)){
            dialog.setTitle("Justificar não Venda");
            dialog.setMessage("Deseja justificar motivo de não venda do antendimento selecionado?");
            dialog.setCancelable(true);
            dialog.setIcon(ContextCompat.getDrawable(ActClientes.this, R.drawable.ic_circulo_info));
            dialog.setNegativeButton("Não", null);
            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ActClientes.this, ActClientesJustificaNaoCompra.class);
                    intent.putExtra("CODCLI", pCodCli);
                    intent.putExtra("atualizacaoCadastro", atualizacaoCadastro);
                    ActClientes.this.startActivityForResult(intent, 2);
                }
            }).show();
        }
        else if (validaSequencia != null){
            String mensagem = ConversorCaracteresEspeciais.verificaCaracteresHtml(validaSequencia);
            dialog.setTitle("Roteiro de Visitas");
            dialog.setMessage(mensagem);
            dialog.setCancelable(true);
            dialog
                .setIcon(ContextCompat.getDrawable(ActClientes.this, R.drawable.ic_circulo_info));
            dialog.setNeutralButton("OK", null);
            dialog.create().show();
        }
        else {
            dialog.setTitle("Aviso");
            dialog.setMessage(validacaoAtendimento);
            dialog.setCancelable(true);
            dialog.setIcon(ContextCompat.getDrawable(ActClientes.this, R.drawable.ic_circulo_info));
            dialog.setNeutralButton("OK", null);
            dialog.create().show();
        }

        // Both BLL objects are disposed once the dialog is built; the dialog's Sim button only
        // starts an activity and does not use them.
        clientes.Dispose();
        oRoteiroVisitasBll.Dispose();
    }

    /**
     * Generates the extra visit on a plain thread while the inline progress bar covers the list,
     * then reports on the UI thread through handler; the error travels in vResultVisitaAvulsa.
     */
    public final void GerarVisitaAvulsaWork(final int codigoCliente) {
        App.ProgressBarShow(this.recyclerView, this.progressBar);

        Thread thread = new Thread() {
            @Override
            public void run() {

                Clientes clientes = new Clientes();
                try {
                    clientes.GerarVisitaAvulsa(codigoCliente);

                } catch (BLLGeneralException e) {
                    // Only BLLGeneralException becomes a message; the field is written on the
                    // worker and read in the posted runnable.
                    vResultVisitaAvulsa = e.getMessage();
                } finally {
                    clientes.Dispose();
                }

                handler.post(new Runnable() {
                    public void run() {
                        App.ProgressBarDimiss(ActClientes.this.recyclerView, ActClientes.this.progressBar);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActClientes.this);
                        builder.setNeutralButton("OK", null);

                        if (vResultVisitaAvulsa.equals("")) {
                            builder.setIcon(ContextCompat.getDrawable(ActClientes.this, R.drawable.ic_circulo_certo));
                            builder.setTitle("Sucesso");
                            builder.setMessage("Visita avulsa gerada com sucesso para este cliente!");
                        } else {
                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder.setTitle("Erro");
                            builder.setMessage(vResultVisitaAvulsa);
                            vResultVisitaAvulsa = "";
                        }

                        builder.create().show();
                    }

                });
            }
        };
        thread.start();
    }

    /**
     * Throws when the client already has a visit today or, with weekly access, on the weekly
     * route; the caller shows the text as an error. Otherwise, without the need-permission flag
     * the user confirms and generation starts; with it, the unlock screen (TIPO '0') opens with
     * request 7, whose RECID result leads to GerarVisitaAvulsaWork.
     */
    public final void GerarVisitaAvulsa(final int codigoCliente) throws Exception {
        Clientes clientes = new Clientes();
        boolean pertenceRoteiro = clientes.VerificaClientePertenceRoteiro(codigoCliente);
        Boolean permiteRoteiroSemanal = App.getUsuario().CheckIfAccessIsGranted(202, 9);



        boolean pertenceRoteiroSemanal = clientes.clienteEstaNoRoteiroSemanal(codigoCliente);


        clientes.Dispose();

        if (pertenceRoteiro || (permiteRoteiroSemanal && pertenceRoteiroSemanal))
            throw new Exception("Já existe uma visita agendada para o cliente selecionado!");

        if (!vNecessitaPermissaoCriacaoVisita) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Deseja gerar uma visita avulsa para o cliente selecionado?");
            builder.setCancelable(false);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setNegativeButton("Não", null);
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    GerarVisitaAvulsaWork(codigoCliente);
                }
            });
            builder.create().show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(this.getString(R.string.atencao));
            builder.setCancelable(false);
            builder.setMessage("Deseja entrar em contato com a empresa, solicitando autorização para antecipação desse atendimento?");
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ActClientes.this, ActFerramentasDesbloqueioCliente.class);
                    intent.putExtra("TIPO", "0");
                    intent.putExtra("RECID", codigoCliente);
                    intent.putExtra("MOTIVO_DESBLOQUEIO", "Atendimento fora de agenda");
                    intent.putExtra("GERANDO_VISITA_AVULSA", true);
                    ActClientes.this.startActivityForResult(intent, 7);
                }
            });
            builder.setNegativeButton("Não", null);
            builder.show();
        }
    }

    /**
     * Starts a fresh search task unless praça mode is on and the description box has text; in that
     * case the search waits for a dropdown pick, which calls pesquisarPorPraca. Example: mode 64
     * with 'cen' typed does nothing, while mode 2 always searches.
     */
    @Override
    public void pesquisar() {
        if ((vModoPesquisa & 64) == 64 && editTextCliente.getText().toString().isEmpty() || (vModoPesquisa & 64) != 64) {

            // cancel(true) also interrupts a running background load; a cancelled task runs
            // onCancelled instead of onPostExecute, so its result cannot replace the newer one.
            if (this.asyncTaskPesquisarCliente != null) {
                switch (this.asyncTaskPesquisarCliente.getStatus()) {
                    case PENDING: {
                        this.asyncTaskPesquisarCliente.cancel(true);
                        break;
                    }
                    case RUNNING: {
                        this.asyncTaskPesquisarCliente.cancel(true);
                        break;
                    }
                    default:
                        break;
                }
            }
            this.asyncTaskPesquisarCliente = new AsyncTaskPesquisarCliente();
            this.asyncTaskPesquisarCliente.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Same restart as pesquisar without the text check, because after a dropdown pick the
     * description box is not empty and pesquisar would skip the search.
     */
    public void pesquisarPorPraca(){
        if (this.asyncTaskPesquisarCliente != null) {
            switch (this.asyncTaskPesquisarCliente.getStatus()) {
                case PENDING: {
                    this.asyncTaskPesquisarCliente.cancel(true);
                    break;
                }
                case RUNNING: {
                    this.asyncTaskPesquisarCliente.cancel(true);
                    break;
                }
                default:
                    break;
            }
        }

        this.asyncTaskPesquisarCliente = new AsyncTaskPesquisarCliente();
        this.asyncTaskPesquisarCliente.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Icon swap callbacks required by IPesquisaDinamica; the X uses a framework drawable.
     */
    @Override
    public void trocarLupaPorX() {
        buttonPesquisar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    }

    @Override
    public void trocarXPorLupa() {
        buttonPesquisar.setImageResource(R.drawable.ic_lupa_pesquisa);
    }

    /**
     * Password request callback; stores CodCli for onActivityResult. isCheckOut true opens TIPO
     * '2' with request 53, otherwise TIPO '1' with request 51, whose approval may also update the
     * coordinates.
     */
    @Override
    public void SolicitarSenhaCheckInOut(boolean isCheckOut, int CodCli) {
        this.codCli = CodCli;
        if(isCheckOut) {
            Intent intent = new Intent(ActClientes.this, ActFerramentasDesbloqueioCliente.class);
            intent.putExtra("TIPO", "2");
            intent.putExtra("RECID", CodCli);
            intent.putExtra("MOTIVO_DESBLOQUEIO", "Solicitar Checkout");
            ActClientes.this.startActivityForResult(intent, 53);
        }else{
            Intent intent = new Intent(ActClientes.this, ActFerramentasDesbloqueioCliente.class);
            intent.putExtra("TIPO", "1");
            intent.putExtra("RECID", CodCli);
            intent.putExtra("MOTIVO_DESBLOQUEIO", "Solicitar Checkin / Atualizar Coordenadas");
            ActClientes.this.startActivityForResult(intent, 51);
        }
    }


    public final void abrirRoteiroDeVisitas() {
        Intent intent = new Intent(this, ActClientesRoteiroVisita.class);
        this.startActivity(intent);
    }

    public final void abrirResumo() {
        Intent intent = new Intent(this, ActClientesResumo.class);
        intent.putExtra("ROTEIRO_ATUAL", roteiroAtual);
        this.startActivity(intent);
    }

    /**
     * Passes the current route mode as ROTEIRO_ATUAL, as abrirResumo does.
     */
    public final void abrirTelaDeMapas() {
        Intent intent = new Intent(this, ActClientesMapa.class);
        intent.putExtra("ROTEIRO_ATUAL", roteiroAtual);

        this.startActivity(intent);
    }

    public final void abrirCadastroDeCliente() {
        Intent intent = new Intent(this, ActClientesCarteira.class);
        this.startActivity(intent);
    }

    /**
     * Configura o campo de descrição conforme os bits do modo de pesquisa.
     * No modo Praça ativa o AutoComplete com a lista de praças.
     * Se o modo escolhido não estiver liberado, volta para Razão Social.
     */
    public void LoadSearchMode(int pModoPesquisa) {
        // modoPesquisa holds a permission position, not a bit: company name 4, trade name 3,
        // municipality 1, CNPJ 2, praça 5, postal code 6; neighbourhood leaves it 0. Example:
        // saved mode 3 (wildcard plus company name) sets the company-name hint and checks position
        // 4.
        int modoPesquisa = 0;
        // Praça wiring is removed first, so only the praça branch turns it back on.
        ativarAutoCompleteViewPraca(false);
        vModoPesquisa = pModoPesquisa;

        if ((vModoPesquisa & 2) == 2) {
            inputLayoutDescricao.setHint("Razão Social");
            modoPesquisa = 4;
        } else if ((vModoPesquisa & 4) == 4) {
            inputLayoutDescricao.setHint("Nome Fantasia");
            modoPesquisa = 3;
        } else if ((vModoPesquisa & 8) == 8) {
            inputLayoutDescricao.setHint("Município");
            modoPesquisa = 1;
        } else if ((vModoPesquisa & 16) == 16) {
            inputLayoutDescricao.setHint("CNPJ / CPF");
            modoPesquisa = 2;
        } else if ((vModoPesquisa & 32) == 32) {
            inputLayoutDescricao.setHint("Bairro");
        } else if ((vModoPesquisa & 64) == 64) {
            inputLayoutDescricao.setHint("Praça");

            ativarAutoCompleteViewPraca(true);

            modoPesquisa = 5;
        } else if ((vModoPesquisa & 128) == 128) {
            inputLayoutDescricao.setHint("CEP");
            modoPesquisa = 6;
        }

        // The fallback writes 2 to both the field and the preferences, which also drops the
        // wildcard bit; a mode with no description bit checks position 0.
        if (!vListSearchModesPermissions.contains(modoPesquisa)) {
            inputLayoutDescricao.setHint("Razão Social");
            vModoPesquisa = 2;

            SharedPreferences.Editor editor = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).edit();
            editor.putInt("ClientSearchMode", 2);
            editor.commit();
        }
    }

    /**
     * Carrega a permissão para as opção de pesquisa
     */
    public final void loadListSearchPermissions() {
        vListSearchModesPermissions = new ArrayList<>();

        // The default 255 enables everything. Example: 5 becomes '101', padded to '00000101', and
        // the loop adds positions 7 and 5, so in an eight-digit string position 7 stands for the
        // value-1 bit and position 0 for value 128.
        String binaryString = Integer.toBinaryString(Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "OPCOESPESQUISACLIENTE", 255));
        // Values above 255 give more than eight digits and are kept whole, so positions are then
        // counted over the longer string.
        if (binaryString.length() < 8) {
            binaryString = String.format("%8s", binaryString).replace(' ', '0');
        }

        // Scanning right to left leaves the list in descending order; the shown callers only use
        // contains.
        for (int j = binaryString.length() - 1; j >= 0; j--) {
            if (binaryString.charAt(j) == '1')
                vListSearchModesPermissions.add(j);

        }
    }

    /**
     * Opens the search-mode dialog on a long press of the description box. Each radio button is
     * hidden when its permission position is absent, otherwise checked from the current mask; OK
     * rebuilds the mask, saves it, applies it and searches. Returning true consumes the long
     * press.
     */
    @Override
    public boolean onLongClick(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_clientes_modo_pesquisa);
        dialog.setTitle("Modo de Pesquisa");
        dialog.setCancelable(true);

        Button btnOk = dialog.findViewById(R.id.button_dialog_modo_pequisa_ok);
        final CheckBox chkCuringa = dialog.findViewById(R.id.checkBox_dialog_modo_pequisa_curinga);
        final RadioButton rbRazaoSocial = dialog.findViewById(R.id.radioButton_dialog_modo_pequisa_razao_social);
        final RadioButton rbFantasia = dialog.findViewById(R.id.radioButton_dialog_modo_pequisa_fantasia);
        final RadioButton rbMunicipio = dialog.findViewById(R.id.radioButton_dialog_modo_pequisa_municipio);
        final RadioButton rbCNPJ = dialog.findViewById(R.id.radioButton_dialog_modo_pequisa_cnpj);
        final RadioButton rbBairro = dialog.findViewById(R.id.radioButton_dialog_modo_pequisa_bairro);
        final RadioButton rbPraca = dialog.findViewById(R.id.radioButton_dialog_modo_pequisa_praca);
        final RadioButton rbCEP = dialog.findViewById(R.id.radioButton_dialog_modo_pequisa_cep);

        // Positions used here: neighbourhood 0, municipality 1, CNPJ 2, trade name 3, company name
        // 4, praça 6, postal code 7; LoadSearchMode checks praça at 5 and postal code at 6.
        if (!vListSearchModesPermissions.contains(0))
            rbBairro.setVisibility(View.GONE);
        else
            rbBairro.setChecked((vModoPesquisa & 32) == 32);

        if (!vListSearchModesPermissions.contains(1))
            rbMunicipio.setVisibility(View.GONE);
        else
            rbMunicipio.setChecked((vModoPesquisa & 8) == 8);

        if (!vListSearchModesPermissions.contains(2))
            rbCNPJ.setVisibility(View.GONE);
        else
            rbCNPJ.setChecked((vModoPesquisa & 16) == 16);

        if (!vListSearchModesPermissions.contains(3))
            rbFantasia.setVisibility(View.GONE);
        else
            rbFantasia.setChecked((vModoPesquisa & 4) == 4);

        if (!vListSearchModesPermissions.contains(4))
            rbRazaoSocial.setVisibility(View.GONE);
        else
            rbRazaoSocial.setChecked((vModoPesquisa & 2) == 2);

        if (!vListSearchModesPermissions.contains(6))
            rbPraca.setVisibility(View.GONE);
        else
            rbPraca.setChecked((vModoPesquisa & 64) == 64);

        // The postal code option stays visible when either its position is allowed or
        // EXIBIR_MODOPESQUISA_CEP is 'S'.
        if (!vListSearchModesPermissions.contains(7) && !Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "EXIBIR_MODOPESQUISA_CEP", "N").equals("S"))
            rbCEP.setVisibility(View.GONE);
        else
            rbCEP.setChecked((vModoPesquisa & 128) == 128);

        chkCuringa.setChecked((vModoPesquisa & 1) == 1);

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: wildcard ticked and trade name selected give 0x01 | 0x04 = 5.
                int modoPesquisa = 0;
                if(chkCuringa.isChecked())
                    modoPesquisa |= 0x01;
                if(rbRazaoSocial.isChecked())
                    modoPesquisa |= 0x02;
                if(rbFantasia.isChecked())
                    modoPesquisa |= 0x04;
                if(rbMunicipio.isChecked())
                    modoPesquisa |= 0x08;
                if(rbCNPJ.isChecked())
                    modoPesquisa |= 0x10;
                if(rbBairro.isChecked())
                    modoPesquisa |= 0x20;
                if(rbPraca.isChecked())
                    modoPesquisa |= 0x40;
                if(rbCEP.isChecked())
                    modoPesquisa |= 0x80;

                // Saved before LoadSearchMode, which may overwrite it with 2 if the choice isn't
                // allowed.
                SharedPreferences.Editor editor = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE).edit();
                editor.putInt("ClientSearchMode", modoPesquisa);
                editor.commit();

                LoadSearchMode(modoPesquisa);
                pesquisar();
                dialog.dismiss();
            }
        });

        dialog.show();
        return true;
    }

    /**
     * Reads the screen into a Cliente.Search filter on the main thread, lists clients on the
     * thread pool and binds a new adapter. The BLL object is created with the task and disposed in
     * onPostExecute or onCancelled, whichever runs.
     */
    public class AsyncTaskPesquisarCliente extends AsyncTask<Void, Void, List<Cliente>> {
        public Clientes oClientesBLL = new Clientes();
        public Cliente.Search filtro;
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {

            if(isCancelled())
                return;

            progressDialog = new ProgressDialog(ActClientes.this);
            progressDialog.setTitle("Clientes");
            progressDialog.setMessage("Carregando Clientes, aguarde...");
            progressDialog.setCancelable(false);
            progressDialog.setIcon(R.drawable.ic_informacao);

            if(mPrimeiraPesquisa) {
                progressDialog.show();
                mPrimeiraPesquisa = false;
            }

            // Flags are reset, then set below by the fields that feed this filter; onClick reads
            // them right after execute.
            vPesqDescricao = vPesqCodigo = false;

            filtro = new Cliente().new Search();

            // A non-blank code field becomes an integer code filter; the untrimmed text is what
            // gets parsed.
            if (ActClientes.this.editTextCodigo.getText().toString().trim().length() > 0) {
                filtro.setCodigo(Integer.parseInt(ActClientes.this.editTextCodigo.getText().toString()));
                vPesqCodigo = true;
            }
            // In praça mode the stored praça code replaces the visible text; other modes send the
            // text lower-cased.
            if ((vModoPesquisa & 64) == 64 && !editTextCliente.getText().toString().isEmpty()){
                filtro.setCliente(pracaSelecionada);
                vPesqDescricao = true;
            }
            else if (ActClientes.this.editTextCliente.getText().toString().trim().length() > 0) {
                filtro.setCliente(ActClientes.this.editTextCliente.getText().toString().toLowerCase());
                vPesqDescricao = true;
            }

            filtro.setSomenteRoteiro(roteiroAtual);

            // The positivation subsets each set only their own flag on a new filter; GERAL and
            // FAIXA_SORTIMENTO clear both, and only the range case turns on range loading with
            // codigoFaixaSort.
            switch (tipoPesquisaCliente){
                case CLIENTE_POSITIVADO: filtro.setSomenteClientePositivado(true); break;
                case CLIENTE_NAO_POSITIVADO: filtro.setSomenteClienteNaoPositivado(true); break;
                case GERAL: {
                    filtro.setSomenteClienteNaoPositivado(false);
                    filtro.setSomenteClientePositivado(false);
                }break;

                case FAIXA_SORTIMENTO: {
                    filtro.setSomenteClienteNaoPositivado(false);
                    filtro.setSomenteClientePositivado(false);
                    filtro.setCarregarPorFaixaSortimento(true);
                    filtro.setCodigoFaixaSort(codigoFaixaSort);
                }break;
            }

            filtro.setModoPesquisa(vModoPesquisa);

            filtro.setCarregarEndereco(exibeInfoAdicionais);

            filtro.setListarClientesBloqueioDefinitivo(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true));

            // Bit 1 of the mode is the wildcard switch.
            boolean flagCuringa = (vModoPesquisa & 1) == 1;
            filtro.setUtilizaCuringa(flagCuringa);

            App.ProgressBarShow(recyclerView, progressBar);
            // Saved before the list is replaced, restored in onPostExecute.
            posicao = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            super.onPreExecute();
        }

        @Override
        public List<Cliente> doInBackground(final Void... params) {

            if(isCancelled())
                return null;

            List<Cliente> clientes = null;
            // Search kind 2 when a code was entered, 1 otherwise.
            int tipoBusca = vPesqCodigo ? 2 : 1;
            clientes = this.oClientesBLL.ListarClientes(filtro, tipoBusca);

            return clientes;
        }

        @Override
        public void onPostExecute(List<Cliente> clientes) {


            // Dismissed before the cancellation check so a cancelled task never leaves the
            // blocking dialog up.
            if(this.progressDialog != null)
                this.progressDialog.dismiss();

            if(isCancelled())
                return;

            int totalBloqueados = 0;
            // Counts blocked clients for the footer. Example: 40 clients with 3 blocked show
            // 'Total de clientes bloqueados: 3' and 'Total de clientes: 40'.
            for (Cliente cliente : clientes) {
                if (cliente.isBloqueado())
                    totalBloqueados++;
            }
            totalClienteBloqueado.setText("Total de clientes bloqueados: " + totalBloqueados);
            totalClientes.setText("Total de clientes: " + clientes.size());

            alCliente = clientes;
            // Both names now point to the same list, so both adapter branches below receive that
            // same object.
            alClienteFiltrados = alCliente;

            SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
            if(alClienteFiltrados.size() > 0)
                adapterCliente = new AdapterCliente(ActClientes.this, alClienteFiltrados, prefs.getBoolean("ExibirInformacoes", false));
            else
                adapterCliente = new AdapterCliente(ActClientes.this, alCliente, prefs.getBoolean("ExibirInformacoes", false));

            invalidateOptionsMenu();

            App.ProgressBarDimiss(ActClientes.this.recyclerView, ActClientes.this.progressBar);

            if (exibeInfoAdicionais)
                adapterCliente.exibirEndereco();

            // The trade name column is added unless the search itself is by trade name (bit 4).
            if (exibeNomeFantasia && (vModoPesquisa & 4) != 4)
                adapterCliente.exibirNomeFantasia();

            if (isDisplayRamoAtividade)
                adapterCliente.exibirRamo();

            if (isDisplayCpfCnpj)
                adapterCliente.exibirCpfCnpj();

            if (isPositivacaoCliente)
                adapterCliente.exibirPositivacao();

            ActClientes.this.recyclerView.setAdapter(ActClientes.this.adapterCliente);
            ActClientes.this.recyclerView.invalidate();
            ActClientes.this.recyclerView.getLayoutManager().scrollToPosition(posicao);

            oClientesBLL.Dispose();

            super.onPostExecute(clientes);
        }

        /**
         * Runs instead of onPostExecute after cancel; it dismisses the dialog and disposes the
         * BLL, leaving the current list as it was.
         */
        @Override
        public void onCancelled() {
            if(this.progressDialog != null)
                this.progressDialog.dismiss();

            oClientesBLL.Dispose();
        }
    }

    /**
     * The search starts first; executeOnExecutor runs the new task's onPreExecute at once on this
     * thread, so vPesqDescricao and vPesqCodigo already describe that search when the used fields
     * are cleared below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Cliente_Pesquisar:
                this.pesquisar();

                if (vPesqDescricao)
                    this.editTextCliente.setText("");

                if (vPesqCodigo)
                    this.editTextCodigo.setText("");

                // In praça mode the picked praça text is cleared as well.
                if ((vModoPesquisa & 64) == 64 && !editTextCliente.getText().toString().isEmpty())
                    editTextCliente.setText("");

                break;
            default:
                break;
        }
    }

    /**
     * Entering one field clears the other when the last search used only that other field, so a
     * new criterion doesn't combine with the previous one.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.Cliente_EditCliente:
                if (!vPesqDescricao && vPesqCodigo)
                    this.editTextCodigo.setText("");
                break;
            case R.id.Cliente_EditCodigo:
                if (vPesqDescricao && !vPesqCodigo)
                    this.editTextCliente.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Saves App state into the bundle before super, pairing with restoreInstanceData in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        App.saveInstanceData(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Replaces App's client filter with the current route mode, search mode, definitive-block
        // listing and address loading.
        Cliente.Search search = new Cliente().new Search();
        search.setSomenteRoteiro(roteiroAtual);
        App.setFiltroClientes(search);
        App.getFiltroClientes().setModoPesquisa(vModoPesquisa);
        App.getFiltroClientes().setListarClientesBloqueioDefinitivo(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true));
        if (exibeInfoAdicionais)
            App.getFiltroClientes().setCarregarEndereco(true);

        // Each return to the screen shows the blocking dialog for its first search;
        // editTextCliente is null when onCreate stopped for a missing user, and then no search
        // runs.
        this.mPrimeiraPesquisa = true;
        if (this.editTextCliente != null)
            this.pesquisar();

        GeoLocationServiceProcessing.EnviaDados();
    }

    public final void AbrirPesquisa(int codigoCliente) {
        Intent intent = new Intent(this, ActPesquisa.class);
        intent.putExtra("codigoCliente", codigoCliente);
        this.startActivity(intent);
    }

    /**
     * A plain tap opens the client without starting an order.
     */
    @Override
    public void onItemClick(Cliente cliente) {
        AbrirCliente(cliente.getCodigo(), false);
    }

    /**
     * A pending earlier route blocks the menu. Otherwise the dialog lists only the options
     * criarOpcoesDoCliente allowed, and which is resolved through the field listaOpcoes: the
     * AlertDialog local with that name is declared after the listener, so it is not in scope
     * there.
     */
    @Override
    public void onLongClick(final Cliente cliente) {
        final Clientes oClientes = new Clientes();
        if (oClientes.TemRotaAnteriorMesAtualPendente()) {

            oClientes.notificarRotaPendente(this);
        } else {
            List<String> stringList = criarOpcoesDoCliente(cliente);
            final String[] opcoes = new String[stringList.size()];
            stringList.toArray(opcoes);

            AlertDialog.Builder optionBuilder = new AlertDialog.Builder(this);
            optionBuilder.setTitle("Selecione uma opção:");
            optionBuilder.setItems(opcoes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Cliente clientJustify = null;
                    switch (listaOpcoes.get(which)) {
                        case EDITAR_CLIENTE:
                            if (vHabilitarEdicaoCliente) {
                                AlertDialog.Builder builderConfirmacao = new AlertDialog.Builder(ActClientes.this);
                                builderConfirmacao.setMessage("Deseja editar o cliente selecionado?")
                                        .setCancelable(false)
                                        .setIconAttribute(android.R.attr.alertDialogIcon)
                                        .setNegativeButton("Não", null)
                                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                try {
                                                    EditarCliente(cliente.getCnpj(), cliente.getCodigo());
                                                } catch (BLLGeneralException ex) {
                                                    AlertDialog.Builder builderErro = new AlertDialog.Builder(ActClientes.this);
                                                    builderErro.setIconAttribute(android.R.attr.alertDialogIcon);
                                                    builderErro.setTitle("Erro");
                                                    builderErro.setMessage(ex.getMessage());
                                                    builderErro.setNeutralButton("OK", null);
                                                    builderErro.create().show();
                                                }
                                            }
                                        });
                                builderConfirmacao.create().show();
                            }
                            break;
                        case GERAR_VISITA_AVULSA:
                            if (vHabilitarCriacaoVisita) {
                                try {
                                    GerarVisitaAvulsa(cliente.getCodigo());
                                } catch (Exception ex) {
                                    AlertDialog.Builder builderErro = new AlertDialog.Builder(ActClientes.this);
                                    builderErro.setNeutralButton("OK", null);
                                    builderErro.setIconAttribute(android.R.attr.alertDialogIcon);
                                    builderErro.setTitle("Erro");
                                    builderErro.setMessage(ex.getMessage());
                                    builderErro.create().show();
                                }
                            }
                            break;
                        case ANOTACOES_DO_CLIENTE: {
                            ItemGenerico item = new ItemGenerico();
                            item.setDescricao(cliente.getNome());
                            item.setCodigo(cliente.getCodigo());
                            item.setTipo(ItemGenerico.Tipo.CLIENTE);
                            Intent intent = new Intent(ActClientes.this, AnotacaoClienteActivity.class);
                            intent.putExtra("ITEM_GENERICO", item);
                            startActivity(intent);
                        }
                        break;

                        case JUSTIFICAR_VISITA:
                            // If ValidaGPSAtivo refuses, codCli is kept for the retry under
                            // request 50; the same code is kept when validaCheckin refuses for a
                            // missing check-in.
                            if (ValidaGPSAtivo()) {
                                if (validaCheckin(fTemOpcaoCheckInOut, cliente.getCodigo())) {
                                    try {
                                        // A failed load leaves clientJustify null, which skips the
                                        // geofence and registration checks and goes straight to
                                        // justification.
                                        clientJustify = oClientes.CarregarCliente(cliente.getCodigo(), true, false, false);
                                    } catch (BLLGeneralException ex) {
                                        // segue sem os dados completos do cliente
                                    }

                                    if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_CERCA_JUSTIFICATIVA_VISITA", false) && clientJustify != null && clientJustify.getGeolocalizacao() != null) {
                                        GeoLocation geoLocationCliente = App.getGeoLocalizacaoAtual();
                                        if (clientJustify != null && clientJustify.getGeolocalizacao() != null) {
                                            // Geofence: the perimeter comes from
                                            // GPS_EDGE_METERS_SIZE (500 by default) and
                                            // isCoordinatesInRange also weighs the fix accuracy.
                                            // No current location, or a distance outside the
                                            // range, shows a message; otherwise justification
                                            // proceeds.
                                            double dMetrosPerimetro = Double.parseDouble(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_EDGE_METERS_SIZE", "500"));
                                            String msg = "";
                                            if (geoLocationCliente == null)
                                                msg = "O sistema está habilitado para validar as coordenadas GPS do cliente no processo de justificativa, entretanto, ainda não conseguiu estabelecer as coordenadas atuais via GPS. Verifique se o recurso GPS está habilitado e tente novamente.";
                                            else {
                                                Double dMetrosAoCentro = Utilities.getDistance(clientJustify.getGeolocalizacao().getLatitude(), clientJustify.getGeolocalizacao().getLongitude(), geoLocationCliente.getLatitude(), geoLocationCliente.getLongitude());
                                                if (!Utilities.isCoordinatesInRange(dMetrosAoCentro, dMetrosPerimetro, geoLocationCliente.getAccuracy()))
                                                    msg = String.format(getString(R.string.msg_justificativa_cerca_eletronica), Utilities.ToDistanceString(dMetrosPerimetro), Utilities.ToDistanceString(dMetrosAoCentro));
                                            }

                                            if (!msg.equals("")) {
                                                AlertDialog.Builder builderConfirmacao = new AlertDialog.Builder(ActClientes.this);
                                                builderConfirmacao.setTitle("Atenção");
                                                builderConfirmacao.setMessage(msg);
                                                builderConfirmacao.setCancelable(true);
                                                builderConfirmacao.setIcon(ContextCompat.getDrawable(ActClientes.this, R.drawable.ic_circulo_info));
                                                builderConfirmacao.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id){
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builderConfirmacao.create().show();
                                            } else
                                                JustificarMotivoNaoVenda(cliente.getCodigo(),false,cliente.getCnpj());
                                        }
                                    } else {
                                        // Without the geofence, a client whose registration needs
                                        // updating goes to editing first. Forced mode offers only
                                        // OK, so no justification follows in this flow; optional
                                        // mode justifies on 'Não' and edits on 'Sim'.
                                        if (clientJustify != null && oClientes.verificaAtualizarCadastroCliente(clientJustify)) {
                                            boolean forcar = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "FORCAR_ATUALIZACAO_CADASTRO_CLIENTE", false);
                                            String mensagem = forcar ? " precisa ser atualizado conforme regras definidas pelo cadastro da organização, você será direcionado para tela de cadastro!" : " precisa ser atualizado conforme regras definidas pelo cadastro da organização, Deseja atualizar o cadastro do cliente?";

                                            AlertDialog.Builder builderConfirmacao = new AlertDialog.Builder(ActClientes.this);
                                            builderConfirmacao.setTitle("Informação");

                                            builderConfirmacao.setMessage("O cadastro do cliente: " + clientJustify.getCodigo() + " - " + clientJustify.getFantasia() + mensagem);
                                            builderConfirmacao.setCancelable(true);
                                            builderConfirmacao.setIcon(ContextCompat.getDrawable(ActClientes.this, R.drawable.ic_circulo_info));
                                            if (forcar) {
                                                builderConfirmacao.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // atualizacaoCadastro goes into the edit intent
                                                        // while true and is reset right after, so later
                                                        // edits from the menu send false.
                                                        atualizacaoCadastro = true;
                                                        try {
                                                            EditarCliente(cliente.getCnpj(), cliente.getCodigo());
                                                        } catch (BLLGeneralException ex) {
                                                            AlertDialog.Builder builderErro = new AlertDialog.Builder(ActClientes.this);
                                                            builderErro.setIconAttribute(android.R.attr.alertDialogIcon);
                                                            builderErro.setTitle("Erro");
                                                            builderErro.setMessage(ex.getMessage());
                                                            builderErro.setNeutralButton("OK", null);
                                                            builderErro.create().show();
                                                        }
                                                        atualizacaoCadastro = false;
                                                    }

                                                });
                                                builderConfirmacao.create().show();

                                            } else {
                                                builderConfirmacao.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        JustificarMotivoNaoVenda(cliente.getCodigo(), false,cliente.getCnpj());
                                                    }
                                                });

                                                builderConfirmacao.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        atualizacaoCadastro = true;
                                                        try {
                                                            EditarCliente(cliente.getCnpj(), cliente.getCodigo());
                                                        } catch (BLLGeneralException ex) {
                                                            AlertDialog.Builder builderErro = new AlertDialog.Builder(ActClientes.this);
                                                            builderErro.setIconAttribute(android.R.attr.alertDialogIcon);
                                                            builderErro.setTitle("Erro");
                                                            builderErro.setMessage(ex.getMessage());
                                                            builderErro.setNeutralButton("OK", null);
                                                            builderErro.create().show();
                                                        }
                                                        atualizacaoCadastro = false;
                                                    }

                                                });
                                                builderConfirmacao.create().show();
                                            }
                                        } else
                                            JustificarMotivoNaoVenda(cliente.getCodigo(),false,cliente.getCnpj());

                                    }

                                }
                                else
                                {
                                    codCli = cliente.getCodigo();
                                }

                            }
                            else
                            {
                                codCli = cliente.getCodigo();
                            }
                            break;
                        case NOVO_PEDIDO:
                            // Same gate as the swipe: location permission is checked only with GPS
                            // tracking 'S', GPS data not blocked and an active user.
                            if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S") && !App.bloqueiaDadosGPS() && App.getUsuario().getStatus() != User.StatusUsuario.Inativo) {
                                verificarGps(cliente, true);
                            } else {
                                AbrirCliente(cliente.getCodigo(), true);
                            }
                            break;
                        case TRACAR_ROTA:
                            // A zero latitude or longitude counts as no coordinates.
                            if (cliente.getGeolocalizacao() != null && cliente.getGeolocalizacao().getLatitude() != 0
                                    && cliente.getGeolocalizacao().getLongitude() != 0) {
                                // Geo URI with the same point as query and the client's name as
                                // label. Example: -23.5, -46.6 and 'Loja A' give
                                // 'geo:-23.5,-46.6?q=-23.5,-46.6(Loja%20A)'.
                                Uri gmmIntentUri = Uri.parse("geo:" + cliente.getGeolocalizacao().getLatitude() + "," + cliente.getGeolocalizacao().getLongitude() + "?q=" + cliente.getGeolocalizacao().getLatitude() + "," + cliente.getGeolocalizacao().getLongitude() + "(" + Uri.encode(cliente.getNome()) + ")");
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                                Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.maps");
                                final List<ApplicationInfo> listInstallApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                                // The map intent starts only if some installed app passes
                                // checkForLaunchIntent; otherwise an alert says no map app is
                                // installed.
                                List<ApplicationInfo> listaApps = checkForLaunchIntent(listInstallApps);
                                if (listaApps.size() > 0) {
                                    ActClientes.this.startActivity(mapIntent);
                                } else {
                                    AlertDialog.Builder alerta = new AlertDialog.Builder(ActClientes.this);
                                    alerta.setIconAttribute(android.R.attr.alertDialogIcon);
                                    alerta.setTitle("Alerta");
                                    alerta.setMessage("Você não possui nenhuma aplicação de mapas instalada .");
                                    alerta.setNeutralButton("OK", null);
                                    alerta.create().show();
                                }
                            } else {
                                AlertDialog.Builder alerta = new AlertDialog.Builder(ActClientes.this);
                                alerta.setIconAttribute(android.R.attr.alertDialogIcon);
                                alerta.setTitle("Alerta");
                                alerta.setMessage("O cliente não possui coordenadas cadastradas.");
                                alerta.setNeutralButton("OK", null);
                                alerta.create().show();
                            }
                            break;
                        case NOVA_PESQUISA:
                            AbrirPesquisa(cliente.getCodigo());
                            break;
                        case EFETUAR_CHECKIN_CHECKOUT: {
                            // Check-in/checkout first goes through the working-day validation; it
                            // proceeds when inJornada reports all three flags true, isForcaJornada
                            // reports false or naoUtilizaJornada reports true, while the dismiss,
                            // cancel and out-of-day callbacks only log.
                            Util.ValidaJornada(getSupportFragmentManager(), App.getAppContext(), new DialogJornada.OnDimissDialogJornada() {
                                @Override
                                public void OnCalledDimissDialogJornada(DialogInterface dialog, boolean Canceled) {
                                    Log.i("ActClientes", "Not implemented");
                                }

                                @Override
                                public void OnCalledCancelDialogJornada(DialogInterface dialog, boolean Canceled) {
                                    Log.i("ActClientes", "Not Implemented");
                                }

                                @Override
                                public void inJornada(boolean validaJornada, boolean isBatePonto, boolean naoIniciada) {
                                    // When any flag fails and a working-day user exists, the
                                    // dialog held by ActMenu is detached from its listener and
                                    // closed, and a fresh DialogJornada is shown; the check-in
                                    // does not run.
                                    if (!validaJornada || !isBatePonto || !naoIniciada) {
                                        if(Util.getUsuarioJornada() != null){
                                            if(ActMenu.jornada != null && ActMenu.jornada.isShow()){
                                                ActMenu.jornada.setOnDismissDialogJornada(null);
                                                ActMenu.jornada.onDismiss(null);
                                                ActMenu.jornada.dismiss();
                                            }
                                            ActMenu.jornada = new DialogJornada();
                                            ActMenu.jornada.show(getSupportFragmentManager() , "Dialog_Legenda");
                                        }
                                        return;
                                    }

                                    checkInCheckOut(cliente);
                                }

                                @Override
                                public void foraDaJornada(boolean validaJornada, boolean isEscala, boolean usuarioJornada, boolean naoIniciada) {
                                    Log.i("ActClientes", "Not implemented");
                                }

                                @Override
                                public void isForcaJornada(boolean jornada){
                                    if (!jornada)
                                        checkInCheckOut(cliente);
                                }

                                @Override
                                public void naoUtilizaJornada(boolean naoUtiliza) {
                                    if(naoUtiliza){
                                        checkInCheckOut(cliente);
                                    }
                                }
                            }, false, false);

                        } break;
                        case ATUALIZAR_COORDENADAS: {
                            // With REGISTRAR_COORD_CLI_SEM_SENHA set to 'S' coordinates are stored
                            // at once; otherwise the unlock screen (TIPO '8') opens and request 52
                            // stores them on approval.
                            boolean senhaAtualizarCoord = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "REGISTRAR_COORD_CLI_SEM_SENHA", "N").equals("S");
                            if (senhaAtualizarCoord) {
                                RegistrarCoordenadas(cliente.getCodigo(), App.getGeoLocalizacaoAtual());
                            } else {
                                Intent intent = new Intent(ActClientes.this, ActFerramentasDesbloqueioCliente.class);
                                intent.putExtra("TIPO", "8");
                                intent.putExtra("RECID", cliente.getCodigo());
                                intent.putExtra("MOTIVO_DESBLOQUEIO", "Atualizar Coordenadas");
                                ActClientes.this.startActivityForResult(intent, 52);
                            }
                        }
                        break;
                    }
                }
            });
            AlertDialog listaOpcoes = optionBuilder.create();
            listaOpcoes.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.dark_gray)));
            listaOpcoes.getListView().setDividerHeight(2);
            listaOpcoes.show();
        }
    }


    /**
     * On API 23 and later the client opens only with coarse location granted, otherwise an alert
     * explains; below API 23 permissions are granted at install, so it opens directly.
     */
    public final void verificarGps(final Cliente cliente, final boolean novoPedido) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!App.selfPermissionGranted(this, permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActClientes.this);
                builder.setTitle("Atenção");
                builder.setMessage("Foi identificado que o Pedido de Venda está sem permissão para acesso a localização. Favor verifique as configurações do GPS para o aplicativo do Pedido de Venda.");
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            else {
                AbrirCliente(cliente.getCodigo(), novoPedido);
            }
        }
        else {
            AbrirCliente(cliente.getCodigo(), novoPedido);
        }

    }


    /**
     * Cria lista de opções de apresentar para o cliente
     */
    public final List<String> criarOpcoesDoCliente(Cliente cliente) {
        // Labels and listaOpcoes grow together, each add matched by one on the other, which the
        // menu's index lookup depends on. New order, justification and route always come first,
        // then the permission- and setting-driven entries.
        List<String> stringList = new ArrayList<>();
        listaOpcoes = new ArrayList<>();

        stringList.add("Novo Pedido");
        listaOpcoes.add(OpcoesEnum.NOVO_PEDIDO);

        stringList.add("Justificar Visita");
        listaOpcoes.add(OpcoesEnum.JUSTIFICAR_VISITA);

        stringList.add("Traçar Rota");
        listaOpcoes.add(OpcoesEnum.TRACAR_ROTA);

        if (possuiTremBala) {
            stringList.add("Nova Pesquisa");
            listaOpcoes.add(OpcoesEnum.NOVA_PESQUISA);
        }
        if (vHabilitarEdicaoCliente) {
            stringList.add("Editar Cliente");
            listaOpcoes.add(OpcoesEnum.EDITAR_CLIENTE);
        }

        if (vHabilitarCriacaoVisita) {
            stringList.add("Gerar Visita Avulsa");
            listaOpcoes.add(OpcoesEnum.GERAR_VISITA_AVULSA);
        }

        fTemOpcaoCheckInOut = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZA_CHECKIN_CHECKOUT", false);
        if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGA_CHECKIN_JUSTIFICATIVA", false)){
            fTemOpcaoCheckInOut = true;
        }

        boolean isCheckin;
        GeoLocations geo = new GeoLocations();
        // An open check-in makes the label 'Efetuar Checkout'; the enum value is the same either
        // way.
        isCheckin = geo.ConsultarCheckin(cliente.getCodigo());

        if (fTemOpcaoCheckInOut && !fBloqueiaUsoGPS) {
            if (!isCheckin) {
                stringList.add("Efetuar Checkin");
            } else {
                stringList.add("Efetuar Checkout");
            }
            listaOpcoes.add(OpcoesEnum.EFETUAR_CHECKIN_CHECKOUT);
        }

        // adiciona a opção para atualizar as coordenadas do cliente
        boolean isPermiteAtuaCoord = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_TRACKING_ENABLED", "N").equals("S");
        boolean permiteAtualizarCoord = App.getUsuario().CheckIfAccessIsGranted(200, 38);
        // Coordinate updates need GPS tracking 'S', GPS data not blocked and the user access read
        // above.
        if (isPermiteAtuaCoord && !fBloqueiaUsoGPS && permiteAtualizarCoord) {
            stringList.add("Atualizar Coordenadas");
            listaOpcoes.add(OpcoesEnum.ATUALIZAR_COORDENADAS);
        }

        if (vAnotacoesSobrecliente) {
            stringList.add("Anotações sobre o Cliente");
            listaOpcoes.add(OpcoesEnum.ANOTACOES_DO_CLIENTE);
        }

        return stringList;
    }

    /**
     * Keeps installed apps for route drawing. The && binds first, so a '.maps' package must also
     * be launchable, while any package containing 'waze' is kept either way; a lookup failure for
     * one app is printed and skipped.
     */
    public final List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        PackageManager pm = getPackageManager();
        ArrayList<ApplicationInfo> applist = new ArrayList<>();
        for (ApplicationInfo info : list) {
            try {
                if (null != pm.getLaunchIntentForPackage(info.packageName) && info.packageName.contains(".maps") || info.packageName.contains("waze")) {
                    applist.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applist;
    }

    /**
     * Efetua CheckIn/CheckOut
     *
     * @param cliente cliente selecionado
     */
    public void checkInCheckOut(final Cliente cliente) {
        try {
            Clientes.TipoCheck tipoCheck;
            boolean isCheckin;

            // isCheckin true means an open check-in exists, so this call performs a checkout.
            GeoLocations geo = new GeoLocations();
            isCheckin = geo.ConsultarCheckin(cliente.getCodigo());
            final Clientes mCli = new Clientes();

            // Saved before the GPS check so the settings round trip (request 54) can retry this
            // client.
            this.clienteCheckin = cliente;

            if (!App.isGPSAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("O GPS deve estar habilitado para efetuar o Checkin/Checkout. Deseja habilitar agora?")
                        .setCancelable(false)
                        .setNegativeButton("Não", null)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                LocationManager locationManager = (LocationManager) ActClientes.this.getSystemService(Context.LOCATION_SERVICE);
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                ActClientes.this.startActivityForResult(intent, 54);
                            }
                        });
                builder.create().show();
            }
            else {
                tipoCheck = isCheckin ? Clientes.TipoCheck.Checkout : Clientes.TipoCheck.Checkin;

                // Before a check-in, any check-in anywhere still lacking a checkout stops the
                // operation; otherwise earlier check-in/checkout records are deleted first.
                if (tipoCheck.name().equals("Checkin")) {
                    selratia.android.DAL.GeoLocations glDAL = new selratia.android.DAL.GeoLocations();

                    List<GeoLocation> lstLocations;
                    lstLocations = glDAL.CarregarCheckinSemCheckout();
                    if (!(lstLocations == null || lstLocations.isEmpty())) {
                        AlertDialog.Builder build = new AlertDialog.Builder(ActClientes.this);
                        build.setNeutralButton("OK", null);
                        build.setIconAttribute(android.R.attr.alertDialogIcon);
                        build.setTitle("Atenção");
                        build.setMessage("Realizar checkout no cliente anterior antes de fazer novo checkin.");
                        build.create().show();

                        return;
                    }
                    // Remove os registros de checkin/checkout anteriores
                    glDAL.excluirCheckinCheckoutAnteriores();
                }

                Clientes clientes = new Clientes();
                Boolean permiteAtendimento = App.getUsuario().CheckIfAccessIsGranted(202, 2);
                int utilizaDiasRotaAnterior = Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia, "DIAS_PERMITIDOS_ROTEIRO_ANTERIOR", 0);

                RoteiroVisitas roteiroVisitas = new RoteiroVisitas();
                try {
                // A client served in earlier routes within DIAS_PERMITIDOS_ROTEIRO_ANTERIOR days
                // skips both route validations; zero days turns this shortcut off.
                boolean clienteAtendeuRotaAnterior = utilizaDiasRotaAnterior > 0 && roteiroVisitas.verificaAtendimentoRotasAnteriores(cliente.getCodigo(), utilizaDiasRotaAnterior);

                boolean pertenceRoteiro = clientes.VerificaClientePertenceRoteiro(cliente.getCodigo());

                Boolean naoAtender = App.getUsuario().CheckIfAccessIsGranted(202, 3);

                boolean permiteConsultaDentroDoRoteiro = App.getUsuario().CheckIfAccessIsGranted(202, 4);

                String log = null;

                Boolean permiteRoteiroSemanal = App.getUsuario().CheckIfAccessIsGranted(202, 9);

                boolean isAtendido = roteiroVisitas.verificaAtendidoOuJustificadoHoje(cliente.getCodigo());

                if (!clienteAtendeuRotaAnterior) {
                    boolean usarHoraBanco = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "USAR_HORA_BANCO_NO_ROTEIRO", false);
                    boolean vistaAvulsa = roteiroVisitas.verificaVistaAvulsa(cliente.getCodigo());
                    boolean permitidaValidacao = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_CHECKIN_SEQ_VISITA_AVULSA", true);

                    // 1ª Valida pertence ao roteiro - hoje
                    if (!isAtendido && (!permiteRoteiroSemanal || !clientes.clienteEstaNoRoteiroSemanal(cliente.getCodigo()))
                            && permiteAtendimento && !pertenceRoteiro
                            && !clientes.isClienteDentroDoRoteiro(usarHoraBanco ? App.getCalendarDoOracle() : Calendar.getInstance(), cliente.getCodigo(), DIAS_ATENDI_ROTEIRO_SEMANAL)
                            && !permiteConsultaDentroDoRoteiro) {
                        // Out-of-route applies when the client is not served today, not on the
                        // weekly route (or weekly access is lacking), attendance is allowed, it is
                        // not in today's route, it is outside the route window and the in-route
                        // access is absent.
                        log = "Não é possivel efetuar " + (!isCheckin ? "checkin" : "checkout") + " para cliente fora do roteiro de hoje";
                    } else if (naoAtender && !isAtendido) {

                        // Verifica se próximo cliente da sequência de roteiro é diferente do selecionado
                        Cliente clienteProximoRota = clientes.ProximoClienteRota(permiteRoteiroSemanal);
                        // The sequence rule applies to check-ins only, when the next client
                        // differs and attendance is allowed; an exempt extra visit clears the
                        // message.
                        if (tipoCheck != Clientes.TipoCheck.Checkout && clienteProximoRota != null && clienteProximoRota.getCodigo() != cliente.getCodigo() && permiteAtendimento) {

                            log = "Para efetuar checkin é necessário que a sequência de visitas seja cumprida.\n" + " O próximo cliente da rota é: "
                                    + "\n Código:" + String.valueOf(clienteProximoRota.getCodigo())
                                    + "\n " +"Nome: " + clienteProximoRota.getNome();

                            String corpo = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "MENSAGEM_VISITA_CORPO", "").trim();
                            // Here the configured body passes through verificaCaracteresHtml
                            // before the placeholders are replaced.
                            String corpoHtml = new ConversorCaracteresEspeciais().verificaCaracteresHtml(corpo);

                            if (!Primitives.IsNullOrEmpty(corpoHtml))
                                log = corpoHtml.replace("COD_CLI", String.valueOf(clienteProximoRota.getCodigo())).replace("NOME_CLIENTE", clienteProximoRota.getNome()).replace("<br />", "\n");

                            if (vistaAvulsa && !permitidaValidacao) {
                                log = null;
                            }
                        }
                        else if (clienteProximoRota == null && (!vistaAvulsa || permitidaValidacao)) { // Validação de roteiro incompleto, clientes que não foram atendidos/justificados
                            log = "Existem clientes que fazem parte do roteiro de hoje, deveriam ter sido visitados e ainda não foram atendidos/justificados.";
                        }
                    }
                }

                boolean obrigaAtendimento = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGAR_ATENDIMENTO_PARA_CHECKOUT", false);
                boolean obrigaJustificativa = false;

                // For a checkout with OBRIGAR_ATENDIMENTO_PARA_CHECKOUT, today's orders plus
                // justifications must reach one. Example: 0 orders and 1 justification give 1 and
                // pass; 0 and 0 block and also withhold the password option.
                if(!isAtendido && isCheckin && obrigaAtendimento){

                    // Today's date in device time as yyyy-MM-dd, the key both counts use.
                    String dataHoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                    Pedidos pedidos = new Pedidos();
                    int qtdPedidos = pedidos.consultarQuantidadePedidosCliente(cliente.getCodigo(), dataHoje);
                    pedidos.Dispose();

                    int qtdJustificativas = roteiroVisitas.consultarQuantidadeJustificativasCliente(cliente.getCodigo(), dataHoje);
                    int qtdAtendimentos = qtdPedidos + qtdJustificativas;

                    if(qtdAtendimentos == 0) {
                        obrigaJustificativa = true;
                        log = "É necessário realizar um atendimento para fazer o checkout. Favor fazer um pedido ou justificar a visita para prosseguir";
                    }
                }

                // #############################################
                // ########### VALIDAR BLOQUEIOS ###############
                // #############################################

                if(log == null) {
                    // Block rules run only when no earlier check failed; the first element of the
                    // returned pair is the message.
                    Pair msg = Validacoes.ValidarBloqueio(clientes.CarregarCliente(cliente.getCodigo(), false, false, false), App.getGeoLocalizacaoAtual(), false, false);
                    if (msg != null) {
                        log = (String) msg.first;
                    }
                }

                // #############################################
                // ########### FIM VALIDAR BLOQUEIOS ###########
                // #############################################

                if (log != null) {
                    AlertDialog.Builder build = new AlertDialog.Builder(ActClientes.this);
                    build.setIconAttribute(android.R.attr.alertDialogIcon);
                    build.setTitle("Atenção");
                    Boolean podeSoliciSenha = App.getUsuario().CheckIfAccessIsGranted(202, 8);
                    Boolean podeSoliciSenGeral = App.getUsuario().CheckIfAccessIsGranted(200, 36);


                    // A password may be requested for a checkout with its access, or with the
                    // general access, unless an attendance is lacking; finalIsCheckin is passed as
                    // SolicitarSenhaCheckInOut's checkout flag.
                    if (((isCheckin && podeSoliciSenha) || podeSoliciSenGeral) && !obrigaJustificativa) {
                        final boolean finalIsCheckin = isCheckin;
                        log = log + "\nDeseja entrar em contato com a empresa, solicitando uma senha para prosseguir?";
                        build.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SolicitarSenhaCheckInOut(finalIsCheckin, cliente.getCodigo());
                            }
                        });

                        build.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("ActClientes", "Not implemented");
                            }
                        });
                    }
                    else {
                        // Without the password route the message just ends with '!' and an OK
                        // button.
                        log = log + "!";
                        build.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("ActClientes", "Not implemented");
                            }
                        });
                    }

                    build.setMessage(log);
                    build.create().show();
                    // Returning inside try still runs the finally block that disposes the BLL
                    // objects.
                    return;
                }

                // Passes false where the password path passes true, then refreshes the list.
                mCli.EfetuarCheckinCheckout(this, this, cliente.getCodigo(), tipoCheck, false);
                this.pesquisar();
                } finally {
                    clientes.Dispose();
                    roteiroVisitas.Dispose();
                }
            }
        } catch (Exception ex) {
            // Any exception from the lookups above is shown with its message.
            AlertDialog.Builder builderErro = new AlertDialog.Builder(this);
            builderErro.setNeutralButton("OK", null);
            builderErro.setIconAttribute(android.R.attr.alertDialogIcon);
            builderErro.setTitle("Erro");
            builderErro.setMessage(ex.getMessage());
            builderErro.create().show();

        }
    }

    /**
     * Praça mode swaps the description box's focus listener for one that opens the dropdown, opens
     * it on click too, and on a pick stores the praça code and searches. Turning it off clears the
     * adapter and restores this activity as focus listener; the click and item listeners stay set.
     */
    public void ativarAutoCompleteViewPraca(boolean ativar) {
        if (ativar) {
            this.editTextCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editTextCliente.showDropDown();
                    }
                }
            });

            this.editTextCliente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editTextCliente.showDropDown();
                }
            });

            this.editTextCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = parent.getAdapter().getItem(position);
                    Praca praca = (Praca) item;

                    pracaSelecionada = Integer.toString(praca.getCodigo());
                    pesquisarPorPraca();
                }
            });

            ArrayAdapter<Praca> adapter = new ArrayAdapter<Praca>
                    (this, android.R.layout.simple_dropdown_item_1line, new norvavan.android.Util.ArrayList());

            Pracas pracas = new Pracas();
            // Praças are loaded on the main thread each time praça mode is applied.
            List<Praca> listaPracas = pracas.listarPracas(false, true);
            for (Praca praca : listaPracas) {
                adapter.add(praca);
            }

            this.editTextCliente.setAdapter(adapter);
        } else {
            this.editTextCliente.setAdapter(null);
            this.editTextCliente.setOnFocusChangeListener(this);
        }
    }

    /**
     * Returns false and offers the location settings (request 50) only when GPS data is not
     * blocked, GPS_IS_REQUIRED_CONFEC_PEDIDO is on and GPS is off; it returns true in every other
     * case.
     */
    public final boolean ValidaGPSAtivo() {
        boolean valido = false;
        if (!fBloqueiaUsoGPS && fObrigatorioUsarGPS && !App.isGPSAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("O GPS deve estar habilitado para justificar a visita. Deseja habilitar agora?")
                    .setCancelable(false)
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            LocationManager lm = (LocationManager) ActClientes.this.getSystemService(Context.LOCATION_SERVICE);
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            ActClientes.this.startActivityForResult(intent, 50);
                        }
                    });
            builder.create().show();
        } else {
            valido = true;
        }

        return valido;
    }

    /**
     * Returns false, with an alert, when check-in is in use, the client wasn't served or justified
     * today and has no check-in; the test runs only while GPS data isn't blocked or check-in is
     * mandatory for justification. The exception is caught at once and only its message is shown.
     */
    public final boolean validaCheckin(boolean temCheckin, int codigo) {
        boolean valido = true;

        if(!App.bloqueiaDadosGPS() || Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OBRIGA_CHECKIN_JUSTIFICATIVA", false)) {
            boolean atendeu = new RoteiroVisitas().verificaAtendidoOuJustificadoHoje(codigo);

            if (temCheckin && !atendeu) {
                GeoLocations geoLocations = new GeoLocations();
                boolean realizouCheckin = geoLocations.ConsultarCheckin(codigo);

                if (!realizouCheckin) {
                    valido = false;
                    try {
                        throw new BLLGeneralException("Não foi efetuado checkin para este cliente.\nFavor efetuar checkin para realizar a operação.");
                    } catch (BLLGeneralException ex) {
                        Log.e("PESALES", "Erro Checkin");
                        App.showSimpleAlert(this, "Atenção", ex.getMessage());
                    }
                }
            }
        }
        return valido;
    }
}
