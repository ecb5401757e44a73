// Stand-in for the ad server (and the mediation server, see MediationRoutes): a plain JDK HTTP server on
// 127.0.0.1 that answers ad requests from stubs/data/ads.json, records and prints every report,
// track and event request, and serves small apk-named files to download.
package standin;

import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    public static final String ADS_FILE = "stubs/data/ads.json";
    static final int RESULT_OK = 1;
    static final int RESULT_NO_AD = 40003;
    static final int FILE_SIZE = 64 * 1024;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/api/ad", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                record("POST /api/ad " + body);
                try {
                    reply(ex, 200, answerAdRequest(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    reply(ex, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        HttpHandler recorder = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                record(ex.getRequestMethod() + " " + ex.getRequestURI());
                reply(ex, 200, new byte[0]);
            }
        };
        http.createContext("/report", recorder);
        http.createContext("/track", recorder);
        http.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                byte[] data = new byte[FILE_SIZE];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) ((i * 31 + path.length()) % 251);
                }
                ex.getResponseHeaders().add("Content-Disposition",
                        "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
                reply(ex, 200, data);
            }
        });
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        MediationRoutes.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public HttpServer http() {
        return http;
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void record(String line) {
        received.add(line);
        System.out.println("[stand-in] " + line);
    }

    /**
     * {"result", "msg", "impAdInfo"} for the request's adScene: up to adNum ads of its posId, with
     * report urls for this ad and the data's relative urls made absolute.
     */
    JSONObject answerAdRequest(JSONObject request) throws IOException, JSONException {
        AdScene scene = new AdScene(0);
        scene.parseJson(request.optJSONObject("adScene"));
        JSONArray ads = new JSONObject(new String(Files.readAllBytes(Paths.get(ADS_FILE)), StandardCharsets.UTF_8))
                .optJSONArray(String.valueOf(scene.posId));
        List<AdTemplateSsp> templates = new ArrayList<>();
        for (int i = 0; ads != null && i < ads.length() && i < scene.adNum; i++) {
            AdTemplateSsp template = new AdTemplateSsp();
            template.type = ads.getJSONObject(i).optInt("type");
            template.posId = scene.posId;
            template.requestTime = System.currentTimeMillis();
            AdInfo info = new AdInfo();
            info.parseJson(ads.getJSONObject(i));
            String report = baseUrl() + "/report?pos=" + scene.posId + "&ad=" + i + "&action=";
            info.adBaseInfo.showUrl = report + 1;
            info.adBaseInfo.clickUrl = report + 2;
            info.adBaseInfo.convUrl = report + "__ACTION__";
            info.adConversionInfo.appDownloadUrl = absolute(info.adConversionInfo.appDownloadUrl);
            info.adConversionInfo.h5Url = absolute(info.adConversionInfo.h5Url);
            info.adBaseInfo.videoUrl = absolute(info.adBaseInfo.videoUrl);
            for (AdInfo.AdTrackInfo track : info.adTrackInfoList) {
                for (int u = 0; u < track.urls.size(); u++) {
                    track.urls.set(u, absolute(track.urls.get(u)));
                }
            }
            template.adInfoList.add(info);
            templates.add(template);
        }
        JSONObject answer = new JSONObject();
        answer.put("result", templates.isEmpty() ? RESULT_NO_AD : RESULT_OK);
        answer.put("msg", templates.isEmpty() ? "no ad for position " + scene.posId : "ok");
        JSONArray impAdInfo = new JSONArray();
        for (AdTemplateSsp template : templates) {
            impAdInfo.put(template.toJson());
        }
        answer.put("impAdInfo", impAdInfo);
        return answer;
    }

    private String absolute(String url) {
        return url != null && url.startsWith("/") ? baseUrl() + url : url;
    }

    static byte[] readAll(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        in.close();
        return data;
    }

    static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Serves on the port given, else on the one of the manifest's ad server setting. */
    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0 && !args[0].isEmpty()) {
            port = Integer.parseInt(args[0]);
        } else {
            String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("com\\.kwad\\.sdk\\.AD_SERVER\"\\s+android:value=\"[^\"]*:(\\d+)").matcher(manifest);
            if (!m.find()) {
                throw new IllegalStateException("no com.kwad.sdk.AD_SERVER setting in the manifest");
            }
            port = Integer.parseInt(m.group(1));
        }
        System.out.println("Stand-in server at " + start(port).baseUrl());
    }
}
