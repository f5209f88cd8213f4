/*
 * Shows a map tab where the user picks and records the client's geolocation. The view setup reads
 * the shared client from App and the operation type from the hosting ActClientesCarteiraCadastro,
 * then starts the MapView asynchronously. onMapReady places markers from the client's stored
 * coordinates or, failing that, from the most accurate last-known device fix. Camera moves drag
 * the pick marker to the map centre; salvar copies that position into a new GeoLocation, shows it
 * with the green marker and writes the client back to App. The fragment's lifecycle methods
 * forward to the MapView.
 */
package selratia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;
import java.util.List;

import selratia.android.App;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.GeoLocation;
import selratia.android.Entity.PermissaoFormulario;
import selratia.android.R;
import selratia.android.activities.ActClientesCarteiraCadastro;
import selratia.android.interfaces.ITabConfig;

public class FragLocalizacaoCliente extends Fragment implements ITabConfig, OnMapReadyCallback {

    public MapView mapView;
    public GoogleMap map;
    public Button btSalvar;
    public LinearLayout llBtSalvar;
    /**
     * marker is the pick marker that follows the camera; markerCliente is the green marker for the
     * registered position. Each is created on first use and repositioned afterwards.
     */
    public Marker marker, markerCliente;
    public Cliente cliente;
    /**
     * The value 0 selects the isReadOnlyIns check, and any other value selects isReadOnlyEdit.
     */
    public int tipoOperacao;
    public PermissaoFormulario permissaoFormularioLoc;
    public LocationManager mLocationManager;

    public FragLocalizacaoCliente() {
    }


    /**
     * Takes effect only if set before onViewCreated runs. While it is null the save button is
     * never hidden.
     */
    public void setPermissaoFormularioLoc(PermissaoFormulario permissaoFormularioLoc) {
        this.permissaoFormularioLoc = permissaoFormularioLoc;
    }

    /**
     * The MapView is created with no saved state. A failure there is only printed, and getMapAsync
     * is still requested.
     */
    public void initializeMapView() {
        if (mapView != null) {
            try {
                mapView.onCreate(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mapView.getMapAsync(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_localizacao_cliente, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.mapView);



        btSalvar = (Button) view.findViewById(R.id.btSalvar);

        llBtSalvar = (LinearLayout) view.findViewById(R.id.llBtSalvar);

        cliente = App.getCliente();

        // This cast fails unless the host activity is ActClientesCarteiraCadastro.
        tipoOperacao = ((ActClientesCarteiraCadastro) getActivity()).getTipoOeracao();

        // Hides saving when the read-only flag for the current operation type is set.
        if ((tipoOperacao == 0 && permissaoFormularioLoc != null && permissaoFormularioLoc.isReadOnlyIns()) || (tipoOperacao != 0 && permissaoFormularioLoc != null && permissaoFormularioLoc.isReadOnlyEdit())) {
            btSalvar.setVisibility(View.GONE);
        }

        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getUsuario().CheckIfAccessIsGranted(200, 36);
                salvar();
            }
        });

        // Runs last so that cliente and the widgets are assigned before onMapReady reads them.
        initializeMapView();


        setHasOptionsMenu(true);
    }

    /**
     * Requires marker to be non-null. It is set in onMapReady or on the first camera move. Any
     * previous GeoLocation is replaced rather than updated. time and data come from the same
     * Calendar instant.
     */
    public void salvar() {
        LatLng posicao = marker.getPosition();
        Calendar data = Calendar.getInstance();
        cliente.setGeolocalizacao(new GeoLocation());
        cliente.getGeolocalizacao().setTime(data.getTimeInMillis());
        cliente.getGeolocalizacao().setData(data.getTime());
        cliente.getGeolocalizacao().setLatitude(posicao.latitude);
        cliente.getGeolocalizacao().setLongitude(posicao.longitude);

        // The save bar stays hidden until the camera moves again.
        llBtSalvar.setVisibility(View.GONE);

        LatLng posicaoCliente = new LatLng(cliente.getGeolocalizacao().getLatitude(), cliente.getGeolocalizacao().getLongitude());

        if (markerCliente == null)
            markerCliente = map.addMarker(new MarkerOptions().position(posicaoCliente).draggable(true).title("Posição registrada").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cliente_verde)));
        else
            markerCliente.setPosition(posicaoCliente);

        markerCliente.showInfoWindow();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(posicaoCliente, 15.0F));
        mapView.onResume();
        App.setCliente(cliente);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(getContext());
        map = googleMap;

        // Requires the location permission to have been granted already, otherwise the maps
        // library throws a SecurityException.
        map.setMyLocationEnabled(true);
        // Every camera move snaps the pick marker to the camera target. A marker created here has
        // the default icon. Once the marker exists, each move reveals the save bar.
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                LatLng posicao = map.getCameraPosition().target;

                if (marker == null) {
                    marker = map.addMarker(new MarkerOptions().position(posicao).draggable(true));
                } else {
                    marker.setPosition(posicao);

                    llBtSalvar.setVisibility(View.VISIBLE);
                }
            }
        });

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        Location location;

        // A stored position counts as set if either coordinate is non-zero. The non-short-circuit
        // | evaluates both sides, so latitude 0 with longitude -46.6 still qualifies.
        if (cliente.getGeolocalizacao() != null && (cliente.getGeolocalizacao().getLatitude() != 0 | cliente.getGeolocalizacao().getLongitude() != 0)) {
            LatLng posicao = new LatLng(cliente.getGeolocalizacao().getLatitude(), cliente.getGeolocalizacao().getLongitude());

            if (marker == null) {
                marker = map.addMarker(new MarkerOptions().position(posicao).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cliente_vermelho)));
            } else {
                marker.setPosition(posicao);

                // The save bar is revealed only when the pick marker already existed.
                llBtSalvar.setVisibility(View.VISIBLE);
            }

            if (markerCliente == null)
                markerCliente = map.addMarker(new MarkerOptions().position(posicao).draggable(true).title("Posição registrada").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cliente_verde)));
            else
                markerCliente.setPosition(posicao);

            markerCliente.showInfoWindow();
            // The camera is centred at zoom 15 on the stored position, which starts with both
            // markers overlapping.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, 15.0f));
            mapView.onResume();
        } else {
            // This is the fallback when no position is stored. If no provider has a fix, no marker
            // appears until the camera first moves.
            location = getLastKnownLocation();
            if (location != null) {
                LatLng posicao = new LatLng(location.getLatitude(), location.getLongitude());

                if (marker == null) {
                    marker = map.addMarker(new MarkerOptions().position(posicao).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cliente_vermelho)));
                } else {
                    marker.setPosition(posicao);
                }

                llBtSalvar.setVisibility(View.VISIBLE);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, 15.0f));
            }
        }

    }


    /**
     * Checks every enabled provider and keeps the fix with the smallest accuracy radius. For
     * example, gps at 12 m beats network at 30 m. Providers without a fix are skipped, and the
     * result is null if none has one. The manager is also cached in mLocationManager.
     */
    public final Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }

        return bestLocation;
    }

    @Override
    public void onResume() {
        // Hides the soft keyboard using the fragment view's window token, so getView() must be
        // non-null here.
        mapView.onResume();

        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);

        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the view because it is created in onViewCreated, not in
        // onCreate.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        //Adiciona os botoes a serem validados
        View[] obrigatorios = {btSalvar};
        View[] naoObrigatorios = new View[0];
        ((ActClientesCarteiraCadastro) getActivity()).getClienteManipulacaoUtilities().adicionarValidarElemento(obrigatorios, naoObrigatorios, "CLIENTE");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with an OK result saves through the same path as the button, without the
        // access check.
        if ((1 == requestCode) && resultCode == Activity.RESULT_OK) {
            salvar();
        }
    }

    @Override
    public String getTabName() {
        return "Localização";
    }
}
