/*
 * Builds the search filter for a list of pedidos, orçamentos or garantias and opens
 * ActConsultaPedidoListagem with it. onCreate looks up the views, loads the last date range and
 * date-filter choice from "PESalesPrefs", and fills the type, status and filial spinners. onResume
 * reapplies the stored spinner selections. onItemSelected records user choices in shared fields
 * (vTipoPesquisa, eTipoPesquisa, vStatus, vSelectedStatusERP, vSelectedCodFilial) and saves
 * defaults through Configuracoes, using the loadedSpinner flags to skip callbacks the spinners
 * raise on their own. On Consultar, atualizarFiltroPedido turns those fields into a PedidoFilter
 * stored on App, the dates are saved, and the listing is started for a result.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.Validacoes;
import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Filiais;
import selratia.android.Entity.Filial;
import selratia.android.Entity.User;
import selratia.android.Entity.pedido.PedidoFilter;
import selratia.android.R;
import selratia.android.enums.TipoPesquisaPedidoEnum;
import selratia.android.jobs.EnviarPedidosJob;
import selratia.android.utilities.MasterActivity;

/**
 * The activity is itself the selection listener, so one onItemSelected, switched on the spinner's
 * view id, serves all four spinners.
 */
public class ActConsultaPedido extends MasterActivity implements
        AdapterView.OnItemSelectedListener
{

    public DatePickerDialog dataInicioDialog;
    public DatePickerDialog dataTerminoDialog;
    /**
     * Request code shared by pesquisa and onActivityResult; the two must match for the name box to
     * be cleared after the listing returns.
     */
    public int REQUEST_RESULT_DATA = 1;

    public Spinner spinnerTipo;
    public Spinner spinnerStatusPedido;
    public Spinner spinnerFilial;
    public Spinner spinnerStatusPedidoERP;
    public CheckBox chkFiltroDataFaturamento;
    public CheckBox chkFiltroDataDigitacaoPed;
    public LinearLayout linearFiltroFilial;
    public LinearLayout linearDataFaturamento;
    /**
     * The two date-mode flags are kept mutually exclusive by the checkbox listeners and are
     * persisted by SavePreferences under FILTRO_DATA_FAT and FILTRO_DATA_DIG.
     */
    public boolean vUtilizarFiltroDataFaturamento = false;
    public boolean vvUtilizarFiltroDataDigitacaoPedido = false;
    public TextView textViewData;

    /**
     * Committed date range, used by the filter and the labels; it changes only after the end
     * picker accepts a valid pair.
     */
    public LocalDate vDataIni;
    public LocalDate vDataFim;
    /**
     * Index into arrayTiposPedido; it is also the type item's codigo, because codigo equals list
     * position.
     */
    public int vTipoPesquisa;
    public boolean vAcessoBasicoPedidos;
    public boolean vAcessoBasicoOrcamentos;
    /**
     * Each flag starts true so the one callback a spinner raises when its adapter is first laid
     * out is ignored and not saved as a user choice.
     */
    public boolean loadedSpinnerTipo = true;
    public boolean loadedSpinnerStatus = true;
    public boolean loadedSpinnerStatusERP = true;
    public boolean loadedSpinnerFilial = true;

    public EditText txtNomeRazaoCNPJ;

    /**
     * Candidate dates held between the start and end pickers until the pair passes the order
     * check.
     */
    public LocalDate vDataIniValidate;
    public LocalDate vDataFimValidate;

    /**
     * Description of the chosen type, compared against TipoPesquisa descriptions to pick status
     * keys and the ERP filter behaviour.
     */
    public String eTipoPesquisa;
    public int indiceTipoPesquisaPadrao;

    public String inUsaTipoVendaGarantia;
    /**
     * "0" means no filial filter; the "[Todas as Filiais]" entry maps back to this same value.
     */
    public String vSelectedCodFilial = "0";

    public ArrayList<ObjetoSpinnerFiltroPedido> arrayTiposPedido;
    /**
     * One-letter ERP status code from getTipoStatusERP; "T" is what position 7 and any unmapped
     * position give.
     */
    public String vSelectedStatusERP = "T";

    /**
     * Status code, equal to its position in the status spinner, so it is passed straight to
     * setSelection.
     */
    public int vStatus = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before anything below reads App, such as App.getUsuario() in iniciarVariaveis.
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.consulta_pedido);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Inicializa componentes
        iniciarVariaveis();

        // Carrega preferencias, insere valores da ultima pesquisa
        carregarPreferencias();

        // Must follow carregarPreferencias, since it reads the two date-mode flags that method
        // loads.
        carregarCheckboxDatas();

        // Carrega a data de inicio e data de fim no respectivo layout
        carregarDadosDosLabels();

        // Configura caixas de dialogo para selecao de data
        configurarDialogosDeData();

        // Adapters are only set here; the selections themselves are applied later by onResume
        // through configurarDadosNosSpinners.
        carregarSpinnerStatusPedido();

        // Also rebuilds arrayTiposPedido, which configurarDadosNosSpinners and onItemSelected
        // index by vTipoPesquisa, so this must run before the first resume.
        carregarSpinnerTipoPedido();

        carregarFiliais();
    }

    /**
     * Shows the saved date mode, then attaches listeners that make the two checkboxes one
     * exclusive choice controlling the shared date panel.
     */
    public final void carregarCheckboxDatas()
    {
        // These checks happen before the listeners below exist, so restoring the saved mode
        // neither animates the panel nor changes its label text.
        if (vUtilizarFiltroDataFaturamento)
        {
            chkFiltroDataFaturamento.setChecked(true);
            linearDataFaturamento.setVisibility(View.VISIBLE);
        }
        else if (vvUtilizarFiltroDataDigitacaoPedido)
        {
            chkFiltroDataDigitacaoPed.setChecked(true);
            linearDataFaturamento.setVisibility(View.VISIBLE);
        }

        chkFiltroDataFaturamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking one box unchecks the other; that reenters the other listener with
                // isChecked false, but its branch needs both boxes unchecked, so the panel stays
                // visible. Only clearing the last checked box hides the panel and resets both
                // flags.
                if (isChecked)
                {
                    linearDataFaturamento.setVisibility(View.VISIBLE);
                    linearDataFaturamento.startAnimation(AnimationUtils.loadAnimation(
                            ActConsultaPedido.this, android.R.anim.slide_in_left));
                    // The same date panel serves both modes; only this label tells the user which
                    // date the range applies to.
                    textViewData.setText("Data de Previsão de Faturamento:");
                    vUtilizarFiltroDataFaturamento = true;
                    vvUtilizarFiltroDataDigitacaoPedido = false;
                    chkFiltroDataDigitacaoPed.setChecked(false);
                }
                else if ((!chkFiltroDataDigitacaoPed.isChecked())
                        && (!chkFiltroDataFaturamento.isChecked()))
                {
                    linearDataFaturamento.setVisibility(View.GONE);
                    vUtilizarFiltroDataFaturamento = false;
                    vvUtilizarFiltroDataDigitacaoPedido = false;
                }
            }
        });

        chkFiltroDataDigitacaoPed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    linearDataFaturamento.setVisibility(View.VISIBLE);
                    linearDataFaturamento.startAnimation(AnimationUtils.loadAnimation(
                            ActConsultaPedido.this, android.R.anim.slide_in_left));
                    textViewData.setText("Data de Digitação do Pedido/Orçamento:");
                    vvUtilizarFiltroDataDigitacaoPedido = true;
                    vUtilizarFiltroDataFaturamento = false;
                    chkFiltroDataFaturamento.setChecked(false);
                }
                else if ((!chkFiltroDataDigitacaoPed.isChecked())
                        && (!chkFiltroDataFaturamento.isChecked()))
                {
                    linearDataFaturamento.setVisibility(View.GONE);
                    vUtilizarFiltroDataFaturamento = false;
                    vvUtilizarFiltroDataDigitacaoPedido = false;
                }
            }
        });
    }

    /**
     * Reads the user's access and the warranty setting, looks up the views and attaches click and
     * selection listeners; it must precede carregarPreferencias, which checks boxes found here.
     */
    public final void iniciarVariaveis()
    {
        User usuario = App.getUsuario();
        // These two flags decide which types configurarSpinnerTipoPedido lists and how
        // configurarDadosNosSpinners resolves the saved type.
        vAcessoBasicoPedidos = usuario.CheckIfAccessIsGranted(400, 1);
        vAcessoBasicoOrcamentos = usuario.CheckIfAccessIsGranted(300, 1);

        // Read per user id; only "S", in any letter case, adds the Garantias type, and the default
        // "N" leaves it out.
        inUsaTipoVendaGarantia = Configuracoes.obterParametro(
            "HABILITA_VENDA_GARANTIA",
            String.valueOf(App.getUsuario().getId()),
                "N",
                true);

        // Configura click do botão "Consultar"
        Button btnConsultar = findViewById(R.id.btnConsultar);
        btnConsultar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pesquisa();
            }
        });

        // Popula o spinner com status e tipo (pedido/orcamento)
        new DataSpinner(0, "Pendentes");
        new DataSpinner(1, "Bloqueados");
        new DataSpinner(2, "Enviados");
        new DataSpinner(3, "[Todos os itens]");
        if (vAcessoBasicoOrcamentos && vAcessoBasicoPedidos)
        {
            DataSpinner dsTemp[];
            if ("S".equalsIgnoreCase(inUsaTipoVendaGarantia))
            {
                dsTemp = new DataSpinner[3];
            }
            else
            {
                dsTemp = new DataSpinner[2];
            }
            dsTemp[0] = new DataSpinner(0, TipoPesquisa.Pedidos.toString());
            dsTemp[1] = new DataSpinner(1, TipoPesquisa.Orcamentos.toString());
            if ("S".equalsIgnoreCase(inUsaTipoVendaGarantia))
            {
                dsTemp[2] = new DataSpinner(2, TipoPesquisa.Garantia.toString());
            }

        }
        else if (!vAcessoBasicoOrcamentos && vAcessoBasicoPedidos)
        {
            DataSpinner dsTemp[];
            if ("S".equalsIgnoreCase(inUsaTipoVendaGarantia))
            {
                dsTemp = new DataSpinner[2];
            }
            else
            {
                dsTemp = new DataSpinner[1];
            }
            dsTemp[0] = new DataSpinner(0, TipoPesquisa.Pedidos.toString());

            if ("S".equalsIgnoreCase(inUsaTipoVendaGarantia))
            {
                dsTemp[1] = new DataSpinner(2, TipoPesquisa.Garantia.toString());
            }
        }
        else if (vAcessoBasicoOrcamentos && !vAcessoBasicoPedidos)
        {
            DataSpinner dsTemp[];
            if ("S".equalsIgnoreCase(inUsaTipoVendaGarantia))
            {
                dsTemp = new DataSpinner[2];
            }
            else
            {
                dsTemp = new DataSpinner[1];
            }

            dsTemp[0] = new DataSpinner(1, TipoPesquisa.Orcamentos.toString());
            if ("S".equalsIgnoreCase(inUsaTipoVendaGarantia))
            {
                dsTemp[1] = new DataSpinner(2, TipoPesquisa.Garantia.toString());
            }
        }

        spinnerTipo = findViewById(R.id.spnTipo);
        spinnerStatusPedido = findViewById(R.id.spnStatus);
        spinnerFilial = findViewById(R.id.spnFilial);
        spinnerStatusPedidoERP = findViewById(R.id.spnStatusPedidoERP);

        linearFiltroFilial = findViewById(R.id.linearFiltroFilial);
        linearDataFaturamento = findViewById(R.id.linearDataFaturamento);
        // The flags still hold their field defaults at this point, so the panel starts hidden
        // until carregarCheckboxDatas shows it for a saved mode.
        linearDataFaturamento.setVisibility(vUtilizarFiltroDataFaturamento ? View.VISIBLE : View.GONE);
        chkFiltroDataFaturamento = findViewById(R.id.chkFiltroDataFaturamento);
        chkFiltroDataDigitacaoPed = findViewById(R.id.chkFiltroDataDigitacaoPed);

        txtNomeRazaoCNPJ = findViewById(R.id.txtNomeRazao);

        textViewData = findViewById(R.id.textView1);

        final Button btnConsultar2 = findViewById(R.id.btnConsultar);
        btnConsultar2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pesquisa();
            }
        });

        // Agenda o envio de pedidos
        findViewById(R.id.btn_envio_pedido).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // Schedules EnviarPedidosJob to run now, letting the user start sending from this
               // screen.
               EnviarPedidosJob.scheduleJobNow();
            }
        });

        // Cancela o envio de pedidos
        findViewById(R.id.btn_cancela_envio_pedido).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancels the job by its tag "EnviarPedidosJob".
                EnviarPedidosJob.cancelJob("EnviarPedidosJob");
            }
        });

        // All four spinners report to this activity; see the loadedSpinner flags for how their
        // first automatic callback is skipped.
        spinnerTipo.setOnItemSelectedListener(this);
        spinnerStatusPedido.setOnItemSelectedListener(this);
        spinnerFilial.setOnItemSelectedListener(this);
        spinnerStatusPedidoERP.setOnItemSelectedListener(this);

        spinnerTipo.setPrompt("Selecione o tipo de pesquisa");
        spinnerStatusPedido.setPrompt("Selecione o status do Pedido");
        spinnerStatusPedidoERP.setPrompt("Status do Pedido no ERP");
    }

    public final void carregarSpinnerStatusPedido()
    {
        // Status codes 0 to 3 equal their positions, which is what lets vStatus serve as both the
        // saved value and the selection index.
        ObjetoSpinnerFiltroPedido[] arStatusPedido = configurarSpinnerStatusPedido();
        ArrayAdapter<ObjetoSpinnerFiltroPedido> adpStatusPedido = new ArrayAdapter<>(ActConsultaPedido.this, android.R.layout.simple_spinner_item, arStatusPedido);
        adpStatusPedido.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatusPedido.setAdapter(adpStatusPedido);
    }

    public final void carregarSpinnerTipoPedido()
    {
        ObjetoSpinnerFiltroPedido[] arTipoPedido = configurarSpinnerTipoPedido();
        ArrayAdapter<ObjetoSpinnerFiltroPedido> adpTipoPedido = new ArrayAdapter<>(ActConsultaPedido.this, android.R.layout.simple_spinner_item, arTipoPedido);
        adpTipoPedido.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTipo.setAdapter(adpTipoPedido);
    }

    public final ObjetoSpinnerFiltroPedido[] configurarSpinnerStatusPedido()
    {
        ObjetoSpinnerFiltroPedido[] arStatus = new ObjetoSpinnerFiltroPedido[4];
        arStatus[0] = new ObjetoSpinnerFiltroPedido(0, "Pendentes");
        arStatus[1] = new ObjetoSpinnerFiltroPedido(1, "Bloqueados");
        arStatus[2] = new ObjetoSpinnerFiltroPedido(2, "Enviados");
        arStatus[3] = new ObjetoSpinnerFiltroPedido(3, "[Todos os itens]");

        return arStatus;
    }

    /**
     * Rebuilds arrayTiposPedido with only the types the user may see, in the fixed order Pedidos,
     * Orçamentos, Garantias.
     */
    public final ObjetoSpinnerFiltroPedido[] configurarSpinnerTipoPedido()
    {
        ObjetoSpinnerFiltroPedido[] arTipos;

        arrayTiposPedido = new ArrayList<>();

        // O codigo de cada tipo corresponde a sua posicao na lista
        int i = 0;
        if (vAcessoBasicoPedidos)
        {
            arrayTiposPedido.add(new ObjetoSpinnerFiltroPedido(0, "Pedidos", TipoPesquisaPedidoEnum.Pedidos));
            i = 1;
        }
        if (vAcessoBasicoOrcamentos)
        {
            arrayTiposPedido.add(new ObjetoSpinnerFiltroPedido(i, "Orçamentos", TipoPesquisaPedidoEnum.Orcamentos));
            i++;
        }
        // i holds the next free index: with only orçamentos access and warranties on, Orçamentos
        // gets 0 and Garantias 1; Garantias is always last, so i need not grow after it.
        if ("S".equalsIgnoreCase(inUsaTipoVendaGarantia))
        {
            arrayTiposPedido.add(new ObjetoSpinnerFiltroPedido(i, "Garantias", TipoPesquisaPedidoEnum.Garantias));
        }

        arTipos = arrayTiposPedido.toArray(new ObjetoSpinnerFiltroPedido[arrayTiposPedido.size()]);

        return arTipos;
    }

    /**
     * Called from onResume to resolve eTipoPesquisa from the type at vTipoPesquisa, apply the type
     * and status selections, and set up the ERP spinner; vTipoPesquisa must be a valid index into
     * arrayTiposPedido.
     */
    public final void configurarDadosNosSpinners()
    {
        TipoPesquisaPedidoEnum tipoPedidoSel = arrayTiposPedido.get(vTipoPesquisa).tipoPedido;
        if (tipoPedidoSel == TipoPesquisaPedidoEnum.Pedidos)
        {
            if (!vAcessoBasicoPedidos)
            {
                eTipoPesquisa = TipoPesquisa.Orcamentos.toString();
            }
            else
            {
                eTipoPesquisa = TipoPesquisa.Pedidos.toString();
            }
        }
        else if (tipoPedidoSel == TipoPesquisaPedidoEnum.Orcamentos)
        {
            if (!vAcessoBasicoOrcamentos)
            {
                eTipoPesquisa = TipoPesquisa.Pedidos.toString();
            }
            else
            {
                eTipoPesquisa = TipoPesquisa.Orcamentos.toString();
            }

            // Orçamentos is in the list here, so unless the user also has pedidos access it sits
            // at index 0.
            if (!(vAcessoBasicoOrcamentos && vAcessoBasicoPedidos))
            {
                vTipoPesquisa = 0;
            }
        }
        else
        {
            // For Garantias, eTipoPesquisa takes the enum's own string form and the index falls
            // back to indiceTipoPesquisaPadrao, the last code picked in the type spinner (0 before
            // any pick).
            eTipoPesquisa = tipoPedidoSel.toString();
            vTipoPesquisa = indiceTipoPesquisaPadrao;
        }

        spinnerTipo.setSelection(vTipoPesquisa);
        spinnerStatusPedido.setSelection(vStatus);

        // Somente tipo Pedido e Garantia usam o filtro de status no ERP
        if (vAcessoBasicoPedidos)
        {
            // The Pedidos test reads the selected item's text, which equals TipoPesquisa.Pedidos's
            // description; the stored ERP option defaults to position 7 when none was saved.
            if (spinnerTipo.getSelectedItem().toString().equals(TipoPesquisa.Pedidos.toString())
                || eTipoPesquisa.equals(TipoPesquisa.Garantia.toString()))
            {
                spinnerStatusPedidoERP.setSelection(Configuracoes
                        .ObterConfiguracaoRegistroInt("LastOptionStatusERP", 7));

                vSelectedStatusERP = getTipoStatusERP(spinnerStatusPedidoERP
                        .getSelectedItemPosition());
                spinnerStatusPedidoERP.setEnabled(true);
            }
            else
            {
                // Other types are fixed at position 7, the one getTipoStatusERP maps to "T", and
                // the spinner is locked so it cannot be changed.
                spinnerStatusPedidoERP.setSelection(7);
                spinnerStatusPedidoERP.setEnabled(false);
            }
        }

        // PEDIDOS_BLOQ forces status code 1, which is "Bloqueados" in
        // configurarSpinnerStatusPedido, on the first resume only. Otherwise the stored default
        // for the current type is used.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean("PEDIDOS_BLOQ", false))
        {
            vStatus = 1;
            spinnerStatusPedido.setSelection(vStatus);
            getIntent().removeExtra("PEDIDOS_BLOQ");
        }
        else
        {
            // Otherwise vStatus is replaced by the stored default for the current eTipoPesquisa.
            atualizarStatusPedido();
        }

        txtNomeRazaoCNPJ = findViewById(R.id.txtNomeRazao);

    }

    /**
     * The filter is stored on App and the dates saved before the listing is started, so the
     * listing and the next visit both see this search.
     */
    public final void pesquisa()
    {
        atualizarFiltroPedido();
        SavePreferences();

        Intent listaPedido = new Intent(ActConsultaPedido.this, ActConsultaPedidoListagem.class);
        // The type travels as a TipoPesquisaPedidoEnum extra, derived from eTipoPesquisa at search
        // time.
        listaPedido.putExtra("TIPO_PESQUISA", getTipoPesquisaSelecionada());
        startActivityForResult(listaPedido, REQUEST_RESULT_DATA);
    }

    public final TipoPesquisaPedidoEnum getTipoPesquisaSelecionada()
    {
        // Any description other than "Pedidos" or "Garantias" falls through to Orcamentos.
        if (eTipoPesquisa.equals(TipoPesquisa.Pedidos.toString()))
            return TipoPesquisaPedidoEnum.Pedidos;

        if (eTipoPesquisa.equals(TipoPesquisa.Garantia.toString()))
            return TipoPesquisaPedidoEnum.Garantias;

        return TipoPesquisaPedidoEnum.Orcamentos;

    }

    /**
     * Formats both committed dates with App.dtFormatLongNone; a label missing from the layout is
     * skipped.
     */
    public final void carregarDadosDosLabels()
    {
        final TextView textInicio = findViewById(R.id.textDataInicio);
        final TextView textFim = findViewById(R.id.textDataFim);
        if (textInicio != null)
        {
            textInicio.setText(App.dtFormatLongNone.format(vDataIni.toDate()));
        }
        if (textFim != null)
        {
            textFim.setText(App.dtFormatLongNone.format(vDataFim.toDate()));
        }
    }

    @Override
    public void onBackPressed()
    {
        SavePreferences();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_RESULT_DATA)
        {
            // Runs for any result code, so the next search starts without a client name or CNPJ.
            txtNomeRazaoCNPJ.setText("");
        }
    }

    /**
     * Chains two pickers: Início stores a candidate start and opens Término, which validates the
     * pair before committing; the end picker is opened only from the start picker's onDateSet.
     */
    public final void configurarDialogosDeData()
    {
        // Botao de Inicio
        Button btnDataInicio = findViewById(R.id.btnDataInicio);
        btnDataInicio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dataInicioDialog.show();
            }
        });

        dataInicioDialog = new DatePickerDialog(this, getSupportFragmentManager());
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);
        dataInicioDialog.setTile("Data Início");
        // Joda months are 1-based and the picker's month is 0-based, so March, month 3, is passed
        // as 2.
        dataInicioDialog.setDataInicial(vDataIni.getDayOfMonth(), vDataIni.getMonthOfYear() - 1, vDataIni.getYear());
        dataInicioDialog.setClick(null, new CalendarDatePickerDialogFragment.OnDateSetListener()
        {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth)
            {
                // Only the candidate changes here; if the end picker is abandoned, vDataIni and
                // the labels keep the old range.
                vDataIniValidate = dataInicioDialog.getSelectedDate();
                dataInicioDialog.dismiss();
                dataTerminoDialog.show();
            }
        });

        // Botao Data Termino
        dataTerminoDialog = new DatePickerDialog(this, getSupportFragmentManager());
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);
        dataTerminoDialog.setTile("Data Término");
        dataTerminoDialog.setDataInicial(vDataFim.getDayOfMonth(), vDataFim.getMonthOfYear() - 1, vDataFim.getYear());
        dataTerminoDialog.setClick(null, new CalendarDatePickerDialogFragment.OnDateSetListener()
        {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth)
            {
                vDataFimValidate = dataTerminoDialog.getSelectedDate();
                // A start after the end, e.g. start 10/05 with end 01/05, shows the toast and
                // returns with nothing committed; equal dates pass because compareTo then returns
                // 0.
                if (vDataIniValidate.compareTo(vDataFimValidate) > 0)
                {
                    Toast.makeText(ActConsultaPedido.this, Html.fromHtml("A data de fim <b>deve ser maior</b> que a data de início."), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                vDataIni = vDataIniValidate;
                vDataFim = vDataFimValidate;
                dataTerminoDialog.dismiss();
                carregarDadosDosLabels();
            }
        });

    }


    /**
     * Stores each date as the epoch milliseconds of its LocalDate at start of day, plus both
     * date-mode flags; commit() writes synchronously before the listing starts or finish() runs.
     */
    public final void SavePreferences()
    {
        SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edPrefs = prefs.edit();

        edPrefs.putLong("CONSULTA_PEDIDO_DATAINI", vDataIni.toDate().getTime());
        edPrefs.putLong("CONSULTA_PEDIDO_DATAFIM", vDataFim.toDate().getTime());
        edPrefs.putBoolean("FILTRO_DATA_FAT", vUtilizarFiltroDataFaturamento);
        edPrefs.putBoolean("FILTRO_DATA_DIG", vvUtilizarFiltroDataDigitacaoPedido);

        edPrefs.commit();
    }

    /**
     * Missing keys give today for both dates and false for both modes; the candidate dates are
     * synced so the first end-date check compares against the loaded start.
     */
    public final void carregarPreferencias()
    {
        SharedPreferences prefs;

        prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            vDataIni = new LocalDate(prefs.getLong("CONSULTA_PEDIDO_DATAINI", LocalDate.now().toDate().getTime()));
            vDataFim = new LocalDate(prefs.getLong("CONSULTA_PEDIDO_DATAFIM", LocalDate.now().toDate().getTime()));
            vUtilizarFiltroDataFaturamento = prefs.getBoolean("FILTRO_DATA_FAT", false);
            vvUtilizarFiltroDataDigitacaoPedido = prefs.getBoolean("FILTRO_DATA_DIG", false);

            // The checkboxes were found in iniciarVariaveis and have no listeners yet, so these
            // calls only set their state.
            if (vUtilizarFiltroDataFaturamento)
            {
                chkFiltroDataFaturamento.setChecked(true);
            }
            else if (vvUtilizarFiltroDataDigitacaoPedido)
            {
                chkFiltroDataDigitacaoPed.setChecked(true);
            }

            vDataIniValidate = vDataIni;
            vDataFimValidate = vDataFim;
        }
    }

    /**
     * Each case skips one callback while its loadedSpinner flag is true and flips it to false;
     * code that changes a selection itself flips the flag back so its own change is not treated as
     * a user choice.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        switch (parent.getId())
        {
            case R.id.spnTipo:
                if (loadedSpinnerTipo)
                {
                    loadedSpinnerTipo = !loadedSpinnerTipo;
                    return;
                }

                // Since codigo equals position in arrayTiposPedido, the same number is the list
                // index and the DefaultTipo value saved below.
                indiceTipoPesquisaPadrao = ((ObjetoSpinnerFiltroPedido) spinnerTipo.getSelectedItem()).getCodigo();
                vTipoPesquisa = indiceTipoPesquisaPadrao;

                eTipoPesquisa = arrayTiposPedido
                        .get(vTipoPesquisa).tipoPedido.toString();

                Configuracoes.SalvarConfiguracaoRegistroInt("DefaultTipo",
                        ((ObjetoSpinnerFiltroPedido) spinnerTipo.getSelectedItem()).getCodigo());

                // Somente tipo Pedido e Garantia usam o filtro de status no ERP
                if (eTipoPesquisa.equals(TipoPesquisa.Pedidos.toString())
                    || eTipoPesquisa.equals(TipoPesquisa.Garantia.toString()))
                {
                    spinnerStatusPedidoERP.setEnabled(true);
                }
                else
                {
                    // Types other than Pedidos and Garantias reset the stored ERP option and the
                    // in-memory code to the position-7 "T" default before locking the spinner.
                    Configuracoes.SalvarConfiguracaoRegistroInt(
                            "LastOptionStatusERP", 7);
                    boolean vMudouStatusERP = spinnerStatusPedidoERP.getSelectedItemPosition() != 7;
                    spinnerStatusPedidoERP.setSelection(7);
                    vSelectedStatusERP = "T";
                    // The setSelection(7) above raises a callback on the ERP spinner only when the
                    // position changes, and then this flip makes that callback be swallowed.
                    if (vMudouStatusERP)
                        loadedSpinnerStatusERP = !loadedSpinnerStatusERP;
                    spinnerStatusPedidoERP.setEnabled(false);
                }


                // Switching type loads the status default saved for the new type; if the spinner
                // position differs from it, the position is set and its next callback is skipped.
                atualizarStatusPedido();
                if(vStatus != spinnerStatusPedido.getSelectedItemPosition())
                {
                    spinnerStatusPedido.setSelection(vStatus);
                    loadedSpinnerStatus = !loadedSpinnerStatus;
                }
                break;

            case R.id.spnStatus:
                if (loadedSpinnerStatus)
                {
                    loadedSpinnerStatus = !loadedSpinnerStatus;
                    return;
                }

                vStatus = ((ObjetoSpinnerFiltroPedido) spinnerStatusPedido.getSelectedItem()).getCodigo();

                // Every type but Pedidos, Garantias included, saves under DefaultStatusOrcamento,
                // the same key atualizarStatusPedido reads for them.
                if (eTipoPesquisa.equals(TipoPesquisa.Pedidos.toString()))
                {
                    Configuracoes.SalvarConfiguracaoRegistroInt("DefaultStatus", vStatus);
                }
                else
                {
                    Configuracoes.SalvarConfiguracaoRegistroInt("DefaultStatusOrcamento", vStatus);
                }
                break;

            case R.id.spnStatusPedidoERP:
                if (loadedSpinnerStatusERP)
                {
                    loadedSpinnerStatusERP = !loadedSpinnerStatusERP;
                    return;
                }

                vSelectedStatusERP = getTipoStatusERP(spinnerStatusPedidoERP
                        .getSelectedItemPosition());

                Configuracoes.SalvarConfiguracaoRegistroInt(
                        "LastOptionStatusERP", spinnerStatusPedidoERP.getSelectedItemPosition());
                break;

            case R.id.spnFilial:
                if (loadedSpinnerFilial)
                {
                    loadedSpinnerFilial = !loadedSpinnerFilial;
                    return;
                }

                Filial filial = (Filial) spinnerFilial.getSelectedItem();
                // The "[Todas as Filiais]" entry has an empty codigo, which becomes "0", the
                // field's starting value, so picking it removes the filial filter.
                vSelectedCodFilial = filial.getCodigo().equals("") ? "0" : filial.getCodigo();

                break;
        }
    }

    /**
     * Unsaved defaults give 0, Pendentes; eTipoPesquisa must already be set, since it is
     * dereferenced here.
     */
    public final void atualizarStatusPedido()
    {

        if (eTipoPesquisa.equals(TipoPesquisa.Pedidos.toString()))
        {

            vStatus = Configuracoes.ObterConfiguracaoRegistroInt("DefaultStatus", 0);
            spinnerStatusPedido.setSelection(vStatus);
        }
        else
        {

            vStatus = Configuracoes.ObterConfiguracaoRegistroInt(
                    "DefaultStatusOrcamento", 0);
            spinnerStatusPedido.setSelection(vStatus);
        }

    }

    /**
     * Without the filial access check the row is hidden and the spinner never gets an adapter, so
     * vSelectedCodFilial stays "0".
     */
    public final void carregarFiliais()
    {
        User usuario = App.getUsuario();
        boolean acessoFiliais = usuario.CheckIfAccessIsGranted(400, 8);
        if (!acessoFiliais)
        {
            linearFiltroFilial.setVisibility(View.GONE);
            return;
        }

        // Placeholder first entry meaning all filiais; its empty codigo is what onItemSelected
        // turns into "0".
        Filial dummyFilial = new Filial();
        dummyFilial.setNome("[Todas as Filiais]");
        dummyFilial.setCodigo("");

        List<Filial> lstFiliais = new ArrayList<>();
        lstFiliais.add(0, dummyFilial);

        Filiais filiais = new Filiais();

        lstFiliais.addAll(filiais.ObterFiliais(usuario.getId(), null, null, null, null));
        // Dispose is called once the list has been copied into lstFiliais.
        filiais.Dispose();

        ArrayAdapter<Filial> adpFiliais = new ArrayAdapter<>(ActConsultaPedido.this, android.R.layout.simple_spinner_item, lstFiliais);
        adpFiliais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilial.setPrompt("Selecione uma Filial");
        spinnerFilial.setAdapter(adpFiliais);

    }

    /**
     * Copies the current selections into a new PedidoFilter, always including orçamentos already
     * used, and stores it with App.setFiltroPedidos.
     */
    public final void atualizarFiltroPedido()
    {

        PedidoFilter filtroPedido = new PedidoFilter();

        filtroPedido.setCodigoFilial(vSelectedCodFilial);

        filtroPedido.setPosicaoPedido(vSelectedStatusERP);

        filtroPedido.setStatusPedido(vStatus);

        filtroPedido.setMostrarOrcamentosUtilizados(true);

        // At most one date mode applies; if both flags were true, the faturamento date wins.
        if (vUtilizarFiltroDataFaturamento)
        {
            filtroPedido.setDataInicio(vDataIni.toDate());
            filtroPedido.setDataFim(vDataFim.toDate());
            filtroPedido.setPesquisaDataFaturamento(true);
            filtroPedido.setPesquisaDataDigitacaoPedido(false);
        }
        else if (vvUtilizarFiltroDataDigitacaoPedido)
        {
            filtroPedido.setDataInicio(vDataIni.toDate());
            filtroPedido.setDataFim(vDataFim.toDate());
            filtroPedido.setPesquisaDataDigitacaoPedido(true);
            filtroPedido.setPesquisaDataFaturamento(false);
        }
        else
        {
            // Without a date mode the filter still gets a wide range; Calendar.set keeps the
            // current time of day, so both bounds carry it.
            Calendar cal = Calendar.getInstance();
            cal.set(1970, 0, 1);
            Date dthMin = cal.getTime(); //Seta uma data Mínima de 01/01/1970
            cal.set(2099, 11, 31);
            Date dthMax = cal.getTime(); //Seta uma data Máxima de 31/12/2099
            filtroPedido.setDataInicio(dthMin);
            filtroPedido.setDataFim(dthMax);
            filtroPedido.setPesquisaDataFaturamento(false);
            filtroPedido.setPesquisaDataDigitacaoPedido(false);
        }


        // E.g. "  Cia 'Alfa' " becomes "Cia Alfa" and is sent as a name, while text
        // Validacoes.isCpfCnpj accepts goes to the CNPJ field; an empty box sets neither.
        String cnpjOuNomeCliente = txtNomeRazaoCNPJ != null ? txtNomeRazaoCNPJ
                .getText().toString().trim().replace("\'", "") : "";
        if (cnpjOuNomeCliente.length() != 0)
        {
            if (Validacoes.isCpfCnpj(cnpjOuNomeCliente))
            {
                filtroPedido.setCnpjCliente(cnpjOuNomeCliente);
            }
            else
            {
                filtroPedido.setNomeCliente(cnpjOuNomeCliente);
            }
        }

        App.setFiltroPedidos(filtroPedido);

    }

    /**
     * toString returns the Portuguese description, and every type comparison in this class matches
     * on that string, so editing a description changes which branches run.
     */
    public enum TipoPesquisa
    {
        Pedidos("Pedidos"),
        Orcamentos("Orçamentos"),
        Garantia("Garantias");

        public final String descricao;

        TipoPesquisa(String aDescricao)
        {
            descricao = aDescricao;
        }

        @Override
        public String toString()
        {
            return descricao;
        }
    }

    /**
     * Pairs a code with a label; an ArrayAdapter shows toString, so the label is what the user
     * sees.
     */
    public class DataSpinner
    {

        public String descricao;
        public int codigo;

        public DataSpinner(int aCodigo, String aDescricao)
        {

            codigo = aCodigo;
            descricao = aDescricao;
        }

        @Override
        public String toString()
        {

            return descricao;
        }


    }

    /**
     * Item for both spinners: status items use the two-argument constructor and leave tipoPedido
     * null, so only type items, read through arrayTiposPedido, carry a tipoPedido.
     */
    public class ObjetoSpinnerFiltroPedido
    {
        public String descricao;
        public int codigo;
        public TipoPesquisaPedidoEnum tipoPedido;

        public ObjetoSpinnerFiltroPedido(int aCodigo, String aDescricao)
        {
            codigo = aCodigo;
            descricao = aDescricao;
        }

        public ObjetoSpinnerFiltroPedido(int aCodigo, String aDescricao, TipoPesquisaPedidoEnum aTipoPedido)
        {
            codigo = aCodigo;
            tipoPedido = aTipoPedido;
            descricao = aDescricao;
        }

        public int getCodigo()
        {
            return codigo;
        }


        @Override
        public String toString()
        {
            return descricao;
        }

    }

    @Override
    public void onResume()
    {
        // Runs on every resume, before super.onResume, so returning from the listing reapplies
        // stored defaults and a PEDIDOS_BLOQ extra is handled.
        configurarDadosNosSpinners();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // App's data is written into the bundle before the framework saves its own state, matching
        // restoreInstanceData in onCreate.
        App.saveInstanceData(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    }

    /**
     * Turns an ERP spinner position into the one-letter code passed to setPosicaoPedido; positions
     * 0 to 6 each have a letter, and 7 or any other value gives "T".
     */
    public final String getTipoStatusERP(int spinnerOptionERP)
    {
        switch (spinnerOptionERP)
        {
            case 0:
                return "L";
            case 1:
                return "P";
            case 2:
                return "B";
            case 3:
                return "M";
            case 4:
                return "F";
            case 5:
                return "C";
            case 6:
                return "X";
            default:
                return "T";
        }
    }

}
