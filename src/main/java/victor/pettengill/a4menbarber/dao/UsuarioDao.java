/*
 * Wraps Firebase Auth and the Realtime Database node "usuarios" for the account screens. Each
 * public method except salvarToken starts an asynchronous call and answers once through the given
 * DataHelper. login and cadastrar chain two steps: the auth call first, then buscarUsuario or
 * adicionarUsuario with the same helper, so the caller sees only the last step's answer. The
 * object holds no state of its own, and every call goes through the FirebaseAuth and
 * FirebaseDatabase singletons.
 */
package victor.pettengill.a4menbarber.dao;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.interfaces.DataHelper;

/**
 * Accounts (Firebase Auth) and the user records under usuarios/<uid>. Every failure reaches
 * helper.dataError with a message ready to show.
 */
public class UsuarioDao {
    private static UsuarioDao instance;

    /**
     * Created on first use. Since it carries no state, every call behaves the same whichever
     * instance it reaches.
     */
    public static UsuarioDao getInstance(){

        if(instance == null){
            instance = new UsuarioDao();
        }

        return instance;
    }

    /**
     * Signs in, then reads the user's record; dataReceived gets the Usuario with its uid.
     */
    public void login(String email, String senha, final DataHelper helper){
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, senha).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){
                    // After a successful sign-in, getCurrentUser is the account just signed in,
                    // and its uid keys the record to read. The helper is passed through, so
                    // login's caller receives buscarUsuario's answer.
                    buscarUsuario(FirebaseAuth.getInstance().getCurrentUser().getUid(), helper);
                }
                else{
                    // Any sign-in failure, whatever its cause, gets this same credentials message.
                    helper.dataError("E-mail ou senha incorretos.");
                }
            }
        });
    }

    public void esqueciSenha(String email, final DataHelper helper){
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    // A successful send carries no data, so null is passed.
                    helper.dataReceived(null);
                }
                else{
                    helper.dataError("Não foi possível enviar o e-mail de alteração de senha.");
                }
            }
        });
    }

    /**
     * One read of usuarios/<uid>. A missing record is an error, which Login's Facebook path takes
     * as "create it".
     */
    public void buscarUsuario(final String uid, final DataHelper helper){
        // addListenerForSingleValueEvent reads the node once and then drops the listener, so later
        // changes to the record never call back.
        FirebaseDatabase.getInstance().getReference("usuarios").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A node that does not exist reads as null, which is how a missing record is
                // detected.
                if(dataSnapshot.getValue() != null){
                    Usuario usuario = new Usuario();
                    // The uid comes from the path key, not from the stored map.
                    usuario.setUid(uid);
                    usuario.fromMap((HashMap<String, Object>) dataSnapshot.getValue());
                    helper.dataReceived(usuario);
                }
                else{
                    helper.dataError("Usuário não encontrado.");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                helper.dataError("Não foi possível carregar os dados do usuário.");
            }
        });
    }

    /**
     * Writes the whole record usuarios/<uid> from toMap; dataReceived gets the same Usuario.
     */
    public void adicionarUsuario(final Usuario usuario, final DataHelper helper){
        // setValue replaces the whole node, so any child not in toMap, such as token, is removed.
        // cadastrar uses this for the first write of a new record.
        FirebaseDatabase.getInstance().getReference("usuarios").child(usuario.getUid()).setValue(usuario.toMap()).addOnCompleteListener(salvo(usuario, helper));
    }

    /**
     * Merges the record's fields, so other children of usuarios/<uid> (the token) are kept.
     */
    public void atualizarUsuario(final Usuario usuario, final DataHelper helper){
        FirebaseDatabase.getInstance().getReference("usuarios").child(usuario.getUid()).updateChildren(usuario.toMap()).addOnCompleteListener(salvo(usuario, helper));
    }

    /**
     * The answer to a write of the user's record: dataReceived gets the same Usuario.
     */
    private OnCompleteListener<Void> salvo(final Usuario usuario, final DataHelper helper){
        // Both writes share this listener, so a failed set and a failed update show the same
        // message.
        return new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    helper.dataReceived(usuario);
                }
                else{
                    helper.dataError("Não foi possível salvar os dados do usuário.");
                }
            }
        };
    }

    /**
     * Creates the account, then the record of the new uid; dataReceived gets the Usuario with it.
     */
    public void cadastrar(final Usuario usuario, String senha, final DataHelper helper){
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(usuario.getEmail(), senha).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){
                    // The record's key is the new account's uid. The Usuario is changed in place
                    // before the write, so dataReceived later hands back this same object with its
                    // uid set.
                    usuario.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    adicionarUsuario(usuario, helper);
                }
                else if(task.getException() instanceof FirebaseAuthUserCollisionException){
                    helper.dataError("Este e-mail já está cadastrado, não lembra sua senha? Clique em \"Esqueci minha senha\"");
                }
                else{
                    helper.dataError("Não foi possível realizar o cadastro. Tente novamente em alguns instantes.");
                }
            }
        });
    }

    public void alterarSenha(String novaSenha, final DataHelper helper){
        // This is null when nobody is signed in. dataError then runs synchronously, before this
        // method returns, unlike every other path here.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null){
            helper.dataError("Entre novamente na sua conta para alterar a senha.");
            return;
        }
        user.updatePassword(novaSenha).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    helper.dataReceived(null);
                }
                else{
                    // Firebase can refuse a password change when the last sign-in is old, hence
                    // the advice to sign in again.
                    helper.dataError("Não foi possível alterar a senha. Entre novamente na sua conta e tente outra vez.");
                }
            }
        });
    }

    /**
     * Keeps the push token of the user's device under usuarios/<uid>/token.
     */
    public void salvarToken(Usuario usuario, String token){
        // Only the token child is written, so the rest of the record stays. No completion listener
        // is attached, so the caller learns nothing of the outcome.
        FirebaseDatabase.getInstance().getReference("usuarios").child(usuario.getUid()).child("token").setValue(token);
    }
}
