/*
 * Shows a form for creating or editing one contact of the client returned by App.getCliente(),
 * copies the form back into a Cliente.ContatoCliente and passes it to UtilitiesManipulacaoCliente
 * to save, or asks it to cancel on Back. onCreate picks the contact: a fresh one when the intent's
 * tipoOperacao is 0, otherwise the one at index posicao. CarregarViews then binds the views, fills
 * them in edit mode and builds the two parallel view arrays handed to the utilities object. Each
 * of the two dates, the contact's birth date and the conjuge one, can be set through an inline
 * DatePicker with confirm and cancel buttons or through a popup DatePickerDialog. Both paths store
 * a Date in the data field of a ClearableEditText and show it as dd/MM/yyyy. Saving goes through
 * the options menu, which refuses the placeholder contact type and shows any Throwable from
 * salvarContato in an alert.
 */
package selratia.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.componentes.ClearableEditText;
import selratia.android.model.TipoContato;
import selratia.android.utilities.MasterActivity;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

public class ActClientesCarteiraCadastroContatos extends MasterActivity implements DatePicker.OnDateChangedListener, View.OnClickListener, View.OnTouchListener {
    /**
     * 0 means a new contact is built; any other value means the contact at the intent's posicao is
     * edited, and only then does CarregarViews fill the form from it.
     */
    public int tipoOperacao;
    /**
     * The contact being worked on; atualizarContato and the popup date dialogs write into it
     * before salvarContato receives it.
     */
    public Cliente.ContatoCliente oContato;
    public UtilitiesManipulacaoCliente oActClienteUtilities;
    public EditText txtCONTATONOME, txtCONTATOCNPJ, txtCONTATOTELEFONE, txtCONTATOCELULAR, txtCONTATOEMAIL;
    public EditText txtCONTATOCARGO, txtCONTATOHOBBIE, txtCONTATOTIME, txtCONTATONOMECON;
    public TextView lblCONTATONOME, lblCONTATOCNPJ, lblCONTATOTELEFONE, lblCONTATOCELULAR, lblCONTATOEMAIL;
    public TextView lblCONTATOCARGO, lblCONTATOHOBBIE, lblCONTATOTIME, lblCONTATONOMECON, lblCONTATODATANASCIMENTOCON, lblCONTATODATANASCIMENTO, lblCONTATOTIPO;
    public DatePicker txtCONTATODATANASCIMENTOCON, txtCONTATODATANASCIMENTO;
    public Spinner spinnerCONTATOTIPO;
    /**
     * Parallel arrays built in CarregarViews: entry i of oViewTitleList is the label of the input
     * at entry i of oViewRefList, 10 pairs in all, with the hobbie and time fields in neither.
     */
    public View[] oViewRefList, oViewTitleList;
    /**
     * Its data field holds the chosen Date while its text only displays it; atualizarContato reads
     * data, not the text.
     */
    public ClearableEditText etDATANASCIMENTOCON;
    public LinearLayout llBTACAODATANASCIMENTOCON;
    public Button definirDataNascimentoCon, cancelarDataNascimentoCon;
    public DatePickerDialog DialogDataConj;
    public LocalDate vDataConj;
    public ImageView btnCALENDARIOCON;
    public ClearableEditText etDATANASCIMENTO;
    public LinearLayout llBTACAODATANASCIMENTO;
    public Button definirDataNascimento, cancelarDataNascimento;
    public ImageView btnCALENDARIO;
    public DatePickerDialog DialogDataAniversario;
    public LocalDate vDataIniversario;
    /**
     * Shared display format for both dates, e.g. 5 March 1990 is shown as "05/03/1990".
     */
    public SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.clientes_carteira_cadastro_contato);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A missing extra reads as 0, so the activity then behaves as if creating a new contact.
        tipoOperacao = getIntent().getIntExtra("tipoOperacao", 0);
        // In edit mode a missing posicao extra falls back to index 0 of the client's contact list.
        if (tipoOperacao == 0) {
            // ContatoCliente is an inner class, so a new Cliente is created here to serve as its
            // enclosing instance.
            oContato = new Cliente().new ContatoCliente();

            // These defaults go onto the object, but the spinner is not moved to match them. It
            // stays on the placeholder, so saving needs the user to pick a type, and
            // atualizarContato then replaces the tipo with the spinner's code.
            oContato.setTipo("F");
            oContato.setTipoOperacao("I");

        } else
            oContato = App.getCliente().getContatos().get(getIntent().getIntExtra("posicao", 0));

        // Must run before adicionarValidarElemento, because it is what creates oViewRefList and
        // oViewTitleList; called later, null arrays would be passed.
        CarregarViews();

        oActClienteUtilities = new UtilitiesManipulacaoCliente(this);
        // Passes the label/input pairs to the utilities object under the "CONTATO" key.
        oActClienteUtilities.adicionarValidarElemento(oViewRefList, oViewTitleList, "CONTATO");
    }

    /**
     * Binds every view, wires the date buttons to this activity, loads the type spinner, hides
     * both inline pickers, builds the view arrays and, in edit mode, copies the contact's values
     * into the form.
     */
    public final void CarregarViews() {
        txtCONTATONOME = findViewById(R.id.txtCONTATONOME);
        txtCONTATOCNPJ = findViewById(R.id.txtCONTATOCNPJ);
        txtCONTATOTELEFONE = findViewById(R.id.txtCONTATOTELEFONE);
        txtCONTATOCELULAR = findViewById(R.id.txtCONTATOCELULAR);
        txtCONTATOEMAIL = findViewById(R.id.txtCONTATOEMAIL);
        txtCONTATOCARGO = findViewById(R.id.txtCONTATOCARGO);
        txtCONTATOHOBBIE = findViewById(R.id.txtCONTATOHOBBIE);
        txtCONTATOTIME = findViewById(R.id.txtCONTATOTIME);
        txtCONTATONOMECON = findViewById(R.id.txtCONTATONOMECON);

        lblCONTATONOME = findViewById(R.id.lblCONTATONOME);
        lblCONTATOCNPJ = findViewById(R.id.lblCONTATOCNPJ);
        lblCONTATOTELEFONE = findViewById(R.id.lblCONTATOTELEFONE);
        lblCONTATOCELULAR = findViewById(R.id.lblCONTATOCELULAR);
        lblCONTATOEMAIL = findViewById(R.id.lblCONTATOEMAIL);
        lblCONTATOCARGO = findViewById(R.id.lblCONTATOCARGO);
        lblCONTATOHOBBIE = findViewById(R.id.lblCONTATOHOBBIE);
        lblCONTATOTIME = findViewById(R.id.lblCONTATOTIME);
        lblCONTATONOMECON = findViewById(R.id.lblCONTATONOMECON);
        lblCONTATOTIPO = findViewById(R.id.lblCONTATOTIPO);
        lblCONTATODATANASCIMENTO = findViewById(R.id.lblCONTATODATANASCIMENTO);
        lblCONTATODATANASCIMENTOCON = findViewById(R.id.lblCONTATODATANASCIMENTOCON);

        definirDataNascimento = findViewById(R.id.definirDataNascimento);
        cancelarDataNascimento = findViewById(R.id.cancelarDataNascimento);
        btnCALENDARIO = findViewById(R.id.btnCALENDARIO);
        cancelarDataNascimento.setOnClickListener(this);
        btnCALENDARIO.setOnClickListener(this);

        etDATANASCIMENTO = findViewById(R.id.etDATANASCIMENTO);
        llBTACAODATANASCIMENTO = findViewById(R.id.llBTACAODATANASCIMENTO);

        definirDataNascimentoCon = findViewById(R.id.definirDataNascimentoCon);
        cancelarDataNascimentoCon = findViewById(R.id.cancelarDataNascimentoCon);
        btnCALENDARIOCON = findViewById(R.id.btnCALENDARIOCON);
        btnCALENDARIOCON.setOnClickListener(this);
        etDATANASCIMENTOCON = findViewById(R.id.etDATANASCIMENTOCON);
        llBTACAODATANASCIMENTOCON = findViewById(R.id.llBTACAODATANASCIMENTOCON);

        definirDataNascimento.setOnClickListener(this);
        cancelarDataNascimento.setOnClickListener(this);
        // btnCALENDARIO gets both a click and a touch listener; onTouch returns false for it, so
        // the touch is not consumed and the click still opens the dialog.
        btnCALENDARIO.setOnTouchListener(this);

        definirDataNascimentoCon.setOnClickListener(this);
        cancelarDataNascimentoCon.setOnClickListener(this);
        btnCALENDARIOCON.setOnTouchListener(this);

        spinnerCONTATOTIPO = findViewById(R.id.spinnerCONTATOTIPO);

        txtCONTATODATANASCIMENTO = findViewById(R.id.txtCONTATODATANASCIMENTO);
        // Inline pickers show the calendar view only when the isTablet boolean resource is true;
        // otherwise they keep the layout's own setting.
        if (ActClientesCarteiraCadastroContatos.this.getResources().getBoolean(R.bool.isTablet)) {
            txtCONTATODATANASCIMENTO.setCalendarViewShown(true);
        }

        txtCONTATODATANASCIMENTOCON = findViewById(R.id.txtCONTATODATANASCIMENTOCON);
        if (ActClientesCarteiraCadastroContatos.this.getResources().getBoolean(R.bool.isTablet)) {
            txtCONTATODATANASCIMENTOCON.setCalendarViewShown(true);
        }
        // The spinner adapter must exist before the edit-mode branch below calls setSelection on
        // it.
        carregarSpinners();
        mostrarDataNascimento(false);
        mostrarDataNascimentoCon(false);


        // Order matters only as a pairing with oViewTitleList: the birth-date entry is
        // etDATANASCIMENTO, the text field, not the inline DatePicker.
        oViewRefList = new View[]{txtCONTATONOME, txtCONTATOCNPJ, txtCONTATOTELEFONE, txtCONTATOCELULAR, txtCONTATOEMAIL,
                txtCONTATOCARGO, etDATANASCIMENTO, spinnerCONTATOTIPO, txtCONTATONOMECON, etDATANASCIMENTOCON};

        oViewTitleList = new View[]{lblCONTATONOME, lblCONTATOCNPJ, lblCONTATOTELEFONE, lblCONTATOCELULAR, lblCONTATOEMAIL,
                lblCONTATOCARGO, lblCONTATODATANASCIMENTO, lblCONTATOTIPO, lblCONTATONOMECON, lblCONTATODATANASCIMENTOCON};


        if (tipoOperacao != 0) {
            txtCONTATONOME.setText(oContato.getNome());
            txtCONTATOCNPJ.setText(oContato.getCnpj());
            txtCONTATOTELEFONE.setText(oContato.getTelefone());
            txtCONTATOCELULAR.setText(oContato.getCelular());
            txtCONTATOEMAIL.setText(oContato.getEmail());
            txtCONTATOCARGO.setText(oContato.getCargo());
            txtCONTATOHOBBIE.setText(oContato.getHobbie());
            txtCONTATOTIME.setText(oContato.getTime());
            txtCONTATONOMECON.setText(oContato.getNomeConjuge());
            // Maps the stored code to the adapter position, e.g. tipo "S" selects index 6,
            // "Sócio".
            spinnerCONTATOTIPO.setSelection(getIndexTipoContato(oContato.getTipo()));


            // Only a non-null date is loaded. init() moves the inline picker to that day and also
            // registers this activity as its OnDateChangedListener. Calendar months are 0-based
            // like DatePicker's, so no shift is needed.
            if (oContato.getDataNascimento() != null) {
                etDATANASCIMENTO.data = oContato.getDataNascimento();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(etDATANASCIMENTO.data.getTime());
                txtCONTATODATANASCIMENTO.init(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH),
                        this);
                // The text is only for display; the value that atualizarContato saves is the data
                // field set just above.
                etDATANASCIMENTO.setText(format.format(etDATANASCIMENTO.data));
                etDATANASCIMENTO.setClearIconVisible(true);
            }

            if (oContato.getDataNascimentoConjuge() != null) {
                etDATANASCIMENTOCON.data = oContato.getDataNascimentoConjuge();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(etDATANASCIMENTOCON.data.getTime());
                txtCONTATODATANASCIMENTOCON.init(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH),
                        this);
                etDATANASCIMENTOCON.setText(format.format(etDATANASCIMENTOCON.data));
                etDATANASCIMENTOCON.setClearIconVisible(true);
            }
        }
    }

    /**
     * Returns the spinner position for a type code, using only its first character and the order
     * built in carregarSpinners. "" gives 0, the placeholder; "J" gives 7; an unknown letter such
     * as "X" also falls back to 0, so both lists must be changed together.
     */
    public final int getIndexTipoContato(String tipo) {
        if ("".equals(tipo))
            return 0;
        else
            switch (tipo.charAt(0)) {
                case 'C':
                    return 1;
                case 'F':
                    return 2;
                case 'G':
                    return 3;
                case 'T':
                    return 4;
                case 'P':
                    return 5;
                case 'S':
                    return 6;
                case 'J':
                    return 7;
                default:
                    return 0;
            }
    }

    /**
     * Fills the type spinner with 8 fixed entries whose positions must stay in step with
     * getIndexTipoContato.
     */
    public final void carregarSpinners() {
        TipoContato[] arrayTipoContato = new TipoContato[8];

        // The empty code marks the placeholder; onOptionsItemSelected treats a selected "" as no
        // type chosen.
        arrayTipoContato[0] = new TipoContato("", "[Tipo de contato]");
        arrayTipoContato[1] = new TipoContato("C", "Comprador");
        arrayTipoContato[2] = new TipoContato("F", "Funcionário");
        arrayTipoContato[3] = new TipoContato("G", "Gerente");
        arrayTipoContato[4] = new TipoContato("T", "Pessoa Física");
        arrayTipoContato[5] = new TipoContato("P", "Procurador");
        arrayTipoContato[6] = new TipoContato("S", "Sócio");
        arrayTipoContato[7] = new TipoContato("J", "Pessoa Jurídica");


        // ArrayAdapter shows each TipoContato through its toString().
        @SuppressWarnings({"rawtypes", "unchecked"})
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayTipoContato);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCONTATOTIPO.setAdapter(arrayAdapter);
        spinnerCONTATOTIPO.setPrompt("Selecione o Tipo de Contato");
    }

    /**
     * super.onBackPressed() is not called, so whether the activity closes is left to
     * cancelarContato.
     */
    @Override
    public void onBackPressed() {
        oActClienteUtilities.cancelarContato();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cliente_carteira_cadastro_contatos_cadastro, menu);
        return true;
    }

    /**
     * Only the save item is handled, and true is returned for any item, so every menu selection is
     * consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sub_contatosSalvar) {
            // The placeholder entry stops the save with an alert; nothing is copied into oContato
            // in that case.
            if ("".equals(((TipoContato) spinnerCONTATOTIPO.getSelectedItem()).getCodigo())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                int attribute = android.R.attr.alertDialogIcon;
                builder.setIconAttribute(attribute);
                builder.setTitle(getString(R.string.atencao));
                builder.setMessage("É preciso selecionar um tipo de Contato!");
                builder.setNeutralButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Must run before salvarContato so that it receives the values currently on screen
                // rather than the ones loaded in onCreate.
                atualizarContato();

                try {
                    oActClienteUtilities.salvarContato(oContato);
                } catch (Throwable e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    int attribute = android.R.attr.alertDialogIcon;
                    builder.setIconAttribute(attribute);

                    builder.setTitle(getString(R.string.atencao));
                    builder.setMessage(e.getMessage());
                    builder.setNeutralButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }
        }
        return true;
    }

    /**
     * Copies every input, including hobbie and time, into oContato. Dates come from the data
     * fields, so a date never set stays null in new mode or keeps its loaded value in edit mode.
     */
    public final void atualizarContato() {
        oContato.setNome(txtCONTATONOME.getText().toString());
        oContato.setCnpj(txtCONTATOCNPJ.getText().toString());
        oContato.setTelefone(txtCONTATOTELEFONE.getText().toString());
        oContato.setCelular(txtCONTATOCELULAR.getText().toString());
        oContato.setEmail(txtCONTATOEMAIL.getText().toString());
        oContato.setCargo(txtCONTATOCARGO.getText().toString());
        oContato.setHobbie(txtCONTATOHOBBIE.getText().toString());
        oContato.setTime(txtCONTATOTIME.getText().toString());
        oContato.setNomeConjuge(txtCONTATONOMECON.getText().toString());
        oContato.setTipo(((TipoContato) spinnerCONTATOTIPO.getSelectedItem()).getCodigo());
        oContato.setDataNascimento(etDATANASCIMENTO.data);
        oContato.setDataNascimentoConjuge(etDATANASCIMENTOCON.data);
    }

    /**
     * Marks the picker with tag "1" under the DatePickerFlagId key each time its date moves. The
     * listener is attached only through the init() calls in edit mode, when a stored date exists.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        view.setTag(R.string.DatePickerFlagId, "1");
    }

    @Override
    public void onClick(View v) {
        // Confirm buttons copy the inline picker's date into the matching field and hide the
        // picker; cancel buttons only hide it and leave data untouched; calendar buttons open the
        // popup dialog.
        switch (v.getId()) {

            case R.id.definirDataNascimentoCon:
                etDATANASCIMENTOCON.data = getDate(txtCONTATODATANASCIMENTOCON);
                etDATANASCIMENTOCON.setText(format.format(etDATANASCIMENTOCON.data));
                etDATANASCIMENTOCON.setClearIconVisible(true);
                mostrarDataNascimentoCon(false);
                break;
            case R.id.definirDataNascimento:
                etDATANASCIMENTO.data = getDate(txtCONTATODATANASCIMENTO);
                etDATANASCIMENTO.setText(format.format(etDATANASCIMENTO.data));
                etDATANASCIMENTO.setClearIconVisible(true);
                mostrarDataNascimento(false);
                break;
            case R.id.cancelarDataNascimentoCon:
                mostrarDataNascimentoCon(false);
                break;
            case R.id.cancelarDataNascimento:
                mostrarDataNascimento(false);
                break;
            case R.id.btnCALENDARIO:
                abrirDialogDataAnivarsario();
                break;
            case R.id.btnCALENDARIOCON:
                abrirDialogDataCon();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a Date from the picker's day, month and year; both use 0-based months, so the month
     * passes through unchanged.
     */
    public static Date getDate(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        // Only the date is replaced; hour, minute, second and millisecond keep the current time. A
        // picker on 15, 2, 1990 at 14:30 gives 15 March 1990 14:30.
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * Handles only the two ClearableEditText ids, emptying the text, hiding its clear icon and
     * hiding the matching inline picker.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.etDATANASCIMENTO:
                etDATANASCIMENTO.setText("");
                etDATANASCIMENTO.setClearIconVisible(false);
                mostrarDataNascimento(false);
                break;

            case R.id.etDATANASCIMENTOCON:
                etDATANASCIMENTOCON.setText("");
                etDATANASCIMENTOCON.setClearIconVisible(false);
                mostrarDataNascimentoCon(false);
                break;
            default:
                break;
        }

        // Returning false lets the view go on with its own touch and click handling.
        return false;
    }

    /**
     * Opens a new popup date dialog on each call. Either of its two confirm callbacks writes the
     * birth date straight into oContato and into etDATANASCIMENTO, then dismisses the dialog.
     */
    public void abrirDialogDataAnivarsario() {
        DialogDataAniversario = new DatePickerDialog(this, null);
        // The false argument is passed for all three fields, day, month and year.
        DialogDataAniversario.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
        DialogDataAniversario.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        DialogDataAniversario.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);

        DialogDataAniversario.setTile("Data");
        DialogDataAniversario.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joda LocalDate months run 1 to 12, so getMes() is shifted by one, e.g. getMes()
                // 0 becomes January. toDate() then gives that day at the start of the day in the
                // default zone.
                vDataIniversario =
                        new LocalDate(DialogDataAniversario.getAno(),
                                DialogDataAniversario.getMes() + 1,
                                DialogDataAniversario.getDia());

                oContato.setDataNascimento(vDataIniversario.toDate());
                etDATANASCIMENTO.data = oContato.getDataNascimento();
                etDATANASCIMENTO.setText(format.format(etDATANASCIMENTO.data));
                DialogDataAniversario.dismiss();
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // The date is taken from the dialog's getSelectedDate(), not from the year, month
                // and day arguments of this callback.
                vDataIniversario = DialogDataAniversario.getSelectedDate();

                oContato.setDataNascimento(vDataIniversario.toDate());
                etDATANASCIMENTO.data = oContato.getDataNascimento();
                etDATANASCIMENTO.setText(format.format(etDATANASCIMENTO.data));
                DialogDataAniversario.dismiss();
            }
        });
        DialogDataAniversario.show();
    }

    /**
     * Same flow as abrirDialogDataAnivarsario, but for the conjuge date, its own dialog field and
     * etDATANASCIMENTOCON.
     */
    public void abrirDialogDataCon() {
        DialogDataConj = new DatePickerDialog(this, null);
        DialogDataConj.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.DAY, false);
        DialogDataConj.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        DialogDataConj.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.YEAR, false);

        DialogDataConj.setTile("Data");
        DialogDataConj.setClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts getMes() by one into Joda's 1 to 12 month range before building the
                // LocalDate.
                vDataConj =
                        new LocalDate(DialogDataConj.getAno(),
                                DialogDataConj.getMes() + 1,
                                DialogDataConj.getDia());

                oContato.setDataNascimentoConjuge(vDataConj.toDate());
                etDATANASCIMENTOCON.data = oContato.getDataNascimentoConjuge();
                etDATANASCIMENTOCON.setText(format.format(etDATANASCIMENTOCON.data));
                DialogDataConj.dismiss();
            }
        }, new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                vDataConj = DialogDataConj.getSelectedDate();

                oContato.setDataNascimentoConjuge(vDataConj.toDate());
                etDATANASCIMENTOCON.data = oContato.getDataNascimentoConjuge();
                etDATANASCIMENTOCON.setText(format.format(etDATANASCIMENTOCON.data));
                DialogDataConj.dismiss();
            }
        });
        DialogDataConj.show();
    }

    /**
     * Shows or hides the inline birth-date picker together with its confirm/cancel row; flg is a
     * boxed Boolean, so passing null throws a NullPointerException on unboxing.
     */
    public void mostrarDataNascimento(Boolean flg) {
        llBTACAODATANASCIMENTO.setVisibility(flg ? View.VISIBLE : View.GONE);
        txtCONTATODATANASCIMENTO.setVisibility(flg ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as mostrarDataNascimento, for the conjuge picker and its button row.
     */
    public void mostrarDataNascimentoCon(Boolean flg) {
        llBTACAODATANASCIMENTOCON.setVisibility(flg ? View.VISIBLE : View.GONE);
        txtCONTATODATANASCIMENTOCON.setVisibility(flg ? View.VISIBLE : View.GONE);
    }
}
