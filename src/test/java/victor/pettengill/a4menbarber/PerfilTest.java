/*
 * Exercises the account screens: Cadastro in sign-up and edit modes, AlterarSenha, the Meu perfil
 * page at pager position 4, and Usuario's saved session. The static helpers are shared by the
 * tests. cadastrar fills the four sign-up fields and returns what LoginTest.alerta gives after the
 * cadastrar click: the alert text, or null when none appeared. joao saves a fixed client as the
 * current user. proxima idles before reading the next started activity, so a click's start request
 * is already recorded. The tests confirm what the screens wrote by reading FirebaseAuth and
 * Host.read.
 */
package victor.pettengill.a4menbarber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import victor.pettengill.a4menbarber.adapters.MainPagerAdapter;
import victor.pettengill.a4menbarber.agendamento.agendamento_cliente;
import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static victor.pettengill.a4menbarber.LoginTest.alerta;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    static void escrever(Activity tela, int campo, String texto) {
        ((EditText) tela.findViewById(campo)).setText(texto);
    }

    /**
     * The four fields are filled before the single click, so each call checks one whole form as
     * submitted.
     */
    static String cadastrar(Cadastro tela, String nome, String email, String senha, String confirmar) throws Exception {
        escrever(tela, R.id.nome, nome);
        escrever(tela, R.id.email, email);
        escrever(tela, R.id.senha, senha);
        escrever(tela, R.id.confirmar_senha, confirmar);
        return alerta(tela, R.id.cadastrar);
    }

    /**
     * Saves a complete client record as the current user; imagem may be null for a user without a
     * photo.
     */
    static Usuario joao(String imagem) {
        Usuario usuario = new Usuario();
        usuario.setUid("cliente1");
        usuario.setNome("João Silva");
        usuario.setEmail("joao@example.com");
        usuario.setTipo("cliente");
        usuario.setImagem(imagem);
        usuario.saveInstance();
        return usuario;
    }

    static View meuPerfil(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Position 4 of the pager is the profile page; its fragment's view is returned.
        return ((MainPagerAdapter) pager.getAdapter()).getItem(4).getView();
    }

    static String proxima(Activity tela) {
        Host.idle();
        return shadowOf(tela).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cadastroFromLoginChecksFieldsCreatesAccountAndRecord() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.cadastro).performClick();
        Host.idle();
        // Cadastro is built from the intent Login sent for result, so it starts as Login launched
        // it.
        ShadowActivity.IntentForResult pedido = shadowOf(login).getNextStartedActivityForResult();
        Cadastro cadastro = Robolectric.buildActivity(Cadastro.class, pedido.intent).setup().get();

        cadastro.findViewById(R.id.imagem).performClick();
        Host.idle();
        ShadowActivity.IntentForResult galeria = shadowOf(cadastro).getNextStartedActivityForResult();
        // The photo button asks for content; the result fed back below carries the URI that is
        // later stored as imagem.
        assertEquals(Intent.ACTION_GET_CONTENT, galeria.intent.getAction());
        Uri foto = Uri.parse("content://galeria/foto/1");
        shadowOf(cadastro).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(foto));

        // A name of only a space counts as missing.
        assertEquals("Digite seu nome.", cadastrar(cadastro, " ", "caio@example.com", "segredo1", "segredo1"));
        assertEquals("Digite um e-mail válido.", cadastrar(cadastro, "Caio", "caio@", "segredo1", "segredo1"));
        assertEquals("A senha deve ter pelo menos 6 caracteres.", cadastrar(cadastro, "Caio", "caio@example.com", "123", "123"));
        assertEquals("A confirmação não confere com a senha.", cadastrar(cadastro, "Caio", "caio@example.com", "segredo1", "segredo2"));
        // Valid fields raise no alert, and Cadastro returns RESULT_OK.
        assertNull(cadastrar(cadastro, "Caio", "caio@example.com", "segredo1", "segredo1"));
        assertEquals(Activity.RESULT_OK, shadowOf(cadastro).getResultCode());

        // The new auth account's uid is also the saved Usuario's uid and the key of its database
        // record.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, Usuario.getInstance().getUid());
        Map registro = (Map) Host.read("usuarios/" + uid);
        assertEquals("Caio", registro.get("nome"));
        assertEquals("cliente", registro.get("tipo"));
        assertEquals(foto.toString(), registro.get("imagem"));

        // Handing RESULT_OK back to Login closes it.
        shadowOf(login).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void editarSavesProfileOfSignedInUser() throws Exception {
        joao(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Editar starts Cadastro as a plain activity, not for result, already filled with the
        // saved user's data.
        meuPerfil(main).findViewById(R.id.editar).performClick();
        Host.idle();
        Intent editar = shadowOf(main).getNextStartedActivity();
        Cadastro cadastro = Robolectric.buildActivity(Cadastro.class, editar).setup().get();
        assertEquals("João Silva", ((EditText) cadastro.findViewById(R.id.nome)).getText().toString());

        escrever(cadastro, R.id.nome, "João S. Lima");
        assertNull(alerta(cadastro, R.id.cadastrar));
        assertEquals(Activity.RESULT_OK, shadowOf(cadastro).getResultCode());
        assertEquals("João S. Lima", Host.read("usuarios/cliente1/nome"));
        // Only the name changed; the e-mail in the record is left as it was.
        assertEquals("joao@example.com", Host.read("usuarios/cliente1/email"));
        assertEquals("João S. Lima", Usuario.getInstance().getNome());
        // The saved Usuario and the open profile page both show the new name.
        assertEquals("João S. Lima", ((TextView) meuPerfil(main).findViewById(R.id.user_nome)).getText().toString());
    }

    @Test
    public void alterarSenhaSetsNewPasswordOrAlerts() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The account must be signed in before AlterarSenha opens.
        auth.createUserWithEmailAndPassword("davi@example.com", "segredo1");
        Host.until(() -> auth.getCurrentUser() != null);
        AlterarSenha tela = Robolectric.buildActivity(AlterarSenha.class).setup().get();

        escrever(tela, R.id.senha, "123");
        escrever(tela, R.id.confirmar_senha, "123");
        // A 3-character password is refused before the confirmation is compared.
        assertEquals("A nova senha deve ter pelo menos 6 caracteres.", alerta(tela, R.id.alterar));
        escrever(tela, R.id.senha, "novasenha");
        escrever(tela, R.id.confirmar_senha, "outra123");
        assertEquals("A confirmação não confere com a nova senha.", alerta(tela, R.id.alterar));
        escrever(tela, R.id.confirmar_senha, "novasenha");
        assertEquals("Senha alterada com sucesso!", alerta(tela, R.id.alterar));

        // Signing in again with the new password only succeeds if the change reached the auth
        // account.
        auth.signOut();
        Task<AuthResult> entrar = auth.signInWithEmailAndPassword("davi@example.com", "novasenha");
        Host.until(entrar::isComplete);
        assertTrue(entrar.isSuccessful());
    }

    @Test
    public void meuPerfilTab() throws Exception {
        // With nobody signed in, the page shows only its login button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View perfil = meuPerfil(main);
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.scrollView).getVisibility());
        perfil.findViewById(R.id.btn_login).performClick();
        assertEquals(Login.class.getName(), proxima(main));

        // A real 40x40 PNG in the cache directory gives the user's image URI a file to load.
        File arquivo = new File(main.getCacheDir(), "avatar.png");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(arquivo));
        joao(Uri.fromFile(arquivo).toString());
        UsuarioObservable.getInstance().onUserChanged();
        assertEquals(View.GONE, perfil.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.scrollView).getVisibility());
        assertEquals("João Silva", ((TextView) perfil.findViewById(R.id.user_nome)).getText().toString());
        ImageView avatar = perfil.findViewById(R.id.user_avatar);
        // The main looper is advanced 50 ms at a time so the image load can finish; the loop ends
        // once Picasso has set its drawable.
        Host.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        perfil.findViewById(R.id.agendamentos).performClick();
        assertEquals(agendamento_cliente.class.getName(), proxima(main));
        perfil.findViewById(R.id.btn_privacy_policy).performClick();
        Host.idle();
        Intent politica = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), politica.getComponent().getClassName());
        // The privacy button opens WebviewActivity with a URL that ends with the policy page.
        assertTrue(politica.getStringExtra("URL_INTENT").endsWith("politica-de-privacidade.html"));
        perfil.findViewById(R.id.btn_site).performClick();
        Host.idle();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://barbearia.example/?action=signup", site.getDataString());

        // Sair clears the saved user, starts Login and finishes MainActivity.
        perfil.findViewById(R.id.sair).performClick();
        assertEquals(Login.class.getName(), proxima(main));
        assertNull(Usuario.getInstance());
        assertTrue(main.isFinishing());
    }

    /** Once destroyed, MainActivity and its Meu perfil page no longer observe the user. */
    @Test
    public void destroyedScreensStopObservingTheUser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        java.util.Observer perfil = (java.util.Observer) ((MainPagerAdapter) ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter()).getItem(4);
        controller.destroy();
        UsuarioObservable observable = UsuarioObservable.getInstance();
        // Counted after destroy. If removing MainActivity and its profile page leaves the count
        // unchanged, destroy had already unregistered both.
        int observers = observable.countObservers();
        observable.deleteObserver(main);
        observable.deleteObserver(perfil);
        assertEquals(observers, observable.countObservers());
    }

    @Test
    public void usuarioSaveGetAndLogout() throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // An auth account alone does not make a Usuario: getInstance stays null until one is
        // saved.
        auth.createUserWithEmailAndPassword("joao@example.com", "segredo1");
        Host.until(() -> auth.getCurrentUser() != null);
        assertNull(Usuario.getInstance());

        joao("http://img.example/joao.jpg");
        Usuario salvo = Usuario.getInstance();
        assertEquals("cliente1", salvo.getUid());
        assertEquals("João Silva", salvo.getNome());
        assertEquals("http://img.example/joao.jpg", salvo.getImagem());
        List<Intent> enviados = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Saving a user sends a USERUPDATED broadcast as the latest one.
        assertEquals("USERUPDATED", enviados.get(enviados.size() - 1).getAction());

        // logout clears both the saved Usuario and the FirebaseAuth session.
        Usuario.logout();
        assertNull(Usuario.getInstance());
        assertNull(auth.getCurrentUser());
    }
}
