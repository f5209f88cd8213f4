/*
 * Shows the salesperson's clients on a Google map as colour-coded pins, in one of two modes chosen
 * from the launching intent. The first is a filtered client map, which can also draw today's visit
 * route as coloured segments. The second is a single-client "cerca eletrônica" view, which draws
 * radius circles around the client and the user and a line between them. Client data is loaded on
 * worker threads and applied on the UI thread; if the map is not ready yet, that UI step is parked
 * in pendingDados and replayed from onMapReady. A marker's title holds the client code and the
 * user's own marker has no title, and most marker behaviour branches on that. LocationManager
 * fixes move the user's marker, and a Handler-driven Task warns the user when no fix has arrived
 * after about sixteen seconds.
 */
package selratia.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import norvavan.android.Data.Utilities.ArrayAdapterMaxima;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.GeoLocation.Utilities;
import norvavan.android.Util.ArrayList;
import norvavan.android.Util.Log;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cliente.Search;
import selratia.android.Entity.Endereco;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.RoteiroVisita;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.utilities.MasterFragmentActivity;

/**
 * Acts as its own location listener, registered in defineProviderLocation, and as the map's
 * marker, map-click and info-window listener, registered in LoadMap.
 */
public class ActClientesMapa extends MasterFragmentActivity implements LocationListener, OnMarkerClickListener, OnMapClickListener, OnInfoWindowClickListener, OnMapReadyCallback{
	
	/**
	 * Written by the loader threads in ShowDadosClientes or ShowDadosCercaEletronica; in geofence
	 * mode it holds only the client looked up by code.
	 */
	public List<Cliente> 			oListClientes;
	/**
	 * Today's visit route, loaded only when the intent carries ROTEIRO_ATUAL; while it is null,
	 * ClienteRoteiroVisitado answers false for every client.
	 */
	public List<RoteiroVisita> 		oListRoteiroVisitas;
	/**
	 * Built on a worker thread and read on the UI thread after runOnUiThread, so it is complete
	 * before any marker is added to the map.
	 */
	public List<MarkerOptions>	 	oMarkersOptions;
	public List<PolylineOptions> 	oPolylinesOptions;
	/**
	 * Rows for the "clients on map" dialog; entries are added only after their markers exist on
	 * the map.
	 */
	public List<ItemsMap>			oItemsMap;
	/**
	 * Set by the info-window adapter each time a client balloon is rendered, so AbrirCliente opens
	 * whichever client's balloon was drawn last.
	 */
	public Cliente					oClienteAtual;
	public LocationManager  		oLocationManager;
	public GoogleMap 				oMap; 
	public ImageButton 				btnMyLocation;
	public LinearLayout				linearWatingLocation;
	public TextView 				txtWatingLocation;
	/**
	 * Stays null until the first location fix; the my-location button, the geofence drawing and
	 * the not-found dialog all test it.
	 */
	public Marker					markerMyLocation;
	public Circle 					circleUser;
	public Polyline 				polyLineUsuario;
	/**
	 * In geofence mode this holds the position of the last client in the loaded list; the camera
	 * bearing and the user line point at it.
	 */
	public LatLng 					pPosicaoCliente;
	/**
	 * A UI-thread runnable that arrived before the map was ready; onMapReady runs it once and
	 * clears it.
	 */
	private Runnable				pendingDados;
	
	public Dialog					dialogItemsMap;
	
	/**
	 * The handler and task drive the one-second location-timeout ticks; Task sets both to null
	 * when it finishes.
	 */
	public Handler 					serviceHandler;
	public Task 					myTask;
	
	public Boolean 					vAllHaveCoord 		= false; 
	public Boolean					vRoteiroAtual 		= false;
	/**
	 * The "NULL" default keeps the equals check in onCreate from running on null when no OPERATION
	 * extra is supplied.
	 */
	public String 					vModoOperacao 		= "NULL";
	public boolean 					isCercaEletronica 	= false;
	/**
	 * The marker whose close-up info window is open; back and map clicks use it to undo the tilted
	 * view.
	 */
	public Marker 					oLastMarkerOpened	= null;
	
	
	/**
	 * Keys of the persisted map preferences, read in LoadMap and written by the showConfigMapa
	 * dialog.
	 */
	public String 					KEY_CHK_SATELITE		= "CHK_SATELITE";
	public String 					KEY_CHK_TERRENO			= "CHK_TERRENO";
	public String 					KEY_CHK_TRANSITO		= "CHK_TRANSITO";
	public String 					KEY_CHK_CONTROLES_ZOOM 	= "CHK_CONTROLES_ZOOM";	
	/**
	 * Reverse-geocoded address lines for the user's balloon; an empty vTitle means no lookup has
	 * succeeded yet.
	 */
	public String 					vTitle					= "";		
	public String 					vSubTitle				= "";
	/**
	 * Set on every onResume and read by onMapReady to decide whether to offer the Maps
	 * installation.
	 */
	public boolean					PLAY_SERVICE_IS_AVALIABLE= false;
	/**
	 * Zoom level saved before a tilted close-up, restored when the close-up is dismissed.
	 */
	public float 					vPreviousZoom			= 15.f;
	
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.clientes_mapa);
		this.linearWatingLocation	= (LinearLayout) this.findViewById(R.id.linearWatingLocation);
				
		this.btnMyLocation  		= (ImageButton) this.findViewById(R.id.btnMyLocation);
		SupportMapFragment mapFrag 	= (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives later in onMapReady, possibly after the data threads below have
		// finished.
		mapFrag.getMapAsync(this);
		this.btnMyLocation.setOnLongClickListener(new View.OnLongClickListener() {
			@Override public boolean onLongClick(View v) {
				final Toast msg = Toast.makeText(ActClientesMapa.this, "Exibir minha localização", Toast.LENGTH_SHORT);
	           	msg.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
	           	msg.show();
				// Returning false leaves the long press unconsumed, so the click handler can still
				// run on release.
				return false;
			}
		});
		this.btnMyLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				if(markerMyLocation!=null){
					// In geofence mode the button re-aims at the client, using the bearing view,
					// rather than simply centring on the user.
					if(isCercaEletronica)
						animateCercaEletronica();
					else
						animateCamera(markerMyLocation.getPosition(), 15.0f, 1000,false);					
				}
				else				
					Toast.makeText(ActClientesMapa.this, "A localização atual ainda não foi estabelecida.", Toast.LENGTH_SHORT).show();
				
			}
		});		
		this.txtWatingLocation 		= (TextView) this.findViewById(R.id.txtWatingLocation);
		this.oLocationManager       = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		Calendar oCalendario = Calendar.getInstance();
		final int vAno       = oCalendario.get(Calendar.YEAR);
		// Calendar months are zero-based, hence vMes+1 below; March gives MONTH 2, which becomes
		// LocalDate month 3.
		final int vMes       = oCalendario.get(Calendar.MONTH);
		final int vDia       = oCalendario.get(Calendar.DAY_OF_MONTH);

		Bundle bundle = this.getIntent().getExtras();
		
		// Without extras the activity shows the plain client map, with no route and no geofence.
		if(bundle == null){
			this.ShowDadosClientes();
		}
		else{
						
			// Verifica se exibe somente os dados dos clientes com roteiro.
			if(bundle.containsKey("ROTEIRO_ATUAL")){
				
				this.vRoteiroAtual = bundle.getBoolean("ROTEIRO_ATUAL");
				
				// Verifica se possui roteiro para exibir somente para passar no Where da lista de clientes.
				RoteiroVisitas oRoteiroVisitas = new RoteiroVisitas();
				// The route is looked up by today's date, rendered by LocalDate as an ISO string
				// such as 2024-03-05.
				this.oListRoteiroVisitas = oRoteiroVisitas.ListarRoteiroVisitas(new LocalDate(vAno,  vMes+1, vDia).toString());
				oRoteiroVisitas.Dispose();
				
				Clientes oClientes = new Clientes();
				// Computed over the whole route before any client is drawn; ShowDadosClientes may
				// still clear it if one loaded client lacks coordinates.
				this.vAllHaveCoord			= oClientes.TodosRoteiroPossuemCoordenadas();
				oClientes.Dispose();
			}			
			
			// Chama modo de exibição Cerca Eletrônica
			if(bundle.containsKey("OPERATION"))
				this.vModoOperacao = bundle.getString("OPERATION");

			// Any OPERATION value other than SHOW_MAP_GPS_EDGE falls back to the client map.
			if(this.vModoOperacao.equals("SHOW_MAP_GPS_EDGE"))
			{
				this.ShowDadosCercaEletronica();
				// Set while onCreate is still running, before the posted map or loader callbacks
				// can read it on the UI thread.
				this.isCercaEletronica = true;
			}
			else
				this.ShowDadosClientes();
			
		}		
		
		// The first tick runs after one second; each tick reposts itself until count reaches 15,
		// so the warning comes on the sixteenth tick, about sixteen seconds after creation.
		this.myTask = new Task();
		this.serviceHandler = new Handler();
		this.serviceHandler.postDelayed(myTask, 1000);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.clientes_mapa_configurar, menu);
		
		// The client-list item is hidden in geofence mode, since that mode never fills oItemsMap.
		if(this.isCercaEletronica)
			menu.findItem(R.id.menuVisualizarClientesMapa).setVisible(false);
					
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuConfigurarMapa:
			this.showConfigMapa();
			return true;
		case R.id.menuVisualizarClientesMapa:
			if(this.oItemsMap==null || this.oItemsMap.size()==0)
				Toast.makeText(ActClientesMapa.this, "Sem clientes no mapa", Toast.LENGTH_SHORT).show();
			else{
				// The list dialog is built once and then only re-shown; it keeps showing the same
				// oItemsMap list.
				if(this.dialogItemsMap == null)
					this.LoadListItemsMap();
				else
					this.dialogItemsMap.show();
			}
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override public void onResume() {
		// Refreshes PLAY_SERVICE_IS_AVALIABLE, which onMapReady reads when the map fails to load.
		this.checkGooglePlayServicesAvailability();
	    super.onResume();
	}	

	@Override public void onDestroy() {
		// Stops the updates registered by defineProviderLocation so fixes no longer reach this
		// activity after destruction.
		if(this.oLocationManager != null)
			this.oLocationManager.removeUpdates(this);
		super.onDestroy();
	}
	
    @Override
	public void onSaveInstanceState(Bundle outState) {
		App.saveInstanceData(outState);
		super.onSaveInstanceState(outState);
	}
    
    // O título do marcador guarda o código do cliente; o marcador do usuário não tem título.
    @Override
    public void onInfoWindowClick(Marker marker) {
    	if (!Primitives.IsNullOrEmpty(marker.getTitle()))
    		this.AbrirCliente();
    }    

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Title-less means the user's own marker: its address is reverse-geocoded and its balloon
		// opened in GeocoderTaskLatLng.onPostExecute.
		if(Primitives.IsNullOrEmpty(marker.getTitle())){
			// Zero is View.VISIBLE, so the progress strip is shown.
			int colorBg = 0;
	    	// Gestures stay disabled until onPostExecute turns them back on, so the camera cannot
	    	// be moved during the lookup.
	    	this.oMap.getUiSettings().setAllGesturesEnabled(false);
	    	this.progressBar(colorBg, ((this.vTitle.equals(""))? "Descobrindo seu endereço..." : "Atualizando seu endereço..."));
			new GeocoderTaskLatLng().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{marker.getPosition()});
		}
		else {
			// Saves the zoom so onMapClick or onBackPressed can return to it after the tilted
			// close-up.
			this.vPreviousZoom = this.oMap.getCameraPosition().zoom;
			animateCamera(marker.getPosition(), 16.f, 1100,true);
			this.oLastMarkerOpened = marker;
			this.oLastMarkerOpened.showInfoWindow();
		}
			// Returning true suppresses the map's default marker handling, so only the camera move
			// and balloon above happen.
			return true;
	}
	
	@Override
	public void onMapClick(LatLng arg0) {
		// A non-zero tilt marks a close-up or geofence view; flat views ignore map taps.
		if (this.oMap.getCameraPosition().tilt!=0){
			if(this.isCercaEletronica)
				this.animateCercaEletronica();
			else
				this.animateCamera(this.oMap.getCameraPosition().target, this.vPreviousZoom, 1100, false);
			
			this.oLastMarkerOpened = null;
		}
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open client close-up and restores the zoom; a second back finishes
		// the activity.
		if (this.oLastMarkerOpened!=null && this.oLastMarkerOpened.isInfoWindowShown()){
			animateCamera(this.oMap.getCameraPosition().target, this.vPreviousZoom, 1100, false);
			this.oLastMarkerOpened.hideInfoWindow();
			this.oLastMarkerOpened = null;					
		}
		else
			this.finish();
	}
	
	/**
	 * Returns false only when no map is available. Otherwise it wires the listeners, applies the
	 * stored preferences and seeds the user position.
	 */
	public final boolean LoadMap() {
		if(this.oMap == null)
			return false;

		// The built-in blue dot is turned off because the code draws its own user marker; the
		// button stays hidden until the first fix shows it.
		this.oMap.setMyLocationEnabled(false);
		this.btnMyLocation.setVisibility(View.GONE);
		this.oMap.setOnInfoWindowClickListener(this);
		this.oMap.setOnMarkerClickListener(this);
		this.oMap.setOnMapClickListener(this);
		
		// getInfoWindow returns null, so the map keeps its default balloon frame and only the
		// inner contents come from getInfoContents.
		this.oMap.setInfoWindowAdapter(new InfoWindowAdapter() {

			@Override
			public View getInfoContents(Marker marker) {
				View vCutomInfoWindow;
				vCutomInfoWindow = null;

				if(Primitives.IsNullOrEmpty(marker.getTitle())){
					vCutomInfoWindow = getLayoutInflater().inflate(R.layout.map_balloon_usuario, null);
					TextView txtExibirTitle 	  = (TextView) vCutomInfoWindow.findViewById(R.id.txtExibirTitulo);
					TextView txtExibirSubitle 	  = (TextView) vCutomInfoWindow.findViewById(R.id.txtExibirSubTitulo);
					
					txtExibirTitle.setText(vTitle);
					txtExibirSubitle.setText(vSubTitle);
				}
				else{
					vCutomInfoWindow = getLayoutInflater().inflate(R.layout.map_balloon_cliente, null);

					TextView txtNomeCliente 	  = (TextView) vCutomInfoWindow.findViewById(R.id.txtExibirTitulo);
					TextView txtEndereco		  = (TextView) vCutomInfoWindow.findViewById(R.id.txtExibirSubTitulo);
					TextView txtPositivado        = (TextView) vCutomInfoWindow.findViewById(R.id.txtClientePositivado);
					TextView txtBloqueado         = (TextView) vCutomInfoWindow.findViewById(R.id.txtClienteBloqueado);
					TextView txtRoteiroVisitado   = (TextView) vCutomInfoWindow.findViewById(R.id.txtRoteiroVisitado);
					TextView txtRoteiroNaoVisitado= (TextView) vCutomInfoWindow.findViewById(R.id.txtRoteiroNaoVisitado);
					ImageView imgAndroid          = (ImageView)vCutomInfoWindow.findViewById(R.id.imageLegenda);
					

					// The title is the client code written by ShowDadosClientes or
					// ShowDadosCercaEletronica.
					int codigoCliente = Integer.parseInt(marker.getTitle());
					
					Clientes oClientes = new Clientes();
					try {
						// The client is loaded synchronously on the UI thread each time a balloon
						// is rendered.
						oClienteAtual = oClientes.CarregarCliente(codigoCliente, false, false, false);
						txtNomeCliente.setText(oClienteAtual.getNome());
						
						if(oClienteAtual.getEndereco()!=null){
							Endereco oEndereco = oClienteAtual.getEndereco();
							
							// Example: street "Rua A", number "10", district "Centro", city
							// "Cidade", state "UF", CEP "00000-000", no phone gives "Rua A, 10.
							// Centro. Cidade/UF. CEP: 00000-000" then a line "Tel:  - ". With an
							// empty number the first part becomes "Rua A, Centro.".
							String endereco = String.format("%s%s %s. %s/%s. CEP: %s\r\nTel: %s", 
	
									oEndereco.getLogradouro().trim(), 
									(Primitives.IsNullOrEmpty(oEndereco.getNumero()))? ",": String.format(", %s.",oEndereco.getNumero().trim()), 
									oEndereco.getBairro().trim(), 
									oEndereco.getCidade().trim(), 
									oEndereco.getUf().trim(),
									oEndereco.getCep().trim(),
									(Primitives.IsNullOrEmpty(oClienteAtual.getTelefoneComercial()))? " - " : oClienteAtual.getTelefoneComercial().trim());
							
							txtEndereco.setText(endereco);
						}
													
						if (!oClienteAtual.isPositivado()) {
							txtPositivado.setVisibility(View.GONE);
						}
	
						if (!oClienteAtual.isBloqueado()) {
							txtBloqueado.setVisibility(View.GONE);
						} 

						// Same colour priority as the pins: blocked is red, then not positivado is
						// yellow, otherwise green.
						if(oClienteAtual.isBloqueado())	 
							imgAndroid.setImageResource(R.drawable.icon_red);
						else if(!oClienteAtual.isPositivado())
							imgAndroid.setImageResource(R.drawable.icon_yellow);
						else 
							imgAndroid.setImageResource(R.drawable.icon_green);						
						
						
						// Outside route mode both route labels keep the visibility they have in
						// the inflated layout.
						if(vRoteiroAtual){
							if(ClienteRoteiroVisitado(oClienteAtual.getCodigo())){
								txtRoteiroVisitado.setVisibility(View.VISIBLE);
								txtRoteiroNaoVisitado.setVisibility(View.GONE);
							}
							else{
								txtRoteiroVisitado.setVisibility(View.GONE);
								txtRoteiroNaoVisitado.setVisibility(View.VISIBLE);
							}
						}
					} catch (BLLGeneralException ex) {
						AlertDialog.Builder oAlert = new AlertDialog.Builder(ActClientesMapa.this);
						oAlert.setIconAttribute(android.R.attr.alertDialogIcon);
						oAlert.setTitle("Erro");
						oAlert.setMessage(ex.getMessage());
						oAlert.setNeutralButton("OK", null);
						oAlert.create().show();
			            // Clearing the title means later clicks and balloon requests treat this
			            // marker as title-less, so the failing client is not loaded again.
			            App.setCliente(null);
			            marker.setTitle(null);
			            animateCamera(oMap.getCameraPosition().target, oMap.getCameraPosition().zoom, 1100,false);
			            // Returning null lets the map fall back to its default balloon contents.
			            return null;
					} catch (Exception ex) {
						AlertDialog.Builder oAlert = new AlertDialog.Builder(ActClientesMapa.this);
						oAlert.setIconAttribute(android.R.attr.alertDialogIcon);
						oAlert.setTitle("Erro");
						oAlert.setMessage(ex.getMessage());
						oAlert.setNeutralButton("OK", null);
						oAlert.create().show();
				        marker.setTitle(null);
						animateCamera(oMap.getCameraPosition().target, oMap.getCameraPosition().zoom, 1100,false);
			            return null;
					} finally {
						oClientes.Dispose();
					}
				}
				return vCutomInfoWindow;
			}
	
			@Override public View getInfoWindow(Marker marker) {
				return null;
			}
		});

		// Stored preferences are applied on every map load; traffic is off and zoom controls are
		// on by default.
		this.oMap.setTrafficEnabled(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_TRANSITO, false));
		this.oMap.getUiSettings().setZoomControlsEnabled(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_CONTROLES_ZOOM, true));

		// If both satellite and terrain were stored as true, satellite wins; the config dialog
		// keeps the two exclusive.
		if (Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_SATELITE, false))
			this.oMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		else if (Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_TERRENO, false))
			this.oMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		else
			this.oMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		// This both returns the last known fix and registers for updates, so onLocationChanged,
		// which dereferences oMap, starts only after the map exists.
		Location location = this.defineProviderLocation(); 
		if(location != null)
			this.onLocationChanged(location);
		
		return true;
	}
	
	public final void ShowDadosClientes() {
		// Fresh lists are created on each call; the worker thread fills them and the UI runnable
		// reads them.
		this.oMarkersOptions 	= new ArrayList<MarkerOptions>();
		this.oPolylinesOptions 	= new ArrayList<PolylineOptions>();
		this.oItemsMap			= new ArrayList<ActClientesMapa.ItemsMap>();
		
		new Thread(new Runnable() {
			@Override public void run() {
				
				// Starts from the app-wide client filter and overrides route-only, blocked-client
				// listing, address loading and coordinates-only, and caps the result at 100
				// clients.
				Search oSearch = App.getFiltroClientes().Copy(App.getFiltroClientes());
				oSearch.setSomenteRoteiro(vRoteiroAtual);
				oSearch.setListarClientesBloqueioDefinitivo(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true));
				oSearch.setCarregarEndereco(true);
				oSearch.setSomenteComCoordenadas(true);
				oSearch.setMaximoItens(100); 
				
				Clientes oClientes = new Clientes();
				oListClientes =  oClientes.ListarClientes(oSearch, 1);
				int pinID = R.drawable.map_pin_yellow;
				Cliente oAnterior = null;
				LatLng oAnteriorPedido = null;
				// Collected apart from oItemsMap so the dialog never lists a client whose marker
				// has not been added yet.
				final List<ItemsMap> vItemsTemp = new ArrayList<ItemsMap>();
				for (Cliente cliente : oListClientes) {
					
					try {
						
						//Se não possui geolocalização, não exibe o cliente
						if(cliente.getGeolocalizacao()==null){
							vAllHaveCoord=false;
							continue;
						}
						
						
			    		LatLng latLngCliente = new LatLng(cliente.getGeolocalizacao().getLatitude(), cliente.getGeolocalizacao().getLongitude());
			    		MarkerOptions oMarker = new MarkerOptions();
			    		oMarker.position(latLngCliente);
			            oMarker.title(String.valueOf(cliente.getCodigo()));
			            
			                // Blocked beats positivado, so a blocked client with orders still
			                // shows red.
			                if(cliente.isBloqueado())				//Vermelho
			                        pinID = R.drawable.map_pin_red;
			                else if (cliente.isPositivado())		//Verde
			                        pinID = R.drawable.map_pin_green;
			                else pinID = R.drawable.map_pin_yellow;	//Amarelo

			            // The row stores the same pin drawable as the marker so the list icon
			            // matches the map; the marker itself is attached on the UI thread.
			            ItemsMap oItemsMap = new ActClientesMapa.ItemsMap(pinID, null, cliente.getNome(), cliente.getCodigo());
						vItemsTemp.add(oItemsMap);
			            oMarkersOptions.add(oMarker.icon(BitmapDescriptorFactory.fromResource(pinID)));
			            
			            //Traçar rota
			            if(vRoteiroAtual && vAllHaveCoord){
			            	
							if(oAnteriorPedido!=null){
								
								
								// A segment is green only when both endpoints are visited: with A
								// and B visited and C not, A–B is green and B–C is red.
								int color = R.color.red_overlay;
								
								if(ClienteRoteiroVisitado(oAnterior.getCodigo())
								&& ClienteRoteiroVisitado(cliente.getCodigo()))
									color = R.color.green_overlay;
								
								
								PolylineOptions rectOptions = new PolylineOptions()
								.add(oAnteriorPedido, latLngCliente)
								.geodesic(true);
								rectOptions.color(getResources().getColor(color));
					
								oPolylinesOptions.add(rectOptions);
				            }
							oAnteriorPedido = new LatLng(latLngCliente.latitude, latLngCliente.longitude);
			            	oAnterior = cliente;
			            }
			            
					}
					catch (Exception e) {
						// A client that throws is logged and skipped so the rest still load.
						Log.w("PESALES", "Problemas ao carregar dados de Geolocalizacao do cliente " + cliente.getCodigo());
					}
		        }
				oClientes.Dispose();

				runOnUiThread(new Runnable() {
		            
					@Override public void run() {

						// Parks this very runnable; onMapReady runs it once the map exists, and
						// the lists built above are still in place.
						if(oMap == null){
							pendingDados = this;
							return;
						}
						
						int vCont =0;
						for (MarkerOptions oMarcador : oMarkersOptions) {
							// vItemsTemp and oMarkersOptions are filled together in the loop above,
							// in the same order, and clients without geolocation are added to
							// neither. So index vCont pairs each list item with the marker created
							// from its options. Keep both lists in step.
							vItemsTemp.get(vCont).setMarker(oMap.addMarker(oMarcador));
							vCont++;
						}
						oItemsMap.addAll(vItemsTemp);
						
						for (PolylineOptions oPoliLinha : oPolylinesOptions) {
							oMap.addPolyline(oPoliLinha);
						}
						
						
						
						String mensagem = "";
						
						// The route message appears only when at least one segment was built.
						if(oPolylinesOptions.size() > 0 )
							mensagem = "\nRota traçada com sucesso.";
						
						// "%,d" groups digits using the default locale; 100 markers give "100
						// clientes carregados." before any route message.
						Toast.makeText(ActClientesMapa.this,  String.format("%,d clientes carregados.%s", oMarkersOptions.size(), mensagem), Toast.LENGTH_SHORT).show();
						
						if(vRoteiroAtual && !vAllHaveCoord)
							Toast.makeText(ActClientesMapa.this, "Rota não traçada, pois nem todos os clientes possuem coordenadas cadastradas.", Toast.LENGTH_SHORT).show();
						
					} 
				});
			}
		}).start();
	}

	/**
	 * Loads only the client held by App.getCliente, by its code, and draws its pin with a circle
	 * whose radius comes from GPS_EDGE_METERS_SIZE, defaulting to 500.
	 */
	public final void ShowDadosCercaEletronica() {
		this.oMarkersOptions = new ArrayList<MarkerOptions>();
				
		new Thread(new Runnable() {
			@Override public void run() {

				Cliente oClienteTemp = App.getCliente();
				// Search is an inner class of Cliente, so it is created from an instance.
				Search oSearch = oClienteTemp.new Search();
				
				oSearch.setSomenteRoteiro(vRoteiroAtual);
				oSearch.setCarregarEndereco(true);
				oSearch.setSomenteComCoordenadas(true);
				oSearch.setCodigo(oClienteTemp.getCodigo());
				
				Clientes oClientes = new Clientes();
				oListClientes =  oClientes.ListarClientes(oSearch, 1);
				oClientes.Dispose();
				
				// Parsed once per load; Maps circle radii are in metres.
				double vToleranciaCercaEletronica = Double.parseDouble(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_EDGE_METERS_SIZE", "500"));
				
				for (Cliente cliente : oListClientes) {
			    		// Overwritten for each client, so the last client in the list is the one
			    		// the bearing and user line use.
			    		pPosicaoCliente = new LatLng(cliente.getGeolocalizacao().getLatitude(), cliente.getGeolocalizacao().getLongitude());
			    		MarkerOptions oMarker = new MarkerOptions();
		            oMarker.position(pPosicaoCliente);
		            oMarker.title(String.valueOf(cliente.getCodigo()));
		            
		            int vResource = 0;
		            
		                if(cliente.isBloqueado())
		                        vResource = R.drawable.map_pin_red; //Bloqueado
		                else if (cliente.isPositivado())
		                        vResource = R.drawable.map_pin_green;//Cliente Verde
		                else 
		                	vResource = R.drawable.map_pin_yellow; //SEM nenhum pedido
		                

		            oMarkersOptions.add(oMarker.icon(BitmapDescriptorFactory.fromResource(vResource)));
		        }
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Same parking as in ShowDadosClientes: onMapReady replays this runnable.
						if(oMap == null){
							pendingDados = this;
							return;
						}
						for (MarkerOptions marker : oMarkersOptions) {
							oMap.addMarker(marker);
							// Each client pin gets its geofence circle with the configured radius.
							addCircle(marker.getPosition(), vToleranciaCercaEletronica, R.color.blue_overlay, R.color.blue);
					    }
						
						// If the user fix came first, the user circle and line are drawn here.
						// Otherwise onLocationChanged draws them on the first fix, and the
						// circleUser null checks prevent drawing them twice.
						if(markerMyLocation!=null && circleUser==null){
							LatLng myPos = markerMyLocation.getPosition();
							circleUser = addCircle(myPos, vToleranciaCercaEletronica, R.color.green_overlay, R.color.green);
					    								
	 						Double value = Utilities.getDistance(ActClientesMapa.this.pPosicaoCliente, myPos);							
							Toast.makeText(ActClientesMapa.this, String.format("Distância calculada: %s", Utilities.ToDistanceString(value)), Toast.LENGTH_LONG).show();
														
							polyLineUsuario = addPolyline(myPos, pPosicaoCliente, R.color.red_overlay);
						}
							

						// Does nothing until the user marker exists; onLocationChanged calls it
						// again on the first fix.
						animateCercaEletronica();
						
						if(vRoteiroAtual && !vAllHaveCoord)
							Toast.makeText(ActClientesMapa.this, "Rota não traçada, pois nem todos os clientes possuem coordenadas cadastradas.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}	
	
	/**
	 * Places the camera at the user, zoom 16 and tilted 55°, rotated so the client lies straight
	 * ahead. It needs both a fix and a client position.
	 */
	public final void animateCercaEletronica() {
		if (this.markerMyLocation!=null && this.pPosicaoCliente!=null){
			
			Location locationCliente = new Location("CLIENTE");
			locationCliente.setLatitude(this.pPosicaoCliente.latitude);
			locationCliente.setLongitude(this.pPosicaoCliente.longitude);
			
			Location locationUser = new Location("USUARIO");
			locationUser.setLatitude(this.markerMyLocation.getPosition().latitude);
			locationUser.setLongitude(this.markerMyLocation.getPosition().longitude);
			
			// bearingTo gives degrees east of true north in the range -180 to 180; a client due
			// east of the user gives about 90.
			float angle = locationUser.bearingTo(locationCliente);

			CameraPosition target = new CameraPosition.Builder().
			target(this.markerMyLocation.getPosition()).zoom(16f).tilt(55.0f).bearing(angle).build();
			oMap.animateCamera(CameraUpdateFactory.newCameraPosition(target), 1000, null);
		}
	}

	public final void AbrirCliente() {
		// Passes the client through App to ActClienteDetalhes; oClienteAtual comes from the last
		// rendered balloon.
		App.setCliente(oClienteAtual);
		Intent clienteDetalhes = new Intent(this.getApplicationContext(), ActClienteDetalhes.class);
		this.startActivity(clienteDetalhes);
		
	}
	
	/**
	 * Linear scan that stops at the first route entry for this client with status 2; returns false
	 * when no route was loaded.
	 */
	public final boolean ClienteRoteiroVisitado(int codigoCliente) {
		boolean encontrouCliente = false;
		
		if(oListRoteiroVisitas!=null){
			for (int i = 0; i < oListRoteiroVisitas.size() && encontrouCliente==false; i++) {
				RoteiroVisita oRoteiroVisitaAtual = oListRoteiroVisitas.get(i);
				encontrouCliente = (oRoteiroVisitaAtual.getCodigoCliente()==codigoCliente 
						&& oRoteiroVisitaAtual.getStatus()==2);
			}
		}
		
		return encontrouCliente;
	}
	
	/**
	 * visionView gives a 60° tilted close-up and otherwise a flat view; the builder's bearing
	 * defaults to 0, so a flat call also undoes any rotation.
	 */
	public final void animateCamera(LatLng targetPosition, float zoom, int duration, boolean visionView) {

		CameraPosition target = new CameraPosition.Builder().
				target(targetPosition).zoom(zoom).tilt((visionView)?60.0f:0.0f).build();
				oMap.animateCamera(CameraUpdateFactory.newCameraPosition(target), duration, null);
	}
	
	/**
	 * Despite the parameter names, it serves both the client circle and the user circle; the
	 * radius is in metres.
	 */
	public final Circle addCircle(LatLng pPosicaoCliente, double vToleranciaCercaEletronica, int resourceIDColor, int resourceIDStrokeColor) {
		 
		CircleOptions circle = new CircleOptions();
		circle.center(pPosicaoCliente);
		circle.radius(vToleranciaCercaEletronica);
		circle.strokeWidth(1.8f);
		circle.strokeColor(getResources().getColor(resourceIDStrokeColor));
		circle.fillColor(getResources().getColor(resourceIDColor));
		return this.oMap.addCircle(circle);
	}	

	/**
	 * Geodesic, so the line follows the shortest path on the globe between user and client.
	 */
	public final Polyline addPolyline(LatLng posicaoUsuario, LatLng posicaoCliente, int resourceIDColor) {
		PolylineOptions line = new PolylineOptions().add(posicaoUsuario, posicaoCliente).geodesic(true);
		line.color(getResources().getColor(resourceIDColor));
		return this.oMap.addPolyline(line);
	}
		
	public final void showConfigMapa() {
		final Dialog dialog = new Dialog(ActClientesMapa.this);
		dialog.setTitle("Configurar Mapa");
		dialog.setContentView(R.layout.clientes_mapa_configuracao);

		final CheckBox chkSatelite 		= (CheckBox) dialog.findViewById(R.id.chkSatelite);
		final CheckBox chkTerreno 		= (CheckBox) dialog.findViewById(R.id.chkTerreno);
		final CheckBox chkControleZoom 	= (CheckBox) dialog.findViewById(R.id.chkControlesZoom);
		final CheckBox chkTransito 		= (CheckBox) dialog.findViewById(R.id.chkTransito);

		// Stored values are set before the listeners are attached, so this initial state neither
		// saves anything nor changes the map.
		chkSatelite.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_SATELITE, false));
		chkTerreno.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_TERRENO, false));
		chkTransito.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_TRANSITO, false));
		chkControleZoom.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_CONTROLES_ZOOM, true));

		OnCheckedChangeListener oOnCheckedChange = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String vKeyCheckBox = "";

				if (chkSatelite == buttonView) {
					vKeyCheckBox = KEY_CHK_SATELITE;
					if (isChecked) {
						// Unchecking terrain fires this listener again for that box, which sets
						// NORMAL; the setMapType call that follows then restores satellite, so
						// this order must stay.
						if (chkTerreno.isChecked()) {
							Configuracoes.SalvarConfiguracaoRegistroBoolean(KEY_CHK_TERRENO, false);
							chkTerreno.setChecked(false);
						}
						oMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					}
					else {
						oMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				}
				else if (chkTerreno == buttonView) {
					vKeyCheckBox = KEY_CHK_TERRENO;
					if (isChecked) {
						if (chkSatelite.isChecked()) {
							Configuracoes.SalvarConfiguracaoRegistroBoolean(KEY_CHK_SATELITE, false);
							chkSatelite.setChecked(false);
						}
						oMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					}
					else {
						oMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				}
				else if (chkTransito == buttonView) {
					vKeyCheckBox = KEY_CHK_TRANSITO;
					oMap.setTrafficEnabled(isChecked);
				}
				else if (chkControleZoom == buttonView) {
					vKeyCheckBox = KEY_CHK_CONTROLES_ZOOM;
					oMap.getUiSettings().setZoomControlsEnabled(isChecked);
				}
              
				// The key stays empty only if the event comes from a box other than these four.
				if (!vKeyCheckBox.equals(""))
					Configuracoes.SalvarConfiguracaoRegistroBoolean(vKeyCheckBox, isChecked);
			}
		};
		chkSatelite.setOnCheckedChangeListener(oOnCheckedChange);
		chkTerreno.setOnCheckedChangeListener(oOnCheckedChange);
		chkTransito.setOnCheckedChangeListener(oOnCheckedChange);
		chkControleZoom.setOnCheckedChangeListener(oOnCheckedChange);

		dialog.show();
	}
	
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.oMap = googleMap;
		
		// The Maps install prompt appears only when loading failed while Play Services was
		// reported as available.
		boolean mapaCarregado = this.LoadMap();
		if(!mapaCarregado && this.PLAY_SERVICE_IS_AVALIABLE)
			this.setUpMapIfNeeded();
		if(this.pendingDados != null){
			Runnable r = this.pendingDados;
			// Cleared before running so the runnable is replayed only once.
			this.pendingDados = null;
			r.run();
		}
	}
	
	/**
	 * Reverse-geocodes one position on the thread pool; doInBackground returns null on any
	 * failure, after storing the message in msg_erro.
	 */
	public class GeocoderTaskLatLng extends  AsyncTask<LatLng, Void, List<Address>>{

		public String msg_erro	= "";
		
		@Override
		public List<Address> doInBackground(LatLng... myParam) {
			Geocoder geocoder = new Geocoder(getBaseContext());
			List<Address> addresses = null;
			
			try {
				LatLng myLatg = myParam[0]; 
				// Asks for at most one result, so onPostExecute sees null, an empty list or a
				// single address.
				addresses =  geocoder.getFromLocation(myLatg.latitude, myLatg.longitude, 1);
			} catch (IOException e) {
				this.msg_erro = e.getMessage();
				Log.e("PESALES_GEO_TASK", this.msg_erro);
			}
			catch (Exception e) {
				this.msg_erro = e.getMessage();
				Log.e("PESALES_GEO_TASK", e.getMessage());
			}
			return addresses;
		}
		@Override public void onPostExecute(List<Address> result) {
			
			// Hides the progress strip and puts back the default waiting text for the next use.
			progressBar(View.GONE, "Aguardando localização atual...");
			oMap.getUiSettings().setAllGesturesEnabled(true);
			
			if(result == null)
				Toast.makeText(getBaseContext(), "Serviço indisponível. Tente novamente mais tarde", Toast.LENGTH_SHORT).show();
			else if(result.size()==0)
				Toast.makeText(getBaseContext(), "Endereço não encontrado", Toast.LENGTH_SHORT).show();
			else if(result.size()==1){
				Address address = result.get(0);
				vTitle = (address.getMaxAddressLineIndex()>=0)? address.getAddressLine(0) : "";
				vSubTitle = ((address.getMaxAddressLineIndex()>0)? address.getAddressLine(1) : "");
				vSubTitle += ((address.getMaxAddressLineIndex()>1)? ", "+address.getAddressLine(2) : "");
				vPreviousZoom = oMap.getCameraPosition().zoom;
				// Opens the user's balloon as a tilted close-up, saving the zoom first like a
				// client-marker click.
				animateCamera(markerMyLocation.getPosition(), 16.f, 1100, true);
				oLastMarkerOpened = markerMyLocation;
				oLastMarkerOpened.showInfoWindow();
			}
		}
	}

	public final void showDialogLocationNotFound() {
		// Stays silent once a fix exists, so a late timer tick after a fix shows nothing.
		if(this.markerMyLocation == null){
			AlertDialog.Builder oBuilder = new Builder(this);
			oBuilder.setMessage("Não é possível determinar sua localização. Talvez a permissão de localização esteja desabilitada. Deseja verificar?");
			oBuilder.setCancelable(false);
			oBuilder.setNegativeButton("Não", null);
			oBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			
			// Avoids showing a dialog on an activity that is already closing.
			if(!this.isFinishing())
				oBuilder.create().show();
		}
	}
	
	@Override
	public void onLocationChanged(Location pLocation) {
		
		LatLng myPos = new LatLng(pLocation.getLatitude(), pLocation.getLongitude());
		
		// The first fix creates the user marker, and its branch runs only once.
		if(this.markerMyLocation==null){
			markerMyLocation = this.oMap.addMarker(new MarkerOptions().position(myPos).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_rca)));
			
			// An open client close-up is not interrupted; the user only gets a toast.
			if(oLastMarkerOpened==null){
				if(this.isCercaEletronica){
					// Draws the user circle, distance and line once, and only if the client
					// position is already known; otherwise ShowDadosCercaEletronica draws them
					// when its data arrives.
					if(circleUser==null && pPosicaoCliente!=null){
						double vToleranciaCercaEletronica= Double.parseDouble(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_EDGE_METERS_SIZE", "500"));
						circleUser = addCircle(myPos, vToleranciaCercaEletronica, R.color.green_overlay, R.color.green);
						
						Double value = Utilities.getDistance(ActClientesMapa.this.pPosicaoCliente, myPos);
						Toast.makeText(ActClientesMapa.this, String.format("Distância calculada: %s", Utilities.ToDistanceString(value)), Toast.LENGTH_LONG).show();
						
						polyLineUsuario = addPolyline(myPos, pPosicaoCliente, R.color.red_overlay);
					}
					this.animateCercaEletronica();
				}
				else{
					// A quick 100 ms jump to the first fix at zoom 15; later fixes in this mode
					// move only the marker.
					this.animateCamera(myPos,15.0f,100,false);
				}
			}
			else
				Toast.makeText(this, "Localização atual definida", Toast.LENGTH_SHORT).show();
			
			// The first fix reveals the my-location button and hides the waiting strip.
			this.btnMyLocation.setVisibility(View.VISIBLE);
			this.linearWatingLocation.setVisibility(View.GONE);
		}
		else{
			markerMyLocation.setPosition(new LatLng(pLocation.getLatitude(), pLocation.getLongitude()));
			
			// Later fixes keep the geofence drawing attached to the user and re-aim the camera
			// unless a close-up is open.
			if(this.isCercaEletronica){
				
				if(this.circleUser!=null)
					circleUser.setCenter(myPos);
				
				if(this.polyLineUsuario!=null){
					List<LatLng> points = new ArrayList<LatLng>();
					points.add(myPos);
					points.add(pPosicaoCliente);
					polyLineUsuario.setPoints(points);					
				}
				if(this.oLastMarkerOpened==null)
					this.animateCercaEletronica();
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Provider changes re-run provider selection and registration.
		defineProviderLocation();
	}

	@Override
	public void onProviderEnabled(String provider) {
		defineProviderLocation();
	}
	
	public final Location defineProviderLocation(){		
		Criteria crit = new Criteria();
		// A fine-accuracy provider is preferred; requestLocationUpdates below limits updates to
		// every 2000 ms and 50 m of movement.
		crit.setAccuracy(Criteria.ACCURACY_FINE);	
		String Provider = this.oLocationManager.getBestProvider(crit, true);
		// With no enabled provider, a disabled one is registered, so updates start once it is
		// enabled.
		if(Provider == null)
			Provider = this.oLocationManager.getBestProvider(crit, false);
		if(Provider == null)
			return null;
		
		// May be null when the provider has no cached fix; LoadMap only calls onLocationChanged
		// when it is non-null.
		Location location = this.oLocationManager.getLastKnownLocation(Provider);
		this.oLocationManager.requestLocationUpdates(Provider, 2000, 50, this);
		return location;
	}
	
	/**
	 * viewMode is a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public final void progressBar(int viewMode, String text){
		this.linearWatingLocation.setVisibility(viewMode);
		this.txtWatingLocation.setText(text);
	}
	
	public final void setUpMapIfNeeded() {
		// Yes opens the Play Store and closes the activity; No leads to showDialogAlert, whose OK
		// also closes it.
		AlertDialog.Builder oBuilder = new Builder(this);
		oBuilder.setTitle("Instalar o Google Maps");
		oBuilder.setMessage("Para que o mapa de clientes funcione, você deve ter em seu dispositivo o aplicativo do Google Maps instalado. Deseja ir a Play Store para instalá-lo agora?");
		oBuilder.setCancelable(false);
			
			oBuilder.setPositiveButton("Sim", getGoogleMapsListener());
			oBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
				
				@Override public void onClick(DialogInterface dialog, int which) {
					showDialogAlert();
				}
			});
		oBuilder.create().show();
	}
	
	public final OnClickListener getGoogleMapsListener() {
		return new OnClickListener() {
			
			@Override public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				
				intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
				              
				ActClientesMapa.this.startActivity(intent);
				ActClientesMapa.this.finish();
			}
		};
	}
	
	public void showDialogAlert(){
		AlertDialog.Builder oBuilder = new Builder(this);
		oBuilder.setMessage("O mapa irá funcionar somente após a instalação dos componentes necessários (Google Play Services e Google Maps). Se tiver alguma dúvida, entre em contato com o suporte técnico.");
		oBuilder.setCancelable(false);
		oBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
			@Override public void onClick(DialogInterface dialog, int which) {
				ActClientesMapa.this.finish();					
			}
		});
		
		if(!this.isFinishing())
			oBuilder.create().show();
	}
	
	public final void checkGooglePlayServicesAvailability() {
		// Anything other than SUCCESS clears the flag and shows the Play Services resolution
		// dialog.
		int isAvailable =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if(isAvailable != ConnectionResult.SUCCESS){
			this.PLAY_SERVICE_IS_AVALIABLE = false;
			final int REQUEST_CODE = 69;
			try {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, this, REQUEST_CODE);
				// Cancelling the resolution dialog falls back to the alert that closes the map.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		            @Override
		            public void onCancel(DialogInterface dialog) {
		                showDialogAlert();
		            }
		        });
				dialog.show();
			}
			catch (Exception e) {
				showDialogAlert();
			}
		}
		else {
			this.PLAY_SERVICE_IS_AVALIABLE = true;
		}
		
        Log.d("GooglePlayServicesUtil Check", "Result is: " + isAvailable);
    }
	
	// Aguarda a localização por até 15 segundos antes de avisar o usuário.
	public class Task implements	Runnable {
		 
		/**
		 * Counts the one-second ticks since the first run.
		 */
		public int count = 0;
		 
		@Override public void run() {
			
			if(this.count==15){
				showDialogLocationNotFound();	
				// The task is not reposted in this branch, so the tick chain stops here; the
				// fields are nulled afterwards.
				serviceHandler.removeCallbacks(myTask);
				ActClientesMapa.this.serviceHandler = null;
				myTask = null;
                Runtime.getRuntime().gc();
			}
			else{
				count++;
				serviceHandler.postDelayed(this, 1000);
			}
	    }
	}
	
	/**
	 * One row of the client-list dialog; the marker is filled in on the UI thread so a row click
	 * can reuse onMarkerClick.
	 */
	public class ItemsMap {
		
		public int imageID;
		public Marker 	marker;
		public String nomeCliente;
		public int	 codCliente;
		
		public ItemsMap(int vImageID, Marker oMarker, String vNomeCliente, int vCodCliente) {
			this.imageID = vImageID;
			this.marker = oMarker;
			this.nomeCliente = vNomeCliente;
			this.codCliente = vCodCliente;
		}
		
		public void setMarker(Marker marker) {
			this.marker = marker;
		}
		
		public String getNomeCliente() {
			return nomeCliente;
		}
		
		public int getCodCliente() {
			return codCliente;
		}
	}	
	
	/**
	 * Wraps the rows in a list adapter; a new ViewHolder is filled on every getView call, whether
	 * or not the row view was recycled.
	 */
	public final ListAdapter getAdapterItemsMap(List<ItemsMap> items) {
		return new ArrayAdapterMaxima<ActClientesMapa.ItemsMap>(ActClientesMapa.this, R.layout.adapter_clientes_mapa_items, items) {

			public ViewHolder holder;
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				 if (convertView == null) {
		                convertView = inflater.inflate(R.layout.adapter_clientes_mapa_items, null);
		           }
				 
				 final ItemsMap item = getItem(position);

				 holder = new ViewHolder();
				 holder.txtNome = (TextView) convertView.findViewById(R.id.txtNome);
				 holder.txtCodigoCliente = (TextView) convertView.findViewById(R.id.txtCodigoCliente);
				 holder.imgPin= (ImageView) convertView.findViewById(R.id.imgPin);
				 
				 holder.txtNome.setText(item.getNomeCliente());
				 // Grouping follows the default locale; code 12345 may show as "12,345" or
				 // "12.345".
				 holder.txtCodigoCliente.setText(String.format("%,d", item.getCodCliente()));
				 holder.imgPin.setImageResource(item.imageID);
				 
				  convertView.setOnClickListener(new View.OnClickListener() {
					    @Override public void onClick(View v) {
					        // Only client markers are listed, so this takes the client close-up
					        // path of onMarkerClick.
					        if(item.marker != null)
					        	onMarkerClick(item.marker);
							dialogItemsMap.dismiss();
					    }
					});
				 return convertView;
			}
			
			public class ViewHolder {
				public TextView txtNome;
				public TextView txtCodigoCliente;
				public ImageView imgPin;
			}
		};
	}	
	
	/**
	 * Builds the dialog and shows a progress box. The thread only posts back to the main handler,
	 * so adapter work runs on the UI thread, after which the progress box is dismissed and the
	 * dialog shown.
	 */
	public final void LoadListItemsMap() {
		this.dialogItemsMap = new Dialog(ActClientesMapa.this);
		this.dialogItemsMap.setTitle("Clientes do Mapa");
		this.dialogItemsMap.setContentView(R.layout.clientes_mapa__items);
		
	    final ListView listViewItemsMap = (ListView) this.dialogItemsMap.findViewById(R.id.listViewItemsMap);
		
		final Handler handler = new Handler();
		App.ProgressDialogShow(this, "Carregando...");
		new Thread() { @Override public void run() { handler.post(new Runnable() { @Override public void run() {
			
        	// A new adapter is made over oItemsMap itself; an existing one is refilled from it.
        	if(listViewItemsMap.getAdapter() == null)
        		listViewItemsMap.setAdapter(getAdapterItemsMap(ActClientesMapa.this.oItemsMap));
        	else
        	{
        		ArrayAdapterMaxima<ItemsMap> adapter = (ArrayAdapterMaxima<ItemsMap>) listViewItemsMap.getAdapter();
        		adapter.cleanAndAddAll(oItemsMap);
        		listViewItemsMap.setAdapter(adapter);
        	}
			
			App.ProgressDialogDismiss(ActClientesMapa.this);
			dialogItemsMap.show();
			
			}});}}.start();

	}
}
