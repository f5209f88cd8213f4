/*
 * Shows the validations of a PoliticaBrindeex in a vertical RecyclerView. The policy goes in
 * through newInstance as a serializable argument, is restored into politicaBrindeex in onCreate,
 * and is read in onCreateView to build the adapter.
 */
package selratia.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.R;
import selratia.android.adapters.AdapterCondicoesBrindeex;

public class FragCondicoesBrindeex extends Fragment {

    public PoliticaBrindeex politicaBrindeex;

    /**
     * Stores the policy under the key "politica", which onCreate reads back; keeping it in the
     * arguments lets a recreated fragment get the same policy.
     */
    public static FragCondicoesBrindeex newInstance(PoliticaBrindeex politicaBrindeex) {
        Bundle args = new Bundle();
        args.putSerializable("politica", politicaBrindeex);

        FragCondicoesBrindeex fragment = new FragCondicoesBrindeex();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, or no policy stored in them, politicaBrindeex stays null.
        if(getArguments() != null) {
            if(getArguments().getSerializable("politica") != null){
                politicaBrindeex = (PoliticaBrindeex)getArguments().getSerializable("politica");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recyclerview_brindeex, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // If the policy or its validation list is null, the recycler gets no adapter and stays
        // empty.
        if(politicaBrindeex != null) {
            if(politicaBrindeex.getListValidacoes() != null) {
                AdapterCondicoesBrindeex adapterCondicoesBrindeex = new AdapterCondicoesBrindeex(getActivity(), politicaBrindeex.getListValidacoes());
                recyclerView.setAdapter(adapterCondicoesBrindeex);
            }
        }

        return view;
    }

}
