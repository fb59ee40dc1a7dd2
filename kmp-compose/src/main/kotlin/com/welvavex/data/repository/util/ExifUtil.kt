package com.welvavex.data.repository.util

import com.welvavex.kmp.util.errorLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Keeps a photo's EXIF data when the photo is moved, copied or re-encoded: a JPEG that has no EXIF block
 * gets one, built from the EXIF block of the original file when it still has one, else from the text tags of
 * the captured EXIF data (date, camera, description).
 */
object ExifUtil {
    private val IFD0_TAGS = linkedMapOf(
        "ImageDescription" to 0x010E, "Make" to 0x010F, "Model" to 0x0110, "Software" to 0x0131,
        "DateTime" to 0x0132, "Artist" to 0x013B, "Copyright" to 0x8298,
    )
    private const val EXIF_IFD_POINTER = 0x8769
    private val EXIF_TAGS = linkedMapOf("DateTimeOriginal" to 0x9003, "DateTimeDigitized" to 0x9004)

    /** True when [path] is a JPEG that now carries EXIF data (it had some, or it was written). */
    fun setExifData(path: String, exifData: Map<String, String?>?, originalPath: String? = null): Boolean {
        val file = File(path)
        val jpeg = file.takeIf { it.isFile }?.readBytes() ?: return false
        if (!isJpeg(jpeg)) return false
        if (exifSegment(jpeg) != null) return true
        val segment = originalPath?.let { File(it) }?.takeIf { it.isFile && it.absolutePath != file.absolutePath }
            ?.readBytes()?.takeIf { isJpeg(it) }?.let { exifSegment(it) }
            ?: exifData?.let { buildExifSegment(it) }
            ?: return false
        return try {
            file.writeBytes(jpeg.copyOfRange(0, 2) + segment + jpeg.copyOfRange(2, jpeg.size))
            true
        } catch (e: Exception) {
            errorLog("Could not write EXIF data to $path: ${e.message}")
            false
        }
    }

    private fun isJpeg(bytes: ByteArray) = bytes.size > 4 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()

    /** The whole APP1 "Exif" segment (marker included) of a JPEG, or null. */
    internal fun exifSegment(jpeg: ByteArray): ByteArray? {
        var i = 2
        while (i + 4 <= jpeg.size && jpeg[i] == 0xFF.toByte()) {
            val marker = jpeg[i + 1].toInt() and 0xFF
            if (marker == 0xDA || marker == 0xD9) return null
            val length = ((jpeg[i + 2].toInt() and 0xFF) shl 8) or (jpeg[i + 3].toInt() and 0xFF)
            if (marker == 0xE1 && i + 10 <= jpeg.size && String(jpeg, i + 4, 4, Charsets.US_ASCII) == "Exif") {
                return jpeg.copyOfRange(i, minOf(jpeg.size, i + 2 + length))
            }
            i += 2 + length
        }
        return null
    }

    /** An APP1 segment with the text tags of [tags] that EXIF knows; null when there are none. */
    internal fun buildExifSegment(tags: Map<String, String?>): ByteArray? {
        val ifd0 = IFD0_TAGS.mapNotNull { (name, id) -> tags[name]?.let { id to it } }
        val exif = EXIF_TAGS.mapNotNull { (name, id) -> tags[name]?.let { id to it } }
        if (ifd0.isEmpty() && exif.isEmpty()) return null
        val tiff = ByteArrayOutputStream()
        fun ifdSize(count: Int) = 2 + count * 12 + 4
        val ifd0Count = ifd0.size + if (exif.isNotEmpty()) 1 else 0
        val ifd0Offset = 8
        val exifOffset = ifd0Offset + ifdSize(ifd0Count)
        var dataOffset = exifOffset + if (exif.isNotEmpty()) ifdSize(exif.size) else 0
        val data = ByteArrayOutputStream()
        fun entries(list: List<Pair<Int, String>>, extra: Pair<Int, Int>?): ByteArray {
            val count = list.size + if (extra != null) 1 else 0
            val buffer = ByteBuffer.allocate(ifdSize(count)).order(ByteOrder.BIG_ENDIAN)
            buffer.putShort(count.toShort())
            val rows = list.map { it.first to (it.second.toByteArray(Charsets.US_ASCII) + 0) }
            val ordered = (rows.map { Triple(it.first, 2, it.second) } + listOfNotNull(extra?.let { Triple(it.first, 4, null) }))
                .sortedBy { it.first }
            ordered.forEach { (tag, type, bytes) ->
                buffer.putShort(tag.toShort()).putShort(type.toShort())
                if (bytes == null) {
                    buffer.putInt(1).putInt(extra!!.second)
                } else {
                    buffer.putInt(bytes.size)
                    if (bytes.size <= 4) {
                        buffer.put(bytes.copyOf(4))
                    } else {
                        buffer.putInt(dataOffset)
                        data.write(bytes)
                        dataOffset += bytes.size
                        if (bytes.size % 2 == 1) { data.write(0); dataOffset++ }
                    }
                }
            }
            buffer.putInt(0)
            return buffer.array()
        }
        tiff.write(byteArrayOf(0x4D, 0x4D, 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08))
        tiff.write(entries(ifd0, if (exif.isNotEmpty()) EXIF_IFD_POINTER to exifOffset else null))
        if (exif.isNotEmpty()) tiff.write(entries(exif, null))
        tiff.write(data.toByteArray())
        val payload = "Exif".toByteArray(Charsets.US_ASCII) + byteArrayOf(0, 0) + tiff.toByteArray()
        val length = payload.size + 2
        return byteArrayOf(0xFF.toByte(), 0xE1.toByte(), (length shr 8).toByte(), length.toByte()) + payload
    }
}
