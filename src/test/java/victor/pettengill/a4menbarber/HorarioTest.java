/*
 * Tests booking step 3, agendamento_horario, which lists half-hour slots of a professional's day
 * and marks each one free or busy. open starts the screen with the extras step 2 sends. pick taps
 * the date-picker view tagged with a DateTime, and availability reads the rows' labels as a D/N
 * string. book writes an agenda entry under shop, professional and the day's start in
 * milliseconds, with start and end in seconds from midnight. The fixed day is the next Tuesday
 * after today, so no slot of that day is in the past.
 */
package victor.pettengill.a4menbarber;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import victor.pettengill.a4menbarber.agendamento.agendamento_cliente;
import victor.pettengill.a4menbarber.agendamento.agendamento_horario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static victor.pettengill.a4menbarber.BookingTest.SHOP;
import static victor.pettengill.a4menbarber.BookingTest.intent;
import static victor.pettengill.a4menbarber.BookingTest.rows;
import static victor.pettengill.a4menbarber.BookingTest.text;

/** Booking step 3 and HorariosAdapter's availability rules, on a Tuesday to come. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HorarioTest {

    /**
     * Midnight of the current day, the value the date picker tags today's view with. tuesday adds
     * (8 - day) % 7 + 1 days, where Joda counts Monday as 1 and Sunday as 7. That gives 1 day on a
     * Monday, 7 on a Tuesday and 2 on a Sunday, so it always lands 1 to 7 days ahead.
     */
    final DateTime today = new DateTime().withTimeAtStartOfDay();
    /** The next Tuesday after today: carlos works 09-18 with a 12-13 break, rafael 10-19 with none. */
    final DateTime tuesday = today.plusDays((8 - today.getDayOfWeek()) % 7 + 1);

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Step 3 as step 2 starts it, for a 30-minute Corte with the professional. */
    Activity open(String id, String nome) {
        // A DURACAO of 1800 seconds makes the service exactly one slot long.
        Activity activity = Robolectric.buildActivity(agendamento_horario.class, intent(agendamento_horario.class,
                "IDBARBEARIA", SHOP, "BARBEARIA", "Barbearia Dom Pedro", "IDSERVICO", "corte", "SERVICO", "Corte",
                "IDPROFISSIONAL", id, "PROFISSIONAL", nome, "DURACAO", 1800L)).setup().get();
        Host.idle();
        return activity;
    }

    /** Taps the day in the picker and gives the rows once each shows its availability. */
    List<View> pick(Activity activity, DateTime day, int count) throws Exception {
        // The day view is found by its tag, which must equal the DateTime passed, time zone
        // included.
        activity.findViewById(R.id.datePicker).findViewWithTag(day).performClick();
        // The condition needs both the row count and a label on every row, since a row can appear
        // before its label is filled.
        Host.until(() -> rows(activity).size() == count && !availability(rows(activity)).contains("?"));
        return rows(activity);
    }

    /** "D" for each free row, "N" for each busy one and "?" for one not yet known, as the rows show them. */
    static String availability(List<View> rows) {
        StringBuilder shown = new StringBuilder();
        for (View row : rows) {
            String label = text(row, R.id.txt_disponibilidade);
            // Any label other than Disponível counts as busy.
            shown.append(label.isEmpty() ? "?" : label.equals("Disponível") ? "D" : "N");
        }
        return shown.toString();
    }

    /** A booking in the professional's agenda for the day, seconds from midnight. */
    static void book(String prof, DateTime day, String key, long inicio, long fim) {
        Map<String, Object> booking = new HashMap<>();
        booking.put("hora_inicio_ts", inicio);
        booking.put("hora_fim_ts", fim);
        // The day key is the day's start in milliseconds, the same value a booking later stores as
        // dia_ts.
        FirebaseDatabase.getInstance().getReference("barbearia-profissional-agenda/" + SHOP + "/" + prof + "/"
                + String.valueOf(day.getMillis()) + "/" + key).setValue(booking);
    }

    @Test
    public void slotsShowAvailabilityAndAFreeOneIsBooked() throws Exception {
        String uid = BookingTest.signIn();
        book("carlos", tuesday, "x", 36000, 39600); // 10:00-11:00
        Activity activity = open("carlos", "Carlos");
        // Carlos works from 09:00 to 18:00, which gives 18 half-hour slots, 09:00 to 17:30.
        List<View> rows = pick(activity, tuesday, 18);
        assertEquals("09:00", text(rows.get(0), R.id.txt_horario));
        assertEquals("17:30", text(rows.get(17), R.id.txt_horario));
        // 09:30 ends at the booking's start, 10:00 and 10:30 start in it, 12:00 and 12:30 in the break
        assertEquals("DNNNDDNNDDDDDDDDDD", availability(rows));

        rows.get(4).performClick(); // 11:00
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog saves the booking and opens the client's booking list.
        Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(agendamento_cliente.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The signed-in user has one booking, so the first value under their path is the one just
        // made.
        Map<?, ?> booked = (Map<?, ?>) ((Map<?, ?>) Host.read("cliente-agendamentos/" + uid)).values().iterator().next();
        assertEquals("11:00", booked.get("hora"));
        // 11:00 is 11 × 3600 = 39600 seconds after midnight, the unit the agenda entries use.
        assertEquals(39600L, booked.get("hora_ts"));
        assertEquals(tuesday.toString("dd/MM/yyyy"), booked.get("dia"));
        assertEquals(tuesday.getMillis(), booked.get("dia_ts"));
        assertEquals("carlos", booked.get("idprofissional"));
        assertEquals("corte", booked.get("idservico"));
        assertEquals(SHOP, booked.get("idbarbearia"));
    }

    @Test
    public void withoutBreakOnlyBookingsCount() throws Exception {
        Activity activity = open("rafael", "Rafael");
        // no agenda for the day: all of 10:00-18:30 free, 12:00 included
        assertEquals("DDDDDDDDDDDDDDDDDD", availability(pick(activity, tuesday, 18)));
        book("rafael", tuesday, "y", 50400, 54000); // 14:00-15:00
        // Counting from Rafael's first slot at 10:00, slots 7 to 9 (13:30, 14:00, 14:30) turn
        // busy.
        assertEquals("DDDDDDDNNNDDDDDDDD", availability(pick(activity, tuesday, 18)));

        shadowOf(activity).clickMenuItem(android.R.id.home); // Up hands the duration back to step 2
        assertEquals(1800L, shadowOf(activity).getNextStartedActivity().getLongExtra("DURACAO", 0));
    }

    @Test
    public void startsTodayFromNowAndRejectsPastDaysAndDaysOff() throws Exception {
        // before and after bracket the moment the screen reads the clock while it is being built.
        DateTime before = new DateTime();
        Activity activity = open("carlos", "Carlos");
        DateTime after = new DateTime();
        // Today starts selected.
        assertTrue(activity.findViewById(R.id.datePicker).findViewWithTag(today).isSelected());
        // the app reads the clock between before and after: a slot may pass meanwhile
        int shown = rows(activity).size();
        // Slots earlier than the current time are left out, so the count shrinks through the day;
        // on a Sunday both bounds are 0.
        assertTrue(shown <= slotsFrom(before) && shown >= slotsFrom(after));

        // Yesterday is refused with a toast, and the list is left empty.
        activity.findViewById(R.id.datePicker).findViewWithTag(today.minusDays(1)).performClick();
        Host.idle();
        assertEquals("Selecione o dia atual ou posterior.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity).size());

        activity.findViewById(R.id.datePicker).findViewWithTag(tuesday.plusDays(5)).performClick(); // Sunday
        Host.idle();
        assertEquals("Barbeiro não atende nesse dia, selecione outra data.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity).size());
    }

    /** Carlos's slots of today (09:00-18:00, none on Sunday) from the given time on. */
    private int slotsFrom(DateTime now) {
        int count = 0;
        for (DateTime slot = today.plusHours(9); slot.isBefore(today.plusHours(18)); slot = slot.plusMinutes(30)) {
            // Joda numbers Sunday 7, so on a Sunday no slot counts. On other days a slot counts
            // when it starts at or after now: at 16:10 only 16:30, 17:00 and 17:30 count, giving
            // 3.
            count += today.getDayOfWeek() != 7 && !slot.isBefore(now) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void slotTakenMeanwhileAsksForAnotherAndLoggedOutOpensLogin() throws Exception {
        Activity activity = open("carlos", "Carlos");
        List<View> rows = pick(activity, tuesday, 18);
        rows.get(0).performClick(); // 09:00, free, nobody signed in
        // With nobody signed in, tapping a free slot sends the client to Login.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());

        BookingTest.signIn();
        book("carlos", tuesday, "z", 32400, 34200); // someone takes 09:00
        // The same row is tapped again after signing in. The booking for 09:00 was written after
        // the list was shown.
        rows.get(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On confirming, the screen finds the clash and answers with a dialog asking for another
        // time.
        Host.idle();
        assertEquals("Infelizmente esse horário acabou de ser agendado. Escolha outro.",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), android.R.id.message));
        // No activity was started, so the flow did not go on to the booking list.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aServiceCoveringABookingIsBusy() throws Exception {
        book("carlos", tuesday, "b", 36000, 37800); // 10:00-10:30
        // A DURACAO of 3600 seconds means each slot needs a whole free hour.
        Activity activity = Robolectric.buildActivity(agendamento_horario.class, intent(agendamento_horario.class,
                "IDBARBEARIA", SHOP, "BARBEARIA", "Barbearia Dom Pedro", "IDSERVICO", "corte-barba", "SERVICO", "Corte + Barba",
                "IDPROFISSIONAL", "carlos", "PROFISSIONAL", "Carlos", "DURACAO", 3600L)).setup().get();
        Host.idle();
        // the hour from 09:30 holds the whole booking; 09:00 ends at its start
        assertEquals("NNNDD", availability(pick(activity, tuesday, 18)).substring(0, 5));
    }

    @Test
    public void onlyTheLastDatePickedFillsTheList() throws Exception {
        Activity activity = open("carlos", "Carlos");
        // Two days are tapped back to back without idling, so Tuesday's lookups are still pending
        // when Wednesday is picked.
        activity.findViewById(R.id.datePicker).findViewWithTag(tuesday).performClick();
        activity.findViewById(R.id.datePicker).findViewWithTag(tuesday.plusDays(1)).performClick();
        Host.idle();
        // Tuesday's lookups come back after Wednesday's list was cleared: Wednesday's 18 slots only
        assertEquals(18, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }
}
