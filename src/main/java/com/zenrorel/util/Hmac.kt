/*
 * Produces a salted HMAC-SHA256 tag: a fresh 16-byte random salt is fed into the MAC ahead of the
 * message. The salt is then prepended to the 32-byte result, so a verifier can recompute the tag.
 */
package com.zenrorel.util

import android.util.Base64

import java.security.SecureRandom

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * HMAC-SHA256 签名。
 *
 * sign(key, message) → salt(16 bytes) || hmac(32 bytes)，Base64 编码后返回字符串。
 */
object Hmac {

    private const val ALGO = "HmacSHA256"
    private const val SALT_BYTES = 16

    /** 返回 Base64 编码的 salt(16B)+hmac(32B) */
    fun sign(key: String, message: ByteArray): String {
        val mac = Mac.getInstance(ALGO)
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), ALGO))
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        mac.update(salt)
        mac.update(message)
        val hmac = mac.doFinal()
        val out = ByteArray(SALT_BYTES + hmac.size)
        System.arraycopy(salt, 0, out, 0, SALT_BYTES)
        System.arraycopy(hmac, 0, out, SALT_BYTES, hmac.size)
        // The 48 bytes encode to exactly 64 URL-safe characters, with no padding or line breaks.
        return Base64.encodeToString(out, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }
}
