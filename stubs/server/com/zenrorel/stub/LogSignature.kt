// Part of the server stand-in (stubs/server, see README): checks the X-Sig header of api/logs,
// base64url of a 16-byte salt followed by HMAC-SHA256 over salt and body, keyed with log_secret.
package com.zenrorel.stub

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object LogSignature {
    fun verify(secret: String, body: ByteArray, header: String?): Boolean {
        val raw = try {
            Base64.getUrlDecoder().decode(header ?: return false)
        } catch (e: IllegalArgumentException) {
            return false
        }
        if (raw.size != 48) return false
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        mac.update(raw, 0, 16)
        mac.update(body)
        return MessageDigest.isEqual(mac.doFinal(), raw.copyOfRange(16, 48))
    }
}
