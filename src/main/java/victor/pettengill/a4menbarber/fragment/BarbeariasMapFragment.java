/*
 * Shows barbershops as pins on a Google map inside a fragment and lets the user pick one or ask to
 * search the area they have panned to. Data comes in through updateBarbearias and
 * onLocationChanged. Those calls fill a marker-id lookup that the marker click listener uses to
 * fill and expand a detail card at the bottom. Pan gestures reported through the camera listeners
 * decide when the search-area button appears, and its click reports the visible center and
 * half-width to a listener. The MapView must get each fragment lifecycle call forwarded, and the
 * host activity must implement BarbeariaMapInteraction.
 */
package victor.pettengill.a4menbarber.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.utils.Utils;

public class BarbeariasMapFragment extends Fragment implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener
{
    private static final String TAG = "BarbeariasMapFragment";

    /**
     * Receives a search request. km is half the visible map width and areaCenter is the visible
     * center, both read when the button is tapped.
     */
    public interface BarbeariaSearchAreaListener
    {
        void onSearchArea (float km, LatLng areaCenter);
    }

    /**
     * Must be implemented by the hosting context; onAttach throws otherwise. It is told when the
     * user taps the expanded detail card.
     */
    public interface BarbeariaMapInteraction
    {
        void onSelectBarbeariaFromMap(Barbearia barbearia);
    }

    private List <Barbearia> barbeariaList;
    /**
     * Maps each barbershop marker's id to its barbearia. It is rebuilt whenever markers are
     * redrawn. The user marker is never put in it, so tapping that marker shows nothing.
     */
    private HashMap<String, Barbearia> barbeariaHashMap;
    /**
     * The user's own pin. It is reset to null after every map.clear() so placeUserMarker adds a
     * new one instead of moving a removed marker.
     */
    private Marker markerAtual;
    /**
     * Last user location. It is kept even while the map is not ready, so later redraws can place
     * the user pin and include it in the fitted bounds.
     */
    private Location locationAtual;
    private Barbearia barbeariaSelecionada;
    private GoogleMap map;
    private MapView mapView;
    private LinearLayout barbeariaPaga, barbeariaFree, barbeariaItem, mhmBadge;
    private RelativeLayout barbeariaMHM;
    private Button btnSearchArea;
    private BarbeariaMapInteraction barbeariaMapInteraction;
    private BarbeariaSearchAreaListener barbeariaSearchAreaListener;
    private Activity mActivity;
    /**
     * Target height in pixels of the detail card for the type last shown. It is 0 until a marker
     * is first tapped, so a map tap before then animates from 0 to 0.
     */
    private float barbeariaItemHeight;
    private ImageView bannerMHM;
    private TextView nomeMHM, enderecoMHM, telefoneMHM, nomePaga, nomeFree, enderecoPaga;
    /**
     * Center of the last area the user asked to search. onCameraIdle measures pans from here, or
     * from the user location while this is null.
     */
    private LatLng lastAreaCenter;
    /**
     * Set only by user gestures, so camera moves made in code (fitting bounds, centering on the
     * user) never bring up the search button.
     */
    private boolean cameraIsMoving = false;

    public BarbeariasMapFragment ()
    {
    }

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_barbearias_map, container, false);

        // The card views are looked up once here; showBarbearia fills them later. Each card type
        // finds its text views by tag inside its own layout.
        mapView = rootView.findViewById(R.id.mapView);
        barbeariaItem = rootView.findViewById(R.id.barbearia_item);
        barbeariaMHM = rootView.findViewById(R.id.barbearia_mhm);
        barbeariaPaga = rootView.findViewById(R.id.barbearia_paga);
        barbeariaFree = rootView.findViewById(R.id.barbearia_free);
        btnSearchArea = rootView.findViewById(R.id.btn_search_area);

        mhmBadge = barbeariaMHM.findViewWithTag("mhm_badge");
        bannerMHM = barbeariaMHM.findViewById(R.id.banner);
        nomeMHM = barbeariaMHM.findViewWithTag("nome");
        enderecoMHM = barbeariaMHM.findViewWithTag("endereco");
        telefoneMHM = barbeariaMHM.findViewWithTag("telefone");

        nomePaga = barbeariaPaga.findViewWithTag("nome");
        enderecoPaga = barbeariaPaga.findViewWithTag("endereco");

        nomeFree = barbeariaFree.findViewWithTag("nome");

        // The button starts hidden. Only a qualifying pan in onCameraIdle shows it.
        btnSearchArea.setVisibility(View.GONE);

        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady (GoogleMap googleMap)
            {
                map = googleMap;
                map.getUiSettings().setMyLocationButtonEnabled(false);

                // Markers can only be drawn once the map exists. A list stored before this point
                // is drawn now and the camera is fitted to it.
                if (barbeariaList != null)
                {
                    updateBarbearias(barbeariaList, true);
                }

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public boolean onMarkerClick (Marker marker)
                    {
                        // Only barbershop markers are in the lookup, so taps on the user pin or on
                        // stale ids fall through.
                        if (marker != null && marker.getId() != null && barbeariaHashMap != null && barbeariaHashMap.containsKey(marker.getId()))
                        {
                            Barbearia b = barbeariaHashMap.get(marker.getId());
                            barbeariaSelecionada = b;

                            showBarbearia(b);
                        }

                        // Returning true consumes every marker tap, so the map does not run its
                        // default marker behaviour (info window, camera move).
                        return true;
                    }
                });

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                {
                    @Override
                    public void onMapClick (LatLng latLng)
                    {
                        // Collapses the detail card from its current target height to 0 over 100
                        // ms by rewriting its layout height on each frame.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) barbeariaItemHeight, 0);

                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate (ValueAnimator animation)
                            {
                                ViewGroup.LayoutParams layoutParams = barbeariaItem.getLayoutParams();
                                layoutParams.height = (int) animation.getAnimatedValue();

                                barbeariaItem.setLayoutParams(layoutParams);
                            }
                        });
                        valueAnimator.setDuration(100);
                        valueAnimator.start();
                    }
                });

                // The fragment listens to both camera events itself: move-start marks a gesture,
                // idle decides whether to offer a search.
                map.setOnCameraIdleListener(BarbeariasMapFragment.this);
                map.setOnCameraMoveStartedListener(BarbeariasMapFragment.this);
            }
        });

        barbeariaItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                barbeariaMapInteraction.onSelectBarbeariaFromMap(barbeariaSelecionada);
            }
        });

        btnSearchArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                btnSearchArea.setVisibility(View.GONE);

                // Stored before reporting, so the next pan is measured from this searched center
                // rather than from the user location.
                lastAreaCenter = getVisibleCenter();

                if (barbeariaSearchAreaListener != null)
                {
                    barbeariaSearchAreaListener.onSearchArea(getVisibleKm(), getVisibleCenter());
                }
            }
        });

        try
        {
            // mActivity is already set because onAttach runs before onCreateView. Initialization
            // failures are only printed.
            MapsInitializer.initialize(mActivity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onAttach (Context context)
    {
        super.onAttach(context);

        // The activity is kept for Picasso, dp conversion and map initialization.
        mActivity = (Activity) context;

        if (context instanceof BarbeariaMapInteraction)
        {
            this.barbeariaMapInteraction = (BarbeariaMapInteraction) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement " + BarbeariaMapInteraction.class.getSimpleName());
        }
    }

    /**
     * Shows the card matching the barbearia's type and animates it open. "MHM" gets the banner,
     * name, address and phone (140 dp). "PAGA" gets name and address (71 dp). Any other type,
     * including null, gets the name-only card (55 dp).
     */
    private void showBarbearia (Barbearia b)
    {
        if ("MHM".equals(b.getTipo()))
        {
            barbeariaPaga.setVisibility(View.GONE);
            barbeariaFree.setVisibility(View.GONE);
            barbeariaMHM.setVisibility(View.VISIBLE);

            Picasso.with(mActivity).load(b.getBanner()).placeholder(R.drawable.perfil_bg).centerCrop().fit().into(bannerMHM);
            nomeMHM.setText(b.getNome());
            enderecoMHM.setText(b.getEndereco());

            if (b.getTelefone() != null)
            {
                // A null phone clears the field so text from a barbearia shown earlier does not
                // stay on screen.
                telefoneMHM.setText(PhoneNumberUtils.formatNumber(b.getTelefone()));
            }
            else
            {
                telefoneMHM.setText("");
            }

            barbeariaItemHeight = Utils.dpToPx(mActivity, 140);
        }
        else if ("PAGA".equals(b.getTipo()))
        {
            barbeariaPaga.setVisibility(View.VISIBLE);
            barbeariaFree.setVisibility(View.GONE);
            barbeariaMHM.setVisibility(View.GONE);

            nomePaga.setText(b.getNome());
            enderecoPaga.setText(b.getEndereco());

            barbeariaItemHeight = Utils.dpToPx(mActivity, 71);
        }
        else
        {
            barbeariaPaga.setVisibility(View.GONE);
            barbeariaFree.setVisibility(View.VISIBLE);
            barbeariaMHM.setVisibility(View.GONE);

            nomeFree.setText(b.getNome());

            barbeariaItemHeight = Utils.dpToPx(mActivity, 55);
        }

        // The animator below sets a fixed height on its first frame, so this wrap-content value
        // only lasts until then.
        barbeariaItem.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Expands from 0 to the type's height, for example 0 to the pixel value of 71 dp for
        // "PAGA", over 100 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) barbeariaItemHeight);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate (ValueAnimator animation)
            {
                ViewGroup.LayoutParams layoutParams = barbeariaItem.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();

                barbeariaItem.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(100);
        valueAnimator.start();
    }

    @Override
    public void onStart ()
    {
        super.onStart();

        // mapView is null if no view was created, or after it was destroyed, so each forwarded
        // lifecycle call is guarded.
        if (mapView != null)
        {
            mapView.onStart();
        }
    }

    @Override
    public void onResume ()
    {
        super.onResume();

        if (mapView != null)
        {
            mapView.onResume();

            // Redraws every barbershop marker from the stored list so pins come back after resume,
            // but without moving the camera. An empty or null list leaves the map as it is.
            if (barbeariaList != null && !barbeariaList.isEmpty())
            {
                if (barbeariaHashMap == null)
                {
                    barbeariaHashMap = new HashMap<>();
                }

                barbeariaHashMap.clear();
                map.clear();
                markerAtual = null;

                for (Barbearia b : barbeariaList)
                {
                    LatLng latLng = new LatLng(b.getLatitude(), b.getLongitude());

                    float zIndex;
                    int resId;

                    // Pin stacking: "MHM" at z 2 draws above "PAGA" at 1, which draws above all
                    // others at 0, so overlapping pins show the higher type.
                    if ("MHM".equals(b.getTipo()))
                    {
                        zIndex = 2;
                        resId = R.drawable.pin_barber_mhm;
                    }
                    else if ("PAGA".equals(b.getTipo()))
                    {
                        zIndex = 1;
                        resId = R.drawable.pin_barber_paga;
                    }
                    else
                    {
                        zIndex = 0;
                        resId = R.drawable.pin_barber_free;
                    }

                    Marker createdMarker = map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(resId))
                            .zIndex(zIndex));

                    // The id returned by the map is the key the marker click listener looks up.
                    barbeariaHashMap.put(createdMarker.getId(), b);
                }

                placeUserMarker();
            }
        }
    }

    @Override
    public void onPause ()
    {
        super.onPause();

        if (mapView != null)
        {
            mapView.onPause();
        }
    }

    @Override
    public void onStop ()
    {
        super.onStop();

        if (mapView != null)
        {
            mapView.onStop();
        }
    }

    @Override
    public void onSaveInstanceState (@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (mapView != null)
        {
            // Forwarded so mapView.onCreate can restore the map's own state when the view is
            // recreated.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView ()
    {
        super.onDestroyView();

        // The MapView goes with the view; onCreateView makes a new one if the view is made again.
        if (mapView != null)
        {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();

        if (mapView != null)
        {
            // When onDestroyView has already run, mapView is null here and the MapView is not
            // destroyed a second time.
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory ()
    {
        super.onLowMemory();

        if (mapView != null)
        {
            mapView.onLowMemory();
        }
    }

    /**
     * Stores the location and, once the map exists, moves or adds the user pin. The camera centers
     * on the user at zoom 13 only when there are no barbershops to frame, so a fitted view of
     * results is not replaced on each location update.
     */
    public void onLocationChanged (Location userLocation)
    {
        this.locationAtual = userLocation;

        if (map != null)
        {
            if (barbeariaList == null || barbeariaList.isEmpty())
            {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 13.0f));
            }

            placeUserMarker();
        }
    }

    /**
     * Adds the user pin on first use after a clear and just moves it after that. With no known
     * location nothing is drawn.
     */
    private void placeUserMarker ()
    {
        if (locationAtual != null)
        {
            if (markerAtual == null)
            {
                markerAtual = map.addMarker(new MarkerOptions()
                        .position(new LatLng(locationAtual.getLatitude(), locationAtual.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
            }
            else
            {
                markerAtual.setPosition(new LatLng(locationAtual.getLatitude(), locationAtual.getLongitude()));
            }
        }
    }

    /**
     * Replaces all markers with the given list and optionally fits the camera to them. If the map
     * is not ready it returns at once and nothing, not even the list, is stored. map.clear() also
     * removes the user pin, so markerAtual is reset and the pin redrawn. An empty list leaves only
     * the user pin and moves no camera.
     */
    public void updateBarbearias (List<Barbearia> list, boolean fitBounds)
    {
        if (map == null) return;

        if (barbeariaHashMap == null)
        {
            barbeariaHashMap = new HashMap<>();
        }

        this.barbeariaList = list;
        map.clear();
        markerAtual = null;
        barbeariaHashMap.clear();

        if (barbeariaList.isEmpty())
        {
            placeUserMarker();
            return;
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (Barbearia b : barbeariaList)
        {
            LatLng latLng = new LatLng(b.getLatitude(), b.getLongitude());

            float zIndex;
            int resId;

            if ("MHM".equals(b.getTipo()))
            {
                zIndex = 2;
                resId = R.drawable.pin_barber_mhm;
            }
            else if ("PAGA".equals(b.getTipo()))
            {
                zIndex = 1;
                resId = R.drawable.pin_barber_paga;
            }
            else
            {
                zIndex = 0;
                resId = R.drawable.pin_barber_free;
            }

            Marker createdMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(resId))
                    .zIndex(zIndex));

            barbeariaHashMap.put(createdMarker.getId(), b);
            boundsBuilder.include(latLng);
        }

        placeUserMarker();

        // The user location is added to the bounds so both the user and every result fit on
        // screen.
        if (locationAtual != null)
        {
            boundsBuilder.include(new LatLng(locationAtual.getLatitude(), locationAtual.getLongitude()));
        }

        LatLngBounds bounds = boundsBuilder.build();

        if (fitBounds)
        {
            try
            {
                // 100 px padding keeps edge pins off the screen border. A bounds update can throw
                // if the map has not been laid out yet; the error is dropped and the camera stays
                // put.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Removes every pin except the user's, which is drawn again.
     */
    public void noBarberFound()
    {
        if (map != null)
        {
            map.clear();
            markerAtual = null;
            placeUserMarker();
        }
    }

    /**
     * Returns half the visible width in kilometres, or 0 before the map is ready. For example, a
     * 8000 m wide view returns 8000 / 2 / 1000 = 4 km, which the search listener receives as km.
     */
    public float getVisibleKm()
    {
        if (map != null)
        {
            VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
            float[] distance = new float[1];

            LatLng farRight = visibleRegion.farRight;
            LatLng farLeft = visibleRegion.farLeft;
            LatLng nearRight = visibleRegion.nearRight;
            LatLng nearLeft = visibleRegion.nearLeft;

            // Width of the visible area, measured between the midpoints of the left and right edges
            Location.distanceBetween((farLeft.latitude + nearLeft.latitude) / 2, farLeft.longitude,
                    (farRight.latitude + nearRight.latitude) / 2, farRight.longitude, distance);

            return (distance[0] / 2) / 1000;
        }

        return 0f;
    }

    /**
     * Center of the box around the visible region, or null before the map is ready.
     */
    public LatLng getVisibleCenter()
    {
        if (map != null)
        {
            VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
            return visibleRegion.latLngBounds.getCenter();
        }

        return null;
    }

    @Override
    public void onCameraIdle ()
    {
        // Runs only for moves that started with a gesture and clears the flag, so each pan is
        // judged once when it settles.
        if (cameraIsMoving)
        {
            cameraIsMoving = false;

            if (locationAtual != null)
            {
                float[] distanceBetween = new float[1];

                // Distance in metres from the last searched center, or from the user while there
                // is none, to the current visible center.
                Location.distanceBetween(lastAreaCenter != null ? lastAreaCenter.latitude : locationAtual.getLatitude(),
                        lastAreaCenter != null ? lastAreaCenter.longitude : locationAtual.getLongitude(), getVisibleCenter().latitude, getVisibleCenter().longitude, distanceBetween);

                Log.e(TAG, "onSearchArea: DISTANCE " + distanceBetween[0]);

                // The button appears only after a pan of at least 1 km with a view no wider than
                // 40 km (half-width 20 km or less). For example, a 1500 m pan at half-width 4 km
                // shows it, but a 600 m pan or a half-width of 25 km does not.
                if (distanceBetween[0] >= 1000 && getVisibleKm() <= 20)
                {
                    btnSearchArea.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Optional. Without a listener the search button still hides and records its center but
     * reports nothing.
     */
    public void setSearchAreaListener (BarbeariaSearchAreaListener barbeariaSearchAreaListener)
    {
        this.barbeariaSearchAreaListener = barbeariaSearchAreaListener;
    }

    @Override
    public void onCameraMoveStarted (int reason)
    {
        // REASON_GESTURE comes from the camera listener interface. A new gesture hides the button
        // until the camera is idle again.
        if (reason == REASON_GESTURE)
        {
            cameraIsMoving = true;
            btnSearchArea.setVisibility(View.GONE);
        }
    }
}
