/*
 * Shows a monthly sales objective read from the intent extra "EXTRA_OBJ_VENDA". onCreate first
 * loads the object, then binds the views, then fills them. Each of six metrics (sale value, mix,
 * CliPos, sold quantity, weight and volume) gets a row of forecast, achieved, difference and
 * percentage, plus a trend value when the objective's tipo is 1. Difference and percentage are
 * colored green when the achieved value reaches the forecast and red otherwise. Each resume makes
 * the window fullscreen and hides the action bar.
 */
package selratia.android.activities;

import static norvavan.android.Data.Utilities.Math.round;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.NumberFormat;
import java.util.Calendar;

import norvavan.android.Data.Utilities.Math.MidpointRounding;
import selratia.android.App;
import selratia.android.Entity.ObjetivoVendaFDS;
import selratia.android.R;

public class ActRepresentanteRelatorioMensal extends AppCompatActivity {

    /**
     * Set by getObjetivoVendaFDS; it stays null when the extra is missing or the cast fails, and
     * setDados then fills nothing.
     */
    public ObjetivoVendaFDS mObjetivoVendaFDS;

    /**
     * For each of the six metrics there is one view each for forecast (Prev), achieved (Alc),
     * difference (Dif), trend (Tend) and percentage (Porcentagem), plus the code and name views.
     */
    public TextView
            mTvCod,
            mTvNomeMeta,

            mTvPrevVenda,
            mTvPrevMix,
            mTvPrevPCLiente,
            mTvPrevQtVenda,
            mTvPrevPeso,
            mTvPrevVolume,

            mTvAlcVenda,
            mTvAlcMix,
            mTvAlcPCliente,
            mTvAlcQtVenda,
            mTvAlcPeso,
            mTvAlcVolume,


            mTvDifVenda,
            mTvDifMix,
            mTvDifPCliente,
            mTvDifQtVenda,
            mTvDifPeso,
            mTvDifVolume,


            mTvTendVenda,
            mTvTendMix,
            mTvTendPCLiente,
            mTvTendQtVenda,
            mTvTendPeso,
            mTvTendVolume,

            mTvPorcentagemVenda,
            mTvPorcentagemMix,
            mTvPorcentagemPCliente,
            mTvPorcentagemQtVenda,
            mTvPorcentagemPeso,
            mTvPorcentagemVolume
            ;



    public final String TAG = ActRepresentanteRelatorioMensal.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_representante_relatorio_mensal);

        // Order matters: setDados needs both the object and the bound views, or its setText calls
        // would hit null views.
        getObjetivoVendaFDS();
        bindViews();
        setDados();
    }

    public final void bindViews(){
        mTvCod = (TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_cod);
        mTvNomeMeta =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_nome);

        mTvPrevVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_prev_venda);
        mTvPrevMix =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_prev_mix);
        mTvPrevPCLiente =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_prev_pcliente);
        mTvPrevQtVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_prev_qtvenda);
        mTvPrevPeso =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_prev_peso);
        mTvPrevVolume =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_prev_volume);

        mTvAlcVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_alc_venda);
        mTvAlcMix =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_alc_mix);
        mTvAlcPCliente =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_alc_pcliente);
        mTvAlcQtVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_alc_qtvenda);
        mTvAlcPeso =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_alc_peso);
        mTvAlcVolume =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_alc_volume);

        mTvDifVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_dif_venda);
        mTvDifMix =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_dif_mix);
        mTvDifPCliente =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_dif_pcliente);
        mTvDifQtVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_dif_qtvenda);
        mTvDifPeso =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_dif_peso);
        mTvDifVolume =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_dif_volume);

        mTvTendVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_tend_venda);
        mTvTendMix =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_tend_mix);
        mTvTendPCLiente =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_tend_pcliente);
        mTvTendQtVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_tend_qtvenda);
        mTvTendPeso =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_tend_peso);
        mTvTendVolume =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_tend_volume);


        mTvPorcentagemVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_porcentagem_venda);
        mTvPorcentagemMix =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_porcentagem_mix);
        mTvPorcentagemPCliente =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_porcentagem_pcliente);
        mTvPorcentagemQtVenda =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_porcentagem_qtvenda);
        mTvPorcentagemPeso =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_porcentagem_peso);
        mTvPorcentagemVolume =(TextView)  findViewById(R.id.act_rep_fds_dia_aba_detalhes_tv_porcentagem_volume);
    }

    public final void setDados(){
        if(mObjetivoVendaFDS ==null){
            Log.e(TAG,"setDados(): mObjetivoVendaFDS ==null");
            return;
        }
        mTvCod.setText(String.valueOf( mObjetivoVendaFDS.getCodigo() ));
        mTvNomeMeta.setText(mObjetivoVendaFDS.getNome());

        // The achieved value comes first and the forecast second, matching preencherValores'
        // parameter order; every row passes the same objective tipo.
        preencherValores(
                mObjetivoVendaFDS.getVlVenda(),
                mObjetivoVendaFDS.getVlVendaPrev(),
                App.numFormat,
                mTvPrevVenda,
                mTvAlcVenda,
                mTvDifVenda,
                mTvPorcentagemVenda,
                mTvTendVenda,
                mObjetivoVendaFDS.getTipo());

        preencherValores(
                mObjetivoVendaFDS.getMix(),
                mObjetivoVendaFDS.getMixPrev(),
                App.numFormat,
                mTvPrevMix,
                mTvAlcMix,
                mTvDifMix,
                mTvPorcentagemMix,
                mTvTendMix,
                mObjetivoVendaFDS.getTipo());

        preencherValores(
                mObjetivoVendaFDS.getCliPos(),
                mObjetivoVendaFDS.getCliPosPrev(),
                App.numFormat,
                mTvPrevPCLiente,
                mTvAlcPCliente,
                mTvDifPCliente,
                mTvPorcentagemPCliente,
                mTvTendPCLiente,
                mObjetivoVendaFDS.getTipo());

        preencherValores(
                mObjetivoVendaFDS.getQtVenda(),
                mObjetivoVendaFDS.getQtVendaPrev(),
                App.numFormat,
                mTvPrevQtVenda,
                mTvAlcQtVenda,
                mTvDifQtVenda,
                mTvPorcentagemQtVenda,
                mTvTendQtVenda,
                mObjetivoVendaFDS.getTipo());

        preencherValores(
                mObjetivoVendaFDS.getQtPeso(),
                mObjetivoVendaFDS.getQtPesoPrev(),
                App.numFormat,
                mTvPrevPeso,
                mTvAlcPeso,
                mTvDifPeso,
                mTvPorcentagemPeso,
                mTvTendPeso,
                mObjetivoVendaFDS.getTipo());

        preencherValores(
                mObjetivoVendaFDS.getQtVolume(),
                mObjetivoVendaFDS.getQtVolumePrev(),
                App.numFormat,
                mTvPrevVolume,
                mTvAlcVolume,
                mTvDifVolume,
                mTvPorcentagemVolume,
                mTvTendVolume,
                mObjetivoVendaFDS.getTipo());
    }



    /**
     * Fills one metric row. The difference is achieved minus forecast and the ratio is achieved
     * divided by forecast, shown times 100, e.g. achieved 80 and forecast 100 give -20 and 80 in
     * red, while 120 and 100 give 20 and 120 in green.
     */
    public final void preencherValores(double vlAlc,
                                  double vlPrev,
                                  NumberFormat numberFormat,
                                  TextView tvPrev,
                                  TextView tvAlc,
                                  TextView tvDif,
                                  TextView tvPorcentagem,
                                  TextView tvtTend,
                                  int tipo){

        double aux = vlAlc - vlPrev;
        // A zero forecast is treated as a ratio of 1 to avoid dividing by zero, so the row shows
        // 100 and is green.
        double porcentagem = (vlPrev == 0) ? 1 : vlAlc / vlPrev;
        tvPrev.setText(numberFormat.format(vlPrev));
        tvAlc.setText(numberFormat.format(vlAlc));
        tvDif.setText(numberFormat.format(aux));
        tvPorcentagem.setText(App.numFormatDecimals.format(porcentagem*100));

        // The trend is filled only when tipo is 1; otherwise tvtTend keeps whatever text the
        // layout gave it.
        if(tipo == 1){
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DATE, -1);

            int decorridos = mObjetivoVendaFDS.getQtdeDiasUteisDecorridos(), uteis = mObjetivoVendaFDS.getQtdeDiasUteis();
            // Projects the achieved value per elapsed working day over all working days, e.g. 500
            // achieved, 10 elapsed and 22 working days give 500 / 10 * 22 = 1100; either day count
            // of 0 is replaced by 1, so 0 elapsed gives 500 * 22 = 11000.
            double tendencia = vlAlc / (decorridos == 0 ? 1 : decorridos) * (uteis == 0 ? 1 : uteis);
            // Rounded to 2 decimals with halves going away from zero and shown with
            // String.valueOf, not with the number formats used for the other columns.
            tvtTend.setText(String.valueOf(round(tendencia,2,MidpointRounding.AWAY_FROM_ZERO)));
        }
        // Green when the ratio is at least 1 (achieved at least the forecast), red otherwise; only
        // the difference and percentage views are colored.
        int cor = Color.RED;
        if(porcentagem >= 1){
            cor = Color.GREEN;
        }

        tvDif.setTextColor(cor);
        tvPorcentagem.setTextColor(cor);
    }

    /**
     * getSerializable returns null for a missing key, so that case still logs success and leaves
     * the field null; a cast failure, or absent extras, is caught and logged, also leaving it
     * null.
     */
    public final void getObjetivoVendaFDS(){
        if(getIntent() != null){
            try{
                mObjetivoVendaFDS =  (ObjetivoVendaFDS) getIntent().getExtras().getSerializable("EXTRA_OBJ_VENDA");
                Log.i(TAG,"getObjetivoVendaFDS(): getExtras:OK");
            }catch(Exception ex){
                Log.e(TAG,"getObjetivoVendaFDS(): getExtras: erro no CAST ",ex);
            }
        }else{
            Log.e(TAG,"getObjetivoVendaFDS(): getIntent ==null ");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so fullscreen mode and the hidden action bar come back after
        // the activity returns to the foreground.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
    }
}
