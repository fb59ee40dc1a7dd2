package com.welvavex.kmp.oauth.crypto

import java.security.MessageDigest
import java.security.SecureRandom

private val secureRandom = SecureRandom()

/**
 * SHA-256 of the UTF-8 bytes, as the PKCE S256 method hashes the code verifier.
 */
fun String.s256(): ByteArray = MessageDigest.getInstance("SHA-256").digest(encodeToByteArray())

/**
 * 32 random bytes give a 43-character verifier once encoded for PKCE (RFC 7636 asks for 43 to 128).
 */
fun secureRandomBytes(size: Int = 32): ByteArray = ByteArray(size).also { secureRandom.nextBytes(it) }
