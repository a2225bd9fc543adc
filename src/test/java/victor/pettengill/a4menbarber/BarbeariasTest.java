/*
 * Drives MainActivity's shop tab and the VerBarbearia shop page under Robolectric, after
 * Host.start in setUp. Most tests call start, or nearby, which adds a location and waits for the
 * six nearby rows. start opens the activity and clicks the tab. It then keeps the tab fragment in
 * barbearias and the list page's root view in list. The helpers rows, openRow, shown and
 * assertEmptyState all read that list view, so a test that rebuilds the page must reassign list
 * first. Locations reach the tab by calling its onLocationChanged directly.
 */
package victor.pettengill.a4menbarber;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import victor.pettengill.a4menbarber.agendamento.agendamento_servicos;
import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.fragment.Barbearias;
import victor.pettengill.a4menbarber.interfaces.HttpGetJson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Barbearias tab of MainActivity (nearby, search, map page) and the shop page. */
@RunWith(RobolectricTestRunner.class)
public class BarbeariasTest {

    /**
     * The six nearby shop names in the order the list must show them. nearby() waits for this many
     * rows, and several tests compare the whole list against it.
     */
    private static final List<String> NEARBY = Arrays.asList("Barbearia Dom Pedro", "Navalha de Ouro",
            "Barba Negra", "Corte Fino", "Barbearia do Zé", "Salão Bigode");

    private MainActivity activity;
    private Barbearias barbearias;
    /**
     * Root view of the search pager's first page. rows, shown, recycler and openRow all read from
     * it, so it must be reassigned whenever that page's view is built again.
     */
    private View list;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** MainActivity with its Barbearias tab selected; without permission, as after a first refusal. */
    private void start(boolean permitted) {
        Application app = RuntimeEnvironment.getApplication();
        String coarse = Manifest.permission.ACCESS_COARSE_LOCATION;
        // Granting coarse location lets the tab ask for updates. The refused case leaves the
        // permission ungranted and only marks that a rationale would be shown, which is the state
        // after the user has said no once.
        if (permitted) {
            shadowOf(app).grantPermissions(coarse);
        } else {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(coarse, true);
        }
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab button is clicked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.barbearias).performClick();
        // Lets work queued by the click run, so the Barbearias fragment and its inner pager are in
        // place before they are read.
        Host.idle();
        // Page 0 of the main pager is the Barbearias tab. Inside it, page 0 of the search pager is
        // the list and page 1 is the map.
        barbearias = (Barbearias) page(activity.findViewById(R.id.main_pager), 0);
        list = page(barbearias.getView().findViewById(R.id.search_pager), 0).getView();
    }

    /**
     * Reads the fragment through the pager's adapter. The tests then use its view, so getItem must
     * hand back the instance the pager shows, not a fresh one.
     */
    private static Fragment page(View pager, int index) {
        return ((FragmentStatePagerAdapter) ((ViewPager) pager).getAdapter()).getItem(index);
    }

    /**
     * The provider name plays no part; only latitude and longitude reach the fragment's listener
     * callback.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        barbearias.onLocationChanged(location);
    }

    private void nearby() throws Exception {
        start(true);
        fix(-23.5505, -46.6333);
        // The condition calls rows(), which lays the list out again each time it is checked.
        Host.until(() -> rows().size() == 6);
    }

    private void search(String term) {
        EditText field = barbearias.getView().findViewById(R.id.search);
        field.setText(term);
        // Sends the keyboard's search action, the same path as pressing search on the soft
        // keyboard. An empty term takes the branch that reloads nearby shops.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private RecyclerView recycler() {
        RecyclerView recycler = list.findViewById(R.id.recyclerview);
        // Without a window nothing measures or lays out the RecyclerView, so it would have no
        // children. Measuring it and laying it out by hand into a 1000 by 10000 box makes it bind
        // every row that fits in that height.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 10000);
        return recycler;
    }

    /** The names the list shows, each from the row variant that is visible. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView recycler = recycler();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Each row holds three layouts, one per shop type, and one is expected to be visible.
            // So each child adds one name, and child i matches name i, which openRow relies on.
            for (int variant : new int[] {R.id.barbearia_mhm, R.id.barbearia_paga, R.id.barbearia_free}) {
                View view = recycler.getChildAt(i).findViewById(variant);
                if (view.getVisibility() == View.VISIBLE) {
                    // The name TextView is found by its tag within the visible variant only.
                    names.add(((TextView) view.findViewWithTag("nome")).getText().toString());
                }
            }
        }
        return names;
    }

    private int shown(int id) {
        return list.findViewById(id).getVisibility();
    }

    /**
     * Checks that the given empty-state view is VISIBLE and the other two are GONE. An INVISIBLE
     * state on any of them fails as well.
     */
    private void assertEmptyState(int visible) {
        for (int id : new int[] {R.id.location_disabled, R.id.no_barber_found_nearby, R.id.no_barber_found_search}) {
            assertEquals(id == visible ? View.VISIBLE : View.GONE, shown(id));
        }
    }

    private Intent openRow(String name) {
        // A name not in the list gives index -1, and getChildAt then returns null, so the click
        // throws instead of failing an assertion.
        recycler().getChildAt(rows().indexOf(name)).performClick();
        // Robolectric records the started intent instead of launching it. getNextStartedActivity
        // takes it off the queue, so each call returns the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Nearby shops and the sort rule: shops within 2 km, by type (MHM, PAGA, other), then by name. */
    @Test
    public void nearbyShopsAreListedByTypeThenName() throws Exception {
        nearby();
        assertEquals(NEARBY, rows());
    }

    /** The search action lists what the server finds, without apostrophes; an empty field reloads nearby. */
    @Test
    public void textSearchListsResultsAndEmptyFieldReloadsNearby() throws Exception {
        nearby();
        // The term mixes a typographic and a plain apostrophe. With both removed it reads Barba,
        // and only Barba Negra is expected back from the search.
        search("Bar\u2019b'a");
        Host.until(() -> rows().equals(Arrays.asList("Barba Negra")));
        // An empty field does not search for everything; it brings back the six nearby shops in
        // NEARBY order.
        search("");
        Host.until(() -> rows().size() == 6);
        assertEquals(NEARBY, rows());
    }

    /**
     * The map page, as far as it runs without a GoogleMap: the "search this area" button starts
     * hidden, a panel tap goes to the host activity, and the area search that the button asks for
     * lists the shops around the given centre, clears the field and is kept over later location
     * fixes.
     */
    @Test
    public void mapPageHandsPanelTapAndAreaSearchOn() throws Exception {
        start(true);
        // Page 1 of the search pager is the map page. Its view exists even though no GoogleMap is
        // ever delivered.
        View map = page(barbearias.getView().findViewById(R.id.search_pager), 1).getView();
        assertEquals(View.GONE, map.findViewById(R.id.btn_search_area).getVisibility());
        // The tap on the panel item is handed to the host activity, which starts VerBarbearia.
        map.findViewById(R.id.barbearia_item).performClick();
        assertEquals(VerBarbearia.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        EditText field = barbearias.getView().findViewById(R.id.search);
        // Text is put in the field first so the test can see the area search clear it.
        field.setText("corte");
        // Calls the callback the button would trigger, with a new centre. The expected shop is not
        // among NEARBY, so the list can only have come from the area search.
        barbearias.onSearchArea(1f, new LatLng(-23.556, -46.69));
        Host.until(() -> rows().equals(Arrays.asList("Barbearia Vila Madalena")));
        assertEquals("", field.getText().toString());
        // A later location at the nearby coordinates must not replace the area results; after
        // idling, the list is unchanged.
        fix(-23.5505, -46.6333);
        Host.idle();
        assertEquals(Arrays.asList("Barbearia Vila Madalena"), rows());
    }

    /** A list row opens VerBarbearia with that shop as JSON. */
    @Test
    public void listRowOpensShopAsJson() throws Exception {
        nearby();
        Intent intent = openRow("Barbearia Dom Pedro");
        assertEquals(VerBarbearia.class.getName(), intent.getComponent().getClassName());
        // The extra holds the shop as Gson JSON, so decoding it with the same Barbearia bean gives
        // back its id and name.
        Barbearia shop = new Gson().fromJson(intent.getStringExtra("barbearia"), Barbearia.class);
        assertEquals("mhm-dom-pedro", shop.getId());
        assertEquals("Barbearia Dom Pedro", shop.getNome());
    }

    /** The shop page from the row's intent; WhatsApp only when flagged and numbered. */
    @Test
    public void shopPageShowsShopAndOpensWhatsAppDirectionsAndBooking() throws Exception {
        nearby();
        Intent domPedro = openRow("Barbearia Dom Pedro");
        // Both intents are taken from the list before any shop page is built. Barba Negra is the
        // shop whose page hides the WhatsApp button.
        Intent barbaNegra = openRow("Barba Negra");
        // Building the page from the row's own intent checks the JSON hand-off from end to end.
        VerBarbearia page = Robolectric.buildActivity(VerBarbearia.class, domPedro).setup().get();
        assertEquals("Barbearia Dom Pedro", page.getSupportActionBar().getTitle());
        assertEquals("Barbearia Dom Pedro", page.nome.getText().toString());
        assertEquals("Rua Direita, 100 - Sé, São Paulo - SP", page.localidade.getText().toString());
        assertEquals("Barbearia clássica no centro, com toalha quente e navalha.", page.sobre.getText().toString());

        assertEquals(View.VISIBLE, page.btnWhatsapp.getVisibility());
        page.btnWhatsapp.performClick();
        // The shop's number fills the phone parameter, and the text parameter is left empty.
        assertEquals("http://api.whatsapp.com/send?phone=5511987654321&text=",
                shadowOf(page).getNextStartedActivity().getDataString());
        page.localidade.performClick();
        // Tapping the address opens a directions link whose destination is the shop's latitude and
        // longitude joined by a comma.
        assertEquals("http://maps.google.com/maps?daddr=-23.548,-46.635",
                shadowOf(page).getNextStartedActivity().getDataString());
        page.btnAgendamento.performClick();
        Intent booking = shadowOf(page).getNextStartedActivity();
        assertEquals(agendamento_servicos.class.getName(), booking.getComponent().getClassName());
        // Booking step 1 gets the shop id and name under the keys BookingTest also uses.
        assertEquals("mhm-dom-pedro", booking.getStringExtra("IDBARBEARIA"));
        assertEquals("Barbearia Dom Pedro", booking.getStringExtra("BARBEARIA"));

        page = Robolectric.buildActivity(VerBarbearia.class, barbaNegra).setup().get();
        // Barba Negra lacks the flag or the number, so the button stays GONE.
        assertEquals(View.GONE, page.btnWhatsapp.getVisibility());
    }

    /**
     * The three empty states of the list, the first two asked for before the list's view exists:
     * location disabled (with its settings button), nearby empty, search empty.
     */
    @Test
    public void listShowsItsThreeEmptyStates() throws Exception {
        // With no permission the tab never gets a location, and location_disabled is the only
        // state shown.
        start(false);
        assertEmptyState(R.id.location_disabled);
        list.findViewById(R.id.btn_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings button opens this app's details page, where a refused permission can be
        // granted.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // A second, fresh MainActivity replaces the first; start reassigns activity, barbearias
        // and list.
        start(true);
        // With permission but before any location arrives, the nearby-empty state already shows.
        assertEmptyState(R.id.no_barber_found_nearby);
        // No shop lies within range of this location, so the state stays and the list has no rows.
        fix(0, 0);
        Host.idle();
        assertEmptyState(R.id.no_barber_found_nearby);
        assertEquals(0, rows().size());

        // A term with no matches switches to the search-empty state instead of the nearby one.
        search("xyz");
        Host.until(() -> shown(R.id.no_barber_found_search) == View.VISIBLE);
        assertEmptyState(R.id.no_barber_found_search);
    }

    @Test
    public void aListRequestAnsweredWithAnObjectReportsAnError() throws Exception {
        // A one-element array lets the anonymous callback store the exception, since a captured
        // local must be effectively final.
        final Exception[] error = {null};
        // goList expects a JSON array. This query's answer is an object, and it must reach error()
        // rather than success().
        new HttpGetJson<Barbearia>("https://functions.example/searchBarbearias", "termo=barba").goList(Barbearia.class,
                new HttpGetJson.CallbackList<Barbearia>() {
                    public void success(ArrayList<Barbearia> result) {
                    }

                    public void error(Exception exception) {
                        error[0] = exception;
                    }
                });
        // Any exception passed to error() satisfies the condition; its type is not checked.
        Host.until(() -> error[0] != null);
    }

    /** The list page's view made again, as a pager does, keeps the shops already listed. */
    @Test
    public void listViewMadeAgainKeepsTheShops() throws Exception {
        nearby();
        Fragment page = page(barbearias.getView().findViewById(R.id.search_pager), 0);
        // Detaching destroys the page's view and attaching builds a new one, as a pager does when
        // a page scrolls away and back. commitNow applies each step at once.
        barbearias.getChildFragmentManager().beginTransaction().detach(page).commitNow();
        barbearias.getChildFragmentManager().beginTransaction().attach(page).commitNow();
        // The old view is gone, so list must point at the new one before rows() reads it.
        list = page.getView();
        assertEquals(NEARBY, rows());
    }

    /** The location updates asked for once the client connects end when the tab stops. */
    @Test
    public void locationUpdatesEndWhenTheTabStops() throws Exception {
        start(true);
        // Calls the client's connected callback by hand, passing the Bundle argument as null.
        barbearias.onConnected(null);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one registered listener shows the fragment asked for updates once.
        assertEquals(1, shadowOf(manager).getRequestLocationUpdateListeners().size());
        // Detaching the tab fragment stops it, and its listener must be removed along with it.
        activity.getSupportFragmentManager().beginTransaction().detach(barbearias).commitNow();
        assertEquals(0, shadowOf(manager).getRequestLocationUpdateListeners().size());
    }
}
