/*
 * Shows barber shops in a RecyclerView, plus at most one of three messages: location disabled,
 * none found nearby, or none found by search. Callers drive it through updateBarbearias and the
 * three message methods. Each method records its state in public flags, so a call made before the
 * view exists, or a view made again, still shows the right state from onCreateView. Row taps come
 * back through the adapter's OnClick and go to the host activity.
 */
package victor.pettengill.a4menbarber.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.adapters.BarbeariaListAdapter;
import victor.pettengill.a4menbarber.beans.Barbearia;

public class BarbeariasListFragment extends Fragment implements BarbeariaListAdapter.OnClick {
    private static final String TAG = "BarbeariasListFragment";

    public interface BarbeariaListInteraction {
        /**
         * Receives the shop the user tapped; the host activity must implement it.
         */
        void onSelectBarbearia(Barbearia barbearia);
    }

    private BarbeariaListInteraction barbeariaListInteraction;

    private Activity mActivity;
    private RecyclerView recyclerview;
    private LinearLayout locationDisabled;
    private TextView noBarberFoundSearch;
    private TextView noBarberFoundNearby;
    private Button btnSettings;
    private BarbeariaListAdapter adapter;
    /**
     * Created once and never replaced, so the adapter built on each view keeps the same list.
     */
    private List<Barbearia> barbearias;

    /**
     * Public and kept in step with the shown message; onCreateView reads them to restore it.
     */
    public boolean statusLocationDisabled = false;
    public boolean statusNoBarberFoundSearch = false;
    public boolean statusNoBarberFoundNearby = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_barbearias_list, container, false);
        // The view id is the current time in milliseconds cast to int, keeping only its low 32
        // bits.
        rootView.setId((int) Calendar.getInstance().getTimeInMillis());

        // The adapter holds this same list instance. updateBarbearias changes it in place so the
        // adapter sees the new items. A view made again keeps the results already delivered.
        if (barbearias == null) {
            barbearias = new ArrayList<>();
        }

        adapter = new BarbeariaListAdapter(mActivity, barbearias);
        adapter.setClickListener(this);

        recyclerview = rootView.findViewById(R.id.recyclerview);
        noBarberFoundNearby = rootView.findViewById(R.id.no_barber_found_nearby);
        noBarberFoundSearch = rootView.findViewById(R.id.no_barber_found_search);
        locationDisabled = rootView.findViewById(R.id.location_disabled);
        btnSettings = rootView.findViewById(R.id.btn_settings);

        // Configurações da RecyclerView
        recyclerview.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(adapter);
        recyclerview.setNestedScrollingEnabled(false);

        // Reapplies a state requested before the view existed, or shown before it was made again.
        // The nearby state is not reapplied over results kept in the list.
        if (statusLocationDisabled) {
            locationDisabled();
        } else if (statusNoBarberFoundNearby && barbearias.isEmpty()) {
            noBarberFoundNearby();
        } else if (statusNoBarberFoundSearch) {
            noBarberFoundSearch();
        }

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });

        return rootView;
    }

    /**
     * Keeps the activity for the adapter and the settings intent. It throws at attach time when
     * the host lacks BarbeariaListInteraction, not on the first tap.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;

        if (context instanceof BarbeariaListInteraction) {
            barbeariaListInteraction = (BarbeariaListInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BarbeariaListInteraction");
        }
    }

    /**
     * Opens this app's details page in system settings, where location access can be granted; it
     * uses request code 101.
     */
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * A call made before any view exists is dropped entirely and leaves the flags as they were.
     * Otherwise the items are copied into the adapter's own list.
     */
    public void updateBarbearias(List<Barbearia> barbearias) {
        if (adapter == null) {
            return;
        }

        this.barbearias.clear();
        this.barbearias.addAll(barbearias);
        adapter.notifyDataSetChanged();
        // Any update hides all three messages and clears their status flags, so a view made again
        // does not show them.
        noBarberFoundNearby.setVisibility(View.GONE);
        noBarberFoundSearch.setVisibility(View.GONE);
        locationDisabled.setVisibility(View.GONE);
        statusLocationDisabled = false;
        statusNoBarberFoundNearby = false;
        statusNoBarberFoundSearch = false;
    }

    /**
     * Records the state first, so it can be applied later, and touches the views only when all
     * three are bound.
     */
    public void locationDisabled() {
        statusLocationDisabled = true;
        statusNoBarberFoundNearby = false;
        statusNoBarberFoundSearch = false;

        if (locationDisabled != null && noBarberFoundNearby != null && noBarberFoundSearch != null) {
            locationDisabled.setVisibility(View.VISIBLE);
            noBarberFoundNearby.setVisibility(View.GONE);
            noBarberFoundSearch.setVisibility(View.GONE);
        }
    }

    public void noBarberFoundNearby() {
        // While the list holds shops this returns without changing any flag or view, so the nearby
        // message never covers results.
        if (barbearias != null && !barbearias.isEmpty()) {
            return;
        }

        statusLocationDisabled = false;
        statusNoBarberFoundNearby = true;
        statusNoBarberFoundSearch = false;

        if (locationDisabled != null && noBarberFoundNearby != null && noBarberFoundSearch != null) {
            noBarberFoundNearby.setVisibility(View.VISIBLE);
            noBarberFoundSearch.setVisibility(View.GONE);
            locationDisabled.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike noBarberFoundNearby, it sets the flag and shows the message even when the list still
     * holds shops.
     */
    public void noBarberFoundSearch() {
        statusLocationDisabled = false;
        statusNoBarberFoundNearby = false;
        statusNoBarberFoundSearch = true;

        if (locationDisabled != null && noBarberFoundNearby != null && noBarberFoundSearch != null) {
            noBarberFoundNearby.setVisibility(View.GONE);
            noBarberFoundSearch.setVisibility(View.VISIBLE);
            locationDisabled.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectBarbearia(Barbearia barbearia) {
        // Forwards the tapped shop from the adapter to the host activity.
        barbeariaListInteraction.onSelectBarbearia(barbearia);
    }

}
