/*
 * Links the logged-in user to a coupon, with a held quantity and a redeemed flag, under a path
 * built from that user's uid. fromMap fills it from a data map and creates the coupon as a Cupom
 * that holds only its uid. Parcelable support writes the whole object as one Gson JSON string, and
 * the Parcel constructor reads it back.
 */
package victor.pettengill.a4menbarber.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.HashMap;

import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.interfaces.FirebaseObject;

/**
 * Pojo utilizado para armazenar o cupom de um usuário cadastrado em banco
 */

public class MeuCupom extends FirebaseObject implements Parcelable {

    private long quantidade;
    private Cupom cupom;
    private boolean resgatado;

    public MeuCupom() {
    }

    public MeuCupom(String id, DataHelper helper) {
        super(id, helper);
    }

    public MeuCupom(String id, DataHelper helper, HashMap<String, Object> dados) {
        super(id, helper, dados);
    }

    /**
     * Mirrors writeToParcel: one JSON string, from which the uid, quantidade, cupom and resgatado
     * are copied.
     */
    protected MeuCupom(Parcel in) {
        Gson gson = new Gson();
        // The nested cupom is decoded from the same JSON, so whatever of it was serialized, its
        // barbearia included, comes back with it.
        MeuCupom meuCupom = gson.fromJson(in.readString(), MeuCupom.class);
        setUid(meuCupom.getUid());
        quantidade = meuCupom.getQuantidade();
        cupom = meuCupom.getCupom();
        resgatado = meuCupom.isResgatado();
    }

    public long getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(long quantidade) {
        this.quantidade = quantidade;
    }

    public Cupom getCupom() {
        return cupom;
    }

    public void setCupom(Cupom cupom) {
        this.cupom = cupom;
    }

    public boolean isResgatado() {
        return resgatado;
    }

    public void setResgatado(boolean resgatado) {
        this.resgatado = resgatado;
    }

    /**
     * Only delegates to the superclass, so uid handling stays as inherited.
     */
    @Override
    public void setUid(String uid) {
        super.setUid(uid);
    }

    public static final Creator<MeuCupom> CREATOR = new Creator<MeuCupom>() {
        @Override
        public MeuCupom createFromParcel(Parcel in) {
            return new MeuCupom(in);
        }

        @Override
        public MeuCupom[] newArray(int size) {
            return new MeuCupom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Converte em string com GSON.
        Gson gson = new Gson();
        // The whole object, nested cupom included, becomes the single string that the Parcel
        // constructor expects.
        String json = gson.toJson(this);

        // Escreve como String.
        parcel.writeString(json);
    }

    @Override
    protected String getClassPath() {
        // The path depends on the saved user. For uid "abc" it is "cuponsUsuario/abc". With no
        // saved user, getInstance returns null and this call throws NullPointerException.
        return "cuponsUsuario/" + Usuario.getInstance().getUid();
    }

    @Override
    public void fromMap(HashMap<String, Object> dados) {
        // As in Cupom, a missing or non-Long "quantidade" fails the cast or the unboxing.
        this.quantidade = (Long) dados.get("quantidade");
        this.cupom = new Cupom();
        this.cupom.setUid((String) dados.get("cupom"));

        // "resgatado" is optional: when it is absent the flag keeps its current value, false on a
        // new object. A key that is present but null would throw on unboxing.
        if(dados.containsKey("resgatado"))
            this.resgatado = (Boolean)dados.get("resgatado");
    }

    @Override
    public HashMap<String, Object> toMap() {
        return null;
    }
}
