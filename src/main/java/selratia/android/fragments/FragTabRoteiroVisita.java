/*
 * Edits a client's visit schedule: start, end and next-visit dates, a weekday choice and a
 * periodicity number. onViewCreated binds the widgets and wires tap-to-pick and
 * long-press-to-clear handlers. It then calls load(), which copies the schedule from the client
 * held by App into the fields and widgets. Picked dates live in vDataIni, vDataFim and
 * vDataProxVisita, which the dialogs validate and AtualizarCliente writes back as a fresh
 * RoteiroVisitaCliente on that client. onStart registers the labels and inputs with the host
 * activity's client utilities and applies its permissions, so the host must be
 * ActClientesCarteiraCadastro.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import java.util.Calendar;
import java.util.Date;

import norvavan.android.Util.DatePickerDialog;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.RoteiroVisitaCliente;
import selratia.android.R;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

public class FragTabRoteiroVisita extends FragAba {

    // region atributos/constantes

    public UtilitiesManipulacaoCliente oActClienteUtilities;

    /**
     * Each date dialog is rebuilt on every tap and kept in a field, so its listener can read the
     * selection back from that same instance.
     */
    public DatePickerDialog dataInicioDialog;
    public DatePickerDialog dataTerminoDialog;
    public DatePickerDialog dataproxVisitaDialog;

    /**
     * Parallel arrays built in onStart: oViewRefList holds the four labels and oViewTitlesList the
     * four inputs in the same order, so index i of one pairs with index i of the other.
     */
    public View[] oViewRefList, oViewTitlesList;

    //region atributos

    public RadioGroup rgDIASEMANA;
    /**
     * Six choices, mapped to numbers 1 to 6 and to weekday names SEGUNDA to SÁBADO in load and
     * AtualizarCliente; no button stands for Sunday.
     */
    public RadioButton rbDIASEMANA1, rbDIASEMANA2, rbDIASEMANA3, rbDIASEMANA4, rbDIASEMANA5, rbDIASEMANA6;
    public TextView lblDTINICIAL, lblDTFINAL, lblDTPROXVISITA, lblPERIODICIDADE;
    public EditText txtDTINICIAL, txtDTFINAL, txtDTPROXVISITA, txtPERIODICIDADE;
    /**
     * Selected dates, kept apart from the displayed text; null means unset, and AtualizarCliente
     * saves these fields rather than parsing the EditText contents.
     */
    public Date vDataIni;
    public Date vDataFim;
    public Date vDataProxVisita;

    //endregion

    //endregion


    // region métodos nativos/sobrecarregados

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_roteiro_visita, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All lookups must finish before load() at the end of this method, which writes into these
        // widgets.
        lblDTINICIAL = (TextView) view.findViewById(R.id.lblDTINICIAL);
        lblDTFINAL = (TextView) view.findViewById(R.id.lblDTFINAL);
        lblDTPROXVISITA = (TextView) view.findViewById(R.id.lblDTPROXVISITA);
        lblPERIODICIDADE = (TextView) view.findViewById(R.id.lblPERIODICIDADE);

        txtDTINICIAL = (EditText) view.findViewById(R.id.txtDTINICIAL);
        txtDTFINAL = (EditText) view.findViewById(R.id.txtDTFINAL);
        txtDTPROXVISITA = (EditText) view.findViewById(R.id.txtDTPROXVISITA);
        txtPERIODICIDADE = (EditText) view.findViewById(R.id.txtPERIODICIDADE);

        rgDIASEMANA = (RadioGroup) view.findViewById(R.id.rgDIASEMANA);
        rbDIASEMANA1 = (RadioButton) view.findViewById(R.id.rbDIASEMANA1);
        rbDIASEMANA2 = (RadioButton) view.findViewById(R.id.rbDIASEMANA2);
        rbDIASEMANA3 = (RadioButton) view.findViewById(R.id.rbDIASEMANA3);
        rbDIASEMANA4 = (RadioButton) view.findViewById(R.id.rbDIASEMANA4);
        rbDIASEMANA5 = (RadioButton) view.findViewById(R.id.rbDIASEMANA5);
        rbDIASEMANA6 = (RadioButton) view.findViewById(R.id.rbDIASEMANA6);

        // limpar a data inicial também limpa a final
        txtDTINICIAL.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtDTINICIAL.setText("");
                vDataIni = null;

                // The end date is only accepted relative to vDataIni, so an end kept after the
                // start is cleared could no longer be checked.
                txtDTFINAL.setText("");
                vDataFim = null;
                // Returning true consumes the long press, so the click listener does not also open
                // a picker.
                return true;
            }
        });

        txtDTFINAL.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtDTFINAL.setText("");
                vDataFim = null;
                return true;
            }
        });
        txtDTPROXVISITA.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtDTPROXVISITA.setText("");
                vDataProxVisita = null;
                return true;
            }
        });

        txtDTINICIAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDataInicio();
            }
        });
        txtDTFINAL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDataFim();
            }
        });
        txtDTPROXVISITA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDataProxVisita();
            }
        });

        // A long press on any weekday button clears the whole group, which AtualizarCliente then
        // saves as week number 0, with a weekday name only if a start date supplies one.
        view.findViewById(R.id.rbDIASEMANA1).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rgDIASEMANA.clearCheck();
                return true;
            }
        });
        view.findViewById(R.id.rbDIASEMANA2).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rgDIASEMANA.clearCheck();
                return true;
            }
        });
        view.findViewById(R.id.rbDIASEMANA3).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rgDIASEMANA.clearCheck();
                return true;
            }
        });
        view.findViewById(R.id.rbDIASEMANA4).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rgDIASEMANA.clearCheck();
                return true;
            }
        });
        view.findViewById(R.id.rbDIASEMANA5).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rgDIASEMANA.clearCheck();
                return true;
            }
        });
        view.findViewById(R.id.rbDIASEMANA6).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rgDIASEMANA.clearCheck();
                return true;
            }
        });

        // Runs after every lookup above, so load's null checks on the text fields pass here.
        load();
    }

    //endregion


    // region métodos

    public void dialogDataInicio() {

        // Picking a start date stores it, closes this dialog and immediately opens the end-date
        // picker.
        dataInicioDialog = new DatePickerDialog(getContext(), getFragmentManager());
        dataInicioDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataInicioDialog.setTile("Data Início");

        dataInicioDialog.setClick(null, new CalendarDatePickerDialogFragment.OnDateSetListener() {

            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,
                                  int monthOfYear, int dayOfMonth) {

                // The callback's year, month and day arguments are ignored; the date is read back
                // from the wrapper dialog. vDataIni is set before dialogDataFim runs, so the end
                // picker's null check passes.
                vDataIni = dataInicioDialog.getSelectedDate().toDate();
                dataInicioDialog.dismiss();
                dialogDataFim();
                if (txtDTINICIAL != null)
                    txtDTINICIAL.setText(App.dtFormatMediumNone.format(vDataIni));
            }
        });

        dataInicioDialog.show();
    }

    public void dialogDataProxVisita() {

        // Next-visit picker: dates before today are rejected and the dialog stays open for another
        // pick.
        dataproxVisitaDialog = new DatePickerDialog(getContext(), getFragmentManager());
        dataproxVisitaDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataproxVisitaDialog.setTile("Data Próxima Visita");

        dataproxVisitaDialog.setClick(null, new CalendarDatePickerDialogFragment.OnDateSetListener() {

            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,
                                  int monthOfYear, int dayOfMonth) {

                vDataProxVisita =  dataproxVisitaDialog.getSelectedDate().toDate();

                // Today's date with its time fields zeroed, so picking today gives equal
                // millisecond values and passes the strict greater-than test below, while
                // yesterday fails it.
                Date oDataHoje = (new LocalDate()).toDate();
                oDataHoje.setHours(0);
                oDataHoje.setMinutes(0);
                oDataHoje.setSeconds(0);

                if(oDataHoje.getTime() > vDataProxVisita.getTime()){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(getString(R.string.atencao));
                    builder.setMessage("A data da próxima visita deve ser superior ou igual a data atual!");
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                    // Returning before dismiss leaves the picker open and the text unchanged.
                    return;
                }

                dataproxVisitaDialog.dismiss();
                if (txtDTPROXVISITA != null)
                    txtDTPROXVISITA.setText(App.dtFormatMediumNone.format(vDataProxVisita));
            }
        });

        dataproxVisitaDialog.show();
    }

    public void dialogDataFim() {

        // End-date picker, also opened automatically right after a start date is chosen.
        dataTerminoDialog = new DatePickerDialog(getContext(), getFragmentManager());
        dataTerminoDialog.setFocusableFieldInput(DatePickerDialog.FieldDatePicker.MONTH, false);
        dataTerminoDialog.setTile("Data Término");

        dataTerminoDialog.setClick(null, new CalendarDatePickerDialogFragment.OnDateSetListener() {

                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,
                                          int monthOfYear, int dayOfMonth) {

                        Date dataFimTemp = dataTerminoDialog.getSelectedDate().toDate();

                        // Without a start date the dialog closes after the warning, unlike the
                        // ordering error below, which keeps it open.
                        if (vDataIni == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder.setTitle(getString(R.string.atencao));
                            builder.setMessage("Preencha a data inicial primeiro.");
                            builder.setNeutralButton("OK", null);
                            builder.create().show();
                            dataTerminoDialog.dismiss();
                            return;
                        }
                        // compareTo below zero means the end precedes the start; an end on the
                        // same day as the start is accepted. The dialog is not dismissed here, so
                        // the user can pick again.
                        if (dataFimTemp.compareTo(vDataIni) < 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setIconAttribute(android.R.attr.alertDialogIcon);
                            builder.setTitle(getString(R.string.atencao));
                            builder.setMessage("A data final deve ser superior a data inicial!");
                            builder.setNeutralButton("OK", null);
                            builder.create().show();
                            return;
                        } else {
                            // Only an accepted date reaches vDataFim; a rejected pick leaves the
                            // previous value in place.
                            vDataFim = dataFimTemp;
                            dataTerminoDialog.dismiss();
                            if (txtDTFINAL != null)
                                txtDTFINAL.setText(App.dtFormatMediumNone.format(vDataFim));
                        }
                    }
                }
        );

        dataTerminoDialog.show();
    }

    public void load() {
        // Assumes App holds a client; if its schedule is null, every field keeps its current
        // content.
        Cliente oCliente = App.getCliente();

        if (oCliente.getRoteiroVisita() != null) {
            if (oCliente.getRoteiroVisita().getDataInicio() != null) {
                vDataIni = oCliente.getRoteiroVisita().getDataInicio();
                if (txtDTINICIAL != null)
                    txtDTINICIAL.setText(App.dtFormatMediumNone.format(vDataIni));
            }

            if (oCliente.getRoteiroVisita().getDataFinal() != null) {
                vDataFim = oCliente.getRoteiroVisita().getDataFinal();
                if (txtDTFINAL != null)
                    txtDTFINAL.setText(App.dtFormatMediumNone.format(vDataFim));
            }

            if (oCliente.getRoteiroVisita().getDataProximaVisita() != null) {
                vDataProxVisita = oCliente.getRoteiroVisita().getDataProximaVisita();
                if (txtDTPROXVISITA != null)
                    txtDTPROXVISITA.setText(App.dtFormatMediumNone.format(vDataProxVisita));
            }

            // Numbers 1 to 6 check the matching button; 0 or any other value leaves the group as
            // it is.
            switch (oCliente.getRoteiroVisita().getNumSemana()) {
                case 1:
                    rbDIASEMANA1.setChecked(true);
                    break;
                case 2:
                    rbDIASEMANA2.setChecked(true);
                    break;
                case 3:
                    rbDIASEMANA3.setChecked(true);
                    break;
                case 4:
                    rbDIASEMANA4.setChecked(true);
                    break;
                case 5:
                    rbDIASEMANA5.setChecked(true);
                    break;
                case 6:
                    rbDIASEMANA6.setChecked(true);
                    break;
                default:
                    break;
            }

            // Null and 0 both leave the field empty, and AtualizarCliente turns an empty field
            // back into 0, so a stored 0 round-trips.
            if (oCliente.getRoteiroVisita().getPeriodicidade() != null && oCliente.getRoteiroVisita().getPeriodicidade() != 0) {
                txtPERIODICIDADE.setText(String.valueOf(oCliente.getRoteiroVisita().getPeriodicidade()));
            }
        }
    }

    @Override
    public void onStart() {
        // Runs on each start, after onViewCreated, so the widgets placed in the arrays below are
        // already bound.
        super.onStart();

        // region carregar elementos de formulário

        oViewRefList = new View[]{lblDTINICIAL, lblDTFINAL, lblDTPROXVISITA, lblPERIODICIDADE};
        oViewTitlesList = new View[]{txtDTINICIAL, txtDTFINAL, txtDTPROXVISITA, txtPERIODICIDADE};
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        oActClienteUtilities = ((ActClientesCarteiraCadastro) getActivity()).getClienteManipulacaoUtilities();
        oActClienteUtilities.adicionarValidarElemento(oViewRefList, oViewTitlesList, "CLIENTE");
        // endregion

        // region ajustar permissões de formulário

        int oCadastroTipoOperacao = ((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao();

        // The flag passed here is true only when the host's operation type is 0; only the label
        // array is handed over.
        oActClienteUtilities.handleControlsPermissions(
                "CLIENTE",
                (oCadastroTipoOperacao == 0),
                oViewRefList
        );

        // endregion
    }

    public void AtualizarCliente() {
        Cliente oCliente = App.getCliente();
        // A new schedule replaces the old one, so any field not set in this method is lost; the
        // week number starts at 0 for the case where nothing is selected.
        oCliente.setRoteiroVisita(new RoteiroVisitaCliente());
        oCliente.getRoteiroVisita().setNumSemana(0);

        // When the group is tagged IGNORARNAEDICAO, the radio choice is skipped: the week number
        // stays 0 and no weekday name comes from the group.
        if (!"IGNORARNAEDICAO".equals(rgDIASEMANA.getTag())) {
            // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no case.
            switch (rgDIASEMANA.getCheckedRadioButtonId()) {
                case R.id.rbDIASEMANA1:
                    oCliente.getRoteiroVisita().setNumSemana(1);
                    oCliente.getRoteiroVisita().setDiaSemana("SEGUNDA");
                    break;
                case R.id.rbDIASEMANA2:
                    oCliente.getRoteiroVisita().setNumSemana(2);
                    oCliente.getRoteiroVisita().setDiaSemana("TERÇA");
                    break;
                case R.id.rbDIASEMANA3:
                    oCliente.getRoteiroVisita().setNumSemana(3);
                    oCliente.getRoteiroVisita().setDiaSemana("QUARTA");
                    break;
                case R.id.rbDIASEMANA4:
                    oCliente.getRoteiroVisita().setNumSemana(4);
                    oCliente.getRoteiroVisita().setDiaSemana("QUINTA");
                    break;
                case R.id.rbDIASEMANA5:
                    oCliente.getRoteiroVisita().setNumSemana(5);
                    oCliente.getRoteiroVisita().setDiaSemana("SEXTA");
                    break;
                case R.id.rbDIASEMANA6:
                    oCliente.getRoteiroVisita().setNumSemana(6);
                    oCliente.getRoteiroVisita().setDiaSemana("SÁBADO");
                    break;
            }
        }

        // o dia da semana é sobrescrito pelo dia da data inicial
        Calendar c = Calendar.getInstance();
        if (vDataIni != null)
            c.setTime(vDataIni);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Example: a start on a Wednesday
        // gives 4 and saves QUARTA even if the radio chose SEGUNDA, while the week number keeps
        // the radio's 1. With no start date the selector is 0, so the radio's name stands.
        switch (vDataIni != null ? c.get(Calendar.DAY_OF_WEEK) : 0) {
            case 1:
                oCliente.getRoteiroVisita().setDiaSemana("DOMINGO");
                break;
            case 2:
                oCliente.getRoteiroVisita().setDiaSemana("SEGUNDA");
                break;
            case 3:
                oCliente.getRoteiroVisita().setDiaSemana("TERÇA");
                break;
            case 4:
                oCliente.getRoteiroVisita().setDiaSemana("QUARTA");
                break;
            case 5:
                oCliente.getRoteiroVisita().setDiaSemana("QUINTA");
                break;
            case 6:
                oCliente.getRoteiroVisita().setDiaSemana("SEXTA");
                break;
            case 7:
                oCliente.getRoteiroVisita().setDiaSemana("SÁBADO");
                break;
            default:
                break;
        }

        // The current user's id from App is stamped on the schedule on every save.
        oCliente.getRoteiroVisita().setCodUsur(App.getUsuario().getRcaId());
        // Dates come from the picker fields, so null here means the user never picked the date or
        // cleared it with a long press.
        oCliente.getRoteiroVisita().setDataInicio(vDataIni);
        oCliente.getRoteiroVisita().setDataFinal(vDataFim);
        oCliente.getRoteiroVisita().setDataProximaVisita(vDataProxVisita);
        // Empty text saves 0 and digits such as 15 save 15; Integer.valueOf throws
        // NumberFormatException on text that is not an integer. A field tagged IGNORARNAEDICAO
        // saves null instead.
        if (!"IGNORARNAEDICAO".equals(txtPERIODICIDADE.getTag()))
            oCliente.getRoteiroVisita().setPeriodicidade((!txtPERIODICIDADE.getText().toString().equals("")) ? Integer.valueOf(txtPERIODICIDADE.getText().toString()) : 0);
        else
            oCliente.getRoteiroVisita().setPeriodicidade(null);

        // Stores the client back in App once its schedule has been rebuilt.
        App.setCliente(oCliente);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getTabName() {
        // Fixed title for this tab.
        return "Roteiro de Visitas";
    }
    //endregion
}
