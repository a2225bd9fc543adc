/*
 * Signs the user in by one of three paths: email and password through UsuarioDao.login, Facebook,
 * or registration in the Cadastro screen. The Facebook path runs in this order: facebook() starts
 * the SDK login, onActivityResult hands the result to callbackManager, onSuccess calls
 * getFacebookData, a Graph request reads the profile, and handleFacebookAccessToken signs in to
 * Firebase. It then loads the user record by uid, and if that fails it creates a "cliente" record
 * from the profile. Each path that succeeds saves the user, notifies UsuarioObservable and closes
 * with a slide animation, setting RESULT_OK first when the "alterar" extra is true. pFace is
 * shared across the Facebook steps, so whichever step ends the flow dismisses it.
 */
package victor.pettengill.a4menbarber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.dao.UsuarioDao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;
import victor.pettengill.a4menbarber.utils.Utils;

public class Login extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and read on every button press; null before binding.
     */
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.senha)
    EditText senha;
    @BindView(R.id.btnClose)
    ImageButton btnClose;


    /**
     * Request code for the Cadastro screen; onActivityResult compares against it to tell
     * registration results apart from Facebook ones.
     */
    private final int CADASTRO = 10;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private CallbackManager callbackManager;
    /**
     * Picks the exit: false just finishes, true reports RESULT_OK to the caller before finishing.
     */
    private boolean alterar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAuth= FirebaseAuth.getInstance();
        // Binding must come after setContentView, because the lookups search the view tree that
        // call creates.
        ButterKnife.bind(this);

        // Returns true for the "go" IME action or the login action id, marking the key handled; it
        // does not start entrar().
        senha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == R.id.login || actionId == EditorInfo.IME_ACTION_GO) {
                    return true;
                }
                return false;
            }
        });

        // Must exist before registerCallback and must receive results in onActivityResult, or the
        // callback below never fires.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        Log.i("facebook", "sucesso");
                        // Only success goes further; cancel and error do nothing, and no dialog is
                        // open at that point, so none needs closing.
                        getFacebookData(result);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });


        // Only reads the current user; the listener is attached in onStart and removed in onStop.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        };

        if (getIntent().getExtras() != null) {
            // A missing extra keeps the false default, so the plain finish path is used.
            alterar = getIntent().getBooleanExtra("alterar", false);
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(Animation.SLIDE_UP_BOTTOM);
            }
        });
    }


    @OnClick(R.id.cadastro)
    void cadastro() {
        startActivityForResult(new Intent(this, Cadastro.class), CADASTRO);
    }

    @OnClick(R.id.entrar)
    void entrar() {
        // Checks run in order: with a valid email and a non-empty password the login starts;
        // otherwise the email message takes priority. For example, "abc" with an empty password
        // shows only "Digite um e-mail válido.".
        if (Utils.isEmail(email.getText().toString()) && !senha.getText().toString().equals("")) {
            // Starts your progress dialog
            final ProgressDialog p = new ProgressDialog(Login.this);
            p.setMessage("Aguarde...");
            p.show();

            UsuarioDao.getInstance().login(email.getText().toString(), senha.getText().toString(), new DataHelper() {
                @Override
                public void dataReceived(Object object) {
                    super.dataReceived(object);
                    p.dismiss();
                    Usuario usuario=(Usuario)object;
                    // The user is saved before observers are notified, so listeners that react to
                    // the change can read the new user.
                    usuario.saveInstance();
                    UsuarioObservable.getInstance().onUserChanged();
                    // Both branches close the screen; only when called to change accounts does the
                    // caller also receive RESULT_OK.
                    if (!alterar) {
                        finish(Animation.SLIDE_UP_BOTTOM);
                    } else {
                        setResult(RESULT_OK);
                        finish(Animation.SLIDE_UP_BOTTOM);
                    }
                }

                @Override
                public void dataError(String erro) {
                    super.dataError(erro);
                    p.dismiss();
                    Utils.showAlert(Login.this, erro);
                }
            });


        } else if (!Utils.isEmail(email.getText().toString())) {
            Utils.showAlert(Login.this, "Digite um e-mail válido.");
        } else if (senha.getText().toString().equals("")) {
            Utils.showAlert(Login.this, "Digite sua senha.");
        }
    }

    @OnClick(R.id.esqueci)
    void esqueci() {
        // Only the email is needed to send the reset instructions; the password field is ignored.
        if (Utils.isEmail(email.getText().toString())) {
            // Starts your progress dialog
            final ProgressDialog p = new ProgressDialog(Login.this);
            p.setMessage("Aguarde...");
            p.show();

            UsuarioDao.getInstance().esqueciSenha(email.getText().toString(), new DataHelper() {
                @Override
                public void dataReceived(Object object) {
                    super.dataReceived(object);
                    p.dismiss();
                    Utils.showAlert(Login.this, "Enviamos as instruções de alteração de senha em seu e-mail.");
                }

                @Override
                public void dataError(String erro) {
                    super.dataError(erro);
                    p.dismiss();
                    Utils.showAlert(Login.this, erro);
                }
            });

        } else {
            Utils.showAlert(Login.this, "Digite um e-mail válido.");
        }
    }

    @OnClick(R.id.facebook)
    void facebook() {
        // The email permission lets the later Graph request return the address; the login result
        // comes back through onActivityResult and callbackManager.
        List<String> permissionNeeds = Arrays.asList("public_profile", "email");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * Created in getFacebookData before handleFacebookAccessToken can run, so the listeners there
     * can dismiss it.
     */
    private ProgressDialog pFace;

    private void handleFacebookAccessToken(final AccessToken token, final String nome, final String email, final String imagem) {
        // Turns the Facebook token into a Firebase credential, so the same uid identifies the user
        // on later sign-ins.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(Login.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.i("retorno", task.isSuccessful() + "");
                        if (task.isSuccessful()) {
                            // A failure to load the record is treated as a first sign-in: the
                            // error branch creates the user instead of showing an error.
                            UsuarioDao.getInstance().buscarUsuario(mAuth.getCurrentUser().getUid(), new DataHelper() {
                                @Override
                                public void dataReceived(Object object) {
                                    super.dataReceived(object);
                                    pFace.dismiss();
                                    Usuario usuario=(Usuario)object;
                                    usuario.saveInstance();
                                    UsuarioObservable.getInstance().onUserChanged();
                                    if (!alterar) {
                                        finish(Animation.SLIDE_UP_BOTTOM);
                                    } else {
                                        setResult(RESULT_OK);
                                        finish(Animation.SLIDE_UP_BOTTOM);
                                    }
                                }

                                @Override
                                public void dataError(String e) {
                                    super.dataError(e);
                                    // The record is built from the Graph profile, so email, name
                                    // or image may be null if Facebook did not return them.
                                    Usuario usuario = new Usuario();
                                    usuario.setUid(mAuth.getCurrentUser().getUid());
                                    usuario.setEmail(email);
                                    usuario.setNome(nome);
                                    usuario.setTipo("cliente");
                                    usuario.setImagem(imagem);
                                    // On success this follows the same save, notify and finish
                                    // steps as a returning user; a failure shows the error and
                                    // closes the dialog.
                                    UsuarioDao.getInstance().adicionarUsuario(usuario, new DataHelper() {
                                        @Override
                                        public void dataReceived(Object object) {
                                            super.dataReceived(object);
                                            pFace.dismiss();
                                            Usuario usuario=(Usuario)object;
                                            usuario.saveInstance();
                                            UsuarioObservable.getInstance().onUserChanged();
                                            if (!alterar) {
                                                finish(Animation.SLIDE_UP_BOTTOM);
                                            } else {
                                                setResult(RESULT_OK);
                                                finish(Animation.SLIDE_UP_BOTTOM);
                                            }
                                        }

                                        @Override
                                        public void dataError(String erro) {
                                            super.dataError(erro);
                                            pFace.dismiss();
                                            Utils.showAlert(Login.this, erro);
                                        }
                                    });
                                }
                            });
                        } else {
                            // Rethrowing lets the exception type choose the message. A collision
                            // has its own alert, any other failure the general one; the dialog is
                            // closed on every failure.
                            try {
                                throw task.getException();
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                Utils.showAlert(Login.this, "Não foi possível logar-se pelo facebook no momento. Tente novamente em alguns instantes.");
                            } catch (FirebaseAuthUserCollisionException e) {
                                Utils.showAlert(Login.this, "Este e-mail já está cadastrado, não lembra sua senha? Clique em \"Esqueci minha senha\"");
                            } catch (Exception e) {
                                Utils.showAlert(Login.this, "Não foi possível logar-se pelo facebook no momento. Tente novamente em alguns instantes.");
                            }
                            pFace.dismiss();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        pFace.dismiss();
                        Log.i("Erro ao logar", e.getLocalizedMessage());
                    }
                });
    }

    private void getFacebookData(final LoginResult loginResult) {
        // Shown before the Graph request so it covers both the profile fetch and the Firebase
        // sign-in that follows.
        pFace = new ProgressDialog(this);
        pFace.setMessage("Aguarde...");
        pFace.show();
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // Each field is read only if present, so a missing one becomes null;
                            // the image URL is nested as picture.data.url.
                            final String facebookEmail = object.has("email") ? object.getString("email") : null;
                            final String facebookImagem = object.has("picture") ? object.getJSONObject("picture").getJSONObject("data").getString("url") : null;
                            final String facebookNome = object.has("name") ? object.getString("name") : null;
                            handleFacebookAccessToken(loginResult.getAccessToken(), facebookNome, facebookEmail, facebookImagem);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (pFace != null) {
                                pFace.dismiss();
                            }
                            Utils.showAlert(Login.this, "Não foi possível logar-se pelo facebook no momento. Tente novamente em alguns instantes.");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Asks for a 300 by 300 picture so that picture.data.url points at an image of that size.
        parameters.putString("fields", "name,email,id,picture.width(300).height(300)");
        request.setParameters(parameters);
        // Runs in the background; the callback above receives the profile when the request ends.
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first; it acts only on its own request codes,
        // and the CADASTRO check follows.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CADASTRO && resultCode == RESULT_OK) {
            // Registration counts as a sign-in: observers are told and the screen closes the same
            // way.
            UsuarioObservable.getInstance().onUserChanged();
            if (!alterar) {
                finish(Animation.SLIDE_UP_BOTTOM);
            } else {
                setResult(RESULT_OK);
                finish(Animation.SLIDE_UP_BOTTOM);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listener registration follows the started state; onStop removes it so no callback
        // arrives while the screen is stopped.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
}
