/*
 * Shows each competitor's quoted price for one product, with its percentage difference from the
 * product's table price, and lets the user edit a quote in a pop-up dialog. Saving a quote writes
 * the new price and note into the row's data object, redraws the list and then runs
 * cotacaoCalcularMelhorPreco. That method scans the same quote item's data and writes the winning
 * name, price and difference into views of mainDialog. The product's table price is the baseline
 * both for each row's difference and for the best-price search.
 */
package selratia.android.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Cotacao;
import selratia.android.Entity.Produto;
import selratia.android.R;

public class AdapterCotacaoConcorrente extends ArrayAdapter<Cotacao.CotacaoItem.CotacaoItemDados> {

    /**
     * Must contain views with ids txtNome, txtPreco and txtVariacao, because
     * cotacaoCalcularMelhorPreco writes the best-price result into them.
     */
    public Dialog mainDialog;
    public Activity oCurrentActivity;
    /**
     * Its getDados list is what the best-price search scans, so an edit changes the result only
     * when the row objects are the same instances held here.
     */
    public Cotacao.CotacaoItem oCotacaoItem;
    public Produto oProduto;
    /**
     * Fills the edit field, and the field's text is later read back with Double.parseDouble, so
     * the pattern has to produce text that method accepts.
     */
    public DecimalFormat oDecimalFormat;

    public AdapterCotacaoConcorrente(Context context, Activity currentActivity, Produto oProduto,
                                     DecimalFormat oDecimalFormat, Dialog mainDialog, int id, Cotacao.CotacaoItem oCotacaoItem,
                                     List<Cotacao.CotacaoItem.CotacaoItemDados> list) {
        super(context, id, list);
        this.mainDialog = mainDialog;
        this.oCotacaoItem = oCotacaoItem;
        this.oCurrentActivity = currentActivity;
        this.oProduto = oProduto;
        this.oDecimalFormat = oDecimalFormat;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no recycled view; a recycled one keeps its old text
        // until the lines below overwrite it.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) oCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_pedido_tabela_cotacao, null);
        }

        final Cotacao.CotacaoItem.CotacaoItemDados oDadosCotacao = getItem(position);

        TextView txtNome = ((TextView) convertView.findViewById(R.id.txtNome));
        TextView txtPreco = ((TextView) convertView.findViewById(R.id.txtPreco));
        TextView txtVariacao = ((TextView) convertView.findViewById(R.id.txtVariacao));

        txtNome.setText(oDadosCotacao.getConcorrente().getNome());
        txtPreco.setText(App.numFormatDecimals.format(oDadosCotacao.getPreco()));

        // A price of zero means no quote was entered, so "---" is shown instead of -100%.
        // Otherwise, with a table price of 10.00 and a quote of 9.00, the result is (9 - 10) / 10
        // * 100 = -10, shown as the formatted number plus "%".
        if (oDadosCotacao.getPreco() == 0)
            txtVariacao.setText("---");
        else
            txtVariacao.setText(String.valueOf(App.numFormatDecimals.format(((oDadosCotacao.getPreco() - oProduto.getPrecoTabela()) / oProduto.getPrecoTabela()) * 100)) + "%");

        // The listener is set again on every bind so that it captures this position's data object,
        // since recycled views move between positions.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final LinearLayout layoutBotoes;
                final Button btnSalvar, btnCancelar;
                final EditText txtValor, txtObservacao;
                final TextView txtProduto, txtConcorrente;

                final Dialog dialogCotacaoConcorrentesValor = new Dialog(oCurrentActivity);
                dialogCotacaoConcorrentesValor.setContentView(R.layout.pedido_tabela_cotacao_valor);
                dialogCotacaoConcorrentesValor.setTitle("Informe o Valor Praticado");
                layoutBotoes = (LinearLayout) dialogCotacaoConcorrentesValor.findViewById(R.id.layoutBotoes);
                txtProduto = (TextView) dialogCotacaoConcorrentesValor.findViewById(R.id.txtProduto);
                txtConcorrente = (TextView) dialogCotacaoConcorrentesValor.findViewById(R.id.txtConcorrente);
                txtValor = (EditText) dialogCotacaoConcorrentesValor.findViewById(R.id.txtValor);
                txtObservacao = (EditText) dialogCotacaoConcorrentesValor.findViewById(R.id.txtObservacao);

                // The %,d pattern groups the digits of the code by the default locale, for example
                // 12345 becomes "12,345".
                txtProduto.setText(String.format("%,d - %s, %s", oProduto.getCodigo(), oProduto.getDescricao(), oProduto.getEmbalagemSelecionada().getEmbalagem()));
                txtConcorrente.setText(oDadosCotacao.getConcorrente().getNome());
                txtValor.setText(oDecimalFormat.format(oDadosCotacao.getPreco()));
                if (oDadosCotacao.getObservacao() != null)
                    txtObservacao.setText(oDadosCotacao.getObservacao());

                // On leaving the field, an empty value becomes the formatted zero and any other
                // value is parsed and reformatted.
                txtValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus && txtValor.getText().length() == 0)
                            txtValor.setText(oDecimalFormat.format(0));
                        else {
                            if (!hasFocus)
                                txtValor.setText(oDecimalFormat.format(Double.parseDouble(txtValor.getText().toString())));
                        }
                    }
                });

                btnSalvar = (Button) dialogCotacaoConcorrentesValor.findViewById(R.id.btnSalvarCotacao);
                btnCancelar = (Button) dialogCotacaoConcorrentesValor.findViewById(R.id.btnCancelarCotacao);

                btnSalvar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // An empty field is saved as zero, which both the row and the best-price
                        // search treat as "no quote".
                        if (txtValor.getText().toString().length() == 0)
                            txtValor.setText(oDecimalFormat.format(0));
                        oDadosCotacao.setPreco(Double.parseDouble(txtValor.getText().toString()));
                        oDadosCotacao.setObservacao(txtObservacao.getText().toString());
                        // The order matters: the data object is updated first, so
                        // notifyDataSetChanged redraws the row with the new price, and the
                        // best-price search then reads the updated value.
                        dialogCotacaoConcorrentesValor.dismiss();
                        notifyDataSetChanged();
                        cotacaoCalcularMelhorPreco(mainDialog, oCotacaoItem);

                    }
                });

                btnCancelar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the dialog without writing anything back to the data object.
                        dialogCotacaoConcorrentesValor.dismiss();
                    }
                });

                // Moves focus to the button area so the value field does not start out focused.
                layoutBotoes.requestFocus();
                dialogCotacaoConcorrentesValor.show();
            }
        });
        return convertView;
    }

    /**
     * Starts from the table price, labelled "MEU PREÇO", and takes the lowest positive competitor
     * price that is strictly lower. For example, with a table price of 10 and quotes of 0, 9.5 and
     * 9.0, the 0 is skipped and 9.0 wins, shown as -10%. On a tie the earlier candidate is kept.
     */
    public void cotacaoCalcularMelhorPreco(Dialog oMainDialog, Cotacao.CotacaoItem oCotacaoItem) {
        double lMelhorPreco = oProduto.getPrecoTabela();
        String vNomeConcorrente = "MEU PREÇO";
        Boolean isSelFromTabela = true;

        for (Cotacao.CotacaoItem.CotacaoItemDados oCotacaoItemConcorrente : oCotacaoItem.getDados()) {
            if (oCotacaoItemConcorrente.getPreco() > 0 && oCotacaoItemConcorrente.getPreco() < lMelhorPreco) {
                isSelFromTabela = false;
                lMelhorPreco = oCotacaoItemConcorrente.getPreco();
                vNomeConcorrente = oCotacaoItemConcorrente.getConcorrente().getNome();
            }
        }

        TextView txtNome = oMainDialog.findViewById(R.id.txtNome);
        TextView txtPreco = oMainDialog.findViewById(R.id.txtPreco);
        TextView txtVariacao = oMainDialog.findViewById(R.id.txtVariacao);

        txtNome.setText(vNomeConcorrente);
        txtPreco.setText(App.numFormatDecimals.format(lMelhorPreco));

        if (isSelFromTabela)
            txtVariacao.setText("---");
        else
            txtVariacao.setText(String.valueOf(App.numFormatDecimals.format(((lMelhorPreco - oProduto.getPrecoTabela()) / oProduto.getPrecoTabela()) * 100)) + "%");

        // Green means the own table price is still the best; red means a competitor's price is
        // lower.
        int color = isSelFromTabela ? Color.GREEN : Color.RED;
        txtNome.setTextColor(color);
        txtPreco.setTextColor(color);
        txtVariacao.setTextColor(color);
    }
}
