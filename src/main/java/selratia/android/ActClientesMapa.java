/*
 * Shows customers on a map in one of two modes picked from the launching intent. In list mode (the
 * default), up to 100 customers are plotted with colored pins, plus visit-state lines when the
 * current route is requested. In fence mode (OPERATION = SHOW_MAP_GPS_EDGE), the customer held by
 * App is plotted with radius circles around it and around the user. onCreate loads the map,
 * registers for location fixes and starts a worker thread that queries customers and posts marker
 * creation back to the UI thread. Shared fields such as markerMyLocation, pPosicaoCliente,
 * circleUser and oLastMarkerOpened let the location, click and camera callbacks coordinate.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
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

import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.RoteiroVisitas;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.Endereco;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.RoteiroVisita;
import selratia.android.Exceptions.BLLGeneralException;

/**
 * The activity is itself the location listener and the marker, map-click and info-window listener;
 * LoadMap registers the map listeners and defineProviderLocation registers the location one.
 */
public class ActClientesMapa extends FragmentActivity implements LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener
{
	//GoogleMap objects
	private GoogleMap oMap;
	/**
	 * Holds the result of the latest customer query; it is assigned from the worker threads in
	 * ShowDadosClientes and ShowDadosCercaEletronica.
	 */
	List<Cliente> oListClientes;
	/**
	 * Built on a worker thread and read on the UI thread to create markers; in list mode its order
	 * matches the order of the ItemsMap entries built alongside it.
	 */
	List<MarkerOptions> oMarkersOptions;
	/**
	 * Entries for the "clients on map" dialog. They are added only after their markers exist on
	 * the UI thread, so the list stays empty while customers are still loading.
	 */
	List<ItemsMap> oItemsMap;
	/**
	 * Today's route visits, loaded only when the ROTEIRO_ATUAL extra is present; while it is null,
	 * ClienteRoteiroVisitado always answers false.
	 */
	List<RoteiroVisita> oListRoteiroVisitas;
	/**
	 * One two-point segment per consecutive pair of route customers; filled only when route lines
	 * are drawn.
	 */
	List<PolylineOptions> oPolylinesOptions;

		//Cerca Eletronica
		LatLng pPosicaoCliente;

	//location
	LocationManager oLocationManager;
	/**
	 * Null until the first location fix arrives. Many handlers test it to know whether the user's
	 * position is known yet.
	 */
	Marker markerMyLocation;
	/**
	 * Created once, by whichever of ShowDadosCercaEletronica or onLocationChanged first has both
	 * positions; later fixes only move its center.
	 */
	Circle circleUser;		//Cerca Eletronica
	/**
	 * Straight line from the user to the fence customer; its points are reset on every fix.
	 */
	Polyline polyLineUsuario;		//Cerca Eletronica

	//ui
	ImageButton btnMyLocation;
	/**
	 * Progress strip shown while waiting for the first fix; progressBar reuses it during reverse
	 * geocoding.
	 */
	LinearLayout linearWatingLocation;
	TextView txtWatingLocation;

	//tasks
	private Handler serviceHandler;
	/**
	 * Watchdog that ticks once per second and gives up after 15 ticks; see Task.
	 */
	private Task myTask;

	//dialogs
	Dialog dialogItemsMap;

	//Date
	private int mYear;
	/**
	 * Calendar months are 0-based, so mMonth is shifted by one before it builds a LocalDate.
	 */
	private int mMonth;
	private int mDay;
	Calendar c;

	//Cliente atual (Marker Info.Window)
	private Cliente oClienteAtual;

	//Outros
	Boolean vRoteiroAtual = false;
	/**
	 * Set from the business layer in route mode. The customer loop also clears it when a customer
	 * has no geolocation, which stops further route segments.
	 */
	Boolean vAllHaveCoord = false;
	/**
	 * The default lets the SHOW_MAP_GPS_EDGE comparison run when the intent has no OPERATION
	 * extra.
	 */
	String vModoOperacao = "NULL";
	boolean isCercaEletronica = false;

	private boolean PLAY_SERVICE_IS_AVALIABLE = false;
	/**
	 * Marker whose info window was opened with a tilted zoom-in. While it is set, location updates
	 * do not move the camera, and back or a map click first restores the view.
	 */
	Marker oLastMarkerOpened = null;

	//Salvar configurações
	String KEY_CHK_SATELITE = "CHK_SATELITE";
	/**
	 * Registry keys for the persisted map settings; LoadMap reads them and showConfigMapa writes
	 * them.
	 */
	String KEY_CHK_TERRENO = "CHK_TERRENO";
	String KEY_CHK_TRANSITO = "CHK_TRANSITO";
	String KEY_CHK_CONTROLES_ZOOM = "CHK_CONTROLES_ZOOM";

	//Informações para o Info Window
	String vTitle = "";
	/**
	 * Address lines for the user's own info window, filled by GeocoderTaskLatLng. An empty vTitle
	 * means no address has been resolved yet.
	 */
	String vSubTitle = "";
	/**
	 * Zoom in effect before the camera zoomed into a marker; map click and back restore it.
	 */
	private float vPreviousZoom = 15;

	//########################################################################################################
	//########################################################################################################

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clientes_mapa);

		// Views are looked up before LoadMap because LoadMap hides btnMyLocation.
		linearWatingLocation = (LinearLayout)findViewById(R.id.linearWatingLocation);
		btnMyLocation = (ImageButton)findViewById(R.id.imageButtonCenterMap);

		// A false result means no GoogleMap instance was obtained. The install prompt is offered
		// only when Play services still report success; otherwise the check in onResume shows the
		// library's error dialog.
		if(!LoadMap())
		{
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
			{
				setUpMapIfNeeded();
			}
		}
		else
		{
			// Long press shows a hint toast near the top right; returning false leaves the
			// long-click event unconsumed.
			btnMyLocation.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					Toast toast = Toast.makeText(ActClientesMapa.this, "Exibir minha localização", android.widget.Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
					toast.show();
					return false;
				}
			});

			btnMyLocation.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In fence mode the camera is pointed from the user toward the customer;
					// otherwise it centers on the user at zoom 15 with no tilt.
					if(markerMyLocation != null)
					{
						if(isCercaEletronica)
						{
							animateCercaEletronica();
						}
						else
							animateCamera(markerMyLocation.getPosition(), 15, 1000, false);
					}
					else
						Toast.makeText(ActClientesMapa.this, "A localização atual ainda não foi estabelecida.", android.widget.Toast.LENGTH_SHORT).show();
				}
			});

			// txtWatingLocation is assigned only on this branch, where the map exists and
			// progressBar can be used.
			txtWatingLocation = (TextView)findViewById(R.id.txtWatingLocation);

			//Location
			oLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

			//Location
			Location mostRecentLocation = defineProviderLocation();
			// Feeding the last known location straight into onLocationChanged places the user
			// marker at once, before any fresh fix arrives.
			if(mostRecentLocation != null)
				onLocationChanged(mostRecentLocation);

			//Date
			c = Calendar.getInstance();
			// Today's date drives the route query below.
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

			Bundle extras = getIntent().getExtras();
			// Without extras the activity runs list mode with vRoteiroAtual false, so all
			// customers matching the main filter are shown.
			if(extras == null)
				ShowDadosClientes();
			else
			{
				if(extras.containsKey("ROTEIRO_ATUAL"))
				{
					// Route mode loads the visit list first, so pins and line colors can reflect
					// visit status when the customer thread runs.
					this.vRoteiroAtual = extras.getBoolean("ROTEIRO_ATUAL");

					//Carregar a lista de visitas do roteiro (para dar cor nos PIN's e traçar a rota)
					RoteiroVisitas oRoteiroVisitasBLL = new RoteiroVisitas();
					// LocalDate months are 1-based; for example, Calendar month 0 (January)
					// becomes 1.
					this.oListRoteiroVisitas = oRoteiroVisitasBLL.ListarRoteiroVisitas(new LocalDate(mYear, mMonth+1, mDay).toDate());
					oRoteiroVisitasBLL.Dispose();

					Clientes oClientesBLL = new Clientes();
					// Route lines are drawn only if the business layer reports that every route
					// customer has coordinates.
					vAllHaveCoord = oClientesBLL.TodosRoteiroPossuemCoordenadas();
					oClientesBLL.Dispose();
				}

				if(extras.containsKey("OPERATION"))
				{
					// A missing OPERATION extra leaves the "NULL" default, which selects list
					// mode.
					vModoOperacao = extras.getString("OPERATION");
				}

				//Cerca Eletrônica
				if(vModoOperacao.equals("SHOW_MAP_GPS_EDGE"))
				{
					// The fence thread's UI work is posted through runOnUiThread from a worker
					// thread, so it runs after onCreate returns and isCercaEletronica is already
					// true.
					ShowDadosCercaEletronica();
					isCercaEletronica = true;
				}
				else
					ShowDadosClientes();
			}

			// Starts the location watchdog with a first tick after one second.
			myTask = new Task();
			serviceHandler = new Handler();
			serviceHandler.postDelayed(myTask, 1000);
		}
	}

	//########################################################################################################
	//########################################################################################################

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.clientes_mapa_configurar, menu);
		// The customer-list item is hidden in fence mode because oItemsMap is never filled there.
		if(isCercaEletronica)
		{
			menu.findItem(R.id.clientes_mapa).setVisible(false);
		}

		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bReturn = true;
		switch (item.getItemId())
		{
			case R.id.config_mapa:
				showConfigMapa();
				break;

			case R.id.clientes_mapa:
				// oItemsMap is null when list mode never ran and empty while customers are still
				// loading; both cases only show a toast.
				if(oItemsMap == null || oItemsMap.size() == 0)
					Toast.makeText(ActClientesMapa.this, "Sem clientes no mapa", android.widget.Toast.LENGTH_SHORT).show();
				else
				{
					// The dialog is built once; later menu clicks reshow it over the same backing
					// list.
					if(dialogItemsMap == null)
						LoadListItemsMap();
					else
						dialogItemsMap.show();
				}
				break;

			default:
				bReturn = super.onOptionsItemSelected(item);
		}
		return bReturn;
	}

	//########################################################################################################
	//########################################################################################################

	@Override
	public void onResume()
	{
		// The availability check runs on every resume, so removing the services while paused is
		// caught on return.
		checkGooglePlayServicesAvailability();
		super.onResume();
		// Re-registers the location updates that onPause removed; the manager is null when the map
		// could not be loaded.
		if(oLocationManager != null)
			defineProviderLocation();
	}

	@Override
	public void onPause()
	{
		// Stops location callbacks while the activity is not in the foreground.
		if(oLocationManager != null)
			oLocationManager.removeUpdates(this);
		super.onPause();
	}

	//########################################################################################################
	//########################################################################################################

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	//########################################################################################################
	//########################################################################################################

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// Only customer markers carry a title, so tapping the user's own info window does nothing.
		// A customer tap opens details for oClienteAtual, set when that window's contents were
		// built.
		if(!Primitives.IsNullOrEmpty(marker.getTitle()))
			AbrirCliente();
	}

	//########################################################################################################
	//########################################################################################################

	@Override
	public boolean onMarkerClick(final Marker marker)
	{
		// An empty title marks the user's own marker, which has no title when created in
		// onLocationChanged.
		if(Primitives.IsNullOrEmpty(marker.getTitle()))
		{
			//Evitar que sejam solicitados outros serviços de Geocoder enquanto o endereço não for traduzido
			oMap.getUiSettings().setAllGesturesEnabled(false);

			// The text depends on whether an address has already been resolved once.
			progressBar(View.VISIBLE, vTitle.equals("") ? "Descobrindo seu endereço..." : "Atualizando seu endereço...");

			// Reverse geocoding runs off the UI thread; onPostExecute re-enables the gestures
			// disabled above.
			new GeocoderTaskLatLng().execute(marker.getPosition());
		}
		else
		{
			// The current zoom is saved so back or a map click can return to it after the tilted
			// zoom to 16.
			vPreviousZoom = oMap.getCameraPosition().zoom;
			animateCamera(marker.getPosition(), 16, 1100, true);
			oLastMarkerOpened = marker;
			marker.showInfoWindow();
		}
		// Returning true consumes the click, so the map's default centering and info-window
		// handling do not run; this method does both itself.
		return true;
	}

	//########################################################################################################
	//########################################################################################################

	@Override
	public void onMapClick(LatLng point)
	{
		// A non-zero tilt means the camera is in a tilted marker or fence view; a plain click
		// resets it. In fence mode the reset is the fence animation itself, which again uses a
		// tilt of 55.
		if(oMap.getCameraPosition().tilt != 0)
		{
			if(isCercaEletronica)
				animateCercaEletronica();
			else
				animateCamera(oMap.getCameraPosition().target, vPreviousZoom, 1100, false);
			oLastMarkerOpened = null;
		}
	}

		@Override
		public void onBackPressed()
		{
			// The first back press closes an open info window and restores the previous zoom; only
			// a press with nothing open finishes the activity.
			if(oLastMarkerOpened != null && oLastMarkerOpened.isInfoWindowShown())
			{
				animateCamera(oMap.getCameraPosition().target, vPreviousZoom, 1100, false);
				oLastMarkerOpened.hideInfoWindow();
				oLastMarkerOpened = null;
			}
			else
			{
				finish();
			}
		}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Configura o mapa do Google Maps.
	 * @return true se o mapa foi carregado
	 */
	private boolean LoadMap()
	{
		boolean bReturned  = false;

		// getMap can return null, for example when the map cannot be created; the caller then
		// falls back to the install prompt.
		SupportMapFragment supportFrag = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapv2);
		this.oMap = supportFrag.getMap();
		if(this.oMap != null)
		{
			// The built-in my-location layer is off because a custom marker is drawn instead. The
			// center button stays hidden until the first fix shows it.
			this.oMap.setMyLocationEnabled(false);
			btnMyLocation.setVisibility(View.GONE);

			this.oMap.setOnInfoWindowClickListener(this);
			this.oMap.setOnMarkerClickListener(this);
			this.oMap.setOnMapClickListener(this);

			// getInfoWindow returns null so the default window frame is kept and only its contents
			// come from getInfoContents.
			this.oMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
			{
				@Override
				public View getInfoWindow(Marker marker)
				{
					return null;
				}

				@Override
				public View getInfoContents(final Marker marker)
				{
					View v = null;
					//Info window do próprio Usuário
					if(Primitives.IsNullOrEmpty(marker.getTitle()))
					{
						v = getLayoutInflater().inflate(R.layout.map_balloon_usuario, null);

						TextView txtTitle = (TextView)v.findViewById(R.id.balloon_item_title);
						TextView txtEndereco = (TextView)v.findViewById(R.id.balloon_item_snippet);

						txtTitle.setText(vTitle);
						txtEndereco.setText(vSubTitle);
					}
					//Info window do cliente
					else
					{
						v = getLayoutInflater().inflate(R.layout.map_balloon_cliente, null);

						TextView txtTitle = (TextView)v.findViewById(R.id.balloon_item_title);
						TextView txtEndereco = (TextView)v.findViewById(R.id.balloon_item_snippet);
						TextView txtPositivado = (TextView)v.findViewById(R.id.balloon_item_positivado);
						TextView txtBloqueado = (TextView)v.findViewById(R.id.balloon_item_bloqueado);
						TextView txtVisitado = (TextView)v.findViewById(R.id.balloon_item_visitado);
						TextView txtPendente = (TextView)v.findViewById(R.id.balloon_item_pendente);
						ImageView image = (ImageView)v.findViewById(R.id.balloon_item_image);

						// The title holds the customer code as text, set in ShowDadosClientes or
						// ShowDadosCercaEletronica.
						int vCodCli = Integer.parseInt(marker.getTitle());
						Clientes oClientesBLL = new Clientes();
						try
						{
							// The customer is loaded on the UI thread each time the window is
							// drawn. The result stays in oClienteAtual for AbrirCliente.
							oClienteAtual = oClientesBLL.CarregarCliente(vCodCli, false);

							// Below the name, the positive and blocked flags are hidden when
							// false. The pin image gives blocked precedence: red for blocked,
							// yellow for not positive, green for positive.
							txtTitle.setText(oClienteAtual.getNome());

							//Endereco
							if(oClienteAtual.getEndereco() != null)
							{
								Endereco oEndereco = oClienteAtual.getEndereco();
								// The number part becomes just "," when empty, or ", 12." for
								// number "12"; a missing commercial phone is shown as " - ".
								txtEndereco.setText(String.format("%s%s %s. %s/%s. CEP: %s\r\nTel: %s",
										oEndereco.getLogradouro().trim(),
										Primitives.IsNullOrEmpty(oEndereco.getNumero()) ? "," : String.format(", %s.", oEndereco.getNumero().trim()),
										oEndereco.getBairro().trim(),
										oEndereco.getCidade().trim(),
										oEndereco.getBairro().trim(),
										oEndereco.getCep().trim(),
										(Primitives.IsNullOrEmpty(oClienteAtual.getTelefoneComercial()) ? " - " : oClienteAtual.getTelefoneComercial().trim())));
							}

							//Flag Positivado
							if(!oClienteAtual.isPositivado())
								txtPositivado.setVisibility(View.GONE);

							//Flag Bloqueado
							if(!oClienteAtual.isBloqueado())
								txtBloqueado.setVisibility(View.GONE);

							//Pin do cliente (Red pin pro bloqueado; yellow pro não positivado e green pro positivado
							if(oClienteAtual.isBloqueado())
								image.setImageResource(R.drawable.icon_red);
							else if(!oClienteAtual.isPositivado())
								image.setImageResource(R.drawable.icon_yellow);
							else
								image.setImageResource(R.drawable.icon_green);

							//Flag Visitado/Pendente
							if(vRoteiroAtual)
							{
								// Visited and pending flags are shown only in route mode, based on
								// the visit list loaded in onCreate.
								if(ClienteRoteiroVisitado(oClienteAtual.getCodigo()))
								{
									txtVisitado.setVisibility(View.VISIBLE);
									txtPendente.setVisibility(View.GONE);
								}
								else
								{
									txtVisitado.setVisibility(View.GONE);
									txtPendente.setVisibility(View.VISIBLE);
								}
							}
						}
						catch (BLLGeneralException e)
						{
							// On failure the window contents become null, so the map falls back to
							// its default rendering. The title is cleared, so later clicks on this
							// marker take the empty-title branch of onMarkerClick. The camera
							// animation keeps target and zoom but removes the tilt.
							AlertDialog.Builder dialog = new AlertDialog.Builder(ActClientesMapa.this);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(e.getMessage());
							dialog.setNeutralButton("OK", null);
							dialog.create().show();

							// Only the business-layer exception clears the customer held by App.
							App.setCliente(null);
							v = null;
							marker.setTitle(null);
							animateCamera(oMap.getCameraPosition().target, oMap.getCameraPosition().zoom, 1100, false);
						}
						catch (Exception e) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(ActClientesMapa.this);
							dialog.setIcon(android.R.drawable.ic_dialog_alert);
							dialog.setTitle("Erro");
							dialog.setMessage(e.getMessage());
							dialog.setNeutralButton("OK", null);
							dialog.create().show();

							// Same recovery as above, without clearing App's customer.
							v = null;
							marker.setTitle(null);
							animateCamera(oMap.getCameraPosition().target, oMap.getCameraPosition().zoom, 1100, false);
						}
						finally {
							// The business object is disposed whether loading succeeded or failed.
							oClientesBLL.Dispose();
						}
					}

					return v;
				}
			});

			//Configurações do usuário
			this.oMap.setTrafficEnabled( Configuracoes.ObterConfiguracaoRegistroBoolean(this.KEY_CHK_TRANSITO, false) );
			// Defaults: traffic off, zoom controls on.
			this.oMap.getUiSettings().setZoomControlsEnabled( Configuracoes.ObterConfiguracaoRegistroBoolean(this.KEY_CHK_CONTROLES_ZOOM, true) );

			// If both satellite and terrain were stored as true, satellite wins.
			if( Configuracoes.ObterConfiguracaoRegistroBoolean(this.KEY_CHK_SATELITE, false) )
				this.oMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else if( Configuracoes.ObterConfiguracaoRegistroBoolean(this.KEY_CHK_TERRENO, false) )
				this.oMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			else
				this.oMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			bReturned = true;
		}
		return bReturned;
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Plota os clientes no mapa.
	 *
	 */
	private void ShowDadosClientes()
	{
		//Carregar a lista de clientes de acordo com o filtro da tela principal e adicionar no mapa
			oMarkersOptions = new ArrayList<MarkerOptions>();
			// The lists are recreated on each call, then filled on the worker thread and read on
			// the UI thread.
			oPolylinesOptions = new ArrayList<PolylineOptions>();
			oItemsMap =  new ArrayList<ItemsMap>();

			// The database query runs off the UI thread; every map call is sent back through
			// runOnUiThread.
			new Thread(new Runnable() {
				public void run() {

					// The main screen's customer filter is narrowed here: route customers only in
					// route mode, only customers with coordinates, addresses loaded, at most 100
					// results.
					Cliente.Search oClienteSearch = App.getFiltroClientes().Copy(App.getFiltroClientes());
					oClienteSearch.setSomenteRoteiro(vRoteiroAtual);
					oClienteSearch.setListarClientesBloqueioDefinitivo(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "LISTAR_CLIENTES_BLOQUEIO_DEFINITIVO", true));
					oClienteSearch.setCarregarEndereco(true);
					oClienteSearch.setSomenteComCoordenadas(true);
					// The cap limits markers, and so the count in the toast, to 100.
					oClienteSearch.setMaximoItens(100);

					Clientes oClientesBLL = new Clientes();
					oListClientes = oClientesBLL.ListarClientes(oClienteSearch);
					// The previous route customer is remembered so each iteration can draw the
					// segment from it to the current one.
					LatLng vPosicaoClienteAnterior = null;
					Cliente oClienteAnterior = null;
					final List<ItemsMap> vItemsTemp = new ArrayList<ItemsMap>();

					for (Cliente item : oListClientes)
					{
						try{

							// A customer without geolocation gets no marker. It also clears
							// vAllHaveCoord, so no route segments are drawn from then on; for
							// example, if the third customer lacks coordinates, only the segment
							// from the first to the second exists.
							if(item.getGeolocalizacao() == null){
								vAllHaveCoord = false;
								continue;
							}

							//Posicao do cliente no mapa
							LatLng vPosicaoClienteAtual = new LatLng(item.getGeolocalizacao().getLatitude(), item.getGeolocalizacao().getLongitude());

							//MarkerOptions do cliente
							MarkerOptions vMarkerOptions = new MarkerOptions();
							vMarkerOptions.position(vPosicaoClienteAtual);
							// The customer code stored as the title lets the info window reload
							// the customer and separates customer markers from the user's untitled
							// marker.
							vMarkerOptions.title(String.valueOf(item.getCodigo()));

							int vIdPin;
							// Blocked takes precedence over positive when choosing the pin color.
							if(item.isBloqueado())
								vIdPin = R.drawable.map_pin_red;
							else if(item.isPositivado())
								vIdPin = R.drawable.map_pin_green;
							else
								vIdPin = R.drawable.map_pin_yellow;

							// Items and marker options are appended in the same pass and in the
							// same order, so index i in vItemsTemp matches the i-th marker option.
							// The UI thread relies on this to attach each created Marker; until
							// then the item's marker is null.
							ItemsMap oItemMap = new ItemsMap(vIdPin, null, item.getNome(), item.getCodigo());
							vItemsTemp.add(oItemMap);

							oMarkersOptions.add(vMarkerOptions.icon(BitmapDescriptorFactory.fromResource(vIdPin)));

							//Plotar a rota "sujeira" se for Modo Roteiro (validando todos os clientes que possuem coordenadas)
							if(vRoteiroAtual && vAllHaveCoord)
							{
								// The first route customer only sets the starting point; segments
								// begin from the second one.
								if(vPosicaoClienteAnterior != null)
								{
									// A segment turns green only when both ends are visited;
									// visited to pending, for example, stays red.
									int COLOR = R.color.red_overlay;
									if(ClienteRoteiroVisitado(oClienteAnterior.getCodigo()) && ClienteRoteiroVisitado(item.getCodigo()))
										COLOR = R.color.green_overlay;

									PolylineOptions line = new PolylineOptions().add(vPosicaoClienteAnterior, vPosicaoClienteAtual).geodesic(true);
									line.color(getResources().getColor(COLOR));
									oPolylinesOptions.add(line);
								}
								// The current position becomes the start of the next segment.
								vPosicaoClienteAnterior = new LatLng(vPosicaoClienteAtual.latitude, vPosicaoClienteAtual.longitude);
								oClienteAnterior = item;
							}
						}
						catch (Exception e) {
							// A customer whose data fails is logged and skipped; the loop
							// continues with the next one.
							Log.w("PESALES", "Problemas ao carregar dados de Geolocalizacao do cliente " + item.getCodigo());
						}
					}
					oClientesBLL.Dispose();

					// Markers and polylines can only be added on the UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The running index pairs each created Marker with the ItemsMap entry
							// at the same position, so list clicks can open the right marker.
							int i = 0;
							Marker mark;
							for(MarkerOptions marker : oMarkersOptions)
							{
								mark = oMap.addMarker(marker);
								vItemsTemp.get(i++).setMarker(mark);
							}
							// Entries are published only after they have markers, so the list
							// dialog never sees half-built items.
							oItemsMap.addAll(vItemsTemp);

							for(PolylineOptions line : oPolylinesOptions)
							{
								oMap.addPolyline(line);
							}

							String vRotaTracada = "";
							// The second toast line appears only when at least one segment was
							// drawn.
							if(oPolylinesOptions.size() > 0)
								vRotaTracada = "\nRota traçada com sucesso.";

							// "%,d" groups digits with the default locale's separator; 100 markers
							// yield "100 clientes carregados.".
							Toast.makeText(ActClientesMapa.this, String.format("%,d clientes carregados.%s", (oMarkersOptions.size()), vRotaTracada), Toast.LENGTH_SHORT).show();

							// Explains a missing route when route mode found a customer without
							// coordinates.
							if(vRoteiroAtual && !vAllHaveCoord)
								Toast.makeText(ActClientesMapa.this, "Rota não traçada, pois nem todos os clientes possuem coordenadas cadastradas.", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}).start();
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Rotina para mostrar a cerca eletrônica do cliente
	 */
	private void ShowDadosCercaEletronica()
	{
		//Carregar o cliente atual e adicionar no mapa
		oMarkersOptions = new ArrayList<MarkerOptions>();

		//Thread
		new Thread(new Runnable() {
			@Override
			public void run() {

				//Cliente Search
				Cliente oCliente = App.getCliente();
				// The search is built from the customer held by App and restricted to its code.
				Cliente.Search oClienteSearch = oCliente.new Search();

				oClienteSearch.setSomenteRoteiro(vRoteiroAtual);
				oClienteSearch.setCarregarEndereco(true);
				oClienteSearch.setSomenteComCoordenadas(true);
				oClienteSearch.setCodigo(oCliente.getCodigo());

				Clientes oClientesBLL = new Clientes();
				oListClientes = oClientesBLL.ListarClientes(oClienteSearch);	//Deveria ser somente 1
				oClientesBLL.Dispose();

				// Fence radius in meters from configuration, "500" by default; a non-numeric value
				// makes parseDouble throw on this worker thread.
				final double vToleranciaCercaEletronica = Double.parseDouble(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_EDGE_METERS_SIZE", "500"));

				for (Cliente item : oListClientes)
				{
					//Posicao do cliente no mapa
					pPosicaoCliente = new LatLng(item.getGeolocalizacao().getLatitude(), item.getGeolocalizacao().getLongitude());

					//MarkerOptions do cliente
					MarkerOptions vMarkerOptions = new MarkerOptions();
					// pPosicaoCliente is reassigned for every returned customer, so with several
					// results the last one becomes the fence target.
					vMarkerOptions.position(pPosicaoCliente);
					vMarkerOptions.title(String.valueOf(item.getCodigo()));

					int vIdPin;
					if(item.isBloqueado())
						vIdPin = R.drawable.map_pin_red;
					else if(item.isPositivado())
						vIdPin = R.drawable.map_pin_green;
					else
						vIdPin = R.drawable.map_pin_yellow;

					oMarkersOptions.add(vMarkerOptions.icon(BitmapDescriptorFactory.fromResource(vIdPin)));
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						//Adicionar raio de cerca eletrônica no mapa (do cliente)
						for(MarkerOptions marker : oMarkersOptions)
						{
							// Each customer marker gets a blue circle of the fence radius.
							oMap.addMarker(marker);
							addCircle(marker.getPosition(), vToleranciaCercaEletronica, R.color.blue_overlay, R.color.blue);
						}

						//Adicionar cerca eletrônica do usuário (RCA)
						if(markerMyLocation != null && circleUser == null)
						{
							// The user's circle, distance toast and line are added only if a fix
							// exists and onLocationChanged has not already added them.
							LatLng oMyLocation = markerMyLocation.getPosition();
							circleUser = addCircle(oMyLocation, vToleranciaCercaEletronica, R.color.green_overlay, R.color.green);

							Double vDistance = Utilities.getDistance(pPosicaoCliente, oMyLocation);

							Toast.makeText(ActClientesMapa.this,
									String.format("Distância calculada: %s", Utilities.ToDistanceString(vDistance)),
									Toast.LENGTH_LONG).show();

							//Adicionar linha reta entre o usuário e o cliente
							polyLineUsuario = addPolyline(oMyLocation, pPosicaoCliente, R.color.red_overlay);
						}

						// Does nothing unless both the user and customer positions are known.
						animateCercaEletronica();

						if(vRoteiroAtual && !vAllHaveCoord)
							Toast.makeText(ActClientesMapa.this, "Rota não traçada, pois nem todos os clientes possuem coordenadas cadastradas.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Posiciona a camera na localizacao do usuario, inclinada na direcao do cliente
	 */
	private void animateCercaEletronica()
	{
		// Both positions are needed; until then the camera is left as it is.
		if(markerMyLocation != null && pPosicaoCliente != null)
		{
			//Configurar a posicao da camera levando em consideracao a localizacao atual e a localizacao do cliente
			Location client = new Location("CLIENTE");
			client.setLatitude(pPosicaoCliente.latitude);
			client.setLongitude(pPosicaoCliente.longitude);

			Location user = new Location("USUARIO");
			user.setLatitude(markerMyLocation.getPosition().latitude);
			user.setLongitude(markerMyLocation.getPosition().longitude);

			// bearingTo gives degrees east of true north. With the customer due east of the user,
			// about 90, the map turns so the customer lies straight ahead.
			float targetBearing = user.bearingTo(client);

			//Mostrar as localizacoes ao mesmo tempo com animalção e posição
			CameraPosition oCameraPosition = new CameraPosition.Builder().target(markerMyLocation.getPosition()).zoom(16).tilt(55).bearing(targetBearing).build();
			// The camera centers on the user at zoom 16 with a 55-degree tilt facing the customer,
			// over one second.
			oMap.animateCamera(CameraUpdateFactory.newCameraPosition(oCameraPosition), 1000, null);
		}
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Abrir os dados do Cliente atual
	 */
	private void AbrirCliente()
	{
		// The customer is handed over through App; it is the one whose info window was built most
		// recently.
		App.setCliente(oClienteAtual);
		Intent newIntent = new Intent(getApplicationContext(), ActClientesDetalhes.class);
		startActivity(newIntent);
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Selecionar um cliente na Lista de clientes do roteiro de visitas e retorna true/false informando se ele está visitado
	 * @param pCodCliente - Código do Cliente que deverá ser procurado na lista de clientes do roteiro
	 * @return True/False. True = Visitado. False = Não Visitado (Pendente)
	 */
	private boolean ClienteRoteiroVisitado(int pCodCliente)
	{
		boolean bReturned = false;

		if(oListRoteiroVisitas != null)
		{
			// A customer with several route entries counts as visited if any one has status 2; the
			// loop stops at the first such match.
			for(int i = 0; i < oListRoteiroVisitas.size() && !bReturned; i++)
			{
				RoteiroVisita oRoteiroItem = oListRoteiroVisitas.get(i);
				if(oRoteiroItem.getCodigoCliente() == pCodCliente)
				{
					//Status 2 = Visitado
					if(oRoteiroItem.getStatus() == 2)
						bReturned = true;
				}
			}
		}
		return  bReturned;
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Animar a Camera em direção a coordenada recebida
	 * @param coord - A coordenada que será focada
	 */
	@SuppressWarnings("deprecation")
	private void animateCamera(LatLng coord, float zoom, int millis_animate, boolean inclinar)
	{
		CameraPosition oCameraPosition;
		// Tilt 60 gives the zoomed marker view; tilt 0 is the state that onMapClick treats as
		// already reset.
		if(inclinar)
				oCameraPosition = new CameraPosition.Builder().target(coord).zoom(zoom).tilt(60).build();
		else
				oCameraPosition = new CameraPosition.Builder().target(coord).zoom(zoom).tilt(0).build();

		// No callback is passed, so nothing runs when the animation ends or is cancelled.
		oMap.animateCamera(CameraUpdateFactory.newCameraPosition(oCameraPosition), millis_animate, null);
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Adiciona um Circulo no mapa
	 * @return Circle
	 */
	@SuppressWarnings("deprecation")
	private Circle addCircle(LatLng position, double radius, int cor, int cor_borda)
	{
		CircleOptions circleOptions = new CircleOptions();
	    circleOptions.center(position);
	    circleOptions.radius(radius);
	    // The radius is in meters and the colors are resource ids resolved here; the stroke is 1.8
	    // pixels.
	    circleOptions.strokeWidth((float) 1.8);
	    circleOptions.strokeColor(getResources().getColor(cor_borda));
	    circleOptions.fillColor(getResources().getColor(cor));

	    return oMap.addCircle(circleOptions);
	}

	//########################################################################################################

	/**
	 * Adiciona uma linha no mapa
	 * @param from - LatLng from
	 * @param to - LatLng to
	 * @param color - Identificação da cor a ser definida
	 * @return Poliline
	 */
	@SuppressWarnings("deprecation")
	private Polyline addPolyline(LatLng from, LatLng to, int color)
	{
		// A geodesic line follows the shortest path over the earth's surface instead of a straight
		// screen line.
		PolylineOptions line = new PolylineOptions().add(from, to).geodesic(true);
		line.color(getResources().getColor(color));
		return oMap.addPolyline(line);
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Atualizar o mapa de acordo com as configurações do usuário
	 */
	@SuppressWarnings("deprecation")
	private void showConfigMapa()
	{
		//Dialog de configuração do mapa
			final Dialog dialog = new Dialog(this);
			dialog.setTitle("Configurar Mapa");
			dialog.setContentView(R.layout.clientes_mapa_configuracao);

		//Controls
			final CheckBox chkSatelite = (CheckBox)dialog.findViewById(R.id.chkSatelite);
			final CheckBox chkTerreno = (CheckBox)dialog.findViewById(R.id.chkTerreno);
			final CheckBox chkControlesZoom = (CheckBox)dialog.findViewById(R.id.chkControlesZoom);
			final CheckBox chkTransito = (CheckBox)dialog.findViewById(R.id.chkTransito);

		//Set Values
		chkSatelite.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_SATELITE, false));
		chkTerreno.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_TERRENO, false));
		chkTransito.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_TRANSITO, false));
		chkControlesZoom.setChecked(Configuracoes.ObterConfiguracaoRegistroBoolean(KEY_CHK_CONTROLES_ZOOM, true));

		//Listener
		CompoundButton.OnCheckedChangeListener oChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				String key_pref = "";
				// Satellite and terrain exclude each other. Unchecking the other box fires this
				// listener again and sets the normal type, so the setMapType call that follows
				// must come after that uncheck to leave the chosen type in place.
				if(chkSatelite == buttonView)
				{
					key_pref = KEY_CHK_SATELITE;
					if(isChecked)
					{
						// The other key is saved as false here as well as by the re-entrant call,
						// so storage agrees even if that call runs first.
						if(chkTerreno.isChecked())
						{
							Configuracoes.SalvarConfiguracaoRegistroBoolean(KEY_CHK_TERRENO, false);
							chkTerreno.setChecked(false);
						}
						oMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					}
					else
						oMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				else if(chkTerreno == buttonView)
				{
					key_pref = KEY_CHK_TERRENO;
					if(isChecked)
					{
						if(chkSatelite.isChecked())
						{
							Configuracoes.SalvarConfiguracaoRegistroBoolean(KEY_CHK_SATELITE, false);
							chkSatelite.setChecked(false);
						}
						oMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					}
					else
						oMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				else if(chkTransito == buttonView)
				{
					oMap.setTrafficEnabled(isChecked);
					key_pref = KEY_CHK_TRANSITO;
				}
				else if(chkControlesZoom == buttonView)
				{
					oMap.getUiSettings().setZoomControlsEnabled(isChecked);
					key_pref = KEY_CHK_CONTROLES_ZOOM;
				}

				// The key stays empty only for a button this listener does not know, and then
				// nothing is saved.
				if (!key_pref.equals(""))
					Configuracoes.SalvarConfiguracaoRegistroBoolean(key_pref, isChecked);
			}
		};

		//Set
		chkSatelite.setOnCheckedChangeListener(oChangeListener);
		// Listeners are attached only after the boxes receive their stored values, so loading them
		// triggers no saves or map changes.
		chkTerreno.setOnCheckedChangeListener(oChangeListener);
		chkTransito.setOnCheckedChangeListener(oChangeListener);
		chkControlesZoom.setOnCheckedChangeListener(oChangeListener);

		//Show
		dialog.show();
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Adapter utilizado para visualização e manuseio da lista de clientes no mapa
	 *
	 * @param items - Lista de Cliente do mapa
	 * @return - Um ListAdapeter para ser atribuído a uma lista de seleção
	 */
	private ListAdapter getAdapterItemsMap(List<ItemsMap> items)
	{
		// The adapter is built over the given list, here oItemsMap, so its rows reflect that
		// list's entries.
		ArrayAdapterMaxima<ItemsMap> adapter = new ArrayAdapterMaxima<ItemsMap>(ActClientesMapa.this, R.layout.clientes_mapa__items_row, items) {

			ViewHolder holder;
			class ViewHolder {
				public TextView txtNome;
				public TextView txtCodigoCliente;
				public ImageView imgPin;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater)ActClientesMapa.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(convertView == null){
					convertView = inflater.inflate(R.layout.clientes_mapa__items_row, null);
				}

				final ItemsMap item = (ItemsMap)this.getItem(position);
				// A fresh holder is filled on every call, so row views are looked up each time a
				// row is bound.
				holder = new ViewHolder();

				holder.txtNome = (TextView)convertView.findViewById(R.id.txtClienteNome);
				holder.txtCodigoCliente = (TextView)convertView.findViewById(R.id.txtClienteCodigo);
				holder.imgPin = (ImageView)convertView.findViewById(R.id.imgPin);

				holder.txtNome.setText(item.getNomeCliente());
				// The code is shown with locale digit grouping; for example, 12345 appears as
				// "12,345" in a comma-grouping locale.
				holder.txtCodigoCliente.setText(String.format("%,d", item.getCodCliente()));
				holder.imgPin.setImageResource(item.getImageID());

				// Tapping a row acts like tapping that customer's pin: the camera tilts in and the
				// info window opens, then the dialog closes.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// The marker is null until the UI thread attached it; such rows only close
						// the dialog.
						if(item.getMarker() != null)
							onMarkerClick(item.getMarker());
						dialogItemsMap.dismiss();
					}
				});

				return convertView;
			}
		};

		return adapter;
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Carregar a lista de clientes OnScreen
	 */
	private void LoadListItemsMap()
	{
		// The dialog is kept in a field so later menu clicks can reshow it without rebuilding.
		dialogItemsMap  = new Dialog(this);
		dialogItemsMap.setTitle("Clientes do Mapa");
		dialogItemsMap.setContentView(R.layout.clientes_mapa__items);

		final ListView listViewItemsMap = (ListView) dialogItemsMap.findViewById(R.id.list);
		// Created on the UI thread, so runnables posted to it run there.
		final Handler handler =  new Handler();

		App.ProgressDialogShow(this, "Carregando...");
		// The worker thread only posts back to the UI thread, where the adapter is set, the
		// progress dialog dismissed and the list dialog shown.
		new Thread()
		{
			@Override
			public void run() {
				handler.post(new Runnable()
				{
					@Override
					public void run() {

						// A new adapter is built on first use; otherwise the existing one is
						// refilled from oItemsMap.
						if (listViewItemsMap.getAdapter() == null)
							listViewItemsMap.setAdapter(getAdapterItemsMap(oItemsMap));
						else
						{
							ArrayAdapterMaxima<ItemsMap> adapter = ((ArrayAdapterMaxima<ItemsMap>) listViewItemsMap.getAdapter());
							adapter.cleanAndAddAll(oItemsMap);
							listViewItemsMap.setAdapter(adapter);
						}

						App.ProgressDialogDimiss(ActClientesMapa.this);
						dialogItemsMap.show();
					}
				});
			}
		}.start();
	}

	//########################################################################################################
	//########################################################################################################
	//########################################################################################################
	//########################################################################################################

	/**
	 * Configura o mapa se necessário (Google Play Services/Google Maps)
	 */
	private void setUpMapIfNeeded()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Instalar o Google Maps");
	    builder.setMessage("Para que o mapa de clientes funcione, você deve ter em seu dispositivo o aplicativo do Google Maps instalado. Deseja ir a Play Store para instalá-lo agora?");
	    // Not cancelable, so the user must pick Sim or Não; both paths end by closing the
	    // activity.
	    builder.setCancelable(false);
	    //Positive
	    builder.setPositiveButton("Sim", getGoogleMapsListener());
	    //Negative
	    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showDialogAlert();
            }
        });

	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Listener que abre o Google Maps na Play Store e encerra a tela
	 */
	private DialogInterface.OnClickListener getGoogleMapsListener()
	{
		return new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{
				 // Opens the Maps app listing through the market scheme, then closes the map
				 // screen.
				 Intent intent = new Intent(Intent.ACTION_VIEW,
			     Uri.parse("market://details?id=com.google.android.apps.maps"));
			     startActivity(intent);
			     finish();
			}
		};
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Mostra uma mensagem de alerta informando que o mapa não funcionará.
	 */
	public void showDialogAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("O mapa irá funcionar somente após a instalação dos componentes necessários (Google Play Services e Google Maps). Se tiver alguma dúvida, entre em contato com o suporte técnico.");
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Without the components the map is useless, so confirming the alert closes the
            	// activity.
            	finish();
            }
        });

        builder.create().show();
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Verifica em cada onResume se o Google Play Services está instalado
	 */
	private void checkGooglePlayServicesAvailability()
	{
	    // Any result other than SUCCESS shows the library's error dialog for that code.
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS)
	    {
	    	PLAY_SERVICE_IS_AVALIABLE = false;
			try
			{
				// Cancelling the library dialog falls through to the closing alert.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 69);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog)
					{
						showDialogAlert();
					}
				});

				dialog.show();

			} catch (Exception e) {
				// If the error dialog cannot be built or shown, the closing alert is shown
				// instead.
				showDialogAlert();
			}
	    }
	    else
	    	PLAY_SERVICE_IS_AVALIABLE = true;
	    Log.d("GooglePlayServicesUtil Check", "Result is: " + resultCode);
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Busca o melhor provider disponível para localização do dispositivo
	 * @return Location mais recente do provider filtrado
	 */
	private Location defineProviderLocation()
	{
    	Criteria criteria = new Criteria();
		// Fine accuracy asks for the most precise provider available.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// An enabled provider is preferred; a disabled one is used only when none is enabled.
		String provider = oLocationManager.getBestProvider(criteria, true);
		if(provider == null)
			provider = oLocationManager.getBestProvider(criteria, false);
		// With no provider at all, nothing is registered and the caller gets null; the watchdog
		// later offers the settings screen.
		if(provider == null)
			return null;
		Location mostRecentLocation = oLocationManager.getLastKnownLocation(provider);

		// Updates arrive at most every 2000 ms and only after moving at least 50 meters.
		oLocationManager.requestLocationUpdates(provider, 2000, 50, this);

		return mostRecentLocation;
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Atualiza a posição do usuário no mapa ao receber uma nova localização
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		// The first fix creates the user marker; later fixes move it and, in fence mode, its
		// circle and line.
		LatLng oNewLocation = new LatLng(location.getLatitude(), location.getLongitude());
		if(markerMyLocation != null)
		{
			markerMyLocation.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
			// Only fence mode keeps the circle and line tied to the user's position.
			if(isCercaEletronica)
			{
				if(circleUser != null)
					circleUser.setCenter(oNewLocation);

				if(polyLineUsuario != null)
				{
					List<LatLng> oPoints = new ArrayList<LatLng>();
					oPoints.add(oNewLocation);
					oPoints.add(pPosicaoCliente);
					polyLineUsuario.setPoints(oPoints);
				}

				// The camera follows the user only while no marker has been opened with the tilted
				// zoom.
				if(oLastMarkerOpened == null)
					animateCercaEletronica();
			}
		}
		else
		{
			// The marker has no title, which is how the click and info-window code tell it apart
			// from customer markers.
			markerMyLocation = oMap.addMarker(new MarkerOptions().position(oNewLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_rca)));
			// If the user is looking at an opened marker, the camera is not moved; a toast reports
			// the fix instead.
			if(oLastMarkerOpened == null)
			{
				if(isCercaEletronica)
				{
					//Adicionar Cerca Eletrônica na nova posição
					if(circleUser == null && pPosicaoCliente != null)
					{
						// This uses the same setting and default as ShowDadosCercaEletronica. The
						// circle is created here only once the client position is known and that
						// routine has not created it yet.
						final double vToleranciaCercaEletronica = Double.parseDouble(Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "GPS_EDGE_METERS_SIZE", "500"));
						//Adicionar cerca eletrônica do usuário (RCA)
						circleUser = addCircle(oNewLocation, vToleranciaCercaEletronica, R.color.green_overlay, R.color.green);

						Double vDistance = Utilities.getDistance(pPosicaoCliente, oNewLocation);
						Toast.makeText(ActClientesMapa.this,
								String.format("Distância calculada: %s", Utilities.ToDistanceString(vDistance)),
								Toast.LENGTH_LONG).show();

						//Adicionar linha reta entre o usuário e o cliente
						polyLineUsuario = addPolyline(oNewLocation, pPosicaoCliente, R.color.red_overlay);
					}

					// Once the user marker exists, the fence view is animated if the customer
					// position is also known.
					animateCercaEletronica();
				}
				else
					animateCamera(oNewLocation, 15, 100, false);
			}
			else
				Toast.makeText(this, "Localização atual definida", android.widget.Toast.LENGTH_SHORT).show();

			//Liberando o botão para "Centralizar no mapa"
			btnMyLocation.setVisibility(View.VISIBLE);

			//Escondendo o progress bar
			linearWatingLocation.setVisibility(View.GONE);
		}
	}

	//########################################################################################################
	//########################################################################################################

	/**
	 * Redefinir o provider da localizacao recebida após o GPS ter sido modificado (GPS desativado, etc).
	 */
	@Override
	public void onProviderDisabled(String provider)
	{
		defineProviderLocation();
	}

	/**
	 * Redefinir o provider da localizacao
	 */
	@Override
	public void onProviderEnabled(String provider)
	{
		defineProviderLocation();
	  }

	/**
	 * Não é utilizado
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){}

	//########################################################################################################
	//########################################################################################################
	//########################################################################################################
	//########################################################################################################

	class Task implements Runnable
	{
		/**
		 * Counts ticks; the first run comes one second after onCreate.
		 */
		private int count = 0;

		@Override
		public void run()
		{
			// count reaches 15 on the sixteenth run, about 16 seconds after start; until then the
			// task reposts itself every second.
			if(count == 15)
			{
				// The dialog appears only if no fix has arrived; either way polling stops here.
				showDialogLocationNotFound();
				serviceHandler.removeCallbacks(myTask);
				// The handler and task fields are cleared after the callbacks are removed, so this
				// watchdog runs only once per activity instance.
				serviceHandler = null;
				myTask = null;
				Runtime.getRuntime().gc();
			}
			else
			{
				count++;
				serviceHandler.postDelayed(this, 1000);
			}
		}
	}

	private void showDialogLocationNotFound()
	{
		// A location that arrived in time means there is nothing to report.
		if(markerMyLocation == null)
		{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Não é possível determinar sua localização. Talvez a permissão de localização esteja desabilitada. Deseja verificar?");
				builder.setCancelable(false);
				builder.setNegativeButton("Não", null);
				//Positive
				builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// Opens the system location settings so the user can enable a provider.
			        	startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			        }
			    });

			    builder.create().show();
		}
	}

	//########################################################################################################
	//########################################################################################################
	//########################################################################################################
	//########################################################################################################

	/**
	 * Mostra ou esconde a barra de progresso com o texto informado
	 */
	private void progressBar(int visibility, String text){
		// The same strip serves both the location wait and the geocoding wait; only the text
		// changes.
		linearWatingLocation.setVisibility(visibility);
		txtWatingLocation.setText(text);
	}

	private class GeocoderTaskLatLng extends AsyncTask<LatLng, Void, List<Address>> {

		/**
		 * Holds the last exception message; the result list stays null when an error occurs.
		 */
		private String msg_erro = "";

        @Override
        protected List<Address> doInBackground(LatLng... locationName)
        {
            // Creating an instance of Geocoder class
        	Geocoder geocoder = new Geocoder(getBaseContext());
            List<Address> addresses = null;

            try
            {
                // At most one address is requested, so the result has zero or one entries.
                addresses = geocoder.getFromLocation(locationName[0].latitude, locationName[0].longitude, 1);
            }
            catch (IOException e) {
            	// On I/O failure addresses stays null, which onPostExecute reports as service
            	// unavailable.
            	msg_erro = e.getMessage();
            	Log.e("PESALES_GEO_TASK", msg_erro);
            }
            catch (Exception e) {
            	msg_erro = e.getMessage();
            	Log.e("PESALES_GEO_TASK", e.getMessage());
            }

            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses)
        {
        	// The strip is hidden and its text reset to the location-wait message; gestures are
        	// re-enabled whatever the outcome.
        	progressBar(View.GONE, "Aguardando localização atual...");
    		oMap.getUiSettings().setAllGesturesEnabled(true);

            // Null means the lookup failed; an empty list means no address matched the point.
            if(addresses == null) {
                Toast.makeText(getBaseContext(), "Serviço indisponível. Tente novamente mais tarde", Toast.LENGTH_SHORT).show();
            }
            else if(addresses.size()==0){
                Toast.makeText(getBaseContext(), "Endereço não encontrado", Toast.LENGTH_SHORT).show();
            }
            else if(addresses.size()==1){

                Address address = (Address) addresses.get(0);

                // Atualizar as informações de endereço do usuário
            	vTitle = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
            	vSubTitle = (address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(1) : "")
            				+ (address.getMaxAddressLineIndex() > 1 ? ", " + address.getAddressLine(2) : "");


				// The user marker is opened the same way as a customer marker, so back and map
				// click restore the saved zoom.
				vPreviousZoom = oMap.getCameraPosition().zoom;
				animateCamera(markerMyLocation.getPosition(), 16, 1100, true);

				oLastMarkerOpened = markerMyLocation;
				markerMyLocation.showInfoWindow();
            }
        }
    }

	//########################################################################################################
	//########################################################################################################
	//########################################################################################################
	//########################################################################################################

	private class ItemsMap
	{
		/**
		 * Drawable resource id of the map pin, reused as the row icon in the list dialog.
		 */
		private int imageID;
		/**
		 * Null until the UI thread attaches the Marker created for this customer.
		 */
		private Marker marker;
		private String nomeCliente;
		private int codCliente;

		public ItemsMap(int imageID, Marker marker, String nomeCliente, int codCliente) {
			this.imageID = imageID;
			this.marker = marker;
			this.nomeCliente = nomeCliente;
			this.codCliente = codCliente;
		}

		public int getImageID() {
			return imageID;
		}
		public void setImageID(int imageID) {
			this.imageID = imageID;
		}
		public Marker getMarker() {
			return marker;
		}
		public void setMarker(Marker marker) {
			this.marker = marker;
		}
		public String getNomeCliente() {
			return nomeCliente;
		}
		public void setNomeCliente(String nomeCliente) {
			this.nomeCliente = nomeCliente;
		}
		public int getCodCliente() {
			return codCliente;
		}
		public void setCodCliente(int codCliente) {
			this.codCliente = codCliente;
		}
	}

	//########################################################################################################
}
