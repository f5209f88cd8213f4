package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import selratia.android.Entity.CategoriaProduto;
import selratia.android.Entity.DepartamentoProduto;

/**
 * Departments as groups, each with its categories as children; positions follow
 * listaDepartamentos and each department's list in categoriasPorDepartamento.
 */
public class AdapterExpandableMixIdeal extends BaseExpandableListAdapter {

    public Context context;
    public List<DepartamentoProduto> listaDepartamentos;
    public HashMap<DepartamentoProduto, List<CategoriaProduto>> categoriasPorDepartamento;

    public AdapterExpandableMixIdeal(Context context, List<DepartamentoProduto> listaDepartamentos,
                                     HashMap<DepartamentoProduto, List<CategoriaProduto>> categoriasPorDepartamento) {
        this.context = context;
        this.listaDepartamentos = listaDepartamentos;
        this.categoriasPorDepartamento = categoriasPorDepartamento;
    }

    @Override
    public int getGroupCount() {
        return listaDepartamentos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categoriasPorDepartamento.get(getGroup(groupPosition)).size();
    }

    @Override
    public DepartamentoProduto getGroup(int groupPosition) {
        return listaDepartamentos.get(groupPosition);
    }

    @Override
    public CategoriaProduto getChild(int groupPosition, int childPosition) {
        return categoriasPorDepartamento.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getNome());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).getNome());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
