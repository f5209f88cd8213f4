/*
 * Fragment tab that shows and edits the extra fields of the Cliente held by App: financial
 * contact, buyer, buyer birthday, weekdays to call and to visit, commercial WhatsApp, market and
 * three summary numbers. onCreateView inflates the layout. onViewCreated binds the widgets, fills
 * them from the Cliente when the parent activity reports a nonzero operation type, then attaches
 * the date mask and check and the market rules. onStart registers parallel input and label arrays
 * with the parent activity's validation utility. AtualizarCliente copies widget values back into
 * the Cliente, writing null for any widget tagged "IGNORARNAEDICAO". The parent activity must be
 * an ActClientesCarteiraCadastro, because getActivity() is cast to it.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.R;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.FragAba;
import selratia.android.utilities.UtilitiesManipulacaoCliente;

import util.MaskEditUtil;

	/**
	 * Tab fragment whose widgets are public fields, so other code holding the fragment can reach
	 * them directly.
	 */
	public class FragInformacoesAdicionais extends FragAba{

	public TextView lblContatoFinanceiro;
	public EditText txtContatoFinanceiro;
	
	public TextView lblComprador;
	public EditText txtComprador;
	
	public TextView lblDataAniversarioComprador;
	public EditText txtDataAniversarioComprador;
	
	public LinearLayout layoutDiasLigar;
	public CheckBox cbxDiasLigarSeg;
	public CheckBox cbxDiasLigarTer;
	public CheckBox cbxDiasLigarQUA;
	public CheckBox cbxDiasLigarQUI;
	public CheckBox cbxDiasLigarSEX;
	public CheckBox cbxDiasLigarSAB;
	
	public LinearLayout layoutDiasVisita;
	public CheckBox cbxDiasVisitaSeg;
	public CheckBox cbxDiasVisitaTER;
	public CheckBox cbxDiasVisitaQUA;
	public CheckBox cbxDiasVisitaQUI;
	public CheckBox cbxDiasVisitaSEX;
	public CheckBox cbxDiasVisitaSAB;
	
	public TextView lblWhatsappComercial;
	public EditText  txtWhatsappComercial;

	public TextView lblMercado;
	public Spinner  spinnerMercado;

	public TextView lblNumAssentos;
	public EditText txtNumAssentos;

	public TextView lblTicketMedio;
	public EditText txtTicketMedio;

	public TextView lblQtCheckoutVarejo;
	public EditText txtQtCheckoutVarejo;

 	
	
	/**
	 * Operation type copied from the parent activity in onViewCreated; only 0 skips loading the
	 * Cliente into the form.
	 */
	public int tipoOperacao;
	
	public UtilitiesManipulacaoCliente oActClienteUtilities;
	
	//Referencia dos views para validação dos campos
	public View oViewRefList[];
	public View oViewTitlesList[]; 

public FragInformacoesAdicionais() {
        // Required empty public constructor
    }

  
    /**
     * Every widget is bound before CarregarDadosCliente runs, since that method writes into all of
     * them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       
        lblContatoFinanceiro = (TextView) view.findViewById(R.id.lblContatoFinanceiro);
        txtContatoFinanceiro = (EditText) view.findViewById(R.id.txtContatoFinanceiro);
        
        lblComprador = (TextView) view.findViewById(R.id.lblComprador);
        txtComprador = (EditText) view.findViewById(R.id.txtComprador);
        
        lblDataAniversarioComprador = (TextView) view.findViewById(R.id.lblDataAniversarioComprador);
        txtDataAniversarioComprador = (EditText) view.findViewById(R.id.txtDataAniversarioComprador);
     
        layoutDiasLigar = (LinearLayout) view.findViewById(R.id.layoutDiasLigar);
        cbxDiasLigarSeg = (CheckBox) view.findViewById(R.id.cbxDiasLigarSeg);
        cbxDiasLigarTer = (CheckBox) view.findViewById(R.id.cbxDiasLigarTer);
        cbxDiasLigarQUA = (CheckBox) view.findViewById(R.id.cbxDiasLigarQUA);
        cbxDiasLigarQUI = (CheckBox) view.findViewById(R.id.cbxDiasLigarQUI);
        cbxDiasLigarSEX = (CheckBox) view.findViewById(R.id.cbxDiasLigarSEX);
        cbxDiasLigarSAB = (CheckBox) view.findViewById(R.id.cbxDiasLigarSAB);
       
        layoutDiasVisita = (LinearLayout) view.findViewById(R.id.layoutDiasVisita);
        cbxDiasVisitaSeg = (CheckBox) view.findViewById(R.id.cbxDiasVisitaSeg);
        cbxDiasVisitaTER = (CheckBox) view.findViewById(R.id.cbxDiasVisitaTER);
        cbxDiasVisitaQUA = (CheckBox) view.findViewById(R.id.cbxDiasVisitaQua);
        cbxDiasVisitaQUI = (CheckBox) view.findViewById(R.id.cbxDiasVisitaQUI);
        cbxDiasVisitaSEX = (CheckBox) view.findViewById(R.id.cbxDiasVisitaSEX);
        cbxDiasVisitaSAB = (CheckBox) view.findViewById(R.id.cbxDiasVisitaSAB);
        
        lblWhatsappComercial = (TextView) view.findViewById(R.id.lblWhatsappComercial);
        txtWhatsappComercial = (EditText) view.findViewById(R.id.txtWhatsappComercial);

        lblMercado = (TextView) view.findViewById(R.id.lblMercado);
        spinnerMercado = (Spinner) view.findViewById(R.id.spinnerMercado);

        lblNumAssentos = (TextView) view.findViewById(R.id.lblNumAssentos);
        txtNumAssentos = (EditText) view.findViewById(R.id.txtNumAssentos);

        lblTicketMedio = (TextView) view.findViewById(R.id.lblTicketMedio);
        txtTicketMedio = (EditText) view.findViewById(R.id.txtTicketMedio);

        lblQtCheckoutVarejo = (TextView) view.findViewById(R.id.lblQtCheckoutsVarejo);
        txtQtCheckoutVarejo = (EditText) view.findViewById(R.id.txtQtCheckoutsVarejo);
        
        //Muda o comportamento da activity de acordo com a operacao requerida
        ActClientesCarteiraCadastro activityPai = (ActClientesCarteiraCadastro)getActivity();
        // Any nonzero value loads the Cliente's stored values; 0 leaves the form as inflated.
        tipoOperacao = activityPai.getTipoOeracao();
        if (tipoOperacao != 0) {
			CarregarDadosCliente();
		}
        
        // Text watcher built from the dd/MM/yyyy-shaped pattern, so typed digits are shaped to
        // match the format parsed in AtualizarCliente.
        txtDataAniversarioComprador.addTextChangedListener(MaskEditUtil.mask(txtDataAniversarioComprador, "##/##/####"));
    	txtDataAniversarioComprador.setOnFocusChangeListener( new View.OnFocusChangeListener() {                
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when focus leaves the field, and only for non-empty text; an invalid
                // date just shows a Toast and stays in the field.
                if( !hasFocus ) {
                	EditText editText = (EditText)v;
                		if (!editText.getText().toString().isEmpty()) {
                			if (!DateUtils.validarDtNascimento(editText.getText().toString())) {
                				Toast.makeText(getActivity(), "Data de Aniversário inválida !", Toast.LENGTH_SHORT).show();
                			}
                		}
                }
            }
          });    
      //	Habilita ou desabilita campos de Resumo a depender do mercado.
        spinnerMercado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position chooses which summary fields apply. Position 0 disables and
                // clears all three. Position 1 enables seats and average ticket and clears
                // checkouts. Position 2 enables only checkouts and clears the other two. Any other
                // position changes nothing.
                if (position == 0) {
                    txtNumAssentos.setEnabled(false);
                    txtTicketMedio.setEnabled(false);
                    txtQtCheckoutVarejo.setEnabled(false);
                    txtNumAssentos.setText("");
                    txtTicketMedio.setText("");
                    txtQtCheckoutVarejo.setText("");
                } else if (position == 1) {
                    txtNumAssentos.setEnabled(true);
                    txtTicketMedio.setEnabled(true);
                    txtQtCheckoutVarejo.setEnabled(false);
                    txtQtCheckoutVarejo.setText("");
                } else if (position == 2) {
                    txtNumAssentos.setEnabled(false);
                    txtTicketMedio.setEnabled(false);
                    txtQtCheckoutVarejo.setEnabled(true);
                    txtNumAssentos.setText("");
                    txtTicketMedio.setText("");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
	}
	//Método que irá carregar os dados do cliente no formulário
	public void CarregarDadosCliente() {
		// Reads from the Cliente object App currently holds, the same one AtualizarCliente writes
		// back.
		Cliente cliente = App.getCliente();
		
		txtContatoFinanceiro.setText(cliente.getContatoFinanceiro());
		txtComprador.setText(cliente.getComprador());

		// Formato no qual a data será utilizada
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		// indico que não posso usar datas no formato invalido
		// ou seja 32/12/2015 não será convertido para 01/01/2016
		try {
			df.setLenient(false);
			// A null or unformattable date throws here; the empty catch leaves the field as
			// inflated rather than failing the load.
			String valorFormatado = df.format(cliente.getDataAniversarioComprador());

			txtDataAniversarioComprador.setText(valorFormatado);
		} catch (Exception pe) {
		}
		cbxDiasLigarSeg.setChecked(cliente.isDiasLigarSEG());// SEG
		cbxDiasLigarTer.setChecked(cliente.isDiasLigarTER());//// TER
		cbxDiasLigarQUA.setChecked(cliente.isDiasLigarQUA());//// QUA
		cbxDiasLigarQUI.setChecked(cliente.isDiasLigarQUI());//// QUI
		cbxDiasLigarSEX.setChecked(cliente.isDiasLigarSEX());//// SEX
		cbxDiasLigarSAB.setChecked(cliente.isDiasLigarSAB());//// SAB

		cbxDiasVisitaSeg.setChecked(cliente.isDiasVisitaSEG()); // SEG
		cbxDiasVisitaTER.setChecked(cliente.isDiasVisitaTER());// TER
		cbxDiasVisitaQUA.setChecked(cliente.isDiasVisitaQUA());// QUA
		cbxDiasVisitaQUI.setChecked(cliente.isDiasVisitaQUI());// QUI
		cbxDiasVisitaSEX.setChecked(cliente.isDiasVisitaSEX());// SEX
		cbxDiasVisitaSAB.setChecked(cliente.isDiasVisitaSAB());// SAB

		txtWhatsappComercial.setText(cliente.getWhatsappComercial());
		// Mercado is stored as the spinner position in text form, matching how AtualizarCliente
		// saves it; for example "2" selects position 2. A non-numeric value throws
		// NumberFormatException here, which is not caught.
		if (cliente.getMercado() == null) {
			spinnerMercado.setSelection(0);
		} else {
			spinnerMercado.setSelection(Integer.parseInt(cliente.getMercado()));
		}
		// The numbers are shown as plain text, so a stored 0 appears as "0".
		txtNumAssentos.setText(String.valueOf(cliente.getNumAssentos()));
		txtTicketMedio.setText(String.valueOf(cliente.getTicketMedio()));
		txtQtCheckoutVarejo.setText(String.valueOf(cliente.getQtCheckoutVarejo()));
	}

	
	/** Método chamado quando o fragmento for visível para o usuário
	 *  e atua de forma semelhante ao onResume().
	 * 
	 * */
	@Override
	public void onStart() {
		// Runs on every start of the fragment, so both arrays are rebuilt from the current widget
		// fields and handed to the validator again each time.
		super.onStart();
		
		//Array com todos as referenncias para os Views dos fields que estão sendo usados no formulário
		oViewRefList = new View[]{
				txtContatoFinanceiro,
				txtComprador,
				txtDataAniversarioComprador,
				layoutDiasLigar,
				layoutDiasVisita,
				txtWhatsappComercial,
				spinnerMercado,
				txtNumAssentos,
				txtTicketMedio,
				txtQtCheckoutVarejo
				};
		
		//Array das referencia dos views da TextViews que contém o titulo de cada input
		oViewTitlesList = new View[]{
				lblContatoFinanceiro,
				lblComprador,
				lblDataAniversarioComprador,
				layoutDiasLigar,
				layoutDiasVisita,
				lblWhatsappComercial,
				lblMercado,
				lblNumAssentos,
				lblTicketMedio,
				lblQtCheckoutVarejo
				};
		
		// The validation utility comes from the parent activity, so all tabs of that activity can
		// register with the same object.
		ActClientesCarteiraCadastro oActClienteCarteiraCadastro = (ActClientesCarteiraCadastro) getActivity();
		oActClienteUtilities = oActClienteCarteiraCadastro.getClienteManipulacaoUtilities();

		
		// Registers this tab's inputs and titles under the "CLIENTE" group; arrays must stay the
		// same length and in matching order.
		oActClienteUtilities.adicionarValidarElemento(oViewRefList, oViewTitlesList, "CLIENTE");
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		 // attachToRoot is false because the fragment framework adds the returned view to the
		 // container itself.
		 return inflater.inflate(R.layout.fragment_dados_adicionais, container, false);
	}

	// Método que executar a Atualização do cliente com os dados passados na entity Cliente
	public void AtualizarCliente() {
		// Each field follows one rule: if the widget's tag equals "IGNORARNAEDICAO", the Cliente
		// field is set to null; otherwise it takes the widget's current value.
		Cliente cliente = App.getCliente();

		// Comparing with the literal first keeps this safe when the tag is null, which counts as
		// not ignored.
		if(!"IGNORARNAEDICAO".equals(txtContatoFinanceiro.getTag()))
			cliente.setContatoFinanceiro(txtContatoFinanceiro.getText().toString());
		else
			cliente.setContatoFinanceiro(null);

		if(!"IGNORARNAEDICAO".equals(txtComprador.getTag()))
			cliente.setComprador(txtComprador.getText().toString());
		else
			cliente.setComprador(null);

		// Formato no qual a data será utilizada
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		// indico que não posso usar datas no formato invalido
		// ou seja 32/12/2015 não será convertido para 01/01/2016
		try {
			// Strict parsing rejects dates such as 31/02/2020 instead of rolling them over; that
			// failure, or empty text, lands in the catch and stores null.
			df.setLenient(false);
			// converte a String em um data
			Date date = df.parse(txtDataAniversarioComprador.getText().toString());

			// The ignore tag is checked only after a successful parse; an unparsable date becomes
			// null either way.
			if(!"IGNORARNAEDICAO".equals(txtDataAniversarioComprador.getTag()))
				cliente.setDataAniversarioComprador(date);
			else
				cliente.setDataAniversarioComprador(null);

		} catch(Exception pe) {
			// Any parse failure clears the stored date rather than keeping the old one.
			cliente.setDataAniversarioComprador(null);
		}

		// Each checkbox writes its checked state, so an unchecked but editable day is stored as
		// false, not null.
		if(!"IGNORARNAEDICAO".equals(cbxDiasLigarSeg.getTag()))
			cliente.setDiasLigarSEG(cbxDiasLigarSeg.isChecked());//SEG
		else
			cliente.setDiasLigarSEG(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasLigarTer.getTag()))
			cliente.setDiasLigarTER(cbxDiasLigarTer.isChecked());//TER
		else
			cliente.setDiasLigarTER(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasLigarQUA.getTag()))
			cliente.setDiasLigarQUA(cbxDiasLigarQUA.isChecked());//QUA
		else
			cliente.setDiasLigarQUA(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasLigarQUI.getTag()))
			cliente.setDiasLigarQUI(cbxDiasLigarQUI.isChecked());//QUI
		else
			cliente.setDiasLigarQUI(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasLigarSEX.getTag()))
			cliente.setDiasLigarSEX(cbxDiasLigarSEX.isChecked());//SEX
		else
			cliente.setDiasLigarSEX(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasLigarSAB.getTag()))
			cliente.setDiasLigarSAB(cbxDiasLigarSAB.isChecked());//SAB
		else
			cliente.setDiasLigarSAB(null);

		// The visit weekdays follow the same tag rule as the call weekdays above.
		if(!"IGNORARNAEDICAO".equals(cbxDiasVisitaSeg.getTag()))
			cliente.setDiasVisitaSEG(cbxDiasVisitaSeg.isChecked());//SEG
		else
			cliente.setDiasVisitaSEG(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasVisitaTER.getTag()))
			cliente.setDiasVisitaTER(cbxDiasVisitaTER.isChecked());//TER
		else
			cliente.setDiasVisitaTER(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasVisitaQUA.getTag()))
			cliente.setDiasVisitaQUA(cbxDiasVisitaQUA.isChecked());//QUA
		else
			cliente.setDiasVisitaQUA(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasVisitaQUI.getTag()))
			cliente.setDiasVisitaQUI(cbxDiasVisitaQUI.isChecked());//QUI
		else
			cliente.setDiasVisitaQUI(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasVisitaSEX.getTag()))
			cliente.setDiasVisitaSEX(cbxDiasVisitaSEX.isChecked());//SEX
		else
			cliente.setDiasVisitaSEX(null);

		if(!"IGNORARNAEDICAO".equals(cbxDiasVisitaSAB.getTag()))
			cliente.setDiasVisitaSAB(cbxDiasVisitaSAB.isChecked());//SAB
		else
			cliente.setDiasVisitaSAB(null);

		if(!"IGNORARNAEDICAO".equals(txtWhatsappComercial.getTag()))
			cliente.setWhatsappComercial(txtWhatsappComercial.getText().toString());
		else
			cliente.setWhatsappComercial(null);

		// Saves the selected position as text, the same form CarregarDadosCliente reads back
		// through Integer.parseInt.
		if(!"IGNORARNAEDICAO".equals(spinnerMercado.getTag()))
			cliente.setMercado(Integer.toString(spinnerMercado.getSelectedItemPosition()));
		else
			cliente.setMercado(null);

		// Empty text is stored as 0 and "12" as 12; non-numeric text throws NumberFormatException,
		// which nothing here catches.
		if(!"IGNORARNAEDICAO".equals(txtNumAssentos.getTag()))
			cliente.setNumAssentos(txtNumAssentos.getText().toString().isEmpty() ? 0 : Integer.parseInt(txtNumAssentos.getText().toString()));
		else
			cliente.setNumAssentos(null);

		// Average ticket is parsed as a whole number, so text with a decimal part throws
		// NumberFormatException.
		if(!"IGNORARNAEDICAO".equals(txtTicketMedio.getTag()))
			cliente.setTicketMedio(txtTicketMedio.getText().toString().isEmpty() ? 0 : Integer.parseInt(txtTicketMedio.getText().toString()));
		else
			cliente.setTicketMedio(null);

		// Applies the same empty-becomes-0 rule to the checkout count, which is cleared when the
		// market position disables it.
		if(!"IGNORARNAEDICAO".equals(txtQtCheckoutVarejo.getTag()))
			cliente.setQtCheckoutVarejo(txtQtCheckoutVarejo.getText().toString().isEmpty() ? 0 : Integer.parseInt(txtQtCheckoutVarejo.getText().toString()));
		else
			cliente.setQtCheckoutVarejo(null);

		// Stores the updated Cliente back in App so other parts of the activity see the edits.
		App.setCliente(cliente);
	}

	@Override
	public String getTabName() {
		// Title shown on this fragment's tab.
		return "Informações Adicionais";
	}
}
