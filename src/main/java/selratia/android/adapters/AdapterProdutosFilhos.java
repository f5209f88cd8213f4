/*
 * Builds one row per child product of a Produto, where the user types a quantity for each child.
 * getView inflates a fresh row and fills in the code and either the description or the packaging,
 * depending on a SelraTia setting. It then shows the stored quantity and wires listeners that
 * write edits straight back into that row's ProdutoFilho. Each text change parses the field into
 * the quantity, and leaving an empty field resets it to zero.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.R;

public class AdapterProdutosFilhos extends ArrayAdapter<ProdutoFilho> {

    /**
     * Layout resource inflated for every row; it must contain the three view ids looked up in
     * getView.
     */
    public int textViewResourceId;
    public Activity oCurrentActivity;
    public Produto produto;

    /**
     * The adapter's items are the list from produto.getFilhos(); produto is also kept because
     * getView reads the displayed quantity through produto.filhos.
     */
    public AdapterProdutosFilhos(Activity activity, int textViewResourceId, Produto produto) {
        super(activity, textViewResourceId, produto.getFilhos());
        this.textViewResourceId = textViewResourceId;
        this.oCurrentActivity = activity;
        this.produto = produto;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row holds
        // only the listeners bound to this position's item.
        View oAdapterRow = inflater.inflate(textViewResourceId, null);

        final TextView labelCodigo = (TextView) oAdapterRow.findViewById(R.id.labadaptprodnumRowID);
        final TextView labelDescricao = (TextView) oAdapterRow.findViewById(R.id.labadaptprodNomeRowID);
        final EditText editTextQuantidade = (EditText) oAdapterRow.findViewById(R.id.editTextadaptprodqtRowID);

        final ProdutoFilho oDadosProdutoFilho = getItem(position);
        labelCodigo.setText(App.numFormat.format(oDadosProdutoFilho.getCodigo()));

        // Read again for every row; when EXIBIR_EMB_GRADE is unset it defaults to false and the
        // description is shown in the default style.
        boolean exibirEmbalagem = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "EXIBIR_EMB_GRADE", Boolean.FALSE);
        if (exibirEmbalagem) {
            labelDescricao.setTypeface(null, Typeface.BOLD);
            labelDescricao.setTextColor(Color.parseColor("#000000"));
            labelDescricao.setText(oDadosProdutoFilho.getEmbalagem());
        } else {
            labelDescricao.setText(oDadosProdutoFilho.getDescricao());
        }

        // Quantities of zero or below display as "0.0", because Double.toString(0) widens the int
        // to a double; positive ones show as stored, e.g. 3 shows "3.0".
        if (produto.filhos.get(position).getQuantidade() > 0) {
            editTextQuantidade.setText(Double.toString(produto.filhos.get(position).getQuantidade()));
        } else {
            editTextQuantidade.setText(Double.toString(0));
        }

        oAdapterRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editTextQuantidade.requestFocus();
                App.ShowSoftKeyboard();
            }
        });
        // The watcher is attached after the initial setText, so filling the field does not itself
        // rewrite the quantity.
        editTextQuantidade.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // An emptied field leaves the previous quantity untouched here; the focus listener
                // below is what turns it into 0.
                if (s.length() >= 1) {
                    // A decimal comma is read as a point, so "2,5" stores 2.5. Text that still does
                    // not parse stores 0, as an empty field does.
                    double doubleValue = 0D;
                    try {
                        doubleValue = Double.valueOf(s.toString().replace(',', '.'));
                    } catch (Exception ex) {

                    }
                    oDadosProdutoFilho.setQuantidade(doubleValue);
                }
            }
        });
        editTextQuantidade.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving an empty field stores 0 and writes "0.0" back; that setText fires the
                // watcher, which parses "0.0" to the same 0.
                if (!hasFocus && editTextQuantidade.getText().toString().isEmpty()) {
                    oDadosProdutoFilho.setQuantidade(0);
                    editTextQuantidade.setText(String.valueOf(oDadosProdutoFilho.getQuantidade()));
                }
            }
        });
        return oAdapterRow;
    }
}
