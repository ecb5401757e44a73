// Stand-in for the mediation server: serves the strategy of each placement from
// stubs/data/strategies.json (GET /strategy?placement_id=&format=, 404 for a placement of another
// format or none) and records and prints every event the SDK posts (POST /event).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationRoutes {
    public static final String STRATEGIES_FILE = "stubs/data/strategies.json";

    public static void register(final StandInServer server) {
        server.http().createContext("/strategy", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                server.record("GET " + ex.getRequestURI());
                Map<String, String> query = new HashMap<>();
                for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                JSONObject strategy;
                try {
                    strategy = new JSONObject(new String(Files.readAllBytes(Paths.get(STRATEGIES_FILE)),
                            StandardCharsets.UTF_8)).optJSONObject(query.get("placement_id"));
                } catch (JSONException e) {
                    throw new IOException(STRATEGIES_FILE + ": " + e);
                }
                if (strategy == null || !strategy.optString("format").equals(query.get("format"))) {
                    StandInServer.reply(ex, 404, new byte[0]);
                } else {
                    StandInServer.reply(ex, 200, strategy.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.http().createContext("/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                server.record("POST /event " + new String(StandInServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                StandInServer.reply(ex, 200, new byte[0]);
            }
        });
    }
}
