/*
 * Drives the fourth page of MainActivity's pager, the coupon-card list, under Robolectric, and
 * also calls CupomDao.resgatarCupom directly. Each test starts with Host.start and signs a user in
 * by saving a Usuario that carries only a uid. It then opens the page and reads each card's text
 * back from the RecyclerView's view holders. The tests write to FirebaseDatabase and wait on
 * Host.until to check that the list follows live changes, and use Host.read to check what a
 * redemption stored. Once a screen is open, a change of user only reaches it after
 * UsuarioObservable.onUserChanged, so the tests save the user first and then notify.
 */
package victor.pettengill.a4menbarber;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import victor.pettengill.a4menbarber.beans.Cupom;
import victor.pettengill.a4menbarber.beans.MeuCupom;
import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.dao.CupomDao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Meus cupons tab and redeeming a code; CupomDao.resgatarCupom's branches. */
@RunWith(RobolectricTestRunner.class)
public class MeusCuponsTest {

    /**
     * Set by open; the helpers card and redeem read the list and buttons from tab, so a test that
     * rebuilds the page's view must assign tab again.
     */
    private MainActivity activity;
    private View tab;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Static so other tests can reuse it; it saves a Usuario whose only field is the uid.
     */
    static void signIn(String uid) {
        Usuario usuario = new Usuario();
        usuario.setUid(uid);
        usuario.saveInstance();
    }

    /**
     * A null uid leaves nobody signed in, so the page comes up in its logged-out state.
     */
    private void open(String uid) {
        if (uid != null) {
            signIn(uid);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab button is clicked and the loop idled before the page's fragment view is read, so
        // the view belongs to the selected page.
        activity.findViewById(R.id.meuscupons).performClick();
        Host.idle();
        // Adapter position 3 is the coupon page; its fragment's root view is kept for the helpers.
        tab = ((FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter()).getItem(3).getView();
    }

    /**
     * Returns an empty string while no holder is laid out at that position, so a Host.until
     * condition comparing the text stays false instead of throwing.
     */
    private String card(int position, int id) {
        RecyclerView.ViewHolder holder = ((RecyclerView) tab.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Only the platform AlertDialog that reports a redemption's outcome is read here;
     * String.valueOf turns its CharSequence message into a String for equals, and null means no
     * such dialog has been shown.
     */
    private String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Opens the add-coupon dialog, types the code and presses its positive button, idling after
     * each click so the dialog and the redemption can run.
     */
    private void redeem(String code) {
        tab.findViewById(R.id.adicionar_cupom).performClick();
        Host.idle();
        // The code-entry dialog is a support AlertDialog, so it is fetched through ShadowDialog
        // rather than ShadowAlertDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.codigo)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /**
     * The logged-out page shows only the login button, and the button starts Login. Signing
     * cliente2 in, who has no cards, shows vazio with the progress bar gone.
     */
    @Test
    public void loggedOutShowsLoginThenAUserWithoutCardsSeesVazio() throws Exception {
        open(null);
        View login = tab.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.root).getVisibility());
        login.performClick();
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("cliente2");
        UsuarioObservable.getInstance().onUserChanged();
        Host.until(() -> tab.findViewById(R.id.vazio).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.progress).getVisibility());

        redeem("CORTE7"); // the first card hides vazio
        // CORTE7 puts 7 stamps on a new card for a coupon of 10, shown as "7/10".
        Host.until(() -> card(0, R.id.quantidade).equals("7/10"));
        assertEquals(View.GONE, tab.findViewById(R.id.vazio).getVisibility());
    }

    /**
     * cliente1 starts with two cards: 3 of 10 at Barbearia Dom Pedro and 5 of 5 at Barba Negra.
     */
    @Test
    public void listsTheUsersCardsAndFollowsTheirChanges() throws Exception {
        open("cliente1");
        Host.until(() -> card(1, R.id.barbearia).equals("Barba Negra"));
        assertEquals("Fidelidade Corte", card(0, R.id.nome));
        assertEquals("Barbearia Dom Pedro", card(0, R.id.barbearia));
        assertEquals("3/10", card(0, R.id.quantidade));
        RecyclerView list = tab.findViewById(R.id.recycler);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // The bar holds a percentage: 3 of 10 gives 30.
        assertEquals(30, ((ProgressBar) first.findViewById(R.id.progress)).getProgress());
        // completado is shown only on a full card: invisible at 3/10, visible at 5/5.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.completado).getVisibility());
        assertEquals("5/5", card(1, R.id.quantidade));
        assertEquals(View.VISIBLE, second.findViewById(R.id.completado).getVisibility());

        Map<String, Object> novo = new HashMap<>();
        novo.put("cupom", "cupom-navalha");
        novo.put("quantidade", 1L);
        // Adding cartao-3 for cupom-navalha puts the new card at position 0, with the coupon's
        // size of 8.
        FirebaseDatabase.getInstance().getReference("cuponsUsuario/cliente1/cartao-3").setValue(novo);
        Host.until(() -> card(0, R.id.nome).equals("Clube Navalha") && card(0, R.id.quantidade).equals("1/8"));
        // cartao-1 has moved to position 1 after the insert, so its change from 3 to 4 is read
        // there.
        FirebaseDatabase.getInstance().getReference("cuponsUsuario/cliente1/cartao-1/quantidade").setValue(4L);
        Host.until(() -> card(1, R.id.quantidade).equals("4/10"));
        // Removing one of the three cards leaves two.
        FirebaseDatabase.getInstance().getReference("cuponsUsuario/cliente1/cartao-2").removeValue();
        Host.until(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aCardReusedForAnotherCouponKeepsShowingIt() throws Exception {
        open("cliente1");
        Host.until(() -> card(1, R.id.barbearia).equals("Barba Negra"));
        RecyclerView list = tab.findViewById(R.id.recycler);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // After this bind, the holder belongs to the second coupon.
        list.getAdapter().bindViewHolder(holder, 1); // as a scroll reuses the first card for the second coupon
        // the first coupon's data comes in late
        FirebaseDatabase.getInstance().getReference("cupons/cupom-dom-pedro/nome").setValue("Corte Fiel");
        Host.idle();
        // The late change to the first coupon's name must not reach a holder now bound to the
        // second coupon, so it keeps showing Fidelidade Barba.
        assertEquals("Fidelidade Barba", ((TextView) holder.itemView.findViewById(R.id.nome)).getText().toString());
        assertEquals("Barba Negra", ((TextView) holder.itemView.findViewById(R.id.barbearia)).getText().toString());
    }

    @Test
    public void redeemsACodeFromTheDialog() throws Exception {
        open("cliente1");
        // corte2 adds 2 to cartao-1's 3, giving 5, and its single-use entry unico-1 is removed.
        redeem("corte2");
        Host.until(() -> "Cupom resgatado com sucesso!".equals(alert()));
        assertEquals(5L, Host.read("cuponsUsuario/cliente1/cartao-1/quantidade"));
        assertNull(Host.read("cuponsUnico/unico-1"));

        // The same code again is not found, since the first redemption removed its cuponsUnico
        // entry.
        redeem("CORTE2");
        Host.until(() -> "Cupom não encontrado".equals(alert()));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // An empty code raises no new alert, so the latest dialog is still the same instance.
        redeem("");
        Host.idle();
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Redeems without any UI. The one-element array lets the anonymous callback set a flag that
     * the lambda can read, since captured locals must be effectively final.
     */
    private void resgatar(String code) throws Exception {
        final boolean[] done = {false};
        CupomDao.getInstance().resgatarCupom(code, new DataHelper() {
            @Override
            public void dataReceived(Object object) {
                done[0] = true;
            }
        });
        Host.until(() -> done[0]);
    }

    @Test
    public void resgatarCupomFillsSplitsAndStartsCards() throws Exception {
        signIn("cliente1");
        resgatar("BARBA1");   // the card is full: a new card with the stamps
        resgatar("CORTE9");   // 3 + 9 of 10: the card filled, 2 on a new card
        resgatar("CORTE2");   // on the card that is not full
        resgatar("NAVALHA3"); // no card of that coupon yet
        // Groups the stored quantities by coupon id, because the test does not know the keys of
        // the new cards.
        Map<String, List<Object>> cards = new HashMap<>();
        for (Object card : ((Map<String, Object>) Host.read("cuponsUsuario/cliente1")).values()) {
            Map<String, Object> c = (Map<String, Object>) card;
            cards.computeIfAbsent((String) c.get("cupom"), k -> new ArrayList<>()).add(c.get("quantidade"));
            // Every card, old or new, is stored with resgatado false.
            assertEquals(false, c.get("resgatado"));
        }
        assertEquals(2, cards.get("cupom-barba-negra").size());
        // BARBA1 leaves the full card at 5 and starts a new card of 1.
        assertTrue(cards.get("cupom-barba-negra").containsAll(java.util.Arrays.asList(5L, 1L)));
        assertEquals(2, cards.get("cupom-dom-pedro").size());
        // CORTE9 fills cartao-1 from 3 to 10 and starts a card of 2; CORTE2 then goes onto that
        // card, giving 4.
        assertTrue(cards.get("cupom-dom-pedro").containsAll(java.util.Arrays.asList(10L, 4L)));
        assertEquals(java.util.Collections.singletonList(3L), cards.get("cupom-navalha"));
        // A first card for a coupon also records the user under the shop's entry for that coupon.
        assertEquals(true, Host.read("cuponsBarbearia/mhm-navalha-de-ouro/cupom-navalha/cliente1"));
        Map<String, Object> unicos = (Map<String, Object>) Host.read("cuponsUnico");
        // After the four redemptions, unico-2 is the only entry left in cuponsUnico.
        assertEquals(java.util.Collections.singleton("unico-2"), unicos.keySet());
    }

    @Test
    public void reloadedCardsFollowARemovalOnce() throws Exception {
        open("cliente1");
        // The page loads the same user's cards a second time.
        UsuarioObservable.getInstance().onUserChanged(); // the tab loads the cards again
        Host.until(() -> card(1, R.id.barbearia).equals("Barba Negra"));
        RecyclerView list = tab.findViewById(R.id.recycler);
        FirebaseDatabase.getInstance().getReference("cuponsUsuario/cliente1/cartao-2").removeValue();
        // After that reload, removing cartao-2 takes the list from two cards to exactly one.
        Host.until(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theNextUserWithNoCardsSeesNone() throws Exception {
        open("cliente1");
        Host.until(() -> card(1, R.id.barbearia).equals("Barba Negra"));
        signIn("cliente2");
        UsuarioObservable.getInstance().onUserChanged();
        Host.until(() -> tab.findViewById(R.id.vazio).getVisibility() == View.VISIBLE);
        // The previous user's list is dropped rather than kept: the adapter is null while vazio
        // shows.
        assertNull(((RecyclerView) tab.findViewById(R.id.recycler)).getAdapter());
    }

    @Test
    public void aCardAndACouponKeepTheirIdsThroughAParcel() {
        MeuCupom cartao = new MeuCupom();
        cartao.setUid("cartao-1");
        Cupom cupom = new Cupom();
        cupom.setUid("cupom-dom-pedro");
        Parcel parcel = Parcel.obtain();
        // Both objects go into one parcel in turn and are read back in the same order. Each
        // CREATOR must consume exactly what its writeToParcel wrote, or the second read would get
        // the wrong uid.
        cartao.writeToParcel(parcel, 0);
        cupom.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("cartao-1", MeuCupom.CREATOR.createFromParcel(parcel).getUid());
        assertEquals("cupom-dom-pedro", Cupom.CREATOR.createFromParcel(parcel).getUid());
    }

    /**
     * The tab's view destroyed after a log out and made again: the old views no longer follow the
     * user, and the next user's first redeemed code makes a card in the new list.
     */
    @Test
    public void viewMadeAgainFollowsTheNextUserAndTakesTheFirstCard() throws Exception {
        open("cliente1");
        Host.until(() -> card(1, R.id.barbearia).equals("Barba Negra"));
        // The user logs out while the page's view still exists.
        Usuario.logout();
        UsuarioObservable.getInstance().onUserChanged();
        Fragment cupons = ((FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter()).getItem(3);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detaching the fragment destroys its view; cliente2 signs in while it is gone.
        fm.beginTransaction().detach(cupons).commitNow();
        signIn("cliente2");
        UsuarioObservable.getInstance().onUserChanged();
        Host.idle();
        // The old view no longer reacts: root stays hidden after the new sign-in.
        assertEquals(View.GONE, tab.findViewById(R.id.root).getVisibility());

        // Attaching makes a new view, so tab is reassigned for the helpers.
        fm.beginTransaction().attach(cupons).commitNow();
        tab = cupons.getView();
        Host.until(() -> tab.findViewById(R.id.vazio).getVisibility() == View.VISIBLE);
        redeem("CORTE7");
        Host.until(() -> card(0, R.id.quantidade).equals("7/10"));
    }
}
