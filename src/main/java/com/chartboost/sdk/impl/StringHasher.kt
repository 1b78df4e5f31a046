package com.chartboost.sdk.impl

import java.security.MessageDigest

/**
 * Each call gets its own MessageDigest, so concurrent calls share no digest state.
 */
internal object StringHasher {
    /**
     * The SHA-256 digest of the text's UTF-8 bytes, as lower-case hex.
     */
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
