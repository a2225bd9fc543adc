/*
 * Finds barbershops in two ways. A text search goes out as an HTTP request, and Gson parses its
 * JSON reply. A radius search runs a GeoFire query over the "area" node of the realtime database.
 * Both searches report back through the caller's DataHelper, with dataError carrying a status or
 * message when a step fails. getInstance hands out one shared instance.
 */
package victor.pettengill.a4menbarber.dao;

import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.beans.SearchResult;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.interfaces.HttpGetJson;

public class BarbeariaDao {
    private static BarbeariaDao instance;

    public static BarbeariaDao getInstance(){

        // The instance is created on the first call, and later calls return the same object.
        if(instance == null){
            instance = new BarbeariaDao();
        }

        return instance;
    }

    public void buscarBarbearias(String busca,String idUsuario, final DataHelper helper){
        // The search term is sent as the single "termo" parameter.
        String data = "termo=" + busca;
        HttpGetJson http = new HttpGetJson("https://functions.example/searchBarbearias", data, null);
        http.goOne(new HttpGetJson.CallbackOne() {
            @Override
            public void success(Object content) {
                SearchResult result = new Gson().fromJson((String)content, SearchResult.class);
                // Any status other than "success" goes to dataError unchanged, so the caller sees
                // the reply's own status text.
                if(result.getStatus().equals("success")){
                    List<Barbearia> barbearias = new ArrayList<>();
                    for(HashMap<String, Object> hashMap : result.getResults()){
                        // Each result map supplies its "id" as the key, and the whole map goes to
                        // the Barbearia along with the helper.
                        barbearias.add(new Barbearia((String)hashMap.get("id"), helper, hashMap));
                    }
                    helper.dataReceived(barbearias);
                }
                else{
                    helper.dataError(result.getStatus());
                }
            }

            @Override
            public void error(Exception e) {
                Log.e("BARBEARIA DAO", "error: ", e);
                helper.dataError("error");
            }
        });
    }

    //queries the barbershops near a location
    public void buscarBarbeariasProximas(final double latitude, final double longitude, float distancia, final DataHelper helper){
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("area");
        GeoFire geoFire = new GeoFire(ref);
        // GeoFire takes the radius in kilometres. The query stays open, so every key inside the
        // circle, whether there now or arriving later, fires onKeyEntered.
        GeoQuery query = geoFire.queryAtLocation(new GeoLocation(latitude, longitude), distancia);
        query.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                Log.d("loca", key);
                // The helper is not called here; it is handed to the new Barbearia together with
                // the key.
                new Barbearia(key, helper, true);
            }

            @Override
            public void onKeyExited(String key) {
                Log.d("loca", key);

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                Log.d("loca", key);

            }

            // Nothing is signalled when the first set of keys is complete.
            @Override
            public void onGeoQueryReady() {

            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.e("error", error.getMessage());
                helper.dataError(error.getMessage());
            }
        });
    }
}
