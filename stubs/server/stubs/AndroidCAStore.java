/*
 * Stands in for the Android platform's "AndroidCAStore" key store type (the device's system CA
 * certificates), which the app's SslUtils reads and which a desktop JVM lacks: a read-only
 * KeyStore over the JDK's own cacerts. Installed by StandIns.
 */
package stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public final class AndroidCAStore extends Provider {

    private AndroidCAStore() {
        super("AndroidCAStore", "1.0", "system CA certificates as the AndroidCAStore key store");
        putService(new Service(this, "KeyStore", "AndroidCAStore", Spi.class.getName(), null, null));
    }

    public static synchronized void install() {
        if (Security.getProvider("AndroidCAStore") == null) {
            Security.addProvider(new AndroidCAStore());
        }
    }

    public static final class Spi extends KeyStoreSpi {
        private KeyStore cacerts;

        @Override
        public void engineLoad(InputStream stream, char[] password) throws java.io.IOException {
            try {
                cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
                Path file = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
                try (InputStream in = Files.newInputStream(file)) {
                    cacerts.load(in, null);
                }
            } catch (java.security.GeneralSecurityException e) {
                throw new java.io.IOException(e);
            }
        }

        @Override public Enumeration<String> engineAliases() { return call(() -> cacerts.aliases()); }
        @Override public boolean engineContainsAlias(String alias) { return call(() -> cacerts.containsAlias(alias)); }
        @Override public int engineSize() { return call(() -> cacerts.size()); }
        @Override public Certificate engineGetCertificate(String alias) { return call(() -> cacerts.getCertificate(alias)); }
        @Override public String engineGetCertificateAlias(Certificate cert) { return call(() -> cacerts.getCertificateAlias(cert)); }
        @Override public boolean engineIsCertificateEntry(String alias) { return call(() -> cacerts.isCertificateEntry(alias)); }
        @Override public Date engineGetCreationDate(String alias) { return call(() -> cacerts.getCreationDate(alias)); }
        @Override public boolean engineIsKeyEntry(String alias) { return false; }
        @Override public Key engineGetKey(String alias, char[] password) { return null; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { throw readOnly(); }
        @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw readOnly(); }
        @Override public void engineSetCertificateEntry(String a, Certificate c) { throw readOnly(); }
        @Override public void engineDeleteEntry(String a) { throw readOnly(); }
        @Override public void engineStore(OutputStream out, char[] password) { throw readOnly(); }

        private static UnsupportedOperationException readOnly() {
            return new UnsupportedOperationException("the system CA store is read-only");
        }

        private interface Call<T> { T run() throws Exception; }

        private static <T> T call(Call<T> c) {
            try {
                return c.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
