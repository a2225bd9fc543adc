package victor.pettengill.a4menbarber;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.dao.UsuarioDao;
import victor.pettengill.a4menbarber.interfaces.CircleTransform;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;
import victor.pettengill.a4menbarber.utils.Utils;

/**
 * Sign-up screen: photo from the gallery, name, e-mail and password twice. It creates the account
 * and the "cliente" record, saves the Usuario and returns RESULT_OK. Opened while a user is signed
 * in, it edits that user's name and photo instead (the e-mail stays, the password fields hide).
 */
public class Cadastro extends BaseActivity {

    @BindView(R.id.imagem)
    ImageView imagem;
    @BindView(R.id.nome)
    EditText nome;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.senha)
    EditText senha;
    @BindView(R.id.confirmar_senha)
    EditText confirmarSenha;
    @BindView(R.id.cadastrar)
    Button cadastrar;

    /**
     * Request code for the gallery, matched in onActivityResult.
     */
    private final int GALERIA = 20;

    /**
     * The signed-in user being edited, or null when signing up.
     */
    private Usuario usuarioEditado;

    /**
     * URI of the picked photo; null until one is picked.
     */
    private String imagemSelecionada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);
        ButterKnife.bind(this);

        usuarioEditado = Usuario.getInstance();
        if (usuarioEditado != null) {
            nome.setText(usuarioEditado.getNome());
            email.setText(usuarioEditado.getEmail());
            email.setEnabled(false);
            senha.setVisibility(View.GONE);
            confirmarSenha.setVisibility(View.GONE);
            cadastrar.setText("Salvar");
            mostrarImagem(usuarioEditado.getImagem());
        }
    }

    @OnClick(R.id.imagem)
    void imagemClicked() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, GALERIA);
    }

    @OnClick(R.id.cadastrar)
    void cadastrar() {
        // Each check alerts and stops at the first failure. The e-mail and password checks apply
        // only to a new account, since an edit keeps both.
        if (nome.getText().toString().trim().equals("")) {
            Utils.showAlert(Cadastro.this, "Digite seu nome.");
        } else if (usuarioEditado == null && !Utils.isEmail(email.getText().toString())) {
            Utils.showAlert(Cadastro.this, "Digite um e-mail válido.");
        } else if (usuarioEditado == null && senha.getText().toString().length() < 6) {
            Utils.showAlert(Cadastro.this, "A senha deve ter pelo menos 6 caracteres.");
        } else if (usuarioEditado == null && !senha.getText().toString().equals(confirmarSenha.getText().toString())) {
            Utils.showAlert(Cadastro.this, "A confirmação não confere com a senha.");
        } else {
            final ProgressDialog p = new ProgressDialog(Cadastro.this);
            p.setMessage("Aguarde...");
            p.show();

            DataHelper helper = new DataHelper() {
                @Override
                public void dataReceived(Object object) {
                    super.dataReceived(object);
                    p.dismiss();
                    Usuario usuario = (Usuario) object;
                    usuario.saveInstance();
                    // Login notifies the observers itself when the sign-up returns to it; an edit
                    // has no such caller, so it notifies here.
                    if (usuarioEditado != null) {
                        UsuarioObservable.getInstance().onUserChanged();
                    }
                    setResult(RESULT_OK);
                    finish(Animation.SLIDE_UP_BOTTOM);
                }

                @Override
                public void dataError(String erro) {
                    super.dataError(erro);
                    p.dismiss();
                    Utils.showAlert(Cadastro.this, erro);
                }
            };

            if (usuarioEditado != null) {
                usuarioEditado.setNome(nome.getText().toString().trim());
                if (imagemSelecionada != null) {
                    usuarioEditado.setImagem(imagemSelecionada);
                }
                UsuarioDao.getInstance().atualizarUsuario(usuarioEditado, helper);
            } else {
                Usuario usuario = new Usuario();
                usuario.setNome(nome.getText().toString().trim());
                usuario.setEmail(email.getText().toString().trim());
                usuario.setTipo("cliente");
                usuario.setImagem(imagemSelecionada);
                UsuarioDao.getInstance().cadastrar(usuario, senha.getText().toString(), helper);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALERIA && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imagemSelecionada = data.getData().toString();
            mostrarImagem(imagemSelecionada);
        }
    }

    private void mostrarImagem(String url) {
        if (url != null) {
            Picasso.with(this)
                    .load(url)
                    .fit().centerCrop()
                    .placeholder(R.drawable.perfil_placeholder)
                    .transform(new CircleTransform())
                    .into(imagem);
        }
    }
}
