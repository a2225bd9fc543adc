/*
 * Downloads a fixed JSON file of content items over HTTP and turns it into a list of Conteudo with
 * Gson. The list or an error message goes to the given DataHelper, and one shared instance serves
 * all callers.
 */
package victor.pettengill.a4menbarber.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.beans.Conteudo;
import victor.pettengill.a4menbarber.interfaces.DataHelper;
import victor.pettengill.a4menbarber.interfaces.HttpGetJson;

public class ConteudoDao {

    private static ConteudoDao instance;

    public static ConteudoDao getInstance(){
        if(instance == null) {
            instance = new ConteudoDao();
        }
        return instance;
    }

    public void loadConteudos(final DataHelper helper){
        // The query string is empty because the file takes no parameters.
        HttpGetJson getJson = new HttpGetJson("http://media.example/json/4men/4men-content.json", "", null);
        getJson.goOne(new HttpGetJson.CallbackOne() {
            @Override
            public void success(Object content) {
                try {
                    // The anonymous TypeToken subclass keeps the generic element type, which Gson
                    // needs to build Conteudo objects rather than plain maps.
                    Type type = new TypeToken<ArrayList<Conteudo>>() {
                    }.getType();
                    List<Conteudo> conteudos = new Gson().fromJson((String) content, type);
                    helper.dataReceived(conteudos);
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
