/*
 * Sends asynchronous HTTP GET requests with OkHttp and hands the result to a callback: goOne
 * passes the raw body string, and goList parses a JSON array into a list of the given class with
 * Gson. The constructors store the URL, an optional query string and optional headers, and init
 * builds fullUrl once, URL-encoding each query pair. The callbacks run on an OkHttp worker thread,
 * so callers that touch views must switch threads themselves. Each call creates a new
 * OkHttpClient.
 */
package victor.pettengill.a4menbarber.interfaces;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpGetJson<T> {

    private final static String TAG = "HttpGetJson";

    private String url;
    private String queryString;
    /**
     * Sent only by goOne. goList builds its request without headers.
     */
    private HashMap<String, String> headers;

    /**
     * Built once in init from url and the normalized query string, and reused by every call.
     */
    private String fullUrl;
    private Gson gson;

    /**
     * Set when init cannot encode the query. Both response callbacks report it before reading the
     * body.
     */
    private Exception errorEncodeUrl;

    /**
     * Receives the body text, typed as Object.
     */
    public interface CallbackOne {
        void success(Object result);
        void error(Exception exception);
    }

    public interface CallbackList<T> {
        void success(ArrayList<T> result);
        void error(Exception exception);
    }

    public HttpGetJson(String url){
        this.url = url;
        init();
    }

    public HttpGetJson(String url, String queryString) {

        this.url = url;
        this.queryString = queryString;
        init();
    }

    public HttpGetJson(String url, String queryString,
                       HashMap<String, String> headers) {

        this.url = url;
        this.queryString = queryString;
        this.headers = headers;
        init();
    }

    private void init() {

        gson = new Gson();

        // The "menbarber.server" setting points the two hosts at another server, such as the
        // local one of stubs/; unset, the URLs stay as written.
        String server = System.getProperty("menbarber.server");
        if (server != null) {
            url = url.replaceFirst("^https?://(functions|media)\\.example", server);
        }

        try {
            // For example, url U with the query a=1&b=x y gives U?a=1&b=x+y.
            fullUrl = queryString != null ? String.format("%s?%s", url, normalizeQueryString(queryString)) : url;
        } catch (UnsupportedEncodingException e) {
            errorEncodeUrl = e;
        }
    }

    public void goOne(final CallbackOne callback) {
        OkHttpClient client = new OkHttpClient();

        // Headers.of needs a map, so a missing header set becomes an empty one, which is stored
        // back in the field.
        if (headers == null) {
            headers = new HashMap<>();
        }

        Request request = new Request.Builder()
                .url(fullUrl)
                .headers(Headers.of(headers))
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (errorEncodeUrl != null) {
                    callback.error(errorEncodeUrl);
                    return;
                }

                // string() reads the whole body into memory and can be called only once per
                // response.
                String responseData = response.body().string();

                // A status outside 2xx, such as 404 or 500, is an error, whatever its body.
                if (!response.isSuccessful()) {
                    callback.error(new IOException("HTTP " + response.code()));
                    return;
                }

                // On success the raw text is passed on, and any parsing is left to the caller.
                callback.success(responseData);
            }

            @Override
            public void onFailure(Call call, IOException e) {

                // Network failures, timeouts and cancellations arrive here instead of in
                // onResponse.
                callback.error(e);
            }
        });
    }

    public void goList(final Class<T> clazz,
                       final CallbackList<T> callback) {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(fullUrl).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (errorEncodeUrl != null) {
                    callback.error(errorEncodeUrl);
                    return;
                }

                String responseData = response.body().string();

                ArrayList<T> results = new ArrayList<>();

                JsonParser parser = new JsonParser();

                // The body must be a top-level JSON array; anything else, such as an error
                // object, goes to callback.error. Gson maps each element to clazz, keeping the
                // array order.
                JsonElement body = parser.parse(responseData);
                if (!body.isJsonArray()) {
                    callback.error(new IOException("Not a JSON array: " + responseData));
                    return;
                }
                JsonArray array = body.getAsJsonArray();

                for (JsonElement element : array) {
                    results.add(gson.fromJson(element, clazz));
                }

                callback.success(results);
            }

            @Override
            public void onFailure(Call call, IOException e) {

                callback.error(e);
            }
        });
    }

    /**
     * Splits on &, keeps each key=value pair, and encodes both sides as UTF-8 form data. For
     * example, a=1&b=x y&bad gives a=1&b=x+y, and an input with no valid pairs gives an empty
     * string.
     */
    public String normalizeQueryString(String queryString)
            throws UnsupportedEncodingException {

        String[] query = queryString.split("&");

        String params = "";
        for (int i = 0 ; i < query.length; i++){
            String pair = query[i];

            String[] items = pair.split("=");

            // Pairs without exactly one = are dropped. split removes trailing empty strings, so k=
            // yields one item and is dropped, and k=v=w yields three and is dropped too.
            if (items.length != 2) continue;

            if (!params.isEmpty()) {
                params += "&";
            }

            params += String.format("%s=%s",
                    URLEncoder.encode(items[0], "UTF-8"),
                    URLEncoder.encode(items[1], "UTF-8"));
        }

        return params;
    }
}
