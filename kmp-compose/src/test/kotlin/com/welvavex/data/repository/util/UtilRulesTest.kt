/*
 * Pure checks of the repository util functions that need no database. They cover URL parameter
 * encoding round trips, ISO 8601 parsing with and without an offset, the EXIF date chosen for a
 * photo, and ExifUtil adding an EXIF segment to a JPEG that had none.
 */
package com.welvavex.data.repository.util

import kotlinx.datetime.Instant
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class UtilRulesTest {
    @Test
    fun routeParametersSurviveEncodingAndDecoding() {
        // The sample holds every character of "/?&=# +", a percent sign and non-ASCII letters.
        val text = "Pipe 12/B? a&b=c #5 + 50% Ünïcode"
        val encoded = text.encodeURLParam()
        // None of the reserved characters may appear raw after encoding, and decoding must return
        // the exact original text.
        assertFalse(encoded.any { it in "/?&=# +" })
        assertEquals(text, decodeURLParam(encoded))
        // a value that was never encoded stays as it is
        assertEquals("100% + more", decodeURLParam("100% + more"))
    }

    @Test
    fun iso8601TimesAreReadWithOrWithoutAZone() {
        assertEquals(Instant.parse("2024-05-01T10:15:30Z"), parseIso8601("2024-05-01T12:15:30+02:00"))
        // A time without a zone is expected to be read as UTC, since it equals the same clock time
        // with Z. Likewise, the +02:00 time above is expected to equal 12:15:30 minus two hours.
        assertEquals(Instant.parse("2024-05-01T10:15:30Z"), parseIso8601("2024-05-01T10:15:30"))
        // A day/month/year string is not ISO 8601, so it yields null. The string conversion below
        // returns text it cannot parse unchanged.
        assertNull(parseIso8601("01/05/2024"))
        assertEquals("not a date", iso8601TimestampToLocalDateTimeString("not a date"))
    }

    @Test
    fun photoDateComesFromExifOriginalTime() {
        // DateTimeOriginal is preferred over DateTime when both are present.
        val fromExif = getDate(mapOf("DateTimeOriginal" to "2021:03:04 05:06:07", "DateTime" to "2022:01:01 00:00:00"))
        // The expectation is built with the JVM's default-locale MEDIUM date and SHORT time
        // format, so it matches whatever locale runs the test.
        val expected = java.time.LocalDateTime.of(2021, 3, 4, 5, 6, 7)
            .format(java.time.format.DateTimeFormatter.ofLocalizedDateTime(java.time.format.FormatStyle.MEDIUM, java.time.format.FormatStyle.SHORT))
        assertEquals(expected, fromExif)
    }

    @Test
    fun aReEncodedPhotoGetsItsCaptureDateBack() {
        val file = kotlin.io.path.createTempFile(suffix = ".jpg").toFile()
        try {
            // ImageIO writes a plain 8x8 RGB JPEG without an EXIF segment, so any segment found
            // later comes from setExifData.
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file)
            assertNull(ExifUtil.exifSegment(file.readBytes()))

            kotlin.test.assertTrue(ExifUtil.setExifData(file.path, mapOf("DateTimeOriginal" to "2021:03:04 05:06:07", "Model" to "X1")))

            val segment = kotlin.test.assertNotNull(ExifUtil.exifSegment(file.readBytes()))
            // The segment is decoded as US-ASCII because EXIF stores the date text as ASCII bytes.
            kotlin.test.assertTrue(String(segment, Charsets.US_ASCII).contains("2021:03:04 05:06:07"))
            // The file must still decode as an image after the segment is inserted.
            kotlin.test.assertNotNull(javax.imageio.ImageIO.read(file))
        } finally {
            // The temp file is deleted in finally so that a failed assertion does not leave it
            // behind.
            file.delete()
        }
    }
}
