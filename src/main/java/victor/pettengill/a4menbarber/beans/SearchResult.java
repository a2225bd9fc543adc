package victor.pettengill.a4menbarber.beans;

import java.util.HashMap;
import java.util.List;

/**
 * Pojo para a resposta da busca de barbearias: status "success" com results (os campos de cada
 * barbearia e seu "id"), ou outro status, como "empty", sem resultados.
 */
public class SearchResult {

    private String status;
    private List<HashMap<String, Object>> results;

    public String getStatus() {
        return status;
    }

    public List<HashMap<String, Object>> getResults() {
        return results;
    }
}
