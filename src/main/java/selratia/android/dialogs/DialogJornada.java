/*
 * Runs the work-day time-clock dialog. It picks today's schedule entry and shows one of two
 * screens: entry and lunch buttons over a map of the current position, or a read-only list of
 * records. During an active lunch it can also show a countdown. Location comes from a
 * fused-location client connected in onCreateView, and each accepted fix is kept in the location
 * field that validar and salvarPonto read later. A button tap goes through onClick, validar and a
 * confirmation to salvarPonto; registrarPonto then checks the device clock against the server Date
 * header before Util saves and sends the record. On dismiss the listener is told whether the user
 * is inside the work day, at lunch, and whether the journey is enforced.
 */
package selratia.android.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.JornadaRest;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Jornada.AtualizarTelaDialogJornada;
import selratia.android.Jornada.ConfiguracaoJornada;
import selratia.android.Jornada.EnviarJustificativaAtrasoCallback;
import selratia.android.Jornada.JobJornadaSync;
import selratia.android.Jornada.JornadaAndroidInterface;
import selratia.android.Jornada.JustificativaAtraso;
import selratia.android.Jornada.Periodos;
import selratia.android.Jornada.RegistroPonto;
import selratia.android.Jornada.UsuarioJornada;
import selratia.android.Jornada.Util;
import selratia.android.R;
import selratia.android.activities.ActFerramentasDesbloqueioCliente;
import selratia.android.activities.ActLogin;
import selratia.android.activities.ActMenu;
import selratia.android.adapters.AdapterJornada;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogJornada extends DialogFragment
        implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, LocationListener,
        View.OnClickListener, AtualizarTelaDialogJornada {

    /**
     * Indexed with Calendar.DAY_OF_WEEK minus 1, so Sunday (1) reads index 0 and Saturday (7)
     * reads index 6. The strings are resolved once, from the application context, when the class
     * is first loaded.
     */
    public static String[] DIASEMANAARRAY = {App.getAppContext().getString(R.string.domingo),
            App.getAppContext().getString(R.string.segunda), App.getAppContext().getString(R.string.terca),
            App.getAppContext().getString(R.string.quarta), App.getAppContext().getString(R.string.quinta),
            App.getAppContext().getString(R.string.sexta), App.getAppContext().getString(R.string.sabado)};

    /**
     * Accuracy ceiling for fixes. onLocationChanged keeps a fix only when its reported accuracy is
     * at most this value: a fix reporting 100 is kept and one reporting 120 is ignored.
     */
    public static int qualidadeGpsMax = 100;

    public View view;
    public TextView tempoContadorET;
    public LinearLayout lljornada;
    public LinearLayout llContador;
    /**
     * Filled from Util.getParametros in onCreateView. carregarDados, validar and salvarPonto all
     * read it, so none of them may run before onCreateView.
     */
    public Parametros parametros;
    public UsuarioJornada usuarioJornada;
    public TextView descricao_prox_jornada_1, descricao_prox_jornada_2,
            descricao_prox_jornada_3, saudacao, tituloJornada;
    public LinearLayout ll_map;
    /**
     * Static, so it is shared by every instance. carregarDados clears it and then sets it to
     * today's entry, and the static setMapLocation reads it to decide whether the map is shown.
     */
    public static ConfiguracaoJornada configuracaoJornada = null;
    public static ArrayList<LatLng> coordList = null;
    public MapView mapView;
    public GoogleMap map;
    public Button bt_acao;
    public Button bt_almoco;
    /**
     * Last accepted fix. Only onLocationChanged sets it, and validar clears it when it is more
     * than 20 minutes old.
     */
    public Location location;
    /**
     * The single marker currently on the map. setMapLocation removes it before adding a new one,
     * so repeated fixes never leave more than one marker.
     */
    public static Marker markerOptions;
    public CheckBox cb_mostrar_registros;
    public CheckBox salvar_comprovante;
    /**
     * Built by validar from the GPS, mobile-data and Wi-Fi state, and reset at the start of each
     * call. onClick appends it to the confirmation text, and salvarPonto copies it into the
     * record's Observacoes.
     */
    public String obs = "";
    public ImageButton compartilhar;
    public GoogleApiClient mGoogleApiClient = null;
    public LocationRequest mLocationRequest;
    public ProgressDialog progressBar;
    /**
     * Read once, when the instance is created, with false as the default. salvarPonto only asks
     * for a late-arrival justification when this is true.
     */
    public boolean isExibirDialogJustificaAtraso = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
            "JUSTIFICAR_ATRASO_JORNADA_INICIAL", Boolean.FALSE);
    /**
     * Only created by carregarDados while a lunch is running in automatic-journey mode. Both the
     * handler and onActivityResult cancel it before reloading the screen.
     */
    public CountDownTimer countDownTimerAlmoco = null;

    // Mensagem com valor -1 libera o almoco de hoje e recarrega a tela.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message.obj is cast to Integer, and any value other than -1 is ignored. Storing
            // Util.getCalendar(0, 0, 0)'s time as the unlock date makes it equal to the value
            // carregarDados compares it with, so the reload skips the countdown branch.
            if ((Integer) message.obj == -1) {
                Util.setDataDesbloqueio(Util.getCalendar(0, 0, 0).getTimeInMillis());
                if (countDownTimerAlmoco != null) {
                    countDownTimerAlmoco.cancel();
                }
                carregarDados(view);
            }
        }
    };

    /**
     * The map is visible only when today has a working-day entry and both coordinates are nonzero.
     * Otherwise it is INVISIBLE, which keeps its space in the layout. The camera still moves to
     * zoom level 15 and a marker is still placed, even at (0, 0).
     */
    public static void setMapLocation(GoogleMap map, MapView mapa, double lat, double lon) {
        if (configuracaoJornada != null &&
                !configuracaoJornada.DiaFolga && lat != 0 && lon != 0) {
            mapa.setVisibility(View.VISIBLE);
        } else {
            mapa.setVisibility(View.INVISIBLE);
        }
        if (markerOptions != null)
            markerOptions.remove();
        LatLng pos = new LatLng(lat, lon);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
        markerOptions = map.addMarker(new MarkerOptions().position(pos));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Must be set before the dialog closes. onCancel and onDismiss skip every notification while
     * it is null.
     */
    public void setOnDismissDialogJornada(OnDimissDialogJornada dimissDialogJornada) {
        this.onDimissDialogJornada = dimissDialogJornada;
    }

    /**
     * Asks for high-accuracy fixes about every 10 seconds, and never faster than every 5 seconds,
     * delivered to onLocationChanged. The client must already be connected, which is why only
     * onConnected calls this.
     */
    public void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    public OnDimissDialogJornada onDimissDialogJornada;

    /**
     * Callbacks disparados ao cancelar ou fechar o dialog da jornada.
     */
    public interface OnDimissDialogJornada {

        /**
         * Metodo chamado ao fechar dialog da jornada.
         */
        void OnCalledDimissDialogJornada(DialogInterface dialogInterface, boolean chamou);

        /**
         * Metodo chamado ao cancelar dialog da jornada.
         */
        void OnCalledCancelDialogJornada(DialogInterface dialogInterface, boolean chamou);

        /**
         * Metodo chamado ao fechar dialog da jornada.
         */
        void foraDaJornada(boolean atualizar, boolean jornadaAuto, boolean foraJornada, boolean foraAlmoco);

        /**
         * Metodo chamado ao fechar dialog da jornada.
         */
        void inJornada(boolean atualizar, boolean jornadaAuto, boolean inJornada);

        /**
         * onDismiss passes true when Util.isForcaJornada() is set and false otherwise, right after
         * the inJornada and foraDaJornada calls.
         */
        void isForcaJornada(boolean fjornada);

        void naoUtilizaJornada(boolean value);
    }

    /**
     * Returns false when the dialog is not showing, and also when any exception is thrown, for
     * example when getDialog() has no dialog yet; that exception is logged.
     */
    public boolean isShow() {
        boolean result = false;
        try {
            result = getDialog().isShowing();
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "isShow");
        }
        return result;
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: carregarDados reads parametros and usuarioJornada, so both are set
        // before it is called at the end. The location client only starts updates later, through
        // onConnected.
        view = inflater.inflate(R.layout.dialog_controle_jornada, container, false);

        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android accepts window features only before content is attached to the window, so the
        // title bar is removed here, before the fragment's view reaches the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        parametros = Util.getParametros(getActivity());

        // The client is created and connected when the view is created; onConnected then starts
        // location updates.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(parametros.ctx)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }

        usuarioJornada = parametros.usuarioJornada;

        carregarDados(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    /**
     * MapView needs its host's lifecycle calls, so onCreate and onResume are forwarded here by
     * hand. getMapAsync later delivers the map to onMapReady. This does nothing until
     * carregarDados has looked up mapView.
     */
    public void initializeMapView() {
        if (mapView != null) {
            try {
                mapView.onCreate(null);
            } catch (Exception ex) {
                Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "initializeMapView");
            }
            mapView.getMapAsync(this);
            mapView.onResume();
        }
    }

    /**
     * Binds every view from v, picks today's schedule entry, may start the lunch countdown, and
     * then sets up either the active screen or the closed screen. The handler, the records
     * checkbox and onActivityResult call it again. Each call re-registers the listeners and
     * creates a new ProgressDialog.
     */
    @SuppressLint("SetTextI18n")
    public void carregarDados(View v) {
        //Campos contador regressivo (almoco)
        tempoContadorET = v.findViewById(R.id.tempoContadorET);
        lljornada = v.findViewById(R.id.lljornada);
        llContador = v.findViewById(R.id.llContador);

        // Cleared first so that a day with no matching entry gets the closed screen rather than a
        // stale entry from an earlier load.
        configuracaoJornada = null;

        if (parametros.usuarioJornada.Jornada != null) {
            if (parametros.usuarioJornada.Jornada.ConfiguracoesJornada != null) {
                for (ConfiguracaoJornada conf : parametros.usuarioJornada.Jornada.ConfiguracoesJornada) {
                    // DAY_OF_WEEK runs from 1 to 7, so a Wednesday (4) matches DiaSemana 3. The
                    // first matching entry wins.
                    if (conf.DiaSemana == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) {
                        configuracaoJornada = conf;
                        break;
                    }
                }
            }
        }

        lljornada.setVisibility(View.VISIBLE);
        llContador.setVisibility(View.GONE);

        if (configuracaoJornada != null && !configuracaoJornada.DiaFolga) {
            boolean vezesAlmoco = Util.tirouAlmocoHoje();
            boolean VoltouAlmoco = Util.finalizouAlmocoHoje();
            if (vezesAlmoco && !VoltouAlmoco) {
                // The countdown is shown only on a working day where lunch was started but not
                // finished, in automatic-journey mode, and when the stored unlock date differs
                // from today's Util.getCalendar(0, 0, 0) value.
                if (parametros.jornadaAuto && Util.getCalendar(0, 0, 0).getTimeInMillis() != Util.getDataDesbloqueio())
                {
                    // Looked up through the view field rather than v. Every call in this class
                    // passes that same field as v.
                    View bt_desbloqueio = view.findViewById(R.id.bt_desbloqueio);
                    bt_desbloqueio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent toActFerramentasDesbloqueioCliente = new Intent(getActivity(), ActFerramentasDesbloqueioCliente.class);
                            toActFerramentasDesbloqueioCliente.putExtra("TIPO", "4");
                            toActFerramentasDesbloqueioCliente.putExtra("RECID", 0);
                            toActFerramentasDesbloqueioCliente.putExtra("MOTIVO_DESBLOQUEIO", "Desbloqueio do horário de almoço");
                            startActivity(toActFerramentasDesbloqueioCliente);
                        }
                    });

                    lljornada.setVisibility(View.GONE);
                    llContador.setVisibility(View.VISIBLE);

                    // The device time of the last record is parsed with the same dd/MM/yyyy
                    // HH:mm:ss pattern salvarPonto writes. For example, a lunch started at
                    // 12:10:00 with a 60-minute period ends at 13:10:00; at 12:40:00
                    // tempoDiferenca is 1,800,000 ms, so the timer runs for 30 minutes.
                    RegistroPonto registroPonto = new selratia.android.BLL.RegistroPonto().carregarUltimoDataAparelho();
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        Date dataAparelho = dateFormat.parse(registroPonto.DataAparelho);

                        Calendar calendarAlmoco = Calendar.getInstance();
                        calendarAlmoco.setTimeInMillis(dataAparelho.getTime());

                        Periodos periodoCompleto = Util.getAlmocoHoje(App.getAppContext());

                        calendarAlmoco.add(Calendar.MINUTE, (int) periodoCompleto.QuantidadeMinutos);

                        long tempoAtual = Calendar.getInstance().getTimeInMillis();

                        long tempoDiferenca = calendarAlmoco.getTimeInMillis() - tempoAtual;

                        // Ticks once per second. For milis 5,025,000 there are 5025 seconds, which
                        // gives 1 hour, 23 minutes and 45 seconds, shown as "01:23:45". Because
                        // hours are taken modulo 24, longer spans wrap around.
                        countDownTimerAlmoco = new CountDownTimer(tempoDiferenca, 1000) {
                            @Override
                            public void onTick(long milis) {
                                int seconds = (int) (milis / 1000) % 60;
                                int minutes = (int) ((milis / (1000 * 60)) % 60);
                                int hours = (int) ((milis / (1000 * 60 * 60)) % 24);

                                tempoContadorET.setText((hours < 10 ? "0" + hours : hours) +
                                        ":" +
                                        (minutes < 10 ? "0" + minutes : minutes) +
                                        ":" +
                                        (seconds < 10 ? "0" + seconds : seconds)
                                );
                            }

                            @Override
                            public void onFinish() {
                                try {

                                    JobJornadaSync.scheduleJobAlmocoFim(getContext());

                                    AlertDialog.Builder builderFinalizarAlmoco = new AlertDialog.Builder(getActivity());

                                    builderFinalizarAlmoco.setIcon(R.drawable.icone);
                                    builderFinalizarAlmoco.setTitle(getString(R.string.atencao));

                                    builderFinalizarAlmoco.setMessage("Fim da contagem de tempo.");
                                    builderFinalizarAlmoco.setCancelable(false);
                                    builderFinalizarAlmoco.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent NovaTela = new Intent(App.getAppContext(), ActLogin.class);
                                            NovaTela.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(NovaTela);
                                        }
                                    });
                                    builderFinalizarAlmoco.show();
                                } catch (Exception ex) {

                                }


                            }
                        }.start();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        Util.enviaRegistro();

        mapView = v.findViewById(R.id.map);
        saudacao = v.findViewById(R.id.tv_ola_usuario);
        saudacao.setText(Util.saudacao() + usuarioJornada.Nome + ".");

        bt_acao = v.findViewById(R.id.bt_acao);
        bt_almoco = v.findViewById(R.id.bt_almoco);
        cb_mostrar_registros = v.findViewById(R.id.cb_mostrar_registros);
        salvar_comprovante = v.findViewById(R.id.salvar_comprovante);
        descricao_prox_jornada_1 = v.findViewById(R.id.descricao_prox_jornada_1);
        descricao_prox_jornada_2 = v.findViewById(R.id.descricao_prox_jornada_2);
        descricao_prox_jornada_3 = v.findViewById(R.id.descricao_prox_jornada_3);
        tituloJornada = v.findViewById(R.id.titulo_jornada);
        compartilhar = v.findViewById(R.id.bt_compartilhar);
        ll_map = v.findViewById(R.id.ll_map);
        // A new ProgressDialog is made on each load. registrarPonto shows it, and the save and
        // failure paths dismiss it.
        progressBar = new ProgressDialog(getActivity());
        progressBar.setMessage("Aguarde um momento...");
        progressBar.setCancelable(false);

        if (!parametros.exibirMarcacoes)
            cb_mostrar_registros.setVisibility(View.GONE);

        // The receipt box starts checked whenever receipts are enabled. compartilhar reads this
        // box to decide whether the screen is turned into a shareable receipt.
        if (parametros.emitirComprovante) {
            salvar_comprovante.setChecked(true);
        } else {
            salvar_comprovante.setVisibility(View.GONE);
        }

        initializeMapView();

        final ListView listView = v.findViewById(R.id.listView);

        // Checking the box shows today's records and hides the map, share button and receipt box.
        // It also unchecks the receipt box, so a record saved while the list is open is not
        // shared. Unchecking looks up the map again, reinitializes it and reloads the whole
        // screen, which binds this listener again.
        cb_mostrar_registros.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    AdapterJornada adapterJornada = new AdapterJornada(
                            getActivity(), parametros, new selratia.android.BLL.RegistroPonto().carregar());
                    listView.setAdapter(adapterJornada);
                    adapterJornada.setListView(listView);
                    listView.setRecyclerListener(AdapterJornada.mRecycleListener);
                    listView.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.GONE);
                    compartilhar.setVisibility(View.GONE);
                    salvar_comprovante.setVisibility(View.GONE);
                    salvar_comprovante.setChecked(false);
                } else {
                    listView.setVisibility(View.GONE);
                    compartilhar.setVisibility(View.GONE);
                    bt_acao.setVisibility(View.VISIBLE);
                    if (!parametros.emitirComprovante) {
                        salvar_comprovante.setVisibility(View.GONE);
                    } else {
                        salvar_comprovante.setVisibility(View.VISIBLE);
                    }
                    salvar_comprovante.setChecked(false);
                    mapView = v.findViewById(R.id.map);
                    initializeMapView();
                    carregarDados(view);
                }
            }
        });

        // Later replaced by diaSemana(pontoUltimo) on the active screen, unless the setting below
        // hides it.
        descricao_prox_jornada_1.setText(ConfiguracaoJornada.DIASEMANAARRAY[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);

        boolean UtilizarCalendarioColaborador = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "UTILIZAR_CALENDARIO_WINTHOR589", false);

        // The active screen needs today's entry, not a day off, and either the
        // collaborator-calendar setting off or Configuracoes.verificaDiaUtil() true. Any other
        // case falls to the closed screen.
        if (configuracaoJornada != null && !configuracaoJornada.DiaFolga && (!UtilizarCalendarioColaborador || Configuracoes.verificaDiaUtil())) {
            bt_acao.setOnClickListener(this);
            bt_almoco.setOnClickListener(this);

            selratia.android.BLL.RegistroPonto ponto = new selratia.android.BLL.RegistroPonto();
            // The most recent record. When there is none, the default description string is shown
            // instead of "description  date-time".
            RegistroPonto pontoUltimo = ponto.carregarUltimoData();
            if (pontoUltimo == null)
                descricao_prox_jornada_3.setText(R.string.jornada_descricao_3);
            else
                descricao_prox_jornada_3.setText(pontoUltimo.Descricao + "  " + pontoUltimo.DataHora);

            // A null day, as in onClick, so the button state comes from the same counts that
            // onClick uses.
            ativaDesativaBotoes(null);

            if (Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "OCULTAR_JORNADA_COMPROVANTE", false)) {
                tituloJornada.setVisibility(View.GONE);

                descricao_prox_jornada_1.setVisibility(View.GONE);
            } else {
                tituloJornada.setText(getString(R.string.jornada_titulo) + configuracaoJornada.HorarioTrabalho.DescricaoHorarios);
                descricao_prox_jornada_1.setText(diaSemana(pontoUltimo));
            }

            ponto.Dispose();
        } else {
            // Closed screen: the records list is always shown and every registration control is
            // hidden. bt_acao is relabelled and only dismisses the dialog. The day-off text
            // appears only when today's entry exists and is a day off; having no entry, or a day
            // that is not a working day, gives the other text.
            AdapterJornada adapterJornada = new AdapterJornada(
                    getActivity(), parametros, new selratia.android.BLL.RegistroPonto().carregar());
            listView.setAdapter(adapterJornada);
            adapterJornada.setListView(listView);
            listView.setRecyclerListener(AdapterJornada.mRecycleListener);
            descricao_prox_jornada_2.setVisibility(View.GONE);
            salvar_comprovante.setVisibility(View.GONE);
            bt_almoco.setVisibility(View.GONE);
            ll_map.setVisibility(View.INVISIBLE);
            cb_mostrar_registros.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            compartilhar.setVisibility(View.GONE);
            salvar_comprovante.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            descricao_prox_jornada_3.setVisibility(View.VISIBLE);
            descricao_prox_jornada_3.setText(configuracaoJornada != null && configuracaoJornada.DiaFolga ? "Aproveite seu dia de folga." : "Sem mais jornadas para hoje, bom descanso.");
            bt_acao.setText("Fechar");
            bt_acao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getDialog().isShowing())
                        getDialog().dismiss();
                }
            });
        }
    }

    /**
     * Counts lunch records (type "2") and work records (type "1") for dia, then derives both
     * buttons from parity. Examples: 1 work and 0 lunch enables only bt_acao, labelled exit. 2
     * work and 0 lunch enables both. 2 work and 1 lunch enables only lunch, labelled finish. 2
     * work and 2 lunch enables only bt_acao, with lunch shown as finished.
     */
    public void ativaDesativaBotoes(@Nullable String dia) {
        selratia.android.BLL.RegistroPonto ponto = new selratia.android.BLL.RegistroPonto();
        int qtdAlmoco = ponto.carregarQuantidadePontos("2", dia);
        int qtdPonto = ponto.carregarQuantidadePontos("1", dia);

        // An even, nonzero lunch count with at least two work records means lunch is over, so only
        // the work button stays usable.
        if (qtdAlmoco > 0 && qtdAlmoco % 2 == 0 && qtdPonto >= 2) {
            bt_acao.setEnabled(true);
            bt_almoco.setEnabled(false);
        } else {
            if (qtdAlmoco == 1) {
                bt_acao.setEnabled(false);
                bt_almoco.setEnabled(true);
            } else {
                if (qtdPonto >= 2 && qtdPonto % 2 == 0 && qtdAlmoco == 0) {
                    bt_acao.setEnabled(true);
                    bt_almoco.setEnabled(true);
                } else {
                    bt_acao.setEnabled(true);
                    bt_almoco.setEnabled(false);
                }
            }
        }

        // True for any even count that is not negative: 0 and 2 give "Entrada", and 1 gives the
        // exit text.
        if ((qtdPonto > 0 || qtdPonto == 0) && qtdPonto % 2 == 0)
            bt_acao.setText("Entrada");
        else
            bt_acao.setText(R.string.jornada_str_saida);

        if ((qtdAlmoco > 0 || qtdAlmoco == 0) && qtdAlmoco % 2 == 0) {
            bt_almoco.setText(R.string.jornada_entrada_almoco);
        } else
            bt_almoco.setText(R.string.jornada_finaliza_almoco);

        // Two or more lunch records override the label set just above with the finished text.
        if (qtdAlmoco >= 2) {
            bt_almoco.setText(R.string.almoco_finalizado);
        }

        // With no lunch period configured for today, the lunch button is hidden whatever the
        // counts are.
        if (!Util.existeAlmoco(App.getAppContext())) {
            bt_almoco.setEnabled(false);
            bt_almoco.setVisibility(View.GONE);
        }
        ponto.Dispose();
    }

    /**
     * Returns false after showing the user why, or when an exception is thrown anywhere in these
     * checks, for example a coordinate string that Double.parseDouble rejects; every other
     * outcome is true.
     */
    public boolean validar(RegistroPonto ultimoReg, int tipoPeriodo) {
        try {
            final LocationManager manager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean dadosMoveisAtivados = false;
            // Reads the hidden getMobileDataEnabled method through reflection. If the method is
            // missing or the call fails, dadosMoveisAtivados stays false, so obs reports mobile
            // data as disabled.
            try {
                Class<?> connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
                Method getMobileDataEnabledMethod = connectivityManagerClass.
                        getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabledMethod.setAccessible(true);

                dadosMoveisAtivados = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
            } catch (Exception ex) {
                Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "validar");
            }

            obs = "";
            final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // With GPS off, obs names GPS, mobile data (through the jornada_dados_moveis_desativ
            // string) and Wi-Fi. With GPS on, only mobile data can be named, through a different
            // string.
            if (!gpsEnabled) {
                obs += " GPS desativado ";
                if (!dadosMoveisAtivados)
                    obs += getString(R.string.jornada_dados_moveis_desativ);
                if (!wifiManager.isWifiEnabled())
                    obs += " WIFI desativado ";
            } else {
                if (!dadosMoveisAtivados)
                    obs += getString(R.string.jornada_dados_moveis_desativado);
            }

            if (parametros.UsaGPS) {
                // Time in Minutes
                if (location != null) {
                    // location.getTime() is the fix time in epoch milliseconds. Whole minutes come
                    // from integer division, so 20 minutes 59 seconds still counts as 20 and the
                    // fix is kept, while 21 minutes discards it and fails the check below.
                    long timeDiff = Calendar.getInstance().getTimeInMillis() - location.getTime();
                    timeDiff /= 1000;
                    timeDiff /= 60;
                    if (timeDiff > 20)
                        location = null;
                }

                // Opening the location settings does not end validation. The missing-fix check
                // that follows still decides the result.
                if (!gpsEnabled) {
                    Toast.makeText(getActivity().getApplicationContext(), "Ative o GPS.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }

                // A zero latitude or longitude counts as having no fix.
                if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                    App.showSimpleAlert(getActivity(), getString(R.string.jornada_str_1),
                            getString(R.string.jornada_str_2));
                    return false;
                }

                //verifica a localização de trabalho do usuário (se selecionado).
                if (parametros.impedirLocal != null) {
                    //impedir local
                    LatLng impedirLocal = parametros.impedirLocal;

                    // Refuses the record when the current fix is closer to impedirLocal than
                    // impedirLocalRaio, compared in whatever unit Util.getDistance returns. The
                    // check is skipped when the point has a zero coordinate or the radius is not
                    // positive.
                    if (impedirLocal != null
                            && impedirLocal.latitude != 0
                            && impedirLocal.longitude != 0
                            && parametros.impedirLocalRaio > 0) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        double distancia = Util.getDistance(impedirLocal, latLng);
                        if (distancia < parametros.impedirLocalRaio) {
                            App.showSimpleAlert(getActivity(), getString(R.string.jornada_str_3),
                                    getString(R.string.jornada_str_4));
                            return false;
                        }
                    }
                }

                if (parametros.impedirRegistroForaLimites) {
                    // Only the day's first work record reaches this check, because onClick passes
                    // a null last record only when the work count is 0. The fix must be within the
                    // radius of the first client's coordinates or of any "F" location. With a
                    // radius of zero or less, valido stays false and the record is refused.
                    if (ultimoReg == null && tipoPeriodo == 1) {
                        //pegando lat/lng do primeiro cliente.
                        Cliente cliente = new Cliente();
                        cliente.new Search();
                        Clientes clientes = new Clientes();
                        LatLng latLng = clientes.ObterPrimeiroClienteLatLng();
                        clientes.Dispose();

                        boolean valido = false;

                        //validacao endereco selecionado.
                        if (parametros.impedirLocalRaio > 0) {
                            if (latLng != null
                                    && latLng.latitude != 0
                                    && latLng.longitude != 0) {
                                LatLng latAtual = new LatLng(location.getLatitude(), location.getLongitude());
                                double distancia = Util.getDistance(latLng, latAtual);
                                if (distancia < parametros.impedirLocalRaio) {
                                    valido = true;
                                }
                            }

                            //validando endereços extra.
                            JornadaRest jornadaRest = new JornadaRest();
                            List<selratia.android.Entity.JornadaRest> jornadaRestList = jornadaRest.ListarLocalizacoes("F");
                            for (selratia.android.Entity.JornadaRest item : jornadaRestList) {
                                // Entries stored as the string "0" are skipped. Any other
                                // non-numeric value makes parseDouble throw, which ends validation
                                // with false.
                                if (item.getLatitude().equals("0") || item.getLongitude().equals("0"))
                                    continue;

                                LatLng enderecoItem = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                                LatLng latAtual = new LatLng(location.getLatitude(), location.getLongitude());
                                double distancia = Util.getDistance(enderecoItem, latAtual);
                                if (distancia < parametros.impedirLocalRaio) {
                                    valido = true;
                                }
                            }

                        }

                        if (!valido) {
                            App.showSimpleAlert(getActivity(),
                                    getString(R.string.jornada_str_3),
                                    getString(R.string.jornada_str_34));
                            return false;
                        }
                    }
                }
            }
            // Minutes since the last record's DataExportacao; it applies only when both the last
            // record and this one are work records (type 1). For example, with tempoMinimo 30 and
            // 12 minutes elapsed, the plural message says 18 remain; at 29 minutes the singular
            // one says 1. A negative difference skips the check.
            if (parametros.tempoMinimo > 0 && ultimoReg != null) {
                long timeDiff = (Calendar.getInstance().getTimeInMillis());

                timeDiff -= ultimoReg.DataExportacao;
                timeDiff /= 1000;
                timeDiff /= 60;

                if (timeDiff > 0 || timeDiff == 0) {
                    if (timeDiff < parametros.tempoMinimo && ultimoReg.TipoPeriodo == 1
                            && ultimoReg.TipoPeriodo == tipoPeriodo) {
                        if (parametros.tempoMinimo - timeDiff > 1) {
                            App.showSimpleAlert(getActivity(), getString(R.string.jornada_str_6),
                                    getString(R.string.jornada_str_7)
                                            + "( Faltam " + (parametros.tempoMinimo - timeDiff) + " minutos).");
                        } else {
                            App.showSimpleAlert(getActivity(), getString(R.string.jornada_str_8),
                                    getString(R.string.jornada_str_9)
                                            + "( Falta " + (parametros.tempoMinimo - timeDiff) + " minuto).");
                        }
                        return false;
                    }
                }
            }
            if (parametros.tempoMinimoAlmoco > 0 && ultimoReg != null) {
                // The same rule for lunch, applied only when both the last record and this one are
                // type 2. With tempoMinimoAlmoco 60 and 45 minutes elapsed, 15 minutes are
                // reported and the record is refused.
                if (ultimoReg.TipoPeriodo == 2 && ultimoReg.TipoPeriodo == tipoPeriodo) {
                    long timeDiff = (Calendar.getInstance().getTimeInMillis());
                    timeDiff -= ultimoReg.DataExportacao;
                    timeDiff /= 1000;
                    timeDiff /= 60;
                    if (timeDiff > 0 || timeDiff == 0) {
                        if (timeDiff < parametros.tempoMinimoAlmoco) {
                            if (parametros.tempoMinimoAlmoco - timeDiff > 1) {
                                App.showSimpleAlert(getActivity(),
                                        getString(R.string.jornada_str_10),
                                        getString(R.string.jornada_str_11)
                                                + "( Faltam " + (parametros.tempoMinimoAlmoco - timeDiff) + " minutos).");
                            } else {
                                App.showSimpleAlert(getActivity(), getString(R.string.jornada_str_12),
                                        getString(R.string.jornada_str_13)
                                                + "( Falta " + (parametros.tempoMinimoAlmoco - timeDiff) + " minuto).");
                            }
                            return false;
                        }
                    }
                }
            }
            // Runs last. It requires any connected network, Wi-Fi or mobile, through
            // isNetworkAvailable.
            if (parametros.obrigaDadosMoveis) {
                if (!isNetworkAvailable(getActivity())) {
                    App.showSimpleAlert(getActivity(), getString(R.string.jornada_str_15), "Conecte-se a uma rede Wifi ou 3G antes de prosseguir.");
                    return false;
                }
            }
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "validar");
            return false;
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Uses the last accepted fix, or (0, 0) when there is none, which setMapLocation hides.
        // The marker is skipped while the records list is shown.
        MapsInitializer.initialize(parametros.ctx);
        map = googleMap;

        map.getUiSettings().setMapToolbarEnabled(false);

        double lat = 0, lon = 0;

        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }

        if (!cb_mostrar_registros.isChecked()) {
            setMapLocation(map, mapView, lat, lon);
        }
    }

    /**
     * Updates can only be requested once the client is connected, so this is where they start.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        createLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location == null) {
                mapView.setVisibility(View.GONE);
            } else {
                // this.location is assigned before the map call, so the fix is kept even if
                // setMapLocation throws, for example while map is still unset before onMapReady;
                // such exceptions are logged.
                if (qualidadeGpsMax >= location.getAccuracy()) {
                    this.location = location;
                    if (!cb_mostrar_registros.isChecked()) {
                        setMapLocation(map, mapView, location.getLatitude(), location.getLongitude());
                    }
                    TextView qualidadeGps = view.findViewById(R.id.textView19);
                    qualidadeGps.setText(String.valueOf(location.getAccuracy()));
                }
            }
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "onLocationChanged");
        }
    }

    /**
     * Builds the record from the current time, the last fix and its first geocoded address line
     * (an IOException leaves the address unset), the device ID, the user codes and obs.
     * Justificativa starts at 1, and the offline paths change it to 3. Returns reg at once while
     * saving continues in network callbacks.
     */
    public RegistroPonto salvarPonto(int tipoPeriodo, String descricao) {
        final RegistroPonto reg = new RegistroPonto();
        reg.Justificativa = 1;
        reg.DataExportacao = Calendar.getInstance().getTimeInMillis();

        if (location != null) {
            reg.Latitude = location.getLatitude();
            reg.Longitude = location.getLongitude();
            Geocoder gcd = new Geocoder(this.getContext());
            try {
                List<Address> lstAddress = gcd.getFromLocation(reg.Latitude, reg.Longitude, 1);
                if (lstAddress != null && !lstAddress.isEmpty())
                    reg.endereco = lstAddress.get(0).getAddressLine(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // DataHora and DataAparelho hold the same device-time string. registrarPonto compares
        // DataHora with the server time, and carregarDados parses DataAparelho for the countdown.
        reg.DataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(reg.DataExportacao);
        reg.DataAparelho = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(reg.DataExportacao);

        reg.Descricao = descricao;
        reg.SerialAparelho = Settings.Secure.getString(getActivity().getApplicationContext().
                getContentResolver(), Settings.Secure.ANDROID_ID);
        reg.CodigoUsuario = usuarioJornada.Codigo;
        reg.TipoPeriodo = tipoPeriodo;
        reg.CodUsuarioERP = parametros.usuarioJornada.CodUsuarioERP;
        reg.Observacoes = obs;
        reg.CodigoRCA = App.getUsuario().getId();

        selratia.android.BLL.RegistroPonto pontoDao = new selratia.android.BLL.RegistroPonto();
        int qtdPonto = pontoDao.carregarQuantidadePontos("1", null);

        // The justification applies only to the day's first work record when it is past the
        // tolerance and the setting is on. The first server call stores the Date header in
        // DataFirebase and opens the dialog; registrarPonto then calls the server again.
        if (ehEntradaAposTolerancia() && qtdPonto <= 0 && isExibirDialogJustificaAtraso) {
            JornadaAndroidInterface jornadaService = JornadaAndroidInterface.retrofit.create(JornadaAndroidInterface.class);
            Call<String> call = jornadaService.getData();
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    String data = response.headers().get("Date");
                    reg.DataFirebase = data;
                    justificaAtrasoPrimeiroPontoJornada(tipoPeriodo, reg);
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    falhouCallFirebase(reg, R.string.jornada_str_23);
                }
            });
        } else {
            registrarPonto(tipoPeriodo, reg);
        }

        // Compared right after saving starts, so it sees the description passed in, before
        // registrarPonto's continue-without-adjusting path can replace it.
        if (Util.getParametros(getContext()).jornadaAuto
                && reg.TipoPeriodo == 2
                && reg.Descricao.equals(getString(R.string.jornada_str_21))) {
            JobJornadaSync.scheduleJobAlmocoFim(getContext());
        }

        return reg;
    }

    /**
     * Shows the progress dialog and requests the server Date header. A failed response, or a call
     * failure, leads to a local save when mobile data is not required. A clock mismatch offers the
     * date settings or continuing anyway. Otherwise the record is saved and sent through
     * Util.enviarFireBase with the server date.
     */
    @SuppressLint("SetTextI18n")
    public final void registrarPonto(int tipoPeriodo, RegistroPonto reg) {

        progressBar.show();

        JornadaAndroidInterface jornadaService = JornadaAndroidInterface.retrofit.create(JornadaAndroidInterface.class);
        Call<String> call = jornadaService.getData();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull final Response<String> response) {
                // A non-success HTTP response is handled the same way falhouCallFirebase handles a
                // failed call, with either a local save or an alert.
                if (!response.isSuccessful()) {
                    if (!Util.isObrigaDadosMoveis()) {
                        reg.Justificativa = 3;
                        RegistroPonto registroPonto = Util.salvar(reg);
                        progressBar.dismiss();
                        Util.enviaRegistro(registroPonto);

                        ativaDesativaBotoes(null);
                        compartilhar(registroPonto);
                    } else {
                        progressBar.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Aviso").
                                setMessage(R.string.jornada_str_16).setCancelable(false).
                                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    // Util.checkDataHoraDiferenteServidor decides whether the device time and the
                    // Date header differ enough to warn the user.
                    if (Util.checkDataHoraDiferenteServidor(reg.DataHora, response.headers().get("Date"))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Aviso").setCancelable(false).setMessage(getString(R.string.jornada_str_17)
                                + Util.dataHoraCorretaFireBase("dd/MM/yyyy HH:mm:ss", response.headers().get("Date"))).
                                setPositiveButton(R.string.jornada_str_18, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int _which) {

                                        progressBar.dismiss();

                                        Intent toDataConfiguracoes = new Intent(Settings.ACTION_DATE_SETTINGS);
                                        startActivity(toDataConfiguracoes);

                                    }
                                }).setNegativeButton("Continuar sem ajustar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Continuing uses the server's day in yyyy-MM-dd.
                                // Util.checkBatidaCorreta decides whether this type may be
                                // recorded on that day, and the description is recomputed from
                                // that day's counts: one work record already present makes this
                                // one "Saida".
                                String dataFormatada = Util.dataHoraCorretaFireBase("yyyy-MM-dd", response.headers().get("Date"));

                                if (!Util.checkBatidaCorreta(tipoPeriodo, dataFormatada)) {
                                    progressBar.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Aviso").
                                            setMessage(R.string.jornada_str_19).
                                            setPositiveButton("OK", null);

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    selratia.android.BLL.RegistroPonto pontoDao = new selratia.android.BLL.RegistroPonto();
                                    int qtdAlmoco = pontoDao.carregarQuantidadePontos("2", dataFormatada);
                                    int qtdPonto = pontoDao.carregarQuantidadePontos("1", dataFormatada);

                                    if (tipoPeriodo == 1)
                                        reg.Descricao = qtdPonto % 2 == 0 ? "Entrada" : "Saida";
                                    else
                                        reg.Descricao = qtdAlmoco % 2 == 0 ? getString(R.string.jornada_str_21) : getString(R.string.jornada_str_22);

                                    final RegistroPonto ponto = Util.salvar(reg);

                                    // Passes this dialog as the AtualizarTelaDialogJornada that
                                    // Util.enviarFireBase calls back, which lands in
                                    // atualizarDialogJornada to refresh the screen.
                                    Util.enviarFireBase(getActivity(), ponto, App.getUsuario().getId(), response.headers().get("Date"), progressBar, DialogJornada.this);
                                }
                            }
                        }).
                                show();
                    } else {
                        RegistroPonto ponto = Util.salvar(reg);
                        Util.enviarFireBase(getActivity(), ponto, App.getUsuario().getId(), response.headers().get("Date"), progressBar, DialogJornada.this);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                falhouCallFirebase(reg, R.string.jornada_str_23);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public final void falhouCallFirebase(RegistroPonto registroPonto, int stringMessageId) {
        if (!Util.isObrigaDadosMoveis()) {
            registroPonto.Justificativa = 3;
            RegistroPonto registroPonto_ = Util.salvar(registroPonto);
            progressBar.dismiss();
            Util.enviaRegistro(registroPonto_);

            ativaDesativaBotoes(null);
            compartilhar(registroPonto_);
        } else {
            progressBar.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Aviso").setMessage(stringMessageId).setCancelable(false).
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * True only when some network is active and connected, whatever its kind. Returns false when
     * there is no active network.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager;

        // Check for network connections
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo;
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "onCancel");
        }
        try {
            if (onDimissDialogJornada != null) {
                this.onDimissDialogJornada.OnCalledCancelDialogJornada(dialogInterface, true);
            }
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "onCancel");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "onDismiss");
        }
        super.onDismiss(dialogInterface);
        try {
            if (onDimissDialogJornada != null) {
                onDimissDialogJornada.OnCalledDimissDialogJornada(dialogInterface, true);

                boolean emAlmoco = Util.inAlmoco();
                /*Metodos de liberação acesso*/

                if (Util.isForcaJornada()) {
                    if (Util.inJornada()) {
                        onDimissDialogJornada.inJornada(true, true, true);
                        onDimissDialogJornada.foraDaJornada(true, true, false, emAlmoco);
                    } else {
                        onDimissDialogJornada.inJornada(true, true, false);
                        onDimissDialogJornada.foraDaJornada(true, true, true, emAlmoco);
                    }

                    onDimissDialogJornada.isForcaJornada(true);
                } else {
                    if (Util.inJornada()) {
                        onDimissDialogJornada.inJornada(true, false, true);
                        onDimissDialogJornada.foraDaJornada(true, false, false, emAlmoco);
                    } else {
                        onDimissDialogJornada.inJornada(true, false, false);
                        onDimissDialogJornada.foraDaJornada(true, false, true, emAlmoco);
                    }

                    onDimissDialogJornada.isForcaJornada(false);
                }
            }
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "onDismiss");
        }
    }

    @SuppressLint("SetTextI18n")
    public void compartilhar(RegistroPonto registroPonto) {
        Util.salvar(view, true);

        if (salvar_comprovante.isChecked()) {
            cb_mostrar_registros.setVisibility(View.GONE);
            salvar_comprovante.setVisibility(View.GONE);
            bt_acao.setVisibility(View.GONE);
            bt_almoco.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_titulo)).setText("Registro ponto");
            view.findViewById(R.id.ll_geral).setBackgroundColor(getResources().getColor(R.color.branco));
            atualizarDiaHora(registroPonto);
            Util.compartilhar(view, getActivity(), true);
        } else {
            atualizarDiaHora(registroPonto);
        }
    }

    /**
     * Shows the record's weekday and "description - date-time". Exceptions, such as a null record,
     * are logged and leave the previous texts in place.
     */
    public void atualizarDiaHora(RegistroPonto registroPonto) {
        try {
            descricao_prox_jornada_1.setText(diaSemana(registroPonto));
            descricao_prox_jornada_3.setText(registroPonto.Descricao + " - " + registroPonto.DataHora);
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "atualizarDiaHora");
        }
    }

    @Override
    public void onClick(View view) {

        // The counts are taken once, at click time, with a null day. They choose the last record
        // given to validar, the descriptions and the parity used when saving after confirmation.
        selratia.android.BLL.RegistroPonto pontoDao = new selratia.android.BLL.RegistroPonto();
        final int qtdAlmoco = pontoDao.carregarQuantidadePontos("2", null);
        final int qtdPonto = pontoDao.carregarQuantidadePontos("1", null);

        if (view.getId() == R.id.bt_acao) {

            if (qtdPonto == 0) {
                if (!validar(null, 1)) return;
            } else {
                if (!validar(pontoDao.carregarUltimo(), 1)) return;
            }

            // The lowercase "entrada" only drives the prompt and the start-time check. The record
            // itself gets "Entrada" or "Saida" from the same parity when the user confirms.
            String descricao = (qtdPonto) % 2 == 0 ? "entrada" : getString(R.string.jornada_str_24);

            if (descricao.equals("entrada")) {
                Periodos periodo = Util.getPrimeiroEvento(App.getAppContext());
                // Runs for every even work count, including the re-entry after an exit at count 2.
                // When there is no first period, the check passes.
                if (ehAntesHorarioEntrada(periodo)) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Aviso")
                            .setMessage("Não é possível registrar seu ponto. Seu período de trabalho inicia às: " + periodo.HorarioEntrada + " Horas")
                            .setNeutralButton("Ok", null).show();
                    return;
                }
            }

            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Aviso")
                    .setMessage("Deseja registrar a " + descricao + (!"".equals(obs) ? getString(R.string.jornada_str_25) + obs : "?"))
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            salvarPonto(1, (qtdPonto) % 2 == 0 ? "Entrada" : "Saida");
                            ativaDesativaBotoes(null);
                        }
                    }).setNegativeButton(R.string.jornada_str_33, null).show();
        }
        if (view.getId() == R.id.bt_almoco) {
            if (qtdPonto == 0) {
                // The last record is passed only when there are work records, even though this is
                // a lunch record, so the minimum-interval rules in validar compare against the
                // day's latest record of any type.
                if (!validar(null, 2)) return;
            } else {
                if (!validar(pontoDao.carregarUltimo(), 2)) return;
            }
            String descricao = getString((qtdAlmoco) % 2 == 0 ? R.string.jornada_str_27 : R.string.jornada_str_26);
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Aviso")
                    .setMessage("Deseja registrar " + descricao + (!"".equals(obs) ? getString(R.string.jornada_str_30) + obs : "?"))
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            salvarPonto(2, getString(qtdAlmoco % 2 == 0 ? R.string.jornada_str_28 : R.string.jornada_str_29));
                            ativaDesativaBotoes(null);
                            // Makes the dialog held in ActMenu.jornada cancelable once a lunch
                            // record is confirmed.
                            ActMenu.jornada.setCancelable(true);
                        }
                    }).setNegativeButton(R.string.jornada_str_31, null).show();
        }
    }

    public void justificaAtrasoPrimeiroPontoJornada(int tipoPeriodo, RegistroPonto registroPonto) {
        // Shows a dialog with a text field that cannot be cancelled, with the first period's
        // ToleranciaEntrada in its message. OK builds the justification from the device time and
        // the user, sends it, and then calls registrarPonto whatever result the callback receives.
        Periodos periodo = Util.getPrimeiroEvento(App.getAppContext());

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogViewModal = getActivity().getLayoutInflater().inflate(R.layout.dialog_justificativa_entrada_apos_tolerancia, null);
        final EditText edtDescricaoAtraso = dialogViewModal.findViewById(R.id.justificativa);

        builder.setTitle(R.string.atencao);
        String mensagemFormatada = getString(R.string.jornada_entrada_fora_tolerancia, periodo.ToleranciaEntrada.toString());
        builder.setMessage(mensagemFormatada);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Date date = new Date();
                String data = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date);
                String hora = new SimpleDateFormat("HH:mm:ss").format(date);
                JustificativaAtraso justificativaAtraso = new JustificativaAtraso(data, hora, App.getUsuario().getName(),
                        App.getUsuario().getId(), edtDescricaoAtraso.getText().toString());

                enviarJustificativaAtrasoFirebase(justificativaAtraso, registroPonto, progressBar, new EnviarJustificativaAtrasoCallback() {
                    @Override
                    public void onResult(Boolean result) {
                        registrarPonto(tipoPeriodo, registroPonto);
                    }
                });
            }
        });

        builder.setView(dialogViewModal);
        final AlertDialog dialog = builder.create();

        // AlertDialog.getButton returns null until the dialog is shown, so the OK button can only
        // be disabled after show.
        dialog.show();

        // Justificativa precisa ter mais de 15 caracteres para habilitar o OK.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        edtDescricaoAtraso.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A 15-character justification keeps OK disabled, and 16 characters enable it.
                if (s.length() <= 15) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    public final void enviarJustificativaAtrasoFirebase(JustificativaAtraso justificativaAtraso, RegistroPonto registroPonto, ProgressDialog progress, EnviarJustificativaAtrasoCallback callback) {
        Util.enviarJustificativaAtraso(justificativaAtraso, registroPonto, progress, callback);
    }

    /**
     * Returns false when there is no period, so no start-time restriction applies.
     */
    public final boolean ehAntesHorarioEntrada(Periodos periodo) {
        boolean result = false;
        if (periodo != null) {
            result = Util.isAntesEntrada(periodo);
        }
        return result;
    }

    /**
     * Returns false when there is no first period, so salvarPonto never asks for a justification
     * in that case.
     */
    public final boolean ehEntradaAposTolerancia() {
        boolean result = false;
        Periodos periodo = Util.getPrimeiroEvento(App.getAppContext());
        if (periodo != null) {
            result = Util.isEntradaAposTolerancia(periodo);
        }
        return result;
    }

    /**
     * With no record, returns today's name. Otherwise it parses the leading dd/MM/yyyy of
     * DataHora; SimpleDateFormat.parse ignores the time text that follows. It returns an empty
     * string on any failure.
     */
    public String diaSemana(RegistroPonto registroPonto) {
        try {
            if (registroPonto == null)
                return DIASEMANAARRAY[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date data = sdf.parse(registroPonto.DataHora);

            Calendar cal = Calendar.getInstance();
            cal.setTime(data);

            int diaSemana = cal.get(Calendar.DAY_OF_WEEK);

            return DIASEMANAARRAY[diaSemana - 1];
        } catch (Exception ex) {
            Log.e("DialogJornada", ex.getMessage() != null ? ex.getMessage() : "diaSemana");
        }
        return "";
    }

    @Override
    public void atualizarDialogJornada(RegistroPonto registroPonto) {
        compartilhar(registroPonto);
        ativaDesativaBotoes(Util.dataHoraCorretaFireBase("yyyy-MM-dd", registroPonto.DataFirebase));
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK unlocks today's lunch the same way the handler's -1
        // message does, then cancels the countdown and reloads the screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Util.setDataDesbloqueio(Util.getCalendar(0, 0, 0).getTimeInMillis());
            countDownTimerAlmoco.cancel();
            carregarDados(view);
        }
    }

    /**
     * Settings holder filled by Util.getParametros. tempoMinimo and tempoMinimoAlmoco are minutes,
     * and 0 turns each check off. impedirLocalRaio is both the radius around the blocked point and
     * the allowed radius for the first entry. ctx is used to build the location client and to
     * initialize the maps library.
     */
    public static class Parametros {
        public UsuarioJornada usuarioJornada;
        public Context ctx;
        public boolean forcaJornada = true;
        public boolean exibeJornada = false;
        public int tempoMinimo = 0;
        public int tempoMinimoAlmoco = 0;
        public boolean obrigaDadosMoveis = false;
        public boolean UsaGPS = false;
        public boolean emitirComprovante = false;
        public boolean exibirMarcacoes = true;
        public LatLng impedirLocal = null;
        public double impedirLocalRaio = 500;
        public String fusoHorario = "America/Sao_Paulo";
        public int diferencaMinutosHorario = 10;
        public boolean jornadaAuto = false;
        public boolean bloqueiaInicio = false;
        public boolean impedirRegistroForaLimites = false;
    }
}
