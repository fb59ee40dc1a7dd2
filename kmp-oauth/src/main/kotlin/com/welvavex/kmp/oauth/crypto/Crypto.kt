/*
 * Turns bytes into unpadded URL-safe Base64 text, as PKCE values need.
 */
package com.welvavex.kmp.oauth.crypto

import io.ktor.util.encodeBase64

fun ByteArray.encodeForPKCE(): String = this.encodeBase64().replace("=", "").replace("+", "-").replace("/", "_")
