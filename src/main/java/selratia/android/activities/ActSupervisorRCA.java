/*
 * Lets a supervisor pick one sales representative from a list and start a sync for that person.
 * onCreate loads the full list once from the Supervisor business layer and binds it to the
 * adapter, which calls back onItemClick. The search box filters by name or code, ignoring case and
 * accents, and collapsing it restores the full list. The floating button is visible only while the
 * last clicked item is checked, and it launches AsyncSincSupervisorRCA on the thread pool with
 * mRepresentante.
 */
package selratia.android.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import selratia.android.BLL.Supervisor;
import selratia.android.Entity.SincSupervisorRCA;
import selratia.android.R;
import selratia.android.adapters.AdapterSupervisorRCA;
import selratia.android.asynctask.AsyncSincSupervisorRCA;
import selratia.android.utilities.MasterActivity;

public class ActSupervisorRCA extends MasterActivity implements AdapterSupervisorRCA.OnItemClickListener,
        SearchView.OnQueryTextListener {

    /**
     * Full, unfiltered list; the adapter may show a subset, but filtering and search-collapse
     * always start from this list.
     */
    public List<SincSupervisorRCA> list;
    public AdapterSupervisorRCA adapter;
    public FloatingActionButton fabOK;
    /**
     * Last item the adapter reported as clicked; the sync task receives this value.
     */
    public SincSupervisorRCA mRepresentante;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_supervisor_rca);

        Supervisor oSupervisorBLL = new Supervisor();
        this.list = oSupervisorBLL.listarRCA();
        // The business object is released once the list is read, since nothing else in this screen
        // uses it.
        oSupervisorBLL.Dispose();

        Toolbar the_toolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(the_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        fabOK = findViewById(R.id.fabOK);
        fabOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncSincSupervisorRCA(ActSupervisorRCA.this, ActSupervisorRCA.this, mRepresentante)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterSupervisorRCA(this, list, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pesquisa_supervisor_rca, menu);

        MenuItem searchItem = menu.findItem(R.id.search_pesq);
        searchItem.setVisible(true);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint("Pesquisar");
        // Without the maximum width the expanded search box would not fill the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search puts the full list back in the adapter.
                adapter.setFilter(list);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        return true;
    }

    @Override
    public void onItemClick(SincSupervisorRCA rep) {
        if (mRepresentante == null)
            mRepresentante = new SincSupervisorRCA();

        mRepresentante = rep;

        // The button follows the state of the clicked item, so unchecking it hides the button
        // again.
        if (rep.isChecked())
            fabOK.show();
        else
            fabOK.hide();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // already happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        List<SincSupervisorRCA> filteredModelList = filter(this.list, query);
        adapter.setFilter(filteredModelList);
        return true;
    }

    public final List<SincSupervisorRCA> filter(List<SincSupervisorRCA> models, String query) {
        // An empty query returns the full list unchanged and leaves the current selection and
        // button as they are.
        if (query.equals(""))
            return models;

        // Any non-empty query clears every check and hides the button, so no selection carries
        // over into the filtered list.
        adapter.UncheckAll();
        fabOK.hide();
        query = query.toLowerCase();
        final List<SincSupervisorRCA> filteredModelList = new ArrayList<>();
        for (SincSupervisorRCA model : models) {
            final String text = model.getNome().toLowerCase();
            final String text2 = model.getCodusur().toLowerCase();
            // A model matches when its name contains the query, or else when its code does.
            // Example: query "jose" matches the name "JOSÉ SILVA", because both sides end up
            // lowercase and without accents.
            if (removeAllAccents(text).contains(removeAllAccents(query)))
                filteredModelList.add(model);
            else if (removeAllAccents(text2).contains(removeAllAccents(query)))
                filteredModelList.add(model);
        }
        return filteredModelList;
    }

    /**
     * NFD splits each accented letter into its base letter plus combining marks, and the regex
     * then removes the marks, so "ç" becomes "c" and "ã" becomes "a".
     */
    public final String removeAllAccents(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

}
