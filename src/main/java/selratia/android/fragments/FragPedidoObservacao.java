/*
 * Shows and edits an order's free-text notes: three order-note fields, three delivery-note fields
 * and the customer's order number. On start it reads the current order from App and splits each
 * stored note into three parts. It splits by the delimiter character when the note contains it, or
 * otherwise by fixed character positions, then fills the fields. Watchers attached afterwards
 * rebuild the whole delimited note on every edit and write it back to the order, so the string
 * fields act as the shared cache of the parts. Configuration values can hide sections or a field,
 * and a permission check can disable the note fields.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.R;
import selratia.android.interfaces.IReloadableFragment;
import selratia.android.utilities.FragAba;

public class FragPedidoObservacao extends FragAba implements IReloadableFragment {
    public Pedido pedido;
    /**
     * The three parts of the order note; each watcher replaces only its own part and then joins
     * all three, so these must hold the current text of the other two fields whenever any field
     * changes.
     */
    public String strObsPedido = "", strObsPedido1 = "", strObsPedido2 = "";
    /**
     * The three parts of the delivery note, kept in step with their fields in the same way as the
     * order-note parts.
     */
    public String strObsEntrega1 = "", strObsEntrega2 = "", strObsEntrega3 = "";
    public EditText editTextObsPedido, editTextObsPedido1, editTextObsPedido2,
            editTextObsEntrega1, editTextObsEntrega2, editTextObsEntrega3, editTextNumPedidoCliente;

    public LinearLayout LayoutObservacaoPedido;
    public LinearLayout LayoutObservacaoEntrega;
    /**
     * Separator written between the parts when notes are joined and searched for when they are
     * loaded; a stored note that lacks this exact character is split by position instead.
     */
    public char vDelimiter = 'Þ';

    /**
     * Records every watcher attached in onStart so removerWatchers can detach them before new ones
     * are added; without it a repeated onStart would stack a second watcher on each field.
     */
    private final Map<EditText, TextWatcher> watchersAdicionados = new HashMap<>();

    @Override
    public String getTabName() {
        return "Observações";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain every id looked up in onViewCreated, since the casts and later
        // setText calls assume those views exist.
        return inflater.inflate(R.layout.pedido_observacao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextObsPedido = (EditText) view.findViewById(R.id.pedido_observacao_editText_ObsMerc);
        editTextObsPedido1 = (EditText) view.findViewById(R.id.pedido_observacao_editText_ObsMerc1);
        editTextObsPedido2 = (EditText) view.findViewById(R.id.pedido_observacao_editText_ObsMerc2);
        editTextObsEntrega1 = (EditText) view.findViewById(R.id.pedido_observacao_editText_ObsEntrega1);
        editTextObsEntrega2 = (EditText) view.findViewById(R.id.pedido_observacao_editText_ObsEntrega2);
        editTextObsEntrega3 = (EditText) view.findViewById(R.id.pedido_observacao_editText_ObsEntrega3);
        LayoutObservacaoEntrega = (LinearLayout) view.findViewById(R.id.pedido_observacao_LayoutObservacaoEntrega);
        LayoutObservacaoPedido = (LinearLayout) view.findViewById(R.id.pedido_observacao_LayoutObservacaoPedido);

        // Each setting hides its section only when its value is exactly "S"; the default "N" and
        // any other value keep the section visible.
        boolean configuracao_ObsEntrega = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_OBSERVACOES_ENTREGA", "N").equals("S");
        boolean configuracao_ObsPedido = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "OCULTAR_OBSERVACOES_PEDIDOS", "N").equals("S");


        if (configuracao_ObsEntrega) {
            LayoutObservacaoEntrega.setVisibility(View.GONE);
        }

        if (configuracao_ObsPedido) {
            LayoutObservacaoPedido.setVisibility(View.GONE);
        }

        // Hiding the third order-note field does not stop it from being loaded or from having its
        // watcher attached in onStart.
        if (verificaUsaIntegradora())
            editTextObsPedido2.setVisibility(View.GONE);

        editTextNumPedidoCliente = (EditText) view.findViewById(R.id.pedido_observacao_editText_NumPedidoCliente);
    }


    /**
     * Returns true when USAR_INTEGRADORA_PADRAO is "S"; otherwise it looks for the logged-in
     * user's id in the comma-separated CODUSUR_UTILIZAM_INTEGRADORA list. Example: list "12,34"
     * and user id 34 gives true.
     */
    public boolean verificaUsaIntegradora() {
        boolean usaIntegradora = false;
        String codusur;


        //Verifica se a configuração "USAR_INTEGRADORA_PADRAO" esta indicando que a integradora esta habilitada para todos os CAFs
        if (Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "USAR_INTEGRADORA_PADRAO", "N").equals("S")) {
            usaIntegradora = true;
        } else {
            //Caso esteja com a configuração no "N", verifica se na configuração "CODUSUR_UTILIZAM_INTEGRADORA" contem o CAF do usuário logado no aplicativo
            String codusurIntegrados = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODUSUR_UTILIZAM_INTEGRADORA", "").trim();
            // Only the whole string is trimmed, not each entry, so "12, 34" yields " 34", which
            // does not equal "34".
            String[] vetor = codusurIntegrados.split(",");

            //Código do usuário logado
            codusur = String.valueOf(App.getUsuario().getId());

            for (String i : vetor) {
                if (i.equals(codusur)) {
                    usaIntegradora = true;
                    break;
                }
            }
        }

        return usaIntegradora;
    }


    /**
     * Pairs attaching a listener with recording it, so everything added here can later be undone
     * by removerWatchers.
     */
    private void adicionarWatcher(EditText campo, TextWatcher watcher) {
        campo.addTextChangedListener(watcher);
        watchersAdicionados.put(campo, watcher);
    }

    /**
     * Detaches each recorded watcher from its own field, then empties the map so the next onStart
     * starts with none.
     */
    private void removerWatchers() {
        for (Map.Entry<EditText, TextWatcher> adicionado : watchersAdicionados.entrySet()) {
            adicionado.getKey().removeTextChangedListener(adicionado.getValue());
        }
        watchersAdicionados.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        final String delimitador = Character.toString(vDelimiter);
        String[] observacoes;

        // The watchers below read the field pedido when they fire, so replacing it here redirects
        // all of them to the order App currently holds.
        pedido = App.getPedido();

        // When naoRecarregarDadosAoVoltar is set, fields, watchers and enabled state from the
        // previous start are left exactly as they were.
        if (!App.naoRecarregarDadosAoVoltar) {
            // Detaching first matters: the setText calls below would otherwise fire the previous
            // watchers, which would rebuild the note from partly loaded parts in the middle of the
            // load.
            removerWatchers();

            if (!Primitives.IsNullOrEmpty(pedido.getObservacao()) && pedido.getObservacao().contains(delimitador)) {
                // The limit of -1 keeps trailing empty parts, so "abcÞÞ" yields ["abc", "", ""];
                // with the default limit the empty parts would be dropped and the later parts
                // would keep values from an earlier load.
                observacoes = pedido.getObservacao().split(delimitador, -1);

                if (observacoes.length > 0) strObsPedido = observacoes[0];
                if (observacoes.length > 1) strObsPedido1 = observacoes[1];
                if (observacoes.length > 2) strObsPedido2 = observacoes[2];
            } else {
                //Observação sem o delimitador 'Þ': divide o texto por posição
                strObsPedido = HandleObsMessage(pedido.getObservacao(), 0, 50);
                // Position split for order notes uses 50-character slices: a 120-character note
                // without the delimiter gives characters 0–49, 50–99 and 100–119, and anything
                // past 150 is not loaded into a field.
                strObsPedido1 = HandleObsMessage(pedido.getObservacao(), 50, 100);
                strObsPedido2 = HandleObsMessage(pedido.getObservacao(), 100, 150);
            }

            editTextObsPedido.setText(strObsPedido);
            editTextObsPedido1.setText(strObsPedido1);
            editTextObsPedido2.setText(strObsPedido2);

            // Same scheme for the delivery note, but its position-based fallback uses 75-character
            // slices.
            if (!Primitives.IsNullOrEmpty(pedido.getObservacaoEntrega()) && pedido.getObservacaoEntrega().contains(delimitador)) {
                observacoes = pedido.getObservacaoEntrega().split(delimitador, -1);

                if (observacoes.length > 0) strObsEntrega1 = observacoes[0] == null ? "" : observacoes[0];
                if (observacoes.length > 1) strObsEntrega2 = observacoes[1] == null ? "" : observacoes[1];
                if (observacoes.length > 2) strObsEntrega3 = observacoes[2] == null ? "" : observacoes[2];
            } else {
                //Observação sem o delimitador 'Þ': divide o texto por posição
                strObsEntrega1 = HandleObsMessage(pedido.getObservacaoEntrega(), 0, 75);
                // Example: a 200-character delivery note without the delimiter gives characters
                // 0–74, 75–149 and 150–199.
                strObsEntrega2 = HandleObsMessage(pedido.getObservacaoEntrega(), 75, 150);
                strObsEntrega3 = HandleObsMessage(pedido.getObservacaoEntrega(), 150, 225);
            }

            editTextObsEntrega1.setText(strObsEntrega1);
            editTextObsEntrega2.setText(strObsEntrega2);
            editTextObsEntrega3.setText(strObsEntrega3);
            editTextNumPedidoCliente.setText(pedido.getNumPedidoCliente());

            // Each note watcher stores its field's text in its part and rewrites the whole note as
            // part, delimiter, part, delimiter, part. A saved note therefore contains two
            // delimiters, even when all parts are empty ("ÞÞ"), and is split by delimiter on the
            // next load.
            adicionarWatcher(editTextObsPedido, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    strObsPedido = s.toString();
                    // Example: parts "a", "" and "c" are stored as "aÞÞc".
                    pedido.setObservacao(String.format("%s%s%s%s%s", strObsPedido, vDelimiter, strObsPedido1, vDelimiter, strObsPedido2));
                }
            });

            adicionarWatcher(editTextObsPedido1, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    strObsPedido1 = s.toString();
                    pedido.setObservacao(String.format("%s%s%s%s%s", strObsPedido, vDelimiter, strObsPedido1, vDelimiter, strObsPedido2));
                }
            });

            adicionarWatcher(editTextObsPedido2, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    strObsPedido2 = s.toString();
                    pedido.setObservacao(String.format("%s%s%s%s%s", strObsPedido, vDelimiter, strObsPedido1, vDelimiter, strObsPedido2));
                }
            });

            adicionarWatcher(editTextObsEntrega1, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    strObsEntrega1 = s.toString();
                    // Delivery parts are joined the same way and written to the delivery note,
                    // independently of the order note.
                    pedido.setObservacaoEntrega(String.format("%s%s%s%s%s", strObsEntrega1, vDelimiter, strObsEntrega2, vDelimiter, strObsEntrega3));
                }
            });

            adicionarWatcher(editTextObsEntrega2, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    strObsEntrega2 = s.toString();
                    pedido.setObservacaoEntrega(String.format("%s%s%s%s%s", strObsEntrega1, vDelimiter, strObsEntrega2, vDelimiter, strObsEntrega3));
                }
            });

            adicionarWatcher(editTextObsEntrega3, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    strObsEntrega3 = s.toString();
                    pedido.setObservacaoEntrega(String.format("%s%s%s%s%s", strObsEntrega1, vDelimiter, strObsEntrega2, vDelimiter, strObsEntrega3));
                }
            });

            // The customer order number is copied as typed, with no splitting or delimiter.
            adicionarWatcher(editTextNumPedidoCliente, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    pedido.setNumPedidoCliente(s.toString());
                }
            });

            // Runs after the watchers and values are set; it can disable the six note fields but
            // leaves the customer order number field editable.
            CheckarPermissoes();

            // Keeps the keyboard closed when the tab opens even though the first note field may
            // take focus.
            App.HideSoftKeyboard(editTextObsPedido);
        }
    }

    /**
     * When the user lacks the access checked here, the six note fields are disabled; this method
     * never re-enables them, so within this view they stay disabled once disabled.
     */
    public final void CheckarPermissoes() {

        if (!App.getUsuario().CheckIfAccessIsGranted(200, 4)) {

            editTextObsPedido.setEnabled(false);
            editTextObsPedido1.setEnabled(false);
            editTextObsPedido2.setEnabled(false);
            editTextObsEntrega1.setEnabled(false);
            editTextObsEntrega2.setEnabled(false);
            editTextObsEntrega3.setEnabled(false);

        }
    }

    /**
     * A null message is treated as empty, and the result is "" when the message is no longer than
     * subStringStart. The substring up to subStringEnd is taken when the length exceeds
     * subStringEnd; otherwise the rest of the message from subStringStart is returned. Example
     * with (0, 50): a 30-character text returns all 30 characters, and an 80-character text
     * returns the first 50.
     */
    public final String HandleObsMessage(String message, int subStringStart, int subStringEnd) {
        if (message == null) {
            message = "";
        }
        // Example with (50, 100): a 70-character message fails the first test (70 − 100 is not
        // positive) and passes the second (70 − 50 > 0), returning the last 20 characters; a
        // 40-character message returns "".
        if (message.length() - subStringEnd > 0) {
            return message.substring(subStringStart, subStringEnd);
        } else if ((message.length() - subStringStart) > 0) {
            return message.substring(subStringStart);
        }
        return "";
    }

    @Override
    public void reload() {
        if (editTextObsPedido != null) {
            editTextObsPedido.clearFocus();
            editTextObsPedido.requestFocus();
            App.ShowSoftKeyboard(); // exibe o teclado em tela
        }
    }
}
