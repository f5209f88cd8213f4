/*
 * Shows the current client's order history as a list tab, querying it on a background thread every
 * time the fragment starts and again whenever the sort dialog is confirmed. The sort field and
 * direction are read from and written back to the "FILTRO_CLIENTE" preferences, so a chosen order
 * carries over to later starts. Tapping a row loads the full order from history on a worker
 * thread, stores it in App and opens the order screen. A long press offers duplicating the order
 * or, outside order negotiation, generating an indemnity. The fields tpOrdenacao, decrescente and
 * isNegociacaoPedido are shared by the loader, the dialogs and the row adapter.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import java.util.HashMap;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Pedidos;
import selratia.android.Entity.Pedido;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.activities.ActConsultaPedidoDuplicar;
import selratia.android.activities.ActConsultaPedidoTab;
import selratia.android.activities.IndenizacaoUtil;
import selratia.android.enums.FiltroCliente;
import selratia.android.interfaces.ITabConfig;
import selratia.android.utilities.Preferencias;

public class FragClientesDetalhesPedidos extends ListFragment implements ITabConfig {

    public Preferencias preferencias;
    public List<Pedido> allPedidos = null;
    public HistoricoPedidosAdapter adapterPedidos;

    /**
     * Starts as sort by order number, but onStart overwrites it from preferences before the first
     * load.
     */
    public int tpOrdenacao = Pedidos.TPORDENACAO_NUMPED;
    public boolean decrescente = false;
    /**
     * Read from the host activity's "negociacaoPedido" intent extra; when true, the long-press
     * menu loses its indemnity entry.
     */
    public boolean isNegociacaoPedido = false;
    public IndenizacaoUtil indenizacaoUtil;

    public FragClientesDetalhesPedidos() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here, before onStart, so it is ready by the time any row's long-press menu can
        // use it.
        indenizacaoUtil = new IndenizacaoUtil(getActivity());

        return inflater.inflate(R.layout.clientes_detalhes_pedidos, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Required for onCreateOptionsMenu to be called, which adds the sort entry to the menu.
        setHasOptionsMenu(true);
        isNegociacaoPedido = getActivity().getIntent().getBooleanExtra("negociacaoPedido", false);
        preferencias = new Preferencias(getContext(), "FILTRO_CLIENTE");
        // Preferences are re-read on every start, so a sort saved by dialogOrdenacao is applied
        // again after the fragment comes back.
        tpOrdenacao = preferencias.getInt(FiltroCliente.TIPO_ORDENACAO.getValor());
        decrescente = preferencias.getBool(FiltroCliente.ORDE_DECRESCENTE.getValor());

        // Reloading on each onStart refreshes the list when the user returns from the order screen
        // or from a duplicated order.
        carregar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.historico_pedido, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_hist_ped_ordenar) {
            dialogOrdenacao();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog, runs the order query on a new thread and hands the result to a
     * fresh adapter on the UI thread. It reads tpOrdenacao and decrescente at call time, so
     * callers must set those fields before calling it.
     */
    public void carregar() {
        final Activity activity = getActivity();
        App.ProgressDialogShow(activity, "Carregando relação de pedidos. Aguarde...");

        new Thread(){
            public void run() {
                Pedidos bllPedido = new Pedidos();
                // The client code comes from App.getCliente() and the current sort fields are
                // passed in, so the list arrives already ordered and the adapter does no sorting
                // of its own.
                allPedidos = bllPedido.listarPedidos(true, new LocalDate(1970, 1, 1).toDate(), new LocalDate(2050, 1, 1).toDate(), false, (long) App.getCliente().getCodigo(), null, null, 100, null, null, null, false, null, false, true, false, tpOrdenacao, decrescente, false);
                bllPedido.Dispose();

                AtualizarValoresUI();

                App.ProgressDialogDismiss(activity);
            }

            // List adapters must be set on the UI thread, so the result is posted through
            // runOnUiThread instead of being applied from the worker.
            private void AtualizarValoresUI() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A new adapter replaces the old one on every load rather than updating
                        // its contents.
                        adapterPedidos = new HistoricoPedidosAdapter(activity, R.layout.clientes_detalhes_pedidos_row, allPedidos);
                        setListAdapter(adapterPedidos);
                    }
                });
            }
        }.start();
    }

    /**
     * The position of each entry matters: the long-press handler maps index 0 to duplicating and
     * index 1 to the indemnity, so "Duplicar" must stay first.
     */
    public final String[] optionsLongClick() {

        if (isNegociacaoPedido)
            return new String[] {"Duplicar"};
        else
            return new String[] {"Duplicar", "Gerar indenização"};
    }

    /**
     * The confirmation dialog appears only when CheckIfAccessIsGranted allows it for the current
     * user; otherwise an access warning is shown and nothing is opened.
     */
    public final void validarDuplicacaoDePedido(final Pedido oPedido) {
        if (App.getUsuario().CheckIfAccessIsGranted(400, 6)) {
            final AlertDialog.Builder confirmacaoDialog = new AlertDialog.Builder(getActivity());
            // %1$,d adds grouping separators from the default locale, so order 12345 reads
            // "12,345" in an English locale.
            confirmacaoDialog.setMessage(String.format("Deseja duplicar o pedido %1$,d?", oPedido.getNumPedido()));
            confirmacaoDialog.setIconAttribute(android.R.attr.alertDialogIcon);
            confirmacaoDialog.setNegativeButton("Não", null);
            confirmacaoDialog.setTitle("Confirmação");
            confirmacaoDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the duplication screen for this order number as document type "PD",
                    // flagged as loaded from history and with "TROCAR_CLIENTE" set to "N".
                    Intent ItConsultaPedido = new Intent(getActivity(), ActConsultaPedidoDuplicar.class);
                    ItConsultaPedido.putExtra("NUMDOC", oPedido.getNumPedido());
                    ItConsultaPedido.putExtra("TIPODOC", "PD");
                    ItConsultaPedido.putExtra("CARGADOHISTORICO", true);
                    ItConsultaPedido.putExtra("TROCAR_CLIENTE", "N");
                    startActivity(ItConsultaPedido);
                }
            });
            confirmacaoDialog.create().show();
        } else {
            showDialogPoliticaAcesso("Você não possui permissão para duplicar pedidos.");
        }
    }

    public final void showDialogPoliticaAcesso(String mensage){
        AlertDialog.Builder msgDialog = new AlertDialog.Builder(getActivity());
        msgDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        msgDialog.setTitle(getString(R.string.atencao));
        msgDialog.setMessage(mensage);
        msgDialog.setNeutralButton("OK", null);
        msgDialog.create().show();
    }

    /**
     * Builds the sort dialog with the current choice preselected; confirming saves the choice to
     * preferences and reloads the list, while cancelling changes nothing.
     */
    public void dialogOrdenacao() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_historico_pedido_ordenacao);
        dialog.setTitle("Ordenação");
        dialog.setCancelable(true);

        dialog.findViewById(R.id.ordenacaoCliente).setVisibility(View.VISIBLE);
        Button btnCancelar = dialog.findViewById(R.id.idCancelar);
        Button btnConfirmar = dialog.findViewById(R.id.idConfirmar);
        final CheckBox cbdescrescente = dialog.findViewById(R.id.idCbDescrescente);

        cbdescrescente.setChecked(decrescente);

        // Any value other than TPORDENACAO_NUMPED preselects the date option, so the dialog always
        // starts with one radio button checked.
        if(tpOrdenacao == Pedidos.TPORDENACAO_NUMPED) {
            ((RadioButton) dialog.findViewById(R.id.idRbNumero)).setChecked(true);
        } else {
            ((RadioButton) dialog.findViewById(R.id.idRbData)).setChecked(true);
        }

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Only the number option is tested; any other state of the radio buttons is saved
                // as sort by date.
                if (((RadioButton) dialog.findViewById(R.id.idRbNumero)).isChecked()) {
                    tpOrdenacao = Pedidos.TPORDENACAO_NUMPED;
                } else {
                    tpOrdenacao = Pedidos.TPORDENACAO_DATA;
                }

                decrescente = cbdescrescente.isChecked();
                preferencias.add(FiltroCliente.TIPO_ORDENACAO.getValor(), tpOrdenacao);
                preferencias.add(FiltroCliente.ORDE_DECRESCENTE.getValor(), decrescente);
                // Committed before reloading so the next onStart reads the same values that this
                // reload uses.
                preferencias.commit();

                carregar();
                dialog.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public String getTabName() {
        return "Hist. de Pedidos";
    }

    /**
     * Binds each order to a row with its number, date, value and colour-coded position, and
     * attaches the tap and long-press actions for that order.
     */
    public class HistoricoPedidosAdapter extends ArrayAdapterMaxima<Pedido> {
        public int listItemResourceID;

        public HistoricoPedidosAdapter(Context context, int listItemResourceID, List<Pedido> items) {
            super(context, listItemResourceID, items);
            this.listItemResourceID = listItemResourceID;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View iView = convertView;
            if (iView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                iView = vi.inflate(listItemResourceID, null);
            }

            final Pedido oPedido = items.get(position);

            TextView txtNumero = iView.findViewById(R.id.idTxtNumero);
            TextView txtData = iView.findViewById(R.id.idTxtData);
            TextView txtValor = iView.findViewById(R.id.idTxtValor);
            TextView txtPosicao = iView.findViewById(R.id.idTxtPosicao);

            // Each view is null-checked, so a row layout lacking any of these fields still binds
            // without failing.
            if (txtNumero != null)
                txtNumero.setText(String.format("%,d", oPedido.getNumPedido()));

            if (txtData != null)
                txtData.setText(oPedido.getDataHistorico());

            // When the served value from history is 0 and the sale type code is 8, the order total
            // is shown instead; every other case shows the served value.
            if (txtValor != null)
                if(oPedido.getValorAtendidoHistorico() == 0 && oPedido.getTipoVenda().getCodigo() == 8)
                    txtValor.setText(App.currencyFormat.format(oPedido.getValorTotal()));
                else
                    txtValor.setText(App.currencyFormat.format(oPedido.getValorAtendidoHistorico()));

            if (txtPosicao != null) {
                // The position enum's constant name is displayed as is, for example "Faturado".
                txtPosicao.setText(oPedido.getPosicao().getValor().name());

                switch (oPedido.getPosicao().getValor()) {
                    case Faturado:
                        txtPosicao.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_green));
                        break;
                    case Cancelado:
                        txtPosicao.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_red));
                        break;
                    case Bloqueado:
                        txtPosicao.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_yellow));
                        break;
                    // Other positions take txtValor's colours, which also clears a green, red or
                    // yellow colour left on a recycled row.
                    default:
                        if (txtValor != null)
                            txtPosicao.setTextColor(txtValor.getTextColors());
                }
            }

            // Tapping loads the complete order on a worker thread, then starts the order screen on
            // the UI thread; the progress dialog is closed on both the error path and the success
            // path.
            iView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.ProgressDialogShow(getActivity(), String.format("Carregando pedido %,d. Aguarde...", oPedido.getNumPedido()));
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Pedidos bllPedidos = new Pedidos();
                                HashMap<String, Boolean> opcoes = new HashMap<>();
                                // APENAS_EXIBIR_PEDIDO is passed as true in the options map for
                                // the history load.
                                opcoes.put("APENAS_EXIBIR_PEDIDO", true);
                                Pedido pedido;
                                try {
                                    pedido = bllPedidos.carregarPedidoDoHistorico(oPedido.getNumPedido(), opcoes);
                                } finally {
                                    bllPedidos.Dispose();
                                }

                                // The loaded order is stored in App before the order screen is
                                // started.
                                App.setPedidoDetalhes(pedido);

                            } catch(final BLLGeneralException e) {
                                App.ProgressDialogDismiss(getActivity());

                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        AlertDialog.Builder msgDialog = new AlertDialog.Builder(getActivity());
                                        msgDialog.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_circulo_info));
                                        msgDialog.setTitle("Erro");
                                        msgDialog.setMessage(e.getMessage());
                                        msgDialog.setNeutralButton("OK", null);
                                        msgDialog.create().show();
                                    }
                                });
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                        Intent ItConsultaPedido = new Intent(getActivity(), ActConsultaPedidoTab.class);
                                        ItConsultaPedido.putExtra("vTipoEmail", "PD");
                                        ItConsultaPedido.putExtra("vNumDocumento", oPedido.getNumPedido());
                                        ItConsultaPedido.putExtra("vRemoverAbasCriticas", true);
                                        startActivity(ItConsultaPedido);
                                        App.ProgressDialogDismiss(getActivity());
                                }
                            });
                        }
                    }.start();
                }
            });

            // Returning true consumes the long press, so the row's tap handler does not fire as
            // well.
            iView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder msgDialog = new AlertDialog.Builder(getActivity());
                    msgDialog.setTitle("Selecione uma ação à ser tomada:");
                    msgDialog.setIcon(R.drawable.ic_informacao);
                    msgDialog.setItems(optionsLongClick(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    validarDuplicacaoDePedido(oPedido);
                                    break;
                                case 1:
                                    // This check repeats the rule in optionsLongClick, which
                                    // leaves out index 1 in negotiation mode.
                                    if (!isNegociacaoPedido)
                                        indenizacaoUtil.gerarIndenizacao(App.getUsuario(), oPedido.getNumPedido(), true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    msgDialog.show();
                    return true;
                }
            });
            return iView;
        }
    }
}
