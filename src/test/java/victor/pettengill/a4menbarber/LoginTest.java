/*
 * Robolectric tests of the Login screen: e-mail sign-in, input and credential alerts, password
 * reset, and the Facebook flow through to a Firebase user and its usuarios record. conta creates
 * an Auth account, writes its record and signs out, so a test starts with an account but no
 * signed-in user. tocar fills the two fields and hands off to alerta, which taps a button and
 * waits until either the screen finishes or a non-progress alert appears, returning its message or
 * null.
 */
package victor.pettengill.a4menbarber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** An account with its usuarios record, signed out; returns its uid. */
    static String conta(String email, String senha, String nome) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Creating the account also signs it in, which is why the wait on getCurrentUser ends and
        // the uid can be read.
        auth.createUserWithEmailAndPassword(email, senha);
        Host.until(() -> auth.getCurrentUser() != null);
        String uid = auth.getCurrentUser().getUid();
        Map<String, Object> dados = new HashMap<>();
        dados.put("nome", nome);
        dados.put("email", email);
        dados.put("tipo", "cliente");
        // The record is keyed by the Auth uid with tipo cliente. Host.idle lets the write run
        // before signing out.
        FirebaseDatabase.getInstance().getReference("usuarios").child(uid).setValue(dados);
        Host.idle();
        // Signing out leaves the account in place for Login to sign in to.
        auth.signOut();
        return uid;
    }

    /** Types into Login and taps one of its buttons; returns the alert's message, if any. */
    static String tocar(Login login, String email, String senha, int botao) throws Exception {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.senha)).setText(senha);
        return alerta(login, botao);
    }

    /** Taps a button; returns the alert that follows, or null when the screen closes instead. */
    static String alerta(Activity tela, int botao) throws Exception {
        // Pending work runs first and the alert record is cleared, so any dialog found afterwards
        // belongs to this tap and not to an earlier one.
        Host.idle();
        ShadowAlertDialog.reset();
        tela.findViewById(botao).performClick();
        // ProgressDialog is itself an AlertDialog, so it is skipped. For example, a wrong password
        // first shows progress and then the error alert, and only the second ends the wait.
        Host.until(() -> tela.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // A null result therefore means the screen closed, which the sign-in test reads as
        // success.
        return tela.isFinishing() ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void entrarSignsInSavesNotifiesAndCloses() throws Exception {
        String uid = conta("ana@example.com", "segredo1", "Ana Lima");
        int[] avisos = {0};
        // The observer counts UsuarioObservable notifications, so the test can require exactly one
        // per sign-in. The finally block removes it because the singleton outlives the test.
        Observer observer = (o, arg) -> avisos[0]++;
        UsuarioObservable.getInstance().addObserver(observer);
        try {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            assertNull(tocar(login, "ana@example.com", "segredo1", R.id.entrar));
            assertEquals(uid, Usuario.getInstance().getUid());
            assertEquals("Ana Lima", Usuario.getInstance().getNome());
            assertEquals(1, avisos[0]);
            // Opened without extras, Login closes without setting a result, so the code stays
            // RESULT_CANCELED. With the alterar extra it reports RESULT_OK to its caller.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

            Login alterar = Robolectric.buildActivity(Login.class,
                    new Intent().putExtra("alterar", true)).setup().get();
            assertNull(tocar(alterar, "ana@example.com", "segredo1", R.id.entrar));
            assertEquals(Activity.RESULT_OK, shadowOf(alterar).getResultCode());
        } finally {
            UsuarioObservable.getInstance().deleteObserver(observer);
        }
    }

    @Test
    public void entrarChecksEmailPasswordAndCredentials() throws Exception {
        conta("ana@example.com", "segredo1", "Ana Lima");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The e-mail format is checked before the password, so a bad address with an empty
        // password gives the e-mail alert. No failed attempt may leave a current Usuario.
        assertEquals("Digite um e-mail válido.", tocar(login, "ana@", "", R.id.entrar));
        assertEquals("Digite sua senha.", tocar(login, "ana@example.com", "", R.id.entrar));
        assertEquals("E-mail ou senha incorretos.", tocar(login, "ana@example.com", "errada", R.id.entrar));
        assertNull(Usuario.getInstance());
    }

    @Test
    public void esqueciSendsResetOrAlertsInvalidEmail() throws Exception {
        conta("ana@example.com", "segredo1", "Ana Lima");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A valid address gets the reset confirmation and the password field is not needed. An
        // address that fails the format check gets the e-mail alert instead.
        assertEquals("Enviamos as instruções de alteração de senha em seu e-mail.",
                tocar(login, "ana@example.com", "", R.id.esqueci));
        assertEquals("Digite um e-mail válido.", tocar(login, "ana", "", R.id.esqueci));
    }

    @Test
    public void facebookHandsLoginToSdkThenGraphDataSignsInAndCreatesCliente() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.facebook).performClick();
        Host.idle();
        // The Facebook button starts the SDK's FacebookActivity for a result. The request it
        // carries is written to a Parcel so its permission list can be read back.
        ShadowActivity.IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), pedido.intent.getComponent().getClassName());
        Parcelable request = pedido.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Parcel p = Parcel.obtain();
        request.writeToParcel(p, 0);
        p.setDataPosition(0);
        // The first string written by the request is skipped so the next read is the permission
        // list. This follows the SDK request's write order.
        p.readString();
        List<String> permissoes = Arrays.asList("public_profile", "email");
        assertEquals(new HashSet<>(permissoes), new HashSet<>(p.createStringArrayList()));

        // The SDK's FacebookActivity answers with a successful LoginClient.Result.
        AccessToken token = new AccessToken("token-fb", FacebookSdk.getApplicationId(), "fb-1",
                permissoes, null, null, null, null, null);
        // The result is built field by field in the order LoginClient.Result reads its parcel,
        // then rebuilt with readParcelable, so Login receives a real Result object.
        Parcel r = Parcel.obtain();
        r.writeString("com.facebook.login.LoginClient$Result");
        r.writeString("SUCCESS");
        r.writeParcelable(token, 0);
        r.writeString(null);
        r.writeString(null);
        r.writeParcelable(request, 0);
        r.writeInt(-1);
        r.writeInt(-1);
        r.setDataPosition(0);
        Intent resposta = new Intent().putExtra("com.facebook.LoginFragment:Result",
                (Parcelable) r.readParcelable(getClass().getClassLoader()));
        // Delivering the result must make the SDK store the token as current, and Login then shows
        // a ProgressDialog while it goes on.
        shadowOf(login).receiveResult(pedido.intent, Activity.RESULT_OK, resposta);
        assertEquals("token-fb", AccessToken.getCurrentAccessToken().getToken());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The Graph reply comes from Facebook's servers: its data goes on as the app's callback passes it.
        Method graph = Login.class.getDeclaredMethod("handleFacebookAccessToken",
                AccessToken.class, String.class, String.class, String.class);
        // handleFacebookAccessToken is private, so it is reached through reflection with the name,
        // e-mail and photo URL the Graph callback would pass.
        graph.setAccessible(true);
        graph.invoke(login, token, "Bia Rocha", "bia@example.com", "http://img.example/bia.jpg");
        // Login finishes only after the Firebase sign-in and the new cliente record are done. The
        // record's e-mail is then read back from the database.
        Host.until(login::isFinishing);
        Usuario usuario = Usuario.getInstance();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), usuario.getUid());
        assertEquals("Bia Rocha", usuario.getNome());
        assertEquals("cliente", usuario.getTipo());
        assertEquals("bia@example.com", ((Map) Host.read("usuarios/" + usuario.getUid())).get("email"));

        // A second sign-in of the same Facebook account loads that record instead.
        Login outro = Robolectric.buildActivity(Login.class).setup().get();
        outro.findViewById(R.id.facebook).performClick();
        Host.idle();
        shadowOf(outro).receiveResult(shadowOf(outro).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, resposta);
        // The same token signs in the same Firebase user, so the record is loaded and the
        // different name passed here must not replace the stored one.
        graph.invoke(outro, token, "Outro Nome", null, null);
        Host.until(outro::isFinishing);
        assertEquals(usuario.getUid(), Usuario.getInstance().getUid());
        assertEquals("Bia Rocha", Usuario.getInstance().getNome());
    }
}
