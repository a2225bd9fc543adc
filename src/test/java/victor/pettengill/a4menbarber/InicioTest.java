/*
 * Robolectric tests that drive the app against the local server that Host.start brings up before
 * each test, waiting on the main looper through Host.until or Host.idle before each check. They
 * cover saving the push token under the signed-in user's usuarios record, and how
 * NotificationService turns a title-and-body message into a broadcast and a data message into a
 * posted notification. They also cover Inicio's search, sections and alert, Inicio2's tabs and
 * pager, and how a Usuario built with a DataHelper takes in one changed child node. Users are
 * signed in through MeusCuponsTest.signIn.
 */
package victor.pettengill.a4menbarber;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import victor.pettengill.a4menbarber.adapters.BarbeariasPagerAdapter;
import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;
import victor.pettengill.a4menbarber.service.NotificationService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push token, push messages, Inicio and Inicio2; FirebaseObject's change merge. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Every test needs the server URL property set before any activity is built, and needs
     * observers left by earlier tests on the UsuarioObservable singleton removed; Host.start does
     * both.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void savesTheTokenOnStartAndOnUserChange() throws Exception {
        // The user is signed in before MainActivity starts, so the token saved on start is
        // expected under cliente1 and not under any other uid.
        MeusCuponsTest.signIn("cliente1");
        Robolectric.buildActivity(MainActivity.class).setup();
        final String[] token = {null};
        // The token is fetched here on its own. The first wait only makes sure it has arrived; the
        // second keeps polling the database until MainActivity's write of the same value can be
        // read back.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> token[0] = r.getToken());
        Host.until(() -> token[0] != null);
        Host.until(() -> token[0].equals(Host.read("usuarios/cliente1/token")));
        // cliente2 must have no token yet, or the later wait would pass without the user-change
        // path having written anything.
        assertNull(Host.read("usuarios/cliente2/token"));
        MeusCuponsTest.signIn("cliente2");
        // onUserChanged is called explicitly after the account switch, and the same token is then
        // expected under the new uid.
        UsuarioObservable.getInstance().onUserChanged();
        Host.until(() -> token[0].equals(Host.read("usuarios/cliente2/token")));
    }

    @Test
    public void rebroadcastsNotificationsAndPostsDataMessages() {
        // The service is built directly, and its NotificationManager is Robolectric's shadowed
        // one, so posted notifications can be listed and inspected.
        NotificationService service = Robolectric.setupService(NotificationService.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage(null, "Aviso", "Sua vez"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken because the application's list holds every broadcast sent so
        // far, not only this one.
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("MENSAGEMRECEIVED", intent.getAction());
        assertEquals("Aviso", intent.getStringExtra("title"));
        assertEquals("Sua vez", intent.getStringExtra("message"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A data-only message with title and body keys must become a notification instead. get(0)
        // relies on the first message having posted none.
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "Agenda");
        data.put("body", "Novo horário");
        service.onMessageReceived(new RemoteMessage(data, null, null));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("FIREBASE_MESSAGE", posted.getChannelId());
        assertEquals("Agenda", shadowOf(posted).getContentTitle());
        assertEquals("Novo horário", shadowOf(posted).getContentText());
    }

    @Test
    public void inicioSearchesShowsTheSectionsAndListens() throws Exception {
        // saveInstance makes this Usuario the current user, whose name Inicio's profile section
        // shows and follows on later saves.
        Usuario usuario = new Usuario();
        usuario.setUid("cliente1");
        usuario.setNome("João Silva");
        usuario.saveInstance();
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        EditText search = inicio.findViewById(R.id.search);
        search.setText("barba");
        // Firing the search action sends the term to the server. The wait ends when exactly one
        // row, the single match for the term, is laid out.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = inicio.findViewById(R.id.recycler);
        Host.until(() -> list.getChildCount() == 1);
        assertEquals("Barba Negra", ((TextView) list.getChildAt(0).findViewById(R.id.nome)).getText().toString());
        // A row click opens VerBarbearia with the shop serialized as JSON in the barbearia extra,
        // so the name is looked for inside that string.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(inicio).getNextStartedActivity();
        assertEquals(VerBarbearia.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getExtras().getString("barbearia").contains("\"nome\":\"Barba Negra\""));

        inicio.findViewById(R.id.meuperfil).performClick();
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.perfilHolder).getVisibility());
        TextView nome = inicio.findViewById(R.id.nome);
        assertEquals("João Silva", nome.getText().toString());
        // Saving again with a new name reaches the open profile through a main-looper post, which
        // one Host.idle runs.
        usuario.setNome("João S.");
        usuario.saveInstance();
        Host.idle();
        assertEquals("João S.", nome.getText().toString());

        // Switching to the coupons section must change the action bar title, show the meuscupons
        // fragment and hide the profile holder shown before.
        inicio.findViewById(R.id.meuscupons).performClick();
        assertEquals("Fidelidade", inicio.getSupportActionBar().getTitle());
        assertTrue(inicio.getSupportFragmentManager().findFragmentByTag("meuscupons").isVisible());
        assertEquals(View.GONE, inicio.findViewById(R.id.perfilHolder).getVisibility());

        // A MENSAGEMRECEIVED broadcast, shaped as NotificationService sends it, is expected to
        // make Inicio show an AlertDialog carrying the message text once the looper runs.
        inicio.sendBroadcast(new Intent("MENSAGEMRECEIVED").putExtra("title", "Aviso").putExtra("message", "Sua vez"));
        Host.idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sua vez", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Recreated on the Meu perfil section, logged out: the restored sections are shown and searched. */
    @Test
    public void recreatedInicioUsesTheRestoredSections() throws Exception {
        ActivityController<Inicio> controller = Robolectric.buildActivity(Inicio.class).setup();
        controller.get().findViewById(R.id.meuperfil).performClick();
        // Recreation restores the fragments from saved state. The checks show the barbearias
        // section visible again instead of the profile chosen before, and the search must still
        // reach the restored list.
        Inicio inicio = controller.recreate().get();
        FragmentManager fm = inicio.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("barbearias").isVisible());
        assertFalse(fm.findFragmentByTag("meuperfil").isVisible());
        EditText search = inicio.findViewById(R.id.search);
        search.setText("barba");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = inicio.findViewById(R.id.recycler);
        Host.until(() -> list.getChildCount() == 1);
        // The same FragmentManager, taken before the click, must see the restored fragments switch
        // when meuperfil is tapped again.
        inicio.findViewById(R.id.meuperfil).performClick();
        assertTrue(fm.findFragmentByTag("meuperfil").isVisible());
        assertFalse(fm.findFragmentByTag("barbearias").isVisible());
    }

    @Test
    public void inicio2KeepsTabsAndPagerInStep() {
        Inicio2 inicio2 = Robolectric.buildActivity(Inicio2.class).setup().get();
        TabLayout tabs = inicio2.findViewById(R.id.search_tabs);
        ViewPager pager = inicio2.findViewById(R.id.search_pager);
        // Each side must follow the other: selecting tab 1 moves the pager, and moving the pager
        // back to 0 selects tab 0.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void inicio2RecreatedUpdatesTheListShown() throws Exception {
        ActivityController<Inicio2> controller = Robolectric.buildActivity(Inicio2.class).setup();
        // After recreate, locationDisabled is called on the new pager's adapter. Its effect must
        // show in the recreated activity's views, not in those of the destroyed one.
        controller.recreate();
        Inicio2 inicio2 = controller.get();
        BarbeariasPagerAdapter adapter = (BarbeariasPagerAdapter) ((ViewPager) inicio2.findViewById(R.id.search_pager)).getAdapter();
        adapter.locationDisabled();
        assertEquals(View.VISIBLE, inicio2.findViewById(R.id.location_disabled).getVisibility());
    }

    @Test
    public void aChildChangeIsMergedThroughToMapAndFromMap() throws Exception {
        HashMap<String, Object> dados = new HashMap<>();
        dados.put("nome", "Antigo");
        dados.put("email", "antigo@example.com");
        final Object[] changed = {null};
        // The Usuario starts from a map with two keys and a DataHelper that stores whatever object
        // it is handed, so the test can check which instance is reported.
        Usuario usuario = new Usuario("cliente1", new DataHelper() {
            @Override
            public void dataChanged(Object object) {
                changed[0] = object;
            }
        }, dados);
        // Only the nome child is written. The Usuario is expected to take in that change and
        // report itself through dataChanged.
        FirebaseDatabase.getInstance().getReference("usuarios/cliente1/nome").setValue("Novo");
        Host.until(() -> changed[0] != null);
        assertSame(usuario, changed[0]);
        assertEquals("Novo", usuario.getNome());
        // the other keys come from the object itself (toMap), not from the node
        assertEquals("antigo@example.com", usuario.getEmail());
    }
}
