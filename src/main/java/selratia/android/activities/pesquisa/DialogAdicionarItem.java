/*
 * Edits one survey item in a dialog. onCreate fills the fields from the SubPesquisa that
 * ActPesquisa.getSubPesquisa() returns. The add button runs validar, then preencherObjeto writes
 * the fields back into that same object, then ActPesquisa.adicionarSubPesquisa is called. The
 * entity's runtime type picks which extra rows are shown and filled: checkout number and material
 * type for MixPrioritarioNoCheckOut, description for ProdutoConcorrencia, and material type for
 * any other type, which is cast to MixPrioritarioNaGondola. Spinners list fixed codes through
 * MapAdapter, where each code sits at position code minus one.
 */
package selratia.android.activities.pesquisa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.barcode.IntentIntegrator;

import selratia.android.Entity.pesquisa.MixPrioritarioNaGondola;
import selratia.android.Entity.pesquisa.MixPrioritarioNoCheckOut;
import selratia.android.Entity.pesquisa.ProdutoConcorrencia;
import selratia.android.Entity.pesquisa.SubPesquisa;
import selratia.android.Exceptions.SearchGeneralException;
import selratia.android.R;

public class DialogAdicionarItem extends Dialog implements CallbackEANCodeRead{

    /**
     * Activity that hosts the dialog; the barcode scan in carregarListeners is started through it,
     * since IntentIntegrator is built from an activity rather than from this dialog.
     */
    public Activity act;
    /**
     * Table rows come in 01/02 pairs, one pair per optional input; onCreate makes a pair visible
     * when the item's subtype uses that input.
     */
    public TableRow trNumCheckout01;
    public TableRow trNumCheckout02;
    public TableRow trDescricao01;
    public TableRow trDescricao02;
    public TableRow trTipoMaterial01;
    public TableRow trTipoMaterial02;
    public EditText txtCodigoEAN;
    public EditText txtQuantidade;
    public EditText txtPreco;
    public EditText txtNumeroCheckout;
    public EditText txtDescricao;
    public Button btnAdicionarProduto;
    public ImageButton imgCamera;
    public Spinner spinnerCodFaixaPreco;
    public Spinner spinnerTipoMaterial;

    public DialogAdicionarItem(Context context, Activity act) {
        super(context);
        this.act = act;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById only works once the layout is set. carregarSpinners must run after the
        // spinners are found and before any setSelection call, because a selection index only
        // means something once the adapter exists.
        setContentView(R.layout.pesquisa_adicao_item);
        txtCodigoEAN = (EditText) findViewById(R.id.txtCodigoEAN);
        txtQuantidade = (EditText) findViewById(R.id.txtQuantidade);
        txtPreco = (EditText) findViewById(R.id.txtPreco);
        btnAdicionarProduto = (Button) findViewById(R.id.btnAdicionarProduto);
        imgCamera = (ImageButton) findViewById(R.id.imgCamera);
        txtNumeroCheckout = (EditText) findViewById(R.id.txtNumeroCheckout);
        txtDescricao = (EditText) findViewById(R.id.txtDescricao);
        trNumCheckout01 = (TableRow) findViewById(R.id.trNumCheckout01);
        trNumCheckout02 = (TableRow) findViewById(R.id.trNumCheckout02);
        trDescricao01 = (TableRow) findViewById(R.id.trDescricao01);
        trDescricao02 = (TableRow) findViewById(R.id.trDescricao02);
        trTipoMaterial01 = (TableRow) findViewById(R.id.trTipoMaterial01);
        trTipoMaterial02 = (TableRow) findViewById(R.id.trTipoMaterial02);
        spinnerTipoMaterial = (Spinner) findViewById(R.id.spinnerTipoMaterial);
        spinnerCodFaixaPreco = (Spinner) findViewById(R.id.spinnerCodFaixaPreco);
        carregarSpinners();
        String title = "";
        SubPesquisa p = ActPesquisa.getSubPesquisa();
        // A null EAN leaves the field as the layout has it. Quantity and price are always written
        // as text, e.g. a price of 2.5 shows as "2.5" through Double.toString.
        if (p.getCodigoEAN() != null) {
            txtCodigoEAN.setText(p.getCodigoEAN());
        }
        txtQuantidade.setText(Integer.toString(p.getQuantidadeEmExibicao()));
        txtPreco.setText(Double.toString(p.getPreco()));
        if (p instanceof MixPrioritarioNoCheckOut) {
            trNumCheckout01.setVisibility(View.VISIBLE);
            trNumCheckout02.setVisibility(View.VISIBLE);
            trTipoMaterial01.setVisibility(View.VISIBLE);
            trTipoMaterial02.setVisibility(View.VISIBLE);
            MixPrioritarioNoCheckOut m = (MixPrioritarioNoCheckOut) p;
            // Material type codes start at 1 and map to spinner position code - 1, e.g. code 3
            // selects position 2, shown as "3 - Terminal de Gôndola". A code of 0 or less keeps
            // the spinner's default position.
            if (m.getTipoMaterial() > 0) {
                spinnerTipoMaterial.setSelection(m.getTipoMaterial() - 1);
            }
            txtNumeroCheckout.setText(Long.toString(m.getNumeroCheckOut()));
            title = "Mix prioritário no Checkout";
        } else if (p instanceof ProdutoConcorrencia) {
            trDescricao01.setVisibility(View.VISIBLE);
            trDescricao02.setVisibility(View.VISIBLE);
            txtDescricao.setText(((ProdutoConcorrencia) p).getDescricao());
            title = "Produto da concorrência";
        } else {
            trTipoMaterial01.setVisibility(View.VISIBLE);
            trTipoMaterial02.setVisibility(View.VISIBLE);
            MixPrioritarioNaGondola m = (MixPrioritarioNaGondola) p;
            if (m.getTipoMaterial() > 0) {
                spinnerTipoMaterial.setSelection(m.getTipoMaterial() - 1);
            }
            title = "Mix prioritário na Gôndola";
        }
        // Same mapping for the price band, e.g. code 4 selects position 3, "4 - Não disponível"; 0
        // or less keeps the default.
        if (p.getCodigoFaixaDePreco() > 0){
            spinnerCodFaixaPreco.setSelection(p.getCodigoFaixaDePreco() - 1);
        }
        setTitle(title);
        carregarListeners();
    }

    /**
     * Both code lists are LinkedHashMaps, so insertion order fixes the spinner positions: key "1"
     * sits at position 0, key "2" at 1, and so on. preencherObjeto parses these key strings back
     * into integer codes.
     */
    public final void carregarSpinners()
    {
        Map<String, String> faixasPreco = new LinkedHashMap<>();
        faixasPreco.put("1", "Abaixo");
        faixasPreco.put("2", "Dentro da faixa");
        faixasPreco.put("3", "Acima");
        faixasPreco.put("4", "Não disponível");
        MapAdapter faixaPrecoAdapter = new MapAdapter(faixasPreco);
        spinnerCodFaixaPreco.setAdapter(faixaPrecoAdapter);

        Map<String, String> tiposMaterial = new LinkedHashMap<>();
        tiposMaterial.put("1", "Display de Chão");
        tiposMaterial.put("2", "Ilha");
        tiposMaterial.put("3", "Terminal de Gôndola");
        tiposMaterial.put("4", "Ponta de Gôndola");
        tiposMaterial.put("5", "Lateral de Gôndola/Orelha");
        MapAdapter tipoMaterialAdapter = new MapAdapter(tiposMaterial);
        spinnerTipoMaterial.setAdapter(tipoMaterialAdapter);

    }

    public final void carregarListeners()
    {
        // The click path stops at the first failed check in validar and shows its message without
        // touching the entity. Only after validar passes does preencherObjeto run, so its parsing
        // works on text validar has already parsed.
        btnAdicionarProduto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    validar();
                } catch (SearchGeneralException e) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setMessage(e.getMessage());
                    alert.setTitle("Alerta");
                    alert.show();
                    return;
                }
                preencherObjeto();
                // If adicionarSubPesquisa rejects the item with IllegalArgumentException, the
                // alert shows its message and the dialog stays open, with the entity already
                // filled by preencherObjeto. cancel() closes the dialog only on success.
                try
                {
                    ActPesquisa.adicionarSubPesquisa();
                    cancel();
                }catch (IllegalArgumentException e)
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setMessage(e.getMessage());
                    alert.setTitle("Alerta");
                    alert.show();
                }
            }
        });

        imgCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The scan is launched through act. The code it reads is put in the field by
                // updateEANCode, not here.
                IntentIntegrator scanIntegrator = new IntentIntegrator(act);
                scanIntegrator.initiateScan();
            }
        });
    }

    /**
     * Implements CallbackEANCodeRead: puts a scanned code in the EAN field and moves focus to
     * quantity, the next field to fill.
     */
    public void updateEANCode(String codEAN) {
        txtCodigoEAN.setText(codEAN);
        txtQuantidade.requestFocus();
    }

    /**
     * Spinner adapter over a code-to-label map. getItem returns the key, so
     * getSelectedItem().toString() yields a code string such as "2", while getView shows "2 -
     * Ilha". mKeys holds the key order taken at construction.
     */
    public class MapAdapter extends BaseAdapter {
        public Map<String, String> mData;
        public String[] mKeys;
        public MapAdapter(Map<String, String> data) {
            mData = data;
            mKeys = mData.keySet().toArray(new String[data.size()]);
        }
        public int getCount() {
            return mData.size();
        }
        public String getItem(int position) {
            return mKeys[position];
        }
        public long getItemId(int position) {
            return position;
        }
        /**
         * Inflates a new row on every call instead of reusing convertView. getLayoutInflater here
         * is the enclosing dialog's.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.pesquisa_spinner_item, parent, false);
            TextView t1 = (TextView) view.findViewById(R.id.txtDescricao);
            t1.setText(mKeys[position] + " - " + mData.get(getItem(position)));
            return view;
        }
    }

    /**
     * Copies the form into the SubPesquisa from ActPesquisa.getSubPesquisa() in place and returns
     * nothing, so the changes are visible wherever that object is held. Spinner codes come from
     * the selected key, e.g. selected key "3" sets code 3.
     */
    public final void preencherObjeto(){
        SubPesquisa subPesquisa = ActPesquisa.getSubPesquisa();
        int quantidade;
        double preco;
        String codigoEAN;
        quantidade = Integer.valueOf(txtQuantidade.getText().toString());
        preco = Double.valueOf(txtPreco.getText().toString());
        codigoEAN = txtCodigoEAN.getText().toString();
        subPesquisa.setQuantidadeEmExibicao(quantidade);
        subPesquisa.setPreco(preco);
        subPesquisa.setCodigoEAN(codigoEAN);
        subPesquisa.setCodigoFaixaDePreco(Integer.valueOf(spinnerCodFaixaPreco.getSelectedItem().toString()));

        if (subPesquisa instanceof MixPrioritarioNoCheckOut)
        {
            long numeroCheckout = Long.valueOf(txtNumeroCheckout.getText().toString());
            MixPrioritarioNoCheckOut m = (MixPrioritarioNoCheckOut) subPesquisa;
            m.setNumeroCheckOut(numeroCheckout);
            m.setTipoMaterial(Integer.valueOf(spinnerTipoMaterial.getSelectedItem().toString()));
        }
        else if (subPesquisa instanceof ProdutoConcorrencia)
        {
            String descricao = txtDescricao.getText().toString();
            ProdutoConcorrencia p = (ProdutoConcorrencia) subPesquisa;
            p.setDescricao(descricao);
        }
        else
        {
            // Any subtype other than the two checked above is cast to MixPrioritarioNaGondola,
            // matching the branch onCreate takes.
            MixPrioritarioNaGondola m = (MixPrioritarioNaGondola) subPesquisa;
            m.setTipoMaterial(Integer.valueOf(spinnerTipoMaterial.getSelectedItem().toString()));
        }
    }

    /**
     * Checks run in a fixed order: quantity, price, EAN, then the subtype field. The first failure
     * throws SearchGeneralException with a user-facing message, which the add button shows in an
     * alert.
     */
    public final void validar() throws SearchGeneralException
    {

        if (Primitives.IsNullOrEmpty(txtQuantidade.getText().toString()))
        {
            throw new SearchGeneralException("Quantidade não preenchida!");
        }
        if (Integer.valueOf(txtQuantidade.getText().toString()) <= 0)
        {
            throw new SearchGeneralException("A quantidade deve ser superior a 0!");
        }
        if (Primitives.IsNullOrEmpty(txtPreco.getText().toString()))
        {
            throw new SearchGeneralException("Preço do produto não definido!");
        }
        // A non-numeric price such as "abc" gives the invalid-price message. A value that parses
        // but is 0 or below, such as "0" or "-1.5", gives the must-be-above-zero message.
        try
        {
            if (Double.valueOf(txtPreco.getText().toString()) <= 0)
            {
                throw new SearchGeneralException("O valor deve ser superior a 0!");
            }
        }catch (NumberFormatException e)
        {
            throw new SearchGeneralException("Preço do produto inválido!");
        }
        if (Primitives.IsNullOrEmpty(txtCodigoEAN.getText().toString()))
        {
            throw new SearchGeneralException("Código de barras não lido!");
        }
        // Verifica se o código de barras tem um tamanho válido
        int tamanhoCodigo = txtCodigoEAN.getText().toString().length();
        // Accepts codes of 8, 12 or 13 characters; a 10-character code, for example, is rejected.
        if ((tamanhoCodigo != 8) && (tamanhoCodigo != 12) && (tamanhoCodigo != 13))
        {
            throw new SearchGeneralException("Código de barras lido não é válido!");
        }
        if (ActPesquisa.getSubPesquisa() instanceof MixPrioritarioNoCheckOut)
        {
            try
            {
                // The value is parsed only to detect bad input. An empty field also throws
                // NumberFormatException and so gives the not-informed message.
                Long.valueOf(txtNumeroCheckout.getText().toString());
            }catch (NumberFormatException e)
            {
                throw new SearchGeneralException("Número do checkout não foi informado!");
            }

        }else if(ActPesquisa.getSubPesquisa() instanceof ProdutoConcorrencia)
        {
            if (Primitives.IsNullOrEmpty(txtDescricao.getText().toString()))
            {
                throw new SearchGeneralException("Um descrição deve ser informada!");
            }
        }
    }

}
