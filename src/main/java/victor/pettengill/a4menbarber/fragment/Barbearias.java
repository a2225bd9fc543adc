/*
 * Shows barber shops in a two-tab pager, a list and a map, and fills it from two kinds of search:
 * nearby searches around the device or a map area, and text searches by name within a state. Once
 * location permission is granted, a Google API client connects. onConnected then seeds a search
 * with the last known location and registers for platform location updates. Each update handled
 * here reverse-geocodes the point to a state code, moves the pager's views and runs a nearby
 * search. Every result set passes through updateBarbearias, which sorts it and hands it to the
 * pager adapter. The barbearias list is shared by the nearby callbacks and the area search, and
 * the areaSearched flag stops later location updates from replacing area results.
 */
package victor.pettengill.a4menbarber.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import victor.pettengill.a4menbarber.MainActivity;
import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.adapters.BarbeariasPagerAdapter;
import victor.pettengill.a4menbarber.application.MenBarber;
import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.dao.BarbeariaDao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.utils.Utils;

public class Barbearias extends Fragment implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, BarbeariasMapFragment.BarbeariaSearchAreaListener {
    private static final String TAG = "Barbearias";
    /**
     * Request code passed to requestPermissions for the coarse-location prompt.
     */
    private final int PERMISSAO_LOCALIZACAO = 11;
    /**
     * Radius in kilometres for searches centred on the device position; a map area search supplies
     * its own radius instead.
     */
    private final int DISTANCIA_BUSCA_KM = 2;
    private MainActivity mActivity;
    private TabLayout mTblTabs;
    private ViewPager mVwpPager;
    private BarbeariasPagerAdapter mAdapter;
    ProgressDialog progressDialog;
    private Comparator<Barbearia> comparatorNome;
    private Comparator<Barbearia> comparatorTipo;
    private EditText search;
    /**
     * State code taken from reverse geocoding and passed to text searches; it stays null until a
     * GeoCodingTask first succeeds.
     */
    private String uf;
    /**
     * Last position seen; pressing search with an empty field reruns the nearby search from here.
     */
    private Location locationAtual;
    /**
     * Nearby results shared across callbacks. dataReceived can swap in the list object the DAO
     * delivered, so later single additions go into that list.
     */
    private List<Barbearia> barbearias = new ArrayList<>();
    private GoogleApiClient googleApiClient;
    private LocationManager manager;
    private int listFragmentId = 1;
    private int mapFragmentId = 2;
    /**
     * Only onSearchArea sets this, and it sets it to true, so after the first map-area search this
     * instance ignores every location update.
     */
    private boolean areaSearched = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_barbearias, container, false);

        // The root view takes listFragmentId as its id.
        rootView.setId(listFragmentId);
        // Definição da Activity
        mActivity = (MainActivity) getActivity();

        // Obtenção das Views
        mTblTabs = rootView.findViewById(R.id.search_tabs);
        mVwpPager = rootView.findViewById(R.id.search_pager);
        search = rootView.findViewById(R.id.search);
        // With a limit of 2 and only two tabs, both pages stay created, so the list and the map
        // can both receive updates while the other tab is showing.
        mVwpPager.setOffscreenPageLimit(2);

        // Adiciona as Tabs
        mTblTabs.addTab(mTblTabs.newTab().setText(getString(R.string.inicio_tab_lista)));
        mTblTabs.addTab(mTblTabs.newTab().setText(getString(R.string.inicio_tab_mapa)));

        // Configuração dos Cliques das Abas
        initTabs();

        // Shown only while a text search runs.
        progressDialog = new ProgressDialog(getContext());

        // This must run after initTabs, because the denied and granted branches call mAdapter.
        checkLocationPermission();

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search and done actions start a search; other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

                    // A blank field switches back to a nearby search. If no location has arrived
                    // yet, nothing happens.
                    if (search.getText().toString().trim().equals("")) {
                        if (locationAtual != null) {
                            // Cleared as in onSearchArea, so the shops found again replace the results.
                            barbearias.clear();
                            buscarBarbearias(locationAtual);
                        }
                    } else {
                        buscarBarbearias(v.getText().toString());
                    }

                    return true;
                }
                return false;
            }
        });

        // Case-insensitive name order, used as the first sort pass.
        comparatorNome = new Comparator<Barbearia>() {
            @Override
            public int compare(Barbearia o1, Barbearia o2) {
                return o1.getNome().compareToIgnoreCase(o2.getNome());
            }
        };

        // Ranks type "MHM" first, then "PAGA", then every other type or null; shops of equal rank
        // compare as 0. Example: types null, "PAGA", "MHM" sort to "MHM", "PAGA", null.
        comparatorTipo = new Comparator<Barbearia>() {
            @Override
            public int compare(Barbearia o1, Barbearia o2) {
                if ("MHM".equals(o1.getTipo())) {
                    if ("MHM".equals(o2.getTipo())) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if ("PAGA".equals(o1.getTipo())) {
                    if ("MHM".equals(o2.getTipo())) {
                        return 1;
                    }
                    if ("PAGA".equals(o2.getTipo())) {
                        return 0;
                    }
                    return -1;
                } else {
                    return "MHM".equals(o2.getTipo()) || "PAGA".equals(o2.getTipo()) ? 1 : 0;
                }
            }
        };

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume, so returning from the permission prompt or from settings
        // builds and connects the client once access has been granted.
        checkLocationPermission();
    }

    /**
     * Device-position search with the default radius; the map camera animates to the results.
     */
    private void buscarBarbearias(Location location) {
        buscarBarbearias(location.getLatitude(), location.getLongitude(), DISTANCIA_BUSCA_KM, true);
    }

    private void buscarBarbearias(double latitude, double longitude, float distanceKm, final boolean animateCamera) {
        // A nearby search only runs while the field is empty or blank. This keeps location updates
        // from replacing text-search results.
        if (!"".equals(search.getText().toString().trim())) {
            return;
        }

        // The DAO may deliver a whole list, or one shop at a time through dataReceived or
        // dataAdded. A single shop is added only when indexOf finds no equal entry, which relies
        // on Barbearia's equals.
        BarbeariaDao.getInstance().buscarBarbeariasProximas(latitude, longitude, distanceKm, new DataHelper() {
            @Override
            public void dataReceived(Object object) {
                super.dataReceived(object);

                // A list replaces the current results, and an empty one also shows the
                // nearby-empty message.
                if (List.class.isAssignableFrom(object.getClass())) {
                    barbearias = (List<Barbearia>) object;
                    if (barbearias.isEmpty()) {
                        noBarberFoundNearby();
                    }
                    updateBarbearias(barbearias, animateCamera);

                } else if (object.getClass().isAssignableFrom(Barbearia.class)) {
                    Barbearia added = (Barbearia) object;
                    if (barbearias.indexOf(added) == -1) {
                        barbearias.add(added);
                        updateBarbearias(barbearias, animateCamera);
                    }
                }
            }

            @Override
            public void dataAdded(Object object) {
                super.dataAdded(object);

                Barbearia added = (Barbearia) object;
                if (barbearias.indexOf(added) == -1) {
                    barbearias.add(added);
                    updateBarbearias(barbearias, animateCamera);
                }
            }

            // On failure the views are emptied and the nearby-empty message is shown.
            @Override
            public void dataError(String error) {
                barbearias.clear();
                updateBarbearias(barbearias, animateCamera);
                noBarberFoundNearby();
                super.dataError(error);
            }
        });
    }

    /**
     * Name search within the current state uf. It shows a progress dialog and hides the keyboard
     * before querying.
     */
    public void buscarBarbearias(String pesquisa) {
        progressDialog.setMessage("Buscando...");
        progressDialog.show();

        hideKeyboard(getView());

        // Straight and typographic apostrophes are removed, so "D'Artagnan" is sent as
        // "DArtagnan".
        pesquisa = pesquisa.replace("’", "").replace("'", "");

        BarbeariaDao.getInstance().buscarBarbearias(pesquisa, uf, new DataHelper() {
            @Override
            public void dataReceived(final Object object) {
                super.dataReceived(object);
                progressDialog.dismiss();

                // Results are handled on the UI thread and dropped if the fragment has no
                // activity. They go straight to updateBarbearias and are not kept in barbearias.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (((List<Barbearia>) object).isEmpty()) {
                                noBarberFoundSearch();
                            }

                            updateBarbearias((List<Barbearia>) object, true);
                        }
                    });
                }
            }

            @Override
            public void dataError(String error) {
                super.dataError(error);
                if (error.equals("error")) {
                    progressDialog.dismiss();
                } else if (error.equals("empty")) {
                    progressDialog.dismiss();
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears the shared nearby list too, so a later nearby search starts
                            // from nothing.
                            barbearias.clear();
                            updateBarbearias(barbearias, true);
                            noBarberFoundSearch();
                        }
                    });
                }
            }
        });
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * There are three outcomes. If permission was denied and a rationale should be shown, the
     * adapter shows the location-disabled message. If it was denied otherwise, permission is
     * requested. If it was granted, the client is built and connected, but only if none exists
     * yet.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                mAdapter.locationDisabled();
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSAO_LOCALIZACAO);
            }
        } else {
            // While no shops are held, the nearby-empty message shows until results arrive.
            if (barbearias != null && barbearias.isEmpty()) {
                mAdapter.noBarberFoundNearby();
            }
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(mActivity)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                googleApiClient.connect();
            }
        }
    }

    /**
     * Keeps the tabs and pager in step both ways. The adapter also gets this fragment as its map
     * move listener, so map area searches come back through onSearchArea.
     */
    private void initTabs() {
        mAdapter = new BarbeariasPagerAdapter(getChildFragmentManager());
        mVwpPager.setAdapter(mAdapter);

        mVwpPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTblTabs));
        mAdapter.setMapMoveListener(this);

        // Clique nas abas troca a página exibida
        mTblTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mVwpPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reconnects a client built earlier; on first start it may still be null if permission has
        // not been granted yet.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disconnecting here means onConnected runs again after the next connect, which requests
        // location updates again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Location updates are asked for again from onConnected, once onStart reconnects the client.
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // Returns unless fine or coarse location is granted.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // This can be null, for example before any fix exists. Then only the updates
            // registered below bring a position.
            locationAtual = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if (locationAtual != null) {
                onLocationChanged(locationAtual);
            }

            localizacao();

        } catch (Exception e) {
            Log.e(TAG, "onConnected: ", e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * If location services are on, it registers for updates from the best enabled provider
     * matching medium accuracy, low power and no cost. If they are off, it asks whether to open
     * the system location settings.
     */
    private void localizacao() {
        if (Utils.isLocationEnabled(getActivity())) {
            manager = (LocationManager) MenBarber.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    Criteria criteria = new Criteria();
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(false);
                    criteria.setPowerRequirement(Criteria.POWER_LOW);
                    criteria.setAccuracy(Criteria.ACCURACY_LOW);
                    manager.getBestProvider(criteria, true);
                    criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
                    String provider = manager.getBestProvider(criteria, true);
                    // Updates arrive at least 100 ms apart, and only after the position has moved
                    // 100 m.
                    manager.requestLocationUpdates(provider, 100, 100, this);
                } catch (Exception e) {
                    Log.e(TAG, "localizacao: ", e);
                }
            }
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setMessage("Olá, a usa localização está desabilitada, gostaria de habilitar?");

            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(callGPSSettingIntent);
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alert.show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The order matters: store the position, look up its state, move the pager's views, then
        // search nearby. buscarBarbearias itself does nothing while the search field holds text.
        if (!areaSearched) {
            locationAtual = location;

            new GeoCodingTask().execute(location);

            mAdapter.locationChanged(location);

            buscarBarbearias(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * The list is sorted in place, and it may be the shared field. Collections.sort is stable, so
     * sorting by name and then by type leaves names in order inside each type. Example: Zeta/PAGA,
     * alfa/MHM, Beta/PAGA become alfa, Beta, Zeta.
     */
    private void updateBarbearias(List<Barbearia> barbearias, boolean animateCamera) {
        Collections.sort(barbearias, comparatorNome);
        Collections.sort(barbearias, comparatorTipo);
        mAdapter.updateBarbearias(barbearias, animateCamera);
    }

    @Override
    public void onSearchArea(float radius, LatLng centerPosition) {
        barbearias.clear();
        areaSearched = true;
        search.setText("");
        buscarBarbearias(centerPosition.latitude, centerPosition.longitude, radius, false);
    }

    public void noBarberFoundNearby() {
        mAdapter.noBarberFoundNearby();
    }

    public void noBarberFoundSearch() {
        mAdapter.noBarberFoundSearch();
    }

    /**
     * Reverse-geocodes a position off the UI thread, using pt-BR locale and a single result.
     * onPostExecute runs on the UI thread, sets uf from the address's admin area, and starts
     * another task for the same position when no address came back.
     */
    private class GeoCodingTask extends AsyncTask<Location, Void, List<Address>> {

        /**
         * Kept so onPostExecute can start a new task for the same position.
         */
        private Location location;

        @Override
        protected List<Address> doInBackground(Location... params) {
            location = params[0];

            List<Address> addresses = null;

            try {
                Geocoder geoCoder = new Geocoder(mActivity, new Locale("pt", "BR"));
                addresses = geoCoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);

                if (addresses != null) {
                    Address address = addresses.get(0);
                    StringBuilder addressLines = new StringBuilder("");

                    for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                        addressLines.append(address.getAddressLine(i));
                        addressLines.append("\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);

            if (addresses != null && !addresses.isEmpty()) {
                // Utils.getUfFromEstado turns the admin-area name into the state code used by text
                // searches.
                Address address = addresses.get(0);
                uf = Utils.getUfFromEstado(address.getAdminArea());
            } else {
                new GeoCodingTask().execute(location);
            }
        }
    }
}
