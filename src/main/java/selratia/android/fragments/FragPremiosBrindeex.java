/*
 * Shows the prizes of a PoliticaBrindeex as a vertical list. newInstance stores the policy in the
 * argument bundle under "politica", onCreate reads it back into the field, and onCreateView passes
 * its getListPremio() to an AdapterProdutosBrindeex.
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
import selratia.android.adapters.AdapterProdutosBrindeex;

public class FragPremiosBrindeex extends Fragment {

    public PoliticaBrindeex politicaBrindeex;

    public static FragPremiosBrindeex newInstance(PoliticaBrindeex politicaBrindeex) {
        Bundle bundle = new Bundle();
        // The policy travels in the arguments bundle, so it must be Serializable, and it comes
        // back with the fragment when the system recreates it.
        bundle.putSerializable("politica", politicaBrindeex);

        FragPremiosBrindeex fragPremiosBrindeex = new FragPremiosBrindeex();
        fragPremiosBrindeex.setArguments(bundle);

        return fragPremiosBrindeex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both checks leave politicaBrindeex null when the fragment was built without arguments,
        // for example through the default constructor.
        if(getArguments() != null) {
            if(getArguments().getSerializable("politica") != null) {
                this.politicaBrindeex = (PoliticaBrindeex) getArguments().getSerializable("politica");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recyclerview_brindeex, container, false);

        RecyclerView rvProdutosBrindeex = (RecyclerView) rootView.findViewById(R.id.rv_produtos_brindeex);
        rvProdutosBrindeex.setLayoutManager(new LinearLayoutManager(getActivity()));

        // With no policy or no prize list, no adapter is set and the list stays empty.
        if(politicaBrindeex != null) {
            if(politicaBrindeex.getListPremio() != null) {
                rvProdutosBrindeex.setAdapter(new AdapterProdutosBrindeex(getActivity(), politicaBrindeex.getListPremio()));
            }
        }

        return rootView;
    }

}
