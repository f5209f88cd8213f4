/*
 * Presents the recipients in the activity's pairListDestinatarios as one flat, sectioned list with
 * a pinned sector header. Each pair holds a section object, cast to Setor for the header, and that
 * section's recipients. The adapter keeps no copy and recomputes every position from the
 * activity's lists on each call. Rows toggle a recipient's checkbox and update the activity's
 * selection, while configurePinnedHeader fills the header through bindSectionHeaderData for the
 * section that owns the given position.
 */
package selratia.android.adapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Widgets.ListView.GroupingAdapter;

import selratia.android.Entity.Destinatario;
import selratia.android.Entity.Setor;
import selratia.android.R;
import selratia.android.activities.ActMensagensSelecionarDestinatarios;

public class AdapterSelecionarDestinatariosSectionComposer extends GroupingAdapter {

    /**
     * Owns both the grouped data and the selection state; every method below reads it live, so
     * changes to its lists show on the next call.
     */
    public ActMensagensSelecionarDestinatarios bindedActivity;

    public AdapterSelecionarDestinatariosSectionComposer(ActMensagensSelecionarDestinatarios activity) {
        bindedActivity = activity;
    }


    @Override
    public void onNextPageRequested(int page) {

    }

    @Override
    public int getCount() {
        // Sum of all section sizes, e.g. sectors of 3 and 2 recipients give 5.
        int count = 0;
        for (int i = 0; i < bindedActivity.pairListDestinatarios.size(); i++)
            count += bindedActivity.pairListDestinatarios.get(i).second.size();
        return count;
    }

    @Override
    public Destinatario getItem(int position) {
        int count = 0;
        for (int i = 0; i < bindedActivity.pairListDestinatarios.size(); i++) {
            // Walks the sections while keeping a running start offset: with sizes 3 and 2,
            // position 4 misses [0,3), falls in [3,5) and returns the second section's item 4 - 3
            // = 1. Positions outside [0, getCount()) return null.
            if (position >= count && position < count + bindedActivity.pairListDestinatarios.get(i).second.size()) {
                return bindedActivity.pairListDestinatarios.get(i).second.get(position - count);
            } else
                count += bindedActivity.pairListDestinatarios.get(i).second.size();
        }
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped to the first or last one, e.g. section 9 with sizes 3
        // and 2 becomes 1 and returns its start, 3. With no sections the clamp yields -1, the loop
        // never matches and 0 is returned.
        if (section < 0) {
            section = 0;
        }
        if (section >= bindedActivity.pairListDestinatarios.size()) {
            section = bindedActivity.pairListDestinatarios.size() - 1;
        }
        int position = 0;
        for (int i = 0; i < bindedActivity.pairListDestinatarios.size(); i++) {
            if (section == i) {
                break;
            }
            position += bindedActivity.pairListDestinatarios.get(i).second.size();
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        int count = 0;
        for (int i = 0; i < bindedActivity.pairListDestinatarios.size(); i++) {
            if (position >= count && position < count + bindedActivity.pairListDestinatarios.get(i).second.size()) {
                return i;
            } else
                count += bindedActivity.pairListDestinatarios.get(i).second.size();
        }
        // Reached only for positions outside every section; callers that index getSections() with
        // the result must pass a valid position.
        return -1;
    }

    @Override
    public Object[] getSections() {
        Object[] sectionsArray = new Object[bindedActivity.pairListDestinatarios.size()];
        for (int i = 0; i < bindedActivity.pairListDestinatarios.size(); i++) {
            sectionsArray[i] = bindedActivity.pairListDestinatarios.get(i).first;
        }
        return sectionsArray;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with a recipient when the activity's lists
        // change.
        return position;
    }

    @Override
    public void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // The sector shows in the pinned header; binding it into the row would replace the
        // section's first recipient and its click.
        if (displaySectionHeader) {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    @Override
    public View getGroupingView(int position, View view, ViewGroup parent) {
        // A supplied view is reused, so every field below is set on each call to clear what the
        // previous recipient left.
        if (view == null)
            view = bindedActivity.getLayoutInflater().inflate(R.layout.adapter_mensagens_selecionar_destinatario, null);

        final Destinatario oDestinatario = getItem(position);

        final CheckBox chkDestinatario = (CheckBox) view.findViewById(R.id.chk_selecionardestinatario_destinatario);
        TextView txtNomeDestinatario = (TextView) view.findViewById(R.id.txt_selecionardestinatario_nomedestinatario);
        TextView txtMatriculaDestinatario = (TextView) view.findViewById(R.id.txt_selecionardestinatario_matricula);
        TextView txtEmailDestinatario = (TextView) view.findViewById(R.id.txt_selecionardestinatario_emaildestinatario);
        LinearLayout layoutDestinatario = (LinearLayout) view.findViewById(R.id.mensagensdestinatarios_rowcontainer);

        // The checked state comes from the activity's selection, looked up by matricula with the
        // second argument false.
        chkDestinatario.setChecked(bindedActivity.ListContains(oDestinatario.getMatricula(), false));
        txtNomeDestinatario.setText(oDestinatario.getNome());
        txtEmailDestinatario.setText(Primitives.IsNullOrEmpty(oDestinatario.getEmail()) ? "E-mail não cadastrado" : oDestinatario.getEmail());
        txtMatriculaDestinatario.setText(String.valueOf(oDestinatario.getMatricula()));
        // These resets restore the recipient styling; bindSectionHeaderData applies the opposite
        // to the same ids (gray background, hidden e-mail and checkbox).
        layoutDestinatario.setBackgroundResource(R.drawable.bkg_preto);
        txtEmailDestinatario.setVisibility(View.VISIBLE);
        chkDestinatario.setEnabled(true);
        chkDestinatario.setVisibility(View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles first, then reads the new state: checking appends the recipient to
                // vListDestinatariosAdd, and unchecking calls ListContains with true instead.
                chkDestinatario.setChecked(!chkDestinatario.isChecked());
                if (chkDestinatario.isChecked()) {
                    bindedActivity.vListDestinatariosAdd.add(oDestinatario);
                } else {
                    bindedActivity.ListContains(oDestinatario.getMatricula(), true);
                }
            }
        });
        return view;
    }

    @Override
    public void configurePinnedHeader(View view, int position, int alpha) {
        LinearLayout layoutViewheader = (LinearLayout) view;
        bindSectionHeaderData(layoutViewheader, position);
    }

    public final void bindSectionHeaderData(View headerView, int position) {
        // position must lie inside a section, or getSectionForPosition returns -1 and the array
        // lookup throws; the section object must be a Setor.
        Setor viewObject = (Setor) getSections()[getSectionForPosition(position)];
        TextView txtNomeDestinatario = (TextView) headerView.findViewById(R.id.txt_selecionardestinatario_matricula);
        TextView txtMatriculaDestinatario = (TextView) headerView.findViewById(R.id.txt_selecionardestinatario_nomedestinatario);
        TextView txtEmailDestinatario = (TextView) headerView.findViewById(R.id.txt_selecionardestinatario_emaildestinatario);
        CheckBox chkDestinatario = (CheckBox) headerView.findViewById(R.id.chk_selecionardestinatario_destinatario);

        // The code is zero-padded to six digits, e.g. 42 becomes "000042", and goes into the view
        // with the matricula id, while the description goes into the name view.
        txtNomeDestinatario.setText(String.format("%06d", viewObject.getCodigo()));
        txtMatriculaDestinatario.setText(viewObject.getDescricao());
        txtEmailDestinatario.setVisibility(View.GONE);
        chkDestinatario.setEnabled(false);
        chkDestinatario.setVisibility(View.GONE);
        LinearLayout layoutDestinatario = (LinearLayout) headerView.findViewById(R.id.mensagensdestinatarios_rowcontainer);
        layoutDestinatario.setBackgroundColor(Color.rgb(189,195,199));

        // A do-nothing listener replaces any earlier one on the header view, so tapping the header
        // has no effect.
        headerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }


}
