package selratia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import norvavan.android.Util.MultiSelectSpinner;
import norvavan.android.Util.ReportParamsValues;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Reports;
import selratia.android.Controls.EditTextDate;
import selratia.android.Entity.DeviceConfig;
import selratia.android.Entity.ReportParams;
import selratia.android.Entity.ReportRequestParams;
import selratia.android.Entity.ReportSpinnerValue;

public class ActReportParams extends Activity{

	private LinearLayout linearLayoutReportParams;
	private Button btnSolicitarRelatorio;
	private Reports oReportsBLL;
	private String METHOD_NAME = "RequestReport";
	private String NAMESPACE = "http://tempuri.org/";
	private String SOAP_ACTION="http://tempuri.org/IReports/RequestReport";
	private GoogleCloudMessaging gcm;
  
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private List<ReportParams> alReportParams = null;
  //EditTexts gerados
	private List<EditText> alEditTexts = new ArrayList<EditText>();  
  //Spinners gerados
	private List<Spinner> alSpinners = new ArrayList<Spinner>(); 
  //Spinners MultiSelect gerados
	private List<MultiSelectSpinner> alSpinnersMultiSelect = new ArrayList<MultiSelectSpinner>(); 

  
	private List<ReportParamsValues> alReportParamsValues = new ArrayList<ReportParamsValues>();
	private List<ReportRequestParams> listrequestParams;


	private List<List<String>> alSpinnersValue = new ArrayList<List<String>>();
	private List<List<String>> alSpinnersMultiSelectValue = new ArrayList<List<String>>();
	private List<String> errorList = new ArrayList<String>();
  
	private String regid = "";
	private String reportTitle = "", reportDescription = ""; 
	private TextView txtReportParamName, txtReportDescription;
	private ProgressDialog dialog;
	private int reportId;
    private String reportGUID = "";
    List<ReportParamsValues> oRestoreReportParamsValue; //Caso seja feita a remontagem dos parametros
    private HashMap<String,ReportParamsValues> hashMapReportParamsValues = new HashMap<>(); //Responsavel pela submontagem de parametros quando ja utilizados porem nao enviados


	@Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.report_params);
    
    txtReportParamName  = (TextView) findViewById(R.id.txtReportParamName);
    txtReportDescription = (TextView) findViewById(R.id.txtReportDescription);

    if (Build.VERSION.SDK_INT > 9) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
      }   
    
    
    linearLayoutReportParams = (LinearLayout) findViewById(R.id.linearLayoutReportParams);
    Intent intent = getIntent();
    
    reportId = intent.getIntExtra("reportId", 0);
    reportTitle = intent.getStringExtra("reportTitle");
    reportDescription = intent.getStringExtra("reportDescription");
		reportGUID = intent.getStringExtra("reportGUID");
    
    txtReportParamName.setText(reportTitle);
    txtReportDescription.setText(reportDescription);
    
    //Utilize para consultar no banco os paramentros da procedure
    oReportsBLL = new Reports();
    alReportParams = oReportsBLL.ListarReportParams(reportId);
		File reportRequestValues = new File(getCacheDir(), reportGUID.toString());
    
    //Caso exista arquivo vindo de remontagem de paramentros
    if(reportRequestValues.exists()) {
      Gson gsonRestore = new Gson();
      oRestoreReportParamsValue = gsonRestore.fromJson(openJsonFile(reportGUID.toString()), new TypeToken<List<ReportParamsValues>>(){}.getType());
      //Efetua o populamento da hash map
      if (oRestoreReportParamsValue != null) {
        for (ReportParamsValues  reportParamsValue : oRestoreReportParamsValue) {
          hashMapReportParamsValues.put(reportParamsValue.getParameterName(), reportParamsValue);
        }
      }
    }
    for(int j = 0; j < alReportParams.size(); j++)    { 
      //Se nao possuir query, cria um EditText  entao existira 3 tipos de parametros: String, Numerico e Data
      if(alReportParams.get(j).getParameterQuery().equals("")) {
        //Se for valor numerico devera ser determinado no HEIGHT um valor de no maximo 6 digitos
        if(alReportParams.get(j).getParameterType().equals("NUMERIC")) {
          buildEditText(alReportParams.get(j).getParameterName(), 
                  alReportParams.get(j).getParameterTitle().equals("") ? alReportParams.get(j).getParameterName() : alReportParams.get(j).getParameterTitle(), 6,
                  alReportParams.get(j).isRequired(), oRestoreReportParamsValue == null ? "" : verificaParametroJson(alReportParams.get(j).getParameterName()).getParameterValue());
        }
        else if(alReportParams.get(j).getParameterType().equals("STRING")) {
            buildEditText(alReportParams.get(j).getParameterName(), 
                    alReportParams.get(j).getParameterTitle().equals("") ? alReportParams.get(j).getParameterName() : alReportParams.get(j).getParameterTitle(), alReportParams.get(j).getMaxLenght(),
                    alReportParams.get(j).isRequired(), oRestoreReportParamsValue == null ? "" : verificaParametroJson(alReportParams.get(j).getParameterName()).getParameterValue());
        }
        else if(alReportParams.get(j).getParameterType().equals("DATE")) {
            buildEditTextDate(alReportParams.get(j).getParameterName(), 
                    alReportParams.get(j).getParameterTitle().equals("") ? alReportParams.get(j).getParameterName() : alReportParams.get(j).getParameterTitle(),
                    alReportParams.get(j).isRequired(), oRestoreReportParamsValue == null ? "" : verificaParametroJson(alReportParams.get(j).getParameterName()).getParameterValue());
        }
      }
      //Caso a query nao esteja vazia e o valor do parametro permitir multiplas selecoes
      else if(alReportParams.get(j).isMultiselection().equals("S")) {
    	buildSpinnerMultiSelect(alReportParams.get(j).getParameterQuery(), 
    	                        alReportParams.get(j).getParameterName(), 
                                alReportParams.get(j).getParameterTitle().equals("") ? alReportParams.get(j).getParameterName() : alReportParams.get(j).getParameterTitle(),
                                alReportParams.get(j).isRequired(), oRestoreReportParamsValue == null ? new ArrayList<String>() : verificaParametroJson(alReportParams.get(j).getParameterName()).getParameterValues());
    	
      } else { //Possui query, logo sera um spinner
         buildSpinner(alReportParams.get(j).getParameterQuery(), 
                      alReportParams.get(j).getParameterName(), 
                      alReportParams.get(j).getParameterTitle().equals("") ? alReportParams.get(j).getParameterName() : alReportParams.get(j).getParameterTitle(),
                      alReportParams.get(j).isRequired(), oRestoreReportParamsValue == null ? "" : verificaParametroJson(alReportParams.get(j).getParameterName()).getParameterValue());
       }
      }
    btnSolicitarRelatorio = (Button) findViewById(R.id.btnSolicitarRelatorio);
    btnSolicitarRelatorio.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
    	  
        //Efetua todas as validacoes referentes ao safeReport e popula as listas para serem utilizadas 
        //no ksoap
        validateFields();
        //Caso exista algum erro dos campos obrigatorios
        if (errorList.size() > 0) {
          final Dialog dialog = new Dialog(ActReportParams.this);

          dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);    
          dialog.setContentView(R.layout.relatorio_error_msg);
          dialog.setTitle("Atenção");        
          Button btnRelatorioErro = (Button) dialog.findViewById(R.id.btnRelatorioErro);
          TableLayout tl = (TableLayout) dialog.findViewById(R.id.toast_error_relatorio);
		  btnRelatorioErro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
          });
          
          for(int i = 0; i < errorList.size(); i++) {
    		TableRow tr = (TableRow)getLayoutInflater().inflate(R.layout.report_alert_row,null);
    		TextView textViewError = (TextView) tr.findViewById(R.id.textViewError);
    		textViewError.setText(errorList.get(i));
    		tl.addView(tr);
          }
          dialog.show();
          dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
    	//Caso nao exista erros comeca o processo de solicitacao de relatorio no servidor
        } else {
    		dialog = ProgressDialog.show(ActReportParams.this, "Aguarde", "Solicitando relatorio ao servidor...", true);
			gcm = GoogleCloudMessaging.getInstance(ActReportParams.this);
			Gson gson = new Gson();
			try {
				FileOutputStream fos = new FileOutputStream(new File(getCacheDir(), reportGUID.toString()));
				try {
					fos.write(gson.toJson(alReportParamsValues).getBytes());
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			RegisterGcm registerGcm = new RegisterGcm();
			registerGcm.execute();
        }
      }
    });
	}


		/**
		 * Responsavel pela verificacao das informacoes contidas na Hash Map
		 * @param parameterName
		 * @return Retorna um objeto ReportParamsValues
		 */
		private ReportParamsValues verificaParametroJson (String parameterName){
			if(hashMapReportParamsValues.containsKey(parameterName)){
				return hashMapReportParamsValues.get(parameterName);
			} else {
				return new ReportParamsValues();
			}
		}


	/**
	 * Informa o arquivo que devera ser aberto
	 * @param fileName Informa o nomde do arquivo a ser aberto do cache
	 * @return String Retorna o conteudo do arquivo
	 */
	private String openJsonFile(String fileName) {
		String jString = null;
		try {
			File oFileReportParamsValue = new File(getCacheDir(), fileName);
			FileInputStream stream = new FileInputStream(oFileReportParamsValue);
			try {
				FileChannel fc = stream.getChannel();
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				jString = Charset.defaultCharset().decode(bb).toString();
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jString;
	}

	private void buildParamTitle(LinearLayout parent, String title,Boolean required) {
    View view = getLayoutInflater().inflate(R.layout.report_params_header,null);

    TextView textView = (TextView) view.findViewById(R.id.textViewParamName);
    ImageView imageView = (ImageView) view.findViewById(R.id.imageViewRequired);

    textView.setText(title);
    imageView.setVisibility(required ? ImageView.VISIBLE : ImageView.GONE);

		parent.addView(view);
	}
/**
 * Contem os dados necessarios para o populamento do EditText
 * @param tag
 * @param title
 * @param maxLenght Tamanho maximo permitido para esse campo enriquecer com criticas quando existir
 * @param required Verifica se o paramentro eh obrigatorio
 * @param value Caso este valor esteja preenchido ele remontara todo o editText para que seja utilizado as informacoes contidas no mesmo na remontagem do parametro
 */
private void buildEditText(String tag, String title, int maxLenght, boolean required, String value) {

    LinearLayout editTextLayout = new LinearLayout(this);
    editTextLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayoutReportParams.addView(editTextLayout);
    
    buildParamTitle(editTextLayout,title,required);
    
    EditText editText1 = new EditText(this);
    
    InputFilter[] FilterArray = new InputFilter[1];
    FilterArray[0] = new InputFilter.LengthFilter(maxLenght);
    editText1.setFilters(FilterArray);
    editText1.setTag(tag);
    editText1.setText(value);
    
    editTextLayout.addView(editText1);
    alEditTexts.add(editText1);

  }
/**
 * Constroi o editext do tipo data
 * @param tag
 * @param title
 * @param required Verifica se o paramentro eh obrigatorio
 * @param value Caso este valor esteja preenchido ele remontara todo o editText para que seja utilizado as informacoes contidas no mesmo na remontagem do parametro
 */
private void buildEditTextDate(String tag, String title, boolean required, String value) {

    LinearLayout editTextLayout = new LinearLayout(this);
    editTextLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayoutReportParams.addView(editTextLayout);
    
    buildParamTitle(editTextLayout,title,required);
    
    EditTextDate editText1 = new EditTextDate(this);
    editText1.setTag(tag);
    editText1.setClickable(false);
    editText1.setFocusable(false);
		try {
			if (value != null){
				Date date = new SimpleDateFormat("yyyyMMdd").parse(value);
				String dateEditText = new SimpleDateFormat("dd/MM/yyyy").format(date);
				editText1.setDataInicial(new LocalDate(date));
				editText1.setText(dateEditText);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
    
    editTextLayout.addView(editText1);
    alEditTexts.add(editText1);

  }
  /**
   * O bloco a seguir eh responsavel pela criacao do Spinner multiselect
   * @param query Query que ira popular todos os valores no Spinner
   * @param tag
   * @param title
   * @param required Verifica se o paramentro eh obrigatorio
   * @param value Caso este valor esteja preenchido ele remontara todo o editText para que seja utilizado as informacoes contidas no mesmo na remontagem do parametro
   */
    private void buildSpinnerMultiSelect(String query, String tag, String title,boolean required, List<String> value) {
    	
        LinearLayout spinnerLayout = new LinearLayout(this);
        spinnerLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayoutReportParams.addView(spinnerLayout);        
        
        buildParamTitle(spinnerLayout,title,required);
        
        List<ReportSpinnerValue> listSpinerValue = oReportsBLL.conteudoSpinner(query);
        String[] arrayDescription = new String[listSpinerValue.size()];
        String[] arrayKey = new String[listSpinerValue.size()];
        
        for (int i=0; i < listSpinerValue.size(); i++){
        	arrayDescription[i] = listSpinerValue.get(i).getDescription();
        	arrayKey[i] = listSpinerValue.get(i).getKey();
        }

        MultiSelectSpinner spinner = new MultiSelectSpinner(this);
        spinner.setTag(tag);
        spinner.setItems(arrayDescription);
        if (value != null){
			spinner.setSelection(value); //Seta o valor contido no Spinner caso seja utilizto em remontagem de paramentros
		}
        spinner.setTitle();
        spinnerLayout.addView(spinner);
        

        List<String> listKey = Arrays.asList(arrayKey);
        
        alSpinnersMultiSelect.add(spinner);
        alSpinnersMultiSelectValue.add(listKey);
        
    }
   /**
    * Valida os dados contidos nos parametros e popula na lista de ReportParamsValues para populamento da listaModel
    */
    private void validateFields() {
      listrequestParams = new ArrayList<ReportRequestParams>();
      int editTextIndex = 0;
      int spinnerIndex  = 0;
      int spinnerMultiSelectIndex  = 0;
      errorList.clear();
      alReportParamsValues.clear();


      for(int j = 0; j < alReportParams.size(); j++) {
        ReportRequestParams requestParams = new ReportRequestParams();
        requestParams.setParameterName(alReportParams.get(j).getParameterName());
        requestParams.setType(alReportParams.get(j).getParameterType());
        //Utilizado para salvar e recuperar todos os paramentros utilizados em um json
        ReportParamsValues oReportParamsValues = new ReportParamsValues();
        oReportParamsValues.setParameterName(requestParams.getParameterName());
        
        if(alReportParams.get(j).getParameterQuery().equals("")) {   
          //Parameter do tipo numerico possui um maximo fixo de 6 digitos
          int parameterValueSize  =  0;
          String parameterValueSizeMsgError = new String(); //Manipulacao dos erros. Quando for differente de vazio adiciona na mensagem de erro
          
          if(alReportParams.get(j).getParameterType().equals("NUMERIC") && alReportParams.get(j).getMaxValue() > 0 && alEditTexts.get(editTextIndex).getText().toString().length() > 0) {
            try {
              parameterValueSize =  Integer.parseInt(alEditTexts.get(editTextIndex).getText().toString());
            } catch (NumberFormatException e) {
              parameterValueSize = Integer.MAX_VALUE;
            }
            parameterValueSizeMsgError = alReportParams.get(j).getParameterName()+" exedeu seu limite";
          }
          else if(alReportParams.get(j).getParameterType().equals("STRING") && alEditTexts.get(editTextIndex).getText().toString().length() > alReportParams.get(j).getMaxLenght()) {
            parameterValueSize =  alEditTexts.get(editTextIndex).getText().toString().length();
            parameterValueSizeMsgError = alReportParams.get(j).getParameterName();
          }
          //Obrigatoriedade dos valores do safeReport
          if(alReportParams.get(j).isRequired() && alEditTexts.get(editTextIndex).getText().toString().equals("")) {
            if(!alReportParams.get(j).getParameterErrmsg().equals("")) {
              errorList.add(alReportParams.get(j).getParameterErrmsg()); //Caso tenha uma mensagem de error informada na procedure ela sera utilizada no lugar do nome do paramentro
            }
            else { 
              errorList.add(alReportParams.get(j).getParameterName());
            }
           }
          //ValidMaxLength do safeReport 
          else if(parameterValueSize > alReportParams.get(j).getMaxValue() && alReportParams.get(j).getParameterType().equals("NUMERIC") ||
            parameterValueSize > alReportParams.get(j).getMaxLenght() && alReportParams.get(j).getParameterType().equals("STRING") ) {
            errorList.add(parameterValueSizeMsgError);
           }
          //Valida Data, transforma em string convertendo para o padrao exato para o SQL
          else if(alReportParams.get(j).getParameterType().equals("DATE")) {
            try {
                //Converte para dd/MM/yyyy que eh o formato no aparelho
                Date data = new SimpleDateFormat("dd/MM/yyyy").parse(alEditTexts.get(editTextIndex).getText().toString());
                //Converte para o formato que sera utilizado no SQL direto
                String dataFormated = new SimpleDateFormat("yyyyMMdd").format(data);
                requestParams.setValor(dataFormated);
                //No objeto da classe utilizada para armazenar todos os parametros passa somente valor limpo
                oReportParamsValues.setParameterValue(dataFormated);
                
            } catch (ParseException e) {
                e.printStackTrace();
            }
          }
          //Todos os valores validados serao incluidos nas list
          else {
            requestParams.setValor(alEditTexts.get(editTextIndex).getText().toString());
            //No objeto da classe utilizada para armazenar todos os parametros passa somente valor limpo
            oReportParamsValues.setParameterValue(alEditTexts.get(editTextIndex).getText().toString());
          }
          editTextIndex++;
        }
        //ParamentValue MULTISELECT SHEET
        else if(alReportParams.get(j).isMultiselection().equals("S")) {
          List <Integer> listSpinner  = alSpinnersMultiSelect.get(spinnerMultiSelectIndex).getSelectedIndicies();
            //obrigatoriedade dos campos de multisequencia do safeReport
            if(alReportParams.get(j).isRequired() && listSpinner.size() == 0) {
            if(!alReportParams.get(j).getParameterErrmsg().equals("")) {
              errorList.add(alReportParams.get(j).getParameterErrmsg());
            }
            else { errorList.add(alReportParams.get(j).getParameterName()); }
          } else {
            requestParams.setValor(getSpinnerMultiSelectValues(listSpinner, alSpinnersMultiSelectValue.get(spinnerMultiSelectIndex)));
            //No objeto da classe utilizada para armazenar todos os parametros passa somente valor limpo
            oReportParamsValues.setParameterValues(alSpinnersMultiSelect.get(spinnerMultiSelectIndex).getSelectedStrings());
            //Marca o uso de um multiselect
            oReportParamsValues.setMultiSelect(true);
          }
          spinnerMultiSelectIndex++;
        }
        //Spinner normal
        else {
          //SPINNER SHEET
          String spinnerValue = alSpinners.get(spinnerIndex).getSelectedItemPosition() < 0 ? "" : alSpinnersValue.get(spinnerIndex).get(alSpinners.get(spinnerIndex).getSelectedItemPosition());
          if(alReportParams.get(j).isRequired() && 
            spinnerValue.equals("")) {
            if(!alReportParams.get(j).getParameterErrmsg().equals("")) {
              errorList.add(alReportParams.get(j).getParameterErrmsg());
            }
            else {  errorList.add(alReportParams.get(j).getParameterName()); }
          } else {
            //No objeto da classe utilizada para armazenar todos os parametros passa somente valor limpo
            oReportParamsValues.setParameterValue(spinnerValue);
            requestParams.setValor(spinnerValue);
            oReportParamsValues.setMultiSelect(false);
          }
          spinnerIndex++;
        }
      listrequestParams.add(requestParams);
      alReportParamsValues.add(oReportParamsValues);
    }
}
    /**
     * O bloco a seguir eh responsavel pela criacao do Spinner e populacao deste Spinner
     * @param query Query que ira popular todos os valores no Spinner
     * @param tag
     * @param title
     * @param required Verifica se o paramentro eh obrigatorio
     * @param value Caso este valor esteja preenchido ele remontara todo o editText para que seja utilizado as informacoes contidas no mesmo na remontagem do parametro
     */
  private void buildSpinner(String query, String tag, String title,boolean required, String value) {
    LinearLayout spinnerLayout = new LinearLayout(this);
    spinnerLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayoutReportParams.addView(spinnerLayout);
    //Utilizado para selecionar o indice caso exista um valor
    int indexSelectedValue = 0;
    
    buildParamTitle(spinnerLayout,title,required);

    List<ReportSpinnerValue> listSpinerValue = oReportsBLL.conteudoSpinner(query);
    String[] arrayDescription = new String[listSpinerValue.size()];
    String[] arrayKey = new String[listSpinerValue.size()];
    
    for (int i=0; i < listSpinerValue.size(); i++){
    	arrayDescription[i] = listSpinerValue.get(i).getDescription();
    	arrayKey[i] = listSpinerValue.get(i).getKey();

		if (listSpinerValue.get(i).getKey().equals(value)) {
			indexSelectedValue = i; //Salva o indice caso exita um valor que corresponda no spinner
		}
    }
    
    List<String> listKey = Arrays.asList(arrayKey);

    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
            this, android.R.layout.simple_spinner_item, arrayDescription);
    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    Spinner spinner = new Spinner(this);
    spinner.setTag(tag);
    spinner.setAdapter(dataAdapter);
    spinner.setSelection(indexSelectedValue); //Seta o index no Spinner caso seja utilizto em remontagem de paramentros

    spinnerLayout.addView(spinner);
    
    alSpinners.add(spinner);
    alSpinnersValue.add(listKey);

  }
  /**
   * Retorna valores selecionados em um spinner multiselect
   * @param listSpinner Valores selecionados no Spinner
   * @param multiSelectSpinnerValue 
   * @return string De acordo com os valores slecionados ira retornar antes de ser utilizgado em um SQL
   */
  private String getSpinnerMultiSelectValues(
      List <Integer>  listSpinner, List<String> multiSelectSpinnerValue) 
  {
	String s = null;
    //No caso do multipselect, este pode retorna 0 com multiSelectPosition [] {1} recebendo no array a posicao 0 nula e a posicao 1 contendo o valor
    if(listSpinner.isEmpty() || listSpinner.get(0).equals(0)) {
      s = "";
    } else {
      String[] values = new String[listSpinner.size()];
      for (int j = 0; j < listSpinner.size(); j++) {
        values[j] = multiSelectSpinnerValue.get(listSpinner.get(j));
      }
      s = StringUtils.join(values, ",");
    }
    return s;
  }
  
  /**
   * Metodo responsavel pela requisicao do relatorio
   * @param pRegID
   * @param pURL
   * @return False caso ocorra error de conexao ou o servico esteja desabilitado
   */
  private boolean requestWebService(String pRegID, String pURL) {
	  
     int width = getScreenWidth();
     int height = getScreenHeight();
	 boolean vRetVal = false;
	 
	 try {	  
           Gson gson = new Gson();
           String param = gson.toJson(listrequestParams);
           //Obtem o hashCode a partir do paramentro do Gson
           String paramHashCode = Integer.toString(param.hashCode());
           SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
           
           //PropertyInfo eh encapsulado em formato XML, sendo utilizado no request envelope, contendo atributos
           PropertyInfo propInfo = new PropertyInfo();
           
           propInfo.type = PropertyInfo.STRING_CLASS;
           
           request.addProperty("pReportID",Integer.toString(reportId));
           request.addProperty("pUserID", App.getUsuario().getId()); 
           request.addProperty("pParameters", param); 
           request.addProperty("pHash", paramHashCode); //hashCode
           request.addProperty("pParameterGmsgid", pRegID);
           request.addProperty("pWidth", Integer.toString(width));
           request.addProperty("pHeight", Integer.toString(height));
           
           SoapSerializationEnvelope   envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
           envelope.dotNet = true;
           envelope.setOutputSoapObject(request);
           HttpTransportSE androidHttpTransport = new HttpTransportSE(pURL);
           androidHttpTransport.call(SOAP_ACTION,envelope);
           vRetVal = true;
	   } catch (Exception e) {
	   } 
	 return vRetVal;
  }

	/**
	 * Requisita altura da tela do aparelho
	 * @return Int altura da tela do aparelho
	 */
	public int getScreenHeight(){
		return getWindowDisplay().getHeight();
	}

	
	/**
	 * Obtem o display
	 * @return Display
	 */
	private Display getWindowDisplay() {
	     return ((WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/**
	 * Requisita largura da tela do aparelho
	 * @return int largura da tela do aparelho
	 */
	public int getScreenWidth(){	     
	     return getWindowDisplay().getWidth();
	}
	  
private class RegisterGcm extends AsyncTask<Void, Void, Boolean> {
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		boolean vRequestResult = false;
		
		try {
			regid = gcm.register(SENDER_ID);
			DeviceConfig oConfig = Configuracoes.ObterConfiguracoesRegistro();
			String[] vServers = new String[] { oConfig.getServer1Address(), oConfig.getServer2Address() };
			//O webservice de relatorios responde na porta do servidor + 2
			Integer[] vPorts = new Integer[] { oConfig.getServer1Port() + 2, oConfig.getServer2Port() + 2 };
			
			for (int i=0; i < vServers.length; i++) {
				vRequestResult = requestWebService(regid, String.format("http://%s:%d/Reports", vServers[i], vPorts[i]));
				if (vRequestResult)
					break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return vRequestResult;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		dialog.dismiss();
		
		if (result) {
			oReportsBLL.updateLastReportRequest(reportId);
			AlertDialog.Builder builder = new AlertDialog.Builder(ActReportParams.this);
			builder.setMessage("Você receberá uma notificação assim que o relatório estiver pronto.");
			builder.setTitle("Atenção");
	        builder.setIcon(android.R.drawable.ic_dialog_alert);
	        builder.setCancelable(false);
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			ActReportParams.this.finish();
	    		}
	    	});
	        builder.create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActReportParams.this);
			builder.setMessage("Ocorreu um erro na solicitação do relatório. Tente novamente mais tarde.");
			builder.setTitle("Atenção");
	        builder.setIcon(android.R.drawable.ic_dialog_alert);
	        builder.setCancelable(false);
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			ActReportParams.this.finish();
	    		}
	    	});
	        builder.create().show();
		} 
	}

}
}
