/*
 * Shows an expandable list of product departments, each with its categories, and reports which
 * category the user tapped. The owner passes the department-to-categories map through setData and
 * the callback through setOnDismiss before the view is built. onViewCreated then turns the map
 * keys into the group list, attaches the adapter and listens for child taps. A tap stores the
 * group and child positions in public fields, fires the callback and closes the dialog, so the
 * callback reads the choice from this object. A popup menu on the filter icon expands or collapses
 * all groups at once.
 */
package selratia.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.DepartamentoProduto;
import selratia.android.R;
import selratia.android.adapters.AdapterExpandableMixIdeal;

public class DialogFiltroMixIdeal extends AppCompatDialogFragment {

    /**
     * Department-to-categories data; it stays null until setData runs, and onViewCreated checks
     * for that before building the list.
     */
    public HashMap<DepartamentoProduto, List<CategoriaProduto>> expandableListDetail;
    public ExpandableListView expandableListView;
    /**
     * Group order for the list, copied from the map's key set; HashMap iteration order is
     * unspecified, so group positions follow that order and not the order entries were added.
     */
    public List<DepartamentoProduto> expandableListTitle;
    public AdapterExpandableMixIdeal expandableListAdapter;
    public OnDimissDialogMixIdeal onDimissDialogMixIdeal;

    /**
     * Last tapped group and child positions, -1 until a child is tapped; they are only ever
     * assigned in the child-click handler, so a reused instance keeps its previous pick until the
     * next tap.
     */
    public int groupPositionSelect = -1;
    public int childPositionSelect = -1;


    /**
     * Must be called before the view is created: the map is read once in onViewCreated, so a later
     * call does not change a list already shown.
     */
    public void setData(HashMap<DepartamentoProduto, List<CategoriaProduto>> expandableListDetail) {
        this.expandableListDetail = expandableListDetail;
    }

    public void setOnDismiss(OnDimissDialogMixIdeal onDimissDialogMixIdeal) {
        this.onDimissDialogMixIdeal = onDimissDialogMixIdeal;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pedido_mix_ideal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the dialog's title bar so only the inflated layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        expandableListView = view.findViewById(R.id.expandable_list_mix_ideal);

        View filterButton = view.findViewById(R.id.imageViewFilterPedidoMixIdeal);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterPopup(view);
            }
        });

        // Recreated by the system, the dialog has neither its map nor its listener (only the tab
        // that opens it sets them): it closes, and the tab opens it again on request.
        if (expandableListDetail == null) {
            dismiss();
            return;
        }

        expandableListTitle = new ArrayList<DepartamentoProduto>(expandableListDetail.keySet());
        expandableListAdapter = new AdapterExpandableMixIdeal(getActivity(), expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }

        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Positions are stored before the callback fires, so a listener reading
                // groupPositionSelect and childPositionSelect sees this tap.
                groupPositionSelect = groupPosition;
                childPositionSelect = childPosition;

                onDimissDialogMixIdeal.OnCalledDimissDialogMixIdeal();

                // The dialog is closed only after the callback returns, so the callback runs while
                // the dialog is still attached.
                getDialog().dismiss();
                return false;
            }
        });
    }

    /**
     * Inflates the expand/collapse menu in a themed context and anchors it to the tapped icon; it
     * relies on expandableListAdapter, which is set only when the map was present.
     */
    public final void showFilterPopup(View v) {
        Context wrapper = new ContextThemeWrapper(getContext(), R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.getMenuInflater().inflate(R.menu.menu_mix_ideal, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.expand_menu:
                        // Walks each group index from 0 to getGroupCount()-1; for example, with 3
                        // departments, groups 0, 1 and 2 are expanded.
                        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                            expandableListView.expandGroup(i);
                        }

                        return true;
                    case R.id.collapse_menu:
                        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                            expandableListView.collapseGroup(i);
                        }

                        return true;
                    default:break;
                }
                // Menu ids other than expand and collapse are not handled and return false.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Callback fired on a child tap, just before the dialog closes.
     */
    public interface OnDimissDialogMixIdeal {
        void OnCalledDimissDialogMixIdeal();
    }
}
