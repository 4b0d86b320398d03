/*
 * Stand-in for the web service behind the app-information library (jp.wellavio.appinformation):
 * - https://api.example/1/urls: the list that tells each app (by name) where its information JSON
 *   is, as [{"os":"Android","name":[APP],"url":"http://info.example/CommonLibrary/AppInformation/APP.json"}];
 * - http://info.example/CommonLibrary/AppInformation/APP.json: a flat object with KIND_id and KIND_url
 *   for each kind of page (information, terms, terms_optinout); a changed id is new information;
 * - the pages those URLs name (.../APP/KIND/ID.html) and the app's privacy policy page
 *   (http://updates.example/lib/app/APP/privacy.html).
 * It keeps its own table APP -> KIND -> id (all "1" at first; setId changes one, "0" is the
 * service's "error"). HTTP and HTTPS serve the same paths; the certificate is the broker stand-in's
 * key store (its names include api.example), which the client JVM trusts.
 */
package stubs.info;

import static stubs.broker.BrokerServer.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.broker.BrokerServer;

public class InfoServer {

    public static final String[] KINDS = {"information", "terms", "terms_optinout"};
    private static final String INFO_PATH = "/CommonLibrary/AppInformation/";
    private static final Pattern APP_JSON = Pattern.compile(Pattern.quote(INFO_PATH) + "([\\w.-]+)\\.json");
    private static final Pattern PAGE = Pattern.compile(Pattern.quote(INFO_PATH) + "([\\w.-]+)/(\\w+)/([\\w.-]+)\\.html");
    private static final Pattern PRIVACY = Pattern.compile("/lib/app/([\\w.-]+)/privacy\\.html");

    private final Map<String, Map<String, String>> apps = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;

    /**
     * E.g. new InfoServer(InetAddress.getByName("127.0.0.3"), 80, 443, Paths.get("target/stubs/broker.p12"),
     * "remotelinkfiles"): the apps it knows, each with id "1" for every kind. Serves after start().
     */
    public InfoServer(InetAddress address, int httpPort, int httpsPort, Path keyStore, String... appNames)
            throws Exception {
        for (String app : appNames) {
            Map<String, String> ids = new ConcurrentHashMap<>();
            for (String kind : KINDS) {
                ids.put(kind, "1");
            }
            apps.put(app, ids);
        }

        http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        http.createContext("/", this::handle);
        https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(BrokerServer.tls(keyStore)));
        https.createContext("/", this::handle);
    }

    /** Sets the id of one kind of page of an app: a new id is new information for the app. */
    public void setId(String app, String kind, String id) {
        Map<String, String> ids = apps.get(app);
        if (ids == null || !ids.containsKey(kind)) {
            throw new IllegalArgumentException("unknown app or kind: " + app + " " + kind);
        }
        ids.put(kind, id);
    }

    public String getId(String app, String kind) {
        return apps.get(app).get(kind);
    }

    public void start() {
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private String infoBase() {
        int port = http.getAddress().getPort();
        return "http://info.example" + (port == 80 ? "" : ":" + port) + INFO_PATH;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"GET".equals(ex.getRequestMethod())) {
            reply(ex, 405, "text/plain", "GET only");
            return;
        }
        Matcher m;
        if (path.equals("/1/urls")) {
            StringBuilder list = new StringBuilder("[");
            for (String app : apps.keySet()) {
                list.append(list.length() == 1 ? "" : ",")
                        .append("{\"os\":\"Android\",\"name\":[").append(quote(app)).append("],\"url\":")
                        .append(quote(infoBase() + app + ".json")).append('}');
            }
            reply(ex, 200, "application/json", list.append(']').toString());
        } else if ((m = APP_JSON.matcher(path)).matches() && apps.containsKey(m.group(1))) {
            String app = m.group(1);
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, String> e : apps.get(app).entrySet()) {
                json.append(json.length() == 1 ? "" : ",")
                        .append(quote(e.getKey() + "_id")).append(':').append(quote(e.getValue())).append(',')
                        .append(quote(e.getKey() + "_url")).append(':')
                        .append(quote(infoBase() + app + "/" + e.getKey() + "/" + e.getValue() + ".html"));
            }
            reply(ex, 200, "application/json", json.append('}').toString());
        } else if ((m = PAGE.matcher(path)).matches() && apps.containsKey(m.group(1))
                && apps.get(m.group(1)).containsKey(m.group(2))) {
            String title = m.group(2).equals("information") ? "Information" : "Terms of use";
            reply(ex, 200, "text/html", page(title + " (" + m.group(1) + ")",
                    "<p>" + title + " of " + m.group(1) + ", version " + m.group(3) + ".</p>"));
        } else if ((m = PRIVACY.matcher(path)).matches() && apps.containsKey(m.group(1))) {
            reply(ex, 200, "text/html", page("Privacy policy (" + m.group(1) + ")",
                    "<p>" + m.group(1) + " sends usage data only if you agree to it.</p>"));
        } else {
            reply(ex, 404, "text/plain", "not found: " + path);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2>" + body + "</body></html>";
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
