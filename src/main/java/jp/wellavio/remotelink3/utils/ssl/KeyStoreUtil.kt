package jp.wellavio.remotelink3.utils.ssl

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * KeyStore helpers for the device certificate.
 */
object KeyStoreUtil {

    fun getEmptyKeyStore(): KeyStore {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        return keyStore
    }

    /**
     * Adds the X.509 certificate read from the stream as a trusted entry.
     */
    fun loadX509Certificate(keyStore: KeyStore, input: InputStream?) {
        input.use {
            val cert = CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
            keyStore.setCertificateEntry(cert.subjectX500Principal.name, cert)
        }
    }
}
