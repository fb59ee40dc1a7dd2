package com.almefen.flow.core.domain.values

/**
 * Gera um nonce: o valor bruto e o seu hash SHA-256 em hexadecimal.
 */
fun generateNonce(): Nonce {
    val rawNonce = generateUuid()
    val hashedNonce = rawNonce
        .encodeToByteArray()
        .hashSha256()
        .joinToString(separator = "") { byte ->
            (byte.toInt() and BYTE_MASK)
                .toString(HEX_RADIX)
                .padStart(HEX_PAD_LENGTH, HEX_PAD_CHAR)
        }

    return Nonce(raw = rawNonce, hashed = hashedNonce)
}

private const val BYTE_MASK: Int = 0xFF
private const val HEX_RADIX: Int = 16
private const val HEX_PAD_LENGTH: Int = 2
private const val HEX_PAD_CHAR: Char = '0'
