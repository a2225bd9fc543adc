/*
 * Checks the new password locally before any network call: at least 6 characters, then equal to
 * its confirmation. Only when both pass does it show a progress dialog and ask
 * UsuarioDao.alterarSenha to change the signed-in account's password. Whichever callback runs
 * closes that dialog before its alert.
 */
package victor.pettengill.a4menbarber;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import victor.pettengill.a4menbarber.dao.UsuarioDao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.utils.Utils;

/**
 * Sets a new password, typed twice, for the signed-in user. Bad input, failure and success each
 * show an alert; the screen stays open.
 */
public class AlterarSenha extends BaseActivity {

    @BindView(R.id.senha)
    EditText senha;
    @BindView(R.id.confirmar_senha)
    EditText confirmarSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterar_senha);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.alterar)
    void alterar() {
        // The length check runs first, so input that is both short and mismatched gets only the
        // length message. For example, "abc" with a confirmation of "abd" alerts about 6
        // characters.
        if (senha.getText().toString().length() < 6) {
            Utils.showAlert(AlterarSenha.this, "A nova senha deve ter pelo menos 6 caracteres.");
        } else if (!senha.getText().toString().equals(confirmarSenha.getText().toString())) {
            Utils.showAlert(AlterarSenha.this, "A confirmação não confere com a nova senha.");
        } else {
            // Both callbacks dismiss this dialog. When nobody is signed in, alterarSenha calls
            // dataError before it returns, so the dialog closes right after it is shown.
            final ProgressDialog p = new ProgressDialog(AlterarSenha.this);
            p.setMessage("Aguarde...");
            p.show();

            UsuarioDao.getInstance().alterarSenha(senha.getText().toString(), new DataHelper() {
                @Override
                public void dataReceived(Object object) {
                    super.dataReceived(object);
                    p.dismiss();
                    // The fields are cleared only on success, so after an error the user can retry
                    // without retyping.
                    senha.setText("");
                    confirmarSenha.setText("");
                    Utils.showAlert(AlterarSenha.this, "Senha alterada com sucesso!");
                }

                @Override
                public void dataError(String erro) {
                    super.dataError(erro);
                    p.dismiss();
                    Utils.showAlert(AlterarSenha.this, erro);
                }
            });
        }
    }
}
