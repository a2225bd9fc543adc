/*
 * Downloads a fixed JSON file of promotions over HTTP and parses it with Gson into a list of
 * Promocao. The list, or the exception's message on failure, goes to the caller's DataHelper
 * through one shared instance.
 */
package victor.pettengill.a4menbarber.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.beans.Promocao;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.interfaces.HttpGetJson;

public class PromocaoDao {

    private static PromocaoDao instance;

    public static PromocaoDao getInstance(){
        if(instance == null) {
            instance = new PromocaoDao();
        }
        return instance;
    }

    public void loadPromocoes(final DataHelper helper){
        // No parameters are sent, so the query string is empty.
        HttpGetJson getJson = new HttpGetJson("http://media.example/json/4men/4men-deal.json", "", null);
        getJson.goOne(new HttpGetJson.CallbackOne() {
            @Override
            public void success(Object content) {
                try {
                    // Gson needs the full generic type from TypeToken to build Promocao objects
                    // rather than plain maps.
                    Type type = new TypeToken<ArrayList<Promocao>>() {
                    }.getType();
                    List<Promocao> promocoes = new Gson().fromJson((String) content, type);
                    helper.dataReceived(promocoes);
                }
                catch (Exception e){
                    helper.dataError(e.getMessage());
                }
            }

            @Override
            public void error(Exception e) {
                helper.dataError(e.getMessage());
            }
        });

    }
}
