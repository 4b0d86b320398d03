/*
 * Stand-in for the tunnel broker (the "center" server, center.service.example:443) that the tunnel
 * library asks over HTTPS which route leads to a device PIN, and where it uploads its connect
 * logs; it also answers the library's global-IP check page (checkip.example). It keeps its own
 * table of devices: PIN -> address and ports (index 0 HTTP, 1 HTTPS, ...), and answers
 * POST /cs/GetDeviceInfo with the DIRECT route to them, or result_code 1 (not registered) for an
 * unknown PIN. The library checks the certificate and host name the JDK way: the certificate
 * names the broker's host names, and its key store doubles as the trust store that the client
 * JVM is given with -Djavax.net.ssl.trustStore=FILE -Djavax.net.ssl.trustStorePassword=changeit.
 * No Digest challenge is sent: the library sends Authorization only after a 401.
 */
package stubs.broker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class BrokerServer {

    public static final String STORE_PASSWORD = "changeit";
    private static final String NAMES = "dns:center.service.example,dns:center-server.example,"
            + "dns:center-server-test.example,dns:checkip.example,dns:api.example,dns:nas-notification-api.example,dns:localhost,ip:127.0.0.1";

    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    /**
     * E.g. new BrokerServer(new InetSocketAddress("127.0.0.1", 443), Paths.get("target/stubs/broker.p12")).
     * The key and certificate are kept in keyStore (PKCS12, password STORE_PASSWORD), made with the
     * JDK's keytool the first time; the client JVM takes the same file as its trust store. Serves
     * after start().
     */
    public BrokerServer(InetSocketAddress bind, Path keyStore) throws Exception {
        server = HttpsServer.create(bind, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore)));
        server.createContext("/cs/GetDeviceInfo", this::getDeviceInfo);
        server.createContext("/cs/NotesNotification", this::notesNotification);
        server.createContext("/cgi-bin/ddns/check_ip.cgi", ex -> reply(ex, 200, "text/html",
                "<html><body>Current IP Address:" + ex.getRemoteAddress().getAddress().getHostAddress()
                        + "</body></html>"));
    }

    /** Registers a device: its address and its ports, HTTP first, then HTTPS (and more if any). */
    public void addDevice(String pin, String address, int... ports) {
        StringBuilder portList = new StringBuilder();
        for (int port : ports) {
            portList.append(portList.length() == 0 ? "" : "+").append(port);
        }
        devices.put(pin.toUpperCase(Locale.ROOT), "<ipv4_local_address>" + address + "</ipv4_local_address>"
                + "<direct_port>" + portList + "</direct_port>");
    }

    public void removeDevice(String pin) {
        devices.remove(pin.toUpperCase(Locale.ROOT));
    }

    /** The log lines uploaded through /cs/NotesNotification, oldest first. */
    public List<String> logs() {
        return logs;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void getDeviceInfo(HttpExchange ex) throws IOException {
        String pin = requestText(ex, "pin_code");
        if (pin == null) {
            return;
        }
        String device = devices.get(pin.toUpperCase(Locale.ROOT));
        String body = device == null
                ? "<result_code>1</result_code>"
                : "<result_code>0</result_code><routing>DIRECT</routing>" + device;
        reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><results>" + body + "</results>");
    }

    private void notesNotification(HttpExchange ex) throws IOException {
        String log = requestText(ex, "log");
        if (log == null) {
            return;
        }
        logs.add(log);
        // enc_type first: the library reads values as Base64 until it sees enc_type
        reply(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<results><enc_type>0</enc_type><result_code>0</result_code></results>");
    }

    /** Text of the first element 'tag' of a POSTed XML body, or null after an error reply. */
    private static String requestText(HttpExchange ex, String tag) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            reply(ex, 405, "text/plain", "POST only");
            return null;
        }
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList nodes = f.newDocumentBuilder().parse(in).getElementsByTagName(tag);
            if (nodes.getLength() > 0) {
                return nodes.item(0).getTextContent().trim();
            }
            reply(ex, 400, "text/plain", "no " + tag);
        } catch (Exception e) {
            reply(ex, 400, "text/plain", "bad request: " + e);
        }
        return null;
    }

    /** The server side of TLS with the key in keyStore (made the first time), for each web stand-in. */
    public static SSLContext tls(Path keyStore) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(loadOrCreateKeyStore(keyStore), STORE_PASSWORD.toCharArray());
        // the JDK's own TLS, also where an Android host has put another provider first
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Answers with a text body in UTF-8. */
    public static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Also the key store of the information stand-in (stubs.info.InfoServer). */
    public static KeyStore loadOrCreateKeyStore(Path file) throws Exception {
        if (!Files.exists(file)) {
            if (file.toAbsolutePath().getParent() != null) {
                Files.createDirectories(file.toAbsolutePath().getParent());
            }
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "broker", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-validity", "3650", "-dname", "CN=center.service.example", "-ext", "SAN=" + NAMES,
                    "-storetype", "PKCS12", "-keystore", file.toString(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        return keys;
    }
}
