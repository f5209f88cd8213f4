/*
 * Collects order-history search filters and opens the listing screen with them. The filters are
 * clients picked through FiltroGenericoActivity, an order number, an ERP status, a sale origin and
 * a date range. onCreate wires the views, restores the last filters from "PESalesPrefs" and pushes
 * the dates into DateRangeControl, whose listener keeps dataInicio and dataFim current. The search
 * button checks the range and then exibirDados packs the filters into an Intent. Back saves the
 * filters through salvarPreferencias and finishes.
 */
package selratia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.Date;
import java.util.List;

import mabbas007.tagsedittext.TagsEditText;

import norvavan.android.Data.Utilities.Primitives;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.Entity.ItemGenerico;
import selratia.android.R;
import selratia.android.componentes.DateRangeControl;
import selratia.android.enums.FiltroGenericoEnum;
import selratia.android.utilities.MasterActivity;

public class ActConsultaHistoricoPedidos extends MasterActivity
{
  public Button btnBuscar;
  public TagsEditText tagSelecionarCliente;
  public EditText txtCodPedido;
  public LocalDate dataInicio;
  public LocalDate dataFim;
  public Toolbar toolbar;
  public Spinner spinnerStatusPedidoERP;
  public Spinner spinnerOrigemDeVenda;
  public DateRangeControl dateRangeControl;
  public String mensagemValidacaoDataTermino = "A data final deve ser superior a data inicial!";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    App.restoreInstanceData(savedInstanceState, this);
    setContentView(R.layout.consulta_historico_pedidos);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayShowTitleEnabled(false);

    tagSelecionarCliente = (TagsEditText) findViewById(R.id.tagSelecionarCliente);
    txtCodPedido = (EditText) findViewById(R.id.txtCodPedido);
    spinnerStatusPedidoERP = (Spinner) findViewById(R.id.spinnerStatusPedidoERP);
    spinnerOrigemDeVenda = (Spinner) findViewById(R.id.spinnerOrigemDeVenda);
    btnBuscar = (Button) findViewById(R.id.btnBuscar);
    dateRangeControl = (DateRangeControl) findViewById(R.id.dateRangeControl);

    // Typing an order number dims the date range to 40% opacity, because exibirDados then sends
    // NUM_PEDIDO instead of the dates. Clearing the field restores full opacity.
    if (txtCodPedido != null)
    {
      txtCodPedido.addTextChangedListener(new TextWatcher()
      {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          if(dateRangeControl == null)
            return;
          if(txtCodPedido.getText().length() > 0)
            dateRangeControl.setAlpha(.4f);
          else
            dateRangeControl.setAlpha(1.0f);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });
    }

    // The tag field can't be typed in or long-pressed. A tap opens the client picker with request
    // code 100, which onActivityResult matches.
    tagSelecionarCliente.setFocusable(false);
    tagSelecionarCliente.setLongClickable(false);
    tagSelecionarCliente.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent intent = new Intent(ActConsultaHistoricoPedidos.this, FiltroGenericoActivity.class);
        intent.putExtra("MULTIPLA_SELECAO", true);
        intent.putExtra("TIPO_FILTRO", FiltroGenericoEnum.CLIENTES);
        startActivityForResult(intent, 100);
      }
    });

    // Has to run before the setDataInicio and setDataTermino calls, because it is what fills
    // dataInicio and dataFim.
    carregarPreferencias();

    dateRangeControl.setDataInicio(dataInicio);
    dateRangeControl.setDataTermino(dataFim);

    dateRangeControl.setOnIntervalDefinedListener(new DateRangeControl.OnIntervalDefinedListener()
    {
      @Override
      public void onIntervalDefined(Date dataInicio, Date dataFim)
      {
        // Atualiza as datas no objeto dataInicio/dataFim
        ActConsultaHistoricoPedidos.this.dataInicio = new LocalDate(dataInicio);
        // Dates picked in the control are turned into LocalDate, so salvarPreferencias and
        // exibirDados use the latest interval.
        ActConsultaHistoricoPedidos.this.dataFim = new LocalDate(dataFim);
      }
    });

    btnBuscar.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        App.HideSoftKeyboard(btnBuscar);

        // The end date comes from the end dialog's selection and the start from the control. Only
        // an end strictly before the start is rejected, so equal dates go through to exibirDados.
        if(dateRangeControl.getDataTerminoDialog().getSelectedDate().toDate().compareTo(dateRangeControl.getDataInicio().toDate()) < 0)
        {
          Context ctx = v.getContext();
          AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
          alert.setIconAttribute(android.R.attr.alertDialogIcon);
          alert.setTitle(ctx.getString(R.string.atencao));
          alert.setMessage(mensagemValidacaoDataTermino);
          alert.setNeutralButton("OK", null);
          alert.create().show();
        } else
        {
          exibirDados();
        }
      }
    });
  }

  @Override
  public void onBackPressed()
  {
    // super.onBackPressed is not called; filters are saved and the activity finishes directly.
    salvarPreferencias();

    finish();
  }

  public final void carregarPreferencias()
  {
    // Carregar preferências
    Context appContext = App.getAppContext();
    SharedPreferences prefs = appContext.getSharedPreferences("PESalesPrefs", MODE_PRIVATE);

    if (prefs == null) return;

    // Restaurar filtros da última utilização
    spinnerStatusPedidoERP.setSelection(prefs.getInt("CONSULTAS_STATUSERP", 7));
    dataInicio = new LocalDate(prefs.getLong("CONSULTAS_DATAINI", LocalDate.now().toDate().getTime()));
    dataFim = new LocalDate(prefs.getLong("CONSULTAS_DATAFIM", LocalDate.now().toDate().getTime()));
    spinnerOrigemDeVenda.setSelection(prefs.getInt("CONSULTAS_ORIGEM_VENDA", 0));
  }

  public final void salvarPreferencias()
  {
    // Salvar preferências
    SharedPreferences.Editor prefEditor = App.getAppContext().getSharedPreferences("PESalesPrefs", MODE_PRIVATE).edit();
    prefEditor.putInt("CONSULTAS_STATUSERP", spinnerStatusPedidoERP.getSelectedItemPosition());
    prefEditor.putInt("CONSULTAS_ORIGEM_VENDA", spinnerOrigemDeVenda.getSelectedItemPosition());
    // Dates are stored as epoch milliseconds of local midnight and read back with the matching
    // LocalDate(long) constructor.
    prefEditor.putLong("CONSULTAS_DATAINI", dataInicio.toDate().getTime());
    prefEditor.putLong("CONSULTAS_DATAFIM", dataFim.toDate().getTime());
    prefEditor.commit();
  }

  public final void exibirDados()
  {
      String sEdicao;
      Intent intent = new Intent(ActConsultaHistoricoPedidos.this, ActConsultaHistoricoPedidosListagem.class);

      String[] nomesClientes = new String[tagSelecionarCliente.getTags().size()];
      for (int i = 0; i < tagSelecionarCliente.getTags().size(); i++)
      {
          sEdicao = tagSelecionarCliente.getTags().get(i);
          // Apostrophes are stripped from client names, so "D'Avila" is sent as "DAvila".
          if (sEdicao.contains("'")) sEdicao = sEdicao.replaceAll("'", "");
          nomesClientes[i] = sEdicao;
      }

      intent.putExtra("NOMES_CLIENTES", nomesClientes);
      // The status is sent as the spinner's label text, while the origin label is mapped to a code
      // by localizarTagOrigemVenda.
      intent.putExtra("POS_PEDIDO", spinnerStatusPedidoERP.getSelectedItem().toString());
      intent.putExtra("ORIGEM_VENDA", localizarTagOrigemVenda(spinnerOrigemDeVenda.getSelectedItem().toString()));
      intent.putExtra("VERIFICAR_FC", true);
      // Fixed row count of 100 for the listing.
      intent.putExtra("NUM_ROWS", 100);

      // Caso tenha algum cod de pedido
      if (!Primitives.IsNullOrEmpty(txtCodPedido.getText().toString())){
          intent.putExtra("NUM_PEDIDO", Long.parseLong(txtCodPedido.getText().toString()));
      } else{
          intent.putExtra("DATA_INI", dataInicio.toDate());
          intent.putExtra("DATA_FIM", dataFim.toDate());
      }
      startActivity(intent);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    App.saveInstanceData(outState);
    super.onSaveInstanceState(outState);
  }

  /**
   * Localizar a tag referente a origem de venda
   * @param origemVendaLabel String nome da origem de venda
   * @return String
   */
  public final String localizarTagOrigemVenda(String origemVendaLabel){

      // Matching ignores case by uppercasing the label. Any label other than the two known ones
      // gives "".
      if(origemVendaLabel.toUpperCase().equals("FORÇA DE VENDAS")){
          return "F";
      }else if (origemVendaLabel.toUpperCase().equals("TELEMARKETING")){
          return "T";
      } else {
          return "";
      }
  }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK reply to request 100 with a non-null list changes the tags. The field
        // gets the descriptions of the items the picker returned.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 100) // Selecionar Cliente
            {
                List<ItemGenerico> selecionados = data.getParcelableArrayListExtra("RESULTADO");
                if (selecionados != null)
                {
                    String[] values = new String[selecionados.size()];
                    for (int i = 0; i < selecionados.size(); i++)
                        values[i] = selecionados.get(i).getDescricao();

                    tagSelecionarCliente.setTags(values);
                }
            }
        }
    }
}
