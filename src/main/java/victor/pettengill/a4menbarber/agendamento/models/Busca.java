/*
 * Holds a search term, a status string and a string-to-string map, set together by the full
 * constructor or left empty by the other.
 */
package victor.pettengill.a4menbarber.agendamento.models;

import java.util.Map;

/**
 * Informações gerais da busca ao usuário
 *
 */

public class Busca {

    public String termo;
    public String status;
    public Map<String, String> data;

    public Busca() {
    }

    public Busca(String termo, String status, Map<String, String> data) {
        this.termo = termo;
        this.status = status;
        this.data = data;
    }
}
