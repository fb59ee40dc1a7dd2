/*
 * Converts bytes to padded Base64 text in the standard or URL-safe alphabet, and back. Decoding
 * packs each character's 6-bit value into an Int and emits three bytes per four characters. It
 * skips whitespace, drops trailing '=' and returns null on any other character or on a lone
 * leftover character.
 */
package com.welvavex.kmp.util

/**
 * Base64 encoding/decoding in pure Kotlin.
 */
object Base64 {
    private val MAP =
        ('A'..'Z')
            .asSequence()
            .plus('a'..'z')
            .plus('0'..'9')
            .plus('+')
            .plus('/')
            .map { it.code.toByte() }
            .toList()
            .toByteArray()

    private val URL_MAP =
        ('A'..'Z')
            .asSequence()
            .plus('a'..'z')
            .plus('0'..'9')
            .plus('-')
            .plus('_')
            .map { it.code.toByte() }
            .toList()
            .toByteArray()

    /**
     * Both alphabets decode alike, so '+' and '-' both give 62 and may even be mixed within one
     * string.
     */
    fun decode(input: String): ByteArray? {
        // Remove trailing whitespace and padding
        val cleanedInput = input.trimEnd('=', '\n', '\r', ' ', '\t')
        // Upper bound on the byte count: four characters give 24 / 8 = 3 bytes and two give 12 / 8
        // = 1, but inner whitespace also counts toward the length.
        val outputLength = (cleanedInput.length * 6L / 8L).toInt()
        val output = ByteArray(outputLength)

        // Buffer holding the decoded sextets of the current 4-character group
        var bits = 0

        // Number of Base64 characters decoded so far
        var bufferCount = 0

        // Number of bytes written to the output
        var bytesWritten = 0

        cleanedInput.forEach {
            val decodedBits: Int =
                when (it) {
                    in 'A'..'Z' -> it.code - 'A'.code
                    in 'a'..'z' -> it.code - 'a'.code + 26
                    in '0'..'9' -> it.code - '0'.code + 52
                    '+', '-' -> 62
                    '/', '_' -> 63
                    '\t', '\n', '\r', ' ' -> return@forEach
                    else -> return null
                }

            // Shift the buffer by 6 bits and append the decoded sextet.
            bits = (bits shl 6) or decodedBits.toByte().toInt()
            bufferCount += 1

            // Every 4 characters yield 3 output bytes.
            if (bufferCount % 4 == 0) {
                // bits keeps growing past one group, but shr followed by toByte reads only the low
                // 24 bits; for "TWFu" the values 19, 22, 5 and 46 give 0x4D616E, written as 0x4D,
                // 0x61, 0x6E.
                output[bytesWritten++] = (bits shr 16).toByte()
                output[bytesWritten++] = (bits shr 8).toByte()
                output[bytesWritten++] = bits.toByte()
            }
        }

        // Handle a trailing incomplete group: a single leftover character is invalid,
        // two or three leftover characters yield one or two more bytes.
        when (bufferCount % 4) {
            1 -> return null
            // Two characters hold 12 bits, and moving them to the top of the 24-bit group lets shr
            // 16 read one byte, e.g. "TQ" gives 0x4D0, then 0x4D0000 and byte 0x4D.
            2 -> bits = bits shl 12
            3 -> bits = bits shl 6
        }

        // Checks for the contribution from last two data sextets
        if (bufferCount % 4 == 2) {
            output[bytesWritten++] = (bits shr 16).toByte()
        } else if (bufferCount % 4 == 3) {
            output[bytesWritten++] = (bits shr 16).toByte()
            output[bytesWritten++] = (bits shr 8).toByte()
        }

        return if (bytesWritten == output.size) {
            output
        } else {
            // Reached only when inner whitespace made the estimate too large.
            output.copyOf(bytesWritten)
        }
    }

    fun encode(inputArray: ByteArray): String = encode(inputArray, MAP)

    fun encodeUrl(inputArray: ByteArray): String = encode(inputArray, URL_MAP)

    private fun encode(
        inputArray: ByteArray,
        map: ByteArray,
    ): String {
        // Four characters per started 3-byte group, e.g. 5 bytes give (7 / 3) * 4 = 8.
        val output = ByteArray((inputArray.size + 2) / 3 * 4)
        var index = 0
        // For 5 bytes end is 3; the loop covers whole groups and the two leftover bytes are
        // handled after it.
        val end = inputArray.size - inputArray.size % 3

        for (i in 0..<end step 3) {
            // Masking with 0xff undoes sign extension, so bytes 128 to 255 still index 0 to 63.
            output[index++] = map[(inputArray[i].toInt() and 0xff) shr 2]
            output[index++] = map[(inputArray[i].toInt() and 0x03) shl 4 or ((inputArray[i + 1].toInt() and 0xff) shr 4)]
            output[index++] = map[(inputArray[i + 1].toInt() and 0x0f) shl 2 or ((inputArray[i + 2].toInt() and 0xff) shr 6)]
            output[index++] = map[inputArray[i + 2].toInt() and 0x3f]
        }

        when (inputArray.size % 3) {
            // One leftover byte yields two characters and '==', e.g. 0x4D becomes "TQ==".
            1 -> {
                output[index++] = map[(inputArray[end].toInt() and 0xff) shr 2]
                output[index++] = map[(inputArray[end].toInt() and 0x03) shl 4]
                output[index++] = '='.code.toByte()
                output[index] = '='.code.toByte()
            }
            // Two leftover bytes fill three characters, followed by one '='.
            2 -> {
                output[index++] = map[(inputArray[end].toInt() and 0xff) shr 2]
                output[index++] = map[(inputArray[end].toInt() and 0x03) shl 4 or ((inputArray[end + 1].toInt() and 0xff) shr 4)]
                output[index++] = map[(inputArray[end + 1].toInt() and 0x0f) shl 2]
                output[index] = '='.code.toByte()
            }
        }

        // The output holds only ASCII bytes, and any exception here is rethrown as an
        // AssertionError.
        return try {
            output.decodeToString()
        } catch (e: Exception) {
            throw AssertionError(e)
        }
    }
}
