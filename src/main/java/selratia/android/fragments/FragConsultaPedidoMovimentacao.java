/*
 * Shows the movement history of the order held in App.getPedidoDetalhes(): entry, release,
 * cancellation, separation map, separation, conference and billing. onViewCreated binds the views
 * and creates the DAL Pedidos object. onStart then loads the Movimentacao, stores it on the order
 * and fills the fields, showing placeholders for missing dates. When no movement is available, it
 * shows an empty-data message instead of the fields.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import selratia.android.App;
import selratia.android.DAL.Pedidos;
import selratia.android.Entity.pedido.Movimentacao;
import selratia.android.R;
import selratia.android.utilities.FragAba;

public class FragConsultaPedidoMovimentacao extends FragAba {
	public TextView txtDtDigitacao;
	public TextView txtFuncLiberacao;
	public TextView txtDtLiberacao;
	public TextView txtFuncCancelamento;
	public TextView txtDtCancelamento;
	public TextView txtMotivo;
	public TextView txtDtEmissaoMapaSep;
	public TextView txtFuncEmissaoMapa;
	public TextView txtDtInicialSep;
	public TextView txtDtFinalSep;
	public TextView txtFuncSep;
	public TextView txtDtInicialConf;
	public TextView txtDtFinalConf;
	public TextView txtFuncConf;
	public TextView txtDtFat;
	public TextView txtFuncFat;

	public LinearLayout linearMovimentacao;
	public TextView txtEmptyData;
	/**
	 * Created in onViewCreated and used in onStart, so loading depends on the view having been
	 * created before the fragment starts.
	 */
	public Pedidos DALpedidos;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.consulta_pedido_movimentacao, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		txtDtDigitacao = view.findViewById(R.id.tvDtDigitacao);
		txtFuncLiberacao = view.findViewById(R.id.tvFuncLiberacao);
		txtDtLiberacao = view.findViewById(R.id.tvDtLiberacao);
		txtFuncCancelamento = view.findViewById(R.id.tvFuncCancelamento);
		txtDtCancelamento = view.findViewById(R.id.tvDtCancelamento);
		txtMotivo = view.findViewById(R.id.tvMotivo);
		txtDtEmissaoMapaSep = view.findViewById(R.id.tvDtEmissaoMapaSep);
		txtFuncEmissaoMapa = view.findViewById(R.id.tvFuncEmissaoMapa);
		txtDtInicialSep = view.findViewById(R.id.tvDtInicialSep);
		txtDtFinalSep = view.findViewById(R.id.tvDtFinalSep);
		txtFuncSep = view.findViewById(R.id.tvFuncSep);
		txtDtInicialConf = view.findViewById(R.id.tvDtInicialConf);
		txtDtFinalConf = view.findViewById(R.id.tvDtFinalConf);
		txtFuncConf = view.findViewById(R.id.tvFuncConf);
		txtDtFat = view.findViewById(R.id.tvDtFat);
		txtFuncFat = view.findViewById(R.id.tvFuncFat);
		txtEmptyData = view.findViewById(R.id.tvEmptyData);
		linearMovimentacao = view.findViewById(R.id.linearMovimentacao);
		DALpedidos = new Pedidos();
	}

	@Override
	public void onStart() {
		super.onStart();
		Movimentacao movimentacao = null;
		// Day-first date with a 24-hour clock and seconds, shared by every date field below.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");	
		
		if (App.getPedidoDetalhes() != null) {
			// A nonzero ERP number is used with false as the second argument; otherwise the
			// order's own number is used with true. The result replaces the order's movement on
			// every start.
			if (App.getPedidoDetalhes().getNumPedidoERP() != 0) 
				App.getPedidoDetalhes().setMovimentacao(DALpedidos.CarregarMovimentacao(App.getPedidoDetalhes().getNumPedidoERP(), false));
			
			else			
				App.getPedidoDetalhes().setMovimentacao(DALpedidos.CarregarMovimentacao(App.getPedidoDetalhes().getNumPedido(), true));

			movimentacao = App.getPedidoDetalhes().getMovimentacao();			
		}
		
		// movimentacao stays null when there is no current order or the load returns null, and
		// then only the empty-data message is shown.
		if (movimentacao != null) {
			txtEmptyData.setVisibility(View.GONE);
			linearMovimentacao.setVisibility(View.VISIBLE);
			// The entry time combines the order's date with the hour and minute stored on the
			// movement. Seconds come from the order date, so a date at midnight with hour 14 and
			// minute 7 prints as 14:07:00.
			Calendar horaDig = Calendar.getInstance();
			horaDig.setTime(App.getPedidoDetalhes().getData());
			horaDig.set(Calendar.MINUTE, movimentacao.getMinuto());
			horaDig.set(Calendar.HOUR_OF_DAY, movimentacao.getHora());
			
			txtDtDigitacao.setText(sdf.format(horaDig.getTime()));
			
			
			txtFuncLiberacao.setText(movimentacao.getNomeFuncLiberacao());
			// Null dates print as "---", while employee names are set as returned, without a
			// placeholder.
			txtDtLiberacao.setText(movimentacao.getDataLiberacao() != null ? sdf.format(movimentacao.getDataLiberacao()) : "---" );	
			
			
			txtFuncCancelamento.setText(movimentacao.getNomeFuncCancelamento());
			txtDtCancelamento.setText(movimentacao.getDataCancelamento() != null ?
					sdf.format(movimentacao.getDataCancelamento()): "---");		
			
			txtMotivo.setText(movimentacao.getMotivo() !=  null ?  
					movimentacao.getMotivo() : "---");			
			
			
			txtDtEmissaoMapaSep.setText(movimentacao.getDataEmissaoMapaSep() != null ?  
					sdf.format(movimentacao.getDataEmissaoMapaSep()) : "---");
			
			txtFuncEmissaoMapa.setText(movimentacao.getNomeFuncEmissaoMapaSep());
			
			
			txtDtInicialSep.setText(movimentacao.getDataInicialSep() != null ? 
					sdf.format(movimentacao.getDataInicialSep()) : "---");
			txtDtFinalSep.setText(movimentacao.getDataFinalSep() != null ?  
					sdf.format(movimentacao.getDataFinalSep()) : "---");
						
			txtFuncSep.setText(movimentacao.getNomeFuncSep());
						
			
			txtDtInicialConf.setText(movimentacao.getDataInicialConf() != null ? 
					sdf.format(movimentacao.getDataInicialConf()) : "---");
			
			txtDtFinalConf.setText(movimentacao.getDataFinalConf() != null ? 
					sdf.format(movimentacao.getDataFinalConf()) : "---");
			
			txtFuncConf.setText(movimentacao.getNomeFuncConf());
			
						
			txtDtFat.setText(movimentacao.getDataFaturamento() != null ? 
					sdf.format(movimentacao.getDataFaturamento()) : "---");
			
			txtFuncFat.setText(movimentacao.getNomeFuncFaturamento());			
			
		} else {
			txtEmptyData.setVisibility(View.VISIBLE);
			linearMovimentacao.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public String getTabName() {
		return "Movimentação";
	}
	
	
}
