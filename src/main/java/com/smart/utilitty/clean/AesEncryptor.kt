/*
 * Each call reads and decodes the key from resources again, so nothing cached outlives a change of
 * that string. Any failure becomes a null result instead of an exception, for example a decoded
 * key whose length AES rejects.
 */
package com.smart.utilitty.clean

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding under the Base64 key of R.string.aes_key. Each message gets a fresh random
 * IV, sent in front of the cipher text; the whole is Base64 text.
 */
class AesEncryptor(private val context: Context) {

    /**
     * Null when the key or the cipher cannot be had.
     */
    fun encrypt(text: String): String? {
        return try {
            val key = Base64.decode(context.getString(R.string.aes_key), Base64.DEFAULT)
            // 16 bytes is the AES block size, which is the IV length CBC requires.
            val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            // A 10-byte text pads to 16 bytes. With the 16-byte IV in front that makes 32 bytes,
            // which is 44 Base64 characters; NO_WRAP keeps them on one line.
            Base64.encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            // Catches every exception, so a caller must treat null as the only sign of failure.
            null
        }
    }

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val IV_SIZE = 16
    }
}
