/*
 * Stand-in for the push-registration web service (https://nas-notification-api.example/, the app's
 * command/registernasid API): it keeps, per application name and token, the NAS MAC addresses
 * ("device IDs") the app registered for push.
 * - GET /nas-notification/get-macAddress?applicationName=A&applicationToken=T:
 *   {"message":"ok","code":0,"deviceIDs":[...]} (empty for an unknown token);
 * - POST /nas-notification/token-register with {"applicationToken","applicationType",
 *   "applicationName","deviceIDs"}: replaces that token's list; {"message":"ok","code":0}.
 * HTTPS with the broker stand-in's key store (its names include nas-notification-api.example).
 */
package stubs.push;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.broker.BrokerServer;

public class PushServer {

    private final Gson gson = new Gson();
    /** "applicationName token" -> registered MAC addresses. */
    public final Map<String, List<String>> registered = new ConcurrentHashMap<>();
    private final HttpsServer https;

    public PushServer(InetSocketAddress address, Path keyStore) throws Exception {
        https = HttpsServer.create(address, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(BrokerServer.tls(keyStore)));
        https.createContext("/nas-notification/", this::handle);
    }

    public void start() {
        https.start();
    }

    public void stop() {
        https.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject reply = new JsonObject();
        if (path.equals("/nas-notification/get-macAddress") && "GET".equals(ex.getRequestMethod())) {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            List<String> ids = registered.getOrDefault(q.get("applicationName") + " " + q.get("applicationToken"),
                    new ArrayList<>());
            reply.add("deviceIDs", gson.toJsonTree(ids));
        } else if (path.equals("/nas-notification/token-register") && "POST".equals(ex.getRequestMethod())) {
            JsonObject body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8),
                    JsonObject.class);
            if (body == null || !body.has("applicationToken") || !body.has("applicationName")) {
                BrokerServer.reply(ex, 400, "application/json", "{\"message\":\"applicationToken and applicationName required\",\"code\":1}");
                return;
            }
            List<String> ids = new ArrayList<>();
            if (body.has("deviceIDs") && body.get("deviceIDs").isJsonArray()) {
                body.getAsJsonArray("deviceIDs").forEach(e -> ids.add(e.getAsString()));
            }
            registered.put(body.get("applicationName").getAsString() + " "
                    + body.get("applicationToken").getAsString(), ids);
        } else {
            BrokerServer.reply(ex, 404, "application/json", "{\"message\":\"not found\",\"code\":404}");
            return;
        }
        reply.addProperty("message", "ok");
        reply.addProperty("code", 0);
        BrokerServer.reply(ex, 200, "application/json", reply.toString());
    }
}
