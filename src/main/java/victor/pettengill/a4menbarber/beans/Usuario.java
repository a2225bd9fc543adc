/*
 * Holds a user record under "usuarios" and converts it to and from a map with the keys nome,
 * email, tipo and imagem. The logged-in user is kept as Gson JSON in the private "userinfo"
 * SharedPreferences. saveInstance stores it and broadcasts "USERUPDATED", getInstance decodes a
 * fresh copy on each call, and logout signs out of FirebaseAuth and clears the entry. Users sort
 * by nome.
 */
package victor.pettengill.a4menbarber.beans;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.util.HashMap;

import victor.pettengill.a4menbarber.application.MenBarber;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.interfaces.FirebaseObject;

/**
 * Pojo para lidar com todos os dados de um usuário
 */
public class Usuario extends FirebaseObject implements Comparable {

    private String nome;
    private String email;
    private String tipo;
    private String imagem;

    public Usuario() {
    }

    public Usuario(String id, DataHelper helper, HashMap<String, Object> dados) {
        super(id, helper, dados);
    }

    public Usuario(String id, DataHelper helper) {
        super(id, helper);
    }

    /**
     * Exposes the helper field inherited from the superclass so callers can read or swap it.
     */
    public DataHelper getHelper() {
        return helper;
    }

    public void setHelper(DataHelper helper) {
        this.helper = helper;
    }

    @Override
    public void fromMap(HashMap<String, Object> dados) {
        // Missing keys leave the field null, and a non-String value throws ClassCastException.
        this.nome = (String) dados.get("nome");
        this.email = (String) dados.get("email");
        this.tipo = (String) dados.get("tipo");
        this.imagem = (String) dados.get("imagem");

    }

    @Override
    public HashMap<String, Object> toMap() {
        // Uses the same four keys that fromMap reads, so a toMap/fromMap round trip keeps every
        // field.
        HashMap<String, Object> result = new HashMap<>();
        result.put("nome", this.nome);
        result.put("email", this.email);
        result.put("tipo", this.tipo);
        result.put("imagem", this.imagem);
        return result;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public void saveInstance() {
        Gson gson = new Gson();
        SharedPreferences prefs = MenBarber.getAppContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("usuario", gson.toJson(this));
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // getInstance called right after sees the new user.
        editor.apply();

        // The broadcast follows the write, so a receiver that calls getInstance reads the updated
        // user.
        Intent intent = new Intent("USERUPDATED");
        MenBarber.getAppContext().sendBroadcast(intent);
    }

    public static Usuario getInstance() {
        SharedPreferences prefs = MenBarber.getAppContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Returns a new object on each call. Changes to it persist only after saveInstance, and
        // null means no user is saved.
        return (prefs.getString("usuario", null) != null) ? new Gson().fromJson(prefs.getString("usuario", null), Usuario.class) : null;
    }

    public static void logout() {
        FirebaseAuth.getInstance().signOut();
        SharedPreferences prefs = MenBarber.getAppContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Putting null removes the key, so getInstance then returns null. No "USERUPDATED"
        // broadcast is sent here.
        editor.putString("usuario", null);
        editor.apply();
    }

    public int compareTo(Object b) {
        // Compares by nome only, so "Ana" sorts before "Bruno". Passing a non-Usuario throws
        // ClassCastException, and a null nome on this object throws NullPointerException.
        return nome.compareTo(((Usuario) b).getNome());
    }

    @Override
    protected String getClassPath() {
        return "usuarios";
    }
}
