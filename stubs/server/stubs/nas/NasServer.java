// Stands in for the NAS (a network disk with the RemoteLink3 tunnel) that the app reaches through
// its loopback relays: over HTTP and HTTPS on loopback it serves the file API (RapsApi: POST
// /raps/api.cgi and /raps/share/...) over a real folder whose top-level folders are the shares,
// and the device pages the tunnel and the login call: POST /rl3/pincode.cgi, GET
// /rl3/public/key.cgi (its HTTPS certificate, AES-encrypted with the PIN as SslUtils.decAES
// expects), GET /rl3/public/rl3devinfo.cgi and a plain /remoteui2 page. Settings (users, PIN,
// name) come from a properties file; see main().
package stubs.nas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class NasServer {

    /** What the broker stand-in's device table takes: the device reachable under pin at address. */
    public interface DeviceTable {
        void addDevice(String pin, String address, int httpPort, int httpsPort);
    }

    /**
     * BROKER HOOK: set this (e.g. {@code NasServer.brokerHook = broker::addDevice;}) before start().
     * It is called from enterInBroker() only: at start() and when regist_new changes the PIN.
     */
    public static volatile DeviceTable brokerHook;

    private static final String ADDRESS = "127.0.0.1";
    private static final char[] STORE_PASS = "nas-stub".toCharArray();

    private final Path root;
    private final String name;
    /** The PIN the device is registered under (after regist_new, if it starts unregistered). */
    private final String pin;
    /** The PIN it answers to now: the "initpin" setting until regist_new, then pin. */
    private volatile String currentPin;
    private final Path keystore;
    private final int wantedHttpPort;
    private final int wantedHttpsPort;
    private final RapsApi api;
    private X509Certificate certificate;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    /** Settings file as in main(); port 0 = any free port. */
    public NasServer(Path folder, Path settingsFile, int httpPort, int httpsPort) throws IOException {
        this(folder, load(settingsFile), httpPort, httpsPort);
    }

    public NasServer(Path folder, Properties settings, int httpPort, int httpsPort) {
        root = folder.toAbsolutePath().normalize();
        name = settings.getProperty("name", "NAS-STUB");
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        pin = settings.getProperty("pin", HexFormat.of().formatHex(seed)).toUpperCase();
        String initPin = settings.getProperty("initpin");
        currentPin = initPin == null ? pin : initPin.toUpperCase();
        if (!pin.matches("[0-9A-F]{32}") || !currentPin.matches("[0-9A-F]{32}")) {
            throw new IllegalArgumentException("pin and initpin must be 32 hex digits");
        }
        keystore = Paths.get(settings.getProperty("keystore",
                Paths.get(System.getProperty("java.io.tmpdir"), "nas-stub-" + pin + ".p12").toString()));
        Map<String, String> users = new HashMap<>();
        Set<String> readOnly = new HashSet<>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("user.")) {
                users.put(key.substring(5), settings.getProperty(key));
            }
        }
        for (String share : settings.getProperty("readonly", "").split(",")) {
            if (!share.isBlank()) {
                readOnly.add(share.trim());
            }
        }
        wantedHttpPort = httpPort;
        wantedHttpsPort = httpsPort;
        api = new RapsApi(this, root, users, readOnly);
    }

    private static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    public synchronized NasServer start() throws IOException {
        SSLContext ssl;
        try {
            KeyStore ks = keyStore();
            certificate = (X509Certificate) ks.getCertificate("nas");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, STORE_PASS);
            ssl = SSLContext.getInstance("TLS", "SunJSSE"); // the JDK's TLS, whatever provider the host put first
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        InetAddress lo = InetAddress.getByName(ADDRESS);
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(lo, wantedHttpPort), 50);
        https = HttpsServer.create(new InetSocketAddress(lo, wantedHttpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/raps/api.cgi", wrap(api::handleApi));
            s.createContext("/raps/share/", wrap(api::handleShare));
            s.createContext("/rl3/pincode.cgi", wrap(this::pincode));
            s.createContext("/rl3/public/key.cgi", wrap(ex -> RapsApi.send(ex, 200, "application/octet-stream", keyBlob(), false)));
            s.createContext("/rl3/public/rl3devinfo.cgi", wrap(ex -> RapsApi.send(ex, 200, "text/xml; charset=UTF-8",
                    ("<response device_count=\"1\" device1_name=\"" + RapsApi.esc(name) + "\"/>").getBytes(StandardCharsets.UTF_8), false)));
            s.createContext("/remoteui2", wrap(this::remoteUi));
            s.setExecutor(pool);
            s.start();
        }
        enterInBroker();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    /** The PIN the device answers to now. */
    public String getPin() {
        return currentPin;
    }

    /** The HTTPS server's certificate (the one key.cgi hands out encrypted). */
    public X509Certificate getCertificate() {
        return certificate;
    }

    /** The single call site of the broker hook. */
    private void enterInBroker() {
        DeviceTable table = brokerHook;
        if (table != null) {
            table.addDevice(currentPin, ADDRESS, getHttpPort(), getHttpsPort());
        }
    }

    // ---------------------------------------------------------------- device pages

    /** Form fields command (check_current | check_init | regist_new), pincode, getinfo. */
    private void pincode(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String given = form.getOrDefault("pincode", "");
        given = given.substring(given.indexOf('.') + 1).toUpperCase();
        String reply;
        synchronized (this) {
            boolean mine = given.equals(currentPin);
            boolean unregistered = !currentPin.equals(pin);
            switch (form.getOrDefault("command", "")) {
                case "check_current" -> reply = !mine ? "<response result=\"1\"/>"
                        : "<response result=\"0\" pchk=\"0\" model=\"" + RapsApi.esc(name) + "\" port_http=\""
                        + getHttpPort() + "\" port_https=\"" + getHttpsPort() + "\" macaddress=\""
                        + currentPin.substring(20) + "\" logoffurl=\"/logoff\"/>";
                // 0 = this is a factory PIN that still has to be registered
                case "check_init" -> reply = "<response result=\"" + (mine && unregistered ? 0 : 1) + "\"/>";
                case "regist_new" -> {
                    if (mine && unregistered) {
                        currentPin = pin;
                        enterInBroker();
                        reply = "<response result=\"0\" pincode=\"" + pin + "\"/>";
                    } else {
                        reply = "<response result=\"1\"/>";
                    }
                }
                default -> reply = "<response result=\"1\"/>";
            }
        }
        RapsApi.send(ex, 200, "text/xml; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * key.cgi: AES/ECB/NoPadding, key = the upper-case PIN's 32 ASCII bytes, of [n prefix bytes] +
     * DER certificate, where the low 4 bits of (first byte - 1) give n - 1. n is chosen so the whole
     * fills full blocks, so nothing trails the certificate after decryption.
     */
    private byte[] keyBlob() throws IOException {
        try {
            byte[] der = certificate.getEncoded();
            int n = 16 - der.length % 16;
            byte[] plain = new byte[n + der.length];
            SecureRandom random = new SecureRandom();
            random.nextBytes(plain);
            plain[0] = (byte) (n + 16 * random.nextInt(16));
            System.arraycopy(der, 0, plain, n, der.length);
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(currentPin.getBytes(StandardCharsets.US_ASCII), "AES"));
            return aes.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The remote UI: a page naming the device with the PIN where RemoteUiActivity looks for it. */
    private void remoteUi(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String page = "<html><head><title>" + RapsApi.esc(name) + "</title></head><body><h1>" + RapsApi.esc(name)
                + "</h1><p>PIN: <span id=\"rl3_pincode\">" + currentPin + "</span></p></body></html>";
        RapsApi.send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8), false);
    }

    // ---------------------------------------------------------------- plumbing

    private static HttpHandler wrap(HttpHandler h) {
        return ex -> {
            try {
                h.handle(ex);
            } catch (IOException | RuntimeException e) {
                System.err.println("NAS stub: " + ex.getRequestURI() + ": " + e);
            } finally {
                ex.close();
            }
        };
    }

    /** The HTTPS key and self-signed certificate, made once with the JDK's keytool and kept. */
    private KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (!Files.exists(keystore)) {
            Path dir = keystore.toAbsolutePath().getParent();
            Files.createDirectories(dir);
            Path tmp = dir.resolve(keystore.getFileName() + "." + ProcessHandle.current().pid() + ".tmp");
            Files.deleteIfExists(tmp);
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "nas", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + name.replaceAll("[^A-Za-z0-9 _.-]", "-"),
                    "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", tmp.toString(),
                    "-storepass", new String(STORE_PASS), "-keypass", new String(STORE_PASS))
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            try {
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed: " + out);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            try {
                Files.move(tmp, keystore, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                Files.deleteIfExists(tmp);   // another instance made it first: use that one
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, STORE_PASS);
        }
        return ks;
    }

    /**
     * java stubs.nas.NasServer FOLDER SETTINGS [HTTP_PORT [HTTPS_PORT]]  (ports default to 0 = any)
     * SETTINGS is a properties file (UTF-8):
     *   name=MY-NAS                                   device name
     *   pin=0123456789ABCDEF0123456789ABCDEF         the PIN (32 hex; the last 12 are the MAC)
     *   initpin=...                                   optional: answer first to this factory PIN
     *                                                 until the app registers (regist_new -> pin)
     *   user.admin=secret                             one line per user: user.NAME=PASSWORD
     *   readonly=music,backup                         optional: read-only shares
     *   keystore=/path/nas.p12                        optional: where the HTTPS key is kept
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: NasServer FOLDER SETTINGS [HTTP_PORT [HTTPS_PORT]]");
            System.exit(2);
        }
        NasServer nas = new NasServer(Paths.get(args[0]), Paths.get(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 0, args.length > 3 ? Integer.parseInt(args[3]) : 0).start();
        Runtime.getRuntime().addShutdownHook(new Thread(nas::stop));
        System.out.println("NAS stub http=" + nas.getHttpPort() + " https=" + nas.getHttpsPort() + " pin=" + nas.getPin());
    }
}
