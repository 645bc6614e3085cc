// Stand-in for Android's AndroidKeyStore, which Robolectric doesn't have: a JCA provider under that
// name that generates AES keys from a KeyGenParameterSpec and keeps them under their alias, for as
// long as the run lasts. It enforces no user authentication. `installer()` puts a fresh one in
// place (each Robolectric sandbox has its own Android classes).
package hote

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class MagasinDeClesAndroid : Provider(NOM, "1.0", "Stand-in for AndroidKeyStore") {
    init {
        put("KeyStore.$NOM", Magasin::class.java.name)
        put("KeyGenerator.AES", Generateur::class.java.name)
    }

    companion object {
        const val NOM = "AndroidKeyStore"
        private val cles = ConcurrentHashMap<String, SecretKey>()

        fun installer() {
            Security.removeProvider(NOM)
            cles.clear()
            Security.addProvider(MagasinDeClesAndroid())
        }
    }

    /** The keys kept, by alias; only secret keys. */
    class Magasin : KeyStoreSpi() {
        override fun engineLoad(flux: InputStream?, motDePasse: CharArray?) {}
        override fun engineStore(flux: OutputStream?, motDePasse: CharArray?) = throw UnsupportedOperationException()
        override fun engineGetKey(alias: String, motDePasse: CharArray?): Key? = cles[alias]
        override fun engineGetEntry(alias: String, protection: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            cles[alias]?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineContainsAlias(alias: String): Boolean = cles.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { cles.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(cles.keys.toList())
        override fun engineSize(): Int = cles.size
        override fun engineIsKeyEntry(alias: String): Boolean = cles.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(certificat: Certificate): String? = null
        /**
         * Gives null, where AndroidKeyStore gives each entry's creation date.
         */
        override fun engineGetCreationDate(alias: String): Date? = null
        /**
         * Importing a key is refused here, while AndroidKeyStore accepts secret keys through
         * setEntry with a KeyProtection.
         */
        override fun engineSetKeyEntry(alias: String, cle: Key, motDePasse: CharArray?, chaine: Array<Certificate>?) =
            throw UnsupportedOperationException("keys are made by the KeyGenerator")
        override fun engineSetKeyEntry(alias: String, cle: ByteArray, chaine: Array<Certificate>?) =
            throw UnsupportedOperationException("keys are made by the KeyGenerator")
        override fun engineSetCertificateEntry(alias: String, certificat: Certificate) =
            throw UnsupportedOperationException()
    }

    /** Makes an AES key of the spec's size and keeps it under the spec's alias. */
    class Generateur : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var hasard = SecureRandom()

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")
            random?.let { hasard = it }
        }

        override fun engineInit(random: SecureRandom?) =
            throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")

        override fun engineInit(taille: Int, random: SecureRandom?) =
            throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")

        override fun engineGenerateKey(): SecretKey {
            val parametres = checkNotNull(spec) { "not initialised" }
            val octets = ByteArray(parametres.keySize / 8).also { hasard.nextBytes(it) }
            // The key is a plain SecretKeySpec whose raw bytes getEncoded hands back, usable with
            // any purpose, block mode or padding. AndroidKeyStore keys are not exportable and are
            // held to the spec's purposes, block modes and paddings.
            return SecretKeySpec(octets, "AES").also { cles[parametres.keystoreAlias] = it }
        }
    }
}
