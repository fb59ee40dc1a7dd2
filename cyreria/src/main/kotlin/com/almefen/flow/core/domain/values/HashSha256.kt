package com.almefen.flow.core.domain.values

import java.security.MessageDigest

/** SHA-256 digest of these bytes (32 bytes). */
fun ByteArray.hashSha256(): ByteArray = MessageDigest.getInstance("SHA-256").digest(this)
