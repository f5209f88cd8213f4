/*
 * Shows the indemnity totals tab: order total, indemnity total, indemnity percentage and its
 * maximum, all read from App. atualizarTotalizadorIndenizacao fills whichever views onViewCreated
 * has bound, skips any still null, and runs on each resume. When the tab becomes visible, the
 * fragment is detached and reattached so its view is rebuilt and resumed with fresh numbers.
 */
package selratia.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import selratia.android.App;
import selratia.android.R;
import selratia.android.utilities.FragAba;

public class FragIndenizacaoTotal extends FragAba {
    public TextView txtValorTotalPedido;
    public TextView txtValorIndenizacao;
    public TextView txtPercIndenizacao;
    public TextView txtPercMaxIndz;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.indenizacao_total, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtValorTotalPedido = view.findViewById(R.id.txtValorTotalPedido);
        txtValorIndenizacao = view.findViewById(R.id.txtValorIndenizacao);
        txtPercIndenizacao = view.findViewById(R.id.txtPercIndenizacao);
        txtPercMaxIndz = view.findViewById(R.id.txtPercMaxIndz);
    }

    public void atualizarTotalizadorIndenizacao() {
        if (txtValorTotalPedido != null) {
            txtValorTotalPedido.setText(App.currencyFormat.format(App.getPedidoDaIndenizacao().getValorTotal()));
        }
        if (txtValorIndenizacao != null) {
            txtValorIndenizacao.setText(App.currencyFormat.format(App.getIndenizacao().getValorTotal()));
        }
        if (txtPercMaxIndz != null) {
            txtPercMaxIndz.setText(App.getIndenizacao().getPercentualMaxIndenizacaoPedido() + "%");
        }
        if (txtPercIndenizacao != null) {
            txtPercIndenizacao.setText(App.numFormat.format(App.getIndenizacao().getPercentualIndenizacao(App.getPedidoDaIndenizacao()) * 100.0) + "%");
            // getPercentualIndenizacao gives a fraction, shown multiplied by 100, while the
            // maximum is a percent and is divided by 100 for the comparison. The fraction is first
            // rounded to three places away from zero. With a maximum of 5, 0.0504 rounds to 0.050
            // and stays grey, while 0.0506 rounds to 0.051 and turns red.
            if (norvavan.android.Data.Utilities.Math.round(App.getIndenizacao().getPercentualIndenizacao(App.getPedidoDaIndenizacao()), 3, norvavan.android.Data.Utilities.Math.MidpointRounding.AWAY_FROM_ZERO) > (App.getIndenizacao().getPercentualMaxIndenizacaoPedido() / 100.0)) {
                txtPercIndenizacao.setTextColor(Color.RED);
            } else {
                txtPercIndenizacao.setTextColor(Color.rgb(181, 181, 181));
            }
        }
    }

    @Override
    public void onResume() {
        // Totals are refreshed before the superclass resume, using whatever the App order and
        // indemnity hold at that moment.
        atualizarTotalizadorIndenizacao();
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public String getTabName() {
        return "Totais";
    }


}
