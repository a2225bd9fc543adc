/*
 * Holds a coupon record whose path segment is "cupons" and which is filled from a data map by
 * fromMap. It travels between Android components as one Gson JSON string: writeToParcel serializes
 * the whole object, and the Parcel constructor decodes that string and copies the fields, so the
 * two must stay symmetric.
 */
package victor.pettengill.a4menbarber.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.HashMap;

import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.interfaces.FirebaseObject;

/**
 * Pojo para armazenar um cupom cadastrado na barbearia
 */

public class Cupom extends FirebaseObject implements Parcelable {

    private Barbearia barbearia;
    private String nome;
    private long quantidadeTotal;

    public Cupom() {
    }

    public Cupom(String id, DataHelper helper) {
        super(id, helper);
    }

    public Cupom(String id, DataHelper helper, HashMap<String, Object> dados) {
        super(id, helper, dados);
    }

    /**
     * Reads the single JSON string written by writeToParcel. The uid, nome, quantidadeTotal and
     * barbearia are copied from the decoded object.
     */
    protected Cupom(Parcel in) {
        Gson gson = new Gson();
        // A constructor cannot replace itself with the decoded object, so a temporary Cupom is
        // decoded and its fields are copied into this instance.
        Cupom cupom = gson.fromJson(in.readString(), Cupom.class);
        setUid(cupom.getUid());
        nome = cupom.getNome();
        quantidadeTotal = cupom.getQuantidadeTotal();
        barbearia = cupom.getBarbearia();
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public long getQuantidadeTotal() {
        return quantidadeTotal;
    }

    public void setQuantidadeTotal(long quantidadeTotal) {
        this.quantidadeTotal = quantidadeTotal;
    }

    public Barbearia getBarbearia() {
        return barbearia;
    }

    public void setBarbearia(Barbearia barbearia) {
        this.barbearia = barbearia;
    }

    public static final Creator<Cupom> CREATOR = new Creator<Cupom>() {
        @Override
        public Cupom createFromParcel(Parcel in) {
            return new Cupom(in);
        }

        @Override
        public Cupom[] newArray(int size) {
            return new Cupom[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Converte em string com GSON.
        Gson gson = new Gson();
        // The Parcel constructor reads exactly one string back, so nothing may be written before
        // or after this one.
        String json = gson.toJson(this);

        // Escreve como String.
        parcel.writeString(json);
    }

    @Override
    public void fromMap(HashMap<String, Object> dados) {
        this.nome = (String) dados.get("nome");
        // The cast needs a Long: a missing key unboxes null and throws NullPointerException, and a
        // value of another type throws ClassCastException.
        this.quantidadeTotal = (Long) dados.get("quantidade");
        // Only the barbearia's uid comes from the map. Its other fields keep their defaults until
        // loaded elsewhere.
        this.barbearia = new Barbearia();
        this.barbearia.setUid((String) dados.get("barbearia"));
    }

    @Override
    public HashMap<String, Object> toMap() {
        return null;
    }

    @Override
    protected String getClassPath() {
        return "cupons";
    }
}
