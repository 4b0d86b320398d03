/*
 * Obtains a device's server certificate, stores it in app-private storage and builds TLS trust
 * from it. saveSSLKeyData fetches encrypted bytes through LandiskCgiRequest.key_cgi, decrypts them
 * using the uppercased access PIN as the AES key, and writes <PIN>.crt. getSSLSocketFactory trusts
 * only one PIN's file. getOreOreSSLSocketFactory uses getTrustManager, which merges the Android CA
 * store with every stored .crt file. getCerUri and getCertificateIntent copy a stored file into a
 * shareable subdirectory for the system certificate installer, and chkCertificateFile tests
 * whether a stored file is usable.
 */
package jp.wellavio.remotelinkfiles.utils.ssl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.common.io.Files;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.wellavio.remotelinkfiles.RLFApplication;
import jp.wellavio.remotelinkfiles.command.landiskcgi.request.LandiskCgiRequest;
import jp.wellavio.remotelinkfiles.utils.StateUtils;

import okhttp3.OkHttpClient;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class SslUtils {

    /**
     * Any app file whose name contains the PIN as a substring counts, not only <PIN>.crt, so PIN
     * AB also matches a file named XAB1.crt.
     */
    private static boolean isAlreadySavedSSLFile(String pin) {
        String[] fileNames = RLFApplication.getInstance().fileList();
        for (String fileName : fileNames) {
            if (fileName.contains(pin)) {
                return true;
            }
        }

        return false;
    }

    public static boolean saveSSLKeyData(String landiskMainAddress, String accessPin) {
        return saveSSLKeyData(landiskMainAddress, accessPin, false, 0);
    }

    /**
     * sslキー保存
     *
     * @param accessPin       アクセスPIN
     * @param timeoutSec      タイムアウト秒（0の場合は10秒）
     * @return 取得結果
     */
    public static boolean saveSSLKeyData(String landiskMainAddress, String accessPin, boolean isDeleteSslKey,
            int timeoutSec) {
        // Zero means a default of 10 seconds, which getOkHttp applies equally to the connect, read
        // and write timeouts.
        if (timeoutSec == 0) {
            timeoutSec = 10;
        }
        // The uppercased PIN is both the file name stem and the AES key, so later lookups by PIN
        // must use the same uppercase form.
        String API_PW = accessPin.toUpperCase();

        // When deletion is requested, the old file is removed and a fresh fetch always follows;
        // otherwise an existing file returns true at once, even when the address is null.
        if (isDeleteSslKey) {
            if (RLFApplication.getInstance().deleteFile(API_PW + ".crt")) {
                Timber.d("delete success");
            }
        } else {
            if (isAlreadySavedSSLFile(API_PW)) {
                return true;
            }
        }

        // This is reached after any deletion, so a null address with isDeleteSslKey set leaves no
        // certificate file and returns false.
        if (landiskMainAddress == null)
            return false;

        LandiskCgiRequest landiskCgiRequest = new LandiskCgiRequest(getOkHttp(timeoutSec), landiskMainAddress);

        try {
            InputStream is = new ByteArrayInputStream(landiskCgiRequest.key_cgi());
            byte[] reqByte = IOUtils.toByteArray(is);

            byte[] pass = API_PW.getBytes("UTF-8");
            // Empty data is rejected here because decAES reads the first decrypted byte and would
            // fail on an empty result.
            if ((reqByte == null) || (reqByte.length == 0) || (pass == null) || (pass.length == 0)) {
                return false;
            }
            // AES accepts only 16, 24 or 32 key bytes, so a PIN of any other byte length makes
            // decryption throw, and the catch below turns that into false.
            byte[] decrytKey = decAES(pass, reqByte);

            // The file is opened only after decryption has succeeded, and MODE_PRIVATE replaces
            // any earlier content rather than appending.
            try (FileOutputStream fos = RLFApplication.getInstance().openFileOutput(API_PW + ".crt", Context.MODE_PRIVATE)) {
                fos.write(decrytKey);
            }

            Timber.i("ssl key save complete");
            return true;
        } catch (Exception e) {
            Timber.w(e);
        }
        return false;
    }

    private static OkHttpClient getOkHttp(int timeoutSec) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(timeoutSec, TimeUnit.SECONDS);
        builder.connectTimeout(timeoutSec, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutSec, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * 自分だけのSSL関連クラス取得
     *
     * @return オレオレ証明書利用のSSLSocketFactory
     */
    public static SSLSocketFactory getOreOreSSLSocketFactory() {
        // デフォルトのCA証明書と保存したSSL証明書を信頼するTrustManager
        X509TrustManager trustManager = getTrustManager();
        // When no combined trust manager could be built, the null array makes SSLContext.init use
        // the platform's default trust managers.
        TrustManager[] trustManagers = (trustManager != null) ? new TrustManager[] { trustManager } : null;
        SSLSocketFactory factory = null;
        try {
            SSLContext context;

            // Install the trust manager built from the stored certificates
            context = SSLContext.getInstance("SSL");
            // NoSuchAlgorithmException or KeyManagementException leaves factory null, so callers
            // must handle a null result.
            context.init(null, trustManagers, new SecureRandom());
            factory = context.getSocketFactory();

        } catch (NoSuchAlgorithmException e) {
            Timber.w(e);
        } catch (KeyManagementException e) {
            Timber.w(e);
        }

        return factory;
    }

    /**
     * SSL関連クラス取得
     *
     * @param pin PIN コード
     * @return SSLSocketFactory SSL関連クラス
     */
    public static SSLSocketFactory getSSLSocketFactory(String pin) {
        // KeyStore を整理し、HostnameVerifier とTrustManager の設定を行う
        try {

            // The key store holds only this PIN's certificate, so the resulting factory trusts no
            // other CA; unlike saveSSLKeyData, the PIN is not uppercased here.
            KeyStore keyStore = KeyStoreUtil.getEmptyKeyStore();
            FileInputStream cert = openFileInput(pin + ".crt");
            KeyStoreUtil.loadX509Certificate(keyStore, cert);
            // This sets the process-wide default verifier for every later HttpsURLConnection, not
            // only for connections made with this factory.
            HttpsURLConnection.setDefaultHostnameVerifier(getHostnameVerifier());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            Timber.w(e);
        }
        return null;
    }

    /**
     * Copies every entry of AndroidCAStore into a fresh key store of the default type, then adds
     * each app file whose name contains .crt.
     */
    private static KeyStore getKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {

        Certificate[] certs;

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);

        KeyStore defaultCAStore = KeyStore.getInstance("AndroidCAStore");
        defaultCAStore.load(null);

        //デフォルトのCA証明書の設定
        for (Enumeration<String> e = defaultCAStore.aliases(); e.hasMoreElements(); ) {
            final String alias = e.nextElement();
            final Certificate cert = defaultCAStore.getCertificate(alias);
            keyStore.setCertificateEntry(alias, cert);
        }

        //保存したSSL証明書の設定
        String[] fileNames = RLFApplication.getInstance().fileList();
        certs = new Certificate[fileNames.length];

        for (int i = 0; i < fileNames.length; ++i) {
            if (fileNames[i].contains(".crt")) {
                Timber.d("certificate file :" + fileNames[i]);
                Certificate cert = null;
                try {
                    cert = getCertificate(fileNames[i]);
                } catch (CertificateException | IOException e) {
                    Timber.w(e);
                    // A file that fails to parse is deleted, so this build and every later one
                    // skip it.
                    RLFApplication.getInstance().deleteFile(fileNames[i]);
                }
                if (cert != null) {
                    // Aliases use the index into fileList, e.g. files [a.crt, x, b.crt] give RLF0
                    // and RLF2.
                    keyStore.setCertificateEntry("RLF" + i, cert);
                    certs[i] = cert;
                }
            }
        }

        return keyStore;
    }

    /**
     * Returns null instead of throwing when the file is absent, so each caller must check for
     * null.
     */
    private static FileInputStream openFileInput(String name) {
        FileInputStream ret = null;
        try {
            ret = RLFApplication.getInstance().openFileInput(name);
        } catch (FileNotFoundException e) {
            Timber.w(e);
        }
        return ret;
    }

    public static void deleteCertificateFile(String pin) {
        // Uppercasing matches the name saveSSLKeyData writes, so the PIN in any letter case
        // deletes the same file.
        String certFileName = pin.toUpperCase() + ".crt";
        Timber.d("certificate file delete :" + certFileName);

        if (RLFApplication.getInstance().deleteFile(certFileName)) {
            Timber.d("delete success");
        }
    }

    /**
     * 証明書取得
     *
     * @param filename 証明書の名前
     * @return 証明書
     * @throws CertificateException
     * @throws IOException
     */
    public static Certificate getCertificate(String filename) throws CertificateException, IOException {
        FileInputStream certInput = openFileInput(filename);

        if (certInput != null) {
            byte[] buf = new byte[certInput.available()];
            certInput.read(buf);
            certInput.close();

            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            // The buffer is parsed as one X.509 certificate; content that is not a certificate
            // throws CertificateException to the caller.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cert = cf.generateCertificate(bais);
            return cert;
        } else {
            return null;
        }

    }

    /**
     * 復号処理
     *
     * @param key は暗号化キー
     * @param val は暗号データ
     * @return 復号後データ
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    private static byte[] decAES(byte[] key, byte[] val)
            throws IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException {

        byte[] decrypted = val;
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        // ECB without padding needs the encrypted data to be a whole number of 16-byte blocks;
        // otherwise doFinal throws IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        decrypted = cipher.doFinal(val);

        // 先頭バイトの下位4ビットから前置データ長(1〜16)を求めて取り除く
        int cutLen = ((int) decrypted[0] - 1) & 0xf;
        // Example: a first byte of 0x03 gives (2 & 15) + 1 = 3 bytes dropped; 0x00 gives (-1 & 15)
        // + 1 = 16; signed 0x83 (-125) gives (-126 & 15) + 1 = 3.
        cutLen += 1;

        Log.d("!!!", "size:" + cutLen);

        if (decrypted.length >= cutLen)
            return Arrays.copyOfRange(decrypted, cutLen, decrypted.length);
        else
            return decrypted;
    }

    /**
     * @return 自分の証明書 TrustManager
     */
    public static X509TrustManager getTrustManager() {

        KeyStore keyStore = null;
        try {
            keyStore = getKeyStore();
            TrustManagerFactory tmf;
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            final TrustManager[] trustManagers = tmf.getTrustManagers();
            // Anything other than a single X509TrustManager throws IllegalStateException, which
            // the catch below does not handle, so it reaches the caller.
            if ((trustManagers.length == 1) && (trustManagers[0] instanceof X509TrustManager)) {
                return (X509TrustManager) trustManagers[0];
            } else {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException e) {
            Timber.w(e);
        }

        // Null is returned when the key store or factory could not be built, and
        // getOreOreSSLSocketFactory then falls back to the platform defaults.
        return null;

    }

    public static HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> {
            // Accepts a host only when the requested name equals, case-sensitively, the peer host
            // recorded in the SSL session.
            if (!hostname.equals(session.getPeerHost())) {
                Timber.e("host name error");
                return false;
            } else {
                return true;
            }
        };
    }

    /**
     * Shares the copy in the "certificate" subdirectory. An existing copy is refreshed from the
     * source file whenever the source file exists.
     */
    public static Uri getCerUri(String pin) {
        Context context = RLFApplication.getInstance().getApplicationContext();
        File certificate = new File(context.getFilesDir(), "certificate");
        File crt = new File(certificate, pin + ".crt");

        if (!certificate.exists()) {
            // ディレクトリ作成
            if (false == certificate.mkdirs()) {
                return null;
            }
        }
        File file = new File(context.getFilesDir(), pin + ".crt");
        // If the source file exists, the shared copy is refreshed from it; if only the copy
        // exists, it is shared as is; if neither exists, the result is null.
        if (file.exists() || !crt.exists()) {
            if (!file.exists()) {
                return null;
            }

            try {
                Files.copy(file, crt);
            } catch (IOException e) {
                Timber.w(e);
                return null;
            }
        }

        // getUriForFile throws IllegalArgumentException unless this authority and the certificate
        // directory are configured for the app's FileProvider.
        return FileProvider.getUriForFile(context, "jp.wellavio.remotelinkfiles", crt);
    }

    public static Intent getCertificateIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The current PIN is used as returned, so the file found is <pin>.crt in whatever letter
        // case StateUtils gives.
        Uri uri = getCerUri(StateUtils.getPincode());

        if (uri != null) {
            Context context = RLFApplication.getInstance().getApplicationContext();
            // Read and write access is granted directly to the system certificate installer
            // package rather than through flags on the intent.
            context.grantUriPermission("com.android.certinstaller", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(uri, "application/x-x509-ca-cert");
        } else {
            intent = null;
            Timber.d("uri is null");
        }

        return intent;
    }

    public static boolean chkCertificateFile(String pin) {
        boolean isAvailable = true;
        X509Certificate x509Cert = null;
        try {
            x509Cert = (X509Certificate) getCertificate(pin + ".crt");
            // getBasicConstraints returns Integer.MAX_VALUE for a CA certificate with no path
            // length limit; such a file is reported as unavailable, as is a missing one.
            if ((x509Cert == null) || (x509Cert.getBasicConstraints() == Integer.MAX_VALUE)) {
                isAvailable = false;
            } else {
                try {
                    // checkValidity tests against the current time, so an expired or not-yet-valid
                    // certificate also gives false.
                    x509Cert.checkValidity();
                } catch (CertificateNotYetValidException | CertificateExpiredException e) {
                    isAvailable = false;
                    Timber.d("check false");
                }
            }
        } catch (CertificateException | IOException e) {
            Timber.w(e);
            return false;
        }

        return isAvailable;
    }
}
