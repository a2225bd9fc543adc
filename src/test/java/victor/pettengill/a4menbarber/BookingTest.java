/*
 * Runs the booking screens agendamento_servicos, agendamento_profissionais and agendamento_cliente
 * under Robolectric, after Host.start in setUp. Each screen gets the same extras the app passes
 * from screen to screen. Data goes in by writing paths through FirebaseDatabase and is read back
 * with Host.read. Screen rows are read through rows, which needs the tall h2000dp screen so every
 * row is laid out. intent, rows, text, signIn and SHOP are static so HorarioTest can reuse them.
 * leaveAndReturn stops and restarts a screen to check that the adapter from its first visit no
 * longer follows data changes.
 */
package victor.pettengill.a4menbarber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import victor.pettengill.a4menbarber.agendamento.agendamento_cliente;
import victor.pettengill.a4menbarber.agendamento.agendamento_horario;
import victor.pettengill.a4menbarber.agendamento.agendamento_profissionais;
import victor.pettengill.a4menbarber.agendamento.agendamento_servicos;
import victor.pettengill.a4menbarber.beans.Usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking steps 1, 2 and 4, started with the extras the app sends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BookingTest {

    /**
     * Shop id shared with HorarioTest. The database paths for services, professionals and agendas
     * are keyed by it.
     */
    static final String SHOP = "mhm-dom-pedro";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** An intent to a booking step; each pair is a key and its String or Long value. */
    static Intent intent(Class<?> step, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), step);
        // Walks the varargs two at a time. An odd count throws when reading extras[i + 1], and a
        // value that is neither Long nor String fails the cast.
        for (int i = 0; i < extras.length; i += 2) {
            // Long values go in as long extras, so getLongExtra("DURACAO", 0) reads them back. A
            // String stored under that key would read as the default 0.
            if (extras[i + 1] instanceof Long) {
                intent.putExtra((String) extras[i], (Long) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return intent;
    }

    /** The rows of the screen's list, as last laid out (the screen is tall enough for all). */
    static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        List<View> rows = new ArrayList<>();
        // getChildCount counts laid-out children, not adapter items, so a shorter screen would
        // undercount.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Signs a new account in and saves its Usuario, as Login does; gives its uid. */
    static String signIn() throws Exception {
        // The returned task is not kept. The condition given to Host.until is that a current user
        // exists, and the next lines need that user's uid.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@teste.com", "segredo");
        Host.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        Usuario usuario = new Usuario();
        usuario.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        usuario.setNome("Ana");
        usuario.saveInstance();
        return usuario.getUid();
    }

    @Test
    public void servicosListsOnlineServicesAndOpensProfessionals() throws Exception {
        Activity activity = Robolectric.buildActivity(agendamento_servicos.class,
                intent(agendamento_servicos.class, "IDBARBEARIA", SHOP, "BARBEARIA", "Barbearia Dom Pedro")).setup().get();
        // Three rows are expected: the shop's services that can be booked online.
        Host.until(() -> rows(activity).size() == 3);
        List<String> shown = new ArrayList<>();
        for (View row : rows(activity)) {
            // Joins name, duration and price so a single string comparison checks order and
            // formatting together.
            shown.add(text(row, R.id.txt_servico) + "|" + text(row, R.id.txt_tempo) + "|" + text(row, R.id.txt_preco));
        }
        // relaxamento is not bookable online
        assertEquals("[Barba|30 min|$30.00, Corte|30 min|$45.00, Corte + Barba|1 h|$70.00]", shown.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_services).getVisibility());

        // Row 2 is Corte + Barba, shown as 1 h, so DURACAO should arrive as 3600 seconds.
        rows(activity).get(2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(agendamento_profissionais.class.getName(), next.getComponent().getClassName());
        assertEquals(SHOP, next.getStringExtra("IDBARBEARIA"));
        assertEquals("Barbearia Dom Pedro", next.getStringExtra("BARBEARIA"));
        assertEquals("corte-barba", next.getStringExtra("IDSERVICO"));
        assertEquals("Corte + Barba", next.getStringExtra("SERVICO"));
        assertEquals(3600L, next.getLongExtra("DURACAO", 0));
        // Step 1 finishes itself when it moves on to step 2.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void servicosWithNoneOnlineShowsNoServices() throws Exception {
        Activity activity = Robolectric.buildActivity(agendamento_servicos.class,
                intent(agendamento_servicos.class, "IDBARBEARIA", "free-do-ze", "BARBEARIA", "Barbearia do Zé")).setup().get();
        // free-do-ze has no service bookable online, so no_services shows and the list stays
        // empty.
        Host.until(() -> activity.findViewById(R.id.no_services).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void profissionaisListsByNameOpensTimeAndGoesUp() throws Exception {
        Activity activity = Robolectric.buildActivity(agendamento_profissionais.class, intent(agendamento_profissionais.class,
                "IDBARBEARIA", SHOP, "BARBEARIA", "Barbearia Dom Pedro", "IDSERVICO", "corte", "SERVICO", "Corte",
                "DURACAO", 1800L)).setup().get();
        // linked to the service but no longer among the shop's professionals
        FirebaseDatabase.getInstance().getReference("barbearia-servico-profissionais/" + SHOP + "/corte/saiu").setValue(true);
        // The condition also requires text in the third row's time, so the asserts below do not
        // see a row still being filled.
        Host.until(() -> rows(activity).size() == 3 && text(rows(activity).get(2), R.id.txt_tempo).length() > 0);
        List<String> shown = new ArrayList<>();
        for (View row : rows(activity)) {
            shown.add(text(row, R.id.txt_profissional) + "|" + text(row, R.id.txt_tempo));
        }
        // Carlos and Rafael are listed by name. The link to a professional the shop no longer has
        // shows last, as Não Disponível.
        assertEquals("[Carlos|30 min, Rafael|30 min, Não Disponível|30 min]", shown.toString());

        // Tapping the unavailable row must start nothing. Otherwise its intent would be first in
        // the queue, and the asserts below would read it instead of Rafael's.
        rows(activity).get(2).performClick();
        Host.idle();
        rows(activity).get(1).performClick();
        Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(agendamento_horario.class.getName(), next.getComponent().getClassName());
        assertEquals("rafael", next.getStringExtra("IDPROFISSIONAL"));
        assertEquals("Rafael", next.getStringExtra("PROFISSIONAL"));
        assertEquals("corte", next.getStringExtra("IDSERVICO"));
        assertEquals("Corte", next.getStringExtra("SERVICO"));
        assertEquals(SHOP, next.getStringExtra("IDBARBEARIA"));
        assertEquals(1800L, next.getLongExtra("DURACAO", 0));

        // Up starts step 1 again with the shop id and name that step needs.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(agendamento_servicos.class.getName(), up.getComponent().getClassName());
        assertEquals(SHOP, up.getStringExtra("IDBARBEARIA"));
        assertEquals("Barbearia Dom Pedro", up.getStringExtra("BARBEARIA"));
    }

    @Test
    public void clienteListsBookingsAndCancelsOne() throws Exception {
        String uid = signIn();
        // The two bookings differ only in hora. The assertions expect rows in key order, a1 then
        // a2.
        Map<String, Object> booking = new HashMap<>();
        booking.put("servico", "Corte");
        booking.put("profissional", "Carlos");
        booking.put("barbearia", "Barbearia Dom Pedro");
        booking.put("hora", "10:00");
        booking.put("dia", "07/01/2030");
        FirebaseDatabase.getInstance().getReference("cliente-agendamentos/" + uid + "/a1").setValue(booking);
        booking.put("hora", "15:30");
        FirebaseDatabase.getInstance().getReference("cliente-agendamentos/" + uid + "/a2").setValue(booking);

        Activity activity = Robolectric.buildActivity(agendamento_cliente.class).setup().get();
        Host.until(() -> rows(activity).size() == 2);
        View row = rows(activity).get(0);
        assertEquals("Corte", text(row, R.id.txt_servico));
        // The professional's name is shown after the word barbeiro, and hora and dia are joined in
        // that order.
        assertEquals("barbeiro Carlos", text(row, R.id.txt_profissional));
        assertEquals("10:00 07/01/2030", text(row, R.id.txt_data));

        row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels the booking. Afterwards only a2 remains on screen, and a1 is
        // gone from the database.
        Host.until(() -> rows(activity).size() == 1);
        assertEquals("15:30 07/01/2030", text(rows(activity).get(0), R.id.txt_data));
        assertFalse(((Map<?, ?>) Host.read("cliente-agendamentos/" + uid)).containsKey("a1"));
    }

    /** The list's adapter of the screen's first visit; the screen is left and shown again. */
    static RecyclerView.Adapter<?> leaveAndReturn(ActivityController<?> controller, int rows) throws Exception {
        RecyclerView list = controller.get().findViewById(R.id.recycler);
        // Waits for the first visit's rows before keeping a reference to its adapter.
        Host.until(() -> list.getAdapter().getItemCount() == rows);
        RecyclerView.Adapter<?> first = list.getAdapter();
        // Leaves the screen and shows it again. The next condition needs a different adapter with
        // the same count, which shows the list was rebuilt on return.
        controller.pause().stop().restart().start().resume();
        Host.until(() -> list.getAdapter() != first && list.getAdapter().getItemCount() == rows);
        // Returning the old adapter lets the caller change data and check that it does not follow
        // the change.
        return first;
    }

    @Test
    public void leftListsStopListening() throws Exception {
        String uid = signIn();
        // One booking under the user, so the client list shows one row.
        FirebaseDatabase.getInstance().getReference("cliente-agendamentos/" + uid + "/a1/servico").setValue("Corte");
        RecyclerView.Adapter<?> agendamentos = leaveAndReturn(Robolectric.buildActivity(agendamento_cliente.class).setup(), 1);
        // Corte at SHOP has two professionals, so this list shows two rows.
        RecyclerView.Adapter<?> profissionais = leaveAndReturn(Robolectric.buildActivity(agendamento_profissionais.class,
                intent(agendamento_profissionais.class, "IDBARBEARIA", SHOP, "BARBEARIA", "Barbearia Dom Pedro",
                        "IDSERVICO", "corte", "SERVICO", "Corte")).setup(), 2);
        // Both writes would change the old lists if they still listened: removing a1 would drop
        // the booking, and adding novo would add a professional.
        FirebaseDatabase.getInstance().getReference("cliente-agendamentos/" + uid + "/a1").removeValue();
        FirebaseDatabase.getInstance().getReference("barbearia-servico-profissionais/" + SHOP + "/corte/novo").setValue(true);
        Host.idle();
        // Unchanged counts show that the first visit's listeners were removed when the screens
        // stopped.
        assertEquals(1, agendamentos.getItemCount());
        assertEquals(2, profissionais.getItemCount());
    }
}
