/*
 * Shows the restrictions of one gift policy as a vertical list. newInstance puts the policy into
 * the argument bundle under "politica", and onCreate reads it back into the public field.
 * onCreateView attaches an adapter only when both the policy and its restriction list are
 * non-null. Otherwise the recycler is left without an adapter and shows nothing.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.R;
import selratia.android.adapters.AdapterRestricoesBrindeex;

public class FragRestricoesBrindeex extends Fragment {
    public PoliticaBrindeex politicaBrindeex;

    /**
     * The policy travels as a Serializable in the arguments, so the system can hand it back when
     * it recreates the fragment. For that reason it is stored in the bundle rather than set on the
     * field directly.
     */
    public static FragRestricoesBrindeex newInstance(PoliticaBrindeex pol) {
        Bundle args = new Bundle();
        args.putSerializable("politica", pol);
        FragRestricoesBrindeex fragment = new FragRestricoesBrindeex();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable("politica") != null) {
            politicaBrindeex = (PoliticaBrindeex) getArguments().getSerializable("politica");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview_brindeex, container, false);
        RecyclerView recycler = view.findViewById(R.id.recyclerViewRestricoes);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With a null policy or list the recycler keeps its layout manager but gets no adapter.
        if(politicaBrindeex != null){
            if (politicaBrindeex.getListRestricoes() != null) {
                AdapterRestricoesBrindeex adapter = new AdapterRestricoesBrindeex(getActivity(), politicaBrindeex.getListRestricoes());
                recycler.setAdapter(adapter);
            }
        }
        return view;
    }
}
