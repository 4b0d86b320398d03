/*
 * Stores, loads and checks X.509 certificate files kept in the app's private files directory,
 * named by an uppercased pincode plus ".crt". saveSSLKeyData decrypts the received bytes with
 * decAES and writes them there. getSSLSocketFactory and getTrustManager then build TLS trust from
 * those files. getCertificateIntent copies a file into a "certificate" subdirectory and exposes it
 * through FileProvider for the system certificate installer. The save and read paths must use the
 * same uppercasing so they name the same file.
 */
package jp.wellavio.remotelink3.utils.ssl

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.core.content.FileProvider

import com.google.common.io.Files

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateFactory
import java.security.cert.CertificateNotYetValidException
import java.security.cert.X509Certificate
import java.util.Arrays
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import timber.log.Timber
import kotlin.experimental.and

object SslUtils {

    /**
     * Accepts a connection only when the requested hostname equals the peer host recorded in the
     * SSL session.
     */
    val hostnameVerifier = HostnameVerifier { hostname, session ->
        //SSL通信時ホスト名のチェック
        hostname == session.peerHost
    }

    /**
     * Substring test, case-sensitive, over every name in the private files directory, so any file
     * containing the pincode counts, not only ".crt" files.
     */
    fun isAlreadySavedSSLFile(context: Context, pincode: String): Boolean {
        val files = context.fileList()
        for (filename in files) {
            if (filename.contains(pincode)) {
                return true
            }
        }
        return false
    }

    fun saveSSLKeyData(context: Context, pincode: String, data: ByteArray): Boolean {
        // The uppercased pincode is both the file name prefix and the AES key bytes, so AES needs
        // it to be 16, 24 or 32 bytes long, or decryption throws.
        val fileNamePrefix = pincode.uppercase(Locale.getDefault())
        //既存ファイルの削除
        context.deleteFile("$fileNamePrefix.crt")
        //デコードしてファイル保存
        //証明書保存処理
        val encKey = fileNamePrefix.toByteArray()
        // Decryption runs before the file is opened, so a decryption failure leaves no new file;
        // the old one is already deleted by then.
        val decSslDat = decAES(encKey, data)
        val outputStream: FileOutputStream = context.openFileOutput("$fileNamePrefix.crt", Context.MODE_PRIVATE)
        outputStream.write(decSslDat)
        outputStream.close()
        Timber.i("ssl key save complete")

        return true
    }

    /**
     * ssl通信用
     */
    fun getSSLSocketFactory(context: Context, pincode: String): SSLSocketFactory? {
        try {
            // Any exception in this block, including a missing certificate file, makes the method
            // return null instead of throwing.
            val keyStore = KeyStoreUtil.getEmptyKeyStore()
            val internal = openFileInput(context, pincode.uppercase(Locale.getDefault()) + ".crt")
            KeyStoreUtil.loadX509Certificate(keyStore, internal)

            // Create a TrustManager that trusts the CAs in our KeyStore
            //Hostnameverifierの設定を行う
            HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier)
            val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
            val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
            tmf.init(keyStore)

            // Create an SSLContext that uses our TrustManager
            val context = SSLContext.getInstance("TLS")
            // No key managers are passed, so this context sends no client certificate and only
            // checks the server against the pincode's certificate.
            context.init(null, tmf.trustManagers, SecureRandom())
            return context.socketFactory
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * システムから証明書取得
     */
    @Throws(NoSuchAlgorithmException::class, KeyStoreException::class, CertificateException::class, IOException::class)
    private fun getKeyStore(context: Context): KeyStore {
        // The store starts empty, then gets every system CA entry and every readable ".crt" file
        // from app storage.
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        //システムからのCacertsfileの取得
        val androidCAStore = KeyStore.getInstance("AndroidCAStore")
        androidCAStore.load(null)

        val aliases = androidCAStore.aliases()
        while (aliases.hasMoreElements()) {
            val alias = aliases.nextElement()
            keyStore.setCertificateEntry(alias, androidCAStore.getCertificate(alias))
        }

        //アプリ内ディレクトリ配下を探索
        var i = 0
        val currentFiles = context.fileList()
        for (file in currentFiles) {
            // The alias number is the file's position in the whole file list, not a count of
            // certificate files. With files [a.txt, X.crt], X.crt gets "RLF1".
            val key = "RLF$i"
            if (file.contains(".crt")) {
                var certificate: Certificate? = null
                try {
                    // Here i always equals the index of file, so currentFiles[i] is the same name.
                    certificate = getCertificate(context, currentFiles[i])
                } catch (e: CertificateException) {
                    // A file that fails to parse or read is deleted, so later calls skip it.
                    context.deleteFile(currentFiles[i])
                } catch (e: IOException) {
                    context.deleteFile(currentFiles[i])
                }
                if (certificate != null) {
                    keyStore.setCertificateEntry(key, certificate)
                }
            }
            i++
        }
        return keyStore
    }

    /**
     * 内部ストレージから証明書を取得
     */
    private fun openFileInput(context: Context, fileName: String): FileInputStream? {
        // A missing file gives null rather than an exception, and callers check for that.
        return try {
            context.openFileInput(fileName)
        } catch (e: FileNotFoundException) {
            null
        }
    }

    /**
     * 証明書ファイルの削除
     */
    fun deleteCertificateFile(context: Context, pincode: String) {
        val fileNamePrefix = pincode.uppercase(Locale.getDefault())
        val fileName = "$fileNamePrefix.crt"
        Timber.d("certificate file delete :$fileName")
        // deleteFile returns false when no file of that name exists; that case is not logged.
        if (context.deleteFile(fileName)) {
            Timber.d("delete success")
        }
    }

    /**
     * 証明書データの取得
     */
    @Throws(IOException::class, CertificateException::class)
    fun getCertificate(context: Context, fileName: String): Certificate? {
        val inputStream = openFileInput(context, fileName)
        if (inputStream != null) {
            // The buffer is sized from available() and filled by a single read call.
            val certificateBytes = ByteArray(inputStream.available())
            inputStream.read(certificateBytes)
            inputStream.close()

            val certificate = ByteArrayInputStream(certificateBytes).use { inputStream ->
                CertificateFactory.getInstance("X.509").generateCertificate(inputStream)
            }
            return certificate
        }
        // Null means the file does not exist. A file that exists but cannot be parsed throws
        // CertificateException instead.
        return null
    }

    /**
     * TrustManager取得
     */

    fun getTrustManager(context: Context): X509TrustManager? {
        try {
            val certFactoryAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
            val certFactory = TrustManagerFactory.getInstance(certFactoryAlgorithm)
            certFactory.init(getKeyStore(context))

            val trustManagers = certFactory.trustManagers
            // Trust setup fails unless the factory yields exactly one X509TrustManager. This
            // IllegalStateException is not among the caught types, so it reaches the caller.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw IllegalStateException("Unexpected default trust managers:" + trustManagers.contentToString())
            }

            return trustManagers[0] as X509TrustManager
        } catch (e: NoSuchAlgorithmException) {
            return null
        } catch (e: KeyStoreException) {
            return null
        } catch (e: CertificateException) {
            return null
        } catch (e: IOException) {
            return null
        }

    }

    /**
     * 証明書保存用のURI取得
     */
    private fun getCerUri(context: Context, fileName: String): Uri? {
        var outputDirectory: File
        val context1 = context.applicationContext
        val internalFileDir = context1.filesDir
        // The certificate subdirectory holds copies that FileProvider can expose; the source files
        // stay directly under filesDir.
        outputDirectory = File(internalFileDir, "certificate")
        val file = File(outputDirectory, fileName + ".crt")
        if (!outputDirectory.exists()) {
            if (!outputDirectory.mkdirs()) {
                return null
            }
        }
        // An existing copy is reused as is, so a later save to filesDir does not refresh it.
        if (!file.exists()) {
            val infile = File(context1.filesDir, fileName + ".crt")
            if (!infile.exists()) {
                return null
            }
            try {
                Files.copy(infile, file)
            } catch (e: IOException) {
                return null
            }

        }
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context1, "jp.wellavio.remotelinkfiles", file)
    }

    /**
     * 証明書保存用のIntend作成
     */
    fun getCertificateIntent(context: Context, fileName: String): Intent? {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = getCerUri(context, fileName)
        if (uri != null) {
            // Access is granted to the certificate installer package before the intent is
            // returned, so it can read the content URI.
            context.grantUriPermission(
                "com.android.certinstaller",
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        } else {
            return null
        }
        // The CA certificate MIME type lets the system route this ACTION_VIEW intent to the
        // certificate installer.
        intent.setDataAndType(uri, "application/x-x509-ca-cert")
        return intent
    }

    /**
     * 証明書の有無, 有効期限,CA設定の有無チェック
     */
    fun chkCertificateFile(context: Context, fileName: String): Boolean {
        try {
            val cerData = getCertificate(context, "$fileName.crt") as X509Certificate?

            if (cerData != null) {
                //CA証明証でない場合は、basicConstraints=-1なので、その場合は証明書有効
                if (cerData.basicConstraints < 0) {
                    return try {
                        cerData.checkValidity()
                        true
                    } catch (e: CertificateNotYetValidException) {
                        false
                    } catch (e: CertificateExpiredException) {
                        false
                    }

                }
            } else {
                return false
            }

        } catch (e: CertificateException) {
            return false
        } catch (e: IOException) {
            return false
        }

        return false
    }

    /**
     * 暗号化されたデータの復号化
     */
    private fun decAES(encKey: ByteArray, encData: ByteArray): ByteArray {

        val secretKeySpec = SecretKeySpec(encKey, "AES")
        // ECB with NoPadding needs encData to be a multiple of 16 bytes in length, or doFinal
        // throws.
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
        var decByte = cipher.doFinal(encData)
        val cdbyte = 0xf
        // The first decrypted byte gives a prefix length from 1 to 16: ((b - 1) & 0x0F) + 1. For b
        // = 0x05 this is (4 & 15) + 1 = 5; for b = 0x00, -1 masks to 15, giving 16.
        val cpbyte = (decByte[0] - 1).toByte().and(cdbyte.toByte()).toInt() + 1
        Log.d("!!!", "size:$cpbyte")
        if (decByte.size >= cpbyte)
            // Drops that many leading bytes, prefix byte included; if the array is shorter than
            // the prefix, it is returned whole.
            decByte = Arrays.copyOfRange(decByte, cpbyte, decByte.size)
        return decByte
    }
}
