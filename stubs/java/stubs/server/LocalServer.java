/*
 * Stand-in for the two HTTP hosts the app calls: the searchBarbearias cloud function of
 * https://functions.example (dao/BarbeariaDao) and the JSON media host http://media.example
 * (dao/ConteudoDao, dao/PromocaoDao). A small working replacement on the JDK's HttpServer, bound
 * to 127.0.0.1: it searches the shops of the seed database (system property "menbarber.db",
 * default stubs/data/db.json) and serves the content and deal lists of the data folder (system
 * property "menbarber.data", default stubs/data). HttpGetJson points the app at url() through the
 * system property "menbarber.server".
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

public class LocalServer {

    private final HttpServer server;

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on the given port of 127.0.0.1; 0 takes any free port. */
    public static LocalServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            switch (exchange.getRequestURI().getPath()) {
                case "/searchBarbearias": buscarBarbearias(exchange); break;
                case "/json/4men/4men-content.json": servirArquivo(exchange, "4men-content.json"); break;
                case "/json/4men/4men-deal.json": servirArquivo(exchange, "4men-deal.json"); break;
                default: responder(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return new LocalServer(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The shops of barbearias/ativas whose nome or endereco contains termo, ignoring case. */
    private static void buscarBarbearias(HttpExchange exchange) throws IOException {
        String termo = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String par : query == null ? new String[0] : query.split("&")) {
            String[] itens = par.split("=", 2);
            if (itens.length == 2 && itens[0].equals("termo")) {
                termo = URLDecoder.decode(itens[1], "UTF-8").trim().toLowerCase(Locale.ROOT);
            }
        }
        JsonArray results = new JsonArray();
        if (!termo.isEmpty()) {
            String db = new String(Files.readAllBytes(Paths.get(System.getProperty("menbarber.db", "stubs/data/db.json"))), StandardCharsets.UTF_8);
            JsonObject ativas = JsonParser.parseString(db).getAsJsonObject()
                    .getAsJsonObject("barbearias").getAsJsonObject("ativas");
            for (Map.Entry<String, JsonElement> entry : ativas.entrySet()) {
                JsonObject barbearia = entry.getValue().getAsJsonObject();
                if (contem(barbearia, "nome", termo) || contem(barbearia, "endereco", termo)) {
                    JsonObject result = new JsonObject();
                    result.addProperty("id", entry.getKey());
                    for (Map.Entry<String, JsonElement> campo : barbearia.entrySet()) {
                        result.add(campo.getKey(), campo.getValue());
                    }
                    results.add(result);
                }
            }
        }
        JsonObject resposta = new JsonObject();
        resposta.addProperty("status", results.size() > 0 ? "success" : "empty");
        if (results.size() > 0) {
            resposta.add("results", results);
        }
        responder(exchange, 200, resposta.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean contem(JsonObject barbearia, String campo, String termo) {
        return barbearia.has(campo) && barbearia.get(campo).getAsString().toLowerCase(Locale.ROOT).contains(termo);
    }

    private static void servirArquivo(HttpExchange exchange, String nome) throws IOException {
        Path arquivo = Paths.get(System.getProperty("menbarber.data", "stubs/data"), nome);
        if (Files.exists(arquivo)) {
            responder(exchange, 200, Files.readAllBytes(arquivo));
        } else {
            responder(exchange, 404, new byte[0]);
        }
    }

    private static void responder(HttpExchange exchange, int status, byte[] corpo) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(corpo);
        }
    }

    /** Runs the server on args[0] (default 8080) until the process is stopped. */
    public static void main(String[] args) throws Exception {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LocalServer listening on " + server.url());
        Thread.currentThread().join();
    }
}
