/*
 * Robolectric tests of MainActivity's five-page pager against the local server: tab selection and
 * label colours, the home content list and its refresh, the promotions list and its action,
 * notification deep links, and starting an activity for a result. launch starts it as the launcher
 * would, page reads a page's view through the pager's adapter, and started collects started
 * activities while moving the main-looper clock on. The server URL sits in the menbarber.server
 * system property, which homeList briefly points at a closed port.
 */
package victor.pettengill.a4menbarber;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;

import victor.pettengill.a4menbarber.utils.UtilView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Label ids in pager order, so index i here matches page i of main_pager.
     */
    private static final int[] LABELS = {R.id.barbearias_label, R.id.promocoes_label, R.id.home_label,
            R.id.meuscupons_label, R.id.meuperfil_label};

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** MainActivity as the launcher starts it, with the given extras. */
    private ActivityController<MainActivity> launch(String... extras) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Extras are read as key, value pairs, so launch("type", "CONTEUDO") puts one extra,
        // type=CONTEUDO.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Host.idle after setup lets work posted during creation run before the test looks at the
        // screen.
        Host.idle();
        return controller;
    }

    private void assertSelected(MainActivity activity, int index, String title) {
        assertEquals(index, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals(title, activity.getTitle().toString());
        int white = activity.getResources().getColor(android.R.color.white);
        for (int i = 0; i < LABELS.length; i++) {
            TextView label = activity.findViewById(LABELS[i]);
            // The selected tab alone has white text and alone has a non-white background. With
            // index 2, the home label is white on colour and the other four are the reverse.
            assertEquals(i == index, label.getCurrentTextColor() == white);
            int background = ((ColorDrawable) ((View) label.getParent()).getBackground()).getColor();
            assertEquals(i == index, background != white);
        }
    }

    /** The view of the pager's page at the given index. */
    private View page(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.main_pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private String text(RecyclerView list, int position, int id) {
        // The row must already be bound, because findViewHolderForAdapterPosition returns null for
        // a position that is not laid out. The tests wait for that first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The next activity started for the given screen, letting the clock run until one is. */
    private Intent started(Class<?> screen) throws Exception {
        Intent[] found = new Intent[1];
        Host.until(() -> {
            // Each pass moves the clock 100 ms so delayed posts run, then drains every started
            // intent. It keeps the last one for the wanted screen and drops intents for other
            // screens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void tabBar() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The pager opens on the middle page, index 2. A tab click and a direct setCurrentItem
        // must both update the title and the labels.
        assertSelected(activity, 2, "Home");
        activity.findViewById(R.id.promocoes).performClick();
        assertSelected(activity, 1, "Promoções");
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(4);
        assertSelected(activity, 4, "Meu perfil");

        // Recreating is expected to restart MainActivity as a fresh task, with NEW_TASK and
        // CLEAR_TASK as its only flags, and to finish the recreated instance.
        controller.recreate();
        Intent restart = started(MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void homeList() throws Exception {
        String server = System.getProperty("menbarber.server");
        // A port that was just opened and closed has nothing listening, so the first load fails.
        // finally restores the real server before the refresh.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("menbarber.server", "http://127.0.0.1:" + closed.getLocalPort());
        View home;
        try {
            home = page(launch().get(), 2);
            View loader = home.findViewById(R.id.loader);
            // The loader hides even after the failed load, and the list stays empty.
            Host.until(() -> loader.getVisibility() == View.GONE);
        } finally {
            System.setProperty("menbarber.server", server);
        }
        RecyclerView list = home.findViewById(R.id.recyclerview);
        assertEquals(0, list.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = home.findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        // The listener is read from SwipeRefreshLayout's field and called directly, as a swipe
        // would. setRefreshing(true) comes first so the wait can see it turn false when loading
        // ends.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // Waiting for position 1 makes sure two rows are bound before their text and flags are
        // read.
        Host.until(() -> !refresh.isRefreshing() && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Como escolher o corte ideal", text(list, 0, R.id.title));
        assertEquals("Vídeo: aparando a barba com máquina e tesoura.", text(list, 1, R.id.subtitle));
        View guide = list.findViewHolderForAdapterPosition(0).itemView, video = list.findViewHolderForAdapterPosition(1).itemView;
        // The first item is a guide and the second a video, and each row shows exactly one of the
        // two flags.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.flag_guia).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.flag_video).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.flag_guia).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.flag_video).getVisibility());

        video.performClick();
        // The video row opens ConteudoDetailActivity with the item as JSON. The trailing comma in
        // the match keeps id 2 from matching ids such as 20.
        assertTrue(started(ConteudoDetailActivity.class).getStringExtra(ConteudoDetailActivity.CONTEUDO_INTENT).contains("\"id\":2,"));
    }

    @Test
    public void promotions() throws Exception {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.promocoes).performClick();
        RecyclerView list = page(activity, 1).findViewById(R.id.recyclerview);
        Host.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Only the first promotion shows an action. Its click opens WebviewActivity with that
        // promotion's URL.
        TextView action = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Quero o desconto", action.getText().toString());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action).getVisibility());

        action.performClick();
        assertEquals("https://4men.example/promocoes/corte-barba", started(WebviewActivity.class).getStringExtra(WebviewActivity.URL_INTENT));
    }

    /** Ids past the rows laid out on the default screen; the later ones while the lists are loaded. */
    @Test
    public void notificationDeepLink() throws Exception {
        // Launched from a notification with type CONTEUDO and item_id 4, MainActivity must open
        // the detail of item 4 directly.
        ActivityController<MainActivity> controller = launch("type", "CONTEUDO", "item_id", "4");
        assertTrue(started(ConteudoDetailActivity.class).getStringExtra(ConteudoDetailActivity.CONTEUDO_INTENT).contains("\"id\":4,"));
        RecyclerView promocoes = page(controller.get(), 1).findViewById(R.id.recyclerview);
        // The promotions list must hold its three items before the next link is delivered, so item
        // 3 can be looked up in it.
        Host.until(() -> promocoes.getAdapter().getItemCount() == 3);
        // newIntent delivers links to the running activity. PROMOCAO switches to page 1 and opens
        // the item's URL; CONTEUDO opens the item's detail.
        controller.newIntent(new Intent().putExtra("type", "PROMOCAO").putExtra("item_id", "3"));
        assertSelected(controller.get(), 1, "Promoções");
        assertEquals("https://4men.example/promocoes/kit-pos-barba", started(WebviewActivity.class).getStringExtra(WebviewActivity.URL_INTENT));
        controller.newIntent(new Intent().putExtra("type", "CONTEUDO").putExtra("item_id", "3"));
        assertTrue(started(ConteudoDetailActivity.class).getStringExtra(ConteudoDetailActivity.CONTEUDO_INTENT).contains("\"id\":3,"));

        // A fresh launch with a PROMOCAO link must end the same way as one delivered to the
        // running activity.
        assertSelected(launch("type", "PROMOCAO", "item_id", "3").get(), 1, "Promoções");
        assertEquals("https://4men.example/promocoes/kit-pos-barba", started(WebviewActivity.class).getStringExtra(WebviewActivity.URL_INTENT));
    }

    /** Started for a result, the caller stays to receive it. */
    @Test
    public void goToActivityForResultKeepsTheCaller() {
        MainActivity activity = launch().get();
        // With request code 7, goToActivity starts Login for a result, and the caller must not
        // finish, or the result would have no receiver.
        UtilView.getInstance().goToActivity(activity, Login.class, null, 7);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(activity.isFinishing());
    }
}
