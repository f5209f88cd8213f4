/*
 * Lists the gifts earned under gift policies for the current order and lets the user change the
 * granted quantity of each before saving. Each bind looks up the ordered products matching the
 * gift's product and policy, derives a suggested quantity (proportional to the ordered quantity
 * when the policy accepts multiples, capped by the policy maximum), writes it to the entity and
 * wires a watcher that validates edits and enables or disables the shared finish button. That
 * button saves the gifts through Brindes on App's current order and calls back to finish the
 * activity. validacoesDoBrinde is read by the same index as the gift list.
 */
package selratia.android.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import selratia.android.App;
import selratia.android.BLL.Brindes;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.R;
import selratia.android.interfaces.IBrindeFinalizaActivity;

import util.UtilsFilter;

public class AdapterBrinde extends RecyclerView.Adapter<AdapterBrinde.ViewHolder> {

    public final IBrindeFinalizaActivity iBrindeFinalizaActivity;
    public LayoutInflater layoutInflater;
    public final Context context;
    /**
     * Gift entities; their granted quantity (qtdConcedida) is the state the watchers write and the
     * finish button saves.
     */
    public List<PoliticaBrindeex.PoliticaBrindeexPremio> mBrindesPremio;
    public List<PoliticaBrindeex> validacoesDoBrinde;
    /**
     * Finish button owned by the caller; each watcher enables or disables it, and every bind
     * replaces its click listener.
     */
    public Button btnConcluir;

    public AdapterBrinde(Context context, List<PoliticaBrindeex.PoliticaBrindeexPremio> brinde, List<PoliticaBrindeex> validacoesDoBrinde, Button btnConcluir, IBrindeFinalizaActivity iBrindeFinalizaActivity) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.mBrindesPremio = brinde;
        this.btnConcluir = btnConcluir;
        this.iBrindeFinalizaActivity = iBrindeFinalizaActivity;
        this.validacoesDoBrinde = validacoesDoBrinde;
    }

    @NonNull
    @Override
    public AdapterBrinde.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.adapter_brinde, parent, false);
        return new AdapterBrinde.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterBrinde.ViewHolder viewHolder, int i) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        PoliticaBrindeex.PoliticaBrindeexPremio mBrinde = mBrindesPremio.get(i);
        viewHolder.textViewPoliticaBrinde.setText(mBrinde.getBrindeDescricao());
        viewHolder.textViewProdutoBrinde.setText(String.valueOf(mBrinde.getCodProd()));
        // Validity is shown as start date, " até ", end date, both in dd/MM/yyyy form.
        String vigenciaData = simpleDateFormat.format(mBrinde.getDataInicio()) + " até " + simpleDateFormat.format(mBrinde.getDataFim());
        viewHolder.textViewVigencia.setText(vigenciaData);
        viewHolder.edtQtdeMaxPermitida.setText(String.valueOf(mBrinde.getQt()));

        double qtParaBrindar = 0.0;
        double qtMaxPermitida = 0.0;

        // Products in the order whose code matches the gift product and policy code; only the
        // first match's quantity is used below.
        List<ProdutoBase> listProdutosPoliticaBrinde = new UtilsFilter().getListByCodigo(App
                .getPedido().getListProdutoBase(), mBrinde.getCodProd(), mBrinde.getCodBrex());

        if (listProdutosPoliticaBrinde.size() > 0) {
            viewHolder.textViewDescricaoProduto.setText(mBrinde.getDescricaoProd());
        }

        if (listProdutosPoliticaBrinde.size() > 0) {
            qtParaBrindar = listProdutosPoliticaBrinde.get(0).getQuantidade();
        }

        double qtdPremioPorProduto = mBrinde.getQt();

        if (mBrinde.isAceitaMultiplo()) {
            // Proportional case grants qt per block of the validation's minimum quantity: 12
            // ordered, minimum 5 and qt 2 give 12 / 5 * 2 = 4.8, shown as the maximum. Requires
            // validacoesDoBrinde to have an entry at this position with at least one validation.
            double qtInfoProduct = validacoesDoBrinde.get(i).getListValidacoes().get(0).getVlMin();
            qtdPremioPorProduto = ((qtParaBrindar / qtInfoProduct) * mBrinde.getQt());
            viewHolder.edtQtdeMaxPermitida.setText(String.valueOf(qtdPremioPorProduto));

            qtMaxPermitida = mBrinde.getQtMaxBrindes();

            // A maximum of 0 means no cap. When a cap is set, the maximum and granted fields show the
            // capped value.
            if (qtMaxPermitida != 0) {
                if (qtdPremioPorProduto > qtMaxPermitida) {
                    viewHolder.edtQtdeMaxPermitida.setText(String.valueOf(mBrinde.getQtMaxBrindes()));
                    qtdPremioPorProduto = qtMaxPermitida;
                }
            }
        } else if (qtdPremioPorProduto == 0) {

            qtdPremioPorProduto = mBrinde.getQt();
            viewHolder.edtQtdeMaxPermitida.setText(String.valueOf(qtdPremioPorProduto));

        }

        // The holder may be recycled from another gift; removing its old watcher first keeps the
        // setText below from firing that watcher and overwriting the other gift's quantity.
        if (viewHolder.textWatcherQtdeConcedida != null) {
            viewHolder.edtQtdeConcedida.removeTextChangedListener(viewHolder.textWatcherQtdeConcedida);
        }
        // Whole values lose their ".0", so 3.0 shows as "3", while 4.8 stays "4.8".
        viewHolder.edtQtdeConcedida.setText(String.valueOf(qtdPremioPorProduto).replace(".0", ""));
        // The entity stores only the integer part, so 4.8 is recorded as 4.
        mBrinde.setQtdConcedida((int) qtdPremioPorProduto);

        // Copies the watcher can capture as effectively final, holding the bind-time ordered and
        // suggested quantities.
        double finalQtInfoProduct = qtParaBrindar;
        double finalQtdBrindesParaGerar = qtdPremioPorProduto;
        viewHolder.textWatcherQtdeConcedida = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Zeroing before each edit means a cleared field leaves the gift at 0, since
                // afterTextChanged ignores empty text.
                mBrinde.setQtdConcedida(0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text changes nothing here, so the quantity stays at the 0 set in
                // beforeTextChanged and the button keeps its previous state.
                if (!s.toString().equals("")) {
                    if (Double.parseDouble(s.toString()) < 0) {
                        viewHolder.edtQtdeConcedida.setError("Valor informado não pode ser inferior a 0");
                        btnConcluir.setEnabled(false);
                    } else if (Double.parseDouble(s.toString()) > getQuantidadeMaxPorBrinde(mBrindesPremio.get(i).isAceitaMultiplo(), finalQtInfoProduct, validacoesDoBrinde.get(0).getListValidacoes().get(0).getVlMin(), mBrindesPremio.get(i).getQt(), finalQtdBrindesParaGerar, mBrinde.isAceitaMultiplo() ? mBrinde.getQtMaxBrindes() : mBrinde.getQt())) {
                        viewHolder.edtQtdeConcedida.setError("Valor informado não pode ser superior a quantidade máxima: " + getQuantidadeMaxPorBrinde(mBrindesPremio.get(i).isAceitaMultiplo(), finalQtInfoProduct, validacoesDoBrinde.get(0).getListValidacoes().get(0).getVlMin(), mBrindesPremio.get(i).getQt(), finalQtdBrindesParaGerar, mBrinde.isAceitaMultiplo() ? mBrinde.getQtMaxBrindes() : mBrinde.getQt()));
                        btnConcluir.setEnabled(false);
                    } else {
                        // Accepted values are truncated to int, so 2.7 is stored as 2.
                        mBrindesPremio.get(i).setQtdConcedida((int) Double.parseDouble(s.toString()));
                        btnConcluir.setEnabled(true);
                    }
                }
            }
        };
        viewHolder.edtQtdeConcedida.addTextChangedListener(viewHolder.textWatcherQtdeConcedida);

        if (btnConcluir != null) {
            btnConcluir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quantities before unit conversion, kept so a failed save can put them back.
                    double[] qtdOriginais = new double[mBrindesPremio.size()];
                    try {

                        Brindes brindes = new Brindes();
                        for (int j = 0; j < mBrindesPremio.size(); j++) {
                            double qtunit = mBrindesPremio.get(j).getQtunit();
                            qtdOriginais[j] = mBrindesPremio.get(j).getQtdConcedida();
                            // Com código auxiliar, a quantidade concedida é convertida pela quantidade unitária
                            if (mBrindesPremio.get(j).getCodauxiliar() != 0 && qtunit > 0) {
                                // Example: 3 granted with qtunit 12 becomes 36; the product is
                                // truncated to int.
                                mBrindesPremio.get(j).setQtdConcedida((int) (mBrindesPremio.get(j).getQtdConcedida() * qtunit));
                            }
                        }

                        brindes.SalvarBrinde(App.getPedido(), mBrindesPremio);
                        iBrindeFinalizaActivity.finalizarAct();
                    } catch (Exception e) {
                        // Restoring the originals means a retry converts from the entered values
                        // again instead of multiplying an already converted quantity.
                        for (int j = 0; j < mBrindesPremio.size(); j++) {
                            mBrindesPremio.get(j).setQtdConcedida((int) qtdOriginais[j]);
                        }
                        Log.e("Erro salvar Brinde", "Erro ao salvar brinde", e);
                        Toast.makeText(context, "Erro ao salvar brinde", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (mBrindesPremio == null) ? 0 : mBrindesPremio.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    /**
     * With multiples, returns the generated quantity unless a non-zero cap is smaller, so 4.8 with
     * cap 3 gives 3 and with cap 0 gives 4.8. Without multiples, a non-zero cap is returned as is
     * and a zero cap falls back to the generated quantity.
     */
    public final double getQuantidadeMaxPorBrinde(boolean isAceitaMultiplo, double quantidadeProduto,
                                             double qtdMinimaProduto, double quantidadeMinimaBrinde,
                                             double qtBrindesGerados, double qtMaxBrindesGerar) {
        if (isAceitaMultiplo) {
            if (qtMaxBrindesGerar != 0 && qtBrindesGerados > qtMaxBrindesGerar)
                return qtMaxBrindesGerar;
            else
                return qtBrindesGerados;
        }
        if (qtMaxBrindesGerar == 0) {
            return qtBrindesGerados;
        }
        if (qtMaxBrindesGerar != 0) {
            return qtMaxBrindesGerar;
        }
        return qtBrindesGerados;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewPoliticaBrinde, textViewVigencia, textViewDescricaoProduto, textViewProdutoBrinde;
        public EditText edtQtdeMaxPermitida, edtQtdeConcedida;
        public Button btnConcluir;
        /**
         * Watcher currently attached to edtQtdeConcedida, kept so the next bind of this holder can
         * detach it.
         */
        public TextWatcher textWatcherQtdeConcedida;

        public ViewHolder(View v) {
            super(v);
            textViewPoliticaBrinde = v.findViewById(R.id.textViewPoliticaBrinde);
            textViewVigencia = v.findViewById(R.id.textViewVigencia);
            textViewProdutoBrinde = v.findViewById(R.id.textViewProdutoBrinde);
            edtQtdeMaxPermitida = v.findViewById(R.id.edtQtdeMaxPermitida);
            edtQtdeConcedida = v.findViewById(R.id.edtQtdeConcedida);
            btnConcluir = v.findViewById(R.id.btnConcluir);
            textViewDescricaoProduto = v.findViewById(R.id.textViewDescricaoProduto);
        }
    }
}
