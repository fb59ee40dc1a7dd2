package com.welvavex.location.tmmv2

/** One position fix read from a receiver's NMEA sentences (GGA, completed by RMC when present). */
data class NmeaFix(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    /** Horizontal dilution of precision; times the receiver's base accuracy it gives the error radius. */
    val hdop: Double,
    val satellites: Int,
    val fixQuality: Int,
    val speedMetresPerSecond: Double? = null,
    val courseDegrees: Double? = null,
)

internal object Nmea {
    /** The sentence's fields when its checksum is right, else null. */
    fun fields(sentence: String): List<String>? {
        val line = sentence.trim()
        if (!line.startsWith("$")) return null
        val star = line.lastIndexOf('*')
        if (star < 0 || star + 3 > line.length) return null
        val body = line.substring(1, star)
        val expected = line.substring(star + 1, star + 3).toIntOrNull(16) ?: return null
        if (body.fold(0) { acc, c -> acc xor c.code } != expected) return null
        return body.split(',')
    }

    /** A GGA sentence as a fix, or null when it is another sentence or reports no fix. */
    fun parseGga(fields: List<String>): NmeaFix? {
        if (!fields[0].endsWith("GGA") || fields.size < 10) return null
        val quality = fields[6].toIntOrNull() ?: 0
        if (quality == 0) return null
        return NmeaFix(
            latitude = coordinate(fields[2], fields[3]) ?: return null,
            longitude = coordinate(fields[4], fields[5]) ?: return null,
            altitude = fields[9].toDoubleOrNull() ?: 0.0,
            hdop = fields[8].toDoubleOrNull() ?: 99.0,
            satellites = fields[7].toIntOrNull() ?: 0,
            fixQuality = quality,
        )
    }

    /** Speed (m/s) and course (degrees) of a valid RMC sentence, or null. */
    fun parseRmc(fields: List<String>): Pair<Double?, Double?>? {
        if (!fields[0].endsWith("RMC") || fields.size < 9 || fields[2] != "A") return null
        return fields[7].toDoubleOrNull()?.times(0.514444) to fields[8].toDoubleOrNull()
    }

    /** ddmm.mmmm (or dddmm.mmmm) with its hemisphere, in signed degrees. */
    private fun coordinate(value: String, hemisphere: String): Double? {
        val dot = value.indexOf('.').let { if (it < 0) value.length else it }
        if (dot < 3) return null
        val degrees = value.substring(0, dot - 2).toDoubleOrNull() ?: return null
        val minutes = value.substring(dot - 2).toDoubleOrNull() ?: return null
        val result = degrees + minutes / 60.0
        return if (hemisphere == "S" || hemisphere == "W") -result else result
    }
}
