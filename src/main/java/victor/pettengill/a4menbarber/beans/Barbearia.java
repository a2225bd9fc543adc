/*
 * Holds one barber shop's fields and converts them to and from the flat map kept in the database,
 * through the fromMap and toMap overrides of FirebaseObject. The constructors only pass their
 * arguments on to FirebaseObject, with either the data map or a skipObserver flag. toMap writes
 * the same keys that fromMap reads, so a map written by one reads back whole through the other.
 * getClassPath supplies the parent path that the uid is kept under.
 */
package victor.pettengill.a4menbarber.beans;

import java.util.HashMap;

import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.interfaces.FirebaseObject;

/**
 * Pojo para os dados de uma barbearia ativa, guardada em barbearias/ativas/<id>. O Gson a leva em
 * JSON para VerBarbearia, por isso os campos são todos simples.
 */
public class Barbearia extends FirebaseObject {

    private String nome;
    private String endereco;
    private String telefone;
    private String tipo;
    private String banner;
    private String logo;
    private String sobre;
    private boolean whatsapp;
    private String telefoneWhatsApp;
    private double latitude;
    private double longitude;

    public Barbearia() {
    }

    public Barbearia(String uid, DataHelper helper, HashMap<String, Object> dados) {
        super(uid, helper, dados);
    }

    public Barbearia(String uid, DataHelper helper, boolean skipObserver) {
        super(uid, helper, skipObserver);
    }

    /**
     * The map comes from the database (whole numbers as Long) or from the search JSON (numbers as
     * Double), so coordinates are read as any Number.
     */
    @Override
    public void fromMap(HashMap<String, Object> dados) {
        this.nome = (String) dados.get("nome");
        this.endereco = (String) dados.get("endereco");
        this.telefone = (String) dados.get("telefone");
        this.tipo = (String) dados.get("tipo");
        this.banner = (String) dados.get("banner");
        this.logo = (String) dados.get("logo");
        this.sobre = (String) dados.get("sobre");
        // Boolean.TRUE.equals avoids unboxing a null, so a missing key or any non-Boolean value
        // reads as false.
        this.whatsapp = Boolean.TRUE.equals(dados.get("whatsapp"));
        // The key is "telefone_whatsapp", not the field's name; toMap writes the same key.
        this.telefoneWhatsApp = (String) dados.get("telefone_whatsapp");
        // A missing or non-numeric coordinate becomes 0, e.g. a map with no "latitude" gives 0.0
        // rather than throwing.
        this.latitude = dados.get("latitude") instanceof Number ? ((Number) dados.get("latitude")).doubleValue() : 0;
        this.longitude = dados.get("longitude") instanceof Number ? ((Number) dados.get("longitude")).doubleValue() : 0;
    }

    @Override
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("nome", this.nome);
        result.put("endereco", this.endereco);
        result.put("telefone", this.telefone);
        result.put("tipo", this.tipo);
        result.put("banner", this.banner);
        result.put("logo", this.logo);
        result.put("sobre", this.sobre);
        // Written as Boolean and, below, the coordinates as Double, the types fromMap accepts
        // back; null Strings go in as null entries rather than being left out.
        result.put("whatsapp", this.whatsapp);
        result.put("telefone_whatsapp", this.telefoneWhatsApp);
        result.put("latitude", this.latitude);
        result.put("longitude", this.longitude);
        return result;
    }

    /**
     * The database key of the shop, which the booking screens read under IDBARBEARIA.
     */
    public String getId() {
        // Only delegates to the uid held by FirebaseObject.
        return getUid();
    }

    public String getNome() {
        return nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getTipo() {
        return tipo;
    }

    public String getBanner() {
        return banner;
    }

    public String getLogo() {
        return logo;
    }

    public String getSobre() {
        return sobre;
    }

    public boolean hasWhatsApp() {
        return whatsapp;
    }

    public String getTelefoneWhatsApp() {
        return telefoneWhatsApp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    protected String getClassPath() {
        return "barbearias/ativas";
    }
}
