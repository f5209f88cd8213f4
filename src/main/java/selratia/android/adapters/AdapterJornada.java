/*
 * Shows time-clock records (RegistroPonto) in a ListView, one row each with the user's name, the
 * record's description and date/time, and a MapView that starts hidden. Tapping a row's map icon
 * first hides the map of every row currently attached to the list. It then starts async loading of
 * that row's map, and onMapReady makes the map visible and places a marker from the record stored
 * as the MapView's tag. setListView has to be called before any map icon is tapped, because the
 * click handler walks listView's children. mRecycleListener, when installed on the list, releases
 * map content as rows scroll away.
 */
package selratia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashSet;

import selratia.android.Jornada.RegistroPonto;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.dialogs.DialogJornada;

public class AdapterJornada extends BaseAdapter
{
    /**
     * Collects each MapView opened through the map icon; being a set, reopening a recycled row's
     * MapView adds it only once.
     */
    public final HashSet<MapView> mMaps = new HashSet<>();
    public FragmentActivity context;
    public ArrayList<RegistroPonto> registrosPonto;
    public LayoutInflater mInflaterCatalogListItems;
    public ListView listView;
    public DialogJornada.Parametros parametros;

    public AdapterJornada(FragmentActivity context, DialogJornada.Parametros parametros, ArrayList<RegistroPonto> items)
    {
        this.parametros = parametros;
        this.context = context;
        this.registrosPonto = items;
        // Obtained once from the activity and reused for every row that has to be inflated.
        this.mInflaterCatalogListItems = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListView(ListView listView)
    {
        this.listView = listView;
    }

    /**
     * Static, so it holds no reference to an adapter; it reaches the map only through the
     * ViewHolder stored as the row's tag in getView, and skips rows whose map was never loaded.
     */
    public static final AbsListView.RecyclerListener mRecycleListener = new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null && holder.map != null) {
                // Clear the map and free up resources by changing the map type to
                // none. Also reset the map when it gets reattached to layout, so the previous map would
                // not be displayed.

                holder.map.clear();
                holder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    };


    @Override
    public int getCount() {
        return registrosPonto.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return registrosPonto.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        ViewHolder holderItemState = null;
        if(rowView == null)
        {
            // Inflated with a null parent, so layout_* attributes on the layout's root are not
            // applied.
            rowView = mInflaterCatalogListItems.inflate(R.layout.adapter_jornada, null);
            holderItemState = new ViewHolder(rowView);
            rowView.setTag(holderItemState);
        }
        else
            holderItemState = (ViewHolder)rowView.getTag();

        // Every bind hides the map, so a recycled row that had its map open comes back closed and
        // needs another tap on the icon.
        holderItemState.mapView.setVisibility(View.GONE);
        RegistroPonto pedido = (RegistroPonto)getItem(position);

        holderItemState.descricao.setText(parametros.usuarioJornada.Nome);
        holderItemState.hora.setText(pedido.Descricao + ": " + pedido.DataHora);
        // onMapReady runs later and has no position, so the record to show travels on the
        // MapView's tag; rebinding replaces it with the newest record.
        holderItemState.mapView.setTag(pedido);

        // map is non-null only after an earlier onMapReady for this holder; the loaded map is
        // moved to the new record at once, even though it stays hidden until the icon is tapped.
        if (holderItemState.map != null)
        {
            setMapLocation(holderItemState.map, pedido);
        }

        return rowView;
    }

    public static void setMapLocation(GoogleMap map, RegistroPonto pedido) {
        // Add a marker for this item and set the camera

        LatLng latLng = new LatLng(pedido.Latitude, pedido.Longitude);
        // Zoom 13 centred on the record's coordinates; earlier markers stay unless clear() was
        // called first, as the recycler listener and the close branch do.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
        map.addMarker(new MarkerOptions().position(latLng));

        // Set the map type back to normal.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

    }

    /**
     * View holder
     */
    public class ViewHolder implements OnMapReadyCallback
    {
        public MapView mapView;
        public TextView hora;
        public TextView descricao;
        /**
         * Null until onMapReady delivers it, then kept so later binds and the close branch can
         * reuse it.
         */
        public GoogleMap map;

        public ViewHolder(View view)
        {
            mapView = view.findViewById(R.id.mapView);
            hora = view.findViewById(R.id.lblhora);
            descricao = view.findViewById(R.id.lbldesc);

            view.findViewById(R.id.imgMapa).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Opening: only one map is meant to be open at a time, but only among rows
                    // attached to the list right now.
                    if(mapView.getVisibility() == View.GONE)
                    {
                        for(int i = 0; i < listView.getChildCount(); i++)
                        {
                            View elm = listView.getChildAt(i);
                            elm.findViewById(R.id.mapView).setVisibility(View.GONE);
                        }

                        // Visibility is not switched on here; onMapReady does it once the map has
                        // loaded.
                        ViewHolder.this.initializeMapView();
                        mMaps.add(mapView);
                    }
                    else
                    {
                        // Closing: markers are cleared and the type set to NONE before hiding;
                        // setMapLocation restores NORMAL on the next open.
                        if (ViewHolder.this.map != null)
                        {
                            ViewHolder.this.map.clear();
                            ViewHolder.this.map.setMapType(GoogleMap.MAP_TYPE_NONE);
                            ViewHolder.this.map.getUiSettings().setMapToolbarEnabled(false);
                        }
                        mapView.setVisibility(View.GONE);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {
                    // Passes the row view and activity to Util.compartilhar; returning true
                    // consumes the long press so no normal click follows.
                    Util.compartilhar(view, context, true);
                    return true;
                }
            });
        }

        public void initializeMapView() {
            if (mapView != null)
            {
                // Null saved state; this runs again on the same MapView each time the map is
                // reopened.
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            mapView.setVisibility(View.VISIBLE);
            // Initializes the Maps SDK before CameraUpdateFactory is used in setMapLocation.
            MapsInitializer.initialize(context);
            map = googleMap;
            map.getUiSettings().setMapToolbarEnabled(false);

            // Reads the record most recently bound to this row, so a row rebound while its map was
            // loading shows the newer record.
            RegistroPonto pedido = (RegistroPonto) mapView.getTag();
            if (pedido != null)
            {
                setMapLocation(map, pedido);
            }
        }
    }
}
