/*
 * Fixed-capacity byte array with one cursor, used to write and read bytes, shorts, ints, longs,
 * floats and doubles most significant byte first. Relative methods (no offset argument) work at
 * the cursor and advance it by the value's width. Absolute methods take an offset and leave the
 * cursor alone, so the two kinds can be mixed. Floats and doubles are stored as their raw bit
 * patterns through the Int and Long encoders. Access past capacity throws from the array instead
 * of growing it.
 */
package com.welvavex.kmp.util

class ByteBufferX(
    capacity: Int
) {

    /**
     * Allocated once at construction; its size is what capacity() returns and it never changes.
     */
    private val kBuffer: ByteArray = ByteArray(capacity)
    /**
     * Cursor shared by all relative reads and writes; it starts at 0 and only rewind() moves it
     * back.
     */
    private var index = 0

    fun put(value: Byte) {
        kBuffer[index] = value
        index += 1
    }

    /**
     * Inside the absolute put methods the parameter named index shadows the cursor field, so these
     * writes never move the cursor.
     */
    fun put(index: Int, value: Byte) {
        kBuffer[index] = value
    }

    fun get(offset: Int): Byte {
        return kBuffer[offset]
    }

    /**
     * Copies length bytes starting at the cursor into dest from dest's offset; the cursor is not
     * advanced.
     */
    fun get(dest: ByteArray, offset: Int, length: Int) {
        kBuffer.copyInto(dest, offset, index, index + length)
    }

    fun position(): Int {
        return index
    }

    fun rewind() {
        index = 0
    }

    fun put(bytes: ByteArray) {
        bytes.copyInto(kBuffer, index, 0, bytes.size)
        index += bytes.size
    }

    fun capacity():Int{
        return kBuffer.size
    }

    fun putLong(value: Long) {
        putLong(index, value)
        index += LONG_BYTES
    }

    /**
     * Most significant byte first: 0x0102030405060708 is stored as 01 02 03 04 05 06 07 08 at
     * index through index + 7.
     */
    fun putLong(index: Int, value: Long) {
        kBuffer[index + 0] = ((value shr 56) and 0xff).toByte()
        kBuffer[index + 1] = ((value shr 48) and 0xff).toByte()
        kBuffer[index + 2] = ((value shr 40) and 0xff).toByte()
        kBuffer[index + 3] = ((value shr 32) and 0xff).toByte()
        kBuffer[index + 4] = ((value shr 24) and 0xff).toByte()
        kBuffer[index + 5] = ((value shr 16) and 0xff).toByte()
        kBuffer[index + 6] = ((value shr 8) and 0xff).toByte()
        kBuffer[index + 7] = ((value) and 0xff).toByte()
    }

    fun getLong(): Long {
        val long = getLong(index)
        index += LONG_BYTES
        return long
    }

    fun setLong(value: Long) {
        putLong(value)
    }

    /**
     * Widens the byte to Long and masks it with 0xff to strip sign extension, so byte -1 becomes
     * 255L, not -1L, before shifting.
     */
    private infix fun Byte.and(other: Long): Long {
        return toLong().and(other)
    }

    fun getLong(offset: Int): Long {
        val b0 = (kBuffer[offset + 0] and 0xff) shl 56
        val b1 = (kBuffer[offset + 1] and 0xff) shl 48
        val b2 = (kBuffer[offset + 2] and 0xff) shl 40
        val b3 = (kBuffer[offset + 3] and 0xff) shl 32
        val b4 = (kBuffer[offset + 4] and 0xff) shl 24
        val b5 = (kBuffer[offset + 5] and 0xff) shl 16
        val b6 = (kBuffer[offset + 6] and 0xff) shl 8
        val b7 = (kBuffer[offset + 7] and 0xff) shl 0
        return (b0 or b1 or b2 or b3 or b4 or b5 or b6 or b7)
    }


    fun putInt(value: Int) {
        putInt(index, value)
        index += INT_BYTES
    }

    fun putInt(index: Int, value: Int) {
        var i = index
        kBuffer[i++] = (0xFF and (value shr 0x18)).toByte()
        kBuffer[i++] = ((value shr 0x10) and 0xFF).toByte()
        kBuffer[i++] = ((value shr 0x08) and 0xFF).toByte()
        kBuffer[i] = (0xFF and value).toByte()
    }

    fun getInt(): Int {
        val int = getInt(index)
        index += INT_BYTES
        return int
    }

    fun setInt(value: Int) {
        putInt(value)
    }

    /**
     * Assembles the value in Long from the masked bytes, then narrows it; bytes 80 00 00 01 give
     * 0x80000001L, which toInt turns into -2147483647.
     */
    fun getInt(offset: Int): Int {
        val b0 = (kBuffer[offset + 0] and 0xff) shl (3 * 8)
        val b1 = (kBuffer[offset + 1] and 0xff) shl (2 * 8)
        val b2 = (kBuffer[offset + 2] and 0xff) shl (1 * 8)
        val b3 = (kBuffer[offset + 3] and 0xff) shl (0 * 8)
        return (b0 or b1 or b2 or b3).toInt() // Combine the bytes
    }

    fun putShort(value: Short) {
        putShort(index, value)
        index += SHORT_BYTES
    }


    fun putShort(index: Int, value: Short) {
        var i = index
        kBuffer[i++] = ((value.toInt() shr 0x08) and 0xFF).toByte()
        kBuffer[i] = (0xFF and value.toInt()).toByte()
    }

    fun getShort(): Short {
        val short = getShort(index)
        index += SHORT_BYTES
        return short
    }

    fun setShort(value: Short) {
        putShort(value)
    }

    /**
     * Bytes FF FE give 0xFFFE, which toShort turns into -2.
     */
    fun getShort(offset: Int): Short {
        val b0 = (kBuffer[offset + 0] and 0xff) shl 8
        val b1 = (kBuffer[offset + 1] and 0xff) shl 0
        return (b0 or b1).toShort()
    }

    /**
     * Delegates to the relative putLong, so the cursor moves by 8, matching getDouble.
     */
    fun putDouble(value: Double) {
        putLong(value.toBits())
    }


    fun putDouble(index: Int, value: Double) {
        putLong(index, value.toBits())
    }

    fun getDouble(): Double {
        val double = getDouble(index)
        index += DOUBLE_BYTES
        return double
    }

    fun setDouble(value: Double) {
        putDouble(value)
    }

    fun getDouble(offset: Int): Double {
        return Double.fromBits(getLong(offset))
    }

    fun putFloat(value: Float) {
        putInt(value.toBits())
    }


    fun putFloat(index: Int, value: Float) {
        putInt(index, value.toBits())
    }

    fun getFloat(): Float {
        val float = getFloat(index)
        index += FLOAT_BYTES
        return float
    }

    fun setFloat(value: Float) {
        putFloat(value)
    }

    fun getFloat(offset: Int): Float {
        return Float.fromBits(getInt(offset))
    }


    companion object {
        const val BYTE_BYTES = Byte.SIZE_BYTES
        const val SHORT_BYTES = Short.SIZE_BYTES
        const val INT_BYTES = Int.SIZE_BYTES
        const val LONG_BYTES = Long.SIZE_BYTES
        /**
         * DOUBLE_BYTES and FLOAT_BYTES must equal LONG_BYTES and INT_BYTES, because doubles and
         * floats are encoded through those.
         */
        const val DOUBLE_BYTES = 8
        const val FLOAT_BYTES = 4
    }
}
